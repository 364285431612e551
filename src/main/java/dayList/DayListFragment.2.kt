package dayList

import android.content.Context
import app.schedule.calendar.CalendarEventLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * Loading runs in the given scope and is cancelled with it; .first keeps only the entries from the
 * loader's returned pair.
 */
fun DayListFragment.loadEvents(
    viewLifecycleScope: CoroutineScope,
    listAdapter: DayListAdapter,
    context: Context,
    startDate: Calendar,
    endDate: Calendar,
) = viewLifecycleScope.launch {
    val newEntries = CalendarEventLoader.loadMonthItems(context, startDate, endDate, isLocaleFirstDaySunday, false, true).first
    // Hand the loaded entries to the adapter on the main thread.
    launch(Dispatchers.Main) {
        listAdapter.submitList(newEntries, this@loadEvents)
    }
}


/**
 * A null adapter skips the decoration and list update, yet selections are still cleared and
 * isLoadingMore is reset.
 */
fun DayListFragment.refreshDecorations(context: Context, listAdapter: DayListAdapter?, itemsIOS: MutableList<Any?>) {
    listAdapter?.let { adapter ->
        // Update header
        binding.recyclerView.removeItemDecoration(getHeaderHelperFor(context, adapter))
        adapter.updateWithDiff(itemsIOS)
        binding.recyclerView.addItemDecoration(getHeaderHelperFor(context, adapter))
    }
    clearAdapterSelections()
    isLoadingMore = false
}
