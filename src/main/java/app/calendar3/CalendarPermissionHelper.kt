/*
 * Checks the READ_CALENDAR permission for an activity. When it is missing, it either shows a
 * dialog that opens the app's system settings page or asks the system for the permission directly.
 * The method returns true only when the permission is already granted. Every other path returns
 * false after starting the dialog or the request, so the caller must check again later, in the
 * result for request code 1 or after the user comes back from settings.
 */
package app.calendar3

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import my.Frank.R
import my.frank.fileExplorer.view.DriveFileExplorerActivity

class CalendarPermissionHelper(private val activity: Activity) {

    /**
     * Checks if READ_CALENDAR permission is granted.
     * If not, shows rationale dialog or requests permission.
     *
     * @return true if permission is granted, meaning caller can proceed
     */
    fun checkCalendarPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.READ_CALENDAR
            )
        ) {
            val alertDialog = AlertDialog.Builder(activity)
                .setTitle(R.string.calendar_permission_is_required_for_drive_file_explorer)
                .setMessage(R.string.reason_of_request_calendar_permission_for_drive_file_explorer)
                .setPositiveButton(R.string.set, null)
                .setNegativeButton(R.string.cancel, null)
                .create()

            // The positive button exists only once the dialog is shown, so its listener is set
            // here. Setting it on the button replaces the default handler, so the dialog stays
            // open while settings launch.
            alertDialog.setOnShowListener {
                val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                positiveButton.setOnClickListener {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // The "package:" URI points the details screen at this app rather than at a
                    // general settings list.
                    intent.data = Uri.parse("package:" + activity.packageName)
                    (activity as? DriveFileExplorerActivity)?.setNeedsCalendarCheck(true)
                    activity.startActivity(intent)
                }
            }
            alertDialog.show()

        } else {
            // Request permission directly
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.READ_CALENDAR),
                1
            )
        }
        // Both the dialog and the request finish later, so the permission is not yet known here.
        return false
    }
}
