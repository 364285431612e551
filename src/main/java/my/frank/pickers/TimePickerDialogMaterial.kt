/*
 * Shows a time-picker dialog that keeps a dial and two typed header fields, one for the hour and
 * one for the minute, in step with each other. Builder holds the hour and minute, builds the
 * dialog, pushes those values in and registers itself as the time listener, so later dial changes
 * are written back into it. Inside, TimeInputLayout sends dial changes into the fields and on to
 * the listener. Digits typed into the fields pass through key filters that check the range, move
 * the dial and may move focus to the minutes. In 12-hour mode an AM/PM button and a header label
 * are added, and getHour reads their text to turn the dial hour into an hour of day. The layout's
 * applyStyle must run before any typing or drawing, because it creates the filters' delegates and
 * seeds the header texts.
 */
package my.frank.pickers

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.text.format.DateFormat
import android.text.method.NumberKeyListener
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.rey.material.app.Dialog
import com.rey.material.widget.CircleCheckedTextView
import com.rey.material.widget.TimePicker
import app.style.DigitChars
import app.calendar3.DateTextFormatter
import app.picker.DatePickerHelper
import app.log.Logger
import androidx.core.math.MathUtils
import my.Frank.R
import my.frank.BaseCalendarActivity
import app.util.ThemeUtils
import java.util.Locale

/**
 * Its constructor is private, so instances are made by Builder.onBuild, which also seeds the hour
 * and minute.
 */
class TimePickerDialogMaterial : Dialog {
    private constructor(context: Context, themeResId: Int) : super(context, themeResId) {}

    /**
     * Created in onCreate and used by the layout's applyStyle to style the cursor and selection
     * handles of both fields.
     */
    private var fontHelper: DatePickerHelper? = null
    /**
     * The outer setters and getters delegate here through safe calls, so with no layout the
     * setters do nothing and the getters return 0.
     */
    private var pickerLayout: TimeInputLayout? = null

    /**
     * Decides 12- versus 24-hour mode for the layout, for getHour and for the hour field's text
     * watcher; configureViews also creates it if it is still null.
     */
    private var formatSettings: DateTextFormatter? = null
    /**
     * Builds the formatter, the keyboard-hiding dismiss listener and the input layout, installs
     * the layout as content, then sets the window's soft-input mode.
     */
    override fun onCreate() {
        formatSettings = DateTextFormatter(context)
        setOnDismissListener { toggleKeyboardOnDismiss(it) }
        val layout = TimeInputLayout(context)
        pickerLayout = layout
        contentView(layout)
        // applyStyle dereferences fontHelper, so it must be set before the dialog's applyStyle
        // reaches it.
        fontHelper = DatePickerHelper(context)

        window?.apply {
            // When the helper returns 1 for this context, the keyboard is shown as the dialog
            // opens; otherwise it starts hidden. Both modes resize the window around the keyboard.
            if (BaseCalendarActivity.getNumberPickerPopupFor(this@TimePickerDialogMaterial.context) == 1) {
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            } else {
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            }
        }
    }

    /**
     * Hides the keyboard from the focused view while that view is still attached, before the base
     * class tears the dialog down; with no focused view nothing is hidden here.
     */
    override fun dismiss() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        currentFocus?.let { v ->
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
        super.dismiss()
    }

    /**
     * Runs as the dismiss listener and hides the keyboard using the decor view's window token; the
     * DialogInterface argument is not read.
     */
    private fun toggleKeyboardOnDismiss(di: DialogInterface?) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        window?.decorView?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    /**
     * A style id of 0 only reaches the base class; any other id also styles the layout and sizes
     * the content to full width and wrapped height.
     */
    override fun applyStyle(resId: Int): Dialog {
        super.applyStyle(resId)
        if (resId == 0) {
            return this
        }
        pickerLayout?.applyStyle(resId)
        layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return this
    }

    /**
     * Keeps the radius so the layout's onSizeChanged can round the header path with it, then lets
     * the base class apply it.
     */
    override fun cornerRadius(radius: Float): Dialog {
        cornerRadius = radius
        return super.cornerRadius(radius)
    }

    // set time selection listener
    fun setOnTimeSetListener(timeSetListener: OnTimeSetListener?): TimePickerDialogMaterial {
        pickerLayout?.setListener(timeSetListener)
        return this
    }

    // set hour
    fun setHour(hour: Int): TimePickerDialogMaterial {
        pickerLayout?.setHour(hour)
        return this
    }

    /**
     * Key listeners created in the layout's applyStyle. The hour and minute InputFilter wrappers
     * forward to them, so editing a field before that call fails on the non-null assertion.
     */
    private var hourFilter: InputFilter? = null
    private var minuteFilter: InputFilter? = null
    /**
     * Created by the layout's createViews and shared with getHour, which compares its text with
     * amText and pmText to decide between AM and PM.
     */
    private var amPmButton: CircleCheckedTextView? = null
    /**
     * Set in the layout's applyStyle, upper-cased for the default locale; reading them earlier
     * throws.
     */
    private lateinit var amText: String
    private lateinit var pmText: String
    /**
     * -1 marks that the maximum has not been read yet; resolveMaxHour fills it once per dialog.
     */
    private var maxHour = -1

    private var cornerRadius = 0f
    // true while focus is moved to the minute field by the hour input
    private var switchingToMinutes = false

    /**
     * Returns the largest hour the hour field accepts: stored format 1 gives 12, format 2 gives
     * 23, and anything else follows the system 24-hour setting. The result is cached in maxHour,
     * so later preference changes do not reach an open dialog.
     */
    private fun resolveMaxHour(ctx: Context): Int {
        if (maxHour == -1) {
            val sp: SharedPreferences = ctx.getSharedPreferences("preference", Context.MODE_PRIVATE)
            val format: Int = sp.getInt("timeFormat", 0)
            maxHour = when (format) {
                1 -> {
                    12
                }
                2 -> {
                    23
                }
                else -> {
                    if (DateFormat.is24HourFormat(ctx)) 23 else 12
                }
            }
        }
        return maxHour
    }

    /**
     * In 12-hour mode the dial hour is combined with the AM/PM button text. With PM, 3 becomes 15.
     * With AM, 0 or 12 becomes 0; with PM, 0 or 12 becomes 12. Any other AM hour, such as 7, is
     * returned unchanged. In 24-hour mode the dial hour is returned as is.
     */
    fun getHour(): Int {
        val hour24: Int = pickerLayout?.getHour24() ?: 0

        return if (!formatSettings!!.is24HourFormat(this.context)) {
            if (hour24 % 12 != 0 && amPmButton!!.text.toString() == pmText) hour24 + 12 // if PM correct it
            else if (hour24 % 12 == 0 && amPmButton!!.text.toString() == amText)
                0
            else if (hour24 % 12 == 0 && amPmButton!!.text.toString() == pmText)
                12
            else hour24
        } else hour24
    }

    fun getMinute(): Int {
        return pickerLayout?.getMinute() ?: 0
    }

    fun setMinute(minute: Int): TimePickerDialogMaterial {
        pickerLayout?.setMinute(minute)
        return this
    }

    // true while the hour was last set by the picker rather than typed
    private var inputValid = true

    /**
     * Builds and owns the dialog content: a header row with the hour field, colon, minute field
     * and, in 12-hour mode, an AM/PM label, sitting above the dial and its AM/PM buttons. It acts
     * as its own listener for dial and touch events, and it draws the header path and text on top
     * of its children.
     */
    private inner class TimeInputLayout : FrameLayout, View.OnClickListener, TimePicker.OnTimeChangedListener, View.OnTouchListener {

        /**
         * Order matters: the views must exist before configureViews and setupListeners touch them,
         * and both rows must be filled before the root is added.
         */
        constructor(context: Context) : super(context) {
            paint.setTextAlign(Paint.Align.LEFT)
            createViews(context)
            configureViews(context)
            setupListeners()
            titleLayout.addView(hourEdit)
            titleLayout.addView(colon)
            titleLayout.addView(minuteEdit)
            pickerLayout.addView(timePicker)
            // The AM/PM label and button are added only in 12-hour mode.
            if (!formatSettings!!.is24HourFormat(context)) {
                titleLayout.addView(amTextView)
                pickerLayout.addView(amPmButton)
            }
            this.root.addView(titleLayout)
            this.root.addView(pickerLayout)
            addView(this.root)
            // A FrameLayout is marked as not drawing by default, which would skip the overridden
            // draw; clearing the flag lets the header path and text be painted.
            setWillNotDraw(false)
        }

        /**
         * Two-digit strings drawn by draw and measured by measureTextBounds. applyStyle seeds them
         * and the dial callbacks refresh them; draw throws if they are still null.
         */
        private var hourText: String? = null
        private var minuteText: String? = null
        private var amPmEndText: String? = null
        /**
         * Set by setListener. It is null until the dialog's setOnTimeSetListener runs, so dial
         * changes before then are not reported.
         */
        private var timeSetListener: OnTimeSetListener? = null
        private var textColor = 0
        private var textSize = 0

        /**
         * Fixed at true, so getHour24, onHourChanged and the end label in applyStyle always take
         * their AM branch; the AM/PM choice itself lives in the button text.
         */
        private val isAm = true
        /**
         * Stays 0 until applyStyle sets it to 48dp; onMeasure and onSizeChanged use it only in
         * 12-hour mode.
         */
        private var titlebarHeight = 0
        /**
         * Header band size in pixels, set by onSizeChanged and used to centre the header text.
         */
        private var contentWidth = 0
        private var contentHeight = 0

        private lateinit var root: LinearLayout
        private lateinit var titleLayout: LinearLayout
        private lateinit var pickerLayout: RelativeLayout
        private lateinit var timePicker: TimePicker
        private lateinit var hourEdit: EditText
        private lateinit var colon: TextView
        private lateinit var minuteEdit: EditText
        private lateinit var amTextView: TextView
        private lateinit var amButton: CircleCheckedTextView
        private lateinit var padding: View
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val path = Path()
        private val contentRect = RectF()
        /**
         * Set whenever the text, its size or the bounds change, so the next draw recomputes
         * positions; measureTextBounds clears it.
         */
        private var needsMeasure = true
        private var textBaseline = 0f
        private var hourX = 0f
        private var minutesX = 0f
        private var minutesDivider = 0f
        private var amPmX = 0f
        private var hourWidth = 0f
        private var minuteWidth = 0f
        private var textHeight = 0f


        /**
         * Callers keep the text to at most nine characters, so the value fits in an Int.
         */
        private fun parseHourText(num: String): Int {
            return num.toInt()
        }

        private fun parseMinuteText(min: String): Int {
            return min.toInt()
        }

        /**
         * Centres the colon within the content width, with the hour text to its left and the
         * minute text to its right. For example, a width of 1080, a colon width of 20 and hour and
         * minute widths of 100 give a divider of 530, hour x of 430, minutes x of 550 and AM/PM x
         * of 650. A content height of 126 and a digit height of 50 give a baseline of 88.
         */
        private fun measureTextBounds() {
            if (!needsMeasure) {
                return
            }
            paint.setTextSize(textSize.toFloat())
            val textRect = Rect()
            paint.getTextBounds("0", 0, 1, textRect)
            textHeight = textRect.height().toFloat()
            textBaseline = (contentHeight + textHeight) / 2.0f
            val measureText: Float = paint.measureText(":", 0, 1)
            hourWidth = paint.measureText(hourText!!, 0, hourText!!.length)
            minuteWidth = paint.measureText(minuteText!!, 0, minuteText!!.length)
            minutesDivider = (contentWidth - measureText) / 2.0f
            hourX = minutesDivider - hourWidth
            minutesX = minutesDivider + measureText
            amPmX = minutesX + minuteWidth
            needsMeasure = false
        }

        /**
         * Sets the same label on the dial's button and on the header label; passing true shows AM.
         */
        private fun updateAMPM(isAM: Boolean) {
            if (isAM) {
                amPmButton!!.text = amText
                amTextView.text = amText
            } else {
                amPmButton!!.text = pmText
                amTextView.text = pmText
            }
        }

        /**
         * Only instantiates the views; sizes, styles and listeners come later from configureViews,
         * setupListeners and applyStyle.
         */
        private fun createViews(context: Context) {
            amPmButton = CircleCheckedTextView(context)
            amButton = CircleCheckedTextView(context)
            timePicker = TimePicker(context)
            hourEdit = EditText(context)
            minuteEdit = EditText(context)
            colon = TextView(context)
            amTextView = TextView(context)
            root = LinearLayout(context)
            titleLayout = LinearLayout(context)
            pickerLayout = RelativeLayout(context)
            padding = View(context)
        }

        /**
         * Reached from the dial's listener after the hour field has been rewritten. Refreshes the
         * drawn hour text and notifies the listener, whose third argument is getHour24.
         */
        override fun onHourChanged(angle: Int, hour: Int) {
            val toHour: Int = if (timePicker.is24Hour() || isAm) {
                angle
            } else {
                angle + 12
            }
            // hour for edit
            val hourValue: Int =
                if ((timePicker.is24Hour()) or (hour != 0)) {
                    hour
                } else {
                    12
                }
            this.hourText = "%02d".format(hourValue)
            needsMeasure = true
            invalidate()

            timeSetListener?.onTimeSelected(toHour, getMinute(), getHour24(), getMinute())
        }

        /**
         * Refreshes the drawn minute text and reports it; the second argument is the dial's offset
         * value and the fourth is the minute itself.
         */
        override fun onMinuteChanged(offset: Int, min: Int) {
            this.minuteText = "%02d".format(min)
            needsMeasure = true
            invalidate()
            timeSetListener?.onTimeSelected(getHour24(), offset, getHour24(), min)
        }

        override fun onModeChanged(mode: Int) {
            invalidate()
        }

        /**
         * Requires hourText and minuteText, and in 12-hour mode amPmEndText, to have been set by
         * applyStyle first.
         */
        override fun draw(canvas: Canvas) {
            super.draw(canvas)
            paint.setStyle(Paint.Style.FILL)
            paint.setColor(Color.TRANSPARENT)
            canvas.drawPath(path, paint)
            // Recomputes text positions only when needsMeasure is set, so a plain redraw reuses
            // them.
            measureTextBounds()
            paint.setTextSize(textSize.toFloat())

            canvas.drawText(hourText!!, hourX, textBaseline, paint)
            canvas.drawText(":", minutesDivider, textBaseline, paint)
            canvas.drawText(minuteText!!, minutesX, textBaseline, paint)
            if (!timePicker.is24Hour()) {
                // The AM/PM text uses the dial's text size rather than textSize, so the paint size
                // is changed after the digits are drawn.
                paint.setTextSize(timePicker.getTextSize().toFloat())
                canvas.drawText(amPmEndText!!, amPmX, textBaseline, paint)
            }
        }

        /**
         * Reads the stored widget theme, defaulting to 1. A value of 1 picks the light colours and
         * anything else the dark ones, for both the header background and the hour field's
         * selection highlight.
         */
        private fun applyTheme(ctx: Context) {
            val sp: SharedPreferences = ctx.getSharedPreferences("preference", Context.MODE_PRIVATE)
            val theme = sp.getInt("widgetTheme", 1)
            if (theme == 1) {
                titleLayout.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.titleBackground, null))
                hourEdit.setHighlightColor(ResourcesCompat.getColor(resources, R.color.editTextHighlight, null))
            } else {
                titleLayout.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.titleBackground_dark, null))
                hourEdit.setHighlightColor(ResourcesCompat.getColor(resources, R.color.editTextHighlight_dark, null))
            }
        }

        /**
         * The dial receives two time-change registrations; the anonymous one further down is made
         * last and forwards to this layout's own callbacks after updating the fields.
         */
        private fun setupListeners() {
            timePicker.setOnTimeChangedListener(this)
            timePicker.setOnTouchListener(this)

            amPmButton!!.setOnClickListener(this)
            amPmButton!!.setOnTouchListener(this)

            hourEdit.onFocusChangeListener = View.OnFocusChangeListener { view, focused ->
                onHourFocusChanged(view, focused)
            }

            hourEdit.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    Logger.log(s.toString())
                    if (!formatSettings!!.is24HourFormat(this@TimeInputLayout.context)) {
                        // In 12-hour mode "00" is replaced by "12". That setText re-enters this
                        // watcher, which stops because "12" no longer matches.
                        if (s.toString() == "00") {
                            hourEdit.setText("12")
                            hourText = hourEdit.text.toString()
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })

            minuteEdit.onFocusChangeListener = View.OnFocusChangeListener { view, focused ->
                onMinuteFocusChanged(view, focused)
            }

            // Flips the label: when it shows PM it becomes AM, otherwise it becomes PM. Only the
            // label and button text change; the dial hour is left alone.
            amTextView.setOnClickListener { v: View ->
                updateAMPM(amTextView.text.toString() == pmText)
            }

            timePicker.setOnTimeChangedListener(object : TimePicker.OnTimeChangedListener {
                // Marks the hour as set from the dial and writes it into the field as two digits,
                // using 12 for 0 in 12-hour mode. Then it focuses the hour field and forwards to
                // the layout's onHourChanged. That setText passes through the field's input
                // filters just as typed text does.
                override fun onHourChanged(value: Int, hour: Int) {
                    inputValid = true

                    if ((!formatSettings!!.is24HourFormat(context)) and (hour == 0)) {
                        hourEdit.setText("12")
                        hourText = hourEdit.text.toString()
                    } else {
                        hourEdit.setText(if (hour < 10) "0$hour" else "$hour")
                        hourText = hourEdit.text.toString()
                    }
                    hourEdit.requestFocus()
                    this@TimeInputLayout.onHourChanged(value, hour)
                }

                override fun onMinuteChanged(value: Int, minute: Int) {
                    minuteEdit.setText(if (minute < 10) "0$minute" else "$minute")
                    Logger.log(minuteEdit.text.toString().length.toString())
                    // Puts the cursor after the two digits so further typing is not inserted
                    // before them.
                    minuteEdit.setSelection(minuteEdit.text.toString().length) // set cursor
                    this@TimeInputLayout.onMinuteChanged(value, minute)
                }

                // Keeps focus in the field that matches the dial's mode, which in turn fires that
                // field's focus handler.
                override fun onModeChanged(mode: Int) {
                    if (mode == 1) {  // 0 is hour, 1 is minute
                        minuteEdit.requestFocus()
                    } else {
                        hourEdit.requestFocus()
                    }
                }
            })
            // Only the minute field starts with this touch handler; the hour field gets it once
            // focus moves to the minutes.
            minuteEdit.setOnTouchListener(this)
        }


        /**
         * On gaining focus it switches the dial to minute mode and highlights the minute field. If
         * the user moved focus, a one-character hour is completed: an empty field restores
         * hourText, "0" in 12-hour mode becomes "12", and a digit such as "7" becomes "07".
         */
        private fun onMinuteFocusChanged(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (timePicker.getMode() != 1) {
                    timePicker.setMode(1, true)
                }
                hourEdit.setTextColor(textColor)
                minuteEdit.setTextColor(timePicker.getTextHighlightColor())
                // Skipped when the hour filter itself moved focus here, because that filter is
                // still deciding what text to return.
                if (!switchingToMinutes) {
                    val hour: String = hourEdit.text.toString()
                    if (hour.length < 2) {
                        Logger.log("focus:$hourText")
                        if (hour == "") {
                            hourEdit.setText(hourText)
                        } else {
                            val hourInt: Int = hour.toInt()
                            if (!formatSettings!!.is24HourFormat(context) && hourInt == 0) {
                                hourEdit.setText("12")
                                hourText = hourEdit.text.toString()
                            } else {
                                if (hourInt < 10) {
                                    hourEdit.setText("0$hour") // apply leading zero
                                    hourText = hourEdit.text.toString()
                                } else hourEdit.setText(hourText)
                            }
                        }
                    }
                }
                // The flag covers a single focus change and is cleared on that change.
                if (switchingToMinutes) {
                    switchingToMinutes = false
                }
            }
        }

        /**
         * Switches the dial to hour mode, swaps the highlight colours and rewrites the minute
         * field from the dial as two digits, so a partly typed minute such as "5" becomes "05".
         */
        private fun onHourFocusChanged(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (timePicker.getMode() != 0) {
                    timePicker.setMode(0, true)
                }
                hourEdit.setTextColor(timePicker.getTextHighlightColor())
                minuteEdit.setTextColor(textColor)
                val minutes: Int = getMinute()
                minuteEdit.setText(if (minutes < 10) "0$minutes" else "$minutes")
            }
        }

        /**
         * Ensures the formatter exists, sets the dial's hour mode from it and starts the AM/PM
         * button in the checked state.
         */
        private fun configureViews(ctx: Context) {
            if (formatSettings == null) {
                formatSettings = DateTextFormatter(ctx)
            }
            timePicker.set24Hour(formatSettings!!.is24HourFormat(ctx))
            // The 42dp padding on each side leaves room for the 42dp AM/PM button that applyStyle
            // pulls over the dial's right edge.
            timePicker.setPadding(ThemeUtils.dpToPx(ctx, 42), mContentPadding, ThemeUtils.dpToPx(ctx, 42), mContentPadding)
            // The checked state selects the highlight colour from the ColorStateList that
            // applyStyle gives the button.
            amPmButton!!.setCheckedImmediately(true)
        }

        fun setListener(listener: OnTimeSetListener?) {
            timeSetListener = listener
        }

        /**
         * A tap on the AM/PM button flips its label, as the header label does, and plays a pulse:
         * a scale from 1.0 to 1.1 about the centre of the 42dp button, 150 ms out and 150 ms back.
         */
        override fun onClick(v: View) {
            if (v == amPmButton) {
                updateAMPM(amPmButton!!.text.toString() == pmText)
                val pulse = ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, (ThemeUtils.dpToPx(getContext(), 42) / 2).toFloat(), (ThemeUtils.dpToPx(getContext(), 42) / 2).toFloat())
                pulse.setDuration(150)
                pulse.setRepeatMode(Animation.REVERSE)
                pulse.setRepeatCount(1)
                v.startAnimation(pulse)
            }
        }

        /**
         * In portrait the AM/PM buttons are shown only when titlebarHeight applies, which means
         * 12-hour mode after applyStyle; in landscape their visibility is left unchanged.
         */
        override fun onMeasure(iWidth: Int, iHeight: Int) {
            super.onMeasure(iWidth, iHeight)
            val orientation: Int = getContext().getResources().getConfiguration().orientation
            val isPortrait: Boolean = orientation == Configuration.ORIENTATION_PORTRAIT
            val titleBarHeight: Int = if (timePicker.is24Hour()) 0 else titlebarHeight
            if (isPortrait) {
                if (titleBarHeight > 0) {
                    //  show the circular AM/PM buttons
                    amPmButton!!.setVisibility(View.VISIBLE)
                    amButton.setVisibility(View.VISIBLE)
                } else {
                    //  hide the circular AM/PM buttons
                    amPmButton!!.setVisibility(View.GONE)
                    amButton.setVisibility(View.GONE)
                }
            }
        }

        /**
         * In portrait the header is a full-width band 42dp high. In landscape it takes the left
         * half of the width and, in 12-hour mode, the height minus the title bar and action area.
         * The path is rebuilt on every call, and cornerRadius rounds its top corners.
         */
        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            val orientation: Int = getContext().getResources().getConfiguration().orientation
            val isPortrait: Boolean = orientation == Configuration.ORIENTATION_PORTRAIT
            needsMeasure = true
            val titleBarHeight: Int = if (timePicker.is24Hour()) 0 else titlebarHeight
            if (isPortrait) {
                contentWidth = w
                contentHeight = ThemeUtils.dpToPx(getContext(), 42)

                path.reset()
                if (cornerRadius == 0f) {
                    path.addRect(0f, 0f, contentWidth.toFloat(), contentHeight.toFloat(), Path.Direction.CW)
                } else {
                    // For example, with width 1080, height 126 and radius 16: start at (0,126), go
                    // up to (0,16), arc through the top-left 32 square to (16,0), go across to
                    // (1064,0), arc through the square spanning x 1048 to 1080 to reach (1080,16),
                    // then go down and close.
                    path.moveTo(0f, contentHeight.toFloat())
                    path.lineTo(0f, cornerRadius)
                    contentRect.set(0f, 0f, cornerRadius * 2.0f, cornerRadius * 2.0f)
                    path.arcTo(contentRect, 180.0f, 90.0f, false)
                    path.lineTo(contentWidth.toFloat() - cornerRadius, 0f)
                    contentRect.set(contentWidth.toFloat() - (cornerRadius * 2.0f), 0.0f, contentWidth.toFloat(), cornerRadius * 2.0f)
                    path.arcTo(contentRect, 270.0f, 90.0f, false)
                    path.lineTo(contentWidth.toFloat(), contentHeight.toFloat())
                    path.close()
                }
            } else {
                contentWidth = w / 2
                contentHeight = if (titleBarHeight > 0) h - titleBarHeight - mActionOuterHeight else h

                path.reset()
                if (cornerRadius == 0f) {
                    path.addRect(0f, 0f, contentWidth.toFloat(), contentHeight.toFloat(), Path.Direction.CW)
                } else {
                    // Landscape rounds only the top-left corner; the right side runs straight
                    // down.
                    path.moveTo(0f, contentHeight.toFloat())
                    path.lineTo(0f, cornerRadius)
                    contentRect.set(0f, 0f, cornerRadius * 2.0f, cornerRadius * 2.0f)
                    path.arcTo(contentRect, 180.0f, 90.0f, false)
                    path.lineTo(contentWidth.toFloat(), 0f)
                    path.lineTo(contentWidth.toFloat(), contentHeight.toFloat())
                    path.close()
                }
            }
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // For the AM/PM button the method falls through to return false, so the button's click
            // still fires.
            if (v == amPmButton) {  // circular button
                val viewRect = Rect()
                v.getHitRect(viewRect)
            } else if (v == timePicker) {
                val touchEvent = event.action
                when (touchEvent) {
                    // While a finger is on the dial, the focused field's cursor is hidden; on
                    // release both cursors are shown again.
                    MotionEvent.ACTION_DOWN -> {
                        if (hourEdit.hasFocus()) {
                            hourEdit.isCursorVisible = false
                        } else if (minuteEdit.hasFocus()) {
                            minuteEdit.isCursorVisible = false
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        hourEdit.isCursorVisible = true
                        minuteEdit.isCursorVisible = true
                    }
                }
            } else if (v == hourEdit) {
                // On release over an unfocused field, this handler gives that field focus, removes
                // itself from it and moves to the other field. Once a field has focus, its taps
                // return false and reach the EditText as usual.
                if (event.action == MotionEvent.ACTION_UP) {
                    if (hourEdit.hasFocus()) {
                        return false
                    }
                    hourEdit.requestFocus()
                    hourEdit.setOnTouchListener(null)
                    minuteEdit.setOnTouchListener(this)
                }
                // Consuming the rest of the gesture stops the EditText from placing its own cursor
                // for that tap.
                return true
            } else if (v == minuteEdit) {
                if (event.action == MotionEvent.ACTION_UP) {
                    if (minuteEdit.hasFocus()) {
                        return false
                    }
                    minuteEdit.requestFocus()
                    minuteEdit.setOnTouchListener(null)
                    hourEdit.setOnTouchListener(this)
                }
                return true
            }
            return false
        }

        /**
         * @param hourOfDay the current hour
         */
        fun setHour(hourOfDay: Int) {
            Logger.log("var hour: $hourOfDay")
            if (!timePicker.is24Hour()) {
                // In 12-hour mode, hours 12 to 23 show PM and anything else, including 0 and 24,
                // shows AM.
                val isPm = hourOfDay >= 12 && hourOfDay < 24
                updateAMPM(!isPm)
            }
            timePicker.setHour(hourOfDay)
            // In 12-hour mode, midnight or noon is written as "12" and the hour field takes focus.
            if ((!formatSettings!!.is24HourFormat(this@TimeInputLayout.context))
                && ((hourOfDay == 0) or (hourOfDay == 12))
            ) {
                hourEdit.setText("12")
                hourEdit.requestFocus()
            }
        }

        /**
         * @param minuteOfHour the current minute
         */
        fun setMinute(minuteOfHour: Int) {
            timePicker.setMinute(minuteOfHour)
        }

        /**
         * @return the current minute - e.g., 45
         */
        fun getMinute(): Int {
            return timePicker.getMinute()
        }

        /**
         * @return the current hour of day
         */
        fun getHour24(): Int {
            // Adds 12 only in 12-hour mode with isAm false; since isAm is fixed at true, this
            // returns the dial hour.
            return if (timePicker.is24Hour() || isAm) {
                timePicker.getHour()
            } else {
                timePicker.getHour() + 12
            }
        }

        /**
         * Styles the dial and header from style styleId. It also seeds hourText and minuteText and
         * creates the key listeners that the input filters delegate to.
         */
        fun applyStyle(styleId: Int) {
            timePicker.applyStyle(styleId)
            val ctx: Context = this.context
            // A non-zero height is what makes onMeasure and onSizeChanged treat the 12-hour title
            // bar as present.
            titlebarHeight = ThemeUtils.dpToPx(ctx, 48)
            val attr = ctx.obtainStyledAttributes(styleId, R.styleable.TimePickerLayout)
            // The defaults are black text and the platform headline size in pixels.
            textColor = attr.getColor(R.styleable.TimePickerLayout_tp_textColor, Color.BLACK)
            textSize = attr.getDimensionPixelSize(
                R.styleable.TimePickerLayout_tp_textSize,
                ctx.resources.getDimensionPixelOffset(R.dimen.abc_text_size_headline_material)
            )
            val resources: Resources = ctx.resources
            amText = resources.getString(R.string.am).uppercase(Locale.getDefault())
            pmText = resources.getString(R.string.pm).uppercase(Locale.getDefault())
            attr.recycle()

            // Unchecked buttons use the dial's text colour, and checked ones use its highlight
            // colour.
            val states: Array<IntArray> = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
            )
            val colors = intArrayOf(
                timePicker.getTextColor(),
                timePicker.getTextHighlightColor()
            )
            // amPmButton shows AM and amButton shows PM. Both share the dial's selection colour,
            // animation timing, interpolators and text size.
            val button = amPmButton
            if (button != null) {
                button.setBackgroundColor(timePicker.getSelectionColor())
                button.setAnimDuration(timePicker.getAnimDuration())
                button.setInterpolator(timePicker.getInInterpolator(), timePicker.getOutInterpolator())
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, timePicker.getTextSize().toFloat())
                button.setTextColor(ColorStateList(states, colors))
                button.setText(amText)
            }
            amButton.setBackgroundColor(timePicker.getSelectionColor())
            amButton.setAnimDuration(timePicker.getAnimDuration())
            amButton.setInterpolator(timePicker.getInInterpolator(), timePicker.getOutInterpolator())
            amButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, timePicker.getTextSize().toFloat())
            amButton.setTextColor(ColorStateList(states, colors))
            amButton.setText(pmText)
            // Seeds the drawn texts from the dial: in 12-hour mode hour 0 becomes "12", and both
            // values are zero-padded to two digits.
            val hourValue =
                if (!timePicker.is24Hour()) if (timePicker.getHour() == 0) 12 else timePicker.getHour()
                else timePicker.getHour()
            hourText = "%02d".format(hourValue)
            minuteText = "%02d".format(timePicker.getMinute())

            val rootLp: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            this.root.setOrientation(LinearLayout.VERTICAL)
            this.root.setLayoutParams(rootLp)
            this.root.setGravity(Gravity.CENTER_HORIZONTAL)

            val headerLp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ThemeUtils.dpToPx(ctx, 42)
            )
            titleLayout.setPadding(ThemeUtils.dpToPx(ctx, 10), 0, 0, 0)
            titleLayout.setLayoutParams(headerLp)
            titleLayout.setGravity(Gravity.CENTER_VERTICAL)
            // The dial gets id 1 so that the buttons' RIGHT_OF rules can point at it.
            titleLayout.setId(0)

            applyTheme(ctx)
            val pickerLp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            // A weight of 1 lets the dial row take the height left over after the 42dp header.
            pickerLp.weight = 1.0f
            pickerLayout.setLayoutParams(pickerLp)

            val paddingLp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                ThemeUtils.dpToPx(ctx, 10),
                1)
            padding.setLayoutParams(paddingLp)


            /* Hours */
            hourFilter = HourKeyListener()
            // Filters run in array order, so the range check and any "0" padding happen first, and
            // the two-character limit applies to that result.
            val inputFilters = arrayOf<InputFilter>(HourInputFilter(), InputFilter.LengthFilter(2))

            val hrLp: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            hourEdit.setBackgroundColor(Color.TRANSPARENT)
            hourEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT)
            hourEdit.setInputType(InputType.TYPE_CLASS_NUMBER)
            hourEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f)
            hourEdit.setSingleLine(true)
            hourEdit.setTextColor(timePicker.getTextHighlightColor())
            hourEdit.setLayoutParams(hrLp)
            // Focusing a field selects its contents, so the next digit typed replaces them.
            hourEdit.setSelectAllOnFocus(true)
            hourEdit.setFilters(inputFilters)
            hourEdit.setPadding(0, ThemeUtils.dpToPx(ctx, 0), 0, 0)
            hourEdit.setWidth(ThemeUtils.dpToPx(ctx, 28))
            hourEdit.setGravity(Gravity.CENTER_HORIZONTAL)
            fontHelper!!.applyCursorAndHandles(ctx, hourEdit)
            // The same params object is shared by both fields, the colon and the AM/PM label.
            hrLp.leftMargin = 0

            /* Minutes */
            minuteFilter = MinuteKeyListener()
            val inputFiltersMinutes = arrayOf<InputFilter>(MinuteInputFilter(), InputFilter.LengthFilter(2))
            minuteEdit.setBackgroundColor(Color.TRANSPARENT)
            // The hour field is not seeded here; the dial callbacks, setHour and the minute focus
            // handler write it.
            minuteEdit.setText(minuteText)
            minuteEdit.setImeOptions(EditorInfo.IME_ACTION_DONE)
            minuteEdit.setInputType(InputType.TYPE_CLASS_NUMBER)
            minuteEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f)
            minuteEdit.setTextColor(textColor)
            minuteEdit.setSingleLine(true)
            minuteEdit.setLayoutParams(hrLp)
            minuteEdit.setSelectAllOnFocus(true)
            minuteEdit.setHighlightColor(Color.parseColor("#70DD69"))
            minuteEdit.setFilters(inputFiltersMinutes)
            minuteEdit.setPadding(0, ThemeUtils.dpToPx(ctx, 0), 0, 0)
            minuteEdit.setWidth(ThemeUtils.dpToPx(ctx, 28))
            minuteEdit.setGravity(Gravity.CENTER_HORIZONTAL)
            fontHelper!!.applyCursorAndHandles(ctx, minuteEdit)
            // colon separator
            colon.setBackgroundColor(Color.TRANSPARENT)
            colon.text = ":"
            colon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f)
            colon.setTextColor(textColor)
            colon.setLayoutParams(hrLp)
            colon.setPadding(ThemeUtils.dpToPx(ctx, 1), ThemeUtils.dpToPx(ctx, 0), ThemeUtils.dpToPx(ctx, 1), 0)

            // am/pm indicator in titlebar
            amTextView.setBackgroundColor(Color.TRANSPARENT)
            amTextView.setText(if (isAm) amText else pmText)
            amTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            amTextView.setTextColor(textColor)
            amTextView.setLayoutParams(hrLp)
            amTextView.setPadding(ThemeUtils.dpToPx(ctx, 6), ThemeUtils.dpToPx(ctx, 7), 0, 0)

            timePicker.setId(1)
            val layParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            // The left margin of minus 42dp minus mContentPadding pulls the 42dp button back over the
            // dial's 42dp right padding set in configureViews.
            layParams.setMargins(-ThemeUtils.dpToPx(ctx, 42) - mContentPadding, mContentPadding, mContentPadding, mContentPadding)
            layParams.addRule(RelativeLayout.RIGHT_OF, timePicker.getId())
            amPmButton!!.setWidth(ThemeUtils.dpToPx(ctx, 42))
            amPmButton!!.setHeight(ThemeUtils.dpToPx(ctx, 42))
            amPmButton!!.setLayoutParams(layParams)

            val layParamsHand: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layParamsHand.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layParamsHand.setMargins(-ThemeUtils.dpToPx(ctx, 42) - mContentPadding, mContentPadding, mContentPadding, mContentPadding)
            layParamsHand.addRule(RelativeLayout.RIGHT_OF, timePicker.getId())
            amButton.setWidth(ThemeUtils.dpToPx(ctx, 42))
            amButton.setHeight(ThemeUtils.dpToPx(ctx, 42))
            amButton.setLayoutParams(layParamsHand)

            val timePickerLp: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            timePickerLp.addRule(RelativeLayout.CENTER_IN_PARENT)
            timePicker.setLayoutParams(timePickerLp)
            // With isAm fixed at true, the end label is the AM button's text.
            if (!timePicker.is24Hour()) {
                val which = if (isAm) amPmButton else amButton
                amPmEndText = which!!.text.toString()
            }
            needsMeasure = true
            invalidate()
        }

        /**
         * Checks a typed minute against 0..59 and, if it is accepted, moves the dial's minute to
         * it.
         */
        private inner class MinuteKeyListener : NumberKeyListener() {
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                // NumberKeyListener returns null when every character is accepted, in which case
                // the source slice is used as is.
                var filtered = super.filter(source, start, end, dest, dstart, dend)
                if (filtered == null) {
                    filtered = source.subSequence(start, end)
                }
                // Builds the text the field would hold after the edit; for example, "5" inserted
                // after "1" gives "15".
                val result = dest.subSequence(0, dstart).toString() + filtered +
                        dest.subSequence(dend, dest.length)
                // Empty text, or text longer than nine characters, returns "". That still lets a
                // deletion through, since a deletion's replacement is already empty, and it skips
                // parsing; nine digits always fit in an Int.
                if (result.isEmpty() || result.length > 9) {
                    return ""
                }
                val parsedResult = parseMinuteText(result)
                // Typing "7" then "5" would give 75, so the "5" is dropped and the field keeps
                // "7".
                if (parsedResult > 59) {
                    filtered = ""
                } else {
                    timePicker.setMinute(parsedResult)
                }
                return filtered
            }

            override fun getAcceptedChars(): CharArray {
                return DigitChars.DIGIT_CHARACTERS
            }

            override fun getInputType(): Int {
                return InputType.TYPE_CLASS_NUMBER
            }
        }

        /**
         * Delegates to minuteFilter so the range check runs as an ordinary filter.
         */
        private inner class MinuteInputFilter : InputFilter {
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence {
                return minuteFilter!!.filter(source, start, end, dest, dstart, dend)
            }
        }

        /**
         * Checks a typed hour against resolveMaxHour and moves the dial to it. While inputValid is
         * false, it may also pad a single digit with "0" and move focus to the minute field.
         */
        private inner class HourKeyListener : NumberKeyListener() {
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                var filtered = super.filter(source, start, end, dest, dstart, dend)
                if (filtered == null) {
                    filtered = source.subSequence(start, end)
                }
                val result = dest.subSequence(0, dstart).toString() + filtered +
                        dest.subSequence(dend, dest.length)
                if (result.isEmpty() || result.length > 9) {
                    return ""
                }
                val parsedResult = parseHourText(result)
                val ctx: Context = this@TimeInputLayout.context
                // For example, with a maximum of 12, "13" is refused: the new digit is dropped and
                // the field keeps "1".
                if (parsedResult > resolveMaxHour(ctx)) {
                    inputValid = false
                    filtered = ""  // stops cursor
                } else {
                    timePicker.setHour(parsedResult)
                    // Runs only for an insertion, not a deletion, and only while inputValid is
                    // false.
                    if (!inputValid && (filtered.toString() != "")) {
                        // a single digit typed without a leading zero gets one added
                        var switchedFlag = false
                        // switchedFlag marks a lone digit typed without a leading zero, such as
                        // "2" but not "02".
                        if (parsedResult < 10) {
                            val firstNum = result.substring(0, 1)
                            if (firstNum != "0") {
                                switchedFlag = true
                            }
                        }
                        // In 12-hour mode, a lone digit of 2 or more, or a two-digit value such as
                        // "12", is treated as complete, so focus moves on. A lone "1" or "0" waits
                        // for a second digit; "01" and "00" also move on.
                        if (!formatSettings!!.is24HourFormat(this@TimeInputLayout.context)) {
                            if (parsedResult >= 2) {
                                if (!minuteEdit.hasFocus()) {
                                    switchingToMinutes = true
                                    minuteEdit.requestFocus()
                                    // Giving the hour field the touch handler again means a later
                                    // tap on it first moves focus back, as onTouch describes.
                                    hourEdit.setOnTouchListener(this@TimeInputLayout)
                                }
                                if (switchedFlag) {
                                    // The returned "02" replaces the typed "2", and the length
                                    // filter then sees two characters.
                                    return "0" + parsedResult // '2' is '02'
                                }
                            } else if ((result == "01") or (result == "00")) {
                                switchingToMinutes = true
                                minuteEdit.requestFocus()
                                hourEdit.setOnTouchListener(this@TimeInputLayout)
                            }
                        } else {
                            // In 24-hour mode, a lone digit from 3 to 9 cannot start a two-digit
                            // hour up to 23, so it is padded and focus moves on. "0", "1" and "2"
                            // wait for a second digit, as do two-digit values below 3 such as
                            // "02".
                            if (parsedResult >= 3) {
                                switchingToMinutes = true
                                minuteEdit.requestFocus()
                                hourEdit.setOnTouchListener(this@TimeInputLayout)
                                if (switchedFlag) {
                                    return "0" + parsedResult
                                }
                            }
                        }
                    }
                }
                // Every pass leaves inputValid false, so only the dial's hour callback sets it
                // back to true.
                inputValid = false
                return filtered
            }

            override fun getAcceptedChars(): CharArray {
                return DigitChars.DIGIT_CHARACTERS
            }

            override fun getInputType(): Int {
                return InputType.TYPE_CLASS_NUMBER
            }
        }

        /**
         * Delegates to hourFilter so the hour checks run as an ordinary filter.
         */
        private inner class HourInputFilter : InputFilter {
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence {
                return hourFilter!!.filter(source, start, end, dest, dstart, dend)
            }
        }

    }


    /**
     * Receives changes from the layout; Builder keeps only the last two arguments, the hour of day
     * and the minute.
     */
    interface OnTimeSetListener {
        fun onTimeSelected(hour: Int, minute: Int, hour24: Int, minute24: Int)
    }

    /**
     * The hour and minute kept here are what gets parcelled and what onBuild pushes into a new
     * dialog; the dialog reports each change back through onTimeSelected.
     */
    open class Builder : Dialog.Builder, OnTimeSetListener {
        private var hour = 0
        private var minute = 0

        /**
         * Goes through the setters, so the hour is clamped here as well.
         */
        constructor(styleId: Int, hour: Int, minute: Int) : super(styleId) {
            setHour(hour)
            setMinute(minute)
        }

        protected constructor(parcelIn: Parcel) : super(parcelIn)

        /**
         * Ignores the first two arguments and stores the hour of day and the minute.
         */
        override fun onTimeSelected(hour: Int, minute: Int, hour24: Int, minute24: Int) {
            setHour(hour24).setMinute(minute24)
        }

        /**
         * Returns the builder without setting any content; the dialog builds its own layout in
         * onCreate.
         */
        override fun contentView(titleRes: Int): Dialog.Builder {
            return this
        }

        override fun onBuild(context: Context, id: Int): Dialog {
            val dialog = TimePickerDialogMaterial(context, id)
            // The listener is set last, so seeding the hour and minute here does not call back
            // into this builder.
            dialog.setHour(hour).setMinute(minute).setOnTimeSetListener(this)
            return dialog
        }

        /**
         * Reads the hour and then the minute, in the same order onWriteToParcel writes them.
         */
        override fun onReadFromParcel(p: Parcel) {
            hour = p.readInt()
            minute = p.readInt()
        }

        override fun onWriteToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(hour)
            dest.writeInt(minute)
        }

        fun setHour(hour: Int): Builder {
            // Keeps the hour within 0..24; for example, 30 becomes 24 and -3 becomes 0.
            this.hour = MathUtils.clamp(hour, 0, 24)  // min = 0, max = 24
            return this
        }

        fun setMinute(minute: Int): Builder {
            // The minute is stored without clamping.
            this.minute = minute
            return this
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Builder> = object : Parcelable.Creator<Builder> {
                override fun createFromParcel(source: Parcel): Builder {
                    return Builder(source)
                }

                override fun newArray(size: Int): Array<Builder?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object
}
