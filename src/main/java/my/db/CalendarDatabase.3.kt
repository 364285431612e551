package my.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.log.Logger
import java.lang.ref.WeakReference

class CalendarDatabase(private val context: Context) {

    /**
     * Does nothing while the shared database is null.
     */
    fun deleteAnniversary(id: Int) {
        database?.delete("anniversary", "id = $id", null)
    }

    /**
     * Returns null while the shared database is null. Otherwise the cursor is already on its first
     * row.
     */
    fun getLocalCalendarAccount(): Cursor? {
        val cursor: Cursor? = database?.query(false, "localCalendarAccount", null, null, null, null, null, null, null)
        cursor?.moveToFirst()
        return cursor
    }

    fun deleteAnniversaryByOriginalId(originalId: Int) {
        database?.delete("anniversary", "originalId = " + originalId, null)
    }

    fun searchMemo(text: String?): Cursor? {
        var where: String? = null
        // Single quotes are doubled so the text can sit inside the LIKE literal
        val fixedText: String? = text?.replace("'".toRegex(), "''")
        // With null or empty text the selection stays null, so the query returns every memo row,
        // including those with deleted = 1.
        if (fixedText != null && fixedText.length > 0) {
            where = "text LIKE '%$fixedText%' AND deleted = 0"
        }

        var cursor: Cursor? = null
        // Throws NullPointerException if the shared database is null. Methods using ?. return null
        // or do nothing instead.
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

    fun deleteAllCheckedAnniversaries(): Boolean {
        // With no where clause every row is removed. Returns true only if at least one row was
        // deleted.
        return database!!.delete("anniversaryChecked", null, null) > 0
    }

    /**
     * With unDelete false only unchecked memos are returned; with true checked ones are included.
     * Example: false, state 1, null email gives "deleted = 0 and checked = 0 and folderIsGeneral =
     * 1 and (syncedAccount is null or (syncId is null and syncedAccount is null))".
     */
    fun fetchMemoByFolderState(folderState: Int?, folderTitle: String?, unDelete: Boolean): Cursor? {
        Logger.logger.tag("dghjiweoithwoet").log("fetchMemoByFolderStateAndFolderTitle() dbFolderName: $folderTitle")

        val deleteIncludedData = if (unDelete) "" else "checked = 0"
        val email = getDriveAccountName()
        var filteredQuery = "deleted = 0" + if (deleteIncludedData != "") " and " + deleteIncludedData else ""
        val selectionArgs = ArrayList<String>()

        // Any other state, null included, adds no folder condition, so memos of every folder are
        // returned.
        when (folderState) {
            1 -> {
                filteredQuery += " and folderIsGeneral = 1"
            }
            2 -> {
                // An empty title matches the stored empty string. A null title adds no folder
                // condition.
                if (folderTitle?.isEmpty() == true) {
                    filteredQuery += " AND folderTitle = ''"
                } else {
                    folderTitle?.let {
                        var newTitle = it
                        if (folderTitle.contains("'")) {
                            newTitle = folderTitle.replace("'".toRegex(), "'")
                        }
                        filteredQuery += " and folderTitle = ?"
                        selectionArgs.add(newTitle)
                    }
                }
            }
        }

        // Rows of the current account match, and so do rows never synced (no syncId and no
        // syncedAccount). With a null email both parts reduce to syncedAccount is null. The email
        // is added after any folderTitle value so the arguments follow the order of the ? marks.
        filteredQuery += " and (" + (if (email == null) "syncedAccount is null" else "syncedAccount = ?") + " or (syncId is null and syncedAccount is null))"
        if (email != null) {
            selectionArgs.add(email)
        }

        var cursor: Cursor? = null
        // Leaves the cursor null when there is no database, instead of throwing.
        if (database != null) {
            // Sorting on checked then sequence lists unchecked memos (0) before checked ones (1),
            // each group in sequence order.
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
        // The cursor is left on its first row, so callers can read it without moving. On an empty
        // result moveToFirst returns false. The caller must close the cursor.
        cursor?.moveToFirst()
        return cursor
    }

    fun deleteAnniversaryCheckedByAnniversaryId(anniversaryId: Int): Boolean {
        return database!!.delete("anniversaryChecked", "anniversaryId=$anniversaryId", null) > 0
    }

    fun getMemosByFolderTitle(folderName: String, unDelete: Boolean): Cursor? {
        val deleteIncludedData = if (unDelete) "" else "checked = 0"
        val email = getDriveAccountName()

        var newName: String = folderName
        if (folderName.contains("'")) {
            newName = folderName.replace("'".toRegex(), "'")
        }

        // The order must match the ? marks: folderTitle first, then syncedAccount only when an
        // email exists.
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

    fun getMemoFolderById(id: Long): Cursor? {
        val email = getDriveAccountName()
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
     * Both the anniversary and the exact date must match.
     */
    fun deleteAnniversaryCheckedListByDate(anniversaryId: Int, date: Long): Boolean {
        return database!!.delete(
            "anniversaryCheckedList",
            "anniversaryId = $anniversaryId and date = $date",
            null
        ) > 0
    }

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

    fun deleteAnniversaryDeletedList(anniversaryId: Int) {
        database?.delete("anniversaryDeletedList", "anniversaryId = " + anniversaryId, null)
    }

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

    fun deleteDataById(id: Long): Boolean {
        return database!!.delete("data", "id=" + id, null) > 0
    }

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
     * Unchecked purposes come first, each group ordered by rank.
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
     * The selection is used verbatim with no arguments, so any values must already be written into
     * it. A null selection returns every schedule, ordered by dtstart.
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
     * Rows stay in the table with deleted = 1; the reads in this class skip them through their
     * deleted = 0 filter. Returns true only if at least one row changed.
     */
    fun markAllMemosDeleted(): Boolean {
        val contentValues = ContentValues().apply {
            put("deleted", 1)
            put("isSynced", 0)
        }
        return database!!.update("memo", contentValues, null, null) > 0
    }

    /**
     * Unlike the mark methods, this removes the rows from the table.
     */
    fun deleteCheckedMemos() {
        database?.delete("memo", "checked = 1", null)
    }

    /**
     * A null title means the general folder.
     */
    fun deleteCheckedMemosByFolderTitle(folderTitle: String?) {
        if (folderTitle == null) {
            database?.delete("memo", "checked = 1 AND folderIsGeneral = 1", null)
        } else {
            database?.delete("memo", "checked = 1 AND folderTitle = ?", arrayOf(folderTitle))
        }
    }

    fun markGeneralFolderMemosDeleted(): Boolean {
        val contentValues = ContentValues().apply {
            put("deleted", 1)
            put("isSynced", 0)
        }
        return database!!.update("memo", contentValues, "folderIsGeneral = 1", null) > 0
    }

    /**
     * A null title deletes nothing.
     */
    fun deleteMemosByFolderTitle(folderTitle: String?) {
        if (folderTitle != null) {
            database?.delete("memo", "folderTitle = ?", arrayOf(folderTitle))
        }
    }

    fun deleteMemoFolder(id: Int) {
        database?.delete("memoFolder", "id = " + id, null)
    }

    /**
     * checkedList holds dates joined by ";". Every entry equal to date.toString() is dropped.
     * Example: "100;200;300" without 200 becomes "100;300". Removing the only entry stores "", not
     * NULL. A NULL or empty list is written back as NULL.
     */
    fun removeCheckedDate(id: Int, date: Long) {
        var newCheckedDateString = StringBuilder()
        val removeItem = date.toString()

        val scheduleCursor = getSchedules("id = $id")
        // Throws NullPointerException when the database is null, because getSchedules then returns
        // null.
        val scheduleCursorCOunt: Int = scheduleCursor!!.count

        if (scheduleCursorCOunt > 0) {

            // getColumnIndexOrThrow throws IllegalArgumentException if the column is absent. Only
            // the first matching row is read.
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

            // isSynced is reset on every change, even when the date was not in the list.
            cv.put("isSynced", 0)
            database!!.update("schedule", cv, "id = $id", null)
        }

        scheduleCursor.close()
    }

    fun deletePurpose(id: Int): Boolean {
        return database!!.delete("purpose", "id=" + id, null) > 0
    }

    fun updateAnniversary(cv: ContentValues, id: Int) {
        database?.update("anniversary", cv, "id = $id", null)
    }

    fun deleteCheckedPurposes(): Boolean {
        return database!!.delete("purpose", "checked = 1", null) > 0
    }

    fun updateAnniversaryDate(id: Int, newDate: String) {
        val cv = ContentValues().apply {
            put("date", newDate)
        }
        database?.update("anniversary", cv, "id = $id", null)
    }

    fun deleteSchedule(id: Int) {
        database?.delete("schedule", "id = $id", null)
    }

    fun updateLocalCalendarColor(color: Int) {
        val cv = ContentValues().apply {
            put("calendar_color", color)
        }
        // A null where clause updates every row of localCalendarAccount.
        database?.update("localCalendarAccount", cv, null, null)
    }

    fun deleteAllScheduleInstances() {
        // Removes every row of scheduleInstance.
        database?.delete("scheduleInstance", null, null)
    }

    /**
     * When folderIsGeneral is 1 the stored folderTitle becomes NULL, whatever title is passed.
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

    fun deleteWorth(id: Int): Boolean {
        return database!!.delete("worth", "id=" + id, null) > 0
    }

    /**
     * The Boolean is stored as 1 or 0, matching the checked = 1 filters used elsewhere.
     */
    fun updateMemoChecked(id: Int, checked: Boolean): Boolean {
        val cv = ContentValues().apply {
            put("checked", checked)
            put("isSynced", 0)
        }
        return database!!.update("memo", cv, "id=" + id, null) > 0
    }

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
     * isSynced is reset so the changed title is flagged as unsynced.
     */
    fun updateMemoFolderTitle(id: Int, title: String?) {
        val cv = ContentValues().apply {
            put("title", title)
            put("isSynced", 0)
        }
        database?.update("memoFolder", cv, "id = " + id, null)
    }

    /**
     * database lives in the companion, so all CalendarDatabase instances share one connection.
     */
    companion object {
        private var instance: CalendarDatabase? = null

        private var instanceRef: WeakReference<CalendarDatabase>? = null
        private var database: SQLiteDatabase? = null

        /**
         * Exposed as a plain static field to Java callers.
         */
        @JvmField
        val DATABASE_VERSION: Int = CalendarDatabaseHelper.DATABASE_VERSION
    }
}
