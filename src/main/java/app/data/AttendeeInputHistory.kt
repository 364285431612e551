/*
 * Stores one row per attendee email address with a display name, contact link, photo and use
 * history. Each row records how often the address was entered and when it was last used.
 */
package app.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Email is both the primary key and a unique index, and count starts at 1.
 */
@Entity(
    indices = [
        Index(value = ["email"], unique = true),

        Index(value = ["name"], unique = false),
        Index(value = ["count"], unique = false),
        Index(value = ["contactId"], unique = false),

        Index(value = ["lastUsedDate"], unique = false),
    ],
)
data class AttendeeInputHistory(
    @PrimaryKey()
    val email: String,
    var name: String?,
    var contactId: Int?,
    var photoUri: String?,
    @ColumnInfo(defaultValue = "CURRENT_TIMESTAMP")
    val lastUsedDate: Date,
    val count: Int = 1,
) {
    companion object {
        const val DEFAULT_LIMIT = 8
    }
}
