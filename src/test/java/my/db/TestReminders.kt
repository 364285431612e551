package my.db

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.app.JobIntentService
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import my.frank.notification.service.EventNotificationBroadcastReceiver
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppWidgetManager
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/**
 * What the reminder, alarm and backup tests share (J13, J15): own-calendar events with a reminder, the alarm that
 * fires them and what it leaves behind, WorkManager under test, and waiting for work done off the test thread.
 */
object TestReminders {
    private val app get() = RuntimeEnvironment.getApplication()

    /** A WorkManager that runs enqueued work on the enqueuing thread (a worker's coroutine may still finish later). */
    fun initializeTestWorkManager() =
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())

    /** minutesFromNow minutes ahead, on the minute. */
    fun minutesAhead(minutesFromNow: Int): Calendar = Calendar.getInstance().apply {
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0); add(Calendar.MINUTE, minutesFromNow)
    }

    /** An own-calendar event whose 10-minute reminder falls minutesFromNow minutes from now; returns that time. */
    fun eventWithReminder(title: String, minutesFromNow: Int, priority: String = "A"): Long {
        val start = minutesAhead(minutesFromNow + 10)
        CalendarDatabase.getInstance(app)!!.insertSchedule(priority, title, start.timeInMillis, start.timeInMillis + 3600_000L,
            null, null, 0, "10", null, null, null)
        return start.timeInMillis - 600_000L
    }

    /** The reminder alarm going off for notificationTime; returns once its workers have posted and planned the next one. */
    fun fireReminderAlarm(notificationTime: Long) {
        EventNotificationBroadcastReceiver().onReceive(app, Intent(app, EventNotificationBroadcastReceiver::class.java)
            .putExtra("notificationTime", notificationTime))
        waitForWork("notifyNotification", "scheduleNextNotification")
    }

    /** The reminder alarms armed with AlarmManager (those the app's other alarms leave out). */
    fun reminderAlarms() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.filter {
        shadowOf(it.operation).savedIntent.component?.className == EventNotificationBroadcastReceiver::class.java.name
    }

    /** The titles of the notifications posted (a group summary has none). */
    fun postedTitles() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        .mapNotNull { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() }

    /** The reminders the pop-up would list, as stored in nonbackup data. */
    fun storedReminderCount() = RoomDatabaseNonBackupData.getDatabase(app).openHelper.readableDatabase
        .query("select count(*) from ActiveEventNotification").use { it.moveToFirst(); it.getInt(0) }

    /** Lets the main looper run 50 ms of posted work. */
    fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Idles the main looper until the condition holds (workers, Room and loaders run off the test thread) or timeoutMillis
     * pass; returns whether it held.
     */
    fun idleUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            idleMainLooper()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** idleUntil, failing the test with "timed out: what" when the condition never holds. */
    fun waitUntil(what: String, timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        if (!idleUntil(timeoutMillis, condition)) throw AssertionError("timed out: $what")
    }

    /** Waits until each unique work named has run and finished (the workers are coroutines off the test thread). */
    fun waitForWork(vararg names: String) = waitUntil(names.joinToString()) {
        names.all { name ->
            WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().let { it.isNotEmpty() && it.all { w -> w.state.isFinished } }
        }
    }
}

/**
 * For each test, the default time zone set so that it is local noon (reminders some minutes or an hour ahead or behind
 * stay within today whenever the test runs) and a test WorkManager; afterwards the databases are reset and the time
 * zone restored.
 */
class AtLocalNoonWithTestWorkManager : ExternalResource() {
    private val defaultTimeZone: TimeZone = TimeZone.getDefault()

    override fun before() {
        val utcHour = ((System.currentTimeMillis() / 3_600_000L) % 24).toInt()
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)))
        TestReminders.initializeTestWorkManager()
    }

    override fun after() {
        TestDatabases.reset()
        TimeZone.setDefault(defaultTimeZone)
    }
}

/** What the home-screen widget tests share (J14): a bound widget and its renderer's run. */
object TestWidgets {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Binds widgetId to the provider at the given size in Robolectric's widget manager, which redraws a widget on each
     * update; the own calendar (data.db) is chosen as the widgets' source.
     */
    fun bindWidget(widgetId: Int, provider: Class<out AppWidgetProvider>, minWidth: Int = 0, minHeight: Int = 0): ShadowAppWidgetManager {
        app.getSharedPreferences("preference", 0).edit().putInt("currentCalendar", 0).commit()
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        manager.setAlwaysRecreateViewsDuringUpdate(true)
        manager.addBoundWidget(widgetId, AppWidgetProviderInfo().apply {
            this.provider = ComponentName(app, provider)
            this.minWidth = minWidth
            this.minHeight = minHeight
        })
        return manager
    }

    /**
     * Runs the renderer service for the widget (the job the app's widget updates enqueue) until it hands the host new
     * views that are drawn, and returns them.
     */
    fun render(renderer: Class<out JobIntentService>, widgetId: Int, isDrawn: (View) -> Boolean = { true }): View {
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val before = manager.getViewFor(widgetId)
        val service = Robolectric.buildService(renderer).create().get()
        // What JobIntentService's worker calls for the job (protected, so reached by reflection)
        JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
            .invoke(service, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId)))
        var drawn: View? = null
        TestReminders.waitUntil("the widget is updated", 15_000) {
            drawn = manager.getViewFor(widgetId)?.takeIf { it !== before && isDrawn(it) }
            drawn != null
        }
        return drawn!!
    }
}
