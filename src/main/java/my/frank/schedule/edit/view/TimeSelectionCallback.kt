/*
 * Applies a picked reminder time to a notification item and its row. The notification's label
 * string, time and method are stored first, and then the row's label and two text views are filled
 * from those stored values.
 */
package my.frank.schedule.edit.view

import app.binding.ItemNotificationForEditBinding

import notify.reminder.ItemNotification

class TimeSelectionCallback(
    private val notification: ItemNotification,
    private val binding: ItemNotificationForEditBinding
) : (Int, String, Int) -> Unit {
    fun applyTimeSelection(time: Int, timeString: String, method: Int) {
        notification.timeString = timeString
        notification.time = time
        notification.method = method
        binding.setLabel(timeString)
        binding.subtitleText.text = notification.time.toString()
        binding.titleText.text = notification.method.toString()
    }

    override fun invoke(time: Int, timeString: String, method: Int) = applyTimeSelection(time, timeString, method)
}
