/*
 * Stateless helpers for the anniversary list. They turn clock times into "HH:mm" text or an HHmm
 * integer, format and shift signed D-day counts, and parse "H:m" and "M-d" strings into number
 * pairs. They also check whether the date a given number of days before now matches a day,
 * month-day or full date, and look in CalendarDatabase for a checked record on one day. The
 * functions share no state and can be called in any order.
 */
package app.anniversary.list

import android.content.Context
import android.content.res.Resources
import my.Frank.R
import my.db.CalendarDatabase
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object AnniversaryDates {

    /**
     * The time is formatted as "HH:mm" and the colon is removed, so 09:05 gives "0905" and then
     * 905. The result runs from 0 to 2359 and loses the leading zero.
     */
    fun getTimeAsInt(calendar: Calendar): Int {
        val formattedTime = formatTime(calendar)
        return formattedTime.replace(":", "").toInt()
    }

    fun formatTime(calendar: Calendar): String {
        val formatter = SimpleDateFormat("HH:mm", Locale.US)
        return formatter.format(calendar.time)
    }

    fun formatDday(resources: Resources, dday: Int): String {
        return when {
            dday == 0 -> resources.getString(R.string.today)
            // A negative dday is shown by its absolute value after "D - ", so -3 is formatted with
            // 3.
            dday < 0 -> "D - ${resources.getString(R.string.the_x_th_for_anniversary, -dday)}"
            else -> "D + ${resources.getString(R.string.the_x_th_for_anniversary, dday)}"
        }
    }

    /**
     * -1 maps to null. Lower values are shifted by one and negated, so -2 gives 1 and -5 gives 4.
     * Zero and positive values are only negated, so 3 gives -3.
     */
    fun toDisplayOffset(dday: Int): Int? {
        return when {
            dday == -1 -> null
            dday <= -2 -> (dday + 1) * -1
            else -> dday * -1
        }
    }

    /**
     * The input must hold two integers around a colon. A missing part throws an index exception,
     * and non-digits throw NumberFormatException.
     */
    fun parseTime(time: String): Pair<Int, Int> {
        val values = time.split(":")
        return values[0].toInt() to values[1].toInt()
    }

    /**
     * "03-14" gives (3, 14), with the month first.
     */
    fun parseMonthDay(text: String): Pair<Int, Int> {
        val values = text.split("-")
        return values[0].toInt() to values[1].toInt()
    }

    /**
     * A negative daysAgo moves the check into the future.
     */
    fun isDayOfMonthDaysAgo(day: Int, daysAgo: Int): Boolean {
        val today = Calendar.getInstance()
        today.add(Calendar.DATE, -daysAgo)
        return today.get(Calendar.DAY_OF_MONTH) == day
    }

    fun isMonthDayDaysAgo(month: Int, day: Int, daysAgo: Int): Boolean {
        val today = Calendar.getInstance()
        today.add(Calendar.DATE, -daysAgo)

        // month is 1-based, while Calendar.MONTH counts from 0, hence month - 1.
        return today.get(Calendar.MONTH) == month - 1 && today.get(Calendar.DAY_OF_MONTH) == day
    }

    fun isDateDaysAgo(year: Int, month: Int, day: Int, daysAgo: Int): Boolean {
        val today = Calendar.getInstance()
        today.add(Calendar.DATE, -daysAgo)

        return today.get(Calendar.YEAR) == year &&
                today.get(Calendar.MONTH) == month - 1 &&
                today.get(Calendar.DAY_OF_MONTH) == day
    }

    fun hasRecordOnDay(context: Context, anniversaryId: Int, date: Calendar): Boolean {
        // The window starts at date's own time and is not reset to midnight. It ends at 23:59 with
        // date's seconds and milliseconds kept.
        val startTime = (date.clone() as Calendar).timeInMillis
        val endCalendar = (date.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
        }
        val endTime = endCalendar.timeInMillis

        val db = CalendarDatabase.getInstance(context)
        // The do loop reads the current row before any moveToNext call. It relies on the cursor
        // already sitting on its first row.
        val cursor = db?.getAnniversaryCheckedDates(anniversaryId)
        var isChecked = false

        if (cursor != null) {
            if (cursor.count > 0) {
                do {
                    val checkedDateText = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                    // The "date" column holds epoch milliseconds as text. A non-numeric value
                    // makes toLong throw.
                    val checkedDate = checkedDateText.toLong()
                    if (checkedDate in startTime..endTime) {
                        isChecked = true
                        break
                    }
                } while (cursor.moveToNext())
            }
            // break only leaves the loop, so the cursor is closed whether or not a match was
            // found.
            cursor.close()
        }

        return isChecked
    }
}
