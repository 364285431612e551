/*
 * Orders schedules by their sort string; compareValues places null strings first.
 */
package app.calendar

import my.frank.model.ListItemSchedule

class ScheduleSortComparator : Comparator<ListItemSchedule> {
    override fun compare(o1: ListItemSchedule, o2: ListItemSchedule): Int {
        return compareValues(o1.stringForSort, o2.stringForSort)
    }
}
