/*
 * Settings screen that loads one settings row from SettingsStore, shows it through Android
 * preference widgets and writes each change straight back to the store. onCreate runs a fixed
 * chain: locale, XML inflation, binding fields to keys, reading stored values and the device
 * calendars, filling titles and summaries, then attaching this activity as listener. List choices
 * arrive in onPreferenceChange, which maps the chosen localized string to a stored code.
 * Dialog-driven entries (password, visible calendars, ringtone, theme, font) arrive in
 * onPreferenceClick. Language and calendar-mode changes are reported to the caller as extras on
 * the launch intent, returned when Back is pressed.
 */
package my.Frank;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.CalendarContract;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import my.Frank.util.CalendarRefresher;
import my.Frank.util.SettingsNotifier;
import my.Frank.util.ViewCleaner;
import my.data.SettingsStore;

/**
 * Acts as both change and click listener for every entry, so each callback dispatches on the
 * preference key. Both callbacks return false. For change events that means the framework does not
 * store newValue itself, which is why each branch sets value, summary and storage by hand.
 */
public class Preference extends PreferenceActivity implements
                                                   android.preference.Preference.OnPreferenceChangeListener,
                                                   android.preference.Preference.OnPreferenceClickListener {
    
    /**
     * Bound by key in bindPreferences. Every key used there must exist in R.xml.preference,
     * because later steps dereference these fields directly.
     */
    PreferenceScreen rootScreen;
    PreferenceCategory generalCategory, calendarCategoryGroup, alarmCategory, uiCategory;
    ListPreference languagePref, backgroundWidgetThemePref, calendarPref, defaultAccountPref, alarmStylePref, alarmRepeatStylePref;
    CheckBoxPreference passwordPref, enableAlarmPref, allDayPref;
    android.preference.Preference widgetThemePref, showCalendarPref, ringtonePref, widgetFontPref, backgroundWidgetFontPref;
    
    /**
     * The launch intent, reused as the result. Handlers put changedLanguage, changedCalendar and
     * currentCalendar extras on it, and onKeyDown hands it back with RESULT_OK.
     */
    Intent intent;
    /**
     * languageIndex and calendarCategory follow the current choice. savedLanguageIndex and
     * originalCalendarCategory keep the values read at load, so the handlers can tell whether the
     * new choice differs from the starting state.
     */
    private int languageIndex, calendarCategory, originalCalendarCategory, savedLanguageIndex;
    /**
     * Parallel arrays filled by the calendar query in loadSettingsFromDb: calendarIds[i] is the
     * row id for calendarNames[i], and both hold calendarCount entries. The default-account list
     * shows the names, and a chosen name is mapped back to its id by position.
     */
    private int[] calendarIds;
    private String[] calendarNames;
    /**
     * Stays 0 until the calendar query succeeds. A count of 0 makes loadSettingsFromDb hide the
     * whole calendar section.
     */
    private int calendarCount = 0;
    
    Resources resources;
    
    /**
     * Rebuilt on each click of the showCalendar entry and parallel to the dialog rows. Row i has
     * id calendarIdsToShow[i], and calendarChecked[i] says whether the store already lists that
     * calendar as shown.
     */
    int[] calendarIdsToShow = null;
    boolean[] calendarChecked = null;
    private int widgetThemeIndex;
    /**
     * The stored password. The empty string means no password is set, and that decides the
     * checkbox state, its summary and the password dialog title.
     */
    String password = "";
    /**
     * Set just before finish() on Back, so the onPause that follows skips
     * SettingsNotifier.handlePause once and clears the flag.
     */
    boolean backPressed = false;
    /**
     * Created together with the activity and released in onDestroy.
     */
    MediaPlayer alarmPlayer = new MediaPlayer();
    /**
     * Row of the ringtone dialog to preselect. Row 0 is the default entry, followed by the
     * notification files and then the alarm files. updateRingtoneSummary computes it from the
     * stored sound path.
     */
    int ringtoneIndex = 0;
    /**
     * Stored in-app theme code. It is the preselected row of the widget theme dialog, and
     * updateWidgetThemeSummary shows entry 1 for code 1 and entry 0 for anything else.
     */
    int inAppTheme;
    boolean initialized = true;
    CalendarRefresher helper;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Theme and locale are applied before super.onCreate and before the preference XML is
        // inflated, so the window and the inflated strings use them. Applying the locale after
        // addPreferencesFromResource would leave the XML strings in the previous language.
        setTheme(android.R.style.Theme_Holo);
        applyLocale();
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);
        
        resources = getResources();
        intent = getIntent();
        helper = new CalendarRefresher(this);
        
        // The order matters. loadSettingsFromDb needs the bound fields. populatePreferences reads
        // the indexes, password and calendar arrays that loadSettingsFromDb fills.
        // setPreferenceListeners uses the loaded password to set the password checkbox.
        bindPreferences();
        loadSettingsFromDb();
        populatePreferences();
        setPreferenceListeners();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        alarmPlayer.release();
        ViewCleaner.clean(getWindow().getDecorView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a Back key-down finishes here, after setting RESULT_OK together with the intent
        // that carries the change extras. Other setResult calls in this class pass no data, so
        // this is the path by which the extras reach the caller. Returning false leaves the key
        // event unconsumed.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            backPressed = true;
            setResult(RESULT_OK, intent);
            finish();
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause caused by the Back finish only clears the flag. Any other pause, such as
        // switching to another app, calls SettingsNotifier.handlePause.
        if (backPressed != true) {
            SettingsNotifier.handlePause(this);
        } else if (backPressed == true) {
            backPressed = false;
        }
    }

    @Override
    public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
        
        if (preference.getKey().equals("language")) {
            if (languagePref != null) {
                // The localized list is mapped back to a fixed name by position: languages[i] is
                // stored as the i-th of Default, Korean, English, Japanese, French, German and
                // Spanish, and languageIndex becomes i. For example, choosing languages[3] stores
                // Japanese with index 3. A value that matches no entry leaves both the store and
                // the index unchanged.
                String[] languages = resources.getStringArray(R.array.languages);

                if (newValue.toString().equals(languages[0])) {
                    SettingsStore.getInstance(this).setLanguage("Default");
                    languageIndex = 0;
                } else if (newValue.toString().equals(languages[1])){
                    SettingsStore.getInstance(this).setLanguage("Korean");
                    languageIndex = 1;
                } else if (newValue.toString().equals(languages[2])){
                    SettingsStore.getInstance(this).setLanguage("English");
                    languageIndex = 2;
                } else if (newValue.toString().equals(languages[3])){
                    SettingsStore.getInstance(this).setLanguage("Japanese");
                    languageIndex = 3;
                } else if (newValue.toString().equals(languages[4])){
                    SettingsStore.getInstance(this).setLanguage("French");
                    languageIndex = 4;
                } else if (newValue.toString().equals(languages[5])){
                    SettingsStore.getInstance(this).setLanguage("German");
                    languageIndex = 5;
                } else if (newValue.toString().equals(languages[6])){
                    SettingsStore.getInstance(this).setLanguage("Spanish");
                    languageIndex = 6;
                }

                // The locale is rebuilt from the stored row that was just written, not from
                // newValue. Default or any unknown name falls back to Locale.getDefault(). Spanish
                // uses new Locale("es") because Locale has no constant for it.
                Configuration config = new Configuration();
                Locale locale;
                Cursor currentSettings = SettingsStore.getInstance(this).getSettings();

                if (currentSettings.getCount() > 0) {
                    locale = currentSettings.getString(currentSettings.getColumnIndexOrThrow("language")).equals("English") ? Locale.ENGLISH : 
                        currentSettings.getString(currentSettings.getColumnIndexOrThrow("language")).equals("Korean") ? Locale.KOREAN :
                            currentSettings.getString(currentSettings.getColumnIndexOrThrow("language")).equals("Japanese") ? Locale.JAPANESE : 
                                currentSettings.getString(currentSettings.getColumnIndexOrThrow("language")).equals("French") ? Locale.FRENCH : 
                                    currentSettings.getString(currentSettings.getColumnIndexOrThrow("language")).equals("German") ? Locale.GERMAN : 
                                        currentSettings.getString(currentSettings.getColumnIndexOrThrow("language")).equals("Spanish") ? new Locale("es") : 
                        Locale.getDefault();
                } else {
                    locale = Locale.getDefault();
                }

                currentSettings.close();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

                BaseActivity.cachedLocale = null;

                // The extra compares with the language read at load. For example, starting in
                // English (2), switching to Korean (1) reports true, and switching back to English
                // before leaving reports false.
                if (savedLanguageIndex != languageIndex) {
                    intent.putExtra("changedLanguage", true);
                } else {
                    intent.putExtra("changedLanguage", false);
                }

                // Passes no data. The extras placed on intent reach the caller through the
                // setResult in onKeyDown.
                setResult(RESULT_OK);
                Frank.languageChanged = true;
                SettingsNotifier.changedFlagLanguage = true;
                SettingsNotifier.changedFlagTheme = true;
                SettingsNotifier.changedFlagCalendar = true;
                
                // recreate() reruns onCreate, so every title and summary is reloaded in the new
                // locale. Where Activity has no recreate method the call throws NoSuchMethodError,
                // and the user is asked to restart instead.
                try {
                    recreate();
                } catch (NoSuchMethodError e) {
                    Toast.makeText(this, "Please restart this app", Toast.LENGTH_LONG).show();
                }
            }
        } else if (preference.getKey().equals("backgroundWidgetTheme")) {
            if (backgroundWidgetThemePref != null) {
                backgroundWidgetThemePref.setSummary((CharSequence) newValue);
                backgroundWidgetThemePref.setValue((String) newValue);
                
                // The theme position is stored as a fixed name: entries 0 to 6 become white,
                // white_transparent, white_transparent2, black_default, black_transparent,
                // transparent and transparent2, and widgetThemeIndex mirrors the position. All
                // three notifier flags are then raised.
                String[] themes = resources.getStringArray(R.array.background_widget_themes);

                if (backgroundWidgetThemePref.getValue().equals(themes[0])) {
                    SettingsStore.getInstance(this).setWidgetTheme("white");
                    widgetThemeIndex = 0;
                } else if (backgroundWidgetThemePref.getValue().equals(themes[1]))  {
                    SettingsStore.getInstance(this).setWidgetTheme("white_transparent");
                    widgetThemeIndex = 1;
                } else if (backgroundWidgetThemePref.getValue().equals(themes[2])){
                    SettingsStore.getInstance(this).setWidgetTheme("white_transparent2");
                    widgetThemeIndex = 2;
                } else if (backgroundWidgetThemePref.getValue().equals(themes[3])){
                    SettingsStore.getInstance(this).setWidgetTheme("black_default");
                    widgetThemeIndex = 3;
                } else if (backgroundWidgetThemePref.getValue().equals(themes[4])){
                    SettingsStore.getInstance(this).setWidgetTheme("black_transparent");
                    widgetThemeIndex = 4;
                } else if (backgroundWidgetThemePref.getValue().equals(themes[5])){
                    SettingsStore.getInstance(this).setWidgetTheme("transparent");
                    widgetThemeIndex = 5;
                } else if (backgroundWidgetThemePref.getValue().equals(themes[6])){
                    SettingsStore.getInstance(this).setWidgetTheme("transparent2");
                    widgetThemeIndex = 6;
                }

                SettingsNotifier.changedFlagLanguage = true;
                SettingsNotifier.changedFlagTheme = true;
                SettingsNotifier.changedFlagCalendar = true;
            }
        } else if (preference.getKey().equals("calendarCategory")) {
            if (calendarPref != null) {
                calendarPref.setSummary((CharSequence) newValue);
                calendarPref.setValue((String) newValue);
                
                // Position 0 of R.array.calendars turns calendar mode off and greys out the
                // default account, visible calendars and all-day entries. Position 1 turns the
                // mode on and enables them. Any other value changes neither the mode nor the
                // store.
                String[] whichCalendars = resources.getStringArray(R.array.calendars);

                if (calendarPref.getValue().equals(whichCalendars[0])) {
                    calendarCategory = 0;
                    defaultAccountPref.setEnabled(false);
                    showCalendarPref.setEnabled(false);
                    allDayPref.setEnabled(false);
                    SettingsStore.getInstance(this).setCalendarCategory(calendarCategory);
                } else if (calendarPref.getValue().equals(whichCalendars[1])) {
                    calendarCategory = 1;
                    defaultAccountPref.setEnabled(true);
                    showCalendarPref.setEnabled(true);
                    allDayPref.setEnabled(true);
                    
                    // When the mode is turned on, a stored default id is looked up in the queried
                    // calendars to restore its name in the summary. If no id is stored and
                    // calendars exist, the last queried calendar becomes the default. For example,
                    // with three calendars and no stored id, calendarNames[2] is shown and
                    // calendarIds[2] is saved. The sync runs only when the settings row exists.
                    Cursor currentSettings = SettingsStore.getInstance(this).getSettings();
                    if (currentSettings.getCount() > 0) {
                        if (currentSettings.getString(currentSettings.getColumnIndexOrThrow("defaultCalendarAccountId")) != null) {
                            for (int i = 0; i < calendarCount; i++) {
                                if (calendarIds[i] == currentSettings.getInt(currentSettings.getColumnIndexOrThrow("defaultCalendarAccountId"))) {
                                    defaultAccountPref.setSummary(calendarNames[i]);
                                    defaultAccountPref.setValue(calendarNames[i]);
                                    break;
                                }
                            }
                        } else if (calendarCount > 0) {
                            defaultAccountPref.setSummary(calendarNames[calendarNames.length - 1]);
                            defaultAccountPref.setValue(calendarNames[calendarNames.length - 1]);
                            SettingsStore.getInstance(this).setDefaultCalendarAccountId(calendarIds[calendarNames.length - 1]);
                        }
                        
                        new CalendarSyncer().sync(this);
                    }
                    currentSettings.close();
                    SettingsStore.getInstance(this).setCalendarCategory(calendarCategory);
                }

                // The comparison is against the mode read at load, and currentCalendar is added
                // only when the mode differs. helper.refresh and all three notifier flags run for
                // every recognised or unrecognised choice of this entry.
                if (originalCalendarCategory != calendarCategory) {
                    intent.putExtra("changedCalendar", true);
                    intent.putExtra("currentCalendar", calendarCategory);
                } else {
                    intent.putExtra("changedCalendar", false);
                }

                setResult(RESULT_OK);
                helper.refresh(this, false);

                SettingsNotifier.changedFlagLanguage = true;
                SettingsNotifier.changedFlagTheme = true;
                SettingsNotifier.changedFlagCalendar = true;
            }
        } else if (preference.getKey().equals("defaultCalendarAccount")) {
            defaultAccountPref.setSummary((CharSequence) newValue);
            defaultAccountPref.setValue((String)newValue);
            
            // Maps the chosen name back to its id by position in the parallel arrays. If two
            // calendars share a name, the first id wins. A name that is not found stores nothing,
            // although the summary already shows it.
            for (int i = 0; i < calendarCount; i++) {
                if (defaultAccountPref.getValue().equals(calendarNames[i])) {
                    SettingsStore.getInstance(this).setDefaultCalendarAccountId(calendarIds[i]);
                    break;
                }
            }
        } else if (preference.getKey().equals("alarmStyle")) {
            alarmStylePref.setSummary((CharSequence) newValue);
            alarmStylePref.setValue((String) newValue);
            
            // The stored code is the position in ringtone_styles. Styles 0, 1 and 4 keep the
            // ringtone entry enabled; styles 2 and 3 disable it.
            String[] styles = resources.getStringArray(R.array.ringtone_styles);

            if (((String) newValue).equals(styles[0])) {
                SettingsStore.getInstance(this).setAlarmStyle(0);
                ringtonePref.setEnabled(true);
            } else if (((String) newValue).equals(styles[1])) {
                SettingsStore.getInstance(this).setAlarmStyle(1);
                ringtonePref.setEnabled(true);
            } else if (((String) newValue).equals(styles[2])) {
                SettingsStore.getInstance(this).setAlarmStyle(2);
                ringtonePref.setEnabled(false);
            } else if (((String) newValue).equals(styles[3])) {
                SettingsStore.getInstance(this).setAlarmStyle(3);
                ringtonePref.setEnabled(false);
            } else if (((String) newValue).equals(styles[4])) {
                SettingsStore.getInstance(this).setAlarmStyle(4);
                ringtonePref.setEnabled(true);
            }
        } else if (preference.getKey().equals("alarmRepeatStyle")) {
            alarmRepeatStylePref.setSummary((CharSequence) newValue);
            alarmRepeatStylePref.setValue((String)newValue);
            
            // The stored code is the position in reminder_repeat_styles, from 0 to 3. An unmatched
            // value stores nothing.
            String[] repeatStyles = resources.getStringArray(R.array.reminder_repeat_styles);

            if (((String) newValue).equals(repeatStyles[0])) {
                SettingsStore.getInstance(this).setAlarmRepeatStyle(0);
            } else if (((String) newValue).equals(repeatStyles[1])) {
                SettingsStore.getInstance(this).setAlarmRepeatStyle(1);
            } else if (((String) newValue).equals(repeatStyles[2])) {
                SettingsStore.getInstance(this).setAlarmRepeatStyle(2);
            } else if (((String) newValue).equals(repeatStyles[3])) {
                SettingsStore.getInstance(this).setAlarmRepeatStyle(3);
            }
        }

        return false;
    }
    
    @Override
    public boolean onPreferenceClick(android.preference.Preference preference) {
        if (preference.getKey().equals("password")) {
            // Reverses the toggle that the click has already made, so the checkbox only changes
            // through the dialog's buttons and listeners.
            passwordPref.setChecked(!passwordPref.isChecked());

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View setPasswordDialog = layoutInflater.inflate(R.layout.set_password_dialog, null);

            // show() runs before the findViewById calls below because the dialog's content view
            // exists only once the dialog has been created. Every lookup that follows depends on
            // this order.
            AlertDialog passwordDialog = new AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.set_password))
                    .setView(setPasswordDialog)
                    .setOnCancelListener(new PasswordDialogCancelListener(this))
                    .show();

            TextView textViewPassword = (TextView) passwordDialog.findViewById(R.id.TextViewSetPasswordDialogPassword);
            TextView textViewConfirmPassword = (TextView) passwordDialog.findViewById(R.id.TextViewSetPasswordDialogConfirmPassword);
            LinearLayout layoutPasswordQuestion = (LinearLayout) passwordDialog.findViewById(R.id.linearLayoutPasswordQuestion);
            TextView textViewPasswordQuestion = (TextView) passwordDialog.findViewById(R.id.textViewPasswordQuestion);
            TextView textViewPasswordAnswer = (TextView) passwordDialog.findViewById(R.id.textViewPasswordAnswer);
            EditText editTextPassword = (EditText) passwordDialog.findViewById(R.id.EditTextSetPasswordDialogPassword);
            EditText editTextConfirmPassword = (EditText) passwordDialog.findViewById(R.id.EditTextSetPasswordDialogConfirmPassword);
            EditText editTextPasswordQuestion = (EditText) passwordDialog.findViewById(R.id.editTextPasswordQuestion);
            EditText editTextPasswordAnswer = (EditText) passwordDialog.findViewById(R.id.editTextPasswordAnswer);
            Spinner spinnerPasswordQuestion = (Spinner) passwordDialog.findViewById(R.id.spinnerPasswordQuestion);
            Button buttonOk = (Button) passwordDialog.findViewById(R.id.ButtonSetPasswordDialogOk);
            Button buttonCancel = (Button) passwordDialog.findViewById(R.id.ButtonSetPasswordDialogCancel);
            ImageView imageViewWhatsThis = (ImageView) passwordDialog.findViewById(R.id.imageViewWhatsThis);
            
            ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.password_questions));
            spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_for_password_question);
            spinnerPasswordQuestion.setAdapter(spinnerAdapter);
            
            // With no password, the title only says the password is not in use. Otherwise the
            // stored question and answer are read (empty strings count as absent), and the
            // question row and spinner are made visible.
            if (password.equals("")) {
                passwordDialog.setTitle(resources.getString(R.string.set_password) + "(" + resources.getString(R.string.do_not_use) + ")");
            } else {
                passwordDialog.setTitle(resources.getString(R.string.set_password) + "(" + resources.getString(R.string.use) + ")");
                
                String dialogQuestion = null;
                String dialogAnswer = null;
                Cursor currentSettings = SettingsStore.getInstance(this).getSettings();
                
                if (currentSettings.getCount() > 0) {
                    if (currentSettings.getString(currentSettings.getColumnIndexOrThrow("passwordQuestion")) != null &&
                            !currentSettings.getString(currentSettings.getColumnIndexOrThrow("passwordQuestion")).equals("")) {
                        dialogQuestion = currentSettings.getString(currentSettings.getColumnIndexOrThrow("passwordQuestion"));
                    }
                    
                    if (currentSettings.getString(currentSettings.getColumnIndexOrThrow("passwordAnswer")) != null &&
                            !currentSettings.getString(currentSettings.getColumnIndexOrThrow("passwordAnswer")).equals("")) {
                        dialogAnswer = currentSettings.getString(currentSettings.getColumnIndexOrThrow("passwordAnswer"));
                    }
                }
                currentSettings.close();
                
                layoutPasswordQuestion.setVisibility(View.VISIBLE);
                spinnerPasswordQuestion.setVisibility(View.VISIBLE);
                
                if (dialogQuestion != null) {
                    textViewPasswordAnswer.setVisibility(View.VISIBLE);
                    editTextPasswordAnswer.setVisibility(View.VISIBLE);

                    // Spinner rows 1 to 8 are compared with the stored question, and a match
                    // selects that row. If row 8 matches neither the question nor the stored
                    // answer, row 9 is selected and the stored text goes into the free-text
                    // question field. For example, a question typed by the user matches none of
                    // rows 1 to 8, so row 9 is chosen with that text.
                    for (int i = 1; i <= 8; i++) {
                        Log.d("pf", spinnerPasswordQuestion.getItemAtPosition(i).toString());
                        
                        if (dialogQuestion.equals(spinnerPasswordQuestion.getItemAtPosition(i).toString())) {
                            spinnerPasswordQuestion.setSelection(i);
                            break;
                        } else if (dialogAnswer.equals(spinnerPasswordQuestion.getItemAtPosition(i).toString())) {
                            // do nothing
                        } else {
                            if (i == 8) {
                                spinnerPasswordQuestion.setSelection(i + 1);
                                editTextPasswordQuestion.setText(dialogQuestion);
                            }
                        }
                    }
                    
                    editTextPasswordAnswer.setText(dialogAnswer);
                }
            }
            
            // Next on the first field and Done on the second move focus from password to
            // confirmation. The same pairing is used for question then answer. Both password
            // fields hide their input.
            editTextPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editTextConfirmPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editTextConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editTextPasswordQuestion.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            editTextPasswordQuestion.setInputType(InputType.TYPE_CLASS_TEXT);
            editTextPasswordAnswer.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editTextPasswordAnswer.setInputType(InputType.TYPE_CLASS_TEXT);
            
            textViewPassword.setText(resources.getString(R.string.password));
            textViewConfirmPassword.setText(resources.getString(R.string.confirm_password));
            textViewPasswordQuestion.setText(resources.getString(R.string.password_question_for_preference));
            textViewPasswordAnswer.setText(resources.getString(R.string.password_answer_for_preference));
            buttonOk.setText(resources.getString(R.string.ok));
            buttonCancel.setText(resources.getString(R.string.cancel));
            
            // The fields are prefilled with the stored password, so an unchanged dialog keeps it.
            // One watcher instance is attached to both password fields and receives both of them
            // together with the question widgets.
            spinnerPasswordQuestion.setOnItemSelectedListener(new PasswordQuestionSelectListener(this,
                    editTextPasswordQuestion, textViewPasswordAnswer, editTextPasswordAnswer));
            editTextPassword.setText(password);
            editTextConfirmPassword.setText(password);

            PasswordTextWatcher passwordTextWatcher = new PasswordTextWatcher(this, editTextPassword,
                    editTextConfirmPassword, passwordDialog, layoutPasswordQuestion,
                    spinnerPasswordQuestion, editTextPasswordQuestion, textViewPasswordAnswer,
                    editTextPasswordAnswer);
            
            imageViewWhatsThis.setOnClickListener(new WhatsThisClickListener(this));
            editTextPassword.addTextChangedListener(passwordTextWatcher);
            editTextConfirmPassword.addTextChangedListener(passwordTextWatcher);
            buttonOk.setOnClickListener(new PasswordOkListener(this, editTextPassword, editTextConfirmPassword,
                    spinnerPasswordQuestion, editTextPasswordQuestion, editTextPasswordAnswer, passwordDialog));
            buttonCancel.setOnClickListener(new PasswordCancelListener(this, passwordDialog));
        } else if (preference.getKey().equals("showCalendar")) {
            String[] cursorStringArr = null;
            Cursor cursor = null;
            String argument;
            String calendars = Build.VERSION.SDK_INT == 7 ? "content://calendar" : "content://com.android.calendar";
            String calendarContent = calendars + "/calendars";

            if (Build.VERSION.SDK_INT >= 14) {
                argument = "calendar_displayName";
            } else {
                argument = "displayName";
            }

            String[] cursorColArr = new String[]{ CalendarContract.Calendars._ID, argument };
            // Excludes calendars whose owner account contains holiday. Unlike loadSettingsFromDb
            // there is no access-level filter here, so this list can contain calendars that the
            // default-account list does not.
            cursor = getContentResolver().query(
                    Uri.parse(calendarContent),
                    cursorColArr,
                    "ownerAccount not like '%holiday%'",
                    null,
                    null);

            // The arrays are sized to the row count and filled in cursor order, so dialog row i,
            // calendarIdsToShow[i] and calendarChecked[i] all refer to the same calendar.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                calendarIdsToShow = new int[cursor.getCount()];
                cursorStringArr = new String[cursor.getCount()];
                calendarChecked = new boolean[cursor.getCount()];

                int i = 0;

                do {
                    calendarIdsToShow[i] = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID));
                    cursorStringArr[i] = cursor.getString(cursor.getColumnIndexOrThrow(argument));

                    // One store lookup per calendar. Any returned row means the calendar is
                    // currently shown, so its box starts checked.
                    Cursor currentSettings = SettingsStore.getInstance(this).getShownCalendar(cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID)));

                    if (currentSettings.getCount() > 0) {
                        calendarChecked[i] = true;
                    } else {
                        calendarChecked[i] = false;
                    }

                    currentSettings.close();
                    i++;
                } while (cursor.moveToNext());
            }

            cursor.close();

            new AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.choose_calendars))
                    .setMultiChoiceItems(cursorStringArr, calendarChecked, new CalendarChoiceListener(this))
                    .setPositiveButton(resources.getString(R.string.ok), new CalendarChoiceConfirmListener(this))
                    .setNegativeButton(resources.getString(R.string.cancel), null)
                    .show();
        } else if (preference.getKey().equals("enableAlarm")) {
            // The checkbox already holds its new state when this runs, so isChecked is the user's
            // choice. 1 enables and 0 disables, and the style, repeat and ringtone entries follow
            // the same state.
            int isEnableAlarm = 1;

            if (enableAlarmPref.isChecked()) {
                enableAlarmPref.setSummary(resources.getString(R.string.use));
                isEnableAlarm = 1;
                alarmStylePref.setEnabled(true);
                alarmRepeatStylePref.setEnabled(true);
                ringtonePref.setEnabled(true);
            } else {
                enableAlarmPref.setSummary(resources.getString(R.string.do_not_use));
                isEnableAlarm = 0;
                alarmStylePref.setEnabled(false);
                alarmRepeatStylePref.setEnabled(false);
                ringtonePref.setEnabled(false);
            }
            
            SettingsStore.getInstance(this).setAlarmType(isEnableAlarm);
        } else if (preference.getKey().equals("selectRingtone")) {
            // Refreshes ringtoneIndex from the stored sound first, so the dialog opens on the
            // current choice.
            updateRingtoneSummary();

            // Builds the list with the default entry at 0, then each notification file name up to
            // its first dot, then each alarm file name. For example, notifications a.ogg and b.ogg
            // with alarm c.ogg give default, a, b, c. The notification count passed to the
            // listeners marks the boundary: here rows 1–2 are notifications and rows from 3 on are
            // alarms.
            ArrayList<String> musicList = new ArrayList<String>();
            File notificationFolder = new File("/system/media/audio/notifications");
            File[] notificationFiles = new File[0];
            File alarmFolder = new File("/system/media/audio/alarms");
            File[] musicFiles = new File[0];

            int listCount = 0;
            musicList.add(resources.getString(R.string.default_string_for_language));

            if (notificationFolder.exists()) {
                listCount = notificationFolder.listFiles().length;
                notificationFiles = notificationFolder.listFiles();

                for (int i = 0; i < listCount; i++) {
                    musicList.add(notificationFiles[i].getName().split("[.]")[0]);
                }
            }

            if (alarmFolder.exists()) {
                listCount = alarmFolder.listFiles().length;
                musicFiles = alarmFolder.listFiles();

                for (int i = 0; i < listCount; i++) {
                    musicList.add(musicFiles[i].getName().split("[.]")[0]);
                }
            }

            String[] musicTitleArray = new String[musicList.size()];

            for (int i = 0; i < musicTitleArray.length; i++) {
                musicTitleArray[i] = musicList.get(i);
            }

            new AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.set_ringtone))
                    .setSingleChoiceItems(musicTitleArray, ringtoneIndex,
                            new RingtoneChoiceListener(this, notificationFiles.length))
                    .setPositiveButton(resources.getString(R.string.ok),
                            new RingtoneConfirmListener(this, notificationFiles.length))
                    .setNegativeButton(resources.getString(R.string.cancel), new RingtoneCancelListener(this))
                    .setOnCancelListener(new RingtoneDialogCancelListener(this))
                    .show();
        } else if (preference.getKey().equals("widgetFont")) {
            final LayoutInflater layoutInflater = LayoutInflater.from(this);
            View selectFont = layoutInflater.inflate(R.layout.select_font, null);

            // As with the password dialog, the views are looked up only after show(). The search
            // button is then handed to FontSearchClickListener.
            AlertDialog fontDialog = new AlertDialog.Builder(this)
                    .setTitle("widget Font")
                    .setView(selectFont)
                    .setPositiveButton("OK", new FontConfirmListener(this))
                    .setNegativeButton("Cancel", new FontCancelListener(this))
                    .show();

            ListView fontList = (ListView) fontDialog.findViewById(R.id.listViewFontList);
            Button fontSearchButton = (Button) fontDialog.findViewById(R.id.buttonFontSearchFromSdcard);
            fontSearchButton.setOnClickListener(new FontSearchClickListener(this));
        } else if (preference.getKey().equals("widgetTheme")) {
            String[] themes = resources.getStringArray(R.array.widget_themes);

            // The dialog preselects inAppTheme and has no positive button, so a tap on a row
            // reaches WidgetThemeChoiceListener directly.
            new AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.widget_theme))
                    .setSingleChoiceItems(themes, inAppTheme, new WidgetThemeChoiceListener(this))
                    .setNegativeButton(resources.getString(R.string.cancel), null)
                    .show();
        } else if (preference.getKey().equals("allDayDefaultSetting")) {
            // The box has already toggled, so the summary and the stored flag follow its new
            // state.
            if (allDayPref.isChecked()) {
                allDayPref.setSummary(resources.getString(R.string.check));
            } else {
                allDayPref.setSummary(resources.getString(R.string.uncheck));
            }

            SettingsStore.getInstance(this).setAllDayDefaultCheck(allDayPref.isChecked());
        }

        return false;
    }

    /**
     * Looks up each preference by key once. Each cast must match the element type in
     * R.xml.preference, or a ClassCastException is thrown here during onCreate.
     */
    private void bindPreferences() {
        rootScreen = (PreferenceScreen)findPreference("root");
        generalCategory = (PreferenceCategory) findPreference("generalTitle");
        calendarCategoryGroup = (PreferenceCategory) findPreference("calendarTitle");
        alarmCategory = (PreferenceCategory) findPreference("alarmTitle");
        uiCategory = (PreferenceCategory) findPreference("uiTitle");

        languagePref = (ListPreference) findPreference("language");
        widgetThemePref = (android.preference.Preference)findPreference("widgetTheme");
        backgroundWidgetThemePref = (ListPreference)findPreference("backgroundWidgetTheme");
        calendarPref = (ListPreference)findPreference("calendarCategory");
        defaultAccountPref = (ListPreference)findPreference("defaultCalendarAccount");
        alarmStylePref = (ListPreference)findPreference("alarmStyle");
        alarmRepeatStylePref = (ListPreference)findPreference("alarmRepeatStyle");
        ringtonePref = (android.preference.Preference)findPreference("selectRingtone");

        passwordPref = (CheckBoxPreference)findPreference("password");
        enableAlarmPref = (CheckBoxPreference)findPreference("enableAlarm");
        
        showCalendarPref = (android.preference.Preference)findPreference("showCalendar");
        widgetFontPref = (android.preference.Preference) findPreference("widgetFont");
        backgroundWidgetFontPref = (android.preference.Preference) findPreference("backgroundWidgetFont");
        allDayPref = (CheckBoxPreference)findPreference("allDayDefaultSetting");
    }

    private void loadSettingsFromDb() {
        // The two font entries are always taken off the screen, although their fields stay bound
        // and setPreferenceListeners still attaches to them.
        uiCategory.removePreference(widgetFontPref);
        uiCategory.removePreference(backgroundWidgetFontPref);
        
        Cursor currentSettings = SettingsStore.getInstance(this).getSettings();

        // Everything below runs only when the settings row exists. With no row, the indexes stay
        // 0, password stays empty, calendarCount stays 0, and the calendar arrays stay null.
        if (currentSettings.getCount() > 0) {
            String language = currentSettings.getString(currentSettings.getColumnIndexOrThrow("language"));
            
            // Uses the same 0 to 6 positions as the language handler. An unknown name leaves both
            // indexes at their previous value of 0.
            if (language.equals("Default")) {
                savedLanguageIndex = 0;
                languageIndex = 0;
            } else if (language.equals("Korean")) {
                savedLanguageIndex = 1;
                languageIndex = 1;
            } else if (language.equals("English")) {
                savedLanguageIndex = 2;
                languageIndex = 2;
            } else if (language.equals("Japanese")) {
                savedLanguageIndex = 3;
                languageIndex = 3;
            } else if (language.equals("French")) {
                savedLanguageIndex = 4;
                languageIndex = 4;
            } else if (language.equals("German")) {
                savedLanguageIndex = 5;
                languageIndex = 5;
            } else if (language.equals("Spanish")) {
                savedLanguageIndex = 6;
                languageIndex = 6;
            }

            inAppTheme = currentSettings.getInt(currentSettings.getColumnIndexOrThrow("inAppTheme"));

            // Mapped to the same 0 to 6 positions that the background theme handler writes. An
            // unknown name leaves widgetThemeIndex at 0.
            String widgetTheme = currentSettings.getString(currentSettings.getColumnIndexOrThrow("widgetTheme"));
            
            if (widgetTheme.equals("white")) {
                widgetThemeIndex = 0;
            } else if (widgetTheme.equals("white_transparent")) {
                widgetThemeIndex = 1;
            } else if (widgetTheme.equals("white_transparent2")) {
                widgetThemeIndex = 2;
            } else if (widgetTheme.equals("black_default")) {
                widgetThemeIndex = 3;
            } else if (widgetTheme.equals("black_transparent")) {
                widgetThemeIndex = 4;
            } else if (widgetTheme.equals("transparent")) {
                widgetThemeIndex = 5;
            } else if (widgetTheme.equals("transparent2")) {
                widgetThemeIndex = 6;
            }
            
            password = currentSettings.getString(currentSettings.getColumnIndexOrThrow("password"));

            String argument;
            String calendars = Build.VERSION.SDK_INT == 7 ? "content://calendar" : "content://com.android.calendar";
            String calendarContent = calendars + "/calendars";
            
            if (Build.VERSION.SDK_INT >= 14) {
                argument = "calendar_displayName";
            } else {
                argument = "displayName";
            }
            
            String cursorColArr[] = new String[] { 
                CalendarContract.Calendars._ID,
                argument
            };
            // Only calendars whose access level column equals 700 are read. As with the display
            // name, the column name depends on the API level.
            String selection;
            
            if (Build.VERSION.SDK_INT >= 14) {
                selection = "calendar_access_level = 700";
            } else {
                selection = "access_level = 700";
            }
            
            ContentResolver contentResolver = getContentResolver();
            // Stays true when the calendar section has to be hidden
            boolean returnFlag = true;

            // A RuntimeException from the query or from the reads hides the calendar section. A
            // NullPointerException reaching the outer catch leaves returnFlag as it was, so it
            // hides the section only if that happens before a default account has been handled.
            try {
                Cursor countCursor = contentResolver.query(
                        Uri.parse(calendarContent),
                        cursorColArr,
                        selection,
                        null,
                        null);
                
                calendarCount = countCursor.getCount();
                calendarIds = new int[calendarCount];
                calendarNames = new String[calendarCount];
                
                if (countCursor.moveToFirst()) {
                    int arrIndex = 0;
                    
                    do {
                        // Columns are read by position: 0 is _ID and 1 is the display name,
                        // matching the order of cursorColArr.
                        calendarIds[arrIndex] = countCursor.getInt(0);
                        calendarNames[arrIndex++] = countCursor.getString(1);
                    } while (countCursor.moveToNext());
                }
                countCursor.close();
                
                calendarCategory = currentSettings.getInt(currentSettings.getColumnIndexOrThrow("calendarCategory"));
                originalCalendarCategory = calendarCategory;

                // Mode 0 greys out the dependent entries and mode 1 enables them. Other values
                // leave them as the XML set them.
                if (calendarCategory == 0) {
                    defaultAccountPref.setEnabled(false);
                    showCalendarPref.setEnabled(false);
                    allDayPref.setEnabled(false);
                } else if (calendarCategory == 1) {
                    defaultAccountPref.setEnabled(true);
                    showCalendarPref.setEnabled(true);
                    allDayPref.setEnabled(true);
                }
                
                try {
                    // Reading the stored id keeps the section. If the id matches a queried
                    // calendar, its name becomes the summary and value. Otherwise
                    // selectDefaultCalendarAccount picks and stores a new default. For example, a
                    // stored id 5 with queried ids {3, 7} has no match, so a new default is
                    // chosen.
                    int savedCalendarId = currentSettings.getInt(currentSettings.getColumnIndexOrThrow("defaultCalendarAccountId"));
                    
                    returnFlag = false;
                    
                    boolean isPlainAccount = false;
                    
                    for (int i = 0; i < calendarCount; i++) {
                        if (savedCalendarId == calendarIds[i]) {
                            defaultAccountPref.setSummary(calendarNames[i]);
                            defaultAccountPref.setValue(calendarNames[i]);
                            isPlainAccount = true;
                            break;
                        } else {
                            isPlainAccount = false;
                        }
                    }

                    if (!isPlainAccount) {
                        selectDefaultCalendarAccount();
                        returnFlag = false;
                    }
                } catch (NullPointerException e) {
                    selectDefaultCalendarAccount();
                    returnFlag = false;
                }
            } catch (NullPointerException e) {
            } catch (RuntimeException e) {
                returnFlag = true;
            }
            
            // Finding no calendar hides the section even if a default was handled above.
            if (calendarCount == 0) {
                returnFlag = true;
            }
            
            if (returnFlag) {
                // Hiding the section also stores calendar mode 0, so the stored mode matches the
                // removed entries.
                rootScreen.removePreference(calendarCategoryGroup);
                SettingsStore.getInstance(this).setCalendarCategory(0);
            }

            if (currentSettings.getInt(currentSettings.getColumnIndexOrThrow("allDayDefaultCheck")) == 1) {
                allDayPref.setChecked(true);
                allDayPref.setSummary(resources.getString(R.string.check));
            } else {
                allDayPref.setChecked(false);
                allDayPref.setSummary(resources.getString(R.string.uncheck));
            }
        }

        currentSettings.close();
    }
    
    /**
     * Turns the stored alarmSound into the entry's summary and into ringtoneIndex. A null value is
     * replaced by default in the store. A path that matches no file on disk is also reset to
     * default.
     */
    private void updateRingtoneSummary() {
        Cursor currentSettings = SettingsStore.getInstance(this).getSettings();

        if (currentSettings.getCount() > 0) {
            if (currentSettings.getString(currentSettings.getColumnIndexOrThrow("alarmSound")) == null) {
                SettingsStore.getInstance(this).setAlarmSound("default");
                String summary = resources.getString(R.string.default_string_for_ringtone);
                ringtonePref.setSummary(summary);

                ringtoneIndex = 0;
            } else {
                String saved = currentSettings.getString(currentSettings.getColumnIndexOrThrow("alarmSound"));
                
                if (saved.equals("default")) {
                    String summary = resources.getString(R.string.default_string_for_ringtone);
                    ringtonePref.setSummary(summary);
                    ringtoneIndex = 0;
                } else {
                    // The parent folder is the second-to-last path segment. For example,
                    // /system/media/audio/alarms/Beep.ogg gives alarms, which decides which
                    // listing is searched.
                    String folder = saved.split("/")[saved.split("/").length - 2];
                    File notificationFolder = new File("/system/media/audio/notifications");
                    File[] notificationFiles = null;
                    int listCount = 0;
                    
                    // The notification count is needed even for alarm sounds, because alarm rows
                    // come after all notification rows in the dialog list.
                    if (notificationFolder.exists()) {
                        listCount = notificationFolder.listFiles().length;
                        notificationFiles = notificationFolder.listFiles();
                    }
                    
                    if (folder.equals("notifications")) {
                        ringtoneIndex = 0;

                        if (notificationFiles != null) {
                            for (int i = 0; i < notificationFiles.length; i++) {
                                if (notificationFiles[i].getAbsolutePath().equals(saved)) {
                                    ringtoneIndex = 1 + i;
                                    
                                    // The summary shows the file name up to its first dot. A name
                                    // without a dot is shown whole.
                                    if (notificationFiles[i].getName().split("[.]").length >= 2) {
                                        saved = notificationFiles[i].getName().split("[.]")[0];
                                    } else {
                                        saved = notificationFiles[i].getName();
                                    }
                                    break;
                                }
                            }
                        }
                    } else if (folder.equals("alarms")) {                        
                        ringtoneIndex = 0;
                        File alarmFolder = new File("/system/media/audio/alarms");

                        if (alarmFolder.exists()) {
                            File[] alarmFiles = alarmFolder.listFiles();

                            for (int i = 0; i < alarmFiles.length; i++) {
                                if (alarmFiles[i].getAbsolutePath().equals(saved)) {
                                    // Alarm rows are offset by the default row and all
                                    // notification rows. For example, 5 notification files and a
                                    // match at alarm position 2 give 1 + 5 + 2 = 8. This lines up
                                    // with the dialog only while both listings come back in the
                                    // same order.
                                    ringtoneIndex = 1 + listCount + i;

                                    if (alarmFiles[i].getName().split("[.]").length >= 2) {
                                        saved = alarmFiles[i].getName().split("[.]")[0];
                                    } else {
                                        saved = alarmFiles[i].getName();
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // No file matched, or the folder was neither notifications nor alarms, so the
                    // stored sound is reset to default.
                    if (ringtoneIndex == 0) {
                        SettingsStore.getInstance(this).setAlarmSound("default");
                        String summary = resources.getString(R.string.default_string_for_ringtone);
                        ringtonePref.setSummary(summary);
                    } else {
                        ringtonePref.setSummary(saved);
                    }
                }
            }
        }

        currentSettings.close();
    }

    /**
     * Picks the first calendar whose name splits on @ into at least two parts, such as user@host.
     * A name ending in @ yields one part, because split drops trailing empty strings, so it is
     * skipped. Without such a name the first calendar is used, and with no calendars nothing is
     * stored. The choice is saved and shown in the default account entry.
     */
    private void selectDefaultCalendarAccount() {
        boolean isPlainAccount = false;
        
        for (int i = 0; i < calendarCount; i++) {
            if (calendarNames[i].split("@").length >= 2) {      
                isPlainAccount = true;
                
                int calendarId = calendarIds[i];
                
                SettingsStore.getInstance(this).setDefaultCalendarAccountId(calendarId);
                defaultAccountPref.setSummary(calendarNames[i]);
                defaultAccountPref.setValue(calendarNames[i]);
                break;
            }
        }

        if (!isPlainAccount && (calendarCount > 0)) {
            int calendarId = calendarIds[0];
            
            SettingsStore.getInstance(this).setDefaultCalendarAccountId(calendarId);
            defaultAccountPref.setSummary(calendarNames[0]);
            defaultAccountPref.setValue(calendarNames[0]);
        }
    }

    /**
     * Fills titles, entry lists, summaries and values from the fields loaded earlier, plus a
     * second read of the settings row for the alarm values. It must run after loadSettingsFromDb.
     */
    private void populatePreferences() {
        generalCategory.setTitle(resources.getString(R.string.general));

        calendarCategoryGroup.setTitle(resources.getString(R.string.calendar_and_schedule));
        
        String[] languages = resources.getStringArray(R.array.languages);
        languagePref.setTitle(resources.getString(R.string.language_for_preference_title));
        
        // Indexes 0 to 6 use the matching entry and any other index falls back to entry 0. Entries
        // and entry values are the same localized strings, which is why the change handler
        // compares newValue with this array.
        switch(languageIndex) {
            case 0:
                languagePref.setValue(languages[0]);
                languagePref.setSummary(languages[0]);
                break;
            case 1:
                languagePref.setValue(languages[1]);
                languagePref.setSummary(languages[1]);
                break;
            case 2:
                languagePref.setValue(languages[2]);
                languagePref.setSummary(languages[2]);
                break;
            case 3:
                languagePref.setValue(languages[3]);
                languagePref.setSummary(languages[3]);
                break;
            case 4:
                languagePref.setValue(languages[4]);
                languagePref.setSummary(languages[4]);
                break;
            case 5:
                languagePref.setValue(languages[5]);
                languagePref.setSummary(languages[5]);
                break;
            case 6:
                languagePref.setValue(languages[6]);
                languagePref.setSummary(languages[6]);
                break;
            default:
                languagePref.setValue(languages[0]);
                languagePref.setSummary(languages[0]);
                break;
        }

        languagePref.setDialogTitle(resources.getString(R.string.language_for_preference_title));
        languagePref.setEntries(languages);
        languagePref.setEntryValues(languages);

        widgetThemePref.setTitle(resources.getString(R.string.widget_theme));
        updateWidgetThemeSummary();

        String[] themes = resources.getStringArray(R.array.background_widget_themes);
        backgroundWidgetThemePref.setTitle(resources.getString(R.string.background_widget_theme));

        // Same pattern as the language switch: 0 to 6 pick the matching theme and anything else
        // shows theme 0.
        switch(widgetThemeIndex) {
            case 0:
                backgroundWidgetThemePref.setSummary(themes[0]);
                break;
            case 1:
                backgroundWidgetThemePref.setSummary(themes[1]);
                break;
            case 2:
                backgroundWidgetThemePref.setSummary(themes[2]);
                break;
            case 3:
                backgroundWidgetThemePref.setSummary(themes[3]);
                break;
            case 4:
                backgroundWidgetThemePref.setSummary(themes[4]);
                break;
            case 5:
                backgroundWidgetThemePref.setSummary(themes[5]);
                break;
            case 6:
                backgroundWidgetThemePref.setSummary(themes[6]);
                break;
            default :
                backgroundWidgetThemePref.setSummary(themes[0]);
                break;
        }

        // The value is copied from the summary so that the list dialog preselects the entry on
        // display.
        backgroundWidgetThemePref.setValue((String)backgroundWidgetThemePref.getSummary());
        backgroundWidgetThemePref.setDialogTitle(resources.getString(R.string.background_widget_theme));
        backgroundWidgetThemePref.setEntries(themes);
        backgroundWidgetThemePref.setEntryValues(themes);

        passwordPref.setTitle(resources.getString(R.string.set_password));
        
        if (password.equals("")) {
            passwordPref.setSummary(resources.getString(R.string.do_not_use));
        } else {
            passwordPref.setSummary(resources.getString(R.string.use));
        }

        String[] calendars = resources.getStringArray(R.array.calendars);

        calendarPref.setTitle(resources.getString(R.string.calendar));

        // Mode 0 shows the first entry, and every other stored mode shows the second.
        switch (calendarCategory) {
            case 0:
                calendarPref.setSummary(calendars[0]);
                break;
            default:
                calendarPref.setSummary(calendars[1]);
                break;
        }

        calendarPref.setValue((String)calendarPref.getSummary());
        calendarPref.setDialogTitle(resources.getString(R.string.calendar));
        calendarPref.setEntries(calendars);
        calendarPref.setEntryValues(calendars);

        defaultAccountPref.setTitle(resources.getString(R.string.default_account));
        defaultAccountPref.setDialogTitle(resources.getString(R.string.default_account));
        // The entries and values are the calendar names, so the change handler receives a name and
        // maps it back to an id by position.
        defaultAccountPref.setEntries(calendarNames);
        defaultAccountPref.setEntryValues(calendarNames);

        showCalendarPref.setTitle(resources.getString(R.string.choose_calendars));
        showCalendarPref.setSummary(resources.getString(R.string.select_which_calendar_to_display));

        alarmCategory.setTitle(resources.getString(R.string.reminder));
        enableAlarmPref.setTitle(resources.getString(R.string.use_reminder));
        ringtonePref.setTitle(resources.getString(R.string.set_ringtone));
        
        String[] styles = resources.getStringArray(R.array.ringtone_styles);

        alarmStylePref.setTitle(resources.getString(R.string.reminder_style));
        alarmStylePref.setDialogTitle(resources.getString(R.string.reminder_style));
        alarmStylePref.setEntries(styles);
        alarmStylePref.setEntryValues(styles);

        // Defaults used when no row exists: style 4, repeat style 0 and alarms on. Style 4 also
        // stays when the alarmStyle column is null.
        int selectedAlarmStyle = 4;
        int selectedRepeatStyle = 0;
        int alarmOrReminder = 1;
        
        Cursor currentSettings = SettingsStore.getInstance(this).getSettings();
       
        if (currentSettings.getCount() > 0) {
            // Checks for null through getString before reading the int, so a null column keeps the
            // default 4 instead of whatever getInt returns for null.
            if (currentSettings.getString(currentSettings.getColumnIndexOrThrow("alarmStyle")) != null) {
                selectedAlarmStyle = currentSettings.getInt(currentSettings.getColumnIndexOrThrow("alarmStyle"));
            }
            
            selectedRepeatStyle = currentSettings.getInt(currentSettings.getColumnIndexOrThrow("alarmRepeatStyle"));
            alarmOrReminder = currentSettings.getInt(currentSettings.getColumnIndexOrThrow("alarmType"));
            
            if (currentSettings.getInt(currentSettings.getColumnIndexOrThrow("allDayDefaultCheck")) == 1) {
                allDayPref.setSummary(resources.getString(R.string.check));
            } else {
                allDayPref.setSummary(resources.getString(R.string.uncheck));
            }
        }
        
        currentSettings.close();

        // Alarm type 0 unchecks the switch and disables the three alarm entries, and 1 checks and
        // enables them. Other values leave them unchanged.
        switch (alarmOrReminder) {
            case 0:
                enableAlarmPref.setSummary(resources.getString(R.string.do_not_use));
                enableAlarmPref.setChecked(false);                
                alarmStylePref.setEnabled(false);
                alarmRepeatStylePref.setEnabled(false);
                ringtonePref.setEnabled(false);
                break;
            case 1:
                enableAlarmPref.setSummary(resources.getString(R.string.use));
                enableAlarmPref.setChecked(true);
                alarmStylePref.setEnabled(true);
                alarmRepeatStylePref.setEnabled(true);
                ringtonePref.setEnabled(true);
                break;
        }

        // Styles 0 to 4 show and preselect the matching entry. Any other value leaves the summary
        // and value as the XML set them.
        switch (selectedAlarmStyle) {
            case 0:
                alarmStylePref.setSummary(styles[0]);
                alarmStylePref.setValue((String)alarmStylePref.getSummary());
                break;
            case 1:
                alarmStylePref.setSummary(styles[1]);
                alarmStylePref.setValue((String)alarmStylePref.getSummary());
                break;
            case 2:
                alarmStylePref.setSummary(styles[2]);
                alarmStylePref.setValue((String)alarmStylePref.getSummary());
                break;
            case 3:
                alarmStylePref.setSummary(styles[3]);
                alarmStylePref.setValue((String)alarmStylePref.getSummary());
                break;
            case 4:
                alarmStylePref.setSummary(styles[4]);
                alarmStylePref.setValue((String)alarmStylePref.getSummary());
                break;
        }
        
        alarmRepeatStylePref.setTitle(resources.getString(R.string.reminder_repeat_style));
        alarmRepeatStylePref.setDialogTitle(resources.getString(R.string.reminder_repeat_style));
        String[] repeatStyles = resources.getStringArray(R.array.reminder_repeat_styles);
        alarmRepeatStylePref.setEntries(repeatStyles);
        alarmRepeatStylePref.setEntryValues(repeatStyles);
        // The stored repeat style indexes the array directly, so it must lie between 0 and the
        // array's last position.
        alarmRepeatStylePref.setSummary(repeatStyles[selectedRepeatStyle]);
        alarmRepeatStylePref.setValue(repeatStyles[selectedRepeatStyle]);
        
        // Runs last so the ringtone summary reflects the stored sound, and resets a sound path
        // that no longer matches a file to default.
        updateRingtoneSummary();
        allDayPref.setTitle(resources.getString(R.string.all_day_default_setting));
    }

    /**
     * List entries use change handling, and the entries that open dialogs or toggle use click
     * handling. The password box is checked exactly when a password is stored.
     */
    private void setPreferenceListeners() {
        languagePref.setOnPreferenceChangeListener(this);
        widgetThemePref.setOnPreferenceClickListener(this);
        backgroundWidgetThemePref.setOnPreferenceChangeListener(this);

        if (password.equals("")) {
            passwordPref.setChecked(false);
        } else {
            passwordPref.setChecked(true);
        }
        
        passwordPref.setOnPreferenceClickListener(this);
        calendarPref.setOnPreferenceChangeListener(this);
        defaultAccountPref.setOnPreferenceChangeListener(this);
        showCalendarPref.setOnPreferenceClickListener(this);
        enableAlarmPref.setOnPreferenceClickListener(this);
        alarmStylePref.setOnPreferenceChangeListener(this);
        alarmRepeatStylePref.setOnPreferenceChangeListener(this);
        ringtonePref.setOnPreferenceClickListener(this);
        widgetFontPref.setOnPreferenceClickListener(this);
        backgroundWidgetFontPref.setOnPreferenceClickListener(this);
        allDayPref.setOnPreferenceClickListener(this);
    }
    
    /**
     * Uses the same name-to-locale mapping as the language handler: Default, an unknown name or a
     * missing row falls back to Locale.getDefault(). It runs from onCreate before super.onCreate,
     * so the activity's resources are already in this locale when they are read.
     */
    private void applyLocale() {
        Locale locale;
        Configuration config = new Configuration();

        Cursor currentSettings = SettingsStore.getInstance(this).getSettings();

        if (currentSettings.getCount() > 0) {
            locale = currentSettings.getString(currentSettings.getColumnIndexOrThrow("language")).equals("English") ? Locale.ENGLISH : 
                    currentSettings.getString(currentSettings.getColumnIndexOrThrow("language")).equals("Korean") ? Locale.KOREAN :
                        currentSettings.getString(currentSettings.getColumnIndexOrThrow("language")).equals("Japanese") ? Locale.JAPANESE : 
                            currentSettings.getString(currentSettings.getColumnIndexOrThrow("language")).equals("French") ? Locale.FRENCH : 
                                currentSettings.getString(currentSettings.getColumnIndexOrThrow("language")).equals("German") ? Locale.GERMAN : 
                                    currentSettings.getString(currentSettings.getColumnIndexOrThrow("language")).equals("Spanish") ? new Locale("es") : 
                    Locale.getDefault();
        } else {
            locale = Locale.getDefault();
        }

        currentSettings.close();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
    
    /**
     * The summary is themes[1] when inAppTheme is 1 and themes[0] for every other value, including
     * 0.
     */
    final void updateWidgetThemeSummary() {
        String[] themes = resources.getStringArray(R.array.widget_themes);
        
        switch (inAppTheme) {
            default:
                widgetThemePref.setSummary(themes[0]);
                break;
            case 1:
                widgetThemePref.setSummary(themes[1]);
                break;
        }
    }
    
}
