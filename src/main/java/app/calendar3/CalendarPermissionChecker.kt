/*
 * Walks an activity through calendar permissions and then the exact alarm permission before
 * calling the callback. requestCalendarPermissions either asks the system for missing permissions
 * or, when none can be asked directly, records the first-start calendar choice in preferences and
 * calls checkExactAlarmThenContinue. That method runs the callback at once or, on SDK 31 and later
 * without exact alarm access, shows a dialog whose buttons only open the alarm settings page or
 * finish the activity.
 */
package app.calendar3

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.provider.CalendarContract
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import my.Frank.R

/**
 * Requests the calendar permissions and, from SDK 31 on, the exact alarm permission.
 */
class CalendarPermissionChecker(private val activity: Activity, private var callback: (() -> Unit)?) {

    private val resources: Resources = activity.resources
    private val preferences = activity.getSharedPreferences ( "preference", Context.MODE_PRIVATE )
    var alertDialog: AlertDialog? = null
        private set

    private fun countCalendars(): Int {

        val projection = arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)
        // Keeps calendars whose owner account does not contain "holiday", plus those that have no
        // owner account.
        val selection = "${CalendarContract.Calendars.OWNER_ACCOUNT} NOT LIKE '%holiday%'"+ " OR "+
                           "${CalendarContract.Calendars.OWNER_ACCOUNT} IS NULL"
        
        val cursor = activity.contentResolver.query( CalendarContract.Calendars.CONTENT_URI, projection, selection, null, null )
        
        var num = 0
        
        // A null cursor counts as zero calendars.
        if (cursor != null) {
            num=cursor.count
            cursor.close()
        }
        return num
    }


    private fun onQuitClicked(dialog: DialogInterface,which: Int) {
        activity.finish()
    }

    private fun onSettingsClicked(dialog: View) {
        val manageAppIntent = Intent()
        manageAppIntent.action = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
        activity.startActivity(manageAppIntent)
    }


    fun requestCalendarPermissions() {

        // The notification permission is added only when the SDK is exactly 33.
        val permissions = if( Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU )
                             arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.POST_NOTIFICATIONS )else
                             arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

        // True when some permission is missing and the system reports no rationale for it, for
        // example a permission never asked before.
        if (permissions.any {
                (ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
            }) {
            
            var permissionsToRequest = arrayOf<String>()
            
            // Permissions that have a rationale pending are left out of the request, which uses
            // request code 1.
            permissions.forEach { permission ->
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                    return@forEach
                permissionsToRequest = permissionsToRequest + permission
            }
            ActivityCompat.requestPermissions(activity, permissionsToRequest, 1)
        } else {

            // Runs once, because the flag defaults to true and is set to false below.
            if (preferences.getBoolean("firstOpenedAATask", true)) {
                val editor = preferences.edit()
                /* initial current calendar on the first start */
                if( ContextCompat.checkSelfPermission( activity, Manifest.permission.READ_CALENDAR ) == PackageManager.PERMISSION_GRANTED)
                {
                    // currentCalendar becomes 1 only when calendars can be read and at least one
                    // non-holiday calendar exists; every other case stores 0.
                    if (countCalendars() > 0 ) {
                        editor.putInt("currentCalendar", 1) 
                    } 
                    else {
                        editor.putInt("currentCalendar", 0) 
                    }
                }
                else {
                    editor.putInt("currentCalendar", 0) 
                }

                editor.putBoolean("firstOpenedAATask", false) 
                // commit writes synchronously, so the flag is stored before the exact alarm check
                // goes on.
                editor.commit()
            }

            checkExactAlarmThenContinue( )
        }
    }

    fun checkExactAlarmThenContinue( ) {
        // Below SDK 31 no grant is checked, so the callback runs directly.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasExactAlarmPermission( ) ) 
                showExactAlarmPermissionDialog( )
        else  callback?.let { it() }
    } 

    fun  hasExactAlarmPermission( ): Boolean = 
        (activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()
    
    fun  showExactAlarmPermissionDialog() {
        if ( !hasExactAlarmPermission( ) )
           // The dialog is built only while access is still missing and is kept in alertDialog; it
           // cannot be cancelled, and Quit finishes the activity.
           alertDialog = AlertDialog.Builder( activity ).setTitle(resources.getString(R.string.need_alarm_and_reminder_permission))
               .setMessage(resources.getString(R.string.need_alarm_and_reminder_permission_description)).setCancelable(false)
               .setPositiveButton(R.string.set, null).setNegativeButton(R.string.quit) {
                   dialog, which -> onQuitClicked(dialog, which)
               }.show().let {
                    // Setting the positive button's listener after show() replaces the default
                    // dismissing one, so the dialog stays open after the settings page is
                    // launched.
                    it.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { dialog -> onSettingsClicked(dialog) }
                    it
               }
    }
}
