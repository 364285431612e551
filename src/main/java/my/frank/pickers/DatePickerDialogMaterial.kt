/*
 * Runs a date picker dialog whose header holds editable year, month and day fields and whose body
 * holds swipeable pagers of month-day grids, month grids and year grids, with a separate
 * year-and-quarter layout for mode 6. The outer dialog only creates and attaches one
 * DatePickerLayout, which does most of the work. A build runs onCreate, then setModeAndAttach,
 * then setDate, which reaches applyDate to create the pager adapters and fill the fields. Cell
 * taps, page drags and typed digits all end in updateMonthView, updateMonthPager or
 * updateYearPager, and the first two re-anchor minDate and maxDate against page 125000. Typed
 * input passes through key listeners installed as InputFilters, so programmatic writes to the
 * fields are wrapped in setFiltersEnabled(false) and setFiltersEnabled(true).
 */
package my.frank.pickers

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.NumberKeyListener
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.rey.material.app.Dialog
import com.rey.material.widget.CircleCheckedTextView
import com.rey.material.widget.DatePicker
import com.rey.material.widget.Switch

import app.binding.DatePickerContentBinding
import app.binding.GridViewMonthDayItemBinding
import app.log.Logger
import app.schedule.model.LunarCalendar
import app.picker.DatePickerHelper
import app.style.DigitChars
import app.util.ThemeUtils

import my.Frank.R
import my.frank.BaseCalendarActivity
import app.datepicker.MonthPagerAdapter
import app.datepicker.LunarPagerAdapter
import app.datepicker.YearPagerAdapter
import my.frank.pager.InfiniteViewPager
import app.calendar3.LunarDate
import app.calendar3.CalendarUtils
import app.calendar3.DateTextFormatter
import app.calendar3.getCurrentLocale

import java.util.Calendar

/**
 * Dialog shell that owns the shared picking state. The mode, the three pager adapters, the anchor
 * dates and the filter delegates all live here, and the inner DatePickerLayout reads and writes
 * them directly, so the two classes have to be changed together.
 */
@Suppress("NAME_SHADOWING", "USELESS_CAST")
class DatePickerDialogMaterial(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Selects how the picker behaves: modes 1, 2, 3, 4, 5 and 6 get their own handling and any
     * other value takes the default branches. setModeAndAttach, DatePickerLayout.setPageVisibility
     * and onClick all assign it, and the adapters are created with whatever value it holds when
     * applyDate runs.
     */
    var pickerMode = 0
        private set
    /**
     * Root view of the dialog, created in onCreate. setModeAndAttach adds the layout to it, so it
     * must exist before that call.
     */
    private var container: LinearLayout? = null
    /**
     * The single DatePickerLayout of this dialog, created in onCreate. setModeAndAttach
     * dereferences it with !!, so onCreate has to have run before Builder.onBuild calls
     * setModeAndAttach.
     */
    private var datePickerLayout: DatePickerLayout? = null
    /**
     * Gives the first-day offset of a month for the cell position in onDayPicked, which uses it in
     * every mode except 1, 2 and 3.
     */
    private var dayOffsetProvider: CalendarUtils? = null
    /**
     * Converts lunar dates to solar strings for weekday names in mode 3, and gives the first
     * weekday of a lunar month for cell positions.
     */
    private val lunarCalendar = LunarCalendar()
    /**
     * The file is opened on first access.
     */
    private val preferencesLazy: Lazy<SharedPreferences> = lazy {
        context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    }
    /**
     * Adapter of the month-day pager. setupMonthDayPager creates it during applyDate in every
     * mode, and most update paths read it with !!, so they assume applyDate has already run.
     */
    private var monthDayAdapter: LunarPagerAdapter? = null
    /**
     * Adapter of the month-only pager. setupMonthPager creates it only when applyDate sees mode 5,
     * so it stays null in other modes, and getCurrentDate reads it only in mode 5.
     */
    private var monthAdapter: MonthPagerAdapter? = null
    /**
     * Adapter of the year pager, created by setupYearPager in applyDate. Each update path gives it
     * the same selected date as the day or month adapter.
     */
    private var yearAdapter: YearPagerAdapter? = null
    /**
     * Key listeners that do the actual filtering. setFiltersEnabled(true) creates each of them
     * once and keeps it. The YearInputFilter, MonthInputFilter and DayInputFilter wrappers on the
     * fields delegate here with !!, so a wrapper must not be installed before these are set.
     */
    private var yearFilter: InputFilter? = null
    private var monthFilter: InputFilter? = null
    private var dayFilter: InputFilter? = null
    /**
     * DayKeyListener sets this just before it moves focus to the month field. updateMonthHighlight
     * then skips rewriting the year and day text, because the day filter has not yet returned its
     * own result, and it clears the flag.
     */
    private var monthInputEdited = false
    /**
     * Mirror of monthInputEdited. MonthKeyListener sets it before it focuses the day field, so
     * that updateDayHighlight leaves the year and month text alone once.
     */
    private var dayInputEdited = false
    /**
     * Copy of the chosen date, set by applyDate and by updateYearPager. updateYearPager writes it
     * without a leap flag.
     */
    private var selectedDate: LunarDate? = null
    /**
     * Anchor of the month-only pager. updateMonthPager moves it back by the distance of the
     * current page from page 125000, so it holds the date that page 125000 would show.
     */
    private var minDate: LunarDate? = null
    /**
     * Anchor of the month-day pager, kept by updateMonthView. Once set to the shown date and moved
     * by 125000 minus the current page, adding (page - 125000) steps to it gives the date of any
     * page. The page-change listener in setupMonthDayPager relies on this.
     */
    private var maxDate: LunarDate? = null
    /**
     * Initial date and leap flag as applyDate stored them, after any mode override. getCurrentDate
     * falls back to these while the matching adapter is still null.
     */
    private var year = 0
    private var month = 0
    private var day = 0
    private var leapMonth = false
    /**
     * Set by applyThemeColors from the widgetTheme preference.
     */
    private var themeColor = 0
    /**
     * Hold the two sides of the mode 5 and mode 3 toggle in onClick. viewStartDate keeps the year
     * and month of the month pager, and viewEndDate keeps the full lunar date. Each is restored
     * when the icon is tapped back.
     */
    private var viewStartDate: LunarDate? = null
    private var viewEndDate: LunarDate? = null
    /**
     * Builder.onBuild sets this to the builder itself, and DatePickerLayout.onDateChanged forwards
     * every change to it.
     */
    private var onDateChangedListener: OnDateChangedListener? = null

    private val preferences: SharedPreferences
        get() = preferencesLazy.value

    /**
     * Must run once, after onCreate and before setDate. The mode it stores decides which overrides
     * and adapters applyDate creates. A second call would add the same layout to the container
     * again, which Android rejects for a view that already has a parent.
     */
    private fun setModeAndAttach(mode: Int): DatePickerDialogMaterial {
        pickerMode = mode
        datePickerLayout!!.setPageVisibility(pickerMode)
        val f = context.resources.displayMetrics.density
        if (pickerMode == 1 || pickerMode == 2) {
            // Modes 1 and 2 get 40 dp x 4 + 3 dp = 163 dp (326 px at density 2.0); other modes
            // get 48 dp x 4 = 192 dp (384 px).
            datePickerLayout!!.monthDayPager.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (40 * 4 * f + 3 * f).toInt()
            )
        } else {
            datePickerLayout!!.monthDayPager.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (48 * 4 * f).toInt()
            )
        }
        container!!.addView(datePickerLayout)
        return this
    }

    private fun setOnDateChangedListener(onDateChangedListener: OnDateChangedListener?) {
        this.onDateChangedListener = onDateChangedListener
    }

    /**
     * Builds the views and chooses the keyboard behaviour. DatePickerLayout's init runs here,
     * before setModeAndAttach, so in a newly built dialog setupQuarterList sees pickerMode at its
     * default 0 and always builds the weekday header. setPageVisibility hides that header later
     * for modes 1 and 2.
     */
    override fun onCreate() {
        container = LinearLayout(context)
        datePickerLayout = DatePickerLayout(context)
        contentView(container)
        dayOffsetProvider = CalendarUtils()
        val window = window
        if (window != null) {
            // If getNumberPickerPopupFor returns 1, the keyboard opens with the dialog; any other
            // value keeps it hidden. Both branches resize the window for the keyboard.
            if (BaseCalendarActivity.getNumberPickerPopupFor(context) == 1) {
                window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                )
            } else {
                window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                )
            }
        }
    }

    /**
     * Mode 5 has no day grid, so there the month-only adapter holds the selection; every other
     * mode reads the month-day adapter. Before an adapter exists, the initial fields stored by
     * applyDate are returned instead.
     */
    fun getCurrentDate(): LunarDate {
        val lunarDate = if (pickerMode == 5) monthAdapter?.selectedDate else monthDayAdapter?.selectedDate
        return lunarDate ?: LunarDate(year, month, day, leapMonth)
    }

    /**
     * Hides the soft keyboard through the focused view's window token before the dialog closes. If
     * no view has focus, no hide request is made.
     */
    override fun dismiss() {
        val inputMethodManager = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        val currentFocus = currentFocus
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
        super.dismiss()
    }

    /**
     * Returns the year and month offset of the year-and-quarter picker, taken from
     * DatePickerLayout.selectedYearMonth. Returns null if onCreate has not yet created the layout.
     */
    fun getDatePickerPreferences(): Pair<Int, Int>? {
        return datePickerLayout?.selectedYearMonth
    }

    /**
     * Forwards to DatePickerLayout.setDateAndMode, which takes the year first and reorders the
     * values for applyDate. If the layout is missing, nothing happens. The dialog is returned for
     * chaining.
     */
    fun setDate(
        year: Int,
        month: Int,
        day: Int,
        isLeapMonth: Boolean,
        mode: Int,
        num: Int?,
        quarter: Int
    ): DatePickerDialogMaterial {
        datePickerLayout?.setDateAndMode(year, month, day, isLeapMonth, mode, num, quarter)
        return this
    }

    /**
     * A style id of 0 is applied only to the base class. Any other id also styles the layout's
     * fields and sizes the dialog to its content.
     */
    override fun applyStyle(resId: Int): Dialog {
        super.applyStyle(resId)
        if (resId == 0) return this
        datePickerLayout?.applyStyle(resId)
        // Lets the dialog wrap the styled layout instead of filling the window.
        layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return this
    }

    /**
     * Creates dialogs with a fixed theme, mode and initial date, and listens to its own dialogs.
     * Each date change rewrites the stored year, month and day, so a later onBuild opens on the
     * last date reached. The leap flag is not updated by these changes.
     */
    abstract class Builder(
        private val themeResId: Int,
        private var year: Int,
        private var month: Int,
        private var day: Int,
        private val pickerMode: Int,
        private var leapMonth: Boolean = false,
        private val num: Int? = null,
        private val quarter: Int = 0
    ) : Dialog.Builder(), OnDateChangedListener {

        /**
         * Returns the builder without storing the argument. The dialog theme comes only from the
         * constructor's themeResId.
         */
        override fun style(themeResId: Int): Dialog.Builder {
            return this
        }

        /**
         * The styleId argument is not used here. setModeAndAttach has to come before setDate,
         * because applyDate reads pickerMode to pin the year in modes 1 and 2 and to create the
         * adapters in the right calendar mode.
         */
        override fun onBuild(context: Context, styleId: Int): Dialog {
            val datePickerDialogMaterial = DatePickerDialogMaterial(context, themeResId)
            datePickerDialogMaterial.setModeAndAttach(pickerMode)
                .setDate(year, month, day, leapMonth, pickerMode, num, quarter)
                .setOnDateChangedListener(this)
            return datePickerDialogMaterial
        }

        /**
         * Takes day, month and year in that order, matching the listener callback. The month goes
         * unchanged to setDate, and the rest of the code treats it as 0-based.
         */
        fun setInitialDate(day: Int, month: Int, year: Int): Builder {
            this.day = day
            this.month = month
            this.year = year
            return this
        }

        /**
         * Affects only dialogs built after this call. It returns nothing, so it cannot be chained.
         */
        fun setLeapMonth(leapMonth: Boolean) {
            this.leapMonth = leapMonth
        }

        /**
         * The new date arrives as day, month and year, the order in which onDateSet writes them to
         * DAY_OF_MONTH, MONTH and YEAR.
         */
        override fun onDateChanged(oldDay: Int, oldMonth: Int, oldYear: Int, newDay: Int, newMonth: Int, newYear: Int) {
            setInitialDate(newDay, newMonth, newYear)
        }
    }

    /**
     * Thin wrapper that lets a fresh filter array be installed while the stateful YearKeyListener
     * is reused. It throws if yearFilter is still null. The key listeners return a non-null
     * sequence on every path, so the non-null result type holds.
     */
    private inner class YearInputFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            return yearFilter!!.filter(source, start, end, dest, dstart, dend)
        }
    }

    /**
     * Same delegation for the month field, through monthFilter.
     */
    private inner class MonthInputFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            return monthFilter!!.filter(source, start, end, dest, dstart, dend)
        }
    }

    /**
     * Same delegation for the day field, through dayFilter.
     */
    private inner class DayInputFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            return dayFilter!!.filter(source, start, end, dest, dstart, dend)
        }
    }

    /**
     * Receives the old date first and then the new one, each as day, month and year. onBuild wires
     * in the Builder as the implementation.
     */
    interface OnDateChangedListener {
        fun onDateChanged(oldDay: Int, oldMonth: Int, oldYear: Int, newDay: Int, newMonth: Int, newYear: Int)
    }

    /**
     * Content view of the dialog. It inflates the header fields and pagers, and it listens to
     * focus, touch, clicks and the leap switch itself. It writes the outer dialog's fields
     * directly, including pickerMode.
     */
    inner class DatePickerLayout(context: Context) : FrameLayout(context),
        DatePicker.OnDateChangedListener,
        View.OnFocusChangeListener,
        View.OnTouchListener,
        View.OnClickListener,
        Switch.OnCheckedChangeListener {

        /**
         * Mode that was active before the icon switched to mode 3, so that onClick knows which
         * layout to return to. It starts at 0, so a dialog built in mode 3 toggles back through
         * the general path.
         */
        private var lastMode = 0
        private val formatterLazy: Lazy<DateTextFormatter> = lazy { DateTextFormatter(context) }
        private val res: Resources = context.resources
        private val fontHelperLazy: Lazy<DatePickerHelper> = lazy { DatePickerHelper(context) }
        /**
         * Colour of header fields that do not have focus. Focused fields take calendarView's
         * highlight colour instead.
         */
        private val titleUnselectedColor: Int =
            ResourcesCompat.getColor(res, R.color.date_picker_title_unselected, null)
        /**
         * Always true, so the check in onDateChanged comes down to the sign tests.
         */
        private val hasValidDate: Boolean = true
        /**
         * Created in init. It supplies the focus highlight colour and is the calendar that
         * onDateChanged moves.
         */
        private val calendarView: DatePicker
        /**
         * Inflated once in init. Outer code such as applyDate also reaches the fields through it.
         */
        var binding: DatePickerContentBinding
            private set

        /**
         * The binding has to be inflated before the steps that style and lay out its views. It is
         * attached to this FrameLayout last.
         */
        init {
            val padding = ThemeUtils.dpToPx(context, 8)
            calendarView = DatePicker(context)
            calendarView.setContentPadding(padding, padding, padding, padding)
            calendarView.setOnDateChangedListener(this)
            binding = DatePickerContentBinding.inflate(LayoutInflater.from(context))
            updateLeapMonthLabel()
            applyThemeColors(context)
            setupQuarterList()
            setupListeners()
            addView(binding.root)
            calendarView.visibility = VISIBLE
        }

        private val fontHelper: DatePickerHelper
            get() = fontHelperLazy.value

        val formatter: DateTextFormatter
            get() = formatterLazy.value

        /**
         * True only when LunarCalendar reports a leap month for the 1-based month and the user has
         * the leap switch on. The 0-based month 3, for example, asks about month 4.
         */
        private fun isLeapDayAvailable(year: Int, month: Int): Boolean {
            return LunarCalendar.hasLeapMonthAt(year, month + 1)
                && binding.switchLeapMonth.isChecked
        }

        /**
         * These parse helpers throw on text that is not digits or that overflows. The key
         * listeners call them only on texts of 1 to 9 characters, and 999999999 still fits in an
         * Int.
         */
        private fun parseIntValue(value: String): Int = value.toInt()

        private fun parseIntValueAlt(value: String): Int = value.toInt()

        private fun parseLongValue(value: String): Long = value.toLong()

        /**
         * quarterMode 1 gives two choices (values 0 and 1), and quarterMode 2 gives four (0 to 3).
         * Any other value leaves the picker's range and labels as they were.
         */
        private fun setupQuarterPicker(quarterMode: Int) {
            if (quarterMode == 1) {
                binding.numberPickerQuarter.minValue = 0
                binding.numberPickerQuarter.maxValue = 1
                binding.numberPickerQuarter.displayedValues =
                    res.getStringArray(R.array.quarter_simplified_for_half_year)
            } else if (quarterMode == 2) {
                binding.numberPickerQuarter.minValue = 0
                binding.numberPickerQuarter.maxValue = 3
                binding.numberPickerQuarter.displayedValues =
                    res.getStringArray(R.array.quarter_simplified)
            }
        }

        /**
         * Wires the mode 6 header so that the year text and the year picker follow each other, and
         * the quarter label shows the picker's displayed value. quarter must be a valid index for
         * the chosen mode, for example 0 or 1 for quarterMode 1, because displayedValues is
         * indexed with it directly.
         */
        private fun setupYearQuarterPicker(quarterMode: Int, year: Int, quarter: Int) {
            binding.numberPickerYear.minValue = 1800
            binding.numberPickerYear.maxValue = 2100
            if (quarterMode != 0) {
                setupQuarterPicker(quarterMode)
                // Tapping the label steps the quarter forward and wraps around: with four
                // quarters, 3 becomes 0.
                binding.textViewQuarter.setOnClickListener {
                    var value = binding.numberPickerQuarter.value + 1
                    if (value > binding.numberPickerQuarter.maxValue) {
                        value = 0
                    }
                    binding.numberPickerQuarter.value = value
                    binding.textViewQuarter.text = binding.numberPickerQuarter.displayedValues[value]
                }
                binding.numberPickerQuarter.setOnValueChangedListener { numberPicker, _, newValue ->
                    binding.textViewQuarter.text = numberPicker.displayedValues[newValue]
                }
                binding.textViewQuarter.text =
                    binding.numberPickerQuarter.displayedValues[quarter]
            } else {
                binding.textViewDotRightOfEditTextYearForYearQuarter.visibility = GONE
                binding.textViewQuarter.visibility = GONE
                binding.numberPickerQuarter.visibility = GONE
            }
            // Only a complete year is pushed to the picker. Text shorter than four characters
            // counts as still being typed, and the length filter stops input at four.
            binding.editTextYearForYearQuarter.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    if (editable != null && editable.length >= 4) {
                        binding.numberPickerYear.value = editable.toString().toInt()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            binding.numberPickerYear.setOnValueChangedListener { _, _, newValue ->
                binding.editTextYearForYearQuarter.setText(newValue.toString())
            }
            // Written after the watcher is attached, so this also sets the year picker.
            // updateQuarterPickers then sets the year and quarter explicitly.
            binding.editTextYearForYearQuarter.setText(year.toString())
            updateQuarterPickers(year, quarterMode, quarter)
        }

        /**
         * Moves the month-day pager's current page to the given month without changing the page
         * index. The adapters take the new date, the anchor is reset, and the current grid and the
         * two grids beside it are redrawn. If the current grid view is not instantiated yet,
         * nothing after the adapter updates runs.
         */
        private fun updateMonthView(year: Int, month: Int, day: Int, isLeapMonth: Boolean, animate: Boolean) {
            val currentItem = binding.infiniteViewPagerMonthDay.currentItem
            yearAdapter?.setSelectedDate(year, month, day, isLeapMonth)
            monthDayAdapter!!.setDayOfMonth(year, month, day, isLeapMonth)
            monthDayAdapter!!.setYearMonthLeap(year, month, isLeapMonth, currentItem)
            // Both flags make the first drag in each direction redraw the incoming grid once with
            // the new data.
            monthDayAdapter!!.movedForward = true
            monthDayAdapter!!.movedBackward = true
            maxDate!!.setDate(year, month, day, isLeapMonth)
            // With the current page at 125003, this adds -3 steps, so maxDate becomes the date
            // that page 125000 represents, and page p maps to maxDate plus (p - 125000) steps.
            maxDate!!.addAmount(2, 125000 - currentItem, pickerMode)
            // Pages are found by tags that end in their page index, so the neighbours use the same
            // names with the index minus one and plus one.
            val gridViewMonthDay = binding.infiniteViewPagerMonthDay.findViewWithTag<GridView>("gridViewMonthDay$currentItem")
            val textViewYearMonth = binding.infiniteViewPagerMonthDay.findViewWithTag<TextView>("textViewYearMonth$currentItem")
            val textViewYearMonth2 = binding.infiniteViewPagerMonthDay.findViewWithTag<TextView>("textViewYearMonth" + (currentItem - 1))
            val textViewYearMonth3 = binding.infiniteViewPagerMonthDay.findViewWithTag<TextView>("textViewYearMonth" + (currentItem + 1))
            if (gridViewMonthDay != null) {
                (gridViewMonthDay.adapter as LunarPagerAdapter.MonthDayAdapter).also {
                    it.updateDate(year, month, isLeapMonth)
                    it.setAnimate(animate)
                    it.notifyDataSetChanged()
                }
                val item = formatter.formatLunarYearMonth(year, month + 1, isLeapMonth)
                textViewYearMonth.text = item
                // In mode 2 the method stops after the current grid, leaving the neighbours and
                // the weekday title unchanged.
                if (pickerMode != 2) {
                    val previousMonth: LunarDate
                    val nextMonth: LunarDate
                    // Only mode 3 carries the leap flag into the neighbouring months.
                    if (pickerMode == 3) {
                        previousMonth = LunarDate(year, month, 1, isLeapMonth)
                        previousMonth.addAmount(2, -1, pickerMode)
                        // The year range wraps around. A month before 1800 becomes month 11 of
                        // 2100, and in mode 3 it takes the leap flag when 2100 has a leap month at
                        // month 12.
                        if (previousMonth.year < 1800) {
                            previousMonth.setDate(2100, 11, 1)
                            if (pickerMode == 3
                                && LunarCalendar.hasLeapMonthAt(previousMonth.year, previousMonth.month + 1)
                            ) {
                                previousMonth.isLeapMonth = true
                            }
                        }
                        nextMonth = LunarDate(year, month, 1, isLeapMonth)
                        nextMonth.addAmount(2, 1, pickerMode)
                        // A month after 2100 wraps to month 0 of 1800.
                        if (nextMonth.year > 2100) {
                            nextMonth.setDate(1800, 0, 1)
                        }
                    } else {
                        previousMonth = LunarDate(year, month, 1)
                        previousMonth.addAmount(2, -1, pickerMode)
                        if (previousMonth.year < 1800) {
                            previousMonth.setDate(2100, 11, 1)
                        }
                        nextMonth = LunarDate(year, month, 1)
                        nextMonth.addAmount(2, 1, pickerMode)
                        if (nextMonth.year > 2100) {
                            nextMonth.setDate(1800, 0, 1)
                        }
                    }
                    textViewYearMonth2.text = formatter.formatLunarYearMonth(
                        previousMonth.year, previousMonth.month + 1, previousMonth.isLeapMonth
                    )
                    (binding.infiniteViewPagerMonthDay.findViewWithTag<View>("gridViewMonthDay" + (currentItem - 1)) as GridView)
                        .also { gridViewMonthDay2 ->
                            (gridViewMonthDay2.adapter as LunarPagerAdapter.MonthDayAdapter).updateDate(
                                previousMonth.year, previousMonth.month, previousMonth.isLeapMonth
                            )
                        }
                    textViewYearMonth3.text = formatter.formatLunarYearMonth(
                        nextMonth.year, nextMonth.month + 1, nextMonth.isLeapMonth
                    )
                    (binding.infiniteViewPagerMonthDay.findViewWithTag<View>("gridViewMonthDay" + (currentItem + 1)) as GridView)
                        .also { gridViewMonthDay3 ->
                            (gridViewMonthDay3.adapter as LunarPagerAdapter.MonthDayAdapter).updateDate(
                                nextMonth.year, nextMonth.month, nextMonth.isLeapMonth
                            )
                        }
                    // The weekday is updated only here, in the branch for modes other than 2 and
                    // only after a grid was found.
                    updateTitleDate(year, month, day, isLeapMonth)
                }
            }
        }

        /**
         * Mode 5 counterpart of updateMonthView for the month-only pager. It updates both
         * adapters, resets minDate as the anchor and refreshes the current and neighbouring grids,
         * which take only a year and month and no leap flag. The neighbours step by field 1 of
         * addAmount, not the field 2 used by the month-day pager, and wrap between 1800 and 2100
         * in the same way.
         */
        private fun updateMonthPager(year: Int, month: Int, day: Int, isLeapMonth: Boolean, animate: Boolean) {
            val currentItem = binding.infiniteViewPagerMonth.currentItem
            yearAdapter!!.setSelectedDate(year, month, day, isLeapMonth)
            monthAdapter!!.setSelectedDate(year, month, day, isLeapMonth)
            monthAdapter!!.setBaseDate(year, month, day, isLeapMonth, currentItem)
            // Make the next forward drag and the next backward drag each redraw the incoming grid
            // once.
            monthAdapter!!.overflowPrev = true
            monthAdapter!!.overflowNext = true
            minDate!!.setDate(year, month, day, isLeapMonth)
            minDate!!.addAmount(2, 125000 - currentItem, pickerMode)
            val gridViewMonth = binding.infiniteViewPagerMonth.findViewWithTag<GridView>("gridViewMonth$currentItem")
            if (gridViewMonth != null) {
                (gridViewMonth.adapter as MonthPagerAdapter.MonthGridAdapter).also { monthGridAdapter ->
                    monthGridAdapter.setDate(year, month)
                    monthGridAdapter.setAnimated(animate)
                    monthGridAdapter.notifyDataSetChanged()
                }
                val previousMonth = LunarDate(year, month, 1)
                previousMonth.addAmount(1, -1, pickerMode)
                if (previousMonth.year < 1800) {
                    previousMonth.setDate(2100, 11, 1)
                }
                val nextMonth = LunarDate(year, month, 1)
                nextMonth.addAmount(1, 1, pickerMode)
                if (nextMonth.year > 2100) {
                    nextMonth.setDate(1800, 0, 1)
                }
                (binding.infiniteViewPagerMonth.findViewWithTag<View>("gridViewMonth" + (currentItem - 1)) as GridView).also { gridView ->
                    (gridView.adapter as MonthPagerAdapter.MonthGridAdapter).setDate(
                        previousMonth.year, previousMonth.month
                    )
                }
                (binding.infiniteViewPagerMonth.findViewWithTag<View>("gridViewMonth" + (currentItem + 1)) as GridView).also { gridView2 ->
                    (gridView2.adapter as MonthPagerAdapter.MonthGridAdapter).setDate(
                        nextMonth.year, nextMonth.month
                    )
                }
            }
        }

        /**
         * Points the year pager at the year of the given date and refreshes it. The year of the
         * current page is read before the update; if updatePage then reports a different year, the
         * page content changes entirely and the refresh is not animated. The weekday title is
         * updated even when no grid view is found.
         */
        private fun updateYearPager(year: Int, month: Int, day: Int, isLeapMonth: Boolean, animate: Boolean) {
            val currentItem = binding.infiniteViewPagerYear.currentItem
            val yearForPage = yearAdapter!!.getYearForPage(currentItem)
            // Only the adapter of the visible day or month pager receives the date.
            if (pickerMode == 5) {
                monthAdapter!!.setSelectedDate(year, month, day, isLeapMonth)
            } else {
                monthDayAdapter!!.setDayOfMonth(year, month, day, isLeapMonth)
            }
            yearAdapter!!.setSelectedDate(year, month, day, isLeapMonth)
            yearAdapter!!.setCurrentDate(year, month, day, isLeapMonth, currentItem)
            yearAdapter!!.refreshNextPage = true
            yearAdapter!!.refreshPreviousPage = true
            // selectedDate is set here without the leap flag.
            selectedDate!!.setDate(year, month, day)
            if (binding.infiniteViewPagerYear.findViewWithTag<View>("gridViewYear$currentItem") != null) {
                val yearGridAdapter = (binding.infiniteViewPagerYear.findViewWithTag<View>("gridViewYear$currentItem") as GridView)
                    .adapter as YearPagerAdapter.YearGridAdapter
                // Returns the year the page now shows. It is used both for the animation choice
                // and as the base for the neighbouring years.
                val updatePage = yearGridAdapter.updatePage(year)
                if (updatePage != yearForPage) {
                    yearGridAdapter.setAnimated(false)
                } else {
                    yearGridAdapter.setAnimated(animate)
                }
                yearGridAdapter.notifyDataSetChanged()
                val minPageYear = yearAdapter!!.minPageYear
                val maxPageYear = yearAdapter!!.maxPageYear
                // Calendar is used only for year arithmetic, and only its YEAR field is read back.
                val calendarInstance = Calendar.getInstance()
                // Neighbouring pages sit 9 years away, e.g. 2000 gives 1991 and 2009.
                calendarInstance[updatePage, month] = day
                calendarInstance.add(Calendar.YEAR, -9)
                // A neighbouring year below minPageYear wraps to maxPageYear, and the next page
                // does the opposite.
                if (calendarInstance[Calendar.YEAR] < minPageYear) {
                    calendarInstance[Calendar.YEAR] = maxPageYear
                }
                (binding.infiniteViewPagerYear.findViewWithTag<View>("gridViewYear" + (currentItem - 1)) as GridView)
                    .also { gridView2 ->
                        (gridView2.adapter as YearPagerAdapter.YearGridAdapter).updatePage(calendarInstance[Calendar.YEAR])
                    }
                val calendarInstance2 = Calendar.getInstance()
                calendarInstance2[updatePage, month] = day
                calendarInstance2.add(Calendar.YEAR, 9)
                if (calendarInstance2[Calendar.YEAR] > maxPageYear) {
                    calendarInstance2[Calendar.YEAR] = minPageYear
                }
                (binding.infiniteViewPagerYear.findViewWithTag<View>("gridViewYear" + (currentItem + 1)) as GridView)
                    .also { gridView3 ->
                        (gridView3.adapter as YearPagerAdapter.YearGridAdapter).updatePage(calendarInstance2[Calendar.YEAR])
                    }
            }
            updateTitleDate(year, month, day, isLeapMonth)
        }

        private fun applyThemeColors(context: Context) {
            // widgetTheme 1, which is also the default when unset, uses titleBackground and fixed
            // switch colours. Any other value uses the _dark resources.
            if (context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("widgetTheme", 1) == 1) {
                // In this branch themeColor and the switch colours are fixed values, and only the
                // title background comes from resources.
                themeColor = Color.parseColor("#909090")
                binding.layoutTitleGeneral.setBackgroundColor(
                    ResourcesCompat.getColor(
                        context.resources, R.color.titleBackground, null
                    )
                )
                binding.switchLeapMonth.setTrackColors(context, Color.parseColor("#91dafa"), Color.parseColor("#6F6F6F"))
                binding.switchLeapMonth.setThumbColors(context, Color.parseColor("#FFFFFF"), Color.parseColor("#D0D0D0"))
            } else {
                themeColor = Color.parseColor("#a0a0a0")
                binding.layoutTitleGeneral.setBackgroundColor(
                    ResourcesCompat.getColor(
                        res, R.color.titleBackground_dark, null
                    )
                )
                binding.switchLeapMonth.setTrackColors(context, Color.WHITE, Color.GRAY)
                binding.switchLeapMonth.setThumbColors(
                    context,
                    ResourcesCompat.getColor(res, R.color.dialogAction_dark, null),
                    Color.LTGRAY
                )
            }
            binding.switchLeapMonth.setPadding(0, 0, ThemeUtils.dpToPx(context, 9), 0)
        }

        /**
         * Only the year field starts with the touch listener. As focus moves, onTouch passes the
         * listener between the year field and the month and day fields.
         */
        private fun setupListeners() {
            binding.editTextYear.onFocusChangeListener = this
            binding.editTextMonth.onFocusChangeListener = this
            binding.editTextDay.onFocusChangeListener = this
            binding.switchLeapMonth.setOnCheckedChangeListener(this)
            binding.imageViewSolarOrLunar.setOnClickListener(this)
            binding.editTextYear.setOnTouchListener(this)
        }

        /**
         * Month and day are highlighted together, whichever of the two has focus. On gaining
         * focus, the year and month text are also tidied from the selected date, unless
         * MonthKeyListener moved focus here. The flag is cleared on every focus gain.
         */
        private fun updateDayHighlight(hasFocus: Boolean) {
            if (hasFocus) {
                binding.editTextMonth.setTextColor(calendarView.getTextHighlightColor())
                binding.textViewDotRightOfEditTextMonth.setTextColor(calendarView.getTextHighlightColor())
                binding.editTextDay.setTextColor(calendarView.getTextHighlightColor())
                binding.textViewDotRightOfEditTextDay.setTextColor(calendarView.getTextHighlightColor())
                if (monthDayAdapter != null && !dayInputEdited) {
                    val lunarDate = monthDayAdapter!!.selectedDate
                        .clone() as LunarDate
                    updateYearText(lunarDate)
                    updateMonthText(lunarDate)
                }
                dayInputEdited = false
                return
            }
            binding.editTextMonth.setTextColor(titleUnselectedColor)
            binding.textViewDotRightOfEditTextMonth.setTextColor(titleUnselectedColor)
            binding.editTextDay.setTextColor(titleUnselectedColor)
            binding.textViewDotRightOfEditTextDay.setTextColor(titleUnselectedColor)
        }

        /**
         * Same as updateDayHighlight for the month field. The year and day text are tidied unless
         * DayKeyListener moved focus here.
         */
        private fun updateMonthHighlight(hasFocus: Boolean) {
            if (hasFocus) {
                binding.editTextMonth.setTextColor(calendarView.getTextHighlightColor())
                binding.textViewDotRightOfEditTextMonth.setTextColor(calendarView.getTextHighlightColor())
                binding.editTextDay.setTextColor(calendarView.getTextHighlightColor())
                binding.textViewDotRightOfEditTextDay.setTextColor(calendarView.getTextHighlightColor())
                if (monthDayAdapter != null && !monthInputEdited) {
                    val lunarDate = monthDayAdapter!!.selectedDate.clone() as LunarDate
                    updateYearText(lunarDate)
                    updateDayText(lunarDate)
                }
                monthInputEdited = false
                return
            }
            binding.editTextMonth.setTextColor(titleUnselectedColor)
            binding.textViewDotRightOfEditTextMonth.setTextColor(titleUnselectedColor)
            binding.editTextDay.setTextColor(titleUnselectedColor)
            binding.textViewDotRightOfEditTextDay.setTextColor(titleUnselectedColor)
        }

        /**
         * Focus on the year field swaps the lower area for the year pager. The day grid block, or
         * the month pager in mode 5, scales out while the year pager scales in, and losing focus
         * reverses this. On gaining focus, the month and day text are tidied from the selected
         * date.
         */
        private fun animateYearPicker(hasFocus: Boolean) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_normal_to_bigger_fade_out)
            val animation2 = AnimationUtils.loadAnimation(context, R.anim.anim_scale_bigger_to_normal_fade_in)
            val animation3 = AnimationUtils.loadAnimation(context, R.anim.anim_scale_out)
            val animation4 = AnimationUtils.loadAnimation(context, R.anim.anim_scale_in)
            if (hasFocus) {
                binding.editTextYear.setTextColor(calendarView.getTextHighlightColor())
                binding.textViewDotRightOfEditTextYear.setTextColor(calendarView.getTextHighlightColor())
                binding.infiniteViewPagerYear.startAnimation(animation2)
                binding.infiniteViewPagerYear.visibility = VISIBLE
                if (pickerMode == 5) {
                    binding.infiniteViewPagerMonth.startAnimation(animation3)
                    binding.infiniteViewPagerMonth.visibility = GONE
                } else {
                    binding.linearLayoutMonthDay.startAnimation(animation3)
                    binding.linearLayoutMonthDay.visibility = GONE
                }
                // monthDayAdapter is read in mode 5 too, since applyDate creates it in every mode.
                if (monthDayAdapter != null) {
                    val lunarDate = monthDayAdapter!!.selectedDate.clone() as LunarDate
                    updateMonthText(lunarDate)
                    updateDayText(lunarDate)
                }
            } else {
                binding.editTextYear.setTextColor(titleUnselectedColor)
                binding.textViewDotRightOfEditTextYear.setTextColor(titleUnselectedColor)
                binding.infiniteViewPagerYear.startAnimation(animation)
                binding.infiniteViewPagerYear.visibility = GONE
                if (pickerMode == 5) {
                    binding.infiniteViewPagerMonth.startAnimation(animation4)
                    binding.infiniteViewPagerMonth.visibility = VISIBLE
                } else {
                    binding.linearLayoutMonthDay.startAnimation(animation4)
                    binding.linearLayoutMonthDay.visibility = VISIBLE
                }
            }
        }

        // Fills the day field from the date when it is empty or zero, otherwise pads it to two digits.
        private fun updateDayText(lunarDate: LunarDate) {
            // For example, the text 7 is rewritten as 07, and an empty field with the date's day
            // 15 becomes 15.
            if (binding.editTextDay.text.toString() != "" && binding.editTextDay.text.toString().toInt() != 0) {
                val parseInt = binding.editTextDay.text.toString().toInt()
                binding.editTextDay.setText(if (parseInt < 10) "0$parseInt" else parseInt.toString())
            } else {
                val dayOfMonth = lunarDate.day
                binding.editTextDay.setText(if (dayOfMonth < 10) "0$dayOfMonth" else dayOfMonth.toString())
            }
        }

        // Fills the month field from the date when it is empty or zero, otherwise pads it to two digits.
        private fun updateMonthText(lunarDate: LunarDate) {
            if (binding.editTextMonth.text.toString() != "" && binding.editTextMonth.text.toString().toInt() != 0) {
                val parseInt = binding.editTextMonth.text.toString().toInt()
                binding.editTextMonth.setText(if (parseInt < 10) "0$parseInt" else parseInt.toString())
            } else {
                // The date's month is 0-based, so month 0 shows as 01.
                val monthNumber = lunarDate.month + 1
                binding.editTextMonth.setText(if (monthNumber < 10) "0$monthNumber" else monthNumber.toString())
            }
        }

        // Restores the year field when it is empty or not yet a four-digit year.
        private fun updateYearText(lunarDate: LunarDate) {
            // Any value under 1000, such as 20 while the user is still typing, counts as
            // unfinished and is replaced by the date's year.
            if (binding.editTextYear.text.toString() == ""
                || binding.editTextYear.text.toString().toInt() < 1000
            ) {
                binding.editTextYear.setText(lunarDate.year.toString())
            }
        }

        /**
         * Creates the mode 5 month-only pager around a clone of the date. It installs a page
         * listener that refreshes each incoming page once after each update.
         */
        private fun setupMonthPager(lunarDate: LunarDate) {
            val context = context
            val clonedDate = lunarDate.clone() as LunarDate
            val calendarMode = pickerMode
            monthAdapter = MonthPagerAdapter(context, clonedDate, calendarMode)
            // A tap on a month cell writes the month and the year into the header. Filters are
            // switched off first because TextView.setText runs the text through the input filters,
            // and the key listeners would otherwise treat the write as typing and navigate again.
            monthAdapter!!.setOnDateSelectedListener { year, month, day, isLeapMonth ->
                setFiltersEnabled(false)
                binding.editTextMonth.setText(if (month + 1 < 10) "0${month + 1}" else "${month + 1}")
                if (binding.editTextMonth.hasFocus()) {
                    binding.editTextMonth.setSelection(binding.editTextMonth.text.toString().length)
                }
                binding.editTextYear.setText(year.toString())
                updateYearPager(year, month, day, isLeapMonth, false)
                setFiltersEnabled(true)
            }
            binding.infiniteViewPagerMonth.adapter = monthAdapter
            binding.infiniteViewPagerMonth.overScrollMode = OVER_SCROLL_NEVER
            binding.infiniteViewPagerMonth.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                // Track the furthest page refreshed in each direction during one drag, so that
                // each incoming page is refreshed at most once per drag. Both start at 125000.
                private var forwardPage = 125000
                private var backwardPage = 125000

                override fun onPageScrolled(i: Int, f: Float, i2: Int) {
                    // A position i with an offset between 0 and 0.5 means the page after i is
                    // moving in; for example, i = 125000 at 0.1 refers to 125001. The overflowPrev
                    // flag, which updateMonthPager sets, limits the refresh to once per update.
                    if (forwardPage < i + 1 && f > 0.0f && f < 0.5f) {
                        forwardPage = i + 1
                        val gridView = binding.infiniteViewPagerMonth.findViewWithTag<GridView>("gridViewMonth$forwardPage")
                        if (monthAdapter!!.overflowPrev) {
                            monthAdapter!!.overflowPrev = false
                            (gridView.adapter as MonthPagerAdapter.MonthGridAdapter).notifyDataSetChanged()
                        }
                    } else if (backwardPage > i && f > 0.5f && f < 1.0f) {
                        // An offset between 0.5 and 1 means page i itself is moving in from the
                        // side before the current page; for example, i = 124999 at 0.9 while
                        // leaving 125000.
                        backwardPage = i
                        val gridView2 = binding.infiniteViewPagerMonth.findViewWithTag<GridView>("gridViewMonth$i")
                        if (monthAdapter!!.overflowNext) {
                            monthAdapter!!.overflowNext = false
                            (gridView2.adapter as MonthPagerAdapter.MonthGridAdapter).notifyDataSetChanged()
                        }
                    }
                }

                // Once the pager settles, both markers reset to the current page so the next drag
                // refreshes again.
                override fun onPageScrollStateChanged(state: Int) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        forwardPage = binding.infiniteViewPagerMonth.currentItem
                        backwardPage = binding.infiniteViewPagerMonth.currentItem
                    }
                }

                override fun onPageSelected(i: Int) {}
            })
            binding.infiniteViewPagerMonth.setOnTouchListener(this)
        }

        /**
         * Creates the month-day pager around a clone of the date. Its cell listener fills the
         * header, and its page listener refreshes, wraps and fades pages during drags.
         */
        private fun setupMonthDayPager(lunarDate: LunarDate) {
            val context = context
            val clonedDate = lunarDate.clone() as LunarDate
            val calendarMode = pickerMode
            monthDayAdapter = LunarPagerAdapter(context, clonedDate, calendarMode)
            // A tap on a day cell fills the month and day with two digits, sets the weekday, syncs
            // the leap switch, keeps the caret at the end of a focused field and moves the year
            // pager. All of this runs with filters off, so the writes do not trigger the key
            // listeners.
            monthDayAdapter!!.setOnDateSelectedListener { year, month, day, isLeapMonth ->
                setFiltersEnabled(false)
                binding.editTextMonth.setText(if (month + 1 < 10) "0${month + 1}" else "${month + 1}")
                binding.editTextDay.setText(if (day < 10) "0$day" else "$day")
                // In mode 3 the weekday comes from the solar date that LunarCalendar gives for the
                // lunar year and month with day 1. That date is parsed from a year-month-day
                // string whose month is 1-based.
                if (pickerMode == 3) {
                    val solarString = lunarCalendar.toSolarString(year, month + 1, 1, isLeapMonth)
                    val calendarInstance = Calendar.getInstance()
                    calendarInstance[
                        solarString.split("-").toTypedArray()[0].toInt(),
                        solarString.split("-").toTypedArray()[1].toInt() - 1
                    ] = solarString.split("-").toTypedArray()[2].toInt()
                    binding.textViewWeek.text = formatter.weekdayShortName(
                        calendarInstance[Calendar.YEAR], calendarInstance[Calendar.MONTH], calendarInstance[Calendar.DAY_OF_MONTH]
                    )
                } else {
                    binding.textViewWeek.text = formatter.weekdayShortName(year, month, day)
                }
                updateLeapMonthSwitch(year, month, isLeapMonth)
                Logger.logger.log(
                    "binding.editTextMonth.hasFocus(): ${binding.editTextMonth.hasFocus()}"
                )
                if (binding.editTextMonth.hasFocus()) {
                    binding.editTextMonth.setSelection(
                        binding.editTextMonth.text.toString().length
                    )
                } else if (binding.editTextDay.hasFocus()) {
                    binding.editTextDay.setSelection(
                        binding.editTextDay.text.toString().length
                    )
                }
                binding.editTextYear.setText(year.toString())
                updateYearPager(year, month, day, isLeapMonth, false)
                setFiltersEnabled(true)
            }
            binding.infiniteViewPagerMonthDay.adapter = monthDayAdapter
            binding.infiniteViewPagerMonthDay.overScrollMode = OVER_SCROLL_NEVER
            binding.infiniteViewPagerMonthDay.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                private var forwardPage = 125000
                private var backwardPage = 125000

                // Dragging forward: the date of page i + 1 is maxDate plus (i + 1 - 125000) steps.
                override fun onPageScrolled(i: Int, f: Float, i2: Int) {
                    if (forwardPage < i + 1 && f > 0.0f && f < 0.5f) {
                        forwardPage = i + 1
                        val linearLayout = binding.infiniteViewPagerMonthDay.findViewWithTag<LinearLayout>("linearLayoutGridView$i")
                        val linearLayout2 = binding.infiniteViewPagerMonthDay.findViewWithTag<LinearLayout>("linearLayoutGridView$forwardPage")
                        val gridView = binding.infiniteViewPagerMonthDay.findViewWithTag<GridView>("gridViewMonthDay$forwardPage")
                        val textView = binding.infiniteViewPagerMonthDay.findViewWithTag<TextView>("textViewYearMonth$i")
                        val textView2 = binding.infiniteViewPagerMonthDay.findViewWithTag<TextView>("textViewYearMonth$forwardPage")
                        val lunarDate = maxDate!!.clone() as LunarDate
                        val offset = i + 1 - 125000
                        lunarDate.addAmount(2, offset, pickerMode)
                        // After 2100, the incoming page wraps to day 1 of the same month in 1800.
                        // maxDate is then re-anchored so that adding the same offset lands on the
                        // wrapped date: with offset 3, for example, maxDate is set to that date
                        // and moved back 3 steps. The grid and the adapter for page i + 1 are then
                        // pointed at the wrapped month.
                        if (lunarDate.year > 2100) {
                            monthDayAdapter!!.movedForward = false
                            lunarDate.setDate(1800, lunarDate.month, 1)
                            maxDate!!.setDate(1800, lunarDate.month, 1)
                            maxDate!!.addAmount(2, -offset, pickerMode)
                            val gridAdapter = gridView.adapter as LunarPagerAdapter.MonthDayAdapter
                            gridAdapter.updateDate(
                                lunarDate.year, lunarDate.month, lunarDate.isLeapMonth
                            )
                            monthDayAdapter!!.setYearMonth(lunarDate.year, lunarDate.month, i + 1)
                            gridAdapter.notifyDataSetChanged()
                        } else if (monthDayAdapter!!.movedForward) {
                            monthDayAdapter!!.movedForward = false
                            (gridView.adapter as LunarPagerAdapter.MonthDayAdapter).notifyDataSetChanged()
                        }
                        // Outside modes 1 and 2, both grids dim to 0.3 opacity during the drag and
                        // both year-month labels appear. An AlphaAnimation from 0.3 to 0.3 with
                        // fillAfter holds that level until the idle handler replaces it.
                        if (pickerMode != 1 && pickerMode != 2) {
                            val alphaAnimation = AlphaAnimation(0.3f, 0.3f)
                            alphaAnimation.fillAfter = true
                            if (linearLayout.animation != null) linearLayout.clearAnimation()
                            if (textView.animation != null) textView.clearAnimation()
                            if (textView2.animation != null) textView2.clearAnimation()
                            linearLayout.startAnimation(alphaAnimation)
                            linearLayout2.startAnimation(alphaAnimation)
                            textView.visibility = VISIBLE
                            textView2.visibility = VISIBLE
                        }
                    } else if (backwardPage > i && f > 0.5f && f < 1.0f) {
                        // Dragging backward mirrors the forward case with offset i - 125000.
                        // Before 1800 the page wraps to 2100, and maxDate is re-anchored in the
                        // same way.
                        backwardPage = i
                        val linearLayout3 = binding.infiniteViewPagerMonthDay.findViewWithTag<LinearLayout>("linearLayoutGridView${binding.infiniteViewPagerMonthDay.currentItem}")
                        val linearLayout4 = binding.infiniteViewPagerMonthDay.findViewWithTag<LinearLayout>("linearLayoutGridView$i")
                        val gridView2 = binding.infiniteViewPagerMonthDay.findViewWithTag<GridView>("gridViewMonthDay$i")
                        val textView3 = binding.infiniteViewPagerMonthDay.findViewWithTag<TextView>("textViewYearMonth${binding.infiniteViewPagerMonthDay.currentItem}")
                        val textView4 = binding.infiniteViewPagerMonthDay.findViewWithTag<TextView>("textViewYearMonth$i")
                        val lunarDate2 = maxDate!!.clone() as LunarDate
                        val offset2 = i - 125000
                        lunarDate2.addAmount(2, offset2, pickerMode)
                        if (lunarDate2.year < 1800) {
                            monthDayAdapter!!.movedBackward = false
                            lunarDate2.setDate(2100, lunarDate2.month, 1)
                            maxDate!!.setDate(2100, lunarDate2.month, 1)
                            maxDate!!.addAmount(2, -offset2, pickerMode)
                            val gridAdapter2 = gridView2.adapter as LunarPagerAdapter.MonthDayAdapter
                            gridAdapter2.updateDate(
                                lunarDate2.year, lunarDate2.month, lunarDate2.isLeapMonth
                            )
                            monthDayAdapter!!.setYearMonth(lunarDate2.year, lunarDate2.month, i)
                            gridAdapter2.notifyDataSetChanged()
                        } else if (monthDayAdapter!!.movedBackward) {
                            monthDayAdapter!!.movedBackward = false
                            (gridView2.adapter as LunarPagerAdapter.MonthDayAdapter).notifyDataSetChanged()
                        }
                        if (pickerMode != 1 && pickerMode != 2) {
                            val alphaAnimation2 = AlphaAnimation(0.3f, 0.3f)
                            alphaAnimation2.fillAfter = true
                            if (linearLayout3.animation != null) linearLayout3.clearAnimation()
                            if (textView3.animation != null) textView3.clearAnimation()
                            if (textView4.animation != null) textView4.clearAnimation()
                            linearLayout3.startAnimation(alphaAnimation2)
                            linearLayout4.startAnimation(alphaAnimation2)
                            textView3.visibility = VISIBLE
                            textView4.visibility = VISIBLE
                        }
                    }
                }

                // When the pager settles, both markers move to the current page. Outside modes 1
                // and 2, the label fades out and the grid returns to full opacity over 300 ms,
                // both keeping their end state.
                override fun onPageScrollStateChanged(state: Int) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        forwardPage = binding.infiniteViewPagerMonthDay.currentItem
                        backwardPage = binding.infiniteViewPagerMonthDay.currentItem
                        if (pickerMode != 1 && pickerMode != 2) {
                            val textView = binding.infiniteViewPagerMonthDay.findViewWithTag<TextView>(
                                "textViewYearMonth${binding.infiniteViewPagerMonthDay.currentItem}"
                            )
                            val linearLayout = binding.infiniteViewPagerMonthDay.findViewWithTag<LinearLayout>(
                                "linearLayoutGridView${binding.infiniteViewPagerMonthDay.currentItem}"
                            )
                            val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
                            alphaAnimation.duration = 300L
                            alphaAnimation.fillAfter = true
                            textView.startAnimation(alphaAnimation)
                            val alphaAnimation2 = AlphaAnimation(0.3f, 1.0f)
                            alphaAnimation2.duration = 300L
                            alphaAnimation2.fillAfter = true
                            linearLayout.startAnimation(alphaAnimation2)
                        }
                    }
                }

                override fun onPageSelected(i: Int) {}
            })
            binding.infiniteViewPagerMonthDay.setOnTouchListener(this)
        }

        /**
         * Creates the year pager around a clone of the date. It has a cell listener and the same
         * once-per-update refresh of incoming pages as the other pagers.
         */
        private fun setupYearPager(lunarDate: LunarDate) {
            val context = context
            val clonedDate = lunarDate.clone() as LunarDate
            val calendarMode = pickerMode
            yearAdapter = YearPagerAdapter(context, clonedDate, calendarMode)
            // A tap on a year cell writes the year and month and syncs the leap switch. In mode 5
            // it then moves the month-only pager; in other modes it writes the day and moves the
            // month-day pager.
            yearAdapter!!.setOnDateChangedListener { year, month, day, isLeapMonth ->
                setFiltersEnabled(false)
                binding.editTextYear.setText(year.toString())
                binding.editTextMonth.setText(if (month + 1 < 10) "0${month + 1}" else "${month + 1}")
                if (binding.editTextYear.hasFocus()) {
                    binding.editTextYear.setSelection(binding.editTextYear.text.toString().length)
                }
                updateLeapMonthSwitch(year, month, isLeapMonth)
                if (pickerMode == 5) {
                    updateMonthPager(year, month, day, isLeapMonth, false)
                } else {
                    binding.editTextDay.setText(if (day < 10) "0$day" else "$day")
                    updateMonthView(year, month, day, isLeapMonth, false)
                }
                setFiltersEnabled(true)
            }
            binding.infiniteViewPagerYear.adapter = yearAdapter
            binding.infiniteViewPagerYear.overScrollMode = OVER_SCROLL_NEVER
            binding.infiniteViewPagerYear.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                private var forwardPage = 125000
                private var backwardPage = 125000

                override fun onPageScrolled(i: Int, f: Float, i2: Int) {
                    if (forwardPage < i + 1 && f > 0.0f && f < 0.5f) {
                        forwardPage = i + 1
                        val gridView = binding.infiniteViewPagerYear.findViewWithTag<GridView>("gridViewYear$forwardPage")
                        // updateYearPager sets refreshNextPage and refreshPreviousPage, and the
                        // first refresh in each direction clears them.
                        if (yearAdapter!!.refreshNextPage) {
                            yearAdapter!!.refreshNextPage = false
                            (gridView.adapter as YearPagerAdapter.YearGridAdapter).notifyDataSetChanged()
                        }
                    } else if (backwardPage > i && f > 0.5f && f < 1.0f) {
                        backwardPage = i
                        val gridView2 = binding.infiniteViewPagerYear.findViewWithTag<GridView>("gridViewYear$i")
                        if (yearAdapter!!.refreshPreviousPage) {
                            yearAdapter!!.refreshPreviousPage = false
                            (gridView2.adapter as YearPagerAdapter.YearGridAdapter).notifyDataSetChanged()
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        forwardPage = binding.infiniteViewPagerYear.currentItem
                        backwardPage = binding.infiniteViewPagerYear.currentItem
                    }
                }

                override fun onPageSelected(i: Int) {}
            })
            binding.infiniteViewPagerYear.setOnTouchListener(this)
        }

        /**
         * Shows the leap-month label in parentheses.
         */
        private fun updateLeapMonthLabel() {
            binding.textViewLeapMonth.text = "(" + res.getString(R.string.leap_month) + ")"
        }

        /**
         * Writes the weekday name into the header. Mode 3 dates are lunar, so they are first
         * turned into a solar year-month-day string, and its 1-based month is reduced by one for
         * Calendar. Other modes pass the date unchanged.
         */
        private fun updateTitleDate(year: Int, month: Int, day: Int, isLeapMonth: Boolean) {
            if (pickerMode == 3) {
                val solarString = lunarCalendar.toSolarString(year, month + 1, day, isLeapMonth)
                val calendarInstance = Calendar.getInstance()
                calendarInstance[
                    solarString.split("-").toTypedArray()[0].toInt(),
                    solarString.split("-").toTypedArray()[1].toInt() - 1
                ] = solarString.split("-").toTypedArray()[2].toInt()
                binding.textViewWeek.text = formatter.weekdayShortName(
                    calendarInstance[Calendar.YEAR], calendarInstance[Calendar.MONTH], calendarInstance[Calendar.DAY_OF_MONTH]
                )
            } else {
                binding.textViewWeek.text = formatter.weekdayShortName(year, month, day)
            }
        }

        /**
         * The quarter is set only when a quarter mode is active.
         */
        private fun updateQuarterPickers(year: Int, quarterMode: Int, quarter: Int) {
            binding.numberPickerYear.value = year
            if (quarterMode != 0) binding.numberPickerQuarter.value = quarter
        }

        /**
         * Fills the weekday header list and arranges the header fields in the date order that
         * DatePickerHelper reports. The keyboard's NEXT action follows the same order.
         */
        private fun setupQuarterList() {
            val recyclerViewWeek = binding.recyclerViewWeek
            val weekHeaderVisibility: Int
            // The weekday header is VISIBLE in every mode except 1, 2 and 6, which get GONE.
            if (pickerMode != 1
                && pickerMode != 2
                && pickerMode != 6
            ) {
                val quarterAdapter = QuarterAdapter()
                binding.recyclerViewWeek.adapter = quarterAdapter
                // The list holds the weekday names in the order the formatter returns them.
                quarterAdapter.submitList(formatter.weekdayNamesOrdered().toList())
                weekHeaderVisibility = VISIBLE
            } else {
                weekHeaderVisibility = GONE
            }
            recyclerViewWeek.visibility = weekHeaderVisibility
            val dateOrder = fontHelper.getDateOrder()
            // dateOrder 1 chains year, month, day and weekday after the solar/lunar icon.
            if (dateOrder == 1) {
                var layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.addRule(RelativeLayout.RIGHT_OF, binding.imageViewSolarOrLunar.id)
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                binding.editTextYear.layoutParams = layoutParams
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.addRule(RelativeLayout.RIGHT_OF, binding.textViewDotRightOfEditTextYear.id)
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                binding.editTextMonth.layoutParams = layoutParams
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.addRule(RelativeLayout.RIGHT_OF, binding.textViewDotRightOfEditTextMonth.id)
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                binding.editTextDay.layoutParams = layoutParams
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.addRule(RelativeLayout.RIGHT_OF, binding.textViewDotRightOfEditTextDay.id)
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                binding.textViewWeek.layoutParams = layoutParams
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.addRule(RelativeLayout.RIGHT_OF, binding.textViewWeek.id)
                layoutParams.addRule(RelativeLayout.LEFT_OF, binding.switchLeapMonth.id)
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                binding.textViewLeapMonth.layoutParams = layoutParams
                // IME action NEXT walks the fields in screen order and DONE ends on the last one.
                // The dot after the last field is hidden.
                binding.editTextYear.imeOptions = EditorInfo.IME_ACTION_NEXT
                binding.editTextYear.nextFocusDownId = binding.editTextMonth.id
                binding.editTextMonth.imeOptions = EditorInfo.IME_ACTION_NEXT
                binding.editTextMonth.nextFocusDownId = binding.editTextDay.id
                binding.editTextDay.imeOptions = EditorInfo.IME_ACTION_DONE
                binding.textViewDotRightOfTextViewWeek.visibility = GONE
                return
            }
            // Date order 2 places day, month and year after the dot that follows the weekday. The
            // day is entered first, and the year's trailing dot is hidden.
            if (dateOrder == 2) {
                var layoutParams2 = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams2.addRule(RelativeLayout.RIGHT_OF, binding.textViewDotRightOfTextViewWeek.id)
                layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL)
                binding.editTextDay.layoutParams = layoutParams2
                layoutParams2 = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams2.addRule(RelativeLayout.RIGHT_OF, binding.textViewDotRightOfEditTextDay.id)
                layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL)
                binding.editTextMonth.layoutParams = layoutParams2
                layoutParams2 = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams2.addRule(RelativeLayout.RIGHT_OF, binding.textViewDotRightOfEditTextMonth.id)
                layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL)
                binding.editTextYear.layoutParams = layoutParams2
                layoutParams2 = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams2.addRule(RelativeLayout.RIGHT_OF, binding.editTextYear.id)
                layoutParams2.addRule(RelativeLayout.LEFT_OF, binding.switchLeapMonth.id)
                layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL)
                binding.textViewLeapMonth.layoutParams = layoutParams2
                binding.editTextDay.imeOptions = EditorInfo.IME_ACTION_NEXT
                binding.editTextDay.nextFocusDownId = binding.editTextMonth.id
                binding.editTextMonth.imeOptions = EditorInfo.IME_ACTION_NEXT
                binding.editTextMonth.nextFocusDownId = binding.editTextYear.id
                binding.editTextYear.imeOptions = EditorInfo.IME_ACTION_DONE
                binding.textViewDotRightOfEditTextYear.visibility = GONE
                return
            }
            // Any other date order places month, day and year after the weekday's dot. The month
            // is entered first, and the year takes DONE.
            var layoutParams3 = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            layoutParams3.addRule(RelativeLayout.RIGHT_OF, binding.textViewDotRightOfTextViewWeek.id)
            layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL)
            binding.editTextMonth.layoutParams = layoutParams3
            layoutParams3 = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            layoutParams3.addRule(RelativeLayout.RIGHT_OF, binding.textViewDotRightOfEditTextMonth.id)
            layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL)
            binding.editTextDay.layoutParams = layoutParams3
            layoutParams3 = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            layoutParams3.addRule(RelativeLayout.RIGHT_OF, binding.textViewDotRightOfEditTextDay.id)
            layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL)
            binding.editTextYear.layoutParams = layoutParams3
            layoutParams3 = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            layoutParams3.addRule(RelativeLayout.RIGHT_OF, binding.editTextYear.id)
            layoutParams3.addRule(RelativeLayout.LEFT_OF, binding.switchLeapMonth.id)
            layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL)
            binding.textViewLeapMonth.layoutParams = layoutParams3
            binding.editTextMonth.imeOptions = EditorInfo.IME_ACTION_NEXT
            binding.editTextMonth.nextFocusDownId = binding.editTextDay.id
            binding.editTextDay.imeOptions = EditorInfo.IME_ACTION_NEXT
            binding.editTextDay.nextFocusDownId = binding.editTextYear.id
            binding.editTextYear.imeOptions = EditorInfo.IME_ACTION_DONE
            binding.textViewDotRightOfEditTextYear.visibility = GONE
        }

        /**
         * Switching off clears every filter, including the length caps, so programmatic text is
         * written unchanged. Switching on installs fresh wrappers around the kept key listeners,
         * with caps of 4 digits for years and 2 for month and day. The key listeners are created
         * only here.
         */
        private fun setFiltersEnabled(enabled: Boolean) {
            if (enabled) {
                if (yearFilter == null) yearFilter = YearKeyListener()
                if (monthFilter == null) monthFilter = MonthKeyListener()
                if (dayFilter == null) dayFilter = DayKeyListener()
                binding.editTextYear.filters = arrayOf<InputFilter>(YearInputFilter(), InputFilter.LengthFilter(4))
                binding.editTextYearForYearQuarter.filters = arrayOf<InputFilter>(YearInputFilter(), InputFilter.LengthFilter(4))
                binding.editTextMonth.filters = arrayOf<InputFilter>(MonthInputFilter(), InputFilter.LengthFilter(2))
                binding.editTextDay.filters = arrayOf<InputFilter>(DayInputFilter(), InputFilter.LengthFilter(2))
                return
            }
            binding.editTextYear.filters = arrayOf<InputFilter>()
            binding.editTextYearForYearQuarter.filters = arrayOf<InputFilter>()
            binding.editTextMonth.filters = arrayOf<InputFilter>()
            binding.editTextDay.filters = arrayOf<InputFilter>()
        }

        /**
         * Shows the leap switch only in mode 3, for a year and month that have a leap month,
         * fading it in or out over 150 ms. It syncs the switch's checked state and the label with
         * isLeapMonth. When the switch is hidden here, it is also unchecked.
         */
        private fun updateLeapMonthSwitch(year: Int, month: Int, isLeapMonth: Boolean) {
            if (pickerMode == 3 && LunarCalendar.hasLeapMonthAt(year, month + 1)) {
                // A switch that is already visible is set with setCheckedWithoutListener, and a
                // newly shown one with setCheckedImmediatelyWithoutListener.
                if (binding.switchLeapMonth.visibility == VISIBLE) {
                    if (isLeapMonth && !binding.switchLeapMonth.isChecked) {
                        binding.switchLeapMonth.setCheckedWithoutListener(true)
                        binding.textViewLeapMonth.visibility = VISIBLE
                    } else if (!isLeapMonth && binding.switchLeapMonth.isChecked) {
                        binding.switchLeapMonth.setCheckedWithoutListener(false)
                        binding.textViewLeapMonth.visibility = GONE
                    }
                } else {
                    val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
                    alphaAnimation.duration = 150L
                    binding.switchLeapMonth.startAnimation(alphaAnimation)
                    binding.switchLeapMonth.visibility = VISIBLE
                    if (isLeapMonth && !binding.switchLeapMonth.isChecked) {
                        binding.switchLeapMonth.setCheckedImmediatelyWithoutListener(true)
                        binding.textViewLeapMonth.visibility = VISIBLE
                    } else if (!isLeapMonth && binding.switchLeapMonth.isChecked) {
                        binding.switchLeapMonth.setCheckedImmediatelyWithoutListener(false)
                        binding.textViewLeapMonth.visibility = GONE
                    }
                }
            } else if (binding.switchLeapMonth.visibility == VISIBLE) {
                val alphaAnimation2 = AlphaAnimation(1.0f, 0.0f)
                alphaAnimation2.duration = 150L
                binding.switchLeapMonth.startAnimation(alphaAnimation2)
                binding.switchLeapMonth.visibility = GONE
                if (binding.switchLeapMonth.isChecked) {
                    binding.switchLeapMonth.setCheckedImmediatelyWithoutListener(false)
                    binding.textViewLeapMonth.visibility = GONE
                }
            }
        }

        /**
         * Converts the mode 6 quarter choice into a month offset. quarterMode 2 gives the quarter
         * times 3, so quarter 2 gives 6. quarterMode 1 gives 0 for the first half and 6 for the
         * second. Any other mode gives 0. The year comes from the year picker.
         */
        val selectedYearMonth: Pair<Int, Int>
            get() {
                val quarterMode = preferences.getInt("quarterMode", 0)
                var monthOffset = 0
                if (quarterMode != 1) {
                    if (quarterMode == 2) monthOffset = binding.numberPickerQuarter.value * 3
                } else if (binding.numberPickerQuarter.value != 0) {
                    monthOffset = 6
                }
                return binding.numberPickerYear.value to monthOffset
            }

        /**
         * Sets up the whole picker for one date. It applies the mode overrides, stores the date in
         * the outer fields, seeds the anchor dates, builds the pagers and fills the header. Modes
         * 1 and 2 pin the year to 2000, and mode 2 also pins the month to 0.
         */
        fun applyDate(newDay: Int, newMonth: Int, newYear: Int, newLeapMonth: Boolean) {
            var newMonth = newMonth
            var newYear = newYear
            if (pickerMode == 1) {
                newYear = 2000
            } else if (pickerMode == 2) {
                newYear = 2000
                newMonth = 0
            }
            // The solar/lunar icon shows in mode 4, and in modes 5 and 6 only when the current
            // locale string contains ko.
            if (pickerMode == 4) {
                binding.imageViewSolarOrLunar.visibility = VISIBLE
            } else if (pickerMode == 5 || pickerMode == 6) {
                val locale = getCurrentLocale(res).toString()
                if (locale.contains("ko")) {
                    binding.imageViewSolarOrLunar.visibility = VISIBLE
                } else {
                    binding.imageViewSolarOrLunar.visibility = GONE
                }
            } else {
                binding.imageViewSolarOrLunar.visibility = GONE
            }
            year = newYear
            month = newMonth
            day = newDay
            leapMonth = newLeapMonth
            // The same lunarDate goes to all three pager setups, and each of them clones it.
            val lunarDate = LunarDate(newYear, newMonth, newDay, newLeapMonth)
            // viewEndDate and minDate start on day 1 without a leap flag, while selectedDate and
            // maxDate keep the full date.
            viewStartDate = lunarDate.clone() as LunarDate
            viewEndDate = LunarDate(newYear, newMonth, 1, false)
            selectedDate = LunarDate(newYear, newMonth, newDay, newLeapMonth)
            minDate = LunarDate(newYear, newMonth, 1, false)
            maxDate = LunarDate(newYear, newMonth, newDay, newLeapMonth)
            val layout = datePickerLayout
            if (layout != null) {
                // The month-only pager is built only in mode 5, so monthAdapter stays null in
                // other modes.
                layout.setupMonthDayPager(lunarDate)
                layout.setupYearPager(lunarDate)
                if (pickerMode == 5) {
                    layout.setupMonthPager(lunarDate)
                }
                // Filters are off while the fields are filled, so the key listeners do not
                // navigate.
                layout.setFiltersEnabled(false)
                layout.binding.editTextDay.setText(if (newDay >= 10) newDay.toString() else "0$newDay")
                val monthNumber = newMonth + 1
                layout.binding.editTextMonth.setText(if (monthNumber >= 10) monthNumber.toString() else "0$monthNumber")
                // A month or day field that already has focus gets the highlight colour here,
                // since no focus change will set it.
                if (layout.binding.editTextMonth.hasFocus() || layout.binding.editTextDay.hasFocus()) {
                    layout.binding.editTextMonth.setTextColor(layout.calendarView.getTextHighlightColor())
                    layout.binding.textViewDotRightOfEditTextMonth.setTextColor(layout.calendarView.getTextHighlightColor())
                    layout.binding.editTextDay.setTextColor(layout.calendarView.getTextHighlightColor())
                    layout.binding.textViewDotRightOfEditTextDay.setTextColor(layout.calendarView.getTextHighlightColor())
                }
                layout.binding.editTextYear.setText(newYear.toString())
                layout.updateTitleDate(newYear, newMonth, newDay, newLeapMonth)
                layout.setFiltersEnabled(true)
            }
            // In mode 3 the leap switch starts visible when the month has a leap month, and it is
            // checked only for a leap date.
            if (pickerMode == 3 && LunarCalendar.hasLeapMonthAt(newYear, newMonth + 1)) {
                binding.switchLeapMonth.visibility = VISIBLE
                if (newLeapMonth) {
                    binding.switchLeapMonth.setCheckedImmediatelyWithoutListener(true)
                    binding.textViewLeapMonth.visibility = VISIBLE
                }
            }
        }

        fun setDateAndMode(
            year: Int,
            month: Int,
            day: Int,
            isLeapMonth: Boolean,
            mode: Int,
            num: Int?,
            quarter: Int
        ) {
            // applyDate takes the day first and the year last.
            var num = num
            applyDate(day, month, year, isLeapMonth)
            // Mode 6 also sets up the year-and-quarter header. A null num falls back to the
            // quarterMode preference, and quarter indexes the quarter labels.
            if (mode == 6) {
                if (num == null) num = preferences.getInt("quarterMode", 0)
                setupYearQuarterPicker(num, year, quarter)
            }
            // Focus is requested on the outer dialog's layout.
            datePickerLayout?.requestFocusForMode(mode)
        }

        /**
         * Chooses the field to focus first. Mode 2 focuses the day field if it is visible. Mode 6
         * requests the month field and then the year-quarter field. Other modes follow the date
         * order: the month for orders 0 and 1, the day for order 2 when visible (otherwise the
         * month), and nothing for any other order.
         */
        fun requestFocusForMode(mode: Int) {
            if (mode != 2) {
                if (mode != 6) {
                    val dateOrder = fontHelper.getDateOrder()
                    if (dateOrder == 0 || dateOrder == 1) {
                        binding.editTextMonth.requestFocus()
                    } else if (dateOrder == 2) {
                        if (binding.editTextDay.visibility == VISIBLE) {
                            binding.editTextDay.requestFocus()
                        } else {
                            binding.editTextMonth.requestFocus()
                        }
                    }
                } else {
                    binding.editTextMonth.requestFocus()
                    binding.editTextYearForYearQuarter.requestFocus()
                }
            } else if (binding.editTextDay.visibility == VISIBLE) {
                binding.editTextDay.requestFocus()
            }
        }

        override fun onDateChanged(oldDay: Int, oldMonth: Int, oldYear: Int, newDay: Int, newMonth: Int, newYear: Int) {
            // A negative day, month or year leaves the calendar view as it is, but the listener is
            // still told. The view pages only when the month or year differ from the old ones.
            if (hasValidDate && newDay >= 0 && newMonth >= 0 && newYear >= 0) {
                val calendar = calendarView.getCalendar()
                calendar[Calendar.YEAR] = newYear
                calendar[Calendar.MONTH] = newMonth
                calendar[Calendar.DAY_OF_MONTH] = newDay
                if (!(oldMonth == newMonth && oldYear == newYear)) calendarView.goTo(newMonth, newYear)
            }
            // Every change, valid or not, reaches the outer listener, which in a built dialog is
            // the Builder.
            if (onDateChangedListener != null) {
                onDateChangedListener!!.onDateChanged(oldDay, oldMonth, oldYear, newDay, newMonth, newYear)
            }
        }

        /**
         * Reacts when the user flips the leap switch. The selected date keeps its year, month and
         * day but switches between the normal and the leap month. The day is clamped to the new
         * month's length, so day 30 becomes 29 in a 29-day month. The month view is then redrawn
         * with both neighbours flagged for refresh.
         */
        override fun onCheckedChanged(view: Switch, isChecked: Boolean) {
            if (view.id == R.id.switchLeapMonth) {
                val lunarDate = monthDayAdapter!!.selectedDate.clone() as LunarDate
                monthDayAdapter!!.movedForward = true
                monthDayAdapter!!.movedBackward = true
                val isLeapMonth: Boolean
                if (isChecked) {
                    binding.textViewLeapMonth.visibility = VISIBLE
                    isLeapMonth = true
                } else {
                    binding.textViewLeapMonth.visibility = GONE
                    isLeapMonth = false
                }
                val daysInMonth = LunarCalendar.getDaysInMonth(lunarDate.year, lunarDate.month + 1, isLeapMonth)
                if (lunarDate.day > daysInMonth) {
                    lunarDate.day = daysInMonth
                    setFiltersEnabled(false)
                    binding.editTextDay.setText(if (lunarDate.day < 10) "0${lunarDate.day}" else "${lunarDate.day}")
                    binding.editTextDay.setSelection(binding.editTextDay.text.toString().length)
                    setFiltersEnabled(true)
                }
                updateMonthView(lunarDate.year, lunarDate.month, lunarDate.day, isLeapMonth, false)
            }
        }

        /**
         * Applies the layout for a mode and stores the mode in the outer pickerMode. Mode 6
         * replaces the general content and title with the year-and-quarter ones. Mode 1 hides the
         * weekday header, the year and the weekday. Mode 2 also hides the month, leaving only the
         * day. Mode 5 hides the day and weekday and shows the month-only pager in place of the day
         * grid.
         */
        fun setPageVisibility(mode: Int) {
            pickerMode = mode
            binding.layoutContentGeneral.visibility = if (mode == 6) GONE else VISIBLE
            binding.layoutContentYearQuarter.visibility = if (mode == 6) VISIBLE else GONE
            binding.layoutTitleForm.visibility = if (mode == 6) GONE else VISIBLE
            binding.layoutTitleYearQuarter.visibility = if (mode == 6) VISIBLE else GONE
            if (mode != 1) {
                if (mode == 2) {
                    binding.recyclerViewWeek.visibility = GONE
                    binding.editTextYear.visibility = GONE
                    binding.textViewDotRightOfEditTextYear.visibility = GONE
                    binding.editTextMonth.visibility = GONE
                    binding.textViewDotRightOfEditTextMonth.visibility = GONE
                    binding.textViewWeek.visibility = GONE
                    binding.textViewDotRightOfTextViewWeek.visibility = GONE
                } else if (mode == 5) {
                    binding.editTextDay.visibility = GONE
                    binding.textViewDotRightOfEditTextDay.visibility = GONE
                    binding.textViewWeek.visibility = GONE
                    binding.textViewDotRightOfTextViewWeek.visibility = GONE
                    binding.infiniteViewPagerMonth.visibility = VISIBLE
                    binding.linearLayoutMonthDay.visibility = GONE
                    // With date order 1 the month is the last visible field in mode 5, so its dot
                    // is hidden too.
                    if (fontHelper.getDateOrder() == 1) {
                        binding.textViewDotRightOfEditTextMonth.visibility = GONE
                    }
                }
                return
            }
            binding.recyclerViewWeek.visibility = GONE
            binding.editTextYear.visibility = GONE
            binding.textViewDotRightOfEditTextYear.visibility = GONE
            binding.textViewWeek.visibility = GONE
            binding.textViewDotRightOfTextViewWeek.visibility = GONE
        }

        /**
         * Tapping the solar/lunar icon switches between mode 3 and the mode it came from. lastMode
         * selects one of three paths: 5 to 3 and back, 6 to 3 and back, or a general path that
         * converts the date between solar and lunar. The general path always returns to mode 0,
         * not to the earlier mode.
         */
        override fun onClick(view: View) {
            if (view.id == R.id.imageViewSolarOrLunar) {
                // Read before pickerMode changes, because getCurrentDate chooses its adapter by
                // mode.
                val currentDate = getCurrentDate().clone() as LunarDate
                if (pickerMode != 3) lastMode = pickerMode
                if (lastMode != 5) {
                    if (lastMode != 6) {
                        val year: Int
                        val month: Int
                        val day: Int
                        val isLeapMonth: Boolean
                        if (pickerMode != 3) {
                            pickerMode = 3
                            binding.imageViewSolarOrLunar.setImageResource(R.drawable.crescent)
                            // Solar to lunar: LunarCalendar takes and returns 1-based months, so
                            // the month is shifted on the way in and on the way out.
                            val lunar = LunarCalendar.fromSolarYmd(
                                currentDate.year, currentDate.month + 1, currentDate.day
                            )
                            year = lunar.year
                            month = lunar.month - 1
                            day = lunar.day
                            isLeapMonth = lunar.isLeap
                        } else {
                            pickerMode = 0
                            binding.imageViewSolarOrLunar.setImageResource(R.drawable.solar)
                            // Lunar to solar through a year-month-day string. The result never
                            // carries a leap flag.
                            val solarString = LunarCalendar().toSolarString(
                                currentDate.year, currentDate.month + 1, currentDate.day, currentDate.isLeapMonth
                            )
                            year = solarString.split("-").toTypedArray()[0].toInt()
                            month = solarString.split("-").toTypedArray()[1].toInt() - 1
                            day = solarString.split("-").toTypedArray()[2].toInt()
                            isLeapMonth = false
                        }
                        // The year adapter and the month-day adapter are switched to the new
                        // calendar mode before each of them is redrawn.
                        yearAdapter!!.setYearOffset(pickerMode)
                        updateYearPager(year, month, day, isLeapMonth, false)
                        monthDayAdapter!!.setCalendarMode(pickerMode)
                        updateMonthView(year, month, day, isLeapMonth, false)
                        setFiltersEnabled(false)
                        val monthText = (month + 1).toString()
                        binding.editTextYear.setText(year.toString())
                        binding.editTextMonth.setText(if (monthText.length < 2) "0$monthText" else monthText)
                        binding.editTextDay.setText(if (day >= 10) "$day" else "0$day")
                        if (binding.editTextYear.hasFocus()) {
                            binding.editTextYear.selectAll()
                        } else if (binding.editTextMonth.hasFocus()) {
                            binding.editTextMonth.selectAll()
                        } else if (binding.editTextDay.hasFocus()) {
                            binding.editTextDay.selectAll()
                        }
                        // The leap switch and its label follow the converted date's leap flag, not
                        // whether the month has a leap month.
                        if (isLeapMonth) {
                            binding.switchLeapMonth.visibility = VISIBLE
                            binding.textViewLeapMonth.visibility = VISIBLE
                            binding.switchLeapMonth.setCheckedImmediatelyWithoutListener(true)
                        } else {
                            binding.switchLeapMonth.visibility = GONE
                            binding.textViewLeapMonth.visibility = GONE
                            binding.switchLeapMonth.setCheckedImmediatelyWithoutListener(false)
                        }
                        setFiltersEnabled(true)
                    } else if (pickerMode != 3) {
                        pickerMode = 3
                        binding.layoutContentGeneral.visibility = VISIBLE
                        binding.layoutContentYearQuarter.visibility = GONE
                        binding.layoutTitleForm.visibility = VISIBLE
                        binding.layoutTitleYearQuarter.visibility = GONE
                        binding.imageViewSolarOrLunar.setImageResource(R.drawable.crescent)
                        val value = binding.numberPickerYear.value
                        yearAdapter!!.setYearOffset(pickerMode)
                        updateYearPager(value, 0, 1, false, false)
                        monthDayAdapter!!.setCalendarMode(pickerMode)
                        updateMonthView(value, 0, 1, false, false)
                        setFiltersEnabled(false)
                        val valueOf = 1.toString()
                        binding.editTextYear.setText(value.toString())
                        binding.editTextMonth.setText(if (valueOf.length < 2) "0$valueOf" else valueOf)
                        binding.editTextDay.setText("0" + 1)
                        binding.switchLeapMonth.visibility = GONE
                        binding.textViewLeapMonth.visibility = GONE
                        binding.switchLeapMonth.setCheckedImmediatelyWithoutListener(false)
                        setFiltersEnabled(true)
                        binding.editTextMonth.requestFocus()
                    } else {
                        // From mode 3 back to mode 6: the current lunar date is converted to
                        // solar, and its month gives the quarter index; solar month 8, for
                        // example, gives (8 - 1) / 3 = 2.
                        pickerMode = 6
                        binding.layoutContentGeneral.visibility = GONE
                        binding.layoutContentYearQuarter.visibility = VISIBLE
                        binding.layoutTitleForm.visibility = GONE
                        binding.layoutTitleYearQuarter.visibility = VISIBLE
                        binding.imageViewSolarOrLunar.setImageResource(R.drawable.solar)
                        val solarString2 = LunarCalendar().toSolarString(
                            currentDate.year, currentDate.month + 1, currentDate.day, currentDate.isLeapMonth
                        )
                        val solarYear = solarString2.split("-").toTypedArray()[0].toInt()
                        val solarQuarter = (solarString2.split("-").toTypedArray()[1].toInt() - 1) / 3
                        // The quarter picker is rebuilt from the stored quarterMode.
                        val quarterMode = preferences.getInt("quarterMode", 0)
                        setupQuarterPicker(quarterMode)
                        updateQuarterPickers(solarYear, quarterMode, solarQuarter)
                        binding.editTextYearForYearQuarter.requestFocus()
                    }
                } else if (pickerMode != 3) {
                    pickerMode = 3
                    binding.imageViewSolarOrLunar.setImageResource(R.drawable.crescent)
                    // Which pager is shown follows the year field's focus, as in
                    // animateYearPicker.
                    binding.infiniteViewPagerMonth.visibility = GONE
                    if (binding.editTextYear.hasFocus()) {
                        binding.infiniteViewPagerYear.visibility = VISIBLE
                        if (pickerMode == 5) {
                            binding.infiniteViewPagerMonth.visibility = GONE
                        } else {
                            binding.linearLayoutMonthDay.visibility = GONE
                        }
                    } else {
                        binding.infiniteViewPagerYear.visibility = GONE
                        if (pickerMode == 5) {
                            binding.infiniteViewPagerMonth.visibility = VISIBLE
                        } else {
                            binding.linearLayoutMonthDay.visibility = VISIBLE
                        }
                    }
                    binding.editTextDay.visibility = VISIBLE
                    binding.textViewDotRightOfEditTextDay.visibility = VISIBLE
                    binding.textViewDotRightOfEditTextMonth.visibility = VISIBLE
                    binding.textViewWeek.visibility = VISIBLE
                    val monthDate = monthAdapter!!.selectedDate.clone() as LunarDate
                    val lunarDate = viewStartDate!!
                    lunarDate.year = monthDate.year
                    lunarDate.month = monthDate.month
                    val lunarDate2 = viewEndDate!!
                    val year2 = lunarDate2.year
                    val month2 = lunarDate2.month
                    val day2 = lunarDate2.day
                    val isLeapMonth2 = lunarDate2.isLeapMonth
                    monthDayAdapter!!.setCalendarMode(pickerMode)
                    updateMonthView(year2, month2, day2, isLeapMonth2, false)
                    yearAdapter!!.setYearOffset(pickerMode)
                    updateYearPager(year2, month2, day2, isLeapMonth2, false)
                    setFiltersEnabled(false)
                    binding.editTextYear.setText(viewEndDate!!.year.toString())
                    binding.editTextMonth.setText(if (month2 + 1 < 10) "0${month2 + 1}" else "${month2 + 1}")
                    binding.editTextDay.setText(if (day2 < 10) "0$day2" else "$day2")
                    binding.switchLeapMonth.setCheckedImmediatelyWithoutListener(viewEndDate!!.isLeapMonth)
                    setFiltersEnabled(true)
                    if (binding.editTextYear.hasFocus()) {
                        binding.editTextYear.selectAll()
                    } else if (binding.editTextMonth.hasFocus()) {
                        binding.editTextMonth.selectAll()
                    }
                } else {
                    // From mode 3 back to mode 5: the day grid's date is saved in viewEndDate, and
                    // the month pager returns to the year and month kept in viewStartDate, with
                    // day 1 and no leap flag. If the day field has focus, focus moves to the month
                    // before the day field is hidden.
                    pickerMode = 5
                    binding.imageViewSolarOrLunar.setImageResource(R.drawable.solar)
                    binding.linearLayoutMonthDay.visibility = GONE
                    if (binding.editTextYear.hasFocus()) {
                        binding.infiniteViewPagerYear.visibility = VISIBLE
                        if (pickerMode == 5) {
                            binding.infiniteViewPagerMonth.visibility = GONE
                        } else {
                            binding.linearLayoutMonthDay.visibility = GONE
                        }
                    } else {
                        binding.infiniteViewPagerYear.visibility = GONE
                        if (pickerMode == 5) {
                            binding.infiniteViewPagerMonth.visibility = VISIBLE
                        } else {
                            binding.linearLayoutMonthDay.visibility = VISIBLE
                        }
                    }
                    if (binding.editTextDay.hasFocus()) {
                        binding.editTextMonth.requestFocus()
                    }
                    binding.editTextDay.visibility = GONE
                    binding.textViewDotRightOfEditTextDay.visibility = GONE
                    binding.textViewDotRightOfEditTextMonth.visibility = GONE
                    binding.textViewWeek.visibility = GONE
                    val selectedDate2 = monthDayAdapter!!.selectedDate
                    viewEndDate!!.setDate(
                        selectedDate2.year, selectedDate2.month, selectedDate2.day, selectedDate2.isLeapMonth
                    )
                    val lunarDate3 = viewStartDate!!
                    val year3 = lunarDate3.year
                    val month3 = lunarDate3.month
                    monthDayAdapter!!.setCalendarMode(pickerMode)
                    updateMonthPager(year3, month3, 1, false, false)
                    yearAdapter!!.setYearOffset(pickerMode)
                    updateYearPager(year3, month3, 1, false, false)
                    setFiltersEnabled(false)
                    binding.editTextYear.setText(viewStartDate!!.year.toString())
                    binding.editTextMonth.setText(if (month3 + 1 < 10) "0${month3 + 1}" else "${month3 + 1}")
                    setFiltersEnabled(true)
                    if (binding.editTextYear.hasFocus()) {
                        binding.editTextYear.selectAll()
                    } else if (binding.editTextMonth.hasFocus() || binding.editTextDay.hasFocus()) {
                        binding.editTextMonth.selectAll()
                    }
                }
            }
        }

        // Checks the picked day in the visible month grid, or moves the month pager when the month differs.
        private fun onDayPicked(year: Int, month: Int, day: Int, isLeapMonth: Boolean) {
            // Mode 3 and the other modes ask the adapter for the month on the current page in
            // different ways.
            val shownDate: LunarDate = if (pickerMode == 3) {
                monthDayAdapter!!.shiftDateByPage(binding.infiniteViewPagerMonthDay.currentItem)
                    .clone() as LunarDate
            } else {
                monthDayAdapter!!.getDateForPage(binding.infiniteViewPagerMonthDay.currentItem)
                    .clone() as LunarDate
            }
            // Mode 2 always takes the in-place path, whatever month the page shows.
            if (shownDate.year == year && shownDate.month == month && shownDate.isLeapMonth == isLeapMonth || pickerMode == 2) {
                // The cell position is the day index plus the number of leading cells before day
                // 1: none in modes 1 and 2, the lunar first weekday in mode 3, and the calendar
                // offset otherwise. For example, offset 3 and day 10 give cell 12.
                val offset = if (pickerMode == 1 || pickerMode == 2) {
                    0
                } else if (pickerMode == 3) {
                    lunarCalendar.getFirstWeekday(year, month, isLeapMonth)
                } else {
                    dayOffsetProvider!!.getFirstDayOffset(context, year, month)
                }
                val position = day - 1 + offset
                // If the current grid is not instantiated, the method returns before updating the
                // year adapter.
                val gridView = binding.infiniteViewPagerMonthDay.findViewWithTag<GridView>(
                    "gridViewMonthDay" + binding.infiniteViewPagerMonthDay.currentItem
                ) ?: return
                (gridView.getChildAt(position) as CircleCheckedTextView).isChecked = true
                // The new cell is checked before the adapter records the day. The cell at the old
                // selectedPosition is then unchecked, and selectedPosition moves to the new cell.
                monthDayAdapter!!.setDayOfMonth(year, month, day, isLeapMonth)
                (gridView.getChildAt(monthDayAdapter!!.selectedPosition) as CircleCheckedTextView).isChecked = false
                monthDayAdapter!!.selectedPosition = position
                updateTitleDate(year, month, day, isLeapMonth)
            } else {
                updateMonthView(year, month, day, isLeapMonth, false)
            }
            // Both paths end by giving the year adapter the picked date.
            yearAdapter!!.setSelectedDate(year, month, day, isLeapMonth)
        }

        /**
         * Focus changes rewrite the field text, so the filters are switched off around them.
         */
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (view === binding.editTextYear) {
                setFiltersEnabled(false)
                animateYearPicker(hasFocus)
                setFiltersEnabled(true)
            } else if (view === binding.editTextMonth) {
                setFiltersEnabled(false)
                updateMonthHighlight(hasFocus)
                setFiltersEnabled(true)
            } else if (view === binding.editTextDay) {
                setFiltersEnabled(false)
                updateDayHighlight(hasFocus)
                setFiltersEnabled(true)
            }
        }

        /**
         * Moves focus between the year field and the month and day fields by hand. While the year
         * field lacks focus, it alone holds this listener and a lift on it focuses it. Once it has
         * focus, the month and day fields hold the listener, and a lift on either focuses that
         * field and hands the listener back to the year field. Other events on these fields are
         * consumed. On the pagers, a drag disables the leap switch's clicks and a lift enables
         * them again; pager events are never consumed.
         */
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            var handled = false
            when (view.id) {
                R.id.editTextDay -> {
                    if (motionEvent.action == MotionEvent.ACTION_UP) {
                        if (!binding.editTextYear.hasFocus()) return false
                        binding.editTextDay.requestFocus()
                        binding.editTextMonth.setOnTouchListener(null)
                        binding.editTextDay.setOnTouchListener(null)
                        binding.editTextYear.setOnTouchListener(this)
                    }
                    handled = true
                }
                R.id.editTextMonth -> {
                    if (motionEvent.action == MotionEvent.ACTION_UP) {
                        if (!binding.editTextYear.hasFocus()) return false
                        binding.editTextMonth.requestFocus()
                        binding.editTextMonth.setOnTouchListener(null)
                        binding.editTextDay.setOnTouchListener(null)
                        binding.editTextYear.setOnTouchListener(this)
                    }
                    return true
                }
                R.id.editTextYear -> {
                    if (motionEvent.action == MotionEvent.ACTION_UP) {
                        if (binding.editTextYear.hasFocus()) return false
                        binding.editTextYear.requestFocus()
                        binding.editTextYear.setOnTouchListener(null)
                        binding.editTextMonth.setOnTouchListener(this)
                        binding.editTextDay.setOnTouchListener(this)
                    }
                    return true
                }
                R.id.infiniteViewPagerMonthDay, R.id.infiniteViewPagerYear -> {
                    val action = motionEvent.action
                    if (action == MotionEvent.ACTION_UP) {
                        binding.switchLeapMonth.isClickable = true
                    } else if (action == MotionEvent.ACTION_MOVE && binding.switchLeapMonth.isClickable) {
                        binding.switchLeapMonth.isClickable = false
                        binding.switchLeapMonth.setCheckedWithoutListener(binding.switchLeapMonth.isChecked)
                    }
                }
            }
            return handled
        }

        override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
            return super.onTouchEvent(motionEvent)
        }

        /**
         * Styles the header fields after the dialog style is applied. setFiltersEnabled(true) runs
         * before the wrapper filters are installed below, because those wrappers dereference the
         * key listeners and need them to exist. Year fields are 56 dp wide and month and day
         * fields 28 dp, all numeric, single-line and selecting their text on focus.
         */
        fun applyStyle(styleId: Int) {
            calendarView.applyStyle(styleId)
            val context = context
            val obtainStyledAttributes = context.obtainStyledAttributes(
                styleId, com.rey.material.R.styleable.DatePickerDialog
            )
            obtainStyledAttributes.recycle()
            val parseColor = Color.parseColor("#70DD69")
            binding.layoutTitleGeneral.setPadding(ThemeUtils.dpToPx(context, 10), 0, 0, 0)
            setFiltersEnabled(true)
            binding.editTextYear.setBackgroundColor(0)
            binding.editTextYear.inputType = InputType.TYPE_CLASS_NUMBER
            binding.editTextYear.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
            binding.editTextYear.setTextColor(titleUnselectedColor)
            binding.editTextYear.setSingleLine(true)
            binding.editTextYear.setSelectAllOnFocus(true)
            binding.editTextYear.highlightColor = parseColor
            binding.editTextYear.setPadding(0, ThemeUtils.dpToPx(context, 0), 0, 0)
            binding.editTextYear.width = ThemeUtils.dpToPx(context, 56)
            binding.editTextYear.gravity = Gravity.CENTER_HORIZONTAL
            binding.editTextYear.filters = arrayOf<InputFilter>(YearInputFilter(), InputFilter.LengthFilter(4))
            fontHelper.applyCursorAndHandles(context, binding.editTextYear)
            binding.editTextMonth.setBackgroundColor(0)
            binding.editTextMonth.inputType = InputType.TYPE_CLASS_NUMBER
            binding.editTextMonth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
            binding.editTextMonth.setTextColor(titleUnselectedColor)
            binding.editTextMonth.setSingleLine(true)
            binding.editTextMonth.setSelectAllOnFocus(true)
            binding.editTextMonth.highlightColor = parseColor
            binding.editTextMonth.setPadding(0, ThemeUtils.dpToPx(context, 0), 0, 0)
            binding.editTextMonth.width = ThemeUtils.dpToPx(context, 28)
            binding.editTextMonth.gravity = Gravity.CENTER_HORIZONTAL
            binding.editTextMonth.filters = arrayOf<InputFilter>(MonthInputFilter(), InputFilter.LengthFilter(2))
            fontHelper.applyCursorAndHandles(context, binding.editTextMonth)
            binding.editTextDay.setBackgroundColor(0)
            binding.editTextDay.inputType = InputType.TYPE_CLASS_NUMBER
            binding.editTextDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
            binding.editTextDay.setTextColor(titleUnselectedColor)
            binding.editTextDay.setSingleLine(true)
            binding.editTextDay.setSelectAllOnFocus(true)
            binding.editTextDay.highlightColor = parseColor
            binding.editTextDay.setPadding(0, ThemeUtils.dpToPx(context, 0), 0, 0)
            binding.editTextDay.width = ThemeUtils.dpToPx(context, 28)
            binding.editTextDay.gravity = Gravity.CENTER_HORIZONTAL
            binding.editTextDay.filters = arrayOf<InputFilter>(DayInputFilter(), InputFilter.LengthFilter(2))
            fontHelper.applyCursorAndHandles(context, binding.editTextDay)
            binding.textViewDotRightOfEditTextYear.text = "."
            binding.textViewDotRightOfEditTextYear.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
            binding.textViewDotRightOfEditTextYear.setTextColor(titleUnselectedColor)
            binding.textViewDotRightOfEditTextYear.setPadding(
                ThemeUtils.dpToPx(context, 0),
                ThemeUtils.dpToPx(context, 0),
                ThemeUtils.dpToPx(context, 2),
                0
            )
            binding.textViewDotRightOfEditTextMonth.text = "."
            binding.textViewDotRightOfEditTextMonth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
            binding.textViewDotRightOfEditTextMonth.setTextColor(titleUnselectedColor)
            binding.textViewDotRightOfEditTextMonth.setPadding(
                ThemeUtils.dpToPx(context, 0),
                ThemeUtils.dpToPx(context, 0),
                ThemeUtils.dpToPx(context, 2),
                0
            )
            binding.textViewDotRightOfEditTextDay.text = "."
            binding.textViewDotRightOfEditTextDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
            binding.textViewDotRightOfEditTextDay.setTextColor(titleUnselectedColor)
            binding.textViewDotRightOfEditTextDay.setPadding(
                ThemeUtils.dpToPx(context, 0),
                ThemeUtils.dpToPx(context, 0),
                ThemeUtils.dpToPx(context, 2),
                0
            )
            binding.textViewDotRightOfTextViewWeek.text = "."
            binding.textViewDotRightOfTextViewWeek.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
            binding.textViewDotRightOfTextViewWeek.setTextColor(titleUnselectedColor)
            binding.textViewDotRightOfTextViewWeek.setPadding(
                ThemeUtils.dpToPx(context, 0),
                ThemeUtils.dpToPx(context, 0),
                ThemeUtils.dpToPx(context, 1),
                0
            )
            binding.textViewWeek.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
            binding.textViewWeek.setTextColor(titleUnselectedColor)
            binding.textViewWeek.setPadding(
                ThemeUtils.dpToPx(context, 0),
                ThemeUtils.dpToPx(context, 0),
                ThemeUtils.dpToPx(context, 2),
                0
            )
            binding.textViewLeapMonth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f)
            binding.textViewLeapMonth.setTextColor(titleUnselectedColor)
            binding.textViewLeapMonth.setPadding(
                ThemeUtils.dpToPx(context, 2),
                ThemeUtils.dpToPx(context, 0),
                ThemeUtils.dpToPx(context, 0),
                0
            )
            // The year-quarter field always uses the highlight colour, unlike the other fields.
            binding.editTextYearForYearQuarter.setTextColor(calendarView.getTextHighlightColor())
            binding.editTextYearForYearQuarter.highlightColor = parseColor
            binding.editTextYearForYearQuarter.filters = arrayOf<InputFilter>(
                YearInputFilter(), InputFilter.LengthFilter(4)
            )
            fontHelper.applyCursorAndHandles(context, binding.editTextYearForYearQuarter)
            binding.textViewQuarter.setTextColor(titleUnselectedColor)
            binding.textViewDotRightOfEditTextYearForYearQuarter.setTextColor(titleUnselectedColor)
        }

        /**
         * setModeAndAttach uses this to set the pager height for the mode.
         */
        val monthDayPager: InfiniteViewPager
            get() = binding.infiniteViewPagerMonthDay

        /**
         * Plain list adapter for the weekday header. Names are compared by equality for both
         * identity and content, so equal names count as the same item.
         */
        inner class QuarterAdapter : ListAdapter<String, QuarterAdapter.QuarterViewHolder>(
            object : DiffUtil.ItemCallback<String>() {
                override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
                    return oldItem == newItem
                }

                override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
                    return oldItem == newItem
                }
            }
        ) {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuarterViewHolder {
                val binding = GridViewMonthDayItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                return QuarterViewHolder(binding)
            }

            override fun onBindViewHolder(holder: QuarterViewHolder, i: Int) {
                holder.bind(i)
            }

            inner class QuarterViewHolder(private val binding: GridViewMonthDayItemBinding) :
                RecyclerView.ViewHolder(binding.root) {

                /**
                 * Every name is drawn in the platform's tab_indicator_text colour.
                 */
                fun bind(position: Int) {
                    binding.checkedTextView.text = getItem(position)
                    binding.checkedTextView.setTextColor(
                        ResourcesCompat.getColor(
                            res,
                            android.R.color.tab_indicator_text,
                            null
                        )
                    )
                }
            }
        }

        /**
         * Checks and acts on each edit of the day field. The proposed text is rebuilt from the
         * field and the replacement. A deletion navigates to the remaining day. An insertion is
         * checked against the month length, padded, may move focus to the month field, and the
         * grid follows the new day.
         */
        private inner class DayKeyListener : NumberKeyListener() {
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                // super.filter keeps only accepted digits and returns null when the input needs no
                // change; in that case the unchanged slice is used.
                var filtered: CharSequence = super.filter(source, start, end, dest, dstart, dend)
                    ?: source.subSequence(start, end)
                val sb = StringBuilder()
                sb.append("")
                sb.append(dest.subSequence(0, dstart))
                sb.append(filtered)
                sb.append(dest.subSequence(dend, dest.length))
                val newText = sb.toString()
                // If the field would become empty, or the text would exceed 9 characters, an empty
                // replacement is returned with no navigation, which keeps the parse within an Int.
                if ("" != newText && newText.length <= 9) {
                    val dayValue = parseIntValue(newText)
                    // An empty replacement means a deletion or refused input. A remaining nonzero
                    // day that differs from the selected one is clamped to the month length and
                    // navigated to, and nothing is inserted.
                    if (filtered.toString() == "") {
                        if (newText != "" && newText.toInt() != 0 && monthDayAdapter != null) {
                            val selected = monthDayAdapter!!.selectedDate
                                .clone() as LunarDate
                            if (selected.day != dayValue) {
                                val year = binding.editTextYear.text.toString().toInt()
                                val month = binding.editTextMonth.text.toString().toInt() - 1
                                var isLeap = false
                                if (pickerMode == 3) {
                                    isLeap = isLeapDayAvailable(year, month)
                                }
                                val lunarMonthLength = formatter.getLunarMonthLength(
                                    year, month, isLeap, pickerMode
                                )
                                val day = if (dayValue > lunarMonthLength) lunarMonthLength else dayValue
                                onDayPicked(year, month, day, isLeap)
                            }
                        }
                        return ""
                    }
                    // Without both year and month text, the input passes through unchecked.
                    if (binding.editTextYear.text.toString() != "" && binding.editTextMonth.text.toString() != "") {
                        val year2 = binding.editTextYear.text.toString().toInt()
                        val month2 = binding.editTextMonth.text.toString().toInt() - 1
                        val isLeap2 = if (pickerMode == 3) isLeapDayAvailable(year2, month2) else false
                        // A day beyond the month's length, or 00, is refused.
                        if (dayValue > formatter.getLunarMonthLength(year2, month2, isLeap2, pickerMode) || newText == "00") {
                            filtered = ""
                        } else {
                            // A digit above 3, or above 2 when the month text is 2, is taken as a
                            // complete day. It is padded, so 5 becomes 05, and focus moves on when
                            // the month field follows the day.
                            val padded: String?
                            if (dayValue > (if (binding.editTextMonth.text.toString().toInt() == 2) 2 else 3)) {
                                if (binding.editTextDay.nextFocusDownId == binding.editTextMonth.id) {
                                    monthInputEdited = true
                                    binding.editTextMonth.requestFocus()
                                }
                                padded = if (newText.length < 2 && dayValue < 10) "0$dayValue" else null
                            } else {
                                // An explicit "01" also finishes the day. As above, the year and
                                // day text are left alone while this filter has not yet returned.
                                if (newText == "01" && binding.editTextDay.nextFocusDownId == binding.editTextMonth.id) {
                                    monthInputEdited = true
                                    binding.editTextMonth.requestFocus()
                                }
                                padded = null
                            }
                            // A nonzero day that differs from the selected one is clamped and
                            // shown in the grid.
                            if (dayValue != 0) {
                                if (monthDayAdapter!!.selectedDate.day != dayValue) {
                                    val lunarMonthLength2 = formatter.getLunarMonthLength(
                                        year2, month2, isLeap2, pickerMode
                                    )
                                    val day2 = if (dayValue > lunarMonthLength2) lunarMonthLength2 else dayValue
                                    onDayPicked(year2, month2, day2, isLeap2)
                                }
                            }
                            // The padded text, when there is one, replaces the typed digit.
                            filtered = padded ?: filtered.toString()
                        }
                    }
                    return filtered
                }
                return ""
            }

            override fun getAcceptedChars(): CharArray {
                return DigitChars.DIGIT_CHARACTERS
            }

            override fun getInputType(): Int {
                return InputType.TYPE_CLASS_NUMBER
            }
        }

        /**
         * Month-field counterpart of DayKeyListener. Deletions navigate to the remaining month.
         * Insertions are checked against 12, padded and may move focus to the day field. The day
         * is clamped to the new month's length, and in mode 3 the leap switch is kept in step.
         */
        private inner class MonthKeyListener : NumberKeyListener() {
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
                var filtered: CharSequence = super.filter(source, start, end, dest, dstart, dend)
                    ?: source.subSequence(start, end)
                val sb = StringBuilder()
                sb.append("")
                sb.append(dest.subSequence(0, dstart))
                sb.append(filtered)
                sb.append(dest.subSequence(dend, dest.length))
                val newText = sb.toString()
                if ("" != newText && newText.length <= 9) {
                    val monthValue = parseIntValueAlt(newText)
                    if (filtered.toString() == "") {
                        // Deletion path: a remaining nonzero month that differs from the selected
                        // one is navigated to. The day is clamped and rewritten if it no longer
                        // fits.
                        if (newText != "" && newText.toInt() != 0 && monthDayAdapter != null) {
                            val selectedMonth = (monthDayAdapter!!.selectedDate
                                .clone() as LunarDate).month
                            val month = monthValue - 1
                            if (selectedMonth != month) {
                                val year = binding.editTextYear.text.toString().toInt()
                                var day = binding.editTextDay.text.toString().toInt()
                                val hasLeapMonthAt = LunarCalendar.hasLeapMonthAt(year, month + 1)
                                val isLeap: Boolean
                                if (pickerMode == 3) {
                                    isLeap = hasLeapMonthAt && binding.switchLeapMonth.isChecked
                                    updateLeapMonthSwitch(year, month, isLeap)
                                } else {
                                    isLeap = false
                                }
                                val lunarMonthLength = formatter.getLunarMonthLength(year, month, isLeap, pickerMode)
                                if (day > lunarMonthLength) {
                                    setFiltersEnabled(false)
                                    binding.editTextDay.setText(if (lunarMonthLength < 10) "0$lunarMonthLength" else lunarMonthLength.toString())
                                    setFiltersEnabled(true)
                                    day = lunarMonthLength
                                }
                                // Mode 5 moves the month-only pager with animation; other modes
                                // move the month-day pager without it.
                                if (pickerMode == 5) {
                                    updateMonthPager(year, month, day, isLeap, true)
                                } else {
                                    updateMonthView(year, month, day, isLeap, false)
                                }
                            }
                        }
                        return ""
                    }
                    // Without both year and day text, the input passes through unchecked.
                    if (binding.editTextYear.text.toString() != "" && binding.editTextDay.text.toString() != "") {
                        // Values over 12, and 00, are refused.
                        if (monthValue > 12 || newText == "00") {
                            filtered = ""
                        } else {
                            // A value of 2 or more is taken as a whole month and padded, so 4
                            // becomes 04, and focus moves to the day when the day field follows. A
                            // 1 waits for a second digit unless it was typed as 01.
                            val padded: String?
                            if (monthValue >= 2) {
                                if (binding.editTextMonth.nextFocusDownId == binding.editTextDay.id) {
                                    dayInputEdited = true
                                    binding.editTextDay.requestFocus()
                                }
                                padded = if (newText.length < 2 && monthValue < 10) "0$monthValue" else null
                            } else {
                                if (newText == "01" && binding.editTextMonth.nextFocusDownId == binding.editTextDay.id) {
                                    dayInputEdited = true
                                    binding.editTextDay.requestFocus()
                                }
                                padded = null
                            }
                            if (monthValue != 0) {
                                val year2 = binding.editTextYear.text.toString().toInt()
                                val month2 = monthValue - 1
                                val day2 = binding.editTextDay.text.toString().toInt()
                                val isLeap2: Boolean
                                if (pickerMode == 3) {
                                    isLeap2 = isLeapDayAvailable(year2, month2)
                                    updateLeapMonthSwitch(year2, month2, isLeap2)
                                } else {
                                    isLeap2 = false
                                }
                                var lunarMonthLength2 = formatter.getLunarMonthLength(year2, month2, isLeap2, pickerMode)
                                // A day that no longer fits is rewritten to the month length and
                                // selected. From here on lunarMonthLength2 holds the day to
                                // navigate to: either that length or the typed day.
                                if (day2 > lunarMonthLength2) {
                                    setFiltersEnabled(false)
                                    binding.editTextDay.setText(if (lunarMonthLength2 < 10) "0$lunarMonthLength2" else lunarMonthLength2.toString())
                                    setFiltersEnabled(true)
                                    binding.editTextDay.selectAll()
                                } else {
                                    lunarMonthLength2 = day2
                                }
                                if (pickerMode == 5) {
                                    updateMonthPager(year2, month2, lunarMonthLength2, isLeap2, true)
                                } else {
                                    updateMonthView(year2, month2, lunarMonthLength2, isLeap2, false)
                                }
                            }
                            filtered = padded ?: filtered.toString()
                        }
                    }
                    return filtered
                }
                return ""
            }

            override fun getAcceptedChars(): CharArray {
                return DigitChars.DIGIT_CHARACTERS
            }

            override fun getInputType(): Int {
                return InputType.TYPE_CLASS_NUMBER
            }
        }

        /**
         * Year-field filter. Values under 1000 pass as typing in progress, 1000 to 1799 and
         * anything over 2100 are refused, and a year from 1800 to 2100 clamps the day and moves
         * the pagers. Typing 1, 19 and 195 passes silently, and the fourth digit of 1950 starts
         * navigation.
         */
        private inner class YearKeyListener : NumberKeyListener() {
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                var filtered: CharSequence = super.filter(source, start, end, dest, dstart, dend)
                    ?: source.subSequence(start, end)
                val sb = StringBuilder()
                sb.append("")
                sb.append(dest.subSequence(0, dstart))
                sb.append(filtered)
                sb.append(dest.subSequence(dend, dest.length))
                val newText = sb.toString()
                if ("" != newText && newText.length <= 9) {
                    val yearValue = parseLongValue(newText)
                    // Any text over 2100 is refused at once, whatever the edit.
                    if (yearValue > 2100L) {
                        return ""
                    }
                    val year = yearValue.toInt()
                    // A deletion or refused character gets an empty replacement and triggers no
                    // navigation, unlike in the month and day listeners.
                    if (filtered.toString() == "") {
                        return ""
                    }
                    if (year in 1000..1799) {
                        filtered = ""
                    } else if (year >= 1000) {
                        val month = binding.editTextMonth.text.toString().toInt() - 1
                        var day = binding.editTextDay.text.toString().toInt()
                        val hasLeapMonthAt = LunarCalendar.hasLeapMonthAt(year, month + 1)
                        val isLeap: Boolean
                        if (pickerMode == 3) {
                            isLeap = hasLeapMonthAt && binding.switchLeapMonth.isChecked
                            updateLeapMonthSwitch(year, month, isLeap)
                        } else {
                            isLeap = false
                        }
                        val lunarMonthLength = formatter.getLunarMonthLength(
                            year, month, isLeap, pickerMode
                        )
                        // The day is clamped when the month in the new year is not longer than it.
                        // The rewrite is unpadded and is made only when the shown value differs.
                        if (lunarMonthLength <= day) {
                            if (lunarMonthLength != binding.editTextDay.text.toString().toInt()) {
                                setFiltersEnabled(false)
                                binding.editTextDay.setText(lunarMonthLength.toString())
                                setFiltersEnabled(true)
                            }
                            day = lunarMonthLength
                        }
                        // The day or month pager moves only when its adapter's year differs, while
                        // the year pager is always updated, with animation.
                        if (pickerMode == 5) {
                            if (monthAdapter!!.selectedDate.year != year) {
                                updateMonthPager(year, month, day, isLeap, false)
                            }
                        } else {
                            if (monthDayAdapter!!.selectedDate.year != year) {
                                updateMonthView(year, month, day, isLeap, false)
                            }
                        }
                        updateYearPager(year, month, day, isLeap, true)
                    }
                    return filtered
                }
                return ""
            }

            override fun getAcceptedChars(): CharArray {
                return DigitChars.DIGIT_CHARACTERS
            }

            override fun getInputType(): Int {
                return InputType.TYPE_CLASS_NUMBER
            }
        }
    }

    companion object
}
