/*
 * Runs the screen that adds or edits one schedule record: a single task with start and end date
 * and time, or a weekly repeat stored either through the infinite-loop calls or as a weekly repeat
 * with no dates. onCreate reads the "widgetTheme" preference and the "savedTaskDate" and
 * "addOrModify" extras from requestIntent, binds views and listeners, then either fills defaults
 * or loads the record named by the "dataId" extra, setting kind from its "kindNumber". Date and
 * time buttons open picker activities with request codes 1 to 8 (9 for the alarm, 0 for voice),
 * and onActivityResult writes the replies into the dash-separated date strings and colon-separated
 * time strings while keeping each end from falling before its start. The add/edit branch of
 * onClick turns these fields, the weekday flags and the alarm hour and minute into MemoStore
 * calls. Multi-day work goes to a ScheduleSaveThread that reports through handler while a
 * non-cancelable progress dialog is shown.
 */
package my.Frank;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import my.Frank.util.ScheduleChangeFlags;
import my.Frank.util.TimeTextFormatter;
import my.datePickers.DatePickerTask;
import my.datePickers.MyTimePicker;
import my.db.MemoStore;

/**
 * Activity that also serves as the click listener for every date, time, add and close control
 * registered in bindClickListeners.
 */
public class AddTask extends BaseActivity
implements View.OnClickListener {
	TextView titleText, dateAndTimeText, repeatWeekText;
	TextView addText, closeText, repeatDateWaveText;
	Resources resources;
	TimeTextFormatter helper;
	LinearLayout taskLayout, repeatLayout, repeatMonThuLayout, repeatFriAllLayout;
	
	/**
	 * savedMonth is zero-based (onCreate subtracts one from the extra), and updateDateButton adds
	 * it back; hour and minute hold the clock time read in onCreate and feed updateTimeButton.
	 */
	private int savedYear, savedMonth, savedDay, hour, minute;
	/**
	 * Only meaningful while alarmButton shows something other than the "none" string; the save
	 * paths join them as hour + ":" + minute without padding, so 7 and 5 become "7:5".
	 */
	int alarmHour, alarmMinute;
	Spinner rankSpinner;
	EditText contentsEdit;
	/**
	 * Dates are "year-month-day" strings split on "-" wherever they are read; first/last belong to
	 * the single task, repeat* to the repeat period.
	 */
	String firstDate, lastDate, repeatFirstDate, repeatLastDate;
	/**
	 * Times are "hour:minute" strings split on ":"; the ordering checks in onActivityResult
	 * compare them with String.compareTo, and all-day records use "0:00".
	 */
	String firstTime, lastTime, repeatFirstTime, repeatLastTime;
	Button firstDateButton, lastDateButton;
	Button firstTimeButton, lastTimeButton;
	Button repeatFirstDateButton, repeatLastDateButton;
	Button repeatFirstTimeButton, repeatLastTimeButton;
	Button alarmButton;
	Button addButton;
	Button closeButton;
	ImageButton voiceButton;
	CheckBox noPeriodCheckBox;
	CheckBox allDayCheckBox, repeatAllDayCheckBox;
	ToggleButton mondayToggle, tuesdayToggle, wednesdayToggle, thursdayToggle, fridayToggle, saturdayToggle, sundayToggle, weekAllToggle;
	ToggleButton repeatToggle;
	/**
	 * Record type read from the schedule row's "kindNumber": 0 is loaded through getTask, 1
	 * through getRepeatedTask and getRepeat, 2 through getInfiniteLoopTaskEntry and
	 * getInfiniteLoopTask; the edit branch of onClick switches on it.
	 */
	int kind;
	
	/**
	 * Passed to ScheduleSaveThread to tell its two jobs apart: handleScheduleSave sets 16 for a
	 * dated task span, startScheduleTask sets 17 for a repeat period.
	 */
	int requestCode = 0;
	
	/**
	 * Read by buildWeekString and by every "week has not been set" check in onClick; within this
	 * class only weekAllChecked is ever assigned.
	 */
	boolean mondayChecked = false;
	boolean tuesdayChecked = false;
	boolean wednesdayChecked = false;
	boolean thursdayChecked = false;
	boolean fridayChecked = false;
	boolean saturdayChecked = false;
	boolean sundayChecked = false;
	boolean weekAllChecked = false;
	ArrayList weekDayList = new ArrayList();
	ArrayList reminderList = new ArrayList();
	int repeatCount = 0;
	boolean sameDateFlag = false;
	boolean isRepeatEdit = false;
	private static final int REMINDER_DIALOG = 13;
	int pendingRequest = 0;
	/**
	 * Set when the loaded record already had an alarm, so completeEditing still refreshes alarms
	 * after the user changes the reminder to none.
	 */
	boolean hasAlarm = false;
	
	/**
	 * Offset in contentsEdit where onActivityResult case 0 splices recognized speech; it has to be
	 * within the current text length or substring throws.
	 */
	int cursorPosition = 0;
	
	ProgressDialog progressDialog;
	/**
	 * Span given to the save thread's progress: the day count for request 16, zero for request 17.
	 */
	int maxProgress = 0;
	int tempValue = 0;
	
	/**
	 * Created with the field initializers and handed to every ScheduleSaveThread so progress and
	 * completion come back to this activity.
	 */
	Handler handler = new ProgressHandler(this);
	
	/**
	 * Builds one of three list dialogs by id: 13 offers use or do-not-use for the reminder, 14 and
	 * 15 offer the same two scope choices for editing a repeated schedule with index 0
	 * preselected. 14 is used for kind 1 and 15 for kind 2 when the repeat toggle is off; the
	 * choice and OK listeners receive this activity, and any other id shows nothing.
	 */
	private void showChoiceDialog(int id){
		switch (id){
		case REMINDER_DIALOG:
			(new AlertDialog.Builder(AddTask.this))
			.setTitle(resources.getString(R.string.set_reminder))
			.setItems(new String[] {resources.getString(R.string.use) + "..", resources.getString(R.string.do_not_use)}, new ReminderChoiceListener(this))
			.setNegativeButton(resources.getString(R.string.cancel), null)
			.show();
			break;
		case 14:
			new AlertDialog.Builder(AddTask.this)
				.setTitle(resources.getString(R.string.edit_repeated_schedule))
				.setSingleChoiceItems(new String[] { resources.getString(R.string.edit_only_a_schedule_of_this_date), resources.getString(R.string.delete_all_other_schedules_in_the_series)}, 0, new EditScopeChoiceListener(this))
				.setPositiveButton(resources.getString(R.string.ok), new EditScopeOkListener(this))
				.setNegativeButton(resources.getString(R.string.cancel), new EditScopeCancelListener(this))
				.create()
				.show();
			break;
		case 15:
			new AlertDialog.Builder(AddTask.this)
				.setTitle(resources.getString(R.string.edit_repeated_schedule))
				.setSingleChoiceItems(new String[] { resources.getString(R.string.edit_only_a_schedule_of_this_date), resources.getString(R.string.delete_all_other_schedules_in_the_series)}, 0, new DeleteScopeChoiceListener(this))
				.setPositiveButton(resources.getString(R.string.ok), new DeleteScopeOkListener(this))
				.setNegativeButton(resources.getString(R.string.cancel), null)
				.create()
				.show();
			break;
		default:
		}
	}
	
	/**
	 * Static, package-level way to open the private showChoiceDialog on a given activity instance.
	 */
	static void openChoiceDialog(AddTask addTask, int id){
		addTask.showChoiceDialog(id);
	}
	
	/**
	 * Inserts a single task from the current fields, reads all tasks back and takes the last row
	 * as the new task, adds a kind-0 schedule row for firstDate, and passes the day count between
	 * the two dates to handleScheduleSave. It depends on getTasks returning the newest row last; a
	 * ParseException from daysBetween is treated as a zero-day span.
	 */
	final void saveNewSchedule(){
		long termLength = 0;
		String alarmString = "";
		String taskFirstTime; String taskLastTime;
		int taskId = 0;
		boolean newTaskAdded = false;
		
		// The alarm is stored only when the button no longer reads "none"; otherwise the empty
		// string is saved.
		if (!alarmButton.getText().toString().equals(resources.getString(R.string.none))){
			alarmString = alarmHour + ":" + alarmMinute;
		}
		
		// All-day tasks store "0:00" for both times whatever the time buttons show.
		if (allDayCheckBox.isChecked()){
			taskFirstTime = "0:00";
			taskLastTime = "0:00";
		}else{
			taskFirstTime = firstTime;
			taskLastTime = lastTime;
		}
		
		MemoStore.getInstance(this).insertTask(contentsEdit.getText().toString(), rankSpinner.getSelectedItem().toString(), firstDate, lastDate,
				taskFirstTime, taskLastTime, alarmString, allDayCheckBox.isChecked());
		Cursor tasks = MemoStore.getInstance(this).getTasks();
		// With no rows there is no new id, so no schedule row is added and newTaskAdded stays
		// false, which skips the follow-up.
		if (tasks.getCount() > 0){
			tasks.moveToLast();
			try {
				termLength = helper.daysBetween(firstDate, lastDate);
			} catch (ParseException e) {
				e.printStackTrace();
				termLength = 0;
			}
			// Id of the last row, assumed to be the task just inserted above.
			taskId = tasks.getInt(tasks.getColumnIndexOrThrow("id"));
			MemoStore.getInstance(this).addSchedule(0, taskId, firstDate);
			newTaskAdded = true;
		}
		tasks.close();
		
		if (newTaskAdded){
			handleScheduleSave(termLength, taskId);
		}
	}
	
	/**
	 * Finishes a task save. A zero-day span is done at once: alarms are refreshed if one is set,
	 * the change flags and resultSet are raised, and the screen either closes (edit) or clears the
	 * form for another entry (add). Any other span opens a progress dialog and hands refId to
	 * ScheduleSaveThread with request code 16; for a span of 2 days the dialog max is 3 and
	 * maxProgress is 2.
	 */
	private void handleScheduleSave(long termLength, int refId){
		if (termLength == 0){
			if (!alarmButton.getText().toString().equals(resources.getString(R.string.none))){
				helper.refreshAlarms(this, false);
			}
			// Global flags read elsewhere to know the schedule list and calendar must be rebuilt.
			ScheduleChangeFlags.scheduleChanged = true;
			ScheduleChangeFlags.calendarChanged = true;
			// Marks that a result was set, so the close button will not replace RESULT_OK with
			// RESULT_CANCELED.
			resultSet = true;
			
			// Edit versus add is told apart by the title text, which loadExistingTask sets to the
			// edit_schedule string.
			if (titleText.getText().toString().equals(resources.getString(R.string.edit_schedule))){
				Toast.makeText(AddTask.this, resources.getString(R.string.schedule_editing_has_been_completed), Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK, requestIntent);
				finishing = true;
				
				View mView = this.getCurrentFocus();
				// The keyboard is hidden through the focused view's window token before finish().
				helper.hideKeyboard(this, mView.getApplicationWindowToken());
				finish();
			}else{
				// In add mode the dates and times are kept so several entries can be added in a
				// row; contents, rank, alarm and weekday toggles are reset.
				contentsEdit.setText("");
				rankSpinner.setSelection(0);
				
				alarmHour = 0;
				alarmMinute = 0;
				alarmButton.setText(resources.getString(R.string.none));
				
				clearWeekdays();
				
				setResult(RESULT_OK, requestIntent);
				Toast.makeText(AddTask.this, resources.getString(R.string.schedule_has_been_added), Toast.LENGTH_SHORT).show();
			}
		}else{
			//Show a progress dialog and save on a second thread.
			requestCode = 16;
			// The dialog cannot be cancelled, so it stays up until the thread's messages reach
			// handler.
			progressDialog = new ProgressDialog(AddTask.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.setMax((int)termLength+1);
			progressDialog.show();
			
			maxProgress = (int) termLength;
			ScheduleSaveThread scheduleSaver = new ScheduleSaveThread(AddTask.this, handler, refId, requestCode);
			scheduleSaver.start();
		}
	}
	
	/**
	 * Unchecks all eight weekday toggles and resets weekAllChecked directly; the per-day flags are
	 * not assigned here, only the toggles' checked state changes.
	 */
	final void clearWeekdays(){
		weekAllChecked = false;
		weekAllToggle.setChecked(false);
		mondayToggle.setChecked(false);
		tuesdayToggle.setChecked(false);
		wednesdayToggle.setChecked(false);
		thursdayToggle.setChecked(false);
		fridayToggle.setChecked(false);
		saturdayToggle.setChecked(false);
		sundayToggle.setChecked(false);
	}
	
	/**
	 * Formats the hour and minute fields twice: as zero-padded 24-hour "HH:mm" stored in the time
	 * field that matches the button's id, and as 12-hour text on the button through the
	 * ampm_and_time format with arguments AM/PM, hour and minute. Hour 0, minute 5 stores "00:05"
	 * and shows AM, 12, 05; hour 13, minute 7 stores "13:07" and shows PM, 01, 07; hour 12 shows
	 * PM, 12.
	 */
	private void updateTimeButton(Button button){
		String tempHour = Integer.toString(hour);
		String tempMinute = Integer.toString(minute);
		
		if (hour < 10){
			tempHour = "0" + tempHour;
		}
		if (minute < 10){
			tempMinute = "0" + tempMinute;
		}
		// Buttons without a matching id keep their time field unchanged but still get new text.
		switch (button.getId()){
		case R.id.ButtonFirstTime:
			firstTime = tempHour + ":" + tempMinute;
			break;
		case R.id.ButtonLastTime:
			lastTime = tempHour + ":" + tempMinute;
			break;
		case R.id.ButtonRepeatFirstTime:
			repeatFirstTime = tempHour + ":" + tempMinute;
			break;
		case R.id.ButtonRepeatLastTime:
			repeatLastTime = tempHour + ":" + tempMinute;
			break;
		}

		String AMPM = "AM";
		// Hours 12 to 23 are PM; 0 and 24 both display as 12 AM.
		if (hour >= 12 && hour < 24){
			AMPM = "PM";
		}
		
		if (hour == 24 || hour == 0){
			tempHour = "12";
		}
		
		if (hour > 12){
			tempHour = Integer.toString(hour - 12);
		}
		
		// Padding again after the 12-hour conversion, so 13 becomes "1" and then "01".
		if (Integer.parseInt(tempHour) < 10){
			tempHour = "0" + Integer.parseInt(tempHour);
		}
		
		button.setText(String.format(resources.getString(R.string.ampm_and_time), AMPM, tempHour, tempMinute));
	}
	
	/**
	 * Sets the spinner position from the first letter of its prompt, which loadExistingTask fills
	 * with the stored rank. Subtracting 64 maps "A" (code 65) to 1 through "E" to 5, matching the
	 * adapter built in onCreate; an empty prompt leaves the selection as it is.
	 */
	private void selectRank(Spinner spinner){
		if (spinner.getPrompt().toString().equals("")){
			return;
		}
		
		//The prompt holds the rank letter; "A" maps to position 1.
		spinner.setSelection(spinner.getPrompt().toString().toCharArray()[0] - 64);
	}
	
	/**
	 * Applies picker and voice replies to the form; anything other than RESULT_OK is ignored.
	 * Codes 1 to 4 serve the single task, 5 to 8 the repeat period (first date, first time, last
	 * date, last time), 9 the alarm. After a first-date pick the last date follows it; after a
	 * first-time pick the last time follows it; a last date before the first is replaced by the
	 * first, and on a shared date a last time before the first time is raised to it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (resultCode == RESULT_OK){
			switch (requestCode){
			case 0:	//Voice recognition result, inserted at the cursor position.
				// With text "abcdef", cursorPosition 3 and result "X", the text becomes "abcXdef"
				// and the cursor moves to 4, just after the insert; only the first recognition
				// candidate is used.
				contentsEdit.setText(contentsEdit.getText().toString().substring(0, cursorPosition) +
						(String) data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0).toString() +
						contentsEdit.getText().toString().substring(cursorPosition));
				contentsEdit.setSelection(cursorPosition + ((String) data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0)).toString().length());
				break;
			case 1:
				// Missing extras default to year 1, month 1, day 1; the month is passed on as the
				// picker returned it.
				firstDate = helper.toDateString(data.getIntExtra("year", 1), data.getIntExtra("month", 1), data.getIntExtra("day", 1));
				firstDateButton.setText(helper.formatDate(data.getIntExtra("year", 1), data.getIntExtra("month", 1), data.getIntExtra("day", 1)));
				
				lastDate = firstDate;
				lastDateButton.setText(firstDateButton.getText().toString());
				
				// Dates are now equal, so only the times need the start-before-end check.
				if (firstTime.compareTo(lastTime) > 0){
					lastTime = firstTime;
					lastTimeButton.setText(helper.formatTime(Integer.parseInt(lastTime.split(":")[0]), Integer.parseInt(lastTime.split(":")[1])));
				}
				
				break;
			case 2:
				firstTime = helper.toTimeString(data.getIntExtra("hour", 1), data.getIntExtra("minute", 0));
				firstTimeButton.setText(helper.formatTime(data.getIntExtra("hour", 1), data.getIntExtra("minute", 0)));
				
				lastTime = firstTime;
				lastTimeButton.setText(firstTimeButton.getText().toString());
				break;
			case 3:
				lastDate = helper.toDateString(data.getIntExtra("year", 1), data.getIntExtra("month", 1), data.getIntExtra("day", 1));
				
				// Plain string comparison of the dash-separated dates decides whether the picked
				// end lies before the start.
				if (firstDate.compareTo(lastDate) > 0){
					lastDate = firstDate;
				}
				
				// On the same date an end time before the start is raised to the start; on
				// different dates any end time is kept.
				if (firstDate.equals(lastDate) && firstTime.compareTo(lastTime) > 0){
					lastTime = firstTime;
					lastTimeButton.setText(helper.formatTime(Integer.parseInt(lastTime.split(":")[0]), Integer.parseInt(lastTime.split(":")[1])));
				}
				
				// Button text is rebuilt from lastDate, not from the extras, so it shows the
				// clamped value.
				lastDateButton.setText(helper.formatDate(Integer.parseInt(lastDate.split("-")[0]), Integer.parseInt(lastDate.split("-")[1]), Integer.parseInt(lastDate.split("-")[2])));
				break;
			case 4:
				lastTime = helper.toTimeString(data.getIntExtra("hour", 1), data.getIntExtra("minute", 0));
				
				// An earlier end time is only corrected when both dates are the same day.
				if (firstDate.equals(lastDate) && firstTime.compareTo(lastTime) > 0){
					lastTime = firstTime;
				}
				
				lastTimeButton.setText(helper.formatTime(Integer.parseInt(lastTime.split(":")[0]), Integer.parseInt(lastTime.split(":")[1])));
				break;
			case 5:
				// Same steps as case 1, applied to the repeat period fields.
				repeatFirstDate = helper.toDateString(data.getIntExtra("year", 1), data.getIntExtra("month", 1), data.getIntExtra("day", 1));
				repeatFirstDateButton.setText(helper.formatDate(data.getIntExtra("year", 1), data.getIntExtra("month", 1), data.getIntExtra("day", 1)));
				
				repeatLastDate = repeatFirstDate;
				repeatLastDateButton.setText(repeatFirstDateButton.getText().toString());
				
				if (repeatFirstTime.compareTo(repeatLastTime) > 0){
					repeatLastTime = repeatFirstTime;
					repeatLastTimeButton.setText(helper.formatTime(Integer.parseInt(repeatLastTime.split(":")[0]), Integer.parseInt(repeatLastTime.split(":")[1])));
				}
				
				break;
			case 6:
				repeatFirstTime = helper.toTimeString(data.getIntExtra("hour", 1), data.getIntExtra("minute", 0));
				repeatFirstTimeButton.setText(helper.formatTime(data.getIntExtra("hour", 1), data.getIntExtra("minute", 0)));
				
				repeatLastTime = repeatFirstTime;
				repeatLastTimeButton.setText(repeatFirstTimeButton.getText().toString());
				break;
			case 7:
				repeatLastDate = helper.toDateString(data.getIntExtra("year", 1), data.getIntExtra("month", 1), data.getIntExtra("day", 1));
				
				// The repeat end date is clamped to the repeat start date in the same way as case
				// 3.
				if (repeatFirstDate.compareTo(repeatLastDate) > 0){
					repeatLastDate = repeatFirstDate;
				}
				
				if (repeatFirstDate.equals(repeatLastDate) && repeatFirstTime.compareTo(repeatLastTime) > 0){
					repeatLastTime = repeatFirstTime;
					repeatLastTimeButton.setText(helper.formatTime(Integer.parseInt(repeatLastTime.split(":")[0]), Integer.parseInt(repeatLastTime.split(":")[1])));
				}
				
				repeatLastDateButton.setText(helper.formatDate(Integer.parseInt(repeatLastDate.split("-")[0]), Integer.parseInt(repeatLastDate.split("-")[1]), Integer.parseInt(repeatLastDate.split("-")[2])));
				break;
			case 8:
				repeatLastTime = helper.toTimeString(data.getIntExtra("hour", 1), data.getIntExtra("minute", 0));
				
				//The end may not lie before the start on the same date.
				if (repeatFirstDate.equals(repeatLastDate) && repeatFirstTime.compareTo(repeatLastTime) > 0){
					repeatLastTime = repeatFirstTime;
				}
				
				repeatLastTimeButton.setText(helper.formatTime(Integer.parseInt(repeatLastTime.split(":")[0]), Integer.parseInt(repeatLastTime.split(":")[1])));
				break;
			case 9://Alarm.
				// Alarm hour and minute default to 0 when the extra is missing.
				alarmHour = data.getIntExtra("hour", 0);
				alarmMinute = data.getIntExtra("minute", 0);
				
				alarmButton.setText(helper.formatAlarmTime(alarmHour, alarmMinute));
				break;
			}
		}
		// Passed on to the base class for every request, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Date and time buttons open DatePickerTask or MyTimePicker preloaded with the current value,
	 * using the request codes that onActivityResult decodes. The add and close controls each come
	 * in two forms (text view and button) that share one branch: add writes the form to MemoStore
	 * by mode and kind, close ends the screen.
	 */
	@Override
	public void onClick(View v){
		Intent dateIntent;
		Intent timeIntent;
		
		switch (v.getId()){
		case R.id.ButtonFirstDate:
			dateIntent = new Intent(AddTask.this, DatePickerTask.class);

			// The stored month is 1-based, while the picker receives it minus one.
			dateIntent.putExtra("year", Integer.parseInt(firstDate.split("-")[0]));
			dateIntent.putExtra("month", Integer.parseInt(firstDate.split("-")[1]) - 1);
			dateIntent.putExtra("day", Integer.parseInt(firstDate.split("-")[2]));

			// finishing is set before each launch of another activity, as it is before finish().
			finishing = true;
			startActivityForResult(dateIntent, 1);
			break;
		case R.id.ButtonFirstTime:
			timeIntent = new Intent(AddTask.this, MyTimePicker.class);

			timeIntent.putExtra("hour", Integer.parseInt(firstTime.split(":")[0]));
			timeIntent.putExtra("minute", Integer.parseInt(firstTime.split(":")[1]));
			
			finishing = true;
			startActivityForResult(timeIntent, 2);
			break;
		case R.id.ButtonLastDate:
			dateIntent = new Intent(AddTask.this, DatePickerTask.class);

			dateIntent.putExtra("year", Integer.parseInt(lastDate.split("-")[0]));
			dateIntent.putExtra("month", Integer.parseInt(lastDate.split("-")[1]) - 1);
			dateIntent.putExtra("day", Integer.parseInt(lastDate.split("-")[2]));

			finishing = true;
			startActivityForResult(dateIntent, 3);
			break;
		case R.id.ButtonLastTime:
			timeIntent = new Intent(AddTask.this, MyTimePicker.class);

			timeIntent.putExtra("hour", Integer.parseInt(lastTime.split(":")[0]));
			timeIntent.putExtra("minute", Integer.parseInt(lastTime.split(":")[1]));
			
			finishing = true;
			startActivityForResult(timeIntent, 4);
			break;
		case R.id.ButtonRepeatFirstDate:
			dateIntent = new Intent(AddTask.this, DatePickerTask.class);

			dateIntent.putExtra("year", Integer.parseInt(repeatFirstDate.split("-")[0]));
			dateIntent.putExtra("month", Integer.parseInt(repeatFirstDate.split("-")[1]) - 1);
			dateIntent.putExtra("day", Integer.parseInt(repeatFirstDate.split("-")[2]));

			finishing = true;
			startActivityForResult(dateIntent, 5);
			break;
		case R.id.ButtonRepeatLastDate:
			dateIntent = new Intent(AddTask.this, DatePickerTask.class);

			dateIntent.putExtra("year", Integer.parseInt(repeatLastDate.split("-")[0]));
			dateIntent.putExtra("month", Integer.parseInt(repeatLastDate.split("-")[1]) - 1);
			dateIntent.putExtra("day", Integer.parseInt(repeatLastDate.split("-")[2]));

			finishing = true;
			startActivityForResult(dateIntent, 7);
			break;
		case R.id.ButtonRepeatFirstTime:
			timeIntent = new Intent(AddTask.this, MyTimePicker.class);
			timeIntent.putExtra("hour", Integer.parseInt(repeatFirstTime.split(":")[0]));
			timeIntent.putExtra("minute", Integer.parseInt(repeatFirstTime.split(":")[1]));
			
			finishing = true;
			startActivityForResult(timeIntent, 6);
			break;
		case R.id.ButtonRepeatLastTime:
			timeIntent = new Intent(AddTask.this, MyTimePicker.class);
			timeIntent.putExtra("hour", Integer.parseInt(repeatLastTime.split(":")[0]));
			timeIntent.putExtra("minute", Integer.parseInt(repeatLastTime.split(":")[1]));
			
			finishing = true;
			startActivityForResult(timeIntent, 8);
			break;
		case R.id.textViewAdd:
		case R.id.ButtonAddTaskAdd:
			// "add" in the addOrModify extra selects creation; anything else edits the record
			// named by dataId.
			if (requestIntent.getStringExtra("addOrModify").equals("add")){
				//***** Add new schedule *****//
				String alarmString = "";
				// Built once here; the repeat helpers insertSchedule and insertRepeatTask compute
				// their own copy the same way.
				if (!alarmButton.getText().toString().equals(resources.getString(R.string.none))){
					alarmString = alarmHour + ":" + alarmMinute;
				}

				// The repeat state is read from the toggle's text, which applyLabels ties to the
				// on and off strings.
				if (repeatToggle.getText().toString().equals(resources.getString(R.string.on))){
					// A repeat needs at least one weekday; the toast is shown and nothing is
					// saved.
					if (!mondayChecked && !tuesdayChecked && !wednesdayChecked && !thursdayChecked && !fridayChecked && !saturdayChecked && !sundayChecked){
						Toast.makeText(AddTask.this, resources.getString(R.string.week_has_not_been_set), Toast.LENGTH_SHORT).show();
						break;
					}
					
					String taskFirstTime, taskLastTime;
					// All-day repeats store "0:00" for both times.
					if (repeatAllDayCheckBox.isChecked()){
						taskFirstTime = "0:00";
						taskLastTime = "0:00";
					}else{
						taskFirstTime = repeatFirstTime;
						taskLastTime = repeatLastTime;
					}
					
					// With isRepeatEdit set, the repeat is stored through insertWeeklyRepeat
					// without dates and its entries for yesterday and today are created right
					// away; otherwise insertSchedule stores it with the repeat period and fills it
					// on the background thread.
					if (isRepeatEdit){
						String weekDays = buildWeekString();
						MemoStore.getInstance(this).insertWeeklyRepeat(contentsEdit.getText().toString(), rankSpinner.getSelectedItem().toString(), weekDays, taskFirstTime, taskLastTime, alarmString, repeatAllDayCheckBox.isChecked());
						if (!alarmButton.getText().toString().equals(resources.getString(R.string.none))){
							helper.refreshAlarms(this, false);
						}
						// Has to run after insertWeeklyRepeat, because insertRepeatSchedules takes
						// the last weekly repeat row as the one just added.
						insertRepeatSchedules(weekDays);
						ScheduleChangeFlags.scheduleChanged = true;
						ScheduleChangeFlags.calendarChanged = true;
						resultSet = true;
						setResult(RESULT_OK, requestIntent);
						Toast.makeText(AddTask.this, resources.getString(R.string.schedule_has_been_added), Toast.LENGTH_SHORT).show();
						rankSpinner.setSelection(0);
						contentsEdit.setText("");
						rankSpinner.setSelection(0);
						
						alarmHour = 0;
						alarmMinute = 0;
						alarmButton.setText(resources.getString(R.string.none));
						
						clearWeekdays();
						break;
					}
					
					// The repeat is saved and its entries filled under a progress dialog; the form
					// is not cleared on this path.
					insertSchedule(taskFirstTime, taskLastTime);
					break;
				}
				
				// Non-repeating add: the same steps as saveNewSchedule, where a failed day count
				// leaves termLength at 0.
				String taskFirstTime, taskLastTime;
				if (allDayCheckBox.isChecked()){
					taskFirstTime = "0:00";
					taskLastTime = "0:00";
				}else{
					taskFirstTime = firstTime;
					taskLastTime = lastTime;
				}
				
				MemoStore.getInstance(this).insertTask(contentsEdit.getText().toString(), rankSpinner.getSelectedItem().toString(), firstDate, lastDate,
						taskFirstTime, taskLastTime, alarmString, allDayCheckBox.isChecked());
				Cursor tasks = MemoStore.getInstance(this).getTasks();
				if (tasks.getCount() > 0){
					tasks.moveToLast();
					long termLength = 0;
					try {
						termLength = helper.daysBetween(firstDate, lastDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// The last task row is taken as the one just inserted.
					int taskId = tasks.getInt(tasks.getColumnIndexOrThrow("id"));
					MemoStore.getInstance(this).addSchedule(0, taskId, firstDate);
					
					handleScheduleSave(termLength, taskId);
				}
				tasks.close();
			}else{
				//***** Change existing schedule *****//
				String alarmString = "";
				if (!alarmButton.getText().toString().equals(resources.getString(R.string.none))){
					alarmString = alarmHour + ":" + alarmMinute;
				}
				
				// Editing a single task: if it stays non-repeating it is updated in place,
				// otherwise the task and its schedule rows are deleted and a repeat is created
				// from the form.
				if (kind == 0){
					if (!repeatToggle.getText().toString().equals(resources.getString(R.string.on))){
						// Looks up the schedule row by dataId to find its task; taskId stays 0
						// when no row is found.
						int dataId = requestIntent.getIntExtra("dataId", 0);
						int taskId = 0;
						String taskFirstTime, taskLastTime;
						if (allDayCheckBox.isChecked()){
							taskFirstTime = "0:00";
							taskLastTime = "0:00";
						}else{
							taskFirstTime = firstTime;
							taskLastTime = lastTime;
						}
						
						Cursor schedule = MemoStore.getInstance(this).getSchedule(dataId);
						if (schedule.getCount() > 0){
							taskId = schedule.getInt(schedule.getColumnIndexOrThrow("taskId"));
						}
						schedule.close();
						
						// Old kind-0 schedule rows go first, so handleScheduleSave can rebuild
						// them for the new date range.
						MemoStore.getInstance(this).deleteSchedulesOf((long) taskId, 0);
						MemoStore.getInstance(this).updateTask(taskId, contentsEdit.getText().toString(), rankSpinner.getSelectedItem().toString(), firstDate, lastDate,
								taskFirstTime, taskLastTime, alarmString, allDayCheckBox.isChecked());
						// The task row is re-read only to confirm it exists before its schedule
						// rows are rebuilt.
						Cursor taskSchedule = MemoStore.getInstance(this).getTask(taskId);
						if (taskSchedule.getCount() > 0){
							long termLength = 0;
							try {
								termLength = helper.daysBetween(firstDate, lastDate);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							MemoStore.getInstance(this).addSchedule(0, taskId, firstDate);
							
							handleScheduleSave(termLength, taskId);
						}
						taskSchedule.close();
						break;
					}
					
					String taskFirstTime, taskLastTime;
					if (repeatAllDayCheckBox.isChecked()){
						taskFirstTime = "0:00";
						taskLastTime = "0:00";
					}else{
						taskFirstTime = repeatFirstTime;
						taskLastTime = repeatLastTime;
					}
					
					// Unchecked no-period converts the task into a dated repeat through
					// insertSchedule; checked converts it into a weekly repeat without dates
					// through insertRepeatTask.
					if (!noPeriodCheckBox.isChecked()){
						if (!mondayChecked && !tuesdayChecked && !wednesdayChecked && !thursdayChecked && !fridayChecked && !saturdayChecked && !sundayChecked){
							Toast.makeText(AddTask.this, resources.getString(R.string.week_has_not_been_set), Toast.LENGTH_SHORT).show();
							break;
						}
						
						Cursor schedule = MemoStore.getInstance(this).getSchedule(requestIntent.getIntExtra("dataId", 0));
						if (schedule.getCount() > 0){
							// The task id is read twice from the same cursor, first to delete its
							// schedule rows and then to delete the task itself.
							MemoStore.getInstance(this).deleteSchedulesOf((long) schedule.getInt(schedule.getColumnIndexOrThrow("taskId")), 0);
							MemoStore.getInstance(this).deleteTask((long) schedule.getInt(schedule.getColumnIndexOrThrow("taskId")));
							insertSchedule(taskFirstTime, taskLastTime);
						}
						schedule.close();
						break;
					}
					
					if (!mondayChecked && !tuesdayChecked && !wednesdayChecked && !thursdayChecked && !fridayChecked && !saturdayChecked && !sundayChecked){
						Toast.makeText(AddTask.this, resources.getString(R.string.week_has_not_been_set), Toast.LENGTH_SHORT).show();
						break;
					}
					
					// Same replacement with the no-period box checked; the weekly repeat has no
					// thread work, so editing completes at once.
					Cursor schedule = MemoStore.getInstance(this).getSchedule(requestIntent.getIntExtra("dataId", 0));
					if (schedule.getCount() > 0){
						MemoStore.getInstance(this).deleteSchedulesOf((long) schedule.getInt(schedule.getColumnIndexOrThrow("taskId")), 0);
						MemoStore.getInstance(this).deleteTask((long) schedule.getInt(schedule.getColumnIndexOrThrow("taskId")));
						insertRepeatTask(taskFirstTime, taskLastTime);
						completeEditing();
					}
					schedule.close();
					
				}else if(kind == 1){
					// Editing a dated repeat while the toggle stays on: the lookup goes schedule
					// row, then repeated task via taskId, then repeat via repeatId. When the
					// toggle is off the scope dialog 14 decides instead.
					if (repeatToggle.getText().toString().equals(resources.getString(R.string.on))){
						String taskFirstTime, taskLastTime;
						if (repeatAllDayCheckBox.isChecked()){
							taskFirstTime = "0:00";
							taskLastTime = "0:00";
						}else{
							taskFirstTime = repeatFirstTime;
							taskLastTime = repeatLastTime;
						}
						
						// Checked no-period replaces the dated repeat by a weekly repeat without
						// dates: every repeated task of it is deleted, the repeat is marked with
						// markFinished(1, ...) and removed, and a new weekly repeat is inserted.
						if (noPeriodCheckBox.isChecked()){
							if (!mondayChecked && !tuesdayChecked && !wednesdayChecked && !thursdayChecked && !fridayChecked && !saturdayChecked && !sundayChecked){
								Toast.makeText(AddTask.this, resources.getString(R.string.week_has_not_been_set), Toast.LENGTH_SHORT).show();
								break;
							}
							
							Cursor sc = MemoStore.getInstance(this).getSchedule(requestIntent.getIntExtra("dataId", 0));
							if (sc.getCount() > 0){
								Cursor tc = MemoStore.getInstance(this).getRepeatedTask((long) sc.getInt(sc.getColumnIndexOrThrow("taskId")));
								if (tc.getCount() > 0){
									Cursor rep = MemoStore.getInstance(this).getRepeat(tc.getInt(tc.getColumnIndexOrThrow("repeatId")));
									if (rep.getCount() > 0){
										Cursor rep2 = MemoStore.getInstance(this).getRepeatedTasksOf(rep.getInt(rep.getColumnIndexOrThrow("id")));
										if (rep2.getCount() > 0){
											// do/while is used because getCount() > 0 guarantees a
											// current row; each id is removed one by one before
											// the bulk deleteRepeatedTasksOf call.
											do {
												MemoStore.getInstance(this).deleteRepeatedTask((long) rep2.getInt(rep2.getColumnIndexOrThrow("id")));
											} while (rep2.moveToNext());
										}
										rep2.close();
										
										MemoStore.getInstance(this).deleteRepeatedTasksOf((long) rep.getInt(rep.getColumnIndexOrThrow("id")));
										MemoStore.getInstance(this).markFinished(1, rep.getInt(rep.getColumnIndexOrThrow("id")));
										MemoStore.getInstance(this).deleteRepeat(rep.getInt(rep.getColumnIndexOrThrow("id")));
										
										//***** Replace the dated repeat with one without a period *****//
										String weekDays = buildWeekString();
										MemoStore.getInstance(this).insertWeeklyRepeat(contentsEdit.getText().toString(), rankSpinner.getSelectedItem().toString(), weekDays, taskFirstTime, taskLastTime, alarmString, repeatAllDayCheckBox.isChecked());
										completeEditing();
									}
									rep.close();
								}
								tc.close();
							}
							sc.close();
							break;
						}
						
						if (!mondayChecked && !tuesdayChecked && !wednesdayChecked && !thursdayChecked && !fridayChecked && !saturdayChecked && !sundayChecked){
							Toast.makeText(AddTask.this, resources.getString(R.string.week_has_not_been_set), Toast.LENGTH_SHORT).show();
							break;
						}
						
						// Unchecked no-period keeps the same repeat row: its repeated tasks are
						// cleared, the row is rewritten with updateRepeat, and startScheduleTask
						// regenerates entries under the same id.
						Cursor sc = MemoStore.getInstance(this).getSchedule(requestIntent.getIntExtra("dataId", 0));
						if (sc.getCount() > 0){
							Cursor tc = MemoStore.getInstance(this).getRepeatedTask((long) sc.getInt(sc.getColumnIndexOrThrow("taskId")));
							if (tc.getCount() > 0){
								Cursor rep = MemoStore.getInstance(this).getRepeat(tc.getInt(tc.getColumnIndexOrThrow("repeatId")));
								if (rep.getCount() > 0){
									Cursor rep2 = MemoStore.getInstance(this).getRepeatedTasksOf(rep.getInt(rep.getColumnIndexOrThrow("id")));
									if (rep2.getCount() > 0){
										do {
											MemoStore.getInstance(this).deleteRepeatedTask((long) rep2.getInt(rep2.getColumnIndexOrThrow("id")));
										} while (rep2.moveToNext());
									}
									rep2.close();
									
									MemoStore.getInstance(this).deleteRepeatedTasksOf((long) rep.getInt(rep.getColumnIndexOrThrow("id")));
									
									String weekDays = buildWeekString();
									MemoStore.getInstance(this).updateRepeat(rep.getInt(rep.getColumnIndexOrThrow("id")),
											contentsEdit.getText().toString(), rankSpinner.getSelectedItem().toString(), repeatFirstDate, repeatLastDate, weekDays, taskFirstTime, taskLastTime, alarmString, repeatAllDayCheckBox.isChecked());
									
									MemoStore.getInstance(this).markFinished(1, rep.getInt(rep.getColumnIndexOrThrow("id")));
									// The id is read from rep before rep.close(), which runs after
									// this call.
									startScheduleTask(repeatFirstDate, repeatLastDate, weekDays, rep.getInt(rep.getColumnIndexOrThrow("id")));
								}
								rep.close();
							}
							tc.close();
						}
						sc.close();
						break;
					}
					
					// Repeat switched off on a dated repeat: the choice dialog handles the rest,
					// so nothing is written here.
					showChoiceDialog(14);
					
				}else if(kind == 2){ //Repeat without a period.
					// Kind 2 with the toggle switched off goes to scope dialog 15 instead of
					// saving.
					if (!repeatToggle.getText().toString().equals(resources.getString(R.string.on))){
						showChoiceDialog(15);
						break;
					}
					
					String taskFirstTime, taskLastTime;
					if (repeatAllDayCheckBox.isChecked()){
						taskFirstTime = "0:00";
						taskLastTime = "0:00";
					}else{
						taskFirstTime = repeatFirstTime;
						taskLastTime = repeatLastTime;
					}

					if (!mondayChecked && !tuesdayChecked && !wednesdayChecked && !thursdayChecked && !fridayChecked && !saturdayChecked && !sundayChecked){
						Toast.makeText(AddTask.this, resources.getString(R.string.week_has_not_been_set), Toast.LENGTH_SHORT).show();
						break;
					}
					
					// Both kind-2 paths first reach the infinite-loop record through the
					// schedule's task id and the entry's infiniteLoopTaskId.
					Cursor sc = MemoStore.getInstance(this).getSchedule(requestIntent.getIntExtra("dataId", 0));
					if (sc.getCount() > 0){
						// Unchecked no-period replaces the infinite-loop record: it is marked
						// finished, each entry's kind-2 schedule rows and the entries are deleted,
						// the record is deleted, a new one is inserted from the form, and its id
						// is taken from the last row to start the fill.
						if (!noPeriodCheckBox.isChecked()){
							Cursor tc = MemoStore.getInstance(this).getInfiniteLoopTaskEntry(sc.getInt(sc.getColumnIndexOrThrow("taskId")));
							if (tc.getCount() > 0){
								Cursor infinite = MemoStore.getInstance(this).getInfiniteLoopTask(tc.getInt(tc.getColumnIndexOrThrow("infiniteLoopTaskId")));
								if (infinite.getCount() > 0){
									String weekDays = buildWeekString();
									
									if (!alarmButton.getText().toString().equals(resources.getString(R.string.none))){
										alarmString = alarmHour + ":" + alarmMinute;
									}
									MemoStore.getInstance(this).markFinished(2, infinite.getInt(infinite.getColumnIndexOrThrow("id")));
									
									Cursor taskCursor = MemoStore.getInstance(this).getInfiniteLoopTaskEntries(infinite.getInt(infinite.getColumnIndexOrThrow("id")));
									if (taskCursor.getCount() > 0){
										// do/while relies on the count check above for a valid
										// first row.
										do {
											MemoStore.getInstance(this).deleteSchedulesOf((long) taskCursor.getInt(taskCursor.getColumnIndexOrThrow("id")), 2);
										} while (taskCursor.moveToNext());
									}
									taskCursor.close();
									
									MemoStore.getInstance(this).deleteInfiniteLoopTaskEntries(infinite.getInt(infinite.getColumnIndexOrThrow("id")));
									MemoStore.getInstance(this).deleteInfiniteLoopTask(infinite.getInt(infinite.getColumnIndexOrThrow("id")));
									
									MemoStore.getInstance(this).insertInfiniteLoopTask(contentsEdit.getText().toString(), rankSpinner.getSelectedItem().toString(),
											repeatFirstDate, repeatLastDate, weekDays, taskFirstTime, taskLastTime, alarmString, repeatAllDayCheckBox.isChecked());
									
									// The newest infinite-loop row is taken as the one inserted
									// just above.
									Cursor infiniteLoopId = MemoStore.getInstance(this).getInfiniteLoopTasks();
									if (infiniteLoopId.getCount() > 0){
										infiniteLoopId.moveToLast();
										
										startScheduleTask(repeatFirstDate, repeatLastDate, weekDays, infiniteLoopId.getInt(infiniteLoopId.getColumnIndexOrThrow("id")));
									}
									infiniteLoopId.close();

								}
								infinite.close();
							}
							tc.close();
						}
						else{
							if (sc.getCount() > 0){
								// Checked no-period turns the infinite-loop record into a weekly
								// repeat without dates, deleting its entries and schedule rows
								// before inserting.
								Cursor tc = MemoStore.getInstance(this).getInfiniteLoopTaskEntry(sc.getInt(sc.getColumnIndexOrThrow("taskId")));
								if (tc.getCount() > 0){
									Cursor infinite = MemoStore.getInstance(this).getInfiniteLoopTask(tc.getInt(tc.getColumnIndexOrThrow("infiniteLoopTaskId")));
									if (infinite.getCount() > 0){
										Cursor taskCursor = MemoStore.getInstance(this).getInfiniteLoopTaskEntries(infinite.getInt(infinite.getColumnIndexOrThrow("id")));
										if (taskCursor.getCount() > 0){
											do {
												MemoStore.getInstance(this).deleteSchedulesOf((long) taskCursor.getInt(taskCursor.getColumnIndexOrThrow("id")), 2);
											} while (taskCursor.moveToNext());
										}
										taskCursor.close();
										
										MemoStore.getInstance(this).deleteInfiniteLoopTaskEntries(infinite.getInt(infinite.getColumnIndexOrThrow("id")));
										MemoStore.getInstance(this).markFinished(2, infinite.getInt(infinite.getColumnIndexOrThrow("id")));
										
										String weekDays = buildWeekString();
										if (!alarmButton.getText().toString().equals(resources.getString(R.string.none))){
											alarmString = alarmHour + ":" + alarmMinute;
										}
										
										MemoStore.getInstance(this).deleteInfiniteLoopTask(infinite.getInt(infinite.getColumnIndexOrThrow("id")));
										MemoStore.getInstance(this).insertWeeklyRepeat(contentsEdit.getText().toString(), rankSpinner.getSelectedItem().toString(),
												weekDays, taskFirstTime, taskLastTime, alarmString, repeatAllDayCheckBox.isChecked());
										completeEditing();
									}
									infinite.close();
								}
								tc.close();
							}
						}
					}
					sc.close();
				}
			}
			break;
		// Close sets RESULT_CANCELED only when no save in this session has set resultSet, so
		// entries added earlier still report RESULT_OK.
		case R.id.textViewClose:
		case R.id.ButtonAddTaskClose:
			finishing = true;
			
			if (!resultSet){
				setResult(RESULT_CANCELED, requestIntent);
			}
			finish();
			break;
		}
	}
	
	//Adds dated entries of the latest weekly repeat: for yesterday when it runs past midnight, and for today.
	private void insertRepeatSchedules(String weekString){
		// The calendar starts at yesterday; the loop below moves it to today on its second pass.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		boolean nextDayFlag = false;
		
		// The last weekly repeat row is taken as the one just inserted by the caller.
		Cursor sc = MemoStore.getInstance(this).getWeeklyRepeats();
		if (sc.getCount() > 0){
			sc.moveToLast();
			int scheduleId = sc.getInt(sc.getColumnIndexOrThrow("id"));
			
			int nextDayStartInt = helper.toMinutes(sc.getString(sc.getColumnIndexOrThrow("firstTime")));
			int nextDayEndInt = helper.toMinutes(sc.getString(sc.getColumnIndexOrThrow("lastTime")));
			
			// A start time converting to more than the end time means the entry runs into the next
			// day.
			if (nextDayStartInt > nextDayEndInt){
				nextDayFlag = true;
			}
			
			// Pass 0 (yesterday) only runs for entries that cross midnight, since yesterday's
			// entry may still be running; pass 1 always covers today.
			for (int i = 0; i < 2; i++){
				if (i != 0 || nextDayFlag){
					if (i == 1){
						calendar.add(Calendar.DAY_OF_MONTH, 1);
					}
					int dayOfWeekInt = calendar.get(Calendar.DAY_OF_WEEK);
					// The week string begins with a comma, so splitting ",2,4" gives "", "2" and
					// "4", and the loop starts at index 1; the numbers are compared with
					// Calendar.DAY_OF_WEEK (1 is Sunday).
					for (int j = 1; j < weekString.split(",").length; j++){
						if (dayOfWeekInt == Integer.parseInt(weekString.split(",")[j])){
							String dateStartString, dateEndString;
							
							if (nextDayFlag){
								// For an overnight entry the end date is the following day; the
								// calendar is moved forward one day and then back so the outer
								// loop still sees the right day.
								dateStartString = helper.toDateString(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
								calendar.add(Calendar.DAY_OF_MONTH, 1);
								dateEndString = helper.toDateString(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
								calendar.add(Calendar.DAY_OF_MONTH, -1);
							}else{
								dateEndString = helper.toDateString(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
								dateStartString = dateEndString;
							}
							
							// An existing kind-2 schedule for this repeat on the start date means
							// the day is already filled, so nothing is inserted.
							Cursor sch = MemoStore.getInstance(this).findSchedules(2, sc.getInt(sc.getColumnIndexOrThrow("id")), dateStartString);
							if (sch.getCount() <= 0){
								sch.close();
								
								MemoStore.getInstance(this).insertRepeatedTask(scheduleId, dateStartString, dateEndString);

								// The newest repeated-task row is taken as the one just inserted,
								// and its id receives one schedule row per date it touches.
								Cursor s = MemoStore.getInstance(this).getRepeatedTasks();
								if (s.getCount() > 0){
									s.moveToLast();
									
									if (nextDayFlag){
										MemoStore.getInstance(this).addSchedule(2, s.getInt(s.getColumnIndexOrThrow("id")), dateStartString);
										MemoStore.getInstance(this).addSchedule(2, s.getInt(s.getColumnIndexOrThrow("id")), dateEndString);
									}else{
										MemoStore.getInstance(this).addSchedule(2, s.getInt(s.getColumnIndexOrThrow("id")), dateStartString);
									}
									// Records the start date as the last date filled for this
									// repeat.
									MemoStore.getInstance(this).updateLastScheduledDate(2, scheduleId, dateStartString);
								}
								s.close();
								// Stops scanning the remaining weekdays once this day has been
								// inserted.
								break;
							}
							sch.close();
						}
					}
				}
			}
		}
		sc.close();
	}
	
	/**
	 * Stores the form as a weekly repeat without dates; it creates no dated entries itself.
	 */
	private void insertRepeatTask(String startTime, String endTime){
		String weekDays = buildWeekString();
		String alarmString = !alarmButton.getText().toString().equals(resources.getString(R.string.none)) ? alarmHour + ":" + alarmMinute : "";
		
		MemoStore.getInstance(this).insertWeeklyRepeat(contentsEdit.getText().toString(), rankSpinner.getSelectedItem().toString(), weekDays, startTime, endTime, alarmString, repeatAllDayCheckBox.isChecked());
	}
	
	/**
	 * Stores the form with the repeat period through insertInfiniteLoopTask, takes the newest row
	 * as its id, and starts the background fill for that period; with no rows nothing is started.
	 */
	private void insertSchedule(String startTime, String endTime){
		String weekDays = buildWeekString();
		String alarmString = !alarmButton.getText().toString().equals(resources.getString(R.string.none)) ? alarmHour + ":" + alarmMinute : "";
		
		MemoStore.getInstance(this).insertInfiniteLoopTask(contentsEdit.getText().toString(), rankSpinner.getSelectedItem().toString(), repeatFirstDate, repeatLastDate, weekDays, startTime, endTime, alarmString, repeatAllDayCheckBox.isChecked());
		
		Cursor infiniteLoopId = MemoStore.getInstance(this).getInfiniteLoopTasks();
		if (infiniteLoopId.getCount() > 0){
			infiniteLoopId.moveToLast();
			
			startScheduleTask(repeatFirstDate, repeatLastDate, weekDays, infiniteLoopId.getInt(infiniteLoopId.getColumnIndexOrThrow("id")));
		}
		infiniteLoopId.close();

	}
	
	/**
	 * Opens a progress dialog with max and maxProgress at zero and starts ScheduleSaveThread with
	 * request code 17, the start and end dates, the week string and the record id. Both dates must
	 * be dash-separated year-month-day strings or parseInt throws.
	 */
	private void startScheduleTask(String infiniteLoopStartDate, String infiniteLoopEndDate, String week, int infiniteLoopTableId){
		int repeatFirstYear = Integer.parseInt(infiniteLoopStartDate.split("-")[0]);
		int repeatFirstMonth = Integer.parseInt(infiniteLoopStartDate.split("-")[1]) - 1;
		int repeatFirstDay = Integer.parseInt(infiniteLoopStartDate.split("-")[2]);
		// Each Calendar is cleared before the fields are set, leaving the time fields at zero; the
		// month is zero-based as Calendar expects.
		Calendar repeatCal1 = Calendar.getInstance();
		repeatCal1.clear();
		repeatCal1.set(Calendar.YEAR, repeatFirstYear);
		repeatCal1.set(Calendar.MONTH, repeatFirstMonth);
		repeatCal1.set(Calendar.DAY_OF_MONTH, repeatFirstDay);
		
		int repeatLastYear = Integer.parseInt(infiniteLoopEndDate.split("-")[0]);
		int repeatLastMonth = Integer.parseInt(infiniteLoopEndDate.split("-")[1]) - 1;
		int repeatLastDay = Integer.parseInt(infiniteLoopEndDate.split("-")[2]);
		Calendar repeatCal2 = Calendar.getInstance();
		repeatCal2.clear();
		repeatCal2.set(Calendar.YEAR, repeatLastYear);
		repeatCal2.set(Calendar.MONTH, repeatLastMonth);
		repeatCal2.set(Calendar.DAY_OF_MONTH, repeatLastDay);

		requestCode = 17;
		progressDialog = new ProgressDialog(AddTask.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setMax(0);
		progressDialog.show();
		
		maxProgress = 0;

		//Starts new thread.
		ScheduleSaveThread sst = new ScheduleSaveThread(AddTask.this, handler, requestCode, infiniteLoopStartDate, infiniteLoopEndDate, week, infiniteLoopTableId);
		sst.start();
	}
	
	private void updateDateButton(int requestCode){
		// Months and days below 10 get a leading zero, so savedMonth 0 and savedDay 5 give "01"
		// and "05".
		String tempMonth = savedMonth + 1 < 10 ? "0" + (savedMonth + 1) : Integer.toString(savedMonth + 1);
		String tempDay = savedDay < 10 ? "0" + savedDay : Integer.toString(savedDay);
		
		String wholeDate = savedYear + "-" + tempMonth + "-" + tempDay;
		String displayDate = helper.formatDate(savedYear, savedMonth + 1, savedDay);
		
		// Codes 2, 3, 6 and 7 select first date, last date, repeat first date and repeat last
		// date; setupAddMode calls all four.
		switch (requestCode){
		case 2:
			firstDate = wholeDate;
			firstDateButton.setText(displayDate);
			break;
		case 3:
			lastDate = wholeDate;
			lastDateButton.setText(displayDate);
			break;
		case 6:
			repeatFirstDate = wholeDate;
			repeatFirstDateButton.setText(displayDate);
			break;
		case 7:
			repeatLastDate = wholeDate;
			repeatLastDateButton.setText(displayDate);
			
			//The repeat end may not lie before its start.
			int repeatStartDateInt = Integer.parseInt(repeatFirstDate.split("-")[0] + repeatFirstDate.split("-")[1] + repeatFirstDate.split("-")[2]);
			// Joining the zero-padded parts gives an eight-digit number whose order matches the
			// date order, so year Y, month 03, day 09 becomes Y0309.
			int repeatEndDateInt = Integer.parseInt(repeatLastDate.split("-")[0] + repeatLastDate.split("-")[1] + repeatLastDate.split("-")[2]);
			
			if (repeatEndDateInt < repeatStartDateInt){
				repeatLastDateButton.setText(repeatFirstDateButton.getText().toString());
				repeatLastDate = repeatFirstDate;
			}
			break;
		}
		
	}
	
	/**
	 * Looks up every view used elsewhere; it must run before any other setup method, as onCreate
	 * does.
	 */
	private void bindViews(){
		mondayToggle = (ToggleButton) findViewById(R.id.ToggleButtonAddTaskMonday);
		tuesdayToggle = (ToggleButton) findViewById(R.id.ToggleButtonAddTaskTuesday);
		wednesdayToggle = (ToggleButton) findViewById(R.id.ToggleButtonAddTaskWednesday);
		thursdayToggle = (ToggleButton) findViewById(R.id.ToggleButtonAddTaskThursday);
		fridayToggle = (ToggleButton) findViewById(R.id.ToggleButtonAddTaskFriday);
		saturdayToggle = (ToggleButton) findViewById(R.id.ToggleButtonAddTaskSaturday);
		sundayToggle = (ToggleButton) findViewById(R.id.ToggleButtonAddTaskSunday);
		weekAllToggle = (ToggleButton) findViewById(R.id.ToggleButtonAddTaskWeekAll);
		repeatToggle = (ToggleButton) findViewById(R.id.ToggleButtonAddTaskRepeat);
		
		titleText = (TextView) findViewById(R.id.TextViewAddTaskTitle);
		repeatDateWaveText = (TextView) findViewById(R.id.TextViewAddTaskRepeatDateWave);
		dateAndTimeText = (TextView) findViewById(R.id.textViewDateAndTime);
		repeatWeekText = (TextView) findViewById(R.id.TextViewAddTaskRepeatWeek);
		addText = (TextView) findViewById(R.id.textViewAdd);
		closeText = (TextView) findViewById(R.id.textViewClose);
		contentsEdit = (EditText) findViewById(R.id.EditTextAddTaskContents);
		lastDateButton = (Button) findViewById(R.id.ButtonLastDate);
		firstDateButton = (Button) findViewById(R.id.ButtonFirstDate);
		firstTimeButton = (Button) findViewById(R.id.ButtonFirstTime);
		lastTimeButton = (Button) findViewById(R.id.ButtonLastTime);
		
		repeatFirstDateButton = (Button) findViewById(R.id.ButtonRepeatFirstDate);
		repeatLastDateButton = (Button) findViewById(R.id.ButtonRepeatLastDate);
		repeatFirstTimeButton = (Button) findViewById(R.id.ButtonRepeatFirstTime);
		repeatLastTimeButton = (Button) findViewById(R.id.ButtonRepeatLastTime);
		alarmButton = (Button) findViewById(R.id.ButtonAddTaskAlarm);
		addButton = (Button) findViewById(R.id.ButtonAddTaskAdd);
		closeButton = (Button) findViewById(R.id.ButtonAddTaskClose);
		voiceButton = (ImageButton) findViewById(R.id.ImageButtonVoice);
		noPeriodCheckBox = (CheckBox) findViewById(R.id.CheckBoxAddTaskRepeatNoPeriod);
		allDayCheckBox = (CheckBox) findViewById(R.id.CheckBoxTaskAllDay);
		repeatAllDayCheckBox = (CheckBox) findViewById(R.id.CheckBoxRepeatAllDay);
		taskLayout = (LinearLayout) findViewById(R.id.LinearLayoutAddTaskTask);
		repeatLayout = (LinearLayout) findViewById(R.id.LinearLayoutAddTaskRepeat);
		repeatMonThuLayout = (LinearLayout) findViewById(R.id.LinearLayoutAddTaskRepeatMonThu);
		repeatFriAllLayout = (LinearLayout) findViewById(R.id.LinearLayoutAddTaskRepeatFriAll);
		rankSpinner = (Spinner) findViewById(R.id.SpinnerAddTaskRank);
	}
	
	/**
	 * Routes the date, time, add and close controls to onClick; the alarm and voice buttons get
	 * their own listeners in onCreate.
	 */
	private void bindClickListeners(){
		firstDateButton.setOnClickListener(this);
		lastDateButton.setOnClickListener(this);
		firstTimeButton.setOnClickListener(this);
		lastTimeButton.setOnClickListener(this);
			
		repeatFirstDateButton.setOnClickListener(this);
		repeatLastDateButton.setOnClickListener(this);
		repeatFirstTimeButton.setOnClickListener(this);
		repeatLastTimeButton.setOnClickListener(this);
		addText.setOnClickListener(this);
		closeText.setOnClickListener(this);
		
		//Button
		addButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}
	
	/**
	 * Gives the add and close text views a dark selector for themes 0 and 1 and a light one for
	 * theme 2; other values keep the layout's background.
	 */
	private void applyButtonTheme(){
		SharedPreferences settings = getSharedPreferences("preference", 0);
		int theme = settings.getInt("widgetTheme", 1);

		switch(theme){
		case 0:
		case 1:
			addText.setBackgroundResource(R.drawable.selectable_text_view);
			closeText.setBackgroundResource(R.drawable.selectable_text_view);
			break;
		case 2:
			addText.setBackgroundResource(R.drawable.selectable_text_view_light);
			closeText.setBackgroundResource(R.drawable.selectable_text_view_light);
			break;
		}
	}
	
	/**
	 * Fills all four date buttons from the saved date and all four time buttons from the hour and
	 * minute read in onCreate, so the single and repeat fields start out equal.
	 */
	private void setupAddMode(){
		titleText.setText(resources.getString(R.string.add_schedule));
		alarmButton.setText(resources.getString(R.string.none));
		addButton.setText(resources.getString(R.string.add));
		
		updateDateButton(2);
		updateDateButton(3);
		updateDateButton(6);
		updateDateButton(7);
		updateTimeButton(firstTimeButton);
		updateTimeButton(lastTimeButton);
		updateTimeButton(repeatFirstTimeButton);
		updateTimeButton(repeatLastTimeButton);
	}
	
	/**
	 * Loads the schedule row named by dataId and fills both the single-task and the repeat fields
	 * from whichever record its kind points to, so all of them hold the same values. Missing rows
	 * leave the fields untouched; the text cursor ends up after the last character.
	 */
	private void loadExistingTask(){
		titleText.setText(resources.getString(R.string.edit_schedule));
		addButton.setText(resources.getString(R.string.edit));
		
		Cursor mc = MemoStore.getInstance(this).getSchedule(requestIntent.getIntExtra("dataId", 0));
		if (mc.getCount() > 0){
			// kind stays at its default of 0 when no schedule row is found.
			kind = mc.getInt(mc.getColumnIndexOrThrow("kindNumber"));
			
			if (kind == 0){
				Cursor ec = MemoStore.getInstance(this).getTask(mc.getInt(mc.getColumnIndexOrThrow("taskId")));
				if (ec.getCount() > 0){
					String fDate = ec.getString(ec.getColumnIndexOrThrow("firstDate"));
					int fYear = Integer.parseInt(fDate.split("-")[0]);
					int fMonth = Integer.parseInt(fDate.split("-")[1]);
					int fDay = Integer.parseInt(fDate.split("-")[2]);
					
					firstDate = fDate;
					firstDateButton.setText(helper.formatDate(fYear, fMonth, fDay));
					
					String lDate = ec.getString(ec.getColumnIndexOrThrow("lastDate"));
					int lYear = Integer.parseInt(lDate.split("-")[0]);
					int lMonth = Integer.parseInt(lDate.split("-")[1]);
					int lDay = Integer.parseInt(lDate.split("-")[2]);
					
					lastDate = lDate;
					lastDateButton.setText(helper.formatDate(lYear, lMonth, lDay));
					
					repeatFirstDate = firstDate;
					repeatFirstDateButton.setText(firstDateButton.getText().toString());
					repeatLastDate = lastDate;
					repeatLastDateButton.setText(lastDateButton.getText().toString());
					
					// Compares the displayed texts, not the stored strings.
					if (firstDateButton.getText().toString().equals(lastDateButton.getText().toString())) sameDateFlag = true;
					
					// allDay is stored as an integer; 1 means all day and both times become
					// "0:00".
					if (ec.getInt(ec.getColumnIndexOrThrow("allDay")) == 1){
						firstTimeButton.setText(helper.formatTimeText("0:00"));
						lastTimeButton.setText(helper.formatTimeText("0:00"));
						repeatFirstTimeButton.setText(helper.formatTimeText("0:00"));
						repeatLastTimeButton.setText(helper.formatTimeText("0:00"));
						
						firstTime = "0:00";
						lastTime = "0:00";
						repeatFirstTime = "0:00";
						repeatLastTime = "0:00";
						
						allDayCheckBox.setChecked(true);
						
					}else{
						firstTimeButton.setText(helper.formatTimeText(ec.getString(ec.getColumnIndexOrThrow("firstTime"))));
						lastTimeButton.setText(helper.formatTimeText(ec.getString(ec.getColumnIndexOrThrow("lastTime"))));
						firstTime = ec.getString(ec.getColumnIndexOrThrow("firstTime"));
						lastTime = ec.getString(ec.getColumnIndexOrThrow("lastTime"));
						repeatFirstTimeButton.setText(firstTimeButton.getText().toString());
						
						repeatFirstTime = firstTime;
						repeatLastTime = lastTime;
						
						// When isNextDay holds, the repeat end button is prefixed with the "next
						// day" label.
						if (helper.isNextDay(repeatFirstTime, repeatLastTime)){		
							repeatLastTimeButton.setText("(" + resources.getString(R.string.next_day) + ") " + lastTimeButton.getText().toString());
						}else{
							repeatLastTimeButton.setText(lastTimeButton.getText().toString());
						}
						
					}
					contentsEdit.setText(ec.getString(ec.getColumnIndexOrThrow("text")));
					// The rank letter travels through the spinner prompt to selectRank.
					rankSpinner.setPrompt(ec.getString(ec.getColumnIndexOrThrow("rank")));
					selectRank(rankSpinner);
					
					// An empty alarm string means none; otherwise it is split on ":" into hour and
					// minute.
					if(!ec.getString(ec.getColumnIndexOrThrow("alarm")).equals("")){
						alarmHour = Integer.parseInt(ec.getString(ec.getColumnIndexOrThrow("alarm")).split(":")[0]);
						alarmMinute = Integer.parseInt(ec.getString(ec.getColumnIndexOrThrow("alarm")).split(":")[1]);
						
						alarmButton.setText(helper.formatAlarmTime(alarmHour, alarmMinute));
						hasAlarm = true;
					}else{
						alarmButton.setText(resources.getString(R.string.none));
					}
				}
				ec.close();
			}else{
				// onCreate has already registered the listeners, so these setChecked calls reach
				// them just as a user's tap would.
				repeatToggle.setChecked(true);
				taskLayout.setVisibility(View.GONE);
				repeatLayout.setVisibility(View.VISIBLE);
				
				if (kind == 1){
					// The repeated task supplies the single-task dates; the repeat row it points
					// to supplies the period, times, text, rank, weekdays and alarm.
					Cursor tc = MemoStore.getInstance(this).getRepeatedTask((long) mc.getInt(mc.getColumnIndexOrThrow("taskId")));
					if (tc.getCount() > 0){
						String tFirstDate = tc.getString(tc.getColumnIndexOrThrow("firstDate"));
						firstDate = tFirstDate;
						int tFirstYear = Integer.parseInt(tFirstDate.split("-")[0]);
						int tFirstMonth = Integer.parseInt(tFirstDate.split("-")[1]);
						int tFirstDay = Integer.parseInt(tFirstDate.split("-")[2]);
						firstDateButton.setText(helper.formatDate(tFirstYear, tFirstMonth, tFirstDay));
	
						String tLastDate = tc.getString(tc.getColumnIndexOrThrow("lastDate"));
						lastDate = tLastDate;
						int tLastYear = Integer.parseInt(tLastDate.split("-")[0]);
						int tLastMonth = Integer.parseInt(tLastDate.split("-")[1]);
						int tLastDay = Integer.parseInt(tLastDate.split("-")[2]);
						lastDateButton.setText(helper.formatDate(tLastYear, tLastMonth, tLastDay));

						
						Cursor rc = MemoStore.getInstance(this).getRepeat(tc.getInt(tc.getColumnIndexOrThrow("repeatId")));
						if (rc.getCount() > 0){
							String sRepeatFirstDate = rc.getString(rc.getColumnIndexOrThrow("firstDate"));
							int repeatFYear = Integer.parseInt(sRepeatFirstDate.split("-")[0]);
							int repeatFMonth = Integer.parseInt(sRepeatFirstDate.split("-")[1]);
							int repeatFDay = Integer.parseInt(sRepeatFirstDate.split("-")[2]);
							
							repeatFirstDate = sRepeatFirstDate;
							repeatFirstDateButton.setText(helper.formatDate(repeatFYear, repeatFMonth, repeatFDay));
							
							String sRepeatLastDate = rc.getString(rc.getColumnIndexOrThrow("lastDate"));
							int repeatLYear = Integer.parseInt(sRepeatLastDate.split("-")[0]);
							int repeatLMonth = Integer.parseInt(sRepeatLastDate.split("-")[1]);
							int repeatLDay = Integer.parseInt(sRepeatLastDate.split("-")[2]);
							
							repeatLastDate = sRepeatLastDate;
							repeatLastDateButton.setText(helper.formatDate(repeatLYear, repeatLMonth, repeatLDay));

							// Non-all-day times are copied to both the repeat and single-task
							// buttons and fields.
							if (rc.getInt(rc.getColumnIndexOrThrow("allDay")) == 1){
								firstTimeButton.setText(helper.formatTimeText("0:00"));
								lastTimeButton.setText(helper.formatTimeText("0:00"));
								repeatFirstTimeButton.setText(helper.formatTimeText("0:00"));
								repeatLastTimeButton.setText(helper.formatTimeText("0:00"));
								
								firstTime = "0:00";
								lastTime = "0:00";
								repeatFirstTime = "0:00";
								repeatLastTime = "0:00";

								repeatAllDayCheckBox.setChecked(true);
								
							}else{
								repeatFirstTimeButton.setText(helper.formatTimeText(rc.getString(rc.getColumnIndexOrThrow("firstTime"))));
								repeatLastTimeButton.setText(helper.formatTimeText(rc.getString(rc.getColumnIndexOrThrow("lastTime"))));
								firstTimeButton.setText(repeatFirstTimeButton.getText().toString());
								lastTimeButton.setText(repeatLastTimeButton.getText().toString());
								repeatFirstTime = rc.getString(rc.getColumnIndexOrThrow("firstTime"));
								repeatLastTime = rc.getString(rc.getColumnIndexOrThrow("lastTime"));
								firstTime = repeatFirstTime;
								lastTime = repeatLastTime;
								
								if (helper.isNextDay(repeatFirstTime, repeatLastTime)){		
									repeatLastTimeButton.setText("(" + resources.getString(R.string.next_day) + ") " + helper.formatTimeText(rc.getString(rc.getColumnIndexOrThrow("lastTime"))));
								}
							}
							contentsEdit.setText(rc.getString(rc.getColumnIndexOrThrow("text")));
							rankSpinner.setPrompt(rc.getString(rc.getColumnIndexOrThrow("rank")));
							selectRank(rankSpinner);
							
							// The week string is read from index 1 because of its leading comma;
							// each number from 1 (Sunday) to 7 (Saturday) checks its toggle, and
							// other values are ignored.
							String sDays = rc.getString(rc.getColumnIndexOrThrow("week"));
							for (int i = 1; i < sDays.split(",").length; i++){
								switch (Integer.parseInt(sDays.split(",")[i])){
								case 1:
									sundayToggle.setChecked(true);
									break;
								case 2:
									mondayToggle.setChecked(true);
									break;
								case 3:
									tuesdayToggle.setChecked(true);
									break;
								case 4:
									wednesdayToggle.setChecked(true);
									break;
								case 5:
									thursdayToggle.setChecked(true);
									break;
								case 6:
									fridayToggle.setChecked(true);
									break;
								case 7:
									saturdayToggle.setChecked(true);
									break;
								}
							}
							
							if(!rc.getString(rc.getColumnIndexOrThrow("alarm")).equals("")){
								alarmHour = Integer.parseInt(rc.getString(rc.getColumnIndexOrThrow("alarm")).split(":")[0]);
								alarmMinute = Integer.parseInt(rc.getString(rc.getColumnIndexOrThrow("alarm")).split(":")[1]);
								
								alarmButton.setText(helper.formatAlarmTime(alarmHour, alarmMinute));
								hasAlarm = true;
							}else{
								alarmButton.setText(resources.getString(R.string.none));
							}
						}
						rc.close();
						
					}
					tc.close();
				}else if (kind == 2){
					//***** Repeat without a period *****//
					noPeriodCheckBox.setChecked(true);
					
					// The entry's dates go to the repeat period and are copied to the single-task
					// dates; the infinite-loop record supplies the rest.
					Cursor tc = MemoStore.getInstance(this).getInfiniteLoopTaskEntry(mc.getInt(mc.getColumnIndexOrThrow("taskId")));
					if (tc.getCount() > 0){
						String taskFirstDate = tc.getString(tc.getColumnIndexOrThrow("firstDate"));
						repeatFirstDate = taskFirstDate;
						int fYear = Integer.parseInt(taskFirstDate.split("-")[0]);
						int fMonth = Integer.parseInt(taskFirstDate.split("-")[1]);
						int fDay = Integer.parseInt(taskFirstDate.split("-")[2]);
						repeatFirstDateButton.setText(helper.formatDate(fYear, fMonth, fDay));
						
						String taskLastDate = tc.getString(tc.getColumnIndexOrThrow("lastDate"));
						repeatLastDate = taskLastDate;
						int lYear = Integer.parseInt(taskLastDate.split("-")[0]);
						int lMonth = Integer.parseInt(taskLastDate.split("-")[1]);
						int lDay = Integer.parseInt(taskLastDate.split("-")[2]);
						repeatLastDateButton.setText(helper.formatDate(lYear, lMonth, lDay));
						
						firstDate = repeatFirstDate;
						firstDateButton.setText(repeatFirstDateButton.getText().toString());
						lastDate = repeatLastDate;
						lastDateButton.setText(repeatLastDateButton.getText().toString());
						
						Cursor ic = MemoStore.getInstance(this).getInfiniteLoopTask(tc.getInt(tc.getColumnIndexOrThrow("infiniteLoopTaskId")));
						if (ic.getCount() > 0){
							contentsEdit.setText(ic.getString(ic.getColumnIndexOrThrow("text")));
							rankSpinner.setPrompt(ic.getString(ic.getColumnIndexOrThrow("rank")));
							selectRank(rankSpinner);
							
							if (ic.getInt(ic.getColumnIndexOrThrow("allDay")) == 1){
								firstTimeButton.setText(helper.formatTimeText("0:00"));
								lastTimeButton.setText(helper.formatTimeText("0:00"));
								repeatFirstTimeButton.setText(helper.formatTimeText("0:00"));
								repeatLastTimeButton.setText(helper.formatTimeText("0:00"));
								
								firstTime = "0:00";
								lastTime = "0:00";
								repeatFirstTime = "0:00";
								repeatLastTime = "0:00";
								
								repeatAllDayCheckBox.setChecked(true);
								
							}else{
								repeatFirstTimeButton.setText(helper.formatTimeText(ic.getString(ic.getColumnIndexOrThrow("firstTime"))));
								repeatLastTimeButton.setText(helper.formatTimeText(ic.getString(ic.getColumnIndexOrThrow("lastTime"))));
								firstTimeButton.setText(repeatFirstTimeButton.getText().toString());
								lastTimeButton.setText(repeatLastTimeButton.getText().toString());
								repeatFirstTime = ic.getString(ic.getColumnIndexOrThrow("firstTime"));
								repeatLastTime = ic.getString(ic.getColumnIndexOrThrow("lastTime"));
								firstTime = repeatFirstTime;
								lastTime = repeatLastTime;
								
								if (helper.isNextDay(repeatFirstTime, repeatLastTime)){		
									repeatLastTimeButton.setText("(" + resources.getString(R.string.next_day) + ") " + helper.formatTimeText(ic.getString(ic.getColumnIndexOrThrow("lastTime"))));
								}
							}
							
							// Same week decoding as for kind 1.
							String repeatDays = ic.getString(ic.getColumnIndexOrThrow("week"));
							for (int i = 1; i < repeatDays.split(",").length; i++){
								switch (Integer.parseInt(repeatDays.split(",")[i])){
								case 1:
									sundayToggle.setChecked(true);
									break;
								case 2:
									mondayToggle.setChecked(true);
									break;
								case 3:
									tuesdayToggle.setChecked(true);
									break;
								case 4:
									wednesdayToggle.setChecked(true);
									break;
								case 5:
									thursdayToggle.setChecked(true);
									break;
								case 6:
									fridayToggle.setChecked(true);
									break;
								case 7:
									saturdayToggle.setChecked(true);
									break;
								}
							}
							
							if(!ic.getString(ic.getColumnIndexOrThrow("alarm")).equals("")){
								alarmHour = Integer.parseInt(ic.getString(ic.getColumnIndexOrThrow("alarm")).split(":")[0]);
								alarmMinute = Integer.parseInt(ic.getString(ic.getColumnIndexOrThrow("alarm")).split(":")[1]);
								
								alarmButton.setText(helper.formatAlarmTime(alarmHour, alarmMinute));
								hasAlarm = true;
							}else{
								alarmButton.setText(resources.getString(R.string.none));
							}
						}
						ic.close();
						
					}
					tc.close();
				}
			}
		}
		// The outer cursor is closed after all nested lookups have finished.
		mc.close();
		
		//Place the cursor at the end of the text.
		contentsEdit.setSelection(contentsEdit.getText().toString().length());
	}
	
	/**
	 * Sets localized labels, each with helper.labelSuffix for the current theme appended. Weekday
	 * toggles get the same text for on and off, so their label never changes, while the repeat
	 * toggle shows distinct on and off strings, which onClick relies on when it reads the toggle's
	 * text.
	 */
	private void applyLabels(){
		SharedPreferences settings = getSharedPreferences("preference", 0);
		int theme = settings.getInt("widgetTheme", 1);
		
		TextView contentsText = (TextView) findViewById(R.id.TextViewAddTaskContents);
		TextView rankText = (TextView) findViewById(R.id.TextViewAddTaskRank);
		TextView repeatText = (TextView) findViewById(R.id.TextViewAddTaskRepeat);
		TextView taskFromText = (TextView) findViewById(R.id.TextViewAddTaskTaskFrom);
		TextView taskToText = (TextView) findViewById(R.id.TextViewAddTaskTaskTo);
		TextView repeatTermText = (TextView) findViewById(R.id.TextViewAddTaskRepeatDate);
		TextView repeatTimeText = (TextView) findViewById(R.id.TextViewAddTaskRepeatTime);
		TextView alarmText = (TextView) findViewById(R.id.TextViewAddTaskAlarm);
		// This local name hides the closeText field and points at the close Button, not the close
		// text view.
		Button closeText = (Button) findViewById(R.id.ButtonAddTaskClose);
		contentsText.setText(resources.getString(R.string.contents) + helper.labelSuffix(theme));
		rankText.setText(resources.getString(R.string.priority) + helper.labelSuffix(theme));
		repeatText.setText(resources.getString(R.string.repeat) + helper.labelSuffix(theme));
		taskFromText.setText(resources.getString(R.string.start) + helper.labelSuffix(theme));
		taskToText.setText(resources.getString(R.string.end) + helper.labelSuffix(theme));
		repeatTermText.setText(resources.getString(R.string.period) + helper.labelSuffix(theme));
		repeatWeekText.setText(resources.getString(R.string.week) + helper.labelSuffix(theme));
		repeatTimeText.setText(resources.getString(R.string.time) + helper.labelSuffix(theme));
		alarmText.setText(resources.getString(R.string.reminder) + helper.labelSuffix(theme));
		dateAndTimeText.setText(resources.getString(R.string.date_and_time));
		closeText.setText(resources.getString(R.string.close));
		noPeriodCheckBox.setText(resources.getString(R.string.no_period));
		allDayCheckBox.setText(resources.getString(R.string.all_day));
		repeatAllDayCheckBox.setText(resources.getString(R.string.all_day));
		mondayToggle.setText(resources.getString(R.string.mon));
		mondayToggle.setTextOn(resources.getString(R.string.mon));
		mondayToggle.setTextOff(resources.getString(R.string.mon));
		tuesdayToggle.setText(resources.getString(R.string.tue));
		tuesdayToggle.setTextOn(resources.getString(R.string.tue));
		tuesdayToggle.setTextOff(resources.getString(R.string.tue));
		wednesdayToggle.setText(resources.getString(R.string.wed));
		wednesdayToggle.setTextOn(resources.getString(R.string.wed));
		wednesdayToggle.setTextOff(resources.getString(R.string.wed));
		thursdayToggle.setText(resources.getString(R.string.thu));
		thursdayToggle.setTextOn(resources.getString(R.string.thu));
		thursdayToggle.setTextOff(resources.getString(R.string.thu));
		fridayToggle.setText(resources.getString(R.string.fri));
		fridayToggle.setTextOn(resources.getString(R.string.fri));
		fridayToggle.setTextOff(resources.getString(R.string.fri));
		saturdayToggle.setText(resources.getString(R.string.sat));
		saturdayToggle.setTextOn(resources.getString(R.string.sat));
		saturdayToggle.setTextOff(resources.getString(R.string.sat));
		sundayToggle.setText(resources.getString(R.string.sun));
		sundayToggle.setTextOn(resources.getString(R.string.sun));
		sundayToggle.setTextOff(resources.getString(R.string.sun));
		weekAllToggle.setText(resources.getString(R.string.all));
		weekAllToggle.setTextOn(resources.getString(R.string.all));
		weekAllToggle.setTextOff(resources.getString(R.string.all));
		
		// Initial text is off; ToggleButton shows the on or off text as its checked state changes.
		repeatToggle.setText(resources.getString(R.string.off));
		repeatToggle.setTextOn(resources.getString(R.string.on));
		repeatToggle.setTextOff(resources.getString(R.string.off));
	}
	
	/**
	 * One listener per weekday toggle, each constructed with this activity; the all-week toggle
	 * gets its own listener in onCreate.
	 */
	private void bindWeekListeners(){
		mondayToggle.setOnCheckedChangeListener(new MondayCheckListener(this));
		tuesdayToggle.setOnCheckedChangeListener(new TuesdayCheckListener(this));
		wednesdayToggle.setOnCheckedChangeListener(new WednesdayCheckListener(this));
		thursdayToggle.setOnCheckedChangeListener(new ThursdayCheckListener(this));
		fridayToggle.setOnCheckedChangeListener(new FridayCheckListener(this));
		saturdayToggle.setOnCheckedChangeListener(new SaturdayCheckListener(this));
		sundayToggle.setOnCheckedChangeListener(new SundayCheckListener(this));
	}
	
	//Builds the week string: ",N" for each checked day, 1 = Sunday to 7 = Saturday.
	private String buildWeekString(){
		// Sunday is assigned rather than appended because it always comes first; Monday and Friday
		// checked gives ",2,6", and no day checked gives the empty string.
		String weekDays = "";
		if (sundayChecked) weekDays = ",1";
		if (mondayChecked) weekDays += ",2";
		if (tuesdayChecked) weekDays += ",3";
		if (wednesdayChecked) weekDays += ",4";
		if (thursdayChecked) weekDays += ",5";
		if (fridayChecked) weekDays += ",6";
		return saturdayChecked ? weekDays + ",7" : weekDays;
	}
	
	/**
	 * Ends an edit: alarms are refreshed when a reminder is set now or existed before, the change
	 * flags and resultSet are raised, RESULT_OK is set, and the screen closes after hiding the
	 * keyboard.
	 */
	private void completeEditing(){
		if (!alarmButton.getText().toString().equals(resources.getString(R.string.none))){
			helper.refreshAlarms(this, false);
		}else if (hasAlarm){
			helper.refreshAlarms(this, false);
		}
		ScheduleChangeFlags.scheduleChanged = true;
		ScheduleChangeFlags.calendarChanged = true;
		resultSet = true;
		
		setResult(RESULT_OK, requestIntent);
		finishing = true;
		Toast.makeText(AddTask.this, resources.getString(R.string.schedule_editing_has_been_completed), Toast.LENGTH_SHORT).show();
		helper.hideKeyboard(this, getCurrentFocus().getApplicationWindowToken());
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Setup order matters: the layout must exist before bindViews, the views before labels and
		// listeners, and listeners and the rank adapter before the add or edit setup, because
		// loadExistingTask sets toggles and relies on selectRank's adapter positions.
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		SharedPreferences settings = getSharedPreferences("preference", 0);
		int theme = settings.getInt("widgetTheme", 1);
		
		// Theme 2 selects the light theme and its own layout; any other value, including the
		// default 1, uses the dark one.
		if (theme == 2){
			setTheme(android.R.style.Theme_Holo_Light);
			setContentView(R.layout.add_task_ics);
		}else{
			setTheme(android.R.style.Theme_Black);
			setContentView(R.layout.add_task);
		}
		
		resources = getResources();
		
		helper = new TimeTextFormatter(this);
		
		Calendar calendar = Calendar.getInstance();
		// savedTaskDate must be a dash-separated year-month-day string; the month is stored
		// zero-based.
		savedYear = Integer.parseInt(requestIntent.getStringExtra("savedTaskDate").split("-")[0]);
		savedMonth = Integer.parseInt(requestIntent.getStringExtra("savedTaskDate").split("-")[1]) - 1;
		savedDay = Integer.parseInt(requestIntent.getStringExtra("savedTaskDate").split("-")[2]);
		
		// The current hour and minute become the default times in add mode.
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		
		bindViews();
		applyLabels();
		bindClickListeners();
		applyButtonTheme();
		
		alarmButton.setOnClickListener(new AlarmClickListener(this));
		noPeriodCheckBox.setOnCheckedChangeListener(new NoPeriodCheckListener(this));
		allDayCheckBox.setOnCheckedChangeListener(new AllDayCheckListener(this));
		repeatAllDayCheckBox.setOnCheckedChangeListener(new RepeatAllDayCheckListener(this));
		
		//ToggleButton
		weekAllToggle.setOnCheckedChangeListener(new WeekAllCheckListener(this));
		bindWeekListeners();
		repeatToggle.setOnCheckedChangeListener(new RepeatToggleCheckListener(this));
		
		//Rank choices: an empty entry followed by "A" to "E".
		String[] alphabetString = new String[6];
		// Position 0 is the empty rank, so ranks A to E sit at positions 1 to 5, as selectRank
		// expects.
		alphabetString[0] = "";
		for (int i = 1; i < alphabetString.length; i++){
			// Adding 64 to 1 through 5 gives character codes 65 to 69, the letters "A" to "E".
			alphabetString[i] = String.format("%c", (char)(i + 64));
		}
		
		PrioritySpinnerAdapter rankAdapter = new PrioritySpinnerAdapter(this, android.R.layout.simple_spinner_item, alphabetString);
		rankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rankSpinner.setAdapter(rankAdapter);
		
		//ImageButton
		voiceButton.setOnClickListener(new VoiceClickListener(this));
		
		// Add mode fills defaults; any other value loads the existing record.
		if (requestIntent.getStringExtra("addOrModify").equals("add")){
			setupAddMode();
		}else{
			loadExistingTask();
		}
	}
		
}
