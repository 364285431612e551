/*
 * Checks under Robolectric that each re-planning trigger runs the scheduleNextNotification work
 * and leaves exactly the expected reminder alarm. The triggers are boot, package replacement, time
 * and time-zone changes, the midnight action, the alarm-service broadcast, and an editor result
 * reaching Frank. TestReminders.eventWithReminder stores an event and returns its reminder time.
 * waitForWork waits for the named unique works, and reminderAlarms lists the alarms that were set.
 * Each test runs under the atLocalNoon rule, with exact alarms allowed before it starts.
 */
package my.renvoVel

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.work.WorkInfo
import androidx.work.WorkManager
import my.Frank.Frank
import my.Frank.R
import my.db.AtLocalNoonWithTestWorkManager
import my.db.TestReminders
import my.db.TestReminders.reminderAlarms
import my.db.TestReminders.waitForWork
import org.junit.Assert.assertEquals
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
 * Re-arming (J13): boot, time change and the midnight broadcast reach the manifest's renvoVel receivers, whose
 * workers plan the next reminder alarm through app.reminder.EventAlarmScheduler; so does an editor's save that
 * reaches the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class RearmTest {
    /**
     * A getter, so each use reads the application Robolectric has set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @get:Rule val atLocalNoon = AtLocalNoonWithTestWorkManager()

    @Before
    fun setUp() {
        // Makes AlarmManager report that exact alarms may be scheduled, so the scheduler can set
        // one.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    /** An own-calendar event (of no priority) whose 10-minute reminder falls minutesFromNow minutes from now; returns that time. */
    private fun eventWithReminder(title: String, minutesFromNow: Int) = TestReminders.eventWithReminder(title, minutesFromNow, priority = "")

    @Test
    fun bootBroadcastRearmsTheDueReminder() {
        val reminderAt = eventWithReminder("Dentist", 30)

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Waits for the receiver's "bootOrReinstall" work and then for the scheduling work it
        // leads to.
        waitForWork("bootOrReinstall", "scheduleNextNotification")

        // single() fails on zero alarms as well as on more than one.
        val alarm = reminderAlarms().single()
        assertEquals(reminderAt, alarm.triggerAtTime)
        // The alarm's pending intent carries the reminder time as "notificationTime"; -1 is only
        // the default for when the extra is missing.
        assertEquals(reminderAt, shadowOf(alarm.operation).savedIntent.getLongExtra("notificationTime", -1))
        assertEquals(WorkInfo.State.SUCCEEDED,
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("bootOrReinstall").get().single().state)
    }

    @Test
    fun timeAndTimeZoneChangesRearmLikeBootAndOtherActionsAreIgnored() {
        val reminderAt = eventWithReminder("Gym", 20)

        // A broadcast the receiver does not list starts no work.
        ReceiverForBootOrDateTimeChanged().onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        // The receiver is called directly with an action it does not handle, and the unique work
        // list stays empty.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("bootOrReinstall").get().isEmpty())

        for (action in listOf(Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // Resetting clears earlier alarms and the exact-alarm flag, so each action must arm
            // its own alarm; the flag is then set again.
            ShadowAlarmManager.reset()
            ShadowAlarmManager.setCanScheduleExactAlarms(true)
            app.sendBroadcast(Intent(action))
            waitForWork("bootOrReinstall", "scheduleNextNotification")
            // The action is the assertion message, so a failure names the broadcast that did not
            // re-arm.
            assertEquals(action, listOf(reminderAt), reminderAlarms().map { it.triggerAtTime })
        }
    }

    @Test
    fun bootPlansFromNowAndMidnightFromTheStartOfToday() {
        // This reminder was due earlier today: a boot (planning from now) passes it by, the midnight run
        // (planning from 00:00) arms it again.
        val earlierAt = eventWithReminder("Breakfast", -60)

        // The reminder lies 60 minutes in the past, so planning from now finds nothing to arm
        // after the boot.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        waitForWork("bootOrReinstall", "scheduleNextNotification")
        assertTrue(reminderAlarms().isEmpty())

        // The midnight run plans from 00:00 today, so the earlier reminder is still ahead of that
        // point and gets armed.
        app.sendBroadcast(Intent("com.c_shock.MIDNIGHT"))
        waitForWork("midnight", "scheduleNextNotification")
        assertEquals(listOf(earlierAt), reminderAlarms().map { it.triggerAtTime })
    }

    @Test
    fun midnightReceiverTakesOnlyTheMidnightAction() {
        val reminderAt = eventWithReminder("Lunch", 15)

        // Neither a different action with a context nor the right action with a null context
        // starts the midnight work.
        MidnightBroadcastReceiver().onReceive(app, Intent("com.example.MIDNIGHT"))
        MidnightBroadcastReceiver().onReceive(null, Intent("com.c_shock.MIDNIGHT"))
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("midnight").get().isEmpty())

        MidnightBroadcastReceiver().onReceive(app, Intent("com.c_shock.MIDNIGHT"))
        waitForWork("midnight", "scheduleNextNotification")
        assertEquals(listOf(reminderAt), reminderAlarms().map { it.triggerAtTime })
    }

    @Test
    fun anEditorsSaveReachingTheMainScreenRearmsTheReminder() {
        // Turns off the first-open flag and selects calendar 0 before Frank starts.
        app.getSharedPreferences("preference", 0).edit().putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 0).commit()
        val frank = Robolectric.buildActivity(Frank::class.java).setup().get()
        // Frank's own start already runs the scheduling work; with no events stored it sets no
        // alarm.
        waitForWork("scheduleNextNotification")
        assertTrue(reminderAlarms().isEmpty())
        frank.findViewById<View>(R.id.floatingActionButtonAdd).performClick() // the month view's add: AddTaskMaterial
        val editor = shadowOf(frank).nextStartedActivity
        // The event is stored before the result is delivered, standing for what the editor saved.
        val reminderAt = eventWithReminder("Dentist", 30) // what the editor saved
        shadowOf(frank).receiveResult(editor, Activity.RESULT_OK, Intent())
        waitForWork("scheduleNextNotification")
        assertEquals(listOf(reminderAt), reminderAlarms().map { it.triggerAtTime })
    }

    @Test
    fun alarmServiceTickReplansTheReminderAlarm() {
        val reminderAt = eventWithReminder("Call", 45)

        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(Intent("com.c_shock.broadcastAlarmService").setPackage(app.packageName))
        waitForWork("scheduleNextNotification")
        assertEquals(listOf(reminderAt), reminderAlarms().map { it.triggerAtTime })
    }
}
