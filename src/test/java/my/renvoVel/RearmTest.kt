package my.renvoVel

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import my.db.CalendarDatabase
import my.db.TestDatabases
import my.frank.notification.service.EventNotificationBroadcastReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/**
 * Re-arming (J13): boot, time change and the midnight broadcast reach the manifest's renvoVel receivers, whose
 * workers plan the next reminder alarm through app.reminder.EventAlarmScheduler.
 */
@RunWith(RobolectricTestRunner::class)
class RearmTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarmManager get() = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val defaultTimeZone: TimeZone = TimeZone.getDefault()

    @Before
    fun setUp() {
        // Local noon, so a reminder some minutes ahead or behind stays within today whenever the test runs.
        val utcHour = ((System.currentTimeMillis() / 3_600_000L) % 24).toInt()
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)))
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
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
        CalendarDatabase.getInstance(app)!!.insertSchedule("", title, start.timeInMillis, start.timeInMillis + 3600_000L,
            null, null, 0, "10", null, null, null)
        return start.timeInMillis - 600_000L
    }

    /** Waits until the unique works named have finished (the workers are coroutines off the test thread). */
    private fun waitForWork(vararg names: String) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val infos = names.map { WorkManager.getInstance(app).getWorkInfosForUniqueWork(it).get() }
            if (infos.all { list -> list.isNotEmpty() && list.all { it.state.isFinished } }) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out: ${names.joinToString()}")
    }

    private fun reminderAlarms() = shadowOf(alarmManager).scheduledAlarms.filter {
        shadowOf(it.operation).savedIntent.component?.className == EventNotificationBroadcastReceiver::class.java.name
    }

    @Test
    fun bootBroadcastRearmsTheDueReminder() {
        val reminderAt = eventWithReminder("Dentist", 30)

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        waitForWork("bootOrReinstall", "scheduleNextNotification")

        val alarm = reminderAlarms().single()
        assertEquals(reminderAt, alarm.triggerAtTime)
        assertEquals(reminderAt, shadowOf(alarm.operation).savedIntent.getLongExtra("notificationTime", -1))
        assertEquals(WorkInfo.State.SUCCEEDED,
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("bootOrReinstall").get().single().state)
    }

    @Test
    fun timeAndTimeZoneChangesRearmLikeBootAndOtherActionsAreIgnored() {
        val reminderAt = eventWithReminder("Gym", 20)

        // A broadcast the receiver does not list starts no work.
        ReceiverForBootOrDateTimeChanged().onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("bootOrReinstall").get().isEmpty())

        for (action in listOf(Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            ShadowAlarmManager.reset()
            ShadowAlarmManager.setCanScheduleExactAlarms(true)
            app.sendBroadcast(Intent(action))
            waitForWork("bootOrReinstall", "scheduleNextNotification")
            assertEquals(action, listOf(reminderAt), reminderAlarms().map { it.triggerAtTime })
        }
    }

    @Test
    fun bootPlansFromNowAndMidnightFromTheStartOfToday() {
        // This reminder was due earlier today: a boot (planning from now) passes it by, the midnight run
        // (planning from 00:00) arms it again.
        val earlierAt = eventWithReminder("Breakfast", -60)

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        waitForWork("bootOrReinstall", "scheduleNextNotification")
        assertTrue(reminderAlarms().isEmpty())

        app.sendBroadcast(Intent("com.c_shock.MIDNIGHT"))
        waitForWork("midnight", "scheduleNextNotification")
        assertEquals(listOf(earlierAt), reminderAlarms().map { it.triggerAtTime })
    }

    @Test
    fun midnightReceiverTakesOnlyTheMidnightAction() {
        val reminderAt = eventWithReminder("Lunch", 15)

        MidnightBroadcastReceiver().onReceive(app, Intent("com.example.MIDNIGHT"))
        MidnightBroadcastReceiver().onReceive(null, Intent("com.c_shock.MIDNIGHT"))
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("midnight").get().isEmpty())

        MidnightBroadcastReceiver().onReceive(app, Intent("com.c_shock.MIDNIGHT"))
        waitForWork("midnight", "scheduleNextNotification")
        assertEquals(listOf(reminderAt), reminderAlarms().map { it.triggerAtTime })
    }

    @Test
    fun alarmServiceTickReplansTheReminderAlarm() {
        val reminderAt = eventWithReminder("Call", 45)

        app.sendBroadcast(Intent("com.c_shock.broadcastAlarmService").setPackage(app.packageName))
        waitForWork("scheduleNextNotification")
        assertEquals(listOf(reminderAt), reminderAlarms().map { it.triggerAtTime })
    }
}
