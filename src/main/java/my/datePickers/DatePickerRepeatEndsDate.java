package my.datePickers;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import my.Frank.BaseActivity;
import my.Frank.CalendarUtils2;
import my.Frank.R;
import my.Frank.format.TimeTextFormatter;

/**
 * Screen for picking the date a repeat ends. The date is kept twice: in the year, month and day
 * fields and in the three edit texts. The title shows it formatted.
 */
public class DatePickerRepeatEndsDate extends BaseActivity {

    protected int minYear, maxYear, minMonth, maxMonth, minDay, maxDay;
    int unusedValue = 110;
    TextView titleView;
    EditText monthEdit, yearEdit, dayEdit;
    ImageButton monthUpButton, monthDownButton, yearUpButton, yearDownButton, dayUpButton, dayDownButton;
    Button setButton, cancelButton;
    ScrollView scrollView;
    LinearLayout yearLayout, monthLayout, dayLayout;
    CheckBox leapMonthCheckBox;
    TimeTextFormatter dateFormatter;
    long firstDateMillis;
    long savedEndsDateMillis;
    Resources resources;
    int monthPadded = 0;
    boolean unusedFlag1 = false;
    int unusedValue2 = 0;
    InputFilter focusFilterMonth, focusFilterYear, focusFilterDay;
    boolean unusedFlag2 = false;
    String[] monthNames;
    boolean unusedFlag3 = false, unusedFlag4 = false, unusedFlag5 = false, unusedFlag6 = false;

    int year, month, day;
    Handler handler;

    // Matches a name prefix first, then falls back to parsing a number.
    final int parseYear(final String text) {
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
            result = Integer.parseInt(text);
        }
        return result;
    }

    /**
     * Same rules as parseYear, with minMonth as both base and fallback. When minMonth is 1, a
     * match on the third name gives 3.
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
     * Same rules as parseYear, with minDay as both base and fallback.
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
     * Must run before setButtonTexts and initFromIntent, which use the bound views.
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

    private void setButtonTexts() {
        this.setButton.setText(this.resources.getString(R.string.set_mean_establish));
        this.cancelButton.setText(this.resources.getString(R.string.cancel));
    }

    private void initFromIntent() {

        // The vertical padding is 10 dp converted to pixels. At density 2.0 that is 20 px on top
        // and bottom.
        final float density = getResources().getDisplayMetrics().density;
        // This picker never offers the leap-month option, so the box stays hidden.
        this.leapMonthCheckBox.setVisibility(View.GONE);
        this.scrollView.setPadding(0, (int) (10.0f * density), 0, (int) (10.0f * density));

        this.firstDateMillis = this.intent.getLongExtra("currentFirstDateTimeInMillis", 0L);
        // A missing extra reads as 0, the epoch, taken in the device's default time zone.
        this.savedEndsDateMillis = this.intent.getLongExtra("savedEndsDateInMillis", 0L);

        this.minYear = 1800;
        this.maxYear = 2100;

        this.minMonth = 1;
        this.maxMonth = 12;

        this.minDay = 1;
        // maxDay starts at 31 for every month and is narrowed only when clampDay runs.
        this.maxDay = 31;

        final Calendar instance = Calendar.getInstance(TimeZone.getDefault());
        instance.setTimeInMillis(this.savedEndsDateMillis);

        // When editing, the saved end date is shown as is. A new end date starts five days after
        // it. Calendar months are zero-based, hence the +1 that gives 1 to 12.
        if (this.intent.getBooleanExtra("isModify", false)) {
            this.year = instance.get(1);
            this.month = instance.get(2) +1;
            this.day = instance.get(5);
        } else {
            // Field 5 is Calendar.DAY_OF_MONTH, so this adds five days and rolls over into the
            // next month or year as needed.
            instance.add(5, 5);
            this.year = instance.get(1);
            this.month = instance.get(2) +1;
            this.day = instance.get(5);
        }

        // monthPadded keeps the month only for two-digit months. Months 1 to 9 leave it at 0.
        if (this.month >= 10) {
            this.monthPadded = this.month;
        }

        // The edit texts are filled before addTextWatchers runs, so these setText calls do not
        // reach the watchers.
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

    final void updateTitle() {
        this.titleView.setText(this.dateFormatter.formatDate(this.year, this.month, this.day));
    }

    /**
     * Recomputes maxDay for the current year and month. A day above it is pulled down and written
     * back to the day field; a day at or below it is left alone.
     */
    final void clampDay() {
        this.maxDay = CalendarUtils2.daysInMonth(this.year, this.month);
        // February always allows the 29th here
        if (this.maxDay == 28) {
            ++this.maxDay;
        }
        if (this.maxDay < this.day) {
            this.day = this.maxDay;
            this.dayEdit.setText(Integer.toString(this.day));
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.requestWindowFeature(1);

        // Only the first two characters of the locale string choose the layout. ko and ja get the
        // Korean-style layout, de and fr the Europe-style one, and all others the default.
        if (!BaseActivity.getConfiguration(this).locale.toString().substring(0, 2).equals("ko") &&
                !BaseActivity.getConfiguration(this).locale.toString().substring(0, 2).equals("ja")) {
            if (!BaseActivity.getConfiguration(this).locale.toString().substring(0, 2).equals("de") &&
                    !BaseActivity.getConfiguration(this).locale.toString().substring(0, 2).equals("fr")) {
                this.setContentView(R.layout.datepicker_anniversary_date);
            } else {
                this.setContentView(R.layout.datepicker_anniversary_date_europe_style);
            }
        } else {
            this.setContentView(R.layout.datepicker_anniversary_date_korean_style);
        }

        // resources must be set before setButtonTexts reads strings from it.
        this.resources = this.getResources();
        new SoftInputModeHelper(this).load();
        if (SoftInputModeHelper.keyboardSetting == 1) {
            this.getWindow().setSoftInputMode(36);
        }

        this.handler = new Handler();
        this.dateFormatter = new TimeTextFormatter(this);
        this.bindViews();
        this.setButtonTexts();
        // initFromIntent fills the edit texts first. The watchers added next and the filters set
        // after them therefore see only later edits, not the starting values.
        this.initFromIntent();
        this.addTextWatchers();

        // The focus filters are only created here, not attached. Each edit text gets its plain
        // filter instead.
        this.focusFilterMonth = new RepeatEndsMonthFocusFilter(this);
        this.monthEdit.setFilters(new InputFilter[]{new RepeatEndsMonthFilter(this)});
        this.focusFilterYear = new RepeatEndsYearFocusFilter(this);
        this.yearEdit.setFilters(new InputFilter[]{new RepeatEndsYearFilter(this)});
        this.focusFilterDay = new RepeatEndsDayFocusFilter(this);
        this.dayEdit.setFilters(new InputFilter[]{new RepeatEndsDayFilter(this)});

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
     * Built when the activity object is created, before onCreate runs.
     */
    Runnable updateRunnable = new RepeatEndsUpdateRunnable(this);

}
