package widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.RemoteViews
import app.calendar3.captureViewBitmap
import java.io.FileOutputStream

/**
 * Drawing and tap helpers the widget renderers share.
 */
object WidgetUtils {
    /**
     * Draws the view at width x height pixels, saves the bitmap under the widget's image path of
     * this kind (the renderers read the saved "view" image back for its size) and shows it in
     * viewId. Nothing is drawn for an empty size.
     */
    @JvmStatic
    fun setWidgetImage(context: Context, views: RemoteViews, viewId: Int, view: View, width: Int, height: Int, kind: String, appWidgetId: Int) {
        if (width <= 0 || height <= 0) {
            return
        }
        val bitmap = view.captureViewBitmap(width, height)
        FileOutputStream(getWidgetImagePath(context, appWidgetId, kind)).use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        views.setImageViewBitmap(viewId, bitmap)
    }

    /**
     * Sets the image alpha (0-255) of an ImageView in the widget.
     */
    @JvmStatic
    fun setImageAlpha(views: RemoteViews, viewId: Int, alpha: Int) {
        views.setInt(viewId, "setImageAlpha", alpha)
    }

    /**
     * A broadcast of the action (TODAY, NEXT_DATE, PREVIOUS_DATE) to the provider of the widget,
     * carrying EXTRA_APPWIDGET_ID. The action and the widget's request code tell the intents apart.
     */
    @JvmStatic
    fun actionPendingIntent(context: Context, appWidgetId: Int, action: String): PendingIntent {
        val intent = Intent(action)
            .setComponent(AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId)?.provider)
            .setPackage(context.packageName)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        return PendingIntent.getBroadcast(context, requestCode(appWidgetId, 0), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Request code of the widget's PendingIntent number n (-99..99), apart from those of other
     * widgets.
     */
    @JvmStatic
    fun requestCode(appWidgetId: Int, n: Int): Int = appWidgetId * 200 + n
}
