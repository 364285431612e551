package my.Frank

import android.content.Context
import android.provider.CalendarContract
import app.calendar3.TitlePriorityParser
import app.calendar3.formatRelativeDate
import app.reminder.EventAlarmScheduler
import kotlinx.coroutines.runBlocking
import my.frank.model.PersonAlert
import java.util.Calendar

/**
 * The alarm loader of the older alarm screen (AlarmAlert), on top of EventAlarmScheduler: the
 * next reminder time, the reminder due now, and the device calendar's pending alerts.
 * The flag is false in every caller.
 */
class AlarmScheduler(flag: Boolean, context: Context) {
    private val scheduler = EventAlarmScheduler()

    /** Set by the alarm screen: loadNextAlarm then also fills the alarm fields. */
    @JvmField var fromAlert = false

    @JvmField var alarmId = 0
    @JvmField var alarmTitle = ""
    @JvmField var alarmDateTime = ""
    @JvmField var alarmLocation: String? = null
    @JvmField var alarmPriority = ""

    /** Index of the first alert of this alarm in the list loadCalendarAlerts returned. */
    @JvmField var firstAlertIndex = 0

    /**
     * Returns the next reminder time from this minute on, or -1 when none is due. With fromAlert
     * set, the alarm fields take the first reminder due at this minute.
     */
    fun loadNextAlarm(context: Context): Long = runBlocking {
        val now = Calendar.getInstance().apply {
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        if (fromAlert) {
            scheduler.collectDueNotifications(context, now)?.firstOrNull()?.let { item ->
                alarmId = item.eventId
                alarmTitle = item.eventTitle
                alarmDateTime = item.eventSummary
                alarmLocation = item.location
                alarmPriority = item.priority ?: ""
            }
        }
        scheduler.findNextAlarmTime(context, now) ?: -1L
    }

    /**
     * The device calendar's alerts that are due (alarm time up to now) and not yet dismissed,
     * oldest first; each row's id is the alert's CalendarAlerts._id.
     */
    fun loadCalendarAlerts(context: Context): ArrayList<PersonAlert> {
        val alerts = ArrayList<PersonAlert>()
        firstAlertIndex = 0
        val cursor = context.contentResolver.query(
            CalendarContract.CalendarAlerts.CONTENT_URI_BY_INSTANCE, null,
            "${CalendarContract.CalendarAlerts.ALARM_TIME} <= ? AND (${CalendarContract.CalendarAlerts.STATE} = ? OR ${CalendarContract.CalendarAlerts.STATE} = ?)",
            arrayOf(System.currentTimeMillis().toString(), CalendarContract.CalendarAlerts.STATE_SCHEDULED.toString(), CalendarContract.CalendarAlerts.STATE_FIRED.toString()),
            CalendarContract.CalendarAlerts.ALARM_TIME + " ASC"
        ) ?: return alerts
        cursor.use { c ->
            while (c.moveToNext()) {
                val begin = c.getLong(c.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.BEGIN))
                val allDay = c.getInt(c.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.ALL_DAY)) == 1
                val (priority, title) = TitlePriorityParser.buildPriorityAndTitle(context, c.getString(c.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.TITLE)))
                alerts.add(PersonAlert(
                    id = c.getInt(c.getColumnIndexOrThrow(CalendarContract.CalendarAlerts._ID)),
                    title = title,
                    dateTime = if (allDay) context.resources.getString(R.string.all_day) else formatRelativeDate(context, begin),
                    location = c.getString(c.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.EVENT_LOCATION)),
                    priority = priority,
                    eventColor = c.getInt(c.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.DISPLAY_COLOR))
                ))
            }
        }
        return alerts
    }
}
