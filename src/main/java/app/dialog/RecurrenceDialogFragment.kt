/*
 * Builds a dialog that asks for a recurrence frequency and a repeat count between 1 and 999.
 * onCreateDialog inflates the form and connects the Set and Cancel buttons to their handlers. It
 * fills the frequency dropdown with four localized options, defaulting to daily, and the count
 * dropdown with 1 through 999, defaulting to 1. RangeInputFilter guards the count field so that
 * typed text must stay a whole number in that range or be empty.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import app.binding.SetRepeatFormBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import my.Frank.R

class RecurrenceDialogFragment : DialogFragment() {

    class RangeInputFilter : InputFilter {
        private fun isInRange(first: Int, second: Int, value: Int): Boolean {
            // Accepts the bounds in either order, so isInRange(999, 1, v) matches isInRange(1,
            // 999, v), and both ends are inclusive.
            return if (second > first) value in first..second else value in second..first
        }

        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            try {
                // The new text replaces the edited range of the current text. With "99" present, typing "9"
                // gives 999. Returning null keeps that edit, while a further digit gives 9999 and
                // "" drops it.
                val text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length)
                // An empty result passes, which lets the user clear the field entirely.
                if (text.isEmpty()) return null
                // Non-digit text, or a number beyond Int range, throws here and is rejected by the
                // fallthrough below, while "0" parses but fails the range check.
                val input = text.toInt()
                if (isInRange(1, 999, input)) return null
            } catch (nfe: NumberFormatException) {
            }
            // Returning the empty string discards the typed source and leaves the field unchanged.
            return ""
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = SetRepeatFormBinding.inflate(layoutInflater)
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setView(binding.root)
            .setTitle(R.string.every_year)
            .setPositiveButton(R.string.set) { dialogInterface, i -> onConfirm(dialogInterface, i) }
            .setNegativeButton(R.string.cancel) { dialogInterface, i -> onCancel(dialogInterface, i) }
            .create()
        binding.autoCompleteTextViewFreq.apply {
            setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, arrayOf(
                resources.getString(R.string.daily),
                resources.getString(R.string.weekly),
                resources.getString(R.string.monthly),
                resources.getString(R.string.yearly)
            )))
            setText(resources.getString(R.string.daily))
        }
        binding.autoCompleteTextViewCount.apply {
            setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line,
                (1..999).map { it.toString() }
            ))
            setText("1")
            // Assigning filters replaces any filters already set on the view rather than adding to
            // them.
            filters = arrayOf(RangeInputFilter())
        }
        return dialog
    }

    private fun onCancel(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

    private fun onConfirm(dialogInterface: DialogInterface, i: Int) {
        // Nothing is done here; the dialog closes on its own.
    }

}
