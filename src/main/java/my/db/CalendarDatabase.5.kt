package my.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import app.anniversary.list.AnniversaryDates
import app.log.Logger
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * The constructor is private, so instances are created only from within this class.
 */
class CalendarDatabase private constructor(context: Context) {

    private val context = context

    companion object {
        private var instance: CalendarDatabase? = null
        private var instanceRef: WeakReference<CalendarDatabase>? = null
        /**
         * Shared across the class. Methods using database!! throw when it is unset. Those using ?.
         * or a local null check return null or do nothing instead.
         */
        private var database: SQLiteDatabase? = null
    }

    fun insertHoliday(countryId: Int, title: String?, date: String?, type: Int) {
        val values = ContentValues()
        values.put("holidayCountryId", countryId)
        values.put("title", title)
        values.put("date", date)
        values.put("holidayType", type)

        // A SQLException is swallowed. endTransaction without setTransactionSuccessful rolls back,
        // so no row is added and the caller is not told.
        database!!.beginTransaction()
        try {
            database!!.insert("holiday", null, values)
            database!!.setTransactionSuccessful()
        } catch (e: SQLException) {
        } finally {
            database!!.endTransaction()
        }
    }

    fun insertAnniversaryDeleted(originalId: Int, date: Long) {
        val values = ContentValues()
        values.put("anniversaryId", originalId)
        values.put("date", date)

        // With no open database the entry is dropped without error.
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

    fun queryInstancesInRange(begin: Long, end: Long, filter: String?, context: Context): Cursor? {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = begin
        val startYear = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, hence the increment. Fields are read in the device's
        // default time zone.
        var startMonth = calendar.get(Calendar.MONTH)
        startMonth++
        val startDay = calendar.get(Calendar.DAY_OF_MONTH)
        val startYearText = startYear.toString()
        var startMonthText = startMonth.toString()
        val startDayText = startDay.toString()
        // Month and day are zero-padded to give yyyy-MM-dd. Month index 0 becomes "01", and day 7
        // becomes "07".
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
     * Synchronized so that filling through insertInstances and then reading anniversaryInstance
     * run as one step per instance. The read has no WHERE clause, so it returns every row in that
     * table, not just startDate to endDate.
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
        // Every query here returns its cursor already moved to the first row. On an empty result
        // moveToFirst returns false and the cursor stays before the first row. The caller must
        // close it.
        cursor?.moveToFirst()

        return cursor
    }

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

    fun queryAnniversaryDeleted(anniversaryId: Int, date: Long): Cursor? {
        // Both values are numbers, so they are written in without quotes.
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

    fun insertAnniversaryChecked(originalId: Int) {
        val values = ContentValues()
        values.put("anniversaryId", originalId)
        // ContentValues stores false as 0 in SQLite.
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
            // A general folder stores SQL NULL for folderTitle, so no bind argument is added for
            // it.
            val folderTitleText = if (folderIsGeneral == 0) {
                bindArgs.add(finalFolderTitle.toString())
                "?"
            } else {
                "null"
            }
            // Without atHead the memo goes after the current maximum sequence; an empty table
            // gives 1. With atHead the given sequence is kept unless the memo row read by the
            // subquery already has it, in which case the maximum plus one is used.
            val sequenceText = if (atHead) {
                "(select case when(sequence = $sequence) then (select ifnull(max(sequence), 0) + 1) else $sequence end from memo)"
            } else {
                "(select ifnull(max(sequence), 0) + 1 from memo)"
            }
            bindArgs.add(syncId)
            bindArgs.add(syncedAccount)
            // Placeholders take text, date, time, the folder title only when folderIsGeneral is 0,
            // then syncId and syncedAccount. bindArgs is filled in exactly that order. The numeric
            // values are written straight into the SQL.
            val sql = "INSERT INTO memo(text,date,time,checked,folderIsGeneral,folderTitle,sequence,isSynced,syncId,syncedAccount,lastSyncedTime,deleted) VALUES (?,?,?," + checked + "," + folderIsGeneral + "," + folderTitleText + "," + sequenceText + ", " + isSynced + ",?,?," + lastSyncedTime + "," + deleted + ");"
            database!!.execSQL(sql, bindArgs.toTypedArray())
            database!!.setTransactionSuccessful()
        } catch (e: SQLException) {
        } finally {
            database!!.endTransaction()
        }
    }

    fun updatePurpose(id: Int, text: String?, rank: String?): Boolean {
        val values = ContentValues()
        values.put("text", text)
        values.put("rank", rank)
        values.put("isSynced", 0)

        // Returns true only when a row with this id was updated.
        return (database!!.update("purpose", values, "id=" + id, null) > 0)
    }

    /**
     * The date is bound as an argument, while the integer type is written straight into the
     * clause.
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

    fun insertHolidayCountry(countryCode: String?, country: String?, lastUpdate: Long): Int {
        val values = ContentValues()
        values.put("countryCode", countryCode)
        values.put("country", country)
        values.put("lastUpdate", lastUpdate)

        database!!.beginTransaction()
        var id = -1
        try {
            // insert returns -1 when the row cannot be added, so -1 means nothing was stored. The
            // same value is returned when an exception is swallowed.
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
     * isSynced is not reset here, unlike in addScheduleDeletedDate.
     */
    fun updateDeletedList(id: Int, newDeletedList: String) {
        val values = ContentValues()
        values.put("deletedList", newDeletedList)
        database?.update("schedule", values, "id = " + id, null)
    }

    /**
     * Rows are flagged with deleted = 1, not removed. The result is false when no row has this id.
     */
    fun deletePurpose(id: Int): Boolean {
        val values = ContentValues()
        values.put("deleted", 1)
        values.put("isSynced", 0)

        return (database!!.update("purpose", values, "id=" + id, null) > 0)
    }

    fun updateSchedule(
        id: Long, priority: String?, title: String?, dtstart: Long, dtend: Long, duration: String?, rrule: String?,
        isInfiniteLoopSchedule: Int, notificationList: String?, checkedList: String?, deletedList: String?,
        endDateTimeForReference: Long
    ) {
        val values = ContentValues()
        values.put("priority", priority)
        values.put("title", title)
        values.put("dtstart", dtstart)
        // -1 stands for "no value" and is stored as SQL NULL. Every other value is written as
        // given.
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
        val cursor = querySchedules("id = " + id)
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
     * Unlike the other schedule updates, isSynced is left unchanged.
     */
    fun updateScheduleTime(id: Int, dtstart: Long, dtend: Long) {
        val values = ContentValues()
        values.put("dtstart", dtstart)
        values.put("dtend", dtend)
        database?.update("schedule", values, "id = " + id, null)
    }

    /**
     * Flags the row as deleted and keeps it in the table. A missing id updates nothing.
     */
    fun deleteSchedule(id: Int) {
        val values = ContentValues()
        values.put("deleted", 1)
        values.put("isSynced", 0)
        database?.update("schedule", values, "id = " + id, null)
    }

    // Adds the date to a repeating schedule's deleted list; a schedule without a rule is deleted entirely
    fun addScheduleDeletedDate(id: Int, dateTime: Long) {
        val cursor = querySchedules("id = " + id)!!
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
        if (rrule != null) {
            var newDeletedList: String
            if (deletedDates != null && deletedDates.isNotEmpty()) {
                newDeletedList = ""
                var index = 0
                // The loop stops at the first entry equal to dateTime. Only on reaching the last
                // entry without a match is the whole list copied and the date appended, so
                // "100;200" plus 300 becomes "100;200;300". An existing date leaves newDeletedList
                // empty and skips the update.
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
                // A NULL deletedList starts the list with this single date.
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

    fun updateWorth(id: Int, text: String?, date: String?): Boolean {
        val values = ContentValues()
        values.put("text", text)
        values.put("date", date)
        values.put("isSynced", 0)

        return (database!!.update("worth", values, "id=" + id, null) > 0)
    }

    /**
     * Flags every worth row. Returns false when the table has no rows.
     */
    fun deleteAllWorth(): Boolean {
        val values = ContentValues()
        values.put("deleted", 1)
        values.put("isSynced", 0)

        return (database!!.update("worth", values, null, null) > 0)
    }

}
