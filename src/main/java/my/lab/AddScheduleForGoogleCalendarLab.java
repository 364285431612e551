/*
 * Adds or edits one event in the Android calendar provider. onCreate reads the launching intent,
 * builds the views and theme, then calls loadEventData when READ_CALENDAR is granted.
 * loadEventData fills the form either from SettingDatabase defaults (add) or from the event's
 * provider row, reminders and attendees (edit), and then records a saved* snapshot that
 * hasUnsavedChanges compares against. The start and end are kept in startCal and endCal; four
 * infinite pagers, picker dialogs and onActivityResult write them, and the sync helpers keep the
 * start from passing the end. The add/edit button calls saveEvent, which chooses the write by
 * updateRepeatEventCategory and then calls saveReminders and saveGuests. Colors the provider can't
 * hold go to a Room table.
 */
package my.lab;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.speech.RecognizerIntent;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.core.widget.CompoundButtonCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import my.frank.BaseAdActivity;
import app.inputform.ColoredSpinnerAdapter;
import my.Frank.R;
import my.frank.schedule.edit.view.DialogFragmentSetRepeat;
import app.calendar3.TitlePriorityParser;
import app.reminder.EventAlarmScheduler;
import my.Frank.util.AlarmRowFactory;
import app.calendar3.AnimationHelper;
import app.calendar3.DateTextFormatter;
import app.calendar3.LunarDate;
import app.tooltip.ViewUtils;
import app.calendar3.AppWidgetRefreshKt;
import app.calendar3.DateUtilsKt;
import app.calendar3.EventLinePrefs;
import app.calendar3.ViewUnitsKt;
import app.widget.CalendarColorPalette;
import my.frank.schedule.edit.view.CalendarColorPaletteFactory;
import my.model.CalendarColorItem;
import my.frank.pickers.DatePickerDialogMaterial;
import notify.reminder.ReminderTimeDialog;
import my.frank.pickers.TimePickerDialogMaterial;
import my.db.RoomDatabaseNonBackupData;
import app.data.TaskCheckedListDao;
import app.data.TaskCheckedListForGoogleCalendar;
import my.db.SettingDatabase;
import my.colorpicker.ColorPickerDialog;
import app.calendar3.WidgetColorScheme;
import my.frank.pager.InfiniteViewPager;
import my.frank.pager.dateTime.DateButtonFragment;
import datetime.pager.DatePagerAdapter;
import datetime.pager.DatePickerListener;
import my.frank.pager.dateTime.TimeButtonFragment;
import datetime.pager.TimePagerAdapter;
import my.widget.MaterialSpinner;
import android.provider.ContactsContract;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LifecycleOwnerKt;
import app.binding.AddScheduleForGoogleCalendarLabBinding;
import app.binding.GuestItemBinding;
import app.calendar.model2.EmailAddressInfo;
import app.drive.upload.AttachmentManager;
import app.drive.upload.AttendeeContactHelper;
import app.inputform.AddFormController;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.internal.Ref;
import my.frank.schedule.edit.model.AttachFileInfo;
import my.frank.schedule.edit.view.AttendeeContactHelperFactory;
import my.frank.schedule.edit.view.AttachmentListRefresher;
import my.frank.schedule.edit.view.HandleActivityResultFilesKt;
import my.frank.schedule.edit.view.ContactsPermissionCheck;
import my.frank.schedule.edit.view.GuestFieldTextWatcher;
import my.frank.schedule.edit.view.RemoveRootTransitionListener;
import my.frank.schedule.edit.view.SetAttachmentAdapterKt;
import my.frank.schedule.edit.view.TransitionEndShowListener;
import notify.reminder.GuestDropdownAdapter;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.thebluealliance.spectrum.internal.ColorUtil;
import org.json.JSONObject;

/**
 * The activity is its own click, checked-change and spinner-item listener; each callback switches
 * on the view id, so every view wired in setListeners must have a case there or its event is
 * ignored.
 */
@SuppressWarnings({"deprecation", "unchecked"})
public class AddScheduleForGoogleCalendarLab extends BaseAdActivity
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
    MaterialSpinner.OnItemClickListener {
  // relativeLayoutExpand holds the location and memo fields that the expander opens and closes;
  // relativeLayoutCalendarColor is the color row, made visible only when hasCustomColors is set.
  RelativeLayout relativeLayoutExpand, relativeLayoutCalendarColor;
  ImageButton voiceContentsButton, voiceMemoButton, voiceLocationButton;
  ImageView calendarIcon, contentsIcon, priorityIcon, dateTimeIcon, repeatIcon, locationIcon,
      memoIcon, alarmIcon;
  ImageView expanderIcon, calendarColorIcon, calendarColorDot, closeIcon;
  EditText contentsEdit, memoEdit, locationEdit;
  ScrollView inputScroll;
  // The four pagers show start date, end date, start time and end time; their adapters are built
  // in setupPagers from copies of startCal and endCal.
  InfiniteViewPager startDatePager, endDatePager, startTimePager, endTimePager;
  DateTextFormatter dateTimeFormatter;
  TextView expanderLabel, noAlarmsLabel;

  // Snapshot of the form taken at the end of loadEventData; hasUnsavedChanges compares the live
  // views with these, and the add branch of onClick refreshes the date, time, calendar and all-day
  // parts after each added event.
  String savedContents, savedLocation, savedMemo, savedFirstDate, savedLastDate, savedFirstTime, savedLastTime;
  int savedRankPos, savedCalendarPos, savedRepeatPos, savedColor;
  ArrayList<Integer> savedAlarms;
  // The READ_CALENDAR check result at onPause; onResume compares it with a fresh check to notice a
  // permission change made while the screen was away.
  int permissionState;

  // The color last applied by applyCalendarColor; the next animated change starts from it, and it
  // is the color the picker dialog opens with.
  int selectedColor;
  // The status bar color last set, used as the start of the next status bar animation.
  int statusBarColor;
  // The edited row's allDay column, written as originalAllDay when a new row must point back at
  // the original event.
  int allDayFlag;
  // The root width of the last ad load; the native ad is reloaded only when the width differs,
  // which includes the first layout since the field starts at 0.
  int lastLayoutWidth;
  // Each pager starts on page 125000 and counts pages relative to it; these fields hold the page
  // last selected so onPageSelected can skip a repeated call for the same page.
  int startDatePage = 125000, endDatePage = 125000, startTimePage = 125000, endTimePage = 125000;

  WidgetColorScheme db;
  CalendarColorPalette colorPalette;
  // The launching Intent; its extras are read throughout and it is handed back with setResult.
  Intent i;
  float density;
  AlarmRowFactory alarmRowFactory;
  // Each holds a whole rule part such as "FREQ=WEEKLY" or "INTERVAL=2", not just the value, or
  // null when the rule has no such part; rruleUntil holds either COUNT or UNTIL, rruleByDay either
  // BYDAY or BYMONTHDAY.
  String rruleFreq, rruleUntil, rruleInterval, rruleByDay;
  // The provider _id of the edited event; insertEvent replaces it with the new row id in add mode
  // and when categories -1 or 2 delete and reinsert the row.
  long eventId;

  Resources res;
  int expanderDrawable, xMarkResource;
  // calendar_access_level of the edited event's calendar, or 0 in add mode; 200 turns the form
  // read-only and makes loadCalendars list level-200 calendars instead of level-700 ones.
  int accessLevel;
  int textColor, spinnerTextColor;
  private int editCategory;
  // dtstart of the edited provider row, kept from loadEventData for category 2 saves.
  private long originalDtStart;
  // Caret positions saved when a voice button is tapped; onActivityResult inserts the recognized
  // text there.
  private int contentsCursor, locationCursor, memoCursor;
  // _id of the edited row and the start of the occurrence the caller opened, written into rows
  // that must refer back to the original event.
  long originalId, originalInstanceTime;
  String originalSyncId, syncId;
  // The provider's event color palette, color value to color_index, filled by loadCalendarColors;
  // addCalendarItem gives a calendar state 3 when its color is found here.
  SparseIntArray colorMap;
  DatePagerAdapter startDatePagerAdapter, endDatePagerAdapter;
  TimePagerAdapter startTimePagerAdapter, endTimePagerAdapter;
  // Positions in the repeat spinner, recomputed on each click because the spinner has two items
  // without a rule and three with one.
  int setRepeatIndex, noRepeatIndex, defaultRepeatIndex;

  TextView cannotAccessTitle, goToSettingsText;

  TextView addButtonText, addNotificationText,
      firstDateText, firstTimeText, lastDateText, lastTimeText;
  // fixEndTimeIfStartAfter is the repeat spinner (spinnerRepeat); setRepeatSpinner fills it and
  // its last item is always the no-repeat choice.
  MaterialSpinner calendarSpinner, rankSpinner, fixEndTimeIfStartAfter;
  AppCompatCheckBox allDayCheckBox;
  View rootView;
  LinearLayout applyLabelTexts, contentsLayout, priorityLayout,
      dateTimeLayout, repeatLayout, alarmFormLayout,
      expanderLayout, bottomOfExpandLayout, bottomBarLayout, cannotAccessLayout, adsLayout;
  // Start and end of the edited provider row; for a recurring row the end is dtstart plus the
  // parsed duration.
  Calendar eventStartCal = Calendar.getInstance();
  Calendar eventEndCal = Calendar.getInstance();

  // Start and end used for a recurring event: the series' own times for category 2, the opened
  // occurrence's times otherwise.
  Calendar repeatStartCal = Calendar.getInstance();
  Calendar repeatEndCal = Calendar.getInstance();

  // The form's current start and end; every pager, dialog and activity result writes them and
  // insertEvent reads them when saving.
  Calendar startCal = Calendar.getInstance();
  Calendar endCal = Calendar.getInstance();

  // Provider _id of each listed calendar; index i matches item i of calendarSpinner,
  // calendarEntries and calendarDefaultColors.
  int[] calendarIds = {};
  boolean expanded = false;
  // Minutes before the start for each reminder, one per row in alarmFormLayout; alarmMethods holds
  // the method at the same index.
  private ArrayList<Integer> alarmMinutes = new ArrayList<>();
  // Each reminder's method (1 notification, 2 email), at the same index as its minutes.
  private ArrayList<Integer> alarmMethods = new ArrayList<>();

  // One CalendarColorItem per calendar with its color, colorIndex, colorState, canPartiallyUpdate
  // and account; loadCalendars rebuilds it, and the color picker replaces the selected entry.
  private ArrayList<CalendarColorItem> calendarEntries = new ArrayList<>();
  // The calendar's own color, or its account's custom color from SettingDatabase, per calendar;
  // insertEvent compares the entry's color with it to tell whether the event color differs from
  // the calendar's.
  private ArrayList<Integer> calendarDefaultColors = new ArrayList<>();

  // True when the intent's "isModify" extra asks to edit an existing event; it selects the branch
  // of loadEventData and makes saveReminders clear old reminders first.
  boolean addOrEdit = false;
  // eventTimezone of the edited row, "UTC" when the row has none; category 2 reads originalDtStart
  // in this zone.
  private String timezone = "UTC";
  // 1 when reminders exist; in add mode saveReminders writes nothing unless it is 1, and
  // insertEvent sets it from alarmMinutes just before.
  int hasAlarmFlag = 0;

  int alarmButtonLayout = R.layout.button_material_style_for_alarm;

  String savedFreq = "", savedInterval = "", savedUntil = "", savedByDay = "";
  boolean savedAllDay = false;

  // Set from the "useGoogleCalendarColor" setting; while false the color row stays hidden,
  // applyCalendarColor does nothing and insertEvent writes no eventColor_index.
  boolean hasCustomColors = false;

  // Set when this screen closes itself or opens one of its own pickers.
  boolean closing = false;
  // Set once an event has been saved in this session, so closing keeps RESULT_OK.
  boolean eventAdded = false;

  // The views the guest helpers of my.frank.schedule.edit.view reach as calendar.binding.*.
  public AddScheduleForGoogleCalendarLabBinding binding;
  // Built over inputScroll in findViews; onGuestItemShown asks it how far the guest section's
  // bottom lies below the view.
  public AddFormController formController;
  // Guests of the event, in the order of their rows in binding.container; saved as its attendees.
  private final ArrayList<EmailAddressInfo> guests = new ArrayList<>();
  // Looks up contact details and photos for guest emails and writes the guests as provider
  // attendees in saveGuests.
  private final AttendeeContactHelper contactHelper = AttendeeContactHelperFactory.INSTANCE.invoke();
  // Asked by ContactsPermissionCheck; once READ_CONTACTS is granted the suggestions are loaded.
  public final ActivityResultLauncher<String> contactsPermissionLauncher =
      registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
        // registerForActivityResult is called from a field initializer, so it runs during
        // construction, before the activity starts, as the API requires; a refusal does nothing
        // and the guest field keeps no suggestions.
        if (granted) {
          loadContactSuggestions();
        }
      });

  // Answers the Google sign-in that an attachment's upload starts: the waiting uploads run.
  private final ActivityResultLauncher<Intent> driveSignInLauncher =
      registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
          // The upload runs in the lifecycle scope on the IO dispatcher, so it is cancelled if the
          // activity is destroyed first.
          BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(),
              CoroutineStart.DEFAULT, (scope, continuation) ->
                  this.attachmentManager.uploadPendingItems(this, scope, continuation));
        }
      });
  // The event's attachments, as rows in binding.layoutAttachFileList; saved as JSON in its description.
  public final AttachmentManager attachmentManager = new AttachmentManager(this, driveSignInLauncher);
  // The attachments as loaded, which hasUnsavedChanges compares against.
  private List<AttachFileInfo> savedAttachments = new ArrayList<>();
  // Files picked on the device join the attachments (HandleActivityResultFiles).
  private final ActivityResultLauncher<Intent> filePickerLauncher =
      registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
          BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(),
              CoroutineStart.DEFAULT, (scope, continuation) ->
                  HandleActivityResultFilesKt.handleActivityResultFiles(this, result, continuation)));

  // Order matters here: views must exist before setLabels and applyTheme, applyTheme sets
  // spinnerTextColor that loadEventData's adapters use, and setupPagers copies startCal and endCal
  // only after loadEventData has set them.
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // dateTimeFormatter is created before super.onCreate, so it exists before anything the base
    // class's onCreate triggers.
    dateTimeFormatter = new DateTextFormatter(this);

    super.onCreate(savedInstanceState);

    res = getResources();
    db = new WidgetColorScheme(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }

    setContentView(R.layout.add_schedule_for_google_calendar_lab);
    colorPalette = CalendarColorPaletteFactory.INSTANCE.invoke();
    i = getIntent();

    density = res.getDisplayMetrics().density;
    alarmRowFactory = new AlarmRowFactory(this, dateTimeFormatter);
    // In edit mode eventId is required; without it the provider query in loadEventData matches
    // "_id = 0" and the form stays empty.
    addOrEdit = i.getBooleanExtra("isModify", false);
    if (addOrEdit) {
      // A long extra is read first; getLongExtra returns the default 0 when the extra was put as
      // an int, so the int read covers callers that pass an int id.
      eventId = i.getLongExtra("eventId", 0);
      if (eventId == 0) {
        eventId = i.getIntExtra("eventId", 0);
      }
    }
    findViews();
    setLabels();
    applyTheme();

    // Without READ_CALENDAR nothing is loaded and the form is replaced by the access message;
    // onResume loads the data once the permission is granted.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
        == PackageManager.PERMISSION_GRANTED) {
      loadEventData();
    } else {
      showCalendarAccessView(false);
    }

    // The pagers start from copies of startCal and endCal, which loadEventData has set; without
    // the permission they start from the current time.
    setupPagers();
    setListeners();
  }

  // Looks up every view once; the view binding over the root gives the guest and attachment
  // helpers a second handle on the same views.
  private void findViews() {
    expanderLabel = findViewById(R.id.textViewExpender);
    noAlarmsLabel = findViewById(R.id.textViewNoAlarmsSet);
    cannotAccessTitle = findViewById(R.id.textViewCannotAccessGoogleCalendarTitle);
    goToSettingsText = findViewById(R.id.textViewGoToAppSetting);
    addNotificationText = findViewById(R.id.textViewAddNotification);
    firstDateText = findViewById(R.id.ButtonFirstDate);
    firstTimeText = findViewById(R.id.ButtonFirstTime);
    lastDateText = findViewById(R.id.ButtonLastDate);
    lastTimeText = findViewById(R.id.ButtonLastTime);
    addButtonText = findViewById(R.id.textViewAdd);
    closeIcon = findViewById(R.id.imageViewClose);
    calendarSpinner = findViewById(R.id.spinnerCalendar);
    rankSpinner = findViewById(R.id.SpinnerRank);
    fixEndTimeIfStartAfter = findViewById(R.id.spinnerRepeat);
    allDayCheckBox = findViewById(R.id.checkBoxAllDay);
    applyLabelTexts = findViewById(R.id.linearLayoutCalendar);
    contentsLayout = findViewById(R.id.linearLayoutContents);
    priorityLayout = findViewById(R.id.linearLayoutPriority);
    dateTimeLayout = findViewById(R.id.linearLayoutDateAndTime);
    repeatLayout = findViewById(R.id.linearLayoutRepeat);
    alarmFormLayout = findViewById(R.id.linearLayoutAlarmForm);
    expanderLayout = findViewById(R.id.linearLayoutExpender);
    bottomOfExpandLayout = findViewById(R.id.linearLayoutBottomOfRelativeLayoutExpand);
    bottomBarLayout = findViewById(R.id.linearLayoutBottomBar);
    cannotAccessLayout = findViewById(R.id.linearLayoutCannotAccessGoogleCalendarView);
    adsLayout = findViewById(R.id.linearLayoutAds);
    relativeLayoutExpand = findViewById(R.id.relativeLayoutExpand);
    relativeLayoutCalendarColor = findViewById(R.id.relativeLayoutCalendarColor);
    voiceContentsButton = findViewById(R.id.ImageButtonVoiceContents);
    voiceMemoButton = findViewById(R.id.ImageButtonVoiceMemo);
    voiceLocationButton = findViewById(R.id.ImageButtonVoiceLocation);
    calendarIcon = findViewById(R.id.imageViewCalendar);
    contentsIcon = findViewById(R.id.imageViewContents);
    priorityIcon = findViewById(R.id.imageViewPriority);
    dateTimeIcon = findViewById(R.id.imageViewDateAndTime);
    repeatIcon = findViewById(R.id.imageViewRepeat);
    expanderIcon = findViewById(R.id.imageViewExpender);
    locationIcon = findViewById(R.id.imageViewLocation);
    memoIcon = findViewById(R.id.imageViewMemo);
    alarmIcon = findViewById(R.id.imageViewAlarm);
    calendarColorIcon = findViewById(R.id.imageViewCalendarColor);
    calendarColorDot = findViewById(R.id.imageViewCalendarColorIcon);

    contentsEdit = findViewById(R.id.editTextContents);
    memoEdit = findViewById(R.id.editTextMemo);
    locationEdit = findViewById(R.id.editTextLocation);

    inputScroll = findViewById(R.id.scrollViewForInputItems);
    startDatePager = findViewById(R.id.infiniteViewPagerStartDate);
    startTimePager = findViewById(R.id.infiniteViewPagerStartTime);
    endDatePager = findViewById(R.id.infiniteViewPagerEndDate);
    endTimePager = findViewById(R.id.infiniteViewPagerEndTime);
    rootView = findViewById(R.id.root);
    binding = AddScheduleForGoogleCalendarLabBinding.bind(rootView);
    formController = new AddFormController(this, inputScroll);
  }

  // Each adapter gets its own copy of startCal or endCal, so paging never changes the form's
  // calendars directly; only the listeners below write them, then let the sync helpers keep the
  // start at or before the end.
  private void setupPagers() {
    Calendar startCalClone = Calendar.getInstance();
    Calendar endCalClone = Calendar.getInstance();
    startCalClone.setTimeInMillis(startCal.getTimeInMillis());
    endCalClone.setTimeInMillis(endCal.getTimeInMillis());
    startDatePagerAdapter = new DatePagerAdapter(getSupportFragmentManager(), startCalClone, true, 0);
    startTimePagerAdapter = new TimePagerAdapter(getSupportFragmentManager(), startCalClone, true);
    endDatePagerAdapter = new DatePagerAdapter(getSupportFragmentManager(), endCalClone, true, 0);
    endTimePagerAdapter = new TimePagerAdapter(getSupportFragmentManager(), endCalClone, true);

    startDatePager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    startDatePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // ViewPager can report the page already selected; the guard stops the same date being
        // applied and synced twice.
        if (startDatePage != position) {
          // Pages are found by the tag viewPagerTag builds from the pager id and the position,
          // which is how the fragment manager knows them.
          DateButtonFragment fragmentStartDate = (DateButtonFragment) getSupportFragmentManager()
              .findFragmentByTag(dateTimeFormatter.viewPagerTag(R.id.infiniteViewPagerStartDate, position));
          if (fragmentStartDate != null) {
            Log.d("AddScheduleDbg",
                "on start date of this pos: " + dateTimeFormatter
                    .formatCalendarDate(fragmentStartDate.getCalendar()));
            // A copy is clamped so the page fragment's own calendar stays as it is.
            Calendar calendar = (Calendar) fragmentStartDate.getCalendar().clone();
            clampCalendarYear(calendar, startDatePagerAdapter, R.id.infiniteViewPagerStartDate,
                position);
            // Only year, month and day are copied; the start time of day is kept.
            startCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
            // Swiping the start date past the end moves the end along so the event never ends
            // before it begins.
            syncStartWithEnd();
          }
        }
        startDatePage = position;
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    startDatePagerAdapter
        .setListener(new DatePickerListener() {
          @Override
          public void onDateSelected(int year, int month, int dayOfMonth) {

            // Tapping a date on the start pager sets the start date, re-centers the adapter on the
            // current page and relabels the neighbouring pages.
            startCal.set(year, month, dayOfMonth);

            startDatePagerAdapter.shiftPivot(startCal, startDatePager.getCurrentItem());
            notifyDateChanged(R.id.infiniteViewPagerStartDate, startDatePagerAdapter.getSelectedPosition(), year,
                month, dayOfMonth);
            // Unlike a swipe, a tapped start date always moves the end date to the same day,
            // keeping the end's time.
            syncEndDateFromStart();
          }
        });

    endDatePager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    endDatePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        if (endDatePage != position) {
          DateButtonFragment fragmentEndDate = (DateButtonFragment) getSupportFragmentManager()
              .findFragmentByTag(dateTimeFormatter.viewPagerTag(R.id.infiniteViewPagerEndDate, position));
          if (fragmentEndDate != null) {
            Calendar calendar = (Calendar) fragmentEndDate.getCalendar().clone();
            clampCalendarYear(calendar, endDatePagerAdapter, R.id.infiniteViewPagerEndDate,
                position);
            endCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
            // Swiping the end date before the start pulls the start back to the end.
            syncStartWithEndDate();
          }
        }
        endDatePage = position;
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });


    endDatePagerAdapter.setListener(new DatePickerListener() {
      @Override
      public void onDateSelected(int year, int month, int dayOfMonth) {
        endCal.set(year, month, dayOfMonth);

        endDatePagerAdapter.shiftPivot(endCal, endDatePager.getCurrentItem());
        notifyDateChanged(R.id.infiniteViewPagerEndDate, endDatePagerAdapter.getSelectedPosition(), year,
            month, dayOfMonth);
        syncStartWithEndDate();
      }
    });
    startTimePager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    startTimePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        if (startTimePage != position) {
          // getTimeAt gives minutes since midnight; for example 570 sets the start to 9:30.
          int minutes = startTimePagerAdapter.getTimeAt(position);
          startCal.set(Calendar.HOUR_OF_DAY, minutes / 60);
          startCal.set(Calendar.MINUTE, minutes % 60);
          syncStartWithEnd();
        }
        startTimePage = position;
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    startTimePagerAdapter.setOnTimeSelectedListener(new TimePagerAdapter.OnTimeSelectedListener() {
      @Override
      public void onTimeSelected(int hourOfDay, int minute) {
        Log.d("AddScheduleDbg",
            "adapterStartTime.onTimeChanged hourOfDay: " + hourOfDay + " minute: " + minute);
        startCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        startCal.set(Calendar.MINUTE, minute);
        // The time adapter rebuilds its slots around the new start so the pages beside the current
        // one show times next to it.
        startTimePagerAdapter.resetTimes(startCal, startTimePage);
        updateAdjacentTimes(R.id.infiniteViewPagerStartTime, startTimePage);
        // A tapped start time is always copied to the end time, unlike a swipe, which changes the
        // end only when the start passes it.
        syncEndTimeFromStart();
      }
    });

    endTimePager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    endTimePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        if (endTimePage != position) {
          int minutes = endTimePagerAdapter.getTimeAt(position);
          endCal.set(Calendar.HOUR_OF_DAY, minutes / 60);
          endCal.set(Calendar.MINUTE, minutes % 60);
          syncStartWithEndDate();
        }
        endTimePage = position;
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    endTimePagerAdapter.setOnTimeSelectedListener(new TimePagerAdapter.OnTimeSelectedListener() {
      @Override
      public void onTimeSelected(int hourOfDay, int minute) {

        endCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        endCal.set(Calendar.MINUTE, minute);
        endTimePagerAdapter.resetTimes(endCal, endTimePage);

        // A tapped end time earlier than the start pulls the start back to it, then the end
        // pager's neighbours are relabeled.
        syncStartWithEndDate();
        updateAdjacentTimes(R.id.infiniteViewPagerEndTime, endTimePage);
      }
    });

    startDatePager.setAdapter(startDatePagerAdapter);
    startTimePager.setAdapter(startTimePagerAdapter);
    endDatePager.setAdapter(endDatePagerAdapter);
    endTimePager.setAdapter(endTimePagerAdapter);
  }

  // Wraps dates beyond the supported 1800-2100 range around to the other end.
  private void clampCalendarYear(Calendar calendar, DatePagerAdapter adapter, int pager_id,
                                 int position) {
    // For example a swipe past the last day of 2100 gives a year of 2101, which is replaced by the
    // first day of 1800.
    if (calendar.get(Calendar.YEAR) > 2100) {
      calendar.set(1800, Calendar.JANUARY, 1);
    } else if (calendar.get(Calendar.YEAR) < 1800) {
      calendar.set(2100, Calendar.DECEMBER, 31);
    }
  }

  // Runs after the start moved; does nothing unless the start is now after the end. A day count of
  // 0 means both lie on the same day, so only the end time is moved up; a negative count is the
  // case where the days differ, so the end date moves first and the time only if the start is
  // still later. For example start 15:00 and end 14:00 on the same day give an end of 15:00.
  private void syncStartWithEnd() {
    if (startCal.getTimeInMillis() > endCal.getTimeInMillis()) {
      int datesCompareResult = dateTimeFormatter.daysBetweenCalendars(startCal, endCal);
      Log.d("AddScheduleDbg", "on start datesCompareResult: " + datesCompareResult +
          " start: " + dateTimeFormatter.formatCalendarDate(startCal) + " " + dateTimeFormatter.formatCalendarTime(startCal) +
          " end: " + dateTimeFormatter.formatCalendarDate(endCal) + " " + dateTimeFormatter.formatCalendarTime(endCal));
      if (datesCompareResult == 0) {
        syncEndTimeIfNeeded();
      } else if (datesCompareResult < 0) {
        syncEndDateFromStart();
        if (startCal.getTimeInMillis() > endCal.getTimeInMillis()) {
          syncEndTimeIfNeeded();
        }
      }
    }
  }

  // Moves the end date to the start's date: the visible end page animates to it, endCal takes the
  // date with its own time kept, the adapter is re-centered and the neighbouring pages relabeled.
  private void syncEndDateFromStart() {
    int year = startCal.get(Calendar.YEAR);
    int month = startCal.get(Calendar.MONTH);
    int day = startCal.get(Calendar.DAY_OF_MONTH);
    DateButtonFragment endDateFragment =
        (DateButtonFragment) getSupportFragmentManager()
            .findFragmentByTag(dateTimeFormatter.viewPagerTag(R.id.infiniteViewPagerEndDate, endDatePage));
    // The end-date page at endDatePage is found by its tag and must exist when this runs.
    endDateFragment.animateToDate(year, month, day);
    endCal.set(year, month, day);
    endDatePagerAdapter.shiftPivot(endCal, endDatePager.getCurrentItem());
    notifyDateChanged(R.id.infiniteViewPagerEndDate, endDatePagerAdapter.getSelectedPosition(), year, month, day);
  }

  // Copies the start's hour and minute to the end: the visible end-time page shows it, endCal
  // takes it, and the end adapter and its neighbouring pages are rebuilt around it.
  private void syncEndTimeFromStart() {
    int hourOfDay = startCal.get(Calendar.HOUR_OF_DAY);
    int minute = startCal.get(Calendar.MINUTE);
    TimeButtonFragment endTimeFragment =
        (TimeButtonFragment) getSupportFragmentManager()
            .findFragmentByTag(dateTimeFormatter.viewPagerTag(R.id.infiniteViewPagerEndTime, endTimePage));
    endTimeFragment.applyTime(hourOfDay, minute, true);
    endCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
    endCal.set(Calendar.MINUTE, minute);
    Log.d("AddScheduleDbg",
        "checkStartTimeIsBiggerAndUpdateEndTime() hourOfDay: " + hourOfDay + " minute: " + minute);
    endTimePagerAdapter.resetTimes(endCal, endTimePage);
    updateAdjacentTimes(R.id.infiniteViewPagerEndTime, endTimePage);
  }

  // Moves the end time only while the start is later than the end.
  private void syncEndTimeIfNeeded() {
    if (startCal.getTimeInMillis() > endCal.getTimeInMillis()) {
      syncEndTimeFromStart();
    }
  }

  // Mirror of syncStartWithEnd for a change of the end: on the same day the start time drops to
  // the end time, and when the days differ the start date moves to the end's date first and the
  // time only if the start is still later.
  private void syncStartWithEndDate() {
    if (startCal.getTimeInMillis() > endCal.getTimeInMillis()) {
      int datesCompareResult = dateTimeFormatter.daysBetweenCalendars(startCal, endCal);
      Log.d("AddScheduleDbg", "on end datesCompareResult: " + datesCompareResult +
          " start: " + dateTimeFormatter.formatCalendarDate(startCal) + " " + dateTimeFormatter.formatCalendarTime(startCal) +
          " end: " + dateTimeFormatter.formatCalendarDate(endCal) + " " + dateTimeFormatter.formatCalendarTime(endCal));
      if (datesCompareResult == 0) {
        syncStartTimeFromEnd();
      } else if (datesCompareResult < 0) {
        int year = endCal.get(Calendar.YEAR);
        int month = endCal.get(Calendar.MONTH);
        int day = endCal.get(Calendar.DAY_OF_MONTH);
        DateButtonFragment startDateFragment = (DateButtonFragment) getSupportFragmentManager()
            .findFragmentByTag(dateTimeFormatter.viewPagerTag(R.id.infiniteViewPagerStartDate, startDatePage));
        startDateFragment.animateToDate(year, month, day);
        startCal.set(year, month, day);
        startDatePagerAdapter.shiftPivot(startCal, startDatePager.getCurrentItem());
        notifyDateChanged(R.id.infiniteViewPagerStartDate, startDatePagerAdapter.getSelectedPosition(), year, month, day);
        if (startCal.getTimeInMillis() > endCal.getTimeInMillis()) {
          syncStartTimeFromEnd();
        }
      }
    }
  }

  // Copies the end's hour and minute to the start, and only while the start is later than the end.
  private void syncStartTimeFromEnd() {
    if (startCal.getTimeInMillis() > endCal.getTimeInMillis()) {
      int hourOfDay = endCal.get(Calendar.HOUR_OF_DAY);
      int minute = endCal.get(Calendar.MINUTE);
      TimeButtonFragment startTimeFragment =
          (TimeButtonFragment) getSupportFragmentManager()
              .findFragmentByTag(dateTimeFormatter.viewPagerTag(R.id.infiniteViewPagerStartTime, startTimePage));
      startTimeFragment.applyTime(hourOfDay, minute, true);
      startCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
      startCal.set(Calendar.MINUTE, minute);
      startTimePagerAdapter.resetTimes(startCal, startTimePage);
      updateAdjacentTimes(R.id.infiniteViewPagerStartTime, startTimePage);

    }
  }

  // Relabels the two pages beside a date pager's selected page with the day before and the day
  // after, since those pages already exist and would otherwise show old dates.
  private void notifyDateChanged(int pagerId, int position, int year, int month, int day) {
    updatePreviousDate(pagerId, position, year, month, day);
    updateNextDate(pagerId, position, year, month, day);
  }

  // The page before exists only once the pager has created it; when it doesn't, nothing is done. A
  // day before the first day of 1800 wraps to the last day of 2100, matching clampCalendarYear.
  private void updatePreviousDate(int pagerId, int position, int year, int month, int day) {
    Calendar calendar = Calendar.getInstance();
    DateButtonFragment fragmentPrevious = (DateButtonFragment) getSupportFragmentManager()
        .findFragmentByTag(dateTimeFormatter.viewPagerTag(pagerId, position - 1));
    if (fragmentPrevious != null) {
      calendar.set(year, month, day);
      calendar.add(Calendar.DAY_OF_MONTH, -1);
      if (calendar.get(Calendar.YEAR) < 1800) {
        calendar.set(2100, Calendar.DECEMBER, 31);
      }
      fragmentPrevious.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
  }

  // Same for the page after; a day after the last day of 2100 wraps to the first day of 1800.
  private void updateNextDate(int pagerId, int position, int year, int month, int day) {
    Calendar calendar = Calendar.getInstance();
    DateButtonFragment fragmentNext = (DateButtonFragment) getSupportFragmentManager()
        .findFragmentByTag(dateTimeFormatter.viewPagerTag(pagerId, position + 1));
    if (fragmentNext != null) {
      Log.d("AddScheduleDbg", "fragmentNext is not null");
      calendar.set(year, month, day);
      calendar.add(Calendar.DAY_OF_MONTH, 1);
      if (calendar.get(Calendar.YEAR) > 2100) {
        calendar.set(1800, Calendar.JANUARY, 1);
      }
      fragmentNext.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
  }

  // After a time change the visible page is already right; the pages at either side must be
  // relabeled from the rebuilt time slots.
  private void updateAdjacentTimes(int pagerId, int position) {
    updateTimeFragment(pagerId, position - 1);
    updateTimeFragment(pagerId, position + 1);
  }

  private void updateTimeFragment(int pagerId, int position) {
    TimeButtonFragment timeCurrent = (TimeButtonFragment) getSupportFragmentManager()
        .findFragmentByTag(dateTimeFormatter.viewPagerTag(pagerId, position));

    Log.d("AddScheduleDbg",
        "updateTimeOfPosfragment is null: " + (timeCurrent == null));
    if (timeCurrent != null) {
      // The page's offset from the start page 125000; the adapter's wrapPosition turns it into an
      // index in its time slot list, whose value is minutes since midnight, so 1425 shows 23:45.
      int pagePosition = position - 125000;
      List<Integer> minutesOfDay;
      int dayIndex;
      if (pagerId == R.id.infiniteViewPagerStartTime) {
        minutesOfDay = startTimePagerAdapter.getTimeSlots();
        dayIndex = startTimePagerAdapter.wrapPosition(pagePosition);
      } else {
        minutesOfDay = endTimePagerAdapter.getTimeSlots();
        dayIndex = endTimePagerAdapter.wrapPosition(pagePosition);
      }
      int totalMinutes = minutesOfDay.get(dayIndex);
      timeCurrent.applyTime(totalMinutes / 60, totalMinutes % 60, false);
    }
  }

  // The add/edit button label is set here from addOrEdit, and saveEvent and onClick later decide
  // add or edit by comparing this label with the two strings.
  private void setLabels() {
    expanderLabel.setText(res.getString(R.string.additions));
    noAlarmsLabel.setText(res.getString(R.string.no_reminders_set));
    allDayCheckBox.setText(res.getString(R.string.all_day));
    if (!addOrEdit) {
      addButtonText.setText(res.getString(R.string.add_schedule));
    } else {
      addButtonText.setText(res.getString(R.string.edit_schedule));
    }
    addNotificationText.setText(res.getString(R.string.add_a_reminder));
  }

  private void loadEventData() {
    // colorMap must be filled before loadCalendars, because addCalendarItem looks up each
    // calendar's color in it.
    loadCalendarColors();
    // Rank labels: position 0 is empty for no rank, and 'A' - 1 + i gives 'A' for 1 up to 'E' for
    // 5.
    String rankStrings[] = new String[6];
    rankStrings[0] = "";
    for (int i = 1; i < 6; i++) {
      rankStrings[i] = String.format("%c", 'A' - 1 + i);
    }
    ColoredSpinnerAdapter arrayAdapter = new ColoredSpinnerAdapter(this,
        android.R.layout.simple_spinner_item, rankStrings, spinnerTextColor);
    arrayAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
    rankSpinner.setAdapter(arrayAdapter);
    boolean calendarIdA = false;
    ContentResolver cr = getContentResolver();
    // The repeat spinner starts with the two items of "no rule", with no-repeat selected; edit
    // mode replaces it when the event has a rule.
    setRepeatSpinner(null);

    // Add mode: the calendar, all-day state, color row and reminders come from the saved settings,
    // and the time from the intent.
    if (!addOrEdit) {
      int defaultCalendarId = 0;
      hasCustomColors = false;
      loadCalendars();
      Cursor cursorSettings = SettingDatabase.getInstance(this).getSettings();
      if (cursorSettings.getCount() > 0) {
        // The saved default calendar id is matched against calendarIds below; an id not listed
        // leaves the selection to the fallback after both branches.
        defaultCalendarId = cursorSettings
            .getInt(cursorSettings.getColumnIndexOrThrow("defaultCalendarAccountId"));
        if (cursorSettings.getInt(cursorSettings.getColumnIndexOrThrow("allDayDefaultCheck"))
            == 1) {
          allDayCheckBox.setChecked(true);
          firstTimeText.setVisibility(View.GONE);
          lastTimeText.setVisibility(View.GONE);
        }
        if (cursorSettings
            .getInt(cursorSettings.getColumnIndexOrThrow("useGoogleCalendarColor"))
            == 1) {
          // The color row is shown only when at least one calendar was listed, since it reads the
          // selected calendar's entry.
          if (calendarSpinner.getAdapter() != null && calendarSpinner.getAdapter().getCount() > 0) {
            hasCustomColors = true;
            relativeLayoutCalendarColor.setVisibility(View.VISIBLE);
          } else {
            relativeLayoutCalendarColor.setVisibility(View.GONE);
          }
        } else {
          relativeLayoutCalendarColor.setVisibility(View.GONE);
        }
      }
      cursorSettings.close();

      // Selects the default calendar and, when colors are on, paints the form in its color;
      // savedColor takes its color so an untouched color is not counted as a change.
      for (int i1 = 0; i1 < calendarIds.length; i1++) {
        if (calendarIds[i1] == defaultCalendarId) {
          calendarSpinner.setSelection(i1);
          if (hasCustomColors) {
            applyCalendarColor(calendarEntries.get(i1).color, false);
            tintCheckBox(calendarEntries.get(i1).color);
          }
          savedColor = calendarEntries.get(i1).color;

          calendarIdA = true;
          break;
        }
      }

      // -1 means the caller passed no start or end time.
      long dtstart = i.getLongExtra("savedDateTime", -1),
          dtend = i.getLongExtra("savedEndDateTime", -1);
      boolean allDayTrue = i.getBooleanExtra("savedAllDay", false);
      Calendar cStart = Calendar.getInstance();
      int year, month, day;
      // No start time: the date comes from "savedTaskDate" as year-month-day with a 1-based month,
      // and the time from now with seconds cleared.
      if (dtstart == -1) {
        cStart.set(Calendar.SECOND, 0);
        cStart.set(Calendar.MILLISECOND, 0);
        year = Integer.parseInt(i.getStringExtra("savedTaskDate").split("-")[0]);
        month = Integer.parseInt(i.getStringExtra("savedTaskDate").split("-")[1]);
        day = Integer.parseInt(i.getStringExtra("savedTaskDate").split("-")[2]);
        Calendar cCompare = Calendar.getInstance();
        cCompare.set(year, month - 1, day);
        // On a day other than today the minutes are cleared, so the start is the current hour on
        // the hour; today keeps the current minute too. For example at 14:37 another day gives
        // 14:00 and today gives 14:37.
        if (cStart.get(Calendar.YEAR) != cCompare.get(Calendar.YEAR)
            || cStart
            .get(Calendar.MONTH) != cCompare.get(Calendar.MONTH)
            || cStart.get(Calendar.DATE) != cCompare.get(Calendar.DATE)) {
          cStart.set(Calendar.MINUTE, 0);
        }

        cStart.set(Calendar.YEAR, year);
        cStart.set(Calendar.MONTH, month - 1);
        cStart.set(Calendar.DAY_OF_MONTH, day);

      } else {
        cStart.setTimeInMillis(dtstart);
        year = cStart.get(Calendar.YEAR);
        // The month is made 1-based here to match the date text format call below.
        month = cStart.get(Calendar.MONTH) + 1;
        day = cStart.get(Calendar.DAY_OF_MONTH);
      }
      if (allDayTrue) {
        allDayCheckBox.setChecked(true);
        firstTimeText.setVisibility(View.GONE);
        lastTimeText.setVisibility(View.GONE);
      }
      firstDateText.setText(dateTimeFormatter.formatDate(year, (month),
          day));
      // Both date labels show the start date; only the end time may differ.
      lastDateText.setText(firstDateText.getText().toString());
      firstTimeText.setText(dateTimeFormatter.formatCalendarTime(cStart));
      startCal = (Calendar) cStart.clone();
      // Without an end time the event starts and ends at the same moment.
      if (dtend == -1) {
        lastTimeText.setText(firstTimeText.getText().toString());
        endCal = (Calendar) startCal.clone();
      } else {
        cStart.setTimeInMillis(dtend);
        lastTimeText.setText(dateTimeFormatter.formatCalendarTime(cStart));
        endCal = (Calendar) cStart.clone();
      }
      expanded = false;

      contentsEdit.setText("");
      locationEdit.setText("");
      memoEdit.setText("");
      // getAutoPopupAddOrSearch returning 1 opens the keyboard with the form; any other value
      // keeps it hidden.
      if (getAutoPopupAddOrSearch() == 1) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      } else {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      }
      // The default reminders from the settings become the new event's reminders; each gets its
      // row, and the minutes and methods lists stay in step.
      Cursor alarmCursor = SettingDatabase.getInstance(this).getScheduleNotifications();
      if (alarmCursor.getCount() > 0) {
        noAlarmsLabel.setVisibility(View.GONE);
        do {
          int minutes = alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("time"));
          alarmMinutes.add(minutes);
          alarmMethods.add(alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("method")));
          addReminderView(minutes);
        } while (alarmCursor.moveToNext());
      }
      alarmCursor.close();
    } else {
      hasCustomColors = false;
      Cursor cursorSettings = SettingDatabase.getInstance(this).getSettings();
      if (cursorSettings.getCount() > 0) {
        if (cursorSettings
            .getInt(cursorSettings.getColumnIndexOrThrow("useGoogleCalendarColor"))
            == 1) {
          hasCustomColors = true;
          relativeLayoutCalendarColor.setVisibility(View.VISIBLE);
        } else {
          relativeLayoutCalendarColor.setVisibility(View.GONE);
        }
      }
      cursorSettings.close();
      String[] projection = new String[]{"_id", "calendar_id", "title", "description",
          "dtstart", "dtend", "eventTimezone", "eventLocation", "rrule",
          "allDay", "hasAlarm", "eventColor_index", "eventColor", "_sync_id",
          "original_sync_id", "duration"};
      String contentProvider;
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
        contentProvider = "content://calendar";
      } else {
        contentProvider = "content://com.android.calendar";
      }
      String eventsPath = contentProvider + "/events";
      String remindersPath = contentProvider + "/reminders";

      String selection = "_id = " + eventId;
      Cursor cursor = cr
          .query(Uri.parse(eventsPath),
              projection,
              selection,
              null,
              null);
      // -1 stands for "no duration column"; it stays -1 for non-recurring rows.
      int durationInt = -1;
      Log.d("hwoeigwe",
          "eventId: " + eventId + " cursor.getCount(): " + cursor.getCount());
      // The selection is by _id, so at most one row is read.
      if (cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          eventStartCal
              .setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("dtstart")));

          int allDayInt = cursor.getInt(cursor.getColumnIndexOrThrow("allDay"));
          String rrule = null;
          if (!cursor.isNull(cursor.getColumnIndexOrThrow("rrule"))) {
            rrule = cursor.getString(cursor.getColumnIndexOrThrow("rrule"));
          }
          // A recurring row stores a duration instead of dtend, so its end is built from the start
          // below.
          if (rrule == null) {
            eventEndCal.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("dtend")));
          } else {
            eventEndCal.setTimeInMillis(eventStartCal.getTimeInMillis());
          }
          if (!cursor.isNull(cursor.getColumnIndexOrThrow("duration"))) {
            String durationString =
                cursor.getString(cursor.getColumnIndexOrThrow("duration"));
            // The duration is taken as the number between the leading "P" and the trailing unit
            // letter, so "P3600S" gives 3600 and "P2D" gives 2; insertEvent writes only these two
            // forms.
            durationInt = Integer.parseInt(durationString.substring(1, durationString.length() - 1));
          }

          // All-day rows are stored at UTC midnight, so their calendars are read in UTC. Their
          // duration counts days including the first, so "P1D" leaves the end on the start day and
          // "P3D" puts it two days later; timed rows add seconds, so "P3600S" adds one hour.
          if (allDayInt == 1) {
            eventStartCal.setTimeZone(TimeZone.getTimeZone("UTC"));
            eventEndCal.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (durationInt != -1 && durationInt > 0) {
              eventEndCal.add(Calendar.DAY_OF_MONTH, durationInt - 1);
            }
          } else {
            if (durationInt != -1) {
              eventEndCal.add(Calendar.SECOND, durationInt);
            }
          }
          int calendar_id = cursor.getInt(cursor.getColumnIndexOrThrow("calendar_id"));
          int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

          // The access level is fetched before loadCalendars because its selection depends on it,
          // so a read-only event is shown among the read-only calendars.
          accessLevel = queryAccessLevel(calendar_id);

          loadCalendars();
          for (int i1 = 0; i1 < calendarIds.length; i1++) {
            if (calendarIds[i1] == calendar_id) {
              calendarSpinner.setSelection(i1);
              calendarIdA = true;

              // Color precedence when editing: a custom color stored in
              // taskCheckedListForGoogleCalendar for this event and start wins. Next comes a non-zero provider eventColor_index. Otherwise the
              // calendar's own color stays. The result is written into the selected calendar's
              // entry, so savedColor below holds the event's actual color.
              if (hasCustomColors) {
                Log.d("wehogweijg", "modifying");
                int eventColor_index =
                    cursor.getInt(cursor.getColumnIndexOrThrow("eventColor_index"));
                TaskCheckedListForGoogleCalendar customEvent = RoomDatabaseNonBackupData.Companion.getDatabase(this)
                    .getTaskCheckedListDao().findByEventAndStart(id, cursor.getLong(cursor.getColumnIndexOrThrow("dtstart")));
                Log.d("wehogweijg", "count: " + (customEvent != null ? 1 : 0));
                if (customEvent != null) {

                  if (customEvent.getHasCustomColor()
                      == 1) {
                    Log.d("wehogweijg",
                        "custom color: " + customEvent
                            .getCustomColor());
                    calendarEntries.get(calendarSpinner.getSelectedItemPosition()).color =
                        customEvent.getCustomColor();
                    calendarEntries.get(calendarSpinner.getSelectedItemPosition()).colorIndex =
                        -1;
                    calendarEntries.get(calendarSpinner.getSelectedItemPosition()).colorState =
                        1;
                  } else {
                    if (eventColor_index != 0) {
                      calendarEntries.get(calendarSpinner.getSelectedItemPosition()).color =
                          cursor.getInt(cursor.getColumnIndexOrThrow("eventColor"));
                      calendarEntries.get(calendarSpinner.getSelectedItemPosition()).colorIndex =
                          eventColor_index;
                      calendarEntries.get(calendarSpinner.getSelectedItemPosition()).colorState
                          = 3;
                    }
                  }
                } else {
                  Log.d("wehogweijg",
                      "color: " + cursor.getInt(cursor.getColumnIndexOrThrow("eventColor")));
                  if (eventColor_index != 0) {
                    calendarEntries.get(calendarSpinner.getSelectedItemPosition()).color =
                        cursor.getInt(cursor.getColumnIndexOrThrow("eventColor"));
                    calendarEntries.get(calendarSpinner.getSelectedItemPosition()).colorIndex =
                        eventColor_index;
                    calendarEntries.get(calendarSpinner.getSelectedItemPosition()).colorState =
                        3;
                  }
                }
                Log.d("wehogweijg", "final color: " + calendarEntries.get(i1).color);
                applyCalendarColor(calendarEntries.get(i1).color, false);
                tintCheckBox(calendarEntries.get(i1).color);
              }
              savedColor = calendarEntries.get(i1).color;
              break;
            }
          }
          // A null title becomes "" so the parser below always gets a string.
          String title =
              cursor.getString(cursor.getColumnIndexOrThrow("title")) == null ? ""
                  : cursor.getString(cursor.getColumnIndexOrThrow("title"));
          // The first part is the rank index (0 none, 1..5 for A..E) and the second the title cut
          // before the " [" that insertEvent puts ahead of the rank bracket.
          kotlin.Pair<Integer, String> titles = TitlePriorityParser.parsePriorityAndTitle(title);
          int rank = titles.getFirst();
          title = titles.getSecond();
          // A title of a single space counts as empty.
          if (title.equals(" ")) {
            title = "";
          }

          contentsEdit.setText(title);
          rankSpinner.setSelection(rank);

          if (allDayInt == 1) {
            allDayCheckBox.setChecked(true);
            firstTimeText.setVisibility(View.GONE);
            lastTimeText.setVisibility(View.GONE);
          }

          // The event's zone, or the device's zone when the row has none; the timezone field below
          // falls back to "UTC" instead.
          String eventTimezone = cursor
              .getString(cursor.getColumnIndexOrThrow("eventTimezone")) != null ?
              cursor.getString(
                  cursor.getColumnIndexOrThrow("eventTimezone")) :
              Time.getCurrentTimezone();
          Calendar cStart = Calendar.getInstance(TimeZone.getTimeZone(eventTimezone));
          Calendar cEnd = Calendar.getInstance(TimeZone.getTimeZone(eventTimezone));

          originalDtStart = cursor.getLong(cursor.getColumnIndexOrThrow("dtstart"));

          timezone = cursor
              .getString(cursor.getColumnIndexOrThrow("eventTimezone")) != null ?
              cursor.getString(
                  cursor.getColumnIndexOrThrow("eventTimezone")) : "UTC";

          // A non-recurring event takes its shown times from the intent's occurrence extras rather
          // than from the provider row.
          if (cursor.getString(cursor.getColumnIndexOrThrow("rrule")) == null) {
            Log.d("howieheowi",
                dateTimeFormatter.formatDateFromMillis(i.getLongExtra("eventDateTimeDtstartInMillis", 0))
                    + " end: "
                    + dateTimeFormatter.formatDateFromMillis(i.getLongExtra("eventDateTimeDtendInMillis", 0)));
            cStart.setTimeInMillis(i.getLongExtra("eventDateTimeDtstartInMillis", 0));
            cEnd.setTimeInMillis(i.getLongExtra("eventDateTimeDtendInMillis", 0));
            Log.d("howieheowi",
                "cStart: " + DateUtilsKt.formatFullDateTime(this, cStart) + " cEnd: " + DateUtilsKt
                    .formatFullDateTime(this, cEnd));
            // An all-day row lies on UTC midnights; switching to UTC keeps the instant but
            // recomputes the fields, so the date shown is the stored date. In a zone five hours
            // behind UTC the same instant would read as 19:00 on the day before.
            if (allDayCheckBox.isChecked()) {
              if (cStart.getTimeInMillis() < cEnd.getTimeInMillis()) {
                cStart.setTimeZone(TimeZone.getTimeZone("UTC"));
                cEnd.setTimeZone(TimeZone.getTimeZone("UTC"));
              }
            }

            startCal = (Calendar) cStart.clone();
            endCal = (Calendar) cEnd.clone();

            firstDateText.setText(
                dateTimeFormatter.formatDate(
                    cStart.get(Calendar.YEAR), cStart.get(Calendar.MONTH) + 1, cStart.get(Calendar.DAY_OF_MONTH)
                )
            );
            lastDateText.setText(
                dateTimeFormatter.formatDate(
                    cEnd.get(Calendar.YEAR), cEnd.get(Calendar.MONTH) + 1, cEnd.get(Calendar.DAY_OF_MONTH)
                )
            );

            firstTimeText.setText(dateTimeFormatter.formatCalendarTime(cStart));
            lastTimeText.setText(dateTimeFormatter.formatCalendarTime(cEnd));
          } else {
            // Category 2, the default, edits the whole series and starts from the series' first
            // start and end; other categories start from the opened occurrence.
            if (i.getIntExtra("updateRepeatEventCategory", 2) == 2) {
              repeatStartCal.setTimeInMillis(eventStartCal.getTimeInMillis());
              repeatEndCal.setTimeInMillis(eventEndCal.getTimeInMillis());
            } else {
              repeatStartCal
                  .setTimeInMillis(i.getLongExtra("eventDateTimeDtstartInMillis", 0));
              repeatEndCal.setTimeInMillis(i.getLongExtra("eventDateTimeDtendInMillis", 0));
            }
            if (allDayInt == 1) {
              repeatStartCal.setTimeZone(TimeZone.getTimeZone("UTC"));
              repeatEndCal.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            startCal = (Calendar) repeatStartCal.clone();
            endCal = (Calendar) repeatEndCal.clone();
            cStart.setTimeInMillis(startCal.getTimeInMillis());
            cEnd.setTimeInMillis(endCal.getTimeInMillis());
            if (allDayCheckBox.isChecked()) {
              cStart.setTimeZone(TimeZone.getTimeZone("UTC"));
              cEnd.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            // endCal is taken again from cEnd so that, for an all-day event, it carries the UTC
            // zone and the date shown.
            endCal = (Calendar) cEnd.clone();
            firstDateText.setText(dateTimeFormatter.formatDate(
                cStart.get(Calendar.YEAR), cStart.get(Calendar.MONTH) + 1, cStart.get(Calendar.DAY_OF_MONTH)
            ));
            lastDateText.setText(dateTimeFormatter.formatDate(cEnd.get(Calendar.YEAR), cEnd.get(Calendar.MONTH) + 1, cEnd.get(Calendar.DAY_OF_MONTH)
            ));

            firstTimeText.setText(dateTimeFormatter.formatCalendarTime(cStart));
            lastTimeText.setText(dateTimeFormatter.formatCalendarTime(cEnd));
          }

          // The rule is split on ";" and each part is filed by its key, COUNT and UNTIL sharing
          // rruleUntil and BYDAY and BYMONTHDAY sharing rruleByDay. For example
          // "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO" gives "FREQ=WEEKLY", "INTERVAL=2" and "BYDAY=MO";
          // parts with other keys are dropped.
          if (cursor.getString(cursor.getColumnIndexOrThrow("rrule")) != null) {
            String[] rruleValues;
            if (cursor
                .getString(cursor.getColumnIndexOrThrow("rrule")).split(";").length
                >= 2) {
              rruleValues = cursor
                  .getString(cursor.getColumnIndexOrThrow("rrule"))
                  .split(";");
            } else {
              rruleValues = new String[]{
                  cursor.getString(cursor.getColumnIndexOrThrow("rrule"))};
            }
            for (int i3 = 0; i3 < rruleValues.length; i3++) {
              if (rruleValues[i3].split("=")[0].equals("FREQ")) {
                rruleFreq = rruleValues[i3];
              } else if (rruleValues[i3].split("=")[0].equals("COUNT")
                  || rruleValues[i3].split("=")[0].equals("UNTIL")) {
                rruleUntil = rruleValues[i3];
              } else if (rruleValues[i3].split("=")[0].equals("INTERVAL")) {
                rruleInterval = rruleValues[i3];
              } else if (rruleValues[i3].split("=")[0].equals("BYDAY")
                  || rruleValues[i3].split("=")[0].equals("BYMONTHDAY")) {
                rruleByDay = rruleValues[i3];
              }
            }
            // Category 0 edits one occurrence, which gets no rule of its own, so the repeat row is
            // hidden.
            if (i.getIntExtra("updateRepeatEventCategory", 2) == 0) {
              repeatLayout.setVisibility(View.GONE);
            } else {
              // The rule's description becomes the spinner's first, selected item.
              setRepeatSpinner(
                  dateTimeFormatter.describeRruleDetails(rruleFreq, rruleInterval, rruleUntil, rruleByDay,
                      startCal.getTimeInMillis(), allDayInt));
            }
          } else {

            setRepeatSpinner(null);
          }
          String location = null;
          if (cursor
              .getString(cursor.getColumnIndexOrThrow("eventLocation"))
              != null) {
            location =
                cursor.getString(cursor.getColumnIndexOrThrow("eventLocation"));
            locationEdit.setText(location);
          }

          String memo = null;
          if (cursor
              .getString(cursor.getColumnIndexOrThrow("description"))
              != null) {

            // The attachment JSON the description holds becomes the attachment rows; the rest is the
            // memo.
            kotlin.Pair<String, JSONObject> descriptionParts = attachmentManager
                .splitDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
            memo = descriptionParts.getFirst();
            memoEdit.setText(memo);
            final Ref.ObjectRef<List<AttachFileInfo>> attachments = new Ref.ObjectRef<>();
            attachments.element =
                new ArrayList<>(attachmentManager.parseAttachments(descriptionParts.getSecond()));
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getMain(),
                CoroutineStart.DEFAULT, (scope, continuation) ->
                    new AttachmentListRefresher(attachments, this).refresh(continuation));
          }
          // The extra section opens by itself when the event already has a location or a memo.
          if ((location != null && !location.equals("")) || (memo != null
              && !memo.equals(""))) {
            expanded = true;
            expanderLabel.setCompoundDrawablesWithIntrinsicBounds(expanderDrawable, 0, 0, 0);
            relativeLayoutExpand.setVisibility(View.VISIBLE);
          }

          String[] projection1 = new String[]{
              "event_id", "minutes", "method"};
          String selection1 = "event_id=" + cursor
              .getInt(cursor.getColumnIndexOrThrow("_id"));
          // Reminders are read sorted by minutes, so the rows appear from the nearest to the
          // farthest.
          Cursor cursor1 = cr.query(Uri.parse(remindersPath), projection1, selection1, null,
              "minutes ASC");
          if (cursor1 != null && cursor1.getCount() > 0) {
            noAlarmsLabel.setVisibility(View.GONE);
            while (cursor1.moveToNext()) {
              // Rows with a null minutes value are skipped, so the two lists only ever hold real
              // values.
              if (cursor1.getString(cursor1.getColumnIndexOrThrow("minutes")) != null) {
                int minutes = cursor1.getInt(cursor1.getColumnIndexOrThrow("minutes"));
                alarmMinutes.add(minutes);
                alarmMethods.add(cursor1.getInt(cursor1.getColumnIndexOrThrow("method")));
                addReminderView(minutes);
              }
            }
          }
          if (cursor1 != null) {
            cursor1.close();
          }

          // The event's attendees become its guests, so saving keeps them.
          Cursor attendeeCursor = cr.query(CalendarContract.Attendees.CONTENT_URI,
              new String[]{CalendarContract.Attendees.ATTENDEE_EMAIL},
              CalendarContract.Attendees.EVENT_ID + " = ?",
              new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")))}, null);
          if (attendeeCursor != null) {
            while (attendeeCursor.moveToNext()) {
              String email = attendeeCursor.getString(0);
              // A known contact supplies the name and photo; otherwise a guest is made from the
              // bare address.
              EmailAddressInfo guest = contactHelper.lookupContactInfo(this, email, true);
              addGuest(guest != null ? guest : contactHelper.contactFromEmail(email, true));
            }
            attendeeCursor.close();
          }

          Calendar cEventStart = Calendar
              .getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()));
          cEventStart.setTimeInMillis(startCal.getTimeInMillis());
          Calendar cOriginalEventStart;
          if (cursor.getString(cursor.getColumnIndexOrThrow("allDay")) != null &&
              cursor.getInt(cursor.getColumnIndexOrThrow("allDay"))
                  == 1) {
            cOriginalEventStart = Calendar
                .getInstance(TimeZone.getTimeZone("UTC"));
          } else {
            cOriginalEventStart = Calendar
                .getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()));
          }
          cOriginalEventStart.setTimeInMillis(
              cursor.getLong(cursor.getColumnIndexOrThrow("dtstart")));
          // These ids and times are kept for insertEvent, which links new rows to the original
          // event through them.
          originalId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
          originalInstanceTime = i.getLongExtra("eventDateTimeDtstartInMillis", 0);
          syncId = cursor.getString(cursor.getColumnIndexOrThrow("_sync_id"));
          originalSyncId = cursor
              .getString(cursor.getColumnIndexOrThrow("original_sync_id"));
          allDayFlag = cursor.getInt(cursor.getColumnIndexOrThrow("allDay"));
          Log.d("originalSyncId", "sdjfowe    " + originalSyncId);
        }
      }
      cursor.close();
      contentsEdit.setSelection(contentsEdit.getText().toString().length());

      // 200 is the provider's read-only access level: the save button, rank row, voice buttons and
      // new-reminder link are hidden and the other inputs stop taking clicks or focus.
      if (accessLevel == 200) {
        addButtonText.setVisibility(View.GONE);
        priorityLayout.setVisibility(View.GONE);
        voiceContentsButton.setVisibility(View.GONE);
        voiceLocationButton.setVisibility(View.GONE);
        voiceMemoButton.setVisibility(View.GONE);
        addNotificationText.setVisibility(View.GONE);
        calendarSpinner.setClickable(false);
        rankSpinner.setClickable(false);
        fixEndTimeIfStartAfter.setClickable(false);
        contentsEdit.setClickable(false);
        contentsEdit.setFocusable(false);
        locationEdit.setClickable(false);
        locationEdit.setFocusable(false);
        memoEdit.setClickable(false);
        memoEdit.setFocusable(false);
        binding.guestInput.setFocusable(false);
        firstDateText.setClickable(false);
        lastDateText.setClickable(false);
        allDayCheckBox.setClickable(false);
        // With no location or memo the extra section is hidden entirely; otherwise it stays shown
        // but can't be toggled.
        if (locationEdit.getText().toString().equals("")
            && memoEdit.getText().toString().equals("")) {
          expanderLayout.setVisibility(View.GONE);
        } else {
          expanderLabel.setClickable(false);
        }
        relativeLayoutCalendarColor.setClickable(false);
      }
      // getAutoPopupEdit returning 1 opens the keyboard on edit; any other value keeps it hidden.
      if (getAutoPopupEdit() == 1) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      } else {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      }
    }
    // When no calendar matched the default or the event's calendar, the last listed calendar is
    // selected.
    if (!calendarIdA && calendarIds.length != 0) {
      calendarSpinner.setSelection(calendarIds.length - 1);
    }
    // The snapshot is taken only after every field is filled, so an untouched form has no unsaved
    // changes.
    savedCalendarPos = calendarSpinner.getSelectedItemPosition();
    savedContents = contentsEdit.getText().toString();
    savedLocation = locationEdit.getText().toString();
    savedMemo = memoEdit.getText().toString();
    savedRankPos = rankSpinner.getSelectedItemPosition();
    savedRepeatPos = fixEndTimeIfStartAfter.getSelectedItemPosition();
    savedFirstDate = firstDateText.getText().toString();
    savedLastDate = lastDateText.getText().toString();
    savedFirstTime = firstTimeText.getText().toString();
    savedLastTime = lastTimeText.getText().toString();
    savedRepeatPos = fixEndTimeIfStartAfter.getSelectedItemPosition();
    savedFreq = rruleFreq;
    savedInterval = rruleInterval;
    savedByDay = rruleByDay;
    savedUntil = rruleUntil;
    savedAllDay = allDayCheckBox.isChecked();
    // A copy, so later edits of alarmMinutes leave the snapshot as it was.
    savedAlarms = (ArrayList<Integer>) alarmMinutes.clone();
    // Keeps the editors from taking over the screen in landscape.
    contentsEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
    locationEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
    memoEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
  }

  // The close button always works; every other listener is attached only when the event is not
  // read-only, which is what makes the read-only form inert.
  private void setListeners() {
    closeIcon.setOnClickListener(this);
    if (accessLevel != 200) {
      firstDateText.setOnClickListener(this);
      firstTimeText.setOnClickListener(this);
      lastDateText.setOnClickListener(this);
      lastTimeText.setOnClickListener(this);
      addNotificationText.setOnClickListener(this);
      addButtonText.setOnClickListener(this);
      relativeLayoutCalendarColor.setOnClickListener(this);
      allDayCheckBox.setOnCheckedChangeListener(this);
      expanderLayout.setOnClickListener(this);
      voiceContentsButton.setOnClickListener(this);
      voiceLocationButton.setOnClickListener(this);
      voiceMemoButton.setOnClickListener(this);
      calendarSpinner.setOnItemClickListener(this);
      fixEndTimeIfStartAfter.setOnItemClickListener(this);
      goToSettingsText.setOnClickListener(this);
      findViewById(R.id.layoutAttachFile).setOnClickListener(this);
      // The watcher calls onGuestInputStarted on the first character and onGuestInputCleared when
      // the field empties.
      binding.guestInput.addTextChangedListener(new GuestFieldTextWatcher(binding.guestInput, this));
      // A picked suggestion, or a typed address confirmed with the keyboard's done key, becomes a
      // guest.
      binding.guestInput.setOnItemClickListener((parent, view, position, id) ->
          addGuest((EmailAddressInfo) parent.getItemAtPosition(position)));
      binding.guestInput.setOnEditorActionListener((v, actionId, event) -> {
        String email = binding.guestInput.getText().toString().trim();
        // Only the done action with a non-empty address adds a guest; other actions return false
        // so the keyboard handles them.
        if (actionId == EditorInfo.IME_ACTION_DONE && !email.isEmpty()) {
          EmailAddressInfo guest = contactHelper.lookupContactInfo(this, email, true);
          addGuest(guest != null ? guest : contactHelper.contactFromEmail(email, true));
          return true;
        }
        return false;
      });
    }
    // With ads removed the ad area is hidden; otherwise a native ad is loaded after each layout
    // whose root width changed.
    if (getAdHelper().isAdRemoved()) {
      hideAds();
    } else {
      rootView.getViewTreeObserver().addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              if (lastLayoutWidth != rootView.getWidth()) {
                lastLayoutWidth = rootView.getWidth();
                adsLayout.removeAllViews();
                getCalendarHelper().loadNativeAd(adsLayout);
              }
            }
          }
      );
    }
  }

  // The "widgetTheme" preference picks the colors: 2 gives the light look, any other value the
  // dark one. Both set textColor, spinnerTextColor and xMarkResource, which later code reads.
  private void applyTheme() {
    SharedPreferences preferences = getSharedPreferences("preference", MODE_PRIVATE);
    int theme = preferences.getInt("widgetTheme", 1);
    switch (theme) {
      default:
        adsLayout.setBackgroundResource(R.drawable.shape_cornered_box_dark);

        calendarSpinner.setLabelTextColor(res.getColor(R.color.label_dark));
        rankSpinner.setLabelTextColor(res.getColor(R.color.label_dark));
        fixEndTimeIfStartAfter.setLabelTextColor(res.getColor(R.color.label_dark));
        contentsEdit.setTextColor(res.getColor(R.color.normalText_dark));
        locationEdit.setTextColor(res.getColor(R.color.normalText_dark));
        memoEdit.setTextColor(res.getColor(R.color.normalText_dark));
        expanderLabel.setTextColor(res.getColor(R.color.label_dark));

        rootView.setBackgroundColor(Color.parseColor("#212121"));
        bottomBarLayout.setBackgroundColor(Color.parseColor("#3b5998"));

        Drawable drawable = res
            .getDrawable(R.drawable.plus_dark);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.setColorFilter(
            res.getColor(R.color.normalText_dark), PorterDuff.Mode.SRC_ATOP);
        addNotificationText.setCompoundDrawables(drawable, null, null, null);
        addNotificationText.setTextColor(res.getColor(R.color.normalText_dark));

        voiceContentsButton.setImageResource(R.drawable.mic_dark);
        voiceLocationButton.setImageResource(R.drawable.mic_dark);
        voiceMemoButton.setImageResource(R.drawable.mic_dark);

        xMarkResource = R.drawable.x_mark_dark;
        spinnerTextColor = res.getColor(R.color.normalText_dark);
        textColor = res.getColor(R.color.normalText_dark);
        break;
      case 2:
        rootView.setBackgroundColor(res.getColor(R.color.activityBackground));

        applyLabelTexts.setBackgroundResource(R.drawable.shape_cornered_box);
        contentsLayout.setBackgroundResource(R.drawable.shape_cornered_box);
        priorityLayout.setBackgroundResource(R.drawable.shape_cornered_box);
        dateTimeLayout.setBackgroundResource(R.drawable.shape_cornered_box);
        repeatLayout.setBackgroundResource(R.drawable.shape_cornered_box);
        expanderLayout.setBackgroundResource(R.drawable.shape_cornered_box);
        bottomOfExpandLayout.setBackgroundResource(R.drawable.shape_cornered_box);
        adsLayout.setBackgroundResource(R.drawable.shape_cornered_box);


        int normalColor = res.getColor(R.color.widget_icon);
        calendarIcon.setColorFilter(normalColor, PorterDuff.Mode.MULTIPLY);
        contentsIcon.setColorFilter(normalColor, PorterDuff.Mode.MULTIPLY);
        priorityIcon.setColorFilter(normalColor, PorterDuff.Mode.MULTIPLY);
        dateTimeIcon.setColorFilter(normalColor, PorterDuff.Mode.MULTIPLY);
        repeatIcon.setColorFilter(normalColor, PorterDuff.Mode.MULTIPLY);
        expanderIcon.setColorFilter(normalColor, PorterDuff.Mode.MULTIPLY);
        locationIcon.setColorFilter(normalColor, PorterDuff.Mode.MULTIPLY);
        memoIcon.setColorFilter(normalColor, PorterDuff.Mode.MULTIPLY);
        alarmIcon.setColorFilter(normalColor, PorterDuff.Mode.MULTIPLY);

        Drawable drawableA = res
            .getDrawable(R.drawable.plus_dark);
        drawableA.setBounds(0, 0, drawableA.getIntrinsicWidth(), drawableA.getIntrinsicHeight());
        drawableA.setColorFilter(
            Color.parseColor("#606060"), PorterDuff.Mode.SRC_ATOP);
        addNotificationText.setCompoundDrawables(drawableA, null, null, null);
        addNotificationText.setTextColor(res.getColor(R.color.normalText));

        voiceContentsButton.getBackground()
            .setColorFilter(res.getColor(R.color.normalText), PorterDuff.Mode.MULTIPLY);
        xMarkResource = R.drawable.x_mark;
        spinnerTextColor = res.getColor(R.color.normalText);
        textColor = res.getColor(R.color.normalText);
        cannotAccessTitle.setTextColor(Color.parseColor("#101010"));
        goToSettingsText.setTextColor(res.getColor(R.color.primary));
        cannotAccessLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        break;
    }

    firstDateText.setTextColor(textColor);
    firstTimeText.setTextColor(textColor);
    lastDateText.setTextColor(textColor);
    lastTimeText.setTextColor(textColor);
    // The add button's right-hand drawable is tinted white; applyCalendarColor later re-tints it
    // against the bottom bar color.
    addButtonText.getCompoundDrawables()[2].setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
  }

  // Appends the calendar's CalendarColorItem. An account with a custom color in SettingDatabase
  // gets colorState 2 and that color, or the provider color when none is stored; otherwise the
  // state is 3 when the provider color is in the event palette and 0 when not.
  private void addCalendarItem(int accountId, int color, int index, int canPartialUpdate,
                               String accountName, String accountType) {
    Cursor accountCursor = SettingDatabase.getInstance(this).getShowCalendar(accountId);
    if (accountCursor.getCount() > 0) {
      String calendarColorTag = accountCursor.getString(
          accountCursor.getColumnIndexOrThrow("calendarColor"));
      if (accountCursor.getInt(accountCursor.getColumnIndexOrThrow("hasCustomColor"))
          == 1) {
        if (calendarColorTag != null) {
          calendarEntries.add(
              new CalendarColorItem(
                  Integer.parseInt(calendarColorTag), index,
                  2,
                  canPartialUpdate, accountName, accountType)
          );
        } else {
          calendarEntries.add(
              new CalendarColorItem(color, index,
                  2, canPartialUpdate,
                  accountName, accountType)
          );
        }
      } else {
        int eventCheckState = colorMap.indexOfKey(color) >= 0 ? 3 : 0;
        calendarEntries.add(
            new CalendarColorItem(color, index, eventCheckState,
                canPartialUpdate, accountName, accountType)
        );
      }
    } else {
      int eventCheckState = colorMap.indexOfKey(color) >= 0 ? 3 : 0;
      calendarEntries.add(
          new CalendarColorItem(color, index, eventCheckState,
              canPartialUpdate, accountName, accountType)
      );
    }
    accountCursor.close();
  }

  // Appends the calendar's default color in step with addCalendarItem: the account's stored custom
  // color when it has one, else the provider color.
  private void addCalendarColor(int accountId, int color) {
    Cursor accountCursor = SettingDatabase.getInstance(this).getShowCalendar(accountId);
    if (accountCursor.getCount() > 0) {
      int customColor =
          accountCursor.getInt(accountCursor.getColumnIndexOrThrow("calendarColor"));
      if (accountCursor.getInt(accountCursor.getColumnIndexOrThrow("hasCustomColor"))
          == 1) {
        calendarDefaultColors.add(customColor);
      } else {
        calendarDefaultColors.add(color);
      }
    } else {
      calendarDefaultColors.add(color);
    }
    accountCursor.close();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      default:
        break;
      case R.id.textViewAdd:
        // -1 means no calendar is listed, so there is nowhere to save.
        if (calendarSpinner.getSelectedItemPosition() == -1) {
          Toast.makeText(this,
              res.getString(R.string.there_is_no_calendar_account),
              Toast.LENGTH_SHORT).show();
        } else {
          saveEvent();
          // After an add, the form is cleared for the next event while the calendar, dates, times
          // and all-day state stay; the reminders are reset to the defaults.
          if (addButtonText.getText().toString().equals(res.getString(R.string.add_schedule))) {
            rankSpinner.setSelection(0);
            contentsEdit.setText("");
            rruleFreq = null;
            rruleUntil = null;
            rruleInterval = null;
            rruleByDay = null;
            locationEdit.setText("");
            memoEdit.setText("");
            // Guests and attachments are cleared too, and savedAttachments is emptied so the empty
            // list counts as unchanged.
            guests.clear();
            binding.container.removeAllViews();
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getMain(),
                CoroutineStart.DEFAULT, (scope, continuation) -> attachmentManager
                    .refreshAttachmentViews(binding.layoutAttachFileList, new ArrayList<>(), false,
                        continuation));
            savedAttachments = new ArrayList<>();
            setRepeatSpinner(null);
            if (expanded) {
              // Collapse animation
              RotateAnimation rotate =
                  new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                      Animation.RELATIVE_TO_SELF, 0.5f);
              rotate.setDuration(200);
              rotate.setFillAfter(true);
              expanderIcon.startAnimation(rotate);
              collapse(relativeLayoutExpand);
              expanded = false;
            }
            alarmFormLayout.removeAllViews();
            noAlarmsLabel.setVisibility(View.VISIBLE);
            alarmMinutes.clear();
            alarmMethods.clear();
            hasAlarmFlag = 0;
            // The default reminders are loaded again, as for a new form, and hasAlarmFlag follows
            // them.
            Cursor alarmCursor = SettingDatabase.getInstance(this).getScheduleNotifications();
            if (alarmCursor.getCount() > 0) {
              noAlarmsLabel.setVisibility(View.GONE);
              do {
                int minutes = alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("time"));
                alarmMinutes.add(minutes);
                alarmMethods.add(alarmCursor.getInt(alarmCursor.getColumnIndexOrThrow("method")));
                addReminderView(minutes);
              } while (alarmCursor.moveToNext());
              hasAlarmFlag = 1;
            }
            alarmCursor.close();
            // The parts of the snapshot that were kept are recorded again, so closing right away
            // asks nothing.
            savedCalendarPos = calendarSpinner.getSelectedItemPosition();
            savedFirstDate = firstDateText.getText().toString();
            savedFirstTime = firstTimeText.getText().toString();
            savedLastDate = lastDateText.getText().toString();
            savedLastTime = lastTimeText.getText().toString();
            savedAllDay = allDayCheckBox.isChecked();
            if (inputScroll == null) {
              inputScroll = (ScrollView) findViewById(R.id.scrollViewForInputItems);
            }
            inputScroll.smoothScrollTo(0, 0);
            contentsEdit.requestFocus();
            // The selected calendar's color becomes the saved color.
            if (savedColor != calendarEntries.get(calendarSpinner.getSelectedItemPosition()).color) {
              savedColor = calendarEntries.get(calendarSpinner.getSelectedItemPosition()).color;
            }
          }
        }
        break;
      case R.id.imageViewClose:
        onCloseRequested();
        break;
      case R.id.linearLayoutExpender:
        // The icon turns 180 to 360 degrees when closing and 0 to 180 when opening; fillAfter
        // keeps it in its end position.
        if (expanded) {
          // Collapse animation
          RotateAnimation rotate =
              new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                  Animation.RELATIVE_TO_SELF, 0.5f);
          rotate.setDuration(200);
          rotate.setFillAfter(true);
          expanderIcon.startAnimation(rotate);

          collapse(relativeLayoutExpand);
        } else {
          // The fields are enabled before the section opens.
          locationEdit.setEnabled(true);
          memoEdit.setEnabled(true);
          // Expand animation
          RotateAnimation rotate =
              new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                  Animation.RELATIVE_TO_SELF, 0.5f);
          rotate.setDuration(200);
          rotate.setFillAfter(true);
          expanderIcon.startAnimation(rotate);

          expand(relativeLayoutExpand);
        }
        expanded = !expanded;
        break;
      case R.id.textViewAddNotification:
        // The dialog returns minutes, a label and a method; the new reminder is appended to both
        // lists and gets its row.
        ReminderTimeDialog rmd = new ReminderTimeDialog(0, 1, (t, timeString, method) -> {
            // No Alarms Set TextView Gone
            noAlarmsLabel.setVisibility(View.GONE);
            alarmMinutes.add(t);
            alarmMethods.add(method);
            addReminderView(t);
            return kotlin.Unit.INSTANCE;
        });
        rmd.show(getSupportFragmentManager(), null);
        break;
      case R.id.relativeLayoutCalendarColor:
        // The picker opens with the selected calendar's values; when the provider still lists the
        // calendar its current color, color index, account and partial-update flag replace those
        // from calendarEntries.
        int previousColor = calendarEntries.get(calendarSpinner.getSelectedItemPosition()).color;
        int eventCheckState = calendarEntries.get(calendarSpinner.getSelectedItemPosition()).colorIndex;
        String displayName = calendarEntries.get(calendarSpinner.getSelectedItemPosition()).accountName;
        String accountType = calendarEntries.get(calendarSpinner.getSelectedItemPosition()).accountType;
        Cursor calendarCursor = SettingDatabase.getInstance(this)
            .getShowCalendar(calendarIds[calendarSpinner.getSelectedItemPosition()]);
        int canPartialUpdate = 0;
        String contentProvider;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
          contentProvider = "content://calendar";
        } else {
          contentProvider = "content://com.android.calendar";
        }
        String path = contentProvider + "/calendars";

        String selection;

        String calendarDisplayName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          if (accessLevel == 200) {
            selection = "calendar_access_level = 200";
          } else {
            selection = "calendar_access_level = 700";
          }
          calendarDisplayName = "calendar_displayName";
        } else {
          if (accessLevel == 200) {
            selection = "access_level = 200";
          } else {
            selection = "access_level = 700";
          }
          calendarDisplayName = "displayName";
        }
        // The id is appended to the same access-level selection loadCalendars uses, so a calendar
        // of the other level is not found and the entry's values stay.
        selection += " and _id = " + calendarIds[calendarSpinner.getSelectedItemPosition()];
        int hasCustomColor;
        String[] projection = new String[]{"_id", calendarDisplayName, "calendar_color",
            "calendar_color_index", "canPartiallyUpdate", "account_name", "account_type"};
        Cursor cursor = getContentResolver()
            .query(Uri.parse(path), projection, selection, null, null);
        if (cursor.moveToFirst()) {
          previousColor =
              cursor.getInt(cursor.getColumnIndexOrThrow("calendar_color"));
          eventCheckState =
              cursor.getInt(cursor.getColumnIndexOrThrow("calendar_color_index"));
          displayName = cursor.getString(cursor.getColumnIndexOrThrow("account_name"));
          accountType = cursor.getString(cursor.getColumnIndexOrThrow("account_type"));
          canPartialUpdate = cursor
              .getInt(cursor.getColumnIndexOrThrow("canPartiallyUpdate"));

        }
        cursor.close();
        // Despite its name, hasCustomColor holds a color: the account's stored calendarColor when
        // SettingDatabase has one, else the provider's calendar color.
        hasCustomColor = calendarCursor.getCount() > 0 ? (calendarCursor
            .isNull(calendarCursor.getColumnIndexOrThrow("calendarColor")) ? previousColor
            : calendarCursor
                .getInt(calendarCursor.getColumnIndexOrThrow("calendarColor"))) : previousColor;

        calendarCursor.close();
        ColorPickerDialog cpd = new ColorPickerDialog(this, selectedColor,
            res.getString(R.string.schedule_color), 1, true,
            hasCustomColor, eventCheckState, displayName, accountType);
        // Final copies so the anonymous listener can use them.
        final int canPartialUpdateForFinal = canPartialUpdate;
        final String displayNameForFinal = displayName;
        final String accountTypeForFinal = accountType;
        cpd.setOnColorSelectedListener(new ColorPickerDialog.OnColorSelectedListener() {
          @Override
          public void onColorPicked(int color, int colorIndex) {
          }

          @Override
          public void onColorSelected(int color, int colorIndex,
                                      boolean eventColorChecked) {
            // A palette color with the event-color option checked is stored with colorState 3 and
            // its index, which lets insertEvent write eventColor_index; an ordinary palette color
            // gets state 0.
            if (eventColorChecked) {
              calendarEntries
                  .set(calendarSpinner.getSelectedItemPosition(),
                      new CalendarColorItem(color, colorIndex,
                          3,
                          canPartialUpdateForFinal, displayNameForFinal, accountTypeForFinal));
            } else {
              // A colorIndex of -2 from the picker marks a color outside the provider palette. It
              // is stored with index -1 and colorState 1, so insertEvent keeps it in
              // taskCheckedListForGoogleCalendar instead of the provider.
              if (colorIndex == -2) {
                calendarEntries
                    .set(calendarSpinner.getSelectedItemPosition(),
                        new CalendarColorItem(color,
                            -1,
                            1,
                            canPartialUpdateForFinal, displayNameForFinal,
                            accountTypeForFinal));
              } else {
                calendarEntries
                    .set(calendarSpinner.getSelectedItemPosition(),
                        new CalendarColorItem(color, colorIndex,
                            0,
                            canPartialUpdateForFinal, displayNameForFinal, accountTypeForFinal));
              }
            }
            // The form is repainted with an animation from the previous color.
            applyCalendarColor(color, true);
          }
        });
        cpd.showDialog();
        break;
      case R.id.ButtonFirstDate:
        // Starts from a copy of startCal so cancelling the dialog changes nothing.
        final Calendar firstDateCalendar = Calendar.getInstance();
        firstDateCalendar.setTimeInMillis(startCal.getTimeInMillis());
        Dialog.Builder firstDateMake =
            new DatePickerDialogMaterial.Builder(db.datePickerStyle, firstDateCalendar.get(Calendar.YEAR),
                firstDateCalendar.get(Calendar.MONTH)
                , firstDateCalendar.get(Calendar.DAY_OF_MONTH), 0, false, null, 0) {
              @Override
              protected Dialog onBuild(Context makeContext, int id) {

                return super.onBuild(makeContext, id);
              }

              @Override
              public void onPositiveActionClicked(DialogFragment dialogFragment) {
                DatePickerDialogMaterial datePicker = (DatePickerDialogMaterial) dialogFragment.getDialog();

                LunarDate dialogPickedDate = datePicker.getCurrentDate();

                Calendar startCalClone = Calendar.getInstance();
                Calendar endCalClone = Calendar.getInstance();
                startCalClone.setTimeInMillis(startCal.getTimeInMillis());
                endCalClone.setTimeInMillis(endCal.getTimeInMillis());

                // The picked date goes to both start and end, each keeping its time; the month
                // from the picker is 0-based, hence the +1 for the label.
                startCalClone.set(dialogPickedDate.getYear(), dialogPickedDate.getMonth(), dialogPickedDate.getDay());
                endCalClone.set(dialogPickedDate.getYear(), dialogPickedDate.getMonth(), dialogPickedDate.getDay());

                firstDateText.setText(dateTimeFormatter
                    .formatDate(dialogPickedDate.getYear(), (dialogPickedDate.getMonth() + 1),
                        dialogPickedDate.getDay()));
                lastDateText.setText(firstDateText.getText().toString());
                // When the end time is earlier than the start time on the shared day, the end
                // takes the start's time; for example start 15:00 and end 14:00 give an end of
                // 15:00.
                if (startCalClone.getTimeInMillis() > endCalClone.getTimeInMillis()) {
                  lastTimeText.setText(firstTimeText.getText().toString());
                  endCalClone.set(Calendar.HOUR_OF_DAY, startCalClone.get(Calendar.HOUR_OF_DAY));
                  endCalClone.set(Calendar.MINUTE, startCalClone.get(Calendar.MINUTE));
                }
                startCal = (Calendar) startCalClone.clone();
                endCal = (Calendar) endCalClone.clone();

                super.onPositiveActionClicked(dialogFragment);
              }

              @Override
              public void onNegativeActionClicked(DialogFragment dialogFragment) {
                super.onNegativeActionClicked(dialogFragment);
              }
            };

        firstDateMake.positiveAction(res.getString(R.string.ok)).negativeAction(res.getString(R.string.cancel));
        DialogFragment firstDateDialog = DialogFragment.newInstance(firstDateMake);
        firstDateDialog.show(getSupportFragmentManager(), null);
        break;
      case R.id.ButtonFirstTime:
        Calendar firstTimeCalendar = Calendar.getInstance();
        firstTimeCalendar.setTimeInMillis(startCal.getTimeInMillis());
        // closing is set because the dialog is this screen's own picker.
        closing = true;
        Dialog.Builder firstTimeMake =
            new TimePickerDialogMaterial.Builder(db.timePickerStyle,
                firstTimeCalendar.get(Calendar.HOUR_OF_DAY),
                firstTimeCalendar.get(Calendar.MINUTE)) {
              @Override
              protected Dialog onBuild(Context makeContext, int id) {
                Dialog firstTimeTrigger = super.onBuild(makeContext, id);
                firstTimeTrigger.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                return firstTimeTrigger;
              }

              @Override
              public void onPositiveActionClicked(DialogFragment dialogFragment) {
                TimePickerDialogMaterial timePickerDialog = (TimePickerDialogMaterial) dialogFragment.getDialog();

                int hour = timePickerDialog.getHour();

                int minute = timePickerDialog.getMinute();

                // The picked time goes to both start and end, so the event becomes zero-length
                // until the end time is changed.
                firstTimeText.setText(dateTimeFormatter.formatHourMinute(hour, minute));
                lastTimeText.setText(firstTimeText.getText().toString());

                Calendar startCalClone = Calendar.getInstance();
                startCalClone.setTimeInMillis(startCal.getTimeInMillis());
                startCalClone.set(Calendar.HOUR_OF_DAY, hour);
                startCalClone.set(Calendar.MINUTE, minute);
                Calendar endCalClone = Calendar.getInstance();
                endCalClone.setTimeInMillis(endCal.getTimeInMillis());
                endCalClone.set(Calendar.HOUR_OF_DAY, hour);
                endCalClone.set(Calendar.MINUTE, minute);

                startCal = (Calendar) startCalClone.clone();
                endCal = (Calendar) endCalClone.clone();
                super.onPositiveActionClicked(dialogFragment);
              }

              @Override
              public void onNegativeActionClicked(DialogFragment dialogFragment) {
                super.onNegativeActionClicked(dialogFragment);
              }
            };

        firstTimeMake.positiveAction(res.getString(R.string.ok)).negativeAction(res.getString(R.string.cancel));
        DialogFragment firstTimeDialog = DialogFragment.newInstance(firstTimeMake);
        firstTimeDialog.show(getSupportFragmentManager(), null);
        break;
      case R.id.ButtonLastDate:
        final Calendar lastDateCalendar = Calendar.getInstance();
        lastDateCalendar.setTimeInMillis(endCal.getTimeInMillis());
        Log.d("seqTest", "before builder");
        Dialog.Builder lastDateMake =
            new DatePickerDialogMaterial.Builder(db.datePickerStyle, lastDateCalendar.get(Calendar.YEAR),
                lastDateCalendar.get(Calendar.MONTH)
                , lastDateCalendar.get(Calendar.DAY_OF_MONTH), 0, false, null, 0) {
              @Override
              protected Dialog onBuild(Context makeContext, int id) {
                return super.onBuild(makeContext, id);
              }

              @Override
              public void onPositiveActionClicked(DialogFragment dialogFragment) {
                DatePickerDialogMaterial datePicker = (DatePickerDialogMaterial) dialogFragment.getDialog();
                LunarDate dialogPickedDate = datePicker.getCurrentDate();
                Calendar startCalClone = Calendar.getInstance();
                Calendar endCalClone = Calendar.getInstance();
                startCalClone.setTimeInMillis(startCal.getTimeInMillis());
                endCalClone.setTimeInMillis(endCal.getTimeInMillis());
                // Only the end's date changes; its time is kept.
                endCalClone.set(dialogPickedDate.getYear(), dialogPickedDate.getMonth(), dialogPickedDate.getDay());

                // An end date before the start snaps to the start's date, and if the end is still
                // earlier, its time snaps to the start's time as well.
                if (endCalClone.getTimeInMillis() < startCal.getTimeInMillis()) {
                  endCalClone.set(startCalClone.get(Calendar.YEAR), startCalClone.get(Calendar.MONTH), startCalClone.get(Calendar.DAY_OF_MONTH));
                  lastDateText.setText(firstDateText.getText().toString());
                  if (endCalClone.getTimeInMillis() < startCal.getTimeInMillis()) {
                    lastTimeText.setText(firstTimeText.getText().toString());
                    endCalClone.set(Calendar.HOUR_OF_DAY, startCalClone.get(Calendar.HOUR_OF_DAY));
                    endCalClone.set(Calendar.MINUTE, startCalClone.get(Calendar.MINUTE));
                  }
                } else {
                  lastDateText.setText(dateTimeFormatter.formatDate(endCalClone.get(Calendar.YEAR),
                      (endCalClone.get(Calendar.MONTH) + 1),
                      endCalClone.get(Calendar.DAY_OF_MONTH)));
                }
                endCal = (Calendar) endCalClone.clone();

                super.onPositiveActionClicked(dialogFragment);
              }

              @Override
              public void onNegativeActionClicked(DialogFragment dialogFragment) {
                super.onNegativeActionClicked(dialogFragment);
              }
            };
        lastDateMake.positiveAction(res.getString(R.string.ok)).negativeAction(res.getString(R.string.cancel));
        DialogFragment lastDateDialog = DialogFragment.newInstance(lastDateMake);
        Log.d("seqTest", "DialogFragment");
        lastDateDialog.show(getSupportFragmentManager(), null);
        break;
      case R.id.ButtonLastTime:
        Calendar lastTimeCalendar = Calendar.getInstance();
        lastTimeCalendar.setTimeInMillis(endCal.getTimeInMillis());
        closing = true;
        Dialog.Builder lastTimeMake =
            new TimePickerDialogMaterial.Builder(db.timePickerStyle,
                lastTimeCalendar.get(Calendar.HOUR_OF_DAY),
                lastTimeCalendar.get(Calendar.MINUTE)) {
              @Override
              protected Dialog onBuild(Context makeContext, int id) {
                Dialog lastTimeTrigger = super.onBuild(makeContext, id);
                lastTimeTrigger.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                return lastTimeTrigger;
              }

              @Override
              public void onPositiveActionClicked(DialogFragment dialogFragment) {
                TimePickerDialogMaterial timePickerDialog = (TimePickerDialogMaterial) dialogFragment.getDialog();

                int hour = timePickerDialog.getHour();

                int minute = timePickerDialog.getMinute();

                Calendar startCalClone = Calendar.getInstance();
                Calendar endCalClone = Calendar.getInstance();
                startCalClone.setTimeInMillis(startCal.getTimeInMillis());
                endCalClone.setTimeInMillis(endCal.getTimeInMillis());
                endCalClone.set(Calendar.HOUR_OF_DAY, hour);
                endCalClone.set(Calendar.MINUTE, minute);
                // An end time before the start is replaced by the start's time.
                if (endCalClone.getTimeInMillis() < startCal.getTimeInMillis()) {
                  lastTimeText.setText(firstTimeText.getText().toString());
                  endCalClone.set(Calendar.HOUR_OF_DAY, startCalClone.get(Calendar.HOUR_OF_DAY));
                  endCalClone.set(Calendar.MINUTE, startCalClone.get(Calendar.MINUTE));
                } else {
                  lastTimeText.setText(dateTimeFormatter.formatHourMinute(endCalClone.get(Calendar.HOUR_OF_DAY), endCalClone.get(Calendar.MINUTE)));
                }
                endCal = (Calendar) endCalClone.clone();

                super.onPositiveActionClicked(dialogFragment);
              }

              @Override
              public void onNegativeActionClicked(DialogFragment dialogFragment) {
                super.onNegativeActionClicked(dialogFragment);
              }
            };
        lastTimeMake.positiveAction(res.getString(R.string.ok)).negativeAction(res.getString(R.string.cancel));
        DialogFragment lastTimeDialog = DialogFragment.newInstance(lastTimeMake);
        lastTimeDialog.show(getSupportFragmentManager(), null);
        break;
      case R.id.textViewGoToAppSetting:
        startActivity(ViewUnitsKt.createAppSettingsIntent(this));
        break;
      case R.id.layoutAttachFile:
        // Files of the device, one or several, join the attachments.
        filePickerLauncher.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        break;
      case R.id.ImageButtonVoiceContents:
        // The caret is kept so the recognized text can be inserted where the user was typing.
        contentsCursor = contentsEdit.getSelectionStart();
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        PackageManager pm = getPackageManager();
        // No activity handles the recognizer intent on some devices; a toast is shown instead of
        // starting it.
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        if (activities.size() != 0) {
          intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
              RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
          intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
              res.getString(R.string.input_schedule_contents));
          // Request code 0 is contents, 2 is location and 1 is memo; onActivityResult uses the
          // same codes.
          startActivityForResult(intent, 0);
        } else {
          Toast.makeText(this, "Recognizer not present",
              Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.ImageButtonVoiceLocation:
        locationCursor = locationEdit.getSelectionStart();
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        pm = getPackageManager();
        activities = pm.queryIntentActivities(intent, 0);
        if (activities.size() != 0) {
          intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
              RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
          intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
              res.getString(R.string.input_location));
          startActivityForResult(intent, 2);
        } else {
          Toast.makeText(this, "Recognizer not present",
              Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.ImageButtonVoiceMemo:
        memoCursor = memoEdit.getSelectionStart();
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        pm = getPackageManager();
        activities = pm.queryIntentActivities(intent, 0);
        if (activities.size() != 0) {
          intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
              RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
          intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
              res.getString(R.string.input_memo));
          startActivityForResult(intent, 1);
        } else {
          Toast.makeText(this, "Recognizer not present",
              Toast.LENGTH_SHORT).show();
        }
        break;
    }
  }

  // Add or edit is chosen by the button's label. Add writes a new event and keeps the screen open;
  // edit picks the write by updateRepeatEventCategory (default 2) and closes the screen after a
  // successful write.
  private void saveEvent() {
    String contentProvider;
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
      contentProvider = "content://calendar";
    } else {
      contentProvider = "content://com.android.calendar";
    }

    if (addButtonText.getText().toString().equals(res.getString(R.string.add_schedule))) {
      long eventInsertedId = insertEvent(contentProvider);

      // -1 means no row was written or read back, so no reminders or guests are attached.
      if (eventInsertedId != -1) {
        saveReminders(contentProvider, eventInsertedId);
        saveGuests(eventInsertedId);
      }

      // Intent Notify a Widget
      EventLinePrefs.INSTANCE.setDirty(true);

      eventAdded = true;
      setResult(RESULT_OK, i);
    } else if (addButtonText.getText().toString()
        .equals(res.getString(R.string.edit_schedule))) {
      switch (i.getIntExtra("updateRepeatEventCategory", 2)) {
        default:
          break;
        // Category -1: insertEvent replaces the event row itself (see its category -1 branch).
        case -1: {
          editCategory = -1;
          long eventInsertedId = insertEvent(contentProvider);

          if (eventInsertedId != -1) {
            saveReminders(contentProvider, eventInsertedId);
            saveGuests(eventInsertedId);
          }

          // Intent Notify a Widget
          EventLinePrefs.INSTANCE.setDirty(true);

          eventAdded = true;
          setResult(RESULT_OK, i);
          closing = true;
          Toast.makeText(this, res.getString(R.string.schedule_editing_has_been_completed),
              Toast.LENGTH_SHORT).show();
          if (getCurrentFocus() != null) {
            dateTimeFormatter.hideKeyboard(this);
          }
          finish();
          break;
        }
        // Category 0 writes an exception row whose original_sync_id is this row's _sync_id, so it
        // can't proceed before the row has been synced; it shows a message, leaves eventAdded
        // unset and keeps the screen open.
        case 0: {
          Cursor syncCursor = getContentResolver()
              .query(Uri.parse(contentProvider + "/events"), new String[]{"_id", "_sync_id"},
                  "_id = " + eventId, null, null);
          if (syncCursor != null && syncCursor.getCount() > 0) {
            syncCursor.moveToFirst();
            if (syncCursor.getString(syncCursor.getColumnIndexOrThrow("_sync_id")) == null) {
              syncCursor.close();
              Toast.makeText(this,
                  res.getString(R.string.synchronization_did_not_complete_Please_try_again_later),
                  Toast.LENGTH_LONG).show();
            } else {
              syncCursor.close();
              editCategory = 0;
              long eventInsertedId = insertEvent(contentProvider);
              if (eventInsertedId != -1) {
                saveReminders(contentProvider, eventInsertedId);
                saveGuests(eventInsertedId);
              }

              // Intent Notify a Widget
              EventLinePrefs.INSTANCE.setDirty(true);

              eventAdded = true;
              setResult(RESULT_OK, i);
              closing = true;
              Toast.makeText(this, res.getString(R.string.schedule_editing_has_been_completed),
                  Toast.LENGTH_SHORT).show();
              if (getCurrentFocus() != null) {
                dateTimeFormatter.hideKeyboard(this);
              }
              finish();
            }
          }
          if (syncCursor != null) {
            syncCursor.close();
          }
          break;
        }
        // Category 1 first cuts the old series off before the edited occurrence, then inserts the
        // edited event as a new row.
        case 1: {
          editCategory = 1;
          updateEventRow(contentProvider);
          long eventInsertedId = insertEvent(contentProvider);

          if (eventInsertedId != -1) {
            saveReminders(contentProvider, eventInsertedId);
            saveGuests(eventInsertedId);
          }

          // Intent Notify a Widget
          EventLinePrefs.INSTANCE.setDirty(true);

          eventAdded = true;
          setResult(RESULT_OK, i);
          closing = true;
          Toast.makeText(this, res.getString(R.string.schedule_editing_has_been_completed),
              Toast.LENGTH_SHORT).show();
          if (getCurrentFocus() != null) {
            dateTimeFormatter.hideKeyboard(this);
          }
          finish();
          break;
        }
        // Category 2 replaces the whole series with the edited one.
        case 2: {
          editCategory = 2;
          long eventInsertedId = insertEvent(contentProvider);

          if (eventInsertedId != -1) {
            saveReminders(contentProvider, eventInsertedId);
            saveGuests(eventInsertedId);
          }

          // Intent Notify a Widget
          EventLinePrefs.INSTANCE.setDirty(true);

          eventAdded = true;
          setResult(RESULT_OK, i);
          closing = true;
          Toast.makeText(this, res.getString(R.string.schedule_editing_has_been_completed),
              Toast.LENGTH_SHORT).show();
          if (getCurrentFocus() != null) {
            dateTimeFormatter.hideKeyboard(this);
          }
          finish();
          break;
        }
      }
    }
  }

  // Without READ_CALENDAR nothing could have been loaded or edited, so the screen closes at once;
  // otherwise changes are confirmed first.
  private void onCloseRequested() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
        != PackageManager.PERMISSION_GRANTED) {
      finishWithResult();
    } else {
      if (hasUnsavedChanges()) {
        SimpleDialog.Builder confirmDialogMake =
            new SimpleDialog.Builder(db.simpleDialogStyle) {
              @Override
              protected void onBuildDone(Dialog builder) {
              }

              // "Yes" saves and closes. With no calendar, or when saveEvent could save nothing, it
              // stays open and shows a message. "No" closes without saving.
              @Override
              public void onPositiveActionClicked(DialogFragment dialogFragment) {
                if (calendarSpinner.getSelectedItemPosition() == -1) {
                  Toast.makeText(AddScheduleForGoogleCalendarLab.this,
                      res.getString(R.string.there_is_no_calendar_account),
                      Toast.LENGTH_SHORT).show();
                } else {
                  saveEvent();
                  // eventAdded stays false when saveEvent could not write, as in the unsynced
                  // category 0 case, and then the screen stays open.
                  if (eventAdded) {
                    finishWithResult();
                  }
                  super.onPositiveActionClicked(dialogFragment);
                }
              }

              @Override
              public void onNegativeActionClicked(DialogFragment dialogFragment) {
                finishWithResult();
                super.onNegativeActionClicked(dialogFragment);
              }
            };
        confirmDialogMake.message(res.getString(R.string.confirm_save))
            .positiveAction(res.getString(R.string.yes)).negativeAction(res.getString(R.string.no));

        DialogFragment confirmDialog = DialogFragment.newInstance(confirmDialogMake);
        confirmDialog.show(getSupportFragmentManager(), null);
      } else {
        finishWithResult();
      }
    }
  }

  // RESULT_CANCELED is sent only when nothing was saved this session; after a save the RESULT_OK
  // set then stays.
  private void finishWithResult() {
    closing = true;
    Log.d("edittexfes", "eventAdded: " + eventAdded);
    if (!eventAdded) {
      setResult(RESULT_CANCELED, i);
    }
    finish();
  }

  // Ends the recurring series the day before the edited occurrence, or cancels it if it starts on or after that day.
  private void updateEventRow(String contentProvider) {
    String eventsPath = contentProvider + "/events";
    String[] projection = new String[]{"_id", "_sync_id", "calendar_id", "title",
        "eventLocation",
        "description",
        "eventStatus", "selfAttendeeStatus", "dtstart", "dtend", "eventTimezone",
        "duration", "allDay", "hasAlarm", "hasExtendedProperties", "rrule", "rdate",
        "exrule", "exdate", "originalInstanceTime", "originalAllDay", "lastDate",
        "hasAttendeeData", "guestsCanModify", "guestsCanInviteOthers",
        "guestsCanSeeGuests", "organizer", "deleted",};
    String selection = "_id = " + eventId;
    ContentResolver cr = getContentResolver();
    Cursor cursor = cr
        .query(Uri.parse(eventsPath),
            projection,
            selection,
            null,
            null);
    Uri uri = Uri.withAppendedPath(Uri.parse(eventsPath), Long.toString(eventId));
    ContentValues values = new ContentValues();
    // eventStatus 2 is the provider's canceled status, used when the whole series starts on or
    // after the edited day.
    values.put("eventStatus", 2);
    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();
      // Color records of this event from the edited start on are removed, since the row no longer
      // covers those dates.
      RoomDatabaseNonBackupData.Companion.getDatabase(this).getTaskCheckedListDao().deleteSince((int) eventId, startCal.getTimeInMillis());
      Time timeOfThisDay = new Time(Time.getCurrentTimezone());
      Time timeOfThisEvent;
      // All-day rows are stored at UTC midnight, so their start is read in UTC to get the stored
      // date.
      if (cursor.getInt(cursor.getColumnIndexOrThrow("allDay")) == 1) {
        timeOfThisEvent = new Time("UTC");
      } else {
        timeOfThisEvent = new Time(Time.getCurrentTimezone());
      }
      timeOfThisEvent.set(cursor.getLong(cursor.getColumnIndexOrThrow("dtstart")));
      timeOfThisDay.set(startCal.getTimeInMillis());
      // True only when the series' first day is strictly before the edited day, compared by year,
      // then month, then day of month.
      if (timeOfThisEvent.year <= timeOfThisDay.year
          && (timeOfThisEvent.year != timeOfThisDay.year
          || timeOfThisEvent.month <= timeOfThisDay.month)
          && (timeOfThisEvent.year != timeOfThisDay.year
          || timeOfThisEvent.month != timeOfThisDay.month
          || timeOfThisEvent.monthDay < timeOfThisDay.monthDay)) {
        // A row without a rule gets no change here.
        if (cursor.getString(cursor.getColumnIndexOrThrow("rrule")) != null
            && !cursor.getString(cursor.getColumnIndexOrThrow("rrule"))
            .equals("")) {
          // These locals shadow the fields of the same names. A COUNT or UNTIL part of the old
          // rule is not collected, because the new UNTIL replaces it.
          String rruleFreq = null, rruleInterval = null, rruleByDay =
              null,
              rruleUntil = null;
          String rruleValue =
              cursor.getString(cursor.getColumnIndexOrThrow("rrule"));
          int rruleValueLength = rruleValue.split(";").length;
          if (rruleValueLength > 1) {
            for (int i = 0; i < rruleValueLength; i++) {
              if (rruleValue.split(";")[i].split("=")[0].equals("FREQ")) {
                rruleFreq = rruleValue.split(";")[i];
              } else if (rruleValue.split(";")[i].split("=")[0]
                  .equals("INTERVAL")) {
                rruleInterval = rruleValue.split(";")[i];
              } else if (rruleValue.split(";")[i].split("=")[0]
                  .equals("BYDAY")
                  || rruleValue.split(";")[i].split("=")[0]
                  .equals("BYMONTHDAY")) {
                rruleByDay = rruleValue.split(";")[i];
              }
            }

          } else {
            // A rule of one part is taken whole as the frequency.
            rruleFreq = cursor.getString(cursor.getColumnIndexOrThrow("rrule"));
          }

          long dtstart =
              cursor.getLong(cursor
                  .getColumnIndexOrThrow("dtstart"));
          String timezone =
              (cursor
                  .getString(cursor.getColumnIndexOrThrow("eventTimezone"))
                  != null &&
                  !cursor
                      .getString(
                          cursor
                              .getColumnIndexOrThrow("eventTimezone"))
                      .equals("")) ? cursor
                  .getString(cursor.getColumnIndexOrThrow("eventTimezone"))
                  : null;
          boolean allDayBoolean = (cursor.getString(cursor.getColumnIndexOrThrow("allDay"))
              != null && !cursor.getString(cursor.getColumnIndexOrThrow("allDay"))
              .equals("")) ?
              (cursor
                  .getInt(
                      cursor.getColumnIndexOrThrow("allDay"))
                  == 1) : false;
          Time startDate;
          if (timezone == null) {
            startDate = new Time("UTC");
          } else {
            startDate = new Time(timezone);
          }
          startDate.set(dtstart);
          Time yesterdayTime = new Time(Time.getCurrentTimezone());
          // The day before the edited occurrence, in the device zone, is moved into the start's
          // Time and written out by format2445 in UTC as the series' UNTIL.
          yesterdayTime.set(startCal.getTimeInMillis() - 24 * 60 * 60 * 1000);
          startDate.set(yesterdayTime.monthDay, yesterdayTime.month,
              yesterdayTime.year);
          startDate.timezone = "UTC";
          rruleUntil =
              "UNTIL=" + startDate.format2445();
          String untilRule =
              dateTimeFormatter.buildRruleUntil(rruleFreq, rruleUntil, rruleInterval, rruleByDay,
                  allDayBoolean, dtstart);
          ContentValues valuesA = new ContentValues();

          // The rule is rebuilt as frequency, then the UNTIL from buildRruleUntil, interval and
          // day part, joined by ";"; with no FREQ part found, the whole old rule stands in for it.
          if (rruleFreq == null || rruleFreq.equals("")) {
            rruleFreq = rruleValue;
          }
          if (untilRule != null && !untilRule.equals("")) {
            rruleFreq = rruleFreq + ";" + untilRule;
          }
          if (rruleInterval != null && !rruleInterval.equals("")) {
            rruleFreq = rruleFreq + ";" + rruleInterval;
          }
          if (rruleByDay != null && !rruleByDay.equals("")) {
            rruleFreq = rruleFreq + ";" + rruleByDay;
          }
          // These columns of the old row are copied back in the update; title, location,
          // description, timezone and duration are read as strings, the rest as longs, and null
          // columns are left out.
          String[] fields = new String[]{"calendar_id", "title", "eventLocation", "description",
              "dtstart", "dtend", "eventTimezone", "duration", "allDay", "hasAlarm"};
          for (String field : fields) {
            if (field.equals("_sync_id") || field.equals("title") ||
                field
                    .equals("eventLocation") || field.equals(
                "description") || field.equals("eventTimezone") || field
                .equals("duration") || field.equals("rdate") || field
                .equals("exrule") || field.equals("exdate")
                || field.equals("originalEvent") || field
                .equals("original_id")) {
              if (cursor
                  .getString(cursor.getColumnIndexOrThrow(field))
                  != null) {
                valuesA.put(
                    field,
                    cursor.getString(cursor
                        .getColumnIndexOrThrow(field)));
              }
            } else {
              if (cursor
                  .getString(cursor.getColumnIndexOrThrow(field))
                  != null) {
                valuesA
                    .put(
                        field,
                        cursor.getLong(cursor
                            .getColumnIndexOrThrow(field)));
              }
            }
          }
          // A row with a duration keeps no dtend, since the provider stores a recurring event's
          // length as its duration.
          if(valuesA.get("duration") != null && valuesA.get("dtend") != null) {
            valuesA.remove("dtend");
          }
          valuesA.put("rrule", rruleFreq);
          // The update goes by the row's _id rather than by its item URI.
          cr.update(Uri.parse(eventsPath), valuesA, "_id = " + cursor.getLong(cursor
              .getColumnIndexOrThrow("_id")), null);
        }
      } else {
        cr.update(uri, values, null, null);
      }
    }
    if (cursor != null) {
      cursor.close();
    }
  }

  // Builds the row from the form and writes it in the way addOrEdit and editCategory ask for;
  // returns the new row's id, or -1 when no row could be read back.
  @SuppressLint("MissingPermission")
  private long insertEvent(String contentProvider) {
    long insertedId = -1;
    ContentValues values = new ContentValues();
    String eventsPath = contentProvider + "/events";
    // A rank is appended to the title as " [B][!]", so "Meeting" with rank B is saved as "Meeting
    // [B][!]"; TitlePriorityParser splits it off again when loading.
    String rankSelection = rankSpinner.getAdapter()
        .getItem(rankSpinner.getSelectedItemPosition())
        .toString();
    rankSelection = (!rankSelection.equals("")) ? " [" + rankSelection + "][!]" : rankSelection;
    String rrule = null;
    // The spinner's last item is always no-repeat, so any other position saves the rule parts.
    if (fixEndTimeIfStartAfter.getSelectedItemPosition()
        != fixEndTimeIfStartAfter.getAdapter().getCount() - 1) {
      if (rruleFreq != null) {
        rrule = rruleFreq;
        if (rruleUntil != null) {
          // An UNTIL part is rebuilt by buildRruleUntil from the start and the all-day state; a
          // COUNT part is kept as it is, giving for example "FREQ=DAILY;COUNT=5;INTERVAL=2".
          if (rruleUntil.split("=")[0].equals("UNTIL")) {
            rrule = rrule + ";"
                + dateTimeFormatter.buildRruleUntil(rruleFreq, rruleUntil, rruleInterval, rruleByDay,
                allDayCheckBox.isChecked(), startCal.getTimeInMillis());
          } else if (rruleUntil.split("=")[0].equals("COUNT")) {
            rrule = rrule + ";" + rruleUntil;
          }

        }
        if (rruleInterval != null) {
          rrule = rrule + ";" + rruleInterval;
        }
        if (rruleByDay != null) {
          rrule = rrule + ";" + rruleByDay;
        }
      }
    }

    values.put("calendar_id", calendarIds[calendarSpinner.getSelectedItemPosition()]);
    values.put("title", contentsEdit.getText().toString() + rankSelection);
    long dtstart;
    long dtend;
    // All-day events are stored on UTC midnights: the local dates of start and end are copied into
    // UTC calendars with every time field cleared, so a start at 14:30 local is saved as 00:00 UTC
    // on the same date.
    if (allDayCheckBox.isChecked()) {
      Calendar cStart = Calendar.getInstance();
      Calendar cEnd = Calendar.getInstance();
      Calendar cStartUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      Calendar cEndUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      cStart.setTimeInMillis(startCal.getTimeInMillis());
      cEnd.setTimeInMillis(endCal.getTimeInMillis());
      cStartUTC.set(Calendar.YEAR, cStart.get(Calendar.YEAR));
      cStartUTC.set(Calendar.MONTH, cStart.get(Calendar.MONTH));
      cStartUTC.set(Calendar.DAY_OF_MONTH, cStart.get(Calendar.DAY_OF_MONTH));
      cStartUTC.set(Calendar.HOUR_OF_DAY, 0);
      cStartUTC.set(Calendar.MINUTE, 0);
      cStartUTC.set(Calendar.SECOND, 0);
      cStartUTC.set(Calendar.MILLISECOND, 0);
      cEndUTC.set(Calendar.YEAR, cEnd.get(Calendar.YEAR));
      cEndUTC.set(Calendar.MONTH, cEnd.get(Calendar.MONTH));
      cEndUTC.set(Calendar.DAY_OF_MONTH, cEnd.get(Calendar.DAY_OF_MONTH));
      cEndUTC.set(Calendar.HOUR_OF_DAY, 0);
      cEndUTC.set(Calendar.MINUTE, 0);
      cEndUTC.set(Calendar.SECOND, 0);
      cEndUTC.set(Calendar.MILLISECOND, 0);
      dtstart = cStartUTC.getTimeInMillis();
      dtend = cEndUTC.getTimeInMillis();
    } else {
      dtstart = startCal.getTimeInMillis();
      dtend = endCal.getTimeInMillis();
    }
    Calendar cTest = Calendar.getInstance();
    cTest.setTimeInMillis(startCal.getTimeInMillis());
    Log.d("dtstdtst", cTest.get(Calendar.YEAR) + "-" + (cTest.get(Calendar.MONTH) + 1) + "-" + cTest.get(Calendar.DAY_OF_MONTH));
    values.put("dtstart", dtstart);
    if (allDayCheckBox.isChecked()) {
      values.put("allDay", 1);
    } else {
      values.put("allDay", 0);
    }
    // A recurring row gets a duration and no dtend. For all-day events the exclusive end (end date
    // plus one day) minus the start is turned into days, so a one-day event gives 86400000 ms,
    // 86400 s, 1440 min, 24 h, "P1D"; timed events give seconds, so one hour is "P3600S".
    if (rrule != null) {
      values.put("rrule", rrule);
      if (allDayCheckBox.isChecked()) {
        long duration = dtend + 24 * 60 * 60 * 1000 - dtstart;
        duration = duration == 0 ? duration : duration / 1000;
        duration = duration == 0 ? duration : duration / 60;
        duration = duration == 0 ? duration : duration / 60;
        duration = duration == 0 ? duration : duration / 24;
        values.put("duration", "P" + duration + "D");
        values.put("eventTimezone", "UTC");
      } else {
        long duration = dtend - dtstart;
        duration = duration == 0 ? duration : duration / 1000;
        values.put("duration", "P" + duration + "S");
        values.put("eventTimezone", TimeZone.getDefault().getID());
      }
      values.putNull("dtend");
    } else {
      // A non-recurring all-day event ends at the next UTC midnight after its last day, since the
      // provider's end is exclusive.
      values.put("dtend", allDayCheckBox.isChecked() ? dtend + 24 * 60 * 60 * 1000 : dtend);
      if (allDayCheckBox.isChecked()) {
        values.put("eventTimezone", "UTC");
      } else {
        values.put("eventTimezone", TimeZone.getDefault().getID());
      }
      values.putNull("duration");
    }
    if (!locationEdit.getText().toString().equals("")) {
      values.put("eventLocation", locationEdit.getText().toString());
    } else {
      values.putNull("eventLocation");
    }
    // The attachments follow the memo in the description as JSON (AttachmentManager.joinDescription).
    String description = attachmentManager.joinDescription(memoEdit.getText().toString());
    if (!description.equals("")) {
      values.put("description", description);
    } else {
      values.putNull("description");
    }
    // hasAlarmFlag is set here too, which decides whether saveReminders writes in add mode.
    if (alarmMinutes.size() > 0) {
      values.put("hasAlarm", 1);
      hasAlarmFlag = 1;
    } else {
      values.put("hasAlarm", 0);
      hasAlarmFlag = 0;
    }

    // With colors on, a color that differs from the calendar's default is written as
    // eventColor_index only when it is a provider palette color (state 3) on a calendar that
    // allows partial updates; a color equal to the default clears the index so the calendar's
    // color shows.
    if (hasCustomColors) {
      Log.d("arrayListCalendarColors",
          (calendarEntries.get(calendarSpinner.getSelectedItemPosition()).color
              != calendarDefaultColors.get(calendarSpinner.getSelectedItemPosition())) + " " +
              "customState: " + calendarEntries.get(calendarSpinner.getSelectedItemPosition()).colorState
              + " " +
              "canPartilaay: " + calendarEntries.get(calendarSpinner.getSelectedItemPosition()).canPartiallyUpdate
              + " " +
              "index: " + calendarEntries.get(calendarSpinner.getSelectedItemPosition()).colorIndex
      );
      if (calendarEntries.get(calendarSpinner.getSelectedItemPosition()).color
          != calendarDefaultColors.get(calendarSpinner.getSelectedItemPosition())) {
        if (calendarEntries.get(calendarSpinner.getSelectedItemPosition()).colorState
            == 3 &&
            calendarEntries.get(calendarSpinner.getSelectedItemPosition()).canPartiallyUpdate ==
                1) {
          values.put("eventColor_index",
              calendarEntries.get(calendarSpinner.getSelectedItemPosition()).colorIndex);
        }
      } else {
        if (calendarEntries.get(calendarSpinner.getSelectedItemPosition()).color
            == calendarDefaultColors.get(calendarSpinner.getSelectedItemPosition())) {
          values.putNull("eventColor_index");
        }
      }
    }
    int eventColorToApply =
        calendarEntries.get(calendarSpinner.getSelectedItemPosition()).color;
    // eventStatus 1 is the provider's confirmed status.
    values.put("eventStatus", 1);
    if (!addOrEdit) {
      // Add mode inserts through CalendarContract.Events and reads the new id from the returned
      // URI.
      eventId = ContentUris.parseId(getContentResolver()
          .insert(CalendarContract.Events.CONTENT_URI,
          values));
      // Colors the provider can't hold are kept in taskCheckedListForGoogleCalendar under the new
      // event id and start. That
      // means a free custom color (colorState 1), or any color on a calendar without partial
      // updates.
      if (calendarEntries.get(calendarSpinner.getSelectedItemPosition()).colorState
          == 1 ||
          calendarEntries.get(calendarSpinner.getSelectedItemPosition()).canPartiallyUpdate ==
              0) {
        eventColorToApply = calendarEntries.get(calendarSpinner.getSelectedItemPosition()).color;
        RoomDatabaseNonBackupData.Companion.getDatabase(this).getTaskCheckedListDao()
            .insertEvent(new TaskCheckedListForGoogleCalendar((int) eventId, 0, eventColorToApply, dtstart, 1, 0));
      }
      Toast.makeText(this, res.getString(R.string.schedule_has_been_added),
          Toast.LENGTH_SHORT).show();

      setResult(RESULT_OK, i);
      insertedId = eventId;
    } else {
      // Category 2 replaces the series: the old row is deleted and a new one inserted, so eventId
      // changes to the new row. When the rule has been removed, the new row has no rrule or
      // duration and starts at dtstart (startCal, moved to UTC midnight when all-day).
      if (editCategory == 2) {
        if (rrule == null) {
          Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));
          calendar.setTimeInMillis(originalDtStart);
          Calendar currentStart = Calendar.getInstance();
          if (allDayCheckBox.isChecked()) {
            currentStart.setTimeZone(TimeZone.getTimeZone("UTC"));
          } else {
            currentStart.setTimeZone(
                TimeZone.getTimeZone(Time.getCurrentTimezone()));
          }
          currentStart.setTimeInMillis(values.getAsLong("dtstart"));
          currentStart.set(Calendar.YEAR,
              calendar.get(Calendar.YEAR));
          currentStart.set(Calendar.MONTH,
              calendar.get(Calendar.MONTH));
          currentStart.set(Calendar.DAY_OF_MONTH,
              calendar.get(Calendar.DAY_OF_MONTH));
          values.putNull("rrule");
          values.putNull("duration");
          // The old series row is deleted before the edited one is inserted, so only one of them
          // exists afterwards.
          getContentResolver().delete(Uri.parse(eventsPath), "_id = " + eventId, null);
          eventId = ContentUris.parseId(
              getContentResolver().insert(Uri.parse(eventsPath),
                  values));
        } else {

          Calendar calendar = Calendar.getInstance();
          calendar.setTimeInMillis(startCal.getTimeInMillis());
          Calendar calendarTemp = Calendar.getInstance();
          calendarTemp.clear();
          calendarTemp.set(repeatStartCal.get(Calendar.YEAR),
              repeatStartCal.get(Calendar.MONTH),
              repeatStartCal.get(Calendar.DAY_OF_MONTH),
              repeatStartCal.get(Calendar.HOUR_OF_DAY),
              repeatStartCal.get(Calendar.MINUTE));
          int diffStart =
              (int) (calendarTemp.getTimeInMillis() - calendar
                  .getTimeInMillis());
          calendarTemp = Calendar.getInstance();
          calendarTemp.clear();
          calendarTemp.set(eventStartCal.get(Calendar.YEAR),
              eventStartCal.get(Calendar.MONTH),
              eventStartCal.get(Calendar.DAY_OF_MONTH),
              eventStartCal.get(Calendar.HOUR_OF_DAY),
              eventStartCal.get(Calendar.MINUTE));
          calendarTemp.setTimeInMillis(calendarTemp.getTimeInMillis() - diffStart);

          getContentResolver().delete(Uri.parse(eventsPath), "_id = " + eventId, null);
          eventId = ContentUris.parseId(
              getContentResolver().insert(Uri.parse(eventsPath),
                  values));
        }
        insertedId = eventId;
      } else if (editCategory == 1) {
        try {
          // Category 1 inserts the edited event as a new row next to the series updateEventRow has
          // cut; the new id is read back by querying the returned URI.
          Uri newUri = getContentResolver().insert(Uri.parse(eventsPath), values);
          if (newUri != null) {
            Cursor cursor = getContentResolver()
                .query(newUri, new String[]{"_id"},
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
              cursor.moveToFirst();
              insertedId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            } else {
              insertedId = -1;
            }
            if (cursor != null) {
              cursor.close();
            }
          } else {
            insertedId = -1;
          }
        } catch (IllegalArgumentException e) {
          // The provider's rejection is rethrown with the duration and dtend that were sent, the
          // two values whose combination it checks.
          throw new IllegalArgumentException(" (duration: " + values.get("duration") + " dtend:" + values.get("dtend") + ")" + e.toString());
        }
      } else if (editCategory == 0) {
        // Category 0 writes an exception: the new row points at the original through
        // originalInstanceTime, original_id, original_sync_id and originalAllDay, and carries no
        // rule.
        values.put("originalInstanceTime", originalInstanceTime);
        values.put("original_id", originalId);
        values.put("original_sync_id", syncId);
        values.put("originalAllDay", allDayFlag);
        Cursor cursor = getContentResolver()
            .query(Uri.parse(eventsPath),
                new String[]{"_id", "_sync_id", "dtstart",
                    "allDay", "eventTimezone"},
                "_id = " + eventId, null, null);
        if (cursor != null && cursor.getCount() > 0) {
          cursor.moveToFirst();
          Time eventTimeStartCal = new Time();
          eventTimeStartCal
              .set(i.getLongExtra("eventDateTimeDtstartInMillis", 0));
          Time eventTimeDT = new Time();
          if (cursor
              .getString(cursor.getColumnIndexOrThrow("eventTimezone"))
              != null) {
            eventTimeDT.timezone = cursor.getString(cursor
                .getColumnIndexOrThrow("eventTimezone"));
          } else {
            eventTimeDT.timezone = "UTC";
          }
          // A UTC row is treated as all-day: its lastDate is the occurrence's date at midnight.
          // Otherwise the occurrence's date is combined with the series' hour and minute in the
          // event zone, then read again in UTC.
          if (eventTimeDT.timezone.equals("UTC")) {
            eventTimeDT.year = eventTimeStartCal.year;
            eventTimeDT.month = eventTimeStartCal.month;
            eventTimeDT.monthDay = eventTimeStartCal.monthDay;
            eventTimeDT.hour = 0;
            eventTimeDT.minute = 0;
            eventTimeDT.second = 0;
            eventTimeDT.allDay = true;
          } else {
            Time eventStartTime = new Time(eventTimeDT.timezone);
            eventStartTime.set(cursor.getLong(cursor
                .getColumnIndexOrThrow("dtstart")));
            eventTimeDT
                .set(i.getLongExtra("eventDateTimeDtstartInMillis", 0));
            eventTimeDT.hour = eventStartTime.hour;
            eventTimeDT.minute = eventStartTime.minute;
            long lastDate = eventTimeDT.normalize(true);
            eventTimeDT = new Time("UTC");
            eventTimeDT.set(lastDate);
            eventTimeDT.normalize(false);
          }
          values.put("lastDate", eventTimeDT.normalize(true));
          values.remove("rrule");
          Uri newUri = getContentResolver().insert(Uri.parse(eventsPath), values);
          if (newUri != null) {
            Cursor cursorA = getContentResolver()
                .query(newUri,
                    new String[]{"_id"},
                    null, null, null);
            if (cursorA != null && cursorA.getCount() > 0) {
              cursorA.moveToFirst();
              insertedId = cursorA.getInt(cursorA.getColumnIndexOrThrow("_id"));
            }
            if (cursorA != null) {
              cursorA.close();
            }
          }
        }
        if (cursor != null) {
          cursor.close();
        }
      } else if (editCategory == -1) {
        // Category -1 replaces a single event row.
        Uri eventUri = ContentUris.withAppendedId(
            CalendarContract.Events.CONTENT_URI, eventId);
        Log.d("originalSyncId", "one event     " + originalSyncId);
        // With a duration the new row repeats, so the old row is deleted and the new one inserted.
        if (values.get("duration") != null) {
          getContentResolver().delete(eventUri, null,
              null);
          eventId = ContentUris.parseId(
              getContentResolver().insert(Uri.parse(eventsPath),
                  values));
        } else {
          // An old row that is itself an exception is canceled instead of deleted, and the new row
          // is linked to the same original event; a plain row is deleted.
          if (originalSyncId != null) {
            values.put("originalInstanceTime", originalInstanceTime);
            values.put("original_id", originalId);
            values.put("original_sync_id", originalSyncId);
            values.put("originalAllDay", allDayFlag);
            ContentValues va = new ContentValues();
            va.put("eventStatus", 2);
            getContentResolver().update(eventUri, va, null, null);
          } else {
            getContentResolver().delete(eventUri, null,
                null);
          }
          eventId = ContentUris.parseId(
              getContentResolver().insert(Uri.parse(eventsPath),
                  values));
        }
        insertedId = eventId;
      }
      // The taskCheckedListForGoogleCalendar color record follows the new row id. It is updated
      // when a record exists, and inserted only when a local color is needed.
      if (insertedId != -1) {
        TaskCheckedListDao eventColorDao = RoomDatabaseNonBackupData.Companion.getDatabase(this).getTaskCheckedListDao();
        if (!eventColorDao.findByEventId((int) insertedId).isEmpty()) {
          if (calendarEntries.get(calendarSpinner.getSelectedItemPosition()).colorState
              == 1 ||
              calendarEntries.get(calendarSpinner.getSelectedItemPosition()).canPartiallyUpdate ==
                  0) {
            eventColorDao.updateCustomColor((int) insertedId, 1,
                calendarEntries.get(calendarSpinner.getSelectedItemPosition()).color);
            eventColorToApply =
                calendarEntries.get(calendarSpinner.getSelectedItemPosition()).color;
          } else {
            eventColorDao.updateCustomColor((int) insertedId, 0, 0);
          }
        } else {
          if (calendarEntries.get(calendarSpinner.getSelectedItemPosition()).colorState
              == 1 ||
              calendarEntries.get(calendarSpinner.getSelectedItemPosition()).canPartiallyUpdate ==
                  0) {
            eventColorDao
                .insertEvent(new TaskCheckedListForGoogleCalendar((int) insertedId, 0,
                    calendarEntries.get(calendarSpinner.getSelectedItemPosition()).color, dtstart, 1, 0));
            eventColorToApply =
                calendarEntries.get(calendarSpinner.getSelectedItemPosition()).color;
          }
        }
      }
      setResult(RESULT_OK, i);
    }
    // A free custom color is recorded in SettingDatabase with the current time, updating the entry
    // when the color is already known.
    if (calendarEntries.get(calendarSpinner.getSelectedItemPosition()).colorState
        == 1) {
      Calendar calendarNow = Calendar.getInstance();
      Cursor cursor =
          SettingDatabase.getInstance(this).getRegisteredColor(eventColorToApply);
      if (cursor.getCount() > 0) {
        SettingDatabase.getInstance(this)
            .updateRegisteredDate(eventColorToApply, calendarNow.getTimeInMillis());
      } else {
        SettingDatabase.getInstance(this)
            .insertRegisteredColor(eventColorToApply, calendarNow.getTimeInMillis());
      }
      cursor.close();
    }

    // eventAdded is set for every path through here, including one whose insert could not be read
    // back.
    eventAdded = true;
    EventLinePrefs.INSTANCE.setDirty(true);
    return insertedId;
  }

  // In add mode reminders are written only when hasAlarmFlag is 1; in edit mode the reminders and
  // calendar alerts under eventId are first deleted, so the list shown replaces them. eventId here
  // is the id of the row just written.
  private void saveReminders(String contentProvider, long eventId) {

    if (hasAlarmFlag == 1 || addOrEdit) {
      String alertsPath = contentProvider + "/calendar_alerts";
      String remindersPath = contentProvider + "/reminders";
      if (addOrEdit) {
        getContentResolver().delete(Uri.parse(remindersPath),
            "event_id = " + eventId, null);
        getContentResolver().delete(Uri.parse(alertsPath),
            "event_id = " + eventId, null);
      }
      if (alarmMinutes.size() > 0) {
        ContentValues values = new ContentValues();
        // Each reminder row pairs the minutes with the method at the same index.
        for (int i = 0; i < alarmMinutes.size(); i++) {
          values.clear();
          values.put("event_id", eventId);
          values.put("minutes", alarmMinutes.get(i));
          values.put("method", alarmMethods.get(i));
          getContentResolver().insert(Uri.parse(remindersPath), values);
        }
      }
      // Alarms are rescheduled whenever reminders were written or, in edit mode, removed.
      if (alarmMinutes.size() > 0 || addOrEdit) {
        new EventAlarmScheduler().rescheduleAlarm(this);
      }
    }
  }

  // The all-day box fades the two time pagers out or in over 200 ms and hides or shows them; the
  // date pagers stay.
  @Override
  public void onCheckedChanged(CompoundButton cBox, boolean isChecked) {
    switch (cBox.getId()) {
      case R.id.checkBoxAllDay:
        if (isChecked) {
          AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
          alphaAnimation.setDuration(200);
          startTimePager.startAnimation(alphaAnimation);
          endTimePager.startAnimation(alphaAnimation);
          startTimePager.setVisibility(View.GONE);
          endTimePager.setVisibility(View.GONE);
        } else {
          AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
          alphaAnimation.setDuration(200);
          startTimePager.startAnimation(alphaAnimation);
          endTimePager.startAnimation(alphaAnimation);
          startTimePager.setVisibility(View.VISIBLE);
          endTimePager.setVisibility(View.VISIBLE);
        }
        break;
    }
  }

  // Splits a minutes value into weeks, days, hours and minutes for the label: 1570 gives 10
  // minutes, then 26 hours, 2 hours and 1 day, then 1 day and 0 weeks.
  private void setRepeatSpinnerItem(MaterialSpinner repeatSpinner, int previousValue) {
    int minutesLeft = previousValue % 60;
    previousValue /= 60;
    int hoursLeft = previousValue % 24;
    previousValue /= 24;
    int daysLeft = previousValue % 7;
    previousValue /= 7;
    int weeksLeft = previousValue;

    repeatSpinner.setAdapter(new ColoredSpinnerAdapter(this,
        android.R.layout.simple_spinner_item,
        new String[]{dateTimeFormatter.formatBeforeTime(weeksLeft, daysLeft, hoursLeft, minutesLeft)},
        spinnerTextColor));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      if (requestCode == 0) {
        // The first recognized phrase is inserted at the saved caret and the caret moves past it;
        // with "Lunch at " and caret 9, "noon" gives "Lunch at noon" with the caret at 13.
        contentsEdit.setText(contentsEdit.getText().toString().substring(0, contentsCursor)
            + data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0)
            + contentsEdit.getText().toString().substring(contentsCursor));
        contentsEdit.setSelection(contentsCursor
            + data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0).length());
      } else if (requestCode == 2) {

        locationEdit.setText(locationEdit.getText().toString().substring(0, locationCursor)
            + data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0)
            + locationEdit.getText().toString().substring(locationCursor));
        locationEdit.setSelection(locationCursor
            + data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0).length());
      } else if (requestCode == 1) {
        memoEdit.setText(memoEdit.getText().toString().substring(0, memoCursor)
            + data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0)
            + memoEdit.getText().toString().substring(memoCursor));
        memoEdit.setSelection(memoCursor
            + data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0).length());
      } else if (requestCode == 3) {
        // Request code 3 returns the four rule parts in the same "KEY=VALUE" form the fields hold.
        rruleFreq = data.getStringExtra("rruleFREQ");
        rruleUntil = data.getStringExtra("rruleCOUNTOrUNTIL");
        rruleInterval = data.getStringExtra("rruleINTERVAL");
        rruleByDay = data.getStringExtra("rruleBYDAYOrBYMONTHDAY");
      } else if (requestCode == 4) {
        // Request code 4 changes the minutes of the reminder at "sequence" and relabels the
        // spinner that is the first child of that row.
        int changedAlarmValue = data.getIntExtra("mValues", 0);
        alarmMinutes.set(data.getIntExtra("sequence", 0), changedAlarmValue);
        setRepeatSpinnerItem(
            (MaterialSpinner) ((LinearLayout) alarmFormLayout
                .getChildAt(data.getIntExtra("sequence", 0))).getChildAt(0),
            changedAlarmValue);
      } else if (requestCode == 5) {
        // Request code 5 moves both start and end to the picked date, keeping their times, and the
        // end time snaps to the start's when it would end before it.
        Calendar pickedDateCal = Calendar.getInstance();
        Calendar cStart = Calendar.getInstance();
        Calendar cEnd = Calendar.getInstance();
        cStart.setTimeInMillis(startCal.getTimeInMillis());
        cEnd.setTimeInMillis(endCal.getTimeInMillis());
        pickedDateCal.clear();
        pickedDateCal.set(data.getIntExtra("year", 0),
            data.getIntExtra("month", 0) - 1, data.getIntExtra("day", 0));
        Log.d("addTask", pickedDateCal.get(Calendar.YEAR)
            + "-" + pickedDateCal.get(Calendar.MONTH));
        cStart.set(Calendar.YEAR, pickedDateCal.get(Calendar.YEAR));
        cStart.set(Calendar.MONTH, pickedDateCal.get(Calendar.MONTH));
        cStart.set(Calendar.DATE, pickedDateCal.get(Calendar.DATE));
        cEnd.set(Calendar.YEAR, pickedDateCal.get(Calendar.YEAR));
        cEnd.set(Calendar.MONTH, pickedDateCal.get(Calendar.MONTH));
        cEnd.set(Calendar.DATE, pickedDateCal.get(Calendar.DATE));

        firstDateText.setText(dateTimeFormatter.formatDate(
            pickedDateCal.get(Calendar.YEAR),
            pickedDateCal.get(Calendar.MONTH) + 1,
            pickedDateCal.get(Calendar.DATE)));
        lastDateText.setText(firstDateText.getText().toString());
        if (cStart.getTimeInMillis() > cEnd.getTimeInMillis()) {
          lastTimeText.setText(firstTimeText.getText().toString());
          cEnd.set(Calendar.HOUR_OF_DAY, cStart.get(Calendar.HOUR_OF_DAY));
          cEnd.set(Calendar.MINUTE, cStart.get(Calendar.MINUTE));
        }
        startCal = (Calendar) cStart.clone();
        endCal = (Calendar) cEnd.clone();
        // A monthly rule follows the new date: BYMONTHDAY takes the picked day, and BYDAY is
        // rebuilt from the new start. "FREQ=MONTHLY" split on "=" gives "MONTHLY" as its second
        // part.
        if (rruleFreq != null && rruleFreq.split("=")[1].equals("MONTHLY")
            && rruleByDay != null) {
          if (rruleByDay.split("=")[0].equals("BYMONTHDAY")) {
            rruleByDay = "BYMONTHDAY" + "=" + pickedDateCal.get(Calendar.DATE);
          } else if (rruleByDay.split("=")[0].equals("BYDAY")) {
            rruleByDay = dateTimeFormatter.buildByDayRule(startCal.getTimeInMillis(), allDayCheckBox.isChecked() ? 1 : 0);
          }
        }
        // An UNTIL earlier than the new start day is moved to that day, so the rule still covers
        // the start.
        if (rruleUntil != null && rruleUntil.split("=")[0].equals("UNTIL")) {
          Time until = new Time();
          until.parse(rruleUntil.split("=")[1]);
          Time eventDate = new Time();
          eventDate.set(startCal.getTimeInMillis());
          eventDate.hour = 0;
          eventDate.minute = 0;
          eventDate.second = 0;
          long untilLong = until.normalize(true);
          long startLong = eventDate.normalize(true);
          if (startLong > untilLong) {
            rruleUntil = "UNTIL" + "=" + eventDate.format2445();
          }
        }
      } else if (requestCode == 6) {
        // Request code 6 sets the end date; an end before the start snaps to the start date, and
        // then to the start time if still earlier.
        Time cStart = new Time();
        Time cEnd = new Time();
        cStart.set(startCal.getTimeInMillis());
        cEnd.set(endCal.getTimeInMillis());
        Time cPickedDate = new Time();
        cPickedDate.set(data.getIntExtra("day", 0), data.getIntExtra("month", 0) - 1,
            data.getIntExtra("year", 0));
        cEnd.year = cPickedDate.year;
        cEnd.month = cPickedDate.month;
        cEnd.monthDay = cPickedDate.monthDay;
        if (cEnd.normalize(false) < startCal.getTimeInMillis()) {
          cEnd.year = cStart.year;
          cEnd.month = cStart.month;
          cEnd.monthDay = cStart.monthDay;
          lastDateText.setText(firstDateText.getText().toString());
          if (cEnd.normalize(false) < startCal.getTimeInMillis()) {
            lastTimeText.setText(firstTimeText.getText().toString());
            cEnd.hour = cStart.hour;
            cEnd.minute = cStart.minute;
          }
        } else {
          lastDateText.setText(dateTimeFormatter.formatDate(cEnd.year, cEnd.month + 1, cEnd.monthDay));
        }
        endCal.setTimeInMillis(cEnd.normalize(false));
      } else if (requestCode == 7) {
        // Request code 7 sets the same time on start and end; a missing hour extra reads as 1.
        firstTimeText.setText(dateTimeFormatter.formatHourMinute(data.getIntExtra("hour", 1),
            data.getIntExtra("minute", 0)));
        lastTimeText.setText(firstTimeText.getText().toString());
        Calendar cStart = Calendar.getInstance();
        cStart.setTimeInMillis(startCal.getTimeInMillis());
        cStart.set(Calendar.HOUR_OF_DAY, data.getIntExtra("hour", 1));
        cStart.set(Calendar.MINUTE, data.getIntExtra("minute", 0));
        Calendar cEnd = Calendar.getInstance();
        cEnd.setTimeInMillis(endCal.getTimeInMillis());
        cEnd.set(Calendar.HOUR_OF_DAY, data.getIntExtra("hour", 1));
        cEnd.set(Calendar.MINUTE, data.getIntExtra("minute", 0));
        startCal = (Calendar) cStart.clone();
        endCal = (Calendar) cEnd.clone();
      } else if (requestCode == 8) {
        // Request code 8 sets the end time, replaced by the start's time when it would end before
        // the start.
        Calendar cStart = Calendar.getInstance();
        Calendar cEnd = Calendar.getInstance();
        cStart.setTimeInMillis(startCal.getTimeInMillis());
        cEnd.setTimeInMillis(endCal.getTimeInMillis());
        cEnd.set(Calendar.HOUR_OF_DAY, data.getIntExtra("hour", 1));
        cEnd.set(Calendar.MINUTE, data.getIntExtra("minute", 0));
        if (cEnd.getTimeInMillis() < startCal.getTimeInMillis()) {
          lastTimeText.setText(firstTimeText.getText().toString());
          cEnd.set(Calendar.HOUR_OF_DAY, cStart.get(Calendar.HOUR_OF_DAY));
          cEnd.set(Calendar.MINUTE, cStart.get(Calendar.MINUTE));
        } else {
          lastTimeText.setText(
              dateTimeFormatter.formatHourMinute(cEnd.get(Calendar.HOUR_OF_DAY), cEnd.get(Calendar.MINUTE)));
        }
        endCal = (Calendar) cEnd.clone();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public boolean onItemClick(MaterialSpinner spinner, View view, int position, long id) {
    switch (spinner.getId()) {
      default:
        break;
      case R.id.spinnerCalendar:
        // Choosing a calendar repaints the form in its entry's color with an animation.
        calendarSpinner.setSelection(position);
        int color = calendarEntries.get(position).color;
        applyCalendarColor(color, true);
        selectedColor = color;
        break;
      case R.id.spinnerRepeat:
        // Without a rule the spinner holds "Set..." and no-repeat, so -10 makes the default choice
        // unreachable; with a rule it holds the rule label, "Set..." and no-repeat at 0, 1 and 2.
        if (fixEndTimeIfStartAfter.getAdapter().getCount() == 2) {
          defaultRepeatIndex = -10;
          setRepeatIndex = 0;
          noRepeatIndex = 1;
        } else {
          defaultRepeatIndex = 0;
          setRepeatIndex = 1;
          noRepeatIndex = 2;
        }
        if (position == setRepeatIndex) {
          Dialog.Builder builder =
              new SimpleDialog.Builder(db.simpleDialogStyle) {
                @Override
                protected Dialog onBuild(Context makeContext, int id) {
                  Dialog dialogBuilder = super.onBuild(makeContext, id);
                  dialogBuilder.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                      ViewGroup.LayoutParams.WRAP_CONTENT);

                  dialogBuilder.titleColor(db.getHighlightColor());
                  dialogBuilder.actionTextColor(db.getHighlightColor());
                  return dialogBuilder;
                }

                @Override
                public void onPositiveActionClicked(DialogFragment dialogFragment) {

                  // The dialog's four parts replace the rule, and the spinner's first item becomes
                  // its description.
                  rruleFreq = ((DialogFragmentSetRepeat) dialogFragment).getRruleFrequency();
                  rruleUntil = ((DialogFragmentSetRepeat) dialogFragment).getRruleEnd();
                  rruleInterval = ((DialogFragmentSetRepeat) dialogFragment).getRruleInterval();
                  rruleByDay = ((DialogFragmentSetRepeat) dialogFragment).getRruleByDay();
                  setRepeatSpinner(dateTimeFormatter.describeRruleDetails(rruleFreq, rruleInterval,
                      rruleUntil, rruleByDay, startCal.getTimeInMillis(), allDayCheckBox.isChecked() ? 1 : 0));
                  dialogFragment.dismiss();
                }

                @Override
                public void onNegativeActionClicked(DialogFragment dialogFragment) {
                  dialogFragment.dismiss();
                }
              };

          builder.title(res.getString(R.string.daily))
              .positiveAction(res.getString(R.string.set)).negativeAction(res.getString(R.string.cancel))
              .contentView(R.layout.set_repeat_material);

          DialogFragmentSetRepeat rd = DialogFragmentSetRepeat.Companion.newInstance(builder);
          Bundle args = new Bundle();
          // The dialog gets the current start and end, and the current rule when there is one,
          // with "isModify" telling it to start from that rule.
          args.putLong("currentFirstDateTimeInMillis", startCal.getTimeInMillis());
          args.putLong("currentLastDateTimeInMillis", endCal.getTimeInMillis());
          if (rruleFreq != null && !rruleFreq.equals("")) {
            args.putString("rruleFREQ", rruleFreq);
            args.putString("rruleCOUNTOrUNTIL", rruleUntil);
            args.putString("rruleINTERVAL", rruleInterval);
            args.putString("rruleBYDAYOrBYMONTHDAY", rruleByDay);
            args.putBoolean("isModify", true);
          }
          closing = true;
          rd.setArguments(args);
          rd.show(getSupportFragmentManager(), null);
        } else if (position == noRepeatIndex) {

          // No-repeat is the last item, which insertEvent reads as "save no rule".
          fixEndTimeIfStartAfter.setSelection(fixEndTimeIfStartAfter.getAdapter().getCount() - 1);
        } else if (position == defaultRepeatIndex) {

          fixEndTimeIfStartAfter.setSelection(0);
        }
        break;
    }
    // false leaves the spinner's own click handling in place.
    return false;
  }

  // Measures the view's natural height, starts it at 0 and grows it to that height, switching to
  // WRAP_CONTENT at the end so later content changes still fit. The duration is the height in dp
  // times 2 ms: 300 px at density 2 is 150 dp, so 300 ms.
  public void expand(final View view) {
    view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    final int targetHeight = view.getMeasuredHeight();

    view.getLayoutParams().height = 0;
    view.setVisibility(View.VISIBLE);

    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().height = (interpolatedTime == 1) ? ViewGroup.LayoutParams.WRAP_CONTENT
            : (int) (targetHeight * interpolatedTime);
        view.requestLayout();
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    a.setDuration((int) (targetHeight
        / view.getContext().getResources().getDisplayMetrics().density * 2));
    view.startAnimation(a);
  }

  // Shrinks the view from its measured height to 0 over the same dp-based duration and hides it at
  // the end, so it takes no space after the animation.
  public void collapse(final View view) {
    final int initialHeight = view.getMeasuredHeight();

    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1) {
          view.setVisibility(View.GONE);
        } else {
          view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
          view.requestLayout();
        }
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    a.setDuration((int) (initialHeight
        / view.getContext().getResources().getDisplayMetrics().density * 2));
    view.startAnimation(a);
  }

  // Without a rule the spinner holds "Set..." and no-repeat with no-repeat selected; with one it
  // holds the description, "Set..." and no-repeat with the description selected. In both the last
  // item is no-repeat.
  private void setRepeatSpinner(String rrule) {
    if (rrule == null) {
      ColoredSpinnerAdapter repeatSpinnerArrayAdapter = new ColoredSpinnerAdapter(this,
          android.R.layout.simple_spinner_item,
          new String[]{res.getString(R.string.set) + "..."
              , res.getString(R.string.no_repeat)}, spinnerTextColor);
      repeatSpinnerArrayAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
      fixEndTimeIfStartAfter.setAdapter(repeatSpinnerArrayAdapter);
      fixEndTimeIfStartAfter.setSelection(1);
    } else {
      ColoredSpinnerAdapter repeatSpinnerArrayAdapter =
          new ColoredSpinnerAdapter(this, R.layout.my_simple_spinner_multi_line_item, new String[]{
              rrule, res.getString(R.string.set) + "...",
              res.getString(R.string.no_repeat)}, spinnerTextColor);
      repeatSpinnerArrayAdapter
          .setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
      fixEndTimeIfStartAfter.setAdapter(repeatSpinnerArrayAdapter);
      fixEndTimeIfStartAfter.setSelection(0);
      ((TextView) fixEndTimeIfStartAfter
          .getAdapter()
          .getDropDownView(0, null, null))
          .setSingleLine(false);
    }
  }

  // Lists the calendars whose access level matches accessLevel (200, or 700 otherwise) and
  // rebuilds calendarIds, calendarEntries and the spinner in the same row order. Android 4.0 and
  // later use the calendar_ column names; older versions use the plain ones.
  private void loadCalendars() {
    String contentProvider;
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
      contentProvider = "content://calendar";
    } else {
      contentProvider = "content://com.android.calendar";
    }
    String path = contentProvider + "/calendars";

    String selection;

    String calendarDisplayName;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      if (accessLevel == 200) {
        selection = "calendar_access_level = 200";
      } else {
        selection = "calendar_access_level = 700";
      }
      calendarDisplayName = "calendar_displayName";
    } else {
      if (accessLevel == 200) {
        selection = "access_level = 200";
      } else {
        selection = "access_level = 700";
      }
      calendarDisplayName = "displayName";
    }
    String[] projection = new String[]{"_id", calendarDisplayName,
        "calendar_color", "calendar_color_index", "canPartiallyUpdate", "account_name", "account_type"};
    Cursor cursor = getContentResolver()
        .query(Uri.parse(path), projection,
            selection, null, null);
    if (cursor != null) {
      calendarIds = new int[cursor.getCount()];
      calendarEntries = new ArrayList<>();
      String[] calendars = new String[cursor.getCount()];
      if (cursor.moveToFirst()) {
        for (int i2 = 0; ; i2++) {
          // Columns 0 and 1 are _id and the display name, by the order of the projection.
          calendarIds[i2] = cursor.getInt(0);
          calendars[i2] = cursor.getString(1);
          Log.d("ekwhvoiwegew",
              cursor.getInt(cursor.getColumnIndexOrThrow("calendar_color")) + "");
          addCalendarItem(calendarIds[i2], cursor
                  .getInt(cursor.getColumnIndexOrThrow("calendar_color")),
              cursor.getInt(cursor.getColumnIndexOrThrow("calendar_color_index")),
              cursor.getInt(cursor.getColumnIndexOrThrow("canPartiallyUpdate")),
              cursor.getString(cursor.getColumnIndexOrThrow("account_name")),
              cursor.getString(cursor.getColumnIndexOrThrow("account_type")));
          addCalendarColor(calendarIds[i2],
              cursor.getInt(cursor.getColumnIndexOrThrow("calendar_color")));
          Log.d("sparseIntArrayEvent", "calendarsColor: " +
              cursor.getInt(cursor.getColumnIndexOrThrow("calendar_color")) + " account: "
              + cursor.getString(cursor.getColumnIndexOrThrow("calendar_displayName")));
          Log.d(
              "sparseIntArrayEvent", "=====================================");
          if (!cursor.moveToNext()) {
            break;
          }
        }
      }
      cursor.close();
      ColoredSpinnerAdapter spinnerAdapter = new ColoredSpinnerAdapter(this,
          android.R.layout.simple_spinner_item,
          calendars, spinnerTextColor);
      spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
      calendarSpinner.setAdapter(spinnerAdapter);
    }
  }

  // Reminders count as changed when the lists differ in size or in any minutes value at the same
  // index; after that every field is checked against the snapshot, rule parts with null-aware
  // comparison, attachments by list equality, and the selected calendar's color when calendars are
  // listed.
  private boolean hasUnsavedChanges() {
    if (savedAlarms.size() != alarmMinutes.size()) {
      return true;
    } else {
      for (int i = 0; i < savedAlarms.size(); i++) {
        if (!savedAlarms.get(i).equals(alarmMinutes.get(i))) {
          return true;
        }
      }
    }

    return
        ((savedCalendarPos != calendarSpinner.getSelectedItemPosition())
            || !(savedContents.equals(contentsEdit.getText().toString()))
            || !(savedLocation.equals(locationEdit.getText().toString()))
            || !(savedMemo.equals(memoEdit.getText().toString()))
            || (savedRankPos != rankSpinner.getSelectedItemPosition())
            || (savedRepeatPos != fixEndTimeIfStartAfter.getSelectedItemPosition())
            || !(savedFirstDate.equals(firstDateText.getText().toString()))
            || !(savedLastDate.equals(lastDateText.getText().toString()))
            || !(savedFirstTime.equals(firstTimeText.getText().toString()))
            || !(savedLastTime.equals(lastTimeText.getText().toString()))
            || (savedRepeatPos != fixEndTimeIfStartAfter.getSelectedItemPosition())
            || valuesDiffer(savedFreq, rruleFreq)
            || valuesDiffer(savedInterval, rruleInterval)
            || valuesDiffer(savedByDay, rruleByDay)
            || valuesDiffer(savedUntil, rruleUntil)
            || (savedAllDay != allDayCheckBox.isChecked())
            || !savedAttachments.equals(attachmentManager.getItems())
            || ((calendarSpinner.getAdapter() != null && calendarSpinner.getAdapter().getCount() > 0 && savedColor
            != calendarEntries.get(calendarSpinner.getSelectedItemPosition()).color)));
  }

  // Null-aware inequality: two nulls are equal, null and a value differ, two values compare with
  // equals.
  private boolean valuesDiffer(String s1, String s2) {
    return (s1 == null && s2 != null) || (s1 != null && s2 == null) || (s1 != null && s2 != null && !s1
        .equals(s2));
  }

  // The back key goes through onCloseRequested so unsaved changes are confirmed; other keys return
  // false and are not consumed here.
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = false;
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          onCloseRequested();
          handled = true;
          break;
      }
    }
    return handled;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Recorded so onResume can tell whether the permission changed while the screen was away, for
    // example after the settings link.
    permissionState =
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Only a change of the permission state acts: the access view follows it, and the event data
    // is loaded once access is granted.
    if (permissionState
        != ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)) {
      boolean access = ContextCompat
          .checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
          == PackageManager.PERMISSION_GRANTED;
      showCalendarAccessView(access);
      if (access) {
        loadEventData();
      }
    }
  }

  // Shows either the access message or the form and add button, never both.
  private void showCalendarAccessView(boolean access) {
    LinearLayout cannotAccessLayout =
        (LinearLayout) findViewById(R.id.linearLayoutCannotAccessGoogleCalendarView);
    if (inputScroll == null) {
      inputScroll = (ScrollView) findViewById(R.id.scrollViewForInputItems);
    }
    if (!access) {
      cannotAccessLayout.setVisibility(View.VISIBLE);
      inputScroll.setVisibility(View.GONE);
      addButtonText.setVisibility(View.GONE);
    } else {
      cannotAccessLayout.setVisibility(View.GONE);
      inputScroll.setVisibility(View.VISIBLE);
      addButtonText.setVisibility(View.VISIBLE);
    }
  }

  // Does nothing unless hasCustomColors is set. Icons and text take black or white by whether the
  // color is dark, apply chooses an animation from selectedColor or an immediate change, and
  // selectedColor is updated last so the next animation starts from here.
  private void applyCalendarColor(final int calendarColor, boolean apply) {
    if (hasCustomColors) {
      int colorForContrast = calendarColor;
      int otherColor = ColorUtil.isColorDark(colorForContrast) ? Color.WHITE : Color.BLACK;
      if (apply) {
        AnimationHelper transitions = new AnimationHelper();
        transitions.animateImageTint(calendarColorIcon, selectedColor, colorForContrast);
        int previousContrastColor =
            ColorUtil.isColorDark(selectedColor) ? Color.WHITE : Color.BLACK;
        transitions.animateImageTint(calendarColorDot, previousContrastColor, otherColor);
        transitions.animateBackgroundColor(bottomBarLayout, selectedColor, colorForContrast);
        transitions.animateImageTint(closeIcon, previousContrastColor, otherColor);
        transitions
            .animateDrawableAndTextColor(previousContrastColor, otherColor,
                previousContrastColor, otherColor, addButtonText,
                addButtonText.getCompoundDrawables()[2]);
        if (allDayCheckBox.isChecked()) {
          transitions.animateCheckBoxTint(this, allDayCheckBox, selectedColor, colorForContrast);
        } else {
          tintCheckBox(colorForContrast);
        }
        // Android 6.0 and later get the color itself with light status bar icons over a light
        // color; 5.x gets the color darkened to 80% of its HSV value, since its icons stay white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Window window = getWindow();
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          // finally change the color
          transitions.animateStatusBarColor(window, statusBarColor, colorForContrast);
          if (otherColor == Color.BLACK) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
          } else {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
          }
          statusBarColor = colorForContrast;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          float[] hsv = new float[3];
          Color.colorToHSV(colorForContrast, hsv);
          hsv[2] *= 0.8f;
          colorForContrast = Color.HSVToColor(hsv);

          Window window = getWindow();
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          // finally change the color
          transitions.animateStatusBarColor(window, statusBarColor, colorForContrast);
          statusBarColor = colorForContrast;
        }
      } else {
        calendarColorIcon.setImageDrawable(colorPalette.createDrawable(this, colorForContrast));
        calendarColorDot.setColorFilter(otherColor);
        bottomBarLayout.setBackgroundColor(colorForContrast);
        closeIcon.setColorFilter(otherColor);
        addButtonText.setTextColor(otherColor);
        addButtonText.getCompoundDrawables()[2]
            .setColorFilter(otherColor, PorterDuff.Mode.SRC_ATOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Window window = getWindow();
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          // finally change the color
          window.setStatusBarColor(colorForContrast);
          if (otherColor == Color.BLACK) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
          } else {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
          }
          statusBarColor = colorForContrast;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          float[] hsv = new float[3];
          Color.colorToHSV(colorForContrast, hsv);
          hsv[2] *= 0.8f;
          colorForContrast = Color.HSVToColor(hsv);

          Window window = getWindow();
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          // finally change the color
          window.setStatusBarColor(colorForContrast);
          statusBarColor = colorForContrast;
        }
      }
      selectedColor = calendarColor;
    }
  }

  // The all-day box keeps the theme's normal tint when unchecked and shows the given color when
  // checked.
  private void tintCheckBox(int color) {
    TypedValue typedValue = new TypedValue();
    final TypedArray typedArray =
        obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorControlNormal});
    int defaultTintColor = typedArray.getColor(0, 0);
    typedArray.recycle();

    ColorStateList list = new ColorStateList(new int[][]{
        new int[]{-android.R.attr.state_checked},
        new int[]{android.R.attr.state_checked}
    }, new int[]{
        defaultTintColor,
        color
    });
    CompoundButtonCompat.setButtonTintList(allDayCheckBox, list);
  }

  // Reads the provider's event colors (color_type 1) into colorMap; for a color listed more than
  // once the first color_index is kept.
  private void loadCalendarColors() {
    if (colorMap == null) {
      colorMap = new SparseIntArray();
    }
    String contentProvider;
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
      contentProvider = "content://calendar";
    } else {
      contentProvider = "content://com.android.calendar";
    }
    String eventColorLocalPath = contentProvider + "/colors";
    String[] eventColorLocalProjection =
        new String[]{"color", "color_index"};
    String eventColorLocalSelection = "color_type = 1";
    ContentResolver cr = getContentResolver();
    Cursor cursor = cr
        .query(Uri.parse(eventColorLocalPath), eventColorLocalProjection, eventColorLocalSelection,
            null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          int color = cursor.getInt(cursor.getColumnIndexOrThrow("color"));
          if (colorMap.indexOfKey(color) < 0) {
            int colorKey = cursor.getInt(cursor.getColumnIndexOrThrow("color"));
            colorMap.put(colorKey,
                cursor.getInt(cursor.getColumnIndexOrThrow("color_index")));
          }
        } while (cursor.moveToNext());
      }
    }
    if (cursor != null) {
      cursor.close();
    }
  }

  // Each reminder row is 230 dp wide, turned into pixels by density, so 690 px at density 3; the
  // factory also gets the lists and the no-reminders label so the row can change or remove its
  // entry.
  private void addReminderView(int minutes) {
    alarmFormLayout.addView(alarmRowFactory.createRow(minutes, alarmMinutes, alarmMethods, alarmFormLayout,
        noAlarmsLabel, (int) (230f * density)));
  }

  // Returns the calendar's calendar_access_level, or 200, the read-only level, when the calendar
  // can't be found.
  private int queryAccessLevel(int calendarId) {
    int accessLevel = 200;
    String[] projection = new String[]{"calendar_access_level"};
    Cursor accessLevelCursor = getContentResolver()
        .query(CalendarContract.Calendars.CONTENT_URI, projection,
            "_id = " + calendarId, null, null);
    if (accessLevelCursor != null) {
      if (accessLevelCursor.getCount() > 0) {
        accessLevelCursor.moveToFirst();
        accessLevel = accessLevelCursor.getInt(accessLevelCursor
            .getColumnIndexOrThrow("calendar_access_level"));
      } else {
        accessLevel = 200;
      }
      accessLevelCursor.close();
    }
    return accessLevel;
  }

  private void hideAds() {
    adsLayout.setVisibility(View.GONE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Only a launch from an app widget refreshes the widgets and releases the window's drawables.
    if (i.getBooleanExtra("fromAppWidget", false)) {
      AppWidgetRefreshKt.refreshWidgetsIfFlagged(this);
      ViewUtils.unbindDrawables(getWindow().getDecorView());
    }
  }

  public void hideAdsView() {
    hideAds();
  }

  // Adds a guest row to binding.container; an address already among the guests is not added again.
  // The row stays hidden until the container's add transition ends, and its delete mark takes it
  // out of the guests.
  private void addGuest(final EmailAddressInfo guest) {
    // The input is cleared even for a duplicate, so the typed address disappears either way.
    binding.guestInput.setText("");
    if (contactHelper.containsEmail(guests, guest.getEmail())) {
      return;
    }
    guests.add(guest);
    final GuestItemBinding row =
        GuestItemBinding.inflate(getLayoutInflater(), binding.container, false);
    row.textViewEmail.setText(guest.getEmail());
    row.textViewName.setText(guest.getDisplayName());
    contactHelper.loadContactPhoto(row.imageViewProfile, guest);
    row.imageViewRemove.setOnClickListener(v -> {
      guests.remove(guest);
      binding.container.getLayoutTransition()
          .addTransitionListener(new RemoveRootTransitionListener(true, this, row));
      row.getRoot().setVisibility(View.GONE);
    });
    // The row stays invisible until the container's add transition ends, then
    // TransitionEndShowListener shows it and calls onGuestItemShown.
    row.getRoot().setVisibility(View.INVISIBLE);
    binding.container.getLayoutTransition()
        .addTransitionListener(new TransitionEndShowListener(row, this));
    binding.container.addView(row.getRoot());
  }

  // Writes the guests as the event's attendees (CalendarContract.Attendees); new ones also go to
  // the guest input history. The save waits for it, like the event and reminder writes.
  private void saveGuests(final long eventId) {
    try {
      // runBlocking makes the save wait for the attendee write; an interruption restores the
      // thread's interrupt flag.
      BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
          contactHelper.syncAttendees(this, (int) eventId, guests, continuation));
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * The device's contacts with an email address, offered as the guest field's suggestions. Called
   * from ContactsPermissionCheck off the main thread; the adapter is set on the main thread.
   */
  public void loadContactSuggestions() {
    final ArrayList<EmailAddressInfo> contacts = new ArrayList<>();
    Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
        new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID,
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY,
            ContactsContract.CommonDataKinds.Email.PHOTO_URI}, null, null,
        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY + " ASC");
    if (cursor != null) {
      while (cursor.moveToNext()) {
        // Columns 0 to 3 are contact id, address, display name and photo URI, by the projection's
        // order; a missing photo gives a null Uri.
        String photoUri = cursor.getString(3);
        contacts.add(new EmailAddressInfo(cursor.getInt(0), cursor.getString(1),
            cursor.getString(2), photoUri == null ? null : Uri.parse(photoUri), 1, true));
      }
      cursor.close();
    }
    final GuestDropdownAdapter adapter = new GuestDropdownAdapter(this, contacts);
    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getMain(),
        CoroutineStart.DEFAULT, (scope, continuation) ->
            SetAttachmentAdapterKt.setAttachmentAdapter(this, adapter, continuation));
  }

  /**
   * The guest field got its first character (GuestFieldTextWatcher): its contact suggestions are
   * loaded, after asking for READ_CONTACTS when needed.
   */
  public void onGuestInputStarted() {
    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(),
        CoroutineStart.DEFAULT, (scope, continuation) ->
            new ContactsPermissionCheck(true, this).check(scope, continuation));
  }

  /** The guest field was emptied (GuestFieldTextWatcher): its suggestion list closes. */
  public void onGuestInputCleared() {
    binding.guestInput.dismissDropDown();
  }

  /**
   * A new guest row became visible (TransitionEndShowListener): the form scrolls so the guest
   * section's bottom is in view.
   */
  public void onGuestItemShown() {
    // Scrolls only when the guest section's bottom lies below the view, by the gap formController
    // reports.
    int margin = formController.getBottomGap(binding.layoutGuest);
    if (margin > 0) {
      binding.scrollView.smoothScrollBy(0, margin);
    }
  }

  /**
   * The attachments of the edited event are listed (AttachmentListRefresher): they become the
   * baseline of hasUnsavedChanges.
   */
  public void onAttachmentsLoaded(List<AttachFileInfo> attachments) {
    // A copy, so later changes to the attachment list don't alter the baseline.
    savedAttachments = new ArrayList<>(attachments);
  }

  /**
   * Called by AttachmentManager when the upload button of an attachment row is tapped, just
   * before the upload opens the Google sign-in over this screen: the keyboard is closed and the
   * focused field gives up its focus.
   */
  public void onAttachmentUploadClick() {
    View focused = getCurrentFocus();
    // With nothing focused there is no keyboard to close.
    if (focused == null) {
      return;
    }
    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(focused.getWindowToken(), 0);
    focused.clearFocus();
  }
}
