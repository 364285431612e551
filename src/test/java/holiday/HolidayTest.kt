/*
 * Tests holiday import and deletion from the holiday option of the Frank activity, against a
 * LocalHolidayServer whose base URL is written into the holidaySourceUrl preference. Each test
 * sets preferences, starts Frank, opens HolidayImportDialog and presses its positive button. It
 * then polls until rows appear in the holiday table through CalendarDatabase.queryHolidays. The
 * second test also checks that the event loader and the month view's pages pick the rows up, and
 * that deletion removes them again.
 */
package holiday

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import app.holiday.dialog.HolidayImportDialog
import app.holiday.dialog.HolidaySourceDialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import holidayserver.LocalHolidayServer
import my.Frank.Frank
import my.Frank.R
import my.db.CalendarDatabase
import my.db.TestDatabases
import my.frank.schedule.monthly.view.ScheduleMonthlyPageFragment
import my.frank.schedule.monthly.view.ScheduleMonthlySelectAndShortcutView
import app.schedule.calendar.CalendarEventLoader
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar

/** Holidays (J16): import from the source and delete, from Frank's drawer; rows of table holiday. */
@RunWith(RobolectricTestRunner::class)
class HolidayTest {
    /**
     * Resets the test databases so imported holiday rows do not leak between tests.
     */
    @After fun tearDown() = TestDatabases.reset()
    /**
     * Advances the main looper's clock by ms milliseconds, running every task due in that window,
     * including delayed ones.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun waitFor(what: String, timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        // Polls against the wall clock for up to timeoutMs. runCatching turns an exception thrown
        // by cond into false, so views or cursors that are not ready yet just mean trying again.
        while (System.currentTimeMillis() < end) { idle(); if (runCatching(cond).getOrDefault(false)) return; Thread.sleep(20) }
        throw AssertionError("timed out: $what")
    }
    private fun holidayCount(): Int {
        // The range from "0000-01-01" to "9999-12-31" covers every stored date. A null cursor
        // counts as zero rows.
        val c = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication())!!.queryHolidays("0000-01-01", "9999-12-31")
        return c?.use { it.count } ?: 0
    }
    /** Whether the month view's shown pages hold the holiday. */
    private fun monthShows(frank: Frank, title: String) = frank.monthlyFragment.childFragmentManager.fragments
        .filterIsInstance<ScheduleMonthlyPageFragment>().mapNotNull { it.view?.findViewById<ScheduleMonthlySelectAndShortcutView>(R.id.scheduleMonthlySelectAndShortcutView)?.items }
        .flatten().any { d -> d.eventList.any { it.title == title } }

    @Test
    fun importCountryPickedFromSelector() {
        val server = LocalHolidayServer()
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", 0).edit()
            .putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 0)
            .putString("holidaySourceUrl", server.baseUrl).commit()
        val frank = Robolectric.buildActivity(Frank::class.java).setup().get()
        idle(500)
        frank.findViewById<android.view.View>(R.id.textViewOptionHoliday).performClick()
        frank.supportFragmentManager.executePendingTransactions(); idle()
        val dialogFragment = frank.supportFragmentManager.fragments.filterIsInstance<HolidayImportDialog>().single()
        val dialog = dialogFragment.dialog as AlertDialog
        // the country field opens the selector; its first page lists the countries
        dialog.findViewById<android.view.View>(R.id.autoCompleteTextViewCountry).performClick(); idle()
        val selector = dialogFragment.childFragmentManager.fragments.filterIsInstance<HolidaySourceDialogFragment>().single()
        val pages = selector.dialog!!.findViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView
        val countries = pages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.recyclerView)
        // Clicks the third row of the countries list on the selector's first page.
        countries.findViewHolderForAdapterPosition(2)!!.itemView.performClick(); idle() // 日本
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Polls until the dialog reports the holidays for the "japanese" key as imported.
        waitFor("japanese holidays") { dialogFragment.hasImportedHolidays("japanese") }
        val year = Calendar.getInstance().get(Calendar.YEAR)
        CalendarDatabase.getInstance(frank)!!.queryHolidays("$year-11-03", "$year-11-03")!!
            .use { it.moveToFirst(); assertEquals("文化の日", it.getString(it.getColumnIndexOrThrow("title"))) }
        server.close()
    }

    @Test
    fun importThenDelete() {
        val server = LocalHolidayServer() // stubs/: the holiday source, pointed at by the pref holidaySourceUrl
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("preference", 0).edit()
            .putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 0)
            .putString("holidaySourceUrl", server.baseUrl).commit()
        val frank = Robolectric.buildActivity(Frank::class.java).setup().get()
        idle(500)
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Moves the month view to December of the current year, so the pages checked later include
        // the imported Christmas holiday.
        frank.monthlyFragment.goToYearMonth(year, Calendar.DECEMBER, false); idle(500)
        frank.findViewById<android.view.View>(R.id.textViewOptionHoliday).performClick()
        frank.supportFragmentManager.executePendingTransactions(); idle()
        val dialogFragment = frank.supportFragmentManager.fragments.filterIsInstance<HolidayImportDialog>().single()
        val dialog = dialogFragment.dialog as AlertDialog
        val positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(frank.getString(R.string.import_holidays), positive.text.toString())
        positive.performClick()
        // Import is done once rows exist and the same button has switched its label from
        // import_holidays to delete.
        waitFor("holiday rows") { holidayCount() > 0 && positive.text.toString() == frank.getString(R.string.delete) }
        val c = CalendarDatabase.getInstance(app)!!.queryHolidays("$year-12-25", "$year-12-25")!!
        // Exactly one holiday is stored on the 25th, titled "Christmas Day".
        c.use { assertEquals(1, it.count); it.moveToFirst(); assertEquals("Christmas Day", it.getString(it.getColumnIndexOrThrow("title"))) }
        assertTrue(dialogFragment.hasImportedHolidays("usa"))
        // the day's events, as the views load them, hold the holiday
        val christmas = Calendar.getInstance().apply { clear(); set(year, Calendar.DECEMBER, 25) }
        assertTrue(runBlocking { CalendarEventLoader.loadEventsForDate(app, christmas) }.any { it.title == "Christmas Day" })
        // Frank is told, and its month view shows the imported holiday
        waitFor("month view shows the holiday") { monthShows(frank, "Christmas Day") }
        // delete
        positive.performClick(); idle()
        val confirm = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        // Deletion leaves no holiday rows, clears the imported flag and restores the import label.
        assertEquals(0, holidayCount())
        assertTrue(!dialogFragment.hasImportedHolidays("usa"))
        assertEquals(frank.getString(R.string.import_holidays), positive.text.toString())
        waitFor("month view drops the holiday") { !monthShows(frank, "Christmas Day") }
        server.close()
    }
}
