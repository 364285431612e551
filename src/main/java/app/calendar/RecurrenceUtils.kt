package app.calendar

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.provider.CalendarContract.Events
import eventtype.eventTypesToSkip
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import my.Frank.R
import my.db.CalendarDatabase
import my.db.RoomDatabaseNonBackupData
import my.frank.schedule.day2.model.EventToRemoveInfo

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

    /** Holiday rows ("V", "R", "N") come from the holiday tables: they are not checked, expanded or deleted. */
    fun isHoliday(priority: String?): Boolean = eventTypesToSkip().contains(priority)

    /**
     * The scopes offered for deleting a recurring event: only this occurrence, this and the
     * following ones, or all of them. "Following" is left out for anniversaries and for the first
     * occurrence of a series (begin == dtStart), where it would mean the same as "all".
     */
    fun buildRecurrenceItems(resources: Resources, event: EventToRemoveInfo): List<String> {
        val onlyThis = resources.getString(R.string.only_this_event)
        val all = resources.getString(R.string.all_events)
        return if (event.eventType == 2 || event.begin == event.dtStart) {
            listOf(onlyThis, all)
        } else {
            listOf(onlyThis, resources.getString(R.string.following_events), all)
        }
    }

    /**
     * Deletes a recurring event in the scope chosen by its text from buildRecurrenceItems.
     * eventType 0 is a device-calendar event (CalendarContract), 1 a schedule of the app's own
     * data.db, 2 an anniversary. Only this: a cancelled exception instance, a deletedList entry, or
     * an anniversaryDeletedList entry. Following: the rule ends before this occurrence. All (or
     * any other text): the whole event is deleted, as RecurrenceDeleter deletes single events.
     */
    fun deleteRecurrenceEvent(context: Context, event: EventToRemoveInfo, choice: String?) {
        val resources = context.resources
        val contentResolver = context.contentResolver
        val db = CalendarDatabase.getInstance(context)
        when (choice) {
            resources.getString(R.string.only_this_event) -> when (event.eventType) {
                0 -> {
                    val values = ContentValues().apply {
                        put(Events.ORIGINAL_INSTANCE_TIME, event.begin)
                        put(Events.STATUS, Events.STATUS_CANCELED)
                    }
                    contentResolver.insert(
                        ContentUris.withAppendedId(Events.CONTENT_EXCEPTION_URI, event.eventId.toLong()), values
                    )
                }
                1 -> db?.addScheduleDeletedDate(event.eventId, event.begin)
                2 -> db?.insertAnniversaryDeleted(event.eventId, event.begin)
            }

            resources.getString(R.string.following_events) -> when (event.eventType) {
                0 -> {
                    // UNTIL in UTC, one second before this occurrence.
                    val until = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply {
                        timeZone = TimeZone.getTimeZone("UTC")
                    }.format(event.begin - 1000)
                    contentResolver.query(
                        Events.CONTENT_URI, arrayOf(Events.RRULE), "${Events._ID} = ?",
                        arrayOf(event.eventId.toString()), null
                    )?.use {
                        if (it.moveToFirst() && !it.isNull(0)) {
                            val values = ContentValues().apply { put(Events.RRULE, withUntil(it.getString(0), until)) }
                            contentResolver.update(
                                Events.CONTENT_URI, values, "${Events._ID} = ?", arrayOf(event.eventId.toString())
                            )
                        }
                    }
                }
                1 -> {
                    // The app's own rules take UNTIL as yyyyMMdd: the day before this occurrence.
                    val dayBefore = Calendar.getInstance().apply {
                        timeInMillis = event.begin
                        add(Calendar.DATE, -1)
                    }
                    val until = SimpleDateFormat("yyyyMMdd", Locale.US).format(dayBefore.time)
                    db?.getSchedules("id = ${event.eventId}")?.use {
                        if (it.count > 0 && !it.isNull(it.getColumnIndexOrThrow("rrule"))) {
                            fun text(column: String): String? =
                                if (it.isNull(it.getColumnIndexOrThrow(column))) null else it.getString(it.getColumnIndexOrThrow(column))
                            val dtendIdx = it.getColumnIndexOrThrow("dtend")
                            db.updateSchedule(
                                event.eventId.toLong(), text("priority"), text("title"),
                                it.getLong(it.getColumnIndexOrThrow("dtstart")),
                                if (it.isNull(dtendIdx)) -1L else it.getLong(dtendIdx),
                                text("duration"), withUntil(text("rrule")!!, until), 0,
                                text("notificationList"), text("checkedList"), text("deletedList"),
                                event.begin - 1
                            )
                        }
                    }
                }
            }

            else -> when (event.eventType) {
                0 -> {
                    val values = ContentValues().apply {
                        put("eventStatus", 2) // STATUS_CANCELED
                        put("deleted", 1)
                    }
                    contentResolver.update(Events.CONTENT_URI, values, "_id = ${event.eventId}", null)
                    RoomDatabaseNonBackupData.getDatabase(context).getTaskCheckedListDao().deleteByEventId(event.eventId)
                }
                1 -> db?.deleteSchedule(event.eventId)
                2 -> {
                    db?.deleteTask(event.eventId)
                    db?.deleteAnniversaryCheckedListByAnniversaryId(event.eventId)
                }
            }
        }
    }

    /** The rule with its UNTIL and COUNT parts replaced by UNTIL=[until]. */
    private fun withUntil(rrule: String, until: String): String =
        (rrule.split(";").filter { it.isNotEmpty() && !it.startsWith("UNTIL=") && !it.startsWith("COUNT=") } +
            "UNTIL=$until").joinToString(";")
}
