package app.calendar

import android.content.Context
import app.calendar3.formatCalendarIso
import my.db.CalendarDatabase
import my.db.RoomDatabaseNonBackupData
import java.util.Calendar
import java.util.TimeZone

/** The parts of a recurrence rule the reminders read: dates is the BYDAY value, such as "MO,WE". */
class RecurrenceRuleParts(val dates: String?)

/** Splits "FREQ=WEEKLY;UNTIL=...;BYDAY=MO,WE" into its parts; a rule without BYDAY gives null dates. */
fun RecurrenceUtils.parseRule(rrule: String): RecurrenceRuleParts {
    var dates: String? = null
    for (part in rrule.split(";")) {
        val pair = part.split("=")
        if (pair.size == 2 && pair[0] == "BYDAY") dates = pair[1]
    }
    return RecurrenceRuleParts(dates)
}

/**
 * Whether the occurrence beginning at begin is checked (done), so its reminder is skipped.
 * calendarAccountCategory 1 is an event of the app's own data.db, whose checked occurrences are
 * the begin millis listed in its checkedList; 0 a device-calendar event, checked on its date in
 * the checked table (all-day begins are UTC midnights, so their date is read in UTC).
 */
fun RecurrenceUtils.shouldSkip(context: Context, eventId: Int, begin: Long, allDay: Boolean, calendarAccountCategory: Int): Boolean {
    if (calendarAccountCategory == 0) {
        val date = Calendar.getInstance()
        if (allDay) date.timeZone = TimeZone.getTimeZone("UTC")
        date.timeInMillis = begin
        return hasRecord(context, eventId, formatCalendarIso(date), allDay, 0)
    }
    val cursor = CalendarDatabase.getInstance(context)?.getScheduleById(eventId) ?: return false
    cursor.use { c ->
        if (c.count <= 0 || c.isNull(c.getColumnIndexOrThrow("checkedList"))) return false
        return c.getString(c.getColumnIndexOrThrow("checkedList")).split(";").contains(begin.toString())
    }
}

/**
 * Whether the event has a checked (done) record on the "yyyy-MM-dd" date. calendarAccountCategory
 * 0 reads the device-calendar checked table, whose begins of all-day events are UTC midnights (read
 * in UTC when allDay) and of other events local times; 1 reads the checkedList of the app's own event.
 */
fun RecurrenceUtils.hasRecord(context: Context, eventId: Int, date: String, allDay: Boolean, calendarAccountCategory: Int): Boolean {
    val begins: List<Long> = if (calendarAccountCategory == 0) {
        RoomDatabaseNonBackupData.getDatabase(context).getTaskCheckedListDao().findByEventId(eventId)
            .filter { it.checked == 1 }.mapNotNull { it.startDateTime }
    } else {
        val cursor = CalendarDatabase.getInstance(context)?.getScheduleById(eventId) ?: return false
        cursor.use { c ->
            if (c.count <= 0 || c.isNull(c.getColumnIndexOrThrow("checkedList"))) emptyList()
            else c.getString(c.getColumnIndexOrThrow("checkedList")).split(";")
                .filter { it.isNotEmpty() && it.all(Char::isDigit) }.map { it.toLong() }
        }
    }
    return begins.any { begin ->
        val calendar = Calendar.getInstance()
        if (allDay) calendar.timeZone = TimeZone.getTimeZone("UTC")
        calendar.timeInMillis = begin
        formatCalendarIso(calendar) == date
    }
}
