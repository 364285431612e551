package calendarutil

import java.util.Calendar

/**
 * Index of the part of the year a zero-based month falls in: the half (0-1) in quarterMode 1, the
 * quarter (0-3) in quarterMode 2, and 0 for a whole year.
 */
fun getPeriodMonths(month: Int, quarterMode: Int): Int {
    return when (quarterMode) {
        1 -> month / 6
        2 -> month / 3
        else -> 0
    }
}

/** The half or quarter index, as in getPeriodMonths, of the calendar's month. */
fun getPeriodIndex(calendar: Calendar, quarterMode: Int): Int {
    return getPeriodMonths(calendar.get(Calendar.MONTH), quarterMode)
}
