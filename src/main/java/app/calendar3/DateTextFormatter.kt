/*
 * Turns dates, times, durations, priorities, colours and recurrence rules into display text for a
 * calendar app, mostly by filling string, plural and array resources; it also holds helpers for
 * themes, the calendar permission, the soft keyboard and list lookups. An instance keeps only the
 * context it was built with and that context's resources, so its methods can be called in any
 * order, and the user's 12- or 24-hour choice is read again through
 * BaseCalendarActivity.getNumberPickerPopupFor on each call, where 1 means the am/pm form. A
 * timezone-type argument of 1 makes the range and recurrence methods work in UTC, the zone all-day
 * values use here; other values use the device zone. Higher methods build on lower ones: range
 * formatters join formatDate with formatCalendarTime or formatTimeOfDay, describeRecurrence sorts
 * an RRULE's parts and hands them to describeRruleDetails, and buildRruleUntil walks an UNTIL date
 * back to a real occurrence.
 */
package app.calendar3

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.DateFormat
import android.text.format.Time
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import calendar.event.DateUtils
import app.calendar.parseDurationToSeconds
import app.inputform.CachedDrawableSpan
import app.log.Logger
import app.schedule.model.LunarCalendar
import my.Frank.R
import my.frank.BaseCalendarActivity
import my.frank.anniversary.model.AnniversaryListItem
import my.frank.model.ListItemMemo
import my.frank.model.ListItemObjective
import my.frank.model.ListItemValue
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * The theme methods call setTheme on the context given here, and several preference reads use it
 * too, so they act on exactly that context; an instance built from some other context changes that
 * other context instead.
 */
class DateTextFormatter(context: Context) {

    /**
     * Kept as passed in, not swapped for the application context; the 12/24-hour lookups,
     * getStartOfWeek, the permission check, priorityColor and every setTheme call go through it.
     */
    private val appContext = context
    /**
     * Fetched once at construction; nearly all string, plural and array lookups below use this
     * object rather than asking the context again.
     */
    private val resources = context.resources

    /**
     * Builds "year.month", prefixed with the leap-month label and a space when isLeapMonth, and
     * wraps the whole text in <u> so a leap month shows underlined. Example: (2024, 4, true) gives
     * the leap label, a space and "2024.4", all underlined; (2024, 4, false) gives plain "2024.4".
     * The label is also parsed as HTML, so markup characters in the resource text would be read as
     * tags.
     */
    fun formatLunarDateHtml(year: Int, month: Int, isLeapMonth: Boolean): Spanned {
        var dateText = ""
        if (isLeapMonth) dateText = resources.getString(R.string.leap_month) + " "
        dateText += year.toString() + "." + month.toString()
        return when {
            isLeapMonth -> android.text.Html.fromHtml("<u>" + dateText + "</u>")
            else -> android.text.Html.fromHtml(dateText)
        }
    }

    /**
     * Expects three dash-separated integers, year first, such as "2024-03-05". clear() zeroes
     * every field first, so the result is local midnight of that date in the device zone, and the
     * month is shifted to Calendar's 0-based value. Fewer than three parts throws an index error,
     * and a non-numeric part throws NumberFormatException.
     */
    fun parseDateToMillis(date: String): Long {
        val cal = Calendar.getInstance()
        cal.clear()
        val parts = date.split("-").toTypedArray()
        cal.set(parts[0].toInt(), parts[1].toInt() - 1, parts[2].toInt())
        return cal.timeInMillis
    }

    /**
     * month is 1-based and indexes the months_simplification array after subtracting one, so 0 or
     * 13 throws. A leap month gets " (label)" after the same formatted date.
     */
    fun formatLunarDate(year: Int, month: Int, day: Int, leapMonth: Boolean): String {
        val monthName = resources.getStringArray(R.array.months_simplification)[month - 1]
        return if (leapMonth)
            resources.getString(R.string.year_month_day_with_text, year, monthName, day) +
                " (" + resources.getString(R.string.leap_month) + ")"
        else
            resources.getString(R.string.year_month_day_with_text, year, monthName, day)
    }

    /**
     * Uses the same dash parsing as parseDateToMillis but never builds a Calendar, so the day goes
     * into the resource exactly as parsed; only the month is range-checked, through the array
     * index.
     */
    fun formatDateString(dateString: String): String {
        val parts = dateString.split("-").toTypedArray()
        val year = parts[0].toInt()
        val month = parts[1].toInt()
        val day = parts[2].toInt()
        val monthName = resources.getStringArray(R.array.months_simplification)[month - 1]
        return resources.getString(R.string.year_month_day_with_text, year, monthName, day)
    }

    /**
     * The month name is passed through Html.fromHtml before it fills year_nMonth, and the leap
     * suffix is appended after formatting, outside the resource text.
     */
    fun formatLunarYearMonth(year: Int, month: Int, isLeapMonth: Boolean): String {
        val leap = if (isLeapMonth) " (" + resources.getString(R.string.leap_month) + ")" else ""
        return resources.getString(R.string.year_nMonth, year, android.text.Html.fromHtml(resources.getStringArray(R.array.months_simplification)[month - 1])) + leap
    }

    /**
     * Calendar.MONTH is already 0-based, so it indexes the month array directly, unlike the
     * 1-based month parameters of the other methods.
     */
    fun formatCalendarDate(cal: Calendar): String {
        val monthName = resources.getStringArray(R.array.months_simplification)[cal.get(Calendar.MONTH)]
        return resources.getString(R.string.year_month_day_with_text, cal.get(Calendar.YEAR), monthName, cal.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * The fields are read in the device's default zone, so the same millis can show a different
     * date on a device in another zone.
     */
    fun formatDateFromMillis(millis: Long): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = millis
        val monthName = resources.getStringArray(R.array.months_simplification)[cal.get(Calendar.MONTH)]
        return resources.getString(R.string.year_month_day_with_text, cal.get(Calendar.YEAR), monthName, cal.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * month is 1-based, as in formatDate.
     */
    fun formatMonthDay(month: Int, day: Int): String {
        val monthName = resources.getStringArray(R.array.months_simplification)[month - 1]
        return resources.getString(R.string.nMonth_day, monthName, day)
    }

    /**
     * getQuantityString picks the plural form that matches day, and String.format then fills in
     * the number itself, using the default locale.
     */
    fun formatDays(day: Int): String {
        return String.format(resources.getQuantityString(R.plurals.x_day, day), day)
    }

    /**
     * Pads month and day to two digits but never pads the year. Example: (2024, 3, 5) gives
     * "2024-03-05". This is the shape parseDateToMillis and formatDateString read back.
     */
    fun formatIsoDate(year: Int, month: Int, day: Int): String {
        val mm = if (month < 10) "0$month" else month.toString()
        val dd = if (day < 10) "0$day" else day.toString()
        return "$year-$mm-$dd"
    }

    /**
     * Expects "date T time", as in "2024-03-05T14:07:00"; only the first two colon-separated time
     * fields are used, so seconds and any zone suffix are ignored. That example gives
     * formatDate(2024, 3, 5), a space, then formatTimeOfDayValue(14, 7). A string without "T"
     * throws an index error.
     */
    fun formatIsoDateTime(isoDateTime: String): String {
        val datePart = isoDateTime.split("T").toTypedArray()[0]
        val timePart = isoDateTime.split("T").toTypedArray()[1]
        val year = datePart.split("-").toTypedArray()[0].toInt()
        val month = datePart.split("-").toTypedArray()[1].toInt()
        val day = datePart.split("-").toTypedArray()[2].toInt()
        val hour = timePart.split(":").toTypedArray()[0].toInt()
        val minute = timePart.split(":").toTypedArray()[1].toInt()
        return formatDate(year, month, day) + " " + formatTimeOfDayValue(hour, minute)
    }

    /**
     * In 12-hour mode the hour maps as 0 to am 12, 1–11 to am, 12 to pm 12 and 13–23 to pm minus
     * twelve; 14:07 becomes pm "02" and "07". Hour and minute go into ampm_and_time as an Int when
     * two digits long and as a String when padded, so that resource's placeholders must accept
     * either type. The 24-hour branch pads both parts, giving "14:07" or "09:05".
     */
    fun formatTimeOfDayValue(hour: Int, minute: Int): String {
        var h = hour
        return if (BaseCalendarActivity.getNumberPickerPopupFor(appContext) == 1) {
            val amPm: String
            when {
                h == 12 -> amPm = resources.getString(R.string.pm)
                h > 12 -> { h -= 12; amPm = resources.getString(R.string.pm) }
                h == 0 -> { amPm = resources.getString(R.string.am); h = 12 }
                else -> amPm = resources.getString(R.string.am)
            }
            resources.getString(R.string.ampm_and_time, amPm, if (h >= 10) h else "0$h", if (minute >= 10) minute else "0$minute")
        } else {
            (if (h >= 10) h.toString() else "0$h") + ":" + (if (minute >= 10) minute.toString() else "0$minute")
        }
    }

    /**
     * Same output as formatIsoDate, read from a Calendar in that calendar's own zone; MONTH gets
     * one added for the 1-based text.
     */
    fun formatDashDateCalendar(cal: Calendar): String {
        val month = cal.get(Calendar.MONTH) + 1
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val mm = if (month < 10) "0$month" else month.toString()
        val dd = if (day < 10) "0$day" else day.toString()
        return cal.get(Calendar.YEAR).toString() + "-" + mm + "-" + dd
    }

    /**
     * Same as formatDashDateCalendar, but for raw millis read in the device's default zone.
     */
    fun formatDashDateMillis(millis: Long): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = millis
        val month = cal.get(Calendar.MONTH) + 1
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val mm = if (month < 10) "0$month" else month.toString()
        val dd = if (day < 10) "0$day" else day.toString()
        return cal.get(Calendar.YEAR).toString() + "-" + mm + "-" + dd
    }

    /**
     * Gives the same text as formatDashDateCalendar; only the padding test is written the other
     * way round.
     */
    fun formatPaddedDate(cal: Calendar): String {
        val month = cal.get(Calendar.MONTH) + 1
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val mm = if (month >= 10) month.toString() else "0$month"
        val dd = if (day >= 10) day.toString() else "0$day"
        return cal.get(Calendar.YEAR).toString() + "-" + mm + "-" + dd
    }

    // Year, month, day, hour and minute run together without separators
    fun formatCompactDateTime(millis: Long, timezoneType: Int): String {
        // The calendar starts in the device zone; type 1 switches it to UTC so the fields below
        // are read in UTC. Example: millis 0 with type 1 gives "197001010000", year, month, day,
        // hour and minute with every part but the year padded to two digits.
        val cal = Calendar.getInstance()
        if (timezoneType == 1) cal.timeZone = TimeZone.getTimeZone("UTC")
        cal.timeInMillis = millis
        val month = cal.get(Calendar.MONTH) + 1
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val minute = cal.get(Calendar.MINUTE)
        val mm = if (month >= 10) month.toString() else "0$month"
        val dd = if (day >= 10) day.toString() else "0$day"
        val hh = if (hour >= 10) hour.toString() else "0$hour"
        val mi = if (minute >= 10) minute.toString() else "0$minute"
        return cal.get(Calendar.YEAR).toString() + mm + dd + hh + mi
    }

    /**
     * The common date formatter used by the range and recurrence methods; month is 1-based and
     * must lie in 1..12 to index the month array.
     */
    fun formatDate(year: Int, month: Int, day: Int): String {
        val monthName = resources.getStringArray(R.array.months_simplification)[month - 1]
        return resources.getString(R.string.year_month_day_with_text, year, monthName, day)
    }

    /**
     * Always the 24-hour form with both parts padded, whatever the user's setting: (7, 5) gives
     * "07:05".
     */
    fun formatHourMinute(hour: Int, minute: Int): String {
        return (if (hour < 10) "0$hour" else hour.toString()) + ":" +
                (if (minute < 10) "0$minute" else minute.toString())
    }

    /**
     * The hour comes from HOUR_OF_DAY but the am/pm label from AM_PM, where 0 is AM. Examples in
     * 12-hour mode: 00:30 gives am "12:30", 12:10 gives pm "12:10", 13:05 gives pm "01:05". In
     * 24-hour mode the hour is padded, giving "09:05".
     */
    fun formatCalendarTime(cal: Calendar): String {
        val is12Hour = BaseCalendarActivity.getNumberPickerPopupFor(appContext) == 1
        val hour: Int
        val amPm: String
        val minutes: String
        if (is12Hour) {
            hour = when {
                cal[Calendar.HOUR_OF_DAY] > 12 -> cal[Calendar.HOUR_OF_DAY] - 12
                cal[Calendar.HOUR_OF_DAY] == 0 -> 12
                else -> cal[Calendar.HOUR_OF_DAY]
            }
            amPm = if (cal[Calendar.AM_PM] == 0) resources.getString(R.string.am) else resources.getString(R.string.pm)
            minutes = if (cal[Calendar.MINUTE] >= 10) cal[Calendar.MINUTE].toString() else "0" + cal[Calendar.MINUTE]
            val hourStr = if (hour >= 10) hour.toString() else "0$hour"
            return resources.getString(R.string.ampm_and_time, amPm, hourStr, minutes)
        } else {
            hour = cal[Calendar.HOUR_OF_DAY]
            minutes = if (cal[Calendar.MINUTE] >= 10) cal[Calendar.MINUTE].toString() else "0" + cal[Calendar.MINUTE]
            val hourStr = if (hour >= 10) hour.toString() else "0$hour"
            return "$hourStr:$minutes"
        }
    }

    // Same as formatCalendarTime but the hour is not zero-padded
    fun formatTimeOfDay(cal: Calendar): String {
        val is12Hour = BaseCalendarActivity.getNumberPickerPopupFor(appContext) == 1
        val hour: Int
        val amPm: String
        val minutes: String
        if (is12Hour) {
            hour = when {
                cal[Calendar.HOUR_OF_DAY] > 12 -> cal[Calendar.HOUR_OF_DAY] - 12
                cal[Calendar.HOUR_OF_DAY] == 0 -> 12
                else -> cal[Calendar.HOUR_OF_DAY]
            }
            amPm = if (cal[Calendar.AM_PM] == 0) resources.getString(R.string.am) else resources.getString(R.string.pm)
            minutes = if (cal[Calendar.MINUTE] >= 10) cal[Calendar.MINUTE].toString() else "0" + cal[Calendar.MINUTE]
            return resources.getString(R.string.ampm_and_time, amPm, hour.toString(), minutes)
        } else {
            hour = cal[Calendar.HOUR_OF_DAY]
            minutes = if (cal[Calendar.MINUTE] >= 10) cal[Calendar.MINUTE].toString() else "0" + cal[Calendar.MINUTE]
            return "$hour:$minutes"
        }
    }

    /**
     * Always the 24-hour form with both parts padded. An offset of 0 uses the the_day label, a
     * positive offset later_x_day, and a negative one before_x_day with its absolute value.
     * Example: (-2, 8, 0) gives the two-days-before text, a comma, then "08:00".
     */
    private fun formatTimeWithDayOffset(dayOffset: Int, hour: Int, minute: Int): String {
        val hourStr = if (hour >= 10) hour.toString() else "0" + hour
        val minuteStr = if (minute >= 10) minute.toString() else "0" + minute
        val prefix = when {
            dayOffset == 0 -> resources.getString(R.string.the_day)
            dayOffset > 0 -> String.format(resources.getQuantityString(R.plurals.later_x_day, dayOffset), dayOffset)
            else -> {
                val absDays = -dayOffset
                String.format(resources.getQuantityString(R.plurals.before_x_day, absDays), absDays)
            }
        }
        return "$prefix, $hourStr:$minuteStr"
    }

    /**
     * An offset of -1 returns "" and nothing else is built. A positive offset is shown through
     * before_x_day, a negative one through later_x_day of -(offset + 1), so -2 shows 1 and -3
     * shows 2, and 0 adds no day prefix at all. The time comes from an "H:mm" string whose minute
     * text is kept as given.
     */
    fun formatAlarmText(timeString: String, dayOffset: Int): String {
        var result = ""
        if (dayOffset != -1) {
            val is12Hour = BaseCalendarActivity.getNumberPickerPopupFor(appContext) == 1
            if (dayOffset > 0) {
                result = String.format(resources.getQuantityString(R.plurals.before_x_day, dayOffset), dayOffset) + ", "
            } else if (dayOffset < 0) {
                result = String.format(resources.getQuantityString(R.plurals.later_x_day, -(dayOffset + 1)), -(dayOffset + 1)) + ", "
            }
            // In 12-hour mode hour 0 keeps the preset "12" with am, 12 stays "12" with pm, 15
            // becomes "03" with pm and 9 becomes "09" with am.
            var parsedHour = timeString.split(":").toTypedArray()[0].toInt()
            val minuteStr = timeString.split(":").toTypedArray()[1]
            if (is12Hour) {
                var hourStr = "12"
                val amPm: String
                when {
                    parsedHour == 12 -> amPm = resources.getString(R.string.pm)
                    parsedHour > 12 -> { amPm = resources.getString(R.string.pm); parsedHour -= 12; hourStr = if (parsedHour < 10) "0$parsedHour" else parsedHour.toString() }
                    parsedHour > 0 -> { amPm = resources.getString(R.string.am); hourStr = if (parsedHour < 10) "0$parsedHour" else parsedHour.toString() }
                    else -> { amPm = resources.getString(R.string.am) }
                }
                result += resources.getString(R.string.ampm_and_time, amPm, hourStr, minuteStr)
            } else {
                result += (if (parsedHour >= 10) parsedHour.toString() else "0$parsedHour") + ":" + minuteStr
            }
        }
        return result
    }

    /**
     * Splits minutes since midnight into hour and minute: 90 gives 1:30, and 1440 gives hour 24,
     * which formatTimeOfDayParts shows as 12 am.
     */
    fun formatMinutesOfDay(dayOffset: Int, totalMinutes: Int): String {
        val hour = totalMinutes / 60
        val minute = totalMinutes % 60
        return formatTimeOfDayParts(dayOffset, hour, minute)
    }

    /**
     * 12-hour conversion: 24 becomes am 12, 12 stays pm 12, 13–23 become pm minus twelve, 0
     * becomes am 12 and 1–11 stay am. The 24-hour branch hands the hour on unchanged, so 24 would
     * print as "24".
     */
    fun formatTimeOfDayParts(dayOffset: Int, hour: Int, minute: Int): String {
        val is12Hour = BaseCalendarActivity.getNumberPickerPopupFor(appContext) == 1
        return if (is12Hour) {
            val h: Int
            val amPm: String
            when {
                hour == 24 -> { amPm = resources.getString(R.string.am); h = 12 }
                hour >= 12 -> { amPm = resources.getString(R.string.pm); h = if (hour > 12) hour - 12 else hour }
                else -> { amPm = resources.getString(R.string.am); h = if (hour == 0) 12 else hour }
            }
            // The preference is read again inside formatAlarmDayTime, which picks the am/pm form
            // on its own.
            formatAlarmDayTime(dayOffset, h, minute, amPm)
        } else {
            formatTimeWithDayOffset(dayOffset, hour, minute)
        }
    }

    /**
     * In 12-hour mode the hour goes into ampm_and_time as an unpadded Int and amPm may be null; in
     * 24-hour mode amPm is ignored and both parts are padded. The day label follows the same sign
     * rule as formatTimeWithDayOffset: 0 is the_day, positive is later_x_day, negative is
     * before_x_day.
     */
    fun formatAlarmDayTime(dayOffset: Int, hour: Int, minute: Int, amPm: String?): String {
        val is12Hour = BaseCalendarActivity.getNumberPickerPopupFor(appContext) == 1
        val minuteStr = if (minute < 10) "0$minute" else minute.toString()
        val timeString = if (is12Hour) {
            resources.getString(R.string.ampm_and_time, amPm, hour, minuteStr)
        } else {
            (if (hour >= 10) hour.toString() else "0$hour") + ":" + (if (minute >= 10) minute.toString() else "0$minute")
        }
        val dayLabel = when {
            dayOffset == 0 -> resources.getString(R.string.the_day)
            dayOffset > 0 -> String.format(resources.getQuantityString(R.plurals.later_x_day, dayOffset), dayOffset)
            else -> String.format(resources.getQuantityString(R.plurals.before_x_day, -dayOffset), -dayOffset)
        }
        return "$dayLabel, $timeString"
    }

    /**
     * Used for a COUNT part in the recurrence descriptions below.
     */
    fun formatOccurrenceCount(count: Int): String {
        return resources.getString(R.string.after_x_occurrences, count)
    }

    /**
     * Codes 0–3 are day, week, month and year, the same order buildFreqRule maps to DAILY through
     * YEARLY; any other code falls back to day. value only chooses the plural form and is not
     * printed.
     */
    fun periodUnitName(period: Int, value: Int): String {
        return when (period) {
            0 -> resources.getQuantityString(R.plurals.day, value)
            1 -> resources.getQuantityString(R.plurals.week, value)
            2 -> resources.getQuantityString(R.plurals.month, value)
            3 -> resources.getQuantityString(R.plurals.year, value)
            else -> resources.getQuantityString(R.plurals.day, value)
        }
    }

    fun formatYearMonth(year: Int, month: Int): String {
        val monthName = resources.getStringArray(R.array.months_simplification)[month - 1]
        return resources.getString(R.string.year_nMonth, year, monthName)
    }

    /**
     * Takes Calendar day-of-week constants; values outside Sunday..Saturday add nothing. Each name
     * is followed by ", ", and the last two characters are cut off when the text ends in a space,
     * so (MONDAY, FRIDAY) gives the two names joined by ", " inside on_nWeeks. In the shown code
     * it is called with a single day, the start date's weekday.
     */
    private fun formatWeekdaysList(vararg days: Int): String {
        var result = ""
        val sb = StringBuilder()
        for (day in days) {
            when (day) {
                Calendar.SUNDAY -> { sb.append(resources.getString(R.string.sunday)); sb.append(", ") }
                Calendar.MONDAY -> { sb.append(resources.getString(R.string.monday)); sb.append(", ") }
                Calendar.TUESDAY -> { sb.append(resources.getString(R.string.tuesday)); sb.append(", ") }
                Calendar.WEDNESDAY -> { sb.append(resources.getString(R.string.wednesday)); sb.append(", ") }
                Calendar.THURSDAY -> { sb.append(resources.getString(R.string.thursday)); sb.append(", ") }
                Calendar.FRIDAY -> { sb.append(resources.getString(R.string.friday)); sb.append(", ") }
                Calendar.SATURDAY -> { sb.append(resources.getString(R.string.saturday)); sb.append(", ") }
            }
        }
        result = sb.toString()
        val chars = result.toCharArray()
        if (chars[result.length - 1] == ' ') result = result.substring(0, result.length - 2)
        return resources.getString(R.string.on_nWeeks, result)
    }

    /**
     * Separators go only between entries, so the trailing trim fires only when the last entry maps
     * to an empty name. Example: ["MO", "WE"] gives "Monday, Wednesday" in on_nWeeks, while ["MO",
     * "XX"] first gives "Monday, " and is trimmed to "Monday".
     */
    private fun formatByDayList(byDayArray: Array<String>): String {
        val sb = StringBuilder()
        for (i in byDayArray.indices) {
            if (i != 0) sb.append(", ")
            sb.append(weekdayName(byDayArray[i]))
        }
        var result = sb.toString()
        val chars = result.toCharArray()
        if (chars[result.length - 1] == ' ') result = result.substring(0, result.length - 2)
        return resources.getString(R.string.on_nWeeks, result)
    }

    /**
     * The total is used only to decide between on_time and listing the parts; each part that is
     * zero or negative is left out, and the rest are joined by single spaces in week, day, hour,
     * minute order. Example: (1, 2, 0, 30) gives the one-week, two-days and thirty-minutes texts
     * in that order. A nonzero total made only of negative parts gives "".
     */
    private fun formatOffsetDuration(weeks: Int, days: Int, hours: Int, minutes: Int): String {
        var result = ""
        val totalMinutes = minutes + 60 * hours + 60 * 24 * days + 60 * 24 * 7 * weeks
        if (totalMinutes == 0) {
            result = resources.getString(R.string.on_time)
        } else {
            if (weeks > 0) result = String.format(resources.getQuantityString(R.plurals.x_week, weeks), weeks)
            if (days > 0) {
                if (result != "") result += " "
                result += String.format(resources.getQuantityString(R.plurals.x_day, days), days)
            }
            if (hours > 0) {
                if (result != "") result += " "
                result += String.format(resources.getQuantityString(R.plurals.x_hour, hours), hours)
            }
            if (minutes > 0) {
                if (result != "") result += " "
                result += String.format(resources.getQuantityString(R.plurals.x_minute, minutes), minutes)
            }
        }
        return result
    }

    /**
     * Wraps the listed duration in before_nTime unless formatOffsetDuration returned the on_time
     * text, which is detected by comparing strings. Example: (0, 0, 1, 30) gives before_nTime of
     * "1 hour 30 minutes" in the resource's wording.
     */
    fun formatBeforeTime(weeks: Int, days: Int, hours: Int, minutes: Int): String {
        var result = formatOffsetDuration(weeks, days, hours, minutes)
        if (result != resources.getString(R.string.on_time)) result = resources.getString(R.string.before_nTime, result)
        return result
    }

    /**
     * Starts with a space because describeRruleDetails appends it straight after the frequency
     * text.
     */
    private fun formatDayOfMonth(cal: Calendar): String {
        val day = cal[Calendar.DAY_OF_MONTH]
        return " " + String.format(resources.getQuantityString(R.plurals.x_day, day), day)
    }

    /**
     * month is 1-based for formatDate but weekdayShortName takes Calendar's 0-based month, hence
     * month - 1.
     */
    fun formatDateWithWeek(year: Int, month: Int, day: Int): String {
        val dateStr = formatDate(year, month, day)
        val weekStr = weekdayShortName(year, month - 1, day)
        return resources.getString(R.string.nDate_with_week, dateStr, weekStr)
    }

    /**
     * Parses a dash-separated date as formatDateString does. The weekday part may carry <font>
     * markup from formatColoredWeekday, so callers have to render the result as HTML.
     */
    fun formatDateWithWeekday(context: Context, dateString: String, highlight: Boolean): String {
        val year = dateString.split("-").toTypedArray()[0].toInt()
        val month = dateString.split("-").toTypedArray()[1].toInt()
        val day = dateString.split("-").toTypedArray()[2].toInt()
        val dateStr = formatDate(year, month, day)
        val weekStr = formatColoredWeekday(context, year, month - 1, day, highlight)
        return resources.getString(R.string.nDate_with_week, dateStr, weekStr)
    }

    /**
     * month is 0-based. clear() zeroes the time fields, and Calendar's default leniency rolls an
     * out-of-range day forward, so day 32 of January gives the weekday of February 1.
     */
    fun weekdayShortName(year: Int, month: Int, day: Int): String {
        val cal = Calendar.getInstance()
        cal.clear()
        cal[Calendar.YEAR] = year
        cal[Calendar.MONTH] = month
        cal[Calendar.DATE] = day
        return when (cal.get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> resources.getString(R.string.sun)
            Calendar.MONDAY -> resources.getString(R.string.mon)
            Calendar.TUESDAY -> resources.getString(R.string.tue)
            Calendar.WEDNESDAY -> resources.getString(R.string.wed)
            Calendar.THURSDAY -> resources.getString(R.string.thu)
            Calendar.FRIDAY -> resources.getString(R.string.fri)
            Calendar.SATURDAY -> resources.getString(R.string.sat)
            else -> ""
        }
    }

    /**
     * The widgetTheme preference, default 1, picks the colours: 1 reads the sundayText and
     * saturdayColor resources, and any other value uses the fixed colours. Highlight paints any
     * weekday in the Sunday colour; otherwise Sunday and Saturday are found by comparing against
     * the localised short names and coloured, and other days stay plain. toHexColor drops the
     * alpha, since <font color> takes six digits.
     */
    private fun formatColoredWeekday(context: Context, year: Int, month: Int, day: Int, highlight: Boolean): String {
        var weekStr = weekdayShortName(year, month, day)
        val pref = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
        var sundayColor = 0
        var saturdayColor = 0
        when (pref.getInt("widgetTheme", 1)) {
            1 -> { sundayColor = resources.getColor(R.color.sundayText); saturdayColor = resources.getColor(R.color.saturdayText) }
            0 -> { sundayColor = Color.parseColor("#FF5858"); saturdayColor = Color.parseColor("#A6B8D4") }
            else -> { sundayColor = Color.parseColor("#FF5858"); saturdayColor = Color.parseColor("#A6B8D4") }
        }
        if (highlight) {
            weekStr = "<font color='" + toHexColor(sundayColor) + "'>" + weekStr + "</font>"
        } else if (weekStr == resources.getString(R.string.sun)) {
            weekStr = "<font color='" + toHexColor(sundayColor) + "'>" + weekStr + "</font>"
        } else if (weekStr == resources.getString(R.string.sat)) {
            weekStr = "<font color='" + toHexColor(saturdayColor) + "'>" + weekStr + "</font>"
        }
        return weekStr
    }

    /**
     * Gives the start date's place in its month as an RRULE BYDAY value. A fifth occurrence
     * becomes -1, the last, while 1–4 are kept, so a fourth occurrence that is also the last stays
     * 4. Example: Friday 29 March 2024 is the fifth Friday and gives "BYDAY=-1FR"; Tuesday 12
     * March 2024 gives "BYDAY=2TU". Type 1 reads the date in UTC.
     */
    fun buildByDayRule(startMillis: Long, timezoneType: Int): String {
        val cal = Calendar.getInstance()
        if (timezoneType == 1) cal.timeZone = TimeZone.getTimeZone("UTC")
        cal.timeInMillis = startMillis
        var rule = ""
        if (cal[Calendar.DAY_OF_WEEK_IN_MONTH] == 5) rule += "BYDAY=-1" else rule += "BYDAY=" + cal[Calendar.DAY_OF_WEEK_IN_MONTH]
        when (cal[Calendar.DAY_OF_WEEK]) {
            Calendar.SUNDAY -> rule += "SU"
            Calendar.MONDAY -> rule += "MO"
            Calendar.TUESDAY -> rule += "TU"
            Calendar.WEDNESDAY -> rule += "WE"
            Calendar.THURSDAY -> rule += "TH"
            Calendar.FRIDAY -> rule += "FR"
            Calendar.SATURDAY -> rule += "SA"
        }
        return rule
    }

    /**
     * Codes follow periodUnitName's order; an unknown code returns "FREQ=" with no value.
     */
    fun buildFreqRule(freq: Int): String {
        var rule = "FREQ="
        when (freq) {
            0 -> rule = "FREQ=DAILY"
            1 -> rule = "FREQ=WEEKLY"
            2 -> rule = "FREQ=MONTHLY"
            3 -> rule = "FREQ=YEARLY"
        }
        return rule
    }

    /**
     * An absent INTERVAL means 1 in an RRULE, so 1 or less returns null and the caller leaves the
     * part out.
     */
    fun buildIntervalRule(interval: Int): String? {
        return if (interval > 1) "INTERVAL=$interval" else null
    }

    /**
     * calType 3 asks LunarCalendar, which takes a 1-based month, hence month + 1; every other type
     * passes the 0-based month to CalendarUtils unchanged.
     */
    fun getLunarMonthLength(year: Int, month: Int, isLeapMonth: Boolean, calType: Int): Int {
        val cu = CalendarUtils()
        return if (calType == 3)
            LunarCalendar.getDaysInMonth(year, month + 1, isLeapMonth)
        else
            cu.getDaysInMonth(year, month)
    }

    /**
     * -1 maps to 0; -2 or below is raised by one and then negated; anything else is just negated.
     * Examples: -1 gives 0, -3 gives 2, 5 gives -5 and 0 gives 0. Each call also logs the input
     * and the result.
     */
    fun adjustDayIndex(day: Int): Int {
        val index = when {
            day == -1 -> 0
            day <= -2 -> day + 1
            else -> day
        }
        val result = -index
        Logger.tag("dgihweoithewot").log("dbDay: $day day: $result")
        return result
    }

    /**
     * Matches with contains, so ordinal forms such as "2TU" or "-1FR" still find their weekday;
     * checks run Sunday first and the first match wins, and a string with no code gives "".
     */
    private fun weekdayName(name: String): String {
        return when {
            name.contains("SU") -> resources.getString(R.string.sunday)
            name.contains("MO") -> resources.getString(R.string.monday)
            name.contains("TU") -> resources.getString(R.string.tuesday)
            name.contains("WE") -> resources.getString(R.string.wednesday)
            name.contains("TH") -> resources.getString(R.string.thursday)
            name.contains("FR") -> resources.getString(R.string.friday)
            name.contains("SA") -> resources.getString(R.string.saturday)
            else -> ""
        }
    }

    /**
     * Uses Calendar's numbering, 1 for Sunday through 7 for Saturday; any other value falls back
     * to Monday.
     */
    fun weekdayNameByIndex(dayOfWeek: Int): String {
        return when (dayOfWeek) {
            1 -> resources.getString(R.string.sunday)
            2 -> resources.getString(R.string.monday)
            3 -> resources.getString(R.string.tuesday)
            4 -> resources.getString(R.string.wednesday)
            5 -> resources.getString(R.string.thursday)
            6 -> resources.getString(R.string.friday)
            7 -> resources.getString(R.string.saturday)
            else -> resources.getString(R.string.monday)
        }
    }

    /**
     * repeat 0 gives the every-year label only when lunarRepeat is 0 or 1, 1 gives every month and
     * 3 the leap-month label; 2 adds no label. When lunarRepeat is 1 and repeat is not 2, " |
     * (lunar[, leap]) " follows, and for repeat 0 or 3 the original date from oriDate is added
     * through formatDate. Example: ("2024-4-8", 1, 0, 0) gives the every-year label, " | (", the
     * lunar label, ") " and that date.
     */
    fun describeRepeat(oriDate: String, lunarRepeat: Int, repeat: Int, leapmonth: Int): String {
        var desc = ""
        if (repeat == 0 && lunarRepeat == 0 || repeat == 0 && lunarRepeat == 1)
            desc += resources.getString(R.string.repeat_every_year)
        else if (repeat == 1)
            desc += resources.getString(R.string.repeat_every_month)
        else if (repeat == 3)
            desc += resources.getString(R.string.repeat_leap_month)

        if (lunarRepeat == 1 && repeat != 2) {
            desc += " |"
            desc += " (" + resources.getString(R.string.lunar)
            if (leapmonth == 1) desc += ", " + resources.getString(R.string.leap_month)
            desc += ") "
            when (repeat) {
                0 -> {
                    val origMonth = oriDate.split("-").toTypedArray()[1]
                    val origDay = oriDate.split("-").toTypedArray()[2]
                    desc += formatDate(oriDate.split("-").toTypedArray()[0].toInt(), origMonth.toInt(), origDay.toInt())
                }
                3 -> {
                    val origMonth = oriDate.split("-").toTypedArray()[1]
                    val origDay = oriDate.split("-").toTypedArray()[2]
                    desc += formatDate(oriDate.split("-").toTypedArray()[0].toInt(), origMonth.toInt(), origDay.toInt())
                }
            }
        }
        return desc
    }

    /**
     * Months are 0-based because they go straight into Calendar.set. The time of day left over
     * from getInstance does not matter, since daysBetweenCalendars reads only the date fields of
     * the clones.
     */
    fun daysBetweenDates(year1: Int, month1: Int, day1: Int, year2: Int, month2: Int, day2: Int): Int {
        val cal1 = Calendar.getInstance()
        cal1.set(year1, month1, day1)
        val cal2 = Calendar.getInstance()
        cal2.set(year2, month2, day2)
        return daysBetweenCalendars(cal1.clone() as Calendar, cal2.clone() as Calendar)
    }

    /**
     * Copies only year, month and day, each read in its calendar's own zone, into fresh
     * default-zone calendars at midnight. Example: 1 March to 31 March 2024 gives 30, and the
     * result is negative when the second date comes first.
     */
    fun daysBetweenCalendars(cal1: Calendar, cal2: Calendar): Int {
        val start = Calendar.getInstance()
        start.clear()
        start.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH))
        val end = Calendar.getInstance()
        end.clear()
        end.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH))
        // Both values are local midnights, but a daylight-saving change can leave the difference
        // an hour off whole days, so the quotient is rounded to the nearest day.
        val diff = end.timeInMillis - start.timeInMillis
        return Math.round(diff / (24.0 * 60 * 60 * 1000)).toInt()
    }

    /**
     * (0, 0) gives on_time; with one part zero, the other alone fills before_nTime, so (2, 0)
     * gives before_nTime of the two-hours text; with both nonzero, before_nHour_nMinute takes
     * both, as for (1, 15).
     */
    fun formatHourMinuteBefore(hour: Int, minute: Int): String {
        var result: String
        when {
            hour == 0 && minute == 0 -> result = resources.getString(R.string.on_time)
            else -> {
                var hourStr = ""
                var minuteStr = ""
                if (hour != 0) hourStr = String.format(resources.getQuantityString(R.plurals.x_hour, hour), hour)
                if (minute != 0) minuteStr = String.format(resources.getQuantityString(R.plurals.x_minute, minute), minute)
                result = when {
                    hour == 0 -> resources.getString(R.string.before_nTime, minuteStr)
                    minute == 0 -> resources.getString(R.string.before_nTime, hourStr)
                    else -> resources.getString(R.string.before_nHour_nMinute, hourStr, minuteStr)
                }
            }
        }
        return result
    }

    /**
     * Takes minute counts separated by ";" and gives one line per count, joined with newlines.
     * Example: "10;1440" gives the ten-minutes-before line, then the one-day-before line.
     */
    fun formatNotificationOffsets(offsetString: String): String? {
        val sb = StringBuilder()
        val offsets = offsetString.split(";")
        for (i in offsets.indices) {
            sb.append(formatMinuteOffset(offsets[i].toInt()))
            if (i != offsets.size - 1) sb.append("\n")
        }
        var result: String? = sb.toString()
        if (result == "") result = null
        return result
    }

    /**
     * Breaks the count into weeks, days, hours and minutes for formatBeforeTime. Example: 10090
     * gives 168 hours and 10 minutes, then 0 hours over 7 days, then 1 week and 0 days, so the
     * text is one week and ten minutes before.
     */
    private fun formatMinuteOffset(minutes: Int): String {
        val totalMinutes = minutes
        val hours = totalMinutes / 60
        val min = totalMinutes % 60
        val hr = hours % 24
        val totalDays = hours / 24
        val days = totalDays % 7
        val weeks = totalDays / 7
        return formatBeforeTime(weeks, days, hr, min)
    }

    /**
     * True only for null, empty, or exactly one of "A" to "E"; "S" or "A1" give false.
     */
    fun isPlainRank(rank: String?): Boolean {
        return rank == null || rank == "" || rank == "A" || rank == "B" || rank == "C" || rank == "D" || rank == "E"
    }

    /**
     * Appends one "*" per present attribute in the fixed order memo, repeat, notification,
     * timezone, or a single "*" when none is present, and covers each with its icon span. The
     * title is parsed as HTML in the legacy mode, flag 0, before the placeholders are added. Any
     * failure while building is rethrown as a plain Exception whose message carries the original
     * one.
     */
    fun buildTitleSpannable(title: String?, note: String?, repeat: String?, notification: String?, timezone: String?,
                            drawableMemo: Drawable, drawableRepeat: Drawable, drawableAlarm: Drawable, drawableTimezone: Drawable, drawableDummy: Drawable): SpannableString {
        var cellText = ""
        var iconCount = 0
        var hasMemo = false
        var hasRepeat = false
        var hasNotify = false
        var hasTimezone = false

        if (note != null && note != "") { cellText += "*"; iconCount++; hasMemo = true }
        if (repeat != null && repeat != "") { cellText += "*"; iconCount++; hasRepeat = true }
        if (notification != null && notification != "") { cellText += "*"; iconCount++; hasNotify = true }
        if (timezone != null && timezone.length != 0) { cellText += "*"; iconCount++; hasTimezone = true }
        if (iconCount == 0) cellText = "*"

        val memoSpan = CachedDrawableSpan(drawableMemo)
        val repeatSpan = CachedDrawableSpan(drawableRepeat)
        val notifySpan = CachedDrawableSpan(drawableAlarm)
        val dummySpan = CachedDrawableSpan(drawableDummy)
        val timezoneSpan = CachedDrawableSpan(drawableTimezone)

        val ssb = SpannableStringBuilder()
        try {
            if (title != null) ssb.append(HtmlCompat.fromHtml(title, 0))
            ssb.append(cellText)

            // Each "*" placeholder is replaced by its icon, in the order they were appended
            if (iconCount == 0) {
                ssb.setSpan(dummySpan, (ssb.length - 1), ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            } else {
                // Each span starts iconCount characters from the end, and the count drops after
                // each one. Example with three icons: memo covers length-3, the next one length-2
                // and the last one length-1, so each icon lands on its own "*".
                if (hasMemo) { ssb.setSpan(memoSpan, ssb.length - iconCount, ssb.length - iconCount + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); iconCount-- }
                if (hasRepeat) { ssb.setSpan(repeatSpan, ssb.length - iconCount, ssb.length - iconCount + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); iconCount-- }
                if (hasNotify) { ssb.setSpan(notifySpan, ssb.length - iconCount, ssb.length - iconCount + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); iconCount-- }
                if (hasTimezone) { ssb.setSpan(timezoneSpan, ssb.length - iconCount, ssb.length - iconCount + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE) }
            }
        } catch (e: Exception) {
            throw Exception("getSpannableStringForDateTime() $e")
        }
        return SpannableString.valueOf(ssb)
    }

    /**
     * Checks only READ_CALENDAR; nothing here asks for write access.
     */
    fun hasCalendarPermission(): Boolean {
        return ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Lowercase and unpadded, as Integer.toHexString gives it: 255 gives "ff", and a negative int
     * gives eight digits of its two's-complement form.
     */
    fun toHexString(value: Int): String {
        return Integer.toHexString(value)
    }

    /**
     * Drops the alpha and pads each channel to two digits before uppercasing. Example: red 10,
     * green 200, blue 255 give "0AC8FF".
     */
    fun rgbToHex(color: Int): String {
        var r = Color.red(color).toString(16)
        var g = Color.green(color).toString(16)
        var b = Color.blue(color).toString(16)
        if (r.length == 1) r = "0$r"
        if (g.length == 1) g = "0$g"
        if (b.length == 1) b = "0$b"
        return (r + g + b).uppercase(Locale.getDefault())
    }

    /**
     * Eight digits in alpha, red, green, blue order after "#", each channel padded: 0x80FF0000
     * gives "#80FF0000".
     */
    fun argbToHex(color: Int): String {
        var a = Color.alpha(color).toString(16)
        var r = Color.red(color).toString(16)
        var g = Color.green(color).toString(16)
        var b = Color.blue(color).toString(16)
        if (a.length == 1) a = "0$a"
        if (r.length == 1) r = "0$r"
        if (g.length == 1) g = "0$g"
        if (b.length == 1) b = "0$b"
        return "#" + (a + r + g + b).uppercase(Locale.getDefault())
    }

    /**
     * The same eight digits as argbToHex, without the leading "#".
     */
    fun argbToHexUpper(color: Int): String {
        var a = Color.alpha(color).toString(16)
        var r = Color.red(color).toString(16)
        var g = Color.green(color).toString(16)
        var b = Color.blue(color).toString(16)
        if (a.length == 1) a = "0$a"
        if (r.length == 1) r = "0$r"
        if (g.length == 1) g = "0$g"
        if (b.length == 1) b = "0$b"
        return (a + r + g + b).uppercase(Locale.getDefault())
    }

    /**
     * Only "R" gives the religious-holiday label; every other value, empty included, gives the
     * national one.
     */
    fun holidayTypeName(rank: String): String {
        return if (rank == "R") resources.getString(R.string.religious_holidays) else resources.getString(R.string.national_holidays)
    }

    /**
     * Null pairs and pairs with a null memo are skipped before the search, so the returned index
     * counts only the remaining entries and can differ from the position in memos when nulls come
     * earlier. id is matched against sortOrder; -1 means no match.
     */
    fun indexOfMemo(id: Int, memos: ArrayList<out Pair<*, ListItemMemo?>?>): Int {
        val ids = ArrayList<Int?>()
        for (i in memos.indices) {
            val item = memos[i]
            if (item != null) {
                val memo = item.second
                if (memo != null) ids.add(memo.sortOrder)
            }
        }
        return indexOfInt(id, ids)
    }

    /**
     * id is matched against each objective's sortOrder, not an identifier; the index is the list
     * position, or -1.
     */
    fun indexOfObjective(id: Int, objectives: List<ListItemObjective>): Int {
        val ids = ArrayList<Int?>()
        for (obj in objectives) ids.add(obj.sortOrder)
        return indexOfInt(id, ids)
    }

    /**
     * Same lookup by sortOrder for value items.
     */
    fun indexOfListValue(id: Int, values: List<ListItemValue>): Int {
        val ids = ArrayList<Int?>()
        for (value in values) ids.add(value.sortOrder)
        return indexOfInt(id, ids)
    }

    /**
     * Unlike the other lookups, anniversaries are matched by their id field.
     */
    fun indexOfAnniversary(id: Int, items: List<AnniversaryListItem>): Int {
        val ids = ArrayList<Int?>()
        for (item in items) ids.add(item.id)
        return indexOfInt(id, ids)
    }

    /**
     * Returns the first position whose value equals id; duplicates after it are never reached, and
     * -1 means none.
     */
    private fun indexOfInt(id: Int, values: ArrayList<Int?>): Int {
        var result = -1
        for (i in values.indices) {
            if (values[i] != null && values[i] == id) { result = i; break }
        }
        return result
    }

    /**
     * Months are 1-based here, unlike daysBetweenDates, because toDayNumber checks 1..12. An
     * invalid date gives -1 for its side instead of failing. Example: 28 February to 1 March 2024
     * gives 61 - 59 = 2, since 2024 is a leap year.
     */
    fun daysBetween(y0: Int, m0: Int, d0: Int, y: Int, m: Int, d: Int): Int {
        val n0 = toDayNumber(y0, m0, d0)
        val n = toDayNumber(y, m, d)
        return n - n0
    }

    /**
     * Builds the tag androidx's FragmentPagerAdapter gives each fragment it adds, so a caller can
     * find the page's fragment with findFragmentByTag.
     */
    fun viewPagerTag(viewId: Int, position: Int): String {
        return "android:switcher:" + viewId + ":" + position
    }

    /**
     * The first character's code minus 64: "A" (65) gives 1, "E" gives 5 and "S" gives 19; null or
     * empty gives 0. Later characters are ignored.
     */
    fun rankToIndex(rank: String?): Int {
        var index = 0
        if (rank != null && rank != "") {
            val chars = rank.toCharArray()
            index = chars[0].toInt() - 64
        }
        return index
    }

    /**
     * Same day gives the start's year and month; different years give both year-months joined by "
     * ~ "; same year but different months fill one resource with the start year and both month
     * names; within one month the start's year and month are shown again. Months are shifted to
     * 1-based for formatYearMonth.
     */
    fun formatMonthRange(startCal: Calendar, endCal: Calendar): String {
        return when {
            DateUtils.isSameDay(startCal, endCal) -> formatYearMonth(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1)
            startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR) -> formatYearMonth(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1) + " ~ " + formatYearMonth(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH) + 1)
            startCal.get(Calendar.MONTH) != endCal.get(Calendar.MONTH) -> resources.getString(R.string.nYear_nMonth_nTh_week_to_nMonth_nTh_week, startCal.get(Calendar.YEAR).toString(), resources.getStringArray(R.array.months_simplification)[startCal.get(Calendar.MONTH)], resources.getStringArray(R.array.months_simplification)[endCal.get(Calendar.MONTH)])
            startCal.get(Calendar.WEEK_OF_MONTH) != endCal.get(Calendar.WEEK_OF_MONTH) -> formatYearMonth(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1)
            else -> formatYearMonth(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1)
        }
    }

    /**
     * compareTo is 0 only for the same instant, which shows one date and time. The same day with
     * different times gives the date, the start time, " ~ " and the end time; anything else
     * repeats date and time for both ends. Times use the unpadded formatTimeOfDay.
     */
    fun formatDateRange(startCal: Calendar, endCal: Calendar): String {
        return when {
            startCal.compareTo(endCal) == 0 -> formatCalendarDate(startCal) + " " + formatTimeOfDay(startCal)
            DateUtils.isSameDay(startCal, endCal) -> formatCalendarDate(startCal) + " " + formatTimeOfDay(startCal) + " ~ " + formatTimeOfDay(endCal)
            else -> formatCalendarDate(startCal) + " " + formatTimeOfDay(startCal) + " ~ " + formatCalendarDate(endCal) + " " + formatTimeOfDay(endCal)
        }
    }

    /**
     * With type 1, a span of at most one day (86400000 ms) shows only the all_day label. A longer
     * span shows both dates with the end moved back a day, so an end at midnight after the last
     * day names that last day: 1 March 00:00 to 4 March 00:00 UTC shows 1 March ~ 3 March. Timed
     * values show both dates and times when the dates differ, two times when only the time
     * differs, and one time otherwise.
     */
    fun formatTimeRange(startMillis: Long, endMillis: Long, tzType: Int): String {
        val startCal: Calendar
        val endCal: Calendar
        if (tzType == 1) {
            startCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            endCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        } else {
            startCal = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()))
            endCal = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()))
        }
        startCal.timeInMillis = startMillis
        endCal.timeInMillis = endMillis
        return when {
            tzType == 1 && endCal.timeInMillis - startCal.timeInMillis <= 86400000L -> resources.getString(R.string.all_day)
            tzType == 1 -> {
                endCal.add(Calendar.DATE, -1)
                formatDate(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1, startCal.get(Calendar.DAY_OF_MONTH)) +
                    " ~ " + formatDate(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH) + 1, endCal.get(Calendar.DAY_OF_MONTH))
            }
            startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR) || startCal.get(Calendar.MONTH) != endCal.get(Calendar.MONTH) || startCal.get(Calendar.DAY_OF_MONTH) != endCal.get(Calendar.DAY_OF_MONTH) ->
                formatDate(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1, startCal.get(Calendar.DAY_OF_MONTH)) + " " + formatCalendarTime(startCal) +
                    " ~ " + formatDate(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH) + 1, endCal.get(Calendar.DAY_OF_MONTH)) + " " + formatCalendarTime(endCal)
            startCal.get(Calendar.HOUR_OF_DAY) != endCal.get(Calendar.HOUR_OF_DAY) || startCal.get(Calendar.MINUTE) != endCal.get(Calendar.MINUTE) ->
                formatCalendarTime(startCal) + " ~ " + formatCalendarTime(endCal)
            else -> formatCalendarTime(startCal)
        }
    }

    /**
     * Describes how an event covers the one day that contains dayMillis. currentTzCal becomes
     * local midnight of that day, and utcCal becomes UTC midnight of the same calendar date, the
     * boundary used for type-1 values.
     */
    fun formatAllDayRange(startMillis: Long, endMillis: Long, tzType: Int, dayMillis: Long): String {
        val currentTzCal = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()))
        currentTzCal.timeInMillis = dayMillis
        currentTzCal[Calendar.HOUR_OF_DAY] = 0
        currentTzCal[Calendar.MINUTE] = 0
        currentTzCal[Calendar.SECOND] = 0
        currentTzCal[Calendar.MILLISECOND] = 0
        val utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        utcCal.clear()
        utcCal[Calendar.YEAR] = currentTzCal[Calendar.YEAR]
        utcCal[Calendar.MONTH] = currentTzCal[Calendar.MONTH]
        utcCal[Calendar.DAY_OF_MONTH] = currentTzCal[Calendar.DAY_OF_MONTH]
        val startCal: Calendar
        val endCal: Calendar
        if (tzType == 1) {
            startCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            endCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        } else {
            startCal = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()))
            endCal = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()))
        }
        startCal.timeInMillis = startMillis
        endCal.timeInMillis = endMillis
        // "~ " is both the starting value and a marker: later steps test against it to tell
        // whether the start has been written.
        var result = "~ "
        if (tzType == 1) {
            if (endCal.timeInMillis - startCal.timeInMillis <= 86400000L) {
                result = resources.getString(R.string.all_day)
            } else {
                // For multi-day type-1 events, a start on or after this day's UTC midnight gives
                // all_day; an end within the day then gives "~ " plus all_day when the event
                // started earlier, and an end after the day gives all_day plus " ~" when it starts
                // today. An event that started before and ends after keeps just "~ ".
                if (startCal.timeInMillis >= utcCal.timeInMillis) result = resources.getString(R.string.all_day)
                if (endCal.timeInMillis <= utcCal.timeInMillis + 86400000L && result != resources.getString(R.string.all_day)) {
                    result += resources.getString(R.string.all_day)
                } else if (endCal.timeInMillis > utcCal.timeInMillis + 86400000L && result != "~ ") {
                    result += " ~"
                }
            }
        } else if (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) && startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH) &&
            startCal.get(Calendar.DAY_OF_MONTH) == endCal.get(Calendar.DAY_OF_MONTH) && startCal.get(Calendar.HOUR_OF_DAY) == endCal.get(Calendar.HOUR_OF_DAY) &&
            startCal.get(Calendar.MINUTE) == endCal.get(Calendar.MINUTE)) {
            result = formatCalendarTime(startCal)
        } else {
            // A start before local midnight shows "~ "; otherwise the start time shows. An end
            // before the next midnight adds its time, after " ~ " when the start was shown.
            // Examples: 22:00 yesterday to 02:00 gives "~ 02:00", 10:00 to 12:00 gives "10:00 ~
            // 12:00", 23:00 to 01:00 tomorrow gives "23:00 ~", and a span covering the whole day
            // stays "~ ".
            result = if (startCal.timeInMillis < currentTzCal.timeInMillis) "~ " else formatCalendarTime(startCal)
            if (endCal.timeInMillis < currentTzCal.timeInMillis + 86400000L) {
                result += if (result == "~ ") formatCalendarTime(endCal) else " ~ " + formatCalendarTime(endCal)
            } else if (endCal.timeInMillis >= currentTzCal.timeInMillis + 86400000L && result != "~ ") {
                result += " ~"
            }
        }
        return result
    }

    /**
     * An end of -1 or 0 counts as none, and the end is set to the start. Type-1 values show one
     * date for spans up to one day and a date range with the end moved back a day for longer ones.
     * Timed values always begin with the start date: different days give both dates and times, the
     * same day gives the date with two times, and equal times give the date with one time.
     */
    fun formatEventRange(startMillis: Long, endMillis: Long, tzType: Int, durationStr: String?): String {
        val startCal: Calendar
        val endCal: Calendar
        if (tzType == 1) {
            startCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            endCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        } else {
            startCal = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()))
            endCal = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()))
        }
        startCal.timeInMillis = startMillis
        endCal.timeInMillis = if (endMillis != -1L && endMillis != 0L) endMillis else startMillis

        var result = if (tzType == 1) {
            when {
                endCal.timeInMillis - startCal.timeInMillis <= 86400000L -> formatDate(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1, startCal.get(Calendar.DAY_OF_MONTH))
                else -> {
                    endCal.add(Calendar.DATE, -1)
                    formatDate(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1, startCal.get(Calendar.DAY_OF_MONTH)) +
                        " ~ " + formatDate(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH) + 1, endCal.get(Calendar.DAY_OF_MONTH))
                }
            }
        } else when {
            startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR) || startCal.get(Calendar.MONTH) != endCal.get(Calendar.MONTH) || startCal.get(Calendar.DAY_OF_MONTH) != endCal.get(Calendar.DAY_OF_MONTH) ->
                formatDate(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1, startCal.get(Calendar.DAY_OF_MONTH)) + " " + formatCalendarTime(startCal) +
                    " ~ " + formatDate(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH) + 1, endCal.get(Calendar.DAY_OF_MONTH)) + " " + formatCalendarTime(endCal)
            startCal.get(Calendar.HOUR_OF_DAY) != endCal.get(Calendar.HOUR_OF_DAY) || startCal.get(Calendar.MINUTE) != endCal.get(Calendar.MINUTE) ->
                formatDate(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1, startCal.get(Calendar.DAY_OF_MONTH)) + " " +
                    formatCalendarTime(startCal) + " ~ " + formatCalendarTime(endCal)
            else -> formatDate(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1, startCal.get(Calendar.DAY_OF_MONTH)) + " " + formatCalendarTime(startCal)
        }

        // A duration string, parsed by parseDurationToSeconds, adds an end computed as start
        // plus duration.
        if (durationStr != null && durationStr.length > 0) {
            val durationSec = parseDurationToSeconds(durationStr)
            val durationCal = startCal.clone() as Calendar
            // For type 1 the end is start plus duration minus one day, never earlier than the
            // start, and the day count durationSec / 86400 follows in parentheses: 259200 seconds
            // gives an end two days after the start and a count of 3. For timed values, when
            // compareDates gives 0 only the end time is added, otherwise the end date and time.
            durationCal.add(Calendar.SECOND, durationSec)
            if (tzType == 1) {
                durationCal.add(Calendar.DATE, -1)
                if (startCal.timeInMillis > durationCal.timeInMillis) durationCal.timeInMillis = startCal.timeInMillis
                result = result + " ~ " + formatDate(durationCal.get(Calendar.YEAR), durationCal.get(Calendar.MONTH) + 1, durationCal.get(Calendar.DAY_OF_MONTH)) +
                    "(" + String.format(resources.getQuantityString(R.plurals.every_x_day, durationSec / 86400), durationSec / 86400) + ")"
            } else {
                result = result + if (compareDates(startCal, durationCal) == 0)
                    " ~ " + formatCalendarTime(durationCal)
                else " ~ " + formatDate(durationCal.get(Calendar.YEAR), durationCal.get(Calendar.MONTH) + 1, durationCal.get(Calendar.DAY_OF_MONTH)) + " " + formatCalendarTime(durationCal)
            }
        }
        return result
    }

    /**
     * Reads hour and minute from an "H:mm" string and pads both again. In 12-hour mode hours 12–23
     * are pm; 24 counts as am and, like 0, shows as 12, so "24:00" and "0:00" both give am
     * "12:00".
     */
    fun formatTimeString(timeString: String): String {
        val is12Hour = BaseCalendarActivity.getNumberPickerPopupFor(appContext) == 1
        var hour = timeString.split(":").toTypedArray()[0].toInt()
        val minute = timeString.split(":").toTypedArray()[1].toInt()
        return if (is12Hour) {
            val amPm = if (hour in 12..23) resources.getString(R.string.pm) else resources.getString(R.string.am)
            hour = when {
                hour in 13..24 -> hour - 12
                hour == 0 -> 12
                else -> hour
            }
            val hourStr = if (hour < 10) "0$hour" else hour.toString()
            val minuteStr = if (minute < 10) "0$minute" else minute.toString()
            resources.getString(R.string.ampm_and_time, amPm, hourStr, minuteStr)
        } else {
            (if (hour >= 10) hour.toString() else "0$hour") + ":" + (if (minute >= 10) minute.toString() else "0$minute")
        }
    }

    /**
     * a is 1 for January and February and 0 otherwise, since (14 - m) / 12 is integer division
     * before the floor; that counts the year from March. Example: 2000-01-01 gives a = 1, yy =
     * 6799, mm = 10, then jd = 1 + 306 + 2481635 + 1699 - 67 + 16 = 2483590, and subtracting 32045
     * gives day number 2451545.
     */
    fun toJulianDayNumber(y: Int, m: Int, d: Int): Int {
        val a = Math.floor(((14 - m) / 12).toDouble())
        val yy = y + 4800 - a
        val mm = m + 12 * a - 3
        val jd: Double
        val offset: Int
        // Dates before the Gregorian reform use the Julian calendar
        if (y < 1582 || (y == 1582 && (m < 10 || (m == 10 && d < 15)))) {
            jd = d + Math.floor((153 * mm + 2) / 5) + 365 * yy + Math.floor(yy / 4)
            offset = 32083
        } else {
            jd = d + Math.floor((153 * mm + 2) / 5) + 365 * yy + Math.floor(yy / 4) - Math.floor(yy / 100) + Math.floor(yy / 400)
            offset = 32045
        }
        return (jd - offset).toInt()
    }

    /**
     * All-integer form of the Gregorian branch above, with no Julian-calendar case, reading the
     * date in the device zone; 2000-01-01 gives 2451545 here as well.
     */
    fun toJulianDay(millis: Long): Int {
        val cal = Calendar.getInstance()
        cal.timeInMillis = millis
        val y = cal.get(Calendar.YEAR)
        val m = cal.get(Calendar.MONTH) + 1
        val d = cal.get(Calendar.DAY_OF_MONTH)
        val adjust = (14 - m) / 12
        val yy = y + 4800 - adjust
        return d + ((m + adjust * 12 - 3) * 153 + 2) / 5 + yy * 365 + yy / 4 - yy / 100 + yy / 400 - 32045
    }

    // Days since a fixed epoch, or -1 for an invalid date
    private fun toDayNumber(year: Int, month: Int, day: Int): Int {
        val daysInMonth = intArrayOf(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        if (year < 1 || month < 1 || month > 12 || day < 1) return -1
        // Leap years are those divisible by 4 but not by 100, or divisible by 400, so 1900 keeps
        // 28 February days and 2000 gets 29.
        if (year % 4 == 0 && year % 100 > 0 || year % 400 == 0) daysInMonth[1] = 29
        if (day > daysInMonth[month - 1]) return -1
        // Counts every day of the whole years before this one, with leap days by the same rule,
        // then the whole months, then the day: 1 January of year 1 gives 1.
        var totalDays = (year - 1) * 365 + (year - 1) / 400 - (year - 1) / 100 + (year - 1) / 4
        for (i in 1 until month) totalDays += daysInMonth[i - 1]
        return totalDays + day
    }

    /**
     * A stored 0 means unset and falls back to the locale's first weekday; other values are
     * Calendar day numbers 1–7, which weekdayNamesOrdered uses as an index.
     */
    fun getStartOfWeek(): Int {
        val pref = appContext.getSharedPreferences("preference", Context.MODE_PRIVATE)
        val week = pref.getInt("startOfWeek", 0)
        return if (week != 0) week else Calendar.getInstance().firstDayOfWeek
    }

    /**
     * Rotates the short names to begin at the start day: 2 (Monday) gives Monday through Sunday. A
     * stored value outside 1–7 would go out of the array's bounds.
     */
    fun weekdayNamesOrdered(): Array<String> {
        val startOfWeek = getStartOfWeek()
        val names = arrayOfNulls<String>(7)
        val weekdays = arrayOf(resources.getString(R.string.sun), resources.getString(R.string.mon), resources.getString(R.string.tue), resources.getString(R.string.wed),
            resources.getString(R.string.thu), resources.getString(R.string.fri), resources.getString(R.string.sat))
        var currentDay = startOfWeek
        for (i in 0 until 7) {
            names[i] = weekdays[currentDay - 1]
            currentDay += 1
            if (currentDay > 7) currentDay = 1
        }
        return names.requireNoNulls()
    }

    /**
     * The rank is read from the view's own text, so it must be set before the colour is.
     */
    fun setRankTextColor(text: TextView) {
        text.setTextColor(priorityColor(text.text.toString()))
    }

    /**
     * Only the first character counts. Theme 0 picks the variants for a dark background for A and
     * E, and for C it picks priority_c while other themes get priority_c_for_white; B, D and S do
     * not depend on theme. An unknown letter, null or empty gives 0, a fully transparent colour.
     */
    fun priorityColor(rank: String?): Int {
        val res = appContext.resources
        var color = 0
        if (rank != null && rank.length != 0) {
            val ch = rank.toCharArray()[0]
            when {
                ch == 'S' -> color = ResourcesCompat.getColor(res, R.color.anniversary, null)
                ch == 'A' -> color = when (getWidgetThemeFromPrefs(appContext)) { 0 -> ResourcesCompat.getColor(res, R.color.priority_a_for_black, null); else -> ResourcesCompat.getColor(res, R.color.priority_a, null) }
                ch == 'B' -> color = ResourcesCompat.getColor(res, R.color.priority_b, null)
                ch == 'C' -> color = when (getWidgetThemeFromPrefs(appContext)) { 0 -> res.getColor(R.color.priority_c, null); else -> res.getColor(R.color.priority_c_for_white, null) }
                ch == 'D' -> color = res.getColor(R.color.priority_d, null)
                ch == 'E' -> color = when (getWidgetThemeFromPrefs(appContext)) { 0 -> res.getColor(R.color.priority_e_for_black, null); else -> res.getColor(R.color.priority_e, null) }
            }
        }
        return color
    }

    /**
     * The timeFormat preference 2 forces the 24-hour form, 1 forces the 12-hour form, and anything
     * else, including the default 0, follows the system setting.
     */
    fun is24HourFormat(context: Context): Boolean {
        val pref = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
        return when (pref.getInt("timeFormat", 0)) { 2 -> true; 1 -> false; else -> DateFormat.is24HourFormat(context) }
    }

    /**
     * Theme 1 is light and any other value dark; setTheme only affects views inflated afterwards,
     * so callers run this before setContentView. The other apply methods below follow the same
     * rule.
     */
    fun applyDefaultTheme() {
        when {
            getWidgetThemeFromPrefs(appContext) == 1 -> appContext.setTheme(R.style.Theme_AppTheme_Light)
            else -> appContext.setTheme(R.style.Theme_AppTheme_Dark)
        }
    }

    fun applyMainTheme() {
        when {
            getWidgetThemeFromPrefs(appContext) == 1 -> appContext.setTheme(R.style.Theme_AppTheme_Main_Light)
            else -> appContext.setTheme(R.style.Theme_AppTheme_Main_Dark)
        }
    }

    fun applyActionBarTheme() {
        when {
            getWidgetThemeFromPrefs(appContext) == 1 -> appContext.setTheme(R.style.Theme_AppTheme_ActionBar_New_Light)
            else -> appContext.setTheme(R.style.Theme_AppTheme_ActionBar_Dark)
        }
    }

    fun applyPreferenceTheme() {
        when {
            getWidgetThemeFromPrefs(appContext) == 1 -> appContext.setTheme(R.style.Theme_AppTheme_Preference_Light)
            else -> appContext.setTheme(R.style.Theme_AppTheme_Preference)
        }
    }

    fun applyDialogTheme() {
        when {
            getWidgetThemeFromPrefs(appContext) == 1 -> appContext.setTheme(R.style.Theme_DialogStyle_Activity_Light)
            else -> appContext.setTheme(R.style.Theme_DialogStyle_Activity_Dark)
        }
    }

    fun applyTranslucentTheme() {
        when {
            getWidgetThemeFromPrefs(appContext) == 1 -> appContext.setTheme(R.style.Theme_AppCompat_Translucent_Light)
            else -> appContext.setTheme(R.style.Theme_AppCompat_Translucent)
        }
    }

    /**
     * Masks off the alpha and prints six uppercase digits: 0xFF336699 gives "#336699".
     */
    fun toHexColor(color: Int): String {
        return String.format("#%06X", 0xFFFFFF and color)
    }

    /**
     * Every step goes through ?. so a null activity makes no call; with an activity but no focused
     * view the call still runs with a null token.
     */
    fun hideKeyboard(activity: Activity?) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        val currentFocus = activity?.currentFocus
        imm?.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
    }

    /**
     * Each argument is a whole "KEY=VALUE" part as sorted by describeRecurrence. The FREQ value
     * picks the branch, and an unknown value returns the still-empty text. Weekly, monthly and
     * daily rules get their COUNT or UNTIL after the switch; yearly rules handle it themselves and
     * return early.
     */
    fun describeRruleDetails(freq: String?, interval: String?, metric: String?, day: String?, origDate: Long, tzType: Int): String {
        val cal = Calendar.getInstance()
        if (tzType == 1) cal.timeZone = TimeZone.getTimeZone("UTC")
        cal.timeInMillis = origDate
        var desc = ""

        if (freq != null) {
            when (freq.split("=").toTypedArray()[1]) {
                "WEEKLY" -> {
                    // Only the weekly branch also treats an empty interval as absent; the others
                    // check for null alone. "INTERVAL=2" gives every_x_week with 2.
                    desc += if (interval != null && interval != "") String.format(resources.getQuantityString(R.plurals.every_x_week, interval.split("=").toTypedArray()[1].toInt()), interval.split("=").toTypedArray()[1].toInt())
                        else resources.getString(R.string.weekly)
                    if (day != null) {
                        var dayContents: String? = null
                        var weekMonthRule: Array<String>? = null
                        try {
                            dayContents = day.split("=").toTypedArray()[1]
                            // A single weekday becomes a one-entry array so formatByDayList
                            // handles both shapes the same way.
                            weekMonthRule = if (dayContents.contains(",")) { dayContents.split(",").toTypedArray() } else { arrayOf(dayContents) }
                            desc += " " + formatByDayList(weekMonthRule)
                        } catch (e: ArrayIndexOutOfBoundsException) {
                            // Rethrows with the rule text and the partial result so the failing
                            // input can be seen in the message.
                            throw ArrayIndexOutOfBoundsException("$e rruleBYDAYOrBYMONTHDAY: $day rruleBYDAYOrBYMONTHDAYContents: $dayContents weeks: ${weekMonthRule?.joinToString(",")} result: $desc")
                        }
                    } else desc += " " + formatWeekdaysList(cal.get(Calendar.DAY_OF_WEEK))
                }
                "MONTHLY" -> {
                    desc += if (interval != null) String.format(resources.getQuantityString(R.plurals.every_x_month, interval.split("=").toTypedArray()[1].toInt()), interval.split("=").toTypedArray()[1].toInt())
                        else resources.getString(R.string.monthly)
                    if (day != null) {
                        val ruleParts = day.split("=")
                        val rruleByDayOrByMonthByDay = ruleParts.firstOrNull()
                        var rruleByDayOrByMonthByDayContents: String? = null
                        if (ruleParts.size >= 2) rruleByDayOrByMonthByDayContents = ruleParts[1]
                        if (rruleByDayOrByMonthByDay != null && rruleByDayOrByMonthByDayContents != null) {
                            if (rruleByDayOrByMonthByDay == "BYMONTHDAY") {
                                // Only the first listed day counts: "BYMONTHDAY=15,20" shows day
                                // 15.
                                val dayRule = if (rruleByDayOrByMonthByDayContents.split(",").size > 1) rruleByDayOrByMonthByDayContents.split(",").toTypedArray()[0].toInt() else rruleByDayOrByMonthByDayContents.toInt()
                                val daysString = String.format(resources.getQuantityString(R.plurals.x_day, dayRule), dayRule)
                                desc += " " + daysString
                            } else if (rruleByDayOrByMonthByDay == "BYDAY") {
                                // A four-character value such as "-1FR" is read as the last
                                // weekday of the month.
                                if (rruleByDayOrByMonthByDayContents.length == 4) desc += " " + resources.getString(R.string.on_the_last_nWeek, weekdayName(rruleByDayOrByMonthByDayContents.substring(2)))
                                // Weekdays without an ordinal, e.g. "MO", are listed as the weekly
                                // rule lists them.
                                else if (!rruleByDayOrByMonthByDayContents[0].isDigit()) desc += " " + formatByDayList(rruleByDayOrByMonthByDayContents.split(",").toTypedArray())
                                else {
                                    // A leading digit is read as the ordinal: "2TU" gives the
                                    // second-Tuesday text, and 5 or more is shown as the last such
                                    // weekday.
                                    val weeks = rruleByDayOrByMonthByDayContents.substring(0, 1).toInt()
                                    val dayOfWeekStr = rruleByDayOrByMonthByDayContents.substring(1)
                                    Logger.tag("vsdfsdf").log("dayOfWeekInMonth: $weeks dayOfWeekString: $dayOfWeekStr")
                                    var prefix = desc + " "
                                    desc = if (IntRange(1, 4).contains(weeks)) {
                                        when (weeks) {
                                            1 -> prefix += resources.getString(R.string.on_the_first)
                                            2 -> prefix += resources.getString(R.string.on_the_second)
                                            3 -> prefix += resources.getString(R.string.on_the_third)
                                            4 -> prefix += resources.getString(R.string.on_the_fourth)
                                        }
                                        prefix + " " + weekdayName(dayOfWeekStr)
                                    } else prefix + resources.getString(R.string.on_the_last_nWeek, weekdayName(dayOfWeekStr))
                                }
                            }
                        } else desc += formatDayOfMonth(cal)
                    } else desc += formatDayOfMonth(cal)
                }
                "YEARLY" -> {
                    desc += if (interval != null) String.format(resources.getQuantityString(R.plurals.every_x_year, interval.split("=").toTypedArray()[1].toInt()), interval.split("=").toTypedArray()[1].toInt())
                        else resources.getString(R.string.annually)
                    // Month and day come from the start date, not from the rule.
                    desc += " " + resources.getString(R.string.on_nMonthDay, formatMonthDay(cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)))
                    // Yearly rules resolve their end condition here and return directly
                    if (metric != null) {
                        desc += " / "
                        // "COUNT=5" returns at once with the after_x_occurrences text for 5.
                        if (metric.split("=").toTypedArray()[0] == "COUNT") {
                            return desc + formatOccurrenceCount(metric.split("=").toTypedArray()[1].toInt())
                        }
                        if (metric.split("=").toTypedArray()[0] == "UNTIL") {
                            // Only the UNTIL's year, month and day are kept; a timed UNTIL in UTC is
                            // first moved to the device zone.
                            cal.timeZone = TimeZone.getTimeZone("UTC")
                            val t = Time("UTC")
                            if (t.parse(metric.split("=").toTypedArray()[1]) && tzType != 1) t.switchTimezone(Time.getCurrentTimezone())
                            cal.set(t.year, t.month, t.monthDay, 0, 0, 0)
                            return desc + resources.getString(R.string.until_nDate, formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)))
                        }
                    }
                    return desc
                }
                "DAILY" -> {
                    desc += if (interval != null) String.format(resources.getQuantityString(R.plurals.every_x_day, interval.split("=").toTypedArray()[1].toInt()), interval.split("=").toTypedArray()[1].toInt())
                        else resources.getString(R.string.daily)
                }
                else -> return desc
            }
            // Runs for weekly, monthly and daily rules. Example: FREQ=WEEKLY, INTERVAL=2,
            // BYDAY=MO,WE and COUNT=5 give every_x_week(2), a space, on_nWeeks of "Monday,
            // Wednesday", " / " and after_x_occurrences(5). A key other than COUNT or UNTIL leaves
            // just " / ".
            if (metric != null) {
                desc += " / "
                when (metric.split("=").toTypedArray()[0]) {
                    "COUNT" -> desc += formatOccurrenceCount(metric.split("=").toTypedArray()[1].toInt())
                    "UNTIL" -> {
                        // The until date's fields are copied into a local-zone calendar, dropping
                        // its time of day. A timed UNTIL in UTC is first moved to the device zone.
                        val dateUntilResolved = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()))
                        dateUntilResolved.clear()
                        val t = Time("UTC")
                        if (t.parse(metric.split("=").toTypedArray()[1]) && tzType != 1) t.switchTimezone(Time.getCurrentTimezone())
                        dateUntilResolved[Calendar.YEAR] = t.year
                        dateUntilResolved[Calendar.MONTH] = t.month
                        dateUntilResolved[Calendar.DAY_OF_MONTH] = t.monthDay
                        desc += resources.getString(R.string.until_nDate, formatDate(dateUntilResolved.get(Calendar.YEAR), dateUntilResolved.get(Calendar.MONTH) + 1, dateUntilResolved.get(Calendar.DAY_OF_MONTH)))
                    }
                }
            }
        }
        return desc
    }

    /**
     * Splits on ";" and sorts parts by key; any key other than FREQ, COUNT, UNTIL, BYMONTHDAY,
     * BYDAY, INTERVAL or WKST makes the result null. COUNT and UNTIL share one slot, as do
     * BYMONTHDAY and BYDAY, and a later part overwrites an earlier one. Example:
     * "FREQ=DAILY;INTERVAL=3" gives every_x_day(3), while "FREQ=DAILY;BYHOUR=9" gives null.
     */
    fun describeRecurrence(rruleString: String?, startDate: Long, tzType: Int): String? {
        var finalDescription: String? = null
        if (rruleString != null) {
            val rulesSplitted = rruleString.split(";")
            var rruleFREQ: String? = null
            var rruleCOUNTOrUNTIL: String? = null
            var rruleBYMONTHDAYOrBYDAY: String? = null
            var rruleINTERVAL: String? = null
            var invalid = 0
            for (rule in rulesSplitted) {
                val ruleKey = rule.split("=")
                when (ruleKey[0]) {
                    "FREQ" -> rruleFREQ = rule
                    "COUNT", "UNTIL" -> rruleCOUNTOrUNTIL = rule
                    "BYMONTHDAY", "BYDAY" -> rruleBYMONTHDAYOrBYDAY = rule
                    "INTERVAL" -> rruleINTERVAL = rule
                    "WKST" -> { }
                    else -> { invalid = 1 }
                }
            }
            if (rulesSplitted.isEmpty()) {
                if (rruleString.split("=").size < 2 || rruleString.split("=")[0] != "FREQ") invalid = 1
                else rruleFREQ = rruleString
            }
            if (invalid == 0 && rruleFREQ != null) finalDescription = describeRruleDetails(rruleFREQ, rruleINTERVAL, rruleCOUNTOrUNTIL, rruleBYMONTHDAYOrBYDAY, startDate, tzType)
        }
        return finalDescription
    }

    /**
     * Moves the date in an "UNTIL=..." part back, one day at a time, to the last date the rule
     * actually produces, then returns a new "UNTIL=..." part alone; FREQ, INTERVAL and BYDAY are
     * not included. All-day rules use UTC calendars and a zeroed time, timed rules the device
     * zone.
     */
    fun buildRruleUntil(rruleFREQ: String, rruleCOUNTOrUNTIL: String, rruleINTERVAL: String?, rruleBYDAY: String?, isAllDay: Boolean, originalStartDate: Long): String {
        val cu = CalendarUtils()
        val freq = rruleFREQ.split("=").toTypedArray()[1]
        val calUntil: Calendar
        val t: Time
        val calOriginalDate: Calendar
        val calTemp: Calendar
        if (isAllDay) {
            calUntil = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            t = Time("UTC")
            calOriginalDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            calTemp = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        } else {
            calUntil = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()))
            t = Time(Time.getCurrentTimezone())
            calOriginalDate = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()))
            calTemp = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()))
        }
        // A timed UNTIL written in UTC (ending in "Z") is moved to the device zone, where the
        // walk below and the UNTIL written at the end work.
        if (t.parse(rruleCOUNTOrUNTIL.split("=").toTypedArray()[1]) && !isAllDay) t.switchTimezone(Time.getCurrentTimezone())
        if (isAllDay) { t.hour = 0; t.minute = 0; t.second = 0 }
        calUntil.set(t.year, t.month, t.monthDay, t.hour, t.minute, t.second)
        calTemp.timeInMillis = originalStartDate
        calOriginalDate.clear()
        calOriginalDate.set(Calendar.YEAR, calTemp.get(Calendar.YEAR))
        calOriginalDate.set(Calendar.MONTH, calTemp.get(Calendar.MONTH))
        calOriginalDate.set(Calendar.DAY_OF_MONTH, calTemp.get(Calendar.DAY_OF_MONTH))

        // An absent or empty INTERVAL counts as 1.
        val interval = if (rruleINTERVAL != null && rruleINTERVAL != "") rruleINTERVAL.split("=").toTypedArray()[1].toInt() else 1
        // Bounds every walk below, so the until date moves back at most this many days.
        val daysBetween = cu.daysBetween(calOriginalDate.get(Calendar.YEAR), calOriginalDate.get(Calendar.MONTH), calOriginalDate.get(Calendar.DAY_OF_MONTH),
            calUntil.get(Calendar.YEAR), calUntil.get(Calendar.MONTH), calUntil.get(Calendar.DAY_OF_MONTH))

        // Walk the end date back to the last day that is an actual occurrence
        when (freq) {
            "DAILY" -> {
                // Stops once the day count from the start divides by the interval. Example:
                // interval 3 with 11 days between steps back twice, to 9.
                for (i in 0 until daysBetween) {
                    val daysBetweenTemp = cu.daysBetween(calOriginalDate.get(Calendar.YEAR), calOriginalDate.get(Calendar.MONTH), calOriginalDate.get(Calendar.DAY_OF_MONTH),
                        calUntil.get(Calendar.YEAR), calUntil.get(Calendar.MONTH), calUntil.get(Calendar.DAY_OF_MONTH))
                    if (daysBetweenTemp % interval == 0) break
                    calUntil.add(Calendar.DATE, -1)
                }
            }
            "WEEKLY" -> {
                // Stepping back onto a Saturday means the walk has entered the previous
                // Sunday-based week, so the week count drops. The walk stops on a listed BYDAY
                // weekday in a week whose count divides by the interval; shouldBreak carries the
                // inner loop's match out to the outer one.
                var weeksBetweenTemp = cu.weeksBetween(calOriginalDate, calUntil)
                val days = cu.parseWeekDays(rruleBYDAY)
                var shouldBreak = false
                for (i in 0 until daysBetween) {
                    if (weeksBetweenTemp % interval == 0) {
                        for (day in days) {
                            if (calUntil.get(Calendar.DAY_OF_WEEK) == day) { shouldBreak = true; break }
                        }
                    }
                    if (shouldBreak) break
                    calUntil.add(Calendar.DATE, -1)
                    if (calUntil.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) weeksBetweenTemp -= 1
                }
            }
            "MONTHLY" -> {
                // calUntilTemp holds the month last seen; when a step lands in an earlier month
                // the month count drops and the tracker moves on.
                val calUntilTemp = Calendar.getInstance(calUntil.timeZone)
                calUntilTemp.timeInMillis = calUntil.timeInMillis
                var monthsBetweenTemp = cu.monthDifference(calOriginalDate, calUntil)
                // The recurrence day and week index are read only after parseRecurrence has been
                // given the BYDAY part and the start date.
                cu.parseRecurrence(rruleBYDAY, calOriginalDate)

                // The loops read the week index this way. 0 means the recurrence day is a day of the
                // month. -1 means the last such weekday of the month. Any other value is
                // the ordinal week of that weekday.
                if (cu.getRecurrenceWeekIndex() == 0) {
                    for (i in 0 until daysBetween) {
                        if (monthsBetweenTemp % interval == 0 && calUntil.get(Calendar.DAY_OF_MONTH) == cu.getRecurrenceDay()) break
                        calUntil.add(Calendar.DATE, -1)
                        if (calUntilTemp.get(Calendar.MONTH) != calUntil.get(Calendar.MONTH)) {
                            monthsBetweenTemp -= 1
                            calUntilTemp.timeInMillis = calUntil.timeInMillis
                        }
                    }
                } else {
                    for (i in 0 until daysBetween) {
                        if (cu.getRecurrenceWeekIndex() == -1) {
                            if (monthsBetweenTemp % interval == 0 && calUntil.get(Calendar.DAY_OF_WEEK_IN_MONTH) == calUntil.getActualMaximum(Calendar.DAY_OF_WEEK_IN_MONTH) && calUntil.get(Calendar.DAY_OF_WEEK) == cu.getRecurrenceDay()) break
                            calUntil.add(Calendar.DATE, -1)
                            if (calUntilTemp.get(Calendar.MONTH) != calUntil.get(Calendar.MONTH)) { monthsBetweenTemp -= 1; calUntilTemp.timeInMillis = calUntil.timeInMillis }
                        } else {
                            if (monthsBetweenTemp % interval == 0 && calUntil.get(Calendar.DAY_OF_WEEK_IN_MONTH) == cu.getRecurrenceWeekIndex() && calUntil.get(Calendar.DAY_OF_WEEK) == cu.getRecurrenceDay()) break
                            calUntil.add(Calendar.DATE, -1)
                            if (calUntilTemp.get(Calendar.MONTH) != calUntil.get(Calendar.MONTH)) { monthsBetweenTemp -= 1; calUntilTemp.timeInMillis = calUntil.timeInMillis }
                        }
                    }
                }
            }
            "YEARLY" -> {
                // Same tracking by year: the walk stops on the start's month and day in a year
                // whose count divides by the interval.
                val calUntilTemp = Calendar.getInstance(calUntil.timeZone)
                calUntilTemp.timeInMillis = calUntil.timeInMillis
                var yearsBetweenTemp = cu.yearsBetween(calOriginalDate, calUntil)
                for (i in 0 until daysBetween) {
                    if (calUntil.get(Calendar.MONTH) == calOriginalDate.get(Calendar.MONTH) && calUntil.get(Calendar.DAY_OF_MONTH) == calOriginalDate.get(Calendar.DAY_OF_MONTH) && yearsBetweenTemp % interval == 0) break
                    calUntil.add(Calendar.DATE, -1)
                    if (calUntil.get(Calendar.YEAR) != calUntilTemp.get(Calendar.YEAR)) { yearsBetweenTemp -= 1; calUntilTemp.timeInMillis = calUntil.timeInMillis }
                }
            }
        }

        val untilString: String
        if (isAllDay) {
            val t2 = Time("UTC")
            // Time.set takes second, minute, hour, day, 0-based month and year, matching
            // Calendar's fields; with the time zeroed and allDay set, format2445 writes a
            // date-only value.
            t2.set(calUntil.get(Calendar.SECOND), calUntil.get(Calendar.MINUTE), calUntil.get(Calendar.HOUR_OF_DAY), calUntil.get(Calendar.DAY_OF_MONTH), calUntil.get(Calendar.MONTH), calUntil.get(Calendar.YEAR))
            t2.hour = 0; t2.minute = 0; t2.second = 0; t2.allDay = true
            untilString = "UNTIL=" + t2.format2445()
        } else {
            val t2 = Time(Time.getCurrentTimezone())
            val tempTime = Time(Time.getCurrentTimezone())
            tempTime.set(originalStartDate)
            // The until date takes the start's hour and minute, and the field set below overrides
            // the millis set just before it; switching to UTC then shifts the clock time, so a
            // 09:30 start in a zone nine hours ahead of UTC gives 00:30 UTC on the same date.
            calUntil.set(Calendar.HOUR_OF_DAY, tempTime.hour)
            calUntil.set(Calendar.MINUTE, tempTime.minute)
            t2.set(calUntil.timeInMillis)
            t2.set(calUntil.get(Calendar.SECOND), calUntil.get(Calendar.MINUTE), calUntil.get(Calendar.HOUR_OF_DAY), calUntil.get(Calendar.DAY_OF_MONTH), calUntil.get(Calendar.MONTH), calUntil.get(Calendar.YEAR))
            t2.switchTimezone("UTC")
            untilString = "UNTIL=" + t2.format2445()
        }

        var finalRrule = ""
        finalRrule += untilString
        return finalRrule
    }
}
