/*
 * Runs as a background job that stamps each daily-and-memo widget with today's date and redraws
 * it. It finds the widgets registered for WidgetProviderDailyAndMemo and stores the date for each
 * in the setting database. It then builds each widget's views off the main thread and hands them
 * to AppWidgetManager on the main thread.
 */
package my.appWidget.dailyAndMemo

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import my.appWidget.WidgetProviderDailyAndMemo
import my.db.SettingDatabase
import app.calendar3.clearTimeOfDay
import app.widget.DailyAndMemoWidgetBuilder
import app.widget.getWidgetIds
import java.util.Calendar

class WorkerUpdateAppWidgetDailyAndMemoForMidnight(context: Context,
                                                   params: WorkerParameters) : CoroutineWorker(context, params) {
  override suspend fun doWork(): Result = withContext(Dispatchers.Default) {
    val widgetProvider = WidgetProviderDailyAndMemo::class.java
    val widgetIds = getWidgetIds(applicationContext, widgetProvider)
    val today = Calendar.getInstance()
    clearTimeOfDay(today)
    val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
    val builder = DailyAndMemoWidgetBuilder()
    widgetIds.forEach { widgetId ->
      SettingDatabase.getInstance(applicationContext)?.updateDailyDate(widgetId, today.timeInMillis)
      val views = builder.buildWidgetViews(applicationContext, widgetId)
      // This is a child of withContext, so success is returned only after every main-thread update
      // has run.
      launch(Dispatchers.Main) {
        appWidgetManager.updateAppWidget(widgetId, views)
      }
    }
    Result.success()
  }
}
