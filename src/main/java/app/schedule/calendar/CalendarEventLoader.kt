/*
 * Turns calendar data into list items for a schedule list. loadEventsForDate and loadMonthItems
 * get days from buildDates and then call putItemsAsync2 over the same range. Each event becomes an
 * ItemDailyEvent, with its description text split from an attachment part. loadMonthItems flattens
 * a date range into typed rows (0 date header, 1 event, 2 blank) and reports the row index of a
 * target date. The remaining helpers count days, months or weeks from fixed base dates, and
 * createCalendarForOffset goes the other way, from an offset to a Calendar.
 */
package app.schedule.calendar

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import app.calendar.model.DayListFormItem
import app.calendar.model.ItemDailyHeader
import app.calendar.model.ItemDayList
import app.calendar3.DateTextFormatter
import app.calendar3.calendarToLocalDate
import app.calendar3.formatCalendarIso
import app.calendar3.formatLunarYearMonth
import app.calendar3.getMinCalendar
import app.calendar3.minLocalDate
import app.calendar3.getStartOfWeekLocal
import app.drive.upload.AttachmentManager
import calendar.event.DateUtils
import calendar.model.DayInfoForMonthly
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import my.Frank.R
import my.frank.schedule.common.util.buildDates
import my.frank.schedule.common.util.putItemsAsync2
import my.frank.schedule.dayList.model.ItemDailyEvent
import my.frank.schedule.edit.model.AttachFileInfo
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoUnit
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections

/**
 * Holds no state; every function takes its Context and Calendars as arguments.
 */
object CalendarEventLoader {

    /**
     * Create a Calendar object for a given month or week offset
     */
    fun createCalendarForOffset(isMonth: Boolean, offset: Int): Calendar {
        // The offset counts from getMinCalendar's calendar, so offset 0 returns that base
        // unchanged in month mode.
        val calendar = getMinCalendar()
        if (isMonth) {
            calendar.add(Calendar.MONTH, offset)
        } else {
            calendar.add(Calendar.WEEK_OF_YEAR, offset)
            // Moves to the Saturday of the shifted week; which Saturday that is depends on the
            // Calendar's first-day-of-week setting.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY)
        }
        return calendar
    }

    /**
     * Load events for the day of the given calendar.
     */
    suspend fun loadEventsForDate(
        context: Context,
        calendar: Calendar,
    ): List<ItemDailyEvent> {
        val attachmentManager = AttachmentManager(context)
        val resultEventList = ArrayList<ItemDailyEvent>()

        // Fallback colour for events whose eventColor is null.
        val defaultEventColor = ResourcesCompat.getColor(
            context.resources,
            R.color.default_event_color,
            null
        )
        val dateString = formatCalendarIso(calendar)
        // The clone leaves the caller's calendar untouched; the end bound is 23:59 on the same
        // day, with seconds left as they were.
        val endOfTheDay = calendar.clone() as Calendar
        endOfTheDay.set(Calendar.HOUR_OF_DAY, 23)
        endOfTheDay.set(Calendar.MINUTE, 59)

        val eventDayList =
            buildDates(context, calendar, endOfTheDay)
        // Runs over the same day list and range before the events are read below, with
        // displayFlags 1.
        putItemsAsync2(context, eventDayList, calendar, endOfTheDay, displayFlags = 1)
        // Only the first built day is read because the range covers one day; with no day the
        // result is an empty list.
        val matchingDay = eventDayList.firstOrNull()
        if (matchingDay != null) {
            matchingDay.eventList?.forEach { itemEvent ->
                if (itemEvent == null) return@forEach
                var description: String? = null
                var attachments: List<AttachFileInfo>? = null
                // Without a description, both description and attachments stay null; otherwise the
                // trimmed first part becomes the text and the second part is parsed into
                // attachments.
                itemEvent.description?.let { desc ->
                    val parts = attachmentManager.splitDescription(desc)
                    description = parts.first.trim()
                    attachments = attachmentManager.parseAttachments(parts.second)
                }
                // hasNotification falls back to false, and a non-numeric notification string
                // becomes null through toIntOrNull.
                val eventItem = ItemDailyEvent(
                    eventId = itemEvent.eventId,
                    priority = itemEvent.priorityString,
                    priorityColor = DateTextFormatter(context).priorityColor(itemEvent.priorityString),
                    title = itemEvent.title,
                    eventColor = itemEvent.eventColor ?: defaultEventColor,
                    date = dateString,
                    dateTimeString = DateTextFormatter(context).formatTimeRange(
                        itemEvent.begin,
                        itemEvent.end,
                        if (itemEvent.isAllDay) 1 else 0
                    ),
                    isAllDay = itemEvent.isAllDay,
                    checked = itemEvent.checked,
                    begin = itemEvent.begin,
                    end = itemEvent.end,
                    rrule = itemEvent.rrule,
                    location = itemEvent.location,
                    description = description,
                    hasNotification = itemEvent.hasAlarmForGoogleCalendar ?: false,
                    timezoneId = itemEvent.timezoneId,
                    calendarAccountCategory = itemEvent.calendarAccountCategory,
                    haveAttendees = itemEvent.haveAttendees,
                    isOrganizer = itemEvent.isOrganizer,
                    organizer = itemEvent.organizer,
                    ownerAccount = itemEvent.ownerAccount,
                    repeatTextForAnniversary = itemEvent.repeatTextForAnniversary,
                    alarmTextForAnniversary = itemEvent.alarmTextForAnniversary,
                    notificationValueForLocalCalendar = itemEvent.notificationListForAACalendar?.toIntOrNull(),
                    attachments = attachments
                )

                resultEventList.add(eventItem)
            }
        }
        return resultEventList
    }

    /**
     * Builds the page for one day with an empty event list; isToday compares the day with the
     * current time through DateUtils.isSameDay.
     */
    fun createCalendarPage(context: Context, calendarCurrent: Calendar, isMonth: Boolean): DayListFormItem {
        val listOfDayItems = ArrayList<ItemDayList>()

        val dateString: String = formatCalendarIso(calendarCurrent)
        val rightNow = Calendar.getInstance()
        val isSameDay = DateUtils.isSameDay(rightNow, calendarCurrent)

        // Add a date item (type 0) to list
        listOfDayItems.add(
            ItemDayList(
                0, ItemDailyHeader(
                    dateString, DateTextFormatter(context).formatDateWithWeekday(context, dateString, false),
                    formatLunarYearMonth(calendarCurrent, isYear = isMonth), isSameDay
                )
            )
        )

        // Determine weekend status
        val dayOfWeek = calendarCurrent[Calendar.DAY_OF_WEEK]
        // dayType encoding: Sunday gives 2, Saturday 1 and any other weekday 0.
        val isWeekend = when (dayOfWeek) {
            Calendar.SUNDAY -> 2
            Calendar.SATURDAY -> 1
            else -> 0
        }
        // Day of month, so the 7th gives dayString "7".
        val date = calendarCurrent[Calendar.DATE]

        return DayListFormItem(
            date = dateString,
            dayString = date.toString(),
            isToday = isSameDay,
            dayType = isWeekend,
            events = ArrayList()
        )
    }

    /**
     * Counts whole days from minLocalDate; for example, minLocalDate plus 10 days gives 10.
     */
    fun daysFromToday(compareLocalDate: LocalDate): Int {
        // Negative for dates before minLocalDate.
        return ChronoUnit.DAYS.between(minLocalDate, compareLocalDate).toInt()
    }

    /**
     * Returns the rows plus the index of the target date's header row. The index stays 0 when
     * targetCalendar is null or never matched, and it is shifted by one when a leading blank is
     * added.
     */
    suspend fun loadMonthItems(
        context: Context,
        startCalendar: Calendar,
        endCalendar: Calendar,
        isMonth: Boolean,
        addLeadingBlank: Boolean,
        addTrailingBlank: Boolean,
        targetCalendar: Calendar? = null
    ): Pair<List<ItemDayList>, Int> =
        withContext(Dispatchers.Default) {
            val attachmentManager = AttachmentManager(context)
            
            // All adds happen in this coroutine after the awaits, so rows follow date order and
            // then event order.
            val resultDayList = Collections.synchronizedList(ArrayList<ItemDayList>())
            val defaultEventColor = ResourcesCompat.getColor(
                context.resources,
                R.color.default_event_color,
                null
            )
            var todayIndex = 0

            // With a target, buildDates also receives the target's year and month.
            val eventDayList = if (targetCalendar != null) { // get phase month and add to resultDayList
                buildDates(
                    context,
                    startCalendar,
                    endCalendar,
                    targetCalendar[Calendar.YEAR],
                    targetCalendar[Calendar.MONTH]
                )
            } else {
                buildDates(context, startCalendar, endCalendar)
            }
            putItemsAsync2(context, eventDayList, startCalendar, endCalendar, displayFlags = 1)
            val rightNow = Calendar.getInstance()
            val todayString = formatCalendarIso(rightNow)
            val calendarUnit = startCalendar.clone() as Calendar
            // An empty day list produces no date rows, only the optional blanks.
            if (eventDayList.isNotEmpty()) {
                // i walks eventDayList while calendarUnit walks every date, and i advances only on
                // a date match; matching therefore needs eventDayList in the same ascending date
                // order.
                var i = 0
                // The end is inclusive and compared in milliseconds: a start at 00:00 on the 1st
                // and an end at 00:00 on the 3rd give three dates.
                while (calendarUnit.timeInMillis <= endCalendar.timeInMillis) {
                    val dateString: String = formatCalendarIso(calendarUnit)
                    var isWeekend = false
                    val matchingDay: DayInfoForMonthly = eventDayList[i]
                    // The header's display text starts empty and is filled in after the loop body,
                    // once the holiday flag is known.
                    val dateItem = ItemDailyHeader(
                        dateString, "",
                        formatLunarYearMonth(calendarUnit, isYear = isMonth),
                        todayString == dateString
                    )
                    // type 0: date header
                    resultDayList.add(ItemDayList(0, dateItem))
                    if (targetCalendar != null) {
                        if (matchingDay.date == formatCalendarIso(targetCalendar)) {
                            // This is the index of the header just added for the target date.
                            todayIndex = resultDayList.size - 1
                        }
                    }
                    if (matchingDay.date == dateString) {
                        // Each event is mapped in its own async child; awaitAll returns the
                        // results in list order, so event order is kept and null events are
                        // dropped.
                        val deferredList = matchingDay.eventList.map { itemEvent ->
                            async {
                                if (itemEvent == null) return@async null
                                // Starts as the raw text and is replaced only when the description
                                // is split.
                                var description = itemEvent.description
                                var attachments: List<AttachFileInfo>? = null
                                itemEvent.description?.let { desc ->
                                    val parts = attachmentManager.splitDescription(desc)
                                    description = parts.first.trim()
                                    attachments = attachmentManager.parseAttachments(parts.second)
                                }
                                // type 1: event
                                ItemDayList(
                                    1,
                                    ItemDailyEvent(
                                        eventId = itemEvent.eventId,
                                        priority = itemEvent.priorityString,
                                        priorityColor = DateTextFormatter(context).priorityColor(itemEvent.priorityString),
                                        title = itemEvent.title,
                                        eventColor = itemEvent.eventColor ?: defaultEventColor,
                                        date = matchingDay.date,
                                        dateTimeString = DateTextFormatter(context).formatTimeRange(
                                            itemEvent.begin, itemEvent.end,
                                            if (itemEvent.isAllDay) 1 else 0
                                        ),
                                        isAllDay = itemEvent.isAllDay,
                                        checked = itemEvent.checked,
                                        begin = itemEvent.begin,
                                        end = itemEvent.end,
                                        rrule = itemEvent.rrule,
                                        location = itemEvent.location,
                                        description = description,
                                        hasNotification = itemEvent.hasAlarmForGoogleCalendar
                                            ?: false,
                                        timezoneId = itemEvent.timezoneId,
                                        calendarAccountCategory = itemEvent.calendarAccountCategory,
                                        haveAttendees = itemEvent.haveAttendees,
                                        isOrganizer = itemEvent.isOrganizer,
                                        organizer = itemEvent.organizer,
                                        ownerAccount = itemEvent.ownerAccount,
                                        repeatTextForAnniversary = itemEvent.repeatTextForAnniversary,
                                        alarmTextForAnniversary = itemEvent.alarmTextForAnniversary,
                                        notificationValueForLocalCalendar = itemEvent.notificationListForAACalendar?.toIntOrNull(),
                                        attachments = attachments
                                    )
                                )
                            }
                        }
                        deferredList.awaitAll().filterNotNull().forEach { resultDayList.add(it) }
                        // Dates with no matching day entry keep false, so they are formatted as
                        // non-holidays.
                        isWeekend = matchingDay.containsOffDayHoliday
                        i++
                    }
                    // Changes the header object already in the list, in place.
                    dateItem.dateString = DateTextFormatter(context).formatDateWithWeekday(context, dateString, isWeekend)
                    calendarUnit.add(Calendar.DATE, 1)
                }
            }

            // type 2: blank
            if (addLeadingBlank) {
                // The blank inserted at index 0 pushes every row down by one, so a target header
                // at 5 becomes 6; a target that was not found goes from 0 to 1.
                todayIndex += 1
                resultDayList.add(0, ItemDayList(2, null))
            }
            if (addTrailingBlank) {
                // The trailing blank always goes after the last row.
                resultDayList.add(ItemDayList(2, null))
            }
            Pair(resultDayList, todayIndex)
        }

    /**
     * Get months from now
     */
    fun monthsFromToday(compareLocalDate: LocalDate): Int =
        ChronoUnit.MONTHS.between(minLocalDate, compareLocalDate).toInt()

    /**
     * Counts only complete months from minLocalDate, so a date on Feb 28 counted from Jan 31 adds
     * 0 months.
     */
    fun monthsFromCalendar(compareCalendar: Calendar): Int =
        monthsFromToday(calendarToLocalDate(compareCalendar))

    /**
     * Get weeks from the week start of year 1800 to a date
     */
    fun weeksFromStart(context: Context, compareLocalDate: LocalDate): Int {
        // The current time of day is kept.
        val weekStartCalendar = Calendar.getInstance()
        // get the weekStart of year 1800
        weekStartCalendar.set(1800, Calendar.JANUARY, 1)
        // The week start comes from getStartOfWeekLocal with the context, so the base, and with it
        // every count, depends on that context's week setting.
        val firstWeekday = getStartOfWeekLocal(context, weekStartCalendar)

        // Whole weeks only: 13 days after the base gives 1, and dates before the base give
        // negative values.
        return ChronoUnit.WEEKS.between(firstWeekday, compareLocalDate).toInt()
    }

    /**
     * Converts the Calendar with calendarToLocalDate, then counts from the same base as
     * weeksFromStart.
     */
    fun weeksFromCalendar(context: Context, compareCalendar: Calendar): Int {
        return weeksFromStart(context, calendarToLocalDate(compareCalendar))
    }

}
