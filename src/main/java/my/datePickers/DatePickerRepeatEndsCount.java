/*
 * Shows a dialog-style activity for choosing how many times something repeats, stepped within 2 to
 * 999, and returns the number to its caller as the "count" extra of the launching intent. onCreate
 * builds the views, loads the starting count and attaches the activity as listener for the arrows,
 * the field and both buttons. Arrow clicks step and wrap the count in onClick, long presses repeat
 * those clicks through RepeatRunnable until onTouch or onKey clears the held flag, and typed text
 * reaches count through ValuesTextWatcher. The count field, the held flags and the title text are
 * the state these paths share.
 */
package my.datePickers;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import app.calendar3.DateTextFormatter;
import my.frank.BaseCalendarActivity;

import my.Frank.R;

/**
 * Dialog for selecting how many times something should occur
 */
public class DatePickerRepeatEndsCount extends BaseCalendarActivity implements OnClickListener, OnTouchListener,
        OnLongClickListener, OnKeyListener, OnFocusChangeListener {
    TextView titleView;
    Button buttonSet;
    Button buttonCancel;
    ImageButton buttonValuesUp;
    ImageButton buttonValuesDown;
    EditText editValues;
    DateTextFormatter dateFormatter;
    Resources resources;
    InputFilter valuesFilter;
    String[] unitNames;
    boolean upHeld = false;
    boolean downHeld = false;
    Handler handler;
    Runnable repeatRunnable = new RepeatRunnable(this);
    /**
     * Stored count; onClick, ValuesTextWatcher and initValues each update the title together with
     * it.
     */
    int count;

    /**
     * With unitNames, the first name that starts with the lowercase input gives its index plus 2,
     * so the first name stands for 2, and a text matching no name falls back to the typed number
     * or to 2. Without unitNames, Integer.parseInt throws on empty or non-digit text.
     */
    final int parseCount(String in) {
        int out;
        if (null != unitNames) {
            for (int i = 0; i < unitNames.length; i++) {
                in = in.toLowerCase();
                String name = unitNames[i].toLowerCase();
                if (name.startsWith(in)) {
                    return i + 2;
                }
            }
            out = 2;
            try {
                out = Integer.parseInt(in);
            } catch (NumberFormatException e) {
                // keep the default of 2
            }
            return out;
        } else {
            return Integer.parseInt(in);
        }
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.TextViewTitle);
        buttonSet = (Button) findViewById(R.id.ButtonSet);
        buttonCancel = (Button) findViewById(R.id.ButtonCancel);
        buttonValuesUp = (ImageButton) findViewById(R.id.ImageButtonValuesUp);
        buttonValuesDown = (ImageButton) findViewById(R.id.ImageButtonValuesDown);
        editValues = (EditText) findViewById(R.id.EditTextValues);
    }

    private void initButtons() {
        buttonSet.setText(resources.getString(R.string.set_mean_establish));
        buttonCancel.setText(resources.getString(R.string.cancel));
    }

    /**
     * An existing entry starts from savedEndsCount (2 when that extra is absent), a new one at 5.
     * The text is set before attachListeners, so ValuesTextWatcher does not run for it.
     */
    private void initValues() {
        if (getIntent().getBooleanExtra("isModify", false)) {
            count = getIntent().getIntExtra("savedEndsCount", 2);
            editValues.setText(Integer.toString(count));
        } else {
            count = 5;
            editValues.setText("5");
        }
        titleView.setText(dateFormatter.formatOccurrenceCount(count));
    }

    private void attachListeners() {
        // valuesFilter is assigned before ValuesInputFilter is built, because that constructor
        // reads the field.
        valuesFilter = new ValuesNameFilter(this);
        InputFilter valuesInputFilter = new ValuesInputFilter(this);

        editValues.setFilters(new InputFilter[] { valuesInputFilter });
        editValues.setOnFocusChangeListener(this);
        buttonValuesUp.setOnClickListener(this);
        buttonValuesUp.setOnTouchListener(this);
        buttonValuesUp.setOnKeyListener(this);
        buttonValuesUp.setOnLongClickListener(this);
        buttonValuesDown.setOnClickListener(this);
        buttonValuesDown.setOnTouchListener(this);
        buttonValuesDown.setOnKeyListener(this);
        buttonValuesDown.setOnLongClickListener(this);
        buttonSet.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        editValues.addTextChangedListener(new ValuesTextWatcher(this));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ImageButtonValuesUp) {
            // An empty field steps the stored count; otherwise the typed number is stepped. Up
            // wraps 999 to 2 and lifts a typed 0 to 1 and then to 2.
            if (editValues.getText().toString().equals("")) {
                count++;
                if (count > 999)
                    count = 2;
            } else {
                count = Integer.parseInt(editValues.getText().toString());
                count++;
                if (count > 999 || count < 2)
                    count = 2;
            }
            editValues.setText(Integer.toString(count));
            titleView.setText(dateFormatter.formatOccurrenceCount(count));
        } else if (view.getId() == R.id.ImageButtonValuesDown) {
            // Down wraps below 2 to 999, e.g. 2 gives 999, and a typed 0 or 1 also lands on 999.
            if (editValues.getText().toString().equals("")) {
                count--;
                if (count < 2)
                    count = 999;
            } else {
                count = Integer.parseInt(editValues.getText().toString());
                count--;
                if (count < 2)
                    count = 999;
            }
            editValues.setText(Integer.toString(count));
            titleView.setText(dateFormatter.formatOccurrenceCount(count));
        } else if (view.getId() == R.id.ButtonSet) {
            // An empty field returns the stored count; otherwise the typed number is returned as
            // parsed.
            if (!editValues.getText().toString().equals("")) {
                count = Integer.parseInt(editValues.getText().toString());
            }
            getIntent().putExtra("count", count);
            backPressed = true;
            setResult(RESULT_OK, getIntent());
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(editValues.getWindowToken(), 0);
            finish();
        } else if (view.getId() == R.id.ButtonCancel) {
            backPressed = true;
            if (!resultOk)
                setResult(RESULT_CANCELED, getIntent());
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(editValues.getWindowToken(), 0);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.datepicker_repeat_ends_count);
        resources = getResources();
        // SOFT_INPUT_ADJUST_PAN is added so the window pans rather than resizes when the keyboard
        // opens.
        if (BaseCalendarActivity.Companion.getNumberPickerPopupFor(this) == 1)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dateFormatter = new DateTextFormatter(this);
        handler = new Handler();
        // The order matters: findViews needs the layout, initValues needs the views and
        // dateFormatter, and attachListeners runs last so the starting text fires no watcher.
        findViews();
        initButtons();
        initValues();
        attachListeners();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
        case R.id.EditTextValues:
            // Leaving an empty field puts the stored count back so the field is not left blank.
            if (!hasFocus) {
                if (editValues.getText().toString().equals("")) {
                    editValues.setText(Integer.toString(count));
                }
            }
        default:
            break;
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (view.getId()) {
        case R.id.ImageButtonValuesUp:
            // A key release ends a hold; returning false leaves the key to the button's normal
            // handling.
            if (event.getAction() == KeyEvent.ACTION_UP)
                upHeld = false;
            break;
        case R.id.ImageButtonValuesDown:
            if (event.getAction() == KeyEvent.ACTION_UP)
                downHeld = false;
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns true for every view, consuming the long press so no click follows on release.
        if (view.getId() == R.id.ImageButtonValuesUp) {
            editValues.clearFocus();
            upHeld = true;
            handler.post(repeatRunnable);
        } else if (view.getId() == R.id.ImageButtonValuesDown) {
            editValues.clearFocus();
            downHeld = true;
            handler.post(repeatRunnable);
        }
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.ImageButtonValuesUp) {
            // Either release or cancel ends the hold; returning false lets the button still see
            // the touch.
            if ((event.getAction() == MotionEvent.ACTION_UP) | (event.getAction() == MotionEvent.ACTION_CANCEL))
                upHeld = false;
        } else if (view.getId() == R.id.ImageButtonValuesDown) {
            if ((event.getAction() == MotionEvent.ACTION_UP) | (event.getAction() == MotionEvent.ACTION_CANCEL))
                downHeld = false;
        }
        return false;
    }

    /**
     * Steps the count once per run while an arrow is held, through the same path as a click, and
     * runs again 110 ms later until onTouch or onKey clears the held flag.
     */
    static final class RepeatRunnable implements Runnable {
        final DatePickerRepeatEndsCount activity;

        RepeatRunnable(DatePickerRepeatEndsCount activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Steps go through onClick so they wrap at 2 and 999 exactly as a single click does.
            if (activity.upHeld)
                activity.onClick(activity.buttonValuesUp);
            if (activity.downHeld)
                activity.onClick(activity.buttonValuesDown);
            if (activity.upHeld || activity.downHeld)
                activity.handler.postDelayed(this, 110L);
        }
    }

    /**
     * Accepts typed digits while the count they give stays at or below 999.
     */
    static final class ValuesNameFilter extends PickerListeners.DigitRange {
        ValuesNameFilter(DatePickerRepeatEndsCount activity) {
            super(text -> activity.parseCount(text) <= 999);
        }
    }

    /**
     * The filter of the count field; it hands every edit to valuesFilter.
     */
    static final class ValuesInputFilter extends PickerListeners.Delegating {
        ValuesInputFilter(DatePickerRepeatEndsCount activity) {
            super(activity.valuesFilter);
        }
    }

    /**
     * A typed count from 2 to 999 becomes the count and the title; other text waits for more
     * typing or for onFocusChange.
     */
    static final class ValuesTextWatcher extends PickerListeners.OnTextEntered {
        ValuesTextWatcher(DatePickerRepeatEndsCount activity) {
            super(text -> {
                int value = activity.parseCount(text);
                if (value >= 2 && value <= 999) {
                    activity.count = value;
                    activity.titleView.setText(activity.dateFormatter.formatOccurrenceCount(value));
                }
            });
        }
    }
}
