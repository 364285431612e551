package my.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import java.lang.ref.WeakReference
import my.Frank.R

/**
 * A thin wrapper over the shared companion handle. Obtain it through getInstance so that the
 * handle is opened first.
 */
class CalendarDatabase constructor(private val context: Context) {

    fun queryHolidays(startDate: String, endDate: String): Cursor? {
        val columns = arrayOf("id", "title", "date", "holidayType")
        // Dates are compared as text, and both bounds are inclusive. This works only if stored
        // dates and bounds share a format whose text order equals date order, for example
        // "2020-01-05" <= "2020-01-31".
        val selection = "date>=? and date<=?"
        val cursor: Cursor? =
            database!!.query(false, "holiday", columns, selection, arrayOf(startDate, endDate), null, null, "date asc", null)
        // The cursor is handed back already on its first row. On an empty result moveToFirst
        // returns false and no row is current, so callers must check the count before reading.
        cursor?.moveToFirst()
        return cursor
    }

    fun markWorthDeleted(id: Int): Boolean {
        val contentValues = ContentValues().apply {
            put("deleted", 1)
            put("isSynced", 0)
        }
        // The row is kept, not removed. It is flagged with deleted=1 and isSynced=0, and the
        // result is true only when some row had this id.
        val rowCount = database!!.update("worth", contentValues, "id=$id", null)
        return rowCount > 0
    }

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
            // A Boolean is stored by SQLite as 1 or 0.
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
        // Any failure leaves the table unchanged and is not reported: insert signals failure by
        // returning -1, and that value is discarded.
        database!!.beginTransaction()
        try {
            database!!.insert("purpose", null, contentValues)
            database!!.setTransactionSuccessful()
        } catch (ignored: SQLException) {
        } finally {
            database!!.endTransaction()
        }
    }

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
            // -1 means "no value". The column is then left out, and since the schema has no
            // default for it, it stays NULL. For dtend, null and -1 are treated alike.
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
        // A local copy of the shared handle is taken. Every step below becomes a no-op when the
        // handle is null.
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

    fun queryHolidaysByTitle(title: String?): Cursor? {
        val escapeTitle = title?.let { Regex("'").replace(it, "''") }
        var selection: String? = null
        // A null or empty title applies no filter, so every holiday row, with all columns, is
        // returned in date order.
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

    fun queryHolidayCountries(): Cursor? {
        val database = database
        // No ordering is given, so the row order is whatever SQLite returns.
        val cursor: Cursor? = database?.query(
                false, "holidayCountry",
                arrayOf("id", "country", "countryCode"),
                null, null, null, null, null, null
        )
        cursor?.moveToFirst()
        return cursor
    }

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
            // A null syncId or syncedAccount stores SQL NULL, the same effect as the explicit
            // putNull in insertPurpose.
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

    fun queryOutdatedCountries(lastUpdate: Long): Cursor? {
        val database = database
        val cursor = database?.query(
                false, "holidayCountry", arrayOf("id", "country", "countryCode", "lastUpdate"),
                "lastUpdate < $lastUpdate and countryCode is not null", null, null, null, null, null
        )
        cursor?.moveToFirst()
        return cursor
    }

    fun deleteTask(id: Int) {
        deleteAnniversary(id)
        deleteAnniversaryByOriginalId(id)
    }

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

    fun deleteAnniversaries() {
        // Removes every anniversary row. Nothing happens when the handle is not set.
        database?.delete("anniversary", null, null)
    }

    fun queryIgnoreList(kindNumber: Int, taskId: Int, date: String): Cursor? {
        val columns = arrayOf("id", "kindNumber", "taskId", "date")
        // kindNumber and taskId are Ints, so only digits are interpolated; the date string is
        // bound as an argument.
        val selection = "kindNumber=$kindNumber and taskId=$taskId and date=?"
        val cursor: Cursor? =
                database!!.query(false, "ignoreList", columns, selection, arrayOf(date), null, null, null, null)
        cursor?.moveToFirst()
        return cursor
    }

    private class DatabaseHelper(private var context: Context) :
            SQLiteOpenHelper(context, "data.db", null, 36) {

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

        private fun insertDefaultMemoFolders(database: SQLiteDatabase) {
            val r = context.resources
            val cursor = database.query(
                    false, "memoFolder",
                    arrayOf("id", "title", "sequence"), null, null, null, null,
                    null, null
            )
            // Existing folders are cleared first, so calling this again always leaves exactly the
            // two default folders.
            if (cursor.count != 0) {
                database.delete("memoFolder", null, null)
            }
            cursor.close()
            // Each sequence value is computed from the rows already present. The first insert sees
            // max(sequence) as NULL, giving 0 + 1 = 1, and the second gets 2. Resource titles are
            // placed directly inside a quoted SQL literal, so they must not contain a single
            // quote.
            val statement = "insert into memoFolder(title,sequence) " +
                    "values ('" + r.getString(R.string.groceries) + "', " +
                    "(select ifnull(max(sequence), 0) + 1 from memoFolder));"
            database.execSQL(statement)
            val statement2 = "insert into memoFolder(title,sequence) " +
                    "values ('" + r.getString(R.string.movies_to_watch) + "', " +
                    "(select ifnull(max(sequence), 0) + 1 from memoFolder));"
            database.execSQL(statement2)
        }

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
            // This creates the one row named defaultAccount. On a freshly created table it
            // receives id 1 and the default calendar_color.
            database.insert("localCalendarAccount", null, values)
        }

        /**
         * Writes through the database passed in, not the companion handle. -1 for dtstart, dtend
         * or endDateTimeForReference leaves that column NULL.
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
                // The statement is only prepared, never stepped. A missing column or table makes
                // preparation throw SQLiteException. Both names are interpolated, so they must be
                // plain identifiers.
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
            // The trailing comma is removed only when at least one code was appended.
            val newWeek: java.lang.StringBuilder = if (sb.toString() == "") {
                sb
            } else {
                java.lang.StringBuilder(sb.substring(0, sb.length - 1))
            }
            return newWeek.toString()
        }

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

        override fun onConfigure(db: SQLiteDatabase) {
            super.onConfigure(db)
            // Write-ahead logging is turned off for every connection before onCreate or onUpgrade
            // runs, so the rollback journal is used.
            db.disableWriteAheadLogging()
        }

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
            // This runs right after memoFolder is created, so the table is empty and the delete
            // inside is skipped.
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
            // This statement must stay identical to the one in createHolidayTable, so that created
            // and upgraded databases end up with the same holiday table.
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
            // The default local account is created last, after every other table.
            createLocalCalendarAccount(db)
        }

    }

    companion object {
        /**
         * Must stay equal to the version passed to SQLiteOpenHelper in DatabaseHelper, which is
         * 36.
         */
        const val DATABASE_VERSION = 36
        /**
         * Every instance method reads this single handle rather than one of its own. Methods using
         * !! throw NullPointerException until getInstance or upgrade has set it, while methods
         * using ?. silently do nothing.
         */
        private var database: SQLiteDatabase? = null
        private var instance: CalendarDatabase? = null
        private var instanceRef: WeakReference<DatabaseHelper>? = null

        @Synchronized
        fun getInstance(context: Context): CalendarDatabase? {
            // The helper is held weakly, so it can be collected between calls. A null from get()
            // just leads to a new helper for the same "data.db".
            var mInstanceRef: DatabaseHelper? = if (instanceRef != null) {
                instanceRef!!.get()
            } else {
                null
            }
            if (mInstanceRef == null) {
                mInstanceRef = DatabaseHelper(context)
                instanceRef = WeakReference(mInstanceRef)
            }
            // The shared handle is taken only once. A helper recreated after the weak reference is
            // cleared does not replace it, so instance methods keep using the first handle that
            // was opened.
            if (database == null) {
                database = mInstanceRef.getWritableDatabase()
            }
            mInstanceRef.getWritableDatabase().apply {
                execSQL("PRAGMA cache_size=6000")
                execSQL("PRAGMA synchronous=OFF")
                execSQL("PRAGMA count_changes=OFF")
            }
            // The first caller's context becomes the only instance; contexts passed later are used
            // only for helper creation.
            if (instance == null) {
                instance = CalendarDatabase(context)
            }
            return instance
        }

        @Synchronized
        fun upgrade(context: Context) {
            // This always builds a fresh helper, so any helper still held only weakly is replaced.
            // Opening it with writableDatabase already runs SQLiteOpenHelper's own create or
            // upgrade and stores version 36. When that open succeeds, the explicit onUpgrade call
            // below receives 36 as both the old and the new version.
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
