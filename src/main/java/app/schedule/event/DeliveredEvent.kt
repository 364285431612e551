package app.schedule.event

/** One occurrence of an event handed to the daily dialog: its id and its begin time in millis. */
data class DeliveredEvent(
    val eventId: Int,
    val eventBegin: Long
)
