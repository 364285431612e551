/*
 * Exercises the objective and value tabs of Frank and their editor activities under Robolectric.
 * After each add, edit, tick and delete, it checks the purpose and worth tables through
 * CalendarDatabase. Each test opens Frank and switches tab, then builds the editor from the intent
 * Frank started with the add button. It hands the editor's result back to Frank, which reloads the
 * list from the tables. idle and waitFor pump the main looper with short real sleeps, because some
 * saves finish later. tearDown clears the databases and the static resultOk flag so neither leaks
 * into the next test.
 */
package objective

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import my.Frank.Frank
import my.Frank.R
import my.db.CalendarDatabase
import my.db.TestDatabases
import my.frank.AddObjectiveMaterial
import my.frank.BaseCalendarActivity
import my.frank.value.AddValueMaterial
import my.widget.MaterialSpinner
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
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** Objectives (J8) and values (J9): Frank's list tabs and their editors; tables purpose and worth. */
@RunWith(RobolectricTestRunner::class)
class ObjectiveAndValueTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() { TestDatabases.reset(); BaseCalendarActivity.resultOk = false }

    /**
     * Ten rounds of 50 ms looper time and 20 ms real sleep: 500 ms of looper time and about 200 ms
     * of real time.
     */
    private fun idle() { repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) } }
    /**
     * Polls for up to 10 s of real time. A cond that throws counts as false, and the timeout names
     * what was awaited.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) { idle(); if (runCatching(cond).getOrDefault(false)) return }
        throw AssertionError("timed out: $what")
    }

    private fun rows(c: android.database.Cursor): List<Map<String, String?>> {
        val list = mutableListOf<Map<String, String?>>()
        // The do-while reads a row before moving, so when count is above zero the cursor must
        // already be on its first row. Every column value is read as a string, and the cursor is
        // closed afterwards.
        if (c.count > 0) do { list += c.columnNames.associateWith { c.getString(c.getColumnIndexOrThrow(it)) } } while (c.moveToNext())
        c.close(); return list
    }
    /**
     * The !! fails the test if the database returns no cursor.
     */
    private fun purposes() = rows(CalendarDatabase.getInstance(app)!!.getAllPurposes()!!)
    private fun worths() = rows(CalendarDatabase.getInstance(app)!!.getAllWorth()!!)

    private fun frank(): Frank {
        app.getSharedPreferences("preference", 0).edit().putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 0).commit()
        // Frank starts with the first-open flag off and calendar 0 selected.
        val f = Robolectric.buildActivity(Frank::class.java).setup().get(); idle(); return f
    }
    /**
     * Asks the adapter for a fresh row view instead of reading a child of the list, so it works
     * whether or not the list has laid out its rows.
     */
    private fun rowView(list: ListView, pos: Int): View = list.adapter.getView(pos, null, list)
    /**
     * Lists the text of view id in every adapter row, in adapter order, so a row's position can be
     * found by its text.
     */
    private fun listTexts(list: ListView, id: Int) = (0 until list.adapter.count).map { rowView(list, it).findViewById<TextView>(id).text.toString() }

    @Test
    fun objectives() {
        val f = frank()
        f.findViewById<View>(R.id.textViewOptionObjective).performClick(); idle()
        assertEquals(View.VISIBLE, f.findViewById<View>(R.id.LinearLayoutPurpose).visibility)
        f.findViewById<View>(R.id.floatingActionButtonAdd).performClick()
        val started = shadowOf(f).nextStartedActivityForResult
        assertEquals(AddObjectiveMaterial::class.java.name, started.intent.component!!.className)
        // Frank starts the objective editor with request code 4 (the value editor below uses 3).
        assertEquals(4, started.requestCode)
        val ed = Robolectric.buildActivity(AddObjectiveMaterial::class.java, started.intent).setup().get(); idle()
        val text = ed.findViewById<EditText>(R.id.editTextContents)
        text.setText("Read 12 books"); ed.findViewById<MaterialSpinner>(R.id.spinnerPriority).setSelection(1)
        ed.findViewById<TextView>(R.id.textViewAdd).performClick(); idle()
        // A successful add clears the text field and keeps the editor open for the next objective.
        assertEquals("", text.text.toString())
        text.setText("Run a marathon"); ed.findViewById<TextView>(R.id.textViewAdd).performClick(); idle()
        // An add with the field empty still stores a row, which the count of 3 below includes.
        ed.findViewById<TextView>(R.id.textViewAdd).performClick(); idle()   // empty one
        // Closing finishes the editor with RESULT_OK.
        ed.findViewById<View>(R.id.imageViewClose).performClick(); idle()
        assertTrue(ed.isFinishing); assertEquals(Activity.RESULT_OK, shadowOf(ed).resultCode)
        // The editor's result is handed to Frank by hand, since the two activities were built
        // separately.
        shadowOf(f).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(ed).resultIntent); idle()
        val list = f.findViewById<ListView>(R.id.listViewObjective)
        assertEquals(3, list.adapter.count); assertEquals(3, purposes().size)

        // edit the marathon row
        val pos = listTexts(list, R.id.TextViewListViewPurposeContents).indexOf("Run a marathon")
        // The row's edit button starts the editor for that row, which opens with the row's text
        // filled in.
        rowView(list, pos).findViewById<Button>(R.id.buttonEdit).performClick()
        val edit = shadowOf(f).nextStartedActivityForResult
        val ee = Robolectric.buildActivity(AddObjectiveMaterial::class.java, edit.intent).setup().get(); idle()
        assertEquals("Run a marathon", ee.findViewById<EditText>(R.id.editTextContents).text.toString())
        ee.findViewById<EditText>(R.id.editTextContents).setText("Run a half marathon")
        // In edit mode an add saves the change and finishes the editor.
        ee.findViewById<TextView>(R.id.textViewAdd).performClick(); idle()
        assertTrue(ee.isFinishing); assertEquals(Activity.RESULT_OK, shadowOf(ee).resultCode)
        shadowOf(f).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(ee).resultIntent); idle()
        assertTrue(purposes().any { it["text"] == "Run a half marathon" })

        // check one
        val p2 = listTexts(list, R.id.TextViewListViewPurposeContents).indexOf("Read 12 books")
        rowView(list, p2).findViewById<CheckBox>(R.id.CheckBoxListViewPurpose).performClick(); idle()
        // Ticking the row's box stores 1 in its checked column.
        assertEquals("1", purposes().single { it["text"] == "Read 12 books" }["checked"])

        // delete one
        val p3 = listTexts(list, R.id.TextViewListViewPurposeContents).indexOf("Run a half marathon")
        // The delete button asks for confirmation; the positive button of the latest dialog
        // confirms it.
        rowView(list, p3).findViewById<Button>(R.id.buttonDelete).performClick(); idle()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        // The list and the table both drop to two rows.
        assertEquals(2, list.adapter.count); assertEquals(2, purposes().size)
    }

    @Test
    fun values() {
        val f = frank()
        f.findViewById<View>(R.id.textViewOptionValue).performClick(); idle()
        assertEquals(View.VISIBLE, f.findViewById<View>(R.id.LinearLayoutWorth).visibility)
        f.findViewById<View>(R.id.floatingActionButtonAdd).performClick()
        val started = shadowOf(f).nextStartedActivityForResult
        assertEquals(AddValueMaterial::class.java.name, started.intent.component!!.className)
        assertEquals(3, started.requestCode)
        val ed = Robolectric.buildActivity(AddValueMaterial::class.java, started.intent).setup().get(); idle()
        val text = ed.findViewById<EditText>(R.id.editTextInput)
        text.setText("Honesty"); ed.findViewById<TextView>(R.id.textViewAdd).performClick()
        // The value editor's save completes later, so the test waits for the stored row and the
        // cleared field together.
        waitFor("first value") { worths().size == 1 && text.text.toString() == "" }
        text.setText("Courage"); ed.findViewById<TextView>(R.id.textViewAdd).performClick()
        waitFor("second value") { worths().size == 2 && text.text.toString() == "" }
        ed.findViewById<TextView>(R.id.textViewAdd).performClick()
        // An empty value is stored as a row too.
        waitFor("empty value") { worths().size == 3 }
        ed.findViewById<View>(R.id.imageViewClose).performClick(); idle()
        assertTrue(ed.isFinishing); assertEquals(Activity.RESULT_OK, shadowOf(ed).resultCode)
        shadowOf(f).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(ed).resultIntent); idle()
        val list = f.findViewById<ListView>(R.id.ListViewWorth)
        assertEquals(3, list.adapter.count)

        val pos = listTexts(list, R.id.TextViewListViewWorthContent).indexOf("Courage")
        rowView(list, pos).findViewById<Button>(R.id.buttonEdit).performClick()
        val edit = shadowOf(f).nextStartedActivityForResult
        val ee = Robolectric.buildActivity(AddValueMaterial::class.java, edit.intent).setup().get(); idle()
        assertEquals("Courage", ee.findViewById<EditText>(R.id.editTextInput).text.toString())
        ee.findViewById<EditText>(R.id.editTextInput).setText("Courage and patience")
        ee.findViewById<TextView>(R.id.textViewAdd).performClick()
        // The edit save finishes the editor only once it completes, so the test waits for that.
        waitFor("edit finishes") { ee.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(ee).resultCode)
        shadowOf(f).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(ee).resultIntent); idle()
        assertTrue(worths().any { it["text"] == "Courage and patience" })

        val p3 = listTexts(list, R.id.TextViewListViewWorthContent).indexOf("Honesty")
        rowView(list, p3).findViewById<Button>(R.id.buttonDelete).performClick(); idle()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        // Deleting Honesty leaves two rows in both the list and the worth table.
        assertEquals(2, list.adapter.count); assertEquals(2, worths().size)
    }
}
