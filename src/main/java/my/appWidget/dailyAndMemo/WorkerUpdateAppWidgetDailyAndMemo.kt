/*
 * Carries out the widget actions passed to it as input data, one widget id at a time. The
 * intentAction string chooses between a plain redraw, moving a widget's stored daily date one day
 * forward or back, and resetting that date to today. Each date change is written with
 * updateDailyDate before updateWidgets redraws that widget. A saved date of -1 counts as today's
 * midnight. doWork returns success whether the ids are missing, the action is unknown or the dates
 * were changed.
 */
package my.appWidget.dailyAndMemo

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.calendar3.clearTimeOfDay
import my.db.SettingDatabase
import widget.updateWidgets
import java.util.Calendar

class WorkerUpdateAppWidgetDailyAndMemo(
    private val context: Context, workerParameters: WorkerParameters
): CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result {
        val intentAction = inputData.getString("intentAction")
        // Without an id array there is nothing to update, so the work ends at once as successful.
        val appWidgetIds = inputData.getIntArray("appWidgetIds") ?: return Result.success()
        for (appWidgetId in appWidgetIds) {
            when (intentAction) {
                "android.appwidget.action.APPWIDGET_UPDATE" -> {
                    updateWidgets(context, intArrayOf(appWidgetId))
                }
                "my.appWidget.action.NEXT_DATE" -> {
                    val db =  SettingDatabase.getInstance(context)
                    if (db != null) {
                        // use closes the cursor after the block; a widget with no row (count 0)
                        // gets no date change and no redraw.
                        db.getDailySchedules(appWidgetId)?.use { cursor ->
                            if (cursor.count > 0) {
                                var date = cursor.getLong(cursor.getColumnIndexOrThrow("date"))
                                // An unset date (-1) is replaced by today at midnight, so
                                // NEXT_DATE on such a widget stores tomorrow.
                                if (date == -1L) {
                                    val today = Calendar.getInstance()
                                    clearTimeOfDay(today)
                                    date = today.timeInMillis
                                }
                                val headerDate = Calendar.getInstance()
                                headerDate.timeInMillis = date
                                // Calendar.add rolls over months and years, e.g. 31 December plus
                                // one day gives 1 January of the next year.
                                headerDate.add(Calendar.DATE, 1)
                                SettingDatabase.getInstance(context)
                                    ?.updateDailyDate(appWidgetId, headerDate.timeInMillis)
                                updateWidgets(context, intArrayOf(appWidgetId))
                            }
                        }
                    }
                }
                "my.appWidget.action.PREVIOUS_DATE" -> {
                    val db =  SettingDatabase.getInstance(context)
                    if (db != null) {
                        db.getDailySchedules(appWidgetId)?.use { cursor ->
                            if (cursor.count > 0) {
                                var date = cursor.getLong(cursor.getColumnIndexOrThrow("date"))
                                if (date == -1L) {
                                    val today = Calendar.getInstance()
                                    clearTimeOfDay(today)
                                    date = today.timeInMillis
                                }
                                val headerDate = Calendar.getInstance()
                                headerDate.timeInMillis = date
                                // Same as NEXT_DATE but one day back, e.g. 1 March becomes the
                                // last day of February.
                                headerDate.add(Calendar.DATE, -1)
                                SettingDatabase.getInstance(context)?.
                                    updateDailyDate(appWidgetId, headerDate.getTimeInMillis())
                                updateWidgets(context, intArrayOf(appWidgetId))
                            }
                        }
                    }
                }
                "my.appWidget.action.TODAY" -> {
                    // TODAY writes without reading the current row first, so it replaces whatever
                    // date was stored.
                    val today = Calendar.getInstance()
                    clearTimeOfDay(today)
                    SettingDatabase.getInstance(context)?.updateDailyDate(appWidgetId, today.timeInMillis)
                    updateWidgets(context, intArrayOf(appWidgetId))
                }
            }
        }

        return Result.success()
    }
}
