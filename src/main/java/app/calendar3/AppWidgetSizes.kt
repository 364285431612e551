/*
 * Works out a home-screen widget's usable size in pixels, preferring the widget manager's size
 * options and falling back to the provider's declared minimum size. It also folds a width and a
 * height into a single int; the two methods share no state.
 */
package app.calendar3

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.res.Configuration
import my.Frank.R

/** Shared helpers for AppWidget size calculations. */
object AppWidgetSizes {
  @JvmStatic
  fun getWidgetSize(context: Context, appWidgetId: Int): Pair<Int, Int> {
    val scale = context.resources.displayMetrics.density
    val yOffset =
      context.resources.getDimension(R.dimen.appWidgetTitleHeight)
    val appWidgetManager = AppWidgetManager.getInstance(context)
    val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
    var height: Int
    var width: Int
    // Option sizes are in dp, so they are multiplied by density, and the title height in pixels is
    // taken off. Landscape uses the maximum width and minimum height; portrait uses the reverse.
    if (options != null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0) {
      if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        width = (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) * scale).toInt()
        height = (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) * scale - yOffset).toInt()
      } else {
        width = (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) * scale).toInt()
        height = (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) * scale - yOffset).toInt()
      }
    } else {
      // Used when there are no options or the minimum width is 0. The title height is not
      // subtracted here, and the size is 0 by 0 when no provider info exists.
      val appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId)
      if (appWidgetInfo != null) {
        width = appWidgetInfo.minWidth
        height = appWidgetInfo.minHeight
      } else {
        width = 0
        height = 0
      }
    }
    return Pair(width, height)
  }

  /** Combines [width] and [height] into a single int. */
  @JvmStatic
  fun packSize(width: Int, height: Int): Int {
    // Example: width 3 and height 2 give -300 + 2 = -298.
    return -(width * 100) + height
  }
}
