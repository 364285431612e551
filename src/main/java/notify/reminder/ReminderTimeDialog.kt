/*
 * Lets the user choose how long before an event a reminder fires, as weeks, days, hours and
 * minutes on four wheels, and whether it is sent as a notification or an email. The starting
 * minute count is split across the wheels, and every wheel change or typed digit rebuilds the
 * title summary. OK hands the caller the wheels' total in minutes, the same summary text and the
 * chosen type. The type lives in a LiveData whose observer checks the matching button and
 * refreshes the summary, so the title's email suffix follows the selection. The widget theme read
 * from preferences picks the selector layout, the label tints and the button colours.
 */
package notify.reminder

import android.app.AlertDialog
import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.NumberPicker

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData

import app.binding.NotificationFormBinding
import app.calendar3.getAlertDialogThemeId
import app.calendar3.getWidgetThemeFromPrefs

import com.google.android.material.button.MaterialButton

import my.Frank.R

/**
 * initialMinutes seeds the wheels, and defaultType seeds the type, with 1 for notification and 2
 * for email. onConfirm receives the total minutes, the summary text shown in the title and the
 * type; with a null callback, OK simply closes the dialog.
 */
class ReminderTimeDialog(
    private val initialMinutes: Int = 0,
    private val defaultType: Int = 1,
    private val onConfirm: ((Int, String, Int) -> Unit)? = null
) : DialogFragment() {

    /**
     * Inflated once on first access and shared by onCreateDialog and onCreateView, so the dialog's
     * view and the fragment's view are the same root. It is inflated in the dialog's theme, so the
     * title and the wheels take the dialog's text colours (light on the dark dialog of theme 0).
     */
    private val binding: NotificationFormBinding by lazy {
        NotificationFormBinding.inflate(layoutInflater.cloneInContext(
            ContextThemeWrapper(requireContext(), requireContext().getAlertDialogThemeId())))
    }

    // 1 = notification, 2 = email
    private val typeLiveData = MutableLiveData<Int>()

    private lateinit var buttonNotification: MaterialButton
    private lateinit var buttonEmail: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the system (rotation, process restore) through the no-argument constructor,
        // the dialog has lost its caller's callback and values, so it closes instead of offering an
        // OK that saves nothing.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext(), requireContext().getAlertDialogThemeId())
            .setView(binding.root)
            .setPositiveButton(R.string.ok) { _, _ ->
                val type = typeLiveData.value ?: 1
                // The total and the text are both read from the wheels at the moment OK is
                // pressed, so they always describe the same duration; the text also carries the
                // email suffix when type 2 is selected.
                onConfirm?.invoke(getTotalMinutes(), formatDuration(
                    binding.numberPickerWeek.value,
                    binding.numberPickerDay.value,
                    binding.numberPickerHour.value,
                    binding.numberPickerMinute.value
                ), type)
            }
            .setNegativeButton(R.string.cancel, null)
            .create().apply {
                window?.setGravity(Gravity.CENTER)
            }
    }

    /**
     * Order matters: the selector must be added before setupListeners and the observer touch the
     * lateinit buttons, and setupPickers sets the initial wheel values before the first summary is
     * drawn.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        addNotificationTypeSelector()
        setupPickers()
        setupListeners()
        tintPickerTexts()

        // The observer is tied to the fragment's lifecycle; once active it checks the right button
        // and writes the first summary, so the title is filled even if no wheel is ever moved.
        typeLiveData.observe(this) { updateTypeSelection(it) }
        typeLiveData.value = defaultType

        return binding.root
    }

    private fun addNotificationTypeSelector() {
        val theme = getWidgetThemeFromPrefs(requireContext())
        // On theme 0's dark dialog the selector is inflated in the app's dark dialog theme: the
        // buttons draw the checked outline and fill from colorPrimary, colorSurface and
        // colorOnSurface, which the form's framework dialog theme leaves at the light app
        // theme's values.
        val inflater = if (theme == 0)
            layoutInflater.cloneInContext(ContextThemeWrapper(requireContext(), R.style.Theme_DialogStyle_Activity_Dark))
        else
            layoutInflater
        // Theme 1 gets the light selector layout; every other theme value, not only 0, gets the
        // dark one.
        val notificationTypeSelector = if (theme == 1)
            // Inflated without a parent, so its root layout params are not applied until addView
            // puts it into the form.
            inflater.inflate(R.layout.notification_type_selector_light, null)
        else
            inflater.inflate(R.layout.notification_type_selector_dark, null)

        buttonEmail = notificationTypeSelector.findViewById(R.id.buttonEmail)
        buttonNotification = notificationTypeSelector.findViewById(R.id.buttonNotification)
        binding.layoutTypeSelectorForm.addView(notificationTypeSelector)
    }

    /**
     * The maxima cap the wheels at 3 weeks, 6 days, 23 hours and 59 minutes, which is 30240 + 8640
     * + 1380 + 59 = 40319 minutes at most.
     */
    private fun setupPickers() {
        binding.numberPickerWeek.maxValue = 3
        binding.numberPickerDay.maxValue = 6
        binding.numberPickerHour.maxValue = 23
        binding.numberPickerMinute.maxValue = 59

        val weekInput = getPickerInput(binding.numberPickerWeek)
        val dayInput = getPickerInput(binding.numberPickerDay)
        val hourInput = getPickerInput(binding.numberPickerHour)
        val minuteInput = getPickerInput(binding.numberPickerMinute)

        weekInput.imeOptions = EditorInfo.IME_ACTION_NEXT
        dayInput.imeOptions = EditorInfo.IME_ACTION_NEXT
        hourInput.imeOptions = EditorInfo.IME_ACTION_NEXT
        minuteInput.imeOptions = EditorInfo.IME_ACTION_DONE

        // Each Next action moves focus to the following wheel's text field, and returning true
        // consumes the action. The minute field has no listener, so its Done action keeps the
        // default handling.
        weekInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) dayInput.requestFocus()
            true
        }
        dayInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) hourInput.requestFocus()
            true
        }
        hourInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) minuteInput.requestFocus()
            true
        }

        setMinutes(initialMinutes)
    }

    /**
     * Splits a minute count into wheel values by integer division and remainder. For example,
     * 10000 gives week 0, day 10000 / 1440 = 6, hour (10000 % 1440) / 60 = 22 and minute 10000 %
     * 60 = 40, and 6·1440 + 22·60 + 40 = 10000.
     */
    private fun setMinutes(totalMinutes: Int) {
        val week = totalMinutes / (7 * 24 * 60)
        val day = (totalMinutes % (7 * 24 * 60)) / (24 * 60)
        val hour = (totalMinutes % (24 * 60)) / 60
        val minute = totalMinutes % 60

        binding.numberPickerWeek.value = week
        binding.numberPickerDay.value = day
        binding.numberPickerHour.value = hour
        binding.numberPickerMinute.value = minute
    }

    private fun showSummary(week: Int, day: Int, hour: Int, minute: Int) {
        binding.textViewTitle.text = formatDuration(week, day, hour, minute)
    }

    // The EditText that NumberPicker uses internally for typed input
    private fun getPickerInput(picker: NumberPicker): EditText {
        @Suppress("DiscouragedApi")
        val id = Resources.getSystem().getIdentifier("numberpicker_input", "id", "android")
        return picker.findViewById<View?>(id) as EditText
    }

    private fun tintPickerTexts() {
        // Only theme 0 retints the unit labels; other themes keep the colours from the layout.
        val isDarkMode = getWidgetThemeFromPrefs(requireContext()) == 0
        if (isDarkMode) {
            val labelColor = Color.parseColor("#f2f2f2")
            binding.textViewWeek.setTextColor(labelColor)
            binding.textViewDay.setTextColor(labelColor)
            binding.textViewHour.setTextColor(labelColor)
            binding.textViewMinute.setTextColor(labelColor)
        }
    }

    private fun setupListeners() {
        // One shared listener reads all four wheels, so it does not matter which wheel fired it.
        val listener = NumberPicker.OnValueChangeListener { _, _, _ ->
            showSummary(
                binding.numberPickerWeek.value,
                binding.numberPickerDay.value,
                binding.numberPickerHour.value,
                binding.numberPickerMinute.value
            )
        }

        binding.numberPickerWeek.setOnValueChangedListener(listener)
        binding.numberPickerDay.setOnValueChangedListener(listener)
        binding.numberPickerHour.setOnValueChangedListener(listener)
        binding.numberPickerMinute.setOnValueChangedListener(listener)

        getPickerInput(binding.numberPickerWeek).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty field is skipped, so clearing the text while typing leaves the wheel at
                // its previous value.
                if (s.isNullOrEmpty()) return
                val newValue = s.toString().toInt()
                binding.numberPickerWeek.value = newValue
                showSummary(newValue, binding.numberPickerDay.value, binding.numberPickerHour.value, binding.numberPickerMinute.value)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        getPickerInput(binding.numberPickerDay).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) return
                val newValue = s.toString().toInt()
                binding.numberPickerDay.value = newValue
                showSummary(binding.numberPickerWeek.value, newValue, binding.numberPickerHour.value, binding.numberPickerMinute.value)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        getPickerInput(binding.numberPickerHour).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) return
                val newValue = s.toString().toInt()
                binding.numberPickerHour.value = newValue
                showSummary(binding.numberPickerWeek.value, binding.numberPickerDay.value, newValue, binding.numberPickerMinute.value)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        getPickerInput(binding.numberPickerMinute).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) return
                val newValue = s.toString().toInt()
                binding.numberPickerMinute.value = newValue
                showSummary(binding.numberPickerWeek.value, binding.numberPickerDay.value, binding.numberPickerHour.value, newValue)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        buttonNotification.setOnClickListener { typeLiveData.value = 1 }
        buttonEmail.setOnClickListener { typeLiveData.value = 2 }
    }

    /**
     * The dialog is null when the fragment is shown as a plain view instead of as a dialog, and
     * then no button styling is applied.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialog = dialog
        if (dialog != null) {
            // AlertDialog only returns its buttons once it has been shown, so the styling waits
            // for the show event.
            dialog.setOnShowListener { styleDialogButtons(dialog) }
        }
    }

    private fun styleDialogButtons(dialog: Dialog) {
        // This returns quietly if the dialog is not a framework AlertDialog, which keeps the cast
        // from throwing.
        val alertDialog = dialog as? AlertDialog ?: return
        val positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        val context = requireContext()
        // Theme 1 colours both buttons from the app colour resource; any other theme uses white
        // for both.
        val isLightMode = getWidgetThemeFromPrefs(context) == 1

        if (isLightMode) {
            val color = resources.getColor(R.color.dayListWeekDaysWeekDay, null)
            positive.setTextColor(color)
            negative.setTextColor(color)
        } else {
            positive.setTextColor(Color.WHITE)
            negative.setTextColor(Color.WHITE)
        }
    }

    private fun formatDuration(week: Int, day: Int, hour: Int, minute: Int): String {
        // With all four wheels at zero, the text is the on-time string and does not say "before".
        // Otherwise only the non-zero units are listed, each through its plural resource, so 1
        // week, 0 days, 3 hours, 0 minutes yields two parts joined by a space inside the before
        // string.
        val formatted = if (week == 0 && day == 0 && hour == 0 && minute == 0) {
            resources.getString(R.string.on_time)
        } else {
            val parts = mutableListOf<String>()
            if (week > 0) parts.add(String.format(resources.getQuantityString(R.plurals.x_week, week), week))
            if (day > 0) parts.add(String.format(resources.getQuantityString(R.plurals.x_day, day), day))
            if (hour > 0) parts.add(String.format(resources.getQuantityString(R.plurals.x_hour, hour), hour))
            if (minute > 0) parts.add(String.format(resources.getQuantityString(R.plurals.x_minute, minute), minute))
            resources.getString(R.string.before_nTime, parts.joinToString(" "))
        }
        // The email label is decided by the current LiveData value, so the title and the text
        // passed to onConfirm both change when the type button changes.
        return if (typeLiveData.value == 2) "$formatted (${resources.getString(R.string.email)})" else formatted
    }

    /**
     * This is the inverse of setMinutes for in-range wheel values. For example, 1 week, 2 days, 3
     * hours and 4 minutes gives 10080 + 2880 + 180 + 4 = 13144.
     */
    private fun getTotalMinutes(): Int {
        return binding.numberPickerWeek.value * 7 * 24 * 60 +
                binding.numberPickerDay.value * 24 * 60 +
                binding.numberPickerHour.value * 60 +
                binding.numberPickerMinute.value
    }

    private fun updateTypeSelection(type: Int?) {
        // Any value other than 2, including null, checks the notification button.
        if (type == 2) {
            buttonEmail.isChecked = true
        } else {
            buttonNotification.isChecked = true
        }
        // The summary is redrawn here because formatDuration adds or drops the email suffix based
        // on the type.
        showSummary(binding.numberPickerWeek.value, binding.numberPickerDay.value, binding.numberPickerHour.value, binding.numberPickerMinute.value)
    }
}
