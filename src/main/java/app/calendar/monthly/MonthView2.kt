/*
 * Paints a month calendar grid onto a Canvas in two phases. updateEvents computes the grid
 * geometry, lays out every day cell and stores the result in monthPage. draw later paints that
 * stored page, and only when the canvas size matches the size the page was built for; otherwise it
 * starts a rebuild instead of drawing. During layout each event is assigned to horizontal lanes
 * inside its cell. lanesUsed is shared across all cells, so an event spanning several days
 * reserves lanes in the later cells before those cells are laid out. applyTheme configures the
 * Paint objects whenever draw receives a different theme, and a rebuild runs either synchronously
 * or in a main-dispatcher coroutine that calls onDone when it finishes.
 */
package app.calendar.monthly

import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.text.TextPaint
import android.util.TypedValue
import app.calendar.draw.EventCountElementsToDraw
import app.calendar.draw.EventCountOrLunarDateToDraw
import app.calendar.draw.LunarDateToDraw
import app.calendar3.EventLinePrefs
import app.calendar3.daysBetween
import app.calendar3.getCurrentLocale
import app.calendar3.getPriorityColor
import app.calendar3.isDarkColor
import app.calendar3.parseDateToCalendar
import app.schedule.model.LunarCalendar
import app.schedule.theme.ScheduleMonthlyTheme
import calendar.model.DayInfoForMonthly
import calendar.model.DrawInfoForMonthly
import calendar.model.EventToDraw
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import my.Frank.R
import my.db.SettingDatabase
import java.util.Calendar
import java.util.TimeZone

/**
 * onDone is called only at the end of a rebuild launched in a coroutine; the synchronous rebuild
 * path never calls it.
 */
class MonthView2(
    private val context: Context,
    private val onDone: (() -> Unit)? = null
) {
    private val resources: Resources = context.resources
    private val density: Float = resources.displayMetrics.density
    /**
     * With a SupervisorJob, one failing layout coroutine does not cancel the scope, so later
     * updateEvents calls can still launch.
     */
    private val job = SupervisorJob()
    /**
     * Coroutines launched here run on the main dispatcher, so an asynchronous rebuild starts only
     * after the current main-thread work returns.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * This single Path is reused for every rounded shape and the surface clip, and it is reset
     * before each use.
     */
    private val clipPath = Path()
    // Shared layout metrics come from CommonValues.
    private val metrics = MonthViewFactory.createMetrics(context)

    // Dp-based values converted once at construction time.
    private val oneDp = 1f * density
    private val smallPad = 1f * density
    private val eventInset = 2f * density
    private val eventBarWidth = 2f * density
    private val barGap = 1f * density
    private val innerPad = 1f * density

    /**
     * cellGap is the spacing between neighbouring cells, and computeLayout also passes it to
     * createLayout as that function's density argument.
     */
    private val cellGap = metrics.density
    private val cellPadding = metrics.cellPadding
    private val labelPadding = metrics.dayLeftOrTopPadding
    private val eventPadX = metrics.weekPadding
    private val eventPadY = metrics.spacingBetweenDayAndEvents
    /**
     * These base sizes are in pixels and are scaled by the theme percentages in applyTheme before
     * the paints use them.
     */
    private val weekdayTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13f, resources.displayMetrics)
    private val dayNumberTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics)
    private val eventTextSize = resources.getDimension(R.dimen.eventTextSizeForMonthly)

    private val weekTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dayWeekdayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dayNumberPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dayBackgroundPaint = Paint()

    /**
     * monthPage holds the cells from the last rebuild together with the width and height they were
     * laid out for; it stays null until updateEvents has run.
     */
    private var monthPage: DrawInfoForMonthly? = null
    /**
     * computeLayout fills these fields: columnGap is the full column width and step, cellWidth and
     * cellHeight are the area inside cellPadding, and gridTop is where the first row starts below
     * the weekday header.
     */
    private var columnGap = 0f
    private var rowGap = 0f
    private var cellWidth = 0f
    private var cellHeight = 0f
    private var gridTop = 0f
    private var gridHeight = 0f

    private var theme: ScheduleMonthlyTheme? = null
    private val eventTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val eventBarPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val eventFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Render from the already-layouted event geometry instead of re-measuring anything here.
    private fun drawPage(canvas: Canvas, list: ArrayList<Pair<List<EventToDraw>, EventCountOrLunarDateToDraw?>>, theme: ScheduleMonthlyTheme?) {
        // Events with a priority index from 1 to 5 get a separate priority-coloured bar on their
        // left edge.
        val groupedPrior = 1..5
        // Each entry is one day cell: its event shapes, plus an optional count or lunar-date
        // label.
        list.forEach {
            val listOfEventToDraw = it.first
            val currentDayEvent = it.second

            listOfEventToDraw.forEach { event ->
                val alpha = event.eventAlpha
                // Every paint takes the event's alpha, which layout sets to 255 for current-date
                // events and 84 for all other events.
                eventTextPaint.alpha = alpha
                eventBarPaint.alpha = alpha
                dayNumberPaint.alpha = alpha
                dayBackgroundPaint.alpha = alpha
                eventFillPaint.alpha = alpha

                // Events with a background colour are drawn as filled boxes; events without one
                // get at most a priority bar.
                event.eventBackgroundColor?.let { color ->
                    eventBarPaint.color = color
                    // Assigning a colour also replaces the paint's alpha with the colour's own
                    // alpha, so the event alpha has to be set again after it.
                    eventBarPaint.alpha = alpha
                    
                    if (groupedPrior.contains(event.priorityIndex)) {
                        // Draw Bar
                        clipPath.reset()
                        // Path radii come in pairs in the order top-left, top-right, bottom-right,
                        // bottom-left, so the bar is rounded only on its left side.
                        val barRadii = floatArrayOf(
                            event.eventCornerRadiusLeft, event.eventCornerRadiusLeft, 
                            0f, 0f, 
                            0f, 0f, 
                            event.eventCornerRadiusLeft, event.eventCornerRadiusLeft
                        )
                        clipPath.addRoundRect(event.left, event.top, event.left + eventBarWidth, event.bottom, barRadii, Path.Direction.CW)
                        
                        eventFillPaint.color = context.getPriorityColor(event.priorityIndex)
                        eventFillPaint.alpha = alpha
                        canvas.drawPath(clipPath, eventFillPaint)
                        
                        // Draw Body
                        val left = event.left + eventBarWidth + barGap
                        val right = event.right
                        
                        clipPath.reset()
                        val bodyRadii = floatArrayOf(
                            0f, 0f, 
                            event.eventCornerRadiusRight, event.eventCornerRadiusRight, 
                            event.eventCornerRadiusRight, event.eventCornerRadiusRight, 
                            0f, 0f
                        )
                        clipPath.addRoundRect(left, event.top, right, event.bottom, bodyRadii, Path.Direction.CW)
                        canvas.drawPath(clipPath, eventBarPaint)
                    } else {
                        // Boxes with no priority bar are rounded on all four corners, using the
                        // left radius on the left side and the right radius on the right side.
                        val radii = floatArrayOf(
                            event.eventCornerRadiusLeft, event.eventCornerRadiusLeft,
                            event.eventCornerRadiusRight, event.eventCornerRadiusRight,
                            event.eventCornerRadiusRight, event.eventCornerRadiusRight,
                            event.eventCornerRadiusLeft, event.eventCornerRadiusLeft
                        )
                        clipPath.reset()
                        clipPath.addRoundRect(event.left, event.top, event.right, event.bottom, radii, Path.Direction.CW)
                        canvas.drawPath(clipPath, eventBarPaint)
                    }
                } ?: run {
                    // Without a background box, only priorities 1 to 5 produce a shape: a bar of
                    // eventBarWidth with its left radius applied to all corners.
                    if (groupedPrior.contains(event.priorityIndex)) {
                        eventFillPaint.color = context.getPriorityColor(event.priorityIndex)
                        eventFillPaint.alpha = alpha
                        canvas.drawRoundRect(
                            event.left,
                            event.top,
                            eventBarWidth + event.left,
                            event.bottom,
                            event.eventCornerRadiusLeft,
                            event.eventCornerRadiusLeft,
                            eventFillPaint
                        )
                    }
                }

                // Each pair is one wrapped text line and the baseline y of the lane that line was
                // placed in.
                event.splitTitleAndYList.forEach { y ->
                    eventTextPaint.color = event.eventTextColor
                    // Setting the text colour resets the alpha to the colour's own alpha, so the
                    // event alpha is reapplied only when the text colour or the theme's date area
                    // colour is dark.
                    if (isDarkColor(event.eventTextColor) == true ||
                        isDarkColor(theme?.dateAreaColor) == true
                    ) {
                        eventTextPaint.alpha = alpha
                    }

                    canvas.drawText(
                        y.first,
                        event.eventTextX,
                        y.second,
                        eventTextPaint
                    )
                }
            }

            // A cell shows either an event count or a lunar date; the count wins, and the handled
            // flag skips the lunar date when a count was drawn.
            currentDayEvent?.let { info ->
                var handled = false
                info.eventCountElementsToDraw?.let { events ->
                    handled = true
                    dayNumberPaint.flags = Paint.ANTI_ALIAS_FLAG
                    // Labels for days outside the current month are drawn at alpha 84, while
                    // current-month labels are drawn fully opaque.
                    dayNumberPaint.alpha = if (info.isCurrentMonth) 255 else 84
                    canvas.drawText(
                        events.countString,
                        info.textX,
                        info.textY,
                        dayNumberPaint
                    )
                }
                if (!handled) {
                    info.lunarDateToDraw?.let { luOrFe ->
                        dayNumberPaint.flags = if (luOrFe.isLeapMonth) 0 else Paint.ANTI_ALIAS_FLAG
                        dayNumberPaint.alpha = if (info.isCurrentMonth) 255 else 84
                        canvas.drawText(
                            luOrFe.lunarDateString,
                            info.textX,
                            info.textY,
                            dayNumberPaint
                        )
                    }
                }
            }
        }
    }

    /**
     * sizeType 0 scales by the theme's menuTextSize percentage and any other value scales by
     * contentTextSize; for example, a 26 px base with menuTextSize 120 gives 31.2 px.
     */
    private fun percentOf(theme: ScheduleMonthlyTheme, value: Float, sizeType: Int): Float {
        val percentage = when (sizeType) { 0 -> theme.menuTextSize
                                    else -> theme.contentTextSize
        }
        return value * (percentage / 100f)
    }

    // Returns the first free lane after preferredLane. When a preferred lane is given, only the
    // lane directly after it is considered.
    private fun findFreeLane(
        lanesUsed: Array<MutableList<Int>>,
        startIndex: Int,
        maxEventLines: Int,
        preferredLane: Int
    ): Int? {
        for (lane in (preferredLane + 1) until maxEventLines) {
            // With preferredLane -1 every lane from 0 up is checked, so the lowest free lane wins.
            // Otherwise only preferredLane + 1 passes this test; for example, preferredLane 2 with
            // lane 3 taken returns null even if lane 4 is free.
            if (preferredLane == -1 || (lane - preferredLane) <= 1) {
                val occupied = lanesUsed[startIndex].contains(lane)
                if (!occupied) return lane
            }
        }
        return null
    }

    // Lays out the events of one day cell. Single-day events may wrap over several adjacent lanes,
    // multi-day events take one lane per covered day. When the lanes run out the event count is
    // shown, otherwise the lunar date may be shown.
    private fun layoutDay(
        day: DayInfoForMonthly,
        dayIndex: Int,
        maxEventLines: Int,
        eventLineSpacing: Float,
        theTopOfTextY: Float,
        cellRight: Float,
        rowTop: Float,
        rowBottom: Float,
        innerLeft: Float,
        innerRight: Float,
        innerWidth: Float,
        innerHeight: Float,
        lanesUsed: Array<MutableList<Int>>,
        rowLines: Int
    ): Pair<List<EventToDraw>, EventCountOrLunarDateToDraw?> {

        // eventCount starts as the number of unchecked items; it is reset to zero when the loop
        // finishes normally and stays set only when a return leaves the run block early.
        val eventsToDraw = ArrayList<EventToDraw>()
        var eventCount = day.totalUncheckedItemsCount

        // eventCount stays above zero only when the lanes of this day ran out.
        run layout@{
            if (eventCount > 0) {
                val totalEvents = day.eventList
                val widgetMaxLines: Int = EventLinePrefs.getMaxLines(context)
                val isUnlimited = widgetMaxLines == 0

                // spacingLinesToDraw is the number of lines each event may wrap to. With 6 lanes
                // and 2 events each event gets 3 lines; with 6 lanes and 4 events each gets 1. A
                // nonzero widget line limit caps this value.
                var spacingLinesToDraw = when {
                    maxEventLines == 0 -> 0
                    maxEventLines >= eventCount -> maxEventLines / eventCount
                    else -> 1
                }
                if (!isUnlimited && spacingLinesToDraw > widgetMaxLines) {
                    spacingLinesToDraw = widgetMaxLines
                }
                // remainingLinesToDraw is a shared pool of spare lines. For 6 lanes and 4 events
                // at 1 line each, maxEventToDraw is 4 and the pool is 6 % 4 = 2. When events would
                // need more lines than there are lanes, the pool is 0.
                val maxEventToDraw = spacingLinesToDraw * eventCount
                var remainingLinesToDraw = when {
                    maxEventLines <= 0 || maxEventToDraw <= 0 || maxEventLines < maxEventToDraw -> 0
                    else -> maxEventLines % maxEventToDraw
                }
                // Lanes are stacked from the top of the inner event area, which is found by
                // measuring innerHeight up from the row bottom minus cellPadding.
                val eventsTop = rowBottom - cellPadding - innerHeight

                // startIndex is the number of cells in the grid (21 for three rows, 42 otherwise);
                // multi-day events stop spreading at this index.
                val startIndex = when (rowLines) {
                    3 -> 21
                    else -> 42
                }

                for (itrMix in totalEvents) {
                    // When this day has as many used lanes as fit in the cell, layout stops, and
                    // the unchanged eventCount makes the cell show a count label.
                    if (lanesUsed[dayIndex].size >= maxEventLines) {
                        return@layout
                    }
                    if (itrMix == null || itrMix.checked) {
                        continue
                    }
                    val repeatText = itrMix.title
                    // This is the fallback colour for events that have no colour of their own.
                    val priColor = itrMix.eventColor ?: 0xFF3B5998.toInt()
                    val lineColorAlpha = when {
                        itrMix.isCurrentDateEvent -> 255
                        else -> 84
                    }

                    val calendarBegin = Calendar.getInstance()
                    calendarBegin.timeInMillis = itrMix.begin
                    // The date fields of all-day events are read in UTC rather than the device
                    // time zone.
                    if (itrMix.isAllDay) {
                        calendarBegin.timeZone = TimeZone.getTimeZone("UTC")
                    }

                    val lowerDate = parseDateToCalendar(day.date)
                    // repeatedDays is rawDayLength minus the days between this cell's date and
                    // the event start. A value of 1 or less means the event is treated as a
                    // single-day event and laid out only in this cell.
                    var repeatedDays = itrMix.rawDayLength - lowerDate.daysBetween(calendarBegin)

                    // Single-day events may wrap over several consecutive lanes within this one
                    // cell.
                    if (repeatedDays <= 1) {
                        val isMultiLine = isMultiLine(itrMix.priorityIndex)
                        // trimThisRound is the x where the text starts: it skips the priority bar
                        // and barGap for multi-line priorities, and adds innerPad when there is a
                        // background box.
                        val trimThisRound = when {
                            itrMix.hasBackgroundBox -> when {
                                isMultiLine -> innerLeft + eventBarWidth + barGap + innerPad
                                else -> innerLeft + innerPad
                            }
                            else -> when {
                                isMultiLine -> innerLeft + eventBarWidth + barGap
                                else -> innerLeft
                            }
                        }
                        // With a background box, innerPad is also taken off the right edge, so the
                        // text keeps equal padding on both sides.
                        var widthOfRound = innerRight - trimThisRound
                        if (itrMix.hasBackgroundBox) {
                            widthOfRound -= innerPad
                        }
                        val splitTitleAndYList = wrapText(repeatText, spacingLinesToDraw, widthOfRound, remainingLinesToDraw, widgetMaxLines)
                        // Lines that go beyond this event's share are taken from the shared pool,
                        // leaving fewer extra lines for the events after it.
                        if (splitTitleAndYList.size > spacingLinesToDraw) {
                            val exceededTimes = splitTitleAndYList.size - spacingLinesToDraw
                            remainingLinesToDraw -= exceededTimes
                        }

                        var eventText: Array<Pair<String, Float>> = emptyArray()
                        var eventTop = 0f
                        var eventBottom = 0f
                        var startLaneIndex = -1
                        for (lineIndex in splitTitleAndYList.indices) {
                            // The first line takes the lowest free lane, and each later line must
                            // use the lane right after the previous one. If that lane is taken or
                            // past the last lane, the remaining wrapped lines are dropped.
                            val lane = findFreeLane(lanesUsed, dayIndex, maxEventLines, startLaneIndex) ?: break
                            if (lineIndex == 0) {
                                // Lanes are placed every eventLineSpacing + oneDp pixels; with
                                // eventsTop 100, spacing 12 and oneDp 2, lane 2 spans from 128 to
                                // 140.
                                eventTop = eventsTop + lane * (eventLineSpacing + oneDp)
                            }
                            eventBottom = eventsTop + lane * (eventLineSpacing + oneDp) + eventLineSpacing
                            // theTopOfTextY is the ascent, so adding it to the lane top puts the
                            // baseline where the glyph tops line up with the lane top.
                            val textY = eventsTop + lane * (eventLineSpacing + oneDp) + theTopOfTextY
                            eventText = eventText.plus(splitTitleAndYList[lineIndex] to textY)
                            lanesUsed[dayIndex].add(lane)
                            startLaneIndex = lane
                        }

                        // A boxed event is filled with its colour and uses white or black text
                        // depending on whether that colour is dark; an unboxed event draws its
                        // text in its own colour.
                        val backgroundColor: Int?
                        var textColor = priColor
                        if (itrMix.hasBackgroundBox) {
                            backgroundColor = priColor
                            textColor = if (isDarkColor(priColor)) Color.WHITE else Color.BLACK
                        } else {
                            backgroundColor = null
                        }
                        eventsToDraw.add(
                            EventToDraw(
                                eventText,
                                eventTop,
                                eventBottom,
                                innerLeft,
                                innerRight,
                                trimThisRound,
                                backgroundColor,
                                textColor,
                                itrMix.isOffDayHoliday,
                                itrMix.priorityIndex,
                                lineColorAlpha,
                                eventInset,
                                eventInset
                            )
                        )
                        continue
                    }

                    // A boxed multi-day event is drawn as one box per week row. Its text is
                    // wrapped to a single line that fits the full width of the box.
                    if (itrMix.hasBackgroundBox) {
                        var currentIndex = dayIndex
                        var currentRowLines = 0

                        while (repeatedDays > 0 && currentIndex < startIndex) {
                            val currentCanvasWeek = currentIndex % 7
                            // Each segment runs to the end of its week or to the end of the event.
                            // For example, starting in column 5 with 4 days left gives a 2-day
                            // segment, then a 2-day segment from column 0 of the next row.
                            var dayCountSpan = 7 - currentCanvasWeek
                            if (dayCountSpan > repeatedDays) {
                                dayCountSpan = repeatedDays
                            }
                            // The width of a segment covers all its inner cell widths plus the
                            // gaps and paddings between them: two days give 2 * innerWidth +
                            // (cellGap + 2 * cellPadding).
                            val widthSpan = dayCountSpan * innerWidth + (cellGap + cellPadding * 2) * (dayCountSpan - 1)
                            val eventText = wrapText(
                                repeatText, 1,
                                widthSpan - eventBarWidth - barGap - 2 * innerPad,
                                0,
                                widgetMaxLines
                            )[0]

                            // Only the first day of each segment is checked for a free lane, but
                            // the chosen lane is then marked on every day the segment covers. If
                            // no lane is free, that segment is skipped while the days are still
                            // counted off.
                            val lane = findFreeLane(lanesUsed, currentIndex, maxEventLines, -1)
                            if (lane != null) {
                                // currentRowLines moves the box down one row pitch (rowGap +
                                // cellGap) for each week row after the first.
                                val eventTop = eventsTop + currentRowLines * (rowGap + cellGap) + lane * (eventLineSpacing + oneDp)
                                val eventBottom = eventTop + eventLineSpacing
                                // The left edge is found from the column the same way buildCells
                                // does it, plus cellPadding.
                                val left = cellGap + currentCanvasWeek * (columnGap + cellGap) + cellPadding
                                val right = left + widthSpan
                                val trimFromLeft = when {
                                    // Priorities other than 0, -1 and -2 leave room for the priority
                                    // bar before the text.
                                    isMultiLine(itrMix.priorityIndex) -> left + eventBarWidth + barGap + innerPad
                                    else -> left + innerPad
                                }
                                val textColor = if (isDarkColor(priColor)) Color.WHITE else Color.BLACK

                                eventsToDraw.add(
                                    EventToDraw(
                                        arrayOf(eventText to eventTop + theTopOfTextY),
                                        eventTop,
                                        eventBottom,
                                        left,
                                        right,
                                        trimFromLeft,
                                        priColor,
                                        textColor,
                                        itrMix.isOffDayHoliday,
                                        itrMix.priorityIndex,
                                        lineColorAlpha,
                                        eventInset,
                                        eventInset
                                    )
                                )

                                for (idxToMarkLaneUsed in currentIndex until currentIndex + dayCountSpan) {
                                    lanesUsed[idxToMarkLaneUsed].add(lane)
                                }
                            }
                            currentIndex += dayCountSpan
                            repeatedDays -= dayCountSpan
                            currentRowLines += 1
                        }
                    } else {

                        // An unboxed multi-day event gets one lane from its start day and reuses
                        // that lane for every following day. Its text is wrapped once and repeated
                        // in every cell.
                        val lane = findFreeLane(lanesUsed, dayIndex, maxEventLines, -1)

                        if (lane != null) {
                            val isMultiLine = isMultiLine(itrMix.priorityIndex)
                            val widthForTextDisplay = when {
                                isMultiLine -> innerWidth - eventBarWidth - barGap
                                else -> innerWidth
                            }
                            val eventText = wrapText(
                                repeatText,
                                1,
                                widthForTextDisplay,
                                remainingLinesToDraw,
                                widgetMaxLines
                            )[0]

                            // startIdx is the start day's row, so each later day is moved down by
                            // how many rows it lies below that start row.
                            val startIdx = dayIndex / 7
                            var currentIdx = dayIndex

                            while (repeatedDays > 0 && currentIdx < startIndex) {
                                val currentCanvasWeek = currentIdx % 7

                                val eventTop = eventsTop + (currentIdx / 7 - startIdx) * (rowGap + cellGap) + lane * (eventLineSpacing + oneDp)
                                val eventBottom = eventTop + eventLineSpacing
                                val left = cellGap + currentCanvasWeek * (columnGap + cellGap) + cellPadding
                                val right = left + innerWidth
                                val trimThisRound = when {
                                    isMultiLine -> left + eventBarWidth + barGap
                                    else -> left
                                }

                                eventsToDraw.add(
                                    EventToDraw(
                                        arrayOf(eventText to eventTop + theTopOfTextY),
                                        eventTop,
                                        eventBottom,
                                        left,
                                        right,
                                        trimThisRound,
                                        null,
                                        priColor,
                                        itrMix.isOffDayHoliday,
                                        itrMix.priorityIndex,
                                        lineColorAlpha,
                                        eventInset,
                                        eventInset
                                    )
                                )
                                // The lane is marked on every covered day, even though only the
                                // start day was checked.
                                lanesUsed[currentIdx].add(lane)

                                currentIdx += 1
                                repeatedDays -= 1
                            }
                        }
                    }
                }
            }
            eventCount = 0
        }

        var currentDayEvent: EventCountOrLunarDateToDraw? = null

        if (eventCount > 0) {
            val rect = Rect()
            // Counts above 99 are shown as "99+".
            val countText = when {
                eventCount > 99 -> "99+"
                else -> eventCount.toString()
            }
            // The height of the digit "1" is used as the label height, so count and lunar labels
            // sit on the same baseline whatever their text.
            dayNumberPaint.getTextBounds("1", 0, 1, rect)
            val textWidth = dayNumberPaint.measureText(countText)

            val textHeight = rect.height()

            // The label is right-aligned to cellPadding inside the cell's right edge, and its
            // baseline is the digit height plus both paddings below the row top.
            val textX = cellRight - cellPadding - textWidth
            val textY = rowTop + textHeight + cellPadding + labelPadding

            // A small rectangle cellGap wide is placed just left of the count text and smallPad
            // away from it.
            val bgRectRight = textX - smallPad
            val bgRectLeft = bgRectRight - cellGap
            val bgRectTop = textY + smallPad

            currentDayEvent = EventCountOrLunarDateToDraw(
                EventCountElementsToDraw(countText, rowTop, bgRectTop, bgRectLeft, bgRectRight, bgRectTop, bgRectTop + cellGap, bgRectLeft, cellRight),
                textX,
                textY,
                day.isCurrentMonth
            )
        } else {
            // The lunar date is only considered for cells whose events all fit. It needs the
            // language setting to be "Korean", or "Default" with a device locale starting with
            // "ko".
            val settings: Cursor? = SettingDatabase.getInstance(context)?.getSettings()

            var isKorean = false
            if (settings != null) {
                val language = settings.getString(settings.getColumnIndexOrThrow("language"))
                isKorean = when (language) {
                    "Korean" -> true
                    "Default" -> getCurrentLocale(resources).toString().substring(0, 2) == "ko"
                    else -> false
                }
                settings.close()
            }

            if (isKorean) {
                val dayCalendar = parseDateToCalendar(day.date)
                val lunar = LunarCalendar.fromSolarYmd(dayCalendar[Calendar.YEAR],
                    dayCalendar[Calendar.MONTH] + 1,
                    dayCalendar[Calendar.DAY_OF_MONTH])
                // Only lunar day 1 and every fifth lunar day get a label, written as month.day;
                // for example, lunar day 15 of month 3 shows "3.15", and lunar day 7 shows
                // nothing.
                val luDate = when (lunar.day % 5 == 0 || lunar.day == 1) {
                    true -> "${lunar.month}.${lunar.day}"
                    else -> null
                }
                currentDayEvent = luDate?.let {
                    val rect = Rect()
                    dayNumberPaint.getTextBounds("1", 0, 1, rect)
                    val textWidth = dayNumberPaint.measureText(it)

                    val textHeight = rect.height()

                    val textX = cellRight - cellPadding - textWidth
                    val textY = rowTop + textHeight + cellPadding + labelPadding
                    val holidayLunarDate = LunarDateToDraw(it, lunar.isLeap)
                    EventCountOrLunarDateToDraw(holidayLunarDate, textX, textY, day.isCurrentMonth)
                }
            }
        }
        return Pair(eventsToDraw, currentDayEvent)
    }

    /**
     * Priorities 0, -1 and -2 have no bar space. Every other value reserves room for one in
     * layout, although drawPage draws the bar only for 1 to 5.
     */
    private fun isMultiLine(priorityIndex: Int): Boolean {
        return when (priorityIndex) {
            0, -1, -2 -> false
            else -> true
        }
    }

    // Build the geometry of every day cell and lay out its events before drawing begins.
    private fun buildCells(monthFrame: List<DayInfoForMonthly>, rowLines: Int): ArrayList<Pair<List<EventToDraw>, EventCountOrLunarDateToDraw?>> {
        val days = ArrayList<Pair<List<EventToDraw>, EventCountOrLunarDateToDraw?>>()

        // There is one lane list per cell: 21 cells for three rows and 42 for the full grid. It is
        // shared by all days so that multi-day events reserve lanes in later cells.
        val lanesUsed = when {
            rowLines == 3 -> Array(21) { mutableListOf<Int>() }
            else -> Array(42) { mutableListOf<Int>() }
        }

        val fm = eventTextPaint.fontMetrics
        val rect = Rect()
        val dump = "y[]"
        eventTextPaint.getTextBounds(dump, 0, dump.length, rect)

        // The ascent is negative, so negating it gives the distance from the line top to the
        // baseline; line height is that distance plus the descent.
        val distanceToTop = -fm.ascent
        val eventTextCharSize = fm.descent + distanceToTop

        // The number of lanes is how many line-plus-oneDp steps fit in the inner cell height; for
        // example, 80 px divided by (14 + 2) gives 5 lanes.
        val maxEventLines = (cellHeight / (eventTextCharSize + oneDp)).toInt()

        // Days are laid out in index order, so a multi-day event placed first takes its lanes
        // before the later cells are laid out.
        monthFrame.forEachIndexed { index, day ->
            val oneRow = index % 7
            val invalidaRow = index / 7
            // The column is index % 7 and the row is index / 7. For example, index 9 is column 2
            // of row 1, whose left edge is 2 * (columnGap + cellGap) + cellGap.
            val innerLeft = oneRow * (columnGap + cellGap) + cellGap
            val rowTop = gridTop + invalidaRow * (cellGap + rowGap)
            val rowBottom = rowTop + rowGap
            val cellRight = innerLeft + columnGap
            val rowInnerLeft = innerLeft + cellPadding
            val rowInnerRight = rowInnerLeft + cellWidth

            val eventsAndCurrentDay = layoutDay(
                day, index, maxEventLines, eventTextCharSize, distanceToTop, cellRight, rowTop, rowBottom, rowInnerLeft, rowInnerRight, cellWidth, cellHeight, lanesUsed, rowLines
            )
            days.add(eventsAndCurrentDay)
        }

        return days
    }

    // Small text-wrapping helper that enforces both line budget and pixel width.
    private fun wrapText(
        inStr: String, maxLines: Int, maxWidth: Float, extraAdds: Int, eventLinesLimit: Int
    ): Array<String> {
        var outStr = arrayOf<String>()
        // The line budget is maxLines plus extraAdds, capped by a nonzero eventLinesLimit. For
        // example, 1 + 2 gives 3 lines with no limit and 2 lines with limit 2, while maxLines at
        // or above the limit uses maxLines alone.
        val modifiedLines = when {
            eventLinesLimit == 0 -> maxLines + extraAdds
            maxLines < eventLinesLimit -> {
                val lines = maxLines + extraAdds
                when {
                    lines > eventLinesLimit -> eventLinesLimit
                    else -> lines
                }
            }
            else -> maxLines
        }
        var leftStr = inStr
        // Each pass returns at once if the rest of the text fits. Otherwise it cuts the longest
        // prefix that fits maxWidth and continues with the trimmed remainder. When the budget runs
        // out, any text left over is dropped without a marker.
        repeat(modifiedLines) {
            if (maxWidth >= eventTextPaint.measureText(leftStr)) {
                outStr = outStr.plus(leftStr)
                return outStr
            }
            val breakTextIndex = eventTextPaint.breakText(leftStr, true, maxWidth, null)
            outStr = outStr.plus( leftStr.substring(0, breakTextIndex) )
            val unprintableLeft = leftStr.substring(breakTextIndex, leftStr.length).trim()
            if (unprintableLeft.isNotEmpty()) {
                leftStr = unprintableLeft
            } else {
                return outStr
            }
        }
        return outStr
    }

    // Computes the cell and grid sizes for the given canvas size and row mode.
    private fun computeLayout(w: Int, h: Int, theme: ScheduleMonthlyTheme?, rowLines: Int) {
        // MonthGridMetrics derives the grid from the canvas size, row mode, theme and the text
        // paints, so applyTheme should already have set the paint sizes.
        val layout = MonthViewFactory.createLayout(
            weekTextPaint,
            dayWeekdayPaint,
            eventPadX,
            cellPadding,
            eventPadY,
            w,
            h,
            cellGap,
            rowLines,
            theme
        )
        columnGap = layout.dayWidth
        rowGap = layout.rowHeight
        cellWidth = layout.innerWidth
        cellHeight = layout.innerHeight
        gridTop = layout.weekHeaderHeight
        gridHeight = layout.headerPadding
    }

    // Consumer-facing draw entrypoint. It draws the page last built, which may come from a
    // previous coroutine launch.
    fun draw(canvas: Canvas?, listOfEvents: List<DayInfoForMonthly>?, rowLines: Int, theme: ScheduleMonthlyTheme?, isMonthly: Boolean) {
        // Themes are compared by equality, so the paints are rebuilt only when a different theme
        // arrives.
        theme?.let {
            if (theme != this.theme) {
                this.theme = theme
                applyTheme(theme)
            }
        }
        
        canvas ?: return
        
        // Nothing is drawn until updateEvents has built a page at least once.
        val monthPage = monthPage ?: return

        when {
            // A page built for a different canvas size is not drawn. Instead, the new size is
            // recorded and a rebuild starts, and that rebuild's page is drawn on a later call.
            monthPage.oldWidth == canvas.width && monthPage.oldHeight == canvas.height -> {
                canvas.save()

                // Row mode 1 clips the whole month surface to the theme corner radius.
                when (rowLines) {
                    // Only the two bottom corners get the theme radius here; the top corners stay
                    // square.
                    1 -> {
                        clipPath.reset()
                        val cornerRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (theme?.widgetCornerRadius ?: 0).toFloat(), context.resources.displayMetrics)
                        val radii = floatArrayOf(
                            0f, 0f, 0f, 0f,
                            cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx
                        )
                        clipPath.addRoundRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), radii, Path.Direction.CW)
                        canvas.clipPath(clipPath)
                    }
                }

                // save and restore wrap the clip, so it does not stay on the canvas after drawing.
                drawPage(canvas, monthPage.listOfEventAndCountToDraw, theme)
                canvas.restore()
            }
            else -> {
                monthPage.oldWidth = canvas.width
                monthPage.oldHeight = canvas.height
                updateEvents(listOfEvents, isMonthly, canvas.width, canvas.height, rowLines, theme)
            }
        }
    }

    // `isMonthly` rebuilds the cells synchronously; otherwise they are rebuilt in a coroutine and
    // onDone is called afterwards.
    fun updateEvents(listOfEvents: List<DayInfoForMonthly>?, isMonthly: Boolean, w: Int, h: Int, rowLines: Int, theme: ScheduleMonthlyTheme?) {
        // A null list leaves the current page and layout fields untouched.
        listOfEvents ?: return
        
        // The layout fields are written right away, before either branch; the coroutine reads them
        // later, when it runs.
        computeLayout(w, h, theme, rowLines)
        if (isMonthly) {
            val daysOfMonth = buildCells(listOfEvents, rowLines)
            monthPage = DrawInfoForMonthly(daysOfMonth, w, h)
        } else {
            scope.launch {
                val cells = buildCells(listOfEvents, rowLines)
                monthPage = DrawInfoForMonthly(cells, w, h)
                // onDone runs after the new page is stored, so a caller can redraw and have draw
                // find a matching size.
                onDone?.invoke()
            }
        }
    }

    // Theme changes update the paint objects in place.
    fun applyTheme(scheduleMonthlyTheme: ScheduleMonthlyTheme) {
        // The border colour of the date area is stored in dayBackgroundPaint, whose alpha drawPage
        // then sets per event.
        dayBackgroundPaint.color = scheduleMonthlyTheme.dateAreaBorderColor

        dayNumberPaint.color = scheduleMonthlyTheme.eventCountAndLunarDateColor
        
        // The weekday, header, title and day-number paints scale by the theme's menu text
        // percentage, while event text scales by the content percentage.
        val weekdaySize = percentOf(scheduleMonthlyTheme, weekdayTextSize, 0)
        weekTextPaint.textSize = weekdaySize
        headerPaint.textSize = weekdaySize
        titlePaint.textSize = weekdaySize
        
        val numberSize = percentOf(scheduleMonthlyTheme, dayNumberTextSize, 0)
        dayNumberPaint.textSize = numberSize
        
        val eventSize = percentOf(scheduleMonthlyTheme, eventTextSize, 1) // Event text size
        eventTextPaint.textSize = eventSize
        
        dayWeekdayPaint.textSize = weekdaySize
    }
}
