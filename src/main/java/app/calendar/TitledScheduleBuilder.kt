/*
 * Builds one ListItemSchedule from an explicit title, tag and time span, treating the span as not
 * all-day. build() picks a display title, summarises only the FREQ, UNTIL and BYDAY parts of the
 * rule, and formats the reminder offsets. It then chooses the sort key and time text by kind,
 * using the same tag for both the sort key and the item.
 */
package app.calendar

import my.Frank.R
import my.frank.model.ListItemSchedule
import my.frank.schedule.common.util.ScheduleUtil2

/**
 * Builder for schedule items using a custom title.
 */
class TitledScheduleBuilder(
    private val title: String?,
    private val source: ScheduleDataSource,
    private val begin: Long,
    private val end: Long,
    private val rule: String?,
    private val offsets: String?,
    private val kind: Int,
    private val tag: String,
    private val allDayEnd: Long,
    private val itemType: Int,
    private val checked: Boolean,
    private val rank: Int,
) {
    fun build(): ListItemSchedule {
        // Both null and empty titles fall back to the localized untitled text.
        val displayTitle = if (title.isNullOrEmpty()) {
            getResourcesOf(source).getString(R.string.no_title_with_parentheses)
        } else {
            title
        }
        val startMMD = callFormatDateKey(source, begin, 0)
        val endMMD = callFormatDateKey(source, end, 0)

        var repeatSummary: String? = null
        // Keys other than FREQ, UNTIL and BYDAY are ignored, and interval is always passed as
        // null. freqPart stays null when the rule has no FREQ and is passed on as null.
        if (rule != null) {
            var freqPart: String? = null
            var untilPart: String? = null
            var bydayPart: String? = null
            for (part in rule.split(";")) {
                when (part.split("=")[0]) {
                    "FREQ" -> freqPart = part
                    "UNTIL" -> untilPart = part
                    "BYDAY" -> bydayPart = part
                }
            }
            repeatSummary = getScheduleRepositoryOf(source).describeRruleDetails(
                freqPart,
                null,
                untilPart,
                bydayPart,
                begin,
                0
            )
        }

        // A null offsets string leaves the reminder text null.
        val reminderText = offsets?.let {
            getScheduleRepositoryOf(source).formatNotificationOffsets(it)
        }

        val repo = getScheduleRepositoryOf(source)
        val startIndex = repo.toJulianDay(begin)
        val endIndex = repo.toJulianDay(end)
        // The condition reduces to kind 3 or 5, which get the event-style key with index 7. All
        // other kinds get the general key.
        val sortTag = if (kind != 0 && (kind == 3 || kind == 5)) {
            ScheduleUtil2.buildEventSortKey(startIndex, endIndex, false, 7, startMMD, tag, displayTitle)
        } else {
            ScheduleUtil2.buildSortKey(startIndex, endIndex, begin, false, tag, displayTitle, true)
        }

        // Only kind 4 uses the all-day range form, which takes allDayEnd. All other kinds use the
        // plain timed range.
        val timeRange = when (kind) {
            4 -> repo.formatAllDayRange(begin, end, 0, allDayEnd)
            else -> repo.formatTimeRange(begin, end, 0)
        }
        val displayDate = repo.formatDashDateMillis(begin)

        // tag fills the second slot here and is also the tag inside sortTag, so items with the
        // same tag group consistently.
        return ListItemSchedule(
            itemType,
            tag,
            displayTitle,
            null,
            timeRange,
            repeatSummary,
            null,
            checked,
            reminderText,
           false,

            700,
            rank,
            null,
            0,
            begin,
            end,
            -1,
            sortTag,
            1,
            displayDate,
            startMMD,
            endMMD
        )
    }
}
