/*
 * Reads and writes text history rows through Room. upsertByText runs findByTextAndCategory and
 * then either insert or increaseCount in one transaction, so typing the same text again in the
 * same category raises its count instead of hitting the composite key. rawQuery's Flow emits again
 * whenever the table changes.
 */
package app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import java.util.Date
import kotlinx.coroutines.flow.Flow

@Dao
interface TextInputHistoryDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(textInputHistory: TextInputHistory)

    @Update
    fun update(textInputHistory: TextInputHistory)

    @Delete
    fun delete(textInputHistory: TextInputHistory)

    @RawQuery(observedEntities = [TextInputHistory::class])
    fun rawQuery(query: SupportSQLiteQuery): Flow<List<TextInputHistory>>

    @Query("DELETE FROM TextInputHistory " +
        "WHERE category = :category")
    /**
     * Removes every entry in one category and leaves the other categories intact.
     */
    fun deleteByCategory(category: Int)

    @Query("UPDATE TextInputHistory " +
        "SET count = count + 1, lastUsedDate = :lastUsedDate " +
        "WHERE text = :text AND category = :category")
    /**
     * If no row matches both text and category, nothing changes.
     */
    fun increaseCount(text: String, category: Int, lastUsedDate: Date = Date())

    @Query("SELECT * FROM TextInputHistory " +
        "WHERE text = :text AND category = :category")
    fun findByTextAndCategory(text: String, category: Int): TextInputHistory?

    // inserts a new entry, or increases the count of the existing one
    @Transaction
    fun upsertByText(textInputHistory: TextInputHistory) {
        // Empty text is skipped, and the argument's lastUsedDate is used only when a new row is
        // inserted.
        if (textInputHistory.text.isNotEmpty()) {
            val found = findByTextAndCategory(textInputHistory.text, textInputHistory.category)
            if (found != null) {
                increaseCount(textInputHistory.text, textInputHistory.category)
            } else {
                insert(textInputHistory)
            }
        }
    }
}
