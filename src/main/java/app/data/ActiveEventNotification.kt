package app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One shown notification with the event fields it displays. Keyed by notificationId.
 */
@Entity
data class ActiveEventNotification(
    @PrimaryKey
    val notificationId: Int,
    val notificationTimeInMillis: Long,
    val eventTitle: String,
    val eventSummary: String,
    val priority: String?,
    val eventId: Int,
    val eventDate: String,
    val calendarAccountCategory: Int,
    val eventColor: Int,
    val eventBegin: Long,
    val allDay: Boolean,
    val location: String?,
    val description: String?,
)
