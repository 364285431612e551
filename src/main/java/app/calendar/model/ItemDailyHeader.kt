/*
 * Header data for one day, with an optional lunar date string.
 */
package app.calendar.model

data class  ItemDailyHeader(
    val date: String,
    var dateString: String,
    val lunarDateString: String?,
    val isToday: Boolean
)
