package my.frank

import android.Manifest
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import my.Frank.R
import my.Frank.Widget
import my.Frank.WidgetMemo
import my.Frank.WidgetMemo_22
import my.Frank.WidgetMemo_24
import my.Frank.WidgetMemo_42
import my.Frank.WidgetMemo_43
import my.Frank.WidgetMemo_44
import my.Frank.WidgetTask
import my.Frank.WidgetTask_22
import my.Frank.WidgetTask_24
import my.Frank.WidgetTask_42
import my.Frank.WidgetTask_43
import my.Frank.WidgetTask_44
import my.Frank.Widget_43
import my.Frank.Widget_44
import my.db.CalendarDatabase
import my.db.SettingDatabase
import calendarprovider.CalendarProviderStandIn
import my.db.TestDatabases
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import java.util.Calendar

/**
 * The older providers hand their views to AppWidgetManager.updateAppWidget(ComponentName, ...), which Robolectric's
 * widget manager does not take: this one keeps the last views drawn for each provider.
 */
@Implements(AppWidgetManager::class)
class DrawnAppWidgetManager : ShadowAppWidgetManager() {
    /**
     * Replaces the overload that takes a ComponentName. A later draw by the same provider
     * overwrites the earlier one, so each entry holds that provider's last views.
     */
    @Implementation
    protected fun updateAppWidget(provider: ComponentName, views: RemoteViews) {
        drawn[provider.className] = views
    }

    /**
     * Static so that the providers' calls and the test read the same map. It is keyed by the
     * provider's fully qualified class name, which drawn() looks up through Class.name.
     */
    companion object {
        val drawn = mutableMapOf<String, RemoteViews>()
    }
}

/** The older home-screen widgets (my/frank/Widget*.java, J14): each provider's update draws data.db or device rows. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DrawnAppWidgetManager::class])
class OlderWidgetTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Runs after each test so that no views or database rows from one test reach the next.
     */
    @After fun reset() {
        DrawnAppWidgetManager.drawn.clear()
        TestDatabases.reset()
    }

    /**
     * Walks the view tree depth first and appends the text of each visible TextView, in layout
     * order, to one shared list.
     */
    private fun texts(v: View, into: MutableList<String> = mutableListOf()): List<String> {
        if (v is TextView && v.visibility == View.VISIBLE) into += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), into)
        return into
    }

    /**
     * Inflates the provider's last RemoteViews into a fresh FrameLayout parent. getValue throws
     * NoSuchElementException if that provider has drawn nothing yet.
     */
    private fun drawn(provider: Class<out AppWidgetProvider>): View =
        DrawnAppWidgetManager.drawn.getValue(provider.name).apply(app, FrameLayout(app))

    /** Places the provider's widget (its onUpdate draws it) and returns the texts it shows. */
    private fun place(provider: Class<out AppWidgetProvider>, layout: Int): List<String> {
        widgets.createWidget(provider, layout)
        return texts(drawn(provider))
    }

    /**
     * Gives epoch millis for today at hour:00:00.000 in the default time zone; for example,
     * todayAt(10) is 10:00 today.
     */
    private fun todayAt(hour: Int) = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun seedDataDb() {
        val db = CalendarDatabase.getInstance(app)!!
        db.insertMemo("Buy milk", "2024-05-01", "09:00", 0, 1, null, false, 0, 0, null, null, 0, 0)
        db.insertSchedule("", "Dentist", todayAt(10), todayAt(11), null, null, 0, null, null, null, null)
        // 86,400,000 ms is 24 hours, so this event falls on tomorrow and lets the tests check that
        // only today's events are drawn.
        db.insertSchedule("", "Tomorrow's meeting", todayAt(10) + 86_400_000L, todayAt(11) + 86_400_000L, null, null, 0, null, null, null, null)
    }

    @Test
    fun taskAndMemoWidgetsDrawTodaysEventAndTheMemos() {
        seedDataDb()
        for (provider in listOf(Widget::class.java, Widget_43::class.java, Widget_44::class.java)) {
            val shown = place(provider, R.layout.widget43)
            assertTrue("$provider: $shown", shown.any { it.contains("Dentist") })
            assertTrue("$provider: $shown", "Buy milk" in shown)
            assertFalse("$provider: $shown", shown.any { it.contains("Tomorrow") })
        }
    }

    @Test
    fun titleTapSwitchesTheTaskMemoPanelAndStoresIt() {
        seedDataDb()
        widgets.createWidget(Widget::class.java, R.layout.widget43)
        // Reads widgetStatusTask from the settings row; the tap is expected to flip it between 0
        // and 1.
        fun status() = SettingDatabase.getInstance(app)!!.getSettings()!!.use { it.getInt(it.getColumnIndexOrThrow("widgetStatusTask")) }
        val before = status()
        val tap = Intent("my.Frank.widget.CHANGE_TITLE")
        Widget().onReceive(app, tap)
        assertEquals(if (before == 1) 0 else 1, status())
        val panel = drawn(Widget::class.java).findViewById<View>(R.id.LinearLayoutWidgetMemo)
        // After the tap, the memo panel is visible exactly when the stored value went from 1 to 0,
        // and gone when it went from 0 to 1.
        assertEquals(if (before == 1) View.VISIBLE else View.GONE, panel.visibility)
        // The tap keeps the memos and tasks drawn, and the widget's next update keeps the chosen panel
        assertTrue("Buy milk" in texts(drawn(Widget::class.java)))
        // Even with an empty id array, the test expects the provider to redraw, and it expects the
        // panel chosen by the tap to survive that redraw.
        Widget().onUpdate(app, AppWidgetManager.getInstance(app), intArrayOf())
        assertEquals(panel.visibility, drawn(Widget::class.java).findViewById<View>(R.id.LinearLayoutWidgetMemo).visibility)
        // A second tap must restore the value read before the first one.
        Widget().onReceive(app, tap)
        assertEquals(before, status())
    }

    @Test
    fun memoWidgetsDrawTheMemos() {
        seedDataDb()
        for (provider in listOf(WidgetMemo::class.java, WidgetMemo_22::class.java, WidgetMemo_24::class.java,
            WidgetMemo_42::class.java, WidgetMemo_43::class.java, WidgetMemo_44::class.java)) {
            assertTrue(provider.name, "Buy milk" in place(provider, R.layout.widgetmemo))
        }
    }

    @Test
    fun widgetsDrawWithAStoredThemeNameTheyDoNotList() {
        seedDataDb()
        // "black_transparent2" is a theme name the settings table holds from older versions (its upgrade maps it)
        SettingDatabase.getInstance(app)
        // getInstance is called first so that setting.db exists before this separate connection
        // opens it read-write and overwrites the stored theme.
        SQLiteDatabase.openDatabase(app.getDatabasePath("setting.db").path, null, SQLiteDatabase.OPEN_READWRITE)
            .use { it.execSQL("update setting set widgetTheme = 'black_transparent2'") }
        for (provider in listOf(Widget::class.java, Widget_43::class.java, Widget_44::class.java)) {
            assertTrue(provider.name, "Buy milk" in place(provider, R.layout.widget43))
        }
        for (provider in listOf(WidgetMemo::class.java, WidgetMemo_22::class.java, WidgetMemo_24::class.java,
            WidgetMemo_42::class.java, WidgetMemo_43::class.java, WidgetMemo_44::class.java)) {
            assertTrue(provider.name, "Buy milk" in place(provider, R.layout.widgetmemo))
        }
        for (provider in taskProviders) {
            assertTrue(provider.name, place(provider, R.layout.widgettask).any { it.contains("Dentist") })
        }
    }

    /**
     * Initialised when the test instance is built, before any test method runs, so the theme test
     * above can already use it.
     */
    private val taskProviders = listOf(WidgetTask::class.java, WidgetTask_22::class.java, WidgetTask_24::class.java,
        WidgetTask_42::class.java, WidgetTask_43::class.java, WidgetTask_44::class.java)

    @Test
    fun taskWidgetsDrawTodaysOwnCalendarEvents() {
        seedDataDb()
        for (provider in taskProviders) {
            val shown = place(provider, R.layout.widgettask)
            assertTrue("$provider: $shown", shown.any { it.contains("Dentist") })
            assertFalse("$provider: $shown", shown.any { it.contains("Tomorrow") })
        }
    }

    @Test
    fun taskWidgetsDrawDeviceCalendarEventsWhenThatSourceIsChosen() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // Writing currentCalendar = 1 to the preference file chooses the device calendar as the
        // source. With that choice, the Dentist row in data.db must not be drawn.
        app.getSharedPreferences("preference", 0).edit().putInt("currentCalendar", 1).commit()
        val provider = Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        provider.db.execSQL("insert into calendars(_id, calendar_displayName, visible, ownerAccount) values(1, 'Work', 1, 'me@example.com')")
        // Adds a 09:00 to 10:00 event today in the visible calendar 1, which each task widget must
        // show as Standup.
        provider.db.execSQL("insert into events(_id, calendar_id, title, dtstart, dtend, allDay, eventColor) values(1, 1, 'Standup', ${todayAt(9)}, ${todayAt(10)}, 0, -16776961)")
        CalendarDatabase.getInstance(app)!!.insertSchedule("", "Dentist", todayAt(10), todayAt(11), null, null, 0, null, null, null, null)
        for (widget in taskProviders) {
            val shown = place(widget, R.layout.widgettask)
            assertTrue("$widget: $shown", shown.any { it.contains("Standup") })
            assertFalse("$widget: $shown", shown.any { it.contains("Dentist") })
        }
    }
}
