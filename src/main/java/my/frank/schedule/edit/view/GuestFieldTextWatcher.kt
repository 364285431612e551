/*
 * Tells the screen when the guest field turns from empty to non-empty and back. The text captured
 * before each edit is compared with the new text, so edits that keep the field non-empty, or keep
 * it empty, trigger nothing.
 */
package my.frank.schedule.edit.view

import my.lab.AddScheduleForGoogleCalendarLab

import android.text.Editable
import android.text.TextWatcher
import android.widget.AutoCompleteTextView

class GuestFieldTextWatcher(
    private val guestField: AutoCompleteTextView,
    private val calendar: AddScheduleForGoogleCalendarLab
) : TextWatcher {
    private var previousText: CharSequence? = guestField.text

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        previousText = s.toString()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if ((previousText == null || previousText!!.isEmpty()) && (s != null && s.isNotEmpty())) {
            val margin = calendar.formController.getBottomGap(calendar.binding.layoutGuest)
            // Scrolls down by the form's bottom gap below the guest layout only while the field
            // has focus and that gap is positive.
            if (guestField.hasFocus() && margin > 0) {
                calendar.binding.scrollView.smoothScrollBy(0, margin)
            }
            calendar.onGuestInputStarted()
        } else if ((previousText != null && previousText!!.isNotEmpty()) && (s == null || s.isEmpty())) {
            calendar.onGuestInputCleared()
        }
    }

    override fun afterTextChanged(s: Editable?) {}
}
