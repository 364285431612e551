/*
 * Shows months as pages of a ViewPager2. The adapter's currentMonthPosition is the page for
 * today's month, and every other page is reached by adding a month offset from monthsBetween. The
 * binding exists only between onCreateView and onDestroyView, and getBinding throws outside that
 * window. A month requested through setPendingYearMonth before the view exists is jumped to at the
 * end of onViewCreated. A page-change listener reports the first day of each newly selected month
 * to the hosting Frank activity and cancels any cell press once the user starts dragging.
 */
package my.frank.schedule.month

import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import d5.ScheduleMonthlyTheme
import k5.ScheduleMonthlyBinding
import my.frank.Frank
import t5.ShortcutInfo
import w5.ScheduleUtils
import x4.ScheduleMonthlyThemeLoader
import java.util.Calendar

class ScheduleMonthlyFragment : Fragment() {

    /**
     * Month target held until the adapter exists, then applied once.
     */
    inner class YearMonth(val year: Int, val month: Int)

    private var binding: ScheduleMonthlyBinding? = null
    private lateinit var scheduleMonthlyTheme: ScheduleMonthlyTheme
    private var pendingYearMonth: YearMonth? = null

    private fun notifyDateSelected(calendarDays: Calendar) {
        (context as? Frank)?.onDateSelected(calendarDays)
    }

    fun getBindingOrNull(): ScheduleMonthlyBinding? {
        return if (binding != null) binding else null
    }

    /**
     * Reads the month from the page the pager shows. With no adapter yet it falls back to today's
     * year and zero-based Calendar.MONTH.
     */
    fun getCurrentYearMonth(): Pair<Int, Int> {
        val adapter = binding?.viewPager?.adapter as ScheduleMonthlyPagerAdapter?
        if (adapter != null) {
            // The adapter is given the offset from the current-month page. For example,
            // currentItem 1205 and currentMonthPosition 1200 give offset 5.
            val ym = adapter.getYearMonthAt(binding!!.viewPager.currentItem - adapter.currentMonthPosition)
            return ym.first to ym.second
        }
        
        val calendarDays = Calendar.getInstance()
        return calendarDays.get(Calendar.YEAR) to calendarDays.get(Calendar.MONTH)
    }

    fun scrollToMonth(year: Int, month: Int, smoothScroll: Boolean = true) {
        Calendar.getInstance()
        val adapter = getBinding().viewPager.adapter as ScheduleMonthlyPagerAdapter?
        if (adapter != null) {
            val ym = adapter.getYearMonthAt(getBinding().viewPager.currentItem - adapter.currentMonthPosition)
            // The jump is relative to the displayed page, not to today. Showing year 10 month 10,
            // a target of year 11 month 1 gives 12 + (1 - 10) = 3 pages forward.
            val targetPage = getBinding().viewPager.currentItem + monthsBetween(ym.first, ym.second, year, month)
            getBinding().viewPager.setCurrentItem(targetPage, smoothScroll)
        }
    }

    /**
     * Reloads the theme, then asks the adapter to rebind either a window of pages around the
     * current one or every page.
     */
    fun refreshPages(partial: Boolean) {
        val activity = activity ?: return

        val adapter = getBinding().viewPager.adapter as ScheduleMonthlyPagerAdapter?
        ScheduleUtils.debugLog(activity, "pagerAdapter is not null: ${adapter != null}")

        if (adapter == null) {
            return
        }

        scheduleMonthlyTheme = ScheduleMonthlyThemeLoader(requireContext()).loadTheme()

        val currentPage = getBinding().viewPager.currentItem
        if (partial) {
            // The inclusive range covers 11 positions: the current page and five on each side.
            for (i in (currentPage - 5)..currentPage + 5) {
                adapter.notifyItemChanged(i)
            }
        } else {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ScheduleMonthlyBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the destroyed view from being held; getBinding throws until
        // onCreateView runs again.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        scheduleMonthlyTheme = ScheduleMonthlyThemeLoader(requireContext()).loadTheme()

        val adapter = ScheduleMonthlyPagerAdapter(
            requireContext(),
            getBinding(),
            scheduleMonthlyTheme,
            object : (Int, Boolean) -> Unit {
                // Called by the adapter with a page position and a selected flag. The flag is
                // merged into a SparseBooleanArray keyed by position, with a new empty array used
                // when none is stored, and the array is then stored back.
                override fun invoke(position: Int, selected: Boolean) {
                    (context as? Frank)?.let { MainActivity ->
                        val currentMap = MainActivity.getSelectionStateLiveData().f() as SparseBooleanArray? ?: SparseBooleanArray()
                        currentMap.put(position, selected)
                        MainActivity.getSelectionStateLiveData().l(currentMap)
                    }
                }
            }
        )

        getBinding().viewPager.adapter = adapter
        // Opens on today's month without animation.
        getBinding().viewPager.setCurrentItem(adapter.currentMonthPosition, false)

        // ViewPager2 scrolling listening
        getBinding().viewPager.registerOnPageChangeCallback(PageChangeListener(adapter, this))

        // Apply pending navigation after adapter is ready
        pendingYearMonth?.let { ym ->
            scrollToMonth(ym.year, ym.month, false)
            // Cleared so the pending jump happens only once.
            pendingYearMonth = null
        }
    }

    fun getMonthPosition(year: Int, month: Int): Int {
        // Without an adapter it answers with the page currently shown.
        val adapter = (getBinding().viewPager.adapter as ScheduleMonthlyPagerAdapter?) ?: return getBinding().viewPager.currentItem

        val calendar = Calendar.getInstance()
        // Unlike scrollToMonth, the offset here is measured from today's month, so the result is
        // an absolute page index.
        val monthOffset = monthsBetween(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), year, month)
        return adapter.currentMonthPosition + monthOffset
    }

    private class PageChangeListener(
        private val adapter: ScheduleMonthlyPagerAdapter,
        private val fragment: ScheduleMonthlyFragment
    ) : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // Starting a swipe removes the pressed-cell highlight, so a drag between pages is not
            // left looking like a day tap.
            if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                fragment.clearCurrentCellPress()
            }
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            val monthOffset = position - adapter.currentMonthPosition
            val calendarDays = Calendar.getInstance()
            // Setting day 1 before adding months makes the result the first of the target month.
            // For example, offset -2 gives the first day of the month two months back.
            calendarDays.set(Calendar.DAY_OF_MONTH, 1)
            calendarDays.add(Calendar.MONTH, monthOffset)
            fragment.notifyDateSelected(calendarDays)
        }
    }

    fun clearCurrentCellPress() {
        val currentPosition = getBinding().viewPager.currentItem
        // ViewPager2's first child is its internal RecyclerView. The holder lookup returns null
        // when the current page is not bound, and the call then does nothing.
        val recyclerView = getBinding().viewPager[0] as RecyclerView?
        val holder = recyclerView?.findViewHolderForAdapterPosition(currentPosition) as ScheduleMonthlyPagerAdapter.PageViewHolder?
        holder?.binding?.selectAndShortcutView?.cancelCellPress()
    }

    fun finishCurrentCellPress() {
        val currentPosition = getBinding().viewPager.currentItem
        val recyclerView = getBinding().viewPager[0] as RecyclerView?
        val holder = recyclerView?.findViewHolderForAdapterPosition(currentPosition) as ScheduleMonthlyPagerAdapter.PageViewHolder?
        holder?.binding?.selectAndShortcutView?.finishShortcut()
    }

    fun enqueueShortcutAnimation(
        year: Int,
        month: Int,
        day: Int,
        shortcutType: Int,
        widgetTheme: Int
    ) {
        val adapter = getBinding().viewPager.adapter as? ScheduleMonthlyPagerAdapter
        // Stores the shortcut request on the adapter.
        adapter?.shortcutInfo = ShortcutInfo(year, month, day, shortcutType, widgetTheme)
        i8.a_2.a.g("werwetq").a("enqueueShortcutAnimation() pagerAdapter?.shortcutInfo pos: ${adapter?.shortcutInfo?.pos}")
    }

    /**
     * Month difference counted as a flat number of months. Months may be zero- or one-based as
     * long as both arguments use the same base.
     */
    private fun monthsBetween(y0: Int, m0: Int, y1: Int, m1: Int): Int {
        return (y1 - y0) * 12 + (m1 - m0)
    }

    // region Getter, Setter

    fun getBinding(): ScheduleMonthlyBinding = binding!!

    /**
     * Returns null when the pager has no adapter of this type; it still throws if the view is
     * destroyed.
     */
    fun getMonthAdapter(): ScheduleMonthlyPagerAdapter? {
        return getBinding().viewPager.adapter as? ScheduleMonthlyPagerAdapter
    }

    /**
     * Store pending year/month to apply after adapter is ready.
     */
    fun setPendingYearMonth(year: Int, month: Int) {
        pendingYearMonth = YearMonth(year, month)
    }

    // endregion
}
