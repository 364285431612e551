package database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Reads the rows of another data.db file at [path] for Backup's legacy import. Each fetch returns
 * a cursor already on its first row.
 */
class DataDbAdapter(context: Context, path: String?) {
    private val database: SQLiteDatabase = SQLiteDatabase.openDatabase(path!!, null, SQLiteDatabase.OPEN_READONLY)

    fun fetchAllDates(): Cursor = fetchAll("anniversary")

    fun fetchAllTasks(): Cursor = fetchAll("memo")

    fun fetchAllRankedItems(): Cursor = fetchAll("purpose")

    fun fetchAllSchedules(): Cursor = fetchAll("schedule")

    private fun fetchAll(table: String): Cursor {
        val cursor = database.query(table, null, null, null, null, null, null)
        cursor.moveToFirst()
        return cursor
    }

    fun close() {
        database.close()
    }
}
