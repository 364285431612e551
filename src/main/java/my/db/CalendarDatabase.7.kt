package my.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.text.format.Time
import app.calendar3.DateValidator
import my.Frank.R
import java.util.Calendar
import java.util.HashMap

// CalendarDatabase holds the schema upgrade steps that DatabaseHelper runs when the database
// version increases, one step per old version.
// Members of CalendarDatabase used here, declared in other parts:
//   DATABASE_NAME, DATABASE_VERSION
// Members of DatabaseHelper used here, declared in other parts:
//   private fun createHolidayTable(database: SQLiteDatabase)
//   private fun insertDefaultMemoFolders(database: SQLiteDatabase)
//   private fun createLocalCalendarAccount(database: SQLiteDatabase)
//   private fun insertScheduleRecord(database: SQLiteDatabase, priority: String, title: String, dtStart: Long, dtEnd: Long, duration: String?, rrule: String?, isInfiniteLoop: Int, notificationList: String?, checkedList: String?, deletedList: String?, endDateTimeForReference: Long)
//   private fun hasColumn(database: SQLiteDatabase, tableName: String, columnName: String): Boolean
//   private fun toWeekDays(week: String): String
//   fun tableExists(tableName: String, db: SQLiteDatabase): Boolean
class CalendarDatabase(private val context: Context?) {

    /**
     * The companion holds one SQLiteDatabase shared by every CalendarDatabase. The first instance
     * opens it, and later ones reuse it.
     */
    companion object {

        private var database: SQLiteDatabase? = null
    }

    /**
     * Opens DATABASE_NAME at DATABASE_VERSION and migrates older files step by step in onUpgrade.
     */
    private class DatabaseHelper(context: Context?) :
        SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

        private val context: Context
        /**
         * Each pass of the loop upgrades from version i to i + 1, so the steps always run in
         * ascending version order, whatever order the when branches are written in. For example,
         * 30 to 33 runs steps 30, 31 and 32. SQLiteOpenHelper runs onUpgrade inside one
         * transaction. Any exception that escapes a step rolls back every step and leaves the
         * stored version unchanged, so the next open retries the whole range.
         */
        override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            for (i in oldVersion until newVersion) {
                var database_sqLite_exception: SQLiteException? = null
                when (i) {
                    25 -> insertDefaultMemoFolders(database)
                    // Both alters share one try. When countryCode already exists, SQLite rejects
                    // the first statement as a duplicate column and lastUpdate is not attempted in
                    // that pass. Steps 13, 15 and 17 repeat the same pair, so a later pass tries
                    // again.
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
                    // memoFolder uses IF NOT EXISTS and folderId is guarded, so running this for
                    // both 21 and 23 leaves the schema unchanged the second time.
                    23, 21 -> {
                        database.execSQL(
                            "create table if not exists memoFolder(" +
                                "id integer primary key autoincrement," +
                                "title text," +
                                "sequence integer not null" +
                                ");"
                        )
                        database.execSQL("drop table if exists memoList;")
                        // SQLite's ADD COLUMN fails on an existing column. Steps 21, 22 and 23 all
                        // add folderId, so each checks first.
                        if (!hasColumn(database, "memo", "folderId")) {
                            database.execSQL(
                                "alter table memo add " +
                                    "folderId integer not null default -1;"
                            )
                        }
                    }
                    // anniversaryInstance is created without IF NOT EXISTS. On a repeat run the
                    // create throws and the catch skips the rest of this step, including the
                    // holiday insert.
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
                        // The holiday is added only when a south_korea country row exists and no
                        // row with this title is present. Nothing runs without the country row.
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
                                // With no holiday rows at all, rows are written for this year
                                // through three years ahead, so j runs 0..3 and four rows are
                                // inserted.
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
                                if (holidayCursor2.count > 0) {
                                    // The query has no ORDER BY, so "last" is whichever row SQLite
                                    // returns last. Its year sets the end of the range.
                                    holidayCursor2.moveToLast()
                                    val holidayDate =
                                        holidayCursor2.getString(
                                            holidayCursor2.getColumnIndexOrThrow("date")
                                        )
                                    // Dates are stored as "yyyy-MM-dd", so the first field is the
                                    // year. If that year is before this year, the range
                                    // 0..negative is empty and nothing is inserted. If it is two
                                    // years ahead, three rows are inserted.
                                    lastYearForHoliday =
                                        holidayDate.split("-").toTypedArray()[0].toInt()
                                }
                                holidayCursor2.close()
                                // One ContentValues is reused for every insert. Only date changes
                                // per year, and the country id comes from the first country row.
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
                                for (j in 0..lastYearForHoliday - thisYear) {
                                    // calendar is never moved, so this is the same as thisYear +
                                    // j.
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
                    // A database may reach this step without holidayCountry. It is created here
                    // with every column, and otherwise only countryCode is added if missing.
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
                    // If countryCode already exists, the duplicate-column error is caught and the
                    // step does nothing.
                    18 -> try {
                        database.execSQL(
                            "alter table holidayCountry add countryCode text;"
                        )
                    } catch (e: SQLiteException) {
                        database_sqLite_exception = e
                    }
                    // The catch covers a holiday table that already has holidayType.
                    6 ->
                        // holidayType 컬럼 추가
                        try {
                            database.execSQL(
                                "alter table holiday add holidayType integer not null default 0;"
                            )
                        } catch (e: SQLiteException) {
                            database_sqLite_exception = e
                        }
                    // The inner catch lets the column already exist. The update that follows needs
                    // holidayType either way. Step 6 then tries the same alter again and swallows
                    // the duplicate.
                    5 -> {
                        try {
                            database.execSQL("alter table holiday add holidayType integer not null default 0;")
                        } catch (e: SQLiteException) {
                        }
                        // 공휴일 리스트 업데이트
                        database.execSQL("update holiday set holidayType =1 where title = '제헌절' or title = '어버이날' or title = '노동절'")
                    }
                    // Steps 3 and 4 run the same creates without IF NOT EXISTS. On the second pass
                    // the first create throws, the catch ends the step, and the tables from the
                    // first pass are kept.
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
                    // These first tables lack holidayType, countryCode and lastUpdate. Later steps
                    // add those columns.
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
                    // substr is 1-based, so on "yyyy-MM-dd" positions 6 and 7 are the month. This
                    // selects tasks whose first or last date falls in month 02.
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
                                // The month is passed minus one, a zero-based month. A date that
                                // does not split into three integers throws NumberFormatException,
                                // which the SQLiteException catch does not cover.
                                if (dateValidator
                                        .isInvalidDay(
                                            date.split("-").toTypedArray()[0].toInt(), date.split("-")
                                                .toTypedArray()[1].toInt() - 1,
                                            date.split("-").toTypedArray()[2].toInt()
                                        )
                                ) {
                                    val taskIndex =
                                        taskCursor.getInt(taskCursor.getColumnIndexOrThrow("id"))
                                    // The task's data rows with kindNumber 0 are removed before
                                    // the task itself, so none are left pointing at a deleted task
                                    // id.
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
                                    // lastDate is checked only when firstDate is valid. One
                                    // invalid date is enough to remove the task.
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
                    // Creates holiday with holidayType when earlier steps left no table, then
                    // resets this title's type to 0.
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
                        // This removes only consecutive rows with the same date in cursor order
                        // and keeps the first of each run. The query has no ORDER BY. For example,
                        // dates A, A, B, A delete the second row and keep B and the last A.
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
                                    // When the date changes, the new date becomes the reference
                                    // for the next run of duplicates.
                                    firstHangulDay =
                                        holidayCursor.getString(
                                            holidayCursor.getColumnIndexOrThrow("date")
                                        )
                                }
                            } while (holidayCursor.moveToNext())
                        }
                        holidayCursor.close()
                    }
                    // Step 11 runs before this one and already marked the rows under the old title
                    // with holidayType 1. Renaming keeps that type.
                    12 -> {
                        val holiday = ContentValues()
                        holiday.put("title", "어버이날")
                        database.update("holiday", holiday, "title = '학부모날'", null)
                    }
                    16 -> try {
                        val cursor = database
                            .rawQuery("SELECT * FROM holiday", null)
                        try {
                            // Removes every row with this title, including those step 11 marked.
                            // The cursor is closed in finally even if the delete throws.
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
                        // With no country rows, nothing is deleted and every holiday is kept.
                        if (countryCursor.count > 0) {
                            // The built clause lists every country id, for example
                            // "holidayCountryId != 1 and holidayCountryId != 3". Holidays whose
                            // country is in none of these are deleted.
                            var holidayCountryIds =
                                StringBuilder("holidayCountryId != ")
                            do {
                                // " and " goes before every id except the first, so the clause
                                // stays valid SQL.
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
                    22 -> if (!hasColumn(database, "memo", "folderId")) {
                        database.execSQL(
                            "alter table memo add " +
                                "folderId integer not null default -1;"
                        )
                    }
                    24 -> {
                        // This step has no hasColumn guard and no catch, so it depends on memo not
                        // having a sequence column yet.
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
                        // Every memo starts at the default of 1 and then takes max + 1 in cursor
                        // order. For example, three memos end up with 2, 3 and 4, so the sequences
                        // are unique.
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
                    // createHolidayTable runs only when the table is missing. The updates below
                    // need the holiday table to exist.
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
                    31 -> {
                        // context was made non-null in init, so resources are available. They are
                        // needed for the general folder title below.
                        val resources = context.resources
                        // Each column is added only if missing, so a database that already has
                        // some of them passes through.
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
                        // Unlike the hasColumn-guarded alters above, these creates have no IF NOT
                        // EXISTS and no catch. If the table already exists, the exception escapes
                        // and the whole upgrade rolls back.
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
                        // Folder titles are made unique in cursor order. The map is seeded with
                        // the general folder's title at id -1, so a folder with that name is
                        // renamed too. For example, three folders titled A become A, A(1) and
                        // A(2). A folder already named A(1) that comes first pushes the second A
                        // to A(2).
                        if (memoFolderCursor.count > 0) {
                            memoFolderCursor.moveToFirst()
                            val folderNames = HashMap<String, Long>()
                            val generalTitle = resources.getString(R.string.general)
                            folderNames[generalTitle] = -1L
                            do {
                                val title = memoFolderCursor.getString(memoFolderCursor.getColumnIndexOrThrow("title"))
                                var folderName = title
                                var suffix = 0
                                // The suffix keeps counting until the candidate is free. Each new
                                // name is added to the map, so later folders cannot take it.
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
                                // Only memos whose folderId matches a folder are marked
                                // non-general. Memos with folderId -1 keep the folderIsGeneral
                                // default of 1 and get no folderTitle.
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
                        // clear() zeroes every field, including seconds and milliseconds. Only
                        // year, month, day, hour and minute are set below, so each timestamp falls
                        // exactly on a minute and carries nothing from the current time. The same
                        // Calendar is reused for every row, and each set overwrites the previous
                        // row's fields.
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
                            do {
                                val text = taskCursor.getString(taskCursor.getColumnIndexOrThrow("text"))
                                val rank = taskCursor.getString(taskCursor.getColumnIndexOrThrow("rank"))
                                val firstDate = taskCursor.getString(taskCursor.getColumnIndexOrThrow("firstDate"))
                                val firstTime = taskCursor.getString(taskCursor.getColumnIndexOrThrow("firstTime"))
                                // Calendar months are zero-based, so a stored month of 03 becomes
                                // 2.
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
                                // A single task keeps its real end time and has no duration or
                                // rule. A checked task records its start millis as its checked
                                // instance.
                                insertScheduleRecord(
                                    database, rank, text, startMillis, endMillis, null, null, 0, notification,
                                    (if (taskCursor.getInt(taskCursor.getColumnIndexOrThrow("checked")) == 1)
                                        StringBuilder(startMillis.toString()) else null).toString(),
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
                                val repeatCheckedCursor = database
                                    .query(
                                        false, "repeatChecked",
                                        arrayOf("id", "repeatId", "firstDate", "lastDate", "checked"),
                                        "repeatId=" + repeatCursor.getLong(repeatCursor.getColumnIndexOrThrow("id")),
                                        null, null, null, null, null
                                    )
                                val startHour = firstTime.split(":").toTypedArray()[0].toInt()
                                val startMinute = firstTime.split(":").toTypedArray()[1].toInt()
                                val checkedList: StringBuilder?
                                if (repeatCheckedCursor.count > 0) {
                                    repeatCheckedCursor.moveToFirst()
                                    val checkedTimes = StringBuilder()
                                    do {
                                        // Each checked instance is keyed by its own date at the
                                        // repeat's start time. Checked times are joined with ";",
                                        // for example "a;b". Unchecked rows add nothing. When no
                                        // row is checked, checkedList stays null.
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
                                                // The separator goes before every entry except the
                                                // first, so the list never starts or ends with ";".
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
                                // The length is stored as whole seconds between start and end. Any
                                // remainder in milliseconds is always zero because calendar was
                                // cleared.
                                val duration = "P" + (calendar.timeInMillis - startMillis) / 1000 + "S"
                                // UNTIL is the last date at the start time, so the final weekly
                                // occurrence on lastDate is included. The same instant is saved as
                                // endDateTimeForReference.
                                calendar.set(
                                    lastDate.split("-").toTypedArray()[0].toInt(),
                                    lastDate.split("-").toTypedArray()[1].toInt() - 1,
                                    lastDate.split("-").toTypedArray()[2].toInt(),
                                    firstTime.split(":").toTypedArray()[0].toInt(),
                                    firstTime.split(":").toTypedArray()[1].toInt()
                                )
                                val time = Time()
                                time.set(calendar.timeInMillis)
                                // format2445 renders the instant in the RFC 5545 date-time form
                                // that RRULE's UNTIL expects.
                                val until = ";UNTIL=" + time.format2445()
                                val week = repeatCursor.getString(repeatCursor.getColumnIndexOrThrow("week"))
                                val byDay = ";BYDAY=" + toWeekDays(week)
                                // For example, an UNTIL part and a BYDAY list combine into
                                // "FREQ=WEEKLY;UNTIL=...;BYDAY=...", in that order.
                                val rrule = "FREQ=WEEKLY" + until + byDay
                                val endDateTimeForReference = calendar.timeInMillis
                                // Recurring rows carry their length in duration and pass -1 for
                                // dtEnd. Single tasks pass a real end time instead.
                                insertScheduleRecord(
                                    database, rank, text, startMillis, -1L, duration, rrule, 0, notification,
                                    checkedList.toString(), null, endDateTimeForReference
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
                            do {
                                val text = infiniteLoopCursor.getString(infiniteLoopCursor.getColumnIndexOrThrow("text"))
                                val rank = infiniteLoopCursor.getString(infiniteLoopCursor.getColumnIndexOrThrow("rank"))
                                val firstTime =
                                    infiniteLoopCursor.getString(infiniteLoopCursor.getColumnIndexOrThrow("firstTime"))
                                // Only hour and minute are set here. The date fields keep whatever
                                // calendar last held from the earlier loops.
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
                                // Endless rows get no UNTIL, isInfiniteLoop 1 and 0 for
                                // endDateTimeForReference.
                                insertScheduleRecord(
                                    database, rank, text, startMillis, -1L, duration, "FREQ=WEEKLY" + byDay, 1,
                                    notification, checkedList.toString(), null, 0L
                                )
                            } while (infiniteLoopCursor.moveToNext())
                        }
                        infiniteLoopCursor.close()
                    }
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
                    // Every holiday under the christian, jewish or islamic country rows gets
                    // holidayType 2. Other countries are left as they are.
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
                    34 -> createLocalCalendarAccount(database)
                    35 -> if (!hasColumn(database, "anniversary", "originalId")) {
                        database.execSQL("ALTER TABLE anniversary ADD originalId INTEGER")
                    }
                    // Version 20 needs no schema change. Versions with no branch fall to else and
                    // change nothing.
                    20 -> {}
                    else -> {
                    }
                }
            }
        }

        init {
            // A null context throws NullPointerException here, before any database is opened.
            this.context = context!!
        }
    }

    /**
     * The database is opened only while the shared reference is null. getWritableDatabase is what
     * triggers onCreate or onUpgrade.
     */
    init {
        if (database == null) database = DatabaseHelper(context).writableDatabase
    }
}
