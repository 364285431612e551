/*
 * Shows a horizontally paged year view in which each page spans a whole year, a half year or a
 * quarter, chosen by the "quarterMode" preference (0, 1 or 2). The adapter turns a page into a
 * fractional year through getYearAt(currentItem - getOffset()), and the navigation methods convert
 * a year and period index into a page difference from the current page. onViewCreated builds the
 * adapter on today's page and then replays any target queued earlier by enqueueGoToDate.
 * changeQuarterMode moves the adapter's pivot year so the page that stays selected shows the
 * matching period in the new mode. Most methods go through requireBinding, so they need the view
 * to exist between onCreateView and onDestroyView.
 */
package my.frank.schedule.year

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import logging.AppLogger
import java.util.Calendar
import databinding.FragmentYearBinding
import my.frank.Frank
import pager.YearPagerAdapter
import util.ScheduleUtils

class FragmentYear : Fragment() {
    /**
     * Holds the binding only while the view exists; it is null before onCreateView and after
     * onDestroyView.
     */
    private var _binding: FragmentYearBinding? = null
    /**
     * Lazy, so requireContext is only called on first use, once the fragment is attached.
     */
    private val preferencesLazy = lazy {
        requireContext().getSharedPreferences("preference", Context.MODE_PRIVATE)
    }
    /**
     * -1 means the preference has not been read yet; changeQuarterMode overwrites it so later
     * reads skip the preferences.
     */
    private var quarterModeCache: Int = -1
    /**
     * Set by enqueueGoToDate when the view may not exist yet; onViewCreated consumes it once and
     * clears it.
     */
    private var pendingDate: GoToDateInfo? = null

    /**
     * Returns null instead of throwing, for callers that may run outside the view lifetime.
     */
    val binding: FragmentYearBinding? get() = if (_binding != null) requireBinding() else null

    fun getSelectedDate(): Calendar? {
        // Subtracting the offset gives the adapter's relative index; the result is null when no
        // adapter is set.
        val pagerAdapter = requireBinding().viewPager.adapter as YearPagerAdapter?
        return pagerAdapter?.getDateAt(
            requireBinding().viewPager.currentItem - pagerAdapter.getOffset()
        )
    }

    fun getCurrentYearFloat(): Float {
        return requireBinding().viewPager.adapter
            ?.let {
                val p = it as YearPagerAdapter
                p.getYearAt(
                    requireBinding().viewPager.currentItem - p.getOffset()
                )
            } ?: Calendar.getInstance().get(Calendar.YEAR).toFloat()
    }

    fun getQuarterMode(): Int {
        if (quarterModeCache == -1) {
            quarterModeCache = getPreferences().getInt("quarterMode",0)
        }
        return quarterModeCache
    }

    fun scrollToYearQuarter(year: Int, quarterIndex: Int, smoothScroll: Boolean = true) {
        requireBinding().viewPager.adapter?.let { it ->
            val pagerAdapter = it as YearPagerAdapter
            val currentYear = pagerAdapter.getYearAt(
                requireBinding().viewPager.currentItem - pagerAdapter.getOffset()
            )
            val len = pagerAdapter.getQuarterMode()
            // Example: mode 2, year 2024 and quarterIndex 3 give toYear 2024.75; with currentYear
            // 2024.25 the difference 0.5 times 4 gives posDiff 2.
            val toYear = when (len) {
                1 -> year + quarterIndex / 2f
                2 -> year + quarterIndex / 4f
                else -> year.toFloat()
            }
            val posDiff = when (pagerAdapter.getQuarterMode()) {
                // toInt truncates toward zero, so any leftover fraction of a page is dropped.
                1 -> ((toYear - currentYear) * 2).toInt()
                2 -> ((toYear - currentYear) * 4).toInt()
                else -> (toYear - currentYear).toInt()
            }
            AppLogger.writer.write("year: $year quarterIndex: $quarterIndex currentYear: $currentYear toYear: $toYear posDiff: $posDiff")
            val targetPosition = requireBinding().viewPager.currentItem + posDiff
            requireBinding().viewPager.setCurrentItem(targetPosition, smoothScroll)
        }
    }



    /**
     * 아답터 페이지를 다시 만듬
     * nearOnly : 현재 페이지 앞뒤 5개 페이지만 변경
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshItems(nearOnly: Boolean) {
        if (nearOnly) {
            // Notifies the 11 positions from pivot-5 to pivot+5, counted from the current item.
            val pivot = requireBinding().viewPager.currentItem
            for (i in pivot - 5..pivot + 5) {
                requireBinding().viewPager.adapter?.notifyItemChanged(i)
            }
        } else {
            requireBinding().viewPager.adapter?.notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun changeQuarterMode() {
        // Reads the new mode from the preferences, so the caller must store it before calling.
        val newQuarterMode = getPreferences().getInt("quarterMode", 0)


        (requireBinding().viewPager.adapter as YearPagerAdapter?)?.let { pagerAdapter ->
            val oldPos = requireBinding().viewPager.currentItem - pagerAdapter.getOffset()
            val currentYear = pagerAdapter.getYearAt(oldPos)
            // The fractional part marks the period inside the year, for example 2024.75 % 1 =
            // 0.75.
            val oldQTime = currentYear % 1
            val newQuarterTime = when (newQuarterMode) {
                // In half-year mode, fractions strictly inside (0, 0.5) snap to 0 and those inside
                // (0.5, 1) snap to 0.5. Exact 0 or 0.5 stay as they are, so 0.75 becomes 0.5 and
                // 0.25 becomes 0.
                1 -> if (0f < oldQTime && oldQTime < 0.5) { // 상반기
                    0f
                } else if (0.5 < oldQTime && oldQTime < 1.0) {
                    0.5f
                } else {
                    oldQTime
                }
                // Whole-year mode always lands on the start of the year; quarter mode keeps the
                // old fraction unchanged.
                0 -> 0f
                else -> oldQTime
            }

            // If today falls inside the shown page, the new page becomes the period that contains
            // today instead.
            val newCurrentYear = if (isTodayInRange()) {
                val todayCal = Calendar.getInstance()
                val todayYear = todayCal.get(Calendar.YEAR)
                val todayQuarter = todayCal.get(Calendar.MONTH) / 3
                val addTime = when (newQuarterMode) {
                    // todayQuarter / 2 is integer division. For May (month 4), todayQuarter is 1,
                    // so mode 1 adds 0 and mode 2 adds 0.25.
                    0 -> 0f; 1 -> 0.5f * (todayQuarter / 2); 2 -> 0.25f * todayQuarter
                    else -> 0f
                }
                AppLogger.writer.write("todayYear: $todayYear $addTime")
                todayYear + addTime
            } else {
                kotlin.math.floor(currentYear) + newQuarterTime
            }

            // This is the number of years the relative position oldPos spans in the new mode.
            val quarterTime = when (newQuarterMode) {
                0 -> 1f * oldPos
                1 -> 0.5f * oldPos
                2 -> 0.25f * oldPos
                else -> 1f * oldPos
            }
            // Subtracting it keeps oldPos on newCurrentYear. Example: oldPos 3 in mode 2 with
            // newCurrentYear 2024.5 gives pivotYear 2024.5 - 0.75 = 2023.75.
            val pivotYear = newCurrentYear - quarterTime

            AppLogger.writer.write("old currentPos: ${requireBinding().viewPager.currentItem - pagerAdapter.getOffset()} pivotYear: ${pagerAdapter.getPivotYear()}")
            AppLogger.writer.write("oldQuarterFloat: ${oldQTime} newQuarterFloat: $newQuarterTime newCurrentYear: $newCurrentYear pivotYear: $pivotYear yearDiff: $quarterTime")

            // The pivot and mode are set before notifyDataSetChanged so the rebound pages use the
            // new values; currentItem itself is not changed.
            pagerAdapter.setPivotYear(pivotYear)
            quarterModeCache = newQuarterMode
            pagerAdapter.setQuarterMode(newQuarterMode)
            pagerAdapter.notifyDataSetChanged()
            notifyFragmentYearAndHost()
        }
    }

    private fun notifyFragmentYearAndHost() {
        val host = context
        // Only a Frank host has its header refreshed; any other context is ignored.
        if (host is Frank) host.updateYearlyHeader()
    }

    fun isTodayInRange(): Boolean {
        val todayCal = Calendar.getInstance()
        // Returns false when no adapter or date is available.
        val selectedDate = getSelectedDate() ?: return false
        val condition1 = Calendar.getInstance().apply {
            timeInMillis = selectedDate.timeInMillis
            when (getQuarterMode()) {
                1 -> add(Calendar.MONTH, 6)
                2 -> add(Calendar.MONTH, 3)
                else -> add(Calendar.YEAR, 1)
            }
            // Taking one minute off makes the range end just before the next period begins.
            add(Calendar.MINUTE, -1)
        }
        return selectedDate <= todayCal && todayCal <= condition1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentYearBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val calendarToday = Calendar.getInstance()
        val todayYear = calendarToday.get(Calendar.YEAR)
        // The position is relative to the adapter offset, for the mode read from the cached
        // preference.
        val todayPos = ScheduleUtils.offsetOf(calendarToday, getQuarterMode())

        val yearPagerAdapter = YearPagerAdapter(requireContext(), getQuarterMode(), todayYear)
        requireBinding().viewPager.adapter = yearPagerAdapter
        // Starts on today's page without animation.
        requireBinding().viewPager.setCurrentItem(yearPagerAdapter.getOffset() + todayPos, false)
        requireBinding().viewPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // Starting a drag clears the shortcut press state on the current page.
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        dismissShortcut()
                    }
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Each settled page change refreshes the host header.
                    notifyFragmentYearAndHost()
                }
            })

        AppLogger.writer.request("enququq").send("onCreate() goToDateInfoForFromWidget is null: ${pendingDate == null}")
        // Runs after the adapter is attached, so the queued target can be resolved; clearing it
        // makes it apply only once.
        pendingDate?.let {
            scrollToYearQuarter(it.year, it.quarterIndex, false)
            pendingDate = null
        }
    }

    /**
     * 해당 연도와 분기가 있는 페이지 위치를 계산한다
     */
    fun computeTargetPosition(year: Int, quarterIndex: Int): Int {
        // Uses the same period arithmetic as scrollToYearQuarter but returns the position without
        // moving; with no adapter it returns the current item.
        return requireBinding().viewPager.adapter
            ?.let {
                val pagerAdapter = it as YearPagerAdapter
                val currentYear = pagerAdapter.getYearAt(
                    requireBinding().viewPager.currentItem - pagerAdapter.getOffset()
                )
                val len = pagerAdapter.getQuarterMode()
                val toYear = when (len) {
                    1 -> year + quarterIndex / 2f
                    2 -> year + quarterIndex / 4f
                    else -> year.toFloat()
                }
                val posDiff = when (pagerAdapter.getQuarterMode()) {
                    1 -> ((toYear - currentYear) * 2).toInt()
                    2 -> ((toYear - currentYear) * 4).toInt()
                    else -> (toYear - currentYear).toInt()
                }
                requireBinding().viewPager.currentItem + posDiff
            } ?: requireBinding().viewPager.currentItem
    }

    fun dismissShortcut() {
        val current = requireBinding().viewPager.currentItem
        // ViewPager2's first child is its internal RecyclerView; if no holder is laid out for the
        // current page, nothing happens.
        val recycler = requireBinding().viewPager[0] as RecyclerView?
        val holder =
            recycler?.findViewHolderForAdapterPosition(current) as YearPagerAdapter.YearViewHolder?
        holder?.binding?.shortcutView?.resetPressingStatus()
    }

    fun showShortcut() {
        val current = requireBinding().viewPager.currentItem
        val recycler = requireBinding().viewPager[0] as RecyclerView?
        val holder =
            recycler?.findViewHolderForAdapterPosition(current) as YearPagerAdapter.YearViewHolder?
        holder?.binding?.shortcutView?.finishShortcutAnimation()
    }

    fun enqueueGoToDate(context: Context, year: Int, month: Int) {
        // Uses the given context and reads the preference directly, so it works before the
        // fragment has a view or its cache is set.
        val preferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
        val quarterMode = preferences.getInt("quarterMode", 0)
        val from = ScheduleUtils.adjustYear(month, quarterMode)
        // The value from adjustYear is stored as the period index later passed to
        // scrollToYearQuarter.
        pendingDate = GoToDateInfo(year, from)
        AppLogger.writer.request("enququq").send("enqueueGoToDateForFromWidget() ${pendingDate?.year} ${pendingDate?.quarterIndex}")
    }

    fun enqueueShortcutAnimation3(row: Int, column: Int, position: Int, quarterIndex: Int) {
        // When there is no adapter, nothing is stored and only the log line runs.
        val pagerAdapter = requireBinding().viewPager.adapter as? YearPagerAdapter

        pagerAdapter?.setShortcutInfo(
            YearPagerAdapter.ShortcutInfo(row, column, position, quarterIndex)
        )

        AppLogger.writer.request("werwetq").send("enqueueShortcutAnimation() pagerAdapter?.shortcutInfo pos: ${pagerAdapter?.getShortcutInfo()?.position}")
    }

    class GoToDateInfo(val year: Int, val quarterIndex: Int)


    private fun getPreferences(): SharedPreferences {
        return preferencesLazy.value
    }

    private fun requireBinding(): FragmentYearBinding {
        // Throws if called while no view exists.
        return _binding!!
    }

    fun getPagerAdapter(): YearPagerAdapter? {
        return requireBinding().viewPager.adapter as? YearPagerAdapter
    }
}
