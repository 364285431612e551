/*
 * Builds a single ListItemSchedule for one event in build(), treating all times as not all-day. It
 * checks whether the event id is listed in excludedIds and takes a date-range string, Julian day
 * indices and date keys from the repository. It combines these with a repeat summary and a sort
 * key, and the result is returned rather than added to a list.
 */
package app.calendar

import my.frank.model.ListItemSchedule
import my.frank.schedule.common.util.ScheduleUtil2

class ScheduleItemBuilder(
    private val excludedIds: String?,
    private val id: Long,
    private val source: ScheduleDataSource,
    private val startMillis: Long,
    private val timeZone: String?,
    private val beginMillis: Long,
    private val endMillis: Long,
    private val rule: String?,
    private val itemType: Int,
    private val title: String?,
    private val memo: String?,
    private val location: String?,
    private val color: Int,
) {

    fun build(): ListItemSchedule {
        // Determine exception
        val isException = excludedIds != null && excludedIds.split(";").contains(id.toString())

        // Time metadata
        val repo = getScheduleRepositoryOf(source)
        // The 0 argument marks the range as not all-day, matching the other 0 flags in this
        // method.
        val dateString = repo.formatEventRange(id,startMillis, 0, timeZone)
        val startJulian = repo.toJulianDay(beginMillis)
        val endJulian = repo.toJulianDay(endMillis)
        val MMD1 = callFormatDateKey(source, beginMillis, 0)
        val MMD2 = callFormatDateKey(source, endMillis, 0)

        // Determine whether repeat condition
        val hasRepeatRule = rule == null
        // hasRepeatRule holds rule == null, so normalizedRepeat is true only when there is no rule
        // and the id is excluded.
        val normalizedRepeat = hasRepeatRule && isException

        // Summary
        val repeatSummary = callGetRepeatSummary(source, rule, id, 0)
        // The key is built as not all-day, with title and memo in the two text positions.
        val sortTag = ScheduleUtil2.buildSortKey(startJulian, endJulian, beginMillis, false, title, memo, true)
        val sortDate = repo.formatDashDateMillis(beginMillis)

        return ListItemSchedule(
            itemType,
            title,
            memo,
            null,
            dateString,
            repeatSummary,
            null,
            normalizedRepeat,
            location,
            false,
            700,
            color,
            null,
            0,
            beginMillis,
            endMillis,
            -1,
            sortTag,
            1,
            sortDate,
            MMD1,
            MMD2
        )
    }
}
