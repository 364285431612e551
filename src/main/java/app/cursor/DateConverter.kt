package app.cursor

import androidx.room.TypeConverter
import java.util.Date

/**
 * Converts a Date to the epoch-millisecond Long stored in a column, and back.
 */
class DateConverter {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? = date?.time
}
