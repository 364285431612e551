/*
 * Finds the next alarm time after a given start and sets an alarm-clock alarm that fires
 * EventNotificationBroadcastReceiver with that time. That receiver shows the notifications and
 * enqueues this worker again one minute later, so each run sets up only the following one. If no
 * next time is found, or exact alarms are not allowed, no alarm is set and the chain stops, yet
 * the work still reports success.
 */
package my.frank.notification.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.reminder.EventAlarmScheduler
import java.util.Calendar

class ScheduleNextNotificationWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    companion object

    private val appContext = context

    override suspend fun doWork(): Result {
        val applicationContext = appContext.applicationContext
        val notifyNotificationManager = EventAlarmScheduler()
        val startDateTimeInMillis = inputData.getLong(
            "startDateTimeInMillis",
            -1L
        )

        // -1 marks a missing start time and fails the work without touching any alarm.
        if (startDateTimeInMillis == -1L) {
            return Result.failure()
        }

        val currentTime = Calendar.getInstance().apply {
            this.timeInMillis = startDateTimeInMillis
        }

        // Null means there is nothing to schedule after currentTime.
        val newAlarmTimeInMillis =
            notifyNotificationManager.findNextAlarmTime(applicationContext, currentTime)
        // 排程下一次通知
        newAlarmTimeInMillis?.let {
            val alarmManager =
                applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(applicationContext, EventNotificationBroadcastReceiver::class.java)
                .apply {
                    putExtra(
                        "notificationTime",
                        it
                    )
                }
            // A fixed request code with FLAG_CANCEL_CURRENT cancels any earlier pending broadcast
            // with the same code and matching intent, so setting the alarm again replaces the
            // previous one instead of adding a second.
            val pendingIntent = PendingIntent.getBroadcast(
                applicationContext,
                8002,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // The second argument is the show intent; here it opens the app's launcher activity.
            val showIntent = PendingIntent.getActivity(
                applicationContext,
                8002,
                Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(applicationContext.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // Holds the trigger time and the show intent; the show intent is an activity
            // PendingIntent, so reusing code 8002 does not clash with the broadcast.
            val alarmClockInfo =
                AlarmManager.AlarmClockInfo(
                    newAlarmTimeInMillis,
                    showIntent
                )
            // From Android 12 on, exact alarms need permission; when canScheduleExactAlarms is
            // false, this branch sets nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setAlarmClock(alarmClockInfo, pendingIntent)
                }
            } else {
                alarmManager.setAlarmClock(alarmClockInfo, pendingIntent)
            }
        }

        return Result.success()
    }
}
