// Stand-in for android-numberpicker, which the registry serves only as an apklib (sources, no classes).
package net.simonvt.numberpicker;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The number picker's view; the library's picker is a LinearLayout too. The stand-in shows the
 * current value (or its displayed label) in a text field; a number or label typed there becomes
 * the value, and a vertical drag steps it as the library's wheel does. The value stays within
 * min..max.
 */
public class NumberPicker extends LinearLayout {

    /** Told when the value changes by the user; setValue does not tell it, as in the library. */
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    private final EditText inputText;
    private int minValue;
    private int maxValue;
    private int value;
    private String[] displayedValues;
    private OnValueChangeListener onValueChangeListener;
    private float dragStartY;
    private int dragSteps;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputText = new EditText(context);
        inputText.setGravity(Gravity.CENTER);
        addView(inputText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                takeTypedText(s.toString());
            }
        });
        // As in the library, the field shows the value again once the user leaves it.
        inputText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) updateInputText();
        });
        updateInputText();
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (maxValue < minValue) maxValue = minValue;
        setValue(value);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (minValue > maxValue) minValue = maxValue;
        setValue(value);
    }

    public int getValue() {
        return value;
    }

    /** Sets the value, kept within min..max. */
    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        updateInputText();
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    /** Labels shown instead of the numbers, one for each value from min to max. */
    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        updateInputText();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
    }

    /** The text field that shows the value and takes typed input. */
    public EditText getEditText() {
        return inputText;
    }

    /** IME action of the text field (EditorInfo.IME_ACTION_*). */
    public void setImeOption(int imeOption) {
        inputText.setImeOptions(imeOption);
    }

    /** Colour of the dividers around the selection; the stand-in draws none. */
    public void setSelectionDividerColor(int color) {
    }

    /** Highlight colour of the text field's selected text. */
    public void setInputTextHighlightColor(int color) {
        inputText.setHighlightColor(color);
    }

    /** A vertical drag that starts over the text field is taken from it once it passes the touch slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        drag(event);
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getY() - dragStartY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        drag(event);
        return true;
    }

    /**
     * One step per field height dragged (48 dp while the field is not laid out): up to the next
     * value, down to the previous one; each step is shown and told to the listener.
     */
    private void drag(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragStartY = event.getY();
            dragSteps = 0;
        }
        int stepHeight = inputText.getHeight() > 0 ? inputText.getHeight()
                : Math.round(48 * getResources().getDisplayMetrics().density);
        int steps = (int) ((dragStartY - event.getY()) / stepHeight);
        while (dragSteps != steps) {
            int step = Integer.signum(steps - dragSteps);
            dragSteps += step;
            pick(value + step);
            updateInputText();
        }
    }

    /**
     * Typed text (a displayed label or a number) becomes the value, kept within min..max, and the
     * listener is told of a change. Other text (such as an emptied field) keeps the old value. The
     * field is left as typed, so "1" below a minimum of 5 can still grow into "12".
     */
    private void takeTypedText(String text) {
        Integer typed = null;
        for (int i = 0; displayedValues != null && i < displayedValues.length && typed == null; i++) {
            if (displayedValues[i].equalsIgnoreCase(text)) typed = minValue + i;
        }
        if (typed == null) {
            try {
                typed = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return;
            }
        }
        pick(typed);
    }

    /** The user's pick becomes the value, kept within min..max; the listener is told of a change. */
    private void pick(int picked) {
        int oldValue = value;
        value = Math.max(minValue, Math.min(maxValue, picked));
        if (value != oldValue && onValueChangeListener != null) {
            onValueChangeListener.onValueChange(this, oldValue, value);
        }
    }

    private void updateInputText() {
        if (inputText == null) return;
        int index = value - minValue;
        String text = displayedValues != null && index >= 0 && index < displayedValues.length
                ? displayedValues[index] : String.valueOf(value);
        // Only a different text is written, so a watcher that sets the typed value doesn't loop.
        if (!text.equals(inputText.getText().toString())) {
            inputText.setText(text);
        }
    }
}
