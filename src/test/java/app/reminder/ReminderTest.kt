/*
 * Tests when reminders turn into posted notifications, for events of the app's own calendar, for
 * anniversaries and for device-calendar alerts. Rows are seeded in CalendarDatabase or in a
 * content provider from calendarprovider, and then the alarm path is run through
 * TestReminders.fireReminderAlarm, through EventAlarmScheduler methods called directly, or through
 * the reminder broadcast receiver. Times are taken relative to now with minutesAhead, under the
 * AtLocalNoonWithTestWorkManager rule. Results are read back from the shadow NotificationManager,
 * mostly as the list of posted titles.
 */
package app.reminder

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import androidx.preference.PreferenceManager
import app.data.TaskCheckedListForGoogleCalendar
import kotlinx.coroutines.runBlocking
import my.db.AtLocalNoonWithTestWorkManager
import my.db.CalendarDatabase
import my.db.RoomDatabaseNonBackupData
import calendarprovider.CalendarProviderStandIn
import my.db.TestReminders.fireReminderAlarm
import my.db.TestReminders.minutesAhead
import my.db.TestReminders.postedTitles
import my.db.TestReminders.waitForWork
import my.frank.notification.service.GoogleCalendarEventReminderBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Due reminders (J13) of own-calendar events, anniversaries and device-calendar events become notifications. */
@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    /**
     * A getter, so each access returns the application of the test that is currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notificationManager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * A JUnit rule that wraps every test. Its name says it runs at local noon with a test
     * WorkManager.
     */
    @get:Rule val atLocalNoon = AtLocalNoonWithTestWorkManager()

    @Before
    fun setUp() {
        // Notification permission is granted before each test so that posting is not refused.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** An own-calendar event starting an hour ahead, with a reminder of reminderMinutes (null: no reminder). */
    private fun ownEvent(title: String, reminderMinutes: String?, rrule: String? = null, checked: Boolean = false): Calendar {
        // The event starts 60 minutes ahead. With a 15-minute reminder it becomes due at start
        // minus 15 minutes, that is 45 minutes from now.
        val start = minutesAhead(60)
        // Inserted into calendar "A", lasting one hour. When checked is true, the start time in
        // milliseconds is stored as a string in the checked column, marking that occurrence as
        // done.
        CalendarDatabase.getInstance(app)!!.insertSchedule("A", title, start.timeInMillis, start.timeInMillis + 3600_000L,
            null, rrule, 0, reminderMinutes, if (checked) start.timeInMillis.toString() else null, null, null)
        return start
    }

    /**
     * Keeps only notifications that carry a title. Tests that need the group summary read it from
     * allNotifications instead.
     */
    private fun posted() = shadowOf(notificationManager).allNotifications.filter { it.extras.getCharSequence(Notification.EXTRA_TITLE) != null }

    @Test
    fun ownCalendarEventWithAReminderDueNowIsNotified() {
        // Reminder of 15 minutes, so the alarm below is fired exactly at its due time.
        val start = ownEvent("Dentist", "15")

        fireReminderAlarm(start.timeInMillis - 15 * 60_000L)

        assertEquals(listOf("Dentist"), postedTitles())
        // Grouped under one summary, which opens the reminder pop-up.
        val summary = shadowOf(notificationManager).allNotifications.single { it.flags and Notification.FLAG_GROUP_SUMMARY != 0 }
        assertEquals("my.Frank.EVENT_NOTIFICATION", summary.group)
        assertEquals("my.Frank.EVENT_NOTIFICATION", posted().single().group)
    }

    @Test
    fun eventsWithoutADueReminderRaiseNothing() {
        // The alarms fire at start minus 15 minutes and at start. "Later reminder" falls due at
        // start minus 10 minutes, so neither alarm matches it. "No reminder" has none, and "Done"
        // is checked.
        val start = ownEvent("No reminder", null)
        ownEvent("Later reminder", "10")
        // A checked (done) event is not reminded either.
        ownEvent("Done", "15", checked = true)

        fireReminderAlarm(start.timeInMillis - 15 * 60_000L)
        fireReminderAlarm(start.timeInMillis)

        assertTrue(postedTitles().isEmpty())
    }

    @Test
    fun reminderIsNotPostedWhenRemindersAreTurnedOffOrTheDeviceCalendarIsChosen() = runBlocking {
        val start = ownEvent("Dentist", "15")
        // The due time is start minus 15 minutes, matching the event's reminder.
        val due = Calendar.getInstance().apply { timeInMillis = start.timeInMillis - 15 * 60_000L }
        val scheduler = EventAlarmScheduler()

        // commit() writes the preference synchronously, so the scheduler reads the new value on
        // the next call.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enableAlarm", false).commit()
        // Collection still succeeds here (its result is dereferenced with !!), but with
        // enableAlarm off, showNotifications posts nothing.
        scheduler.showNotifications(app, scheduler.collectDueNotifications(app, due)!!)
        assertTrue(postedTitles().isEmpty())

        // With the device calendar chosen, the own calendar's events are neither collected nor armed.
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putInt("currentCalendar", 1).commit()
        assertNull(scheduler.collectDueNotifications(app, due))
        assertNull(scheduler.findNextAlarmTime(app, Calendar.getInstance()))
    }

    @Test
    fun weeklyEventIsRemindedOnItsWeekdayAndTheNextAlarmIsTheEarliest() = runBlocking {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the array. For tomorrow,
        // the value modulo 7 wraps: on Saturday, 7 % 7 = 0 gives "SU".
        val today = arrayOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]
        val tomorrow = arrayOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7]
        // One repeating on today's weekday, and one started a week ago repeating only on tomorrow's.
        val start = ownEvent("Weekly", "15", "FREQ=WEEKLY;BYDAY=$today")
        // Started exactly a week earlier with a 5-minute reminder. It repeats only on tomorrow's
        // weekday, so it has no occurrence due today.
        CalendarDatabase.getInstance(app)!!.insertSchedule("B", "Tomorrow only", start.timeInMillis - 7 * 86_400_000L,
            start.timeInMillis - 7 * 86_400_000L + 3600_000L, null, "FREQ=WEEKLY;BYDAY=$tomorrow", 0, "5", null, null, null)
        // Its 45-minute reminder falls 15 minutes from now, earlier than Weekly's, 45 minutes from
        // now.
        ownEvent("Sooner", "45")

        // The next alarm is expected at start minus 45 minutes, the earliest reminder among the
        // seeded events.
        assertEquals(start.timeInMillis - 45 * 60_000L, EventAlarmScheduler().findNextAlarmTime(app, Calendar.getInstance()))
        fireReminderAlarm(start.timeInMillis - 15 * 60_000L)
        assertEquals(listOf("Weekly"), postedTitles())
    }

    @Test
    fun anniversaryReminderDueNowIsNotified() {
        val at = minutesAhead(5)
        // Month and day are formatted as zero-padded "MM-dd" in Locale.US, so digits stay ASCII
        // whatever the default locale.
        val today = String.format(Locale.US, "%02d-%02d", at.get(Calendar.MONTH) + 1, at.get(Calendar.DAY_OF_MONTH))
        val time = String.format(Locale.US, "%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))
        // Yearly on today's month and day (dateState 0), reminded on the day itself (alarmDay 0) at that time.
        CalendarDatabase.getInstance(app)!!.insertAnniversary("Wedding day", 0, 0, today, false, 0, time, null, null)
        // Reminders turned off (alarmDay -1) raise nothing.
        CalendarDatabase.getInstance(app)!!.insertAnniversary("Silent", 0, 0, today, false, -1, time, null, null)

        // Fired at the reminder time itself, five minutes ahead, matching the "HH:mm" stored for
        // both anniversaries.
        fireReminderAlarm(at.timeInMillis)

        assertEquals(listOf("Wedding day"), postedTitles())
    }

    @Test
    fun anniversaryReminderADayAheadSaysHowFarTheDayIs() {
        // Same time of day as the previous test, but the stored date is tomorrow's and alarmDay is
        // 1. The reminder is therefore due today at that time.
        val at = minutesAhead(5)
        val tomorrow = (at.clone() as Calendar).apply { add(Calendar.DATE, 1) }
        val date = String.format(Locale.US, "%02d-%02d", tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH))
        val time = String.format(Locale.US, "%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))
        // Yearly on tomorrow's month and day, reminded one day before (alarmDay 1, as the editor stores it).
        CalendarDatabase.getInstance(app)!!.insertAnniversary("Wedding day", 0, 0, date, false, 1, time, null, null)

        fireReminderAlarm(at.timeInMillis)

        assertEquals(listOf("Wedding day"), postedTitles())
        // The body text is "D - " followed by the the_x_th_for_anniversary string formatted with
        // 1, the number of days left.
        assertEquals("D - " + app.getString(my.Frank.R.string.the_x_th_for_anniversary, 1),
            posted().single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun deviceCalendarReminderIsNotifiedWithItsPlace() {
        // Registers the provider from calendarprovider under the calendar authority, so the app's
        // calendar queries read the tables seeded below.
        val provider = Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        // currentCalendar 1 selects the device calendar as the source.
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putInt("currentCalendar", 1).commit()
        val at = minutesAhead(5).timeInMillis
        provider.db.execSQL("insert into calendars(_id, calendar_displayName, calendar_color) values(1, 'Work', -16776961)")
        // Event 7 starts 10 minutes after the alarm and event 8 starts 60 minutes after it.
        provider.db.execSQL("insert into events(_id, calendar_id, title, eventLocation, dtstart, dtend) " +
            "values(7, 1, 'Team meeting [B][!]', 'Main Street 1', ${at + 600_000L}, ${at + 4_200_000L}), (8, 1, 'Later', null, ${at + 3_600_000L}, ${at + 7_200_000L})")
        // An alert row holds its instance and time only; the title, place and colour come from its event and calendar.
        provider.db.execSQL("insert into CalendarAlerts(event_id, begin, end, alarmTime, state, minutes) values" +
            "(7, ${at + 600_000L}, ${at + 4_200_000L}, $at, 1, 10), (8, ${at + 3_600_000L}, ${at + 7_200_000L}, ${at + 1_800_000L}, 0, 30)")

        // The broadcast carries the alarm time as an extra. The notification itself is produced by
        // queued work, which waitForWork runs.
        GoogleCalendarEventReminderBroadcastReceiver().onReceive(app,
            Intent(CalendarContract.ACTION_EVENT_REMINDER).putExtra("alarmTime", at))
        waitForWork("notifyNotification")

        // The posted title drops the bracketed suffix of the stored title.
        assertEquals(listOf("Team meeting"), postedTitles())
        // The event has a location, so the notification carries one action, labelled with the
        // location string.
        assertEquals(app.getString(my.Frank.R.string.location), posted().single().actions.single().title.toString())
        // The calendar's colour is copied into the ActiveEventNotification row of the non-backup
        // database.
        assertEquals(-16776961, RoomDatabaseNonBackupData.getDatabase(app).openHelper.readableDatabase
            .query("select eventColor from ActiveEventNotification").use { it.moveToFirst(); it.getInt(0) })
    }

    @Test
    fun checkedDeviceCalendarEveningEventAtUtcMidnightIsNotReminded() = runBlocking {
        val zone = TimeZone.getDefault()
        // The default time zone is switched so that the event begins in the local evening, while
        // its begin instant is midnight UTC. The finally block restores the zone for the tests
        // that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            val provider = Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
            shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
            // 19:00 in New York on 15 January 2024 is 00:00 UTC on the 16th; its reminder is ten minutes ahead.
            val begin = 1_705_363_200_000L
            provider.db.execSQL("insert into calendars(_id, calendar_displayName, calendar_color) values(1, 'Work', -16776961)")
            provider.db.execSQL("insert into events(_id, calendar_id, title, dtstart, dtend) values(7, 1, 'Dinner', $begin, ${begin + 3_600_000L})")
            provider.db.execSQL("insert into CalendarAlerts(event_id, begin, end, alarmTime, state, minutes) values(7, $begin, ${begin + 3_600_000L}, ${begin - 600_000L}, 1, 10)")
            // The occurrence checked (done) in the day list, which stores its begin.
            RoomDatabaseNonBackupData.getDatabase(app).getTaskCheckedListDao().insertEvent(TaskCheckedListForGoogleCalendar(7, 1, null, begin, 0))

            // Queried at the alert time, ten minutes before begin, the checked occurrence must
            // produce no alerts.
            assertNull(EventAlarmScheduler().queryCalendarAlerts(app, Calendar.getInstance().apply { timeInMillis = begin - 600_000L }))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
