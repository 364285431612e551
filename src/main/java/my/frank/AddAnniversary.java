/*
 * Lets the user add a new anniversary or edit an existing one, choosing its text, a solar or lunar
 * calendar, a repeat rule and an optional reminder, and writes the result to the database through
 * DatabaseManager. onCreate picks the layout from the widgetTheme preference, binds and labels the
 * views, attaches listeners, and then calls initAddMode or initEditMode according to the addState
 * extra of startIntent. The fields year, month, day, dateState, leapMonth and the alarm fields are
 * shared state: picker results arriving in onActivityResult overwrite them, and onClick reads them
 * to build the stored date and reminder strings. After a save, updateRecords takes the newest
 * anniversary row and, when it falls on today or is a one-time entry, inserts alarm rows for it.
 */
package my.Frank;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import my.Frank.util.CalendarHelper;
import my.Frank.util.RefreshState;
import my.database.DatabaseManager;

/**
 * <p>기념일 편집(추가/수정) 엑티비티<p>
 * 이 엑티비티는 기념일 추가와 편집을 모두 담당하는 엑티비티로,  
 * 쓰임(추가/편집 상태, 상태 정보는 인텐트로부터 전달됨)에 맞게 꾸밈새를 바꿔주며,  
 * 사용자로부터 기념일 정보 및 알림 정보를 입력받아 Database 에 저장한다.
 */

public class AddAnniversary extends BaseActivity implements View.OnClickListener {
	
	/** 리소스 핸들러 */
	Resources r;
	
	/** 날짜 표시 등에 필요한 메소드를 가진 클래스의 인스턴스 */
	CalendarHelper s;
	
	/** 음력 날짜 계산에 필요한 메소드를 가진 클래스의 인스턴스 */
	LunarDate sl;

	/** 기념일 내용 입력 텍스트필드 */
	EditText contentsEdit;
	
	/** 양력/음력, 반복 스피너 */
	Spinner gregorianOrLunarSpinner, repeatSpinner;
	
	/** 제목, 내용, 양력/음력, 날짜, 알림 텍스트뷰 */
	TextView titleText, contentsText, gregorianOrLunarText, dateText, alarmText;
	
	/** 날짜, 알림 버튼 */
	Button dateButton, alarmButton;
	
	/** 추가/수정, 닫기/취소 버튼과 음성 입력 버튼 */
	Button addButton, closeButton;
	ImageButton voiceButton;
	/**
	 * Text-view counterparts of addButton and closeButton; onClick handles each pair the same way,
	 * and applyThemeBackground gives them a selectable background that depends on the theme.
	 */
	TextView addText, closeText;
	
	/** 체크박스 */
	CheckBox repeatEveryYearCheckBox;
	/**
	 * Shown in place of repeatEveryYearCheckBox only when a lunar date in a leap month has been
	 * picked (request code 3 in onActivityResult).
	 */
	RadioGroup leapMonthRadioGroup;
	/**
	 * The repeat choices for a leap-month lunar date; initEditMode checks the one matching a
	 * stored dateState of 0, 3 or 2.
	 */
	RadioButton radioButtonRepeatEveryYear, radioButtonRepeatOnlyLeapMonth, radioButtonOnce;
	
	TextView repeatAndDateText;
	
	/** 날짜 정보 */
	int year, month, day;
	
	/** 사용자가 날짜 선택 메뉴에서 한 선택을 나타내는 상태 값 */
	int dateState;
	
	/** 편집 시 새로 저장된 알림 정보를 당장 활용하기 위한 변수들 */
	int alarmHour, alarmMinute, alarmDay = -1;
	/**
	 * Holds "AM" or "PM" for the 12-hour alarmHour, and onClick converts the pair back to 24-hour
	 * form before saving; alarmDay stays -1 (no reminder) until a reminder is loaded or picked.
	 */
	String amPm = "";
	
	/** 음성 인식시 텍스트 삽입 위치 */
	int voiceInsertPosition;
	
	/** 음력 기념일 처리시 사용될 변수 */
	boolean leapMonth;

	/**
	 * Looks up every view by id in whichever layout onCreate set, so both layouts need all of
	 * these ids or later calls on the fields fail on null. It must run before setLabels,
	 * setClickListeners, applyThemeBackground and the init methods, which all use these fields.
	 */
	void bindViews() {
		
		/** 뷰(제목, 내용, 양력/음력, 날짜, 알림 텍스트뷰, 내용 입력텍스트필드 와 버튼들) 초기화 */
		titleText = (TextView) findViewById(R.id.TextViewTitle);
		contentsText = (TextView) findViewById(R.id.TextViewContents);
		gregorianOrLunarText = (TextView) findViewById(R.id.TextViewGregorianOrLunar);
		dateText = (TextView) findViewById(R.id.TextViewDate);
		alarmText = (TextView) findViewById(R.id.TextViewAlarm);
		addText = (TextView) findViewById(R.id.textViewAdd);
		closeText = (TextView) findViewById(R.id.textViewClose);
		repeatAndDateText = (TextView) findViewById(R.id.TextViewRepeatAndDate);
		contentsEdit = (EditText) findViewById(R.id.EditTextContents);
		gregorianOrLunarSpinner = (Spinner) findViewById(R.id.SpinnerGregorianOrLunar);
		repeatSpinner = (Spinner) findViewById(R.id.SpinnerRepeat);
		dateButton = (Button) findViewById(R.id.ButtonDate);
		alarmButton = (Button) findViewById(R.id.ButtonAlarm);
		addButton = (Button) findViewById(R.id.ButtonAdd);
		closeButton = (Button) findViewById(R.id.ButtonClose);
		voiceButton = (ImageButton) findViewById(R.id.ImageButtonVoice);
		repeatEveryYearCheckBox = (CheckBox) findViewById(R.id.CheckBoxRepeatEveryYear);
		leapMonthRadioGroup = (RadioGroup) findViewById(R.id.RadioGroupLeapMonthRepeat);
		radioButtonRepeatEveryYear = (RadioButton) findViewById(R.id.RadioButtonRepeatEveryYear);
		radioButtonRepeatOnlyLeapMonth = (RadioButton) findViewById(R.id.RadioButtonRepeatOnlyLeapMonth);
		radioButtonOnce = (RadioButton) findViewById(R.id.RadioButtonOnce);
	}
	
	/** 저장한 기념일이 오늘에 해당되면 알림 정보를 다시 넣는 메소드 */
	void updateRecords(String dateString) {
		
		/** 저장된 기념일 목록을 얻는다 */
		Cursor todayAlarmRecordCursor = DatabaseManager.getInstance(this).selectAnniversaries();
		// With no anniversary rows nothing is added, but the cursor is still closed at the end.
		if(todayAlarmRecordCursor.getCount() > 0) {
			Calendar now = Calendar.getInstance();
			// Builds today's date from zero-padded parts so it matches the stored yyyy-MM-dd text;
			// month 3 and day 5 become "03" and "05".
			String nullYear = String.valueOf(now.get(Calendar.YEAR)),
					nullMonth = null, nullDay = null;
			// Calendar.MONTH is zero-based, hence the +1 before the padding test.
			if(now.get(Calendar.MONTH) + 1 < 10)
				nullMonth = "0" + (now.get(Calendar.MONTH) + 1);
			else
				nullMonth = String.valueOf(now.get(Calendar.MONTH) + 1);
			if(now.get(Calendar.DAY_OF_MONTH) < 10)
				nullDay = "0" + now.get(Calendar.DAY_OF_MONTH);
			else
				nullDay = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
			
			/** 오늘 날짜를 yyyy-MM-dd 형식으로 만든다 */
			String today = nullYear + "-" + nullMonth + "-" + nullDay;
			
			/** 가장 최근에 저장된 기념일로 이동 */
			todayAlarmRecordCursor.moveToLast();
			// dateState 0 is a yearly repeat. A solar entry is stored as MM-dd, so prefixing the
			// current year rebuilds a full date to compare with today; a lunar entry carries its
			// own year and is first converted to this year's solar date.
			if(dateState == 0) {
				
				/** 음력 기념일이면 양력으로 변환하여 비교하자 */
				if(gregorianOrLunarSpinner.getSelectedItemPosition() == 1) {
					// Any IllegalArgumentException from the year parse or the lunar conversion is
					// caught and ignored, so in that case the anniversary is kept but no alarm
					// rows are written.
					try {
						// Uses the month, day and leapMonth fields of this form rather than the
						// cursor, since the newest row is the one just saved from them.
						if(today.equals(sl.toSolarDate(Integer.parseInt(nullYear), month, day, leapMonth))) {
							// Adds an alarm for the newest anniversary id; the last row of
							// selectAlarms is then taken as that new alarm, and its id gets a
							// category-3 alarm time for today.
							DatabaseManager.getInstance(AddAnniversary.this).insertAlarm(todayAlarmRecordCursor.getInt(todayAlarmRecordCursor.getColumnIndexOrThrow("id")));
							
							/** 기념일 알람을 변경해 주기 위해 알람 인덱스를 찾자 */
							Cursor alarmCursor = DatabaseManager.getInstance(this).selectAlarms();
							if(alarmCursor.getCount() > 0) {
								alarmCursor.moveToLast();
								DatabaseManager.getInstance(AddAnniversary.this).insertAlarmTime(
										3, 
										alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")), 
										today);
							}
							alarmCursor.close();			
						
							/** 새 레코드 추가 */
							DatabaseManager.getInstance(AddAnniversary.this).insertEventTime(
									3,
									todayAlarmRecordCursor.getInt(todayAlarmRecordCursor.getColumnIndexOrThrow("id")),
									today);
						}
					} catch(IllegalArgumentException e) {
						
					}
				}
				else {
					// For a solar yearly entry the stored "date" is MM-dd, so "year-" plus it
					// gives, for month 3 day 5, "YYYY-03-05" to match against today.
					if(today.equals(nullYear + "-" + todayAlarmRecordCursor.getString(todayAlarmRecordCursor.getColumnIndexOrThrow("date")))) {
						DatabaseManager.getInstance(AddAnniversary.this).insertAlarm(todayAlarmRecordCursor.getInt(todayAlarmRecordCursor.getColumnIndexOrThrow("id")));
						
						/** 기념일 알람을 변경해 주기 위해 알람 인덱스를 찾자 */
						Cursor alarmCursor = DatabaseManager.getInstance(this).selectAlarms();
						if(alarmCursor.getCount() > 0) {
							alarmCursor.moveToLast();
							DatabaseManager.getInstance(AddAnniversary.this).insertAlarmTime(
									3, 
									alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")), 
									today);
						}
						alarmCursor.close();			
						
						/** 새 레코드 추가 */
						DatabaseManager.getInstance(AddAnniversary.this).insertEventTime(
								3,
								todayAlarmRecordCursor.getInt(todayAlarmRecordCursor.getColumnIndexOrThrow("id")),
								today);
					}
				}
			} else if(dateState == 1) {
				// dateState 1 is a monthly repeat: only the day is stored (for example "07"), so
				// the current year and month are put in front and the match holds on that day of
				// each month.
				if(today.equals(nullYear + "-" + nullMonth + "-" + todayAlarmRecordCursor.getString(todayAlarmRecordCursor.getColumnIndexOrThrow("date")))) {
					DatabaseManager.getInstance(AddAnniversary.this).insertAlarm(todayAlarmRecordCursor.getInt(todayAlarmRecordCursor.getColumnIndexOrThrow("id")));
					
					/** 기념일 알람을 변경해 주기 위해 알람 인덱스를 찾자 */
					Cursor alarmCursor = DatabaseManager.getInstance(this).selectAlarms();
					if(alarmCursor.getCount() > 0) {
						alarmCursor.moveToLast();
						DatabaseManager.getInstance(AddAnniversary.this).insertAlarmTime(
								3, 
								alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")), 
								today);
					}
					alarmCursor.close();			
					
					/** 새 레코드 추가 */
					DatabaseManager.getInstance(AddAnniversary.this).insertEventTime(
							3,
							todayAlarmRecordCursor.getInt(todayAlarmRecordCursor.getColumnIndexOrThrow("id")),
							today);
				}
			}
			else if(dateState == 2) {
				
				/** 음력 기념일이면 양력 날짜로 변환하자 */
				if(gregorianOrLunarSpinner.getSelectedItemPosition() == 1)
					dateString = sl.toSolarDate(year, month, day, leapMonth);
				// dateState 2 is a one-time entry. The dateString from onClick is used as is,
				// except that a lunar date is first replaced by its solar date; the alarm is added
				// whatever today is, and no event-time row is written here.
				todayAlarmRecordCursor.moveToLast();
				
				/** 한 번만 있는 기념일은 날짜와 상관없이 알림 정보를 넣는다 */
				DatabaseManager.getInstance(AddAnniversary.this).insertAlarm(todayAlarmRecordCursor.getInt(todayAlarmRecordCursor.getColumnIndexOrThrow("id")));
				
				/** 기념일 알람을 변경해 주기 위해 알람 인덱스를 찾자 */
				Cursor alarmCursor = DatabaseManager.getInstance(this).selectAlarms();
				if(alarmCursor.getCount() > 0) {
					alarmCursor.moveToLast();
					DatabaseManager.getInstance(AddAnniversary.this).insertAlarmTime(
							3, 
							alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")), 
							dateString);
				}
				alarmCursor.close();			
			}
			else if(dateState == 3) {
				// dateState 3 goes with the leap-month-only radio button (see initEditMode); like
				// lunar yearly entries, it converts month and day with the leapMonth flag for the
				// current year and acts only when that equals today.
				try {
					if(today.equals(sl.toSolarDate(Integer.parseInt(nullYear), month, day, leapMonth))) {
						DatabaseManager.getInstance(AddAnniversary.this).insertAlarm(todayAlarmRecordCursor.getInt(todayAlarmRecordCursor.getColumnIndexOrThrow("id")));
						
						/** 기념일 알람을 변경해 주기 위해 알람 인덱스를 찾자 */
						Cursor alarmCursor = DatabaseManager.getInstance(this).selectAlarms();
						if(alarmCursor.getCount() > 0) {
							alarmCursor.moveToLast();
							DatabaseManager.getInstance(AddAnniversary.this).insertAlarmTime(
									3, 
									alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")), 
									today);
						}
						alarmCursor.close();			
						
						/** 새 레코드 추가 */
						DatabaseManager.getInstance(AddAnniversary.this).insertEventTime(
								3,
								todayAlarmRecordCursor.getInt(todayAlarmRecordCursor.getColumnIndexOrThrow("id")),
								today);
					}
				} catch(IllegalArgumentException e) {
					
				}
			}
		}
		
		// Closed on every path, including the empty case, so the cursor does not outlive this
		// call.
		todayAlarmRecordCursor.close();
	}
	
	/** 뷰들에 텍스트를 초기화 하는 메소드 */
	void setLabels() {
		
		/** 기념일 엑티비티의 여러 텍스트뷰들에 문자열을 넣는다 */
		SharedPreferences prefs = this.getSharedPreferences("preference", MODE_PRIVATE);
		// widgetTheme defaults to 1 when the preference was never saved; onCreate uses value 2 to
		// choose the light theme and layout.
		int theme = prefs.getInt("widgetTheme", 1);
		
		contentsText.setText(r.getString(R.string.contents) + s.labelSuffix(theme));
		gregorianOrLunarText.setText(r.getString(R.string.gregorian) + "/" + r.getString(R.string.lunar) + s.labelSuffix(theme));
		dateText.setText(r.getString(R.string.date) + s.labelSuffix(theme));
		alarmText.setText(r.getString(R.string.reminder) + s.labelSuffix(theme));
		repeatAndDateText.setText(r.getString(R.string.repeat_and_date));
		// The button starts on the no_reminder text, and onClick compares the button text with
		// this same string to decide whether a reminder was set, so the two must stay alike.
		alarmButton.setText(r.getString(R.string.no_reminder));
		repeatEveryYearCheckBox.setText(r.getString(R.string.repeat_every_year));
		// The checkbox and the radio button share the repeat_every_year label; the result for
		// request code 3 shows only one of them at a time.
		radioButtonRepeatEveryYear.setText(r.getString(R.string.repeat_every_year));
		radioButtonRepeatOnlyLeapMonth.setText(r.getString(R.string.only_the_repeat_of_leap_month_cycle));
		radioButtonOnce.setText(r.getString(R.string.once));
	}
	
	/** 뷰들에 클릭 리스너를 달아주는 메소드 */
	void setClickListeners() {
		
		/** 추가, 취소 버튼에 클릭 리스너를 단다 */
		addText.setOnClickListener(this);
		// Only the add and close controls use this activity as their listener; the other views get
		// separate listener objects in onCreate.
		closeText.setOnClickListener(this);
		addButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}
	
	/** 테마에 따라 배경을 변경해 주는 메소드 */
	void applyThemeBackground() {
		SharedPreferences prefs = this.getSharedPreferences("preference", MODE_PRIVATE);
		int theme = prefs.getInt("widgetTheme", 1);

		// Themes 0 and 1 share the default selectable background and theme 2 uses the light one;
		// any other value leaves the backgrounds the layout already has.
		switch(theme) {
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
	
	/** 기념일 추가 모드 준비 작업을 하는 메소드 */
	void initAddMode() {
		
		/** 오늘의 날짜 값을 얻자 */
		Calendar now = Calendar.getInstance();
		// Starts the form on today's date, with the month shifted from Calendar's zero-based
		// value.
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH) + 1;
		day = now.get(Calendar.DAY_OF_MONTH);
		
		/** 한국어가 디바이스 기본 언어일 경우, 음력 사용이 가능하도록 하자 */
		if(config != null && config.locale.toString().substring(0, 2).equals("ko")) {
			// Lunar options appear only when the locale starts with "ko"; on the light theme (2)
			// the label stays hidden while the spinner is still shown.
			SharedPreferences prefs = this.getSharedPreferences("preference", MODE_PRIVATE);
			if(prefs.getInt("widgetTheme", 1) != 2)
				gregorianOrLunarText.setVisibility(View.VISIBLE);
			gregorianOrLunarSpinner.setVisibility(View.VISIBLE);

			// The repeat checkbox is made visible only in this branch.
			repeatEveryYearCheckBox.setVisibility(View.VISIBLE);
		} else {
			gregorianOrLunarText.setVisibility(View.GONE);
			gregorianOrLunarSpinner.setVisibility(View.GONE);
		}
		
		/** 기본으로 선택된 것은 "매년" 으로 두자 */
		dateState = 0;
		// Add mode labels the actions add and close, and onClick keeps the screen open after each
		// add.
		titleText.setText(r.getString(R.string.add_anniversary));
		addText.setText(r.getString(R.string.add));
		closeText.setText(r.getString(R.string.close));
		addButton.setText(r.getString(R.string.add));
		closeButton.setText(r.getString(R.string.close));
		// A new entry starts as a yearly solar anniversary (dateState 0), so the button shows
		// month and day only.
		dateButton.setText(s.formatMonthDay(month, day));
	}
	
	/** 기념일 수정 모드 준비 작업을 하는 메소드 */
	void initEditMode() {
		// Edit mode labels the actions edit and cancel; onClick finishes the screen after a
		// successful edit.
		titleText.setText(r.getString(R.string.edit_anniversary));
		addText.setText(r.getString(R.string.edit));
		closeText.setText(r.getString(R.string.cancel));
		addButton.setText(r.getString(R.string.edit));
		closeButton.setText(r.getString(R.string.cancel));
		
		/** 수정(편집) 대상 기념일 정보를 Database 에서 가져와서 필드들을 채운다 */
		Cursor anniversaryRecordCursor = DatabaseManager.getInstance(this).selectAnniversary(startIntent.getIntExtra("anniversaryId", 0));
		// anniversaryId defaults to 0 when the extra is absent. When no row matches, the form
		// keeps its defaults and only the text cursor is moved.
		if(anniversaryRecordCursor.getCount() > 0) {
			
			/** 한국어가 디바이스 기본 언어이거나 저장된 기념일이 음력일 경우, 음력 사용이 가능하도록 하자 */
			if((config != null && config.locale.toString().substring(0, 2).equals("ko"))
					|| anniversaryRecordCursor.getInt(anniversaryRecordCursor.getColumnIndexOrThrow("calendarCategory")) != 0) {
				// Lunar controls are also shown outside a Korean locale when the stored entry is
				// lunar (calendarCategory not 0), so such an entry can still be edited.
				SharedPreferences prefs = this.getSharedPreferences("preference", MODE_PRIVATE);
				if(prefs.getInt("widgetTheme", 1) != 2)
					gregorianOrLunarText.setVisibility(View.VISIBLE);
				gregorianOrLunarSpinner.setVisibility(View.VISIBLE);

				repeatEveryYearCheckBox.setVisibility(View.VISIBLE);
			} else {
				gregorianOrLunarText.setVisibility(View.GONE);
				gregorianOrLunarSpinner.setVisibility(View.GONE);
			}
			contentsEdit.setText(anniversaryRecordCursor.getString(anniversaryRecordCursor.getColumnIndexOrThrow("text")));
			// Solar rows store the date as MM-dd for dateState 0, dd for 1 and yyyy-MM-dd for 2,
			// and each form is split on '-' into the matching fields; "03-05" gives month 3 and
			// day 5. For 0 and 1, year keeps the value set in onCreate.
			if(anniversaryRecordCursor.getInt(anniversaryRecordCursor.getColumnIndexOrThrow("calendarCategory")) == 0) {
				dateState = anniversaryRecordCursor.getInt(anniversaryRecordCursor.getColumnIndexOrThrow("dateState"));
				String dateString = anniversaryRecordCursor.getString(anniversaryRecordCursor.getColumnIndexOrThrow("date"));
				if(dateState == 0) {
					month = Integer.parseInt(dateString.split("-")[0]);
					day = Integer.parseInt(dateString.split("-")[1]);
				} else if (dateState == 1) day = Integer.parseInt(dateString);
				else if (dateState == 2) {
					year = Integer.parseInt(dateString.split("-")[0]);
					month = Integer.parseInt(dateString.split("-")[1]);
					day = Integer.parseInt(dateString.split("-")[2]);
				}
				gregorianOrLunarSpinner.setSelection(0);
				// Spinner positions 0, 1 and 2 are every year, every month and once, the same
				// values as dateState, so the stored state selects the item directly.
				repeatSpinner.setSelection(dateState);
			} else {
				// Lunar rows always hold yyyy-MM-dd, because onClick puts the year in front even
				// for lunar yearly entries.
				dateState = anniversaryRecordCursor.getInt(anniversaryRecordCursor.getColumnIndexOrThrow("dateState"));
				String dateString = anniversaryRecordCursor.getString(anniversaryRecordCursor.getColumnIndexOrThrow("date"));
				year = Integer.parseInt(dateString.split("-")[0]);
				month = Integer.parseInt(dateString.split("-")[1]);
				day = Integer.parseInt(dateString.split("-")[2]);
				// leapMonth is only ever set to true here and otherwise keeps its initial false.
				if(anniversaryRecordCursor.getInt(anniversaryRecordCursor.getColumnIndexOrThrow("leapMonth")) == 1) leapMonth = true;
				// A leap-month entry shows its repeat choice in the radio group and any other
				// lunar entry in the checkbox; a non-leap dateState other than 0 or 2 leaves the
				// checkbox as it is.
				if(leapMonth) {
					if(dateState == 0)
						radioButtonRepeatEveryYear.setChecked(true);
					else if(dateState == 2)
						radioButtonOnce.setChecked(true);
					else if(dateState == 3)
						radioButtonRepeatOnlyLeapMonth.setChecked(true);
				} else {
					if(dateState == 0)
						repeatEveryYearCheckBox.setChecked(true);
					else if(dateState == 2)
						repeatEveryYearCheckBox.setChecked(false);
				}

				gregorianOrLunarSpinner.setSelection(1);
				
			}
			
			/** 알림이 설정된 기념일인 경우에만.. */
			alarmDay = anniversaryRecordCursor.getInt(anniversaryRecordCursor.getColumnIndexOrThrow("alarmDay"));
			// alarmDay -1 means no reminder; otherwise the alarm column holds a 24-hour H:mm
			// string that is turned into 12-hour form for display.
			if(alarmDay != -1) {
				String alarmString = anniversaryRecordCursor.getString(anniversaryRecordCursor.getColumnIndexOrThrow("alarm"));
				
				// Hour 0 becomes 12 AM, other hours below 12 stay AM, 12 is 12 PM and 13 to 23
				// drop by 12 to PM, so 18 gives 6 PM; any other value is kept and amPm keeps its
				// earlier value.
				int alarmHourFromDb = Integer.parseInt(alarmString.split(":")[0]);
				if(alarmHourFromDb == 0) {
					alarmHour = 12;
					amPm = "AM";
				} else if(alarmHourFromDb < 12) {
					alarmHour = alarmHourFromDb;
					amPm = "AM";
				} else if(alarmHourFromDb > 12 && alarmHourFromDb < 24) {
					alarmHour = alarmHourFromDb - 12;
					amPm = "PM";
				} else if(alarmHourFromDb == 12) {
					alarmHour = alarmHourFromDb;
					amPm = "PM";
				} else {
					alarmHour = alarmHourFromDb;
				}
				alarmMinute = Integer.parseInt(alarmString.split(":")[1]);
				
				String alarmDateText = "";
				// alarmDay 0 is the day itself, a positive value is that many days before, and a
				// negative value n means -n-1 days after, so -3 reads as 2 days later.
				if(alarmDay == 0) alarmDateText += r.getString(R.string.the_day);
				else if(alarmDay > 0) alarmDateText += String.format(r.getQuantityString(R.plurals.before_x_day, alarmDay), alarmDay);
				else alarmDateText += String.format(r.getQuantityString(R.plurals.later_x_day, -alarmDay - 1), -alarmDay - 1);
				
				/** 분이 한 자리 수일 때는 앞에 0 을 붙여서 포매팅한다 */
				alarmDateText += ", ";
				alarmDateText += String.format(r.getString(R.string.ampm_and_time), 
						amPm, 
						alarmHour, 
						(alarmMinute < 10) ? "0" + alarmMinute : alarmMinute);

				alarmButton.setText(alarmDateText);
			}
		}
		// Closed whether or not a row was found.
		anniversaryRecordCursor.close();
		
		/** 내용의 끝 위치로 커서를 이동 */
		contentsEdit.setSelection(contentsEdit.getText().toString().length());
	}
	
	@Override
	protected void onActivityResult(int requestCode , int resultCode , Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are applied, so a cancelled picker leaves every field unchanged.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			// Request 3 returns the picked date in savedYear, savedMonth and savedDay; a missing
			// extra reads as 0.
			case 3:
				year = data.getIntExtra("savedYear", 0);
				month = data.getIntExtra("savedMonth", 0);
				day = data.getIntExtra("savedDay", 0);
				dateButton.setText(s.formatMonthDay(month, day));
				// For a solar date the button text follows the repeat spinner, month-day for
				// yearly, day for monthly and the full date for once, replacing the text set just
				// above.
				if(gregorianOrLunarSpinner.getSelectedItemPosition() == 0) {
					if(repeatSpinner.getSelectedItemPosition() == 0) {
						dateButton.setText(s.formatMonthDay(month, day));
					} else if(repeatSpinner.getSelectedItemPosition() == 1) {
						dateButton.setText(s.formatDay(data.getIntExtra("savedDay", 0)));
					} else if(repeatSpinner.getSelectedItemPosition() == 2) {
						dateButton.setText(s.formatDate(year, month, day));
					}
					/** 윤달 설정이 되어 있었다면 새로 선택한 달에 윤달이 있는지 다시 확인한다 */
					if(leapMonth) leapMonth = LunarDate.hasLeapMonth(year, month);
				} else if(gregorianOrLunarSpinner.getSelectedItemPosition() == 1) {
					// For a lunar date the picker reports whether the leap month was chosen. That
					// switches between the radio group and the checkbox; for a non-leap date
					// dateState is taken from the checkbox (0 when checked, 2 otherwise), and for
					// a leap date it is not changed here.
					String dateTextWithPrefix = "";
					leapMonth = data.getBooleanExtra("leapMonthState", false);
					if(leapMonth) {
						dateTextWithPrefix = "(" + r.getString(R.string.leap_month) + ")" + " ";
						leapMonthRadioGroup.setVisibility(View.VISIBLE);
						repeatEveryYearCheckBox.setVisibility(View.GONE);
					} else {
						leapMonthRadioGroup.setVisibility(View.GONE);
						repeatEveryYearCheckBox.setVisibility(View.VISIBLE);
						if(repeatEveryYearCheckBox.isChecked()) dateState = 0;
						else dateState = 2;
					}
					
					// A leap-month date is shown with the leap_month label in parentheses and a
					// space before it.
					dateButton.setText(dateTextWithPrefix + s.formatDate(year, month, day));
				}
				break;
			// Request 5 returns the reminder. The fields are always updated, but for alarmDay -1
			// the button text is left unchanged, and onClick then saves no reminder because it
			// also checks alarmDay.
			case 5:
				alarmDay = data.getIntExtra("savedAlarmDay", 0);
				alarmHour = data.getIntExtra("savedAlarmHour", 0);
				alarmMinute = data.getIntExtra("savedAlarmMinute", 0);
				amPm = data.getStringExtra("amPm");
				
				if(alarmDay != -1) {
					String dayLabelText = "";
					if(alarmDay == 0) dayLabelText += r.getString(R.string.the_day);
					else if(alarmDay > 0) dayLabelText += String.format(r.getQuantityString(R.plurals.before_x_day, alarmDay), alarmDay);
					else dayLabelText += String.format(r.getQuantityString(R.plurals.later_x_day, -alarmDay - 1), -alarmDay - 1);
					
					/** 분이 한 자리 수일 때는 앞에 0 을 붙여서 포매팅한다 */
					dayLabelText += ", ";
					dayLabelText += String.format(r.getString(R.string.ampm_and_time), 
							amPm, 
							alarmHour, 
							(alarmMinute < 10) ? "0" + alarmMinute : alarmMinute);

					alarmButton.setText(dayLabelText);
				}
				break;
			// Request 4 carries speech results: the first candidate is inserted at
			// voiceInsertPosition and the cursor is placed just after it, so position 4 and a
			// 6-character result leave it at 10. voiceInsertPosition must not exceed the current
			// text length, or substring throws.
			case 4:
				contentsEdit.setText(contentsEdit.getText().toString().substring(0, voiceInsertPosition) + 
						data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0).toString() + 
						contentsEdit.getText().toString().substring(voiceInsertPosition));
				contentsEdit.setSelection(voiceInsertPosition + data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0).toString().length());
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		/** "추가"(추가 등록시) or "수정"(기존 기념일 수정시) 버튼을 클릭하면 */
		case R.id.textViewAdd:
		case R.id.ButtonAdd:
			/** 새 기념일 등록시.. */
			if(startIntent.getBooleanExtra("addState", true)) {
				String dateString = "";
				String alarmString = "";
				// Formats the date for storage: yearly gives MM-dd with "yyyy-" in front for
				// lunar, monthly gives dd, and once or leap-month-only give yyyy-MM-dd; month 3
				// and day 5 as a yearly solar entry give "03-05".
				switch(dateState) {
				case 0 :
					/** 날짜를 Database 형식에 맞게 포매팅 하자 */
					if(gregorianOrLunarSpinner.getSelectedItemPosition() == 1)
						dateString += year + "-";
					if(month < 10) dateString += "0" + month;
					else dateString += month;
					dateString += "-";
					if(day < 10) dateString += "0" + day;
					else dateString += day;
					break;
				case 1 :
					if(day < 10) dateString += "0" + day;
					else dateString += day;
					break;
				case 2 :
				case 3 :
					dateString += year + "-";
					if(month < 10) dateString += "0" + month;
					else dateString += month;
					dateString += "-";
					if(day < 10) dateString += "0" + day;
					else dateString += day;
					break;
				}
				
				/** 알림이 설정된 경우에만 알림 시각을 Database 형식에 맞게 포매팅 */
				boolean validReminder = true;
				// A reminder counts only if the button shows something other than no_reminder and
				// alarmDay is not -1.
				if(alarmButton.getText().toString().equals(r.getString(R.string.no_reminder))
					|| alarmDay == -1) validReminder = false;
				if(validReminder) {
					// Converts back to a 24-hour H:mm string: 12 AM becomes 0, other AM hours
					// stay, 12 PM stays 12 and other PM hours add 12, so 7:05 PM gives "19:05" and
					// 12:30 AM gives "0:30". The hour is not zero-padded, matching the split(":")
					// parse in initEditMode.
					if(amPm.equals("AM")) {
						if(alarmHour == 12) alarmString += "0" + ":";
						else alarmString += alarmHour + ":";
					} else {
						if(alarmHour == 12) alarmString += alarmHour + ":";
						else alarmString += (alarmHour + 12) + ":";
					}
					if(alarmMinute < 10) alarmString += "0" + alarmMinute;
					else alarmString += alarmMinute;
				}
				
				// Without a reminder, -1 and an empty alarm string are stored.
				DatabaseManager.getInstance(AddAnniversary.this).insertAnniversary(contentsEdit.getText().toString(), gregorianOrLunarSpinner.getSelectedItemPosition(), dateState, dateString, leapMonth, validReminder ? alarmDay : - 1, alarmString);
				// Must follow the insert, since updateRecords treats the last anniversary row as
				// the one just saved.
				updateRecords(dateString); 
				// The form stays open for another entry. added keeps a later close from replacing
				// the RESULT_OK set below; the text and reminder are reset while the date and
				// repeat choices are kept.
				added = true;
				RefreshState.dataChanged = true;
				RefreshState.widgetChanged = true;
				setResult(Activity.RESULT_OK, startIntent);
				s.refresh(this, false);
				Toast.makeText(AddAnniversary.this, r.getString(R.string.anniversary_has_been_added), Toast.LENGTH_SHORT).show();
				contentsEdit.setText("");
				alarmButton.setText(r.getString(R.string.no_reminder));
				alarmDay = -1;
				alarmHour = 0;
				alarmMinute = 0;
			}
			/** 기존 기념일 편집시.. */
			else {
				// Builds the date and reminder strings exactly as in add mode.
				String dateString = "";
				String alarmString = "";
				switch(dateState) {
				case 0 :
					/** 날짜를 Database 형식에 맞게 포매팅 하자 */
					if(gregorianOrLunarSpinner.getSelectedItemPosition() == 1)
						dateString += year + "-";
					if(month < 10) dateString += "0" + month;
					else dateString += month;
					dateString += "-";
					if(day < 10) dateString += "0" + day;
					else dateString += day;
					break;
				case 1 :
					if(day < 10) dateString += "0" + day;
					else dateString += day;
					break;
				case 2 :
				case 3 :
					dateString += year + "-";
					if(month < 10) dateString += "0" + month;
					else dateString += month;
					dateString += "-";
					if(day < 10) dateString += "0" + day;
					else dateString += day;
					break;
				}
				
				/** 알림이 설정된 경우에만 알림 시각을 Database 형식에 맞게 포매팅 */
				boolean validReminder = true;
				if(alarmButton.getText().toString().equals(r.getString(R.string.no_reminder))
					|| alarmDay == -1) validReminder = false;
				if(validReminder) {
					if(amPm.equals("AM")) {
						if(alarmHour == 12) alarmString += "0" + ":";
						else alarmString += alarmHour + ":";
					} else {
						if(alarmHour == 12) alarmString += alarmHour + ":";
						else alarmString += (alarmHour + 12) + ":";
					}
					if(alarmMinute < 10) alarmString += "0" + alarmMinute;
					else alarmString += alarmMinute;
				}
				
				// An edit is done as delete and re-insert: the anniversary's dependent rows and
				// the row itself are removed, a new row is inserted from the form, and
				// updateRecords adds today's alarm rows again.
				Cursor anniversaryRecordCursor = DatabaseManager.getInstance(AddAnniversary.this).selectAnniversary(startIntent.getIntExtra("anniversaryId", 0));
				if(anniversaryRecordCursor.getCount() > 0) {
					Cursor oldAlarmRecordCursor = DatabaseManager.getInstance(AddAnniversary.this).selectAlarmsByAnniversary(
							anniversaryRecordCursor.getInt(
									anniversaryRecordCursor.getColumnIndexOrThrow("id")));
					
					// The category-3 alarm times of each old alarm are removed first, while the
					// alarm rows that lead to them can still be looked up;
					// deleteAlarmsByAnniversary below removes those rows.
					if(oldAlarmRecordCursor.getCount() > 0) {
						do {
							Cursor alarmCursor = DatabaseManager.getInstance(AddAnniversary.this).selectAlarmTime(
									3, 
									oldAlarmRecordCursor.getInt(oldAlarmRecordCursor.getColumnIndexOrThrow("id")));
							if(alarmCursor.getCount() > 0)
								DatabaseManager.getInstance(AddAnniversary.this).deleteAlarmTime(alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("id")));
							alarmCursor.close();
						} while(oldAlarmRecordCursor.moveToNext());
					}
					oldAlarmRecordCursor.close();

					/** 대상 기념일의 이전 정보를 모두 지우자 -- 일단 서브 테이블로부터 */
					DatabaseManager.getInstance(AddAnniversary.this).deleteAlarmsByAnniversary(anniversaryRecordCursor.getInt(anniversaryRecordCursor.getColumnIndexOrThrow("id")));

					DatabaseManager.getInstance(AddAnniversary.this).deleteAlarmRecordsByAnniversary(anniversaryRecordCursor.getInt(anniversaryRecordCursor.getColumnIndexOrThrow("id")));
					DatabaseManager.getInstance(AddAnniversary.this).deleteScheduleByAnniversary(anniversaryRecordCursor.getInt(anniversaryRecordCursor.getColumnIndexOrThrow("id")));
					DatabaseManager.getInstance(AddAnniversary.this).deleteEventTimes(3, anniversaryRecordCursor.getInt(anniversaryRecordCursor.getColumnIndexOrThrow("id")));

					DatabaseManager.getInstance(AddAnniversary.this).deleteAnniversary(anniversaryRecordCursor.getInt(anniversaryRecordCursor.getColumnIndexOrThrow("id")));
					DatabaseManager.getInstance(AddAnniversary.this).insertAnniversary(contentsEdit.getText().toString(), gregorianOrLunarSpinner.getSelectedItemPosition(), dateState, dateString, leapMonth, validReminder ? alarmDay : - 1, alarmString);
					/** 편집한 기념일이 오늘에 해당되면 알림 정보를 다시 넣는다 */
					updateRecords(dateString);
					s.refresh(this, false);
					// Unlike add mode, a successful edit hides the keyboard and finishes the
					// screen with RESULT_OK.
					closed = true;
					RefreshState.dataChanged = true;
					RefreshState.widgetChanged = true;
					setResult(Activity.RESULT_OK, startIntent);
					Toast.makeText(AddAnniversary.this, r.getString(R.string.anniversary_editing_has_been_completed), Toast.LENGTH_SHORT).show();
					s.hideKeyboard(this, getCurrentFocus().getApplicationWindowToken());
					finish();
				}
				// If the record no longer exists, nothing is saved and the screen stays open.
				anniversaryRecordCursor.close();
			}
			break;
		/** "닫기"/"취소" 버튼을 클릭하면 */
		case R.id.textViewClose:
		case R.id.ButtonClose:
			// The result becomes CANCELED only when nothing was added during this visit; otherwise
			// the RESULT_OK set at save time stays.
			closed = true;
			if(!added)
				setResult(Activity.RESULT_CANCELED, startIntent);
			finish();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	
    	/** 앱 제목 표시줄이 없어지도록 하자 */
    	super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /** HOLO_LIGHT 테마 설정시 해당 테마와 레이아웃이 적용되도록 하자 */
		SharedPreferences prefs = this.getSharedPreferences("preference", MODE_PRIVATE);
		// Theme 2 switches to Holo Light and a separate layout, and setTheme has to precede
		// setContentView to take effect.
		if(prefs.getInt("widgetTheme", 1) == 2) {
			setTheme(android.R.style.Theme_Holo_Light);
			
	        setContentView(R.layout.add_anniversary_ics);
		}
		else setContentView(R.layout.add_anniversary);
        // Created before bindViews and the init methods, which use r and s.
        r = getResources();
        s = new CalendarHelper(this);
        sl = new LunarDate();
        
    	/** 오늘의 날짜 값을 얻자 */
		Calendar now = Calendar.getInstance();
		// Today's date is the default that edit mode keeps for parts a stored date does not
		// include.
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH) + 1;
		day = now.get(Calendar.DAY_OF_MONTH);

        // Order matters: views are bound before anything sets their text, listeners or
        // backgrounds.
        bindViews();
        setLabels();
        setClickListeners();
        applyThemeBackground();

        
        // Repeat controls get their own listener objects, each given this activity.
        repeatEveryYearCheckBox.setOnCheckedChangeListener(new RepeatCheckedListener(this));

        radioButtonRepeatEveryYear.setOnClickListener(new RepeatEveryYearListener(this));
        radioButtonRepeatOnlyLeapMonth.setOnClickListener(new LeapMonthOnlyListener(this));
        radioButtonOnce.setOnClickListener(new OnceListener(this));
        
        /** 양력/음력, 반복(매년, 매달, 한 번) Spinner 에 넣을 선택지를 배열에 담아서 출력 */
        LocalizedArrayAdapter gregorianOrLunarAdapter = new LocalizedArrayAdapter(this, android.R.layout.simple_spinner_item, new String[] {
        		r.getString(R.string.gregorian), r.getString(R.string.lunar)
		});
        gregorianOrLunarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gregorianOrLunarSpinner.setAdapter(gregorianOrLunarAdapter);
        
        // Item order matches dateState 0, 1 and 2, which initEditMode and onActivityResult rely
        // on.
        LocalizedArrayAdapter repeatAdapter = new LocalizedArrayAdapter(this, android.R.layout.simple_spinner_item, new String[] {
        		r.getString(R.string.every_year), r.getString(R.string.every_month), r.getString(R.string.once)
		});
        repeatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        repeatSpinner.setAdapter(repeatAdapter);
        
        // These listeners are in place before initAddMode or initEditMode, which set spinner
        // selections.
        gregorianOrLunarSpinner.setOnItemSelectedListener(new CalendarTypeSelectedListener(this));
        repeatSpinner.setOnItemSelectedListener(new RepeatSelectedListener(this));
        
        /** 날짜/알림/음성 입력 버튼에 클릭 리스너를 단다 */
        dateButton.setOnClickListener(new DateButtonListener(this));
        // Date, reminder and voice buttons use separate listener classes, each given this
        // activity.
        alarmButton.setOnClickListener(new AlarmButtonListener(this));
        voiceButton.setOnClickListener(new VoiceButtonListener(this));
        
        /** 추가/수정 상태에 따라 화면을 준비한다 */
        if(startIntent.getBooleanExtra("addState", true)) initAddMode();
        else initEditMode();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only dialog id 2 is built; any other id returns null.
		Dialog dialog = null;
		switch(id) {
		// Asks whether to use a reminder; show() is called within the builder chain, so the dialog
		// is already visible when it is returned.
		case 2:
			/** 알림 사용 여부를 고르는 다이얼로그 */
			dialog = new AlertDialog.Builder(AddAnniversary.this)
			.setTitle(r.getString(R.string.set_reminder))
			.setItems(new String[] {
					r.getString(R.string.use) + "..", r.getString(R.string.do_not_use)
			}, new ReminderDialogListener(this))
			.setNegativeButton(r.getString(R.string.cancel), null)
			.show();
			break;
		}
		return dialog;
	}
	
}
