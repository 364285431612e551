/*
 * On dialog completion, adds items.size to Frank's weekStartDay and rebuilds the drawer only once
 * the total equals position.
 */
package my.frank.main.view

import app.calendar.ScheduleActionDialog

class ProgressCallback(private val frank: Frank, private val items: List<*>, private val position: Int) : ScheduleActionDialog.Listener {

    override fun onDone(mode: String?, schedule: ArrayList<*>?) {
        frank.weekStartDay = frank.weekStartDay + items.size
        if (frank.weekStartDay == position) {
            frank.rebuildDrawer()
        }
    }
}
