/*
 * Assembles a monthly schedule item for one calendar-provider event occurrence by combining
 * provider values with locally stored settings. Colors are resolved only when dataSource holds 1;
 * otherwise the event and calendar colors reach createEventInfo as null. The title is split into
 * priority text and plain title, and the checked record for this occurrence supplies the status
 * and a custom color. The provider's attendee table is queried only when the caller reports
 * attendee data, and the collected values go to ScheduleUtil2.createEventInfo with the computed
 * duration and alarm flag.
 */
package my.frank.schedule.common.util

import android.content.ContentResolver
import android.content.Context
import android.provider.CalendarContract
import app.drive.upload.AttachmentManager
import app.calendar3.TitlePriorityParser
import calendarutil.getDuration
import calendarutil.toPriority
import app.calendar.draw.ScheduleItemForMonthly
import my.Frank.R
import my.db.RoomDatabaseNonBackupData
import my.db.SettingDatabase
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * Load event information based on event id
 */
internal suspend fun eventDetailLoader(
    dataSource: Ref.IntRef,
    activity: Context,
    eventId: Int,
    calendarEventColor: Int,
    calendarId: Int,
    calendarColor: Int,
    exceptionTitle: String,
    beginTime: Long,
    hasAttendeeData: Int,
    cr: ContentResolver,
    attachmentManager: AttachmentManager,
    startTimeCalendar: Calendar,
    endTimeCalendar: Calendar,
    endTime: Long,
    indexOfColumn: Int,
    startRow: Int,
    endRow: Int,
    row: Int,
    exceptionAllDay: Boolean,
    isExceptionEvent: Boolean,
    inLeft: Boolean,
    hiddenColorAccess: String,
    exceptionTimeZone: String,
    exceptionDescription: String,
    exceptionOrganizer: String,
    exceptionStatus: Int,
    ownerAccount: String?,
    accessLevel: String?,
    hasAlarm: Int?
): ScheduleItemForMonthly {
    var eventColor: Int? = null
    var calendarColorValue: Int? = null
    if (dataSource.element == 1) {
        eventColor = calendarEventColor
        val nonData = RoomDatabaseNonBackupData.getInstance(activity)
        // Only the first stored setting for this event id is used; its custom color replaces the
        // provider event color only when hasCustomColor is 1.
        val eventColorSetting = nonData.checkedEventDao2().getByEventId(eventId).firstOrNull()
        var customEventColor: Int? = null
        var hasCustomEventColor = false
        if (eventColorSetting != null) {
            customEventColor = eventColorSetting.customColor
            hasCustomEventColor = eventColorSetting.hasCustomColor == 1
        }
        if (hasCustomEventColor) {
            eventColor = customEventColor
        }

        //show calendar color
        val dao = SettingDatabase.getInstance(activity)
        calendarColorValue = calendarColor
        if (dao != null) {
            val calendarSetting = dao.getShowCalendar(calendarId)
            // A stored calendar setting overrides the provider calendar color only when its
            // hasCustomColor column equals 1; any non-null cursor is closed afterwards, whether or
            // not it was read.
            if (calendarSetting != null && calendarSetting.count > 0) {
                val hasCustomColor =
                    calendarSetting.getInt(calendarSetting.getColumnIndexOrThrow("hasCustomColor")) ==1
                if (hasCustomColor) calendarColorValue =
                    calendarSetting.getInt(calendarSetting.getColumnIndexOrThrow("calendarColor"))
            }
            calendarSetting?.close()
        }
    }


    //show titleWithoutPriority without priority string
    val parseTitlePriority= TitlePriorityParser.parse(
        activity, exceptionTitle
    )
    val priorityString = parseTitlePriority.first
    var titleWithoutPriority = parseTitlePriority.second
    // If nothing is left once the priority part is removed, the title falls back to a localized
    // no-title string.
    if (titleWithoutPriority.isEmpty()) {
        titleWithoutPriority = activity.resources.getString(R.string.no_title_with_parentheses)
    }
    val checkedItem = RoomDatabaseNonBackupData.getInstance(
        activity
    ).checkedEventDao2().getByEventIdAndBeginTime(
        eventId, beginTime
    )

    var eventStatus = 0
    // This color comes from the record for this event id and begin time, so it belongs to one
    // occurrence and is separate from the event-wide color resolved above.
    var customEventColor: Int? = null


    if (checkedItem != null) {
        eventStatus = checkedItem.checked
        customEventColor = checkedItem.customColor
    }

    //whether the event has attendees
    var eventHasAttendees = false

    // Any row in the attendee table for this event marks it as having attendees; a null cursor
    // leaves the flag false, and use closes the cursor.
    if (hasAttendeeData != 0) {
        cr.query(
            CalendarContract.Attendees.CONTENT_URI,
            null,
            CalendarContract.Attendees.EVENT_ID + " = " + eventId,
            null,
            null
        )?.apply {
            use {
                if (count > 0) {
                    eventHasAttendees = true
                }
            }
        }
    }
    val dur = beginTime.getDuration(
        endTime, indexOfColumn
    )

    //event has alarm
    val eventHasAlarm = hasAlarm == 1
    // A null hasAlarm or any value other than 1 means no alarm; indexOfColumn and hasAttendeeData
    // are also passed through to createEventInfo.
    return ScheduleUtil2.createEventInfo(
        activity,
        attachmentManager, startTimeCalendar, endTimeCalendar, beginTime, endTime,
        eventId, priorityString.toPriority(), priorityString, titleWithoutPriority,
        eventStatus, dur,
        startRow, endRow, row, exceptionAllDay, isExceptionEvent,
        inLeft, hiddenColorAccess, exceptionTimeZone,
        exceptionDescription, exceptionOrganizer, 0,
        eventHasAttendees, exceptionStatus, ownerAccount,
        accessLevel, eventHasAlarm, null,
        calendarColorValue, eventColor, customEventColor,
        indexOfColumn, hasAttendeeData
    )
}
