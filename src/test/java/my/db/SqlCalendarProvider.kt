package my.db

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

/**
 * The device's calendar provider for tests: rows of CalendarContract kept in an in-memory SQLite database (calendars,
 * colors, events, reminders, attendees), registered with Robolectric.setupContentProvider(..., CalendarContract.AUTHORITY).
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
        db.execSQL("create table calendar_alerts(_id integer primary key, event_id integer)")
        return true
    }
    private fun table(uri: Uri) = uri.pathSegments[0]
    private fun where(uri: Uri, s: String?) = if (uri.pathSegments.size > 1) "_id = ${uri.pathSegments[1]}" + (if (s != null) " and ($s)" else "") else s
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor = db.query(table(uri), p, where(uri, s), a, null, null, o)
    override fun insert(uri: Uri, v: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, v))
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = db.update(table(uri), v, where(uri, s), a)
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = db.delete(table(uri), where(uri, s), a)
    override fun getType(uri: Uri): String? = null
}
