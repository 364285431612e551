/*
 * Expands one calendar event into ListItemSchedule rows, one per day it covers, appended to the
 * caller's result list. load() first builds a readable repeat summary from the RRULE when every
 * key is recognised. It then reads the event's reminders from CalendarContract into one offset
 * line each, splits the priority from the raw title, and loops over the covered days. On each day
 * only the display date and sort key change, while begin, end, repeat text, reminders and the
 * optional foreign-timezone line are shared.
 */
package app.calendar

import android.content.ContentResolver
import android.provider.CalendarContract

import app.calendar3.TitlePriorityParser
import app.calendar3.formatFullDateTime
import my.Frank.R
import my.frank.model.ListItemSchedule
import my.frank.schedule.common.util.ScheduleUtil2

import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * result is owned by the caller, and load() appends spacer + 1 items per call, or none when spacer
 * is negative.
 */
class RecurringScheduleLoader(
    private val rrule: String?,
    private val source: ScheduleDataSource,
    private val begin: Long,
    private val allDayFlag: Int,
    private val resolver: ContentResolver,
    private val eventId: Int,
    private val rawTitle: String,
    private val kind: Int,
    private val endDay: Int,
    private val startDay: Int,
    private val end: Long,
    private val allDayEnd: Long,
    private val timezone: String?,
    private val defaultTimezone: String?,
    private val result: MutableList<ListItemSchedule>,
    private val location: String?,
    private val memo: String?,
    private val checked: Boolean,
    private val rank: Int,
    private val colorLookup: ColorLookup,
    private val fallbackValue: Int,
    private val extra: String?
) {

    fun load() {
        // Build human-readable recurrence text using shared helper
        val repeatText: String? = if (rrule.isNullOrEmpty()) {
            null
        } else {
            // The rule is split on semicolons with empty pieces dropped, so "FREQ=WEEKLY;BYDAY=MO"
            // gives two parts.
            val parts = rrule.split(";").filter { it.isNotEmpty() }
            var freqPart: String? = null
            var untilPart: String? = null
            var bydayPart: String? = null
            var intervalPart: String? = null
            var skipThisRule = false
            // BYMONTHDAY and BYDAY share bydayPart, and COUNT and UNTIL share untilPart, so
            // whichever appears later wins. Any key outside this set skips the whole summary.
            if (parts.size >= 2) {
                for (p in parts) {
                    when (p.split("=")[0]) {
                        "INTERVAL" -> intervalPart = p
                        "FREQ" -> freqPart = p
                        "BYMONTHDAY" -> bydayPart = p
                        "BYDAY" -> bydayPart = p
                        "COUNT" -> untilPart = p
                        "UNTIL" -> untilPart = p
                        "WKST" -> {}
                        else -> skipThisRule = true
                    }
                }
            } else {
                // A lone part must be FREQ. A rule made only of separators leaves no parts, so the
                // key is null and the rule is skipped.
                val only = parts.firstOrNull()
                val key = only?.split("=")?.get(0)
                if (key == "FREQ") freqPart = only else skipThisRule = true
            }
            // No partial summary is produced: an unknown key or a missing FREQ leaves repeatText
            // null.
            if (skipThisRule || freqPart == null) {
                null
            } else {
                // Use repository to build human summary
                val repo = getScheduleRepositoryOf(source)
                repo.describeRruleDetails(freqPart, intervalPart, untilPart, bydayPart, begin, allDayFlag)
            }
        }

        // Query reminders for this event and format offsets
        var notificationOffsets: String? = null
        run {
            // Reminders are filtered by event_id and sorted by ascending minutes. A null cursor
            // leaves notificationOffsets null.
            val remCursor = resolver.query(
                CalendarContract.Reminders.CONTENT_URI,
                null,
                "event_id = $eventId",
                null,
                "minutes ASC"
            )
            if (remCursor != null) {
                remCursor.use { rc ->
                    if (rc.count > 0) {
                        rc.moveToFirst()
                        val sb = StringBuilder()
                        var idx = 0
                        // Each reminder adds one line, and newlines go only between entries, never
                        // after the last, because idx is compared with count - 1.
                        while (true) {
                            val method = rc.getInt(rc.getColumnIndexOrThrow(CalendarContract.Reminders.METHOD))
                            val minutes = rc.getInt(rc.getColumnIndexOrThrow(CalendarContract.Reminders.MINUTES))
                            // Decompose into weeks/days/hours/minutes for display
                            val m = minutes % 60
                            // The offset is split into weeks, days, hours and minutes. For
                            // example, 1570 minutes gives m=10 and hTotal=26, so h=2, d0=1, d=1
                            // and w=0. 10080 minutes gives w=1 and zero for the rest.
                            val hTotal = minutes / 60
                            val h = hTotal % 24
                            val d0 = hTotal / 24
                            val d = d0 % 7
                            val w = d0 / 7
                            sb.append(getScheduleRepositoryOf(source).formatBeforeTime(w, d, h, m))
                            // Email reminders get the localized email label in parentheses after
                            // their offset.
                            if (method == CalendarContract.Reminders.METHOD_EMAIL) {
                                sb.append("(" + getResourcesOf(source).getString(R.string.email) + ")")
                            }
                            if (idx < rc.count - 1) sb.append("\n")
                            if (!rc.moveToNext()) break
                            idx++
                        }
                        if (sb.isNotEmpty()) notificationOffsets = sb.toString()
                    }
                }
            }
        }

        // Extract priority and title
        val parsedTitle = TitlePriorityParser.buildPriorityAndTitle(getContextOf(source), rawTitle)
        // The first element is the priority tag that is passed into the sort keys and the item.
        // The second is the remaining title.
        val rankPriority = parsedTitle.first
        var title = parsedTitle.second
        // A title of one space counts as blank too, but longer whitespace does not.
        if (title == "" || title == " ") {
            title = getResourcesOf(source).getString(R.string.no_title_with_parentheses)
        }

        // Expand a multi-day event to multiple days
        val spacer = if (kind == 1 || kind == 2) endDay - startDay else 0
        // spacer is endDay - startDay only for kinds 1 and 2, and 0 otherwise, so only those kinds
        // produce one row per covered day.
        val startCal = Calendar.getInstance()
        startCal.timeInMillis = begin
        // Both keys come from the original begin and end, so every expanded row shares them.
        val MMD1 = callFormatDateKey(source, begin, allDayFlag)
        val MMD2 = callFormatDateKey(source, end, allDayFlag)

        // A negative spacer adds nothing and spacer 0 adds one row. startDay 100 with endDay 102
        // for kind 1 loops i = 0..2, giving three rows.
        if (spacer >= 0) {
            for (i in 0..spacer) {
                val repo = getScheduleRepositoryOf(source)
                // startCal moves forward a day per iteration, so each row shows its own date while
                // begin and end stay fixed.
                val displayDate = repo.formatPaddedDate(startCal)
                // Kinds 0 and 4 build the same key. Kind 3 uses the event key with 6 for all-day
                // and 7 for timed events. Other kinds key on the row's date, with 6 or 7 on the
                // first day and 5 on continuation days.
                val sortKey = when (kind) {
                    0 -> ScheduleUtil2.buildSortKey(startDay, endDay, begin, allDayFlag == 1, rankPriority, title, true)
                    4 -> ScheduleUtil2.buildSortKey(startDay, endDay, begin, allDayFlag == 1, rankPriority, title, true)
                    3 -> ScheduleUtil2.buildEventSortKey(startDay, endDay, allDayFlag == 1, if (allDayFlag == 1) 6 else 7, MMD1, rankPriority, title)
                    else -> ScheduleUtil2.formatDateWithIndex(displayDate, if (i == 0) {
                        if (allDayFlag == 1)
                            6
                        else
                            7
                    } else {
                        5
                    })
                }

            // Kind 3 shows no time and kind 4 uses the all-day form with allDayEnd. The inputs do
            // not change per day, so every row gets the same text.
            val timeRange = when (kind) {
                3 -> ""
                4 -> repo.formatAllDayRange(begin, end, allDayFlag, allDayEnd)
                else -> repo.formatTimeRange(begin, end, allDayFlag)
            }


                var tzline: String? = null
                // The line is built only for timed events whose zone differs from defaultTimezone,
                // including when defaultTimezone is null.
                if (allDayFlag == 0 && timezone != null && timezone != defaultTimezone) {
                    val tz = TimeZone.getTimeZone(timezone)
                    val cal = Calendar.getInstance(tz)
                    cal.timeInMillis = begin
                    var thattime = formatFullDateTime(getContextOf(source), cal)
                    // When begin equals end, only a single time is shown.
                    if (begin != end) {
                        cal.timeInMillis = end
                        thattime = thattime + " ~ " + formatFullDateTime(getContextOf(source), cal)
                    }
                    // rawOffset excludes daylight saving, and the hour conversion truncates. So
                    // -18000000 ms shows as GMT-5, and a +5:30 zone shows as GMT+5.
                    val tzHourDiff = TimeUnit.HOURS.convert(tz.rawOffset.toLong(), TimeUnit.MILLISECONDS)
                    tzline = thattime + " (" + "GMT" +
                            (if (tzHourDiff < 0) tzHourDiff.toString() else "+$tzHourDiff") +
                            " " + tz.displayName + ")"
                }

                // The color is resolved per row from colorLookup, with fallbackValue passed along.
                result.add(
                    ListItemSchedule(
                        eventId,
                        rankPriority,
                        title,
                        location,
                        timeRange,
                        repeatText,
                        memo,
                        checked,
                        notificationOffsets,
                        false,
                        rank,
                        colorLookup.resolveValue(eventId, fallbackValue),
                        extra,
                        allDayFlag,
                        begin,
                        end,
                        -1,
                        sortKey,
                        1,
                        displayDate,
                        startDay,
                        endDay,
                        MMD1,
                        MMD2,
                        tzline,
                    )
                )

                // Move to the next day
                startCal.add(Calendar.DATE, 1)
            }
        }
    }
}
