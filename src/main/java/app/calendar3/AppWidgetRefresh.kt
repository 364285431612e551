package app.calendar3

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent

/**
 * Redraws every home-screen widget when EventLinePrefs was marked dirty by a change to the data,
 * then clears the mark so the next call does nothing until data changes again.
 */
fun refreshWidgetsIfFlagged(context: Context) {
    if (EventLinePrefs.isDirty) {
        EventLinePrefs.isDirty = false
        updateAllWidgets(context)
    }
}

/**
 * Sends ACTION_APPWIDGET_UPDATE, with the ids placed, to each widget provider of this app. A
 * provider with no widget on the home screen gets nothing.
 */
fun updateAllWidgets(context: Context) {
    val appWidgetManager = AppWidgetManager.getInstance(context)
    appWidgetManager.installedProviders
        .filter { it.provider.packageName == context.packageName }
        .forEach { info ->
            val appWidgetIds = appWidgetManager.getAppWidgetIds(info.provider)
            if (appWidgetIds.isNotEmpty()) {
                val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setComponent(info.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                context.sendBroadcast(intent)
            }
        }
}
