/*
 * Moves every monthly calendar widget back to the current month as a background job. It asks
 * AppWidgetManager for the ids of WidgetCalendar_44 widgets and rewrites the selected year and
 * month in their stored theme rows. Then it redraws all of them in one call.
 */
package my.appWidget.monthly

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import my.db.MyRoomDatabase
import my.frank.WidgetCalendar_44
import widget.updateMonthlyWidgets
import java.util.Calendar

class WorkerUpdateAppWidgetMonthlyForMidnight(private val context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
  /**
   * Database reads and writes run on the IO dispatcher.
   */
  override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
    val widgetTypeName = WidgetCalendar_44::class.java
    val widgetIds = AppWidgetManager.getInstance(applicationContext)
        .getAppWidgetIds(ComponentName(applicationContext, widgetTypeName))
    val result = if (widgetIds != null) {
      // Reset every monthly widget to the current month
      val tm = Calendar.getInstance().apply { set(Calendar.DATE, 1) }
      // The rows for all ids are fetched in one query, and ids without a row are still passed on
      // to be redrawn.
      val settings = MyRoomDatabase.getDatabase(applicationContext).getMonthlyThemeDao().getByAppWidgetIds(widgetIds)
      settings.forEach {
        it.selectedYear = tm.get(Calendar.YEAR)
        it.selectedMonth = tm.get(Calendar.MONTH) + 1
        MyRoomDatabase.getDatabase(applicationContext).getMonthlyThemeDao().update(it)
      }
      updateMonthlyWidgets(applicationContext, widgetIds)
    } else false
    // The Boolean from updateMonthlyWidgets decides success, and null ids give failure.
    if (result) Result.success() else Result.failure()
  }
}
