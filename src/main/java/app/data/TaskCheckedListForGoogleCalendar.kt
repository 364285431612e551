/*
 * Holds one event's checked state, custom color and start time.
 */
package app.data

data class TaskCheckedListForGoogleCalendar(
    val eventId: Int,
    val checked: Int,
    val customColor: Int? = null,
    val startDateTime: Long?,
    val hasCustomColor: Int,
    val id: Int = 0,
)
