package my.datePickers;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import my.Frank.BaseActivity;
import my.Frank.CalendarUtils;
import my.Frank.CalendarUtils2;
import my.Frank.R;
import my.Frank.calendar.TimeTextFormatter;

/**
 * Picks an anniversary date. calendarMode 0 edits year, month and day; 1 edits month and day; 2
 * edits the day only.
 */
public class DatePickerAnniversaryDate extends BaseActivity {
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
	TimeTextFormatter dateHelper;
	int yearSpan = 110;
	Resources resources;
	InputFilter monthFilter;
	InputFilter yearFilter;
	InputFilter dayFilter;
	String[] localNames;
	
	int pendingMonth = 0;
	int pendingDay = 0;
	
	boolean monthChanged = false;
	boolean yearChanged = false;
	boolean dayChanged = false;
	boolean monthPressed = false;
	boolean yearPressed = false;
	boolean dayPressed = false;
	Handler handler;
	
	final int parseDay(String text)
	  {
	    int i;
	    // Names map to minDay + index, and empty text matches the first name. Unparsable text
	    // gives minDay when names are set; otherwise NumberFormatException reaches the caller.
	    if (localNames != null)
	      for (i = 0; ; i++)
	        if (i < localNames.length)
	        {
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
	 * parseYear and parseMonth follow the same rule as parseDay, with minYear and minMonth as base
	 * and fallback.
	 */
	final int parseYear(String text) {
		if (localNames != null) {
			for (int i = 0; i < localNames.length; i++) {
				text = text.toLowerCase();
				if (localNames[i].toLowerCase().startsWith(text))
					return minYear + i;
			}
			try {
				int i = Integer.parseInt(text);
				return i;
			} catch (NumberFormatException e) {
				return minYear;
			}
		}
		return Integer.parseInt(text);
	}

	final int parseMonth(String text) {
		if (localNames != null) {

			for (int i = 0; i < localNames.length; i++) {
				text = text.toLowerCase();
				if (localNames[i].toLowerCase().startsWith(text))
					return minMonth + i;
			}
			try {
				int i = Integer.parseInt(text);
				return i;
			} catch (NumberFormatException e) {
				return minMonth;
			}
		}
		return Integer.parseInt(text);
	}
	
	int year;
	 int month;
	 int day;
	 int calendarMode = 0;
	 String calendarCategory = "gregorian";
	 String titlePrefix = "";
	 boolean leapMonthState = false;
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    // requestWindowFeature must come before setContentView, or Android throws.
	    requestWindowFeature(1);
	    // The first two letters of the locale string pick the layout: ko and ja share one, de and
	    // fr another, and every other locale gets the default.
	    if ((((BaseActivity.getConfiguration(this)).locale.toString().substring(0, 2)).equals("ko")) || (((BaseActivity.getConfiguration(this)).locale.toString().substring(0, 2)).equals("ja")))
	      setContentView(R.layout.datepicker_anniversary_date_korean_style);
	    else if ((((BaseActivity.getConfiguration(this)).locale.toString().substring(0, 2)).equals("de")) || (((BaseActivity.getConfiguration(this)).locale.toString().substring(0, 2)).equals("fr")))
	      setContentView(R.layout.datepicker_anniversary_date_europe_style);
	    else
	      setContentView(R.layout.datepicker_anniversary_date);
	    resources = getResources();
	    new SoftInputModeHelper(this).init();
	    if (SoftInputModeHelper.softInputMode == 1)
	      getWindow().setSoftInputMode(36);
	    handler = new Handler();
	    dateHelper = new TimeTextFormatter(this);
	    // The starting bounds are day 1–31, month 1–12 and year 1800–2100. maxDay is narrowed
	    // later by updateDayRange.
	    minDay = 1;
	    maxMonth = 12;
	    minYear = 1800;
	    maxYear = 2100;
	    minMonth = 1;
	    maxDay = 31;
	    // Missing extras give 0 for year, month and day.
	    year = intent.getIntExtra("savedYear", 0);
	    month = intent.getIntExtra("savedMonth", 0);
	    day = intent.getIntExtra("savedDay", 0);
	    leapMonthState = intent.getBooleanExtra("leapMonthState", false);
	    // calendarCategory must be non-null, because the equals calls below dereference it.
	    calendarCategory = intent.getStringExtra("calendarCategory");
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
	    monthEdit.setText(Integer.toString(month));
	    yearEdit.setText(Integer.toString(year));
	    dayEdit.setText(Integer.toString(day));
	    setButton.setText(resources.getString(R.string.set_mean_establish));
	    cancelButton.setText(resources.getString(R.string.cancel));
	    leapMonthCheckBox.setText(resources.getString(R.string.leap_month));
	    // The leap-month box is enabled, and takes the saved state, only when the saved year and
	    // month have a leap month.
	    if (CalendarUtils.hasLeapMonth(year, month))
	    {
	      leapMonthCheckBox.setEnabled(true);
	      leapMonthCheckBox.setChecked(leapMonthState);
	    }
	    // Gregorian dates need the "repeat" extra. everyYear hides the year (mode 1), everyMonth
	    // hides year and month (mode 2), and any other value keeps mode 0. Visibility 8 is
	    // View.GONE and 0 is View.VISIBLE.
	    if (calendarCategory.equals("gregorian"))
	    {
	      if (intent.getStringExtra("repeat").equals("everyYear"))
	      {
	        yearLayout.setVisibility(8);
	        calendarMode = 1;
	      }
	      else if (intent.getStringExtra("repeat").equals("everyMonth"))
	      {
	        yearLayout.setVisibility(8);
	        monthLayout.setVisibility(8);
	        calendarMode = 2;
	      }
	      leapMonthCheckBox.setVisibility(8);
	      findViewById(R.id.View01).setVisibility(0);
	    }
	    // The title depends on calendarMode, so it must follow the repeat handling above.
	    updateTitle();
	    updateButtonBarLayout();
	    // Watchers and filters are added after the initial setText calls, so the starting values
	    // neither fire watchers nor get filtered.
	    addTextWatchers();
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
	    leapMonthCheckBox.setOnCheckedChangeListener(new DateLeapMonthCheckedChangeListener(this));
	    setButton.setOnClickListener(new DateSetClickListener(this));
	    cancelButton.setOnClickListener(new DateCancelClickListener(this));
	  }

	  private void updateButtonBarLayout()
	  {
	    if (calendarCategory.equals("lunar"))
	    {
	      // -1 and -2 are LayoutParams MATCH_PARENT and WRAP_CONTENT.
	      LinearLayout.LayoutParams lunarParams = new LinearLayout.LayoutParams(-1, -2);
	      lunarParams.topMargin = 0;
	      buttonBarLayout.setLayoutParams(lunarParams);
	      return;
	    }
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
	    params.topMargin = 0;
	    buttonBarLayout.setLayoutParams(params);
	  }

	  private void addTextWatchers()
	  {
	    yearEdit.addTextChangedListener(new DateYearTextWatcher(this));
	    monthEdit.addTextChangedListener(new DateMonthTextWatcher(this));
	    dayEdit.addTextChangedListener(new DateDayTextWatcher(this));
	  }

	  final void updateTitle()
	  {
	    // Only mode 0 uses titlePrefix. Any mode other than 0, 1 or 2 leaves the title unchanged.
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
	      titleView.setText(dateHelper.formatDay(day));
	  }

	  final void updateDayRange()
	  {
	    if (calendarCategory.equals("gregorian"))
	    {
	      // Mode 2 has no fixed month, so every day up to 31 is allowed.
	      if (calendarMode == 2)
	        maxDay = 31;
	      else
	      {
	        new CalendarUtils2();
	        // Example: February in a non-leap year gives 28, which a yearly date raises to 29.
	        maxDay = CalendarUtils2.getDaysInMonth(year, month);
	        // A yearly date may fall on February 29
	        if ((maxDay == 28) && (calendarMode == 1))
	          maxDay = 1 + maxDay;
	      }
	    }
	    else if (calendarCategory.equals("lunar"))
	      maxDay = CalendarUtils.getDaysInLunarMonth(year, month, leapMonthState);
	    // A day past the new maximum is clamped, e.g. 31 becomes 30 in a 30-day month. The setText
	    // call also fires DateDayTextWatcher.
	    if (maxDay < day)
	    {
	      day = maxDay;
	      dayEdit.setText(Integer.toString(day));
	    }
	  }

	  final void updateLeapMonthState()
	  {
	    // Only lunar dates have leap months. Unchecking a checked box fires
	    // DateLeapMonthCheckedChangeListener.
	    if (calendarCategory.equals("lunar"))
	    {
	      if (CalendarUtils.hasLeapMonth(year, month))
	      {
	        leapMonthCheckBox.setEnabled(true);
	        return;
	      }
	      leapMonthCheckBox.setChecked(false);
	      leapMonthCheckBox.setEnabled(false);
	    }
	  }
	  
	  Runnable updateRunnable = new DateUpdateRunnable(this);
}
