/*
 * Runs once per midnight broadcast. It reschedules reminders starting from the beginning of the
 * current day, runs the auto backup, and then asks AutoBackupHelper to schedule the midnight alarm
 * again.
 */
package my.renvoVel

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.backup.AutoBackupHelper
import app.calendar3.clearTimeOfDay
import app.reminder.EventAlarmScheduler
import java.util.Calendar

class MidnightWorker(
    private val context: Context,
    workerParameters: WorkerParameters,
) : CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result {
        val appContext = context.applicationContext

        val reminderManager = EventAlarmScheduler()
        // Reschedule reminders from today's midnight
        val calendar = Calendar.getInstance()
        // Starts reminder scheduling from the day's start rather than the moment this job happens
        // to run.
        clearTimeOfDay(calendar)
        reminderManager.enqueueScheduleNextWorker(appContext, calendar)

        // Run auto backup
        AutoBackupHelper.runAutoBackup(appContext)

        // Schedule the midnight alarm again
        AutoBackupHelper.scheduleMidnightAlarm(appContext)
        // An exception from any earlier call fails the work, and it also skips the steps after it,
        // including the alarm scheduling.
        return Result.success()
    }

}
