/*
 * Keeps a start and an end date-time, selectedStart and selectedEnd, in step with four infinite
 * pagers: start date, end date, start time and end time. Swipes arrive through each pager's
 * onPageSelected and taps arrive through the adapters' listeners. Both write into the selected
 * calendars and then call the adjust or copy helpers, which pull the other side along when the
 * start passes the end. Each correction animates the visible page fragment, re-pivots its adapter
 * and rewrites the two neighbouring page fragments, which are found by tag. When mode is 2, 3, 4
 * or 5, only the start date pager is wired.
 */
package app.inputform

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import app.calendar3.DateTextFormatter
import app.calendar3.formatFullDateTime
import app.log.Logger
import datetime.pager.DatePagerAdapter
import datetime.pager.DatePickerListener
import datetime.pager.TimePagerAdapter
import my.frank.pager.InfiniteViewPager
import my.frank.pager.dateTime.DateButtonFragment
import my.frank.pager.dateTime.TimeButtonFragment
import java.util.Calendar

class DateTimePagerController(
    private val context: Context,
    private val fragmentManager: FragmentManager,

    private val infiniteViewPagerStartDate: InfiniteViewPager,
    private val infiniteViewPagerEndDate: InfiniteViewPager,

    private val infiniteViewPagerStartTime: InfiniteViewPager,
    private val infiniteViewPagerEndTime: InfiniteViewPager,

    calendarStart: Calendar,
    calendarEnd: Calendar,

    private val mode: Int,
    private val use24Hour: Boolean,
) {

    /**
     * Built on first use. It supplies the fragment tags used to find pages by pager id and
     * position, and the day difference that the adjust methods read.
     */
    val tagResolver by lazy { DateTextFormatter(context) }

    private var startDateAdapter: DatePagerAdapter? = null
    private var endDateAdapter: DatePagerAdapter? = null

    private var startTimeAdapter: TimePagerAdapter? = null
    private var endTimeAdapter: TimePagerAdapter? = null

    /**
     * Holds the last selected page of each pager, starting at 125000. onPageSelected compares
     * against it so it acts only when the page really changed, and then stores the new position.
     */
    private var startDatePosition = 100 * 1250
    private var endDatePosition = 100 * 1250

    private var startTimePosition = 100 * 1250
    private var endTimePosition = 100 * 1250

    /**
     * These are copies, so the caller's calendars are never changed; every listener and adjust
     * method reads and writes these two.
     */
    val selectedStart: Calendar = calendarStart.clone() as Calendar
    val selectedEnd: Calendar = calendarEnd.clone() as Calendar

    /**
     * This block must stay below the fields above, because initPagers reads selectedStart and
     * selectedEnd and Kotlin runs initializers in declaration order.
     */
    init {
        initPagers()
    }

    companion object {
        const val PAGE_COUNT = 8
    }

    /**
     * In modes 2 to 5 the end date and both time pagers stay unwired, and the start date listeners
     * skip the end-side adjustments.
     */
    private fun isRangeMode(): Boolean {
        return mode == 2 ||
                mode == 4 ||
                mode == 3 ||
                mode == 5
    }

    /**
     * Orders two times of day by hour, then by minute. For example, 10:05 against 9:59 gives 1,
     * 9:30 against 9:45 gives -1, and equal times give 0.
     */
    private fun compareTime(
        sh: Int, sm: Int,
        eh: Int, em: Int
    ): Int {
        return when {
            sh > eh -> 1
            sh < eh -> -1
            sm > em -> 1
            sm < em -> -1
            else -> 0
        }
    }

// ----------------------------------------------------
// DATE
// ----------------------------------------------------

    private fun clampYear(calendar: Calendar) {
        // Wraps years outside 1800 to 2100 to the far end of the range. Any year after 2100
        // becomes the first day of 1800, and any year before 1800 becomes the last day of 2100;
        // dates in range are left as they are.
        when {
            calendar.get(Calendar.YEAR) > 2100 -> {
                calendar.set(Calendar.YEAR, 1800)
                calendar.set(Calendar.MONTH, Calendar.JANUARY)
                calendar.set(Calendar.DAY_OF_MONTH, 1)
            }
            calendar.get(Calendar.YEAR) < 1800 -> {
                calendar.set(Calendar.YEAR, 2100)
                calendar.set(Calendar.MONTH, Calendar.DECEMBER)
                calendar.set(Calendar.DAY_OF_MONTH, 31)
            }
        }
    }

    /**
     * Rewrites the page after startPosition, if its fragment exists, to show the day after the
     * given date. The day after the last day of 2100 lands in 2101, so it wraps to the first day
     * of 1800.
     */
    private fun refreshNextDay(
        viewPagerId: Int,
        startPosition: Int,
        year: Int,
        month: Int,
        day: Int
    ) {
        val cal = Calendar.getInstance()

        fragmentManager.findFragmentByTag(
            tagResolver.viewPagerTag(viewPagerId, startPosition + 1)
        )?.let { fragment ->
            val f = fragment as DateButtonFragment
            cal.set(year,month,day)
            cal.add(Calendar.DAY_OF_MONTH, 1)
            // wrap past the last supported year
            if (cal.get(Calendar.YEAR) > 2100) {
                cal.set(Calendar.YEAR, 1800)
                cal.set(Calendar.MONTH, Calendar.JANUARY)
                cal.set(Calendar.DAY_OF_MONTH, 1)
            }
            f.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
        }
    }

    /**
     * Called after a pivot shift so that both pages beside the selected one show the days around
     * the new date.
     */
    private fun refreshDayPages(
        viewPagerId: Int,
        startPosition: Int,
        year: Int,
        month: Int,
        day: Int
    ) {
        refreshPreviousDay(viewPagerId, startPosition, year, month, day)
        refreshNextDay(viewPagerId, startPosition, year, month, day)
    }

    /**
     * Mirrors refreshNextDay for the page before startPosition: the day before the first day of
     * 1800 wraps to the last day of 2100.
     */
    private fun refreshPreviousDay(
        viewPagerId: Int,
        startPosition: Int,
        year: Int,
        month: Int,
        day: Int
    ) {

        val cal = Calendar.getInstance()

        fragmentManager.findFragmentByTag(
            tagResolver.viewPagerTag(viewPagerId, startPosition - 1)
        )?.let { fragment ->
            val f = fragment as DateButtonFragment
            cal.set(year, month, day)
            cal.add(Calendar.DAY_OF_MONTH, -1)
            // wrap before the first supported year
            if (cal.get(Calendar.YEAR) < 1800) {
                cal.set(Calendar.YEAR, 2100)
                cal.set(Calendar.MONTH, Calendar.DECEMBER)
                cal.set(Calendar.DAY_OF_MONTH, 31)
            }
            f.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
        }
    }
// ----------------------------------------------------
// TIME
// ----------------------------------------------------

    private fun refreshTimePages(
        viewPagerId: Int,
        startPosition: Int
    ) {

        // Only the two neighbours are rewritten here; the page at startPosition itself is not
        // touched.
        refreshTimeFragment(
            viewPagerId,
            startPosition - 1
        )

        refreshTimeFragment(
            viewPagerId,
            startPosition + 1
        )
    }

    /**
     * Reads the page's minute of day from the matching adapter's timeSlots after offsetting the
     * position by 125000. A missing fragment, a missing adapter or a null from wrapPosition leaves
     * the page unchanged.
     */
    private fun refreshTimeFragment(
        viewPagerId: Int,
        position: Int
    ) {

        (fragmentManager.findFragmentByTag(
            tagResolver.viewPagerTag(viewPagerId, position)
        ) as TimeButtonFragment?)?.let { f ->

            val time =
                if (viewPagerId == infiniteViewPagerStartTime.id) {
                    startTimeAdapter?.let { adapter ->
                        adapter.wrapPosition(position-100*1250)?.let { pos ->
                            adapter.timeSlots[pos]
                        }
                    }
                } else {
                    endTimeAdapter?.let { adapter ->
                        adapter.wrapPosition(position-100*1250)?.let { pos ->
                            adapter.timeSlots[pos]
                        }
                    }
                } ?: return

            // Splits minutes of day into hour and minute, so a slot of 570 becomes 9:30, and
            // applies them without animation.
            f.applyTime(time / 60, time % 60, animate = false)
        }
    }
// ----------------------------------------------------
// INIT VIEWPAGERS
// ----------------------------------------------------

    private fun initPagers() {

        // Creates fresh calendars with the same instant so the adapters hold their own instances
        // rather than selectedStart or selectedEnd. Each date and time adapter pair shares one of
        // them.
        val calendarStart = Calendar.getInstance()
        val calendarEnd = Calendar.getInstance()

        calendarStart.timeInMillis = selectedStart.timeInMillis
        calendarEnd.timeInMillis = selectedEnd.timeInMillis

        startDateAdapter = DatePagerAdapter(fragmentManager, calendarStart, use24Hour, mode)
        startTimeAdapter = TimePagerAdapter(fragmentManager, calendarStart, use24Hour)

        endDateAdapter = DatePagerAdapter(fragmentManager, calendarEnd, use24Hour, mode)
        endTimeAdapter = TimePagerAdapter(fragmentManager, calendarEnd, use24Hour)

        Logger.tag("dghowiethwoet").d("initInfiniteViewPagers() calendarCurrentStartDateTime: " +
                "${formatFullDateTime(context, selectedStart)} calendarStart: ${formatFullDateTime(context, calendarStart)}")

        infiniteViewPagerStartDate.setOverScrollMode(View.OVER_SCROLL_NEVER)
        // A swipe copies only year, month and day from the page's calendar, after wrapping its
        // year into range, so the chosen time of day is kept.
        infiniteViewPagerStartDate.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                Logger.tag("dfsadgewt").d("infiniteViewPagerStartDate onPageSelected() position: ${position}", )
                if (startDatePosition != position) {
                    val f = fragmentManager.findFragmentByTag(tagResolver.viewPagerTag(infiniteViewPagerStartDate.id, position))
                            as DateButtonFragment?
                    if (f != null) {
                        val date = f.calendar.clone() as Calendar
                        clampYear(date)
                        selectedStart.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
                        // Outside range modes, the end may be moved forward to meet the new start.
                        if(!isRangeMode()){
                            adjustEndDate()
                        }
                    }
                }
                startDatePosition = position
            }
        })

        // A tapped start date re-pivots the adapter on the current item and refreshes the
        // neighbours. Outside range modes, the end date is then set to the same day whatever it
        // was before.
        startDateAdapter?.setListener(object : DatePickerListener {

            override fun onDateSelected(year: Int, month: Int, day: Int) {
                selectedStart.set(year, month, day)
                startDateAdapter?.shiftPivot(selectedStart, infiniteViewPagerStartDate.currentItem)
                refreshDayPages(infiniteViewPagerStartDate.id, startDateAdapter!!.getSelectedPosition(), year, month, day)
                if(!isRangeMode()) {
                    copyStartDateToEnd()
                }
                Logger.tag("dfsadgewt").d("adapterStartDate.setOnDateChangedListener month: $month day: $day")
            }
        })

        // Everything in this block wires the end date pager and both time pagers; range modes
        // leave them without adapters.
        if(!isRangeMode()){
            infiniteViewPagerEndDate.setOverScrollMode(View.OVER_SCROLL_NEVER)
            infiniteViewPagerEndDate.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    if (endDatePosition != position) {
                        val f = fragmentManager.findFragmentByTag(tagResolver.viewPagerTag(infiniteViewPagerEndDate.id, position))
                                as DateButtonFragment?
                        if (f != null) {
                            val date = f.calendar.clone() as Calendar
                            clampYear(date)
                            selectedEnd.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
                            // A later end never moves the start; an earlier one pulls the start
                            // back through adjustStartDate.
                            adjustStartDate()
                        }
                    }
                    endDatePosition = position
                }
            })

            endDateAdapter?.setListener(object : DatePickerListener {

                override fun onDateSelected(year: Int, month: Int, day: Int) {
                    selectedEnd.set(year, month, day)
                    endDateAdapter?.shiftPivot(selectedEnd, infiniteViewPagerEndDate.currentItem)
                    refreshDayPages(infiniteViewPagerEndDate.id, endDateAdapter!!.getSelectedPosition(), year, month, day)
                    adjustStartDate()
                    Logger.tag("dfsadgewt").d("adapterEndDate.setOnDateChangedListener month: $month day: $day")
                }
            })

            infiniteViewPagerStartTime.setOverScrollMode(View.OVER_SCROLL_NEVER)
            infiniteViewPagerStartTime.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    // getTimeAt gives minutes of day, so 615 becomes 10:15.
                    if (startTimePosition != position) {
                        val minutes = startTimeAdapter!!.getTimeAt(position)
                        selectedStart.set(Calendar.HOUR_OF_DAY, minutes / 60)
                        selectedStart.set(Calendar.MINUTE, minutes % 60)
                        adjustEndDate()
                    }
                    startTimePosition = position
                }
            })

            // A tapped start time resets the adapter's slots around the current page and refreshes
            // its neighbours. It then always copies the time to the end, not only when the start
            // passes it.
            startTimeAdapter?.setOnTimeSelectedListener(object : TimePagerAdapter.OnTimeSelectedListener {

                override fun onTimeSelected(hour: Int, minute: Int) {
                    selectedStart.set(Calendar.HOUR_OF_DAY, hour)
                    selectedStart.set(Calendar.MINUTE, minute)
                    startTimeAdapter!!.resetTimes(selectedStart, startTimePosition)
                    refreshTimePages(infiniteViewPagerStartTime.id, startTimePosition)
                    copyStartTimeToEnd()
                }
            })

            infiniteViewPagerEndTime.setOverScrollMode(View.OVER_SCROLL_NEVER)
            infiniteViewPagerEndTime.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {

                    if (endTimePosition != position) {
                        val minutes = endTimeAdapter!!.getTimeAt(position)
                        selectedEnd.set(Calendar.HOUR_OF_DAY, minutes / 60)
                        selectedEnd.set(Calendar.MINUTE, minutes % 60)
                        adjustStartDate()
                    }
                    endTimePosition = position
                }
            })

            endTimeAdapter?.setOnTimeSelectedListener(object : TimePagerAdapter.OnTimeSelectedListener {

                override fun onTimeSelected(hour: Int, minute: Int) {
                    selectedEnd.set(Calendar.HOUR_OF_DAY, hour)
                    selectedEnd.set(Calendar.MINUTE, minute)
                    endTimeAdapter!!.resetTimes(selectedEnd, endTimePosition)
                    // For the end, the start is checked before the neighbouring pages are
                    // refreshed.
                    adjustStartDate()
                    refreshTimePages(infiniteViewPagerEndTime.id, endTimePosition)
                }
            })

            infiniteViewPagerStartTime.adapter = startTimeAdapter
            infiniteViewPagerEndDate.adapter = endDateAdapter
            infiniteViewPagerEndTime.adapter = endTimeAdapter
        }
        // The start date pager gets its adapter in every mode.
        infiniteViewPagerStartDate.adapter = startDateAdapter
    }

    /**
     * Moves the start back to meet the end. In mode 1, a negative diffDays makes the start take
     * the end's date, and then the time of day is checked on its own, whatever the dates are. In
     * other modes nothing happens unless the start instant is after the end. On the same day only
     * the time is pulled back; when the end falls on an earlier day, the date is copied first and
     * the time is pulled back only if the start is still later.
     */
    private fun adjustStartDate() {

        val diffDays = tagResolver.daysBetweenCalendars(selectedStart, selectedEnd)

        if (mode == 1) {

            if (diffDays < 0) {

                val y = selectedEnd.get(Calendar.YEAR)
                val m = selectedEnd.get(Calendar.MONTH)
                val d = selectedEnd.get(Calendar.DAY_OF_MONTH)

                // The cast is non-nullable, so the start date page at startDatePosition has to be
                // present in the fragment manager.
                val fragment =
                    fragmentManager.findFragmentByTag(
                        tagResolver.viewPagerTag(infiniteViewPagerStartDate.id, startDatePosition)
                    ) as DateButtonFragment

                fragment.animateToDate(y, m, d)

                selectedStart.set(y, m, d)

                // selectedStart is set before shiftPivot so the adapter re-centres on the new
                // date. The neighbours are then refreshed around the adapter's selected position.
                startDateAdapter!!.shiftPivot(selectedStart, infiniteViewPagerStartDate.currentItem)

                refreshDayPages(infiniteViewPagerStartDate.id, startDateAdapter!!.getSelectedPosition(), y, m, d)
            }

            adjustStartTime()

        } else {

            if (selectedStart.timeInMillis > selectedEnd.timeInMillis) {

                if (diffDays == 0) {
                    adjustStartTime()
                } else if (diffDays < 0) {

                    val y = selectedEnd.get(Calendar.YEAR)
                    val m = selectedEnd.get(Calendar.MONTH)
                    val d = selectedEnd.get(Calendar.DAY_OF_MONTH)

                    val fragment =
                        fragmentManager.findFragmentByTag(
                            tagResolver.viewPagerTag(infiniteViewPagerStartDate.id, startDatePosition)
                        ) as DateButtonFragment

                    fragment.animateToDate(y, m, d)

                    selectedStart.set(y, m, d)

                    startDateAdapter!!.shiftPivot(selectedStart, infiniteViewPagerStartDate.currentItem)

                    refreshDayPages(infiniteViewPagerStartDate.id, startDateAdapter!!.getSelectedPosition(), y, m, d)

                    // For example, with a start of 18:00 and an end of 09:00 one day earlier, the
                    // date copy puts both on the same day. The start is still later, so its time
                    // becomes 09:00.
                    if (selectedStart.timeInMillis > selectedEnd.timeInMillis) {
                        adjustStartTime()
                    }
                }
            }
        }
    }

    /**
     * Mirrors adjustStartDate, but pushes the end forward to the start through copyStartDateToEnd
     * and adjustEndTime.
     */
    private fun adjustEndDate() {

        val diffDays = tagResolver.daysBetweenCalendars(selectedStart, selectedEnd)

        if (mode == 1) {
            if (diffDays < 0) {
                copyStartDateToEnd()
            }
            adjustEndTime()

        } else {

            if (selectedStart.timeInMillis > selectedEnd.timeInMillis) {

                if (diffDays == 0) {
                    adjustEndTime()

                } else if (diffDays < 0) {

                    copyStartDateToEnd()

                    if (selectedStart.timeInMillis > selectedEnd.timeInMillis) {
                        adjustEndTime()
                    }
                }
            }
        }
    }

    /**
     * Compares only the time of day. When the start is later, the start time page animates to the
     * end's hour and minute, selectedStart takes them, and the adapter and neighbours are reset
     * around startTimePosition. For example, a start of 14:30 and an end of 13:15 give 1, so the
     * start becomes 13:15.
     */
    private fun adjustStartTime() {

        val cmp = compareTime(
            selectedStart.get(Calendar.HOUR_OF_DAY),
            selectedStart.get(Calendar.MINUTE),
            selectedEnd.get(Calendar.HOUR_OF_DAY),
            selectedEnd.get(Calendar.MINUTE)
        )

        if (cmp > 0) {

            val hour = selectedEnd.get(Calendar.HOUR_OF_DAY)
            val minute = selectedEnd.get(Calendar.MINUTE)

            (fragmentManager.findFragmentByTag(
                tagResolver.viewPagerTag(infiniteViewPagerStartTime.id, startTimePosition)
            ) as TimeButtonFragment).applyTime(hour, minute, true)

            selectedStart.set(Calendar.HOUR_OF_DAY, hour)
            selectedStart.set(Calendar.MINUTE, minute)

            startTimeAdapter!!.resetTimes(selectedStart, startTimePosition)
            refreshTimePages(infiniteViewPagerStartTime.id, startTimePosition)
        }
    }

    /**
     * Uses the same comparison as adjustStartTime, but resolves a later start by copying the start
     * time to the end.
     */
    private fun adjustEndTime() {

        val cmp = compareTime(
            selectedStart.get(Calendar.HOUR_OF_DAY),
            selectedStart.get(Calendar.MINUTE),
            selectedEnd.get(Calendar.HOUR_OF_DAY),
            selectedEnd.get(Calendar.MINUTE)
        )

        if (cmp > 0) {
            copyStartTimeToEnd()
        }
    }

    /**
     * The end date page is found through a nullable cast, so a missing page only skips the
     * animation; the state and adapter updates still run.
     */
    private fun copyStartDateToEnd() {

        val y = selectedStart.get(Calendar.YEAR)
        val m = selectedStart.get(Calendar.MONTH)
        val d = selectedStart.get(Calendar.DAY_OF_MONTH)

        (fragmentManager.findFragmentByTag(
            tagResolver.viewPagerTag(infiniteViewPagerEndDate.id, endDatePosition)
        ) as DateButtonFragment?)?.animateToDate(y, m, d)

        selectedEnd.set(y, m, d)
        endDateAdapter?.shiftPivot(selectedEnd, infiniteViewPagerEndDate.currentItem)
        refreshDayPages(infiniteViewPagerEndDate.id, endDateAdapter!!.getSelectedPosition(), y, m, d)
    }

    /**
     * Unlike the date copy, this needs the end time page to exist, because the cast is
     * non-nullable. The end adapter's slots are then rebuilt around endTimePosition and the pages
     * beside it are refreshed.
     */
    private fun copyStartTimeToEnd() {

        val hour = selectedStart.get(Calendar.HOUR_OF_DAY)
        val minute = selectedStart.get(Calendar.MINUTE)

        (fragmentManager.findFragmentByTag(
            tagResolver.viewPagerTag(infiniteViewPagerEndTime.id, endTimePosition)
        ) as TimeButtonFragment).applyTime(hour, minute, true)

        selectedEnd.set(Calendar.HOUR_OF_DAY, hour)
        selectedEnd.set(Calendar.MINUTE, minute)

        endTimeAdapter!!.resetTimes(selectedEnd, endTimePosition)
        refreshTimePages(infiniteViewPagerEndTime.id, endTimePosition)
    }


}
