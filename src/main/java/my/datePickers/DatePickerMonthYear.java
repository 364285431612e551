/*
 * Shows a month and year picker that can switch into a lunar date mode with a day field and a leap
 * month check box, and hands the chosen values back through the launching intent. onCreate reads
 * mYear and mMonth, picks a layout by locale, finds the views, fills the texts, then wires
 * filters, focus listeners, text watchers and arrow listeners in a fixed order. Arrow clicks and
 * held arrows change month, year and day through stepMonth, stepYear and onClick, and the text
 * watchers then store each value and call updateLeapEnabled, clampDay and refreshTitle. The fields
 * month, year, day, simpleMode and the held flags are the state all these listeners share, and the
 * Set and Cancel listeners end the activity with a result.
 */
package my.datePickers;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.calendar3.DateTextFormatter;
import app.schedule.model.LunarCalendar;
import my.Frank.R;
import my.frank.BaseCalendarActivity;

/**
 * The activity is itself the listener for the title, the day arrows, the day field and the leap
 * month check box; the month, year, Set and Cancel controls use the nested listener classes
 * instead.
 */
public class DatePickerMonthYear extends BaseCalendarActivity implements OnClickListener, OnLongClickListener,
        OnFocusChangeListener, OnTouchListener, OnKeyListener {
    LinearLayout layoutBody;
    EditText editDay;
    LinearLayout layoutDay;
    LinearLayout layoutButtonBar;
    ImageButton buttonMonthUp;
    ImageButton buttonMonthDown;
    EditText editMonth;
    ImageButton buttonYearUp;
    ImageButton buttonYearDown;
    EditText editYear;
    ImageButton buttonDayUp;
    ImageButton buttonDayDown;
    Button buttonSet;
    Button buttonCancel;
    CheckBox checkLeapMonth;
    InputFilter monthFilter;
    InputFilter yearFilter;
    InputFilter dayFilter;
    /**
     * Stored values: month is kept in 1 to 12 and year in 1800 to 2100 once an arrow or a watcher
     * has set them, while day keeps its default 0 until initDrawables (only for a "ko" locale) or
     * a day control sets it.
     */
    int month;
    int year;
    int day;
    DateTextFormatter dateFormatter;
    Resources resources;
    TextView titleView;
    String[] monthNames;
    int savedMonth = 0;
    int savedYear = 0;
    Handler handler;
    /**
     * Each held flag is true from an arrow's long press until its release by touch or key; while
     * any of them is true, the shared repeatRunnable keeps posting itself again.
     */
    boolean monthUpHeld = false;
    boolean monthDownHeld = false;
    boolean yearUpHeld = false;
    boolean yearDownHeld = false;
    /**
     * boolean value to determine whether this is simple mode or full mode
     */
    boolean simpleMode = true;
    /**
     * boolean value to indicate whether Day (Up) button is being held
     */
    boolean dayUpHeld = false;
    /**
     * boolean value to indicate whether Day (Down) button is being held
     */
    boolean dayDownHeld = false;
    /**
     * Runnable posted when Day (Up) or (Down) button is long clicked.
     */
    Runnable repeatRunnable = new DayRepeatRunnable(this);

    /**
     * updates title text for the given date
     */
    private void showTitle(int year, int month, int day) {
        // Makes the same choice as refreshTitle, but for the values passed in rather than the
        // stored fields.
        if (simpleMode)
            titleView.setText(dateFormatter.formatYearMonth(year, month));
        else
            titleView.setText(dateFormatter.formatLunarDate(year, month, day, checkLeapMonth.isChecked()));
    }

    /**
     * returns the position (from 1) of the first month name starting with the input, else the
     * number typed, or 1
     */
    final int parseMonth(String in) {
        // Without monthNames the text goes straight to Integer.parseInt, which throws
        // NumberFormatException on empty or non-digit text. With names, the first name whose
        // lowercase form starts with the lowercase input wins, so if the second name begins with
        // the input the result is 2, and empty input matches the first name because every string
        // starts with "".
        if (null != monthNames) {
            for (int i = 0; i < monthNames.length; i++) {
                in = in.toLowerCase();
                String out = monthNames[i].toLowerCase();
                if (out.startsWith(in))
                    return i + 1;
            }
            // No name matched: a numeric text is returned as it stands, even outside 1 to 12, and
            // the callers check the range; any other text gives 1.
            try {
                return Integer.parseInt(in);
            } catch (NumberFormatException e) {
                return 1;
            }

        } else
            return Integer.parseInt(in);
    }

    /**
     * returns 1800 plus the index of the first name starting with the input, else the number
     * typed, or 1800
     */
    final int parseYear(String in) {
        // Uses the same monthNames lookup as parseMonth but offsets a match by 1800, so the first
        // name gives 1800. Plain digits are returned unchanged, so a partly typed "20" gives 20,
        // which the year filter accepts and the year watcher ignores.
        if (null != monthNames) {
            for (int i = 0; i < monthNames.length; i++) {
                in = in.toLowerCase();
                String out = monthNames[i].toLowerCase();
                if (out.startsWith(in))
                    return i + 1800;
            }
            try {
                return Integer.parseInt(in);
            } catch (NumberFormatException e) {
                return 1800;
            }

        } else
            return Integer.parseInt(in);
    }

    /**
     * returns the position (from 1) of the first name starting with the input, else the number
     * typed, or 1
     */
    final int parseDay(String in) {
        // Same lookup as parseMonth, over the same monthNames array; DayNameFilter and
        // DayTextWatcher compare the result with the month length.
        if (null != monthNames) {
            for (int i = 0; i < monthNames.length; i++) {
                in = in.toLowerCase();
                String out = monthNames[i].toLowerCase();
                if (out.startsWith(in))
                    return i + 1;
            }
            try {
                return Integer.parseInt(in);
            } catch (NumberFormatException e) {
                return 1;
            }

        } else
            return Integer.parseInt(in);
    }

    /**
     * find views by ids
     */
    private void findViews() {
        // Runs after setContentView so the ids resolve in whichever layout onCreate chose; later
        // code uses each of these fields without a null check.
        layoutBody = (LinearLayout) findViewById(R.id.LinearLayoutPickerBody);
        layoutDay = (LinearLayout) findViewById(R.id.LinearLayoutDay);
        layoutButtonBar = (LinearLayout) findViewById(R.id.LinearLayoutButtonBar);
        titleView = (TextView) findViewById(R.id.TextViewTitle);
        editMonth = (EditText) findViewById(R.id.EditTextDatePickerMonthYearMonth);
        editYear = (EditText) findViewById(R.id.EditTextDatePickerMonthYearYear);
        editDay = (EditText) findViewById(R.id.EditTextDay);
        buttonMonthUp = (ImageButton) findViewById(R.id.ImageButtonDatePickerMonthYearMonthUp);
        buttonMonthDown = (ImageButton) findViewById(R.id.ImageButtonDatePickerMonthYearMonthDown);
        buttonYearUp = (ImageButton) findViewById(R.id.ImageButtonDatePickerMonthYearYearUp);
        buttonYearDown = (ImageButton) findViewById(R.id.ImageButtonDatePickerMonthYearYearDown);
        buttonDayUp = (ImageButton) findViewById(R.id.ImageButtonDayUp);
        buttonDayDown = (ImageButton) findViewById(R.id.ImageButtonDayDown);
        buttonSet = (Button) findViewById(R.id.ButtonDatePickerMonthYearSet);
        buttonCancel = (Button) findViewById(R.id.ButtonDatePickerMonthYearCancel);
        checkLeapMonth = (CheckBox) findViewById(R.id.CheckBoxLeapMonth);
    }

    /**
     * set texts
     */
    private void initTexts() {
        // refreshTitle runs while simpleMode is still true, so it shows only year and month. These
        // setText calls trigger no watcher because attachListeners runs after this method.
        refreshTitle();
        editMonth.setText(Integer.toString(month));
        editYear.setText(Integer.toString(year));
        buttonSet.setText(resources.getString(R.string.set_mean_establish));
        buttonCancel.setText(resources.getString(R.string.cancel));
        checkLeapMonth.setText(resources.getString(R.string.leap_month));
    }

    /**
     * set the initial day for Korean locale, otherwise the title drawable
     */
    private void initDrawables() {
        // Only the first two characters of the locale string are compared, so "ko" and "ko_KR"
        // both take this branch.
        String locale = getResources().getConfiguration().locale.toString();
        if (locale.substring(0, 2).equals("ko")) {
            // Starting at day 1 gives full mode a valid day before the day field is touched; the
            // text is set before DayTextWatcher is attached, so no watcher runs for it.
            day = 1;
            editDay.setText("1");
        } else {
            // Bounds are set to the intrinsic size because setCompoundDrawables needs bounds
            // already set on each drawable.
            Drawable drawable = resources.getDrawable(R.drawable.ic_dialog_time);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            titleView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * attach text watchers for Month and Year, and for Korean locale the listeners of the title,
     * the day controls and the leap month check box
     */
    private void attachListeners() {
        YearTextWatcher yearTextWatcher = new YearTextWatcher(this);
        editYear.addTextChangedListener(yearTextWatcher);
        MonthTextWatcher monthTextWatcher = new MonthTextWatcher(this);
        editMonth.addTextChangedListener(monthTextWatcher);
        String locale = getResources().getConfiguration().locale.toString();
        // Full mode can only be reached from here: the title click listener and all day controls
        // are wired just for a "ko" locale, so in other locales the title is a plain label and
        // simpleMode stays true.
        if (locale.substring(0, 2).equals("ko")) {
            titleView.setOnClickListener(this);
            buttonDayUp.setOnClickListener(this);
            buttonDayUp.setOnLongClickListener(this);
            buttonDayUp.setOnTouchListener(this);
            buttonDayUp.setOnKeyListener(this);
            buttonDayDown.setOnClickListener(this);
            buttonDayDown.setOnLongClickListener(this);
            buttonDayDown.setOnTouchListener(this);
            buttonDayDown.setOnKeyListener(this);
            editDay.setOnFocusChangeListener(this);
            checkLeapMonth.setOnClickListener(this);
            DayTextWatcher dayTextWatcher = new DayTextWatcher(this);
            editDay.addTextChangedListener(dayTextWatcher);
        }
    }

    /**
     * in full mode, enables the leap month check box only when the month has a leap month, and
     * unchecks it otherwise.
     */
    final void updateLeapEnabled() {
        if (!simpleMode) {
            checkLeapMonth.setEnabled(LunarCalendar.hasLeapMonth(year, month));
            // Unchecking a disabled box keeps a leap flag from a previous month out of clampDay,
            // refreshTitle and the Set result when the new month has no leap month.
            if (!checkLeapMonth.isEnabled())
                checkLeapMonth.setChecked(false);
        }
    }

    /**
     * updates title text
     */
    final void refreshTitle() {
        // Full mode reads the leap state from the check box, so findViews must have run before the
        // first call.
        if (simpleMode)
            titleView.setText(dateFormatter.formatYearMonth(year, month));
        else
            titleView.setText(dateFormatter.formatLunarDate(year, month, day, checkLeapMonth.isChecked()));

    }

    /**
     * checks whether the day is too large for the given month and year. Modifies the day as
     * necessary.
     */
    final void clampDay() {
        // Only lowers the day: day 30 in a 29-day lunar month becomes 29, and a day below 1 is
        // left alone. Writing editDay fires DayTextWatcher, which stores the same value and
        // rebuilds the title.
        if (!simpleMode)
            if (day > LunarCalendar.getDaysInMonth(year, month, checkLeapMonth.isChecked())) {
                day = LunarCalendar.getDaysInMonth(year, month, checkLeapMonth.isChecked());
                editDay.setText(Integer.toString(day));
            }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // The title click switches between simple mode (year and month) and full mode (lunar
        // date); the drawable, body width, day row, check box and button bar margin all change
        // together.
        case R.id.TextViewTitle:
            // toggle mode
            if (simpleMode) {
                Drawable drawable = resources.getDrawable(R.drawable.moon);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                titleView.setCompoundDrawables(drawable, null, null, null);
                // The minimum width is given in dp and scaled by density, e.g. 289 × 2.0 = 578 px,
                // wider than the 250 dp of simple mode while the day row is shown.
                layoutBody.setMinimumWidth((int) (289 * resources.getDisplayMetrics().density));
                layoutDay.setVisibility(View.VISIBLE);
                checkLeapMonth.setVisibility(View.VISIBLE);
                // IME_ACTION_NEXT lets the keyboard move on from the month field while more fields
                // follow it; simple mode sets IME_ACTION_DONE back.
                editMonth.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                editYear.requestFocus();
                // Same check as updateLeapEnabled, done inline because simpleMode is still true at
                // this point and updateLeapEnabled would skip it.
                checkLeapMonth.setEnabled(LunarCalendar.hasLeapMonth(year, month));
                if (!checkLeapMonth.isEnabled())
                    checkLeapMonth.setChecked(false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = 0;
                layoutButtonBar.setLayoutParams(params);
            } else {
                Drawable drawable = resources.getDrawable(R.drawable.sun);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                titleView.setCompoundDrawables(drawable, null, null, null);
                layoutBody.setMinimumWidth((int) (250 * resources.getDisplayMetrics().density));
                layoutDay.setVisibility(View.GONE);
                checkLeapMonth.setVisibility(View.GONE);
                editMonth.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editYear.requestFocus();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Simple mode gives the button bar an 8 dp top margin, e.g. 16 px at density 2.0;
                // full mode uses 0.
                params.topMargin = (int) (8 * resources.getDisplayMetrics().density);
                layoutButtonBar.setLayoutParams(params);
            }
            // Flipped after the layout changes so clampDay and refreshTitle work in the new mode.
            simpleMode = !simpleMode;
            clampDay();
            refreshTitle();
            break;
        case R.id.ImageButtonDayUp:
            // Clearing focus first lets onFocusChange put the stored day back into an empty field
            // before the text is read.
            editDay.clearFocus();
            if (!editDay.getText().toString().equals(""))
                day = Integer.parseInt(editDay.getText().toString());
            // Example: day 30 in a 30-day month steps to 31, which exceeds the length and wraps to
            // 1. In December 2100 the day is held at 1 whichever arrow is used.
            day++;
            if ((day > LunarCalendar.getDaysInMonth(year, month, checkLeapMonth.isChecked()))
                    || ((year == 2100) && (month == 12)))
                day = 1;
            editDay.setText(Integer.toString(day));
            refreshTitle();
            break;

        case R.id.ImageButtonDayDown:
            editDay.clearFocus();
            if (!editDay.getText().toString().equals(""))
                day = Integer.parseInt(editDay.getText().toString());
            // Stepping below 1 wraps to the month's last day, e.g. day 1 in a 29-day month becomes
            // 29; December 2100 again pins the day to 1.
            day--;
            if ((year == 2100) && (month == 12))
                day = 1;
            else if (day < 1)
                day = LunarCalendar.getDaysInMonth(year, month, checkLeapMonth.isChecked());
            editDay.setText(Integer.toString(day));
            refreshTitle();
            break;
        // The leap state rechecks the day against the month's length and updates the title text.
        case R.id.CheckBoxLeapMonth:
            clampDay();
            refreshTitle();
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which is why the layout is
        // chosen after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String locale = getResources().getConfiguration().locale.toString();
        // The "ko" and "ja" locales get their own layout; findViews reads both layouts through the
        // same ids.
        if (locale.substring(0, 2).equals("ko") || locale.substring(0, 2).equals("ja"))
            setContentView(R.layout.datepicker_month_year_korean_style);
        else
            setContentView(R.layout.datepicker_month_year);
        resources = getResources();
        // The window asks for the soft keyboard at start only when getNumberPickerPopupFor returns
        // 1.
        if (BaseCalendarActivity.Companion.getNumberPickerPopupFor(this) == 1)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        handler = new Handler();
        dateFormatter = new DateTextFormatter(this);
        // Missing extras give 0 for both values; an arrow then steps from 0, e.g. month 0 with an
        // Up click gives 1 and with a Down click gives 12.
        year = getIntent().getIntExtra("mYear", 0);
        month = getIntent().getIntExtra("mMonth", 0);
        if (month >= 10)
            savedMonth = month;
        // findViews needs the content view, initTexts needs resources and dateFormatter, and
        // attachListeners comes after initTexts and initDrawables so their setText calls fire no
        // watcher.
        findViews();
        initTexts();
        initDrawables();
        attachListeners();
        // Each range filter is stored in its field before the matching input filter is built,
        // because that constructor reads the field; the other order would pass it null.
        monthFilter = new MonthNameFilter(this);
        InputFilter monthInputFilter = new MonthInputFilter(this);
        editMonth.setFilters(new InputFilter[] { monthInputFilter });
        yearFilter = new YearNameFilter(this);
        InputFilter yearInputFilter = new YearInputFilter(this);
        editYear.setFilters(new InputFilter[] { yearInputFilter });
        dayFilter = new DayNameFilter(this);
        InputFilter dayInputFilter = new DayInputFilter(this);
        editDay.setFilters(new InputFilter[] { dayInputFilter });
        // Only month and year get focus listeners here; the day field uses the activity's own
        // onFocusChange, attached in attachListeners.
        MonthFocusListener monthFocusListener = new MonthFocusListener(this);
        editMonth.setOnFocusChangeListener(monthFocusListener);
        YearFocusListener yearFocusListener = new YearFocusListener(this);
        editYear.setOnFocusChangeListener(yearFocusListener);
        MonthUpClickListener monthUpClickListener = new MonthUpClickListener(this);
        buttonMonthUp.setOnClickListener(monthUpClickListener);
        MonthUpTouchListener monthUpTouchListener = new MonthUpTouchListener(this);
        buttonMonthUp.setOnTouchListener(monthUpTouchListener);
        MonthUpKeyListener monthUpKeyListener = new MonthUpKeyListener(this);
        buttonMonthUp.setOnKeyListener(monthUpKeyListener);
        MonthUpLongClickListener monthUpLongClickListener = new MonthUpLongClickListener(this);
        buttonMonthUp.setOnLongClickListener(monthUpLongClickListener);
        MonthDownClickListener monthDownClickListener = new MonthDownClickListener(this);
        buttonMonthDown.setOnClickListener(monthDownClickListener);
        MonthDownTouchListener monthDownTouchListener = new MonthDownTouchListener(this);
        buttonMonthDown.setOnTouchListener(monthDownTouchListener);
        MonthDownKeyListener monthDownKeyListener = new MonthDownKeyListener(this);
        buttonMonthDown.setOnKeyListener(monthDownKeyListener);
        MonthDownLongClickListener monthDownLongClickListener = new MonthDownLongClickListener(this);
        buttonMonthDown.setOnLongClickListener(monthDownLongClickListener);
        YearUpClickListener yearUpClickListener = new YearUpClickListener(this);
        buttonYearUp.setOnClickListener(yearUpClickListener);
        YearUpTouchListener yearUpTouchListener = new YearUpTouchListener(this);
        buttonYearUp.setOnTouchListener(yearUpTouchListener);
        YearUpKeyListener yearUpKeyListener = new YearUpKeyListener(this);
        buttonYearUp.setOnKeyListener(yearUpKeyListener);
        YearUpLongClickListener yearUpLongClickListener = new YearUpLongClickListener(this);
        buttonYearUp.setOnLongClickListener(yearUpLongClickListener);
        YearDownClickListener yearDownClickListener = new YearDownClickListener(this);
        buttonYearDown.setOnClickListener(yearDownClickListener);
        YearDownTouchListener yearDownTouchListener = new YearDownTouchListener(this);
        buttonYearDown.setOnTouchListener(yearDownTouchListener);
        YearDownKeyListener yearDownKeyListener = new YearDownKeyListener(this);
        buttonYearDown.setOnKeyListener(yearDownKeyListener);
        YearDownLongClickListener yearDownLongClickListener = new YearDownLongClickListener(this);
        buttonYearDown.setOnLongClickListener(yearDownLongClickListener);
        SetButtonClickListener setButtonClickListener = new SetButtonClickListener(this);
        buttonSet.setOnClickListener(setButtonClickListener);
        CancelButtonClickListener cancelButtonClickListener = new CancelButtonClickListener(this);
        buttonCancel.setOnClickListener(cancelButtonClickListener);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
        case R.id.EditTextDay:
            // Leaving an empty day field shows the stored day again, so the field is not left
            // blank.
            if (!hasFocus) {
                if (editDay.getText().toString().equals("")) {
                    editDay.setText(Integer.toString(day));
                }
            }
        default:
            break;
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (view.getId()) {
        case R.id.ImageButtonDayUp:
            // A key release ends a hold started by onLongClick; returning false leaves the key to
            // the button's normal handling.
            if (event.getAction() == KeyEvent.ACTION_UP)
                dayUpHeld = false;
            break;
        case R.id.ImageButtonDayDown:
            if (event.getAction() == KeyEvent.ACTION_UP)
                dayDownHeld = false;
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled on key down, so the activity finishes before the key is
        // released; RESULT_CANCELED is set only while resultOk is false.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            backPressed = true;
            if (!resultOk)
                setResult(RESULT_CANCELED, getIntent());
            finish();
        }
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true for the day arrows consumes the long press so no click follows on
        // release; other views return false.
        boolean consumed = true;
        switch (view.getId()) {
        case R.id.ImageButtonDayUp:
            editDay.clearFocus();
            dayUpHeld = true;
            // Posting the shared runnable steps the day at once, and the runnable posts itself
            // again while dayUpHeld stays true.
            handler.post(repeatRunnable);
            break;
        case R.id.ImageButtonDayDown:
            editDay.clearFocus();
            dayDownHeld = true;
            handler.post(repeatRunnable);
            break;
        default:
            consumed = false;
            break;
        }
        return consumed;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
        case R.id.ImageButtonDayUp:
            // The bitwise | evaluates both comparisons, so either a release or a cancel ends the
            // hold. Returning false lets the button still handle the touch for its click and long
            // click.
            if ((event.getAction() == MotionEvent.ACTION_UP) | (event.getAction() == MotionEvent.ACTION_CANCEL))
                dayUpHeld = false;
            break;
        case R.id.ImageButtonDayDown:
            if ((event.getAction() == MotionEvent.ACTION_UP) | (event.getAction() == MotionEvent.ACTION_CANCEL))
                dayDownHeld = false;
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * The month and year arrows step their field by delta from its typed text, or from the stored
     * value when the field is empty, wrapping at 1 to 12 and 1800 to 2100. The text watcher then
     * stores the value and updates the rest.
     */
    final void stepMonth(int delta) {
        if (!editMonth.getText().toString().equals(""))
            month = parseMonth(editMonth.getText().toString());
        // Example: text "12" with delta 1 gives 13, which wraps to 1, and text "1" with delta -1
        // gives 0, which wraps to 12.
        month += delta;
        if (month > 12)
            month = 1;
        else if (month < 1)
            month = 12;
        editMonth.setText(Integer.toString(month));
    }

    /**
     * Same steps as stepMonth for the year: "2100" plus 1 wraps to 1800, and "1800" minus 1 wraps
     * to 2100; the new text then reaches YearTextWatcher.
     */
    final void stepYear(int delta) {
        if (!editYear.getText().toString().equals(""))
            year = parseYear(editYear.getText().toString());
        year += delta;
        if (year > 2100)
            year = 1800;
        else if (year < 1800)
            year = 2100;
        editYear.setText(Integer.toString(year));
    }

    /**
     * The arrow listeners: a click clears the field's focus, so a half-typed value is settled
     * first, and steps the field once; a long press holds the arrow until release.
     */
    static final class MonthUpClickListener extends PickerListeners.OnClick {
        MonthUpClickListener(DatePickerMonthYear activity) {
            super(() -> {
                activity.editMonth.clearFocus();
                activity.stepMonth(1);
            });
        }
    }

    /**
     * Clearing monthUpHeld makes the next DayRepeatRunnable run skip the month and stop posting
     * itself once no flag is left.
     */
    static final class MonthUpTouchListener extends PickerListeners.OnRelease {
        MonthUpTouchListener(DatePickerMonthYear activity) {
            super(() -> activity.monthUpHeld = false);
        }
    }

    static final class MonthUpKeyListener extends PickerListeners.OnRelease {
        MonthUpKeyListener(DatePickerMonthYear activity) {
            super(() -> activity.monthUpHeld = false);
        }
    }

    /**
     * Marks the month as held and posts the shared runnable, which steps the month at once and
     * every 110 ms after that.
     */
    static final class MonthUpLongClickListener extends PickerListeners.OnHold {
        MonthUpLongClickListener(DatePickerMonthYear activity) {
            super(() -> {
                activity.editMonth.clearFocus();
                activity.monthUpHeld = true;
                activity.handler.post(activity.repeatRunnable);
            });
        }
    }

    static final class MonthDownClickListener extends PickerListeners.OnClick {
        MonthDownClickListener(DatePickerMonthYear activity) {
            super(() -> {
                activity.editMonth.clearFocus();
                activity.stepMonth(-1);
            });
        }
    }

    static final class MonthDownTouchListener extends PickerListeners.OnRelease {
        MonthDownTouchListener(DatePickerMonthYear activity) {
            super(() -> activity.monthDownHeld = false);
        }
    }

    static final class MonthDownKeyListener extends PickerListeners.OnRelease {
        MonthDownKeyListener(DatePickerMonthYear activity) {
            super(() -> activity.monthDownHeld = false);
        }
    }

    static final class MonthDownLongClickListener extends PickerListeners.OnHold {
        MonthDownLongClickListener(DatePickerMonthYear activity) {
            super(() -> {
                activity.editMonth.clearFocus();
                activity.monthDownHeld = true;
                activity.handler.post(activity.repeatRunnable);
            });
        }
    }

    /**
     * Same pattern as the month arrows, acting on the year field and stepYear.
     */
    static final class YearUpClickListener extends PickerListeners.OnClick {
        YearUpClickListener(DatePickerMonthYear activity) {
            super(() -> {
                activity.editYear.clearFocus();
                activity.stepYear(1);
            });
        }
    }

    static final class YearUpTouchListener extends PickerListeners.OnRelease {
        YearUpTouchListener(DatePickerMonthYear activity) {
            super(() -> activity.yearUpHeld = false);
        }
    }

    static final class YearUpKeyListener extends PickerListeners.OnRelease {
        YearUpKeyListener(DatePickerMonthYear activity) {
            super(() -> activity.yearUpHeld = false);
        }
    }

    static final class YearUpLongClickListener extends PickerListeners.OnHold {
        YearUpLongClickListener(DatePickerMonthYear activity) {
            super(() -> {
                activity.editYear.clearFocus();
                activity.yearUpHeld = true;
                activity.handler.post(activity.repeatRunnable);
            });
        }
    }

    static final class YearDownClickListener extends PickerListeners.OnClick {
        YearDownClickListener(DatePickerMonthYear activity) {
            super(() -> {
                activity.editYear.clearFocus();
                activity.stepYear(-1);
            });
        }
    }

    static final class YearDownTouchListener extends PickerListeners.OnRelease {
        YearDownTouchListener(DatePickerMonthYear activity) {
            super(() -> activity.yearDownHeld = false);
        }
    }

    static final class YearDownKeyListener extends PickerListeners.OnRelease {
        YearDownKeyListener(DatePickerMonthYear activity) {
            super(() -> activity.yearDownHeld = false);
        }
    }

    static final class YearDownLongClickListener extends PickerListeners.OnHold {
        YearDownLongClickListener(DatePickerMonthYear activity) {
            super(() -> {
                activity.editYear.clearFocus();
                activity.yearDownHeld = true;
                activity.handler.post(activity.repeatRunnable);
            });
        }
    }

    /**
     * Steps each held field once per run (the day through onClick) and runs again 110 ms later
     * while an arrow is held.
     */
    static final class DayRepeatRunnable implements Runnable {
        final DatePickerMonthYear activity;

        DayRepeatRunnable(DatePickerMonthYear activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Day steps go through onClick so they follow the same wrap and December 2100 rules as
            // a single click.
            if (activity.dayUpHeld)
                activity.onClick(activity.buttonDayUp);
            if (activity.dayDownHeld)
                activity.onClick(activity.buttonDayDown);
            if (activity.monthUpHeld)
                activity.stepMonth(1);
            if (activity.monthDownHeld)
                activity.stepMonth(-1);
            if (activity.yearUpHeld)
                activity.stepYear(1);
            if (activity.yearDownHeld)
                activity.stepYear(-1);
            // A run that finds no flag set ends the loop; the next long press posts the runnable
            // again.
            if (activity.dayUpHeld || activity.dayDownHeld || activity.monthUpHeld || activity.monthDownHeld || activity.yearUpHeld || activity.yearDownHeld)
                activity.handler.postDelayed(this, 110L);
        }
    }

    /**
     * The range filters accept typed digits while the value stays at or below the field's
     * maximum; a short year such as "20" is settled when the field loses focus.
     */
    static final class MonthNameFilter extends PickerListeners.DigitRange {
        MonthNameFilter(DatePickerMonthYear activity) {
            super(text -> activity.parseMonth(text) <= 12);
        }
    }

    static final class YearNameFilter extends PickerListeners.DigitRange {
        YearNameFilter(DatePickerMonthYear activity) {
            super(text -> activity.parseYear(text) <= 2100);
        }
    }

    static final class DayNameFilter extends PickerListeners.DigitRange {
        DayNameFilter(DatePickerMonthYear activity) {
            // In simple mode any day up to 31 passes; in full mode the limit is the lunar month
            // length for the current year, month and leap state at the time of the edit.
            super(text -> activity.parseDay(text) <= (activity.simpleMode ? 31
                    : LunarCalendar.getDaysInMonth(activity.year, activity.month, activity.checkLeapMonth.isChecked())));
        }
    }

    /**
     * The filters of the fields hand every edit to the range filter stored before them.
     */
    static final class MonthInputFilter extends PickerListeners.Delegating {
        MonthInputFilter(DatePickerMonthYear activity) {
            super(activity.monthFilter);
        }
    }

    static final class YearInputFilter extends PickerListeners.Delegating {
        YearInputFilter(DatePickerMonthYear activity) {
            super(activity.yearFilter);
        }
    }

    static final class DayInputFilter extends PickerListeners.Delegating {
        DayInputFilter(DatePickerMonthYear activity) {
            super(activity.dayFilter);
        }
    }

    /**
     * Leaving a field shows its stored value again, so an empty or out-of-range text is put
     * back.
     */
    static final class MonthFocusListener extends PickerListeners.OnFocusLoss {
        MonthFocusListener(DatePickerMonthYear activity) {
            super(() -> activity.editMonth.setText(Integer.toString(activity.month)));
        }
    }

    static final class YearFocusListener extends PickerListeners.OnFocusLoss {
        YearFocusListener(DatePickerMonthYear activity) {
            super(() -> activity.editYear.setText(Integer.toString(activity.year)));
        }
    }

    /**
     * A typed value inside the field's range is stored. A new month or year also rechecks the leap
     * month and the day in full mode before the title is rebuilt.
     */
    static final class MonthTextWatcher extends PickerListeners.OnTextEntered {
        MonthTextWatcher(DatePickerMonthYear activity) {
            super(text -> {
                int value = activity.parseMonth(text);
                if (value >= 1 && value <= 12) {
                    activity.month = value;
                    activity.updateLeapEnabled();
                    activity.clampDay();
                    activity.refreshTitle();
                }
            });
        }
    }

    static final class YearTextWatcher extends PickerListeners.OnTextEntered {
        YearTextWatcher(DatePickerMonthYear activity) {
            super(text -> {
                int value = activity.parseYear(text);
                // A partly typed year fails this check and changes nothing, e.g. "20" on the way
                // to "2024" is ignored until all four digits are in.
                if (value >= 1800 && value <= 2100) {
                    activity.year = value;
                    activity.updateLeapEnabled();
                    activity.clampDay();
                    activity.refreshTitle();
                }
            });
        }
    }

    /**
     * Only attached in the "ko" locale, where the day belongs to the lunar date of full mode.
     */
    static final class DayTextWatcher extends PickerListeners.OnTextEntered {
        DayTextWatcher(DatePickerMonthYear activity) {
            super(text -> {
                int value = activity.parseDay(text);
                // The upper bound uses the current leap state, e.g. 30 is rejected while the month
                // has 29 days.
                if (value >= 1 && value <= LunarCalendar.getDaysInMonth(activity.year, activity.month, activity.checkLeapMonth.isChecked())) {
                    activity.day = value;
                    activity.refreshTitle();
                }
            });
        }
    }

    /**
     * Set returns the month and year under the names they came in with (mYear, mMonth, 1-based)
     * and isSolarDate, true in simple mode; full mode adds the lunar mDay and isLeapMonth.
     */
    static final class SetButtonClickListener extends PickerListeners.OnClick {
        SetButtonClickListener(DatePickerMonthYear activity) {
            super(() -> {
                // The same intent that brought mYear and mMonth carries the result back.
                activity.getIntent().putExtra("mYear", activity.year);
                activity.getIntent().putExtra("mMonth", activity.month);
                activity.getIntent().putExtra("isSolarDate", activity.simpleMode);
                if (!activity.simpleMode) {
                    activity.getIntent().putExtra("mDay", activity.day);
                    activity.getIntent().putExtra("isLeapMonth", activity.checkLeapMonth.isChecked());
                }
                // backPressed is reached from this static class, so it is a static member of the
                // base class, shared by all its instances.
                backPressed = true;
                activity.setResult(RESULT_OK, activity.getIntent());
                ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.editYear.getWindowToken(), 0);
                activity.finish();
            });
        }
    }

    static final class CancelButtonClickListener extends PickerListeners.OnClick {
        CancelButtonClickListener(DatePickerMonthYear activity) {
            super(() -> {
                // When resultOk is already true no result is set here, so the result set earlier
                // stays in place.
                backPressed = true;
                if (!resultOk)
                    activity.setResult(RESULT_CANCELED, activity.getIntent());
                ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.editYear.getWindowToken(), 0);
                activity.finish();
            });
        }
    }
}
