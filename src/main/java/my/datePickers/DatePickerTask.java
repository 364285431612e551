/*
 * Runs a date-entry screen for a task date: year, month and day fields with up and down arrows, a
 * title showing the date, and Set and Cancel buttons. The date is seeded from intent extras and
 * returned through the same intent. With a Korean locale and the fromCalendar extra, tapping the
 * title switches between solar and lunar entry, which swaps the icon, shows or hides the
 * leap-month box and takes day limits from CalendarUtils or LunarCalendar. An arrow rewrites a
 * field's text; its watcher stores the value, refits the leap box and day range, and rebuilds the
 * title. Held arrows repeat through updateRunnable every 110 ms.
 */
package my.datePickers;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.calendar3.CalendarUtils;
import app.calendar3.DateTextFormatter;
import app.schedule.model.LunarCalendar;
import my.Frank.R;
import my.frank.BaseCalendarActivity;

public class DatePickerTask extends BaseCalendarActivity implements View.OnClickListener {

    /**
     * Field bounds; all but maxDay are fixed in initFromIntent, while maxDay follows the month on
     * screen, taken from solar lengths at start and from updateMaxDay after watchers and toggles.
     */
    protected int minYear, maxYear, minMonth, maxMonth, minDay, maxDay;
    LinearLayout yearLayout, monthLayout, dayLayout, buttonBarLayout;
    TextView titleView;
    EditText monthEdit, yearEdit, dayEdit;
    ImageButton monthUpButton, monthDownButton, yearUpButton, yearDownButton, dayUpButton, dayDownButton;
    Button setButton, cancelButton;
    ScrollView scrollView;
    CheckBox leapMonthCheckBox;
    DateTextFormatter dateFormatter;
    Resources resources;
    /**
     * Range filters, kept so that each field's delegating filter can hand edits to them.
     */
    InputFilter focusFilterYear, focusFilterMonth, focusFilterDay;
    /**
     * Starts true, so the title first uses formatDate and maxDay follows the solar month
     * length.
     */
    boolean useLunarMode = true;
    /**
     * Read from the intent in onCreate; together with a Korean locale it makes the title clickable
     * and selects the sun icon.
     */
    boolean fromCalendar = false;
    /**
     * True while the matching arrow is held after a long press; updateRunnable steps the field
     * while it stays set.
     */
    boolean yearUpHeld = false;
    boolean yearDownHeld = false;
    boolean monthUpHeld = false;
    boolean monthDownHeld = false;
    boolean dayUpHeld = false;
    boolean dayDownHeld = false;

    /**
     * Created in onCreate on the main thread, so updateRunnable runs there and may touch the
     * views.
     */
    Handler handler;
    String[] monthNames;
    /**
     * The stored date with a 1-based month; Set returns these values, not the text fields.
     */
    int year, month, day;

    // Matches a name prefix first, then falls back to parsing a number.
    final int parseYear(final String text) {
        // With a name list, the text is matched case-insensitively as a prefix of each name in
        // order, and the first match gives its index plus minYear; empty text matches the first
        // name. Otherwise the text is parsed as a number, and minYear is kept when that fails.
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
            // Without a name list the NumberFormatException from non-numeric text is not caught
            // and reaches the caller.
            result = Integer.parseInt(text);
        }
        return result;
    }

    /**
     * Same scheme as parseYear, with minMonth as offset and fallback.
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
     * Must run after setContentView; buttonBarLayout is bound here because the title toggle
     * changes its top margin.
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
        this.buttonBarLayout = (LinearLayout) findViewById(R.id.LinearLayoutButtonBar);
        this.leapMonthCheckBox = (CheckBox) findViewById(R.id.CheckBoxLeapMonth);
        this.scrollView = (ScrollView) findViewById(R.id.ScrollView);
    }

    /**
     * Needs resources assigned first; the leap box gets its label even though it starts hidden.
     */
    private void setButtonTexts() {
        this.setButton.setText(this.resources.getString(R.string.set_mean_establish));
        this.cancelButton.setText(this.resources.getString(R.string.cancel));
        this.leapMonthCheckBox.setText(this.resources.getString(R.string.leap_month));
    }

    private void initFromIntent() {

        // Stays hidden until the title toggle switches to lunar entry.
        this.leapMonthCheckBox.setVisibility(View.GONE);

        this.minYear = 1800;
        this.maxYear = 2100;

        this.minMonth = 1;
        this.maxMonth = 12;

        // maxDay is left to clampDay below.
        this.minDay = 1;

        // The month extra is 0-based and stored 1-based, so 0 becomes January (1); absent extras
        // default to 0.
        this.year = this.getIntent().getIntExtra("year", 0);
        this.month = this.getIntent().getIntExtra("month", 0) + 1;
        this.day = this.getIntent().getIntExtra("day", 0);
        // useLunarMode starts true, so the starting day is fitted to the solar month length.
        this.clampDay();

        // Watchers are attached only later in onCreate, so these writes store nothing and
        // updateTitle is called directly.
        this.monthEdit.setText(Integer.toString(this.month));
        this.yearEdit.setText(Integer.toString(this.year));
        this.dayEdit.setText(Integer.toString(this.day));

        this.updateTitle();

        // The sun icon marks a solar date that can be switched; other cases show the time icon.
        // setBounds is needed because setCompoundDrawables draws with the drawable's own bounds,
        // which start empty.
        if (getResources().getConfiguration().locale.toString().substring(0, 2).equals("ko") && this.fromCalendar) {
            final Drawable drawable = this.resources.getDrawable(R.drawable.sun);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.titleView.setCompoundDrawables(drawable, null, null, null);
        } else {
            final Drawable drawable2 = this.resources.getDrawable(R.drawable.ic_dialog_time);
            drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
            this.titleView.setCompoundDrawables(drawable2, null, null, null);
        }
    }

    private void addTextWatchers() {
        // The title acts as the toggle only under the same condition that chose the sun icon.
        if (getResources().getConfiguration().locale.toString().substring(0, 2).equals("ko") && this.fromCalendar) {
            this.titleView.setOnClickListener(this);
        }
        this.yearEdit.addTextChangedListener(new TaskYearWatcher(this));
        this.monthEdit.addTextChangedListener(new TaskMonthWatcher(this));
        this.dayEdit.addTextChangedListener(new TaskDayWatcher(this));
        // A tap on the leap box also reaches the checked-change listener set in onCreate, so both
        // paths refresh the title.
        this.leapMonthCheckBox.setOnClickListener(this);
    }

    /**
     * True selects the plain date format; false renders a lunar date, with the leap box deciding
     * whether the leap month is meant.
     */
    final void updateTitle() {
        if (this.useLunarMode) {
            this.titleView.setText(this.dateFormatter.formatDate(this.year, this.month, this.day));
        } else {
            this.titleView.setText(this.dateFormatter.formatLunarDate(this.year, this.month, this.day, this.leapMonthCheckBox.isChecked()));
        }
    }

    /**
     * Uses solar month lengths whatever the mode, passing the month 0-based; in this class it runs
     * only while seeding the date.
     */
    final void clampDay() {
        this.maxDay = new CalendarUtils().getDaysInMonth(this.year, this.month - 1);
        if (this.maxDay < this.day) {
            this.day = this.maxDay;
            this.dayEdit.setText(Integer.toString(this.day));
        }
    }

    final void updateLeapMonthCheckBox() {
        // Enabled only when LunarCalendar reports a leap month for this year and month; a checked
        // box that becomes disabled is unchecked, and that uncheck runs TaskLeapMonthListener,
        // which refits the day and title.
        this.leapMonthCheckBox.setEnabled(LunarCalendar.hasLeapMonth(this.year, this.month));
        if (!this.leapMonthCheckBox.isEnabled() && this.leapMonthCheckBox.isChecked()) {
            this.leapMonthCheckBox.setChecked(false);
        }
    }

    final void updateMaxDay() {
        if (this.useLunarMode) {
            // Solar length from CalendarUtils with a 0-based month; the lunar branch passes
            // LunarCalendar a 1-based month and the leap flag.
            this.maxDay = new CalendarUtils().getDaysInMonth(this.year, this.month - 1);
        } else {
            this.maxDay = LunarCalendar.getDaysInMonth(this.year, this.month, this.leapMonthCheckBox.isChecked());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the title and the leap box use this listener.
            case R.id.TextViewTitle:
                // The branch follows the mode before the flip below: true means solar is on screen
                // and the tap switches to lunar.
                if (this.useLunarMode) {
                    final Drawable drawable = this.resources.getDrawable(R.drawable.moon);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    this.titleView.setCompoundDrawables(drawable, null, null, null);
                    this.leapMonthCheckBox.setVisibility(View.VISIBLE);
                    // The month field's keyboard action becomes Next while the leap box is
                    // visible, and goes back to Done on the solar side.
                    this.monthEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    this.yearEdit.requestFocus();
                    // Runs before the flip, so the box's enabled state already matches the lunar
                    // month when it appears.
                    this.leapMonthCheckBox.setEnabled(LunarCalendar.hasLeapMonth(this.year, this.month));
                    // Fits the day to the non-leap lunar month length; for example, if that month
                    // has 29 days, a solar day 31 becomes 29.
                    final int a = LunarCalendar.getDaysInMonth(this.year, this.month, false);
                    if (this.day > a) {
                        this.day = a;
                        this.dayEdit.setText(Integer.toString(this.day));
                    }
                    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The button bar loses its top margin on the lunar side and gets 8 dp back on
                    // the solar side; at density 2.0 that is 16 px.
                    buttonLayoutParams.topMargin = 0;
                    this.buttonBarLayout.setLayoutParams(buttonLayoutParams);
                } else {
                    final Drawable drawable = this.resources.getDrawable(R.drawable.sun);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    this.titleView.setCompoundDrawables(drawable, null, null, null);
                    this.leapMonthCheckBox.setVisibility(View.GONE);
                    this.monthEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    this.yearEdit.requestFocus();
                    // Back on solar, the day is fitted to the solar length; a lunar day 30 stays
                    // 30 in a 31-day month.
                    final int f = new CalendarUtils().getDaysInMonth(this.year, this.month - 1);
                    if (this.day > f) {
                        this.day = f;
                        this.dayEdit.setText(Integer.toString(this.day));
                    }
                    LinearLayout.LayoutParams buttonLayoutParams2 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    buttonLayoutParams2.topMargin = (int) (8.0f * this.resources.getDisplayMetrics().density);
                    this.buttonBarLayout.setLayoutParams(buttonLayoutParams2);
                }
                // The flip comes after both branches, which read the old mode, and before
                // updateMaxDay and updateTitle, which need the new one.
                this.useLunarMode = !this.useLunarMode;
                this.updateMaxDay();
                this.updateTitle();
                break;
            // A leap box tap only refreshes the title here; the day refit comes from the
            // checked-change listener.
            case R.id.CheckBoxLeapMonth:
                this.updateTitle();
                break;
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Must precede setContentView, as Android rejects window features requested afterwards.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Layout by the locale string's first two characters: ko or ja get the Korean-style
        // layout, de or fr the European one, other languages the default.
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
        // When the base class's picker setting for this activity returns 1, the keyboard opens
        // with the window and the window pans to the focused field.
        if (BaseCalendarActivity.Companion.getNumberPickerPopupFor(this) == 1) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        this.handler = new Handler();
        // Read before initFromIntent and addTextWatchers, which both test it.
        this.fromCalendar = this.getIntent().getBooleanExtra("fromCalendar", false);
        this.dateFormatter = new DateTextFormatter(this);
        this.bindViews();
        this.setButtonTexts();
        this.initFromIntent();
        // Watchers come after seeding so the starting texts do not run them.
        this.addTextWatchers();

        // Each range filter is stored before the delegating filter is built, because that filter
        // takes the stored value at construction and would otherwise get null.
        this.focusFilterMonth = new TaskMonthFocusFilter(this);
        this.monthEdit.setFilters(new InputFilter[]{new TaskMonthFilter(this)});
        this.focusFilterYear = new TaskYearFocusFilter(this);
        this.yearEdit.setFilters(new InputFilter[]{new TaskYearFilter(this)});
        this.focusFilterDay = new TaskDayFocusFilter(this);
        this.dayEdit.setFilters(new InputFilter[]{new TaskDayFilter(this)});

        this.monthEdit.setOnFocusChangeListener(new TaskMonthFocusListener(this));
        this.yearEdit.setOnFocusChangeListener(new TaskYearFocusListener(this));
        this.dayEdit.setOnFocusChangeListener(new TaskDayFocusListener(this));
        // Each arrow gets click, touch, key and long-click handlers: click steps once, long click
        // starts repeating, and release clears the held flag.
        this.monthUpButton.setOnClickListener(new TaskMonthUpClickListener(this));
        this.monthUpButton.setOnTouchListener(new TaskMonthUpTouchListener(this));
        this.monthUpButton.setOnKeyListener(new TaskMonthUpKeyListener(this));
        this.monthUpButton.setOnLongClickListener(new TaskMonthUpLongClickListener(this));
        this.monthDownButton.setOnClickListener(new TaskMonthDownClickListener(this));
        this.monthDownButton.setOnTouchListener(new TaskMonthDownTouchListener(this));
        this.monthDownButton.setOnKeyListener(new TaskMonthDownKeyListener(this));
        this.monthDownButton.setOnLongClickListener(new TaskMonthDownLongClickListener(this));
        this.yearUpButton.setOnClickListener(new TaskYearUpClickListener(this));
        this.yearUpButton.setOnTouchListener(new TaskYearUpTouchListener(this));
        this.yearUpButton.setOnKeyListener(new TaskYearUpKeyListener(this));
        this.yearUpButton.setOnLongClickListener(new TaskYearUpLongClickListener(this));
        this.yearDownButton.setOnClickListener(new TaskYearDownClickListener(this));
        this.yearDownButton.setOnTouchListener(new TaskYearDownTouchListener(this));
        this.yearDownButton.setOnKeyListener(new TaskYearDownKeyListener(this));
        this.yearDownButton.setOnLongClickListener(new TaskYearDownLongClickListener(this));
        this.dayUpButton.setOnClickListener(new TaskDayUpClickListener(this));
        this.dayUpButton.setOnTouchListener(new TaskDayUpTouchListener(this));
        this.dayUpButton.setOnKeyListener(new TaskDayUpKeyListener(this));
        this.dayUpButton.setOnLongClickListener(new TaskDayUpLongClickListener(this));
        this.dayDownButton.setOnClickListener(new TaskDayDownClickListener(this));
        this.dayDownButton.setOnTouchListener(new TaskDayDownTouchListener(this));
        this.dayDownButton.setOnKeyListener(new TaskDayDownKeyListener(this));
        this.dayDownButton.setOnLongClickListener(new TaskDayDownLongClickListener(this));
        this.leapMonthCheckBox.setOnCheckedChangeListener(new TaskLeapMonthListener(this));
        this.setButton.setOnClickListener(new TaskSetClickListener(this));
        this.cancelButton.setOnClickListener(new TaskCancelClickListener(this));
    }

    /**
     * Built at construction, before onCreate; it reads handler and the flags only when it runs.
     */
    Runnable updateRunnable = new TaskUpdateRunnable(this);

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The arrows step a field by delta from its typed text, or from the stored value when the
     * field is empty, wrapping at the field's bounds. The text watcher then stores the value and
     * updates the rest.
     */
    final void stepYear(int delta) {
        // Empty text falls back to the stored year.
        if (!this.yearEdit.getText().toString().equals(""))
            this.year = this.parseYear(this.yearEdit.getText().toString());
        this.year += delta;
        // Wraps: 2100 + 1 gives 1800 and 1800 - 1 gives 2100; the text write then runs the year
        // watcher.
        if (this.year > this.maxYear)
            this.year = this.minYear;
        else if (this.year < this.minYear)
            this.year = this.maxYear;
        this.yearEdit.setText(Integer.toString(this.year));
    }

    final void stepMonth(int delta) {
        if (!this.monthEdit.getText().toString().equals(""))
            this.month = this.parseMonth(this.monthEdit.getText().toString());
        this.month += delta;
        // Month wraps between 12 and 1.
        if (this.month > this.maxMonth)
            this.month = this.minMonth;
        else if (this.month < this.minMonth)
            this.month = this.maxMonth;
        this.monthEdit.setText(Integer.toString(this.month));
    }

    final void stepDay(int delta) {
        // Wraps against maxDay as the last watcher, toggle or leap change left it; with a 29-day
        // lunar month, day 29 + 1 gives 1.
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
     * Recomputes maxDay for the date kind on screen and pulls a day above it down, writing it back
     * to the day field.
     */
    final void fitDayToMonth() {
        this.updateMaxDay();
        // Example: if LunarCalendar gives 29 days once the leap box is checked, a day of 30 is
        // pulled to 29.
        if (this.day > this.maxDay) {
            this.day = this.maxDay;
            this.dayEdit.setText(Integer.toString(this.day));
        }
    }

    /**
     * The arrow listeners: a click clears the field's focus, so a half-typed value is settled
     * first, and steps the field once; a long press holds the arrow until release.
     */
    static final class TaskYearUpClickListener extends PickerListeners.OnClick {
        TaskYearUpClickListener(DatePickerTask activity) {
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
    static final class TaskYearUpTouchListener extends PickerListeners.OnRelease {
        TaskYearUpTouchListener(DatePickerTask activity) {
            super(() -> activity.yearUpHeld = false);
        }
    }

    static final class TaskYearUpKeyListener extends PickerListeners.OnRelease {
        TaskYearUpKeyListener(DatePickerTask activity) {
            super(() -> activity.yearUpHeld = false);
        }
    }

    /**
     * Clearing focus lets the focus listener restore the stored year before repeating starts.
     */
    static final class TaskYearUpLongClickListener extends PickerListeners.OnHold {
        TaskYearUpLongClickListener(DatePickerTask activity) {
            super(() -> {
                activity.yearEdit.clearFocus();
                activity.yearUpHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class TaskYearDownClickListener extends PickerListeners.OnClick {
        TaskYearDownClickListener(DatePickerTask activity) {
            super(() -> {
                activity.yearEdit.clearFocus();
                activity.stepYear(-1);
            });
        }
    }

    static final class TaskYearDownTouchListener extends PickerListeners.OnRelease {
        TaskYearDownTouchListener(DatePickerTask activity) {
            super(() -> activity.yearDownHeld = false);
        }
    }

    static final class TaskYearDownKeyListener extends PickerListeners.OnRelease {
        TaskYearDownKeyListener(DatePickerTask activity) {
            super(() -> activity.yearDownHeld = false);
        }
    }

    static final class TaskYearDownLongClickListener extends PickerListeners.OnHold {
        TaskYearDownLongClickListener(DatePickerTask activity) {
            super(() -> {
                activity.yearEdit.clearFocus();
                activity.yearDownHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class TaskMonthUpClickListener extends PickerListeners.OnClick {
        TaskMonthUpClickListener(DatePickerTask activity) {
            super(() -> {
                activity.monthEdit.clearFocus();
                activity.stepMonth(1);
            });
        }
    }

    static final class TaskMonthUpTouchListener extends PickerListeners.OnRelease {
        TaskMonthUpTouchListener(DatePickerTask activity) {
            super(() -> activity.monthUpHeld = false);
        }
    }

    static final class TaskMonthUpKeyListener extends PickerListeners.OnRelease {
        TaskMonthUpKeyListener(DatePickerTask activity) {
            super(() -> activity.monthUpHeld = false);
        }
    }

    static final class TaskMonthUpLongClickListener extends PickerListeners.OnHold {
        TaskMonthUpLongClickListener(DatePickerTask activity) {
            super(() -> {
                activity.monthEdit.clearFocus();
                activity.monthUpHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class TaskMonthDownClickListener extends PickerListeners.OnClick {
        TaskMonthDownClickListener(DatePickerTask activity) {
            super(() -> {
                activity.monthEdit.clearFocus();
                activity.stepMonth(-1);
            });
        }
    }

    static final class TaskMonthDownTouchListener extends PickerListeners.OnRelease {
        TaskMonthDownTouchListener(DatePickerTask activity) {
            super(() -> activity.monthDownHeld = false);
        }
    }

    static final class TaskMonthDownKeyListener extends PickerListeners.OnRelease {
        TaskMonthDownKeyListener(DatePickerTask activity) {
            super(() -> activity.monthDownHeld = false);
        }
    }

    static final class TaskMonthDownLongClickListener extends PickerListeners.OnHold {
        TaskMonthDownLongClickListener(DatePickerTask activity) {
            super(() -> {
                activity.monthEdit.clearFocus();
                activity.monthDownHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    /**
     * Day arrows step against the current maxDay, so the wrap point depends on solar or lunar
     * mode.
     */
    static final class TaskDayUpClickListener extends PickerListeners.OnClick {
        TaskDayUpClickListener(DatePickerTask activity) {
            super(() -> {
                activity.dayEdit.clearFocus();
                activity.stepDay(1);
            });
        }
    }

    static final class TaskDayUpTouchListener extends PickerListeners.OnRelease {
        TaskDayUpTouchListener(DatePickerTask activity) {
            super(() -> activity.dayUpHeld = false);
        }
    }

    static final class TaskDayUpKeyListener extends PickerListeners.OnRelease {
        TaskDayUpKeyListener(DatePickerTask activity) {
            super(() -> activity.dayUpHeld = false);
        }
    }

    static final class TaskDayUpLongClickListener extends PickerListeners.OnHold {
        TaskDayUpLongClickListener(DatePickerTask activity) {
            super(() -> {
                activity.dayEdit.clearFocus();
                activity.dayUpHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class TaskDayDownClickListener extends PickerListeners.OnClick {
        TaskDayDownClickListener(DatePickerTask activity) {
            super(() -> {
                activity.dayEdit.clearFocus();
                activity.stepDay(-1);
            });
        }
    }

    static final class TaskDayDownTouchListener extends PickerListeners.OnRelease {
        TaskDayDownTouchListener(DatePickerTask activity) {
            super(() -> activity.dayDownHeld = false);
        }
    }

    static final class TaskDayDownKeyListener extends PickerListeners.OnRelease {
        TaskDayDownKeyListener(DatePickerTask activity) {
            super(() -> activity.dayDownHeld = false);
        }
    }

    static final class TaskDayDownLongClickListener extends PickerListeners.OnHold {
        TaskDayDownLongClickListener(DatePickerTask activity) {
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
    static final class TaskUpdateRunnable implements Runnable {
        final DatePickerTask activity;

        TaskUpdateRunnable(DatePickerTask activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Fields step year, month, day within one run; a year or month step refits maxDay
            // through its watcher before a held day arrow steps.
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
            // Reschedules only while some flag stays set, so the chain ends by itself after
            // release.
            if (activity.yearUpHeld || activity.yearDownHeld || activity.monthUpHeld || activity.monthDownHeld || activity.dayUpHeld || activity.dayDownHeld)
                activity.handler.postDelayed(this, 110L);
        }
    }

    /**
     * The range filters accept typed digits while the value stays at or below the field's
     * maximum; a short year such as "20" is settled when the field loses focus.
     */
    static final class TaskYearFocusFilter extends PickerListeners.DigitRange {
        TaskYearFocusFilter(DatePickerTask activity) {
            // Rejects text whose parsed value exceeds maxYear, such as "2101"; the lower bound is
            // left to the watcher, so "1" is accepted while typing.
            super(text -> activity.parseYear(text) <= activity.maxYear);
        }
    }

    static final class TaskMonthFocusFilter extends PickerListeners.DigitRange {
        TaskMonthFocusFilter(DatePickerTask activity) {
            super(text -> activity.parseMonth(text) <= activity.maxMonth);
        }
    }

    static final class TaskDayFocusFilter extends PickerListeners.DigitRange {
        TaskDayFocusFilter(DatePickerTask activity) {
            // Compares with the current maxDay, so in a 29-day lunar month "30" is refused.
            super(text -> activity.parseDay(text) <= activity.maxDay);
        }
    }

    /**
     * The filters of the fields hand every edit to the range filter stored before them.
     */
    static final class TaskYearFilter extends PickerListeners.Delegating {
        TaskYearFilter(DatePickerTask activity) {
            // Takes focusFilterYear at construction, so the range filter must already be stored.
            super(activity.focusFilterYear);
        }
    }

    static final class TaskMonthFilter extends PickerListeners.Delegating {
        TaskMonthFilter(DatePickerTask activity) {
            super(activity.focusFilterMonth);
        }
    }

    static final class TaskDayFilter extends PickerListeners.Delegating {
        TaskDayFilter(DatePickerTask activity) {
            super(activity.focusFilterDay);
        }
    }

    /**
     * Leaving a field shows its stored value again, so an empty or out-of-range text is put
     * back.
     */
    static final class TaskYearFocusListener extends PickerListeners.OnFocusLoss {
        TaskYearFocusListener(DatePickerTask activity) {
            // A half-typed "18" is replaced by the last stored year.
            super(() -> activity.yearEdit.setText(Integer.toString(activity.year)));
        }
    }

    static final class TaskMonthFocusListener extends PickerListeners.OnFocusLoss {
        TaskMonthFocusListener(DatePickerTask activity) {
            super(() -> activity.monthEdit.setText(Integer.toString(activity.month)));
        }
    }

    static final class TaskDayFocusListener extends PickerListeners.OnFocusLoss {
        TaskDayFocusListener(DatePickerTask activity) {
            super(() -> activity.dayEdit.setText(Integer.toString(activity.day)));
        }
    }

    /**
     * A typed value inside the field's range is stored. A new year or month also rechecks the
     * leap month and the day range before the title is rebuilt.
     */
    static final class TaskYearWatcher extends PickerListeners.OnTextEntered {
        TaskYearWatcher(DatePickerTask activity) {
            super(text -> {
                int value = activity.parseYear(text);
                // Values outside the range are ignored: typing 1850 passes through "18", below
                // 1800, so year changes only when the fourth digit arrives.
                if (value >= activity.minYear && value <= activity.maxYear) {
                    activity.year = value;
                    // The leap box is updated first because unchecking it changes the lunar month
                    // length; fitDayToMonth then sees the final flag, and updateTitle the final
                    // day.
                    activity.updateLeapMonthCheckBox();
                    activity.fitDayToMonth();
                    activity.updateTitle();
                }
            });
        }
    }

    static final class TaskMonthWatcher extends PickerListeners.OnTextEntered {
        TaskMonthWatcher(DatePickerTask activity) {
            super(text -> {
                int value = activity.parseMonth(text);
                if (value >= activity.minMonth && value <= activity.maxMonth) {
                    activity.month = value;
                    activity.updateLeapMonthCheckBox();
                    activity.fitDayToMonth();
                    activity.updateTitle();
                }
            });
        }
    }

    static final class TaskDayWatcher extends PickerListeners.OnTextEntered {
        TaskDayWatcher(DatePickerTask activity) {
            super(text -> {
                int value = activity.parseDay(text);
                // The day does not change the month length, so only the title is refreshed.
                if (value >= activity.minDay && value <= activity.maxDay) {
                    activity.day = value;
                    activity.updateTitle();
                }
            });
        }
    }

    /**
     * The leap month changes the lunar month length, so the day range follows it.
     */
    static final class TaskLeapMonthListener implements CompoundButton.OnCheckedChangeListener {
        final DatePickerTask activity;

        TaskLeapMonthListener(DatePickerTask activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Refits the day before the title, so a day past the shorter month is pulled down
            // first.
            activity.fitDayToMonth();
            activity.updateTitle();
        }
    }

    /**
     * Set returns year, a 1-based month and day, isSolarDate (true while the plain date is shown,
     * that is useLunarMode) and isLeapMonth for a lunar date.
     */
    static final class TaskSetClickListener extends PickerListeners.OnClick {
        TaskSetClickListener(DatePickerTask activity) {
            super(() -> {
                // Month goes back 1-based, unlike the 0-based extra read at start: a received 0
                // returns as 1.
                activity.getIntent().putExtra("year", activity.year);
                activity.getIntent().putExtra("month", activity.month);
                activity.getIntent().putExtra("day", activity.day);
                activity.getIntent().putExtra("isSolarDate", activity.useLunarMode);
                // isLeapMonth is false on the solar side, whatever state the hidden box kept.
                activity.getIntent().putExtra("isLeapMonth", !activity.useLunarMode && activity.leapMonthCheckBox.isChecked());
                backPressed = true;
                // The result is set before finish so the caller receives it; the keyboard is
                // hidden through the day field's window token.
                activity.setResult(RESULT_OK, activity.getIntent());
                ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.dayEdit.getWindowToken(), 0);
                activity.finish();
            });
        }
    }

    static final class TaskCancelClickListener extends PickerListeners.OnClick {
        TaskCancelClickListener(DatePickerTask activity) {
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
