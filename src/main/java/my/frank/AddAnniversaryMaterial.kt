/*
 * Provides the screen for adding a new anniversary or editing an existing one: its text (typed or
 * dictated), a gregorian or lunar calendar, a repeat rule, a date and an optional reminder.
 * onCreate binds and themes the views. It then runs setupSpinners, which fills the form either
 * with today's date (setToday) or from the stored record (loadAnniversary), and snapshots the form
 * so hasChanges can compare against it later. saveAnniversary turns the spinner positions into a
 * type code and a date string and writes the row; an edit deletes the old row and its dependents
 * and inserts a new one. updateAnniversaryAlarms then adds alarm rows when the date falls on
 * today. The close icon and the back key both go through onBackRequested, which offers to save
 * unsaved changes before finishing.
 */
package my.frank

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Resources
import android.database.Cursor
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import common.AnniversaryPagerAdapter
import common.BaseActivity
import common.ChineseCalendarDate
import common.LunarYearHelper
import common.SpinnerAdapter2
import database.AlarmDatabase
import database.AnniversaryDatabase
import dialog.AlertDialogOptions
import dialog.BaseDialog
import dialog.FrankDialogFragment
import item.AnniversaryItemFactory
import my.Frank.R
import my.pager.InfiniteViewPager
import my.widget.MaterialSpinner
import picker.AlarmPickerDialog
import picker.DatePickerDialog
import theme.ThemeColors
import utils.ActivityDelegate
import utils.AdsLoader
import utils.CalendarString
import utils.ChangeNotifier
import utils.ScheduleResources
import utils.WindowDecorUtil
import java.util.Calendar

/**
 * Also serves as the click listener for the add, close and date views and as the item-click
 * listener for the repeat and alarm spinners; onClick and onItemClick dispatch on the view or
 * spinner id.
 */
class AddAnniversaryMaterial : BaseActivity(), View.OnClickListener, MaterialSpinner.OnItemClickListener {
    private lateinit var rootLayout: LinearLayout
    private lateinit var contentsLayout: LinearLayout
    private lateinit var gregorianLayout: LinearLayout
    private lateinit var repeatLayout: LinearLayout
    private lateinit var dateLayout: LinearLayout
    private lateinit var alarmLayout: LinearLayout
    private lateinit var bottomBarLayout: LinearLayout
    private lateinit var adsLayout: LinearLayout
    private lateinit var contentsEditText: EditText
    private lateinit var gregorianSpinner: MaterialSpinner
    private lateinit var repeatSpinner: MaterialSpinner
    private lateinit var alarmSpinner: MaterialSpinner
    private lateinit var dateButton: TextView
    private lateinit var voiceButton: ImageButton
    private lateinit var addButton: TextView
    private lateinit var closeIcon: ImageView
    private lateinit var contentsIcon: ImageView
    private lateinit var gregorianIcon: ImageView
    private lateinit var repeatIcon: ImageView
    private lateinit var dateIcon: ImageView
    private lateinit var alarmIcon: ImageView
    private lateinit var startDatePager: InfiniteViewPager

    /**
     * Built at the end of onCreate, after setupSpinners, so it receives the dateType that
     * updateDateText has already chosen for the initial form.
     */
    private lateinit var pagerAdapter: AnniversaryPagerAdapter
    private lateinit var activityDelegate: ActivityDelegate
    /**
     * Converts lunar dates to solar date strings when lunar anniversaries are saved and when
     * alarms are checked against today.
     */
    private lateinit var chineseDate: ChineseCalendarDate
    private lateinit var resources: Resources
    private lateinit var themeColors: ThemeColors

    /**
     * Snapshot taken at the end of setupSpinners; hasChanges compares the live text with it.
     */
    private lateinit var savedText: String
    /**
     * Snapshot of the date button's text. The add button refreshes it after each save in add mode,
     * so the next back press compares against the reset form.
     */
    private lateinit var savedDate: String

    /**
     * Reminder time of day, split into hour and minute. loadAlarm and loadAnniversary fill it from
     * stored minutes or an "H:MM" string, and the alarm picker replaces it.
     */
    private var alarmHour = 9
    /**
     * Reminder day offset. saveAnniversary stores it as reminderDay unless the alarm spinner shows
     * its last entry, "no reminder", in which case -1 is stored instead.
     */
    private var alarmDay = -1
    private var alarmMinute = 0
    /**
     * Selection start of the text field, captured just before speech input is launched, so the
     * recognized text is inserted at that spot.
     */
    private var cursorPosition = 0
    /**
     * Text color chosen by applyTheme and passed to every spinner adapter, so applyTheme must run
     * before setupSpinners.
     */
    private var textColor = 0
    /**
     * The saved* fields hold the form as it was after loading. hasChanges reports a change when
     * any of them differs from the live form.
     */
    private var savedDatePosition = 0
    private var savedRepeatPosition = 0
    private var savedAlarmDay = 0
    private var savedAlarmHour = 0
    private var savedAlarmMinute = 0
    /**
     * Last root width seen by the layout listener. It starts at 0, so the first layout pass always
     * loads ads.
     */
    private var layoutWidth = 0
    /**
     * Date-kind code set by updateDateText (4, 3, 5 or 2) and handed to the pager adapter in
     * onCreate.
     */
    private var dateType = 0
    private var savedNoReminder = false

    /**
     * The selected date, with month counted from 1. The date picker listener writes these through
     * the activity reference, which is why they are public.
     */
    var year = 0
    var month = 0
    var day = 0
    /**
     * True when the lunar date lies in a leap month. It changes the lunar repeat options and the
     * stored leapMonth flag.
     */
    var isLeapMonth = false

    override fun onCreate(pSavedInstanceState: Bundle?) {
        // The delegate is created and initialized before super.onCreate, so it is ready before the
        // base activity does its own setup.
        activityDelegate = ActivityDelegate(this)
        activityDelegate.initialize()
        super.onCreate(pSavedInstanceState)

        val actionBar = supportActionBar

        actionBar?.hide()

        setContentView(R.layout.add_anniversary_material)
        resources = this.getResources()
        themeColors = ThemeColors(this)
        chineseDate = ChineseCalendarDate()

        val calendar = Calendar.getInstance()

        // Starts the form on today's date; Calendar.MONTH is 0-based, so 1 is added to give a
        // 1-based month.
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH) + 1
        day = calendar.get(Calendar.DAY_OF_MONTH)

        // Order matters here. Views must be bound before they are themed. The theme sets
        // textColor, which the spinner adapters need. setupSpinners loads the data and sets
        // dateType, which the pager adapter then receives.
        bindViews()
        applyTheme()
        prepareUi()
        setupSpinners()

        pagerAdapter = AnniversaryPagerAdapter(
                this,
                supportFragmentManager,
                startDatePager,
                InfiniteViewPager(this),
                InfiniteViewPager(this),
                InfiniteViewPager(this),
                calendar,
                calendar,
                dateType,
                true
        )

        setListeners()
    }

    override fun onDestroy() {
        super.onDestroy()

        // When the activity was opened from an app widget, the widgets are refreshed on destroy so
        // they show any saved change, and the decor view hierarchy is released.
        if (intent.getBooleanExtra("fromAppWidget", false)) {
            ScheduleResources.updateAppWidgets(this)
            WindowDecorUtil.releaseViews(window.decorView)
        }
    }

    private fun bindViews() {
        rootLayout = findViewById(R.id.linearLayoutRoot)
        contentsLayout = findViewById(R.id.linearLayoutContents)
        gregorianLayout = findViewById(R.id.linearLayoutGregorianOrLunar)
        repeatLayout = findViewById(R.id.linearLayoutRepeat)
        dateLayout = findViewById(R.id.linearLayoutDate)
        alarmLayout = findViewById(R.id.linearLayoutAlarm)
        bottomBarLayout = findViewById(R.id.linearLayoutBottomBar)
        adsLayout = findViewById(R.id.linearLayoutAds)
        contentsEditText = findViewById(R.id.EditTextContents)
        gregorianSpinner = findViewById(R.id.SpinnerGregorianOrLunar)
        repeatSpinner = findViewById(R.id.spinnerRepeat)
        alarmSpinner = findViewById(R.id.spinnerAlarm)
        dateButton = findViewById(R.id.buttonDate)
        addButton = findViewById(R.id.textViewAdd)
        contentsIcon = findViewById(R.id.imageViewContents)
        gregorianIcon = findViewById(R.id.imageViewGregorianOrLunar)
        repeatIcon = findViewById(R.id.imageViewRepeat)
        dateIcon = findViewById(R.id.imageViewDate)
        alarmIcon = findViewById(R.id.imageViewAlarm)
        closeIcon = findViewById(R.id.imageViewClose)
        voiceButton = findViewById(R.id.ImageButtonVoice)
        startDatePager = findViewById(R.id.infiniteViewPagerStartDate)
    }

    private fun applyTheme() {
        // A widgetTheme preference of 1 (the default) selects light boxed sections with tinted
        // icons; any other value selects dark text and label colors.
        if (appPreferences().getInt("widgetTheme", 1) == 1) {
            contentsLayout.setBackgroundResource(R.drawable.shape_cornered_box)
            gregorianLayout.setBackgroundResource(R.drawable.shape_cornered_box)
            repeatLayout.setBackgroundResource(R.drawable.shape_cornered_box)
            dateLayout.setBackgroundResource(R.drawable.shape_cornered_box)
            alarmLayout.setBackgroundResource(R.drawable.shape_cornered_box)
            adsLayout.setBackgroundResource(R.drawable.shape_cornered_box)

            val widgetIconColor = resources.getColor(R.color.widget_icon)

            contentsIcon.setColorFilter(widgetIconColor, PorterDuff.Mode.MULTIPLY)
            repeatIcon.setColorFilter(widgetIconColor, PorterDuff.Mode.MULTIPLY)
            gregorianIcon.setColorFilter(widgetIconColor, PorterDuff.Mode.MULTIPLY)
            dateIcon.setColorFilter(widgetIconColor, PorterDuff.Mode.MULTIPLY)
            alarmIcon.setColorFilter(widgetIconColor, PorterDuff.Mode.MULTIPLY)

            textColor = resources.getColor(R.color.normalText)
        } else {
            textColor = resources.getColor(R.color.normalText_dark)

            val labelTextColor = resources.getColor(R.color.label_dark)

            gregorianSpinner.setLabelTextColor(labelTextColor)
            repeatSpinner.setLabelTextColor(labelTextColor)
            alarmSpinner.setLabelTextColor(labelTextColor)

            voiceButton.setImageResource(R.drawable.mic_dark)
            dateButton.setTextColor(resources.getColor(R.color.normalText_dark))
            bottomBarLayout.setBackgroundColor(resources.getColor(R.color.primary_black))
            contentsEditText.setTextColor(resources.getColor(R.color.normalText_dark))
        }

        // These run for both themes. The accent color set last replaces the date button color
        // chosen in the dark branch.
        rootLayout.setBackgroundColor(themeColors.primaryColor())

        // -0x1 is the ARGB value 0xFFFFFFFF, opaque white, so the add button's right-hand drawable
        // is tinted white.
        addButton.compoundDrawables[2].setColorFilter(-0x1, PorterDuff.Mode.SRC_ATOP)
        dateButton.setTextColor(themeColors.accentColor)
    }

    private fun prepareUi() {
    }

    private fun setListeners() {
        addButton.setOnClickListener(this)
        closeIcon.setOnClickListener(this)

        // Switching between gregorian and lunar rebuilds the repeat options and the date text,
        // then animates the repeat and date rows into swapped positions.
        gregorianSpinner.setOnItemSelectedListener { _, _, pPosition, _ -> gregorianSpinnerSelected(pPosition) }

        dateButton.setOnClickListener(this)

        repeatSpinner.setOnItemClickListener(this)
        alarmSpinner.setOnItemClickListener(this)

        // Records the cursor position first, because the recognition result comes back
        // asynchronously through voiceLauncher and is spliced in at that position.
        voiceButton.setOnClickListener { _ ->
            cursorPosition = contentsEditText.selectionStart
            val i = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.packageName)
            i.putExtra(RecognizerIntent.EXTRA_PROMPT, this.resources.getString(R.string.input_anniversary_contents))
            // If no activity can handle the speech intent, the ActivityNotFoundException is caught
            // and a store listing for a speech app is opened instead.
            try {
                voiceLauncher.launch(i)
            } catch (activityNotFound: ActivityNotFoundException) {
                this.startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")
                ))
            }
        }

        // Without ad-free status, ads reload whenever the root width changes, for example after
        // rotation. The old ad views are removed first so only one ad is shown.
        if (this.isAdFree()) hideAds()
        else {
            rootLayout.viewTreeObserver.addOnGlobalLayoutListener {
                if (layoutWidth != rootLayout.width) {
                    layoutWidth = rootLayout.width

                    adsLayout.removeAllViews()

                    val adsLoader = AdsLoader(this)

                    adsLoader.load(adsLayout)
                }
            }
        }
    }

    private fun hideAds() {
        adsLayout.visibility = View.GONE
    }

    @SuppressLint("SetTextI18n")
    private val voiceLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            val results = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)

            // Only the first recognition result is used. The text is rebuilt as prefix + spoken
            // text + suffix and the cursor is placed after the insertion. For example, text "abc"
            // with cursor 1 and result "X" becomes "aXbc" with the cursor at 2.
            val spokenText = results?.first()

            if (spokenText != null) {
                contentsEditText.setText(contentsEditText.text.toString().substring(0, cursorPosition)
                        + spokenText
                        + contentsEditText.text.toString().substring(cursorPosition))

                contentsEditText.setSelection(cursorPosition + spokenText.length)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handles results delivered through the older request-code path (request code 4), splicing
        // the first result into the text at cursorPosition exactly as voiceLauncher does.
        if (resultCode == RESULT_OK && requestCode == 4 && data != null) {
            val spokenText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.first()

            if (spokenText != null) {
                contentsEditText.setText(String.format("%s%s%s"
                        , contentsEditText.text.toString().substring(0, cursorPosition), spokenText
                        , contentsEditText.text.toString().substring(cursorPosition)
                ))

                contentsEditText.setSelection(cursorPosition + spokenText.length)
            }
        }
    }

    private fun gregorianSpinnerSelected(position: Int) {
        // Position 0 is gregorian and position 1 is lunar. setRepeatAdapter runs first in both
        // branches, because the date text depends on the rebuilt repeat selection.
        when (position) {
            0 -> {
                setRepeatAdapter(position)

                // For gregorian dates, the repeat position picks the format: 0 every year shows
                // month/day, 1 every month shows the day only, 2 once shows the full date.
                if (repeatSpinner.selectedItemPosition == 0) {
                    dateButton.text = activityDelegate.formatMonthDay(month, day)
                } else if (repeatSpinner.selectedItemPosition == 1) {
                    dateButton.text = activityDelegate.formatDay(day)
                } else if (repeatSpinner.selectedItemPosition == 2) {
                    dateButton.text = activityDelegate.formatDate(year, month, day)
                }

                slideViews(repeatLayout, dateLayout, 200)
            }

            1 -> {
                // A gregorian day may not exist in the lunar month, so day is clamped. For
                // example, if the lunar month has 29 days, day 30 becomes 29.
                val maxDate = ChineseCalendarDate.getLunarMonthDays(year, month, isLeapMonth)

                if (day > maxDate) {
                    day = maxDate
                }

                // A leap-month date gets a parenthesized leap label in front of the formatted
                // date; otherwise the prefix is empty.
                val leapMonth: String = if (isLeapMonth)
                    "(" + resources.getString(R.string.leap_month) + ") "
                else
                    ""

                setRepeatAdapter(position)

                dateButton.text = String.format("%s%s", leapMonth, activityDelegate.formatDate(year, month, day))

                slideViews(repeatLayout, dateLayout, 200)
            }
        }
    }

    private fun loadAlarm() {
        // Reads the app-wide default reminder, whose "time" column is in minutes since midnight:
        // 570 gives alarmHour 9 and alarmMinute 30. The day and minutes are recombined for the
        // spinner label.
        val alarmDatabase = AlarmDatabase.getInstance(this)
        val alarmCursor: Cursor? = alarmDatabase?.fetchDefaultAlarm()

        if (alarmCursor != null && alarmCursor.count > 0) {
            alarmDay = alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("date"))

            val time = alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("time"))

            alarmHour = time / 60
            alarmMinute = time % 60

            setAlarmAdapter(activityDelegate.formatAlarm(alarmDay, alarmHour * 60 + alarmMinute))
        } else {
            // With no default reminder, the fields fall back to day 0 at 9:00 and the spinner is
            // set to its last entry, "no reminder".
            alarmDay = 0
            alarmHour = 9
            alarmMinute = 0

            alarmSpinner.setSelection(alarmSpinner.adapter.count - 1)
        }

        alarmCursor?.close()
    }

    private fun loadAnniversary() {
        // Edit mode. The record id comes from the "anniversaryId" extra, and every form field is
        // filled from that row.
        addButton.text = resources.getString(R.string.edit_anniversary)

        val anniversaryDatabase = AnniversaryDatabase.getInstance(this)
        val anniversaryCursor: Cursor? = anniversaryDatabase?.fetchAnniversary(intent.getIntExtra("anniversaryId", 0))

        if (anniversaryCursor != null) {
            if (anniversaryCursor.count > 0) {
                val currentLanguage = ScheduleResources.getLocale(this).toString()

                // The calendar spinner stays visible for Korean locales and for lunar records; a
                // gregorian record in another locale hides it.
                if (currentLanguage.substring(0, 2) != "ko" && anniversaryCursor.getInt(anniversaryCursor.getColumnIndexOrThrow("calendarCategory")) == 0) {
                    gregorianSpinner.visibility = View.GONE
                } else {
                    gregorianSpinner.visibility = View.VISIBLE
                }

                contentsEditText.setText(anniversaryCursor.getString(anniversaryCursor.getColumnIndexOrThrow("text")))

                val calendarCategory = anniversaryCursor.getInt(anniversaryCursor.getColumnIndexOrThrow("calendarCategory"))
                val dateState: Int

                if (calendarCategory == 0) {
                    dateState = anniversaryCursor.getInt(anniversaryCursor.getColumnIndexOrThrow("dateState"))
                    val date = anniversaryCursor.getString(anniversaryCursor.getColumnIndexOrThrow("date"))

                    // The shape of the stored date depends on dateState. State 0 (every year)
                    // stores "MM-DD", state 1 (every month) stores "DD", and state 2 (once) stores
                    // "YYYY-MM-DD". Fields the string lacks keep today's values set in onCreate.
                    when (dateState) {
                        0 -> {
                            val splitDate = date.split("-")

                            month = splitDate[0].toInt()
                            day = splitDate[1].toInt()
                        }

                        1 -> day = date.toInt()

                        2 -> {
                            val splitDate = date.split("-")

                            year = splitDate[0].toInt()
                            month = splitDate[1].toInt()
                            day = splitDate[2].toInt()
                        }
                    }

                    gregorianSpinner.setSelection(0)
                } else {
                    // A lunar record always stores a full "YYYY-MM-DD" date, whatever its
                    // dateState; the leapMonth column equal to 1 marks a leap month.
                    dateState = anniversaryCursor.getInt(anniversaryCursor.getColumnIndexOrThrow("dateState"))

                    val date = anniversaryCursor.getString(anniversaryCursor.getColumnIndexOrThrow("date"))
                    val splitDate = date.split("-")

                    year = splitDate[0].toInt()
                    month = splitDate[1].toInt()
                    day = splitDate[2].toInt()

                    if (anniversaryCursor.getInt(anniversaryCursor.getColumnIndexOrThrow("leapMonth")) == 1) {
                        isLeapMonth = true
                    }

                    gregorianSpinner.setSelection(1)
                }

                // The repeat options are rebuilt for the restored calendar and leap flag before
                // dateState is mapped onto a spinner position.
                setRepeatAdapter(gregorianSpinner.selectedItemPosition)

                // Gregorian states match spinner positions directly. Lunar states do not: with a
                // leap month the options are [every year, leap cycle, once], so 0→0, 3→1 and
                // 2→last. Without one they are [every year, once], so 0→0 and 2→1.
                if (calendarCategory == 0) {
                    repeatSpinner.setSelection(dateState)
                } else {
                    if (isLeapMonth) {
                        when (dateState) {
                            0 -> repeatSpinner.setSelection(0)

                            2 -> repeatSpinner.setSelection(repeatSpinner.adapter.count - 1)

                            3 -> repeatSpinner.setSelection(1)
                        }
                    } else {
                        when (dateState) {
                            0 -> repeatSpinner.setSelection(0)

                            2 -> repeatSpinner.setSelection(repeatSpinner.adapter.count - 1)
                        }
                    }
                }

                updateDateText(repeatSpinner.selectedItemPosition)

                // An alarmDay of -1 means the record has no reminder, so the alarm spinner keeps
                // the two-entry adapter set up earlier with "no reminder" selected.
                alarmDay = anniversaryCursor.getInt(anniversaryCursor.getColumnIndexOrThrow("alarmDay"))

                if (alarmDay != -1) {
                    // The stored alarm time is an "H:MM" string, for example "9:05", giving hour 9
                    // and minute 5.
                    val time = anniversaryCursor.getString(anniversaryCursor.getColumnIndexOrThrow("alarm"))
                    val splitTime = time.split(":")

                    alarmHour = splitTime[0].toInt()
                    alarmMinute = splitTime[1].toInt()

                    // Convert the stored alarm day into the offset passed to the formatter
                    var i = alarmDay

                    // Positive offsets are negated and negative ones are incremented, then
                    // negated; 0 passes unchanged. For example, 3 becomes -3 and -2 becomes 1.
                    if (i > 0) {
                        i = -i
                    } else if (i < 0) {
                        i++
                        i = -i
                    }

                    setAlarmAdapter(activityDelegate.formatAlarm(i, alarmHour * 60 + alarmMinute))
                }
            }

            anniversaryCursor.close()
        }

        contentsEditText.requestFocus()
        contentsEditText.setSelection(contentsEditText.text.toString().length)

        // For lunar records the rows are reordered: the date row loses its BELOW anchor (0 means
        // no anchor) and the repeat row is placed below the date row.
        if (gregorianSpinner.selectedItemPosition == 1) {
            dateLayout.layoutParams = (dateLayout.layoutParams as RelativeLayout.LayoutParams).apply {
                addRule(RelativeLayout.BELOW, 0)
            }

            repeatLayout.layoutParams = (repeatLayout.layoutParams as RelativeLayout.LayoutParams).apply {
                addRule(RelativeLayout.BELOW, dateLayout.id)
            }
        }

        // The soft keyboard starts visible or hidden depending on checkFullScreen returning 1.
        if (checkFullScreen() == 1) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        else window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    private fun setupSpinners() {
        // The calendar spinner always has two entries, gregorian at 0 and lunar at 1. The rest of
        // the activity relies on these positions.
        val adapter = SpinnerAdapter2(
                this,
                android.R.layout.simple_spinner_item,
                arrayOf(resources.getString(R.string.gregorian), resources.getString(R.string.lunar)),
                textColor
        )
        adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item)
        gregorianSpinner.adapter = adapter

        // Starts the alarm spinner with the two-entry list and "no reminder" selected. setToday
        // and loadAnniversary may replace it with the three-entry list.
        setAlarmAdapter(null)

        if (intent.getBooleanExtra("addState", true)) {
            setToday()
        } else {
            loadAnniversary()
        }

        // The snapshot is taken only after loading, so hasChanges treats the loaded record or
        // today's defaults as unchanged.
        savedText = contentsEditText.text.toString()
        savedDatePosition = gregorianSpinner.selectedItemPosition
        savedRepeatPosition = repeatSpinner.selectedItemPosition
        savedDate = dateButton.text.toString()
        savedAlarmDay = alarmDay
        savedAlarmHour = alarmHour
        savedAlarmMinute = alarmMinute
        savedNoReminder = alarmSpinner.selectedItemPosition == alarmSpinner.adapter.count - 1

        contentsEditText.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
    }

    /**
     * The last entry is always "no reminder", in both the two-entry and three-entry lists.
     * saveAnniversary, hasChanges and onItemClick rely on that.
     */
    private fun setAlarmAdapter(pAlarmString: String?) {
        var alarmStringArray: Array<String?>? = null

        // With a formatted alarm, the list is [alarm, Set..., No reminder] and the alarm is
        // selected. Without one it is [Set..., No reminder] and the last entry is selected.
        if (pAlarmString != null) {
            alarmStringArray = arrayOfNulls(3)
            alarmStringArray[0] = pAlarmString
            alarmStringArray[1] = resources.getString(R.string.set) + "..."
            alarmStringArray[2] = resources.getString(R.string.no_reminder)
        } else {
            alarmStringArray = arrayOfNulls(2)
            alarmStringArray[0] = resources.getString(R.string.set) + "..."
            alarmStringArray[1] = resources.getString(R.string.no_reminder)
        }

        val adapter = SpinnerAdapter2(this, android.R.layout.simple_spinner_item, alarmStringArray, textColor)
        adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item)

        alarmSpinner.adapter = adapter

        if (pAlarmString != null) {
            alarmSpinner.setSelection(0)
        } else {
            alarmSpinner.setSelection(alarmSpinner.adapter.count - 1)
        }
    }

    private fun setRepeatAdapter(pDateTypePosition: Int) {
        // Remembers whether the last option, "once", was selected, so it stays selected after the
        // option list changes length.
        var flag = false

        if (repeatSpinner.adapter != null) {
            flag = repeatSpinner.selectedItemPosition == repeatSpinner.adapter.count - 1
        }

        // Gregorian and lunar-with-leap-month both give three options, with "every month" or
        // "leap-month cycle" in the middle. Lunar without a leap month gives two: [every year,
        // once].
        var strings = arrayOfNulls<String>(3)

        strings[0] = resources.getString(R.string.every_year)
        strings[1] = resources.getString(R.string.every_month)
        strings[2] = resources.getString(R.string.once)

        if (pDateTypePosition == 1) {
            if (isLeapMonth) {
                strings = arrayOfNulls(3)
                strings[0] = resources.getString(R.string.repeat_every_year)
                strings[1] = resources.getString(R.string.only_the_repeat_of_leap_month_cycle)
                strings[2] = resources.getString(R.string.once)
            } else {
                strings = arrayOfNulls(2)
                strings[0] = resources.getString(R.string.repeat_every_year)
                strings[1] = resources.getString(R.string.once)
            }
        }

        val adapter = SpinnerAdapter2(this, android.R.layout.simple_spinner_item, strings, textColor)

        adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item)

        repeatSpinner.adapter = adapter

        // Restores "once" at its new index, otherwise resets to 0. For example, a lunar leap date
        // with "once" at index 2 moves to index 1 when the leap flag clears.
        if (flag) {
            repeatSpinner.setSelection(repeatSpinner.adapter.count - 1)
        } else {
            repeatSpinner.setSelection(0)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back key presses go to onBackRequested so unsaved changes can be confirmed. Every other
        // key returns false without calling the superclass.
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            onBackRequested()
            return true
        }

        return false
    }

    private fun setToday() {
        val calendar = Calendar.getInstance()
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH) + 1
        day = calendar.get(Calendar.DAY_OF_MONTH)

        // Add mode shows the calendar choice only when a current calendar is set and the locale
        // starts with "ko".
        val currentCalendar = AppState.getCurrentCalendar(this)

        if (currentCalendar != null) {
            val currentLanguage = ScheduleResources.getLocale(this).toString()

            if (currentLanguage.substring(0, 2) == "ko") {
                gregorianLayout.visibility = View.VISIBLE
            } else {
                gregorianLayout.visibility = View.GONE
            }
        } else {
            gregorianLayout.visibility = View.GONE
        }

        addButton.text = resources.getString(R.string.add_anniversary)
        // Builds the repeat options before the date text, because updateDateText reads the repeat
        // selection. loadAlarm then applies the default reminder.
        setRepeatAdapter(gregorianSpinner.selectedItemPosition)

        updateDateText(repeatSpinner.selectedItemPosition)

        loadAlarm()

        contentsEditText.requestFocus()

        if (checkSoftInputState() == 1) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
    }

    private fun finishWithResult() {
        // The result is set to RESULT_CANCELED only if no save set AppState.isWidgetChanged;
        // otherwise the RESULT_OK set by saveAnniversary is kept.
        AppState.isDatabaseChanged = true

        if (!AppState.isWidgetChanged) {
            setResult(RESULT_CANCELED, intent)
        }

        finish()
    }

    private fun updateAlarmForCurrentYear(pDate: String, pYear: String, pAnniversaryCursor: Cursor) {
        try {
            // Adds an alarm row for this year only when the activity's month/day in pYear (converted
            // to a solar date for lunar records) is today. An IllegalArgumentException from the
            // conversion skips the alarm and leaves the saved anniversary in place.
            val targetDate = if (gregorianSpinner.selectedItemPosition == 0)
                pYear + "-" + (if (month < 10) "0" else "") + month + "-" + (if (day < 10) "0" else "") + day
            else
                chineseDate.toSolarDateString(pYear.toInt(), month, day, isLeapMonth)

            // pDate is today's date. The new alarm row is found by taking the last row from
            // fetchAllAlarms, which is assumed to be the one just inserted, and it is linked as a
            // unified alarm of source 3 for that date.
            if (pDate == targetDate) {
                AnniversaryDatabase.getInstance(this)?.insertAnniversaryAlarm(pAnniversaryCursor.getInt(pAnniversaryCursor.getColumnIndexOrThrow("id")))

                val alarmCursor: Cursor? = AnniversaryDatabase.getInstance(this)?.fetchAllAlarms()

                if (alarmCursor != null) {
                    if (alarmCursor.count > 0) {
                        alarmCursor.moveToLast()
                        AnniversaryDatabase.getInstance(this)?.insertUnifiedAlarm(3, alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")), pDate)
                    }

                    alarmCursor.close()
                }

                AnniversaryDatabase.getInstance(this)?.updateUnifiedAlarm(
                        3,
                        pAnniversaryCursor.getInt(pAnniversaryCursor.getColumnIndexOrThrow("id")), pDate)
            }
        } catch (e: IllegalArgumentException) {
            // Do nothing
        }
    }

    @SuppressLint("Recycle")
    private fun updateAlarmForLunar(pDate: String, pCursor: Cursor) {
        // Used for the "once" choices. No check against today is made, so an alarm row is always
        // inserted. A lunar date is converted to its solar "YYYY-MM-DD" string; a gregorian date
        // uses the stored string unchanged.
        val date = if (gregorianSpinner.selectedItemPosition == 1) chineseDate.toSolarDateString(year, month, day, isLeapMonth) else pDate

        // Moves to the last anniversary row, which is treated as the one just saved, and takes its
        // id.
        pCursor.moveToLast()
        AnniversaryDatabase.getInstance(this)?.insertAnniversaryAlarm(pCursor.getInt(pCursor.getColumnIndexOrThrow("id")))

        val alarmCursor: Cursor? = AnniversaryDatabase.getInstance(this)?.fetchAllAlarms()

        if (alarmCursor != null) {
            if (alarmCursor.count > 0) {
                alarmCursor.moveToLast()
                AnniversaryDatabase.getInstance(this)?.insertUnifiedAlarm(3, alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")), date)
            }

            alarmCursor.close()
        }
    }

    private fun onBackRequested() {
        // With changes, a dialog asks whether to save: yes saves and then finishes, no finishes
        // without saving. With no changes, the activity finishes at once.
        if (hasChanges()) {
            val listener = object : AlertDialogOptions.Builder(themeColors.alertDialogStyle) {
                override fun onNegative(fragment: FrankDialogFragment) {
                    finishWithResult()
                    super.onNegative(fragment)
                }

                override fun onPositive(fragment: FrankDialogFragment) {
                    saveAnniversary()
                    finishWithResult()

                    super.onPositive(fragment)
                }

                override fun onDialogCreated(dialog: BaseDialog) {
                }
            }

            listener.setMessage(resources.getString(R.string.confirm_save))
                    .setPositiveButton(resources.getString(R.string.yes))
                    .setNegativeButton(resources.getString(R.string.no))

            val alertDialogFragment = FrankDialogFragment.newInstance(listener)

            alertDialogFragment.show(supportFragmentManager, null)
        } else {
            finishWithResult()
        }
    }

    private fun hasChanges(): Boolean {
        // The reminder counts as off when the alarm spinner shows its last entry. Comparing that
        // flag catches switching between a set reminder and "no reminder" even when day, hour and
        // minute stay the same.
        return !(savedText == contentsEditText.text.toString()
                && savedDatePosition == gregorianSpinner.selectedItemPosition
                && savedRepeatPosition == repeatSpinner.selectedItemPosition
                && savedDate == dateButton.text.toString()
                && savedAlarmDay == alarmDay
                && savedAlarmHour == alarmHour
                && savedAlarmMinute == alarmMinute
                && savedNoReminder == (alarmSpinner.selectedItemPosition == alarmSpinner.adapter.count - 1))
    }

    private fun updateAnniversaryAlarms(pDate: String) {
        // Runs right after an insert and treats the last anniversary row as the saved record. It
        // adds today's alarm rows only when the repeat rule falls on today.
        val alarmCursor: Cursor? = AnniversaryDatabase.getInstance(this)?.fetchAllAnniversaries()

        if (alarmCursor != null) {
            if (alarmCursor.count > 0) {
                val calendar = Calendar.getInstance()
                var data: String
                var currentMonth: String
                var currentDay: String

                // data holds the current year as a string, and currentDay becomes today as a
                // zero-padded "YYYY-MM-DD", for example "2024-03-07".
                data = calendar[Calendar.YEAR].toString()

                currentMonth = if (calendar[Calendar.MONTH] + 1 < 10) {
                    "0" + (calendar[Calendar.MONTH] + 1)
                } else {
                    (calendar[Calendar.MONTH] + 1).toString()
                }
                currentDay = if (calendar[Calendar.DAY_OF_MONTH] < 10) {
                    "0" + calendar[Calendar.DAY_OF_MONTH]
                } else {
                    calendar[Calendar.DAY_OF_MONTH].toString()
                }
                currentDay = "$data-" + currentMonth + "-" + currentDay

                alarmCursor.moveToLast()

                if (gregorianSpinner.selectedItemPosition == 0) {
                    when (repeatSpinner.selectedItemPosition) {
                        0 -> updateAlarmForCurrentYear(currentDay, data, alarmCursor)

                        // Monthly gregorian records store only "DD", so today matches when the
                        // current year and month plus the stored day equal currentDay. For
                        // example, stored "07" matches on "2024-03-07".
                        1 -> if (currentDay == data + "-" + currentMonth + "-" + alarmCursor.getString(alarmCursor.getColumnIndexOrThrow("date"))) {
                            AnniversaryDatabase.getInstance(this)?.insertAnniversaryAlarm(alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")))

                            val repeatedAlarmCursor: Cursor? = AnniversaryDatabase.getInstance(this)?.fetchAllAlarms()

                            if (repeatedAlarmCursor != null) {
                                if (repeatedAlarmCursor.count > 0) {
                                    repeatedAlarmCursor.moveToLast()

                                    AnniversaryDatabase.getInstance(this)?.insertUnifiedAlarm(
                                            3,
                                            repeatedAlarmCursor.getInt(repeatedAlarmCursor.getColumnIndexOrThrow("id")),
                                            currentDay
                                    )
                                }

                                repeatedAlarmCursor.close()
                            }

                            AnniversaryDatabase.getInstance(this)?.updateUnifiedAlarm(
                                    3,
                                    alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")),
                                    currentDay
                            )
                        }

                        2 -> updateAlarmForLunar(pDate, alarmCursor)
                    }
                } else if (gregorianSpinner.selectedItemPosition == 1) {
                    // A lunar list with three options means a leap month: position 1 is the
                    // leap-month cycle, which fires when this year's lunar month and day, with the
                    // leap flag, convert to today.
                    if (repeatSpinner.adapter.count == 3) {
                        when (repeatSpinner.selectedItemPosition) {
                            0 -> updateAlarmForCurrentYear(currentDay, data, alarmCursor)

                            1 ->
                                try {
                                    if (currentDay == chineseDate.toSolarDateString(data.toInt(), month, day, isLeapMonth)) {
                                        AnniversaryDatabase.getInstance(this)?.insertAnniversaryAlarm(alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")))

                                        val repeatedAlarmCursor: Cursor? = AnniversaryDatabase.getInstance(this)?.fetchAllAlarms()

                                        if (repeatedAlarmCursor != null) {
                                            if (repeatedAlarmCursor.count > 0) {
                                                repeatedAlarmCursor.moveToLast()

                                                AnniversaryDatabase.getInstance(this)?.insertUnifiedAlarm(
                                                        3,
                                                        repeatedAlarmCursor.getInt(repeatedAlarmCursor.getColumnIndexOrThrow("id")),
                                                        currentDay
                                                )
                                            }

                                            repeatedAlarmCursor.close()
                                        }

                                        AnniversaryDatabase.getInstance(this)?.updateUnifiedAlarm(
                                                3,
                                                alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")),
                                                currentDay
                                        )
                                    }
                                } catch (e: IllegalArgumentException) {
                                    // Do nothing
                                }

                            2 -> updateAlarmForLunar(pDate, alarmCursor)
                        }
                    } else when (repeatSpinner.selectedItemPosition) {
                        0 -> updateAlarmForCurrentYear(currentDay, data, alarmCursor)

                        1 -> updateAlarmForLunar(pDate, alarmCursor)
                    }
                }
            }

            alarmCursor.close()
        }
    }

    private fun saveAnniversary() {
        // Type codes written to the database: 0 every year, 1 every month, 2 once, 3 leap-month
        // cycle. The date string's shape follows the type.
        var type = 0
        var date: String

        when (gregorianSpinner.selectedItemPosition) {
            // Gregorian dates are zero-padded. Every year gives "MM-DD" (March 7 → "03-07"), every
            // month gives "DD" ("07"), and once gives "YYYY-MM-DD".
            0 -> when (repeatSpinner.selectedItemPosition) {
                0 -> {
                    type = 0
                    date = if (gregorianSpinner.selectedItemPosition == 1) "$year-" else ""
                    date += (if (month < 10) "0" else "") + month + "-" + (if (day < 10) "0" else "") + day
                }

                1 -> {
                    type = 1
                    date = "" + (if (day < 10) "0" else "") + day
                }

                2 -> {
                    type = 2
                    date = "$year-" + (if (month < 10) "0" else "") + month + "-" + (if (day < 10) "0" else "") + day
                }

                else -> date = ""
            }

            // Lunar choices keep the year in every shape, for example "2024-03-07". With three
            // options, position 1 becomes type 3 and position 2 becomes type 2; with two options,
            // position 1 becomes type 2.
            1 -> if (repeatSpinner.adapter.count == 3) {
                when (repeatSpinner.selectedItemPosition) {
                    0 -> {
                        type = 0
                        date = if (gregorianSpinner.selectedItemPosition == 1) "$year-" else ""
                        date += (if (month < 10) "0" else "") + month + "-" + (if (day < 10) "0" else "") + day
                    }

                    1, 2 -> {
                        type = if (repeatSpinner.selectedItemPosition == 1)
                            3
                        else {
                            if (repeatSpinner.selectedItemPosition == 2)
                                2
                            else
                                0
                        }

                        date = "$year-" + (if (month < 10) "0" else "") + month + "-" + (if (day < 10) "0" else "") + day
                    }

                    else -> date = ""
                }
            } else when (repeatSpinner.selectedItemPosition) {
                0 -> {
                    type = 0
                    date = if (gregorianSpinner.selectedItemPosition == 1) "$year-" else ""
                    date += (if (month < 10) "0" else "") + month + "-" + (if (day < 10) "0" else "") + day
                }

                1 -> {
                    type = 2
                    date = "$year-" + (if (month < 10) "0" else "") + month + "-" + (if (day < 10) "0" else "") + day
                }

                else -> date = ""
            }

            else -> date = ""
        }

        // The last alarm entry means "no reminder" and is stored as -1 with an empty time.
        // Otherwise the time is "H:MM" with only the minute padded: 9:05 gives "9:05".
        val reminderDay = if (alarmSpinner.selectedItemPosition == alarmSpinner.adapter.count - 1) -1 else alarmDay
        var alarmDate: String

        if (reminderDay != -1) {
            alarmDate = "" + alarmHour + ":"

            alarmDate += if (alarmMinute < 10) {
                "0" + alarmMinute
            } else {
                alarmMinute.toString()
            }
        } else {
            alarmDate = ""
        }

        // Add mode inserts a row, creates today's alarms if needed, flags widgets and listeners as
        // changed, and returns RESULT_OK. The activity stays open so another anniversary can be
        // entered.
        if (intent.getBooleanExtra("addState", true)) {
            AnniversaryDatabase.getInstance(this)?.insertAnniversary(contentsEditText.text.toString(), gregorianSpinner.selectedItemPosition, type, date,
                this.isLeapMonth, reminderDay, alarmDate, null, 0, null,
                getSharedPreferences("preference", MODE_PRIVATE).getString("driveAccountName", null),
                0L, 0
            )

            updateAnniversaryAlarms(date)
            AppState.isWidgetChanged = true
            ChangeNotifier.setChanged(true)
            setResult(RESULT_OK, intent)

            activityDelegate.refreshAlarms(this)

            Toast.makeText(this, resources.getString(R.string.anniversary_has_been_added), Toast.LENGTH_SHORT).show()
        } else {
            // Edit mode replaces the record. It first removes the unified alarm linked to each of
            // the old record's alarms, then deletes the record and its alarms, dates, unified
            // alarms and notifications, and finally inserts the edited values as a new row.
            val anniversaryCursor: Cursor? = AnniversaryDatabase.getInstance(this)?.fetchAnniversary(intent.getIntExtra("anniversaryId", 0))

            if (anniversaryCursor != null) {
                if (anniversaryCursor.count > 0) {
                    val anniversaryId = anniversaryCursor.getInt(anniversaryCursor.getColumnIndexOrThrow("id"))
                    val anniversaryContents = contentsEditText.text.toString()
                    val alarmCursor: Cursor? = AnniversaryDatabase.getInstance(this)?.fetchAnniversaryAlarms(anniversaryId)

                    if (alarmCursor != null) {
                        if (alarmCursor.count > 0) {
                            do {
                                val unifiedAlarmCursor: Cursor? = AnniversaryDatabase.getInstance(this)?.fetchUnifiedAlarms(
                                    3,
                                    alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")))

                                if (unifiedAlarmCursor != null) {
                                    if (unifiedAlarmCursor.count > 0) {
                                        AnniversaryDatabase.getInstance(this)?.deleteUnifiedAlarm(
                                            unifiedAlarmCursor.getInt(unifiedAlarmCursor.getColumnIndexOrThrow("id")))
                                    }

                                    unifiedAlarmCursor.close()
                                }
                            } while (alarmCursor.moveToNext())
                        }

                        alarmCursor.close()
                    }

                    AnniversaryDatabase.getInstance(this)?.deleteAnniversary(anniversaryId)
                    AnniversaryDatabase.getInstance(this)?.deleteAnniversaryAlarms(anniversaryId)
                    AnniversaryDatabase.getInstance(this)?.deleteAnniversaryDates(anniversaryId)
                    AnniversaryDatabase.getInstance(this)?.deleteUnifiedAlarmsBySource(3, anniversaryId)
                    AnniversaryDatabase.getInstance(this)?.deleteAnniversaryNotifications(anniversaryId)

                    val driveAccountName = getSharedPreferences("preference", MODE_PRIVATE).getString("driveAccountName", null)

                    val lAddedAnniversaryOrHolidayId = AnniversaryDatabase.getInstance(this)?.insertAnniversary(anniversaryContents, gregorianSpinner.selectedItemPosition, type, date,
                         this.isLeapMonth, reminderDay, alarmDate, null, 0, null,
                         driveAccountName, 0L, 0
                    )

                    // A list item for the new row goes back to the caller through the
                    // "addOrEditedItems" extra. An empty text is titled with the "no title"
                    // string.
                    if (lAddedAnniversaryOrHolidayId != null) {
                        updateAnniversaryAlarms(date)

                        activityDelegate.refreshAlarms(this)

                        val itemFactory = AnniversaryItemFactory(this)
                        val alarmTitle = if (anniversaryContents == "")
                            resources.getString(R.string.no_title_with_parentheses)
                        else
                            anniversaryContents
                        val lId = itemFactory.create(
                            lAddedAnniversaryOrHolidayId, alarmTitle,
                            gregorianSpinner.selectedItemPosition, if (isLeapMonth) 1 else 0, type, date,
                            reminderDay, alarmDate
                        )
                        intent.putExtra("addOrEditedItems", lId)

                        AppState.isDatabaseChanged = true
                        ChangeNotifier.setChanged(true)

                        AppState.isWidgetChanged = true

                        setResult(RESULT_OK, intent)

                        Toast.makeText(this, resources.getString(R.string.anniversary_editing_has_been_completed), Toast.LENGTH_SHORT).show()

                        if (currentFocus != null) {
                            activityDelegate.hideKeyboard(this)
                        }
                    }

                    anniversaryCursor.close()

                    // In edit mode the activity finishes right after a save, unlike add mode.
                    finishWithResult()
                } else {
                    anniversaryCursor.close()
                }
            }
        }
    }

    /**
     * Updates the date text and dateType for the given repeat position. It returns true when a
     * case matched; onItemClick passes that value back to the repeat spinner.
     */
    private fun updateDateText(pRepeatTypePosition: Int): Boolean {
        when (gregorianSpinner.selectedItemPosition) {
            0 -> if (pRepeatTypePosition == 0) {
                // The every-year clamp uses the fixed year 2000, so the limit does not depend on
                // the selected year. The clamped day is written back to day.
                day = calculateDayLimit(2000, month - 1, day, isGregorian = true, pIsLeapMonth = false)
                dateButton.text = activityDelegate.formatMonthDay(month, day)
                dateType = 4

                return true
            } else if (pRepeatTypePosition == 1) {
                dateButton.text = activityDelegate.formatDay(day)
                dateType = 3

                return true
            } else if (pRepeatTypePosition == 2) {
                day = calculateDayLimit(year, month - 1, day, isGregorian = true, pIsLeapMonth = false)
                dateButton.text = activityDelegate.formatDate(year, month, day)
                dateType = 5

                return true
            }

            1 -> {
                // For lunar dates the day is clamped only for display; the day field itself keeps
                // its value here.
                dateButton.text = activityDelegate.formatLunarDate(
                        year, month,
                        calculateDayLimit(year, month - 1, day, isGregorian = false, pIsLeapMonth = isLeapMonth),
                        isLeapMonth
                )
                dateType = 2

                return true
            }
        }

        return false
    }

    /**
     * pMonth is 0-based. Gregorian limits come from LunarYearHelper.getMonthDays, and lunar limits
     * from getLunarMonthDays with pMonth + 1. Example: if the month reports 30 days, day 31
     * becomes 30; a day within the limit is returned unchanged.
     */
    private fun calculateDayLimit(pYear: Int, pMonth: Int, pDay: Int, isGregorian: Boolean, pIsLeapMonth: Boolean): Int {
        val lunarYearHelper = LunarYearHelper()
        val maxDate = if (isGregorian) lunarYearHelper.getMonthDays(pYear, pMonth) else ChineseCalendarDate.getLunarMonthDays(pYear, pMonth + 1, pIsLeapMonth)
        var newDay = pDay

        if (newDay > maxDate) {
            newDay = maxDate
        }

        return newDay
    }

    fun slideViews(pFirstView: View, pSecondView: View, pDuration: Int) {
        val topView: View
        val bottomView: View


        // The view that is currently lower is treated as the bottom view, whatever the argument
        // order.
        if (pFirstView.top > pSecondView.top) {
            bottomView = pFirstView
            topView = pSecondView
        } else {
            topView = pFirstView
            bottomView = pSecondView
        }

        // Each view's travel distance is the other view's measured height plus top padding. With
        // heights of 100 and 60, the top view moves down 60 and the bottom view moves up 100, so
        // the two rows trade places.
        val topViewTop = topView.paddingTop + topView.measuredHeight
        val bottomViewTop = bottomView.paddingTop + bottomView.measuredHeight
        val topViewOldTop = topView.top
        val topViewOldBottom = topView.bottom
        val bottomViewOldTop = bottomView.top
        val bottomViewOldBottom = bottomView.bottom
        val animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // Both views are laid out on every frame from positions captured before the
                // animation began, so the movement stays interpolated from the same start points.
                topView.layout(
                        topView.left,
                        topViewOldTop + (bottomViewTop * interpolatedTime).toInt(),
                        topView.right,
                        topViewOldBottom + (bottomViewTop * interpolatedTime).toInt()
                )
                bottomView.layout(
                        bottomView.left,
                        bottomViewOldTop - (topViewTop * interpolatedTime).toInt(),
                        bottomView.right,
                        bottomViewOldBottom - (topViewTop * interpolatedTime).toInt()
                )
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        animation.duration = pDuration.toLong()
        // fillAfter keeps the final transformation after the animation ends, and willChangeBounds
        // returning true marks it as a bounds-changing animation.
        animation.fillAfter = true

        pFirstView.startAnimation(animation)
    }

    override fun onClick(pView: View) {
        when (pView.id) {
            R.id.imageViewClose ->
                onBackRequested()

            R.id.textViewAdd -> {
                // After a save in add mode the form is partly reset: the text is cleared, the
                // default reminder is reloaded, and a lunar leap month reverts to a normal month
                // with rebuilt options. The date snapshot is then refreshed.
                saveAnniversary()

                if (intent.getBooleanExtra("addState", true)) {
                    contentsEditText.setText("")

                    loadAlarm()

                    if (isLeapMonth) {
                        isLeapMonth = false
                        if (gregorianSpinner.selectedItemPosition == 1) {
                            setRepeatAdapter(1)
                            updateDateText(repeatSpinner.selectedItemPosition)
                        }
                    }
                    savedDate = dateButton.text.toString()
                    savedDatePosition = gregorianSpinner.selectedItemPosition
                    savedRepeatPosition = repeatSpinner.selectedItemPosition
                }
            }

            // The locals year, month and day shadow the fields, so the fields are reached through
            // this. The month here is 0-based, as the picker expects.
            R.id.buttonDate -> {
                val calendar = Calendar.getInstance()
                val year: Int
                val month: Int
                val day: Int
                var isLeap = false
                var dateType = 0

                if (gregorianSpinner.selectedItemPosition == 0) {
                    // Picker mode follows the repeat choice. Every year uses mode 1 in the fixed
                    // year 2000. Every month uses mode 2 in January 2000, with only the day taken
                    // from the field. Once uses mode 0 with the real year.
                    if (repeatSpinner.selectedItemPosition == 0) {
                        dateType = 1

                        // Indexed assignment with three arguments calls Calendar.set(year, month,
                        // day); the values are read back as the picker's initial date.
                        calendar[2000, this.month - 1] = calculateDayLimit(2000, this.month - 1, this.day, isGregorian = true, pIsLeapMonth = false)
                    } else if (repeatSpinner.selectedItemPosition == 1) {
                        dateType = 2

                        calendar[2000, 0] = this.day
                    } else if (repeatSpinner.selectedItemPosition == 2) {
                        dateType = 0

                        calendar[this.year, this.month - 1] = calculateDayLimit(this.year, this.month - 1, this.day, isGregorian = true, pIsLeapMonth = false)
                    }

                    year = calendar[Calendar.YEAR]
                    month = calendar[Calendar.MONTH]
                    day = calendar[Calendar.DAY_OF_MONTH]
                } else {
                    // Lunar dates open the picker in mode 3 with the current leap flag, and the
                    // day is clamped to the lunar month length.
                    dateType = 3
                    isLeap = isLeapMonth
                    year = this.year
                    month = this.month - 1
                    day = calculateDayLimit(year, month, this.day, isGregorian = false, pIsLeapMonth = isLeap)
                }

                val listener = object : DatePickerDialog.Builder(themeColors.datePickerStyle, year, month, day, dateType, isLeap) {
                    override fun onPositive(fragment: FrankDialogFragment) {
                        val activity = this@AddAnniversaryMaterial
                        val dialog = fragment.dialog as DatePickerDialog?
                        val calendarString = dialog!!.selectedDate().clone() as CalendarString

                        when (activity.gregorianOrLunarSpinner.selectedItemPosition) {
                            0 -> {
                                // Only the fields that the repeat rule uses are taken from the
                                // picker: month and day, the day alone, or the full date.
                                when (activity.repeatSpinnerView.selectedItemPosition) {
                                    0 -> {
                                        activity.month = calendarString.month + 1
                                        activity.day = calendarString.day
                                        activity.dateView.text = activity.anniversaryDelegate.formatMonthDay(activity.month, activity.day)
                                    }

                                    1 -> {
                                        activity.day = calendarString.day
                                        activity.dateView.text = activity.anniversaryDelegate.formatDay(activity.day)
                                    }

                                    2 -> {
                                        activity.year = calendarString.year
                                        activity.month = calendarString.month + 1
                                        activity.day = calendarString.day
                                        activity.dateView.text = activity.anniversaryDelegate.formatDate(activity.year, activity.month, activity.day)
                                    }
                                }

                                if (isLeap) {
                                    setLeapMonthLength(ChineseCalendarDate.getLeapMonthDays(activity.year, activity.month))
                                }
                            }

                            1 -> {
                                activity.year = calendarString.year
                                activity.month = calendarString.month + 1
                                activity.day = calendarString.day
                                // A lunar selection can switch the leap flag, so the repeat
                                // options are rebuilt, because their count depends on it.
                                activity.isLeapMonth = calendarString.isLeapMonth
                                activity.dateView.text = activity.anniversaryDelegate.formatLunarDate(
                                        activity.year, activity.month,
                                        activity.calculateDayLimit(activity.year, activity.month - 1, activity.day, isGregorian = false, pIsLeapMonth = activity.isLeapMonth),
                                        activity.isLeapMonth
                                )
                                activity.setRepeatAdapter(activity.gregorianOrLunarSpinner.selectedItemPosition)
                            }
                        }

                        super.onPositive(fragment)
                    }

                    override fun onNegative(fragment: FrankDialogFragment) {
                        super.onNegative(fragment)
                    }
                }

                listener.setPositiveButton(resources.getString(R.string.ok))
                        .setNegativeButton(resources.getString(R.string.cancel))

                val alertDialogFragment = FrankDialogFragment.newInstance(listener)

                alertDialogFragment.show(supportFragmentManager, null)
            }
        }
    }

    override fun onItemClick(pSpinner: MaterialSpinner, pView: View, pPosition: Int, pID: Long): Boolean {
        when (pSpinner.id) {
            R.id.spinnerAlarm -> {
                // The meaning of a position depends on the list length. With two entries they are
                // [Set..., No reminder]; with three they are [alarm, Set..., No reminder].
                // "Set..." opens the picker and returns false, and every other entry returns true.
                when (pSpinner.adapter.count) {
                    2 -> when (pPosition) {
                        0 -> {
                            showAlarmPicker()
                            return false
                        }
                        1 -> return true
                    }

                    3 -> when (pPosition) {
                        0 -> return true
                        1 -> {
                            showAlarmPicker()
                            return false
                        }
                        2 -> return true
                    }
                }
            }

            // A repeat choice re-renders the date text, and updateDateText's result is returned to
            // the spinner.
            R.id.spinnerRepeat -> return updateDateText(pPosition)
        }

        return false
    }

    private fun showAlarmPicker() {
        // The picker starts from the current reminder: the day goes through toPickerDay, and the
        // time is given in minutes, for example 9:30 → 570.
        val dialogFragment = AlarmPickerDialog(
            this@AddAnniversaryMaterial,
            activityDelegate.toPickerDay(alarmDay), alarmHour * 60 + alarmMinute)

        // On confirm, the day, hour and minute are taken from the dialog's fields, and the list is
        // rebuilt with the formatted pick at position 0.
        dialogFragment.setOnConfirmListener { pickedDay, pickedMinutes ->
            alarmDay = dialogFragment.selectedDay
            alarmHour = dialogFragment.selectedHour
            alarmMinute = dialogFragment.selectedMinute

            setAlarmAdapter(activityDelegate.formatAlarm(pickedDay, pickedMinutes))
            alarmSpinner.setSelection(0)
        }

        dialogFragment.show()
    }

    /**
     * These read-only accessors let the date picker's listener reach the activity's views and
     * delegate through the activity reference.
     */
    val dateView: TextView
        get() = dateButton

    val gregorianOrLunarSpinner: MaterialSpinner
        get() = gregorianSpinner

    val repeatSpinnerView: MaterialSpinner
        get() = repeatSpinner

    val anniversaryDelegate: ActivityDelegate
        get() = activityDelegate

    companion object
}
