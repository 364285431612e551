/*
 * Drives the settings screen: it inflates the preference XML, binds each preference by key, fills
 * titles, summaries and list entries from the SharedPreferences file "preference" and from
 * SettingDatabase, then handles clicks and value changes by writing the new value back to those
 * stores. List preferences use localized strings as both entries and values, so each change
 * handler turns the chosen label back into a stored integer or name. Changes the calling screen
 * must react to are recorded as extras on the hosting activity's intent, which is returned with
 * RESULT_OK. Calendar accounts come from the platform calendar provider through a cached
 * CalendarAccounts object that is rebuilt when the READ_CALENDAR permission or the calendar mode
 * changes. Companion helpers hold the dialog callbacks and receive the fragment as a parameter.
 */
package my.frank.preference.view

import android.Manifest.permission
import android.app.Activity.RESULT_OK
import android.content.Context.LAYOUT_INFLATER_SERVICE
import android.content.Context.MODE_PRIVATE
import android.content.DialogInterface
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.LocaleManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import app.calendar3.ActivityRestarter
import app.calendar3.DateTextFormatter
import app.calendar3.EventLinePrefs
import app.calendar3.createAppSettingsIntent
import app.calendar3.formatReminderDuration
import app.calendar3.formatTime12h
import app.calendar3.refreshWidgetsIfFlagged
import app.calendar3.startBackgroundJobAsync
import app.picker.DateTimePickerFragment
import app.picker.PickerListener
import app.picker.ScrollListener
import app.picker.TimePickerDialogFragment
import app.binding.SetScheduleDefaultNotificationTimeBinding
import my.db.SettingDatabase
import my.frank.BaseCalendarActivity
import my.frank.schedule.common.util.readCurrentCalendar
import my.frank.schedule.edit.view.TimezonePickerActivity
import notify.reminder.ItemNotification
import notify.reminder.ReminderTimeDialog
import passwordlock.NotificationAdapter
import passwordlock.PasswordSettingsFragment
import theme.ThemeSelectDialog
import android.util.Log
import java.util.Locale
import java.util.TimeZone

/**
 * One instance serves as click and change listener for every preference and dispatches on
 * preference.key. It also implements ScrollListener and PickerListener, whose callbacks receive
 * times chosen in picker dialogs and store them in SettingDatabase at once.
 */
class MyPreferenceFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener,
    ScrollListener,
    PickerListener {


    /**
     * Registered in a field initializer so registration happens while the fragment is being
     * constructed, before it reaches STARTED, as the Activity Result API requires. A cancelled
     * result changes nothing. On RESULT_OK the display name, if present, becomes the custom
     * timezone summary, and the id, if present, is stored under "customTimezoneId", the key that
     * updatePreferenceValues and the editScreenCustomTimezone click read back. Either extra may be
     * missing independently.
     */
    private val timezonePickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val data: Intent? = result.data
                if (data != null) {
                    val timezoneName = data.getStringExtra("newTimezoneName")
                    if (timezoneName != null) editScreenCustomTimezonePref?.setSummary(timezoneName)
                    val timezoneId = data.getStringExtra("newTimezoneId")
                    if (timezoneId != null) {
                        val editor: SharedPreferences.Editor = sharedPreferences.edit()
                        editor.putString("customTimezoneId", timezoneId)
                        editor.commit()
                    }
                }
            }
        }

    /**
     * Lazy because requireContext throws while the fragment is not yet attached; the first access
     * happens in onCreatePreferences or later, when a context exists. Every read and write in this
     * class goes through this one file.
     */
    private val sharedPreferencesLazy = lazy { requireContext().getSharedPreferences("preference", MODE_PRIVATE) }

    val sharedPreferences: SharedPreferences
        get() = sharedPreferencesLazy.value

    /**
     * Built lazily for the same reason as the preferences; it formats anniversary and schedule
     * notification times for summaries.
     */
    private val timeFormatterLazy = lazy { DateTextFormatter(requireContext()) }

    val timeFormatter: DateTextFormatter
        get() = timeFormatterLazy.value

    /**
     * Calendar mode as loaded in updatePreferenceValues; compared with currentCalendar after a
     * mode change to decide the "changedCalendar" extra.
     */
    private var initialCalendar = 0
    /**
     * Calendar mode: 0 or 1, matching the index of the chosen entry in the calendars string array.
     * It decides which notification table feeds the schedule summary and which dialog that
     * preference opens.
     */
    private var currentCalendar = 0
    /**
     * When true, the next onPause skips the widget refresh and clears the flag, so exactly one
     * pause is skipped.
     */
    private var suppressResume = false
    /**
     * Created on first need in the calendar-mode handler and reused afterwards; onResume dismisses
     * it once READ_CALENDAR has been granted.
     */
    private var calendarPermissionDialog: AlertDialog? = null
    /**
     * Null until calendarAccounts is first read; clearAccountsCache sets it back to null so the
     * next read queries the provider again.
     */
    private var accountsCache: CalendarAccounts? = null

    /**
     * Exposes the default-account preference to CalendarAccounts, which writes the stored account
     * into its summary and value while loading.
     */
    val accountPref: ListPreference?
        get() = defaultCalendarAccountPref

    /**
     * The first access constructs CalendarAccounts, whose init queries the provider and the
     * settings table and may write a default account id; later accesses reuse that snapshot until
     * clearAccountsCache runs.
     */
    private val calendarAccounts: CalendarAccounts
        get() = accountsCache ?: CalendarAccounts().also { accountsCache = it }

    /**
     * The hosting activity's own intent, or null when the fragment is not hosted by
     * MyPreferenceActivity. Handlers add extras to this same object, so flags from several changes
     * in one visit accumulate and travel back together through setResultCode.
     */
    private val hostIntent: Intent?
        get() = (context as? MyPreferenceActivity)?.getIntent()

    /**
     * Reads every schedule notification row, formats each with formatReminderDuration and joins
     * them with ", ". A null cursor or zero rows gives the no-default-notifications string
     * instead. Example: rows for two reminders yield "first, second" with one separator.
     */
    private fun buildDefaultNotificationText(): String {
        var summary = ""
        val resources = requireContext().resources
        val db = SettingDatabase.getInstance(requireContext())
        val cursor: Cursor? = db?.getScheduleNotifications()
        if (cursor != null) {
            val recordCount = cursor.count
            if (recordCount > 0) {
                for (i in 0 until recordCount) {
                    val time = cursor.getInt(cursor.getColumnIndexOrThrow("time"))
                    val method = cursor.getInt(cursor.getColumnIndexOrThrow("method"))
                    // The separator goes only before the second and later items, so the text never
                    // starts with a comma.
                    if (i > 0) {
                        summary += ", "
                    }
                    summary += formatReminderDuration(resources, time, method)
                    cursor.moveToNext()
                }
            }
            // Closed only when non-null, after all rows have been read.
            cursor.close()
        }
        // Covers both the null-cursor and the empty-table cases with one fallback.
        if (summary.isEmpty()) {
            summary = resources.getString(my.Frank.R.string.no_default_notifications)
        }
        return summary
    }
    /**
     * Preference handles below are filled by bindPreferences from the XML keys; any of them stays
     * null if its key is absent, which is why every use goes through a safe call.
     */
    private var widgetThemePref: Preference? = null
    private var showSearchButtonPref: Preference? = null
    private var showCalendarPref: Preference? = null
    private var enableAlarmPref: CheckBoxPreference? = null
    private var fontSizeMenusPref: Preference? = null
    private var fontSizeItemsPref: Preference? = null
    private var animationSpeedPref: Preference? = null
    private var defaultNotificationSchedulePref: Preference? = null
    private var defaultNotificationAnniversaryPref: Preference? = null
    private var dateSliderPref: CheckBoxPreference? = null
    private var autoPopupKeyboardPref: Preference? = null
    private var updateHistoryPref: Preference? = null
    private var maxLinesPref: ListPreference? = null
    private var editScreenTimezonePref: ListPreference? = null
    private var editScreenCustomTimezonePref: Preference? = null
    /**
     * Stored under "widgetTheme" with default 1; 0 gives the black summary and a tinted add button
     * in the reminder dialog, any other value the white summary.
     */
    private var widgetTheme = 0
    private var widgetFontPref: Preference? = null
    private var backgroundWidgetFontPref: Preference? = null

    /**
     * Forces the next calendarAccounts read to build a fresh CalendarAccounts and so re-query the
     * provider.
     */
    private fun clearAccountsCache() {
        accountsCache = null
    }

    /**
     * Syncs checked states, enabled states and summaries with the stored values. It runs once from
     * onCreatePreferences, and it must run before updatePreferenceTitles because it sets
     * currentCalendar and language, which that method reads.
     */
    private fun updatePreferenceValues() {
        val resources = resources

        // The widget font settings are not offered on this screen
        val uiGroup = uiCategory
        // The two widget font preferences are removed only when the ui category exists; their
        // handles stay assigned.
        if (uiGroup != null) {
            widgetFontPref?.let { uiGroup.removePreference(it) }
            backgroundWidgetFontPref?.let { uiGroup.removePreference(it) }
        }

        val db = SettingDatabase.getInstance(requireContext())
        if (db != null) {
            // use closes the cursor even if a read throws. Settings are applied only when a row
            // exists; otherwise currentCalendar stays 0 and language stays "Default".
            db.getSettings()?.use { cursor ->
                if (cursor.count > 0) {
                    val dbLanguage = cursor.getString(cursor.getColumnIndexOrThrow("language"))
                    this.dbLanguage = dbLanguage
                    language = dbLanguage
                    widgetTheme = sharedPreferences.getInt("widgetTheme", 1)
                    password = cursor.getString(cursor.getColumnIndexOrThrow("password"))
                    // The same value is copied into initialCalendar so a later mode change can be
                    // detected against it.
                    currentCalendar = readCurrentCalendar(sharedPreferences)
                    initialCalendar = currentCalendar
                    // Values other than 0 and 1 leave the enabled states as declared in the XML.
                    when (currentCalendar) {
                        0 -> {
                            defaultCalendarAccountPref?.setEnabled(false)
                            allDayDefaultPref?.setEnabled(false)
                        }
                        1 -> {
                            defaultCalendarAccountPref?.setEnabled(true)
                            allDayDefaultPref?.setEnabled(true)
                        }
                    }
                    // Three cases: mode 0 without READ_CALENDAR just clears the two summaries; any
                    // mode with the permission shows the calendar text and loads the accounts;
                    // mode 1 without the permission disables both preferences and shows the
                    // cannot-access text, which onResume later checks for.
                    if (currentCalendar == 0 && ContextCompat.checkSelfPermission(
                            requireContext(),
                            permission.READ_CALENDAR
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        showCalendarPref?.setSummary(null)
                        defaultCalendarAccountPref?.setSummary(null)
                    } else if (ContextCompat.checkSelfPermission(
                            requireContext(),
                            permission.READ_CALENDAR
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        showCalendarPref?.setSummary(
                            resources.getString(my.Frank.R.string.calendar_and_color_settings_to_be_displayed)
                        )
                        // Reading calendarAccounts here triggers the provider query; loadFailed is
                        // set when loading hit a NullPointerException, and then every
                        // calendar-account preference is disabled.
                        if (calendarAccounts.loadFailed) {
                            defaultCalendarAccountPref?.setEnabled(false)
                            defaultCalendarAccountPref?.setSummary(
                                resources.getString(my.Frank.R.string.cannot_use_google_calendar)
                            )
                            showCalendarPref?.setEnabled(false)
                            showCalendarPref?.setSummary(
                                resources.getString(my.Frank.R.string.cannot_use_google_calendar)
                            )
                            allDayDefaultPref?.setEnabled(false)
                        }
                    } else {
                        defaultCalendarAccountPref?.setEnabled(false)
                        defaultCalendarAccountPref?.setSummary(
                            resources.getString(my.Frank.R.string.cannot_access_google_calendar_title)
                        )
                        showCalendarPref?.setEnabled(false)
                        showCalendarPref?.setSummary(
                            resources.getString(my.Frank.R.string.cannot_access_google_calendar_title)
                        )
                    }
                    // The stored column holds 1 for checked; any other number is treated as
                    // unchecked.
                    if (cursor.getInt(cursor.getColumnIndexOrThrow("allDayDefaultCheck")) == 1) {
                        allDayDefaultPref?.setChecked(true)
                        allDayDefaultPref?.setSummary(resources.getString(my.Frank.R.string.check))
                    } else {
                        allDayDefaultPref?.setChecked(false)
                        allDayDefaultPref?.setSummary(resources.getString(my.Frank.R.string.uncheck))
                    }
                    showCalendarPref?.setTitle(
                        resources.getString(my.Frank.R.string.show_calendar_and_color)
                    )
                    // Defaults to true when the key has never been written, so a fresh install
                    // shows the slider.
                    if (sharedPreferences.getBoolean(
                            "showDateSlider",
                            true
                        )
                    ) {
                        dateSliderPref?.setChecked(true)
                        dateSliderPref?.setSummary(resources.getString(my.Frank.R.string.show))
                    } else {
                        dateSliderPref?.setChecked(false)
                        dateSliderPref?.setSummary(
                            resources.getString(my.Frank.R.string.do_not_show)
                        )
                    }
                }
            }
        }

        // "startOfWeek" stores 0 to 7; the list shows localized labels and also uses them as
        // values, so the stored number is turned into a label here. Example: stored 2 gives the
        // Monday label for both summary and selected value; 0 or any unknown number gives the
        // location default.
        val startOfWeekPref = this.startOfWeekPref
        if (startOfWeekPref != null) {
            startOfWeekPref.title = resources.getString(my.Frank.R.string.start_of_week)
            startOfWeekPref.dialogTitle = resources.getString(my.Frank.R.string.start_of_week)
            // Array order equals the stored number: index 0 is the location default, 1 Sunday
            // through 7 Saturday. The startOfWeek change handler maps labels back using the same
            // order.
            val startOfWeekEntries = arrayOf(
                resources.getString(my.Frank.R.string.location_default),
                resources.getString(my.Frank.R.string.sunday),
                resources.getString(my.Frank.R.string.monday),
                resources.getString(my.Frank.R.string.tuesday),
                resources.getString(my.Frank.R.string.wednesday),
                resources.getString(my.Frank.R.string.thursday),
                resources.getString(my.Frank.R.string.friday),
                resources.getString(my.Frank.R.string.saturday)
            )
            startOfWeekPref.entries = startOfWeekEntries
            startOfWeekPref.entryValues = startOfWeekEntries
            when (sharedPreferences.getInt("startOfWeek", 0)) {
                1 -> {
                    startOfWeekPref.summary = resources.getString(my.Frank.R.string.sunday)
                    startOfWeekPref.value = resources.getString(my.Frank.R.string.sunday)
                }
                2 -> {
                    startOfWeekPref.summary = resources.getString(my.Frank.R.string.monday)
                    startOfWeekPref.value = resources.getString(my.Frank.R.string.monday)
                }
                3 -> {
                    startOfWeekPref.summary = resources.getString(my.Frank.R.string.tuesday)
                    startOfWeekPref.value = resources.getString(my.Frank.R.string.tuesday)
                }
                4 -> {
                    startOfWeekPref.summary = resources.getString(my.Frank.R.string.wednesday)
                    startOfWeekPref.value = resources.getString(my.Frank.R.string.wednesday)
                }
                5 -> {
                    startOfWeekPref.summary = resources.getString(my.Frank.R.string.thursday)
                    startOfWeekPref.value = resources.getString(my.Frank.R.string.thursday)
                }
                6 -> {
                    startOfWeekPref.summary = resources.getString(my.Frank.R.string.friday)
                    startOfWeekPref.value = resources.getString(my.Frank.R.string.friday)
                }
                7 -> {
                    startOfWeekPref.summary = resources.getString(my.Frank.R.string.saturday)
                    startOfWeekPref.value = resources.getString(my.Frank.R.string.saturday)
                }
                else -> {
                    startOfWeekPref.summary = resources.getString(my.Frank.R.string.location_default)
                    startOfWeekPref.value = resources.getString(my.Frank.R.string.location_default)
                }
            }
        }

        val lockDrawerSlideToOpenPref = lockDrawerPref
        if (lockDrawerSlideToOpenPref != null) {
            // Defaults to false, and the summary follows the checked state just set.
            lockDrawerSlideToOpenPref.isChecked = sharedPreferences.getBoolean("lockDrawerSlideToOpen", false)
            if (lockDrawerSlideToOpenPref.isChecked) {
                lockDrawerSlideToOpenPref.summary = resources.getString(my.Frank.R.string.use)
            } else {
                lockDrawerSlideToOpenPref.summary = resources.getString(my.Frank.R.string.do_not_use)
            }
        }

        // Both font sizes are stored as whole percentages with default 100; "%s%%" renders 100 as
        // "100%".
        val fontSizeOfMenus = sharedPreferences.getInt("fontSizeOfMenusForScheduleMonthly", 100)
        fontSizeMenusPref?.summary = "%s%%".format(fontSizeOfMenus)

        val fontSizeOfItems = sharedPreferences.getInt("fontSizeOfItemsForScheduleMonthly", 100)
        fontSizeItemsPref?.summary = "%s%%".format(fontSizeOfItems)

        animationSpeedPref?.title = resources.getString(my.Frank.R.string.animation_speed_for_item_expand)
        // Stored as a float with default 2.8, shown as its plain string form such as "2.8".
        animationSpeedPref?.summary = sharedPreferences.getFloat("animationSpeedForItemExpand", 2.8f).toString()
        // Delegated because the schedule summary source depends on currentCalendar.
        updateScheduleNotificationSummary()

        // Only the first anniversary row is used; its stored day goes through
        // timeFormatter.adjustDayIndex before formatting, the same conversion
        // onAnniversaryNotificationChosen applies before opening the picker. A null cursor leaves
        // the summary as declared.
        val anniversaryCursor = SettingDatabase.getInstance(requireContext())?.getAnniversaryNotifications()
        if (anniversaryCursor != null) {
            if (anniversaryCursor.count > 0) {
                val date = anniversaryCursor.getInt(anniversaryCursor.getColumnIndexOrThrow("date"))
                val adjustedDay = timeFormatter.adjustDayIndex(date)
                val minute = anniversaryCursor.getInt(anniversaryCursor.getColumnIndexOrThrow("time"))
                defaultNotificationAnniversaryPref?.setSummary(timeFormatter.formatMinutesOfDay(adjustedDay, minute))
            } else {
                defaultNotificationAnniversaryPref?.setSummary(resources.getString(my.Frank.R.string.no_default_notifications))
            }
            anniversaryCursor.close()
        }

        // "maxLinesOfEvent" uses 0 for automatic and 1 to 5 for a fixed count. The value is copied
        // from the summary so the selected entry matches the label: stored 3 gives summary and
        // value "3".
        maxLinesPref?.let { maxLine ->
            val calMaxLines = sharedPreferences.getInt(
                "maxLinesOfEvent",
                0
            )
            if (calMaxLines == 0) {
                maxLine.summary = resources.getString(my.Frank.R.string.auto)
            } else {
                maxLine.summary = calMaxLines.toString()
            }
            maxLine.dialogTitle = maxLine.title
            maxLine.value = maxLine.summary.toString()
            // Builds six entries: the automatic label followed by "1" to "5"; entries and values
            // are the same strings.
            var arrays = arrayOf(resources.getString(my.Frank.R.string.auto))
            for (i in 1..5) {
                arrays = arrays.plus(i.toString())
            }
            maxLine.entries = arrays
            maxLine.entryValues = arrays
        }

        // Stored timezone mode: 1 follows the calendar, 2 uses the custom zone, 0 or any other
        // number follows the device setting. Summary and value are the matching label.
        editScreenTimezonePref?.let { screenTimezone ->
            when (sharedPreferences.getInt(
                "editScreenDefaultTimezone",
                0
            )) {
                1 -> screenTimezone.summary =
                    resources.getString(my.Frank.R.string.depending_on_the_calendar)
                2 -> screenTimezone.summary =
                    resources.getString(my.Frank.R.string.custom)
                else -> screenTimezone.summary =
                    resources.getString(my.Frank.R.string.depending_on_the_device_setting)
            }
            screenTimezone.dialogTitle = screenTimezone.title
            screenTimezone.value = screenTimezone.summary.toString()
            val arrays = arrayOf(
                resources.getString(my.Frank.R.string.depending_on_the_device_setting),
                resources.getString(my.Frank.R.string.depending_on_the_calendar),
                resources.getString(my.Frank.R.string.custom)
            )
            screenTimezone.entries = arrays
            screenTimezone.entryValues = arrays
        }

        // Falls back to the device's zone id when nothing is stored. TimeZone.getTimeZone returns
        // GMT for an id it does not recognize, so the summary always shows some display name.
        val customTimezoneId = sharedPreferences.getString(
            "customTimezoneId",
            TimeZone.getDefault().id
        )
        val customTimezoneName = TimeZone.getTimeZone(customTimezoneId).displayName
        editScreenCustomTimezonePref?.summary = customTimezoneName
        // The custom timezone preference is enabled only in mode 2, the same rule the change
        // handler applies.
        if (sharedPreferences.getInt("editScreenDefaultTimezone", 0) == 2) {
            editScreenCustomTimezonePref?.isEnabled = true
        } else {
            editScreenCustomTimezonePref?.isEnabled = false
        }
    }

    private var rootScreen: PreferenceScreen? = null
    private var generalCategory: PreferenceCategory? = null
    private var calendarCategory: PreferenceCategory? = null
    private var uiCategory: PreferenceCategory? = null
    private var designCategory: PreferenceCategory? = null
    private var anniversaryCategory: PreferenceCategory? = null
    private var etcCategory: PreferenceCategory? = null
    private var rateThisAppPref: Preference? = null
    private var calendarTypePref: ListPreference? = null
    private var defaultCalendarAccountPref: ListPreference? = null
    private var startOfWeekPref: ListPreference? = null
    private var allDayDefaultPref: CheckBoxPreference? = null
    private var languagePref: ListPreference? = null
    /**
     * Copy of the language name read from the settings row; only assigned in the shown code.
     */
    private var dbLanguage: String = "Default"
    /**
     * English language name such as "Korean", or "Default"; updatePreferenceTitles maps it to an
     * index in the languages array and the language handler maps a selection back to it.
     */
    private var language: String = "Default"
    private var password: String? = null
    private var passwordPref: Preference? = null
    private var lockDrawerPref: CheckBoxPreference? = null
    private var backgroundBoxDisplayListPref: Preference? = null
    private var timeFormatPref: ListPreference? = null

    /**
     * In mode 1 the summary lists all schedule reminders. In any other mode it shows the single
     * task notification time stored in minutes, or the no-default-notifications text when there is
     * no row or no cursor.
     */
    private fun updateScheduleNotificationSummary() {
        if (currentCalendar == 1) {
            defaultNotificationSchedulePref?.setSummary(buildDefaultNotificationText())
            return
        }
        val db = SettingDatabase.getInstance(requireContext())
        val defaultNotificationTimeScheduleForAATaskPref = db?.getAATaskNotifications()
        if (defaultNotificationTimeScheduleForAATaskPref != null) {
            if (defaultNotificationTimeScheduleForAATaskPref.count > 0) {
                // Minutes are split into hours and remaining minutes: 90 gives 1 and 30, 45 gives
                // 0 and 45.
                val aaTaskMinutes = defaultNotificationTimeScheduleForAATaskPref.getInt(defaultNotificationTimeScheduleForAATaskPref.getColumnIndexOrThrow("time"))
                val aaTaskHour = aaTaskMinutes / 60
                val aaTaskMinute = aaTaskMinutes % 60
                val formattedTime = timeFormatter.formatHourMinuteBefore(aaTaskHour, aaTaskMinute)
                defaultNotificationSchedulePref?.setSummary(formattedTime)
            } else {
                defaultNotificationSchedulePref?.setSummary(resources.getString(my.Frank.R.string.no_default_notifications))
            }
            defaultNotificationTimeScheduleForAATaskPref.close()
        } else {
            defaultNotificationSchedulePref?.setSummary(resources.getString(my.Frank.R.string.no_default_notifications))
        }
    }

    /**
     * Plain preferences and check boxes get click listeners; list preferences get change
     * listeners, because their selection arrives through onPreferenceChange. The custom timezone
     * preference is clickable only, since it opens a picker.
     */
    private fun registerPreferenceListeners() {
        widgetThemePref?.setOnPreferenceClickListener(this)
        passwordPref?.setOnPreferenceClickListener(this)
        showCalendarPref?.setOnPreferenceClickListener(this)
        enableAlarmPref?.setOnPreferenceClickListener(this)
        widgetFontPref?.setOnPreferenceClickListener(this)
        backgroundWidgetFontPref?.setOnPreferenceClickListener(this)
        allDayDefaultPref?.setOnPreferenceClickListener(this)
        lockDrawerPref?.setOnPreferenceClickListener(this)
        fontSizeMenusPref?.setOnPreferenceClickListener(this)
        fontSizeItemsPref?.setOnPreferenceClickListener(this)
        animationSpeedPref?.setOnPreferenceClickListener(this)
        defaultNotificationSchedulePref?.setOnPreferenceClickListener(this)
        defaultNotificationAnniversaryPref?.setOnPreferenceClickListener(this)
        dateSliderPref?.setOnPreferenceClickListener(this)
        rateThisAppPref?.setOnPreferenceClickListener(this)
        backgroundBoxDisplayListPref?.setOnPreferenceClickListener(this)
        autoPopupKeyboardPref?.setOnPreferenceClickListener(this)
        updateHistoryPref?.setOnPreferenceClickListener(this)
        calendarTypePref?.setOnPreferenceChangeListener(this)
        defaultCalendarAccountPref?.setOnPreferenceChangeListener(this)
        startOfWeekPref?.setOnPreferenceChangeListener(this)
        timeFormatPref?.setOnPreferenceChangeListener(this)
        languagePref?.setOnPreferenceChangeListener(this)
        maxLinesPref?.setOnPreferenceChangeListener(this)
        editScreenTimezonePref?.setOnPreferenceChangeListener(this)
        editScreenCustomTimezonePref?.setOnPreferenceClickListener(this)
    }

    /**
     * Reads the language name again from the settings table, so it must be called after the new
     * name is written. The name maps to a Locale; "Default" or anything unknown falls back to the
     * first system locale.
     */
    private fun applyLanguage() {
        val db = SettingDatabase.getInstance(requireContext())
        if (db != null) {
            db.getSettings()?.use { cursor: Cursor ->
                var language: String? = null
                if (cursor.count > 0) {
                    language = cursor.getString(cursor.getColumnIndexOrThrow("language"))
                }
                val locale: Locale? = when (language) {
                    "Korean" -> Locale.KOREAN
                    "Japanese" -> Locale.JAPANESE
                    "Italian" -> Locale("it")
                    "Spanish" -> Locale("es")
                    "English" -> Locale.ENGLISH
                    "Dutch" -> Locale("nl")
                    "Hindi" -> Locale("hi")
                    "French" -> Locale.FRENCH
                    "German" -> Locale.GERMAN
                    else -> LocaleManagerCompat.getSystemLocales(requireContext()).get(0)
                }
                // Only the language code is passed, so any region is dropped: a system locale of
                // en-GB becomes "en". The safe call covers a null locale.
                val appLocale = LocaleListCompat.forLanguageTags(locale?.language)
                // AppCompat applies this per-app locale list to the app's activities.
                AppCompatDelegate.setApplicationLocales(appLocale)
            }
        }
    }

    /**
     * Sends hostIntent back with all extras gathered so far; does nothing when the fragment is not
     * hosted by MyPreferenceActivity.
     */
    private fun setResultCode(resultCode: Int) {
        (context as? MyPreferenceActivity)?.setResult(resultCode, hostIntent)
    }

    /**
     * Sets titles, dialog titles and list entries from resources, and the summaries that depend on
     * them. It relies on language, currentCalendar and widgetTheme having been set by
     * updatePreferenceValues first.
     */
    private fun updatePreferenceTitles() {
        generalCategory?.setTitle(resources.getString(my.Frank.R.string.general))
        calendarCategory?.setTitle(resources.getString(my.Frank.R.string.calendar_and_schedule))
        designCategory?.setTitle(resources.getString(my.Frank.R.string.design))
        anniversaryCategory?.setTitle(resources.getString(my.Frank.R.string.anniversary))
        languagePref?.let { lang ->
            lang.title = resources.getString(my.Frank.R.string.language_for_preference_title)
            lang.dialogTitle = resources.getString(my.Frank.R.string.language_for_preference_title)
            // The languages array order is a rule shared with the language change handler: 0
            // Default, 1 Korean, 2 English, 3 Japanese, 4 French, 5 German, 6 Spanish, 7 Dutch, 8
            // Hindi, 9 Italian. Reordering the resource breaks both mappings.
            val zLanguage = resources.getStringArray(my.Frank.R.array.languages)
            lang.entries = zLanguage
            lang.entryValues = zLanguage
            when (language) {
                "Korean" -> lang.value = zLanguage[1]
                "Japanese" -> lang.value = zLanguage[3]
                "Italian" -> lang.value = zLanguage[9]
                "Spanish" -> lang.value = zLanguage[6]
                "English" -> lang.value = zLanguage[2]
                "Dutch" -> lang.value = zLanguage[7]
                "Hindi" -> lang.value = zLanguage[8]
                "French" -> lang.value = zLanguage[4]
                "German" -> lang.value = zLanguage[5]
                else -> lang.value = zLanguage[0]
            }
            // The summary shows the localized label just selected.
            lang.summary = lang.value
        }
        widgetThemePref?.title = resources.getString(my.Frank.R.string.theme)
        updateWidgetThemeSummary()
        passwordPref?.let { pass ->
            pass.title = resources.getString(my.Frank.R.string.set_password)
            // 0 shows "do not use", 1 password, 2 biometric; any other number leaves the summary
            // as declared.
            val passwordInputMethod = sharedPreferences.getInt("passwordInputMethod", 0)
            when (passwordInputMethod) {
                1 -> pass.summary = resources.getString(my.Frank.R.string.password)
                2 -> pass.summary = resources.getString(my.Frank.R.string.bio_auth)
                0 -> pass.summary = resources.getString(my.Frank.R.string.do_not_use)
            }
        }
        val calendars: Array<String> = resources.getStringArray(my.Frank.R.array.calendars)
        calendarTypePref?.let { calendar ->
            calendar.title = resources.getString(my.Frank.R.string.calendar)
            // Mode 0 shows the first calendars entry and any other mode the second; the value is
            // then set from that summary so the list marks the same row.
            calendar.summary = if (currentCalendar == 0) calendars[0] else calendars[1]
            calendar.value = calendar.summary as? String
            calendar.dialogTitle = resources.getString(my.Frank.R.string.calendar)
            calendar.entries = calendars
            calendar.entryValues = calendars
        }
        defaultCalendarAccountPref?.let { account ->
            account.title = resources.getString(my.Frank.R.string.default_account)
            account.dialogTitle = resources.getString(my.Frank.R.string.default_account)
            // Reading calendarAccounts may trigger the provider query here if
            // updatePreferenceValues did not already do so.
            val accounts = calendarAccounts.accounts
            account.entries = accounts
            account.entryValues = accounts
        }
        val db = SettingDatabase.getInstance(requireContext())
        db?.getSettings()?.use { cursor ->
            if (cursor.count > 0) {
                if (cursor.getInt(cursor.getColumnIndexOrThrow("allDayDefaultCheck")) == 1) {
                    allDayDefaultPref?.setSummary(resources.getString(my.Frank.R.string.check))
                } else {
                    allDayDefaultPref?.setSummary(resources.getString(my.Frank.R.string.uncheck))
                }
            }
        }
        allDayDefaultPref?.setTitle(
            resources.getString(my.Frank.R.string.all_day_default_setting)
        )
        dateSliderPref?.setTitle(
            resources.getString(my.Frank.R.string.date_slider_for_weekly_timetable)
        )
        // The stored timeFormat index 0, 1 or 2 is used directly as an array index into the three
        // samples: device default, 20:30 rendered in 12-hour form, and "20:30".
        val timeFormat = sharedPreferences.getInt("timeFormat", 0)
        timeFormatPref?.title = resources.getString(my.Frank.R.string.time_format)
        val timeArray = arrayOf(
            resources.getString(my.Frank.R.string.depending_on_the_device_setting),
            formatTime12h(resources, 20, 30),
            "20:30"
        )
        timeFormatPref?.let { pref ->
            pref.entries = timeArray
            pref.entryValues = timeArray
            pref.summary = timeArray[timeFormat]
            pref.value = timeArray[timeFormat]
        }
        fontSizeMenusPref?.setTitle(
            resources.getString(my.Frank.R.string.fontSizeOfMenus) + "(" +
                resources.getString(my.Frank.R.string.schedule_hyphen_monthly) + ")"
        )
        fontSizeItemsPref?.setTitle(
            resources.getString(my.Frank.R.string.fontSizeOfItems) + "(" +
                resources.getString(my.Frank.R.string.schedule_hyphen_monthly) + ")"
        )
        autoPopupKeyboardPref?.setTitle(
            resources.getString(my.Frank.R.string.setting_for_auto_popup_soft_keyboard)
        )
        autoPopupKeyboardPref?.setSummary(
            resources.getString(my.Frank.R.string.summary_setting_for_auto_popup_soft_keyboard)
        )
        defaultNotificationSchedulePref?.setTitle(
            resources.getString(my.Frank.R.string.set_default_notification)
        )
        defaultNotificationAnniversaryPref?.setTitle(
            resources.getString(my.Frank.R.string.set_default_notification)
        )
        etcCategory?.setTitle(resources.getString(my.Frank.R.string.etc))
        rateThisAppPref?.setTitle(resources.getString(my.Frank.R.string.rateThisAppTitle))
        rateThisAppPref?.setSummary(resources.getString(my.Frank.R.string.rateThisAppSummary))
        updateHistoryPref?.setTitle(resources.getString(my.Frank.R.string.update_history_title))
        updateHistoryPref?.setSummary(resources.getString(my.Frank.R.string.update_history_summary))
    }

    /**
     * Any theme other than 0 shows white, matching the default of 1.
     */
    private fun updateWidgetThemeSummary() {
        widgetThemePref?.summary = when (widgetTheme) {
            0 -> resources.getString(my.Frank.R.string.black)
            else -> resources.getString(my.Frank.R.string.white)
        }
    }

    /**
     * Snapshot of the calendars the user owns, with names and ids in parallel arrays by index.
     * Loading happens in init, so constructing it has side effects: it may store a default account
     * id and change the default-account preference.
     */
    inner class CalendarAccounts {
        /**
         * Assigned on both the success and the failure path of loadAccounts, so it is always set
         * after construction.
         */
        lateinit var accounts: Array<String?>
        /**
         * Number of rows the provider query returned; 0 when the query returned no cursor.
         */
        var accountCount = 0
            private set
        var loadFailed = false
            private set
        var accountIds = IntArray(0)
            private set

        init {
            loadAccounts()
        }

        /**
         * Queries owned calendars, then selects the stored default account, or picks and stores
         * one when none matches. A NullPointerException anywhere outside the inner try marks the
         * load as failed with no accounts.
         */
        private fun loadAccounts() {
            try {
                var names = arrayOfNulls<String>(0)
                val cursor = queryCalendarList()
                if (cursor != null) {
                    // Both arrays are sized to the row count so index i in accountIds and names
                    // always describes the same calendar.
                    accountCount = cursor.count
                    accountIds = IntArray(accountCount)
                    names = arrayOfNulls(accountCount)
                    if (cursor.moveToFirst()) {
                        for (i in 0 until accountCount) {
                            // Column 0 is _ID and column 1 the display name, following the
                            // projection in queryCalendarList.
                            accountIds[i] = cursor.getInt(0)
                            names[i] = cursor.getString(1)
                            cursor.moveToNext()
                        }
                    }
                    cursor.close()
                }

                try {
                    var preferredAccountId: Int? = null
                    val settings = SettingDatabase.getInstance(requireContext())?.getSettings()
                    if (settings != null) {
                        // Reads the stored default account id from the settings cursor, which use
                        // closes.
                        preferredAccountId = settings.use {
                            it.getInt(it.getColumnIndexOrThrow("defaultCalendarAccountId"))
                        }
                    }
                    var matched = false
                    for (i in 0 until accountCount) {
                        val accountId = accountIds[i]
                        // The first calendar whose id equals the stored id wins; its name becomes
                        // the preference summary and value.
                        if (preferredAccountId != null && preferredAccountId == accountId) {
                            accountPref?.setSummary(names[i])
                            accountPref?.value = names[i]
                            matched = true
                            break
                        }
                    }
                    // No stored id or no matching calendar lets refreshAccountList choose and
                    // store a default.
                    if (!matched) {
                        refreshAccountList(accountCount, names, accountIds)
                    }
                } catch (e: NullPointerException) {
                    refreshAccountList(accountCount, names, accountIds)
                }
                accounts = names
            } catch (e: NullPointerException) {
                loadFailed = true
                accounts = arrayOf()
            }
        }
    }

    /**
     * Chooses a default account and stores its id. The loop does not stop at a hit, so the last
     * e-mail-like name wins: for ["Holidays", "a@x", "b@y"] the id of "b@y" is stored, with one
     * database write per match. With none, index 0 is used; with zero accounts nothing is stored.
     */
    private fun refreshAccountList(accountCount: Int, accounts: Array<String?>, ids: IntArray) {
        Log.d("cewt", "accountCount: $accountCount accounts size: ${accounts.size}")
        var assigned = false
        for (j in 0 until accountCount) {
            val account = accounts[j]
            // Only accounts that look like e-mail addresses are taken as default
            if (account != null && account.split("@").toTypedArray().size >= 2) {
                val id = ids[j]
                SettingDatabase.getInstance(requireContext())?.setDefaultCalendarAccountId(id)
                defaultCalendarAccountPref?.setSummary(account)
                defaultCalendarAccountPref?.value = account
                assigned = true
            }
        }
        // Fallback to the first calendar only when the list is not empty, so ids[0] is never read
        // from an empty array.
        if (!assigned && accountCount > 0) {
            val id = ids[0]
            SettingDatabase.getInstance(requireContext())?.setDefaultCalendarAccountId(id)
            defaultCalendarAccountPref?.setSummary(accounts[0])
            defaultCalendarAccountPref?.value = accounts[0]
        }
    }

    /**
     * Returns null without READ_CALENDAR, which CalendarAccounts treats as zero accounts. The
     * caller owns the returned cursor and must close it.
     */
    private fun queryCalendarList(): Cursor? {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                permission.READ_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val uri: Uri = CalendarContract.Calendars.CONTENT_URI
            val projection = arrayOf(
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
            )
            // Limits rows to calendars whose access level equals owner access.
            val selection =
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " = " + CalendarContract.Calendars.CAL_ACCESS_OWNER
            return requireContext().contentResolver.query(
                uri,
                projection,
                selection,
                null,
                null
            )
        }
        return null
    }

    /**
     * Replaces all schedule reminders: the table is cleared first, then each item is inserted in
     * ascending time order, and the summary is rebuilt from the items' display strings. An empty
     * list leaves the table empty and shows the no-default-notifications text.
     */
    private fun saveDefaultNotifications(list: List<ItemNotification>) {
        val db = SettingDatabase.getInstance(requireContext())
        db?.deleteScheduleNotifications()
        val summary = StringBuilder()
        if (list.isNotEmpty()) {
            // compareBy sorts by time ascending: items with times 30 and 10 are inserted as 10
            // then 30, and the summary follows that order.
            val sorted = list.sortedWith(compareBy { it.time })
            for (i in sorted.indices) {
                val itemNotification = sorted[i]
                SettingDatabase.getInstance(requireContext())?.insertScheduleNotification(
                    itemNotification.time,
                    itemNotification.method
                )
                if (i != 0) {
                    summary.append(", ")
                }
                summary.append(itemNotification.timeString)
            }
        } else {
            summary.append(resources.getString(my.Frank.R.string.no_default_notifications))
        }
        defaultNotificationSchedulePref?.setSummary(summary.toString())
    }

    /**
     * Order matters: the XML must be inflated before findPreference can bind anything, values must
     * load before titles because titles read currentCalendar and language, and listeners are
     * attached last, once the preferences hold their values.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(my.Frank.R.xml.preference, rootKey)
        bindPreferences()
        updatePreferenceValues()
        updatePreferenceTitles()
        registerPreferenceListeners()
        // The update history entry stays in the hierarchy with a click handler, but is not shown.
        updateHistoryPref?.isVisible = false
    }

    /**
     * Each handle looks up its XML key; a missing key leaves the handle null.
     */
    private fun bindPreferences() {
        rootScreen = findPreference("root")
        generalCategory = findPreference("generalTitle")
        calendarCategory = findPreference("calendarTitle")
        uiCategory = findPreference("uiTitle")
        designCategory = findPreference("designTitle")
        anniversaryCategory = findPreference("anniversaryTitle")
        etcCategory = findPreference("etcTitle")
        widgetThemePref = findPreference("widgetTheme")
        showSearchButtonPref = findPreference("showSearchButtonOnMainMenu")
        showCalendarPref = findPreference("showCalendar")
        maxLinesPref = findPreference("maxLinesOfEvent")
        editScreenTimezonePref = findPreference("editScreenDefaultTimezone")
        editScreenCustomTimezonePref = findPreference("editScreenCustomTimezone")
        widgetFontPref = findPreference("widgetFont")
        backgroundWidgetFontPref = findPreference("backgroundWidgetFont")
        fontSizeMenusPref = findPreference("fontSizeOfMenus")
        fontSizeItemsPref = findPreference("fontSizeOfItems")
        animationSpeedPref = findPreference("animationSpeedForItemExpand")
        autoPopupKeyboardPref = findPreference("settingForAutoPopupSoftKeyboard")
        defaultNotificationAnniversaryPref = findPreference("defaultNotificationTimeAnniversary")
        rateThisAppPref = findPreference("rateThisApp")
        backgroundBoxDisplayListPref = findPreference("backgroundBoxDisplayList")
        updateHistoryPref = findPreference("updateHistory")
        defaultNotificationSchedulePref = findPreference("defaultNotificationTimeSchedule")
        languagePref = findPreference("language")
        calendarTypePref = findPreference("calendarCategory")
        defaultCalendarAccountPref = findPreference("defaultCalendarAccount")
        startOfWeekPref = findPreference("startOfWeek")
        timeFormatPref = findPreference("timeFormat")
        passwordPref = findPreference("password")
        enableAlarmPref = findPreference("enableAlarm")
        allDayDefaultPref = findPreference("allDayDefaultSetting")
        lockDrawerPref = findPreference("lockDrawerSlideToOpen")
        dateSliderPref = findPreference("dateSlider")
    }

    /**
     * Stores the chosen anniversary notification: the table is cleared and one row inserted, so
     * only one default exists. The day is stored through invertInsertionIndex and the time as
     * minutes since midnight: day 2 at 9:15 stores day -3 and 555. The summary uses the
     * unconverted day.
     */
    override fun onItemSelected(day: Int, hourOfDay: Int, minute: Int) {
        val storedDay = invertInsertionIndex(day)
        val minutes = hourOfDay * 60 + minute
        val db = SettingDatabase.getInstance(requireContext())
        if (db != null) {
            db.deleteAnniversaryNotifications()
            db.insertAnniversaryNotification(storedDay, minutes)
        }
        val timeString = timeFormatter.formatMinutesOfDay(day, minutes)
        defaultNotificationAnniversaryPref?.setSummary(timeString)
    }

    /**
     * Returns false in every case, so the Preference library does not persist newValue itself;
     * each branch sets summary and value by hand and stores its own representation, usually an
     * integer.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        when (preference.key) {
            "defaultCalendarAccount" -> {
                // ListPreference values are strings, which the casts rely on.
                defaultCalendarAccountPref?.summary = newValue as CharSequence
                defaultCalendarAccountPref?.value = newValue as String
                val calendarAccounts = calendarAccounts
                val accountCount = calendarAccounts.accountCount
                // Looks up the id of the first account whose name equals the selection; with
                // duplicate names the first one wins. A name not found stores nothing.
                for (i in 0 until accountCount) {
                    if (defaultCalendarAccountPref?.value == calendarAccounts.accounts[i]) {
                        val accountId = calendarAccounts.accountIds[i]
                        SettingDatabase.getInstance(requireContext())
                                ?.setDefaultCalendarAccountId(accountId)
                        break
                    }
                }
            }
            "startOfWeek" -> {
                startOfWeekPref?.summary = newValue as CharSequence
                startOfWeekPref?.value = newValue as String

                val editor = sharedPreferences.edit()
                val selectedDay = newValue as CharSequence?
                val startOfWeek = when {
                    selectedDay == resources.getString(my.Frank.R.string.location_default) -> 0
                    selectedDay == resources.getString(my.Frank.R.string.sunday) -> 1
                    selectedDay == resources.getString(my.Frank.R.string.monday) -> 2
                    selectedDay == resources.getString(my.Frank.R.string.tuesday) -> 3
                    selectedDay == resources.getString(my.Frank.R.string.wednesday) -> 4
                    selectedDay == resources.getString(my.Frank.R.string.thursday) -> 5
                    selectedDay == resources.getString(my.Frank.R.string.friday) -> 6
                    selectedDay == resources.getString(my.Frank.R.string.saturday) -> 7
                    else -> 0
                }
                editor.putInt("startOfWeek", startOfWeek)
                editor.commit()
                // Marks event line settings dirty and flags "changedStartOfWeek" so the caller
                // redraws with the new first day.
                EventLinePrefs.isDirty = true
                hostIntent?.putExtra("changedStartOfWeek", true)
                setResultCode(RESULT_OK)
            }
            "language" -> {
                // The selected label is mapped to an English name by its index in the languages
                // array, stored in the settings table, then applied.
                val languageName = newValue?.toString()
                if (languageName != null) {
                    val languages = resources.getStringArray(my.Frank.R.array.languages)
                    language = when (languageName) {
                        languages[1] -> "Korean"
                        languages[2] -> "English"
                        languages[3] -> "Japanese"
                        languages[4] -> "French"
                        languages[5] -> "German"
                        languages[6] -> "Spanish"
                        languages[7] -> "Dutch"
                        languages[8] -> "Hindi"
                        languages[9] -> "Italian"
                        else -> "Default"
                    }
                    SettingDatabase.getInstance(requireContext())?.setLanguage(language)
                    // applyLanguage reads the name back from the database, so it must follow
                    // setLanguage.
                    applyLanguage()
                }
            }
            "calendarCategory" -> {
                // Switches calendar mode. The label is compared with the calendars array: index 0
                // gives mode 0, index 1 mode 1; any other label changes nothing in either branch
                // but still runs the common steps after them.
                val calendarType = calendarTypePref
                if (calendarType != null) {
                    calendarType.summary = newValue as CharSequence
                    calendarTypePref?.value = newValue as String
                    val calendars = resources.getStringArray(my.Frank.R.array.calendars)
                    val selectedCalendar = calendarTypePref?.value
                    if (selectedCalendar == calendars[0]) {
                        // Mode 0 disables the account and all-day preferences and stores the mode
                        // before probing the provider.
                        currentCalendar = 0
                        defaultCalendarAccountPref?.setEnabled(false)
                        val permissionAssetCalendar =
                            ContextCompat.checkSelfPermission(
                                requireContext(),
                                permission.READ_CALENDAR
                            )
                        if (permissionAssetCalendar != PackageManager.PERMISSION_GRANTED) {
                            defaultCalendarAccountPref?.setSummary(null)
                            showCalendarPref?.setSummary(null)
                        }
                        allDayDefaultPref?.setEnabled(false)
                        val editor = sharedPreferences.edit()
                        editor.putInt("currentCalendar", currentCalendar)
                        editor.commit()
                        // With the permission granted, the provider is queried once and the cursor
                        // closed at once, only to learn whether access works; a RuntimeException
                        // switches both summaries to the cannot-use text.
                        if (ContextCompat.checkSelfPermission(
                                requireContext(),
                                permission.READ_CALENDAR
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            // Querying the calendar provider can throw a RuntimeException
                            val queryFailed = try {
                                queryCalendarList()?.use { }
                                false
                            } catch (e: RuntimeException) {
                                true
                            }
                            if (queryFailed) {
                                defaultCalendarAccountPref?.setSummary(resources.getString(my.Frank.R.string.cannot_use_google_calendar))
                                showCalendarPref?.setSummary(resources.getString(my.Frank.R.string.cannot_use_google_calendar))
                            }
                        }
                    } else if (selectedCalendar == calendars[1]) {
                        // Mode 1 stores the mode first, then the permission decides between
                        // loading the accounts and asking for access.
                        currentCalendar = 1
                        val editor = sharedPreferences.edit()
                        editor.putInt("currentCalendar", currentCalendar)
                        editor.commit()
                        allDayDefaultPref?.setEnabled(true)
                        val permissionCheckCalendar =
                            ContextCompat.checkSelfPermission(
                                requireContext(),
                                permission.READ_CALENDAR
                            )
                        if (permissionCheckCalendar == PackageManager.PERMISSION_GRANTED) {
                            defaultCalendarAccountPref?.setEnabled(true)
                            showCalendarPref?.setEnabled(true)
                            showCalendarPref?.setSummary(
                                    resources.getString(my.Frank.R.string.calendar_and_color_settings_to_be_displayed)
                            )
                            // Uses the cached accounts if present; onResume and
                            // refreshCalendarAccounts rebuild the cache when access changes.
                            val calendarAccounts = calendarAccounts
                            val db = SettingDatabase.getInstance(requireContext())
                            db?.getSettings()?.use { cursor ->
                                if (cursor.count > 0) {
                                    // getString detects a stored NULL before the id is read as an
                                    // int, since getInt would not report NULL.
                                    if (cursor.getString(cursor.getColumnIndexOrThrow("defaultCalendarAccountId")) != null) {
                                        val accountCount = calendarAccounts.accountCount
                                        for (i in 0 until accountCount) {
                                            if (calendarAccounts.accountIds[i] == cursor.getInt(cursor.getColumnIndexOrThrow("defaultCalendarAccountId"))) {
                                                defaultCalendarAccountPref?.setSummary(calendarAccounts.accounts[i])
                                                defaultCalendarAccountPref?.value = calendarAccounts.accounts[i]
                                                break
                                            }
                                        }
                                    } else if (calendarAccounts.accountCount > 0) {
                                        // Without a stored id, the last account in the list
                                        // becomes the default and its id is stored.
                                        val lastIndex = calendarAccounts.accounts.size - 1
                                        defaultCalendarAccountPref?.setSummary(calendarAccounts.accounts[lastIndex])
                                        defaultCalendarAccountPref?.value = calendarAccounts.accounts[lastIndex]
                                        SettingDatabase.getInstance(requireContext())
                                                ?.setDefaultCalendarAccountId(calendarAccounts.accountIds[lastIndex])
                                    }
                                    // Entries are reset only when a settings row exists.
                                    defaultCalendarAccountPref?.entries = calendarAccounts.accounts
                                    defaultCalendarAccountPref?.entryValues = calendarAccounts.accounts
                                }
                            }
                        } else {
                            defaultCalendarAccountPref?.setSummary(resources.getString(my.Frank.R.string.cannot_access_google_calendar_title))
                            showCalendarPref?.setSummary(resources.getString(my.Frank.R.string.cannot_access_google_calendar_title))
                            // Built once and reused on later attempts, so repeated switches to
                            // mode 1 do not stack dialogs.
                            if (calendarPermissionDialog == null) {
                                calendarPermissionDialog =
                                    AlertDialog.Builder(requireContext())
                                        .setTitle(resources.getString(my.Frank.R.string.cannot_access_google_calendar_title))
                                        .setMessage(resources.getString(my.Frank.R.string.cannot_access_google_calendar_content, resources.getString(my.Frank.R.string.permission), resources.getString(my.Frank.R.string.permission_name_calendar)))
                                        .setPositiveButton(
                                                my.Frank.R.string.app_setting
                                        ) { dialog: DialogInterface?, which: Int -> onOpenAppSettingsClick(dialog, which) }
                                        .setNegativeButton(
                                            my.Frank.R.string.close
                                        ) { dialog: DialogInterface?, which: Int -> onCloseDialogClick(dialog, which)
                                        }
                                        .create()
                                // The positive button's click listener is replaced after the
                                // dialog is shown, so tapping it opens the app settings without
                                // the automatic dismiss; onResume closes the dialog once the
                                // permission is granted.
                                calendarPermissionDialog
                                        ?.setOnShowListener { dialog: DialogInterface? ->
                                            setupPermissionDialogButton(
                                                this,
                                                dialog
                                            )
                                        }
                            }
                            calendarPermissionDialog?.show()
                        }
                    }
                    // The schedule summary source depends on the mode, so it is rebuilt after
                    // either branch.
                    updateScheduleNotificationSummary()
                    // The flag is relative to the mode loaded on entry: switching 0 to 1 and back
                    // to 0 in one visit ends with changedCalendar false.
                    if (initialCalendar != currentCalendar) {
                        hostIntent?.putExtra("changedCalendar", true)
                        hostIntent?.putExtra("currentCalendar", currentCalendar)
                    } else {
                        hostIntent?.putExtra("changedCalendar", false)
                    }
                    setResultCode(RESULT_OK)
                    // Runs after every mode selection, including one that kept the same mode.
                    startBackgroundJobAsync(requireContext())
                    EventLinePrefs.isDirty = true
                }
            }
            "timeFormat" -> {
                // Entries are device default, 20:30 in 12-hour form and "20:30"; the chosen label
                // is compared with freshly built samples, so stored values are 1 and 2 for those
                // two and 0 for anything else.
                timeFormatPref?.summary = newValue as CharSequence
                timeFormatPref?.value = newValue as String
                val editor = sharedPreferences.edit()
                val timeFormat: Int
                val hour = 20
                val minute = 30
                when (newValue) {
                    formatTime12h(resources, hour, minute) -> {
                        timeFormat = 1
                    }
                    "20:30" -> {
                        timeFormat = 2
                    }
                    else -> {
                        timeFormat = 0
                    }
                }
                editor.putInt("timeFormat", timeFormat)
                editor.commit()
                // Clears the time format held by BaseCalendarActivity so it is read again from the
                // new value.
                BaseCalendarActivity.resetTimeFormat()
                EventLinePrefs.isDirty = true
                hostIntent?.putExtra("changedTimeFormat", true)
                setResultCode(RESULT_OK)
            }
            "maxLinesOfEvent" -> {
                // The automatic label stores 0; any other entry is one of "1" to "5" and is stored
                // as that number.
                val maxLinesOfEvent = maxLinesPref
                if (maxLinesOfEvent != null) {
                    maxLinesOfEvent.setSummary(newValue.toString())
                    maxLinesOfEvent.value = newValue.toString()
                    val editor = sharedPreferences.edit()
                    val maxLines =
                            if (maxLinesOfEvent.value == resources.getString(my.Frank.R.string.auto)) {
                                0
                            } else {
                                maxLinesOfEvent.value.toInt()
                            }
                    editor.putInt("maxLinesOfEvent", maxLines)
                    editor.commit()
                    hostIntent?.putExtra("changedMaxLinesOfEvent", true)
                    setResultCode(RESULT_OK)
                }
            }
            "editScreenDefaultTimezone" -> {
                // Maps the label to 1 for calendar, 2 for custom, 0 otherwise, and enables the
                // custom timezone preference only for 2.
                val defaultTimezonePref = editScreenTimezonePref
                if (defaultTimezonePref != null) {
                    defaultTimezonePref.setSummary(newValue.toString())
                    defaultTimezonePref.value = newValue.toString()
                    val editor = sharedPreferences.edit()
                    val timezoneType =
                        when (defaultTimezonePref.value) {
                            resources.getString(my.Frank.R.string.depending_on_the_calendar) -> {
                                1
                            }
                            resources.getString(my.Frank.R.string.custom) -> {
                                2
                            }
                            else -> {
                                0
                            }
                        }
                    editor.putInt("editScreenDefaultTimezone", timezoneType)
                    editor.commit()
                    editScreenCustomTimezonePref?.isEnabled = timezoneType == 2
                }
            }
        }
        return false
    }

    /**
     * Maps a lock method to the password summary: 1 password, 2 biometric, any other value "do not
     * use". Unlike updatePreferenceTitles, unknown values still set a summary.
     */
    fun updatePasswordSummary(lockMethod: Int) {
        passwordPref?.setSummary(
            when (lockMethod) {
                1 -> resources.getString(my.Frank.R.string.password)
                2 -> resources.getString(my.Frank.R.string.bio_auth)
                else -> resources.getString(my.Frank.R.string.do_not_use)
            }
        )
    }

    /**
     * Returns false so the click is not consumed. For check boxes the library toggles the checked
     * state before this listener runs, so isChecked already holds the new state in each branch.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            "allDayDefaultSetting" -> {
                // The summary and the stored flag follow the already toggled state.
                if (allDayDefaultPref?.isChecked == true) {
                    allDayDefaultPref?.setSummary(resources.getString(my.Frank.R.string.check))
                } else {
                    allDayDefaultPref?.setSummary(resources.getString(my.Frank.R.string.uncheck))
                }
                SettingDatabase.getInstance(requireContext())?.setAllDayDefaultCheck(allDayDefaultPref?.isChecked == true)
            }
            "defaultNotificationTimeSchedule" -> {
                // Mode 0 offers two choices: set a single task notification time or clear it. Mode
                // 1 opens an editable reminder list.
                if (currentCalendar == 0) {
                    val settings = arrayOf("", "")
                    settings[0] = resources.getString(my.Frank.R.string.set) + "..."
                    settings[1] =
                            resources.getString(my.Frank.R.string.no_default_notifications)
                    AlertDialog.Builder(requireContext())
                            .setTitle(resources.getString(my.Frank.R.string.set_default_notification))
                            .setItems(settings) { dialog: DialogInterface?, which: Int ->
                                onDefaultScheduleNotificationChosen(this, dialog, which)
                            }
                            .setNegativeButton(
                                    resources.getString(my.Frank.R.string.cancel),
                                    null
                            )
                            .show()
                } else {
                    // Edits go into the local list only; OK hands the whole list to
                    // saveDefaultNotifications, while Cancel leaves the table untouched.
                    val binding: SetScheduleDefaultNotificationTimeBinding =
                            SetScheduleDefaultNotificationTimeBinding.inflate(
                                    layoutInflater
                            )
                    val list: ArrayList<ItemNotification> =
                            ArrayList<ItemNotification>()
                    AlertDialog.Builder(requireContext())
                            .setTitle(resources.getString(my.Frank.R.string.set_default_notification))
                            .setView(binding.root)
                            .setPositiveButton(resources.getString(my.Frank.R.string.ok)) { dialog: DialogInterface?, which: Int ->
                                onNotificationListConfirmed(this, list, dialog, which)
                            }
                            .setNegativeButton(
                                    resources.getString(my.Frank.R.string.cancel),
                                    null
                            )
                            .show()
                    binding.buttonAdd.setText(resources.getString(my.Frank.R.string.add_a_reminder))
                    // The list starts with every stored reminder so the dialog shows the current
                    // defaults.
                    val cursor: Cursor? = SettingDatabase.getInstance(requireContext())?.getScheduleNotifications()
                    if (cursor != null) {
                        val recordCount = cursor.count
                        if (recordCount > 0) {
                            for (i in 0 until recordCount) {
                                val notificationTime = cursor.getInt(cursor.getColumnIndexOrThrow("time"))
                                val method = cursor.getInt(cursor.getColumnIndexOrThrow("method"))
                                val res = requireContext().resources
                                val time = formatReminderDuration(res, notificationTime, method)
                                list.add(
                                        ItemNotification(
                                                notificationTime,
                                                time,
                                                method
                                        )
                                )
                                cursor.moveToNext()
                            }
                        }
                        cursor.close()
                    }

                    // No item animator runs, so the list redraws without animation after each
                    // change.
                    binding.recyclerView.itemAnimator = null
                    val scheduleNotificationAdapter =
                            NotificationAdapter(requireContext(), childFragmentManager, list)
                    binding.recyclerView.adapter = scheduleNotificationAdapter
                    // Theme 0 tints the add button with the highlight color; the default theme 1
                    // keeps the layout's tint.
                    if (sharedPreferences.getInt("widgetTheme", 1) == 0) {
                        val buttonTintList =
                                ColorStateList.valueOf(resources.getColor(my.Frank.R.color.colorHighlightActive, null))
                        binding.buttonAdd.setBackgroundTintList(buttonTintList)
                    }
                    binding.buttonAdd.setOnClickListener { view: View? ->
                        onAddNotificationClicked(this, list, scheduleNotificationAdapter, view)
                    }
                }
            }
            "widgetTheme" -> {
                // The chosen theme is stored, the summary updated and "changedWidgetTheme" flagged
                // before the activity restarts, so the new theme takes effect on restart.
                ThemeSelectDialog.show(requireContext()) { selectedTheme: Int ->
                    widgetTheme = selectedTheme
                    val editor = sharedPreferences.edit()
                    editor.putInt("widgetTheme", widgetTheme)
                    editor.commit()
                    updateWidgetThemeSummary()
                    hostIntent?.putExtra("changedWidgetTheme", true)
                    setResultCode(RESULT_OK)
                    if (context is MyPreferenceActivity) {
                        ActivityRestarter.restart(context as MyPreferenceActivity)
                    }
                }
            }
            "defaultNotificationTimeAnniversary" -> {
                // Same two-choice menu as the mode 0 schedule case, handled by
                // onAnniversaryNotificationChosen.
                val settings = arrayOf("", "")
                settings[0] = resources.getString(my.Frank.R.string.set) + "..."
                settings[1] =
                        resources.getString(my.Frank.R.string.no_default_notifications)
                AlertDialog.Builder(requireContext())
                        .setTitle(resources.getString(my.Frank.R.string.set_default_notification))
                        .setItems(settings) { dialog: DialogInterface?, which: Int ->
                            onAnniversaryNotificationChosen(this, dialog, which)
                        }
                        .setNegativeButton(
                                resources.getString(my.Frank.R.string.cancel),
                                null
                        )
                        .show()
            }
            "dateSlider" -> {
                // Stores the already toggled state under "showDateSlider", the key
                // updatePreferenceValues reads.
                if (dateSliderPref?.isChecked == true) {
                    dateSliderPref?.setSummary(resources.getString(my.Frank.R.string.show))
                } else {
                    dateSliderPref?.setSummary(resources.getString(my.Frank.R.string.do_not_show))
                }
                val editor = sharedPreferences.edit()
                editor.putBoolean("showDateSlider", dateSliderPref?.isChecked == true)
                editor.commit()
                hostIntent?.putExtra("changedShowDateSlider", true)
                setResultCode(RESULT_OK)
            }
            "rateThisApp" -> {
                // Opens the store listing for this app's own package name in a viewer.
                val uri =
                    Uri.parse("http://play.google.com/store/apps/details?id=" + requireContext().packageName)
                val intent = Intent(ACTION_VIEW, uri)
                startActivity(intent)
            }
            "password" -> {
                val settingPasswordDialog = PasswordSettingsFragment()
                settingPasswordDialog.show(childFragmentManager, "SetPasswordDialog")
                // The password dialog runs in the child fragment manager; the click is not
                // consumed.
                return false
            }
            "lockDrawerSlideToOpen" -> {
                // The extra carries the new state itself, not only a changed flag.
                if (lockDrawerPref?.isChecked == true) {
                    lockDrawerPref?.setSummary(resources.getString(my.Frank.R.string.use))
                } else {
                    lockDrawerPref?.setSummary(resources.getString(my.Frank.R.string.do_not_use))
                }
                val editor = sharedPreferences.edit()
                editor.putBoolean("lockDrawerSlideToOpen", lockDrawerPref?.isChecked == true)
                editor.commit()
                hostIntent?.putExtra(
                    "lockDrawerSlideToOpen",
                    lockDrawerPref?.isChecked
                )
                setResultCode(RESULT_OK)
            }
            "backgroundBoxDisplayList" -> {
                // Labels and checkedItems share one order, which must match the five keys written
                // by onBackgroundItemsConfirmed; all default to shown except general events.
                val events = arrayOf(
                    resources.getString(my.Frank.R.string.holidays),
                    resources.getString(my.Frank.R.string.anniversary),
                    resources.getString(my.Frank.R.string.event_that_lasts_more_than_2_days),
                    resources.getString(my.Frank.R.string.all_day_event),
                    resources.getString(my.Frank.R.string.general_event)
                )
                val checkedItems = booleanArrayOf(
                    sharedPreferences.getBoolean(
                        "backgroundColorDisplayHoliday",
                        true
                    ),
                    sharedPreferences.getBoolean(
                        "backgroundColorDisplayAnniversary",
                        true
                    ),
                    sharedPreferences.getBoolean(
                        "backgroundColorDisplayMoreThan2Days",
                        true
                    ),
                    sharedPreferences.getBoolean(
                        "backgroundColorDisplayAllDayEvent",
                        true
                    ),
                    sharedPreferences.getBoolean(
                        "backgroundColorDisplayGeneralEvent",
                        false
                    )
                )
                // The multi-choice callback updates checkedItems in place, and OK saves that same
                // array, so Cancel discards the toggles.
                AlertDialog.Builder(requireContext())
                        .setTitle(resources.getString(my.Frank.R.string.backgroundBoxDisplayListTitle))
                        .setMultiChoiceItems(events, checkedItems) { dialog: DialogInterface?, which: Int, isChecked: Boolean ->
                            onBackgroundItemChecked(checkedItems, dialog, which, isChecked)
                        }
                        .setPositiveButton(resources.getString(my.Frank.R.string.ok)) { dialog: DialogInterface?, which: Int ->
                            onBackgroundItemsConfirmed(this, checkedItems, dialog, which)
                        }
                        .setNegativeButton(
                                resources.getString(my.Frank.R.string.cancel),
                                null
                        )
                        .show()
            }
            "fontSizeOfMenus" -> {
                // Slider step is 5 percent starting at 50. The stored size maps to progress as
                // (size - 50) / 5, so the default 100 gives 10. The max is 400 / 5 - 10 = 70 on
                // screens rated 7 or more, else 200 / 5 - 10 = 30, covering 50% to 400% or 200%.
                val maximumValueOfProgressBar = if (resources.getInteger(my.Frank.R.integer.screen_size) >= 7) 400 else 200
                val unit = 5
                val addedValue = 50
                val fontSize = (sharedPreferences.getInt("fontSizeOfMenusForScheduleMonthly", 100) - addedValue) / unit
                val service = requireContext().getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view =
                    service.inflate(my.Frank.R.layout.slider_for_set_font_size, null)
                // The positive button gets a null listener here and its real one after show(),
                // because getButton returns the button only once the dialog is shown; the replaced
                // listener also stops the automatic dismiss, so the confirm handler dismisses it.
                AlertDialog.Builder(requireContext())
                        .setTitle(fontSizeMenusPref?.title)
                        .setView(view)
                        .setPositiveButton(
                                resources.getString(my.Frank.R.string.ok),
                                null
                        )
                        .setNegativeButton(
                                resources.getString(my.Frank.R.string.cancel),
                                null
                        )
                        .show()
                        .let { dialog: AlertDialog ->
                            val positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            val seekBar =
                                dialog.findViewById<SeekBar>(my.Frank.R.id.seekBar)
                            val result = dialog.findViewById<TextView>(my.Frank.R.id.textViewResult)
                            if (seekBar != null) {
                                seekBar.max = maximumValueOfProgressBar / 5 - 10
                                seekBar.progress = fontSize
                            }
                            if (result != null) {
                                result.text = String.format("%s%%", (fontSize * unit + addedValue))
                            }
                            // The label follows the slider live; nothing is saved until OK:
                            // progress 10 shows "100%", 30 shows "200%".
                            seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                                override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                                    result?.text = String.format("%s%%", progress * unit + addedValue)
                                }

                                override fun onStartTrackingTouch(bar: SeekBar?) {}

                                override fun onStopTrackingTouch(bar: SeekBar?) {}
                            })
                            // Saving, flagging "fontSizeChanged" and dismissing happen in
                            // onFontSizeMenusConfirmed.
                            positiveBtn.setOnClickListener { v -> onFontSizeMenusConfirmed(seekBar, unit, addedValue, this, dialog, v) }
                        }
            }
            "fontSizeOfItems" -> {
                // Same slider scheme as the menu size, applied to
                // "fontSizeOfItemsForScheduleMonthly": the default 100 gives progress 10.
                val maximumValueOfProgressBar = if (resources.getInteger(my.Frank.R.integer.screen_size) >= 7) 400 else 200
                val unit = 5
                val addedValue = 50
                val fontSize = (sharedPreferences.getInt("fontSizeOfItemsForScheduleMonthly", 100) - addedValue) / unit
                val service = requireContext().getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view =
                    service.inflate(my.Frank.R.layout.slider_for_set_font_size, null)
                AlertDialog.Builder(requireContext())
                        .setTitle(fontSizeItemsPref?.title)
                        .setView(view)
                        .setPositiveButton(
                                resources.getString(my.Frank.R.string.ok),
                                null
                        )
                        .setNegativeButton(
                                resources.getString(my.Frank.R.string.cancel),
                                null
                        )
                        .show()
                        .let { dialog: AlertDialog ->
                            val positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            val seekBar = dialog.findViewById<SeekBar>(my.Frank.R.id.seekBar)
                            val result = dialog.findViewById<TextView>(my.Frank.R.id.textViewResult)
                            if (seekBar != null) {
                                seekBar.max = maximumValueOfProgressBar / 5 - 10
                                seekBar.progress = fontSize
                            }
                            if (result != null) {
                                result.text = String.format("%s%%", (fontSize * unit + addedValue))
                            }
                            seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                                override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                                    result?.text = String.format("%s%%", progress * unit + addedValue)
                                }

                                override fun onStartTrackingTouch(bar: SeekBar?) {}

                                override fun onStopTrackingTouch(bar: SeekBar?) {}
                            })
                            positiveBtn.setOnClickListener { v -> onFontSizeItemsConfirmed(seekBar, unit, addedValue, this, dialog, v) }
                        }
            }
            "animationSpeedForItemExpand" -> {
                // The speed is shown in tenths on the slider: 2.8 becomes 28, and max 50 stands
                // for 5.0.
                val speed = (sharedPreferences.getFloat("animationSpeedForItemExpand", 2.8f) * 10).toInt()
                val service = requireContext().getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view =
                    service.inflate(my.Frank.R.layout.slider_for_set_font_size, null)
                AlertDialog.Builder(requireContext())
                        .setTitle(animationSpeedPref?.title)
                        .setView(view)
                        .setPositiveButton(
                                resources.getString(my.Frank.R.string.ok),
                                null
                        )
                        .setNegativeButton(
                                resources.getString(my.Frank.R.string.cancel),
                                null
                        )
                        .setNeutralButton(
                                resources.getString(my.Frank.R.string.default_string),
                                null
                        )
                        .show()
                        .let { dialog: AlertDialog ->
                            val setButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            // The neutral button resets the slider to the default but does not
                            // save; it has its listener replaced after show() like the positive
                            // button.
                            val resetButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                            val seekBar = dialog.findViewById<SeekBar>(my.Frank.R.id.seekBar)
                            val result = dialog.findViewById<TextView>(my.Frank.R.id.textViewResult)
                            seekBar?.max = (50)
                            seekBar?.progress = speed
                            result?.text = String.format("%s", (speed / 10f))
                            seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                                override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                                    result?.text = String.format("%s", progress / 10f)
                                }

                                override fun onStartTrackingTouch(bar: SeekBar?) {}

                                override fun onStopTrackingTouch(bar: SeekBar?) {}
                            })
                            setButton.setOnClickListener {
                                    onAnimationSpeedConfirmed(seekBar, 10f, this, dialog, it)
                            }
                            resetButton.setOnClickListener {
                                onAnimationSpeedReset(seekBar, 10f, it)
                            }
                        }
            }
            "settingForAutoPopupSoftKeyboard" -> {
                // checkedItems is sized from the occasions array, and indices 0 to 2 are filled,
                // so that array needs at least three entries.
                val events = resources.getTextArray(my.Frank.R.array.auto_popup_occasions)
                val db = SettingDatabase.getInstance(requireContext())
                val cursor = db?.getSettings()
                if (cursor != null) {
                    val checkedItems = BooleanArray(events.size)
                    // Without a settings row all three stay unchecked.
                    if (cursor.count > 0) {
                        checkedItems[0] = cursor.getInt(cursor.getColumnIndexOrThrow("autoPopupWhenOpenAddOrSearchActivity")) == 1
                        checkedItems[1] = cursor.getInt(cursor.getColumnIndexOrThrow("autoPopupWhenOpenEditActivity")) == 1
                        checkedItems[2] = cursor.getInt(cursor.getColumnIndexOrThrow("autoPopupWhenOpenNumberPickerDialog")) == 1
                    }
                    // The cursor is closed before the dialog opens; the dialog works only on the
                    // array.
                    cursor.close()
                    AlertDialog.Builder(requireContext())
                            .setTitle(resources.getString(my.Frank.R.string.setting_for_auto_popup_soft_keyboard))
                            .setMultiChoiceItems(events, checkedItems) { dialog: DialogInterface?, which: Int, isChecked: Boolean ->
                                onAutoPopupItemChecked(checkedItems, dialog, which, isChecked)
                            }
                            .setPositiveButton(resources.getString(my.Frank.R.string.ok)) { dialog: DialogInterface?, which: Int ->
                                onAutoPopupConfirmed(
                                    this,
                                    checkedItems,
                                    dialog,
                                    which
                                )
                            }
                            .setNegativeButton(
                                    resources.getString(my.Frank.R.string.cancel),
                                    null
                            )
                            .show()
                }
            }
            "editScreenCustomTimezone" -> {
                val calendarTimezone: String?
                val customTimezoneId =
                    sharedPreferences.getString("customTimezoneId", TimeZone.getDefault().id)
                // The picker gets the current custom zone's display name, or the device zone's
                // when none is stored; its result arrives in timezonePickerLauncher.
                calendarTimezone = TimeZone.getTimeZone(customTimezoneId).displayName
                val intent = Intent(requireContext(), TimezonePickerActivity::class.java)
                intent.putExtra("timezoneName", calendarTimezone)
                // Tells the picker which screen opened it.
                intent.putExtra("whereFrom", 1)
                timezonePickerLauncher.launch(intent)
            }
            "updateHistory" -> {
                // The first two characters of the default locale's string pick the Korean,
                // Japanese or general page; the locale string must have at least two characters.
                val language = Locale.getDefault().toString()
                val twoLetters = language.substring(0, 2)
                if (twoLetters == "ko") {
                    val uri =
                        Uri.parse("https://news.example/ko")
                    val intent = Intent(ACTION_VIEW, uri)
                    startActivity(intent)
                } else {
                    val language_ =
                        Locale.getDefault().toString()
                    val twoLetters_ = language_.substring(0, 2)
                    if (twoLetters_ == "ja") {
                        val uri = Uri.parse(
                            "https://news.example/ja"
                        )
                        val intent = Intent(ACTION_VIEW, uri)
                        startActivity(intent)
                    } else {
                        val uri =
                            Uri.parse("https://news.example/")
                        val intent = Intent(ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                }
            }
        }
        return false
    }

    /**
     * Refreshes widgets on every pause unless suppressResume is set, in which case the flag is
     * cleared and this one pause is skipped.
     */
    override fun onPause() {
        super.onPause()
        if (suppressResume) {
            suppressResume = false
            return
        }
        refreshWidgetsIfFlagged(requireContext())
    }

    /**
     * Handles a return from the app settings screen after the permission dialog, or any other
     * resume where READ_CALENDAR is now granted.
     */
    override fun onResume() {
        super.onResume()
        val permissionDialog = calendarPermissionDialog
        if (permissionDialog != null) {
            // Only an open permission dialog is acted on: with access now granted, the accounts
            // are reloaded and the dialog closed.
            if (permissionDialog.isShowing &&
                    ContextCompat.checkSelfPermission(requireContext(), permission.READ_CALENDAR) ==
                    PackageManager.PERMISSION_GRANTED) {
                    showCalendarPref?.setSummary(
                            resources.getString(my.Frank.R.string.calendar_and_color_settings_to_be_displayed)
                    )
                    refreshCalendarAccounts()
                    permissionDialog.dismiss()
            }
        }

        // The cannot-access summary is the marker that accounts were never loaded; if access is
        // granted now, they are reloaded. Both blocks may run in one resume.
        if (ContextCompat.checkSelfPermission(requireContext(), permission.READ_CALENDAR) ==
            PackageManager.PERMISSION_GRANTED) {
            if (resources.getString(
                    my.Frank.R.string.cannot_access_google_calendar_title
                ) ==
                    defaultCalendarAccountPref?.summary?.toString()) {
                showCalendarPref?.setSummary(
                        resources.getString(my.Frank.R.string.calendar_and_color_settings_to_be_displayed)
                )
                refreshCalendarAccounts()
            }
        }
    }

    /**
     * Drops the cache and reloads accounts, then reapplies the default-account selection from the
     * settings row. Nothing happens when the table has no row.
     */
    private fun refreshCalendarAccounts() {
        clearAccountsCache()
        val db = SettingDatabase.getInstance(requireContext())
        db?.getSettings()?.use { cursor ->
            if (cursor.count > 0) {
                val calendarAccounts = calendarAccounts
                try {
                    // With zero accounts the summary is blanked and the list emptied.
                    if (calendarAccounts.accountCount == 0) {
                        defaultCalendarAccountPref?.setSummary("")
                        defaultCalendarAccountPref?.entries = calendarAccounts.accounts
                        defaultCalendarAccountPref?.entryValues = calendarAccounts.accounts
                    }
                } catch (e: RuntimeException) {
                    defaultCalendarAccountPref?.entries = calendarAccounts.accounts
                    defaultCalendarAccountPref?.entryValues = calendarAccounts.accounts
                }
                // A failed load forces mode 0, stores it and disables the calendar-account
                // preferences, like updatePreferenceValues does on failure.
                if (calendarAccounts.loadFailed) {
                    currentCalendar = 0
                    val editor = sharedPreferences.edit()
                    editor.putInt("currentCalendar", currentCalendar)
                    editor.commit()
                    val calendars = resources.getStringArray(my.Frank.R.array.calendars)
                    calendarTypePref?.setSummary(calendars[0])
                    calendarTypePref?.let { it.value = it.summary as String }
                    defaultCalendarAccountPref?.setEnabled(false)
                    defaultCalendarAccountPref?.setSummary(
                            resources.getString(my.Frank.R.string.cannot_use_google_calendar)
                    )
                    showCalendarPref?.setEnabled(false)
                    showCalendarPref?.setSummary(
                            resources.getString(my.Frank.R.string.cannot_use_google_calendar)
                    )
                    allDayDefaultPref?.setEnabled(false)
                } else {
                    val calendars = resources.getStringArray(my.Frank.R.array.calendars)
                    val permissionCheckCalendarAccount =
                        ContextCompat.checkSelfPermission(
                            requireContext(),
                            permission.READ_CALENDAR
                        )
                    // Account preferences are enabled only with the permission granted and the
                    // calendar list set to its second entry.
                    if (permissionCheckCalendarAccount == PackageManager.PERMISSION_GRANTED) {
                        if (calendarTypePref?.value == calendars[1]) {
                            defaultCalendarAccountPref?.setEnabled(true)
                            showCalendarPref?.setEnabled(true)
                            showCalendarPref?.setSummary(
                                    resources.getString(my.Frank.R.string.calendar_and_color_settings_to_be_displayed)
                            )
                        }
                    }
                    // Stored id present: the matching account is selected, and if none matches the
                    // summary stays unchanged. Stored id NULL: the last account becomes the
                    // default and its id is stored.
                    val defaultCalendarAccountId = cursor.getString(cursor.getColumnIndexOrThrow("defaultCalendarAccountId"))
                    if (defaultCalendarAccountId != null) {
                        val accountCount = calendarAccounts.accountCount
                        for (i in 0 until accountCount) {
                            val accountId =
                                    cursor.getInt(
                                            cursor.getColumnIndexOrThrow(
                                                    "defaultCalendarAccountId"
                                            )
                                    )
                            if (calendarAccounts.accountIds[i] == accountId) {
                                defaultCalendarAccountPref?.setSummary(
                                        calendarAccounts.accounts[i]
                                )
                                defaultCalendarAccountPref?.value = calendarAccounts.accounts[i]
                                break
                            }
                        }
                    } else if (calendarAccounts.accountCount > 0) {
                        val lastIndex = calendarAccounts.accounts.size - 1
                        defaultCalendarAccountPref?.setSummary(
                                calendarAccounts.accounts[lastIndex]
                        )
                        defaultCalendarAccountPref?.value = calendarAccounts.accounts[lastIndex]
                        val dbForAccount =
                                SettingDatabase.getInstance(requireContext())
                        dbForAccount?.setDefaultCalendarAccountId(calendarAccounts.accountIds[lastIndex])
                    }
                    // Entries are refreshed whenever the load succeeded, whatever branch chose the
                    // selection.
                    defaultCalendarAccountPref?.entries = calendarAccounts.accounts
                    defaultCalendarAccountPref?.entryValues = calendarAccounts.accounts
                }
            }
        }
    }

    /**
     * Callback helpers for the dialogs; each takes the fragment explicitly and reaches its private
     * members through it.
     */
    companion object {
        /**
         * No-op: the dialog's own button handling dismisses it, and the real settings action is
         * attached in setupPermissionDialogButton.
         */
        private fun onOpenAppSettingsClick(dialog: DialogInterface?, which: Int) {}

        private fun onCloseDialogClick(dialog: DialogInterface?, which: Int) {}

        /**
         * Replaces the shown dialog's positive button listener so tapping it opens the app
         * settings and the dialog stays open until onResume sees the permission.
         */
        private fun setupPermissionDialogButton(
            fragment: MyPreferenceFragment,
            dialog: DialogInterface?
        ) {
            val positiveBtn: Button? =
                fragment.calendarPermissionDialog?.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveBtn?.setOnClickListener { v: View ->
                launchAppSettings(
                    fragment,
                    v
                )
            }
        }

        private fun launchAppSettings(fragment: MyPreferenceFragment, v: View?) {
            fragment.startActivity(createAppSettingsIntent(fragment.requireContext()))
        }

        /**
         * Turns slider progress back into a percentage, stores it, updates the summary, flags
         * "fontSizeChanged" and closes the dialog. Progress 30 stores 30 * 5 + 50 = 200. A missing
         * seek bar counts as progress 0, giving 50.
         */
        private fun onFontSizeMenusConfirmed(
            seekBar: SeekBar?,
            unit: Int,
            addedValue: Int,
            fragment: MyPreferenceFragment,
            dialog: AlertDialog,
            v: View?
        ) {
            val progressValue = seekBar?.progress ?: 0
            val fontSizeOfMenus = progressValue * unit + addedValue
            fragment.fontSizeMenusPref?.summary = "%s%%".format(fontSizeOfMenus)
            val editor = fragment.sharedPreferences.edit()
            editor.putInt(
                "fontSizeOfMenusForScheduleMonthly",
                fontSizeOfMenus
            )
            editor.commit()
            fragment.hostIntent?.putExtra("fontSizeChanged", true)
            fragment.setResultCode(RESULT_OK)
            dialog.dismiss()
        }

        /**
         * Same conversion as onFontSizeMenusConfirmed, stored under the items key; progress 10
         * stores 100.
         */
        private fun onFontSizeItemsConfirmed(
            seekBar: SeekBar?,
            unit: Int,
            addedValue: Int,
            fragment: MyPreferenceFragment,
            dialog: AlertDialog,
            v: View?
        ) {
            val progressValue = seekBar?.progress ?: 0
            val fontSizeOfItems = progressValue * unit + addedValue
            fragment.fontSizeItemsPref?.summary = "%s%%".format(fontSizeOfItems)
            val editor = fragment.sharedPreferences.edit()
            editor.putInt(
                "fontSizeOfItemsForScheduleMonthly",
                fontSizeOfItems
            )
            editor.commit()
            fragment.hostIntent?.putExtra("fontSizeChanged", true)
            fragment.setResultCode(RESULT_OK)
            dialog.dismiss()
        }

        /**
         * Divides progress by unit to get the speed: progress 35 with unit 10 stores 3.5. The
         * value is also pushed to BaseCalendarActivity at once; no result flag is set.
         */
        private fun onAnimationSpeedConfirmed(
            seekBar: SeekBar?,
            unit: Float,
            fragment: MyPreferenceFragment,
            dialog: AlertDialog,
            v: View?
        ) {
            val progressValue = seekBar?.progress ?: 0
            val animationSpeed = progressValue / unit
            fragment.animationSpeedPref?.summary = String.format("%s", animationSpeed)
            val editor = fragment.sharedPreferences.edit()
            editor.putFloat("animationSpeedForItemExpand", (animationSpeed))
            editor.commit()
            BaseCalendarActivity.setAnimationSpeedValue(animationSpeed)
            dialog.dismiss()
        }

        /**
         * Resets only the slider to the default 2.8, which is progress 28 with unit 10; the
         * onProgressChanged listener updates the label, and saving still requires OK.
         */
        private fun onAnimationSpeedReset(seekBar: SeekBar?, unit: Float, v: View?) {
            val speed = (2.8f * unit).toInt()
            seekBar?.setProgress(speed)
        }

        /**
         * Keeps checkedItems in step with the list so OK can read the final state.
         */
        private fun onAutoPopupItemChecked(
            checkedItems: BooleanArray,
            dialog: DialogInterface?,
            which: Int,
            isChecked: Boolean
        ) {
            checkedItems[which] = isChecked
        }

        /**
         * Each checked occasion is stored as 1, an unchecked one as 0, then BaseCalendarActivity
         * drops its cached auto-popup values.
         */
        private fun onAutoPopupConfirmed(
            fragment: MyPreferenceFragment,
            checkedItems: BooleanArray,
            dialog: DialogInterface?,
            which: Int
        ) {
            val db = SettingDatabase.getInstance(fragment.requireContext())
            if (db != null) {
                db.setAutoPopupAddOrSearch(if (checkedItems[0]) 1 else 0)
                db.setAutoPopupEdit(if (checkedItems[1]) 1 else 0)
                db.setAutoPopupNumberPicker(if (checkedItems[2]) 1 else 0)
            }
            BaseCalendarActivity.resetAutoPopups()
        }

        /**
         * Choice 0 opens a time picker seeded with the stored task notification time; choice 1
         * deletes it. Other indices do nothing.
         */
        private fun onDefaultScheduleNotificationChosen(
            fragment: MyPreferenceFragment,
            dialog: DialogInterface?,
            which: Int
        ) {
            when (which) {
                0 -> {
                    val db = SettingDatabase.getInstance(fragment.requireContext())
                    val cursor = db?.getAATaskNotifications()
                    // No cursor or no row seeds the picker with 0 minutes.
                    val notificationTime =
                        if (cursor != null) {
                            val time = if (cursor.count > 0) {
                                cursor.getInt(
                                    cursor.getColumnIndexOrThrow(
                                        "time"
                                    )
                                )
                            } else {
                                0
                            }
                            cursor.close()
                            time
                        } else {
                            0
                        }
                    // Stored minutes split into picker fields: 75 becomes hour 1, minute 15. The
                    // fragment's onScrolled stores times in this same table.
                    val hourBefore = notificationTime / 60
                    val minutesBefore = notificationTime % 60
                    val timePickerDialog = TimePickerDialogFragment()
                    val args = Bundle()
                    args.putInt("oldHourOfDay", hourBefore)
                    args.putInt("oldMinute", minutesBefore)
                    timePickerDialog.arguments = args
                    timePickerDialog.show(fragment.childFragmentManager, null)
                }
                // Clearing also resets the summary directly rather than rereading the table.
                1 -> {
                    val db = SettingDatabase.getInstance(fragment.requireContext())
                    db?.deleteAATaskNotifications()
                    fragment.defaultNotificationSchedulePref?.summary =
                        fragment.resources.getString(my.Frank.R.string.no_default_notifications)
                }
            }
        }

        /**
         * OK in the reminder list dialog saves the whole edited list.
         */
        private fun onNotificationListConfirmed(
            fragment: MyPreferenceFragment,
            list: ArrayList<ItemNotification>,
            dialog: DialogInterface?,
            which: Int
        ) {
            fragment.saveDefaultNotifications(list)
        }

        /**
         * Each confirmed reminder is appended to the dialog's list and the adapter redrawn;
         * nothing reaches the database until OK.
         */
        private fun onAddNotificationClicked(
            fragment: MyPreferenceFragment,
            list: ArrayList<ItemNotification>,
            adapter: NotificationAdapter,
            v: View?
        ) {
            ReminderTimeDialog(onConfirm = { time: Int, timeString: String, method: Int ->
                list.add(ItemNotification(time, timeString, method))
                adapter.notifyDataSetChanged()
            }).show(fragment.childFragmentManager, "DialogFragmentSetNotification")
        }

        /**
         * Choice 0 opens the day and time picker seeded with the stored anniversary notification;
         * choice 1 deletes it. A null cursor means no picker opens.
         */
        private fun onAnniversaryNotificationChosen(
            fragment: MyPreferenceFragment,
            dialog: DialogInterface?,
            which: Int
        ) {
            if (which == 0) {
                val db = SettingDatabase.getInstance(fragment.requireContext())
                val cursor = db?.getAnniversaryNotifications()
                val storedDay: Int
                val timeMinutes: Int
                if (cursor != null) {
                    if (cursor.count > 0) {
                        storedDay = cursor.getInt(
                            cursor.getColumnIndexOrThrow(
                                "date"
                            )
                        )
                        timeMinutes = cursor.getInt(
                            cursor.getColumnIndexOrThrow(
                                "time"
                            )
                        )
                    } else {
                        // Without a stored row the picker starts at day 0, 9:00 (540 minutes).
                        storedDay = 0
                        timeMinutes = 9 * 60
                    }
                    cursor.close()
                    val pickerDialogFragment = DateTimePickerFragment()
                    val args = Bundle()
                    val timeHour = timeMinutes / 60
                    val timeMinute = timeMinutes % 60
                    // The stored day is converted before it is shown, matching the summary in
                    // updatePreferenceValues.
                    val convertedDay = fragment.timeFormatter.adjustDayIndex(storedDay)
                    args.putInt("day", convertedDay)
                    args.putInt("oldHourOfDay", timeHour)
                    args.putInt("oldMinute", timeMinute)
                    pickerDialogFragment.arguments = args
                    pickerDialogFragment.show(fragment.childFragmentManager, null)
                }
            } else if (which == 1) {
                // Clearing resets the summary directly.
                val db = SettingDatabase.getInstance(fragment.requireContext())
                db?.deleteAnniversaryNotifications()
                fragment.defaultNotificationAnniversaryPref?.summary =
                    fragment.resources.getString(my.Frank.R.string.no_default_notifications)
            }
        }

        /**
         * Keeps the background selections in step with the list for the OK handler.
         */
        private fun onBackgroundItemChecked(
            selections: BooleanArray,
            dialog: DialogInterface?,
            which: Int,
            isChecked: Boolean
        ) {
            selections[which] = isChecked
        }

        /**
         * Writes the five flags in the dialog's label order, then flags "backgroundBoxDisplayList"
         * for the caller.
         */
        private fun onBackgroundItemsConfirmed(
            fragment: MyPreferenceFragment,
            selections: BooleanArray,
            dialog: DialogInterface?,
            which: Int
        ) {
            val editor = fragment.sharedPreferences.edit()
            editor.putBoolean(
                "backgroundColorDisplayHoliday",
                selections[0]
            )
            editor.putBoolean(
                "backgroundColorDisplayAnniversary",
                selections[1]
            )
            editor.putBoolean(
                "backgroundColorDisplayMoreThan2Days",
                selections[2]
            )
            editor.putBoolean(
                "backgroundColorDisplayAllDayEvent",
                selections[3]
            )
            editor.putBoolean(
                "backgroundColorDisplayGeneralEvent",
                selections[4]
            )
            editor.commit()
            fragment.hostIntent?.putExtra("backgroundBoxDisplayList", true)
            fragment.setResultCode(RESULT_OK)
        }
    }

    /**
     * Maps a day index to its stored form: positive values become -(index + 1), 0 and negative
     * values are only negated. Examples: 3 gives -4, 0 gives 0, -2 gives 2.
     */
    private fun invertInsertionIndex(insertionIndex: Int): Int {
        return -(if (insertionIndex > 0) insertionIndex + 1 else insertionIndex)
    }

    // The end of a scroll needs no action here; each step is saved in onScrolled.
    override fun onScrollFinished() {
    }

    /**
     * Each scroll step replaces the stored task notification with the new time in minutes, so the
     * table holds at most one row: 1 hour 30 stores 90. The summary updates on each step.
     */
    override fun onScrolled(hourOfDay: Int, minute: Int) {
        val minutes = hourOfDay * 60 + minute
        val db = SettingDatabase.getInstance(requireContext())
        if (db != null) {
            db.deleteAATaskNotifications()
            db.insertAATaskNotification(minutes)
        }
        val timeString = timeFormatter.formatHourMinuteBefore(hourOfDay, minute)
        defaultNotificationSchedulePref?.setSummary(timeString)
    }
}
