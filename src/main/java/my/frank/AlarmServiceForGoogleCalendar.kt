/*
 * Broadcast receiver that answers calendar event-reminder broadcasts by rescheduling the app's
 * alarm through ScheduleUtils. It does nothing unless READ_CALENDAR is granted and the
 * "currentCalendar" preference is 1.
 */
package my.frank

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import logging.AppLogger
import util.ScheduleUtils
import java.util.Calendar

class AlarmServiceForGoogleCalendar : BroadcastReceiver() {
    @SuppressLint("ApplySharedPref")
    override fun onReceive(context: Context, intent: Intent) {
        AppLogger.write("onReceive")

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
            != PackageManager.PERMISSION_GRANTED
        )
            return

        val preference = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
        if (preference.getInt("currentCalendar", 0) != 1)
            return

        AppLogger.write("first con clear, action: ${intent.action}")
        val currentTime = Calendar.getInstance()
        // Truncating to the minute debounces repeats: at 10:15:40 the stamp is 10:15:00, a second
        // broadcast at 10:15:55 gives the same value, not a larger one, so it is skipped; one at
        // 10:16:05 goes through.
        currentTime[Calendar.SECOND] = 0
        currentTime[Calendar.MILLISECOND] = 0
        val lastReceivedTime = preference.getLong("lastReceivedTimeForAlarmServiceForRefreshGoogleCalendar", -1)
        if (CalendarContract.ACTION_EVENT_REMINDER == intent.action && lastReceivedTime < currentTime.timeInMillis) {
            // 연속 호출을 막기 위해
            AppLogger.write("알림 연속 호출을 막기 위해 현재 시간값이 최근 호출된 시간보다 클 경우")
            val editor = preference.edit()
            editor.putLong("lastReceivedTimeForAlarmServiceForRefreshGoogleCalendar", currentTime.timeInMillis)
            // commit writes synchronously, so the new stamp is persisted before scheduling starts;
            // this is why ApplySharedPref is suppressed.
            editor.commit()
            ScheduleUtils.scheduleAlarm(context, this)
        }
    }
}
