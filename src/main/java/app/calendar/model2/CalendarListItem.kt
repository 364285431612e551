/*
 * Sealed base extended by CalendarHeaderInfo and CalendarItemInfo in this package.
 */
package app.calendar.model2

sealed class CalendarListItem {
}
