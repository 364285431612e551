/*
 * Loads the schedules for a time range and keyword and adds them to the adapter. On the search
 * screen, it also updates the schedule tab label and the result count, then closes the blocking
 * dialog. The query runs in the invoking coroutine; only the adapter and view updates are posted
 * to the main thread.
 */
package my.frank.schedule

import app.inputform.BlockingDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.Frank.R
import my.frank.main.view.Frank

class ScheduleListLoader(
    private val adapter: ScheduleListAdapter,
    private val begin: Long,
    private val end: Long,
    private val keyword: String,
    private val checked: Boolean,
    private val dialog: BlockingDialogFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val type = adapter.calendarType
        // Queries scheduleEditor with the adapter's calendarType, the range and the keyword. The
        // checked flag is not part of the query and is passed only to addScheduleItems.
        val list = adapter.scheduleEditor.getSchedules(
            type,
            begin,
            end,
            keyword,
            2,
            null
        )

        scope.launch(Dispatchers.Main) {
            adapter.addScheduleItems(checked, list)
            val frankActivity = adapter.context as? Frank
            val fragment = frankActivity?.getListFragment()
            fragment?.let {
                // The tab label and total are updated only when the list fragment has a search
                // adapter. The label is the schedule string followed by the item count, for
                // example "(12)" for 12 items.
                if (it.getSearchAdapter() != null) {
                    val itemView = it.findTabTextView(
                        it.binding.tabLayout
                    )
                    itemView?.setText(
                        adapter.resources.getString(
                            R.string.schedule
                        ) + "(" + it.getScheduleItems().size + ")"
                    )

                    (adapter.context as? Frank)?.showSearchResults(it.getTotalCount())
                }
            }
            // Dismissed whether or not a list fragment is found, and even after the activity saved its
            // state, so the blocking dialog never stays.
            dialog.dismissAllowingStateLoss()
        }
    }
}
