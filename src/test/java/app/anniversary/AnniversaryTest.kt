/*
 * Tests the anniversary tab of Frank and the editor AddAnniversaryMaterial under Robolectric,
 * checking the stored rows against the list and the texts on screen. openAnniversaryTab sets the
 * preferences and starts Frank on the tab. runEditor drives one editor, saves, and hands the
 * editor's result back to Frank with receiveResult, because the two activities are built
 * separately and Robolectric does not pass results between them. rows() turns every stored row
 * into a column-to-string map, which is what the checks compare. Work that finishes on its own is
 * awaited with waitFor, and TestDatabases.reset() runs after each test.
 */
package app.anniversary

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.anniversary.list.AnniversaryItemLoader
import app.picker.DateTimePickerFragment
import app.schedule.calendar.CalendarEventLoader
import kotlinx.coroutines.runBlocking
import my.Frank.Frank
import my.Frank.R
import my.db.CalendarDatabase
import my.db.TestDatabases
import my.db.AtLocalNoonWithTestWorkManager
import my.db.TestReminders.reminderAlarms
import my.db.TestReminders.waitForWork
import my.frank.anniversary.view.AddAnniversaryMaterial
import my.frank.pickers.DatePickerDialogMaterial
import net.simonvt.numberpicker.NumberPicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** Anniversaries (J6): the list on Frank's anniversary tab and the editor, table anniversary of data.db. */
@RunWith(RobolectricTestRunner::class)
class AnniversaryTest {
    /**
     * A getter, so each use asks RuntimeEnvironment for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs after every test, including a test that fails.
     */
    @After
    fun tearDown() = TestDatabases.reset()

    /** Runs body at local noon, so that an evening reminder set today is still ahead. */
    private fun atLocalNoon(body: () -> Unit) =
        AtLocalNoonWithTestWorkManager().apply(object : Statement() { override fun evaluate() = body() }, Description.EMPTY).evaluate()

    /**
     * Advances the paused main looper by ms (100 by default), running every task that falls due in
     * that time.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Polls cond until it is true or timeoutMs of wall-clock time has passed, then throws an
     * AssertionError that names what.
     */
    private fun waitFor(what: String, timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            // runCatching counts a throwing cond as false, for instance a binding or view that is
            // not there yet.
            if (runCatching(cond).getOrDefault(false)) return
            // The sleep gives background threads real time to run between looper steps.
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what")
    }

    private fun rows(): List<Map<String, String?>> {
        val c = CalendarDatabase.getInstance(app)!!.getOriginalAnniversaries()!!
        val list = mutableListOf<Map<String, String?>>()
        // The count guard skips an empty cursor; the loop reads the current row before it moves,
        // so it expects the cursor to arrive already on its first row.
        if (c.count > 0) do {
            list += c.columnNames.associateWith { c.getString(c.getColumnIndexOrThrow(it)) }
        } while (c.moveToNext())
        c.close()
        return list
    }

    /**
     * Fails unless there is exactly one AnniversaryFragment.
     */
    private fun fragment(frank: Frank) =
        frank.supportFragmentManager.fragments.filterIsInstance<AnniversaryFragment>().single()

    private fun listItems(frank: Frank) = fragment(frank).getEventAdapter()!!.items

    /** Runs the editor the given intent starts, lets fill() fill it, saves, hands the result to Frank. */
    private fun runEditor(frank: Frank, started: Intent, requestCode: Int, fill: (AddAnniversaryMaterial) -> Unit) {
        val controller = Robolectric.buildActivity(AddAnniversaryMaterial::class.java, started).setup()
        val editor = controller.get()
        idle()
        fill(editor)
        idle()
        // textViewAdd is the editor's save action, and it finishes the editor with a result.
        editor.findViewById<TextView>(R.id.textViewAdd).performClick()
        waitFor("editor finishes") { editor.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // Delivers the editor's result code and intent to Frank as the answer to the started
        // intent, so Frank handles it as it would on a device.
        shadowOf(frank).receiveResult(started, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        // Lets Frank's reload after the result run.
        idle()
    }

    private fun rv(frank: Frank) = fragment(frank).getBindingOrNull()!!.recyclerView

    /**
     * Lays out at an exact 1080 x 1920, so that holders exist for
     * findViewHolderForAdapterPosition.
     */
    private fun layout(rv: RecyclerView) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
    }

    /** Starts Frank on the own calendar and opens its anniversary tab. */
    private fun openAnniversaryTab(): Frank {
        // Saved with commit() before Frank starts; currentCalendar 0 selects the own calendar.
        app.getSharedPreferences("preference", 0).edit()
            .putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 0).commit()
        val frank = Robolectric.buildActivity(Frank::class.java).setup().get()
        idle()
        frank.findViewById<TextView>(R.id.textViewOptionAnniversary).performClick()
        // The fragment binds asynchronously, so this waits for its binding.
        waitFor("anniversary fragment") { fragment(frank).getBindingOrNull() != null }
        return frank
    }

    @Test
    fun addTwoAndAnEmptyEditDeleteListAgreesWithTable() {
        val frank = openAnniversaryTab()

        // The empty title checks that a row without text is still saved and is listed under the
        // no-title text.
        for (title in listOf("Wedding", "Birthday", "")) {
            frank.findViewById<View>(R.id.floatingActionButtonAdd).performClick()
            val started = shadowOf(frank).nextStartedActivityForResult
            // Adding uses request code 16 and editing uses 25 (see below).
            assertEquals(16, started.requestCode)
            runEditor(frank, started.intent, 16) {
                it.findViewById<EditText>(R.id.editTextInput).setText(title)
                if (title == "Wedding") it.onItemSelected(0, 9, 0) // the reminder picker: on the day at 9:00
            }
        }
        // the main screen's day list shows Wedding (today, every year) with its repeat and reminder texts
        val wedding = runBlocking { CalendarEventLoader.loadEventsForDate(app, java.util.Calendar.getInstance()) }.single { it.title == "Wedding" }
        assertEquals(app.getString(R.string.repeat_every_year), wedding.repeatTextForAnniversary)
        assertEquals("09:00", wedding.alarmTextForAnniversary)
        // Each save adds exactly one row, so three saves give 3 rows, and the list ids equal the
        // table ids.
        assertEquals(3, rows().size)
        assertEquals(listOf("", "Birthday", "Wedding"), rows().map { it["text"]!! }.sorted())
        assertEquals(rows().map { it["id"]!!.toInt() }.sorted(), listItems(frank).map { it.id }.sorted())
        assertTrue(listItems(frank).any { it.title == app.getString(R.string.no_title_with_parentheses) })

        // edit "Birthday" through its row
        val rv = rv(frank); layout(rv)
        val pos = listItems(frank).indexOfFirst { it.title == "Birthday" }
        val holder = rv.findViewHolderForAdapterPosition(pos)!!
        // The row is clicked first, and then its edit button.
        holder.itemView.performClick()
        holder.itemView.findViewById<View>(R.id.buttonEdit).performClick()
        val edit = shadowOf(frank).nextStartedActivityForResult
        assertEquals(25, edit.requestCode)
        runEditor(frank, edit.intent, 25) {
            // The editor opens with the stored text already in it.
            assertEquals("Birthday", it.findViewById<EditText>(R.id.editTextInput).text.toString())
            it.findViewById<EditText>(R.id.editTextInput).setText("Mom's birthday")
        }
        assertEquals(listOf("", "Mom's birthday", "Wedding"), rows().map { it["text"]!! }.sorted())
        assertTrue(listItems(frank).any { it.title == "Mom's birthday" })
        // All three fall on today (the editor's default date), so each is marked once for today, the edited one too.
        fun marks(title: String) = CalendarDatabase.getInstance(app)!!
            .getAnniversaryCheckedByAnniversaryId(rows().single { it["text"] == title }["id"]!!.toInt())!!.use { it.count }
        assertEquals(listOf(1, 1, 1), listOf("Wedding", "Mom's birthday", "").map { marks(it) })

        // delete "Wedding"
        layout(rv)
        val pos2 = listItems(frank).indexOfFirst { it.title == "Wedding" }
        rv.findViewHolderForAdapterPosition(pos2)!!.itemView.findViewById<View>(R.id.buttonDelete).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The table and the list both lose Wedding and agree again.
        assertEquals(listOf("", "Mom's birthday"), rows().map { it["text"]!! }.sorted())
        assertEquals(rows().map { it["id"]!!.toInt() }.sorted(), listItems(frank).map { it.id }.sorted())
    }

    @Test
    fun listReadsTheReminderDayAsTheEditorSavedIt() {
        val frank = openAnniversaryTab()

        // the reminder picker's day index: 1 = one day later (stored -2), -1 = one day before (stored 1)
        for ((title, dayIndex) in listOf("Later" to 1, "Before" to -1)) {
            frank.findViewById<View>(R.id.floatingActionButtonAdd).performClick()
            val started = shadowOf(frank).nextStartedActivityForResult
            runEditor(frank, started.intent, 16) {
                it.findViewById<EditText>(R.id.editTextInput).setText(title)
                it.onItemSelected(dayIndex, 9, 30)
            }
        }
        // The stored alarmDay is -2 for the index 1 and 1 for the index -1.
        assertEquals(mapOf("Later" to "-2", "Before" to "1"), rows().associate { it["text"]!! to it["alarmDay"] })

        val rv = rv(frank); layout(rv)
        // Finds the row by title and returns the text of its reminder line.
        fun reminderLine(title: String) = rv.findViewHolderForAdapterPosition(listItems(frank).indexOfFirst { it.title == title })!!
            .itemView.findViewById<TextView>(R.id.textViewNotification).text.toString()
        // The list turns the stored -2 and 1 back into one day later and one day before, with the
        // picked 09:30.
        assertEquals("1 day later, 09:30", reminderLine("Later"))
        assertEquals("1 day before, 09:30", reminderLine("Before"))
    }

    @Test
    fun turningAReminderOffAndLeavingAsksWhetherToSave() {
        // A single stored anniversary with a 9:00 reminder, which the editor then opens for
        // editing.
        CalendarDatabase.getInstance(app)!!.insertAnniversary("Wedding", 0, 0, "05-20", false, 0, "9:00", null, null)
        // addState false together with anniversaryId opens the editor on that stored row.
        val started = Intent(app, AddAnniversaryMaterial::class.java)
            .putExtra("addState", false).putExtra("anniversaryId", rows().single()["id"]!!.toInt())
        val editor = Robolectric.buildActivity(AddAnniversaryMaterial::class.java, started).setup().get()
        idle()
        val reminder = editor.findViewById<Spinner>(R.id.spinnerAlarm)
        reminder.setSelection(reminder.adapter.count - 1) // "no reminder"
        idle()
        // Back with an unsaved change must not finish the editor but ask the confirm_save
        // question.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
        assertFalse(editor.isFinishing)
        assertEquals(app.getString(R.string.confirm_save), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun lunarOnceLandsOnTheSolarDay() {
        // addState true starts a new anniversary.
        val started = Intent(app, AddAnniversaryMaterial::class.java).putExtra("addState", true)
        val editor = Robolectric.buildActivity(AddAnniversaryMaterial::class.java, started).setup().get()
        idle()
        editor.findViewById<EditText>(R.id.editTextInput).setText("Chuseok")
        // Index 1 picks lunar, which is stored as calendarCategory "1".
        editor.findViewById<Spinner>(R.id.spinnerGregorianOrLunar).setSelection(1)
        idle()
        editor.findViewById<Spinner>(R.id.spinnerRepeat).setSelection(1) // once
        idle()
        // the picker opens on the editor's date: lunar 2025-08-15; OK copies it back
        editor.year = 2025; editor.month = 8; editor.day = 15
        editor.findViewById<View>(R.id.buttonDate).performClick()
        idle()
        // The date picker is the last material DialogFragment the editor added.
        val picker = editor.supportFragmentManager.fragments.filterIsInstance<com.rey.material.app.DialogFragment>().last()
        val dialog = picker.dialog as DatePickerDialogMaterial
        dialog.findViewById<View>(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick()
        idle()
        editor.findViewById<TextView>(R.id.textViewAdd).performClick()
        waitFor("editor finishes") { editor.isFinishing }
        val row = rows().single()
        // The row keeps the lunar date as typed, with dateState "2" for the once repeat.
        assertEquals("1", row["calendarCategory"]); assertEquals("2", row["dateState"]); assertEquals("2025-08-15", row["date"])
        val c = CalendarDatabase.getInstance(app)!!.getOriginalAnniversaries()!!
        // Reading the row back converts the lunar date, so the item's solar day is 2025-10-06.
        val item = AnniversaryItemLoader(app).readItemsFromCursor(c).single(); c.close()
        val cal = java.util.Calendar.getInstance().apply { timeInMillis = item.solarTimeMillis }
        assertEquals(2025, cal[java.util.Calendar.YEAR]); assertEquals(java.util.Calendar.OCTOBER, cal[java.util.Calendar.MONTH]); assertEquals(6, cal[java.util.Calendar.DAY_OF_MONTH])
        // the light theme 2 (a first open's) gives the D-day text a colour, as theme 1 does
        app.getSharedPreferences("preference", 0).edit().putInt("widgetTheme", 2).commit()
        val c2 = CalendarDatabase.getInstance(app)!!.getOriginalAnniversaries()!!
        // The colour read under theme 2 equals the earlier one and is not 0.
        assertEquals(item.color, AnniversaryItemLoader(app).readItemsFromCursor(c2).single().color); c2.close()
        assertTrue(item.color != 0)
    }

    @Test
    fun reminderDraggedToPmIsStoredAndArmedForTheEvening() = atLocalNoon {
        // Allows exact alarms, so the reminder can be armed as an exact alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val frank = openAnniversaryTab()
        frank.findViewById<View>(R.id.floatingActionButtonAdd).performClick()
        runEditor(frank, shadowOf(frank).nextStartedActivityForResult.intent, 16) { editor ->
            editor.findViewById<EditText>(R.id.editTextInput).setText("Dinner")
            editor.findViewById<Spinner>(R.id.spinnerAlarm).setSelection(0, false) // "Set..." opens the reminder picker (without the shadow's extra call)
            idle()
            val dialog = editor.supportFragmentManager.fragments.filterIsInstance<DateTimePickerFragment>().single().dialog as AlertDialog
            // The hour and minute are typed into the pickers' text fields.
            dialog.findViewById<NumberPicker>(R.id.numberPickerHour).editText.setText("8")
            dialog.findViewById<NumberPicker>(R.id.numberPickerMinute).editText.setText("45")
            // AM/PM can't be typed: drag its picker up by one field height, starting over its text field
            val amPm = dialog.findViewById<NumberPicker>(R.id.numberPickerAmPm)
            // Starts at the vertical middle of the AM/PM text field.
            val y = amPm.editText.height / 2f
            // A down, move and up drag of one field height scrolls the picker by one value, from
            // AM to PM.
            for ((action, toY) in listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y - amPm.editText.height, MotionEvent.ACTION_UP to y - amPm.editText.height))
                amPm.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, amPm.width / 2f, toY, 0))
            assertEquals("PM", amPm.editText.text.toString())
            // 8:45 PM shows as 20:45 in the dialog title.
            assertEquals(app.getString(R.string.the_day) + ", 20:45", shadowOf(dialog).title) // the title follows
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        // The reminder is stored in 24-hour form.
        assertEquals("20:45", rows().single()["alarm"])
        waitForWork("scheduleNextNotification")
        // Today at 20:45:00.000; the test runs at local noon, so that time is still ahead.
        val evening = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, 20); set(java.util.Calendar.MINUTE, 45); set(java.util.Calendar.SECOND, 0); set(java.util.Calendar.MILLISECOND, 0)
        }
        // Exactly one alarm is armed, and it fires at that evening time.
        assertEquals(listOf(evening.timeInMillis), reminderAlarms().map { it.triggerAtTime })
    }
}
