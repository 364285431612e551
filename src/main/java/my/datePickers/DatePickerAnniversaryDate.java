/*
 * Lets the user pick an anniversary date as year, month and day, on the Gregorian or the lunar
 * calendar, and returns it through the starting intent. onCreate picks a layout by the locale's
 * language, reads the date, category and leap-month flag from the intent, hides the fields a
 * repeating date does not use, and wires filters, watchers, focus and key listeners and the arrow
 * buttons. The fields year, month, day, leapMonthState, maxDay and calendarMode are the shared
 * state. The text watchers store in-range values, recheck the leap month and the day range, and
 * rebuild the title, while leaving a field writes the stored value back. Holding an arrow sets a
 * held flag and posts a runnable that repeats the step on the handler until a release listener
 * clears the flag.
 */
package my.datePickers;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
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
import android.widget.TextView;

import app.calendar3.CalendarUtils;
import app.calendar3.DateTextFormatter;
import app.schedule.model.LunarCalendar;
import my.Frank.R;
import my.frank.BaseCalendarActivity;

public class DatePickerAnniversaryDate extends BaseCalendarActivity {
	/**
	 * These bounds are used by the arrows, filters and watchers. onCreate sets years 1800 to 2100,
	 * months 1 to 12 and days from 1 up to maxDay, which updateDayRange recomputes whenever the
	 * month can change.
	 */
	protected int maxMonth;
	protected int minYear;
	protected int maxYear;
	protected int minMonth;
	protected int maxDay;
	TextView titleView;
	EditText monthEdit;
	EditText yearEdit;
	EditText dayEdit;
	LinearLayout yearLayout;
	LinearLayout monthLayout;
	LinearLayout dayLayout;
	LinearLayout buttonBarLayout;
	CheckBox leapMonthCheckBox;
	DateTextFormatter dateHelper;
	int yearSpan = 110;
	Resources resources;
	InputFilter monthFilter;
	InputFilter yearFilter;
	InputFilter dayFilter;
	/**
	 * When non-null, the parse methods first try each entry as a case-insensitive prefix of the
	 * typed text, and only then read the text as a number.
	 */
	String[] localNames;
	
	int pendingMonth = 0;
	int pendingDay = 0;
	
	/**
	 * Set by the long-click listeners and cleared by the release listeners; DateUpdateRunnable
	 * reads all six on each run.
	 */
	boolean monthDownHeld = false;
	boolean yearDownHeld = false;
	boolean dayDownHeld = false;
	boolean monthUpHeld = false;
	boolean yearUpHeld = false;
	boolean dayUpHeld = false;
	Handler handler;
	
	/**
	 * A name match gives minDay plus its index, and with names present an unreadable text gives
	 * minDay. With localNames null a non-number goes straight to Integer.parseInt and throws
	 * NumberFormatException to the caller.
	 */
	final int parseDay(String text)
	  {
	    int i;
	    if (localNames != null)
	      for (i = 0; ; i++)
	        if (i < localNames.length)
	        {
	          // An empty text is a prefix of every name, so with names present it matches entry 0
	          // and gives minDay.
	          text = text.toLowerCase();
	          if (localNames[i].toLowerCase().startsWith(text))
	            return minDay + i;
	        }
	        else
	          try
	          {
	            i = Integer.parseInt(text);
	            return i;
	          }
	          catch (NumberFormatException e)
	          {
	            return minDay;
	          }
	    return Integer.parseInt(text);
	  }
	  protected int minDay;

	/**
	 * This follows the same scheme based on minYear: entry 2 gives minYear + 2, and unreadable
	 * text gives minYear when names are present.
	 */
	final int parseYear(String text) {
		if (localNames != null) {
			for (int i = 0; i < localNames.length; i++) {
				text = text.toLowerCase();
				if (localNames[i].toLowerCase().startsWith(text))
					return minYear + i;
			}
			try {
				return Integer.parseInt(text);
			} catch (NumberFormatException e) {
				return minYear;
			}
		}
		return Integer.parseInt(text);
	}

	/**
	 * A name match gives minMonth plus its index, and with names present unreadable text gives
	 * minMonth.
	 */
	final int parseMonth(String text) {
		if (localNames != null) {

			for (int i = 0; i < localNames.length; i++) {
				text = text.toLowerCase();
				if (localNames[i].toLowerCase().startsWith(text))
					return minMonth + i;
			}
			try {
				return Integer.parseInt(text);
			} catch (NumberFormatException e) {
				return minMonth;
			}
		}
		return Integer.parseInt(text);
	}
	
	int year;
	 int month;
	 int day;
	 /**
	  * 0 shows the full date; 1 hides the year for a date that repeats yearly; 2 hides year and
	  * month for one that repeats monthly. onCreate chooses it, and updateTitle and updateDayRange
	  * read it.
	  */
	 int calendarMode = 0;
	 /**
	  * Either "gregorian" or "lunar"; onCreate replaces it with the intent's value.
	  */
	 String calendarCategory = "gregorian";
	 String titlePrefix = "";
	 /**
	  * Marks the lunar month as the leap one, which changes the month length that LunarCalendar
	  * reports.
	  */
	 boolean leapMonthState = false;
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // The layout follows the first two characters of the locale's text: ko and ja get one
	    // arrangement, de and fr another, and every other language the default.
	    if ((((getResources().getConfiguration()).locale.toString().substring(0, 2)).equals("ko")) || (((getResources().getConfiguration()).locale.toString().substring(0, 2)).equals("ja")))
	      setContentView(R.layout.datepicker_anniversary_date_korean_style);
	    else if ((((getResources().getConfiguration()).locale.toString().substring(0, 2)).equals("de")) || (((getResources().getConfiguration()).locale.toString().substring(0, 2)).equals("fr")))
	      setContentView(R.layout.datepicker_anniversary_date_europe_style);
	    else
	      setContentView(R.layout.datepicker_anniversary_date);
	    resources = getResources();
	    if (BaseCalendarActivity.Companion.getNumberPickerPopupFor(this) == 1)
	      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	    handler = new Handler();
	    dateHelper = new DateTextFormatter(this);
	    // The bounds are set here, before anything that reads them: updateDayRange, the filters
	    // and the watchers.
	    minDay = 1;
	    maxMonth = 12;
	    minYear = 1800;
	    maxYear = 2100;
	    minMonth = 1;
	    maxDay = 31;
	    // Missing number extras read as 0.
	    year = getIntent().getIntExtra("savedYear", 0);
	    month = getIntent().getIntExtra("savedMonth", 0);
	    day = getIntent().getIntExtra("savedDay", 0);
	    leapMonthState = getIntent().getBooleanExtra("leapMonthState", false);
	    calendarCategory = getIntent().getStringExtra("calendarCategory");
	    if (month >= 10)
	      pendingMonth = month;
	    titleView = ((TextView)findViewById(R.id.TextViewTitle));
	    monthEdit = ((EditText)findViewById(R.id.EditTextMonth));
	    yearEdit = ((EditText)findViewById(R.id.EditTextYear));
	    dayEdit = ((EditText)findViewById(R.id.EditTextDay));
	    ImageButton monthUpButton = (ImageButton)findViewById(R.id.ImageButtonMonthUp);
	    ImageButton monthDownButton = (ImageButton)findViewById(R.id.ImageButtonMonthDown);
	    ImageButton yearUpButton = (ImageButton)findViewById(R.id.ImageButtonYearUp);
	    ImageButton yearDownButton = (ImageButton)findViewById(R.id.ImageButtonYearDown);
	    ImageButton dayUpButton = (ImageButton)findViewById(R.id.ImageButtonDayUp);
	    ImageButton dayDownButton = (ImageButton)findViewById(R.id.ImageButtonDayDown);
	    Button setButton = (Button)findViewById(R.id.ButtonSet);
	    Button cancelButton = (Button)findViewById(R.id.ButtonCancel);
	    yearLayout = ((LinearLayout)findViewById(R.id.LinearLayoutYear));
	    monthLayout = ((LinearLayout)findViewById(R.id.LinearLayoutMonth));
	    dayLayout = ((LinearLayout)findViewById(R.id.LinearLayoutDay));
	    buttonBarLayout = ((LinearLayout)findViewById(R.id.LinearLayoutButtonBar));
	    leapMonthCheckBox = ((CheckBox)findViewById(R.id.CheckBoxLeapMonth));
	    // The fields are filled before addTextWatchers, so these texts do not reach the watchers;
	    // updateDayRange and updateTitle below do that work once.
	    monthEdit.setText(Integer.toString(month));
	    yearEdit.setText(Integer.toString(year));
	    dayEdit.setText(Integer.toString(day));
	    setButton.setText(resources.getString(R.string.set_mean_establish));
	    cancelButton.setText(resources.getString(R.string.cancel));
	    leapMonthCheckBox.setText(resources.getString(R.string.leap_month));
	    // This runs for either category; for a Gregorian date the box is hidden a few lines below.
	    if (LunarCalendar.hasLeapMonth(year, month))
	    {
	      leapMonthCheckBox.setEnabled(true);
	      leapMonthCheckBox.setChecked(leapMonthState);
	    }
	    // Gregorian dates need the "repeat" extra. everyYear hides the year (mode 1), everyMonth
	    // hides year and month (mode 2), and any other value keeps mode 0.
	    if (calendarCategory.equals("gregorian"))
	    {
	      if (getIntent().getStringExtra("repeat").equals("everyYear"))
	      {
	        yearLayout.setVisibility(View.GONE);
	        calendarMode = 1;
	      }
	      else if (getIntent().getStringExtra("repeat").equals("everyMonth"))
	      {
	        yearLayout.setVisibility(View.GONE);
	        monthLayout.setVisibility(View.GONE);
	        calendarMode = 2;
	      }
	      leapMonthCheckBox.setVisibility(View.GONE);
	      findViewById(R.id.View01).setVisibility(View.VISIBLE);
	    }
	    // Order matters: the day range is fixed first, which may lower day, so the title shows the
	    // clamped date.
	    updateDayRange();
	    updateTitle();
	    updateButtonBarLayout();
	    addTextWatchers();
	    // Each range filter is assigned before its delegating filter is built, because the
	    // delegating filter takes the field's current value in its constructor; swapping the lines
	    // would give it null.
	    monthFilter = new DateMonthFilter(this);
	    DateMonthEditFilter monthEditFilter = new DateMonthEditFilter(this);
	    monthEdit.setFilters(new InputFilter[] { monthEditFilter });
	    yearFilter = new DateYearFilter(this);
	    DateYearEditFilter yearEditFilter = new DateYearEditFilter(this);
	    yearEdit.setFilters(new InputFilter[] { yearEditFilter });
	    dayFilter = new DateDayFilter(this);
	    DateDayEditFilter dayEditFilter = new DateDayEditFilter(this);
	    dayEdit.setFilters(new InputFilter[] { dayEditFilter });
	    monthEdit.setOnFocusChangeListener(new DateMonthFocusListener(this));
	    // Only the month and year fields get the Enter key listener.
	    monthEdit.setOnKeyListener(new DateMonthEditKeyListener(this));
	    yearEdit.setOnFocusChangeListener(new DateYearFocusListener(this));
	    yearEdit.setOnKeyListener(new DateYearEditKeyListener(this));
	    dayEdit.setOnFocusChangeListener(new DateDayFocusListener(this));
	    monthUpButton.setOnClickListener(new DateMonthUpClickListener(this));
	    monthUpButton.setOnTouchListener(new DateMonthUpTouchListener(this));
	    monthUpButton.setOnKeyListener(new DateMonthUpKeyListener(this));
	    monthUpButton.setOnLongClickListener(new DateMonthUpLongClickListener(this));
	    monthDownButton.setOnClickListener(new DateMonthDownClickListener(this));
	    monthDownButton.setOnTouchListener(new DateMonthDownTouchListener(this));
	    monthDownButton.setOnKeyListener(new DateMonthDownKeyListener(this));
	    monthDownButton.setOnLongClickListener(new DateMonthDownLongClickListener(this));
	    yearUpButton.setOnClickListener(new DateYearUpClickListener(this));
	    yearUpButton.setOnTouchListener(new DateYearUpTouchListener(this));
	    yearUpButton.setOnKeyListener(new DateYearUpKeyListener(this));
	    yearUpButton.setOnLongClickListener(new DateYearUpLongClickListener(this));
	    yearDownButton.setOnClickListener(new DateYearDownClickListener(this));
	    yearDownButton.setOnTouchListener(new DateYearDownTouchListener(this));
	    yearDownButton.setOnKeyListener(new DateYearDownKeyListener(this));
	    yearDownButton.setOnLongClickListener(new DateYearDownLongClickListener(this));
	    dayUpButton.setOnClickListener(new DateDayUpClickListener(this));
	    dayUpButton.setOnTouchListener(new DateDayUpTouchListener(this));
	    dayUpButton.setOnKeyListener(new DateDayUpKeyListener(this));
	    dayUpButton.setOnLongClickListener(new DateDayUpLongClickListener(this));
	    dayDownButton.setOnClickListener(new DateDayDownClickListener(this));
	    dayDownButton.setOnTouchListener(new DateDayDownTouchListener(this));
	    dayDownButton.setOnKeyListener(new DateDayDownKeyListener(this));
	    dayDownButton.setOnLongClickListener(new DateDayDownLongClickListener(this));
	    // This is attached after the setChecked call above, so the initial check does not run the
	    // listener.
	    leapMonthCheckBox.setOnCheckedChangeListener(new DateLeapMonthCheckedChangeListener(this));
	    setButton.setOnClickListener(new DateSetClickListener(this));
	    cancelButton.setOnClickListener(new DateCancelClickListener(this));
	  }

	  /**
	   * Both categories get the same parameters: full width, wrapped height and no top margin.
	   */
	  private void updateButtonBarLayout()
	  {
	    if (calendarCategory.equals("lunar"))
	    {
	      LinearLayout.LayoutParams lunarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	      lunarParams.topMargin = 0;
	      buttonBarLayout.setLayoutParams(lunarParams);
	      return;
	    }
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    params.topMargin = 0;
	    buttonBarLayout.setLayoutParams(params);
	  }

	  private void addTextWatchers()
	  {
	    yearEdit.addTextChangedListener(new DateYearTextWatcher(this));
	    monthEdit.addTextChangedListener(new DateMonthTextWatcher(this));
	    dayEdit.addTextChangedListener(new DateDayTextWatcher(this));
	  }

	  /**
	   * Formats from the stored fields according to the mode; any mode other than 0, 1 or 2 leaves
	   * the title unchanged.
	   */
	  final void updateTitle()
	  {
	    if (calendarMode == 0)
	    {
	      titleView.setText(titlePrefix + dateHelper.formatDate(year, month, day));
	      return;
	    }
	    if (calendarMode == 1)
	    {
	      titleView.setText(dateHelper.formatMonthDay(month, day));
	      return;
	    }
	    if (calendarMode == 2)
	      titleView.setText(dateHelper.formatDays(day));
	  }

	  /**
	   * Recomputes maxDay for the current year, month, mode and category, then pulls day down to
	   * it. For example, day 31 after a move to a 30-day month becomes 30, and the field shows it.
	   */
	  final void updateDayRange()
	  {
	    if (calendarCategory.equals("gregorian"))
	    {
	      // A monthly date allows up to 31 whatever the month.
	      if (calendarMode == 2)
	        maxDay = 31;
	      else
	      {
	        // CalendarUtils is given month - 1, so the 1-based month 2 goes in as 1.
	        maxDay = new CalendarUtils().getDaysInMonth(year, month - 1);
	        // A yearly date may fall on February 29
	        if ((maxDay == 28) && (calendarMode == 1))
	          maxDay = 1 + maxDay;
	      }
	    }
	    else if (calendarCategory.equals("lunar"))
	      maxDay = LunarCalendar.getDaysInMonth(year, month, leapMonthState);
	    // This only lowers day, and a category other than the two leaves maxDay as it was before
	    // this check.
	    if (maxDay < day)
	    {
	      day = maxDay;
	      // This setText runs the day watcher, which stores the same value and rebuilds the title.
	      dayEdit.setText(Integer.toString(day));
	    }
	  }

	  /**
	   * Lunar only. A month without a leap month gets its box unchecked and disabled, and the
	   * uncheck fires the checked-change listener, which clears leapMonthState and refreshes the
	   * day range and title. A month with a leap month only gets its box enabled, and its checked
	   * state is kept.
	   */
	  final void updateLeapMonthState()
	  {
	    if (calendarCategory.equals("lunar"))
	    {
	      if (LunarCalendar.hasLeapMonth(year, month))
	      {
	        leapMonthCheckBox.setEnabled(true);
	        return;
	      }
	      leapMonthCheckBox.setChecked(false);
	      leapMonthCheckBox.setEnabled(false);
	    }
	  }
	  
	  /**
	   * Built when the activity object is constructed, so it already exists when any long click
	   * posts it.
	   */
	  Runnable updateRunnable = new DateUpdateRunnable(this);

    /**
     * The arrows step a field by delta from its typed text, or from the stored value when the
     * field is empty, wrapping at the field's bounds. The text watcher then stores the value and
     * updates the rest. stepDay first brings the day range up to date.
     */
    final void stepYear(int delta)
    {
        // Typed text is preferred over the stored year; an empty field steps the stored one.
        if (!yearEdit.getText().toString().equals(""))
            year = parseYear(yearEdit.getText().toString());
        year += delta;
        // Wraps with the bounds set in onCreate: 2100 + 1 gives 1800, and 1800 - 1 gives 2100.
        if (year > maxYear)
            year = minYear;
        else if (year < minYear)
            year = maxYear;
        yearEdit.setText(Integer.toString(year));
    }

    final void stepMonth(int delta)
    {
        if (!monthEdit.getText().toString().equals(""))
            month = parseMonth(monthEdit.getText().toString());
        month += delta;
        // 12 + 1 wraps to 1, and 1 - 1 wraps to 12.
        if (month > maxMonth)
            month = minMonth;
        else if (month < minMonth)
            month = maxMonth;
        monthEdit.setText(Integer.toString(month));
    }

    final void stepDay(int delta)
    {
        // For example, in a 28-day month, day 28 + 1 wraps to 1, and day 1 - 1 wraps to 28.
        updateDayRange();
        if (!dayEdit.getText().toString().equals(""))
            day = parseDay(dayEdit.getText().toString());
        day += delta;
        if (day > maxDay)
            day = minDay;
        else if (day < minDay)
            day = maxDay;
        dayEdit.setText(Integer.toString(day));
    }

    /**
     * The arrow listeners: a click clears the field's focus, so a half-typed value is settled
     * first, and steps the field once; a long press holds the arrow until release.
     */
    static final class DateYearUpClickListener extends PickerListeners.OnClick {
        DateYearUpClickListener(DatePickerAnniversaryDate activity) {
            super(() -> {
                // If the field had focus, clearing it runs the focus listener, which writes the
                // stored year back. stepYear then starts from an accepted value rather than a
                // partial one.
                activity.yearEdit.clearFocus();
                activity.stepYear(1);
            });
        }
    }

    static final class DateYearUpTouchListener extends PickerListeners.OnRelease {
        DateYearUpTouchListener(DatePickerAnniversaryDate activity) {
            // Clearing the flag ends the repeat: on its next run the runnable no longer steps this
            // field, and it stops reposting once no flag is left.
            super(() -> activity.yearUpHeld = false);
        }
    }

    static final class DateYearUpKeyListener extends PickerListeners.OnRelease {
        DateYearUpKeyListener(DatePickerAnniversaryDate activity) {
            super(() -> activity.yearUpHeld = false);
        }
    }

    static final class DateYearUpLongClickListener extends PickerListeners.OnHold {
        DateYearUpLongClickListener(DatePickerAnniversaryDate activity) {
            super(() -> {
                activity.yearEdit.clearFocus();
                activity.yearUpHeld = true;
                // The runnable is posted rather than called, so the long click returns first; the
                // first step comes when the handler runs it.
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class DateYearDownClickListener extends PickerListeners.OnClick {
        DateYearDownClickListener(DatePickerAnniversaryDate activity) {
            super(() -> {
                activity.yearEdit.clearFocus();
                activity.stepYear(-1);
            });
        }
    }

    static final class DateYearDownTouchListener extends PickerListeners.OnRelease {
        DateYearDownTouchListener(DatePickerAnniversaryDate activity) {
            super(() -> activity.yearDownHeld = false);
        }
    }

    static final class DateYearDownKeyListener extends PickerListeners.OnRelease {
        DateYearDownKeyListener(DatePickerAnniversaryDate activity) {
            super(() -> activity.yearDownHeld = false);
        }
    }

    static final class DateYearDownLongClickListener extends PickerListeners.OnHold {
        DateYearDownLongClickListener(DatePickerAnniversaryDate activity) {
            super(() -> {
                activity.yearEdit.clearFocus();
                activity.yearDownHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class DateMonthUpClickListener extends PickerListeners.OnClick {
        DateMonthUpClickListener(DatePickerAnniversaryDate activity) {
            super(() -> {
                activity.monthEdit.clearFocus();
                activity.stepMonth(1);
            });
        }
    }

    static final class DateMonthUpTouchListener extends PickerListeners.OnRelease {
        DateMonthUpTouchListener(DatePickerAnniversaryDate activity) {
            super(() -> activity.monthUpHeld = false);
        }
    }

    static final class DateMonthUpKeyListener extends PickerListeners.OnRelease {
        DateMonthUpKeyListener(DatePickerAnniversaryDate activity) {
            super(() -> activity.monthUpHeld = false);
        }
    }

    static final class DateMonthUpLongClickListener extends PickerListeners.OnHold {
        DateMonthUpLongClickListener(DatePickerAnniversaryDate activity) {
            super(() -> {
                activity.monthEdit.clearFocus();
                activity.monthUpHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class DateMonthDownClickListener extends PickerListeners.OnClick {
        DateMonthDownClickListener(DatePickerAnniversaryDate activity) {
            super(() -> {
                activity.monthEdit.clearFocus();
                activity.stepMonth(-1);
            });
        }
    }

    static final class DateMonthDownTouchListener extends PickerListeners.OnRelease {
        DateMonthDownTouchListener(DatePickerAnniversaryDate activity) {
            super(() -> activity.monthDownHeld = false);
        }
    }

    static final class DateMonthDownKeyListener extends PickerListeners.OnRelease {
        DateMonthDownKeyListener(DatePickerAnniversaryDate activity) {
            super(() -> activity.monthDownHeld = false);
        }
    }

    static final class DateMonthDownLongClickListener extends PickerListeners.OnHold {
        DateMonthDownLongClickListener(DatePickerAnniversaryDate activity) {
            super(() -> {
                activity.monthEdit.clearFocus();
                activity.monthDownHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class DateDayUpClickListener extends PickerListeners.OnClick {
        DateDayUpClickListener(DatePickerAnniversaryDate activity) {
            super(() -> {
                activity.dayEdit.clearFocus();
                activity.stepDay(1);
            });
        }
    }

    static final class DateDayUpTouchListener extends PickerListeners.OnRelease {
        DateDayUpTouchListener(DatePickerAnniversaryDate activity) {
            super(() -> activity.dayUpHeld = false);
        }
    }

    static final class DateDayUpKeyListener extends PickerListeners.OnRelease {
        DateDayUpKeyListener(DatePickerAnniversaryDate activity) {
            super(() -> activity.dayUpHeld = false);
        }
    }

    static final class DateDayUpLongClickListener extends PickerListeners.OnHold {
        DateDayUpLongClickListener(DatePickerAnniversaryDate activity) {
            super(() -> {
                activity.dayEdit.clearFocus();
                activity.dayUpHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class DateDayDownClickListener extends PickerListeners.OnClick {
        DateDayDownClickListener(DatePickerAnniversaryDate activity) {
            super(() -> {
                activity.dayEdit.clearFocus();
                activity.stepDay(-1);
            });
        }
    }

    static final class DateDayDownTouchListener extends PickerListeners.OnRelease {
        DateDayDownTouchListener(DatePickerAnniversaryDate activity) {
            super(() -> activity.dayDownHeld = false);
        }
    }

    static final class DateDayDownKeyListener extends PickerListeners.OnRelease {
        DateDayDownKeyListener(DatePickerAnniversaryDate activity) {
            super(() -> activity.dayDownHeld = false);
        }
    }

    static final class DateDayDownLongClickListener extends PickerListeners.OnHold {
        DateDayDownLongClickListener(DatePickerAnniversaryDate activity) {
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
    static final class DateUpdateRunnable implements Runnable {
        final DatePickerAnniversaryDate activity;

        DateUpdateRunnable(DatePickerAnniversaryDate activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Year is stepped before month and month before day within one run, so a day step in
            // the same run works with the month just set.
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
            // The runnable reposts only while some flag is set, so the loop ends once every arrow
            // is released.
            if (activity.yearUpHeld || activity.yearDownHeld || activity.monthUpHeld || activity.monthDownHeld || activity.dayUpHeld || activity.dayDownHeld)
                activity.handler.postDelayed(this, 110L);
        }
    }

    /**
     * The range filters accept typed digits while the value stays at or below the field's
     * maximum; a short year such as "20" is settled when the field loses focus.
     */
    static final class DateYearFilter extends PickerListeners.DigitRange {
        DateYearFilter(DatePickerAnniversaryDate activity) {
            // Only the upper bound is checked: "2101" gives 2101 and fails.
            super(text -> activity.parseYear(text) <= activity.maxYear);
        }
    }

    static final class DateMonthFilter extends PickerListeners.DigitRange {
        DateMonthFilter(DatePickerAnniversaryDate activity) {
            // "13" gives 13 and fails, while "0" passes here but the watcher needs at least 1.
            super(text -> activity.parseMonth(text) <= activity.maxMonth);
        }
    }

    static final class DateDayFilter extends PickerListeners.DigitRange {
        DateDayFilter(DatePickerAnniversaryDate activity) {
            // maxDay is read on every check, so the limit follows the last month set: "30" fails
            // while maxDay is 29.
            super(text -> activity.parseDay(text) <= activity.maxDay);
        }
    }

    /**
     * The filters of the fields hand every edit to the range filter stored before them.
     */
    static final class DateYearEditFilter extends PickerListeners.Delegating {
        DateYearEditFilter(DatePickerAnniversaryDate activity) {
            super(activity.yearFilter);
        }
    }

    static final class DateMonthEditFilter extends PickerListeners.Delegating {
        DateMonthEditFilter(DatePickerAnniversaryDate activity) {
            super(activity.monthFilter);
        }
    }

    static final class DateDayEditFilter extends PickerListeners.Delegating {
        DateDayEditFilter(DatePickerAnniversaryDate activity) {
            super(activity.dayFilter);
        }
    }

    /**
     * Leaving a field shows its stored value again, so an empty or out-of-range text is put
     * back.
     */
    static final class DateYearFocusListener extends PickerListeners.OnFocusLoss {
        DateYearFocusListener(DatePickerAnniversaryDate activity) {
            // This setText also goes through the year watcher, which stores the same year and
            // refreshes the leap month, day range and title.
            super(() -> activity.yearEdit.setText(Integer.toString(activity.year)));
        }
    }

    static final class DateMonthFocusListener extends PickerListeners.OnFocusLoss {
        DateMonthFocusListener(DatePickerAnniversaryDate activity) {
            super(() -> activity.monthEdit.setText(Integer.toString(activity.month)));
        }
    }

    static final class DateDayFocusListener extends PickerListeners.OnFocusLoss {
        DateDayFocusListener(DatePickerAnniversaryDate activity) {
            super(() -> activity.dayEdit.setText(Integer.toString(activity.day)));
        }
    }

    /**
     * A typed value inside the field's range is stored. A new year or month also rechecks the
     * leap month and the day range before the title is rebuilt.
     */
    static final class DateYearTextWatcher extends PickerListeners.OnTextEntered {
        DateYearTextWatcher(DatePickerAnniversaryDate activity) {
            super(text -> {
                int value = activity.parseYear(text);
                // A year outside the bounds, such as a partial "21", is left unstored, and the
                // other fields are untouched.
                if (value >= activity.minYear && value <= activity.maxYear) {
                    activity.year = value;
                    // The leap month is rechecked before the day range, because unchecking the box
                    // changes leapMonthState and with it the lunar month length.
                    activity.updateLeapMonthState();
                    activity.updateDayRange();
                    activity.updateTitle();
                }
            });
        }
    }

    static final class DateMonthTextWatcher extends PickerListeners.OnTextEntered {
        DateMonthTextWatcher(DatePickerAnniversaryDate activity) {
            super(text -> {
                int value = activity.parseMonth(text);
                if (value >= activity.minMonth && value <= activity.maxMonth) {
                    activity.month = value;
                    activity.updateLeapMonthState();
                    activity.updateDayRange();
                    activity.updateTitle();
                }
            });
        }
    }

    static final class DateDayTextWatcher extends PickerListeners.OnTextEntered {
        DateDayTextWatcher(DatePickerAnniversaryDate activity) {
            super(text -> {
                int value = activity.parseDay(text);
                // Only the title needs rebuilding, since a day changes neither the day range nor
                // the leap month.
                if (value >= activity.minDay && value <= activity.maxDay) {
                    activity.day = value;
                    activity.updateTitle();
                }
            });
        }
    }

    /**
     * Enter settles the typed value by clearing the field's focus; the key still gets its normal
     * handling.
     */
    static final class DateYearEditKeyListener implements View.OnKeyListener {
        DateYearEditKeyListener(DatePickerAnniversaryDate activity) {
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Acts on the release of Enter only; clearing focus then runs the field's focus
            // listener, which shows the stored value.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
                view.clearFocus();
            return false;
        }
    }

    static final class DateMonthEditKeyListener implements View.OnKeyListener {
        DateMonthEditKeyListener(DatePickerAnniversaryDate activity) {
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
                view.clearFocus();
            return false;
        }
    }

    /**
     * The leap month changes the lunar month length, so the day range follows it.
     */
    static final class DateLeapMonthCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        final DatePickerAnniversaryDate activity;

        DateLeapMonthCheckedChangeListener(DatePickerAnniversaryDate activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The state is stored before updateDayRange reads it for the lunar month length; a day
            // past the new length is lowered.
            activity.leapMonthState = isChecked;
            activity.updateDayRange();
            activity.updateTitle();
        }
    }

    /**
     * Set returns the date under the names it came in with: savedYear, savedMonth (1-based),
     * savedDay and leapMonthState.
     */
    static final class DateSetClickListener extends PickerListeners.OnClick {
        DateSetClickListener(DatePickerAnniversaryDate activity) {
            super(() -> {
                activity.getIntent().putExtra("savedYear", activity.year);
                activity.getIntent().putExtra("savedMonth", activity.month);
                activity.getIntent().putExtra("savedDay", activity.day);
                activity.getIntent().putExtra("leapMonthState", activity.leapMonthState);
                backPressed = true;
                // The result is the incoming intent with these four extras replaced, so any other
                // extras the caller passed go back unchanged.
                activity.setResult(RESULT_OK, activity.getIntent());
                ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.dayEdit.getWindowToken(), 0);
                activity.finish();
            });
        }
    }

    static final class DateCancelClickListener extends PickerListeners.OnClick {
        DateCancelClickListener(DatePickerAnniversaryDate activity) {
            super(() -> {
                backPressed = true;
                // A cancel sends RESULT_CANCELED only while resultOk is false; otherwise the
                // result already set is kept.
                if (!resultOk)
                    activity.setResult(RESULT_CANCELED, activity.getIntent());
                ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(activity.dayEdit.getWindowToken(), 0);
                activity.finish();
            });
        }
    }
}
