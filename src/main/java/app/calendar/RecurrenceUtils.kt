package app.calendar

import java.util.Calendar

object RecurrenceUtils {
    /**
     * The start or end time of an event as the "HHmm" text the monthly lists sort by, read in the
     * calendar's own zone: 09:05 gives "0905". All-day events (allDay 1) have no time and give "".
     */
    fun formatTime(calendar: Calendar, allDay: Int): String {
        if (allDay == 1) return ""
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        return (if (hour >= 10) hour.toString() else "0$hour") + (if (minute >= 10) minute.toString() else "0$minute")
    }
}
