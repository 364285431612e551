/*
 * Broadcast receiver that reschedules event alarms through EventAlarmScheduler when it receives
 * its one custom action string.
 */
package my.frank

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.reminder.EventAlarmScheduler

class AlarmService : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action == "com.c_shock.broadcastAlarmService")
            EventAlarmScheduler().rescheduleAlarm(context)
    }
}
