/*
 * Listens for app reinstall, boot, and date, time or time-zone changes. On any of these it
 * enqueues one WorkerForBootOrReinstall under the unique name "bootOrReinstall", and every other
 * action is only logged.
 */
package my.renvoVel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.log.Logger

class ReceiverForBootOrDateTimeChanged : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The action may be null, and the constant-first comparisons below simply fail for it.
        val action = intent.action

        Logger.tag("sdfgdswert").debug("ReceiverForBootOrDateTimeChanged onReceive() action: $action")

        // Check for any trigger
        if (
            Intent.ACTION_MY_PACKAGE_REPLACED == action || // reinstall the app
            Intent.ACTION_BOOT_COMPLETED == action ||
            Intent.ACTION_DATE_CHANGED == action ||
            Intent.ACTION_TIME_CHANGED == action ||
            Intent.ACTION_TIMEZONE_CHANGED == action
        ) {
            // With REPLACE, several triggers arriving close together, such as a time change
            // followed by a time-zone change, cancel any pending run, so only the latest run
            // completes.
            val workRequest = OneTimeWorkRequestBuilder<WorkerForBootOrReinstall>().build()

            // Enqueue unique work to avoid duplicates
            WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
                "bootOrReinstall",
                ExistingWorkPolicy.REPLACE,
                workRequest
            )
        }
    }
}
