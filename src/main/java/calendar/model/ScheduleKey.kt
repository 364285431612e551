package calendar.model

/** One occurrence of an event: its id and its begin time in millis. */
data class ScheduleKey(
    val id: Int,
    val begin: Long
)
