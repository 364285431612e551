package app.calendar3

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import calendar.model.WeekItem
import java.util.Calendar
import kotlin.math.abs

/**
 * The colour with its alpha scaled to percent (0-100) of its own alpha: an opaque colour at 50
 * gives alpha 127.
 */
fun colorWithAlphaPercent(color: Int, percent: Int): Int =
    Color.argb((Color.alpha(color) * percent / 100f).toInt().coerceIn(0, 255), Color.red(color), Color.green(color), Color.blue(color))

/**
 * The colour of a priority index: -1 an anniversary, 1 to 5 the priorities A to E; any other
 * index gives 0 (transparent).
 */
fun Context.getPriorityColor(priorityIndex: Int): Int {
    val rank = when (priorityIndex) {
        -1 -> "S"
        in 1..5 -> ('A' + (priorityIndex - 1)).toString()
        else -> null
    }
    return DateTextFormatter(this).priorityColor(rank)
}

/**
 * Whole days between the dates of two calendars, each read in its own zone, without sign: the 3rd
 * and the 5th are 2 days apart either way round.
 */
fun Calendar.daysBetween(other: Calendar): Int =
    abs((calendarToLocalDate(other).toEpochDay() - calendarToLocalDate(this).toEpochDay()).toInt())

/**
 * The seven weekday labels from the start of the week (pref "startOfWeek"), typed 1 for Saturday,
 * 2 for Sunday and 0 for the other days.
 */
fun getWeekdayItemsFromStart(context: Context): List<WeekItem> {
    val formatter = DateTextFormatter(context)
    val names = formatter.weekdayNamesOrdered()
    var day = formatter.getStartOfWeek()
    return names.map { name ->
        val type = when (day) {
            Calendar.SATURDAY -> 1
            Calendar.SUNDAY -> 2
            else -> 0
        }
        day = if (day == 7) 1 else day + 1
        WeekItem(name, type)
    }
}

fun isDarkColor(@ColorInt color: Int?): Boolean {
    // A null color becomes transparent black, which the next steps treat as light.
    val colorValue = color ?: 0
    val alpha = Color.alpha(colorValue)
    val red = Color.red(colorValue)
    val green = Color.green(colorValue)
    val blue = Color.blue(colorValue)
    // Weighted brightness, scaled up for translucent colors; fully transparent black counts as light
    val brightness = (red * 0.299 + green * 0.587 + blue * 0.114) * (256 / (alpha + 1))
    val value = if (alpha == 0 && red == 0 && green == 0 && blue == 0) 255.0 else brightness
    return value < 170.0
}
