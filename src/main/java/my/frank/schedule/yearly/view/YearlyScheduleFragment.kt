/*
 * Shows one page of a yearly, half-year or quarter calendar inside a QuarterCalendarFragment
 * parent, filling a day-cell view and a month select-and-shortcut view. onViewCreated reads the
 * page positions from the arguments, copies the pivot year and mode from the parent, and observes
 * the activity-scoped view models. Each scheduleUpdate event turns the position into a year and
 * period and calls refreshItems. refreshItems builds the day cells, loads calendar data on the IO
 * dispatcher and posts the cells and month grid back to Main. A dateFilter event is handled only
 * by the page whose computed target matches its own pager position.
 */
package my.frank.schedule.yearly.view

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.binding.ScheduleYearlyViewBinding
import app.calendar2.QuarterCalendarFragment
import calendarutil.getPeriodMonths
import app.log.Logger
import app.schedule.viewmodel.ScheduleEditViewModel
import quartermodel.QuarterViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.Frank.R
import pelvinor.YearlyCalendarLoader
import java.util.Calendar
import java.util.Collections
import kotlin.math.floor

class YearlyScheduleFragment : Fragment(){
    /**
     * Lazy, so it needs an attached context on first use; it supplies the "widgetTheme" and
     * "quarterMode" keys read below.
     */
    private val preferences by lazy{requireContext().getSharedPreferences("preference", Context.MODE_PRIVATE)}
    private var binding : ScheduleYearlyViewBinding? = null
    /**
     * Throws if called while binding is still null, which is the case before onCreateView.
     */
    private fun requireBinding() = binding!!
    private val scheduleRepository by lazy { YearlyCalendarLoader(requireContext()) }
    private val scheduleViewModel: ScheduleEditViewModel by activityViewModels()
    private val quarterViewModel: QuarterViewModel by activityViewModels()

    /**
     * Decides how computeOffset splits a year: 1 gives halves, 2 gives quarters, and any other
     * value gives whole years.
     */
    private var viewMode : Int = 0
    /**
     * Kept as a Float so that fractional page offsets can be added to it.
     */
    private var baseYear = Calendar.getInstance().get(Calendar.YEAR).toFloat()
    private var actualPosition = 0

    /**
     * Only the first scheduleUpdate after creation pushes the day cells to the view before their
     * data has loaded.
     */
    private var needsScroll = true

    /**
     * Returns null when the parent is not a QuarterCalendarFragment, and the dateFilter observer
     * then ignores the event.
     */
    private fun resolveParentPosition(year: Int, months: Int): Int? =
        (parentFragment as? QuarterCalendarFragment)?.computeTargetPage(year, months)

    private fun computeShortcutPosition(year: Int, month: Int): Int? =
        resolveParentPosition(year, getPeriodMonths(month, viewMode))

    fun getCurrentOffset(): Float {
        return computeOffset(actualPosition)
    }

    /**
     * With baseYear 2024 and viewMode 2, position 6 gives 2024 + 6/4 = 2025.5.
     */
    fun computeOffset(position: Int): Float {
        return baseYear + when (viewMode) {
            1 -> position / 2f
            2 -> position / 4f
            else -> position.toFloat()
        }
    }

    private fun applyProgressTint() {
        if(binding != null){
            // Uses theme 1 when the key is unset.
            requireBinding().progressBar.indeterminateTintList = if(preferences.getInt("widgetTheme", 1) == 1){
                ColorStateList.valueOf(ResourcesCompat.getColor(requireContext().resources, R.color.primary, null))
            } else{
                ColorStateList.valueOf(ResourcesCompat.getColor(requireContext().resources, R.color.primary_black, null))
            }
        }
    }

    fun refreshItems(refresh : Boolean, year: Int, quarter : Int){
        Logger.logger.tag("dghowiehtw").d("refreshItems quarter: ${quarter}")
        requireBinding().progressBar.visibility = View.VISIBLE
        val quarterMode = preferences.getInt("quarterMode", 0)
        // A synchronized list is used because the IO coroutine fills it while the view may already
        // hold it when refresh is true.
        val dayCells = Collections.synchronizedList(scheduleRepository.buildDayCells(requireContext(), year, quarterMode, quarter))
        requireBinding().scheduleYearlyView.quarterMode = quarterMode
        if(refresh){
            requireBinding().scheduleYearlyView.setItemsAndRefresh(dayCells)
        }
        // Data is loaded off the main thread; view updates are posted back to Main
        lifecycleScope.launch(Dispatchers.IO) {
            scheduleRepository.loadCalendarData(requireContext(), dayCells, year, quarterMode, quarter)
            // Receives quarter - 1, while buildDayCells and loadCalendarData receive quarter
            // unchanged.
            val months = scheduleRepository.buildMonthGrid(requireContext(), year, quarterMode, quarter - 1)
            launch(Dispatchers.Main) {
                requireBinding().scheduleYearlyView.setItemsAndRefresh(dayCells)
            }
            // The progress bar is hidden in the same block that assigns the month grid, after the
            // month items are set.
            launch(Dispatchers.Main) {
                requireBinding().scheduleYearlySelectAndShortcutView.items = months
                requireBinding().progressBar.visibility = View.GONE
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ScheduleYearlyViewBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let{ args ->
            val pagerPosition = args.getInt("pagerPosition")
            actualPosition = args.getInt("actualPosition")
            (parentFragment as? QuarterCalendarFragment)?.let{ parent ->
                baseYear = parent.getPivotYear()
                viewMode = parent.getQuarterMode()
            }
            applyProgressTint()
            requireBinding().scheduleYearlySelectAndShortcutView.onInitializedShortcutVariablesListener = object : ScheduleYearlySelectAndShortcutView.OnShortcutVariablesInitializedListener{
                override fun onInitialized() {
                    // Clears any pending filter once the shortcut view reports that it is ready.
                    scheduleViewModel.setDateFilter(null)
                }
            }
            scheduleViewModel.dateFilter.observe(viewLifecycleOwner){ info ->
                info ?: return@observe
                val targetPos = computeShortcutPosition(info.year, info.month) ?: return@observe
                // Other pages return here and leave the filter set, so that the matching page can
                // still consume it.
                if (pagerPosition != targetPos) return@observe
                // Posted so the highlight runs on the view's message queue; clearing the filter
                // afterwards keeps it from being applied again.
                requireBinding().scheduleYearlySelectAndShortcutView.post{
                    requireBinding().scheduleYearlySelectAndShortcutView.highlightCell(info.month, info.day, info.shortcutType)
                    scheduleViewModel.setDateFilter(null)
                }
            }
            quarterViewModel.refreshLive.observe(viewLifecycleOwner) {
                requireBinding().scheduleYearlySelectAndShortcutView.clearSelection()
            }
            scheduleViewModel.clickCountLive.observe(viewLifecycleOwner) {
                requireBinding().scheduleYearlySelectAndShortcutView.clearSelection()
            }
            scheduleViewModel.scheduleUpdate.observe(viewLifecycleOwner){
                (parentFragment as? QuarterCalendarFragment)?.let{ parent ->
                    baseYear = parent.getPivotYear()
                    viewMode = parent.getQuarterMode()
                }
                val floatOffset = computeOffset(actualPosition)
                val year = floor(floatOffset).toInt()
                // For an offset of 2025.5, the year is 2025 and the fraction is 0.5, so viewMode 2
                // gives quarter 3 and viewMode 1 gives quarter 2.
                val quarterInYear = floatOffset % 1
                // The fractional part of the offset selects the half (mode 1) or quarter (mode 2)
                val quarter = when (viewMode) {
                    1 -> 1 + (2 * quarterInYear).toInt()
                    2 -> 1 + (4 * quarterInYear).toInt()
                    else -> 1
                }
                Logger.logger.tag("sdgwetewwet").d("year: ${year} quarter: ${quarter}")
                refreshItems(needsScroll, year, quarter)
                // Later updates reload the data without first pushing the unfilled cells.
                needsScroll = false
            }
        }
    }

    companion object
}
