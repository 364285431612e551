/*
 * Reacts to the calendar provider's EVENT_REMINDER broadcast by scheduling notifications of type 0
 * for the reminder's alarm time. It only does so when READ_CALENDAR is granted and
 * getCurrentCalendarType reports 1; in any other case the broadcast is ignored.
 */
package my.frank.notification.service

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import app.reminder.EventAlarmScheduler
import my.frank.schedule.common.util.getCurrentCalendarType

class GoogleCalendarEventReminderBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            val applicationContext = context.applicationContext
            if (intent?.action == CalendarContract.ACTION_EVENT_REMINDER &&
                applicationContext.checkSelfPermission(Manifest.permission.READ_CALENDAR) == android.content.pm.PackageManager.PERMISSION_GRANTED &&
                getCurrentCalendarType(context) == 1
                ) {
                val bundle = intent?.extras
                if (bundle != null) {
                    // Bundle.getLong returns 0 when "alarmTime" is absent, so a reminder without
                    // it schedules for time 0.
                    val notificationTimeMillis = bundle.getLong("alarmTime")
                    val notifyNotificationManager = EventAlarmScheduler()
                    // 0 is the value NotifyNotificationWorker treats as a Google Calendar
                    // reminder.
                    notifyNotificationManager.scheduleNotifyNotification(
                        applicationContext,
                        notificationTimeMillis,
                        0
                    )
                }
            }
        }
    }
}
