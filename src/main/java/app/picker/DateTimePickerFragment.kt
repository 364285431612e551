/*
 * Shows an alert dialog with four wheels (a signed day offset, a 12-hour hour, a minute and AM/PM)
 * and reports the choice to a PickerListener found on the host activity or parent fragment.
 * onCreateDialog reads the starting day, 24-hour hour and minute from the arguments, splits the
 * hour into 12-hour and AM/PM form, and on OK joins the wheels back into a 24-hour hour through
 * toTwentyFourHour. Text typed into the day, hour and minute fields is pushed into the wheels, and
 * every wheel change rebuilds the title from all four values. The binding exists from
 * onCreateDialog until onDestroy, and requireBinding throws outside that span.
 */
package app.picker

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.WindowManager
import android.view.inputmethod.EditorInfo

import androidx.fragment.app.DialogFragment

import app.binding.AnniversaryNotificationBinding
import app.log.Logger
import app.calendar3.DateTextFormatter
import app.calendar3.getWidgetThemeFromPrefs

import my.Frank.R
import my.frank.BaseCalendarActivity

import net.simonvt.numberpicker.NumberPicker

/**
 * Dialog for picking a day offset and a 12-hour time (hour, minute, AM/PM).
 */
class DateTimePickerFragment : DialogFragment() {

    private var listener: PickerListener? = null
    private var binding: AnniversaryNotificationBinding? = null
    /**
     * Built on first use and needs the fragment to be attached, because it calls requireContext.
     */
    val formatter by lazy { DateTextFormatter(requireContext()) }

    companion object {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity takes precedence over the parent fragment; if neither implements
        // PickerListener the previous value is kept.
        listener = when {
            context is PickerListener -> context
            parentFragment is PickerListener -> parentFragment as PickerListener
            else -> listener
        }
    }

    /**
     * Back press or a touch outside comes through here, so the listener hears of a cancel just as
     * it does for the Cancel button.
     */
    override fun onCancel(dialog: DialogInterface) {
        listener?.onCancelled()
        super.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val amPmLabels = arrayOf("AM", "PM")

        /* --- Old values from arguments --- */
        val oldDay  = arguments?.getInt("day", 0) ?: 0
        // Each value falls back to 0 when the key or the whole arguments bundle is missing.
        val oldHour = arguments?.getInt("oldHourOfDay", 0) ?: 0
        val oldMin  = arguments?.getInt("oldMinute", 0) ?: 0

        // Hours 0 and 24 become 12 AM, 12 becomes 12 PM, 13 to 23 lose 12 and become PM, and 1 to
        // 11 stay AM; for example 15 gives hour12 3 and amPm 1.
        var hour12 = when {
            oldHour == 0 || oldHour == 24 -> 12
            oldHour == 12 -> 12
            oldHour > 12 -> oldHour - 12
            else -> oldHour
        }
        var amPm = when {
            oldHour == 0 || oldHour == 24 -> 0
            oldHour == 12 -> 1
            oldHour > 12 -> 1
            else -> 0
        }

        Logger.tag("dgihweoithewot").log("oldDay: $oldDay oldHour: $hour12 oldAmPm: $amPm")

        // The binding must be set before the builder uses its root and before any listener calls
        // requireBinding.
        binding = AnniversaryNotificationBinding.inflate(layoutInflater)
        val b = requireBinding()

        /* --- theme --- */
        val ctx = requireContext()
        // Widget theme 0 selects the dark device alert theme; any other value selects the light
        // one.
        val themeResId = if (getWidgetThemeFromPrefs(ctx) == 0)
            android.R.style.Theme_DeviceDefault_Dialog_Alert
        else
            android.R.style.Theme_DeviceDefault_Light_Dialog_Alert

        /* --- Dialog --- */
        val dialog = AlertDialog.Builder(requireContext(), themeResId)
            .setTitle(formatter.formatTimeOfDayParts(oldDay, toTwentyFourHour(hour12, amPm), oldMin))
            .setView(b.root)
            .setPositiveButton(R.string.ok) { _, _ ->
                val pickedHour = requireBinding().hourPicker.value
                val pickedAmPm = requireBinding().amPmPicker.value
                // The wheels are read at click time, so the reported hour comes from the current
                // hour and AM/PM wheels, not from the starting values.
                listener?.onItemSelected(
                    requireBinding().dayPicker.value,
                    toTwentyFourHour(requireBinding().hourPicker.value, requireBinding().amPmPicker.value),
                    requireBinding().minutePicker.value
                )
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                listener?.onCancelled()
                dismiss()
            }
            .create()
            .apply {
                window?.setGravity(Gravity.CENTER)
            }

        /* --- Button colors --- */
        dialog.setOnShowListener {
            // Buttons exist only once the dialog is shown, so their colours are set here; theme 1
            // uses the weekday colour resource and every other value uses white.
            val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            if (getWidgetThemeFromPrefs(requireContext()) == 1) {
                ok.setTextColor(resources.getColor(R.color.dayListWeekDaysWeekDay, null))
                cancel.setTextColor(resources.getColor(R.color.dayListWeekDaysWeekDay, null))
            } else {
                ok.setTextColor(Color.WHITE)
                cancel.setTextColor(Color.WHITE)
            }
        }

        /* --- Picker ranges & initial state --- */
        b.dayPicker.apply {
            // The day offset spans 365 days back and forward; on each wheel the starting value is
            // set after the range.
            minValue = -365; maxValue = 365; value = oldDay
        }
        b.hourPicker.apply {
            minValue = 1; maxValue = 12; value = hour12
        }
        b.minutePicker.apply {
            minValue = 0; maxValue = 59; value = oldMin
        }
        b.amPmPicker.apply {
            minValue = 0; maxValue = 1; value = amPm
            displayedValues = amPmLabels
        }

        val dayEt = b.dayPicker.editText
        val hourEt = b.hourPicker.editText
        val minEt = b.minutePicker.editText
        val amPmEd = b.amPmPicker.editText

        // The signed flag lets the keyboard enter a minus sign for negative day offsets.
        dayEt.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
        dayEt.imeOptions = EditorInfo.IME_ACTION_NEXT
        hourEt.imeOptions = EditorInfo.IME_ACTION_NEXT
        minEt.imeOptions = EditorInfo.IME_ACTION_DONE
        // The AM/PM field cannot take focus or clicks, so that wheel changes only by scrolling.
        amPmEd.isClickable = false
        amPmEd.isFocusable = false

        // Move focus between day->hour->minute
        dayEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                hourEt.requestFocus()
            }
            // Returning true consumes every editor action, so the default focus move does not run
            // alongside the explicit request.
            true
        }
        hourEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                minEt.requestFocus()
            }
            true
        }

        /* --- Typed input listeners --- */

        dayEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Empty text or a lone minus sign fails to parse and is ignored, leaving the wheel at
            // its previous value.
            override fun afterTextChanged(s: Editable?) {
                try {
                    s?.toString()?.toInt()?.let { newV ->
                        requireBinding().dayPicker.value = newV
                    }
                } catch (ignored: NumberFormatException) {}
            }
        })

        hourEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Unparsable text is ignored here too, leaving the hour wheel unchanged.
            override fun afterTextChanged(s: Editable?) {
                try {
                    s?.toString()?.toInt()?.let { newV ->
                        requireBinding().hourPicker.value = newV
                    }
                } catch (ignored: NumberFormatException) {}
            }
        })

        minEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Typed minutes go straight into the minute wheel; unparsable text is ignored.
            override fun afterTextChanged(s: Editable?) {
                try {
                    s?.toString()?.toInt()?.let { newV ->
                        requireBinding().minutePicker.value = newV
                    }
                } catch (ignored: NumberFormatException) {}
            }
        })

        // Picker value change -> update title
        val updateTitle = NumberPicker.OnValueChangeListener { _, _, _ ->
            this@DateTimePickerFragment.dialog?.setTitle(
                formatter.formatTimeOfDayParts(
                    requireBinding().dayPicker.value,
                    toTwentyFourHour(requireBinding().hourPicker.value, requireBinding().amPmPicker.value),
                    requireBinding().minutePicker.value
                )
            )
        }
        // One shared listener on all four wheels, so the title reflects all current values
        // whichever wheel moved.
        b.dayPicker.setOnValueChangedListener(updateTitle)
        b.hourPicker.setOnValueChangedListener(updateTitle)
        b.minutePicker.setOnValueChangedListener(updateTitle)
        b.amPmPicker.setOnValueChangedListener(updateTitle)

        // Show the keyboard only when the number picker popup setting is on
        if (BaseCalendarActivity.getNumberPickerPopupFor(ctx) == 1) {
            // With the popup setting at 1 the day field takes focus and the keyboard opens with
            // the dialog; otherwise the keyboard stays hidden.
            dayEt.requestFocus()
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        } else {
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }

        // accent / divider color
        applyDividerColor()

        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the binding releases the inflated views; any requireBinding call after this
        // throws.
        binding = null
    }

    /* -------------------------------------------------------------
     *  Helpers
     * ------------------------------------------------------------- */

    private fun toTwentyFourHour(hour12: Int, amPm: Int): Int {
        // Reverses the split in onCreateDialog: 12 AM gives 0, 1 to 11 PM gain 12, and 12 PM and 1
        // to 11 AM pass through, so 3 PM gives 15 and 12 PM gives 12.
        return when {
            hour12 == 12 && amPm == 0 -> 0     // 12 AM -> 0
            hour12 < 12 && amPm == 1 -> hour12 + 12
            else -> hour12
        }
    }

    private fun applyDividerColor() {
        // Divider color from the theme attr colorControlNormal
        val typed = TypedValue()
        context?.theme?.resolveAttribute(android.R.attr.colorControlNormal, typed, true)
        // If the attribute does not resolve, the TypedValue keeps its default data of 0, and that
        // value becomes the divider colour.
        val color = typed.data

        requireBinding().dayPicker.setSelectionDividerColor(color)
        requireBinding().hourPicker.setSelectionDividerColor(color)
        requireBinding().minutePicker.setSelectionDividerColor(color)
        requireBinding().amPmPicker.setSelectionDividerColor(color)
    }

    private fun requireBinding() = binding!!
}
