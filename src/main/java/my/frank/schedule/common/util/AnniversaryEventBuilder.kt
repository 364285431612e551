/*
 * Turns an anniversary date into a one-day, all-day monthly schedule item, paired with the value
 * ScheduleUtil2.getDayDifference returns for it against the given day start, or returns null when
 * no date is supplied. The date is read in UTC and formatted once for both start and end, then
 * checked against the month being built. The title is read from the shared reference at call time,
 * and the color comes from the anniversary resource.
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
import kotlin.jvm.internal.Ref

internal suspend fun anniversaryEventBuilder(
    _current: Date?,
    dayStartTimeMillis: Calendar,
    startYear: Int,
    startMonth1Based: Int,
    exceptionId: Int,
    exceptionTitle: Ref.ObjectRef<String>,
    isExceptionEvent: Boolean,
    activity: Context,
    convertTaiwanLunar: Boolean,
    thisLunar: String,
    countdown: String
): Pair<Int, ScheduleItemForMonthly>? {
    if (_current == null) return null

    val startTimeMillis = _current.time
    val startTimeUTCInMillis = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        timeInMillis = startTimeMillis
    }
    // The same day string is used as all-day start and end
    val dateString = formatDate(startTimeUTCInMillis, 1)

    val dayDifference = ScheduleUtil2.getDayDifference(dayStartTimeMillis, startTimeUTCInMillis)

    // Calendar.MONTH is zero-based, so March in UTC gives 2 + 1 = 3 to match startMonth1Based.
    val isStartEventOfThisMonth = (startTimeUTCInMillis[Calendar.YEAR] == startYear &&
                                   startTimeUTCInMillis[Calendar.MONTH] + 1 == startMonth1Based)

    val color = ResourcesCompat.getColor(activity.resources, R.color.anniversary, null)

    val scheduleEvent = ScheduleItemForMonthly(
        exceptionId, -1, "S", exceptionTitle.element, true, startTimeMillis, startTimeMillis,
        dateString, dateString, isStartEventOfThisMonth, isExceptionEvent,
        null, null, null, null, null, null, 2, false, 1, null, null, color,
        showTaiwanLunar = convertTaiwanLunar,
        taiwanLunar = thisLunar,
        countdown = countdown,
    )

    return dayDifference to scheduleEvent
}
