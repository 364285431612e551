/*
 * A background worker that applies widget navigation actions to each stored yearly selection and
 * then redraws. It reads an action string and widget ids from its input data. For each id it
 * changes the theme row in the database and calls updateYearlyWidgets for that id alone. TODAY
 * resets to the current period, NEXT_DATE and PREVIOUS_DATE step the period, and the plain update
 * action only redraws.
 */
package my.appWidget.yearly

import android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import calendarutil.getPeriodRangeForCalendar
import widget.updateYearlyWidgets
import my.db.MyRoomDatabase
import java.util.Calendar

class WorkerUpdateAppWidgetYearly(private val context: Context, workerParameters: WorkerParameters): CoroutineWorker(context, workerParameters)
{
    override suspend fun doWork(): Result
    {
        val action = inputData.getString("intentAction")
        // With no ids in the input, the work ends as a success and nothing is redrawn.
        val ids = inputData.getIntArray("appWidgetIds") ?: return Result.success()
        for(it in ids)
            // A null or unrecognised action does nothing for that id, and the worker still reports
            // success.
            when(action)
            {
                "my.appWidget.action.TODAY" ->
                {
                    MyRoomDatabase.getDatabase(context).getYearlyThemeDao().findByAppWidgetId(it)?.apply{
                        // The pair gives the current year first and the period index second, both
                        // computed for the row's quarter mode.
                        val converted = getPeriodRangeForCalendar(Calendar.getInstance(), quarterMode)
                        selectedYear = converted.first
                        selectedQuarterIndex = converted.second
                        MyRoomDatabase.getDatabase(context).getYearlyThemeDao().update(this)
                    }
                    // The redraw runs even when no row exists for the id.
                    updateYearlyWidgets(context, intArrayOf(it))
                }

                "my.appWidget.action.NEXT_DATE", "my.appWidget.action.PREVIOUS_DATE" ->
                {
                    MyRoomDatabase.getDatabase(context).getYearlyThemeDao().findByAppWidgetId(it)?.apply{
                        // Mode 0 steps whole years. Mode 1 cycles the index through 0..1, and mode
                        // 2 cycles it through 0..3, carrying into the year. For example, mode 2 at
                        // index 3 with NEXT_DATE becomes index 0 and year+1, and mode 1 at index 0
                        // with PREVIOUS_DATE becomes index 1 and year−1. Any other mode leaves the
                        // row unchanged but still saves it.
                        when(quarterMode){
                            0 -> {
                                if(action == "my.appWidget.action.NEXT_DATE") selectedYear++
                                else selectedYear-- }
                            1 -> {
                                if(action == "my.appWidget.action.NEXT_DATE") {selectedQuarterIndex++
                                    if(selectedQuarterIndex > 1) {selectedQuarterIndex = 0;selectedYear++} }
                                else {selectedQuarterIndex--
                                    if(selectedQuarterIndex < 0) {selectedQuarterIndex = 1;selectedYear--} } }
                            2 -> {
                                if(action == "my.appWidget.action.NEXT_DATE") {selectedQuarterIndex++
                                    if(selectedQuarterIndex > 3) {selectedQuarterIndex = 0;selectedYear++} }
                                else {selectedQuarterIndex--
                                    if(selectedQuarterIndex < 0) {selectedQuarterIndex = 3;selectedYear--} } } }
                        MyRoomDatabase.getDatabase(context).getYearlyThemeDao().update(this)
                    }
                    updateYearlyWidgets(context, intArrayOf(it))
                }

                ACTION_APPWIDGET_UPDATE -> updateYearlyWidgets(context, intArrayOf(it))
            }

        // Success is returned once every id has been processed.
        return Result.success()
    }
}
