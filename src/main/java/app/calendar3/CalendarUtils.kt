package app.calendar3

import android.content.Context
import java.util.Calendar
import kotlin.math.abs

/**
 * Instances hold state between calls. buildMonthGrid and parseRecurrence write fields that later
 * getters read.
 */
class CalendarUtils {

    companion object

    @JvmField
    var firstDayOffset = 0          // Int, not nullable

    @JvmField
    var daysInMonth = 0             // Int, not nullable

    private var recurrenceDay = 0          // Int, not nullable

    private var recurrenceWeekIndex = 0

    private fun isLeapYear(year: Int): Boolean =
        year % 4 == 0 && year % 100 != 0 || year % 400 == 0

    /**
     * month is zero-based here. Example: the month starts on Wednesday (4) and weeks start on
     * Monday (2), giving 2 leading cells. If it starts on Sunday (1) with a Monday start, -1 + 7
     * gives 6.
     */
    fun getFirstDayOffset(context: Context, year: Int, month: Int): Int {
        val calendar = Calendar.getInstance()
        calendar.set(year, month, /* first */ 1)

        val firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

        // Get week start property set by user
        val preference = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
        // 0 means the user set no start day. Any other value is a Calendar day-of-week constant
        // from 1 to 7.
        var weekStartDay = preference.getInt("startOfWeek", 0)

        // If user did not specify a start day, get it from system
        if (weekStartDay == 0) {
            // Calendar.getInstance() takes this from the default locale.
            weekStartDay = calendar.firstDayOfWeek
        }

        var diff = firstDayOfWeek - weekStartDay
        if (diff < 0) {
            diff += 7
        }

        return diff  // 0 - 6
    }

    /**
     * Convenience overload — accepts a [Calendar] already at the target month.
     */
    fun getFirstDayOffsetFor(context: Context, calendar: Calendar): Int {
        return getFirstDayOffset(
            context,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH)
        )
    }

    /**
     * Parses a single RRULE part (e.g. "BYDAY=2MO" or "BYMONTHDAY=15") and
     * stores the parsed day component. Without a rule, the day of month of
     * [calendarDtstart] is stored.
     */
    fun parseRecurrence(rule : String?, calendarDtstart : Calendar) {

        if (rule == null) {
            // With no rule, the start's day of month is the recurrence day.
            recurrenceWeekIndex = 0
            recurrenceDay = calendarDtstart.get(Calendar.DAY_OF_MONTH)
            return
        }
        // "BYDAY=2MO" splits into ["BYDAY", "2MO"].
        val parts = (Regex("=").split(rule, 0)
            .toTypedArray())


        if (parts[0] == "BYDAY") {
            // format like "2MO" or "-1MO"
            val dayCode = parts[1]

            /* Handle negative ordinal day rule e.g. "-1SU" */
            if (dayCode.length == 4) {
                // A four-character code such as "-1SU" sets the week index to -1 and the day from
                // its last two letters. An unknown day code keeps the previous recurrenceDay.
                recurrenceWeekIndex = -1
                recurrenceDay = when (dayCode.substring(2, dayCode.length)) {
                    "MO" -> Calendar.MONDAY
                    "TU" -> Calendar.TUESDAY
                    "WE" -> Calendar.WEDNESDAY
                    "TH" -> Calendar.THURSDAY
                    "FR" -> Calendar.FRIDAY
                    "SA" -> Calendar.SATURDAY
                    "SU" -> Calendar.SUNDAY
                    else -> recurrenceDay
                }
            } else {
                // One-digit ordinal: "2MO" gives week index 2 and Calendar.MONDAY.
                recurrenceWeekIndex = dayCode.substring(0, 1).toInt()
                recurrenceDay = when (dayCode.substring(1, dayCode.length)) {
                    "MO" -> Calendar.MONDAY
                    "TU" -> Calendar.TUESDAY
                    "WE" -> Calendar.WEDNESDAY
                    "TH" -> Calendar.THURSDAY
                    "FR" -> Calendar.FRIDAY
                    "SA" -> Calendar.SATURDAY
                    "SU" -> Calendar.SUNDAY
                    else -> recurrenceDay
                }
            }
        } else if (parts[0] == "BYMONTHDAY") {
            /* Handle simple monthly rule "EVERY n-th"*/
            recurrenceWeekIndex = 0
            recurrenceDay = parts[1].toInt()
        }
    }

    /**
     * Returns the day stored by [parseRecurrence]: a day of week for a BYDAY
     * rule, otherwise a day of month.
     */
    fun getRecurrenceDay(): Int = recurrenceDay

    /**
     * Returns the week index stored by [parseRecurrence]: 0 for a day-of-month rule, -1 for the
     * last weekday of the month, otherwise the ordinal week.
     */
    fun getRecurrenceWeekIndex(): Int = recurrenceWeekIndex

    /**
     * Months are zero-based. Example: (2024, 0, 30) to (2024, 1, 2) gives 31 - 30 + 2 = 3.
     */
    fun daysBetween(
        startYear: Int, startMonth: Int, startDay: Int,
        endYear: Int, endMonth: Int, endDay: Int
    ): Int {
        val daysInMonth = intArrayOf(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)

        val startLeapYear =
            if (startYear % 4 == 0 && startYear % 100 != 0 || startYear % 400 == 0) {
                1
            } else {
                0
            }
        var days = 0

        for (year in startYear..endYear) {
            if (year == endYear) {
                // days in endYear
                if (year == startYear) {
                    if (startMonth == endMonth) {
                        // Same month: the plain day difference, which is negative if endDay <
                        // startDay.
                        days += endDay - startDay
                    } else {
                        for (month in startMonth..(endMonth - 1)) {
                            days +=
                                if (month == 1 && startLeapYear != 0) {
                                    29
                                } else {
                                    daysInMonth[month]
                                }
                            // reduce initial days
                            if (month == startMonth) {
                                days -= startDay
                            }
                        }
                        days += endDay
                    }
                } else {
                    // months from January up to endMonth
                    for (month in 0..(endMonth - 1)) {
                        days +=
                            if (month == 1 && isLeapYear(endYear)) {
                                29
                            } else {
                                daysInMonth[month]
                            }
                    }
                    // plus endDay
                    days += endDay
                }
                return days
            }

            if (year != endYear) {
                for (month in (if (year == startYear) startMonth else 0)..11) {
                    days += if (month == 1 && isLeapYear(year)) 29 else daysInMonth[month]
                    if (year == startYear && month == startMonth) {
                        days -= startDay
                    }
                }
            }
        }
        return days
    }


    fun daysBetweenMillis(startMillis: Long, endMillis: Long): Int {
        val startCal = Calendar.getInstance()
        startCal.timeInMillis = startMillis
        val endCal = Calendar.getInstance()
        endCal.timeInMillis = endMillis
        // Fields are read in the default time zone.
        return daysBetween(
            startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH),
            endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH)
        )
    }

    /**
     * month is one-based here, unlike getFirstDayOffset. Example: 31 days with offset 3 leaves
     * cells 0–2 empty, puts "1".."31" in cells 3–33, and leaves cells 34–41 empty.
     */
    fun buildMonthGrid(context: Context, year: Int, month: Int): Array<String> {
        val dayLabels = Array(6 * 7) { "" }

        val calendar = Calendar.getInstance()
        // Calendar months are zero-based, [month] is one-based
        calendar.set(year, month - 1, /* first */ 1)

        val daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        val firstDayOffset = getFirstDayOffset(
            context, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)
        )
        // Kept in fields so callers can map grid cells back to days after the call.
        this.firstDayOffset = firstDayOffset
        this.daysInMonth = daysInMonth

        // label of the first grid cell
        var dayLabel = -firstDayOffset + 1

        for (weekRow in 0..5) {
            for (dayOfWeek in 0..6) {
                if (dayLabel <= 0) {
                    dayLabels[weekRow * 7 + dayOfWeek] =
                        ""
                } else if (dayLabel > daysInMonth) {
                    dayLabels[weekRow * 7 + dayOfWeek] =
                        ""
                } else {
                    dayLabels[weekRow * 7 + dayOfWeek] =
                        dayLabel.toString()
                }

                dayLabel++
            }
        }

        return dayLabels
    }

    /**
     * Always 31 labels, "1" to "31".
     */
    val allDayNumbers: Array<String>
        get() {
            val days = Array(31) { "" }
            for (i in days.indices) {
                days[i] = (i + 1).toString()
            }
            return days
        }

    fun getMonthDayLabels(month : Int): Array<String> {
        // February is given 29 days so leap years get a full label set. month is zero-based, and a
        // value outside 0–11 throws.
        val maxDaysInMonth = intArrayOf(31,29,31,30,31,30,31,31,30,31,30,31)
        val days = Array(31) { "" }
        for (i in days.indices) {
            if (i < maxDaysInMonth[month]) {
                days[i] = (i + 1).toString()
            } else days[i] = ""
        }
        return days
    }

    fun getDaysInMonth(year: Int, month: Int): Int {
        val calendar = Calendar.getInstance()
        // month is zero-based.
        calendar.set(year, month, /* first */ 1)
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }



    /**
     * Calculates the number of months between two dates.
     *
     * @param startYear  Starting year.
     * @param startMonth Starting month (0 = January, 1 = February, ...).
     * @param endYear    Ending year.
     * @param endMonth Ending month (0 = January, 1 = February, ...).
     * @return The number of months between the two dates.
     */
    fun monthsBetween(startYear: Int, startMonth: Int, endYear: Int, endMonth: Int): Int {
        var startMonth = startMonth
        var endMonth = endMonth
        // Shifted to one-based months for the 12 - startMonth term.
        startMonth += 1
        endMonth += 1
        var months = 0

        // Calculate years between dates
        val yearDifference = endYear - startYear
        val absYearDifference: Int = abs(yearDifference.toDouble()).toInt()

        // Calculate whole years that will result in 12 month increments
        if (absYearDifference > 1) {
            // Each whole year strictly between the two years adds 12, or subtracts 12 when the end
            // is earlier.
            months += (absYearDifference - 1) * 12 * (if (yearDifference > 0) 1 else -1)
        }

        // Calculate remaining months on each side of the year
        if (yearDifference == 0) {
            // Within same year
            months += endMonth - startMonth
        } else if (yearDifference > 0) {
            // Results in January-to-December calendar increment
            months += 12 - startMonth
            // Example: (2023, 10) to (2024, 1) gives 12 - 11 + 2 = 3.
            months += endMonth
        } else {
            // Results in December-to-January calendar decrement
            months += -startMonth
            months += -(12 - endMonth)
        }

        return months
    }

    fun monthDifference(startCal: Calendar, endCal: Calendar): Int {

        if (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)) {
            // Within one year the result is the plain month difference, and it is negative if end
            // is earlier.
            return if (startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH)) {
                0
            } else {
                endCal.get(Calendar.MONTH) - startCal.get(Calendar.MONTH)
            }
        } else {
            var monthDiff = 0
            for (yearDiff in 0 until endCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR)) {
                monthDiff += if (yearDiff == 0) {
                    11 - startCal.get(Calendar.MONTH)
                } else {
                    12
                }
            }
            monthDiff += endCal.get(Calendar.MONTH) + 1
            return monthDiff
        }
    }



    fun parseWeekDays(rule : String?) : IntArray {
        if (rule == null) {
            // With no rule, every day from SUNDAY (1) to SATURDAY (7) is returned.
            return IntArray(7) { i -> i + 1 }
        }

        val parts = (Regex("=").split(rule, 0)
            .toTypedArray())
        val weekDicString = parts[1]

        val weekDays = Regex(",").split(weekDicString, 0)
            .toTypedArray()
        val dayOfWeeks = IntArray(weekDays.size)
        for (i in weekDays.indices) {
            // "BYDAY=MO,WE" gives [2, 4]. An unrecognised code becomes 0.
            dayOfWeeks[i] = when(weekDays[i]){
                "MO" -> Calendar.MONDAY
                "TU" -> Calendar.TUESDAY
                "WE" -> Calendar.WEDNESDAY
                "TH" -> Calendar.THURSDAY
                "FR" -> Calendar.FRIDAY
                "SA" -> Calendar.SATURDAY
                "SU" -> Calendar.SUNDAY
                else -> 0
            }

        }
        return dayOfWeeks
    }



    fun getMaxVisibleWeeks() : Int {
        // Returns the week index from the last rule parsed: 0 for a day-of-month rule and until one
        // is parsed.
        return recurrenceWeekIndex
    }


    fun weeksBetween(startCal: Calendar, endCal: Calendar): Int {
        // Works on a clone; startCal is left unchanged.
        val tempCal = startCal.clone() as Calendar
        val weekDiff: Int

        if (tempCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)) {
            // WEEK_OF_YEAR numbering depends on the locale's first day of week.
            weekDiff = endCal.get(Calendar.WEEK_OF_YEAR) - tempCal.get(Calendar.WEEK_OF_YEAR)
        } else {
            var y = tempCal.getActualMaximum(Calendar.WEEK_OF_YEAR) -
                    tempCal.get(Calendar.WEEK_OF_YEAR)

            tempCal.add(Calendar.YEAR, 1)

            while (tempCal.get(Calendar.YEAR) < endCal.get(Calendar.YEAR)) {
                // The maximum leaves out the last days of December that WEEK_OF_YEAR already numbers
                // as week 1 of the next year, so each whole year adds its own count unchanged.
                y += tempCal.getActualMaximum(Calendar.WEEK_OF_YEAR)

                tempCal.add(Calendar.YEAR, 1)
            }

            // weeks of the end year up to the end date
            y += endCal.get(Calendar.WEEK_OF_YEAR)
            weekDiff = y
        }

        return weekDiff
    }

    /**
     * Calculates the number of years between two dates.
     *
     * @param startCal The starting date.
     * @param endCal   The ending date.
     * @return The number of years between the two dates.
     */
    fun yearsBetween(startCal: Calendar, endCal: Calendar): Int {
        // Compares only the year fields. December 31, 2023 to January 1, 2024 gives 1.
        return if (startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR)) {
            endCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR)
        } else 0
    }
}
