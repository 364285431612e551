/*
 * Lets the user pick a time on a 24-hour clock through two editable fields and four step buttons,
 * and returns the hour and minute in the intent that started the activity. onCreate reads the
 * values, builds and fills the views, and then wires filters, watchers and listeners. From then
 * on, typing, taps and held buttons all write to the shared hour and minute fields and refresh the
 * title through formatter.formatHourMinute. A long press sets a held flag and starts
 * AlarmHoldRepeater, which replays onClick every 110 ms until a touch or key release clears it.
 * Set returns the field values with RESULT_OK, while Cancel and the back key finish with
 * RESULT_CANCELED unless resultOk is set.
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
 * Activity that edits a time on a 24-hour clock, with hour 0..23 and minute 0..59. Both are read
 * from and returned in the starting intent as "hour" and "minute" without conversion.
 */
public class TimePickerAATaskCalendarAlarm extends BaseCalendarActivity implements View.OnClickListener, View.OnKeyListener,
        View.OnFocusChangeListener, View.OnTouchListener, View.OnLongClickListener {
    /**
     * Created in onCreate and used only to run holdRepeater, which reposts itself here every 110
     * ms while a step button is held.
     */
    Handler handler;
    /**
     * Updated by the step buttons and by valid typed values; Set takes the field text over these
     * when the field is not empty.
     */
    int hour;
    int minute;
    TextView titleView;
    EditText hourEdit;
    EditText minuteEdit;
    ImageButton hourUpButton;
    ImageButton hourDownButton;
    ImageButton minuteUpButton;
    ImageButton minuteDownButton;
    Button setButton, cancelButton;
    Resources resources;
    /**
     * Assigned in bindListeners before AlarmHourInputFilter is built, because that constructor
     * reads this field.
     */
    InputFilter hourRangeFilter;
    InputFilter minuteRangeFilter;
    DateTextFormatter formatter;
    /**
     * When non-null, typed text is matched by prefix against these entries; when null, it is
     * parsed as a plain number.
     */
    String[] displayValues;
    /**
     * The four held flags are set by onLongClick and cleared by onTouch on release or cancel and
     * by onKey on key release; AlarmHoldRepeater keeps stepping while any of them is true.
     */
    boolean hourUpHeld = false;
    boolean hourDownHeld = false;
    boolean minuteUpHeld = false;
    boolean minuteDownHeld = false;

    /**
     * One runnable serves all four step buttons and checks every held flag on each run.
     */
    private Runnable holdRepeater = new AlarmHoldRepeater(this);

    public TimePickerAATaskCalendarAlarm() {
        super();
    }

    /**
     * 0-based here: with displayValues set, it returns the index of the first entry whose
     * lowercase form starts with the lowercased text, e.g. {"One","Two"} and "tw" give 1, and
     * empty text gives 0. With no match the text is parsed, falling back to 0. With displayValues
     * null, Integer.parseInt throws NumberFormatException on non-numeric text.
     */
    final int resolveValue(String value) {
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
     * Follows the same rules as resolveValue and serves the minute field.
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
        setButton = (Button) findViewById(R.id.ButtonSet);
        cancelButton = (Button) findViewById(R.id.ButtonCancel);
    }

    private void setButtonLabels() {
        setButton.setText(resources.getString(R.string.set_mean_establish));
        cancelButton.setText(resources.getString(R.string.cancel));
    }

    /**
     * onCreate calls this before bindListeners, so these setText calls run before any filter or
     * watcher is attached.
     */
    private void refreshFields() {
        titleView.setText(formatter.formatHourMinute(hour, minute));
        hourEdit.setText(Integer.toString(hour));
        minuteEdit.setText(Integer.toString(minute));
    }

    /**
     * Each range filter is assigned before the input filter that reads it in its constructor;
     * swapping the order would hand the input filter null. Each step button gets click, touch, key
     * and long-click listeners, so a tap steps once and a hold repeats.
     */
    private void bindListeners() {
        hourRangeFilter = new AlarmHourRangeFilter(this);
        InputFilter hourInputFilter = new AlarmHourInputFilter(this);
        hourEdit.setFilters(new InputFilter[]{hourInputFilter});
        minuteRangeFilter = new AlarmMinuteRangeFilter(this);
        InputFilter minuteInputFilter = new AlarmMinuteInputFilter(this);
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
        setButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        hourEdit.addTextChangedListener(new AlarmHourTextWatcher(this));
        minuteEdit.addTextChangedListener(new AlarmMinuteTextWatcher(this));
    }

    /**
     * Handles taps by view id; AlarmHoldRepeater also calls it for held step buttons.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case (R.id.ImageButtonHourUp):
                hourEdit.clearFocus();
                minuteEdit.clearFocus();
                // An empty hour field steps the stored hour; otherwise the typed text is parsed
                // first so the step starts from what is shown.
                if (hourEdit.getText().toString().equals("")) {
                    hour += 1;
                    if (hour > 23) {
                        hour = 0;
                    }
                    hourEdit.setText(java.lang.Integer.toString(hour));
                    titleView.setText(formatter.formatHourMinute(hour, minute));
                    break;
                }
                hour = Integer.parseInt(hourEdit.getText().toString());
                hour += 1;
                // Wraps 23 to 0 and leaves the minute untouched.
                if (hour > 23) {
                    hour = 0;
                }
                hourEdit.setText(java.lang.Integer.toString(hour));
                titleView.setText(formatter.formatHourMinute(hour, minute));
                break;
            case (R.id.ImageButtonHourDown):
                minuteEdit.clearFocus();
                if (hourEdit.getText().toString().equals("")) {
                    hour -= 1;
                    if (hour < 0) {
                        hour = 23;
                    }
                    hourEdit.setText(java.lang.Integer.toString(hour));
                    titleView.setText(formatter.formatHourMinute(hour, minute));
                    break;
                }
                hour = Integer.parseInt(hourEdit.getText().toString());
                hour -= 1;
                // Wraps 0 to 23.
                if (hour < 0) {
                    hour = 23;
                }
                hourEdit.setText(java.lang.Integer.toString(hour));
                titleView.setText(formatter.formatHourMinute(hour, minute));
                break;
            case (R.id.ImageButtonMinuteUp):
                hourEdit.clearFocus();
                if (minuteEdit.getText().toString().equals("")) {
                    minute += 1;
                    if (minute > 59) {
                        minute = 0;
                    }
                    minuteEdit.setText(java.lang.Integer.toString(minute));
                    titleView.setText(formatter.formatHourMinute(hour, minute));
                    break;
                }
                minute = Integer.parseInt(minuteEdit.getText().toString());
                minute += 1;
                // Wraps 59 to 0; the hour is not carried.
                if (minute > 59) {
                    minute = 0;
                }
                minuteEdit.setText(java.lang.Integer.toString(minute));
                titleView.setText(formatter.formatHourMinute(hour, minute));
                break;
            case (R.id.ImageButtonMinuteDown):
                hourEdit.clearFocus();
                if (minuteEdit.getText().toString().equals("")) {
                    minute -= 1;
                    if (minute < 0) {
                        minute = 59;
                    }
                    minuteEdit.setText(java.lang.Integer.toString(minute));
                    titleView.setText(formatter.formatHourMinute(hour, minute));
                    break;
                }
                minute = Integer.parseInt(minuteEdit.getText().toString());
                minute -= 1;
                // Wraps 0 to 59, again leaving the hour as it is.
                if (minute < 0) {
                    minute = 59;
                }
                minuteEdit.setText(java.lang.Integer.toString(minute));
                titleView.setText(formatter.formatHourMinute(hour, minute));
                break;
            case R.id.ButtonSet:

                // Each value comes from its field when the field holds text and from the stored
                // value when the field is empty.
                if (hourEdit.getText().toString().equals("")) {
                    getIntent().putExtra("hour", hour);
                } else {
                    getIntent().putExtra("hour", Integer.parseInt(hourEdit.getText().toString()));
                }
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
        }

    }

    /**
     * Order matters: requestWindowFeature has to come before setContentView, and the views are
     * found and filled before they are wired, so the initial values skip the filters and watchers.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timepicker_aa_task_calendar_alarm);
        this.resources = getResources();
        // When getNumberPickerPopupFor returns 1, the window pans to keep the focused field
        // visible and asks for the soft keyboard on open.
        if (BaseCalendarActivity.Companion.getNumberPickerPopupFor(this) == 1) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        handler = new Handler();
        formatter = new DateTextFormatter(this);
        // Missing extras give 0:00; incoming values are used as given, with no range check here.
        hour = getIntent().getIntExtra("hour", 0);
        minute = getIntent().getIntExtra("minute", 0);
        findViews();
        setButtonLabels();
        refreshFields();
        bindListeners();
    }

    /**
     * A field left empty when it loses focus gets the last stored value back, matching what Set
     * falls back to.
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
        // Returns true for the four step buttons, consuming the long press so the release does not
        // also fire onClick; other views return false.
        boolean handled = true;
        switch (v.getId()) {
            case R.id.ImageButtonHourUp:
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
     * Release or cancel of a touch ends that button's hold; returning false leaves the touch to
     * the button for click and long-click detection.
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
    static final class AlarmHoldRepeater implements Runnable {
        final TimePickerAATaskCalendarAlarm activity;

        AlarmHoldRepeater(TimePickerAATaskCalendarAlarm activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The first run comes straight from onLongClick and each later run is 110 ms apart, so
            // a hold steps about nine times per second.
            if (activity.hourUpHeld)
                activity.onClick(activity.hourUpButton);
            if (activity.hourDownHeld)
                activity.onClick(activity.hourDownButton);
            if (activity.minuteUpHeld)
                activity.onClick(activity.minuteUpButton);
            if (activity.minuteDownHeld)
                activity.onClick(activity.minuteDownButton);
            // Reposts only while a flag is set; after the last release the next run finds all four
            // false and the chain ends.
            if (activity.hourUpHeld || activity.hourDownHeld || activity.minuteUpHeld || activity.minuteDownHeld)
                activity.handler.postDelayed(this, 110L);
        }
    }

    /**
     * The range filters accept typed digits while the hour stays at or below 23 and the minute
     * at or below 59.
     */
    static final class AlarmHourRangeFilter extends PickerListeners.DigitRange {
        AlarmHourRangeFilter(TimePickerAATaskCalendarAlarm activity) {
            // Both limits go through the 0-based resolvers here, so with displayValues set, 23 is
            // the highest entry index accepted for the hour.
            super(text -> activity.resolveValue(text) <= 23);
        }
    }

    static final class AlarmMinuteRangeFilter extends PickerListeners.DigitRange {
        AlarmMinuteRangeFilter(TimePickerAATaskCalendarAlarm activity) {
            super(text -> activity.resolveIndex(text) <= 59);
        }
    }

    /**
     * The filters of the two fields hand every edit to the range filters.
     */
    static final class AlarmHourInputFilter extends PickerListeners.Delegating {
        AlarmHourInputFilter(TimePickerAATaskCalendarAlarm activity) {
            // Reads activity.hourRangeFilter at construction time, so bindListeners must assign
            // that field first.
            super(activity.hourRangeFilter);
        }
    }

    static final class AlarmMinuteInputFilter extends PickerListeners.Delegating {
        AlarmMinuteInputFilter(TimePickerAATaskCalendarAlarm activity) {
            super(activity.minuteRangeFilter);
        }
    }

    /**
     * A typed hour from 0 to 23 or minute from 0 to 59 is stored and the title rebuilt; an emptied
     * field is refilled by onFocusChange.
     */
    static final class AlarmHourTextWatcher extends PickerListeners.OnTextEntered {
        AlarmHourTextWatcher(TimePickerAATaskCalendarAlarm activity) {
            super(text -> {
                // Values above 23 leave hour and the title unchanged; Set still reads the field
                // text itself when it is not empty.
                int value = activity.resolveValue(text);
                if (value >= 0 && value <= 23) {
                    activity.hour = value;
                    activity.titleView.setText(activity.formatter.formatHourMinute(activity.hour, activity.minute));
                }
            });
        }
    }

    static final class AlarmMinuteTextWatcher extends PickerListeners.OnTextEntered {
        AlarmMinuteTextWatcher(TimePickerAATaskCalendarAlarm activity) {
            super(text -> {
                // Values above 59 leave minute and the title unchanged.
                int value = activity.resolveIndex(text);
                if (value >= 0 && value <= 59) {
                    activity.minute = value;
                    activity.titleView.setText(activity.formatter.formatHourMinute(activity.hour, activity.minute));
                }
            });
        }
    }
}
