/*
 * Runs a queued weekly-widget action in the background. For each widget ID in the input data, it
 * moves the stored year and week to today, one week back or one week forward. It writes them
 * through the weekly theme DAO and then redraws that widget. A plain update action only redraws.
 */
package my.appWidget.weekly

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import my.db.MyRoomDatabase
import app.schedule.ScheduleWeeklyTheme
import widget.updateWeeklyWidgets
import java.util.Calendar

class WorkerUpdateAppWidgetWeekly(rawContext: Context, workerParameters: WorkerParameters): CoroutineWorker(rawContext, workerParameters) {
  private val appContext: Context = rawContext

	/**
	 * Applies the date navigation or update action from the input data to each given widget
	 */
	override suspend fun doWork(): Result {
		// Shadows the field with its application context, and every database and redraw call below
		// uses this value.
		val appContext = appContext.applicationContext
		val intentAction: String? = inputData.getString("intentAction")
    
    // No ID array in the input means there is nothing to do. This is still reported as success, so
    // WorkManager does not retry it.
    val appWidgetIds: IntArray = inputData.getIntArray("appWidgetIds") ?: return Result.success()
		for (appWidgetId in appWidgetIds) {
			// A null action or one outside these four cases leaves the widget untouched.
			when (intentAction) {
				"my.appWidget.action.TODAY" -> {
					val calendar = Calendar.getInstance()
					val database: MyRoomDatabase = MyRoomDatabase.getDatabase(appContext)
					database.getWeeklyThemeDao().updateYearAndWeek(calendar.weekYear, calendar[Calendar.WEEK_OF_YEAR], appWidgetId)
					appContext.updateWeeklyWidgets(intArrayOf(appWidgetId))
				}
				
				"my.appWidget.action.PREVIOUS_DATE" -> {
					val calendar = Calendar.getInstance()
					val database: MyRoomDatabase = MyRoomDatabase.getDatabase(appContext)
					var continuationTheme: ScheduleWeeklyTheme? = database.getWeeklyThemeDao().getByAppWidgetId(appWidgetId)
					// With no stored theme, the calendar stays at today, so the write below stores
					// the current week instead of stepping.
					if (continuationTheme != null) {
						calendar[Calendar.YEAR] = continuationTheme.selectedYear
						calendar[Calendar.WEEK_OF_YEAR] = continuationTheme.selectedWeekOfYear
						calendar.add(Calendar.WEEK_OF_YEAR, -1)
					}
					// calendar.weekYear is written rather than YEAR so that the pair stays
					// consistent across a year boundary. Going back from week 1 lands in the last
					// week of the preceding week-year, and weekYear reports that year.
					database.getWeeklyThemeDao().updateYearAndWeek(calendar.weekYear, calendar[Calendar.WEEK_OF_YEAR], appWidgetId)
					appContext.updateWeeklyWidgets(intArrayOf(appWidgetId))
				}
				
				"my.appWidget.action.NEXT_DATE" -> {
					val calendar = Calendar.getInstance()
					val database: MyRoomDatabase = MyRoomDatabase.getDatabase(appContext)
					val continuationTheme: ScheduleWeeklyTheme? = database.getWeeklyThemeDao().getByAppWidgetId(appWidgetId)
					if (continuationTheme != null) {
						calendar[Calendar.YEAR] = continuationTheme.selectedYear
						calendar[Calendar.WEEK_OF_YEAR] = continuationTheme.selectedWeekOfYear
						calendar.add(Calendar.WEEK_OF_YEAR, +1)
					}
					database.getWeeklyThemeDao().updateYearAndWeek(calendar.weekYear, calendar[Calendar.WEEK_OF_YEAR], appWidgetId)
					appContext.updateWeeklyWidgets(intArrayOf(appWidgetId))
				}
				
				AppWidgetManager.ACTION_APPWIDGET_UPDATE -> {
					appContext.updateWeeklyWidgets(intArrayOf(appWidgetId))
				}
				
			}
		}
		return Result.success()
	}
	
 
}
