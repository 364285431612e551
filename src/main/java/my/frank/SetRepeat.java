/*
 * Runs a dialog-style screen where the user edits a recurrence rule: how often it repeats, the
 * interval, which weekdays or which monthly mode, and how it ends. The rule is held in four
 * strings (frequency, interval, countOrUntil, byDayOrMonthDay), each a KEY=VALUE fragment in the
 * iCalendar recurrence style. Every spinner, toggle, radio and result handler rewrites one of them
 * and then redraws the title through repeatHelper.buildRepeatTitle. onCreate binds views,
 * localizes labels, loads values from launchIntent and only then attaches listeners. The Set
 * button writes the fragments and title back into launchIntent under the same extra keys that
 * restoreFromIntent reads, so the screen can be reopened in modify mode with the same values.
 */
package my.Frank;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import my.Frank.util.TimeTextFormatter;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * One instance serves as the listener for the spinners, buttons, toggles and radio group, and each
 * callback tells the source apart by view id.
 */
public class SetRepeat extends BaseActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener,RadioGroup.OnCheckedChangeListener{
	RelativeLayout weeklyLayout;
	RelativeLayout monthlyLayout;
	TextView titleView;
	TextView repeatsLabel;
	TextView repeatEveryLabel;
	TextView repeatEveryText;
	TextView weekLabel;
	TextView endsLabel;
	TextView monthlyRepeatByLabel;
	Spinner repeatsSpinner;
	Spinner repeatEverySpinner;
	ToggleButton sundayToggle;
	ToggleButton mondayToggle;
	ToggleButton tuesdayToggle;
	ToggleButton wednesdayToggle;
	ToggleButton thursdayToggle;
	ToggleButton fridayToggle;
	ToggleButton saturdayToggle;
	ToggleButton allDaysToggle;
	RadioGroup monthlyRadioGroup;
	RadioButton dayOfMonthRadio;
	RadioButton dayOfWeekRadio;
	Button endsButton;
	Button setButton;
	Button cancelButton;

	Resources resources;
	
	/**
	 * Time of the first occurrence, read from launchIntent. It sets the default weekday toggle,
	 * the BYMONTHDAY day, the monthly BYDAY rule and every title.
	 */
	long startMillis;
	/**
	 * Stays -1 until a result with request code 1 supplies an end time in millis.
	 */
	long untilMillis = -1;

	/**
	 * Each rule fragment is null when that part is absent; the code reads the text after '=', so
	 * any non-null value must contain '='.
	 */
	String frequency;
	String interval;
	String countOrUntil;
	String byDayOrMonthDay;

	/**
	 * Builds rule fragments and the localized texts (title, occurrences, dates, repeat-every) for
	 * this screen.
	 */
	TimeTextFormatter repeatHelper;

	/**
	 * Must run after setContentView in onCreate, since findViewById only finds views in the
	 * inflated layout.
	 */
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.TextViewTitle);
		repeatsLabel = (TextView) findViewById(R.id.textViewRepeats);
		repeatEveryLabel = (TextView) findViewById(R.id.textViewRepeatEvery);
		weekLabel = (TextView) findViewById(R.id.textViewWeek);
		endsLabel = (TextView) findViewById(R.id.textViewEnds);
		repeatEveryText = (TextView) findViewById(R.id.textViewRepeatEveryString);
		monthlyRepeatByLabel = (TextView) findViewById(R.id.textViewMonthlyRepeatBy);
		
		endsButton = (Button) findViewById(R.id.buttonEnds);
		setButton = (Button) findViewById(R.id.ButtonSet);
		cancelButton = (Button) findViewById(R.id.ButtonCancel);

		repeatsSpinner = (Spinner) findViewById(R.id.spinnerRepeats);
		repeatEverySpinner = (Spinner) findViewById(R.id.spinnerRepeatEvery);
		
		sundayToggle = (ToggleButton) findViewById(R.id.toggleButtonSun);
		mondayToggle = (ToggleButton) findViewById(R.id.toggleButtonMon);
		tuesdayToggle = (ToggleButton) findViewById(R.id.toggleButtonTue);
		wednesdayToggle = (ToggleButton) findViewById(R.id.toggleButtonWed);
		thursdayToggle = (ToggleButton) findViewById(R.id.toggleButtonThu);
		fridayToggle = (ToggleButton) findViewById(R.id.toggleButtonFri);
		saturdayToggle = (ToggleButton) findViewById(R.id.toggleButtonSat);
		allDaysToggle = (ToggleButton) findViewById(R.id.toggleButtonAll);

	    weeklyLayout = (RelativeLayout) findViewById(R.id.relativeLayoutWeekly);
	    monthlyLayout = (RelativeLayout) findViewById(R.id.relativeLayoutMonthly);
	    monthlyRadioGroup = (RadioGroup) findViewById(R.id.radioGroupMonthly);
	    dayOfMonthRadio = (RadioButton) findViewById(R.id.radioButtonDayOfTheMonth);
	    dayOfWeekRadio = (RadioButton) findViewById(R.id.radioButtonDayOfTheWeek);
	    
	}

	// localize labels
	private void setLabels(){
		// Each label gets a trailing colon after its localized text.
		repeatsLabel.setText(resources.getString(R.string.repeats) + ":");
		repeatEveryLabel.setText(resources.getString(R.string.repeat_every) + ":");
		weekLabel.setText(resources.getString(R.string.weeks)+":");
		endsLabel.setText(resources.getString(R.string.ends)+":");
		monthlyRepeatByLabel.setText(resources.getString(R.string.repeat_by)+":");
		
		setButton.setText(resources.getString(R.string.set_mean_establish));
		cancelButton.setText(resources.getString(R.string.cancel));
		
		// 本地化
    	sundayToggle.setText(resources.getString(R.string.sun));
    	// A ToggleButton replaces its text with textOn or textOff whenever its checked state
    	// changes, so all three are set to keep the day name shown in both states.
    	sundayToggle.setTextOff(resources.getString(R.string.sun));
    	sundayToggle.setTextOn(resources.getString(R.string.sun));
    	mondayToggle.setText(resources.getString(R.string.mon));
    	mondayToggle.setTextOff(resources.getString(R.string.mon));
    	mondayToggle.setTextOn(resources.getString(R.string.mon));
    	tuesdayToggle.setText(resources.getString(R.string.tue));
    	tuesdayToggle.setTextOff(resources.getString(R.string.tue));
    	tuesdayToggle.setTextOn(resources.getString(R.string.tue));
    	wednesdayToggle.setText(resources.getString(R.string.wed));
    	wednesdayToggle.setTextOff(resources.getString(R.string.wed));
    	wednesdayToggle.setTextOn(resources.getString(R.string.wed));
    	thursdayToggle.setText(resources.getString(R.string.thu));
    	thursdayToggle.setTextOff(resources.getString(R.string.thu));
    	thursdayToggle.setTextOn(resources.getString(R.string.thu));
    	fridayToggle.setText(resources.getString(R.string.fri));
    	fridayToggle.setTextOff(resources.getString(R.string.fri));
    	fridayToggle.setTextOn(resources.getString(R.string.fri));
    	saturdayToggle.setText(resources.getString(R.string.sat));
    	saturdayToggle.setTextOff(resources.getString(R.string.sat));
    	saturdayToggle.setTextOn(resources.getString(R.string.sat));
    	allDaysToggle.setText(resources.getString(R.string.all));
    	allDaysToggle.setTextOff(resources.getString(R.string.all));
    	allDaysToggle.setTextOn(resources.getString(R.string.all));
    	
		dayOfMonthRadio.setText(resources.getString(R.string.day_of_the_month));
		dayOfWeekRadio.setText(resources.getString(R.string.day_of_the_week));
	}
	
	private void initValues(){
		// Falls back to 0 (the epoch) when the extra is missing.
		startMillis = launchIntent.getLongExtra("currentFirstDateTimeInMillis", 0);
		
		// The order here fixes the positions 0 to 3 (daily, weekly, monthly, yearly) that
		// onItemSelected and restoreFromIntent rely on.
		String itemsForRepeats[] = { resources.getString(R.string.daily), resources.getString(R.string.weekly),
				resources.getString(R.string.monthly), resources.getString(R.string.yearly) };
		PrioritySpinnerAdapter repeatsAdapter = new PrioritySpinnerAdapter(this,
				android.R.layout.simple_spinner_item, itemsForRepeats);
		repeatsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repeatsSpinner.setAdapter(repeatsAdapter);
		
		// Thirty entries "1" to "30", so position p stands for interval p+1; for example, position
		// 2 shows "3".
		String itemsForRepeatEvery[] = new String[30];
		for (int i = 0; i < itemsForRepeatEvery.length; i++) {
			itemsForRepeatEvery[i] = Integer.toString(i + 1);
		}

		PrioritySpinnerAdapter repeatEveryAdapter = new PrioritySpinnerAdapter(
				this, android.R.layout.simple_spinner_item, itemsForRepeatEvery);
		repeatEveryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repeatEverySpinner.setAdapter(repeatEveryAdapter);
		
		// Modify mode restores the passed rule; otherwise a new rule starts from both spinners'
		// current selections and never ends.
		if (launchIntent.getBooleanExtra("isModify", false)) { // modify
			restoreFromIntent();
		} else { // establish
			endsButton.setText(resources.getString(R.string.never_for_ends));
			frequency = repeatHelper.frequencyRule(repeatsSpinner
					.getSelectedItemPosition());
			interval = repeatHelper.intervalRule(Integer.parseInt(repeatEverySpinner
					.getSelectedItem().toString()));
			
			// Pre-checks the weekday of the start date so weekly mode starts with that day;
			// byDayOrMonthDay stays null until a control changes it.
			Calendar calendarStart = Calendar.getInstance();
			calendarStart.setTimeInMillis(startMillis);
			switch (calendarStart.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				sundayToggle.setChecked(true);
				break;

			case Calendar.MONDAY:
				mondayToggle.setChecked(true);
				break;

			case Calendar.TUESDAY:
				tuesdayToggle.setChecked(true);
				break;

			case Calendar.WEDNESDAY:
				wednesdayToggle.setChecked(true);
				break;

			case Calendar.THURSDAY:
				thursdayToggle.setChecked(true);
				break;

			case Calendar.FRIDAY:
				fridayToggle.setChecked(true);
				break;

			case Calendar.SATURDAY:
				saturdayToggle.setChecked(true);
				break;

			default:
				break;
			}
		}
		// buildRepeatSummary splits frequency, so this relies on one of the branches above having
		// set it.
		repeatEveryText.setText(buildRepeatSummary());
		titleView.setText(repeatHelper.buildRepeatTitle(frequency,
				interval, countOrUntil, byDayOrMonthDay,startMillis));
	}

	/**
	 * Copies each rule extra only when it is present, then drives the spinners, toggles, radios
	 * and ends text from the restored strings.
	 */
	private void restoreFromIntent() {
		/* states restoration */
		if (launchIntent.getStringExtra("rruleFREQ")!=null) {
			frequency = launchIntent.getStringExtra("rruleFREQ");
		}
		
		if (launchIntent.getStringExtra("rruleCOUNTOrUNTIL")!=null) {
			countOrUntil = launchIntent.getStringExtra("rruleCOUNTOrUNTIL");
		}
		
		if (launchIntent.getStringExtra("rruleINTERVAL")!=null) {
			interval = launchIntent.getStringExtra("rruleINTERVAL");
		}
		
		if (launchIntent.getStringExtra("rruleBYDAYOrBYMONTHDAY")!=null) {
			byDayOrMonthDay = launchIntent.getStringExtra("rruleBYDAYOrBYMONTHDAY");
		}
		
		/* UI components initialization */
		if (frequency != null) {
			// Compares the value after '='; for example, a frequency ending in "=WEEKLY" selects
			// position 1.
			if (frequency.split("=")[1].equals("DAILY")) {
				repeatsSpinner.setSelection(0);
			} else if (frequency.split("=")[1].equals("WEEKLY")) {
				repeatsSpinner.setSelection(1);
				String[] currentDays;
				// "BYDAY=MO,WE" gives ["MO","WE"], and "BYDAY=FR" takes the else branch and gives
				// ["FR"].
				if (byDayOrMonthDay!=null&&byDayOrMonthDay.split("=")[1].split(",").length > 1) {
					currentDays = byDayOrMonthDay.split("=")[1].split(",");
				} else {
					currentDays = new String[]{byDayOrMonthDay.split("=")[1]};
				}
				
				for (int i = 0; i < currentDays.length; i++) {
					if (currentDays[i].equals("SU")) {
						sundayToggle.setChecked(true);
					} else if (currentDays[i].equals("MO")) {
						mondayToggle.setChecked(true);
					} else if (currentDays[i].equals("TU")) {
						tuesdayToggle.setChecked(true);
					} else if (currentDays[i].equals("WE")) {
						wednesdayToggle.setChecked(true);
					} else if (currentDays[i].equals("TH")) {
						thursdayToggle.setChecked(true);
					} else if (currentDays[i].equals("FR")) {
						fridayToggle.setChecked(true);
					} else if (currentDays[i].equals("SA")) {
						saturdayToggle.setChecked(true);
					}
				}
				// Mirrors a full week into the All toggle, matching what onClick does after a
				// manual toggle.
				if (sundayToggle.isChecked()&&mondayToggle.isChecked()&&tuesdayToggle.isChecked()&&wednesdayToggle.isChecked()
						&&thursdayToggle.isChecked()&&fridayToggle.isChecked()&&saturdayToggle.isChecked()) {
					allDaysToggle.setChecked(true);
				}
				
			} else if (frequency.split("=")[1].equals("MONTHLY")) {
				// The monthly radio is chosen from the key before '=': BYDAY means by weekday,
				// BYMONTHDAY means by date.
				if (byDayOrMonthDay.split("=")[0].equals("BYDAY")) {
					dayOfWeekRadio.setChecked(true);
				} else if (byDayOrMonthDay.split("=")[0].equals("BYMONTHDAY")) {
					dayOfMonthRadio.setChecked(true);
				}
				repeatsSpinner.setSelection(2);
			} else if (frequency.split("=")[1].equals("YEARLY")) {
				repeatsSpinner.setSelection(3);
			}
			
			// For every frequency except weekly, the start weekday is pre-checked, so switching to
			// weekly later already has one day selected.
			if (!frequency.split("=")[1].equals("WEEKLY")) {
				Calendar calendarStart = Calendar.getInstance();
				calendarStart.setTimeInMillis(startMillis);
				switch (calendarStart.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.SUNDAY:
					sundayToggle.setChecked(true);
					break;

				case Calendar.MONDAY:
					mondayToggle.setChecked(true);
					break;

				case Calendar.TUESDAY:
					tuesdayToggle.setChecked(true);
					break;

				case Calendar.WEDNESDAY:
					wednesdayToggle.setChecked(true);
					break;

				case Calendar.THURSDAY:
					thursdayToggle.setChecked(true);
					break;

				case Calendar.FRIDAY:
					fridayToggle.setChecked(true);
					break;

				case Calendar.SATURDAY:
					saturdayToggle.setChecked(true);
					break;

				default:
					break;
				}
			}
			
		}

		if (interval != null) {
			// An interval value of 3 selects position 2, which is item "3" in the 1 to 30 list.
			int currentIntervel = Integer.parseInt(interval.split("=")[1]);
			repeatEverySpinner.setSelection(currentIntervel - 1);
		}

		// COUNT shows an occurrences text, UNTIL shows a date, and a missing end shows the "never"
		// text.
		if (countOrUntil != null) {
			if (countOrUntil.split("=")[0].equals("COUNT")) {
				int countNumber = Integer.parseInt(countOrUntil
						.split("=")[1]);
				endsButton.setText(repeatHelper.occurrencesText(countNumber));
			} else if (countOrUntil.split("=")[0].equals("UNTIL")) {
				// Only year, month and day of the parsed UNTIL value are used; they are rebuilt in
				// a calendar in the current zone, so the button shows the stored calendar day.
				Time untilTime = new Time();
				untilTime.parse(countOrUntil.split("=")[1]);
				untilTime.timezone = "UTC";
				
				Calendar untilCalendar = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()));
				untilCalendar.clear();
				untilCalendar.set(Calendar.YEAR, untilTime.year);
				untilCalendar.set(Calendar.MONTH, untilTime.month);
				untilCalendar.set(Calendar.DAY_OF_MONTH, untilTime.monthDay);
				
				// Calendar months are zero-based, so 1 is added before formatting.
				endsButton.setText(repeatHelper.formatDate(
						untilCalendar.get(Calendar.YEAR),
						untilCalendar.get(Calendar.MONTH) + 1,
						untilCalendar.get(Calendar.DAY_OF_MONTH)));
			}
		} else {
			endsButton.setText(resources
					.getString(R.string.never_for_ends));
		}
	}

	/**
	 * Runs last in onCreate, after views and initial values are in place.
	 */
	private void bindListeners(){
		repeatsSpinner.setOnItemSelectedListener(this);
		repeatEverySpinner.setOnItemSelectedListener(this);
		endsButton.setOnClickListener(this);
		setButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		sundayToggle.setOnClickListener(this);
		mondayToggle.setOnClickListener(this);
		tuesdayToggle.setOnClickListener(this);
		wednesdayToggle.setOnClickListener(this);
		thursdayToggle.setOnClickListener(this);
		fridayToggle.setOnClickListener(this);
		saturdayToggle.setOnClickListener(this);
		allDaysToggle.setOnClickListener(this);
		monthlyRadioGroup.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Uses the day of the month of startMillis as seen by Time; a start on the 15th gives
	 * "BYMONTHDAY=15".
	 */
	private String buildMonthDayRule() {
        Time start = new Time();
        start.set(startMillis);
        int day = start.monthDay;

        String monthDayRule = "BYMONTHDAY=" + day;
		return monthDayRule;
	}

	/**
	 * Lists the checked days in Sunday to Saturday order as "BYDAY=..." and returns null when no
	 * day is checked.
	 */
	private String buildWeekDayRule() {
		String weekDayRule = "BYDAY=";
		
		if (sundayToggle.isChecked()) {
			weekDayRule = weekDayRule+"SU"+",";
		}
		if (mondayToggle.isChecked()) {
			weekDayRule = weekDayRule+"MO"+",";
		}
		if (tuesdayToggle.isChecked()) {
			weekDayRule = weekDayRule+"TU"+",";
		}
		if (wednesdayToggle.isChecked()) {
			weekDayRule = weekDayRule+"WE"+",";
		}
		if (thursdayToggle.isChecked()) {
			weekDayRule = weekDayRule+"TH"+",";
		}
		if (fridayToggle.isChecked()) {
			weekDayRule = weekDayRule+"FR"+",";
		}
		if (saturdayToggle.isChecked()) {
			// Saturday is last, so no comma follows it.
			weekDayRule = weekDayRule+"SA";
		}
		if (weekDayRule.equals("BYDAY=")) {
			weekDayRule = null;
		} else {
			// Strips the trailing comma left when Saturday is unchecked; for example, Monday and
			// Wednesday build "BYDAY=MO,WE," which becomes "BYDAY=MO,WE".
			if (weekDayRule.toCharArray()[weekDayRule.length()-1]==',') {
				weekDayRule = weekDayRule.substring(0, weekDayRule.length()-1);
			}
		}
		return weekDayRule;
	}

	/**
	 * Picks the plural resource by the frequency value (WEEKLY, MONTHLY, YEARLY, and day for DAILY
	 * or anything else) and fills in the interval number, using 1 when interval is null.
	 */
	private String buildRepeatSummary(){
		String summary = null;
		String localeFrequency = frequency.split("=")[1];
		if (localeFrequency.equals("WEEKLY")) {
			if (interval!=null) {
				int intervalNumber = Integer.parseInt(interval.split("=")[1]);
				summary = String.format(resources.getQuantityString(R.plurals.week, intervalNumber),intervalNumber);
			}else {
				summary = String.format(resources.getQuantityString(R.plurals.week, 1),1);
			}
		}else if(localeFrequency.equals("MONTHLY")) {
			if (interval!=null) {
				int intervalNumber = Integer.parseInt(interval.split("=")[1]);
				summary = String.format(resources.getQuantityString(R.plurals.month, intervalNumber),intervalNumber);
			}else {
				summary = String.format(resources.getQuantityString(R.plurals.month, 1),1);
			}
			
		}else if(localeFrequency.equals("YEARLY")) {
			if (interval!=null) {
				int intervalNumber = Integer.parseInt(interval.split("=")[1]);
				summary = String.format(resources.getQuantityString(R.plurals.year, intervalNumber),intervalNumber);
			}else {
				summary = String.format(resources.getQuantityString(R.plurals.year, 1),1);
			}
			
		}else {
			if (interval!=null) {
				int intervalNumber = Integer.parseInt(interval.split("=")[1]);
				summary = String.format(resources.getQuantityString(R.plurals.day, intervalNumber), intervalNumber);
			}else {
				summary = String.format(resources.getQuantityString(R.plurals.day, 1), 1);
			}
			
		}
		return summary;
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 returns an occurrence count and code 1 returns an end time; each sets
		// countOrUntil and refreshes the ends button and the title. Any result other than
		// RESULT_OK changes nothing.
		if (resultCode==RESULT_OK) {
			if (requestCode == 0) {
				// A missing count extra falls back to 2, giving "COUNT=2".
				int count = data.getIntExtra("count", 2);
				countOrUntil = "COUNT="+ count;
				
				endsButton.setText(repeatHelper.occurrencesText(count));
				titleView.setText(repeatHelper.buildRepeatTitle(frequency,
						interval, countOrUntil, byDayOrMonthDay,startMillis));
			} else if (requestCode == 1) {
				Time untilTime = new Time(Time.getCurrentTimezone());
				untilMillis = data.getLongExtra("dateTimeInMillis", 0);
				untilTime.set(untilMillis);
				
				// Only year, month and day are copied into a fresh Time, so the UNTIL value
				// carries that calendar day with the time fields left at their initial values.
				Calendar untilCalendar = Calendar.getInstance(TimeZone.getDefault());
				untilCalendar.setTimeInMillis(untilMillis);
				
				Time untilRealtime = new Time(Time.getCurrentTimezone());
				untilRealtime.year = untilCalendar.get(Calendar.YEAR);
				untilRealtime.month = untilCalendar.get(Calendar.MONTH);
				untilRealtime.monthDay = untilCalendar.get(Calendar.DAY_OF_MONTH);

				countOrUntil = "UNTIL="+ untilRealtime.format2445();
				
				// Time months are zero-based like Calendar months, so 1 is added for display.
				endsButton.setText(repeatHelper.formatDate(untilRealtime.year,
						untilRealtime.month + 1, untilRealtime.monthDay));
				titleView.setText(repeatHelper.buildRepeatTitle(frequency,
						interval, countOrUntil, byDayOrMonthDay,startMillis));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Checking a monthly radio replaces byDayOrMonthDay: by date gives BYMONTHDAY from the
		// start day, and by weekday gives repeatHelper's BYDAY rule for startMillis.
		if	(group.getId()==R.id.radioGroupMonthly) {
			if (checkedId==R.id.radioButtonDayOfTheMonth) {
				byDayOrMonthDay = buildMonthDayRule();
				titleView.setText(repeatHelper.buildRepeatTitle(frequency,
						interval, countOrUntil, byDayOrMonthDay,startMillis));
			} else if (checkedId==R.id.radioButtonDayOfTheWeek) {
				byDayOrMonthDay = repeatHelper.monthlyByDayRule(startMillis);
				titleView.setText(repeatHelper.buildRepeatTitle(frequency,
						interval, countOrUntil, byDayOrMonthDay,startMillis));
			}
		}
	}
	
	@Override
	public void onClick(View v){
		// Shows the three end choices (never, after X occurrences, until a date);
		// EndsOptionListener handles which item is picked.
		if (v.getId()==R.id.buttonEnds) {
			new AlertDialog.Builder(SetRepeat.this)
			.setTitle(resources
					.getString(R.string.ends))
			.setItems(
					new String[] {
							resources.getString(R.string.never_for_ends),
							resources
									.getString(
											R.string.after_x_occurrences,
											"X")
									+ "...",
							resources.getString(R.string.set_ends)
									+ "...", },
					new EndsOptionListener(this))
			.setNegativeButton(
					resources.getString(R.string.cancel), null)
			.show();
		} else if (v.getId()==R.id.toggleButtonSun
				||v.getId()==R.id.toggleButtonMon
				||v.getId()==R.id.toggleButtonTue
				||v.getId()==R.id.toggleButtonWed
				||v.getId()==R.id.toggleButtonThu
				||v.getId()==R.id.toggleButtonFri
				||v.getId()==R.id.toggleButtonSat) {
			// After any weekday click, All is checked only when all seven days are checked; both
			// other branches clear it.
			if (sundayToggle.isChecked()&&mondayToggle.isChecked()&&tuesdayToggle.isChecked()&&wednesdayToggle.isChecked()
					&&thursdayToggle.isChecked()&&fridayToggle.isChecked()&&saturdayToggle.isChecked()) {
				allDaysToggle.setChecked(true);
			} else if (!sundayToggle.isChecked()&&!mondayToggle.isChecked()&&!tuesdayToggle.isChecked()&&!wednesdayToggle.isChecked()
					&&!thursdayToggle.isChecked()&&!fridayToggle.isChecked()&&!saturdayToggle.isChecked()) {
				allDaysToggle.setChecked(false);
			} else {
				allDaysToggle.setChecked(false);
			}
			// Rebuilds the weekday rule from the toggles, which gives null when none is checked.
			byDayOrMonthDay = buildWeekDayRule();
			titleView.setText(repeatHelper.buildRepeatTitle(frequency,
					interval, countOrUntil, byDayOrMonthDay,startMillis));
		} else if (v.getId()==R.id.toggleButtonAll) {
			// Pushes All's new state to the seven days; setChecked does not fire their click
			// listeners, so the rule is rebuilt once here.
			boolean checkOrNot = allDaysToggle.isChecked();
			sundayToggle.setChecked(checkOrNot);
			mondayToggle.setChecked(checkOrNot);
			tuesdayToggle.setChecked(checkOrNot);
			wednesdayToggle.setChecked(checkOrNot);
			thursdayToggle.setChecked(checkOrNot);
			fridayToggle.setChecked(checkOrNot);
			saturdayToggle.setChecked(checkOrNot);
			
			byDayOrMonthDay = buildWeekDayRule();
			titleView.setText(repeatHelper.buildRepeatTitle(frequency,
					interval, countOrUntil, byDayOrMonthDay,startMillis));
		} else if (v.getId()==R.id.ButtonSet) {
			// A weekly rule with no day chosen is saved as every day, so a weekly result always
			// carries a BYDAY part.
			if (frequency.split("=")[1].equals("WEEKLY")
					&& !sundayToggle.isChecked() && !mondayToggle.isChecked()
					&& !tuesdayToggle.isChecked()
					&& !wednesdayToggle.isChecked()
					&& !thursdayToggle.isChecked()
					&& !fridayToggle.isChecked() && !saturdayToggle.isChecked()
					&& !allDaysToggle.isChecked()) {
				byDayOrMonthDay = "BYDAY=SU,MO,TU,WE,TH,FR,SA";
			}
			// Marks the close as coming from a button, before finish.
			closedByButton = true;
			// Results go back in launchIntent under the same keys that restoreFromIntent reads,
			// together with the visible title text.
			launchIntent.putExtra("rruleFREQ",frequency);
			launchIntent.putExtra("rruleCOUNTOrUNTIL",countOrUntil);
			launchIntent.putExtra("rruleINTERVAL",interval);
			launchIntent.putExtra("rruleBYDAYOrBYMONTHDAY",byDayOrMonthDay);
			launchIntent.putExtra("title",titleView.getText().toString());

			setResult(RESULT_OK, launchIntent);
			finish();
		} else if (v.getId()==R.id.ButtonCancel) {
			closedByButton = true;
			// Cancel returns launchIntent without writing any rule extras into it.
			setResult(RESULT_CANCELED, launchIntent);
			finish();
		}
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View v, int position, long id) {
		// Positions 0 to 3 match the order of itemsForRepeats. Each case updates the repeat-every
		// text from the current interval item, sets the weekday or monthly part and shows only the
		// matching layout.
		if (parent.getId() == R.id.spinnerRepeats) {
			switch (position) {
			case 0:
				repeatEveryText.setText(repeatHelper.repeatEveryText(position,
						Integer
								.parseInt(repeatEverySpinner.getSelectedItem()
										.toString())));
				// Daily and yearly rules carry no BYDAY or BYMONTHDAY part.
				byDayOrMonthDay = null;
				weeklyLayout.setVisibility(View.GONE);
				monthlyLayout.setVisibility(View.GONE);
				
				break;
			case 1:
				repeatEveryText.setText(repeatHelper.repeatEveryText(position,
						Integer
								.parseInt(repeatEverySpinner.getSelectedItem()
										.toString())));
				byDayOrMonthDay = buildWeekDayRule();
				weeklyLayout.setVisibility(View.VISIBLE);
				monthlyLayout.setVisibility(View.GONE);
				
				break;
			case 2:
				repeatEveryText.setText(repeatHelper.repeatEveryText(position,
						Integer
								.parseInt(repeatEverySpinner.getSelectedItem()
										.toString())));
				// When no radio is checked, getCheckedRadioButtonId returns -1, so byDayOrMonthDay
				// keeps its previous value.
				switch (monthlyRadioGroup.getCheckedRadioButtonId()) {
				case R.id.radioButtonDayOfTheMonth:
					byDayOrMonthDay = buildMonthDayRule();
					break;

				case R.id.radioButtonDayOfTheWeek:
					byDayOrMonthDay = repeatHelper.monthlyByDayRule(startMillis);
					break;

				default:
					break;
				}
				weeklyLayout.setVisibility(View.GONE);
				monthlyLayout.setVisibility(View.VISIBLE);
				break;
			case 3:
				repeatEveryText.setText(repeatHelper.repeatEveryText(position,
						Integer
								.parseInt(repeatEverySpinner.getSelectedItem()
										.toString())));
				byDayOrMonthDay = null;
				weeklyLayout.setVisibility(View.GONE);
				monthlyLayout.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			// frequency is updated only after the switch, so the cases above never read the new
			// value.
			frequency = repeatHelper.frequencyRule(position);
			titleView.setText(repeatHelper.buildRepeatTitle(frequency,
					interval, countOrUntil, byDayOrMonthDay,startMillis));
		} else if (parent.getId() == R.id.spinnerRepeatEvery) {
			// The item text ("1" to "30") is parsed into the interval fragment; the summary then
			// uses the current frequency to pick day, week, month or year wording.
			interval = repeatHelper.intervalRule(Integer.parseInt(parent
					.getItemAtPosition(position).toString()));
			repeatEveryText.setText(buildRepeatSummary());
			
			titleView.setText(repeatHelper.buildRepeatTitle(frequency,
					interval, countOrUntil, byDayOrMonthDay,startMillis));
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme(R.style.SimpleDialogLight);
		setContentView(R.layout.set_repeat);
		resources = getResources();
		repeatHelper = new TimeTextFormatter(this);
		
		// bindViews, setLabels and initValues need the resources and repeatHelper set just above,
		// and listeners come last.
		bindViews();
		setLabels();
		initValues();
		bindListeners();
	}
}
