/*
 * Builds a one-day holiday list entry, paired with its label, from a calendar set to the holiday's
 * start. The holiday type picks a category title, a color and a one-letter priority. The start
 * instant, an end instant 23 hours later and the given date's day number then feed the sort key,
 * the date key and the date strings of the returned item. The caller's calendar is moved forward
 * by this call, so it no longer holds the start time afterwards.
 */
package app.calendar

import my.Frank.R
import my.frank.model.ListItemSchedule
import my.frank.schedule.common.util.ScheduleUtil2
import java.util.Calendar

object HolidayDateScheduleBuilder {

    fun build(
        holidayType: Int,
        dataSource: ScheduleDataSource,
        eventID: Int,
        defaultColor: Int,
        cal: Calendar,
        year: Int,
        month: Int,
        day: Int,
        label: String,
        begin: Int
    ): Pair<String, ListItemSchedule> {
        val resources = getResourcesOf(dataSource)
        val repo = getScheduleRepositoryOf(dataSource)

        val calTitle: String
        val colorValue: Int
        val priority: String
        // Types 1 and 2 take their color from eventID. Any other value falls back to defaultColor
        // with priority "V" but still reuses the national title.
        when (holidayType) {
            1 -> {
                calTitle = resources.getString(R.string.national_holidays)
                colorValue = eventID
                priority = "N"
            }
            2 -> {
                calTitle = resources.getString(R.string.religious_holidays)
                colorValue = eventID
                priority = "R"
            }
            else -> {
                calTitle = resources.getString(R.string.national_holidays)
                colorValue = defaultColor
                priority = "V"
            }
        }

        // The start must be read before the add below moves cal.
        val startMs = cal.timeInMillis
        // The month is treated as zero-based like Calendar months, so 1 is added; for example, 0
        // for January becomes 1.
        val longYMD = repo.toDayNumberOfDate(year, month + 1, day)

        // The passed calendar is moved forward to the end of the holiday
        cal.add(Calendar.HOUR_OF_DAY, 23)
        val endMs = cal.timeInMillis

        val startDateStr = callFormatDateKey(dataSource, startMs, 1)
        val endDateStr = callFormatDateKey(dataSource, endMs, 1)

        val calendarBegin = Calendar.getInstance()
        calendarBegin.setTimeInMillis(startMs)
        // The same day number is passed as first and last day, so the key describes a single
        // all-day entry.
        val fullSortString = ScheduleUtil2.buildSortKey(longYMD, longYMD, startMs, true, priority, label, true)
        val date = repo.toKey(startMs)

        // The list holds only the start date; ScheduleDateMerger later reads this list to append
        // date text.
        val list = mutableListOf(calendarBegin)

        return label to ListItemSchedule(
            calendarType = 1,
            id = begin,
            beginHour = -1,
            color = colorValue,
            allDay = 1,
            countOf = -3,
            priority = priority,
            title = label,
            calendarName = null,
            abbreviation = calTitle,
            recurrenceDetailInformation = null,
            description = null,
            remindersData = null,
            eventTimeZone = null,
            stringForSort = fullSortString,
            date = date,
            yyyyMmDdStartDate = startDateStr,
            yyyyMmDdEndDate = endDateStr,
            checkedTaskData = false,
            holiday = true,
            startMillis = startMs,
            endMillis = endMs,
            dateListForAllDatesSearchRangeHoliday = list
        )
    }
}
