package calendar.model

/**
 * All fields are var, so one instance can be updated in place instead of replaced.
 */
data class DrawInfoForMonthly(
    var listOfEventAndCountToDraw: ArrayList<EventAndCountToDraw>,
    var oldWidth: Int,
    var oldHeight: Int
)
