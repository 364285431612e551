package app.calendar3

import java.util.Calendar
import org.threeten.bp.LocalDate

/** The first day the day pagers show, 1 January 1800: page 0 is this day and page n is n days later. */
val minLocalDate: LocalDate = LocalDate.of(1800, 1, 1)

/** A new calendar at 00:00 of minLocalDate in the default zone. */
fun getMinCalendar(): Calendar = Calendar.getInstance().apply {
    clear()
    set(minLocalDate.year, minLocalDate.monthValue - 1, minLocalDate.dayOfMonth)
}
