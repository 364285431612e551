/*
 * Displays one month of a paged calendar: a grid of day cells plus overlay views for events,
 * selection and shortcuts. onViewCreated reads the page's month index and mode from the arguments
 * and builds a 42-day date-selector grid off the main thread. It then wires observers that call
 * loadMonth. loadMonth shows the month's dates at once, fills them on a background coroutine,
 * redraws on the main thread, and toggles a per-page loading flag in the host activity.
 * Date-filter and move/copy events highlight or select a day only on the page whose month index
 * matches.
 */
package my.frank.schedule.monthly.view

import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.binding.PagerItemScheduleMonthlyBinding
import app.log.Logger
import app.schedule.viewmodel.ScheduleEditViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar
import my.Frank.Frank
import my.frank.schedule.common.util.getDatesArray2
import my.frank.schedule.common.util.getStartOfWeekOffset
import my.frank.schedule.common.util.putItems2
import my.widget.GridLayoutManagerAutoFitHeight
import settings.ScheduleThemeProvider
import schedule.ui.MoveCopyDialog
import pager.PagerViewModel
import model.MoveCopyViewModel

class ScheduleMonthlyPageFragment : Fragment() {
    private var pagerViewModel: PagerViewModel? = null
    /**
     * Set in onCreateView and cleared only in onDestroy, so it still refers to the old view
     * between onDestroyView and onDestroy.
     */
    private var binding: PagerItemScheduleMonthlyBinding? = null
    /**
     * Throws when called before onCreateView or after onDestroy.
     */
    private fun requireBinding() = binding!!
    /**
     * Read from the "mode" argument and stays 0 when that argument is absent.
     */
    private var mode = 0
    /**
     * Stays null unless the grandparent fragment is a MoveCopyDialog, in which case calendarEvents
     * is never observed.
     */
    private var parentViewModel: MoveCopyViewModel? = null


    /**
     * Returns the year and zero-based month, offset whole months from now; for example, in January
     * an offset of -1 gives the previous year with month 11.
     */
    fun getYearMonth(offset: Int): Pair<Int, Int> {
        val today = Calendar.getInstance()
        today.set(Calendar.DAY_OF_MONTH, 1)
        today.add(Calendar.MONTH, offset)
        return today.get(Calendar.YEAR) to today.get(Calendar.MONTH)
    }

    /**
     * Shared with the activity; its scheduleUpdate, dateFilter and clickCountLive drive this page.
     */
    private val viewModel: ScheduleEditViewModel by activityViewModels()

    // Months since January 1800 for the current month; the pager position of today
    private val baseMonthIndex =
        Calendar.getInstance()
            .let { (it.get(Calendar.YEAR) - 1800) * 12 + it.get(Calendar.MONTH) }

    /**
     * monthIndex is a months-since-1800 index like baseMonthIndex, so monthIndex - baseMonthIndex is
     * the offset from the current month.
     */
    fun loadMonth(monthIndex: Int) {
        // For example, monthIndex equal to baseMonthIndex + 2 loads the month two months after the
        // current one.
        val (y, m) = getYearMonth(monthIndex - baseMonthIndex)
        val theme = themeLazy
        requireBinding().scheduleMonthlyView.setColorAndAttribute(theme)
        requireBinding().scheduleMonthlyContentView.setColorAndAttribute(theme)
        requireBinding().scheduleMonthlySelectAndShortcutView.setColorAndAttribute(theme)
        requireBinding().scheduleMonthlyView.scheduleMonthlyTheme = theme
        // The same array is drawn at once and again after putItems2 has worked on it in the
        // background.
        val datesArray =
            getDatesArray2(requireBinding().root.context, y, m)
        requireBinding().scheduleMonthlyView.setItemsAndRefresh(datesArray)
        requireBinding().scheduleMonthlySelectAndShortcutView.scheduleMonthlyTheme = theme
        requireBinding().scheduleMonthlySelectAndShortcutView.items = datesArray
        // Mark this page as loading
        (context as? Frank)?.also {
            // lifecycleStore maps a page index to its loading flag. It is only updated on the main
            // thread, so the value is set directly.
            val loadingPages = it.lifecycleStore.value ?: SparseBooleanArray()
            loadingPages.put(monthIndex, true)
            it.lifecycleStore.value = loadingPages
        }
        // Runs within the fragment's lifecycleScope, so it is cancelled if the fragment is
        // destroyed before it finishes.
        lifecycleScope.launch(Dispatchers.Default) {
            // Once the shortcut view has set up its variables, any pending date filter is cleared.
            requireBinding().scheduleMonthlySelectAndShortcutView.onInitializedShortcutVariablesCallback = {
                viewModel.setDateFilter(null)
            }
            putItems2(this@ScheduleMonthlyPageFragment.requireContext(), datesArray, y, m)
            launch(Dispatchers.Main) {
                requireBinding().scheduleMonthlyView.setItemsAndRefresh(datesArray)
                requireBinding().scheduleMonthlyContentView.updateItems(datesArray, false)
                // The count is used only for the debug log below.
                val hasEventsItems = datesArray.filter {
                    it.eventList.size > 0
                }
                Logger.logger.tag("dghoewthewo").debug("hasEventsItems.size: ${hasEventsItems.size}")
                // Loading of this page is finished
                (this@ScheduleMonthlyPageFragment.context as? Frank)?.also {
                    // The false flag is set on the main thread after the refresh above.
                    val loadingPages = it.lifecycleStore.value ?: SparseBooleanArray()
                    loadingPages.put(monthIndex, false)
                    it.lifecycleStore.value = loadingPages
                }
            }
        }
    }

    /**
     * Does nothing once the binding has been cleared. It is reached through post so that root
     * widths and heights are already measured.
     */
    private fun scheduleInitialLoad(monthIndex: Int) {
        if (binding?.root != null) {
            viewModel.dateFilter.observe(viewLifecycleOwner) {
                if (it != null) {
                    // Same formula as baseMonthIndex: year 1801 with month 2 gives index 14.
                    val currentYearMonth = ((it.year - 1800) * 12 + it.month)
                    if (monthIndex == currentYearMonth) {
                        requireBinding().scheduleMonthlySelectAndShortcutView.run {
                            showHighlight(
                                it.year,
                                it.month,
                                it.day,
                                it.shortcutType,
                                (parentFragment as? ScheduleMonthlyFragment)?.binding?.root?.width
                                    ?: 0,
                                (parentFragment as? ScheduleMonthlyFragment)?.binding?.root?.height
                                    ?: 0
                            )
                        }
                        // Clearing the filter after highlighting means a single filter value is
                        // shown only once, on the matching page.
                        viewModel.setDateFilter(null)
                    }
                }
            }
            // Each event with a date selects that date, then is consumed so it is not applied
            // again; events without a date are ignored.
            parentViewModel?.calendarEvents?.observe(viewLifecycleOwner) {
                val d = it.date
                if (d != null) {
                    requireBinding().scheduleMonthlySelectAndShortcutView.run {
                        setSelectedDate(d, requireBinding().root.width, requireBinding().root.height)
                    }
                    it.consume()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container here; the returned root is added by the caller.
        binding = PagerItemScheduleMonthlyBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pagerViewModel =
            ViewModelProvider(requireParentFragment())[PagerViewModel::class.java]
        // Found through the parent chain: this page, then ScheduleMonthlyFragment, then possibly a
        // MoveCopyDialog.
        val parentParent = parentFragment as? ScheduleMonthlyFragment
        (parentParent?.parentFragment)?.also {
            (it as? MoveCopyDialog)?.also {
                parentViewModel = ViewModelProvider(it)[MoveCopyViewModel::class.java]
            }
        }

        arguments?.also {
            mode = it.getInt("mode", 0)
        }
        // A missing pagerPosition falls back to the current month.
        val monthIndex = (arguments?.getInt("pagerPosition", baseMonthIndex)) ?: baseMonthIndex

        val today = Calendar.getInstance()
        // Months are added before the day is set to 1. On the 31st, adding one month clamps the
        // day first, but setting day 1 still lands in the intended month.
        today.add(Calendar.MONTH, monthIndex - baseMonthIndex)
        today.set(Calendar.DAY_OF_MONTH, 1)

        // Step back to the first day shown in the month grid
        today.add(
            Calendar.DAY_OF_MONTH,
            -getStartOfWeekOffset(
                requireContext(),
                today.get(Calendar.YEAR),
                today.get(Calendar.MONTH)
            )
        )

        // 42 cells are six rows of seven days, matching the 7-column, 6-row layout manager. Each
        // cell is a separate clone stepped one day further.
        lifecycleScope.launch(Dispatchers.Default) {
            val calendarList = ArrayList<Calendar>().apply {
                for (i in 0..41) {
                    val cal = today.clone() as Calendar
                    cal.add(Calendar.DAY_OF_MONTH, i)
                    add(cal)
                }
            }
            // mode is read when the day is tapped, not when the adapter is built.
            val calendarDayAdapter =
                CalendarDayAdapter {
                    // Mode 0 opens the tapped day's schedule dialog and mode 1 picks a date in the
                    // move/copy dialog. Any other mode ignores taps.
                    when (mode) {
                        // The dialog is given a 1-based month, so Calendar's zero-based MONTH
                        // needs the +1.
                        0 -> (context as? Frank)?.openScheduleDialog(
                            it.get(Calendar.YEAR),
                            it.get(Calendar.MONTH) + 1,
                            it.get(Calendar.DAY_OF_MONTH)
                        )

                        1 -> {
                            ((parentParent?.parentFragment) as? MoveCopyDialog)?.run {
                                // Passes the tapped day's Calendar to the move/copy dialog.
                                setSelectedDate(it)
                            }
                        }
                    }
                }
            // Views and the adapter list are only touched back on the main thread.
            launch(Dispatchers.Main) {
                requireBinding().recyclerViewDateSelector.adapter = calendarDayAdapter
                requireBinding().recyclerViewDateSelector.setHasFixedSize(true)
                requireBinding().recyclerViewDateSelector.layoutManager =
                    GridLayoutManagerAutoFitHeight(requireContext(), 7, 6)
                calendarDayAdapter.submitList(calendarList)
            }
        }

        // Deferred until the view's message queue runs, after layout.
        requireBinding().scheduleMonthlySelectAndShortcutView.post {
            scheduleInitialLoad(monthIndex)
        }
        // Every scheduleUpdate emission reloads the whole month. Because LiveData delivers an
        // existing value when observed, this also runs the first load if the value is already set.
        viewModel.scheduleUpdate.observe(viewLifecycleOwner) {
            loadMonth(monthIndex)
        }
        // Any click-count change stops the shortcut view's running animation.
        viewModel.clickCountLive.observe(viewLifecycleOwner) {
            requireBinding().scheduleMonthlySelectAndShortcutView.finishAnimation()
        }
    }

    /**
     * Resolved on the first loadMonth call; requireContext throws if the fragment is not attached.
     */
    private val themeLazy by lazy {
        ScheduleThemeProvider(requireContext()).widgetTheme
    }
}
