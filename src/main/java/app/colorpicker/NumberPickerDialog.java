/*
 * Offers a wheel of evenly spaced numbers built from the arguments: the factory methods store
 * value, bounds, step, title and format in a Bundle, and onCreateDialog rebuilds the labels from
 * them on each creation. The wheel holds indexes 0 to count-1 shown through the labels, and an
 * index maps back to min + index * step. The result goes only to the listener set with
 * setOnNumberPickedListener.
 */
package app.colorpicker;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import my.Frank.R;

/**
 * Picks a number from min to max in steps of step, starting at value (rounded down to a step).
 * The title is the given text; format (e.g. "%s%%") formats each shown value, null shows the bare
 * number. OK reports the chosen number to the listener.
 */
public class NumberPickerDialog extends DialogFragment {

    public interface OnNumberPickedListener {
        void onNumberPicked(int number);
    }

    private OnNumberPickedListener listener;

    /**
     * The range 0 to max in steps of 1.
     */
    public static NumberPickerDialog newInstance(int value, int max, String title, String format) {
        return newRangeInstance(value, 0, max, 1, title, format);
    }

    public static NumberPickerDialog newRangeInstance(int value, int min, int max, int step, String title, String format) {
        NumberPickerDialog dialog = new NumberPickerDialog();
        Bundle args = new Bundle();
        args.putInt("value", value);
        args.putInt("min", min);
        args.putInt("max", max);
        args.putInt("step", step);
        args.putString("title", title);
        args.putString("format", format);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnNumberPickedListener(OnNumberPickedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final int min = args.getInt("min");
        // A step of 0 or less is read as 1, so the divisions below never divide by zero.
        final int step = Math.max(1, args.getInt("step"));
        // Integer division drops a max that is not on a step: min 0, max 100, step 15 gives 7
        // numbers, 0 to 90.
        int count = (args.getInt("max") - min) / step + 1;
        String format = args.getString("format");
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            int number = min + i * step;
            labels[i] = format == null ? String.valueOf(number) : String.format(format, number);
        }
        final NumberPicker picker = new NumberPicker(requireContext());
        picker.setMinValue(0);
        picker.setMaxValue(count - 1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
        // The start value maps to its index, rounded toward zero and clamped to the wheel: value
        // 50 with min 0 and step 15 selects index 3, shown as 45.
        picker.setValue(Math.max(0, Math.min(count - 1, (args.getInt("value") - min) / step)));
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setView(picker)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    // Turns the chosen index back into its number before the dialog closes.
                    if (listener != null)
                        listener.onNumberPicked(min + picker.getValue() * step);
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create();
    }
}
