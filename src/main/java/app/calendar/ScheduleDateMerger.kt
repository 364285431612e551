/*
 * Appends date text to a schedule's time string and sets its header date. When the schedule has
 * several dates and checkAllSameDate accepts them, one month-day is appended and the header uses
 * the first date moved into the given calendar's year. Otherwise each date is appended in turn.
 */
package app.calendar

import app.calendar3.formatCalendarIso
import my.frank.model.ListItemSchedule
import my.frank.schedule.common.util.ScheduleUtil2
import java.util.Calendar

object ScheduleDateMerger {

    fun merge(schedule: ListItemSchedule, dataSource: ScheduleDataSource, calendar: Calendar) {
        if (schedule.dateListForAllDatesSearchRangeHoliday.size > 1 && checkAllSameDate(dataSource, schedule.dateListForAllDatesSearchRangeHoliday)) {
            val first = schedule.dateListForAllDatesSearchRangeHoliday.firstOrNull()
            if (first != null) {
                val resources = getResourcesOf(dataSource)
                schedule.time += ", " + ScheduleUtil2.getMonthDayString(resources, first.get(2) + 1, first.get(5))

                val clone = first.clone() as Calendar
                // Index 1 is YEAR; working on a clone leaves the stored date unchanged.
                clone[1] = calendar.get(1)
                schedule.setDateForGetHeader(formatCalendarIso(clone))
            }
        } else {
            for (date in schedule.dateListForAllDatesSearchRangeHoliday) {
                val builder = StringBuilder().append(schedule.time)
                // Only multi-date lists get bold dates. When several dates share the given year,
                // each one overwrites the header, so the last such date wins.
                if (calendar.get(1) == date.get(1) && schedule.dateListForAllDatesSearchRangeHoliday.size > 1) {
                    schedule.setDateForGetHeader(formatCalendarIso(date))
                    builder.append(", <b>").append(getScheduleRepositoryOf(dataSource).formatDateLabel(date)).append("</b>")
                } else {
                    builder.append(", ").append(getScheduleRepositoryOf(dataSource).formatDateLabel(date))
                }
                schedule.time = builder.toString()
            }
        }
    }

}
