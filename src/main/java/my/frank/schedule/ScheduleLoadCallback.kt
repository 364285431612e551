/*
 * Handles the result of a schedule action dialog. It flags the activity result, refreshes the main
 * view and starts the background job. It then drops the affected items from the list and shows the
 * message as a long toast.
 */
package my.frank.schedule

import app.calendar.ScheduleActionDialog
import android.widget.Toast
import my.frank.BaseCalendarActivity
import my.frank.main.view.Frank
import my.frank.model.ListItemSchedule
import util.startBackgroundJobAsync

class ScheduleLoadCallback(
    private val adapter: ScheduleListAdapter
) : ScheduleActionDialog.Callback {
    override fun onResult(message: String, items: ArrayList<ListItemSchedule>?) {
        BaseCalendarActivity.resultOk = true

        adapter.refreshMainView()
        adapter.context.startBackgroundJobAsync()

        // A null items list removes nothing, but the tab count and empty view below are still
        // refreshed.
        items?.let {
            adapter.removeItemsAt(it)
        }

        (adapter.context as? Frank)?.getListFragment()?.let {
            // Tab 1's count comes from countListenerOf over the remaining items. The empty view
            // shows once no items remain.
            it.updateTabCount(1, adapter.countListenerOf.count(adapter.getItems()))
            it.getMemoSearchPage()?.updateEmptyView(adapter.getItems().size <= 0, 1)
        }

        Toast.makeText(adapter.context, message, Toast.LENGTH_LONG).show()
    }
}
