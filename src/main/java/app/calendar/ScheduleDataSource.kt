/*
 * Builds the lists of schedule rows that the calendar screens show, and opens the editor for a
 * tapped row. getSchedules and getSchedulesForRange choose between two sources: the app's own
 * CalendarDatabase and the Android calendar provider. Each loader first adds holidays and
 * anniversaries. It then turns cursor rows into ListItemSchedule objects on Dispatchers.IO,
 * building them concurrently with async or launch into one shared list. The range loaders then
 * sort the list and, for some category values, insert date header rows plus leading and trailing
 * 'since' and 'until' rows. editSchedule picks the anniversary, task or event editor; for a
 * repeating provider event it first asks which instances to change, stores the answer in
 * repeatEditMode, and openEventEdit copies that into the intent.
 */
package app.calendar

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.provider.CalendarContract
import android.text.format.DateUtils
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.anniversary.list.AnniversaryItemLoader
import app.cursor.CursorColumnCache
import java.util.Calendar
import java.util.Collections
import java.util.TimeZone
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import my.Frank.R
import my.db.CalendarDatabase
import my.db.RoomDatabaseNonBackupData
import my.frank.BaseCalendarActivity
import my.frank.anniversary.view.AddAnniversaryMaterial
import my.frank.model.ListItemSchedule
import my.frank.schedule.common.util.makeSortKey
import my.frank.AddTaskMaterial
import app.schedule.data.ScheduleRepository
import app.calendar3.DateTextFormatter
import app.calendar3.clearTimeOfDay
import app.calendar3.createAddScheduleIntent
import app.calendar3.parseDateToCalendar

/**
 * Keeps only a Context and builds every helper from it lazily, so constructing the class does no
 * work. The public loaders are suspend functions and move their own work onto Dispatchers.IO.
 */
internal class ScheduleDataSource(private val context: Context) {
    /**
     * Despite its name this holds a DateTextFormatter, which supplies the Julian day numbers,
     * dash-formatted dates, header texts and repeat descriptions used throughout the loaders.
     */
    private val scheduleRepository by lazy { DateTextFormatter(context) }
    private val resources: Resources by lazy { context.resources }
    /**
     * Holds a ScheduleRepository; only getSearchMode is read from it, to choose between a text
     * search over all dates and a range load.
     */
    private val settingsHelper by lazy { ScheduleRepository(context) }
    /**
     * Private preferences file named "preference"; editSchedule reads its currentCalendar key to
     * decide whether a task row opens the task editor or a calendar provider event.
     */
    private val sharedPreferences: SharedPreferences by lazy { context.getSharedPreferences("preference", Context.MODE_PRIVATE) }

    /**
     * Picks the source by infoType: 1 reads the calendar provider, and any other value reads the
     * app database. Search mode 0 runs a text search over all dates and ignores the day range,
     * categoryPosition and the id list. Any other mode loads the given range, narrowed by
     * searchText and the id list, with categoryPosition deciding checked-item filtering and header
     * rows.
     */
    suspend fun getSchedules(
        infoType: Int, calendarDayStartMillis: Long, calendarDayEndMillis: Long, searchText: String?,
        categoryPosition: Int, arrayListEventIdForQuery: ArrayList<Int>?
    ): List<ListItemSchedule> {
        if (infoType == 1) {
            return if (settingsHelper.getSearchMode() == 0) {
                searchCalendarEvents(searchText)
            } else {
                // The false and the two zeros turn off the incomplete-task exclusion, so the
                // incomplete-task days computed inside the loader never reach the query.
                loadCalendarEvents(calendarDayStartMillis, calendarDayEndMillis, false, 0L, 0L, categoryPosition, searchText, arrayListEventIdForQuery)
            }
        } else {
            return if (settingsHelper.getSearchMode() == 0) {
                searchSchedules(searchText)
            } else {
                // categoryPosition lands in the parameter that loadEventSchedules calls infoType,
                // so the values 1, 2 and 4 control headers and checked filtering there.
                loadEventSchedules(calendarDayStartMillis, calendarDayEndMillis, false, 0L, 0L, categoryPosition, searchText, arrayListEventIdForQuery)
            }
        }
    }

    /**
     * Range load for grid views with no search text and no id filter, so both loaders also add
     * holidays and anniversaries. gridType 0 reads the app database, 1 reads the calendar
     * provider, and any other value returns an empty list without touching either source.
     */
    suspend fun getSchedulesForRange(
        gridType: Int,
        rangeStartMillis: Long,
        rangeEndMillis: Long,
        isIncompleteTaskInPast: Boolean,
        incompleteTaskStartDate: Long,
        incompleteTaskEndDate: Long,
        categoryPosition: Int
    ): List<ListItemSchedule> {
        return when (gridType) {
            0 ->
                loadEventSchedules(
                    rangeStartMillis, rangeEndMillis, isIncompleteTaskInPast,
                    incompleteTaskStartDate, incompleteTaskEndDate, categoryPosition, null, null
                )
            1 ->
                loadCalendarEvents(
                    rangeStartMillis, rangeEndMillis, isIncompleteTaskInPast,
                    incompleteTaskStartDate, incompleteTaskEndDate, categoryPosition, null, null
                )
            else -> ArrayList()
        }
    }

    companion object

    /**
     * Shared between editSchedule and openEventEdit: 0 means only this instance, 1 the following
     * instances, 2 all instances, and -1 that no repeat choice applies. editSchedule sets it
     * directly or through the dialog's choice listener, and openEventEdit reads it when it builds
     * the intent, so it must be set before each edit opens.
     */
    private var repeatEditMode: Int = 0

    /**
     * Starts the schedule editor in modify mode for a calendar provider event and waits for its
     * result under requestCodeEdit. Its only caller is editSchedule, which has already adjusted
     * the all-day end time passed in as endMillis.
     */
    private fun openEventEdit(
        eventId: Int, startMillis: Long,
        isUndefinedPrecedingRepeatEvent: Boolean, accessLevel: Int,
        syncId: String?, schedulePriority: Int, stringForSort: String,
        dateForGetHeader: String?, editItemPosition: Int, activity: Activity,
        requestCodeEdit: Int, endMillis: Long
    ) {
        // Edit schedule
        val intent: Intent = createAddScheduleIntent(context)

        intent.putExtra("isModify", true)
        intent.putExtra("eventDateTimeDtstartInMillis", startMillis)
        intent.putExtra("eventDateTimeDtendInMillis", endMillis)
        intent.putExtra("eventId", eventId)
        // The isUndefinedPrecedingRepeatEvent flag travels under the key isChecked, so the editor
        // must read it by that name.
        intent.putExtra("isChecked", isUndefinedPrecedingRepeatEvent)
        intent.putExtra("accessLevel", accessLevel)
        intent.putExtra("syncId", syncId)
        intent.putExtra("schedulePriority", schedulePriority)
        intent.putExtra("stringForSort", stringForSort)
        intent.putExtra("dateForGetHeader", dateForGetHeader)
        // Takes repeatEditMode as it is at this moment; on the dialog path that is the last option
        // the user clicked before pressing OK.
        intent.putExtra("updateRepeatEventCategory", repeatEditMode)
        intent.putExtra("editItemPosition", editItemPosition)

        // Sets the shared static flag on BaseCalendarActivity before leaving the screen, as all
        // three editor launches in this class do.
        BaseCalendarActivity.backPressed = true
        activity.startActivityForResult(intent, requestCodeEdit)
    }

    /**
     * Compares month and day only and never the year, so the same month and day in different years
     * count as equal. An empty list returns false, not true, so a holiday that gained no extra
     * dates is not marked annual. Example: two dates both on month index 4, day 1 give true; day 1
     * and day 2 of that month give false.
     */
    private fun checkAllSameDate(calendarList: List<Calendar>): Boolean {
        if (calendarList.isEmpty()) {
            return false
        }

        val month = calendarList.first().get(Calendar.MONTH)
        val day = calendarList.first().get(Calendar.DAY_OF_MONTH)

        for (cal in calendarList) {
            if (cal.get(Calendar.MONTH) != month || cal.get(Calendar.DAY_OF_MONTH) != day) {
                return false
            }
        }
        return true
    }

    /**
     * Loads rows from the app's CalendarDatabase for a day range. Holidays and anniversaries go in
     * first, then the event rows from queryEventsBetween. The combined list is sorted by
     * stringForSort. For infoType 1 or 2, date headers are inserted, and infoType 1 also gets the
     * 'since' and 'until' rows. searchText and the id list are passed straight to the database
     * query.
     */
    private suspend fun loadEventSchedules(
        calendarDayStartMillis: Long,
        calendarDayEndMillis: Long,
        isIncompleteTaskInPast: Boolean,
        incompleteTaskStartDate: Long,
        incompleteTaskEndDate: Long,
        infoType: Int,
        searchText: String?,
        arrayListEventIdForQuery: ArrayList<Int>?
    ): List<ListItemSchedule> {
        return withContext(Dispatchers.IO) {
            // A synchronized list, because loadAnniversaries adds to it from launched coroutines
            // that can run in parallel on Dispatchers.IO.
            val result = Collections.synchronizedList(ArrayList<ListItemSchedule>())
            // Holidays go in before anniversaries and events, but the final order comes from the
            // sort further down, not from the order of insertion.
            loadHolidays(calendarDayStartMillis, calendarDayEndMillis, result, infoType, searchText)
            loadAnniversaries(calendarDayStartMillis, calendarDayEndMillis, result, infoType, searchText)

            // The two false flags and the incomplete-task values reach queryEventsBetween
            // unchanged; use closes the cursor even if reading a row throws.
            CalendarDatabase.getInstance(context)?.queryEventsBetween(
                calendarDayStartMillis, calendarDayEndMillis, false, false, isIncompleteTaskInPast,
                incompleteTaskStartDate, incompleteTaskEndDate, searchText, arrayListEventIdForQuery
            )?.use { scheduleCursor ->
                if (scheduleCursor.count > 0) {
                    // Fallback colour for when the local calendar account lookup gives no cursor
                    // or no rows. Otherwise the account's calendar_color replaces it, and every
                    // event row in this batch shares that single colour.
                    var calendarColor = -12887656
                    CalendarDatabase.getInstance(context)?.getLocalCalendarAccount()?.use { calendarCursor ->
                        if (calendarCursor.count > 0) {
                            calendarColor = calendarCursor.getInt(calendarCursor.getColumnIndexOrThrow("calendar_color"))
                        }
                    }
                    val deferredSchedules = ArrayList<Deferred<ListItemSchedule>>()
                    do {
                        // checked is stored as an integer, and only the value 1 counts as checked.
                        val isChecked = scheduleCursor.getInt(scheduleCursor.getColumnIndexOrThrow("checked")) == 1
                        // Category 4 leaves out checked items
                        if (infoType != 4 || !isChecked) {
                            val eventId = scheduleCursor.getInt(scheduleCursor.getColumnIndexOrThrow("event_id"))
                            val titleIndex = scheduleCursor.getColumnIndexOrThrow("title")
                            // Nullable text columns are checked with isNull, so a missing value
                            // stays null in the item.
                            val title = if (scheduleCursor.isNull(titleIndex)) null else scheduleCursor.getString(titleIndex)
                            val begin = scheduleCursor.getLong(scheduleCursor.getColumnIndexOrThrow("begin"))
                            val end = scheduleCursor.getLong(scheduleCursor.getColumnIndexOrThrow("end"))
                            val rruleIndex = scheduleCursor.getColumnIndexOrThrow("rrule")
                            val rrule = if (scheduleCursor.isNull(rruleIndex)) null else scheduleCursor.getString(rruleIndex)
                            val notificationIndex = scheduleCursor.getColumnIndexOrThrow("notificationList")
                            val notificationList =
                                if (scheduleCursor.isNull(notificationIndex)) null else scheduleCursor.getString(notificationIndex)
                            val priorityIndex = scheduleCursor.getColumnIndexOrThrow("priority")
                            // priority is read as text; priority?.toIntOrNull() below turns a null
                            // or non-numeric value into -1.
                            val priority = if (scheduleCursor.isNull(priorityIndex)) null else scheduleCursor.getString(priorityIndex)
                            // Copied into a val so each async block captures a fixed value rather
                            // than the var above.
                            val color = calendarColor
                            // All cursor columns are read on the loop's thread before async
                            // starts, because the cursor moves on. Only building the item, the
                            // repeat summary and the date formatting run inside the block. All-day
                            // is always false here, and both date keys use local time (mode 0).
                            deferredSchedules.add(async {
                                ListItemSchedule(
                                    eventId, null, title, null, notificationList, null, null, isChecked, null, false,
                                    priority?.toIntOrNull() ?: -1, color, null, 1, begin, end, -1,
                                    getRepeatSummary(rrule, begin, 0), 1, scheduleRepository.formatDashDateMillis(begin),
                                    formatDateKey(begin, 0), formatDateKey(end, 0)
                                )
                            })
                        }
                    } while (scheduleCursor.moveToNext())
                    // awaitAll returns results in the order the deferreds were added, so event
                    // rows enter the list in cursor order ahead of the sort.
                    for (schedule in deferredSchedules.awaitAll()) {
                        result.add(schedule)
                    }
                }
            }

            // Holds the list's lock across both the size check and the sort; a list with zero or
            // one item is left as it is.
            synchronized(result) {
                if (result.size > 1) {
                    result.sortWith(compareBy<ListItemSchedule> { it.stringForSort })
                }
            }

            // Header rows are added only for these two values; any other infoType returns the
            // sorted list without headers.
            if (infoType == 2 || infoType == 1) {
                // Insert a date header before each new date
                var date: String? = null
                var i = 0
                // Walks the sorted list and inserts a header wherever the date changes. Example:
                // items A and B on date d1 and C on date d2 become H(d1), A, B, H(d2), C. An
                // insert shifts the current item right, and the two increments step over both the
                // header and that item.
                while (i < result.size) {
                    val schedule = result[i]
                    if (date == null || date != schedule.dateForGetHeader) {
                        // Requires every row in the list, holidays and anniversaries included, to
                        // carry a dateForGetHeader; a null value throws here.
                        val headerDate = schedule.dateForGetHeader!!
                        date = headerDate
                        var hasRecord = false
                        // Asks the database whether any record of kind 0 exists for that date, and
                        // passes the answer to formatDateWithWeekday, which builds the header
                        // text.
                        CalendarDatabase.getInstance(context)?.queryDataByDateAndKind(headerDate, 0)?.use { dayCursor ->
                            hasRecord = dayCursor.count > 0
                        }
                        // Header rows use id -1 and -5 in the slot where event rows put -1,
                        // anniversaries -2 and holidays -3.
                        result.add(
                            i,
                            ListItemSchedule(
                                -1, null, scheduleRepository.formatDateWithWeekday(context, headerDate, hasRecord), null, null,
                                null, null, false, null, false, 0, 0, null, -1, 0L, 0L, -5, null, 0, null, null, null
                            )
                        )
                        // Moves onto the item that the insert just shifted right, so the increment
                        // below moves past it to the next item.
                        i++
                    }
                    i++
                }
                // For infoType 1 only, this adds one row before the list covering the six months
                // before the range, and one row after it covering the six months after.
                if (infoType != 2) {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = calendarDayStartMillis
                    calendar.add(Calendar.MONTH, -6)
                    // Example: if the range starts on day 15 of a month, sinceStartMillis falls on
                    // day 15 six months earlier and sinceEndMillis on day 14 of the start month,
                    // the day before the range begins. The time of day comes from
                    // calendarDayStartMillis.
                    val sinceStartMillis = calendar.timeInMillis
                    calendar.add(Calendar.MONTH, 6)
                    calendar.add(Calendar.DATE, -1)
                    val sinceEndMillis = calendar.timeInMillis
                    // Inserted at index 0 after all headers exist, so it sits above the first date
                    // header.
                    result.add(
                        0,
                        ListItemSchedule(
                            -1, null,
                            resources.getString(R.string.showing_events_since_nDate, scheduleRepository.formatDateFromMillis(sinceStartMillis)),
                            null, null, null, null, false, null, false, 0, 0, null, -1, sinceStartMillis,
                            sinceEndMillis, -5, null, 2, null, null, null
                        )
                    )
                    // clear resets every field of the reused Calendar before the next line sets it
                    // from the range end.
                    calendar.clear()
                    calendar.timeInMillis = calendarDayEndMillis
                    calendar.add(Calendar.DATE, 1)
                    // Example: a range ending on day 20 gives untilStartMillis on day 21 and
                    // untilEndMillis on day 20 six months later, so neither wrapper row overlaps
                    // the loaded range.
                    val untilStartMillis = calendar.timeInMillis
                    calendar.add(Calendar.MONTH, 6)
                    calendar.add(Calendar.DATE, -1)
                    val untilEndMillis = calendar.timeInMillis
                    // Added without an index, so it becomes the last row, after every header and
                    // item.
                    result.add(
                        ListItemSchedule(
                            -1, null,
                            resources.getString(R.string.showing_events_until_nDate, scheduleRepository.formatDateFromMillis(untilEndMillis)),
                            null, null, null, null, false, null, false, 0, 0, null, -1, untilStartMillis,
                            untilEndMillis, -5, null, 2, null, null, null
                        )
                    )
                }
            }
            return@withContext result
        }
    }

    /**
     * Text search over the provider's Events table with no date limit, so a repeating event gives
     * one item at its series start, not one per occurrence. Holidays and anniversaries that match
     * the same text are added first, and the whole list is then sorted by begin.
     */
    private suspend fun searchCalendarEvents(query: String?): List<ListItemSchedule> {
        return withContext(Dispatchers.IO) {
            val results = ArrayList<ListItemSchedule>()
            // Without calendar read permission this returns an empty list before any holiday or
            // anniversary lookup, so nothing at all is shown.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return@withContext results
            }
            val contentResolver = context.contentResolver
            val eventHelper = CalendarEventHelper(context)
            loadHolidaySchedules(query, results)
            loadAnniversaryItems(query, results)

            // Doubles single quotes so the text stays inside the quoted LIKE literal: it's becomes
            // it''s. A null query becomes empty, and '%%' then matches every non-null title,
            // location or description.
            val escapedQuery = (query ?: "").replace("'", "''")

            // Joins the calendar filter from loadCalendarSelection with the text match on three
            // columns, and drops deleted rows and rows with the cancelled status.
            val selection = ("(" + BaseCalendarActivity.loadCalendarSelection(context) + ") "
                    + "AND (" + CalendarContract.Events.TITLE + " LIKE '%" + escapedQuery + "%' "
                    + " OR " + CalendarContract.Events.EVENT_LOCATION + " LIKE '%" + escapedQuery + "%'"
                    + " OR " + CalendarContract.Events.DESCRIPTION + " LIKE '%" + escapedQuery + "%') "
                    + "AND " + CalendarContract.Events.DELETED + " != 1 "
                    + "AND " + CalendarContract.Events.STATUS + " != " + CalendarContract.Events.STATUS_CANCELED)

            // Rows arrive in ascending DTSTART order, but the list is sorted again at the end
            // because holiday and anniversary rows are mixed in ahead of them.
            contentResolver.query(CalendarContract.Events.CONTENT_URI, null, selection, null,
                CalendarContract.Events.DTSTART + " ASC")?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val deferredSchedules = ArrayList<Deferred<ListItemSchedule>>()
                    do {
                        val eventId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                        val dtStart = cursor.getLong(cursor.getColumnIndexOrThrow("dtstart"))
                        val dtEnd = cursor.getLong(cursor.getColumnIndexOrThrow("dtend"))
                        val duration = if (!cursor.isNull(cursor.getColumnIndexOrThrow("duration"))) {
                            cursor.getString(cursor.getColumnIndexOrThrow("duration"))
                        } else {
                            null
                        }
                        // Looks up the task-checked record for each row on this IO thread, by
                        // event id and series start; no record means unchecked.
                        val checkedItem = RoomDatabaseNonBackupData.getDatabase(context).getTaskCheckedListDao()
                            .findByEventAndStart(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), dtStart)
                        val allDay = cursor.getInt(cursor.getColumnIndexOrThrow("allDay"))
                        val rruleIndex = cursor.getColumnIndexOrThrow("rrule")
                        val rrule = if (cursor.isNull(rruleIndex)) null else cursor.getString(rruleIndex)
                        val locationIndex = cursor.getColumnIndexOrThrow("eventLocation")
                        val location = if (cursor.isNull(locationIndex)) null else cursor.getString(locationIndex)
                        val descriptionIndex = cursor.getColumnIndexOrThrow("description")
                        val description = if (cursor.isNull(descriptionIndex)) null else cursor.getString(descriptionIndex)
                        val syncIdIndex = cursor.getColumnIndexOrThrow("_sync_id")
                        val syncId = if (cursor.isNull(syncIdIndex)) null else cursor.getString(syncIdIndex)
                        val titleIndex = cursor.getColumnIndexOrThrow("title")
                        val title = if (cursor.isNull(titleIndex)) null else cursor.getString(titleIndex)
                        // Event color, else calendar color, else the default color
                        val eventColorIndex = cursor.getColumnIndexOrThrow("eventColor")
                        val color = (if (cursor.isNull(eventColorIndex)) null else cursor.getInt(eventColorIndex))
                            ?: cursor.getColumnIndexOrThrow("calendar_color").let { index ->
                                if (cursor.isNull(index)) null else cursor.getInt(index)
                            }
                            ?: ResourcesCompat.getColor(context.resources, R.color.default_event_color, null)
                        // The calendar's access level goes into the item unchanged; editSchedule
                        // later compares it with CAL_ACCESS_READ to decide whether to offer the
                        // repeat dialog.
                        val accessLevel = cursor.getInt(cursor.getColumnIndexOrThrow("calendar_access_level"))
                        // Each row fetches its notification text in its own async block, so the
                        // lookups for different events can overlap; all cursor values are read
                        // before the block starts.
                        deferredSchedules.add(async {
                            val notificationText = eventHelper.getNotificationText(contentResolver, eventId)
                            ListItemSchedule(
                                eventId, null, title, location, description, null, null, checkedItem?.checked == 1, null,
                                allDay == 1, -1, color, null, accessLevel, dtStart, dtEnd, -1,
                                getRepeatSummary(rrule, dtStart, allDay), 1, scheduleRepository.formatDashDateMillis(dtStart),
                                notificationText ?: duration, syncId
                            )
                        })
                    } while (cursor.moveToNext())
                    for (schedule in deferredSchedules.awaitAll()) {
                        results.add(schedule)
                    }
                }
            }
            // Sorted by begin, the start time in millis; sortWith is stable, so rows with equal
            // begin keep their order.
            if (results.size > 1) {
                results.sortWith(compareBy<ListItemSchedule> { it.begin })
            }
            results
        }
    }

    /**
     * Text search over the app database's schedules with no date range. Holidays and anniversaries
     * are added first, and the result is not sorted, so it keeps that order followed by schedules
     * in cursor order.
     */
    private suspend fun searchSchedules(query: String?): List<ListItemSchedule> {
        return withContext(Dispatchers.IO) {
            val schedules = ArrayList<ListItemSchedule>()
            loadHolidaySchedules(query, schedules)
            loadAnniversaryItems(query, schedules)

            // With the query it's, the selection becomes deleted != 1 AND title LIKE '%it''s%'. A
            // null query keeps only the deleted filter and returns every schedule that is not
            // deleted.
            var selection = "deleted != 1"
            if (query != null) {
                selection = "deleted != 1 AND title LIKE '%" + query.replace("'", "''") + "%'"
            }
            // If the database or the cursor is null, the list comes back holding only the holidays
            // and anniversaries.
            val cursorSchedule = CalendarDatabase.getInstance(context)?.getSchedules(selection)
                ?: return@withContext schedules
            cursorSchedule.use {
                if (cursorSchedule.count > 0) {
                    // The same local-account colour fallback as in loadEventSchedules; every
                    // schedule in this batch shares the colour.
                    var calendarColor = -12887656
                    CalendarDatabase.getInstance(context)?.getLocalCalendarAccount()?.use { calendarCursor ->
                        if (calendarCursor.count > 0) {
                            calendarColor = calendarCursor.getInt(calendarCursor.getColumnIndexOrThrow("calendar_color"))
                        }
                    }
                    val deferredSchedules = ArrayList<Deferred<ListItemSchedule>>()
                    do {
                        val dtStart = cursorSchedule.getLong(cursorSchedule.getColumnIndexOrThrow("dtstart"))
                        val dtEnd = cursorSchedule.getLong(cursorSchedule.getColumnIndexOrThrow("dtend"))
                        val durationIndex = cursorSchedule.getColumnIndexOrThrow("duration")
                        val duration = if (cursorSchedule.isNull(durationIndex)) null else cursorSchedule.getString(durationIndex)
                        val rruleIndex = cursorSchedule.getColumnIndexOrThrow("rrule")
                        val rrule = if (cursorSchedule.isNull(rruleIndex)) null else cursorSchedule.getString(rruleIndex)
                        val checkedListIndex = cursorSchedule.getColumnIndexOrThrow("checkedList")
                        val checkedList = if (cursorSchedule.isNull(checkedListIndex)) null else cursorSchedule.getString(checkedListIndex)
                        val notificationList = if (cursorSchedule.isNull(cursorSchedule.getColumnIndexOrThrow("notificationList"))) {
                            null
                        } else {
                            // notificationList is stored raw and passed through
                            // formatNotificationOffsets to produce the text put in the item.
                            scheduleRepository.formatNotificationOffsets(
                                cursorSchedule.getString(cursorSchedule.getColumnIndexOrThrow("notificationList"))
                            )
                        }
                        val startMillis = cursorSchedule.getLong(cursorSchedule.getColumnIndexOrThrow("dtstart"))
                        val endMillis = cursorSchedule.getLong(cursorSchedule.getColumnIndexOrThrow("dtend"))
                        val titleIndex = cursorSchedule.getColumnIndexOrThrow("title")
                        val title = if (cursorSchedule.isNull(titleIndex)) null else cursorSchedule.getString(titleIndex)
                        // Read without an isNull check; priority?.toIntOrNull() below turns a null
                        // or non-numeric value into -1.
                        val priority = cursorSchedule.getString(cursorSchedule.getColumnIndexOrThrow("priority"))
                        val id = cursorSchedule.getInt(cursorSchedule.getColumnIndexOrThrow("id"))
                        val color = calendarColor
                        // Built in async blocks from values already read off the cursor. The last
                        // field prefers duration and falls back to the end time as a yyyyMMddHHmm
                        // key in local time.
                        deferredSchedules.add(async {
                            ListItemSchedule(
                                id, null, title, null, checkedList, null, null, false, null, false,
                                priority?.toIntOrNull() ?: -1, color, null, 1, startMillis, endMillis, -1,
                                getRepeatSummary(rrule, dtStart, 0), 1, scheduleRepository.formatDashDateMillis(dtStart),
                                notificationList, duration ?: formatDateKey(dtEnd, 0)
                            )
                        })
                    } while (cursorSchedule.moveToNext())
                    // awaitAll keeps the cursor order of the schedules when they are appended.
                    for (schedule in deferredSchedules.awaitAll()) {
                        schedules.add(schedule)
                    }
                }
            }
            schedules
        }
    }

    /**
     * Adds one anniversary-coloured row for each anniversary instance the database returns for the
     * range and search text. Rows are added from launched coroutines in no fixed order, so callers
     * must pass a synchronized list and sort afterwards, and both callers do.
     */
    private suspend fun loadAnniversaries(
        startDate: Long, endDate: Long, holidaySchedules: MutableList<ListItemSchedule>, categoryPosition: Int, searchText: String?
    ) {
        withContext(Dispatchers.IO) {
            val color = ContextCompat.getColor(context, R.color.anniversary)

            // If the database or the cursor is null, nothing is added.
            val cursor = CalendarDatabase.getInstance(context)?.queryInstancesInRange(startDate, endDate, searchText, context)
                ?: return@withContext

            cursor.use {
                if (it.count > 0) {
                    val jobs = ArrayList<Job>()
                    do {
                        val anniversaryId = it.getInt(it.getColumnIndexOrThrow("anniversaryId"))
                        val anniversaryDate = it.getString(it.getColumnIndexOrThrow("date"))
                        // parseDateToCalendar turns the stored date text into the Calendar whose
                        // millis become both begin and end of the row.
                        val anniversaryCal = parseDateToCalendar(anniversaryDate)
                        val title = it.getString(it.getColumnIndexOrThrow("title"))
                        val repeatText = it.getString(it.getColumnIndexOrThrow("repeatText"))
                        val alarmText = it.getString(it.getColumnIndexOrThrow("alarmText"))

                        // Only the Julian day, the sort key and the date text are computed inside
                        // the job; every cursor read finishes before launch because the cursor
                        // keeps moving.
                        jobs.add(launch {
                            val dateMillis = anniversaryCal.timeInMillis
                            val julianDay = scheduleRepository.toJulianDay(dateMillis)
                            // Start and end are the same instant and the same Julian day; -2 in
                            // the marker slot sets anniversaries apart from event rows (-1) and
                            // holidays (-3).
                            holidaySchedules.add(
                                ListItemSchedule(
                                    anniversaryId, "S", title, null, null, null, null, false, null, false, -1, color,
                                    null, 1, dateMillis, dateMillis, -2,
                                    makeSortKey(julianDay, julianDay, dateMillis, true, "S", title, true),
                                    1, scheduleRepository.formatDashDateMillis(dateMillis), repeatText, alarmText
                                )
                            )
                        })
                    } while (it.moveToNext())
                    // Waits for every add before the cursor closes and before the caller sorts the
                    // list.
                    jobs.joinAll()
                }
            }
        }
    }

    /**
     * Search variant: asks AnniversaryItemLoader for anniversaries matching searchText, with no
     * date range, and adds them in the loader's order. It does not switch dispatcher itself; both
     * callers run it inside their own Dispatchers.IO block. A null result adds nothing.
     */
    private suspend fun loadAnniversaryItems(searchText: String?, holidaySchedules: MutableList<ListItemSchedule>) {
        val color = ContextCompat.getColor(context, R.color.anniversary)
        val loader = AnniversaryItemLoader(context)
        val anniversaryItems = loader.loadAnniversaries(context, searchText) ?: return

        for (anniversaryItem in anniversaryItems) {
            // solarTimeMillis is formatted in UTC (mode 1), and that one key fills both of the
            // last two fields.
            val anniversaryDate = formatDateKey(anniversaryItem.solarTimeMillis, 1)
            val julianDay = scheduleRepository.toJulianDay(anniversaryItem.solarTimeMillis)

            holidaySchedules.add(
                ListItemSchedule(
                    anniversaryItem.id, "S", anniversaryItem.title, null, anniversaryItem.dDay, null, null, false, null,
                    false, -1, color, null, 1, anniversaryItem.solarTimeMillis, anniversaryItem.solarTimeMillis, -2,
                    makeSortKey(julianDay, julianDay, anniversaryItem.solarTimeMillis, true, "S", anniversaryItem.title, true),
                    1, scheduleRepository.formatDashDateMillis(anniversaryItem.solarTimeMillis), anniversaryDate, anniversaryDate
                )
            )
        }
    }

    /**
     * Builds a yyyyMMddHHmm key by padding month, day, hour and minute to two digits each. Mode 1
     * reads the millis in UTC, so an all-day value stored at UTC midnight keeps its day; any other
     * mode uses the device time zone. Example: month index 2, day 5, 9:07 gives the year followed
     * by 03050907.
     */
    private fun formatDateKey(date: Long, mode: Int): String {
        val calendar = Calendar.getInstance().also {
            if (mode == 1) it.timeZone = TimeZone.getTimeZone("UTC")
            it.timeInMillis = date
        }
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)

        val formattedMonth = if (month >= 10) "$month" else "0$month"
        val formattedDay = if (day >= 10) "$day" else "0$day"
        val formattedHour = if (hour >= 10) "$hour" else "0$hour"
        val formattedMinute = if (minute >= 10) "$minute" else "0$minute"

        return "${calendar.get(Calendar.YEAR)}$formattedMonth$formattedDay$formattedHour$formattedMinute"
    }

    /**
     * Loads calendar provider instances that overlap the range, through the Instances by-day URI,
     * so each occurrence of a repeating event is its own row. Holidays and anniversaries join only
     * when no id list is given. Rows are built in launched coroutines and sorted by stringForSort.
     * Category 1 or 2 gets date headers, and category 1 also gets the 'since' and 'until' rows.
     */
    private suspend fun loadCalendarEvents(
        calendarDayStartMillis: Long, calendarDayEndMillis: Long, isIncompleteTaskInPast: Boolean, incompleteTaskStartDate: Long,
        incompleteTaskEndDate: Long, categoryPosition: Int, searchText: String?, arrayListEventIdForQuery: ArrayList<Int>?
    ): List<ListItemSchedule> {
        return withContext(Dispatchers.IO) {
            // A synchronized list because both the anniversary loader and the event jobs below add
            // to it from coroutines that can run in parallel.
            val eventArray = Collections.synchronizedList(ArrayList<ListItemSchedule>())

            // Without the calendar read permission no events are shown
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return@withContext eventArray
            }

            val columnCache = CursorColumnCache()
            val contentResolver = context.contentResolver
            val eventHelper = CalendarEventHelper(context)
            // Any non-null id list, even an empty one, skips holidays and anniversaries; an empty
            // list also adds no event id filter further down.
            if (arrayListEventIdForQuery == null) {
                loadHolidays(calendarDayStartMillis, calendarDayEndMillis, eventArray, categoryPosition, searchText)
                loadAnniversaries(calendarDayStartMillis, calendarDayEndMillis, eventArray, categoryPosition, searchText)
            }

            // The device time zone id, used as the date key for multi-day instances that have no
            // event time zone.
            val timeZoneId = TimeZone.getDefault().id
            val calendarStartDate = Calendar.getInstance()
            calendarStartDate.timeInMillis = calendarDayStartMillis
            val calendarEndDate = Calendar.getInstance()
            calendarEndDate.timeInMillis = calendarDayEndMillis
            // Julian day numbers of the range ends, appended to CONTENT_BY_DAY_URI as the first
            // and last day of the query window.
            val startJulianDay = scheduleRepository.toJulianDay(calendarStartDate.timeInMillis)
            val endJulianDay = scheduleRepository.toJulianDay(calendarEndDate.timeInMillis)

            val builder = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon()
            ContentUris.appendId(builder, startJulianDay.toLong())
            ContentUris.appendId(builder, endJulianDay.toLong())

            // Julian days of the incomplete-task window, taken from the local year, month and day;
            // they change the query only when isIncompleteTaskInPast is true. This Calendar is
            // reused later for the wrapper rows.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = incompleteTaskStartDate
            val incompleteTaskStartDay = scheduleRepository.toJulianDayNumber(
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)
            )
            calendar.timeInMillis = incompleteTaskEndDate
            val incompleteTaskEndDay = scheduleRepository.toJulianDayNumber(
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)
            )

            val encodedSearchText = searchText?.replace("'", "''")
            val eventSelections = BaseCalendarActivity.loadCalendarSelection(context)
            // startDay <= endJulianDay AND endDay >= startJulianDay keeps any instance that
            // overlaps the range: for days 100 to 106, an instance on days 98 to 101 stays and one
            // ending on day 99 is dropped. With the incomplete-task flag, an instance must lie
            // wholly outside that window: for days 50 to 60, an instance on day 61 stays and one
            // on days 59 to 62 is dropped.
            var selection = "title != 'Fake event to work around a calendar issue.' AND (" + eventSelections +
                ") AND startDay <=" + endJulianDay + " AND endDay >=" + startJulianDay +
                (if (isIncompleteTaskInPast) " AND (startDay>$incompleteTaskEndDay OR endDay<$incompleteTaskStartDay)" else "") +
                (if (encodedSearchText != null) " AND (title LIKE '%$encodedSearchText%' OR eventLocation LIKE '%$encodedSearchText%'" +
                        " OR description LIKE '%$encodedSearchText%')" else "")
            // For ids 3 and 7 this appends " AND (event_id = 3 OR event_id = 7)"; the ids are
            // integers, so they need no quoting.
            if (arrayListEventIdForQuery != null && arrayListEventIdForQuery.size > 0) {
                val `in` = StringBuilder()
                var j = 0
                while (j < arrayListEventIdForQuery.size) {
                    if (j == 0) {
                        `in`.append(" AND (")
                    } else {
                        `in`.append(" OR ")
                    }
                    `in`.append(CalendarContract.Instances.EVENT_ID).append(" = ").append(arrayListEventIdForQuery[j])
                    j++
                }
                selection += `in`.toString() + ")"
            }

            // The query returns rows by start day, then start minute, but the launched jobs add
            // them in no fixed order, so the sort after the loop sets the final order.
            val sortOrder = CalendarContract.Instances.START_DAY + " ASC, " + CalendarContract.Instances.START_MINUTE + " ASC"
            contentResolver.query(builder.build(), null, selection, null, sortOrder)?.use { cursor ->
                if (cursor.count > 0) {
                    // Puts the cursor on its first row before the do-while starts reading.
                    cursor.moveToFirst()
                    val firstBegin = cursor.getLong(columnCache.getCachedColumnIndex(cursor, "begin"))
                    val dayBeforeFirst = Calendar.getInstance()
                    dayBeforeFirst.timeInMillis = firstBegin
                    dayBeforeFirst.add(Calendar.DATE, -1)
                    val jobs = ArrayList<Job>()
                    do {
                        val eventId = cursor.getInt(columnCache.getCachedColumnIndex(cursor, "event_id"))
                        val begin = cursor.getLong(columnCache.getCachedColumnIndex(cursor, "begin"))
                        // The checked state is looked up per instance, by event id and instance
                        // begin, so each occurrence of a repeating event is checked on its own.
                        val checkedItem = RoomDatabaseNonBackupData.getDatabase(context).getTaskCheckedListDao()
                            .findByEventAndStart(eventId, begin)
                        val isChecked = checkedItem != null && checkedItem.checked == 1
                        // Category 4 leaves out checked items
                        if (categoryPosition == 4 && isChecked) {
                            // In a do-while, continue jumps to the moveToNext condition, so the
                            // cursor still moves past the skipped row.
                            continue
                        }
                        val end = cursor.getLong(columnCache.getCachedColumnIndex(cursor, "end"))
                        val allDay = cursor.getInt(columnCache.getCachedColumnIndex(cursor, "allDay"))
                        val rruleIndex = cursor.getColumnIndexOrThrow("rrule")
                        val rrule = if (cursor.isNull(rruleIndex)) null else cursor.getString(rruleIndex)
                        val locationIndex = cursor.getColumnIndexOrThrow("eventLocation")
                        val location = if (cursor.isNull(locationIndex)) null else cursor.getString(locationIndex)
                        val descriptionIndex = cursor.getColumnIndexOrThrow("description")
                        val description = if (cursor.isNull(descriptionIndex)) null else cursor.getString(descriptionIndex)
                        val originalSyncIdIndex = cursor.getColumnIndexOrThrow("original_sync_id")
                        val originalSyncId = if (cursor.isNull(originalSyncIdIndex)) null else cursor.getString(originalSyncIdIndex)
                        val titleIndex = columnCache.getCachedColumnIndex(cursor, "title")
                        val title = if (cursor.isNull(titleIndex)) null else cursor.getString(titleIndex)
                        val startDay = cursor.getInt(columnCache.getCachedColumnIndex(cursor, "startDay"))
                        val endDay = cursor.getInt(columnCache.getCachedColumnIndex(cursor, "endDay"))
                        val accessLevel = cursor.getInt(cursor.getColumnIndexOrThrow("calendar_access_level"))
                        val eventTimezoneIndex = cursor.getColumnIndexOrThrow("eventTimezone")
                        val eventTimezone = if (cursor.isNull(eventTimezoneIndex)) null else cursor.getString(eventTimezoneIndex)
                        // Event color, else calendar color, else the default color
                        val eventColorIndex = columnCache.getCachedColumnIndex(cursor, "eventColor")
                        val color = (if (cursor.isNull(eventColorIndex)) null else cursor.getInt(eventColorIndex))
                            ?: cursor.getColumnIndexOrThrow("calendar_color").let { index ->
                                if (cursor.isNull(index)) null else cursor.getInt(index)
                            }
                            ?: ResourcesCompat.getColor(context.resources, R.color.default_event_color, null)

                        // The notification lookup and building the row run in the job; everything
                        // read from the cursor was captured above.
                        jobs.add(launch {
                            val notificationText = eventHelper.getNotificationText(contentResolver, eventId)
                            // An instance with no eventTimezone whose start and end days differ
                            // gets the device time zone id. Any other instance gets its begin time
                            // as a yyyyMMddHHmm key, in UTC when allDay is 1. The key is used only
                            // when there is no notification text.
                            val dateKey = if (eventTimezone == null && startDay != endDay) timeZoneId else formatDateKey(begin, allDay)
                            eventArray.add(
                                ListItemSchedule(
                                    eventId, null, title, location, description, null, null, isChecked, null,
                                    allDay == 1, -1, color, null, accessLevel, begin, end, -1,
                                    getRepeatSummary(rrule, begin, allDay), 1, scheduleRepository.formatDashDateMillis(begin),
                                    notificationText ?: dateKey, originalSyncId
                                )
                            )
                        })
                    } while (cursor.moveToNext())
                    // Every job has finished before the cursor closes, so the sort below runs with
                    // no add in progress.
                    jobs.joinAll()
                }
            }

            if (eventArray.size > 1) {
                eventArray.sortWith(compareBy<ListItemSchedule> { it.stringForSort })
            }
            // Advances by one on each pass: after an insert at i, i moves onto the shifted item,
            // whose date already equals date, so no second header is added. Example: A and B on d1
            // and C on d2 become H(d1), A, B, H(d2), C. An item with a null dateForGetHeader gets
            // no header and resets date, so the next dated item always gets one.
            if (categoryPosition == 1 || categoryPosition == 2) {
                // Insert a date header before each new date
                var date: String? = null
                var i = 0
                while (i < eventArray.size) {
                    // Starts as true on each pass and is replaced only when the day query returns
                    // a cursor.
                    var hasRecord = true
                    if (date == null || date != eventArray[i].dateForGetHeader) {
                        date = eventArray[i].dateForGetHeader
                        if (date != null) {
                            CalendarDatabase.getInstance(context)?.queryDataByDateAndKind(date, 0)?.use { dayCursor ->
                                hasRecord = dayCursor.count > 0
                            }
                            eventArray.add(
                                i,
                                ListItemSchedule(
                                    -1, null, scheduleRepository.formatDateWithWeekday(context, date, hasRecord), null, null, null,
                                    null, false, null, false, 0, 0, null, -1, 0L, 0L, -5, null, 0, null, null, null
                                )
                            )
                        }
                    }
                    i++
                }
                // Only category 1 gets the wrapper rows; the six-month arithmetic is the same as
                // in loadEventSchedules.
                if (categoryPosition != 2) {
                    // clear wipes the incomplete-task values left in the reused Calendar before it
                    // is set to the range start.
                    calendar.clear()
                    calendar.timeInMillis = calendarDayStartMillis
                    calendar.add(Calendar.MONTH, -6)
                    val sinceStartMillis = calendar.timeInMillis
                    calendar.add(Calendar.MONTH, 6)
                    calendar.add(Calendar.DATE, -1)
                    val sinceEndMillis = calendar.timeInMillis
                    eventArray.add(
                        0,
                        ListItemSchedule(
                            -1, null,
                            resources.getString(R.string.showing_events_since_nDate, scheduleRepository.formatDateFromMillis(sinceStartMillis)),
                            null, null, null, null, false, null, false, 0, 0, null, -1, sinceStartMillis,
                            sinceEndMillis, -5, null, 2, null, null, null
                        )
                    )
                    calendar.clear()
                    calendar.timeInMillis = calendarDayEndMillis
                    calendar.add(Calendar.DATE, 1)
                    val untilStartMillis = calendar.timeInMillis
                    calendar.add(Calendar.MONTH, 6)
                    calendar.add(Calendar.DATE, -1)
                    val untilEndMillis = calendar.timeInMillis
                    // Added without an index, so the 'until' row follows every header and item.
                    eventArray.add(
                        ListItemSchedule(
                            -1, null,
                            resources.getString(R.string.showing_events_until_nDate, scheduleRepository.formatDateFromMillis(untilEndMillis)),
                            null, null, null, null, false, null, false, 0, 0, null, -1, untilStartMillis,
                            untilEndMillis, -5, null, 2, null, null, null
                        )
                    )
                }
            }
            eventArray
        }
    }

    /**
     * Adds the holidays dated within the range, read through queryHolidays or, when there is
     * search text, searchHolidays; both receive the range ends as dash-formatted dates. Rows are
     * built in async blocks and added after awaitAll in cursor order. holidayType 1 takes the
     * holiday colour, and any other type takes non_off_day_holiday.
     */
    private suspend fun loadHolidays(
        startDate: Long,
        endDate: Long,
        holidaySchedules: MutableList<ListItemSchedule>,
        categoryPosition: Int,
        searchText: String?
    ) {
        withContext(Dispatchers.IO) {
            val holidayColor = ContextCompat.getColor(context, R.color.holiday)
            val googleHolidayColor = ContextCompat.getColor(context, R.color.non_off_day_holiday)

            val cursor = if (searchText == null) {
                CalendarDatabase.getInstance(context)
                    ?.queryHolidays(scheduleRepository.formatDashDateMillis(startDate), scheduleRepository.formatDashDateMillis(endDate))
            } else {
                CalendarDatabase.getInstance(context)
                    ?.searchHolidays(scheduleRepository.formatDashDateMillis(startDate), scheduleRepository.formatDashDateMillis(endDate), searchText)
            }

            cursor?.use { holidayCursor ->
                if (holidayCursor.count > 0) {
                    val holidayScheduleList = ArrayList<Deferred<ListItemSchedule>>()

                    do {
                        val holidayId = holidayCursor.getInt(holidayCursor.getColumnIndexOrThrow("id"))
                        val holidayDate = holidayCursor.getString(holidayCursor.getColumnIndexOrThrow("date"))
                        val holidayType = holidayCursor.getInt(holidayCursor.getColumnIndexOrThrow("holidayType"))
                        val holidayName = holidayCursor.getString(holidayCursor.getColumnIndexOrThrow("title"))
                        // The stored date text becomes a Calendar here, while the cursor is on
                        // this row; only its millis are read inside the async block.
                        val holidayCal = parseDateToCalendar(holidayDate)

                        holidayScheduleList.add(async {
                            val color = if (holidayType == 1) holidayColor else googleHolidayColor
                            val dateMillis = holidayCal.timeInMillis
                            // Holiday rows carry -3 in the marker slot and no sort key, and the
                            // stored date text fills the second-to-last field.
                            ListItemSchedule(
                                holidayId, null, holidayName, null, null, null, null, false, null, false, -1, color,
                                null, 1, dateMillis, dateMillis, -3, null, 1, scheduleRepository.formatDashDateMillis(dateMillis),
                                holidayDate, null
                            )
                        })
                    } while (holidayCursor.moveToNext())

                    for (schedule in holidayScheduleList.awaitAll()) {
                        holidaySchedules.add(schedule)
                    }
                }
            }
        }
    }

    /**
     * Search variant over all holidays whose title matches searchText, with no date range. Rows
     * are built concurrently, then rows that share a name are merged into the first one. Each kept
     * item is marked annual or not before the kept items are appended. If the database or the
     * cursor is null, nothing is added.
     */
    private suspend fun loadHolidaySchedules(searchText: String?, holidaySchedules: MutableList<ListItemSchedule>) {
        withContext(Dispatchers.IO) {
            // The kept items in first-seen order; only these reach holidaySchedules.
            val holidayScheduleList = ArrayList<ListItemSchedule>()

            val holidayColor = ContextCompat.getColor(context, R.color.holiday)
            val googleHolidayColor = ContextCompat.getColor(context, R.color.non_off_day_holiday)
            // Name-to-item pairs that are searched to find an earlier holiday with the same name.
            val holidayPairs = ArrayList<Pair<String, ListItemSchedule>>()
            val cursor = CalendarDatabase.getInstance(context)?.queryHolidaysByTitle(searchText) ?: return@withContext

            cursor.use {
                if (cursor.count > 0) {
                    val deferredHolidays = ArrayList<Deferred<Pair<String, ListItemSchedule>>>()
                    do {
                        val holidayId = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                        val holidayDate = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                        // Splits dash-separated year-month-day text; fewer than three parts or a
                        // non-numeric part throws here. The middle part minus one gives Calendar's
                        // zero-based month, so 03 becomes index 2.
                        val year = holidayDate.split("-".toRegex()).toTypedArray()[0].toInt()
                        val month = holidayDate.split("-".toRegex()).toTypedArray()[1].toInt() - 1
                        val day = holidayDate.split("-".toRegex()).toTypedArray()[2].toInt()
                        val holidayCal = Calendar.getInstance()
                        clearTimeOfDay(holidayCal)
                        // set(year, month, day) changes only the date fields, so the time of day
                        // stays as clearTimeOfDay left it.
                        holidayCal.set(year, month, day)

                        val holidayType = cursor.getInt(cursor.getColumnIndexOrThrow("holidayType"))
                        val titleIndex = cursor.getColumnIndexOrThrow("title")
                        val storedName = if (cursor.isNull(titleIndex)) null else cursor.getString(titleIndex)
                        // A null or empty title is replaced by the no-title resource text, and
                        // that text is also the merge key, so all untitled holidays merge into one
                        // item.
                        val holidayName = if (storedName.isNullOrEmpty()) {
                            resources.getString(R.string.no_title_with_parentheses)
                        } else {
                            storedName
                        }

                        deferredHolidays.add(async {
                            val color = if (holidayType == 1) holidayColor else googleHolidayColor
                            val dateMillis = holidayCal.timeInMillis
                            holidayName to ListItemSchedule(
                                holidayId, null, holidayName, null, null, null, null, false, null, false, -1, color,
                                null, 1, dateMillis, dateMillis, -3, null, 1, scheduleRepository.formatDashDateMillis(dateMillis),
                                holidayDate, null
                            )
                        })
                    } while (cursor.moveToNext())

                    // Holidays with the same name are merged into one item that keeps all their dates
                    for ((holidayName, holidaySchedule) in deferredHolidays.awaitAll()) {
                        // The first holiday with a given name is kept. Each later one with the
                        // same name only adds its start date to the kept item's date list and is
                        // then dropped. The lookup is a linear scan of the names seen so far.
                        var sameNameSchedule: ListItemSchedule? = null
                        // any stops at the first pair whose name matches, leaving that pair's item
                        // in sameNameSchedule.
                        if (holidayPairs.any { pair ->
                                if (pair.first == holidayName) {
                                    sameNameSchedule = pair.second
                                    true
                                } else {
                                    false
                                }
                            }) {
                            sameNameSchedule?.let { schedule ->
                                val calendar = Calendar.getInstance()
                                calendar.timeInMillis = holidaySchedule.begin
                                // A new Calendar at the later holiday's begin goes into the kept
                                // item's list; the kept item's own date is not added here.
                                schedule.dateListForAllDatesSearchRangeHoliday.add(calendar)
                            }
                            // The merged row is not added to holidayScheduleList, so it never
                            // reaches holidaySchedules.
                            continue
                        }
                        holidayScheduleList.add(holidaySchedule)
                        holidayPairs.add(holidayName to holidaySchedule)
                    }

                    // One launched job per kept item; each job writes only its own item's isAnnual
                    // field.
                    val jobs = ArrayList<Job>()
                    for (schedule in holidayScheduleList) {
                        jobs.add(launch {
                            // An item is annual only when every repeat date falls on the same
                            // month and day. An empty date list gives false.
                            schedule.isAnnual = checkAllSameDate(schedule.dateListForAllDatesSearchRangeHoliday.filterIsInstance<Calendar>())
                        })
                    }
                    // Every isAnnual flag is set before the kept items are appended, so callers
                    // see the final values.
                    jobs.joinAll()
                    holidaySchedules.addAll(holidayScheduleList)
                }
            }
        }
    }

    /**
     * Turns an RRULE string into display text through describeRruleDetails. It returns an empty
     * string when the rule is null, has no FREQ part, or contains any part other than FREQ,
     * INTERVAL, COUNT, UNTIL, BYDAY, BYMONTHDAY and WKST. Each kept part is passed whole, key
     * included. Example: FREQ=WEEKLY;INTERVAL=2;BYDAY=MO passes FREQ=WEEKLY, INTERVAL=2, an empty
     * end and BYDAY=MO, while FREQ=MONTHLY;BYSETPOS=2 gives an empty string.
     */
    private fun getRepeatSummary(repeatRule: String?, startMillis: Long, mode: Int): String {
        var summary = ""
        if (repeatRule != null) {
            var freq: String = repeatRule
            val interval: String
            val end: String
            var byDay: String
            val unsupported: Boolean
            if (repeatRule.split(";".toRegex()).toTypedArray().isNotEmpty()) {
                val rules = repeatRule.split(";".toRegex()).toTypedArray()
                freq = ""
                var ruleInterval = ""
                var ruleEnd = ""
                byDay = ""
                var hasUnsupportedPart = false
                for (rule in rules) {
                    // Only the key before '=' is matched. If COUNT and UNTIL both appear, or BYDAY
                    // and BYMONTHDAY, the part that comes later wins.
                    when (rule.split("=".toRegex()).toTypedArray()[0]) {
                        "FREQ" -> freq = rule
                        "INTERVAL" -> ruleInterval = rule
                        "COUNT", "UNTIL" -> ruleEnd = rule
                        "BYDAY", "BYMONTHDAY" -> byDay = rule
                        "WKST" -> {}
                        else -> hasUnsupportedPart = true
                    }
                }
                interval = ruleInterval
                end = ruleEnd
                unsupported = hasUnsupportedPart
            } else if (repeatRule.split("=".toRegex()).toTypedArray().size >= 2 &&
                repeatRule.split("=".toRegex()).toTypedArray()[0] == "FREQ"
            ) {
                interval = ""
                byDay = ""
                end = ""
                unsupported = false
            } else {
                freq = ""
                interval = ""
                byDay = ""
                end = ""
                unsupported = true
            }
            // mode is passed through as received; the loaders give it allDay, or 0 for app
            // database rows.
            if (!unsupported && freq.isNotEmpty()) {
                summary = scheduleRepository.describeRruleDetails(freq, interval, end, byDay, startMillis, mode)
            }
        }
        return summary
    }

    /**
     * Sends a tapped row to its editor. The request code is 28 when the selected day is today and
     * 27 otherwise. scheduleKind 1 opens the anniversary editor. Kind 2 opens either the task
     * editor or a calendar provider event, depending on the currentCalendar preference. Any other
     * kind does nothing.
     */
    fun editSchedule(
        activity: Activity,
        id: Int,
        accessLevel: Int,
        startMillis: Long,
        endMillis: Long,
        title: String?,
        allDay: Int,
        isUndefinedPrecedingRepeatEvent: Boolean,
        syncId: String?,
        schedulePriority: Int,
        stringForSort: String,
        dateForGetHeader: String?,
        scheduleKind: Int,
        calendarCurrentDate: Calendar,
        todayIsSelectedDay: Boolean,
        editItemPosition: Int
    ) {
        val editCategory = if (todayIsSelectedDay) 28 else 27
        if (scheduleKind == 1) {
            openAnniversaryEdit(activity, id, editCategory)
        } else if (scheduleKind == 2) {
            // A value of 0 opens AddTaskMaterial and 1 looks the event up in the calendar
            // provider; any other value opens nothing.
            val calendar = sharedPreferences.getInt("currentCalendar", 0)
            if (calendar == 0) {
                val edit = Intent(context, AddTaskMaterial::class.java)
                edit.putExtra("addOrModify", "modify")
                edit.putExtra("dataId", id)
                // The task editor gets the date currently shown on the calendar, not the row's own
                // start time.
                edit.putExtra(
                    "savedTaskDate",
                    scheduleRepository.formatDashDateMillis(calendarCurrentDate.timeInMillis)
                )
                edit.putExtra("isChecked", isUndefinedPrecedingRepeatEvent)
                edit.putExtra("syncId", syncId)
                edit.putExtra("schedulePriority", schedulePriority)
                edit.putExtra("stringForSort", stringForSort)
                edit.putExtra("dateForGetHeader", dateForGetHeader)
                edit.putExtra("editItemPosition", editItemPosition)

                BaseCalendarActivity.backPressed = true
                activity.startActivityForResult(edit, editCategory)
            } else if (calendar == 1) {
                // Reset to 0 so it matches the dialog's preselected first option; pressing OK
                // without clicking a choice therefore edits only this event.
                repeatEditMode = 0
                val selection = "_id = $id"
                // Reads the series row's DTSTART and RRULE by _id, to learn whether the event
                // repeats and where the series starts; the cursor is closed by hand below.
                val cursor = context.contentResolver.query(
                    CalendarContract.Events.CONTENT_URI,
                    arrayOf(CalendarContract.Events.DTSTART, CalendarContract.Events.RRULE),
                    selection,
                    null,
                    null
                )
                var isRepeating = false
                var isFirst = false
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst()
                        isRepeating =
                            (cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.RRULE)) != null)
                        if (isRepeating) {
                            // An instance whose start equals the series DTSTART is the first one,
                            // and for it the dialog offers only two choices.
                            isFirst =
                                ((cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events.DTSTART))) == startMillis)
                        }
                    }
                    cursor.close()
                }
                // Events in read-only calendars skip the dialog even when they repeat, and take
                // the else branch with repeatEditMode set to -1.
                if (isRepeating && (accessLevel != CalendarContract.Calendars.CAL_ACCESS_READ)) { // repeat
                    val repeatEditOptions: Array<String>
                    if (isFirst) {
                        repeatEditOptions = arrayOf(this.resources.getString(R.string.only_this_event), this.resources.getString(R.string.all_events))
                    } else {
                        repeatEditOptions = arrayOf(
                            this.resources.getString(R.string.only_this_event),
                            this.resources.getString(R.string.following_events),
                            this.resources.getString(R.string.all_events)
                        )
                    }
                    var scheduleName = title
                    // A null or empty title shows the no-title resource text in the dialog
                    // heading.
                    if ((scheduleName == null) || scheduleName.isEmpty()) {
                        scheduleName = resources.getString(R.string.no_title_with_parentheses)
                    }
                    AlertDialog.Builder(context)
                        .setTitle(resources.getString(R.string.edit_repeated_schedule) + " " + "'" + scheduleName + "'")
                        .setSingleChoiceItems(
                            repeatEditOptions, 0
                        ) { _, which ->
                            val printOption = repeatEditOptions[which]
                            // The clicked label is compared with the resource strings to map it
                            // back to 0, 1 or 2. Index 1 means all events in the two-option list
                            // but following events in the three-option list, so the index alone
                            // cannot be used.
                            if (printOption == this@ScheduleDataSource.resources.getString(R.string.only_this_event)) {
                                this@ScheduleDataSource.repeatEditMode = 0
                            } else if (printOption == this@ScheduleDataSource.resources.getString(R.string.following_events)) {
                                this@ScheduleDataSource.repeatEditMode = 1
                            } else if (printOption == this@ScheduleDataSource.resources.getString(R.string.all_events)) {
                                this@ScheduleDataSource.repeatEditMode = 2
                            }
                        }
                        .setPositiveButton(
                            this.resources.getString(R.string.ok)
                        ) { _, _ ->
                            var dateTimeInMillis = 0L
                            // An endMillis of 0 is passed as 0. Otherwise an all-day end is moved
                            // back one day: a one-day event starting at B with end B plus
                            // 86,400,000 is sent with end B.
                            if (endMillis != 0L) {
                                dateTimeInMillis =
                                    if (allDay == 1) (endMillis - DateUtils.DAY_IN_MILLIS) else endMillis
                            }
                            openEventEdit(
                                id,
                                startMillis,
                                isUndefinedPrecedingRepeatEvent,
                                accessLevel,
                                syncId,
                                schedulePriority,
                                stringForSort,
                                dateForGetHeader,
                                editItemPosition,
                                activity,
                                editCategory,
                                dateTimeInMillis
                            )
                        }
                        .setNegativeButton(this.resources.getString(R.string.cancel), null)
                        .show()
                } else {
                    // Non-repeating and read-only events carry -1 and go straight to the editor,
                    // with an all-day end moved back one day.
                    repeatEditMode = -1

                    val dateTimeInMillis =
                        if (allDay == 1) (endMillis - DateUtils.DAY_IN_MILLIS) else endMillis
                    openEventEdit(
                        id,
                        startMillis,
                        isUndefinedPrecedingRepeatEvent,
                        accessLevel,
                        syncId,
                        schedulePriority,
                        stringForSort,
                        dateForGetHeader,
                        editItemPosition,
                        activity,
                        editCategory,
                        dateTimeInMillis
                    )
                }
            }
        }
    }

    /**
     * Opens AddAnniversaryMaterial for an existing anniversary; addState false selects edit rather
     * than add, and the result returns under the 27 or 28 request code chosen by editSchedule.
     */
    private fun openAnniversaryEdit(activity: Activity, anniversaryId: Int, requestCodeEdit: Int) {
        val editIntent = Intent(context, AddAnniversaryMaterial::class.java)
        editIntent.putExtra("anniversaryId", anniversaryId)
        editIntent.putExtra("addState", false)
        BaseCalendarActivity.backPressed = true
        activity.startActivityForResult(editIntent, requestCodeEdit)
    }
}
