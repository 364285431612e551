package my.db

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

/**
 * The device's calendar provider for tests: rows of CalendarContract kept in an in-memory SQLite database (calendars,
 * colors, events, reminders, attendees, alerts, instances), registered with
 * Robolectric.setupContentProvider(..., CalendarContract.AUTHORITY). Alerts and instances are rows as a test writes them:
 * calendar_alerts/by_instance and instances/when/begin/end read them as they are, leaving the rest to the selection.
 */
class SqlCalendarProvider : ContentProvider() {
    lateinit var db: SQLiteDatabase
    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("create table calendars(_id integer primary key, calendar_displayName text, calendar_color integer, calendar_color_index text, canPartiallyUpdate integer, account_name text, account_type text, calendar_access_level integer, visible integer default 1, ownerAccount text)")
        db.execSQL("create table colors(_id integer primary key, account_name text, account_type text, color integer, color_index text, color_type integer)")
        db.execSQL("create table events(_id integer primary key, calendar_id integer, title text, description text, dtstart integer, dtend integer, eventTimezone text, eventLocation text, rrule text, allDay integer, hasAlarm integer, eventColor_index text, eventColor integer, _sync_id text, original_sync_id text, duration text, eventStatus integer, originalInstanceTime integer, original_id integer, originalAllDay integer, lastDate integer, selfAttendeeStatus integer, organizer text, deleted integer default 0, accessLevel integer)")
        db.execSQL("create table reminders(_id integer primary key, event_id integer, minutes integer, method integer)")
        db.execSQL("create table attendees(_id integer primary key, event_id integer, attendeeEmail text, attendeeName text, attendeeStatus integer)")
        // Named as the real provider's table, which selections qualify columns with (CalendarAlerts._id).
        db.execSQL("create table CalendarAlerts(_id integer primary key, event_id integer, begin integer, alarmTime integer, " +
            "state integer, title text, description text, eventLocation text, allDay integer, eventColor integer, " +
            "displayColor integer, calendar_color integer)")
        db.execSQL("create table instances(_id integer primary key, event_id integer, calendar_id integer, title text, begin integer, " +
            "end integer, allDay integer, startDay integer, endDay integer, startMinute integer, eventColor integer, calendar_color integer)")
        return true
    }
    private fun table(uri: Uri) = uri.pathSegments[0].let { if (it == "calendar_alerts") "CalendarAlerts" else it }
    /** The selection, narrowed to the row a URI such as events/7 names (by_instance and when are no row ids). */
    private fun where(uri: Uri, s: String?): String? {
        val id = uri.pathSegments.getOrNull(1)?.toLongOrNull() ?: return s
        return "_id = $id" + (if (s != null) " and ($s)" else "")
    }
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor = db.query(table(uri), p, where(uri, s), a, null, null, o)
    override fun insert(uri: Uri, v: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, v))
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = db.update(table(uri), v, where(uri, s), a)
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = db.delete(table(uri), where(uri, s), a)
    override fun getType(uri: Uri): String? = null
}
