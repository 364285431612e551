/*
 * Re-arms alarms after boot or a clock change: AlarmRescheduler runs first, then the next alarm
 * time from AlarmScheduler sets or cancels a single wakeup broadcast.
 */
package my.Frank;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmInitReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
				|| intent.getAction().equalsIgnoreCase(
						Intent.ACTION_TIME_CHANGED)) {
			Log.d("AlertServiceA", "ALarmInitReceiver");

			AlarmRescheduler rescheduler = new AlarmRescheduler();
			rescheduler.reschedule(context);

			AlarmScheduler calendarLoader = new AlarmScheduler(false, context);
			long firstAlarmTime = calendarLoader.loadNextAlarm(context);
			Intent intentToFire = new Intent(context, AlarmService_Service.class);
			// The fixed request code with FLAG_UPDATE_CURRENT makes set replace any earlier
			// pending alarm and lets cancel match it.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					77856784, intentToFire,
					PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(context.ALARM_SERVICE);
			// -1 means there is no upcoming alarm, so the pending broadcast is cancelled.
			if (firstAlarmTime != -1) {
				alarmManager.set(AlarmManager.RTC_WAKEUP, firstAlarmTime,
						pendingIntent);
			} else {
				alarmManager.cancel(pendingIntent);
			}
		}
	}
}
