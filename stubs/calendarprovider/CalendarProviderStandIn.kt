// Stand-in for the device's calendar provider (CalendarContract, authority com.android.calendar), which Robolectric
// has none of. The app's manifest names none (a device has its own): the start command (ProgramStart) and the tests
// register it with Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY).
package calendarprovider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import net.fortuna.ical4j.model.Recur
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.Temporal
import java.util.TimeZone

/**
 * Rows of CalendarContract in an in-memory SQLite database, with the columns the app reads. Calendars, colors, events,
 * reminders, attendees and calendar alerts are stored as written; events are read through a view that adds their
 * calendar's columns, and calendar alerts (calendar_alerts, calendar_alerts/by_instance) through one that adds their
 * event's, as the real provider's are; inserting a reminder sets its event's hasAlarm, as there. An event inserted in a
 * synced (non-local) account gets its _sync_id at once, as the account's sync gives it soon after; an exception gets
 * none, so a deleted series takes it. Instances (instances/when/<begin>/<end> and
 * instances/whenbyday/<startDay>/<endDay>) are computed from the events for the asked range, repeating ones expanded
 * from rrule/rdate/exdate by ical4j's Recur, and the caller's projection, selection and order run on those rows.
 * exception/<id> (Events.CONTENT_EXCEPTION_URI) adds an exception to a series; a colour key written to an event or a
 * calendar sets its colour from the account's Colors row.
 */
class CalendarProviderStandIn : ContentProvider() {
    lateinit var db: SQLiteDatabase
    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("create table calendars(_id integer primary key, calendar_displayName text, calendar_color integer, calendar_color_index text, canPartiallyUpdate integer, account_name text, account_type text, calendar_access_level integer, visible integer default 1, ownerAccount text, calendar_timezone text)")
        db.execSQL("create table colors(_id integer primary key, account_name text, account_type text, color integer, color_index text, color_type integer)")
        db.execSQL("create table events(_id integer primary key autoincrement, calendar_id integer, title text, description text, dtstart integer, dtend integer, eventTimezone text, eventEndTimezone text, eventLocation text, " +
            "rrule text, rdate text, exrule text, exdate text, allDay integer default 0, hasAlarm integer default 0, eventColor_index text, eventColor integer, _sync_id text, original_sync_id text, " +
            "duration text, eventStatus integer, originalInstanceTime integer, original_id integer, originalAllDay integer, lastDate integer, selfAttendeeStatus integer, organizer text, " +
            "deleted integer default 0, accessLevel integer, availability integer default 0, hasExtendedProperties integer default 0, hasAttendeeData integer default 0, " +
            "guestsCanModify integer default 0, guestsCanInviteOthers integer default 1, guestsCanSeeGuests integer default 1)")
        db.execSQL("create table reminders(_id integer primary key, event_id integer, minutes integer, method integer)")
        db.execSQL("create table attendees(_id integer primary key, event_id integer, attendeeEmail text, attendeeName text, attendeeStatus integer, attendeeRelationship integer default 0)")
        // Named as the real provider's table, which selections qualify columns with (CalendarAlerts._id).
        db.execSQL("create table CalendarAlerts(_id integer primary key, event_id integer, begin integer, end integer, alarmTime integer, " +
            "creationTime integer default 0, receivedTime integer default 0, notifyTime integer default 0, state integer, minutes integer)")
        db.execSQL("create view view_events as select events.*, calendar_displayName, calendar_color, calendar_access_level, calendar_timezone, " +
            "account_name, account_type, ownerAccount, visible, coalesce(eventColor, calendar_color) as displayColor, " +
            "coalesce(organizer = ownerAccount, 0) as isOrganizer from events left join calendars on calendars._id = events.calendar_id")
        // The instances of the last asked range; view_instances adds their event's columns
        db.execSQL("create table instance_times(_id integer primary key, event_id integer, begin integer, end integer, startDay integer, endDay integer, startMinute integer, endMinute integer)")
        val eventColumns = db.rawQuery("select * from view_events limit 0", null).use { c -> c.columnNames.filter { it != "_id" } }
        db.execSQL("create view view_instances as select instance_times.*, ${eventColumns.joinToString { "e.$it" }} " +
            "from instance_times join view_events e on e._id = instance_times.event_id")
        db.execSQL("create view view_calendar_alerts as select CalendarAlerts.*, ${eventColumns.joinToString { "e.$it" }} " +
            "from CalendarAlerts join view_events e on e._id = CalendarAlerts.event_id")
        return true
    }

    private fun table(uri: Uri, read: Boolean = false) = when (val name = uri.pathSegments[0]) {
        "calendar_alerts" -> if (read) "view_calendar_alerts as CalendarAlerts" else "CalendarAlerts"
        "events" -> if (read) "view_events" else name
        else -> name
    }

    /** The selection, narrowed to the row a URI such as events/7 names (by_instance and when are no row ids). */
    private fun where(uri: Uri, s: String?): String? {
        val id = uri.pathSegments.getOrNull(1)?.toLongOrNull() ?: return s
        return "_id = $id" + (if (s != null) " and ($s)" else "")
    }

    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
        val path = uri.pathSegments
        if (path[0] != "instances") return db.query(table(uri, true), p, where(uri, s), a, if (path.getOrNull(1) == "by_instance") "event_id, begin" else null, null, o)
        synchronized(this) {
            fillInstances(path[1] == "whenbyday", path[2].toLong(), path[3].toLong())
            return db.query("view_instances", p, s, a, null, null, o).apply { count } // read before the next range refills
        }
    }

    override fun insert(uri: Uri, v: ContentValues?): Uri {
        val values = ContentValues().apply { v?.let { putAll(it) } }
        if (uri.pathSegments[0] == "exception") return ContentUris.withAppendedId(Events.CONTENT_URI, insertException(uri.pathSegments[1].toLong(), values))
        if (table(uri) == "events" && !values.containsKey("organizer")) { // the real provider makes the calendar's owner the organizer
            db.rawQuery("select ownerAccount from calendars where _id = ?", arrayOf(values.getAsString("calendar_id"))).use { if (it.moveToFirst()) values.put("organizer", it.getString(0)) }
        }
        val id = db.insertOrThrow(table(uri), null, values)
        colorFromKey(table(uri), values, "_id = $id", null)
        if (table(uri) == "reminders") db.execSQL("update events set hasAlarm = 1 where _id = ?", arrayOf(values.getAsLong("event_id")))
        if (table(uri) == "events") db.execSQL("update events set _sync_id = ? where _id = ? and original_id is null and calendar_id in (select _id from calendars where account_type != ?)",
            arrayOf("s$id", id, CalendarContract.ACCOUNT_TYPE_LOCAL))
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?): Int =
        db.update(table(uri), v, where(uri, s), a).also { colorFromKey(table(uri), v, where(uri, s), a) }

    override fun delete(uri: Uri, s: String?, a: Array<String>?): Int {
        // A deleted series takes its exceptions that were never synced with it, as the real provider's do
        if (table(uri) == "events") db.delete("events", "_sync_id is null and original_id in (select _id from events where ${where(uri, s) ?: "1"})", a)
        return db.delete(table(uri), where(uri, s), a)
    }
    override fun getType(uri: Uri): String? = null

    /** An exception of series seriesId: a copy of the series' event at the replaced occurrence, then the values given, with the series' reminders and attendees. */
    private fun insertException(seriesId: Long, v: ContentValues): Long {
        val at = v.getAsLong("originalInstanceTime")
        val length = db.rawQuery("select dtend - dtstart, duration from events where _id = ?", arrayOf("$seriesId")).use {
            it.moveToFirst(); if (it.isNull(0)) durationMillis(it.getString(1)) else it.getLong(0)
        }
        val copied = "calendar_id, title, description, eventLocation, eventTimezone, allDay, eventColor, eventColor_index, organizer, accessLevel, availability, hasAlarm"
        val id = db.compileStatement("insert into events($copied, original_id, original_sync_id, originalAllDay, dtstart, dtend) " +
            "select $copied, _id, _sync_id, allDay, ?, ? from events where _id = ?").use {
            it.bindLong(1, at); it.bindLong(2, at + length); it.bindLong(3, seriesId); it.executeInsert()
        }
        db.update("events", v, "_id = $id", null)
        db.execSQL("insert into reminders(event_id, minutes, method) select ?, minutes, method from reminders where event_id = ?", arrayOf(id, seriesId))
        db.execSQL("insert into attendees(event_id, attendeeEmail, attendeeName, attendeeStatus, attendeeRelationship) " +
            "select ?, attendeeEmail, attendeeName, attendeeStatus, attendeeRelationship from attendees where event_id = ?", arrayOf(id, seriesId))
        return id
    }

    /** A colour key written to an event (event colours) or a calendar (calendar colours) sets its colour from the Colors row of its account. */
    private fun colorFromKey(table: String, v: ContentValues?, where: String?, a: Array<String>?) {
        val event = table == "events"
        val key = if (event) "eventColor_index" else "calendar_color_index"
        val color = if (event) "eventColor" else "calendar_color"
        if (table !in listOf("events", "calendars") || v?.containsKey(key) != true || v.containsKey(color)) return
        val keyed = "select c.color from colors c join calendars k on k.account_name = c.account_name and k.account_type = c.account_type " +
            "where k._id = $table.${if (event) "calendar_id" else "_id"} and c.color_type = ${if (event) CalendarContract.Colors.TYPE_EVENT else CalendarContract.Colors.TYPE_CALENDAR} and c.color_index = $table.$key"
        // An event without a key takes its calendar's colour again
        val otherwise = if (event) "case when $key is null then null else $color end" else color
        db.execSQL("update $table set $color = coalesce(($keyed), $otherwise)" + (where?.let { " where $it" } ?: ""), a ?: arrayOf())
    }

    /**
     * Fills instance_times with the instances of every live event that overlap [from, to] (millis), or the Julian days
     * from..to (byDay). Times of day are the device's; all-day events are whole UTC days, as the real provider keeps them.
     */
    private fun fillInstances(byDay: Boolean, from: Long, to: Long) {
        val local = TimeZone.getDefault().toZoneId()
        fun dayStart(julianDay: Long) = LocalDate.ofEpochDay(julianDay - EPOCH_JULIAN_DAY).atStartOfDay(local).toInstant().toEpochMilli()
        val begin = if (byDay) dayStart(from - 1) else from
        val end = if (byDay) dayStart(to + 2) else to
        db.delete("instance_times", null, null)
        // Occurrences that an exception row replaces (or cancels), by series
        val replaced = HashMap<Long, MutableSet<Long>>()
        db.rawQuery("select original_id, originalInstanceTime from events where original_id is not null and originalInstanceTime is not null", null).use {
            while (it.moveToNext()) replaced.getOrPut(it.getLong(0)) { HashSet() }.add(it.getLong(1))
        }
        db.rawQuery("select _id, dtstart, dtend, duration, allDay, eventTimezone, rrule, rdate, exdate from events " +
            "where coalesce(deleted, 0) = 0 and coalesce(eventStatus, 0) != ${Events.STATUS_CANCELED} and dtstart is not null", null).use { c ->
            while (c.moveToNext()) {
                val id = c.getLong(0)
                val dtstart = c.getLong(1)
                val allDay = c.getInt(4) == 1
                val zone = if (allDay) ZoneOffset.UTC else runCatching { ZoneId.of(c.getString(5)) }.getOrDefault(local)
                val length = if (!c.isNull(2)) c.getLong(2) - dtstart else durationMillis(c.getString(3))
                val rules = c.getString(6)?.split('\n')?.filter { it.isNotBlank() }.orEmpty()
                val starts = sortedSetOf(dtstart)
                fun temporal(millis: Long): Temporal = Instant.ofEpochMilli(millis).atZone(zone).let { if (allDay) it.toLocalDate() else it }
                for (rule in rules) {
                    Recur<Temporal>(untilAsSeed(rule, allDay, zone)).getDates(temporal(dtstart), temporal(begin - length), temporal(end)).forEach {
                        starts += if (it is LocalDate) it.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() else Instant.from(it).toEpochMilli()
                    }
                }
                starts += times(c.getString(7), zone)
                starts -= times(c.getString(8), zone).toSet()
                starts -= replaced[id].orEmpty()
                for (start in starts) {
                    val dayZone = if (allDay) ZoneOffset.UTC else local
                    val s = Instant.ofEpochMilli(start).atZone(dayZone)
                    val e = Instant.ofEpochMilli(start + length).atZone(dayZone)
                    var endDay = e.toLocalDate().toEpochDay() + EPOCH_JULIAN_DAY
                    var endMinute = e.hour * 60 + e.minute
                    val startDay = s.toLocalDate().toEpochDay() + EPOCH_JULIAN_DAY
                    if (endMinute == 0 && endDay > startDay) { endMinute = 24 * 60; endDay-- } // an end at midnight ends the day before
                    val inRange = if (byDay) startDay <= to && endDay >= from else start <= end && start + length >= begin
                    if (inRange) db.execSQL("insert into instance_times(event_id, begin, end, startDay, endDay, startMinute, endMinute) values(?, ?, ?, ?, ?, ?, ?)",
                        arrayOf(id, start, start + length, startDay, endDay, s.hour * 60 + s.minute, endMinute))
                }
            }
        }
    }

    /** ical4j compares UNTIL with the seed: a timed series gets it as a UTC date-time, an all-day one as a date. */
    private fun untilAsSeed(rule: String, allDay: Boolean, zone: ZoneId) = rule.split(';').joinToString(";") { part ->
        if (!part.startsWith("UNTIL=")) return@joinToString part
        val until = Instant.ofEpochMilli(millis(part.substringAfter('='), zone, endOfDay = true)).atZone(ZoneOffset.UTC)
        "UNTIL=" + until.format(DateTimeFormatter.ofPattern(if (allDay) "yyyyMMdd" else "yyyyMMdd'T'HHmmss'Z'"))
    }

    /** The times of an rdate or exdate list: "[TZID;]value,value", each value yyyyMMdd or yyyyMMdd'T'HHmmss[Z]. */
    private fun times(list: String?, zone: ZoneId): List<Long> {
        if (list.isNullOrBlank()) return emptyList()
        val tz = list.substringBefore(';', "").takeIf { it.isNotEmpty() }?.let { ZoneId.of(it) } ?: zone
        return list.substringAfter(';').split(',', '\n').filter { it.isNotBlank() }.map { millis(it.trim(), tz, endOfDay = false) }
    }

    private fun millis(value: String, zone: ZoneId, endOfDay: Boolean): Long = when {
        value.length == 8 -> LocalDate.parse(value, DateTimeFormatter.BASIC_ISO_DATE).let { if (endOfDay) it.atTime(23, 59, 59) else it.atStartOfDay() }.atZone(zone)
        value.endsWith("Z") -> LocalDateTime.parse(value.dropLast(1), DATE_TIME).atZone(ZoneOffset.UTC)
        else -> LocalDateTime.parse(value, DATE_TIME).atZone(zone)
    }.toInstant().toEpochMilli()

    /** An RFC 2445 duration as the provider stores it ("P3600S", "PT1H", "P1D", "P1W"). */
    private fun durationMillis(duration: String?): Long {
        val m = Regex("""([+-])?P(?:(\d+)W)?(?:(\d+)D)?T?(?:(\d+)H)?(?:(\d+)M)?(?:(\d+)S)?""").matchEntire(duration ?: return 0) ?: return 0
        val (w, d, h, min, s) = m.groupValues.drop(2).map { it.toLongOrNull() ?: 0L }
        val seconds = ((w * 7 + d) * 24 + h) * 3600 + min * 60 + s
        return if (m.groupValues[1] == "-") -seconds * 1000 else seconds * 1000
    }

    companion object {
        private const val EPOCH_JULIAN_DAY = 2440588L
        private val DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")
    }
}
