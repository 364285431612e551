/*
 * Builds the intent for this app's system settings page and converts dp values to whole pixels.
 */
package app.calendar3

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.util.TypedValue

fun createAppSettingsIntent(context: Context): Intent {
    return Intent().apply {
        action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        addCategory(Intent.CATEGORY_DEFAULT)
        this.data = Uri.parse("package:${context.packageName}")
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}

/**
 * Uses the system display density and truncates the result: at density 2, 1.3f dp gives 2 px.
 */
fun Float.dpToPx(): Int {
    val metrics = Resources.getSystem().displayMetrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, metrics).toInt()
}

fun Int.dpToPxInt(): Int = this.toFloat().dpToPx()
