/*
 * Declares Room operations on the DebugLog table: insert one log text, delete one entity, clear
 * every row, and watch all rows as a Flow.
 */
package debuglog

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import app.debug.DebugLog
import kotlinx.coroutines.flow.Flow

@Dao
interface DebugLogDao {
    @Query("INSERT INTO DebugLog (log) VALUES (:log)")
    fun insertItem(log: String)

    @Delete
    fun deleteItem(debugLog: DebugLog?)

    @Query("DELETE FROM DebugLog")
    fun clearAll()

    @Query("SELECT * FROM DebugLog")
    fun observeAll(): Flow<List<DebugLog>>
}
