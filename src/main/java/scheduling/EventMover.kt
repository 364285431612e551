package scheduling

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import app.calendar3.calendarToLocalDate
import eventtype.eventTypesToSkip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import my.db.CalendarDatabase
import my.frank.schedule.dayList.model.ItemDailyEvent
import org.threeten.bp.temporal.ChronoUnit
import java.util.Calendar
import java.util.TimeZone

/**
 * Moves (isMove) or copies the events listed on fromDate to toDate, whole days later or earlier,
 * keeping their times of day and lengths. Device-calendar events (calendarAccountCategory 0) are
 * written through CalendarContract, the other events to the schedule table of the app's own
 * data.db. Holidays and anniversaries ("S") keep their fixed dates and are skipped; a null list
 * changes nothing.
 *
 * Moving a single event changes its times; moving one occurrence of a repeating event takes that
 * occurrence out of its series and puts it on the new day. A copy is a new single event with the
 * occurrence's times.
 */
suspend fun moveOrCopyEvents(
    context: Context,
    items: List<ItemDailyEvent>?,
    fromDate: Calendar,
    toDate: Calendar,
    isMove: Boolean
) = withContext(Dispatchers.IO) {
    if (items == null) return@withContext
    val days = ChronoUnit.DAYS.between(calendarToLocalDate(fromDate), calendarToLocalDate(toDate)).toInt()
    val skipped = eventTypesToSkip()
    items.forEach { item ->
        if (skipped.contains(item.priority) || item.priority == "S") return@forEach
        if (item.calendarAccountCategory == 0) {
            moveOrCopyDeviceEvent(context.contentResolver, item, days, isMove)
        } else {
            val db = CalendarDatabase.getInstance(context) ?: return@forEach
            moveOrCopySchedule(db, item, days, isMove)
        }
    }
}

/** The instant the given number of calendar days later in the zone, at the same time of day. */
private fun shiftByDays(millis: Long, days: Int, timeZone: TimeZone): Long {
    val calendar = Calendar.getInstance(timeZone)
    calendar.timeInMillis = millis
    calendar.add(Calendar.DAY_OF_MONTH, days)
    return calendar.timeInMillis
}

private fun moveOrCopySchedule(db: CalendarDatabase, item: ItemDailyEvent, days: Int, isMove: Boolean) {
    val begin = shiftByDays(item.begin, days, TimeZone.getDefault())
    val end = shiftByDays(item.end, days, TimeZone.getDefault())
    db.getScheduleById(item.eventId)?.use { cursor ->
        if (cursor.count == 0) return
        fun text(column: String): String? {
            val index = cursor.getColumnIndexOrThrow(column)
            return if (cursor.isNull(index)) null else cursor.getString(index)
        }
        val isRepeating = !text("rrule").isNullOrEmpty()
        if (isMove && !isRepeating) {
            db.updateScheduleTime(item.eventId, begin, end)
        } else {
            if (isMove) {
                db.addScheduleDeletedDate(item.eventId, item.begin)
            }
            db.insertSchedule(
                priority = text("priority") ?: "",
                title = text("title"),
                dtstart = begin,
                dtend = end,
                duration = null,
                rrule = null,
                isInfiniteLoopSchedule = 0,
                notificationList = text("notificationList"),
                checkedList = null,
                deletedList = null,
                endDateTimeForReference = null
            )
        }
    }
}

private fun moveOrCopyDeviceEvent(
    contentResolver: ContentResolver,
    item: ItemDailyEvent,
    days: Int,
    isMove: Boolean
) {
    // All-day events are stored at UTC midnights.
    val timeZone = if (item.isAllDay) TimeZone.getTimeZone("UTC") else TimeZone.getDefault()
    val begin = shiftByDays(item.begin, days, timeZone)
    val end = shiftByDays(item.end, days, timeZone)
    val eventId = item.eventId.toString()
    if (isMove && item.rrule.isNullOrEmpty()) {
        val values = ContentValues().apply {
            put(Events.DTSTART, begin)
            put(Events.DTEND, end)
        }
        contentResolver.update(Events.CONTENT_URI, values, "${Events._ID} = ?", arrayOf(eventId))
    } else if (isMove) {
        // An exception of the series: this occurrence at its new times.
        val values = ContentValues().apply {
            put(Events.ORIGINAL_INSTANCE_TIME, item.begin)
            put(Events.DTSTART, begin)
            put(Events.DTEND, end)
        }
        contentResolver.insert(
            ContentUris.withAppendedId(Events.CONTENT_EXCEPTION_URI, item.eventId.toLong()), values
        )
    } else {
        val columns = arrayOf(
            Events.CALENDAR_ID, Events.TITLE, Events.DESCRIPTION, Events.EVENT_LOCATION,
            Events.EVENT_TIMEZONE, Events.EVENT_END_TIMEZONE, Events.ALL_DAY,
            Events.AVAILABILITY, Events.ACCESS_LEVEL
        )
        val values = ContentValues()
        contentResolver.query(
            Events.CONTENT_URI, columns, "${Events._ID} = ?", arrayOf(eventId), null
        )?.use { cursor ->
            if (!cursor.moveToFirst()) return
            columns.forEachIndexed { index, column ->
                when (cursor.getType(index)) {
                    Cursor.FIELD_TYPE_NULL -> values.putNull(column)
                    Cursor.FIELD_TYPE_INTEGER -> values.put(column, cursor.getLong(index))
                    else -> values.put(column, cursor.getString(index))
                }
            }
        } ?: return
        values.put(Events.DTSTART, begin)
        values.put(Events.DTEND, end)
        val newUri = contentResolver.insert(Events.CONTENT_URI, values) ?: return
        val newEventId = ContentUris.parseId(newUri)
        // The copy keeps the event's reminders.
        contentResolver.query(
            Reminders.CONTENT_URI, arrayOf(Reminders.MINUTES, Reminders.METHOD),
            "${Reminders.EVENT_ID} = ?", arrayOf(eventId), null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val reminder = ContentValues().apply {
                    put(Reminders.EVENT_ID, newEventId)
                    put(Reminders.MINUTES, cursor.getInt(0))
                    put(Reminders.METHOD, cursor.getInt(1))
                }
                contentResolver.insert(Reminders.CONTENT_URI, reminder)
            }
        }
    }
}
