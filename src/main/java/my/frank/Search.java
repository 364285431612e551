/*
 * Runs a keyword search over calendar events, holidays, anniversaries, objectives, values and
 * memos, and draws the hits as expandable rows with shortcut, edit, delete and check controls. A
 * search starts from the search button or the keyboard's search action. submitKeyword then shows a
 * non-cancelable progress dialog and starts a SearchTask with refreshHandler. refreshResults
 * rebuilds the screen in a fixed order: loadCategory, the swap row, the schedule rows and period
 * bar, then the other category blocks. Schedule hits are first collected as ResultItem objects in
 * the shared results list and only become views in addResultRows, so loadSchedules must run before
 * addResultRows. startMillis, endMillis, sortWay, currentCategory and density are shared state
 * read by many of these methods.
 */
package my.Frank;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import my.Frank.util.CalendarRefresher;
import my.Frank.util.HolidayEntry;
import my.Frank.util.HolidayFinder;
import my.Frank.util.ViewCleaner;
import my.db.HolidayDatabase;
import my.db.SettingsStore;

/**
 * The activity is also the click, touch and editor-action listener for its own header controls.
 * onClick, onTouch and onEditorAction tell those controls apart by switching on the view id.
 */
public class Search extends BaseActivity implements View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener {
    /**
     * Tapping this layout opens a CategoryPicker anchored to it (see onClick).
     */
    LinearLayout categoryLayout;
    
    /**
     * Every row is added to this container. refreshResults detaches it from resultScroll and
     * attaches it again on each redraw, because a ScrollView may hold only one direct child.
     */
    LinearLayout resultLayout;
    ScrollView resultScroll;
    /**
     * These five containers are created in code in bindViews, not inflated. Each loader clears and
     * refills its own container, and refreshResults appends the objective, value, memo and
     * anniversary ones to resultLayout after the schedule rows.
     */
    LinearLayout scheduleLayout;
    LinearLayout objectiveLayout;
    LinearLayout valueLayout;
    LinearLayout memoLayout;
    LinearLayout anniversaryLayout;
    
    ImageView categoryIcon;
    EditText keywordField;
    ImageView clearKeywordButton;
    ImageView searchButton;
    ImageView voiceButton;
    TextView backButton;
    
    /**
     * Caret position saved when voice input starts, so onActivityResult can insert the recognised
     * text at that point instead of replacing the field.
     */
    int voiceCursorPos = 0;
    
    /**
     * Both dialogs are built non-cancelable in bindViews and get their messages in initLayouts.
     * runSearch shows searchDialog before it starts the background task.
     */
    ProgressDialog searchDialog;
    ProgressDialog refreshDialog;
    
    /**
     * Display density, set in initLayouts and used to turn dp sizes into pixels. It stays 0 until
     * initLayouts runs, so no row may be built before that.
     */
    private float density;
    /**
     * Category for the next search: 10 schedules, 11 objectives, 12 values, 13 memos, 14
     * anniversaries, 15 all five. initLayouts replaces the default 15 with the saved setting when
     * one exists.
     */
    int searchCategory = 15;
    String keyword = "";
    /**
     * Category of the results on screen. loadCategory(true) copies searchCategory into it for a
     * new search. loadCategory(false) leaves it alone, so a refresh redraws the same category even
     * if the picker has changed.
     */
    int currentCategory = searchCategory;
    
    /**
     * Number of rows stored as checked in the last memo and objective loads. loadMemos and
     * loadObjectives reset their counter to zero before recounting.
     */
    int checkedMemoCount = 0;
    int checkedObjectiveCount = 0;
    
    /**
     * Schedule list mode, read from settings in loadSchedules. Mode 0 lists event instances inside
     * the startMillis..endMillis window, merged by day under date headers with a period bar. Mode
     * 1 lists every matching event, grouped holiday and anniversary with no date headers and no
     * check boxes.
     */
    int sortWay = 0;
    /**
     * A value of -1 marks an unset bound. initDateRange fills only bounds still at -1, so once a
     * window is set it carries over to later searches in this activity.
     */
    long startMillis = -1;
    long endMillis = -1;
    
    ArrayList headerList;
    ArrayList bodyList;
    
    /**
     * ResultItem list filled by loadSchedules, directly and through addScheduleEntry and
     * addEventEntry, in display order. addResultRows turns it into rows, and loadSchedules clears
     * it at the start of every call.
     */
    ArrayList results = new ArrayList();
    
    /**
     * Helper used for the calendar filter, date keys, time and date formatting, type names and
     * rank colours throughout the class.
     */
    CalendarRefresher eventStore;
    Resources resources;
    
    /**
     * onCreate sets the bounds of these drawables once. createResultRow then reuses them with
     * setCompoundDrawables, which draws only drawables whose bounds are already set.
     */
    Drawable editDrawable;
    Drawable deleteDrawable;
    Drawable mapDrawable;
    Drawable syncIcon;
    Drawable reminderIcon;
    
    /**
     * refreshHandler is given to each SearchTask that runSearch starts.
     */
    Handler refreshHandler = new ResultHandler(this);
    Handler listUpdateHandler = new ListUpdateHandler(this);
    
    /**
     * Fills results with schedule hits and returns how many provider and database rows matched; it
     * builds no row views itself. Only the calendarCategory setting 1 is searched. Any other value
     * leaves results empty and returns 0. In sortWay 1, an empty search also leaves a notice in
     * scheduleLayout.
     */
    private int loadSchedules(String searchKeyword) {
        scheduleLayout.removeAllViews();
        int resultCount = 0;
        // Cleared first because both modes only append, and addResultRows draws whatever the list
        // holds.
        results.clear();
        int calendarCategory = 0;
        // The two settings are read without moveToFirst, so getSettings must return a cursor
        // already on its row. With no settings row, calendarCategory stays 0 and sortWay keeps its
        // previous value.
        Cursor settingsCursor = SettingsStore.getInstance(this).getSettings();
        if (settingsCursor.getCount() > 0) {
            calendarCategory = settingsCursor.getInt(settingsCursor.getColumnIndexOrThrow("calendarCategory"));
            sortWay = settingsCursor.getInt(settingsCursor.getColumnIndexOrThrow("searchScheduleSortWay"));
        }
        settingsCursor.close();
        // Only the date-range mode needs a window. A bound still at -1 is filled from today's date
        // before the queries below use it.
        if (sortWay == 0) {
            if (startMillis == -1 || endMillis == -1)
                initDateRange();
        }
        switch (calendarCategory) {
            case 1:
                switch(sortWay) {
                case 0: {
                    ContentResolver cr = getContentResolver();
                    // These are columns of the provider's instances table, which has one row per
                    // occurrence, so a recurring event can match several times inside the window.
                    String projection[] = {"event_id", "calendar_id", "title", "startDay", "endDay", "begin", "end", "allDay"};
                    String calendarFilter = eventStore.getCalendarFilter(this);
                    String calendarUri;
                    // API level 7 exposes the calendar provider under the older authority. Every
                    // later level is sent to com.android.calendar, and the same choice is repeated
                    // in the all-time branch.
                    if (Build.VERSION.SDK_INT == 7)
                        calendarUri = "content://calendar";
                    else
                        calendarUri = "content://com.android.calendar";
                    
                    // Builds the instances/when range URI. The two appendId calls add the begin
                    // and end times in milliseconds as the last two path segments, in that order.
                    Uri.Builder builder = Uri.parse(calendarUri + "/instances/when").buildUpon();
                    Uri eventsUri = Uri.parse(calendarUri + "/events").buildUpon().build();
                    Uri remindersUri = Uri.parse(calendarUri + "/reminders").buildUpon().build();
                    ContentUris.appendId(builder, startMillis);
                    // Moves the end to the last millisecond of its day. An endMillis at midnight
                    // plus 86,400,000 minus 1 lands on 23:59:59.999, so instances on the final day
                    // are still returned.
                    ContentUris.appendId(builder, endMillis + DateUtils.DAY_IN_MILLIS - 1);
                    // Skips the placeholder event by its exact title, keeps only calendars named
                    // in the filter, and matches the keyword anywhere in the title. The keyword is
                    // a bound argument, but a % or _ typed by the user still acts as a LIKE
                    // wildcard.
                    String selection = "title != 'Fake event to work around a calendar issue.' and (" + calendarFilter + ") and title like ?";
                    Cursor eventCursor = cr.query(builder.build(), projection, selection, new String[] {"%" + searchKeyword + "%"}, "begin ASC");
                    
                    // Converts the same window to date keys so the holiday and anniversary
                    // searches cover the same days as the instance query. beginTime is reused for
                    // the end key.
                    Calendar beginTime = Calendar.getInstance();
                    beginTime.setTimeInMillis(startMillis);
                    String beginDate = eventStore.toDateKey(beginTime);
                    beginTime.setTimeInMillis(endMillis);
                    String endDate = eventStore.toDateKey(beginTime);
                    Cursor holidayCursor = HolidayDatabase.getInstance(this).searchHolidaysInRange(beginDate, endDate, searchKeyword);
                    Cursor anniversariesCursor = HolidayDatabase.getInstance(this).searchAnniversariesInRange(beginDate, endDate, searchKeyword, this);
                    
                    // Counts raw rows, so a day with two holidays adds 2 even though both fall
                    // under one header.
                    resultCount = eventCursor.getCount() + holidayCursor.getCount() + anniversariesCursor.getCount();
                    if (eventCursor.getCount() > 0 || holidayCursor.getCount() > 0 || anniversariesCursor.getCount() > 0) {
                        Drawable editDrawable = getResources().getDrawable(R.drawable.edit_box);
                        editDrawable.setBounds(0, 0, editDrawable.getIntrinsicWidth(), editDrawable.getIntrinsicHeight());
                        Drawable deleteDrawable = getResources().getDrawable(R.drawable.x);
                        deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
                        
                        // Each list's current date key, with null meaning that list is used up.
                        // The holiday and anniversary cursors are read without moveToFirst, so
                        // their search methods must return them on the first row. eventCursor is
                        // moved explicitly.
                        String holidayDate;
                        if (holidayCursor.getCount() > 0) {
                            int cursorIndex = holidayCursor.getColumnIndexOrThrow("date");
                            holidayDate = holidayCursor.getString(cursorIndex);
                        } else {
                            holidayDate = null;
                        }
                        
                        String anniversaryDate;
                        if (anniversariesCursor.getCount() > 0) {
                            int cursorIndex = anniversariesCursor.getColumnIndexOrThrow("date");
                            anniversaryDate = anniversariesCursor.getString(cursorIndex);
                        } else {
                            anniversaryDate = null;
                        }
                        
                        // tempCal holds the begin time of the event row under the cursor. Each
                        // event loop advances the cursor, resets tempCal and derives the next
                        // eventDate from it.
                        Calendar tempCal = Calendar.getInstance();
                        String eventDate;
                        if (eventCursor.getCount() > 0) {
                            eventCursor.moveToFirst();
                            tempCal.setTimeInMillis(eventCursor.getLong(eventCursor.getColumnIndexOrThrow("begin")));
                            eventDate = eventStore.toDateKey(tempCal);
                        } else {
                            eventDate = null;
                        }
                        
                        // Merge holidays, anniversaries and events day by day in date order
                        dateLoop: do {
                            // Declared outside the switch because cases 17 and 22 leave their
                            // holiday loop with break. The statement after the switch then copies
                            // this value into holidayDate.
                            String nextHolidayDate;
                            // Each pass handles only the earliest date, taking every row of that
                            // date from the lists compareDates names. Example: holiday key A,
                            // anniversary key A and event key B, with A before B, return 17. The
                            // holidays and anniversaries of A are added, and the event waits for a
                            // later pass.
                            switch(compareDates(holidayDate, anniversaryDate, eventDate)) {
                            // Holidays only. Every holiday row sharing holidayDate is added. The
                            // for update reads the next row's date after moveToNext, and the loop
                            // stops at the first different date.
                            case 16: {
                                String rank = holidayLabel(holidayCursor.getInt(holidayCursor.getColumnIndexOrThrow("holidayType")));
                                String nextDate;
                                for (nextDate = holidayDate; holidayDate.equals(nextDate); nextDate = holidayCursor.getString(holidayCursor.getColumnIndexOrThrow("date"))) {
                                    rank = holidayLabel(holidayCursor.getInt(holidayCursor.getColumnIndexOrThrow("holidayType")));
                                    results.add(new ResultItem(this, -1, holidayCursor.getString(holidayCursor.getColumnIndexOrThrow("title")), rank, eventStore.getTypeName(rank), null, null, null, null, density, calendarCategory, holidayDate));
                                    // On the last row there is no next date to read. holidayDate
                                    // becomes null, and the labelled continue jumps straight to
                                    // the while test.
                                    if (holidayCursor.isLast()) {
                                        holidayDate = null;
                                        continue dateLoop;
                                    }
                                    holidayCursor.moveToNext();
                                }
                                holidayDate = nextDate;
                                // A plain continue inside the switch also goes to the do-while
                                // test. Only the cases that break out of the switch reach the
                                // statement after it.
                                continue;
                            }
                            // Holidays and anniversaries on one date. Holidays are added first,
                            // then anniversaries, all under holidayDate. The next holiday date is
                            // kept in nextHolidayDate until this date's anniversaries are done.
                            case 17: {
                                String rank = holidayLabel(holidayCursor.getInt(holidayCursor.getColumnIndexOrThrow("holidayType")));
                                for (nextHolidayDate = holidayDate; holidayDate.equals(nextHolidayDate); nextHolidayDate = holidayCursor.getString(holidayCursor.getColumnIndexOrThrow("date"))) {
                                    rank = holidayLabel(holidayCursor.getInt(holidayCursor.getColumnIndexOrThrow("holidayType")));
                                    results.add(new ResultItem(this, -1, holidayCursor.getString(holidayCursor.getColumnIndexOrThrow("title")), rank, eventStore.getTypeName(rank), null, null, null, null, density, calendarCategory, holidayDate));
                                    if (holidayCursor.isLast()) {
                                        // On the last holiday, break leaves only the for loop, so
                                        // the anniversaries of the same date are still added
                                        // below.
                                        nextHolidayDate = null;
                                        break;
                                    }
                                    holidayCursor.moveToNext();
                                }
                                // Runs while the anniversary cursor's date equals the holiday date
                                // just drained. holidayDate is not advanced until the whole date
                                // is finished.
                                for (; holidayDate.equals(anniversaryDate); anniversaryDate = anniversariesCursor.getString(anniversariesCursor.getColumnIndexOrThrow("date"))) {
                                    // Anniversaries carry their own id, rank S and the localised
                                    // anniversary label. Their repeat and alarm texts fill the
                                    // slots that createResultRow later shows as the recurrence and
                                    // reminder lines.
                                    results.add(new ResultItem(this, anniversariesCursor.getInt(anniversariesCursor.getColumnIndexOrThrow("anniversaryId")), anniversariesCursor.getString(anniversariesCursor.getColumnIndexOrThrow("title")), "S", resources.getString(R.string.anniversary), anniversariesCursor.getString(anniversariesCursor.getColumnIndexOrThrow("repeatText")), anniversariesCursor.getString(anniversariesCursor.getColumnIndexOrThrow("alarmText")), null, null, density, calendarCategory, holidayDate));
                                    if (anniversariesCursor.isLast()) {
                                        anniversaryDate = null;
                                        // Both lists are finished for this date. This path skips
                                        // the statement after the switch, so the saved next
                                        // holiday date must be applied here.
                                        holidayDate = nextHolidayDate;
                                        continue dateLoop;
                                    }
                                    anniversariesCursor.moveToNext();
                                }
                                // Leaves the switch so the statement after it moves holidayDate to
                                // nextHolidayDate.
                                break;
                            }
                            // Holidays and events on one date. Each event goes through
                            // addScheduleEntry, which runs its own event and reminder queries.
                            case 18: {
                                String rank = holidayLabel(holidayCursor.getInt(holidayCursor.getColumnIndexOrThrow("holidayType")));
                                String nextDate;
                                for (nextDate = holidayDate; holidayDate.equals(nextDate); nextDate = holidayCursor.getString(holidayCursor.getColumnIndexOrThrow("date"))) {
                                    rank = holidayLabel(holidayCursor.getInt(holidayCursor.getColumnIndexOrThrow("holidayType")));
                                    results.add(new ResultItem(this, -1, holidayCursor.getString(holidayCursor.getColumnIndexOrThrow("title")), rank, eventStore.getTypeName(rank), null, null, null, null, density, calendarCategory, holidayDate));
                                    if (holidayCursor.isLast()) {
                                        nextDate = null;
                                        break;
                                    }
                                    holidayCursor.moveToNext();
                                }
                                // The update step recomputes eventDate from tempCal, which the
                                // loop body moved to the next event's begin time.
                                for (; holidayDate.equals(eventDate); eventDate = eventStore.toDateKey(tempCal)) {
                                    // formatTimeRange gets this occurrence's begin, end and allDay
                                    // flag, and its text becomes the row's grey description line.
                                    String beginTimeText = eventStore.formatTimeRange(eventCursor.getLong(eventCursor.getColumnIndexOrThrow("begin")), eventCursor.getLong(eventCursor.getColumnIndexOrThrow("end")), eventCursor.getInt(eventCursor.getColumnIndexOrThrow("allDay")));
                                    // event_id is passed twice: as the row id, and as the key
                                    // addScheduleEntry uses to fetch location, description,
                                    // recurrence rule and reminders.
                                    addScheduleEntry(eventCursor.getInt(eventCursor.getColumnIndexOrThrow("event_id")), eventCursor.getString(eventCursor.getColumnIndexOrThrow("title")), null, beginTimeText, density, calendarCategory, eventCursor.getInt(eventCursor.getColumnIndexOrThrow("event_id")), eventsUri, remindersUri, holidayDate);
                                    if (eventCursor.isLast()) {
                                        eventDate = null;
                                        holidayDate = nextDate;
                                        continue dateLoop;
                                    }
                                    eventCursor.moveToNext();
                                    tempCal.setTimeInMillis(eventCursor.getLong(eventCursor.getColumnIndexOrThrow("begin")));
                                }
                                holidayDate = nextDate;
                                continue;
                            }
                            // Anniversaries only, handled the same way as holidays in case 16,
                            // with anniversaryDate as the date that advances.
                            case 19: {
                                String nextDate;
                                for (nextDate = anniversaryDate; anniversaryDate.equals(nextDate); nextDate = anniversariesCursor.getString(anniversariesCursor.getColumnIndexOrThrow("date"))) {
                                    results.add(new ResultItem(this, anniversariesCursor.getInt(anniversariesCursor.getColumnIndexOrThrow("anniversaryId")), anniversariesCursor.getString(anniversariesCursor.getColumnIndexOrThrow("title")), "S", resources.getString(R.string.anniversary), anniversariesCursor.getString(anniversariesCursor.getColumnIndexOrThrow("repeatText")), anniversariesCursor.getString(anniversariesCursor.getColumnIndexOrThrow("alarmText")), null, null, density, calendarCategory, anniversaryDate));
                                    if (anniversariesCursor.isLast()) {
                                        anniversaryDate = null;
                                        continue dateLoop;
                                    }
                                    anniversariesCursor.moveToNext();
                                }
                                anniversaryDate = nextDate;
                                continue;
                            }
                            // Anniversaries and events on one date. Anniversaries are added first,
                            // and anniversaryDate advances only after the events of that date are
                            // drained.
                            case 20: {
                                String nextDate;
                                for (nextDate = anniversaryDate; anniversaryDate.equals(nextDate); nextDate = anniversariesCursor.getString(anniversariesCursor.getColumnIndexOrThrow("date"))) {
                                    results.add(new ResultItem(this, anniversariesCursor.getInt(anniversariesCursor.getColumnIndexOrThrow("anniversaryId")), anniversariesCursor.getString(anniversariesCursor.getColumnIndexOrThrow("title")), "S", resources.getString(R.string.anniversary), anniversariesCursor.getString(anniversariesCursor.getColumnIndexOrThrow("repeatText")), anniversariesCursor.getString(anniversariesCursor.getColumnIndexOrThrow("alarmText")), null, null, density, calendarCategory, anniversaryDate));
                                    if (anniversariesCursor.isLast()) {
                                        nextDate = null;
                                        break;
                                    }
                                    anniversariesCursor.moveToNext();
                                }
                                for (; anniversaryDate.equals(eventDate); eventDate = eventStore.toDateKey(tempCal)) {
                                    String beginTimeText = eventStore.formatTimeRange(eventCursor.getLong(eventCursor.getColumnIndexOrThrow("begin")), eventCursor.getLong(eventCursor.getColumnIndexOrThrow("end")), eventCursor.getInt(eventCursor.getColumnIndexOrThrow("allDay")));
                                    addScheduleEntry(eventCursor.getInt(eventCursor.getColumnIndexOrThrow("event_id")), eventCursor.getString(eventCursor.getColumnIndexOrThrow("title")), null, beginTimeText, density, calendarCategory, eventCursor.getInt(eventCursor.getColumnIndexOrThrow("event_id")), eventsUri, remindersUri, anniversaryDate);
                                    if (eventCursor.isLast()) {
                                        eventDate = null;
                                        anniversaryDate = nextDate;
                                        continue dateLoop;
                                    }
                                    eventCursor.moveToNext();
                                    tempCal.setTimeInMillis(eventCursor.getLong(eventCursor.getColumnIndexOrThrow("begin")));
                                }
                                anniversaryDate = nextDate;
                                continue;
                            }
                            // Events only. This case is also chosen whenever the event date comes
                            // before both other current dates.
                            case 21: {
                                String nextDate;
                                for (nextDate = eventDate; eventDate.equals(nextDate); nextDate = eventStore.toDateKey(tempCal)) {
                                    String beginTimeText = eventStore.formatTimeRange(eventCursor.getLong(eventCursor.getColumnIndexOrThrow("begin")), eventCursor.getLong(eventCursor.getColumnIndexOrThrow("end")), eventCursor.getInt(eventCursor.getColumnIndexOrThrow("allDay")));
                                    addScheduleEntry(eventCursor.getInt(eventCursor.getColumnIndexOrThrow("event_id")), eventCursor.getString(eventCursor.getColumnIndexOrThrow("title")), null, beginTimeText, density, calendarCategory, eventCursor.getInt(eventCursor.getColumnIndexOrThrow("event_id")), eventsUri, remindersUri, eventDate);
                                    if (eventCursor.isLast()) {
                                        eventDate = null;
                                        continue dateLoop;
                                    }
                                    eventCursor.moveToNext();
                                    tempCal.setTimeInMillis(eventCursor.getLong(eventCursor.getColumnIndexOrThrow("begin")));
                                }
                                eventDate = nextDate;
                                continue;
                            }
                            // All three lists share a date. Holidays, anniversaries and events are
                            // added in that order under holidayDate.
                            case 22:
                                for (nextHolidayDate = holidayDate; holidayDate.equals(nextHolidayDate); nextHolidayDate = holidayCursor.getString(holidayCursor.getColumnIndexOrThrow("date"))) {
                                    String rank = holidayLabel(holidayCursor.getInt(holidayCursor.getColumnIndexOrThrow("holidayType")));
                                    results.add(new ResultItem(this, -1, holidayCursor.getString(holidayCursor.getColumnIndexOrThrow("title")), rank, eventStore.getTypeName(rank), null, null, null, null, density, calendarCategory, holidayDate));
                                    if (holidayCursor.isLast()) {
                                        nextHolidayDate = null;
                                        break;
                                    }
                                    holidayCursor.moveToNext();
                                }
                                for (; holidayDate.equals(anniversaryDate); anniversaryDate = anniversariesCursor.getString(anniversariesCursor.getColumnIndexOrThrow("date"))) {
                                    results.add(new ResultItem(this, anniversariesCursor.getInt(anniversariesCursor.getColumnIndexOrThrow("anniversaryId")), anniversariesCursor.getString(anniversariesCursor.getColumnIndexOrThrow("title")), "S", resources.getString(R.string.anniversary), anniversariesCursor.getString(anniversariesCursor.getColumnIndexOrThrow("repeatText")), anniversariesCursor.getString(anniversariesCursor.getColumnIndexOrThrow("alarmText")), null, null, density, calendarCategory, holidayDate));
                                    if (anniversariesCursor.isLast()) {
                                        // Unlike case 17, the last anniversary only ends this
                                        // loop, because the events of the same date still have to
                                        // be added.
                                        anniversaryDate = null;
                                        break;
                                    }
                                    anniversariesCursor.moveToNext();
                                }
                                for (; holidayDate.equals(eventDate); eventDate = eventStore.toDateKey(tempCal)) {
                                    String beginTimeText = eventStore.formatTimeRange(eventCursor.getLong(eventCursor.getColumnIndexOrThrow("begin")), eventCursor.getLong(eventCursor.getColumnIndexOrThrow("end")), eventCursor.getInt(eventCursor.getColumnIndexOrThrow("allDay")));
                                    addScheduleEntry(eventCursor.getInt(eventCursor.getColumnIndexOrThrow("event_id")), eventCursor.getString(eventCursor.getColumnIndexOrThrow("title")), null, beginTimeText, density, calendarCategory, eventCursor.getInt(eventCursor.getColumnIndexOrThrow("event_id")), eventsUri, remindersUri, holidayDate);
                                    if (eventCursor.isLast()) {
                                        eventDate = null;
                                        holidayDate = nextHolidayDate;
                                        continue dateLoop;
                                    }
                                    eventCursor.moveToNext();
                                    tempCal.setTimeInMillis(eventCursor.getLong(eventCursor.getColumnIndexOrThrow("begin")));
                                }
                                // Leaves the switch; the statement after it advances holidayDate
                                // to the saved next holiday date.
                                break;
                            // compareDates returns only values from 16 to 22, so this branch is
                            // not taken.
                            default:
                                continue;
                            }
                            // Reached only from cases 17 and 22, whose holiday loops stored the
                            // following date, or null, in nextHolidayDate.
                            holidayDate = nextHolidayDate;
                        } while (holidayDate != null || anniversaryDate != null || eventDate != null);
                    }
                    // All three cursors are closed whether or not any rows matched.
                    holidayCursor.close();
                    anniversariesCursor.close();
                    eventCursor.close();
                    break;
                }
                // All-time mode, with no date window. Holidays are grouped by country and title,
                // anniversaries come from HolidayFinder, and events come from the events table.
                // Each block is appended to results in that order.
                case 1: {
                    Cursor holidayCursor = HolidayDatabase.getInstance(this).searchHolidays(searchKeyword);
                    HolidayFinder hf = new HolidayFinder(this);
                    // After search, hf.ids and hf.entries are read by the same index, so they must
                    // hold one entry per id in the same order.
                    hf.search(searchKeyword);
                    ContentResolver cr = getContentResolver();
                    String calendarFilter = eventStore.getCalendarFilter(this);
                    String eventsProjection[] = {"_id", "calendar_id", "title", "eventLocation", "description", "eventStatus", "selfAttendeeStatus", "dtstart", "dtend", "eventTimezone", "duration", "allDay", "hasAlarm", "rrule", "originalInstanceTime", "originalAllDay", "lastDate", "organizer", "deleted"};
                    String calendarUri;
                    if (Build.VERSION.SDK_INT == 7)
                        calendarUri = "content://calendar";
                    else
                        calendarUri = "content://com.android.calendar";
                    Uri eventsUri = Uri.parse(calendarUri + "/events").buildUpon().build();
                    Uri remindersUri = Uri.parse(calendarUri + "/reminders").buildUpon().build();
                    // Queries the events table rather than instances, so a recurring event yields
                    // one row. Status 2 is the provider's cancelled status; rows with a null
                    // status are kept.
                    String selection = "title != 'Fake event to work around a calendar issue.' and (" + calendarFilter + ") and title like ? and (eventStatus is null or eventStatus != 2)";
                    Cursor eventCursor = cr.query(eventsUri, eventsProjection, selection, new String[] {"%" + searchKeyword + "%"}, "dtstart ASC");
                    // Counts rows before grouping, so three dates of one holiday add 3 even though
                    // they become a single row.
                    resultCount = holidayCursor.getCount() + hf.ids.size() + eventCursor.getCount();
                    if (holidayCursor.getCount() > 0) {
                        int holidayDateIndex;
                        int holidayDatabaseTypeIndex;
                        int titleIndex;
                        // Groups are kept in first-seen order, and each holds the dates of one
                        // country id and title.
                        ArrayList daygroups = new ArrayList();
                        int holidayCountryIdIndex;
                        // Group the holidays of one country and title into a single entry
                        do {
                            // Reads from the current row without moveToFirst, so searchHolidays
                            // must return its cursor on the first row.
                            ArrayList replicatedDays = new ArrayList();
                            holidayDateIndex = holidayCursor.getColumnIndexOrThrow("date");
                            String date = holidayCursor.getString(holidayDateIndex);
                            // Drops the first five characters, the year and its dash in a
                            // year-month-day key. What is left is the month-day part that
                            // headerLabel splits on '-'.
                            String day = date.substring(5);
                            holidayDatabaseTypeIndex = holidayCursor.getColumnIndexOrThrow("holidayType");
                            String databaseType = holidayLabel(holidayCursor.getInt(holidayDatabaseTypeIndex));
                            titleIndex = holidayCursor.getColumnIndexOrThrow("title");
                            String title = holidayCursor.getString(titleIndex);
                            holidayCountryIdIndex = holidayCursor.getColumnIndexOrThrow("holidayCountryId");
                            int holidayCountryId = holidayCursor.getInt(holidayCountryIdIndex);
                            // Scans for a group with the same country id and title. The else-if
                            // fires only when the last group also fails to match, and then creates
                            // a new group. Both branches break, so each date joins exactly one
                            // group.
                            if (daygroups.size() != 0) {
                                for (int i = 0; i < daygroups.size(); i++) {
                                    if (((DayGroup)daygroups.get(i)).countryId == holidayCountryId && ((DayGroup)daygroups.get(i)).title.equals(title)) {
                                        ((DayGroup)daygroups.get(i)).dates.add(date);
                                        break;
                                    } else if (i == daygroups.size() - 1) {
                                        replicatedDays.add(date);
                                        // clone makes a shallow copy of the one-date list, which
                                        // the new group keeps.
                                        daygroups.add(new DayGroup(this, holidayCountryId, title, databaseType, day, (ArrayList)replicatedDays.clone()));
                                        break;
                                    }
                                }
                            } else {
                                replicatedDays.add(date);
                                daygroups.add(new DayGroup(this, holidayCountryId, title, databaseType, day, (ArrayList)replicatedDays.clone()));
                            }
                        } while (holidayCursor.moveToNext());
                        // A group needs the full date list when any of its dates has a different
                        // month-day from the first. Example: one holiday on the same month-day in
                        // two years uses the short header form. Two different month-days use the
                        // list form.
                        boolean multipleDates = false;
                        for (int i = 0; i < daygroups.size(); i++) {
                            for (int j = 0; j < ((DayGroup)daygroups.get(i)).dates.size(); j++) {
                                if (!((String)((DayGroup)daygroups.get(i)).dates.get(j)).substring(5).equals(((String)((DayGroup)daygroups.get(i)).dates.get(0)).substring(5))) {
                                    multipleDates = true;
                                    break;
                                }
                            }
                            String recurringDescription;
                            if (multipleDates) {
                                // buildDayLine lists every date of the group, one line per year.
                                recurringDescription = buildDayLine(((DayGroup)daygroups.get(i)).type, ((DayGroup)daygroups.get(i)).dates);
                            } else {
                                recurringDescription = headerLabel(((DayGroup)daygroups.get(i)).type, ((DayGroup)daygroups.get(i)).day);
                            }
                            // Grouped holidays get id -1 and a null date, so addResultRows never
                            // opens a date header for them.
                            results.add(new ResultItem(this, -1, ((DayGroup)daygroups.get(i)).title, ((DayGroup)daygroups.get(i)).type, recurringDescription, null, null, null, null, density, calendarCategory, null));
                            // Reset for every group, because the break above leaves only the inner
                            // date loop.
                            multipleDates = false;
                        }
                    }
                    holidayCursor.close();
                    
                    if (hf.ids.size() > 0) {
                        // Each finder hit becomes an S row whose description is the entry's
                        // dateText.
                        for (int j = 0; j < hf.ids.size(); j++)
                            results.add(new ResultItem(this, (Integer) hf.ids.get(j), ((HolidayEntry) hf.entries.get(j)).title, "S", ((HolidayEntry) hf.entries.get(j)).dateText, null, null, null, null, density, calendarCategory, null));
                    }
                    if (eventCursor.getCount() > 0) {
                        eventCursor.moveToFirst();
                        int eventIdIndex;
                        int eventTitleIndex;
                        int eventLocationIndex;
                        int eventDescriptionIndex;
                        do {
                            int dtStartIndex = eventCursor.getColumnIndexOrThrow("dtstart");
                            long start = eventCursor.getLong(dtStartIndex);
                            long end;
                            // dtend can be null on events that store a duration instead. Then end
                            // becomes -1 for a missing end, and the duration text is passed
                            // alongside it.
                            if (eventCursor.getString(eventCursor.getColumnIndexOrThrow("dtend")) != null) {
                                // dtStartIndex is reused here to hold the dtend column index.
                                dtStartIndex = eventCursor.getColumnIndexOrThrow("dtend");
                                end = eventCursor.getLong(dtStartIndex);
                            }
                            else
                                end = -1;
                            int allDayIndex = eventCursor.getColumnIndexOrThrow("allDay");
                            int allDay = eventCursor.getInt(allDayIndex);
                            int rruleIndex = eventCursor.getColumnIndexOrThrow("rrule");
                            String rrule = eventCursor.getString(rruleIndex);
                            int durationIndex = eventCursor.getColumnIndexOrThrow("duration");
                            String duration = eventCursor.getString(durationIndex);
                            String recurringDescription = eventStore.formatEventTime(start, end, allDay, rrule, duration);
                            eventIdIndex = eventCursor.getColumnIndexOrThrow("_id");
                            eventTitleIndex = eventCursor.getColumnIndexOrThrow("title");
                            eventLocationIndex = eventCursor.getColumnIndexOrThrow("eventLocation");
                            String location = eventCursor.getString(eventLocationIndex);
                            eventDescriptionIndex = eventCursor.getColumnIndexOrThrow("description");
                            String description = eventCursor.getString(eventDescriptionIndex);
                            // The events table's _id becomes the row id. addEventEntry adds the
                            // reminder and recurrence texts before the item is appended.
                            addEventEntry(eventCursor.getInt(eventIdIndex), eventCursor.getString(eventTitleIndex), null, recurringDescription, density, calendarCategory, rrule, location, description, start, remindersUri);
                        } while (eventCursor.moveToNext());
                    }
                    eventCursor.close();
                    
                    break;
                }
                }
                break;
        }
        // In the all-time mode an empty result leaves a notice in scheduleLayout. The date-range
        // mode reports an empty window through addPeriodBar instead.
        switch(sortWay) {
        case 1:
            TextView emptyTextView = new TextView(this);
            emptyTextView.setGravity(Gravity.CENTER_VERTICAL);
            emptyTextView.setTextColor(Color.parseColor("#a5a5a5"));
            emptyTextView.setText(resources.getString(R.string.schedule_does_not_exist));
            // 38 dp scaled by density, so at density 2.0 the minimum height is 76 pixels.
            emptyTextView.setMinHeight((int)(38 * density));
            if (resultCount == 0)
                scheduleLayout.addView(emptyTextView);
            break;
        }
        return resultCount;
    }

    // Tells which lists hold the earliest of the three current dates:
    // 16 holidays, 17 holidays and anniversaries, 18 holidays and events,
    // 19 anniversaries, 20 anniversaries and events, 21 events, 22 all three
    private int compareDates(String holidayDate, String anniversaryDate, String eventDate) {
        // Keys are compared as strings, so they must be fixed-width keys whose text order matches
        // date order. If the event date is earlier than every other non-null date, the result is
        // 21. When holidayDate and anniversaryDate are both null, the result is also 21 whether or
        // not eventDate is set.
        if (holidayDate != null) {
            if (anniversaryDate != null) {
                int comparison = holidayDate.compareTo(anniversaryDate);
                
                if (comparison < 0) {
                    if (eventDate != null) {
                        comparison = holidayDate.compareTo(eventDate);
                        
                        if (comparison < 0) {
                            return 16;
                        } else if (comparison == 0) {
                            return 18;
                        }
                        return 21;
                    }
                    return 16;
                } else if (comparison == 0) {
                    if (eventDate != null) {
                        comparison = holidayDate.compareTo(eventDate);
                        
                        if (comparison < 0) {
                            return 17;
                        } else if (comparison == 0) {
                            return 22;
                        }
                        return 21;
                    }
                    return 17;
                }
                // The anniversary is earlier than the holiday, so the holiday sits out this pass
                // and only the anniversary and event are compared.
                if (eventDate != null) {
                    comparison = anniversaryDate.compareTo(eventDate);
                    
                    if (comparison < 0) {
                        return 19;
                    } else if (comparison == 0) {
                        return 20;
                    }
                    return 21;
                }
                return 19;
            } else if (eventDate != null) {
                int comparison = holidayDate.compareTo(eventDate);
                
                if (comparison < 0) {
                    return 16;
                } else if (comparison == 0) {
                    return 18;
                }
                return 21;
            }
            return 16;
        } else if (anniversaryDate != null) {
            if (eventDate != null) {
                int comparison = anniversaryDate.compareTo(eventDate);
                
                if (comparison < 0) {
                    return 19;
                } else if (comparison == 0) {
                    return 20;
                }
                return 21;
            }
            return 19;
        }
        return 21;
    }
    
    /**
     * Clears resultLayout, runs the loader or loaders for currentCategory and returns their
     * combined hit count. A single-category search also empties the other category layouts.
     * Without that, refreshResults would append them with stale rows left over from an earlier
     * all-categories search.
     */
    private int loadCategory(boolean onCreate) {
        int resultCount = 0;
        resultLayout.removeAllViews();
        // true starts a fresh search from the field text and searchCategory. false redraws the
        // previous keyword and category, which is how refreshResults calls it.
        if (onCreate) {
            keyword = keywordField.getText().toString();
            currentCategory = searchCategory;
        }
        switch(currentCategory) {
        case 10:
            resultCount += loadSchedules(keyword);
            if (objectiveLayout.getChildCount() > 0)
                objectiveLayout.removeAllViews();
            if (valueLayout.getChildCount() > 0)
                valueLayout.removeAllViews();
            if (memoLayout.getChildCount() > 0)
                memoLayout.removeAllViews();
            if (anniversaryLayout.getChildCount() > 0)
                anniversaryLayout.removeAllViews();
            break;
        case 11:
            resultCount += loadObjectives(keyword);
            if (scheduleLayout.getChildCount() > 0)
                scheduleLayout.removeAllViews();
            if (valueLayout.getChildCount() > 0)
                valueLayout.removeAllViews();
            if (memoLayout.getChildCount() > 0)
                memoLayout.removeAllViews();
            if (anniversaryLayout.getChildCount() > 0)
                anniversaryLayout.removeAllViews();
            break;
        case 12:
            resultCount += loadValues(keyword);
            if (scheduleLayout.getChildCount() > 0)
                scheduleLayout.removeAllViews();
            if (objectiveLayout.getChildCount() > 0)
                objectiveLayout.removeAllViews();
            if (memoLayout.getChildCount() > 0)
                memoLayout.removeAllViews();
            if (anniversaryLayout.getChildCount() > 0)
                anniversaryLayout.removeAllViews();
            break;
        case 13:
            resultCount += loadMemos(keyword);
            if (scheduleLayout.getChildCount() > 0)
                scheduleLayout.removeAllViews();
            if (objectiveLayout.getChildCount() > 0)
                objectiveLayout.removeAllViews();
            if (valueLayout.getChildCount() > 0)
                valueLayout.removeAllViews();
            if (anniversaryLayout.getChildCount() > 0)
                anniversaryLayout.removeAllViews();
            break;
        case 14:
            resultCount += loadAnniversaries(keyword);
            if (scheduleLayout.getChildCount() > 0)
                scheduleLayout.removeAllViews();
            if (objectiveLayout.getChildCount() > 0)
                objectiveLayout.removeAllViews();
            if (valueLayout.getChildCount() > 0)
                valueLayout.removeAllViews();
            if (memoLayout.getChildCount() > 0)
                memoLayout.removeAllViews();
            break;
        // All-categories search. Each loader fills its own layout and, because currentCategory is
        // 15, puts a titled bar above its block.
        case 15:
            resultCount += loadSchedules(keyword);
            resultCount += loadObjectives(keyword);
            resultCount += loadValues(keyword);
            resultCount += loadMemos(keyword);
            resultCount += loadAnniversaries(keyword);
            break;
        }
        return resultCount;
    }
    
    /**
     * Builds one expandable schedule row, adds it to resultLayout and returns it. addResultRows
     * passes an item's recurrence description as syncAccount, its reminder text as syncText, its
     * location as page and its description as unit. The row holds a rank letter, title, grey
     * description line with inline icons, optional location, recurrence and reminder lines, and a
     * check box in sortWay 0. It also holds a hidden panel with shortcut, edit and delete buttons.
     */
    private LinearLayout createResultRow(int id, String title, String rank, String eventDescription, String syncAccount, String syncText, String page, String unit, float density, int calendarCategory) {
        LinearLayout shortcutLayout = new LinearLayout(this);
        shortcutLayout.setOrientation(LinearLayout.VERTICAL);
        // title.equals runs before any null check, so callers must pass a non-null title. An empty
        // one gets the placeholder text.
        if (title.equals(""))
            title = resources.getString(R.string.no_title_with_parentheses);
        // These img tags are appended to the description HTML below. The HtmlImageGetter passed to
        // Html.fromHtml supplies their drawables.
        String syncImgTag;
        if (syncAccount != null)
            syncImgTag = "<img src='ic_popup_sync_23x27'>";
        else
            syncImgTag = "";
        
        String remindTimeImgTag;
        if (syncText != null && !syncText.equals(""))
            remindTimeImgTag = "<img src='ic_popup_reminder_23x27'>";
        else
            remindTimeImgTag = "";
        
        // This third tag is drawn nowhere in this method; it is only handed to ItemClickListener
        // with the other two.
        String btnsShielderImgTag;
        if (syncAccount != null || syncText != null)
            btnsShielderImgTag = "<img src='dummy_23x27'>";
        else
            btnsShielderImgTag = "";
        
        // container is the clickable row. parent and the views inside it are made non-clickable
        // and non-focusable so taps go to container's listener and its selector background.
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundResource(android.R.drawable.list_selector_background);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setClickable(true);
        container.setFocusable(true);
        LinearLayout parent = new LinearLayout(this);
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setGravity(Gravity.CENTER_VERTICAL);
        parent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.setClickable(false);
        parent.setFocusable(false);
        LinearLayout child = new LinearLayout(this);
        child.setOrientation(LinearLayout.VERTICAL);
        child.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        child.setClickable(false);
        parent.setFocusable(false);
        LinearLayout shortcutChild = new LinearLayout(this);
        shortcutChild.setOrientation(LinearLayout.VERTICAL);
        shortcutChild.setClickable(false);
        shortcutChild.setFocusable(false);
        // Hidden panel with the shortcut button over the edit and delete pair. ItemClickListener
        // gets a reference to it.
        shortcutChild.setVisibility(View.GONE);
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setClickable(false);
        buttonLayout.setFocusable(false);
        // Title rank tags are parsed only for calendar events in category 1. Rows whose rank is H
        // or S keep the rank they arrived with.
        if (calendarCategory == 1) {
            // Take the rank from an "[A]".."[E]" tag placed before a trailing "[!]" or "[!/C]" marker
            if (title != null && !title.equals("") && (rank == null || !rank.equals("H") && !rank.equals("S"))) {
                char[] titleCharArray = title.toCharArray();
                if (titleCharArray[titleCharArray.length - 1] == ']' && titleCharArray.length > 1) {
                    // Example: Task[B][!/C] has 12 characters. The three before the five-character
                    // marker are [B], so the rank is B, and the split on '[' leaves Task. A title
                    // of 8 or fewer characters with this marker gets rank A.
                    if (title.length() > 4 && title.substring(title.toCharArray().length - 5, title.toCharArray().length).equals("[!/C]")) {
                        if (title.length() > 8) {
                            String rankText = title.substring(title.toCharArray().length - 8, title.toCharArray().length - 5);
                            if (rankText.equals("[A]"))
                                rank = "A";
                            else if (rankText.equals("[B]"))
                                rank = "B";
                            else if (rankText.equals("[C]"))
                                rank = "C";
                            else if (rankText.equals("[D]"))
                                rank = "D";
                            else if (rankText.equals("[E]"))
                                rank = "E";
                            else if (title.length() > 9) {
                                // Second try, one character further left. If that is no tag
                                // either, the rank falls back to A.
                                rankText = title.substring(title.toCharArray().length - 9, title.toCharArray().length - 6);
                                if (rankText.equals("[A]"))
                                    rank = "A";
                                else if (rankText.equals("[B]"))
                                    rank = "B";
                                else if (rankText.equals("[C]"))
                                    rank = "C";
                                else if (rankText.equals("[D]"))
                                    rank = "D";
                                else if (rankText.equals("[E]"))
                                    rank = "E";
                                else
                                    rank = "A";
                            }
                        } else
                            rank = "A";
                        // Keeps the text before the first '['. A title that starts with '['
                        // becomes empty here and is replaced by the placeholder a few lines down.
                        title = title.split("\\[")[0].toString();
                    } else if (title.length() > 2 && title.substring(title.toCharArray().length - 3, title.toCharArray().length).equals("[!]")) {
                        if (title.length() > 5) {
                            String rankText = title.substring(title.toCharArray().length - 6, title.toCharArray().length - 3);
                            if (rankText.equals("[A]"))
                                rank = "A";
                            else if (rankText.equals("[B]"))
                                rank = "B";
                            else if (rankText.equals("[C]"))
                                rank = "C";
                            else if (rankText.equals("[D]"))
                                rank = "D";
                            else if (rankText.equals("[E]"))
                                rank = "E";
                            else if (title.length() > 6) {
                                rankText = title.substring(title.toCharArray().length - 7, title.toCharArray().length - 4);
                                if (rankText.equals("[A]"))
                                    rank = "A";
                                else if (rankText.equals("[B]"))
                                    rank = "B";
                                else if (rankText.equals("[C]"))
                                    rank = "C";
                                else if (rankText.equals("[D]"))
                                    rank = "D";
                                else if (rankText.equals("[E]"))
                                    rank = "E";
                                else
                                    rank = "A";
                            }
                        } else
                            rank = "A";
                        title = title.split("\\[")[0].toString();
                    }
                }
            }
            // Calendar events can arrive with a null rank. The equals calls below need a non-null
            // value.
            if (rank == null)
                rank = "";
        }
        if (title == null || title.equals("") || title.equals(" "))
            title = resources.getString(R.string.no_title_with_parentheses);
            
        TextView dateTextView = new TextView(this);
        // Location line, drawn underlined in green with the map icon. It is added to the row only
        // when non-empty, and DateClickListener receives the location text.
        if (page != null && !page.equals("")) {
            dateTextView.setText(Html.fromHtml("<u>" + page + "</u>"));
            dateTextView.setTextColor(Color.parseColor("#00dd50"));
            dateTextView.setTextSize(10 * density);
            dateTextView.setGravity(Gravity.CENTER_VERTICAL);
            dateTextView.setCompoundDrawables(mapDrawable, null, null, null);
        }
        
        TextView rankBar = new TextView(this);
        rankBar.setText(rank);
        // H and R rows keep an invisible rank bar. INVISIBLE still takes the bar's width, so their
        // titles line up with ranked rows.
        if (rank.equals("H") || rank.equals("R")) {
            rankBar.setVisibility(View.INVISIBLE);
        } else if (!rank.equals(""))
            rankBar.setTextColor(Color.parseColor(eventStore.getRankColor(rank)));
        // 32 dp at density 1.5 is 48 pixels, the fixed column width for the rank letter.
        rankBar.setWidth((int) (32 * density));
        rankBar.setTextSize(30);
        rankBar.setClickable(false);
        rankBar.setFocusable(false);
        rankBar.setGravity(Gravity.CENTER);
        
        TextView titleTextView = new TextView(this);
        titleTextView.setTextColor(Color.parseColor("#ff3535"));
        // Holiday titles are wrapped in a red font tag because the plain text colour set below
        // applies to every row. The span's colour wins over it.
        if (rank.equals("H")) {
            titleTextView.setText(Html.fromHtml("<font color='#ff3535'>" + title + "</font>"));
        } else {
            titleTextView.setText(title);
        }
        titleTextView.setTextSize(17);
        titleTextView.setTextColor(Color.parseColor("#EEEEEE"));
        titleTextView.setClickable(false);
        titleTextView.setFocusable(false);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TruncateAt.END);
        titleTextView.setMinHeight((int)(29 * density));
        
        // The recurrence line is built only when a recurrence text exists and starts hidden.
        // ItemClickListener receives the layout and the text.
        LinearLayout syncLayout = new LinearLayout(this);
        if (syncAccount != null) {
            syncLayout.setOrientation(LinearLayout.HORIZONTAL);
            syncLayout.setVisibility(View.GONE);
        }
        ImageView syncTimeImgView = new ImageView(this);
        if (syncAccount != null) {
            syncTimeImgView.setImageDrawable(syncIcon);
            syncTimeImgView.setPadding(0, (int) (3 * density), 0, 0);
        }
        TextView syncTimeTxtView = new TextView(this);
        if (syncAccount != null) {
            syncTimeTxtView.setText(syncAccount);
            syncTimeTxtView.setTextColor(Color.parseColor("#c0c0c0"));
            syncTimeTxtView.setClickable(false);
            syncTimeTxtView.setFocusable(false);
        }
        
        // The reminder line starts hidden as well and is added to the row only when reminder text
        // is non-empty.
        LinearLayout remindTimeLayout = new LinearLayout(this);
        remindTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
        remindTimeLayout.setVisibility(View.GONE);
        ImageView remindTimeImgView = new ImageView(this);
        if (syncText != null && !syncText.equals("")) {
            remindTimeImgView.setImageDrawable(reminderIcon);
            remindTimeImgView.setPadding(0, (int) (3f * density), 0, 0);
        }
        TextView remindTimeTxtView = new TextView(this);
        if (syncText != null && !syncText.equals("")) {
            remindTimeTxtView.setText(syncText);
            remindTimeTxtView.setTextColor(Color.parseColor("#c0c0c0"));
            remindTimeTxtView.setClickable(false);
            remindTimeTxtView.setFocusable(false);
        }
        
        TextView dateText = new TextView(this);
        // The description is followed by the sync and reminder icon tags, so an icon appears after
        // the text for each line the row has.
        dateText.setText(Html.fromHtml(eventDescription + syncImgTag + remindTimeImgTag, new HtmlImageGetter(this), null));
        dateText.setTextColor(Color.parseColor("#7c7c7c"));
        dateText.setClickable(false);
        dateText.setFocusable(false);
        
        CheckBox checkBox = new CheckBox(this);
        checkBox.setFocusable(false);
        ImageView shortcutImage = new ImageView(this);
        shortcutImage.setImageDrawable(resources.getDrawable(R.drawable.shortcut));
        shortcutImage.setPadding((int)(2 * density), (int)(2 * density), (int)(3 * density), 0);
        Button shortcutButton = new Button(this);
        shortcutButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(42 * density)));
        shortcutButton.setText(resources.getString(R.string.shortcut));
        shortcutButton.setFocusable(false);
        Button editButton = new Button(this);
        editButton.setLayoutParams(new LinearLayout.LayoutParams(100, (int)(42 * density), 1));
        editButton.setText(resources.getString(R.string.edit));
        editButton.setFocusable(false);
        editButton.setCompoundDrawables(editDrawable, null, null, null);
        Button deleteButton = new Button(this);
        deleteButton.setLayoutParams(new LinearLayout.LayoutParams(100, (int)(42 * density), 1));
        deleteButton.setText(resources.getString(R.string.delete));
        deleteButton.setFocusable(false);
        deleteButton.setCompoundDrawables(deleteDrawable, null, null, null);
        ImageView separator = new ImageView(this);
        separator.setBackgroundColor(Color.parseColor("#2c2c2c"));
        separator.setMinimumHeight(1);
        
        if (page != null && !page.equals("")) {
            dateTextView.setOnClickListener(new DateClickListener(this, page));
            child.addView(dateTextView);
        }
        child.addView(titleTextView);
        child.addView(dateText);
        if (syncAccount != null) {
            syncLayout.addView(syncTimeImgView);
            syncLayout.addView(syncTimeTxtView);
            child.addView(syncLayout);
        }
        if (syncText != null && !syncText.equals("")) {
            remindTimeLayout.addView(remindTimeImgView);
            remindTimeLayout.addView(remindTimeTxtView);
            child.addView(remindTimeLayout);
        }
        buttonLayout.addView(editButton);
        buttonLayout.addView(deleteButton);
        shortcutChild.addView(shortcutButton);
        shortcutChild.addView(buttonLayout);
        parent.addView(rankBar);
        parent.addView(child);
        // The check box exists in the layout only in the date-range mode.
        if (sortWay == 0) {
            parent.addView(checkBox);
        }
        parent.addView(shortcutImage);
        container.addView(parent);
        container.addView(shortcutChild);
        shortcutLayout.addView(container);
        shortcutLayout.addView(separator);
        
        // The box has just been created and is unchecked, so this always takes the normal-colour
        // branch.
        if (checkBox.isChecked()) {
            if (!rank.equals("")) {
                rankBar.setTextColor(Color.parseColor("#4c4c4c"));
            }
            titleTextView.setTextColor(Color.parseColor("#4c4c4c"));
            dateText.setTextColor(Color.parseColor("#4c4c4c"));
        } else {
            if (!rank.equals("")) {
                rankBar.setTextColor(Color.parseColor(eventStore.getRankColor(rank)));
            }
            titleTextView.setTextColor(Color.parseColor("#EEEEEE"));
            dateText.setTextColor(Color.parseColor("#7c7c7c"));
        }
        // Listeners are attached after the initial colouring, so none of them fires while the row
        // is being set up.
        container.setOnClickListener(new ItemClickListener(this, rankBar, shortcutChild, syncAccount, syncLayout, syncText, remindTimeLayout, dateText, eventDescription, btnsShielderImgTag, syncImgTag, remindTimeImgTag));
        editButton.setOnClickListener(new ScheduleEditListener(this, id));
        deleteButton.setOnClickListener(new ScheduleDeleteListener(this, checkBox, id));
        shortcutButton.setOnClickListener(new ScheduleShortcutListener(this, id));
        checkBox.setOnCheckedChangeListener(new ObjectiveCheckListener(this, rankBar, titleTextView, dateText));
        checkBox.setOnClickListener(new ObjectiveCheckClickListener(this, id, checkBox));
        // The row goes straight into resultLayout, so rows appear in the order addResultRows calls
        // this method.
        resultLayout.addView(shortcutLayout);
        return shortcutLayout;
    }
    
    /**
     * Maps a holiday type to a rank letter: 2 gives R, and 0, 1 or any other value give H.
     */
    private String holidayLabel(int type) {
        String text;
        switch(type) {
        case 0:
        case 1:
            text = "H";
            break;
        case 2:
            text = "R";
            break;
        default:
            text = "H";
        }
        return text;
    }
    
    /**
     * Builds the text "type name | month-day" from a month-day key like the one loadSchedules cuts
     * from a date. Both parts must parse as integers or parseInt throws. The callers here pass the
     * group's H or R label as countryName.
     */
    private String headerLabel(String countryName, String monthDay) {
        return eventStore.getTypeName(countryName) + " | " + eventStore.formatMonthDay(Integer.parseInt(monthDay.split("-")[0]), Integer.parseInt(monthDay.split("-")[1]));
    }
    
    /**
     * Lists every date of a holiday group under its type name. Dates in the same year are joined
     * with commas, a new year starts a new line, and dates in the current year get a lighter grey.
     * Example: dates in years Y, Y and Y+1 give "d1, d2<br>d3". Each date is compared only with
     * the one before it, so out-of-order years start a new line at every change.
     */
    private String buildDayLine(String countryName, ArrayList dates) {
        String dayBody = "";
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int replicated = 0; replicated < dates.size(); replicated++) {
            if (replicated != 0 && Integer.parseInt(((String)dates.get(replicated - 1)).split("-")[0]) != Integer.parseInt(((String)dates.get(replicated)).split("-")[0])) {
                dayBody += "<br>";
            } else if (replicated != 0) {
                dayBody += ", ";
            }
            
            if (currentYear == Integer.parseInt(((String)dates.get(replicated)).split("-")[0])) {
                dayBody += "<font color='#BBBBBB'>" + eventStore.formatDate(Integer.parseInt(((String)dates.get(replicated)).split("-")[0]), Integer.parseInt(((String)dates.get(replicated)).split("-")[1]), Integer.parseInt(((String)dates.get(replicated)).split("-")[2])) + "</font>";
            } else
                dayBody += eventStore.formatDate(Integer.parseInt(((String)dates.get(replicated)).split("-")[0]), Integer.parseInt(((String)dates.get(replicated)).split("-")[1]), Integer.parseInt(((String)dates.get(replicated)).split("-")[2]));
        }
        // Two breaks separate the type name from the date lines.
        dayBody = eventStore.getTypeName(countryName) + "<br><br>" + dayBody;
        
        return dayBody;
    }
    
    /**
     * Looks up one event's location, description and recurrence rule plus its reminders, then
     * appends a ResultItem to results. It is called once per matching instance, so every instance
     * costs two provider queries.
     */
    private void addScheduleEntry(int id, String title, String rank, String eventDescription, float density, int calendarCategory, int eventId, Uri eventsUri, Uri remindersUri, String date) {
        String recurringDescription = null;
        String reminderTimes = null;
        String location = null;
        String description = null;
        ContentResolver contentResolver = getContentResolver();
        String projection[] = {"_id", "eventLocation", "description", "rrule", "dtstart"};
        String reminderProjection[] = {"event_id", "minutes", "method"};
        // Both queries key on the event id. Reminders come sorted by minutes, smallest first,
        // which fixes their order in the text below.
        Cursor cursor = contentResolver.query(eventsUri, projection, "_id = " + eventId, null, null);
        Cursor reminderCursor = contentResolver.query(remindersUri, reminderProjection, "event_id = " + eventId, null, "minutes asc");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int rruleCol = cursor.getColumnIndexOrThrow("rrule");
            String rrule = cursor.getString(rruleCol);
            int locationCol = cursor.getColumnIndexOrThrow("eventLocation");
            location = cursor.getString(locationCol);
            int descriptionCol = cursor.getColumnIndexOrThrow("description");
            description = cursor.getString(descriptionCol);
            // The frequency comes from the first rule part. FREQ=YEARLY;BYMONTHDAY=5 splits to
            // YEARLY, and only then is the start time passed on; other frequencies pass -1. That
            // first part must contain '=', or the [1] index throws.
            if (rrule != null) {
                if (rrule.split(";")[0].split("=")[1].equals("YEARLY"))
                    recurringDescription = eventStore.describeRecurrence(rrule, cursor.getLong(cursor.getColumnIndexOrThrow("dtstart")));
                else
                    recurringDescription = eventStore.describeRecurrence(rrule, -1L);
            }
        }
        cursor.close();
        // Builds one formatted entry per reminder and appends (e) for method 2, the provider's
        // email method. Entries are separated by newlines, with none after the last. Example:
        // reminders of 10 and 60 minutes, the second by email, give formatReminder(10), a newline,
        // formatReminder(60) and (e). With no reminders the text stays null.
        if (reminderCursor.getCount() > 0) {
            reminderCursor.moveToFirst();
            reminderTimes = "";
            do {
                int reminderCol = reminderCursor.getColumnIndexOrThrow("minutes");
                int reminderTime = reminderCursor.getInt(reminderCol);
                reminderTimes += eventStore.formatReminder(reminderTime);
                int methodCol = reminderCursor.getColumnIndexOrThrow("method");
                int method = reminderCursor.getInt(methodCol);
                if (method == 2)
                    reminderTimes += "(e)";
                if (!reminderCursor.isLast())
                    reminderTimes += "\n";
            } while (reminderCursor.moveToNext());
        }
        reminderCursor.close();
        
        // date is the day key this entry was merged under; addResultRows uses it to place date
        // headers.
        results.add(new ResultItem(this, id, title, rank, eventDescription, recurringDescription, reminderTimes, location, description, density, calendarCategory, date));
    }
    
    /**
     * All-time counterpart of addScheduleEntry. Location, description and rule already come from
     * the events row, so only reminders are queried. The item gets a null date, which keeps it out
     * of the date headers.
     */
    private void addEventEntry(int id, String title, String rank, String eventDescription, float density, int calendarCategory,String rrule, String location, String description, long start, Uri remindersUri) {
        String reminderTimes = null;
        String recurringDescription = null;
        ContentResolver contentResolver = getContentResolver();
        String reminderProjection[] = {"event_id", "minutes", "method"};
        Cursor reminderCursor = contentResolver.query(remindersUri, reminderProjection, "event_id = " + id, null, "minutes asc");
        if (rrule != null) {
            if (rrule.split(";")[0].split("=")[1].equals("YEARLY"))
                recurringDescription = eventStore.describeRecurrence(rrule, start);
            else
                recurringDescription = eventStore.describeRecurrence(rrule, -1L);
        }
        if (reminderCursor.getCount() > 0) {
            reminderCursor.moveToFirst();
            reminderTimes = "";
            do {
                int reminderCol = reminderCursor.getColumnIndexOrThrow("minutes");
                int reminderTime = reminderCursor.getInt(reminderCol);
                reminderTimes += eventStore.formatReminder(reminderTime);
                int methodCol = reminderCursor.getColumnIndexOrThrow("method");
                int method = reminderCursor.getInt(methodCol);
                if (method == 2)
                    reminderTimes += "(e)";
                if (!reminderCursor.isLast())
                    reminderTimes += "\n";
            } while (reminderCursor.moveToNext());
        }
        reminderCursor.close();
        
        results.add(new ResultItem(this, id, title, rank, eventDescription, recurringDescription, reminderTimes, location, description, density, calendarCategory, null));
    }
    
    /**
     * Adds a date header bar to resultLayout. colorInRed is passed to formatHeaderDate and is true
     * when the first item of that date is an H or R row.
     */
    private void addSectionHeader(String header, boolean colorInRed) {
        TextView dateBar = new TextView(this);
        dateBar.setTextColor(Color.parseColor("#D4D4D4"));
        dateBar.setText(eventStore.formatHeaderDate(header, colorInRed));
        dateBar.setBackgroundColor(Color.parseColor("#33b5e5ee"));
        dateBar.setGravity(Gravity.CENTER_VERTICAL);
        // A local density read from the display metrics, used only for the bar height.
        float density = getResources().getDisplayMetrics().density;
        dateBar.setMinHeight((int)(30 * density));
        ImageView lineWithLeftPointer = new ImageView(this);
        lineWithLeftPointer.setBackgroundColor(Color.parseColor("#33b5e5"));
        lineWithLeftPointer.setMinimumHeight(1);
        ImageView lineWithRightPointer = new ImageView(this);
        lineWithRightPointer.setBackgroundColor(Color.parseColor("#33b5e5"));
        lineWithRightPointer.setMinimumHeight(1);
        resultLayout.addView(dateBar);
    }
    
    /**
     * Turns results into rows in list order. In sortWay 0 a header comes before the first item and
     * before any item whose non-null date differs from the current header date; items with a null
     * date never open one. The merge adds holidays before anniversaries and events of the same
     * day, so a day with a holiday gets a red header.
     */
    private void addResultRows(int access_sortWay) {
        String headerDate = null;
        for (int m = 0; m < results.size(); m++) {
            // headerDate is updated only when a header is added, so consecutive items of the same
            // date share one header.
            if (access_sortWay == 0 && (m == 0 || (headerDate != null && ((ResultItem)results.get(m)).date != null && headerDate.compareTo(((ResultItem)results.get(m)).date) != 0))) {
                headerDate = ((ResultItem)results.get(m)).date;
                addSectionHeader(headerDate, (((ResultItem)results.get(m)).rank != null && (((ResultItem)results.get(m)).rank.equals("H") || ((ResultItem)results.get(m)).rank.equals("R"))));
            }
            // Fields are passed positionally, so recurrence, reminders, location and description
            // land in createResultRow's syncAccount, syncText, page and unit parameters.
            createResultRow(((ResultItem)results.get(m)).id, ((ResultItem)results.get(m)).title, ((ResultItem)results.get(m)).rank, ((ResultItem)results.get(m)).eventDescription, ((ResultItem)results.get(m)).recurringDescription, ((ResultItem)results.get(m)).reminderTimes, ((ResultItem)results.get(m)).location, ((ResultItem)results.get(m)).description, ((ResultItem)results.get(m)).density, ((ResultItem)results.get(m)).calendarCategory);
        }
    }
    
    /**
     * Adds the first child of resultLayout. In the all-categories view it is a schedule title with
     * a swap icon; otherwise it is a right-aligned swap-views link. Both sit over a 1.5 dp blue
     * rule and send taps to a SwapClickListener that holds the keyword. addPeriodBar relies on
     * this row being child 0.
     */
    private void addSwapRow(String flipperKeyword) {
        LinearLayout swapRowLayout, swapRowChildLayout;
        ImageView leftImgView;
        ImageView underlineImgView;
        TextView swapViewTextView;

        LinearLayout.LayoutParams llp;
        
        SwapClickListener swapClickListener = new SwapClickListener(this, flipperKeyword);
        
        Drawable swap = getResources().getDrawable(R.drawable.swap);
        swap.setBounds(0, 0, swap.getIntrinsicWidth(), swap.getIntrinsicHeight());
        
        swapRowLayout = new LinearLayout(this);
        
        // Only the all-categories view titles the schedule block here, because the other blocks
        // get their bars from their own loaders.
        if (currentCategory == 15) {
            swapViewTextView = new TextView(this);
            leftImgView = new ImageView(this);
            
            swapRowChildLayout = new LinearLayout(this);
            swapRowChildLayout.setOrientation(LinearLayout.VERTICAL);
            swapRowChildLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            Drawable summaryPrefixDrawable = getResources().getDrawable(R.drawable.summary);
            summaryPrefixDrawable.setBounds(0, 0, summaryPrefixDrawable.getIntrinsicWidth(), summaryPrefixDrawable.getIntrinsicHeight());
            swapRowLayout.setOrientation(LinearLayout.HORIZONTAL);
            llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            swapRowLayout.setLayoutParams(llp);
            
            llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            llp.gravity = Gravity.CENTER_VERTICAL;
            llp.setMargins((int)(2 * density), (int)(8 * density), 0, (int)(3 * density));
            swapViewTextView.setCompoundDrawables(summaryPrefixDrawable, null, null, null);
            swapViewTextView.setText(resources.getString(R.string.schedule));
            swapViewTextView.setTextSize(12 * density);
            swapViewTextView.setTextColor(Color.parseColor("#EEEEEE"));
            swapViewTextView.setGravity(Gravity.CENTER_VERTICAL);
            swapViewTextView.setMinWidth(swapViewTextView.getWidth());
            swapViewTextView.setLayoutParams(llp);
            
            llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.CENTER_VERTICAL;
            llp.setMargins((int)(2 * density), (int)(8 * density), 0, (int)(3 * density));
            leftImgView.setImageResource(R.drawable.swap);
            leftImgView.setLayoutParams(llp);
            leftImgView.setOnClickListener(swapClickListener);
            leftImgView.setPadding((int)(5 * density), 0, (int)(3 * density), 0);
            
            underlineImgView = new ImageView(this);
            // 1.5 dp scaled and cast down, so at density 2.0 the rule is 3 pixels high.
            underlineImgView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(1.5f * density)));
            underlineImgView.setBackgroundColor(Color.parseColor("#33b5e5"));
            
            swapRowLayout.addView(swapViewTextView);
            swapRowLayout.addView(leftImgView);
            swapRowChildLayout.addView(swapRowLayout);
            swapRowChildLayout.addView(underlineImgView);
            resultLayout.addView(swapRowChildLayout);
        } else {
            swapViewTextView = new TextView(this);
            swapRowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            swapRowLayout.setOrientation(LinearLayout.VERTICAL);
            
            llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Right gravity with the parent's right gravity pushes the link to the far edge.
            llp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            llp.setMargins((int)(2 * density), (int)(8 * density), 0, 0);
            
            swapViewTextView.setCompoundDrawables(null, null, swap, null);
            swapViewTextView.setText(resources.getString(R.string.swap_views));
            swapViewTextView.setTextSize(12 * density);
            swapViewTextView.setTextColor(Color.parseColor("#EEEEEE"));
            swapViewTextView.setLayoutParams(llp);
            swapViewTextView.setMinWidth(swapViewTextView.getWidth());
            swapViewTextView.setGravity(Gravity.CENTER);
            swapViewTextView.setOnClickListener(swapClickListener);
            
            swapViewTextView.setPadding(0, 0, (int)(3 * density), 0);
            
            underlineImgView = new ImageView(this);
            underlineImgView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(1.5f * density)));
            underlineImgView.setBackgroundColor(Color.parseColor("#33b5e5"));
            swapRowLayout.addView(swapViewTextView);
            swapRowLayout.setGravity(Gravity.RIGHT);
            swapRowLayout.addView(underlineImgView);
            resultLayout.addView(swapRowLayout);
        }
    }
    
    /**
     * Shows the dialog first, then starts the SearchTask thread with refreshHandler and the
     * onCreate flag. Loading and redrawing are left to the task and its handler.
     */
    private void runSearch(boolean onCreate) {
        searchDialog.show();
        SearchTask searchTask = new SearchTask(this, refreshHandler, onCreate);
        searchTask.start();
    }
    
    /**
     * Clears objectiveLayout, adds one expandable row per matching objective and returns the row
     * count. checkedObjectiveCount ends as the number of rows stored as checked. The section bar
     * is added only in the all-categories view.
     */
    private int loadObjectives(String keyword) {
        objectiveLayout.removeAllViews();
        checkedObjectiveCount = 0;
        Cursor cursor = HolidayDatabase.getInstance(this).searchObjectives(keyword);
        int objectiveCount = cursor.getCount();
        if (objectiveCount > 0) {
            float density = getResources().getDisplayMetrics().density;
            int objectiveId;
            String rank;
            String objective;
            CheckBox checkBox;
            Button editButton;
            Button deleteButton;
            ImageView objectiveSeparator;
            LinearLayout shortcutLayout;
            
            Button shortcutButton;
            LinearLayout parentLayoutChild;
            LinearLayout parentLayout;
            TextView title;
            TextView ellipsizedTitle;
            TextView rankBar;
            
            Drawable editDrawable = getResources().getDrawable(R.drawable.edit_box);
            editDrawable.setBounds(0, 0, editDrawable.getIntrinsicWidth(), editDrawable.getIntrinsicHeight());
            Drawable deleteDrawable = getResources().getDrawable(R.drawable.x);
            deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
            
            // In a single-category search the block needs no title bar, because nothing else is
            // listed.
            if (currentCategory == 15) {
                Drawable objectiveDrawable = getResources().getDrawable(R.drawable.safariblue);
                objectiveDrawable.setBounds(0, 0, objectiveDrawable.getIntrinsicWidth(), objectiveDrawable.getIntrinsicHeight());
                
                TextView objectiveBar = new TextView(this);
                objectiveBar.setCompoundDrawables(objectiveDrawable, null, null, null);
                objectiveBar.setText(resources.getString(R.string.objective));
                objectiveBar.setTextSize(12 * density);
                objectiveBar.setTextColor(Color.parseColor("#EEEEEE"));
                objectiveBar.setGravity(Gravity.CENTER_VERTICAL);
                objectiveBar.setMinWidth(objectiveBar.getWidth());
                objectiveBar.setPadding((int)(2 * density), (int)(8 * density), 0, (int)(3 * density));
                ImageView dummyForObjectivePrefix = new ImageView(this);
                dummyForObjectivePrefix.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(1.5f * density)));
                dummyForObjectivePrefix.setBackgroundColor(Color.parseColor("#33b5e5"));
                objectiveLayout.addView(objectiveBar);
                objectiveLayout.addView(dummyForObjectivePrefix);
            }
            
            // Read from the current row without moveToFirst, so searchObjectives must return its
            // cursor on the first row.
            do {
                objectiveId = cursor.getInt(cursor.getColumnIndex("id"));
                rank = cursor.getString(cursor.getColumnIndexOrThrow("rank"));
                objective = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                // The text column must be non-null for equals. Empty text is replaced with the
                // placeholder.
                if (objective.equals(""))
                    objective = resources.getString(R.string.no_title_with_parentheses);
                
                shortcutLayout = new LinearLayout(this);
                shortcutLayout.setOrientation(LinearLayout.VERTICAL);
                shortcutLayout.setBackgroundResource(android.R.drawable.list_selector_background);
                shortcutLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                shortcutLayout.setClickable(true);
                shortcutLayout.setFocusable(true);
                parentLayout = new LinearLayout(this);
                parentLayout.setOrientation(LinearLayout.HORIZONTAL);
                parentLayout.setGravity(Gravity.CENTER_VERTICAL);
                parentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                parentLayout.setClickable(false);
                parentLayout.setFocusable(false);
                parentLayoutChild = new LinearLayout(this);
                parentLayoutChild.setOrientation(LinearLayout.VERTICAL);
                parentLayoutChild.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                parentLayoutChild.setClickable(false);
                parentLayout.setFocusable(false);
                LinearLayout parentShortcutLayout = new LinearLayout(this);
                parentShortcutLayout.setOrientation(LinearLayout.VERTICAL);
                parentShortcutLayout.setClickable(false);
                parentShortcutLayout.setFocusable(false);
                parentShortcutLayout.setVisibility(View.GONE);
                LinearLayout shortcutChild = new LinearLayout(this);
                shortcutChild.setOrientation(LinearLayout.HORIZONTAL);
                shortcutChild.setClickable(false);
                shortcutChild.setFocusable(false);
                rankBar = new TextView(this);
                rankBar.setText(rank);
                // An empty rank gets no colour here. The checked or unchecked branch below sets
                // the rank colour again either way.
                if (!rank.equals(""))
                    rankBar.setTextColor(Color.parseColor(eventStore.getRankColor(rank)));
                rankBar.setWidth((int)(32 * density));
                rankBar.setTextSize(30);
                rankBar.setClickable(false);
                rankBar.setFocusable(false);
                rankBar.setGravity(Gravity.CENTER);
                // The text is shown twice. title is single-line and cut with an ellipsis;
                // ellipsizedTitle is the full text and starts hidden. ObjectiveRowListener
                // receives both along with the hidden button panel.
                title = new TextView(this);
                title.setText(objective);
                title.setTextSize(17);
                title.setTextColor(Color.parseColor("#EEEEEE"));
                title.setClickable(false);
                title.setFocusable(false);
                title.setSingleLine(true);
                title.setEllipsize(TruncateAt.END);
                title.setMinHeight((int)(29 * density));
                ellipsizedTitle = new TextView(this);
                ellipsizedTitle.setText(objective);
                ellipsizedTitle.setTextSize(17);
                ellipsizedTitle.setTextColor(Color.parseColor("#EEEEEE"));
                ellipsizedTitle.setClickable(false);
                ellipsizedTitle.setFocusable(false);
                ellipsizedTitle.setMinHeight((int)(29 * density));
                ellipsizedTitle.setVisibility(View.GONE);
                TextView dateText = new TextView(this);
                dateText.setText(resources.getString(R.string.registered_date) + eventStore.formatStoredDate(cursor.getString(cursor.getColumnIndexOrThrow("date"))));
                dateText.setTextColor(Color.parseColor("#7c7c7c"));
                dateText.setClickable(false);
                dateText.setFocusable(false);
                checkBox = new CheckBox(this);
                checkBox.setFocusable(false);
                shortcutButton = new Button(this);
                shortcutButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(42 * density)));
                shortcutButton.setText(resources.getString(R.string.shortcut));
                shortcutButton.setFocusable(false);
                editButton = new Button(this);
                editButton.setLayoutParams(new LinearLayout.LayoutParams(100, (int)(42 * density), 1));
                editButton.setText(resources.getString(R.string.edit));
                editButton.setFocusable(false);
                editButton.setCompoundDrawables(editDrawable, null, null, null);
                deleteButton = new Button(this);
                deleteButton.setLayoutParams(new LinearLayout.LayoutParams(100, (int)(42 * density), 1));
                deleteButton.setText(resources.getString(R.string.delete));
                deleteButton.setFocusable(false);
                deleteButton.setCompoundDrawables(deleteDrawable, null, null, null);
                objectiveSeparator = new ImageView(this);
                objectiveSeparator.setBackgroundColor(Color.parseColor("#2c2c2c"));
                objectiveSeparator.setMinimumHeight(1);
                parentLayoutChild.addView(title);
                parentLayoutChild.addView(ellipsizedTitle);
                parentLayoutChild.addView(dateText);
                shortcutChild.addView(editButton);
                shortcutChild.addView(deleteButton);
                parentShortcutLayout.addView(shortcutButton);
                parentShortcutLayout.addView(shortcutChild);
                parentLayout.addView(rankBar);
                parentLayout.addView(parentLayoutChild);
                parentLayout.addView(checkBox);
                
                shortcutLayout.addView(parentLayout);
                shortcutLayout.addView(parentShortcutLayout);
                objectiveLayout.addView(shortcutLayout);
                
                objectiveLayout.addView(objectiveSeparator);
                
                // The stored checked flag is applied while no listener is attached yet, so this
                // setChecked does not run ObjectiveRowCheckListener.
                if (cursor.getInt(cursor.getColumnIndexOrThrow("checked")) == 1) {
                    checkedObjectiveCount++;
                    checkBox.setChecked(true);
                }
                
                // Checked rows are drawn dark grey; unchecked ones get the rank colour, a light
                // title and a grey date.
                if (checkBox.isChecked()) {
                    rankBar.setTextColor(Color.parseColor("#4c4c4c"));
                    title.setTextColor(Color.parseColor("#4c4c4c"));
                    ellipsizedTitle.setTextColor(Color.parseColor("#4c4c4c"));
                    dateText.setTextColor(Color.parseColor("#4c4c4c"));
                } else {
                    rankBar.setTextColor(Color.parseColor(eventStore.getRankColor(rank)));
                    title.setTextColor(Color.parseColor("#EEEEEE"));
                    ellipsizedTitle.setTextColor(Color.parseColor("#EEEEEE"));
                    dateText.setTextColor(Color.parseColor("#7c7c7c"));
                }
                // Listeners are attached last, after the row's initial state is fixed. The check
                // box gets both a change listener and a click listener with the objective id.
                shortcutLayout.setOnClickListener(new ObjectiveRowListener(this, parentShortcutLayout, ellipsizedTitle, title));
                editButton.setOnClickListener(new ObjectiveEditListener(this, objectiveId));
                deleteButton.setOnClickListener(new ObjectiveDeleteListener(this, checkBox, objectiveId));
                shortcutButton.setOnClickListener(new ObjectiveShortcutListener(this, objectiveId));
                checkBox.setOnCheckedChangeListener(new ObjectiveRowCheckListener(this, rankBar, title, ellipsizedTitle, dateText, rank));
                checkBox.setOnClickListener(new ObjectiveCheckBoxClickListener(this, objectiveId, checkBox));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return objectiveCount;
    }
    
    /**
     * Adds the window controls around the schedule rows. An up-arrow line names the date three
     * months before startMillis and a down-arrow line the date three months after endMillis, wired
     * to PrevMonthListener and NextMonthListener. With results, the up line goes to index 1, under
     * the swap row and above the first header; without, it goes at the end, followed by a
     * no-results notice. The down line is always last.
     */
    private void addPeriodBar(int resultCount) {
        Calendar cal = Calendar.getInstance();
        LinearLayout.LayoutParams llp;
        TextView lastTextView;
        TextView nextTextView;
        
        Drawable arrowUpDrawable = getResources().getDrawable(R.drawable.dotted_arrow_up);
        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getIntrinsicWidth(), arrowUpDrawable.getIntrinsicHeight());
        Drawable arrowDownDrawable = getResources().getDrawable(R.drawable.dotted_arrow_down);
        arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getIntrinsicWidth(), arrowDownDrawable.getIntrinsicHeight());
        llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lastTextView = new TextView(this);
        lastTextView.setCompoundDrawables(arrowUpDrawable, null, null, null);
        cal.setTimeInMillis(startMillis);
        // Example: startMillis set by initDateRange is three months before today's midnight, so
        // this label names the day six months before today.
        cal.add(Calendar.MONTH, -3);
        // Calendar.MONTH counts from 0, hence the +1 before formatting.
        lastTextView.setText(resources.getString(R.string.showing_events_since_nDate, eventStore.formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))));
        lastTextView.setLayoutParams(llp);
        lastTextView.setGravity(Gravity.CENTER_VERTICAL);
        lastTextView.setMinHeight((int)(40 * density));
        lastTextView.setTextColor(Color.parseColor("#DFDFDF"));
        nextTextView = new TextView(this);
        nextTextView.setCompoundDrawables(arrowDownDrawable, null, null, null);
        cal.setTimeInMillis(endMillis);
        cal.add(Calendar.MONTH, 3);
        nextTextView.setText(resources.getString(R.string.showing_events_until_nDate, eventStore.formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))));
        nextTextView.setLayoutParams(llp);
        nextTextView.setGravity(Gravity.CENTER_VERTICAL);
        nextTextView.setMinHeight((int)(40 * density));
        nextTextView.setTextColor(Color.parseColor("#DFDFDF"));
        lastTextView.setOnClickListener(new PrevMonthListener(this));
        nextTextView.setOnClickListener(new NextMonthListener(this));
        // The caller passes results.size(), so this depends on collected items, not on the summed
        // row count.
        if (resultCount > 0) {
            resultLayout.addView(lastTextView, 1);
        } else {
            resultLayout.addView(lastTextView, resultLayout.getChildCount());
        }
        TextView noScheduleTextView = new TextView(this);
        noScheduleTextView.setGravity(Gravity.CENTER_VERTICAL);
        noScheduleTextView.setTextColor(Color.parseColor("#a5a5a5"));
        noScheduleTextView.setText(resources.getString(R.string.no_result_within_that_period));
        noScheduleTextView.setMinHeight((int)(32 * density));
        if (resultCount == 0) {
            resultLayout.addView(noScheduleTextView);
        }
        resultLayout.addView(nextTextView, resultLayout.getChildCount());
    }
    
    /**
     * Clears valueLayout, adds one expandable row per matching value and returns the row count.
     * Value rows have no rank bar and no check box, so the delete listener gets only the id.
     */
    final int loadValues(String keyword) {
        valueLayout.removeAllViews();
        Cursor cursor = HolidayDatabase.getInstance(this).searchValues(keyword);
        int valueCount = cursor.getCount();
        if (valueCount > 0) {
            float density = getResources().getDisplayMetrics().density;
            int valueId;
            String value;
            LinearLayout parentLayoutChild;
            LinearLayout shortcutLayout;
            LinearLayout parentShortcutLayout;
            LinearLayout parentLayout;
            TextView title;
            TextView ellipsizedTitle;
            TextView dateText;
            Button shortcutButton;
            
            Drawable editDrawable = getResources().getDrawable(R.drawable.edit_box);
            editDrawable.setBounds(0, 0, editDrawable.getIntrinsicWidth(), editDrawable.getIntrinsicHeight());
            Drawable deleteDrawable = getResources().getDrawable(R.drawable.x);
            deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
            
            if (currentCategory == 15) {
                Drawable valueDrawable = getResources().getDrawable(R.drawable.psivory);
                valueDrawable.setBounds(0, 0, valueDrawable.getIntrinsicWidth(), valueDrawable.getIntrinsicHeight());
                
                TextView valueBar = new TextView(this);
                valueBar.setCompoundDrawables(valueDrawable, null, null, null);
                valueBar.setText(resources.getString(R.string.value));
                valueBar.setTextSize(12 * density);
                valueBar.setTextColor(Color.parseColor("#EEEEEE"));
                valueBar.setGravity(Gravity.CENTER_VERTICAL);
                valueBar.setMinWidth(valueBar.getWidth());
                valueBar.setPadding((int)(2 * density), (int)(8 * density), 0, (int)(3 * density));
                ImageView dummyForValuePrefix = new ImageView(this);
                dummyForValuePrefix.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(1.5f * density)));
                dummyForValuePrefix.setBackgroundColor(Color.parseColor("#33b5e5"));
                valueLayout.addView(valueBar);
                valueLayout.addView(dummyForValuePrefix);
            }
            
            // Read from the current row without moveToFirst, so searchValues must return its
            // cursor on the first row.
            do {
                valueId = cursor.getInt(cursor.getColumnIndex("id"));
                value = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                if (value.equals(""))
                    value = resources.getString(R.string.no_title_with_parentheses);
                
                shortcutLayout = new LinearLayout(this);
                shortcutLayout.setOrientation(LinearLayout.VERTICAL);
                shortcutLayout.setBackgroundResource(android.R.drawable.list_selector_background);
                shortcutLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                shortcutLayout.setClickable(true);
                shortcutLayout.setFocusable(true);
                parentLayout = new LinearLayout(this);
                parentLayout.setOrientation(LinearLayout.HORIZONTAL);
                parentLayout.setGravity(Gravity.CENTER_VERTICAL);
                parentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                parentLayout.setClickable(false);
                parentLayout.setFocusable(false);
                parentLayoutChild = new LinearLayout(this);
                parentLayoutChild.setOrientation(LinearLayout.VERTICAL);
                parentLayoutChild.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                parentLayoutChild.setClickable(false);
                parentLayout.setFocusable(false);
                parentShortcutLayout = new LinearLayout(this);
                parentShortcutLayout.setOrientation(LinearLayout.VERTICAL);
                parentShortcutLayout.setClickable(false);
                parentShortcutLayout.setFocusable(false);
                parentShortcutLayout.setVisibility(View.GONE);
                LinearLayout shortcutChild = new LinearLayout(this);
                shortcutChild.setOrientation(LinearLayout.HORIZONTAL);
                shortcutChild.setClickable(false);
                shortcutChild.setFocusable(false);
                title = new TextView(this);
                title.setText(value);
                title.setTextSize(17);
                title.setTextColor(Color.parseColor("#EEEEEE"));
                title.setClickable(false);
                title.setFocusable(false);
                title.setSingleLine(true);
                title.setEllipsize(TruncateAt.END);
                title.setMinHeight((int)(29 * density));
                ellipsizedTitle = new TextView(this);
                ellipsizedTitle.setText(value);
                ellipsizedTitle.setTextSize(17);
                ellipsizedTitle.setTextColor(Color.parseColor("#EEEEEE"));
                ellipsizedTitle.setClickable(false);
                ellipsizedTitle.setFocusable(false);
                ellipsizedTitle.setMinHeight((int)(29 * density));
                ellipsizedTitle.setVisibility(View.GONE);
                dateText = new TextView(this);
                dateText.setText(resources.getString(R.string.registered_date) + eventStore.formatStoredDate(cursor.getString(cursor.getColumnIndexOrThrow("date"))));
                dateText.setTextColor(Color.parseColor("#7c7c7c"));
                dateText.setClickable(false);
                dateText.setFocusable(false);
                shortcutButton = new Button(this);
                shortcutButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(42 * density)));
                shortcutButton.setText(resources.getString(R.string.shortcut));
                shortcutButton.setFocusable(false);
                final Button editButton = new Button(this);
                editButton.setLayoutParams(new LinearLayout.LayoutParams(100, (int)(42 * density), 1));
                editButton.setText(resources.getString(R.string.edit));
                editButton.setFocusable(false);
                editButton.setCompoundDrawables(editDrawable, null, null, null);
                final Button deleteButton = new Button(this);
                deleteButton.setLayoutParams(new LinearLayout.LayoutParams(100, (int)(42 * density), 1));
                deleteButton.setText(resources.getString(R.string.delete));
                deleteButton.setFocusable(false);
                deleteButton.setCompoundDrawables(deleteDrawable, null, null, null);
                final ImageView separator = new ImageView(this);
                separator.setBackgroundColor(Color.parseColor("#2c2c2c"));
                separator.setMinimumHeight(1);
                parentLayoutChild.addView(title);
                parentLayoutChild.addView(ellipsizedTitle);
                parentLayoutChild.addView(dateText);
                shortcutChild.addView(editButton);
                shortcutChild.addView(deleteButton);
                parentShortcutLayout.addView(shortcutButton);
                parentShortcutLayout.addView(shortcutChild);
                parentLayout.addView(parentLayoutChild);
                
                shortcutLayout.addView(parentLayout);
                shortcutLayout.addView(parentShortcutLayout);
                valueLayout.addView(shortcutLayout);
                valueLayout.addView(separator);
                shortcutLayout.setOnClickListener(new ValueRowListener(this, parentShortcutLayout, ellipsizedTitle, title));
                editButton.setOnClickListener(new ValueEditListener(this, valueId));
                deleteButton.setOnClickListener(new ValueDeleteListener(this, valueId));
                shortcutButton.setOnClickListener(new ValueShortcutListener(this, valueId));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return valueCount;
    }
    
    /**
     * Sets the localised hint and back label. onCreate calls it after bindViews, which must have
     * set both fields.
     */
    private void setLabels() {
        keywordField.setHint(resources.getString(R.string.keyword));
        backButton.setText(resources.getString(R.string.back));
    }
    
    /**
     * Clears memoLayout, adds one expandable row per matching memo and returns the row count.
     * checkedMemoCount ends as the number of memos stored as checked. Rows show the registered
     * date and time, and there is no rank bar.
     */
    final int loadMemos(String keyword) {
        memoLayout.removeAllViews();
        checkedMemoCount = 0;
        Cursor cursor = HolidayDatabase.getInstance(this).searchMemos(keyword);
        int memoCount = cursor.getCount();
        if (memoCount > 0) {
            float density = getResources().getDisplayMetrics().density;
            int memoId;
            String memoTitle;
            LinearLayout parentLayoutChild;
            LinearLayout shortcutLayout;
            LinearLayout parentShortcutLayout;
            LinearLayout parentLayout;
            TextView title;
            TextView ellipsizedTitle;
            CheckBox checkBox;
            Button shortcutButton;
            Button editButton;
            Button deleteButton;
            ImageView memoSeparator;
            
            Drawable editDrawable = getResources().getDrawable(R.drawable.edit_box);
            editDrawable.setBounds(0, 0, editDrawable.getIntrinsicWidth(), editDrawable.getIntrinsicHeight());
            Drawable deleteDrawable = getResources().getDrawable(R.drawable.x);
            deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
            
            if (currentCategory == 15) {
                Drawable memoDrawable = getResources().getDrawable(R.drawable.stickies);
                memoDrawable.setBounds(0, 0, memoDrawable.getIntrinsicWidth(), memoDrawable.getIntrinsicHeight());
                
                TextView memoBar = new TextView(this);
                memoBar.setCompoundDrawables(memoDrawable, null, null, null);
                memoBar.setText(resources.getString(R.string.memo));
                memoBar.setTextSize(12 * density);
                memoBar.setTextColor(Color.parseColor("#EEEEEE"));
                memoBar.setGravity(Gravity.CENTER_VERTICAL);
                memoBar.setMinWidth(memoBar.getWidth());
                memoBar.setPadding((int)(2 * density), (int)(8 * density), 0, (int)(3 * density));
                ImageView dummyForMemoPrefix = new ImageView(this);
                dummyForMemoPrefix.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(1.5f * density)));
                dummyForMemoPrefix.setBackgroundColor(Color.parseColor("#33b5e5"));
                memoLayout.addView(memoBar);
                memoLayout.addView(dummyForMemoPrefix);
            }
            
            // Read from the current row without moveToFirst, so searchMemos must return its cursor
            // on the first row.
            do {
                memoId = cursor.getInt(cursor.getColumnIndex("id"));
                memoTitle = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                if (memoTitle.equals(""))
                    memoTitle = resources.getString(R.string.no_title_with_parentheses);
                
                shortcutLayout = new LinearLayout(this);
                shortcutLayout.setOrientation(LinearLayout.VERTICAL);
                shortcutLayout.setBackgroundResource(android.R.drawable.list_selector_background);
                shortcutLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                shortcutLayout.setClickable(true);
                shortcutLayout.setFocusable(true);
                parentLayout = new LinearLayout(this);
                parentLayout.setOrientation(LinearLayout.HORIZONTAL);
                parentLayout.setGravity(Gravity.CENTER_VERTICAL);
                parentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                parentLayout.setClickable(false);
                parentLayout.setFocusable(false);
                parentLayoutChild = new LinearLayout(this);
                parentLayoutChild.setOrientation(LinearLayout.VERTICAL);
                parentLayoutChild.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                parentLayoutChild.setClickable(false);
                parentLayout.setFocusable(false);
                parentShortcutLayout = new LinearLayout(this);
                parentShortcutLayout.setOrientation(LinearLayout.VERTICAL);
                parentShortcutLayout.setClickable(false);
                parentShortcutLayout.setFocusable(false);
                parentShortcutLayout.setVisibility(View.GONE);
                LinearLayout shortcutChild = new LinearLayout(this);
                shortcutChild.setOrientation(LinearLayout.HORIZONTAL);
                shortcutChild.setClickable(false);
                shortcutChild.setFocusable(false);
                title = new TextView(this);
                title.setText(memoTitle);
                title.setTextSize(17);
                title.setTextColor(Color.parseColor("#EEEEEE"));
                title.setClickable(false);
                title.setFocusable(false);
                title.setSingleLine(true);
                title.setEllipsize(TruncateAt.END);
                title.setMinHeight((int)(29 * density));
                ellipsizedTitle = new TextView(this);
                ellipsizedTitle.setText(memoTitle);
                ellipsizedTitle.setTextSize(17);
                ellipsizedTitle.setTextColor(Color.parseColor("#EEEEEE"));
                ellipsizedTitle.setClickable(false);
                ellipsizedTitle.setFocusable(false);
                ellipsizedTitle.setMinHeight((int)(29 * density));
                ellipsizedTitle.setVisibility(View.GONE);
                TextView dateText = new TextView(this);
                // The registered line joins the formatted stored date and time with a space, and
                // both columns are read from the same row.
                dateText.setText(resources.getString(R.string.registered_date) + eventStore.formatStoredDate(cursor.getString(cursor.getColumnIndexOrThrow("date"))) + " " + eventStore.formatStoredTime(cursor.getString(cursor.getColumnIndexOrThrow("time"))));
                dateText.setTextColor(Color.parseColor("#7c7c7c"));
                dateText.setClickable(false);
                dateText.setFocusable(false);
                checkBox = new CheckBox(this);
                checkBox.setFocusable(false);
                shortcutButton = new Button(this);
                shortcutButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(42 * density)));
                shortcutButton.setText(resources.getString(R.string.shortcut));
                shortcutButton.setFocusable(false);
                editButton = new Button(this);
                editButton.setLayoutParams(new LinearLayout.LayoutParams(100, (int)(42 * density), 1));
                editButton.setText(resources.getString(R.string.edit));
                editButton.setFocusable(false);
                editButton.setCompoundDrawables(editDrawable, null, null, null);
                deleteButton = new Button(this);
                deleteButton.setLayoutParams(new LinearLayout.LayoutParams(100, (int)(42 * density), 1));
                deleteButton.setText(resources.getString(R.string.delete));
                deleteButton.setFocusable(false);
                deleteButton.setCompoundDrawables(deleteDrawable, null, null, null);
                memoSeparator = new ImageView(this);
                memoSeparator.setBackgroundColor(Color.parseColor("#2c2c2c"));
                memoSeparator.setMinimumHeight(1);
                parentLayoutChild.addView(title);
                parentLayoutChild.addView(ellipsizedTitle);
                parentLayoutChild.addView(dateText);
                shortcutChild.addView(editButton);
                shortcutChild.addView(deleteButton);
                parentShortcutLayout.addView(shortcutButton);
                parentShortcutLayout.addView(shortcutChild);
                parentLayout.addView(parentLayoutChild);
                parentLayout.addView(checkBox);
                
                shortcutLayout.addView(parentLayout);
                shortcutLayout.addView(parentShortcutLayout);
                memoLayout.addView(shortcutLayout);
                memoLayout.addView(memoSeparator);
                
                // The flag is applied before the listeners are attached, so MemoCheckListener does
                // not run for the initial state.
                if (cursor.getInt(cursor.getColumnIndexOrThrow("checked")) == 1) {
                    checkedMemoCount++;
                    checkBox.setChecked(true);
                }
                
                if (checkBox.isChecked()) {
                    title.setTextColor(Color.parseColor("#4c4c4c"));
                    ellipsizedTitle.setTextColor(Color.parseColor("#4c4c4c"));
                    dateText.setTextColor(Color.parseColor("#4c4c4c"));
                } else {
                    title.setTextColor(Color.parseColor("#EEEEEE"));
                    ellipsizedTitle.setTextColor(Color.parseColor("#EEEEEE"));
                    dateText.setTextColor(Color.parseColor("#7c7c7c"));
                }
                shortcutLayout.setOnClickListener(new MemoRowListener(this, parentShortcutLayout, ellipsizedTitle, title));
                editButton.setOnClickListener(new MemoEditListener(this, memoId));
                deleteButton.setOnClickListener(new MemoDeleteListener(this, checkBox, memoId));
                shortcutButton.setOnClickListener(new MemoShortcutListener(this, memoId));
                checkBox.setOnCheckedChangeListener(new MemoCheckListener(this, title, ellipsizedTitle, dateText));
                checkBox.setOnClickListener(new MemoCheckClickListener(this, memoId, checkBox));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return memoCount;
    }
    
    /**
     * Must run after bindViews, since it configures the category layouts and dialogs created
     * there. It stores density for all row builders and loads the saved search category, updating
     * the icon to match.
     */
    private void initLayouts() {
        density = getResources().getDisplayMetrics().density;
        scheduleLayout.setOrientation(LinearLayout.VERTICAL);
        objectiveLayout.setOrientation(LinearLayout.VERTICAL);
        valueLayout.setOrientation(LinearLayout.VERTICAL);
        memoLayout.setOrientation(LinearLayout.VERTICAL);
        anniversaryLayout.setOrientation(LinearLayout.VERTICAL);
        
        Cursor cursor = SettingsStore.getInstance(this).getSettings();
        // Reads without moveToFirst, so getSettings must return a cursor already on its row. With
        // no row, searchCategory keeps its default 15 and the icon is left as the layout set it.
        if (cursor.getCount() > 0) {
            searchCategory = cursor.getInt(cursor.getColumnIndexOrThrow("searchCategory"));
            updateCategoryIcon();
        }
        searchDialog.setMessage(resources.getString(R.string.searching) + "...");
        refreshDialog.setMessage(resources.getString(R.string.refreshing_the_list) + "...");
    }
    
    /**
     * The searchAnniversaries cursor supplies only the returned count and decides whether a block
     * is built. The rows themselves come from the HolidayFinder lists, read by the same index.
     * Each row has two shortcut buttons plus edit and delete in its hidden panel.
     */
    final int loadAnniversaries(String keyword) {
        anniversaryLayout.removeAllViews();
        Cursor cursor = HolidayDatabase.getInstance(this).searchAnniversaries(keyword);
        int anniversariesCount = cursor.getCount();
        if (anniversariesCount > 0) {
            float density = getResources().getDisplayMetrics().density;
            int anniversaryId;
            String description;
            String dateCol;
            LinearLayout parentLayoutChild;
            LinearLayout shortcutLayout;
            LinearLayout parentShortcutLayout;
            LinearLayout parentLayout;
            TextView title;
            TextView ellipsizedTitle;
            TextView dateText;
            Button shortcutButton;
            Button editButton;
            Button deleteButton;
            ImageView separator;
            
            Drawable editDrawable = getResources().getDrawable(R.drawable.edit_box);
            editDrawable.setBounds(0, 0, editDrawable.getIntrinsicWidth(), editDrawable.getIntrinsicHeight());
            Drawable deleteDrawable = getResources().getDrawable(R.drawable.x);
            deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
            
            if (currentCategory == 15) {
                Drawable anniversaryDrawable = getResources().getDrawable(R.drawable.image_ready_couleur);
                anniversaryDrawable.setBounds(0, 0, anniversaryDrawable.getIntrinsicWidth(), anniversaryDrawable.getIntrinsicHeight());
                
                TextView anniversaryBar = new TextView(this);
                anniversaryBar.setCompoundDrawables(anniversaryDrawable, null, null, null);
                anniversaryBar.setText(resources.getString(R.string.anniversary));
                anniversaryBar.setTextSize(12 * density);
                anniversaryBar.setTextColor(Color.parseColor("#EEEEEE"));
                anniversaryBar.setGravity(Gravity.CENTER_VERTICAL);
                anniversaryBar.setMinWidth(anniversaryBar.getWidth());
                anniversaryBar.setPadding((int)(2 * density), (int)(8 * density), 0, (int)(3 * density));
                ImageView dummyForAnniversaryPrefix = new ImageView(this);
                dummyForAnniversaryPrefix.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(1.5f * density)));
                dummyForAnniversaryPrefix.setBackgroundColor(Color.parseColor("#33b5e5"));
                anniversaryLayout.addView(anniversaryBar);
                anniversaryLayout.addView(dummyForAnniversaryPrefix);
            }
            
            HolidayFinder hf = new HolidayFinder(this);
            hf.search(keyword);
            // hf.ids and hf.entries are walked together, so entry i must belong to id i.
            for (int i = 0; i < hf.ids.size(); i++) {
                anniversaryId = (Integer) hf.ids.get(i);
                description = ((HolidayEntry)hf.entries.get(i)).title;
                dateCol = ((HolidayEntry)hf.entries.get(i)).dateText;

                shortcutLayout = new LinearLayout(this);
                shortcutLayout.setOrientation(LinearLayout.VERTICAL);
                shortcutLayout.setBackgroundResource(android.R.drawable.list_selector_background);
                shortcutLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                shortcutLayout.setClickable(true);
                shortcutLayout.setFocusable(true);
                parentLayout = new LinearLayout(this);
                parentLayout.setOrientation(LinearLayout.HORIZONTAL);
                parentLayout.setGravity(Gravity.CENTER_VERTICAL);
                parentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                parentLayout.setClickable(false);
                parentLayout.setFocusable(false);
                parentLayoutChild = new LinearLayout(this);
                parentLayoutChild.setOrientation(LinearLayout.VERTICAL);
                parentLayoutChild.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                parentLayoutChild.setClickable(false);
                parentLayout.setFocusable(false);
                parentShortcutLayout = new LinearLayout(this);
                parentShortcutLayout.setOrientation(LinearLayout.VERTICAL);
                parentShortcutLayout.setClickable(false);
                parentShortcutLayout.setFocusable(false);
                parentShortcutLayout.setVisibility(View.GONE);
                LinearLayout shortcutChild = new LinearLayout(this);
                shortcutChild.setOrientation(LinearLayout.HORIZONTAL);
                shortcutChild.setClickable(false);
                shortcutChild.setFocusable(false);
                title = new TextView(this);
                title.setText(description);
                title.setTextSize(17);
                title.setTextColor(Color.parseColor("#EEEEEE"));
                title.setClickable(false);
                title.setFocusable(false);
                title.setSingleLine(true);
                title.setEllipsize(TruncateAt.END);
                title.setMinHeight((int)(29 * density));
                ellipsizedTitle = new TextView(this);
                ellipsizedTitle.setText(description);
                ellipsizedTitle.setTextSize(17);
                ellipsizedTitle.setTextColor(Color.parseColor("#EEEEEE"));
                ellipsizedTitle.setClickable(false);
                ellipsizedTitle.setFocusable(false);
                ellipsizedTitle.setMinHeight((int)(29 * density));
                ellipsizedTitle.setVisibility(View.GONE);
                dateText = new TextView(this);
                // dateText is parsed as HTML, so markup in the finder's date text is rendered.
                dateText.setText(Html.fromHtml(dateCol));
                dateText.setTextColor(Color.parseColor("#7c7c7c"));
                dateText.setClickable(false);
                dateText.setFocusable(false);
                dateText.setGravity(Gravity.RIGHT);
                shortcutButton = new Button(this);
                shortcutButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(42 * density)));
                shortcutButton.setText(resources.getString(R.string.shortcut_to_recent_anniversary_of_calendar_view));
                Button singleShortcutButton = new Button(this);
                singleShortcutButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(42 * density)));
                singleShortcutButton.setText(resources.getString(R.string.shortcut_to_anniversary_view));
                singleShortcutButton.setFocusable(false);
                editButton = new Button(this);
                editButton.setLayoutParams(new LinearLayout.LayoutParams(100, (int)(42 * density), 1));
                editButton.setText(resources.getString(R.string.edit));
                editButton.setFocusable(false);
                editButton.setCompoundDrawables(editDrawable, null, null, null);
                deleteButton = new Button(this);
                deleteButton.setLayoutParams(new LinearLayout.LayoutParams(100, (int)(42 * density), 1));
                deleteButton.setText(resources.getString(R.string.delete));
                deleteButton.setFocusable(false);
                deleteButton.setCompoundDrawables(deleteDrawable, null, null, null);
                separator = new ImageView(this);
                separator.setBackgroundColor(Color.parseColor("#2c2c2c"));
                separator.setMinimumHeight(1);
                parentLayoutChild.addView(title);
                parentLayoutChild.addView(ellipsizedTitle);
                parentLayoutChild.addView(dateText);
                shortcutChild.addView(editButton);
                shortcutChild.addView(deleteButton);
                parentShortcutLayout.addView(shortcutButton);
                parentShortcutLayout.addView(singleShortcutButton);
                parentShortcutLayout.addView(shortcutChild);
                parentLayout.addView(parentLayoutChild);
                
                shortcutLayout.addView(parentLayout);
                shortcutLayout.addView(parentShortcutLayout);
                anniversaryLayout.addView(shortcutLayout);
                anniversaryLayout.addView(separator);
                shortcutLayout.setOnClickListener(new AnniversaryRowListener(this, parentShortcutLayout, ellipsizedTitle, title));
                editButton.setOnClickListener(new AnniversaryEditListener(this, anniversaryId));
                deleteButton.setOnClickListener(new AnniversaryDeleteListener(this, anniversaryId));
                singleShortcutButton.setOnClickListener(new AnniversaryViewListener(this, anniversaryId));
                shortcutButton.setOnClickListener(new AnniversaryShortcutListener(this, anniversaryId));
            }
        }
        cursor.close();
        return anniversariesCount;
    }
    
    /**
     * The activity handles clicks on the category picker, clear, back, voice and search controls
     * itself. Typing goes to KeywordWatcher, and the keyboard's action key goes to onEditorAction.
     */
    private void setListeners() {
        categoryLayout.setOnClickListener(this);
        KeywordWatcher keywordWatcher = new KeywordWatcher(this);
        keywordField.addTextChangedListener(keywordWatcher);
        keywordField.setOnEditorActionListener(this);
        clearKeywordButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backButton.setOnTouchListener(this);
        voiceButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }
    
    /**
     * Returns true when the field is empty, after showing a prompt. Otherwise it fills any unset
     * window bounds and starts a new search. The scroll view and result layout are emptied first,
     * so the old results disappear while the dialog is up.
     */
    private boolean submitKeyword() {
        boolean isInputKeywordEmpty = false;
        resultScroll.removeAllViews();
        resultLayout.removeAllViews();
        if (!keywordField.getText().toString().equals("")) {
            initDateRange();
            runSearch(true);
        } else {
            Toast.makeText(this, resources.getString(R.string.please_input_keyword), Toast.LENGTH_SHORT).show();
            isInputKeywordEmpty = true;
        }
        return isInputKeywordEmpty;
    }

    /**
     * Shows the icon for searchCategory. Values outside 10 to 15 leave the current icon unchanged.
     */
    final void updateCategoryIcon() {
        switch(searchCategory) {
        case 10:
            categoryIcon.setImageResource(R.drawable.summary_with_shadow_45x45);
            break;
        case 11:
            categoryIcon.setImageResource(R.drawable.safariblue_45x45);
            break;
        case 12:
            categoryIcon.setImageResource(R.drawable.psivory_45x45);
            break;
        case 13:
            categoryIcon.setImageResource(R.drawable.stickies_with_shadow_45x45);
            break;
        case 14:
            categoryIcon.setImageResource(R.drawable.image_ready_couleur_with_shadow_45x45);
            break;
        case 15:
            categoryIcon.setImageResource(R.drawable.minibooksicon_45x45);
            break;
        }
    }
    
    /**
     * Example: run at 15:20 on some day, the calendar first drops to 00:00 of that day, then moves
     * back 3 months for startMillis. It then moves forward 6 months from there, 3 months after
     * today, for endMillis. Calendar.add clamps the day to the target month's last day when
     * needed, and bounds already set are kept.
     */
    private void initDateRange() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MONTH, -3);
        if (startMillis == -1)
            startMillis = cal.getTimeInMillis();
        cal.add(Calendar.MONTH, 6);
        if (endMillis == -1)
            endMillis = cal.getTimeInMillis();
    }
    
    /**
     * Redraws the current keyword and category synchronously. Steps: load, swap row, schedule rows
     * and period bar (schedule categories only), then the other category blocks. The other blocks
     * are appended only when the total count is above zero, and resultLayout goes back into the
     * scroll view last.
     */
    public void refreshResults() {
        resultScroll.removeAllViews();
        resultLayout.removeAllViews();
        int schedulesCount = loadCategory(false);
        addSwapRow(keyword);
        // Schedule items live in results, not in a layout, so they are drawn here only for the
        // schedules and all-categories searches.
        if (currentCategory == 10 || currentCategory == 15) {
            addResultRows(sortWay);
            
            if (sortWay == 0) {
                addPeriodBar(results.size());
            }
        }
        if (schedulesCount > 0) {
            resultLayout.addView(objectiveLayout);
            resultLayout.addView(valueLayout);
            resultLayout.addView(memoLayout);
            resultLayout.addView(anniversaryLayout);
        }
        resultScroll.addView(resultLayout);
    }
    
    /**
     * Request 0 is voice input. Requests 1 to 4 come back from edits: they redraw, set endThis,
     * mark the matching refresh flag on seint and return it as RESULT_OK. Nothing happens unless
     * resultCode is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 0:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Inserts the first recognition result at the saved caret. Example: text ab with
                // voiceCursorPos 1 and result X gives aXb, and the selection moves to 2, just
                // after the insert.
                keywordField.setText(keywordField.getText().toString().substring(0, voiceCursorPos) + data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0) + keywordField.getText().toString().substring(voiceCursorPos));
                keywordField.setSelection(voiceCursorPos + data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0).toString().length());
                imm.showSoftInput(keywordField, 0);
                break;
            case 1:
                refreshResults();
                // endThis stops the back button from later replacing this OK result with
                // RESULT_CANCELED.
                endThis = true;
                seint.putExtra("needToRefreshMemo", true);
                setResult(RESULT_OK, seint);
                break;
            case 2:
                refreshResults();
                endThis = true;
                seint.putExtra("needToRefreshWorth", true);
                setResult(RESULT_OK, seint);
                break;
            case 3:
                refreshResults();
                endThis = true;
                seint.putExtra("needToRefreshPurpose", true);
                setResult(RESULT_OK, seint);
                break;
            case 4:
                refreshResults();
                endThis = true;
                seint.putExtra("needToRefreshSchedule", true);
                setResult(RESULT_OK, seint);
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.linearLayoutCategory:
            CategoryPicker categoryPicker = new CategoryPicker(this, v);
            categoryPicker.show();
            break;
        case R.id.imageViewDeleteKeyword:
            keywordField.setText("");
            clearKeywordButton.setVisibility(View.GONE);
            break;
        case R.id.imageViewSearch:
            submitKeyword();
            break;
        case R.id.imageViewVoice:
            // Saves the caret before leaving the screen, because the recognizer activity returns
            // through onActivityResult.
            voiceCursorPos = keywordField.getSelectionStart();
            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            final PackageManager pm = getPackageManager();
            final List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
            // Starts recognition only if some installed activity handles the speech intent.
            // Otherwise it shows a short toast.
            if (list.size() != 0) {
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                i.putExtra(RecognizerIntent.EXTRA_PROMPT, resources.getString(R.string.input_keyword));
                startActivityForResult(i, 0);
            } else
                Toast.makeText(this, "Recognizer not present", Toast.LENGTH_SHORT).show();
            break;
        case R.id.textViewBack:
            // If no edit already set an OK result, the activity returns RESULT_CANCELED with seint
            // before finishing.
            exit = true;
            if (!endThis)
                setResult(RESULT_CANCELED, seint);
            this.finish();
            break;
        }
    }
    
    /**
     * requestWindowFeature must come before setContentView. The views are bound before labels,
     * layouts and listeners are set up, because each later step uses fields bindViews fills.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search);
        
        resources = getResources();
        editDrawable = getResources().getDrawable(R.drawable.edit_box);
        deleteDrawable = getResources().getDrawable(R.drawable.x);
        mapDrawable = getResources().getDrawable(R.drawable.map_app);
        syncIcon = getResources().getDrawable(R.drawable.ic_popup_sync_23x23);
        reminderIcon = getResources().getDrawable(R.drawable.ic_popup_reminder_23x23);
        editDrawable.setBounds(0, 0, editDrawable.getIntrinsicWidth(), editDrawable.getIntrinsicHeight());
        deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());
        mapDrawable.setBounds(0, 0, mapDrawable.getIntrinsicWidth(), mapDrawable.getIntrinsicHeight());
        syncIcon.setBounds(0, 0, syncIcon.getIntrinsicWidth(), syncIcon.getIntrinsicHeight());
        reminderIcon.setBounds(0, 0, reminderIcon.getIntrinsicWidth(), reminderIcon.getIntrinsicHeight());
        // finish does not return from onCreate, so the rest of the setup still runs before the
        // activity closes.
        if (seint.getBooleanExtra("endThis", false)) {
            this.finish();
        }
        eventStore = new CalendarRefresher(this);
        headerList = new ArrayList();
        bodyList = new ArrayList();
        bindViews();
        setLabels();
        initLayouts();
        setListeners();
    }
    
    /**
     * After the framework teardown, the whole decor view tree is passed to ViewCleaner.release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewCleaner.release(getWindow().getDecorView());
    }
    
    /**
     * Only the keyword field's search action submits. Returning submitKeyword's result consumes
     * the action when the field is empty, and leaves it unconsumed after a search starts.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
        case R.id.EditTextKeyword:
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                return submitKeyword();
            }
        }
        return false;
    }
    
    /**
     * Another screen can ask this running instance to redraw with the needToRefreshSearchList
     * extra, without starting a new search.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("needToRefreshSearchList", false)) {
            refreshResults();
        }
    }
    
    /**
     * Greys the back text while pressed and clears it on release or when the finger slides off. On
     * ACTION_UP the break leaves only the inner switch, so control falls into default and returns
     * false, letting the click listener run the back action.
     */
    @Override
    public boolean onTouch(View v, MotionEvent evt) {
        switch (v.getId()) {
        case R.id.textViewBack:
            switch(evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(Color.GRAY);
                return super.onTouchEvent(evt);
            case MotionEvent.ACTION_UP:
                v.setBackgroundDrawable(null);
                break;
            case MotionEvent.ACTION_MOVE:
                // The view is no longer pressed once the finger moves off it, so the highlight is
                // cleared and the move is consumed.
                if (!v.isPressed()) {
                    v.setBackgroundDrawable(null);
                    return true;
                }
                return false;
            }
        default:
            return false;
        }
    }
    
    /**
     * Binds the header and scroll views from the layout and creates the five category containers
     * in code. The two progress dialogs are made non-cancelable, so the user cannot dismiss them
     * while a search runs.
     */
    private void bindViews() {
        categoryLayout = (LinearLayout) findViewById(R.id.linearLayoutCategory);
        resultLayout = (LinearLayout) findViewById(R.id.linearLayoutResult);
        scheduleLayout = new LinearLayout(this);
        objectiveLayout = new LinearLayout(this);
        valueLayout = new LinearLayout(this);
        memoLayout = new LinearLayout(this);
        anniversaryLayout = new LinearLayout(this);
        categoryIcon = (ImageView) findViewById(R.id.imageViewCategory);
        keywordField = (EditText) findViewById(R.id.EditTextKeyword);
        clearKeywordButton = (ImageView) findViewById(R.id.imageViewDeleteKeyword);
        searchButton = (ImageView) findViewById(R.id.imageViewSearch);
        voiceButton = (ImageView) findViewById(R.id.imageViewVoice);
        backButton = (TextView) findViewById(R.id.textViewBack);
        resultScroll = (ScrollView) findViewById(R.id.scrollViewResult);
        searchDialog = new ProgressDialog(this);
        searchDialog.setCancelable(false);
        refreshDialog = new ProgressDialog(this);
        refreshDialog.setCancelable(false);
    }
}
