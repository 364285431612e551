package app.calendar

import android.content.ContentResolver
import android.content.Context
import android.provider.CalendarContract
import app.calendar3.DateTextFormatter
import my.Frank.R

/**
 * Reads the reminders of a CalendarContract event for the schedule list rows.
 */
internal class CalendarEventHelper(private val context: Context) {
    private val formatter by lazy { DateTextFormatter(context) }

    /**
     * One line per reminder, smallest offset first, such as "10 minutes before"; email reminders
     * get "(Email)" after the offset. Returns null when the event has no reminders.
     */
    fun getNotificationText(contentResolver: ContentResolver, eventId: Int): String? {
        val text = StringBuilder()
        contentResolver.query(
            CalendarContract.Reminders.CONTENT_URI,
            arrayOf(CalendarContract.Reminders.EVENT_ID, CalendarContract.Reminders.MINUTES, CalendarContract.Reminders.METHOD),
            CalendarContract.Reminders.EVENT_ID + " = ?", arrayOf(eventId.toString()),
            CalendarContract.Reminders.MINUTES + " ASC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val minutes = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Reminders.MINUTES))
                val method = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Reminders.METHOD))
                if (text.isNotEmpty()) text.append("\n")
                val totalHours = minutes / 60
                val totalDays = totalHours / 24
                text.append(formatter.formatBeforeTime(totalDays / 7, totalDays % 7, totalHours % 24, minutes % 60))
                if (method == CalendarContract.Reminders.METHOD_EMAIL) {
                    text.append("(").append(context.resources.getString(R.string.email)).append(")")
                }
            }
        }
        return if (text.isEmpty()) null else text.toString()
    }
}
