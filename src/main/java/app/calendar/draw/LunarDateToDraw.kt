/*
 * Pairs a lunar date's display text with a leap-month flag.
 */
package app.calendar.draw

data class LunarDateToDraw (
    val lunarDateString: String,
    val isLeapMonth: Boolean
)
