package app.data

import androidx.room.DatabaseView

// database view, where some other fields of the event or calendar are fetched
@DatabaseView(
    viewName = "ActiveEventNotifications",
    value = "" +
            "SELECT " +
            "n1.id AS notificationId, " +
            "n1.time AS notificationTimeInMillis, " +
            "e1.title AS eventTitle, " +
            "e1.summary AS eventSummary, " +
            "e1.priority AS priority, " +
            "e1.id AS eventId, " +
            "e1.date AS eventDate, " +
            "c1.accountCategory AS calendarAccountCategory, " +
            "e1.color AS eventColor, " +
            "e1.begin AS eventBegin, " +
            "e1.allDay AS allDay, " +
            "e1.location AS location, " +
            "e1.description AS description " +
            "FROM Notifications n1, Events e1, Calendars c1 " +
            "WHERE (n1.state & ${EventState.DELETED}) = 0 " +
            "AND (e1.state & ${EventState.DELETED}) = 0 " +
            "AND (n1.eventId = e1.id) AND (e1.calendarId = c1.calendarId) " +
            "AND (n1.type != ${NotificationType.SNOOZE}) " +
            "ORDER BY n1.time ASC, e1.begin ASC",
)
/**
 * One row per notification whose event and calendar rows both exist. Notifications or events with
 * the DELETED bit set, and snooze notifications, are left out. Rows come earliest notification
 * first, ties by event start. Each column alias must match a property name here.
 */
data class ActiveEventNotification(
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
