package my.db

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.text.format.Time
import android.util.LongSparseArray
import app.calendar3.CalendarUtils
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar

class CalendarDatabase {

    fun searchAnniversaries(keyword: String): Cursor? {
        var result: Cursor? = null
        // Doubling single quotes keeps the keyword inside its SQL literal. % and _ in it still act
        // as LIKE wildcards.
        val escapedKeyword = Regex("'").replace(keyword, "''")
        // Unlike the null-safe queries, this throws if the database is not open.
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
        // On an empty result moveToFirst leaves the cursor without a row, so callers must check
        // count.
        result?.moveToFirst()
        return result
    }

    /**
     * Returns null when the database is not open.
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

    fun getAnniversaryCheckedByDate(anniversaryId: Int, date: Long): Cursor? {
        val cur = database!!.query(
            false,
            "anniversaryCheckedList",
            arrayOf("anniversaryId", "date"),
            "anniversaryId=$anniversaryId and date=$date", null, null, null, null, null)
        cur?.moveToFirst()
        return cur
    }

    fun getAnniversaryCheckedDates(anniversaryId: Int): Cursor? {
        val cursor: Cursor? = database!!.query(
            false, "anniversaryCheckedList", arrayOf("anniversaryId", "date"),
            "anniversaryId=$anniversaryId", null, null, null, null, null)
        cursor?.moveToFirst()
        return cursor
    }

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
                // insert returns -1 on failure rather than throwing, so -1 can come back. 0 means
                // an SQLException or no open database.
                result = insert("anniversary", null, initialValues).toInt()
                setTransactionSuccessful()
            } catch (e: SQLException) {
                return 0
            } finally {
                // Without setTransactionSuccessful this rolls back. It also runs when the catch
                // returns 0.
                endTransaction()
            }
        }
        return result
    }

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

    /**
     * Synchronized so that, on one object, one call's clear-and-refill of the instance table can't
     * interleave with another's.
     */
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
        var where = "((rrule is null and ((dtend is not null and dtend >= $rangeBegin) and (dtstart is not null and dtstart<=$rangeEnd)))"
        where += " or (isInfiniteLoopSchedule = 1)"
        Time().set(rangeEnd)
        where += " or (rrule is not null and duration is not null and (dtstart is not null and dtstart<=$rangeEnd) and (endDateTimeForReference is not null and (endDateTimeForReference + (subStr(duration, 2, length(duration) - 1) * 1000))>=$rangeBegin))"
        where += ") and deleted = 0"
        if (notifiedOnly) {
            where += " and notificationList is not null"
        }

        // Same quote doubling as searchAnniversaries; the match applies to title only.
        if (keyword !=null) where += " AND title LIKE '%${Regex("'").replace(keyword, "''")}%'"

        // For ids [3, 7] this appends " AND (id = 3 OR id = 7)". The final ")" is added after the
        // loop. A null or empty list adds no filter.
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

        // Keyed by schedule id, so a non-repeating schedule spanning several days is inserted
        // once, though every day of the range revisits it.
        val alreadyInserted = LongSparseArray<Boolean>()

        var calStart = Calendar.getInstance()
        var calEnd = Calendar.getInstance()
        var calEndMin: Calendar
        var calToday = Calendar.getInstance()
        var calCurrent: Calendar
        calStart.timeInMillis = rangeBegin

        //last minute of the day being processed
        val rangeBeginMin = Calendar.getInstance()
        // dayEnd is one day on, minus one minute. From a midnight rangeBegin that is 23:59 of the
        // same day; Calendar.DATE keeps it a calendar day across clock changes.
        rangeBeginMin.timeInMillis = rangeBegin
        rangeBeginMin.add(Calendar.DATE, 1)
        rangeBeginMin.add(Calendar.MINUTE, -1)
        var dayEnd = rangeBeginMin.timeInMillis

        // The instance table is emptied first, so the final query returns only what this call
        // inserted.
        deleteAllScheduleInstances()
        val repeatSchedules: Cursor? = getSchedules(where)

        if (repeatSchedules != null) {
            var calendarBegin = rangeBegin
            // Walks day by day from rangeBegin to rangeEnd inclusive, rewinding the cursor to test
            // every schedule on each day.
            while (calendarBegin <= rangeEnd) {
                if (repeatSchedules.count > 0) {
                    repeatSchedules.moveToFirst()
                    do {
                        val checkedDates = ArrayList<String>()
                        val repeatRule: String? = repeatSchedules.getString(repeatSchedules.getColumnIndexOrThrow("rrule"))
                        val isEndless = repeatSchedules.getInt(repeatSchedules.getColumnIndexOrThrow("isInfiniteLoopSchedule")) == 1
                        if (repeatRule == null) {//non-repeat
                            val start = repeatSchedules.getLong(repeatSchedules.getColumnIndexOrThrow("dtstart"))
                            val end = repeatSchedules.getLong(repeatSchedules.getColumnIndexOrThrow("dtend"))
                            val checked =
                                if (!repeatSchedules.isNull(repeatSchedules.getColumnIndexOrThrow("checkedList"))) {
                                    val listStr = repeatSchedules.getString(repeatSchedules.getColumnIndexOrThrow("checkedList"))
                                    // checkedList is ";"-separated start times in millis. A
                                    // schedule counts as checked when its exact start is listed.
                                    val checkedArr = listStr.split(";")
                                    checkedDates.addAll(checkedArr)
                                    if (checkedDates.contains(start.toString())) 1 else 0
                                } else
                                    0

                            val id = repeatSchedules.getLong(repeatSchedules.getColumnIndexOrThrow("id"))
                            // A null deletedList marks a non-repeating schedule as not deleted. It
                            // must also overlap the current day, calendarBegin to dayEnd.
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
                            // Only hour and minute come from dtstart. They are laid onto the day
                            // being processed with seconds zeroed, so 09:30 in dtstart becomes
                            // 09:30 on calStart's day.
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
                            // "P3600S" yields "3600". A value without "P" throws an index error,
                            // and a non-integer throws NumberFormatException.
                            val numOfSec = duration.split("P").toTypedArray()[1].split("S").toTypedArray()[0]

                            val calStartClone = calToday.clone() as Calendar
                            calStartClone.add(Calendar.SECOND, Integer.parseInt(numOfSec))
                            val timeEnd = calStartClone.timeInMillis
                            var frequency: String? = null
                            var repeatUntil: String? = null
                            var byDay: String? = null
                            //rrule items are separated by ';' as NAME=VALUE
                            val ruleItems = repeatRule.split(";").toTypedArray()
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
                            val byDayArr: Array<String>? = byDay?.split(",")?.toTypedArray()

                            val calendarUtils = CalendarUtils()
                            // Only on the first day, the loop also steps back as many days as
                            // daysBetweenMillis reports for one occurrence. That catches an
                            // occurrence that began before rangeBegin and is still running. If
                            // that count is 2 there are 3 passes (today, 1 and 2 days back); later
                            // days get 1 pass.
                            val numOfRepeat = (if (rangeBegin == calendarBegin) calendarUtils.daysBetweenMillis(timeStart, timeEnd) else 0) + 1
                            for (repeat in 0 until numOfRepeat) {//step back one day per repeat from the current day
                                calCurrent = calToday.clone() as Calendar
                                calCurrent.add(Calendar.DATE, -repeat)
                                val timeStartSche = calCurrent.timeInMillis //use as final start time of this schedule
                                calEnd = calCurrent.clone() as Calendar
                                calEnd.add(Calendar.SECOND, Integer.parseInt(numOfSec))
                                val timeEndSche = calEnd.timeInMillis //use as final end time of this schedule

                                val rStart = repeatSchedules.getLong(repeatSchedules.getColumnIndexOrThrow("dtstart"))

                                // With no UNTIL, endMillis stays -1, so only an endless schedule
                                // can pass the check below.
                                var endMillis: Long = -1
                                //UNTIL is yyyyMMdd; the time of day is taken from dtstart
                                if (repeatUntil != null) {
                                    calEndMin = Calendar.getInstance()
                                    calEndMin.timeInMillis = rStart
                                    // UNTIL must have at least 8 characters, or substring throws.
                                    // Month is reduced by 1 because Calendar months start at 0.
                                    val endYear = repeatUntil.substring(0, 4)
                                    calEndMin.set(Calendar.YEAR, Integer.parseInt(endYear))
                                    val endMonth = repeatUntil.substring(4, 6)
                                    calEndMin.set(Calendar.MONTH, Integer.parseInt(endMonth) - 1)
                                    val endDay = repeatUntil.substring(6, 8)
                                    calEndMin.set(Calendar.DATE, Integer.parseInt(endDay))
                                    // Adding the duration makes the limit the end of the last
                                    // occurrence, not its start.
                                    calEndMin.add(Calendar.SECOND, Integer.parseInt(numOfSec))
                                    endMillis = calEndMin.timeInMillis
                                }

                                if (frequency != null &&
                                        (isEndless || timeStartSche>=rStart && rStart<=dayEnd && timeEndSche<=endMillis
                                        && endMillis>=calendarBegin)
                                        ) {
                                    var deleted = false
                                    val deletedDate: String?
                                    if (!repeatSchedules.isNull(repeatSchedules.getColumnIndexOrThrow("deletedList"))) {
                                        deletedDate = repeatSchedules.getString(repeatSchedules.getColumnIndexOrThrow("deletedList"))
                                        val deleteArr = deletedDate.split(";").toTypedArray()
                                        for (d in deleteArr) {
                                            val deletedTime = d.toLong()
                                            // An occurrence is skipped only when its start equals
                                            // a deletedList entry to the millisecond. A
                                            // non-numeric entry makes toLong throw.
                                            if (calCurrent.timeInMillis == deletedTime) {
                                                deleted = true
                                                break
                                            }
                                        }
                                    }

                                    if (!deleted) {
                                        // Only WEEKLY rules with a BYDAY list insert instances
                                        // here. Other frequencies pass the checks above but add
                                        // nothing.
                                        if (frequency =="WEEKLY" && byDayArr !=null) {
                                            var check = false
                                            for (aByDayArr in byDayArr) {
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
                                                val checked =
                                                    if (!repeatSchedules.isNull(repeatSchedules.getColumnIndexOrThrow("checkedList"))) {
                                                        val checkedLists = repeatSchedules.getString(repeatSchedules.getColumnIndexOrThrow("checkedList"))
                                                        val checkedDatesArray = checkedLists.split(";")
                                                        checkedDates.addAll(checkedDatesArray)
                                                        if (checkedDates.contains(timeStartSche.toString())) 1 else 0
                                                    } else 0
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
                // Advance to the next day and recompute its last minute the same way as the first
                // day.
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

    fun updatePurposeChecked(rowId: Int, checked: Boolean): Boolean =
        database!!.update("purpose",
            ContentValues().apply {
                put("checked", checked)
                // Every write in this group also resets isSynced to 0.
                put("isSynced", 0)
            }, "id" + "=" + rowId, null) > 0

    /**
     * With no where clause every purpose row is soft-deleted.
     */
    fun markAllPurposesDeleted(): Boolean =
        database!!.update("purpose",
            ContentValues().apply {
                put("deleted", 1)
                put("isSynced", 0)
            }, null, null) > 0

    fun updateMemoSequence(rowId: Int, sequence: Int) {
        database!!.update("memoFolder",
            ContentValues().apply {
                put("sequence", sequence)
                put("isSynced", 0)
            }, "id" + "=" + rowId, null)
    }

    fun updateMemoSequenceById(id: Long, sequence: Long): Boolean =
        database!!.update("memo",
            ContentValues().apply {
                put("sequence", sequence)
                put("isSynced", 0)
            }, "id" + "=" + id, null) > 0

    fun moveMemosToGeneralFolder(folderTitle: String) {
        val args = ContentValues().apply {
            put("folderIsGeneral", 1)
            putNull("folderTitle")
            put("isSynced", 0)
        }
        // The title is a bound argument here, so unlike updateMemoFolder it needs no quote
        // doubling.
        database?.update("memo", args, "folderTitle = ?", arrayOf(folderTitle))
    }

    fun updateMemoFolder(rowId: Int, folderIsGeneral: Int, rawFolderTitle: String) {
        var folderTitle = rawFolderTitle
        database?.run {
            // These statements run one by one, not in a transaction, so a failure partway leaves
            // earlier ones applied.
            execSQL("update memo set isSynced = 0 where id = $rowId")
            execSQL("update memo set folderIsGeneral = $folderIsGeneral where id = $rowId")
            if (folderIsGeneral == 1) {
                execSQL("update memo set folderTitle = null where id = $rowId")
            } else {
                // Doubling single quotes keeps the title inside its SQL literal.
                if (folderTitle.contains("'")) folderTitle = Regex("'").replace(folderTitle, "''")
                execSQL("update memo set folderTitle = '$folderTitle' where id = $rowId")
            }

            //move the memo to an id past the current maximum
            execSQL("update memo set id = (select ifnull(max(id), 0) + 1 from memo) where id = $rowId")
        }
    }
    companion object {
        /**
         * Held in the companion, so every CalendarDatabase object uses the same connection.
         */
        private var database: SQLiteDatabase? = null
        private var instance: CalendarDatabase? = null
        private var instanceRef: WeakReference<CalendarDatabase>? = null
    }

}
