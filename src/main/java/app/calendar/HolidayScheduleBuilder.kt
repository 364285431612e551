/*
 * Builds a holiday list entry from a calendar set to the holiday start, choosing title, color and
 * priority by holiday type in the same way as HolidayDateScheduleBuilder. Unlike that builder, it
 * never moves the calendar, so the start and end instants are equal. The fillOrderMode value
 * decides which of three sort-key formats goes into the item.
 */
package app.calendar

import my.Frank.R
import my.frank.model.ListItemSchedule
import my.frank.schedule.common.util.ScheduleUtil2
import java.util.Calendar

object HolidayScheduleBuilder {

    fun build(
        holidayType: Int,
        dataSource: ScheduleDataSource,
        eventID: Int,
        defaultColor: Int,
        cal: Calendar,
        title: String,
        fillOrderMode: Int,
        date: String,
        begin: Int
    ): ListItemSchedule {
        val resources = getResourcesOf(dataSource)
        val typeTitle: String
        val colorValue: Int
        val priority: String

        when (holidayType) {
            1 -> {
                typeTitle = resources.getString(R.string.national_holidays)
                colorValue = eventID
                priority = "N"
            }
            2 -> {
                typeTitle = resources.getString(R.string.religious_holidays)
                colorValue = eventID
                priority = "R"
            }
            else -> {
                typeTitle = resources.getString(R.string.national_holidays)
                colorValue = defaultColor
                priority = "V"
            }
        }

        val startMs = cal.timeInMillis
        // Calendar field constants 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH is
        // zero-based, so 1 is added.
        val y = cal.get(1)
        val m = cal.get(2) + 1
        val d = cal.get(5)
        val repo = getScheduleRepositoryOf(dataSource)
        val dedupLong = repo.toDayNumberOfDate(y, m, d)
        // The calendar was not moved, so endMs always equals startMs.
        val endMs = cal.timeInMillis

        var holidayTitle = title
        // Only an exactly empty title gets the placeholder; a title of spaces is kept as is.
        if (holidayTitle == "") {
            holidayTitle = resources.getString(R.string.no_title_with_parentheses)
        }

        val startDateStr = callFormatDateKey(dataSource, startMs, 1)
        val endDateStr = callFormatDateKey(dataSource, endMs, 1)

        // Mode 0 gives a time-based key, and modes 3 and 5 give an event key built from
        // startDateStr. Any other mode, such as 1, formats the passed date string with index 3.
        val stringForSort: String? = when (fillOrderMode) {
            0 -> ScheduleUtil2.buildSortKey(dedupLong, dedupLong, startMs, true, priority, holidayTitle, true)
            3, 5 -> ScheduleUtil2.buildEventSortKey(dedupLong, dedupLong, true, 3, startDateStr, priority, holidayTitle)
            else -> ScheduleUtil2.formatDateWithIndex(date, 3)
        }

        return ListItemSchedule(
            begin,
            priority,
            holidayTitle,
            null,
            typeTitle,
            null,
            null,
            false,
            null,
            true,
            -1,
            colorValue,
            null,
            1,
            startMs,
            endMs,
            -3,
            stringForSort,
            1,
            date,
            0,
            0,
            startDateStr,
            endDateStr,
            null
        )
    }
}
