/*
 * Tests the day list activity by writing rows straight into data.db through a second
 * SQLiteDatabase handle, then opening DailyTaskList on a day and reading the list adapters'
 * TaskRow texts. Holidays and anniversaries go in through CalendarDatabase, and tasks through
 * plain inserts into task plus a data row that links the task id to its date. Checks go both ways:
 * through the shown list, and through queries on the test's own handle. Each test closes its
 * handle, and the database singletons are reset afterwards.
 */
package my.Frank

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ListView
import my.db.CalendarDatabase
import my.db.TestDatabases
import my.model.TaskRow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/** The older day list (J20): one date's tasks, holidays and anniversaries of data.db. */
@RunWith(RobolectricTestRunner::class)
class DailyTaskListTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestDatabases.reset()

    /**
     * getInstance comes first so the app's helper creates data.db and its tables. OPEN_READWRITE
     * without the create flag fails if the file does not exist yet.
     */
    private fun db(): SQLiteDatabase {
        CalendarDatabase.getInstance(app)
        return SQLiteDatabase.openDatabase(app.getDatabasePath("data.db").path, null, SQLiteDatabase.OPEN_READWRITE)
    }

    /** A one-time task linked to its date; firstTime null makes it all-day. */
    private fun addTask(db: SQLiteDatabase, text: String, date: String, firstTime: String?, lastTime: String?): Long {
        // allDay is derived from firstTime alone: a null firstTime stores 1, anything else stores
        // 0. The alarm field is an empty string, and the task starts unchecked.
        val id = db.insert("task", null, ContentValues().apply {
            put("text", text); put("rank", "A"); put("firstDate", date); put("lastDate", date)
            put("firstTime", firstTime); put("lastTime", lastTime); put("alarm", ""); put("checked", 0)
            put("allDay", if (firstTime == null) 1 else 0)
        })
        // The data row ties the new task id to the same date, with kindNumber 0.
        db.insert("data", null, ContentValues().apply { put("kindNumber", 0); put("taskId", id); put("date", date) })
        // The task's row id, or -1 if the insert failed.
        return id
    }

    private fun open(date: String): DailyTaskList {
        val intent = Intent(app, DailyTaskList::class.java).putExtra("savedTaskDate", date)
        val activity = Robolectric.buildActivity(DailyTaskList::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Reads the adapter's items rather than drawn views, so no layout is needed; every item must
     * be a TaskRow.
     */
    private fun texts(activity: DailyTaskList, listId: Int = R.id.listViewDaily): List<String> {
        val list = activity.findViewById<ListView>(listId)
        return (0 until list.adapter.count).map { (list.adapter.getItem(it) as TaskRow).text }
    }

    @Test
    fun opensOnADayAndListsThatDaysItemsInOrder() {
        val db = db()
        addTask(db, "Dentist", "2025-03-14", "09:00", "10:00")
        // Early call is inserted after Dentist but starts earlier, so the expected order comes
        // from start times, not from insertion order.
        addTask(db, "Early call", "2025-03-14", "07:30", "07:30")
        addTask(db, "Trip", "2025-03-14", null, null)
        // This task is on the following day, so it must not appear until the list moves on.
        addTask(db, "Next day", "2025-03-15", "08:00", "09:00")
        CalendarDatabase.getInstance(app)!!.insertHoliday(1, "Spring Day", "2025-03-14", 0)
        CalendarDatabase.getInstance(app)!!.insertAnniversary(
            "Wedding", 0, 0, "03-14", false, -1, "09:00", null, null)
        val a = open("2025-03-14")
        // holiday, then the anniversary, the all-day task, and timed tasks by start
        assertEquals(listOf("Spring Day", "Wedding", "Trip", "Early call", "Dentist"), texts(a))

        // the anniversary's day instance is made once: reopening the day lists it once
        assertEquals(listOf("Spring Day", "Wedding", "Trip", "Early call", "Dentist"), texts(open("2025-03-14")))

        // the arrow moves to the next day
        a.findViewById<android.view.View>(R.id.ImageViewDateNext).performClick()
        // savedTaskDate holds the new day in the same zero-padded form the test passed in.
        assertEquals("2025-03-15", a.savedTaskDate)
        assertEquals(listOf("Next day"), texts(a))
        db.close()
    }

    @Test
    fun checkingAndDeletingATask() {
        val db = db()
        val id = addTask(db, "Dentist", "2025-03-14", "09:00", "10:00")
        addTask(db, "Trip", "2025-03-14", null, null)
        val a = open("2025-03-14")
        val list = a.findViewById<ListView>(R.id.listViewDaily)

        // the row's check box writes the task's checked state
        val row = list.adapter.getView(1, null, FrameLayout(a))
        row.findViewById<CheckBox>(R.id.checkBoxCheck).performClick()
        // The query runs on the test's own handle and sees the change the activity wrote through
        // the app's handle.
        db.rawQuery("select checked from task where id=?", arrayOf(id.toString())).use {
            it.moveToFirst(); assertEquals(1, it.getInt(0))
        }

        // long press, "delete": the task and its date link are gone
        list.onItemLongClickListener.onItemLongClick(list, null, 1, 0)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Item index 1 of the dialog's list.
        shadowOf(dialog).clickOnItem(1)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Trip"), texts(a))
        db.rawQuery("select count(*) from task where id=?", arrayOf(id.toString())).use {
            it.moveToFirst(); assertEquals(0, it.getInt(0))
        }

        // delete all empties the day, holidays aside
        a.findViewById<android.view.View>(R.id.textViewDeleteAll).performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The delete-all action asks first; the positive button confirms it.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(emptyList<String>(), texts(a))
        db.close()
    }

    @Test
    fun aSwipeTurnsTheDayAndTheShownListTakesALongPress() {
        val db = db()
        addTask(db, "Dentist", "2025-03-14", "09:00", "10:00")
        val id = addTask(db, "Next day", "2025-03-15", "08:00", "09:00")
        val a = open("2025-03-14")
        val list = a.findViewById<ListView>(R.id.listViewDaily)

        // a leftward swipe across the list goes to the next day, shown in the second list
        val t = SystemClock.uptimeMillis()
        // Down at x=400 and up at x=100, 100 ms later, at the same y: a 300 px move to the left.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400f, 100f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100f, 100f, 0))
        ShadowLooper.idleMainLooper()
        assertEquals("2025-03-15", a.savedTaskDate)
        val list2 = a.findViewById<ListView>(R.id.listViewDaily2)
        assertEquals(View.VISIBLE, list2.visibility)
        assertEquals(listOf("Next day"), texts(a, R.id.listViewDaily2))

        // a long press there offers edit and delete like the first list; delete removes the task
        list2.onItemLongClickListener.onItemLongClick(list2, null, 0, 0)
        // Casting to the nullable type turns a missing dialog into null, so assertNotNull reports
        // it rather than a cast error.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?
        assertNotNull(dialog)
        shadowOf(dialog).clickOnItem(1)
        ShadowLooper.idleMainLooper()
        // id is the next day's task, now shown in the second list.
        db.rawQuery("select count(*) from task where id=?", arrayOf(id.toString())).use {
            it.moveToFirst(); assertEquals(0, it.getInt(0))
        }
        db.close()
    }

    @Test
    fun aDateLinkWhoseTaskIsGoneAddsNoRow() {
        val db = db()
        addTask(db, "Dentist", "2025-03-14", "09:00", "10:00")
        // A data row pointing at task id 999, which no task row has; the list must skip it and
        // show only Dentist.
        db.insert("data", null, ContentValues().apply { put("kindNumber", 0); put("taskId", 999); put("date", "2025-03-14") })
        assertEquals(listOf("Dentist"), texts(open("2025-03-14")))
        db.close()
    }
}
