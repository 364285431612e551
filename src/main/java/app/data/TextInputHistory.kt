/*
 * Stores previously typed text for each numeric category, with a use count and a last-used time.
 * Rows are keyed by the pair of category and text.
 */
package app.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import java.util.Date

@Entity(
    primaryKeys = ["category", "text"],
    indices = [
        Index(value = ["category"], unique = false),
        Index(value = ["text"], unique = false),

        Index(value = ["category", "text"], unique = true),

        Index(value = ["category", "lastUsedDate"], unique = false),
        Index(value = ["category", "count"], unique = false),
    ],
)
data class TextInputHistory(
    val text: String,
    val category: Int,
    @ColumnInfo(defaultValue = "CURRENT_TIMESTAMP")
    val lastUsedDate: Date,
    val count: Int = 1,
) {
    /**
     * Stamps lastUsedDate with the current time and leaves count at 1.
     */
    constructor(text: String, category: Int): this(text, category, Date())

    companion object {
        const val DEFAULT_COUNT = 8
    }
}
