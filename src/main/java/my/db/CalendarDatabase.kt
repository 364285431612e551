package my.db

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.text.format.Time
import android.util.LongSparseArray
import app.anniversary.list.AnniversaryDates
import app.calendar3.CalendarUtils
import app.calendar3.DateTextFormatter
import app.calendar3.DateValidator
import app.log.Logger
import app.schedule.model.LunarCalendar
import calendar.parseGmtDateMillis
import my.Frank.R
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

/**
 * Only the companion's getInstance can call this private constructor, and it does so only while no
 * wrapper exists, so at most one wrapper is created per process. The wrapper holds no database
 * handle of its own; every method goes through the companion's shared database field.
 */
class CalendarDatabase private constructor(context: Context) {

    /**
     * Keeps the application context rather than the caller's, because this object lives in the
     * companion for the life of the process. Within the class it is only used to open the
     * preferences file in getDriveAccountName; insertInstances takes its own context parameter.
     */
    private val context: Context = context.applicationContext

    /**
     * Returns the text stored under driveAccountName in the private preferences file named
     * preference, or null when nothing was stored. Callers turn null into a "syncedAccount is
     * null" filter and a name into a "syncedAccount =" match, so storing or removing that value
     * changes which memo, folder and anniversary rows the queries return.
     */
    private fun getDriveAccountName(): String? {
        val sharedPref: SharedPreferences =
            context.getSharedPreferences("preference", Context.MODE_PRIVATE)
        return sharedPref.getString("driveAccountName", null)
    }

    /**
     * Splits a dash date into year, month and day and rebuilds it with .0 or .5 after the month,
     * so that a leap lunar month sorts as text between its own month and the next one. For
     * example, "Y-04-15" becomes "Y-04.5-15" when isEnd is true and "Y-04.0-15" when it is false.
     * A date without three dash-separated parts throws IndexOutOfBoundsException. insertInstances
     * passes the leap flag of the converted lunar date as isEnd.
     */
    private fun toHalfMonthDate(date: String, isEnd: Boolean): String {
        val parts: List<String> = date.split("-")

        val start = if (isEnd)
            "${parts[0]}-${parts[1]}.5-${parts[2]}"
        else
            "${parts[0]}-${parts[1]}.0-${parts[2]}"

        return start
    }

    /**
     * Tells whether the first date lies strictly after the second, comparing year first, then
     * month, then day. A flagged month counts as the month plus one half, so a leap month falls
     * after the plain month with the same number and before the next month. Example: (Y, 4, 1,
     * leap) against (Y, 4, 20, plain) compares 4.5 with 4.0 and gives true, even though the day is
     * smaller. Equal dates give false, which makes the paired calls in insertInstances inclusive
     * at both ends.
     */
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
        // Half values are exact in Float, so the == comparison in the return expression is
        // reliable for these month numbers.
        val month: Float = (if (isEnd) monthRaw.toFloat() + 0.5f else monthRaw.toFloat())
        val startMonth: Float =
            (if (isStartEnd) startMonthRaw.toFloat() + 0.5f else startMonthRaw.toFloat())
        // Logs both compared month values at debug level on every call. This happens once per
        // lunar year for each lunar anniversary row.
        Logger.logger.tag("dghjeowithewoit")
            .debug("monthForCompare: ${month} startMonthForCompare: ${startMonth}")

        // The year decides first, then the half-adjusted month, then the day. The day only counts
        // when both earlier parts are equal.
        return (year > startYear
                || (year == startYear && month > startMonth)
                || (year == startYear && month == startMonth && day > startDay))
    }

    /**
     * Reads back the scheduleInstance rows that queryEventsBetween has just written, sorted by
     * begin. When isUnChecked is true, only rows with checked = 0 are kept. When isOutOfRange is
     * true, only rows that start after querySelectedEnd or end before querySelectedBegin are kept.
     * When both flags are false the where clause is empty and every row is returned.
     */
    private fun queryScheduleInstances(
        isUnChecked: Boolean,
        isOutOfRange: Boolean,
        querySelectedBegin: Long,
        querySelectedEnd: Long
    ): Cursor? {
        val queryIsChecked: String = if (isUnChecked) "checked = 0" else ""
        var queryByRange = ""
        var whereClause = queryIsChecked

        // When the checked filter is present, the range test is joined to it with "and" and
        // wrapped in parentheses, because its "or" would otherwise bind looser than the "and".
        // When the range test stands alone it needs neither the "and" nor the parentheses.
        if (whereClause != "") {
            if (isOutOfRange) queryByRange =
                " and (begin>${querySelectedEnd} or end<${querySelectedBegin})"
        } else {
            if (isOutOfRange) queryByRange =
                "begin>${querySelectedEnd} or end<${querySelectedBegin}"
        }
        whereClause += queryByRange

        // Uses database!!, so this throws NullPointerException if getInstance has not opened the
        // database yet.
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
        // Moves the cursor to its first row so callers can read without positioning it first. An
        // empty result is still a cursor, with count 0.
        if (c != null) c.moveToFirst()
        return c
    }

    /**
     * Reports whether the deleted-date cursor holds a row for the source cursor's current
     * anniversary id whose date, formatted by formatDashDateMillis, equals compareDate. It skips
     * rows with smaller ids and stops at a larger id. On a match it puts the cursor back on the
     * first row of the current id, so the next year's check for the same anniversary rescans the
     * same rows. Example with rows (3,a),(3,b),(5,c): for id 3 and the text of b, it matches at
     * position 1 and returns to position 0.
     */
    private fun hasMatchingInstance(
        sourceCursor: Cursor?,
        periodCursor: Cursor?,
        compareDate: String,
        formatter: DateTextFormatter
    ): Boolean {
        // A null cursor means there is no deleted list, so no occurrence is treated as deleted.
        if (periodCursor == null) return false
        // A scan that ran past the last row leaves the position equal to count. Later calls then
        // return false at once instead of reading from an invalid position.
        if (periodCursor.position >= periodCursor.count) return false

        // firstEntry remembers the position of the first row with the current id. It stays -1 when
        // no such row has been seen in this scan.
        var firstEntry = -1
        do {
            // sourceCursor must be non-null and positioned on an anniversary row; only its id
            // column is read.
            val sourceId = sourceCursor!!.getInt(sourceCursor.getColumnIndexOrThrow("id"))
            val periodAnniversaryId = periodCursor.getInt(
                periodCursor.getColumnIndexOrThrow("anniversaryId")
            )

            // Assumes periodCursor is ordered by anniversaryId; a larger id ends the scan, and the
            // next call resumes from this id's first entry or, if it had none, from that row.
            if (sourceId < periodAnniversaryId) break
            // After the break in the previous statement, this test only admits rows whose id
            // equals the source id. Rows with smaller ids fall through, and the loop moves past
            // them.
            if (sourceId <= periodAnniversaryId) {
                if (firstEntry < 0) firstEntry = periodCursor.position
                // Deleted dates are stored as numbers, so each one is turned into text by the
                // formatter before it is compared with the date text the caller built.
                val periodDate = formatter.formatDashDateMillis(
                    periodCursor.getLong(periodCursor.getColumnIndexOrThrow("date"))
                )
                if (compareDate == periodDate) {
                    periodCursor.moveToPosition(firstEntry)
                    return true
                }
            }
        } while (periodCursor.moveToNext())

        // On a miss the cursor goes back to this id's first row. When the id had no rows, the
        // cursor stays where the scan stopped: either on a larger id or past the end.
        if (firstEntry >= 0) periodCursor.moveToPosition(firstEntry)
        return false
    }

    /**
     * Empties anniversaryInstance: an empty where clause makes SQLiteDatabase.delete remove every
     * row. insertInstances calls this before refilling the table, so the table only ever holds the
     * latest range.
     */
    private fun clearAnniversaries() {
        database!!.delete("anniversaryInstance", "", null)
    }

    /**
     * Pads month and day to two digits but leaves the year as given. For example, (Y, 3, 5) gives
     * "Y-03-05". The result compares correctly as text with other dash dates only when the year
     * also has four digits.
     */
    private fun formatDate(year: Int, month: Int, day: Int): String {
        val mesStr = if (month >= 10) "$month" else "0$month"
        val dayStr = if (day >= 10) "$day" else "0$day"
        return "$year-$mesStr-$dayStr"
    }

    // SQL expression turning a "yyyy-MM-dd" column into "yyyy-MM.0-dd" or "yyyy-MM.5-dd"
    private fun buildMonthSql(alias: String, isEnd: Boolean): String {
        // substr(alias, 1, 7) takes "yyyy-MM" and substr(alias, 9, 2) takes the day, skipping the
        // dash at position 8. The year kept is the one stored in the row. The yearly lunar terms
        // in insertInstances differ: they put each lunar year of the range in front of the stored
        // month and day. Example: a stored "Y-04-15" becomes "Y-04.5-15" when isEnd is true.
        return "substr($alias, 1, 7) || '.${if (isEnd) "5" else "0"}-' || substr($alias, 9, 2)"
    }


    /**
     * Inserts the anniversary instance rows between [startDate] and [endDate] (yyyy-MM-dd),
     * built from solar and lunar anniversary records, optionally filtered by [keyword].
     */
    private fun insertInstances(
        startDate: String,
        endDate: String,
        keyword: String?,
        context: Context
    ) {
        // The keyword is pasted into a like '%...%' literal further down, so each single quote is
        // doubled to keep it inside the literal. A null or empty keyword skips both the doubling
        // and the text filter.
        var safeKeyword = keyword
        if (!safeKeyword.isNullOrEmpty()) {
            safeKeyword = safeKeyword.replace("'", "''")
        }
        // Both range ends must be yyyy-MM-dd text with numeric parts. Anything else throws
        // NumberFormatException or IndexOutOfBoundsException before any row is touched.
        val startYear = startDate.split("-")[0].toInt()
        val startMonth = startDate.split("-")[1].toInt()
        val startDay = startDate.split("-")[2].toInt()
        var endYear = endDate.split("-")[0].toInt()
        var endMonth = endDate.split("-")[1].toInt()
        var endDay = endDate.split("-")[2].toInt()

        // Converts the range start to a lunar date with LunarCalendar.fromSolarYmd and keeps its
        // formatDate text, its isLeap flag and its numeric parts. The lunar branches compare
        // stored lunar dates against these values rather than against the solar range.
        var lunar = LunarCalendar.fromSolarYmd(startYear, startMonth, startDay)
        val lunarStartDate = lunar.formatDate()
        val lunarStartDate_LeapMonth = lunar.isLeap()
        // halfLunarStartDate is the .0/.5 form used by the SQL text comparisons. The separate
        // year, month and day values feed isMonthAfter in the row loop.
        val halfLunarStartDate = toHalfMonthDate(lunarStartDate, lunarStartDate_LeapMonth)
        var lunarStartYear = lunarStartDate.split("-")[0].toInt()
        var lunarStartMonth = lunarStartDate.split("-")[1].toInt()
        var lunarStartDay = lunarStartDate.split("-")[2].toInt()

        // From here on, lunar holds the range end. The lunar dateState 0 and 2 branches call their
        // conversion methods on whatever object lunar holds at that moment. The dateState 3 branch
        // reassigns lunar for each year it converts, so rows read after such a row run on the
        // reassigned object.
        lunar = LunarCalendar.fromSolarYmd(endYear, endMonth, endDay)
        val lunarEndDate = lunar.formatDate()
        val lunarEndDate_LeapMonth = lunar.isLeap()
        val halfLunarEndDate = toHalfMonthDate(lunarEndDate, lunarEndDate_LeapMonth)
        var lunarEndYear = lunarEndDate.split("-")[0].toInt()
        var lunarEndMonth = lunarEndDate.split("-")[1].toInt()
        var lunarEndDay = lunarEndDate.split("-")[2].toInt()

        // The account clause keeps rows synced to the stored account, or rows with no
        // syncedAccount when no account is stored. It also keeps rows that were never synced,
        // meaning both syncId and syncedAccount are null. The account name has its quotes doubled
        // because it sits inside a literal.
        val driveAccountName = getDriveAccountName()
        val sb = StringBuilder(
            "deleted = 0 and (" +
                (if (driveAccountName == null) "syncedAccount is null" else "syncedAccount = '${driveAccountName.replace("'", "''")}'") +
                " or (syncId is null and syncedAccount is null))"
        )
        if (!safeKeyword.isNullOrEmpty()) {
            sb.append(" and text like '%").append(safeKeyword).append("%'")
        }
        // From here the where clause splits by calendarCategory. Category 0 covers solar dates:
        // dateState 0 stores MM-dd and repeats yearly, 1 stores dd and repeats monthly, and 2
        // stores one full date. Category 1 covers lunar dates: dateState 0 and 3 repeat yearly
        // from the month and day of a stored yyyy-MM-dd, and 2 is one full date. Every test is a
        // text comparison of dash dates, which only orders correctly because every part is
        // zero-padded.
        sb.append(" and ((calendarCategory=0 and ((dateState=0 and (")

        // Adds one term per calendar year of the range. Each term prefixes the stored MM-dd with
        // that year and tests the result against both range ends. Example: for the range Y-12-20
        // to (Y+1)-01-10 and a stored 01-05, the terms are Y-01-05 (outside) or (Y+1)-01-05
        // (inside), so the row is selected.
        for (i in 0..endYear - startYear) {
            if (0 != i) sb.append(" or ")
            sb.append("('").append(startDate).append("'<=")
                .append("'").append(startYear + i).append("-'||").append("date")
                .append(" and '").append(startYear + i).append("-'||").append("date")
                .append("<='")
                .append(endDate).append("')")
        }
        sb.append(")) or ")
        sb.append("(dateState=1 and (")
        // n records whether a month term has already been written, so the "or" separator goes only
        // between terms.
        var n = 0
        // For monthly rows, each month of the range gets its own term. The first year starts at
        // startMonth, the last year stops at endMonth, and the years in between run from 1 to 12;
        // when both ends are in one year, that year runs from startMonth to endMonth. Example: the
        // range Y-11-20 to (Y+1)-01-05 yields Y-11, Y-12 and (Y+1)-01, each prefixed to the stored
        // day.
        for (i in 0..endYear - startYear) {
            val d = if (i == endYear - startYear) endMonth else 12
            val c = if (i == 0) startMonth else 1
            for (j in c..d) {
                if (0 == n) {
                    n = 1
                } else {
                    sb.append(" or ")
                }
                sb.append("('").append(startDate).append("'<=")
                    .append("'").append(startYear + i).append("-")
                    .append(
                        if (j >= 10) "$j-" else "0$j-"
                    ).append("'||").append("date").append(" and '").append(startYear + i).append("-")
                    .append(
                        if (j >= 10) "$j-" else "0$j-"
                    ).append("'||").append("date").append("<='")
                    .append(endDate).append("')")
            }
        }

        // One-time solar rows only need their stored date to fall inside the range. This part of
        // the string then closes the solar group and opens the lunar group; yearly lunar rows
        // (dateState 0 or 3) come first in that group.
        sb.append(")) or ").append("(dateState=2 and '").append(startDate)
            .append("' <= ").append("date").append(" and ").append("date")
            .append(" <= '")
            .append(endDate).append("'))) or ").append("(calendarCategory=1 AND (((dateState=0 OR dateState=3) AND (")
        // Loops over every lunar year of the range. For each year, the stored month and day are
        // placed after that year with .0 for plain rows or .5 for leap-month rows, and the result
        // is compared with the half-month range ends. Example: the lunar range Y-03.0-10 to
        // Y-04.5-02 keeps a leap row whose stored month and day are 04-01, because Y-04.5-01 lies
        // between the two ends.
        for (i in 0..lunarEndYear - lunarStartYear) {
            if (0 != i) {
                sb.append(" OR ")
            }
            sb.append("(CASE WHEN leapMonth = 0 THEN ")
                .append(
                    "('$halfLunarStartDate'<='${lunarStartYear + i}-'||substr(date, 6, 2)||'.0-'||substr(date, 9, 2) and '${lunarStartYear + i}-'||substr(date, 6, 2)||'.0-'||substr(date, 9, 2)<='$halfLunarEndDate') "
                )
                .append("ELSE ")
                .append(
                    "('$halfLunarStartDate'<='${lunarStartYear + i}-'||substr(date, 6, 2)||'.5-'||substr(date, 9, 2) and '${lunarStartYear + i}-'||substr(date, 6, 2)||'.5-'||substr(date, 9, 2)<='$halfLunarEndDate') "
                )
                .append("END")
                .append(")")
        }
        // One-time lunar rows keep their stored year, so buildMonthSql tests them against the
        // half-month ends. The closing parentheses at the end close every group the clause opened
        // after the account filter.
        sb.append(")) or ").append("(dateState=2 AND ")
            .append("(CASE WHEN leapMonth = 0 THEN ")
            .append(
                "'$halfLunarStartDate' <= ${buildMonthSql("date", false)} AND ${buildMonthSql("date", false)} <= '$halfLunarEndDate' "
            )
            .append("ELSE ")
            .append(
                "'$halfLunarStartDate' <= ${buildMonthSql("date", true)} AND ${buildMonthSql("date", true)} <= '$halfLunarEndDate' "
            )
            .append("END")
            .append(")")
            .append("))))")

        // Passing null columns returns every anniversary column. The loop reads them by name: id,
        // text, calendarCategory, dateState, date, leapMonth, alarm and alarmDay.
        val cursor = database?.query(
            "anniversary", null, sb.toString(), null, null, null, null, null
        )
        // With no database the query returns null and the instance table is left unchanged.
        // Otherwise the table is always emptied further down, even when no anniversary matches.
        if (cursor != null) {
            // The cursor is moved to its first row before the count check, because the do-while
            // loop reads the current row before advancing.
            cursor.moveToFirst()
            // The deleted list is read before the instance table is cleared, and it stays open for
            // the whole loop. It is sorted by anniversary id and then date, as hasMatchingInstance
            // requires.
            val deletedCursor = getAnniversaryDeletedList()
            clearAnniversaries()
            if (cursor.count > 0) {
                // One DateValidator and one DateTextFormatter serve every row and every occurrence
                // in this call.
                val dateValidator = DateValidator()
                var values: ContentValues
                var year: Int
                var month: Int
                var day: Int
                var tempDate: String
                val dateFormatter = DateTextFormatter(context)
                val checkedList: MutableList<Long> = ArrayList()
                do {
                    // Checked dates belong to the current anniversary only.
                    checkedList.clear()
                    // Loads this anniversary's checked dates, which are stored numbers, into
                    // checkedList. An occurrence is marked checked only when parseGmtDateMillis of
                    // its date text equals one of these values exactly, so the stored values must
                    // come from that same conversion.
                    val checkedCursor = getAnniversaryCheckedDates(
                        cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                    )
                    if (checkedCursor != null) {
                        // The do-while loop reads before it moves, so the count check keeps an
                        // empty cursor from being read at an invalid position.
                        if (checkedCursor.count > 0) {
                            do {
                                checkedList.add(
                                    checkedCursor.getLong(
                                        checkedCursor.getColumnIndexOrThrow("date")
                                    )
                                )
                            } while (checkedCursor.moveToNext())
                        }
                        checkedCursor.close()
                    }
                    val text = cursor.getString(cursor.getColumnIndexOrThrow("text"))
                    // A fresh ContentValues is created for each anniversary row. Within a row, the
                    // same object is reused for every occurrence, and each insert overwrites date,
                    // checked, repeatText and alarmText, so no occurrence keeps another
                    // occurrence's values.
                    values = ContentValues()
                    // anniversaryId links each instance back to its source row. The outer cursor's
                    // id is read again here rather than cached.
                    values.put("anniversaryId", cursor.getInt(cursor.getColumnIndexOrThrow("id")))
                    values.put("title", text)
                    values.put("calendarCategory", cursor.getInt(cursor.getColumnIndexOrThrow("calendarCategory")))
                    values.put("dateState", cursor.getInt(cursor.getColumnIndexOrThrow("dateState")))
                    // leapMonth is read as an integer and stored as a boolean, so only the value 1
                    // counts as a leap month.
                    values.put("leapMonth", cursor.getInt(cursor.getColumnIndexOrThrow("leapMonth")) == 1)
                    // Dispatches first on calendar category and then on date state. Any
                    // combination not handled in the branches that follow inserts nothing for this
                    // row.
                    when (cursor.getInt(cursor.getColumnIndexOrThrow("calendarCategory"))) {
                        0 -> {
                            when (cursor.getInt(cursor.getColumnIndexOrThrow("dateState"))) {
                                0 -> {
                                    // Solar yearly rows store only MM-dd, so the month and day
                                    // come from the first two dash-separated parts.
                                    tempDate = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                                    month =
                                        tempDate.split("-")[0].toInt()
                                    day =
                                        tempDate.split("-")[1].toInt()
                                    // Tries each year of the solar range. A year is skipped when
                                    // DateValidator.isOutOfRange reports that this month and day
                                    // in that year fall outside startDate to endDate.
                                    for (i in 0..endYear - startYear) {
                                        if (dateValidator.isOutOfRange(
                                                startDate,
                                                endDate,
                                                startYear + i,
                                                month,
                                                day
                                            )
                                        ) continue
                                        // Builds the candidate solar date as year-MM-dd from the
                                        // year and the stored text. This is the form that
                                        // hasMatchingInstance and parseGmtDateMillis receive.
                                        val solarDate = "${startYear + i}-$tempDate"
                                        // Occurrences listed in anniversaryDeletedList for this
                                        // anniversary are skipped, so deleting one year does not
                                        // remove the other years.
                                        if (hasMatchingInstance(
                                                cursor,
                                                deletedCursor,
                                                solarDate,
                                                dateFormatter
                                            )
                                        ) continue
                                        values.put("date", solarDate)
                                        values.put(
                                            "checked",
                                            if (checkedList.contains(
                                                    parseGmtDateMillis(
                                                        solarDate
                                                    )
                                                )
                                            ) 1 else 0
                                        )
                                        // The repeat text is built from the stored MM-dd here. The
                                        // monthly branch passes the full solar date instead, and
                                        // the lunar branches pass a zero-padded lunar date.
                                        values.put(
                                            "repeatText",
                                            dateFormatter.describeRepeat(
                                                tempDate,
                                                cursor.getInt(cursor.getColumnIndexOrThrow("calendarCategory")),
                                                cursor.getInt(cursor.getColumnIndexOrThrow("dateState")),
                                                cursor.getInt(cursor.getColumnIndexOrThrow("leapMonth"))
                                            )
                                        )
                                        // alarmText comes from the row's stored alarm text and
                                        // alarmDay, so it is the same for every occurrence of the
                                        // row.
                                        values.put(
                                            "alarmText",
                                            dateFormatter.formatAlarmText(
                                                cursor.getString(cursor.getColumnIndexOrThrow("alarm")),
                                                cursor.getInt(cursor.getColumnIndexOrThrow("alarmDay"))
                                            )
                                        )
                                        // Each occurrence is inserted in its own transaction,
                                        // which finally ends whether or not the insert throws.
                                        database?.beginTransaction()
                                        try {
                                            database?.insert(
                                                "anniversaryInstance",
                                                null,
                                                values
                                            )
                                            database?.setTransactionSuccessful()
                                        } catch (ignored: SQLException) {
                                            // A failed insert only skips this occurrence.
                                        } finally {
                                            database?.endTransaction()
                                        }
                                    }
                                }

                                // Solar monthly rows store only the day. Each month of the range
                                // is tried with that day, bounded by startMonth in the first year
                                // and endMonth in the last. The day text must parse as an integer,
                                // and DateValidator.isOutOfRange drops months where that day falls
                                // outside the range.
                                1 -> for (i in 0..endYear - startYear) {
                                    val d = if (i == endYear - startYear) endMonth else 12
                                    val c = if (i == 0) startMonth else 1
                                    for (j in c..d) {
                                        // mm carries its trailing dash, so "04-" followed by a
                                        // stored day of "15" gives "04-15".
                                        val mm = if (j >= 10) "$j-" else "0$j-"
                                        tempDate = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                                        if (dateValidator.isOutOfRange(
                                                startDate,
                                                endDate,
                                                startYear + i,
                                                j,
                                                tempDate.toInt()
                                            )
                                        ) continue
                                        // Example: year Y, month 4 and stored day 15 give
                                        // "Y-04-15".
                                        val solarDate =
                                            "${startYear + i}-$mm$tempDate"
                                        if (hasMatchingInstance(
                                                cursor,
                                                deletedCursor,
                                                solarDate,
                                                dateFormatter
                                            )
                                        ) continue
                                        values.put("date", solarDate)
                                        values.put(
                                            "checked",
                                            if (checkedList.contains(
                                                    parseGmtDateMillis(
                                                        solarDate
                                                    )
                                                )
                                            ) 1 else 0
                                        )
                                        // Unlike the yearly branch, this branch passes the full
                                        // solar date to describeRepeat.
                                        values.put(
                                            "repeatText",
                                            dateFormatter.describeRepeat(
                                                solarDate,
                                                cursor.getInt(cursor.getColumnIndexOrThrow("calendarCategory")),
                                                cursor.getInt(cursor.getColumnIndexOrThrow("dateState")),
                                                cursor.getInt(cursor.getColumnIndexOrThrow("leapMonth"))
                                            )
                                        )
                                        values.put(
                                            "alarmText",
                                            dateFormatter.formatAlarmText(
                                                cursor.getString(cursor.getColumnIndexOrThrow("alarm")),
                                                cursor.getInt(cursor.getColumnIndexOrThrow("alarmDay"))
                                            )
                                        )
                                        // Uses the same per-occurrence transaction as the yearly
                                        // branch, ended in finally.
                                        database?.beginTransaction()
                                        try {
                                            database?.insert(
                                                "anniversaryInstance",
                                                null,
                                                values
                                            )
                                            database?.setTransactionSuccessful()
                                        } finally {
                                            database?.endTransaction()
                                        }
                                    }
                                }

                                // One-time solar rows are inserted once, with their stored date.
                                // The SQL filter has already kept only the rows whose date lies
                                // inside the range.
                                2 -> {
                                    tempDate = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                                    // The stored full date is used unchanged, both for the
                                    // instance row and for the checked lookup.
                                    values.put("date", tempDate)
                                    values.put(
                                        "checked",
                                        if (checkedList.contains(parseGmtDateMillis(tempDate))) 1 else 0
                                    )
                                    values.put(
                                        "repeatText",
                                        dateFormatter.describeRepeat(
                                            tempDate,
                                            cursor.getInt(cursor.getColumnIndexOrThrow("calendarCategory")),
                                            cursor.getInt(cursor.getColumnIndexOrThrow("dateState")),
                                            cursor.getInt(cursor.getColumnIndexOrThrow("leapMonth"))
                                        )
                                    )
                                    values.put(
                                        "alarmText",
                                        dateFormatter.formatAlarmText(
                                            cursor.getString(cursor.getColumnIndexOrThrow("alarm")),
                                            cursor.getInt(cursor.getColumnIndexOrThrow("alarmDay"))
                                        )
                                    )
                                    database?.beginTransaction()
                                    try {
                                        database?.insert(
                                            "anniversaryInstance",
                                            null,
                                            values
                                        )
                                        database?.setTransactionSuccessful()
                                    } finally {
                                        database?.endTransaction()
                                    }
                                }
                            }
                        }

                        // Lunar rows: dateState 0 uses the row's own leap flag, dateState 2
                        // converts one full lunar date, and dateState 3 always converts as a leap
                        // month.
                        1 -> when (cursor.getInt(cursor.getColumnIndexOrThrow("dateState"))) {
                            0 -> {
                                // Only the month and day of the stored lunar date are used; its
                                // year is replaced by each lunar year of the range.
                                val tempDate3 = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                                val lunarMonth =
                                    tempDate3.split("-")[1].toInt()
                                val lunarDay =
                                    tempDate3.split("-")[2].toInt()
                                val leapMonth =
                                    cursor.getInt(cursor.getColumnIndexOrThrow("leapMonth")) == 1
                                // Keeps a lunar year only when the range start is not after this
                                // year's occurrence and the occurrence is not after the range end.
                                // Both ends are therefore inclusive, and leap months sort after
                                // their plain month. Example: for the lunar range Y-03-10 to
                                // (Y+1)-02-01 and a plain row stored as 01-15, year Y fails
                                // because the start is after Y-01-15, while year Y+1 passes.
                                for (i in lunarStartYear..lunarEndYear) {
                                    if (!isMonthAfter(
                                            lunarStartYear,
                                            lunarStartMonth,
                                            lunarStartDay,
                                            lunarStartDate_LeapMonth,
                                            i,
                                            lunarMonth,
                                            lunarDay,
                                            leapMonth
                                        ) && !isMonthAfter(
                                            i,
                                            lunarMonth,
                                            lunarDay,
                                            leapMonth,
                                            lunarEndYear,
                                            lunarEndMonth,
                                            lunarEndDay,
                                            lunarEndDate_LeapMonth
                                        )
                                    ) {
                                        // The three vals are assigned inside the try, so a failed
                                        // conversion can skip the year before anything is
                                        // inserted.
                                        val tempDate2: String
                                        val solarDate: String
                                        val matched: Boolean
                                        try {
                                            // tempDate2 is this year's zero-padded lunar date and
                                            // is used for the repeat text. solarDate is the
                                            // converted day and is used for the stored date and
                                            // for all matching.
                                            tempDate2 = formatDate(i, lunarMonth, lunarDay)
                                            solarDate = lunar.toSolarString(
                                                i,
                                                lunarMonth,
                                                lunarDay,
                                                false
                                            )
                                            // The converted day must also fall inside the solar
                                            // range. A continue here moves on to the next lunar
                                            // year.
                                            if (solarDate < startDate) continue
                                            if (solarDate > endDate) continue
                                            matched = hasMatchingInstance(
                                                cursor,
                                                deletedCursor,
                                                solarDate,
                                                dateFormatter
                                            )
                                        } catch (ignored: IllegalArgumentException) {
                                            continue
                                        }
                                        if (matched) continue
                                        values.put("date", solarDate)
                                        values.put(
                                            "checked",
                                            if (checkedList.contains(
                                                    parseGmtDateMillis(
                                                        solarDate
                                                    )
                                                )
                                            ) 1 else 0
                                        )
                                        values.put(
                                            "repeatText",
                                            dateFormatter.describeRepeat(
                                                tempDate2,
                                                cursor.getInt(cursor.getColumnIndexOrThrow("calendarCategory")),
                                                cursor.getInt(cursor.getColumnIndexOrThrow("dateState")),
                                                cursor.getInt(cursor.getColumnIndexOrThrow("leapMonth"))
                                            )
                                        )
                                        values.put(
                                            "alarmText",
                                            dateFormatter.formatAlarmText(
                                                cursor.getString(cursor.getColumnIndexOrThrow("alarm")),
                                                cursor.getInt(cursor.getColumnIndexOrThrow("alarmDay"))
                                            )
                                        )
                                        database?.beginTransaction()
                                        try {
                                            database?.insert(
                                                "anniversaryInstance",
                                                null,
                                                values
                                            )
                                            database?.setTransactionSuccessful()
                                        } finally {
                                            database?.endTransaction()
                                        }
                                    }
                                }
                            }
                            // One-time lunar rows convert their single stored lunar date to a
                            // solar date, using the row's leapMonth value, and insert it only when
                            // that date lies in the range. The continue statements in this branch
                            // go to the do-while's moveToNext, so they move on to the next
                            // anniversary row.
                            2 -> {
                                tempDate = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                                year = tempDate.split("-")[0].toInt()
                                month = tempDate.split("-")[1].toInt()
                                day = tempDate.split("-")[2].toInt()
                                // formatDate pads the stored parts, so the repeat text gets a
                                // zero-padded lunar date however the row padded its own date.
                                var tempDate2 = formatDate(year, month, day)
                                val solarDate = lunar.toSolarStringFromInt(
                                    year,
                                    month,
                                    day,
                                    cursor.getInt(cursor.getColumnIndexOrThrow("leapMonth"))
                                )
                                if (solarDate < startDate) continue
                                if (solarDate > endDate) continue
                                values.put("date", solarDate)
                                values.put(
                                    "checked",
                                    if (checkedList.contains(parseGmtDateMillis(solarDate))) 1 else 0
                                )
                                values.put(
                                    "repeatText",
                                    dateFormatter.describeRepeat(
                                        tempDate2,
                                        cursor.getInt(cursor.getColumnIndexOrThrow("calendarCategory")),
                                        cursor.getInt(cursor.getColumnIndexOrThrow("dateState")),
                                        cursor.getInt(cursor.getColumnIndexOrThrow("leapMonth"))
                                    )
                                )
                                values.put(
                                    "alarmText",
                                    dateFormatter.formatAlarmText(
                                        cursor.getString(cursor.getColumnIndexOrThrow("alarm")),
                                        cursor.getInt(cursor.getColumnIndexOrThrow("alarmDay"))
                                    )
                                )
                                database?.beginTransaction()
                                try {
                                    database?.insert("anniversaryInstance", null, values)
                                    database?.setTransactionSuccessful()
                                } finally {
                                    database?.endTransaction()
                                }
                            }
                            // Rows with dateState 3 are handled like dateState 0, except that
                            // every year is converted as a leap month, whatever the row's
                            // leapMonth column says.
                            3 -> {
                                tempDate = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                                month =
                                    tempDate.split("-")[1].toInt()
                                day =
                                    tempDate.split("-")[2].toInt()
                                // The isMonthAfter pair forms the same inclusive window as in
                                // dateState 0, except that the occurrence is always flagged as a
                                // leap month.
                                for (i in lunarStartYear..lunarEndYear) {
                                    if (!isMonthAfter(
                                            lunarStartYear,
                                            lunarStartMonth,
                                            lunarStartDay,
                                            lunarStartDate_LeapMonth,
                                            i,
                                            month,
                                            day,
                                            true
                                        ) && !isMonthAfter(
                                            i,
                                            month,
                                            day,
                                            true,
                                            lunarEndYear,
                                            lunarEndMonth,
                                            lunarEndDay,
                                            lunarEndDate_LeapMonth
                                        )
                                    ) {
                                        try {
                                            // A new LunarCalendar is built for each year as a
                                            // leap-month date. When its constructor rejects the
                                            // date with IllegalArgumentException, that year is
                                            // skipped. The shared lunar variable keeps this object
                                            // afterwards.
                                            lunar = LunarCalendar(i, month, day, true)
                                        } catch (ignored: IllegalArgumentException) {
                                            continue
                                        }
                                        val tempDate2 = formatDate(i, month, day)
                                        val solarDate = lunar.toSolarString(i, month, day, true)
                                        // As in dateState 0, the converted solar day must also
                                        // fall inside the solar range.
                                        if (solarDate < startDate) continue
                                        if (solarDate > endDate) continue
                                        if (hasMatchingInstance(
                                                cursor,
                                                deletedCursor,
                                                solarDate,
                                                dateFormatter
                                            )
                                        ) continue
                                        values.put("date", solarDate)
                                        values.put(
                                            "checked",
                                            if (checkedList.contains(
                                                    parseGmtDateMillis(
                                                        solarDate
                                                    )
                                                )
                                            ) 1 else 0
                                        )
                                        values.put(
                                            "repeatText",
                                            dateFormatter.describeRepeat(
                                                tempDate2,
                                                cursor.getInt(cursor.getColumnIndexOrThrow("calendarCategory")),
                                                cursor.getInt(cursor.getColumnIndexOrThrow("dateState")),
                                                cursor.getInt(cursor.getColumnIndexOrThrow("leapMonth"))
                                            )
                                        )
                                        values.put(
                                            "alarmText",
                                            dateFormatter.formatAlarmText(
                                                cursor.getString(cursor.getColumnIndexOrThrow("alarm")),
                                                cursor.getInt(cursor.getColumnIndexOrThrow("alarmDay"))
                                            )
                                        )
                                        database?.beginTransaction()
                                        try {
                                            database?.insert(
                                                "anniversaryInstance",
                                                null,
                                                values
                                            )
                                            database?.setTransactionSuccessful()
                                        } finally {
                                            database?.endTransaction()
                                        }
                                    }
                                }
                            }
                        }
                    }
                } while (cursor.moveToNext())
            }
            // Both cursors are closed only here. Each checked-dates cursor was already closed
            // inside the loop.
            cursor.close()
            deletedCursor?.close()
        }
    }


    /**
     * Removes only the row with this id; deleteTask also removes the rows whose originalId points
     * to it. Like the other methods written with ?., this does nothing until getInstance has
     * opened the database.
     */
    fun deleteAnniversary(id: Int) {
        database?.delete("anniversary", "id = $id", null)
    }

    /**
     * Returns every localCalendarAccount row. onCreate and upgrade step 34 insert one row named
     * defaultAccount.
     */
    fun getLocalCalendarAccount(): Cursor? {
        val cursor: Cursor? = database?.query(false, "localCalendarAccount", null, null, null, null, null, null, null)
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Removes every anniversary row whose originalId points to the given id.
     */
    fun deleteAnniversaryByOriginalId(originalId: Int) {
        database?.delete("anniversary", "originalId = " + originalId, null)
    }

    /**
     * With null or empty text the where clause stays null, so every memo row is returned,
     * including deleted ones and rows of any account. Otherwise only undeleted memos whose text
     * contains the given text are returned.
     */
    fun searchMemo(text: String?): Cursor? {
        var where: String? = null
        // Single quotes are doubled so the text can sit inside the LIKE literal
        val fixedText: String? = text?.replace("'".toRegex(), "''")
        if (fixedText != null && fixedText.length > 0) {
            where = "text LIKE '%$fixedText%' AND deleted = 0"
        }

        var cursor: Cursor? = null
        cursor = database!!.query(
            false,
            "memo",
            arrayOf(
                "id", "text", "date", "time", "list", "checked", "folderId", "folderIsGeneral", "folderTitle",
                "sequence", "syncedAccount"
            ),
            where,
            null,
            null,
            null,
            null,
            null
        )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Empties anniversaryChecked and reports whether any row was removed. This method does not
     * touch the per-date anniversaryCheckedList table.
     */
    fun deleteAllCheckedAnniversaries(): Boolean {
        return database!!.delete("anniversaryChecked", null, null) > 0
    }

    /**
     * Lists undeleted memos for one folder view, with unchecked memos first and then by sequence.
     * When unDelete is true checked memos are kept; when false they are hidden. folderState 1
     * keeps general-folder memos, 2 keeps memos whose folderTitle equals the given title, and any
     * other value applies no folder filter. Returns null when the database is not open.
     */
    fun fetchMemoByFolderState(folderState: Int?, folderTitle: String?, unDelete: Boolean): Cursor? {
        Logger.logger.tag("dghjiweoithwoet").log("fetchMemoByFolderStateAndFolderTitle() dbFolderName: $folderTitle")

        val deleteIncludedData = if (unDelete) "" else "checked = 0"
        val email = getDriveAccountName()
        var filteredQuery = "deleted = 0" + if (deleteIncludedData != "") " and " + deleteIncludedData else ""
        val selectionArgs = ArrayList<String>()

        when (folderState) {
            1 -> {
                filteredQuery += " and folderIsGeneral = 1"
            }
            2 -> {
                // An empty title matches rows whose folderTitle is the empty string, not rows
                // where it is null. A null title with folderState 2 adds no folder filter at all.
                if (folderTitle?.isEmpty() == true) {
                    filteredQuery += " AND folderTitle = ''"
                } else {
                    folderTitle?.let {
                        var newTitle = it
                        if (folderTitle.contains("'")) {
                            newTitle = folderTitle.replace("'".toRegex(), "'")
                        }
                        // The title is bound as a ? argument, so quotes in it need no escaping.
                        filteredQuery += " and folderTitle = ?"
                        selectionArgs.add(newTitle)
                    }
                }
            }
        }

        // The account clause's ? comes after the folder ?, and the email is added to selectionArgs
        // after the title, so each argument lines up with its placeholder.
        filteredQuery += " and (" + (if (email == null) "syncedAccount is null" else "syncedAccount = ?") + " or (syncId is null and syncedAccount is null))"
        if (email != null) {
            selectionArgs.add(email)
        }

        var cursor: Cursor? = null
        if (database != null) {
            cursor = database!!.query(
                false,
                "memo",
                arrayOf(
                    "id",
                    "text",
                    "date",
                    "time",
                    "list",
                    "checked",
                    "folderIsGeneral",
                    "folderTitle",
                    "sequence"
                ),
                filteredQuery,
                selectionArgs.toTypedArray(),
                null,
                null,
                "checked,sequence",
                null
            )
        }
        cursor?.moveToFirst()
        return cursor
    }

    fun deleteAnniversaryCheckedByAnniversaryId(anniversaryId: Int): Boolean {
        return database!!.delete("anniversaryChecked", "anniversaryId=$anniversaryId", null) > 0
    }

    /**
     * Lists the memos in the folder with this title for the current account, sorted the same way
     * as fetchMemoByFolderState. The title and the account name are both bound arguments, in the
     * order their ? marks appear. When unDelete is false, checked memos are hidden.
     */
    fun getMemosByFolderTitle(folderName: String, unDelete: Boolean): Cursor? {
        val deleteIncludedData = if (unDelete) "" else "checked = 0"
        val email = getDriveAccountName()

        var newName: String = folderName
        if (folderName.contains("'")) {
            newName = folderName.replace("'".toRegex(), "'")
        }

        // Only one argument is passed when no account is stored, because the clause then uses
        // "syncedAccount is null" and has no second placeholder.
        val selectionArgs = if (email == null) arrayOf(newName) else arrayOf(newName, email)

        var cursor: Cursor? = null
        cursor = database!!.query(
            false,
            "memo",
            arrayOf(
                "id", "text", "date", "time", "list", "checked", "folderIsGeneral", "folderTitle", "sequence"
            ),
            "folderTitle = ?" +
                    (if (deleteIncludedData != "") " and " + deleteIncludedData else "") +
                    " and deleted = 0 and (" +
                    (if (email == null) "syncedAccount is null" else "syncedAccount = ?") +
                    " or (syncId is null and syncedAccount is null))",
            selectionArgs,
            null,
            null,
            "checked, sequence",
            null
        )
        cursor?.moveToFirst()
        return cursor
    }

    fun deleteAnniversaryCheckedById(id: Int): Boolean {
        return database!!.delete("anniversaryChecked", "id=$id", null) > 0
    }

    /**
     * Returns the undeleted folder with this id, provided it belongs to the current account or was
     * never synced. deleteAllMemos and moveMemoToFolder use it to turn a folder id into its title.
     */
    fun getMemoFolderById(id: Long): Cursor? {
        val email = getDriveAccountName()
        // selectionArgs is null when no account is stored, because the clause then has no ? to
        // bind.
        val selectionArgs = if (email == null) null else arrayOf(email)
        var cursor: Cursor? = null
        cursor = database!!.query(
            false,
            "memoFolder",
            arrayOf("id", "title", "sequence"),
            "deleted = 0 and id = '" + id + "' and (" + (if (email == null) "syncedAccount is null" else "syncedAccount = ?") + " or (syncId is null and syncedAccount is null))",
            selectionArgs,
            null,
            null,
            null,
            null
        )
        if (cursor != null) {
            cursor.moveToFirst()
        }
        return cursor
    }

    fun deleteAnniversaryCheckedListByAnniversaryId(anniversaryId: Int): Boolean {
        return database!!.delete("anniversaryCheckedList", "anniversaryId = $anniversaryId", null) > 0
    }

    /**
     * Returns every undeleted folder of the current account or never synced, ordered by sequence
     * ascending.
     */
    fun getAllMemoFolders(): Cursor? {
        val email = getDriveAccountName()
        val selectionArgs = if (email == null) null else arrayOf(email)

        var cursor: Cursor? = null
        cursor = database!!.query(
            false,
            "memoFolder",
            arrayOf("id", "title", "sequence"),
            "deleted = 0 and (" + (if (email == null) "syncedAccount is null" else "syncedAccount = ?") + " or (syncId is null and syncedAccount is null))",
            selectionArgs,
            null,
            null,
            "sequence asc",
            null
        )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Removes one checked date of one anniversary. date must be the same stored number that
     * insertAnniversaryCheckedList wrote.
     */
    fun deleteAnniversaryCheckedListByDate(anniversaryId: Int, date: Long): Boolean {
        return database!!.delete(
            "anniversaryCheckedList",
            "anniversaryId = $anniversaryId and date = $date",
            null
        ) > 0
    }

    /**
     * Looks up an undeleted folder by exact title for the current account. It also returns the
     * sync columns, which the lookup by id leaves out.
     */
    fun getMemoFolderByTitle(title: String?): Cursor? {
        val email = getDriveAccountName()

        var newTitle = title

        if (title != null) {
            if (title.contains("'")) {
                newTitle = title.replace("'".toRegex(), "'")
            }
        }

        // A missing title is matched as the text "null"
        val selectionArgs =
            if (email == null) arrayOf(newTitle.toString()) else arrayOf(newTitle.toString(), email)

        var cursor: Cursor? = null
        cursor = database!!.query(
            false,
            "memoFolder",
            arrayOf(
                "id",
                "title",
                "sequence",
                "isSynced",
                "syncId",
                "syncedAccount",
                "lastSyncedTime",
                "deleted"
            ),
            "deleted = 0 and title = ? and (" + (if (email == null) "syncedAccount is null" else "syncedAccount = ?") + " or (syncId is null and syncedAccount is null))",
            selectionArgs,
            null,
            null,
            null,
            null
        )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Removes every deleted date of this anniversary, so the next insertInstances run shows all of
     * its occurrences again.
     */
    fun deleteAnniversaryDeletedList(anniversaryId: Int) {
        database?.delete("anniversaryDeletedList", "anniversaryId = " + anniversaryId, null)
    }

    /**
     * Returns one undeleted memo by id, limited to the current account or never-synced rows, and
     * includes folderId and syncedAccount.
     */
    fun getMemoById(id: Int): Cursor? {
        val email = getDriveAccountName()
        val selectionArgs = if (email == null) null else arrayOf(email)
        var cursor: Cursor? = null
        cursor = database!!.query(
            false,
            "memo",
            arrayOf(
                "id",
                "text",
                "date",
                "time",
                "list",
                "checked",
                "folderId",
                "folderIsGeneral",
                "folderTitle",
                "sequence",
                "syncedAccount"
            ),
            "id = " + id + " and deleted = 0 and (" + (if (email == null) "syncedAccount is null" else "syncedAccount = ?") + " or (syncId is null and syncedAccount is null))",
            selectionArgs,
            null,
            null,
            null,
            null
        )
        if (cursor != null) {
            cursor.moveToFirst()
        }
        return cursor
    }

    /**
     * Returns the undeleted purpose with this id. Purpose queries apply no account filter.
     */
    fun getPurposeById(id: Int): Cursor? {
        var cursor: Cursor? = null
        cursor = database!!.query(
            false,
            "purpose",
            arrayOf("id", "text", "rank", "date", "checked"),
            "id=" + id + " and deleted = 0",
            null,
            null,
            null,
            null,
            null
        )
        if (cursor != null) {
            cursor.moveToFirst()
        }
        return cursor
    }

    /**
     * The purposes not deleted whose checked flag is checked (1 or 0). The cursor is left on its
     * first row.
     */
    fun queryCheckedPurposes(checked: Int): Cursor? {
        // The seven-argument query has no distinct flag or limit. checked is passed as a bound
        // argument instead of being pasted into the text.
        val cursor = database!!.query(
            "purpose",
            arrayOf("id", "text", "rank", "date", "checked"),
            "deleted = 0 and checked = ?",
            arrayOf(checked.toString()),
            null,
            null,
            null
        )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Removes one data row by id. deleteDataByKind and deleteDataByTaskAndKind remove rows by
     * kind, or by task and kind.
     */
    fun deleteDataById(id: Long): Boolean {
        return database!!.delete("data", "id=" + id, null) > 0
    }

    /**
     * Has the same shape as searchMemo: quotes are doubled for the like literal, and null or empty
     * text returns every purpose row, deleted ones included.
     */
    fun searchPurpose(text: String?): Cursor? {
        var where: String? = null
        val fixedText: String? = text?.replace("'".toRegex(), "''")
        if (fixedText != null && fixedText.length > 0) {
            where = "text like '%$fixedText%' and deleted = 0"
        }

        var cursor: Cursor? = null
        cursor = database!!.query(
            false,
            "purpose",
            arrayOf("id", "text", "rank", "date", "checked"),
            where,
            null,
            null,
            null,
            null,
            null
        )
        cursor?.moveToFirst()
        return cursor
    }

    fun deleteDataByKind(kindNumber: Int): Boolean {
        return database!!.delete("data", "kindNumber=" + kindNumber, null) > 0
    }

    /**
     * Lists undeleted purposes with unchecked ones first, then by rank. rank is a text column, so
     * ranks sort as text and "10" comes before "2".
     */
    fun getAllPurposes(): Cursor? {
        var cursor: Cursor? = null
        cursor = database!!.query(
            false,
            "purpose",
            arrayOf("id", "text", "rank", "date", "checked"),
            "deleted = 0",
            null,
            null,
            null,
            "checked ASC,rank ASC",
            null
        )
        if (cursor != null) {
            cursor.moveToFirst()
        }
        return cursor
    }

    fun deleteDataByTaskAndKind(taskId: Long, kindNumber: Int): Boolean {
        return database!!.delete("data", "taskId=" + taskId + " and kindNumber=" + kindNumber, null) > 0
    }

    /**
     * Returns every column of the schedule with this id, including rows marked deleted.
     */
    fun getScheduleById(id: Int): Cursor? {
        var cursor: Cursor? = null
        cursor = database?.query("schedule", null, "id = $id", null, null, null, "dtstart asc", null)
        cursor?.moveToFirst()
        return cursor
    }

    fun deleteHolidaysByCountryId(holidayCountryId: Int) {
        database?.delete("holiday", "holidayCountryId = " + holidayCountryId, null)
    }

    /**
     * selection is raw SQL pasted into the query, so callers build it themselves:
     * queryEventsBetween passes its where text, and the checked and deleted list helpers pass "id
     * = n". A null selection returns every schedule. Rows are ordered by dtstart.
     */
    fun getSchedules(selection: String?): Cursor? {
        var cursor: Cursor? = null
        cursor =
            database?.query(false, "schedule", null, selection, null, null, null, "dtstart ASC", null)
        cursor?.moveToFirst()
        return cursor
    }

    fun deleteHolidayCountry(id: Int): Boolean {
        return database!!.delete("holidayCountry", "id = $id", null) > 0
    }

    fun deleteIgnoreListByKind(kindNumber: Int): Boolean {
        return database!!.delete("ignoreList", "kindNumber=" + kindNumber, null) > 0
    }

    /**
     * Has the same shape as searchMemo, for the worth table. Null or empty text returns every
     * worth row.
     */
    fun searchWorth(text: String?): Cursor? {
        var where: String? = null
        val fixedText: String? = text?.replace("'".toRegex(), "''")
        if (fixedText != null && fixedText.length > 0) {
            where = "text like '%$fixedText%' and deleted = 0"
        }

        var cursor: Cursor? = null
        cursor =
            database!!.query(false, "worth", arrayOf("id", "text", "date"), where, null, null, null, null, null)
        cursor?.moveToFirst()
        return cursor
    }

    fun deleteIgnoreByKindAndTask(kindNumber: Int, taskId: Int): Boolean {
        return database!!.delete("ignoreList", "kindNumber=" + kindNumber + " and taskId=" + taskId, null) > 0
    }

    fun getAllWorth(): Cursor? {
        var cursor: Cursor? = null
        cursor = database!!.query(
            false,
            "worth",
            arrayOf("id", "text", "date"),
            "deleted = 0",
            null,
            null,
            null,
            null,
            null
        )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Removes the memo row permanently. The mark...Deleted methods differ: they only set deleted =
     * 1 and isSynced = 0 and keep the row.
     */
    fun deleteMemo(id: Int): Boolean {
        return database!!.delete("memo", "id=" + id, null) > 0
    }

    fun getWorthById(id: Int): Cursor? {
        var cursor: Cursor? = null
        cursor =
            database!!.query(false, "worth", arrayOf("id", "text", "date"), "id=$id and deleted = 0", null, null, null, null, null)
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Soft-deletes every memo of every account: the rows stay, flagged as deleted and unsynced.
     * Returns true when any row changed.
     */
    fun markAllMemosDeleted(): Boolean {
        val contentValues = ContentValues().apply {
            put("deleted", 1)
            put("isSynced", 0)
        }
        return database!!.update("memo", contentValues, null, null) > 0
    }

    /**
     * Permanently removes every checked memo row, whatever its deleted flag, folder or account.
     */
    fun deleteCheckedMemos() {
        database?.delete("memo", "checked = 1", null)
    }

    /** The checked memos a search for text lists; empty text means every checked one. */
    fun deleteCheckedMemos(text: String?) {
        // The text is bound inside % wildcards, so it needs no quote escaping. Unlike the plain
        // overload, this path also requires deleted = 0.
        if (text.isNullOrEmpty()) return deleteCheckedMemos()
        database?.delete("memo", "checked = 1 and text like ? and deleted = 0", arrayOf("%$text%"))
    }

    /**
     * A null title targets the general folder (folderIsGeneral = 1). Any other title is matched
     * exactly as a bound argument. The removal is permanent.
     */
    fun deleteCheckedMemosByFolderTitle(folderTitle: String?) {
        if (folderTitle == null) {
            database?.delete("memo", "checked = 1 AND folderIsGeneral = 1", null)
        } else {
            database?.delete("memo", "checked = 1 AND folderTitle = ?", arrayOf(folderTitle))
        }
    }

    /**
     * Soft-deletes every memo in the general folder, for every account.
     */
    fun markGeneralFolderMemosDeleted(): Boolean {
        val contentValues = ContentValues().apply {
            put("deleted", 1)
            put("isSynced", 0)
        }
        return database!!.update("memo", contentValues, "folderIsGeneral = 1", null) > 0
    }

    /**
     * Permanently removes every memo whose folderTitle equals the given title. A null title
     * removes nothing.
     */
    fun deleteMemosByFolderTitle(folderTitle: String?) {
        if (folderTitle != null) {
            database?.delete("memo", "folderTitle = ?", arrayOf(folderTitle))
        }
    }

    /**
     * Removes only the folder row. This method does not change the memos that still carry its
     * title.
     */
    fun deleteMemoFolder(id: Int) {
        database?.delete("memoFolder", "id = " + id, null)
    }

    /**
     * Deletes the memos of the folder with this id, as the main screen's folder tabs number them:
     * -1 is the general folder and 0 the overall tab (every memo).
     */
    fun deleteAllMemos(folderId: Long) {
        // The general folder and the overall tab are soft-deleted, which flags rows as deleted and
        // unsynced. Any other id is resolved to its folder title, and that folder's memos are
        // removed permanently. An id with no matching folder changes nothing. use closes the
        // lookup cursor.
        when (folderId) {
            -1L -> markGeneralFolderMemosDeleted()
            0L -> markAllMemosDeleted()
            else -> getMemoFolderById(folderId)?.use { cursor ->
                if (cursor.count > 0) deleteMemosByFolderTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")))
            }
        }
    }

    /**
     * Moves a memo into the folder with this id; -1 is the general folder. An unknown folder id
     * leaves the memo where it is.
     */
    fun moveMemoToFolder(memoId: Long, folderId: Long) {
        // updateMemoFolder also moves the memo to a new id one past the current maximum, so memoId
        // no longer identifies the memo after this call.
        if (folderId == -1L) {
            updateMemoFolder(memoId.toInt(), 1, "")
        } else {
            // The folder id is turned into its title first, because memos link to folders by title
            // rather than by id.
            getMemoFolderById(folderId)?.use { cursor ->
                if (cursor.count > 0) updateMemoFolder(memoId.toInt(), 0, cursor.getString(cursor.getColumnIndexOrThrow("title")))
            }
        }
    }

    /**
     * Rewrites a schedule's ;-separated checkedList without any entry equal to the text of date,
     * and marks the schedule unsynced. Example: "100;200;300" with date 200 becomes "100;300". A
     * null or empty list is stored as null; removing the only entry stores an empty string. A
     * missing schedule writes nothing, and a null cursor throws through the !!.
     */
    fun removeCheckedDate(id: Int, date: Long) {
        var newCheckedDateString = StringBuilder()
        val removeItem = date.toString()

        val scheduleCursor = getSchedules("id = $id")
        val scheduleCursorCOunt: Int = scheduleCursor!!.count

        if (scheduleCursorCOunt > 0) {

            // checkedList is null both when the column is null and when it holds empty text, so
            // both cases become a null column.
            val checkedList = if (!scheduleCursor.isNull(scheduleCursor.getColumnIndexOrThrow("checkedList"))) {
                if (scheduleCursor.getString(scheduleCursor.getColumnIndexOrThrow("checkedList")) != "") {
                    scheduleCursor.getString(scheduleCursor.getColumnIndexOrThrow("checkedList")).split(";")
                } else {
                    null
                }
            } else {
                null
            }

            val cv = ContentValues()

            if (checkedList != null) {
                for (item in checkedList) {
                    if (item != removeItem) {
                        // The first kept entry starts the text and later entries are joined with
                        // ;, so the result has no leading separator.
                        if (newCheckedDateString.toString() == "") {
                            newCheckedDateString = StringBuilder(item)
                        } else {
                            newCheckedDateString.append(";")
                            newCheckedDateString.append(item)
                        }
                    }
                }

                cv.put("checkedList", newCheckedDateString.toString())
            } else {
                cv.putNull("checkedList")
            }

            cv.put("isSynced", 0)
            // Only the checkedList and isSynced columns change.
            database!!.update("schedule", cv, "id = $id", null)
        }

        scheduleCursor.close()
    }

    /**
     * Writes whatever columns cv holds onto the anniversary with this id.
     */
    fun updateAnniversary(cv: ContentValues, id: Int) {
        database?.update("anniversary", cv, "id = $id", null)
    }

    /**
     * Permanently removes every checked purpose row, including rows already marked deleted.
     */
    fun deleteCheckedPurposes(): Boolean {
        return database!!.delete("purpose", "checked = 1", null) > 0
    }

    /** The checked objectives a search for text lists; empty text means every checked one. */
    fun deleteCheckedPurposes(text: String?): Boolean {
        // The text is bound inside % wildcards. This path also requires deleted = 0, and it
        // reports whether any row was removed.
        if (text.isNullOrEmpty()) return deleteCheckedPurposes()
        return database!!.delete("purpose", "checked = 1 and text like ? and deleted = 0", arrayOf("%$text%")) > 0
    }

    /**
     * newDate must be in the form the row's dateState uses (MM-dd, dd or a full date), because
     * insertInstances parses it that way.
     */
    fun updateAnniversaryDate(id: Int, newDate: String) {
        val cv = ContentValues().apply {
            put("date", newDate)
        }
        database?.update("anniversary", cv, "id = $id", null)
    }

    /**
     * Updates every localCalendarAccount row, because the where clause is null.
     */
    fun updateLocalCalendarColor(color: Int) {
        val cv = ContentValues().apply {
            put("calendar_color", color)
        }
        database?.update("localCalendarAccount", cv, null, null)
    }

    /**
     * Empties scheduleInstance. queryEventsBetween calls this before it regenerates occurrences.
     */
    fun deleteAllScheduleInstances() {
        database?.delete("scheduleInstance", null, null)
    }

    /**
     * Rewrites a memo and its folder link. folderIsGeneral 1 sets folderTitle to null; any other
     * value stores the given title. The row is marked unsynced, and the result tells whether a row
     * changed.
     */
    fun updateMemo(id: Int, text: String?, date: String?, time: String?, folderIsGeneral: Int, folderTitle: String?): Boolean {
        val contentValues = ContentValues().apply {
            put("text", text)
            put("date", date)
            put("time", time)
            put("folderIsGeneral", folderIsGeneral)
            put("isSynced", 0)
            if (folderIsGeneral == 1) {
                putNull("folderTitle")
            } else {
                put("folderTitle", folderTitle)
            }
        }

        return database!!.update("memo", contentValues, "id=" + id, null) > 0
    }

    /**
     * Rewrites a memo row's text, date, time and checked flag in place, leaving its folder as it
     * is; the main screen's memo list saves a drag-reorder this way.
     */
    fun updateMemo(id: Int, text: String?, date: String?, time: String?, checked: Boolean): Boolean {
        // Also marks the row unsynced. The id is passed as a bound argument.
        val contentValues = ContentValues().apply {
            put("text", text)
            put("date", date)
            put("time", time)
            put("checked", if (checked) 1 else 0)
            put("isSynced", 0)
        }
        return database!!.update("memo", contentValues, "id = ?", arrayOf(id.toString())) > 0
    }

    /**
     * Removes the worth row permanently; markWorthDeleted only flags it as deleted.
     */
    fun deleteWorth(id: Int): Boolean {
        return database!!.delete("worth", "id=" + id, null) > 0
    }

    /**
     * ContentValues stores the Boolean as 1 or 0, which matches the checked = 0 and checked = 1
     * tests used elsewhere.
     */
    fun updateMemoChecked(id: Int, checked: Boolean): Boolean {
        val cv = ContentValues().apply {
            put("checked", checked)
            put("isSynced", 0)
        }
        return database!!.update("memo", cv, "id=" + id, null) > 0
    }

    /**
     * Returns every anniversary row, deleted or not and of every account, with the columns the
     * instance builder reads.
     */
    fun getAllAnniversaries(): Cursor? {
        var cursor: Cursor? = null
        cursor = database?.query(
            false,
            "anniversary",
            arrayOf(
                "id",
                "text",
                "calendarCategory",
                "dateState",
                "date",
                "leapMonth",
                "alarmDay",
                "alarm"
            ),
            null,
            null,
            null,
            null,
            null,
            null
        )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Renames only the folder row. This method leaves memos with their current folderTitle, and
     * memos link to folders by title.
     */
    fun updateMemoFolderTitle(id: Int, title: String?) {
        val cv = ContentValues().apply {
            put("title", title)
            put("isSynced", 0)
        }
        database?.update("memoFolder", cv, "id = " + id, null)
    }


    /**
     * Returns anniversaries whose text contains the keyword, with no deleted or account filter.
     * Quotes are doubled for the literal. An empty keyword gives like '%%', which matches every
     * non-null text.
     */
    fun searchAnniversaries(keyword: String): Cursor? {
        var result: Cursor? = null
        val escapedKeyword = Regex("'").replace(keyword, "''")
        database!!.run {
            result = query(
                false,
                "anniversary",
                arrayOf(
                    "id", "text", "calendarCategory", "dateState",
                    "date", "leapMonth", "alarmDay", "alarm"
                ),
                "text like '%" + escapedKeyword + "%'",
                null, null, null, null, null
            )
        }
        result?.moveToFirst()
        return result
    }

    /**
     * Returns the anniversaryChecked rows of one anniversary, moved to the first row, or null when
     * the database is not open.
     */
    fun getAnniversaryCheckedByAnniversaryId(anniversaryId: Int): Cursor? =
        database?.query(
            false,
            "anniversaryChecked",
            arrayOf("id", "anniversaryId", "checked"),
            "anniversaryId=$anniversaryId",
            null, null, null, null, null)
            ?.let {
                it.moveToFirst()
                it
            }

    /**
     * Looks up one checked date of one anniversary. An empty cursor means no such row exists.
     */
    fun getAnniversaryCheckedByDate(anniversaryId: Int, date: Long): Cursor? {
        val cur = database!!.query(
            false,
            "anniversaryCheckedList",
            arrayOf("anniversaryId", "date"),
            "anniversaryId=$anniversaryId and date=$date", null, null, null, null, null)
        cur?.moveToFirst()
        return cur
    }

    /**
     * Returns every checked date of one anniversary, in no particular order. insertInstances loads
     * them into a list to mark occurrences as checked.
     */
    fun getAnniversaryCheckedDates(anniversaryId: Int): Cursor? {
        val cursor: Cursor? = database!!.query(
            false, "anniversaryCheckedList", arrayOf("anniversaryId", "date"),
            "anniversaryId=$anniversaryId", null, null, null, null, null)
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Inserts an anniversary and returns its new row id as an Int. A null database leaves result
     * at 0. On SQLException, the return inside run exits the whole function with 0, after finally
     * has ended the transaction. An insert that fails without throwing returns -1.
     */
    fun insertAnniversary(
        text: String?,
        calendarCategory: Int,
        dateState: Int,
        date: String?,
        leapMonth: Boolean,
        alarmDay: Int,
        alarm: String?,
        checkedList: String?,
        originalId: Int?
    ): Int {
        val initialValues = ContentValues()
        initialValues.put("text", text)
        initialValues.put("calendarCategory", calendarCategory)
        initialValues.put("dateState", dateState)
        initialValues.put("date", date)
        initialValues.put("leapMonth", leapMonth)
        initialValues.put("alarmDay", alarmDay)
        initialValues.put("alarm", alarm)
        initialValues.put("checkedList", checkedList)
        initialValues.put("originalId", originalId)
        initialValues.put("deletedList", 0) //set deletedList to 0
        var result = 0
        database?.run {
            beginTransaction()
            try {
                result = insert("anniversary", null, initialValues).toInt()
                setTransactionSuccessful()
            } catch (e: SQLException) {
                return 0
            } finally {
                endTransaction()
            }
        }
        return result
    }

    /**
     * Returns one anniversary by id, with the same columns as getAllAnniversaries.
     */
    fun getAnniversaryById(anniversaryId: Int): Cursor? {
        var result: Cursor? = null
        database?.run {
            result = query(
                false,
                "anniversary",
                arrayOf(
                    "id", "text", "calendarCategory", "dateState",
                    "date", "leapMonth", "alarmDay", "alarm"
                ),
                "id = " + anniversaryId,
                null, null, null, null, null
            )
        }
        result?.moveToFirst()
        return result
    }

    /**
     * Returns every anniversaryChecked row. Throws through the !! when the database is not open.
     */
    fun getAllAnniversaryCheckedRows(): Cursor? =
        database!!.query(
            false,
            "anniversaryChecked",
            arrayOf("id", "anniversaryId", "checked"),
                null, null, null, null, null, null)
            ?.let {
                it.moveToFirst()
                it
            }

    @Synchronized
    fun queryEventsBetween(pRangeBegin: Long, pRangeEnd: Long,
            pNotifiedOnly: Boolean, pIsSorted: Boolean, pByAscending: Boolean,
            pScheduleBeginTime: Long, pScheduleEndTime: Long, pKeyword: String?, pIds: ArrayList<Int>?): Cursor? {
        val rangeBegin = pRangeBegin
        val rangeEnd = pRangeEnd
        val notifiedOnly = pNotifiedOnly
        val isSorted = pIsSorted
        val byAscending = pByAscending
        val scheduleBeginTime = pScheduleBeginTime
        val scheduleEndTime = pScheduleEndTime
        val keyword = pKeyword
        val ids = pIds
        // Candidate schedules are: non-repeating ones whose dtstart to dtend overlaps the range;
        // every endless schedule; and repeating ones that start by rangeEnd and whose
        // endDateTimeForReference plus their duration reaches rangeBegin. For the duration,
        // substr(duration, 2, ...) drops the leading P from text such as P3600S, and SQLite uses
        // the numeric prefix 3600 when multiplying by 1000. Deleted rows are excluded by the "and"
        // after the group.
        var where = "((rrule is null and ((dtend is not null and dtend >= $rangeBegin) and (dtstart is not null and dtstart<=$rangeEnd)))"
        where += " or (isInfiniteLoopSchedule = 1)"
        Time().set(rangeEnd)
        where += " or (rrule is not null and duration is not null and (dtstart is not null and dtstart<=$rangeEnd) and (endDateTimeForReference is not null and (endDateTimeForReference + (subStr(duration, 2, length(duration) - 1) * 1000))>=$rangeBegin))"
        where += ") and deleted = 0"
        // notifiedOnly keeps only schedules that have a notification list.
        if (notifiedOnly) {
            where += " and notificationList is not null"
        }

        // The keyword is quote-doubled because it is pasted into a like literal. A null keyword
        // adds no title filter.
        if (keyword !=null) where += " AND title LIKE '%${Regex("'").replace(keyword, "''")}%'"

        // A non-empty id list adds "and (id = a or id = b ...)", restricting the pass to those
        // schedules. An empty or null list adds nothing.
        if (ids !=null && ids.size > 0) {
            val sb = StringBuilder()
            for (i in 0 until ids.size) {
                if (i == 0) {
                    sb.append(" AND (")
                            .append("id")
                            .append(" = ")
                            .append(ids[i])
                } else {
                    sb.append(" OR ").append("id").append(" = ").append(ids[i])
                }
            }

            where += "$sb)"
        }

        // Records the ids of non-repeating schedules already written, so a schedule spanning
        // several days of the range is written only once, on the first day it overlaps.
        val alreadyInserted = LongSparseArray<Boolean>()

        // calStart advances one day per pass of the outer loop and is the day whose occurrences
        // are being built. calToday and calEnd are rebuilt for each schedule.
        var calStart = Calendar.getInstance()
        var calEnd = Calendar.getInstance()
        var calEndMin: Calendar
        var calToday = Calendar.getInstance()
        var calCurrent: Calendar
        calStart.timeInMillis = rangeBegin

        //last minute of the day being processed
        val rangeBeginMin = Calendar.getInstance()
        // dayEnd is one minute before the start of the next day: a rangeBegin at midnight gives
        // 23:59 of the same day. An occurrence start, or a repeating schedule's dtstart, must not
        // be later than dayEnd for that day.
        rangeBeginMin.timeInMillis = rangeBegin
        rangeBeginMin.add(Calendar.DATE, 1)
        rangeBeginMin.add(Calendar.MINUTE, -1)
        var dayEnd = rangeBeginMin.timeInMillis

        // The instance table is emptied before the pass, so afterwards it holds only this call's
        // occurrences.
        deleteAllScheduleInstances()
        // The where text is passed as a raw selection. A null cursor skips the whole pass, and the
        // final query then reads an empty table.
        val repeatSchedules: Cursor? = getSchedules(where)

        if (repeatSchedules != null) {
            var calendarBegin = rangeBegin
            // Runs once per day from rangeBegin for as long as the day's start is not after
            // rangeEnd, re-reading every selected schedule on each day.
            while (calendarBegin <= rangeEnd) {
                if (repeatSchedules.count > 0) {
                    repeatSchedules.moveToFirst()
                    do {
                        // checkedDates is rebuilt for each schedule row on each day.
                        val checkedDates = ArrayList<String>()
                        val repeatRule: String? = repeatSchedules.getString(repeatSchedules.getColumnIndexOrThrow("rrule"))
                        val isEndless = repeatSchedules.getInt(repeatSchedules.getColumnIndexOrThrow("isInfiniteLoopSchedule")) == 1
                        if (repeatRule == null) {//non-repeat
                            // A non-repeating schedule is written with its own dtstart and dtend.
                            val start = repeatSchedules.getLong(repeatSchedules.getColumnIndexOrThrow("dtstart"))
                            val end = repeatSchedules.getLong(repeatSchedules.getColumnIndexOrThrow("dtend"))
                            // checked is 1 when the ;-separated checkedList holds dtstart's millis
                            // as text.
                            val checked =
                                if (!repeatSchedules.isNull(repeatSchedules.getColumnIndexOrThrow("checkedList"))) {
                                    val listStr = repeatSchedules.getString(repeatSchedules.getColumnIndexOrThrow("checkedList"))
                                    val checkedArr = listStr.split(";")
                                    checkedDates.addAll(checkedArr)
                                    if (checkedDates.contains(start.toString())) 1 else 0
                                } else
                                    0

                            // id is the schedule row id. It serves as the key in alreadyInserted
                            // and as the instance's event_id.
                            val id = repeatSchedules.getLong(repeatSchedules.getColumnIndexOrThrow("id"))
                            // A non-null deletedList keeps a non-repeating schedule out entirely.
                            // The overlap test uses the current day's start and dayEnd, and
                            // alreadyInserted prevents the schedule being written again on later
                            // days.
                            if (repeatSchedules.isNull(repeatSchedules.getColumnIndexOrThrow("deletedList")) && end >= calendarBegin && start <= dayEnd
                                    && alreadyInserted[id]==null ) {//schedule hasn't been deleted
                                insertScheduleInstance(
                                    id,
                                    repeatSchedules.getString(repeatSchedules.getColumnIndexOrThrow("priority")),
                                    repeatSchedules.getString(repeatSchedules.getColumnIndexOrThrow("title")),
                                    start, end, checked,
                                    repeatSchedules.getString(repeatSchedules.getColumnIndexOrThrow("notificationList")), null
                                )
                                alreadyInserted.put(id, true)
                            }
                        } else {
                            // For a repeating schedule, the occurrence time is dtstart's hour and
                            // minute placed on the current day, with seconds and milliseconds
                            // zeroed, so every occurrence starts at the same clock time.
                            calToday.timeInMillis = repeatSchedules.getLong(repeatSchedules.getColumnIndexOrThrow("dtstart"))
                            val hour = calToday.get(Calendar.HOUR_OF_DAY)
                            val minutes = calToday.get(Calendar.MINUTE)
                            calToday = calStart.clone() as Calendar
                            calToday.set(Calendar.HOUR_OF_DAY, hour)
                            calToday.set(Calendar.MINUTE, minutes)
                            calToday.set(Calendar.SECOND, 0)
                            calToday.set(Calendar.MILLISECOND, 0)
                            val timeStart = calToday.timeInMillis

                            //duration holds the length in seconds between "P" and "S"
                            val duration = repeatSchedules.getString(repeatSchedules.getColumnIndexOrThrow("duration"))
                            // Example: "P3600S" split on P gives an empty part and "3600S", and
                            // the part before S is "3600". Text without a P throws
                            // IndexOutOfBoundsException, and a non-numeric count throws
                            // NumberFormatException when it is parsed.
                            val numOfSec = duration.split("P").toTypedArray()[1].split("S").toTypedArray()[0]

                            // timeEnd is the current day's start plus the duration. It is only
                            // used to count how many days one occurrence spans.
                            val calStartClone = calToday.clone() as Calendar
                            calStartClone.add(Calendar.SECOND, Integer.parseInt(numOfSec))
                            val timeEnd = calStartClone.timeInMillis
                            var frequency: String? = null
                            var repeatUntil: String? = null
                            var byDay: String? = null
                            //rrule items are separated by ';' as NAME=VALUE
                            val ruleItems = repeatRule.split(";").toTypedArray()
                            // Only FREQ, UNTIL and BYDAY are read; other items are ignored. One of
                            // those three names without a value after = throws
                            // IndexOutOfBoundsException. Example: "FREQ=WEEKLY;BYDAY=MO,WE" gives
                            // frequency WEEKLY and byDay MO,WE.
                            for (ruleItem in ruleItems) {
                                val ruleItemName = ruleItem.split("=")
                                        .toTypedArray()[0]
                                when (ruleItemName) {
                                    "FREQ" -> frequency = ruleItem.split("=")
                                            .toTypedArray()[1]
                                    "UNTIL" -> repeatUntil = ruleItem.split("=")
                                            .toTypedArray()[1]
                                    "BYDAY" -> byDay = ruleItem.split("=")
                                            .toTypedArray()[1]
                                }
                            }
                            // BYDAY values are comma-separated, in the form toWeekDays in the
                            // helper writes them.
                            val byDayArr: Array<String>? = byDay?.split(",")?.toTypedArray()

                            val calendarUtils = CalendarUtils()
                            // On the first day only, the loop also steps back over the days one
                            // occurrence spans, so an occurrence that began before rangeBegin and
                            // runs into it is still produced. On later days only the current day
                            // is tried. For example, if daysBetweenMillis gives 1 for an
                            // occurrence that crosses midnight, the first day tries itself and the
                            // day before.
                            val numOfRepeat = (if (rangeBegin == calendarBegin) calendarUtils.daysBetweenMillis(timeStart, timeEnd) else 0) + 1
                            for (repeat in 0 until numOfRepeat) {//step back one day per repeat from the current day
                                calCurrent = calToday.clone() as Calendar
                                // calCurrent moves back by repeat days from the current day. Its
                                // millis become this occurrence's start.
                                calCurrent.add(Calendar.DATE, -repeat)
                                val timeStartSche = calCurrent.timeInMillis //use as final start time of this schedule
                                calEnd = calCurrent.clone() as Calendar
                                // calEnd is the occurrence's start plus the duration in seconds.
                                calEnd.add(Calendar.SECOND, Integer.parseInt(numOfSec))
                                val timeEndSche = calEnd.timeInMillis //use as final end time of this schedule

                                // rStart is the schedule's first start; no occurrence before it is
                                // produced.
                                val rStart = repeatSchedules.getLong(repeatSchedules.getColumnIndexOrThrow("dtstart"))

                                var endMillis: Long = -1
                                //UNTIL is yyyyMMdd; the time of day is taken from dtstart
                                if (repeatUntil != null) {
                                    // When UNTIL is given, endMillis is the UNTIL day at dtstart's
                                    // clock time plus the duration, which is the end of the last
                                    // allowed occurrence. UNTIL must begin with eight digits in
                                    // yyyyMMdd order. The month is reduced by one because Calendar
                                    // months start at 0.
                                    calEndMin = Calendar.getInstance()
                                    calEndMin.timeInMillis = rStart
                                    val endYear = repeatUntil.substring(0, 4)
                                    calEndMin.set(Calendar.YEAR, Integer.parseInt(endYear))
                                    val endMonth = repeatUntil.substring(4, 6)
                                    calEndMin.set(Calendar.MONTH, Integer.parseInt(endMonth) - 1)
                                    val endDay = repeatUntil.substring(6, 8)
                                    calEndMin.set(Calendar.DATE, Integer.parseInt(endDay))
                                    calEndMin.add(Calendar.SECOND, Integer.parseInt(numOfSec))
                                    endMillis = calEndMin.timeInMillis
                                }

                                // An occurrence is written only when a frequency is present, it
                                // starts no earlier than dtstart, dtstart is not after the current
                                // day's end, and it is either endless or ends by endMillis with
                                // endMillis not before the current day. Without UNTIL and without
                                // the endless flag, endMillis stays -1, so no occurrence passes.
                                if (frequency != null &&
                                        timeStartSche>=rStart && rStart<=dayEnd && (isEndless || timeEndSche<=endMillis
                                        && endMillis>=calendarBegin)
                                        ) {
                                    var deleted = false
                                    val deletedDate: String?
                                    if (!repeatSchedules.isNull(repeatSchedules.getColumnIndexOrThrow("deletedList"))) {
                                        deletedDate = repeatSchedules.getString(repeatSchedules.getColumnIndexOrThrow("deletedList"))
                                        val deleteArr = deletedDate.split(";").toTypedArray()
                                        for (d in deleteArr) {
                                            val deletedTime = d.toLong()
                                            if (calCurrent.timeInMillis == deletedTime) {
                                                deleted = true
                                                break
                                            }
                                        }
                                    }

                                    if (!deleted) {
                                        // Only weekly rules with a BYDAY list produce occurrences
                                        // here. Any other frequency, or a weekly rule without
                                        // BYDAY, writes nothing.
                                        if (frequency =="WEEKLY" && byDayArr !=null) {
                                            var check = false
                                            for (aByDayArr in byDayArr) {
                                                // Each two-letter code is compared with the current
                                                // day's Calendar.DAY_OF_WEEK. Unknown codes never
                                                // match, and one matching code is enough.
                                                when (aByDayArr) {
                                                    "MO" -> {
                                                        if (calCurrent.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) check = true
                                                    }
                                                    "TU" -> {
                                                        if (calCurrent.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) check = true
                                                    }
                                                    "WE" -> {
                                                        if (calCurrent.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) check = true
                                                    }
                                                    "TH" -> {
                                                        if (calCurrent.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) check = true
                                                    }
                                                    "FR" -> {
                                                        if (calCurrent.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) check = true
                                                    }
                                                    "SA" -> {
                                                        if (calCurrent.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) check = true
                                                    }
                                                    "SU" -> {
                                                        if (calCurrent.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) check = true
                                                    }
                                                }
                                            }
                                            if (check) {
                                                // checked is 1 when the schedule's checkedList holds
                                                // this occurrence's start millis as text.
                                                val checked =
                                                    if (!repeatSchedules.isNull(repeatSchedules.getColumnIndexOrThrow("checkedList"))) {
                                                        val checkedLists = repeatSchedules.getString(repeatSchedules.getColumnIndexOrThrow("checkedList"))
                                                        val checkedDatesArray = checkedLists.split(";")
                                                        checkedDates.addAll(checkedDatesArray)
                                                        if (checkedDates.contains(timeStartSche.toString())) 1 else 0
                                                    } else 0
                                                // The rrule is copied onto each occurrence row.
                                                // Non-repeating schedules are written with a null
                                                // rrule instead.
                                                insertScheduleInstance(
                                                    repeatSchedules.getLong(
                                                        repeatSchedules.getColumnIndexOrThrow("id")),
                                                    repeatSchedules.getString(repeatSchedules.getColumnIndexOrThrow("priority")),
                                                    repeatSchedules.getString(repeatSchedules.getColumnIndexOrThrow("title")),
                                                    timeStartSche,
                                                    timeEndSche,
                                                    checked,
                                                    repeatSchedules.getString(repeatSchedules.getColumnIndexOrThrow("notificationList")),
                                                    repeatSchedules.getString(repeatSchedules.getColumnIndexOrThrow("rrule"))
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } while (repeatSchedules.moveToNext())
                }
                // Moves to the next day and recomputes dayEnd from it, the same way as before the
                // loop.
                calStart.add(Calendar.DATE, 1)
                calendarBegin = calStart.timeInMillis
                rangeBeginMin.timeInMillis = calendarBegin
                rangeBeginMin.add(Calendar.DATE, 1)
                rangeBeginMin.add(Calendar.MINUTE, -1)
                dayEnd = rangeBeginMin.timeInMillis

            }
            repeatSchedules.close()
        }
        return queryScheduleInstances(isSorted, byAscending, scheduleBeginTime, scheduleEndTime)
    }

    /**
     * Sets checked, marks the purpose unsynced and returns true when a row changed.
     */
    fun updatePurposeChecked(rowId: Int, checked: Boolean): Boolean =
        database!!.update("purpose",
            ContentValues().apply {
                put("checked", checked)
                put("isSynced", 0)
            }, "id" + "=" + rowId, null) > 0

    /**
     * Soft-deletes every purpose row: the rows stay in place, flagged as deleted and unsynced.
     */
    fun markAllPurposesDeleted(): Boolean =
        database!!.update("purpose",
            ContentValues().apply {
                put("deleted", 1)
                put("isSynced", 0)
            }, null, null) > 0

    /**
     * Sets sequence on the memoFolder row with this rowId and marks that row unsynced.
     * updateMemoSequenceById does the same on the memo table.
     */
    fun updateMemoSequence(rowId: Int, sequence: Int) {
        database!!.update("memoFolder",
            ContentValues().apply {
                put("sequence", sequence)
                put("isSynced", 0)
            }, "id" + "=" + rowId, null)
    }

    /**
     * Sets sequence on one memo row and marks it unsynced. fetchMemoByFolderState and
     * getMemosByFolderTitle order by this column after checked.
     */
    fun updateMemoSequenceById(id: Long, sequence: Long): Boolean =
        database!!.update("memo",
            ContentValues().apply {
                put("sequence", sequence)
                put("isSynced", 0)
            }, "id" + "=" + id, null) > 0

    /**
     * Moves every memo whose folderTitle equals the given title into the general folder, clearing
     * its title and marking it unsynced.
     */
    fun moveMemosToGeneralFolder(folderTitle: String) {
        val args = ContentValues().apply {
            put("folderIsGeneral", 1)
            putNull("folderTitle")
            put("isSynced", 0)
        }
        database?.update("memo", args, "folderTitle = ?", arrayOf(folderTitle))
    }

    /**
     * Runs separate statements rather than one transaction: it marks the memo unsynced, sets
     * folderIsGeneral, clears or sets folderTitle, then renumbers the row to one past the largest
     * id. Example: with ids up to 7, moving memo 3 leaves it as memo 8, so any id held for it
     * before the call no longer refers to it. The title is quote-doubled because it is pasted into
     * a literal.
     */
    fun updateMemoFolder(rowId: Int, folderIsGeneral: Int, rawFolderTitle: String) {
        var folderTitle = rawFolderTitle
        database?.run {
            execSQL("update memo set isSynced = 0 where id = $rowId")
            execSQL("update memo set folderIsGeneral = $folderIsGeneral where id = $rowId")
            if (folderIsGeneral == 1) {
                execSQL("update memo set folderTitle = null where id = $rowId")
            } else {
                if (folderTitle.contains("'")) folderTitle = Regex("'").replace(folderTitle, "''")
                execSQL("update memo set folderTitle = '$folderTitle' where id = $rowId")
            }

            //move the memo to an id past the current maximum
            execSQL("update memo set id = (select ifnull(max(id), 0) + 1 from memo) where id = $rowId")
        }
    }


    /**
     * Inserts one holiday row. holidayType is stored as given, and the holiday queries filter on
     * it. A failed insert is ignored.
     */
    fun insertHoliday(countryId: Int, title: String?, date: String?, type: Int) {
        val values = ContentValues()
        values.put("holidayCountryId", countryId)
        values.put("title", title)
        values.put("date", date)
        values.put("holidayType", type)

        database!!.beginTransaction()
        try {
            database!!.insert("holiday", null, values)
            database!!.setTransactionSuccessful()
        } catch (e: SQLException) {
        } finally {
            database!!.endTransaction()
        }
    }

    /**
     * Records that this anniversary's occurrence on this date was deleted. hasMatchingInstance
     * compares the formatted date with each generated occurrence, and insertInstances then skips
     * the match.
     */
    fun insertAnniversaryDeleted(originalId: Int, date: Long) {
        val values = ContentValues()
        values.put("anniversaryId", originalId)
        values.put("date", date)

        val db = database
        if (db != null) {
            db.beginTransaction()
            try {
                db.insert("anniversaryDeletedList", null, values)
                db.setTransactionSuccessful()
            } catch (e: SQLException) {
            } finally {
                db.endTransaction()
            }
        }
    }

    /**
     * Turns the begin and end millis into local yyyy-MM-dd text using the default time zone, then
     * rebuilds and queries the anniversary instances for that range. Calendar.MONTH is 0-based,
     * hence the increment. Month and day are padded so the text compares correctly; for example,
     * month index 2 and day 5 give "-03-05".
     */
    fun queryInstancesInRange(begin: Long, end: Long, filter: String?, context: Context): Cursor? {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = begin
        val startYear = calendar.get(Calendar.YEAR)
        var startMonth = calendar.get(Calendar.MONTH)
        startMonth++
        val startDay = calendar.get(Calendar.DAY_OF_MONTH)
        val startYearText = startYear.toString()
        var startMonthText = startMonth.toString()
        val startDayText = startDay.toString()
        startMonthText = if (startMonth < 10) "0$startMonthText" else startMonthText
        val startDateText =
            startYearText + "-" + startMonthText + "-" + if (startDay < 10) "0$startDayText" else startDayText

        calendar.timeInMillis = end
        val endYear = calendar.get(Calendar.YEAR)
        var endMonth = calendar.get(Calendar.MONTH)
        endMonth++
        val endDay = calendar.get(Calendar.DAY_OF_MONTH)
        val endYearText = endYear.toString()
        var endMonthText = endMonth.toString()
        val endDayText = endDay.toString()

        endMonthText = if (endMonth < 10) "0$endMonthText" else endMonthText
        val endDateText =
            endYearText + '-'.toString() + endMonthText + '-'.toString() + if (endDay < 10) "0$endDayText" else endDayText

        return queryInstances(startDateText, endDateText, filter, context)
    }

    /**
     * Synchronized on the same instance as queryEventsBetween. It refills anniversaryInstance for
     * the range, using filter as the keyword, then returns all of its rows ordered by date text.
     * The cursor is on its first row, and the caller must close it.
     */
    @Synchronized
    fun queryInstances(startDate: String, endDate: String, filter: String?, context: Context): Cursor? {
        insertInstances(startDate, endDate, filter, context)

        val cursor: Cursor? = database?.query(
            false,
            "anniversaryInstance",
            arrayOf(
                "anniversaryId", "date", "title", "repeatText", "alarmText", "dateState",
                "calendarCategory", "leapMonth", "checked"
            ),
            null,
            null,
            null,
            null,
            "date ASC",
            null
        )
        cursor?.moveToFirst()

        return cursor
    }

    /**
     * Orders by anniversary id and then by date, which hasMatchingInstance relies on for its
     * forward-only scan.
     */
    fun getAnniversaryDeletedList(): Cursor? {
        val cursor = database!!.query(
            false,
            "anniversaryDeletedList",
            arrayOf("anniversaryId", "date"),
            null,
            null,
            null,
            null,
            "anniversaryId asc, date asc",
            null
        )
        cursor?.moveToFirst()

        return cursor
    }

    /**
     * Looks up one deleted date of one anniversary. An empty cursor means no such row exists.
     */
    fun queryAnniversaryDeleted(anniversaryId: Int, date: Long): Cursor? {
        val query = "anniversaryId=$anniversaryId and date=$date"
        val cursor: Cursor? = database!!.query(
            false,
            "anniversaryDeletedList",
            arrayOf("anniversaryId", "date"),
            query,
            null,
            null,
            null,
            null,
            null
        )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Returns every column of the anniversaries whose originalId is null.
     */
    fun getOriginalAnniversaries(): Cursor? {
        val cursor = database?.query(
            false,
            "anniversary",
            null,
            "originalId IS NULL",
            null,
            null,
            null,
            null,
            null
        )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Adds an anniversaryChecked row for the anniversary with checked set to false. A failed
     * insert is ignored.
     */
    fun insertAnniversaryChecked(originalId: Int) {
        val values = ContentValues()
        values.put("anniversaryId", originalId)
        values.put("checked", false)

        database!!.beginTransaction()
        try {
            database!!.insert("anniversaryChecked", null, values)
            database!!.setTransactionSuccessful()
        } catch (e: SQLException) {
        } finally {
            database!!.endTransaction()
        }
    }

    /**
     * Adds one checked date for the anniversary. insertInstances marks an occurrence checked only
     * when parseGmtDateMillis of its date equals this value.
     */
    fun insertAnniversaryCheckedList(originalId: Int, date: Long) {
        val values = ContentValues()
        values.put("anniversaryId", originalId)
        values.put("date", date)

        database!!.beginTransaction()
        try {
            database!!.insert("anniversaryCheckedList", null, values)
            database!!.setTransactionSuccessful()
        } catch (e: SQLException) {
        } finally {
            database!!.endTransaction()
        }
    }

    /**
     * Returns anniversaries that have an alarm day (alarmDay is not -1) and whose alarm time, with
     * the colon removed and cast to an integer, is at least the value getTimeAsInt returns for the
     * current time. Example: an alarm of "09:30" becomes 930.
     */
    fun queryUpcomingAlarms(): Cursor? {
        val currentTime = Calendar.getInstance()
        val alarmTime: Int = AnniversaryDates.getTimeAsInt(currentTime)
        Logger.logger.tag("dghewiothwoe").log("alarmTime: $alarmTime")

        val cursor: Cursor? = database?.query(
            "anniversary",
            null,
            "alarmDay != -1 AND CAST(replace(alarm, ':', '') AS INTEGER) >= $alarmTime",
            null,
            null,
            null,
            null
        )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Inserts a memo. Text, date, time, the optional folder title and the sync ids are bound
     * arguments, while the numbers and the sequence expression are pasted into the SQL. Any
     * SQLException is swallowed and the transaction is not marked successful, so a failed insert
     * leaves no row and the caller is not told.
     */
    fun insertMemo(text: String, date: String, time: String, checked: Int, folderIsGeneral: Int, folderTitle: String?, atHead: Boolean, sequence: Int, isSynced: Int, syncId: String?, syncedAccount: String?, lastSyncedTime: Long, deleted: Int) {
        var finalText = text
        var finalFolderTitle = folderTitle

        database!!.beginTransaction()
        try {
            if (finalText.contains("'")) {
                finalText = Regex("'").replace(finalText, "'")
            }
            if (finalFolderTitle != null && finalFolderTitle.contains("'")) {
                finalFolderTitle = Regex("'").replace(finalFolderTitle, "'")
            }
            // Text values are passed as bound arguments in the order of their placeholders
            val bindArgs = arrayListOf<Any?>(finalText, date, time)
            // A folder title is bound only for non-general memos; general memos get a literal
            // null. For a non-general memo with a null title, toString turns it into the text
            // "null".
            val folderTitleText = if (folderIsGeneral == 0) {
                bindArgs.add(finalFolderTitle.toString())
                "?"
            } else {
                "null"
            }
            // When atHead is false, the new memo gets one past the largest sequence. When atHead
            // is true, a subquery over memo chooses between sequence itself and a larger value.
            val sequenceText = if (atHead) {
                "(select case when(sequence = $sequence) then (select ifnull(max(sequence), 0) + 1) else $sequence end from memo)"
            } else {
                "(select ifnull(max(sequence), 0) + 1 from memo)"
            }
            // syncId and syncedAccount are bound last, matching the last two ? marks in the
            // statement.
            bindArgs.add(syncId)
            bindArgs.add(syncedAccount)
            val sql = "INSERT INTO memo(text,date,time,checked,folderIsGeneral,folderTitle,sequence,isSynced,syncId,syncedAccount,lastSyncedTime,deleted) VALUES (?,?,?," + checked + "," + folderIsGeneral + "," + folderTitleText + "," + sequenceText + ", " + isSynced + ",?,?," + lastSyncedTime + "," + deleted + ");"
            // execSQL binds the list in order to the ? marks. It returns nothing, so callers
            // cannot learn the new row's id.
            database!!.execSQL(sql, bindArgs.toTypedArray())
            database!!.setTransactionSuccessful()
        } catch (e: SQLException) {
        } finally {
            database!!.endTransaction()
        }
    }

    /**
     * Updates a purpose's text and rank and marks it unsynced; its date and checked flag stay as
     * they are.
     */
    fun updatePurpose(id: Int, text: String?, rank: String?): Boolean {
        val values = ContentValues()
        values.put("text", text)
        values.put("rank", rank)
        values.put("isSynced", 0)

        return (database!!.update("purpose", values, "id=" + id, null) > 0)
    }

    /**
     * Returns the holidays on this date with this type. The date is bound and the type is pasted
     * into the text.
     */
    fun queryHolidaysByDateAndType(date: String, type: Int): Cursor? {
        val cursor = database!!.query(
            false, "holiday", arrayOf(
                "id", "title",
                "date", "holidayType"
            ),
            "date=? AND holidayType = " + type,
            arrayOf(date),
            null,
            null,
            "date asc, holidayType asc",
            null
        )
        cursor?.moveToFirst()

        return cursor
    }

    /**
     * Inserts a data row linking a task kind and task id to a date. A failed insert is ignored.
     */
    fun insertData(taskKindNumber: Int, taskId: Int, date: String?) {
        val values = ContentValues()
        values.put("kindNumber", taskKindNumber)
        values.put("taskId", taskId)
        values.put("date", date)

        database!!.beginTransaction()
        try {
            database!!.insert("data", null, values)
            database!!.setTransactionSuccessful()
        } catch (e: SQLException) {
        } finally {
            database!!.endTransaction()
        }
    }

    /**
     * Adds a folder with the given sequence. Nothing happens when the database is not open, and a
     * failed insert is ignored.
     */
    fun insertMemoFolder(title: String, sequence: Int) {
        val db = database
        if (db != null) {
            db.beginTransaction()
            try {
                val values = ContentValues()

                values.put("title", title)
                values.put("sequence", sequence)

                db.insert("memoFolder", null, values)
                db.setTransactionSuccessful()
            } catch (e: SQLException) {
            } finally {
                db.endTransaction()
            }
        }
    }

    /**
     * Works like insertData but writes to ignoreList, which queryIgnoreList checks by kind, task
     * and date.
     */
    fun insertIgnoreEntry(taskKindNumber: Int, taskId: Int, date: String?) {
        val values = ContentValues()
        values.put("kindNumber", taskKindNumber)
        values.put("taskId", taskId)
        values.put("date", date)

        database!!.beginTransaction()
        try {
            database!!.insert("ignoreList", null, values)
            database!!.setTransactionSuccessful()
        } catch (e: SQLException) {
        } finally {
            database!!.endTransaction()
        }
    }

    fun queryDataByKindAndTask(taskKindNumber: Int, taskId: Int): Cursor? {
        val cursor = database!!.query(
            false,
            "data",
            arrayOf("id", "kindNumber", "taskId", "date"),
            "kindNumber=" + taskKindNumber + " and taskId=" + taskId,
            null,
            null,
            null,
            null,
            null
        )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Returns every holiday on the date, of every type and country.
     */
    fun queryHolidaysByDate(date: String): Cursor? {
        val cursor = database!!.query(
            false, "holiday", arrayOf(
                "id", "title",
                "date", "holidayType"
            ), "date=?",
            arrayOf(date),
            null,
            null,
            "date asc",
            null
        )
        cursor?.moveToFirst()

        return cursor
    }

    /**
     * Returns the new country row's id, or -1 when the insert throws. SQLiteDatabase.insert also
     * returns -1 for a failed insert that does not throw.
     */
    fun insertHolidayCountry(countryCode: String?, country: String?, lastUpdate: Long): Int {
        val values = ContentValues()
        values.put("countryCode", countryCode)
        values.put("country", country)
        values.put("lastUpdate", lastUpdate)

        database!!.beginTransaction()
        var id = -1
        try {
            id = database!!.insert("holidayCountry", null, values).toInt()
            database!!.setTransactionSuccessful()
        } catch (e: SQLException) {
        } finally {
            database!!.endTransaction()
        }
        return id
    }

    fun queryDataByDateAndKind(date: String, taskKindNumber: Int): Cursor? {
        val cursor = database!!.query(
            false,
            "data",
            arrayOf("id", "kindNumber", "taskId", "date"),
            "date=? and kindNumber=" + taskKindNumber,
            arrayOf(date),
            null,
            null,
            null,
            null
        )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Replaces a schedule's deletedList text without marking the schedule unsynced, unlike
     * addScheduleDeletedDate.
     */
    fun updateDeletedList(id: Int, newDeletedList: String) {
        val values = ContentValues()
        values.put("deletedList", newDeletedList)
        database?.update("schedule", values, "id = " + id, null)
    }

    /**
     * Soft-deletes a purpose by setting deleted = 1 and isSynced = 0. Returns true when a row
     * changed.
     */
    fun deletePurpose(id: Int): Boolean {
        val values = ContentValues()
        values.put("deleted", 1)
        values.put("isSynced", 0)

        return (database!!.update("purpose", values, "id=" + id, null) > 0)
    }

    /**
     * Rewrites every column of a schedule. Passing -1 for dtend or endDateTimeForReference stores
     * null. A null dtend keeps a non-repeating row out of queryEventsBetween's overlap test, and a
     * null endDateTimeForReference keeps a repeating row out of its repeat test unless the row is
     * endless.
     */
    fun updateSchedule(
        id: Long, priority: String?, title: String?, dtstart: Long, dtend: Long, duration: String?, rrule: String?,
        isInfiniteLoopSchedule: Int, notificationList: String?, checkedList: String?, deletedList: String?,
        endDateTimeForReference: Long
    ) {
        val values = ContentValues()
        values.put("priority", priority)
        values.put("title", title)
        values.put("dtstart", dtstart)
        if (dtend == -1L) {
            values.putNull("dtend")
        } else {
            values.put("dtend", dtend)
        }
        if (endDateTimeForReference == -1L) {
            values.putNull("endDateTimeForReference")
        } else {
            values.put("endDateTimeForReference", endDateTimeForReference)
        }
        values.put("duration", duration)
        values.put("rrule", rrule)
        values.put("isInfiniteLoopSchedule", isInfiniteLoopSchedule)
        values.put("notificationList", notificationList)
        values.put("checkedList", checkedList)
        values.put("deletedList", deletedList)
        database?.update("schedule", values, "id = " + id, null)
    }

    // Appends the date to the schedule's checked list unless it is already there
    fun addScheduleCheckedDate(id: Int, dateTime: Long) {
        // With no checked list, or an empty one, the list becomes just dateTime. Otherwise the
        // loop stops as soon as an entry equals dateTime, leaving newCheckedList empty so nothing
        // is written. When it reaches the last entry without a match, it copies all entries and
        // appends dateTime. Example: "100;200" plus 300 gives "100;200;300", while adding 200
        // leaves the row unchanged. When the last entry is empty text, the append step is not
        // reached and nothing is written.
        val cursor = getSchedules("id = " + id)
        if (cursor != null) {
            if (cursor.count > 0) {
                var newCheckedList: String
                if (!cursor.isNull(cursor.getColumnIndexOrThrow("checkedList"))
                    && cursor.getString(cursor.getColumnIndexOrThrow("checkedList")) != ""
                ) {
                    val checkedList = cursor.getString(cursor.getColumnIndexOrThrow("checkedList"))
                    val checkedDates = checkedList.split(";").toTypedArray()
                    if (checkedDates.isNotEmpty()) {
                        newCheckedList = ""
                        for (index in checkedDates.indices) {
                            // Entries are compared as numbers. An empty entry before the end is
                            // passed over by the != "" test instead of being parsed.
                            if (checkedDates[index] != "" && checkedDates[index].toLong() == dateTime) {
                                break
                            }
                            if (index == checkedDates.size - 1 && checkedDates[index] != "" && checkedDates[index].toLong() != dateTime) {
                                for (copyIndex in checkedDates.indices) {
                                    newCheckedList = if (newCheckedList == "") {
                                        checkedDates[copyIndex]
                                    } else {
                                        newCheckedList + ";" + checkedDates[copyIndex]
                                    }
                                }
                                if (newCheckedList != "") {
                                    newCheckedList = newCheckedList + ";" + dateTime
                                }
                            }
                        }
                    } else {
                        newCheckedList = dateTime.toString()
                    }
                } else {
                    newCheckedList = dateTime.toString()
                }
                if (newCheckedList != "") {
                    val values = ContentValues()
                    values.put("checkedList", newCheckedList)
                    values.put("isSynced", 0)
                    database?.update("schedule", values, "id = " + id, null)
                }
            }
            cursor.close()
        }
    }

    /**
     * Sets only the start and end; the row is not marked unsynced.
     */
    fun updateScheduleTime(id: Int, dtstart: Long, dtend: Long) {
        val values = ContentValues()
        values.put("dtstart", dtstart)
        values.put("dtend", dtend)
        database?.update("schedule", values, "id = " + id, null)
    }

    /**
     * Soft-deletes the whole schedule. queryEventsBetween then never selects it, because of its
     * deleted = 0 test.
     */
    fun deleteSchedule(id: Int) {
        val values = ContentValues()
        values.put("deleted", 1)
        values.put("isSynced", 0)
        database?.update("schedule", values, "id = " + id, null)
    }

    // Adds the date to a repeating schedule's deleted list; a schedule without a rule is deleted entirely
    fun addScheduleDeletedDate(id: Int, dateTime: Long) {
        // A null cursor throws through the !!. A missing schedule leaves rrule null, which takes
        // the deleteSchedule path and updates no row.
        val cursor = getSchedules("id = " + id)!!
        val deletedDates: Array<String>?
        val rrule: String?
        if (cursor.count > 0) {
            deletedDates = if (!cursor.isNull(cursor.getColumnIndexOrThrow("deletedList"))) {
                val deletedList = cursor.getString(cursor.getColumnIndexOrThrow("deletedList"))
                deletedList.split(";").toTypedArray()
            } else {
                null
            }
            rrule = cursor.getString(cursor.getColumnIndexOrThrow("rrule"))
        } else {
            deletedDates = null
            rrule = null
        }
        cursor.close()
        // For a repeating schedule, the loop advances while entries differ from dateTime. At the
        // last entry it copies the whole list and appends dateTime. An entry equal to dateTime
        // stops the loop with newDeletedList empty, so nothing is written. Example: "100;200" plus
        // 300 gives "100;200;300". Every entry read must parse as a Long.
        if (rrule != null) {
            var newDeletedList: String
            if (deletedDates != null && deletedDates.isNotEmpty()) {
                newDeletedList = ""
                var index = 0
                while (index < deletedDates.size && deletedDates[index].toLong() != dateTime) {
                    if (index == deletedDates.size - 1 && deletedDates[index].toLong() != dateTime) {
                        for (copyIndex in deletedDates.indices) {
                            newDeletedList = if (copyIndex == 0) {
                                deletedDates[copyIndex]
                            } else {
                                newDeletedList + ";" + deletedDates[copyIndex]
                            }
                        }
                        if (newDeletedList != "") {
                            newDeletedList = newDeletedList + ";" + dateTime
                        }
                    }
                    index++
                }
            } else {
                newDeletedList = dateTime.toString()
            }
            if (newDeletedList != "") {
                val values = ContentValues()
                values.put("deletedList", newDeletedList)
                values.put("isSynced", 0)
                database!!.update("schedule", values, "id = " + id, null)
            }
        } else {
            deleteSchedule(id)
        }
    }

    /**
     * Updates a worth entry's text and date and marks it unsynced.
     */
    fun updateWorth(id: Int, text: String?, date: String?): Boolean {
        val values = ContentValues()
        values.put("text", text)
        values.put("date", date)
        values.put("isSynced", 0)

        return (database!!.update("worth", values, "id=" + id, null) > 0)
    }

    /**
     * Soft-deletes every worth row and returns true when any row changed.
     */
    fun deleteAllWorth(): Boolean {
        val values = ContentValues()
        values.put("deleted", 1)
        values.put("isSynced", 0)

        return (database!!.update("worth", values, null, null) > 0)
    }


    /**
     * Both dates are bound and compared as text, so both ends are inclusive and must be
     * zero-padded yyyy-MM-dd to sort correctly.
     */
    fun queryHolidays(startDate: String, endDate: String): Cursor? {
        val columns = arrayOf("id", "title", "date", "holidayType")
        val selection = "date>=? and date<=?"
        val cursor: Cursor? =
            database!!.query(false, "holiday", columns, selection, arrayOf(startDate, endDate), null, null, "date asc", null)
        cursor?.moveToFirst()
        return cursor
    }

    fun markWorthDeleted(id: Int): Boolean {
        val contentValues = ContentValues().apply {
            put("deleted", 1)
            put("isSynced", 0)
        }
        val rowCount = database!!.update("worth", contentValues, "id=$id", null)
        return rowCount > 0
    }

    /**
     * Inserts a purpose together with its sync state. Null sync ids are stored as null, and a
     * failed insert is ignored.
     */
    fun insertPurpose(
            text: String?,
            rank: String?,
            date: String?,
            checked: Boolean,
            isSynced: Int,
            syncId: String?,
            syncedAccount: String?,
            lastSyncedTime: Long,
            deleted: Int
    ) {
        val contentValues = ContentValues().apply {
            put("text", text)
            put("rank", rank)
            put("date", date)
            put("checked", checked)
            put("isSynced", isSynced)
            if (syncId == null) {
                putNull("syncId")
            } else {
                put("syncId", syncId)
            }
            if (syncedAccount == null) {
                putNull("syncedAccount")
            } else {
                put("syncedAccount", syncedAccount)
            }
            put("lastSyncedTime", lastSyncedTime)
            put("deleted", deleted)
        }
        database!!.beginTransaction()
        try {
            database!!.insert("purpose", null, contentValues)
            database!!.setTransactionSuccessful()
        } catch (ignored: SQLException) {
        } finally {
            database!!.endTransaction()
        }
    }

    /**
     * Both dates are bound and inclusive. Results are ordered by date and then by holiday type.
     */
    fun searchHolidays(startDate: String, endDate: String, keywords: String): Cursor? {
        // Single quotes are doubled so the keyword can sit inside a SQL string literal
        val keyword = Regex("'").replace(keywords, "''")
        val cursor: Cursor? =
            database!!.query(
                false,
                "holiday",
                arrayOf("id", "title", "date", "holidayType"),
                "date>=? and date<=? and title like '%$keyword%'",
                arrayOf(startDate, endDate),
                null,
                null,
                "date asc, holidayType asc",
                null
            )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Inserts a schedule. Passing -1 or null for dtstart, dtend or endDateTimeForReference leaves
     * that column unset, so it stays null. A failed insert is ignored, and nothing happens until
     * the database is open.
     */
    fun insertSchedule(
            priority: String,
            title: String?,
            dtstart: Long,
            dtend: Long?,
            duration: String?,
            rrule: String?,
            isInfiniteLoopSchedule: Int,
            notificationList: String?,
            checkedList: String?,
            deletedList: String?,
            endDateTimeForReference: Long?
    ) {
        val values = ContentValues().apply {
            put("priority", priority)
            put("title", title)
            if (dtstart != -1L) {
                put("dtstart", dtstart)
            }
            if (dtend != null && dtend != -1L) {
                put("dtend", dtend)
            }
            put("duration", duration)
            put("rrule", rrule)
            put("notificationList", notificationList)
            put("checkedList", checkedList)
            put("deletedList", deletedList)
            put("isInfiniteLoopSchedule", isInfiniteLoopSchedule)
            if (endDateTimeForReference != null && endDateTimeForReference != -1L) {
                put("endDateTimeForReference", endDateTimeForReference)
            }
        }
        val database = database
        database?.beginTransaction()
        try {
            database?.insert("schedule", null, values)
            database?.setTransactionSuccessful()
        } catch (ignored: SQLException) {
        } finally {
            database?.endTransaction()
        }
    }

    /** One holiday row by id, moved to its first row. */
    fun getHoliday(id: Int): Cursor? {
        val cursor = database?.query("holiday", null, "id = ?", arrayOf(id.toString()), null, null, null)
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * A null or empty title returns every holiday. Otherwise it returns the holidays whose title
     * contains the given text, with quotes doubled for the literal, ordered by date.
     */
    fun queryHolidaysByTitle(title: String?): Cursor? {
        val escapeTitle = title?.let { Regex("'").replace(it, "''") }
        var selection: String? = null
        if (!escapeTitle.isNullOrEmpty()) {
            selection = "title LIKE '%$escapeTitle%'"
        }
        val database = database
        val cursor = database?.query(
            false, "holiday", null, selection, null, null,
            null, "date ASC", null
        )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Writes one occurrence row. queryEventsBetween calls it for each occurrence it finds, and
     * queryScheduleInstances reads the rows back. A failed insert is ignored.
     */
    fun insertScheduleInstance(
            eventId: Long,
            priority: String?,
            title: String?,
            begin: Long,
            end: Long,
            checked: Int,
            notificationList: String?,
            rrule: String?
    ) {
        val values = ContentValues().apply {
            put("event_id", eventId)
            put("priority", priority)
            put("title", title)
            put("begin", begin)
            put("end", end)
            put("checked", checked)
            put("notificationList", notificationList)
            put("rrule", rrule)
        }
        database!!.beginTransaction()
        try {
            database!!.insert("scheduleInstance", null, values)
            database!!.setTransactionSuccessful()
        } catch (ignored: SQLException) {
        } finally {
            database!!.endTransaction()
        }
    }

    /**
     * Returns every holiday country with its id, name and code.
     */
    fun queryHolidayCountries(): Cursor? {
        val database = database
        val cursor: Cursor? = database?.query(
                false, "holidayCountry",
                arrayOf("id", "country", "countryCode"),
                null, null, null, null, null, null
        )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Inserts a worth entry together with its sync state. A failed insert is ignored.
     */
    fun insertWorth(
            text: String?,
            date: String?,
            isSynced: Int,
            syncId: String?,
            syncedAccount: String?,
            lastSyncedTime: Long,
            deleted: Int
    ) {
        val values = ContentValues().apply {
            put("text", text)
            put("date", date)
            put("isSynced", isSynced)
            put("syncId", syncId)
            put("syncedAccount", syncedAccount)
            put("lastSyncedTime", lastSyncedTime)
            put("deleted", deleted)
        }
        database!!.beginTransaction()
        try {
            database!!.insert("worth", null, values)
            database!!.setTransactionSuccessful()
        } catch (ignored: SQLException) {
        } finally {
            database!!.endTransaction()
        }
    }

    /**
     * Returns the countries whose lastUpdate is earlier than the given value and that have a
     * countryCode. Rows without a code are never returned.
     */
    fun queryOutdatedCountries(lastUpdate: Long): Cursor? {
        val database = database
        val cursor = database?.query(
                false, "holidayCountry", arrayOf("id", "country", "countryCode", "lastUpdate"),
                "lastUpdate < $lastUpdate and countryCode is not null", null, null, null, null, null
        )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Removes the anniversary and every anniversary whose originalId points to it. This method
     * leaves their checked and deleted date rows in place.
     */
    fun deleteTask(id: Int) {
        deleteAnniversary(id)
        deleteAnniversaryByOriginalId(id)
    }

    /**
     * Matches the country name exactly, as a bound argument.
     */
    fun queryCountryByName(countryName: String): Cursor? {
        val cursor =
            database!!.query(
                false,
                "holidayCountry",
                arrayOf("id", "country", "countryCode"),
                "country = ?",
                arrayOf(countryName),
                null,
                null,
                null,
                null
            )
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Removes every anniversary row, for every account.
     */
    fun deleteAnniversaries() {
        database?.delete("anniversary", null, null)
    }

    /**
     * Returns the ignoreList rows for this kind, task and date. An empty cursor means no such
     * entry exists.
     */
    fun queryIgnoreList(kindNumber: Int, taskId: Int, date: String): Cursor? {
        val columns = arrayOf("id", "kindNumber", "taskId", "date")
        val selection = "kindNumber=$kindNumber and taskId=$taskId and date=?"
        val cursor: Cursor? =
                database!!.query(false, "ignoreList", columns, selection, arrayOf(date), null, null, null, null)
        cursor?.moveToFirst()
        return cursor
    }

    /**
     * Opens data.db at DATABASE_VERSION through SQLiteOpenHelper. onCreate builds a new schema,
     * and onUpgrade replays numbered steps. The context is kept for the string resources used when
     * the default folders are inserted and in upgrade step 31.
     */
    private class DatabaseHelper(private var context: Context) :
            SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

        /**
         * Creates the holiday table including its holidayType column. Upgrade step 30 uses this
         * when the table is missing.
         */
        private fun createHolidayTable(database: SQLiteDatabase) {
            val statement = "create table holiday(" +
                    "id integer primary key autoincrement," +
                    "holidayCountryId integer not null," +
                    "title text," +
                    "date text," +
                    "lunaDate boolean not null default 0," +
                    "holidayType integer not null default 0);"
            database.execSQL(statement)
        }

        /**
         * Deletes every existing folder row, then inserts two folders titled from string
         * resources, each with a sequence one past the current largest. After the delete the table
         * is empty, so the two folders always get sequences 1 and 2. The titles are pasted into
         * the SQL literal unchanged.
         */
        private fun insertDefaultMemoFolders(database: SQLiteDatabase) {
            val r = context.resources
            val cursor = database.query(
                    false, "memoFolder",
                    arrayOf("id", "title", "sequence"), null, null, null, null,
                    null, null
            )
            if (cursor.count != 0) {
                database.delete("memoFolder", null, null)
            }
            cursor.close()
            val statement = "insert into memoFolder(title,sequence) " +
                    "values ('" + r.getString(R.string.groceries) + "', " +
                    "(select ifnull(max(sequence), 0) + 1 from memoFolder));"
            database.execSQL(statement)
            val statement2 = "insert into memoFolder(title,sequence) " +
                    "values ('" + r.getString(R.string.movies_to_watch) + "', " +
                    "(select ifnull(max(sequence), 0) + 1 from memoFolder));"
            database.execSQL(statement2)
        }

        /**
         * Creates localCalendarAccount, whose calendar_color column defaults to a fixed value, and
         * inserts one row named defaultAccount that takes that default.
         */
        private fun createLocalCalendarAccount(database: SQLiteDatabase) {
            val statement =
                "CREATE TABLE localCalendarAccount(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name TEXT NOT NULL," +
                    "calendar_color INTEGER NOT NULL DEFAULT -12887656)"
            database.execSQL(statement)
            val values = ContentValues().apply {
                put("name", "defaultAccount")
            }
            database.insert("localCalendarAccount", null, values)
        }

        /**
         * Follows the same column rules as insertSchedule but writes through the database passed
         * in. During the onCreate or onUpgrade that getWritableDatabase runs, the companion's
         * database field may not be assigned yet.
         */
        private fun insertScheduleRecord(
            database: SQLiteDatabase,
            priority: String?,
            title: String?,
            dtstart: Long,
            dtend: Long,
            duration: String?,
            rrule: String?,
            isInfiniteLoopSchedule: Int,
            notificationList: String?,
            checkedList: String?,
            deletedList: String?,
            endDateTimeForReference: Long
        ) {
            val cv = ContentValues().apply {
                put("priority", priority)
                put("title", title)
                if (dtstart != -1L) {
                    put("dtstart", dtstart)
                }
                if (dtend != -1L) {
                    put("dtend", dtend)
                }
                put("duration", duration)
                put("rrule", rrule)
                put("notificationList", notificationList)
                put("checkedList", checkedList)
                put("deletedList", deletedList)
                put("isInfiniteLoopSchedule", isInfiniteLoopSchedule)
                if (endDateTimeForReference != -1L) {
                    put("endDateTimeForReference", endDateTimeForReference)
                }
            }
            database.beginTransaction()
            try {
                database.insert("schedule", null, cv)
                database.setTransactionSuccessful()
            } catch (ignored: SQLException) {
            } finally {
                database.endTransaction()
            }
        }

        // A column exists when selecting it from the table does not fail
        private fun hasColumn(database: SQLiteDatabase, tableName: String, columnName: String): Boolean {
            var cursor: Cursor? = null
            return try {
                // SQLite rejects the statement when the column or the table does not exist, so a
                // SQLiteException means the column is absent. The cursor is closed without being
                // read.
                cursor = database.rawQuery("SELECT $columnName FROM $tableName", null)
                true
            } catch (e: SQLiteException) {
                false
            } finally {
                cursor?.close()
            }
        }

        // Converts comma-separated day numbers (1 = Sunday) to RRULE weekday codes
        private fun toWeekDays(oldWeek: String): String {
            // Example: "2,4" gives "MO,WE". Codes outside 1 to 7 are dropped, and the trailing
            // comma is cut only when something was written, so input made only of unknown codes
            // gives empty text.
            val sb = java.lang.StringBuilder()
            oldWeek.split(",").toTypedArray().forEach { weekCode ->
                when (weekCode) {
                    "1" -> sb.append("SU" + ",")
                    "2" -> sb.append("MO" + ",")
                    "3" -> sb.append("TU" + ",")
                    "4" -> sb.append("WE" + ",")
                    "5" -> sb.append("TH" + ",")
                    "6" -> sb.append("FR" + ",")
                    "7" -> sb.append("SA" + ",")
                }
            }
            val newWeek: java.lang.StringBuilder = if (sb.toString() == "") {
                sb
            } else {
                java.lang.StringBuilder(sb.substring(0, sb.length - 1))
            }
            return newWeek.toString()
        }

        /**
         * Checks sqlite_master for a table with that name. The name is pasted into the literal,
         * and use closes the cursor.
         */
        fun tableExists(tableName: String, db: SQLiteDatabase): Boolean {
            val cursor: Cursor? =
                db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '$tableName'", null)
            cursor.use {
                if (it != null && it.count > 0) {
                    return true
                }
            }
            return false
        }

        /**
         * Turns off write-ahead logging on each connection the helper configures, so the database
         * uses a rollback journal.
         */
        override fun onConfigure(db: SQLiteDatabase) {
            super.onConfigure(db)
            db.disableWriteAheadLogging()
        }

        /**
         * Builds the full current schema for a new database in one pass; SQLiteOpenHelper does not
         * run onUpgrade afterwards. The memo folders are seeded right after memoFolder is created,
         * and the local calendar account comes last. The task, repeat and infiniteLoopTask tables
         * are created empty; upgrade step 31 reads them when converting rows into schedules.
         */
        override fun onCreate(db: SQLiteDatabase) {
            val statement = "CREATE TABLE purpose(" +
                    "id integer primary key autoincrement," +
                    "text text," +
                    "rank text not null," +
                    "date text," +
                    "checked boolean not null," +
                    "syncedAccount text," +
                    "syncId text," +
                    "isSynced integer not null default 0," +
                    "lastSyncedTime integer not null default 0," +
                    "deleted integer not null default 0);"
            db.execSQL(statement)
            val statement2 = "CREATE TABLE worth(" +
                    "id integer primary key autoincrement," +
                    "text text," +
                    "date text," +
                    "syncedAccount text," +
                    "syncId text," +
                    "isSynced integer not null default 0," +
                    "lastSyncedTime integer not null default 0," +
                    "deleted integer not null default 0);"
            db.execSQL(statement2)
            val statement3 = "CREATE TABLE data(" +
                    "id integer primary key autoincrement," +
                    "kindNumber integer not null," +
                    "taskId integer not null," +
                    "date text);"
            db.execSQL(statement3)
            val statement4 = "CREATE TABLE task(" +
                    "id integer primary key autoincrement," +
                    "category text," +
                    "text text," +
                    "rank text," +
                    "firstDate text," +
                    "lastDate text," +
                    "firstTime text," +
                    "lastTime text," +
                    "alarm text," +
                    "checked boolean," +
                    "allDay boolean);"
            db.execSQL(statement4)
            val statement5 = "CREATE TABLE repeatChecked(" +
                    "id integer primary key autoincrement," +
                    "repeatId integer not null," +
                    "firstDate text," +
                    "lastDate text," +
                    "checked boolean);"
            db.execSQL(statement5)
            val statement6 = "CREATE TABLE repeat(" +
                    "id integer primary key autoincrement," +
                    "category text," +
                    "text text," +
                    "rank text," +
                    "firstDate text," +
                    "lastDate text," +
                    "week text," +
                    "firstTime text," +
                    "lastTime text," +
                    "alarm text," +
                    "checked boolean," +
                    "allDay boolean);"
            db.execSQL(statement6)
            val statement7 = "CREATE TABLE infiniteLoopTaskChecked(" +
                    "id integer primary key autoincrement," +
                    "infiniteLoopTaskId integer not null," +
                    "firstDate text," +
                    "lastDate text," +
                    "checked boolean);"
            db.execSQL(statement7)
            val statement8 = "CREATE TABLE infiniteLoopTask(" +
                    "id integer primary key autoincrement," +
                    "category text," +
                    "text text," +
                    "rank text," +
                    "week text," +
                    "firstTime text," +
                    "lastTime text," +
                    "alarm text," +
                    "checked boolean," +
                    "allDay boolean);"
            db.execSQL(statement8)
            val statement9 = "CREATE TABLE ignoreList(" +
                    "id integer primary key autoincrement," +
                    "kindNumber integer not null," +
                    "taskId integer not null," +
                    "date text);"
            db.execSQL(statement9)
            val statement10 = "CREATE TABLE memo(" +
                    "id integer primary key autoincrement," +
                    "text text," +
                    "list boolean," +
                    "date text," +
                    "time text," +
                    "checked boolean," +
                    "folderId integer not null default -1," +
                    "sequence integer not null default 1," +
                    "folderTitle text," +
                    "folderIsGeneral integer not null default 1," +
                    "syncedAccount text," +
                    "syncId text," +
                    "isSynced integer not null default 0," +
                    "lastSyncedTime integer not null default 0," +
                    "deleted integer not null default 0);"
            db.execSQL(statement10)
            val statement11 = "CREATE TABLE memoFolder(" +
                    "id integer primary key autoincrement," +
                    "title text," +
                    "sequence integer not null," +
                    "syncedAccount text," +
                    "syncId text," +
                    "isSynced integer not null default 0," +
                    "lastSyncedTime integer not null default 0," +
                    "deleted integer not null default 0);"
            db.execSQL(statement11)
            insertDefaultMemoFolders(db)
            val statement12 = "CREATE TABLE anniversary(" +
                    "id INTEGER primary key autoincrement," +
                    "text text," +
                    "calendarCategory INTEGER," +
                    "dateState INTEGER," +
                    "date TEXT," +
                    "leapMonth BOOLEAN," +
                    "alarmDay INTEGER," +
                    "alarm TEXT," +
                    "checkedList text," +
                    "deletedList text," +
                    "syncedAccount text," +
                    "syncId text," +
                    "isSynced integer not null default 0," +
                    "lastSyncedTime integer not null default 0," +
                    "deleted integer not null default 0," +
                    "originalId INTEGER);"
            db.execSQL(statement12)
            val statement13 =
                "create table anniversaryChecked(" +
                        "id integer primary key autoincrement," +
                        "anniversaryId integer not null," +
                        "checked boolean);"
            db.execSQL(statement13)
            val statement14 = "create table holidayCountry(" +
                    "id integer primary key autoincrement," +
                    "country text not null," +
                    "countryCode text," +
                    "lastUpdate integer not null default 0);"
            db.execSQL(statement14)
            val holidayStatement = "create table holiday(" +
                    "id integer primary key autoincrement," +
                    "holidayCountryId integer not null," +
                    "title text," +
                    "date text," +
                    "lunaDate boolean not null default 0," +
                    "holidayType integer not null default 0);"
            db.execSQL(holidayStatement)
            val statement15 = "create table anniversaryCheckedList(" +
                    "id integer primary key autoincrement," +
                    "anniversaryId integer not null," +
                    "date integer);"
            db.execSQL(statement15)
            val statement16 = "CREATE TABLE anniversaryDeletedList(" +
                "id integer primary key autoincrement," +
                "anniversaryId integer not null," +
                "date integer);"
            db.execSQL(statement16)
            val statement17 =
                "create table anniversaryInstance(" +
                        "id integer primary key autoincrement," +
                        "anniversaryId integer not null," +
                        "date text not null," +
                        "title text," +
                        "repeatText text," +
                        "alarmText text," +
                        "checked integer not null default 0," +
                        "calendarCategory integer," +
                        "dateState integer," +
                        "leapMonth boolean);"
            db.execSQL(statement17)
            val statement18 = "create table category(" +
                    "id integer primary key autoincrement," +
                    "category string);"
            db.execSQL(statement18)
            val statement19 = "create table purposeDetails(" +
                    "id integer primary key autoincrement," +
                    "purposeId integer not null," +
                    "sequence integer not null," +
                    "text text," +
                    "deadline text);"
            db.execSQL(statement19)
            val statement20 = "create table schedule(" +
                    "id integer primary key autoincrement," +
                    "priority text," +
                    "title text," +
                    "dtstart integer," +
                    "dtend integer," +
                    "duration text," +
                    "rrule text," +
                    "isInfiniteLoopSchedule integer not null default 0," +
                    "notificationList text," +
                    "checkedList text," +
                    "deletedList text," +
                    "endDateTimeForReference integer," +
                    "isSynced integer not null default 0," +
                    "deleted integer not null default 0);"
            db.execSQL(statement20)
            val statement21 = "CREATE TABLE scheduleInstance(" +
                    "id integer primary key autoincrement," +
                    "event_id integer," +
                    "priority text," +
                    "title text," +
                    "begin integer," +
                    "end integer," +
                    "checked integer," +
                    "notificationList text," +
                    "rrule text);"
            db.execSQL(statement21)
            createLocalCalendarAccount(db)
        }

        /**
         * Runs the step labelled i for each i from oldVersion up to newVersion - 1, in order, so
         * an old file replays every later step. When SQLiteOpenHelper calls this method, the whole
         * run is one transaction and an uncaught exception rolls it back. The companion's upgrade
         * calls it directly, outside that transaction. Steps wrapped in try record a
         * SQLiteException in database_sqLite_exception and then continue with the next step.
         */
        override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            for (i in oldVersion until newVersion) {
                var database_sqLite_exception: SQLiteException? = null
                when (i) {
                    // Step 25 re-seeds the memo folders, which first deletes every existing folder
                    // row.
                    25 -> insertDefaultMemoFolders(database)
                    // Both columns are added inside one try, so when countryCode already exists
                    // the lastUpdate add is skipped as well.
                    13, 15, 17 -> try {
                        database.execSQL(
                            "alter table holidayCountry add countryCode text;"
                        )
                        database.execSQL(
                            "alter table holidayCountry " +
                                "add lastUpdate integer not null default 0;"
                        )
                    } catch (e: SQLiteException) {
                        database_sqLite_exception = e
                    }
                    // Creates memoFolder if it is missing, drops memoList, and adds folderId to
                    // memo only when hasColumn finds it absent.
                    23, 21 -> {
                        database.execSQL(
                            "create table if not exists memoFolder(" +
                                "id integer primary key autoincrement," +
                                "title text," +
                                "sequence integer not null" +
                                ");"
                        )
                        database.execSQL("drop table if exists memoList;")
                        if (!hasColumn(database, "memo", "folderId")) {
                            database.execSQL(
                                "alter table memo add " +
                                    "folderId integer not null default -1;"
                            )
                        }
                    }
                    // Creates anniversaryInstance with its first six columns; step 31 adds the
                    // rest when they are missing. Then, if a holidayCountry row named south_korea
                    // exists and no holiday has the title used in the query, that title is
                    // inserted with month-day 10-09 for each year from the current one through the
                    // year of the last holiday row the cursor returns, or three years ahead when
                    // there are no holiday rows.
                    7 -> try {
                        database.execSQL(
                            "create table anniversaryInstance(" +
                                "id integer primary key autoincrement," +
                                "anniversaryId integer not null," +
                                "date text not null," +
                                "title text," +
                                "repeatText text," +
                                "alarmText text);"
                        )
                        val holidayCountryCursor = database
                            .query(
                                false,
                                "holidayCountry",
                                arrayOf("id", "country"), "country = 'south_korea'",
                                null,
                                null,
                                null,
                                null,
                                null
                            )
                        // moveToFirst is needed before the country id is read for the inserted
                        // rows.
                        if (holidayCountryCursor.count > 0) {
                            holidayCountryCursor.moveToFirst()
                            val holidayCursor = database
                                .query(
                                    false,
                                    "holiday",
                                    arrayOf("title"), "title= '한글날'",
                                    null,
                                    null,
                                    null,
                                    null,
                                    null
                                )
                            // 한글날이 없는 경우 한글날 저장하기
                            if (holidayCursor.count == 0) {
                                val calendar = Calendar.getInstance()
                                val thisYear = calendar.get(Calendar.YEAR)
                                var lastYearForHoliday = thisYear + 3
                                val holidayCursor2 = database
                                    .query(
                                        false,
                                        "holiday",
                                        arrayOf("date"), null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null
                                    )
                                // The last row in the cursor's order sets the final year; its date
                                // must start with a numeric year.
                                if (holidayCursor2.count > 0) {
                                    holidayCursor2.moveToLast()
                                    val holidayDate =
                                        holidayCursor2.getString(
                                            holidayCursor2.getColumnIndexOrThrow("date")
                                        )
                                    lastYearForHoliday =
                                        holidayDate.split("-").toTypedArray()[0].toInt()
                                }
                                holidayCursor2.close()
                                val holiday = ContentValues()
                                holiday.put(
                                    "holidayCountryId",
                                    holidayCountryCursor
                                        .getInt(
                                            holidayCountryCursor
                                                .getColumnIndexOrThrow("id")
                                        )
                                )
                                holiday.put("title", "한글날")
                                holiday.put("holidayType", 0)
                                // j runs from 0 through the year span, so the range is inclusive.
                                // The same ContentValues is reused, with only its date replaced.
                                for (j in 0..lastYearForHoliday - thisYear) {
                                    holiday.put("date", (calendar.get(Calendar.YEAR) + j).toString() + "-10-09")
                                    database.insert("holiday", null, holiday)
                                }
                            }
                            holidayCursor.close()
                        }
                        holidayCountryCursor.close()
                    } catch (e: SQLiteException) {
                        database_sqLite_exception = e
                    }
                    // Creates holidayCountry when it is missing, then adds countryCode only when
                    // hasColumn finds it absent.
                    19 -> {
                        if (!tableExists("holidayCountry", database)) {
                            database.execSQL(
                                "CREATE TABLE holidayCountry(id integer primary key autoincrement,country TEXT NOT NULL,countryCode TEXT,lastUpdate INTEGER NOT NULL DEFAULT 0);"
                            )
                        }
                        if (!hasColumn(
                                database,
                                "holidayCountry",
                                "countryCode"
                            )
                        ) {
                            database.execSQL(
                                "alter table holidayCountry add countryCode text;"
                            )
                        }
                    }
                    // Adds countryCode. An existing column raises SQLiteException, which is
                    // recorded and otherwise ignored.
                    18 -> try {
                        database.execSQL(
                            "alter table holidayCountry add countryCode text;"
                        )
                    } catch (e: SQLiteException) {
                        database_sqLite_exception = e
                    }
                    // Adds holidayType to holiday. A failure is recorded and the loop continues.
                    6 ->
                        // holidayType 컬럼 추가
                        try {
                            database.execSQL(
                                "alter table holiday add holidayType integer not null default 0;"
                            )
                        } catch (e: SQLiteException) {
                            database_sqLite_exception = e
                        }
                    // Adds holidayType and ignores any failure, then sets holidayType 1 on the
                    // three titles listed. That update is outside the try, so it can throw.
                    5 -> {
                        try {
                            database.execSQL("alter table holiday add holidayType integer not null default 0;")
                        } catch (e: SQLiteException) {
                        }
                        // 공휴일 리스트 업데이트
                        database.execSQL("update holiday set holidayType =1 where title = '제헌절' or title = '어버이날' or title = '노동절'")
                    }
                    // Creates three tables inside one try. The first one that already exists stops
                    // the rest, and the error is recorded.
                    3, 4 -> try {
                        database.execSQL(
                            "create table taskCheckedListForGoogleCalendar(" +
                                "id integer primary key autoincrement," +
                                "event_id integer not null," +
                                "startDateTime integer);"
                        )
                        database.execSQL(
                            "create table anniversaryCheckedList(" +
                                "id integer primary key autoincrement," +
                                "anniversaryId integer not null," +
                                "date integer);"
                        )
                        database.execSQL(
                            "create table anniversaryDeletedList(" +
                                "id integer primary key autoincrement," +
                                "anniversaryId integer not null," +
                                "date integer);"
                        )
                    } catch (e: SQLiteException) {
                        database_sqLite_exception = e
                    }
                    // Creates holidayCountry with only id and country, and holiday without
                    // holidayType; later steps add those columns.
                    2 -> try {
                        database.execSQL(
                            "create table holidayCountry(" +
                                "id integer primary key autoincrement," +
                                "country text not null" +
                                ");"
                        )
                        database.execSQL(
                            "create table holiday(" +
                                "id integer primary key autoincrement," +
                                "holidayCountryId integer not null," +
                                "title text," +
                                "date text," +
                                "lunaDate boolean not null default 0" +
                                ");"
                        )
                    } catch (e: SQLiteException) {
                        database_sqLite_exception = e
                    }
                    // Finds tasks whose first or last date has month 02. Each such task is
                    // removed, together with its kind-0 data rows, when DateValidator.isInvalidDay
                    // rejects its first date or, if the first date passes, its last date. The
                    // month is passed 0-based. Dates must be numeric yyyy-MM-dd text, or the parse
                    // throws.
                    8 -> try {
                        val taskCursor = database
                            .query(
                                false,
                                "task",
                                arrayOf(
                                    "id",
                                    "firstDate",
                                    "lastDate"
                                ), "substr(firstDate, 6, 2) = '02' or substr(lastDate, 6, 2) = '02'",
                                null,
                                null,
                                null,
                                null,
                                null
                            )
                        if (taskCursor.count > 0) {
                            taskCursor.moveToFirst()
                            val dateValidator = DateValidator()
                            do {
                                var date = taskCursor.getString(
                                    taskCursor.getColumnIndexOrThrow(
                                        "firstDate"
                                    )
                                )
                                if (dateValidator
                                        .isInvalidDay(
                                            date.split("-").toTypedArray()[0].toInt(), date.split("-")
                                                .toTypedArray()[1].toInt() - 1,
                                            date.split("-").toTypedArray()[2].toInt()
                                        )
                                ) {
                                    val taskIndex =
                                        taskCursor.getInt(taskCursor.getColumnIndexOrThrow("id"))
                                    database.delete(
                                        "data",
                                        "kindNumber = 0"
                                            + " and " + "taskId = " + taskIndex,
                                        null
                                    )
                                    database.delete(
                                        "task",
                                        "id=" + taskIndex,
                                        null
                                    )
                                } else {
                                    date = taskCursor.getString(
                                        taskCursor.getColumnIndexOrThrow(
                                            "lastDate"
                                        )
                                    )
                                    if (dateValidator
                                            .isInvalidDay(
                                                date.split("-").toTypedArray()[0].toInt(),
                                                date.split("-").toTypedArray()[1].toInt() - 1,
                                                date.split("-").toTypedArray()[2].toInt()
                                            )
                                    ) {
                                        // delete data table
                                        val taskIndex =
                                            taskCursor.getInt(taskCursor.getColumnIndexOrThrow("id"))
                                        database.delete(
                                            "data",
                                            "kindNumber = 0"
                                                + " and " + "taskId = " + taskIndex,
                                            null
                                        )
                                        database.delete(
                                            "task",
                                            "id=" + taskIndex,
                                            null
                                        )
                                    }
                                }
                            } while (taskCursor.moveToNext())
                        }
                        taskCursor.close()
                    } catch (e: SQLiteException) {
                        database_sqLite_exception = e
                    }
                    // Creates holiday when it is missing, then sets holidayType 0 on rows with the
                    // title named in the update.
                    9, 10 -> {
                        if (!tableExists("holiday", database)) {
                            database.execSQL(
                                "create table holiday(" +
                                    "id integer primary key autoincrement," +
                                    "holidayCountryId integer not null," +
                                    "title text," +
                                    "date text," +
                                    "lunaDate boolean not null default 0," +
                                    "holidayType integer not null default 0" +
                                    ");"
                            )
                        }
                        val holiday = ContentValues()
                        holiday.put("holidayType", 0)
                        database.update("holiday", holiday, "title = '한글날'", null)
                    }
                    // Sets holidayType 1 on the listed titles, then removes duplicates among the
                    // rows with one title. The cursor is unordered, and only consecutive equal
                    // dates are dropped: dates A, A, B, B keep the first A and the first B, while
                    // A, B, A keep all three.
                    11 -> {
                        val holiday = ContentValues()
                        holiday.put("holidayType", 1)
                        database.update("holiday", holiday, "title = '식목일'", null)
                        database.update("holiday", holiday, "title = '학부모날'", null)
                        database.update("holiday", holiday, "title = '제헌절(制憲節)'", null)
                        database.update("holiday", holiday, "title = '국군 의 날'", null)
                        database.update("holiday", holiday, "title = '섣달 그믐날'", null)
                        database.update("holiday", holiday, "title = '크리스마스 이브'", null)
                        val holidayCursor = database
                            .query(
                                false,
                                "holiday",
                                arrayOf(
                                    "id", "title",
                                    "date"
                                ), "title= '한글날'", null, null, null, null, null
                            )
                        if (holidayCursor.count > 0) {
                            holidayCursor.moveToFirst()
                            var firstHangulDay: String? = null
                            do {
                                if (firstHangulDay == null && holidayCursor.getString(
                                        holidayCursor.getColumnIndexOrThrow("title")
                                    ) == "한글날"
                                ) {
                                    firstHangulDay =
                                        holidayCursor.getString(
                                            holidayCursor.getColumnIndexOrThrow("date")
                                        )
                                } else if (firstHangulDay != null && holidayCursor.getString(
                                        holidayCursor.getColumnIndexOrThrow("title")
                                    ) == "한글날" && firstHangulDay == holidayCursor.getString(
                                        holidayCursor.getColumnIndexOrThrow("date")
                                    )
                                ) {
                                    database.delete(
                                        "holiday",
                                        "id=" + holidayCursor.getInt(
                                            holidayCursor.getColumnIndexOrThrow("id")
                                        ),
                                        null
                                    )
                                } else if (firstHangulDay != null && holidayCursor.getString(
                                        holidayCursor.getColumnIndexOrThrow("title")
                                    ) == "한글날" && firstHangulDay != holidayCursor.getString(
                                        holidayCursor.getColumnIndexOrThrow("date")
                                    )
                                ) {
                                    firstHangulDay =
                                        holidayCursor.getString(
                                            holidayCursor.getColumnIndexOrThrow("date")
                                        )
                                }
                            } while (holidayCursor.moveToNext())
                        }
                        holidayCursor.close()
                    }
                    // Renames the rows with one holiday title to another title.
                    12 -> {
                        val holiday = ContentValues()
                        holiday.put("title", "어버이날")
                        database.update("holiday", holiday, "title = '학부모날'", null)
                    }
                    // Deletes the holiday rows with the title in the where clause. The SELECT *
                    // cursor is opened and closed without being read.
                    16 -> try {
                        val cursor = database
                            .rawQuery("SELECT * FROM holiday", null)
                        try {
                            database.delete(
                                "holiday",
                                "title= '섣달 그믐날'",
                                null
                            )
                        } finally {
                            cursor.close()
                        }
                    } catch (e: SQLiteException) {
                        database_sqLite_exception = e
                    }
                    // Creates holidayCountry when it is missing, then deletes the holidays whose
                    // holidayCountryId matches no country row. The condition is built as
                    // "holidayCountryId != a and holidayCountryId != b", with one term per
                    // country; when there are no countries, nothing is deleted.
                    14 -> {
                        if (!tableExists("holidayCountry", database)) {
                            database.execSQL(
                                "create table holidayCountry(" +
                                    "id integer primary key autoincrement," +
                                    "country text not null," +
                                    "countryCode text," +
                                    "lastUpdate integer not null default 0" +
                                    ");"
                            )
                        }
                        // delete holidays whose country is no longer listed
                        val countryCursor = database
                            .query(
                                false,
                                "holidayCountry",
                                arrayOf(
                                    "id", "country",
                                    "countryCode"
                                ), null, null, null, null, null, null
                            )
                        countryCursor?.moveToFirst()
                        if (countryCursor.count > 0) {
                            var holidayCountryIds =
                                StringBuilder("holidayCountryId != ")
                            do {
                                if (!countryCursor.isFirst) {
                                    holidayCountryIds.append(" and holidayCountryId != ")
                                }
                                holidayCountryIds = holidayCountryIds.append(
                                    countryCursor
                                        .getInt(
                                            countryCursor
                                                .getColumnIndexOrThrow("id")
                                        )
                                )
                            } while (countryCursor.moveToNext())
                            database.delete("holiday", holidayCountryIds.toString(), null)
                        }
                        countryCursor.close()
                    }
                    // Adds folderId to memo only when it is absent.
                    22 -> if (!hasColumn(database, "memo", "folderId")) {
                        database.execSQL(
                            "alter table memo add " +
                                "folderId integer not null default -1;"
                        )
                    }
                    // Adds the sequence column, outside any try, then numbers the memos. Each
                    // update sets one row to one past the current largest value, and every row
                    // starts at the default 1, so three memos get 2, 3 and 4 in cursor order.
                    24 -> {
                        database.execSQL("alter table memo add sequence integer not null default 1")
                        val cursor = database
                            .query(
                                false, "memo", arrayOf("id", "sequence"),
                                null,
                                null,
                                null,
                                null,
                                null,
                                null
                            )
                        if (cursor.count > 0) {
                            cursor.moveToFirst()
                            do {
                                database
                                    .execSQL(
                                        "update memo " +
                                            "set sequence = " +
                                            "(select ifnull(max(" +
                                            "sequence), 0) + 1 from memo) where id" +
                                            " = " + cursor.getLong(
                                            cursor.getColumnIndexOrThrow("id")
                                        ) + ";"
                                    )
                            } while (cursor.moveToNext())
                        }
                        cursor.close()
                    }
                    // Creates holiday when it is missing and sets holidayType 1 on the listed
                    // titles.
                    30 -> {
                        if (!tableExists("holiday", database)) {
                            createHolidayTable(database)
                        }
                        val holiday = ContentValues()
                        holiday.put("holidayType", 1)
                        database.update("holiday", holiday, "title = '스승의날'", null)
                        database.update("holiday", holiday, "title = '제헌절'", null)
                        database.update("holiday", holiday, "title = '국군의날'", null)
                        database.update("holiday", holiday, "title = '어버이날'", null)
                        database.update("holiday", holiday, "title = '2018년 동계 올림픽이 시작'", null)
                        database.update("holiday", holiday, "title = '2018년 동계 올림픽 끝'", null)
                        database.update("holiday", holiday, "title = '2018년 동계 패럴림픽이 시작'", null)
                        database.update("holiday", holiday, "title = '2018년 동계 패럴림픽 끝'", null)
                    }
                    // Step 31 adds each sync column and each extra anniversaryInstance column only
                    // where hasColumn finds it absent. It then creates schedule and
                    // scheduleInstance, gives memo folders unique titles and copies them onto
                    // their memos, and converts task, repeat and infiniteLoopTask rows into
                    // schedule rows. The two create table statements have no "if not exists", so
                    // they throw when those tables already exist.
                    31 -> {
                        // The helper's context gives the resources needed for the general folder
                        // title below.
                        val resources = context.resources
                        if (!hasColumn(database, "memo", "folderTitle")) {
                            database.execSQL("alter table memo add folderTitle text;")
                        }
                        if (!hasColumn(database, "memo", "folderIsGeneral")) {
                            database.execSQL("alter table memo add folderIsGeneral integer not null default 1;")
                        }
                        if (!hasColumn(database, "memo", "syncedAccount")) {
                            database.execSQL("alter table memo add syncedAccount text;")
                        }
                        if (!hasColumn(database, "memo", "syncId")) {
                            database.execSQL("alter table memo add syncId text;")
                        }
                        if (!hasColumn(database, "memo", "isSynced")) {
                            database.execSQL("alter table memo add isSynced integer not null default 0;")
                        }
                        if (!hasColumn(database, "memo", "lastSyncedTime")) {
                            database.execSQL("alter table memo add lastSyncedTime integer not null default 0;")
                        }
                        if (!hasColumn(database, "memo", "deleted")) {
                            database.execSQL("alter table memo add deleted integer not null default 0;")
                        }
                        if (!hasColumn(database, "memoFolder", "syncedAccount")) {
                            database.execSQL("alter table memoFolder add syncedAccount text;")
                        }
                        if (!hasColumn(database, "memoFolder", "syncId")) {
                            database.execSQL("alter table memoFolder add syncId text;")
                        }
                        if (!hasColumn(database, "memoFolder", "isSynced")) {
                            database.execSQL("alter table memoFolder add isSynced integer not null default 0;")
                        }
                        if (!hasColumn(database, "memoFolder", "lastSyncedTime")) {
                            database.execSQL("alter table memoFolder add lastSyncedTime integer not null default 0;")
                        }
                        if (!hasColumn(database, "memoFolder", "deleted")) {
                            database.execSQL("alter table memoFolder add deleted integer not null default 0;")
                        }
                        if (!hasColumn(database, "purpose", "syncedAccount")) {
                            database.execSQL("alter table purpose add syncedAccount text;")
                        }
                        if (!hasColumn(database, "purpose", "syncId")) {
                            database.execSQL("alter table purpose add syncId text;")
                        }
                        if (!hasColumn(database, "purpose", "isSynced")) {
                            database.execSQL("alter table purpose add isSynced integer not null default 0;")
                        }
                        if (!hasColumn(database, "purpose", "lastSyncedTime")) {
                            database.execSQL("alter table purpose add lastSyncedTime integer not null default 0;")
                        }
                        if (!hasColumn(database, "purpose", "deleted")) {
                            database.execSQL("alter table purpose add deleted integer not null default 0;")
                        }
                        if (!hasColumn(database, "worth", "syncedAccount")) {
                            database.execSQL("alter table worth add syncedAccount text;")
                        }
                        if (!hasColumn(database, "worth", "syncId")) {
                            database.execSQL("alter table worth add syncId text;")
                        }
                        if (!hasColumn(database, "worth", "isSynced")) {
                            database.execSQL("alter table worth add isSynced integer not null default 0;")
                        }
                        if (!hasColumn(database, "worth", "lastSyncedTime")) {
                            database.execSQL("alter table worth add lastSyncedTime integer not null default 0;")
                        }
                        if (!hasColumn(database, "worth", "deleted")) {
                            database.execSQL("alter table worth add deleted integer not null default 0;")
                        }
                        if (!hasColumn(database, "anniversary", "checkedList")) {
                            database.execSQL("alter table anniversary add checkedList text;")
                        }
                        if (!hasColumn(database, "anniversary", "deletedList")) {
                            database.execSQL("alter table anniversary add deletedList text;")
                        }
                        if (!hasColumn(database, "anniversary", "syncedAccount")) {
                            database.execSQL("alter table anniversary add syncedAccount text;")
                        }
                        if (!hasColumn(database, "anniversary", "syncId")) {
                            database.execSQL("alter table anniversary add syncId text;")
                        }
                        if (!hasColumn(database, "anniversary", "isSynced")) {
                            database.execSQL("alter table anniversary add isSynced integer not null default 0;")
                        }
                        if (!hasColumn(database, "anniversary", "lastSyncedTime")) {
                            database.execSQL("alter table anniversary add lastSyncedTime integer not null default 0;")
                        }
                        if (!hasColumn(database, "anniversary", "deleted")) {
                            database.execSQL("alter table anniversary add deleted integer not null default 0;")
                        }
                        if (!hasColumn(database, "anniversaryInstance", "checked")) {
                            database.execSQL("alter table anniversaryInstance add checked integer not null default 0;")
                        }
                        if (!hasColumn(database, "anniversaryInstance", "calendarCategory")) {
                            database.execSQL("alter table anniversaryInstance add calendarCategory integer;")
                        }
                        if (!hasColumn(database, "anniversaryInstance", "dateState")) {
                            database.execSQL("alter table anniversaryInstance add dateState integer;")
                        }
                        if (!hasColumn(database, "anniversaryInstance", "leapMonth")) {
                            database.execSQL("alter table anniversaryInstance add leapMonth boolean;")
                        }
                        database.execSQL(
                            "create table schedule(id integer primary key autoincrement,priority text,title text,dtstart integer,dtend integer,duration text,rrule text,isInfiniteLoopSchedule integer not null default 0,notificationList text,checkedList text,deletedList text,endDateTimeForReference integer,isSynced integer not null default 0,deleted integer not null default 0);"
                        )
                        database.execSQL(
                            "create table scheduleInstance(id integer primary key autoincrement,priority text,event_id integer,title text,begin integer,end integer,checked integer,notificationList text,rrule text);"
                        )
                        // give every memo folder a unique title and copy it onto its memos
                        val memoFolderCursor = database
                            .query(
                                false, "memoFolder", arrayOf("id", "title", "sequence"),
                                null, null, null, null, null, null
                            )
                        if (memoFolderCursor.count > 0) {
                            memoFolderCursor.moveToFirst()
                            // folderNames starts with the general folder's title mapped to -1, so
                            // no named folder can keep that title. Each further duplicate gets
                            // (1), (2) and so on: two folders titled T become T and T(1).
                            val folderNames = HashMap<String, Long>()
                            val generalTitle = resources.getString(R.string.general)
                            folderNames[generalTitle] = -1L
                            do {
                                val title = memoFolderCursor.getString(memoFolderCursor.getColumnIndexOrThrow("title"))
                                var folderName = title
                                var suffix = 0
                                while (folderNames.containsKey(folderName)) {
                                    suffix++
                                    folderName = title + "(" + suffix + ")"
                                }
                                val folderId = memoFolderCursor.getLong(memoFolderCursor.getColumnIndexOrThrow("id"))
                                val folder = ContentValues()
                                folder.put("title", folderName)
                                database.update("memoFolder", folder, "id = " + folderId, null)
                                folderNames[folderName] =
                                    memoFolderCursor.getLong(memoFolderCursor.getColumnIndexOrThrow("id"))
                                // Memos are linked to their folder here by folderId and from then
                                // on by folderTitle, with folderIsGeneral set to 0.
                                val memo = ContentValues()
                                memo.put("folderTitle", folderName)
                                memo.put("folderIsGeneral", 0)
                                database.update(
                                    "memo", memo,
                                    "folderId = " + memoFolderCursor.getLong(memoFolderCursor.getColumnIndexOrThrow("id")),
                                    null
                                )
                            } while (memoFolderCursor.moveToNext())
                        }
                        memoFolderCursor.close()
                        // Both calendars are cleared once, so seconds and milliseconds stay zero.
                        // Each later set replaces year, month, day, hour and minute, and nothing
                        // else carries over between rows.
                        val calendar = Calendar.getInstance()
                        calendar.clear()
                        val checkedCalendar = Calendar.getInstance()
                        checkedCalendar.clear()
                        // move single tasks into schedule
                        val taskCursor = database
                            .query(
                                false, "task",
                                arrayOf(
                                    "id", "text", "rank", "firstDate", "lastDate", "firstTime",
                                    "lastTime", "alarm", "checked", "allDay"
                                ), null, null, null, null, null, null
                            )
                        if (taskCursor.count > 0) {
                            taskCursor.moveToFirst()
                            // Each single task becomes a non-repeating schedule running from
                            // firstDate firstTime to lastDate lastTime, read as yyyy-MM-dd and
                            // HH:mm text. A checked task gets its start millis as checkedList, and
                            // the alarm becomes the notification: for example, an alarm of 01:30
                            // gives 90.
                            do {
                                val text = taskCursor.getString(taskCursor.getColumnIndexOrThrow("text"))
                                val rank = taskCursor.getString(taskCursor.getColumnIndexOrThrow("rank"))
                                val firstDate = taskCursor.getString(taskCursor.getColumnIndexOrThrow("firstDate"))
                                val firstTime = taskCursor.getString(taskCursor.getColumnIndexOrThrow("firstTime"))
                                calendar.set(
                                    firstDate.split("-").toTypedArray()[0].toInt(),
                                    firstDate.split("-").toTypedArray()[1].toInt() - 1,
                                    firstDate.split("-").toTypedArray()[2].toInt()
                                )
                                calendar.set(Calendar.HOUR_OF_DAY, firstTime.split(":").toTypedArray()[0].toInt())
                                calendar.set(Calendar.MINUTE, firstTime.split(":").toTypedArray()[1].toInt())
                                val startMillis = calendar.timeInMillis
                                val lastDate = taskCursor.getString(taskCursor.getColumnIndexOrThrow("lastDate"))
                                val lastTime = taskCursor.getString(taskCursor.getColumnIndexOrThrow("lastTime"))
                                calendar.set(
                                    lastDate.split("-").toTypedArray()[0].toInt(),
                                    lastDate.split("-").toTypedArray()[1].toInt() - 1,
                                    lastDate.split("-").toTypedArray()[2].toInt()
                                )
                                calendar.set(Calendar.HOUR_OF_DAY, lastTime.split(":").toTypedArray()[0].toInt())
                                calendar.set(Calendar.MINUTE, lastTime.split(":").toTypedArray()[1].toInt())
                                val endMillis = calendar.timeInMillis
                                val alarm = taskCursor.getString(taskCursor.getColumnIndexOrThrow("alarm"))
                                // alarm "hh:mm" becomes a notification offset in minutes
                                val notification: String? = if (alarm != "") {
                                    (alarm.split(":").toTypedArray()[0].toInt() * 60 +
                                        alarm.split(":").toTypedArray()[1].toInt()).toString()
                                } else {
                                    null
                                }
                                // endDateTimeForReference 0 is not -1, so it is stored as 0;
                                // duration and rrule stay null.
                                insertScheduleRecord(
                                    database, rank, text, startMillis, endMillis, null, null, 0, notification,
                                    (if (taskCursor.getInt(taskCursor.getColumnIndexOrThrow("checked")) == 1)
                                        StringBuilder(startMillis.toString()) else null)?.toString(),
                                    null, 0L
                                )
                            } while (taskCursor.moveToNext())
                        }
                        taskCursor.close()
                        // move weekly repeats into schedule
                        val repeatCursor = database
                            .query(
                                false, "repeat",
                                arrayOf(
                                    "id", "text", "rank", "firstDate", "lastDate", "week", "firstTime",
                                    "lastTime", "alarm", "allDay"
                                ), null, null, null, null, null, null
                            )
                        if (repeatCursor.count > 0) {
                            repeatCursor.moveToFirst()
                            // Each weekly repeat becomes a repeating schedule that starts at
                            // firstDate firstTime. Its UNTIL and endDateTimeForReference come from
                            // lastDate at firstTime, and its BYDAY comes from its week codes.
                            do {
                                val text = repeatCursor.getString(repeatCursor.getColumnIndexOrThrow("text"))
                                val rank = repeatCursor.getString(repeatCursor.getColumnIndexOrThrow("rank"))
                                val firstDate = repeatCursor.getString(repeatCursor.getColumnIndexOrThrow("firstDate"))
                                val firstTime = repeatCursor.getString(repeatCursor.getColumnIndexOrThrow("firstTime"))
                                calendar.set(
                                    firstDate.split("-").toTypedArray()[0].toInt(),
                                    firstDate.split("-").toTypedArray()[1].toInt() - 1,
                                    firstDate.split("-").toTypedArray()[2].toInt()
                                )
                                calendar.set(Calendar.HOUR_OF_DAY, firstTime.split(":").toTypedArray()[0].toInt())
                                calendar.set(Calendar.MINUTE, firstTime.split(":").toTypedArray()[1].toInt())
                                val startMillis = calendar.timeInMillis
                                val lastDate = repeatCursor.getString(repeatCursor.getColumnIndexOrThrow("lastDate"))
                                val lastTime = repeatCursor.getString(repeatCursor.getColumnIndexOrThrow("lastTime"))
                                val alarm = repeatCursor.getString(repeatCursor.getColumnIndexOrThrow("alarm"))
                                val notification: String? = if (alarm != "") {
                                    (alarm.split(":").toTypedArray()[0].toInt() * 60 +
                                        alarm.split(":").toTypedArray()[1].toInt()).toString()
                                } else {
                                    null
                                }
                                // Checked occurrences come from the repeatChecked rows with
                                // checked = 1. Each firstDate, at the repeat's start time, becomes
                                // millis, and these are joined with ; into checkedList, or left
                                // null when there are none.
                                val repeatCheckedCursor = database
                                    .query(
                                        false, "repeatChecked",
                                        arrayOf("id", "repeatId", "firstDate", "lastDate", "checked"),
                                        "repeatId=" + repeatCursor.getLong(repeatCursor.getColumnIndexOrThrow("id")),
                                        null, null, null, null, null
                                    )
                                // startHour and startMinute put every checked date at the repeat's
                                // start time, with zero seconds. That is how queryEventsBetween
                                // forms occurrence starts, so the millis match exactly.
                                val startHour = firstTime.split(":").toTypedArray()[0].toInt()
                                val startMinute = firstTime.split(":").toTypedArray()[1].toInt()
                                val checkedList: StringBuilder?
                                if (repeatCheckedCursor.count > 0) {
                                    repeatCheckedCursor.moveToFirst()
                                    val checkedTimes = StringBuilder()
                                    do {
                                        val checkedDate =
                                            repeatCheckedCursor.getString(repeatCheckedCursor.getColumnIndexOrThrow("firstDate"))
                                        checkedCalendar.set(
                                            checkedDate.split("-").toTypedArray()[0].toInt(),
                                            checkedDate.split("-").toTypedArray()[1].toInt() - 1,
                                            checkedDate.split("-").toTypedArray()[2].toInt()
                                        )
                                        checkedCalendar.set(Calendar.HOUR_OF_DAY, startHour)
                                        checkedCalendar.set(Calendar.MINUTE, startMinute)
                                        if (repeatCheckedCursor.getInt(repeatCheckedCursor.getColumnIndexOrThrow("checked")) == 1) {
                                            if (checkedTimes.toString() != "") {
                                                checkedTimes.append(";")
                                            }
                                            checkedTimes.append(checkedCalendar.timeInMillis.toString())
                                        }
                                    } while (repeatCheckedCursor.moveToNext())
                                    checkedList = if (checkedTimes.toString() == "") null else checkedTimes
                                } else {
                                    checkedList = null
                                }
                                repeatCheckedCursor.close()
                                // an end time before the start time ends on the next day
                                if (firstTime.compareTo(lastTime) > 0) {
                                    calendar.add(Calendar.DATE, 1)
                                    calendar.set(Calendar.HOUR_OF_DAY, lastTime.split(":").toTypedArray()[0].toInt())
                                    calendar.set(Calendar.MINUTE, lastTime.split(":").toTypedArray()[1].toInt())
                                } else {
                                    calendar.set(Calendar.HOUR_OF_DAY, lastTime.split(":").toTypedArray()[0].toInt())
                                    calendar.set(Calendar.MINUTE, lastTime.split(":").toTypedArray()[1].toInt())
                                }
                                // The duration is the number of seconds from start to end on the
                                // first day: 09:00 to 10:30 gives P5400S, and 23:00 to 01:00,
                                // which ends the next day, gives P7200S. queryEventsBetween reads
                                // back the number between P and S.
                                val duration = "P" + (calendar.timeInMillis - startMillis) / 1000 + "S"
                                // The calendar is moved to lastDate at the start time, which gives
                                // both the UNTIL value and endDateTimeForReference.
                                calendar.set(
                                    lastDate.split("-").toTypedArray()[0].toInt(),
                                    lastDate.split("-").toTypedArray()[1].toInt() - 1,
                                    lastDate.split("-").toTypedArray()[2].toInt(),
                                    firstTime.split(":").toTypedArray()[0].toInt(),
                                    firstTime.split(":").toTypedArray()[1].toInt()
                                )
                                // Time.format2445 writes the RFC 2445 form, whose first eight
                                // characters are yyyyMMdd; queryEventsBetween reads that part of
                                // UNTIL.
                                val time = Time()
                                time.set(calendar.timeInMillis)
                                val until = ";UNTIL=" + time.format2445()
                                val week = repeatCursor.getString(repeatCursor.getColumnIndexOrThrow("week"))
                                val byDay = ";BYDAY=" + toWeekDays(week)
                                // Example result: FREQ=WEEKLY;UNTIL=<format2445 text>;BYDAY=MO,WE
                                // for week codes "2,4".
                                val rrule = "FREQ=WEEKLY" + until + byDay
                                val endDateTimeForReference = calendar.timeInMillis
                                // Passing dtend -1 leaves dtend null, so queryEventsBetween
                                // selects these rows through its repeating test, which uses
                                // endDateTimeForReference and duration.
                                insertScheduleRecord(
                                    database, rank, text, startMillis, -1L, duration, rrule, 0, notification,
                                    checkedList?.toString(), null, endDateTimeForReference
                                )
                            } while (repeatCursor.moveToNext())
                        }
                        repeatCursor.close()
                        // move endless weekly tasks into schedule
                        val infiniteLoopCursor = database
                            .query(
                                false, "infiniteLoopTask",
                                arrayOf(
                                    "id", "text", "rank", "week", "firstTime", "lastTime", "alarm",
                                    "allDay"
                                ), null, null, null, null, null, null
                            )
                        if (infiniteLoopCursor.count > 0) {
                            infiniteLoopCursor.moveToFirst()
                            // Each endless weekly task becomes a schedule with no UNTIL and
                            // isInfiniteLoopSchedule 1, so queryEventsBetween always selects it.
                            // Its start millis fall on the cleared calendar's epoch day, so only
                            // the clock time carries meaning.
                            do {
                                val text = infiniteLoopCursor.getString(infiniteLoopCursor.getColumnIndexOrThrow("text"))
                                val rank = infiniteLoopCursor.getString(infiniteLoopCursor.getColumnIndexOrThrow("rank"))
                                val firstTime =
                                    infiniteLoopCursor.getString(infiniteLoopCursor.getColumnIndexOrThrow("firstTime"))
                                // Only hour and minute are set here. The date fields are cleared
                                // first, so nothing carries over from the earlier loops.
                                calendar.clear()
                                calendar.set(Calendar.HOUR_OF_DAY, firstTime.split(":").toTypedArray()[0].toInt())
                                calendar.set(Calendar.MINUTE, firstTime.split(":").toTypedArray()[1].toInt())
                                val startMillis = calendar.timeInMillis
                                val lastTime =
                                    infiniteLoopCursor.getString(infiniteLoopCursor.getColumnIndexOrThrow("lastTime"))
                                val alarm = infiniteLoopCursor.getString(infiniteLoopCursor.getColumnIndexOrThrow("alarm"))
                                val notification: String? = if (alarm != "") {
                                    (alarm.split(":").toTypedArray()[0].toInt() * 60 +
                                        alarm.split(":").toTypedArray()[1].toInt()).toString()
                                } else {
                                    null
                                }
                                val infiniteLoopCheckedCursor = database
                                    .query(
                                        false, "infiniteLoopTaskChecked",
                                        arrayOf("id", "infiniteLoopTaskId", "firstDate", "lastDate", "checked"),
                                        "infiniteLoopTaskId=" +
                                            infiniteLoopCursor.getLong(infiniteLoopCursor.getColumnIndexOrThrow("id")),
                                        null, null, null, null, null
                                    )
                                val startHour = firstTime.split(":").toTypedArray()[0].toInt()
                                val startMinute = firstTime.split(":").toTypedArray()[1].toInt()
                                val checkedList: StringBuilder?
                                if (infiniteLoopCheckedCursor.count > 0) {
                                    infiniteLoopCheckedCursor.moveToFirst()
                                    val checkedTimes = StringBuilder()
                                    do {
                                        val checkedDate = infiniteLoopCheckedCursor.getString(
                                            infiniteLoopCheckedCursor.getColumnIndexOrThrow("firstDate")
                                        )
                                        checkedCalendar.set(
                                            checkedDate.split("-").toTypedArray()[0].toInt(),
                                            checkedDate.split("-").toTypedArray()[1].toInt() - 1,
                                            checkedDate.split("-").toTypedArray()[2].toInt()
                                        )
                                        checkedCalendar.set(Calendar.HOUR_OF_DAY, startHour)
                                        checkedCalendar.set(Calendar.MINUTE, startMinute)
                                        if (infiniteLoopCheckedCursor.getInt(
                                                infiniteLoopCheckedCursor.getColumnIndexOrThrow("checked")
                                            ) == 1
                                        ) {
                                            if (checkedTimes.toString() != "") {
                                                checkedTimes.append(";")
                                            }
                                            checkedTimes.append(checkedCalendar.timeInMillis.toString())
                                        }
                                    } while (infiniteLoopCheckedCursor.moveToNext())
                                    checkedList = if (checkedTimes.toString() == "") null else checkedTimes
                                } else {
                                    checkedList = null
                                }
                                infiniteLoopCheckedCursor.close()
                                if (firstTime.compareTo(lastTime) > 0) {
                                    calendar.add(Calendar.DATE, 1)
                                    calendar.set(Calendar.HOUR_OF_DAY, lastTime.split(":").toTypedArray()[0].toInt())
                                    calendar.set(Calendar.MINUTE, lastTime.split(":").toTypedArray()[1].toInt())
                                } else {
                                    calendar.set(Calendar.HOUR_OF_DAY, lastTime.split(":").toTypedArray()[0].toInt())
                                    calendar.set(Calendar.MINUTE, lastTime.split(":").toTypedArray()[1].toInt())
                                }
                                val duration = "P" + (calendar.timeInMillis - startMillis) / 1000 + "S"
                                val week = infiniteLoopCursor.getString(infiniteLoopCursor.getColumnIndexOrThrow("week"))
                                val byDay = ";BYDAY=" + toWeekDays(week)
                                insertScheduleRecord(
                                    database, rank, text, startMillis, -1L, duration, "FREQ=WEEKLY" + byDay, 1,
                                    notification, checkedList?.toString(), null, 0L
                                )
                            } while (infiniteLoopCursor.moveToNext())
                        }
                        infiniteLoopCursor.close()
                    }
                    // Sets holidayType 1 on the listed titles and renames one title.
                    32 -> {
                        val holiday = ContentValues()
                        holiday.put("holidayType", 1)
                        database.update("holiday", holiday, "title = '2018 동계 올림픽 개회'", null)
                        database.update("holiday", holiday, "title = '2018 동계 올림픽 폐회'", null)
                        database.update("holiday", holiday, "title = '2018 동계 패럴림픽 개회'", null)
                        database.update("holiday", holiday, "title = '2018 동계 패럴림픽 폐회'", null)
                        val holidayTitle = ContentValues()
                        holidayTitle.put("title", "부처님 오신 날")
                        database.update("holiday", holidayTitle, "title = '석가탄신일'", null)
                    }
                    // Sets holidayType 2 on every holiday belonging to the country rows named
                    // christian, jewish or islamic.
                    33 -> {
                        val countryCursor = database
                            .query(
                                "holidayCountry", arrayOf("id"),
                                "country = 'christian' OR country = 'jewish' OR country = 'islamic'",
                                null, null, null, null
                            )
                        if (countryCursor.count > 0) {
                            countryCursor.moveToFirst()
                            val holiday = ContentValues()
                            holiday.put("holidayType", 2)
                            do {
                                database.update(
                                    "holiday", holiday,
                                    "holidayCountryId=" + countryCursor.getInt(countryCursor.getColumnIndexOrThrow("id")),
                                    null
                                )
                            } while (countryCursor.moveToNext())
                        }
                        countryCursor.close()
                    }
                    // Creates the localCalendarAccount table and its default row. There is no try,
                    // so an existing table makes this step throw.
                    34 -> createLocalCalendarAccount(database)
                    // Adds originalId only when it is absent.
                    35 -> if (!hasColumn(database, "anniversary", "originalId")) {
                        database.execSQL("ALTER TABLE anniversary ADD originalId INTEGER")
                    }
                    // Step 20, and any number not listed, does nothing.
                    20 -> {}
                    else -> {
                    }
                }
            }
        }

    }

    /**
     * Holds process-wide state: one open connection, one wrapper and a weak reference to the
     * helper. With DATABASE_VERSION at 36, the last onUpgrade step is 35.
     */
    companion object {
        const val DATABASE_VERSION = 36
        const val DATABASE_NAME = "data.db"
        /**
         * Every instance method reads this field. It stays null until getInstance or upgrade opens
         * the database.
         */
        private var database: SQLiteDatabase? = null
        private var instance: CalendarDatabase? = null
        /**
         * The helper is held weakly, so it can be garbage-collected while the database stays open.
         * getInstance then creates a new helper but keeps the existing connection.
         */
        private var instanceRef: WeakReference<DatabaseHelper>? = null

        /**
         * Returns the single wrapper, creating each piece only when it is missing: the helper, the
         * writable database (whose opening runs onCreate or onUpgrade as needed) and the wrapper.
         * The context of later calls is only used for a new helper; the wrapper keeps the first
         * caller's application context.
         */
        @Synchronized
        fun getInstance(context: Context): CalendarDatabase? {
            var mInstanceRef: DatabaseHelper? = if (instanceRef != null) {
                instanceRef!!.get()
            } else {
                null
            }
            if (mInstanceRef == null) {
                mInstanceRef = DatabaseHelper(context)
                instanceRef = WeakReference(mInstanceRef)
            }
            if (database == null) {
                database = mInstanceRef.getWritableDatabase()
            }
            // These settings are applied on every call, not only when the database is first
            // opened: a larger page cache; synchronous OFF, so SQLite does not wait for writes to
            // reach storage; and count_changes OFF.
            database!!.apply {
                execSQL("PRAGMA cache_size=6000")
                execSQL("PRAGMA synchronous=OFF")
                execSQL("PRAGMA count_changes=OFF")
            }
            if (instance == null) {
                instance = CalendarDatabase(context)
            }
            return instance
        }

        /**
         * Creates a new helper and opens its writable database, during which SQLiteOpenHelper may
         * run onUpgrade itself. It then calls onUpgrade directly, from the version the file
         * reports up to DATABASE_VERSION; when the open has already upgraded the file, that range
         * is empty. The new connection replaces the companion's database, and the wrapper instance
         * is left as it is.
         */
        @Synchronized
        fun upgrade(context: Context) {
            instanceRef = WeakReference(DatabaseHelper(context))
            val mInstanceRef: DatabaseHelper? = if (instanceRef != null) {
                instanceRef!!.get()
            } else {
                null
            }
            if (mInstanceRef != null) {
                val db = mInstanceRef.writableDatabase
                database = db
                val version: Int = db.version
                mInstanceRef.onUpgrade(db, version, DATABASE_VERSION)
            }
        }
    }
}
