package app.debug

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One debug log line. dateTime defaults to the local time when the row is inserted.
 */
@Entity
data class DebugLog(
    val log: String,
    @ColumnInfo(defaultValue = "(strftime('%Y-%m-%d %H:%M:%f', 'now', 'localtime'))")
    val dateTime: String,
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
)
