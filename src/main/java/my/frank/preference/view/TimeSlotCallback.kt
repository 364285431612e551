/*
 * Serves as a (time, label, method) callback that appends a new ItemNotification to the adapter's
 * items and announces it as inserted.
 */
package my.frank.preference.view

import passwordlock.NotificationAdapter
import app.log.Logger
import notify.reminder.ItemNotification

internal class TimeSlotCallback(val list:ArrayList<Any>, private val adapter:NotificationAdapter):(Int, String, Int)->Unit{
    fun addTimeItem(time: Int, timeString: String, method: Int) {
        val item = ItemNotification(time, timeString, method)
        Logger.tag("sdgwetewt").log(list.joinToString(","))
        adapter.items.add(item)
        // The new item sits at the last index, so only that row is notified.
        adapter.notifyItemInserted(adapter.items.size - 1)
    }

    override fun invoke(p1: Int, p2: String, p3: Int) {
        addTimeItem(p1, p2, p3)
    }
}
