package app.calendar3

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageItemInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.log.Logger
import my.Frank.R

/**
 * Helpers for asking for one runtime permission and sending the user to the app's settings page.
 */
object PermissionRequester {

    /**
     * Retrieves whether the provided permission is granted or requests permission
     * with dialog to access settings app page if user disabled the permission.
     *
     * @param activity
     *
     * @param permission permission to request
     *
     * @param permissionLauncher app permission launcher
     *
     * @param deviceSettingLauncher device settings launcher
     *
     * @param needPermissionMsg message to show if permission needed but not granted
     *
     * @return
     * Whether the provided permission is granted at the device context
     */
    @JvmStatic
    fun requestPermissionOrOpenSettings(
        activity: Activity, permission: String,
        permissionLauncher: ActivityResultLauncher<String>,
        deviceSettingLauncher: ActivityResultLauncher<Intent>,
        needPermissionMsg: String
    ): Boolean {
        // Returns true only when the permission is already granted. Otherwise it returns false at
        // once, and any grant arrives later through a launcher.
        return when {
            ContextCompat.checkSelfPermission( // checks if is already granted 
                activity, permission
            ) == PackageManager.PERMISSION_GRANTED -> {
                true
            }

            else -> {
                Logger.tag("dghoiwethowet").log("ActivityCompat.shouldShowRequestPermissionRationale(activity, permission): "+ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                when{
                // When a rationale is due, a dialog leads to the app details page instead of the
                // system prompt.
                ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, permission
                ) -> { // the user has denied the permission before
                    val packageManager = activity.packageManager
                    var permissionInfo: PackageItemInfo? = null
                    // A NameNotFoundException leaves permissionInfo null, so the dialog is shown
                    // without a title.
                    try {
                        permissionInfo = packageManager.getPermissionInfo(permission, 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                    }

                    val permissionName = permissionInfo?.loadLabel(packageManager)
                    AlertDialog.Builder(activity).setTitle(permissionName).setMessage(needPermissionMsg)
                        .setPositiveButton(R.string.set) { di, i ->
                            openAppSettings(deviceSettingLauncher, activity, di, i)
                        }.setNegativeButton(R.string.cancel, null).show()
                }
                else ->{
                // Shows the system permission prompt; the result goes to permissionLauncher's
                // callback.
                permissionLauncher.launch(permission)
                } 
                }
                false
            }
        }
    }

    private fun openAppSettings(
        deviceSettingLauncher: ActivityResultLauncher<Intent>,
        activity: Activity, dialog: DialogInterface, which: Int
    ) {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The "package:" URI selects this app's own details page in Settings.
            data = Uri.parse("package:" + activity.packageName)
        }.also {
            deviceSettingLauncher.launch(it)
        }
    }

}
