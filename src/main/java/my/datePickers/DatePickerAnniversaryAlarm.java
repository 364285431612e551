/*
 * Lets the user choose when an anniversary alarm rings: a day offset from -365 to 365 around the
 * anniversary, plus a 12-hour time with an AM/PM toggle. onCreate decodes the saved offset from
 * the intent, fills the three fields and wires their filters, watchers, focus listeners and arrow
 * buttons. Set encodes the values back into the same intent and returns it. The fields day, hour,
 * minute and amPm are the shared state: arrows and typing change the text, the text watchers copy
 * an in-range value into the fields and rebuild the title, and leaving a field writes the stored
 * value back into it. Holding an arrow sets a held flag and posts a runnable that keeps stepping
 * on the handler until a release listener clears the flag.
 */
package my.datePickers;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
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

public class DatePickerAnniversaryAlarm extends BaseCalendarActivity {
	/**
	 * Digits and a minus sign, given to the day range filter so that a negative offset can be
	 * typed.
	 */
	static final char[] allowedChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-'};
	DateTextFormatter dateHelper;
	/**
	 * Set by the long-click listeners and cleared by the touch and key release listeners;
	 * AlarmUpdateRunnable reads all six on each run.
	 */
	boolean dayDownHeld = false;
	boolean hourDownHeld = false;
	boolean minuteDownHeld = false;
	boolean dayUpHeld = false;
	boolean hourUpHeld = false;
	boolean minuteUpHeld = false;
	Resources resources;
	InputFilter dayFilter;
	InputFilter hourFilter;
	InputFilter minuteFilter;
	/**
	 * When non-null, the parse methods first try each entry as a case-insensitive prefix of the
	 * typed text, and only then read the text as a number.
	 */
	String[] localNames;
	/**
	 * Built in onCreate on the activity's thread, so the repeated stepping posted to it runs on
	 * the same thread as the views it changes.
	 */
	Handler handler;
	/**
	 * A single runnable serves all six arrows; it decides what to step from the held flags each
	 * time it runs.
	 */
	Runnable updateRunnable = new AlarmUpdateRunnable(this);

	// A name match gives its index shifted by -365; otherwise the text is read as a number
	final int parseRelativeDay(String text)
	{
	  int i;
	  if (localNames != null)
	    for (i = 0; ; i++)
	      if (i < localNames.length)
	      {
	        // The text is lower-cased in every round, but only the first round changes it. An
	        // empty text is a prefix of every name, so with names present it matches entry 0 and
	        // gives 0 - 365 = -365.
	        text = text.toLowerCase();
	        if (localNames[i].toLowerCase().startsWith(text))
	          return i - 365;
	      }
	      else
	        try
	        {
	          // Past the last name the text is read as a number, and the loop variable is reused
	          // to hold the result.
	          i = Integer.parseInt(text);
	          return i;
	        }
	        catch (NumberFormatException e)
	        {
	          return -365;
	        }
	  // Reached only when localNames is null: "7" gives 7, and "-" or any other unreadable text
	  // gives -365.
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
	 * Used for the hour field. A name match gives its index + 1, and with names present an
	 * unreadable text gives 1.
	 */
	final int parseMonth(String text) {
		if (localNames != null) {

			for (int i = 0; i < localNames.length; i++) {
				text = text.toLowerCase();
				if (localNames[i].toLowerCase().startsWith(text))
					return i + 1;
			}
			try {
				return Integer.parseInt(text);
			} catch (NumberFormatException e) {
				return 1;
			}
		}
		// With localNames null the text goes straight to Integer.parseInt, so a non-number throws
		// NumberFormatException to the caller.
		return Integer.parseInt(text);
	}

	/**
	 * Used for the minute field: a name match gives its index, and with names present an
	 * unreadable text gives 0.
	 */
	final int parseIndex(String text) {
		if (localNames != null) {

			for (int i = 0; i < localNames.length; i++) {
				text = text.toLowerCase();
				if (localNames[i].toLowerCase().startsWith(text))
					return 0 + i;
			}
			try {
				return Integer.parseInt(text);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		// With localNames null a non-number throws NumberFormatException to the caller.
		return Integer.parseInt(text);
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
	 /**
	  * Days from the anniversary, -365 to 365: negative before it, positive after it, 0 the day
	  * itself.
	  */
	 int day;
	 /**
	  * Kept from 1 to 12 by the arrows and the text watcher; amPm says which half of the day it is
	  * in.
	  */
	 int hour;
	 int minute;
	 Button amPmButton;
	 Button setButton;
	 Button cancelButton;
	 /**
	  * The swaps compare against "AM", so any value other than "AM" becomes "AM" on the next swap.
	  */
	 String amPm = "AM"; 
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
	   super.onCreate(savedInstanceState);
	   // requestWindowFeature must run before
	   // setContentView, or Android throws.
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	   setContentView(R.layout.datepicker_anniversary_alarm);
	   resources = getResources();
	   // When the number picker popup setting is 1, the keyboard opens with the window and the
	   // window pans instead of resizing.
	   if (BaseCalendarActivity.Companion.getNumberPickerPopupFor(this) == 1)
	     getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	   handler = new Handler();
	   dateHelper = new DateTextFormatter(this);
	   // Missing number extras read as 0; the no-alarm branch below replaces all four values.
	   hour = getIntent().getIntExtra("savedAlarmHour", 0);
	   minute = getIntent().getIntExtra("savedAlarmMinute", 0);
	   day = getIntent().getIntExtra("savedAlarmDay", 0);
	   amPm = getIntent().getStringExtra("amPm");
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
	     // Worked example: a saved -3 becomes -(-3 + 1) = 2, two days after; a saved -2 becomes 1.
	     day = -(day + 1);
	   }
	   else
	   {
	     // A saved 5 becomes -5, five days before; 0 stays 0, the day itself.
	     day = -day;
	   }
	   findViews();
	   amPmButton.setText(amPm);
	   dayEdit.setText(Integer.toString(day));
	   hourEdit.setText(Integer.toString(hour));
	   minuteEdit.setText(Integer.toString(minute));
	   setButton.setText(resources.getString(R.string.set_mean_establish));
	   cancelButton.setText(resources.getString(R.string.cancel));
	   // The fields were filled before addTextWatchers, so those setText calls reached no watcher;
	   // the first title is therefore built here by hand.
	   updateLabel();
	   addTextWatchers();
	   // Each range filter must be assigned before its delegating filter is built, because the
	   // delegating filter takes the field's current value in its constructor; swapping the two
	   // lines would give it null.
	   dayFilter = new AlarmDayFilter(this);
	   AlarmDayEditFilter dayEditFilter = new AlarmDayEditFilter(this);

	   // setFilters replaces any filters the field already had, such as ones from the layout, so
	   // each field ends with just its delegating filter.
	   dayEdit.setFilters(new InputFilter[] { dayEditFilter });
	   hourFilter = new AlarmHourFilter(this);
	   AlarmHourEditFilter hourEditFilter = new AlarmHourEditFilter(this);
	   hourEdit.setFilters(new InputFilter[] { hourEditFilter });
	   minuteFilter = new AlarmMinuteFilter(this);
	   AlarmMinuteEditFilter minuteEditFilter = new AlarmMinuteEditFilter(this);
	   minuteEdit.setFilters(new InputFilter[] { minuteEditFilter });
	   // On focus loss these write the stored value back into the field.
	   dayEdit.setOnFocusChangeListener(new AlarmDayFocusListener(this));
	   hourEdit.setOnFocusChangeListener(new AlarmHourFocusListener(this));
	   minuteEdit.setOnFocusChangeListener(new AlarmMinuteFocusListener(this));
	   // Each arrow gets four listeners: a click steps once, a long click starts the repeat, and
	   // the touch and key listeners clear the held flag on release.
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
	 
	  /**
	   * Must run after setContentView, since findViewById searches the layout that call inflated.
	   */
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

	  /**
	   * Called only after the fields hold their first text, so that text does not reach the
	   * watchers.
	   */
	  private void addTextWatchers()
	  {
	    dayEdit.addTextChangedListener(new AlarmDayTextWatcher(this));
	    hourEdit.addTextChangedListener(new AlarmHourTextWatcher(this));
	    minuteEdit.addTextChangedListener(new AlarmMinuteTextWatcher(this));
	  }

	  /**
	   * Built from the stored fields, not from the edit texts. For example, day -3, hour 9, minute
	   * 5 and AM give the before-days plural for 3, then ", ", then the time text filled from
	   * "AM", 9 and "05".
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
	    // getQuantityString picks the plural form for the count and String.format fills it in; a
	    // negative day is passed as its positive count.
	    if (i == 0)
	      dayText = resources.getString(R.string.the_day);
	    else if (i > 0)
	      dayText = String.format(resources.getQuantityString(R.plurals.later_x_day, i), new Object[] { Integer.valueOf(i) });
	    else
	      dayText = String.format(resources.getQuantityString(R.plurals.before_x_day, -i), new Object[] { Integer.valueOf(-i) });
	    // The day text always comes first, joined to the time by a comma and a space.
	    titleView.setText(dayText + ", " + timeText);
	  }

    /**
     * The arrows step a field by delta from its typed text, or from the stored value when the
     * field is empty, wrapping at the field's bounds: days from 365 before to 365 after, hours 1 to
     * 12 and minutes 0 to 59. The text watcher then stores the value and updates the label.
     */
    final void stepDay(int delta) {
        // A lone "-" is the start of a negative number and cannot be parsed, so in that case the
        // stored day is stepped instead.
        if (!dayEdit.getText().toString().equals("") && !dayEdit.getText().toString().equals("-"))
            day = parseRelativeDay(dayEdit.getText().toString());
        day += delta;
        // Wraps to the other end: 365 + 1 gives -365, and -365 - 1 gives 365.
        if (day > 365)
            day = -365;
        else if (day < -365)
            day = 365;
        // The day watcher then stores this value again and rebuilds the label.
        dayEdit.setText(Integer.toString(day));
    }

    /**
     * Stepping from 11 up to 12, or from 12 down to 11, crosses noon or midnight, so AM and PM
     * swap as in MyTimePicker.
     */
    final void stepHour(int delta) {
        // Typed text is preferred over the stored hour; an empty field steps the stored one.
        if (!hourEdit.getText().toString().equals(""))
            hour = parseMonth(hourEdit.getText().toString());
        hour += delta;
        if (hour > 12)
            hour = 1;
        else if (hour < 1)
            hour = 12;
        // The check runs after the wrap, so 12 + 1 gives 1 with no swap, and 1 - 1 gives 12 with
        // no swap.
        if ((delta > 0 && hour == 12) || (delta < 0 && hour == 11)) {
            amPm = amPm.equals("AM") ? "PM" : "AM";
            amPmButton.setText(amPm);
        }
        // amPm is already swapped before this setText, so the label that the watcher rebuilds
        // shows the new half of the day.
        hourEdit.setText(Integer.toString(hour));
    }

    final void stepMinute(int delta) {
        if (!minuteEdit.getText().toString().equals(""))
            minute = parseIndex(minuteEdit.getText().toString());
        minute += delta;
        // 59 + 1 wraps to 0, and 0 - 1 wraps to 59.
        if (minute > 59)
            minute = 0;
        else if (minute < 0)
            minute = 59;
        // The minute watcher stores the value and rebuilds the label, which pads it to two digits.
        minuteEdit.setText(Integer.toString(minute));
    }

    /**
     * The arrow listeners: a click clears the field's focus, so a half-typed value is settled
     * first, and steps the field once; a long press holds the arrow until release.
     */
    static final class AlarmDayUpClickListener extends PickerListeners.OnClick {
        AlarmDayUpClickListener(DatePickerAnniversaryAlarm activity) {
            super(() -> {
                // If the field had focus, clearing it runs the focus listener, which writes the
                // stored day back. stepDay then starts from an accepted value rather than from
                // half-typed text.
                activity.dayEdit.clearFocus();
                activity.stepDay(1);
            });
        }
    }

    static final class AlarmDayUpTouchListener extends PickerListeners.OnRelease {
        AlarmDayUpTouchListener(DatePickerAnniversaryAlarm activity) {
            // Clearing the flag ends the repeat: on its next run the runnable no longer steps this
            // field, and it stops reposting once no flag is left.
            super(() -> activity.dayUpHeld = false);
        }
    }

    static final class AlarmDayUpKeyListener extends PickerListeners.OnRelease {
        AlarmDayUpKeyListener(DatePickerAnniversaryAlarm activity) {
            super(() -> activity.dayUpHeld = false);
        }
    }

    static final class AlarmDayUpLongClickListener extends PickerListeners.OnHold {
        AlarmDayUpLongClickListener(DatePickerAnniversaryAlarm activity) {
            super(() -> {
                activity.dayEdit.clearFocus();
                activity.dayUpHeld = true;
                // The runnable is posted rather than called, so the long click returns first; the
                // first step comes when the handler runs it.
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class AlarmDayDownClickListener extends PickerListeners.OnClick {
        AlarmDayDownClickListener(DatePickerAnniversaryAlarm activity) {
            super(() -> {
                activity.dayEdit.clearFocus();
                activity.stepDay(-1);
            });
        }
    }

    static final class AlarmDayDownTouchListener extends PickerListeners.OnRelease {
        AlarmDayDownTouchListener(DatePickerAnniversaryAlarm activity) {
            super(() -> activity.dayDownHeld = false);
        }
    }

    static final class AlarmDayDownKeyListener extends PickerListeners.OnRelease {
        AlarmDayDownKeyListener(DatePickerAnniversaryAlarm activity) {
            super(() -> activity.dayDownHeld = false);
        }
    }

    static final class AlarmDayDownLongClickListener extends PickerListeners.OnHold {
        AlarmDayDownLongClickListener(DatePickerAnniversaryAlarm activity) {
            super(() -> {
                activity.dayEdit.clearFocus();
                activity.dayDownHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class AlarmHourUpClickListener extends PickerListeners.OnClick {
        AlarmHourUpClickListener(DatePickerAnniversaryAlarm activity) {
            super(() -> {
                activity.hourEdit.clearFocus();
                activity.stepHour(1);
            });
        }
    }

    static final class AlarmHourUpTouchListener extends PickerListeners.OnRelease {
        AlarmHourUpTouchListener(DatePickerAnniversaryAlarm activity) {
            super(() -> activity.hourUpHeld = false);
        }
    }

    static final class AlarmHourUpKeyListener extends PickerListeners.OnRelease {
        AlarmHourUpKeyListener(DatePickerAnniversaryAlarm activity) {
            super(() -> activity.hourUpHeld = false);
        }
    }

    static final class AlarmHourUpLongClickListener extends PickerListeners.OnHold {
        AlarmHourUpLongClickListener(DatePickerAnniversaryAlarm activity) {
            super(() -> {
                activity.hourEdit.clearFocus();
                activity.hourUpHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class AlarmHourDownClickListener extends PickerListeners.OnClick {
        AlarmHourDownClickListener(DatePickerAnniversaryAlarm activity) {
            super(() -> {
                activity.hourEdit.clearFocus();
                activity.stepHour(-1);
            });
        }
    }

    static final class AlarmHourDownTouchListener extends PickerListeners.OnRelease {
        AlarmHourDownTouchListener(DatePickerAnniversaryAlarm activity) {
            super(() -> activity.hourDownHeld = false);
        }
    }

    static final class AlarmHourDownKeyListener extends PickerListeners.OnRelease {
        AlarmHourDownKeyListener(DatePickerAnniversaryAlarm activity) {
            super(() -> activity.hourDownHeld = false);
        }
    }

    static final class AlarmHourDownLongClickListener extends PickerListeners.OnHold {
        AlarmHourDownLongClickListener(DatePickerAnniversaryAlarm activity) {
            super(() -> {
                activity.hourEdit.clearFocus();
                activity.hourDownHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class AlarmMinuteUpClickListener extends PickerListeners.OnClick {
        AlarmMinuteUpClickListener(DatePickerAnniversaryAlarm activity) {
            super(() -> {
                activity.minuteEdit.clearFocus();
                activity.stepMinute(1);
            });
        }
    }

    static final class AlarmMinuteUpTouchListener extends PickerListeners.OnRelease {
        AlarmMinuteUpTouchListener(DatePickerAnniversaryAlarm activity) {
            super(() -> activity.minuteUpHeld = false);
        }
    }

    static final class AlarmMinuteUpKeyListener extends PickerListeners.OnRelease {
        AlarmMinuteUpKeyListener(DatePickerAnniversaryAlarm activity) {
            super(() -> activity.minuteUpHeld = false);
        }
    }

    static final class AlarmMinuteUpLongClickListener extends PickerListeners.OnHold {
        AlarmMinuteUpLongClickListener(DatePickerAnniversaryAlarm activity) {
            super(() -> {
                activity.minuteEdit.clearFocus();
                activity.minuteUpHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    static final class AlarmMinuteDownClickListener extends PickerListeners.OnClick {
        AlarmMinuteDownClickListener(DatePickerAnniversaryAlarm activity) {
            super(() -> {
                activity.minuteEdit.clearFocus();
                activity.stepMinute(-1);
            });
        }
    }

    static final class AlarmMinuteDownTouchListener extends PickerListeners.OnRelease {
        AlarmMinuteDownTouchListener(DatePickerAnniversaryAlarm activity) {
            super(() -> activity.minuteDownHeld = false);
        }
    }

    static final class AlarmMinuteDownKeyListener extends PickerListeners.OnRelease {
        AlarmMinuteDownKeyListener(DatePickerAnniversaryAlarm activity) {
            super(() -> activity.minuteDownHeld = false);
        }
    }

    static final class AlarmMinuteDownLongClickListener extends PickerListeners.OnHold {
        AlarmMinuteDownLongClickListener(DatePickerAnniversaryAlarm activity) {
            super(() -> {
                activity.minuteEdit.clearFocus();
                activity.minuteDownHeld = true;
                activity.handler.post(activity.updateRunnable);
            });
        }
    }

    /**
     * Steps each held field once per run and runs again 110 ms later while an arrow is held.
     */
    static final class AlarmUpdateRunnable implements Runnable {
        final DatePickerAnniversaryAlarm activity;

        AlarmUpdateRunnable(DatePickerAnniversaryAlarm activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The six checks are independent, so two held arrows step both of their fields in the
            // same run.
            if (activity.dayUpHeld)
                activity.stepDay(1);
            if (activity.dayDownHeld)
                activity.stepDay(-1);
            if (activity.hourUpHeld)
                activity.stepHour(1);
            if (activity.hourDownHeld)
                activity.stepHour(-1);
            if (activity.minuteUpHeld)
                activity.stepMinute(1);
            if (activity.minuteDownHeld)
                activity.stepMinute(-1);
            // The runnable reposts only while some flag is set, so the loop ends by itself once
            // every arrow is released.
            if (activity.dayUpHeld || activity.dayDownHeld || activity.hourUpHeld || activity.hourDownHeld || activity.minuteUpHeld || activity.minuteDownHeld)
                activity.handler.postDelayed(this, 110L);
        }
    }

    /**
     * The day range filter also takes a leading '-' (allowedChars), so days before can be typed;
     * it accepts the text while it stays a whole number from -365 to 365.
     */
    static final class AlarmDayFilter extends PickerListeners.DigitRange {
        AlarmDayFilter(DatePickerAnniversaryAlarm activity) {
            // Because && binds tighter than ||, this reads as: a lone "-", or a signed whole
            // number inside the range. For example, "-12" gives -12 and passes, "400" gives 400
            // and fails, and "1-2" fails the pattern.
            super(text -> text.equals("-") || text.matches("-?[0-9]+")
                    && activity.parseRelativeDay(text) >= -365 && activity.parseRelativeDay(text) <= 365);
        }

        @Override
        protected char[] getAcceptedChars() {
            return allowedChars;
        }

        @Override
        public int getInputType() {
            // The signed number input type lets the keyboard offer a minus key.
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        }
    }

    /**
     * The hour and minute filters accept typed digits while the value stays at or below 12 and 59.
     */
    static final class AlarmHourFilter extends PickerListeners.DigitRange {
        AlarmHourFilter(DatePickerAnniversaryAlarm activity) {
            // Only the upper bound is checked here: "13" gives 13 and fails, while "0" passes but
            // is left unstored by the watcher, which needs 1 to 12.
            super(text -> activity.parseMonth(text) <= 12);
        }
    }

    static final class AlarmMinuteFilter extends PickerListeners.DigitRange {
        AlarmMinuteFilter(DatePickerAnniversaryAlarm activity) {
            // For example, "60" gives 60 and fails, while "5" passes.
            super(text -> activity.parseIndex(text) <= 59);
        }
    }

    /**
     * The filters of the fields hand every edit to the range filter stored before them.
     */
    static final class AlarmDayEditFilter extends PickerListeners.Delegating {
        AlarmDayEditFilter(DatePickerAnniversaryAlarm activity) {
            super(activity.dayFilter);
        }
    }

    static final class AlarmHourEditFilter extends PickerListeners.Delegating {
        AlarmHourEditFilter(DatePickerAnniversaryAlarm activity) {
            super(activity.hourFilter);
        }
    }

    static final class AlarmMinuteEditFilter extends PickerListeners.Delegating {
        AlarmMinuteEditFilter(DatePickerAnniversaryAlarm activity) {
            super(activity.minuteFilter);
        }
    }

    /**
     * Leaving a field shows its stored value again, so an empty or out-of-range text is put
     * back.
     */
    static final class AlarmDayFocusListener extends PickerListeners.OnFocusLoss {
        AlarmDayFocusListener(DatePickerAnniversaryAlarm activity) {
            // This setText also runs the day watcher, which stores the same value again.
            super(() -> activity.dayEdit.setText(Integer.toString(activity.day)));
        }
    }

    static final class AlarmHourFocusListener extends PickerListeners.OnFocusLoss {
        AlarmHourFocusListener(DatePickerAnniversaryAlarm activity) {
            super(() -> activity.hourEdit.setText(Integer.toString(activity.hour)));
        }
    }

    static final class AlarmMinuteFocusListener extends PickerListeners.OnFocusLoss {
        AlarmMinuteFocusListener(DatePickerAnniversaryAlarm activity) {
            super(() -> activity.minuteEdit.setText(Integer.toString(activity.minute)));
        }
    }

    /**
     * A typed value inside the field's range is stored and the label rebuilt.
     */
    static final class AlarmDayTextWatcher extends PickerListeners.OnTextEntered {
        AlarmDayTextWatcher(DatePickerAnniversaryAlarm activity) {
            super(text -> {
                // A lone "-" is left unstored, so the stored day keeps its value while a negative
                // number is being typed.
                if (text.equals("-"))
                    return;
                int value = activity.parseRelativeDay(text);
                // parseRelativeDay gives -365 for text it cannot read, which is inside this range,
                // so such text stores -365.
                if (value >= -365 && value <= 365) {
                    activity.day = value;
                    activity.updateLabel();
                }
            });
        }
    }

    static final class AlarmHourTextWatcher extends PickerListeners.OnTextEntered {
        AlarmHourTextWatcher(DatePickerAnniversaryAlarm activity) {
            super(text -> {
                // An hour of 0 or above 12 is left unstored; leaving the field then puts the
                // stored hour back.
                int value = activity.parseMonth(text);
                if (value >= 1 && value <= 12) {
                    activity.hour = value;
                    activity.updateLabel();
                }
            });
        }
    }

    static final class AlarmMinuteTextWatcher extends PickerListeners.OnTextEntered {
        AlarmMinuteTextWatcher(DatePickerAnniversaryAlarm activity) {
            super(text -> {
                int value = activity.parseIndex(text);
                if (value >= 0 && value <= 59) {
                    activity.minute = value;
                    activity.updateLabel();
                }
            });
        }
    }

    /**
     * Swaps AM and PM.
     */
    static final class AlarmAmPmClickListener extends PickerListeners.OnClick {
        AlarmAmPmClickListener(DatePickerAnniversaryAlarm activity) {
            super(() -> {
                // No field text changes here, so the title is rebuilt directly rather than through
                // a watcher.
                activity.amPm = activity.amPm.equals("AM") ? "PM" : "AM";
                activity.amPmButton.setText(activity.amPm);
                activity.updateLabel();
            });
        }
    }

    /**
     * Set returns savedAlarmDay, savedAlarmHour (1 to 12), savedAlarmMinute and amPm. The day is saved
     * the way onCreate reads it: a day after (e.g. 2) as -(2 + 1) = -3, a day before (e.g. -5) as 5
     * and the day itself as 0.
     */
    static final class AlarmSetClickListener extends PickerListeners.OnClick {
        AlarmSetClickListener(DatePickerAnniversaryAlarm activity) {
            super(() -> {
                activity.getIntent().putExtra("savedAlarmDay", activity.day > 0 ? -(activity.day + 1) : -activity.day);
                activity.getIntent().putExtra("savedAlarmHour", activity.hour);
                activity.getIntent().putExtra("savedAlarmMinute", activity.minute);
                activity.getIntent().putExtra("amPm", activity.amPm);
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

    static final class AlarmCancelClickListener extends PickerListeners.OnClick {
        AlarmCancelClickListener(DatePickerAnniversaryAlarm activity) {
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
