/*
 * Tests the move and copy of a day's events to another date, in the app's own database and in the
 * calendar provider. Some tests drive the full MoveCopyDialog and others call moveOrCopyEvents
 * directly. Own-calendar results are read back through rows(). Provider results are checked either
 * against CalendarProviderStandIn's stored rows or against the URIs and values
 * FakeCalendarProvider logs. TestDatabases.reset runs after each test, so no test sees another's
 * rows.
 */
package schedule

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.CalendarContract
import app.schedule.calendar.CalendarEventLoader
import androidx.fragment.app.FragmentActivity
import calendarprovider.CalendarProviderStandIn
import kotlinx.coroutines.runBlocking
import my.db.CalendarDatabase
import my.db.TestDatabases
import my.frank.schedule.dayList.model.ItemDailyEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import schedule.ui.MoveCopyDialog
import scheduling.moveOrCopyEvents
import java.util.Calendar

/** Move/copy of a day's events (J3) to another date, in the own calendar and through CalendarContract. */
@RunWith(RobolectricTestRunner::class)
class MoveCopyTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Resets the shared databases after every test, since CalendarDatabase.getInstance hands each
     * test the same instance.
     */
    @After fun reset() = TestDatabases.reset()

    /**
     * clear() zeroes the minutes, seconds and milliseconds, and the month is 1-based: at(2024, 5,
     * 10, 10) is 10 May 2024 at 10:00:00.000 in the default zone.
     */
    private fun at(y: Int, m: Int, d: Int, h: Int = 0) = Calendar.getInstance().apply { clear(); set(y, m - 1, d, h, 0) }

    /**
     * Every item is titled "Dentist" and dated 2024-05-10. The tests pass category 1 for
     * own-database events and 0 for provider events.
     */
    private fun item(id: Int, begin: Long, end: Long, category: Int, rrule: String? = null) = ItemDailyEvent(
        eventId = id, priority = "A", priorityColor = 0, title = "Dentist", eventColor = 0, date = "2024-05-10",
        dateTimeString = "", isAllDay = false, checked = false, begin = begin, end = end, rrule = rrule, location = null,
        description = null, hasNotification = false, timezoneId = null, calendarAccountCategory = category,
        haveAttendees = false, isOrganizer = 1, organizer = null, ownerAccount = null)

    /**
     * Each non-deleted schedule becomes "title|dtstart|dtend|deletedList", with a null deletedList
     * printed as the text "null".
     */
    private fun rows(): List<String> {
        val out = ArrayList<String>()
        CalendarDatabase.getInstance(app)!!.getSchedules("deleted = 0")?.use { c ->
            if (c.moveToFirst()) do out.add("${c.getString(c.getColumnIndexOrThrow("title"))}|${c.getLong(c.getColumnIndexOrThrow("dtstart"))}|${c.getLong(c.getColumnIndexOrThrow("dtend"))}|${c.getString(c.getColumnIndexOrThrow("deletedList"))}") while (c.moveToNext())
        }
        return out
    }

    private fun runDialog(mode: Int, items: List<ItemDailyEvent>, target: Calendar) {
        // Mode 0 is used for a move and 1 for a copy. commit() writes it at once, before the
        // dialog reads it.
        app.getSharedPreferences("preference", 0).edit().putInt("moveOrCopyMode", mode).commit()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        val dialog = MoveCopyDialog().apply {
            // The dialog opens as if on 10 May, the day the items come from.
            arguments = Bundle().apply { putLong("scheduledDateInMillisToGo", at(2024, 5, 10).timeInMillis) }
        }
        dialog.show(activity.supportFragmentManager, null)
        shadowOf(Looper.getMainLooper()).idle()
        // The same buttonNext view is clicked twice: once to go from step 0 to step 1, and once to
        // confirm.
        val binding = dialog.dialog!!.findViewById<android.view.View>(my.Frank.R.id.buttonNext)
        dialog.setItems(items)
        shadowOf(Looper.getMainLooper()).idle()
        binding.performClick()               // step 0 -> 1
        shadowOf(Looper.getMainLooper()).idle()
        dialog.setSelectedDate(target)
        shadowOf(Looper.getMainLooper()).idle()
        binding.performClick()               // OK: move or copy
        // Waits at most 100 rounds of 20 ms, idling the main looper each round so work posted to
        // it runs. The assertion then fails if the dialog never dismissed itself.
        repeat(100) { if (dialog.isAdded) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals(false, dialog.isAdded)
    }

    @Test
    fun dialogMovesAndCopiesOwnEvents() {
        val db = CalendarDatabase.getInstance(app)!!
        // The event runs from 10:00 to 11:00 on 10 May.
        val b = at(2024, 5, 10, 10).timeInMillis; val e = at(2024, 5, 10, 11).timeInMillis
        db.insertSchedule("A", "Dentist", b, e, null, null, 0, null, null, null, null)
        runDialog(0, listOf(item(1, b, e, 1)), at(2024, 5, 12))
        val b2 = at(2024, 5, 12, 10).timeInMillis; val e2 = at(2024, 5, 12, 11).timeInMillis
        assertEquals(listOf("Dentist|$b2|$e2|null"), rows())
        // The second run copies the event already moved to the 12th. So its item must carry the
        // new times and the date 2024-05-12.
        runDialog(1, listOf(item(1, b2, e2, 1).copy(date = "2024-05-12")), at(2024, 5, 14))
        val b3 = at(2024, 5, 14, 10).timeInMillis; val e3 = at(2024, 5, 14, 11).timeInMillis
        // The copy adds a second row at the same time of day on the 14th and leaves the 12th's row
        // as it was.
        assertEquals(listOf("Dentist|$b2|$e2|null", "Dentist|$b3|$e3|null"), rows())
    }

    @Test
    fun movingAnOccurrenceOfARepeatingOwnEvent() {
        val db = CalendarDatabase.getInstance(app)!!
        val b = at(2024, 5, 10, 10).timeInMillis; val e = at(2024, 5, 10, 11).timeInMillis
        // A weekly series starting 3 May at 10:00 with a one-hour duration, so one of its
        // occurrences falls on 10 May.
        db.insertSchedule("A", "Gym", at(2024, 5, 3, 10).timeInMillis, null, "P3600S", "FREQ=WEEKLY", 0, null, null, null, null)
        runBlocking { moveOrCopyEvents(app, listOf(item(1, b, e, 1, "FREQ=WEEKLY")), at(2024, 5, 10, 15), at(2024, 5, 11), true) }
        assertEquals(2, rows().size)
        // The series row comes first, and its deletedList ends with the moved occurrence's start,
        // b. The new single row makes the count 2.
        assertEquals("$b", rows()[0].substringAfterLast("|"))
    }

    @Test
    fun deviceOccurrenceMovedAndCopiedKeepsItsReminderAndGuest() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR)
        app.getSharedPreferences("preference", 0).edit().putInt("currentCalendar", 1).commit()
        my.frank.BaseCalendarActivity.clearCalendarSelection()
        val provider = Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        provider.db.execSQL("insert into calendars values(1, 'Work', -16776961, null, 1, 'me@example.com', 'com.google', 700, 1, 'me@example.com', 'UTC')")
        provider.db.execSQL("insert into events(_id, calendar_id, title, dtstart, duration, eventTimezone, rrule) " +
            "values(5, 1, 'Dentist', ${at(2024, 5, 3, 10).timeInMillis}, 'P3600S', '${java.util.TimeZone.getDefault().id}', 'FREQ=WEEKLY')")
        app.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, ContentValues().apply { put("event_id", 5); put("minutes", 10); put("method", 1) })
        app.contentResolver.insert(CalendarContract.Attendees.CONTENT_URI, ContentValues().apply { put("event_id", 5); put("attendeeEmail", "bob@example.com") })
        // day loads the Dentist events the app shows for a date; of reads one column of an event's
        // reminders or attendees.
        fun day(d: Int) = runBlocking { CalendarEventLoader.loadEventsForDate(app, at(2024, 5, d)) }.filter { it.title == "Dentist" }
        fun of(uri: Uri, column: String, id: Int) = app.contentResolver.query(uri, arrayOf(column), "event_id = $id", null, null)!!
            .use { c -> List(c.count) { c.moveToPosition(it); c.getString(0) } }

        // move the 10th's occurrence to the 12th: an exception of the series, with the series' reminder and guest
        runDialog(0, day(10), at(2024, 5, 12))
        // After the move, the 10th shows nothing, because the exception replaces that occurrence
        // of the series.
        assertEquals(listOf<ItemDailyEvent>(), day(10))
        val moved = day(12).single()
        assertEquals(at(2024, 5, 12, 10).timeInMillis, moved.begin)
        assertEquals(listOf("10"), of(CalendarContract.Reminders.CONTENT_URI, "minutes", moved.eventId))
        assertEquals(listOf("bob@example.com"), of(CalendarContract.Attendees.CONTENT_URI, "attendeeEmail", moved.eventId))
        // copy it to the 14th: a new event whose reminder shows
        runDialog(1, listOf(moved), at(2024, 5, 14))
        assertTrue(day(14).single().hasNotification)
        // The copy is a separate event, so the 12th still shows just the moved one.
        assertEquals(1, day(12).size)
    }

    /**
     * A provider that records every insert and update as "insert|update uri values [args]" and
     * answers every query with one fixed row.
     */
    class FakeCalendarProvider : ContentProvider() {
        val log = ArrayList<String>()
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
            val c = MatrixCursor(p!!)
            // MatrixCursor.addRow needs as many values as the projection has columns. So an Events
            // query must ask for nine columns, and any other query for two.
            if (uri == CalendarContract.Events.CONTENT_URI) c.addRow(arrayOf<Any?>(7L, "Meeting", null, "Room 1", "UTC", null, 0L, 0L, 0L))
            else c.addRow(arrayOf<Any?>(15, 1))
            return c
        }
        /**
         * Every insert reports id 99, which lets the test follow the copied event into its
         * reminder insert.
         */
        override fun insert(uri: Uri, v: ContentValues?): Uri { log.add("insert $uri $v"); return ContentUris.withAppendedId(uri, 99) }
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?): Int { log.add("update $uri $v ${a?.toList()}"); return 1 }
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    @Test
    fun deviceEventsGoThroughCalendarContract() {
        val provider = Robolectric.setupContentProvider(FakeCalendarProvider::class.java, CalendarContract.AUTHORITY)
        val b = at(2024, 5, 10, 10).timeInMillis; val e = at(2024, 5, 10, 11).timeInMillis
        runBlocking {
            moveOrCopyEvents(app, listOf(item(5, b, e, 0)), at(2024, 5, 10), at(2024, 5, 12), true)
            moveOrCopyEvents(app, listOf(item(5, b, e, 0, "FREQ=DAILY")), at(2024, 5, 10), at(2024, 5, 12), true)
            moveOrCopyEvents(app, listOf(item(5, b, e, 0)), at(2024, 5, 10), at(2024, 5, 12), false)
        }
        val log = provider.log
        // Four entries: one update for the plain move, one exception insert for the repeating
        // move, and two inserts for the copy (the event, then its reminder).
        assertEquals(4, log.size)
        // A single event is moved in place, with its id 5 as the selection argument.
        assertTrue(log[0].startsWith("update ${CalendarContract.Events.CONTENT_URI}") && log[0].endsWith("[5]"))
        assertTrue(log[1].startsWith("insert ${CalendarContract.Events.CONTENT_EXCEPTION_URI}/5"))
        // The copy takes its title from the row the fake returns for the Events query, not from
        // the item.
        assertTrue(log[2].startsWith("insert ${CalendarContract.Events.CONTENT_URI}") && "title=Meeting" in log[2])
        assertTrue(log[3].startsWith("insert ${CalendarContract.Reminders.CONTENT_URI}") && "event_id=99" in log[3])
    }
}
