/*
 * Turns system widget callbacks for yearly widgets into redraw work. Option changes and the first
 * enable schedule updates through WidgetUpdater. Deletion removes each widget's cached images and
 * stored theme row. Any broadcast carrying a nonzero widget id is forwarded with its action to
 * WidgetUpdater. onUpdate enqueues yearly work, then either hands the ids to WidgetUpdater or, if
 * it is not ready, renders directly on the IO dispatcher.
 */
package my.appWidget.yearly

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE
import android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import calendar.enqueueYearlyWidgetUpdate
import app.widget.WidgetUpdater
import widget.getWidgetImagePath
import widget.updateYearlyWidgets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.db.MyRoomDatabase
import java.io.File

class AppWidgetProviderYearly:AppWidgetProvider()
{
    override fun onAppWidgetOptionsChanged(context:Context?, manager:AppWidgetManager?, id:Int, newOptions:Bundle?)
        {super.onAppWidgetOptionsChanged(context, manager, id, newOptions)
        if(newOptions != null && context != null)
            WidgetUpdater.scheduleUpdate(context, intArrayOf(id))}

    override fun onDeleted(context:Context?, ids:IntArray?)
    {super.onDeleted(context, ids)
    // For each deleted id, both the "view" and the "cell" image files are removed if present.
    if(context != null && ids != null)
        for(it in ids)
        {
            //Delete image files when widget deleted
            val viewPath = getWidgetImagePath(context, it, "view")
            val viewFile = File(viewPath)
            if(viewFile.exists()) viewFile.delete()

            val cellPath = getWidgetImagePath(context, it, "cell")
            val cellFile = File(cellPath)
            if(cellFile.exists()) cellFile.delete()

            // The row delete is launched and not awaited, so onDeleted returns before the row is
            // gone.
            CoroutineScope(Dispatchers.IO).launch {MyRoomDatabase.getDatabase(context).getYearlyThemeDao().delete(it)} // Db delete
        }}

    override fun onEnabled(context:Context?)
    {super.onEnabled(context)
    if(context != null)
    {
        val appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
            ComponentName(context, AppWidgetProviderYearly::class.java))
        WidgetUpdater.scheduleUpdate(context, appWidgetIds)
    }}

    override fun onReceive(context: Context?, intent:Intent?)
    {super.onReceive(context, intent)
    if (context != null && intent != null)
    {
        val appWidgetId = intent.getIntExtra(EXTRA_APPWIDGET_ID, 0)
        // 0 is the default when the extra is missing. Such broadcasts get only the default
        // handling from super.
        if(appWidgetId == 0) return
        WidgetUpdater.requestWidgetUpdate(context, intArrayOf(appWidgetId), intent.action)
    }}

    override fun onUpdate(context:Context, manager:AppWidgetManager?, ids:IntArray?)
    {
        super.onUpdate(context, manager, ids)
        enqueueYearlyWidgetUpdate(context, ids)

        // When WidgetUpdater is ready, the redraw goes through it. Otherwise updateYearlyWidgets
        // draws the ids directly in a background coroutine.
        if(WidgetUpdater.isReady(context)){
            WidgetUpdater.requestWidgetUpdate(context, ids, ACTION_APPWIDGET_UPDATE)
        }else{
            CoroutineScope(Dispatchers.IO).launch{updateYearlyWidgets(context, ids)}
        }
    }
}
