/*
 * Holds one event as shown in the monthly view. Alongside its display flags, it carries string
 * sort keys, recurrence, location, alarm, attendee and account data.
 */
package app.calendar.draw

/**
 * Equality, hashCode and copy cover every constructor field, including the vars begin, end,
 * rawDayLength and displayDayLength. Changing any of them after the item is stored in a hashed set
 * or map also changes its hash.
 */
data class ScheduleItemForMonthly(
    val eventId: Int,
    val priorityIndex: Int,
    val priorityString: String?,
    val title: String,
    val isAllDay: Boolean,
    var begin: Long,
    var end: Long,
    val beginForSort: String,
    val endForSort: String,
    val isCurrentDateEvent: Boolean,
    val hasBackgroundBox: Boolean,

    val rrule: String?,
    val description:String?,
    val location:String?,
    val timezoneId:String?,
    val hasAlarmForGoogleCalendar:Boolean?,
    val notificationListForAACalendar: String?,
    val calendarAccountCategory: Int,
    val haveAttendees:Boolean,
    val isOrganizer: Int,
    val organizer:String?,
    val ownerAccount:String?,
    val eventColor:Int?=null,
    val checked:Boolean = false,

    var rawDayLength:Int = 1,
    var displayDayLength: Int = 1,//* displayDayLength 在构造后被修改
    val repeatTextForAnniversary:String? = null,
    val alarmTextForAnniversary:String? = null,

    val hasAttachments:Boolean = false,
    val isOffDayHoliday:Boolean = false,
    val dateIndexRange: IntRange? = null,
)
