/*
 * Suspends until the calendar's awaitState returns; a thin public wrapper.
 */
package my.frank.schedule.edit.view

public suspend fun AddScheduleGoogleCalendar3.waitForState()
{
	awaitState()
}
