package my.datePickers;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.style.DigitChars;

/**
 * Bases of the pickers' named listeners and filters. Each picker's listener passes the action on
 * its own fields; these classes only decide when that action runs.
 */
final class PickerListeners {

    private PickerListeners() {
    }

    interface TextCheck {
        boolean accepts(String text);
    }

    interface TextAction {
        void apply(String text);
    }

    /** Runs the action on a click. */
    static class OnClick implements View.OnClickListener {
        final Runnable action;

        OnClick(Runnable action) {
            this.action = action;
        }

        @Override
        public void onClick(View view) {
            action.run();
        }
    }

    /**
     * Ends a hold: runs the action on touch release or cancel, and on key release. Returning false
     * keeps the button's own click, long-click and key handling.
     */
    static class OnRelease implements View.OnTouchListener, View.OnKeyListener {
        final Runnable release;

        OnRelease(Runnable release) {
            this.release = release;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                release.run();
            return false;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                release.run();
            return false;
        }
    }

    /**
     * Starts a hold on a long press. Returning true keeps the release from also counting as a
     * click.
     */
    static class OnHold implements View.OnLongClickListener {
        final Runnable hold;

        OnHold(Runnable hold) {
            this.hold = hold;
        }

        @Override
        public boolean onLongClick(View view) {
            hold.run();
            return true;
        }
    }

    /** Runs the action when the view loses focus. */
    static class OnFocusLoss implements View.OnFocusChangeListener {
        final Runnable action;

        OnFocusLoss(Runnable action) {
            this.action = action;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus)
                action.run();
        }
    }

    /** Hands every edit to the target filter. */
    static class Delegating implements InputFilter {
        final InputFilter target;

        Delegating(InputFilter target) {
            this.target = target;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return target.filter(source, start, end, dest, dstart, dend);
        }
    }

    /** Passes each non-empty text of the field to the action once it has changed. */
    static class OnTextEntered implements TextWatcher {
        final TextAction action;

        OnTextEntered(TextAction action) {
            this.action = action;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals(""))
                action.apply(s.toString());
        }
    }

    /**
     * Key filter of a number field: it lets typed digits through only while the whole text they
     * would give is still accepted by the check. Deleting down to an empty field is always
     * allowed.
     */
    static class DigitRange extends NumberKeyListener {
        final TextCheck check;

        DigitRange(TextCheck check) {
            this.check = check;
        }

        @Override
        protected char[] getAcceptedChars() {
            return DigitChars.DIGIT_CHARACTERS;
        }

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
            if (filtered == null)
                filtered = source.subSequence(start, end);
            String result = String.valueOf(dest.subSequence(0, dstart)) + filtered + dest.subSequence(dend, dest.length());
            if (result.equals(""))
                return result;
            return check.accepts(result) ? filtered : "";
        }
    }
}
