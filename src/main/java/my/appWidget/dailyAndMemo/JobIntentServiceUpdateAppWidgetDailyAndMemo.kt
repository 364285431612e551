/*
 * Redraws daily-and-memo widgets in background work queued through enqueueWork. For each widget id
 * in the intent's EXTRA_APPWIDGET_IDS array, it has DailyAndMemoWidgetBuilder build the views and
 * pushes them with AppWidgetManager.updateAppWidget. If the intent has no extras or no id array,
 * it updates nothing.
 */
package my.appWidget.dailyAndMemo

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import app.widget.DailyAndMemoWidgetBuilder

class JobIntentServiceUpdateAppWidgetDailyAndMemo : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        val awm = AppWidgetManager.getInstance(this)
        // One builder instance serves every widget id in this batch.
        val widgetViewsBuilder = DailyAndMemoWidgetBuilder()
        val extras = intent.extras
        if (extras != null) {
            val appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS)
            if (appWidgetIds != null) {
                for (appWidgetId in appWidgetIds) {
                    // onHandleWork waits here for each widget's views and hands them to the widget
                    // host itself, so every update is done before the job completes.
                    val rv = runBlocking(Dispatchers.Default) {
                        widgetViewsBuilder.buildWidgetViews(
                            this@JobIntentServiceUpdateAppWidgetDailyAndMemo,
                            appWidgetId
                        )
                    }
                    awm.updateAppWidget(appWidgetId, rv)
                }
            }
        }
    }

    companion object {
        /**
         * JobIntentService expects the same job id, here 23459, for all work enqueued to one
         * service class, so every caller goes through this helper.
         */
        fun enqueueWork(
            context: Context,
            intent: Intent
        ) { //有意思，IntentService可以用startService方法启动，但是JobIntentService却不能使用startService启动
            //JobIntentService继承自Service，它的被启动方法是特殊的，要用JobIntentService.enqueWork的方法
            enqueueWork(
                context.applicationContext,
                JobIntentServiceUpdateAppWidgetDailyAndMemo::class.java,
                23459,
                intent
            )
        }

    }
}
