/*
 * Builds a list entry for a recurring calendar event. It first splits the recurrence rule into
 * FREQ, INTERVAL, COUNT/UNTIL and BYDAY/BYMONTHDAY parts. Next it reads the event's reminders from
 * the Calendar provider into a multiline memo and splits a priority off the title. These are then
 * combined with the color, the repeat label, the date strings and a sort key taken from the first
 * and last occurrence. The recurrence text stays null when the rule has an unrecognised key or no
 * FREQ part.
 */
package app.calendar

import android.content.ContentResolver
import android.provider.CalendarContract
import app.calendar3.TitlePriorityParser
import app.data.TaskCheckedListItem
import my.Frank.R
import my.frank.model.ListItemSchedule
import my.frank.schedule.common.util.ScheduleUtil2

object RecurrenceScheduleBuilder {

    fun build(
        recurrence: String?,
        dataSource: ScheduleDataSource,
        firstEventStartMs: Long,
        allDay: Int,
        contentResolver: ContentResolver,
        eventID: Int,
        title: String,
        lastEventStartMs: Long,
        checkedItem: TaskCheckedListItem?,
        calendarName: String,
        eventLocation: String,
        description: String,
        begin: Int,
        colorSource: ColorLookup,
        calendarId: Int,
        eventTimeZone: String
    ): ListItemSchedule {
        val repo = getScheduleRepositoryOf(dataSource)
        val resources = getResourcesOf(dataSource)
        var recurrenceDetail: String? = null

        // Only the last token of each kind is kept. For example, "FREQ=WEEKLY;BYDAY=MO;COUNT=5"
        // sets freq, byClause and countOrUntil and leaves interval null.
        if (recurrence != null) {
            var interval: String? = null
            var countOrUntil: String? = null
            var byClause: String? = null
            var freq: String? = null
            var hasUnknown = false

            // A rule without ";" is split into a single token, so "FREQ=DAILY" alone still sets
            // freq.
            if (Regex(";").split(recurrence, 0).isNotEmpty()) {
                val tokens = Regex(";").split(recurrence, 0).toTypedArray()
                for (token in tokens) {
                    // The key is the text before the first "="; a token with no "=" is used whole
                    // as its key.
                    val key = Regex("=").split(token, 0).toTypedArray()[0]
                    when (key) {
                        "FREQ" -> freq = token
                        "UNTIL", "COUNT" -> countOrUntil = token
                        "BYMONTHDAY", "BYDAY" -> byClause = token
                        "INTERVAL" -> interval = token
                        "WKST" -> {}
                        else -> hasUnknown = true
                    }
                }
            } else if (Regex("=").split(recurrence, 0).size >= 2 &&
                "FREQ" == Regex("=").split(recurrence, 0).toTypedArray()[0]) {
                freq = recurrence
            } else {
                hasUnknown = true
            }

            // A single unknown key suppresses the whole text instead of only omitting that part;
            // WKST alone is ignored without doing so.
            if (!hasUnknown && freq != null) {
                recurrenceDetail = repo.buildRecurrenceText(freq, interval, countOrUntil, byClause, firstEventStartMs, allDay)
            }
        }

        var memo: String? = null
        // Rows come sorted by minutes ascending, so the memo lists the smallest offset first.
        val reminderCursor = contentResolver.query(
            CalendarContract.Reminders.CONTENT_URI,
            arrayOf("event_id", "minutes", "method"),
            "event_id=$eventID", null, "minutes ASC"
        )
        // use closes the cursor even if a column lookup throws, and a null cursor leaves memo
        // null.
        reminderCursor?.use {
            if (it.count > 0) {
                it.moveToFirst()
                val reminderBuilder = StringBuilder()
                var index = 0
                do {
                    val minutes = it.getInt(it.getColumnIndexOrThrow("minutes"))
                    val method = it.getInt(it.getColumnIndexOrThrow("method"))
                    // Split the reminder offset into weeks, days, hours and minutes
                    val minute = minutes % 60
                    val totalHours = minutes / 60
                    val hour = totalHours % 24
                    val totalDays = totalHours / 24
                    val day = totalDays % 7
                    val week = totalDays / 7
                    reminderBuilder.append(repo.formatReminder(week, day, hour, minute))
                    // Method 2 is the provider's email reminder method, so "(email)" is marked
                    // after that offset.
                    if (method == 2) reminderBuilder.append("(" + resources.getString(R.string.email) + ")")
                    // A newline is added between entries only, never after the last one.
                    if (index < it.count - 1) reminderBuilder.append("\n")
                    index++
                } while (it.moveToNext())
                if (reminderBuilder.isNotEmpty()) memo = reminderBuilder.toString()
            }
        }

        var (priority, displayTitle) = TitlePriorityParser.buildPriorityAndTitle(getContextOf(dataSource), title)
        // Only an empty or single-space title gets the placeholder; longer runs of spaces are
        // kept.
        if ("" == displayTitle || " " == displayTitle) displayTitle = resources.getString(R.string.no_title_with_parentheses)

        val dateStr = callFormatDateKey(dataSource, firstEventStartMs, allDay)
        val endDateStr = callFormatDateKey(dataSource, lastEventStartMs, allDay)
        // A missing checked item counts as unchecked.
        val checked = checkedItem != null && checkedItem.checked == 1
        val abbreviation = repo.buildRepeatLabel(firstEventStartMs, lastEventStartMs, allDay, eventLocation)
        val colorValue = colorSource.resolveValue(eventID, calendarId)
        val firstDayNumber = repo.toDayNumber(firstEventStartMs)
        val lastDayNumber = repo.toDayNumber(lastEventStartMs)

        // The sort key spans the day numbers from the first to the last occurrence.
        val date = ScheduleUtil2.buildSortKey(firstDayNumber, lastDayNumber, firstEventStartMs, allDay == 1, priority, displayTitle, true)
        val dayKey = repo.toKey(firstEventStartMs)

        return ListItemSchedule(
            eventID,
            priority,
            displayTitle,
            calendarName,
            abbreviation,
            recurrenceDetail,
            description,
            checked,
            memo,
            false,
            begin,
            colorValue,
            eventTimeZone,
            allDay,
            firstEventStartMs,
            lastEventStartMs,
            -1,
            date,
            1,
            dayKey,
            dateStr,
            endDateStr
        )
    }
}
