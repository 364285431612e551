/*
 * Drives the reminder pop-up (NotificationDialogActivity2 with its AlertsDialogFragment),
 * DescriptionDialogActivity and the alarm screen AlarmAlert under Robolectric, each test inside
 * the AtLocalNoonWithTestWorkManager rule. Each test first seeds its data: Room rows plus posted
 * notifications through show(), a reminder through eventWithReminder, or rows written straight
 * into the SQLite tables of the provider registered for CalendarContract.AUTHORITY. It then starts
 * the screen with Robolectric.buildActivity, clicks its views, and polls with waitUntil wherever
 * the screen fills in on its own. The checks read back views, started intents, posted
 * notifications, the unique work "scheduleNextNotification" and the provider's alert states.
 */
package app.alerts

import android.Manifest
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.media.MediaPlayer
import android.net.Uri
import android.provider.CalendarContract
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import app.alerts.ui.AlertsDialogFragment
import app.data.ActiveEventNotification
import my.Frank.AlarmAlert
import my.Frank.Frank
import my.Frank.R
import my.db.AtLocalNoonWithTestWorkManager
import my.db.RoomDatabaseNonBackupData
import my.db.SettingDatabase
import calendarprovider.CalendarProviderStandIn
import my.db.TestReminders.eventWithReminder
import my.db.TestReminders.idleMainLooper
import my.db.TestReminders.postedTitles
import my.db.TestReminders.storedReminderCount
import my.db.TestReminders.waitUntil
import my.frank.notification.view.DescriptionDialogActivity
import my.frank.notification.view.NotificationDialogActivity2
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import kotlin.concurrent.thread

/**
 * The reminder pop-up's own rules (J13), beyond what ReminderPopupTest covers: which notifications the alert list
 * shows and how a row looks and acts, dismissing device-calendar alerts, the description dialog, and the older
 * alarm screen AlarmAlert (ringtone, vibration, its ongoing notification, dismiss).
 */
@RunWith(RobolectricTestRunner::class)
class AlertsDialogTest {
    /**
     * A getter rather than a stored value, so every use asks RuntimeEnvironment again and always
     * gets the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is also a getter, so the manager always belongs to the current application; the shadow
     * of this manager is what the tests read posted notifications from.
     */
    private val notificationManager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * JUnit finds rules through public members, so the annotation sits on the getter; the rule
     * wraps every test of this class.
     */
    @get:Rule val atLocalNoon = AtLocalNoonWithTestWorkManager()

    @Before
    fun setUp() {
        // Granted before anything is posted, because the tests read posted notifications back;
        // setUp runs before each test, so each test starts with the grant.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Any sound the alarm screen loads plays for ten minutes.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(600_000, 0) }
    }

    /** The device calendar's alerts by id, with their state. */
    private fun CalendarProviderStandIn.alertStates() = db.rawQuery("select _id, state from CalendarAlerts order by _id", null)
        .use { c -> buildMap { while (c.moveToNext()) put(c.getInt(0), c.getInt(1)) } }

    /**
     * This is the same "preference" file, in private mode, that the app code reads
     * "currentCalendar" from; the tests write to it with commit() so the value is on disk before
     * the screen starts.
     */
    private fun prefs() = app.getSharedPreferences("preference", Context.MODE_PRIVATE)

    // ---- the pop-up's list (AlertsDialogFragment + PlaceAdapter) ----

    private fun row(id: Int, title: String, priority: String?, location: String?, description: String?, category: Int = 1) =
        ActiveEventNotification(id, 0L, title, "Today 10:00", priority, 500 + id, "2026-12-17", category,
            0xFF3366CC.toInt(), 1_000_000L + id, false, location, description)

    /** Stores the rows and posts a notification for each, in the event group unless inGroup says otherwise. */
    private fun show(vararg rows: Pair<ActiveEventNotification, Boolean>) {
        // Room rejects queries on the main thread by default, and the Robolectric test runs on
        // that thread, so the insert runs on a worker thread and join() waits for it before any
        // notification is posted.
        thread { RoomDatabaseNonBackupData.getDatabase(app).getEventDao().insertAll(rows.map { it.first }) }.join()
        // Each pair is a row and whether its notification joins the event group; only grouped ones
        // end up in the pop-up's list (the first test posts three but expects two rows).
        for ((item, inGroup) in rows) {
            // The builder sets a small icon because a notification without one cannot be posted.
            val builder = NotificationCompat.Builder(app, "channel_id_notification").setSmallIcon(R.drawable.aa_calendar2)
                .setContentTitle(item.eventTitle)
            // This group key is what marks a notification as an event reminder for the pop-up.
            if (inGroup) builder.setGroup("my.Frank.EVENT_NOTIFICATION")
            // The notification is posted under the row's notificationId, which ties the
            // notification to its stored row.
            notificationManager.notify(item.notificationId, builder.build())
        }
    }

    /**
     * Starts the pop-up through setup(), takes the dialog of its single AlertsDialogFragment and
     * returns the activity with the dialog's list once that list shows the expected number of
     * rows.
     */
    private fun openPopUp(expectedRows: Int): Pair<NotificationDialogActivity2, RecyclerView> {
        val activity = Robolectric.buildActivity(NotificationDialogActivity2::class.java).setup().get()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<AlertsDialogFragment>().single().dialog!!
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerViewContents)
        // The adapter fills in on its own, so this polls; a RecyclerView only creates row views
        // when it is laid out, so every attempt measures and lays out again before it counts.
        waitUntil("the pop-up lists $expectedRows rows") {
            // The width is an exact 1080 and the height is at most 4000, so there is room for
            // every row and childCount can reach the full count.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, list.measuredWidth, list.measuredHeight)
            list.childCount == expectedRows
        }
        return activity to list
    }

    /**
     * single() fails when no row carries the title or when more than one does, so the titles
     * within a test must be unique.
     */
    private fun RecyclerView.rowTitled(title: String): View = (0 until childCount).map { getChildAt(it) }
        .single { it.findViewById<TextView>(R.id.textViewTitle).text.toString() == title }

    @Test
    fun popUpListsOnlyEventNotificationsWithTheirBadgeLocationAndDescription() {
        // Dentist has every optional field and Gym has none; "Not a reminder" is posted outside
        // the group, which is why the pop-up must show only 2 rows.
        show(row(1, "Dentist", "A", "Main Street 5", "Bring the card") to true,
            row(2, "Gym", null, null, null) to true,
            row(3, "Not a reminder", null, null, null) to false)

        val (activity, list) = openPopUp(2)

        // With priority "A", a location and a description, the badge and both icons show, and the
        // summary is the row's time text.
        val full = list.rowTitled("Dentist")
        assertEquals(View.VISIBLE, full.findViewById<View>(R.id.cardViewPriority).visibility)
        assertEquals("A", full.findViewById<TextView>(R.id.textViewPriority).text.toString())
        assertEquals("Today 10:00", full.findViewById<TextView>(R.id.textViewSummary).text.toString())
        assertEquals(View.VISIBLE, full.findViewById<View>(R.id.imageViewLocation).visibility)
        assertEquals(View.VISIBLE, full.findViewById<View>(R.id.imageViewDescription).visibility)

        // With null priority, location and description, all three views are GONE rather than
        // empty.
        val bare = list.rowTitled("Gym")
        assertEquals(View.GONE, bare.findViewById<View>(R.id.cardViewPriority).visibility)
        assertEquals(View.GONE, bare.findViewById<View>(R.id.imageViewLocation).visibility)
        assertEquals(View.GONE, bare.findViewById<View>(R.id.imageViewDescription).visibility)

        // The description icon shows the description; the location icon asks a map app for the place.
        full.findViewById<View>(R.id.imageViewDescription).performClick()
        // Runs the posted click work, so the dialog exists before getLatestDialog is read.
        idleMainLooper()
        val description = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Bring the card", shadowOf(description).message.toString())
        // Dismissed so that it does not linger over the clicks that follow.
        description.dismiss()
        full.findViewById<View>(R.id.imageViewLocation).performClick()
        // The space in "Main Street 5" is encoded as %20 in the geo query; nextStartedActivity
        // removes this intent, so the next read sees the row's own intent.
        assertEquals(Uri.parse("geo:0,0?q=Main%20Street%205"), shadowOf(app).nextStartedActivity.data)

        // A tap on the row opens the event in the main screen and closes the pop-up.
        full.findViewById<View>(R.id.layoutForm).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Frank::class.java.name, opened.component!!.className)
        // The row was built with id 1, so the event id is 500 + 1 = 501, the date is the row's
        // "2026-12-17", and the notification id is 1.
        assertEquals(501, opened.getIntExtra("eventId", -1))
        assertEquals("2026-12-17", opened.getStringExtra("dateOfNotificationDialogItem"))
        assertEquals(1, opened.getIntExtra("notificationId", -1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dismissMarksTheDeviceCalendarAlertsOfListedEventsDismissedOnlyWithPermission() {
        // Registers the provider class under the calendar authority, so the app's content-resolver
        // calls reach its db, which the test also writes to directly.
        val provider = Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        fun alert(id: Int, eventId: Int, state: Int) = provider.db.execSQL(
            "insert into CalendarAlerts(_id, event_id, begin, alarmTime, state) values (?, ?, 0, 0, ?)", arrayOf(id, eventId, state))
        // Device-calendar rows have category 0 (their event ids are 501 and 502); an own-calendar row has category 1.
        alert(11, 501, CalendarContract.CalendarAlerts.STATE_FIRED)
        // Alerts 11 and 12 belong to the listed device-calendar events 501 and 502, 13 belongs to
        // the own-calendar event 503, and 14 belongs to no listed event; only 11 and 12 should be
        // dismissed.
        alert(12, 502, CalendarContract.CalendarAlerts.STATE_SCHEDULED)
        alert(13, 503, CalendarContract.CalendarAlerts.STATE_FIRED)
        alert(14, 999, CalendarContract.CalendarAlerts.STATE_FIRED)

        // Without WRITE_CALENDAR the alerts stay, while the list's notifications and rows still go.
        show(row(1, "Call", null, null, null, 0) to true)
        // A var, so the second round can reuse the name for its new activity.
        var (activity, _) = openPopUp(1)
        activity.supportFragmentManager.fragments.filterIsInstance<AlertsDialogFragment>().single().dialog!!
            .findViewById<View>(R.id.buttonDismiss).performClick()
        // The dismiss finishes asynchronously, so this polls isFinishing.
        waitUntil("the pop-up closes") { activity.isFinishing }
        // Alert 11 keeps STATE_FIRED because WRITE_CALENDAR was not granted at that point.
        assertEquals(CalendarContract.CalendarAlerts.STATE_FIRED, provider.alertStates()[11])
        // Even without the permission, every posted reminder notification is gone.
        assertTrue(postedTitles().isEmpty())

        // From here on the app holds WRITE_CALENDAR, and the second round shows three rows, two
        // from the device calendar (category 0) and one from the own calendar.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR)
        show(row(1, "Call", null, null, null, 0) to true, row(2, "Meeting", null, null, null, 0) to true,
            row(3, "Own event", null, null, null, 1) to true)
        // .first keeps the activity and drops the list.
        activity = openPopUp(3).first
        activity.supportFragmentManager.fragments.filterIsInstance<AlertsDialogFragment>().single().dialog!!
            .findViewById<View>(R.id.buttonDismiss).performClick()
        waitUntil("the pop-up closes") { activity.isFinishing }
        val dismissed = CalendarContract.CalendarAlerts.STATE_DISMISSED
        // Both FIRED and SCHEDULED alerts of the listed device events (11, 12) become DISMISSED,
        // while the own event's alert 13 and the unrelated alert 14 keep FIRED.
        assertEquals(mapOf(11 to dismissed, 12 to dismissed, 13 to CalendarContract.CalendarAlerts.STATE_FIRED,
            14 to CalendarContract.CalendarAlerts.STATE_FIRED), provider.alertStates())
        assertTrue(postedTitles().isEmpty())
        // Besides the notifications, the stored reminder rows are also cleared.
        assertEquals(0, storedReminderCount())
    }

    @Test
    fun descriptionDialogShowsTheDescriptionAndClosingItClosesItsScreen() {
        // The text comes in the intent extra "description", and setup() runs the whole lifecycle,
        // which shows the dialog.
        val controller = Robolectric.buildActivity(DescriptionDialogActivity::class.java,
            Intent(app, DescriptionDialogActivity::class.java).putExtra("description", "Room 4, second floor")).setup()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Room 4, second floor", shadowOf(dialog).message.toString())
        // The dialog's title is the string resource R.string.description.
        assertEquals(app.getString(R.string.description), shadowOf(dialog).title.toString())

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the button's posted work before finishing is checked.
        idleMainLooper()
        assertTrue(controller.get().isFinishing)
    }

    // ---- the older alarm screen (AlarmAlert) ----

    private fun AlarmAlert.listedTitles(): List<String> {
        // Asks the ListView's adapter directly with getView for each position, so the titles are
        // read without measuring or laying out the list.
        val list = findViewById<ListView>(R.id.listViewContents)
        return (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.textViewTitle).text.toString()
        }
    }

    /**
     * Reads AlarmAlert's private field mediaPlayer by reflection, so renaming that field breaks
     * these tests; it returns null while no player is held.
     */
    private fun AlarmAlert.player() = AlarmAlert::class.java.getDeclaredField("mediaPlayer")
        .apply { isAccessible = true }.get(this) as MediaPlayer?

    @Test
    fun alarmScreenRingsVibratesAndListsTheDueReminderUntilDismissed() {
        eventWithReminder("Dentist", 0)
        // Written with commit() before the screen is built, so the screen can read it during
        // setup().
        prefs().edit().putInt("reminderStyle", 1).commit()

        // The controller is kept so the test can destroy the activity at its end.
        val controller = Robolectric.buildActivity(AlarmAlert::class.java).setup()
        val screen = controller.get()
        assertEquals(listOf("Dentist"), screen.listedTitles())
        assertEquals(app.getString(R.string.dismiss), screen.findViewById<TextView>(R.id.textViewDismiss).text.toString())

        // The ongoing notification stands for the alarm; sound and vibration play once (repeat style 0).
        val ongoing = shadowOf(notificationManager).getNotification(77856784)
        assertEquals("Dentist", ongoing.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away while the alarm runs.
        assertTrue(ongoing.flags and Notification.FLAG_ONGOING_EVENT != 0)
        // The player is started asynchronously, so this polls; setUp gives each loaded sound
        // 600000 ms, so it cannot finish during the test.
        waitUntil("the alarm sounds") {
            screen.player()?.let { shadowOf(it).state == ShadowMediaPlayer.State.STARTED } == true
        }
        val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator
        waitUntil("the alarm vibrates") { shadowOf(vibrator).pattern != null }
        // The asserted pattern holds nine timings: a 0 ms start, then on-off steps of 100 and 300
        // ms, and a final 0.
        assertArrayEquals(longArrayOf(0, 100, 100, 300, 300, 100, 100, 300, 0), shadowOf(vibrator).pattern)
        // The next reminder is planned again.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("scheduleNextNotification").get().isNotEmpty())

        // Dismiss must finish the screen, cancel the ongoing notification, and after destroy leave
        // no player.
        screen.findViewById<View>(R.id.buttonDismiss).performClick()
        assertTrue(screen.isFinishing)
        assertNull(shadowOf(notificationManager).getNotification(77856784))
        controller.destroy()
        assertNull(screen.player())
    }

    @Test
    fun alarmScreenTurnedOffClosesAtOnceAndStillPlansTheNextReminder() {
        eventWithReminder("Dentist", 0)
        // With alarmType 0 in setting.db, the screen closes at once: no content view, no
        // notification and no player, yet the next reminder work is still enqueued.
        setSetting("alarmType", 0)

        val screen = Robolectric.buildActivity(AlarmAlert::class.java).setup().get()
        assertTrue(screen.isFinishing)
        // A null list view means the screen never set its content.
        assertNull(screen.findViewById<View>(R.id.listViewContents))
        assertTrue(shadowOf(notificationManager).allNotifications.isEmpty())
        assertNull(screen.player())
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("scheduleNextNotification").get().isNotEmpty())
    }

    @Test
    fun alarmScreenOfTheDeviceCalendarListsItsDueAlertsAndDismissMarksThem() {
        // The device-calendar case reads events and CalendarAlerts from this provider's tables.
        val provider = Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        val now = System.currentTimeMillis()
        // Adds an all-day event with id 100 + id that starts an hour from now, and one alert of it
        // with the given alarm time and state.
        fun alert(id: Int, title: String, alarmTime: Long, state: Int) {
            provider.db.execSQL("insert into events(_id, title, dtstart, dtend, allDay) values (?, ?, ?, ?, 1)",
                arrayOf(100 + id, title, now + 3_600_000L, now + 90_000_000L))
            provider.db.execSQL("insert into CalendarAlerts(_id, event_id, begin, end, alarmTime, state, minutes) values (?, ?, ?, ?, ?, ?, 60)",
                arrayOf(id, 100 + id, now + 3_600_000L, now + 90_000_000L, alarmTime, state))
        }
        // Flight (fired 2 min ago) and Checkout (scheduled, due 1 min ago) are due; Seen is
        // already dismissed; Later is due in 10 min, so only the first two are listed.
        alert(1, "Flight", now - 120_000L, CalendarContract.CalendarAlerts.STATE_FIRED)
        alert(2, "Checkout", now - 60_000L, CalendarContract.CalendarAlerts.STATE_SCHEDULED)
        alert(3, "Seen", now - 60_000L, CalendarContract.CalendarAlerts.STATE_DISMISSED)
        alert(4, "Later", now + 600_000L, CalendarContract.CalendarAlerts.STATE_SCHEDULED)
        // An earlier reminder of the flight, fired too: alerts read by instance give the flight once
        provider.db.execSQL("insert into CalendarAlerts(_id, event_id, begin, end, alarmTime, state, minutes) values (5, 101, ?, ?, ?, 1, 90)",
            arrayOf(now + 3_600_000L, now + 90_000_000L, now - 1_800_000L))
        // currentCalendar 1 makes the alarm screen read the device calendar instead of the own
        // reminders.
        prefs().edit().putInt("currentCalendar", 1).commit()

        val controller = Robolectric.buildActivity(AlarmAlert::class.java).setup()
        val screen = controller.get()
        assertEquals(listOf("Flight", "Checkout"), screen.listedTitles())

        // On this screen dismiss is the text view textViewDismiss.
        screen.findViewById<View>(R.id.textViewDismiss).performClick()
        assertTrue(screen.isFinishing)
        val dismissed = CalendarContract.CalendarAlerts.STATE_DISMISSED
        val states = provider.alertStates()
        // Alerts 1 and 5 are taken out; of the rest, Checkout's alert 2 becomes DISMISSED, alert 3
        // was already dismissed, and Later's alert 4 stays SCHEDULED.
        assertEquals(mapOf(2 to dismissed, 3 to dismissed, 4 to CalendarContract.CalendarAlerts.STATE_SCHEDULED), states - setOf(1, 5))
        // Only one of the flight's two alerts is the listed one, so the test asks just that at
        // least one of them is dismissed.
        assertTrue(dismissed in listOf(states[1], states[5])) // the flight's listed alert
        controller.destroy()
    }

    /** Writes a column of setting.db's one setting row, as the settings screen would. */
    private fun setSetting(column: String, value: Int) {
        // Called first so that setting.db and its row exist before the raw update opens the file.
        SettingDatabase.getInstance(app)
        // The update has no where clause, so it sets the column on every row of setting.
        SQLiteDatabase.openDatabase(app.getDatabasePath("setting.db").path, null, SQLiteDatabase.OPEN_READWRITE)
            .use { it.execSQL("update setting set $column = ?", arrayOf(value)) }
    }
}
