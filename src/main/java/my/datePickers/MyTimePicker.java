/*
 * Lets the user pick a time on a 12-hour clock with two editable fields, four step buttons and an
 * AM/PM button, and returns it as a 24-hour hour and a minute in the intent that started the
 * activity. onCreate converts the incoming hour, builds and fills the views, and then wires
 * filters, watchers and listeners. From then on, typed text, taps and held buttons all write into
 * the shared hour, minute and amPm fields, and button steps and accepted typed values rebuild the
 * title through updateTitle. A long press sets a held flag and starts PickerHoldRepeater, which
 * replays onClick every 110 ms until a touch or key release clears the flag. Set converts back to
 * 0..23 and finishes with RESULT_OK, while Cancel and the back key finish with RESULT_CANCELED
 * unless resultOk is set.
 */
package my.datePickers;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.calendar3.DateTextFormatter;
import my.Frank.R;
import my.frank.BaseCalendarActivity;

/**
 * Activity that edits a time on a 12-hour clock. The caller passes a 24-hour "hour" and a "minute"
 * in the starting intent. While editing, hour is kept as 1..12 together with the amPm label, and it is
 * converted back to 0..23 on Set.
 */
public class MyTimePicker extends BaseCalendarActivity implements View.OnClickListener, View.OnKeyListener,
        View.OnFocusChangeListener, View.OnTouchListener, View.OnLongClickListener {
    /**
     * Created in onCreate and used only to run holdRepeater, which reposts itself here every 110
     * ms while a step button is held.
     */
    Handler handler;
    /**
     * 12 with AM stands for midnight and 12 with PM for noon; onCreate and Set convert between
     * this form and 0..23.
     */
    int hour;
    int minute;
    /**
     * Holds "AM" or "PM"; updateTitle shows it, and Set uses it to decide the 24-hour conversion.
     */
    String amPm;
    TextView titleView;
    EditText hourEdit;
    EditText minuteEdit;
    ImageButton hourUpButton;
    ImageButton hourDownButton;
    ImageButton minuteUpButton;
    ImageButton minuteDownButton;
    Button amPmButton;
    Button setButton, cancelButton;
    Resources resources;
    /**
     * Assigned in bindListeners before HourInputFilter is built, because that constructor reads
     * this field.
     */
    InputFilter hourRangeFilter;
    InputFilter minuteRangeFilter;
    DateTextFormatter formatter;
    /**
     * When non-null, typed text is matched by prefix against these entries in resolveValue and
     * resolveIndex; when null, text is parsed as a plain number.
     */
    String[] displayValues;
    /**
     * The four held flags are set by onLongClick and cleared by onTouch on release or cancel and
     * by onKey on key release; PickerHoldRepeater keeps stepping while any of them is true.
     */
    boolean hourUpHeld = false;
    boolean hourDownHeld = false;
    boolean minuteUpHeld = false;
    boolean minuteDownHeld = false;
    /**
     * One runnable serves all four step buttons and checks every held flag on each run.
     */
    private Runnable holdRepeater = new PickerHoldRepeater(this);

    /**
     * Starts in AM; onCreate sets amPm again from the incoming hour.
     */
    public MyTimePicker() {
        super();
        amPm = "AM";
    }

    /**
     * Turns field text into a 1-based number. With displayValues set, the text is lowercased and
     * the first entry whose lowercase form starts with it gives its index plus one, e.g. entries
     * {"One","Two"} and text "tw" give 2, and empty text matches the first entry and gives 1. With
     * no prefix match the text is parsed, falling back to 1. With displayValues null,
     * Integer.parseInt runs directly and throws NumberFormatException on non-numeric text.
     */
    final int resolveValue(String value) {
        if (displayValues != null) {
            for (int i = 0; i < displayValues.length; i++) {
                value = value.toLowerCase();
                if (displayValues[i].toLowerCase().startsWith(value)) {
                    return i + 1;
                }
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return 1;
            }
        } else {
            return Integer.parseInt(value);
        }

    }

    /**
     * Matches like resolveValue but is 0-based: a prefix match returns the entry's own index and
     * unparseable text falls back to 0, e.g. entries {"One","Two"} and "tw" give 1. It serves the
     * minute field, whose range starts at 0.
     */
    final int resolveIndex(String value) {
        if (displayValues != null) {
            for (int i = 0; i < displayValues.length; i++) {
                value = value.toLowerCase();
                if (displayValues[i].toLowerCase().startsWith(value)) {
                    return i + 0;
                }
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        } else {
            return Integer.parseInt(value);
        }
    }

    /**
     * Must run after setContentView, since every later step in onCreate uses these views.
     */
    private void findViews() {
        titleView = (TextView) findViewById(R.id.TextViewTitle);
        hourEdit = (EditText) findViewById(R.id.EditTextHour);
        minuteEdit = (EditText) findViewById(R.id.EditTextMinute);
        hourUpButton = (ImageButton) findViewById(R.id.ImageButtonHourUp);
        hourDownButton = (ImageButton) findViewById(R.id.ImageButtonHourDown);
        minuteUpButton = (ImageButton) findViewById(R.id.ImageButtonMinuteUp);
        minuteDownButton = (ImageButton) findViewById(R.id.ImageButtonMinuteDown);
        amPmButton = (Button) findViewById(R.id.buttonAmPm);
        setButton = (Button) findViewById(R.id.ButtonSet);
        cancelButton = (Button) findViewById(R.id.ButtonCancel);
    }

    private void setButtonLabels() {
        setButton.setText(resources.getString(R.string.set_mean_establish));
        cancelButton.setText(resources.getString(R.string.cancel));
    }

    /**
     * Writes the stored values into the views; onCreate calls it before bindListeners, so these
     * setText calls run before any filter or watcher is attached.
     */
    private void refreshFields() {
        updateTitle();
        hourEdit.setText(Integer.toString(hour));
        minuteEdit.setText(Integer.toString(minute));
        amPmButton.setText(amPm);
    }

    /**
     * hourRangeFilter and minuteRangeFilter must be assigned before the matching input filters are
     * constructed, because those constructors read the fields; swapping the order would hand them
     * null. Each step button gets click, touch, key and long-click listeners, so a tap steps once
     * and a hold repeats until release.
     */
    private void bindListeners() {
        hourRangeFilter = new ClockHourRangeFilter(this);
        InputFilter hourInputFilter = new HourInputFilter(this);
        hourEdit.setFilters(new InputFilter[]{hourInputFilter});
        minuteRangeFilter = new ClockMinuteRangeFilter(this);
        InputFilter minuteInputFilter = new MinuteInputFilter(this);
        minuteEdit.setFilters(new InputFilter[]{minuteInputFilter});
        hourEdit.setOnFocusChangeListener(this);
        minuteEdit.setOnFocusChangeListener(this);
        hourUpButton.setOnClickListener(this);
        hourUpButton.setOnTouchListener(this);
        hourUpButton.setOnKeyListener(this);
        hourUpButton.setOnLongClickListener(this);
        hourDownButton.setOnClickListener(this);
        hourDownButton.setOnTouchListener(this);
        hourDownButton.setOnKeyListener(this);
        hourDownButton.setOnLongClickListener(this);
        minuteUpButton.setOnClickListener(this);
        minuteUpButton.setOnTouchListener(this);
        minuteUpButton.setOnKeyListener(this);
        minuteUpButton.setOnLongClickListener(this);
        minuteDownButton.setOnClickListener(this);
        minuteDownButton.setOnTouchListener(this);
        minuteDownButton.setOnKeyListener(this);
        minuteDownButton.setOnLongClickListener(this);
        amPmButton.setOnClickListener(this);
        setButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        hourEdit.addTextChangedListener(new HourTextWatcher(this));
        minuteEdit.addTextChangedListener(new MinuteTextWatcher(this));
    }

    /**
     * Pads minutes below 10 with a leading zero, so 7 becomes "07" while 42 stays "42", then fills
     * the ampm_and_time string with amPm, the 1..12 hour and the padded minute.
     */
    final void updateTitle() {
        int hour_hold = hour;
        int minute_hold = minute;
        String m = "";
        if (minute_hold < 10) {
            m = "0" + minute_hold;
        } else {
            m = Integer.toString(minute_hold);
        }
        String tmp = resources.getString(R.string.ampm_and_time, amPm, hour, m);
        titleView.setText(tmp);
    }

    /**
     * Changes only amPm and the button label; the callers in onClick rebuild the title afterwards.
     * Any value other than "AM" becomes "AM".
     */
    private void toggleAmPm() {
        if (amPm.equals("AM")) {
            amPm = "PM";
        } else {
            amPm = "AM";
        }
        amPmButton.setText(amPm);
    }

    /**
     * Handles taps on every button by view id; PickerHoldRepeater also calls it for held step
     * buttons.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.ImageButtonHourUp):
                hourEdit.clearFocus();
                minuteEdit.clearFocus();
                if (hourEdit.getText().toString().equals("")) {
                }
                // Steps the stored hour rather than the field text; HourTextWatcher copies valid
                // typed hours into that field.
                hour += 1;
                // Wraps 12 to 1. Reaching 12 flips AM/PM, so 11 AM steps to 12 PM and 11 PM to 12
                // AM, while 12 PM steps to 1 PM with no flip.
                if (hour > 12) {
                    hour = 1;
                }
                if (hour == 12) {
                    toggleAmPm();
                }
                hourEdit.setText(java.lang.Integer.toString(hour));
                updateTitle();
                break;
            case (R.id.ImageButtonHourDown):
                minuteEdit.clearFocus();
                if (hourEdit.getText().toString().equals("")) {
                }
                hour -= 1;
                // Wraps 1 to 12 with no flip, so 1 AM steps to 12 AM; leaving 12 for 11 flips, so
                // 12 PM steps to 11 AM.
                if (hour < 1) {
                    hour = 12;
                }
                if (hour == 11) {
                    toggleAmPm();
                }
                hourEdit.setText(java.lang.Integer.toString(hour));
                updateTitle();
                break;
            case (R.id.ImageButtonMinuteUp):
                hourEdit.clearFocus();
                // An empty minute field steps the stored minute; otherwise the typed text is
                // parsed first so the step starts from what is shown.
                if (minuteEdit.getText().toString().equals("")) {
                    minute += 1;
                    if (minute > 59) {
                        minute = 0;
                    }
                    minuteEdit.setText(java.lang.Integer.toString(minute));
                    updateTitle();
                    break;
                }
                minute = Integer.parseInt(minuteEdit.getText().toString());
                minute += 1;
                // Wraps 59 to 0; the hour is not carried.
                if (minute > 59) {
                    minute = 0;
                }
                minuteEdit.setText(java.lang.Integer.toString(minute));
                updateTitle();
                break;
            case (R.id.ImageButtonMinuteDown):
                hourEdit.clearFocus();
                if (minuteEdit.getText().toString().equals("")) {
                    minute -= 1;
                    if (minute < 0) {
                        minute = 59;
                    }
                    minuteEdit.setText(java.lang.Integer.toString(minute));
                    updateTitle();
                    break;
                }
                minute = Integer.parseInt(minuteEdit.getText().toString());
                minute -= 1;
                // Wraps 0 to 59, again leaving the hour as it is.
                if (minute < 0) {
                    minute = 59;
                }
                minuteEdit.setText(java.lang.Integer.toString(minute));
                updateTitle();
                break;
            case R.id.ButtonSet:
                // Converts back to 0..23: PM adds 12 except at 12 (3 PM gives 15, 12 PM stays 12),
                // 12 AM gives 0, and 1..11 AM pass through. hour itself is overwritten with the
                // 24-hour value before finish.
                if (amPm.equals("PM") && hour != 12) {
                    hour += 12;
                } else if (amPm.equals("AM") && hour == 12) {
                    hour = 0;
                }
                // The result travels in the starting intent, so whatever extras it already carried
                // go back with it.
                getIntent().putExtra("hour", hour);
                // A non-empty minute field is used over the stored minute; an empty one falls back
                // to minute.
                if (minuteEdit.getText().toString().equals("")) {
                    getIntent().putExtra("minute", minute);
                } else {
                    getIntent().putExtra("minute", Integer.parseInt(minuteEdit.getText().toString()));
                }
                // backPressed is set before finish on every exit path: Set, Cancel and the back key.
                backPressed = true;
                setResult(RESULT_OK, getIntent());
                // Hides the soft keyboard before finishing, using the hour field's window token.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(hourEdit.getWindowToken(), 0);
                finish();
                break;
            case R.id.ButtonCancel:
                backPressed = true;
                // When resultOk is true, no cancel result is set here.
                if (resultOk == false) {
                    setResult(RESULT_CANCELED, getIntent());
                }
                imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(hourEdit.getWindowToken(), 0);
                finish();
                break;
            case R.id.buttonAmPm:
                // Decides from the button's label rather than from amPm, then rebuilds the title
                // itself, which toggleAmPm leaves to its callers.
                if (amPmButton.getText().toString().equals("AM")) {
                    amPm = "PM";
                } else {
                    amPm = "AM";
                }
                amPmButton.setText(amPm);
                updateTitle();
                break;
        }

    }

    /**
     * Order matters: requestWindowFeature has to come before setContentView, and the views are
     * found and filled before they are wired, so the initial values skip the filters and watchers.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timepicker);
        this.resources = getResources();
        // When getNumberPickerPopupFor returns 1, the window pans to keep the focused field
        // visible and asks for the soft keyboard on open.
        if (BaseCalendarActivity.Companion.getNumberPickerPopupFor(this) == 1) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        handler = new Handler();
        formatter = new DateTextFormatter(this);
        // Missing extras give hour 1 and minute 0.
        hour = getIntent().getIntExtra("hour", 1);
        minute = getIntent().getIntExtra("minute", 0);
        // Converts 0..23 to 1..12 plus amPm: 0 gives 12 AM, 9 gives 9 AM, 12 gives 12 PM and 15
        // gives 3 PM.
        if (hour >= 12) {
            amPm = "PM";
            if (hour > 12) {
                hour -= 12;
            }
        } else {
            amPm = "AM";
        }
        if (hour == 0) {
            hour = 12;
        }
        findViews();
        setButtonLabels();
        refreshFields();
        bindListeners();
    }

    /**
     * A field left empty when it loses focus gets the last stored value back, so it shows what Set
     * would use.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.EditTextHour:
                if (hasFocus == false && hourEdit.getText().toString().equals("")) {
                    hourEdit.setText(java.lang.Integer.toString(hour));
                }
                break;
            case R.id.EditTextMinute:
                if (hasFocus == false && minuteEdit.getText().toString().equals("")) {
                    minuteEdit.setText(java.lang.Integer.toString(minute));
                }
                break;
        }
    }

    /**
     * Returns false so the key event still reaches the button's own handling, including its click.
     */
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (view.getId()) {
            case R.id.ImageButtonHourUp:
                // A released key ends a hold started by onLongClick.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    hourUpHeld = false;
                }
                break;
            case R.id.ImageButtonHourDown:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    hourDownHeld = false;
                }
                break;
            case R.id.ImageButtonMinuteUp:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    minuteUpHeld = false;
                }
                break;
            case R.id.ImageButtonMinuteDown:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    minuteDownHeld = false;
                }
                break;
        }
        return false;
    }

    /**
     * The back key ends the picker much like Cancel but does not hide the keyboard; returning
     * false leaves the event unconsumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            backPressed = true;
            if (resultOk == false) {
                setResult(RESULT_CANCELED, getIntent());
            }
            finish();
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true for the four step buttons, which consumes the long press so the release
        // does not also fire onClick; other views return false.
        boolean handled = true;
        switch (v.getId()) {
            case R.id.ImageButtonHourUp:
                // Clearing focus from the minute field lets onFocusChange refill it if it was left
                // empty.
                minuteEdit.clearFocus();
                hourUpHeld = true;
                handler.post(holdRepeater);
                break;
            case R.id.ImageButtonHourDown:
                minuteEdit.clearFocus();
                hourDownHeld = true;
                handler.post(holdRepeater);
                break;
            case R.id.ImageButtonMinuteUp:
                hourEdit.clearFocus();
                minuteUpHeld = true;
                handler.post(holdRepeater);
                break;
            case R.id.ImageButtonMinuteDown:
                hourEdit.clearFocus();
                minuteDownHeld = true;
                handler.post(holdRepeater);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Release or cancel of a touch ends that button's hold; returning false lets the button still
     * see the touch for its click and long-click detection.
     */
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.ImageButtonHourUp:
                if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    hourUpHeld = false;
                }
                break;
            case R.id.ImageButtonHourDown:
                if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    hourDownHeld = false;
                }
                break;
            case R.id.ImageButtonMinuteUp:
                if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    minuteUpHeld = false;
                }
                break;
            case R.id.ImageButtonMinuteDown:
                if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    minuteDownHeld = false;
                }
                break;
        }
        return false;
    }

    /**
     * Steps every held button once per run through onClick, and runs again 110 ms later while
     * any held flag is still set.
     */
    static final class PickerHoldRepeater implements Runnable {
        final MyTimePicker activity;

        PickerHoldRepeater(MyTimePicker activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The first run comes straight from onLongClick, and each later run is 110 ms apart,
            // so a hold steps about nine times per second (1000 / 110).
            if (activity.hourUpHeld)
                activity.onClick(activity.hourUpButton);
            if (activity.hourDownHeld)
                activity.onClick(activity.hourDownButton);
            if (activity.minuteUpHeld)
                activity.onClick(activity.minuteUpButton);
            if (activity.minuteDownHeld)
                activity.onClick(activity.minuteDownButton);
            // Reposts only while a flag is set; once the last button is released, the next run
            // finds all four false and the chain ends.
            if (activity.hourUpHeld || activity.hourDownHeld || activity.minuteUpHeld || activity.minuteDownHeld)
                activity.handler.postDelayed(this, 110L);
        }
    }

    /**
     * The range filters accept typed digits while the hour stays at or below 12 and the minute
     * at or below 59.
     */
    static final class ClockHourRangeFilter extends PickerListeners.DigitRange {
        ClockHourRangeFilter(MyTimePicker activity) {
            // Hour text is judged through the 1-based resolveValue, so with displayValues set the
            // limit applies to an entry's position plus one.
            super(text -> activity.resolveValue(text) <= 12);
        }
    }

    static final class ClockMinuteRangeFilter extends PickerListeners.DigitRange {
        ClockMinuteRangeFilter(MyTimePicker activity) {
            // Minute text goes through the 0-based resolveIndex.
            super(text -> activity.resolveIndex(text) <= 59);
        }
    }

    /**
     * The filters of the two fields hand every edit to the range filters.
     */
    static final class HourInputFilter extends PickerListeners.Delegating {
        HourInputFilter(MyTimePicker activity) {
            // Reads activity.hourRangeFilter at construction time, so bindListeners must assign
            // that field first.
            super(activity.hourRangeFilter);
        }
    }

    static final class MinuteInputFilter extends PickerListeners.Delegating {
        MinuteInputFilter(MyTimePicker activity) {
            super(activity.minuteRangeFilter);
        }
    }

    /**
     * A typed hour from 1 to 12 or minute from 0 to 59 is stored and the title rebuilt; an emptied
     * field is refilled by onFocusChange.
     */
    static final class HourTextWatcher extends PickerListeners.OnTextEntered {
        HourTextWatcher(MyTimePicker activity) {
            super(text -> {
                // Values outside 1..12, such as 0 or 13, leave hour unchanged, so stepping and Set
                // keep the last valid hour.
                int value = activity.resolveValue(text);
                if (value >= 1 && value <= 12) {
                    activity.hour = value;
                    activity.updateTitle();
                }
            });
        }
    }

    static final class MinuteTextWatcher extends PickerListeners.OnTextEntered {
        MinuteTextWatcher(MyTimePicker activity) {
            super(text -> {
                // Values above 59 leave minute unchanged; Set reads the field text itself whenever
                // it is not empty.
                int value = activity.resolveIndex(text);
                if (value >= 0 && value <= 59) {
                    activity.minute = value;
                    activity.updateTitle();
                }
            });
        }
    }
}
