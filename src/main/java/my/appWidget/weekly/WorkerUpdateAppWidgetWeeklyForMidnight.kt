/*
 * Resets every weekly widget to the current week. It lists all instances of
 * WeeklyAppWidgetProvider, rewrites each stored theme's year and week to today's week-year and
 * week, and then redraws them all. All of this runs on the IO dispatcher.
 */
package my.appWidget.weekly

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import my.db.MyRoomDatabase
import widget.updateWeeklyWidgets
import java.util.Calendar

class WorkerUpdateAppWidgetWeeklyForMidnight(context: Context, params: WorkerParameters): CoroutineWorker(context, params) {
  override suspend fun doWork(): Result {
    return withContext(Dispatchers.IO) action@{
      val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(applicationContext)
      val cnAppWidget = ComponentName(applicationContext, WeeklyAppWidgetProvider::class.java)
      val appWidgetIds = appWidgetManager.getAppWidgetIds(cnAppWidget) ?: return@action Result.success()
      
      // Update all to today date
      val calendar = Calendar.getInstance()
      // Widgets without a stored theme get no row here, so this loop skips them, but they are
      // still redrawn below.
      val themes = MyRoomDatabase.getDatabase(applicationContext).getWeeklyThemeDao().getByAppWidgetIds(appWidgetIds)
      for (continuationTheme in themes) {
        // Week-year is used rather than the calendar year because it matches WEEK_OF_YEAR in weeks
        // that straddle a year edge.
        continuationTheme.selectedYear = calendar.weekYear
        continuationTheme.selectedWeekOfYear = calendar[Calendar.WEEK_OF_YEAR]
        MyRoomDatabase.getDatabase(applicationContext).getWeeklyThemeDao().update(continuationTheme)
      }
      
      applicationContext.updateWeeklyWidgets(appWidgetIds)
      
      Result.success()
    }
  }
}
