/*
 * Turns widget lifecycle and click broadcasts for the weekly widget into redraw requests. Size
 * changes, enabling and updates go to WidgetUpdater, or straight to updateWeeklyWidgets on an IO
 * coroutine when WidgetUpdater.isReady is false. Clicks that carry a single widget ID are
 * forwarded along with their action. Removing a widget deletes its cached images and its stored
 * weekly theme row, and cancels the unique work "updateAppWidgetWeekly" once no other instance
 * remains.
 */
package my.appWidget.weekly

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.work.WorkManager
import calendar.enqueueWeeklyWidgetUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.db.MyRoomDatabase
import app.widget.WidgetUpdater
import widget.getWidgetImagePath
import widget.updateWeeklyWidgets
import java.io.File

class WeeklyAppWidgetProvider: AppWidgetProvider() {
  /**
   * Removes both image variants for one widget and kind: the path built with the last argument
   * false and the path built with true. A missing file is skipped, and the result of delete is
   * ignored.
   */
  private fun deleteCachedFiles(context: Context, appWidgetId: Int, kind: String) {
    var filePath = getWidgetImagePath(context, appWidgetId, kind, false)
    val file = File(filePath)
    if (file.exists()) {
      file.delete()
    }
    filePath = getWidgetImagePath(context, appWidgetId, kind, true)
    val fileDark = File(filePath)
    if (fileDark.exists()) {
      fileDark.delete()
    }
  }

  override fun onAppWidgetOptionsChanged(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {
    super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    // Both values are nullable in this override, so only a real options bundle with a context
    // schedules a refresh, and only for this one widget.
    if (newOptions != null && context != null) {
      WidgetUpdater.scheduleUpdate(context, intArrayOf(appWidgetId))
    }
  }

  override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
    super.onDeleted(context, appWidgetIds)
    if (context != null && appWidgetIds != null) {
      val remainingIds = AppWidgetManager.getInstance(context)
        .getAppWidgetIds(ComponentName(context, WeeklyAppWidgetProvider::class.java))
      // True when every ID still registered is among those being deleted, or when none are left.
      // For example, with [5, 7] registered and [7] deleted, 5 remains and the work is kept. With
      // [7] registered and [7] deleted, the work is cancelled.
      if (remainingIds.none { it !in appWidgetIds }) {
        WorkManager.getInstance(context).cancelUniqueWork("updateAppWidgetWeekly")
      }

      for (appWidgetId in appWidgetIds) {
        deleteCachedFiles(context, appWidgetId, "view")
        deleteCachedFiles(context, appWidgetId, "contentView")

        deleteCachedFiles(context, appWidgetId, "header")
        deleteCachedFiles(context, appWidgetId, "cell")

        // Room refuses main-thread queries by default, so the row is deleted on the IO dispatcher.
        // The coroutine is not awaited, so onDeleted returns before the row is gone.
        CoroutineScope(Dispatchers.IO).launch {
          val database: MyRoomDatabase = MyRoomDatabase.getDatabase(context)
          database.getWeeklyThemeDao().deleteByAppWidgetId(appWidgetId)
        }
      }
    }
  }

  override fun onEnabled(context: Context?) {
    super.onEnabled(context)
    val applicationContext: Context? = context?.applicationContext

    applicationContext?.let {
      val appWidgetManager = AppWidgetManager.getInstance(it)
      val ids = appWidgetManager.getAppWidgetIds(ComponentName(it, WeeklyAppWidgetProvider::class.java))
      WidgetUpdater.scheduleUpdate(it, ids)
    }
  }

  override fun onReceive(context: Context?, intent: Intent?) {
    super.onReceive(context, intent)

    if (context != null && intent != null) {
      // 0 equals AppWidgetManager.INVALID_APPWIDGET_ID and is the default when the extra is
      // absent. The system update broadcast carries the plural EXTRA_APPWIDGET_IDS, so it stops
      // here instead of being forwarded in addition to onUpdate.
      val widgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)

      // Only intents aimed at a single widget are forwarded
      if (widgetId == 0) {
        return
      }

      WidgetUpdater.requestWidgetUpdate(context, intArrayOf(widgetId), intent.action)
    }
  }

  override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
    super.onUpdate(context, appWidgetManager, appWidgetIds)

    // This enqueue runs on every update whichever branch follows, and a null appWidgetIds is
    // passed on unchanged.
    enqueueWeeklyWidgetUpdate(context, appWidgetIds)

    if (WidgetUpdater.isReady(context)) {
      WidgetUpdater.requestWidgetUpdate(context.applicationContext, appWidgetIds, AppWidgetManager.ACTION_APPWIDGET_UPDATE)
    } else {
      CoroutineScope(Dispatchers.IO).launch {
        context.updateWeeklyWidgets(appWidgetIds)
      }
    }
  }
}
