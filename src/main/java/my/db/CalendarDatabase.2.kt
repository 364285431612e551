package my.db

import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import app.calendar3.DateTextFormatter
import app.calendar3.DateValidator
import calendar.parseGmtDateMillis
import app.schedule.model.LunarCalendar
import java.lang.ref.WeakReference

class CalendarDatabase private constructor(context: Context) {

    /**
     * The instance is held in a static field, so it keeps the application context rather than a
     * shorter-lived one.
     */
    private val context: Context = context.applicationContext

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
        var safeKeyword = keyword
        if (!safeKeyword.isNullOrEmpty()) {
            // Doubles single quotes so the keyword stays inside the quoted SQL literal below. %
            // and _ keep their LIKE meaning.
            safeKeyword = safeKeyword.replace("'", "''")
        }
        // startDate and endDate must be yyyy-MM-dd. Any other shape throws while the parts are
        // split and parsed.
        val startYear = startDate.split("-")[0].toInt()
        val startMonth = startDate.split("-")[1].toInt()
        val startDay = startDate.split("-")[2].toInt()
        var endYear = endDate.split("-")[0].toInt()
        var endMonth = endDate.split("-")[1].toInt()
        var endDay = endDate.split("-")[2].toInt()

        // The lunar range comes from converting the solar start and end dates, including whether
        // each falls in a leap month.
        var lunar = LunarCalendar.fromSolarYmd(startYear, startMonth, startDay)
        val lunarStartDate = lunar.formatDate()
        val lunarStartDate_LeapMonth = lunar.isLeap()
        // Keeps the lunar start in the same half-month text form the SQL uses, so the leap flag is
        // part of the string comparison. The end bound gets the same form further down.
        val halfLunarStartDate = toHalfMonthDate(lunarStartDate, lunarStartDate_LeapMonth)
        var lunarStartYear = lunarStartDate.split("-")[0].toInt()
        var lunarStartMonth = lunarStartDate.split("-")[1].toInt()
        var lunarStartDay = lunarStartDate.split("-")[2].toInt()

        lunar = LunarCalendar.fromSolarYmd(endYear, endMonth, endDay)
        val lunarEndDate = lunar.formatDate()
        val lunarEndDate_LeapMonth = lunar.isLeap()
        val halfLunarEndDate = toHalfMonthDate(lunarEndDate, lunarEndDate_LeapMonth)
        var lunarEndYear = lunarEndDate.split("-")[0].toInt()
        var lunarEndMonth = lunarEndDate.split("-")[1].toInt()
        var lunarEndDay = lunarEndDate.split("-")[2].toInt()

        // Selects rows of the current account, or of no account when none is set, plus local rows
        // that were never synced.
        val driveAccountName = getDriveAccountName()
        val sb = StringBuilder(
            "deleted = 0 and (" +
                (if (driveAccountName == null) "syncedAccount is null" else "syncedAccount = '${driveAccountName.replace("'", "''")}'") +
                " or (syncId is null and syncedAccount is null))"
        )
        // Matches the keyword anywhere in text. A null or empty keyword adds no filter.
        if (!safeKeyword.isNullOrEmpty()) {
            sb.append(" and text like '%").append(safeKeyword).append("%'")
        }
        // For calendarCategory 0, the stored date is MM-dd for dateState 0, the day only for
        // dateState 1, and a full date for dateState 2.
        sb.append(" and ((calendarCategory=0 and ((dateState=0 and (")

        // For each year in range, the stored MM-dd is prefixed with 'Y-' and compared as text. For
        // example, with 2023-12-20..2024-01-10, the date '12-25' matches as '2023-12-25' when i is
        // 0.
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
        // Flags the first monthly clause so that " or " is only placed between clauses.
        var n = 0
        for (i in 0..endYear - startYear) {
            // Months run from startMonth in the first year, up to endMonth in the last year, and
            // 1..12 in the years between. For example, 2023-11-05..2024-02-10 gives 2023-11,
            // 2023-12, 2024-01 and 2024-02, so four clauses.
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

        // A one-time solar date is compared whole against the range. The closing parentheses here
        // also end the solar part and open the lunar part.
        sb.append(")) or ").append("(dateState=2 and '").append(startDate)
            .append("' <= ").append("date").append(" and ").append("date")
            .append(" <= '")
            .append(endDate).append("'))) or ").append("(calendarCategory=1 AND (((dateState=0 OR dateState=3) AND (")
        // Adds one CASE per lunar year, choosing the '.0' or '.5' form from the row's leapMonth.
        for (i in 0..lunarEndYear - lunarStartYear) {
            if (0 != i) {
                sb.append(" OR ")
            }
            // Lunar dates are compared as text in the form 'Y-MM.0-DD' for a regular month and
            // 'Y-MM.5-DD' for a leap month, so a leap month sorts after its regular month and
            // before the next one. The half-month bounds built above are compared against these
            // strings.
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

        // If database is null, the query is skipped and so is the clearing step, so the existing
        // instances stay as they are.
        val cursor = database?.query(
            "anniversary", null, sb.toString(), null, null, null, null, null
        )
        if (cursor != null) {
            // The do-while below reads the first row directly, so the cursor has to be on it; the
            // count check guards the empty case.
            cursor.moveToFirst()
            // The deleted list is read before clearAnniversaries runs. Clearing happens even when
            // the query matched no rows.
            val deletedCursor = getAnniversaryDeletedList()
            clearAnniversaries()
            if (cursor.count > 0) {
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
                    // Checked dates are stored as millis. Each occurrence is marked checked when
                    // parseGmtDateMillis of its solar date is in this list.
                    val checkedCursor = getAnniversaryCheckedDates(
                        cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                    )
                    if (checkedCursor != null) {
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
                    // One ContentValues object per anniversary row. Every occurrence overwrites
                    // date, checked, repeatText and alarmText before it is inserted.
                    values = ContentValues()
                    values.put("anniversaryId", cursor.getInt(cursor.getColumnIndexOrThrow("id")))
                    values.put("title", text)
                    values.put("calendarCategory", cursor.getInt(cursor.getColumnIndexOrThrow("calendarCategory")))
                    values.put("dateState", cursor.getInt(cursor.getColumnIndexOrThrow("dateState")))
                    // leapMonth is stored as a boolean, true only when the column holds 1.
                    values.put("leapMonth", cursor.getInt(cursor.getColumnIndexOrThrow("leapMonth")) == 1)
                    when (cursor.getInt(cursor.getColumnIndexOrThrow("calendarCategory"))) {
                        0 -> {
                            when (cursor.getInt(cursor.getColumnIndexOrThrow("dateState"))) {
                                0 -> {
                                    tempDate = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                                    month =
                                        tempDate.split("-")[0].toInt()
                                    day =
                                        tempDate.split("-")[1].toInt()
                                    // Skips years in which this month and day fall outside
                                    // startDate..endDate.
                                    for (i in 0..endYear - startYear) {
                                        if (dateValidator.isOutOfRange(
                                                startDate,
                                                endDate,
                                                startYear + i,
                                                month,
                                                day
                                            )
                                        ) continue
                                        val solarDate = "${startYear + i}-$tempDate"
                                        // Skips an occurrence when hasMatchingInstance reports a
                                        // match against the deleted list.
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
                                        // Each occurrence is inserted in its own transaction. Only
                                        // this solar yearly branch catches SQLException; the other
                                        // branches let it propagate.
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

                                1 -> for (i in 0..endYear - startYear) {
                                    val d = if (i == endYear - startYear) endMonth else 12
                                    val c = if (i == 0) startMonth else 1
                                    for (j in c..d) {
                                        // The month is zero-padded and followed by a dash, so the
                                        // built date sorts correctly as text.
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
                                        // Monthly rows pass the full solar date to describeRepeat,
                                        // while the other branches pass the stored or lunar date.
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

                                // No range check is needed here, because the WHERE clause already
                                // limited one-time solar rows to dates between startDate and
                                // endDate.
                                2 -> {
                                    tempDate = cursor.getString(cursor.getColumnIndexOrThrow("date"))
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

                        1 -> when (cursor.getInt(cursor.getColumnIndexOrThrow("dateState"))) {
                            0 -> {
                                // Lunar dates are stored as yyyy-MM-dd. Only the month and day are
                                // used, and the year comes from the loop.
                                val tempDate3 = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                                val lunarMonth =
                                    tempDate3.split("-")[1].toInt()
                                val lunarDay =
                                    tempDate3.split("-")[2].toInt()
                                val leapMonth =
                                    cursor.getInt(cursor.getColumnIndexOrThrow("leapMonth")) == 1
                                // Each lunar year in the range is a candidate. The two
                                // isMonthAfter checks keep only occurrences that fall between the
                                // lunar start and lunar end, with leap months taken into account.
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
                                        val tempDate2: String
                                        val solarDate: String
                                        val matched: Boolean
                                        // When a lunar date is rejected for a given year, only
                                        // that year is skipped and the loop goes on to the next
                                        // one.
                                        try {
                                            tempDate2 = formatDate(i, lunarMonth, lunarDay)
                                            solarDate = lunar.toSolarString(
                                                i,
                                                lunarMonth,
                                                lunarDay,
                                                false
                                            )
                                            // The lunar bounds are only approximate in solar
                                            // terms, so each converted date is checked again
                                            // against the solar range. Plain string comparison
                                            // works because both sides are zero-padded yyyy-MM-dd.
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
                            2 -> {
                                tempDate = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                                year = tempDate.split("-")[0].toInt()
                                month = tempDate.split("-")[1].toInt()
                                day = tempDate.split("-")[2].toInt()
                                // The repeat text is built from the lunar date, not the converted
                                // solar date.
                                var tempDate2 = formatDate(year, month, day)
                                val solarDate = lunar.toSolarStringFromInt(
                                    year,
                                    month,
                                    day,
                                    cursor.getInt(cursor.getColumnIndexOrThrow("leapMonth"))
                                )
                                // This continue sits inside the when, so it moves the outer cursor
                                // loop on to the next anniversary row. A one-time lunar date has a
                                // single occurrence, so nothing else from this row is lost.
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
                            3 -> {
                                tempDate = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                                month =
                                    tempDate.split("-")[1].toInt()
                                day =
                                    tempDate.split("-")[2].toInt()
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
                                            // The leap flag is always true here, whatever the
                                            // row's leapMonth column says. Years for which
                                            // construction fails are skipped. This also reassigns
                                            // lunar, and the rows that follow call toSolarString
                                            // on the reassigned value.
                                            lunar = LunarCalendar(i, month, day, true)
                                        } catch (ignored: IllegalArgumentException) {
                                            continue
                                        }
                                        val tempDate2 = formatDate(i, month, day)
                                        val solarDate = lunar.toSolarString(i, month, day, true)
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
            // The checked cursors are closed per row. The main and deleted cursors are closed only
            // after all rows are done.
            cursor.close()
            deletedCursor?.close()
        }
    }

    companion object {
        /**
         * A weak reference lets the single instance be collected when nothing else holds it.
         */
        private var instanceRef: WeakReference<CalendarDatabase>? = null

        /**
         * Shared by every instance. Each query and insert in this file does nothing while it is
         * null.
         */
        private var database: SQLiteDatabase? = null
    }
}
