/*
 * Runs the Search activity under Robolectric against an in-process calendar provider and the app's
 * memo, anniversary and setting databases. It checks the result counts, rows and tabs, and how the
 * lists reload after an editor returns. search types a word, fires the IME search action and polls
 * while searchingDialog is showing, because results are filled in later. Private counters and row
 * fields are read by reflection through count and field. Views are matched by the TextView texts
 * they contain, so checks tie only to the row structure they name. SettingDatabase sets the search
 * category and schedule sort way before each search, and reset clears the databases after each
 * test.
 */
package my.search

import android.Manifest
import android.os.Looper
import android.provider.CalendarContract
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import my.Frank.R
import my.db.CalendarDatabase
import my.db.SettingDatabase
import calendarprovider.CalendarProviderStandIn
import my.db.TestDatabases
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.dorrofen.RecurrenceDeleteDialog
import my.lab.AddScheduleForGoogleCalendarLab
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Search (J11) across device events, memos and anniversaries. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Clears the databases after every test, so memos and settings don't carry into the next one.
     */
    @After fun reset() = TestDatabases.reset()
    /**
     * Advances the main looper's clock by ms, 50 by default, running every task that falls due.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * getDeclaredField finds only fields declared on the object's own class, so the name must
     * belong to that class.
     */
    private fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).let { it.isAccessible = true; it.get(o) }
    /**
     * Reads an int counter field of Search after the search has filled it.
     */
    private fun count(s: Search, name: String): Int = Search::class.java.getDeclaredField(name).let { it.isAccessible = true; it.getInt(s) }

    /**
     * By default each search builds a fresh Search; passing an existing one searches again on the
     * same screen.
     */
    private fun search(word: String, s: Search = Robolectric.buildActivity(Search::class.java).setup().get()): Search {
        idle()
        s.findViewById<EditText>(R.id.EditTextKeyword).setText(word)
        // Calling onEditorAction with IME_ACTION_SEARCH starts the search as pressing the
        // keyboard's search key would.
        s.onEditorAction(s.findViewById(R.id.EditTextKeyword), EditorInfo.IME_ACTION_SEARCH, null)
        val end = System.currentTimeMillis() + 10000
        // Waits up to 10 s of real time for the searching dialog to close, then idles 300 ms more
        // so rows posted at the end are added.
        while (System.currentTimeMillis() < end && s.searchingDialog.isShowing) { idle(); Thread.sleep(20) }
        idle(300)
        return s
    }

    /**
     * Collects every TextView's text under v depth-first, in child order; views that are not
     * TextViews add nothing.
     */
    private fun texts(v: android.view.View): List<String> =
        if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? android.widget.TextView)?.text?.toString())

    /** Finishes the editor that the search screen started last with RESULT_OK, so the screen reloads that list. */
    private fun editorSaves(s: Search) {
        // The result is matched to the last activity the screen started for a result, as if that
        // editor had saved.
        shadowOf(s).receiveResult(shadowOf(s).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, android.content.Intent())
        idle()
    }

    /** The device calendar in use, with one calendar, Work. */
    private fun workCalendar(): CalendarProviderStandIn {
        // Grants calendar permissions and selects calendar 1; the inserted calendars row has that
        // id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        app.getSharedPreferences("preference", 0).edit().putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 1).commit()
        val provider = Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        provider.db.execSQL("insert into calendars values(1, 'Work', -16776961, null, 1, 'me@example.com', 'com.google', 700, 1, 'me@example.com', 'UTC')")
        return provider
    }

    @Test
    fun scheduleSearchByDateTicksARowAndKeepsItsHeaderAfterAnEdit() {
        val provider = workCalendar()
        // nine is today at 09:00:00.000 in the default time zone.
        val nine = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // The event lasts one hour (3,600,000 ms), and its time zone is the default one, so it
        // falls at 09:00 local time today.
        provider.db.execSQL("insert into events(_id, calendar_id, title, dtstart, dtend, allDay, hasAlarm, eventTimezone) values(1, 1, 'Dentist', " +
            "${nine.timeInMillis}, ${nine.timeInMillis + 3600000}, 0, 0, '${TimeZone.getDefault().id}')")
        SettingDatabase.getInstance(app)!!.setSearchCategory(11)
        SettingDatabase.getInstance(app)!!.setSearchScheduleSortWay(0)

        val s = search("dentist")
        val list = s.scheduleContainer
        // top holds the texts of the container's first two children: the header and the row under
        // it.
        fun top() = (0..1).map { texts(list.getChildAt(it)) }
        val header = top()
        // The first child starts with the swap_views label.
        assertEquals(app.getString(R.string.swap_views), header[0].first())
        // The row's tick box sits beside the swap header, which is a LinearLayout too
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { "Dentist" in texts(it) } as android.view.ViewGroup
        val box = (row.getChildAt(0) as android.view.ViewGroup).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
            .filterIsInstance<com.rey.material.widget.CheckBox>().single()
        box.performClick()
        assertTrue(box.isChecked)
        // Back from the task editor: the swap header stays first and the earlier-dates row under it
        (row.getChildAt(2) as android.view.ViewGroup).getChildAt(1).performClick()
        editorSaves(s)
        // After the reload, the first two children show the same texts as before the edit.
        assertEquals(header, top())
    }

    @Test
    fun anAllSearchKeepsItsTabsAfterAnEditAndASecondSearchListsEachMemoOnce() {
        app.getSharedPreferences("preference", 0).edit().putBoolean("firstOpenedAATask", false).commit()
        // Stores one memo whose text contains the search word.
        CalendarDatabase.getInstance(app)!!.insertMemo("Buy milk", "2024-05-01", "09:00", 0, 1, null, false, 0, 0, null, null, 0, 0)
        SettingDatabase.getInstance(app)!!.setSearchCategory(16)
        val s = search("milk")
        val tabs = s.findViewById<android.view.View>(R.id.relativeLayoutCategoryTabForSearchAll)
        // The all-categories tab bar is shown after the search.
        assertEquals(android.view.View.VISIBLE, tabs.visibility)
        // Memo is picked in the category popup, but no search is run with it yet
        s.onClick(s.findViewById(R.id.linearLayoutCategory))
        val popup = shadowOf(app).latestPopupWindow.contentView
        fun views(v: android.view.View): List<android.view.View> =
            listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf()
        // views includes the view itself, so the popup root is searched too.
        views(popup).first { it is android.widget.TextView && it.text.toString() == app.getString(R.string.memo) }.performClick()
        // memoRows lists the children of the memo scroll view's inner layout whose texts include
        // "Buy milk".
        fun memoRows() = (s.findViewById<android.widget.ScrollView>(R.id.scrollViewMemo).getChildAt(0) as android.view.ViewGroup)
            .let { c -> (0 until c.childCount).map { c.getChildAt(it) } }.filter { "Buy milk" in texts(it) }
        ((memoRows().single() as android.view.ViewGroup).getChildAt(2) as android.view.ViewGroup).getChildAt(1).performClick()
        editorSaves(s)
        // Returning from the memo editor leaves the tab bar visible.
        assertEquals(android.view.View.VISIBLE, tabs.visibility)
        search("milk", s)
        // A second search on the same screen shows the memo once, not once per search.
        assertEquals(1, memoRows().size)
    }

    @Test
    fun wordFindsMemoAnniversaryAndEvent() {
        val provider = workCalendar()
        // A one-off event whose title contains the word.
        provider.db.execSQL("insert into events(_id, calendar_id, title, dtstart, dtend, allDay, hasAlarm, eventTimezone) values(1, 1, 'Dentist', 1715335200000, 1715340600000, 0, 0, 'UTC')")
        // Weekly from today at 09:00, three times
        val nine = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // A repeating event starting today at 09:00, one hour long, weekly for three occurrences.
        provider.db.execSQL("insert into events(_id, calendar_id, title, dtstart, duration, eventTimezone, rrule) values(2, 1, 'Dentist weekly', " +
            "${nine.timeInMillis}, 'P3600S', '${TimeZone.getDefault().id}', 'FREQ=WEEKLY;COUNT=3')")
        val db = CalendarDatabase.getInstance(app)!!
        db.insertMemo("Call the dentist", "2024-05-01", "09:00", 0, 1, null, false, 0, 0, null, null, 0, 0)
        // Stores an anniversary whose title contains the word, alongside a memo that does and one
        // that doesn't.
        db.insertAnniversary("Dentist day", 0, 0, "06-12", false, 0, "", null, null)
        db.insertMemo("Buy milk", "2024-05-01", "09:00", 0, 1, null, false, 0, 0, null, null, 0, 0)
        SettingDatabase.getInstance(app)!!.setSearchCategory(16)
        SettingDatabase.getInstance(app)!!.setSearchScheduleSortWay(1)

        val s = search("dentist")
        assertEquals(1, count(s, "memoCount"))
        assertEquals(1, count(s, "anniversaryCount"))
        assertEquals(3, count(s, "scheduleCount")) // the events + the anniversary, which the schedule list shows too
        val texts = mutableListOf<String>()
        // walk appends the text of every TextView under v to the shared texts list, depth-first.
        fun walk(v: android.view.View) { if (v is android.widget.TextView) texts += v.text.toString(); if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(s.window.decorView)
        assertTrue(texts.containsAll(listOf("Call the dentist", "Dentist", "Dentist weekly", "Dentist day")))
        // Each result tab shows its category's string resource.
        mapOf(R.id.textViewSearchResultTabSchedule to R.string.schedule, R.id.textViewSearchResultTabObjective to R.string.objective,
            R.id.textViewSearchResultTabValue to R.string.value, R.id.textViewSearchResultTabMemo to R.string.memo,
            R.id.textViewSearchResultTabAnniversary to R.string.anniversary)
            .forEach { (tab, label) -> assertEquals(app.getString(label), s.findViewById<android.widget.TextView>(tab).text.toString()) }

        // By date: one row a day of the repeating event; its second one opens in the editor and is deleted alone
        SettingDatabase.getInstance(app)!!.setSearchScheduleSortWay(0)
        val byDate = search("dentist")
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // rows keeps the result entries whose private title field equals "Dentist weekly".
        fun rows() = byDate.results.filter { field(it, "title") == "Dentist weekly" }
        // The three occurrences are nine, nine plus 7 days and nine plus 14 days; if today is the
        // 1st, they fall on the 1st, 8th and 15th.
        val days = (0..2).map { (nine.clone() as Calendar).apply { add(Calendar.DATE, 7 * it) } }
        assertEquals(days.map { day.format(it.time) }, rows().map { field(it, "date") })
        // Each row carries its occurrence's own start time as beginTime, not the series start.
        assertEquals(days.map { it.timeInMillis }, rows().map { field(it, "beginTime") })
        // a row: its content, a separator, then the button bar (delete, edit)
        val bar = (0 until byDate.scheduleContainer.childCount).map { byDate.scheduleContainer.getChildAt(it) }
            .filter { texts.clear(); walk(it); "Dentist weekly" in texts }[1].let { (it as android.view.ViewGroup).getChildAt(2) as android.view.ViewGroup }
        bar.getChildAt(1).performClick()
        val edit = shadowOf(byDate).nextStartedActivity
        // The edit intent carries the second occurrence's start as eventDateTimeDtstartInMillis.
        assertEquals(days[1].timeInMillis, edit.getLongExtra("eventDateTimeDtstartInMillis", 0))
        // Building the editor from that intent loads the event, shown by its title.
        val editor = Robolectric.buildActivity(AddScheduleForGoogleCalendarLab::class.java, edit).setup().get()
        idle()
        assertEquals("Dentist weekly", editor.findViewById<EditText>(R.id.editTextContents).text.toString())
        // The bar's first child is delete; for a repeating event it shows a
        // RecurrenceDeleteDialog.
        bar.getChildAt(0).performClick()
        idle()
        val scope = byDate.supportFragmentManager.fragments.filterIsInstance<RecurrenceDeleteDialog>().single().dialog as androidx.appcompat.app.AlertDialog
        // The positive button of that dialog confirms the deletion.
        scope.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        val until = System.currentTimeMillis() + 10000
        // the search thread refills the rows: wait until they are the two left
        val kept = listOf(days[0], days[2]).map { day.format(it.time) }
        var dates: List<Any?>? = null
        // Reading the results while the search thread refills them may throw; runCatching treats
        // that as not ready yet, and the loop keeps polling for up to 10 s.
        while (System.currentTimeMillis() < until && dates != kept) { idle(); Thread.sleep(20); dates = runCatching { rows().map { field(it, "date") } }.getOrNull() }
        assertEquals(kept, dates)

        // A word that matches nothing leaves all three counters at zero.
        val none = search("zebra")
        assertEquals(0, count(none, "memoCount"))
        assertEquals(0, count(none, "anniversaryCount"))
        assertEquals(0, count(none, "scheduleCount"))

        val all = Robolectric.buildActivity(Search::class.java).setup().get()
        idle()
        // Searching with an empty keyword first shows a confirmation dialog.
        all.onEditorAction(all.findViewById(R.id.EditTextKeyword), EditorInfo.IME_ACTION_SEARCH, null)
        idle()
        val dlg = org.robolectric.shadows.ShadowAlertDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dlg.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val end = System.currentTimeMillis() + 10000
        // searchingDialog may still be null until the confirmation starts the search, so the wait
        // covers both null and showing.
        while (System.currentTimeMillis() < end && (all.searchingDialog == null || all.searchingDialog.isShowing)) { idle(); Thread.sleep(20) }
        idle(300)
        // The empty search counts both memos, including "Buy milk", and the one anniversary.
        assertEquals(2, count(all, "memoCount"))
        assertEquals(1, count(all, "anniversaryCount"))
    }
}
