/*
 * Turns a holiday or other special-calendar date into a one-day, all-day monthly schedule item,
 * paired with the value ScheduleUtil2.getDayDifference returns against the given day start, or
 * returns null when the date is missing. ScheduleUtil2 maps the calendar type to a code. Only type
 * 0 marks the item as a holiday and gives it the holiday color.
 */
package my.frank.schedule.common.util

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import dateformat.formatDate
import app.calendar.draw.ScheduleItemForMonthly
import my.Frank.R
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

internal suspend fun holidayEventBuilder(
    _current: Date?,
    dayStartTimeMillis: Calendar,
    exceptionCalendarType: Int,
    startYear: Int,
    startMonth1Based: Int,
    activity: Context,
    holidayId: Int,
    holidayName: String,
    isExceptionEvent: Boolean
): Pair<Int, ScheduleItemForMonthly>? {
    if (_current == null) return null

    val startTimeMillis = _current.time
    val startTimeUTCInMillis = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        timeInMillis = startTimeMillis
    }
    // The same day string is used as all-day start and end
    val dateString = formatDate(startTimeUTCInMillis, 1)

    val dayDifference = ScheduleUtil2.getDayDifference(dayStartTimeMillis, startTimeUTCInMillis)
    val calendarType = ScheduleUtil2.toCalendarTypeCode(exceptionCalendarType)

    val isHoliday = exceptionCalendarType == 0

    // MONTH is zero-based, hence the +1 before comparing with startMonth1Based; the item is
    // flagged as starting in the month being built only when both the UTC year and month match.
    val isStartEventOfThisMonth = (startTimeUTCInMillis[Calendar.YEAR] == startYear &&
            startTimeUTCInMillis[Calendar.MONTH] + 1 == startMonth1Based)

    // Every nonzero type uses the default event color.
    val color = if (exceptionCalendarType == 0) {
        ResourcesCompat.getColor(activity.resources, R.color.holiday, null)
    } else {
        ResourcesCompat.getColor(activity.resources, R.color.default_event_color, null)
    }

    val scheduleEvent = ScheduleItemForMonthly(
        holidayId, -2, calendarType, holidayName, true, startTimeMillis, startTimeMillis,
        dateString, dateString, isStartEventOfThisMonth, isExceptionEvent,
        null, null, null, null, null, null, 1, false, 1, null, null, color,
        isHoliday = isHoliday
    )

    return dayDifference to scheduleEvent
}
