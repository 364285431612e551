package util

import android.app.PendingIntent
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The given PendingIntent flags (none when null) with FLAG_IMMUTABLE added. */
fun withImmutableFlag(flags: Int?): Int = (flags ?: 0) or PendingIntent.FLAG_IMMUTABLE

/**
 * Month (0-based) and day in the default locale's best month-day pattern: (2, 9) gives "Mar 9" in
 * English.
 */
fun formatMonthDayBestPattern(month: Int, day: Int): String {
    val locale = Locale.getDefault()
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    calendar.set(Calendar.MONTH, month)
    calendar.set(Calendar.DAY_OF_MONTH, day)
    return SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "MMMd"), locale).format(calendar.time)
}
