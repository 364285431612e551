/*
 * Tests the daily and memo home-screen widget: what it draws, how its list services fill rows, how
 * the NEXT_DATE and TODAY actions move its stored day, and what its configure screen saves. Widget
 * id 9 is bound to WidgetProviderDailyAndMemo before every test. render runs the update service
 * through TestWidgets, and the list services are created with Robolectric and their factories read
 * row by row. Per-widget settings live in SettingDatabase and events and memos in
 * CalendarDatabase, and the databases are reset after each test.
 */
package my.appWidget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViewsService
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.Data
import androidx.work.testing.TestListenableWorkerBuilder
import app.calendar3.clearTimeOfDay
import app.widget.DailyAndMemoWidgetBuilder
import kotlinx.coroutines.runBlocking
import my.Frank.R
import my.appWidget.dailyAndMemo.JobIntentServiceUpdateAppWidgetDailyAndMemo
import my.appWidget.dailyAndMemo.WidgetServiceMemo
import my.appWidget.dailyAndMemo.WidgetServiceScheduleDaily
import my.appWidget.dailyAndMemo.WorkerUpdateAppWidgetDailyAndMemo
import my.db.CalendarDatabase
import my.db.SettingDatabase
import my.db.TestDatabases
import my.db.TestReminders.idleUntil
import my.db.TestWidgets
import my.db.TestWidgets.bindWidget
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import util.formatMonthDayBestPattern
import java.util.Calendar

/** The daily and memo home-screen widget (J14): the day's events and a memo folder of data.db; its settings screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DailyAndMemoWidgetTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each test uses this id, both for binding and in the intents and settings rows.
     */
    private val widgetId = 9

    @Before
    fun setUp() {
        bindWidget(widgetId, WidgetProviderDailyAndMemo::class.java)
    }

    @After
    fun tearDown() = TestDatabases.reset()

    /** Runs the renderer service for the widget (the job widget.updateWidgets enqueues) until it hands new views to the host. */
    private fun render() = TestWidgets.render(JobIntentServiceUpdateAppWidgetDailyAndMemo::class.java, widgetId)

    /** The rows a list factory gives once its data has loaded, as the texts of their content views. */
    private fun rows(factory: RemoteViewsService.RemoteViewsFactory): List<String> {
        // onCreate starts the factory's load, and idleUntil waits for rows to arrive.
        factory.onCreate()
        // A day without events gives no rows at all, so running out of time is no failure here.
        idleUntil { factory.count > 0 }
        return (0 until factory.count).map { position ->
            val row = factory.getViewAt(position)!!.apply(app, FrameLayout(app))
            row.findViewById<TextView>(R.id.textViewContent).text.toString()
        }
    }

    /**
     * Midnight of the current day, the value the widget stores and compares as its date.
     */
    private fun today() = Calendar.getInstance().apply { clearTimeOfDay(this) }

    private fun insertEvent(title: String, day: Calendar) {
        // Starts at 10:00 on the given day and lasts one hour, so the event stays within that day.
        val start = (day.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, 10) }
        CalendarDatabase.getInstance(app)!!.insertSchedule("", title, start.timeInMillis, start.timeInMillis + 3600_000L, null, null, 0, null, null, null, null)
    }

    /**
     * The factory receives the widget id and the day to show, in milliseconds, as "appWidgetDate".
     */
    private fun dailyRows(date: Long) = rows(Robolectric.buildService(WidgetServiceScheduleDaily::class.java).create().get()
        .onGetViewFactory(Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra("appWidgetDate", date)))

    @Test
    fun updateDrawsTheDayEventAndTheMemoFolderOfDataDb() {
        insertEvent("Dentist", today())
        CalendarDatabase.getInstance(app)!!.insertMemo("Buy milk", "2024-05-01", "09:00", 0, 1, null, false, 0, 0, null, null, 0, 0)

        // A new widget shows today's schedule: the date header, its list of the day's events
        val daily = render()
        val now = today()
        assertEquals(formatMonthDayBestPattern(now[Calendar.MONTH], now[Calendar.DATE]),
            daily.findViewById<TextView>(R.id.textViewMonthDay).text.toString())
        // The daily title bar is shown. The today button is hidden, because the shown day is
        // today.
        assertEquals(View.VISIBLE, daily.findViewById<View>(R.id.relativeLayoutDailyTitle).visibility)
        assertEquals(View.GONE, daily.findViewById<View>(R.id.imageViewToday).visibility)
        assertEquals(listOf("Dentist"), dailyRows(now.timeInMillis))

        // The memo kind shows the stored folder (none stored: the general folder) and its memos
        SettingDatabase.getInstance(app)!!.insertMonthlySchedule(widgetId, now.timeInMillis, -2, 16, 2)
        val memo = render()
        assertEquals(View.VISIBLE, memo.findViewById<View>(R.id.relativeLayoutMemoTitle).visibility)
        // No folder is stored, so the title is the general folder's name.
        assertEquals(app.getString(R.string.general), memo.findViewById<TextView>(R.id.textViewTitleMemo).text.toString())
        val memoRows = rows(Robolectric.buildService(WidgetServiceMemo::class.java).create().get()
            .onGetViewFactory(Intent().putExtra("folderState", 1)))
        assertEquals(listOf("Buy milk"), memoRows)
    }

    @Test
    fun nextAndTodayMoveTheStoredDayAndTheListFollowsIt() {
        val tomorrow = today().apply { add(Calendar.DATE, 1) }
        insertEvent("Tomorrow only", tomorrow)
        render()

        // Runs the update worker directly with the given action and widget id, instead of sending
        // a broadcast. doWork is a suspend function, so runBlocking waits for it.
        fun act(action: String) = runBlocking {
            TestListenableWorkerBuilder<WorkerUpdateAppWidgetDailyAndMemo>(app)
                .setInputData(Data.Builder().putString("intentAction", action).putIntArray("appWidgetIds", intArrayOf(widgetId)).build())
                .build().doWork()
        }
        // Reads the "date" column from the widget's daily-schedule cursor.
        fun storedDate() = SettingDatabase.getInstance(app)!!.getDailySchedules(widgetId)!!.use { it.getLong(it.getColumnIndexOrThrow("date")) }

        act("my.appWidget.action.NEXT_DATE")
        // NEXT_DATE moves the stored day from today to tomorrow's midnight.
        assertEquals(tomorrow.timeInMillis, storedDate())
        val next = runBlocking { DailyAndMemoWidgetBuilder().buildWidgetViews(app, widgetId) }.apply(app, FrameLayout(app))
        // Another day than today offers the "today" button
        assertEquals(View.VISIBLE, next.findViewById<View>(R.id.imageViewToday).visibility)
        assertEquals(listOf("Tomorrow only"), dailyRows(storedDate()))

        act("my.appWidget.action.TODAY")
        assertEquals(today().timeInMillis, storedDate())
        // TODAY stores today's midnight again, and the only event is tomorrow's, so the list is
        // empty.
        assertEquals(emptyList<String>(), dailyRows(storedDate()))
    }

    @Test
    fun theConfigureScreenStoresTheChosenKindAndPlacesTheWidget() {
        val controller = Robolectric.buildActivity(ActivityForSettingAppWidgetDailyAndMemo::class.java,
            Intent(app, ActivityForSettingAppWidgetDailyAndMemo::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        // Create mode (placement): the button reads "Create"
        assertEquals(app.getString(R.string.create), activity.findViewById<TextView>(R.id.textViewAdd).text.toString())

        // General page: kind of widget -> memo
        activity.findViewById<View>(R.id.includeKindOfWidget).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks the second item of the kind list, which the test expects to select the memo kind.
        dialog.listView.performItemClick(dialog.listView.getChildAt(1), 1, 1)
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<View>(R.id.textViewAdd).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one settings row is written for the widget, and its kindOfAppWidget is 2, the
        // value stored for the choice at index 1.
        SettingDatabase.getInstance(app)!!.getMonthlySchedules(widgetId)!!.use {
            assertEquals(1, it.count)
            assertEquals(2, it.getInt(it.getColumnIndexOrThrow("kindOfAppWidget")))
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result intent returns the same widget id, so the host can place the widget.
        assertEquals(widgetId, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        assertEquals(true, activity.isFinishing)
    }
}
