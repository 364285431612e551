/*
 * Runs a small date-entry screen for the end date of a repeat: three text fields for year, month
 * and day, each with up and down arrows, a title showing the date, and Set and Cancel buttons.
 * onCreate picks a layout by locale, binds the widgets, seeds the date from intent extras and only
 * then attaches text watchers, input filters and listeners. An arrow press rewrites a field's
 * text; that field's watcher stores the value in year, month or day, refits the day range and
 * rebuilds the title. A long press sets a held flag that keeps updateRunnable stepping every 110
 * ms until a release clears it.
 */
package my.datePickers;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import app.calendar3.CalendarUtils;
import app.calendar3.DateTextFormatter;
import my.Frank.R;
import my.frank.BaseCalendarActivity;

public class DatePickerRepeatEndsDate extends BaseCalendarActivity {

    /**
     * Field bounds read by the arrows, filters and watchers; initFromIntent fixes all of them
     * except maxDay, which clampDay recomputes for the current year and month.
     */
    protected int minYear, maxYear, minMonth, maxMonth, minDay, maxDay;
    int unusedValue = 110;
    TextView titleView;
    EditText monthEdit, yearEdit, dayEdit;
    ImageButton monthUpButton, monthDownButton, yearUpButton, yearDownButton, dayUpButton, dayDownButton;
    Button setButton, cancelButton;
    ScrollView scrollView;
    LinearLayout yearLayout, monthLayout, dayLayout;
    CheckBox leapMonthCheckBox;
    DateTextFormatter dateFormatter;
    /**
     * Start of the first occurrence, from the intent; Set keeps its time of day and replaces only
     * the date.
     */
    long firstDateMillis;
    /**
     * Saved end date from the intent; the starting date is this day, or five days after it when
     * not modifying.
     */
    long savedEndsDateMillis;
    Resources resources;
    int monthPadded = 0;
    /**
     * Held flags (this one, yearDownHeld and the four declared with monthUpHeld): a long press
     * sets one, a release clears it, and updateRunnable steps each field whose flag is set.
     */
    boolean yearUpHeld = false;
    int unusedValue2 = 0;
    InputFilter focusFilterMonth, focusFilterYear, focusFilterDay;
    boolean yearDownHeld = false;
    String[] monthNames;
    boolean monthUpHeld = false, monthDownHeld = false, dayUpHeld = false, dayDownHeld = false;

    /**
     * The stored date, month 1-based; the title and the result come from these, while the text
     * fields may hold a half-typed value that is not stored yet.
     */
    int year, month, day;
    /**
     * Created in onCreate on the main thread, so updateRunnable runs on that thread's looper and
     * may touch the views.
     */
    Handler handler;

    // Matches a name prefix first, then falls back to parsing a number.
    final int parseYear(final String text) {
        // With a name list, the text is matched case-insensitively as a prefix of each name in
        // order, and the first match gives its index plus minYear; empty text matches the first
        // name, since every string starts with "". With no match the text is parsed as a number,
        // and unparsable text yields minYear. Example: if the third name is the first to start
        // with the text, the result is 2 + 1800 = 1802.
        int result = this.minYear;
        if (this.monthNames != null) {
            int index = 0;
            while (true) {
                result = this.minYear;
                if (index >= this.monthNames.length) {
                    break;
                }
                if (this.monthNames[index].toLowerCase().startsWith(text.toLowerCase())) {
                    return index + this.minYear;
                }
                ++index;
            }
            try {
                result = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // keep the minimum as fallback
            }
        } else {
            // Without a name list nothing catches the exception, so non-numeric text makes
            // Integer.parseInt throw NumberFormatException to the caller.
            result = Integer.parseInt(text);
        }
        return result;
    }

    /**
     * Same scheme as parseYear, with minMonth as both the offset added to a matched index and the
     * fallback; with the default bounds a match on the first name gives 1.
     */
    final int parseMonth(final String text) {
        int result = this.minMonth;
        if (this.monthNames != null) {
            int index = 0;
            while (true) {
                result = this.minMonth;
                if (index >= this.monthNames.length) {
                    break;
                }
                if (this.monthNames[index].toLowerCase().startsWith(text.toLowerCase())) {
                    return index + this.minMonth;
                }
                ++index;
            }
            try {
                result = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // keep the minimum as fallback
            }
        } else {
            result = Integer.parseInt(text);
        }
        return result;
    }

    /**
     * Same scheme as parseYear, with minDay as offset and fallback.
     */
    final int parseDay(final String text) {
        int result = this.minDay;
        if (this.monthNames != null) {
            int index = 0;
            while (true) {
                result = this.minDay;
                if (index >= this.monthNames.length) {
                    break;
                }
                if (this.monthNames[index].toLowerCase().startsWith(text.toLowerCase())) {
                    return index + this.minDay;
                }
                ++index;
            }
            try {
                result = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // keep the minimum as fallback
            }
        } else {
            result = Integer.parseInt(text);
        }
        return result;
    }

    /**
     * Looks up the widgets in the layout onCreate set; it has to run after setContentView, because
     * findViewById finds nothing before a content view exists.
     */
    private void bindViews() {
        this.titleView = (TextView) findViewById(R.id.TextViewTitle);
        this.monthEdit = (EditText) findViewById(R.id.EditTextMonth);
        this.yearEdit = (EditText) findViewById(R.id.EditTextYear);
        this.dayEdit = (EditText) findViewById(R.id.EditTextDay);
        this.monthUpButton = (ImageButton) findViewById(R.id.ImageButtonMonthUp);
        this.monthDownButton = (ImageButton) findViewById(R.id.ImageButtonMonthDown);
        this.yearUpButton = (ImageButton) findViewById(R.id.ImageButtonYearUp);
        this.yearDownButton = (ImageButton) findViewById(R.id.ImageButtonYearDown);
        this.dayUpButton = (ImageButton) findViewById(R.id.ImageButtonDayUp);
        this.dayDownButton = (ImageButton) findViewById(R.id.ImageButtonDayDown);
        this.setButton = (Button) findViewById(R.id.ButtonSet);
        this.cancelButton = (Button) findViewById(R.id.ButtonCancel);
        this.yearLayout = (LinearLayout) findViewById(R.id.LinearLayoutYear);
        this.monthLayout = (LinearLayout) findViewById(R.id.LinearLayoutMonth);
        this.dayLayout = (LinearLayout) findViewById(R.id.LinearLayoutDay);
        this.leapMonthCheckBox = (CheckBox) findViewById(R.id.CheckBoxLeapMonth);
        this.scrollView = (ScrollView) findViewById(R.id.ScrollView);
    }

    /**
     * Reads strings through resources, so onCreate must assign resources before calling this.
     */
    private void setButtonTexts() {
        this.setButton.setText(this.resources.getString(R.string.set_mean_establish));
        this.cancelButton.setText(this.resources.getString(R.string.cancel));
    }

    private void initFromIntent() {

        // Converts 10 dp to pixels for the scroll view's top and bottom padding; at density 2.0
        // each pad is 20 px.
        final float density = getResources().getDisplayMetrics().density;
        // The leap-month box plays no part in this date, so it is taken out of the layout and
        // leaves no empty space.
        this.leapMonthCheckBox.setVisibility(View.GONE);
        this.scrollView.setPadding(0, (int) (10.0f * density), 0, (int) (10.0f * density));

        // Both extras default to 0L, the epoch, when absent.
        this.firstDateMillis = this.getIntent().getLongExtra("currentFirstDateTimeInMillis", 0L);
        this.savedEndsDateMillis = this.getIntent().getLongExtra("savedEndsDateInMillis", 0L);

        this.minYear = 1800;
        this.maxYear = 2100;

        this.minMonth = 1;
        this.maxMonth = 12;

        this.minDay = 1;
        // Placeholder until clampDay below sets the real length of the starting month.
        this.maxDay = 31;

        // Uses the default time zone, so the starting date is the local date of the saved instant.
        final Calendar instance = Calendar.getInstance(TimeZone.getDefault());
        instance.setTimeInMillis(this.savedEndsDateMillis);

        // When modifying, the saved end date is shown as is; Calendar.MONTH is 0-based, hence the
        // +1 that turns January into 1.
        if (this.getIntent().getBooleanExtra("isModify", false)) {
            this.year = instance.get(Calendar.YEAR);
            this.month = instance.get(Calendar.MONTH) +1;
            this.day = instance.get(Calendar.DAY_OF_MONTH);
        } else {
            // This adds five days and rolls over into the
            // next month or year as needed.
            instance.add(Calendar.DAY_OF_MONTH, 5);
            // Example: a saved date of 29 January becomes 3 February, so month is 2 and day is 3.
            this.year = instance.get(Calendar.YEAR);
            this.month = instance.get(Calendar.MONTH) +1;
            this.day = instance.get(Calendar.DAY_OF_MONTH);
        }
        // Sets maxDay for the starting month before any filter or watcher compares against it.
        this.clampDay();

        if (this.month >= 10) {
            this.monthPadded = this.month;
        }

        // The watchers are attached only after this method returns, so these writes store nothing
        // and the title has to be built explicitly below.
        this.monthEdit.setText(Integer.toString(month));
        this.yearEdit.setText(Integer.toString(year));
        this.dayEdit.setText(Integer.toString(day));
        this.updateTitle();
    }

    private void addTextWatchers() {
        this.yearEdit.addTextChangedListener(new RepeatEndsYearWatcher(this));
        this.monthEdit.addTextChangedListener(new RepeatEndsMonthWatcher(this));
        this.dayEdit.addTextChangedListener(new RepeatEndsDayWatcher(this));
    }

    /**
     * Renders the stored fields, not the text fields, so the title changes only once a watcher
     * stores a value.
     */
    final void updateTitle() {
        this.titleView.setText(this.dateFormatter.formatDate(this.year, this.month, this.day));
    }

    final void clampDay() {
        // Passes the month 0-based, as Calendar does. If the month is shorter than the stored day,
        // the day is pulled down and rewritten, which also runs the day watcher once watchers
        // exist; for example, with 28 days for the month, a day of 31 becomes 28.
        this.maxDay = new CalendarUtils().getDaysInMonth(this.year, this.month - 1);
        if (this.maxDay < this.day) {
            this.day = this.maxDay;
            this.dayEdit.setText(Integer.toString(this.day));
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Picks the layout by the first two characters of the locale string: ko or ja get the
        // Korean-style layout, de or fr the European one, any other language the default layout.
        if (!getResources().getConfiguration().locale.toString().substring(0, 2).equals("ko") &&
                !getResources().getConfiguration().locale.toString().substring(0, 2).equals("ja")) {
            if (!getResources().getConfiguration().locale.toString().substring(0, 2).equals("de") &&
                    !getResources().getConfiguration().locale.toString().substring(0, 2).equals("fr")) {
                this.setContentView(R.layout.datepicker_anniversary_date);
            } else {
                this.setContentView(R.layout.datepicker_anniversary_date_europe_style);
            }
        } else {
            this.setContentView(R.layout.datepicker_anniversary_date_korean_style);
        }

        this.resources = this.getResources();
        // When the base class's picker setting for this activity returns 1, the soft keyboard
        // opens with the window and panning keeps the focused field visible.
        if (BaseCalendarActivity.Companion.getNumberPickerPopupFor(this) == 1) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        this.handler = new Handler();
        this.dateFormatter = new DateTextFormatter(this);
        // Order matters: widgets first, then button texts, then the starting date, and watchers
        // last so the seeded texts do not run them.
        this.bindViews();
        this.setButtonTexts();
        this.initFromIntent();
        this.addTextWatchers();

        // Each range filter is stored before its field's delegating filter is built, because that
        // filter takes the stored field's value when constructed; built in the other order, it
        // would receive null.
        this.focusFilterMonth = new RepeatEndsMonthFocusFilter(this);
        this.monthEdit.setFilters(new InputFilter[]{new RepeatEndsMonthFilter(this)});
        this.focusFilterYear = new RepeatEndsYearFocusFilter(this);
        this.yearEdit.setFilters(new InputFilter[]{new RepeatEndsYearFilter(this)});
        this.focusFilterDay = new RepeatEndsDayFocusFilter(this);
        this.dayEdit.setFilters(new InputFilter[]{new RepeatEndsDayFilter(this)});

        // Every arrow gets four handlers: click steps once, long click starts repeating, and touch
        // and key listeners clear the held flag on release.
        this.monthEdit.setOnFocusChangeListener(new RepeatEndsMonthFocusListener(this));
        this.yearEdit.setOnFocusChangeListener(new RepeatEndsYearFocusListener(this));
        this.dayEdit.setOnFocusChangeListener(new RepeatEndsDayFocusListener(this));
        this.monthUpButton.setOnClickListener(new RepeatEndsMonthUpClickListener(this));
        this.monthUpButton.setOnTouchListener(new RepeatEndsMonthUpTouchListener(this));
        this.monthUpButton.setOnKeyListener(new RepeatEndsMonthUpKeyListener(this));
        this.monthUpButton.setOnLongClickListener(new RepeatEndsMonthUpLongClickListener(this));
        this.monthDownButton.setOnClickListener(new RepeatEndsMonthDownClickListener(this));
        this.monthDownButton.setOnTouchListener(new RepeatEndsMonthDownTouchListener(this));
        this.monthDownButton.setOnKeyListener(new RepeatEndsMonthDownKeyListener(this));
        this.monthDownButton.setOnLongClickListener(new RepeatEndsMonthDownLongClickListener(this));
        this.yearUpButton.setOnClickListener(new RepeatEndsYearUpClickListener(this));
        this.yearUpButton.setOnTouchListener(new RepeatEndsYearUpTouchListener(this));
        this.yearUpButton.setOnKeyListener(new RepeatEndsYearUpKeyListener(this));
        this.yearUpButton.setOnLongClickListener(new RepeatEndsYearUpLongClickListener(this));
        this.yearDownButton.setOnClickListener(new RepeatEndsYearDownClickListener(this));
        this.yearDownButton.setOnTouchListener(new RepeatEndsYearDownTouchListener(this));
        this.yearDownButton.setOnKeyListener(new RepeatEndsYearDownKeyListener(this));
        this.yearDownButton.setOnLongClickListener(new RepeatEndsYearDownLongClickListener(this));
        this.dayUpButton.setOnClickListener(new RepeatEndsDayUpClickListener(this));
        this.dayUpButton.setOnTouchListener(new RepeatEndsDayUpTouchListener(this));
        this.dayUpButton.setOnKeyListener(new RepeatEndsDayUpKeyListener(this));
        this.dayUpButton.setOnLongClickListener(new RepeatEndsDayUpLongClickListener(this));
        this.dayDownButton.setOnClickListener(new RepeatEndsDayDownClickListener(this));
        this.dayDownButton.setOnTouchListener(new RepeatEndsDayDownTouchListener(this));
        this.dayDownButton.setOnKeyListener(new RepeatEndsDayDownKeyListener(this));
        this.dayDownButton.setOnLongClickListener(new RepeatEndsDayDownLongClickListener(this));
        this.leapMonthCheckBox.setOnCheckedChangeListener(new RepeatEndsLeapMonthListener(this));

        this.setButton.setOnClickListener(new RepeatEndsSetClickListener(this));
        this.cancelButton.setOnClickListener(new RepeatEndsCancelClickListener(this));
    }

    /**
     * Built at construction, before onCreate; it reads handler and the flags only when it runs.
     */
    Runnable updateRunnable = new RepeatEndsUpdateRunnable(this);

    /**
     * The arrows step a field by delta from its typed text, or from the stored value when the
     * field is empty, wrapping at the field's bounds. The text watcher then stores the value and
     * updates the rest. stepDay first brings the day range up to date.
     */
    final void stepYear(int delta) {
        // Empty text means the user cleared the field, so stepping starts from the stored year
        // instead.
        if (!this.yearEdit.getText().toString().equals(""))
            this.year = this.parseYear(this.yearEdit.getText().toString());
        this.year += delta;
        // Wraps around the range: 2100 + 1 gives 1800 and 1800 - 1 gives 2100.
        if (this.year > this.maxYear)
            this.year = this.minYear;
        else if (this.year < this.minYear)
            this.year = this.maxYear;
        // Writing the text runs the year watcher, which stores the value, refits the day and
        // rebuilds the title.
        this.yearEdit.setText(Integer.toString(this.year));
    }

    final void stepMonth(int delta) {
        if (!this.monthEdit.getText().toString().equals(""))
            this.month = this.parseMonth(this.monthEdit.getText().toString());
        this.month += delta;
        // Month 12 + 1 wraps to 1, and month 1 - 1 wraps to 12.
        if (this.month > this.maxMonth)
            this.month = this.minMonth;
        else if (this.month < this.minMonth)
            this.month = this.maxMonth;
        this.monthEdit.setText(Integer.toString(this.month));
    }

    final void stepDay(int delta) {
        // Refits maxDay first so that wrapping uses the length of the month on screen: in a 30-day
        // month, day 30 + 1 becomes 1 and day 1 - 1 becomes 30.
        this.clampDay();
        if (!this.dayEdit.getText().toString().equals(""))
            this.day = this.parseDay(this.dayEdit.getText().toString());
        this.day += delta;
        if (this.day > this.maxDay)
            this.day = this.minDay;
        else if (this.day < this.minDay)
            this.day = this.maxDay;
        this.dayEdit.setText(Integer.toString(this.day));
    }

    /**
     * The arrow listeners: a click clears the field's focus, so a half-typed value is settled
     * first, and steps the field once; a long press holds the arrow until release.
     */
    static final class RepeatEndsYearUpClickListener extends PickerListeners.OnClick {
        RepeatEndsYearUpClickListener(DatePickerRepeatEndsDate activity) {
            super(() -> {
                activity.yearEdit.clearFocus();
                activity.stepYear(1);
            });
        }
    }

    /**
     * A release ends the hold; updateRunnable stops rescheduling at its next run once no flag is
     * set.
     */
    static final class RepeatEndsYearUpTouchListener extends PickerListeners.OnRelease {
        RepeatEndsYearUpTouchListener(DatePickerRepeatEndsDate activity) {
            super(() -> activity.yearUpHeld = false);
        }
    }

    /**
     * The same release handling for a hardware key.
     */
    static final class RepeatEndsYearUpKeyListener extends PickerListeners.OnRelease {
        RepeatEndsYearUpKeyListener(DatePickerRepeatEndsDate activity) {
            super(() -> activity.yearUpHeld = false);
        }
    }

    /**
     * Clearing focus first lets the field's focus listener restore the stored year before
     * repeating starts; the first step happens as soon as the posted runnable runs.
     */
    static final class RepeatEndsYearUpLongClickListener extends PickerListeners.OnHold {
        RepeatEndsYearUpLongClickListener(DatePickerRepeatEndsDate activity) {
            super(() -> {
                activity.yearEdit.clearFocus();
                activity.yearUpHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class RepeatEndsYearDownClickListener extends PickerListeners.OnClick {
        RepeatEndsYearDownClickListener(DatePickerRepeatEndsDate activity) {
            super(() -> {
                activity.yearEdit.clearFocus();
                activity.stepYear(-1);
            });
        }
    }

    static final class RepeatEndsYearDownTouchListener extends PickerListeners.OnRelease {
        RepeatEndsYearDownTouchListener(DatePickerRepeatEndsDate activity) {
            super(() -> activity.yearDownHeld = false);
        }
    }

    static final class RepeatEndsYearDownKeyListener extends PickerListeners.OnRelease {
        RepeatEndsYearDownKeyListener(DatePickerRepeatEndsDate activity) {
            super(() -> activity.yearDownHeld = false);
        }
    }

    static final class RepeatEndsYearDownLongClickListener extends PickerListeners.OnHold {
        RepeatEndsYearDownLongClickListener(DatePickerRepeatEndsDate activity) {
            super(() -> {
                activity.yearEdit.clearFocus();
                activity.yearDownHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    /**
     * Month arrows work like the year arrows, wrapping between 12 and 1.
     */
    static final class RepeatEndsMonthUpClickListener extends PickerListeners.OnClick {
        RepeatEndsMonthUpClickListener(DatePickerRepeatEndsDate activity) {
            super(() -> {
                activity.monthEdit.clearFocus();
                activity.stepMonth(1);
            });
        }
    }

    static final class RepeatEndsMonthUpTouchListener extends PickerListeners.OnRelease {
        RepeatEndsMonthUpTouchListener(DatePickerRepeatEndsDate activity) {
            super(() -> activity.monthUpHeld = false);
        }
    }

    static final class RepeatEndsMonthUpKeyListener extends PickerListeners.OnRelease {
        RepeatEndsMonthUpKeyListener(DatePickerRepeatEndsDate activity) {
            super(() -> activity.monthUpHeld = false);
        }
    }

    static final class RepeatEndsMonthUpLongClickListener extends PickerListeners.OnHold {
        RepeatEndsMonthUpLongClickListener(DatePickerRepeatEndsDate activity) {
            super(() -> {
                activity.monthEdit.clearFocus();
                activity.monthUpHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class RepeatEndsMonthDownClickListener extends PickerListeners.OnClick {
        RepeatEndsMonthDownClickListener(DatePickerRepeatEndsDate activity) {
            super(() -> {
                activity.monthEdit.clearFocus();
                activity.stepMonth(-1);
            });
        }
    }

    static final class RepeatEndsMonthDownTouchListener extends PickerListeners.OnRelease {
        RepeatEndsMonthDownTouchListener(DatePickerRepeatEndsDate activity) {
            super(() -> activity.monthDownHeld = false);
        }
    }

    static final class RepeatEndsMonthDownKeyListener extends PickerListeners.OnRelease {
        RepeatEndsMonthDownKeyListener(DatePickerRepeatEndsDate activity) {
            super(() -> activity.monthDownHeld = false);
        }
    }

    static final class RepeatEndsMonthDownLongClickListener extends PickerListeners.OnHold {
        RepeatEndsMonthDownLongClickListener(DatePickerRepeatEndsDate activity) {
            super(() -> {
                activity.monthEdit.clearFocus();
                activity.monthDownHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    /**
     * Day arrows step against maxDay, which stepDay refits before each step.
     */
    static final class RepeatEndsDayUpClickListener extends PickerListeners.OnClick {
        RepeatEndsDayUpClickListener(DatePickerRepeatEndsDate activity) {
            super(() -> {
                activity.dayEdit.clearFocus();
                activity.stepDay(1);
            });
        }
    }

    static final class RepeatEndsDayUpTouchListener extends PickerListeners.OnRelease {
        RepeatEndsDayUpTouchListener(DatePickerRepeatEndsDate activity) {
            super(() -> activity.dayUpHeld = false);
        }
    }

    static final class RepeatEndsDayUpKeyListener extends PickerListeners.OnRelease {
        RepeatEndsDayUpKeyListener(DatePickerRepeatEndsDate activity) {
            super(() -> activity.dayUpHeld = false);
        }
    }

    static final class RepeatEndsDayUpLongClickListener extends PickerListeners.OnHold {
        RepeatEndsDayUpLongClickListener(DatePickerRepeatEndsDate activity) {
            super(() -> {
                activity.dayEdit.clearFocus();
                activity.dayUpHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class RepeatEndsDayDownClickListener extends PickerListeners.OnClick {
        RepeatEndsDayDownClickListener(DatePickerRepeatEndsDate activity) {
            super(() -> {
                activity.dayEdit.clearFocus();
                activity.stepDay(-1);
            });
        }
    }

    static final class RepeatEndsDayDownTouchListener extends PickerListeners.OnRelease {
        RepeatEndsDayDownTouchListener(DatePickerRepeatEndsDate activity) {
            super(() -> activity.dayDownHeld = false);
        }
    }

    static final class RepeatEndsDayDownKeyListener extends PickerListeners.OnRelease {
        RepeatEndsDayDownKeyListener(DatePickerRepeatEndsDate activity) {
            super(() -> activity.dayDownHeld = false);
        }
    }

    static final class RepeatEndsDayDownLongClickListener extends PickerListeners.OnHold {
        RepeatEndsDayDownLongClickListener(DatePickerRepeatEndsDate activity) {
            super(() -> {
                activity.dayEdit.clearFocus();
                activity.dayDownHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    /**
     * Steps each held field once per run and runs again 110 ms later while an arrow is held.
     */
    static final class RepeatEndsUpdateRunnable implements Runnable {
        final DatePickerRepeatEndsDate activity;

        RepeatEndsUpdateRunnable(DatePickerRepeatEndsDate activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Fields step in the order year, month, day within one run, so a held day arrow sees
            // the month length left by any year or month step of the same run.
            if (activity.yearUpHeld)
                activity.stepYear(1);
            if (activity.yearDownHeld)
                activity.stepYear(-1);
            if (activity.monthUpHeld)
                activity.stepMonth(1);
            if (activity.monthDownHeld)
                activity.stepMonth(-1);
            if (activity.dayUpHeld)
                activity.stepDay(1);
            if (activity.dayDownHeld)
                activity.stepDay(-1);
            // Reschedules only while some flag is still set, so the chain ends by itself at the
            // first run after release.
            if (activity.yearUpHeld || activity.yearDownHeld || activity.monthUpHeld || activity.monthDownHeld || activity.dayUpHeld || activity.dayDownHeld)
                activity.handler.postDelayed(this, 110L);
        }
    }

    /**
     * The range filters accept typed digits while the value stays at or below the field's
     * maximum; a short year such as "20" is settled when the field loses focus.
     */
    static final class RepeatEndsYearFocusFilter extends PickerListeners.DigitRange {
        RepeatEndsYearFocusFilter(DatePickerRepeatEndsDate activity) {
            // Rejects text whose parsed value exceeds maxYear, such as "2101"; the lower bound is
            // left to the watcher, so "1" is accepted while typing.
            super(text -> activity.parseYear(text) <= activity.maxYear);
        }
    }

    static final class RepeatEndsMonthFocusFilter extends PickerListeners.DigitRange {
        RepeatEndsMonthFocusFilter(DatePickerRepeatEndsDate activity) {
            super(text -> activity.parseMonth(text) <= activity.maxMonth);
        }
    }

    static final class RepeatEndsDayFocusFilter extends PickerListeners.DigitRange {
        RepeatEndsDayFocusFilter(DatePickerRepeatEndsDate activity) {
            // Compares with the current maxDay, so in a 28-day month "29" is refused while "3"
            // passes.
            super(text -> activity.parseDay(text) <= activity.maxDay);
        }
    }

    /**
     * The filters of the fields hand every edit to the range filter stored before them.
     */
    static final class RepeatEndsYearFilter extends PickerListeners.Delegating {
        RepeatEndsYearFilter(DatePickerRepeatEndsDate activity) {
            // Takes focusFilterYear at construction, so that field must already hold the range
            // filter.
            super(activity.focusFilterYear);
        }
    }

    static final class RepeatEndsMonthFilter extends PickerListeners.Delegating {
        RepeatEndsMonthFilter(DatePickerRepeatEndsDate activity) {
            super(activity.focusFilterMonth);
        }
    }

    static final class RepeatEndsDayFilter extends PickerListeners.Delegating {
        RepeatEndsDayFilter(DatePickerRepeatEndsDate activity) {
            super(activity.focusFilterDay);
        }
    }

    /**
     * Leaving a field shows its stored value again, so an empty or out-of-range text is put
     * back.
     */
    static final class RepeatEndsYearFocusListener extends PickerListeners.OnFocusLoss {
        RepeatEndsYearFocusListener(DatePickerRepeatEndsDate activity) {
            // Rewrites the field from year, so a half-typed "18" becomes the last stored year
            // again.
            super(() -> activity.yearEdit.setText(Integer.toString(activity.year)));
        }
    }

    static final class RepeatEndsMonthFocusListener extends PickerListeners.OnFocusLoss {
        RepeatEndsMonthFocusListener(DatePickerRepeatEndsDate activity) {
            super(() -> activity.monthEdit.setText(Integer.toString(activity.month)));
        }
    }

    static final class RepeatEndsDayFocusListener extends PickerListeners.OnFocusLoss {
        RepeatEndsDayFocusListener(DatePickerRepeatEndsDate activity) {
            super(() -> activity.dayEdit.setText(Integer.toString(activity.day)));
        }
    }

    /**
     * A typed value inside the field's range is stored. A new year or month also narrows the day
     * range before the title is rebuilt.
     */
    static final class RepeatEndsYearWatcher extends PickerListeners.OnTextEntered {
        RepeatEndsYearWatcher(DatePickerRepeatEndsDate activity) {
            super(text -> {
                int value = activity.parseYear(text);
                // Out-of-range values are ignored rather than stored: while typing 1850, the text
                // "18" parses to 18, below 1800, so year keeps its old value until the fourth
                // digit arrives.
                if (value >= activity.minYear && value <= activity.maxYear) {
                    activity.year = value;
                    // Refits the day before the title, so the title never shows a day past the
                    // month's end, such as 29 February after moving to a year whose February has
                    // 28 days.
                    activity.clampDay();
                    activity.updateTitle();
                }
            });
        }
    }

    static final class RepeatEndsMonthWatcher extends PickerListeners.OnTextEntered {
        RepeatEndsMonthWatcher(DatePickerRepeatEndsDate activity) {
            super(text -> {
                int value = activity.parseMonth(text);
                if (value >= activity.minMonth && value <= activity.maxMonth) {
                    activity.month = value;
                    activity.clampDay();
                    activity.updateTitle();
                }
            });
        }
    }

    static final class RepeatEndsDayWatcher extends PickerListeners.OnTextEntered {
        RepeatEndsDayWatcher(DatePickerRepeatEndsDate activity) {
            super(text -> {
                int value = activity.parseDay(text);
                // Only the day changes here, so the month length and maxDay stay as they are.
                if (value >= activity.minDay && value <= activity.maxDay) {
                    activity.day = value;
                    activity.updateTitle();
                }
            });
        }
    }

    /**
     * The leap box stays hidden here; a change only refreshes the title.
     */
    static final class RepeatEndsLeapMonthListener implements CompoundButton.OnCheckedChangeListener {
        final DatePickerRepeatEndsDate activity;

        RepeatEndsLeapMonthListener(DatePickerRepeatEndsDate activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            activity.updateTitle();
        }
    }

    /**
     * Set returns the end date as "dateTimeInMillis": the picked day at the time of day of the
     * first occurrence, in the default time zone.
     */
    static final class RepeatEndsSetClickListener extends PickerListeners.OnClick {
        RepeatEndsSetClickListener(DatePickerRepeatEndsDate activity) {
            super(() -> {
                Calendar endsDate = Calendar.getInstance(TimeZone.getDefault());
                // Starting from the first occurrence keeps its hour, minute, second and
                // millisecond.
                endsDate.setTimeInMillis(activity.firstDateMillis);
                // set replaces only year, month and day, with the month turned back to 0-based.
                endsDate.set(activity.year, activity.month - 1, activity.day);
                // The result is put on the intent that launched this activity and returned with
                // it.
                activity.getIntent().putExtra("dateTimeInMillis", endsDate.getTimeInMillis());
                backPressed = true;
                // The result is set before finish so the caller receives it; the keyboard is
                // hidden through the day field's window token, which belongs to this window.
                activity.setResult(RESULT_OK, activity.getIntent());
                ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.dayEdit.getWindowToken(), 0);
                activity.finish();
            });
        }
    }

    static final class RepeatEndsCancelClickListener extends PickerListeners.OnClick {
        RepeatEndsCancelClickListener(DatePickerRepeatEndsDate activity) {
            super(() -> {
                backPressed = true;
                // RESULT_CANCELED is set only while resultOk is false; otherwise the result
                // already set stays.
                if (!resultOk)
                    activity.setResult(RESULT_CANCELED, activity.getIntent());
                ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.dayEdit.getWindowToken(), 0);
                activity.finish();
            });
        }
    }
}
