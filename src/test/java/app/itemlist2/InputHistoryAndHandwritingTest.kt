/*
 * Checks the text-history picker, the guest-history list and the handwriting pad by driving real
 * views under Robolectric and reading back the Room DAOs and the activity results. HistoryHost
 * stands in for an editor screen, so a picked entry lands in its field and in a record of what was
 * delivered. Each test seeds a DAO, opens the view, lays out the RecyclerView so its rows exist,
 * clicks, and then polls with waitFor until the background writes and list updates arrive. The
 * databases are reset after every test, so seeded rows never carry over from one test to the next.
 */
package app.itemlist2

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.AttendeeInputHistory
import app.data.TextInputHistory
import app.attendee.AttendeeInputHistoryViewModel
import attendee.ui.AttendeeHistoryAdapter
import app.binding.HandwritingFormBinding
import my.db.RoomDatabaseNonBackupData
import my.db.TestDatabases
import my.frank.handwriting.view.HandwritingActivity2
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Date

/** A screen that takes a picked history entry into its field, as the editors do. */
class HistoryHost : FragmentActivity(), MemoTextListener {
    /**
     * The field the picked text is written into; it exists only after onCreate, so it must not be
     * read before the activity is set up.
     */
    lateinit var field: EditText
    /**
     * The last (text, category) pair passed to onMemoTextSelected, or null if nothing has been
     * picked yet; the tests compare it with the expected pair.
     */
    var got: Pair<String, Int?>? = null
    /**
     * A Material theme is set before super.onCreate, so dialogs shown over this activity can use
     * Material components.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light)
        super.onCreate(savedInstanceState)
        field = EditText(this); setContentView(field)
    }
    /**
     * Records the pair and fills the field, the same two effects an editor is expected to show
     * when a history row is picked.
     */
    override fun onMemoTextSelected(text: String, category: Int?) { got = text to category; field.setText(text) }
}

/** Text-input history for titles and guests (J10) and the handwriting pad (J17). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InputHistoryAndHandwritingTest {
    /**
     * A getter, so each use returns Robolectric's application for the test that is currently
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    @After fun reset() = TestDatabases.reset()
    /**
     * Runs every task queued on the main looper, which is how posted UI work and LiveData updates
     * are delivered in these tests.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 100 times, idling the main looper and sleeping 20 ms between tries, so it waits
     * about two seconds. On timeout it returns without failing and the assertions that follow
     * report the problem. The last idle flushes any UI work posted after the last check.
     */
    private fun waitFor(cond: () -> Boolean) { repeat(100) { idle(); if (cond()) return; Thread.sleep(20) }; idle() }

    /**
     * Two of the three seeded entries have category 5 and one has category 4. The dialog opened
     * with initialCategory 5 should list exactly the two category-5 rows.
     */
    @Test fun pickedHistoryEntryFillsField_andDeleteRemovesRow() {
        val dao = RoomDatabaseNonBackupData.getDatabase(app).getTextInputHistoryDao()
        dao.upsertByText(TextInputHistory("Buy milk", 5))
        dao.upsertByText(TextInputHistory("Call mom", 5))
        dao.upsertByText(TextInputHistory("Other category", 4))
        val host = Robolectric.buildActivity(HistoryHost::class.java).setup().get()
        val dialog = HistoryDialogFragment().apply { arguments = Bundle().apply { putInt("initialCategory", 5) } }
        dialog.show(host.supportFragmentManager, null)
        idle()
        val rv = dialog.dialog!!.findViewById<RecyclerView>(my.Frank.R.id.recyclerView)
        waitFor { rv.adapter!!.itemCount == 2 }
        assertEquals(2, rv.adapter!!.itemCount)
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // this step findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        // delete "Buy milk" or whichever row 0 is
        val row0 = rv.findViewHolderForAdapterPosition(0)!!.itemView
        val text0 = row0.findViewById<android.widget.TextView>(my.Frank.R.id.textView).text.toString()
        row0.findViewById<android.view.View>(my.Frank.R.id.imageViewDelete).performClick()
        // The deletion reaches both the DAO and the adapter asynchronously, so both are awaited
        // before the assertions run.
        waitFor { dao.findByTextAndCategory(text0, 5) == null && rv.adapter!!.itemCount == 1 }
        assertNull(dao.findByTextAndCategory(text0, 5))
        assertEquals(1, rv.adapter!!.itemCount)
        // The list is laid out again because the removal changed which row sits at position 0.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        val remaining = row.findViewById<android.widget.TextView>(my.Frank.R.id.textView).text.toString()
        row.performClick()
        idle()
        assertEquals(remaining, host.field.text.toString())
        // The delivered category is 5, the dialog's initial category, and not some value stored in
        // the row.
        assertEquals(remaining to 5, host.got)
        // After a pick the dialog must be dismissed. The check passes if it is detached or no
        // longer showing.
        assertFalse(dialog.isAdded && dialog.dialog?.isShowing == true)
    }

    /**
     * Drives AttendeeHistoryAdapter directly, without its screen: the pick callback is captured in
     * a local, and the list comes from dao.getAll().
     */
    @Test fun guestHistoryPickAndDelete() {
        val dao = RoomDatabaseNonBackupData.getDatabase(app).getAttendeeInputHistoryDao()
        dao.upsertByEmail(AttendeeInputHistory("ann@example.com", "Ann", null, null, Date()))
        dao.upsertByEmail(AttendeeInputHistory("bob@example.com", "Bob", null, null, Date()))
        var picked: AttendeeInputHistory? = null
        val adapter = AttendeeHistoryAdapter { picked = it }
        adapter.submitList(dao.getAll())
        val host = Robolectric.buildActivity(HistoryHost::class.java).setup().get()
        // A LinearLayoutManager is required, because a RecyclerView without a layout manager lays
        // out no children.
        val rv = RecyclerView(host).apply { layoutManager = androidx.recyclerview.widget.LinearLayoutManager(host); this.adapter = adapter }
        host.setContentView(rv); idle()
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("ann@example.com", picked!!.email)
        // The remove icon on the second row deletes that guest's entry. The other entry must stay.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(my.Frank.R.id.imageViewRemove).performClick()
        waitFor { dao.findByEmail("bob@example.com") == null }
        assertNull(dao.findByEmail("bob@example.com"))
        assertNotNull(dao.findByEmail("ann@example.com"))
        // view model sorted list
        val vm = AttendeeInputHistoryViewModel(app, dao)
        var list: List<AttendeeInputHistory>? = null
        // observeForever is used because there is no lifecycle owner here. The first emission sets
        // list, which waitFor polls for.
        vm.sortedHistory.observeForever { list = it }
        waitFor { list != null }
        assertEquals(listOf("ann@example.com"), list!!.map { it.email })
    }

    /**
     * Sets the pen width through the settings popup, draws a diagonal stroke, confirms, and
     * decodes the saved image file to check that the stroke was drawn.
     */
    @Test fun drawnStrokeIsSaved() {
        val controller = Robolectric.buildActivity(HandwritingActivity2::class.java).setup()
        val activity = controller.get()
        val root = activity.findViewById<android.view.View>(android.R.id.content)
        // Binds to the first child of the content frame, which is the inflated form layout, to
        // reach the views by their generated fields.
        val binding = HandwritingFormBinding.bind((root as android.view.ViewGroup).getChildAt(0))
        val view = binding.handwritingView
        val t = SystemClock.uptimeMillis()
        // Every event uses the same down and event time t. MotionEvent.obtain with these arguments
        // builds a single-pointer event, which is dispatched to the view at once.
        fun ev(a: Int, x: Float, y: Float) = MotionEvent.obtain(t, t, a, x, y, 0).also { view.dispatchTouchEvent(it) }
        // pen settings popup
        binding.imageViewPen.performClick(); idle()
        // The popup is found through the application shadow's latest popup window, because the
        // activity does not expose it.
        val popup = shadowOf(app).latestPopupWindow
        val slider = popup.contentView.findViewById<com.google.android.material.slider.Slider>(my.Frank.R.id.sliderPenWidth)
        slider.value = 10f
        popup.contentView.findViewById<android.view.View>(my.Frank.R.id.imageViewPen).performClick()
        popup.dismiss()
        // The stroke runs from (20,20) to (100,100) through (60,60), so the pixel sampled later
        // lies on its path.
        ev(MotionEvent.ACTION_DOWN, 20f, 20f); ev(MotionEvent.ACTION_MOVE, 60f, 60f); ev(MotionEvent.ACTION_MOVE, 100f, 100f); ev(MotionEvent.ACTION_UP, 100f, 100f)
        binding.imageViewOk.performClick(); idle()
        val shadow = shadowOf(activity)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        // The result intent's data carries a file path, and the file must exist and must not be
        // empty.
        val file = File(shadow.resultIntent.data!!.path!!)
        assertTrue(file.exists() && file.length() > 0)
        val bytes = file.readBytes(); val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // Samples the pixel at (60,60), the middle of the stroke, which must equal 0xFF000000.
        assertEquals(0xFF000000.toInt(), bmp.getPixel(60, 60))
    }

    /**
     * Runs the same pick inside AddValueMaterial opened in add mode: the top image opens the
     * history dialog, and picking its one row fills editTextInput.
     */
    @Test fun editorHistoryPickFillsField() {
        val dao = RoomDatabaseNonBackupData.getDatabase(app).getTextInputHistoryDao()
        dao.upsertByText(TextInputHistory("Be kind", 4))
        val intent = android.content.Intent(app, my.frank.value.AddValueMaterial::class.java).putExtra("addOrModify", "add")
        val editor = Robolectric.buildActivity(my.frank.value.AddValueMaterial::class.java, intent).setup().get()
        editor.findViewById<android.view.View>(my.Frank.R.id.imageViewTop).performClick()
        idle()
        // The dialog is found among the editor's fragments; single() fails if none or more than
        // one is present.
        val dialog = editor.supportFragmentManager.fragments.filterIsInstance<HistoryDialogFragment>().single()
        val rv = dialog.dialog!!.findViewById<RecyclerView>(my.Frank.R.id.recyclerView)
        waitFor { rv.adapter!!.itemCount == 1 }
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick(); idle()
        val edit = editor.findViewById<EditText>(my.Frank.R.id.editTextInput)
        assertEquals("Be kind", edit.text.toString())
    }
}
