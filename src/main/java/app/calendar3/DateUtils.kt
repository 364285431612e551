package app.calendar3

import android.content.Context
import android.content.res.Resources
import java.text.DateFormat
import java.util.Calendar
import java.util.Locale
import my.Frank.R

/**
 * The app theme saved under "widgetTheme" in the "preference" file: 1 (the default) is light,
 * 0 is dark.
 */
fun getWidgetThemeFromPrefs(context: Context): Int {
    return context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("widgetTheme", 1)
}

/**
 * Compares the dates of two calendars, ignoring the time of day: -1 when a is on an earlier day,
 * 0 on the same day, 1 when later.
 */
fun compareDates(a: Calendar, b: Calendar): Int {
    return when {
        a.get(Calendar.YEAR) != b.get(Calendar.YEAR) -> a.get(Calendar.YEAR).compareTo(b.get(Calendar.YEAR))
        else -> a.get(Calendar.DAY_OF_YEAR).compareTo(b.get(Calendar.DAY_OF_YEAR))
    }
}

/** Sets the time of day to 00:00:00.000, keeping the date in the calendar's own zone. */
fun clearTimeOfDay(calendar: Calendar) {
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
}

/** "yyyy-MM-dd" of the calendar's date in its own zone, the form dates are stored in the database. */
fun formatCalendarIso(calendar: Calendar): String {
    return String.format(Locale.US, "%04d-%02d-%02d",
        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
}

/** "yyyy-MM-dd" of a date given by its fields (month 0-based), the same form formatCalendarIso writes. */
fun formatCalendarDate(year: Int, month: Int, day: Int): String {
    return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
}

/** The calendar at 00:00 of a "yyyy-MM-dd" date (the form formatCalendarIso writes), in the default zone. */
fun parseDateToCalendar(date: String): Calendar {
    val parts = date.split("-")
    val calendar = Calendar.getInstance()
    calendar.clear()
    calendar.set(parts[0].toInt(), parts[1].toInt() - 1, parts[2].toInt())
    return calendar
}

/**
 * A new calendar at 00:00 of the first day of the week that holds the given date; the week starts
 * on pref "startOfWeek" (0 = the locale's first day).
 */
fun getStartOfWeekCalendar(context: Context, calendar: Calendar): Calendar {
    val startOfWeek = context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("startOfWeek", 0)
    val result = calendar.clone() as Calendar
    clearTimeOfDay(result)
    var offset = result.get(Calendar.DAY_OF_WEEK) - if (startOfWeek == 0) result.firstDayOfWeek else startOfWeek
    if (offset < 0) offset += 7
    result.add(Calendar.DATE, -offset)
    return result
}

/** The full date, such as "Friday, March 8, 2024", in the app's language and the calendar's zone. */
fun formatFullDate(resources: Resources, calendar: Calendar): String {
    val format = DateFormat.getDateInstance(DateFormat.FULL, getCurrentLocale(resources))
    format.timeZone = calendar.timeZone
    return format.format(calendar.time)
}

/** The full date and the time, in the app's language and the calendar's zone. */
fun formatFullDateTime(context: Context, calendar: Calendar): String {
    val format = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, getCurrentLocale(context.resources))
    format.timeZone = calendar.timeZone
    return format.format(calendar.time)
}

/**
 * Compares the year and month of two calendars, ignoring the day: -1 when this one is in an
 * earlier month, 0 in the same month, 1 when later.
 */
fun Calendar.compareYearMonth(other: Calendar): Int {
    return when {
        get(Calendar.YEAR) != other.get(Calendar.YEAR) -> get(Calendar.YEAR).compareTo(other.get(Calendar.YEAR))
        else -> get(Calendar.MONTH).compareTo(other.get(Calendar.MONTH))
    }
}

/** The year and month of the calendar as the month headers show it (R.string.year_nMonth), such as "Mar 2024". */
fun Resources.formatYearMonthOf(calendar: Calendar): String {
    val monthName = getStringArray(R.array.months_simplification)[calendar.get(Calendar.MONTH)]
    return getString(R.string.year_nMonth, calendar.get(Calendar.YEAR), monthName)
}

/** month is 0-based, as in Calendar.MONTH: 2 gives "Mar". */
fun getShortMonthName(resources: Resources, month: Int): String {
    return resources.getStringArray(R.array.months_simplification)[month]
}

/** The short weekday name of the calendar's date, such as "Sun". */
fun getWeekdayShortName(resources: Resources, calendar: Calendar): String {
    return when (calendar.get(Calendar.DAY_OF_WEEK)) {
        Calendar.SUNDAY -> resources.getString(R.string.sun)
        Calendar.MONDAY -> resources.getString(R.string.mon)
        Calendar.TUESDAY -> resources.getString(R.string.tue)
        Calendar.WEDNESDAY -> resources.getString(R.string.wed)
        Calendar.THURSDAY -> resources.getString(R.string.thu)
        Calendar.FRIDAY -> resources.getString(R.string.fri)
        else -> resources.getString(R.string.sat)
    }
}
