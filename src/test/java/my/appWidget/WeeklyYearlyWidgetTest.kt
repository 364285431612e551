/*
 * Robolectric tests for the weekly widget (id 11) and the yearly widget (id 12). setUp binds both
 * in the shadow widget manager, which recreates views on every update, and stores 0 as the current
 * calendar; tearDown resets the databases. Weekly drawing goes through the update worker and a
 * main-looper idle. Yearly drawing calls the JobIntentService's onHandleWork by reflection, then
 * polls until finished views with the months image arrive. Paging and midnight tests run the
 * workers directly and read the rows back through the weekly and yearly DAOs. The settings tests
 * step the main looper until background loading ends, then save and check the stored row and the
 * activity result.
 */
package my.appWidget

import android.app.Activity
import android.app.Application
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.JobIntentService
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.calendar3.colorWithAlphaPercent
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import app.calendar3.formatYearMonthOf
import app.schedule.ScheduleWeeklyTheme
import app.schedule.theme.ScheduleMonthlyTheme
import app.widget.db.ThemeInfo
import app.widget2.CalendarThemeProvider
import kotlinx.coroutines.runBlocking
import my.Frank.R
import my.appWidget.weekly.WeeklyAppWidgetProvider
import my.appWidget.weekly.WorkerUpdateAppWidgetWeekly
import my.appWidget.weekly.WorkerUpdateAppWidgetWeeklyForMidnight
import my.appWidget.weekly.setting.view.WeeklyAppWidgetSettingActivity
import my.appWidget.weekly.setting.view.WeeklyAppWidgetSettingFragment
import my.appWidget.yearly.AppWidgetProviderYearly
import my.appWidget.yearly.JobIntentServiceUpdateAppWidgetYearly
import my.appWidget.yearly.WorkerUpdateAppWidgetYearly
import my.appWidget.yearly.WorkerUpdateAppWidgetYearlyForMidnight
import my.appWidget.yearly.ActivityForSettingAppWidgetYearly
import my.appWidget.yearly.FragmentSettingAppWidgetYearly
import my.db.CalendarDatabase
import my.db.MyRoomDatabase
import my.db.TestDatabases
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowAppWidgetManager
import settings.ScheduleThemeProvider
import theme.ThemeProvider
import java.time.Duration
import java.util.Calendar
import java.util.GregorianCalendar

/** The weekly and yearly home-screen widgets (J14): drawn from data.db, paged by their buttons, reset at midnight. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WeeklyYearlyWidgetTest {
    /**
     * Set in setUp rather than at construction, so it is the application Robolectric made for the
     * running test.
     */
    private lateinit var app: Application
    /**
     * Shadow of the platform AppWidgetManager; it binds the widgets and returns the views last
     * given to the host.
     */
    private lateinit var shadowManager: ShadowAppWidgetManager
    /**
     * Distinct ids for the two widgets, so their rows and views never mix within a test.
     */
    private val weeklyId = 11
    private val yearlyId = 12

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the value is in place before any worker or service of
        // the test reads the preference file.
        app.getSharedPreferences("preference", 0).edit().putInt("currentCalendar", 0).commit()
        shadowManager = shadowOf(AppWidgetManager.getInstance(app))
        // With recreation on, every update yields a new view object, which renderYearly relies on
        // to tell a fresh update from the previous one.
        shadowManager.setAlwaysRecreateViewsDuringUpdate(true)
        // Binding the id to the weekly provider lets the workers and the renderer find a widget
        // and its size under weeklyId.
        shadowManager.addBoundWidget(weeklyId, AppWidgetProviderInfo().apply {
            provider = ComponentName(app, WeeklyAppWidgetProvider::class.java)
            minWidth = 700
            minHeight = 400
        })
        // The yearly widget gets 700 by 700, the size the yearly click-grid tests below assume.
        shadowManager.addBoundWidget(yearlyId, AppWidgetProviderInfo().apply {
            provider = ComponentName(app, AppWidgetProviderYearly::class.java)
            minWidth = 700
            minHeight = 700
        })
    }

    @After
    fun tearDown() = TestDatabases.reset()

    /**
     * Looked up on each call, so it uses the database as it is after TestDatabases.reset.
     */
    private fun weeklyDao() = MyRoomDatabase.getDatabase(app).getWeeklyThemeDao()

    private fun yearlyDao() = MyRoomDatabase.getDatabase(app).getYearlyThemeDao()

    /**
     * Generic over the worker class, so one helper drives both weekly and yearly workers; action
     * may be null, and putString stores null then.
     */
    private fun <W : CoroutineWorker> runWorker(worker: Class<W>, action: String?, id: Int): ListenableWorker.Result = runBlocking {
        TestListenableWorkerBuilder.from(app, worker)
            .setInputData(Data.Builder().putString("intentAction", action).putIntArray("appWidgetIds", intArrayOf(id)).build())
            .build().doWork()
    }

    /** Pixels of a drawn image that are not transparent. */
    private fun pixels(view: View, imageId: Int): Int {
        // The cast holds only when the image view holds a bitmap; renderYearly waits for exactly
        // that before any yearly count.
        val bitmap = (view.findViewById<ImageView>(imageId).drawable as BitmapDrawable).bitmap
        var count = 0
        // Counts every pixel whose alpha is not 0, so any added stroke raises the count.
        for (x in 0 until bitmap.width) for (y in 0 until bitmap.height) if (Color.alpha(bitmap.getPixel(x, y)) != 0) count++
        return count
    }

    private fun insertEventToday(title: String) {
        // Today at 10:00 with seconds and milliseconds cleared, so the event lands inside the week
        // and year being drawn.
        val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // The event runs 3600000 ms, one hour, and goes into the calendar database the renderers
        // draw from.
        CalendarDatabase.getInstance(app)!!.insertSchedule("", title, start.timeInMillis, start.timeInMillis + 3600_000L, null, null, 0, null, null, null, null)
    }

    private fun storeWeeklyTheme(year: Int, week: Int): ScheduleWeeklyTheme {
        // The fifth argument, 2, is passed unchanged into the built theme; the row is then read
        // back so callers update what the DAO stores.
        weeklyDao().insert(ThemeProvider(app).createTheme(0, weeklyId, year, week, 2))
        return weeklyDao().getByAppWidgetId(weeklyId)
    }

    /** The update worker redraws the weekly widget (the provider's update path); returns what the host shows. */
    private fun renderWeekly(): View {
        // Uses the platform update action, so the worker takes the plain redraw path rather than a
        // paging button.
        assertEquals(ListenableWorker.Result.success(), runWorker(WorkerUpdateAppWidgetWeekly::class.java, AppWidgetManager.ACTION_APPWIDGET_UPDATE, weeklyId))
        // The worker's view update may be posted to the main looper; idling it makes the host hold
        // the new views before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowManager.getViewFor(weeklyId)
    }

    @Test
    fun weeklyUpdateDrawsTheWeekWithAnEventOfDataDb() {
        val today = Calendar.getInstance()
        val empty = renderWeekly()
        // With no stored theme the weekly widget shows the current week, titled by today's year
        // and month.
        assertEquals(app.resources.formatYearMonthOf(today), empty.findViewById<TextView>(R.id.textViewTitle).text.toString())
        // The subtitle carries the week number from Calendar.WEEK_OF_YEAR, so it follows the
        // default locale's week rules.
        assertEquals(app.getString(R.string.week_x, today[Calendar.WEEK_OF_YEAR]), empty.findViewById<TextView>(R.id.textViewSubtitle).text.toString())
        // This week is shown, so "today" is hidden
        assertEquals(View.GONE, empty.findViewById<View>(R.id.imageViewToday).visibility)
        // Baseline of the empty week; only a strictly larger count later proves the event was
        // drawn.
        val emptyPixels = pixels(empty, R.id.imageViewContent)

        insertEventToday("Dentist")
        val withEvent = renderWeekly()
        assertTrue("the event is drawn in the week", pixels(withEvent, R.id.imageViewContent) > emptyPixels)
    }

    @Test
    fun weeklyButtonsMoveTheWeekAndMidnightBringsItBack() {
        storeWeeklyTheme(2025, 52)
        runWorker(WorkerUpdateAppWidgetWeekly::class.java, "my.appWidget.action.NEXT_DATE", weeklyId)
        var row = weeklyDao().getByAppWidgetId(weeklyId)
        // The expected week is computed with Calendar in the default locale, so the test follows
        // whatever week rules apply where it runs.
        val next = Calendar.getInstance().apply { set(Calendar.YEAR, 2025); set(Calendar.WEEK_OF_YEAR, 52); add(Calendar.WEEK_OF_YEAR, 1) }
        // weekYear, not YEAR, is compared, since the week after week 52 may belong to the next
        // year while its days start in the old one.
        assertEquals(next.weekYear to next[Calendar.WEEK_OF_YEAR], row.selectedYear to row.selectedWeekOfYear)
        val view = renderWeekly()
        assertEquals(app.getString(R.string.week_x, row.selectedWeekOfYear), view.findViewById<TextView>(R.id.textViewSubtitle).text.toString())
        // Another week is shown, so "today" offers the way back
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.imageViewToday).visibility)

        runWorker(WorkerUpdateAppWidgetWeekly::class.java, "my.appWidget.action.PREVIOUS_DATE", weeklyId)
        row = weeklyDao().getByAppWidgetId(weeklyId)
        // One step back from the stored next week returns exactly to the stored start, week 52 of
        // 2025.
        assertEquals(2025 to 52, row.selectedYear to row.selectedWeekOfYear)

        val today = Calendar.getInstance()
        runWorker(WorkerUpdateAppWidgetWeekly::class.java, "my.appWidget.action.TODAY", weeklyId)
        row = weeklyDao().getByAppWidgetId(weeklyId)
        // TODAY stores the current week-based year and week, the same pair the first test saw
        // drawn.
        assertEquals(today.weekYear to today[Calendar.WEEK_OF_YEAR], row.selectedYear to row.selectedWeekOfYear)

        // Moves the row far from today, so only the midnight worker can bring it back.
        weeklyDao().updateYearAndWeek(2020, 3, weeklyId)
        assertEquals(ListenableWorker.Result.success(), runBlocking {
            // Run without input ids; the reset must find the weekly widget through what is stored.
            TestListenableWorkerBuilder<WorkerUpdateAppWidgetWeeklyForMidnight>(app).build().doWork()
        })
        row = weeklyDao().getByAppWidgetId(weeklyId)
        assertEquals(today.weekYear to today[Calendar.WEEK_OF_YEAR], row.selectedYear to row.selectedWeekOfYear)
    }

    /** Next from a year's last week stores week 1 of the next year (the week that holds 1 January), whatever today's weekday. */
    @Test
    fun weeklyNextFromTheYearsLastWeekGoesToWeekOneOfTheNextYear() {
        storeWeeklyTheme(2021, 52)
        runWorker(WorkerUpdateAppWidgetWeekly::class.java, "my.appWidget.action.NEXT_DATE", weeklyId)
        val row = weeklyDao().getByAppWidgetId(weeklyId)
        // The year moves to 2022 and the week restarts at 1 rather than going to 53.
        assertEquals(2022 to 1, row.selectedYear to row.selectedWeekOfYear)
        // Drawn: 26 Dec 2021 – 1 Jan 2022 (the title names the month of today's weekday in it)
        val months = listOf(GregorianCalendar(2021, Calendar.DECEMBER, 26), GregorianCalendar(2022, Calendar.JANUARY, 1)).map { app.resources.formatYearMonthOf(it) }
        // Either month of that week is accepted, because which one the title shows depends on the
        // weekday of today.
        assertTrue(renderWeekly().findViewById<TextView>(R.id.textViewTitle).text.toString() in months)
    }

    @Test
    fun weeklyThemeChangeChangesWhatIsDrawn() {
        val today = Calendar.getInstance()
        // Stored as this week, so before and after show the same dates and only the style differs.
        val theme = storeWeeklyTheme(today.weekYear, today[Calendar.WEEK_OF_YEAR])
        val before = renderWeekly()
        val colorBefore = before.findViewById<TextView>(R.id.textViewTitle).currentTextColor

        theme.textAndIconOpacity = 50
        // Flipped rather than set, so the test passes from either default of the built theme.
        theme.showLineBottomOfHeader = !theme.showLineBottomOfHeader
        weeklyDao().update(theme)
        val after = renderWeekly()
        // Expected alpha is the header title colour's alpha scaled by 50 %; an alpha of 255 gives
        // 127.
        assertEquals((Color.alpha(theme.headerTitleTextColor) * 50 / 100f).toInt(),
            Color.alpha(after.findViewById<TextView>(R.id.textViewTitle).currentTextColor))
        assertNotEquals(colorBefore, after.findViewById<TextView>(R.id.textViewTitle).currentTextColor)
        // The expected visibility follows the flipped flag: shown when true, gone when false.
        assertEquals(if (theme.showLineBottomOfHeader) View.VISIBLE else View.GONE,
            after.findViewById<View>(R.id.lineBottomOfHeader).visibility)
    }

    @Test
    fun removingAWeeklyWidgetDeletesItsOwnThemeRowOnly() {
        storeWeeklyTheme(2025, 10)
        // A monthly widget theme under the same id stays (the provider used to delete through the monthly DAO)
        val monthly: ScheduleMonthlyTheme = ScheduleThemeProvider(app).createTheme(0, weeklyId, 2025, 2, 1)
        MyRoomDatabase.getDatabase(app).getMonthlyThemeDao().insert(monthly)

        // The test WorkManager is set up before onDeleted, which can then hand work to WorkManager
        // without a missing-initialisation failure.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        WeeklyAppWidgetProvider().onDeleted(app, intArrayOf(weeklyId))
        // The delete may finish after onDeleted returns, so the row is polled for up to 5 seconds
        // in 20 ms steps.
        val end = System.currentTimeMillis() + 5000
        while (weeklyDao().getByAppWidgetId(weeklyId) != null && System.currentTimeMillis() < end) Thread.sleep(20)
        assertNull(weeklyDao().getByAppWidgetId(weeklyId))
        // The monthly row with the same id must survive the weekly delete.
        assertNotNull(MyRoomDatabase.getDatabase(app).getMonthlyThemeDao().getByAppWidgetId(weeklyId))
    }

    @Test
    fun weeklySettingsScreenSavesTheThemeOfItsWidget() {
        // The widget id travels as the standard extra, the one the settings screen reads to find
        // its theme.
        val intent = Intent(app, WeeklyAppWidgetSettingActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, weeklyId)
        val controller = Robolectric.buildActivity(WeeklyAppWidgetSettingActivity::class.java, intent).setup()
        val activity = controller.get()
        val save = activity.findViewById<View>(R.id.buttonSave)
        // The screen loads (or builds) the widget's theme off the main thread, then binds its pages
        val end = System.currentTimeMillis() + 10000
        // single() fails the test unless exactly one weekly settings fragment is attached.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<WeeklyAppWidgetSettingFragment>().single()
        while ((fragment.themeInfo == null || shadowOf(save).onClickListener == null) && System.currentTimeMillis() < end) {
            // Steps the paused main looper 50 ms at a time so posted results of the background
            // load are delivered; the sleep gives the background thread time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // Drains whatever the last step left queued before the theme is changed.
        shadowOf(Looper.getMainLooper()).idle()
        fragment.themeInfo!!.textAndIconOpacity = 40
        save.performClick()
        // Save may finish the activity only after a background write, so the looper keeps stepping
        // until it finishes or the shared deadline passes.
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result intent must carry the widget id; 0 is the fallback used when it is absent.
        assertEquals(weeklyId, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        // The edited opacity of 40 must be in the stored row, proving the save wrote this widget's
        // theme.
        assertEquals(40, weeklyDao().getByAppWidgetId(weeklyId).textAndIconOpacity)
    }

    /** Runs the yearly renderer service and waits until it has handed finished views, with Glide's months image, to the host. */
    private fun renderYearly(): View {
        // The views held before the run, so the loop below accepts only a newer object, which
        // recreation on every update guarantees.
        val before = shadowManager.getViewFor(yearlyId)
        // create() runs the service's onCreate, which onHandleWork may depend on.
        val service = Robolectric.buildService(JobIntentServiceUpdateAppWidgetYearly::class.java).create().get()
        // onHandleWork is what JobIntentService runs for an enqueued intent (protected there)
        JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
            .invoke(service, Intent().putExtra("appWidgetIds", intArrayOf(yearlyId)))
        // Up to 15 seconds, since the months image arrives through Glide after the service
        // returns.
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val view = shadowManager.getViewFor(yearlyId)
            // All four checks must hold: a new view, loading hidden, title shown and a bitmap in
            // the months image; an earlier update can fail any of them.
            if (view != null && view !== before &&
                view.findViewById<View>(R.id.progressBarLoading).visibility == View.GONE &&
                view.findViewById<View>(R.id.layoutTitle).visibility == View.VISIBLE &&
                view.findViewById<ImageView>(R.id.imageViewScheduleYearlyView).drawable is BitmapDrawable) return view
            Thread.sleep(20)
        }
        // Reaching the deadline fails the test instead of letting later asserts run on a partial
        // view.
        throw AssertionError("the widget was not updated with its months image")
    }

    private fun storeYearlyTheme(quarterMode: Int, year: Int, index: Int): ThemeInfo {
        // The first argument is the preset: the settings test rebuilds expected colours with 2
        // there, the preset it saved.
        yearlyDao().insert(CalendarThemeProvider(app).buildTheme(0, yearlyId, quarterMode, year, index))
        return yearlyDao().findByAppWidgetId(yearlyId)
    }

    @Test
    fun yearlyUpdateDrawsThePeriodWithItsMonths() {
        val today = Calendar.getInstance()
        val year = renderYearly()
        // Without a stored theme the widget shows the whole current year, titled by the year
        // alone.
        assertEquals(today[Calendar.YEAR].toString(), year.findViewById<TextView>(R.id.textViewTitle).text.toString())
        assertTrue("the months are drawn", pixels(year, R.id.imageViewScheduleYearlyView) > 0)
        // One tap cell a month of the year, two months a row in portrait, each opening the app on its month
        assertEquals(12, year.findViewById<GridLayout>(R.id.gridLayoutClickArea2Col).childCount)
        // Only one click grid is shown at a time; the single-column one is hidden while the year
        // uses two columns.
        assertEquals(View.GONE, year.findViewById<View>(R.id.gridLayoutClickArea).visibility)
        assertEquals(View.GONE, year.findViewById<View>(R.id.imageViewToday).visibility)

        // Quarter mode 2 with index 1 of 2025: index 0 is the first quarter, so index 1 is titled
        // Q2.
        storeYearlyTheme(2, 2025, 1)
        val quarter = renderYearly()
        assertEquals("2025 Q2", quarter.findViewById<TextView>(R.id.textViewTitle).text.toString())
        // A quarter in portrait: three months, one a row
        assertEquals(3, quarter.findViewById<GridLayout>(R.id.gridLayoutClickArea).childCount)
        // Another period than today's is shown, so the button back to today is visible.
        assertEquals(View.VISIBLE, quarter.findViewById<View>(R.id.imageViewToday).visibility)
        // "+" opens the editor on the first day of the quarter shown
        quarter.findViewById<View>(R.id.imageViewAdd).performClick()
        // Quarter index 1 starts at month index 3, the fourth month, so the editor opens on its
        // first day.
        assertEquals("2025-04-01", shadowOf(app).nextStartedActivity.getStringExtra("savedTaskDate"))
    }

    @Test
    fun yearlyButtonsStepThePeriodAcrossYearsAndMidnightBringsItBack() {
        // Index 3 is the last quarter of 2025, so the next step must cross into 2026.
        storeYearlyTheme(2, 2025, 3)
        runWorker(WorkerUpdateAppWidgetYearly::class.java, "my.appWidget.action.NEXT_DATE", yearlyId)
        var row = yearlyDao().findByAppWidgetId(yearlyId)
        // NEXT_DATE from 2025 index 3 wraps to 2026 index 0.
        assertEquals(2026 to 0, row.selectedYear to row.selectedQuarterIndex)
        runWorker(WorkerUpdateAppWidgetYearly::class.java, "my.appWidget.action.PREVIOUS_DATE", yearlyId)
        runWorker(WorkerUpdateAppWidgetYearly::class.java, "my.appWidget.action.PREVIOUS_DATE", yearlyId)
        row = yearlyDao().findByAppWidgetId(yearlyId)
        // Two steps back: 2026/0 goes to 2025/3, then 2025/2.
        assertEquals(2025 to 2, row.selectedYear to row.selectedQuarterIndex)

        val today = Calendar.getInstance()
        runWorker(WorkerUpdateAppWidgetYearly::class.java, "my.appWidget.action.TODAY", yearlyId)
        row = yearlyDao().findByAppWidgetId(yearlyId)
        // The current quarter index is the month from 0 divided by 3; month index 7 gives 2.
        assertEquals(today[Calendar.YEAR] to today[Calendar.MONTH] / 3, row.selectedYear to row.selectedQuarterIndex)

        // A whole-year widget steps by years
        row.quarterMode = 0
        // Stored straight through the DAO, so the worker sees mode 0 and year 2024.
        row.selectedYear = 2024
        yearlyDao().update(row)
        runWorker(WorkerUpdateAppWidgetYearly::class.java, "my.appWidget.action.NEXT_DATE", yearlyId)
        // In whole-year mode one step adds a year, 2024 to 2025, leaving the quarter aside.
        assertEquals(2025, yearlyDao().findByAppWidgetId(yearlyId).selectedYear)

        // Year 2020 and quarter 0 are far from today, so only the midnight worker can restore the
        // year.
        yearlyDao().updateSelection(2020, 0, yearlyId)
        assertEquals(ListenableWorker.Result.success(), runBlocking {
            TestListenableWorkerBuilder<WorkerUpdateAppWidgetYearlyForMidnight>(app).build().doWork()
        })
        // Only the year is checked, since the row was left in whole-year mode.
        assertEquals(today[Calendar.YEAR], yearlyDao().findByAppWidgetId(yearlyId).selectedYear)
    }

    @Test
    fun yearlySettingsScreenSavesItsThemeAndRedrawsTheWidget() {
        val today = Calendar.getInstance()
        // Whole-year mode for the current year, which the preview title below must show.
        storeYearlyTheme(0, today[Calendar.YEAR], 0)
        val intent = Intent(app, ActivityForSettingAppWidgetYearly::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, yearlyId)
        val activity = Robolectric.buildActivity(ActivityForSettingAppWidgetYearly::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as FragmentSettingAppWidgetYearly
        // The screen loads the widget's theme off the main thread, binds its pages and draws the preview
        val end = System.currentTimeMillis() + 10000
        val preview = activity.findViewById<ImageView>(R.id.imageViewPreview3)
        // Waits for both the pager's adapter, bound after the theme loads, and the preview image,
        // drawn after that.
        while ((activity.findViewById<ViewPager2>(R.id.viewPager).adapter == null || preview.drawable == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(preview.drawable)
        // The preview's title shows the stored year as plain text, as the widget does.
        assertEquals(today[Calendar.YEAR].toString(), activity.findViewById<View>(R.id.includePreviewTitle).findViewById<TextView>(R.id.textViewTitle).text.toString())
        // The theme row of the first page offers the presets; preset 2 is picked
        val pages = activity.findViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView
        val rows = pages.layoutManager!!.findViewByPosition(0)!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Position 1 of the first page's list is the theme row; its click opens the preset dialog.
        rows.layoutManager!!.findViewByPosition(1)!!.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog).listView.performItemClick(null, 2, 2L)
        // The header's transparency, as its opacity row writes it
        fragment.themeInfo!!.backgroundOpacity = 40
        activity.findViewById<View>(R.id.buttonSave).performClick()
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20)
        }
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result intent must carry the yearly id, with 0 as the fallback when absent.
        assertEquals(yearlyId, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        val row = yearlyDao().findByAppWidgetId(yearlyId)
        // Preset 2 and the 40 % header opacity are both in the stored row.
        assertEquals(2 to 40, row.theme to row.backgroundOpacity)
        // The save enqueued the yearly renderer's job
        assertTrue(app.getSystemService(JobScheduler::class.java).allPendingJobs.any {
            // Checks the JobScheduler's pending jobs for one targeting the yearly renderer
            // service.
            it.service.className == JobIntentServiceUpdateAppWidgetYearly::class.java.name })

        val view = renderYearly()
        // Rebuilds preset 2 with the same id, mode 0 and year, so its colours are what the widget
        // should draw.
        val preset = CalendarThemeProvider(app).buildTheme(2, yearlyId, 0, today[Calendar.YEAR], 0)
        // The title colour is the preset's header text colour at the preset's text and icon
        // opacity, which the save left unchanged.
        assertEquals(colorWithAlphaPercent(preset.headerTextColor, preset.textAndIconOpacity), view.findViewById<TextView>(R.id.textViewTitle).currentTextColor)
        // The header alpha is the preset header colour's alpha at 40 %; an alpha of 255 gives 102.
        assertEquals((Color.alpha(preset.headerColor) * 40 / 100f).toInt(), view.findViewById<ImageView>(R.id.imageViewTitle).imageAlpha)
    }
}
