/*
 * Forwards each index it is called with to the calendar's updateSelectedIndex.
 */
package my.frank.schedule.edit.view

private class ApplySelectionCallback(
	private val calendar: AddScheduleGoogleCalendar3
) : (Int) -> Unit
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
