/*
 * Settings screen that reads stored options from WidgetDatabase and the "preference"
 * SharedPreferences file, shows them as summaries on preferences inflated from R.xml.preference,
 * and writes user changes back to one of those two stores. onCreate fixes the order: locale first,
 * then bindPreferences, loadSettings, setPreferenceTitles and registerListeners, each relying on
 * fields the one before it filled. List choices arrive in onPreferenceChange and taps in
 * onPreferenceClick, which open dialogs for the password, ringtone, theme, sliders and
 * notification times. Changes other screens must react to are reported as extras on launchIntent,
 * returned through setResult, and an AppCompatDelegate supplies the action bar and menus.
 */
package my.preference;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import my.Frank.BaseActivity2;
import my.Frank.CalendarSyncer;
import my.Frank.Frank;
import my.Frank.R;
import my.Frank.c.AppRefresher;
import my.Frank.c.CalendarHelper;
import my.Frank.c.NotificationRowBuilder;
import my.Frank.c.RefreshFlags;
import my.Frank.c.ViewUtils;
import my.a.CalendarInfo;
import my.b.AlarmTimePicker;
import my.b.ReminderTimePicker;
import my.b.TimePickerDialog2;
import my.c.WidgetDatabase;
import my.widget.SingleLineSummaryPreference;

/**
 * PreferenceActivity that is its own change and click listener for every interactive preference,
 * so both callbacks dispatch on the preference key string.
 */
@SuppressWarnings("deprecation")
public class Preference extends android.preference.PreferenceActivity implements android.preference.Preference.OnPreferenceChangeListener, android.preference.Preference.OnPreferenceClickListener
{
    /**
     * Root of the hierarchy loaded from R.xml.preference, looked up by the key "root" in
     * bindPreferences.
     */
    android.preference.PreferenceScreen rootScreen;
    /**
     * Categories are kept so setPreferenceTitles can retitle them in the current language and
     * loadSettings can remove children from uiCategory.
     */
    @SuppressWarnings("deprecation")
    android.preference.PreferenceCategory generalCategory, calendarCategory, alarmCategory, uiCategory, designCategory, anniversaryCategory;
    /**
     * List preferences whose entries and entry values are set at run time to the same localized
     * strings, so a chosen value is the displayed label and onPreferenceChange maps it back to a
     * stored number or name by string comparison.
     */
    android.preference.ListPreference languagePreference, calendarPreference, defaultAccountPreference, alarmStylePreference, alarmRepeatStylePreference, startOfWeekPreference, timeFormatPreference;
    /**
     * Plain preferences that only react to taps; their summaries are written by hand from stored
     * values, since nothing here is persisted by the framework.
     */
    android.preference.Preference widgetThemePreference, showCalendarPreference, selectRingtonePreference, widgetFontPreference, backgroundWidgetFontPreference, fontSizeOfMenusPreference, fontSizeOfItemsPreference, animationSpeedPreference, autoPopupSoftKeyboardPreference,
            defaultNotificationTimeAnniversaryPreference;
    /**
     * Its summary shows either the comma-joined default notification times or the single local
     * default time of day, depending on calendarType.
     */
    SingleLineSummaryPreference defaultNotificationTimeSchedulePreference;
    /**
     * These check boxes are toggled by the framework before onPreferenceClick runs, so the click
     * branches read isChecked as the new value; the password box is flipped back by its own
     * branch.
     */
    android.preference.CheckBoxPreference passwordPreference, enableAlarmPreference, allDayDefaultPreference, lockDrawerPreference, showDeleteAllButtonPreference;
    /**
     * languageIndex is the current position in R.array.languages and initialLanguageIndex the
     * position read at start; onPreferenceChange compares them to set the changedLanguage extra.
     */
    private int languageIndex, initialLanguageIndex;
    /**
     * Theme index stored under "widgetTheme": 0 and 2 have their own summaries, and 1 or any other
     * value shows the second array entry.
     */
    private int widgetThemeValue;
    /**
     * Stored password from the settings row; an empty string means no password, and after a change
     * it holds the encoded form that was written back.
     */
    private String passwordValue;
    /**
     * Number of writable calendars last read by loadSettings or refreshCalendarAccounts; every
     * loop over calendarIds and calendarNames is bounded by it, not by the array lengths.
     */
    private int calendarCount = 0;
    /**
     * Parallel arrays: calendarIds[i] is the provider id of the calendar whose display name is
     * calendarNames[i], so a default account chosen by name is turned into an id through the
     * shared index.
     */
    private int[] calendarIds;
    private String[] calendarNames;
    int[] pendingIds = null;
    boolean[] checkedItems = null;
    /**
     * Set when the user leaves through Back or Up so the next onPause skips
     * RefreshFlags.handlePause once and then clears the flag.
     */
    boolean exitRequested = false;
    /**
     * 0 and 1 select the first and second entries of R.array.calendars, and 0 disables the
     * account, calendar display and all-day preferences. initialCalendarType keeps the value seen
     * at start for the changedCalendar extra.
     */
    private int calendarType, initialCalendarType;
    /**
     * Preview player for the ringtone dialog; the dialog buttons and onDestroy release it and set
     * it to null, so any code using it has to handle null.
     */
    MediaPlayer ringtonePlayer = new MediaPlayer();
    /**
     * Position in the ringtone list: 0 is the default sound, 1 to N the files of the notifications
     * folder, and the alarm folder files follow after them.
     */
    int ringtoneIndex = 0;
    /**
     * The Intent that started this screen, reused as the result Intent; handlers add extras to it
     * and call setResult, so the caller sees every change made during one visit.
     */
    android.content.Intent launchIntent;
    /**
     * Built once on first need and reused on later calendar choices; onResume dismisses it when
     * calendar permission has been granted meanwhile.
     */
    AlertDialog calendarAccessDialog;
    /**
     * Helper for time formatting, password matching and encoding, the app settings intent and
     * calendar changes; onCreate creates and initializes it before anything else uses it.
     */
    CalendarHelper settingsHelper;
    boolean passwordDialogClosed = true;
    /**
     * Captured in onCreate after applyLocale has run, so strings read through it come in the
     * stored language.
     */
    Resources resources;
    NotificationRowBuilder notificationRowBuilder;
    /**
     * Created lazily by getCompatDelegate; every lifecycle and content-view override forwards to
     * this single instance.
     */
    private AppCompatDelegate compatDelegate;

    /**
     * Replaces the stored default notification times with the given list, then reads them back
     * from the database to rebuild the summary, so the summary shows what was actually stored
     * rather than the list in memory. An empty list clears the table and the summary shows the
     * no-notifications text.
     */
    private void saveDefaultNotifications(final ArrayList<Integer> times)
    {
        int index = 0;
        // Clearing first makes the save a full replacement; without it, saving the same list again
        // would add a second copy of each time already stored.
        WidgetDatabase.getInstance(Preference.this).clearDefaultNotificationTimes();
        String summary = "";

        for (int time = 0; time < times.size(); time++)
        {
            WidgetDatabase.getInstance(Preference.this).addDefaultNotificationTime(times.get(time));
        }

        // Formatting from the cursor rather than from the list keeps the summary in the order the
        // database returns the rows.
        Cursor c = WidgetDatabase.getInstance(Preference.this).getDefaultNotificationTimes();

        if (c.getCount() > 0)
        {
            // The do-while reads the current row before advancing, so it expects the cursor to
            // already sit on its first row whenever getCount is positive. For stored times t1 and
            // t2 the summary becomes formatted t1, a comma and space, then formatted t2.
            do
            {
                if (index == 0)
                    summary = settingsHelper.formatNotificationTime(c.getInt(c.getColumnIndexOrThrow("time")));
                else
                    summary += ", " + settingsHelper.formatNotificationTime(c.getInt(c.getColumnIndexOrThrow("time")));

                index++;
            }
            while (c.moveToNext());
        }

        c.close();

        // summary is still empty only when the cursor had no rows.
        if (summary.equals(""))
            defaultNotificationTimeSchedulePreference.setSummary(resources.getString(R.string.no_default_notifications));
        else
            defaultNotificationTimeSchedulePreference.setSummary(summary);
    }

    /**
     * The first caller creates the delegate for this activity with a null callback; later calls
     * return the same instance, so all forwarded calls reach one delegate.
     */
    private AppCompatDelegate getCompatDelegate()
    {
        if (compatDelegate == null)
            compatDelegate = AppCompatDelegate.create(this, null);

        return compatDelegate;
    }

    /**
     * Looks up every preference by its XML key and casts it to the type used later; it has to run
     * after addPreferencesFromResource, and a key absent from the XML leaves its field null.
     */
    private void bindPreferences()
    {
        rootScreen = (PreferenceScreen) findPreference("root");
        generalCategory = (PreferenceCategory) findPreference("generalTitle");
        calendarCategory = (PreferenceCategory) findPreference("calendarTitle");
        alarmCategory = (PreferenceCategory) findPreference("alarmTitle");
        uiCategory = (PreferenceCategory) findPreference("uiTitle");
        designCategory = (PreferenceCategory) findPreference("designTitle");
        anniversaryCategory = (PreferenceCategory) findPreference("anniversaryTitle");
        widgetThemePreference = (android.preference.Preference) findPreference("widgetTheme");
        showCalendarPreference = (android.preference.Preference) findPreference("showCalendar");
        widgetFontPreference = (android.preference.Preference) findPreference("widgetFont");
        backgroundWidgetFontPreference = (android.preference.Preference) findPreference("backgroundWidgetFont");
        selectRingtonePreference = (android.preference.Preference) findPreference("selectRingtone");
        fontSizeOfMenusPreference = (android.preference.Preference) findPreference("fontSizeOfMenus");
        fontSizeOfItemsPreference = (android.preference.Preference) findPreference("fontSizeOfItems");
        animationSpeedPreference = (android.preference.Preference) findPreference("animationSpeedForItemExpand");
        autoPopupSoftKeyboardPreference = (android.preference.Preference) findPreference("settingForAutoPopupSoftKeyboard");
        defaultNotificationTimeAnniversaryPreference = (android.preference.Preference) findPreference("defaultNotificationTimeAnniversary");
        defaultNotificationTimeSchedulePreference = (SingleLineSummaryPreference) findPreference("defaultNotificationTimeSchedule");
        languagePreference = (android.preference.ListPreference) findPreference("language");
        calendarPreference = (android.preference.ListPreference) findPreference("calendarCategory");
        defaultAccountPreference = (android.preference.ListPreference) findPreference("defaultCalendarAccount");
        alarmStylePreference = (android.preference.ListPreference) findPreference("alarmStyle");
        alarmRepeatStylePreference = (android.preference.ListPreference) findPreference("alarmRepeatStyle");
        startOfWeekPreference = (android.preference.ListPreference) findPreference("startOfWeek");
        timeFormatPreference = (android.preference.ListPreference) findPreference("timeFormat");
        passwordPreference = (android.preference.CheckBoxPreference) findPreference("password");
        enableAlarmPreference = (android.preference.CheckBoxPreference) findPreference("enableAlarm");
        allDayDefaultPreference = (android.preference.CheckBoxPreference) findPreference("allDayDefaultSetting");
        lockDrawerPreference = (android.preference.CheckBoxPreference) findPreference("lockDrawerSlideToOpen");
        showDeleteAllButtonPreference = (android.preference.CheckBoxPreference) findPreference("showDeleteAllButton");
    }

    /**
     * Reads the settings row and SharedPreferences, fills the language and calendar state fields,
     * queries writable calendars when READ_CALENDAR is granted, and writes summaries for calendar,
     * start of week, drawer, font size, animation and notification preferences. Everything that
     * needs the settings row is skipped when the cursor is empty. passwordValue, calendarType and
     * the calendar arrays set here are read later by setPreferenceTitles and registerListeners.
     */
    private void loadSettings()
    {
        // 글꼴을 설정하는 preference 를 지운다.
        uiCategory.removePreference(widgetFontPreference);
        uiCategory.removePreference(backgroundWidgetFontPreference);

        // Columns are read without moving the cursor, so this relies on it already being
        // positioned on its first row.
        Cursor c = WidgetDatabase.getInstance(Preference.this).getSettings();

        if (c.getCount() > 0)
        {
            // Stored names map to positions in R.array.languages: Default 0, Korean 1, English 2,
            // Japanese 3, French 4, German 5, Spanish 6, Dutch 7. A name matching none leaves both
            // indexes at their previous value, which is 0 for a newly created activity.
            String language = c.getString(c.getColumnIndexOrThrow("language"));

            if (language.equals("Default"))
            {
                initialLanguageIndex = 0;
                languageIndex = 0;
            }
            else if (language.equals("Korean"))
            {
                initialLanguageIndex = 1;
                languageIndex = 1;
            }
            else if (language.equals("English"))
            {
                initialLanguageIndex = 2;
                languageIndex = 2;
            }
            else if (language.equals("Japanese"))
            {
                initialLanguageIndex = 3;
                languageIndex = 3;
            }
            else if (language.equals("French"))
            {
                initialLanguageIndex = 4;
                languageIndex = 4;
            }
            else if (language.equals("German"))
            {
                initialLanguageIndex = 5;
                languageIndex = 5;
            }
            else if (language.equals("Spanish"))
            {
                initialLanguageIndex = 6;
                languageIndex = 6;
            }
            else if (language.equals("Dutch"))
            {
                initialLanguageIndex = 7;
                languageIndex = 7;
            }

            // The theme defaults to 1 and the calendar type to 0 when these keys have never been
            // written.
            widgetThemeValue = getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1);
            passwordValue = c.getString(c.getColumnIndexOrThrow("password"));
            calendarType = getSharedPreferences("preference", MODE_PRIVATE).getInt("currentCalendar", 0);
            initialCalendarType = calendarType;

            // A calendarType other than 0 or 1 leaves the enabled states as the XML declared them.
            if (calendarType == 0)
            {
                defaultAccountPreference.setEnabled(false);
                showCalendarPreference.setEnabled(false);
                allDayDefaultPreference.setEnabled(false);
            }
            else if (calendarType == 1)
            {
                defaultAccountPreference.setEnabled(true);
                showCalendarPreference.setEnabled(true);
                allDayDefaultPreference.setEnabled(true);
            }

            // Three cases: type 0 without permission clears both summaries; permission granted,
            // for either type, loads the writable calendars; type 1 without permission shows the
            // no-access text and disables the account and display preferences.
            if (calendarType == 0 && ContextCompat.checkSelfPermission(Preference.this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
            {
                showCalendarPreference.setSummary(null);
                defaultAccountPreference.setSummary(null);
            }
            else if (ContextCompat.checkSelfPermission(Preference.this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED)
            {
                boolean hasError = false;

                // The summary is set before the query so that the error handling below can still
                // overwrite it.
                showCalendarPreference.setSummary(resources.getString(R.string.calendar_and_color_settings_to_be_displayed));

                try
                {
                    // queryWritableCalendars may return null; getCount on it then throws
                    // NullPointerException, which the outer catch turns into the error state with
                    // an empty name array.
                    Cursor calendars = queryWritableCalendars();
                    calendarCount = calendars.getCount();
                    calendarIds = new int[calendarCount];
                    calendarNames = new String[calendarCount];

                    // Column 0 is the id and column 1 the display name, matching the two-column
                    // projection built in queryWritableCalendars.
                    if (calendars.moveToFirst())
                    {
                        int index = 0;

                        do
                        {
                            calendarIds[index] = calendars.getInt(0);
                            calendarNames[index] = calendars.getString(1);
                            index++;
                        }
                        while (calendars.moveToNext());
                    }

                    calendars.close();

                    try
                    {
                        boolean changedDefaultAccountId = false;
                        // If the stored default id matches a loaded calendar, that calendar's name
                        // becomes summary and value; otherwise selectDefaultCalendarAccount picks
                        // one and stores its id. Example: ids {3, 7} with stored id 7 selects
                        // calendarNames[1].
                        int defaultCalendarAccountId = c.getInt(c.getColumnIndexOrThrow("defaultCalendarAccountId"));

                        for (int index = 0; index < calendarCount; index++)
                        {
                            if (defaultCalendarAccountId == calendarIds[index])
                            {
                                changedDefaultAccountId = true;
                                defaultAccountPreference.setSummary(calendarNames[index]);
                                defaultAccountPreference.setValue(calendarNames[index]);
                                break;
                            }
                        }

                        if (changedDefaultAccountId == false)
                        {
                            selectDefaultCalendarAccount();
                        }
                    }
                    catch (NullPointerException e)
                    {
                        // A NullPointerException while matching also falls back to choosing a new
                        // default.
                        selectDefaultCalendarAccount();
                    }
                }
                catch (NullPointerException e)
                {
                    // Every runtime failure of the query ends in the same state: hasError is set
                    // and calendarNames becomes an empty array, so setPreferenceTitles still gets
                    // a non-null entries array.
                    hasError = true;
                    calendarNames = new String[0];
                }
                catch (RuntimeException e)
                {
                    hasError = true;
                    calendarNames = new String[0];
                }

                // On error the account, display and all-day preferences are disabled and both
                // summaries say the calendar cannot be used; calendarType itself is left unchanged
                // here.
                if (hasError)
                {
                    defaultAccountPreference.setEnabled(false);
                    defaultAccountPreference.setSummary(resources.getString(R.string.cannot_use_google_calendar));
                    showCalendarPreference.setEnabled(false);
                    showCalendarPreference.setSummary(resources.getString(R.string.cannot_use_google_calendar));
                    allDayDefaultPreference.setEnabled(false);
                }
            }
            else
            {
                // 달력 접근이 안됨.
                defaultAccountPreference.setEnabled(false);
                defaultAccountPreference.setSummary(resources.getString(R.string.cannot_access_google_calendar_title));
                showCalendarPreference.setEnabled(false);
                showCalendarPreference.setSummary(resources.getString(R.string.cannot_access_google_calendar_title));
            }

            // allDayDefaultCheck holds 1 for checked; any other value shows unchecked.
            if (c.getInt(c.getColumnIndexOrThrow("allDayDefaultCheck")) == 1)
            {
                allDayDefaultPreference.setChecked(true);
                allDayDefaultPreference.setSummary(resources.getString(R.string.check));
            }
            else
            {
                allDayDefaultPreference.setChecked(false);
                allDayDefaultPreference.setSummary(resources.getString(R.string.uncheck));
            }

            // The flag defaults to true, so a fresh install shows the button.
            if (getSharedPreferences("preference", MODE_PRIVATE).getBoolean("showDeleteAllButton", true))
            {
                showDeleteAllButtonPreference.setChecked(true);
                showDeleteAllButtonPreference.setSummary(resources.getString(R.string.show));
            }
            else
            {
                showDeleteAllButtonPreference.setChecked(false);
                showDeleteAllButtonPreference.setSummary(resources.getString(R.string.do_not_show));
            }

            showCalendarPreference.setTitle(resources.getString(R.string.show_calendar_and_color));
        }

        // Closed only after every read from the row, including defaultCalendarAccountId inside the
        // calendar block above.
        c.close();

        // 시작 요일을 설정한다.
        startOfWeekPreference.setTitle(resources.getString(R.string.start_of_week));
        startOfWeekPreference.setDialogTitle(resources.getString(R.string.start_of_week));

        // Position in this array equals the stored startOfWeek number: 0 is the location default
        // and 1 to 7 run Sunday to Saturday. Entries and values are the same strings, which
        // onPreferenceChange compares against the same resources to get the number back.
        String[] weekdays = { resources.getString(R.string.location_default), resources.getString(R.string.sunday), resources.getString(R.string.monday), resources.getString(R.string.tuesday), resources.getString(R.string.wednesday),
                resources.getString(R.string.thursday), resources.getString(R.string.friday), resources.getString(R.string.saturday) };
        startOfWeekPreference.setEntries(weekdays);
        startOfWeekPreference.setEntryValues(weekdays);

        // Any stored number outside 1 to 7, including the default 0, shows the location default.
        switch (getSharedPreferences("preference", MODE_PRIVATE).getInt("startOfWeek", 0))
        {
            case 1:
                startOfWeekPreference.setSummary(resources.getString(R.string.sunday));
                startOfWeekPreference.setValue(resources.getString(R.string.sunday));
                break;

            case 2:
                startOfWeekPreference.setSummary(resources.getString(R.string.monday));
                startOfWeekPreference.setValue(resources.getString(R.string.monday));
                break;

            case 3:
                startOfWeekPreference.setSummary(resources.getString(R.string.tuesday));
                startOfWeekPreference.setValue(resources.getString(R.string.tuesday));
                break;

            case 4:
                startOfWeekPreference.setSummary(resources.getString(R.string.wednesday));
                startOfWeekPreference.setValue(resources.getString(R.string.wednesday));
                break;

            case 5:
                startOfWeekPreference.setSummary(resources.getString(R.string.thursday));
                startOfWeekPreference.setValue(resources.getString(R.string.thursday));
                break;

            case 6:
                startOfWeekPreference.setSummary(resources.getString(R.string.friday));
                startOfWeekPreference.setValue(resources.getString(R.string.friday));
                break;

            case 7:
                startOfWeekPreference.setSummary(resources.getString(R.string.saturday));
                startOfWeekPreference.setValue(resources.getString(R.string.saturday));
                break;

            default:
                startOfWeekPreference.setSummary(resources.getString(R.string.location_default));
                startOfWeekPreference.setValue(resources.getString(R.string.location_default));
                break;
        }

        // 슬라이드 메뉴를 열고 닫을때 끌어서 여는 기능을 사용할 것인지를 설정할 때
        lockDrawerPreference.setChecked(getSharedPreferences("preference", MODE_PRIVATE).getBoolean("lockDrawerSlideToOpen", false));

        // The summary follows the checked state just restored from the stored flag, which defaults
        // to false.
        if (lockDrawerPreference.isChecked())
            lockDrawerPreference.setSummary(resources.getString(R.string.use));
        else
            lockDrawerPreference.setSummary(resources.getString(R.string.do_not_use));

        // Font sizes are stored as percentages with 100 as default and shown with a percent sign,
        // so a stored 120 reads as "120%".
        int percent = getSharedPreferences("preference", MODE_PRIVATE).getInt("fontSizeOfMenusForScheduleMonthly", 100);
        fontSizeOfMenusPreference.setSummary(String.format("%s%%", percent));

        percent = getSharedPreferences("preference", MODE_PRIVATE).getInt("fontSizeOfItemsForScheduleMonthly", 100);
        fontSizeOfItemsPreference.setSummary(String.format("%s%%", percent));

        animationSpeedPreference.setTitle(resources.getString(R.string.animation_speed_for_item_expand));
        // The float is shown as Float.toString gives it, so the default appears as 2.8.
        animationSpeedPreference.setSummary(Float.toString(getSharedPreferences("preference", MODE_PRIVATE).getFloat("animationSpeedForItemExpand", 2.8F)));

        // Depends on calendarType, which was set from SharedPreferences earlier in this method.
        updateNotificationSummary();

        // Only the date and time of the current row are read; no row means no anniversary default
        // and the no-notifications text.
        Cursor defaultAnniversary = WidgetDatabase.getInstance(Preference.this).getAnniversaryDefaultNotification();

        if (defaultAnniversary.getCount() > 0)
        {
            defaultNotificationTimeAnniversaryPreference.setSummary(settingsHelper.formatAnniversaryNotification(defaultAnniversary.getInt(defaultAnniversary.getColumnIndexOrThrow("date")), defaultAnniversary.getInt(defaultAnniversary.getColumnIndexOrThrow("time"))));
        }
        else
        {
            defaultNotificationTimeAnniversaryPreference.setSummary(resources.getString(R.string.no_default_notifications));
        }

        defaultAnniversary.close();
    }

    /**
     * Rebuilds the schedule notification summary from the store that matches calendarType: type 1
     * lists every default notification time, any other type shows the single local default time of
     * day. It runs at load and after each calendar type change, so the summary always comes from
     * the store the click handler for this preference will edit.
     */
    private void updateNotificationSummary()
    {
        String summary = "";

        if (calendarType == 1)
        {
            int index = 0;
            // Same joining as saveDefaultNotifications; with stored times a and b the summary
            // reads formatted a, a comma, then formatted b.
            Cursor c = WidgetDatabase.getInstance(Preference.this).getDefaultNotificationTimes();

            if (c.getCount() > 0)
            {
                do
                {
                    if (index == 0)
                        summary = settingsHelper.formatNotificationTime(c.getInt(c.getColumnIndexOrThrow("time")));
                    else
                        summary += ", " + settingsHelper.formatNotificationTime(c.getInt(c.getColumnIndexOrThrow("time")));

                    index++;
                }
                while (c.moveToNext());
            }

            c.close();

            if (summary.equals(""))
                defaultNotificationTimeSchedulePreference.setSummary(resources.getString(R.string.no_default_notifications));
            else
                defaultNotificationTimeSchedulePreference.setSummary(summary);
        }
        else
        {
            Cursor scheduleNewOccasionInteractive = WidgetDatabase.getInstance(Preference.this).getLocalDefaultNotification();

            if (scheduleNewOccasionInteractive.getCount() > 0)
            {
                // The local default is stored as minutes after midnight; 570 splits into hour 9
                // and minute 30 before formatting.
                String str = settingsHelper.formatHourMinute(scheduleNewOccasionInteractive.getInt(scheduleNewOccasionInteractive.getColumnIndexOrThrow("time")) / 60, scheduleNewOccasionInteractive.getInt(scheduleNewOccasionInteractive.getColumnIndexOrThrow("time")) % 60);
                defaultNotificationTimeSchedulePreference.setSummary(str);
            }
            else
            {
                defaultNotificationTimeSchedulePreference.setSummary(resources.getString(R.string.no_default_notifications));
            }
            
            scheduleNewOccasionInteractive.close();
        }
    }

    /**
     * Turns the stored alarmSound into a summary and into the list position the ringtone dialog
     * will preselect, resetting the stored value to "default" when it is null or names a file not
     * found. Positions are only meaningful while File.listFiles returns the same files in the same
     * order here and when the dialog lists the folders again.
     */
    @SuppressLint("InlinedApi")
    private void updateRingtoneSummary()
    {
        Cursor c = WidgetDatabase.getInstance(Preference.this).getSettings();

        if (c.getCount() > 0)
        {
            // A null sound is replaced in the database by "default" so later reads take the named
            // default branch.
            if (c.getString(c.getColumnIndexOrThrow("alarmSound")) == null)
            {
                WidgetDatabase.getInstance(Preference.this).setAlarmSound("default");
                selectRingtonePreference.setSummary(resources.getString(R.string.default_string_for_ringtone));
                ringtoneIndex = 0;
            }
            else
            {
                String ringtone = c.getString(c.getColumnIndexOrThrow("alarmSound"));

                if (ringtone.equals("default"))
                {
                    ringtone = resources.getString(R.string.default_string_for_ringtone);
                    selectRingtonePreference.setSummary(ringtone);
                    ringtoneIndex = 0;
                }
                else
                {
                    // The second-to-last path segment is the parent folder name; a path ending in
                    // notifications/x.ogg gives "notifications" there.
                    String[] tokens = ringtone.split("/");
                    String bottomLevelName = tokens[tokens.length - 2];
                    File notifications = new File("/system/media/audio/notifications");
                    File[] notificationFiles = null;

                    // length is the notification file count, used as the offset for alarm
                    // positions; it stays 0 when the notifications folder does not exist.
                    int length = 0;

                    if (notifications.exists())
                    {
                        notificationFiles = notifications.listFiles();
                        length = notificationFiles.length;
                    }

                    // Positions start at 1 because 0 is the default sound. A match at array index
                    // i gives position i + 1, and the summary shows the file name up to its first
                    // dot, so x.ogg shows as x.
                    if (bottomLevelName.equals("notifications"))
                    {
                        ringtoneIndex = 0;

                        if (notificationFiles != null)
                        {
                            for (int i = 0; i < notificationFiles.length; i++)
                            {
                                if (notificationFiles[i].getAbsolutePath().equals(ringtone))
                                {
                                    File temp = notificationFiles[i];
                                    ringtone = temp.getName();

                                    String[] filenameTokens = ringtone.split("[.]");

                                    // A name without a dot splits into one token and is kept
                                    // whole.
                                    ringtone = filenameTokens.length >= 2 ? filenameTokens[0] : ringtone;
                                    ringtoneIndex = i + 1;
                                    break;
                                }
                            }
                        }
                    }
                    else if (bottomLevelName.equals("alarms"))
                    {
                        // Alarm files come after the notifications: with 5 notification files, the
                        // alarm at index 2 gets position 2 + 1 + 5 = 8.
                        ringtoneIndex = 0;

                        File[] alarmFiles = null;
                        File alarmFolder = new File("/system/media/audio/alarms");

                        if (alarmFolder.exists())
                        {
                            alarmFiles = alarmFolder.listFiles();

                            for (int i = 0; i < alarmFiles.length; i++)
                            {
                                if (alarmFiles[i].getAbsolutePath().equals(ringtone))
                                {
                                    File temp = alarmFiles[i];
                                    ringtone = temp.getName();

                                    String[] filenameTokens = ringtone.split("[.]");

                                    ringtone = filenameTokens.length >= 2 ? filenameTokens[0] : ringtone;
                                    ringtoneIndex = i + 1 + length;
                                    break;
                                }
                            }
                        }
                    }

                    // Still 0 here means the stored path was not found in its folder, or its
                    // folder was neither one; the stored value is then reset to "default".
                    if (ringtoneIndex == 0)
                    {
                        WidgetDatabase.getInstance(Preference.this).setAlarmSound("default");
                        ringtone = resources.getString(R.string.default_string_for_ringtone);
                        selectRingtonePreference.setSummary(ringtone);
                    }
                    else
                    {
                        selectRingtonePreference.setSummary(ringtone);
                    }
                }
            }
        }

        c.close();
    }

    /**
     * Chooses and stores a default calendar when the stored id matched none of the loaded ones:
     * the first calendar whose name has an @ with text after it, otherwise the first calendar.
     * With calendarCount 0 nothing is stored or shown.
     */
    private void selectDefaultCalendarAccount()
    {
        boolean chosen = false;

        for (int index = 0; index < calendarCount; index++)
        {
            // String.split drops trailing empty strings, so "a@b" gives 2 parts and counts while
            // "a@" gives 1 part and does not.
            int temp = calendarNames[index].split("@").length;

            if (temp >= 2)
            {
                int defaultCalendarId = calendarIds[index];
                chosen = true;
                WidgetDatabase.getInstance(Preference.this).setDefaultCalendarAccountId(defaultCalendarId);
                defaultAccountPreference.setSummary(calendarNames[index]);
                defaultAccountPreference.setValue(calendarNames[index]);
                break;
            }
        }

        if (chosen == false && calendarCount > 0)
        {
            // 이름이 이메일 형태인 달력이 없는 경우에는 그냥 가장 처음 달력으로 설정
            int defaultCalendarId = calendarIds[0];
            WidgetDatabase.getInstance(Preference.this).setDefaultCalendarAccountId(defaultCalendarId);
            defaultAccountPreference.setSummary(calendarNames[0]);
            defaultAccountPreference.setValue(calendarNames[0]);
        }
    }

    /**
     * Writes titles, dialog titles, entries, values and summaries from the current resources, so
     * after a locale change every visible text is in the new language. It reads languageIndex,
     * passwordValue, calendarType and calendarNames from loadSettings, reads the reminder, repeat
     * and time format settings itself, and refreshes the ringtone summary near the end.
     */
    private void setPreferenceTitles()
    {
        setTitle(resources.getString(R.string.setting));
        generalCategory.setTitle(resources.getString(R.string.general));
        calendarCategory.setTitle(resources.getString(R.string.calendar_and_schedule));
        designCategory.setTitle(resources.getString(R.string.design));
        anniversaryCategory.setTitle(resources.getString(R.string.anniversary));
        languagePreference.setTitle(resources.getString(R.string.language_for_preference_title));
        languagePreference.setDialogTitle(resources.getString(R.string.language_for_preference_title));

        // The same array is used for entries and values, so the value a user picks is the
        // localized label.
        final String[] languages = resources.getStringArray(R.array.languages);

        languagePreference.setEntries(languages);
        languagePreference.setEntryValues(languages);

        // Positions 0 to 7 select the matching entry; any other index falls back to entry 0.
        switch (languageIndex)
        {
            case 0:
                languagePreference.setValue(languages[0]);
                languagePreference.setSummary(languages[0]);
                break;

            case 1:
                languagePreference.setValue(languages[1]);
                languagePreference.setSummary(languages[1]);
                break;

            case 2:
                languagePreference.setValue(languages[2]);
                languagePreference.setSummary(languages[2]);
                break;

            case 3:
                languagePreference.setValue(languages[3]);
                languagePreference.setSummary(languages[3]);
                break;

            case 4:
                languagePreference.setValue(languages[4]);
                languagePreference.setSummary(languages[4]);
                break;

            case 5:
                languagePreference.setValue(languages[5]);
                languagePreference.setSummary(languages[5]);
                break;

            case 6:
                languagePreference.setValue(languages[6]);
                languagePreference.setSummary(languages[6]);
                break;

            case 7:
                languagePreference.setValue(languages[7]);
                languagePreference.setSummary(languages[7]);
                break;

            default:
                languagePreference.setValue(languages[0]);
                languagePreference.setSummary(languages[0]);
                break;
        }

        widgetThemePreference.setTitle(resources.getString(R.string.theme));
        updateWidgetThemeSummary();

        passwordPreference.setTitle(resources.getString(R.string.set_password));

        // An empty stored password shows the do-not-use text and any other value shows the use
        // text.
        if (passwordValue.equals(""))
            passwordPreference.setSummary(resources.getString(R.string.do_not_use));
        else
            passwordPreference.setSummary(resources.getString(R.string.use));

        // Type 0 shows the first calendars entry and every other value the second; the value is
        // then copied from the summary so the list dialog marks that entry as selected.
        final String[] CALENDARS = resources.getStringArray(R.array.calendars);

        calendarPreference.setTitle(resources.getString(R.string.calendar));

        switch (calendarType)
        {
            case 0:
                calendarPreference.setSummary(CALENDARS[0]);
                break;

            default:
                calendarPreference.setSummary(CALENDARS[1]);
                break;
        }

        calendarPreference.setValue((String) calendarPreference.getSummary());
        calendarPreference.setDialogTitle(resources.getString(R.string.calendar));
        calendarPreference.setEntries(CALENDARS);
        calendarPreference.setEntryValues(CALENDARS);

        defaultAccountPreference.setTitle(resources.getString(R.string.default_account));
        defaultAccountPreference.setDialogTitle(resources.getString(R.string.default_account));
        // calendarNames comes from loadSettings and is the empty array when the calendar query
        // failed.
        defaultAccountPreference.setEntries(calendarNames);
        defaultAccountPreference.setEntryValues(calendarNames);

        alarmCategory.setTitle(resources.getString(R.string.reminder));
        enableAlarmPreference.setTitle(resources.getString(R.string.use_reminder));
        selectRingtonePreference.setTitle(resources.getString(R.string.set_ringtone));

        final String[] RINGTONE_STYLES = resources.getStringArray(R.array.ringtone_styles);

        alarmStylePreference.setTitle(resources.getString(R.string.reminder_style));
        alarmStylePreference.setDialogTitle(resources.getString(R.string.reminder_style));
        alarmStylePreference.setEntries(RINGTONE_STYLES);
        alarmStylePreference.setEntryValues(RINGTONE_STYLES);

        // reminderStyle defaults to 4, while repeat style 0 and reminder state 1 apply when there
        // is no settings row.
        int style = getSharedPreferences("preference", MODE_PRIVATE).getInt("reminderStyle", 4);

        Cursor cursor = WidgetDatabase.getInstance(Preference.this).getSettings();
        int repeatStyle = 0, reminderState = 1;

        if (cursor.getCount() > 0)
        {
            repeatStyle = cursor.getInt(cursor.getColumnIndexOrThrow("alarmRepeatStyle"));
            reminderState = cursor.getInt(cursor.getColumnIndexOrThrow("alarmType"));

            if (cursor.getInt(cursor.getColumnIndexOrThrow("allDayDefaultCheck")) == 1)
                allDayDefaultPreference.setSummary(resources.getString(R.string.check));
            else
                allDayDefaultPreference.setSummary(resources.getString(R.string.uncheck));
        }

        cursor.close();

        // alarmType 0 turns reminders off and disables style, repeat and ringtone; 1 turns them on
        // and enables all three; any other value leaves those preferences as they were.
        switch (reminderState)
        {
            case 0:
                enableAlarmPreference.setSummary(resources.getString(R.string.do_not_use));
                enableAlarmPreference.setChecked(false);
                alarmStylePreference.setEnabled(false);
                alarmRepeatStylePreference.setEnabled(false);
                selectRingtonePreference.setEnabled(false);
                break;

            case 1:
                enableAlarmPreference.setSummary(resources.getString(R.string.use));
                enableAlarmPreference.setChecked(true);
                alarmStylePreference.setEnabled(true);
                alarmRepeatStylePreference.setEnabled(true);
                selectRingtonePreference.setEnabled(true);
                break;
        }

        // Styles 0 to 4 select the matching array entry; other values leave summary and value
        // unset.
        switch (style)
        {
            case 0:
                alarmStylePreference.setSummary(RINGTONE_STYLES[0]);
                alarmStylePreference.setValue((String) alarmStylePreference.getSummary());
                break;

            case 1:
                alarmStylePreference.setSummary(RINGTONE_STYLES[1]);
                alarmStylePreference.setValue((String) alarmStylePreference.getSummary());
                break;

            case 2:
                alarmStylePreference.setSummary(RINGTONE_STYLES[2]);
                alarmStylePreference.setValue((String) alarmStylePreference.getSummary());
                break;

            case 3:
                alarmStylePreference.setSummary(RINGTONE_STYLES[3]);
                alarmStylePreference.setValue((String) alarmStylePreference.getSummary());
                break;

            case 4:
                alarmStylePreference.setSummary(RINGTONE_STYLES[4]);
                alarmStylePreference.setValue((String) alarmStylePreference.getSummary());
                break;
        }

        alarmRepeatStylePreference.setTitle(resources.getString(R.string.reminder_repeat_style));
        alarmRepeatStylePreference.setDialogTitle(resources.getString(R.string.reminder_repeat_style));

        final String[] REMINDER_REPEAT_STYLES = resources.getStringArray(R.array.reminder_repeat_styles);

        alarmRepeatStylePreference.setEntries(REMINDER_REPEAT_STYLES);
        alarmRepeatStylePreference.setEntryValues(REMINDER_REPEAT_STYLES);
        // repeatStyle indexes the array directly, so the stored number has to be a valid position
        // in R.array.reminder_repeat_styles.
        alarmRepeatStylePreference.setSummary(REMINDER_REPEAT_STYLES[repeatStyle]);
        alarmRepeatStylePreference.setValue(REMINDER_REPEAT_STYLES[repeatStyle]);
        // Runs after the ringtone preference got its enabled state above, so it only changes the
        // summary and ringtoneIndex.
        updateRingtoneSummary();
        allDayDefaultPreference.setTitle(resources.getString(R.string.all_day_default_setting));
        showDeleteAllButtonPreference.setTitle(resources.getString(R.string.show_delete_all_button));

        // timeFormat 0 follows the device setting, 1 the twelve-hour sample and 2 the 24-hour
        // sample, matching positions in TIME_FORMATS below.
        int whatTimeToUse = getSharedPreferences("preference", MODE_PRIVATE).getInt("timeFormat", 0);

        timeFormatPreference.setTitle(resources.getString(R.string.time_format));

        // The samples render 20:30 in each style: formatTime(20, 30) gives the pm text with "08"
        // and 30, and the last entry is the literal 24-hour text. onPreferenceChange recognizes
        // the choice by comparing with these same samples.
        final String[] TIME_FORMATS = { resources.getString(R.string.depending_on_the_device_setting), formatTime(20, 30),
                "20:30" };

        timeFormatPreference.setEntries(TIME_FORMATS);
        timeFormatPreference.setEntryValues(TIME_FORMATS);
        timeFormatPreference.setSummary(TIME_FORMATS[whatTimeToUse]);
        timeFormatPreference.setValue(TIME_FORMATS[whatTimeToUse]);

        fontSizeOfMenusPreference.setTitle(resources.getString(R.string.fontSizeOfMenus) + "(" + resources.getString(R.string.schedule_hyphen_monthly) + ")");
        fontSizeOfItemsPreference.setTitle(resources.getString(R.string.fontSizeOfItems) + "(" + resources.getString(R.string.schedule_hyphen_monthly) + ")");

        autoPopupSoftKeyboardPreference.setTitle(resources.getString(R.string.setting_for_auto_popup_soft_keyboard));
        autoPopupSoftKeyboardPreference.setSummary(resources.getString(R.string.summary_setting_for_auto_popup_soft_keyboard));

        defaultNotificationTimeSchedulePreference.setTitle(resources.getString(R.string.set_default_notification));
        defaultNotificationTimeAnniversaryPreference.setTitle(resources.getString(R.string.set_default_notification));
    }

    /**
     * Sets the password box checked exactly when a password is stored, then attaches this activity
     * as click listener to the tap-driven preferences and as change listener to the list
     * preferences.
     */
    private void registerListeners()
    {
        widgetThemePreference.setOnPreferenceClickListener(this);

        if (passwordValue.equals(""))
            passwordPreference.setChecked(false);
        else
            passwordPreference.setChecked(true);

        passwordPreference.setOnPreferenceClickListener(Preference.this);

        showCalendarPreference.setOnPreferenceClickListener(Preference.this);

        enableAlarmPreference.setOnPreferenceClickListener(Preference.this);
        selectRingtonePreference.setOnPreferenceClickListener(Preference.this);
        widgetFontPreference.setOnPreferenceClickListener(Preference.this);
        backgroundWidgetFontPreference.setOnPreferenceClickListener(Preference.this);
        allDayDefaultPreference.setOnPreferenceClickListener(Preference.this);
        showDeleteAllButtonPreference.setOnPreferenceClickListener(this);
        lockDrawerPreference.setOnPreferenceClickListener(this);
        fontSizeOfMenusPreference.setOnPreferenceClickListener(this);
        fontSizeOfItemsPreference.setOnPreferenceClickListener(this);
        animationSpeedPreference.setOnPreferenceClickListener(this);
        defaultNotificationTimeSchedulePreference.setOnPreferenceClickListener(this);
        defaultNotificationTimeAnniversaryPreference.setOnPreferenceClickListener(this);
        calendarPreference.setOnPreferenceChangeListener(Preference.this);
        defaultAccountPreference.setOnPreferenceChangeListener(Preference.this);
        alarmStylePreference.setOnPreferenceChangeListener(Preference.this);
        alarmRepeatStylePreference.setOnPreferenceChangeListener(Preference.this);
        startOfWeekPreference.setOnPreferenceChangeListener(Preference.this);
        timeFormatPreference.setOnPreferenceChangeListener(Preference.this);
        languagePreference.setOnPreferenceChangeListener(this);
        autoPopupSoftKeyboardPreference.setOnPreferenceClickListener(this);
    }

    /**
     * Builds a Configuration whose locale matches the stored language and applies it to the base
     * context's resources, so strings loaded afterwards come from that language. Default or any
     * unknown name keeps Locale.getDefault(); Spanish and Dutch are built from their language
     * codes since Locale has no constants for them. Unlike the language change path, this does not
     * call Locale.setDefault.
     */
    @SuppressLint("NewApi") private void applyLocale()
    {
        Configuration conf = new Configuration();
        Locale locale = Locale.getDefault();
        Cursor cursor = WidgetDatabase.getInstance(Preference.this).getSettings();

        if (cursor.getCount() > 0)
        {
            if (cursor.getString(cursor.getColumnIndexOrThrow("language")).equals("English"))
                locale = Locale.ENGLISH;
            else if (cursor.getString(cursor.getColumnIndexOrThrow("language")).equals("Korean"))
                locale = Locale.KOREAN;
            else if (cursor.getString(cursor.getColumnIndexOrThrow("language")).equals("Japanese"))
                locale = Locale.JAPANESE;
            else if (cursor.getString(cursor.getColumnIndexOrThrow("language")).equals("French"))
                locale = Locale.FRENCH;
            else if (cursor.getString(cursor.getColumnIndexOrThrow("language")).equals("German"))
                locale = Locale.GERMAN;
            else if (cursor.getString(cursor.getColumnIndexOrThrow("language")).equals("Spanish"))
                locale = new Locale("es");
            else if (cursor.getString(cursor.getColumnIndexOrThrow("language")).equals("Dutch"))
                locale = new Locale("nl");
        }

        cursor.close();
        conf.locale = locale;
        getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Shows the theme name for widgetThemeValue: 0 the first array entry, 2 the separate white
     * string, 1 or anything else the second entry. Called at setup and after each theme choice.
     */
    private void updateWidgetThemeSummary()
    {
        final String[] WIDGET_THEMES = resources.getStringArray(R.array.widget_themes);

        switch (widgetThemeValue)
        {
            case 0:
                widgetThemePreference.setSummary(WIDGET_THEMES[0]);
                break;

            case 2:
                widgetThemePreference.setSummary(resources.getString(R.string.white));
                break;

            default:
                widgetThemePreference.setSummary(WIDGET_THEMES[1]);
                break;
        }
    }

    /**
     * Lists calendars from the provider, leaving out those whose owner account contains "holiday",
     * and joins each with its local setting: visibility comes from the local row and is 0 when
     * none exists, and the color is the locally stored one when present, else the provider color.
     * A null provider cursor gives an empty list.
     */
    private ArrayList<CalendarInfo> queryCalendars()
    {
        ArrayList<CalendarInfo> calendars = new ArrayList<CalendarInfo>();
        String uriStr = Build.VERSION.SDK_INT == 7 ? "content://calendar" : "content://com.android.calendar";
        Uri uri = Uri.parse(uriStr + "/calendars");
        String[] projection = new String[] { "_id", Build.VERSION.SDK_INT >= 14 ? "calendar_displayName" : "displayName", "calendar_color", "canPartiallyUpdate" };
        String selection = "ownerAccount not like '%holiday%'";
        Cursor cursor = getContentResolver().query(uri, projection, selection, null, null);

        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            do
            {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                int color = 0, visible = 0;
                Cursor c = WidgetDatabase.getInstance(Preference.this).getCalendarSetting(id);

                if (c.getCount() > 0)
                {
                    visible = c.getInt(c.getColumnIndexOrThrow("visible"));

                    // getString is used as the NULL test because getInt cannot tell a NULL column
                    // apart from a stored value.
                    if (c.getString(c.getColumnIndexOrThrow("calendarColor")) != null)
                        color = c.getInt(c.getColumnIndexOrThrow("calendarColor"));
                    else
                        color = cursor.getInt(cursor.getColumnIndexOrThrow("calendar_color"));
                }
                else
                {
                    color = cursor.getInt(cursor.getColumnIndexOrThrow("calendar_color"));
                }

                c.close();

                calendars.add(new CalendarInfo(id, cursor.getString(cursor.getColumnIndexOrThrow("calendar_displayName")), color, visible, cursor.getInt(cursor.getColumnIndexOrThrow("canPartiallyUpdate"))));
            }
            while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();

        return calendars;
    }

    /**
     * Sets Frank.launchedFromIntent, starts the Frank activity with the extra asking it to open
     * its calendar and color layout, and marks the result with changedCalendar so the caller
     * refreshes when this screen closes.
     */
    private void openCalendarSettings()
    {
        Frank.launchedFromIntent = true;
        Intent i = new Intent(Preference.this, Frank.class);
        i.putExtra("openShowCalendarAndColorLayout", true);
        startActivity(i);
        launchIntent.putExtra("changedCalendar", true);
        setResult(RESULT_OK, launchIntent);
    }

    /**
     * Opens the calendar settings when no listed calendar is visible. The loop stops at the first
     * calendar with visible 1, and only on reaching the last entry with visible 0 does it open the
     * settings. Example: visibilities 0, 0, 1 stop at index 2 with nothing opened; 0, 0 open the
     * settings at index 1. An empty list opens nothing.
     */
    private void ensureCalendarVisible()
    {
        final ArrayList<CalendarInfo> infoList = queryCalendars();

        for (int i = 0; i < infoList.size(); i++)
        {
            if (infoList.get(i).visible == 1)
                break;

            if (i == infoList.size() - 1)
            {
                if (infoList.get(i).visible == 0)
                {
                    openCalendarSettings();
                }
            }
        }
    }

    /**
     * Queries the provider for the id and display name of each calendar whose access level equals
     * CAL_ACCESS_OWNER. Authority and column names depend on the SDK version, and if the first
     * query throws IllegalArgumentException while READ_CALENDAR is granted, it retries with the
     * CalendarContract constants. The cursor returned can be null, from the provider or when the
     * retry is skipped, and callers close it.
     */
    private Cursor queryWritableCalendars()
    {
        Uri calendarURI;
        Cursor cursor = null;
        String accessLevelPart, displayNamePart;

        if (Build.VERSION.SDK_INT == 7)
            calendarURI = Uri.parse("content://calendar/calendars");
        else
            calendarURI = Uri.parse("content://com.android.calendar/calendars");

        if (Build.VERSION.SDK_INT >= 14)
        {
            // From SDK 14 the CalendarContract column names are used; older versions use the plain
            // column names.
            accessLevelPart = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL;
            displayNamePart = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME;
        }
        else
        {
            accessLevelPart = "access_level";
            displayNamePart = "displayName";
        }

        String[] projection = new String [] { CalendarContract.Calendars._ID, displayNamePart };
        // The selection is built by concatenating the access level column with the owner constant,
        // so only owner-level calendars come back.
        String selection = accessLevelPart + " = " + CalendarContract.Calendars.CAL_ACCESS_OWNER;
        ContentResolver resolver = getContentResolver();

        try
        {
            cursor = resolver.query(calendarURI, projection, selection, null, null);
        }
        catch (IllegalArgumentException e)
        {
            // The retry only happens with permission granted; otherwise cursor stays null and is
            // returned as null.
            if (ContextCompat.checkSelfPermission(Preference.this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED)
                cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String [] { CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME }, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + "= " + CalendarContract.Calendars.CAL_ACCESS_OWNER, null, null);
        }

        return cursor;
    }

    /**
     * Reloads the writable calendars once calendar access is available and updates the account
     * list to match. With rows it fills the arrays and makes sure one calendar is visible, with
     * none it clears the entries, and on a failed query it forces calendarType to 0, saves it and
     * disables the calendar preferences. On success it restores the stored default account or, if
     * none is stored, picks the last calendar, then syncs through CalendarSyncer. Nothing happens
     * without a settings row.
     */
    @SuppressLint("InlinedApi") private void refreshCalendarAccounts()
    {
        Cursor c = WidgetDatabase.getInstance(Preference.this).getSettings();

        if (c.getCount() > 0)
        {
            boolean hasError = false;

            try
            {
                Cursor calendars = queryWritableCalendars();
                calendarCount = calendars.getCount();

                // With no rows the arrays keep their old contents but calendarCount is 0, so every
                // bounded loop ignores them.
                if (calendarCount > 0)
                {
                    calendarIds = new int[calendarCount];
                    calendarNames = new String[calendarCount];

                    if (calendars.moveToFirst())
                    {
                        int index = 0;

                        do
                        {
                            calendarIds[index] = calendars.getInt(0);
                            calendarNames[index] = calendars.getString(1);
                            index++;
                        }
                        while (calendars.moveToNext());
                    }

                    ensureCalendarVisible();
                }
                else
                {
                    // 홀리데이도 없는 상태
                    defaultAccountPreference.setSummary("");
                    // An empty array keeps the list entries non-null so the account dialog can
                    // still open.
                    calendarNames = new String[0];

                    defaultAccountPreference.setEntries(calendarNames);
                    defaultAccountPreference.setEntryValues(calendarNames);
                }

                calendars.close();
            }
            catch (NullPointerException e)
            {
                hasError = true;
                calendarNames = new String[0];
                defaultAccountPreference.setEntries(calendarNames);
                defaultAccountPreference.setEntryValues(calendarNames);
            }
            catch (RuntimeException e)
            {
                hasError = true;
                calendarNames = new String[0];
                defaultAccountPreference.setEntries(calendarNames);
                defaultAccountPreference.setEntryValues(calendarNames);
            }

            if (hasError)
            {
                // The fallback is saved so other screens reading currentCalendar also switch to
                // type 0.
                calendarType = 0;

                SharedPreferences.Editor preferenceEditor = getSharedPreferences("preference", Activity.MODE_PRIVATE).edit();
                preferenceEditor.putInt("currentCalendar", calendarType);
                preferenceEditor.commit();

                // Summary and value go back to the first calendars entry so the list matches the
                // saved type 0.
                calendarPreference.setSummary(resources.getStringArray(R.array.calendars)[0]);
                calendarPreference.setValue((String) calendarPreference.getSummary());
                defaultAccountPreference.setEnabled(false);
                defaultAccountPreference.setSummary(resources.getString(R.string.cannot_use_google_calendar));
                showCalendarPreference.setEnabled(false);
                showCalendarPreference.setSummary(resources.getString(R.string.cannot_use_google_calendar));
                allDayDefaultPreference.setEnabled(false);
            }
            else
            {
                final String[] CALENDAR = resources.getStringArray(R.array.calendars);

                if (ContextCompat.checkSelfPermission(Preference.this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED)
                {
                    // Account preferences are re-enabled only while the second calendars entry is
                    // the selected value; with type 0 they stay disabled.
                    if (calendarPreference.getValue().equals(CALENDAR[1]))
                    {
                        defaultAccountPreference.setEnabled(true);
                        showCalendarPreference.setEnabled(true);
                        showCalendarPreference.setSummary(resources.getString(R.string.calendar_and_color_settings_to_be_displayed));
                    }
                }

                // getString detects a stored NULL before getInt reads the id; an id matching no
                // loaded calendar leaves summary and value as they were.
                if (c.getString(c.getColumnIndexOrThrow("defaultCalendarAccountId")) != null)
                {
                    for (int index = 0; index < calendarCount; index++)
                    {
                        if (calendarIds[index] == c.getInt(c.getColumnIndexOrThrow("defaultCalendarAccountId")))
                        {
                            defaultAccountPreference.setSummary(calendarNames[index]);
                            defaultAccountPreference.setValue(calendarNames[index]);
                            break;
                        }
                    }
                }
                else
                {
                    if (calendarCount > 0)
                    {
                        // Without a stored id the last calendar in query order becomes the
                        // default, unlike selectDefaultCalendarAccount, which prefers the first
                        // name containing an @.
                        defaultAccountPreference.setSummary(calendarNames[calendarNames.length - 1]);
                        defaultAccountPreference.setValue(calendarNames[calendarNames.length - 1]);
                        WidgetDatabase.getInstance(Preference.this).setDefaultCalendarAccountId(calendarIds[calendarNames.length - 1]);
                    }
                    else
                    {
                        // 아직 홀리데이 달력도 없는 상태
                        calendarNames = new String[0];
                    }
                }

                defaultAccountPreference.setEntries(calendarNames);
                defaultAccountPreference.setEntryValues(calendarNames);
                // Sync runs only on the success path, after entries and default account are
                // settled.
                new CalendarSyncer().sync(Preference.this);
            }
        }

        c.close();
    }

    /**
     * Action bar from the delegate; onCreate uses it right after inflating the XML to show the Up
     * arrow that onOptionsItemSelected handles.
     */
    public ActionBar getActionBarCompat()
    {
        return getCompatDelegate().getSupportActionBar();
    }

    /**
     * Formats a 24-hour time with the am or pm text and a two-digit hour and minute through
     * R.string.ampm_and_time. Hour 12 stays 12 pm, 13 to 23 drop by 12, 0 becomes 12 am, and 1 to
     * 11 stay am. Example: (20, 30) gives pm, "08", 30; (0, 5) gives am, 12, "05". Padding is done
     * by string concatenation, so the format arguments mix Integer and String.
     */
    @SuppressLint("SimpleDateFormat") public String formatTime(int hour, int minute)
    {
        String ampm;

        if (hour == 12)
        {
            // 오후 12시 (정오)

            ampm = resources.getString(R.string.pm);
        }
        else if (hour > 12)
        {
            // 오후

            hour = hour - 12;
            ampm = resources.getString(R.string.pm);
        }
        else if (hour == 0)
        {
            // 오전 12시 (자정)

            hour = 12;
            ampm = resources.getString(R.string.am);
        }
        else
        {
            // 오전

            ampm = resources.getString(R.string.am);
        }

        return resources.getString(R.string.ampm_and_time, ampm, hour >= 10 ? hour : "0" + hour, minute >= 10 ? minute : "0" + minute);
    }

    /**
     * addContentView, getMenuInflater and invalidateOptionsMenu go through the delegate so
     * AppCompat menus and the action bar work on this PreferenceActivity.
     */
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params)
    {
        getCompatDelegate().addContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater()
    {
        return getCompatDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu()
    {
        getCompatDelegate().invalidateOptionsMenu();
    }

    /**
     * The delegate sees the new configuration after the activity does. For portrait or landscape,
     * applyLocale writes the stored language back onto the base resources, which otherwise carry
     * the locale of the configuration just delivered.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        getCompatDelegate().onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            applyLocale();
    }

    /**
     * Order matters: the helper is created and initialized first, the delegate installs its view
     * factory and gets onCreate before super.onCreate, and applyLocale runs before the XML is
     * inflated so preference texts load in the stored language. resources and launchIntent are set
     * before bindPreferences, loadSettings, setPreferenceTitles and registerListeners, each of
     * which uses fields filled by the one before it.
     */
    @Override
    @SuppressWarnings("deprecation") public void onCreate(Bundle savedInstanceState)
    {
        settingsHelper = new CalendarHelper(Preference.this);
        settingsHelper.initialize();

        getCompatDelegate().installViewFactory();
        getCompatDelegate().onCreate(savedInstanceState);
        applyLocale();
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);
        getActionBarCompat().setDisplayHomeAsUpEnabled(true);
        resources = getResources();
        launchIntent = getIntent();
        // Shares settingsHelper and builds the rows of the default notification list dialog opened
        // from onPreferenceClick.
        notificationRowBuilder = new NotificationRowBuilder(Preference.this, settingsHelper);
        bindPreferences();
        loadSettings();
        setPreferenceTitles();
        registerListeners();
    }

    /**
     * Releases views and the preview player; the null check covers a player already released by
     * one of the ringtone dialog buttons.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        getCompatDelegate().onDestroy();
        ViewUtils.releaseViews(getWindow().getDecorView());

        if (ringtonePlayer != null)
        {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /**
     * Back sets exitRequested, returns launchIntent with RESULT_OK and finishes, so onPause skips
     * its refresh once. The method returns false for every key, Back included, so other keys are
     * reported as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back key
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
        {
            exitRequested = true;
            setResult(RESULT_OK, launchIntent);
            finish();
        }

        return false;
    }

    /**
     * Up behaves like Back: exitRequested is set, launchIntent is returned with RESULT_OK, and the
     * screen finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                exitRequested = true;
                setResult(RESULT_OK, launchIntent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A pause caused by leaving through Back or Up only clears the flag; any other pause, such as
     * opening another screen from here, calls RefreshFlags.handlePause.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        if (exitRequested == true)
            exitRequested = false;
        else
            RefreshFlags.handlePause(Preference.this);
    }

    /**
     * onPostCreate, onPostResume and onStop each call the framework first and then forward to the
     * delegate, so it follows the same lifecycle as the activity.
     */
    @Override protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        getCompatDelegate().onPostCreate(savedInstanceState);
    }

    @Override protected void onPostResume()
    {
        super.onPostResume();
        getCompatDelegate().onPostResume();
    }

    /**
     * Handles list choices by key, writing each to the database or SharedPreferences and setting
     * summary and value by hand. It always returns false, which tells the framework not to store
     * newValue itself, so only what the branches write is kept. Every value arrives as the
     * localized label, because entries and values were set to the same strings.
     */
    @Override public boolean onPreferenceChange(android.preference.Preference preference, Object newValue)
    {
        if (preference.getKey().equals("language"))
        {
            if (languagePreference != null)
            {
                // The label is matched against R.array.languages in the current language, the same
                // array the entries were built from; an unmatched label changes nothing in the
                // database, but the locale steps below still run.
                final String[] LANGUAGES = resources.getStringArray(R.array.languages);

                if (newValue.toString().equals(LANGUAGES[0]))
                {
                    WidgetDatabase.getInstance(Preference.this).setLanguage("Default");
                    languageIndex = 0;
                }
                else if (newValue.toString().equals(LANGUAGES[1]))
                {
                    WidgetDatabase.getInstance(Preference.this).setLanguage("Korean");
                    languageIndex = 1;
                }
                else if (newValue.toString().equals(LANGUAGES[2]))
                {
                    WidgetDatabase.getInstance(Preference.this).setLanguage("English");
                    languageIndex = 2;
                }
                else if (newValue.toString().equals(LANGUAGES[3]))
                {
                    WidgetDatabase.getInstance(Preference.this).setLanguage("Japanese");
                    languageIndex = 3;
                }
                else if (newValue.toString().equals(LANGUAGES[4]))
                {
                    WidgetDatabase.getInstance(Preference.this).setLanguage("French");
                    languageIndex = 4;
                }
                else if (newValue.toString().equals(LANGUAGES[5]))
                {
                    WidgetDatabase.getInstance(Preference.this).setLanguage("German");
                    languageIndex = 5;
                }
                else if (newValue.toString().equals(LANGUAGES[6]))
                {
                    WidgetDatabase.getInstance(Preference.this).setLanguage("Spanish");
                    languageIndex = 6;
                }
                else if (newValue.toString().equals(LANGUAGES[7]))
                {
                    WidgetDatabase.getInstance(Preference.this).setLanguage("Dutch");
                    languageIndex = 7;
                }

                // The locale comes from the settings row read back after the write, not from
                // newValue. Unlike applyLocale, this path also calls Locale.setDefault and clears
                // BaseActivity2's saved configuration, so other screens pick up the new locale.
                Configuration conf = new Configuration();
                Locale locale = Locale.getDefault();
                Cursor cursor = WidgetDatabase.getInstance(Preference.this).getSettings();

                if (cursor.getCount() > 0)
                {
                    if (cursor.getString(cursor.getColumnIndexOrThrow("language")).equals("English"))
                        locale = Locale.ENGLISH;
                    else if (cursor.getString(cursor.getColumnIndexOrThrow("language")).equals("Korean"))
                        locale = Locale.KOREAN;
                    else if (cursor.getString(cursor.getColumnIndexOrThrow("language")).equals("Japanese"))
                        locale = Locale.JAPANESE;
                    else if (cursor.getString(cursor.getColumnIndexOrThrow("language")).equals("French"))
                        locale = Locale.FRENCH;
                    else if (cursor.getString(cursor.getColumnIndexOrThrow("language")).equals("German"))
                        locale = Locale.GERMAN;
                    else if (cursor.getString(cursor.getColumnIndexOrThrow("language")).equals("Spanish"))
                        locale = new Locale("es");
                    else if (cursor.getString(cursor.getColumnIndexOrThrow("language")).equals("Dutch"))
                        locale = new Locale("nl");
                }

                cursor.close();
                Locale.setDefault(locale);
                conf.locale = locale;
                getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
                BaseActivity2.setConfiguration((Configuration) null);

                // Compared with the language at screen start, so switching to another language and
                // back in one visit reports false.
                if (initialLanguageIndex != languageIndex)
                    launchIntent.putExtra("changedLanguage", true);
                else
                    launchIntent.putExtra("changedLanguage", false);

                // The result is set, Frank.launchedFromIntent and RefreshFlags.needsRefresh are
                // raised, and only then AppRefresher.refresh runs.
                setResult(RESULT_OK, launchIntent);
                Frank.launchedFromIntent = true;
                RefreshFlags.needsRefresh = true;
                AppRefresher.refresh(Preference.this);
            }
        }
        else if (preference.getKey().equals("calendarCategory"))
        {
            if (calendarPreference != null)
            {
                // Summary and value are updated first because the branches below test getValue to
                // decide the type.
                calendarPreference.setSummary((String) newValue);
                calendarPreference.setValue((String) newValue);
                final String[] CALENDAR = resources.getStringArray(R.array.calendars);

                // The first entry means type 0: account, display and all-day preferences are
                // disabled and the type saved. With permission held, a probe query checks whether
                // the provider still answers, so the summaries can warn when it does not.
                if (calendarPreference.getValue().equals(CALENDAR[0]))
                {
                    calendarType = 0;
                    defaultAccountPreference.setEnabled(false);
                    showCalendarPreference.setEnabled(false);

                    if (ContextCompat.checkSelfPermission(Preference.this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
                    {
                        defaultAccountPreference.setSummary(null);
                        showCalendarPreference.setSummary(null);
                    }

                    allDayDefaultPreference.setEnabled(false);

                    SharedPreferences.Editor preferenceEditor = getSharedPreferences("preference", Activity.MODE_PRIVATE).edit();
                    preferenceEditor.putInt("currentCalendar", calendarType);
                    preferenceEditor.commit();

                    if (ContextCompat.checkSelfPermission(Preference.this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED)
                    {
                        boolean hasError = false;

                        try
                        {
                            // The probe cursor is only opened to see whether the query throws and
                            // is then closed without reading rows.
                            Cursor probe = queryWritableCalendars();

                            if (probe != null)
                                probe.close();
                        }
                        catch (NullPointerException e)
                        {
                            hasError = true;
                        }
                        catch (RuntimeException e)
                        {
                            hasError = true;
                        }

                        if (hasError)
                        {
                            defaultAccountPreference.setSummary(resources.getString(R.string.cannot_use_google_calendar));
                            showCalendarPreference.setSummary(resources.getString(R.string.cannot_use_google_calendar));
                        }
                    }
                }
                else if (calendarPreference.getValue().equals(CALENDAR[1]))
                {
                    // The second entry means type 1: the type is saved at once and all-day
                    // enabled; with permission the account list is restored from the arrays loaded
                    // earlier, and without it the no-access text appears and a dialog offers the
                    // app settings.
                    calendarType = 1;

                    SharedPreferences.Editor preferenceEditor = getSharedPreferences("preference", Activity.MODE_PRIVATE).edit();
                    preferenceEditor.putInt("currentCalendar", calendarType);
                    preferenceEditor.commit();

                    allDayDefaultPreference.setEnabled(true);

                    if (ContextCompat.checkSelfPermission(Preference.this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED)
                    {
                        defaultAccountPreference.setEnabled(true);
                        showCalendarPreference.setEnabled(true);
                        showCalendarPreference.setSummary(resources.getString(R.string.calendar_and_color_settings_to_be_displayed));

                        Cursor c = WidgetDatabase.getInstance(Preference.this).getSettings();

                        if (c.getCount() > 0)
                        {
                            if (c.getString(c.getColumnIndexOrThrow("defaultCalendarAccountId")) != null)
                            {
                                // Uses calendarIds and calendarNames from loadSettings or a later
                                // refresh, so a stored id that matches none of them leaves summary
                                // and value unchanged.
                                for (int index = 0; index < calendarCount; index++)
                                {
                                    if (calendarIds[index] == c.getInt(c.getColumnIndexOrThrow("defaultCalendarAccountId")))
                                    {
                                        defaultAccountPreference.setSummary(calendarNames[index]);
                                        defaultAccountPreference.setValue(calendarNames[index]);
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                if (calendarCount > 0)
                                {
                                    defaultAccountPreference.setSummary(calendarNames[calendarNames.length - 1]);
                                    defaultAccountPreference.setValue(calendarNames[calendarNames.length - 1]);
                                    WidgetDatabase.getInstance(Preference.this).setDefaultCalendarAccountId(calendarIds[calendarNames.length - 1]);
                                }
                                else
                                {
                                    // 아직 홀리데이 달력도 없는 상태
                                }
                            }

                            defaultAccountPreference.setEntries(calendarNames);
                            defaultAccountPreference.setEntryValues(calendarNames);
                            // ensureCalendarVisible may start the calendar settings screen when
                            // every calendar is hidden, before the sync runs.
                            ensureCalendarVisible();
                            new CalendarSyncer().sync(Preference.this);
                        }

                        c.close();
                    }
                    else
                    {
                        defaultAccountPreference.setSummary(resources.getString(R.string.cannot_access_google_calendar_title));
                        showCalendarPreference.setSummary(resources.getString(R.string.cannot_access_google_calendar_title));

                        // The dialog is created once per activity and shown again on later
                        // choices; onResume dismisses it when permission has been granted in the
                        // meantime.
                        if (calendarAccessDialog == null)
                        {
                            calendarAccessDialog = new AlertDialog.Builder(Preference.this).setTitle(resources.getString(R.string.cannot_access_google_calendar_title)).setMessage(resources.getString(R.string.cannot_access_google_calendar_content, resources.getString(R.string.permission), resources.getString(R.string.permission_name_calendar))).setPositiveButton(R.string.app_setting, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // 이 줄은 절대로 실행되지 않는다. 아래에 다시 onClick 을 정의해 주고, 거기서만 실행된다
                                }
                            }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which) { }
                            }).create();
                            // The positive button exists only after the dialog is shown, so its
                            // listener is swapped in from onShow; the replacement opens the app
                            // settings screen without dismissing, which lets onResume find the
                            // dialog still showing.
                            calendarAccessDialog.setOnShowListener(new DialogInterface.OnShowListener()
                            {
                                public void onShow(DialogInterface dialog)
                                {
                                    calendarAccessDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            startActivity(settingsHelper.getAppSettingsIntent());
                                        }
                                    });
                                }
                            });
                        }

                        calendarAccessDialog.show();
                    }
                }

                // Called after calendarType holds the new value so the summary comes from the
                // matching store.
                updateNotificationSummary();

                // changedCalendar compares with the type at screen start; when it differs, the new
                // type also goes out as currentCalendar.
                if (initialCalendarType != calendarType)
                {
                    launchIntent.putExtra("changedCalendar", true);
                    launchIntent.putExtra("currentCalendar", calendarType);
                }
                else
                {
                    launchIntent.putExtra("changedCalendar", false);
                }

                setResult(RESULT_OK, launchIntent);
                // applyCalendarChange is called with false on every calendar choice, including
                // choosing the type already selected.
                settingsHelper.applyCalendarChange(Preference.this, false);
                RefreshFlags.needsRefresh = true;
            }
        }
        else if (preference.getKey().equals("defaultCalendarAccount"))
        {
            defaultAccountPreference.setSummary((String) newValue);
            defaultAccountPreference.setValue((String) newValue);

            // Names map to ids through the first equal entry, so two calendars sharing a display
            // name always resolve to the lower index; without a matching name the stored id stays
            // unchanged.
            for (int index = 0; index < calendarCount; index++)
            {
                if (defaultAccountPreference.getValue().equals(calendarNames[index]))
                {
                    int defaultCalendarId = calendarIds[index];
                    WidgetDatabase.getInstance(Preference.this).setDefaultCalendarAccountId(defaultCalendarId);
                    break;
                }
            }
        }
        else if (preference.getKey().equals("alarmStyle"))
        {
            alarmStylePreference.setSummary((String) newValue);
            alarmStylePreference.setValue((String) newValue);

            final String[] RINGTONE_STYLES = resources.getStringArray(R.array.ringtone_styles);

            // The stored number equals the array position; positions 2 and 3 disable the ringtone
            // preference, and 0, 1 and 4 enable it.
            if (((String) newValue).equals(RINGTONE_STYLES[0]))
            {
                SharedPreferences.Editor preferenceEditor = getSharedPreferences("preference", Activity.MODE_PRIVATE).edit();
                preferenceEditor.putInt("reminderStyle", 0);
                preferenceEditor.commit();
                selectRingtonePreference.setEnabled(true);
            }
            else if (((String) newValue).equals(RINGTONE_STYLES[1]))
            {
                SharedPreferences.Editor preferenceEditor = getSharedPreferences("preference", Activity.MODE_PRIVATE).edit();
                preferenceEditor.putInt("reminderStyle", 1);
                preferenceEditor.commit();
                selectRingtonePreference.setEnabled(true);
            }
            else if (((String) newValue).equals(RINGTONE_STYLES[2]))
            {
                SharedPreferences.Editor preferenceEditor = getSharedPreferences("preference", Activity.MODE_PRIVATE).edit();
                preferenceEditor.putInt("reminderStyle", 2);
                preferenceEditor.commit();
                selectRingtonePreference.setEnabled(false);
            }
            else if (((String) newValue).equals(RINGTONE_STYLES[3]))
            {
                SharedPreferences.Editor preferenceEditor = getSharedPreferences("preference", Activity.MODE_PRIVATE).edit();
                preferenceEditor.putInt("reminderStyle", 3);
                preferenceEditor.commit();
                selectRingtonePreference.setEnabled(false);
            }
            else if (((String) newValue).equals(RINGTONE_STYLES[4]))
            {
                SharedPreferences.Editor preferenceEditor = getSharedPreferences("preference", Activity.MODE_PRIVATE).edit();
                preferenceEditor.putInt("reminderStyle", 4);
                preferenceEditor.commit();
                selectRingtonePreference.setEnabled(true);
            }
        }
        else if (preference.getKey().equals("alarmRepeatStyle"))
        {
            alarmRepeatStylePreference.setSummary((String) newValue);
            alarmRepeatStylePreference.setValue((String) newValue);

            final String[] REMINDER_REPEAT_STYLES = resources.getStringArray(R.array.reminder_repeat_styles);

            // Positions 0 to 3 are stored as that number; a label matching none of them stores
            // nothing.
            if (((String) newValue).equals(REMINDER_REPEAT_STYLES[0]))
            {
                WidgetDatabase.getInstance(Preference.this).setAlarmRepeatStyle(0);
            }
            else if (((String) newValue).equals(REMINDER_REPEAT_STYLES[1]))
            {
                WidgetDatabase.getInstance(Preference.this).setAlarmRepeatStyle(1);
            }
            else if (((String) newValue).equals(REMINDER_REPEAT_STYLES[2]))
            {
                WidgetDatabase.getInstance(Preference.this).setAlarmRepeatStyle(2);
            }
            else if (((String) newValue).equals(REMINDER_REPEAT_STYLES[3]))
            {
                WidgetDatabase.getInstance(Preference.this).setAlarmRepeatStyle(3);
            }
        }
        else if (preference.getKey().equals("startOfWeek"))
        {
            startOfWeekPreference.setSummary((String) newValue);
            startOfWeekPreference.setValue((String) newValue);
            SharedPreferences.Editor preferenceEditor = getSharedPreferences("preference", Activity.MODE_PRIVATE).edit();

            // The nested comparisons turn the label back into 0 for the location default and 1 to
            // 7 for Sunday to Saturday, the numbering loadSettings reads; an unmatched label
            // stores 0.
            preferenceEditor.putInt("startOfWeek", ((newValue.equals(resources.getString(R.string.location_default))) ? 0 : (newValue.equals(resources.getString(R.string.sunday)) ? 1 : (newValue.equals(resources.getString(R.string.monday)) ? 2 : (newValue.equals(resources.getString(R.string.tuesday)) ? 3 : (newValue.equals(resources.getString(R.string.wednesday)) ? 4 : (newValue.equals(resources.getString(R.string.thursday)) ? 5 : (newValue.equals(resources.getString(R.string.friday)) ? 6 : (newValue.equals(resources.getString(R.string.saturday)) ? 7 : 0)))))))));
            preferenceEditor.commit();
            RefreshFlags.needsRefresh = true;
        }
        else if (preference.getKey().equals("timeFormat"))
        {
            timeFormatPreference.setSummary((String) newValue);
            timeFormatPreference.setValue((String) newValue);
            SharedPreferences.Editor preferenceEditor = getSharedPreferences("preference", Activity.MODE_PRIVATE).edit();
            int timeFormat = 0;

            // The twelve-hour sample is compared first; the literal "20:30" gives 2 and anything
            // else, including the device entry, gives 0. BaseActivity2 reloads the format at once
            // and changedTimeFormat tells the caller.
            if (newValue.equals(formatTime(20, 30)))
                timeFormat = 1;
            else if (newValue.equals("20:30"))
                timeFormat = 2;
            else
                timeFormat = 0;

            preferenceEditor.putInt("timeFormat", timeFormat);
            preferenceEditor.commit();
            BaseActivity2.reloadTimeFormat();
            RefreshFlags.needsRefresh = true;
            launchIntent.putExtra("changedTimeFormat", true);
            setResult(RESULT_OK, launchIntent);
        }
        else if (preference.getKey().equals("settingForAutoPopupSoftKeyboard"))
        {
        }

        return false;
    }

    /**
     * Handles taps by key, mostly by opening a dialog whose buttons write the result; the check
     * box branches read isChecked as the new state because the framework toggles it before this
     * listener runs. It returns false in every case.
     */
    @Override
    public boolean onPreferenceClick(android.preference.Preference preference)
    {
        if (preference.getKey().equals("password"))
        {
            // The framework has already toggled the box; flipping it back keeps the previous state
            // until the dialog's OK handler sets it.
            passwordPreference.setChecked(!passwordPreference.isChecked());

            LayoutInflater inflater = LayoutInflater.from(Preference.this);
            View contentView = inflater.inflate(R.layout.set_password_dialog, null);

            // Positive and negative buttons get null listeners here and real ones after show, so a
            // failed check can keep the dialog open; only the explicit dismiss calls below, or
            // back, close it.
            final AlertDialog dialog = new AlertDialog.Builder(Preference.this).setTitle(resources.getString(R.string.set_password)).setView(contentView).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    passwordDialogClosed = true;
                }
            }).setPositiveButton(resources.getString(R.string.ok), null).setNegativeButton(resources.getString(R.string.cancel), null).create();
            // SOFT_INPUT_ADJUST_RESIZE lets the window shrink above the keyboard so the lower
            // fields stay reachable.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();

            final LinearLayout passwordQuestionLayout = (LinearLayout) dialog.findViewById(R.id.linearLayoutPasswordQuestion);
            final LinearLayout inputFormLayout = (LinearLayout) dialog.findViewById(R.id.linearLayoutInputForm);
            final TextView passwordQuestionText = (TextView) dialog.findViewById(R.id.textViewPasswordQuestion);
            final EditText PASSWORD = (EditText) dialog.findViewById(R.id.EditTextSetPasswordDialogPassword);
            final EditText CONFIRM_PASSWORD = (EditText) dialog.findViewById(R.id.EditTextSetPasswordDialogConfirmPassword);
            final EditText question = (EditText) dialog.findViewById(R.id.editTextPasswordQuestion);
            final EditText answer = (EditText) dialog.findViewById(R.id.editTextPasswordAnswer);
            final Spinner questionSpinner = (Spinner) dialog.findViewById(R.id.spinnerPasswordQuestion);
            final Button OK = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            final Button CANCEL = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            final ImageView whatsThis = (ImageView) dialog.findViewById(R.id.imageViewWhatsThis);
            final CheckBox use = (CheckBox) dialog.findViewById(R.id.checkBoxUseOrNot);
            String str = null, str2 = null;

            // Theme 2 swaps the help icon for another drawable, bounded to its intrinsic size.
            if (getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1) == 2)
            {
                Drawable drawable = resources.getDrawable(R.drawable.ic_menu_notifications);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                whatsThis.setImageDrawable(drawable);
            }

            // Spinner position 0 means no question, the last position means a custom question
            // typed into the question field, and every other position is a preset; the selection
            // listener and the OK handler both rely on this layout.
            final ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(Preference.this, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.password_questions));

            spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_for_password_question);
            questionSpinner.setAdapter(spinnerAdapter);

            dialog.setTitle(resources.getString(R.string.set_password));

            // The dialog opens in the state before the tap: with no password the form is hidden,
            // with one it is shown and the stored question and answer are loaded.
            if (!passwordPreference.isChecked())
            {
                use.setText(resources.getString(R.string.do_not_use));
                use.setChecked(false);
                inputFormLayout.setVisibility(View.GONE);
            }
            else
            {
                use.setText(resources.getString(R.string.use));
                use.setChecked(true);
                inputFormLayout.setVisibility(View.VISIBLE);

                Cursor cursor = WidgetDatabase.getInstance(Preference.this).getSettings();

                if (cursor.getCount() > 0)
                {
                    // Empty strings are treated like NULL, so str and str2 stay null when nothing
                    // was stored.
                    if (cursor.getString(cursor.getColumnIndexOrThrow("passwordQuestion")) != null && !cursor.getString(cursor.getColumnIndexOrThrow("passwordQuestion")).equals(""))
                        str = cursor.getString(cursor.getColumnIndexOrThrow("passwordQuestion"));

                    if (cursor.getString(cursor.getColumnIndexOrThrow("passwordAnswer")) != null && !cursor.getString(cursor.getColumnIndexOrThrow("passwordAnswer")).equals(""))
                        str2 = cursor.getString(cursor.getColumnIndexOrThrow("passwordAnswer"));
                }

                cursor.close();

                passwordQuestionLayout.setVisibility(View.VISIBLE);
                questionSpinner.setVisibility(View.VISIBLE);

                if (str != null)
                {
                    answer.setVisibility(View.VISIBLE);

                    // A stored question equal to one of the presets at positions 1 to 8 selects
                    // that preset.
                    for (int i = 1; i <= 8; i++)
                    {
                        Log.d("pf", questionSpinner.getItemAtPosition(i).toString());

                        if (str.equals(questionSpinner.getItemAtPosition(i).toString()))
                        {
                            questionSpinner.setSelection(i);
                            break;
                        }
                        else if (!str2.equals(questionSpinner.getItemAtPosition(i).toString()) && i == 8)
                        {
                            questionSpinner.setSelection(i + 1);
                            question.setText(str);
                        }
                    }

                    // The stored answer is filled in whenever a question was stored.
                    answer.setText(str2);
                }
            }

            // Both password fields hide their text; Next moves on from password and question, Done
            // ends on confirmation and answer.
            PASSWORD.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            PASSWORD.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            CONFIRM_PASSWORD.setImeOptions(EditorInfo.IME_ACTION_DONE);
            CONFIRM_PASSWORD.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            question.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            question.setInputType(InputType.TYPE_CLASS_TEXT);
            answer.setImeOptions(EditorInfo.IME_ACTION_DONE);
            answer.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordQuestionText.setText(resources.getString(R.string.password_question_for_preference));
            PASSWORD.setHint(resources.getString(R.string.password));
            CONFIRM_PASSWORD.setHint(resources.getString(R.string.confirm_password));
            question.setHint(resources.getString(R.string.password_question_for_preference));
            answer.setHint(resources.getString(R.string.password_answer_for_preference));
            OK.setText(resources.getString(R.string.ok));
            CANCEL.setText(resources.getString(R.string.cancel));

            // Toggling Use only shows or hides the form and changes its label; nothing is saved
            // until OK.
            use.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (use.isChecked())
                    {
                        use.setText(resources.getString(R.string.use));
                        inputFormLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        use.setText(resources.getString(R.string.do_not_use));
                        inputFormLayout.setVisibility(View.GONE);
                    }
                }
            });

            // Each selection shows only the fields that position needs and moves focus to the
            // first one to fill.
            questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    if (position == 0)
                    {
                        question.setVisibility(View.GONE);
                        answer.setVisibility(View.GONE);
                    }
                    else if (position == parent.getCount() - 1)
                    {
                        question.setVisibility(View.VISIBLE);
                        question.requestFocus();
                        answer.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        question.setVisibility(View.GONE);
                        answer.setVisibility(View.VISIBLE);
                        answer.requestFocus();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            // Both fields start with the stored, already encoded value; the OK handler skips
            // encoding when the text still equals passwordValue.
            PASSWORD.setText(passwordValue);
            CONFIRM_PASSWORD.setText(passwordValue);

            whatsThis.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new AlertDialog.Builder(Preference.this).setTitle(resources.getString(R.string.password_question_title)).setMessage(resources.getString(R.string.whats_this_question)).setPositiveButton(resources.getString(R.string.ok), null).show();
                }
            });

            // With Use checked, both fields must be non-empty and match by passwordsMatch; then no
            // question passes, a custom question needs its text, and any question needs an answer.
            // Passing saves password, question and answer and dismisses, while each failure shows
            // a toast and keeps the dialog open. With Use unchecked, the password becomes empty
            // and question and answer are stored as null.
            OK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    boolean passed = false;
                    String questionValue = null;
                    String answerValue = null;

                    if (use.isChecked())
                    {
                        if (PASSWORD.getText().toString().equals("") || CONFIRM_PASSWORD.getText().toString().equals(""))
                        {
                            Toast.makeText(Preference.this, resources.getString(R.string.password_did_not_input), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if (settingsHelper.passwordsMatch(PASSWORD.getText().toString(), CONFIRM_PASSWORD.getText().toString()))
                            {
                                if (PASSWORD.getText().toString().equals("") && CONFIRM_PASSWORD.getText().toString().equals(""))
                                    passed = true;
                                else if (questionSpinner.getSelectedItemPosition() == 0)
                                    passed = true;
                                else if (questionSpinner.getSelectedItemPosition() == questionSpinner.getCount() - 1 && question.getText().toString().equals(""))
                                {
                                    Toast.makeText(Preference.this, resources.getString(R.string.the_field_for_question_is_blank), Toast.LENGTH_SHORT).show();
                                }
                                else if (answer.getText().toString().equals(""))
                                {
                                    Toast.makeText(Preference.this, resources.getString(R.string.the_field_for_answer_is_blank), Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    passed = true;
                                }

                                if (passed)
                                {
                                    // Only changed text is encoded, so an untouched prefilled
                                    // value is not encoded a second time.
                                    if (!PASSWORD.getText().toString().equals(passwordValue))
                                    {
                                        passwordValue = PASSWORD.getText().toString();
                                        passwordValue = settingsHelper.encodePassword(passwordValue);
                                    }
                                    passwordPreference.setSummary(resources.getString(R.string.use));
                                    passwordPreference.setChecked(true);

                                    // questionValue and answerValue stay null when position 0 is
                                    // selected, so no question or answer is stored.
                                    if (questionSpinner.getSelectedItemPosition() != 0)
                                    {
                                        if (questionSpinner.getSelectedItemPosition() != questionSpinner.getCount() - 1)
                                            questionValue = questionSpinner.getSelectedItem().toString();
                                        else
                                            questionValue = question.getText().toString();

                                        answerValue = answer.getText().toString();
                                    }

                                    WidgetDatabase.getInstance(Preference.this).setPassword(passwordValue, questionValue, answerValue);

                                    passwordDialogClosed = true;
                                    dialog.dismiss();
                                }
                            }
                            else
                            {
                                Toast.makeText(Preference.this, resources.getString(R.string.passwords_do_not_match), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else
                    {
                        passwordPreference.setSummary(resources.getString(R.string.do_not_use));
                        passwordPreference.setChecked(false);
                        passwordValue = "";

                        WidgetDatabase.getInstance(Preference.this).setPassword(passwordValue, null, null);

                        passwordDialogClosed = true;
                        dialog.dismiss();
                    }
                }
            });

            CANCEL.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    passwordDialogClosed = true;
                    dialog.dismiss();
                }
            });
        }
        else if (preference.getKey().equals("showCalendar"))
        {
            // openCalendarSettings also marks the result with changedCalendar, so the caller
            // refreshes on return.
            openCalendarSettings();
        }
        else if (preference.getKey().equals("enableAlarm"))
        {
            // isChecked is already the new state: 1 enables reminders with their style, repeat and
            // ringtone preferences, 0 disables all three, and the number is stored as alarmType.
            int reminderState = 0;

            if (enableAlarmPreference.isChecked() == true)
            {
                enableAlarmPreference.setSummary(resources.getString(R.string.use));
                reminderState = 1;
                alarmStylePreference.setEnabled(true);
                alarmRepeatStylePreference.setEnabled(true);
                selectRingtonePreference.setEnabled(true);
            }
            else
            {
                enableAlarmPreference.setSummary(resources.getString(R.string.do_not_use));
                reminderState = 0;
                alarmStylePreference.setEnabled(false);
                alarmRepeatStylePreference.setEnabled(false);
                selectRingtonePreference.setEnabled(false);
            }

            WidgetDatabase.getInstance(Preference.this).setAlarmType(reminderState);
        }
        else if (preference.getKey().equals("selectRingtone"))
        {
            // Refreshing first sets ringtoneIndex from the stored sound so the dialog opens with
            // that item selected.
            updateRingtoneSummary();

            // Built in the order updateRingtoneSummary counts: default, notification files, then
            // alarm files, each shown up to its first dot.
            final ArrayList<String> ringtoneList = new ArrayList<String>();
            int length = 0;

            final File notifications = new File("/system/media/audio/notifications");
            File[] notificationFiles = notifications.listFiles();

            ringtoneList.add(resources.getString(R.string.default_string_for_ringtone));

            if (notifications.exists())
            {
                length = notifications.listFiles().length;

                for (int i = 0; i < length; i++)
                {
                    File temp = notificationFiles[i];
                    String filename = temp.getName();

                    String[] filenameTokens = filename.split("[.]");

                    ringtoneList.add(filename = filenameTokens[0]);
                }
            }

            // Notification entry count, used to turn a list position back into an alarm file
            // index: a position p above it maps to alarm index p - count - 1.
            int notificationLength = length;

            File[] alarmFiles = null;

            File alarmFolder = new File("/system/media/audio/alarms");

            if (alarmFolder.exists())
            {
                alarmFiles = alarmFolder.listFiles();
                length = alarmFolder.listFiles().length;

                for (int i = 0; i < length; i++)
                {
                    File temp = alarmFiles[i];
                    String filename = temp.getName();
                    String[] filenameTokens = filename.split("[.]");

                    ringtoneList.add(filename = filenameTokens[0]);
                }
            }

            String[] selectRingtoneItems = new String[ringtoneList.size()];

            for (int i = 0; i < selectRingtoneItems.length; i++)
            {
                selectRingtoneItems[i] = ringtoneList.get(i);
            }

            // Copied to a final local so the anonymous listeners can read it.
            final int NOTIFICATION_LENGTH = notificationLength;

            new AlertDialog.Builder(Preference.this).setTitle(resources.getString(R.string.set_ringtone)).setSingleChoiceItems(selectRingtoneItems, ringtoneIndex, new DialogInterface.OnClickListener()
            {
                // A tap records the position as ringtoneIndex and plays a preview only in normal
                // ringer mode; in silent or vibrate mode the choice is just recorded.
                public void onClick(DialogInterface dialog, int which)
                {
                    ringtoneIndex = which;

                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
                    {
                        if (ringtonePlayer != null)
                        {
                            ringtonePlayer.reset();
                        }
                        else
                        {
                            if (ringtonePlayer == null)
                            {
                                if (which != 0)
                                    ringtonePlayer = new MediaPlayer();
                            }
                        }

                        try
                        {
                            // Position 0 plays the bundled R.raw.alarm through MediaPlayer.create,
                            // which returns a new, already prepared player, so the old one is
                            // released first. Other positions reuse the reset player and load a
                            // path taken from a fresh folder listing.
                            if (which == 0)
                            {
                                if (ringtonePlayer != null)
                                    ringtonePlayer.release();

                                ringtonePlayer = MediaPlayer.create(Preference.this, R.raw.alarm);
                            }
                            else if (which < NOTIFICATION_LENGTH + 1)
                            {
                                File notifications = new File("/system/media/audio/notifications");
                                File[] notificationFiles = notifications.listFiles();

                                // Positions 1 to the notification count map to notification index
                                // p - 1, so position 3 plays the third listed notification file.
                                ringtonePlayer.setDataSource("/system/media/audio/notifications/" + notificationFiles[which - 1].getName());
                                ringtonePlayer.prepare();
                            }
                            else
                            {
                                File alarms = new File("/system/media/audio/alarms");
                                File[] alarmFiles = alarms.listFiles();

                                // With 5 notification files, position 8 plays alarm index 8 - 5 -
                                // 1 = 2.
                                ringtonePlayer.setDataSource("/system/media/audio/alarms/" + alarmFiles[which - NOTIFICATION_LENGTH - 1].getName());
                                ringtonePlayer.prepare();
                            }

                            Cursor c = WidgetDatabase.getInstance(Preference.this).getSettings();

                            if (c.getCount() > 0)
                            {
                                // Repeat style 3 loops the preview and 0 to 2 play it once;
                                // playback starts only when a settings row exists.
                                switch (c.getInt(c.getColumnIndexOrThrow("alarmRepeatStyle")))
                                {
                                    case 0:
                                    case 1:
                                    case 2:
                                        ringtonePlayer.setLooping(false);
                                        break;

                                    case 3:
                                        ringtonePlayer.setLooping(true);
                                        break;
                                }

                                ringtonePlayer.start();
                            }

                            c.close();
                        }
                        catch (IllegalStateException e)
                        {
                            // A playback error is only printed; the tapped position still stays
                            // the current choice.
                            e.printStackTrace();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }).setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                // OK stops and releases the preview, then stores "default" for position 0 or else
                // the absolute path of the mapped file, and shows that file's name up to its first
                // dot as summary.
                public void onClick(DialogInterface dialog, int which)
                {
                    if (ringtonePlayer != null)
                    {
                        if (ringtonePlayer.isPlaying())
                            ringtonePlayer.stop();

                        ringtonePlayer.release();
                        ringtonePlayer = null;
                    }

                    if (ringtoneIndex == 0)
                    {
                        WidgetDatabase.getInstance(Preference.this).setAlarmSound("default");
                        selectRingtonePreference.setSummary(resources.getString(R.string.default_string_for_ringtone));
                    }
                    else if (ringtoneIndex < NOTIFICATION_LENGTH + 1)
                    {
                        File notifications = new File("/system/media/audio/notifications");
                        File[] notificationFiles = notifications.listFiles();

                        WidgetDatabase.getInstance(Preference.this).setAlarmSound(notificationFiles[ringtoneIndex - 1].getAbsolutePath());
                        File temp = notificationFiles[ringtoneIndex - 1];
                        String filename = temp.getName();

                        String[] filenameTokens = filename.split("[.]");

                        selectRingtonePreference.setSummary(filename = filenameTokens[0]);
                    }
                    else
                    {
                        File alarms = new File("/system/media/audio/alarms");
                        File[] alarmFiles = alarms.listFiles();

                        WidgetDatabase.getInstance(Preference.this).setAlarmSound(alarmFiles[ringtoneIndex - NOTIFICATION_LENGTH - 1].getAbsolutePath());
                        File temp = alarmFiles[ringtoneIndex - NOTIFICATION_LENGTH - 1];
                        String filename = temp.getName();

                        String[] filenameTokens = filename.split("[.]");

                        selectRingtonePreference.setSummary(filename = filenameTokens[0]);
                    }
                }
            }).setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                // Cancel, like the cancel listener below, only stops and releases the preview; the
                // stored sound and summary stay unchanged, while ringtoneIndex keeps the last
                // tapped position.
                public void onClick(DialogInterface dialog, int which)
                {
                    if (ringtonePlayer != null)
                    {
                        if (ringtonePlayer.isPlaying())
                            ringtonePlayer.stop();

                        ringtonePlayer.release();
                        ringtonePlayer = null;
                    }
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    if (ringtonePlayer != null)
                    {
                        if (ringtonePlayer.isPlaying())
                            ringtonePlayer.stop();

                        ringtonePlayer.release();
                        ringtonePlayer = null;
                    }
                }
            }).show();
        }
        else if (preference.getKey().equals("widgetTheme"))
        {
            // From SDK 11 a white choice is appended after the theme array entries; picking it
            // stores its position, the array length.
            String[] array;

            if (Build.VERSION.SDK_INT >= 11)
            {
                array = new String[resources.getStringArray(R.array.widget_themes).length + 1];

                for (int i = 0; i < array.length; i++)
                {
                    if (i == array.length - 1)
                        array[i] = array[array.length - 1] = resources.getString(R.string.white);
                    else
                        array[i] = resources.getStringArray(R.array.widget_themes)[i];
                }
            }
            else
            {
                array = resources.getStringArray(R.array.widget_themes);
            }

            new AlertDialog.Builder(Preference.this).setTitle(widgetThemePreference.getTitle()).setSingleChoiceItems(array, widgetThemeValue, new DialogInterface.OnClickListener()
            {
                // A tap saves the theme at once, updates the summary, flags changedWidgetTheme,
                // refreshes the app and closes the dialog; there is no OK step.
                public void onClick(DialogInterface dialog, int which)
                {
                    widgetThemeValue = which;
                    SharedPreferences.Editor preferenceEditor = getSharedPreferences("preference", Activity.MODE_PRIVATE).edit();
                    preferenceEditor.putInt("widgetTheme", widgetThemeValue);
                    preferenceEditor.commit();
                    updateWidgetThemeSummary();
                    launchIntent.putExtra("changedWidgetTheme", true);
                    setResult(RESULT_OK, launchIntent);
                    AppRefresher.refresh(Preference.this);
                    dialog.dismiss();
                }
            }).setNegativeButton(resources.getString(R.string.cancel), null).show();
        }
        else if (preference.getKey().equals("allDayDefaultSetting"))
        {
            // isChecked is the new state; it is written to the database and reflected in the
            // summary.
            if (allDayDefaultPreference.isChecked())
                allDayDefaultPreference.setSummary(resources.getString(R.string.check));
            else
                allDayDefaultPreference.setSummary(resources.getString(R.string.uncheck));

            WidgetDatabase.getInstance(Preference.this).setAllDayDefaultCheck(allDayDefaultPreference.isChecked());
        }
        else if (preference.getKey().equals("showDeleteAllButton"))
        {
            // The new state goes to SharedPreferences, and changedShowDeleteAllButton tells the
            // caller to update.
            if (showDeleteAllButtonPreference.isChecked())
                showDeleteAllButtonPreference.setSummary(resources.getString(R.string.show));
            else
                showDeleteAllButtonPreference.setSummary(resources.getString(R.string.do_not_show));

            SharedPreferences.Editor preferenceEditor = getSharedPreferences("preference", Activity.MODE_PRIVATE).edit();
            preferenceEditor.putBoolean("showDeleteAllButton", showDeleteAllButtonPreference.isChecked());
            preferenceEditor.commit();
            launchIntent.putExtra("changedShowDeleteAllButton", true);
            setResult(RESULT_OK, launchIntent);
        }
        else if (preference.getKey().equals("lockDrawerSlideToOpen"))
        {
            if (lockDrawerPreference.isChecked())
                lockDrawerPreference.setSummary(resources.getString(R.string.use));
            else
                lockDrawerPreference.setSummary(resources.getString(R.string.do_not_use));

            SharedPreferences.Editor preferenceEditor = getSharedPreferences("preference", MODE_PRIVATE).edit();
            preferenceEditor.putBoolean("lockDrawerSlideToOpen", lockDrawerPreference.isChecked());
            preferenceEditor.commit();
            // The caller receives the new flag value itself as the extra, not just a changed
            // marker.
            launchIntent.putExtra("lockDrawerSlideToOpen", lockDrawerPreference.isChecked());
            setResult(RESULT_OK, launchIntent);
        }
        else if (preference.getKey().equals("fontSizeOfMenus"))
        {
            // The slider works in 5% steps from 50%: progress p means p * 5 + 50 percent. The
            // maximum is 400% when R.integer.screen_size is at least 7, else 200%, giving slider
            // maxima 70 and 30. Example: stored 100 gives progress 10, and a stored 103 also gives
            // 10 by integer division.
            int maxProgress = resources.getInteger(R.integer.screen_size) >= 7 ? 400 : 200;
            int progress = (getSharedPreferences("preference", MODE_PRIVATE).getInt("fontSizeOfMenusForScheduleMonthly", 100) - 50) / 5;
            View sliderLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.slider_for_set_font_size, null);
            final AlertDialog dialog = new AlertDialog.Builder(Preference.this)
                                   .setTitle(fontSizeOfMenusPreference.getTitle()).setView(
                                           sliderLayout)
                                   .setPositiveButton(resources.getString(R.string.ok), null)
                                   .setNegativeButton(resources.getString(R.string.cancel), null)
                                   .show();
            // Buttons and views are looked up after show because they exist only then; OK gets its
            // listener here so it closes only after saving, while Cancel keeps its default closing
            // behaviour.
            final Button OK = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
            final TextView result = (TextView) dialog.findViewById(R.id.textViewResult);

            seekBar.setMax(maxProgress / 5 - 10);
            seekBar.setProgress(progress);
            result.setText(String.format("%s%%", progress * 5 + 50));

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    result.setText(String.format("%s%%", progress * 5 + 50));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

            OK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Saves the percentage shown, so progress 14 stores 120, and flags
                    // fontSizeChanged for the caller.
                    int size = seekBar.getProgress() * 5 + 50;
                    fontSizeOfMenusPreference.setSummary(String.format("%s%%", size));
                    SharedPreferences.Editor editor = getSharedPreferences("preference", MODE_PRIVATE).edit();
                    editor.putInt("fontSizeOfMenusForScheduleMonthly", size);
                    editor.commit();
                    launchIntent.putExtra("fontSizeChanged", true);
                    setResult(RESULT_OK, launchIntent);
                    dialog.dismiss();
                }
            });
        }
        else if (preference.getKey().equals("fontSizeOfItems"))
        {
            // Same mapping and limits as the menu size slider, applied to the item font size key.
            int maxProgress = resources.getInteger(R.integer.screen_size) >= 7 ? 400 : 200;
            int progress = (getSharedPreferences("preference", MODE_PRIVATE).getInt("fontSizeOfItemsForScheduleMonthly", 100) - 50) / 5;
            View sliderLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.slider_for_set_font_size, null);
            final AlertDialog dialog = new AlertDialog.Builder(Preference.this)
                                   .setTitle(fontSizeOfItemsPreference.getTitle()).setView(
                                           sliderLayout)
                                   .setPositiveButton(resources.getString(R.string.ok), null)
                                   .setNegativeButton(resources.getString(R.string.cancel), null)
                                   .show();
            final Button OK = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
            final TextView result = (TextView) dialog.findViewById(R.id.textViewResult);

            seekBar.setMax(maxProgress / 5 - 10);
            seekBar.setProgress(progress);
            result.setText(String.format("%s%%", progress * 5 + 50));

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    result.setText(String.format("%s%%", progress * 5 + 50));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

            OK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int size = seekBar.getProgress() * 5 + 50;
                    fontSizeOfItemsPreference.setSummary(String.format("%s%%", size));
                    SharedPreferences.Editor editor = getSharedPreferences("preference", MODE_PRIVATE).edit();
                    editor.putInt("fontSizeOfItemsForScheduleMonthly", size);
                    editor.commit();
                    launchIntent.putExtra("fontSizeChanged", true);
                    setResult(RESULT_OK, launchIntent);
                    dialog.dismiss();
                }
            });
        }
        else if (preference.getKey().equals("animationSpeedForItemExpand"))
        {
            // The slider holds tenths: the stored float times ten, truncated, so the default 2.8
            // gives progress 28, and the maximum of 50 allows 0.0 to 5.0.
            int progress = (int) (getSharedPreferences("preference", MODE_PRIVATE).getFloat("animationSpeedForItemExpand", 2.8F) * 10);
            View sliderLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.slider_for_set_font_size, null);
            final AlertDialog dialog = new AlertDialog.Builder(Preference.this)
                                   .setTitle(animationSpeedPreference.getTitle()).setView(
                                           sliderLayout)
                                   .setPositiveButton(resources.getString(R.string.ok), null)
                                   .setNegativeButton(resources.getString(R.string.cancel), null)
                                   .setNeutralButton(resources.getString(R.string.default_string), null)
                                   .show();
            // The neutral button gets its own listener, so it only moves the slider back to 28 and
            // leaves the dialog open; nothing is saved until OK.
            final Button OK = dialog.getButton(DialogInterface.BUTTON_POSITIVE), DEFAULT = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
            final TextView result = (TextView) dialog.findViewById(R.id.textViewResult);

            seekBar.setMax(50);
            seekBar.setProgress(progress);
            result.setText(String.format("%s", (float) progress / 10));

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    result.setText(String.format("%s", (float) progress / 10));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

            OK.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Progress 35 saves 3.5, which is shown in the summary and handed to
                    // BaseActivity2 at once.
                    float speed = (float) seekBar.getProgress() / 10;
                    animationSpeedPreference.setSummary(String.format("%s", speed));
                    SharedPreferences.Editor editor = getSharedPreferences("preference", MODE_PRIVATE).edit();
                    editor.putFloat("animationSpeedForItemExpand", speed);
                    editor.commit();
                    BaseActivity2.setAnimationSpeed(speed);
                    dialog.dismiss();
                }
            });

            DEFAULT.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    seekBar.setProgress(28);
                }
            });
        }
        else if (preference.getKey().equals("settingForAutoPopupSoftKeyboard"))
        {
            // Three check boxes map to three settings columns in array order: add or search
            // screen, edit screen, number picker dialog. Without a settings row all start
            // unchecked. The multi-choice listener writes into this same array, and only OK stores
            // each as 1 or 0 and reloads BaseActivity2's copy.
            CharSequence [] list = resources.getTextArray(R.array.auto_popup_occasions);
            boolean [] checked = null;
            Cursor cursor = WidgetDatabase.getInstance(Preference.this).getSettings();

            if (cursor.getCount() > 0)
            {
                checked = new boolean[list.length];

                if (cursor.getInt(cursor.getColumnIndexOrThrow("autoPopupWhenOpenAddOrSearchActivity")) == 1)
                    checked[0] = true;
                else
                    checked[0] = false;

                if (cursor.getInt(cursor.getColumnIndexOrThrow("autoPopupWhenOpenEditActivity")) == 1)
                    checked[1] = true;
                else
                    checked[1] = false;

                if (cursor.getInt(cursor.getColumnIndexOrThrow("autoPopupWhenOpenNumberPickerDialog")) == 1)
                    checked[2] = true;
                else
                    checked[2] = false;
            }
            else
            {
                checked = new boolean[list.length];

                for (int i = 0; i < checked.length; i++)
                    checked[i] = false;
            }

            cursor.close();

            final boolean finalCheckedItems [] = checked;

            new AlertDialog.Builder(Preference.this)
                    .setTitle(resources.getString(R.string.setting_for_auto_popup_soft_keyboard))
                    .setMultiChoiceItems(list, checked, new DialogInterface.OnMultiChoiceClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked)
                        {
                            finalCheckedItems[which] = isChecked;
                        }
                    })
                    .setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            WidgetDatabase.getInstance(Preference.this).setAutoPopupWhenOpenAddOrSearchActivity(finalCheckedItems[0] ? 1 : 0);
                            WidgetDatabase.getInstance(Preference.this).setAutoPopupWhenOpenEditActivity(finalCheckedItems[1] ? 1 : 0);
                            WidgetDatabase.getInstance(Preference.this).setAutoPopupWhenOpenNumberPickerDialog(finalCheckedItems[2] ? 1 : 0);
                            BaseActivity2.reloadAutoPopupSettings();
                        }
                    })
                    .setNegativeButton(resources.getString(R.string.cancel), null)
                    .show();
        }
        else if (preference.getKey().equals("defaultNotificationTimeSchedule"))
        {
            // Type 0 edits one local default time of day; any other type edits the list of default
            // notification times.
            if (calendarType == 0)
            {
                new AlertDialog.Builder(Preference.this).setTitle(resources.getString(R.string.set_default_notification)).setItems(new String[] { resources.getString(R.string.set) + "...", resources.getString(R.string.no_default_notifications) }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == 0)
                        {
                            // The picker starts at the stored time, or 0:00 when none is stored; a
                            // new choice replaces the stored one and the summary shows it as hour
                            // and minute, 615 minutes as 10 and 15.
                            Cursor c = WidgetDatabase.getInstance(Preference.this).getLocalDefaultNotification();
                            int time = 0;

                            if (c.getCount() > 0)
                            {
                                time = c.getInt(c.getColumnIndexOrThrow("time"));
                            }

                            c.close();

                            int hour = time / 60;
                            int minute = time % 60;

                            TimePickerDialog2 tpd = new TimePickerDialog2(Preference.this, hour, minute);
                            tpd.setOnTimeSetListener(new TimePickerDialog2.OnTimeSetListener()
                            {
                                @Override
                                public void onTimeSet(int inMinutes)
                                {
                                    int hour = inMinutes / 60;
                                    int minute = inMinutes % 60;

                                    WidgetDatabase.getInstance(Preference.this).clearLocalDefaultNotification();
                                    WidgetDatabase.getInstance(Preference.this).setLocalDefaultNotification(inMinutes);

                                    defaultNotificationTimeSchedulePreference.setSummary(settingsHelper.formatHourMinute(hour, minute));
                                }
                            });

                            tpd.show();
                        }
                        else if (which == 1)
                        {
                            // Choosing none clears the stored local time and shows the
                            // no-notifications text.
                            WidgetDatabase.getInstance(Preference.this).clearLocalDefaultNotification();
                            defaultNotificationTimeSchedulePreference.setSummary(resources.getString(R.string.no_default_notifications));
                        }
                    }
                }).setNegativeButton(resources.getString(R.string.cancel), null).show();
            }
            else
            {
                final LayoutInflater inflater = LayoutInflater.from(Preference.this);
                final View contentView = inflater.inflate(R.layout.set_schedule_default_notification_time, null);
                // times is the working list shown as rows and is passed to createRow with the form
                // and the empty-state text; OK hands it to saveDefaultNotifications, and Cancel
                // discards it since nothing was stored yet.
                final ArrayList<Integer> times = new ArrayList<Integer>();
                final ArrayList<Integer> ids = new ArrayList<Integer>();
                final AlertDialog dialog = new AlertDialog.Builder(Preference.this).setTitle(resources.getString(R.string.set_default_notification)).setView(contentView).setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        saveDefaultNotifications(times);
                    }
                }).setNegativeButton(resources.getString(R.string.cancel), null).show();
                final TextView noDefaultText = (TextView) dialog.findViewById(R.id.textViewNoDefaultNotification);
                final TextView addText = (TextView) dialog.findViewById(R.id.textViewAdd);
                final LinearLayout formLayout = (LinearLayout) dialog.findViewById(R.id.linearLayoutNotificationForm);

                noDefaultText.setText(resources.getText(R.string.no_default_notifications));
                addText.setText(resources.getString(R.string.add));

                Cursor cursor = WidgetDatabase.getInstance(Preference.this).getDefaultNotificationTimes();

                if (cursor.getCount() > 0)
                {
                    noDefaultText.setVisibility(View.GONE);

                    do
                    {
                        // Each stored time gets a row and is added to times; the empty-state text
                        // is hidden because at least one row exists.
                        int temp = cursor.getInt(cursor.getColumnIndex("time"));
                        times.add(temp);
                        ids.add(temp);
                        formLayout.addView(notificationRowBuilder.createRow(temp, times, formLayout, noDefaultText, -1));
                    }
                    while (cursor.moveToNext());
                }
                else
                {
                    noDefaultText.setVisibility(View.VISIBLE);
                }

                cursor.close();

                // Theme 2 tints the add icon grey and uses the normal text color; every other
                // theme uses the dark text color.
                switch (getSharedPreferences("preference", MODE_PRIVATE).getInt("widgetTheme", 1))
                {
                    case 2:
                        addText.getCompoundDrawables()[0].setColorFilter(Color.parseColor("#606060"), PorterDuff.Mode.SRC_ATOP);
                        addText.setTextColor(resources.getColor(R.color.normalText));
                        break;

                    default:
                        addText.setTextColor(resources.getColor(R.color.normalText_dark));
                        break;
                }

                addText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A picked reminder time is appended to times and shown as a new row; no
                        // duplicate check happens here.
                        ReminderTimePicker rtp = new ReminderTimePicker(Preference.this, 0);
                        rtp.setOnReminderTimeSetListener(new ReminderTimePicker.OnReminderTimeSetListener()
                        {
                            @Override
                            public void onReminderTimeSet(int inMinutes)
                            {
                                noDefaultText.setVisibility(View.GONE);
                                times.add(inMinutes);
                                formLayout.addView(notificationRowBuilder.createRow(inMinutes, times, formLayout, noDefaultText, -1));
                            }
                        });
                        rtp.show();
                    }
                });
            }
        }
        else if (preference.getKey().equals("defaultNotificationTimeAnniversary"))
        {
            new AlertDialog.Builder(Preference.this).setTitle(resources.getString(R.string.set_default_notification)).setItems(new String[] { resources.getString(R.string.set) + "...", resources.getString(R.string.no_default_notifications) }, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (which == 0)
                    {
                        // The picker starts from the stored date and time, or date 0 and 540
                        // minutes, 9:00, when none is stored; a new choice replaces the stored one
                        // and updates the summary.
                        Cursor c = WidgetDatabase.getInstance(Preference.this).getAnniversaryDefaultNotification();
                        int oldDate = 0, oldTime = 9 * 60;

                        if (c.getCount() > 0)
                        {
                            oldDate = c.getInt(c.getColumnIndexOrThrow("date"));
                            oldTime = c.getInt(c.getColumnIndexOrThrow("time"));
                        }

                        c.close();

                        AlarmTimePicker atp = new AlarmTimePicker(Preference.this, oldDate, oldTime);
                        atp.setAlarmTimeListener(new AlarmTimePicker.AlarmTimeListener()
                        {
                            @Override
                            public void onAlarmTimeSet(int date, int time)
                            {
                                WidgetDatabase.getInstance(Preference.this).clearAnniversaryDefaultNotification();
                                WidgetDatabase.getInstance(Preference.this).setAnniversaryDefaultNotification(date, time);
                                defaultNotificationTimeAnniversaryPreference.setSummary(settingsHelper.formatAnniversaryNotification(date, time));
                            }
                        });

                        atp.show();
                    }
                    else if (which == 1)
                    {
                        WidgetDatabase.getInstance(Preference.this).clearAnniversaryDefaultNotification();
                        defaultNotificationTimeAnniversaryPreference.setSummary(resources.getString(R.string.no_default_notifications));
                    }
                }
            }).setNegativeButton(resources.getString(R.string.cancel), null).show();
        }

        return false;
    }

    /**
     * Checks whether calendar permission arrived while the app was away, such as after the app
     * settings screen opened from the access dialog. If that dialog is still showing, the accounts
     * are reloaded and it is dismissed; separately, if the account summary still shows the
     * no-access text, they are reloaded as well, so both reloads can happen in one resume.
     */
    @Override protected void onResume()
    {
        super.onResume();

        if (calendarAccessDialog != null && calendarAccessDialog.isShowing() && ContextCompat.checkSelfPermission(Preference.this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED)
        {
            showCalendarPreference.setSummary(resources.getString(R.string.calendar_and_color_settings_to_be_displayed));
            refreshCalendarAccounts();
            calendarAccessDialog.dismiss();
        }

        if (ContextCompat.checkSelfPermission(Preference.this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED && defaultAccountPreference != null)
        {
            if (resources.getString(R.string.cannot_access_google_calendar_title).equals(defaultAccountPreference.getSummary()))
            {
                showCalendarPreference.setSummary(resources.getString(R.string.calendar_and_color_settings_to_be_displayed));
                refreshCalendarAccounts();
            }
        }
    }

    @Override protected void onStop()
    {
        super.onStop();
        getCompatDelegate().onStop();
    }

    /**
     * Keeps the delegate's action bar title in step with the title set through setTitle in
     * setPreferenceTitles.
     */
    @Override protected void onTitleChanged(CharSequence title, int color)
    {
        super.onTitleChanged(title, color);
        getCompatDelegate().setTitle(title);
    }

    /**
     * Content views go through the delegate so its layout holds the AppCompat action bar.
     */
    @Override public void setContentView(int layoutResID)
    {
        getCompatDelegate().setContentView(layoutResID);
    }

    @Override public void setContentView(View view)
    {
        getCompatDelegate().setContentView(view);
    }

    @Override public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        getCompatDelegate().setContentView(view, params);
    }
}
