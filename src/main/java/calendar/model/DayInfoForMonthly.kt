/*
 * Describes one cell of the monthly grid: the date and the current-month and today flags are
 * fixed, while the schedule items, unchecked count, lunar label and holiday flag can be filled in
 * later.
 */
package calendar.model

import app.calendar.draw.ScheduleItemForMonthly

data class DayInfoForMonthly(
    val date: String,
    val day: Int,
    val isCurrentMonth: Boolean,
    val isToday: Boolean,
    var dayType: Int,
    var totalUncheckedItemsCount: Int = 0,
    var eventList: ArrayList<ScheduleItemForMonthly> = ArrayList(),
    var lunarDateString: String? = null,
    var isLeapMonth: Boolean = false,
    var containsOffDayHoliday: Boolean = false,
    var dateStringForWeek: String? = null
)
