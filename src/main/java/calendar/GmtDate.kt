package calendar

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Reads a "yyyy-MM-dd" date as midnight GMT and returns its epoch millis, the form in which
 * anniversary checked dates are stored. For example, "1970-01-02" gives 86400000.
 */
fun parseGmtDateMillis(date: String): Long {
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    format.timeZone = TimeZone.getTimeZone("GMT")
    return format.parse(date)!!.time
}
