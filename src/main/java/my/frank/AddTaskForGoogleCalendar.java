/*
 * Shows a form that adds a new event to the device calendar provider, or views, edits or splits an
 * existing one, together with its reminders. onCreate picks the theme and layout, binds the views,
 * and sets labels and icons. loadFormData then fills the calendar and priority spinners and, in
 * edit mode, fills the fields from the stored event row and its reminders. Date, time, repeat,
 * reminder and voice inputs come back through onActivityResult, keyed by request code, and update
 * startMillis, endMillis, the rrule parts and alarmMinutes. The add/edit button runs saveEvent,
 * which writes the event row according to isModify and editMode, and then saveAlarms, which
 * rewrites the reminders using the hasAlarms flag that saveEvent leaves behind.
 */
package my.Frank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import my.Frank.helper.ScheduleChangeFlags;
import my.Frank.helper.TimeTextFormatter;
import my.data.MemoStore;
import my.data.SettingsStore;
import my.datePickers.DatePickerTask;
import my.datePickers.MyTimePicker;

/**
 * Listens to its own buttons and to the all-day checkbox. Every click goes through onClick's
 * switch on the view id, and results from the pickers, the repeat screen and the speech recognizer
 * come back as request codes 0 to 8.
 */
public class AddTaskForGoogleCalendar extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	Resources resources;
	Button firstDateButton;
	Button firstTimeButton;
	Button lastDateButton;
	Button lastTimeButton;
	Button repeatButton;
	Button addButton;
	Button closeButton;
	Spinner calendarSpinner;
	Spinner rankSpinner;
	/**
	 * Labels offered in the edit-scope dialog for a repeating event. onClick builds them with two
	 * or three entries, depending on how the tapped occurrence relates to the series start and to
	 * the chosen start.
	 */
	String[] repeatChoices;
	/**
	 * Calendar row ids in the same order as the calendar spinner entries, so a spinner position
	 * indexes straight into this array when saving.
	 */
	int[] calendarIds;
	CheckBox allDayCheckBox;
	TextView titleLabel;
	TextView calendarLabel;
	TextView contentsLabel;
	TextView rankLabel;
	TextView fromLabel;
	TextView toLabel;
	TextView dateTimeLabel;
	TextView repeatLabel;
	TextView expanderLabel;
	TextView memoLabel;
	TextView locationLabel;
	TextView alarmLabel;
	TextView noAlarmsLabel;
	TextView addAlarmLabel;
	TextView addLabel;
	TextView closeLabel;
	LinearLayout alarmFormLayout;
	LinearLayout addAlarmLayout;
	RelativeLayout expandLayout;
	ImageButton voiceContentsButton;
	ImageButton voiceMemoButton;
	ImageButton voiceLocationButton;
	EditText contentsEditText;
	EditText memoEditText;
	EditText locationEditText;
	View buttonSplitView;
	View bottomAlarmView;
	TimeTextFormatter scheduleHelper;
	int defaultAlarmIndex = 0;
	/**
	 * Start and end of the form in milliseconds. For an all-day event endMillis is the last day
	 * itself, and saveEvent adds one day when it writes dtend or duration.
	 */
	long startMillis = 0;
	long endMillis = 0;
	/**
	 * Whether the location and description section is open. The expander label toggles it, and
	 * loading an event that has either field sets it.
	 */
	boolean detailsExpanded = false;
	/**
	 * Minutes-before value of each reminder row, kept in the same order as the rows in
	 * alarmFormLayout. Reminder results use one index for both, so adding or removing a reminder
	 * must change both together.
	 */
	ArrayList alarmMinutes = new ArrayList();
	/**
	 * Drawable and layout ids chosen by applyTheme. They stay 0 until it runs, so it must run
	 * before loadFormData builds reminder rows.
	 */
	int expanderExpandedIcon;
	int expanderCollapsedIcon;
	int alarmRowLayout;
	int alarmDeleteIcon;
	/**
	 * True when the screen was opened for an existing event through the isModify extra. It decides
	 * between a plain insert and the editMode paths in saveEvent, and between the add and edit
	 * labels.
	 */
	boolean isModify = false;
	/**
	 * Set when the loaded event has an rrule; it makes the edit button ask which occurrences to
	 * change.
	 */
	private boolean isRepeated = false;
	/**
	 * The four parts of the repeat rule, each a whole KEY=VALUE piece such as FREQ=WEEKLY. Null
	 * means the part is absent, and a null rruleFreq means no repeat at all.
	 */
	String rruleFreq;
	String rruleCountOrUntil;
	String rruleInterval;
	String rruleByDay;
	/**
	 * Calendar access level from the intent. 200 is the provider's read level and makes the screen
	 * read-only, listing only calendars at that level; any other value lists calendars at 700, the
	 * owner level.
	 */
	int accessLevel;
	/**
	 * Row id of the event being edited. saveEvent may replace it with the id of a newly inserted
	 * row.
	 */
	int eventId;
	/**
	 * Cursor positions captured when a voice button is pressed, so the recognized phrase is
	 * inserted where the cursor was.
	 */
	private int contentsCursorPos;
	private int locationCursorPos;
	private int memoCursorPos;
	/**
	 * Time zone and dtstart of the stored series row, read in loadFormData. editMode 2 uses them
	 * to keep the series' first date.
	 */
	private String eventTimezone = "UTC";
	/**
	 * Start of the tapped occurrence, taken from the intent. It is compared with the series start
	 * and with the chosen start when the edit scopes are offered.
	 */
	private long savedStartMillis;
	private long eventStartMillis;
	/**
	 * Entry preselected in the edit-scope dialog.
	 */
	int repeatChoiceIndex = 0;
	/**
	 * How saveEvent writes an edit: -1 for a plain event, 0 for a single-occurrence exception, and
	 * 1 and 2 for new rows as described in saveEvent. Any other value saves nothing and returns
	 * -1.
	 */
	int editMode;
	/**
	 * Set to 1 when saveEvent saw at least one reminder row, otherwise 0. saveAlarms reads it, so
	 * saveEvent must run first.
	 */
	int hasAlarms = 0;

	/**
	 * Splits a minutes-before count into weeks, days, hours and minutes for the button text, each
	 * unit taking the remainder after the larger ones. Example: 10090 minutes gives 10 minutes,
	 * then 168 hours so 0 hours, then 7 days so 0 days, and 1 week.
	 */
	private void showAlarmMinutes(Button alarmButton, int minutes) {
		int minute = minutes % 60;
		int hour = (minutes / 60) % 24;
		int day = (minutes / 60 / 24) % 7;
		int week = (minutes / 60 / 24 / 7);
		alarmButton.setText(scheduleHelper.formatReminder(week, day, hour, minute));
	}

	/**
	 * Writes one reminder row per entry of alarmMinutes for the event saveId, with method 1, the
	 * provider's alert method. On an edit it first deletes every existing reminder and calendar
	 * alert of that id, so the stored set matches the form exactly even when the form now has
	 * none. A new event with no reminders skips everything, because hasAlarms is 0 and isModify is
	 * false.
	 */
	private void saveAlarms(String contentURI, int saveId) {
		if (hasAlarms == 1 || isModify == true) {
			String aURI;
			String rURI;
			aURI = contentURI + "/calendar_alerts";
			rURI = contentURI + "/reminders";

			// Only an edit can have old rows. Clearing both tables first keeps a shortened
			// reminder list from leaving stale entries behind.
			if (isModify == true) {
				getContentResolver().delete(Uri.parse(rURI), "event_id = " + saveId, null);
				getContentResolver().delete(Uri.parse(aURI), "event_id = " + saveId, null);
			}

			if (alarmMinutes.size() > 0) {
				ContentValues alarmValues = new ContentValues();

				for (int i = 0; i < alarmMinutes.size(); i++) {
					// One ContentValues object is reused, and clearing it on each pass limits each
					// insert to exactly these three columns.
					alarmValues.clear();
					alarmValues.put("event_id", saveId);
					alarmValues.put("minutes", (Integer) alarmMinutes.get(i));
					alarmValues.put("method", 1);
					getContentResolver().insert(Uri.parse(rURI), alarmValues);
				}
			}

			// Asks the helper to refresh scheduled alarms whenever reminders were written or
			// removed.
			if (alarmMinutes.size() > 0 || isModify == true) {
				scheduleHelper.updateAlarms(this, false);
			}

		}

	}

	/**
	 * Removes the edited occurrence and everything after it from event eventId, using the day of
	 * startMillis as the cut. If the series starts on an earlier day and has an rrule, it rebuilds
	 * the rule with an UNTIL on the day before, inserts a fresh copy of the row with that rule and
	 * the old reminders, and removes the old row. If the series starts on the edited day or later,
	 * the whole event row is deleted.
	 */
	final void deleteOrTruncateEvent(String contentURI) {
		String eURI = contentURI + "/events";
		String tmpRRule = null;
		String tmpDur = null;
		String tmpBy = null;
		String[] eventsProjection = { "_id", "_sync_id", "calendar_id", "title", "eventLocation", "description",
				"eventStatus", "selfAttendeeStatus", "dtstart", "dtend", "eventTimezone", "duration", "allDay",
				"hasAlarm", "hasExtendedProperties", "rrule", "rdate", "exrule", "exdate", "originalInstanceTime",
				"originalAllDay", "lastDate", "hasAttendeeData", "guestsCanModify", "guestsCanInviteOthers",
				"guestsCanSeeGuests", "organizer", "deleted" };
		String mSelectionClause = "_id = " + eventId;
		ContentResolver cr = getContentResolver();
		Cursor ec = cr.query(Uri.parse(eURI), eventsProjection, mSelectionClause, null, null);
		ContentValues eventValues = new ContentValues();
		Uri updateUri = Uri.withAppendedPath(Uri.parse(eURI), Integer.toString(eventId));

		// Status 2 is the provider's cancelled status; these values mark the old row just before
		// it is deleted.
		eventValues.put("eventStatus", 2);
		eventValues.put("deleted", 1);

		if (ec.getCount() > 0) {
			ec.moveToFirst();

			// Memo entries of this event from the edited occurrence's start onward are deleted
			// before the event itself changes.
			MemoStore memoDB = MemoStore.getInstance(AddTaskForGoogleCalendar.this);
			memoDB.deleteFrom(eventId, startMillis);

			// All-day rows keep dtstart at UTC midnight, so reading them in UTC yields their own
			// calendar date. Timed rows are read in the device zone, like startMillis.
			Time baseTime = new Time(Time.getCurrentTimezone());
			Time eventTime;
			if (ec.getInt(ec.getColumnIndexOrThrow("allDay")) == 1) {
				eventTime = new Time("UTC");
			} else {
				eventTime = new Time(Time.getCurrentTimezone());
			}
			eventTime.set(ec.getLong(ec.getColumnIndexOrThrow("dtstart")));
			baseTime.set(startMillis);

			// The series starts before the edited day: end it the day before
			if (eventTime.year <= baseTime.year
					&& (eventTime.year != baseTime.year || eventTime.month <= baseTime.month)
					&& (eventTime.year != baseTime.year || eventTime.month != baseTime.month || eventTime.monthDay < baseTime.monthDay)) {

				// Reached when the series begins on an earlier day, for example first on the 2nd
				// and edited on the 5th of the same month. A series that begins on the 5th itself
				// goes to the else branch and is deleted whole. Without an rrule nothing is
				// changed here.
				if (ec.getString(ec.getColumnIndexOrThrow("rrule")) != null
						&& !ec.getString(ec.getColumnIndexOrThrow("rrule")).equals("")) {
					String baseRRule = ec.getString(ec.getColumnIndexOrThrow("rrule"));
					// Only FREQ, INTERVAL and BYDAY or BYMONTHDAY are kept; COUNT, UNTIL and any
					// other part are dropped, since the new end comes from the UNTIL built below.
					// A rule with a single part is taken whole as the frequency.
					int num = baseRRule.split(";").length;
					if (num > 1) {
						for (int i = 0; i < num; i++) {
							if (baseRRule.split(";")[i].split("=")[0].equals("FREQ")) {
								tmpRRule = baseRRule.split(";")[i];
							} else if (baseRRule.split(";")[i].split("=")[0].equals("INTERVAL")) {
								tmpDur = baseRRule.split(";")[i];
							} else if (baseRRule.split(";")[i].split("=")[0].equals("BYDAY")
									|| baseRRule.split(";")[i].split("=")[0].equals("BYMONTHDAY")) {
								tmpBy = baseRRule.split(";")[i];
							}
						}
					} else {
						tmpRRule = baseRRule;
					}

					// The series start, its time zone and its all-day flag are gathered for the
					// helper that finalises the UNTIL part.
					long startT = ec.getLong(ec.getColumnIndexOrThrow("dtstart"));
					String tz = null;
					if (ec.getString(ec.getColumnIndexOrThrow("eventTimezone")) != null
							&& !ec.getString(ec.getColumnIndexOrThrow("eventTimezone")).equals("")) {
						tz = ec.getString(ec.getColumnIndexOrThrow("eventTimezone"));
					}
					boolean isAllDay;
					if (ec.getString(ec.getColumnIndexOrThrow("allDay")) != null
							&& !ec.getString(ec.getColumnIndexOrThrow("allDay")).equals("")) {
						if (ec.getInt(ec.getColumnIndexOrThrow("allDay")) == 1) {
							isAllDay = true;
						} else {
							isAllDay = false;
						}
					} else {
						isAllDay = false;
					}
					Time untilTime;
					if (tz == null) {
						untilTime = new Time("UTC");
					} else {
						untilTime = new Time(tz);
					}
					untilTime.set(startT);
					Time baseUntil = new Time(Time.getCurrentTimezone());

					// 86400000 ms is one day, so the until date is the day before the edited
					// occurrence in the device zone; editing from the 10th gives an UNTIL on the
					// 9th. Setting untilTime by day, month and year clears its time of day, and
					// the zone is then relabelled UTC before format2445 writes it.
					baseUntil.set(startMillis - 86400000L);
					untilTime.set(baseUntil.monthDay, baseUntil.month, baseUntil.year);
					untilTime.timezone = "UTC";

					String tmpUntil = "UNTIL=" + untilTime.format2445();

					// The helper's result replaces the UNTIL part. A null or empty result leaves
					// the new rule without an end part.
					tmpUntil = scheduleHelper.buildUntil(tmpRRule, tmpUntil, tmpDur, tmpBy, isAllDay, startT);

					ContentValues newEventValues = new ContentValues();
					// The rule is reassembled in the order FREQ, UNTIL, INTERVAL and BYDAY or
					// BYMONTHDAY, joined by semicolons, for example FREQ=WEEKLY, the UNTIL part,
					// INTERVAL=2 and BYDAY=MO. If no FREQ part was found, the original rule text
					// is used as the base.
					if (tmpRRule == null || tmpRRule.equals("")) {
						tmpRRule = baseRRule;
					}
					if (tmpUntil != null && !tmpUntil.equals("")) {
						tmpRRule = tmpRRule + ";" + tmpUntil;
					}
					if (tmpDur != null) {
						if (tmpDur.equals("")) {
							// do nothing
						} else {
							tmpRRule = tmpRRule + ";" + tmpDur;
						}
					}
					if (tmpBy != null) {
						if (tmpBy.equals("")) {
							// do nothing
						} else {
							tmpRRule = tmpRRule + ";" + tmpBy;
						}
					}

					// Columns copied to the replacement row. Text columns are copied as strings
					// and the rest as longs, and a null column is left out of the new row.
					String[] tList = { "calendar_id", "title", "eventLocation", "description", "dtstart", "dtend",
							"eventTimezone", "duration", "allDay", "hasAlarm" };

					for (int i = 0; i < tList.length; i++) {
						String t = tList[i];
						if (t.equals("_sync_id") || t.equals("title") || t.equals("eventLocation")
								|| t.equals("description") || t.equals("eventTimezone") || t.equals("duration")
								|| t.equals("rdate") || t.equals("exrule") || t.equals("exdate")
								|| t.equals("originalEvent") || t.equals("original_id")) {
							if (ec.getString(ec.getColumnIndexOrThrow(t)) != null) {
								newEventValues.put(t, ec.getString(ec.getColumnIndexOrThrow(t)));
							}
						} else {
							if (ec.getString(ec.getColumnIndexOrThrow(t)) != null) {
								newEventValues.put(t, ec.getLong(ec.getColumnIndexOrThrow(t)));
							}
						}
					}

					// When both end forms were copied, only duration is kept, so the new row
					// carries a single end form alongside its rrule.
					if (newEventValues.get("duration") != null && newEventValues.get("dtend") != null) {
						newEventValues.remove("dtend");
					}

					newEventValues.put("rrule", tmpRRule);
					String rURI = contentURI + "/reminders";
					String aURI = contentURI + "/calendar_alerts";
					String[] rProjection = { "_id", "event_id", "minutes", "method" };
					String rSelectionClause = "event_id=" + eventId;
					// Reminder minutes are collected before the old row and its reminders are
					// deleted, so they can be attached again to the new row.
					Cursor rc = cr.query(Uri.parse(rURI), rProjection, rSelectionClause, null, null);
					ArrayList rList = new ArrayList();

					if (rc.getCount() > 0) {
						rc.moveToFirst();
						do {
							rList.add(rc.getInt(rc.getColumnIndexOrThrow("minutes")));
						} while (rc.moveToNext());
					}
					rc.close();

					// The old row is first marked cancelled and deleted. Then its alerts, its
					// reminders and the row itself are removed, and only after that is the
					// shortened copy inserted.
					cr.update(updateUri, eventValues, null, null);
					cr.delete(Uri.parse(aURI), "event_id=" + eventId, null);
					cr.delete(Uri.parse(rURI), "event_id=" + eventId, null);
					cr.delete(Uri.parse(eURI), "_id = " + eventId, null);
					Uri newEventUri = cr.insert(Uri.parse(eURI), newEventValues);

					if (rList.size() > 0) {
						ContentValues reminderValues = new ContentValues();
						for (int i = 0; i < rList.size(); i++) {
							// The new row's id is the last path segment of the URI returned by
							// insert. Each reminder is copied with method 1.
							reminderValues.put("event_id", Integer.parseInt(newEventUri.getLastPathSegment()));
							reminderValues.put("minutes", (Integer) rList.get(i));
							reminderValues.put("method", 1);
							cr.insert(Uri.parse(rURI), reminderValues);
						}
					}

				}
			} else {
				// The series does not start before the edited day, so the whole event is removed.
				cr.delete(Uri.parse(eURI), "_id = " + eventId, null);
			}
		}

		ec.close();
	}

	/**
	 * Builds the event columns from the form and writes them. It returns the row id the reminders
	 * should attach to, or -1 when nothing usable was written. The title gets the priority marker,
	 * the repeat parts are joined into an RRULE, all-day times are moved to UTC midnight, and a
	 * repeating event stores a duration while a single event stores dtend. Without isModify the
	 * row is inserted; otherwise editMode picks how the edit is written.
	 */
	final int saveEvent(String contentURI) {
		int re;
		String rStr;
		String eURI;
		ContentValues values = new ContentValues();
		eURI = contentURI + "/events";

		// A chosen priority letter is appended to the title as a marker that loadFormData parses
		// back: contents Meeting with rank B becomes 'Meeting [B][!]'. The empty first entry adds
		// nothing.
		String rank = rankSpinner.getSelectedItem().toString();
		String rStr2 = "";
		if (!rank.equals("")) {
			rStr2 = " [" + rank + "][!]";
		}

		// Parts are joined in the order FREQ, COUNT or UNTIL, INTERVAL, BYDAY, for example
		// FREQ=WEEKLY;COUNT=5;INTERVAL=2;BYDAY=MO. An UNTIL part is passed through the helper with
		// the all-day flag and the start; a COUNT part is copied as it is.
		if (rruleFreq != null) {
			rStr = rruleFreq;
			if (rruleCountOrUntil != null) {
				if (rruleCountOrUntil.split("=")[0].equals("UNTIL")) {
					rStr = rStr + ";"
							+ scheduleHelper.buildUntil(rruleFreq, rruleCountOrUntil, rruleInterval, rruleByDay, allDayCheckBox.isChecked(), startMillis);

				} else if (rruleCountOrUntil.split("=")[0].equals("COUNT")) {
					rStr = rStr + ";" + rruleCountOrUntil;
				}
			}
			if (rruleInterval != null) {
				rStr = rStr + ";" + rruleInterval;
			}
			if (rruleByDay != null) {
				rStr = rStr + ";" + rruleByDay;
			}
		} else {
			rStr = null;
		}

		// The spinner position maps directly into calendarIds, which loadFormData filled in the
		// same order.
		values.put("calendar_id", calendarIds[calendarSpinner.getSelectedItemPosition()]);
		values.put("title", contentsEditText.getText().toString() + rStr2);

		long mStartMillis;
		long mEndMillis;
		// All-day events are stored at UTC midnight. The local year, month and day of the start
		// and the end are copied onto UTC times with the clock zeroed, so a local date of the 5th
		// becomes 00:00 UTC on the 5th whatever the device zone.
		if (allDayCheckBox.isChecked()) {
			Time ft = new Time(Time.getCurrentTimezone());
			Time lt = new Time(Time.getCurrentTimezone());
			Time baseTime1 = new Time("UTC");
			Time baseTime2 = new Time("UTC");
			ft.set(startMillis);
			lt.set(endMillis);
			baseTime1.year = ft.year;
			baseTime1.month = ft.month;
			baseTime1.monthDay = ft.monthDay;
			baseTime1.hour = 0;
			baseTime1.minute = 0;
			baseTime1.second = 0;
			baseTime2.year = lt.year;
			baseTime2.month = lt.month;
			baseTime2.monthDay = lt.monthDay;
			baseTime2.hour = 0;
			baseTime2.minute = 0;
			baseTime2.second = 0;
			mStartMillis = baseTime1.normalize(false);
			mEndMillis = baseTime2.normalize(false);

		} else {
			mStartMillis = startMillis;
			mEndMillis = endMillis;
		}

		values.put("dtstart", mStartMillis);
		if (allDayCheckBox.isChecked()) {
			values.put("allDay", 1);
		} else {
			values.put("allDay", 0);
		}

		// A repeating event gets a duration and a null dtend.
		if (rStr != null) { // Repeat event
			values.put("rrule", rStr);

			if (allDayCheckBox.isChecked()) {
				// All-day duration counts days including the last one. Start and end on the same
				// day give 86400000 ms, so P1D; ending on the next day gives P2D.
				long duration = mEndMillis - mStartMillis + 86400000l;
				if (duration != 0) {
					duration = (duration / 1000 / 60 / 60 / 24);
				}
				values.put("duration", "P" + duration + "D");
				values.put("eventTimezone", "UTC");
			} else {
				// Timed duration is in seconds: a 90-minute event is 5400000 ms, so P5400S, and
				// equal start and end give P0S.
				long duration = mEndMillis - mStartMillis;
				if (duration != 0) {
					duration = (duration / 1000);
				}
				values.put("duration", "P" + duration + "S");
				values.put("eventTimezone", Time.getCurrentTimezone());
			}
			values.putNull("dtend");

		} else { // Single event

			// A single all-day event's dtend is one day past mEndMillis, the day after its last
			// day, and duration is cleared.
			if (allDayCheckBox.isChecked()) {
				values.put("dtend", mEndMillis + 86400000l);
			} else {
				values.put("dtend", mEndMillis);
			}
			if (allDayCheckBox.isChecked()) {
				values.put("eventTimezone", "UTC");
			} else {
				values.put("eventTimezone", Time.getCurrentTimezone());
			}
			values.putNull("duration");
		}

		if (locationEditText.getText().toString().equals("")) {
			// do nothing
		} else {
			values.put("eventLocation", locationEditText.getText().toString());
		}

		if (memoEditText.getText().toString().equals("")) {
			// do nothing
		} else {
			values.put("description", memoEditText.getText().toString());
		}

		// hasAlarms is left here for saveAlarms, which writes nothing for a new event when it is
		// 0.
		if (alarmMinutes.size() > 0) {
			values.put("hasAlarm", 1);
			hasAlarms = 1;
		} else {
			values.put("hasAlarm", 0);
			hasAlarms = 0;
		}

		// New event: the inserted row's id comes from the last path segment of the returned URI
		// and becomes eventId.
		if (isModify == false) {
			Uri newUri = getContentResolver().insert(Uri.parse(eURI), values);
			eventId = Integer.parseInt(newUri.getLastPathSegment());
			Toast.makeText(this, resources.getString(R.string.schedule_has_been_added), Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_OK, startIntent);
			re = eventId;
		} else {
			// editMode 2: the new start keeps its time of day but takes the year, month and day of
			// the stored series start, read in the series' own zone. For example, a series begun
			// on the 2nd and edited to 15:00 on the 9th is rewritten to start at 15:00 on the 2nd.
			// A new row is inserted with these values, and the old row is marked cancelled and
			// deleted.
			if (editMode == 2) {
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(eventTimezone));
				cal.setTimeInMillis(eventStartMillis);
				Calendar newCal = Calendar.getInstance();
				if (allDayCheckBox.isChecked()) {
					newCal.setTimeZone(TimeZone.getTimeZone("UTC"));
				} else {
					newCal.setTimeZone(TimeZone.getTimeZone(Time.getCurrentTimezone()));
				}
				newCal.setTimeInMillis(values.getAsLong("dtstart"));
				newCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
				newCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
				newCal.set(Calendar.DATE, cal.get(Calendar.DATE));
				values.put("dtstart", newCal.getTimeInMillis());
				// The URI of the old row is built before eventId is replaced by the new id, so the
				// update below reaches the old event.
				Uri.Builder builder = Uri.parse(eURI).buildUpon();
				ContentUris.appendId(builder, eventId);
				Uri newUri = getContentResolver().insert(Uri.parse(eURI), values);
				eventId = Integer.parseInt(newUri.getLastPathSegment());
				ContentValues newValues = new ContentValues();
				newValues.put("eventStatus", 2);
				newValues.put("deleted", 1);
				getContentResolver().update(builder.build(), newValues, null, null);
				re = eventId;
			} else if (editMode == 1) {
				Uri newUri;
				try {
					newUri = getContentResolver().insert(Uri.parse(eURI), values);
					Cursor c = getContentResolver().query(newUri, new String[] { "_id" }, null, null, null);
					if (c.getCount() > 0) {
						c.moveToFirst();
						re = c.getInt(c.getColumnIndexOrThrow("_id"));
					} else {
						re = -1;
					}
					c.close();
				} catch (IllegalArgumentException e) {
					throw new IllegalArgumentException(" (duration: " + values.get("duration") + " dtend:" + values.get("dtend") + ")" + e.toString());
				}
			} else if (editMode == 0) { // exception instance of the repeating event
				String[] eventsProjection = { "_id", "_sync_id", "dtstart", "allDay", "eventTimezone" };
				String mSelectionClause = "_id = " + eventId;
				Cursor ec = getContentResolver().query(Uri.parse(eURI), eventsProjection, mSelectionClause, null, null);

				// The new row becomes an exception for one occurrence of the series:
				// originalInstanceTime names the occurrence it replaces, and the rrule is removed.
				// For a series stored in UTC, the instance time is UTC midnight of the tapped
				// occurrence's local date. Otherwise the tapped date gets the series' original
				// hour and minute in the series zone and is then read back as UTC milliseconds.
				if (ec.getCount() > 0) {
					ec.moveToFirst();
					Time __startT = new Time();
					__startT.set(startIntent.getLongExtra("eventDateTimeDtstartInMillis", 0));
					Time __instanceT = new Time();
					if (ec.getString(ec.getColumnIndexOrThrow("eventTimezone")) != null) {
						__instanceT.timezone = ec.getString(ec.getColumnIndexOrThrow("eventTimezone"));
					} else {
						__instanceT.timezone = "UTC";
					}
					if (__instanceT.timezone.equals("UTC")) {
						__instanceT.year = __startT.year;
						__instanceT.month = __startT.month;
						__instanceT.monthDay = __startT.monthDay;
						__instanceT.hour = 0;
						__instanceT.minute = 0;
						__instanceT.second = 0;
						__instanceT.allDay = true;
					} else {
						Time __origT = new Time(__instanceT.timezone);
						__origT.set(ec.getLong(ec.getColumnIndexOrThrow("dtstart")));

						__instanceT.set(startIntent.getLongExtra("eventDateTimeDtstartInMillis", 0));
						__instanceT.hour = __origT.hour;
						__instanceT.minute = __origT.minute;
						long mill = __instanceT.normalize(true);
						__instanceT = new Time("UTC");
						__instanceT.set(mill);
						__instanceT.normalize(false);

					}
					values.put("originalInstanceTime", __instanceT.normalize(true));
					// Before API 14 the exception links to its series through the series' _sync_id
					// in originalEvent; from API 14 it uses the series' _id in original_id.
					if (Build.VERSION.SDK_INT < 14) {
						values.put("originalEvent", ec.getString(ec.getColumnIndexOrThrow("_sync_id")));
					} else {
						values.put("original_id", ec.getString(ec.getColumnIndexOrThrow("_id")));
					}
					values.put("originalAllDay", ec.getInt(ec.getColumnIndexOrThrow("allDay")));
					values.put("lastDate", __instanceT.normalize(true));
					values.remove("rrule");
					Uri newUri = getContentResolver().insert(Uri.parse(eURI), values);

					Cursor c = getContentResolver().query(newUri, new String[] { "_id" }, null, null, null);
					if (c.getCount() > 0) {
						c.moveToFirst();
						re = c.getInt(c.getColumnIndexOrThrow("_id"));
					} else {
						re = -1;
					}
					c.close();
				} else {
					re = -1;
				}
				ec.close();

			} else if (editMode == -1) { // event without repeat
				// If the edit added a repeat, the values carry a duration, so a new row is
				// inserted, the old one is deleted and eventId moves to the new row. Otherwise the
				// row is updated in place.
				Uri updateUri = Uri.withAppendedPath(Uri.parse(eURI), Integer.toString(eventId));
				if (values.get("duration") != null) {
					Uri newUri = getContentResolver().insert(Uri.parse(eURI), values);
					eventId = Integer.parseInt(newUri.getLastPathSegment());
					getContentResolver().delete(updateUri, null, null);
				} else {
					getContentResolver().update(updateUri, values, null, null);
				}
				re = eventId;
			} else {
				re = -1;
			}
			// Every edit path reports RESULT_OK to the caller, even one that returned -1.
			setResult(Activity.RESULT_OK, startIntent);

		}

		return re;
	}

	/**
	 * Looks up every view this screen uses. It must run before any other setup method touches
	 * these fields.
	 */
	private void bindViews() {
		titleLabel = (TextView) findViewById(R.id.TextViewTitle);
		calendarLabel = (TextView) findViewById(R.id.textViewCalendar);
		contentsLabel = (TextView) findViewById(R.id.TextViewContents);
		rankLabel = (TextView) findViewById(R.id.TextViewRank);
		fromLabel = (TextView) findViewById(R.id.TextViewFrom);
		toLabel = (TextView) findViewById(R.id.TextViewTo);
		repeatLabel = (TextView) findViewById(R.id.TextViewRepeat);
		expanderLabel = (TextView) findViewById(R.id.textViewExpender);
		memoLabel = (TextView) findViewById(R.id.textViewMemo);
		locationLabel = (TextView) findViewById(R.id.textViewLocation);
		alarmLabel = (TextView) findViewById(R.id.TextViewAlarm);
		noAlarmsLabel = (TextView) findViewById(R.id.textViewNoAlarmsSet);
		addAlarmLabel = (TextView) findViewById(R.id.textViewAddAlarm);
		addLabel = (TextView) findViewById(R.id.textViewAdd);
		closeLabel = (TextView) findViewById(R.id.textViewClose);
		dateTimeLabel = (TextView) findViewById(R.id.TextViewDateAndTime);
		firstDateButton = (Button) findViewById(R.id.ButtonFirstDate);
		firstTimeButton = (Button) findViewById(R.id.ButtonFirstTime);
		lastDateButton = (Button) findViewById(R.id.ButtonLastDate);
		lastTimeButton = (Button) findViewById(R.id.ButtonLastTime);
		repeatButton = (Button) findViewById(R.id.buttonRepeat);
		addButton = (Button) findViewById(R.id.ButtonAdd);
		closeButton = (Button) findViewById(R.id.ButtonClose);
		calendarSpinner = (Spinner) findViewById(R.id.spinnerCalendar);
		rankSpinner = (Spinner) findViewById(R.id.SpinnerRank);
		allDayCheckBox = (CheckBox) findViewById(R.id.CheckBoxAllDay);
		alarmFormLayout = (LinearLayout) findViewById(R.id.linearLayoutAlarmForm);
		addAlarmLayout = (LinearLayout) findViewById(R.id.linearLayoutAddAlarm);
		expandLayout = (RelativeLayout) findViewById(R.id.relativeLayoutExpand);
		voiceContentsButton = (ImageButton) findViewById(R.id.ImageButtonVoiceContents);
		voiceMemoButton = (ImageButton) findViewById(R.id.ImageButtonVoiceMemo);
		voiceLocationButton = (ImageButton) findViewById(R.id.ImageButtonVoiceLocation);
		contentsEditText = (EditText) findViewById(R.id.EditTextContents);
		memoEditText = (EditText) findViewById(R.id.editTextMemo);
		locationEditText = (EditText) findViewById(R.id.editTextLocation);
		buttonSplitView = findViewById(R.id.viewSplitOfButtons);
		bottomAlarmView = findViewById(R.id.viewBottomOfAlarm);
	}

	/**
	 * Sets localized label texts, appending the helper's theme-dependent suffix to the field
	 * labels. In add mode the title and button say add. In edit mode they say edit, and read
	 * access (200) shows a details title with close, while other access shows an edit title with
	 * cancel. onClick later compares the add button's text with these strings to choose between
	 * adding and editing.
	 */
	private void applyLabels() {
		SharedPreferences pref = getSharedPreferences("preference", MODE_PRIVATE);
		int themeCode = pref.getInt("widgetTheme", 1);
		calendarLabel.setText(resources.getString(R.string.calendar_follow_english_name) + scheduleHelper.labelSuffix(themeCode));
		contentsLabel.setText(resources.getString(R.string.contents) + scheduleHelper.labelSuffix(themeCode));
		rankLabel.setText(resources.getString(R.string.priority) + scheduleHelper.labelSuffix(themeCode));
		fromLabel.setText(resources.getString(R.string.start) + scheduleHelper.labelSuffix(themeCode));
		toLabel.setText(resources.getString(R.string.end) + scheduleHelper.labelSuffix(themeCode));
		repeatLabel.setText(resources.getString(R.string.repeat) + scheduleHelper.labelSuffix(themeCode));
		expanderLabel.setText(resources.getString(R.string.additions));
		memoLabel.setText(resources.getString(R.string.description) + scheduleHelper.labelSuffix(themeCode));
		locationLabel.setText(resources.getString(R.string.location) + scheduleHelper.labelSuffix(themeCode));
		alarmLabel.setText(resources.getString(R.string.reminder) + scheduleHelper.labelSuffix(themeCode));
		noAlarmsLabel.setText("  " + resources.getString(R.string.no_reminders_set));
		addAlarmLabel.setText(resources.getString(R.string.add_a_reminder));
		dateTimeLabel.setText(resources.getString(R.string.date_and_time));
		repeatButton.setText(resources.getString(R.string.no_repeat));
		closeButton.setText(resources.getString(R.string.close));
		allDayCheckBox.setText(resources.getString(R.string.all_day));

		if (isModify == false) {
			titleLabel.setText(resources.getString(R.string.add_schedule));
			addLabel.setText(resources.getString(R.string.add));
			closeLabel.setText(resources.getString(R.string.close));
			addButton.setText(resources.getString(R.string.add));
			closeButton.setText(resources.getString(R.string.close));
		} else {
			if (accessLevel == 200) {
				titleLabel.setText(resources.getString(R.string.schedule_details));
				closeLabel.setText(resources.getString(R.string.close));
				closeButton.setText(resources.getString(R.string.close));
			} else {
				titleLabel.setText(resources.getString(R.string.edit_schedule));
				closeLabel.setText(resources.getString(R.string.cancel));
				closeButton.setText(resources.getString(R.string.cancel));
			}
			addLabel.setText(resources.getString(R.string.edit));
			addButton.setText(resources.getString(R.string.edit));
		}
	}

	private void loadFormData() {
		String[] ranks = new String[6];
		ranks[0] = "";
		// Entries are an empty one and then A to E. Character code i + 64 gives 65, 'A', for i =
		// 1, up to 69, 'E', for i = 5, so the spinner position equals the rank number used when
		// titles are parsed.
		for (int i = 1; i < 6; i++) {
			ranks[i] = String.format("%c", (char) (i + 64));
		}
		PrioritySpinnerAdapter styledAdapter = new PrioritySpinnerAdapter(this, android.R.layout.simple_spinner_item, ranks);
		styledAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rankSpinner.setAdapter(styledAdapter);

		String eventURI;

		// API 7 (ECLAIR_MR1) uses the older calendar authority; every other version uses
		// com.android.calendar.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
			eventURI = "content://calendar";
		} else {
			eventURI = "content://com.android.calendar";
		}
		String[] _eventsProjection;
		String tmpName;
		String mSelectionClause;
		String eURI;

		eURI = eventURI + "/calendars";
		String levelStr;
		// From API 14 the calendars columns carry the calendar_ prefix. The filter keeps only
		// calendars whose access level equals exactly 200 in read-only mode or 700 otherwise.
		if (Build.VERSION.SDK_INT >= 14) {
			if (accessLevel == 200) {
				levelStr = "calendar_access_level = 200";
			} else {
				levelStr = "calendar_access_level = 700";
			}

			tmpName = "calendar_displayName";

		} else {
			if (accessLevel == 200) {
				levelStr = "access_level = 200";
			} else {
				levelStr = "access_level = 700";
			}
			tmpName = "displayName";
		}
		String[] mProjection = { "_id", tmpName };
		Cursor c = getContentResolver().query(Uri.parse(eURI), mProjection, levelStr, null, null);

		// Both arrays are filled in cursor order and stay parallel with the spinner entries; with
		// no matching calendar both are empty.
		calendarIds = new int[c.getCount()];
		String[] calNames = new String[c.getCount()];
		String tmpName2;

		if (c.moveToFirst()) {
			int i = 0;
			do {
				calendarIds[i] = c.getInt(0);
				tmpName2 = c.getString(1);
				calNames[i] = tmpName2;
				i++;

			} while (c.moveToNext());
		}

		c.close();
		styledAdapter = new PrioritySpinnerAdapter(this, android.R.layout.simple_spinner_item, calNames);
		styledAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		calendarSpinner.setAdapter(styledAdapter);
		// Defaults to the last calendar. Add mode and edit mode replace this when they find a
		// matching id.
		calendarSpinner.setSelection(calendarIds.length - 1);

		// Modify mode or add mode
		if (isModify == false) { // If addMode
			int dCal = 0;
			int tmp;
			SettingsStore setDB = SettingsStore.getInstance(AddTaskForGoogleCalendar.this);
			Cursor sc = setDB.getSettings();
			// The settings row supplies the default calendar id and whether all-day starts
			// checked. Without one, the last calendar and the unchecked box stay.
			if (sc.getCount() > 0) {
				dCal = sc.getInt(sc.getColumnIndexOrThrow("defaultCalendarAccountId"));
				tmp = sc.getInt(sc.getColumnIndexOrThrow("allDayDefaultCheck"));
				if (tmp == 1) {
					allDayCheckBox.setChecked(true);
				}
			}
			sc.close();

			for (int i = 0; i < calendarIds.length; i++) {
				if (calendarIds[i] == dCal) {
					calendarSpinner.setSelection(i);
					break;
				}
			}

			// The initial start is the current time of day with seconds and milliseconds zeroed,
			// moved onto the date in savedTaskDate. That value is split on '-' into year, month
			// and day, with a 1-based month, so month 3 becomes Calendar.MONTH 2.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			int tmpY = Integer.parseInt(startIntent.getStringExtra("savedTaskDate").split("-")[0]);
			int tmpM = Integer.parseInt(startIntent.getStringExtra("savedTaskDate").split("-")[1]);
			int tmpD = Integer.parseInt(startIntent.getStringExtra("savedTaskDate").split("-")[2]);
			cal.set(Calendar.YEAR, tmpY);
			cal.set(Calendar.MONTH, tmpM - 1);
			cal.set(Calendar.DATE, tmpD);

			firstDateButton.setText(scheduleHelper.formatDate(tmpY, tmpM, tmpD));
			lastDateButton.setText(firstDateButton.getText().toString());
			firstTimeButton.setText(scheduleHelper.formatTime(cal));
			lastTimeButton.setText(firstTimeButton.getText().toString());
			startMillis = cal.getTimeInMillis();
			// Start and end begin equal. The early return skips the cursor placement and the
			// read-only lockdown below, which only edit mode reaches.
			endMillis = startMillis;
			detailsExpanded = false;
			return;

		} else { // Edit mode
			_eventsProjection = new String[] { "_id", "calendar_id", "title", "description", "dtstart", "dtend",
					"eventTimezone", "eventLocation", "rrule", "allDay", "hasAlarm" };

			String rURI;
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
				eventURI = "content://calendar";
			} else {
				eventURI = "content://com.android.calendar";
			}
			eURI = eventURI + "/events";
			rURI = eventURI + "/reminders";
			mSelectionClause = "_id = " + eventId;
			ContentResolver cr = getContentResolver();
			Cursor ec = cr.query(Uri.parse(eURI), _eventsProjection, mSelectionClause, null, null);

			// Draw screen from the eventId
			if (ec.getCount() > 0) {
				// Each row found overwrites the form. The calendar spinner moves to the row's
				// calendar when that calendar is among the listed ones.
				while (ec.moveToNext()) {
					int _cal_id = ec.getInt(ec.getColumnIndexOrThrow("calendar_id"));

					for (int i = 0; i < calendarIds.length; i++) {
						if (calendarIds[i] == _cal_id) {
							calendarSpinner.setSelection(i);
							break;
						}
					}

					String title = ec.getString(ec.getColumnIndexOrThrow("title"));

					if (title == null) {
						title = "";
					} else {
						title = ec.getString(ec.getColumnIndexOrThrow("title"));
					}

					// Recovers the priority from the title marker written by saveEvent. For a
					// title ending in [!], the letter is in the three characters before it, so
					// 'Meeting [B][!]' gives [B] and rank 2; a title ending in [!/C] is checked
					// the same way before that marker. If no letter is there, the check is
					// repeated one character further left. When neither place holds A to E, rank 1
					// is used, except that a title too short for the second check keeps 0.
					int deletedRank = 0;
					char[] ctr = title.toCharArray();
					if (!title.equals("") && ctr[ctr.length - 1] == ']' && ctr.length > 1) {
						if (title.length() > 4
								&& title.substring(title.toCharArray().length - 5, title.toCharArray().length).equals("[!/C]")) {
							if (title.length() > 8) {
								String tmpTitle = title.substring(title.toCharArray().length - 8,
										title.toCharArray().length - 5);
								if (tmpTitle.equals("[A]")) {
									deletedRank = 1;
								} else if (tmpTitle.equals("[B]")) {
									deletedRank = 2;
								} else if (tmpTitle.equals("[C]")) {
									deletedRank = 3;
								} else if (tmpTitle.equals("[D]")) {
									deletedRank = 4;
								} else if (tmpTitle.equals("[E]")) {
									deletedRank = 5;
								} else {
									if (title.length() > 9) {
										tmpTitle = title.substring(title.toCharArray().length - 9,
												title.toCharArray().length - 6);
										if (tmpTitle.equals("[A]")) {
											deletedRank = 1;
										} else if (tmpTitle.equals("[B]")) {
											deletedRank = 2;
										} else if (tmpTitle.equals("[C]")) {
											deletedRank = 3;
										} else if (tmpTitle.equals("[D]")) {
											deletedRank = 4;
										} else if (tmpTitle.equals("[E]")) {
											deletedRank = 5;
										} else {
											deletedRank = 1;
										}
									}
								}
							} else {
								deletedRank = 1;
							}
							// The title is cut at its first '[', so 'Meeting [B][!]' becomes
							// 'Meeting ' with its trailing space.
							title = title.split("\\[")[0];
						} else if (title.length() > 2
								&& title.substring(title.toCharArray().length - 3, title.toCharArray().length).equals("[!]")) {
							if (title.length() > 5) {
								String tmpTitle = title.substring(title.toCharArray().length - 6,
										title.toCharArray().length - 3);
								if (tmpTitle.equals("[A]")) {
									deletedRank = 1;
								} else if (tmpTitle.equals("[B]")) {
									deletedRank = 2;
								} else if (tmpTitle.equals("[C]")) {
									deletedRank = 3;
								} else if (tmpTitle.equals("[D]")) {
									deletedRank = 4;
								} else if (tmpTitle.equals("[E]")) {
									deletedRank = 5;
								} else {
									if (title.length() > 6) {
										tmpTitle = title.substring(title.toCharArray().length - 7,
												title.toCharArray().length - 4);
										if (tmpTitle.equals("[A]")) {
											deletedRank = 1;
										} else if (tmpTitle.equals("[B]")) {
											deletedRank = 2;
										} else if (tmpTitle.equals("[C]")) {
											deletedRank = 3;
										} else if (tmpTitle.equals("[D]")) {
											deletedRank = 4;
										} else if (tmpTitle.equals("[E]")) {
											deletedRank = 5;
										} else {
											deletedRank = 1;
										}
									}
								}
							} else {
								deletedRank = 1;
							}
							title = title.split("\\[")[0];
						}
					}

					// A title that was only a marker, such as ' [A][!]', is left as a single space
					// and is shown as empty.
					if (title.equals(" ")) {
						title = "";
					}
					contentsEditText.setText(title);
					rankSpinner.setSelection(deletedRank);

					if (ec.getInt(ec.getColumnIndexOrThrow("allDay")) == 1) {
						allDayCheckBox.setChecked(true);
						firstTimeButton.setVisibility(View.GONE);
						lastTimeButton.setVisibility(View.GONE);
					}

					// Dates are read in the event's own zone, falling back to the device zone.
					// eventTimezone instead falls back to UTC and is used by editMode 2.
					String eventTZStr;
					if (ec.getString(ec.getColumnIndexOrThrow("eventTimezone")) != null) {
						eventTZStr = ec.getString(ec.getColumnIndexOrThrow("eventTimezone"));
					} else {
						eventTZStr = Time.getCurrentTimezone();
					}
					Calendar cal_sta = Calendar.getInstance(TimeZone.getTimeZone(eventTZStr));
					Calendar cal_end = Calendar.getInstance(TimeZone.getTimeZone(eventTZStr));

					eventStartMillis = ec.getLong(ec.getColumnIndexOrThrow("dtstart"));
					if (ec.getString(ec.getColumnIndexOrThrow("eventTimezone")) != null) {
						eventTimezone = ec.getString(ec.getColumnIndexOrThrow("eventTimezone"));
					} else {
						eventTimezone = "UTC";
					}

					// A single event shows its stored dtstart and dtend, and a missing dtend makes
					// the end equal to the start. For all-day events dtend is the day after the
					// last day, so one day is subtracted to show an inclusive end.
					if (ec.getString(ec.getColumnIndexOrThrow("rrule")) == null) {
						cal_sta.setTimeInMillis(ec.getLong(ec.getColumnIndexOrThrow("dtstart")));
						if (ec.getString(ec.getColumnIndexOrThrow("dtend")) != null) {
							cal_end.setTimeInMillis(ec.getLong(ec.getColumnIndexOrThrow("dtend")));
						} else {
							cal_end.setTimeInMillis(cal_sta.getTimeInMillis());
						}

						if (allDayCheckBox.isChecked()) {
							cal_end.add(Calendar.DATE, -1);
						}
						startMillis = cal_sta.getTimeInMillis();
						endMillis = cal_end.getTimeInMillis();

						firstDateButton.setText(scheduleHelper.formatDate(cal_sta.get(Calendar.YEAR),
								cal_sta.get(Calendar.MONTH) + 1, cal_sta.get(Calendar.DATE)));
						lastDateButton.setText(scheduleHelper.formatDate(cal_end.get(Calendar.YEAR),
								cal_end.get(Calendar.MONTH) + 1, cal_end.get(Calendar.DATE)));

						// Date labels use the event zone, while the time labels are formatted
						// after switching both calendars to the device zone.
						cal_sta.setTimeZone(TimeZone.getDefault());
						cal_end.setTimeZone(TimeZone.getDefault());

						firstTimeButton.setText(scheduleHelper.formatTime(cal_sta));
						lastTimeButton.setText(scheduleHelper.formatTime(cal_end));
					} else {
						// A repeating event shows the tapped occurrence, passed in as
						// eventDateTimeDtstartInMillis and eventDateTimeDtendInMillis, rather than
						// the series' first dtstart. savedStartMillis keeps that start for the
						// edit-scope dialog.
						savedStartMillis = startIntent.getLongExtra("eventDateTimeDtstartInMillis", 0);
						startMillis = savedStartMillis;
						endMillis = startIntent.getLongExtra("eventDateTimeDtendInMillis", 0);
						cal_sta.setTimeInMillis(startMillis);
						cal_end.setTimeInMillis(endMillis);
						if (allDayCheckBox.isChecked()) {
							cal_end.add(Calendar.DATE, -1);
						}
						endMillis = cal_end.getTimeInMillis();
						firstDateButton.setText(scheduleHelper.formatDate(cal_sta.get(Calendar.YEAR),
								cal_sta.get(Calendar.MONTH) + 1, cal_sta.get(Calendar.DATE)));
						lastDateButton.setText(scheduleHelper.formatDate(cal_end.get(Calendar.YEAR),
								cal_end.get(Calendar.MONTH) + 1, cal_end.get(Calendar.DATE)));
						cal_sta.setTimeZone(TimeZone.getDefault());
						cal_end.setTimeZone(TimeZone.getDefault());

						firstTimeButton.setText(scheduleHelper.formatTime(cal_sta));
						lastTimeButton.setText(scheduleHelper.formatTime(cal_end));
					}

					// The stored rule is split on ';' into the four part fields: FREQ, INTERVAL,
					// BYDAY or BYMONTHDAY, and COUNT or UNTIL. Any other key is dropped. For
					// FREQ=MONTHLY;COUNT=3;BYMONTHDAY=5 the fields receive those three pieces, and
					// rruleInterval stays null.
					if (ec.getString(ec.getColumnIndexOrThrow("rrule")) != null) {
						isRepeated = true;
						String[] rarray;
						if (ec.getString(ec.getColumnIndexOrThrow("rrule")).split(";").length >= 2) {
							rarray = ec.getString(ec.getColumnIndexOrThrow("rrule")).split(";");
						} else {
							rarray = new String[1];
							rarray[0] = ec.getString(ec.getColumnIndexOrThrow("rrule"));
						}

						for (int l = 0; l < rarray.length; l++) {
							if (rarray[l].split("=")[0].equals("FREQ")) {
								rruleFreq = rarray[l];
							} else if (!rarray[l].split("=")[0].equals("COUNT")
									&& !rarray[l].split("=")[0].equals("UNTIL")) {
								if (rarray[l].split("=")[0].equals("INTERVAL")) {
									rruleInterval = rarray[l];
								} else if (rarray[l].split("=")[0].equals("BYDAY")
										|| rarray[l].split("=")[0].equals("BYMONTHDAY")) {
									rruleByDay = rarray[l];
								}
							} else {
								rruleCountOrUntil = rarray[l];
							}
						}
						repeatButton.setText(scheduleHelper.describeRepeat(rruleFreq, rruleInterval, rruleCountOrUntil, rruleByDay, startMillis));
					} else {
						repeatButton.setText(resources.getString(R.string.no_repeat));
					}

					String location = null;
					String memo = null;
					// Memo and location
					if (ec.getString(ec.getColumnIndexOrThrow("eventLocation")) != null) {
						location = ec.getString(ec.getColumnIndexOrThrow("eventLocation"));
						locationEditText.setText(location);
					}

					if (ec.getString(ec.getColumnIndexOrThrow("description")) != null) {
						memo = ec.getString(ec.getColumnIndexOrThrow("description"));
						memoEditText.setText(memo);
					}

					// The extra section opens only when the location or the memo is non-empty.
					if ((location != null && !location.equals("")) || (memo != null && !memo.equals(""))) {
						detailsExpanded = true;
						expanderLabel.setCompoundDrawablesWithIntrinsicBounds(expanderExpandedIcon, 0, 0, 0);
						expandLayout.setVisibility(View.VISIBLE);
					}

					// Alarm
					String[] rProjection = { "event_id", "minutes", "method" };
					// Reminders arrive sorted by minutes ascending, so alarmMinutes and the rows
					// are built in that order; rows with null minutes are skipped.
					String rSelectionClause = "event_id=" + ec.getInt(ec.getColumnIndexOrThrow("_id"));
					Cursor rc = cr.query(Uri.parse(rURI), rProjection, rSelectionClause, null, "minutes ASC");

					if (rc.getCount() > 0) {
						while (rc.moveToNext()) {
							if (rc.getString(rc.getColumnIndexOrThrow("minutes")) != null) {
								alarmMinutes.add(rc.getInt(rc.getColumnIndexOrThrow("minutes")));
							}
						}

						// Add reminders
						if (alarmMinutes.size() > 0) {
							float scale = getResources().getDisplayMetrics().density;
							// Each row is a horizontal layout holding the reminder button, a
							// delete icon and a hidden TextView. That TextView's text is the row's
							// index, which is the child count before the row is added. The
							// listeners use this index for alarmMinutes and alarmFormLayout. The
							// button is 230 dp wide, and 40 dp tall in the light theme's row
							// style.
							for (int i = 0; i < alarmMinutes.size(); i++) {
								LinearLayout ll = new LinearLayout(this);
								Button tmpButton = (Button) getLayoutInflater().inflate(alarmRowLayout, null);
								ImageView tmpImageView = new ImageView(this);
								TextView idTextView = new TextView(this);
								ll.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
								ll.setOrientation(LinearLayout.HORIZONTAL);
								ll.setGravity(Gravity.CENTER_VERTICAL);
								showAlarmMinutes(tmpButton, (Integer) alarmMinutes.get(i));
								if (alarmRowLayout == R.layout.button_spinner_holo_light_style) {
									tmpButton.setLayoutParams(new LinearLayout.LayoutParams(
											(int) (230 * scale),
											(int) (40 * resources.getDisplayMetrics().density)));
								} else {
									tmpButton.setLayoutParams(new LinearLayout.LayoutParams((int) (230 * scale),
											LinearLayout.LayoutParams.WRAP_CONTENT));
								}
								idTextView.setVisibility(View.GONE);
								idTextView.setText(Integer.toString(alarmFormLayout.getChildCount()));
								tmpButton.setOnClickListener(new AlarmButtonListener(this, idTextView));
								tmpImageView.setImageResource(alarmDeleteIcon);
								tmpImageView.setOnClickListener(new AlarmDeleteListener(this, idTextView, ll));

								ll.addView(tmpButton);
								ll.addView(tmpImageView);
								ll.addView(idTextView);
								alarmFormLayout.addView(ll);
							}
							noAlarmsLabel.setVisibility(View.GONE);
						}
					}
					rc.close();
				}
			}

			ec.close();

		}

		// Places the cursor after the loaded title.
		contentsEditText.setSelection(contentsEditText.getText().toString().length());

		if (accessLevel == 200) {
			// Read-only access: hide and lock the editing controls
			addButton.setVisibility(View.GONE);
			addLabel.setVisibility(View.GONE);
			rankLabel.setVisibility(View.GONE);
			alarmLabel.setVisibility(View.GONE);
			noAlarmsLabel.setVisibility(View.GONE);
			rankSpinner.setVisibility(View.GONE);
			voiceContentsButton.setVisibility(View.GONE);
			voiceLocationButton.setVisibility(View.GONE);
			voiceMemoButton.setVisibility(View.GONE);
			buttonSplitView.setVisibility(View.GONE);
			bottomAlarmView.setVisibility(View.GONE);
			addAlarmLayout.setVisibility(View.GONE);
			calendarSpinner.setClickable(false);
			contentsEditText.setClickable(false);
			contentsEditText.setFocusable(false);
			locationEditText.setClickable(false);
			locationEditText.setFocusable(false);
			memoEditText.setClickable(false);
			memoEditText.setFocusable(false);
			firstDateButton.setClickable(false);
			lastDateButton.setClickable(false);
			repeatButton.setClickable(false);
			allDayCheckBox.setClickable(false);
			// The expander is hidden when there is nothing to show; otherwise it stays visible but
			// cannot be clicked.
			if (locationEditText.getText().toString().equals("") && memoEditText.getText().toString().equals("")) {
				expanderLabel.setVisibility(View.GONE);
			} else {
				expanderLabel.setClickable(false);
			}
		}
	}

	/**
	 * Routes every interactive view to this activity's onClick or onCheckedChanged. Reminder rows
	 * get their own listeners when they are created.
	 */
	private void setClickListeners() {
		firstDateButton.setOnClickListener(this);
		firstTimeButton.setOnClickListener(this);
		lastDateButton.setOnClickListener(this);
		lastTimeButton.setOnClickListener(this);
		repeatButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		addLabel.setOnClickListener(this);
		closeLabel.setOnClickListener(this);
		allDayCheckBox.setOnCheckedChangeListener(this);
		expanderLabel.setOnClickListener(this);
		addAlarmLayout.setOnClickListener(this);
		voiceContentsButton.setOnClickListener(this);
		voiceLocationButton.setOnClickListener(this);
		voiceMemoButton.setOnClickListener(this);
	}

	/**
	 * From API 11 the widgetTheme preference picks colors and drawables: 0 and 1 select the dark
	 * set and 2 the light set. Any other value leaves the icon and row layout ids at 0. Older
	 * versions always use the dark set.
	 */
	private void applyTheme() {
		if (Build.VERSION.SDK_INT >= 11) {
			SharedPreferences pref = getSharedPreferences("preference", MODE_PRIVATE);
			int themeCode = pref.getInt("widgetTheme", 1);
			switch (themeCode) {
				case 0:
				case 1:
					expanderLabel.setTextColor(Color.parseColor("#eeeeee"));
					addLabel.setBackgroundResource(R.drawable.selectable_text_view);
					closeLabel.setBackgroundResource(R.drawable.selectable_text_view);
					expanderExpandedIcon = R.drawable.expander_ic_maximized;
					expanderCollapsedIcon = R.drawable.expander_ic_minimized;
					alarmRowLayout = R.layout.button_default_style;
					alarmDeleteIcon = R.drawable.ic_delete;
					break;
				case 2:
					expanderLabel.setTextColor(Color.parseColor("#5c5c5c"));
					addLabel.setBackgroundResource(R.drawable.selectable_text_view_light);
					closeLabel.setBackgroundResource(R.drawable.selectable_text_view_light);
					expanderExpandedIcon = R.drawable.expander_ic_maximized_holo_light;
					expanderCollapsedIcon = R.drawable.expander_ic_minimized_holo_light;
					alarmRowLayout = R.layout.button_spinner_holo_light_style;
					alarmDeleteIcon = R.drawable.ic_delete_light;
					break;
				default:
					break;
			}
		} else {
			expanderLabel.setTextColor(Color.parseColor("#eeeeee"));
			expanderExpandedIcon = R.drawable.expander_ic_maximized;
			expanderCollapsedIcon = R.drawable.expander_ic_minimized;
			alarmRowLayout = R.layout.button_default_style;
			alarmDeleteIcon = R.drawable.ic_delete;
		}
	}

	/**
	 * Handles returns from the speech recognizer, the repeat screen, the reminder editor and the
	 * date and time pickers, told apart by the request code each was started with. Any result
	 * other than RESULT_OK is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {

				// Codes 0, 2 and 1 insert the first recognized phrase into the contents, location
				// or memo at the cursor position saved when the voice button was pressed, then
				// place the cursor right after it. Text 'Lunch ' with cursor 6 and result 'noon'
				// gives 'Lunch noon' with the cursor at 10.
				contentsEditText.setText(contentsEditText.getText().toString().substring(0, contentsCursorPos)
						+ ((ArrayList) data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)).get(0)
								.toString()
						+ contentsEditText.getText().toString().substring(contentsCursorPos));
				contentsEditText.setSelection(contentsCursorPos
						+ ((ArrayList) data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)).get(0)
								.toString().length());

			} else if (requestCode == 2) {

				locationEditText.setText(locationEditText.getText().toString().substring(0, locationCursorPos)
						+ ((ArrayList) data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)).get(0)
								.toString()
						+ locationEditText.getText().toString().substring(locationCursorPos));
				locationEditText.setSelection(locationCursorPos
						+ ((ArrayList) data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)).get(0)
								.toString().length());

			} else if (requestCode == 1) {
				memoEditText.setText(memoEditText.getText().toString().substring(0, memoCursorPos)
						+ ((ArrayList) data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)).get(0)
								.toString()
						+ memoEditText.getText().toString().substring(memoCursorPos));
				memoEditText.setSelection(memoCursorPos
						+ ((ArrayList) data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)).get(0)
								.toString().length());
			} else if (requestCode == 3) {
				// Code 3: the repeat screen returns each rule part as a whole KEY=VALUE string, or
				// null when absent, plus the label for the repeat button.
				rruleFreq = data.getStringExtra("rruleFREQ");
				rruleCountOrUntil = data.getStringExtra("rruleCOUNTOrUNTIL");
				rruleInterval = data.getStringExtra("rruleINTERVAL");
				rruleByDay = data.getStringExtra("rruleBYDAYOrBYMONTHDAY");
				repeatButton.setText(data.getStringExtra("title"));
			} else if (requestCode == 4) {
				// Code 4: sequence is the index shared by alarmMinutes and the row in
				// alarmFormLayout, and both are updated to the new minutes.
				int minutes = data.getIntExtra("mValues", 0);
				alarmMinutes.set(data.getIntExtra("sequence", 0), minutes);
				Button tmpButton = (Button) ((LinearLayout) alarmFormLayout.getChildAt(data.getIntExtra("sequence", 0))).getChildAt(0);
				showAlarmMinutes(tmpButton, minutes);
			} else if (requestCode == 5) {
				// Code 5, new start date: start and end both move to that date while keeping their
				// own times of day. If the end then falls before the start, its time is reset to
				// the start's. The returned month is taken as 1-based, hence the minus one.
				Calendar cal_start = Calendar.getInstance();
				Calendar cal_end = Calendar.getInstance();
				cal_start.setTimeInMillis(startMillis);
				cal_end.setTimeInMillis(endMillis);

				Calendar newCal = Calendar.getInstance();

				newCal.clear();
				newCal.set(data.getIntExtra("year", 0), data.getIntExtra("month", 0) - 1, data.getIntExtra("day", 0));

				Log.d("addTask", newCal.get(Calendar.YEAR) + "-" + newCal.get(Calendar.MONTH));
				cal_start.set(Calendar.YEAR, newCal.get(Calendar.YEAR));
				cal_start.set(Calendar.MONTH, newCal.get(Calendar.MONTH));
				cal_start.set(Calendar.DATE, newCal.get(Calendar.DATE));
				cal_end.set(Calendar.YEAR, newCal.get(Calendar.YEAR));
				cal_end.set(Calendar.MONTH, newCal.get(Calendar.MONTH));
				cal_end.set(Calendar.DATE, newCal.get(Calendar.DATE));

				firstDateButton.setText(scheduleHelper.formatDate(newCal.get(Calendar.YEAR),
						newCal.get(Calendar.MONTH) + 1, newCal.get(Calendar.DATE)));
				lastDateButton.setText(firstDateButton.getText().toString());
				if (cal_start.getTimeInMillis() > cal_end.getTimeInMillis()) {
					lastTimeButton.setText(firstTimeButton.getText().toString());
					cal_end.set(Calendar.HOUR_OF_DAY, cal_start.get(Calendar.HOUR_OF_DAY));
					cal_end.set(Calendar.MINUTE, cal_start.get(Calendar.MINUTE));
				}

				startMillis = cal_start.getTimeInMillis();
				endMillis = cal_end.getTimeInMillis();

				// A monthly rule tied to a day moves with the new date. BYMONTHDAY takes the new
				// day of the month, so picking the 15th gives BYMONTHDAY=15, and BYDAY is rebuilt
				// by the helper from the new start.
				if (rruleFreq != null && rruleFreq.split("=")[1].equals("MONTHLY") && rruleByDay != null) {
					if (rruleByDay.split("=")[0].equals("BYMONTHDAY")) {
						rruleByDay = "BYMONTHDAY=" + newCal.get(Calendar.DATE);
					} else if (rruleByDay.split("=")[0].equals("BYDAY")) {
						rruleByDay = scheduleHelper.buildByDay(startMillis);
					}
				}

				// An UNTIL earlier than the midnight of the new start day is moved to that day, so
				// the rule does not end before it starts.
				if (rruleCountOrUntil != null && rruleCountOrUntil.split("=")[0].equals("UNTIL")) {
					Time untilTime = new Time();
					untilTime.parse(rruleCountOrUntil.split("=")[1]);
					Time startTime = new Time();
					startTime.set(startMillis);
					startTime.hour = 0;
					startTime.minute = 0;
					startTime.second = 0;
					if (startTime.normalize(true) > untilTime.normalize(true)) {
						rruleCountOrUntil = "UNTIL=" + startTime.format2445();
					}
				}

				if (rruleFreq != null) {
					repeatButton.setText(scheduleHelper.describeRepeat(rruleFreq, rruleInterval, rruleCountOrUntil, rruleByDay, startMillis));
				}

			} else if (requestCode == 6) {
				// Code 6, new end date: the end takes the picked date and keeps its own time. If
				// that is before the start, the end date becomes the start date, and if it is
				// still earlier the end time becomes the start time too. Time.set here takes day,
				// month and year in that order.
				Time ft = new Time();
				Time lt = new Time();
				ft.set(startMillis);
				lt.set(endMillis);
				Time newTime = new Time();
				newTime.set(data.getIntExtra("day", 0), data.getIntExtra("month", 0) - 1,
						data.getIntExtra("year", 0));

				lt.year = newTime.year;
				lt.month = newTime.month;
				lt.monthDay = newTime.monthDay;

				if (lt.normalize(false) < startMillis) {
					lt.year = ft.year;
					lt.month = ft.month;
					lt.monthDay = ft.monthDay;

					lastDateButton.setText(firstDateButton.getText().toString());

					if (lt.normalize(false) < startMillis) {
						lastTimeButton.setText(firstTimeButton.getText().toString());
						lt.hour = ft.hour;
						lt.minute = ft.minute;
					}
				} else {
					lastDateButton.setText(scheduleHelper.formatDate(lt.year, lt.month + 1, lt.monthDay));
				}

				endMillis = lt.normalize(false);

			} else if (requestCode == 7) {
				// Code 7, new start time: start and end both take the picked hour and minute on
				// their own dates, and both time buttons show it. A missing hour defaults to 1.
				firstTimeButton.setText(scheduleHelper.formatHourMinute(data.getIntExtra("hour", 1),
						data.getIntExtra("minute", 0)));
				lastTimeButton.setText(firstTimeButton.getText().toString());

				Calendar cal_start = Calendar.getInstance();
				cal_start.setTimeInMillis(startMillis);

				cal_start.set(Calendar.HOUR_OF_DAY, data.getIntExtra("hour", 1));
				cal_start.set(Calendar.MINUTE, data.getIntExtra("minute", 0));

				Calendar cal_end = Calendar.getInstance();
				cal_end.setTimeInMillis(endMillis);

				cal_end.set(Calendar.HOUR_OF_DAY, data.getIntExtra("hour", 1));
				cal_end.set(Calendar.MINUTE, data.getIntExtra("minute", 0));

				startMillis = cal_start.getTimeInMillis();
				endMillis = cal_end.getTimeInMillis();

			} else if (requestCode == 8) {

				// Code 8, new end time: an end before the start is reset to the start's time;
				// otherwise the end button shows the picked time.
				Calendar cal_start = Calendar.getInstance();
				Calendar cal_end = Calendar.getInstance();
				cal_start.setTimeInMillis(startMillis);
				cal_end.setTimeInMillis(endMillis);

				cal_end.set(Calendar.HOUR_OF_DAY, data.getIntExtra("hour", 1));
				cal_end.set(Calendar.MINUTE, data.getIntExtra("minute", 0));

				if (cal_end.getTimeInMillis() < startMillis) {
					lastTimeButton.setText(firstTimeButton.getText().toString());
					cal_end.set(Calendar.HOUR_OF_DAY, cal_start.get(Calendar.HOUR_OF_DAY));
					cal_end.set(Calendar.MINUTE, cal_start.get(Calendar.MINUTE));
				} else {
					lastTimeButton.setText(scheduleHelper.formatHourMinute(cal_end.get(Calendar.HOUR_OF_DAY),
							cal_end.get(Calendar.MINUTE)));
				}

				endMillis = cal_end.getTimeInMillis();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hides both time buttons while all-day is checked and shows them again when it is unchecked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.CheckBoxAllDay:
				if (isChecked) {
					firstTimeButton.setVisibility(View.GONE);
					lastTimeButton.setVisibility(View.GONE);
				} else {
					firstTimeButton.setVisibility(View.VISIBLE);
					lastTimeButton.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	/**
	 * Dispatches on the clicked view's id. The pickers and the repeat dialog gather input,
	 * add/edit saves, close finishes, and the expander, voice and add-reminder items change the
	 * form in place. internalTransition is set before this screen's pickers start and before it
	 * finishes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonFirstDate: {
			// The picker receives Calendar's 0-based month, while onActivityResult subtracts one
			// from the month it returns.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(startMillis);
			Intent datePickerIntent = new Intent(AddTaskForGoogleCalendar.this, DatePickerTask.class);
			datePickerIntent.putExtra("year", cal.get(Calendar.YEAR));
			datePickerIntent.putExtra("month", cal.get(Calendar.MONTH));
			datePickerIntent.putExtra("day", cal.get(Calendar.DATE));
			internalTransition = true;
			startActivityForResult(datePickerIntent, 5);
			break;
		}
		case R.id.ButtonFirstTime: {
			Intent timePickerIntent = new Intent(AddTaskForGoogleCalendar.this, MyTimePicker.class);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(startMillis);
			timePickerIntent.putExtra("hour", cal.get(Calendar.HOUR_OF_DAY));
			timePickerIntent.putExtra("minute", cal.get(Calendar.MINUTE));
			internalTransition = true;
			startActivityForResult(timePickerIntent, 7);
			break;
		}
		case R.id.ButtonLastDate: {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(endMillis);
			Intent datePickerIntent = new Intent(AddTaskForGoogleCalendar.this, DatePickerTask.class);
			datePickerIntent.putExtra("year", cal.get(Calendar.YEAR));
			datePickerIntent.putExtra("month", cal.get(Calendar.MONTH));
			datePickerIntent.putExtra("day", cal.get(Calendar.DATE));
			internalTransition = true;
			startActivityForResult(datePickerIntent, 6);
			break;
		}
		case R.id.ButtonLastTime: {
			Intent timePickerIntent = new Intent(AddTaskForGoogleCalendar.this, MyTimePicker.class);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(endMillis);
			timePickerIntent.putExtra("hour", cal.get(Calendar.HOUR_OF_DAY));
			timePickerIntent.putExtra("minute", cal.get(Calendar.MINUTE));
			internalTransition = true;
			startActivityForResult(timePickerIntent, 8);
			break;
		}
		case R.id.buttonRepeat: {
			// The dialog offers either setting a repeat or no repeat, and RepeatDialogListener
			// handles the choice.
			final String[] repeatList = { resources.getString(R.string.set) + "...", resources.getString(R.string.no_repeat) };
			new AlertDialog.Builder(this).setTitle(resources.getString(R.string.repeat))
					.setItems(repeatList, new RepeatDialogListener(this))
					.setNegativeButton(resources.getString(R.string.cancel), null).show();
			break;
		}
		case R.id.ButtonAdd:			// fall through
		case R.id.textViewAdd: {
			String eventURI;

			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
				eventURI = "content://calendar";
			} else {
				eventURI = "content://com.android.calendar";
			}

			// Add and edit are told apart by the button's text as set in applyLabels.
			if (addButton.getText().toString().equals(resources.getString(R.string.add))) {
				int re;
				// The event is written first because its id, and the hasAlarms flag it sets, feed
				// saveAlarms; -1 means there is no row to attach reminders to.
				re = saveEvent(eventURI);

				if (re != -1) {
					saveAlarms(eventURI, re);
				}
				// Marks the list and the widget for refresh and records that something was saved,
				// so a later close still returns RESULT_OK.
				ScheduleChangeFlags.listDirty = true;
				ScheduleChangeFlags.widgetDirty = true;
				scheduleSaved = true;
				AddTaskForGoogleCalendar.this.setResult(Activity.RESULT_OK, startIntent);

				// After an add the screen stays open and is cleared for the next entry. Priority,
				// contents, repeat parts, location, memo and reminders are reset, while the
				// calendar, dates, times and the all-day box are kept.
				rankSpinner.setSelection(0);
				contentsEditText.setText("");
				repeatButton.setText(resources.getString(R.string.no_repeat));
				rruleFreq = null;
				rruleCountOrUntil = null;
				rruleInterval = null;
				rruleByDay = null;
				locationEditText.setText("");
				memoEditText.setText("");

				expanderLabel.setCompoundDrawablesWithIntrinsicBounds(expanderCollapsedIcon, 0, 0, 0);
				expandLayout.setVisibility(LinearLayout.GONE);
				alarmFormLayout.removeAllViews();
				noAlarmsLabel.setVisibility(View.VISIBLE);
				if (alarmMinutes.size() > 0) {
					alarmMinutes.clear();
				}
				hasAlarms = 0;
				ScrollView sv = (ScrollView) findViewById(R.id.ScrollView);
				sv.smoothScrollTo(0, 0);
				contentsEditText.requestFocus();
			} else if (addButton.getText().toString().equals(resources.getString(R.string.edit))) {

				// For a repeating event the user first picks which occurrences the change covers,
				// and the dialog's listeners handle the save.
				if (isRepeated) {
					String eURI;
					eURI = eventURI + "/events";
					String[] eventsProjection = { "_id", "dtstart", "eventTimezone", "allDay" };
					String mSelectionClause = "_id = " + eventId;
					ContentResolver cr = getContentResolver();
					Cursor ec = cr.query(Uri.parse(eURI), eventsProjection, mSelectionClause, null, null);

					if (ec.getCount() > 0) {
						ec.moveToFirst();
						Calendar saved_sta = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()));
						Calendar cur_sta = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()));
						Calendar org_sta;

						saved_sta.setTimeInMillis(savedStartMillis);
						cur_sta.setTimeInMillis(startMillis);
						if (ec.getString(ec.getColumnIndexOrThrow("allDay")) != null
								&& ec.getInt(ec.getColumnIndexOrThrow("allDay")) == 1) {
							// All-day rows have their series start read in UTC, so the date
							// compared is the stored date.
							org_sta = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
						} else {
							org_sta = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()));
						}

						org_sta.setTimeInMillis(ec.getLong(ec.getColumnIndexOrThrow("dtstart")));

						// The scope options depend on dates in the device zone. When the tapped
						// occurrence is on the series' first day, the choices are only this or
						// all. When the tapped occurrence is later than the newly chosen start,
						// for example tapped on the 10th with the start moved to the 8th, the
						// choices are only this or following. Otherwise all three are offered, and
						// a missing row gives only this or all.
						if (saved_sta.get(Calendar.YEAR) == org_sta.get(Calendar.YEAR)
								&& saved_sta.get(Calendar.MONTH) == org_sta.get(Calendar.MONTH)
								&& saved_sta.get(Calendar.DATE) == org_sta.get(Calendar.DATE)) {
							repeatChoices = new String[] { resources.getString(R.string.only_this_event),
									resources.getString(R.string.all_events) };
						} else if (saved_sta.get(Calendar.YEAR) > cur_sta.get(Calendar.YEAR)
								|| (saved_sta.get(Calendar.YEAR) == cur_sta.get(Calendar.YEAR) && saved_sta.get(Calendar.MONTH) > cur_sta.get(Calendar.MONTH))
								|| (saved_sta.get(Calendar.YEAR) == cur_sta.get(Calendar.YEAR) && saved_sta.get(Calendar.MONTH) == cur_sta.get(Calendar.MONTH) && saved_sta.get(Calendar.DATE) > cur_sta.get(Calendar.DATE))) {
							repeatChoices = new String[] { resources.getString(R.string.only_this_event),
									resources.getString(R.string.following_events) };
						} else {
							repeatChoices = new String[] { resources.getString(R.string.only_this_event),
									resources.getString(R.string.following_events),
									resources.getString(R.string.all_events) };
						}
					} else {
						repeatChoices = new String[] { resources.getString(R.string.only_this_event),
								resources.getString(R.string.all_events) };
					}

					ec.close();

					new AlertDialog.Builder(this).setTitle(resources.getString(R.string.edit_repeated_schedule))
							.setSingleChoiceItems(repeatChoices, repeatChoiceIndex, new EditChoiceListener(this))
							.setPositiveButton(resources.getString(R.string.ok), new EditOkListener(this, eventURI))
							.setNegativeButton(resources.getString(R.string.cancel), new EditCancelListener(this))
							.setOnCancelListener(new EditDismissListener(this)).show();
				} else {
					// A non-repeating event is always saved with editMode -1. saveEvent runs as
					// the argument, so it finishes before saveAlarms starts.
					editMode = -1;
					saveAlarms(eventURI, saveEvent(eventURI));
					ScheduleChangeFlags.listDirty = true;
					ScheduleChangeFlags.widgetDirty = true;
					scheduleSaved = true;
					AddTaskForGoogleCalendar.this.setResult(Activity.RESULT_OK, startIntent);
					internalTransition = true;
					Toast.makeText(this, resources.getString(R.string.schedule_editing_has_been_completed), Toast.LENGTH_SHORT).show();
					// Hides the keyboard using the focused view's window token before closing.
					scheduleHelper.hideKeyboard(this, getCurrentFocus().getApplicationWindowToken());
					finish();
				}
			}
			break;
		}
		case R.id.ButtonClose: // fall through
		case R.id.textViewClose: {
			internalTransition = true;
			// An earlier add in this session keeps its RESULT_OK; otherwise closing reports
			// RESULT_CANCELED.
			if (scheduleSaved == false) {
				AddTaskForGoogleCalendar.this.setResult(Activity.RESULT_CANCELED, startIntent);
			}
			finish();
			break;
		}
		case R.id.textViewExpender: {

			if (detailsExpanded) {
				expanderLabel.setCompoundDrawablesWithIntrinsicBounds(expanderCollapsedIcon, 0, 0, 0);
				expandLayout.setVisibility(View.GONE);
			} else {
				expanderLabel.setCompoundDrawablesWithIntrinsicBounds(expanderExpandedIcon, 0, 0, 0);
				expandLayout.setVisibility(View.VISIBLE);
			}
			detailsExpanded = !detailsExpanded;
			break;
		}
		case R.id.ImageButtonVoiceContents: {
			// The cursor position is saved now because the recognized text is inserted there when
			// the result arrives. The recognizer is only started when some activity can handle
			// speech recognition; otherwise a toast is shown.
			contentsCursorPos = contentsEditText.getSelectionStart();
			Intent recIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			PackageManager pm = getPackageManager();
			List activities = pm.queryIntentActivities(recIntent, 0);
			if (activities.size() != 0) {
				recIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				recIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, resources.getString(R.string.input_schedule_contents));
				startActivityForResult(recIntent, 0);
			} else {
				Toast.makeText(this, "Recognizer not present", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.ImageButtonVoiceLocation: {
			locationCursorPos = locationEditText.getSelectionStart();
			Intent recIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			PackageManager pm = getPackageManager();
			List activities = pm.queryIntentActivities(recIntent, 0);
			if (activities.size() != 0) {
				recIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				recIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, resources.getString(R.string.input_location));
				startActivityForResult(recIntent, 2);
			} else {
				Toast.makeText(this, "Recognizer not present", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.ImageButtonVoiceMemo: {
			memoCursorPos = memoEditText.getSelectionStart();
			Intent recIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			PackageManager pm = getPackageManager();
			List activities = pm.queryIntentActivities(recIntent, 0);
			if (activities.size() != 0) {
				recIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				recIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, resources.getString(R.string.input_memo));
				startActivityForResult(recIntent, 1);
			} else {
				Toast.makeText(this, "Recognizer not present", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.linearLayoutAddAlarm: {
			float scale = getResources().getDisplayMetrics().density;
			LinearLayout ll = new LinearLayout(this);
			Button tmpButton = (Button) getLayoutInflater().inflate(alarmRowLayout, null);
			ImageView tmpImageView = new ImageView(this);
			TextView idTextView = new TextView(this);

			// The hidden index is 0 for the first reminder and otherwise the current row count,
			// which is the position the new row takes.
			if (alarmMinutes.size() == 0) {
				idTextView.setText("0");
			} else {
				idTextView.setText(Integer.toString(alarmFormLayout.getChildCount()));
			}

			tmpButton.setTypeface(customTypeface);
			ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER_VERTICAL);
			// A new reminder copies the last one's minutes, or starts at 0 when it is the first,
			// and its value is appended to alarmMinutes in step with the new row.
			if (alarmMinutes.size() > 0) {
				int lastSeq = (Integer) alarmMinutes.get(alarmMinutes.size() - 1);
				alarmMinutes.add(lastSeq);
				showAlarmMinutes(tmpButton, lastSeq);

			} else {
				alarmMinutes.add(0);
				tmpButton.setText(scheduleHelper.formatReminder(0, 0, 0, 0));
			}
			if (alarmRowLayout == R.layout.button_spinner_holo_light_style) {
				tmpButton.setLayoutParams(new LinearLayout.LayoutParams((int) (230 * scale), (int) (40 * resources
						.getDisplayMetrics().density)));
			} else {
				tmpButton.setLayoutParams(new LinearLayout.LayoutParams((int) (230 * scale),
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			idTextView.setVisibility(View.GONE);
			tmpButton.setOnClickListener(new NewAlarmButtonListener(this, idTextView));
			tmpImageView.setImageResource(alarmDeleteIcon);
			tmpImageView.setOnClickListener(new NewAlarmDeleteListener(this, idTextView, ll));

			ll.addView(tmpButton);
			ll.addView(tmpImageView);
			ll.addView(idTextView);
			alarmFormLayout.addView(ll);
			noAlarmsLabel.setVisibility(View.GONE);
			break;
		}
		}
	}

	/**
	 * The theme must be set before setContentView, and the light theme uses its own layout. The
	 * intent supplies isModify, eventId and accessLevel, which the setup methods read. applyTheme
	 * runs before loadFormData because the expander and the reminder rows use the ids it sets.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scheduleHelper = new TimeTextFormatter(this);
		resources = getResources();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		SharedPreferences pref = getSharedPreferences("preference", MODE_PRIVATE);
		int themeCode = pref.getInt("widgetTheme", 1);
		if (themeCode == 2) {
			setTitle(resources.getString(R.string.add_schedule));
			setTheme(android.R.style.Theme_Holo_Light);
			setContentView(R.layout.add_task_for_google_calendar_ics);
		} else {
			setTheme(android.R.style.Theme_Black);
			setContentView(R.layout.add_task_for_google_calendar);
		}

		// eventId is read only in edit mode. accessLevel defaults to -1, which the code treats
		// like any level other than 200.
		isModify = startIntent.getBooleanExtra("isModify", false);
		if (isModify == true) {
			eventId = startIntent.getIntExtra("eventId", 0);
		}
		accessLevel = startIntent.getIntExtra("accessLevel", -1);

		bindViews();
		applyLabels();
		applyTheme();
		setClickListeners();
		loadFormData();
	}
}
