/*
 * Rebuilds time-dependent state after a boot, a reinstall or a clock change. It redraws calendar
 * widgets, reschedules reminders from the current moment, runs the auto backup, redraws all
 * widgets, and makes sure the midnight alarm is scheduled.
 */
package my.renvoVel

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.backup.AutoBackupHelper
import app.calendar3.updateAllCalendarWidgets
import app.calendar3.updateAllWidgets
import app.reminder.EventAlarmScheduler
import java.util.Calendar

class WorkerForBootOrReinstall(
    private val context: Context,
    workerParameters: WorkerParameters,
) : CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result {
        val reminderManager = EventAlarmScheduler()

        val appContext = applicationContext

        updateAllCalendarWidgets(appContext)

        // Refresh all reminders
        val calendar = Calendar.getInstance()
        // The time of day is not cleared here, unlike in MidnightWorker, so scheduling starts from
        // now.
        reminderManager.enqueueScheduleNextWorker(appContext, calendar)

        // Run auto backup
        AutoBackupHelper.runAutoBackup(appContext)

        // Update all widgets
        updateAllWidgets(applicationContext)

        // Ensure midnight alarm is scheduled
        AutoBackupHelper.scheduleMidnightAlarm(appContext)

        // An exception from any step fails the work and skips the steps after it, including the
        // midnight alarm.
        return Result.success()
    }
}
