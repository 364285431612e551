/*
 * A background WorkManager job that reads a notification time and an event type from its input
 * data. It collects the matching items through EventAlarmScheduler for that moment: calendar alert
 * items for type 0, due notifications for type 1. It then shows them.
 */
package my.frank.notification.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.reminder.EventAlarmScheduler
import java.util.Calendar

class NotifyNotificationWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    private val appContext = context

    override suspend fun doWork(): Result {
        // 在背景執行緒執行耗時作業
        val notificationTimeInMillis = inputData.getLong(
            "notificationTime",
            -1L
        )
        // A missing type defaults to 1, the upcoming-event path.
        val notificationType = inputData.getInt(
            "notificationEventType",
            1
        )

        // -1 marks a missing time, so a genuine time of -1 ms is also rejected; failure ends this
        // work without showing anything.
        if (notificationTimeInMillis == -1L) {
            return Result.failure()
        }

        val notificationManager = EventAlarmScheduler()

        val currentTime = Calendar.getInstance().apply {
            this.timeInMillis = notificationTimeInMillis
        }

        // 0: Google Calendar reminder, 1: upcoming event
        val notifications = when (notificationType) {
            0 -> {
                notificationManager.collectCalendarAlertItems(
                    appContext,
                    currentTime
                )
            }

            1 -> {
                notificationManager.collectDueNotifications(appContext, currentTime)
            }

            else -> {
                // Any other type collects nothing and still ends in success.
                null
            }
        }

        // Notifications are shown only when a collection ran, that is, only for type 0 or 1.
        notifications?.let {
            notificationManager.showNotifications(appContext, notifications)
        }
        return Result.success()
    }
}
