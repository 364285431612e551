/*
 * App widget provider that keeps its widgets redrawn and cleans up after them. Updates, option
 * changes and any broadcast carrying a single widget id are passed to WidgetUpdater. onUpdate also
 * arms the midnight refresh and falls back to updateMonthlyWidgets when WidgetUpdater is not
 * ready. Deleting widgets removes their cached images and monthly theme rows and cancels the
 * periodic work once no widget remains; disabling cancels the midnight alarm.
 */
package my.frank

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.work.WorkManager
import calendar.enqueueMonthlyWidgetUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.db.MyRoomDatabase
import app.widget.WidgetUpdater
import widget.getWidgetImagePath
import widget.updateMonthlyWidgets
import java.io.File

class WidgetCalendar_44 : AppWidgetProvider() {
    private fun getWidgetIds(context: Context): IntArray {
        val component = ComponentName(context, WidgetCalendar_44::class.java)
        return AppWidgetManager.getInstance(context).getAppWidgetIds(component)
    }

    /**
     * Request code 8000 and the update action identify the midnight broadcast; it carries the ids
     * that are placed when it is built.
     */
    private fun buildMidnightIntent(context: Context): PendingIntent {
        val intent = Intent(context.applicationContext, WidgetCalendar_44::class.java)
            .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, getWidgetIds(context.applicationContext))
        return PendingIntent.getBroadcast(context.applicationContext, 8000, intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun cancelAlarm(context: Context) {
        val alarm = context.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarm.cancel(buildMidnightIntent(context))
    }

    /**
     * Deletes both cached images, light and dark, for one widget and theme type. Files that do
     * not exist are skipped.
     */
    private fun deleteCachedImages(context: Context, appWidgetId: Int, themeType: String) {
        val lightPath = getWidgetImagePath(context, appWidgetId, themeType, false)
        val light = File(lightPath)
        if (light.exists()) {
            light.delete()
        }
        val darkPath = getWidgetImagePath(context, appWidgetId, themeType, true)
        val dark = File(darkPath)
        if (dark.exists()) {
            dark.delete()
        }
    }

    override fun onAppWidgetOptionsChanged(context: Context?, appWidgetManager: AppWidgetManager?,
                                           appWidgetId: Int, newOptions: Bundle?) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        // Only the resized widget is rescheduled, not every instance.
        if (newOptions == null || context == null) {
            return
        }
        WidgetUpdater.scheduleUpdate(context, intArrayOf(appWidgetId))
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        if (context == null || appWidgetIds == null) {
            return
        }
        // True when every id still reported is among those being deleted. With widgets 5 and 9
        // placed, deleting 9 keeps the monthly work, and deleting both cancels it.
        if (getWidgetIds(context).none { it !in appWidgetIds }) {
            WorkManager.getInstance(context).cancelUniqueWork("updateAppWidgetMonthly")
        }

        // There are four theme types with a light and a dark file each, so up to eight images are
        // removed per widget.
        for (id in appWidgetIds) {
            deleteCachedImages(context, id, "view")
            deleteCachedImages(context, id, "contentView")
            deleteCachedImages(context, id, "header")
            deleteCachedImages(context, id, "cell")

            // Each id gets its own IO coroutine that is not tied to any lifecycle, so the theme
            // row may be removed after onDeleted has returned.
            CoroutineScope(Dispatchers.IO).launch {
                val db = MyRoomDatabase.getDatabase(context)
                db.getMonthlyThemeDao().deleteByAppWidgetId(id)
            }
        }
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        if (context == null) {
            return
        }
        // Disabled means no widget of this provider is left, so the midnight alarm is cancelled
        // here; the periodic work is cancelled in onDeleted.
        cancelAlarm(context)
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)

        val appContext = context?.applicationContext ?: return
        val component = ComponentName(appContext, WidgetCalendar_44::class.java)
        val ids = AppWidgetManager.getInstance(appContext).getAppWidgetIds(component)
        WidgetUpdater.scheduleUpdate(appContext, ids)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // super routes the standard widget broadcasts to the callbacks above; the lines below add
        // handling for any intent with a single widget id.
        super.onReceive(context, intent)

        if (context == null || intent == null) {
            return
        }

        val id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        // Broadcasts that only carry EXTRA_APPWIDGET_IDS, such as the midnight update, stop here
        // because the singular extra is absent.
        if (id == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return
        }

        WidgetUpdater.requestWidgetUpdate(context, intArrayOf(id), intent.action)
    }

    /**
     * The midnight refresh is armed on every update. Widgets are redrawn through the update worker
     * when WidgetUpdater is ready, and otherwise directly through updateMonthlyWidgets in a
     * coroutine.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        enqueueMonthlyWidgetUpdate(context, appWidgetIds)

        val isReady = WidgetUpdater.isReady(context)
        if (isReady) {
            WidgetUpdater.requestWidgetUpdate(context, appWidgetIds, AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        } else {
            // The fallback redraw runs on an IO coroutine that outlives this call, since the
            // receiver does not wait for it.
            CoroutineScope(Dispatchers.IO).launch {
                updateMonthlyWidgets(context, appWidgetIds)
            }
        }
    }
}
