/*
 * Holds a start day, a day count and a comma-separated text of days of the month, and compares
 * instances by these values.
 */
package app.schedule.model

class DayInfo constructor(
    val startDay: Int,
    val dayCount: Int,
    val daysOfMonthString: String
) {

    /**
     * Joins the array with ", ", e.g. [1, 2, 3] becomes "1, 2, 3", so arrays with the same
     * contents give equal objects.
     */
    constructor(
        startDay: Int,
        dayCount: Int,
        daysOfMonth: IntArray
    ) : this(
        startDay = startDay,
        dayCount = dayCount,
        daysOfMonthString = daysOfMonth.joinToString(", ")
    )

    override
    fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DayInfo) return false

        if (startDay != other.startDay) return false
        if (dayCount != other.dayCount) return false
        if (daysOfMonthString != other.daysOfMonthString) return false

        return true
    }

    override
    /**
     * Uses the same three fields as equals, so equal objects always share a hash.
     */
    fun hashCode(): Int {
        var result = startDay
        result = 31 * result + dayCount
        result = 31 * result + daysOfMonthString.hashCode()
        return result
    }

    override
    fun toString() =
        "TmpDayInfoForDebug(i=$startDay, j=$dayCount, daysOfMonthString=$daysOfMonthString)"
}
