/*
 * Runs a screen that creates or edits one calendar schedule entry. The entry has a title (typed or
 * dictated), a priority letter, an optional reminder time of day, and either a one-off start and
 * end or a weekly repeat on chosen weekdays with an optional end date. onCreate seeds four
 * Calendar fields from intent extras, applies theme and labels, and fills the form: add mode uses
 * a stored default reminder, edit mode reads a database row. It then snapshots the form into the
 * saved* fields, builds two DateTimePagerController instances and wires the listeners. Saving
 * reads dates back from the pagers, encodes repeats as a weekly rule plus a duration, and inserts
 * or updates through CalendarDatabase. Closing compares the form with the snapshot and asks
 * whether to save; the static flags on BaseCalendarActivity and EventLinePrefs.isDirty carry the
 * outcome to other screens.
 */
package my.frank

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.SpannableString
import android.text.format.Time
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.net.toUri

import com.rey.material.app.Dialog
import com.rey.material.app.DialogFragment
import com.rey.material.app.SimpleDialog

import app.picker.ScrollListener
import app.picker.TimePickerDialogFragment

import my.db.SettingDatabase
import my.db.CalendarDatabase

import com.rey.material.widget.CircleCheckedTextView
import com.rey.material.widget.CircleCheckedTextViewWithOutline

import app.calendar3.WidgetColorScheme

import app.inputform.DateTimePagerController
import app.inputform.ColoredSpinnerAdapter

import databinding.ActivityAddTaskBinding

import model.ScheduleItem2

import my.widget.MaterialSpinner

import app.calendar3.DateTextFormatter
import app.calendar3.AdManager
import app.calendar3.EventLinePrefs
import app.calendar3.refreshWidgetsIfFlagged
import app.calendar3.CalendarUtils
import app.tooltip.ViewUtils

import java.util.Calendar

/**
 * The activity registers itself as the listener for several roles. It handles toolbar and weekday
 * clicks, reminder spinner rows, the repeat switch (CompoundButton), the weekday circles' checked
 * changes, and the time picker's ScrollListener answers. setupListeners does the wiring.
 */
class AddTaskMaterial : BaseCalendarActivity(), View.OnClickListener, MaterialSpinner.OnItemClickListener, CompoundButton.OnCheckedChangeListener, CircleCheckedTextView.OnCheckedChangeListener, ScrollListener {
    /**
     * Inflated lazily on first use; onCreate passes its root to setContentView, so every binding
     * access must come after that point in the lifecycle.
     */
    private val binding: ActivityAddTaskBinding by lazy {
        ActivityAddTaskBinding.inflate(layoutInflater)
    }
    /**
     * Lazy so that onCreate can call applyDefaultTheme on it before super.onCreate runs.
     */
    val formatter by lazy { DateTextFormatter(this) }
    /**
     * Assigned in onCreate before setupForm. Both spinner adapters read
     * settings!!.normalTextColor, so any call that builds a spinner before that assignment would
     * throw.
     */
    var settings: WidgetColorScheme? = null
        private set
    /**
     * Selection start of the title field, captured when the mic button is pressed; recognized
     * speech is spliced into the title at this index.
     */
    private var cursorPosition = 0
    /**
     * The reminder time of day, held as hour and minute. It is stored as minutes of day (hour * 60
     * + minute), so 8 and 30 become 510.
     */
    private var hour = 0
    private var minute = 0
    /**
     * Priority spinner position recorded at the end of setupForm; hasChanges compares the live
     * selection against it.
     */
    private var priorityPosition = 0
    /**
     * Starts at 0, so the first layout pass with a non-zero width always loads an ad; later passes
     * reload only when the width differs.
     */
    private var lastAdsWidth = 0
    /**
     * Drives the one-off start/end date and time pagers. It stays null until onCreate builds it
     * after setupForm; later methods dereference it with !!.
     */
    private var startDatePager: DateTimePagerController? = null
    /**
     * Drives the repeat start/end pagers; it is built and dereferenced in the same way as
     * startDatePager.
     */
    private var repeatDatePager: DateTimePagerController? = null
    private lateinit var taskHelper: CalendarUtils
    /**
     * These four calendars seed the pagers. prepareAddMode may replace them with new instances,
     * which is why onCreate creates the pagers only after setupForm.
     */
    private var startDateTime: Calendar = Calendar.getInstance()
    private var endDateTime: Calendar = Calendar.getInstance()
    private var repeatStartDateTime: Calendar = Calendar.getInstance()
    private var repeatEndDateTime = Calendar.getInstance()

    // Values captured when the form is set up. They are used to detect
    // unsaved changes and to reset the form after a schedule has been added.
    private var originalTitle: String? = null
    private var savedHour = 0
    private var savedMinute = 0
    private var savedRepeatChecked = false
    private var savedNoPeriodChecked = false
    private var savedSunChecked = false
    private var savedMonChecked = false
    private var savedTueChecked = false
    private var savedWedChecked = false
    private var savedThuChecked = false
    private var savedFriChecked = false
    private var savedSatChecked = false
    private var savedStartDateTime = Calendar.getInstance()
    private var savedEndDateTime = Calendar.getInstance()
    private var savedRepeatStartDateTime = Calendar.getInstance()
    private var savedRepeatEndDateTime = Calendar.getInstance()
    /**
     * Set only by prepareAddMode when a stored default reminder exists. resetForm then restores
     * that reminder instead of clearing it.
     */
    private var hasPresetReminder = false
    // END

    private val speechLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onSpeechResult)

    /**
     * Inserts the first recognition result at cursorPosition and moves the caret to just after it.
     * For example, title "ab" with cursor 1 and result "X" gives "aXb" with the caret at 2. A
     * non-OK result or an empty extra leaves the title unchanged.
     */
    @SuppressLint("SetTextI18n")
    private fun onSpeechResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            val text = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.first()
            if (text != null) {
                binding.editTextTitle.setText(binding.editTextTitle.text.toString().substring(0, cursorPosition) + text + binding.editTextTitle.text.toString().substring(cursorPosition))
                binding.editTextTitle.setSelection(cursorPosition + text.length)
            }
        }
    }

    /**
     * Must run after the pagers and form exist, which is why onCreate calls it last. Weekday
     * circles get both a checked-change listener (to keep "All" in sync) and a click listener (to
     * toggle themselves).
     */
    private fun  setupListeners() {
        binding.includeToolbar.textViewAdd.setOnClickListener(this)
        binding.includeToolbar.imageViewClose.setOnClickListener(this)
        binding.spinnerAlarm.setOnItemClickListener(this)
        binding.switchRepeat.setOnCheckedChangeListener(this)
        binding.circleCheckedTextViewSun.setOnCheckedChangeListener(this)
        binding.circleCheckedTextViewMon.setOnCheckedChangeListener(this)
        binding.circleCheckedTextViewTue.setOnCheckedChangeListener(this)
        binding.circleCheckedTextViewWed.setOnCheckedChangeListener(this)
        binding.circleCheckedTextViewThu.setOnCheckedChangeListener(this)
        binding.circleCheckedTextViewFri.setOnCheckedChangeListener(this)
        binding.circleCheckedTextViewSat.setOnCheckedChangeListener(this)
        binding.circleCheckedTextViewAll.setOnCheckedChangeListener(this)
        binding.circleCheckedTextViewSun.setOnClickListener(this)
        binding.circleCheckedTextViewMon.setOnClickListener(this)
        binding.circleCheckedTextViewTue.setOnClickListener(this)
        binding.circleCheckedTextViewWed.setOnClickListener(this)
        binding.circleCheckedTextViewThu.setOnClickListener(this)
        binding.circleCheckedTextViewFri.setOnClickListener(this)
        binding.circleCheckedTextViewSat.setOnClickListener(this)
        binding.circleCheckedTextViewAll.setOnClickListener(this)
        binding.textViewRepeat.setOnClickListener(this)
        binding.checkBoxRepeatNoPeriod.setOnClickListener(this)
        binding.buttonMic.setOnClickListener{
            // The caret position is captured before launching, because the title field may lose
            // its selection while the recognizer is in front.
            cursorPosition = binding.editTextTitle.selectionStart
            val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, packageName)
            speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, resources.getString(my.Frank.R.string.input_schedule_contents))
            try {
            speechLauncher.launch(speechIntent)
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                    Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox".toUri()
                ))
            }
        }
        // Reload the ads whenever the layout width changes.
        if (isAdsRemoved()) hideAdsView() else binding.mainLayout.viewTreeObserver.addOnGlobalLayoutListener {
            if (lastAdsWidth != binding.mainLayout.width) {
                lastAdsWidth = binding.mainLayout.width
                // Old ad views are cleared before loading so that repeated width changes do not
                // stack several ads in the container.
                binding.linearLayoutAds.removeAllViews()
                val adsLoader = AdManager(this)
                adsLoader.loadNativeAd(binding.linearLayoutAds)
            }
        }
    }

    /**
     * Fills the form and then snapshots it. The snapshot taken at the end is the baseline
     * hasChanges uses, so it must follow prepareAddMode or loadForEdit.
     */
    private fun setupForm() {
        // Create a spinner for setting priority.
        val priorityArray = Array(6) { "" }
        // Index 0 stays an empty label and indices 1 to 5 become the letters "A" to "E" (64 + 1 is
        // the code of "A"). Position 0 therefore means no priority letter.
        for (i in 1..5) priorityArray[i] = String.format("%c", (64 + i).toChar())
        val arrayAdapter = ColoredSpinnerAdapter(this, android.R.layout.simple_spinner_item, priorityArray, settings!!.normalTextColor)
        arrayAdapter.setDropDownViewResource(my.Frank.R.layout.my_simple_spinner_dropdown_item)
        binding.spinnerPriority.adapter = arrayAdapter
        // The plain two-row reminder adapter is installed first, so prepareAddMode can select its
        // last row. Both mode methods may then replace it with the three-row form.
        setupReminderSpinner(null)
        // Any value of "addOrModify" other than "add", including a missing extra, puts the screen
        // into edit mode.
        if (intent.getStringExtra("addOrModify") == "add") prepareAddMode() else loadForEdit()
        // The snapshot taken here is compared field by field in hasChanges. The date copies are
        // clones, so later edits to the live calendars do not alter the baseline.
        originalTitle = binding.editTextTitle.text.toString()
        priorityPosition = binding.spinnerPriority.selectedItemPosition
        savedRepeatChecked = binding.switchRepeat.isChecked
        savedNoPeriodChecked = binding.checkBoxRepeatNoPeriod.isChecked
        savedSunChecked = binding.circleCheckedTextViewSun.isChecked
        savedMonChecked = binding.circleCheckedTextViewMon.isChecked
        savedTueChecked = binding.circleCheckedTextViewTue.isChecked
        savedWedChecked = binding.circleCheckedTextViewWed.isChecked
        savedThuChecked = binding.circleCheckedTextViewThu.isChecked
        savedFriChecked = binding.circleCheckedTextViewFri.isChecked
        savedSatChecked = binding.circleCheckedTextViewSat.isChecked
        savedHour = hour
        savedMinute = minute
        savedStartDateTime = startDateTime.clone() as Calendar
        savedEndDateTime = endDateTime.clone() as Calendar
        savedRepeatStartDateTime = repeatStartDateTime.clone() as Calendar
        savedRepeatEndDateTime = repeatEndDateTime.clone() as Calendar
        // Keeps the soft keyboard from taking over the whole screen in landscape while the title
        // is edited.
        binding.editTextTitle.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
        binding.editTextTitle.requestFocus()
    }

    /**
     * With a null time, the spinner gets two rows, "Set..." and "None", and "None" is selected.
     * With a time string, it gets three rows (time, "Set...", "None") and the time is selected.
     * "None" is always the last row: saveSchedule and resetForm treat the last position as no
     * reminder, and onItemClick finds "Set..." at index 1 or 0 from the row count.
     */
    private fun setupReminderSpinner(alarmTime: String?) {
        if (alarmTime == null) {
            val arr: Array<String> = Array(2) { "" }
            arr[0] = resources.getString(my.Frank.R.string.set) + "..."
            arr[1] = resources.getString(my.Frank.R.string.none)
            val arrayAdapter = ColoredSpinnerAdapter(this, android.R.layout.simple_spinner_item, arr, settings!!.normalTextColor)
            arrayAdapter.setDropDownViewResource(my.Frank.R.layout.my_simple_spinner_dropdown_item)
            binding.spinnerAlarm.adapter = arrayAdapter
            binding.spinnerAlarm.setSelection(binding.spinnerAlarm.adapter.count - 1)
        } else {
            val arr = Array(3) { "" }
            arr[0] = alarmTime
            arr[1] = resources.getString(my.Frank.R.string.set) + "..."
            arr[2] = resources.getString(my.Frank.R.string.none)
            val arrayAdapter = ColoredSpinnerAdapter(this, my.Frank.R.layout.my_simple_spinner_multi_line_item, arr, settings!!.normalTextColor)
            arrayAdapter.setDropDownViewResource(my.Frank.R.layout.my_simple_spinner_dropdown_item)
            binding.spinnerAlarm.adapter = arrayAdapter
            binding.spinnerAlarm.setSelection(0)
            (binding.spinnerAlarm.adapter.getDropDownView(0, null, null) as TextView).setSingleLine(false)
        }
    }

    /**
     * Unchecks each checked circle, including "All", with its listener detached and restored
     * afterwards. This way onCheckedChanged does not recompute "All" while the form is being
     * cleared.
     */
    private fun resetCheckedListeners() {
        if (binding.circleCheckedTextViewSun.isChecked) {
            val l = binding.circleCheckedTextViewSun.checkedChangeListener
            binding.circleCheckedTextViewSun.setOnCheckedChangeListener(null)
            binding.circleCheckedTextViewSun.setCheckedImmediately(false)
            binding.circleCheckedTextViewSun.setOnCheckedChangeListener(l)
        }
        if (binding.circleCheckedTextViewMon.isChecked) {
            val l = binding.circleCheckedTextViewMon.checkedChangeListener
            binding.circleCheckedTextViewMon.setOnCheckedChangeListener(null)
            binding.circleCheckedTextViewMon.setCheckedImmediately(false)
            binding.circleCheckedTextViewMon.setOnCheckedChangeListener(l)
        }
        if (binding.circleCheckedTextViewTue.isChecked) {
            val l = binding.circleCheckedTextViewTue.checkedChangeListener
            binding.circleCheckedTextViewTue.setOnCheckedChangeListener(null)
            binding.circleCheckedTextViewTue.setCheckedImmediately(false)
            binding.circleCheckedTextViewTue.setOnCheckedChangeListener(l)
        }
        if (binding.circleCheckedTextViewWed.isChecked) {
            val l = binding.circleCheckedTextViewWed.checkedChangeListener
            binding.circleCheckedTextViewWed.setOnCheckedChangeListener(null)
            binding.circleCheckedTextViewWed.setCheckedImmediately(false)
            binding.circleCheckedTextViewWed.setOnCheckedChangeListener(l)
        }
        if (binding.circleCheckedTextViewThu.isChecked) {
            val l = binding.circleCheckedTextViewThu.checkedChangeListener
            binding.circleCheckedTextViewThu.setOnCheckedChangeListener(null)
            binding.circleCheckedTextViewThu.setCheckedImmediately(false)
            binding.circleCheckedTextViewThu.setOnCheckedChangeListener(l)
        }
        if (binding.circleCheckedTextViewFri.isChecked) {
            val l = binding.circleCheckedTextViewFri.checkedChangeListener
            binding.circleCheckedTextViewFri.setOnCheckedChangeListener(null)
            binding.circleCheckedTextViewFri.setCheckedImmediately(false)
            binding.circleCheckedTextViewFri.setOnCheckedChangeListener(l)
        }
        if (binding.circleCheckedTextViewSat.isChecked) {
            val l = binding.circleCheckedTextViewSat.checkedChangeListener
            binding.circleCheckedTextViewSat.setOnCheckedChangeListener(null)
            binding.circleCheckedTextViewSat.setCheckedImmediately(false)
            binding.circleCheckedTextViewSat.setOnCheckedChangeListener(l)
        }
        if (binding.circleCheckedTextViewAll.isChecked) {
            val l = binding.circleCheckedTextViewAll.checkedChangeListener
            binding.circleCheckedTextViewAll.setOnCheckedChangeListener(null)
            binding.circleCheckedTextViewAll.setCheckedImmediately(false)
            binding.circleCheckedTextViewAll.setOnCheckedChangeListener(l)
        }
    }

    /**
     * Checks only the seven day circles; "All" is left out because it can be checked only when
     * every day is.
     */
    private fun noWeekdaysChecked(): Boolean {
        return  !(binding.circleCheckedTextViewSun.isChecked ||
                binding.circleCheckedTextViewMon.isChecked ||
                binding.circleCheckedTextViewTue.isChecked ||
                binding.circleCheckedTextViewWed.isChecked ||
                binding.circleCheckedTextViewThu.isChecked ||
                binding.circleCheckedTextViewFri.isChecked ||
                binding.circleCheckedTextViewSat.isChecked)
    }

    /**
     * Titles the toolbar for adding and selects "None" on the reminder spinner. It seeds both
     * one-off and repeat calendars from the "savedDateTime" and "savedEndDateTime" extras, where
     * -1 means absent. It then loads a stored default reminder if one exists.
     */
    private fun prepareAddMode() {
        binding.includeToolbar.textViewAdd.text = resources.getString(my.Frank.R.string.add_schedule)
        binding.spinnerAlarm.setSelection(binding.spinnerAlarm.adapter.count - 1)
        if (intent.getLongExtra("savedDateTime", -1L) != -1L) {
            val savedCalendar = Calendar.getInstance()
            savedCalendar.timeInMillis = intent.getLongExtra("savedDateTime", -1L)
            // New Calendar instances replace the fields here, so the pagers built later in
            // onCreate receive these rather than the ones onCreate prepared.
            startDateTime = savedCalendar.clone() as Calendar
            repeatStartDateTime = savedCalendar.clone() as Calendar
        }
        if (intent.getLongExtra("savedEndDateTime", -1L) != -1L) {
            val savedCalendar = Calendar.getInstance()
            savedCalendar.timeInMillis = intent.getLongExtra("savedEndDateTime", -1L)
            endDateTime = savedCalendar.clone() as Calendar
            repeatEndDateTime = savedCalendar.clone() as Calendar
        }
        // Shows the keyboard at once only when the stored add/search auto-popup setting is 1; any
        // other value keeps it hidden.
        if (getAutoPopupAddOrSearch() == 1) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) else window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val alarmDatabase = SettingDatabase.getInstance(this)!!
        val cursor = alarmDatabase.getAATaskNotifications()!!
        if (cursor.count > 0) {
            // The "time" column holds minutes of day: 510 gives hour 8 and minute 30. The reminder
            // spinner is rebuilt with that time selected.
            val time = cursor.getInt(cursor.getColumnIndexOrThrow("time"))
            hour = time / 60
            minute = time % 60
            setupReminderSpinner(formatter.formatTimeOfDayValue(hour, minute))
            hasPresetReminder = true
        }
        cursor.close()
    }

    /**
     * Fills in localized texts for the labels and the eight circles; applyTheme is run just before
     * it in onCreate.
     */
    private fun applyLabels() {
        binding.spinnerPriority.setLabelText(resources.getString(my.Frank.R.string.priority))
        binding.textViewRepeat.text = resources.getString(my.Frank.R.string.repeat)
        binding.spinnerAlarm.setLabelText(resources.getString(my.Frank.R.string.reminder))
        binding.checkBoxRepeatNoPeriod.text = resources.getString(my.Frank.R.string.no_period)
        binding.circleCheckedTextViewSun.text = resources.getString(my.Frank.R.string.sun)
        binding.circleCheckedTextViewMon.text = resources.getString(my.Frank.R.string.mon)
        binding.circleCheckedTextViewTue.text = resources.getString(my.Frank.R.string.tue)
        binding.circleCheckedTextViewWed.text = resources.getString(my.Frank.R.string.wed)
        binding.circleCheckedTextViewThu.text = resources.getString(my.Frank.R.string.thu)
        binding.circleCheckedTextViewFri.text = resources.getString(my.Frank.R.string.fri)
        binding.circleCheckedTextViewSat.text = resources.getString(my.Frank.R.string.sat)
        binding.circleCheckedTextViewAll.text = resources.getString(my.Frank.R.string.all)
    }

    /**
     * Marks the back press in the shared static flag. RESULT_CANCELED is set only if no save has
     * flagged resultOk, so a save earlier in the session keeps its OK result when the screen
     * closes.
     */
    private fun finishWithResult() {
        BaseCalendarActivity.backPressed = true
        if (!BaseCalendarActivity.resultOk) setResult(RESULT_CANCELED, intent)
        finish()
    }

    /**
     * Finishes at once if nothing differs from the snapshot; otherwise it asks whether to save,
     * through a dialog styled by settings.simpleDialogStyle.
     */
    private fun onCloseRequested() {
        if (hasChanges()) {
            val builder = object : SimpleDialog.Builder(settings!!.simpleDialogStyle) {
                override fun onNegativeActionClicked(fragment: DialogFragment) {
                    finishWithResult()
                    super.onNegativeActionClicked(fragment)
                }

                override fun onPositiveActionClicked(fragment: DialogFragment) {
                    // saveSchedule returns false when repeat is on and no weekday is chosen. In
                    // that case the screen stays open so the user can fix the form.
                    if (saveSchedule()) finishWithResult()
                    super.onPositiveActionClicked(fragment)
                }

                override fun onBuildDone(dialog: Dialog) {
                    // Do nothing.
                }
            }
            builder.message(resources.getString(my.Frank.R.string.confirm_save))
                .positiveAction(resources.getString(my.Frank.R.string.yes))
                .negativeAction(resources.getString(my.Frank.R.string.no))
            val dialog = DialogFragment.newInstance(builder)
            dialog.show(supportFragmentManager, null)
        } else finishWithResult()
    }

    /**
     * Joins the checked days in Monday-to-Sunday order and drops the trailing comma. Mon, Wed and
     * Sun give "MO,WE,SU"; no checked day gives "".
     */
    private fun buildByDayString(): String {
        var byDay = ""
        if (binding.circleCheckedTextViewMon.isChecked) byDay += "MO,"
        if (binding.circleCheckedTextViewTue.isChecked) byDay += "TU,"
        if (binding.circleCheckedTextViewWed.isChecked) byDay += "WE,"
        if (binding.circleCheckedTextViewThu.isChecked) byDay += "TH,"
        if (binding.circleCheckedTextViewFri.isChecked) byDay += "FR,"
        if (binding.circleCheckedTextViewSat.isChecked) byDay += "SA,"
        if (binding.circleCheckedTextViewSun.isChecked) byDay += "SU,"
        if (byDay != "") byDay = byDay.substring(0, byDay.length - 1)
        return byDay
    }

    @SuppressLint("SetTextI18n")
    private fun loadForEdit() {
        binding.includeToolbar.textViewAdd.text = resources.getString(my.Frank.R.string.edit_schedule)
        var tempStartDateTime: Long
        var tempEndDateTime: Long
        var freq: String? = null
        var byday: Array<String>? = null
        val anniversaryDatabase = CalendarDatabase.getInstance(this)
        val c = anniversaryDatabase?.getScheduleById(intent.getIntExtra("dataId", 0))
        if (c != null) {
            if (c.count > 0) {
                binding.editTextTitle.setText(c.getString(c.getColumnIndexOrThrow("title")))
                binding.editTextTitle.setSelection(binding.editTextTitle.text.toString().length)
                // The stored priority text is mapped back to a spinner index by rankToIndex, the
                // inverse of the label saved in saveSchedule.
                binding.spinnerPriority.setSelection(formatter.rankToIndex(c.getString(c.getColumnIndexOrThrow("priority"))))
                if (c.isNull(c.getColumnIndexOrThrow("rrule"))) {
                    binding.switchRepeat.isChecked = false
                    tempStartDateTime = c.getLong(c.getColumnIndexOrThrow("dtstart"))
                    tempEndDateTime = c.getLong(c.getColumnIndexOrThrow("dtend"))
                } else {
                    binding.switchRepeat.isChecked = true
                    // Visibility is set directly here because the switch listener is not
                    // registered yet; setupListeners runs later, so no fade animation plays.
                    binding.relativeLayoutRepeat.visibility = View.VISIBLE
                    binding.linearLayoutDateTime.visibility = View.GONE
                    // Splits the rule into key=value parts. "FREQ=WEEKLY;BYDAY=MO,WE" gives freq
                    // "WEEKLY" and byday ["MO", "WE"]; other keys such as UNTIL are ignored.
                    val rrule = c.getString(c.getColumnIndexOrThrow("rrule")).split(";").toTypedArray()
                    for (r in rrule) when (r.split("=").toTypedArray()[0]) {
                        "FREQ" -> freq = r.split("=").toTypedArray()[1]
                        "BYDAY" -> byday = r.split("=").toTypedArray()[1].split(",").toTypedArray()
                    }
                    // The duration has the form "P<seconds>S", as written by saveSchedule.
                    // "P5400S" splits on "P" into ["", "5400S"], and then on "S" into "5400".
                    val duration = c.getString(c.getColumnIndexOrThrow("duration"))
                        .split("P").toTypedArray()
                    val seconds = duration[1].split("S").toTypedArray()[0]
                    // A flag of 1 marks a repeat with no end date, so the end-date pager row is
                    // hidden.
                    if (c.getInt(c.getColumnIndexOrThrow("isInfiniteLoopSchedule")) == 1) {
                        binding.checkBoxRepeatNoPeriod.isChecked = true
                        binding.linearLayoutEndDate.visibility = View.GONE
                    }
                    if (freq != null) {
                        if (freq == "WEEKLY") {
                            if (byday != null) {
                                for (bd in byday)
                                    when (bd) {
                                        "SU" -> binding.circleCheckedTextViewSun.isChecked = true
                                        "MO" -> binding.circleCheckedTextViewMon.isChecked = true
                                        "TU" -> binding.circleCheckedTextViewTue.isChecked = true
                                        "WE" -> binding.circleCheckedTextViewWed.isChecked = true
                                        "TH" -> binding.circleCheckedTextViewThu.isChecked = true
                                        "FR" -> binding.circleCheckedTextViewFri.isChecked = true
                                        "SA" -> binding.circleCheckedTextViewSat.isChecked = true
                                    }
                            }
                        }
                    }
                    // Checking all seven days also checks "All", matching what onCheckedChanged
                    // would do later.
                    if (binding.circleCheckedTextViewSun.isChecked &&
                        binding.circleCheckedTextViewMon.isChecked &&
                        binding.circleCheckedTextViewTue.isChecked &&
                        binding.circleCheckedTextViewWed.isChecked &&
                        binding.circleCheckedTextViewThu.isChecked &&
                        binding.circleCheckedTextViewFri.isChecked &&
                        binding.circleCheckedTextViewSat.isChecked) binding.circleCheckedTextViewAll.isChecked = true
                    // The end is rebuilt from dtstart plus the duration. For example, 09:00 plus
                    // 5400 seconds is 10:30.
                    var endingTemp = c.getLong(c.getColumnIndexOrThrow("dtstart"))
                    val calendar  = Calendar.getInstance()
                    calendar.timeInMillis = endingTemp
                    calendar.add(Calendar.SECOND, seconds.toInt())
                    // Without a reference end date, that sum is the end. With one, the end takes
                    // the reference's date but the computed hour and minute, so a repeat shows its
                    // last day together with each occurrence's end time.
                    if (c.isNull(c.getColumnIndexOrThrow("endDateTimeForReference"))) {
                        endingTemp = calendar.timeInMillis
                    } else  {
                        val hour = calendar.get(Calendar.HOUR_OF_DAY)
                        val minute = calendar.get(Calendar.MINUTE)
                        calendar.timeInMillis = c.getLong(c.getColumnIndexOrThrow("endDateTimeForReference"))
                        calendar.set(Calendar.HOUR_OF_DAY, hour)
                        calendar.set(Calendar.MINUTE, minute)
                        endingTemp = calendar.timeInMillis
                    }
                    tempStartDateTime = c.getLong(c.getColumnIndexOrThrow("dtstart"))
                    tempEndDateTime = endingTemp
                }
                // Both the one-off and the repeat calendars get the same values, so switching the
                // repeat toggle during editing starts from the stored times.
                startDateTime.timeInMillis = tempStartDateTime
                endDateTime.timeInMillis = tempEndDateTime
                repeatStartDateTime.timeInMillis = tempStartDateTime
                repeatEndDateTime.timeInMillis = tempEndDateTime
                val dateTime = Calendar.getInstance()
                dateTime.timeInMillis = tempStartDateTime
                // A non-null "notificationList" is parsed as a single minutes-of-day number: "510"
                // gives 8:30, and the reminder spinner is rebuilt with that time selected.
                val alarmTimeString = c.getString(c.getColumnIndexOrThrow("notificationList"))
                if (alarmTimeString != null) {
                    hour = alarmTimeString.toInt() / 60
                    minute = alarmTimeString.toInt() % 60
                    setupReminderSpinner(formatter.formatTimeOfDayValue(hour, minute))
                }
            }
            c.close()
        }
        // Shows the keyboard at once only when the stored edit auto-popup setting is 1.
        if (getAutoPopupEdit() == 1) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) else window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    /**
     * Runs after a successful add so that another entry can be typed right away. It clears the
     * title and priority, restores the default reminder or "None", and unchecks the weekdays. The
     * date snapshots are re-based to the pagers' current picks, so hasChanges does not count those
     * dates as unsaved.
     */
    private fun resetForm() {
        binding.spinnerPriority.setSelection(0)
        binding.editTextTitle.setText("")
        binding.spinnerPriority.setSelection(0)
        // Restore the preset reminder if one was loaded.
        if (hasPresetReminder) {
            hour = savedHour
            minute = savedMinute
            setupReminderSpinner(formatter.formatTimeOfDayValue(hour, minute))
        } else {
            hour = 0
            minute = 0
            binding.spinnerAlarm.setSelection(binding.spinnerAlarm.adapter.count - 1)
        }
        resetCheckedListeners()
        // The snapshots are clones, because the pagers keep their own Calendar objects and go on
        // changing them.
        savedStartDateTime = startDatePager!!.selectedStart.clone() as Calendar
        savedEndDateTime = startDatePager!!.selectedEnd.clone() as Calendar
        savedRepeatStartDateTime = repeatDatePager!!.selectedStart.clone() as Calendar
        savedRepeatEndDateTime = repeatDatePager!!.selectedEnd.clone() as Calendar
        savedRepeatChecked = binding.switchRepeat.isChecked
        savedNoPeriodChecked = binding.checkBoxRepeatNoPeriod.isChecked
    }

    /**
     * Returns true if any form value differs from the baseline taken by setupForm or resetForm.
     * The title, priority, repeat and no-period flags, reminder time and each weekday are always
     * compared.
     */
    private fun hasChanges(): Boolean {
        if (originalTitle != binding.editTextTitle.text.toString() ||
                priorityPosition != binding.spinnerPriority.selectedItemPosition ||
                savedRepeatChecked != binding.switchRepeat.isChecked ||
                savedNoPeriodChecked != binding.checkBoxRepeatNoPeriod.isChecked ||
                savedHour != hour ||
                savedMinute != minute ||
                savedSunChecked != binding.circleCheckedTextViewSun.isChecked ||
                savedMonChecked != binding.circleCheckedTextViewMon.isChecked ||
                savedTueChecked != binding.circleCheckedTextViewTue.isChecked ||
                savedWedChecked != binding.circleCheckedTextViewWed.isChecked ||
                savedThuChecked != binding.circleCheckedTextViewThu.isChecked ||
                savedFriChecked != binding.circleCheckedTextViewFri.isChecked ||
                savedSatChecked != binding.circleCheckedTextViewSat.isChecked) return true
        // Dates are compared only for the mode now shown. Changes in the hidden pager pair do not
        // count as unsaved edits.
        if (!binding.switchRepeat.isChecked &&
                (savedStartDateTime.compareTo(startDatePager!!.selectedStart) != 0 ||
                        savedEndDateTime.compareTo(startDatePager!!.selectedEnd) != 0)) return true
        return binding.switchRepeat.isChecked &&
                (savedRepeatStartDateTime.compareTo(repeatDatePager!!.selectedStart) != 0 ||
                        savedRepeatEndDateTime.compareTo(repeatDatePager!!.selectedEnd) != 0)
    }

    /**
     * Validates the form, builds the stored values and writes them. Returns false only when repeat
     * is on and no weekday is checked; otherwise it writes and returns true. In add mode the form
     * is reset and stays open; in edit mode the result intent is filled and the activity finishes.
     */
    private fun saveSchedule(): Boolean {
        // Defaults used when a field does not apply: one-off entries keep until = -1, and repeats
        // keep endDateTime = -1 with duration set instead.
        var until = -1L
        var startDateTime = 0L
        var endDateTime = -1L
        var notification: String? = null
        var byDay: String? = null
        var infiniteLoop = 0
        var duration: String? = null
        val dpf = formatter
        val dt = Calendar.getInstance()
        // Seconds and milliseconds are zeroed once here. The later set calls change only year to
        // minute, so every stored time falls on a whole minute.
        dt.set(Calendar.SECOND, 0)
        dt.set(Calendar.MILLISECOND, 0)
        if (binding.switchRepeat.isChecked) {
            // Check that at least one weekday is selected.
            if (noWeekdaysChecked()) {
                Toast.makeText(this, resources.getString(my.Frank.R.string.week_has_not_been_set), Toast.LENGTH_SHORT).show()
                return false
            }
            // Set the start and end date.
            val startDate = repeatDatePager!!.selectedStart
            val endDate = repeatDatePager!!.selectedEnd
            // The repeat's first occurrence begins on the start date at the start time.
            dt.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH),
                startDate.get(Calendar.HOUR_OF_DAY), startDate.get(Calendar.MINUTE))
            startDateTime = dt.timeInMillis
            // The end time is put on the start day, so the difference is the length of one
            // occurrence.
            dt.set(Calendar.HOUR_OF_DAY, endDate.get(Calendar.HOUR_OF_DAY))
            dt.set(Calendar.MINUTE, endDate.get(Calendar.MINUTE))
            // For example, 09:00 to 10:30 gives 5400 seconds and the duration "P5400S", which
            // loadForEdit parses back.
            duration = "P" + ((dt.timeInMillis - startDateTime) / 1000).toString() + "S"
            // Set the until date.
            val rruleOuter: String?
            if (binding.checkBoxRepeatNoPeriod.isChecked) {
                // With no end date, the rule gets no UNTIL part and the infinite flag is stored as
                // 1.
                rruleOuter = ""
                infiniteLoop = 1
            } else {
                dt.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH),
                    endDate.get(Calendar.HOUR_OF_DAY), endDate.get(Calendar.MINUTE))
                // UNTIL is the end date at the end time, written in the RFC 2445 form that
                // Time.format2445 produces.
                until = dt.timeInMillis
                val t = Time()
                t.set(until)
                rruleOuter = ";UNTIL=" + t.format2445()
            }
            // Fill in BYDAY.
            byDay = ";BYDAY=" + buildByDayString()
            // For example, Mon and Wed with no end give "FREQ=WEEKLY;BYDAY=MO,WE". With an end
            // date, the UNTIL part sits between the frequency and BYDAY.
            val rrule = "FREQ=WEEKLY" + rruleOuter + byDay
            // From here on, byDay holds the whole rule string; this is the value passed to the
            // database as the rule argument.
            byDay = rrule
        }
        else {
            // Set the start date.
            val startDate = startDatePager!!.selectedStart
            // A one-off entry stores absolute start and end instants taken from the one-off
            // pagers.
            dt.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH),
                startDate.get(Calendar.HOUR_OF_DAY), startDate.get(Calendar.MINUTE))
            startDateTime = dt.timeInMillis
            // Set the end date.
            val endDate = startDatePager!!.selectedEnd
            dt.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH),
                endDate.get(Calendar.HOUR_OF_DAY), endDate.get(Calendar.MINUTE))
            endDateTime = dt.timeInMillis
        }
        // Get the notification list.
        if (binding.spinnerAlarm.selectedItemPosition != binding.spinnerAlarm.adapter.count - 1) notification = (hour * 60 + minute).toString()
        if (intent.getStringExtra("addOrModify") == "add") {
            // Insert a schedule into the database.
            CalendarDatabase.getInstance(applicationContext)?.insertSchedule(
                                binding.spinnerPriority.adapter.getItem(
                                    binding.spinnerPriority.selectedItemPosition
                                ).toString(),
                binding.editTextTitle.text.toString(),
                startDateTime,
                endDateTime,
                duration,
                byDay,
                infiniteLoop,
                notification,
                null,
                null,
                until
            )
            // The form is reset only after the insert call, and the activity is not finished, so
            // several entries can be added in one visit.
            resetForm()
            // The dirty flag and resultOk tell other screens, and finishWithResult, that stored
            // data changed.
            EventLinePrefs.isDirty = true
            BaseCalendarActivity.resultOk = true
            setResult(RESULT_OK, intent)
            Toast.makeText(this, resources.getString(my.Frank.R.string.schedule_has_been_added), Toast.LENGTH_SHORT).show()
        } else {
            // Replace the old database data with the new one and pass the new
            // data to the calling activity.
            val dataId = intent.getIntExtra("dataId", 0)
            // Get the values to be stored.
            val title = binding.editTextTitle.text.toString()
            val priority = binding.spinnerPriority.adapter.getItem(binding.spinnerPriority.selectedItemPosition).toString()
            // A readable recurrence and reminder text are built for the list item that is handed
            // back; a null rule and a null reminder are passed through as shown.
            val alarmInfo = dpf.describeRecurrence(byDay, startDateTime, 0)
            val alarmTime = if (notification != null) dpf.formatMinutesOfDay(0, notification.toInt()) else null
            CalendarDatabase.getInstance(applicationContext)?.updateSchedule(
                    dataId.toLong(),
                    priority,
                    title,
                    startDateTime,
                    endDateTime,
                    duration,
                    byDay,
                    infiniteLoop,
                    notification,
                    null,
                    null,
                    until
            )
            // The caller's item, if present, supplies the fields the form does not edit: checked,
            // repeat and archive state, repeat info and summary. These are copied into a new item
            // that holds the edited values.
            val addedItem = intent.getParcelableExtra<ScheduleItem2>("itemToEdit")
            if (addedItem != null) {
                val originalStartAt = dpf.formatCompactDateTime(startDateTime, 0)
                val originalEndAt = dpf.formatCompactDateTime(endDateTime, 0)
                val displayString = dpf.formatTimeRange(startDateTime, endDateTime, 0)
                val displaySpannable = SpannableString(displayString)
                val isChecked = addedItem.isChecked
                val isRepeated = addedItem.repeatState
                val isArchived = addedItem.archiveState
                val repeatInfo = addedItem.repeatInfo
                val summary = addedItem.summary
                val editedItem = ScheduleItem2(dataId, priority, title, null, displaySpannable,
                    alarmInfo, null, isChecked, alarmTime, false, 700, 0, isRepeated, 0, startDateTime,
                    endDateTime, isArchived, repeatInfo, 1, summary, originalStartAt, originalEndAt)
                intent.putExtra("addOrEditedItems", editedItem)
            }
            // The edited id is also returned on its own, so the caller can find the old entry even
            // when no "itemToEdit" was sent.
            intent.putExtra("oldEventId", dataId)
            Toast.makeText(this, resources.getString(my.Frank.R.string.schedule_editing_has_been_completed), Toast.LENGTH_SHORT).show()
            EventLinePrefs.isDirty = true
            BaseCalendarActivity.resultOk = true
            setResult(RESULT_OK, intent)
            BaseCalendarActivity.backPressed = true
            // The keyboard is hidden only while a view still holds focus, before the activity
            // finishes.
            if (currentFocus != null) dpf.hideKeyboard(this)
            finish()
        }
        return true
    }

    /**
     * Theme 1 (also the default when the preference is missing) gets light cornered boxes and
     * tinted icons. Theme 0 gets a dark background and dark-styled circles. Any other value gets
     * only the shared steps at the end.
     */
    private fun applyTheme() {
        val prefs = getSharedPreferences("preference", MODE_PRIVATE)
        val theme = prefs.getInt("widgetTheme", 1)
        when (theme) {
            1 -> {
                binding.mainLayout.setBackgroundColor(ResourcesCompat.getColor(resources, my.Frank.R.color.activityBackground, null))
                binding.linearLayoutContents.setBackgroundResource(my.Frank.R.drawable.shape_cornered_box)
                binding.linearLayoutPriority.setBackgroundResource(my.Frank.R.drawable.shape_cornered_box)
                binding.linearLayoutRepeat.setBackgroundResource(my.Frank.R.drawable.shape_cornered_box)
                binding.linearLayoutDateTime.setBackgroundResource(my.Frank.R.drawable.shape_cornered_box)
                binding.linearLayoutRepeatDays.setBackgroundResource(my.Frank.R.drawable.shape_cornered_box)
                binding.linearLayoutWeek.setBackgroundResource(my.Frank.R.drawable.shape_cornered_box)
                binding.linearLayoutTitle.setBackgroundResource(my.Frank.R.drawable.shape_cornered_box)
                binding.linearLayoutAlarm.setBackgroundResource(my.Frank.R.drawable.shape_cornered_box)
                binding.linearLayoutAds.setBackgroundResource(my.Frank.R.drawable.shape_cornered_box)
                val iconColor = ResourcesCompat.getColor(resources, my.Frank.R.color.widget_icon, null)
                binding.imageViewCalendar.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
                binding.imageViewRepeatDate.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
                binding.imageViewRepeatTime.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
                binding.imageViewRepeat.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
                binding.imageViewPriority.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
                binding.imageViewTitle.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
                binding.imageViewTime.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
                binding.imageViewAlarm.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
                binding.circleCheckedTextViewSun.setBackgroundColor(Color.parseColor("#03a9f4"))
                binding.circleCheckedTextViewMon.setBackgroundColor(Color.parseColor("#03a9f4"))
                binding.circleCheckedTextViewTue.setBackgroundColor(Color.parseColor("#03a9f4"))
                binding.circleCheckedTextViewWed.setBackgroundColor(Color.parseColor("#03a9f4"))
                binding.circleCheckedTextViewThu.setBackgroundColor(Color.parseColor("#03a9f4"))
                binding.circleCheckedTextViewFri.setBackgroundColor(Color.parseColor("#03a9f4"))
                binding.circleCheckedTextViewSat.setBackgroundColor(Color.parseColor("#03a9f4"))
                binding.circleCheckedTextViewAll.setBackgroundColor(Color.parseColor("#03a9f4"))
            }
            0 -> {
                binding.mainLayout.setBackgroundColor(Color.parseColor("#212121"))
                binding.includeToolbar.linearLayoutToolbar.setBackgroundColor(ResourcesCompat.getColor(resources, my.Frank.R.color.primary_black, null))
                binding.spinnerPriority.setLabelTextColor(ResourcesCompat.getColor(resources, my.Frank.R.color.label_dark, null))
                binding.spinnerAlarm.setLabelTextColor(ResourcesCompat.getColor(resources, my.Frank.R.color.label_dark, null))
                binding.textViewRepeat.setTextColor(ResourcesCompat.getColor(resources, my.Frank.R.color.label_dark, null))
                binding.circleCheckedTextViewAll.setBackgroundColor(ResourcesCompat.getColor(resources, my.Frank.R.color.primary_black, null))
                binding.circleCheckedTextViewAll.setTextColorChecked(Color.parseColor("#ffffff"))
                binding.circleCheckedTextViewAll.setTextColorUnchecked(Color.parseColor("#ffffff"))
                binding.circleCheckedTextViewAll.setOutlineColor(Color.parseColor("#5c5c5c"))
                binding.circleCheckedTextViewSun.setBackgroundColor(ResourcesCompat.getColor(resources, my.Frank.R.color.primary_black, null))
                binding.circleCheckedTextViewSun.setTextColorChecked(Color.parseColor("#ffffff"))
                binding.circleCheckedTextViewSun.setTextColorUnchecked(Color.parseColor("#ffffff"))
                binding.circleCheckedTextViewSun.setOutlineColor(Color.parseColor("#5c5c5c"))
                binding.circleCheckedTextViewMon.setBackgroundColor(ResourcesCompat.getColor(resources, my.Frank.R.color.primary_black, null))
                binding.circleCheckedTextViewMon.setTextColorChecked(Color.parseColor("#ffffff"))
                binding.circleCheckedTextViewMon.setTextColorUnchecked(Color.parseColor("#ffffff"))
                binding.circleCheckedTextViewMon.setOutlineColor(Color.parseColor("#5c5c5c"))
                binding.circleCheckedTextViewTue.setBackgroundColor(ResourcesCompat.getColor(resources, my.Frank.R.color.primary_black, null))
                binding.circleCheckedTextViewTue.setTextColorChecked(Color.parseColor("#ffffff"))
                binding.circleCheckedTextViewTue.setTextColorUnchecked(Color.parseColor("#ffffff"))
                binding.circleCheckedTextViewTue.setOutlineColor(Color.parseColor("#5c5c5c"))
                binding.circleCheckedTextViewWed.setBackgroundColor(ResourcesCompat.getColor(resources, my.Frank.R.color.primary_black, null))
                binding.circleCheckedTextViewWed.setTextColorChecked(Color.parseColor("#ffffff"))
                binding.circleCheckedTextViewWed.setTextColorUnchecked(Color.parseColor("#ffffff"))
                binding.circleCheckedTextViewWed.setOutlineColor(Color.parseColor("#5c5c5c"))
                binding.circleCheckedTextViewThu.setBackgroundColor(ResourcesCompat.getColor(resources, my.Frank.R.color.primary_black, null))
                binding.circleCheckedTextViewThu.setTextColorChecked(Color.parseColor("#ffffff"))
                binding.circleCheckedTextViewThu.setTextColorUnchecked(Color.parseColor("#ffffff"))
                binding.circleCheckedTextViewThu.setOutlineColor(Color.parseColor("#5c5c5c"))
                binding.circleCheckedTextViewFri.setBackgroundColor(ResourcesCompat.getColor(resources, my.Frank.R.color.primary_black, null))
                binding.circleCheckedTextViewFri.setTextColorChecked(Color.parseColor("#ffffff"))
                binding.circleCheckedTextViewFri.setTextColorUnchecked(Color.parseColor("#ffffff"))
                binding.circleCheckedTextViewFri.setOutlineColor(Color.parseColor("#5c5c5c"))
                binding.circleCheckedTextViewSat.setBackgroundColor(ResourcesCompat.getColor(resources, my.Frank.R.color.primary_black, null))
                binding.circleCheckedTextViewSat.setTextColorChecked(Color.parseColor("#ffffff"))
                binding.circleCheckedTextViewSat.setTextColorUnchecked(Color.parseColor("#ffffff"))
                binding.circleCheckedTextViewSat.setOutlineColor(Color.parseColor("#5c5c5c"))
                binding.buttonMic.setImageResource(my.Frank.R.drawable.mic_dark)
            }
        }
        // These steps run for every theme: a 200 ms check animation on all eight circles.
        binding.circleCheckedTextViewSun.setAnimDuration(200)
        binding.circleCheckedTextViewMon.setAnimDuration(200)
        binding.circleCheckedTextViewTue.setAnimDuration(200)
        binding.circleCheckedTextViewWed.setAnimDuration(200)
        binding.circleCheckedTextViewThu.setAnimDuration(200)
        binding.circleCheckedTextViewFri.setAnimDuration(200)
        binding.circleCheckedTextViewSat.setAnimDuration(200)
        binding.circleCheckedTextViewAll.setAnimDuration(200)
        // compoundDrawables index 2 is the right-hand drawable of the toolbar's add text; it is
        // tinted white. This code expects that drawable to be set in the layout.
        binding.includeToolbar.textViewAdd.compoundDrawables[2].colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_ATOP)
    }

    /**
     * Only the reminder spinner is handled here. Its "Set..." row opens the time picker and
     * returns false; every other row of that spinner returns true. Events from other spinners
     * return false.
     */
    override fun onItemClick(parent: MaterialSpinner, view: View, position: Int, id: Long): Boolean {
        if (parent.id == my.Frank.R.id.spinnerAlarm) {
            // With three rows (time, "Set...", "None"), "Set..." is at index 1; with two rows it
            // is at index 0.
            val spinnerCount = if (binding.spinnerAlarm.adapter.count >= 3) 1 else 0
            if (position == spinnerCount) {
                // The picker (hour and minute wheels) is seeded with the current reminder and
                // answers through onScrolled.
                val bundle = Bundle()
                // The picker is seeded with the current reminder time, which is 0:00 if none was
                // set, under the keys it reads as the old hour and minute.
                bundle.putInt("oldHourOfDay", hour)
                bundle.putInt("oldMinute", minute)
                val pickerFragment = TimePickerDialogFragment()
                pickerFragment.arguments = bundle
                pickerFragment.show(supportFragmentManager, null)
                return false
            }
            return true
        }
        return false
    }

    /**
     * The reminder picker's OK: the picked time becomes the reminder time of day, so 8 and 30
     * give 8:30.
     */
    override fun onScrolled(hourOfDay: Int, minute: Int) {
        hour = hourOfDay
        this.minute = minute
        // Rebuilding the spinner puts it in the three-row form with the new time selected, which
        // onItemClick and saveSchedule rely on.
        setupReminderSpinner(formatter.formatTimeOfDayValue(hour, this.minute))
    }

    override fun onScrollFinished() {
        // Do nothing.
    }

    /**
     * When any weekday changes, "All" is set to true exactly when all seven days are checked.
     * Checks made by the "All" click therefore end with it checked, and clearing any single day
     * unchecks it.
     */
    override fun onCheckedChanged(view: CircleCheckedTextView, isChecked: Boolean) {
        when (view.id) {
            my.Frank.R.id.circleCheckedTextViewSun,
            my.Frank.R.id.circleCheckedTextViewMon,
            my.Frank.R.id.circleCheckedTextViewTue,
            my.Frank.R.id.circleCheckedTextViewWed,
            my.Frank.R.id.circleCheckedTextViewThu,
            my.Frank.R.id.circleCheckedTextViewFri,
            my.Frank.R.id.circleCheckedTextViewSat ->
                binding.circleCheckedTextViewAll.isChecked = binding.circleCheckedTextViewSun.isChecked &&
                        binding.circleCheckedTextViewMon.isChecked &&
                        binding.circleCheckedTextViewTue.isChecked &&
                        binding.circleCheckedTextViewWed.isChecked &&
                        binding.circleCheckedTextViewThu.isChecked &&
                        binding.circleCheckedTextViewFri.isChecked &&
                        binding.circleCheckedTextViewSat.isChecked
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && requestCode == 0) {
            if (data != null) {
                val text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.first()
                if (text != null) {
                    binding.editTextTitle.setText(binding.editTextTitle.text.toString().substring(0, cursorPosition) + text + binding.editTextTitle.text.toString().substring(cursorPosition))
                    binding.editTextTitle.setSelection(cursorPosition + text.length)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only the repeat switch is handled. Turning it on fades out the one-off date block and then
     * fades in the repeat block; turning it off does the reverse. Each swap takes 200 ms out and
     * 200 ms in.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            my.Frank.R.id.switchRepeat -> when (isChecked) {
                true -> {
                    val fadeOut = AlphaAnimation(1f, 0f)
                    fadeOut.duration = 200
                    fadeOut.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        // Visibility changes only when the fade-out ends. This way the old block
                        // stays drawn while it fades, and the new block appears only once the old
                        // one is gone.
                        override fun onAnimationEnd(animation: Animation) {
                            binding.linearLayoutDateTime.visibility = View.GONE
                            val fadeIn = AlphaAnimation(0f, 1f)
                            fadeIn.duration = 200
                            binding.relativeLayoutRepeat.startAnimation(fadeIn)
                            binding.relativeLayoutRepeat.visibility = View.VISIBLE
                        }

                        override fun onAnimationRepeat(animation: Animation){}
                    })
                    binding.linearLayoutDateTime.startAnimation(fadeOut)
                }
                false -> {
                    val fadeOut = AlphaAnimation(1f, 0f)
                    fadeOut.duration = 200
                    fadeOut.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {
                            binding.relativeLayoutRepeat.visibility = View.GONE
                            val fadeIn = AlphaAnimation(0f, 1f)
                            fadeIn.duration = 200
                            binding.linearLayoutDateTime.startAnimation(fadeIn)
                            binding.linearLayoutDateTime.visibility = View.VISIBLE
                        }

                        override fun onAnimationRepeat(animation: Animation){}
                    })
                    binding.relativeLayoutRepeat.startAnimation(fadeOut)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            my.Frank.R.id.imageViewClose -> onCloseRequested()
            // The save result is not used here. In add mode the screen stays open after saving; in
            // edit mode saveSchedule finishes it.
            my.Frank.R.id.textViewAdd -> saveSchedule()
            // Tapping the "Repeat" label flips the switch, which starts the same animation through
            // onCheckedChanged.
            my.Frank.R.id.textViewRepeat -> binding.switchRepeat.isChecked = !binding.switchRepeat.isChecked
            my.Frank.R.id.circleCheckedTextViewAll -> {
                // "All" is toggled first and then copied to every day. Each day change runs
                // onCheckedChanged, which recomputes "All" from the days, so both end up in
                // agreement.
                binding.circleCheckedTextViewAll.isChecked = !binding.circleCheckedTextViewAll.isChecked
                if (binding.circleCheckedTextViewAll.isChecked) {
                    binding.circleCheckedTextViewSun.isChecked = true
                    binding.circleCheckedTextViewMon.isChecked = true
                    binding.circleCheckedTextViewTue.isChecked = true
                    binding.circleCheckedTextViewWed.isChecked = true
                    binding.circleCheckedTextViewThu.isChecked = true
                    binding.circleCheckedTextViewFri.isChecked = true
                    binding.circleCheckedTextViewSat.isChecked = true
                } else {
                    binding.circleCheckedTextViewSun.isChecked = false
                    binding.circleCheckedTextViewMon.isChecked = false
                    binding.circleCheckedTextViewTue.isChecked = false
                    binding.circleCheckedTextViewWed.isChecked = false
                    binding.circleCheckedTextViewThu.isChecked = false
                    binding.circleCheckedTextViewFri.isChecked = false
                    binding.circleCheckedTextViewSat.isChecked = false
                }
            }
            my.Frank.R.id.circleCheckedTextViewSun,
            my.Frank.R.id.circleCheckedTextViewMon,
            my.Frank.R.id.circleCheckedTextViewTue,
            my.Frank.R.id.circleCheckedTextViewWed,
            my.Frank.R.id.circleCheckedTextViewThu,
            my.Frank.R.id.circleCheckedTextViewFri,
            my.Frank.R.id.circleCheckedTextViewSat ->
                (v as CircleCheckedTextViewWithOutline).isChecked = !v.isChecked


            my.Frank.R.id.checkBoxRepeatNoPeriod -> {
                // Hides the end-date row while "no period" is checked and shows it again when it
                // is unchecked, matching what loadForEdit sets for stored open-ended repeats.
                if (binding.checkBoxRepeatNoPeriod.isChecked) binding.linearLayoutEndDate.visibility = View.GONE else {
                    binding.linearLayoutEndDate.visibility = View.VISIBLE
                }
            }

            else -> {
                // Do nothing.
            }
        }
    }

    /**
     * The order of steps matters here. The theme is applied before super.onCreate; settings is set
     * before setupForm because the spinners need it. setupForm runs before the pagers are built
     * because prepareAddMode may replace the calendar fields they receive, and listeners are
     * attached last.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        formatter.applyDefaultTheme()
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(binding.root)
        settings = WidgetColorScheme(this)
        taskHelper = CalendarUtils()
        // A "savedDateTime" of -1 means absent. The date then comes from "savedTaskDate", or from
        // today if that extra is also missing.
        val startDateTimeTemp = intent.getLongExtra("savedDateTime", -1L)
        val taskDate = intent.getStringExtra("savedTaskDate")
        if (startDateTimeTemp == -1L) {
            val startYear: Int
            val startMonth: Int
            val startDate: Int
            if (taskDate != null) {
                // The task date is split on "-" into year, month and day. The month is 1-based in
                // the text and is made 0-based for Calendar, so month 3 becomes Calendar month 2.
                startYear = taskDate.split("-").toTypedArray()[0].toInt()
                startMonth = taskDate.split("-").toTypedArray()[1].toInt() - 1
                startDate = taskDate.split("-").toTypedArray()[2].toInt()
            } else {
                val calendar = Calendar.getInstance()
                startYear = calendar[Calendar.YEAR]
                startMonth = calendar[Calendar.MONTH]
                startDate = calendar[Calendar.DAY_OF_MONTH]
            }
            // Calendar.set(year, month, day) leaves the hour and minute unchanged, so all four
            // calendars keep the current time of day on the chosen date.
            startDateTime.set(startYear, startMonth, startDate)
            endDateTime.set(startYear, startMonth, startDate)
            repeatStartDateTime.set(startYear, startMonth, startDate)
            repeatEndDateTime.set(startYear, startMonth, startDate)
        } else {
            // Only the one-off pair is seeded from the extra here; in add mode, prepareAddMode
            // then seeds the repeat pair from the same extra.
            startDateTime.timeInMillis = startDateTimeTemp
            endDateTime.timeInMillis = startDateTimeTemp
        }
        applyTheme()
        applyLabels()
        setupForm()
        // The one-off and repeat controllers each get their own four pager views and calendar
        // pair; the integer argument differs between them (0 and 1).
        startDatePager = DateTimePagerController(
            this,
            supportFragmentManager,
            binding.infiniteViewPagerStartDate,
            binding.infiniteViewPagerEndDate,
            binding.infiniteViewPagerStartTime,
            binding.infiniteViewPagerEndTime,
            startDateTime,
            endDateTime,
            0,
            true
        )
        repeatDatePager = DateTimePagerController(
            this,
            supportFragmentManager,
            binding.infiniteViewPagerRepeatStartDate,
            binding.infiniteViewPagerRepeatEndDate,
            binding.infiniteViewPagerRepeatStartTime,
            binding.infiniteViewPagerRepeatEndTime,
            repeatStartDateTime,
            repeatEndDateTime,
            1,
            true
        )
        // Attached last so that the setup done by setupForm and loadForEdit does not trigger the
        // handlers, which would animate the repeat blocks or recompute "All" early.
        setupListeners()
    }

    /**
     * Only when the screen was opened from an app widget are flagged widgets refreshed and the
     * view tree's drawables unbound after destruction.
     */
    public override fun onDestroy() {
        super.onDestroy()
        if (intent.getBooleanExtra("fromAppWidget", false)) {
            refreshWidgetsIfFlagged(this)
            ViewUtils.unbindDrawables(
                window.decorView
            )
        }
    }

    /**
     * Back is caught on key-down and sent to onCloseRequested, so unsaved changes prompt for
     * saving; other keys and key-up events return false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (event.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onCloseRequested()
                true
            } else false
        } else false
    }

    /**
     * Asks the repository named here whether ads were removed; setupListeners uses the answer to
     * hide the ad area or start loading ads.
     */
    private fun isAdsRemoved(): Boolean = ad.AttendeeInputHistoryRepository(this).isAdRemoved()

    private fun hideAdsView() {
        binding.linearLayoutAds.visibility = View.GONE
    }

    companion object
}
