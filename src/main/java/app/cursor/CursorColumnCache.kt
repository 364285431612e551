package app.cursor

import android.database.Cursor
import androidx.collection.ArrayMap

class CursorColumnCache {
    private val columnIndices = ArrayMap<String, Int>()

    /**
     * Returns the index of the named column, asking the cursor only the
     * first time a name is requested and reusing the cached index after that.
     */
    fun getCachedColumnIndex(cursor: Cursor, columnName: String): Int {
        val columnIndex: Int
        // A missing column's -1 is cached as well, so later calls return it without asking the
        // cursor again.
        if (!columnIndices.containsKey(columnName)) {
            columnIndex = cursor.getColumnIndex(columnName)
            columnIndices.put(columnName, columnIndex)
        } else {
            columnIndex = columnIndices[columnName]!!
        }
        return columnIndex
    }
}
