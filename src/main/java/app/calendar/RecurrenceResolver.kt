/*
 * Resolves an event's colour from the Room checked-list table and returns the given default unless
 * a stored custom colour applies.
 */
package app.calendar

import android.content.Context
import android.util.SparseArray
import app.data.TaskCheckedListForGoogleCalendar
import my.db.RoomDatabaseNonBackupData

internal class RecurrenceResolver(private val context: Context) {
    private val overrides = SparseArray<Any>()

    fun resolveValue(key: Int, defaultValue: Int): Int {
        var resolved = defaultValue
        val items = RoomDatabaseNonBackupData.getDatabase(context).getTaskCheckedListDao().findByEventId(key)
        // Only the first row found counts, and only when hasCustomColor is 1 and customColor is
        // non-null.
        if (items.isNotEmpty()) {
            val item: TaskCheckedListForGoogleCalendar = items.first()
            if (item.hasCustomColor == 1) {
                item.customColor?.let { resolved = it }
            }
        }
        return resolved
    }
}
