/*
 * Orders schedule items ascending by stringForSort using compareValues.
 */
package app.calendar

import java.util.Comparator

import my.frank.model.ListItemSchedule

class ScheduleStartComparator : Comparator<ListItemSchedule> {
    override fun compare(o1: ListItemSchedule, o2: ListItemSchedule): Int {
        val key1 = o1.stringForSort
        val key2 = o2.stringForSort

        // nulls first
        return compareValues(key1, key2)
    }
}
