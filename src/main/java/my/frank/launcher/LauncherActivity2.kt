/*
 * Acts as the entry screen. It picks a light or dark theme from the widget preference before the
 * window is built. It then shows either the calendar setup or the lock screen, depending on a
 * first-open flag. openMainActivity forwards the launching intent to Frank and closes this screen.
 */
package my.frank.launcher

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.binding.LauncherBinding
import my.frank.lock.LockScreenFragment
import my.Frank.R
import my.Frank.Frank
import app.calendar.setup.CalendarSetupFragment
import app.calendar3.getWidgetThemeFromPrefs

class LauncherActivity2 : AppCompatActivity() {
    private val binding by lazy {
        LauncherBinding.inflate(this.layoutInflater)
    }

    private val preferences: SharedPreferences by lazy {
        getSharedPreferences("preference", MODE_PRIVATE)
    }

    /**
     * replace leaves exactly one fragment in the container.
     */
    private fun LauncherActivity2.showFragment(isFirstOpen: Boolean) {
        if (isFirstOpen) {
            supportFragmentManager.beginTransaction().replace(binding.container.id, CalendarSetupFragment()).commit()
        } else {
            supportFragmentManager.beginTransaction().replace(binding.container.id, LockScreenFragment()).commit()
        }
    }

    fun openMainActivity() {
        val clickIntent: Intent? = intent

        if (clickIntent != null) {
            // Reuses the intent that launched this screen, so its extras and data carry over to
            // Frank; setFlags replaces any flags it had with CLEAR_TOP.
            clickIntent.setClass(this, Frank::class.java)
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            startActivity(clickIntent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme has to run before super.onCreate and setContentView for the inflated views to
        // pick up the theme; only the value 1 selects light, and any other value selects dark.
        val themePref: Int = getWidgetThemeFromPrefs(this)

        // 1: 라이트 테마
        if (themePref == 1) {
            setTheme(R.style.Theme_AppTheme_Launcher2_Light)
        } else {
            setTheme(R.style.Theme_AppTheme_Launcher_Dark)
        }

        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        // A missing key counts as a first open, so a new install shows the setup fragment.
        val isFirstOpen = preferences.getBoolean("firstOpenedAATask", true)
        showFragment(isFirstOpen)
    }
}
