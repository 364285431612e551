/*
 * Builds anniversary texts from resources: an ordinal-day label and a repeat date label, where
 * repeatType picks month-and-day or full-date form and any other type gives an empty string.
 */
package app.calendar3

import android.content.res.Resources
import my.Frank.R
import my.frank.schedule.common.util.getMonthDayText

fun getAnniversaryText(resources: Resources, day: Int): String =
    resources.getString(R.string.the_x_th_for_anniversary, day)

// repeatType 0 shows month and day, 1 shows year, month and day
fun getRepeatLabel(
    resources: Resources,
    repeatType: Int,
    month: Int,
    day: Int,
    year: Int
): String = when (repeatType) {
    0 -> getMonthDayText(resources, month, day)
    1 -> formatYearMonthDay(resources, year, month, day)
    else -> ""
}
