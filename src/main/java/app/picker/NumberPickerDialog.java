/*
 * Shows a themed number picker in a material dialog for choosing a count from 0 to 999, and
 * retitles the dialog with the occurrence text whenever the value changes. onCreateDialog builds
 * the dialog from the stored builder and routes all three action buttons to one listener that
 * forwards clicks to that builder. It then reads resources and arguments before finding,
 * configuring and theming the picker, because those steps depend on them. Callers read the chosen
 * number through currentValue, and dismiss tries to hide the soft keyboard first.
 */
package app.picker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

import my.Frank.R;

import my.frank.BaseCalendarActivity;

import net.simonvt.numberpicker.NumberPicker;

public class NumberPickerDialog extends DialogFragment {

    Context context;
    Dialog dialog;
    LinearLayout rootLayout;
    NumberPicker numberPicker;
    Resources resources;
    int dividerColor;
    int highlightColor;
    Bundle args;
    /**
     * Initial picker value, used when the arguments carry no endsCount.
     */
    private int endsCount = 5;

    /**
     * The builder creates the dialog in onCreateDialog and receives button clicks; without one, a
     * plain Dialog is created and its buttons notify nobody.
     */
    public static NumberPickerDialog fromBuilder(Dialog.Builder builder) {
        NumberPickerDialog fragment = new NumberPickerDialog();
        fragment.mBuilder = builder;
        return fragment;
    }

    private void applyTheme(Context context) {
        // Theme 1, which is also the default when unset, uses the primary color; any other value
        // uses the black variant and a different highlight.
        int widgetTheme = context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("widgetTheme", 1);
        if (widgetTheme != 1) {
            dividerColor = resources.getColor(R.color.primary_black);
            highlightColor = Color.parseColor("#55ACEE");
        } else {
            dividerColor = resources.getColor(R.color.primary);
            highlightColor = Color.parseColor("#B3E5FC");
        }
        numberPicker.setInputTextHighlightColor(highlightColor);
        numberPicker.setSelectionDividerColor(dividerColor);
    }

    private void setupValueListener() {
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                NumberPickerDialog scope = NumberPickerDialog.this;
                // The title follows the picker, e.g. scrolling to 7 formats after_x_occurrences
                // with 7.
                scope.dialog.setTitle(scope.resources.getString(R.string.after_x_occurrences, newVal));
            }
        });
    }

    private void findViews(Dialog dialog) {
        rootLayout = (LinearLayout) dialog.findViewById(R.id.linearLayoutRoot);
        numberPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker);
    }

    private void configurePicker() {
        // -1 doubles as the missing marker, so a stored -1 is treated as absent and 5 stays; a
        // stored 12 starts the picker at 12.
        if (args.getInt("endsCount", -1) != -1) {
            endsCount = args.getInt("endsCount");
        }
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(999);
        numberPicker.setValue(endsCount);
        numberPicker.setImeOption(EditorInfo.IME_ACTION_DONE);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogFragment.Builder c = mBuilder;
            // With no builder there is nothing to forward to, so the click is dropped.
            if (c == null) {
                return;
            }
            if (v.getId() == Dialog.ACTION_POSITIVE) {
                c.onPositiveActionClicked(NumberPickerDialog.this);
            } else if (v.getId() == Dialog.ACTION_NEGATIVE) {
                c.onNegativeActionClicked(NumberPickerDialog.this);
            } else if (v.getId() == Dialog.ACTION_NEUTRAL) {
                c.onNeutralActionClicked(NumberPickerDialog.this);
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        context = getActivity();
        DialogFragment.Builder c = mBuilder;
        dialog = c == null ?
                new Dialog(context) :
                c.build((androidx.fragment.app.FragmentActivity) context);
        dialog.positiveActionClickListener(buttonClickListener)
                .negativeActionClickListener(buttonClickListener)
                .neutralActionClickListener(buttonClickListener);
        // resources and args must be set before configurePicker and applyTheme read them, and
        // findViews must run first so that numberPicker is not null.
        resources = getResources();
        args = getArguments();
        findViews(dialog);
        configurePicker();
        setupValueListener();
        applyTheme(context);
        // A value of 1 opens the keyboard together with the dialog; any other value keeps it
        // hidden.
        if (BaseCalendarActivity.Companion.getNumberPickerPopupFor(dialog.getContext()) == 1) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        return dialog;
    }

    public int currentValue() {
        return numberPicker.getValue();
    }

    @Override
    public void dismiss() {
        // Any failure here, such as having no focused view, is swallowed so that the dialog still
        // closes.
        try {
            InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        } catch (Exception ignore) {
        }
        super.dismiss();
    }
}
