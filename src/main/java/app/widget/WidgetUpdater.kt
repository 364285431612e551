package app.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import my.appWidget.WidgetProviderDailyAndMemo
import my.appWidget.dailyAndMemo.WorkerUpdateAppWidgetDailyAndMemo
import my.appWidget.monthly.WorkerUpdateAppWidgetMonthly
import my.appWidget.weekly.WeeklyAppWidgetProvider
import my.appWidget.weekly.WorkerUpdateAppWidgetWeekly
import my.appWidget.yearly.AppWidgetProviderYearly
import my.appWidget.yearly.WorkerUpdateAppWidgetYearly
import my.frank.WidgetCalendar_44

/**
 * Hands widget redraws and the widgets' button actions (TODAY, NEXT_DATE, PREVIOUS_DATE) to the
 * update worker of the provider each widget belongs to.
 */
object WidgetUpdater {
    /**
     * Unique work name (the one the provider's onDeleted cancels) and update worker, by provider
     * class name.
     */
    private val updateWorkers: Map<String, Pair<String, Class<out ListenableWorker>>> = mapOf(
        WidgetCalendar_44::class.java.name to
                ("updateAppWidgetMonthly" to WorkerUpdateAppWidgetMonthly::class.java),
        WidgetProviderDailyAndMemo::class.java.name to
                ("updateAppWidgetDailyAndMemo" to WorkerUpdateAppWidgetDailyAndMemo::class.java),
        WeeklyAppWidgetProvider::class.java.name to
                ("updateAppWidgetWeekly" to WorkerUpdateAppWidgetWeekly::class.java),
        AppWidgetProviderYearly::class.java.name to
                ("updateAppWidgetYearly" to WorkerUpdateAppWidgetYearly::class.java)
    )

    /**
     * True when WorkManager can take work: it is initialized, or WorkManager.getInstance(context)
     * initializes it on demand from the application's own configuration.
     */
    fun isReady(context: Context): Boolean =
        WorkManager.isInitialized() || context.applicationContext is Configuration.Provider

    /**
     * Redraws the widgets through their update worker.
     */
    fun scheduleUpdate(context: Context, appWidgetIds: IntArray?) {
        requestWidgetUpdate(context, appWidgetIds, AppWidgetManager.ACTION_APPWIDGET_UPDATE)
    }

    /**
     * Enqueues the update worker of each widget's provider with the input "intentAction" and
     * "appWidgetIds". The request is appended to the provider's unique work, so button taps run
     * one after another in the order they came. Ids of no known provider are skipped.
     */
    fun requestWidgetUpdate(context: Context, appWidgetIds: IntArray?, action: String?) {
        if (appWidgetIds == null) {
            return
        }
        val appWidgetManager = AppWidgetManager.getInstance(context)
        appWidgetIds.groupBy { appWidgetManager.getAppWidgetInfo(it)?.provider?.className }
            .forEach { (providerName, ids) ->
                val (workName, workerClass) = updateWorkers[providerName] ?: return@forEach
                val inputData = Data.Builder()
                    .putString("intentAction", action)
                    .putIntArray("appWidgetIds", ids.toIntArray())
                    .build()
                val request = OneTimeWorkRequest.Builder(workerClass).setInputData(inputData).build()
                WorkManager.getInstance(context)
                    .enqueueUniqueWork(workName, ExistingWorkPolicy.APPEND_OR_REPLACE, request)
            }
    }
}
