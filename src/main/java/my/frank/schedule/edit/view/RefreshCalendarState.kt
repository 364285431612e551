/*
 * A suspending wrapper that only calls the activity's refreshState.
 */
package my.frank.schedule.edit.view

internal suspend fun AddScheduleGoogleCalendar3.refreshCalendarState() { refreshState() }
