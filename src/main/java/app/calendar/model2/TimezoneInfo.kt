/*
 * Pairs a required timezone id and offset text with an optional name.
 */
package app.calendar.model2

data class TimezoneInfo(
    val name: String?,
    val timezoneId: String,
    val offset: String
)
