/*
 * Forwards each selected index to the calendar's updateSelectedIndex; it is the callback handed to
 * pickSelection.
 */
package my.frank.schedule.edit.view

internal class SelectionCallback(
	private val calendar:AddScheduleGoogleCalendar3
): (Int) -> Unit
{
	override fun invoke(index:Int)
	{
		setSelectedIndex(index)
	}

	fun setSelectedIndex(index:Int)
	{
		calendar.updateSelectedIndex(index)
	}
}
