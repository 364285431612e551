package calendar

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import my.appWidget.WidgetProviderDailyAndMemo
import my.appWidget.weekly.WeeklyAppWidgetProvider
import my.appWidget.yearly.AppWidgetProviderYearly
import my.frank.WidgetCalendar_44
import java.util.Calendar

/**
 * Arms the monthly widgets' midnight refresh: at the next midnight WidgetCalendar_44 receives
 * ACTION_APPWIDGET_UPDATE, redraws its widgets and arms the next one from its onUpdate.
 * Request code 8000 and the action are the ones WidgetCalendar_44.cancelAlarm rebuilds.
 */
fun enqueueMonthlyWidgetUpdate(context: Context, appWidgetIds: IntArray?) {
    setMidnightUpdateAlarm(context, WidgetCalendar_44::class.java, 8000, appWidgetIds)
}

/**
 * Arms the daily-and-memo widgets' midnight refresh, the same way as the monthly one.
 */
fun enqueueDailyAndMemoWidgetUpdate(context: Context, appWidgetIds: IntArray?) {
    setMidnightUpdateAlarm(context, WidgetProviderDailyAndMemo::class.java, 8004, appWidgetIds)
}

/**
 * Arms the weekly widgets' midnight refresh, the same way as the monthly one.
 */
fun enqueueWeeklyWidgetUpdate(context: Context, appWidgetIds: IntArray?) {
    setMidnightUpdateAlarm(context, WeeklyAppWidgetProvider::class.java, 8005, appWidgetIds)
}

/**
 * Arms the yearly widgets' midnight refresh, the same way as the monthly one.
 */
fun enqueueYearlyWidgetUpdate(context: Context, appWidgetIds: IntArray?) {
    setMidnightUpdateAlarm(context, AppWidgetProviderYearly::class.java, 8006, appWidgetIds)
}

/**
 * With no widget to update nothing is armed. The broadcast carries every widget id placed for the
 * provider, so an update of one new widget does not drop the others from the midnight refresh.
 * FLAG_CANCEL_CURRENT replaces an alarm armed earlier; a plain RTC alarm waits until the device
 * is awake.
 */
private fun setMidnightUpdateAlarm(context: Context, provider: Class<out AppWidgetProvider>,
                                   requestCode: Int, appWidgetIds: IntArray?) {
    if (appWidgetIds == null || appWidgetIds.isEmpty()) {
        return
    }
    val appContext = context.applicationContext
    val allIds = AppWidgetManager.getInstance(appContext).getAppWidgetIds(ComponentName(appContext, provider))
    val intent = Intent(appContext, provider)
        .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allIds)
    val pendingIntent = PendingIntent.getBroadcast(appContext, requestCode, intent,
        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    val nextMidnight = Calendar.getInstance().apply {
        add(Calendar.DATE, 1)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    val alarm = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarm.set(AlarmManager.RTC, nextMidnight.timeInMillis, pendingIntent)
}
