/*
 * Refreshes the stored period of every yearly widget at midnight. For each widget id of
 * AppWidgetProviderYearly it loads that widget's theme row, recomputes the selected year and
 * quarter from today under the row's quarterMode, and saves the row. It then redraws all those ids
 * on Dispatchers.Default.
 */
package my.appWidget.yearly

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import calendarutil.getPeriodRangeForCalendar
import app.widget.getWidgetIds
import widget.updateYearlyWidgets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import my.db.MyRoomDatabase
import java.util.Calendar

class WorkerUpdateAppWidgetYearlyForMidnight(context: Context, params: WorkerParameters) :
  CoroutineWorker(context, params) {
  override suspend fun doWork() : Result = withContext<Result>(Dispatchers.Default) {
    val context = applicationContext
    val ids = getWidgetIds(context, AppWidgetProviderYearly::class.java)

    val calendarToday = Calendar.getInstance()
    Calendar.getInstance().add(Calendar.DATE, -1)

    for (widgetId in ids) {
      //get event for this widget from database
      val themeInfo = MyRoomDatabase.getDatabase(applicationContext).getYearlyThemeDao().findByAppWidgetId(widgetId)

      // Ids with no theme row are skipped here but are still passed to updateYearlyWidgets below.
      if (themeInfo != null) {
        val range = getPeriodRangeForCalendar(calendarToday, themeInfo.quarterMode)
        // The first value of the pair is stored as the year and the second as the quarter index.
        themeInfo.selectedYear = range.first
        themeInfo.selectedQuarterIndex = range.second

        //update to database
        MyRoomDatabase.getDatabase(applicationContext).getYearlyThemeDao().update(themeInfo)
      }
    }

    // Trigger widget update
    val success = updateYearlyWidgets(this@WorkerUpdateAppWidgetYearlyForMidnight.applicationContext, ids)
    // The worker's result depends only on the redraw, so rows already saved stay saved even on
    // failure.
    if (success) {
      Result.success()
    }
    else {
      Result.failure()
    }
  }
}
