package calendarutil

import java.util.Calendar

/**
 * The year and the half or quarter index (getPeriodIndex) of the calendar's date: the period of
 * the year that date falls in for the quarterMode.
 */
fun getPeriodRangeForCalendar(calendar: Calendar, quarterMode: Int): Pair<Int, Int> {
    return calendar.get(Calendar.YEAR) to getPeriodIndex(calendar, quarterMode)
}
