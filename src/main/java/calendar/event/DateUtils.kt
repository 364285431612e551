package calendar.event

import android.graphics.Color
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object DateUtils {
    /**
    *  Returns the date of the given time as a string.
    *
    * @param time   The time to format.
    * @param zone The time zone to display the event time in.
    * @return A formatted date string (yyyy-MM-dd HH:mm).
    */
    fun formatDateTime(time: Calendar?, zone: TimeZone? = null): String? {
        if (time != null) {
            // A new formatter is made per call, because SimpleDateFormat instances must not be
            // shared across threads.
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            if (zone != null) {
                format.timeZone = zone
            } else {
                //if no zone given then default to the set timezone on the calendar
                format.timeZone = time.timeZone
            }
            return format.format(time.time)
        }
        // A null time gives null, whatever the zone.
        return null
    }

    /**
     * Check if two dates are on the same day, ignoring time.
     * @param day1 date one
     * @param day2 date two
     * @return true if both dates are on the same day; false otherwise
     */
    @JvmStatic
    fun isSameDay(day1: Calendar, day2: Calendar): Boolean {
        // Each calendar's fields are read in its own zone, so one instant held in two zones can
        // fall on different days.
        return day1[Calendar.YEAR] == day2[Calendar.YEAR] &&
                day1[Calendar.DAY_OF_YEAR] == day2[Calendar.DAY_OF_YEAR]
    }

    /**
     * Check if a date falls within an event interval
     * @param theDate The date to check
     * @param eventStartDate The start of the interval
     * @param eventEndDate The end of the interval
     * @return True if theDate falls between eventStartDate and eventEndDate; false otherwise
     */
    fun isDateWithinEvent(theDate: Calendar, eventStartDate: Calendar, eventEndDate: Calendar): Boolean {
        // Both ends are inclusive and times are ignored. For 30 Dec to 2 Jan, 1 Jan is within
        // because its year is later than the start year.
        return ((theDate[Calendar.YEAR]) == (eventStartDate[Calendar.YEAR])
                && theDate[Calendar.DAY_OF_YEAR] >= eventStartDate.get(Calendar.DAY_OF_YEAR)
                || theDate[Calendar.YEAR] > eventStartDate[Calendar.YEAR])
                && (theDate[Calendar.YEAR] == eventEndDate[Calendar.YEAR] && theDate[Calendar.DAY_OF_YEAR] <= eventEndDate.get(
            Calendar.DAY_OF_YEAR
        ) || theDate[Calendar.YEAR] < eventEndDate[Calendar.YEAR])
    }

    /**
     * Check if two date ranges overlap
     * @param firstVisibleDay The beginning the first date range
     * @param endVisibleDay The end of the first date range
     * @param eventStartDate The beginning of the second date range
     * @param eventEndDate The end of the second date range
     * @return True if the end of firstVisible day is equal to or later than eventSartTime and
     * the beginning of firstVisibleDay is equal to or earlier than eventEndTime;
     * false otherwise
     */
    fun isVisibleRangeOverlapping(firstVisibleDay: Calendar, endVisibleDay: Calendar,
                                  eventStartDate: Calendar, eventEndDate: Calendar
    ): Boolean {
        // Returns true when the two ranges share at least one date. Both ends are inclusive and
        // times are ignored.
        return ((endVisibleDay[Calendar.YEAR] == eventStartDate[Calendar.YEAR]
                && endVisibleDay[Calendar.DAY_OF_YEAR] >= eventStartDate[Calendar.DAY_OF_YEAR]
                || endVisibleDay[Calendar.YEAR] > eventStartDate[Calendar.YEAR])
                && (firstVisibleDay[Calendar.YEAR] == eventEndDate[Calendar.YEAR]
                && firstVisibleDay[Calendar.DAY_OF_YEAR] <= eventEndDate[Calendar.DAY_OF_YEAR]
                || firstVisibleDay[Calendar.YEAR] < eventEndDate[Calendar.YEAR]))
    }

    /**
     * Get the amount of days between two dates.
     * @param start The beginning on the date range
     * @param end The end of the date range
     * @return The number of days between start and end
     */
    @JvmStatic
    fun daysBetween(start: Calendar, end: Calendar, isAllDay: Boolean): Int {
        var temp = Calendar.getInstance()
        // clear() zeroes the time fields, so both copies sit at midnight in the default zone and
        // compare by date only.
        temp.clear()
        temp.set(start[Calendar.YEAR], start[Calendar.MONTH], start[Calendar.DAY_OF_MONTH])
        val startDate = temp
        temp = Calendar.getInstance()
        temp.clear()
        temp.set(end[Calendar.YEAR], end[Calendar.MONTH], end[Calendar.DAY_OF_MONTH])
        val endDate = temp
        var days = 0
        // Counts one day per step, so the cost grows with the gap. The result is negative when end
        // is before start: 30 Mar to 2 Apr gives 3, and the reverse gives -3.
        while (!isSameDay(startDate, endDate)) {
            if (startDate.compareTo(endDate) < 0) {
                startDate.add(Calendar.DAY_OF_MONTH, 1)
                days++
            } else if (startDate.compareTo(endDate) > 0) {
                startDate.add(Calendar.DAY_OF_MONTH, -1)
                days--
            }
        }
        return days
    }

    /**
     * Get today at midnight; when weekNumber is a multiple of 7 the day of the week is set to dayOfWeek.
     * @param dayOfWeek
     * The day of the week.  This is a value from
     * 1-7 where 1=Sunday and 7=Saturday
     * @param weekNumber Decides whether the day of the week is applied
     * @return Today at midnight, possibly moved to dayOfWeek
     */
    fun startOfWeekDay(dayOfWeek: Int, weekNumber: Int): Calendar {
        val firstDayOfWeek: Calendar = Calendar.getInstance()
        firstDayOfWeek[Calendar.HOUR_OF_DAY] = 0
        firstDayOfWeek[Calendar.MINUTE] = 0
        firstDayOfWeek[Calendar.SECOND] = 0
        firstDayOfWeek[Calendar.MILLISECOND] = 0
        // Any multiple of 7 applies it, including 0 and negatives. Setting DAY_OF_WEEK keeps the
        // current week, whose first day follows the default locale.
        if (weekNumber % 7 == 0) {
            firstDayOfWeek[Calendar.DAY_OF_WEEK] = dayOfWeek
        }
        return firstDayOfWeek
    }

    /**
     * Get the current, real-world time with the hour, minute, second, and millisecond fields set to 0
     * @return The current real-world time
     */
    fun getToday(): Calendar {
        // This is midnight today in the default time zone.
        val today: Calendar = Calendar.getInstance()
        today[Calendar.HOUR_OF_DAY] = 0
        today[Calendar.MINUTE] = 0
        today[Calendar.SECOND] = 0
        today[Calendar.MILLISECOND] = 0
        return today
    }

    /**
     * Maps the first letter of a grade to a color; for 'C' the variant (0 or 1) picks the shade.
     * Returns 0 for a null, empty or unknown grade.
     */
    @JvmStatic
     fun colorForGrade(variant: Int, grade: String?): Int {
        // The result is also 0 for an unknown or lowercase first letter, or for 'C' with any variant
        // other than 0 or 1.
        var color = 0
        if (grade.isNullOrEmpty()) {
            return color
        }

        val grades = grade.toCharArray()
        // Only the first character counts, so "Bx" and "B" give the same color.
        when (grades[0]) {
            'S' -> color = Color.parseColor("#DD00AA")
            'A' ->  color = Color.parseColor("#FF0000")
            'B' ->  color = Color.parseColor("#FF8200")
            'C' ->  {
                when (variant) {
                    1 -> color = Color.parseColor("#f5c525")
                    0 -> color = Color.parseColor("#FFD34E")
                }
            } 'D' ->  color = Color.parseColor("#006700")
            'E' ->  color = Color.parseColor("#0033AA")
        }
        return color
      }
}
