/*
 * Entry activity that applies a launcher theme and hands startup to a LaunchController. The
 * controller calls back through LaunchAction, which relaunches Frank. Permission results for
 * request code 0 record the calendar choice in shared preferences before the controller is told.
 * On Android 12 and later, resuming with a relaunch pending while the controller's dialog is
 * showing also relaunches Frank.
 */
package my.frank

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import common.LaunchController
import database.AlarmDatabase
import my.Frank.R

@Suppress("unused")
class LauncherActivity: AppCompatActivity() {

    /**
     * Lazy, so the controller is built on first use in onCreate, after the activity exists.
     */
    private val controller: LaunchController by lazy {
        LaunchController(this, LaunchAction(this))
    }

    internal class LaunchAction(private val activity: LauncherActivity) : () -> Unit {

        override fun invoke() {
            launch()
        }

        fun launch() {
            relaunch(activity)
        }
    }

    private fun relaunchFrank() {
        val cursor = AlarmDatabase.getInstance(this)?.queryAlarms()
        cursor?.close()
        // The launching intent itself is redirected to Frank, so its extras travel with it;
        // CLEAR_TOP removes activities above an existing Frank instance.
        intent.setClass(this, Frank::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        // finish current
        finish()
    }

    @SuppressLint("ApplySharedPref")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the first window.
        setTheme(R.style.Theme_AppTheme_Launcher)
        super.onCreate(savedInstanceState)
        controller.start()
    }

    @SuppressLint("ApplySharedPref")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 0) {
            for (i in permissions.indices) {
                if (permissions[i] == Manifest.permission.READ_CALENDAR) {
                    // A denied read permission writes calendar 0 only when no choice is stored
                    // (-1), keeping any earlier choice; a grant always writes 1. Either write ends
                    // the scan.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        val preference = getSharedPreferences("preference", MODE_PRIVATE)
                        if (preference.getInt("currentCalendar", -1) == -1) {
                            val editor = preference.edit()
                            editor.putInt("currentCalendar", 0)
                            // commit writes synchronously, which the ApplySharedPref suppression
                            // permits, so the value is stored before the controller continues.
                            editor.commit()
                            break
                        }
                    } else {
                        val preference = getSharedPreferences("preference", MODE_PRIVATE)
                        val editor = preference.edit()
                        editor.putInt("currentCalendar", 1)
                        editor.commit()
                        break
                    }
                }
            }
            val preference = getSharedPreferences("preference", MODE_PRIVATE)
            if (preference.getBoolean("firstOpenedAATask", true)) {
                val editor2 = preference.edit()
                editor2.putBoolean("firstOpenedAATask", false)
                editor2.commit()
            }
            controller.onPermissionsResult()
        }
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (controller.isRelaunchRequired()) {
                val dialog = controller.pendingDialog()
                if (dialog?.isShowing == true) relaunchFrank()
            }
        }
    }

    companion object {

        fun relaunch(activity: LauncherActivity) {
            activity.relaunchFrank()
        }
    }
}
