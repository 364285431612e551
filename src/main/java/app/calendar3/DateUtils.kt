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
