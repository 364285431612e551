/*
 * Opens MyPreferenceActivity, changes a setting through MyPreferenceFragment or its dialogs, then
 * checks the "preference" file, SettingDatabase or the calendar provider registered under
 * CalendarContract.AUTHORITY. Several tests also open a screen that reads the setting: Frank's
 * monthly pages, LauncherActivity2's password prompt or CalendarSettingsFragment. Each test seeds
 * its preference keys with commit() before any screen is built. The helpers advance the main
 * looper by 100 ms of looper time, poll a condition for up to 10 s of wall time, and open the
 * settings screen with its fragment in place; TestDatabases.reset runs after each test.
 */
package my.frank.preference.view

import android.content.Context
import calendarprovider.CalendarProviderStandIn
import my.db.SettingDatabase
import app.calendarsettings.CalendarSettingsFragment
import androidx.recyclerview.widget.RecyclerView
import android.widget.CheckBox
import android.provider.CalendarContract
import android.Manifest
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import calendar.model.DayInfoForMonthly
import com.google.android.material.textfield.TextInputLayout
import dialog.PasswordInputDialogFragment
import my.Frank.Frank
import my.Frank.R
import my.db.TestDatabases
import my.frank.launcher.LauncherActivity2
import my.frank.lock.LockScreenFragment
import my.frank.schedule.monthly.view.ScheduleMonthlyPageFragment
import my.frank.schedule.monthly.view.ScheduleMonthlySelectAndShortcutView
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import settings.ScheduleThemeProvider
import java.time.Duration
import java.util.Calendar

/** Settings (J12): week start, theme, the app lock password, the calendars shown and the device calendars' default reminders; they reach the screens that read them. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("preference", Context.MODE_PRIVATE)
    @After fun tearDown() = TestDatabases.reset()
    /**
     * idleFor runs the main looper's tasks that fall due within the next ms of looper time, 100 by
     * default, delayed ones included.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Polls cond every 20 ms after an idle, counting a throw as false so views not yet built do
     * not end the wait; after 10000 ms of wall time it throws an AssertionError naming what.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) { idle(); if (runCatching(cond).getOrDefault(false)) return; Thread.sleep(20) }
        throw AssertionError("timed out: $what")
    }
    /**
     * Page fragments whose view is not created yet are dropped by mapNotNull, so the list holds
     * only pages with a view.
     */
    private fun monthViews(frank: Frank) = frank.monthlyFragment.childFragmentManager.fragments.filterIsInstance<ScheduleMonthlyPageFragment>().mapNotNull {
        it.view?.findViewById<ScheduleMonthlySelectAndShortcutView>(R.id.scheduleMonthlySelectAndShortcutView) }
    /**
     * The first item's date holds three '-'-separated numbers: year, month counted from 1, and
     * day. Month 3 becomes Calendar month 2 (March), and DAY_OF_WEEK then gives 1 for Sunday
     * through 7 for Saturday.
     */
    private fun firstWeekday(v: ScheduleMonthlySelectAndShortcutView): Int {
        val d = v.items!!.first().date.split("-").map { it.toInt() }
        return Calendar.getInstance().apply { set(d[0], d[1] - 1, d[2]) }.get(Calendar.DAY_OF_WEEK)
    }

    /**
     * Idles after setup so the fragment is in R.id.container; the cast fails the test if something
     * else is there.
     */
    private fun settings(): Pair<MyPreferenceActivity, MyPreferenceFragment> {
        val act = Robolectric.buildActivity(MyPreferenceActivity::class.java).setup().get()
        idle()
        return act to (act.supportFragmentManager.findFragmentById(R.id.container) as MyPreferenceFragment)
    }

    @Test
    fun weekStartAndThemeReachTheMonthView() {
        // Seeded before the settings screen is built; Frank opens later in this test with the same
        // values.
        prefs.edit().putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 0).commit()
        val (act, frag) = settings()
        // the action bar shows the title and Up
        act.supportActionBar!!.run { assertEquals(app.getString(R.string.setting), title); assertEquals(ActionBar.DISPLAY_HOME_AS_UP, displayOptions and ActionBar.DISPLAY_HOME_AS_UP) }
        val week = frag.findPreference<ListPreference>("startOfWeek")!!
        // callChangeListener only invokes the preference's change listener, so the stored 2
        // (Calendar.MONDAY) and the changedStartOfWeek result extra are written by that listener,
        // not by preference persistence.
        week.callChangeListener(app.getString(R.string.monday))
        assertEquals(2, prefs.getInt("startOfWeek", -1))
        assertTrue(shadowOf(act).resultIntent.getBooleanExtra("changedStartOfWeek", false))
        // theme: click widgetTheme, choose Black (0)
        frag.findPreference<Preference>("widgetTheme")!!.performClick()
        val dlg = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicks item 0, Black; the list itself is passed as the clicked view when no row view is
        // attached yet.
        dlg.listView.performItemClick(dlg.listView.getChildAt(0) ?: dlg.listView, 0, 0)
        idle()
        assertEquals(0, prefs.getInt("widgetTheme", -1))
        // After the theme change the settings activity finishes and starts MyPreferenceActivity
        // again.
        assertTrue(act.isFinishing)
        assertEquals(MyPreferenceActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)

        val frank = Robolectric.buildActivity(Frank::class.java).setup().get()
        // The month pages load their items later, so this waits until a page has them.
        waitFor("month page") { monthViews(frank).any { it.items != null } }
        val v = monthViews(frank).first { it.items != null }
        // 42 cells, six weeks of seven days, with the first cell on Monday as chosen above.
        assertEquals(42, v.items!!.size)
        assertEquals(Calendar.MONDAY, firstWeekday(v))
        assertEquals(ScheduleThemeProvider(app).widgetTheme, v.scheduleMonthlyTheme)
        // The view keeps the theme it was given: once widgetTheme becomes 1 the provider reports a
        // different theme while the view still holds the old one.
        prefs.edit().putInt("widgetTheme", 1).commit()
        assertNotEquals(ScheduleThemeProvider(app).widgetTheme, v.scheduleMonthlyTheme)
    }

    @Test
    fun passwordSetInSettingsMakesTheLauncherAsk() {
        prefs.edit().putBoolean("firstOpenedAATask", false).commit()
        val (_, frag) = settings()
        frag.findPreference<Preference>("password")!!.performClick()
        idle()
        // The password preference opens PasswordSettingsFragment in the fragment's child manager
        // under SetPasswordDialog.
        val set = frag.childFragmentManager.findFragmentByTag("SetPasswordDialog") as passwordlock.PasswordSettingsFragment
        val d = set.dialog as AlertDialog
        // setText with filter false sets the method without filtering or opening the drop-down.
        d.findViewById<android.widget.AutoCompleteTextView>(R.id.autoCompleteTextViewMethod)!!.setText(app.getString(R.string.password), false)
        d.findViewById<EditText>(R.id.textInputEditTextPassword)!!.setText("4321")
        d.findViewById<EditText>(R.id.textInputEditTextPasswordConfirm)!!.setText("4321")
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // 1 is the stored method for a password, the same value StartTest seeds; the preference
        // summary then shows the method's label.
        assertEquals(1, prefs.getInt("passwordInputMethod", -1))
        assertEquals("4321", prefs.getString("password", null))
        assertFalse(d.isShowing)
        assertEquals(app.getString(R.string.password), frag.findPreference<Preference>("password")!!.summary)

        val launcher = Robolectric.buildActivity(LauncherActivity2::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        val lock = launcher.supportFragmentManager.findFragmentById(R.id.container) as LockScreenFragment
        // The launcher built after the change shows the password prompt at once.
        val prompt = (lock.childFragmentManager.findFragmentByTag("DialogFragmentInputPassword") as PasswordInputDialogFragment).dialog as AlertDialog
        assertTrue(prompt.isShowing)
        prompt.findViewById<EditText>(R.id.editTextLockPassword)!!.setText("4321")
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var started: Intent? = null
        // Up to 100 rounds: each idles, drains all started intents and keeps the one aimed at
        // my.Frank.Frank, then sleeps 50 ms; rounds after a hit do nothing.
        repeat(100) { if (started == null) { idle(); while (true) { val n = shadowOf(launcher).nextStartedActivity ?: break; if (n.component?.className == "my.Frank.Frank") started = n }; Thread.sleep(50) } }
        assertNotNull(started)
    }

    @Test
    fun passwordDialogKeepsTheMethodBiometricsCannotTakeAndClearsFixedErrors() {
        // A password method is already stored, so the dialog opens with password chosen.
        prefs.edit().putBoolean("firstOpenedAATask", false).putInt("passwordInputMethod", 1).putString("password", "4321").commit()
        val (_, frag) = settings()
        frag.findPreference<Preference>("password")!!.performClick()
        idle()
        val d = (frag.childFragmentManager.findFragmentByTag("SetPasswordDialog") as passwordlock.PasswordSettingsFragment).dialog as AlertDialog
        val method = d.findViewById<android.widget.AutoCompleteTextView>(R.id.autoCompleteTextViewMethod)!!
        // this device has no biometrics, so choosing them goes back to the method chosen before
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        // With biometrics unavailable, choosing them is undone: the field returns to password here
        // and, below, to do_not_use when that was chosen just before.
        method.setText(app.getString(R.string.bio_auth), false)
        idle()
        assertEquals(app.getString(R.string.password), method.text.toString())
        method.setText(app.getString(R.string.do_not_use), false)
        method.setText(app.getString(R.string.bio_auth), false)
        idle()
        assertEquals(app.getString(R.string.do_not_use), method.text.toString())
        // a mismatch shown on both fields goes once the confirmation is corrected
        method.setText(app.getString(R.string.password), false)
        // The password field keeps 4321, so 4322 in the confirmation is a mismatch and OK sets an
        // error on both layouts.
        d.findViewById<EditText>(R.id.textInputEditTextPasswordConfirm)!!.setText("4322")
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val layouts = listOf(R.id.textInputLayoutPassword, R.id.textInputLayoutPasswordConfirm).map { d.findViewById<TextInputLayout>(it)!! }
        assertTrue(layouts.all { it.isErrorEnabled })
        // Only the confirmation changes, and without a second OK press both errors are gone.
        d.findViewById<EditText>(R.id.textInputEditTextPasswordConfirm)!!.setText("4321")
        assertTrue(layouts.none { it.isErrorEnabled })
    }

    /** Types the hours into the reminder time dialog and confirms it. */
    private fun confirmHours(timeDialog: android.app.AlertDialog, hours: String) {
        // The hour NumberPicker's text field is found by the system id numberpicker_input; typing
        // into it sets the hours before OK.
        timeDialog.findViewById<android.widget.NumberPicker>(R.id.numberPickerHour)!!
            .findViewById<EditText>(android.content.res.Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"))!!.setText(hours)
        timeDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Opens the device calendar's default reminders, 10 and 60 minutes, with their list laid out. */
    private fun defaultReminders(): Triple<SettingDatabase, MyPreferenceFragment, AlertDialog> {
        // currentCalendar 1 selects the device calendar, whose default reminders the dialog edits.
        prefs.edit().putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 1).commit()
        val db = SettingDatabase.getInstance(app)!!
        // Two rows, 10 and 60, both with second argument 1.
        db.insertScheduleNotification(10, 1)
        db.insertScheduleNotification(60, 1)
        val (_, frag) = settings()
        frag.findPreference<Preference>("defaultNotificationTimeSchedule")!!.performClick()
        idle()
        val dlg = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dlg.findViewById<RecyclerView>(R.id.recyclerView)!!
        // measure(0, 0) passes UNSPECIFIED specs; a 1000 by 1000 layout then attaches the rows so
        // tests can read and click them.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        idle()
        return Triple(db, frag, dlg)
    }

    @Test
    fun deviceDefaultReminderRemovedByItsMark() {
        val (db, _, dlg) = defaultReminders()
        val list = dlg.findViewById<RecyclerView>(R.id.recyclerView)!!
        assertEquals(2, list.childCount)
        val mark = list.getChildAt(0).findViewById<ImageView>(R.id.actionIcon)
        assertTrue(mark.isShown)
        // The first row's mark removes it, but only OK writes the change; the 60 row is left, so
        // the rows are listed 10 then 60.
        mark.performClick()
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        db.getScheduleNotifications()!!.use {
            assertEquals(1, it.count)
            assertEquals(60, it.getInt(it.getColumnIndexOrThrow("time")))
        }
    }

    @Test
    fun deviceDefaultReminderEditedAfterAnEarlierRowIsRemoved() {
        val (db, frag, dlg) = defaultReminders()
        val list = dlg.findViewById<RecyclerView>(R.id.recyclerView)!!
        list.getChildAt(0).findViewById<ImageView>(R.id.actionIcon).performClick()
        // Removing a row changes the attached children, so the list is laid out again before the
        // remaining row, 60, is clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        idle()
        assertEquals(1, list.childCount)
        list.getChildAt(0).performClick()
        idle()
        val edit = (frag.childFragmentManager.findFragmentByTag("DialogFragmentSetNotification") as notify.reminder.ReminderTimeDialog).dialog as android.app.AlertDialog
        // Two hours confirm as 120 in the time column, replacing the 60 row rather than adding
        // one.
        confirmHours(edit, "2")
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        db.getScheduleNotifications()!!.use {
            assertEquals(1, it.count)
            assertEquals(120, it.getInt(it.getColumnIndexOrThrow("time")))
        }
    }

    @Test
    fun deviceDefaultEmailReminderKeepsItsTypeOnReopen() {
        prefs.edit().putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 1).commit()
        val (_, frag) = settings()
        frag.findPreference<Preference>("defaultNotificationTimeSchedule")!!.performClick()
        idle()
        val dlg = ShadowDialog.getLatestDialog() as AlertDialog
        // No rows are seeded here; the add button opens ReminderTimeDialog under
        // DialogFragmentSetNotification.
        dlg.findViewById<android.widget.Button>(R.id.buttonAdd)!!.performClick()
        idle()
        val add = frag.childFragmentManager.findFragmentByTag("DialogFragmentSetNotification") as notify.reminder.ReminderTimeDialog
        val addDlg = add.dialog as android.app.AlertDialog
        addDlg.findViewById<android.view.View>(R.id.buttonEmail)!!.performClick()
        confirmHours(addDlg, "2")
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        // A second settings activity reads the saved row back; its summary and its list row both
        // keep the Email type.
        val (_, again) = settings()
        val pref = again.findPreference<Preference>("defaultNotificationTimeSchedule")!!
        assertEquals("2 hours before (Email)", pref.summary.toString())
        pref.performClick()
        idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<RecyclerView>(R.id.recyclerView)!!
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        idle()
        assertEquals("2 hours before (Email)", androidx.databinding.DataBindingUtil.getBinding<app.binding.ItemNotificationForEditBinding>(list.getChildAt(0))!!.timeText.text.toString())
    }

    @Test
    fun reminderTimeDialogRecreatedWithoutItsCallerCloses() {
        prefs.edit().putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 1).commit()
        // The controller is kept so the activity can be recreated as on rotation.
        val controller = Robolectric.buildActivity(MyPreferenceActivity::class.java).setup()
        idle()
        val frag = controller.get().supportFragmentManager.findFragmentById(R.id.container) as MyPreferenceFragment
        frag.findPreference<Preference>("defaultNotificationTimeSchedule")!!.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<android.widget.Button>(R.id.buttonAdd)!!.performClick()
        idle()
        assertNotNull(frag.childFragmentManager.findFragmentByTag("DialogFragmentSetNotification"))
        // rotated: the system rebuilds the dialog without the list it was to add to, so it must not stay with an OK that adds nothing
        controller.recreate()
        idle()
        val again = controller.get().supportFragmentManager.findFragmentById(R.id.container) as MyPreferenceFragment
        // After recreation no DialogFragmentSetNotification is left in the new fragment's child
        // manager.
        assertNull(again.childFragmentManager.findFragmentByTag("DialogFragmentSetNotification"))
    }

    @Test
    fun calendarListShowsAndHidesACalendar() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // Mode 0 is Context.MODE_PRIVATE, the same file the other helpers use.
        app.getSharedPreferences("preference", 0).edit().putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 0).commit()
        val provider = Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        provider.db.execSQL("insert into calendars values(1, 'Work', -16776961, null, 1, 'me@example.com', 'com.google', 700, 1, 'me@example.com', 'UTC')")
        // The openShowCalendarAndColorLayout extra makes Frank show CalendarSettingsFragment, as
        // the single() lookup below requires.
        val frank = Robolectric.buildActivity(Frank::class.java, Intent(app, Frank::class.java).putExtra("openShowCalendarAndColorLayout", true)).setup().get()
        idle()
        val f = frank.supportFragmentManager.fragments.filterIsInstance<CalendarSettingsFragment>().single()
        val list = f.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, list.adapter!!.itemCount)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        val box = list.getChildAt(0).findViewById<CheckBox>(R.id.checkBox)
        assertEquals("Work", box.text.toString())
        // The calendar inserted with _id 1 is listed by its name, Work, and starts checked.
        assertTrue(box.isChecked)
        box.performClick()
        idle()
        // Unchecking hides it in both stores: the provider's calendars row and SettingDatabase's
        // getShowCalendar row for id 1 both read visible 0.
        provider.db.rawQuery("select visible from calendars where _id = 1", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        SettingDatabase.getInstance(app)!!.getShowCalendar(1)!!.use { it.moveToFirst(); assertEquals(0, it.getInt(it.getColumnIndexOrThrow("visible"))) }
    }
}
