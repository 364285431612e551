/*
 * Shows one day's entries in a dialog-styled screen and lets the user move between days and add,
 * edit, check and delete entries. The current day is kept in savedTaskDate as "yyyy-MM-dd".
 * refreshList rebuilds the rows from one of two sources. In phone mode it reads the app's own
 * tables: holidays first, then one-time, repeated, infinite-loop and anniversary tasks sorted by
 * time. In Google mode it reads holidays, then anniversaries, then calendar-provider instances.
 * Each rebuild refills taskIds, holidayCount, anniversaryCount, the per-row flag arrays and, in
 * Google mode, startTimes and endTimes, all indexed by list position, which the click, long-click
 * and delete handlers read back. Two list views take turns being shown so a day change can animate
 * one out and the other in.
 */
package my.Frank;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import app.calendar3.AppWidgetRefreshKt;
import app.calendar3.CalendarUtils;
import app.calendar3.DateTextFormatter;
import app.calendar3.EventLinePrefs;
import app.data.TaskCheckedListForGoogleCalendar;
import app.schedule.model.LunarCalendar;
import my.data.DatabaseManager;
import my.datePickers.DatePickerTask;
import my.db.CalendarDatabase;
import my.db.RoomDatabaseNonBackupData;
import my.frank.AddTaskMaterial;
import my.frank.AlarmService;
import my.frank.BaseCalendarActivity;
import my.frank.anniversary.view.AddAnniversaryMaterial;
import my.lab.AddScheduleForGoogleCalendarLab;
import my.model.TaskRow;

/**
 * Listens to its own buttons, title, arrows and both lists. Row positions reported by the lists
 * map directly onto the parallel per-row fields below.
 */
public class DailyTaskList extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemLongClickListener {

	/**
	 * Values of calendarType, read from the "currentCalendar" extra. Phone is the default when the
	 * extra is absent.
	 */
	private static final int PHONE_CALENDAR = 0;
	private static final int GOOGLE_CALENDAR = 1;

	/**
	 * Selectors passed to showItemActionDialog (TASK, SCHEDULE) and showConfirmDialog (DeleteAll).
	 */
	private static final int TASK = 2;
	private static final int SCHEDULE = 4;
	private static final int DeleteAll = 3;

	String[] itemNames;

	Resources r;

	DateTextFormatter formatter;

	/**
	 * Per-row flags indexed by list position, rebuilt on each refresh by initCheckStates or
	 * loadCalendarEvents. readOnly is true for holiday rows.
	 */
	boolean[] checkedFlag, selectedFlag, readOnly;
	/**
	 * Phone-mode task rows after sorting and trimming, without holidays. Stays null when the task
	 * query returns no rows.
	 */
	private TaskItem[] items;
	LinearLayout layoutBody;

	/**
	 * deleteWorkCount counts deletions reported to onItemDeleted. holidayCount and
	 * anniversaryCount are row offsets: holidays take positions 0 to holidayCount - 1, and in
	 * Google mode anniversaries take the next anniversaryCount positions.
	 */
	int deleteWorkCount = 0, countForAutoBackup = 0, countForFirstDeletedItem = 0,
			holidayCount = 0, anniversaryCount = 0, calendarType = PHONE_CALENDAR;
	/**
	 * The displayed day as "yyyy-MM-dd". Methods split it on "-" to get year, 1-based month and
	 * day, so the format must be kept whenever it is assigned.
	 */
	String savedTaskDate;
	TextView titleBar, titleBarLunarDate, textViewAdd, textViewDeleteAll, textViewClose;
	ImageView imageViewPrevious, imageViewNext, imageViewToday;

	/**
	 * Google-mode start and end millis per row, parallel to taskIds. Holiday rows hold null and
	 * anniversary rows hold that day's midnight for both values.
	 */
	ArrayList<Long> startTimes = new ArrayList<Long>(), endTimes = new ArrayList<Long>();

	/**
	 * Two lists alternate as the visible one, so a day change can slide or fade the old list out
	 * while the refreshed one comes in.
	 */
	ListView listView, listView2;

	View viewButtonBarTopLine, viewLine1, viewLine2;
	Button buttonAdd, buttonDeleteAll, buttonClose;

	int repeated = 0;

	/**
	 * When false, listView receives the next adapter; when true, listView2 does. Swipes and
	 * goToToday flip it before calling refreshList, so the fresh rows land in the list that just
	 * became visible.
	 */
	private boolean isMainListVisible = false;

	/**
	 * X coordinates of the last touch down and up on a list. onTouch compares them to recognise a
	 * horizontal drag of more than 120 pixels.
	 */
	private float startPosition = 0;
	private float endPosition = 0;

	/**
	 * Selection fragment taken from the "accessLevel700String" extra on the first Google-mode
	 * refresh. loadCalendarEvents splices it, in parentheses, into the provider query.
	 */
	String accessLevel;

	/**
	 * Row ids by list position. In phone mode holiday rows hold null and are followed by each task
	 * row's id; in Google mode it holds the ids of the ScheduleItem rows. onItemLongClick uses
	 * null to skip holidays.
	 */
	ArrayList<Integer> taskIds = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A "widgetTheme" value of 2 selects the light Holo dialog theme; any other value,
		// including the default 1, selects the dark one.
		if (getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1) == 2)
			setTheme(android.R.style.Theme_Holo_Light_Dialog);
		else
			setTheme(android.R.style.Theme_Holo_Dialog);

		setContentView(R.layout.daily_task_list);

		r = getResources();

		// Stretches the dialog-themed window to the full screen instead of letting it wrap its
		// content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// formatter and savedTaskDate are set only while still null.
		if (formatter == null)
			formatter = new DateTextFormatter(this);

		// savedTaskDate must be set before showDate parses it, so it is taken from the launching
		// intent here.
		if (savedTaskDate == null)
			savedTaskDate = startIntent.getStringExtra("savedTaskDate");

		// initUiState must run first because every later step uses the views it looks up.
		// initCalendarState runs last, so the first list is built after the date and theme are in
		// place.
		initUiState();
		initViews();
		showDate();
		initListeners();
		applyTheme();
		initCalendarState();

	}

	/**
	 * Button labels come from string resources.
	 */
	private void initViews() {
		textViewAdd.setText(r.getString(R.string.add));
		textViewDeleteAll.setText(r.getString(R.string.delete_all));
		textViewClose.setText(r.getString(R.string.close));
	}

	/**
	 * The text buttons get a touch listener as well as a click listener. onTouch only reacts to
	 * list ids and returns false, so button taps still reach onClick.
	 */
	private void initListeners() {
		textViewAdd.setOnClickListener(this);
		textViewAdd.setOnTouchListener(this);
		textViewDeleteAll.setOnClickListener(this);
		textViewDeleteAll.setOnTouchListener(this);
		textViewClose.setOnClickListener(this);
		textViewClose.setOnTouchListener(this);
		titleBar.setOnClickListener(this);
		imageViewPrevious.setOnClickListener(this);
		imageViewNext.setOnClickListener(this);
		listView.setOnItemLongClickListener(this);
		// Item taps on each list go to a separate listener object that holds this activity.
		listView.setOnItemClickListener(new DailyListClickListener(this));
		listView2.setOnItemLongClickListener(this);
		listView2.setOnItemClickListener(new DailyList2ClickListener(this));
		listView.setOnTouchListener(this);
		listView2.setOnTouchListener(this);
		imageViewToday.setOnClickListener(this);
	}

	/**
	 * Looks up all views once. Everything else in the class assumes these fields are non-null.
	 */
	private void initUiState() {

		layoutBody = (LinearLayout) findViewById(R.id.linearLayoutBody);
		titleBar = (TextView) findViewById(R.id.TextViewDate);
		titleBarLunarDate = (TextView) findViewById(R.id.TextViewLunarDate);
		textViewAdd = (TextView) findViewById(R.id.textViewAdd);
		textViewDeleteAll = (TextView) findViewById(R.id.textViewDeleteAll);
		textViewClose = (TextView) findViewById(R.id.textViewClose);
		imageViewPrevious = (ImageView) findViewById(R.id.ImageViewDatePrevious);
		imageViewNext = (ImageView) findViewById(R.id.ImageViewDateNext);
		imageViewToday = (ImageView) findViewById(R.id.imageViewToday);
		listView = (ListView) findViewById(R.id.listViewDaily);
		listView2 = (ListView) findViewById(R.id.listViewDaily2);
		buttonAdd = (Button) findViewById(R.id.ButtonAdd);
		buttonDeleteAll = (Button) findViewById(R.id.ButtonDeleteAll);
		buttonClose = (Button) findViewById(R.id.ButtonClose);
		viewButtonBarTopLine = findViewById(R.id.viewTopOfButtonBar);
		viewLine1 = findViewById(R.id.viewLeftOfTextViewDeleteAll);
		viewLine2 = findViewById(R.id.viewLeftOfTextViewClose);

	}

	/**
	 * From Honeycomb on, themes 0 and 1 use dark arrows and selectors. Theme 2 recolours text to
	 * dark grey, dividers to light grey, and switches icons and selectors to their light variants.
	 * Other theme values leave the layout defaults.
	 */
	private void applyTheme() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			switch (getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1)) {
			case 0:
			case 1:
				imageViewNext.setImageResource(R.drawable.arrow_right);
				imageViewPrevious.setImageResource(R.drawable.arrow_left);
				textViewAdd.setBackgroundResource(R.drawable.selectable_text_view);
				textViewDeleteAll.setBackgroundResource(R.drawable.selectable_text_view);
				textViewClose.setBackgroundResource(R.drawable.selectable_text_view);
				break;
			case 2:
				titleBar.setTextColor(Color.parseColor("#3b3b3b"));
				titleBarLunarDate.setTextColor(Color.parseColor("#3b3b3b"));
				textViewAdd.setTextColor(Color.parseColor("#3b3b3b"));
				textViewDeleteAll.setTextColor(Color.parseColor("#3b3b3b"));
				textViewClose.setTextColor(Color.parseColor("#3b3b3b"));
				imageViewNext.setImageResource(R.drawable.arrow_right_light);
				imageViewPrevious.setImageResource(R.drawable.arrow_left_light);
				imageViewToday.setImageResource(R.drawable.ic_my_action_go_to_today_light);
				viewButtonBarTopLine.setBackgroundColor(Color.parseColor("#d0d0d0"));
				viewLine1.setBackgroundColor(Color.parseColor("#d0d0d0"));
				viewLine2.setBackgroundColor(Color.parseColor("#d0d0d0"));
				textViewAdd.setBackgroundResource(R.drawable.selectable_text_view_light);
				textViewDeleteAll.setBackgroundResource(R.drawable.selectable_text_view_light);
				textViewClose.setBackgroundResource(R.drawable.selectable_text_view_light);
				break;
			default:
				break;
			}
		} else {
			imageViewNext.setImageResource(R.drawable.arrow_right_light);
			imageViewPrevious.setImageResource(R.drawable.arrow_left_light);
			layoutBody.setBackgroundResource(R.drawable.dialog_full_holo_dark);
		}
	}

	private void initCalendarState() {
		// The mode must be known before the first refreshList, since it decides which source the
		// rows come from.
		calendarType = startIntent.getIntExtra("currentCalendar", PHONE_CALENDAR);
		refreshList(false);
	}

	private void showDate() {

		// Splits savedTaskDate into numbers, for example "2024-05-09" gives 2024, 5, 9. A value
		// without three dash-separated numbers throws here.
		int year = Integer.parseInt(savedTaskDate.split("-")[0]);
		int month = Integer.parseInt(savedTaskDate.split("-")[1]);
		int day = Integer.parseInt(savedTaskDate.split("-")[2]);
		showDate(year, month, day);
		onDateSet(year, month, day);

		// The Delete all action and its left divider are shown unless the "showDeleteAllButton"
		// preference is false.
		if (getSharedPreferences("preference", MODE_PRIVATE).getBoolean("showDeleteAllButton", true)) {
			textViewDeleteAll.setVisibility(View.VISIBLE);
			viewLine1.setVisibility(View.VISIBLE);
		} else {
			textViewDeleteAll.setVisibility(View.GONE);
			viewLine1.setVisibility(View.GONE);
		}
	}

	private void showDate(int year, int month, int day) {
		// Normalises savedTaskDate through formatIsoDate before the title re-reads it, so arrow
		// and swipe results such as month 3 day 1 are stored zero-padded.
		savedTaskDate = formatter.formatIsoDate(year, month, day);
		titleBar.setText(formatter.formatDateWithWeek(Integer.parseInt(savedTaskDate.split("-")[0]),
				Integer.parseInt(savedTaskDate.split("-")[1]), Integer.parseInt(savedTaskDate
						.split("-")[2])));

		// The lunar date line appears only when the locale string starts with "ko". Any other
		// locale hides it.
		if (configuration.locale.toString().substring(0, 2).equals("ko")) {
			titleBarLunarDate.setVisibility(View.VISIBLE);
			showLunarDate(year, month, day);
		} else {
			titleBarLunarDate.setVisibility(View.GONE);
		}
	}

	/**
	 * Converts the solar date and prints "month.day", prefixed by the leap-month label when the
	 * lunar month is a leap month. For example, lunar month 4 day 15 shows "4.15".
	 */
	private void showLunarDate(int y, int m, int d) {
		LunarCalendar l = LunarCalendar.fromSolarYmd(y, m, d);
		String str;
		if (l.isLeap()) {
			str = r.getString(R.string.leap_month) + " ";
		} else {
			str = "";
		}
		titleBarLunarDate.setText(str + l.getMonth() + "." + l.getDay());
	}

	private void onDateSet(int year, int month, int day) {}

	/** "HH:mm" as minutes after midnight. */
	private int timeToMinutes(String time) {
		// Parses each half as an integer with no range check. "09:30" gives 9*60+30 = 570, and
		// "23:59" gives 1439.
		return Integer.parseInt(time.split(":")[0]) * 60 + Integer.parseInt(time.split(":")[1]);
	}

	/**
	 * The cursor must sit on a row with a "taskId" column. Data rows of kind 0 for that task are
	 * removed first, then the one-time task itself.
	 */
	void deleteTaskRecord(Cursor task) {
		CalendarDatabase.Companion.getInstance(this).deleteDataByTaskAndKind(task.getInt(task.getColumnIndexOrThrow("taskId")), 0);

		DatabaseManager.getInstance(this).deleteOneTimeTask(task.getInt(task.getColumnIndexOrThrow("taskId")));
	}

	/**
	 * Must be called after taskIds has been filled for the current rows. For each non-holiday
	 * position it reads the stored checked state from the table matching the task's kind;
	 * selectedFlag starts false and readOnly false.
	 */
	void initCheckStates(int holidays) {
		checkedFlag = new boolean[taskIds.size() + holidays];
		selectedFlag = new boolean[taskIds.size() + holidays];
		readOnly = new boolean[taskIds.size() + holidays];
		// The first holidays positions are holiday rows: unchecked, unselected and read-only.
		for (int j = 0; j < holidays; j++) {
			checkedFlag[j] = false;
			selectedFlag[j] = false;
			readOnly[j] = true;
		}

		// When every row is a holiday there are no task rows to look up.
		if (taskIds.size() != holidays) {
			for (int count = holidays; count < taskIds.size(); count++) {
				// Looks up the task-table entry by the id stored at this position. A missing entry
				// leaves checkedFlag at its default false.
				Cursor currentTask =
						DatabaseManager.getInstance(this).getTaskEntry(taskIds.get(count));
				if (currentTask.getCount() > 0) {
					// Kinds 0 to 3 are one-time, repeated, infinite-loop and anniversary tasks.
					// Each has its own instance table with a "checked" column, where 1 means
					// checked.
					if (currentTask.getInt(currentTask.getColumnIndexOrThrow("kindNumber")) == 0) {
						Cursor oneTimeTask =
								DatabaseManager.getInstance(this).getOneTimeTask(
										currentTask.getInt(currentTask.getColumnIndexOrThrow("taskId")));
						if (oneTimeTask.getCount() > 0) {
							if (oneTimeTask.getInt(oneTimeTask.getColumnIndexOrThrow("checked")) == 1)
								checkedFlag[count] = true;
							else
								checkedFlag[count] = false;
						}
						oneTimeTask.close();
					} else if (currentTask.getInt(currentTask.getColumnIndexOrThrow("kindNumber")) == 1) {
						Cursor repeatedTask =
								DatabaseManager.getInstance(this).getRepeatedTaskInstance(
										currentTask.getInt(currentTask.getColumnIndexOrThrow("taskId")));
						if (repeatedTask.getCount() > 0) {
							if (repeatedTask.getInt(repeatedTask.getColumnIndexOrThrow("checked")) == 1)
								checkedFlag[count] = true;
							else
								checkedFlag[count] = false;
						}
						repeatedTask.close();
					} else if (currentTask.getInt(currentTask.getColumnIndexOrThrow("kindNumber")) == 2) {
						Cursor infiniteLoopTask =
								DatabaseManager.getInstance(this).getInfiniteLoopInstance(
										currentTask.getInt(currentTask.getColumnIndexOrThrow("taskId")));
						if (infiniteLoopTask.getCount() > 0) {
							if (infiniteLoopTask.getInt(infiniteLoopTask.getColumnIndexOrThrow("checked")) == 1)
								checkedFlag[count] = true;
							else
								checkedFlag[count] = false;
						}
						infiniteLoopTask.close();
					} else if (currentTask.getInt(currentTask.getColumnIndexOrThrow("kindNumber")) == 3) {
						Cursor anniversaryEntry =
								DatabaseManager.getInstance(this).getAnniversaryTask(
										currentTask.getInt(currentTask.getColumnIndexOrThrow("taskId")));
						if (anniversaryEntry.getCount() > 0) {
							if (anniversaryEntry.getInt(anniversaryEntry.getColumnIndexOrThrow("checked")) == 1)
								checkedFlag[count] = true;
							else
								checkedFlag[count] = false;
						}
						anniversaryEntry.close();
					}
				}
				// Each cursor opened in the loop is closed before the next position so cursors do
				// not pile up.
				currentTask.close();
				selectedFlag[count] = false;
				readOnly[count] = false;
			}
		}
	}

	/**
	 * alarmTaskId is a list position and id the row's event id. With holidayCount 2 and
	 * anniversaryCount 1, position 2 opens the anniversary editor, positions 3 and up open the
	 * event editor, and positions 0 and 1 do nothing.
	 */
	final void openItem(int alarmTaskId, int id) {

		if (alarmTaskId >= holidayCount && alarmTaskId < (holidayCount + anniversaryCount)) {
			openAnniversary(taskIds.get(alarmTaskId));
		} else if (alarmTaskId >= (holidayCount + anniversaryCount)) {
			Intent intent = new Intent(this, AddScheduleForGoogleCalendarLab.class);
			intent.putExtra("isModify", true);
			intent.putExtra("savedTaskDate", savedTaskDate);
			// The event editor receives the instance's own start and end from the parallel lists,
			// so it edits the tapped occurrence rather than the event's first one.
			intent.putExtra("eventDateTimeDtstartInMillis", startTimes.get(alarmTaskId));
			intent.putExtra("eventDateTimeDtendInMillis", endTimes.get(alarmTaskId));
			intent.putExtra("eventId", id);
			BaseCalendarActivity.isNavigatingInternally = true;
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * notify is true after a deletion, so the shared calendar-changed and event-line dirty flags
	 * are raised. Plain navigation passes false.
	 */
	void refreshList(boolean notify) {
		if (calendarType == PHONE_CALENDAR) {
			reloadTaskList();
		} else if (calendarType == GOOGLE_CALENDAR) {
			// Read once; later refreshes reuse the cached fragment.
			if (accessLevel == null) {
				accessLevel = startIntent.getStringExtra("accessLevel700String");
			}
			ArrayList<ScheduleItem> list = loadCalendarEvents();
			ScheduleListAdapter adapter = new ScheduleListAdapter(this, this,
					R.layout.listview_daily_task_list_for_google_calendar, list);
			// The adapter goes to whichever list isMainListVisible marks as the one being shown.
			if (!isMainListVisible) {
				listView.setAdapter(adapter);
			} else {
				listView2.setAdapter(adapter);
			}
		}
		if (notify) {
			BaseCalendarActivity.Companion.setCalendarChanged(true);
			EventLinePrefs.INSTANCE.setDirty(true);
		}
	}

	/**
	 * Builds phone-mode rows: holidays first with null ids, then the day's tasks sorted by
	 * sortKey, then initCheckStates and a new adapter.
	 */
	private void reloadTaskList() {

		// holidayCount must be set before initCheckStates and onItemDeleted use it as the offset
		// of the first task row.
		TaskItem[] holidays = loadHolidayItems();
		holidayCount = holidays.length;

		items = null;

		taskIds.clear();
		ArrayList<TaskRow> list = new ArrayList<TaskRow>();

		// Both run before getTasksForDate, so rows they insert for this date can be part of the
		// task query below.
		removeSkippedAnniversaries();
		syncEventSkips();

		String firstDate, firstTime, lastDate, lastTime, repeatedTaskFirstDate, repeatedTaskLastDate, infiniteLoopTaskFirstDate, infiniteLoopTaskLastDate;
		Cursor task = DatabaseManager.getInstance(DailyTaskList.this).getTasksForDate(savedTaskDate);
		int taskCount = task.getCount();
		if (taskCount > 0) {
			// index counts only rows whose detail records were found. The items slots are
			// allocated for every row returned, so trailing slots can stay unfilled.
			int index = 0;
			items = new TaskItem[taskCount];
			for (int m = 0; m < taskCount; m++) {
				items[m] = new TaskItem(this);
			}
			// The do-while reads the current row before advancing, relying on the cursor already
			// being on its first row.
			do {
				int kindNumber = task.getInt(task.getColumnIndexOrThrow("kindNumber"));
				items[index].kind = kindNumber;
				// One-time task: dates, times, text, rank, alarm and checked state all come from
				// its own record.
				if (kindNumber == 0) {
					Cursor singleTask =
							DatabaseManager.getInstance(this).getOneTimeTask(
									task.getInt(task.getColumnIndexOrThrow("taskId")));
					if (singleTask.getCount() > 0) {
						firstDate =
								singleTask.getString(singleTask
										.getColumnIndexOrThrow("firstDate"));
						repeatedTaskFirstDate = formatter.formatDateString(firstDate);
						lastDate =
								singleTask.getString(singleTask
										.getColumnIndexOrThrow("lastDate"));
						repeatedTaskLastDate = formatter.formatDateString(lastDate);
						// All-day tasks show the all-day label for a single day or "first ~ last"
						// dates. Timed tasks show one time when start equals end, "09:00 ~ 10:00"
						// on one day, or dates with times when they span days.
						if (singleTask.getInt(singleTask.getColumnIndexOrThrow("allDay")) == 1) {
							if (repeatedTaskFirstDate.equals(repeatedTaskLastDate)) {
								items[index].timeText = r.getString(R.string.all_day);
							} else {
								items[index].timeText =
										repeatedTaskFirstDate + " ~ " + repeatedTaskLastDate;
							}
						} else {
							firstTime =
									formatter.formatTimeString(singleTask
											.getString(singleTask.getColumnIndexOrThrow("firstTime")));
							lastTime =
									formatter.formatTimeString(singleTask.getString(singleTask
											.getColumnIndexOrThrow("lastTime")));
							if (repeatedTaskFirstDate.equals(repeatedTaskLastDate)
									&& firstTime.equals(lastTime)) {
								items[index].timeText = firstTime;
							} else {
								if (!repeatedTaskFirstDate.equals(repeatedTaskLastDate)) {
									items[index].timeText =
											repeatedTaskFirstDate + " " + firstTime + " ~ "
													+ repeatedTaskLastDate + " " + lastTime;
								} else {
									items[index].timeText =
											firstTime + " ~ " + lastTime;
								}
							}
						}
						// ISO dates compare correctly as strings. A task that began before the
						// shown day, or an all-day one, gets sortKey -1 and sorts before timed
						// rows; otherwise the key is minutes after midnight. A 09:30 start viewed
						// on its first day gives 570, and viewed the next day gives -1.
						if (savedTaskDate.compareTo(singleTask.getString(singleTask
								.getColumnIndexOrThrow("firstDate"))) > 0) {
							items[index].sortKey = -1;
						} else {
							if (items[index].timeText.equals(r.getString(R.string.all_day))) {
								items[index].sortKey = -1;
							} else {
								items[index].sortKey =
										timeToMinutes(singleTask
												.getString(singleTask.getColumnIndexOrThrow("firstTime")));
							}
						}
						items[index].rank =
								singleTask.getString(singleTask.getColumnIndexOrThrow("rank"));
						items[index].text =
								singleTask.getString(singleTask.getColumnIndexOrThrow("text"));
						if (singleTask.getInt(singleTask.getColumnIndexOrThrow("checked")) == 1) {
							items[index].checked = true;
						} else {
							items[index].checked = false;
						}
						// The row's own "id" goes into taskIds, while the "taskId" column only
						// locates the detail records.
						items[index].id = task.getInt(task.getColumnIndexOrThrow("id"));
						items[index].alarm =
								singleTask.getString(singleTask.getColumnIndexOrThrow("alarm"));
						index++;
					}
					singleTask.close();
				} else if (kindNumber == 1) {
					Cursor t =
							DatabaseManager.getInstance(this).getRepeatedTaskInstance(
									task.getInt(task.getColumnIndexOrThrow("taskId")));
					if (t.moveToFirst()) {
						Cursor ret2 =
								DatabaseManager.getInstance(this).getRepeatedTask(
										t.getInt(t.getColumnIndexOrThrow("repeatId")));
						if (ret2.getCount() > 0) {
							firstDate =
									t.getString(t.getColumnIndexOrThrow("firstDate"));
							repeatedTaskFirstDate = formatter.formatDateString(firstDate);
							lastDate =
									t.getString(t.getColumnIndexOrThrow("lastDate"));
							repeatedTaskLastDate = formatter.formatDateString(lastDate);
							if (ret2.getInt(ret2.getColumnIndexOrThrow("allDay")) == 1) {
								if (repeatedTaskFirstDate.equals(repeatedTaskLastDate)) {
									items[index].timeText = r.getString(R.string.all_day);
								} else {
									items[index].timeText =
											repeatedTaskFirstDate + " ~ " + repeatedTaskLastDate;
								}
							} else {
								firstTime =
										formatter.formatTimeString(ret2
												.getString(ret2.getColumnIndexOrThrow("firstTime")));
								lastTime =
										formatter.formatTimeString(ret2
												.getString(ret2.getColumnIndexOrThrow("lastTime")));
								if (!repeatedTaskFirstDate.equals(repeatedTaskLastDate)) {
									items[index].timeText =
											repeatedTaskFirstDate + " " + firstTime + " ~ "
													+ repeatedTaskLastDate + " " + lastTime;
								} else {
									if (firstTime.equals(lastTime)) {
										items[index].timeText = firstTime;
									} else {
										items[index].timeText =
												firstTime + " ~ " + lastTime;
									}
								}
							}

							if (savedTaskDate.compareTo(t.getString(t
									.getColumnIndexOrThrow("firstDate"))) > 0) {
								items[index].sortKey = -1;
							} else {
								if (items[index].timeText.equals(r.getString(R.string.all_day))) {
									items[index].sortKey = -1;
								} else {
									items[index].sortKey =
											timeToMinutes(ret2.getString(ret2
													.getColumnIndexOrThrow("firstTime")));
								}
							}

							items[index].rank =
									ret2.getString(ret2.getColumnIndexOrThrow("rank"));
							items[index].text =
									ret2.getString(ret2.getColumnIndexOrThrow("text"));
							if (t.getInt(t.getColumnIndexOrThrow("checked")) == 1) {
								items[index].checked = true;
							} else {
								items[index].checked = false;
							}
							items[index].id = task.getInt(task.getColumnIndexOrThrow("id"));
							items[index].alarm =
									ret2.getString(ret2.getColumnIndexOrThrow("alarm"));
							index++;
						}
						ret2.close();
					}
					t.close();
				} else if (kindNumber == 2) {
					Cursor infiniteLoop =
							DatabaseManager.getInstance(this).getInfiniteLoopInstance(
									task.getInt(task.getColumnIndexOrThrow("taskId")));
					if (infiniteLoop.getCount() > 0) {
						Cursor ret =
								DatabaseManager.getInstance(this).getInfiniteLoopTask(
										infiniteLoop.getInt(infiniteLoop.getColumnIndexOrThrow("infiniteLoopTaskId")));
						if (ret.getCount() > 0) {

							infiniteLoopTaskFirstDate =
									infiniteLoop.getString(infiniteLoop
											.getColumnIndexOrThrow("firstDate"));
							repeatedTaskFirstDate = formatter.formatDateString(infiniteLoopTaskFirstDate);
							infiniteLoopTaskLastDate =
									infiniteLoop.getString(infiniteLoop
											.getColumnIndexOrThrow("lastDate"));
							repeatedTaskLastDate = formatter.formatDateString(infiniteLoopTaskLastDate);
							if (ret.getInt(ret.getColumnIndexOrThrow("allDay")) == 1) {

								if (repeatedTaskFirstDate.equals(repeatedTaskLastDate)) {
									items[index].timeText = r.getString(R.string.all_day);
								} else {
									items[index].timeText =
											repeatedTaskFirstDate + " ~ " + repeatedTaskLastDate;
								}
							} else {
								firstTime =
										formatter.formatTimeString(ret.getString(ret
												.getColumnIndexOrThrow("firstTime")));
								lastTime =
										formatter.formatTimeString(ret.getString(ret
												.getColumnIndexOrThrow("lastTime")));
								if (!repeatedTaskFirstDate.equals(repeatedTaskLastDate)) {
									items[index].timeText =
											repeatedTaskFirstDate + " " + firstTime + " ~ "
													+ repeatedTaskLastDate + " " + lastTime;
								} else {
									if (firstTime.equals(lastTime)) {
										items[index].timeText = firstTime;
									} else {
										items[index].timeText =
												firstTime + " ~ " + lastTime;
									}
								}
							}

							if (savedTaskDate.compareTo(infiniteLoop.getString(infiniteLoop
									.getColumnIndexOrThrow("firstDate"))) > 0) {
								items[index].sortKey = -1;
							} else {
								if (items[index].timeText.equals(r.getString(R.string.all_day))) {
									items[index].sortKey = -1;
								} else {
									items[index].sortKey =
											timeToMinutes(ret.getString(ret
													.getColumnIndexOrThrow("firstTime")));
								}
							}

							items[index].rank =
									ret.getString(ret.getColumnIndexOrThrow("rank"));
							items[index].text =
									ret.getString(ret.getColumnIndexOrThrow("text"));
							if (infiniteLoop.getInt(infiniteLoop
									.getColumnIndexOrThrow("checked")) == 1) {
								items[index].checked = true;
							} else {
								items[index].checked = false;
							}
							items[index].id = task.getInt(task.getColumnIndexOrThrow("id"));
							items[index].alarm =
									ret.getString(ret.getColumnIndexOrThrow("alarm"));
							index++;
						}
						ret.close();
					}
					infiniteLoop.close();
				} else if (kindNumber == 3) {

					Cursor a =
							DatabaseManager.getInstance(this).getAnniversaryTask(
									task.getInt(task.getColumnIndexOrThrow("taskId")));
					if (a.getCount() > 0) {
						Cursor ret3 =
								CalendarDatabase.Companion.getInstance(this).getAnniversaryById(
										a.getInt(a.getColumnIndexOrThrow("anniversaryId")));
						if (ret3.getCount() > 0) {
							int alarmDifference =
									ret3.getInt(ret3.getColumnIndexOrThrow("alarmDay"));
							// alarmDay -1 means no alarm and 0 means on the day. A positive n
							// means n days before, and a negative n means -(n+1) days after, so -3
							// shows "later 2 days". The on-the-day case keeps an empty prefix
							// before ", time".
							if (alarmDifference != -1) {
								if (alarmDifference == 0) {
									items[index].alarm = "";
								} else if (alarmDifference > 0) {
									items[index].alarm =
											String.format(r.getQuantityString(
													R.plurals.before_x_day, alarmDifference),
													alarmDifference);

								} else {
									items[index].alarm =
											String.format(r.getQuantityString(
													R.plurals.later_x_day, -(alarmDifference + 1)),
													-(alarmDifference + 1));
								}
								String time = ret3.getString(ret3.getColumnIndexOrThrow("alarm"));
								// Converts 24-hour alarm time to AM/PM: hour 0 shows 12 AM, 12
								// shows 12 PM, and 13 shows 1 PM. The minute text is reused
								// unchanged.
								int hour = Integer.parseInt(time.split(":")[0]);

								String APM;

								if (hour == 0) {
									hour = 12;
									APM = r.getString(R.string.am);
								} else if (hour < 12) {
									APM = r.getString(R.string.am);
								} else if (hour == 12) {
									APM = r.getString(R.string.pm);
								} else {
									hour -= 12;
									APM = r.getString(R.string.pm);
								}
								items[index].alarm = items[index].alarm + ", "
										+ r.getString(R.string.ampm_and_time, APM, hour, time.split(":")[1]);
							} else {
								items[index].alarm = "";
							}
							items[index].text =
									ret3.getString(ret3.getColumnIndexOrThrow("text"));
							// Anniversaries get the fixed rank "S". Their time text gets a "*"
							// unless dateState is 2, the kind matched against one full date.
							items[index].rank = "S";
							if (a.getInt(a.getColumnIndexOrThrow("checked")) == 1) {
								items[index].checked = true;
							} else {
								items[index].checked = false;
							}
							items[index].timeText = r.getString(R.string.anniversary);
							if (ret3.getInt(ret3.getColumnIndexOrThrow("dateState")) != 2) {
								items[index].timeText = items[index].timeText + "*";
							}
							items[index].id = task.getInt(task.getColumnIndexOrThrow("id"));
							// -2 places anniversaries ahead of the -1 all-day and ongoing rows.
							items[index].sortKey = -2;
							index++;
						}
						ret3.close();
					}
					a.close();
				}
			} while (task.moveToNext());
			// After the loop, index is the last filled slot. Sorting 0..index and copying index +
			// 1 entries drops unfilled slots. If nothing was filled, index is -1, the sort does
			// nothing and items becomes empty.
			index--;
			sortItems(0, index);
			items = Arrays.copyOf(items, index + 1);
		}
		task.close();

		// Holiday rows come first and take null ids, keeping every later task at position
		// holidayCount + i.
		for (int i = 0; i < holidays.length; i++) {
			TaskRow item = new TaskRow(holidays[i].rank, holidays[i].text,
					holidays[i].timeText, holidays[i].checked, holidays[i].kind, holidays[i].alarm, true);
			list.add(item);

			taskIds.add(null);
		}
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				TaskRow item = new TaskRow(items[i].rank, items[i].text,
						items[i].timeText, items[i].checked, items[i].kind, items[i].alarm, false);
				list.add(item);

				taskIds.add(items[i].id);

			}
		}
		// Runs after taskIds is complete, because it sizes its arrays from taskIds and looks up
		// each id.
		initCheckStates(holidays.length);

		TaskListAdapter adapter =
				new TaskListAdapter(this, this, R.layout.listview_task, list);
		if (!isMainListVisible) {
			listView.setAdapter(adapter);
		} else {
			listView2.setAdapter(adapter);
		}
	}

	// Quick sort of the loaded tasks by their sort key, swapping every field
	private void sortItems(int left, int right) {
		// Hoare-style partition around the middle key, recursing on both sides. Keys [-1, 570, -2]
		// use pivot 570 and swap positions 1 and 2. The halves are then sorted again, giving [-2,
		// -1, 570]. Equal keys stop both scans so each pass makes progress.
		if (left <= right) {
			int pivot = items[(left + right) / 2].sortKey;
			int high = right;
			int low = left;
			while (low <= high) {
				for (; items[low].sortKey < pivot; low++) {}
				for (; items[high].sortKey > pivot; high--) {}
				if (low <= high) {
					// TaskItem objects are not moved; every field is exchanged instead, so a field
					// added to TaskItem must also be swapped here or it will stay with the wrong
					// row.
					int sortKey = items[low].sortKey;
					items[low].sortKey = items[high].sortKey;
					items[high].sortKey = sortKey;
					int id = items[low].id;
					items[low].id = items[high].id;
					items[high].id = id;
					int kind = items[low].kind;
					items[low].kind = items[high].kind;
					items[high].kind = kind;
					boolean checked = items[low].checked;
					items[low].checked = items[high].checked;
					items[high].checked = checked;
					String rank = items[low].rank;
					items[low].rank = items[high].rank;
					items[high].rank = rank;
					String text = items[low].text;
					items[low].text = items[high].text;
					items[high].text = text;
					String timeText = items[low].timeText;
					items[low].timeText = items[high].timeText;
					items[high].timeText = timeText;
					String alarm = items[low].alarm;
					items[low].alarm = items[high].alarm;
					items[high].alarm = alarm;
					low++;
					high--;
				}
			}
			sortItems(left, high);
			sortItems(low, right);
		}
	}

	/**
	 * Returns one item per holiday row for savedTaskDate, or an empty array. holidayType 0 gets
	 * "V", 2 gets "R" with the religious label, and any other value gets "N" with the national
	 * label. All are unchecked and of kind 4.
	 */
	private TaskItem[] loadHolidayItems() {
		Cursor d = CalendarDatabase.Companion.getInstance(this).queryHolidaysByDate(savedTaskDate);
		TaskItem[] holidays = new TaskItem[d.getCount()];
		if (d.getCount() > 0) {
			int i = 0;
			do {
				holidays[i] = new TaskItem(this);
				holidays[i].checked = false;
				holidays[i].text = d.getString(d.getColumnIndexOrThrow("title"));
				if (d.getInt(d.getColumnIndexOrThrow("holidayType")) == 0) {
					holidays[i].rank = "V";
					holidays[i].timeText = r.getString(R.string.national_holidays);
				} else if (d.getInt(d.getColumnIndexOrThrow("holidayType")) == 2) {
					holidays[i].rank = "R";
					holidays[i].timeText = r.getString(R.string.religious_holidays);
				} else {
					holidays[i].rank = "N";
					holidays[i].timeText = r.getString(R.string.national_holidays);
				}

				holidays[i].kind = 4;
				i++;
			} while (d.moveToNext());
		}
		d.close();
		return holidays;
	}

	/**
	 * For each anniversary that falls on savedTaskDate and has no ignore entry yet, stores a
	 * checked record, a kind-3 data row for the date, and an ignore entry. The ignore entry keeps
	 * later calls on the same day from repeating the inserts.
	 */
	private void removeSkippedAnniversaries() {
		String currentDate = savedTaskDate;
		// date is "MM-dd" for yearly solar matches, date1 is "dd" for monthly ones, and date2
		// below is the lunar date zero-padded, such as lunar 2024 month 3 day 7 giving
		// "2024-03-07".
		String date = currentDate.split("-")[1] + "-" + currentDate.split("-")[2];
		String date1 = currentDate.split("-")[2];

		LunarCalendar l = LunarCalendar.fromSolarYmd(Integer.parseInt(currentDate.split("-")[0]),
				Integer.parseInt(currentDate.split("-")[1]),
				Integer.parseInt(currentDate.split("-")[2]));

		String date2 = l.getYear() + "-";
		if (l.getMonth() < 10) {
			date2 = date2 + "0" + l.getMonth() + "-";
		} else {
			date2 = date2 + l.getMonth() + "-";
		}
		if (l.getDay() < 10) {
			date2 = date2 + "0" + l.getDay();
		} else {
			date2 = date2 + l.getDay();
		}

		int leapMonth;
		if (l.isLeap()) {
			leapMonth = 1;
		} else {
			leapMonth = 0;
		}

		Cursor a =
				CalendarDatabase.Companion.getInstance(this).getAllAnniversaries();
		String anniversaryDate, lunarDate, lunarDate1;
		int basis;
		int isLeapMontht;
		if (a.getCount() > 0) {
			do {
				// An ignore entry of kind 3 for this anniversary and day marks it as already
				// handled.
				Cursor find =
						CalendarDatabase.Companion.getInstance(this).queryIgnoreList(3, a.getInt(a.getColumnIndexOrThrow("id")),
								currentDate);
				if (find.getCount() > 0) {
					find.close();
				} else {
					find.close();

					basis = a.getInt(a.getColumnIndexOrThrow("calendarCategory"));
					int type = a.getInt(a.getColumnIndexOrThrow("dateState"));
					// Solar anniversaries: dateState 0 matches month and day each year, and 1
					// matches the day each month.
					if (basis == 0) {
						if (type == 0) {
							anniversaryDate = a.getString(a.getColumnIndexOrThrow("date"));
							if (anniversaryDate.equals(date)) {
								CalendarDatabase.Companion.getInstance(this).insertAnniversaryChecked(
										a.getInt(a.getColumnIndexOrThrow("id")));
								// The newest checked record is taken as the one just inserted, so
								// its id is what the data row points to.
								Cursor alarm =
										CalendarDatabase.Companion.getInstance(this).getAnniversaryCheckedByAnniversaryId(
												a.getInt(a.getColumnIndexOrThrow("id")));
								if (alarm.getCount() > 0) {
									alarm.moveToLast();
									CalendarDatabase.Companion.getInstance(this).insertData(3,
											alarm.getInt(alarm.getColumnIndexOrThrow("id")),
											currentDate);
									CalendarDatabase.Companion.getInstance(this).insertIgnoreEntry(3,
											a.getInt(a.getColumnIndexOrThrow("id")), currentDate);
								}
								alarm.close();
							}
						} else if (type == 1) {
							anniversaryDate = a.getString(a.getColumnIndexOrThrow("date"));
							if (anniversaryDate.equals(date1)) {
								CalendarDatabase.Companion.getInstance(this).insertAnniversaryChecked(
										a.getInt(a.getColumnIndexOrThrow("id")));
								Cursor alarm =
										CalendarDatabase.Companion.getInstance(this).getAnniversaryCheckedByAnniversaryId(
												a.getInt(a.getColumnIndexOrThrow("id")));
								if (alarm.getCount() > 0) {
									alarm.moveToLast();
									CalendarDatabase.Companion.getInstance(this).insertData(3,
											alarm.getInt(alarm.getColumnIndexOrThrow("id")),
											currentDate);
									CalendarDatabase.Companion.getInstance(this).insertIgnoreEntry(3,
											a.getInt(a.getColumnIndexOrThrow("id")), currentDate);
								}
								alarm.close();
							}
						}
					} else if (basis == 1) {
						// Lunar anniversaries count only from their starting lunar year onward,
						// compared against the year part of the stored date.
						if (l.getYear() >= Integer.parseInt(a
								.getString(a.getColumnIndexOrThrow("date")).split("-")[0])) {
							if (type == 0) {
								isLeapMontht = a.getInt(a.getColumnIndexOrThrow("leapMonth"));
								// Together with the equality check below, only days where neither
								// the date nor the anniversary is in a leap month match. The
								// stored month and day are compared under the current lunar year.
								if (leapMonth != 1 || isLeapMontht != 1) {
									lunarDate = a.getString(a.getColumnIndexOrThrow("date"));
									lunarDate1 =
											l.getYear() + "-"
													+ lunarDate.split("-")[1] + "-"
													+ lunarDate.split("-")[2];
									Log.d("DailyTaskList", leapMonth + " " + isLeapMontht);
									if (lunarDate1.equals(date2) && (leapMonth == isLeapMontht)) {
										CalendarDatabase.Companion.getInstance(this).insertAnniversaryChecked(
												a.getInt(a.getColumnIndexOrThrow("id")));
										Cursor alarm =
												CalendarDatabase.Companion.getInstance(this).getAnniversaryCheckedByAnniversaryId(
														a.getInt(a.getColumnIndexOrThrow("id")));
										if (alarm.getCount() > 0) {
											alarm.moveToLast();
											CalendarDatabase.Companion.getInstance(this).insertData(3,
													alarm.getInt(alarm
															.getColumnIndexOrThrow("id")),
													currentDate);
											CalendarDatabase.Companion.getInstance(this).insertIgnoreEntry(3,
													a.getInt(a.getColumnIndexOrThrow("id")),
													currentDate);
										}
										alarm.close();

									}
								}
							} else if (type == 3) {
								// dateState 3 handles leap-month anniversaries: both the day and
								// the anniversary must be in a leap month.
								if (leapMonth == 1 && a.getInt(a.getColumnIndexOrThrow("leapMonth")) == 1) {
									lunarDate = a.getString(a.getColumnIndexOrThrow("date"));
									lunarDate1 =
											l.getYear() + "-"
													+ lunarDate.split("-")[1] + "-"
													+ lunarDate.split("-")[2];
									if (lunarDate1.equals(date2)) {
										CalendarDatabase.Companion.getInstance(this).insertAnniversaryChecked(
												a.getInt(a.getColumnIndexOrThrow("id")));
										Cursor alarm =
												CalendarDatabase.Companion.getInstance(this).getAnniversaryCheckedByAnniversaryId(
														a.getInt(a.getColumnIndexOrThrow("id")));
										if (alarm.getCount() > 0) {
											alarm.moveToLast();
											CalendarDatabase.Companion.getInstance(this).insertData(3,
													alarm.getInt(alarm
															.getColumnIndexOrThrow("id")),
													currentDate);
											CalendarDatabase.Companion.getInstance(this).insertIgnoreEntry(3,
													a.getInt(a.getColumnIndexOrThrow("id")),
													currentDate);
										}
										alarm.close();

									}
								}
							}
						}
					}
				}
			} while (a.moveToNext());
		}
		a.close();
	}

	/**
	 * Creates missing infinite-loop instances for yesterday and today from the weekday rules. A
	 * rule whose time crosses midnight gets an instance spanning into the following day. Each
	 * handled rule and date gets a kind-2 ignore entry, so these inserts happen once per date.
	 */
	private void syncEventSkips() {
		int year = Integer.parseInt(savedTaskDate.split("-")[0]);
		// Calendar.MONTH is zero-based, hence the -1 here and the +1 when formatting.
		int month = Integer.parseInt(savedTaskDate.split("-")[1]) - 1;
		int day = Integer.parseInt(savedTaskDate.split("-")[2]);
		Calendar c1 = Calendar.getInstance();
		c1.clear();
		c1.set(Calendar.YEAR, year);
		c1.set(Calendar.MONTH, month);
		c1.set(Calendar.DAY_OF_MONTH, day);

		Calendar c2 = Calendar.getInstance();
		c2.clear();
		c2.set(Calendar.YEAR, c1.get(Calendar.YEAR));
		c2.set(Calendar.MONTH, c1.get(Calendar.MONTH));
		c2.set(Calendar.DAY_OF_MONTH, c1.get(Calendar.DAY_OF_MONTH));
		// c2 is the day before the shown day, needed because a rule crossing midnight yesterday
		// also covers today.
		c2.add(Calendar.DAY_OF_MONTH, -1);

		String savingDate = formatter.formatIsoDate(c1.get(Calendar.YEAR),
				c1.get(Calendar.MONTH) + 1,
				c1.get(Calendar.DATE));
		String savedDate = formatter.formatIsoDate(c2.get(Calendar.YEAR),
				c2.get(Calendar.MONTH) + 1, c2.get(Calendar.DATE));

		// Rules for yesterday's weekday only matter when they cross midnight; the same-day case is
		// left to the pass below for that day.
		Cursor search = DatabaseManager.getInstance(this).getInfiniteLoopTasksByWeekday(c2.get(Calendar.DAY_OF_WEEK));
		if (search.getCount() > 0) {
			do {
				int repeatId = search.getInt(search.getColumnIndexOrThrow("id"));
				Cursor skip = CalendarDatabase.Companion.getInstance(this).queryIgnoreList(2, repeatId, savedDate);
				if (skip.getCount() > 0) {
					skip.close();
				} else {
					boolean isPreDate = false;
					skip.close();
					Cursor task = DatabaseManager.getInstance(this).getInfiniteLoopInstanceByDate(repeatId, savedDate);
					// A timed rule whose start is later than its end crosses midnight. 22:00 to
					// 02:00 gives 1320 > 120.
					if (search.getInt(search.getColumnIndexOrThrow("allDay")) == 0) {
						if (timeToMinutes(search.getString(search
								.getColumnIndexOrThrow("firstTime"))) > timeToMinutes(search
								.getString(search.getColumnIndexOrThrow("lastTime")))) {
							isPreDate = true;
						}
					}

					if (task.getCount() == 0 && isPreDate) {
						// The instance runs from yesterday to today, and data rows are written for
						// both dates so each day's query finds it.
						DatabaseManager.getInstance(this).addInfiniteLoopInstance(repeatId, savedDate, savingDate);

						Cursor findTaskId = DatabaseManager.getInstance(this).getInfiniteLoopInstances();
						if (findTaskId.getCount() > 0) {
							// The newest instance is taken as the one just added.
							findTaskId.moveToLast();
							CalendarDatabase.Companion.getInstance(this).insertData(2,
									findTaskId.getInt(findTaskId.getColumnIndexOrThrow("id")),
									savedDate);
							CalendarDatabase.Companion.getInstance(this).insertData(2,
									findTaskId.getInt(findTaskId.getColumnIndexOrThrow("id")),
									savingDate);
							CalendarDatabase.Companion.getInstance(this).insertIgnoreEntry(2, repeatId, savedDate);
						}
						findTaskId.close();
					}
					task.close();
				}
			} while (search.moveToNext());
		}
		search.close();

		Calendar c3 = Calendar.getInstance();
		c3.clear();
		c3.set(Calendar.YEAR, c1.get(Calendar.YEAR));
		c3.set(Calendar.MONTH, c1.get(Calendar.MONTH));
		c3.set(Calendar.DAY_OF_MONTH, c1.get(Calendar.DATE));
		c3.add(Calendar.DAY_OF_MONTH, 1);
		// nextDate is the day after, used when today's instance crosses midnight.
		String nextDate =
				formatter.formatIsoDate(c3.get(Calendar.YEAR), c3.get(Calendar.MONTH) + 1, c3.get(Calendar.DATE));

		search = DatabaseManager.getInstance(this).getInfiniteLoopTasksByWeekday(c1.get(Calendar.DAY_OF_WEEK));
		if (search.getCount() > 0) {
			do {
				int id = search.getInt(search.getColumnIndexOrThrow("id"));
				Cursor skip = CalendarDatabase.Companion.getInstance(this).queryIgnoreList(2, id, savingDate);
				if (skip.getCount() > 0) {
					skip.close();
				} else {
					skip.close();
					Cursor task = DatabaseManager.getInstance(this).getInfiniteLoopInstanceByDate(id, savingDate);
					boolean isPreDate = false;
					if (search.getInt(search.getColumnIndexOrThrow("allDay")) == 0) {
						if (timeToMinutes(search.getString(search
								.getColumnIndexOrThrow("firstTime"))) > timeToMinutes(search
								.getString(search.getColumnIndexOrThrow("lastTime")))) {
							isPreDate = true;
						}
					}
					// Today's instance is created only when none exists yet: either today to
					// tomorrow with data rows for both, or today alone.
					if (task.getCount() == 0) {
						if (isPreDate) {
							DatabaseManager.getInstance(this).addInfiniteLoopInstance(id, savingDate, nextDate);

							Cursor findTaskId = DatabaseManager.getInstance(this).getInfiniteLoopInstances();
							if (findTaskId.getCount() > 0) {
								findTaskId.moveToLast();
								CalendarDatabase.Companion.getInstance(this).insertData(2,
										findTaskId.getInt(findTaskId.getColumnIndexOrThrow("id")),
										savingDate);
								CalendarDatabase.Companion.getInstance(this).insertData(2,
										findTaskId.getInt(findTaskId.getColumnIndexOrThrow("id")),
										nextDate);
								CalendarDatabase.Companion.getInstance(this).insertIgnoreEntry(2, id, savingDate);
							}
							findTaskId.close();
						} else {
							DatabaseManager.getInstance(this).addInfiniteLoopInstance(id, savingDate, savingDate);

							Cursor findTaskId = DatabaseManager.getInstance(this).getInfiniteLoopInstances();
							if (findTaskId.getCount() > 0) {
								findTaskId.moveToLast();
								CalendarDatabase.Companion.getInstance(this).insertData(2,
										findTaskId.getInt(findTaskId.getColumnIndexOrThrow("id")),
										savingDate);
								CalendarDatabase.Companion.getInstance(this).insertIgnoreEntry(2, id, savingDate);
							}
							findTaskId.close();
						}
					}
					task.close();
				}
			} while (search.moveToNext());
		}
		search.close();
	}


	/**
	 * addState false opens the anniversary editor on the existing record with this id rather than
	 * a new one.
	 */
	private void openAnniversary(int id) {
		Intent intent = new Intent(this, AddAnniversaryMaterial.class);
		intent.putExtra("anniversaryId", id);
		intent.putExtra("addState", false);
		BaseCalendarActivity.isNavigatingInternally = true;
		startActivityForResult(intent, 1);
	}

	/**
	 * Google-mode holiday rows with id -1 and no time range, appended to items and returned.
	 * holidayCount grows by one per row, so the caller must reset it first.
	 */
	private ArrayList<ScheduleItem> addHolidays(ArrayList<ScheduleItem> items) {
		Cursor d = CalendarDatabase.Companion.getInstance(this).queryHolidaysByDate(savedTaskDate);
		if (d.getCount() > 0) {

			do {
				ScheduleItem item;
				if (d.getInt(d.getColumnIndexOrThrow("holidayType")) == 0) {
					item = new ScheduleItem(this, -1, "V",
							d.getString(d.getColumnIndexOrThrow("title")), null,
							r.getString(R.string.national_holidays),
							null, null, false, null);
				} else if (d.getInt(d.getColumnIndexOrThrow("holidayType")) == 2) {
					item = new ScheduleItem(this, -1, "R",
							d.getString(d.getColumnIndexOrThrow("title")), null,
							r.getString(R.string.religious_holidays),
							null, null, false, null);
				} else {
					item = new ScheduleItem(this, -1, "N",
							d.getString(d.getColumnIndexOrThrow("title")), null,
							r.getString(R.string.national_holidays),
							null, null, false, null);
				}
				items.add(item);

				holidayCount++;

				// Null placeholders keep startTimes and endTimes aligned with row positions.
				startTimes.add(null);
				endTimes.add(null);

			} while (d.moveToNext());
		}
		d.close();
		return items;
	}

	/**
	 * Appends Google-mode anniversary rows for savedTaskDate using the same matching rules as
	 * removeSkippedAnniversaries plus exact-date kinds. It sets anniversaryCount to the number
	 * added. Checked state comes from stored checked records keyed by the day's start millis.
	 */
	private ArrayList<ScheduleItem> addAnniversaries(ArrayList<ScheduleItem> items) {
		String currentDate = savedTaskDate;
		Time time = new Time(Time.getCurrentTimezone());
		// A date that cannot be parsed rethrows with the offending value attached to the message.
		try {
			time.parse3339(currentDate);
		} catch (RuntimeException rt) {
			throw new RuntimeException("(savedTaskDate: " + savedTaskDate + ")" + rt.toString());
		}
		// startTime is local midnight of the shown day in millis. It keys the deleted and checked
		// lookups and fills both time lists for these rows.
		if (time.allDay) {
			time.hour = time.minute = time.second = 0;
		}
		long startTime = time.normalize(false);
		String date = currentDate.split("-")[1] + "-" + currentDate.split("-")[2];
		String date1 = currentDate.split("-")[2];

		LunarCalendar l = LunarCalendar.fromSolarYmd(Integer.parseInt(currentDate.split("-")[0]),
				Integer.parseInt(currentDate.split("-")[1]),
				Integer.parseInt(currentDate.split("-")[2]));

		String date2 = l.getYear() + "-";
		if (l.getMonth() < 10) {
			date2 = date2 + "0" + l.getMonth() + "-";
		} else {
			date2 = date2 + l.getMonth() + "-";
		}
		if (l.getDay() < 10) {
			date2 = date2 + "0" + l.getDay();
		} else {
			date2 = date2 + l.getDay();
		}

		boolean isLeapMonth;
		if (l.isLeap()) {
			isLeapMonth = true;
		} else {
			isLeapMonth = false;
		}

		boolean hasEntry = false;
		int count = 0;
		Cursor a =
				CalendarDatabase.Companion.getInstance(this).getAllAnniversaries();
		String anniversaryDate, lunarDate;
		if (a.getCount() > 0) {
			do {
				// Anniversaries deleted for this day's start are left out.
				Cursor entry =
						CalendarDatabase.Companion.getInstance(this).queryAnniversaryDeleted(a.getInt(a.getColumnIndexOrThrow("id")),
								startTime);

				if (entry.getCount() > 0) {
					entry.close();
				} else {
					entry.close();
					// Reset for each anniversary so a checked state does not carry over to the
					// next row.
					hasEntry = false;

					String text = a.getString(a.getColumnIndexOrThrow("text"));
					// Empty or missing text shows the no-title label.
					if (text == null || text.equals("")) {
						text = r.getString(R.string.no_title_with_parentheses);
					}

					int basis = a.getInt(a.getColumnIndexOrThrow("calendarCategory"));
					int type = a.getInt(a.getColumnIndexOrThrow("dateState"));
					// Solar: dateState 0 is yearly on "MM-dd", 1 is monthly on "dd", and 2 is a
					// single full date with no repeat description.
					if (basis == 0) {
						if (type == 0) {
							anniversaryDate = a.getString(a.getColumnIndexOrThrow("date"));
							if (anniversaryDate.equals(date)) {
								Cursor entry1 = CalendarDatabase.Companion.getInstance(this).getAnniversaryCheckedByDate(
										a.getInt(a.getColumnIndexOrThrow("id")), startTime);
								if (entry1.getCount() > 0) {
									hasEntry = true;
								}
								entry1.close();

								ScheduleItem item;
								if (hasEntry) {
									item = new ScheduleItem(this, a.getInt(a.getColumnIndexOrThrow("id")), "S", text,
											null, r.getString(R.string.anniversary),
											formatter.describeRepeat(a.getString(a.getColumnIndexOrThrow("date")),
													a.getInt(a.getColumnIndexOrThrow("calendarCategory")),
													a.getInt(a.getColumnIndexOrThrow("dateState")),
													a.getInt(a.getColumnIndexOrThrow("leapMonth"))),
											null, true,
											formatter.formatAlarmText(a.getString(a.getColumnIndexOrThrow("alarm")),
													a.getInt(a.getColumnIndexOrThrow("alarmDay"))));
								} else {
									item = new ScheduleItem(this, a.getInt(a.getColumnIndexOrThrow("id")), "S", text,
											null, r.getString(R.string.anniversary),
											formatter.describeRepeat(a.getString(a.getColumnIndexOrThrow("date")),
													a.getInt(a.getColumnIndexOrThrow("calendarCategory")),
													a.getInt(a.getColumnIndexOrThrow("dateState")),
													a.getInt(a.getColumnIndexOrThrow("leapMonth"))),
											null, false,
											formatter.formatAlarmText(a.getString(a.getColumnIndexOrThrow("alarm")),
													a.getInt(a.getColumnIndexOrThrow("alarmDay"))));
								}

								items.add(item);

								startTimes.add(startTime);
								endTimes.add(startTime);

								count++;
							}
						} else if (type == 1) {
							anniversaryDate = a.getString(a.getColumnIndexOrThrow("date"));
							if (anniversaryDate.equals(date1)) {
								Cursor entry1 = CalendarDatabase.Companion.getInstance(this).getAnniversaryCheckedByDate(
										a.getInt(a.getColumnIndexOrThrow("id")), startTime);
								if (entry1.getCount() > 0) {
									hasEntry = true;
								}
								entry1.close();

								ScheduleItem item;
								if (hasEntry) {
									item = new ScheduleItem(this, a.getInt(a.getColumnIndexOrThrow("id")), "S", text,
											null, r.getString(R.string.anniversary),
											formatter.describeRepeat(a.getString(a.getColumnIndexOrThrow("date")),
													a.getInt(a.getColumnIndexOrThrow("calendarCategory")),
													a.getInt(a.getColumnIndexOrThrow("dateState")),
													a.getInt(a.getColumnIndexOrThrow("leapMonth"))),
											null, true,
											formatter.formatAlarmText(a.getString(a.getColumnIndexOrThrow("alarm")),
													a.getInt(a.getColumnIndexOrThrow("alarmDay"))));
								} else {
									item = new ScheduleItem(this, a.getInt(a.getColumnIndexOrThrow("id")), "S", text,
											null, r.getString(R.string.anniversary),
											formatter.describeRepeat(a.getString(a.getColumnIndexOrThrow("date")),
													a.getInt(a.getColumnIndexOrThrow("calendarCategory")),
													a.getInt(a.getColumnIndexOrThrow("dateState")),
													a.getInt(a.getColumnIndexOrThrow("leapMonth"))),
											null, false,
											formatter.formatAlarmText(a.getString(a.getColumnIndexOrThrow("alarm")),
													a.getInt(a.getColumnIndexOrThrow("alarmDay"))));
								}

								items.add(item);

								startTimes.add(startTime);
								endTimes.add(startTime);

								count++;
							}
						} else if (type == 2) {
							anniversaryDate = a.getString(a.getColumnIndexOrThrow("date"));
							if (anniversaryDate.equals(currentDate)) {
								Cursor entry1 = CalendarDatabase.Companion.getInstance(this).getAnniversaryCheckedByDate(
										a.getInt(a.getColumnIndexOrThrow("id")), startTime);
								if (entry1.getCount() > 0) {
									hasEntry = true;
								}
								entry1.close();

								ScheduleItem item;
								if (hasEntry) {
									item = new ScheduleItem(this, a.getInt(a.getColumnIndexOrThrow("id")), "S", text,
											null, r.getString(R.string.anniversary), null, null, true,
											formatter.formatAlarmText(a.getString(a.getColumnIndexOrThrow("alarm")),
													a.getInt(a.getColumnIndexOrThrow("alarmDay"))));
								} else {
									item = new ScheduleItem(this, a.getInt(a.getColumnIndexOrThrow("id")), "S", text,
											null, r.getString(R.string.anniversary), null, null, false,
											formatter.formatAlarmText(a.getString(a.getColumnIndexOrThrow("alarm")),
													a.getInt(a.getColumnIndexOrThrow("alarmDay"))));
								}

								items.add(item);

								startTimes.add(startTime);
								endTimes.add(startTime);

								count++;
							}
						}
					} else if (basis == 1) {
						// Lunar: only from the anniversary's starting lunar year, with dateState 0
						// for non-leap yearly, 3 for leap-month yearly, and 2 for a single lunar
						// date whose leap flag must match.
						if (l.getYear() >= Integer.parseInt(a
								.getString(a.getColumnIndexOrThrow("date")).split("-")[0])) {
							if (type == 0) {
								boolean anniversaryLeapMonth = (a.getInt(a.getColumnIndexOrThrow("leapMonth")) == 1);
								// Combined with the equality check inside, this matches only when
								// neither the day nor the anniversary is in a leap month.
								if ((isLeapMonth && anniversaryLeapMonth) == false) {
									lunarDate = a.getString(a.getColumnIndexOrThrow("date"));
									if ((l.getYear() + "-" + lunarDate.split("-")[1]
											+ "-" + lunarDate.split("-")[2]).equals(date2)) {
										if (isLeapMonth == anniversaryLeapMonth) {
											Cursor entry2 = CalendarDatabase.Companion.getInstance(this).getAnniversaryCheckedByDate(
													a.getInt(a.getColumnIndexOrThrow("id")), startTime);
											if (entry2.getCount() > 0) {
												hasEntry = true;
											}
											entry2.close();

											ScheduleItem item;
											if (hasEntry) {
												item = new ScheduleItem(this, a.getInt(a.getColumnIndexOrThrow("id")), "S",
														text, null, r.getString(R.string.anniversary),
														formatter.describeRepeat(a.getString(a.getColumnIndexOrThrow("date")),
																a.getInt(a.getColumnIndexOrThrow("calendarCategory")),
																a.getInt(a.getColumnIndexOrThrow("dateState")),
																a.getInt(a.getColumnIndexOrThrow("leapMonth"))),
														null, true,
														formatter.formatAlarmText(a.getString(a.getColumnIndexOrThrow("alarm")),
																a.getInt(a.getColumnIndexOrThrow("alarmDay"))));
											} else {
												item = new ScheduleItem(this, a.getInt(a.getColumnIndexOrThrow("id")), "S",
														text, null, r.getString(R.string.anniversary),
														formatter.describeRepeat(a.getString(a.getColumnIndexOrThrow("date")),
																a.getInt(a.getColumnIndexOrThrow("calendarCategory")),
																a.getInt(a.getColumnIndexOrThrow("dateState")),
																a.getInt(a.getColumnIndexOrThrow("leapMonth"))),
														null, false,
														formatter.formatAlarmText(a.getString(a.getColumnIndexOrThrow("alarm")),
																a.getInt(a.getColumnIndexOrThrow("alarmDay"))));
											}

											items.add(item);

											startTimes.add(startTime);
											endTimes.add(startTime);

											count++;
										}
									}
								}
							} else if (type == 3) {
								boolean anniversaryLeapMonth = (a.getInt(a.getColumnIndexOrThrow("leapMonth")) == 1);
								if ((isLeapMonth && anniversaryLeapMonth) == true) {
									lunarDate = a.getString(a.getColumnIndexOrThrow("date"));
									if ((l.getYear() + "-" + lunarDate.split("-")[1] + "-"
											+ lunarDate.split("-")[2]).equals(date2)) {
										Cursor entry2 = CalendarDatabase.Companion.getInstance(this).getAnniversaryCheckedByDate(
												a.getInt(a.getColumnIndexOrThrow("id")), startTime);
										if (entry2.getCount() > 0) {
											hasEntry = true;
										}
										entry2.close();

										ScheduleItem item;
										if (hasEntry) {
											item = new ScheduleItem(this, a.getInt(a.getColumnIndexOrThrow("id")), "S",
													text, null, r.getString(R.string.anniversary),
													formatter.describeRepeat(a.getString(a.getColumnIndexOrThrow("date")),
															a.getInt(a.getColumnIndexOrThrow("calendarCategory")),
															a.getInt(a.getColumnIndexOrThrow("dateState")),
															a.getInt(a.getColumnIndexOrThrow("leapMonth"))),
													null, true,
													formatter.formatAlarmText(a.getString(a.getColumnIndexOrThrow("alarm")),
															a.getInt(a.getColumnIndexOrThrow("alarmDay"))));
										} else {
											item = new ScheduleItem(this, a.getInt(a.getColumnIndexOrThrow("id")), "S",
													text, null, r.getString(R.string.anniversary),
													formatter.describeRepeat(a.getString(a.getColumnIndexOrThrow("date")),
															a.getInt(a.getColumnIndexOrThrow("calendarCategory")),
															a.getInt(a.getColumnIndexOrThrow("dateState")),
															a.getInt(a.getColumnIndexOrThrow("leapMonth"))),
													null, false,
													formatter.formatAlarmText(a.getString(a.getColumnIndexOrThrow("alarm")),
															a.getInt(a.getColumnIndexOrThrow("alarmDay"))));
										}

										items.add(item);

										startTimes.add(startTime);
										endTimes.add(startTime);

										count++;
									}
								}
							} else if (type == 2) {
								lunarDate = a.getString(a.getColumnIndexOrThrow("date"));
								if (lunarDate.equals(date2)
										&& a.getInt(a.getColumnIndexOrThrow("leapMonth")) == (isLeapMonth ? 1
												: 0)) {
									Cursor entry2 = CalendarDatabase.Companion.getInstance(this).getAnniversaryCheckedByDate(
											a.getInt(a.getColumnIndexOrThrow("id")), startTime);
									if (entry2.getCount() > 0) {
										hasEntry = true;
									}
									entry2.close();

									ScheduleItem item;
									if (hasEntry) {
										item = new ScheduleItem(this, a.getInt(a.getColumnIndexOrThrow("id")), "S", text,
												null, r.getString(R.string.anniversary), null, null, true,
												formatter.formatAlarmText(a.getString(a.getColumnIndexOrThrow("alarm")),
														a.getInt(a.getColumnIndexOrThrow("alarmDay"))));
									} else {
										item = new ScheduleItem(this, a.getInt(a.getColumnIndexOrThrow("id")), "S", text,
												null, r.getString(R.string.anniversary), null, null, false,
												formatter.formatAlarmText(a.getString(a.getColumnIndexOrThrow("alarm")),
														a.getInt(a.getColumnIndexOrThrow("alarmDay"))));
									}

									items.add(item);

									startTimes.add(startTime);
									endTimes.add(startTime);

									count++;
								}
							}
						}
					}
				}
			} while (a.moveToNext());
		}
		a.close();
		// Read by openItem to find where event rows start.
		anniversaryCount = count;
		return items;
	}

	/**
	 * Only DeleteAll is handled. The confirm button's listener depends on the mode: local tasks or
	 * calendar events.
	 */
	public void showConfirmDialog(int what) {
		switch (what) {
		case DeleteAll:
			if (calendarType == PHONE_CALENDAR) {
				new AlertDialog.Builder(this)
						.setTitle(r.getString(R.string.delete_all_schedules))
						.setMessage(r.getString(R.string.do_you_really_want_to_delete_all_schedules))
						.setPositiveButton(r.getString(R.string.yes), new DeleteAllListener(this))
						.setNegativeButton(r.getString(R.string.no), null).show();
			} else if (calendarType == GOOGLE_CALENDAR) {
				new AlertDialog.Builder(this)
						.setTitle(r.getString(R.string.delete_all_schedules))
						.setMessage(r.getString(R.string.do_you_really_want_to_delete_all_schedules))
						.setPositiveButton(r.getString(R.string.yes), new DeleteAllEventsListener(this))
						.setNegativeButton(r.getString(R.string.no), null).show();
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Both choices offer Edit and Delete. TASK hands taskId, a list position, to
	 * ScheduleActionListener and SCHEDULE to TaskActionListener.
	 */
	public void showItemActionDialog(int level, int taskId) {
		switch (level) {
		case TASK: {

			new AlertDialog.Builder(this)
					.setTitle(r.getString(R.string.schedule_info))
					.setItems(
							new String[] { r.getString(R.string.edit),
									r.getString(R.string.delete) },
							new ScheduleActionListener(this, taskId))
					.setNegativeButton(r.getString(R.string.cancel), null).show();
			break;
		}
		case SCHEDULE: {

			new AlertDialog.Builder(this)
					.setTitle(r.getString(R.string.schedule_info))
					.setItems(
							new String[] { r.getString(R.string.edit),
									r.getString(R.string.delete) },
							new TaskActionListener(this, taskId))
					.setNegativeButton(r.getString(R.string.cancel), null).show();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * From a task row, finds its instance, then its repeat definition and all of that definition's
	 * instances. It deletes each instance, the repeat's data rows, its kind-1 ignore entries and
	 * finally the definition.
	 */
	public void deleteRepeatedTask(Cursor task_02) {
		Cursor t =
				DatabaseManager.getInstance(this).getRepeatedTaskInstance(
						task_02.getInt(task_02.getColumnIndexOrThrow("taskId")));
		if (t.getCount() > 0) {

			Cursor task =
					DatabaseManager.getInstance(this).getRepeatedTask(
							t.getInt(t.getColumnIndexOrThrow("repeatId")));
			if (task.getCount() > 0) {
				Cursor io =
						DatabaseManager.getInstance(this).getRepeatedTaskInstances(
								task.getInt(task.getColumnIndexOrThrow("id")));
				// The definition and its data are removed only when at least one instance exists.
				if (io.getCount() > 0) {
					do {
						DatabaseManager.getInstance(this).deleteRepeatedTaskInstance(
								io.getInt(io.getColumnIndexOrThrow("id")));
					} while (io.moveToNext());

					DatabaseManager.getInstance(this).deleteRepeatedTaskData(task.getInt(task.getColumnIndexOrThrow("id")));

					CalendarDatabase.Companion.getInstance(this).deleteIgnoreByKindAndTask(1, task.getInt(task.getColumnIndexOrThrow("id")));

					DatabaseManager.getInstance(this).removeRepeatedTask(task.getInt(task.getColumnIndexOrThrow("id")));
				}
				io.close();
			}
			task.close();
		}
		t.close();
	}

	/**
	 * From a task row, finds its instance, then its loop definition. It deletes the kind-2 data
	 * rows of every instance, then the loop's data, its kind-2 ignore entries and the definition.
	 */
	public void deleteInfiniteLoopTask(Cursor task_06) {
		Cursor t =
				DatabaseManager.getInstance(this).getInfiniteLoopInstance(
						task_06.getInt(task_06.getColumnIndexOrThrow("taskId")));
		if (t.getCount() > 0) {
			Cursor task =
					DatabaseManager.getInstance(this).getInfiniteLoopTask(
							t.getInt(t.getColumnIndexOrThrow("infiniteLoopTaskId")));
			if (task.getCount() > 0) {
				Cursor today =
						DatabaseManager.getInstance(this).getInfiniteLoopInstancesOf(
								task.getInt(task.getColumnIndexOrThrow("id")));
				if (today.getCount() > 0) {
					do {
						CalendarDatabase.Companion.getInstance(this).deleteDataByTaskAndKind(
								today.getInt(today.getColumnIndexOrThrow("id")), 2);
					} while (today.moveToNext());

					DatabaseManager.getInstance(this).deleteInfiniteLoopTaskData(task.getInt(task.getColumnIndexOrThrow("id")));

					CalendarDatabase.Companion.getInstance(this).deleteIgnoreByKindAndTask(2, task.getInt(task.getColumnIndexOrThrow("id")));

					DatabaseManager.getInstance(this).removeInfiniteLoopTask(task.getInt(task.getColumnIndexOrThrow("id")));
				}
				today.close();
			}
			task.close();
		}
		t.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request 1 comes from the add and edit screens. Unless they return "noNeedRefresh",
			// the list is rebuilt and OK is passed back to the caller.
			case 1: {
				boolean noNeedRefresh;

				noNeedRefresh = data.getBooleanExtra("noNeedRefresh", false);

				if (noNeedRefresh == false)
				{
					refreshList(false);

					// Once set, the close button keeps the OK result instead of replacing it with
					// CANCELED.
					isDataChanged = true;
					setResult(RESULT_OK, startIntent);
				}
				break;
			}
			// Request 2 comes from the date picker. A lunar pick is converted to solar with its
			// leap flag, and missing extras fall back to 1800-01-01.
			case 2: {
				int year, month, day;
				boolean isSolarDate;
				isSolarDate = data.getBooleanExtra("isSolarDate", true);
				if (isSolarDate) {
					year = data.getIntExtra("year", 1800);
					month = data.getIntExtra("month", 1);
					day = data.getIntExtra("day", 1);
				} else {
					String solarDate = new LunarCalendar().toSolarString(data.getIntExtra("year", 1800),
							data.getIntExtra("month", 1), data.getIntExtra("day", 1),
							data.getBooleanExtra("isLeapMonth", false));

					year = Integer.parseInt(solarDate.split("-")[0]);
					month = Integer.parseInt(solarDate.split("-")[1]);
					day = Integer.parseInt(solarDate.split("-")[2]);
				}
				// Built zero-padded by hand, for example 2024, 5, 9 gives "2024-05-09", because
				// other code splits it on "-".
				savedTaskDate =
						year + "-" + (month < 10 ? ("0" + month) : month) + "-"
								+ (day < 10 ? ("0" + day) : day);
				titleBar.setText(formatter.formatDateWithWeek(year, month, day));

				showLunarDate(year, month, day);
				refreshList(false);

				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Called once per deleted row. When the count reaches the number of non-holiday rows it
	 * refreshes widgets and the list with notify set, shows a toast, resets the counter and
	 * reports OK. With 2 holidays and 5 rows, the third call finishes.
	 */
	final void onItemDeleted()
	{
		deleteWorkCount++;
		if (taskIds.size()
				- holidayCount == deleteWorkCount) {
			AppWidgetRefreshKt.updateAllWidgets(DailyTaskList.this);
			refreshList(true);
			Toast.makeText(
					DailyTaskList.this,
					r.getString(R.string.current_schedules_delete_work_has_been_completed),
					Toast.LENGTH_SHORT).show();
			deleteWorkCount = 0;

			isDataChanged = true;
			setResult(RESULT_OK, startIntent);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		int n, month, day;
		switch (v.getId()) {
		case R.id.textViewAdd:
			// The add screen depends on the mode. Both start with request code 1 so
			// onActivityResult refreshes afterwards.
			if(calendarType == PHONE_CALENDAR) {
				Intent intent = new Intent(this, AddTaskMaterial.class);
				intent.putExtra("addOrModify", "add");
				intent.putExtra("savedTaskDate", savedTaskDate);
				BaseCalendarActivity.isNavigatingInternally = true;
				startActivityForResult(intent, 1);
			}

			else if(calendarType == GOOGLE_CALENDAR) {
				Intent intent = new Intent(this, AddScheduleForGoogleCalendarLab.class);
				intent.putExtra("isModify", false);
				intent.putExtra("savedTaskDate", savedTaskDate);
				BaseCalendarActivity.isNavigatingInternally = true;
				startActivityForResult(intent, 1);
			}

			break;
		case R.id.textViewDeleteAll:
			showConfirmDialog(DeleteAll);
			break;
		case R.id.textViewClose:
			BaseCalendarActivity.isNavigatingInternally = true;
			// CANCELED is set only when nothing changed; otherwise the OK result set earlier
			// stands.
			if (!isDataChanged)
				setResult(RESULT_CANCELED, startIntent);
			finish();
			break;
		case R.id.TextViewDate:
			// The picker receives a zero-based month, so May is sent as 4. Its answer arrives as
			// request 2.
			Intent intent = new Intent(DailyTaskList.this, DatePickerTask.class);
			intent.putExtra("year", Integer.parseInt(savedTaskDate.split("-")[0]));
			intent.putExtra("month", Integer.parseInt(savedTaskDate.split("-")[1]) - 1);
			intent.putExtra("day", Integer.parseInt(savedTaskDate.split("-")[2]));
			intent.putExtra("fromCalendar", true);
			BaseCalendarActivity.isNavigatingInternally = true;
			startActivityForResult(intent, 2);
			break;
		// Previous arrow: day 0 moves to the last day of the previous month, and month 0 moves to
		// December of the previous year. For 2024-03-01, the month becomes 2 and the day comes
		// from getDaysInMonth(2024, 1).
		case R.id.ImageViewDatePrevious:
			n = Integer.parseInt(savedTaskDate.split("-")[0]);
			month = Integer.parseInt(savedTaskDate.split("-")[1]);
			day = Integer.parseInt(savedTaskDate.split("-")[2]) - 1;
			if (day == 0) {
				month -= 1;
				if (month == 0) {
					n -= 1;
					month = 12;
				}
				day = new CalendarUtils().getDaysInMonth(n, month - 1);
			}
			// Going back before 1800 wraps to 2100-12-31.
			if (n < 1800) {
				n = 2100;
				month = 12;
				day = 31;
			}

			showDate(n, month, day);
			onDateSet(n, month, day);
			refreshList(false);
			break;
		case R.id.ImageViewDateNext:

			n = Integer.parseInt(savedTaskDate.split("-")[0]);
			month = Integer.parseInt(savedTaskDate.split("-")[1]);
			day = Integer.parseInt(savedTaskDate.split("-")[2]) + 1;
			// Only days of 28 or more can pass the month's end, so the month length is checked
			// only then. For 2023-12-31, day 32 rolls to month 13, then to 2024-01-01.
			if (day >= 28) {
				if (new CalendarUtils().getDaysInMonth(n, month - 1) < day) {
					month += 1;
					if (month > 12) {
						n += 1;
						month = 1;
					}
					day = 1;
				}
			}
			// Going past 2100 wraps to 1800-01-01.
			if (n > 2100) {
				n = 1800;
				month = 1;
				day = 1;
			}

			showDate(n, month, day);
			onDateSet(n, month, day);
			refreshList(false);
			break;
		case R.id.imageViewToday:
			goToToday();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.listViewDaily:
		case R.id.listViewDaily2:

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startPosition = event.getX();
				break;

			case MotionEvent.ACTION_UP:
				endPosition = event.getX();
				int m;
				int n;
				int day;
				// Dragging left by more than 120 pixels moves to the next day, rolling the month
				// and year when the day passes the month's length.
				if (endPosition - startPosition < -120) {
					n = Integer.parseInt(savedTaskDate.split("-")[0]);
					m = Integer.parseInt(savedTaskDate.split("-")[1]);
					day = Integer.parseInt(savedTaskDate.split("-")[2]) + 1;
					if (day >= 28) {
						if (new CalendarUtils().getDaysInMonth(n, m - 1) < day) {
							m += 1;
							if (m > 12) {
								n += 1;
								if (n > 2100) {
									n = 1800;
									m = 1;
								}
								m = 1;
							}
							day = 1;
						}
					}
					showDate(n, m, day);
					// The today button is hidden only when the new date is the device's current
					// date.
					Calendar ca = Calendar.getInstance();
					if (ca.get(Calendar.YEAR) == n && ca.get(Calendar.MONTH) == (m - 1)
							&& ca.get(Calendar.DAY_OF_MONTH) == day) {
						imageViewToday.setVisibility(View.GONE);
					} else {
						imageViewToday.setVisibility(View.VISIBLE);
					}
					Animation smallOut = AnimationUtils.loadAnimation(this,
							R.anim.slide_left_out);
					Animation smallIn = AnimationUtils.loadAnimation(this,
							R.anim.slide_left_in);
					// Swaps which list is shown, with slide animations, and flips
					// isMainListVisible before refreshList so the new rows go to the incoming
					// list.
					if (isMainListVisible) {
						listView2.setAnimation(smallOut);
						listView.setAnimation(smallIn);
						listView2.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						isMainListVisible = false;
					} else {
						listView.setAnimation(smallOut);
						listView2.setAnimation(smallIn);
						listView.setVisibility(View.GONE);
						listView2.setVisibility(View.VISIBLE);
						isMainListVisible = true;
					}
					// The list still receives this event because onTouch returns false. Turning
					// the release into a cancel keeps the swipe from also acting as an item tap.
					event.setAction(MotionEvent.ACTION_CANCEL);

					refreshList(false);
					break;
				} else if (endPosition - startPosition > 120) {
					int year = Integer.parseInt(savedTaskDate.split("-")[0]);
					int month = Integer.parseInt(savedTaskDate.split("-")[1]);
					int dayOfMonth = Integer.parseInt(savedTaskDate.split("-")[2]) - 1;
					if (dayOfMonth == 0) {
						month -= 1;
						if (month == 0) {
							year -= 1;
							month = 12;
							if (year < 1800)
								year = 2100;
						}
						dayOfMonth = new CalendarUtils().getDaysInMonth(year, month - 1);
					}
					showDate(year, month, dayOfMonth);
					Calendar ca = Calendar.getInstance();
					if (ca.get(Calendar.YEAR) == year && ca.get(Calendar.MONTH) == (month - 1)
							&& ca.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
						imageViewToday.setVisibility(View.GONE);
					} else {
						imageViewToday.setVisibility(View.VISIBLE);
					}
					Animation smallOut = AnimationUtils.loadAnimation(this,
							R.anim.slide_right_out);
					Animation smallIn = AnimationUtils.loadAnimation(this,
							R.anim.slide_right_in);
					if (isMainListVisible) {
						listView2.setAnimation(smallOut);
						listView.setAnimation(smallIn);
						listView2.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						isMainListVisible = false;
					} else {
						listView.setAnimation(smallOut);
						listView2.setAnimation(smallIn);
						listView.setVisibility(View.GONE);
						listView2.setVisibility(View.VISIBLE);
						isMainListVisible = true;
					}

					event.setAction(MotionEvent.ACTION_CANCEL);

					refreshList(false);
					break;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Returning false leaves scrolling, clicks and long clicks to the touched view.
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.listViewDaily:
		case R.id.listViewDaily2:
			// Only phone-mode task rows open the edit and delete dialog. Holiday rows have a null
			// id and Google-mode rows are ignored here.
			if (calendarType == PHONE_CALENDAR && taskIds.get(position) != null) {
				showItemActionDialog(TASK, position);
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Builds Google-mode rows in the order holidays, anniversaries, provider instances. openItem
	 * depends on that order for its position ranges. It also rebuilds taskIds, the time lists and
	 * the flag arrays to match.
	 */
	private ArrayList<ScheduleItem> loadCalendarEvents() {
		taskIds.clear();

		startTimes.clear();
		endTimes.clear();

		holidayCount = 0;
		anniversaryCount = 0;

		ArrayList<ScheduleItem> items = new ArrayList<ScheduleItem>();

		ContentResolver cr = this.getContentResolver();

		String description = "";

		// Holidays must be added before anniversaries so holidayCount is final when anniversary
		// positions are counted.
		items = addAnniversaries(addHolidays(items));

		String[] projection = new String[]
				{
					"event_id",
					"calendar_id",
					"begin",
					"title",
					"startDay",
					"endDay",
					"begin",
					"end",
					"allDay",
				};

		final String CONTENT_URI_BASE_DICHOTOMY;

		// API level 7 uses the old calendar provider authority
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1)
		{
			CONTENT_URI_BASE_DICHOTOMY = "content://calendar";
		}
		else
		{
			CONTENT_URI_BASE_DICHOTOMY = "content://com.android.calendar";
		}

		// The instances/when endpoint takes begin and end millis as two appended path segments.
		final String CONTENT_URI = CONTENT_URI_BASE_DICHOTOMY + "/instances/when";

		Uri.Builder builder = Uri.parse(CONTENT_URI).buildUpon();

		Time mTime = new Time(Time.getCurrentTimezone());
		mTime.parse3339(savedTaskDate);
		long mills = mTime.normalize(false);

		// The instance window spans a day either side of midnight. The startDay and endDay filter
		// below then keeps only instances whose day span includes the shown day.
		ContentUris.appendId(builder, mills - DateUtils.DAY_IN_MILLIS);
		ContentUris.appendId(builder, mills + DateUtils.DAY_IN_MILLIS);
		mTime.set(0, 0, 0, mTime.monthDay, mTime.month, mTime.year);
		// Both Julian day numbers are for the same day, so the selection keeps instances that
		// start on or before it and end on or after it.
		int startDay = formatter.toJulianDayNumber(mTime.year, mTime.month + 1, mTime.monthDay);
		int endDay = formatter.toJulianDayNumber(mTime.year, mTime.month + 1, mTime.monthDay);

		Cursor instances = cr.query(builder.build(),
				projection,
				"title != 'Fake event to work around a calendar issue.' and (" + accessLevel + ") and startDay <=" + startDay + " and endDay >=" + endDay,
				null,
				"startDay ASC, startMinute ASC");

		String rank = "";
		int eventCount = 0;
		if (instances.getCount() > 0) {

			instances.moveToFirst();

			do {

				// Checked state comes from the Room table keyed by event id and instance start. A
				// missing record counts as unchecked.
				TaskCheckedListForGoogleCalendar m = RoomDatabaseNonBackupData.Companion.getDatabase(this).getTaskCheckedListDao().findByEventAndStart(
						instances.getInt(instances.getColumnIndexOrThrow("event_id")),
						instances.getLong(instances.getColumnIndexOrThrow("begin")));
				boolean hasEntry = m != null && m.getChecked() == 1;

				// Looks up the parent event for description, location, reminders and the
				// recurrence rule.
				Cursor event = cr.query(Uri.parse(CONTENT_URI_BASE_DICHOTOMY + "/events"),
						new String[]{ "_id", "description", "eventLocation", "hasAlarm", "rrule" },
						"_id = " + instances.getInt(instances.getColumnIndexOrThrow("event_id")), null, null);
				String reminders;
				String location;
				String rrule;
				if (event.getCount() > 0) {
					event.moveToFirst();

					// Splits the rule into its parts. COUNT and UNTIL share one slot and BYDAY and
					// BYMONTHDAY share another. WKST is ignored, and any other key such as
					// BYSETPOS marks the rule as not handled. "FREQ=WEEKLY;BYDAY=MO;WKST=SU" is
					// handled.
					if (event.getString(event.getColumnIndexOrThrow("rrule")) != null) {
						String interval, until, freq, byday;
						boolean notHandled;
						if (event.getString(event.getColumnIndexOrThrow("rrule")).split(";").length > 0) {
							String[] parts = event.getString(event.getColumnIndexOrThrow("rrule")).split(";");
							byday = null;
							interval = null;
							until = null;
							freq = null;
							notHandled = false;
							for (int numberOfParts = 0; numberOfParts < parts.length; numberOfParts++) {
								String currentPart = parts[numberOfParts].split("=")[0];
								if (currentPart.equals("FREQ")) {
									freq = parts[numberOfParts];
								}
								else if (currentPart.equals("COUNT") || currentPart.equals("UNTIL")) {
									until = parts[numberOfParts];
								}
								else if (currentPart.equals("INTERVAL")) {
									interval = parts[numberOfParts];
								}
								else if (currentPart.equals("BYDAY") || currentPart.equals("BYMONTHDAY")) {
									byday = parts[numberOfParts];
								}
								else if (!currentPart.equals("WKST")) {
									notHandled = true;
								}
							}
						}
						else if (event.getString(event.getColumnIndexOrThrow("rrule")).split("=").length >= 2
								&& event.getString(event.getColumnIndexOrThrow("rrule")).split("=")[0].equals("FREQ")) {
							freq = event.getString(event.getColumnIndexOrThrow("rrule"));
							notHandled = false;
							byday = null;
							interval = null;
							until = null;
						}
						else {
							notHandled = true;
							byday = null;
							interval = null;
							until = null;
							freq = null;
						}

						// A rule that is not handled, or has no FREQ part, shows no repeat text.
						if (!notHandled && freq != null) {
							if (freq.split("=")[1].equals("YEARLY")) {
								rrule = formatter.describeRruleDetails(freq, interval, until, byday,
										instances.getLong(instances.getColumnIndexOrThrow("begin")), 0);
							}
							else {
								rrule = formatter.describeRruleDetails(freq, interval, until, byday,
										instances.getLong(instances.getColumnIndexOrThrow("begin")), 0);
							}
						}
						else {
							rrule = "";
						}
					}
					else {
						rrule = "";
					}

					if (event.getString(event.getColumnIndexOrThrow("eventLocation")) != null) {
						location = event.getString(event.getColumnIndexOrThrow("eventLocation"));
					}
					else {
						location = "";
					}
					if (event.getString(event.getColumnIndexOrThrow("description")) != null) {
						description = event.getString(event.getColumnIndexOrThrow("description"));
					}
					else {
						description = "";
					}

					// Reminders are listed in ascending minutes, one per line.
					Cursor reminderCursor = cr.query(Uri.parse(CONTENT_URI_BASE_DICHOTOMY + "/reminders"), new String[]{ "event_id", "minutes", "method" },
							"event_id = " + instances.getInt(instances.getColumnIndexOrThrow("event_id")), null, "minutes asc");
					if (reminderCursor.getCount() > 0) {
						reminderCursor.moveToFirst();
						int i = 0;
						reminders = "";
						do {
							// Splits the lead time into weeks, days, hours and minutes. 1500
							// minutes gives 0 minutes, 25 hours, hence 1 hour and 1 day, and 0
							// weeks.
							int totalMinutes = reminderCursor.getInt(reminderCursor.getColumnIndexOrThrow("minutes"));
							int min = totalMinutes % 60;
							int totalHours = totalMinutes / 60;
							int hour = totalHours % 24;
							int totalDays = totalHours / 24;
							int day = totalDays % 7;
							int week = totalDays / 7;
							reminders += formatter.formatBeforeTime(week, day, hour, min);
							// Method 2 is the provider's email reminder, marked "(e)".
							if (reminderCursor.getInt(reminderCursor.getColumnIndexOrThrow("method")) == 2) {
								reminders += "(e)";
							}
							if (i < reminderCursor.getCount() - 1) {
								reminders += "\n";
							}
							i++;
						} while (reminderCursor.moveToNext());
					} else {
						reminders = "";
					}
					reminderCursor.close();
				} else {
					location = "";
					rrule = "";
					reminders = "";
				}
				event.close();

				String title;
				if (instances.getString(instances.getColumnIndexOrThrow("title")) != null) {
					title = instances.getString(instances.getColumnIndexOrThrow("title"));
				} else {
					title = "";
				}

				// A title ending in [!/C] or [!] carries a rank marker such as [A] before it
				if (title != null && !title.equals("")) {
					char[] character = title.toCharArray();

					// "Call[C][!/C]" has length 12, so characters 4 to 7 read "[C]", giving rank C
					// and the title "Call". "Meeting[B][!]" reads "[B]" from characters 7 to 10,
					// giving rank B.
					if (character[character.length - 1] == ']' && character.length > 1) {
						if (title.length() > 4 && title.substring(title.toCharArray().length - 5,
								title.toCharArray().length).equals("[!/C]")) {
							if (title.length() > 7) {
								String temp = title.substring(title.toCharArray().length - 8,
										title.toCharArray().length - 5);

								if (temp.equals("[A]")) {
									rank = "A";
								} else if (temp.equals("[B]")) {
									rank = "B";
								} else if (temp.equals("[C]")) {
									rank = "C";
								} else if (temp.equals("[D]")) {
									rank = "D";
								} else if (temp.equals("[E]")) {
									rank = "E";
								} else if (title.length() > 8) {
									temp = title.substring(title.toCharArray().length - 9,
											title.toCharArray().length - 6);

									if (temp.equals("[A]")) {
										rank = "A";
									} else if (temp.equals("[B]")) {
										rank = "B";
									} else if (temp.equals("[C]")) {
										rank = "C";
									} else if (temp.equals("[D]")) {
										rank = "D";
									} else if (temp.equals("[E]")) {
										rank = "E";
									} else {
										rank = "A";
									}
								} else {
									rank = "";
								}
							} else {
								// A title too short to hold a rank marker before "[!/C]" gets rank
								// A.
								rank = "A";
							}

							// Keeps the text before the first '[', dropping the rank and the
							// trailing marker.
							title = title.split("\\[")[0];
						} else if (title.length() > 2 && title.substring(title.toCharArray().length - 3,
								title.toCharArray().length).equals("[!]")) {
							if (title.length() > 5) {
								String temp = title.substring(title.toCharArray().length - 6,
										title.toCharArray().length - 3);

								if (temp.equals("[A]")) {
									rank = "A";
								} else if (temp.equals("[B]")) {
									rank = "B";
								} else if (temp.equals("[C]")) {
									rank = "C";
								} else if (temp.equals("[D]")) {
									rank = "D";
								} else if (temp.equals("[E]")) {
									rank = "E";
								} else if (title.length() > 6) {
									temp = title.substring(title.toCharArray().length - 7,
											title.toCharArray().length - 4);

									if (temp.equals("[A]")) {
										rank = "A";
									} else if (temp.equals("[B]")) {
										rank = "B";
									} else if (temp.equals("[C]")) {
										rank = "C";
									} else if (temp.equals("[D]")) {
										rank = "D";
									} else if (temp.equals("[E]")) {
										rank = "E";
									} else {
										rank = "A";
									}
								}
							} else {
								rank = "A";
							}
							title = title.split("\\[")[0];
						} else {
							rank = "";
						}
					} else {
						rank = "";
					}
				} else {
					rank = "";
				}

				if (rank == null) {
					rank = "";
				}
				// Empty or single-space titles show the no-title label.
				if (title == null || title.equals("") || title.equals(" ")) {
					title = r.getString(R.string.no_title_with_parentheses);
				}

				items.add(new ScheduleItem(this, instances.getInt(instances.getColumnIndexOrThrow("event_id")), rank, title,
						description, formatter.formatTimeRange(
						instances.getLong(instances.getColumnIndexOrThrow("begin")),
						instances.getLong(instances.getColumnIndexOrThrow("end")),
						instances.getInt(instances.getColumnIndexOrThrow("allDay"))),
						rrule, location, hasEntry, reminders));

				startTimes.add(instances.getLong(instances.getColumnIndexOrThrow("begin")));
				endTimes.add(instances.getLong(instances.getColumnIndexOrThrow("end")));

				eventCount++;

				// rank and description are reset so values from this event do not leak into the
				// next row.
				rank = "";
				description = "";

			} while (instances.moveToNext());
		}
		instances.close();

		// Flag arrays cover every row. Holiday rows are read-only, and the checked states are
		// copied from the built items.
		selectedFlag = new boolean[anniversaryCount + eventCount + holidayCount];
		for (int m = 0; m < selectedFlag.length; m++) {
			selectedFlag[m] = false;
		}

		readOnly = new boolean[anniversaryCount + eventCount + holidayCount];

		for (int i = 0; i < readOnly.length; i++) {

			if (i < holidayCount) {
				readOnly[i] = true;
			}

			else
			{
				readOnly[i] = false;
			}
		}

		checkedFlag = new boolean[eventCount + anniversaryCount + holidayCount];
		for (int m = 0; m < checkedFlag.length; m++) {
			checkedFlag[m] = items.get(m).checked;
		}

		// taskIds is filled here with each row's id so clicks map positions back to events.
		if(items.size() > 0)
		{
			for(int i=0; i<items.size();i++)
			{
				taskIds.add(items.get(i).id);
			}
		}
		return items;

	}

	/**
	 * Arms one wake-up broadcast for the next alarm time. -1 means none, so any pending one is
	 * cancelled. The fixed request code 0 and the same intent make each call replace or cancel the
	 * earlier alarm.
	 */
	final void scheduleAlarm() {
		long firstAlarm = new AlarmScheduler(false, this).loadNextAlarm(this);
		// AlarmService acts only on its action; Android 12+ needs the mutability flag.
		Intent intent = new Intent(this, AlarmService.class).setAction("com.c_shock.broadcastAlarmService");
		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		if (firstAlarm != -1) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, firstAlarm, pendingIntent);
		} else {
			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * Jumps to the device's current date with a fade between the two lists. The today button is
	 * hidden because the shown day is now today.
	 */
	private void goToToday() {
		imageViewToday.setVisibility(View.GONE);
		int y, m, d;
		Calendar c = Calendar.getInstance();
		y = c.get(Calendar.YEAR);
		m = c.get(Calendar.MONTH) + 1;
		d = c.get(Calendar.DATE);
		showDate(y, m, d);

		Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		if (isMainListVisible) {
			listView2.setAnimation(fadeOut);
			listView.setAnimation(fadeIn);
			listView2.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			isMainListVisible = false;
		} else {
			listView.setAnimation(fadeOut);
			listView2.setAnimation(fadeIn);
			listView.setVisibility(View.GONE);
			listView2.setVisibility(View.VISIBLE);
			isMainListVisible = true;
		}
		refreshList(false);
	}

	// Ends a recurring calendar event the day before the given instance and re-inserts it
	final void deleteCalendarEvent(String CONTENT_URI_BASE_DICHOTOMY, final int eventId, final long begin)
	{
		// eventId is the event's provider _id and begin the start millis of the instance being
		// removed. CONTENT_URI_BASE_DICHOTOMY must be one of the two provider roots used in
		// loadCalendarEvents.
		String CONTENT_URI = CONTENT_URI_BASE_DICHOTOMY + "/events";

		String[] projection = new String[]
				{
						"_id",
						"_sync_id",
						"calendar_id",
						"title",
						"eventLocation",
						"description",
						"eventStatus",
						"selfAttendeeStatus",
						"dtstart",
						"dtend",
						"eventTimezone",
						"duration",
						"allDay",
						"hasAlarm",
						"hasExtendedProperties",
						"rrule",
						"rdate",
						"exrule",
						"exdate",
						"originalInstanceTime",
						"originalAllDay",
						"lastDate",
						"hasAttendeeData",
						"guestsCanModify",
						"guestsCanInviteOthers",
						"guestsCanSeeGuests",
						"organizer",
						"deleted",
				};

		String where = "_id = " + eventId;
		ContentResolver cr = this.getContentResolver();
		Cursor eventCursor = cr.query(Uri.parse(CONTENT_URI), projection, where, null, null);

		// Nothing is changed when no event has this id.
		if(eventCursor.getCount() > 0)
		{
			eventCursor.moveToFirst();

			Uri eventUri = Uri.withAppendedPath(Uri.parse(CONTENT_URI), Integer.toString(eventId));
			// Values used to mark the old event cancelled and deleted before it is removed.
			ContentValues values = new ContentValues();
			values.put("eventStatus", 2);
			values.put("deleted", 1);

			// Records this event and instance start in the Room table that loadCalendarEvents
			// reads checked states from. It is written whether or not the event recurs.
			RoomDatabaseNonBackupData.Companion.getDatabase(this).getTaskCheckedListDao().insertEvent(
					new TaskCheckedListForGoogleCalendar(eventId, 1, null, begin, 0, 0));

			// The copy-and-reinsert below runs only for events with a non-empty rule.
			if(eventCursor.getString(eventCursor.getColumnIndexOrThrow("rrule")) != null
					&& (!(eventCursor.getString(eventCursor.getColumnIndexOrThrow("rrule")).equals(""))))
			{
				String rule = eventCursor.getString(eventCursor.getColumnIndexOrThrow("rrule"));
				String until, freq = null, interval = null, byday = null;

				int numberOfRules = rule.split(";").length;

				// Keeps FREQ, INTERVAL and BYDAY or BYMONTHDAY. Any existing COUNT or UNTIL is not
				// carried over, since a new end date replaces it. A single-part rule is used whole
				// as freq.
				if(numberOfRules > 1)
				{
					for(int i=0; i<numberOfRules; i++)
					{
						if((rule.split(";")[i]).split("=")[0].equals("FREQ"))
							freq = rule.split(";")[i];
						else if ((rule.split(";")[i]).split("=")[0].equals("INTERVAL"))
							interval = rule.split(";")[i];
						else if ((rule.split(";")[i]).split("=")[0].equals("BYDAY")
								|| (rule.split(";")[i]).split("=")[0].equals("BYMONTHDAY"))
							byday = rule.split(";")[i];
					}
				}
				else
				{
					freq = rule;
				}

				long date = eventCursor.getLong(eventCursor.getColumnIndexOrThrow("dtstart"));
				String event_Timezone = null;
				if(eventCursor.getString(eventCursor.getColumnIndexOrThrow("eventTimezone")) != null
						&& (!(eventCursor.getString(eventCursor.getColumnIndexOrThrow("eventTimezone"))).equals("")))
					event_Timezone = eventCursor.getString(eventCursor.getColumnIndexOrThrow("eventTimezone"));

				boolean all_day = false;
				if(eventCursor.getString(eventCursor.getColumnIndexOrThrow("allDay")) != null
						&& (!(eventCursor.getString(eventCursor.getColumnIndexOrThrow("allDay"))).equals("")))
					all_day = ((eventCursor.getInt(eventCursor.getColumnIndexOrThrow("allDay")) == 1));

				// Takes the event's start in its own zone, or UTC when none is set. It moves that
				// to the calendar day before the instance in local time, then labels it UTC for
				// the UNTIL value. An instance on 2024-05-10 gives an end day of 2024-05-09.
				Time t = null;
				if(event_Timezone == null)
					t = new Time(Time.TIMEZONE_UTC);
				else
					t = new Time(event_Timezone);
				t.set(date);
				Time t1 = new Time(Time.getCurrentTimezone());
				t1.set(begin - DateUtils.DAY_IN_MILLIS);
				t.set(t1.monthDay, t1.month, t1.year);
				t.timezone = Time.TIMEZONE_UTC;
				until = "UNTIL=" + t.format2445();

				String new_rrule = formatter.buildRruleUntil(freq, until, interval, byday, all_day, date);

				ContentValues value = new ContentValues();

				// Assembles the new rule as freq, then the built UNTIL part, interval and byday.
				// For example "FREQ=WEEKLY" plus "BYDAY=MO" plus the new end part, joined by ';'.
				String rrule = freq;

				if((rrule == null) || (rrule.equals("")))
					rrule = rule;
				if((new_rrule != null) && (!(new_rrule.equals(""))))
					rrule += ";" + new_rrule;
				if((interval != null) && (!(interval.equals(""))))
					rrule += ";" + interval;
				if((byday != null) && (!(byday.equals(""))))
					rrule += ";" + byday;

				// Columns copied to the replacement event. Null values are skipped so the provider
				// keeps its own defaults.
				String[] column = new String[]
						{
								"calendar_id",
								"title",
								"eventLocation",
								"description",
								"dtstart",
								"dtend",
								"eventTimezone",
								"duration",
								"allDay",
								"hasAlarm",
								"allDay",
						};

				for(int i=0; i<column.length; i++)
				{
					// Columns named in this list are copied as text and the rest (calendar_id,
					// dtstart, dtend, hasAlarm) as numbers.
					if((column[i]).equals("_sync_account")
							|| (column[i]).equals("_sync_account_type")
							|| (column[i]).equals("_sync_id")
							|| (column[i]).equals("title")
							|| (column[i]).equals("eventLocation")
							|| (column[i]).equals("description")
							|| (column[i]).equals("eventTimezone")
							|| (column[i]).equals("duration")
							|| (column[i]).equals("rdate")
							|| (column[i]).equals("exrule")
							|| (column[i]).equals("exdate")
							|| (column[i]).equals("allDay"))
					{
						if(eventCursor.getString(eventCursor.getColumnIndexOrThrow(column[i])) != null)
							value.put(column[i], eventCursor.getString(eventCursor.getColumnIndexOrThrow(column[i])));
					}
					else
					{
						if(eventCursor.getString(eventCursor.getColumnIndexOrThrow(column[i])) != null)
							value.put(column[i], eventCursor.getLong(eventCursor.getColumnIndexOrThrow(column[i])));
					}
				}

				// Either duration or dtend may be set, not both
				if(value.get("duration") != null
						&& value.get("dtend") != null)
					value.putNull("dtend");

				value.put("rrule", rrule);

				// Reminders are read before the old event is deleted, so they can be recreated on
				// the new one.
				String CONTENT_URI_BASE_DICHOTOMY_REMINDERS = CONTENT_URI_BASE_DICHOTOMY + "/reminders";
				Cursor reminders_cursor = cr.query(Uri.parse(CONTENT_URI_BASE_DICHOTOMY_REMINDERS), new String[]{ "_id", "event_id", "minutes", "method" }, "event_id=" + eventId, null, null);
				ArrayList<Integer> minutesList = new ArrayList<Integer>();
				ArrayList<Integer> methodList = new ArrayList<Integer>();
				if(reminders_cursor.getCount() > 0)
				{
					reminders_cursor.moveToFirst();
					do {
						minutesList.add(reminders_cursor.getInt(reminders_cursor.getColumnIndexOrThrow("minutes")));
						methodList.add(reminders_cursor.getInt(reminders_cursor.getColumnIndexOrThrow("method")));
					}while(reminders_cursor.moveToNext());
				}
				reminders_cursor.close();

				// Mark the old event as canceled and deleted
				cr.update(eventUri, values, null, null);

				// Delete the old event
				cr.delete(Uri.parse(CONTENT_URI), "_id = " + eventId, null);

				// Delete all the reminders for the old entry
				cr.delete(Uri.parse(CONTENT_URI_BASE_DICHOTOMY_REMINDERS), "event_id=" + eventId, null);

				// Some provider versions reject the alerts URI with IllegalArgumentException; that
				// case is ignored so the insert still happens.
				try {
					String alertsUri = CONTENT_URI_BASE_DICHOTOMY + "/calendar_alerts";
					getContentResolver().delete(Uri.parse(alertsUri), "event_id = " + eventId, null);
				} catch(IllegalArgumentException e) {
				}

				// A new event needs a time zone: UTC when all-day or unknown, otherwise the device
				// zone.
				if(value.getAsString("eventTimezone") == null)
				{
					if(eventCursor.getString(eventCursor.getColumnIndexOrThrow("allDay")) == null)
						value.put("eventTimezone", Time.TIMEZONE_UTC);
					else
					{
						if(eventCursor.getInt(eventCursor.getColumnIndexOrThrow("allDay")) == 1)
							value.put("eventTimezone", Time.TIMEZONE_UTC);
						else
							value.put("eventTimezone", Time.getCurrentTimezone());
					}
				}

				// Next insert the new recurring event ending before the deleted instance
				Uri event_uri = cr.insert(Uri.parse(CONTENT_URI), value);
				// Reads the inserted event back to get its new _id for the reminder rows.
				Cursor event_cursor = cr.query(event_uri, projection, null, null, null);

				// Copy the old reminders to the new event
				if(minutesList.size() > 0 && event_cursor.getCount() > 0)
				{
					event_cursor.moveToFirst();

					// One ContentValues is reused for all reminders; each pass overwrites all
					// three keys before inserting.
					ContentValues val1 = new ContentValues();
					for(int i=0; i<minutesList.size(); i++)
					{
						val1.put("event_id", event_cursor.getInt(event_cursor.getColumnIndexOrThrow("_id")));
						val1.put("minutes", minutesList.get(i));
						val1.put("method", methodList.get(i));

						cr.insert(Uri.parse(CONTENT_URI_BASE_DICHOTOMY_REMINDERS), val1);
					}
				}

				event_cursor.close();
			}
		}
		eventCursor.close();
	}
}
