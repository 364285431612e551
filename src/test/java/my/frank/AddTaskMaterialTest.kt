/*
 * Exercises the event editor activity against the own calendar. Each test builds AddTaskMaterial
 * from an intent (add or modify mode, with an optional day and times), fills fields and taps the
 * add view. It then reads every row of the schedule table back through
 * CalendarDatabase.getSchedules as maps from column name to string. The main looper is idled after
 * setup and after each click, so posted work runs before the database or the activity's result is
 * checked. Singletons are reset after each test so the next one starts from empty files.
 */
package my.frank

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import app.calendar3.DateTextFormatter
import com.rey.material.app.DialogFragment
import com.rey.material.widget.CircleCheckedTextView
import com.rey.material.widget.TimePicker
import my.db.CalendarDatabase
import my.db.TestDatabases
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

/** The own-calendar event editor (J4): rows of table schedule in data.db. */
@RunWith(RobolectricTestRunner::class)
class AddTaskMaterialTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestDatabases.reset()

    /**
     * setup() takes the activity through create, start and resume; idling then runs what those
     * steps posted.
     */
    private fun open(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(AddTaskMaterial::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * No moveToFirst is called, so this expects the cursor from getSchedules to already sit on its
     * first row. The count check keeps an empty cursor from being read at all. Each column is read
     * as a string, so numbers such as dtstart come back as text.
     */
    private fun rows(): List<Map<String, String?>> {
        val c = CalendarDatabase.getInstance(app)!!.getSchedules(null)!!
        val list = mutableListOf<Map<String, String?>>()
        if (c.count > 0) do {
            list += c.columnNames.associateWith { c.getString(c.getColumnIndexOrThrow(it)) }
        } while (c.moveToNext())
        c.close()
        return list
    }

    @Test
    fun addsAOneOffEventThenEditsIt() {
        // savedTaskDate is written without zero-padded month or day.
        val add = Intent(app, AddTaskMaterial::class.java).putExtra("addOrModify", "add").putExtra("savedTaskDate", "2025-3-14")
        val a = open(add)
        a.findViewById<EditText>(my.Frank.R.id.editTextTitle).setText("Dentist")
        a.findViewById<TextView>(my.Frank.R.id.textViewAdd).performClick()
        ShadowLooper.idleMainLooper()
        val row = rows().single()
        assertEquals("Dentist", row["title"])
        assertNull(row["rrule"])
        val start = Calendar.getInstance().apply { timeInMillis = row["dtstart"]!!.toLong() }
        // Only the calendar day is checked, since no time was chosen.
        assertEquals(2025, start[Calendar.YEAR]); assertEquals(Calendar.MARCH, start[Calendar.MONTH]); assertEquals(14, start[Calendar.DAY_OF_MONTH])
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // add mode stays open with an empty title for the next entry
        assertEquals("", a.findViewById<EditText>(my.Frank.R.id.editTextTitle).text.toString())
        assertTrue(!a.isFinishing)

        val id = row["id"]!!.toInt()
        // Modify mode is chosen by the addOrModify extra and finds the row through its id in
        // dataId.
        val edit = Intent(app, AddTaskMaterial::class.java).putExtra("addOrModify", "modify").putExtra("dataId", id)
        val e = open(edit)
        assertEquals("Dentist", e.findViewById<EditText>(my.Frank.R.id.editTextTitle).text.toString())
        e.findViewById<EditText>(my.Frank.R.id.editTextTitle).setText("Dentist at 10")
        e.findViewById<TextView>(my.Frank.R.id.textViewAdd).performClick()
        ShadowLooper.idleMainLooper()
        // single() shows the edit changed the stored row in place and did not add a second one.
        assertEquals("Dentist at 10", rows().single()["title"])
        assertTrue(e.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(e).resultCode)
        // Modify mode finishes and returns the edited row's id as oldEventId; the default of -1
        // makes a missing extra fail the assertion.
        assertEquals(id, shadowOf(e).resultIntent.getIntExtra("oldEventId", -1))
    }

    @Test
    fun picksSixPmOnTheTwelveHourDial() {
        // As a tap on the week view's 14:00 slot opens the editor; the clock is the default 12-hour one.
        val at = Calendar.getInstance().apply { clear(); set(2025, Calendar.MARCH, 14, 14, 0) }
        val add = Intent(app, AddTaskMaterial::class.java).putExtra("addOrModify", "add").putExtra("savedTaskDate", "2025-3-14")
            .putExtra("savedDateTime", at.timeInMillis).putExtra("savedEndDateTime", at.timeInMillis + 3_600_000)
        val a = open(add) as AppCompatActivity
        a.findViewById<EditText>(my.Frank.R.id.editTextTitle).setText("Dinner")
        val pager = a.findViewById<androidx.viewpager.widget.ViewPager>(my.Frank.R.id.infiniteViewPagerStartTime)
        // viewPagerTag gives the tag of the fragment on the start-time pager's current page;
        // clicking that fragment's text view opens the time dialog.
        val tag = DateTextFormatter(a).viewPagerTag(pager.id, pager.currentItem)
        a.supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById<View>(my.Frank.R.id.textView).performClick()
        ShadowLooper.idleMainLooper()
        // The time dialog is taken as the last DialogFragment in the fragment manager.
        val dialog = (a.supportFragmentManager.fragments.last { it is DialogFragment } as DialogFragment).dialog!!
        // Depth-first search of the view tree for the first TimePicker; it returns null when there
        // is none.
        fun find(v: View): TimePicker? = v as? TimePicker ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val dial = find(dialog.window!!.decorView)!!
        // The dialog opened at 2 PM keeps PM; touching the dial's number ring straight below its centre picks 6.
        // The dial is a circle of radius r at the top left of its padded area; the numbers sit 20dp inside its edge.
        val r = minOf(dial.width - dial.paddingLeft - dial.paddingRight, dial.height - dial.paddingTop - dial.paddingBottom) / 2f
        val ring = r - 20 * dial.resources.displayMetrics.density
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // Down and then up at the same point make a tap; downTime and eventTime are both 0.
            dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, dial.paddingLeft + r, dial.paddingTop + r + ring, 0))
        dialog.findViewById<View>(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        a.findViewById<TextView>(my.Frank.R.id.textViewAdd).performClick()
        ShadowLooper.idleMainLooper()
        val start = Calendar.getInstance().apply { timeInMillis = rows().single()["dtstart"]!!.toLong() }
        // 18:00 is 6 PM, so the dial kept PM from the 2 PM start.
        assertEquals(14, start[Calendar.DAY_OF_MONTH]); assertEquals(18, start[Calendar.HOUR_OF_DAY]); assertEquals(0, start[Calendar.MINUTE])
    }

    @Test
    fun addsAWeeklyRepeat() {
        val add = Intent(app, AddTaskMaterial::class.java).putExtra("addOrModify", "add").putExtra("savedTaskDate", "2025-3-14")
        val a = open(add)
        a.findViewById<EditText>(my.Frank.R.id.editTextTitle).setText("Gym")
        a.findViewById<SwitchCompat>(my.Frank.R.id.switchRepeat).isChecked = true
        // Clicking the circles toggles Monday and Wednesday on.
        a.findViewById<CircleCheckedTextView>(my.Frank.R.id.circleCheckedTextViewMon).performClick()
        a.findViewById<CircleCheckedTextView>(my.Frank.R.id.circleCheckedTextViewWed).performClick()
        a.findViewById<TextView>(my.Frank.R.id.textViewAdd).performClick()
        ShadowLooper.idleMainLooper()
        val row = rows().single()
        assertEquals("Gym", row["title"])
        // Only the start and end of the rule are checked; the value after UNTIL= is left open.
        assertTrue(row["rrule"]!!.startsWith("FREQ=WEEKLY;UNTIL="))
        assertTrue(row["rrule"]!!.endsWith(";BYDAY=MO,WE"))
        // The duration must be "P", an optional minus, digits and "S", that is, a count of seconds
        // that may be negative.
        assertTrue(row["duration"]!!.matches(Regex("P-?\\d+S")))
        // the repeat starts on the chosen day, as a one-off would
        val start = Calendar.getInstance().apply { timeInMillis = row["dtstart"]!!.toLong() }
        assertEquals(2025, start[Calendar.YEAR]); assertEquals(Calendar.MARCH, start[Calendar.MONTH]); assertEquals(14, start[Calendar.DAY_OF_MONTH])
    }

    @Test
    fun repeatWithoutWeekdayIsRefused() {
        // This intent carries no day. Since the switch is on and no weekday is picked, the tap
        // must write nothing.
        val a = open(Intent(app, AddTaskMaterial::class.java).putExtra("addOrModify", "add"))
        a.findViewById<SwitchCompat>(my.Frank.R.id.switchRepeat).isChecked = true
        a.findViewById<TextView>(my.Frank.R.id.textViewAdd).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(rows().isEmpty())
    }
}
