/*
 * Mutable holder for one account calendar's name, type, color, day range and selection index.
 */
package calendar.model

class AccountCalendarItem(
    var accountId: Int,
    var title: String,
    var startDay: Int,
    var endDay: Int,
    var color: Int,
    var accountName: String,
    var accountType: String
) {
    var selectedIndex = -1
}
