package app.calendar3

import android.content.Context
import java.util.Calendar
import org.threeten.bp.LocalDate

/** The date of the calendar, its year, month and day read in the calendar's own zone. */
fun calendarToLocalDate(calendar: Calendar): LocalDate =
    LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))

/** The first day of the week that holds the calendar's date, as getStartOfWeekCalendar gives it. */
fun getStartOfWeekLocal(context: Context, calendar: Calendar): LocalDate =
    calendarToLocalDate(getStartOfWeekCalendar(context, calendar))
