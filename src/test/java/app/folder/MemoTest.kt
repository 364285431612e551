/*
 * Robolectric tests of memos and memo folders from end to end. Memos are added and edited in the
 * AddMemo2 editor, shown and deleted on the folder pages of the Frank activity's memo tab, and
 * moved through the editor's spinner and the tab's menu. Folders are added, renamed and deleted in
 * DialogFolderMemo. Each assertion reads the memo and folder tables from CalendarDatabase as maps
 * of column name to text, so UI actions are checked against stored rows. Helpers wait for
 * asynchronous saves and force list layout so rows exist before they are clicked.
 */
package app.folder

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import my.Frank.Frank
import my.Frank.R
import my.db.CalendarDatabase
import my.db.TestDatabases
import my.frank.memo.view.AddMemo2
import my.frank.pager.CustomViewPager
import my.memo.folder.DialogFolderMemo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Memos in folders (J7): the editor, the folder pages on Frank's memo tab, the folder manager; tables memo and memoFolder. */
@RunWith(RobolectricTestRunner::class)
class MemoTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Resets the databases after every test, so memos and folders do not carry over.
     */
    @After
    fun tearDown() = TestDatabases.reset()

    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Polls cond for up to 10 seconds, idling the main looper each round and treating an exception
     * from cond as not yet true.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) { idle(); if (runCatching(cond).getOrDefault(false)) return; Thread.sleep(20) }
        throw AssertionError("timed out: $what")
    }

    /**
     * Reads the memo rows returned by fetchMemoByFolderState(null, null, true), which the tests
     * compare with every memo they saved. Values are kept as strings, so flags compare as "1".
     */
    private fun memos(): List<Map<String, String?>> {
        val c = CalendarDatabase.getInstance(app)!!.fetchMemoByFolderState(null, null, true)!!
        val l = mutableListOf<Map<String, String?>>()
        // The loop reads before calling moveToNext, so it relies on the cursor already being on
        // its first row. A count of 0 skips reading altogether.
        if (c.count > 0) do { l += c.columnNames.associateWith { c.getString(c.getColumnIndexOrThrow(it)) } } while (c.moveToNext())
        // Closed on each call, since the helper is called again on every poll.
        c.close(); return l
    }
    /**
     * Reads every folder row the same way as memos(), in the order getAllMemoFolders returns them.
     */
    private fun folders(): List<Map<String, String?>> {
        val c = CalendarDatabase.getInstance(app)!!.getAllMemoFolders()!!
        val l = mutableListOf<Map<String, String?>>()
        if (c.count > 0) do { l += c.columnNames.associateWith { c.getString(c.getColumnIndexOrThrow(it)) } } while (c.moveToNext())
        c.close(); return l
    }

    /**
     * Opens the editor in add mode, with folderTitle naming the target folder when given, then
     * types the text and taps add.
     */
    private fun addMemo(text: String, folderTitle: String? = null) {
        val intent = Intent(app, AddMemo2::class.java).putExtra("addOrModify", "add").putExtra("folderTitle", folderTitle)
        val a = Robolectric.buildActivity(AddMemo2::class.java, intent).setup().get()
        // The count is taken before saving, so the wait below detects exactly one new row.
        val n = memos().size
        a.findViewById<EditText>(R.id.editTextInput).setText(text)
        a.findViewById<TextView>(R.id.textViewAdd).performClick()
        waitFor("memo '$text' saved") { memos().size == n + 1 }
        // Waiting for the field to clear as well as the row to appear keeps the next helper call
        // from starting before the save path has finished.
        waitFor("field cleared") { a.findViewById<EditText>(R.id.editTextInput).text.isEmpty() }
    }

    private fun frankOnMemoTab(): Frank {
        // These preferences are committed synchronously before the Frank activity starts. The
        // tests use lastTabPositionOfMainActivity 3 to open on the memo tab.
        app.getSharedPreferences("preference", 0).edit().putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 0)
            .putInt("lastTabPositionOfMainActivity", 3).commit()
        val frank = Robolectric.buildActivity(Frank::class.java).setup().get()
        // Gives the tab's pages 300 ms of simulated time to load.
        idle(300)
        return frank
    }

    /**
     * Setting currentItem and idling lets the pager create that page's fragment before
     * getFragmentAt is asked for it.
     */
    private fun page(frank: Frank, i: Int): MemoListFragment {
        val pager = frank.findViewById<CustomViewPager>(R.id.viewPagerMemo)
        pager.currentItem = i; idle(200)
        return (pager.adapter as FolderPagerAdapter).getFragmentAt(i)!!
    }
    /**
     * Lays out the page's list so its rows bind, then returns the titles from the adapter's items
     * in order.
     */
    private fun shown(p: MemoListFragment): List<String> {
        val rv = p.getMemoAdapter()!!.let { p.view!!.findViewById<com.woxthebox.draglistview.DragListView>(R.id.dragListView).recyclerView }
        rv.measure(0, 0); rv.layout(0, 0, 1000, 5000)
        return p.getMemoAdapter()!!.items.map { it!!.second!!.title }
    }

    @Test
    fun addEditDeleteMemos() {
        // An empty text is saved too, as a memo row with empty text.
        addMemo("Milk"); addMemo("Eggs"); addMemo("")
        assertEquals(listOf("Milk", "Eggs", ""), memos().map { it["text"] })
        // Each new memo is in the general folder, and its date is stored as four digits, two
        // digits and two digits separated by hyphens.
        assertTrue(memos().all { it["folderIsGeneral"] == "1" && it["date"]!!.matches(Regex("\\d{4}-\\d\\d-\\d\\d")) })
        // edit
        val id = memos().first { it["text"] == "Eggs" }["id"]!!.toInt()
        // In modify mode, the editor loads the memo given by memoId into the input field.
        val e = Robolectric.buildActivity(AddMemo2::class.java, Intent(app, AddMemo2::class.java).putExtra("addOrModify", "modify").putExtra("memoId", id)).setup().get()
        assertEquals("Eggs", e.findViewById<EditText>(R.id.editTextInput).text.toString())
        e.findViewById<EditText>(R.id.editTextInput).setText("Eggs x6")
        e.findViewById<TextView>(R.id.textViewAdd).performClick()
        // Saving an edit must finish the editor with RESULT_OK.
        waitFor("edited") { memos().any { it["text"] == "Eggs x6" } && e.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(e).resultCode)
        // list on Frank's memo tab: pages general / overall
        val frank = frankOnMemoTab()
        // Page 0 holds the general folder, where all three memos are.
        val general = page(frank, 0)
        assertEquals(memos().map { it["text"] }, shown(general))
        // delete Milk through the row's delete button
        val rv = general.view!!.findViewById<com.woxthebox.draglistview.DragListView>(R.id.dragListView).recyclerView
        // Position 0 holds Milk, the first memo in stored order.
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<Button>(R.id.buttonDelete).performClick()
        val dlg = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirming the dialog deletes the memo, and both the table and the page must then lack
        // Milk.
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle(200)
        assertEquals(listOf("Eggs x6", ""), memos().map { it["text"] })
        assertEquals(memos().map { it["text"] }, shown(general))
    }

    @Test
    fun foldersCreateRenameDeleteAndMove() {
        // The folder manager already holds Groceries and Movies to watch, as the folder assertion
        // below shows.
        val d = Robolectric.buildActivity(DialogFolderMemo::class.java).setup().get()
        fun addFolder(name: String) {
            d.findViewById<TextView>(R.id.textViewAdd).performClick()
            val dlg = ShadowDialog.getLatestDialog() as AlertDialog
            dlg.findViewById<EditText>(R.id.editText)!!.setText(name)
            dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        }
        // Work is added twice but stored once, so a duplicate title is not kept.
        addFolder("Work"); addFolder("Home"); addFolder("Work")
        assertEquals(listOf("Groceries", "Movies to watch", "Work", "Home"), folders().map { it["title"] })
        val rv = d.findViewById<com.woxthebox.draglistview.DragListView>(R.id.dragListView).recyclerView
        // A 3000-pixel layout fits all four rows, so a view holder exists at each position.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        assertEquals(4, rv.adapter!!.itemCount)
        // rename Home -> House
        var row = rv.findViewHolderForAdapterPosition(3)!!.itemView
        row.performClick(); idle()
        row = rv.findViewHolderForAdapterPosition(3)!!.itemView
        row.findViewById<Button>(R.id.buttonEdit).performClick()
        var dlg = ShadowDialog.getLatestDialog() as AlertDialog
        dlg.findViewById<EditText>(R.id.editText)!!.setText("House")
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(listOf("Groceries", "Movies to watch", "Work", "House"), folders().map { it["title"] })
        // a memo in Work, one in general; move the general one to Work through the editor's folder spinner
        addMemo("Report", "Work"); addMemo("Call")
        assertEquals("Work", memos().first { it["text"] == "Report" }["folderTitle"])
        val id = memos().first { it["text"] == "Call" }["id"]!!.toInt()
        val e = Robolectric.buildActivity(AddMemo2::class.java, Intent(app, AddMemo2::class.java).putExtra("addOrModify", "modify").putExtra("memoId", id)).setup().get()
        // Position 3 selects Work, so one entry comes before the three folders up to Work.
        e.findViewById<android.widget.Spinner>(R.id.spinnerFolder).setSelection(3)
        e.findViewById<TextView>(R.id.textViewAdd).performClick()
        waitFor("moved") { memos().first { it["text"] == "Call" }["folderTitle"] == "Work" }
        // Frank's memo tab: Work page lists both; move through the folder menu (check, menu 4, move 5, pick House)
        val frank = frankOnMemoTab()
        // The Work page lists Report and Call in the order they were added.
        val work = page(frank, 3)
        assertEquals(listOf("Report", "Call"), shown(work))
        // The general page is now empty, since both memos are in Work.
        assertEquals(listOf<String>(), shown(page(frank, 0)))
        // The page is fetched and laid out again after switching away, so its row views are
        // current before the checkbox is tapped.
        val work2 = page(frank, 3); shown(work2)
        val wrv = work2.view!!.findViewById<com.woxthebox.draglistview.DragListView>(R.id.dragListView).recyclerView
        // Checking the first row, Report, must store checked as "1".
        wrv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.checkBox).performClick(); idle()
        assertEquals("1", memos().first { it["text"] == "Report" }["checked"])
        shadowOf(frank).clickMenuItem(4); idle(300)
        val sel = frank.findViewById<Toolbar>(R.id.toolbarSubmenu)
        // Running item 5 of the selection toolbar opens a list dialog of destination folders.
        sel.menu.performIdentifierAction(5, 0); idle()
        val pick = ShadowAlertDialog.getLatestDialog() as AlertDialog
        shadowOf(pick.listView).performItemClick(3); idle(300)  // [General, House]
        assertEquals("House", memos().first { it["text"] == "Report" }["folderTitle"])
        // delete folder House (its memo moves to general)
        val d2 = Robolectric.buildActivity(DialogFolderMemo::class.java).setup().get()
        val rv2 = d2.findViewById<com.woxthebox.draglistview.DragListView>(R.id.dragListView).recyclerView
        rv2.measure(0, 0); rv2.layout(0, 0, 1000, 3000)
        // Position 3 is House, the last of the four folders.
        rv2.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<Button>(R.id.buttonDelete).performClick()
        dlg = ShadowDialog.getLatestDialog() as AlertDialog
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(listOf("Groceries", "Movies to watch", "Work"), folders().map { it["title"] })
        // Deleting House moves its memo, Report, back to the general folder.
        assertEquals("1", memos().first { it["text"] == "Report" }["folderIsGeneral"])
    }
}
