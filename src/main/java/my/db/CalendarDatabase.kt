package my.db

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.calendar3.DateTextFormatter
import app.log.Logger
import java.lang.ref.WeakReference

class CalendarDatabase(private val context: Context) {
    companion object {
        private var database: SQLiteDatabase? = null
        private var instance: CalendarDatabase? = null
        private var instanceRef: WeakReference<*>? = null
    }

    private fun getDriveAccountName(): String? {
        val sharedPref: SharedPreferences =
            context.getSharedPreferences("preference", Context.MODE_PRIVATE)
        return sharedPref.getString("driveAccountName", null)
    }

    /**
     * Expects at least three dash-separated parts, otherwise indexing throws. "Y-03-07" becomes
     * "Y-03.5-07" for an end, "Y-03.0-07" otherwise.
     */
    private fun toHalfMonthDate(date: String, isEnd: Boolean): String {
        val parts: List<String> = date.split("-")

        val start = if (isEnd)
            "${parts[0]}-${parts[1]}.5-${parts[2]}"
        else
            "${parts[0]}-${parts[1]}.0-${parts[2]}"

        return start
    }

    private fun isMonthAfter(
        year: Int,
        monthRaw: Int,
        day: Int,
        isEnd: Boolean,
        startYear: Int,
        startMonthRaw: Int,
        startDay: Int,
        isStartEnd: Boolean
    ): Boolean {
        // An end marker adds half a month, so an end in month 3 (3.5) sorts after a start in month
        // 3 (3.0) but before month 4.
        val month: Float = (if (isEnd) monthRaw.toFloat() + 0.5f else monthRaw.toFloat())
        val startMonth: Float =
            (if (isStartEnd) startMonthRaw.toFloat() + 0.5f else startMonthRaw.toFloat())
        Logger.logger.tag("dghjeowithewoit")
            .debug("monthForCompare: ${month} startMonthForCompare: ${startMonth}")

        // Compares year first, then the half-month value, then day; equal dates return false.
        return (year > startYear
                || (year == startYear && month > startMonth)
                || (year == startYear && month == startMonth && day > startDay))
    }

    private fun queryScheduleInstances(
        isUnChecked: Boolean,
        isOutOfRange: Boolean,
        querySelectedBegin: Long,
        querySelectedEnd: Long
    ): Cursor? {
        val queryIsChecked: String = if (isUnChecked) "checked = 0" else ""
        var queryByRange = ""
        var whereClause = queryIsChecked

        // " and " is prefixed only when the checked filter exists; with neither filter the clause
        // stays empty and every row is returned.
        if (whereClause != "") {
            if (isOutOfRange) queryByRange =
                " and (begin>${querySelectedEnd} or end<${querySelectedBegin})"
        } else {
            if (isOutOfRange) queryByRange =
                "begin>${querySelectedEnd} or end<${querySelectedBegin}"
        }
        whereClause += queryByRange

        val c: Cursor? = database!!.query(
            false,
            "scheduleInstance",
            arrayOf(
                "id",
                "event_id",
                "priority",
                "title",
                "begin",
                "end",
                "checked",
                "notificationList",
                "rrule"
            ),
            whereClause,
            null,
            null,
            null,
            "begin asc",
            null
        )
        // Positions on the first row so callers can read it without calling moveToFirst.
        if (c != null) c.moveToFirst()
        return c
    }

    private fun hasMatchingInstance(
        sourceCursor: Cursor?,
        periodCursor: Cursor?,
        compareDate: String,
        formatter: DateTextFormatter
    ): Boolean {
        if (periodCursor == null) return false
        if (periodCursor.position >= periodCursor.count) return false

        do {
            val sourceId = sourceCursor!!.getInt(sourceCursor.getColumnIndexOrThrow("id"))
            val periodAnniversaryId = periodCursor.getInt(
                periodCursor.getColumnIndexOrThrow("anniversaryId")
            )

            // Assumes periodCursor is ordered by anniversaryId; a larger id ends the scan without
            // advancing, so the next call resumes from that row.
            if (sourceId < periodAnniversaryId) break
            // After the break above this only holds when the ids are equal.
            if (sourceId <= periodAnniversaryId) {
                val periodDate = formatter.formatDashDateMillis(
                    periodCursor.getLong(periodCursor.getColumnIndexOrThrow("date"))
                )
                if (compareDate == periodDate) return true
            }
        } while (periodCursor.moveToNext())

        return false
    }

    private fun clearAnniversaries() {
        // An empty where clause deletes every row.
        database!!.delete("anniversaryInstance", "", null)
    }

    private fun formatDate(year: Int, month: Int, day: Int): String {
        // Zero-pads to two digits: month 3, day 7 give "Y-03-07".
        val mesStr = if (month >= 10) "$month" else "0$month"
        val dayStr = if (day >= 10) "$day" else "0$day"
        return "$year-$mesStr-$dayStr"
    }

    // SQL expression turning a "yyyy-MM-dd" column into "yyyy-MM.0-dd" or "yyyy-MM.5-dd"
    private fun buildMonthSql(alias: String, isEnd: Boolean): String {
        // Characters 1–7 keep "yyyy-MM" and 9–10 keep "dd", so the column text lines up with
        // toHalfMonthDate output when compared.
        return "substr($alias, 1, 7) || '.${if (isEnd) "5" else "0"}-' || substr($alias, 9, 2)"
    }
}
