/*
 * Orders ItemNotification objects ascending by their time field, for use in sorting.
 */
package my.frank.preference.view

import notify.reminder.ItemNotification

class TimeComparator : Comparator<ItemNotification> {
    override fun compare(lhs: ItemNotification, rhs: ItemNotification): Int {
        return compareValues(lhs.time, rhs.time)
    }
}
