/*
 * Reads the chosen calendar type from preferences, gets the colour of the phone account calendar,
 * and builds text sort keys for day rows. makeSortKey joins fixed parts in one order: a type code,
 * the start index, a span code, the start time as HHmm, a priority mark and ten title characters.
 * With typeFirst set, the type code leads instead of following the span.
 */
package my.frank.schedule.common.util

import android.content.Context
import android.content.SharedPreferences
import android.provider.CalendarContract
import my.db.CalendarDatabase
import java.util.Calendar
import java.util.TimeZone

fun getCurrentCalendarType(context: Context) : Int {
    val pref = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    return readCurrentCalendar(pref)
}

fun readCurrentCalendar(sharedPreferences: SharedPreferences) = sharedPreferences.getInt("currentCalendar", 0)

/**
 * 캘린더 설정에서 사용 중인 휴대폰 계정 색 가져오기
 */
fun getCalendarColor(context: Context): Int {
    val q = CalendarDatabase.getInstance(context)?.getLocalCalendarAccount()
    try {
        if (q != null && q.count > 0) {
            return q.getInt(q.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_COLOR))
        }
    } finally {
        q?.close()
    }
    // Returned when the database or account cursor is null or has no rows.
    return -12887656
}

// 정렬용 키: 시작 인덱스, 기간, 종류 순서, 시작 시각, 우선순위, 제목 앞 10자
fun makeSortKey(startIndex: Int, endIndex: Int, begin: Long, isAllDay: Boolean, priority: String?, title: String?, typeFirst: Boolean): String {
    val span = endIndex - startIndex
    val calendar = Calendar.getInstance()
    val typeOrder: Int = when (priority) {
        "S" -> 4
        "R", "V", "N" -> 3
        else -> {
            if (isAllDay) {
                // An all-day begin is read in UTC, so its hour and minute come from the UTC day
                // rather than the device zone.
                calendar.timeZone = TimeZone.getTimeZone("UTC")
                6
            } else {
                7
            }
        }
    }
    calendar.timeInMillis = begin
    val hour = calendar.get(Calendar.HOUR_OF_DAY)
    val minute = calendar.get(Calendar.MINUTE)
    val timeText = StringBuilder()
        .append(if (hour >= 10) hour.toString() else "0$hour")
        .append(if (minute >= 10) minute.toString() else "0$minute")
        .toString()
    // Span 2 gives "997" and span 0 gives "999", so a longer span gives a smaller text.
    val spanText = (999 - span).toString()
    val startText = startIndex.toString()

    val stringBuilder = StringBuilder()
    if (!typeFirst) {
        stringBuilder.append(startText)
        stringBuilder.append(spanText)
        stringBuilder.append(typeOrder)
    } else {
        // Multi-day rows of type 6 or 7 take 5, which falls between the priority codes and
        // single-day rows.
        stringBuilder.append(if ((typeOrder == 7 || typeOrder == 6) && span > 0) 5 else typeOrder)
        stringBuilder.append(startText)
        stringBuilder.append(spanText)
    }
    stringBuilder.append(timeText)
    if (priority == "") {
        stringBuilder.append("Z")
    } else if (priority == "V") {
        stringBuilder.append("0")
    } else {
        stringBuilder.append(priority)
    }

    val titleChars = title?.toCharArray()
    // Shorter or null titles are padded with spaces to exactly ten characters.
    for (i in 0 until 10) {
        if (titleChars != null) {
            if (titleChars.size > i) {
                stringBuilder.append(titleChars[i])
            } else {
                stringBuilder.append(' ')
            }
        } else {
            stringBuilder.append(' ')
        }
    }
    // Start 3, span 0, timed 9:05, priority "", title "Meet", typeFirst false gives
    // "399970905ZMeet      ".
    return stringBuilder.toString()
}
