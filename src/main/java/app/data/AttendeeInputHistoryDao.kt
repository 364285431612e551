/*
 * Reads and writes attendee history rows through Room. upsertByEmail runs findByEmail and then
 * either insert or the counting update in one transaction, so entering the same address again
 * raises its count instead of failing on the unique key. rawQuery returns a Flow that Room emits
 * again whenever the table changes.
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
interface AttendeeInputHistoryDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(attendeeInputHistory: AttendeeInputHistory)

    @Update
    fun update(attendeeInputHistory: AttendeeInputHistory)

    @Delete
    fun delete(attendeeInputHistory: AttendeeInputHistory)

    @RawQuery(observedEntities = [AttendeeInputHistory::class])
    fun rawQuery(query: SupportSQLiteQuery): Flow<List<AttendeeInputHistory>>

    @Query("SELECT * FROM AttendeeInputHistory " +
        "ORDER BY SUBSTR(email, 1, INSTR(email, '@') - 1) ASC")
    fun getAll(): List<AttendeeInputHistory>

    @Query("UPDATE AttendeeInputHistory " +
        "SET count = count + 1, name = :name, photoUri = :photoUri, lastUsedDate = :lastUsedDate " +
        "WHERE email = :email")
    /**
     * contactId is left unchanged, and lastUsedDate defaults to the time of the call.
     */
    fun updateNameAndPhotoUriAndIncreaseCount(email: String, name: String?, photoUri: String?, lastUsedDate: Date = Date())

    @Query("SELECT * FROM AttendeeInputHistory WHERE email = :email")
    fun findByEmail(email: String): AttendeeInputHistory?

    // inserts a new entry, or updates the existing one with the same email
    @Transaction
    fun upsertByEmail(attendeeInputHistory: AttendeeInputHistory) {
        // An empty address writes nothing.
        if (attendeeInputHistory.email.isNotEmpty()) {
            val found = findByEmail(attendeeInputHistory.email)
            if (found != null) {
                updateNameAndPhotoUriAndIncreaseCount(attendeeInputHistory.email, attendeeInputHistory.name, attendeeInputHistory.photoUri)
            } else {
                insert(attendeeInputHistory)
            }
        }
    }

    @Query("DELETE FROM AttendeeInputHistory")
    fun clearAll()
}
