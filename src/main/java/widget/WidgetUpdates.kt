package widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import my.appWidget.dailyAndMemo.JobIntentServiceUpdateAppWidgetDailyAndMemo
import my.appWidget.monthly.JobIntentServiceUpdateAppWidgetMonthly2

/**
 * Hands the monthly widgets to their renderer service, JobIntentServiceUpdateAppWidgetMonthly2 (registered in the
 * manifest), which reads the ids from EXTRA_APPWIDGET_IDS. Every enqueue of that service uses job id 23457 (the
 * yearly renderer uses 23458, the daily one 23459). False when there are no ids to draw.
 */
fun updateMonthlyWidgets(context: Context, appWidgetIds: IntArray?): Boolean {
    if (appWidgetIds == null) {
        return false
    }
    enqueueRenderer(context, JobIntentServiceUpdateAppWidgetMonthly2::class.java.name, 23457, appWidgetIds)
    return true
}

/**
 * Hands the daily-and-memo widgets to their renderer service, JobIntentServiceUpdateAppWidgetDailyAndMemo, which
 * builds each widget's views from its stored settings and gives them to the widget host.
 */
fun updateWidgets(context: Context, appWidgetIds: IntArray?) {
    if (appWidgetIds == null) {
        return
    }
    JobIntentServiceUpdateAppWidgetDailyAndMemo.enqueueWork(
        context, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
    )
}

private fun enqueueRenderer(context: Context, service: String, jobId: Int, appWidgetIds: IntArray) {
    val intent = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
    JobIntentService.enqueueWork(context.applicationContext, ComponentName(context.packageName, service), jobId, intent)
}
