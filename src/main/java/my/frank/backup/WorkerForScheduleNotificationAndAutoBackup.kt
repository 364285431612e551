package my.frank.backup

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.backup.AutoBackupHelper
import app.calendar3.startBackgroundTask

/** This worker is for
 *
 * 1. Run AutoBackup
 * 2. Schedule notification by calling [startBackgroundTask]
 */
class WorkerForScheduleNotificationAndAutoBackup(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * Notifications are scheduled before the backup, so they are set up even if the backup call
     * that follows throws.
     */
    override suspend fun doWork(): Result {
        startBackgroundTask(applicationContext)
        // run AutoBackup
        AutoBackupHelper.runAutoBackup(applicationContext)

        // Once the backup call returns, success is reported whatever it did, so no retry is
        // requested.
        return Result.success()
    }
}
