package my.frank

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.prinorio.material_library.widget.CircleCheckedTextView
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

    private fun open(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(AddTaskMaterial::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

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
        val add = Intent(app, AddTaskMaterial::class.java).putExtra("addOrModify", "add").putExtra("savedTaskDate", "2025-3-14")
        val a = open(add)
        a.findViewById<EditText>(my.Frank.R.id.editTextTitle).setText("Dentist")
        a.findViewById<TextView>(my.Frank.R.id.textViewAdd).performClick()
        ShadowLooper.idleMainLooper()
        val row = rows().single()
        assertEquals("Dentist", row["title"])
        assertNull(row["rrule"])
        val start = Calendar.getInstance().apply { timeInMillis = row["dtstart"]!!.toLong() }
        assertEquals(2025, start[Calendar.YEAR]); assertEquals(Calendar.MARCH, start[Calendar.MONTH]); assertEquals(14, start[Calendar.DAY_OF_MONTH])
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        // add mode stays open with an empty title for the next entry
        assertEquals("", a.findViewById<EditText>(my.Frank.R.id.editTextTitle).text.toString())
        assertTrue(!a.isFinishing)

        val id = row["id"]!!.toInt()
        val edit = Intent(app, AddTaskMaterial::class.java).putExtra("addOrModify", "modify").putExtra("dataId", id)
        val e = open(edit)
        assertEquals("Dentist", e.findViewById<EditText>(my.Frank.R.id.editTextTitle).text.toString())
        e.findViewById<EditText>(my.Frank.R.id.editTextTitle).setText("Dentist at 10")
        e.findViewById<TextView>(my.Frank.R.id.textViewAdd).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Dentist at 10", rows().single()["title"])
        assertTrue(e.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(e).resultCode)
        assertEquals(id, shadowOf(e).resultIntent.getIntExtra("oldEventId", -1))
    }

    @Test
    fun addsAWeeklyRepeat() {
        val add = Intent(app, AddTaskMaterial::class.java).putExtra("addOrModify", "add").putExtra("savedTaskDate", "2025-3-14")
        val a = open(add)
        a.findViewById<EditText>(my.Frank.R.id.editTextTitle).setText("Gym")
        a.findViewById<SwitchCompat>(my.Frank.R.id.switchRepeat).isChecked = true
        a.findViewById<CircleCheckedTextView>(my.Frank.R.id.circleCheckedTextViewMon).performClick()
        a.findViewById<CircleCheckedTextView>(my.Frank.R.id.circleCheckedTextViewWed).performClick()
        a.findViewById<TextView>(my.Frank.R.id.textViewAdd).performClick()
        ShadowLooper.idleMainLooper()
        val row = rows().single()
        assertEquals("Gym", row["title"])
        assertTrue(row["rrule"]!!.startsWith("FREQ=WEEKLY;UNTIL="))
        assertTrue(row["rrule"]!!.endsWith(";BYDAY=MO,WE"))
        assertTrue(row["duration"]!!.matches(Regex("P-?\\d+S")))
    }

    @Test
    fun repeatWithoutWeekdayIsRefused() {
        val a = open(Intent(app, AddTaskMaterial::class.java).putExtra("addOrModify", "add"))
        a.findViewById<SwitchCompat>(my.Frank.R.id.switchRepeat).isChecked = true
        a.findViewById<TextView>(my.Frank.R.id.textViewAdd).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(rows().isEmpty())
    }
}
