/*
 * Robolectric tests for the monthly widget. Each test binds widget 7, drives the renderer service,
 * an update worker or the settings activity, then reads back what the host holds and what Room
 * stores. render() runs the renderer and waits for the loading bar to hide. title() picks
 * whichever title layout the header style left visible. contentPixels() counts opaque pixels of
 * the event layer, so a month with an event can be compared with an empty one. Tests that need a
 * given month or style first store a theme row through storeTheme(), and tearDown resets the
 * databases after every test.
 */
package my.appWidget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import app.calendar3.DateTextFormatter
import app.schedule.theme.ScheduleMonthlyTheme
import kotlinx.coroutines.runBlocking
import my.Frank.R
import my.appWidget.monthly.ActivityForSettingAppWidgetMonthly2
import my.appWidget.monthly.FragmentSettingAppWidgetMonthly2
import my.appWidget.monthly.JobIntentServiceUpdateAppWidgetMonthly2
import my.appWidget.monthly.WorkerUpdateAppWidgetMonthly
import my.appWidget.monthly.WorkerUpdateAppWidgetMonthlyForMidnight
import my.db.CalendarDatabase
import my.db.MyRoomDatabase
import my.db.TestDatabases
import my.db.TestReminders.waitUntil
import my.db.TestWidgets
import my.db.TestWidgets.bindWidget
import my.frank.WidgetCalendar_44
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import settings.ScheduleThemeProvider
import java.util.Calendar

/** The monthly home-screen widget (J14): its renderer draws the month of data.db, its buttons move the month, its theme row styles it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MonthlyWidgetTest {
    /**
     * A getter rather than a stored field, so each use asks Robolectric for the application of the
     * running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The id every helper and DAO query in this class uses; setUp binds it, so the renderer and
     * workers find a bound widget under it.
     */
    private val widgetId = 7

    @Before
    fun setUp() {
        // Runs before each test, so every test starts with the widget bound to the provider at 700
        // by 600.
        bindWidget(widgetId, WidgetCalendar_44::class.java, minWidth = 700, minHeight = 600)
    }

    @After
    fun tearDown() = TestDatabases.reset()

    /** Runs the renderer service for the widget and waits until its coroutine has handed new views, loaded, to the host. */
    private fun render() = TestWidgets.render(JobIntentServiceUpdateAppWidgetMonthly2::class.java, widgetId) {
        // The readiness check handed to TestWidgets.render: a view still showing its progress bar
        // is a loading state, not the finished month.
        it.findViewById<View>(R.id.progressBarLoading).visibility == View.GONE
    }

    private fun title(view: View): TextView {
        // The title has two layouts and only the one the header style shows carries the text, so
        // the shown one is chosen by its visibility.
        val left = view.findViewById<View>(R.id.layoutTitleAlignLeft).visibility == View.VISIBLE
        return view.findViewById(if (left) R.id.textViewTitleAlignLeft else R.id.textViewTitleAlignCenter)
    }

    /** Pixels of the drawn event layer that are not transparent. */
    private fun contentPixels(view: View): Int {
        // The cast holds only once the renderer has set a bitmap, which render() waits for before
        // this runs.
        val bitmap = (view.findViewById<ImageView>(R.id.imageViewScheduleContentView).drawable as BitmapDrawable).bitmap
        var count = 0
        // Every pixel is checked, so the count grows with any drawn mark however small; alpha 0
        // means nothing was drawn there.
        for (x in 0 until bitmap.width) for (y in 0 until bitmap.height) if (Color.alpha(bitmap.getPixel(x, y)) != 0) count++
        return count
    }

    private fun storeTheme(year: Int, month0: Int): ScheduleMonthlyTheme {
        // The fourth argument is the month counted from 0 (Calendar style); the rows read back
        // below hold it counted from 1.
        val theme = ScheduleThemeProvider(app).createTheme(0, widgetId, year, month0, 1)
        MyRoomDatabase.getDatabase(app).getMonthlyThemeDao().insert(theme)
        // Returns the row as the DAO stores it, not the built object, so later changes and
        // update() calls act on the stored row.
        return MyRoomDatabase.getDatabase(app).getMonthlyThemeDao().getByAppWidgetId(widgetId)
    }

    /**
     * Calls doWork directly inside runBlocking, skipping WorkManager scheduling; the input keys
     * intentAction and appWidgetIds are what the worker reads to know the button and the widget.
     */
    private fun runWorker(action: String): ListenableWorker.Result = runBlocking {
        TestListenableWorkerBuilder<WorkerUpdateAppWidgetMonthly>(app)
            .setInputData(Data.Builder().putString("intentAction", action).putIntArray("appWidgetIds", intArrayOf(widgetId)).build())
            .build().doWork()
    }

    @Test
    fun updateDrawsTheMonthWithAnEventOfDataDb() {
        val today = Calendar.getInstance()
        val empty = render()
        // Without a stored theme the renderer shows the current month; formatYearMonth takes the
        // month from 1, hence the +1.
        assertEquals(DateTextFormatter(app).formatYearMonth(today[Calendar.YEAR], today[Calendar.MONTH] + 1), title(empty).text.toString())
        // One tap cell a day of the 6-week grid, each opening the app on its day
        assertEquals(42, empty.findViewById<GridLayout>(R.id.gridLayoutClickArea).childCount)
        // This month is shown, so "today" is hidden
        assertEquals(View.GONE, empty.findViewById<View>(R.id.imageViewToday).visibility)
        // Baseline for the later comparison: the empty month's grid and labels already have opaque
        // pixels, so only an increase shows the event.
        val emptyPixels = contentPixels(empty)

        // Today at 10:00 with seconds and milliseconds cleared, so the event falls inside today's
        // cell of the shown month.
        val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // The event lasts 3600000 ms, one hour; it goes into the calendar database the renderer
        // reads, not into the theme database.
        CalendarDatabase.getInstance(app)!!.insertSchedule("", "Dentist", start.timeInMillis, start.timeInMillis + 3600_000L, null, null, 0, null, null, null, null)
        val withEvent = render()
        // Strictly greater, so the event must add at least one opaque pixel over the empty month.
        assertTrue("the event is drawn in the month", contentPixels(withEvent) > emptyPixels)
    }

    @Test
    fun nextPreviousAndTodayMoveTheMonth() {
        // Month 11 from 0 is stored as 12 in the row, which is why one step forward gives year
        // 2026, month 1.
        storeTheme(2025, 11)                                   // December 2025
        // NEXT_DATE from the stored month 12 wraps the year: 2025/12 becomes 2026/1.
        assertEquals(ListenableWorker.Result.success(), runWorker("my.appWidget.action.NEXT_DATE"))
        var row = MyRoomDatabase.getDatabase(app).getMonthlyThemeDao().getByAppWidgetId(widgetId)
        assertEquals(2026 to 1, row.selectedYear to row.selectedMonth)
        var view = render()
        assertEquals(DateTextFormatter(app).formatYearMonth(2026, 1), title(view).text.toString())
        // Another month is shown, so "today" offers the way back
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.imageViewToday).visibility)

        // Two steps back from 2026/1 go to 2025/12 and then 2025/11, so the year wraps backwards
        // as well.
        runWorker("my.appWidget.action.PREVIOUS_DATE")
        runWorker("my.appWidget.action.PREVIOUS_DATE")
        row = MyRoomDatabase.getDatabase(app).getMonthlyThemeDao().getByAppWidgetId(widgetId)
        assertEquals(2025 to 11, row.selectedYear to row.selectedMonth)

        val today = Calendar.getInstance()
        runWorker("my.appWidget.action.TODAY")
        row = MyRoomDatabase.getDatabase(app).getMonthlyThemeDao().getByAppWidgetId(widgetId)
        // TODAY stores the current month counted from 1, matching today[MONTH] + 1.
        assertEquals(today[Calendar.YEAR] to today[Calendar.MONTH] + 1, row.selectedYear to row.selectedMonth)

        // At midnight every monthly widget goes back to the current month
        MyRoomDatabase.getDatabase(app).getMonthlyThemeDao().updateSelectedDate(2020, 5, widgetId)
        // Built without input data, so no widget id is passed; the reset must reach the widget
        // through the stored rows.
        val midnight = runBlocking { TestListenableWorkerBuilder<WorkerUpdateAppWidgetMonthlyForMidnight>(app).build().doWork() }
        assertEquals(ListenableWorker.Result.success(), midnight)
        row = MyRoomDatabase.getDatabase(app).getMonthlyThemeDao().getByAppWidgetId(widgetId)
        assertEquals(today[Calendar.YEAR] to today[Calendar.MONTH] + 1, row.selectedYear to row.selectedMonth)
    }

    @Test
    fun aThemeChangeChangesWhatIsDrawn() {
        val today = Calendar.getInstance()
        // Passed from 0 as storeTheme expects, so the stored theme shows this month.
        val theme = storeTheme(today[Calendar.YEAR], today[Calendar.MONTH])
        val before = render()
        // The freshly built theme puts the title on the left; headerStyle 1 later moves it to the
        // centre.
        assertEquals(View.VISIBLE, before.findViewById<View>(R.id.layoutTitleAlignLeft).visibility)
        val colorBefore = title(before).currentTextColor
        // Kept to prove the header background alpha changes after the update.
        val alphaBefore = before.findViewById<ImageView>(R.id.imageViewTitle).imageAlpha

        theme.textAndIconOpacity = 50
        theme.backgroundOpacity = 40
        theme.headerStyle = 1
        MyRoomDatabase.getDatabase(app).getMonthlyThemeDao().update(theme)
        val after = render()
        // Centred title, text at half its alpha, header background at 40 %
        assertEquals(View.GONE, after.findViewById<View>(R.id.layoutTitleAlignLeft).visibility)
        assertEquals(View.VISIBLE, after.findViewById<View>(R.id.layoutTitleAlignCenter).visibility)
        // Expected alpha is the header text colour's alpha scaled by 50 %; for an alpha of 255
        // that is (255 * 50 / 100f).toInt() = 127.
        assertEquals((Color.alpha(theme.headerTextColor) * 50 / 100f).toInt(), Color.alpha(title(after).currentTextColor))
        assertNotEquals(colorBefore, title(after).currentTextColor)
        // Same scaling for the header background at 40 %: an alpha of 255 gives 102.
        assertEquals((Color.alpha(theme.headerColor) * 40 / 100f).toInt(), after.findViewById<ImageView>(R.id.imageViewTitle).imageAlpha)
        assertNotEquals(alphaBefore, after.findViewById<ImageView>(R.id.imageViewTitle).imageAlpha)
    }

    @Test
    fun theSettingsScreenSavesItsThemeAndRedrawsTheWidget() {
        val today = Calendar.getInstance()
        // The settings screen edits an existing row, so one is stored first under this widget's
        // id.
        storeTheme(today[Calendar.YEAR], today[Calendar.MONTH])
        val intent = Intent(app, ActivityForSettingAppWidgetMonthly2::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        // setup() carries the activity through create, start and resume, so its fragment is
        // attached before it is looked up.
        val activity = Robolectric.buildActivity(ActivityForSettingAppWidgetMonthly2::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as FragmentSettingAppWidgetMonthly2
        waitUntil("the settings screen has loaded its theme") {
            // Both a loaded theme and a click listener on Save are awaited, since the save needs
            // the theme the screen loaded.
            fragment.getThemeInfo() != null && shadowOf(activity.findViewById<View>(R.id.buttonSave)).onClickListener != null
        }
        // The theme row of the pager's first page offers the presets; "Green" (9) is picked
        val pages = activity.findViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView
        val rows = pages.layoutManager!!.findViewByPosition(0)!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Position 1 of the first page's list is the theme row; clicking it opens the preset
        // dialog picked from below.
        rows.layoutManager!!.findViewByPosition(1)!!.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog).listView.performItemClick(null, 9, 9L)
        // The header's transparency, as its opacity row writes it
        fragment.getThemeInfo()!!.backgroundOpacity = 40
        // Save writes the edited theme and ends the activity; the wait below lets it finish.
        activity.findViewById<View>(R.id.buttonSave).performClick()
        waitUntil("the settings screen closes") { activity.isFinishing }
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Queried by id list so that a second row under the same id would show in the size.
        val row = MyRoomDatabase.getDatabase(app).getMonthlyThemeDao().getByAppWidgetIds(intArrayOf(widgetId))
        assertEquals(1, row.size)                              // the widget's row is updated, not doubled
        assertEquals(9 to 40, row[0].theme to row[0].backgroundOpacity)

        val view = render()
        // After the redraw the title colour must equal this literal, so the saved preset, not the
        // earlier one, drives the widget.
        assertEquals(Color.parseColor("#f5f1df"), title(view).currentTextColor)
        // Expects the preset's header alpha to be 255, scaled to 40 %: (255 * 40 / 100f).toInt() =
        // 102.
        assertEquals((255 * 40 / 100f).toInt(), view.findViewById<ImageView>(R.id.imageViewTitle).imageAlpha)
    }
}
