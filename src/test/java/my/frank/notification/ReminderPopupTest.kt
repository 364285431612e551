package my.frank.notification

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.CalendarContract
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import app.alerts.ui.AlertsDialogFragment
import kotlinx.coroutines.runBlocking
import my.Frank.R
import my.db.CalendarDatabase
import my.db.RoomDatabaseNonBackupData
import my.db.TestDatabases
import my.frank.notification.service.EventNotificationBroadcastReceiver
import my.frank.notification.service.GoogleCalendarEventReminderBroadcastReceiver
import my.frank.notification.service.NotifyNotificationWorker
import my.frank.notification.service.ScheduleNextNotificationWorker
import my.frank.notification.view.NotificationDialogActivity2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/**
 * Reminders (J13) from the alarm on: the alarm's broadcast receiver, the workers that post the notifications and
 * arm the next alarm, and the pop-up (NotificationDialogActivity2 hosting AlertsDialogFragment) that lists the
 * reminders and dismisses them.
 */
@RunWith(RobolectricTestRunner::class)
class ReminderPopupTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarmManager get() = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val notificationManager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val defaultTimeZone: TimeZone = TimeZone.getDefault()

    @Before
    fun setUp() {
        // Local noon, so a reminder some minutes ahead stays within today whenever the test runs.
        val utcHour = ((System.currentTimeMillis() / 3_600_000L) % 24).toInt()
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)))
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        TestDatabases.reset()
        TimeZone.setDefault(defaultTimeZone)
    }

    /** An own-calendar event whose 10-minute reminder falls minutesFromNow minutes from now; returns that time. */
    private fun eventWithReminder(title: String, minutesFromNow: Int): Long {
        val start = Calendar.getInstance().apply {
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            add(Calendar.MINUTE, minutesFromNow + 10)
        }
        CalendarDatabase.getInstance(app)!!.insertSchedule("A", title, start.timeInMillis, start.timeInMillis + 3600_000L,
            null, null, 0, "10", null, null, null)
        return start.timeInMillis - 600_000L
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Polls (the workers and Room run off the test thread) until the condition holds. */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what")
    }

    private fun waitForWork(vararg names: String) = waitUntil(names.joinToString()) {
        names.all { name ->
            WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().let { it.isNotEmpty() && it.all { w -> w.state.isFinished } }
        }
    }

    private fun postedTitles() = shadowOf(notificationManager).allNotifications
        .mapNotNull { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() }

    private fun reminderAlarms() = shadowOf(alarmManager).scheduledAlarms.filter {
        shadowOf(it.operation).savedIntent.component?.className == EventNotificationBroadcastReceiver::class.java.name
    }

    private fun storedReminderCount() = RoomDatabaseNonBackupData.getDatabase(app).openHelper.readableDatabase
        .query("select count(*) from ActiveEventNotification").use { it.moveToFirst(); it.getInt(0) }

    private fun fireAlarm(notificationTime: Long) {
        EventNotificationBroadcastReceiver().onReceive(app, Intent(app, EventNotificationBroadcastReceiver::class.java)
            .putExtra("notificationTime", notificationTime))
        waitForWork("notifyNotification", "scheduleNextNotification")
    }

    @Test
    fun dueReminderIsNotifiedListedInThePopUpAndDismissed() {
        val reminderAt = eventWithReminder("Dentist", 5)

        fireAlarm(reminderAt)
        assertTrue(postedTitles().contains("Dentist"))
        assertEquals(1, storedReminderCount())

        // The group's tap opens the pop-up, which lists the reminder.
        val controller = Robolectric.buildActivity(NotificationDialogActivity2::class.java).setup()
        val activity = controller.get()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<AlertsDialogFragment>().single().dialog!!
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerViewContents)
        fun listedTitles() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textViewTitle).text.toString() }
        waitUntil("the pop-up lists the reminder") {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, list.measuredWidth, list.measuredHeight)
            listedTitles().isNotEmpty()
        }
        assertEquals(listOf("Dentist"), listedTitles())

        // Back does not close the pop-up; dismiss clears the notification and its stored row, then closes it.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(activity.isFinishing)
        dialog.findViewById<View>(R.id.buttonDismiss).performClick()
        waitUntil("the pop-up closes") { activity.isFinishing }
        assertFalse(postedTitles().contains("Dentist"))
        assertEquals(0, storedReminderCount())
        controller.destroy()
    }

    @Test
    fun firedAlarmArmsTheNextReminder() {
        val firstAt = eventWithReminder("Dentist", 5)
        val nextAt = eventWithReminder("Gym", 30)

        fireAlarm(firstAt)

        assertEquals(listOf("Dentist"), postedTitles().filter { it == "Dentist" || it == "Gym" })
        val alarm = reminderAlarms().single()
        assertEquals(nextAt, alarm.triggerAtTime)
        assertEquals(nextAt, shadowOf(alarm.operation).savedIntent.getLongExtra("notificationTime", -1))

        // The next alarm in turn notifies the second event and, with nothing left ahead, arms nothing more.
        // The alarm goes off (and leaves the schedule).
        alarmManager.cancel(alarm.operation)
        fireAlarm(shadowOf(alarm.operation).savedIntent.getLongExtra("notificationTime", -1))
        assertTrue(postedTitles().contains("Gym"))
        assertTrue(reminderAlarms().isEmpty())
    }

    @Test
    fun workersFailWithoutTheirTimeAndAnUnknownTypePostsNothing() = runBlocking {
        eventWithReminder("Dentist", 5)
        assertEquals(ListenableWorker.Result.failure(), TestListenableWorkerBuilder<NotifyNotificationWorker>(app).build().doWork())
        assertEquals(ListenableWorker.Result.failure(), TestListenableWorkerBuilder<ScheduleNextNotificationWorker>(app).build().doWork())
        assertTrue(reminderAlarms().isEmpty())

        val unknownType = TestListenableWorkerBuilder<NotifyNotificationWorker>(app)
            .setInputData(workDataOf("notificationTime" to System.currentTimeMillis(), "notificationEventType" to 7)).build()
        assertEquals(ListenableWorker.Result.success(), unknownType.doWork())
        assertTrue(postedTitles().isEmpty())
    }

    @Test
    fun deviceCalendarReminderBroadcastIsTakenOnlyForTheDeviceCalendarWithPermission() {
        val reminder = Intent(CalendarContract.ACTION_EVENT_REMINDER).putExtra("alarmTime", 1_700_000_000_000L)
        fun notifyWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("notifyNotification").get()

        // Own calendar chosen: ignored, even with the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        GoogleCalendarEventReminderBroadcastReceiver().onReceive(app, reminder)
        // Device calendar chosen, but another action or no permission: ignored.
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putInt("currentCalendar", 1).commit()
        GoogleCalendarEventReminderBroadcastReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_ON).putExtra("alarmTime", 1L))
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR)
        GoogleCalendarEventReminderBroadcastReceiver().onReceive(app, reminder)
        assertTrue(notifyWork().isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        GoogleCalendarEventReminderBroadcastReceiver().onReceive(app, reminder)
        waitForWork("notifyNotification")
        assertEquals(WorkInfo.State.SUCCEEDED, notifyWork().single().state)
    }
}
