/*
 * Runs LauncherActivity2 under Robolectric with the "preference" file seeded beforehand; the
 * stored keys decide what the launcher puts into R.id.container. CalendarSetupFragment appears
 * while firstOpenedAATask is unset, and LockScreenFragment once it is false. Each test writes its
 * keys with commit() before launch(), acts on the fragment, and then waits through startedMain for
 * the intent that opens my.Frank.Frank.
 */
package my.frank

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.CalendarContract
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.calendar.setup.CalendarSetupFragment
import calendarprovider.CalendarProviderStandIn
import dialog.PasswordInputDialogFragment
import my.Frank.R
import my.db.TestDatabases
import my.frank.launcher.LauncherActivity2
import my.frank.lock.LockScreenFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast

/** The start (J1): first run shows the calendar setup, later runs the app lock, then the main activity opens. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("preference", Context.MODE_PRIVATE)

    @After
    fun closeDatabases() = TestDatabases.reset()

    /**
     * setup() takes the activity through create, start and resume; idling the main looper
     * afterwards runs what it posted while starting, so the container holds its fragment before a
     * test looks.
     */
    private fun launch() = Robolectric.buildActivity(LauncherActivity2::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /** The main activity that the launcher starts, waiting for its background hand-off; null when none starts. */
    private fun startedMain(activity: LauncherActivity2, tries: Int = 100): Intent? {
        // Each try idles the main looper, drains every recorded start and returns the first one
        // aimed at my.Frank.Frank; other starts are popped and dropped. The default 100 tries with
        // 50 ms sleeps wait at least 5 s, while tries = 5 gives about a quarter second to show
        // that nothing starts.
        repeat(tries) {
            shadowOf(Looper.getMainLooper()).idle()
            while (true) {
                val next = shadowOf(activity).nextStartedActivity ?: break
                if (next.component?.className == "my.Frank.Frank") return next
            }
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun firstRunShowsSetupThenTheMainScreen() {
        // Exact alarms and the calendar and notification permissions are in place before launch,
        // and firstOpenedAATask is left unset for the first-run path.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.POST_NOTIFICATIONS)
        // the device's calendar provider holds one calendar
        Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY).db
            .execSQL("insert into calendars values(1, 'Work', -16776961, null, 1, 'me@example.com', 'com.google', 700, 1, 'me@example.com', 'UTC')")
        val activity = launch()
        val setup = activity.supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(setup is CalendarSetupFragment)
        setup!!.requireView().findViewById<android.view.View>(R.id.buttonProceed).performClick()
        val started = startedMain(activity)!!
        // Compares the whole flags value: exactly FLAG_ACTIVITY_CLEAR_TOP, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.flags)
        assertTrue(activity.isFinishing)
        // Both reads pass a default unlike the expected value (true, -1), so they pass only if the
        // setup wrote the keys; 1 is the _id of the one inserted calendar.
        assertFalse(prefs.getBoolean("firstOpenedAATask", true))
        assertEquals(1, prefs.getInt("currentCalendar", -1)) // the device's calendars
    }

    @Test
    fun passwordLockRefusesAWrongPasswordAndOpensOnTheRightOne() {
        // Method 1 with password 1234 makes the launcher ask for the password.
        prefs.edit().putBoolean("firstOpenedAATask", false).putInt("passwordInputMethod", 1).putString("password", "1234").commit()
        val activity = launch()
        val lock = activity.supportFragmentManager.findFragmentById(R.id.container) as LockScreenFragment
        val dialog = (lock.childFragmentManager.findFragmentByTag("DialogFragmentInputPassword") as PasswordInputDialogFragment).dialog as AlertDialog
        val input = dialog.findViewById<EditText>(R.id.editTextLockPassword)!!
        input.setText("9999")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // A wrong entry shows a toast, keeps the dialog open and starts nothing over five short
        // tries.
        assertNull(startedMain(activity, tries = 5))
        input.setText("1234")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("my.Frank.Frank", startedMain(activity)!!.component!!.className)
    }

    @Test
    fun withoutALockTheMainScreenOpensAtOnce() {
        // Only firstOpenedAATask is written and no password method: the lock fragment still fills
        // the container but opens the main activity without input.
        prefs.edit().putBoolean("firstOpenedAATask", false).commit()
        val activity = launch()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is LockScreenFragment)
        assertEquals("my.Frank.Frank", startedMain(activity)!!.component!!.className)
    }
}
