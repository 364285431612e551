package widget

import android.content.Context
import java.io.File

/**
 * Path of the bitmap a widget renderer saves for one widget and one image kind ("view",
 * "contentView", "header", "cell"), in the app's files directory. isDark names the copy drawn
 * for the dark theme. The providers delete both copies of each kind when a widget is removed.
 */
fun getWidgetImagePath(context: Context, appWidgetId: Int, kind: String, isDark: Boolean = false): String {
    val suffix = if (isDark) "_dark" else ""
    return File(context.filesDir, "appWidget_${appWidgetId}_$kind$suffix").path
}
