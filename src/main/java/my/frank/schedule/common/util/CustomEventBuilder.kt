/*
 * Builds a monthly schedule item for a custom event. It takes the priority from the full title and
 * the duration from the start and end millis, then hands everything to
 * ScheduleUtil2.createEventInfo.
 */
package my.frank.schedule.common.util

import android.content.Context
import app.drive.upload.AttachmentManager
import calendarutil.getDuration
import calendarutil.toPriority
import app.calendar.draw.ScheduleItemForMonthly
import java.util.Calendar
import kotlin.jvm.internal.Ref

internal suspend fun customEventBuilder(
    activity: Context,
    attachmentManager: AttachmentManager,
    startTimeCalendar: Calendar,
    endTimeCalendar: Calendar,
    startTimeMillis: Long,
    endTimeMillis: Long,
    eventId: Int,
    title: String,
    titleWithoutPriority: Ref.ObjectRef<String>,
    priorityTagColor: Int,
    startRow: Int,
    endRow: Int,
    row: Int,

    eventHasAlarm: Boolean,

    eventHasAttendees: Boolean,
    inLeft: Boolean,
    location: String,
    organizer: String,
    color: Int,
    eventStatus: Int
): ScheduleItemForMonthly {
    val priority: Int = title.toPriority()
    // Column index 0 is passed here, whereas the detail loader passes its own column index.
    val dur: Int = startTimeMillis.getDuration(endTimeMillis, 0)
    // The single color fills both the tag color and the inner color, while customColor and
    // dayIndex stay null; the title without priority is read from the shared reference at call
    // time.
    return ScheduleUtil2.createEventInfo(
        activity, attachmentManager, startTimeCalendar, endTimeCalendar, startTimeMillis, endTimeMillis,
        eventId, priority, title, titleWithoutPriority.element, priorityTagColor, dur,
        startRow, endRow, row, eventHasAlarm, eventHasAttendees, inLeft, location,
        null, null, null, 1, false, 1, null, null,
        organizer = organizer,
        tagColor = color,
        innerColor = color,
        customColor = null,
        dayIndex = null,
        eventStatus = eventStatus
    )
}
