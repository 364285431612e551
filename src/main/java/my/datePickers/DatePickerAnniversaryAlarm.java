package my.datePickers;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import my.Frank.BaseActivity;
import my.Frank.R;
import my.Frank.calendar.TimeTextFormatter;

/**
 * Picks an alarm offset in days from an anniversary plus hour, minute and AM/PM. day is positive
 * for days after, negative for days before and 0 for the day itself, as updateLabel shows.
 */
public class DatePickerAnniversaryAlarm extends BaseActivity {
	/**
	 * Digits plus '-', because day offsets can be negative.
	 */
	static final char[] allowedChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-'};
	TimeTextFormatter dateHelper;
	boolean dayChanged = false;
	boolean hourChanged = false;
	boolean minuteChanged = false;
	boolean dayPressed = false;
	boolean hourPressed = false;
	boolean minutePressed = false;
	Resources resources;
	InputFilter dayFilter;
	InputFilter hourFilter;
	InputFilter minuteFilter;
	String[] localNames;
	Handler handler;
	Runnable updateRunnable = new AlarmUpdateRunnable(this);

	// A name match gives its index shifted by -365; otherwise the text is read as a number
	final int parseRelativeDay(String text)
	{
	  int i;
	  // Empty text matches the first name and gives -365. Unparsable text also gives -365, so the
	  // two results cannot be told apart.
	  if (localNames != null)
	    for (i = 0; ; i++)
	      if (i < localNames.length)
	      {
	        text = text.toLowerCase();
	        if (localNames[i].toLowerCase().startsWith(text))
	          return i - 365;
	      }
	      else
	        try
	        {
	          i = Integer.parseInt(text);
	          return i;
	        }
	        catch (NumberFormatException e)
	        {
	          return -365;
	        }
	  try
	  {
	    i = Integer.parseInt(text);
	    return i;
	  }
	  catch (NumberFormatException e)
	  {
	  }
	  return -365;
	}

	/**
	 * Names map to 1-based months, so the first name gives 1. Unparsable text gives 1 only when
	 * names are set; without names, NumberFormatException reaches the caller.
	 */
	final int parseMonth(String text) {
		if (localNames != null) {

			for (int i = 0; i < localNames.length; i++) {
				text = text.toLowerCase();
				if (localNames[i].toLowerCase().startsWith(text))
					return i + 1;
			}
			try {
				int i = Integer.parseInt(text);
				return i;
			} catch (NumberFormatException e) {
				return 1;
			}
		}
		int i = Integer.parseInt(text);
		return i;
	}

	/**
	 * Same rule as parseMonth but 0-based: the first name gives 0, and unparsable text gives 0.
	 */
	final int parseIndex(String text) {
		if (localNames != null) {

			for (int i = 0; i < localNames.length; i++) {
				text = text.toLowerCase();
				if (localNames[i].toLowerCase().startsWith(text))
					return 0 + i;
			}
			try {
				int i = Integer.parseInt(text);
				return i;
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		int i = Integer.parseInt(text);
		return i;
	}
	
	TextView titleView;
	 ImageButton dayUpButton;
	 ImageButton dayDownButton;
	 ImageButton hourUpButton;
	 ImageButton hourDownButton;
	 ImageButton minuteUpButton;
	 ImageButton minuteDownButton;
	 EditText dayEdit;
	 EditText hourEdit;
	 EditText minuteEdit;
	 int day;
	 int hour;
	 int minute;
	 Button amPmButton;
	 Button setButton;
	 Button cancelButton;
	 String amPm = "AM"; 
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
	   super.onCreate(savedInstanceState);
	   // Feature 1 is Window.FEATURE_NO_TITLE. requestWindowFeature must run before
	   // setContentView, or Android throws.
	   requestWindowFeature(1);
	   setContentView(R.layout.datepicker_anniversary_alarm);
	   resources = getResources();
	   new SoftInputModeHelper(this).init();
	   if (SoftInputModeHelper.softInputMode == 1)
	     getWindow().setSoftInputMode(36);
	   handler = new Handler();
	   dateHelper = new TimeTextFormatter(this);
	   // Missing extras give 0 for hour, minute and day.
	   hour = intent.getIntExtra("savedAlarmHour", 0);
	   minute = intent.getIntExtra("savedAlarmMinute", 0);
	   day = intent.getIntExtra("savedAlarmDay", 0);
	   amPm = intent.getStringExtra("amPm");
	   // -1 means no saved alarm; other negative values count days after, shifted by one, the rest days before
	   if (day == -1)
	   {
	     hour = 9;
	     minute = 0;
	     amPm = "AM";
	     day = 0;
	   }
	   else if (day < 0)
	   {
	     // Example: a saved -3 becomes 2, two days after.
	     day = -(day + 1);
	   }
	   else
	   {
	     // Example: a saved 5 becomes -5, five days before. A saved 0 stays 0, the day itself.
	     day = -day;
	   }
	   // The views must be found before any text is set below.
	   findViews();
	   amPmButton.setText(amPm);
	   dayEdit.setText(Integer.toString(day));
	   hourEdit.setText(Integer.toString(hour));
	   minuteEdit.setText(Integer.toString(minute));
	   setButton.setText(resources.getString(R.string.set_mean_establish));
	   cancelButton.setText(resources.getString(R.string.cancel));
	   updateLabel();
	   // The initial texts are set before the watchers are added, so filling the fields does not
	   // fire them.
	   addTextWatchers();
	   // The edit filters are installed after the initial setText calls, so the starting values
	   // never pass through them.
	   dayFilter = new AlarmDayFilter(this);
	   AlarmDayEditFilter dayEditFilter = new AlarmDayEditFilter(this);

	   dayEdit.setFilters(new InputFilter[] { dayEditFilter });
	   hourFilter = new AlarmHourFilter(this);
	   AlarmHourEditFilter hourEditFilter = new AlarmHourEditFilter(this);
	   hourEdit.setFilters(new InputFilter[] { hourEditFilter });
	   minuteFilter = new AlarmMinuteFilter(this);
	   AlarmMinuteEditFilter minuteEditFilter = new AlarmMinuteEditFilter(this);
	   minuteEdit.setFilters(new InputFilter[] { minuteEditFilter });
	   dayEdit.setOnFocusChangeListener(new AlarmDayFocusListener(this));
	   hourEdit.setOnFocusChangeListener(new AlarmHourFocusListener(this));
	   minuteEdit.setOnFocusChangeListener(new AlarmMinuteFocusListener(this));
	   dayUpButton.setOnClickListener(new AlarmDayUpClickListener(this));
	   dayUpButton.setOnTouchListener(new AlarmDayUpTouchListener(this));
	   dayUpButton.setOnKeyListener(new AlarmDayUpKeyListener(this));
	   dayUpButton.setOnLongClickListener(new AlarmDayUpLongClickListener(this));
	   dayDownButton.setOnClickListener(new AlarmDayDownClickListener(this));
	   dayDownButton.setOnTouchListener(new AlarmDayDownTouchListener(this));
	   dayDownButton.setOnKeyListener(new AlarmDayDownKeyListener(this));
	   dayDownButton.setOnLongClickListener(new AlarmDayDownLongClickListener(this));
	   hourUpButton.setOnClickListener(new AlarmHourUpClickListener(this));
	   hourUpButton.setOnTouchListener(new AlarmHourUpTouchListener(this));
	   hourUpButton.setOnKeyListener(new AlarmHourUpKeyListener(this));
	   hourUpButton.setOnLongClickListener(new AlarmHourUpLongClickListener(this));
	   hourDownButton.setOnClickListener(new AlarmHourDownClickListener(this));
	   hourDownButton.setOnTouchListener(new AlarmHourDownTouchListener(this));
	   hourDownButton.setOnKeyListener(new AlarmHourDownKeyListener(this));
	   hourDownButton.setOnLongClickListener(new AlarmHourDownLongClickListener(this));
	   minuteUpButton.setOnClickListener(new AlarmMinuteUpClickListener(this));
	   minuteUpButton.setOnTouchListener(new AlarmMinuteUpTouchListener(this));
	   minuteUpButton.setOnKeyListener(new AlarmMinuteUpKeyListener(this));
	   minuteUpButton.setOnLongClickListener(new AlarmMinuteUpLongClickListener(this));
	   minuteDownButton.setOnClickListener(new AlarmMinuteDownClickListener(this));
	   minuteDownButton.setOnTouchListener(new AlarmMinuteDownTouchListener(this));
	   minuteDownButton.setOnKeyListener(new AlarmMinuteDownKeyListener(this));
	   minuteDownButton.setOnLongClickListener(new AlarmMinuteDownLongClickListener(this));
	   amPmButton.setOnClickListener(new AlarmAmPmClickListener(this));
	   setButton.setOnClickListener(new AlarmSetClickListener(this));
	   cancelButton.setOnClickListener(new AlarmCancelClickListener(this));
	 }
	 
	  private void findViews()
	  {
	    titleView = ((TextView)findViewById(R.id.TextViewTitle));
	    dayUpButton = ((ImageButton)findViewById(R.id.ImageButtonDayUp));
	    dayDownButton = ((ImageButton)findViewById(R.id.ImageButtonDayDown));
	    hourUpButton = ((ImageButton)findViewById(R.id.ImageButtonHourUp));
	    hourDownButton = ((ImageButton)findViewById(R.id.ImageButtonHourDown));
	    minuteUpButton = ((ImageButton)findViewById(R.id.ImageButtonMinuteUp));
	    minuteDownButton = ((ImageButton)findViewById(R.id.ImageButtonMinuteDown));
	    dayEdit = ((EditText)findViewById(R.id.EditTextDay));
	    hourEdit = ((EditText)findViewById(R.id.EditTextHour));
	    minuteEdit = ((EditText)findViewById(R.id.EditTextMinute));
	    amPmButton = ((Button)findViewById(R.id.ButtonAmPm));
	    setButton = ((Button)findViewById(R.id.ButtonSet));
	    cancelButton = ((Button)findViewById(R.id.ButtonCancel));
	  }

	  private void addTextWatchers()
	  {
	    dayEdit.addTextChangedListener(new AlarmDayTextWatcher(this));
	    hourEdit.addTextChangedListener(new AlarmHourTextWatcher(this));
	    minuteEdit.addTextChangedListener(new AlarmMinuteTextWatcher(this));
	  }

	  /**
	   * Builds "<day text>, <time text>". Minutes below 10 are zero-padded, so 5 shows as "05";
	   * the hour is shown unpadded.
	   */
	  final void updateLabel()
	  {
	    int i = day;
	    int j = minute;
	    String minuteText;
	    if (j < 10)
	      minuteText = "0" + j;
	    else
	      minuteText = Integer.toString(j);
	    String timeText = resources.getString(R.string.ampm_and_time, new Object[] { amPm, Integer.valueOf(hour), minuteText });
	    String dayText;
	    // Plural lookups take the absolute count. For example, day -3 uses before_x_day with 3.
	    if (i == 0)
	      dayText = resources.getString(R.string.the_day);
	    else if (i > 0)
	      dayText = String.format(resources.getQuantityString(R.plurals.later_x_day, i), new Object[] { Integer.valueOf(i) });
	    else
	      dayText = String.format(resources.getQuantityString(R.plurals.before_x_day, -i), new Object[] { Integer.valueOf(-i) });
	    titleView.setText(dayText + ", " + timeText);
	  }
}
