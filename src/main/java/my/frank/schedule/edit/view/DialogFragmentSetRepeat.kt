/*
 * Lets the user build a recurrence rule in four pieces: a frequency, an interval, a by-day or
 * by-month-day part, and an end that is either a count or an until date. Each piece is kept as its
 * own "KEY=VALUE" string in the public rrule fields. onCreateDialog builds the dialog and then, in
 * this order, binds views, sets labels, loads the arguments into the controls, attaches listeners
 * and applies theme colours. Each of those later steps uses the views bound first. Every user
 * action rewrites one rrule field and calls refreshDialog, which writes a description of all four
 * pieces into the dialog title. The end spinner holds either three fixed choices or four with the
 * current end text first, and onItemClick uses that count to decide what each position means.
 */
package my.frank.schedule.edit.view

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.format.Time
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import app.calendar3.DateTextFormatter
import app.calendar3.WidgetColorScheme
import app.calendar3.clearTimeOfDay
import app.calendar3.formatCalendarDate
import app.calendar3.formatCalendarIso
import com.rey.material.app.Dialog
import com.rey.material.app.SimpleDialog
import com.rey.material.app.DialogFragment
import com.rey.material.widget.CircleCheckedTextViewWithOutline
import app.inputform.ColoredSpinnerAdapter
import app.log.Logger
import my.Frank.R
import my.frank.pickers.DatePickerDialogMaterial
import my.widget.MaterialRadioButton
import my.widget.MaterialSpinner
import app.picker.NumberPickerDialog
import java.util.Calendar
import java.util.TimeZone

/**
 * Acts as the item-click listener of the ends spinner; bindListeners registers it, and the other
 * spinners use selection listeners instead.
 */
class DialogFragmentSetRepeat : DialogFragment(), MaterialSpinner.OnItemClickListener {

    /**
     * Holds the end rule that backUpEndsRule last cleared, so that picking the current-end item of
     * the four-item list can bring it back.
     */
    private var savedRruleEnd: String? = null
    private lateinit var weekLabel: TextView
    private lateinit var repeatEveryLabel: TextView
    private lateinit var monthlyRepeatByLabel: TextView
    private lateinit var repeatsSpinner: MaterialSpinner
    private lateinit var repeatEverySpinner: MaterialSpinner
    private lateinit var endsSpinner: MaterialSpinner
    private lateinit var weeklyLayout: LinearLayout
    private lateinit var monthlyLayout: RelativeLayout
    private lateinit var dayOfMonthRadio: MaterialRadioButton
    private lateinit var dayOfWeekRadio: MaterialRadioButton
    private lateinit var sundayCircle: CircleCheckedTextViewWithOutline
    private lateinit var mondayCircle: CircleCheckedTextViewWithOutline
    private lateinit var tuesdayCircle: CircleCheckedTextViewWithOutline
    private lateinit var wednesdayCircle: CircleCheckedTextViewWithOutline
    private lateinit var thursdayCircle: CircleCheckedTextViewWithOutline
    private lateinit var fridayCircle: CircleCheckedTextViewWithOutline
    private lateinit var saturdayCircle: CircleCheckedTextViewWithOutline
    private lateinit var allDaysCircle: CircleCheckedTextViewWithOutline
    /**
     * Start instant read from the arguments, or 0 without them. It sets the default weekday, the
     * BYMONTHDAY number, the date picker's first date and the earliest allowed until date.
     */
    private var firstDateMillis: Long = 0
    private var selectedUntilMillis = -1L
    /**
     * Set to UTC for all-day events and then to firstDateMillis in setupContent; its DAY_OF_WEEK
     * picks the weekday circle checked by default.
     */
    private var calendar = Calendar.getInstance()
    /**
     * Value 1 marks an all-day event. Every calendar built from firstDateMillis is then switched
     * to UTC, so the day number and weekday are read in UTC rather than the device zone.
     */
    private var allDayFlag = 0
    /**
     * Assigned in onCreateDialog before setupContent runs. refreshDialog writes the title on it,
     * so calling refreshDialog earlier would throw on the uninitialised property.
     */
    lateinit var mDialog: Dialog
    /**
     * Comes from the "isModify" argument, default false. When true, setupContent fills the
     * controls from the rrule strings instead of from defaults.
     */
    private var isModifying = false

    /**
     * Created in onCreateDialog before setupContent, setEndsOptions and the pickers run; their !!
     * reads depend on that order.
     */
    private var themeConfig: WidgetColorScheme? = null
    /**
     * The text after the first "=" is compared against DAILY, WEEKLY, MONTHLY and YEARLY by
     * restoreFromRule and describeRepeat.
     */
    var rruleFrequency : String? = null
        private set
    var rruleInterval : String? = null
        private set
    /**
     * Null means the rule never ends. Otherwise it is "COUNT=n" from the count picker or
     * "UNTIL=..." from the date picker; restoreFromRule branches on the key before "=".
     */
    var rruleEnd : String? = null
    /**
     * Either a BYDAY list such as "BYDAY=MO,WE", a "BYMONTHDAY=n" value, or null for daily and
     * yearly rules or when no weekday is checked.
     */
    var rruleByDay : String? = null
        private set

    /**
     * Lazy because the helper needs requireContext(); its first use is in setupContent, after the
     * fragment is attached.
     */
    val recurrenceHelper by lazy { DateTextFormatter(requireContext()) }

    /**
     * Forwards a click on a dialog action button to the matching builder callback, passing this
     * fragment; without a builder the click does nothing.
     */
    private val clickListener = View.OnClickListener { v ->
        val builder: DialogFragment.Builder = this.mBuilder?:return@OnClickListener
        when(v.id){
            Dialog.ACTION_POSITIVE -> builder.onPositiveActionClicked(this)
            Dialog.ACTION_NEGATIVE -> builder.onNegativeActionClicked(this)
            Dialog.ACTION_NEUTRAL -> builder.onNeutralActionClicked(this)
        }
    }

    /**
     * Reads the int "widgetTheme" from the "preference" file, defaulting to 1. Value 1 leaves the
     * colours alone, and any other value recolours the labels, spinners, all eight circles and
     * both radios. A null context yields null, which is not 1, so the recolouring also runs then.
     * Because onCreateDialog calls this after setupContent, these circle colours replace the
     * backgrounds set there.
     */
    private fun applyThemeColors(context: Context?) {
        val theme =
            context?.getSharedPreferences("preference", Context.MODE_PRIVATE)?.getInt("widgetTheme", 1)
        if (theme == 1) {
            return
        } else {
            //是黑色主题
            repeatsSpinner.setLabelTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.label_dark,
                    null
                )
            )
            repeatEverySpinner.setLabelTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.label_dark,
                    null
                )
            )
            endsSpinner.setLabelTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.label_dark,
                    null
                )
            )
            repeatEveryLabel.setTextColor(Color.parseColor("#8B9DC3"))
            weekLabel.setTextColor(themeConfig!!.subTitleColor)

            monthlyRepeatByLabel.setTextColor(themeConfig!!.subTitleColor)

            allDaysCircle.setBackgroundColor(Color.parseColor("#8B9DC3"))
            allDaysCircle.setTextColorChecked(Color.parseColor("#ffffff"))
            allDaysCircle.setTextColorUnchecked(Color.parseColor("#ffffff"))
            allDaysCircle.setOutlineColor(Color.parseColor("#5c5c5c"))

            sundayCircle.setBackgroundColor(Color.parseColor("#8B9DC3"))
            sundayCircle.setTextColorChecked(Color.parseColor("#ffffff"))
            sundayCircle.setTextColorUnchecked(Color.parseColor("#ffffff"))
            sundayCircle.setOutlineColor(Color.parseColor("#5c5c5c"))

            mondayCircle.setBackgroundColor(Color.parseColor("#8B9DC3"))
            mondayCircle.setTextColorChecked(Color.parseColor("#ffffff"))
            mondayCircle.setTextColorUnchecked(Color.parseColor("#ffffff"))
            mondayCircle.setOutlineColor(Color.parseColor("#5c5c5c"))

            tuesdayCircle.setBackgroundColor(Color.parseColor("#8B9DC3"))
            tuesdayCircle.setTextColorChecked(Color.parseColor("#ffffff"))
            tuesdayCircle.setTextColorUnchecked(Color.parseColor("#ffffff"))
            tuesdayCircle.setOutlineColor(Color.parseColor("#5c5c5c"))

            wednesdayCircle.setBackgroundColor(Color.parseColor("#8B9DC3"))
            wednesdayCircle.setTextColorChecked(Color.parseColor("#ffffff"))
            wednesdayCircle.setTextColorUnchecked(Color.parseColor("#ffffff"))
            wednesdayCircle.setOutlineColor(Color.parseColor("#5c5c5c"))

            thursdayCircle.setBackgroundColor(Color.parseColor("#8B9DC3"))
            thursdayCircle.setTextColorChecked(Color.parseColor("#ffffff"))
            thursdayCircle.setTextColorUnchecked(Color.parseColor("#ffffff"))
            thursdayCircle.setOutlineColor(Color.parseColor("#5c5c5c"))

            fridayCircle.setBackgroundColor(Color.parseColor("#8B9DC3"))
            fridayCircle.setTextColorChecked(Color.parseColor("#ffffff"))
            fridayCircle.setTextColorUnchecked(Color.parseColor("#ffffff"))
            fridayCircle.setOutlineColor(Color.parseColor("#5c5c5c"))

            saturdayCircle.setBackgroundColor(Color.parseColor("#8B9DC3"))
            saturdayCircle.setTextColorChecked(Color.parseColor("#ffffff"))
            saturdayCircle.setTextColorUnchecked(Color.parseColor("#ffffff"))
            saturdayCircle.setOutlineColor(Color.parseColor("#5c5c5c"))

            // The context passed here is the same possibly-null one this method received.
            dayOfMonthRadio.setButtonTheme(
                context,

                ResourcesCompat.getColor(
                    resources,
                    R.color.dialogAction_dark,
                    null
                )
            )
            dayOfWeekRadio.setButtonTheme(
                context,
                ResourcesCompat.getColor(
                    resources,
                    R.color.dialogAction_dark,
                    null
                )
            )
        }
    }

    /**
     * Copies the current end into savedRruleEnd only when one is set, so choosing "never" twice
     * keeps the earlier saved rule; then it clears the end and refreshes the title.
     */
    private fun backUpEndsRule() {
        rruleEnd?.let { savedRruleEnd = it }
        rruleEnd = null
        refreshDialog()
    }

    /**
     * Repeats-spinner positions follow repeatList: 0 daily, 1 weekly, 2 monthly, 3 yearly. Each
     * branch relabels the interval unit using the current interval number and picks the by-day
     * part. Weekly rebuilds it from the circles, monthly from the radio choice, and daily and
     * yearly clear it. It also shows only the panel that fits the frequency.
     */
    private fun bindListeners() {
        this.repeatsSpinner.setOnItemSelectedListener {

                parent: MaterialSpinner, view: View?, position: Int, id: Long ->
            when (position) {
                0 -> {
                    // The interval is the selected item's text parsed as an int; for example,
                    // position 4 holds "5", which gives 5.
                    repeatEveryLabel.text = recurrenceHelper.periodUnitName(
                        position,
                        repeatEverySpinner.adapter.getItem(repeatEverySpinner.selectedItemPosition).toString().toInt()
                    )
                    rruleByDay = null
                    weeklyLayout.visibility = View.GONE
                    monthlyLayout.visibility = View.GONE
                }

                1 -> {
                    repeatEveryLabel.text = recurrenceHelper.periodUnitName(
                        position,
                        repeatEverySpinner.adapter.getItem(repeatEverySpinner.selectedItemPosition).toString().toInt()
                    )
                    rruleByDay = buildByDayRule()
                    weeklyLayout.visibility = View.VISIBLE
                    monthlyLayout.visibility = View.GONE
                }

                2 -> {
                    repeatEveryLabel.text = recurrenceHelper.periodUnitName(
                        position,
                        repeatEverySpinner.adapter.getItem(repeatEverySpinner.selectedItemPosition).toString().toInt()
                    )
                    // Monthly takes BYMONTHDAY from the start date when day-of-month is chosen;
                    // otherwise the helper builds a BYDAY value from the start date and the
                    // all-day flag.
                    rruleByDay = if (dayOfMonthRadio.isChecked) {
                        buildMonthDayRule()
                    } else {
                        recurrenceHelper.buildByDayRule(firstDateMillis, allDayFlag)
                    }
                    weeklyLayout.visibility = View.GONE
                    monthlyLayout.visibility = View.VISIBLE
                }

                3 -> {
                    repeatEveryLabel.text = recurrenceHelper.periodUnitName(
                        position,
                        repeatEverySpinner.adapter.getItem(repeatEverySpinner.selectedItemPosition).toString().toInt()
                    )
                    rruleByDay = null
                    weeklyLayout.visibility = View.GONE
                    monthlyLayout.visibility = View.GONE
                }
            }
            // The frequency is set after the branch, so the title refresh sees the new frequency
            // together with the by-day part chosen above.
            rruleFrequency = recurrenceHelper.buildFreqRule(position)
            refreshDialog()
        }
        // Stores the chosen interval and relabels it through describeRepeat. That call reads
        // rruleFrequency with !!, which setupContent has already filled.
        this.repeatEverySpinner.setOnItemSelectedListener {

                parent: MaterialSpinner, view: View?, position: Int, id: Long ->
            rruleInterval = recurrenceHelper.buildIntervalRule(
                parent.adapter.getItem(
                    position
                    ).toString().toInt()
                )
            repeatEveryLabel.text = describeRepeat()
            refreshDialog()
        }
        // Each weekday click toggles its circle, updates the All circle and rebuilds BYDAY;
        // unchecking the last checked day makes rruleByDay null.
        sundayCircle.setOnClickListener {
            sundayCircle.setChecked(!sundayCircle.isChecked)
            syncAllDaysCheck()
            rruleByDay = buildByDayRule()
            refreshDialog()
        }
        mondayCircle.setOnClickListener {
            mondayCircle.setChecked(!mondayCircle.isChecked)
            syncAllDaysCheck()
            rruleByDay = buildByDayRule()
            refreshDialog()

        }
        tuesdayCircle.setOnClickListener {
            tuesdayCircle.setChecked(!tuesdayCircle.isChecked)
            syncAllDaysCheck()
            rruleByDay = buildByDayRule()
            refreshDialog()
        }
        wednesdayCircle.setOnClickListener {
            wednesdayCircle.setChecked(!wednesdayCircle.isChecked)
            syncAllDaysCheck()
            rruleByDay = buildByDayRule()
            refreshDialog()
        }
        thursdayCircle.setOnClickListener {
            thursdayCircle.setChecked(!thursdayCircle.isChecked)
            syncAllDaysCheck()
            rruleByDay = buildByDayRule()
            refreshDialog()
        }
        fridayCircle.setOnClickListener {
            fridayCircle.setChecked(!fridayCircle.isChecked)
            syncAllDaysCheck()
            rruleByDay = buildByDayRule()
            refreshDialog()
        }
        saturdayCircle.setOnClickListener {
            saturdayCircle.setChecked(!saturdayCircle.isChecked)
            syncAllDaysCheck()
            rruleByDay = buildByDayRule()
            refreshDialog()
        }
        // The All circle toggles itself first and then copies its new state to all seven days, so
        // a single click checks or clears the whole week.
        allDaysCircle.setOnClickListener {
            allDaysCircle.setChecked(!allDaysCircle.isChecked)
            val checked = allDaysCircle.isChecked
            sundayCircle.setChecked(checked)
            mondayCircle.setChecked(checked)
            tuesdayCircle.setChecked(checked)
            wednesdayCircle.setChecked(checked)
            thursdayCircle.setChecked(checked)
            fridayCircle.setChecked(checked)
            saturdayCircle.setChecked(checked)
            rruleByDay = buildByDayRule()
            refreshDialog()
        }
        // A click on either radio rebuilds rruleByDay for that choice. The check-change listeners
        // below keep the two radios opposite, because each one sets the other to the inverse of
        // its own state.
        dayOfMonthRadio.setOnClickListener {
            rruleByDay = buildMonthDayRule()
            refreshDialog()
        }
        dayOfMonthRadio.setOnCheckedChangeListener { buttonView, isChecked ->
            dayOfWeekRadio.isChecked = !isChecked
        }
        dayOfWeekRadio.setOnClickListener {
            rruleByDay = recurrenceHelper.buildByDayRule(firstDateMillis, allDayFlag)
            refreshDialog()
        }
        dayOfWeekRadio.setOnCheckedChangeListener { buttonView, isChecked ->
            dayOfMonthRadio.isChecked = !isChecked
        }
        endsSpinner.setOnItemClickListener(this)
    }

    /**
     * All is checked exactly when all seven day circles are checked, and unchecked otherwise.
     */
    private fun syncAllDaysCheck() {
        if (sundayCircle.isChecked && mondayCircle.isChecked && tuesdayCircle.isChecked &&
            wednesdayCircle.isChecked && thursdayCircle.isChecked && fridayCircle.isChecked && saturdayCircle.isChecked
        ) {
            allDaysCircle.setChecked(true)
        } else {
            allDaysCircle.setChecked(false)
        }
    }

    /**
     * Must run before any other use of the lateinit views. Every id is looked up in the dialog's
     * content, so the builder's layout has to contain them.
     */
    private fun bindViews(dialog: Dialog) {
        weekLabel = dialog.findViewById(R.id.textViewWeek)
        repeatEveryLabel = dialog.findViewById(R.id.textViewRepeatEveryString)
        monthlyRepeatByLabel = dialog.findViewById(R.id.textViewMonthlyRepeatBy)
        repeatsSpinner = dialog.findViewById(R.id.spinnerRepeats)
        repeatEverySpinner = dialog.findViewById(R.id.spinnerRepeatEvery)
        endsSpinner = dialog.findViewById(R.id.spinnerEnds)
        weeklyLayout = dialog.findViewById(R.id.linearLayoutWeekly)
        monthlyLayout = dialog.findViewById(R.id.relativeLayoutMonthly)
        dayOfMonthRadio = dialog.findViewById(R.id.radioButtonDayOfTheMonth)
        dayOfWeekRadio = dialog.findViewById(R.id.radioButtonDayOfTheWeek)
        sundayCircle = dialog.findViewById(R.id.circleCheckedTextViewSun)
        mondayCircle = dialog.findViewById(R.id.circleCheckedTextViewMon)
        tuesdayCircle = dialog.findViewById(R.id.circleCheckedTextViewTue)
        wednesdayCircle = dialog.findViewById(R.id.circleCheckedTextViewWed)
        thursdayCircle = dialog.findViewById(R.id.circleCheckedTextViewThu)
        fridayCircle = dialog.findViewById(R.id.circleCheckedTextViewFri)
        saturdayCircle = dialog.findViewById(R.id.circleCheckedTextViewSat)
        allDaysCircle = dialog.findViewById(R.id.circleCheckedTextViewAll)

    }


    /**
     * Missing argument keys give 0, false or null. For all-day events the calendar is switched to
     * UTC before its time is set, so DAY_OF_WEEK is read in UTC.
     */
    private fun setupContent() {
        arguments?.let { args ->
            this.firstDateMillis = args.getLong("currentFirstDateTimeInMillis")
            this.allDayFlag = args.getInt("allDay")
            this.isModifying = args.getBoolean("isModify",false)
            this.rruleFrequency = args.getString("rruleFREQ")
            this.rruleEnd = args.getString("rruleCOUNTOrUNTIL")
            this.rruleInterval = args.getString("rruleINTERVAL")
            this.rruleByDay = args.getString("rruleBYDAYOrBYMONTHDAY")
        }
        if (allDayFlag == 1) {
            calendar.timeZone = TimeZone.getTimeZone(Time.TIMEZONE_UTC)
        }
        // The order of this array fixes the positions 0 to 3 that the repeats listener and
        // restoreFromRule rely on.
        val repeatList = arrayOf(
            resources.getString(R.string.daily),
            resources.getString(R.string.weekly),
            resources.getString(R.string.monthly),
            resources.getString(R.string.yearly)
        )
        //repeat spinner
        val repeatsSpinnerAdapter = ColoredSpinnerAdapter(
            requireContext(), android.R.layout.simple_spinner_item,
            repeatList,
            themeConfig!!.normalTextColor
        )
        repeatsSpinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item)
        this.repeatsSpinner.adapter = repeatsSpinnerAdapter
        //repeat every
        val repeatEveryValues = (1..999).map { it.toString() }.toTypedArray()
        for (i in repeatEveryValues.indices) {
            repeatEveryValues[i] = (i + 1).toString()
        }
        val splAdapterRepeatEvery = ColoredSpinnerAdapter(
            requireContext(), android.R.layout.simple_spinner_item,
            repeatEveryValues, themeConfig!!.normalTextColor
        )
        splAdapterRepeatEvery.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item)
        this.repeatEverySpinner.adapter = splAdapterRepeatEvery
        // Set before both branches so that checkWeekdays reads the weekday of the start date.
        calendar.timeInMillis = firstDateMillis
        // An edited rule is restored from its strings. A new rule starts with the three-item ends
        // list, takes frequency and interval from the spinners' current selections, and checks the
        // start date's weekday.
        if (isModifying) {
            restoreFromRule()
        } else {
            setEndsOptions(null)
            rruleFrequency = recurrenceHelper.buildFreqRule(repeatsSpinner.selectedItemPosition)
            rruleInterval = recurrenceHelper.buildIntervalRule(repeatEverySpinner.adapter.getItem(this@DialogFragmentSetRepeat.repeatEverySpinner.selectedItemPosition).toString().toInt())
            checkWeekdays(calendar[Calendar.DAY_OF_WEEK])
        }
        // describeRepeat needs rruleFrequency to be non-null here: a new rule sets it just above,
        // while an edited rule takes it from the arguments.
        repeatEveryLabel.text = describeRepeat()
        refreshDialog()
        sundayCircle.setBackgroundColor(Color.parseColor("#03a9f4"))
        sundayCircle.setAnimDuration(200)
        mondayCircle.setBackgroundColor(Color.parseColor("#03a9f4"))
        mondayCircle.setAnimDuration(200)
        tuesdayCircle.setBackgroundColor(Color.parseColor("#03a9f4"))
        tuesdayCircle.setAnimDuration(200)
        wednesdayCircle.setBackgroundColor(Color.parseColor("#03a9f4"))
        wednesdayCircle.setAnimDuration(200)
        thursdayCircle.setBackgroundColor(Color.parseColor("#03a9f4"))
        thursdayCircle.setAnimDuration(200)
        fridayCircle.setBackgroundColor(Color.parseColor("#03a9f4"))
        fridayCircle.setAnimDuration(200)
        saturdayCircle.setBackgroundColor(Color.parseColor("#03a9f4"))
        saturdayCircle.setAnimDuration(200)
        allDaysCircle.setBackgroundColor(Color.parseColor("#03a9f4"))
        allDaysCircle.setAnimDuration(200)
    }

    /**
     * Prepare the End Spinner
     *
     * @param rruleEndCount text of the current end option, shown first when not null
     */
    private fun setEndsOptions(rruleEndCount: String?) {
        // Without an end text the list is never / after X / set end date, at positions 0 to 2.
        // With one, that text is inserted at position 0 and shifts the others to 1 to 3;
        // onItemClick tells the two layouts apart by item count.
        val endsValues : Array<String>
        endsValues = if (rruleEndCount == null) {
            arrayOf(
                resources.getString(R.string.never_for_ends),
                resources.getString(
                    R.string.after_x_occurrences,
                    "X"
                ) + "...",
                resources.getString(R.string.set_ends) + "..."
            )
        } else {
            arrayOf(
                rruleEndCount,
                resources.getString(R.string.never_for_ends),
                resources.getString(
                    R.string.after_x_occurrences,
                    "X"
                ) + "...",
                resources.getString(R.string.set_ends) + "..."
            )
        }
        val adapter = ColoredSpinnerAdapter(
            requireContext(), android.R.layout.simple_spinner_item,
            endsValues, themeConfig!!.normalTextColor
        )
        adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item)
        this.endsSpinner.adapter = adapter
        // A new adapter may leave another index selected, so the selection is moved to position 0,
        // which shows the first item.
        if (this.endsSpinner.selectedItemPosition!= 0) {
            this.endsSpinner.setSelection(0)
        }
    }

    private fun setLabels() {
        weekLabel.text = resources.getString(R.string.weeks)
        monthlyRepeatByLabel.text = resources.getString(R.string.repeat_by)
        sundayCircle.setText(R.string.sun)
        mondayCircle.setText(R.string.mon)
        tuesdayCircle.setText(R.string.tue)
        wednesdayCircle.setText(R.string.wed)
        thursdayCircle.setText(R.string.thu)
        fridayCircle.setText(R.string.fri)
        saturdayCircle.setText(R.string.sat)
        allDaysCircle.setText(R.string.all)
        this.dayOfMonthRadio.text = resources.getString(R.string.day_of_the_month)
        this.dayOfWeekRadio.text = resources.getString(R.string.day_of_the_week)
    }

    /**
     * Builds the title from all four rule pieces plus the start instant and the all-day flag; any
     * null piece is passed through as is.
     */
    private fun refreshDialog() {
        mDialog.setTitle(

            recurrenceHelper.describeRruleDetails(
                rruleFrequency,
                rruleInterval,
                rruleEnd,
                rruleByDay,
                firstDateMillis,
                allDayFlag
            )
        )
    }

    /**
     * Maps Calendar weekday constants to their circles and ignores any other value. It only checks
     * circles and never clears one.
     */
    private fun checkWeekdays(vararg weekDays: Int) {
        for (e in weekDays) {
            if (e == Calendar.SUNDAY) {
                sundayCircle.setChecked(true)
            } else if (e == Calendar.MONDAY) {
                mondayCircle.setChecked(true)
            } else if (e == Calendar.TUESDAY) {
                tuesdayCircle.setChecked(true)
            } else if (e == Calendar.WEDNESDAY) {
                wednesdayCircle.setChecked(true)
            } else if (e == Calendar.THURSDAY) {
                thursdayCircle.setChecked(true)
            } else if (e == Calendar.FRIDAY) {
                fridayCircle.setChecked(true)
            } else if (e == Calendar.SATURDAY) {
                saturdayCircle.setChecked(true)
            }
        }
    }

    /**
     * Maps two-letter BYDAY codes to circles; unknown codes are ignored and no circle is cleared.
     */
    private fun checkByDayValues(values: Array<String>) {
        for (day in values) {
            when (day) {
                "SU" -> sundayCircle.setChecked(true)
                "MO" -> mondayCircle.setChecked(true)
                "TU" -> tuesdayCircle.setChecked(true)
                "WE" -> wednesdayCircle.setChecked(true)
                "TH" -> thursdayCircle.setChecked(true)
                "FR" -> fridayCircle.setChecked(true)
                "SA" -> saturdayCircle.setChecked(true)
            }
        }
    }

    /**
     * Reads the frequency word after the first "=". Weekly splits the BYDAY list on commas, so
     * "BYDAY=MO,WE" checks Monday and Wednesday, and both branches give the same array for a
     * single day. Monthly chooses day-of-week when the by-day key is BYDAY and day-of-month when
     * it is BYMONTHDAY or missing.
     */
    private fun restoreFromRule() {
        var weekDayChecked = false
        this.rruleFrequency?.let {
            when (it.split("=").toTypedArray()[1]) {
                "DAILY" -> this.repeatsSpinner.setSelection(0)
                "WEEKLY" -> {
                    this.repeatsSpinner.setSelection(1)
                    this.weeklyLayout.visibility = View.VISIBLE
                    this.rruleByDay?.let { it1 ->
                        weekDayChecked = true
                        val byDayValues = it1.split("=").toTypedArray()[1].split(",").toTypedArray()
                        val byDays: Array<String> = if (byDayValues.size > 1) {
                            it1.split(
                                "="
                            ).toTypedArray()[1].split(",").toTypedArray()
                        } else {
                            arrayOf(it1.split("=").toTypedArray()[1])
                        }
                        checkByDayValues(byDays)
                        this.syncAllDaysCheck()
                    }
                }

                "MONTHLY" -> {
                    this.monthlyLayout.visibility = View.VISIBLE
                    if (this.rruleByDay == null) {
                        this.dayOfMonthRadio.setCheckedImmediately(true)
                    } else {
                        if (rruleByDay!!.split("=").toTypedArray()[0] == "BYDAY") {
                            if (dayOfMonthRadio.isChecked) {
                                dayOfMonthRadio.setCheckedImmediately(false)
                            }
                            dayOfWeekRadio.setCheckedImmediately(true)
                        } else if (rruleByDay!!.split("=").toTypedArray()[0] == "BYMONTHDAY") {
                            dayOfMonthRadio.setCheckedImmediately(true)
                        }
                    }
                    repeatsSpinner.setSelection(2)
                }

                "YEARLY" -> repeatsSpinner.setSelection(3)
            }
        }
        // Without a restored weekday list the start date's weekday is checked, so switching to
        // weekly still has one day selected.
        if (!weekDayChecked) {
            checkWeekdays(calendar[Calendar.DAY_OF_WEEK])
        }
        // The number after "=" selects index n−1; for example, 3 selects index 2, which holds "3".
        rruleInterval?.let {
            val nrecurrence = it.split("=").toTypedArray()[1].toInt()
            repeatEverySpinner.setSelection(nrecurrence - 1)
        }
        // The let block ends in an if with no else, so it yields Unit and the elvis call runs only
        // when rruleEnd is null. An end with any other key leaves the adapter unset, and the check
        // below then fills in the three-item list.
        this.rruleEnd?.let {
            if (it.split("=").toTypedArray()[0] == "COUNT") {
                val countValue = it.split("=").toTypedArray()[1].toInt()
                setEndsOptions(recurrenceHelper.formatOccurrenceCount(countValue))
            } else if (rruleEnd!!.split("=").toTypedArray()[0] == "UNTIL") {
                // Only the year, month and day of the UNTIL value are used for the label; a timed
                // UNTIL in UTC is first moved to the device zone. Time.month is 0-based, hence the
                // +1 when formatting.
                val time = Time()
                if (time.parse(rruleEnd!!.split("=").toTypedArray()[1]) && allDayFlag != 1) time.switchTimezone(Time.getCurrentTimezone())
                // Setting the timezone field directly keeps the year, month and day unchanged
                // instead of converting them.
                time.timezone = Time.TIMEZONE_UTC
                // This local calendar shadows the field. clear() removes the current time so only
                // the copied date fields remain.
                val calendar = Calendar.getInstance()
                calendar.clear()
                calendar[Calendar.YEAR] = time.year
                calendar[Calendar.MONTH] = time.month
                calendar[Calendar.DATE] = time.monthDay
                setEndsOptions(
                    recurrenceHelper.formatDate(
                        calendar[Calendar.YEAR],
                        calendar[Calendar.MONTH] + 1,
                        calendar[Calendar.DATE]
                    )
                )
            }
        }?:setEndsOptions(null)
        if (endsSpinner.adapter == null) {
            setEndsOptions(null)
        }
    }

    /**
     * Chooses the plural resource from the frequency word and formats it with the interval number.
     * For example, a weekly rule with interval 3 formats the week plural with 3, and a null
     * interval uses 1.
     */
    private fun describeRepeat(): String {
        val interval = rruleFrequency!!.split("=").toTypedArray()[1]
        when (interval) {
            "WEEKLY" -> {
                rruleInterval?.let {
                    val nrecurrence = it.split("=").toTypedArray()[1].toInt()
                    return String.format(
                        resources.getQuantityString(
                            R.plurals.week,
                            nrecurrence
                        ), nrecurrence
                    )
                }?:return String.format(resources.getQuantityString(R.plurals.week, 1), 1)
            }

            "MONTHLY" -> {
                rruleInterval?.let {
                    val nrecurrence = it.split("=").toTypedArray()[1].toInt()
                    return String.format(
                        resources.getQuantityString(
                            R.plurals.month,
                            nrecurrence
                        ), nrecurrence
                    )
                }?: return String.format(resources.getQuantityString(R.plurals.month, 1), 1)
            }

            "YEARLY" -> {
                rruleInterval?.let{
                    val nrecurrence = it.split("=").toTypedArray()[1].toInt()
                    return String.format(
                        resources.getQuantityString(
                            R.plurals.year,
                            nrecurrence
                        ), nrecurrence
                    )
                }?: return String.format(resources.getQuantityString(R.plurals.year, 1), 1)
            }

            // DAILY and any other frequency are shown in days
            else -> {
                val intervalValue = rruleInterval
                if (intervalValue != null) {
                    val nrecurrence = intervalValue.split("=").toTypedArray()[1].toInt()
                    return String.format(
                        resources.getQuantityString(
                            R.plurals.day,
                            nrecurrence
                        ), nrecurrence
                    )
                } else return String.format(resources.getQuantityString(R.plurals.day, 1), 1)
            }
        }
    }


    /**
     * Get the rrule string of order day of the month.
     * For example, BYMONTHDAY=23
     * @return A string of order day of the month.
     */
    private fun buildMonthDayRule(): String? {
        // For an all-day event the day number is read in UTC, matching how the start date is
        // stored. The result is never null.
        val time = Calendar.getInstance()
        if (allDayFlag == 1) {
            time.timeZone = TimeZone.getTimeZone(Time.TIMEZONE_UTC)
        }
        time.timeInMillis = firstDateMillis
        var byMonthDay = "BYMONTHDAY="
        byMonthDay += time[Calendar.DATE]
        return byMonthDay
    }

    /**
     * Days are appended from Sunday to Saturday, each followed by a comma except Saturday. Monday
     * and Friday give "BYDAY=MO,FR," and the trailing comma is then cut to leave "BYDAY=MO,FR". No
     * checked day gives null.
     */
    private fun buildByDayRule(): String? {
        var byDay: String? = "BYDAY="
        if (sundayCircle.isChecked) {
            byDay += "SU,"
        }
        if (mondayCircle.isChecked) {
            byDay += "MO,"
        }
        if (tuesdayCircle.isChecked) {
            byDay += "TU,"
        }
        if (wednesdayCircle.isChecked) {
            byDay += "WE,"
        }
        if (thursdayCircle.isChecked) {
            byDay += "TH,"
        }
        if (fridayCircle.isChecked) {
            byDay += "FR,"
        }
        if (saturdayCircle.isChecked) {
            byDay += "SA"
        }
        if (byDay == "BYDAY=") {
            byDay = null
        } else if (byDay!!.get(byDay.length - 1) == ',') {
            byDay = byDay.substring(0, byDay.length - 1)
        }
        Logger.logger.log( byDay + "")
        return byDay
    }

    /**
     * The picker is 310 dp wide but never wider than the screen. OK stores "COUNT=n", rebuilds the
     * ends list with the count text first, refreshes the title and then lets the builder finish.
     * Cancel leaves rruleEnd unchanged.
     */
    private fun showCountPicker() {
        val countPickerBuilder : SimpleDialog.Builder = object : SimpleDialog.Builder(themeConfig!!.simpleDialogStyle){
            override fun onBuild(context: Context, styleId: Int): Dialog {
                val rtn = super.onBuild(context, styleId)
                val width = (310 * resources.displayMetrics.density).toInt()
                rtn.layoutParams(
                    if (width > resources.displayMetrics.widthPixels)
                        resources.displayMetrics.widthPixels else width
                    , android.view.WindowManager.LayoutParams.WRAP_CONTENT
                )
                return rtn
            }
            override fun onNegativeActionClicked(fragment: DialogFragment) {
                super.onNegativeActionClicked(fragment)
            }
            override fun onPositiveActionClicked(fragment: DialogFragment) {
                val frag = fragment as NumberPickerDialog
                val occurrences = frag.currentValue()
                rruleEnd = "COUNT=$occurrences"
                setEndsOptions(recurrenceHelper.formatOccurrenceCount(occurrences))
                refreshDialog()
                super.onPositiveActionClicked(fragment)
            }
        }
        countPickerBuilder.contentView(R.layout.number_picker_fragment_repeat_ends_count)
            .title(
                resources.getString(
                    R.string.after_x_occurrences, Integer.toString(
                        5
                    )
                )
            )
            .positiveAction(resources.getString(R.string.ok))
            .negativeAction(resources.getString(R.string.cancel))
        val dialog = NumberPickerDialog.fromBuilder(countPickerBuilder)
        // An empty Bundle is set as the picker's arguments before it is shown.
        dialog.arguments = Bundle()
        dialog.show(parentFragmentManager, null)
    }

    /**
     * The picker opens on the start date, read in UTC for all-day events. Calendar.MONTH is passed
     * unchanged, so it is 0-based.
     */
    private fun showUntilDatePicker() {
        val time = Calendar.getInstance()
        if (allDayFlag == 1) {
            time.timeZone = TimeZone.getTimeZone(Time.TIMEZONE_UTC)
        }
        time.timeInMillis = firstDateMillis
        Logger.logger.tag("ityortu").log("c: " + recurrenceHelper.formatCompactDateTime(time.timeInMillis, allDayFlag))

        val datePickerBuilder : Dialog.Builder = object : DatePickerDialogMaterial.Builder(themeConfig!!.datePickerStyle,time[Calendar.YEAR], time[Calendar.MONTH], time[Calendar.DATE], 0, false){
            override fun onNegativeActionClicked(fragment: DialogFragment) {
                super.onNegativeActionClicked(fragment)
            }

            override fun onPositiveActionClicked(fragment: DialogFragment) {
                val materialDialog = fragment.dialog as DatePickerDialogMaterial?
                if (materialDialog != null && materialDialog.isShowing && isAdded()) {
                    val datePickerDate = materialDialog.getCurrentDate()
                    val calendarFirstDate = Calendar.getInstance()
                    if (allDayFlag == 1) {
                        calendarFirstDate.timeZone = TimeZone.getTimeZone(Time.TIMEZONE_UTC)
                    }
                    calendarFirstDate.timeInMillis = firstDateMillis
                    clearTimeOfDay(calendarFirstDate)
                    val date = formatCalendarDate(
                        datePickerDate.year,
                        datePickerDate.month,
                        datePickerDate.day
                    )
                    val startDate = formatCalendarIso(calendarFirstDate)
                    Logger.logger.tag("ityortu").log("datePickerDate: $date startDate: $startDate")

                    // This compares the two formatted strings, so it relies on both formatters
                    // using the same fixed-width, most-significant-first layout. On an earlier
                    // date it returns without calling super.onPositiveActionClicked, leaving
                    // rruleEnd unchanged.
                    if (date < startDate) {
                        Toast.makeText(
                            materialDialog.ownerActivity,
                            materialDialog.ownerActivity?.resources?.getText(R.string.it_is_smaller_than_start_date),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    val c = Calendar.getInstance()
                    // The picked date's millis become a Time in the device zone, and its
                    // format2445 text forms the UNTIL value. The label adds 1 to Time.month
                    // because that field is 0-based.
                    selectedUntilMillis = datePickerDate.toMillis()
                    c.timeInMillis = selectedUntilMillis
                    val until = Time(Time.getCurrentTimezone())
                    until.set(selectedUntilMillis)
                    rruleEnd = "UNTIL=" + until.format2445()
                    setEndsOptions(
                        recurrenceHelper.formatDate(
                            until.year,
                            until.month + 1,
                            until.monthDay
                        )
                    )
                    refreshDialog()
                    super.onPositiveActionClicked(fragment)
                }
            }

        }
        datePickerBuilder.positiveAction(resources.getString(R.string.ok))
            .negativeAction(resources.getString(R.string.cancel))
        val dialog = DialogFragment.newInstance(datePickerBuilder)
        dialog.show(parentFragmentManager, null)
    }

    /**
     * The result of super is discarded and the dialog is built from mBuilder, or left empty
     * without one. Setup then runs in dependency order: views, labels, content, listeners and
     * finally colours.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val context = getContext()
        val builder = this.mBuilder
        val dialog: Dialog = if (builder == null) Dialog(context) else builder.build(context)
        mDialog = dialog
        dialog
            .positiveActionClickListener(this.clickListener)
            .negativeActionClickListener(this.clickListener)
            .neutralActionClickListener(this.clickListener)
        themeConfig = WidgetColorScheme(requireContext())
        bindViews(dialog)
        setLabels()
        setupContent()
        bindListeners()

        applyThemeColors(getContext())
        return dialog
    }

    /**
     * With three items: 0 means never, 1 opens the count picker and 2 opens the date picker. With
     * four items, each of those moves up by one and 0 is the current end. Returns true only for
     * never and current-end, and false when a picker opens or the spinner is a different one.
     */
    override fun onItemClick(parent: MaterialSpinner, view: View, position: Int, id: Long): Boolean {

        if (parent.id == R.id.spinnerEnds) {
            if (parent.getAdapter().getCount() == 3) {
                if (position == 0) {
                    backUpEndsRule()
                    return true
                } else if (position == 1) {
                    showCountPicker()
                } else if (position == 2) {
                    showUntilDatePicker()
                }
            } else {
                // Position 0 of the 4-item list is the current end text. Picking it brings back
                // the rule saved by backUpEndsRule, if one was saved and no end rule is set now.
                if (position == 0) {
                    if (rruleEnd == null) savedRruleEnd?.let {
                        rruleEnd = it
                        refreshDialog()
                    }
                    return true
                } else if (position == 1) {
                    backUpEndsRule()
                    return true
                } else if (position == 2) {
                    showCountPicker()
                } else if (position == 3) {
                    showUntilDatePicker()
                }
            }
        }
        return false
    }

    companion object {
        /**
         * The builder is kept in mBuilder, which both onCreateDialog and clickListener read.
         */
        fun newInstance(builder: Dialog.Builder): DialogFragmentSetRepeat {
            // A fragment made any other way has a null mBuilder, so onCreateDialog builds a bare
            // Dialog without this layout.
            return DialogFragmentSetRepeat().also { it.mBuilder = builder }
        }
    }



}
