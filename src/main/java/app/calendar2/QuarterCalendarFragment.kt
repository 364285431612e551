/*
 * Hosts a ViewPager2 whose QuarterlyAdapter pages step through the calendar by a span set by the
 * stored quarterMode preference: a whole year in mode 0, half a year in mode 1 and a quarter in
 * mode 2. A pager index becomes a logical position by subtracting adapter.positionOffset(), and
 * adapter.yearAt gives that page's fractional year. scrollToYear and computeTargetPage move by the
 * year difference times pages per year. recalculatePivot rebuilds the fractional pivotYear after a
 * mode change, then syncs the host activity and the shared ScheduleEditViewModel. Most public
 * methods need the view to exist, and the view-model calls need onViewCreated to have run.
 */
package app.calendar2

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.binding.ScheduleYearlyBinding
import calendarutil.getPeriodIndex
import app.log.Logger
import app.schedule.viewmodel.ScheduleEditViewModel
import quartermodel.QuarterViewModel
import my.Frank.Frank
import java.util.Calendar
import kotlin.math.floor

class QuarterCalendarFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; requireBinding throws outside that window,
     * so callers there should use getBindingOrNull.
     */
    private var binding: ScheduleYearlyBinding? = null

    // 缓存按需初始化
    private val viewModel by activityViewModels<QuarterViewModel>()
    /**
     * Lazy and built with requireContext, so the first read must happen while the fragment is
     * attached.
     */
    private val sharedPreferences: SharedPreferences by lazy { requireContext().getSharedPreferences("preference", Context.MODE_PRIVATE) }
    /**
     * Assigned in onViewCreated; notifyMainViewModel and recalculatePivot throw if called before
     * that.
     */
    private lateinit var mainViewModel: ScheduleEditViewModel

    /**
     * Fractional year that starts at the current calendar year and is only rewritten by
     * recalculatePivot.
     */
    private var pivotYear: Float = Calendar.getInstance().get(Calendar.YEAR).toFloat()
    /**
     * -1 means the preference has not been read yet; recalculatePivot overwrites it with the fresh
     * value.
     */
    private var cachedQuarterMode: Int = -1

    private fun requireBinding() = binding!!

    /**
     * 目标年份：mode=0 为 year，mode=1 为 year+period/2，mode=2 为 year+period/4
     * */
    fun scrollToYear(year: Int, period: Int, smooth: Boolean = true) {
        val vp = requireBinding().viewPager
        // Returns without scrolling when the pager has no adapter yet.
        val adapter = vp.adapter as QuarterlyAdapter? ?: return

        val offset = adapter.positionOffset()
        val current = vp.currentItem
        val oldPos = current - offset
        val currentCalendarYear = adapter.yearAt(oldPos)
        val currentYearTarget = when(getQuarterMode()) {
            1 -> year+period/2f
            2 -> year+period/4f
            else -> year.toFloat()
        }
        // Pages per year are 1, 2 or 4, and toInt truncates toward zero; e.g. mode 2, year 2025,
        // period 2 gives 2025.5, and from a page at 2024.25 the step is 1.25*4 = 5 pages forward.
        val step = when(getQuarterMode()) {
            1 -> (currentYearTarget-currentCalendarYear)*2  //对应的delta值
            2 -> (currentYearTarget-currentCalendarYear)*4
            else -> currentYearTarget-currentCalendarYear
        }.toInt()
        // The step is a relative move, so it is added to the raw pager index.
        val targetPos = current + step

        vp.setCurrentItem(targetPos, smooth)
    }

    fun refreshViewModel() {
        viewModel.refresh()

    }

    fun notifyMainViewModel() {
        mainViewModel.incrementClickCount()
    }

    /**
     * Returns null instead of throwing once onDestroyView has cleared the binding.
     */
    fun getBindingOrNull(): ScheduleYearlyBinding? = if (binding != null) requireBinding() else null

    fun getCurrentCalendar(): Calendar? {
        val vp = requireBinding().viewPager
        val adapter = vp.adapter as? QuarterlyAdapter ?: return null
        // dateAt takes the logical position, the pager index minus the adapter's offset; null when
        // no QuarterlyAdapter is attached.
        return adapter.dateAt(vp.currentItem - adapter.positionOffset())
    }

    fun getPivotYear(): Float = pivotYear

    /**
     * The preference is read once, so a changed value only takes effect after recalculatePivot
     * stores it in the cache.
     */
    fun getQuarterMode() : Int {
        if (cachedQuarterMode == -1) {
            // 初次获取
            cachedQuarterMode = sharedPreferences.getInt("quarterMode", 0)
        }
        return cachedQuarterMode
    }

    /**
     * Same arithmetic as scrollToYear, but it only returns the page and falls back to the current
     * page without an adapter.
     */
    fun computeTargetPage(year: Int, period: Int): Int {
        val vp = requireBinding().viewPager
        val adapter = vp.adapter as QuarterlyAdapter? ?: return vp.currentItem

        val currentCalendarYear = adapter.yearAt(vp.currentItem - adapter.positionOffset())
        val currentYearTarget = when(getQuarterMode()) {
            1 -> year+period/2f
            2 -> year+period/4f
            else -> year.toFloat()
        }
        val step = when(getQuarterMode()) {
            1 -> (currentYearTarget-currentCalendarYear)*2
            2 -> (currentYearTarget-currentCalendarYear)*4
            else -> currentYearTarget-currentCalendarYear
        }.toInt()
        val targetPage = vp.currentItem+step

        return targetPage
    }

    fun recalculatePivot() {
        // The new mode comes straight from preferences, while getQuarterMode still returns the old
        // cached one, which isDateInVisibleRange below uses to measure the page as it is shown
        // now.
        val quarterMode = sharedPreferences.getInt("quarterMode", 0)
        val vp = requireBinding().viewPager
        val adapter = vp.adapter as? QuarterlyAdapter ?: return
        val currentPos = vp.currentItem - adapter.positionOffset()
        val currentCalendarYear = adapter.yearAt(currentPos)
        // Fractional part of the shown year, e.g. 2024.75 gives 0.75.
        val oldQuarterFloat = currentCalendarYear%1

        // Mode 0 drops the fraction; mode 1 snaps it down to a half-year boundary, e.g. 0.75
        // becomes 0.5 and 0.25 becomes 0; other modes keep it.
        val newQuarterFloat = when (quarterMode) {
            0 -> 0f
            1 -> {
                when {
                    0f < oldQuarterFloat && oldQuarterFloat < 0.5 -> 0f
                    0.5 < oldQuarterFloat && oldQuarterFloat < 1f -> 0.5f
                    else -> oldQuarterFloat
                }
            }
            2 -> oldQuarterFloat
            3 -> oldQuarterFloat
            else -> oldQuarterFloat
        }

        // When today falls on the shown page, today's period becomes the anchor instead of the
        // shown one.
        val newCurrentYear = if (isDateInVisibleRange()) {
            val today = Calendar.getInstance()
            val todayYear = today.get(Calendar.YEAR)
            // Integer division gives the quarter index 0 to 3; e.g. August (month 7) gives 2,
            // which becomes 0.5 in mode 2 and, halved to 1, also 0.5 in mode 1.
            val todayQuarterFloat = today.get(Calendar.MONTH)/3
            val quarterFloat = when(quarterMode) {
                0 -> 0f
                1 -> todayQuarterFloat/2*0.5f
                2 -> todayQuarterFloat*0.25f
                else -> 0f
            }
            Logger.logger.log("todayYear: $todayYear $quarterFloat")
            todayYear+quarterFloat
        } else {
            floor(currentCalendarYear) + newQuarterFloat
        }

        // Years covered by currentPos pages of the new span.
        val yearDiff = when(quarterMode) {
            0 -> currentPos.toFloat()
            1 -> currentPos*0.5f
            2 -> currentPos*0.25f
            else -> currentPos.toFloat()
        }
        // Pivot moves back by yearDiff, so that currentPos pages of the new span past it land on
        // newCurrentYear; e.g. mode 2, position 10 and anchor 2025.5 give 2025.5 - 2.5 = 2023.0.
        pivotYear = newCurrentYear - yearDiff
        // The cache takes the new mode only here, after all the old-mode reads above.
        cachedQuarterMode = quarterMode
        Logger.logger.tag("dujiewothweo").log("old currentPos: $currentPos pivotYear: $pivotYear")
        Logger.logger.tag("dujiewothweo").log("oldQuarterFloat: $oldQuarterFloat newQuarterFloat: $newQuarterFloat newCurrentYear: $newCurrentYear pivotYear: $pivotYear yearDiff: $yearDiff")

        refreshHost()
        mainViewModel.updateSchedule()
    }

    /**
     * True when now lies between the current page's start and one minute before the next span
     * starts; false without an adapter.
     */
    fun isDateInVisibleRange(): Boolean {
        val today = Calendar.getInstance()
        val currentCalendar = getCurrentCalendar() ?: return false
        val currentEnd = Calendar.getInstance()
        currentEnd.timeInMillis = currentCalendar.timeInMillis

        when(getQuarterMode()) {
            0 -> currentEnd.add(Calendar.YEAR,1)
            1 -> currentEnd.add(Calendar.MONTH,6)
            2 -> currentEnd.add(Calendar.MONTH,3)
            else -> currentEnd.add(Calendar.YEAR,1)

        }
        // Subtracting a minute keeps the end inside this page instead of on the next page's start.
        currentEnd.add(Calendar.MINUTE,-1)
        return (currentCalendar.compareTo(today) <= 0) && (today.compareTo(currentEnd) <= 0)
    }

    /**
     * Does nothing unless the attached context is a Frank.
     */
    private fun refreshHost() {
        (context as? Frank)?.syncQuarterlyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ScheduleYearlyBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Activity-scoped, so this is the same instance other users of
        // ViewModelProvider(requireActivity()) get.
        mainViewModel = ViewModelProvider(requireActivity()).get(ScheduleEditViewModel::class.java)
        val today = Calendar.getInstance()
        val currentPeriod = getPeriodIndex(today, getQuarterMode())

        val vp = requireBinding().viewPager
        vp.adapter = QuarterlyAdapter(childFragmentManager, lifecycle, this)

        // Starting a drag refreshes QuarterViewModel, and each selected page, including moves made
        // by scrollToYear, syncs the host.
        vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    refreshViewModel()
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                refreshHost()
            }
        })


        // If arguments exist but lack the key, Bundle.getLong returns 0 and the pager opens on the
        // epoch's period.
        val dateToGo = arguments
        if (dateToGo != null) {
            val calendar = Calendar.getInstance().apply { timeInMillis = dateToGo.getLong("scheduledDateInMillisToGo") }
            val period = getPeriodIndex(calendar, sharedPreferences.getInt("quarterMode", 0))
            scrollToYear(calendar.get(Calendar.YEAR), period, smooth = false)
        } else {
            // Without arguments the pager jumps straight to today's period, without animation.
            scrollToYear(today.get(Calendar.YEAR), currentPeriod,false)
        }
    }
}
