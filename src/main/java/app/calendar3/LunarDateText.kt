package app.calendar3

import app.schedule.model.LunarCalendar
import java.util.Calendar
import java.util.Locale

/**
 * The lunar date of the calendar's day as "M.d", or "yyyy.M.d" when isYear. Like the month view's
 * lunar labels it is given only for Korean; other languages get null.
 */
fun formatLunarYearMonth(calendar: Calendar, isYear: Boolean): String? {
    if (Locale.getDefault().language != "ko") return null
    val lunar = LunarCalendar.fromSolarYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE))
    val monthDay = lunar.month.toString() + "." + lunar.day
    return if (isYear) lunar.year.toString() + "." + monthDay else monthDay
}
