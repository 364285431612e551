package dayList

import android.app.AlertDialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.threeten.bp.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.binding.ScheduleDayList3Binding
import app.calendar.model.ItemDailyHeader
import app.calendar.model.ItemDayList
import app.calendar3.formatCalendarIso
import app.calendar3.getCurrentLocale
import app.calendar3.showItemsDialog
import app.header.StickyHeaderDecoration
import app.inputform.SpacingItemDecoration
import app.schedule.calendar.CalendarEventLoader
import app.schedule.viewmodel.ScheduleEditViewModel
import app.log.Logger
import my.Frank.R
import my.frank.schedule.common.util.getMonthRange
import my.frank.schedule.dayList.model.ItemDailyEvent
import app.dorrofen.DayEventViewHolder
import my.frank.schedule.day2.view.OnAllSchedulesDeletionFinishedListener
import java.util.Calendar

class DayListFragment : Fragment(), OnAllSchedulesDeletionFinishedListener {

    private var _binding: ScheduleDayList3Binding? = null
    val binding get() = _binding!!

    /**
     * The rows of the list: headers (0), events (1) and the loading rows (2) at both ends. The
     * adapter holds this same list.
     */
    private val items: MutableList<ItemDayList> = mutableListOf()

    private lateinit var mainViewModel: ScheduleEditViewModel
    private var headerDecoration: StickyHeaderDecoration? = null
    private var spacingDecoration: SpacingItemDecoration? = null
    private var weekPagerAdapter: WeekPagerAdapter? = null
    private var monthPagerAdapter: CalendarMonthAdapter? = null

    // Layout modes of SpacingItemDecoration: 1 lays the rows out one under another.
    private val portraitLayoutMode = 1
    private val landscapeLayoutMode = 1

    // The first and the last day in the list; rows are added before and after them as it scrolls.
    private lateinit var loadedStart: Calendar
    private lateinit var loadedEnd: Calendar

    // The date the list opens on; its header is the first row shown.
    private var calendarInitialSelectedDate: Calendar? = null

    var isLoadingMore = false

    fun isLocaleFirstDaySunday(): Boolean =
        Calendar.getInstance(getCurrentLocale(resources)).firstDayOfWeek == Calendar.SUNDAY

    /**
     * One sticky-header decoration serves the list, so it can be taken off and put back when the
     * rows are replaced.
     */
    private fun getHeaderHelperFor(context: Context, adapter: DayListAdapter): StickyHeaderDecoration {
        return headerDecoration ?: StickyHeaderDecoration(context, adapter, Consumer { }).also {
            headerDecoration = it
        }
    }

    /**
     * Shows the week strip above the list in portrait and the month grid beside it in landscape.
     */
    private fun applyLayoutForMode(layoutMode: Int) {
        val isPortrait = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
        binding.layoutDays.visibility = if (isPortrait) View.VISIBLE else View.GONE
        binding.viewPagerDaysMonthForLandscape.visibility = if (isPortrait) View.GONE else View.VISIBLE
        spacingDecoration?.let { binding.recyclerViewItems.removeItemDecoration(it) }
        val spacing = resources.getDimensionPixelSize(R.dimen.dayListItemMargin)
        spacingDecoration = SpacingItemDecoration(layoutMode, spacing, spacing * 2).also {
            binding.recyclerViewItems.addItemDecoration(it)
        }
    }

    /**
     * Marks the date in the week strip and the month grid and turns both to the page holding it.
     */
    private fun applySelectedDate(context: Context, date: LocalDate) {
        weekPagerAdapter?.updateSelectedDate(date)
        monthPagerAdapter?.setSelectedDate(date)
        binding.viewPagerDaysWeek.setCurrentItem(CalendarEventLoader.weeksFromStart(context, date), false)
        binding.viewPagerDaysMonthForLandscape.setCurrentItem(CalendarEventLoader.monthsFromToday(date), false)
    }

    /**
     * The row of the event with this id; with check, only the occurrence that begins at begin.
     * Null when the list does not hold it.
     */
    private fun findEventItem(list: List<ItemDayList>, eventId: Int, begin: Long, check: Boolean): ItemDayList? {
        return list.firstOrNull {
            val event = it.content as? ItemDailyEvent
            event != null && event.eventId == eventId && (!check || event.begin == begin)
        }
    }

    private fun clearAdapterSelections() {
        for (item in items) {
            (item.content as? ItemDailyEvent)?.isExpandedOrSelected = false
        }
    }

    /**
     * Scrolls the list to the header of date. A date outside the loaded days loads its month
     * first, behind a small progress dialog.
     */
    fun scrollToLocalDate(context: Context, date: LocalDate) {
        val layoutManager = binding.recyclerViewItems.layoutManager as? LinearLayoutManager ?: return
        val headerItem = items.firstOrNull {
            it.content is ItemDailyHeader && LocalDate.parse(it.content.date) == date
        }
        if (headerItem != null) {
            layoutManager.scrollToPositionWithOffset(items.indexOf(headerItem), 0)
            applySelectedDate(context, date)
            return
        }
        val todayRangeTime = Calendar.getInstance().apply {
            clear()
            set(date.year, date.monthValue - 1, date.dayOfMonth)
        }
        val monthDialog = AlertDialog.Builder(context).setView(ProgressBar(context)).setCancelable(false).show()
        val (start, end) = getMonthRange(context, todayRangeTime[Calendar.YEAR], todayRangeTime[Calendar.MONTH])
        loadedStart = start
        loadedEnd = end
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            loadEventsForScrollToToday(context, todayRangeTime, date, monthDialog, layoutManager)
        }.invokeOnCompletion { monthDialog.dismiss() }
    }

    /**
     * Opens the day of a search hit and shows its event: the row blinks when it is on screen,
     * otherwise it is marked to blink when it is shown.
     */
    private fun openShortcut(context: Context, eventId: Int, begin: Long, year: Int, month: Int, day: Int) {
        val layoutManager = binding.recyclerViewItems.layoutManager as? LinearLayoutManager ?: return
        val todayRangeTime = Calendar.getInstance().apply {
            clear()
            set(year, month, day)
        }
        val monthDialog = AlertDialog.Builder(context).setView(ProgressBar(context)).setCancelable(false).show()
        val (start, end) = getMonthRange(context, year, month)
        loadedStart = start
        loadedEnd = end
        val adapter = binding.recyclerViewItems.adapter as? DayListAdapter
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            loadEventsForShortcut(
                adapter, context, todayRangeTime, eventId, begin, true,
                LocalDate.of(year, month + 1, day), monthDialog, layoutManager
            )
        }.invokeOnCompletion { monthDialog.dismiss() }
    }

    /**
     * Adds the month after the loaded days when the list reaches its end, and the month before
     * them when it reaches its start.
     */
    private val loadMoreListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val adapter = recyclerView.adapter as? DayListAdapter ?: return
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            if (isLoadingMore || items.isEmpty()) return
            val context = requireContext()
            if (layoutManager.findLastVisibleItemPosition() == items.size - 1) {
                isLoadingMore = true
                val start = (loadedEnd.clone() as Calendar).apply { add(Calendar.DATE, 1) }
                val end = (start.clone() as Calendar).apply {
                    add(Calendar.MONTH, 1)
                    add(Calendar.DATE, -1)
                }
                loadedEnd = end
                loadEvents(viewLifecycleOwner.lifecycleScope, adapter, context, start, end)
            } else if (layoutManager.findFirstVisibleItemPosition() == 0) {
                isLoadingMore = true
                val end = (loadedStart.clone() as Calendar).apply { add(Calendar.DATE, -1) }
                val start = (end.clone() as Calendar).apply {
                    add(Calendar.MONTH, -1)
                    add(Calendar.DATE, 1)
                }
                loadedStart = start
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                    reloadEvents(context, start, end, adapter)
                }
            }
        }
    }

    /**
     * Reloads every loaded day, the week strip and the month grid after the events changed.
     */
    private fun reloadAll(context: Context) {
        val adapter = binding.recyclerViewItems.adapter as? DayListAdapter ?: return
        val start = loadedStart
        val end = loadedEnd
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            val (newItems, _) = CalendarEventLoader.loadMonthItems(
                context, start, end, isLocaleFirstDaySunday(), true, true
            )
            launch(Dispatchers.Main) {
                refreshDecorations(context, adapter, newItems.toMutableList())
            }
        }
        weekPagerAdapter?.refreshWeeks()
        monthPagerAdapter?.refreshAllPages()
    }

    /** What runPendingAction does: 3 deletes all events of the day selected in the week strip. */
    private var pendingAction = 0

    fun setPendingAction(action: Int) {
        pendingAction = action
    }

    /**
     * Runs the pending action once. For 3 the loaded events of the selected day go to
     * DeleteAllSchedulesDialogFragment, which asks before deleting them.
     */
    fun runPendingAction() {
        if (pendingAction == 3) {
            val date = formatCalendarIso(weekPagerAdapter?.getSelectedDate() ?: mainViewModel.today)
            val dayEvents = items.mapNotNull { it.content as? ItemDailyEvent }.filter { it.date == date }
            showItemsDialog(isAdded, childFragmentManager, dayEvents)
        }
        pendingAction = 0
    }

    /** After a delete-all the views reload the events. */
    override fun refresh() {
        mainViewModel.updateSchedule()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ScheduleDayList3Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainViewModel = ViewModelProvider(requireActivity())[ScheduleEditViewModel::class.java]
        val context = requireContext()
        val selectedDate = mainViewModel.today.clone() as Calendar
        calendarInitialSelectedDate = selectedDate
        val (start, end) = getMonthRange(context, selectedDate[Calendar.YEAR], selectedDate[Calendar.MONTH])
        loadedStart = start
        loadedEnd = end

        binding.recyclerViewItems.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.recyclerViewItems.addOnScrollListener(loadMoreListener)

        val cellClickCallback: (LocalDate) -> Unit = { date -> scrollToLocalDate(context, date) }
        weekPagerAdapter = WeekPagerAdapter(binding.viewPagerDaysWeek, false, cellClickCallback)
        binding.viewPagerDaysWeek.adapter = weekPagerAdapter
        monthPagerAdapter = CalendarMonthAdapter(binding.viewPagerDaysMonthForLandscape, true, cellClickCallback)
        binding.viewPagerDaysMonthForLandscape.adapter = monthPagerAdapter
        weekPagerAdapter?.setSelectedDate(selectedDate)
        monthPagerAdapter?.setSelectedDateFromCalendar(selectedDate)
        binding.viewPagerDaysWeek.setCurrentItem(CalendarEventLoader.weeksFromCalendar(context, selectedDate), false)
        binding.viewPagerDaysMonthForLandscape.setCurrentItem(CalendarEventLoader.monthsFromCalendar(selectedDate), false)

        // The first value sets the list up; later ones reload it.
        mainViewModel.scheduleUpdate.observe(viewLifecycleOwner) {
            if (binding.recyclerViewItems.adapter == null) {
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                    setupList(context, loadedStart, loadedEnd)
                }
            } else {
                reloadAll(context)
            }
        }
        // A search hit of type 0 opens its event; the shortcut is then cleared.
        mainViewModel.dateFilter.observe(viewLifecycleOwner) {
            it?.let { shortcut ->
                val eventId = shortcut.eventId
                val begin = shortcut.eventBegin
                if (shortcut.shortcutType == 0 && eventId != null && begin != null) {
                    openShortcut(context, eventId, begin, shortcut.year, shortcut.month, shortcut.day)
                } else {
                    scrollToLocalDate(context, LocalDate.of(shortcut.year, shortcut.month + 1, shortcut.day))
                }
                mainViewModel.setDateFilter(null)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (_binding != null) {
            applyLayoutForMode(
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) portraitLayoutMode else landscapeLayoutMode
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        headerDecoration = null
        spacingDecoration = null
        items.clear()
        _binding = null
    }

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
        val (start, end) = getMonthRange(
            context,
            year = todayRangeTime[Calendar.YEAR],
            month = todayRangeTime[Calendar.MONTH]
        )
        val newItems = CalendarEventLoader.loadMonthItems(
            context,
            start,
            end,
            isLocaleFirstDaySunday(),
            true,
            true
        ).first

        // The safe cast yields null when no DayListAdapter is attached, and the diff update is
        // then skipped.
        val adapter = binding.recyclerViewItems.adapter as? DayListAdapter

        // список обновляем в главном потоке
        launch(Dispatchers.Main) {
            // добавляем информацию о событиях в список
            adapter?.updateWithDiff(newItems.toMutableList())

            // The first header whose date string parses to clickDate is used.
            val headerItem = items.firstOrNull {
                it.content is ItemDailyHeader && LocalDate.parse(it.content.date) == clickDate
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
        eventId: Int,
        begin: Long,
        check: Boolean,
        clickDate: LocalDate,
        monthDialog: AlertDialog,
        layoutManager: LinearLayoutManager
    ) {
        // читаем события для основного диапазона
        val (start, end) = getMonthRange(
            context,
            year = todayRangeTime[Calendar.YEAR],
            month = todayRangeTime[Calendar.MONTH]
        )
        val newItems = CalendarEventLoader.loadMonthItems(
            context,
            start,
            end,
            isLocaleFirstDaySunday(),
            true,
            true
        ).first

        // список обновляем в главном потоке
        launch(Dispatchers.Main) {
            adapter?.updateWithDiff(newItems.toMutableList())

            Logger.tag("sdhgoishfo").debug("newItems findItemToShortcut: " + findEventItem(newItems,
                eventId,
                begin,
                check))

            val shortcutItem =
                findEventItem(newItems, eventId, begin, check)

            // When no event matches, nothing is clicked, but the date selection and dismissal
            // below still run.
            shortcutItem?.let { found ->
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
                        holder.playHintAnimation() // теперь клик сработает напрямую
                    } else {
                        (found.content as? ItemDailyEvent)?.playShortcutAnimation = true
                    }

                } else {
                    // пока не дошёл
                    (found.content as? ItemDailyEvent)?.playShortcutAnimation = true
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
            start,
            end,
            isLocaleFirstDaySunday(),
            true,
            true,
            calendarInitialSelectedDate
        )
        // items is filled before the adapter is built, so the adapter starts with this month's
        // rows.
        items.addAll(monthItems.first) // этим мы начинаем с автоматически сегодняшней даты

        val parentActivity = requireActivity()
        val dayListAdapter = DayListAdapter(
            activity = parentActivity,
            recyclerView = binding.recyclerViewItems,
            dayListFragment = this@DayListFragment,
            context = context,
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
            binding.progressBarUILoading.visibility = View.GONE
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
            start,
            end,
            isLocaleFirstDaySunday(),
            true,
            false
        )
        // список обновляем в главном потоке
        launch(Dispatchers.Main) {
            // isFront = true puts the earlier days before the rows already shown.
            adapter.addItems(newItems, isFront = true)
            isLoadingMore = false
        }
    }

    /**
     * Loading runs in the given scope and is cancelled with it; .first keeps only the entries from the
     * loader's returned pair.
     */
    fun loadEvents(
        viewLifecycleScope: CoroutineScope,
        listAdapter: DayListAdapter,
        context: Context,
        startDate: Calendar,
        endDate: Calendar,
    ) = viewLifecycleScope.launch {
        val newEntries = CalendarEventLoader.loadMonthItems(context, startDate, endDate, isLocaleFirstDaySunday(), false, true).first
        // Hand the loaded entries to the adapter on the main thread.
        launch(Dispatchers.Main) {
            appendItems(listAdapter, newEntries)
        }
    }

    /**
     * A null adapter skips the decoration and list update, yet selections are still cleared and
     * isLoadingMore is reset.
     */
    fun refreshDecorations(context: Context, listAdapter: DayListAdapter?, newItems: MutableList<ItemDayList>) {
        listAdapter?.let { adapter ->
            // Update header
            binding.recyclerViewItems.removeItemDecoration(getHeaderHelperFor(context, adapter))
            adapter.updateWithDiff(newItems)
            binding.recyclerViewItems.addItemDecoration(getHeaderHelperFor(context, adapter))
        }
        clearAdapterSelections()
        isLoadingMore = false
    }

    /**
     * Passes isFront = false, so the given items are added after the rows already in the adapter.
     */
    private fun appendItems(
        adapter: DayListAdapter,
        items: List<ItemDayList>
    ) {
        adapter.addItems(items, isFront = false)
        isLoadingMore = false
    }
}
