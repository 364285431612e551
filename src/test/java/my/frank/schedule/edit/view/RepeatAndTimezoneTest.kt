/*
 * Drives the event editor's repeat-rule dialog and its time-zone picker under Robolectric,
 * checking what they produce through public fields and result intents. The main repeat test shows
 * DialogFragmentSetRepeat on a bare AppCompatActivity. It changes the spinners, day circles and
 * radios one at a time, reads the four rule parts (frequency, interval, day selector, end) after
 * each step, and finally checks that the builder's positive callback receives them. A second
 * repeat test passes existing parts in the fragment arguments and checks that the widgets restore
 * them. The picker tests start TimezonePickerActivity with intent extras and stored preferences,
 * then read its result code and the newTimezoneId extra.
 */
package my.frank.schedule.edit.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.calendar3.CalendarUtils
import app.calendar3.WidgetColorScheme
import app.picker.NumberPickerDialog
import com.rey.material.app.Dialog
import com.rey.material.app.DialogFragment
import com.rey.material.app.SimpleDialog
import com.rey.material.widget.CircleCheckedTextViewWithOutline
import my.Frank.R
import my.widget.MaterialRadioButton
import my.widget.MaterialSpinner
import net.simonvt.numberpicker.NumberPicker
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
import java.util.TimeZone

/** The event editor's repeat-rule dialog (RRULE parts) and time-zone picker (J5). */
@RunWith(RobolectricTestRunner::class)
class RepeatAndTimezoneTest {
    /**
     * A getter rather than a stored value, so each use returns the application Robolectric created
     * for the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs the tasks queued on the main looper; fragment transactions, dialog showing and posted
     * list updates take effect only after this.
     */
    private fun idle() = ShadowLooper.idleMainLooper()

    @Test
    fun repeatDialogBuildsRuleParts() {
        // Saved before switching so the finally block can put it back even when an assertion
        // fails.
        val zone = TimeZone.getDefault()
        // With UTC as the default, the 10:00 start is the same instant on any host, and its
        // weekday and day of month do not shift.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try { buildRuleParts() } finally { TimeZone.setDefault(zone) }
    }

    private fun buildRuleParts() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Filled only by the positive-action callback, in the order frequency, interval, day
        // selector, end; entries stay null until that action runs.
        val result = arrayOfNulls<String>(4)
        // Wednesday 2025-03-12 10:00 (UTC), the 2nd Wednesday of March
        val start = Calendar.getInstance().apply { clear(); set(2025, Calendar.MARCH, 12, 10, 0) }.timeInMillis
        // Overrides the builder's positive action so the fragment's four rule parts are copied out
        // before the default handling runs.
        val builder = object : SimpleDialog.Builder(WidgetColorScheme(host).simpleDialogStyle) {
            override fun onPositiveActionClicked(fragment: DialogFragment) {
                val f = fragment as DialogFragmentSetRepeat
                result[0] = f.rruleFrequency; result[1] = f.rruleInterval; result[2] = f.rruleByDay; result[3] = f.rruleEnd
                super.onPositiveActionClicked(fragment)
            }
        }
        builder.contentView(R.layout.set_repeat_material).positiveAction("Set").negativeAction("Cancel")
        val frag = DialogFragmentSetRepeat.newInstance(builder)
        // Arguments are attached after newInstance and before show, so they are in place when the
        // dialog is built; the start instant seeds the weekday and month-day choices.
        frag.arguments = Bundle().apply { putLong("currentFirstDateTimeInMillis", start); putInt("allDay", 0) }
        frag.show(host.supportFragmentManager, null)
        // Showing is a fragment transaction, so the dialog and its views exist only after the
        // looper has been idled.
        idle()
        val d = frag.mDialog
        // Freshly shown, only the frequency is set, to daily; interval, day selector and end all
        // start as null.
        assertEquals("FREQ=DAILY", frag.rruleFrequency); assertNull(frag.rruleInterval); assertNull(frag.rruleByDay); assertNull(frag.rruleEnd)
        // weekly: the start's weekday is pre-checked
        d.findViewById<MaterialSpinner>(R.id.spinnerRepeats).setSelection(1)
        // Position 1 is weekly; the circle for the start's weekday is checked automatically, so
        // the selector already holds WE.
        assertEquals("FREQ=WEEKLY", frag.rruleFrequency); assertEquals("BYDAY=WE", frag.rruleByDay)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.linearLayoutWeekly).visibility)
        d.findViewById<CircleCheckedTextViewWithOutline>(R.id.circleCheckedTextViewMon).performClick()
        // Monday was clicked after Wednesday yet comes first, so days are written in week order
        // rather than click order.
        assertEquals("BYDAY=MO,WE", frag.rruleByDay)
        // Position 1 gives an interval of 2. Position 0, the default, produced no INTERVAL part at
        // all.
        d.findViewById<MaterialSpinner>(R.id.spinnerRepeatEvery).setSelection(1)
        assertEquals("INTERVAL=2", frag.rruleInterval)
        // ends: "after X occurrences..." (position 1 of 3) opens the count picker
        val ends = d.findViewById<MaterialSpinner>(R.id.spinnerEnds)
        // Before an end is chosen the list has three entries; confirming a count below adds a
        // fourth at the top that shows it.
        assertEquals(3, ends.adapter.count)
        // onItemClick is called directly, with the spinner as both parent and view and the
        // position as the id.
        frag.onItemClick(ends, ends, 1, 1)
        idle()
        // single() fails the test unless exactly one count picker was shown.
        val picker = host.supportFragmentManager.fragments.filterIsInstance<NumberPickerDialog>().single()
        val pd = picker.dialog!!
        // the user types the count into the picker's field; the title follows it
        val after6 = app.getString(R.string.after_x_occurrences, "6")
        // Typing into the picker's field, rather than scrolling, must still update the dialog
        // title to the string formatted for 6.
        pd.findViewById<NumberPicker>(R.id.numberPicker).editText.setText("6")
        assertEquals(after6, pd.findViewById<TextView>(Dialog.TITLE).text.toString())
        // Confirming writes COUNT=6 and inserts the formatted count as entry 0, so every later
        // position moves down by one.
        pd.findViewById<View>(Dialog.ACTION_POSITIVE).performClick()
        idle()
        assertEquals("COUNT=6", frag.rruleEnd)
        assertEquals(4, ends.adapter.count); assertEquals(after6, ends.adapter.getItem(0))
        // "never" (position 1 of 4) drops the end, position 0 brings it back
        frag.onItemClick(ends, ends, 1, 1); assertNull(frag.rruleEnd)
        frag.onItemClick(ends, ends, 0, 0); assertEquals("COUNT=6", frag.rruleEnd)
        // "on a date..." (position 3 of 4): confirming the start date gives UNTIL
        frag.onItemClick(ends, ends, 3, 3)
        idle()
        // The date picker is taken as the last fragment that is neither the repeat dialog nor the
        // count picker.
        val datePicker = host.supportFragmentManager.fragments.last { it !is DialogFragmentSetRepeat && it !is NumberPickerDialog } as DialogFragment
        // Confirming without changing the date uses the start day, so the end becomes UNTIL on
        // that day; the prefix check ignores any time part that follows.
        datePicker.dialog!!.findViewById<View>(Dialog.ACTION_POSITIVE).performClick()
        idle()
        assertTrue(frag.rruleEnd!!.startsWith("UNTIL=20250312"))
        // picking the first entry, which now shows that date, keeps it (not the COUNT saved before)
        frag.onItemClick(ends, ends, 0, 0); assertTrue(frag.rruleEnd!!.startsWith("UNTIL=20250312"))
        // monthly: day of the week by default (no radio checked), then day of the month
        d.findViewById<MaterialSpinner>(R.id.spinnerRepeats).setSelection(2)
        // Monthly defaults to the weekday form: 2WE is the start's weekday with its ordinal in the
        // month, because the 12th minus 7 is the 5th, the first Wednesday.
        assertEquals("FREQ=MONTHLY", frag.rruleFrequency); assertEquals("BYDAY=2WE", frag.rruleByDay)
        d.findViewById<MaterialRadioButton>(R.id.radioButtonDayOfTheMonth).performClick()
        // The day-of-month radio switches the selector to BYMONTHDAY with the start's day number.
        assertEquals("BYMONTHDAY=12", frag.rruleByDay)
        // the dialog's positive action hands the parts to the builder
        d.findViewById<View>(Dialog.ACTION_POSITIVE).performClick()
        idle()
        // The interval of 2, set while weekly, survived the change to monthly; the end is checked
        // only by its UNTIL prefix.
        assertEquals(listOf("FREQ=MONTHLY", "INTERVAL=2", "BYMONTHDAY=12"), result.take(3).toList())
        assertTrue(result[3]!!.startsWith("UNTIL="))
    }

    @Test
    fun repeatDialogRestoresAnExistingRule() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A builder with no overridden callback, since this test never reads the positive action's
        // output.
        val builder = SimpleDialog.Builder(0).contentView(R.layout.set_repeat_material).positiveAction("Set")
        val frag = DialogFragmentSetRepeat.newInstance(builder)
        frag.arguments = Bundle().apply {
            // isModify with the four rrule keys makes the fragment start from this rule instead of
            // the daily default.
            putLong("currentFirstDateTimeInMillis", System.currentTimeMillis()); putInt("allDay", 0); putBoolean("isModify", true)
            putString("rruleFREQ", "FREQ=WEEKLY"); putString("rruleINTERVAL", "INTERVAL=3"); putString("rruleBYDAYOrBYMONTHDAY", "BYDAY=TU,TH"); putString("rruleCOUNTOrUNTIL", "COUNT=4")
        }
        frag.show(host.supportFragmentManager, null)
        idle()
        val d = frag.mDialog
        // Weekly restores to position 1 and INTERVAL=3 to position 2, the same position-plus-one
        // mapping the first test shows.
        assertEquals(1, d.findViewById<MaterialSpinner>(R.id.spinnerRepeats).selectedItemPosition)
        assertEquals(2, d.findViewById<MaterialSpinner>(R.id.spinnerRepeatEvery).selectedItemPosition)
        assertTrue(d.findViewById<CircleCheckedTextViewWithOutline>(R.id.circleCheckedTextViewTue).isChecked)
        assertTrue(d.findViewById<CircleCheckedTextViewWithOutline>(R.id.circleCheckedTextViewThu).isChecked)
        // An existing COUNT end already brings the fourth, formatted entry into the end list.
        assertEquals(4, d.findViewById<MaterialSpinner>(R.id.spinnerEnds).adapter.count)
        // The parts equal the restored strings without any widget being touched.
        assertEquals("BYDAY=TU,TH", frag.rruleByDay); assertEquals("COUNT=4", frag.rruleEnd)
    }

    @Test
    fun aMonthDayRuleParsedAfterAnOrdinalWeekdayRuleHasWeekIndexZero() {
        // Parser state is held in this instance, so the second parse can see what the first one
        // left behind.
        val cu = CalendarUtils()
        val start = Calendar.getInstance().apply { clear(); set(2025, Calendar.MARCH, 12) }
        cu.parseRecurrence("BYDAY=2WE", start)
        assertEquals(2, cu.getRecurrenceWeekIndex())
        // Parsing a month-day rule after BYDAY=2WE must reset the week index to 0 instead of
        // keeping 2, while the day comes from BYMONTHDAY.
        cu.parseRecurrence("BYMONTHDAY=12", start)
        assertEquals(0, cu.getRecurrenceWeekIndex()); assertEquals(12, cu.getRecurrenceDay())
    }

    @Test
    fun timezonePickerReturnsTheChosenZone() {
        // timezoneName seeds the list shown; the first row for it is expected to be the Tokyo
        // zone.
        val intent = Intent(app, TimezonePickerActivity::class.java).putExtra("timezoneName", "Tokyo").putExtra("whereFrom", 1)
        val a = Robolectric.buildActivity(TimezonePickerActivity::class.java, intent).setup().get()
        idle()
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        // the list adapter diffs on a background thread and posts the rows to the main looper
        var n = 0
        // Polls up to 100 times at 20 ms, about two seconds. The sleep gives the background diff
        // time to finish, and the idle delivers its posted rows.
        while (list.adapter!!.itemCount == 0 && n++ < 100) { Thread.sleep(20); idle() }
        // The list is measured and laid out by hand at 1080 by 1920 so that child row views exist
        // for getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertTrue(list.adapter!!.itemCount >= 1)
        // Clicking a row must finish the activity with RESULT_OK and put the row's zone id in
        // newTimezoneId.
        list.getChildAt(0).performClick()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val data = shadowOf(a).resultIntent
        assertEquals("Asia/Tokyo", data.getStringExtra("newTimezoneId"))
    }

    @Test
    fun timezonePickerDefaultAndCancel() {
        // Stored with commit, so the values are written before any activity reads them.
        app.getSharedPreferences("preference", 0).edit().putInt("editScreenDefaultTimezone", 2).putString("customTimezoneId", "Europe/Paris").commit()
        val intent = Intent(app, TimezonePickerActivity::class.java).putExtra("timezoneName", "x").putExtra("whereFrom", 1)
        val a = Robolectric.buildActivity(TimezonePickerActivity::class.java, intent).setup().get()
        // With whereFrom 1, Default returns the device's default zone and ignores the stored
        // custom zone.
        a.findViewById<View>(R.id.buttonDefault).performClick()
        assertEquals(TimeZone.getDefault().id, shadowOf(a).resultIntent.getStringExtra("newTimezoneId"))
        // from the editor (whereFrom 0) the default follows the setting: custom zone
        val b = Robolectric.buildActivity(TimezonePickerActivity::class.java,
            Intent(app, TimezonePickerActivity::class.java).putExtra("timezoneName", "Paris").putExtra("calendarTimezoneId", "Asia/Seoul")).setup().get()
        // With no whereFrom extra, Default returns the stored custom zone, not the
        // calendarTimezoneId that was passed in.
        b.findViewById<View>(R.id.buttonDefault).performClick()
        assertEquals("Europe/Paris", shadowOf(b).resultIntent.getStringExtra("newTimezoneId"))
        // Reuses the first intent, so the field starts with its timezoneName.
        val c = Robolectric.buildActivity(TimezonePickerActivity::class.java, intent).setup().get()
        c.findViewById<EditText>(R.id.editText).setText("Par")
        // Cancel gives RESULT_CANCELED and puts the field back to the incoming name, dropping the
        // typed filter.
        c.findViewById<View>(R.id.buttonCancel).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).resultCode)
        assertEquals("x", c.findViewById<EditText>(R.id.editText).text.toString())
    }
}
