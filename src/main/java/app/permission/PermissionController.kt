/*
 * Requests the calendar permissions, plus notifications on Android 13 and later, then checks the
 * exact-alarm permission and finally runs the caller's callback. requestPermissions either
 * launches the permission request or, when nothing is left to ask for, records the starting
 * calendar choice on first run and moves on to proceedWithAlarms. proceedWithAlarms runs the
 * callback directly unless the device is Android 12 or later and exact alarms are not allowed; in
 * that case a non-cancelable dialog offers the system settings page or Close. The shown dialog is
 * kept so the owner can dismiss it with dismissDialog.
 */
package app.permission

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.provider.CalendarContract
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import my.Frank.R

/**
 * カレンダーやアラームに関するパーミッションの要求、および状態の確認を担うクラス。
 */
class PermissionController(
    private val activity: Activity,
    private val permissionLauncher: ActivityResultLauncher<Array<String>>,
    private val scheduleExactAlarmLauncher: ActivityResultLauncher<Intent>,
    private var callback: (() -> Unit)?
) {
    /**
     * Holds the last exact-alarm dialog shown, for dismissDialog.
     */
    private var alertDialog: AlertDialog? = null
    private val resources: Resources = activity.resources
    private val prefs: SharedPreferences = activity.getSharedPreferences("preference", Context.MODE_PRIVATE)

    /**
     * 端末内のカレンダー数をカウントする。
     */
    private fun countCalendars(): Int {
        val projection = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
        )

        // Counts calendars whose ownerAccount lacks "holiday" or is null.
        val selection = "ownerAccount NOT LIKE '%holiday%' OR ownerAccount IS NULL"
        val cursor = activity.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            projection,
            selection,
            null,
            null
        )

        // A null cursor counts as zero calendars.
        val count = cursor?.count ?: 0
        cursor?.close()
        return count
    }

    /**
     * 必要なパーミッションをリクエストする。
     */
    fun requestPermissions() {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.POST_NOTIFICATIONS
            )
        } else {
            arrayOf(
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
            )
        }

        // A permission counts as handled if it is granted or if the system wants a rationale shown
        // for it.
        val hasAllPermissions = permissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
        }

        if (!hasAllPermissions) {
            var permissionsToRequest = arrayOf<String>()
            for (permission in permissions) {
                // Every permission for which no rationale is due is requested again, whether it is
                // granted or not; those still awaiting a rationale are left out.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    permissionsToRequest += permission
                }
            }
            permissionLauncher.launch(permissionsToRequest)
        } else {
            // Runs only on the first pass: "currentCalendar" becomes 1 when READ_CALENDAR is
            // granted and at least one calendar is counted, and 0 otherwise, and then the flag is
            // cleared.
            if (prefs.getBoolean("firstOpenedAATask", true)) {
                val editor = prefs.edit()
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    if (countCalendars() > 0) {
                        editor.putInt("currentCalendar", 1)
                    } else {
                        editor.putInt("currentCalendar", 0)
                    }
                } else {
                    editor.putInt("currentCalendar", 0)
                }
                editor.putBoolean("firstOpenedAATask", false)
                editor.apply()
            }
            proceedWithAlarms()
        }
    }

    /**
     * アラーム権限の確認を行い、適切なダイアログを表示する。
     */
    fun proceedWithAlarms() {
        // Below Android 12 the exact-alarm check is skipped, and the callback runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasExactAlarmPermission()) {
            showExactAlarmDialog()
        } else {
            callback?.invoke()
        }
    }

    /**
     * 表示されている可能性のあるダイアログを閉じる。
     */
    fun dismissDialog() {
        alertDialog?.dismiss()
    }

    /**
     * アラーム権限を持っているかどうかを返す。
     */
    fun hasExactAlarmPermission(): Boolean {
        val alarmManager = activity.getSystemService(Activity.ALARM_SERVICE) as AlarmManager
        return alarmManager.canScheduleExactAlarms()
    }

    /**
     * 正確なアラーム権限を要求するダイアログを表示する。
     */
    fun showExactAlarmDialog() {
        // When exact alarms are already allowed, no dialog is shown and the callback is not
        // invoked here.
        if (!hasExactAlarmPermission()) {
            // Create an alert dialog with options to set or close.
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
                .setTitle(resources.getString(R.string.need_alarm_and_reminder_permission))
                .setMessage(resources.getString(R.string.need_alarm_and_reminder_permission_description))
                .setCancelable(false)
                .setPositiveButton(R.string.set, null)
                .setNegativeButton(R.string.close) { dialog, id ->
                    callback?.invoke()
                    // Close is the only way out besides the settings button, since the dialog is
                    // not cancelable, and it runs the callback first.
                    dialog.dismiss()
                }
            // Show the dialog
            val shownDialog = builder.show()
            // Override the positive button click behavior
            shownDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                val intent = Intent(
                    Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                    Uri.parse("package:${shownDialog.context.packageName}")
                )
                scheduleExactAlarmLauncher.launch(intent)
            }
            // Kept so dismissDialog can close it, for example while the settings screen returns
            // its result.
            alertDialog = shownDialog
        }
    }
}
