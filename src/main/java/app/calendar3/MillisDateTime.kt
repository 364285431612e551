package app.calendar3

import android.content.Context
import java.util.Calendar

/** The full date and the time of an instant given in milliseconds, as formatFullDateTime shows it. */
fun formatMillisWithTime(context: Context, millis: Long): String {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = millis
    return formatFullDateTime(context, calendar)
}
