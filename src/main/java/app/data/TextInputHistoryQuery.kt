/*
 * Builds a SELECT over text history, optionally limited to one category and sorted, and returns
 * Room's observing Flow for it.
 */
package app.data

import androidx.sqlite.db.SimpleSQLiteQuery
import kotlinx.coroutines.flow.Flow

fun TextInputHistoryDao.buildQuery(category: Int?, orderBy: String?, descending: Boolean): Flow<List<TextInputHistory>> {
    val sb = StringBuilder()

    sb.append("SELECT * FROM TextInputHistory")

    // A null category returns all rows; for example, (2, "count", true) yields 'WHERE category = 2
    // ORDER BY count DESC'.
    if (category != null) {
        sb.append(" WHERE category = $category")
    }

    if (orderBy != null) {
        sb.append(" ORDER BY $orderBy")

        if (descending) {
            sb.append(" DESC")
        } else {
            sb.append(" ASC")
        }
    }

    return rawQuery(SimpleSQLiteQuery(sb.toString()))
}
