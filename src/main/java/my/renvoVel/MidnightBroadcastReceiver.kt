/*
 * Turns the app's midnight broadcast into one MidnightWorker run under the unique work name
 * "midnight".
 */
package my.renvoVel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

class MidnightBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context, a null intent or any other action is ignored.
        if (context != null && intent != null && intent.action == "com.c_shock.MIDNIGHT") {
            // Because of REPLACE, a pending or running "midnight" job is cancelled and this new
            // request takes its place.
            val midnightWorkRequest = OneTimeWorkRequestBuilder<MidnightWorker>().build()

            // Enqueue unique work to avoid duplicates
            WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
                "midnight",
                ExistingWorkPolicy.REPLACE,
                midnightWorkRequest
            )
        }
    }
}
