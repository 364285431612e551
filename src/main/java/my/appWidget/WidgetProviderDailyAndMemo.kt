/*
 * Keeps the daily-and-memo home-screen widgets in step with their stored data and background
 * refresh work. An update broadcast queues a background update through
 * enqueueDailyAndMemoWidgetUpdate and also rebuilds the widgets at once. That rebuild goes through
 * WidgetUpdater when it reports ready, and otherwise calls updateWidgets on the IO dispatcher. Any
 * broadcast that carries a single valid widget id is also passed to WidgetUpdater with its action.
 * Deleting widgets clears each one's rows from SettingDatabase and cancels the unique update work
 * when no widget of this provider is left, while onEnabled schedules updates for every current id.
 */
package my.appWidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.work.WorkManager
import calendar.enqueueDailyAndMemoWidgetUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.db.SettingDatabase
import app.widget.WidgetUpdater
import widget.updateWidgets

class WidgetProviderDailyAndMemo : AppWidgetProvider() {
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        val remainingIds = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, WidgetProviderDailyAndMemo::class.java))
        // True when every id still registered is among those being deleted, or none remain; for
        // example, remaining [4, 7] with deleted [7] keeps the work running, since 4 survives.
        if (remainingIds.none { it !in appWidgetIds }) {
            WorkManager.getInstance(context).cancelUniqueWork("updateAppWidgetDailyAndMemo")
        }

        appWidgetIds.forEach { appWidgetId ->
            refreshWidgetData(context, appWidgetId)
        }
    }

    /**
     * Removes the widget's stored row, its daily and monthly schedules and its custom theme, all
     * keyed by appWidgetId.
     */
    private fun refreshWidgetData(context: Context, appWidgetId: Int) {
        var db: SettingDatabase?
        db = SettingDatabase.getInstance(context)
        // getInstance may give null here; then every delete is skipped and nothing is thrown.
        db?.deleteAppWidget(appWidgetId)
        db?.deleteDailySchedule(appWidgetId)
        db?.deleteMonthlySchedule(appWidgetId)
        db?.deleteCustomTheme(appWidgetId)
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)

        context?.let { ctx ->
            val appWidgetManager = AppWidgetManager.getInstance(ctx)
            val thisWidget = ComponentName(ctx, WidgetProviderDailyAndMemo::class.java)
            val allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
            WidgetUpdater.scheduleUpdate(ctx, allWidgetIds)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Super runs first so that AppWidgetProvider still dispatches the standard widget actions
        // to onUpdate, onDeleted, onEnabled and the rest; the forwarding below comes on top of
        // that.
        super.onReceive(context, intent)
        if (context == null)
            return
        if (intent == null)
            return

        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

        // Broadcasts that carry no single widget id stop here, after the base handling.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return
        }

        WidgetUpdater.requestWidgetUpdate(
            context,
            intArrayOf(appWidgetId),
            intent.action
        )
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // Queued before the direct rebuild below, and whether or not that rebuild goes through
        // WidgetUpdater.
        enqueueDailyAndMemoWidgetUpdate(context, appWidgetIds)

        // Without WorkManager the widgets are built here instead; onUpdate runs on the main
        // thread, so that moves to the IO dispatcher.
        if (WidgetUpdater.isReady(context)) {
            WidgetUpdater.requestWidgetUpdate(context, appWidgetIds, AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        }
        else {
            CoroutineScope(Dispatchers.IO).launch {
                updateWidgets(context, appWidgetIds)
            }
        }
    }
}
