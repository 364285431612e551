/*
 * Turns an (hour, time text, list position) callback into a notification item and applies it to
 * the activity with the flag true.
 */
package my.frank.schedule.edit.view

import notify.reminder.ItemNotification

internal class TimeSelectionListener(private val calendar: AddScheduleGoogleCalendar3): (Int, String, Int) -> Unit {

    fun onTimeSet(reminderHour: Int, timeString: String, listPosition: Int) {
        ItemNotification(reminderHour, timeString, listPosition).let {item ->
            calendar.applyNotificationItem(true, item)
        }
    }

    /**
     * The arguments are passed to onTimeSet in the same order.
     */
    override fun invoke(arg1: Int, arg2: String, arg3: Int) {
        onTimeSet(arg1, arg2, arg3)
    }
}
