package util

import android.content.res.Configuration

/**
 * Layout of the months of the yearly widget's period, as pelvinor.YearlyCalendarLoader lays them
 * out in ScheduleYearlyView.
 */
object ScheduleUtils {
    /**
     * <months across, months shown>: a year shows 12 months, a half 6, a quarter 3; across are
     * 4 (landscape year), 3 (landscape half or quarter), 1 (portrait quarter) or 2.
     */
    fun getGridSize(quarterMode: Int, orientation: Int): Pair<Int, Int> {
        val months = when (quarterMode) {
            1 -> 6
            2 -> 3
            else -> 12
        }
        val columns = when {
            orientation == Configuration.ORIENTATION_LANDSCAPE && quarterMode != 1 && quarterMode != 2 -> 4
            orientation == Configuration.ORIENTATION_LANDSCAPE -> 3
            quarterMode == 2 -> 1
            else -> 2
        }
        return columns to months
    }

    /** The zero-based month of the cell-th month shown for the half or quarter periodIndex. */
    fun getMonthForCell(quarterMode: Int, periodIndex: Int, cell: Int): Int {
        return when (quarterMode) {
            1 -> periodIndex * 6
            2 -> periodIndex * 3
            else -> 0
        } + cell
    }

    fun isCurrentMonth(currentYear: Int, currentMonth: Int, year: Int, month: Int): Boolean {
        return currentYear == year && currentMonth == month
    }
}
