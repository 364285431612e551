/*
 * Invoked with a calendar item chosen in a popup: selects that calendar on the screen, then closes
 * the popup window it came from.
 */
package my.frank.schedule.edit.view

import android.widget.PopupWindow

import app.calendar.model2.CalendarItemInfo

class PopupItemSelector(
    private val calendar: AddScheduleGoogleCalendar3,
    private val window: PopupWindow
) : (CalendarItemInfo) -> Unit {
    fun onItemSelected(selectedItem: CalendarItemInfo) {
        calendar.selectCalendar(selectedItem, true)
        window.dismiss()
    }

    override fun invoke(selectedItem: CalendarItemInfo) = onItemSelected(selectedItem)
}
