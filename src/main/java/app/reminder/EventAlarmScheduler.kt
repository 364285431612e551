/*
 * Builds reminder notifications from three sources and keeps the next reminder check scheduled
 * through WorkManager. Anniversary rows and local schedule rows come from the app database and
 * become NotificationItem values whose reminder falls on the reference Calendar's day. System
 * calendar provider events are read from its alert table at one exact alarm time.
 * getCurrentCalendarType decides which of the last two sources is consulted. The collect methods
 * filter items to the reference instant, the find methods take their earliest time, and
 * showNotifications posts the chosen items as one group and records them in a non-backup Room
 * table, with ids derived from event id and the category each source sets (0 provider, 1 local, 2
 * anniversary).
 */
package app.reminder

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.NotificationManager.IMPORTANCE_HIGH
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_NO_CREATE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.CalendarContract
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.anniversary.list.AnniversaryDates
import app.calendar3.TitlePriorityParser
import app.calendar3.clearTimeOfDay
import app.calendar3.daysBetweenMillis
import app.calendar3.formatCalendarIso
import app.calendar3.formatFullDateTime
import app.calendar3.formatMillisWithTime
import app.calendar3.formatRelativeCalendar
import app.calendar3.formatRelativeDate
import app.calendar3.getPriorityColorByCode
import app.calendar3.parseDateToCalendar
import app.calendar3.parseSimpleDate
import app.calendar3.toWeekdayCode
import app.data.ActiveEventNotification
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.Logger
import app.schedule.model.LunarCalendar
import my.Frank.R
import my.db.CalendarDatabase
import my.db.RoomDatabaseNonBackupData
import my.db.debug.RoomDatabaseDebug
import my.Frank.Frank
import my.frank.notification.model.NotificationItem
import my.frank.notification.service.EventNotificationBroadcastReceiver
import my.frank.notification.service.NotifyNotificationWorker
import my.frank.notification.service.ScheduleNextNotificationWorker
import my.frank.notification.view.DescriptionDialogActivity
import my.frank.notification.view.NotificationDialogActivity2
import my.frank.schedule.common.util.getCalendarColor
import my.frank.schedule.common.util.getCurrentCalendarType
import app.calendar.RecurrenceUtils
import app.calendar.hasRecord
import app.calendar.parseRule
import app.calendar.shouldSkip
import java.util.Calendar
import java.util.Collections
import java.util.TimeZone

/**
 * Holds no state of its own; every method works only from the Context and arguments it receives.
 */
class EventAlarmScheduler {

    /**
     * Reports whether a broadcast PendingIntent for EventNotificationBroadcastReceiver with
     * request code 8001 exists. FLAG_NO_CREATE makes getBroadcast return null instead of creating
     * one, so the check creates nothing.
     */
    fun isEventAlarmScheduled(context: Context): Boolean {
        val intent = Intent(context, EventNotificationBroadcastReceiver::class.java)
        return PendingIntent.getBroadcast(
            context,
            8001,
            intent,
            FLAG_IMMUTABLE or FLAG_NO_CREATE
        ) != null
    }
    /**
     * Gathers every item whose reminder time equals calendarStandard to the millisecond:
     * anniversary items always, local schedule items only when the current calendar type is 0.
     * Returns null rather than an empty list, so callers can treat null as nothing to show.
     */
    suspend fun collectDueNotifications(context: Context, calendarStandard: Calendar): List<NotificationItem>? {
        val notificationItems: MutableList<NotificationItem> = mutableListOf()
        val lunarTimelineDispalyItems =
            collectLunarNotificationsAt(context, calendarStandard)
        lunarTimelineDispalyItems?.let { notificationItems += it }

        // Any type other than 0 stops here, and the anniversary items collected above are still
        // returned.
        if (getCurrentCalendarType(context) != 0) {
            return notificationItems.ifEmpty { null }
        }

        val localTimelineDispalyItems = collectLocalNotificationsAt(context, calendarStandard)
        localTimelineDispalyItems?.let { notificationItems += it }

        return notificationItems.ifEmpty { null }
    }

    /**
     * Builds the explicit intent that opens the Frank activity for one event occurrence. Its
     * extras identify the event, its date and begin time, and the posted notification by
     * notificationId. showNotifications wraps it as each notification's content PendingIntent, and
     * startNotificationActivity starts it directly.
     */
    fun buildNotificationIntent(context: Context, eventId: Int, eventDate: String, eventBegin: Long, isAllDay: Boolean, calendarAccountCategory: Int, notificationId: Int): Intent {
        val intent = Intent(context.applicationContext, Frank::class.java).apply {
            putExtra("whereFromOutside", 3)
            putExtra("eventId", eventId)
            putExtra("eventBegin", eventBegin)
            putExtra("allDay", isAllDay)
            putExtra("dateOfNotificationDialogItem", eventDate)
            putExtra("calendarAccountCategory", calendarAccountCategory)
            putExtra("notificationId", notificationId)
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the activity forward
            // instead of stacking a new one on top of the task.
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
        return intent
    }

    /**
     * Provider alerts are read only when the current calendar type is 1. For any other type, the
     * empty list collapses to null at once.
     */
    suspend fun collectCalendarAlertItems(context: Context, calendarStandard: Calendar): List<NotificationItem>? {
        val notificationItems: MutableList<NotificationItem> = mutableListOf()

        if (getCurrentCalendarType(context) != 1) return notificationItems.ifEmpty { null }
        queryCalendarAlerts(context, calendarStandard)?.let { notificationItems += it }

        return notificationItems.ifEmpty { null }
    }
    /**
     * Finds the earliest reminder time among anniversary items and, for calendar type 0 only,
     * local items. Example: anniversary earliest 09:00 and local earliest 08:30 give 08:30. If one
     * side has none, the other is returned; when both are empty the result is null. Provider
     * alerts are not considered here.
     */
    suspend fun findNextAlarmTime(context: Context, calendarStandard: Calendar): Long? {
        var earliestTime: Long? = null

        findEarliestLunarEventTime(context, calendarStandard)?.let { lunarTime ->
            earliestTime = lunarTime
        }

        if (getCurrentCalendarType(context) != 0) return earliestTime

        findEarliestLocalEventTime(context, calendarStandard)?.let { localTime ->
            val current = earliestTime
            if (current == null || localTime < current) {
                earliestTime = localTime
            }
        }

        return earliestTime
    }

    /**
     * Returns the smallest notificationTimeInMillis among the anniversary items built for
     * calendarStandard's day. minByOrNull on an empty list makes the result null.
     */
    suspend fun findEarliestLunarEventTime(context: Context, calendarStandard: Calendar): Long? {
        val allEvents = queryLunarEventItems(context, calendarStandard)
        return allEvents.minByOrNull { it.notificationTimeInMillis }?.notificationTimeInMillis
    }

    /**
     * Same as the anniversary variant, but over local schedule items. Those are limited to
     * reminders from calendarStandard up to 23:59 of the current day, or to today's recurring
     * reminders.
     */
    suspend fun findEarliestLocalEventTime(context: Context, calendarStandard: Calendar): Long? {
        val allEvents = queryLocalEventItems(context, calendarStandard)
        return allEvents.minByOrNull { it.notificationTimeInMillis }?.notificationTimeInMillis
    }

    /**
     * Keeps only items whose reminder time equals calendarStandard exactly. The reference must
     * therefore carry the alarm's own millisecond value for anything to match.
     */
    private suspend fun collectLunarNotificationsAt(context: Context, calendarStandard: Calendar): List<NotificationItem>? {
        val targetTime = calendarStandard.timeInMillis
        val allEvents = queryLunarEventItems(context, calendarStandard)
        return allEvents.filter { it.notificationTimeInMillis == targetTime }.ifEmpty { null }
    }

    /**
     * Local counterpart of the exact-time filter above, with the same null-on-empty result.
     */
    private suspend fun collectLocalNotificationsAt(context: Context, calendarStandard: Calendar): List<NotificationItem>? {
        val targetTime = calendarStandard.timeInMillis
        val allEvents = queryLocalEventItems(context, calendarStandard)
        return allEvents.filter { it.notificationTimeInMillis == targetTime }.ifEmpty { null }
    }

    /**
     * Builds today's anniversary reminders from the rows returned by queryUpcomingAlarms. For each
     * row, the alarm day offset is turned into the event date it refers to. The date rule for the
     * row's category and dateState is then tested against it. A matching row yields one item at
     * today's date with the row's alarm hour and minute. Rows are tested in parallel async
     * children of this IO scope; awaiting them in creation order keeps the result in cursor order.
     */
    private suspend fun queryLunarEventItems(context: Context, calendarStandard: Calendar): List<NotificationItem> {
        return withContext(Dispatchers.IO) {
            val returnedList = mutableListOf<NotificationItem>()
            val resources = context.resources

            // The reference day at midnight. All date arithmetic below starts from a clone, so
            // this value stays the same for every row.
            val todayDate: Calendar = Calendar.getInstance().apply {
                timeInMillis = calendarStandard.timeInMillis
                clearTimeOfDay(this)
            }

            val colorForAnniversary = getPriorityColorByCode(context, "S")

            // A missing database instance or an empty cursor yields an empty list, never null.
            val cursor = CalendarDatabase.getInstance(context)?.queryUpcomingAlarms() ?: return@withContext returnedList

            if (cursor.count <= 0) {
                cursor.close()
                return@withContext returnedList
            }

            // One Deferred per row; a null result marks a row that produced no item.
            val deferreds = mutableListOf<Deferred<NotificationItem?>>()

            do {
                // All columns are copied into vals before the async block starts, because the
                // cursor moves on to the next row while earlier blocks are still running.
                val itemId = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                val calendarCategory = cursor.getInt(cursor.getColumnIndexOrThrow("calendarCategory"))
                val dateState = cursor.getInt(cursor.getColumnIndexOrThrow("dateState"))
                val date = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                val leapMonth = cursor.getInt(cursor.getColumnIndexOrThrow("leapMonth"))
                val eventSummary = cursor.getString(cursor.getColumnIndexOrThrow("text"))
                val alarmDay = cursor.getInt(cursor.getColumnIndexOrThrow("alarmDay"))
                val alarm = cursor.getString(cursor.getColumnIndexOrThrow("alarm"))

                // Rows whose alarmDay has no display offset are skipped. continue in a do-while
                // jumps to the moveToNext condition, so the loop still advances.
                val actualAlarmDay = AnniversaryDates.toDisplayOffset(alarmDay) ?: continue

                Logger.logger.tag("dhgoiwethowet").log("alarmDay: $alarmDay" + " actualAlarmDay: $actualAlarmDay")

                // The event date this reminder is for: the reference day shifted back by the
                // offset. Example: today 10 March with offset 3 gives 7 March; with offset -3 it
                // gives 13 March.
                val eventDate = todayDate.clone() as Calendar
                eventDate.add(Calendar.DATE, -actualAlarmDay)

                val eventId = itemId
                val isAllDay = true

                deferreds.add(async {
                    // A row for which AnniversaryDates.hasRecordOnDay reports true on eventDate
                    // produces no item.
                    if (AnniversaryDates.hasRecordOnDay(context, eventId, eventDate)) {
                        return@async null
                    }

                    var matches = false
                    // Category 0 uses solar dates. There, dateState 2 passes a full year/month/day
                    // (Calendar.MONTH is zero-based, hence the +1), 0 passes a month and day, and
                    // 1 passes a day of month. Category 1 uses lunar dates. Any other category or
                    // dateState leaves matches false.
                    when (calendarCategory) {
                        0 -> {
                            when (dateState) {
                                2 -> {
                                    val calendar = parseDateToCalendar(date)
                                    matches = AnniversaryDates.isDateDaysAgo(
                                        calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH) + 1,
                                        calendar.get(Calendar.DAY_OF_MONTH),
                                        actualAlarmDay
                                    )
                                }
                                0 -> {
                                    val (month, day) = AnniversaryDates.parseMonthDay(date)
                                    matches = AnniversaryDates.isMonthDayDaysAgo(month, day, actualAlarmDay)
                                }
                                1 -> {
                                    // date must parse as an Int here. A non-numeric value throws
                                    // NumberFormatException, which the await below rethrows.
                                    matches = AnniversaryDates.isDayOfMonthDaysAgo(date.toInt(), actualAlarmDay)
                                }
                            }
                        }
                        1 -> {
                            val lunarCalendar = LunarCalendar()
                            // The same solar day as eventDate, converted to the lunar calendar so
                            // it can be compared with the stored lunar date.
                            val theAlarmDayDate = todayDate.clone() as Calendar
                            theAlarmDayDate.add(Calendar.DATE, -actualAlarmDay)
                            val theAlarmDayLunarDate = LunarCalendar.fromSolarCalendar(theAlarmDayDate)

                            val (eventLunarYear, eventLunarMonth, eventLunarDay) = parseSimpleDate(date)
                            Logger.logger.tag("dhgoiwethowet").log(
                                "eventLunarYearMonthDay: $date" +
                                        " calendarTheAlarmDay: " + formatFullDateTime(context, theAlarmDayDate) +
                                        " theAlarmDayLunarDate: ${theAlarmDayLunarDate.year}-${theAlarmDayLunarDate.month}-${theAlarmDayLunarDate.day}" +
                                        " actualAlarmDay: $actualAlarmDay")

                            // Nothing matches while the alarm day's lunar year is earlier than the
                            // event's lunar year.
                            if (theAlarmDayLunarDate.year >= eventLunarYear) {
                                when (dateState) {
                                    2 -> {
                                        // For dateState 2, the stored lunar date and its leapMonth
                                        // flag are converted once to a solar date, which is then
                                        // tested like a solar full date.
                                        val solarStr = lunarCalendar.toSolarStringFromInt(eventLunarYear, eventLunarMonth, eventLunarDay, leapMonth)
                                        val calendar = parseDateToCalendar(solarStr)
                                        matches = AnniversaryDates.isDateDaysAgo(
                                            calendar.get(Calendar.YEAR),
                                            calendar.get(Calendar.MONTH) + 1,
                                            calendar.get(Calendar.DAY_OF_MONTH),
                                            actualAlarmDay
                                        )
                                    }
                                    0 -> {
                                        // Handles an event stored in a leap month. When the alarm
                                        // day's lunar year and month have a leap month, only a day
                                        // inside that leap month with the same month and day
                                        // matches. Otherwise the plain month and day are enough,
                                        // so the reminder still fires in years without that leap
                                        // month.
                                        if (leapMonth == 1) {
                                            val hasLeap = lunarCalendar.hasLeapMonthIn(theAlarmDayLunarDate.year, theAlarmDayLunarDate.month)
                                            matches = if (hasLeap) {
                                                theAlarmDayLunarDate.isLeap &&
                                                        theAlarmDayLunarDate.month == eventLunarMonth &&
                                                        theAlarmDayLunarDate.day == eventLunarDay
                                            } else {
                                                theAlarmDayLunarDate.month == eventLunarMonth &&
                                                        theAlarmDayLunarDate.day == eventLunarDay
                                            }
                                        } else {
                                            // A non-leap event never matches a day inside a leap
                                            // month, even when the month and day numbers are
                                            // equal.
                                            val isNormal = theAlarmDayLunarDate.isLeap == false
                                            matches = isNormal && theAlarmDayLunarDate.month == eventLunarMonth &&
                                                    theAlarmDayLunarDate.day == eventLunarDay

                                            Logger.logger.tag("dhgoiwethowet").log(
                                                "theAlarmDayLunarDate.month: " + theAlarmDayLunarDate.month +
                                                        " theAlarmDayLunarDate.day: " + theAlarmDayLunarDate.day +
                                                        ", eventLunarMonth: " + eventLunarMonth +
                                                        " eventLunarDay: " + eventLunarDay)
                                        }
                                    }
                                    // dateState 3 matches only days inside a leap month with the
                                    // same month and day.
                                    3 -> {
                                        matches =
                                            theAlarmDayLunarDate.isLeap && theAlarmDayLunarDate.month == eventLunarMonth && theAlarmDayLunarDate.day == eventLunarDay
                                    }
                                }
                            }
                        }
                    }

                    if (!matches) return@async null

                    // Times are compared as minutes since midnight. Example: an alarm at 09:30
                    // gives 570, and a reference of 10:00 gives 600, so the row is dropped; at
                    // exactly 09:30 the row is kept.
                    val (loadedHour, loadedMinute) = AnniversaryDates.parseTime(alarm)
                    val savedTimeMinutes = loadedHour * 60 + loadedMinute
                    val currentTimeMinutes = calendarStandard.get(Calendar.HOUR_OF_DAY) * 60 + calendarStandard.get(Calendar.MINUTE)

                    if (savedTimeMinutes < currentTimeMinutes) return@async null

                    // The item's reminder instant: the reference day at the stored hour and
                    // minute.
                    val scheduledAlarmTime = todayDate.clone() as Calendar
                    scheduledAlarmTime.set(Calendar.HOUR_OF_DAY, loadedHour)
                    scheduledAlarmTime.set(Calendar.MINUTE, loadedMinute)

                    // Negative while the anniversary is still ahead ("D - "), positive after it.
                    val daysSince = daysBetweenMillis(eventDate, todayDate)
                    // daysSince is the day count between eventDate and today, formatted as a D-day
                    // label for the summary line.
                    val dday = AnniversaryDates.formatDday(resources, daysSince)

                    // Anniversary items are always all-day, priority S, category 2, and coloured
                    // with the S priority colour. eventBegin is the event date, while
                    // notificationTimeInMillis falls on today.
                    NotificationItem(
                        notificationTimeInMillis = scheduledAlarmTime.timeInMillis,
                        eventTitle = eventSummary,
                        eventSummary = dday,
                        priority = "S",
                        eventId = eventId,
                        eventDate = formatCalendarIso(eventDate),
                        calendarAccountCategory = 2,
                        eventColor = colorForAnniversary,
                        eventBegin = eventDate.timeInMillis,
                        isAllDay = isAllDay,
                        location = null,
                        description = null
                    )
                })
            } while (cursor.moveToNext())

            // Children use only values copied from the cursor. Results are collected in creation
            // order, and the cursor is closed once every child has been awaited.
            deferreds.forEach { it.await()?.let { item -> returnedList.add(item) } }

            cursor.close()
            returnedList
        }
    }

    /**
     * Builds today's local schedule reminders. The SQL selection keeps one-time rows whose
     * reminder falls between calendarStandard and 23:59 of the current day. It also keeps
     * recurring rows with no end, or with an end whose reminder is not before calendarStandard.
     * One-time events become one item at dtstart minus the offset; recurring events become one
     * item today when the rule's weekday matches.
     */
    private suspend fun queryLocalEventItems(context: Context, calendarStandard: Calendar): List<NotificationItem> {
        return withContext(Dispatchers.IO) {
            // Synchronized because several child coroutines add to it at the same time.
            val returnedList = Collections.synchronizedList(mutableListOf<NotificationItem>())
            val resources = context.resources

            // Unlike the anniversary query, today's date here comes from the device clock, not
            // from calendarStandard.
            val todayDate: Calendar = Calendar.getInstance().apply { clearTimeOfDay(this) }

            val calendarEndTime = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
            }

            val calendarColor = getCalendarColor(context)
            // notificationList is cast to an integer count of minutes, and multiplying by 60000
            // turns it into milliseconds. Example: dtstart 15:00 with notificationList 30 gives a
            // reminder at 14:30. The row is kept only if 14:30 lies between calendarStandard and
            // calendarEndTime.
            val selection = "notificationList IS NOT NULL AND " +
                    "(" +
                    "(rrule IS NULL AND " +
                    "${calendarStandard.timeInMillis}" +
                    " <= (dtstart - CAST(notificationList AS INTEGER) * 60000) AND (dtstart - CAST(notificationList AS INTEGER) * 60000) <= " +
                    "${calendarEndTime.timeInMillis}" +
                    ") OR (rrule IS NOT NULL AND    (       endDateTimeForReference IS NULL OR        (endDateTimeForReference IS NOT NULL AND            " +
                    "${calendarStandard.timeInMillis}" +
                    " <= (endDateTimeForReference - CAST(notificationList AS INTEGER) * 60000)       )   ))" +
                    ")" //It could be repeat infinitely.

            Logger.logger.tag("sdfgsdfgetg").log("local selection: " + selection)

            val cursor = CalendarDatabase.getInstance(context)?.getSchedules(selection) ?: return@withContext returnedList

            // use closes the cursor on both normal and exceptional exit. return@use on an empty
            // cursor skips straight to returning the empty list.
            cursor.use { c ->
                Logger.logger.tag("sdfgsdfgetg").log("local count: " + c.count)
                if (c.count <= 0) return@use

                val jobs = mutableListOf<Job>()
                do {
                    // Columns are copied into vals before launch, because the cursor keeps moving
                    // while the children run.
                    val eventId = c.getInt(c.getColumnIndexOrThrow("id"))
                    val alarmSetting = c.getInt(c.getColumnIndexOrThrow("notificationList"))

                    // checkedList holds semicolon-separated occurrence begin times in
                    // milliseconds; empty and non-digit tokens are dropped. Example: "100;;x;200"
                    // gives [100, 200], and a NULL column gives null.
                    val checkedList = if (c.isNull(c.getColumnIndexOrThrow("checkedList"))) null else
                        c.getString(c.getColumnIndexOrThrow("checkedList"))?.split(";")
                            ?.filter { it.isNotEmpty() && it.all(Char::isDigit) }?.map { it.toLong() }

                    val eventDtStart = c.getLong(c.getColumnIndexOrThrow("dtstart"))

                    val rrule = if (c.isNull(c.getColumnIndexOrThrow("rrule"))) null else c.getString(c.getColumnIndexOrThrow("rrule"))

                    val title = if (c.isNull(c.getColumnIndexOrThrow("title"))) null else c.getString(c.getColumnIndexOrThrow("title"))
                    // A null or empty title falls back to the no-title string resource.
                    val eventTitle = if (title.isNullOrEmpty()) resources.getString(R.string.no_title_with_parentheses) else title
                    val priority = if (c.isNull(c.getColumnIndexOrThrow("priority"))) null else c.getString(c.getColumnIndexOrThrow("priority"))

                    // The first occurrence's start, in the device time zone.
                    val eventDate = Calendar.getInstance().apply { timeInMillis = eventDtStart }

                    jobs.add(launch {
                        if (rrule == null) {
                            // One-time events first pass through RecurrenceUtils.shouldSkip; a
                            // true result yields no item.
                            if (RecurrenceUtils.shouldSkip(context, eventId, eventDtStart, false, 1)) return@launch

                            val someTime = Calendar.getInstance().apply {
                                timeInMillis = eventDtStart
                                add(Calendar.MINUTE, -alarmSetting)
                            }
                            val notificationTimeInMillis = someTime.timeInMillis

                            val notificationItem = NotificationItem(
                                notificationTimeInMillis = notificationTimeInMillis,
                                eventTitle = eventTitle,
                                eventSummary = formatRelativeCalendar(context, eventDate),
                                priority = priority,
                                eventId = eventId,
                                eventDate = formatCalendarIso(eventDate),
                                calendarAccountCategory = 1,
                                eventColor = calendarColor,
                                eventBegin = eventDate.timeInMillis,
                                isAllDay = false,
                                location = null,
                                description = null
                            )

                            returnedList.add(notificationItem)
                        } else {
                            // The reminder instant of the first occurrence. Comparing its day with
                            // dtstart's day shows whether the reminder offset moves the alarm onto
                            // another day.
                            val someTime = Calendar.getInstance().apply {
                                timeInMillis = eventDtStart
                                add(Calendar.MINUTE, -alarmSetting)
                            }
                            // Nonzero when the offset crosses midnight, for example an event at
                            // 00:30 with a 60-minute reminder.
                            val daysBetweenTimeAndDTStart = daysBetweenMillis(eventDate, someTime)

                            // The rule's comma-separated weekday list is shifted by that day
                            // count, so it names the days the reminders fall on rather than the
                            // days the events start.
                            val freqDates = run {
                                val dates = RecurrenceUtils.parseRule(rrule).dates?.split(",")
                                if (daysBetweenTimeAndDTStart == 0) dates
                                else dates?.map { computeWeekdayName(it, daysBetweenTimeAndDTStart) }
                            }

                            // A recurring event yields an item only when calendarStandard's
                            // weekday is among those reminder days. A rule without dates yields
                            // nothing, because the null comparison is not true.
                            if (freqDates?.contains(toWeekdayCode(calendarStandard.get(Calendar.DAY_OF_WEEK))) == true) {
                                // A copy of todayDate is moved to this occurrence's begin
                                val eventDateOnSameDay = todayDate.clone() as Calendar
                                eventDateOnSameDay.set(Calendar.HOUR_OF_DAY, eventDate.get(Calendar.HOUR_OF_DAY))
                                eventDateOnSameDay.set(Calendar.MINUTE, eventDate.get(Calendar.MINUTE))
                                eventDateOnSameDay.add(Calendar.DATE, -daysBetweenTimeAndDTStart)

                                // Occurrences whose begin time is listed in checkedList are left
                                // out.
                                if (checkedList == null || !checkedList.contains(eventDateOnSameDay.timeInMillis)) {
                                    val hour = calendarStandard.get(Calendar.HOUR_OF_DAY)
                                    val minute = calendarStandard.get(Calendar.MINUTE)
                                    val nyuHour = someTime.get(Calendar.HOUR_OF_DAY)
                                    val nyuMinute = someTime.get(Calendar.MINUTE)

                                    // The reminder must not be earlier than calendarStandard's
                                    // hour and minute; the same minute still counts. Example:
                                    // reference 14:30 and reminder 14:30 keep the item, while
                                    // reference 14:31 drops it.
                                    if (hour < nyuHour || (hour == nyuHour && minute <= nyuMinute)) {
                                        // Today at the reminder's hour and minute. This is the
                                        // value the exact-match filter compares with
                                        // calendarStandard.
                                        val notificationTimeInMillis0 = (todayDate.clone() as Calendar).apply {
                                            clearTimeOfDay(this)
                                            set(Calendar.HOUR_OF_DAY, someTime.get(Calendar.HOUR_OF_DAY))
                                            set(Calendar.MINUTE, someTime.get(Calendar.MINUTE))
                                        }.timeInMillis

                                        val notificationItem = NotificationItem(
                                            notificationTimeInMillis = notificationTimeInMillis0,
                                            eventTitle = eventTitle,
                                            eventSummary = formatRelativeCalendar(context, eventDateOnSameDay),
                                            priority = priority,
                                            eventId = eventId,
                                            eventDate = formatCalendarIso(eventDateOnSameDay),
                                            calendarAccountCategory = 1,
                                            eventColor = calendarColor,
                                            eventBegin = eventDateOnSameDay.timeInMillis,
                                            isAllDay = false,
                                            location = null,
                                            description = null
                                        )

                                        returnedList.add(notificationItem)
                                    }
                                }
                            }
                        }
                    })
                } while (c.moveToNext())

                // Waits for every child, so returnedList is complete before it is returned. Its
                // order follows completion, not cursor order.
                jobs.joinAll()
            }

            returnedList
        }
    }

    /**
     * Reads system calendar alerts whose ALARM_TIME equals calendarStandard exactly. The
     * instance-joined alerts URI gives each row the event's begin, colour, title, location and
     * description. Rows for which RecurrenceUtils.hasRecord reports true are skipped. The rest are
     * built in child coroutines that split the title into priority and text. Returns null when
     * nothing is left; the provider query needs the READ_CALENDAR permission.
     */
    suspend fun queryCalendarAlerts(context: Context, calendarStandard: Calendar): List<NotificationItem>? {
        return withContext(Dispatchers.IO) {
            val returnedList = Collections.synchronizedList(mutableListOf<NotificationItem>())
            val cursor = context.contentResolver.query(
                CalendarContract.CalendarAlerts.CONTENT_URI_BY_INSTANCE, null,
                CalendarContract.CalendarAlerts.ALARM_TIME + " = " + calendarStandard.timeInMillis,
                null, null
            )

            if (cursor != null) {
                if (cursor.count > 0) {
                    // A fresh query cursor sits before its first row, so it is moved onto row 0
                    // before the do-while reads it.
                    cursor.moveToFirst()
                    val jobs = mutableListOf<Job>()

                    do {
                        val eventId = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.EVENT_ID))
                        val eventBegin = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.BEGIN))
                        val isAllDay = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.ALL_DAY))

                        // Colour falls back from the event colour to the display colour to the
                        // calendar colour, taking the first non-null column.
                        val eventColor = (if (cursor.isNull(cursor.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.EVENT_COLOR))) null else cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.EVENT_COLOR)))
                            ?: (if (cursor.isNull(cursor.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.DISPLAY_COLOR))) null else cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.DISPLAY_COLOR)))
                            ?: cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.CALENDAR_COLOR))

                        val eventLocation = if (cursor.isNull(cursor.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.EVENT_LOCATION))) null else cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.EVENT_LOCATION))
                        val eventDescription = if (cursor.isNull(cursor.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.DESCRIPTION))) null else cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.DESCRIPTION))

                        val eventDate = Calendar.getInstance()

                        // The provider stores all-day events as starting at UTC midnight.
                        // Formatting them in UTC keeps their date from shifting to a neighbouring
                        // day in other time zones.
                        if (isAllDay == 1) eventDate.timeZone = TimeZone.getTimeZone("UTC")
                        eventDate.timeInMillis = eventBegin

                        // continue in the do-while goes to moveToNext, so a skipped row still
                        // advances the cursor.
                        if (RecurrenceUtils.hasRecord(context, eventId, formatCalendarIso(eventDate), isAllDay == 1, 0)) continue

                        val notificationTimeInMillis = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.ALARM_TIME))
                        val titleCoarse = if (cursor.isNull(cursor.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.TITLE))) null else cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.CalendarAlerts.TITLE))

                        // Only title parsing and summary formatting run in the child; every cursor
                        // read happens above, on the loop.
                        jobs.add(launch {
                            val (priority, title) = TitlePriorityParser.buildPriorityAndTitle(context, titleCoarse)
                            val eventSummary =
                                if (isAllDay == 1) {
                                    context.resources.getString(R.string.all_day)
                                } else {
                                    formatRelativeDate(context, eventBegin)
                                }
                            // Only alerts firing exactly at the requested time are kept
                            if (notificationTimeInMillis == calendarStandard.timeInMillis) {
                                val notificationItem = NotificationItem(
                                    notificationTimeInMillis = notificationTimeInMillis,
                                    eventTitle = title,
                                    eventSummary = eventSummary,
                                    priority = priority,
                                    eventId = eventId,
                                    eventDate = formatCalendarIso(eventDate),
                                    calendarAccountCategory = 0,
                                    eventColor = eventColor,
                                    eventBegin = eventBegin,
                                    isAllDay = isAllDay == 1,
                                    location = eventLocation,
                                    description = eventDescription
                                )

                                returnedList.add(notificationItem)
                            }
                        })
                    } while (cursor.moveToNext())

                    jobs.joinAll()
                }
                // Closed after joinAll, and only when the query returned a cursor. A null cursor
                // leaves the list empty, which becomes null below.
                cursor.close()
            }

            returnedList.ifEmpty { null }
        }
    }
    /**
     * Enqueues the scheduling worker from the current time only when isEventAlarmScheduled finds
     * no existing broadcast PendingIntent.
     */
    fun ensureAlarmScheduled(context: Context) {
        if (!isEventAlarmScheduled(context)) {
            enqueueScheduleNextWorker(context, Calendar.getInstance())
        }
    }
    /**
     * Cancels the AlarmManager alarm held by the receiver's broadcast PendingIntent with request
     * code 8002, if that PendingIntent exists. It then always enqueues the scheduling worker from
     * the current time.
     */
    fun rescheduleAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val intent = Intent(context, EventNotificationBroadcastReceiver::class.java)

        PendingIntent.getBroadcast(
            context,
            8002,
            intent,
            FLAG_IMMUTABLE or FLAG_NO_CREATE
        )?.let {
            alarmManager.cancel(it)
        }

        enqueueScheduleNextWorker(context, Calendar.getInstance())
    }
    /**
     * Posts one notification per item plus a group summary, and mirrors the items into the
     * non-backup Room table. Nothing is posted when POST_NOTIFICATIONS is not granted, when the
     * enableAlarm preference (default true) is off, or when the list is empty. Ids come from
     * makeNotificationId, so posting the same event and category again replaces its earlier
     * notification.
     */
    fun showNotifications(context: Context, notificationItems: List<NotificationItem>) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val isEnabled = sharedPrefs.getBoolean("enableAlarm", true)

        if (!isEnabled) return
        if (notificationItems.isEmpty()) return

        val resources = context.resources
        val channelId = "channel_id_notification"
        val notificationChannelGroup = "my.Frank.EVENT_NOTIFICATION"
        val notifManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist from API 26. Creating a channel with an existing id again does not change
        // its importance, so a change to importance here reaches only devices where the channel is
        // new.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = resources.getString(R.string.reminder)
            val importance = IMPORTANCE_HIGH
            val mChannel = NotificationChannel(channelId, channelName, importance)
            notifManager.createNotificationChannel(mChannel)
        }

        val notifiBuilders: MutableList<NotificationCompat.Builder> = mutableListOf()

        // Builders are kept in the same order as notificationItems, and the posting loop below
        // pairs them by index. Priority codes S to E pick matching icons; null or any other code
        // gets the default calendar icon.
        notificationItems.forEachIndexed { _, notificationItem ->
            val iconId = when (notificationItem.priority) {
                "S" -> R.drawable.calendar_priority_s
                "A" -> R.drawable.calendar_priority_a
                "B" -> R.drawable.calendar_priority_b
                "C" -> R.drawable.calendar_priority_c
                "D" -> R.drawable.calendar_priority_d
                "E" -> R.drawable.calendar_priority_e
                else -> R.drawable.aa_calendar2
            }

            val eventSummary = notificationItem.eventSummary

            val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(iconId)
                .setColor(getPriorityColorByCode(context, notificationItem.priority))
                .setContentTitle(notificationItem.eventTitle).setContentText(eventSummary)
                .setGroup(notificationChannelGroup)

            // The location action opens a geo: query for the encoded location text. Request code
            // segment 1 keeps it apart from the same event's content intent (segment 0) and
            // description action (segment 2).
            if (!notificationItem.location.isNullOrEmpty()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=${Uri.encode(notificationItem.location)}"))
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    makePendingRequestCode(notificationItem.eventId, notificationItem.calendarAccountCategory, 1),
                    intent,
                    FLAG_IMMUTABLE or FLAG_UPDATE_CURRENT
                )
                builder.addAction(R.drawable.location2, resources.getString(R.string.location), pendingIntent)
                    .let { notificationItem.location }
            }

            // The description action opens DescriptionDialogActivity with the description text as
            // an extra.
            if (!notificationItem.description.isNullOrEmpty()) {
                val intent = Intent(context, DescriptionDialogActivity::class.java).apply {
                    putExtra("description", notificationItem.description)
                }
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    makePendingRequestCode(notificationItem.eventId, notificationItem.calendarAccountCategory, 2),
                    intent,
                    FLAG_IMMUTABLE or FLAG_UPDATE_CURRENT
                )
                builder.addAction(R.drawable.note2, resources.getString(R.string.description), pendingIntent)
            }

            notifiBuilders.add(builder)
        }

        // Tapping the group summary opens NotificationDialogActivity2.
        val groupPendingIntent = PendingIntent.getActivity(
            context, 0,
            Intent(context, NotificationDialogActivity2::class.java),
            FLAG_IMMUTABLE or FLAG_UPDATE_CURRENT
        )

        val notifi = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.aa_calendar2)
            .setGroup(notificationChannelGroup)
            .setGroupSummary(true)
            .setContentIntent(groupPendingIntent)
            .build()

        // Stored rows of notifications no longer shown in this group (dismissed or cleared) are
        // deleted before the new set is recorded. activeNotifications needs API 23.
        val existingNotifications = notifManager.activeNotifications
        // Ids of the notifications still shown in this app's event group, found by reading the
        // group name out of each groupKey.
        val eventNotificationIds = existingNotifications.filter {
            parseNotificationGroup(it.groupKey) == notificationChannelGroup
        }.map { it.id }

        // Rows whose notification id is no longer active are deleted before the new rows are
        // inserted at the end.
        RoomDatabaseNonBackupData.getDatabase(context).getEventDao().deleteNotIn(eventNotificationIds)

        val activeRows = mutableListOf<ActiveEventNotification>()

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            val notificationManagerCompat = NotificationManagerCompat.from(context)

            // Each item gets a table row, a content intent carrying its notificationId, and a
            // notify call. An item already shown under the same id is replaced.
            for (i in notifiBuilders.indices) {
                val item = notificationItems[i]
                val notificationId = makeNotificationId(item.eventId, item.calendarAccountCategory)
                activeRows.add(ActiveEventNotification(
                    notificationId = notificationId, notificationTimeInMillis = item.notificationTimeInMillis,
                    eventTitle = item.eventTitle, eventSummary = item.eventSummary,
                    priority = item.priority, eventId = item.eventId,
                    eventDate = item.eventDate, calendarAccountCategory = item.calendarAccountCategory,
                    eventColor = item.eventColor, eventBegin = item.eventBegin,
                    allDay = item.isAllDay, location = item.location,
                    description = item.description
                ))

                val builder = notifiBuilders[i]
                val intent = buildNotificationIntent(context, item.eventId, item.eventDate, item.eventBegin, item.isAllDay, item.calendarAccountCategory, notificationId)

                builder.setContentIntent(PendingIntent.getActivity(context, makePendingRequestCode(item.eventId, item.calendarAccountCategory, 0), intent,
                    FLAG_IMMUTABLE or FLAG_UPDATE_CURRENT))

                notificationManagerCompat.notify(notificationId, builder.build())
            }

            // The summary is posted after the children, under its fixed id 199999999.
            notificationManagerCompat.notify(199999999, notifi)
        }

        // activeRows stays empty when the permission check above fails, so insertAll then writes
        // no rows.
        RoomDatabaseNonBackupData.getDatabase(context).getEventDao().insertAll(activeRows)
    }
    /**
     * Opens directly the same screen that a notification's content intent opens.
     */
    fun startNotificationActivity(context: Context, eventId: Int, eventDate: String, eventBegin: Long, isAllDay: Boolean, calendarAccountCategory: Int, notificationId: Int) {
        val intent = buildNotificationIntent(context, eventId, eventDate, eventBegin, isAllDay, calendarAccountCategory, notificationId)
        context.startActivity(intent)
    }
    /**
     * Enqueues NotifyNotificationWorker as unique work named notifyNotification, with the reminder
     * time and event type as input. APPEND_OR_REPLACE adds the request after any pending work of
     * that name, and starts a new chain if the existing one failed or was cancelled. The debug row
     * is written in a detached coroutine, so it may land before or after the enqueue.
     */
    fun scheduleNotifyNotification(context: Context, notificationTimeInMillis: Long, eventType: Int) {
        val inputData = Data.Builder()
            .putLong("notificationTime", notificationTimeInMillis)
            .putInt("notificationEventType", eventType)
            .build()
        val request = OneTimeWorkRequest.Builder(NotifyNotificationWorker::class.java)
            .setInputData(inputData)
            .build()

        CoroutineScope(Dispatchers.Default).launch {
            RoomDatabaseDebug.getDatabase(context).getDebugDao().insertItem("startNotifyNotificationWorker() notificationTime: $notificationTimeInMillis" +
                " currentTime: ${formatMillisWithTime(context, notificationTimeInMillis)}")
        }
        WorkManager.getInstance(context)
            .enqueueUniqueWork("notifyNotification", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
    }
    /**
     * Enqueues ScheduleNextNotificationWorker with calendarStandard as its start time. It uses the
     * unique name scheduleNextNotification with the same append-or-replace policy, so successive
     * requests run one after another.
     */
    fun enqueueScheduleNextWorker(context: Context, calendarStandard: Calendar) {
        Logger.logger.tag("sdfgsdfgetg").log("startScheduleNextNotificationWorker() calendarStandard: " + formatFullDateTime(context, calendarStandard))
        val data = Data.Builder()
            .putLong("startDateTimeInMillis", calendarStandard.timeInMillis)
            .build()
        val request = OneTimeWorkRequest.Builder(ScheduleNextNotificationWorker::class.java)
            .setInputData(data)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork("scheduleNextNotification", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
    }
    /**
     * Shifts a two-letter weekday by a day count and returns toWeekdayCode of the shifted number,
     * counting SU as 1. Any name other than SU to FR, including SA, maps to 7. Kotlin's % keeps
     * the sign, so the shift stays in -6..6 and one wrap fixes the range. Example: TU (3) with -1
     * gives 2; SA (7) with 1 gives 8, which wraps to 1.
     */
    private fun computeWeekdayName(weekdayName: String, daysBetweenTimeAndDTStart: Int): String {
        val weekdayCode = when (weekdayName) {
            "SU" -> 1
            "MO" -> 2
            "TU" -> 3
            "WE" -> 4
            "TH" -> 5
            "FR" -> 6
            else -> 7
        }

        val newWeekdayCode = weekdayCode + (daysBetweenTimeAndDTStart % 7)
        val newWeekdayCode2 = when {
            newWeekdayCode > 7 -> newWeekdayCode - 7
            newWeekdayCode < 1 -> newWeekdayCode + 7
            else -> newWeekdayCode
        }

        return toWeekdayCode(newWeekdayCode2)
    }
    // Notification id: 100000000 + eventId * 10 + calendar account category
    private fun makeNotificationId(eventId: Int, calendarAccountCategory: Int): Int {
        // Ids stay distinct only while calendarAccountCategory is 0 to 9. Example: eventId 42 with
        // category 1 gives 100000421.
        return eventId * 10 + 100000000 + calendarAccountCategory
    }
    // Request code: 100000000 + eventId * 100 + calendar account category * 10 + action segment
    private fun makePendingRequestCode(eventId: Int, calendarAccountCategory: Int, segment: Int): Int {
        // Example: eventId 42, category 1 and segment 2 give 100004212. Codes stay distinct only
        // while category and segment are each 0 to 9.
        return eventId * 100 + 100000000 + calendarAccountCategory * 10 + segment
    }
    /**
     * Returns the text after the last "g:" marker, or the whole key when it has none. Example: a
     * key ending in g:my.Frank.EVENT_NOTIFICATION yields my.Frank.EVENT_NOTIFICATION.
     */
    fun parseNotificationGroup(rawGroupKey: String): String {
        return rawGroupKey.split("g:").last()
    }

    companion object
}
