package app.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context

/** The ids of every placed widget of the given provider; empty when none is placed. */
fun getWidgetIds(context: Context, provider: Class<*>): IntArray =
    AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, provider))
