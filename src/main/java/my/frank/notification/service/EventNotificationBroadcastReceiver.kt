/*
 * Handles the alarm that ScheduleNextNotificationWorker sets, which carries the target time in the
 * "notificationTime" extra. It records the current time and the intended time in the debug
 * database on a background coroutine. It then asks EventAlarmScheduler to show the notifications
 * for that time, with type 1. Finally it enqueues the search for the next alarm starting one
 * minute later, which keeps the alarm chain going.
 */
package my.frank.notification.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.calendar3.formatFullDateTime
import app.calendar3.formatMillisWithTime
import app.reminder.EventAlarmScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.db.debug.RoomDatabaseDebug
import java.util.Calendar

class EventNotificationBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && intent != null) {

            val applicationContext = context.applicationContext

            val notifyNotificationManager = EventAlarmScheduler()
            val currentTimeMillis = Calendar.getInstance().timeInMillis
            // If the extra is missing, the notification and the next search both anchor on the
            // current time.
            val notificationTimeMillis = intent.getLongExtra(
                "notificationTime",
                currentTimeMillis
            )
            // The logging is launched but not awaited, so it may finish after the scheduling
            // below; nothing after it depends on it. It reads the extra again with a default of
            // -1, so a missing extra is logged as -1 rather than as now.
            CoroutineScope(Dispatchers.Default).launch {
                RoomDatabaseDebug.getDatabase(applicationContext).getDebugDao().insertItem("EventNotificationBroadcastReceiver() currentTime: ${formatFullDateTime(context, Calendar.getInstance())}")
                RoomDatabaseDebug.getDatabase(applicationContext).getDebugDao().insertItem(
                    "EventNotificationBroadcastReceiver() notificationTime: ${
                        formatMillisWithTime(
                            context,
                            intent.getLongExtra(
                                "notificationTime",
                                -1L
                            )
                        )
                    }"
                )
            }


            // 1 is the value NotifyNotificationWorker treats as an upcoming-event notification.
            notifyNotificationManager.scheduleNotifyNotification(
                applicationContext,
                notificationTimeMillis,
                1,
            )

            // Starting the next search one minute after the handled time gives a strictly later
            // start: an alarm for 09:00 leads to a search from 09:01.
            val nextTime = Calendar.getInstance()
            nextTime.timeInMillis = notificationTimeMillis
            nextTime.add(Calendar.MINUTE, 1)

            notifyNotificationManager.enqueueScheduleNextWorker(applicationContext, nextTime)
        }
    }
}
