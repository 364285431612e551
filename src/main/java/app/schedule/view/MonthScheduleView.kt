/*
 * Lays out and draws a month grid of day cells on a Canvas, and records cell and event rectangles
 * for tap lookup. drawDayGrid paints checkerboard or today backgrounds plus the day-number and
 * lunar-date labels. drawEvents walks the cells in index order and asks layoutEventRows to claim
 * free rows in a per-cell table and return positioned pieces. It then paints priority bars, boxes,
 * titles and status icons from those pieces. Both drawing methods use two columns in portrait and
 * four otherwise, and split the canvas evenly by the list size. Until applyTheme runs, the cell
 * and text paints keep a new Paint's default colour.
 */
package app.schedule.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.VectorDrawable
import android.text.format.DateFormat
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.calendar.draw.ScheduleItemForMonthly
import app.calendar3.EventLinePrefs
import app.calendar3.colorWithAlphaPercent
import app.calendar3.daysBetween
import app.calendar3.dpToPxInt
import app.calendar3.getCurrentLocale
import app.calendar3.isDarkColor
import app.calendar3.DateTextFormatter
import app.calendar3.parseDateToCalendar
import app.drawinfo.CellBoundInfo
import app.drawinfo.EventBoundInfo
import app.drawinfo.EventInfoToDraw
import app.log.Logger
import app.schedule.ScheduleWeeklyTheme
import calendar.model.DayInfoForMonthly
import my.Frank.R
import java.util.Calendar
import java.util.TimeZone

/**
 * Paints, icons and scratch objects are reused, so one instance can draw many frames. Every draw
 * call recomputes its layout from the canvas size and the day list; only the hit-area lists and
 * the theme colours persist between calls.
 */
class MonthScheduleView(
    private val context: Context,
) {
    private var selectedIndex: Int = 0
    /**
     * Theme colours cached by applyTheme after opacity is applied. They stay 0 until applyTheme
     * runs.
     */
    private var evenColumnColor: Int = 0
    private var oddColumnColor: Int = 0
    private var weekdayTextColor: Int = 0
    private var saturdayTextColor: Int = 0
    private var sundayTextColor: Int = 0
    private var countTextColor: Int = 0
    private var highlightColor = 0
    /**
     * Shortens a title so the icon strip still fits. When the spare width (maxWidth minus the
     * measured text) is below reserved, the title is cut to what titlePaint fits in maxWidth minus
     * reserved, and no ellipsis is added. Example: maxWidth 100, text 90 and reserved 26 give a
     * spare 10 < 26, so the title is cut to fit 74 px. A 60 px title leaves a spare of 40 and
     * stays whole.
     */
    private fun ellipsizeTitle(title: String, maxWidth: Float, reserved: Int): String {
        val totalTextWidth = titlePaint.measureText(title)
        val widthDiff = maxWidth - totalTextWidth

        if (widthDiff < reserved) {
            var charCount = 0
            val restWidth = maxWidth - reserved.toFloat()
            charCount = titlePaint.breakText(title, true, restWidth, null)
            return title.substring(0, charCount)
        }

        return title
    }

    /**
     * One wrapped line of an event title with its text baseline. title is mutable so that the last
     * line can be shortened afterward to leave room for icons.
     */
    inner class TextLine(
        var title: String,
        val y: Float
    )

    companion object

    private val resources by lazy { context.resources }
    /**
     * Shared preferences file that supplies the time-format choice.
     */
    private val preferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    /**
     * A value of 0 follows the system 24-hour setting, 2 forces 24-hour, and any other value gives
     * 12-hour. Because the property is lazy, the choice is read once per instance, so a later
     * preference change is not seen by this object.
     */
    private val use24HourFormat by lazy {
        when (preferences.getInt("timeFormat", 0)) {
            0 -> DateFormat.is24HourFormat(context)
            2 -> true
            else -> false
        }
    }
    /**
     * Time zone id of a Calendar created for the current locale; it is cached on first use. Events
     * whose own timezoneId differs from it get the globe icon.
     */
    private val appTimezoneId by lazy { Calendar.getInstance(getCurrentLocale(resources)).timeZone.id }
    /**
     * Fill and text colour for events whose eventColor is null.
     */
    private val defaultEventColor by lazy { resources.getColor(R.color.default_event_color, null) }
    
    /**
     * Shared by the day-number, bold and holiday paints so that the three kinds of day label
     * measure alike.
     */
    private val textSize: Float =
        14.dpToPxInt().toFloat() // 조절 가능한 텍스트 크기
    
    // Paint objects for drawing
    private val evenCellPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oddCellPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dayTextPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = this@MonthScheduleView.textSize }
    private val titleBoldPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = this@MonthScheduleView.textSize }
    private val holidayTextPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = this@MonthScheduleView.textSize }
    /**
     * titlePaint both measures and draws every event title. Its breakText and measureText results
     * decide every wrap and cut in layoutEventRows, so changing its size changes the layout.
     */
    private val titlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14.dpToPxInt().toFloat() }
    private val subtitlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12.dpToPxInt().toFloat() }
    /**
     * Draws the overflow count in a cell's top-right corner.
     */
    private val countPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { 
        textSize = 12.dpToPxInt().toFloat()
    }
    /**
     * Its colour is set to the priority colour just before each priority bar is drawn.
     */
    private val eventFillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Keeps Paint's default FILL style, so the event box is filled in the event colour.
     */
    private val eventStrokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val todayPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The six status icons are single shared drawables, and each draw overwrites their bounds and
     * colour filter. The casts throw ClassCastException if a resource does not inflate to a
     * VectorDrawable.
     */
    private val refreshIcon = ContextCompat.getDrawable(context, R.drawable.refresh) as VectorDrawable
    private val noteIcon = ContextCompat.getDrawable(context, R.drawable.note2) as VectorDrawable
    private val locationIcon = ContextCompat.getDrawable(context, R.drawable.location2) as VectorDrawable
    private val attachmentIcon = ContextCompat.getDrawable(context, R.drawable.attach_file2) as VectorDrawable
    private val alarmIcon = ContextCompat.getDrawable(context, R.drawable.bell2) as VectorDrawable
    private val timezoneIcon = ContextCompat.getDrawable(context, R.drawable.globe2) as VectorDrawable
    /**
     * Each icon takes iconSize plus iconSpacing pixels across. countEventIcons uses the same step
     * to reserve room after the title.
     */
    private val iconSize = 12.dpToPxInt()
    private val iconSpacing = 1.dpToPxInt()
    
    // Padding value in pixels
    private val horizontalPadding: Float = 4.dpToPxInt().toFloat() // 조절 가능한 좌우 패딩 (dp)
    /**
     * horizontalPadding also serves as the top padding above the day number. In every layout path,
     * the event area starts at cellTop + horizontalPadding + dayNumberHeight + verticalPadding.
     */
    private val verticalPadding: Float = 4.dpToPxInt().toFloat() // 상하단 상대 위치 조절 (dp)
    
    // Padding inside the cell
    private val cellPadding: Float = 1.dpToPxInt().toFloat() // 세로선과 텍스트 사이 여백 (dp)

    // Event view rect related variables
    private val cornerRadius: Float = 2.dpToPxInt().toFloat() // 둥근 모서리 반지름
    /**
     * indentGap is the width of the priority colour bar. When the priority is drawable, text and
     * the event area start indentGap + indentGapSmall to the right of the content edge.
     */
    private val indentGap: Float = 2.dpToPxInt().toFloat() // 납작한 쪽과 둥근 쪽 사이 간격
    private val indentGapSmall: Float = 1.dpToPxInt().toFloat()
    
    /**
     * Gap between the day number and the lunar date label.
     */
    private val labelGap: Float = 8.dpToPxInt().toFloat() // 여유 간격
    /**
     * Vertical gap between event rows; one row step is lineHeightWithPadding + lineSpacing.
     */
    private val lineSpacing: Float = 1.dpToPxInt().toFloat()

    /**
     * Scratch objects reused by every measurement and path; their contents are overwritten on each
     * use.
     */
    private val textBounds = Rect()
    private val path = Path()
    
    // List to store hit areas for click detection (날짜 정보 포함)
    private var dayHitAreas: MutableList<CellBoundInfo>? = null
    /**
     * Both lists are null until the first drawEvents call, which replaces them with fresh lists
     * and fills them. drawDayGrid appends cell entries only when dayHitAreas already exists.
     */
    private var eventHitAreas: MutableList<EventBoundInfo>? = null

    // 시간 형식 포맷팅 함수
    private fun formatTimeRange(title: String, begin: Long, end: Long, isAllDay: Boolean, viewType: Int): String {
        // All-day events return the title untouched. Otherwise viewType picks the prefix: 0 and 1
        // use the start time (1 adds a tilde), 2 shows only a tilde, and 3 uses the end time.
        // Example: in 24-hour format, a 9:05–17:30 event titled Trip gives "9:05 Trip", "9:05~
        // Trip", "~ Trip" and "~17:30 Trip" for viewType 0 to 3. Times are read in the default
        // Calendar zone.
        if (isAllDay) return title
        val beginCal = Calendar.getInstance().apply { timeInMillis = begin }
        val endCal = Calendar.getInstance().apply { timeInMillis = end }
        return when (viewType) {
            0 -> "${formatTime(beginCal)} $title"
            1 -> "${formatTime(beginCal)}~ $title"
            2 -> "~ $title"
            3 -> "~${formatTime(endCal)} $title"
            else -> title
        }
    }

    /**
     * In 24-hour format the hour is unpadded and the minutes use two digits. In 12-hour format
     * hour 0 becomes 12 and a or p is appended. Examples: 13:07 becomes "13:07" or "1:07p", and
     * 0:30 becomes "0:30" or "12:30a".
     */
    private fun formatTime(cal: Calendar): String {
        val minute = cal.get(Calendar.MINUTE)
        return if (use24HourFormat) {
            val hour = cal.get(Calendar.HOUR_OF_DAY)
            "$hour:${"%02d".format(minute)}"
        } else {
            val hour = cal.get(Calendar.HOUR)
            val amPm = if (cal.get(Calendar.AM_PM) == Calendar.AM) "a" else "p"
            val displayHour = if (hour == 0) 12 else hour
            "$displayHour:${"%02d".format(minute)}$amPm"
        }
    }

    /**
     * Checks the same six conditions, in the same order, that drawEvents uses when drawing icons
     * after the last title line. They are: repeat rule, location, description, attachments, any
     * alarm source, and a time zone that differs from the app's. Both places must change together,
     * or the reserved width will not match the drawn icons.
     */
    private fun countEventIcons(event: ScheduleItemForMonthly): Int {
        var iconCount = 0
        if (!event.rrule.isNullOrEmpty()) iconCount++
        if (!event.location.isNullOrEmpty()) iconCount++
        if (!event.description.isNullOrEmpty()) iconCount++
        if (event.hasAttachments) iconCount++
        if (event.hasAlarmForGoogleCalendar == true ||
            event.notificationListForAACalendar.isNullOrEmpty() == false ||
            event.alarmTextForAnniversary.isNullOrEmpty() == false) iconCount++
        if (!event.timezoneId.isNullOrEmpty() && event.timezoneId != appTimezoneId) iconCount++
        return iconCount
    }

    /**
     * Null or empty priorities and the codes V, N, R and S return false. Any other string returns
     * true, which adds the priority colour bar and shifts the event text right.
     */
    private fun isDrawableStatus(priority: String?): Boolean {
        if (priority.isNullOrEmpty()) return false
        val nonDrawableStatuses = arrayOf("V", "N", "R", "S")
        return !nonDrawableStatuses.contains(priority)
    }

    /**
     * Places one event starting from cell dayIndex and returns the pieces to draw. It returns null
     * when no free row is left, and the caller then skips the event. eventInfoRowList holds the
     * row indexes already taken in each cell and is updated here, so events laid out earlier push
     * later ones down. Single-day events wrap over several rows in their own cell. Multi-day
     * events take one row per piece, either as week-row spans (with a background box) or as one
     * entry per day, and bump eventCountList for the other cells they reach.
     */
    private fun layoutEventRows(
        day: DayInfoForMonthly,
        dayIndex: Int,
        event: ScheduleItemForMonthly,
        cellLeft: Float,
        cellRight: Float,
        contentTopY: Float,
        contentWidth: Float,
        ascender: Float,
        lineHeightWithPadding: Float,
        maxEventRows: Int,
        maxEventRowTextLine: Int,
        // AA 방식
        eventInfoRowList: MutableList<MutableList<Int>>,
        columnCount: Int,
        totalCellCount: Int,
        cellWidth: Float,
        cellHeight: Float,
        dayNumberHeight: Int,
        eventCountList: IntArray
    ): List<EventInfoToDraw>? {
        // Width reserved after the title for status icons; for example, 3 icons at 12 + 1 px
        // reserve 39 px.
        val eventIconCount = countEventIcons(event)
        val eventIconsWidth = (iconSize + iconSpacing) * (eventIconCount)
        val eventInfoToDrawList = mutableListOf<EventInfoToDraw>()

        // 1일 이벤트 처리
        if (event.rawDayLength <= 1) {
            // 1. 빈 줄 찾기
            val currentDateEmptyEventRowIndexesList = eventInfoRowList[dayIndex]
            // Takes the lowest row index not yet recorded for this cell; for example, with rows 0
            // and 2 taken it picks 1.
            var targetRow = 0
            while (true) {
                if (currentDateEmptyEventRowIndexesList.contains(targetRow)) {
                    targetRow++
                } else {
                    break
                }
            }
            // No free row fits in the cell, so the event is not drawn. drawEvents has already
            // added it to the cell's count, so the overflow number still includes it.
            if (targetRow >= maxEventRows) {
                return null 
            }
            // 2. Y좌표 계산
            val lineStartY = contentTopY + (lineHeightWithPadding + lineSpacing) * targetRow
            // Rows are one step of lineHeightWithPadding + lineSpacing apart. For example, with a
            // 20 px line and 1 px spacing, row 2 starts 42 px below contentTopY and ends 20 px
            // lower.
            val lineEndY = lineStartY + lineHeightWithPadding // 하나의 라인 영역 계산
            val viewType = 0
            val title = formatTimeRange(event.title, event.begin, event.end, event.isAllDay, viewType)
            // 3. startX와 endX 계산 (eventIsDrawable일 때 priorityColorWidth+priorityColorGap 만큼 즉 [■ ] 만큼 추가 이동)
            val areaStartX = if (isDrawableStatus(event.priorityString)) cellLeft + indentGap + indentGapSmall else cellLeft
            var textStartX = if (isDrawableStatus(event.priorityString)) cellLeft + (indentGap + indentGapSmall) else cellLeft
            // With a background box the text sits cellPadding inside the box edge, and
            // availableWidth loses cellPadding on both sides.
            if (event.hasBackgroundBox) textStartX += cellPadding
            val availableWidth = contentWidth - (if (event.priorityString.isNullOrEmpty()) 0f else (indentGap + indentGapSmall)) - if(event.hasBackgroundBox) cellPadding * 2 else 0f
            // 4. 텍스트 분할 (breakText 사용)
            var remainingTitle = title
            var textLineIndex = 0
            var eventEndY = lineEndY
            val titleList = mutableListOf<TextLine>()
            // Each pass cuts as many characters as fit availableWidth, trims spaces at the break,
            // records the line's baseline and claims targetRow in this cell. A row is claimed
            // before the stop check, so every drawn line occupies a row.
            while (remainingTitle.isNotEmpty()) {
                val charCount = titlePaint.breakText(remainingTitle, true, availableWidth, null)
                val titleToDraw = remainingTitle.substring(0, charCount)
                remainingTitle = remainingTitle.substring(charCount).trim()
                // 5. textStartY 계산 (lineStartY 부터 라인 번호 만큼 내려감)
                // yLineStart에서 padding 만큼 더해서 보정, textStartY에서 ascender 만큼 더해서 기준선 보정
                val y = lineStartY + cellPadding + ascender + (lineHeightWithPadding + lineSpacing) * textLineIndex
                titleList.add(TextLine(title = titleToDraw, y = y))
                currentDateEmptyEventRowIndexesList.add(targetRow)
                textLineIndex++
                targetRow++
                // 마지막으로 그린 줄의 index
                val lastLineIndex = textLineIndex - 1
                // Stops when a nonzero line limit from preferences is reached (0 means unlimited,
                // and && binds before ||). It also stops when the cell has no rows left, or when
                // the next row already belongs to another event.
                val reachedLineLimit = maxEventRowTextLine != 0 && textLineIndex >= maxEventRowTextLine || targetRow >= maxEventRows || currentDateEmptyEventRowIndexesList.contains(targetRow)
                if (reachedLineLimit) {
                    // The box grows to cover every line drawn. For three lines, lastLineIndex 2
                    // adds two row steps, for example 42 px with a 20 px line and 1 px spacing.
                    eventEndY = lineEndY + (lineHeightWithPadding + lineSpacing) * lastLineIndex
                }
                if (remainingTitle.isEmpty()) {
                    eventEndY = lineEndY + (lineHeightWithPadding + lineSpacing) * lastLineIndex
                }
                val noMoreNextSpaceOrTitle = reachedLineLimit || remainingTitle.isEmpty()
                if (titleToDraw.contains("Dhdhey")) {
                    Logger.tag("dhgoiewhtoewit").d("noMoreNextSpaceOrTitle: $noMoreNextSpaceOrTitle titleToDraw: $titleToDraw eventIconCount: $eventIconCount")
                }
                // Only the final line is shortened for icons, because drawEvents places the icons
                // right after the last line's text.
                if (noMoreNextSpaceOrTitle) {
                    if(eventIconCount > 0) {
                        titleList[titleList.lastIndex].title = ellipsizeTitle(titleToDraw, availableWidth, eventIconsWidth)
                    }
                    break
                }
            }
            // 6. 결과 추가
            eventInfoToDrawList.add(
                EventInfoToDraw(
                    titleAndYList = titleList.map { it.title to it.y },
                    eventTextX = textStartX,
                    eventAreaStartX = areaStartX,
                    eventBoxEndX = cellRight,
                    eventBoxStartX = cellLeft,
                    startY = lineStartY,
                    endY = eventEndY
                )
            )
            // This branch yields one entry whose titleAndYList holds all the wrapped lines.
            return eventInfoToDrawList
        } 
        
        // 다일 이벤트 처리
        else {
            // priorityColorWidth+priorityColorGap 은 [■ ]릍 의미함.
            if (event.hasBackgroundBox) {
                // 1. 빈 줄 찾기 -> 다일의 시작 열 index~끝 열 index 모두가 empty line 이어야 함.
                var targetRow = 0
                // All-day starts are read in UTC; timed starts use the default zone.
                val eventStartCalendar = Calendar.getInstance().apply {
                    timeInMillis = event.begin
                    if (event.isAllDay) timeZone = TimeZone.getTimeZone("UTC")
                }
                val dateCalendar = parseDateToCalendar(day.date)
                // leftDayLength counts the days still to lay out: rawDayLength minus daysBetween's
                // result for this cell's date and the event start. For example, a 5-day event
                // reaching this cell with a result of 0 has 5 days left.
                var leftDayLength = event.rawDayLength - dateCalendar.daysBetween(eventStartCalendar)
                var currentDateIndex = dayIndex

                // Each pass lays out one segment, running from currentDateIndex to the end of the
                // event or the end of that week row, whichever comes first. The loop also stops at
                // the last cell of the list, cutting off events that run past it.
                while (leftDayLength > 0 && currentDateIndex < totalCellCount) {

                    while (true) {
                        val currentDateEmptyEventRowIndexesList = eventInfoRowList[currentDateIndex]
                        if (currentDateEmptyEventRowIndexesList.contains(targetRow)) {
                            targetRow++
                        } else {
                            break
                        }
                    }
                    // Returning null discards every segment built so far. Rows and counts recorded
                    // in earlier passes stay in the shared tables.
                    if (targetRow >= maxEventRows) {
                        return null
                    }
                    val eventStartColumnIndex = currentDateIndex % columnCount
                    // Clamps the segment to its week row. For example, with 4 columns, starting at
                    // column 2 with 5 days left gives 6, which is clamped to 3; the segment covers
                    // 2 days and 3 remain for the next row.
                    var eventEndColumnIndex = eventStartColumnIndex + leftDayLength - 1
                    if (eventEndColumnIndex >= columnCount) {
                        eventEndColumnIndex = columnCount - 1
                    }
                    val currentWeekRow = currentDateIndex / columnCount
                    // 2. Y좌표 계산
                    val eventCellTopY = currentWeekRow * cellHeight
                    // Y is rebuilt from the segment's own week row, because later segments lie in
                    // rows other than the one contentTopY describes.
                    val eventDrawableAreaTopY = eventCellTopY + horizontalPadding + dayNumberHeight + verticalPadding
                    val eventStartY = eventDrawableAreaTopY + (lineHeightWithPadding + lineSpacing) * targetRow
                    val eventEndY = eventStartY + lineHeightWithPadding // 하나의 라인 영역 계산
                    // 3. startX와 endX 계산
                    val eventStartX = eventStartColumnIndex * cellWidth + horizontalPadding
                    var eventTextXStart = eventStartX
                    eventTextXStart = if (isDrawableStatus(event.priorityString)) eventTextXStart + (indentGap + indentGapSmall) else eventTextXStart // 이벤트 시작 워드 앞에 ◀ 표시 작업
                    val eventBoxEndX = (eventEndColumnIndex + 1) * cellWidth - horizontalPadding
                    // viewType 1 on the event's first day shows the start time. 2, while more days
                    // remain than a full row holds, shows no time. Otherwise 3 shows the end time.
                    // For example, with 4 columns, a 6-day event starting in column 0 gives 1 for
                    // its first 4 days, then 3 for the 2-day second segment.
                    val viewType = if (event.rawDayLength == leftDayLength) {
                        1 // 이벤트 시작일
                    } else if (leftDayLength > columnCount) {
                        2 // 행 시작일
                    } else {
                        3 // 이벤트 끝일
                    }
                    val title = formatTimeRange(event.title, event.begin, event.end, event.isAllDay, viewType)
                    // 4. 텍스트 분할 -> 이벤트가 다일(여러 셀에 걸친 경우)일때는 한줄만 표현하고, 남은 하루가 여러 줄에 표현되는 inflate 의 경우는 지원하지 않는다.
                    val availableWidth = (eventBoxEndX - cellPadding) - eventTextXStart
                    // Multi-day segments draw one line only. The title is cut to what fits between
                    // the text start and cellPadding before the box end, then shortened further
                    // for icons.
                    val charCount = titlePaint.breakText(title, true, availableWidth, null)
                    val titleToDraw = title.substring(0, charCount)
                    // 5. textStartY 계산 (lineStartY 부터 라인 번호 만큼 내려감)
                    val y = eventStartY + cellPadding + ascender
                    // Text is drawn cellPadding inside the area start, while eventAreaStartX keeps
                    // the unpadded value for the priority bar and the hit area.
                    val eventTextXcellPaddingIncluded = eventTextXStart + cellPadding
                    // 6. 결과 추가
                    eventInfoToDrawList.add(
                        EventInfoToDraw(
                            titleAndYList = listOf((if(eventIconCount > 0) ellipsizeTitle(titleToDraw, eventBoxEndX - eventTextXStart - cellPadding * 2, eventIconsWidth) else titleToDraw) to y),
                            eventTextX = eventTextXcellPaddingIncluded,
                            eventAreaStartX = eventTextXStart,
                            eventBoxEndX = eventBoxEndX,
                            eventBoxStartX = eventStartX,
                            startY = eventStartY,
                            endY = eventEndY
                        )
                    )
                    // 7. 한 열에서 이벤트가 보였으면 카운트에 포함. (다일 이벤트의 첫번째 날은 카운트에 포함 안함)
                    if (dayIndex != currentDateIndex) {
                        // The originating cell already counted this event from its own event list
                        // in drawEvents. Only other cells in which a segment starts are
                        // incremented here.
                        eventCountList[currentDateIndex]++
                    }
                    if (eventEndColumnIndex != eventStartColumnIndex) {
                        // Each further day that the segment covers in this row gains one in its
                        // visible-event count.
                        for (nextDateIndex in (currentDateIndex + 1)..(currentDateIndex + eventEndColumnIndex - eventStartColumnIndex)) {
                            eventCountList[nextDateIndex]++
                            eventInfoRowList[currentDateIndex].add(targetRow)
                        }
                    }
                    Logger.tag("dghweoihtoew").d("$title currentDateIndex: $currentDateIndex eventEndColumnIndex: $eventEndColumnIndex occupyEventIndexesList.size: ${eventInfoRowList.size} leftDayLength: $leftDayLength")
                    // 8. occupyEventIndexesList 갱신
                    for (nextColumnIndex in 0..(eventEndColumnIndex - eventStartColumnIndex)) {
                        // 점유처리 index 증가하면서 occupyEventIndexesList 에 점유 처리
                        eventInfoRowList[currentDateIndex + nextColumnIndex].add(targetRow)
                    }
                    // 9. 다음 열 줄바꿈
                    currentDateIndex = (currentWeekRow + 1) * columnCount // 한 행 (주) 아래로 이동
                    // After claiming targetRow in every cell of the segment, the walk jumps to the
                    // first cell of the next week row and subtracts the covered days. targetRow
                    // restarts at 0 because each row has its own free rows.
                    leftDayLength -= (eventEndColumnIndex - eventStartColumnIndex + 1)
                    targetRow = 0
                }
            } else { // 중요일, 일반일 => begin일 부터 end일 까지 모든셀에 이벤트를 각각 표현한다.
                // 1. 빈 줄 찾기 -> 다일의 시작 열 index부터 시작할 줄은 각각의 열의 empty line 이면 됨.
                val eventStartCalendar = Calendar.getInstance().apply {
                    timeInMillis = event.begin
                    if (event.isAllDay) timeZone = TimeZone.getTimeZone("UTC")
                }
                val dateCalendar = parseDateToCalendar(day.date)
                // Same day arithmetic as the boxed branch, but each day becomes its own one-cell
                // entry with its own free row. A day can therefore sit at a different row than its
                // neighbours.
                var leftDayLength = event.rawDayLength - dateCalendar.daysBetween(eventStartCalendar)
                var currentDateIndex = dayIndex
                while (leftDayLength > 0 && currentDateIndex < totalCellCount) {
                    // targetRow restarts at 0 for every cell and checks only that cell's taken
                    // rows.
                    var targetRow = 0
                    while (true) {
                        val currentDateEmptyEventRowIndexesList = eventInfoRowList[currentDateIndex]
                        if (currentDateEmptyEventRowIndexesList.contains(targetRow)) {
                            targetRow++
                        } else {
                            break
                        }
                    }
                    if (targetRow >= maxEventRows) {
                        return null
                    }
                    val eventStartColumnIndex = currentDateIndex % columnCount
                    val currentWeekRow = currentDateIndex / columnCount
                    // 2. startX와 endX 계산
                    val cellStartX = eventStartColumnIndex * cellWidth + horizontalPadding
                    var eventTextXStart = cellStartX
                    eventTextXStart = if (isDrawableStatus(event.priorityString)) eventTextXStart + (indentGap + indentGapSmall) else eventTextXStart // 이벤트 시작 워드 앞에 ◀ 표시 작업
                    // The entry spans the content width of its own cell, not the whole run of
                    // days.
                    val cellEndX = cellStartX + contentWidth
                    // 3. Y좌표 계산
                    val cellStartY = currentWeekRow * cellHeight
                    val yDrawableArea = cellStartY + horizontalPadding + dayNumberHeight + verticalPadding
                    val eventTitleLineStartY = yDrawableArea + (lineHeightWithPadding + lineSpacing) * targetRow
                    val eventTitleLineEndY = eventTitleLineStartY + lineHeightWithPadding // 하나의 라인 영역 계산
                    // Per-cell version of the label choice: 1 on the first day, 2 while more than
                    // one day remains, and 3 on the last day. For example, a 3-day event laid out
                    // from its first day gives 1, 2, 3.
                    val viewType = if (event.rawDayLength == leftDayLength) {
                        1 // 이벤트 시작일
                    } else if (leftDayLength > 1) {
                        2 // 한개 셀 이상 연결
                    } else {
                        3 // 마지막 연결 셀
                    }
                    val title = formatTimeRange(event.title, event.begin, event.end, event.isAllDay, viewType)
                    // 4. 텍스트 분할
                    val additionalWidth = if (event.priorityString.isNullOrEmpty()) 0f else (indentGap + indentGapSmall)
                    // The width shrinks by the priority indent whenever priorityString is
                    // non-empty, and the title is cut to one line of that width.
                    val availableWidth = contentWidth - additionalWidth
                    val charCount = titlePaint.breakText(title, true, availableWidth, null)
                    val titleToDraw = title.substring(0, charCount)
                    // 5. textStartY 계산 (cellStartY 부터 라인 번호 만큼 내려감)
                    val y = eventTitleLineStartY + cellPadding + ascender
                    // 6. 결과 추가
                    eventInfoToDrawList.add(
                        EventInfoToDraw(
                            titleAndYList = listOf((if(eventIconCount > 0) ellipsizeTitle(titleToDraw, availableWidth, eventIconsWidth) else titleToDraw) to y),
                            eventTextX = eventTextXStart,
                            eventAreaStartX = eventTextXStart,
                            eventBoxEndX = cellEndX,
                            eventBoxStartX = cellStartX,
                            startY = eventTitleLineStartY,
                            endY = eventTitleLineEndY
                        )
                    )
                    // 7. 한 열에서 이벤트가 보였으면 카운트에 포함. (다일 이벤트의 첫번째 날은 카운트에 포함 안함)
                    if (dayIndex != currentDateIndex) eventCountList[currentDateIndex]++
                    // 8. occupyEventIndexesList 갱신
                    eventInfoRowList[currentDateIndex].add(targetRow)
                    // 9. 다음 열 줄바꿈
                    currentDateIndex += 1
                    // Steps to the next cell; cells are numbered row by row, so this crosses into
                    // the next week row on its own.
                    leftDayLength -= 1
                }
            }
        }
        // Multi-day events return one entry per segment or per day laid out.
        return eventInfoToDrawList
    }

    /**
     * Lays out and draws every cell's events for one frame and rebuilds both hit-area lists. Cells
     * are handled in index order against shared per-cell row and count tables. Multi-day events
     * from earlier cells therefore reserve rows in later cells before those cells place their own
     * events. A null list leaves both hit lists empty.
     */
    fun drawEvents(canvas: Canvas, dayInfoForMonthsList: List<DayInfoForMonthly>?) {
        dayHitAreas = mutableListOf()
        eventHitAreas = mutableListOf()
        if (dayInfoForMonthsList == null) {
            return
        }

        // Any orientation but Configuration.ORIENTATION_PORTRAIT, including undefined, gives four
        // columns.
        val orientation = resources.configuration.orientation
        val columnCount = if (orientation == Configuration.ORIENTATION_PORTRAIT) 2 else 4 // Portrait: 2, Landscape: 4
        val totalCellCount = dayInfoForMonthsList.size
        // Cell sizes come from integer division of the canvas, so leftover pixels stay unused; for
        // example, a 1081 px wide canvas with 2 columns gives 540 px cells. rowCount is the list
        // size divided by the column count, rounded down.
        val rowCount = totalCellCount / columnCount
        val cellWidth = (canvas.width / columnCount).toFloat()
        val cellHeight = (canvas.height / rowCount).toFloat()

        // 달력 날자가 있는 첫 번째 줄의 높이를 size 측정으로 정확히 구하는 작업
        dayTextPaint.getTextBounds("\uc9c41jT", 0, 3, textBounds)
        // Height of the day-number line, measured from the first three characters of a fixed
        // sample string. The event area starts below it.
        val dayNumberHeight = textBounds.height()


        countPaint.getTextBounds("\uc9c41jT", 0, 3, textBounds)
        // Height used to place the overflow count's baseline below the cell top.
        val countHeight = textBounds.height()

        // 이벤트를 보여주는 영역의 전체 높이 구하는 작업
        titlePaint.getTextBounds("\uc9c41jT", 0, 3, textBounds)
//        line height = ascender and descender
        val ascender = -titlePaint.ascent()                  // base line에서 위쪽으로 올라가는 길이
        val descender = titlePaint.descent()                 // base line에서 아래쪽으로 내려가는 길이
        // A line is ascent plus descent. cellPadding above and below gives one row's height; for
        // example, 15 + 4 + 2 = 21 px.
        val lineHeight = ascender + descender
        val lineHeightWithPadding = lineHeight + cellPadding * 2 // 하나의 라인 영역 계산

        // 각 열에 이벤트가 그려질 row 공간
        // 열별로 각각의 줄에 이벤트가 채워졌는지 여부를 관리한다. 1개 이상의 news 들이 줄을 공유 하지 않도록 한다.
        val eventInfoRowList: MutableList<MutableList<Int>> = ArrayList(totalCellCount)
        repeat(totalCellCount) { eventInfoRowList.add(ArrayList()) }
        // 열별로 보이는 이벤트 개수
        val eventCountList = IntArray(totalCellCount)

        for ((dayIndex, day) in dayInfoForMonthsList.withIndex()) {
            val columnIndex = dayIndex % columnCount
            val rowIndex = dayIndex / columnCount
            val cellLeft = columnIndex * cellWidth
            val cellRight = cellLeft + cellWidth
            val cellTop = rowIndex * cellHeight
            val cellBottom = cellTop + cellHeight

            val cellRect = Rect().apply {
                left = cellLeft.toInt()
                top = cellTop.toInt()
                right = cellRight.toInt()
                bottom = cellBottom.toInt()
            }

            // Cell hit rectangle, truncated to whole pixels and keyed by the day's date.
            dayHitAreas?.add(CellBoundInfo(cellRect, day.date))

            // Draw events
            val eventList = day.eventList
            val eventCount = eventList.size
            // Adds this day's own events to any count that earlier cells' multi-day events already
            // put here.
            eventCountList[dayIndex] += eventCount
            val contentLeft = cellLeft + horizontalPadding
            val contentRight = cellRight - horizontalPadding
            // The event area starts below the top padding, the day number and verticalPadding, and
            // ends horizontalPadding above the cell bottom.
            val contentTop = cellTop + horizontalPadding + dayNumberHeight + verticalPadding
            val contentWidth = contentRight - contentLeft
            val contentHeight = cellBottom - horizontalPadding - contentTop
            // Number of rows that fit, rounded down; for example, 100 px of content with a 21 px
            // row step gives 4 rows.
            val maxEventRows = (contentHeight / (lineHeightWithPadding + lineSpacing)).toInt()

            if (eventCount > 0) {
                // Per-event line limit from preferences, passed to single-day wrapping; 0 means no
                // limit.
                val maxEventRowTextLine = EventLinePrefs.getMaxLines(context)
                for (event in eventList) {
                    if (event == null) continue
                    // A null result means no free row was left, so nothing is drawn and no hit
                    // area is added for the event.
                    val eventInfoToDrawList = layoutEventRows(maxEventRows = maxEventRows,
                        maxEventRowTextLine = maxEventRowTextLine,
                        eventInfoRowList = eventInfoRowList,
                        columnCount = columnCount,
                        totalCellCount = totalCellCount,
                        cellWidth = cellWidth,
                        dayIndex = dayIndex,
                        event = event,
                        cellLeft = contentLeft,
                        cellRight = contentRight,
                        contentTopY = contentTop,
                        contentWidth = contentWidth,
                        ascender = ascender,
                        lineHeightWithPadding = lineHeightWithPadding,
                        cellHeight = cellHeight,
                        dayNumberHeight = dayNumberHeight,
                        eventCountList = eventCountList,
                        day = day
                    ) ?: continue
                    // 여러 개 eventInfoToDraw 을 draw 한다. (inflate) , eventInfoToDraw list 는 텍스트의 inflate 만 해당
                    val fillColor = event.eventColor ?: defaultEventColor
                    for (eventInfo in eventInfoToDrawList) {
                        // Drawable priorities get a bar indentGap wide at the area start, coloured
                        // by the priority.
                        if (isDrawableStatus(event.priorityString)) {
                            // bextRect
                            // ⬛▭▭▭▭
                            // ⬛ ▭▭▭▭
                            // ⬛ ▭▭▭▭

                            // onlyTextRect
                            // ⬛ ▭▭▭▭
                            // ⬛ ▭▭▭▭
                            // ⬛ ▭▭▭▭

                            // priorityTextRect
                            // ⬛ ▭▭▭▭
                            // ⬛ ▭▭▭▭
                            // ⬛ ▭▭▭▭

                            // borderOnlyRect
                            // ▭▭▭▭
                            // ▭▭▭▭
                            // ▭▭▭▭
                            val areaStartX = eventInfo.eventAreaStartX
                            val priorityColorEndX = areaStartX + indentGap
                            eventFillPaint.color = DateTextFormatter(context).priorityColor(event.priorityString)
                            // With a background box, only the bar's left corners are rounded so
                            // that it reads as the box's left end. Without a box, the bar is a
                            // fully rounded small rectangle.
                            if (event.hasBackgroundBox) {
                                path.reset()
                                // 왼쪽 위, 왼쪽 아래 둥근 모서리
                                val topLeftRadiusX = cornerRadius
                                val topLeftRadiusY = cornerRadius
                                val topRightRadiusX = 0f
                                val topRightRadiusY = 0f
                                val bottomRightRadiusX = 0f
                                val bottomRightRadiusY = 0f
                                val bottomLeftRadiusX = cornerRadius
                                val bottomLeftRadiusY = cornerRadius
                                val radii = floatArrayOf(topLeftRadiusX, topLeftRadiusY, topRightRadiusX, topRightRadiusY, bottomRightRadiusX, bottomRightRadiusY, bottomLeftRadiusX, bottomLeftRadiusY)
                                path.addRoundRect(
                                    areaStartX, // Left
                                    eventInfo.startY, // Top
                                    priorityColorEndX, // Right
                                    eventInfo.endY, // Bottom
                                    radii,  // 왼쪽 위, 왼쪽 아래 모서리 둥글게
                                    Path.Direction.CW
                                )
                                // 캔버스에 Path 그리기
                                canvas.drawPath(path, eventFillPaint)
                            } else {
                                canvas.drawRoundRect(areaStartX, eventInfo.startY, priorityColorEndX, eventInfo.endY, cornerRadius, cornerRadius, eventFillPaint)
                            }
                        }
                        // The box is filled in the event colour; when a priority bar is drawn,
                        // only the box's right corners are rounded.
                        if (event.hasBackgroundBox) {
                            eventStrokePaint.color = fillColor
                            if (isDrawableStatus(event.priorityString)) {
                                path.reset()
                                // 오른쪽 위, 오른쪽 아래 둥근 모서리

                                val radii = floatArrayOf(
                                    0f,               // top-left x
                                    0f,               // top-left y
                                    cornerRadius,     // top-right x
                                    cornerRadius,     // top-right y
                                    cornerRadius,     // bottom-right x
                                    cornerRadius,     // bottom-right y
                                    0f,               // bottom-left x
                                    0f                // bottom-left y
                                )

                                // 직사각형 모양 좌표 설정
                                val left = eventInfo.eventBoxStartX
                                val top = eventInfo.startY
                                val right = eventInfo.eventBoxEndX
                                val bottom = eventInfo.endY

                                // 사각형 형태에 corner radius 설정
                                path.addRoundRect(left, top, right, bottom, radii, Path.Direction.CW)

                                // 캔버스에 Path 그리기
                                canvas.drawPath(path, eventStrokePaint)
                            } else {
                                canvas.drawRoundRect(eventInfo.eventBoxStartX, eventInfo.startY, eventInfo.eventBoxEndX, eventInfo.endY, cornerRadius, cornerRadius, eventStrokePaint)
                            }
                        }

                        // On boxed events, text and icons are white on dark fills and black on
                        // light ones. Unboxed events use the event colour directly.
                        val hasCustomColor = isDarkColor(fillColor)

                        // iconColor
                        val iconColor = if(event.hasBackgroundBox) if (hasCustomColor) Color.WHITE else Color.BLACK else fillColor

                        // color filter
                        val colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            iconColor,
                            BlendModeCompat.SRC_ATOP
                        )

                        // draw text
                        for ((index, data) in eventInfo.titleAndYList.withIndex()) {
                            if (event.hasBackgroundBox)
                                titlePaint.color = if (hasCustomColor) Color.WHITE else Color.BLACK
                            else
                                titlePaint.color = event.eventColor ?: defaultEventColor

                            // Each wrapped line is drawn from eventTextX at its own baseline.
                            canvas.drawText(data.first, eventInfo.eventTextX, data.second, titlePaint)

                            // Icons follow only the last line. They start one spacing after the
                            // line's measured width and are centred vertically in that line's row.
                            if (eventInfo.titleAndYList.lastIndex == index) {
                                val titleWidth = titlePaint.measureText(data.first)
                                val startX = (eventInfo.eventTextX + titleWidth + iconSpacing).toInt()
                                // For example, endY 200, row height 20 and icon size 12 give a top
                                // of 180 + 4 = 184.
                                val top = (eventInfo.endY - lineHeightWithPadding + (lineHeightWithPadding - iconSize) / 2).toInt()
                                val bottom = top + iconSize
                                var currentIconX = startX

                                // repeat
                                if (!event.rrule.isNullOrEmpty()) {
                                    // Icons are placed left to right in countEventIcons' order,
                                    // each one advancing currentIconX by iconSize + iconSpacing.
                                    refreshIcon.colorFilter = colorFilter
                                    refreshIcon.setBounds(currentIconX, top, currentIconX + iconSize, bottom)
                                    refreshIcon.draw(canvas)
                                    currentIconX += iconSize + iconSpacing
                                }

                                // location
                                if (!event.location.isNullOrEmpty()) {
                                    locationIcon.colorFilter = colorFilter
                                    locationIcon.setBounds(currentIconX, top, currentIconX + iconSize, bottom)
                                    locationIcon.draw(canvas)
                                    currentIconX += iconSize + iconSpacing
                                }

                                // note
                                if (!event.description.isNullOrEmpty()) {
                                    noteIcon.colorFilter = colorFilter
                                    noteIcon.setBounds(currentIconX, top, currentIconX + iconSize, bottom)
                                    noteIcon.draw(canvas)
                                    currentIconX += iconSize + iconSpacing
                                }

                                // attachment
                                if (event.hasAttachments) {
                                    attachmentIcon.colorFilter = colorFilter
                                    attachmentIcon.setBounds(currentIconX, top, currentIconX + iconSize, bottom)
                                    attachmentIcon.draw(canvas)
                                    currentIconX += iconSize + iconSpacing
                                }

                                // alarm
                                if (event.hasAlarmForGoogleCalendar == true ||
                                    event.notificationListForAACalendar.isNullOrEmpty() == false ||
                                    event.alarmTextForAnniversary.isNullOrEmpty() == false) {
                                    alarmIcon.colorFilter = colorFilter
                                    alarmIcon.setBounds(currentIconX, top, currentIconX + iconSize, bottom)
                                    alarmIcon.draw(canvas)
                                    currentIconX += iconSize + iconSpacing
                                }

                                // timezone
                                if (!event.timezoneId.isNullOrEmpty() && event.timezoneId != appTimezoneId) {
                                    // This is the last icon, so the position is not advanced.
                                    timezoneIcon.colorFilter = colorFilter
                                    timezoneIcon.setBounds(currentIconX, top, currentIconX + iconSize, bottom)
                                    timezoneIcon.draw(canvas)
                                }
                            }
                        }

                        // hit area
                        val eventRect = Rect()
                        // The hit rectangle runs from the area start to the box end over the
                        // entry's full height. A multi-day event adds one per segment, and each
                        // one carries the originating day's date.
                        eventRect.left = eventInfo.eventAreaStartX.toInt()
                        eventRect.right = eventInfo.eventBoxEndX.toInt()
                        eventRect.top = eventInfo.startY.toInt()
                        eventRect.bottom = eventInfo.endY.toInt()
                        eventHitAreas?.add(EventBoundInfo(eventRect, event.eventId, event.begin, day.date))
                    }
                }
            }
            val eventCount1 = eventCountList[dayIndex]
            // When more events touch the cell than there are rows, the total is drawn
            // right-aligned at the top right. For example, 6 events with 4 rows shows "6".
            if (eventCount1 > maxEventRows) {
                val countText = eventCount1.toString()
                val textWidth: Float = countPaint.measureText(countText)
                val textX = cellRight - horizontalPadding - textWidth
                val textY = cellTop + horizontalPadding + countHeight
                canvas.drawText(countText, textX, textY, countPaint)
            }
        }
    }

    /**
     * Paints cell backgrounds, then day numbers and lunar dates, using the same grid arithmetic as
     * drawEvents. It appends cell hit areas only if drawEvents has already created the list.
     */
    fun drawDayGrid(canvas: Canvas, dayInfoForMonthsList: List<DayInfoForMonthly>?) {
        if (dayInfoForMonthsList == null) {
            return
        }

        val orientation = resources.configuration.orientation
        val columnCount = if (orientation == Configuration.ORIENTATION_PORTRAIT) 2 else 4 // Portrait: 2, Landscape: 4
        val totalCellCount = dayInfoForMonthsList.size
        val rowCount = totalCellCount / columnCount
        val cellWidth = (canvas.width / columnCount).toFloat()
        val cellHeight = (canvas.height / rowCount).toFloat()

        // 달력 날자가 있는 첫 번째 줄의 높이를 size 측정으로 정확히 구하는 작업
        dayTextPaint.getTextBounds("\uc9c41jT", 0, 3, textBounds)
        val dayNumberHeight = textBounds.height()

        // Draw cell backgrounds
         for (index in 0 until totalCellCount) {
             val columnIndex = index % columnCount
             val rowIndex = index / columnCount
             val cellLeft = columnIndex * cellWidth
             val cellRight = cellLeft + cellWidth
             val cellTop = rowIndex * cellHeight
             val cellBottom = cellTop + cellHeight

             // Alternate colors and draw background
             if (dayInfoForMonthsList[index].isToday) {
                 // Today's cell uses the highlight colour regardless of its position.
                 canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, todayPaint)
             } else if ((columnIndex % 2 == 1 && rowIndex % 2 == 0) // Odd column, even row
                 || (columnIndex % 2 == 0 && rowIndex % 2 == 1) // Even column, odd row
             ) {
                 // Cells whose column and row parity differ get the odd colour, which gives a
                 // checkerboard. For example, column 1 row 0 and column 0 row 1 are odd, while
                 // column 0 row 0 is even.
                 canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, oddCellPaint)
             } else {
                 canvas.drawRect(cellLeft, cellTop, cellRight, cellBottom, evenCellPaint)
             }
        }

        // Width of the day number drawn in the current cell; it sizes the lunar label.
        var dayNumberTextWidth = 0f
        for (index in 0 until totalCellCount) {
            val day = dayInfoForMonthsList[index]
            val column = index % columnCount
            val row = index / columnCount
            val cellLeft = column * cellWidth

            val cellTop = row * cellHeight

            val cellRect = Rect().apply {
                left = cellLeft.toInt()
                top = cellTop.toInt()
                right = (cellLeft + cellWidth).toInt()
                bottom = (cellTop + cellHeight).toInt()
            }

            dayHitAreas?.add(CellBoundInfo(cellRect, day.date))

            // Set text position
            val textX = cellLeft + horizontalPadding
            // Baseline of the day label: the top padding plus the measured day-number height.
            val yDayTextStart = cellTop + horizontalPadding + dayNumberHeight
            val maxTextWidth = cellWidth - horizontalPadding * 2

            // Draw day number
            val dayNumber = day.dateStringForWeek
            // dayType 1 uses the Saturday colour and 2 uses the Sunday colour set by applyTheme;
            // any other value uses the weekday paint.
            val textPaint = when (day.dayType) {
                1 -> {
                    titleBoldPaint
                }

                2 -> {
                    holidayTextPaint
                }

                else -> {
                    dayTextPaint
                }
            }

            // The lunar label takes the same colour as the chosen day label.
            subtitlePaint.color = textPaint.color

            if (dayNumber != null) {
                // The typeface is set on a shared paint for every cell, so today's bold style does
                // not carry over to the next cell.
                textPaint.typeface =
                    if(day.isToday)
                        Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                    else
                        Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)

                // The day label is cut to fit the cell's padded width.
                val maxCharCount = textPaint.breakText(dayNumber, true, maxTextWidth, null)
                val truncatedDayNumber = dayNumber.substring(0, maxCharCount)
                dayNumberTextWidth = textPaint.measureText(truncatedDayNumber)
                canvas.drawText(truncatedDayNumber, textX, yDayTextStart, textPaint)
            }

            // Draw lunar date
            val lunarDate = day.lunarDateString

            if(dayNumber != null && lunarDate != null) {
                dayTextPaint.getTextBounds(dayNumber, 0, dayNumber.length, textBounds)
                // The lunar label starts labelGap after the day number's bounds width, measured
                // with dayTextPaint from the cell's left edge.
                val xSubTextStart = cellLeft + textBounds.width() + labelGap

                subtitlePaint.typeface =
                    if(day.isToday)
                        Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                    else
                        Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)

                // Leap-month lunar dates are underlined.
                subtitlePaint.isUnderlineText = day.isLeapMonth
                // 음력 텍스트 사용 가능한 너비 계산
                val availableWidth = maxTextWidth - dayNumberTextWidth - labelGap
                
                // Skipped when the day number leaves no room; otherwise the lunar text is cut to
                // the remaining width.
                if (availableWidth > 0) {
                    val maxCharCount = subtitlePaint.breakText(lunarDate, true, availableWidth, null)
                    val maxLunarText = lunarDate.substring(0, maxCharCount)
                    canvas.drawText(maxLunarText, xSubTextStart, yDayTextStart, subtitlePaint)
                }
            }
        }
    }

    /**
     * Returns the live list built while drawing, or null before the first drawEvents. A later
     * drawEvents replaces the field, so a list returned earlier is no longer updated.
     */
    fun getDayHitAreas(): List<CellBoundInfo>? {
        return dayHitAreas
    }

    /**
     * Same lifecycle as getDayHitAreas. Each entry holds the event id, the event's start time and
     * the date of the day that laid the event out.
     */
    fun getEventHitAreas(): List<EventBoundInfo>? {
        return eventHitAreas
    }

    /**
     * Apply theme settings to monthly calendar.
     */
    fun applyTheme(theme: ScheduleWeeklyTheme) {
        // Update cached cell and text colors with opacity
        val bgOpacity = theme.backgroundOpacity
        // Through colorWithAlphaPercent, cell and today colours take the background opacity, and
        // text colours take the text opacity.
        highlightColor = colorWithAlphaPercent(theme.todayAreaColor, bgOpacity)
        evenColumnColor = colorWithAlphaPercent(theme.cell1Color, bgOpacity)
        oddColumnColor = colorWithAlphaPercent(theme.cell2Color, bgOpacity)
        
        // Update paint colors
        evenCellPaint.color = evenColumnColor
        oddCellPaint.color = oddColumnColor
        todayPaint.color = highlightColor
        
        // Update text paint colors with opacity
        val textOpacity = theme.textAndIconOpacity
        weekdayTextColor = colorWithAlphaPercent(theme.weekdayTextColor, textOpacity)
        saturdayTextColor = colorWithAlphaPercent(theme.saturdayTextColor, textOpacity)
        sundayTextColor = colorWithAlphaPercent(theme.sundayTextColor, textOpacity)
        countTextColor = colorWithAlphaPercent(theme.eventCountColor, textOpacity)
        
        // titleBoldPaint carries the Saturday colour and holidayTextPaint the Sunday colour,
        // matching the dayType mapping in drawDayGrid.
        dayTextPaint.color = weekdayTextColor
        titleBoldPaint.color = saturdayTextColor
        holidayTextPaint.color = sundayTextColor
        countPaint.color = countTextColor
    }
    
    /**
     * Set the selected index for highlighting.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }
}
