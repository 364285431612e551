/*
 * Builds a SELECT over all attendee history rows, with an optional sort, and returns the Flow that
 * Room keeps updated for that query.
 */
package app.data

import androidx.sqlite.db.SimpleSQLiteQuery
import kotlinx.coroutines.flow.Flow

fun AttendeeInputHistoryDao.buildQuery(orderBy: String?, descending: Boolean): Flow<List<AttendeeInputHistory>> {
    val sb = StringBuilder()

    sb.append("SELECT * FROM AttendeeInputHistory")

    // A null orderBy adds no ORDER BY and ignores descending; for example, ("count", true) gives
    // 'SELECT * FROM AttendeeInputHistory ORDER BY count DESC'.
    if (orderBy != null) {
        if (orderBy == "email") {
            // order by the local part of the address
            sb.append(" ORDER BY SUBSTR(email, 1, INSTR(email, '@') - 1)")
        } else {
            sb.append(" ORDER BY $orderBy")
        }

        if (descending) {
            sb.append(" DESC")
        } else {
            sb.append(" ASC")
        }
    }

    return rawQuery(SimpleSQLiteQuery(sb.toString()))
}
