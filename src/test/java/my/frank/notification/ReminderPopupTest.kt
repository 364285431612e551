/*
 * Drives reminders under the AtLocalNoonWithTestWorkManager rule, with TestReminders helpers that
 * create events with a reminder, fire the reminder alarm, and read back posted titles, stored
 * reminder rows and armed reminder alarms. Before every test, setUp allows exact alarms and grants
 * the notification permission. The tests follow one fired alarm to its notification and
 * NotificationDialogActivity2's pop-up, then the chain in which each fired alarm arms the next.
 * They also call both workers directly with bad input and check when
 * GoogleCalendarEventReminderBroadcastReceiver enqueues the unique work notifyNotification.
 */
package my.frank.notification

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import app.alerts.ui.AlertsDialogFragment
import kotlinx.coroutines.runBlocking
import my.Frank.R
import my.db.AtLocalNoonWithTestWorkManager
import my.db.TestReminders.eventWithReminder
import my.db.TestReminders.fireReminderAlarm
import my.db.TestReminders.postedTitles
import my.db.TestReminders.reminderAlarms
import my.db.TestReminders.storedReminderCount
import my.db.TestReminders.waitForWork
import my.db.TestReminders.waitUntil
import my.frank.notification.service.GoogleCalendarEventReminderBroadcastReceiver
import my.frank.notification.service.NotifyNotificationWorker
import my.frank.notification.service.ScheduleNextNotificationWorker
import my.frank.notification.view.NotificationDialogActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/**
 * Reminders (J13) from the alarm on: the alarm's broadcast receiver, the workers that post the notifications and
 * arm the next alarm, and the pop-up (NotificationDialogActivity2 hosting AlertsDialogFragment) that lists the
 * reminders and dismisses them.
 */
@RunWith(RobolectricTestRunner::class)
class ReminderPopupTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarmManager get() = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    @get:Rule val atLocalNoon = AtLocalNoonWithTestWorkManager()

    @Before
    fun setUp() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun dueReminderIsNotifiedListedInThePopUpAndDismissed() {
        // eventWithReminder returns the time its reminder is due, the time the alarm is then fired
        // for.
        val reminderAt = eventWithReminder("Dentist", 5)

        fireReminderAlarm(reminderAt)
        assertTrue(postedTitles().contains("Dentist"))
        assertEquals(1, storedReminderCount())

        // The group's tap opens the pop-up, which lists the reminder.
        val controller = Robolectric.buildActivity(NotificationDialogActivity2::class.java).setup()
        val activity = controller.get()
        // single() fails unless exactly one AlertsDialogFragment is attached to the activity.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<AlertsDialogFragment>().single().dialog!!
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerViewContents)
        // Reads only the rows the RecyclerView has attached, so the list has to be measured and
        // laid out before this sees anything.
        fun listedTitles() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textViewTitle).text.toString() }
        waitUntil("the pop-up lists the reminder") {
            // Each round measures at an exact 1080 width and at most 1920 height and lays out at
            // the measured size, repeating until rows appear, since the list may fill only after
            // an earlier round.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, list.measuredWidth, list.measuredHeight)
            listedTitles().isNotEmpty()
        }
        assertEquals(listOf("Dentist"), listedTitles())

        // Back does not close the pop-up; dismiss clears the notification and its stored row, then closes it.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        // onKeyDown returning false while the activity is not finishing shows back was not taken
        // as a close.
        assertFalse(activity.isFinishing)
        dialog.findViewById<View>(R.id.buttonDismiss).performClick()
        // The activity may finish later than the click, so the test polls before checking the
        // notification and the stored row.
        waitUntil("the pop-up closes") { activity.isFinishing }
        assertFalse(postedTitles().contains("Dentist"))
        assertEquals(0, storedReminderCount())
        controller.destroy()
    }

    @Test
    fun firedAlarmArmsTheNextReminder() {
        // The second event's reminder time is what the alarm armed after the first fires must
        // carry.
        val firstAt = eventWithReminder("Dentist", 5)
        val nextAt = eventWithReminder("Gym", 30)

        fireReminderAlarm(firstAt)

        // The filter keeps only these two titles, so exactly Dentist and not Gym must be posted.
        assertEquals(listOf("Dentist"), postedTitles().filter { it == "Dentist" || it == "Gym" })
        val alarm = reminderAlarms().single()
        assertEquals(nextAt, alarm.triggerAtTime)
        // The alarm's trigger time and its PendingIntent's notificationTime extra both equal
        // nextAt; -1 marks a missing extra.
        assertEquals(nextAt, shadowOf(alarm.operation).savedIntent.getLongExtra("notificationTime", -1))

        // The next alarm in turn notifies the second event and, with nothing left ahead, arms nothing more.
        // The alarm goes off (and leaves the schedule).
        alarmManager.cancel(alarm.operation)
        // Fires the second reminder at the time carried in the alarm's own intent rather than at
        // nextAt directly.
        fireReminderAlarm(shadowOf(alarm.operation).savedIntent.getLongExtra("notificationTime", -1))
        assertTrue(postedTitles().contains("Gym"))
        // With Gym notified and no later reminder left, the schedule stays empty.
        assertTrue(reminderAlarms().isEmpty())
    }

    /**
     * runBlocking gives the direct doWork calls a coroutine to run in on the test thread.
     */
    @Test
    fun workersFailWithoutTheirTimeAndAnUnknownTypePostsNothing() = runBlocking {
        eventWithReminder("Dentist", 5)
        // Built with no input data, both workers return failure, and the scheduling worker arms no
        // alarm although an event with a reminder exists.
        assertEquals(ListenableWorker.Result.failure(), TestListenableWorkerBuilder<NotifyNotificationWorker>(app).build().doWork())
        assertEquals(ListenableWorker.Result.failure(), TestListenableWorkerBuilder<ScheduleNextNotificationWorker>(app).build().doWork())
        assertTrue(reminderAlarms().isEmpty())

        // A valid time with notificationEventType 7 still succeeds but posts nothing.
        val unknownType = TestListenableWorkerBuilder<NotifyNotificationWorker>(app)
            .setInputData(workDataOf("notificationTime" to System.currentTimeMillis(), "notificationEventType" to 7)).build()
        assertEquals(ListenableWorker.Result.success(), unknownType.doWork())
        assertTrue(postedTitles().isEmpty())
    }

    @Test
    fun deviceCalendarReminderBroadcastIsTakenOnlyForTheDeviceCalendarWithPermission() {
        // The receiver is called directly with this intent rather than through a broadcast.
        val reminder = Intent(CalendarContract.ACTION_EVENT_REMINDER).putExtra("alarmTime", 1_700_000_000_000L)
        fun notifyWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("notifyNotification").get()

        // Own calendar chosen: ignored, even with the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        // currentCalendar is not written yet at this point, so the own calendar is the chosen one.
        GoogleCalendarEventReminderBroadcastReceiver().onReceive(app, reminder)
        // Device calendar chosen, but another action or no permission: ignored.
        app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putInt("currentCalendar", 1).commit()
        GoogleCalendarEventReminderBroadcastReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_ON).putExtra("alarmTime", 1L))
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR)
        GoogleCalendarEventReminderBroadcastReceiver().onReceive(app, reminder)
        assertTrue(notifyWork().isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        GoogleCalendarEventReminderBroadcastReceiver().onReceive(app, reminder)
        // waitForWork waits on the unique work before its single entry is checked to have
        // succeeded.
        waitForWork("notifyNotification")
        assertEquals(WorkInfo.State.SUCCEEDED, notifyWork().single().state)
    }
}
