package my.lab

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import my.Frank.R
import my.db.SettingDatabase
import calendarprovider.CalendarProviderStandIn
import my.db.TestDatabases
import my.frank.schedule.day.ScheduleDailyDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The device-calendar event editor (J5): CalendarContract Events, Reminders and Attendees. */
@RunWith(RobolectricTestRunner::class)
class DeviceCalendarEditorTest {
    private val app get() = RuntimeEnvironment.getApplication()
    @After fun reset() = TestDatabases.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun newEventIsSavedWithRemindersAndGuests() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        app.getSharedPreferences("preference", 0).edit().putInt("currentCalendar", 1).commit()
        val provider = Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        provider.db.execSQL("insert into calendars values(1, 'Work', -16776961, null, 1, 'me@example.com', 'com.google', 700, 1, 'me@example.com', 'UTC')")
        // one default reminder of the device calendar: 10 minutes before
        SettingDatabase.getInstance(app)!!.insertScheduleNotification(10, 1)

        val start = Calendar.getInstance().apply { clear(); set(2024, 4, 10, 10, 0) }.timeInMillis
        val end = Calendar.getInstance().apply { clear(); set(2024, 4, 10, 11, 30) }.timeInMillis
        val intent = Intent(app, AddScheduleForGoogleCalendarLab::class.java)
            .putExtra("isModify", false).putExtra("savedTaskDate", "2024-05-10")
            .putExtra("savedDateTime", start).putExtra("savedEndDateTime", end)
        val activity = Robolectric.buildActivity(AddScheduleForGoogleCalendarLab::class.java, intent).setup().get()
        idle()
        activity.findViewById<EditText>(R.id.editTextContents).setText("Dentist")
        val guest = activity.findViewById<AutoCompleteTextView>(R.id.guestInput)
        guest.setText("bob@example.com")
        guest.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        activity.findViewById<View>(R.id.textViewAdd).performClick()
        idle()

        provider.db.rawQuery("select _id, calendar_id, title, dtstart, dtend, hasAlarm from events", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst()
            assertEquals(1, c.getInt(1)); assertEquals("Dentist", c.getString(2))
            assertEquals(start, c.getLong(3)); assertEquals(end, c.getLong(4)); assertEquals(1, c.getInt(5))
        }
        provider.db.rawQuery("select event_id, minutes, method from reminders", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst(); assertEquals(10, c.getInt(1)); assertEquals(1, c.getInt(2))
        }
        provider.db.rawQuery("select attendeeEmail from attendees", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst(); assertEquals("bob@example.com", c.getString(0))
        }
        // A new event leaves the editor open and empty for the next one
        assertEquals("", activity.findViewById<EditText>(R.id.editTextContents).text.toString())
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun mainScreenAddButtonOpensTheEditorForTheDeviceCalendar() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        app.getSharedPreferences("preference", 0).edit()
            .putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 1).commit()
        val provider = Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        provider.db.execSQL("insert into calendars values(1, 'Work', -16776961, null, 1, 'me@example.com', 'com.google', 700, 1, 'me@example.com', 'UTC')")
        val frank = Robolectric.buildActivity(my.Frank.Frank::class.java).setup().get()
        idle()
        frank.findViewById<View>(R.id.floatingActionButtonAdd).performClick()
        val started = shadowOf(frank).nextStartedActivity
        assertEquals(AddScheduleForGoogleCalendarLab::class.java.name, started.component!!.className)
        val editor = Robolectric.buildActivity(AddScheduleForGoogleCalendarLab::class.java, started).setup().get()
        idle()
        editor.findViewById<EditText>(R.id.editTextContents).setText("Standup")
        editor.findViewById<View>(R.id.textViewAdd).performClick()
        idle()
        provider.db.rawQuery("select title, calendar_id from events", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst(); assertEquals("Standup", c.getString(0)); assertEquals(1, c.getInt(1))
        }
        // the day detail's add (J3) opens it too
        val today = Calendar.getInstance()
        frank.openScheduleDialog(today[Calendar.YEAR], today[Calendar.MONTH] + 1, today[Calendar.DAY_OF_MONTH])
        val day = Robolectric.buildActivity(ScheduleDailyDialog::class.java, shadowOf(frank).nextStartedActivity).setup().get()
        day.findViewById<View>(R.id.textViewAdd).performClick()
        assertEquals(AddScheduleForGoogleCalendarLab::class.java.name, shadowOf(day).nextStartedActivity.component!!.className)
    }

    @Test
    fun editingAnEventRewritesItsRowRemindersAndGuests() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        app.getSharedPreferences("preference", 0).edit().putInt("currentCalendar", 1).commit()
        val provider = Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        provider.db.execSQL("insert into calendars values(1, 'Work', -16776961, null, 1, 'me@example.com', 'com.google', 700, 1, 'me@example.com', 'UTC')")
        val start = Calendar.getInstance().apply { clear(); set(2024, 4, 10, 10, 0) }.timeInMillis
        val end = start + 3600_000L
        provider.db.execSQL("insert into events(_id, calendar_id, title, dtstart, dtend, eventTimezone, allDay, hasAlarm) values(5, 1, 'Dentist [B][!]', $start, $end, 'UTC', 0, 1)")
        provider.db.execSQL("insert into reminders(event_id, minutes, method) values(5, 30, 1)")
        provider.db.execSQL("insert into attendees(event_id, attendeeEmail) values(5, 'bob@example.com')")
        val intent = Intent(app, AddScheduleForGoogleCalendarLab::class.java)
            .putExtra("isModify", true).putExtra("eventId", 5L).putExtra("updateRepeatEventCategory", -1)
            .putExtra("eventDateTimeDtstartInMillis", start).putExtra("eventDateTimeDtendInMillis", end)
        val activity = Robolectric.buildActivity(AddScheduleForGoogleCalendarLab::class.java, intent).setup().get()
        idle()
        val title = activity.findViewById<EditText>(R.id.editTextContents)
        assertEquals("Dentist", title.text.toString())
        title.setText("Dentist at 10")
        activity.findViewById<View>(R.id.textViewAdd).performClick()
        idle()
        assertTrue(activity.isFinishing)
        val newId: Long
        provider.db.rawQuery("select _id, title from events", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst(); newId = c.getLong(0); assertEquals("Dentist at 10 [B][!]", c.getString(1))
        }
        provider.db.rawQuery("select minutes from reminders where event_id = $newId", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst(); assertEquals(30, c.getInt(0))
        }
        provider.db.rawQuery("select attendeeEmail from attendees where event_id = $newId", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst(); assertEquals("bob@example.com", c.getString(0))
        }
    }
}
