/*
 * Turns one anniversary occurrence, fixed by the calendar instant, into at most one
 * ListItemSchedule appended to the caller's list. load() first asks CalendarDatabase whether this
 * eventId is marked done at that instant, and stops there for kind 4. Otherwise it derives a
 * one-day Julian index, date keys and a kind-dependent sort key, then builds the item.
 */
package app.calendar

import my.Frank.R
import my.db.CalendarDatabase
import my.frank.model.ListItemSchedule
import my.frank.schedule.common.util.ScheduleUtil2

import java.util.Calendar

/**
 * list belongs to the caller and is mutated in place. calendar supplies both the millisecond
 * instant and the year/month/day fields, so it must already be set to the occurrence.
 */
class AnniversaryScheduleLoader(
    private val source: ScheduleDataSource,
    private val eventId: Int,
    private val calendar: Calendar,
    private val kind: Int,
    private val title: String?,
    private val date: String,
    private val list: MutableList<ListItemSchedule>,
    private val location: String?,
    private val memo: String?,
    private val rank: Int,
) {

    fun load() {
        // Check if this anniversary occurrence has been marked as done
        val mydb = CalendarDatabase.getDatabase(getContextOf(source))
        // A null database gives a null cursor, and the elvis below then treats the occurrence as
        // not checked.
        val cursor = mydb?.getAnniversaryCheckedByDate(eventId, calendar.timeInMillis)
        // checked is true when at least one row matches this eventId and instant.
        val checked = cursor?.use {
            val hasRows = it.count > 0
            it.close()
            hasRows
        } ?: false

        // Skip occurrences already marked as done when kind is 4
        if (kind == 4 && checked) return

        var title = title
        // Only an empty string is replaced, so a null title reaches the item unchanged.
        if (title == "") {
            title = getResourcesOf(source).getString(R.string.no_title_with_parentheses)
        }
        val beginTime = calendar.timeInMillis
        val repo = getScheduleRepositoryOf(source)
        // Calendar.MONTH is zero-based, hence the +1: month index 2 is passed as 3.
        val startIndex = repo.toJulianDayNumber(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DATE)
        )
        val endIndex = startIndex // Anniversaries are treated as single-day items
        // The end instant equals the begin instant, so MMD1 and MMD2 come out identical.
        val endTime = calendar.timeInMillis
        val MMD1 = callFormatDateKey(source, beginTime, 1)
        val MMD2 = callFormatDateKey(source, endTime, 1)

        // Kinds 3 and 5 get the event-style key with all-day true, and kind 0 gets the general
        // key. Any other kind falls back to the date string passed into the constructor, with
        // index 4.
        val sortKey = when (kind) {
            3, 5 -> ScheduleUtil2.buildEventSortKey(startIndex, endIndex, true, 4, MMD1, "S", title)
            0 -> ScheduleUtil2.buildSortKey(startIndex, endIndex, beginTime, true, "S", title, true)
            else -> ScheduleUtil2.formatDateWithIndex(date, 4)
        }
        val summaryText = getResourcesOf(source).getString(R.string.anniversary)
        val displayDate = repo.formatDashDateMillis(beginTime)

        // checked is forwarded so that, for kinds other than 4, a done occurrence is still listed,
        // carrying its flag.
        list.add(
            ListItemSchedule(
                eventId,
                "S",
                title,
                null,
                summaryText,
                location,
                null,
                checked,
                memo,
                false,
                -1,
                rank,
                null,

                1,
                beginTime,
                endTime,
                -2,
                sortKey,
                1,
                displayDate,
                0,
                0,
                MMD1,
                MMD2,
                null
            )
        )
    }
}
