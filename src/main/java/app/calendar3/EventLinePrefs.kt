/*
 * Reads the "maxLinesOfEvent" integer from "preference" once and then serves it from memory.
 * reloadMaxLines re-reads it after a change.
 */
package app.calendar3

import android.content.Context
import android.content.SharedPreferences

/** Caches the "maxLinesOfEvent" preference, the maximum number of event lines per day. */
object EventLinePrefs {
    /**
     * -1 means not yet read. A missing key loads as 0, so later calls skip the read.
     */
    private var maxLinesCache: Int = -1
    var isDirty: Boolean = false

    private fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("preference", Context.MODE_PRIVATE)

    fun getMaxLines(context: Context): Int {
        if (maxLinesCache == -1) {
            maxLinesCache = getPreferences(context).getInt("maxLinesOfEvent", 0)
        }
        return maxLinesCache
    }

    fun reloadMaxLines(context: Context) {
        maxLinesCache = getPreferences(context).getInt("maxLinesOfEvent", 0)
    }
}
