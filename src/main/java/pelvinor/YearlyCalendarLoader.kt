/*
 * Computes the grid sizes for a yearly, half-year or quarter view, builds the per-day and
 * per-month cell lists for one period, and then fills the day cells with holidays, instance marks
 * and events. computePeriodRange supplies the shared range for all of this. It runs from the first
 * day of the period at the start of the day to the last day at 23:59. buildDayCells and
 * loadCalendarData both pass intervalIndex - 1, while buildMonthGrid passes it unchanged.
 * loadCalendarData expects a list built by buildDayCells for the same year, unit and index,
 * because it maps each date to a list position by day-of-year offset. It mutates those cells in
 * place and finally sorts them by date.
 */
package pelvinor

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.calendar3.CalendarUtils
import app.calendar3.TitlePriorityParser
import app.calendar3.clearTimeOfDay
import app.calendar3.daysBetween
import app.calendar3.formatCalendarIso
import app.calendar3.getPriorityColor
import app.calendar3.getShortMonthName
import app.calendar3.priorityCodeToLevel
import calendar.model.DayInfoForYearly
import calendar.model.SelectAndShortcutItem
import calendar.model.YearlyGridMetrics
import cellcolor.CellColor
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
import my.db.SettingDatabase
import my.frank.BaseCalendarActivity
import my.frank.schedule.common.util.getCalendarColor
import my.frank.schedule.common.util.getCurrentCalendarType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * 년/반기/분기 단위 달력의 레이아웃 계산, 날짜 셀 생성, 일정 데이터 로드.
 */
class YearlyCalendarLoader(context: Context) {
    /**
     * Built once on first use and kept for the loader's lifetime; buildDayCells asks it for the
     * grid offset of each month's first day.
     */
    val lunarHelper: CalendarUtils by lazy {
        CalendarUtils()
    }

    /**
     * Taken lazily from the constructor context; fillEventCells reads the theme colours through
     * it.
     */
    private val resources: Resources by lazy {
        context.resources
    }

    /**
     * fillEventCells reads "widgetTheme" from here to choose between the light and dark default
     * event colour.
     */
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    }

    // ----------------------------
    // Layout metrics
    // ----------------------------
    fun createLayoutMetrics(
        currentTimeUnit: Int,
        r: Resources,
        density: Float,
        frameWidth: Int,
        frameHeight: Int,
        isThisYear: Boolean,
        isMoveLastRow: Boolean
    ): YearlyGridMetrics {
        // Unit 1 gives 6 months and unit 2 gives 3; every other value, including 0, is treated as
        // a full year of 12.
        val numMonths = when (currentTimeUnit) {
            // 반년
            1 -> 6
            // 분기
            2 -> 3
            else -> 12
        }

        val isLandscapeOrientation = r.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // The number of month blocks placed side by side, since cellSize below divides the width
        // by it. For example, a portrait full year puts 2 blocks across and a landscape full year
        // puts 4.
        val lines = when {
            // 가로 - 년
            isLandscapeOrientation && currentTimeUnit != 1 && currentTimeUnit != 2 -> 4
            // 가로 - 반년, 분기
            isLandscapeOrientation -> 3
            // 세로 - 분기
            currentTimeUnit == 2 -> 1
            // 세로 - 년, 반년
            else -> 2
        }

        // The number of block rows. Traced through the table above: portrait year 12/2=6, portrait
        // half 6/2=3, portrait quarter 3/1=3, landscape year 12/4=3, landscape half 6/3=2,
        // landscape quarter 3/3=1.
        val horizontalIntervals = numMonths / lines

        val paddingPx = r.getDimension(R.dimen.yearlyViewLineSize)
        // Falls back to 1 if the integer division gives zero, so the height division further down
        // never divides by zero.
        val horizontalCount = when {
            horizontalIntervals > 0 -> horizontalIntervals
            else -> 1
        }

        // 고정 헤더 영역을 포함한 가용 영역
        val gap = paddingPx * (if (isThisYear) (lines + 1) else (lines + 1 - 2))
        val availableWidth = frameWidth - gap

        // Separators counted across rows: horizontalCount + 1 for the current year, one fewer than
        // the row count when the last row is moved, and otherwise one per row.
        val gapForHeight = paddingPx * (if (isThisYear) (horizontalCount + 1) else if (isMoveLastRow) (horizontalCount - 1) else (horizontalCount))
        val availableHeight = frameHeight - gapForHeight

        // 기본 사각 블록 크기
        val cellSize = availableWidth.toFloat() / lines
        // Stays a Float, because availableHeight is frameHeight minus a Float gap.
        val rowHeight = availableHeight / horizontalCount
        // The margin is one density-independent pixel, expressed in device pixels.
        val dayMargin = density * 1
        val cellBackgroundCornerRadius = r.getDimension(R.dimen.cellBackgroundCornerRadiusForYearly)
        // Seven day columns with eight margins between and around them. For example, cellSize 500
        // and density 2 give (500 - 16) / 7 ≈ 69.1 px per day number.
        val dayNumTextWidth = (cellSize - dayMargin * 8) / 7f
        // Six week rows with seven margins, matching the 42-slot month grid built in
        // buildMonthGrid.
        val dayNumTextHeight = (rowHeight - dayMargin * 7) / 6f

        return YearlyGridMetrics(
            count = numMonths,
            numLines = lines,
            intervals = horizontalCount,
            lineThickness = paddingPx,
            cellSize = cellSize,
            rowHeight = rowHeight,
            density = density,
            cellBackgroundCornerRadius = cellBackgroundCornerRadius,
            dayNumTextWidth = dayNumTextWidth,
            dayNumTextHeight = dayNumTextHeight,
        )
    }

    /**
     * 기간 내 날짜별 셀 목록 생성
     */
    fun buildDayCells(
        context: Context,
        currentYear: Int,
        currentTimeUnit: Int,
        intervalIndex: Int
    ): MutableList<DayInfoForYearly> {
        val items = mutableListOf<DayInfoForYearly>()

        // The range starts at the beginning of the period's first day (via clearTimeOfDay) and
        // ends at 23:59 on its last day.
        val (beginCal, endCal) = this.computePeriodRange(currentYear, currentTimeUnit, intervalIndex - 1)

        // isToday below is an exact millisecond match, so today's midnight must line up with the
        // time of day that tempCal carries from beginCal.
        val today = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // days
        val tempCal = Calendar.getInstance().apply {
            // Copies only the instant, so advancing tempCal leaves beginCal untouched.
            time = beginCal.time
        }
        // Because endCal sits at 23:59 of the last day, the last day is included, and the next
        // midnight ends the loop.
        while (tempCal <= endCal) {
            val dayOfWeekIndex = tempCal.get(Calendar.DAY_OF_WEEK)
            // The day type is 2 for Sunday, 1 for Saturday and 0 for weekdays.
            val dayOfWeek = when (dayOfWeekIndex) {
                Calendar.SUNDAY -> 2
                Calendar.SATURDAY -> 1
                else -> 0
            }

            val dom = tempCal.get(Calendar.DAY_OF_MONTH)
            val lunarTextOffset: Int?
            val dateString: String
            // On the first of a month the cell shows the short month name instead of "1" and
            // carries the month's grid offset in beforeMonthDays. Every other day shows its number
            // and has a null offset.
            if (dom == 1) {
                lunarTextOffset = lunarHelper.getFirstDayOffsetFor(context, tempCal)
                dateString = getShortMonthName(context.resources, tempCal.get(Calendar.MONTH))
            } else {
                dateString = dom.toString()
                lunarTextOffset = null
            }

            items.add(
                DayInfoForYearly(
                    date = formatDate(tempCal),
                    day = dateString,
                    dayType = dayOfWeek,
                    month = tempCal.get(Calendar.MONTH),
                    beforeMonthDays = lunarTextOffset,
                    isToday = today.timeInMillis == tempCal.timeInMillis,
                )
            )
            // Adding a day keeps the time of day, so every cell stays on the same hour as the
            // range start.
            tempCal.add(Calendar.DAY_OF_MONTH, 1)
        }

        return items
    }

    fun buildMonthGrid(
        context: Context,
        currentYear: Int,
        currentTimeUnit: Int,
        intervalIndex: Int
    ): MutableList<SelectAndShortcutItem> {
        val months = mutableListOf<SelectAndShortcutItem>()
        // A fresh CalendarUtils is used here rather than the shared lunarHelper.
        val lunarHelperTemp = CalendarUtils()

        // Unlike buildDayCells, the interval index is passed through without subtracting one.
        val (calStart, calEnd) = this.computePeriodRange(currentYear, currentTimeUnit, intervalIndex)

        // calStart itself is the cursor. The inner loop advances it once per real day, so after a
        // full month it rests on the next month's first day, and the loop ends once it passes
        // calEnd.
        while (calStart <= calEnd) {
            val monthIndex = calStart.get(Calendar.MONTH)

            val daysInMonthList = mutableListOf<Int>()
            val numDaysInMonth = calStart.getActualMaximum(Calendar.DAY_OF_MONTH)
            // The slot index (0–41) where day 1 is placed.
            val offset = lunarHelperTemp.getFirstDayOffsetFor(context, calStart)

            // 42(=7*6) 칸 모두 채우기
            for (index in 0 until 42) {
                // Slots inside the month hold the day number and advance calStart, and the rest
                // hold 0. For example, offset 3 with a 30-day month fills slots 3..32 with 1..30
                // and leaves 0 in slots 0–2 and 33–41.
                if (index in offset until (offset + numDaysInMonth)) {
                    daysInMonthList.add(calStart.get(Calendar.DAY_OF_MONTH))
                    calStart.add(Calendar.DAY_OF_MONTH, 1)
                } else {
                    daysInMonthList.add(0)
                }
            }

            months.add(
                SelectAndShortcutItem(monthIndex, daysInMonthList)
            )
        }

        return months
    }

    // ----------------------------
    // Data load
    // ----------------------------
    suspend fun loadCalendarData(
        context: Context,
        dayInfoList: MutableList<DayInfoForYearly>,
        currentYear: Int,
        currentTimeUnit: Int,
        intervalIndex: Int
    ): Boolean = withContext(Dispatchers.Default){
        // A single parser is shared by every async block below. SimpleDateFormat is not
        // thread-safe, so each parse is wrapped in synchronized on it.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.KOREAN)
        val currentTime = Calendar.getInstance().apply {
            clearTimeOfDay(this)
        }

        val (startCal, endCal) = this@YearlyCalendarLoader.computePeriodRange(currentYear, currentTimeUnit, intervalIndex - 1)
        val startTimestamp = startCal.timeInMillis
        val endTimestamp = endCal.timeInMillis
        val begin = formatCalendarIso(startCal)
        val end = formatCalendarIso(endCal)
        // The zero-based day-of-year of the period start. A date's cell index is its day-of-year -
        // 1 - startDay. For example, for a period starting July 1 in a non-leap year, startDay is
        // 181, and July 3 maps to 184 - 1 - 181 = 2.
        val startDay = startCal.get(Calendar.DAY_OF_YEAR) - 1

        // The do/while reads the current row before moving on, so it relies on the cursor from
        // queryHolidays already being on its first row.
        CalendarDatabase.getInstance(context)?.queryHolidays(begin, end)?.use { cursor ->
            if (cursor.count > 0) {
                // Each row's date is parsed in its own child of this withContext scope. The
                // results are collected in cursor order with awaitAll.
                val holidayJobs = mutableListOf<Deferred<Pair<Int, Int>?>>()
                do {
                    val holidayType = cursor.getInt(cursor.getColumnIndexOrThrow("holidayType"))
                    val dateTxt = cursor.getString(cursor.getColumnIndexOrThrow("date"))

                    val job = async {
                        val holidayDate = synchronized(dateFormat) { dateFormat.parse(dateTxt) }
                        var index = -1
                        holidayDate?.let {
                            val holidayCalendar = Calendar.getInstance().apply {
                                time = it
                            }
                            index = holidayCalendar.get(Calendar.DAY_OF_YEAR) - 1 - startDay
                        }

                        // A null parse result and a computed index of -1 (the day before the
                        // period) are both dropped.
                        if (index != -1) {
                            index to holidayType
                        } else {
                            return@async null
                        }
                    }
                    holidayJobs.add(job)
                } while (cursor.moveToNext())

                for (holiday in holidayJobs.awaitAll().filterNotNull()) {
                    val index = holiday.first
                    val holidayType = holiday.second
                    // Indices outside the list are ignored, so rows dated after the last cell
                    // change nothing.
                    if (index in 0..<dayInfoList.size) {
                        dayInfoList[index].holidayType = holidayType
                    }
                }
            }
        }


        // Rows whose "checked" is 0 mark their day with the colour for priority -1. Checked rows
        // produce nothing.
        CalendarDatabase.getInstance(context)?.queryInstancesInRange(
            begin = startTimestamp,
            end = endTimestamp,
            filter = null,
            context = context
        )?.use { cursor ->
            if (1 <= cursor.count){
                val instanceJobs = mutableListOf<Deferred<CellColor?>>()
                do {
                    val check = cursor.getInt(cursor.getColumnIndexOrThrow("checked"))
                    val dateTxt = cursor.getString(cursor.getColumnIndexOrThrow("date"))
                    val job = async {
                        if (check == 0) {
                            val date = synchronized(dateFormat) { dateFormat.parse(dateTxt) }
                            var index = -1
                            date?.let {
                                val calendarTemp = Calendar.getInstance().apply {
                                    time = it
                                }
                                index = calendarTemp.get(Calendar.DAY_OF_YEAR) - 1 - startDay
                            }
                            if (index != -1) {
                                CellColor(index, context.getPriorityColor(-1))
                            } else {
                                return@async null
                            }
                        } else {
                            return@async null
                        }
                    }

                    instanceJobs.add(job)
                } while (cursor.moveToNext())

                for (cellColor in instanceJobs.awaitAll()) {
                    val dateSize = dayInfoList.size
                    cellColor?.let {
                        val cellIndex = it.index
                        if (cellIndex in 0..<dateSize) {
                            // Each unchecked instance adds an all-day entry to its day, recomputes
                            // the cell height from the new count, and pins priorityIndex to -1. In
                            // fillEventCells, a priorityIndex of -1 is never replaced by a later
                            // event's priority.
                            val event = dayInfoList[it.index]

                            event.addAllDayEvent(it.color, it.color)
                            event.backgroundAlpha = this@YearlyCalendarLoader.computeCellHeight(event.totalEventCount)
                            event.backgroundColor = it.color
                            event.priorityIndex = -1
                        }
                    }
                }
            }
        }


        // Local event
        val calendarType = getCurrentCalendarType(context)
        // Type 0 reads events from the app database and type 1 reads the device calendar provider;
        // any other value loads no events.
        if (calendarType == 0) {
            CalendarDatabase.getInstance(context)?.queryEventsBetween(
                startTimestamp,
                endTimestamp,
                false,
                false,
                false,
                -1L,
                -1L,
                null,
                null)
                ?.use { cursor ->
                    if (1 <= cursor.count) {
                        // The same calendar colour is passed as both calendarColor and eventColor,
                        // so fillEventCells picks this colour unless it is 0.
                        val color = getCalendarColor(context)

                        val localEventJobs = mutableListOf<Job>()
                        do {
                            val priority = cursor.getString(cursor.getColumnIndexOrThrow("priority"))
                            val eventDtstart = cursor.getLong(cursor.getColumnIndexOrThrow("begin"))
                            val eventDtEnd = cursor.getLong(cursor.getColumnIndexOrThrow("end"))
                            val eventId = cursor.getInt(cursor.getColumnIndexOrThrow("event_id"))
                            val checkedTemp: Int = cursor.getInt(cursor.getColumnIndexOrThrow("checked"))

                            val job = launch {
                                this@YearlyCalendarLoader.fillEventCells(
                                    context,
                                    dayInfoList,
                                    startDay,
                                    startTimestamp,
                                    eventDtstart,
                                    eventDtEnd,
                                    eventId,
                                    priorityCodeToLevel(priority),
                                    checkedTemp,// checked
                                    color,
                                    color,
                                )
                            }
                            localEventJobs.add(job)
                            // Waiting on every job so far after each launch makes the
                            // fillEventCells calls in this branch run one after another, so they
                            // never overlap.
                            localEventJobs.joinAll()
                        } while (cursor.moveToNext())
                    }
                }
        } else if (calendarType == 1){
            // Without READ_CALENDAR, no device events are read, and only holidays and instance
            // marks fill the cells.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                // The Instances URI takes the range start and end as appended path ids, so the
                // provider expands recurring events within [startTimestamp, endTimestamp].
                val instanceBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon()
                ContentUris.appendId(instanceBuilder, startTimestamp)
                ContentUris.appendId(instanceBuilder, endTimestamp)

                // Excludes rows with that exact title and ANDs on the calendar selection returned
                // by loadCalendarSelection.
                val eventWhere = "title != 'Fake event to work around a calendar issue.' and (" + BaseCalendarActivity.loadCalendarSelection(context) + ")"

                context.contentResolver.query(instanceBuilder.build(), null, eventWhere, null, "startDay ASC")
                    ?.use { cursor ->
                        // 이벤트가 없다면 Just Return!
                        if (1 <= cursor.count) {
                            cursor.moveToFirst()

                            val settingDb = SettingDatabase.getInstance(context)
                            val settingCursor = settingDb?.getSettings()
                            // Defaults to 1 (use the provider colours) when there is no settings
                            // cursor or it has no rows.
                            val useGoogleCalendarColor = if (settingCursor != null) {
                                if (0 < settingCursor.count) {
                                    settingCursor.getInt(settingCursor.getColumnIndexOrThrow("useGoogleCalendarColor"))
                                } else {
                                    1
                                }
                            } else {
                                1
                            }
                            settingCursor?.close()

                            val deviceEventJobs = mutableListOf<Job>()
                            do {
                                val titleTemp = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Instances.TITLE))
                                val eventId = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Instances.EVENT_ID))
                                val eventDtstart = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.BEGIN))
                                val eventDtEnd = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.END))
                                val allDay = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Instances.ALL_DAY))

                                var color: Int? = null
                                var eventColor: Int? = null
                                // When the provider colours are not used, both stay null and
                                // fillEventCells keeps the theme's default event colour.
                                if (useGoogleCalendarColor == 1){
                                    eventColor = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Instances.EVENT_COLOR))
                                    color = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Instances.CALENDAR_COLOR))
                                }

                                val job = launch {
                                    // The priority is taken from the first component returned by
                                    // parsing the event title.
                                    val priorityTemp = TitlePriorityParser.parsePriorityAndTitle(titleTemp).component1()

                                    var checkedTemp = 0
                                    var customColor: Int? = null
                                    // Per-occurrence state is looked up by event id and occurrence
                                    // start. A stored checked flag makes fillEventCells skip the
                                    // event, and a stored customColor overrides the provider
                                    // colours.
                                    val event = RoomDatabaseNonBackupData.getDatabase(context).getTaskCheckedListDao().findByEventAndStart(eventId, eventDtstart)
                                    event?.let {
                                        checkedTemp = it.checked
                                        customColor = it.customColor
                                    }

                                    // These jobs run concurrently on the Default dispatcher and
                                    // all mutate the same day cells, so each fill holds the list's
                                    // lock.
                                    synchronized(dayInfoList) { fillEventCells(
                                        context,
                                        dayInfoList,
                                        startDay,
                                        startTimestamp,
                                        eventDtstart,
                                        eventDtEnd,
                                        eventId,
                                        priorityTemp,
                                        checkedTemp,
                                        color,
                                        eventColor,
                                        customColor,
                                        allDay
                                    ) }
                                }

                                deviceEventJobs.add(job)
                            } while (cursor.moveToNext())

                            deviceEventJobs.joinAll()
                        }
                    }
            }
        }

        // 이벤트 있는 일자에 색상과 높이 채우기
        for (event in dayInfoList) {
            // Days with at least one event are recoloured by their final priorityIndex, replacing
            // any colour set earlier. For example, a day marked by an instance keeps priority -1
            // and gets that colour again.
            if (0 < event.totalEventCount) {
                event.backgroundColor = context.getPriorityColor(event.priorityIndex)
                event.backgroundAlpha = this@YearlyCalendarLoader.computeCellHeight(event.totalEventCount)
            }
        }

        // The dates are yyyy-MM-dd strings, so comparing them as text orders them by date.
        if (1 < dayInfoList.size) dayInfoList.sortWith(CalendarItemComparator())

        return@withContext true
    }

    // ----------------------------
    // Private helpers
    // ----------------------------

    // 기본 높이 12에서 이벤트 8개당 132씩 늘어나며 최대 144
    private fun computeCellHeight(totalRows: Int): Int {
        // Traced through the formula: 4 events give 12 + 66 = 78, and 8 events give 144. 9 events
        // give 160, which is capped to 144.
        val height: Int = (12 + (totalRows / 8f * 132)).toInt()
        return if (height > 144) {
            144
        } else {
            height
        }
    }

    private fun computePeriodRange(
        currentYear: Int,
        currentTimeUnit: Int,
        intervalIndex: Int
    ): Pair<Calendar, Calendar> {
        // 시작
        val start = Calendar.getInstance().apply {
            // Calendar months are zero-based. For example, unit 2 with intervalIndex 1 sets April
            // 1, and unit 1 with intervalIndex 1 sets July 1.
            when (currentTimeUnit) {
                // 반년
                1 -> set(currentYear, intervalIndex * 6, 1)
                // 분기
                2 -> set(currentYear, intervalIndex * 3, 1)
                else -> set(currentYear, 0, 1)
            }
            // set(year, month, day) keeps the current time of day, so it is cleared here to give
            // the start of that day.
            clearTimeOfDay(this)
        }
        // 끝
        val end = Calendar.getInstance().apply {
            // The end is the start plus one period, minus one day, at 23:59:00.000. For example,
            // April 1 + 3 months gives July 1, then June 30 at 23:59. Moments after 23:59:00 on
            // the last day fall outside the range.
            timeInMillis = start.timeInMillis
            when (currentTimeUnit) {
                1 -> add(Calendar.MONTH, 6)
                2 -> add(Calendar.MONTH, 3)
                else -> add(Calendar.YEAR, 1)
            }
            add(Calendar.DAY_OF_MONTH, -1)
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        return start to end
    }

    private fun formatDate(cal: Calendar): String {
        // The same yyyy-MM-dd form the sort comparator depends on.
        return SimpleDateFormat("yyyy-MM-dd", Locale.KOREAN).format(cal.time)
    }

    private fun fillEventCells(
        context: Context,
        dayList: MutableList<DayInfoForYearly>,
        startDay: Int,
        startRange: Long,
        dtstart: Long,
        dtEnd: Long,
        eventId: Int,
        priority: Int,
        checked: Int,
        calendarColor: Int? = null,
        eventColor: Int? = null,
        customColor: Int? = null,
        allDay: Int? = null,
    ) {
        // Occurrences already flagged as checked are never drawn.
        if (checked != 0) return

        // 기본 색상 설정
        var color = ResourcesCompat.getColor(resources, R.color.default_event_color_for_year, null)
        // Any widgetTheme other than the default 1 switches to the dark default colour.
        if (preferences.getInt("widgetTheme", 1) != 1){
            color = ResourcesCompat.getColor(resources, R.color.default_event_color_for_year_dark, null)
        }

        // The calendar provider stores all-day events at UTC midnight. Reading them in UTC keeps
        // them on their own date instead of shifting by the device's offset.
        val startRangeCalendar = if (allDay == 1) {
            Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        } else {
            Calendar.getInstance()
        }.apply {
            this.timeInMillis = dtstart
            clearTimeOfDay(this)
        }
        var eventStartDay = startRangeCalendar.get(Calendar.DAY_OF_YEAR) - 1

        val endRangeCalendar = if (allDay == 1) {
            Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        } else {
            Calendar.getInstance()
        }.apply {
            timeInMillis = dtEnd
            clearTimeOfDay(this)
        }

        // 기간 시작 전에 시작해 기간 안까지 이어지는 이벤트는 기간 시작일부터 채운다
        if (dtstart + 1 <= startRange &&
            startRange <= dtEnd) {
            Calendar.getInstance().apply {
                timeInMillis = startRange
            }.apply {
                startRangeCalendar.set(this.get(Calendar.YEAR),
                              this.get(Calendar.MONTH),
                              this.get(Calendar.DAY_OF_MONTH),
                )
                eventStartDay = startRangeCalendar.get(Calendar.DAY_OF_YEAR) - 1
            }
        }

        // Timed events add one so the day they end on is also filled. All-day ends in the provider
        // are the following midnight, so they get no extra day.
        var eventFinishDay =
            endRangeCalendar.daysBetween(startRangeCalendar)
        if (allDay != 1) {
            eventFinishDay++
        }
        val indexDay = eventStartDay - startDay

        // Events starting before the period, or lasting no days, are skipped. The loop below stops
        // at the list's end.
        if (0 <= indexDay && indexDay <= dayList.size && 0 < eventFinishDay) {
            // A second lookup by event id and original start, so the occurrence is skipped if it
            // is stored as checked.
            val checkedEntry = RoomDatabaseNonBackupData.getDatabase(context).getTaskCheckedListDao().findByEventAndStart(eventId, dtstart)
            if (checkedEntry == null || checkedEntry.checked == 0) {
                val priorityColor = context.getPriorityColor(priority)
                // Provider colours apply only when a calendar colour exists. A custom colour wins,
                // then a non-zero event colour, then the calendar colour. For example, eventColor
                // 0 with calendarColor C gives C.
                if (calendarColor != null) {
                    color = when {
                        customColor != null -> customColor
                        eventColor != null -> if (0 == eventColor) calendarColor else eventColor
                        else -> calendarColor
                    }
                }
                for (i in 0..<(eventFinishDay)) {
                    if (dayList.size <= (indexDay + i)) break

                    val dayIndex = indexDay + i
                    val cellItem = dayList[dayIndex]

                    // 이벤트 중첩 우선 순위(높은 우선 순위로...)
                    if (cellItem.priorityIndex != -1 &&
                        (cellItem.priorityIndex != 0 &&
                         priority != 0 &&
                         cellItem.priorityIndex > priority ||
                         cellItem.priorityIndex == 0 &&
                         priority != 0)) {
                        cellItem.priorityIndex = priority
                    }

                    // All-day occurrences and timed ones go to separate counters on the cell. Both
                    // receive the priority colour and the chosen display colour.
                    if (allDay == 1) {
                        cellItem.addAllDayEvent(priorityColor, color)
                    } else {
                        cellItem.addEvent(priorityColor, color)
                    }
                }
            }
        }
    }

    // ----------------------------
    // Comparator
    // ----------------------------
    private class CalendarItemComparator : Comparator<DayInfoForYearly> {
        override fun compare(lhs: DayInfoForYearly, rhs: DayInfoForYearly): Int {
            // Compares the yyyy-MM-dd strings, which orders cells by date.
            return compareValues(lhs.date, rhs.date)
        }
    }

    companion object
}
