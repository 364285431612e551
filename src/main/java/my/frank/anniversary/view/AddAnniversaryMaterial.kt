/*
 * Runs the screen that adds a new anniversary or edits an existing one. It collects the text, the
 * calendar type (secondSpinner: Gregorian or lunar), the repeat mode (thirdSpinner), the date
 * shown in title and a reminder (firstSpinner). The activity fields year, month, day, leapMonth
 * and the alarm fields are shared by the loaders, the spinner listeners, the pickers and the save
 * path, and the spinner positions decide how they are formatted. onCreate applies the theme, fills
 * the form either with today's date and settings defaults or with the record named by the
 * "anniversaryId" extra, snapshots it for discard detection, and only then attaches listeners.
 * saveToDatabase runs off the main thread, encodes the date and alarm, inserts or updates the row,
 * marks it checked when it falls today, records the text in input history, and closes the screen.
 */
package my.frank.anniversary.view

import android.animation.LayoutTransition
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.lifecycleScope
import com.rey.material.app.Dialog
import app.binding.AddAnniversaryMaterialBinding
import app.data.TextInputHistory
import app.itemlist2.HistoryDialogFragment
import app.itemlist2.MemoTextListener
import app.inputform.AddFormController
import app.inputform.BlockingDialogFragment
import app.inputform.ColoredSpinnerAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.anniversary.list.AnniversaryItemLoader
import app.log.Logger
import app.schedule.model.LunarCalendar
import my.Frank.R
import my.db.CalendarDatabase
import my.db.RoomDatabaseNonBackupData
import my.db.SettingDatabase
import my.frank.BaseAdActivity
import my.frank.BaseCalendarActivity
import app.picker.DateTimePickerFragment
import app.picker.PickerListener
import app.calendar3.CalendarUtils
import app.calendar3.getCurrentLocale
import app.calendar3.getWidgetThemeFromPrefs
import app.calendar3.refreshWidgetsIfFlagged
import app.calendar3.updateAllWidgets
import app.calendar3.DateTextFormatter
import app.calendar3.EventLinePrefs
import app.calendar3.WidgetColorScheme
import java.util.Calendar

class AddAnniversaryMaterial : BaseAdActivity(), View.OnClickListener, PickerListener, MemoTextListener {

    /**
     * Inflated on first access, which is the setContentView call in onCreate; every later view
     * access goes through this same instance.
     */
    val binding by lazy { AddAnniversaryMaterialBinding.inflate(layoutInflater) }
    val dateFormatter by lazy { DateTextFormatter(this) }
    private val lunarCalendar by lazy { LunarCalendar() }
    private val colorScheme by lazy { WidgetColorScheme(this) }
    /**
     * Wraps the scroll view; setupViews hands it the bottom bar plus the history and voice-input
     * callbacks.
     */
    private val scrollHelper by lazy { AddFormController(this, binding.scrollView) }

    // Data model
    var year: Int = 0
    /**
     * Month is 1-based (1 to 12) everywhere in this class, so every call into Calendar or the date
     * picker subtracts 1 and clampDay expects the 0-based value.
     */
    var month: Int = 0
    /**
     * Can be lowered by updateDateText or the lunar switch when it exceeds the month length, so
     * the saved day may differ from the loaded one.
     */
    var day: Int = 0
    /**
     * Set to true by loadAnniversary for a lunar record whose leapMonth column is 1; it picks the
     * three-entry lunar repeat list and the leap-month length in clampDay.
     */
    var leapMonth: Boolean = false
    private var alarmHour: Int = 9
    private var alarmMinute: Int = 0
    /**
     * Stored reminder day code, not a picker index: toAlarmCode maps index 0 to 0 and index n > 0
     * to -(n+1), so -1 is never produced by the picker and loaded records use -1 for no reminder.
     */
    private var alarmDay: Int = -1

    // UI state
    private var selectionStart: Int = 0
    /**
     * Read by every ColoredSpinnerAdapter built in setupViews and later, so applyTheme must set it
     * before setupViews runs.
     */
    private var normalTextColor: Int = 0
    /**
     * These saved fields hold the form as it was right after setupViews; hasUnsavedChanges
     * compares the live form against them.
     */
    private var savedCategoryItem: Int? = 0
    private var savedRepeatItem: Int? = 0
    private var savedDateText: String? = null
    private var savedAlarmDay: Int = 0
    private var savedAlarmHour: Int = 0
    private var savedAlarmMinute: Int = 0
    private var savedNoReminder = false
    private var selectedDateIndex: Int = 0
    /**
     * Set by updateDateText: 4 for Gregorian yearly, 3 for monthly, 5 for once and 2 for lunar.
     */
    private var displayMode: Int = 0
    /**
     * Last firstSpinner position chosen without opening the time picker; onCancelled restores it
     * so a cancelled picker does not leave the "Set..." entry selected.
     */
    private var reminderIndex: Int = 0

    /**
     * One instance, shown at the start of saveToDatabase and dismissed once the insert or update
     * has run.
     */
    private val blockingDialog by lazy { BlockingDialogFragment() }

    /**
     * Registered as a property initializer so the launcher exists before the activity is started,
     * as the Activity Result API requires; the callback splices the first recognized phrase into
     * the text at the caret saved before launch.
     */
    val speechLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                val text: String? =
                    it.data?.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS
                    )?.firstOrNull()

                if (text != null) {
                    // Splits the current text at selectionStart; for example "Mom birthday" with
                    // selectionStart 3 and result "'s" becomes "Mom's birthday".
                    val leftString =
                        binding.bottomBar.editTextInput.text.toString()
                            .substring(
                                0,
                                selectionStart
                            )
                    val rightString =
                        binding.bottomBar.editTextInput.text.toString()
                            .substring(selectionStart)

                    binding.bottomBar.editTextInput.setText(
                        leftString + text + rightString
                    )
                    // Places the caret right after the inserted phrase, at 5 in the example above.
                    binding.bottomBar.editTextInput.setSelection(selectionStart + text.length)
                }
            }
        }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {

        // Runs before super.onCreate and before the layout is inflated, so whatever it applies is
        // in place when the base activity sets up.
        dateFormatter.applyDefaultTheme()

        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(binding.root)

        // Initialize date to today
        Calendar.getInstance().run {
            year = get(Calendar.YEAR)
            month = get(Calendar.MONTH) + 1
            day = get(Calendar.DAY_OF_MONTH)
        }

        // The order matters: applyTheme sets normalTextColor, setupViews builds adapters with it
        // and snapshots the form, and setupListeners attaches handlers only after the form is
        // filled.
        applyTheme()
        setupViews()
        setupListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a launch carrying the "fromAppWidget" extra set to true refreshes widgets on the
        // way out.
        if (intent.getBooleanExtra("fromAppWidget", false)) {
            refreshWidgetsIfFlagged(this)
        }
    }

    /**
     * A widget theme value of 1 gives cornered box backgrounds, MULTIPLY-tinted icons and the
     * normalText color; any other value uses the dark text colors and a black toolbar.
     */
    private fun applyTheme() {

        val widgetTheme = getWidgetThemeFromPrefs(this)

        if (widgetTheme == 1) {

            binding.thirdLayout.setBackgroundResource(R.drawable.shape_cornered_box)
            binding.fourthLayout.setBackgroundResource(R.drawable.shape_cornered_box)
            binding.secondLayout.setBackgroundResource(R.drawable.shape_cornered_box)
            binding.firstLayout.setBackgroundResource(R.drawable.shape_cornered_box)
            binding.contentLayout.setBackgroundResource(R.drawable.shape_cornered_box)

            val widgetColor = resources.getColor(R.color.widget_icon, null)
            binding.thirdIcon.setColorFilter(widgetColor, PorterDuff.Mode.MULTIPLY)
            binding.fourthIcon.setColorFilter(widgetColor, PorterDuff.Mode.MULTIPLY)
            binding.secondIcon.setColorFilter(widgetColor, PorterDuff.Mode.MULTIPLY)
            binding.firstIcon.setColorFilter(widgetColor, PorterDuff.Mode.MULTIPLY)
            normalTextColor = resources.getColor(R.color.normalText, null)
        } else {
            normalTextColor = resources.getColor(R.color.normalText_dark, null)
            binding.title.setTextColor(resources.getColor(R.color.normalText_dark, null))
            binding.toolbar.container.setBackgroundColor(resources.getColor(R.color.primary_black, null))
            binding.bottomBar.editTextInput.setTextColor(resources.getColor(R.color.normalText_dark, null))
        }

        binding.root.setBackgroundColor(colorScheme.backgroundColor)

        // Tint the add button's drawables white
        TextViewCompat.setCompoundDrawableTintList(binding.toolbar.addText, ColorStateList.valueOf(Color.WHITE))

        // Applied after either branch, so the title color set in the else branch is replaced by
        // the scheme's enabled text color.
        binding.title.setTextColor(colorScheme.enabledTextColor)
    }

    private fun setupViews() {

        // The first callback opens the input history dialog, the second starts voice input; both
        // act on the bottom bar's edit text.
        scrollHelper.bindListeners(
            binding.bottomBar,
            {
                val historyDialog = HistoryDialogFragment()
                val bundle = Bundle()
                // Category 6 is the same category saveToDatabase writes the entered text under.
                bundle.putInt("initialCategory", 6)
                historyDialog.arguments = bundle
                historyDialog.show(supportFragmentManager, null)
            },
            {
                // Recorded before launching so the speech result callback knows where to insert
                // the recognized text.
                selectionStart =
                    binding.bottomBar.editTextInput.selectionStart

                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                intent.putExtra(
                    RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    packageName
                )
                intent.putExtra(
                    RecognizerIntent.EXTRA_PROMPT,
                    resources.getString(R.string.input_anniversary_contents)
                )

                // When no activity can handle speech recognition, launch throws
                // ActivityNotFoundException and a store listing is opened with ACTION_VIEW
                // instead.
                try {
                    speechLauncher.launch(intent)
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + "com.google.android.googlequicksearchbox"
                            )
                        )
                    )
                }
            }
        )

        // Position 0 is Gregorian and position 1 lunar; every branch on
        // secondSpinner.selectedItemPosition relies on this order.
        val adapter = ColoredSpinnerAdapter(
            this@AddAnniversaryMaterial,
            android.R.layout.simple_spinner_item, arrayOf(
                resources.getString(R.string.gregorian),
                resources.getString(R.string.lunar)
            ),
            normalTextColor
        )
        adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item)
        binding.secondSpinner.adapter = adapter
        // Starts with the two-entry reminder list (Set..., No reminder) with "no reminder"
        // selected; loadAlarm or loadAnniversary may replace it with the three-entry list.
        setAlarmOptions(null)

        // A missing "addState" extra counts as true, so the screen opens in add mode unless the
        // caller asks for edit.
        if (intent.getBooleanExtra("addState", true)) {
            setupDefaultDate()
        } else {
            loadAnniversary()
        }

        binding.headerLayout.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        // Snapshot saved state for discard detection
        savedTitle = binding.bottomBar.editTextInput.text.toString()
        // Taken after the add or edit load, so the loaded values count as unchanged and only later
        // edits trigger the save prompt.
        savedCategoryItem = binding.secondSpinner.selectedItemPosition
        savedRepeatItem = binding.thirdSpinner.selectedItemPosition
        savedDateText = binding.title.text.toString()
        savedAlarmDay = alarmDay
        savedAlarmHour = alarmHour
        savedAlarmMinute = alarmMinute
        // The last entry of every list setAlarmOptions builds is "no reminder", so selecting the
        // last position means no reminder.
        savedNoReminder = binding.firstSpinner.selectedItemPosition == binding.firstSpinner.adapter.count - 1

        // Keeps the soft keyboard from switching to its full-screen editor, for example in
        // landscape.
        binding.bottomBar.editTextInput.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
    }

    /**
     * Resets the date to today, chooses the layout by locale, builds the repeat list and date
     * label and takes the reminder default from settings.
     */
    private fun setupDefaultDate() {
        Calendar.getInstance().run {
            year = get(Calendar.YEAR)
            month = get(Calendar.MONTH) + 1
            day = get(Calendar.DAY_OF_MONTH)
        }

        val currentLocale = getCurrentLocale(resources).toString()
        // Takes the first two characters of the locale string as the language, so it needs at
        // least two characters; only "ko" shows thirdLayout in add mode.
        val language = currentLocale.substring(0, 2)

        if (language == "ko") {
            binding.thirdLayout.visibility = View.VISIBLE
        } else {
            binding.thirdLayout.visibility = View.GONE
        }

        binding.toolbar.addText.text = resources.getString(R.string.add_anniversary)
        // setRepeatOptions replaces the thirdSpinner adapter and selects its entry, and
        // updateDateText then formats the title for that entry.
        setRepeatOptions(binding.secondSpinner.selectedItemPosition)
        updateDateText(binding.thirdSpinner.selectedItemPosition)
        loadAlarm()
        binding.bottomBar.editTextInput.requestFocus()

        // A value of 1 from the base activity shows the keyboard on open; any other value keeps it
        // hidden.
        if (getAutoPopupAddOrSearch() == 1) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
    }

    /**
     * Fills the form from the record whose id comes from the "anniversaryId" extra (0 when
     * missing); an absent or empty cursor leaves today's date from onCreate in place.
     */
    private fun loadAnniversary() {
        binding.toolbar.addText.text = resources.getString(R.string.edit_anniversary)
        val cursor = CalendarDatabase.getInstance(this)
            ?.getAnniversaryById(intent.getIntExtra("anniversaryId", 0))

        if (cursor != null) {
            if (cursor.count > 0) {
                val currentLocale = getCurrentLocale(resources).toString()
                val language = currentLocale.substring(0, 2)

                // thirdLayout is hidden only for a non-Korean locale together with a Gregorian
                // record; a lunar record shows it in every locale.
                if (language != "ko" &&
                    cursor.getInt(cursor.getColumnIndexOrThrow("calendarCategory")) == 0
                ) {
                    binding.thirdLayout.visibility = View.GONE
                } else {
                    binding.thirdLayout.visibility = View.VISIBLE
                }

                binding.bottomBar.editTextInput.setText(
                    cursor.getString(cursor.getColumnIndexOrThrow("text"))
                )
                val calendarCategory = cursor.getInt(cursor.getColumnIndexOrThrow("calendarCategory"))
                val dateState: Int
                // Gregorian dates are stored per dateState: 0 as "MM-DD", 1 as "DD", 2 as
                // "YYYY-MM-DD", matching what saveToDatabase writes. For "03-07" with state 0,
                // month becomes 3 and day 7 while year stays today's year.
                if (calendarCategory == 0) {
                    dateState = cursor.getInt(cursor.getColumnIndexOrThrow("dateState"))
                    val date = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                    when (dateState) {
                        0 -> {
                            month = date.split("-").toTypedArray()[0].toInt()
                            day = date.split("-").toTypedArray()[1].toInt()
                        }

                        1 -> day = date.toInt()

                        2 -> {
                            year = date.split("-").toTypedArray()[0].toInt()
                            month = date.split("-").toTypedArray()[1].toInt()
                            day = date.split("-").toTypedArray()[2].toInt()
                        }
                    }
                    binding.secondSpinner.setSelection(0)
                } else {
                    dateState = cursor.getInt(cursor.getColumnIndexOrThrow("dateState"))
                    val date = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                    // Lunar dates are always stored as "YYYY-MM-DD", because saveToDatabase adds
                    // the year for every lunar repeat mode.
                    year = date.split("-").toTypedArray()[0].toInt()
                    month = date.split("-").toTypedArray()[1].toInt()
                    day = date.split("-").toTypedArray()[2].toInt()
                    if (cursor.getInt(cursor.getColumnIndexOrThrow("leapMonth")) == 1) {
                        leapMonth = true
                    }
                    binding.secondSpinner.setSelection(1)

                    // Puts the sections in the lunar order, the same chain the calendar-type
                    // listener sets for position 1.
                    binding.secondLayout.layoutParams =
                        (binding.secondLayout.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                            addRule(RelativeLayout.BELOW, binding.thirdLayout.id)
                        }
                    binding.fourthLayout.layoutParams =
                        (binding.fourthLayout.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                            addRule(RelativeLayout.BELOW, binding.secondLayout.id)
                        }
                    binding.firstLayout.layoutParams =
                        (binding.firstLayout.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                            addRule(RelativeLayout.BELOW, binding.fourthLayout.id)
                        }
                }

                // Must come before any thirdSpinner.setSelection below, because it replaces the
                // adapter and the positions refer to the new list.
                setRepeatOptions(binding.secondSpinner.selectedItemPosition)

                if (calendarCategory == 0) {
                    // For Gregorian the spinner position equals dateState (0 yearly, 1 monthly, 2
                    // once).
                    binding.thirdSpinner.setSelection(dateState)
                } else if (leapMonth) {
                    // With a leap month the list is yearly, leap-month cycle, once, so stored
                    // state 3 maps to position 1 and state 2 to the last position; without one,
                    // state 2 maps to position 1.
                    when (dateState) {
                        0 -> binding.thirdSpinner.setSelection(0)
                        2 -> binding.thirdSpinner.setSelection(binding.thirdSpinner.adapter.count - 1)
                        3 -> binding.thirdSpinner.setSelection(1)
                    }
                } else {
                    when (dateState) {
                        0 -> binding.thirdSpinner.setSelection(0)
                        2 -> binding.thirdSpinner.setSelection(binding.thirdSpinner.adapter.count - 1)
                    }
                }

                // Reformats the title for the restored position and may clamp day to the month
                // length.
                updateDateText(binding.thirdSpinner.selectedItemPosition)

                alarmDay = cursor.getInt(cursor.getColumnIndexOrThrow("alarmDay"))
                // -1 means no reminder; the two-entry list from setupViews then stays with "no
                // reminder" selected.
                if (alarmDay != -1) {
                    val alarmTime = cursor.getString(cursor.getColumnIndexOrThrow("alarm"))
                    // The alarm column holds "H:MM" as written by saveToDatabase, so "9:05" gives
                    // hour 9 and minute 5.
                    alarmHour = alarmTime.split(":").toTypedArray()[0].toInt()
                    alarmMinute = alarmTime.split(":").toTypedArray()[1].toInt()
                    // Turns the stored code back into a picker index, the inverse of toAlarmCode:
                    // code -3 gives index 2, code 0 gives 0 and a positive code 5 gives -5.
                    val dayIndex = when {
                        alarmDay > 0 -> -alarmDay
                        alarmDay < 0 -> -(alarmDay + 1)
                        else -> alarmDay
                    }
                    // The formatter gets minutes since midnight, 545 for 9:05, and the resulting
                    // text becomes entry 0 of a three-entry reminder list.
                    setAlarmOptions(dateFormatter.formatMinutesOfDay(dayIndex, alarmHour * 60 + alarmMinute))
                }
            }
            cursor.close()
        }

        // Puts the caret at the end of the loaded text.
        binding.bottomBar.editTextInput.setSelection(
            binding.bottomBar.editTextInput.text.toString().length
        )

        if (getAutoPopupEdit() == 1) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
    }

    /**
     * Takes the default reminder for a new anniversary from the settings database; the "date"
     * column holds a day code and "time" holds minutes since midnight.
     */
    private fun loadAlarm() {

        val cursor = SettingDatabase.getInstance(this)?.getAnniversaryNotifications()

        if (cursor != null && cursor.count > 0) {

            val date = cursor.getInt(cursor.getColumnIndexOrThrow("date"))
            // Converted to a picker index the same way showTimePicker converts alarmDay.
            val dateIndex = dateFormatter.adjustDayIndex(date)

            alarmDay = date
            val time = cursor.getInt(cursor.getColumnIndexOrThrow("time"))
            // For a stored time of 545, hour becomes 9 and minute 5.
            alarmHour = time / 60
            alarmMinute = time % 60

            setAlarmOptions(dateFormatter.formatMinutesOfDay(dateIndex, alarmHour * 60 + alarmMinute))
        } else {
            // With no settings row the reminder defaults to day 0 at 9:00 but "no reminder" is
            // selected, so saveToDatabase writes -1 unless the user sets a time.
            alarmDay = 0
            alarmHour = 9
            alarmMinute = 0
            binding.firstSpinner.setSelection(binding.firstSpinner.adapter.count - 1)
        }

        cursor?.close()
    }

    /**
     * Called on the main thread for every ad state emission collected in setupListeners.
     */
    private fun hideContentLayout() {
        binding.contentLayout.visibility = View.GONE
    }

    private fun setupListeners() {
        binding.toolbar.addText.setOnClickListener(this)
        binding.toolbar.closeButton.setOnClickListener(this)

        // Rebuilds the repeat list and title for the chosen calendar type and reorders the
        // sections, which are chained with RelativeLayout BELOW rules.
        binding.secondSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    v: View?,
                    pos: Int,
                    id: Long
                ) {
                    // The Gregorian title uses the same formats as updateDateText: month-day for
                    // yearly, day for monthly, full date for once.
                    if (pos == 0) {
                        setRepeatOptions(pos)
                        when (binding.thirdSpinner.selectedItemPosition) {
                            0 -> binding.title.text =
                                dateFormatter.formatMonthDay(month, day)

                            1 -> binding.title.text =
                                dateFormatter.formatDays(day)

                            2 -> binding.title.text =
                                dateFormatter.formatDate(year, month, day)
                        }

                        // Gregorian order is third, fourth, second, first. addRule replaces the
                        // earlier BELOW anchor on the same params, so switching back and forth
                        // does not pile up rules.
                        binding.fourthLayout.layoutParams =
                            (binding.fourthLayout.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                                addRule(RelativeLayout.BELOW, binding.thirdLayout.id)
                            }

                        binding.secondLayout.layoutParams =
                            (binding.secondLayout.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                                addRule(RelativeLayout.BELOW, binding.fourthLayout.id)
                            }

                        binding.firstLayout.layoutParams =
                            (binding.firstLayout.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                                addRule(RelativeLayout.BELOW, binding.secondLayout.id)
                            }
                    } else {
                        // Clamp day when switching to lunar mode
                        val daysInMonth = LunarCalendar.getDaysInMonth(
                            year, month, leapMonth
                        )
                        if (day > daysInMonth) {
                            day = daysInMonth
                        }

                        // A leap-month date is prefixed with the localized leap-month label in
                        // parentheses.
                        val prefix = if (leapMonth)
                            "(" + resources.getString(R.string.leap_month) + ") "
                        else ""

                        setRepeatOptions(pos)

                        binding.title.text =
                            String.format(
                                "%s%s",
                                prefix,
                                dateFormatter.formatDate(
                                    year,
                                    month,
                                    day
                                )
                            )

                        // Lunar order is third, second, fourth, first, the same order
                        // loadAnniversary sets for a lunar record.
                        binding.secondLayout.layoutParams =
                            (binding.secondLayout.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                                addRule(RelativeLayout.BELOW, binding.thirdLayout.id)
                            }

                        binding.fourthLayout.layoutParams =
                            (binding.fourthLayout.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                                addRule(RelativeLayout.BELOW, binding.secondLayout.id)
                            }

                        binding.firstLayout.layoutParams =
                            (binding.firstLayout.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                                addRule(RelativeLayout.BELOW, binding.fourthLayout.id)
                            }
                    }
                    Logger.tag("dghoiwetew").log("pos: $pos")
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        binding.title.setOnClickListener(this)

        // Any change of repeat mode reformats the title through updateDateText, which may also
        // clamp day.
        binding.thirdSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, v: View?, pos: Int, id: Long
                ) {
                    updateDateText(pos)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        binding.firstSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, v: View?, pos: Int, id: Long
                ) {
                    // A count of 2 means the list is (Set..., No reminder) and position 0 opens
                    // the picker; a count of 3 means (time, Set..., No reminder) and position 1
                    // opens it. Any other position is remembered, so with count 3 picking position
                    // 2 stores reminderIndex 2.
                    val count = parent?.count

                    if (count == 2) {
                        if (pos == 0) {
                            showTimePicker()
                        } else {
                            setReminderIndex(pos)
                        }
                    } else if (count == 3) {
                        if (pos == 1) {
                            showTimePicker()
                        } else {
                            setReminderIndex(pos)
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        // Collects ad state on the IO dispatcher for as long as lifecycleScope lives; each
        // emission hides contentLayout on the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            adHelper.adStateFlow().collect {
                launch(Dispatchers.Main) { hideContentLayout() }
            }
        }
    }

    /**
     * Dispatches by view id: close asks before discarding, the date view opens the date picker,
     * and the add view saves.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imageViewClose -> confirmExit()

            R.id.buttonDate -> {
                val calendar = Calendar.getInstance()
                // The picker's state code differs from the stored one: Gregorian yearly passes 1,
                // monthly 2, once 0, and lunar 3.
                var dateState = 0
                val leapMonth2: Boolean
                val month2: Int
                val dayOfMonth2: Int
                val year2: Int

                if (binding.secondSpinner.selectedItemPosition == 0) {
                    when (binding.thirdSpinner.selectedItemPosition) {
                        0 -> {
                            dateState = 1
                            // A yearly date is set in year 2000, which is a leap year, so day 29
                            // of February survives the clamp.
                            calendar.set(2000, month - 1, clampDay(2000, month - 1, day, true, false))
                        }

                        1 -> {
                            dateState = 2
                            // Monthly dates use January, which has 31 days, so any day from 1 to
                            // 31 is accepted.
                            calendar.set(2000, 0, day)
                        }

                        2 -> {
                            dateState = 0
                            calendar.set(year, month - 1, clampDay(year, month - 1, day, true, false))
                        }
                    }

                    // Calendar.MONTH is 0-based, and the lunar branch subtracts 1 as well, so the
                    // picker always receives a 0-based month.
                    year2 = calendar.get(Calendar.YEAR)
                    month2 = calendar.get(Calendar.MONTH)
                    dayOfMonth2 = calendar.get(Calendar.DAY_OF_MONTH)
                    leapMonth2 = false
                } else {
                    dateState = 3
                    leapMonth2 = leapMonth
                    year2 = year
                    month2 = month - 1
                    // Clamped against the lunar month length for the current leap flag.
                    dayOfMonth2 = clampDay(year2, month2, day, false, leapMonth2)
                }

                // The builder receives this activity along with the starting values and the
                // scheme's picker style.
                val dialogParams: Dialog.Builder = DatePickerBuilder(
                    year2,
                    month2,
                    dayOfMonth2,
                    dateState,
                    leapMonth2,
                    this,
                    colorScheme.datePickerStyle
                )
                dialogParams
                    .positiveAction(
                        resources.getString(R.string.ok)
                    )
                    .negativeAction(
                        resources.getString(R.string.cancel)
                    )
                com.rey.material.app.DialogFragment.newInstance(dialogParams)
                    .show(supportFragmentManager, null)
            }

            // Saves on a new IO scope that is not tied to the activity lifecycle. saveToDatabase's
            // withContext waits for its child launches, including the one that calls closeScreen
            // or finish, so by the time this runs isFinishing is true and finish is not called
            // twice.
            R.id.textViewAdd -> {
                CoroutineScope(Dispatchers.IO).launch {
                    saveToDatabase()
                    launch(Dispatchers.Main) {
                        if (!isFinishing) finish()
                    }
                }
            }
        }
    }

    fun setReminderIndex(index: Int) {
        reminderIndex = index
    }

    /**
     * Returns d capped at the month length and never raises it. m is 0-based; the Gregorian path
     * passes it as is, and the lunar path converts it to 1-based with the leap flag. In a 28-day
     * month d = 31 gives 28 and d = 15 stays 15.
     */
    fun clampDay(y: Int, m: Int, d: Int, isGregorian: Boolean, leapMonth: Boolean): Int {
        val solarCalendar = CalendarUtils()
        val dim = if (isGregorian) solarCalendar.getDaysInMonth(y, m)
        else LunarCalendar.getDaysInMonth(y, m + 1, leapMonth)
        return if (d > dim) dim else d
    }

    /**
     * Replaces the whole text with the chosen history entry and puts the caret at its end;
     * category is not used.
     */
    override fun onMemoTextSelected(text: String, category: Int?) {
        val editText = binding.bottomBar.editTextInput
        editText.setText(text)
        editText.setSelection(text.length)
    }

    /**
     * Runs the interface's default handling first, then reselects the entry that was chosen before
     * the picker opened.
     */
    override fun onCancelled() {
        super<PickerListener>.onCancelled()
        binding.firstSpinner.setSelection(reminderIndex)
    }

    // Save & discard detection

    private var savedTitle: String? = null

    /**
     * Opens the time picker at the current alarm day, hour and minute; the result arrives in
     * onItemSelected and a cancel in onCancelled.
     */
    private fun showTimePicker() {
        val dialog = DateTimePickerFragment()
        val bundle = Bundle().apply {
            // The picker takes the day index, not the stored code. onItemSelected turns the
            // returned index back into a code with toAlarmCode.
            putInt("day", dateFormatter.adjustDayIndex(alarmDay))
            putInt("oldHourOfDay", alarmHour)
            putInt("oldMinute", alarmMinute)
        }
        dialog.arguments = bundle
        dialog.show(supportFragmentManager, null)
    }

    /**
     * Converts the picker's day index to the stored code, so index 2 becomes -3 and index 0 stays
     * 0. The rebuilt list has three entries, and position 0 is the time text rather than the
     * picker entry at position 1, so selecting it does not reopen the picker.
     */
    override fun onItemSelected(index: Int, hourOfDay: Int, minute: Int) {
        alarmDay = toAlarmCode(index)
        alarmHour = hourOfDay
        alarmMinute = minute

        val alarmText: String = dateFormatter.formatTimeOfDayParts(
            index,
            hourOfDay,
            minute
        )

        setAlarmOptions(alarmText)
        binding.firstSpinner.setSelection(0)
    }

    /**
     * The back key goes through confirmExit instead of the default handling; every other key
     * returns false without calling super.onKeyDown.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                confirmExit()
                return true
            }
        }

        return false
    }

    private fun hasUnsavedChanges(): Boolean {
        // Compares the form with the snapshot from setupViews. Any differing field, including the
        // alarm day, hour and minute and the "no reminder" choice, counts as an edit.
        return  savedTitle != binding.bottomBar.editTextInput.text.toString() ||
                savedCategoryItem != binding.secondSpinner.selectedItemPosition ||
                savedRepeatItem != binding.thirdSpinner.selectedItemPosition ||
                savedDateText != binding.title.text.toString() ||
                savedAlarmDay != alarmDay ||
                savedAlarmHour != alarmHour ||
                savedAlarmMinute != alarmMinute ||
                savedNoReminder != (binding.firstSpinner.selectedItemPosition == binding.firstSpinner.adapter.count - 1)
    }

    /**
     * Yes saves behind its own blocking dialog (saveToDatabase shows its own as well) and the save
     * closes the screen; No closes without saving; Cancel keeps the form open.
     */
    private fun confirmExit() {
        if (hasUnsavedChanges()) {
            AlertDialog.Builder(this@AddAnniversaryMaterial)
                .setMessage(R.string.confirm_save)
                .setPositiveButton(R.string.yes) { _, _ ->
                    BlockingDialogFragment().also { dialog ->
                        dialog.show(supportFragmentManager, null)
                        // Runs in lifecycleScope, so this save is cancelled if the activity is
                        // destroyed first.
                        lifecycleScope.launch(Dispatchers.IO) {
                            saveToDatabase()
                            withContext(Dispatchers.Main) {
                                dialog.dismiss()
                            }
                        }
                    }
                }
                .setNegativeButton(R.string.no) { _, _ -> closeScreen() }
                .setNeutralButton(R.string.cancel, null)
                .show()
        } else closeScreen()
    }

    /**
     * backPressed is a shared flag on BaseCalendarActivity. RESULT_CANCELED is set only when
     * resultOk is false, so a screen that already saved keeps its RESULT_OK.
     */
    private fun closeScreen() {
        BaseCalendarActivity.backPressed = true
        if (!BaseCalendarActivity.resultOk) {
            setResult(RESULT_CANCELED, intent)
        }
        finish()
    }

    // Marks the newly saved anniversary as checked when its date is today

    private fun markCheckedIfLunarToday(today: String, yearText: String, cursor: Cursor) {
        try {
            // toSolarString must match the zero-padded "YYYY-MM-DD" today string. On a match the
            // anniversary gets a checked row, a data row of kind 3 is added for the last checked
            // row's id, and an ignore entry of kind 3 is added for the anniversary id.
            if (today == lunarCalendar.toSolarString(yearText.toInt(), month, day, leapMonth)) {
                CalendarDatabase.getInstance(this)
                    ?.insertAnniversaryChecked(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
                val checkedCursor = CalendarDatabase.getInstance(this)?.getAllAnniversaryCheckedRows()
                if (checkedCursor != null) {
                    if (checkedCursor.count > 0) {
                        checkedCursor.moveToLast()
                        CalendarDatabase.getInstance(this)?.insertData(
                            3, checkedCursor.getInt(checkedCursor.getColumnIndexOrThrow("id")), today
                        )
                    }
                    checkedCursor.close()
                }
                CalendarDatabase.getInstance(this)
                    ?.insertIgnoreEntry(3, cursor.getInt(cursor.getColumnIndexOrThrow("id")), today)
            }
        } catch (e: IllegalArgumentException) {
        }
    }

    /**
     * Adds a checked row for the cursor's last anniversary without a today check, and a data row
     * of kind 3 dated date; for lunar the date is replaced by the solar date of year, month, day
     * and leapMonth.
     */
    private fun markChecked(date: String, cursor: Cursor) {
        var checkedDate = date
        if (binding.secondSpinner.selectedItemPosition == 1) {
            checkedDate = lunarCalendar.toSolarString(year, month, day, leapMonth)
        }
        cursor.moveToLast()
        CalendarDatabase.getInstance(this)
            ?.insertAnniversaryChecked(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
        val checkedCursor = CalendarDatabase.getInstance(this)?.getAllAnniversaryCheckedRows()
        if (checkedCursor != null) {
            if (checkedCursor.count > 0) {
                checkedCursor.moveToLast()
                CalendarDatabase.getInstance(this)?.insertData(
                    3, checkedCursor.getInt(checkedCursor.getColumnIndexOrThrow("id")), checkedDate
                )
            }
            checkedCursor.close()
        }
    }

    /**
     * Called after each insert or update with the saved date text. The branches follow the same
     * spinner positions saveToDatabase encoded, so the date format each case expects is the one
     * just written.
     */
    private fun markCheckedIfToday(date: String) {
        val cursor = if (intent.getBooleanExtra("addState", true)) CalendarDatabase.getInstance(this)?.getAllAnniversaries()
        else CalendarDatabase.getInstance(this)?.getAnniversaryById(intent.getIntExtra("anniversaryId", 0))
        if (cursor != null) {
            if (cursor.count > 0) {
                val calendar = Calendar.getInstance()
                val yearText = calendar.get(Calendar.YEAR).toString()
                val monthText = if (calendar.get(Calendar.MONTH) + 1 < 10) {
                    "0" + (calendar.get(Calendar.MONTH) + 1)
                } else {
                    (calendar.get(Calendar.MONTH) + 1).toString()
                }
                // Zero-padded, so 7 March 2024 gives "2024-03-07".
                val today = yearText + "-" + monthText + "-" +
                        (if (calendar.get(Calendar.DAY_OF_MONTH) < 10) "0" + calendar.get(Calendar.DAY_OF_MONTH)
                        else calendar.get(Calendar.DAY_OF_MONTH).toString())
                // When adding, the last row of getAllAnniversaries is taken as the anniversary to
                // check; when editing, the edited anniversary's row is used.
                cursor.moveToLast()

                when (binding.secondSpinner.selectedItemPosition) {
                    0 -> when (binding.thirdSpinner.selectedItemPosition) {
                        // Yearly dates are "MM-DD", so "03-07" becomes "2024-03-07" for this
                        // year's comparison.
                        0 -> if (today == "$yearText-$date") {
                            markChecked(today, cursor)
                            CalendarDatabase.getInstance(this)
                                ?.insertIgnoreEntry(3, cursor.getInt(cursor.getColumnIndexOrThrow("id")), today)
                        }

                        // Monthly dates hold only the day, read from the row's "date" column, such
                        // as "07".
                        1 -> if (today == yearText + "-" + monthText + "-" +
                            cursor.getString(cursor.getColumnIndexOrThrow("date"))
                        ) {
                            CalendarDatabase.getInstance(this)
                                ?.insertAnniversaryChecked(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
                            val checkedCursor = CalendarDatabase.getInstance(this)?.getAllAnniversaryCheckedRows()
                            if (checkedCursor != null) {
                                if (checkedCursor.count > 0) {
                                    checkedCursor.moveToLast()
                                    CalendarDatabase.getInstance(this)?.insertData(
                                        3, checkedCursor.getInt(checkedCursor.getColumnIndexOrThrow("id")), today
                                    )
                                }
                                checkedCursor.close()
                            }
                            CalendarDatabase.getInstance(this)
                                ?.insertIgnoreEntry(3, cursor.getInt(cursor.getColumnIndexOrThrow("id")), today)
                        }

                        // A one-time Gregorian date is marked with its own "YYYY-MM-DD" date,
                        // whatever today is.
                        2 -> markChecked(date, cursor)
                    }

                    // Three entries means the leap-month list (yearly, leap-month cycle, once);
                    // two means yearly and once.
                    1 -> if (binding.thirdSpinner.adapter.count == 3) {
                        when (binding.thirdSpinner.selectedItemPosition) {
                            0 -> markCheckedIfLunarToday(today, yearText, cursor)

                            1 -> try {
                                // The leap-month-cycle entry repeats the same lunar-today check as
                                // markCheckedIfLunarToday.
                                if (today == lunarCalendar.toSolarString(yearText.toInt(), month, day, leapMonth)) {
                                    CalendarDatabase.getInstance(this)
                                        ?.insertAnniversaryChecked(cursor.getInt(cursor.getColumnIndexOrThrow("id")))
                                    val checkedCursor = CalendarDatabase.getInstance(this)?.getAllAnniversaryCheckedRows()
                                    if (checkedCursor != null) {
                                        if (checkedCursor.count > 0) {
                                            checkedCursor.moveToLast()
                                            CalendarDatabase.getInstance(this)?.insertData(
                                                3,
                                                checkedCursor.getInt(checkedCursor.getColumnIndexOrThrow("id")),
                                                today
                                            )
                                        }
                                        checkedCursor.close()
                                    }
                                    CalendarDatabase.getInstance(this)
                                        ?.insertIgnoreEntry(3, cursor.getInt(cursor.getColumnIndexOrThrow("id")), today)
                                }
                            } catch (e: IllegalArgumentException) {
                            }

                            2 -> markChecked(date, cursor)
                        }
                    } else {
                        when (binding.thirdSpinner.selectedItemPosition) {
                            0 -> markCheckedIfLunarToday(today, yearText, cursor)
                            1 -> markChecked(date, cursor)
                        }
                    }
                }
            }
            cursor.close()
        }
    }

    // Repeat options (Yearly/Monthly/Once/LeapMonth)

    private fun updateDateText(state: Int): Boolean {

        // Writes the date label for the current calendar type and repeat position. It returns
        // false only when a Gregorian position outside 0 to 2 is passed. A Gregorian yearly or
        // one-time date keeps the clamped day, so the saved date is the one shown; the lunar day
        // is clamped for display only.
        when (binding.secondSpinner.selectedItemPosition) {

            // Gregorian yearly clamps against year 2000, so February 31 becomes 29; once clamps
            // against the real year, so 30 February 2023 becomes 28. Monthly leaves day as it is.
            0 -> {
                if (state == 0) {
                    day = clampDay(2000, month - 1, day, true, false)
                    binding.title.text = dateFormatter.formatMonthDay(month, day)
                    displayMode = 4
                    return true
                } else if (state == 1) {
                    binding.title.text = dateFormatter.formatDays(day)
                    displayMode = 3
                    return true
                } else if (state == 2) {
                    day = clampDay(year, month - 1, day, true, false)
                    binding.title.text = dateFormatter.formatDate(year, month, day)
                    displayMode = 5
                    return true
                }
            }

            1 -> {

                binding.title.text = dateFormatter.formatLunarDate(year, month,
                    clampDay(year, month - 1, day, false, leapMonth),
                    leapMonth
                )

                displayMode = 2

                return true
            }
        }

        return false
    }

    /**
     * Builds either (time, Set..., No reminder) when a time text is given, or (Set..., No
     * reminder) when it is null. The picker entry is therefore at position 1 or 0, which is what
     * the firstSpinner listener checks by count.
     */
    private fun setAlarmOptions(timeText: String?) {
        val options = if (timeText != null) arrayOf(
            timeText,
            resources.getString(R.string.set) + "...",
            resources.getString(R.string.no_reminder2)
        )
        else arrayOf(
            resources.getString(R.string.set) + "...",
            resources.getString(R.string.no_reminder2)
        )

        val adapter = ColoredSpinnerAdapter(
            this@AddAnniversaryMaterial,
            android.R.layout.simple_spinner_item, options, normalTextColor
        )
        adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item)
        binding.firstSpinner.adapter = adapter

        // A time text selects position 0; null selects "no reminder" at the last position.
        if (timeText != null) binding.firstSpinner.setSelection(0)
        else binding.firstSpinner.setSelection(binding.firstSpinner.adapter.count - 1)
    }

    // Save & persistence

    private suspend fun saveToDatabase() = withContext(Dispatchers.IO) {

        // Shown from a child launch on the main thread; withContext does not return until this and
        // the later child launches have run.
        launch(Dispatchers.Main) {
            blockingDialog.show(supportFragmentManager, null)
        }
        // Date text and state per position: Gregorian yearly "MM-DD" with state 0, monthly "DD"
        // with 1, once "YYYY-MM-DD" with 2. March 7 as yearly gives "03-07".
        var dateText = ""
        var alarmText = ""
        var anniversaryState = 0

        // Format date based on category and repeat mode
        when (binding.secondSpinner.selectedItemPosition) {

            0 -> {

                when (binding.thirdSpinner.selectedItemPosition) {

                    0 -> {

                        if (binding.secondSpinner.selectedItemPosition == 1) dateText += "$year-"

                        dateText += "${if (month < 10) "0" else ""}$month"
                        dateText += "-"
                        dateText += "${if (day < 10) "0" else ""}$day"
                        anniversaryState = 0
                    }

                    1 -> {

                        dateText += "${if (day < 10) "0" else ""}$day"
                        anniversaryState = 1
                    }

                    2 -> {

                        dateText = "$year-"
                        dateText += "${if (month < 10) "0" else ""}$month"
                        dateText += "-"
                        dateText += "${if (day < 10) "0" else ""}$day"
                        anniversaryState = 2
                    }
                }
            }

            1 -> {

                // A three-entry list means leapMonth was true when setRepeatOptions ran.
                if (binding.thirdSpinner.adapter.count == 3) {
                    when (binding.thirdSpinner.selectedItemPosition) {
                        0 -> {
                            // The year prefix is added here, so a lunar yearly date is saved as
                            // "YYYY-MM-DD", which loadAnniversary's lunar branch parses.
                            if (binding.secondSpinner.selectedItemPosition == 1) dateText += "$year-"

                            dateText += "${if (month < 10) "0" else ""}$month"
                            dateText += "-"
                            dateText += "${if (day < 10) "0" else ""}$day"
                            anniversaryState = 0
                        }

                        1, 2 -> {
                            dateText = "$year-"
                            dateText += "${if (month < 10) "0" else ""}$month"
                            dateText += "-"
                            dateText += "${if (day < 10) "0" else ""}$day"
                            // Leap-month cycle is saved as state 3 and once as state 2, the codes
                            // loadAnniversary maps back to positions 1 and last.
                            if (binding.thirdSpinner.selectedItemPosition == 1) {
                                anniversaryState = 3
                            } else if (binding.thirdSpinner.selectedItemPosition == 2) {
                                anniversaryState = 2
                            }
                        }
                    }
                } else {
                    when (binding.thirdSpinner.selectedItemPosition) {
                        0 -> {
                            if (binding.secondSpinner.selectedItemPosition == 1) dateText += "$year-"

                            dateText += "${if (month < 10) "0" else ""}$month"
                            dateText += "-"
                            dateText += "${if (day < 10) "0" else ""}$day"
                            anniversaryState = 0
                        }

                        // Without a leap month, once is position 1 but is still saved as state 2.
                        1 -> {
                            dateText = "$year-"
                            dateText += "${if (month < 10) "0" else ""}$month"
                            dateText += "-"
                            dateText += "${if (day < 10) "0" else ""}$day"
                            anniversaryState = 2
                        }
                    }
                }
            }
        }

        // Determine alarm day
        val alarmDayNum = if (binding.firstSpinner.selectedItemPosition ==
            binding.firstSpinner.adapter.count - 1) -1
        else alarmDay

        // Set time text for alarm
        if (alarmDayNum != -1) {
            // The hour is not padded and the minute is, so 9:05 gives "9:05" and 14:30 gives
            // "14:30".
            alarmText = "$alarmHour:"
            alarmText += "${if (alarmMinute < 10) "0" else ""}$alarmMinute"
        }

        // Insert or update
        val isAdding = intent.getBooleanExtra("addState", true)
        if (isAdding) {
            CalendarDatabase.getInstance(this@AddAnniversaryMaterial)?.insertAnniversary(
                binding.bottomBar.editTextInput.text.toString(),
                binding.secondSpinner.selectedItemPosition,
                anniversaryState,
                dateText,
                leapMonth,
                alarmDayNum,
                alarmText,
                null,
                null
            )
            // Must follow the insert, because markCheckedIfToday takes the last row of all
            // anniversaries as the new one.
            markCheckedIfToday(dateText)
            // resultOk stops closeScreen from overwriting RESULT_OK, and EventLinePrefs.isDirty is
            // raised alongside it.
            BaseCalendarActivity.resultOk = true
            EventLinePrefs.isDirty = true

            setResult(RESULT_OK, intent)
            updateAllWidgets(this@AddAnniversaryMaterial)
            launch(Dispatchers.Main) {
                blockingDialog.dismiss()
                showAddedToastCoroutine(this@AddAnniversaryMaterial)
            }
        } else {
            // Editing first removes every check-related row of this anniversary (linked data rows
            // of kind 3, checked lists, checked rows, ignore entries and deleted list), then
            // updates the row, so markCheckedIfToday starts from no checks.
            val cursor = CalendarDatabase.getInstance(this@AddAnniversaryMaterial)
                ?.getAnniversaryById(intent.getIntExtra("anniversaryId", 0))
            if (cursor != null) {
                if (cursor.count > 0) {
                    val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                    var title = binding.bottomBar.editTextInput.text.toString()
                    val checkedCursor = CalendarDatabase.getInstance(this@AddAnniversaryMaterial)
                        ?.getAnniversaryCheckedByAnniversaryId(id)
                    if (checkedCursor != null) {
                        if (checkedCursor.count > 0) {
                            // For each checked row, reads one id from the data cursor of kind 3
                            // whose task is that checked row's id and deletes that data row.
                            do {
                                val dataCursor = CalendarDatabase.getInstance(this@AddAnniversaryMaterial)
                                    ?.queryDataByKindAndTask(
                                        3,
                                        checkedCursor.getInt(
                                            checkedCursor.getColumnIndexOrThrow("id")
                                        )
                                    )
                                if (dataCursor != null) {
                                    if (dataCursor.count > 0) CalendarDatabase.getInstance(
                                        this@AddAnniversaryMaterial
                                    )?.deleteDataById(
                                        dataCursor.getInt(dataCursor.getColumnIndexOrThrow("id")).toLong()
                                    )

                                    dataCursor.close()
                                }
                            } while (checkedCursor.moveToNext())
                        }

                        checkedCursor.close()
                    }
                    CalendarDatabase.getInstance(this@AddAnniversaryMaterial)
                        ?.deleteAnniversaryCheckedListByAnniversaryId(id)
                    CalendarDatabase.getInstance(this@AddAnniversaryMaterial)
                        ?.deleteAnniversaryCheckedByAnniversaryId(id)
                    CalendarDatabase.getInstance(this@AddAnniversaryMaterial)
                        ?.deleteAnniversaryCheckedListByAnniversaryId(id)
                    CalendarDatabase.getInstance(this@AddAnniversaryMaterial)
                        ?.deleteIgnoreByKindAndTask(3, id)
                    CalendarDatabase.getInstance(this@AddAnniversaryMaterial)
                        ?.deleteAnniversaryDeletedList(id)
                    val contentValues = ContentValues()
                    contentValues.put("text", title)
                    contentValues.put("calendarCategory", binding.secondSpinner.selectedItemPosition)
                    contentValues.put("dateState", anniversaryState)
                    contentValues.put("date", dateText)
                    contentValues.put("alarmDay", alarmDayNum)
                    contentValues.put("alarm", alarmText)
                    CalendarDatabase.getInstance(this@AddAnniversaryMaterial)?.updateAnniversary(
                        contentValues, id
                    )
                    markCheckedIfToday(dateText)
                    updateAllWidgets(this@AddAnniversaryMaterial)
                    // Edited item handed back to the caller
                    val loader = AnniversaryItemLoader(this@AddAnniversaryMaterial)
                    // The placeholder is used only for the returned list item; the stored text was
                    // already put into contentValues as entered, empty or not.
                    if (title == "") title = resources.getString(R.string.no_title_with_parentheses)
                    val item = loader.createListItem(
                        id, title,
                        binding.secondSpinner.selectedItemPosition,
                        if (leapMonth) 1 else 0, anniversaryState, dateText,
                        alarmDayNum, alarmText
                    )
                    // The result intent carries the rebuilt item under "addOrEditedItems" along
                    // with RESULT_OK.
                    intent.putExtra("addOrEditedItems", item)
                    BaseCalendarActivity.backPressed = true
                    EventLinePrefs.isDirty = true
                    BaseCalendarActivity.resultOk = true
                    setResult(RESULT_OK, intent)
                    launch(Dispatchers.Main) {
                        blockingDialog.dismiss()
                        showEditedToastCoroutine(this@AddAnniversaryMaterial)
                    }
                }
                cursor.close()
            }
        }

        // Stored under category 6, the one the history dialog opens with. This happens for both
        // add and edit; a text already stored gets its count raised, and an empty one is skipped.
        RoomDatabaseNonBackupData.getDatabase(this@AddAnniversaryMaterial).getTextInputHistoryDao().upsertByText(
            TextInputHistory(
                binding.bottomBar.editTextInput.text.toString(),
                6
            )
        )
        // Runs for both add and edit, even when the edit cursor was missing: adding closes through
        // closeScreen, editing calls finish directly.
        launch(Dispatchers.Main) {
            if (isAdding) closeScreen() else finish()
        }
    }

    /**
     * Index 0 maps to 0 and index n > 0 to -(n+1), for example 1 to -2; loadAnniversary's dayIndex
     * mapping reverses it.
     */
    private fun toAlarmCode(index: Int): Int = if (index > 0) -(index + 1)
    else -index

    /**
     * hasLeapMonth is read from the old adapter before it is replaced and is true when its last
     * entry is selected. The last entry of every list built here is "once", so switching from
     * Gregorian once (position 2) to lunar without a leap month selects position 1; any other
     * selection goes back to position 0.
     */
    fun setRepeatOptions(secondPos: Int) {
        val hasLeapMonth = binding.thirdSpinner.adapter != null &&
                binding.thirdSpinner.selectedItemPosition ==
                binding.thirdSpinner.adapter.count - 1
        val options = when (secondPos) {
            // Lunar with leapMonth lists yearly, leap-month cycle and once; without it, yearly and
            // once; Gregorian lists yearly, monthly and once. saveToDatabase and
            // markCheckedIfToday tell the lunar lists apart by their count of 3 or 2.
            1 -> if (leapMonth) arrayOf(
                resources.getString(R.string.repeat_every_year),
                resources.getString(R.string.only_the_repeat_of_leap_month_cycle),
                resources.getString(R.string.once)
            )
            else arrayOf(
                resources.getString(R.string.repeat_every_year),
                resources.getString(R.string.once)
            )

            else -> arrayOf(
                resources.getString(R.string.every_year),
                resources.getString(R.string.every_month),
                resources.getString(R.string.once)
            )
        }
        val adapter = ColoredSpinnerAdapter(
            this, android.R.layout.simple_spinner_item, options, normalTextColor
        )
        adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item)
        binding.thirdSpinner.adapter = adapter
        if (hasLeapMonth) binding.thirdSpinner.setSelection(
            binding.thirdSpinner.adapter.count - 1
        )
        else binding.thirdSpinner.setSelection(0)
    }
}
