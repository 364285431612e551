/*
 * Orders schedule items ascending by stringForSort. A null key is mapped to an empty string, so it
 * ties with empty keys and sorts before all others.
 */
package app.calendar

import java.util.Comparator

import my.frank.model.ListItemSchedule

class ScheduleTitleComparator : Comparator<ListItemSchedule> {
    override fun compare(o1: ListItemSchedule, o2: ListItemSchedule): Int {
        val key1 = o1.stringForSort ?: ""
        val key2 = o2.stringForSort ?: ""
        // Here we're sorting in ascending order
        return compareValues(key1, key2)
    }
}
