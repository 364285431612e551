/*
 * Shows an hour and minute picker in an alert dialog, keeps the dialog title in step with the
 * chosen time, and reports the outcome to a ScrollListener taken from the host activity or parent
 * fragment. onAttach resolves that listener. onCreateDialog inflates the binding, sets the picker
 * ranges, wires keyboard entry and value listeners, then applies the starting time from the
 * arguments. Spinning a picker and typing into its inner text field both end in updateTitle. OK
 * passes the hour and minute to onScrolled, while Cancel or cancelling the dialog calls
 * onScrollFinished.
 */
package app.picker

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.binding.NumberPickerFragmentBinding
import app.calendar3.DateTextFormatter
import app.calendar3.getWidgetThemeFromPrefs
import my.Frank.R
import my.frank.BaseCalendarActivity

class TimePickerDialogFragment : DialogFragment() {

    /**
     * Stays null when neither host implements ScrollListener, and then OK and Cancel report
     * nothing.
     */
    private var callback: ScrollListener? = null
    /**
     * Set in onCreateDialog and cleared in onDestroy; requireBinding throws if it is used outside
     * that span.
     */
    private var binding: NumberPickerFragmentBinding? = null
    /**
     * Created on first use, which needs the fragment attached because requireContext throws
     * otherwise.
     */
    val formatter by lazy { DateTextFormatter(requireContext()) }

    private fun requireBinding(): NumberPickerFragmentBinding = binding!!

    // NumberPicker 내부의 입력칸
    private fun findNumberInput(picker: NumberPicker): EditText =
        picker.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android")) as EditText

    /**
     * One shared listener serves both pickers, since a change in either only refreshes the title.
     */
    private fun bindPickerListeners() {
        val listener = NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
            onPickerValueChanged(picker, oldVal, newVal)
        }

        requireBinding().numberPickerHour.setOnValueChangedListener(listener)
        requireBinding().numberPickerMinute.setOnValueChangedListener(listener)
    }

    /**
     * Attached only to the hour field: Next moves focus to the minute field, and returning true
     * consumes every action so the default handling never runs.
     */
    private fun onEditorAction(editTextMinute: EditText, view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) editTextMinute.requestFocus()
        return true
    }

    private fun onPickerValueChanged(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        updateTitle()
    }

    /**
     * Reads both pickers' current values, so it needs the binding set; before the dialog exists,
     * dialog is null and the call does nothing.
     */
    private fun updateTitle() {
        dialog?.setTitle(
            formatter.formatHourMinuteBefore(
                requireBinding().numberPickerHour.value,
                requireBinding().numberPickerMinute.value
            )
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity is checked first, so it wins when both the activity and the parent fragment
        // implement ScrollListener.
        when {
            context is ScrollListener -> this.callback = context
            parentFragment is ScrollListener -> this@TimePickerDialogFragment.callback = parentFragment as ScrollListener
        }
    }

    /**
     * Cancelling the dialog, for example with the back key, reports onScrollFinished just as the
     * Cancel button does.
     */
    override fun onCancel(dialog: DialogInterface) {
        callback?.onScrollFinished()
        super.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The base dialog is discarded; the AlertDialog built below is the one returned.
        super.onCreateDialog(savedInstanceState)

        // Theme value 0 picks the dark alert style, and any other value picks the light one.
        val dialogTheme = if (getWidgetThemeFromPrefs(requireContext()) == 0)
            android.R.style.Theme_DeviceDefault_Dialog_Alert
        else android.R.style.Theme_DeviceDefault_Light_Dialog_Alert

        val oldHourOfDay: Int
        val oldMinute: Int

        // Missing arguments or missing keys fall back to 00:00.
        if (arguments != null) {
            oldHourOfDay = requireArguments().getInt("oldHourOfDay", 0)
            oldMinute = requireArguments().getInt("oldMinute", 0)
        } else {
            oldHourOfDay = 0
            oldMinute = 0
        }

        // Inflated before the builder so that its root can be set as the dialog view.
        binding = NumberPickerFragmentBinding.inflate(layoutInflater)

        val dialog = AlertDialog.Builder(requireContext(), dialogTheme)
            .setTitle(formatter.formatHourMinuteBefore(oldHourOfDay, oldMinute))
            .setView(requireBinding().root)
            .setPositiveButton(R.string.ok) { di, id -> onPositiveClick(di, id) }
            .setNegativeButton(R.string.cancel) { di, id -> onNegativeClick(di, id) }
            .create()

        val dW = dialog.window
        if (dW != null) {
            dW.setGravity(Gravity.CENTER)
        }

        // The buttons exist only once the dialog is shown, so styling waits for the show callback.
        dialog.setOnShowListener { styleButtons(dialog) }

        // The ranges are set here, before the starting values are assigned below, so those values
        // fall inside each picker's range.
        requireBinding().numberPickerHour.apply {
            minValue = 0
            maxValue = 23
        }

        requireBinding().numberPickerMinute.apply {
            minValue = 0
            maxValue = 59
        }

        // Uses the platform's internal id to reach each picker's text field, so typed digits can
        // be handled directly.
        val pickerHourInput = findNumberInput(requireBinding().numberPickerHour)
        val pickerMinuteInput = findNumberInput(requireBinding().numberPickerMinute)
        pickerHourInput.imeOptions = EditorInfo.IME_ACTION_NEXT
        pickerMinuteInput.imeOptions = EditorInfo.IME_ACTION_DONE
        pickerHourInput.setOnEditorActionListener { view, actionId, event -> onEditorAction(pickerMinuteInput, view, actionId, event) }

        pickerHourInput.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            // Applies each typed number at once; for example, typing 7 sets the hour to 7 and
            // refreshes the title, while empty or non-numeric text throws NumberFormatException
            // and is ignored.
            override fun afterTextChanged(s: Editable?) {
                try {
                    val text = s?.toString()?.toInt()
                    if (text != null) {
                        requireBinding().numberPickerHour.value = text
                        updateTitle()
                    }
                } catch (e: NumberFormatException) { }
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        pickerMinuteInput.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            // Same handling as the hour field, applied to minutes.
            override fun afterTextChanged(s: Editable?) {
                try {
                    val text = s?.toString()?.toInt()
                    if (text != null) {
                        requireBinding().numberPickerMinute.value = text
                        updateTitle()
                    }
                } catch (e: NumberFormatException) { }
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        requireBinding().numberPickerHour.value = oldHourOfDay
        requireBinding().numberPickerMinute.value = oldMinute

        bindPickerListeners()

        // A setting of 1 focuses the hour field and shows the keyboard at once; any other value
        // keeps the keyboard hidden until the user taps a field.
        if (BaseCalendarActivity.getNumberPickerPopupFor(requireContext()) == 1 ) {
            pickerHourInput.requestFocus()
            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            }
        } else {
            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            }
        }

        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the views; requireBinding throws after this point.
        binding = null
    }

    /**
     * Sends the picked hour and minute, and the AlertDialog closes itself after the button click.
     */
    private fun onPositiveClick(di: DialogInterface, id: Int) {
        callback?.onScrolled(requireBinding().numberPickerHour.value, requireBinding().numberPickerMinute.value)
    }
    /**
     * Reports onScrollFinished, as onCancel does, then dismisses the dialog.
     */
    private fun onNegativeClick(di: DialogInterface, id: Int) {
        callback?.onScrollFinished()
        dismiss()
    }

    /**
     * Theme 1 uses a colour resource for both buttons, and every other theme uses white text.
     */
    private fun styleButtons(alertDialog: AlertDialog) {
        val buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val buttonNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)

        if (getWidgetThemeFromPrefs(requireContext()) == 1) {
            buttonPositive.setTextColor(resources.getColor(R.color.dayListWeekDaysWeekDay, null))
            buttonNegative.setTextColor(resources.getColor(R.color.dayListWeekDaysWeekDay, null))
        } else {
            buttonPositive.setTextColor(Color.WHITE)
            buttonNegative.setTextColor(Color.WHITE)
        }
    }

    companion object
}
