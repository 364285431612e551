/*
 * Handles a widget action passed in the job's input data for a list of monthly widget ids. For the
 * month-paging actions it loads the widget's stored theme row, changes its selected year and
 * month, and saves it. It then redraws that one widget through updateMonthlyWidgets; a plain
 * update action only redraws.
 */
package my.appWidget.monthly

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import my.db.MyRoomDatabase
import widget.updateMonthlyWidgets
import java.util.Calendar

class WorkerUpdateAppWidgetMonthly(private val rawContext: Context, params: WorkerParameters) :
    CoroutineWorker(rawContext, params) {

  override suspend fun doWork(): Result {
    val appContext by lazy { rawContext.applicationContext }
    val action = inputData.getString("intentAction")
    // With no id array there is nothing to do, and the job still reports success.
    val widgetIds = inputData.getIntArray("appWidgetIds") ?: return Result.success()
    widgetIds.forEach { widgetId ->
      if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
        // A null or unrecognised action leaves the widget untouched.
        when (action) {
          AppWidgetManager.ACTION_APPWIDGET_UPDATE -> updateMonthlyWidgets(appContext, intArrayOf(widgetId))
          "my.appWidget.action.TODAY" -> {
            MyRoomDatabase.getDatabase(appContext).getMonthlyThemeDao().getByAppWidgetId(widgetId)?.also {
              val tm = Calendar.getInstance()
              it.selectedYear = tm.get(Calendar.YEAR)
              // Calendar.MONTH counts from 0, so the stored month runs from 1 to 12.
              it.selectedMonth = tm.get(Calendar.MONTH) + 1
              MyRoomDatabase.getDatabase(appContext).getMonthlyThemeDao().update(it)
            }
            // Runs even when no theme row exists for the id.
            updateMonthlyWidgets(appContext, intArrayOf(widgetId))
          }

          "my.appWidget.action.NEXT_DATE" -> {
            MyRoomDatabase.getDatabase(appContext).getMonthlyThemeDao().getByAppWidgetId(widgetId)?.also {
              // Wraps forward across years: month 12 becomes month 1 of the next year.
              it.selectedMonth++
              if (it.selectedMonth > 12) {
                it.selectedMonth = 1
                it.selectedYear++
              }
              MyRoomDatabase.getDatabase(appContext).getMonthlyThemeDao().update(it)
            }
            updateMonthlyWidgets(appContext, intArrayOf(widgetId))
          }

          "my.appWidget.action.PREVIOUS_DATE" -> {
            MyRoomDatabase.getDatabase(appContext).getMonthlyThemeDao().getByAppWidgetId(widgetId)?.also {
              // Wraps backward: month 1 becomes month 12 of the previous year.
              it.selectedMonth--
              if (it.selectedMonth <= 0) {
                it.selectedMonth = 12
                it.selectedYear--
              }
              MyRoomDatabase.getDatabase(appContext).getMonthlyThemeDao().update(it)
            }
            updateMonthlyWidgets(appContext, intArrayOf(widgetId))
          }
        }
      }
    }
    return Result.success()
  }
}
