/*
 * Builds the list of rows shown for a single day: holiday rows and anniversary rows read from
 * CalendarDatabase, then calendar event rows. loadItems is the entry point. Its paramType chooses
 * whether events come from CalendarDatabase's own query (loadDayItems) or from the system
 * CalendarContract instances table (loadCalendarEvents), and the result replaces the public events
 * list. Both paths turn the day into a date string, call getHolidays and getAnniversaries with it,
 * build five-element event rows, sort only those by the key at index 4, and append them after the
 * holidays and anniversaries. Holiday and anniversary rows have three elements.
 */
package app.calendar3

import android.content.ContentUris
import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.provider.CalendarContract
import android.text.format.DateUtils
import android.text.format.Time
import androidx.core.content.res.ResourcesCompat
import app.calendar.RecurrenceResolver
import app.schedule.model.LunarCalendar
import my.Frank.R
import my.db.CalendarDatabase
import my.db.RoomDatabaseNonBackupData
import my.frank.BaseCalendarActivity
import my.frank.schedule.common.util.getCalendarColor
import my.frank.schedule.common.util.makeSortKey
import java.util.Calendar

/**
 * Keeps the context and its resources for the life of the object; every database and provider
 * query goes through this context, and callers read the outcome from events once loadItems
 * returns.
 */
class CalendarEventLoader(context: Context) {
    /**
     * Assigned only in init, from the same constructor argument that the lazy helpers capture.
     */
    var context: Context
        private set
    /**
     * Null until the first loadItems call with paramType 0 or 1, and each such call replaces the
     * whole list rather than adding to it. Rows are mixed: holidays and anniversaries have three
     * elements, event rows have five.
     */
    var events: ArrayList<Array<String?>?>? = null
        private set
    /**
     * Taken from the context in init; supplies the untitled placeholder, the anniversary label and
     * the default event color.
     */
    private val resources: Resources

    /**
     * Created on first use; provides the date string, day-number conversions, time-range text and
     * holiday type labels for both loading paths.
     */
    private val holidayHelper by lazy { DateTextFormatter(context) }
    /**
     * Created on first use and called only in loadCalendarEvents, where resolveValue turns an
     * event id and its base color into the color stored in the row.
     */
    private val eventHelper by lazy { RecurrenceResolver(context) }
    /**
     * Orders event rows by the sort key at index 4 using plain string comparison, so makeSortKey
     * must produce keys whose text order is the display order. A null row or null key compares
     * equal to anything, so such rows stay where the stable sort leaves them. It is only applied
     * to lists of five-element event rows.
     */
    private val sortComparator: Comparator<Array<String?>?> = Comparator { array1, array2 ->
        val sort1 = array1?.get(4)
        val sort2 = array2?.get(4)
        if (sort1 != null && sort2 != null) sort1.compareTo(sort2) else 0
    }

    /**
     * Returns a three-element row ["S", title, anniversary label] for each anniversary that falls
     * on date. The date must be a dash-separated string with at least three parts, all parsable as
     * integers. Solar anniversaries are matched against the given date's own parts and lunar ones
     * against the lunar date converted from it. An anniversary returned by either per-date query
     * for this day is skipped.
     */
    private fun getAnniversaries(date: String): ArrayList<Array<String?>?> {
        val items= ArrayList<Array<String?>?>()
        // Parses the date with hour, minute and second at zero and converts it to milliseconds;
        // this value is passed to both per-date queries in the loop.
        val t = Time(Time.getCurrentTimezone())
        t.parse3339(date)
        val dateMillis = t.normalize(false)
        // Month and day parts exactly as written in the input, e.g. parts "03" and "07" give
        // "03-07"; compared with the stored date of solar dateState 0 rows.
        val solarDate = date.split("-")
            .toTypedArray()[1] + "-" + date.split("-")
            .toTypedArray()[2]
        // Day part alone, compared with solar dateState 1 rows so that they match on that day
        // number in any month.
        val solarDay = date.split("-")
            .toTypedArray()[2]
        // Converts the solar year, month and day to the lunar calendar; each part goes through
        // toInt, so a non-numeric part throws NumberFormatException.
        val lunar = LunarCalendar.fromSolarYmd(
            date.split("-")
                .toTypedArray()[0].toInt(),
            date.split("-")
                .toTypedArray()[1].toInt(),
            date.split("-")
                .toTypedArray()[2].toInt()
        )
        // Builds the lunar date as year-MM-dd with month and day padded to two digits, e.g. lunar
        // month 3 and day 7 give a string ending in "-03-07". This lets it be compared as text
        // with stored lunar dates and with the year-prefixed strings built below.
        var lunarDate = lunar.year.toString() + "-"
        lunarDate += if (lunar.month < 10) '0'.toString() + lunar.month.toString() + '-' else lunar.month
            .toString() + '-'
        lunarDate += if (lunar.day < 10) '0'.toString() + lunar.day.toString() else lunar.day.toString()
        // True when the converted day lies in a lunar leap month; the leap checks below compare it
        // with each row's leapMonth column.
        var value = false
        if (lunar.isLeap) value = true
        // Every stored anniversary is read and tested against this one date. The loop reads the
        // current row before its first moveToNext, so it relies on the cursor already sitting on
        // the first row whenever count is above zero.
        val cursorAnv =
            CalendarDatabase.getInstance(context)!!.getAllAnniversaries()!!
        if (cursorAnv.count > 0) {
            do {
                // A row returned here marks the anniversary as deleted for this day, so nothing is
                // produced for it; the cursor is closed on both branches.
                val cursorAv = CalendarDatabase.getInstance(
                    context
                )!!.queryAnniversaryDeleted(
                    cursorAnv.getInt(
                        cursorAnv.getColumnIndexOrThrow("id")
                    ), dateMillis
                )!!
                if (cursorAv.count > 0) {
                    cursorAv.close()
                } else {
                    // Declared without a value; Kotlin's definite-assignment rules accept this
                    // because every path through the when below assigns each of them at most once.
                    val name: String?
                    val yearMonth: String
                    cursorAv.close()
                    // calendarCategory selects solar (0) or lunar (1) matching, and dateState then
                    // decides which part of the stored date must match. Rows with any other value
                    // in either column add nothing.
                    val category =
                        cursorAnv.getInt(cursorAnv.getColumnIndexOrThrow("calendarCategory"))
                    val dateState = cursorAnv.getInt(cursorAnv.getColumnIndexOrThrow("dateState"))
                    when (category) {
                        0 -> when (dateState) {
                            // Solar, dateState 1: the stored date is compared with the day part
                            // only, so the row matches that day number in every month.
                            1 -> if (cursorAnv.getString(cursorAnv.getColumnIndexOrThrow("date")) == solarDay) {
                                // A row returned by this per-date check also suppresses the
                                // anniversary for this day; a row is added only when the check is
                                // empty.
                                val cursor = CalendarDatabase.getInstance(
                                    context
                                )!!.getAnniversaryCheckedByDate(
                                    cursorAnv.getInt(
                                        cursorAnv.getColumnIndexOrThrow("id")
                                    ), dateMillis
                                )!!
                                if (cursor.count > 0) {
                                    cursor.close()
                                } else {
                                    cursor.close()
                                    name =
                                        cursorAnv.getString(
                                            cursorAnv.getColumnIndexOrThrow(
                                                "text"
                                            )
                                        )
                                    // An empty title is shown as the untitled placeholder. A null
                                    // title is stored as null, because only "" is replaced.
                                    items.add(
                                        arrayOf(
                                            "S",
                                            if (name == "") resources.getString(
                                                R.string.no_title_with_parentheses
                                            ) else name,
                                            resources.getString(R.string.anniversary)
                                        )
                                    )
                                }
                            }

                            // Solar, dateState 0: the stored value is compared with solarDate
                            // (month-day), so the row matches once in every year.
                            0 -> if (cursorAnv.getString(
                                    cursorAnv.getColumnIndexOrThrow("date")
                                ) == solarDate
                            ) {
                                val cursor = CalendarDatabase.getInstance(
                                    context
                                )!!.getAnniversaryCheckedByDate(
                                    cursorAnv.getInt(
                                        cursorAnv.getColumnIndexOrThrow("id")
                                    ), dateMillis
                                )!!
                                if (cursor.count > 0) {
                                    cursor.close()
                                } else {
                                    cursor.close()
                                    name =
                                        cursorAnv.getString(
                                            cursorAnv.getColumnIndexOrThrow(
                                                "text"
                                            )
                                        )
                                    items.add(
                                        arrayOf(
                                            "S",
                                            if (name == "") resources.getString(
                                                R.string.no_title_with_parentheses
                                            ) else name,
                                            resources.getString(R.string.anniversary)
                                        )
                                    )
                                }
                            }

                            // Solar, dateState 2: the stored string must equal the whole input
                            // date, so the row matches one day only.
                            2 -> if (cursorAnv.getString(
                                    cursorAnv.getColumnIndexOrThrow(
                                        "date"
                                    )
                                ) == date
                            ) {
                                val cursor = CalendarDatabase.getInstance(
                                    context
                                )!!.getAnniversaryCheckedByDate(
                                    cursorAnv.getInt(
                                        cursorAnv.getColumnIndexOrThrow("id")
                                    ), dateMillis
                                )!!
                                if (cursor.count > 0) {
                                    cursor.close()
                                } else {
                                    cursor.close()
                                    name =
                                        cursorAnv.getString(
                                            cursorAnv.getColumnIndexOrThrow(
                                                "text"
                                            )
                                        )
                                    items.add(
                                        arrayOf(
                                            "S",
                                            if (name == "") resources.getString(
                                                R.string.no_title_with_parentheses
                                            ) else name,
                                            resources.getString(R.string.anniversary)
                                        )
                                    )
                                }
                            }
                        }

                        // Lunar rows match only from the stored date's year onward: the first
                        // dash-separated part of the stored date is parsed as an integer and
                        // compared with the converted lunar year.
                        1 -> if (lunar.year
                                >= cursorAnv.getString(
                                    cursorAnv.getColumnIndexOrThrow("date")
                                )
                                    .split("-")
                                    .toTypedArray()[0].toInt()
                        ) {
                            when (dateState) {
                                3 -> {
                                    // dateState 3 matches only when this day lies in a lunar leap
                                    // month and the row has leapMonth 1.
                                    if (value && cursorAnv.getInt(
                                            cursorAnv.getColumnIndexOrThrow(
                                                "leapMonth"
                                            )
                                        ) == 1
                                    ) {
                                        yearMonth =
                                            cursorAnv.getString(
                                                cursorAnv.getColumnIndexOrThrow(
                                                    "date"
                                                )
                                            )
                                        // Puts the current lunar year in front of the stored month
                                        // and day, so the comparison with lunarDate checks only
                                        // month and day and repeats every lunar year; e.g. stored
                                        // "X-03-07" in lunar year Y becomes "Y-03-07".
                                        if (lunar.year.toString() + "-" + yearMonth.split("-")
                                                .toTypedArray()[1] + "-" + yearMonth.split("-")
                                                .toTypedArray()[2] == lunarDate
                                        ) {
                                            val cursor = CalendarDatabase.getInstance(
                                                context
                                            )!!.getAnniversaryCheckedByDate(
                                                cursorAnv.getInt(
                                                    cursorAnv.getColumnIndexOrThrow("id")
                                                ), dateMillis
                                            )!!
                                            if (cursor.count > 0) {
                                                cursor.close()
                                            } else {
                                                cursor.close()
                                                name =
                                                    cursorAnv.getString(
                                                        cursorAnv.getColumnIndexOrThrow(
                                                            "text"
                                                        )
                                                    )
                                                items.add(
                                                    arrayOf(
                                                        "S",
                                                        if (name == "") resources.getString(
                                                            R.string.no_title_with_parentheses
                                                        ) else name,
                                                        resources.getString(R.string.anniversary)
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }

                                0 -> {
                                    // dateState 0 is the complement of the leap case above. It
                                    // runs unless this day is in a leap month and the row has
                                    // leapMonth 1, and then matches on month and day the same way
                                    // as dateState 3.
                                    if (!value || cursorAnv.getInt(
                                            cursorAnv.getColumnIndexOrThrow(
                                                "leapMonth"
                                            )
                                        ) != 1
                                    ) {
                                        yearMonth =
                                            cursorAnv.getString(
                                                cursorAnv.getColumnIndexOrThrow(
                                                    "date"
                                                )
                                            )
                                        if (lunar.year.toString() + "-" + yearMonth.split("-")
                                                .toTypedArray()[1] + "-" + yearMonth.split("-")
                                                .toTypedArray()[2] == lunarDate
                                        ) {
                                            val cursor = CalendarDatabase.getInstance(
                                                context
                                            )!!.getAnniversaryCheckedByDate(
                                                cursorAnv.getInt(
                                                    cursorAnv.getColumnIndexOrThrow("id")
                                                ), dateMillis
                                            )!!
                                            if (cursor.count > 0) {
                                                cursor.close()
                                            } else {
                                                cursor.close()
                                                name =
                                                    cursorAnv.getString(
                                                        cursorAnv.getColumnIndexOrThrow(
                                                            "text"
                                                        )
                                                    )
                                                items.add(
                                                    arrayOf(
                                                        "S",
                                                        if (name == "") resources.getString(
                                                            R.string.no_title_with_parentheses
                                                        ) else name,
                                                        resources.getString(R.string.anniversary)
                                                    )
                                                )
                                            }
                                        }
                                    }
                                }

                                // dateState 2 needs the whole lunar date to match and the row's
                                // leapMonth to equal this day's leap state. value.compareTo(false)
                                // is 1 when value is true and 0 when it is false, so leapMonth 1
                                // matches only leap-month days and leapMonth 0 only ordinary ones.
                                2 -> if (cursorAnv.getString(
                                        cursorAnv.getColumnIndexOrThrow(
                                            "date"
                                        )
                                    ) == lunarDate
                                    && cursorAnv.getInt(
                                        cursorAnv.getColumnIndexOrThrow(
                                            "leapMonth"
                                        )
                                    ) == value.compareTo(false)
                                ) {
                                    val cursor = CalendarDatabase.getInstance(
                                        context
                                    )!!.getAnniversaryCheckedByDate(
                                        cursorAnv.getInt(
                                            cursorAnv.getColumnIndexOrThrow("id")
                                        ), dateMillis
                                    )!!
                                    if (cursor.count > 0) {
                                        cursor.close()
                                    } else {
                                        cursor.close()
                                        name =
                                            cursorAnv.getString(
                                                cursorAnv.getColumnIndexOrThrow(
                                                    "text"
                                                )
                                            )
                                        items.add(
                                            arrayOf(
                                                "S",
                                                if (name == "") resources.getString(
                                                    R.string.no_title_with_parentheses
                                                ) else name,
                                                resources.getString(R.string.anniversary)
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            } while (cursorAnv.moveToNext())
        }
        // Closed after the loop, including when count is zero and the loop never ran.
        cursorAnv.close()
        return items
    }

    /**
     * Returns one three-element row for each holiday the database lists for date: a one-letter
     * type code, the holiday title, and the label that holidayTypeName gives for that code.
     */
    private fun getHolidays(date: String): ArrayList<Array<String?>?> {
        val items= ArrayList<Array<String?>?>()
        val formatter = holidayHelper
        val cursorHoliday =
            CalendarDatabase.getInstance(context)!!.queryHolidaysByDate(date)!!
        // As with anniversaries, the first row is read before any moveToNext, so the cursor must
        // already be on it.
        if (cursorHoliday.count > 0) {
            do {
                // holidayType 0 maps to "V" and 2 maps to "R"; every other value, including 1,
                // maps to "N".
                val type: String =
                    if (cursorHoliday.getInt(cursorHoliday.getColumnIndexOrThrow("holidayType"))
                        == 0
                    ) {
                        "V"
                    } else if (cursorHoliday.getInt(
                            cursorHoliday.getColumnIndexOrThrow(
                                "holidayType"
                            )
                        ) == 2
                    ) {
                        "R"
                    } else {
                        "N"
                    }
                items.add(
                    arrayOf(
                        type,
                        cursorHoliday.getString(cursorHoliday.getColumnIndexOrThrow("title")),
                        formatter.holidayTypeName(type)
                    )
                )
            } while (cursorHoliday.moveToNext())
        }
        // Closed whether or not any holiday row was read.
        cursorHoliday.close()
        return items
    }

    /**
     * Builds the day's rows from CalendarDatabase events rather than the system provider, in this
     * order: holidays, anniversaries, then event rows sorted by key. Pass the start of a day. The
     * query window starts at timeMillis itself, while the date string used for holidays and
     * anniversaries comes only from its year, month and day.
     */
    private fun loadDayItems(timeMillis: Long): ArrayList<Array<String?>?> {
        val merged = ArrayList<Array<String?>?>()
        val events = ArrayList<Array<String?>?>()
        val startTime = Calendar.getInstance()
        startTime.setTimeInMillis(timeMillis)
        // The window ends one day later minus one minute, so a start at 00:00 gives an end at
        // 23:59 of the same day.
        val endTime = startTime.clone() as Calendar
        endTime.add(Calendar.DATE, 1)
        endTime.add(Calendar.MINUTE, -1)

        // Calendar months count from 0, so 1 is added before formatting.
        val currentDate = holidayHelper.formatIsoDate(
            startTime[Calendar.YEAR],
            startTime[Calendar.MONTH] + 1,
            startTime[Calendar.DATE]
        )

        val holidaysToday = getHolidays(currentDate)

        // 获取纪念日数据
        val anniversariesToday = getAnniversaries(currentDate)

        // 日历事件获取
        val cursorEvent = CalendarDatabase.getInstance(context)!!.queryEventsBetween(
            timeMillis, endTime.timeInMillis,
            false, true, false, -1, -1, null, null
        )!!
        // 日历事件处理
        if (cursorEvent.count > 0) {
            // Read once before the loop, so every row from this path carries the same color string
            // in its fourth element. The provider path instead resolves a color for each event.
            val schedulePriorityVal =
                getCalendarColor(context).toString()
            do {
                val beginTime = cursorEvent.getLong(cursorEvent.getColumnIndexOrThrow("begin"))
                // This Long shadows the outer Calendar named endTime for the rest of the loop
                // body.
                val endTime = cursorEvent.getLong(cursorEvent.getColumnIndexOrThrow("end"))
                // Begin and end become day numbers for makeSortKey, which also receives the begin
                // time, priority and title.
                val startDate = holidayHelper.toJulianDay(beginTime)
                val endDate = holidayHelper.toJulianDay(endTime)
                // The priority column is used unchanged as the row's first element and in the sort
                // key; this path parses no markers from the title.
                val priority = cursorEvent.getString(cursorEvent.getColumnIndexOrThrow("priority"))
                var name = cursorEvent.getString(cursorEvent.getColumnIndexOrThrow("title"))
                // A null or empty title becomes the placeholder before both the row and the sort
                // key are built, so untitled events sort by the placeholder text.
                if (name == null || name == "") name =
                    resources.getString(R.string.no_title_with_parentheses)
                // The all-day flag is always 0 here, and makeSortKey gets false in the same
                // position, so events from this path are always treated as timed.
                val timeStr = holidayHelper.formatAllDayRange(beginTime, endTime, 0, timeMillis)
                var sortKey = makeSortKey(
                    startDate, endDate,
                    beginTime, false, priority, name, true
                )
                // Five elements: priority, title, time text, color string and sort key;
                // sortComparator reads index 4.
                events.add(
                    arrayOf(
                        priority,
                        name,
                        timeStr,
                        schedulePriorityVal,
                        sortKey
                    )
                )
            } while (cursorEvent.moveToNext())
        }
        cursorEvent.close()
        // Only the events are sorted. Holidays and anniversaries keep their query order and always
        // come first, holidays ahead of anniversaries.
        events.sortWith(sortComparator)
        merged.addAll(holidaysToday)
        merged.addAll(anniversariesToday)
        merged.addAll(events)
        return merged
    }

    /**
     * Same output layout as loadDayItems, but events come from the system calendar provider's
     * instances table, limited to the calendars in BaseCalendarActivity's selection. Instances
     * whose checked-list entry has checked equal to 1 are dropped, and priority and display title
     * are taken from markers at the end of each title. time supplies only the year, month and day,
     * plus the reference day for the time-range text.
     */
    private suspend fun loadCalendarEvents(time: Long): ArrayList<Array<String?>?> {
        // 假期 到 纪念日 到 日历事件
        val merged = ArrayList<Array<String?>?>()
        // 日历事件
        val events = ArrayList<Array<String?>?>()
        val contentResolver = context.contentResolver
        // 定位日期
        val t = Calendar.getInstance()
        t.setTimeInMillis(time)
        val currentDate = holidayHelper.formatIsoDate(
            t[Calendar.YEAR],
            t[Calendar.MONTH] + 1,
            t[Calendar.DATE]
        )
        // 假期数据
        val holidaysToday = getHolidays(currentDate)
        // 纪念日
        val anniversariesToday = getAnniversaries(currentDate)
        // 日历事件
        val builder = CalendarContract.Instances.CONTENT_URI.buildUpon()
        // Parses the day string back to milliseconds with hour, minute and second at zero; the
        // instances window is this value plus or minus one day.
        val t1 = Time(Time.getCurrentTimezone())
        t1.parse3339(currentDate)
        val milis = t1.normalize(false)
        // CalendarContract.Instances takes begin and end as path segments. The window is widened
        // by a day on each side, and the startDay/endDay selection below narrows the results to
        // instances whose span covers this day.
        ContentUris.appendId(builder, milis - DateUtils.DAY_IN_MILLIS)
        ContentUris.appendId(builder, milis + DateUtils.DAY_IN_MILLIS)
        // Sets second, minute and hour to zero while keeping the date, before the day number is
        // derived.
        t1.set(0, 0, 0, t1.monthDay, t1.month, t1.year)
        // Both bounds are the same day number (Time months count from 0, so 1 is added). The
        // selection therefore keeps instances that start on or before this day and end on or after
        // it, i.e. any instance that touches it.
        val day2 = holidayHelper.toJulianDayNumber(t1.year, t1.month + 1, t1.monthDay)
        val day3 = holidayHelper.toJulianDayNumber(t1.year, t1.month + 1, t1.monthDay)
        // 升序排序 实例
        val sortEvent = "startDay ASC, startMinute ASC"
        // 日历事件取值
        var eventItem: Cursor? = null
        // The selection excludes one fixed title and ANDs in the shared calendar selection inside
        // parentheses, so any OR within it cannot escape the AND with the day bounds. A null
        // projection returns all columns, which the event color and calendar color lookups below
        // depend on. The query can return null, which is handled below.
        eventItem = contentResolver.query(
            builder.build(),
            null,
            "title != 'Fake event to work around a calendar issue.' and (" + BaseCalendarActivity.loadCalendarSelection(
                context
            ) + ") and startDay <=" + day3 + " and endDay >=" + day2,
            null,
            sortEvent
        )

        // 日历事件处理
        if (eventItem != null && eventItem.count > 0) {
            var endName: String
            // Moved to the first row explicitly, because each pass of the do-while reads the
            // current row before moveToNext.
            eventItem.moveToFirst()
            do {
                // Looks up a checked-list entry for this event id and instance begin time. Only an
                // entry with checked equal to 1 hides the instance; any other value, or no entry,
                // keeps it.
                val eventDeleted = RoomDatabaseNonBackupData.getDatabase(context).getTaskCheckedListDao()
                    .findByEventAndStart(
                        eventItem.getInt(eventItem.getColumnIndexOrThrow("event_id")),
                        eventItem.getLong(eventItem.getColumnIndexOrThrow("begin"))
                    )
                if (eventDeleted == null || eventDeleted.checked != 1) {
                    // A null title becomes an empty string, so the marker parsing below never sees
                    // null.
                    var name = if(eventItem.getString(eventItem.getColumnIndexOrThrow("title")) != null) eventItem.getString(eventItem.getColumnIndexOrThrow("title")) else ""
                    var priority = ""
                    // Marker parsing runs only for titles that end in ']'. Two trailing markers
                    // are recognised, "[!/C]" and "[!]". Either one sets priority A by default,
                    // which a letter tag [A] to [E] in front of it can change. Titles without a
                    // marker keep an empty priority and their full text, brackets included.
                    if (name != "") {
                        val nameChars =
                            name.toCharArray()
                        if (nameChars[nameChars.size - 1] == ']' && nameChars.size > 1) {
                            // substring(length - 5, length) is the last five characters; the
                            // length > 4 guard keeps the start index from going negative.
                            if (name.length > 4 && name.substring(
                                    name.toCharArray().size - 5,
                                    name.toCharArray().size
                                ) == "[!/C]"
                            ) {
                                priority = "A"
                                // If the letter tag is not directly before the marker, one
                                // character is allowed between them, as in "Meeting[D] [!/C]". If
                                // no tag is found, titles of eight characters or fewer lose the
                                // default A, while longer titles keep it.
                                if (name.length > 7) {
                                    // First checks the three characters directly before the
                                    // marker. For example, "Call[B][!/C]" has 12 characters and
                                    // substring(4, 7) is "[B]", so the priority becomes B.
                                    if (name.substring(
                                            name.toCharArray().size - 8,
                                            name.toCharArray().size - 5
                                        ) == "[A]"
                                    ) {
                                        priority = "A"
                                    } else if (name.substring(
                                            name.toCharArray().size - 8,
                                            name.toCharArray().size - 5
                                        ) == "[B]"
                                    ) {
                                        priority = "B"
                                    } else if (name.substring(
                                            name.toCharArray().size - 8,
                                            name.toCharArray().size - 5
                                        ) == "[C]"
                                    ) {
                                        priority = "C"
                                    } else if (name.substring(
                                            name.toCharArray().size - 8,
                                            name.toCharArray().size - 5
                                        ) == "[D]"
                                    ) {
                                        priority = "D"
                                    } else if (name.substring(
                                            name.toCharArray().size - 8,
                                            name.toCharArray().size - 5
                                        ) == "[E]"
                                    ) {
                                        priority = "E"
                                    } else if (name.length > 8 && name.substring(
                                            name.toCharArray().size - 9,
                                            name.toCharArray().size - 6
                                        ) == "[A]"
                                    ) {
                                        // Reached only when the tag sits one character before the
                                        // marker, at length - 9 to length - 6; the length > 8
                                        // guards keep those indices valid.
                                        priority = "A"
                                    } else if (name.length > 8 && name.substring(
                                            name.toCharArray().size - 9,
                                            name.toCharArray().size - 6
                                        ) == "[B]"
                                    ) {
                                        priority = "B"
                                    } else if (name.length > 8 && name.substring(
                                            name.toCharArray().size - 9,
                                            name.toCharArray().size - 6
                                        ) == "[C]"
                                    ) {
                                        priority = "C"
                                    } else if (name.length > 8 && name.substring(
                                            name.toCharArray().size - 9,
                                            name.toCharArray().size - 6
                                        ) == "[D]"
                                    ) {
                                        priority = "D"
                                    } else if (name.length > 8 && name.substring(
                                            name.toCharArray().size - 9,
                                            name.toCharArray().size - 6
                                        ) == "[E]"
                                    ) {
                                        priority = "E"
                                    } else if (name.length <= 8) {
                                        // Within the length > 7 block, only a title of exactly
                                        // eight characters gets here; with no tag found in either
                                        // position it ends with no priority.
                                        priority = ""
                                    }
                                }
                                // The display title is everything before the first '[', so
                                // "Call[B][!/C]" shows as "Call", and an earlier '[' anywhere in
                                // the title cuts it short as well.
                                endName = name.split("[")
                                    .toTypedArray()[0]
                            } else if (name.length > 2 && name.substring(
                                    name.toCharArray().size - 3,
                                    name.toCharArray().size
                                ) == "[!]"
                            ) {
                                priority = "A"
                                // Same scheme for the three-character "[!]" marker: a tag directly
                                // before it is at length - 6 to length - 3, and one character
                                // earlier at length - 7 to length - 4.
                                if (name.length > 5) {
                                    if (name.substring(
                                            name.toCharArray().size - 6,
                                            name.toCharArray().size - 3
                                        ) == "[A]"
                                    ) {
                                        priority = "A"
                                    } else if (name.substring(
                                            name.toCharArray().size - 6,
                                            name.toCharArray().size - 3
                                        ) == "[B]"
                                    ) {
                                        priority = "B"
                                    } else if (name.substring(
                                            name.toCharArray().size - 6,
                                            name.toCharArray().size - 3
                                        ) == "[C]"
                                    ) {
                                        priority = "C"
                                    } else if (name.substring(
                                            name.toCharArray().size - 6,
                                            name.toCharArray().size - 3
                                        ) == "[D]"
                                    ) {
                                        priority = "D"
                                    } else if (name.substring(
                                            name.toCharArray().size - 6,
                                            name.toCharArray().size - 3
                                        ) == "[E]"
                                    ) {
                                        priority = "E"
                                    } else if (name.length > 6 && name.substring(
                                            name.toCharArray().size - 7,
                                            name.toCharArray().size - 4
                                        ) == "[B]"
                                    ) {
                                        // The one-character-gap checks here test only B to E; a
                                        // gapped [A] falls through and keeps the default A.
                                        priority = "B"
                                    } else if (name.length > 6 && name.substring(
                                            name.toCharArray().size - 7,
                                            name.toCharArray().size - 4
                                        ) == "[C]"
                                    ) {
                                        priority = "C"
                                    } else if (name.length > 6 && name.substring(
                                            name.toCharArray().size - 7,
                                            name.toCharArray().size - 4
                                        ) == "[D]"
                                    ) {
                                        priority = "D"
                                    } else if (name.length > 6 && name.substring(
                                            name.toCharArray().size - 7,
                                            name.toCharArray().size - 4
                                        ) == "[E]"
                                    ) {
                                        priority = "E"
                                    } else if (name.length <= 6) {
                                        // Within the length > 5 block, only a six-character title
                                        // gets here; with no tag found it is left without a
                                        // priority.
                                        priority = ""
                                    }
                                }
                                endName = name.split("[")
                                    .toTypedArray()[0]
                            } else {
                                // Ends in ']' but has neither marker: the title is kept whole,
                                // including any trailing tag such as "[B]", and has no priority.
                                endName = name
                            }
                        } else {
                            endName = name
                        }
                    } else {
                        endName = name
                    }

                    name = endName
                    // A title that was only a marker, such as "[!]", splits to an empty string and
                    // gets the placeholder here; a single space is replaced as well.
                    if (name == "" || name == " ") {
                        name = resources.getString(R.string.no_title_with_parentheses)
                    }
                    // startDay and endDay are the provider's Julian day numbers; they go into
                    // makeSortKey with begin, the all-day flag, priority and title.
                    val startDate = eventItem.getInt(eventItem.getColumnIndexOrThrow("startDay"))
                    val endDate = eventItem.getInt(eventItem.getColumnIndexOrThrow("endDay"))
                    val beginTime = eventItem.getLong(eventItem.getColumnIndexOrThrow("begin"))
                    // The color falls back in this order: the event's own color, then its
                    // calendar's color, then the app's default event color.
                    val eventColorVal =
                        eventItem.getColumnIndexOrThrow(CalendarContract.Events.EVENT_COLOR)
                    val eventVal = if (!eventItem.isNull(eventColorVal)) eventItem.getInt(
                        eventColorVal
                    ) else null
                    var eventColor: Int
                    if (eventVal != null) {
                        eventColor = eventVal
                    } else {
                        val colorVal =
                            eventItem.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_COLOR)
                        val calendarVal =
                            if (!eventItem.isNull(colorVal)) eventItem.getInt(colorVal) else null
                        if (calendarVal != null) {
                            eventColor = calendarVal
                        } else {
                            eventColor = ResourcesCompat.getColor(resources, R.color.default_event_color, null)
                        }
                    }
                    // Unlike loadDayItems, this passes the instance's real allDay value and uses
                    // time as the reference day.
                    var timeRange = holidayHelper.formatAllDayRange(
                        beginTime,
                        eventItem.getLong(eventItem.getColumnIndexOrThrow("end")),
                        eventItem.getInt(eventItem.getColumnIndexOrThrow("allDay")),
                        time
                    )
                    var eventId = eventItem.getInt(eventItem.getColumnIndexOrThrow("event_id"))
                    // The base color goes to resolveValue together with the event id; the result,
                    // as a string, becomes the row's fourth element.
                    val eColor = eventHelper.resolveValue(eventId, eventColor)
                    var sortKey = makeSortKey(
                        startDate, endDate,
                        beginTime, eventItem.getInt(eventItem.getColumnIndexOrThrow("allDay")) == 1,
                        priority, name, true
                    )
                    // Same five-element layout as in loadDayItems, with index 4 read by
                    // sortComparator.
                    events.add(
                        arrayOf(
                            priority,
                            name,
                            timeRange,
                            eColor.toString(),
                            sortKey
                        )
                    )
                }
            } while (eventItem.moveToNext())
        }

        // eventItem is closed whenever the query returned a cursor, including an empty one.
        if (eventItem != null) {
            eventItem.close()
        }
        // Re-sorted by key, so the provider's startDay/startMinute order only matters among rows
        // with equal or null keys, which the stable sort leaves in that order.
        events.sortWith(sortComparator)
        merged.addAll(holidaysToday)
        merged.addAll(anniversariesToday)
        merged.addAll(events)
        return merged
    }

    /**
     * paramType 0 loads from CalendarDatabase and 1 loads from the system calendar provider. Any
     * other value returns without touching events, so the previous result stays in place.
     */
    suspend fun loadItems(paramType: Int, time: Long) {
        // 0 当天信息
        if (paramType == 0) {
            events = loadDayItems(time)
            return
            // 1 日历事件
        } else if (paramType == 1) {
            events = loadCalendarEvents(time)
            return
        }
    }

    /**
     * context and resources have no initializer, so both are assigned here from the constructor
     * argument.
     */
    init {
        this.context = context
        this.resources = context.resources
    }
}
