package dayList

import android.app.AlertDialog
import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import datetime.LocalDate
import dates.parseLocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.calendar.model.ItemDailyHeader
import app.calendar.model.ItemDayList
import app.schedule.calendar.CalendarEventLoader
import app.log.Logger
import my.frank.schedule.common.util.ScheduleUtil2
import my.frank.schedule.dayList.model.ItemDailyEvent
import app.dorrofen.DayEventViewHolder
import java.util.Calendar

class DayListFragment : Fragment() {

    /**
     * Loads the month containing todayRangeTime off the main thread, then on Main scrolls to the
     * header for clickDate, selects it and closes the dialog.
     */
    private suspend fun CoroutineScope.loadEventsForScrollToToday(
        context: Context,
        todayRangeTime: Calendar,
        clickDate: LocalDate,
        monthDialog: AlertDialog,
        layoutManager: LinearLayoutManager
    ) {
        // читаем события для основного диапазона
        val (start, end) = ScheduleUtil2.getMonthRange(
            context,
            year = todayRangeTime[Calendar.YEAR],
            month = todayRangeTime[Calendar.MONTH]
        )
        val newItems = CalendarEventLoader.loadMonthItems(
            context,
            startDay = start,
            endDay = end,
            firstSunday = isLocaleFirstDaySunday(),
            true,
            true
        ).first

        // The safe cast yields null when no DayListAdapter is attached, and the diff update is
        // then skipped.
        val adapter = binding.recyclerViewItems.adapter as? DayListAdapter

        // список обновляем в главном потоке
        launch(Dispatchers.Main) {
            // добавляем информацию о событиях в список
            adapter?.updateWithDiff(newItems)

            // The first header whose date string parses to clickDate is used.
            val headerItem = items.firstOrNull {
                it.content is ItemDailyHeader && it.content.date.parseLocalDate() == clickDate
            }

            // With no matching header the list stays where it is, but the date is still selected
            // and the dialog still dismissed.
            if (headerItem != null) {
                // todo перепроверить значения непонятно
                layoutManager.scrollToPositionWithOffset(items.indexOf(headerItem), 0)
            }

            applySelectedDate(context, clickDate) // выделяем нужную дату
            monthDialog.dismiss()
        }
    }

    private suspend fun CoroutineScope.loadEventsForShortcut(
        adapter: DayListAdapter?,
        context: Context,
        todayRangeTime: Calendar,
        position: Int,
        eventId: Long,
        check: Boolean,
        clickDate: LocalDate,
        monthDialog: AlertDialog,
        layoutManager: LinearLayoutManager
    ) {
        // читаем события для основного диапазона
        val (start, end) = ScheduleUtil2.getMonthRange(
            context,
            year = todayRangeTime[Calendar.YEAR],
            month = todayRangeTime[Calendar.MONTH]
        )
        val newItems = CalendarEventLoader.loadMonthItems(
            context,
            startDay = start,
            endDay = end,
            firstSunday = isLocaleFirstDaySunday(),
            true,
            true
        ).first

        // список обновляем в главном потоке
        launch(Dispatchers.Main) {
            adapter?.updateWithDiff(newItems)

            Logger.tag("sdhgoishfo").debug("newItems findItemToShortcut: " + findEventItem(newItems,
                position,
                eventId,
                check))

            val shortcutPair =
                findEventItem(newItems, position, eventId, check)

            // When no event matches, nothing is clicked, but the date selection and dismissal
            // below still run.
            shortcutPair?.let { found ->
                // todo переделать
                val positionInList = items.indexOf(found)

                val firstVisible = layoutManager.findFirstVisibleItemPosition()
                val lastVisible = layoutManager.findLastVisibleItemPosition()

                val visibleRange = IntRange(firstVisible, lastVisible)

                // A ViewHolder exists only for rows that are laid out, so only a position between
                // the first and last visible rows can be clicked directly; other rows get
                // CloseIcon(true) on the model instead.
                if (visibleRange.contains(positionInList)) {
                    // уже отрендерен item — можно кликнуть его через ViewHolder
                    val holder = binding.recyclerViewItems.findViewHolderForAdapterPosition(positionInList)
                    if (holder is DayEventViewHolder) {
                        holder.triggerClick() // теперь клик сработает напрямую
                    } else {
                        (found.content as? ItemDailyEvent)?.CloseIcon(true)
                    }

                } else {
                    // пока не дошёл
                    (found.content as? ItemDailyEvent)?.CloseIcon(true)
                    //todo подсвечиваем что вот он он глобально
                }
            }

            applySelectedDate(context, clickDate) // выделяем нужную дату
            monthDialog.dismiss()
        }
    }

    private suspend fun CoroutineScope.setupList(
        context: Context,
        start: Calendar,
        end: Calendar
    ) {
        val monthItems = CalendarEventLoader.loadMonthItems(
            context,
            startDay = start,
            endDay = end,
            firstSunday = isLocaleFirstDaySunday(),
            true,
            true,
            initialSelectedDate = calendarInitialSelectedDate
        )
        // items is filled before the adapter is built, so the adapter starts with this month's
        // rows.
        items.addAll(monthItems.first) // этим мы начинаем с автоматически сегодняшней даты

        val parentActivity = requireActivity()
        val dayListAdapter = DayListAdapter(
            context = parentActivity,
            recyclerView = binding.recyclerViewItems,
            fragment = this@DayListFragment,
            loadViewContext = context,
            items = items
        )

        // адаптер подключаем в главном потоке
        launch(Dispatchers.Main) {
            // Attaching the adapter, adding the header decoration and scrolling touch the view, so
            // this runs on Main; monthItems.second is the starting scroll position.
            binding.recyclerViewItems.apply {
                adapter = dayListAdapter
                addItemDecoration(getHeaderHelperFor(context, adapter = dayListAdapter))
                scrollToPosition(monthItems.second)
            }

            // The layout mode follows the orientation at the time the list is set up.
            applyLayoutForMode(
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                    portraitLayoutMode
                else
                    landscapeLayoutMode
            )

            // The progress bar is hidden only after the adapter is attached.
            binding.progressBar.visibility = View.GONE
        }
    }

    private suspend fun CoroutineScope.reloadEvents(
        context: Context,
        start: Calendar,
        end: Calendar,
        adapter: DayListAdapter
    ) {
        val (newItems, _) = CalendarEventLoader.loadMonthItems(
            context,
            startDay = start,
            endDay = end,
            firstSunday = isLocaleFirstDaySunday(),
            true,
            false
        )
        // список обновляем в главном потоке
        launch(Dispatchers.Main) {
            // clearOld = true replaces the old rows rather than appending.
            adapter.addItems(newItems, clearOld = true)
            setLoadingMore(false)
        }
    }

    /**
     * Passes clearOld = false, so the given items are added and the rows already in the adapter
     * are kept.
     */
    private fun clearAdapter(
        adapter: DayListAdapter,
        items: List<ItemDayList>
    ) {
        adapter.addItems(items, clearOld = false)
        setLoadingMore(false)
    }
}
