/*
 * Builds and fills the day cells of a calendar grid and formats the texts its screens show.
 * getMonthRange and getStartOfWeekOffset fix a grid of 42 days, starting on the configured first
 * weekday on or before the 1st. buildDates (through getDatesArray2) makes one DayInfoForMonthly
 * per day of that range. putItems2, putItemsForCalendar and putItemsAsync2 then read holidays,
 * anniversaries and events into it. Each source row becomes an async job, buildEventInfo turns
 * event rows into items, and the results go into the cells by day index and are sorted per day.
 * The dates list and the fill must use the same grid start, or indices point at the wrong cells.
 * The other functions format alarm offsets, recurrence rules and date labels, open date pickers
 * and collect events for deletion.
 */
@file:JvmName("ScheduleUtil2")

package my.frank.schedule.common.util

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.provider.CalendarContract
import android.text.format.Time
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import app.drive.upload.AttachmentManager
import app.calendar3.WidgetColorScheme
import app.calendar3.calendarToLocalDate
import app.calendar3.clearTimeOfDay
import app.calendar3.compareDates
import app.calendar3.formatCalendarIso
import app.calendar3.formatFullDate
import app.calendar3.formatFullDateTime
import app.calendar3.formatYearMonthDay
import app.calendar3.getCurrentLocale
import app.calendar3.getShortMonthName
import app.calendar3.getWeekdayShortName
import com.rey.material.app.Dialog
import com.rey.material.app.DialogFragment
import app.calendar.draw.ScheduleItemForMonthly
import eventtype.eventTypesToSkip
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import app.log.Logger
import app.schedule.model.LunarCalendar
import calendar.model.DayInfoForMonthly
import my.Frank.R
import my.db.CalendarDatabase
import my.db.SettingDatabase
import my.frank.BaseCalendarActivity
import my.frank.pickers.DatePickerDialogMaterial
import calendarutil.getPeriodMonths
import my.frank.schedule.day2.model.EventToRemoveInfo
import my.frank.schedule.dayList.model.ItemDailyEvent
import app.calendar.RecurrenceUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.TimeZone

/**
 * Runs on the IO dispatcher and turns the selected items into EventToRemoveInfo entries, in input
 * order. Each item is classed by its fields: priority "S" gives calendarType 2 (anniversaries
 * table), calendarAccountCategory 0 gives 0 (calendar provider), and anything else gives 1 (local
 * schedules table). Every entry needs a row that still exists in its source; items whose row is
 * missing, or whose query returns null, are dropped without error.
 */
suspend fun collectEventsToRemove(context: Context, items: List<ItemDailyEvent>): List<EventToRemoveInfo> = withContext(Dispatchers.IO) {
    val cr = context.contentResolver
    val res = context.resources
    // Items whose priority is in this collection are never collected, whatever their source.
    val typesToSkip = eventTypesToSkip()
    // The local and provider sources keep separate visited lists, so an id seen in one source does
    // not suppress the same number in the other.
    val visitedHolidays = ArrayList<Int>()
    val visitedEvents = ArrayList<Int>()
    val eventsToRemove = ArrayList<EventToRemoveInfo>()
    // Both vars are reassigned for every item before use; nothing carries over between iterations.
    var calendarType: Int
    var isEternalDeletion: Boolean
    items.forEach { item ->
        if (typesToSkip.contains(item.priority))
            return@forEach

        // For example, an item with priority "S" is type 2 even when calendarAccountCategory is 0,
        // because the anniversary test runs first.
        calendarType = if (item.priority == "S") 2      // anniversary
        else if (item.calendarAccountCategory == 0) 0   // google
        else 1          // handset schedule

        // The flag is true when the item carries repeat information: repeatTextForAnniversary for
        // anniversaries, rrule for the others. An empty string counts as no repeat.
        isEternalDeletion = if (calendarType == 2) !item.repeatTextForAnniversary.isNullOrEmpty()
        else !item.rrule.isNullOrEmpty()

        if (calendarType == 0) {
            // When items holds the same eventId more than once, only the first collected item is
            // kept, so its begin is the one recorded.
            if (visitedEvents.contains(item.eventId))
                return@forEach

            // The query reads the Events row by _ID with all columns, so that access level,
            // DTSTART and TITLE come from the event itself and not from the instance in the item.
            var cursor = cr.query(
                CalendarContract.Events.CONTENT_URI, null,
                CalendarContract.Events._ID + " = ${item.eventId}", null, null, null
            )
            // A null cursor skips the item without marking it visited, so a later duplicate is
            // queried again.
            if (cursor == null) {
                return@forEach
            }

            // A count of 0 means the event no longer exists. Nothing is added and the id is not
            // marked visited.
            if (cursor.count > 0) {
                cursor.moveToFirst()
                var accessLevel: Int? = null
                // A null access level is treated like a writable calendar and passes the check
                // below.
                var colIdx = cursor.getColumnIndexOrThrow("calendar_access_level")
                if (!cursor.isNull(colIdx)) {
                    accessLevel = cursor.getInt(colIdx)
                }
                // dtStart is the series start from the Events row, kept next to item.begin, the
                // instance begin, so both reach EventToRemoveInfo.
                val dtStart = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Events.DTSTART))
                var title: String? = null
                colIdx = cursor.getColumnIndexOrThrow(CalendarContract.Events.TITLE)
                if (!cursor.isNull(colIdx)) {
                    title = cursor.getString(colIdx)
                }
                // Null and empty titles both fall back to the localized placeholder, so
                // EventToRemoveInfo always gets a non-empty title.
                if (title.isNullOrEmpty())
                    title = res.getString(R.string.no_title_with_parentheses)

                // 읽기 전용(200) 캘린더의 일정은 삭제 대상에서 제외
                if (accessLevel == null || accessLevel != 200) {
                    eventsToRemove.add(EventToRemoveInfo(item.eventId, calendarType, isEternalDeletion, item.begin, title, dtStart))
                    // The id is marked visited only when it was added. A read-only event's
                    // duplicates are queried again and excluded again.
                    visitedEvents.add(item.eventId)
                }
            }
            // The cursor is closed on every path that got a non-null cursor, including the empty
            // one.
            cursor.close()
        } else if (calendarType == 1) { // 휴대폰 일정
            if (visitedHolidays.contains(item.eventId))
                return@forEach

            // Local schedules are looked up by id through a selection string. A null database
            // instance or cursor skips the item.
            val q = CalendarDatabase.getInstance(context)?.getSchedules("id = ${item.eventId}")
            var dtStart: Long
            var title: String
            if (q != null) {
                if (q.count > 0) {
                    dtStart = q.getLong(q.getColumnIndexOrThrow("dtstart"))
                    title = q.getString(q.getColumnIndexOrThrow("title"))

                    // dtstart and title come from the local row, and item.begin is passed through
                    // unchanged.
                    eventsToRemove.add(EventToRemoveInfo(item.eventId, calendarType, isEternalDeletion, item.begin, title, dtStart))
                    visitedHolidays.add(item.eventId)
                }
                q.close()
            }
        } else if (calendarType == 2) { // 기념일
            // Anniversaries have no visited list, so each matching item adds its own entry,
            // duplicates included.
            val q = CalendarDatabase.getInstance(context)?.getAnniversaryById(item.eventId)
            if (q != null) {
                var title : String
                if (q.count > 0) {
                    title = q.getString(q.getColumnIndexOrThrow("text"))

                    // Anniversaries are recorded with dtStart -1L because no start column is read
                    // for them here.
                    eventsToRemove.add(EventToRemoveInfo(item.eventId, calendarType, isEternalDeletion, item.begin, title, -1L))
                }
                q.close()
            }
        }
    }
    // The list can be empty when every item was skipped, missing or read-only.
    eventsToRemove
}

/**
 * Splits minutes into whole weeks, days, hours and minutes, joins the non-zero parts with single
 * spaces and wraps them in before_nTime. Example: 1565 minutes gives hour 26, day 1 and week 0, so
 * the remainders are minutesMod 5, hourMod 2 and dayMod 1. The text is the x_day, x_hour and
 * x_minute plurals for 1, 2 and 5. Exactly 0 returns the on_time string instead.
 */
fun formatAlarmOffset(resources: Resources, minutes: Int): String {
    if(minutes == 0)
        return resources.getString(R.string.on_time)

    // Each unit is derived from the one before by integer division, and the remainders below keep
    // only what is left over. 10080 minutes is therefore exactly one week with no other parts.
    val hour = minutes / 60
    val day = hour / 24
    val week = day / 7

    val minutesMod = minutes % 60
    val hourMod = hour % 24
    val dayMod = day % 7

    var str = ""
    if(week > 0) {
        var pattern: String
        pattern = resources.getQuantityString(R.plurals.x_week, week)
        str += String.format(pattern, week)
    }
    if(dayMod > 0) {
        // A space is added only once some earlier part exists, so the text never starts with a
        // separator.
        if(str != "")
            str += " "

        var pattern: String
        pattern = resources.getQuantityString(R.plurals.x_day, dayMod)
        str += String.format(pattern, dayMod)
    }
    if(hourMod > 0) {
        if(str != "")
            str += " "

        var pattern: String
        pattern = resources.getQuantityString(R.plurals.x_hour, hourMod)
        str += String.format(pattern, hourMod)
    }
    if(minutesMod > 0) {
        if(str != "")
            str += " "

        var pattern: String
        pattern = resources.getQuantityString(R.plurals.x_minute, minutesMod)
        str += String.format(pattern, minutesMod)
    }
    // The joined parts fill the before_nTime template, for example "1 week 2 hours" placed in its
    // placeholder.
    return resources.getString(R.string.before_nTime, str)
}

/**
 * Shows the material date picker on fragmentManager with OK and Cancel buttons. OK reports the
 * chosen date through positiveActionClickCallback as year, 0-based month and day, always as a
 * solar date. dismissCallback runs on every dismissal, after the builder's own onDismiss.
 */
fun showDatePickerDialog(
    resources: Resources,
    fragmentManager: FragmentManager,
    themeAndColorList: WidgetColorScheme,
    initialYear: Int,
    initialMonth: Int,
    initialDate: Int,
    calendarType: Int,
    positiveActionClickCallback: (Int, Int, Int) -> Unit,
    dismissCallback: () -> Unit
) {
    // calendarType 1 opens picker mode 0, and every other type opens mode 5.
    val pickerMode = if (calendarType == 1) 0 else 5
    val currentDateColor = themeAndColorList.datePickerStyle

    val builder: Dialog.Builder = object : DatePickerDialogMaterial.Builder(
        currentDateColor,
        initialYear,
        initialMonth,
        initialDate,
        pickerMode,
        false
    ) {
        // Cancel does nothing beyond the builder's default; the caller learns of it only through
        // dismissCallback.
        override fun onNegativeActionClicked(fragment: DialogFragment) {
            super.onNegativeActionClicked(fragment)
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            dismissCallback.invoke()
        }

        override fun onPositiveActionClicked(fragment: DialogFragment) {
            // The dialog is cast and then asserted non-null, so this handler expects the
            // fragment's dialog to be a DatePickerDialogMaterial.
            val d = fragment.dialog as DatePickerDialogMaterial?
            var year: Int
            var month: Int
            var day: Int
            val calendarView = d!!.getCurrentDate()
            // In any mode other than 3 the picked fields are passed through as they are, with the
            // month already 0-based.
            if (d.pickerMode != 3) {
                year = calendarView.year
                month = calendarView.month
                day = calendarView.day
            } else {
                // 음력 날짜를 양력으로 변환
                val lunarCalendar = LunarCalendar()
                // toSolarString takes a 1-based month and the leap-month flag, so 1 is added to
                // the picker's month first.
                val solarDate = lunarCalendar.toSolarString(calendarView.year, calendarView.month + 1, calendarView.day, calendarView.isLeapMonth)
                // The result is read as year-month-day parts split on "-". The month part is made
                // 0-based again to match the other branch, so a month part of 3 gives month 2.
                val arr = solarDate.split("-")
                year = arr[0].toInt()
                month = arr[1].toInt() - 1
                day = arr[2].toInt()
            }

            // The callback runs before the builder's default action, so the caller has the date
            // before the dialog closes.
            positiveActionClickCallback(year, month, day)
            super.onPositiveActionClicked(fragment)
        }
    }
    builder.positiveAction(resources.getString(R.string.ok))
        .negativeAction(resources.getString(R.string.cancel))
    // The builder is wrapped in a DialogFragment so the dialog is shown through the fragment
    // manager with no tag.
    val dialog: DialogFragment = DialogFragment.newInstance(builder)
    dialog.show(fragmentManager, null)
}

/**
 * Opens the year-and-period picker in mode 6 for the yearly view. On OK it reports the picked year
 * and getPeriodMonths of the picked period index under quarterMode. Any dismissal finishes the
 * hosting Activity when context is one, so the screen closes after OK as well as after Cancel.
 */
fun openDatePickerForYearly(context: Context, supportFragmentManager: FragmentManager, originYear: Int, originMonth: Int, originDate: Int, quarterMode: Int, periodIndex: Int, positiveActionClickCallback: Function2<Int, Int, Unit>) {
    // The scheme is built lazily, on its first read just below.
    val themeAndColorList by lazy { WidgetColorScheme(context) }
    // The flag is set before the dialog opens.
    BaseCalendarActivity.backPressed = true
    val currentDateColor = themeAndColorList.datePickerStyle
    // The year and period picker (mode 6) opens on the year and the half or quarter periodIndex.
    val builder = object : DatePickerDialogMaterial.Builder(currentDateColor, originYear, originMonth, originDate, 6, false, null, periodIndex) {
        override fun onPositiveActionClicked(fragment: DialogFragment) {
            // Reports the picked year and the index of the picked period, from its first month
            // (0-based).
            (fragment.dialog as DatePickerDialogMaterial?)?.getDatePickerPreferences()?.let { yearMonth ->
                positiveActionClickCallback(yearMonth.first, getPeriodMonths(yearMonth.second, quarterMode))
            }
            super.onPositiveActionClicked(fragment)
        }

        // The Activity is finished only after the builder's own dismissal handling has run.
        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            if (context is Activity) {
                context.finish()
            }
        }
    }
    // OK and Cancel labels are set on the same builder before it is wrapped, so this builder
    // carries both actions.
    val dialog: DialogFragment = DialogFragment.newInstance(builder
                                 .positiveAction(context.resources.getString(R.string.ok))
                                 .negativeAction(context.resources.getString(R.string.cancel)))
    dialog.show(supportFragmentManager, null)
}

/**
 * Fills dates for the grid of year and month. It uses the same getMonthRange range as
 * getDatesArray2, so the dates built there line up index by index with the items placed here. year
 * and month mark which cells and events belong to the viewed month.
 */
suspend fun putItems2(
    context: Context,
    dates: MutableList<DayInfoForMonthly>,
    year: Int,
    month: Int
) {
    val pair = getMonthRange(context, year, month)
    val calendarStartDate : Calendar = pair.first
    val calendarEndDate : Calendar = pair.second

    // Logs both range ends as full date-time text before the fill starts.
    Logger.tag("dghoewthewo").log("putItems() calendarStartDate: ${formatFullDateTime(context, calendarStartDate)} calendarEndDate: ${formatFullDateTime(context, calendarEndDate)}")

    putItemsAsync2(context, dates, calendarStartDate, calendarEndDate, year, month)
}

/**
 * Fills dates for any startDate..endDate range, such as a week. The "this month" flags then refer
 * to startDate's year and month, and displayFlags is passed on to decide how checked and multi-day
 * events are handled.
 */
suspend fun putItemsForCalendar(
    context: Context,
    dates: MutableList<DayInfoForMonthly>,
    startDate: Calendar,
    endDate: Calendar,
    displayFlags: Int = 0
) {
    putItemsAsync2(
        context,
        dates,
        startDate,
        endDate,
        startDate.get(Calendar.YEAR),
        startDate.get(Calendar.MONTH),
        displayFlags
    )
}

/**
 * Loads every holiday, anniversary and event overlapping ucStartDate..ucEndDate and adds each one
 * to the DayInfoForMonthly cells it falls on. Index 0 of dates must be the day of ucStartDate.
 * Rows are read from cursors one by one, and each becomes an async job that returns a (dateIndex,
 * item) pair, or null for a skipped event. After awaitAll the pairs go into their cells, and each
 * cell's list is sorted.
 */
suspend fun putItemsAsync2(
    context: Context,
    dates: MutableList<DayInfoForMonthly>,
    ucStartDate: Calendar,
    ucEndDate: Calendar,
    year: Int = ucStartDate.get(Calendar.YEAR),
    month: Int = ucStartDate.get(Calendar.MONTH),
    displayFlags: Int = 0
): Unit = withContext(Dispatchers.IO) {
    // An empty dates list ends the call at once; no query is run.
    if (dates.isEmpty()) {
        Logger.tag("sdfasdg").log("putItemsAsync() end")
        return@withContext
    }

    val cr = context.contentResolver
    val am = AttachmentManager(context)
    // Date-only strings from the database are parsed as UTC midnight, so they can be counted in
    // whole days against a UTC grid start.
    val utcFormat = SimpleDateFormat("yyyy-MM-dd", Locale.KOREAN)
    utcFormat.timeZone = TimeZone.getTimeZone("UTC")
    // The five flags feed the isSquare choice in the items. Every flag defaults to true except the
    // one for general events.
    val pref = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    val backgroundColorDisplayHoliday = pref.getBoolean("backgroundColorDisplayHoliday", true)
    val backgroundColorDisplayAnniversary = pref.getBoolean("backgroundColorDisplayAnniversary", true)
    val backgroundColorDisplayMoreThanOneDay = pref.getBoolean("backgroundColorDisplayMoreThan2Days", true)
    val backgroundColorDisplayAllDayEvent = pref.getBoolean("backgroundColorDisplayAllDayEvent", true)
    val backgroundColorDisplayGeneralEvent = pref.getBoolean("backgroundColorDisplayGeneralEvent", false)

    // The holiday query is bounded by the range ends as ISO text, while the other queries use
    // millisecond bounds.
    val fromDate = formatCalendarIso(ucStartDate)
    val toDate = formatCalendarIso(ucEndDate)

    // calendarStartUTC holds the grid start's year, month and day at UTC midnight. A holiday dated
    // three days after the grid start then gets index 3, whatever the device zone.
    val calendarStartUTC = Calendar.getInstance()
    calendarStartUTC.timeZone = TimeZone.getTimeZone("UTC")
    clearTimeOfDay(calendarStartUTC)
    calendarStartUTC.set(ucStartDate.get(Calendar.YEAR), ucStartDate.get(Calendar.MONTH), ucStartDate.get(Calendar.DATE))
    // Resolves all fields now, before the blocks below read it from several threads.
    calendarStartUTC.get(Calendar.DATE)

    // The async blocks run in the withContext scope, and each one yields an index and item pair,
    // or null.
    val scheduleList = mutableListOf<Deferred<Pair<Int, ScheduleItemForMonthly>?>>()

    // 공휴일 표시
    val holidaysQuery = CalendarDatabase.getInstance(context)?.queryHolidays(fromDate, toDate)
    // use closes each cursor after its loop. Only the plain values read in the loop are captured
    // by the async blocks, because the cursor moves on with moveToNext before a block may run.
    holidaysQuery?.use { q ->
        if (q.count > 0) {
            do {
                val holidayId = q.getInt(q.getColumnIndexOrThrow("id"))
                val holidayType = q.getInt(q.getColumnIndexOrThrow("holidayType"))
                val holidayDate = utcFormat.parse(q.getString(q.getColumnIndexOrThrow("date")))
                val holidayName = q.getString(q.getColumnIndexOrThrow("title"))

                // Holidays get priorityIndex -2 and priority "H" and cover a single cell,
                // dateIndex..dateIndex. The distribution loop below tells them apart by the -2.
                scheduleList.add(async {
                    val holidayCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    holidayCalendar.time = holidayDate
                    val dateIndex = getDayDifference(calendarStartUTC, holidayCalendar)
                    val isThisMonth = holidayCalendar.get(Calendar.YEAR) == year && holidayCalendar.get(Calendar.MONTH) == month
                    // holidayType 0 is a national holiday, a day off, whose cell takes the Sunday
                    // colour below.
                    dateIndex to ScheduleItemForMonthly(
                        holidayId, -2, "H", holidayName, true,
                        holidayCalendar.timeInMillis, holidayCalendar.timeInMillis, "", "",
                        isThisMonth, backgroundColorDisplayHoliday, null, null, null, null, null, null,
                        holidayType, false, 0, null, null, null, false, 1, 1,
                        hasAttachments = false, isOffDayHoliday = holidayType == 0, dateIndexRange = dateIndex..dateIndex
                    )
                })
            } while (q.moveToNext())
        }
    }

    // 기념일 표시
    val annQuery = CalendarDatabase.getInstance(context)?.queryInstancesInRange(ucStartDate.timeInMillis, ucEndDate.timeInMillis, null, context)
    // Anniversaries come from queryInstancesInRange over the millisecond range, so each row is one
    // dated occurrence.
    annQuery?.use { q ->
        if (q.count > 0) {
            do {
                val id = q.getInt(q.getColumnIndexOrThrow("anniversaryId"))
                val checked = q.getInt(q.getColumnIndexOrThrow("checked"))
                // Only a checked value of 1 counts as completed; any other value leaves the
                // anniversary open.
                val isCompleted = if (checked == 1) true else false
                var title = q.getString(q.getColumnIndexOrThrow("title"))
                if(title.isEmpty())
                    title = context.resources.getString(R.string.no_title_with_parentheses)
                val anniversaryDate = utcFormat.parse(q.getString(q.getColumnIndexOrThrow("date")))

                val colIdx = q.getColumnIndexOrThrow("repeatText")
                // repeatText and alarmText stay null when their columns are SQL NULL, rather than
                // becoming empty strings.
                val repeatText: String? = if (q.isNull(colIdx)) null else q.getString(colIdx)
                val colIdx2 = q.getColumnIndexOrThrow("alarmText")
                val alarmText: String? = if (q.isNull(colIdx2)) null else q.getString(colIdx2)

                // Anniversaries get priorityIndex -1 and priority "S" and cover a single cell.
                // Their completed flag decides later whether they count as unchecked.
                scheduleList.add(async {
                    val anniversaryCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    anniversaryCalendar.time = anniversaryDate
                    val dateIndex = getDayDifference(calendarStartUTC, anniversaryCalendar)
                    val isThisMonth = anniversaryCalendar.get(Calendar.YEAR) == year && anniversaryCalendar.get(Calendar.MONTH) == month
                    dateIndex to ScheduleItemForMonthly(
                        id, -1, "S", title, true,
                        anniversaryCalendar.timeInMillis, anniversaryCalendar.timeInMillis, "", "",
                        isThisMonth, backgroundColorDisplayAnniversary, null, null, null, null, null, null,
                        2, false, 0, null, null, null, isCompleted, 1, 1, repeatText, alarmText,
                        hasAttachments = false, dateIndexRange = dateIndex..dateIndex
                    )
                })
            } while (q.moveToNext())
        }
    }

    // 0: 휴대폰 일정, 1: 구글 캘린더
    var selectedCalendar = pref.getInt("currentCalendar", 0)
    // Without READ_CALENDAR the provider choice is reset in the preferences, so later loads also
    // use the local source until it is chosen again.
    if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED && selectedCalendar == 1) {
        val e = pref.edit()
        e.putInt("currentCalendar", 0)
        e.apply()
        selectedCalendar = 0
    }

    // widgetTheme 1, which is the default, picks default_event_color_for_year; any other value
    // picks the _dark resource. This colour is used when an event brings no colour of its own.
    val defaultColor = if (pref.getInt("widgetTheme", 1) == 1) {
        ResourcesCompat.getColor(context.resources, R.color.default_event_color_for_year, null)
    } else {
        ResourcesCompat.getColor(context.resources, R.color.default_event_color_for_monthly_dark, null)
    }

    if (selectedCalendar == 1) {
        // Appending begin and end to Instances.CONTENT_URI asks the provider for the instances
        // overlapping that window, so a recurring event yields one row per occurrence.
        val builder: Uri.Builder = CalendarContract.Instances.CONTENT_URI.buildUpon()
        ContentUris.appendId(builder, ucStartDate.timeInMillis)
        ContentUris.appendId(builder, ucEndDate.timeInMillis)

        // 캘린더 문제 회피용으로 삽입된 가짜 이벤트는 제외
        val str = "title != 'Fake event to work around a calendar issue.' AND (${BaseCalendarActivity.loadCalendarSelection(context)})"

        // Rows are ordered by startDay, and the same event id can appear on several rows.
        val q = cr.query(builder.build(), null, str, null, "startDay ASC")
        q?.use { it ->
            if (it.count > 0) {
                it.moveToFirst()

                // 설정 불러오기: 구글 캘린더 색 사용 여부
                var useGoogleCalendarColor = 1
                SettingDatabase.getInstance(context)?.getSettings()?.use { settings ->
                    if (settings.count > 0) {
                        useGoogleCalendarColor = settings.getInt(settings.getColumnIndexOrThrow("useGoogleCalendarColor"))
                    }
                }

                do {
                    val title = it.getString(it.getColumnIndexOrThrow(CalendarContract.Instances.TITLE))
                    val key_id = it.getInt(it.getColumnIndexOrThrow(CalendarContract.Instances.EVENT_ID))
                    val event_calendar_id = it.getInt(it.getColumnIndexOrThrow(CalendarContract.Instances.CALENDAR_ID))
                    val dtstart = it.getLong(it.getColumnIndexOrThrow(CalendarContract.Instances.BEGIN))
                    val dtend = it.getLong(it.getColumnIndexOrThrow(CalendarContract.Instances.END))

                    val eventColorIdx = it.getColumnIndexOrThrow(CalendarContract.Instances.EVENT_COLOR)
                    val eventColor = if (it.isNull(eventColorIdx)) null else it.getInt(eventColorIdx)
                    val calendar_color = it.getInt(it.getColumnIndexOrThrow(CalendarContract.Instances.CALENDAR_COLOR))
                    val isAllDay = it.getInt(it.getColumnIndexOrThrow(CalendarContract.Instances.ALL_DAY))

                    val rruleIdx = it.getColumnIndexOrThrow("rrule")
                    val rrule = if (it.isNull(rruleIdx)) null else it.getString(rruleIdx)
                    val descriptionIdx = it.getColumnIndexOrThrow("description")
                    val description = if (it.isNull(descriptionIdx)) null else it.getString(descriptionIdx)
                    val eventLocationIdx = it.getColumnIndexOrThrow("eventLocation")
                    val eventLocation = if (it.isNull(eventLocationIdx)) null else it.getString(eventLocationIdx)
                    val isOrganizer = it.getInt(it.getColumnIndexOrThrow("isOrganizer"))
                    val organizerIdx = it.getColumnIndexOrThrow("organizer")
                    val organizer = if (it.isNull(organizerIdx)) null else it.getString(organizerIdx)
                    val ownerAccountIdx = it.getColumnIndexOrThrow("ownerAccount")
                    val ownerAccount = if (it.isNull(ownerAccountIdx)) null else it.getString(ownerAccountIdx)
                    val calendarTimeZoneIdx = it.getColumnIndexOrThrow("calendar_timezone")
                    val calendarTimeZone = if (it.isNull(calendarTimeZoneIdx)) null else it.getString(calendarTimeZoneIdx)
                    val eventTimeZoneIdx = it.getColumnIndexOrThrow("eventTimezone")
                    // eventTimeZone may be cleared in the check below. What is left is passed on
                    // for display with the event.
                    var eventTimeZone : String? = if (it.isNull(eventTimeZoneIdx)) null else it.getString(eventTimeZoneIdx)
                    // 종일 이벤트이거나 캘린더와 같은 시간대면 이벤트 시간대는 표시하지 않음
                    if(isAllDay == 0) {
                        if(calendarTimeZone == eventTimeZone)
                            eventTimeZone = null
                    } else {
                        eventTimeZone = null
                    }
                    // hasAlarm stays null when the column is NULL and becomes true only for 1.
                    val hasAlarm = run {
                        val colIdx = it.getColumnIndexOrThrow(CalendarContract.Instances.HAS_ALARM)
                        if (it.isNull(colIdx)) null else it.getInt(colIdx)
                    }

                    scheduleList.add(async {
                        // All-day instances are stored as UTC midnights with an exclusive end, so
                        // they are read in UTC and the end is moved back a day. A one-day all-day
                        // event then gets dayLength 1. Timed events are read in the device zone,
                        // so one from 23:00 to 01:00 the next day gets dayLength 2.
                        val eventBegin = Calendar.getInstance()
                        val eventEnd = Calendar.getInstance()
                        if (isAllDay == 1) {
                            eventBegin.timeZone = TimeZone.getTimeZone("UTC")
                            eventEnd.timeZone = TimeZone.getTimeZone("UTC")
                        }
                        eventBegin.timeInMillis = dtstart
                        eventEnd.timeInMillis = dtend
                        if (isAllDay == 1) {
                            eventEnd.add(Calendar.DATE, -1)
                        }
                        val dayLength = getDayDifference(eventBegin, eventEnd) + 1

                        // Provider events are passed with priorityIndex 0, an empty priority,
                        // checked 0, calendarAccountCategory 0 and eventStatus 0. With setting 1
                        // the calendar colour is sent as 0, so buildEventInfo uses the event's own
                        // colour when it has one; with setting 0 calendar_color overrides it.
                        buildEventInfo(
                            context, am, ucStartDate, ucEndDate, dtstart, dtend, key_id, 0, "", title, 0, dayLength,
                            year, month, defaultColor, backgroundColorDisplayMoreThanOneDay,
                            backgroundColorDisplayAllDayEvent, backgroundColorDisplayGeneralEvent,
                            rrule, description, eventLocation, eventTimeZone, 0,
                            isOrganizer == 1, 0, organizer, ownerAccount,
                            hasAlarm = hasAlarm?.let { alarm -> alarm == 1 },
                            eventColor = eventColor,
                            calendarColor = if (useGoogleCalendarColor == 1) 0 else calendar_color,
                            allDay = isAllDay,
                            displayFlags = displayFlags
                        )
                    })
                } while (it.moveToNext())
            }
        }
    } else if (selectedCalendar == 0) {
        // Local events are read from the app database between the same millisecond bounds.
        val q = CalendarDatabase.getInstance(context)?.queryEventsBetween(
            ucStartDate.timeInMillis,
            ucEndDate.timeInMillis,
            false,
            false,
            false,
            -1L,
            -1L,
            null,
            null
        )
        q?.use { it ->
            if (it.count > 0) {
                // A row of the local calendar account supplies the colour for all local events.
                // Without a row the fixed fallback value is kept. The account cursor is closed
                // before the loop.
                val item = CalendarDatabase.getInstance(context)?.getLocalCalendarAccount()
                var calendarColor = -12887656
                if (item != null && item.count > 0) {
                    calendarColor = item.getInt(item.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_COLOR))
                }
                item?.close()

                do {
                    val id = it.getInt(it.getColumnIndexOrThrow("event_id"))
                    val priority = it.getString(it.getColumnIndexOrThrow("priority"))
                    val begin = it.getLong(it.getColumnIndexOrThrow("begin"))
                    val end = it.getLong(it.getColumnIndexOrThrow("end"))
                    val checked = it.getInt(it.getColumnIndexOrThrow("checked"))
                    var title = it.getString(it.getColumnIndexOrThrow("title"))
                    if (title.isEmpty())
                        title = context.resources.getString(R.string.no_title_with_parentheses)

                    val rruleIdx = it.getColumnIndexOrThrow("rrule")
                    val rrule = if (it.isNull(rruleIdx)) null else it.getString(rruleIdx)
                    val notificationIdx = it.getColumnIndexOrThrow("notificationList")
                    val notification = if (it.isNull(notificationIdx)) null else it.getString(notificationIdx)

                    // Local events are handled as timed events: no allDay is passed, so
                    // buildEventInfo works in the device zone for them.
                    scheduleList.add(async {
                        val eventBegin = Calendar.getInstance()
                        eventBegin.timeInMillis = begin
                        val eventEnd = Calendar.getInstance()
                        eventEnd.timeInMillis = end
                        val dayLength = getDayDifference(eventBegin, eventEnd) + 1

                        // The stored checked value is passed on, so buildEventInfo drops checked
                        // local events unless displayFlags is 1. Every local item takes the
                        // account colour, because eventColor is set and calendarColor is null.
                        buildEventInfo(
                            context, am, ucStartDate, ucEndDate, begin, end, id, 0, priority, title, checked, dayLength,
                            year, month, defaultColor, backgroundColorDisplayMoreThanOneDay,
                            backgroundColorDisplayAllDayEvent, backgroundColorDisplayGeneralEvent,
                            rrule, null, null, null, 1, false, 0, null, null,
                            notification = notification,
                            eventColor = calendarColor,
                            displayFlags = displayFlags
                        )
                    })
                } while (it.moveToNext())
            }
        }
    }

    // awaitAll returns results in the order the jobs were added, and filterNotNull drops the
    // events that buildEventInfo skipped.
    val items = scheduleList.awaitAll().filterNotNull()

    for ((dateIndex, item) in items) {
        val priorityIndex = item.priorityIndex
        if (priorityIndex == -2) {
            // Holidays and anniversaries are put straight into dates at their dateIndex, without
            // the bounds check that events get.
            val list = dates[dateIndex]

            if (item.isOffDayHoliday) {
                list.containsOffDayHoliday = true
                // dayType 2 is the value buildDates gives Sundays, so a day-off holiday cell takes
                // the Sunday styling.
                list.dayType = 2
            }

            // Holidays always count toward totalUncheckedItemsCount. Anniversaries and events count
            // only while unchecked.
            list.totalUncheckedItemsCount++
            list.eventList.add(item)

        } else if (priorityIndex == -1) {
            // Anniversaries count toward totalUncheckedItemsCount only while not completed.
            val list = dates[dateIndex]

            if (!item.checked) {
                list.totalUncheckedItemsCount++
            }
            list.eventList.add(item)
        } else {
            // Events carry dateIndexRange from buildEventInfo. With displayFlags 1 it runs from
            // the start cell to the end cell; otherwise it is only the start cell.
            val dateIndexRange = item.dateIndexRange

            if (dateIndexRange != null) {
                var range = dateIndexRange.first
                val endDateIndex = dateIndexRange.last
                val step = dateIndexRange.step

                // The check lets a range run only in the direction of its step, and a range from
                // .. always has step 1, so an end below the start adds nothing.
                if (step > 0 && range <= endDateIndex || step < 0 && endDateIndex <= range) {
                    while (true) {
                        // Indices outside the grid are skipped one by one. A range 40..44 in a
                        // 42-cell grid adds the item to cells 40 and 41 only.
                        if (range in 0 until dates.size) {
                            val list = dates[range]
                            if (!item.checked) {
                                list.totalUncheckedItemsCount++
                            }
                            list.eventList.add(item)
                        }

                        // The end is checked before the step is added, so the loop stops at the
                        // last index without stepping past it.
                        if (range == endDateIndex)
                            break

                        range += step
                    }
                }
            } else {
                // Without a range, the event falls back to the index from the pair.
                val list = dates[dateIndex]
                if (!item.checked) {
                    list.totalUncheckedItemsCount++
                }
                list.eventList.add(item)
            }
        }
    }

    // 기간 길이, 종일 여부, 시작 시간, 우선순위, 제목 순으로 정렬
    val listComparator = java.util.Comparator { e1: ScheduleItemForMonthly?, e2: ScheduleItemForMonthly? ->
        if (e2 == null || e1 == null) {
            // A null on either side compares equal, leaving the pair in its current order.
            return@Comparator 0
        }
        var result = e2.rawDayLength.compareTo(e1.rawDayLength)

        if (result == 0) {
            result = e2.isAllDay.compareTo(e1.isAllDay)
        }

        if (result == 0) {
            result = e1.beginForSort.compareTo(e2.beginForSort)
        }

        if (result == 0) {
            val pri1 = if (e1.priorityIndex != 0) e1.priorityIndex else 99
            val pri2 = if (e2.priorityIndex != 0) e2.priorityIndex else 99
            result = pri1.compareTo(pri2)
        }

        if (result == 0) {
            // The title comparison is reduced to -1, 0 or 1.
            result = if (e1.title.compareTo(e2.title) > 0) {
                1
            } else if (e1.title.compareTo(e2.title) < 0) {
                -1
            } else {
                0
            }
        }

        result
    }

    // Every cell with two or more items is sorted in place. sortWith is stable, so fully equal
    // items keep their insertion order.
    dates.listIterator().forEach { day ->
        if (day.eventList.size > 1) {
            day.eventList.sortWith(listComparator)
        }
    }
    Logger.tag("sdfasdg").log("putItemsAsync() end")
}

/**
 * Turns one event row into its start cell index and a ScheduleItemForMonthly. It returns null when
 * the event is checked and displayFlags is not 1. All-day events (allDay 1) are handled in UTC and
 * their exclusive end moves back a day, while timed events use the device zone. The index counts
 * days from the grid start and is clipped to 0, and only displayFlags 1 gives a multi-cell
 * dateIndexRange.
 */
private fun buildEventInfo(
    context: Context,
    am: AttachmentManager,
    ucStartDate: Calendar,
    ucEndDate: Calendar,
    dtStart: Long,
    dtEnd: Long,
    id: Int,
    priorityIndex: Int,
    priority: String?,
    title: String,
    checked: Int,
    dayLength: Int,
    year: Int,
    month: Int,
    defaultColor: Int,
    backgroundColorDisplayMoreThanOneDay: Boolean,
    backgroundColorDisplayAllDayEvent: Boolean,
    backgroundColorDisplayGeneralEvent: Boolean,
    rrule: String?,
    description: String?,
    eventLocation: String?,
    eventTimeZone: String?,
    calendarAccountCategory: Int,
    isOrganizer: Boolean,
    eventStatus: Int,
    organizer: String?,
    ownerAccount: String?,
    hasAlarm: Boolean? = null,
    notification: String? = null,
    eventColor: Int? = null,
    calendarColor: Int? = null,
    displayColor: Int? = null,
    allDay: Int? = null,
    displayFlags: Int = 0
): Pair<Int, ScheduleItemForMonthly>? {
    // The grid start is used as is for timed events and replaced by a UTC midnight copy for
    // all-day events further down.
    var calendarStartForCalDateIndex = ucStartDate

    // 달력에서 날짜 인덱스를 구할 이벤트 시작 날짜(00:00)
    val calendarEventDateForCalDateIndex = Calendar.getInstance()
    if (allDay != null && allDay == 1) {
        calendarEventDateForCalDateIndex.timeZone = TimeZone.getTimeZone("UTC")
    }
    calendarEventDateForCalDateIndex.timeInMillis = dtStart
    // clearTimeOfDay drops the time, so the index counts whole dates.
    clearTimeOfDay(calendarEventDateForCalDateIndex)

    val calendarBegin = Calendar.getInstance()
    if (allDay != null && allDay == 1) {
        calendarBegin.timeZone = TimeZone.getTimeZone("UTC")
    }
    calendarBegin.timeInMillis = dtStart

    val calendarEnd = Calendar.getInstance()
    calendarEnd.timeInMillis = dtEnd
    if (allDay != null && allDay == 1) {
        // 종일 이벤트의 종료 시각은 다음 날 00:00 이므로 하루를 뺌
        calendarEnd.timeZone = TimeZone.getTimeZone("UTC")
        // An all-day event's exclusive end then names its last day, as in putItemsAsync2.
        calendarEnd.add(Calendar.DATE, -1)
    }

    // An end before the begin is raised to the begin, so a zero-length all-day row still covers
    // its own day.
    if (calendarEnd.compareTo(calendarBegin) < 0) {
        calendarEnd.timeInMillis = calendarBegin.timeInMillis
    }

    // 달력 시작 전에 시작해 달력 범위에 걸친 이벤트는 달력 시작 날짜부터 남은 기간만 표시
    var remainingDayLength: Int
    // Example: a 5-day event starting two days before the grid keeps dayLength 5. It gets
    // remainingDayLength 5 minus the getDayDifference count, and its date index moves to the grid
    // start. Events that also end before the grid keep the full length.
    if (compareDates(calendarBegin, ucStartDate) < 0) {
        if (compareDates(calendarEnd, ucStartDate) >= 0) {
            // With the numbers from the example above, getDayDifference gives 2, so
            // remainingDayLength is 3 and the event is shown from the first cell.
            remainingDayLength = dayLength - getDayDifference(calendarEventDateForCalDateIndex, ucStartDate)
            calendarEventDateForCalDateIndex.timeInMillis = ucStartDate.timeInMillis
        } else {
            remainingDayLength = dayLength
        }
    } else {
        remainingDayLength = dayLength
    }

    // For all-day events the grid start is rebuilt as its own year, month and day at UTC midnight,
    // so comparing it with the UTC event date gives whole days.
    if (allDay != null && allDay == 1) {
        val calendarStartDateUTC = Calendar.getInstance()
        calendarStartDateUTC.timeZone = TimeZone.getTimeZone("UTC")
        clearTimeOfDay(calendarStartDateUTC)
        calendarStartDateUTC.set(ucStartDate.get(Calendar.YEAR), ucStartDate.get(Calendar.MONTH), ucStartDate.get(Calendar.DATE))
        calendarStartForCalDateIndex = calendarStartDateUTC
    }

    val eventStartDateTime = Calendar.getInstance()
    if (allDay != null && allDay == 1) {
        eventStartDateTime.timeZone = TimeZone.getTimeZone("UTC")
    }
    eventStartDateTime.timeInMillis = dtStart
    // The start text comes from the start instant, formatted with the allDay flag, and the end
    // text is built the same way below.
    val startTimeText = RecurrenceUtils.formatTime(eventStartDateTime, allDay ?: 0)

    val eventEndDateTime = Calendar.getInstance()
    if (allDay != null && allDay == 1) {
        eventEndDateTime.timeZone = TimeZone.getTimeZone("UTC")
    }
    eventEndDateTime.timeInMillis = dtEnd
    if (allDay != null && allDay == 1) {
        eventEndDateTime.add(Calendar.DATE, -1)
    }
    // The end instant used for the text is also raised to the start when it would come earlier.
    if (compareDates(eventEndDateTime, eventStartDateTime) == -1) {
        eventEndDateTime.timeInMillis = eventStartDateTime.timeInMillis
    }
    val endTimeText = RecurrenceUtils.formatTime(eventEndDateTime, allDay ?: 0)

    // Events that begin before the grid get index 0, so they appear from the first cell.
    var startDateCount = getDayDifference(calendarStartForCalDateIndex, calendarEventDateForCalDateIndex)
    if (startDateCount < 0)
        startDateCount = 0

    // The check comes after the date work, but a skipped event still returns before any colour or
    // description work.
    if (checked != 0 && displayFlags != 1) {
        return null
    }

    // The colour order is displayColor, then calendarColor unless it is 0, then eventColor;
    // defaultColor is used only when eventColor is null. For example, eventColor 5 with
    // calendarColor 0 gives 5, and with calendarColor 7 it gives 7.
    val color = if (eventColor != null) {
        if (displayColor != null) displayColor
        else if (calendarColor != null) {
            if (calendarColor == 0) eventColor else calendarColor
        } else eventColor
    } else defaultColor

    // 보고 있는 달의 시작과 끝
    val calendarCurrentDateStart = if (allDay == null || allDay != 1) {
        Calendar.getInstance()
    } else {
        Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    }
    // The viewed month runs from the 1st at 00:00 to the last day at 23:59. A 30-day month ends on
    // the 30th at 23:59, in UTC for all-day events and in the device zone otherwise.
    calendarCurrentDateStart.set(year, month, 1)
    clearTimeOfDay(calendarCurrentDateStart)

    val calendarCurrentDateEnd = calendarCurrentDateStart.clone() as Calendar
    calendarCurrentDateEnd.set(Calendar.DATE, calendarCurrentDateEnd.getActualMaximum(Calendar.DATE))
    calendarCurrentDateEnd.add(Calendar.DATE, 1)
    calendarCurrentDateEnd.add(Calendar.MINUTE, -1)

    // isPeriod is true when the event overlaps the viewed month at all, even if it starts or ends
    // outside it.
    val isPeriod = calendarBegin.compareTo(calendarCurrentDateEnd) <= 0 && calendarEnd.compareTo(calendarCurrentDateStart) >= 0
    // isSquare is true for multi-day events when their flag is on, or for all-day events when
    // theirs is on. Otherwise the general-event flag decides.
    val isSquare = if (dayLength >= 2 && backgroundColorDisplayMoreThanOneDay || allDay != null && allDay == 1 && backgroundColorDisplayAllDayEvent) true else backgroundColorDisplayGeneralEvent

    var descriptionText: String?
    val hasAttachments: Boolean
    // Only displayFlags 2 splits the description into display text and attachments, and
    // hasAttachments is true only when attachments were parsed. Every other mode keeps the
    // description unchanged and reports no attachments.
    if (displayFlags == 2) {
        descriptionText = description
        if (description != null && description.isNotEmpty()) {
            val attachmentInfo = am.splitDescription(description)
            descriptionText = attachmentInfo.first
            val attachments = am.parseAttachments(attachmentInfo.second)
            hasAttachments = attachments != null && attachments.isNotEmpty()
        } else {
            hasAttachments = false
        }
    } else {
        descriptionText = description
        hasAttachments = false
    }

    // With displayFlags 1 the end index follows the event's last day and can lie past the grid;
    // the distribution loop clips it. For example, a three-day event starting at cell 5 gets 5..7.
    val endDateIndex = if (displayFlags == 1) {
        getDayDifference(calendarStartForCalDateIndex, calendarEnd)
    } else {
        startDateCount
    }

    return startDateCount to ScheduleItemForMonthly(
        id,
        priorityIndex,
        priority,
        title,
        allDay != null && allDay == 1,
        dtStart,
        dtEnd,
        startTimeText,
        endTimeText,
        isPeriod,
        isSquare,
        rrule,
        descriptionText,
        eventLocation,
        eventTimeZone,
        hasAlarm,
        notification,
        calendarAccountCategory,
        isOrganizer,
        eventStatus,
        organizer,
        ownerAccount,
        color,
        checked == 1,
        dayLength,
        remainingDayLength,
        hasAttachments = hasAttachments,
        dateIndexRange = startDateCount..endDateIndex
    )
}

/**
 * Counts the blank cells before the 1st of the month in a grid whose week starts on the chosen
 * day. DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, and a startOfWeek of 0 means the locale's
 * first weekday. Example: a month starting on Wednesday (4) with weeks from Monday (2) gives 2. A
 * month starting on Sunday (1) gives -1, which becomes 6.
 */
fun getStartOfWeekOffset(context: Context, year: Int, month: Int): Int {
    val pref = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    val locale = getCurrentLocale(context.resources)
    val cal = Calendar.getInstance(locale)
    // Only the weekday of the 1st is read, so the time of day left in cal does not matter.
    cal.set(year, month, 1)
    val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)

    // 0: 시스템 설정에 따른 주 시작 요일
    val startOfWeek = pref.getInt("startOfWeek", 0)
    // A non-zero preference is used directly as a Calendar weekday constant.
    var day = dayOfWeek - if (startOfWeek == 0) cal.firstDayOfWeek else startOfWeek
    if (day < 0) {
        day += 7
    }
    return day
}

/**
 * Returns the first and last instants of the 42-day grid for year and month. The start is the 1st
 * at 00:00 moved back by getStartOfWeekOffset. The end is 41 days later at 23:59:00, in the device
 * zone.
 */
fun getMonthRange(context: Context, year: Int, month: Int): Pair<Calendar, Calendar> {
    val ucCalendar = Calendar.getInstance()
    // clear() resets every field first, so after set the start is midnight with no leftover time.
    ucCalendar.clear()
    ucCalendar.set(year, month, 1)

    val ucEndDateCalendar = Calendar.getInstance()

    ucCalendar.add(Calendar.DATE, -getStartOfWeekOffset(context, year, month))

    // 7x6 달력(인덱스 0~41)의 마지막 날
    ucEndDateCalendar.timeInMillis = ucCalendar.timeInMillis
    ucEndDateCalendar.add(Calendar.DATE, 41)
    ucEndDateCalendar.set(Calendar.HOUR_OF_DAY, 23)
    ucEndDateCalendar.set(Calendar.MINUTE, 59)
    ucEndDateCalendar.set(Calendar.SECOND, 0)
    ucEndDateCalendar.set(Calendar.MILLISECOND, 0)

    return Pair(ucCalendar, ucEndDateCalendar)
}

/**
 * Fills after_x_occurrences with count, and getRruleDescription uses it for COUNT endings.
 */
fun getAfterCountText(resources: Resources, count: Int): String {
    return resources.getString(R.string.after_x_occurrences, count)
}

/**
 * Counts whole dates from startDate to endDate using epoch days of calendarToLocalDate, so times
 * of day do not matter. Two instants on the same date give 0, and an endDate before startDate
 * gives a negative count.
 */
private fun getDayDifference(startDate: Calendar, endDate: Calendar): Int {
    return (calendarToLocalDate(endDate).toEpochDay() - calendarToLocalDate(startDate).toEpochDay()).toInt()
}

/**
 * && binds tighter than ||, so calendarType 0 is always visible, type 1 follows visible, and every
 * other type is hidden.
 */
fun isRepeatVisible(visible : Boolean, calendarType : Int) : Boolean {
    return visible && calendarType == 1 || calendarType == 0
}

/**
 * Builds readable text for an RRULE: a frequency phrase, then the day part, then an end part after
 * " / " for COUNT or UNTIL. Days not named in the rule come from dtstart, read in UTC when
 * usePureUTC is set. A rule without FREQ, or with a FREQ not handled below, returns an empty
 * string.
 */
fun getRruleDescription(context: Context, rrule: String, dtstart: Long, usePureUTC: Boolean): String {
    var result = ""
    val resources: Resources = context.resources

    var rruleFREQContent: String? = null    // frequency: 빈도
    var rruleINTERVALContent: Int? = null
    var rruleBYDAYOrBYMONTHDAYHeader: String? = null    // 수식어(Modifier)
    var rruleBYDAYOrBYMONTHDAYContent: String? = null
    var endModifier: String? = null
    var rruleEndAtom: String? = null

    // Each part is split on "=" and only the keys below are kept. A later COUNT or UNTIL replaces
    // an earlier one, and the same goes for BYDAY and BYMONTHDAY. Example:
    // FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE gives WEEKLY, 2 and BYDAY with "MO,WE".
    for (part in rrule.split(";")) {
        val atom = part.split("=")
        when(atom.first()) {
            "FREQ" -> rruleFREQContent = atom[1]
            "COUNT", "UNTIL" -> {
                endModifier = atom[0]
                rruleEndAtom = atom[1]
            }
            "BYMONTHDAY", "BYDAY" -> { // 매월 4일. 매월 세째주 월요일
                rruleBYDAYOrBYMONTHDAYHeader = atom[0]
                rruleBYDAYOrBYMONTHDAYContent = atom[1]
            }
            "INTERVAL" -> { // "매 X주", "매 X달" "매 X년"
                rruleINTERVALContent = atom[1].toInt()
            }
        }
    }

    val calendarFirstDateTime = Calendar.getInstance()

    if(usePureUTC) {
        calendarFirstDateTime.timeZone = TimeZone.getTimeZone("UTC")
    }
    // The first occurrence supplies the weekday, month and day whenever the rule itself names
    // none.
    calendarFirstDateTime.timeInMillis = dtstart

    Logger.tag("zzrewr").log(formatFullDate(resources, calendarFirstDateTime) + " currentFirstDateTimeInMillis: " + dtstart)
    Logger.tag("zzrewr").log("rruleFREQContent: $rruleFREQContent")

    when(rruleFREQContent) {
        "WEEKLY" -> {
            // Without INTERVAL the plain weekly text is used; with it, the every_x_week plural is
            // filled with the interval.
            result = if(rruleINTERVALContent == null)
                resources.getString(R.string.weekly)
            else {
                resources.getQuantityString(R.plurals.every_x_week, rruleINTERVALContent).format(rruleINTERVALContent)
            }

            if (rruleBYDAYOrBYMONTHDAYHeader != null && rruleBYDAYOrBYMONTHDAYContent != null) {
                var weeks: Array<String>? = null
                try {
                    // "MO,WE" becomes two entries and "MO" a single one, both turned into weekday
                    // names.
                    weeks = if (rruleBYDAYOrBYMONTHDAYContent.contains(",")) rruleBYDAYOrBYMONTHDAYContent.split(",").toTypedArray() else arrayOf(rruleBYDAYOrBYMONTHDAYContent)
                    result += " " + getWeekdaysListText(resources, weeks)
                } catch (e: ArrayIndexOutOfBoundsException) {
                    throw ArrayIndexOutOfBoundsException("$e rruleBYDAYOrBYMONTHDAYHeader: $rruleBYDAYOrBYMONTHDAYHeader" +
                            " rruleBYDAYOrBYMONTHDAYContent: $rruleBYDAYOrBYMONTHDAYContent" +
                            " weeks: ${weeks?.joinToString(",")}" +
                            " result: $result")
                }
            } else {
                // A weekly rule without BYDAY repeats on the weekday of dtstart.
                result += " " + getWeekdaysText(
                    resources,
                    calendarFirstDateTime.get(Calendar.DAY_OF_WEEK)
                )
            }
        }
        "YEARLY" -> {
            result = if(rruleINTERVALContent == null)
                resources.getString(R.string.annually)
            else {
                resources.getQuantityString(R.plurals.every_x_year, rruleINTERVALContent).format(rruleINTERVALContent)
            }

            // colIdx holds the 1-based month of dtstart, and the yearly text shows that month and
            // its day.
            val colIdx = calendarFirstDateTime.get(Calendar.MONTH) + 1
            result += " " + resources.getString(
                R.string.on_nMonthDay,
                getMonthDayText(
                    resources,
                    colIdx,
                    calendarFirstDateTime.get(Calendar.DATE)
                )
            )
        }
        "DAILY" -> {
            result = if(rruleINTERVALContent == null)
                resources.getString(R.string.daily)
            else {
                resources.getQuantityString(R.plurals.every_x_day, rruleINTERVALContent).format(rruleINTERVALContent)
            }
        }
        "MONTHLY" -> {
            result = if (rruleINTERVALContent == null)
                resources.getString(R.string.monthly)
            else {
                resources.getQuantityString(R.plurals.every_x_month, rruleINTERVALContent).format(rruleINTERVALContent)
            }

            // Within the monthly rule, BYMONTHDAY gives "on day N" and BYDAY gives an ordinal
            // weekday or a weekday list. Without either, the day of dtstart is used.
            if (rruleBYDAYOrBYMONTHDAYHeader != null && rruleBYDAYOrBYMONTHDAYContent != null) { // 매월 4일. 매월 세째주 월요일
                if (rruleBYDAYOrBYMONTHDAYHeader == "BYMONTHDAY") {
                    val arr = rruleBYDAYOrBYMONTHDAYContent.split(",")
                    // Only the first day of a list is shown, so "15,20" is shown as day 15.
                    val byMonthDayValue = if (arr.size <= 1) rruleBYDAYOrBYMONTHDAYContent.toInt() else arr[0].toInt()
                    result += " " + resources.getQuantityString(R.plurals.x_day, byMonthDayValue)
                        .format(byMonthDayValue)
                } else if (rruleBYDAYOrBYMONTHDAYHeader == "BYDAY") {
                    // A four-character value such as "-1SU" is shown as the last such weekday of
                    // the month, with the weekday taken from its third character on.
                    if (rruleBYDAYOrBYMONTHDAYContent.length == 4) {     // 마지막 주 (예: -1SU)
                        val week = rruleBYDAYOrBYMONTHDAYContent.substring(2)
                        result += " " + resources.getString(
                            R.string.on_the_last_nWeek,
                            getWeekdayName(resources, week)
                        )
                    } else {
                        // For "2TU" the digit 2 picks on_the_second and "TU" the weekday. For "MO"
                        // or "MO,WE" the first character is no digit, so a weekday list is shown.
                        // A digit outside 1 to 4 falls to the last-weekday text.
                        val num = rruleBYDAYOrBYMONTHDAYContent.substring(0, 1).toIntOrNull()
                        val week = rruleBYDAYOrBYMONTHDAYContent.substring(1)
                        result += " "
                        if (num == null) {    // 서수 없는 요일 (예: MO)
                            result += getWeekdaysListText(resources, rruleBYDAYOrBYMONTHDAYContent.split(",").toTypedArray())
                        } else if (num in 1..4) {    // "first", "second", "third", "fourth" 주
                            result = when (num) {
                                1 -> result + resources.getString(R.string.on_the_first)
                                2 -> result + resources.getString(R.string.on_the_second)
                                3 -> result + resources.getString(R.string.on_the_third)
                                else -> result + resources.getString(R.string.on_the_fourth)
                            }
                            result += " " + getWeekdayName(resources, week)
                        } else {    // "last"
                            result += resources.getString(
                                R.string.on_the_last_nWeek,
                                getWeekdayName(resources, week)
                            )
                        }
                    }
                }
            } else {
                // getDayOfMonthText already starts with a space, so none is added here.
                result += getDayOfMonthText(resources, calendarFirstDateTime)
            }
        }
    }

    // An end part is added only when both the end key and its value were parsed, and only for a
    // known FREQ.
    if (endModifier != null && rruleEndAtom != null && rruleFREQContent != null) {   // 절대: until, 상대: count
        when(rruleFREQContent) {
            "YEARLY" -> {
                result += " / "
                if (endModifier == "COUNT") {
                    // For yearly rules a COUNT ending returns straight away with the count text.
                    return result + getAfterCountText(resources, rruleEndAtom.toInt())
                }
                if (endModifier == "UNTIL") {
                    // The end date is rebuilt from the UNTIL's fields; a timed UNTIL in UTC is first
                    // moved to the device zone.
                    calendarFirstDateTime.timeZone = TimeZone.getTimeZone("UTC")
                    val endTimeSimulator = Time("UTC")
                    if (endTimeSimulator.parse(rruleEndAtom) && !usePureUTC) endTimeSimulator.switchTimezone(Time.getCurrentTimezone())
                    // The parsed year, month and day are set at 00:00 on the same calendar, now in
                    // UTC, and then formatted.
                    calendarFirstDateTime.set(endTimeSimulator.year, endTimeSimulator.month, endTimeSimulator.monthDay, 0, 0, 0)

                    result += resources.getString(
                        R.string.until_nDate,
                        formatYearMonthDay(resources, calendarFirstDateTime.get(Calendar.YEAR), calendarFirstDateTime.get(Calendar.MONTH) + 1, calendarFirstDateTime.get(Calendar.DATE))
                    )
                }
                return result
            }
            "WEEKLY", "DAILY", "MONTHLY" -> {
                result += " / "
                if (endModifier == "COUNT") {       // 횟수 종료
                    // COUNT appends "after N occurrences" text built from the number in the rule.
                    result += getAfterCountText(resources, rruleEndAtom.toInt())
                } else if (endModifier == "UNTIL") {     // 날짜 종료 (예: 20160421T105959Z)
                    // Only year, month and day of the UNTIL value are kept, placed in the device's
                    // current zone after clear(), so the time part never shifts the shown date. A
                    // timed UNTIL in UTC is first moved to the device zone.
                    val presentDateCalendar = Calendar.getInstance(TimeZone.getTimeZone(Time.getCurrentTimezone()))
                    presentDateCalendar.clear()

                    val endTimeSimulator = Time("UTC")
                    if (endTimeSimulator.parse(rruleEndAtom) && !usePureUTC) endTimeSimulator.switchTimezone(Time.getCurrentTimezone())
                    presentDateCalendar.set(Calendar.YEAR, endTimeSimulator.year)
                    presentDateCalendar.set(Calendar.MONTH, endTimeSimulator.month)
                    presentDateCalendar.set(Calendar.DATE, endTimeSimulator.monthDay)

                    result += resources.getString(
                        R.string.until_nDate,
                        formatYearMonthDay(resources, presentDateCalendar.get(Calendar.YEAR), presentDateCalendar.get(Calendar.MONTH) + 1, presentDateCalendar.get(Calendar.DATE))
                    )
                }
            }
            else -> return result
        }
    }

    return result
}

/**
 * Matches by substring in the order SU, MO, TU, WE, TH, FR, SA, so forms with an ordinal, such as
 * "-1SU" or "2TU", also resolve. A value with none of the codes gives an empty string.
 */
private fun getWeekdayName(resources: Resources, day: String): String {
    return if (day.contains("SU")) {
        resources.getString(R.string.sunday)
    } else if (day.contains("MO")) {
        resources.getString(R.string.monday)
    } else if (day.contains("TU")) {
        resources.getString(R.string.tuesday)
    } else if (day.contains("WE")) {
        resources.getString(R.string.wednesday)
    } else if (day.contains("TH")) {
        resources.getString(R.string.thursday)
    } else if (day.contains("FR")) {
        resources.getString(R.string.friday)
    } else if (day.contains("SA")) {
        resources.getString(R.string.saturday)
    } else {
        ""
    }
}

/**
 * Turns Calendar weekday constants (SUNDAY is 1 to SATURDAY is 7) into names, each followed by ",
 * ". The last separator is cut off before on_nWeeks is filled. Example: MONDAY alone gives
 * "Monday, " and then "Monday". Values outside 1 to 7 add nothing.
 */
private fun getWeekdaysText(resources: Resources, vararg days: Int): String {
    val stringBuilder = StringBuilder()
    for (day in days) {
        when (day) {
            Calendar.SUNDAY -> {
                stringBuilder.append(resources.getString(R.string.sunday))
                stringBuilder.append(", ")
            }
            Calendar.MONDAY -> {
                stringBuilder.append(resources.getString(R.string.monday))
                stringBuilder.append(", ")
            }
            Calendar.TUESDAY -> {
                stringBuilder.append(resources.getString(R.string.tuesday))
                stringBuilder.append(", ")
            }
            Calendar.WEDNESDAY -> {
                stringBuilder.append(resources.getString(R.string.wednesday))
                stringBuilder.append(", ")
            }
            Calendar.THURSDAY -> {
                stringBuilder.append(resources.getString(R.string.thursday))
                stringBuilder.append(", ")
            }
            Calendar.FRIDAY -> {
                stringBuilder.append(resources.getString(R.string.friday))
                stringBuilder.append(", ")
            }
            Calendar.SATURDAY -> {
                stringBuilder.append(resources.getString(R.string.saturday))
                stringBuilder.append(", ")
            }
        }
    }
    var weeks = stringBuilder.toString()
    // 마지막 ", " 제거
    if (weeks.toCharArray()[weeks.length - 1] == ' ')
        weeks = weeks.substring(0, weeks.length - 2)
    return resources.getString(R.string.on_nWeeks, weeks)
}

/**
 * Joins the names of RRULE weekday codes with ", " placed only between entries. A trailing
 * separator is left only when the last code has no name, and it is then cut. Example: ["MO", "XX"]
 * gives "Monday, " and then "Monday".
 */
private fun getWeekdaysListText(resources: Resources, days: Array<String>) : String {
    val stringBuilder = StringBuilder()
    days.forEachIndexed { index, day ->
        if(index != 0)
            stringBuilder.append(", ")

        stringBuilder.append(getWeekdayName(resources, day))
    }
    var tWeeks = stringBuilder.toString()
    if (tWeeks.toCharArray()[tWeeks.length - 1] == ' ')
        tWeeks = tWeeks.substring(0, tWeeks.length - 2)
    return resources.getString(R.string.on_nWeeks, tWeeks)
}

/**
 * Formats the day of the month of calendar through the x_day plural, prefixed with a space for
 * appending.
 */
private fun getDayOfMonthText(resources: Resources, calendar: Calendar): String {
    val byMonthDayValue = calendar.get(Calendar.DATE)

    return " " + resources.getQuantityString(R.plurals.x_day, byMonthDayValue).format(byMonthDayValue)
}

/**
 * month is 1-based and picks its entry from the months_simplification array, so 1 maps to index 0.
 */
fun getMonthDayText(resources: Resources, month: Int, day: Int): String {
    return resources.getString(R.string.nMonth_day, resources.getStringArray(R.array.months_simplification)[month - 1], day)
}

/**
 * Picks one of three labels. The 1st of a month adds the short month name and the week of the
 * month. The first weekday of a week shows the day with the week of the month. Any other day shows
 * the day and weekday only. WEEK_OF_MONTH follows the calendar's own first weekday and minimal
 * days.
 */
fun getDateLabel(resources: Resources, calendar: Calendar): String {
    val day = calendar.get(Calendar.DAY_OF_MONTH)
    val weekString = getWeekdayShortName(resources, calendar)
    val weekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH)

    return when {
        day == 1   -> { // 1일인 경우 월도 표시
            resources.getString(R.string.monthDay_week_weekOfMonth, getShortMonthName(resources, calendar.get(Calendar.MONTH)), day, weekString, weekOfMonth)
        }
        calendar.get(Calendar.DAY_OF_WEEK) == calendar.firstDayOfWeek -> {
            resources.getString(R.string.day_week_weekOfMonth, day, weekString, weekOfMonth)
        }
        else        -> {
            resources.getString(R.string.x_day_with_week, day, weekString)
        }
    }
}

/**
 * Builds the 42 cells for year and month over the same getMonthRange range that putItems2 fills,
 * so indices match between the two calls.
 */
fun getDatesArray2(context: Context, year: Int, month: Int): MutableList<DayInfoForMonthly> {
    Logger.tag("dhgoiwehtowet").log("getDatesArray() year: ${year} month: $month")

    val pair = getMonthRange(context, year, month)
    val calendarStartDate : Calendar = pair.first
    val calendarEndDate : Calendar = pair.second

    return buildDates(context, calendarStartDate, calendarEndDate, year, month)
}

/**
 * Makes one DayInfoForMonthly per day from calendarStart through calendarEnd inclusive, which is
 * 42 days for a getMonthRange range. The list is synchronized. Korean locales get lunar labels and
 * day-off flags, and useWeek adds a date label to each day and puts a lunar label on every day.
 */
fun buildDates(
    context: Context,
    calendarStart: Calendar,
    calendarEnd: Calendar,
    year: Int = calendarStart.get(Calendar.YEAR),
    month: Int = calendarStart.get(Calendar.MONTH),
    useWeek: Boolean = false
) : MutableList<DayInfoForMonthly> {
    val dates: MutableList<DayInfoForMonthly> = Collections.synchronizedList(ArrayList())
    val todayCalendar = Calendar.getInstance()
    // A clone is advanced, so the caller's calendarStart is left unchanged.
    val calendarForCompare = calendarStart.clone() as Calendar

    // 음력 날짜를 표시할 간격(주간 보기에서는 매일)
    val indexNumber = if(useWeek) {
        1
    } else {
        5
    }

    val locale = getCurrentLocale(context.resources).toString()

    // Only the first two characters of the locale text are compared, so any "ko" locale, with or
    // without a region, counts.
    val isKorean = (locale.substring(0, 2) == "ko")

    // The loop compares whole instants. Steps from a 00:00 start stay at or below an end at 23:59
    // on the last day, so that day is included.
    while (calendarForCompare <= calendarEnd) {
        val date = formatCalendarIso(calendarForCompare)

        val isThisMonth = calendarForCompare.get(Calendar.YEAR) == year && calendarForCompare.get(Calendar.MONTH) == month
        val isToday =
            (calendarForCompare.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
                    && calendarForCompare.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH)
                    && calendarForCompare.get(Calendar.DATE) == todayCalendar.get(Calendar.DATE))
        // type is 1 for Saturday, 2 for Sunday and 0 for the other days; holidays in
        // putItemsAsync2 reuse 2.
        val type = when(calendarForCompare[Calendar.DAY_OF_WEEK]) {
            Calendar.SATURDAY -> 1
            Calendar.SUNDAY -> 2
            else -> 0
        }

        val dateString: String?
        val offDayHoliday: Boolean
        if (isKorean) {
            val lunarDate = LunarCalendar.fromSolarYmd(calendarForCompare.get(Calendar.YEAR), calendarForCompare.get(Calendar.MONTH) + 1, calendarForCompare.get(Calendar.DATE))
            // In the month view lunar days divisible by 5, plus day 1, get a "month.day" label,
            // for example days 1, 5, 10 and up to 30. In the week view every day gets one.
            dateString = if (lunarDate.day % indexNumber == 0 || lunarDate.day == 1)
                lunarDate.month.toString() + "." + lunarDate.day
            else
                null
            // The lunar lookup also marks day-off holidays, which the holiday rows in
            // putItemsAsync2 can set as well.
            offDayHoliday = lunarDate.isOffDayHoliday
        } else {
            dateString = null
            offDayHoliday = false
        }

        val day = DayInfoForMonthly(date, calendarForCompare.get(Calendar.DATE), isThisMonth, isToday, type, lunarDateString = dateString, containsOffDayHoliday = offDayHoliday)

        // 날짜 텍스트 구하기(예: 6일(일) / 13일(일) (2주))
        if(useWeek) {
            day.dateStringForWeek = getDateLabel(context.resources, calendarForCompare)
        }

        dates.add(day)

        calendarForCompare.add(Calendar.DATE, 1)
    }

    return dates
}

/**
 * Maps calendar type 1 to "N", 2 to "R" and every other value to "V".
 */
fun toCalendarTypeCode(calendarType: Int): String {
    return when(calendarType) {
        1 -> "N"
        2 -> "R"
        else -> "V"
    }
}

/**
 * Builds a text key whose parts appear in this order: startIndex, 999 minus the span padded to
 * three digits (so longer spans sort first), typeOrder, time, priority ("Z" when empty) and the
 * title padded or cut to 10 characters. Example: (3, 5, _, 1, "0900", "A", "Lunch") gives "3" +
 * "997" + "1" + "0900" + "A" + "Lunch" followed by five spaces.
 */
fun makeSortKeyWithOrder(startIndex: Int, endIndex: Int, isAllDay: Boolean, typeOrder: Int, time: String?, priority: String?, title: String): String {
    val span = 999 - (endIndex - startIndex)
    val spanText = if (span >= 100) span.toString() else if (span >= 10) "0$span" else "00$span"
    var priorityText = priority
    if (priorityText.isNullOrEmpty()) {
        priorityText = "Z"
    }
    val titleChars = title.toCharArray()
    val stringBuilder = StringBuilder()
    for (i in 0 until 10) {
        if (titleChars.size > i) {
            stringBuilder.append(titleChars[i])
        } else {
            stringBuilder.append(' ')
        }
    }
    return String.format("%d%s%d%s%s%s", startIndex, spanText, typeOrder, time, priorityText, stringBuilder.toString())
}

/**
 * Joins date and index with a single space, for example "D 3" for date text D and index 3.
 */
fun makeDateKey(date: String, index: Int): String {
    return "$date $index"
}
