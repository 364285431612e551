/*
 * Lays out and draws the event bars, overflow counts and lunar date labels of a month grid.
 * setItems stores the day items and calls refreshDrawInfo, which runs layoutMonth either at once
 * or on a background coroutine. layoutMonth walks the cells in grid order and calls layoutCell,
 * which puts each event on free text lines through findFreeLine and splitEventTitle and builds a
 * count or lunar label. The result is cached as a MonthDrawCache, and onDraw passes it to
 * drawEvents only when the cached size matches the canvas; otherwise it starts a new layout. One
 * array of used line numbers per cell is shared by all cells of a month, so an event spanning
 * several days keeps its line in each cell it crosses.
 */
package my.frank.schedule.month

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import colors.ColorUtils
import database.AlarmDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import label.DayLabelInfo
import label.HolidayLabel
import label.TextLabel
import logging.AppLogger
import lunar.ChineseCalendarDate
import model.EventDrawPart
import model.MonthDrawCache
import model.ScheduleItem
import theme.ScheduleMonthlyTheme
import util.ChangeNotifier
import util.ScheduleUtils
import java.util.Calendar

/**
 * Grid metrics such as cellWidth, cellHeight, lineSize, cellPadding, eventAreaWidth and viewType
 * come from BaseMonthlyView. layoutMonth calls calculateLayout before it reads any of them.
 */
class ScheduleMonthlyContentView : BaseMonthlyView {
    companion object {
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * The supervisor job keeps one failed layout coroutine from cancelling the scope, so later
     * refreshDrawInfo calls can still launch on it.
     */
    private val supervisorJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + supervisorJob)
    /**
     * Holds the last list passed to setItems; onDraw lays it out again when the canvas size
     * changes.
     */
    private var items: List<ScheduleItem>? = null
    /**
     * Holds the laid-out parts plus the width and height they were computed for. It is null until
     * the first layout is stored, and onDraw draws nothing while it is null.
     */
    private var drawInfo: MonthDrawCache? = null
    /**
     * Incremented by every refreshDrawInfo call. A background layout publishes its result only if
     * no newer call has started, so an older, slower layout cannot overwrite a newer one.
     */
    private var layoutGeneration = 0

    /**
     * All spacing below is in pixels, scaled by display density; at density 3, barWidth is 6 px
     * and each 1-dp gap is 3 px.
     */
    private val density = resources.displayMetrics.density
    private val drawableSpacing = 1 * density
    private val badgeGap = 1 * density
    private val innerPadding = 2 * density
    private val barWidth = 2 * density
    private val barGap = 1 * density
    private val textPadding = 1 * density

    /**
     * Theme last applied to the paints; onDraw compares it with scheduleMonthlyTheme and applies
     * sizes and colors again only when the two differ.
     */
    var oldScheduleMonthlyTheme: ScheduleMonthlyTheme? = null
    var scheduleMonthlyTheme: ScheduleMonthlyTheme? = null
    private val countPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint = Paint()
    private val eventTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tagPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * One Path is reused for every rounded shape and for the clip, so each use starts with reset.
     */
    val path = Path()

    /**
     * Draws the cached layout in cell order: first each cell's event parts, then its count or
     * lunar label. Every paint takes the part's alpha first, so inactive events drawn at 84 look
     * faded next to active ones at 255.
     */
    private fun drawEvents(canvas: Canvas, list: ArrayList<Pair<ArrayList<EventDrawPart>, DayLabelInfo?>>) {

        for ((eventParts, dayLabelInfo) in list) {
            for (part in eventParts) {
                eventTextPaint.alpha = part.alpha
                barPaint.alpha = part.alpha
                countPaint.alpha = part.alpha
                backgroundPaint.alpha = part.alpha
                tagPaint.alpha = part.alpha

                // A non-null colorTag means the event has a filled background in that color.
                part.colorTag?.let { color ->
                    barPaint.color = color
                    // Setting the color also replaces the paint's alpha with the color's own
                    // alpha, so the part alpha is applied again.
                    barPaint.alpha = part.alpha

                    // Labels 1 to 5 get a separate colored bar at the left edge. The bar is
                    // rounded only on its left corners, with startRadius. The fill starts after
                    // the bar and gap and is rounded only on its right corners, with endRadius.
                    if (part.colorLabel in 1..5) {
                        // Radii come in x/y pairs, in the order top-left, top-right, bottom-right,
                        // bottom-left.
                        val radiiTag = FloatArray(8)
                        radiiTag[0] = part.startRadius
                        radiiTag[1] = part.startRadius
                        radiiTag[2] = 0f
                        radiiTag[3] = 0f
                        radiiTag[4] = 0f
                        radiiTag[5] = 0f
                        radiiTag[6] = part.startRadius
                        radiiTag[7] = part.startRadius

                        path.reset()
                        path.addRoundRect(
                            part.textAreaLeft,
                            part.textAreaTop,
                            part.textAreaLeft + barWidth,
                            part.textAreaBottom,
                            radiiTag,
                            Path.Direction.CW
                        )

                        tagPaint.color = ScheduleUtils.getLabelColor(context, part.colorLabel)
                        tagPaint.alpha = part.alpha
                        canvas.drawPath(path, tagPaint)

                        val backLeft = part.textAreaLeft + barWidth + barGap

                        path.reset()

                        val radiiBack = floatArrayOf(
                            0f, 0f,
                            part.endRadius, part.endRadius,
                            part.endRadius, part.endRadius,
                            0f, 0f
                        )

                        path.addRoundRect(
                            backLeft,
                            part.textAreaTop,
                            part.textAreaRight,
                            part.textAreaBottom,
                            radiiBack,
                            Path.Direction.CW
                        )
                        canvas.drawPath(path, barPaint)

                    } else {
                        // Without a label the fill is one rectangle, with its left corners rounded
                        // by startRadius and its right corners by endRadius.
                        val radii = FloatArray(8)
                        radii[0] = part.startRadius
                        radii[1] = part.startRadius
                        radii[2] = part.endRadius
                        radii[3] = part.endRadius
                        radii[4] = part.endRadius
                        radii[5] = part.endRadius
                        radii[6] = part.startRadius
                        radii[7] = part.startRadius

                        path.reset()

                        path.addRoundRect(
                            part.textAreaLeft,
                            part.textAreaTop,
                            part.textAreaRight,
                            part.textAreaBottom,
                            radii,
                            Path.Direction.CW
                        )
                        canvas.drawPath(path, barPaint)
                    }
                }

                // Events without a background still show a label as a bar at the left edge, with
                // all corners rounded by startRadius.
                if (part.colorTag == null) {
                    if (part.colorLabel in 1..5) {
                        tagPaint.color = ScheduleUtils.getLabelColor(context, part.colorLabel)
                        tagPaint.alpha = part.alpha
                        canvas.drawRoundRect(
                            part.textAreaLeft,
                            part.textAreaTop,
                            part.textAreaLeft + barWidth,
                            part.textAreaBottom,
                            part.startRadius,
                            part.startRadius,
                            tagPaint
                        )
                    }
                }

                // Each entry is one line of the title and its baseline y, both set in layoutCell.
                for ((text, y) in part.textAreaAndPointer) {
                    // Setting the color resets alpha from the color. part.alpha is restored when
                    // the text color is bright, or when it is not but the theme's event text color
                    // is; otherwise the text keeps the color's own alpha. A null result from
                    // isBrightColor counts as not bright.
                    eventTextPaint.color = part.colorDrawable

                    if (ScheduleUtils.isBrightColor(part.colorDrawable) != true) {
                        if (ScheduleUtils.isBrightColor(scheduleMonthlyTheme?.eventTextColor) == true) {
                            eventTextPaint.alpha = part.alpha
                        }
                    } else {
                        eventTextPaint.alpha = part.alpha
                    }

                    part.colorTag?.toInt()

                    canvas.drawText(
                        text,
                        part.textLeft,
                        y.toFloat(),
                        eventTextPaint
                    )
                }
            }

            // The label is drawn after the cell's events. A count label takes the place of a lunar
            // label, and days outside the current month are drawn at alpha 84.
            dayLabelInfo?.let { info ->
                val textLabelInfo = info.textLabel
                if (textLabelInfo != null) {
                    countPaint.flags = Paint.ANTI_ALIAS_FLAG
                    countPaint.alpha = if (info.isCurrentMonth) {
                        255
                    } else {
                        84
                    }

                    canvas.drawText(
                        textLabelInfo.text,
                        info.x,
                        info.y,
                        countPaint
                    )
                } else {
                    val holidayLabelInfo = info.holidayLabel
                    if (holidayLabelInfo != null) {
                        // The lowest flag bit is flipped for leap months. ANTI_ALIAS_FLAG is that
                        // bit, so leap-month dates are drawn without anti-aliasing.
                        val flags = Paint.ANTI_ALIAS_FLAG xor
                                (if (holidayLabelInfo.isLeapMonth) 1 else 0)

                        countPaint.flags = flags
                        countPaint.alpha = if (info.isCurrentMonth) {
                            255
                        } else {
                            84
                        }
                        canvas.drawText(
                            holidayLabelInfo.text,
                            info.x,
                            info.y,
                            countPaint
                        )
                    }
                }
            }

        }
    }


    /**
     * Returns the line number to use in cell day, or null. With preLine -1 it returns the lowest
     * line not yet in lines[day]; otherwise it checks only preLine + 1, so a title's lines stay
     * next to each other. Example: maxLines 5 and lines[day] holding 0 and 3; preLine -1 gives 1,
     * preLine 1 gives 2, preLine 2 gives null. The text argument is not read.
     */
    private fun findFreeLine(
        lines: Array<ArrayList<Int>>,
        day: Int,
        maxLines: Int,
        preLine: Int,
        text: String? = null
    ): Int? {
        for (line in (preLine + 1) until maxLines) {

            // Following lines must come right after the previous one
            if (preLine != -1 && line - preLine > 1) {
                break
            }

            if (line !in lines[day]) {
                return line
            }

        }

        return null
    }

    /**
     * Builds the draw parts and the optional label for the cell at grid index day. It marks the
     * lines it uses in the shared lines array, so later cells see lines taken by multi-day events
     * that reach them. x is the cell's right edge, y its top and endY its bottom; left and right
     * bound the event area horizontally, and textHeight is the event area's height.
     */
    private fun layoutCell(
        item: ScheduleItem,
        day: Int,
        maxLines: Int,
        lineHeight: Float,
        ascent: Float,
        x: Float,
        y: Float,
        endY: Float,
        left: Float,
        right: Float,
        textWidth: Float,
        textHeight: Float,
        lines: Array<ArrayList<Int>>
    ): Pair<
            ArrayList<EventDrawPart>,
            DayLabelInfo?
            > {

        val panels = ArrayList<EventDrawPart>()
        // Starts as the item's eventCount. It is cleared later unless the cell overflowed, and
        // this full count is what the badge shows.
        var numberOfEvents = item.eventCount
        // Set when the cell runs out of lines before every event is placed
        var isOverflowed = false

        if (numberOfEvents > 0) {

            val eventItems = item.events
            // A limit of 0 means titles may take any number of lines.
            val viewLimit = ChangeNotifier.getMaxEventLines(context)
            val isNoLimit = viewLimit == 0

            // Lines given to each event: maxLines shared evenly, or 1 when there are more events
            // than lines, then capped by the view limit. Example: maxLines 5 and 2 events give 2
            // each, 4 reserved and 1 left over. 3 lines and 5 events give 1 each and 5 reserved,
            // so nothing is left over.
            var perEventLines =
                if (maxLines != 0 && numberOfEvents != 0) {
                    if (maxLines >= numberOfEvents) {
                        maxLines / numberOfEvents
                    } else {
                        1
                    }
                } else {
                    0
                }

            if (!isNoLimit && perEventLines > viewLimit) {
                perEventLines = viewLimit
            }

            val totalReserved = perEventLines * numberOfEvents

            // Spare lines that long titles may borrow beyond their share; the count drops as
            // splitEventTitle results use them.
            var remainingLines =
                if (maxLines > 0 && totalReserved > 0 && maxLines >= totalReserved) {
                    maxLines % totalReserved
                } else {
                    0
                }

            // Top of the event area; the event area sits at the bottom of the cell, above
            // cellPadding.
            val startY = endY - cellPadding - textHeight
            // Number of cells in the grid: 21 for viewType 3 and 42 otherwise, matching the size
            // of the lines array. It keeps multi-day spans from indexing past the last cell.
            val maxGridPosition = if (viewType == 3) 7 * 3 else 7 * 6

            for (baseLineIndex in eventItems.indices) {

                // Once every line in this cell is taken, the remaining events are not placed and
                // the count badge is shown instead.
                if (lines[day].size >= maxLines) {
                    isOverflowed = true
                    break
                }

                // Null entries are skipped without using a line.
                val event = eventItems[baseLineIndex] ?: continue

                val title = event.title

                // Events with no color fall back to a fixed default, and inactive events are drawn
                // at alpha 84.
                val color = event.color ?: -12887656
                val alpha = if (event.isActive) 255 else 84

                // A totalDays of 0 or 1 is handled as a single-day event.
                if (event.totalDays <= 1) {

                    // Single-day event

                    val isSelfManaged = isColorSet(event.colorLabel)

                    // Sets where the text starts. A background adds textPadding inside the fill,
                    // and a set colorLabel leaves room for the bar and its gap. Example at density
                    // 2 with both: left + 4 + 2 + 2 = left + 8 px.
                    val textLeft = when {
                        event.hasBackground && !isSelfManaged -> left + textPadding
                        event.hasBackground -> left + barWidth + barGap + textPadding
                        !isSelfManaged -> left
                        else -> left + barWidth + barGap
                    }

                    // With a background the text is also inset by textPadding on the right.
                    var eventTextWidth = right - textLeft
                    if (event.hasBackground) {
                        eventTextWidth -= textPadding
                    }

                    val eventTitleList = splitEventTitle(
                        title,
                        perEventLines,
                        eventTextWidth,
                        remainingLines,
                        viewLimit
                    )

                    // Lines used beyond this event's share come out of the spare pool. Example:
                    // with a share of 2 and three lines returned, remainingLines drops by 1.
                    if (eventTitleList.size > perEventLines) {
                        remainingLines -= eventTitleList.size - perEventLines
                    }

                    AppLogger.log(
                        "splitEventTitleList: " + eventTitleList.joinToString(", ")
                    )

                    // Collects one baseline position per title line; top and bottom stay 0 if no
                    // line was free.
                    var textAndPointerArray = arrayOf<Pair<String, Float>>()
                    var textAreaTop = 0f
                    var textAreaBottom = 0f
                    var drawableIndex = -1

                    for ((i, eventTitle) in eventTitleList.withIndex()) {

                        // The first title line takes the lowest free line. Each later line must
                        // use the very next line; when that line is taken the loop stops and the
                        // rest of the title is dropped.
                        val baseDrawableIndex = findFreeLine(
                            lines,
                            day,
                            maxLines,
                            drawableIndex
                        )

                        AppLogger.log(
                            "splitEventTitleList drawableIndex: $baseDrawableIndex"
                        )

                        if (baseDrawableIndex != null) {

                            if (i == 0) {
                                textAreaTop =
                                    startY + baseDrawableIndex * (lineHeight + drawableSpacing)
                            }

                            textAreaBottom =
                                startY + baseDrawableIndex * (lineHeight + drawableSpacing) + lineHeight

                            // The baseline is the line top plus the positive ascent from the font
                            // metrics.
                            val drawableY =
                                startY + baseDrawableIndex * (lineHeight + drawableSpacing) + ascent

                            textAndPointerArray += Pair(eventTitle, drawableY)

                            // Recording the line here keeps later events and this title's next
                            // line off it.
                            lines[day].add(baseDrawableIndex)
                            drawableIndex = baseDrawableIndex

                        } else {
                            break
                        }
                    }

                    val tagColor: Int?
                    val textColor: Int

                    // With a background, the event color fills the area and the text is white on
                    // dark colors and black on light ones. Without one, the text itself uses the
                    // event color and nothing is filled.
                    if (event.hasBackground) {
                        tagColor = color
                        textColor = if (ColorUtils.isDark(color)) {
                            Color.WHITE
                        } else {
                            Color.BLACK
                        }
                    } else {
                        tagColor = null
                        textColor = color
                    }

                    panels.add(
                        EventDrawPart(
                            textAreaAndPointer = textAndPointerArray,
                            textAreaTop = textAreaTop,
                            textAreaBottom = textAreaBottom,
                            textAreaLeft = left,
                            textAreaRight = right,
                            textLeft = textLeft,
                            colorTag = tagColor,
                            colorDrawable = textColor,
                            isAllDayEvent = event.isAllDayEvent,
                            colorLabel = event.colorLabel,
                            alpha = alpha,
                            startRadius = innerPadding,
                            endRadius = innerPadding
                        )
                    )

                } else {

                    // Multi-day event

                    var daysSpan = event.displayDays

                    // With a background, the event is drawn as one bar per week row it crosses,
                    // and each bar spans the gaps between its cells.
                    if (event.hasBackground) {

                        var startDay = day
                        var rowOffset = 0

                        // Each pass draws from startDay to the end of its week or of the span.
                        // Example: day 12 (column 5) with 4 display days draws days 12–13, then
                        // days 14–15 on the next row.
                        while (daysSpan > 0 && startDay < maxGridPosition) {

                            val columnInWeek = startDay % 7

                            var daysToDraw = 7 - columnInWeek
                            if (daysToDraw > daysSpan) {
                                daysToDraw = daysSpan
                            }

                            // A segment covers daysToDraw cells plus the grid line and both
                            // paddings between each neighboring pair.
                            val segmentWidth =
                                daysToDraw * textWidth + (lineSize + cellPadding * 2) * (daysToDraw - 1)

                            val segmentTextMaxWidth =
                                segmentWidth - barWidth - barGap - 2 * textPadding

                            // The segment's title is cut to one line of the segment's width,
                            // always leaving room for a bar and both paddings.
                            val segmentTitle = splitEventTitle(
                                title,
                                1,
                                segmentTextMaxWidth,
                                0,
                                viewLimit
                            )[0]

                            // Only the segment's first day is checked for a free line, but every
                            // day the segment covers gets that line marked.
                            val freeLine = findFreeLine(lines, startDay, maxLines, -1)

                            if (freeLine != null) {

                                // rowOffset moves each later segment down one full row plus grid
                                // line from the first day's row, and the line offset is added
                                // inside that row.
                                val segmentTextAreaTop =
                                    startY + rowOffset * (cellHeight + lineSize) + freeLine * (lineHeight + drawableSpacing)

                                val segmentTextAreaBottom = segmentTextAreaTop + lineHeight

                                // Left edge of the segment's first cell: the leading grid line,
                                // the cells and lines before its column, then the padding.
                                val segmentLeft =
                                    lineSize + columnInWeek * (cellWidth + lineSize) + cellPadding

                                val segmentRight = segmentLeft + segmentWidth

                                val segmentTextLeft =
                                    if (isColorSet(event.colorLabel))
                                        segmentLeft + barWidth + barGap + textPadding
                                    else
                                        segmentLeft + textPadding

                                val segmentPointerY = segmentTextAreaTop + ascent

                                val segmentTextColor = if (ColorUtils.isDark(color)) {
                                    Color.WHITE
                                } else {
                                    Color.BLACK
                                }


                                val segmentPart = EventDrawPart(
                                    textAreaAndPointer = arrayOf(
                                        Pair(
                                            segmentTitle,
                                            segmentPointerY
                                        )
                                    ),
                                    textAreaTop = segmentTextAreaTop,
                                    textAreaBottom = segmentTextAreaBottom,
                                    textAreaLeft = segmentLeft,
                                    textAreaRight = segmentRight,
                                    textLeft = segmentTextLeft,
                                    colorTag = color,
                                    colorDrawable = segmentTextColor,
                                    isAllDayEvent = event.isAllDayEvent,
                                    colorLabel = event.colorLabel,
                                    alpha = alpha,
                                    startRadius = innerPadding,
                                    endRadius = innerPadding
                                )

                                panels.add(segmentPart)

                                for (k in startDay until (startDay + daysToDraw)) {
                                    lines[k].add(freeLine)
                                }
                            }

                            // The span goes on from the first day of the next week even if no line
                            // was free for this segment.
                            daysSpan -= daysToDraw
                            startDay += daysToDraw
                            rowOffset++
                        }
                    } else {

                        // Without a background, the event gets one part per day on a single line.
                        // That line is chosen from the first day's cell only and reused for every
                        // later day.
                        val freeLine = findFreeLine(lines, day, maxLines, -1, title)

                        if (freeLine != null) {

                            val isSelfManaged = isColorSet(event.colorLabel)

                            // The title is cut once, to one line of a single cell's width less the
                            // bar space when a label is set, and repeated in each day's cell.
                            val titleDrawable: String =
                                splitEventTitle(
                                    title,
                                    1,
                                    if (isSelfManaged) textWidth - barWidth - barGap else textWidth,
                                    remainingLines,
                                    viewLimit
                                )[0]

                            // Row of the first day; each later day is offset by how many rows
                            // below it lies.
                            val preRowIndexMulti = day / 7

                            var currentDay = day

                            // Walks day by day until the span ends or the grid runs out, so days
                            // past the last cell are not drawn.
                            while (daysSpan > 0 && currentDay < maxGridPosition) {

                                val columnInWeek = currentDay % 7

                                val multiDayTextAreaTop =
                                    startY + (currentDay / 7 - preRowIndexMulti) * (cellHeight + lineSize) +
                                            freeLine * (lineHeight + drawableSpacing)

                                val multiDayTextAreaBottom =
                                    multiDayTextAreaTop + lineHeight

                                val textAreaLeft =
                                    lineSize + columnInWeek * (cellWidth + lineSize) + cellPadding

                                val textAreaRight = textAreaLeft + textWidth

                                val textLeft =
                                    if (!isSelfManaged)
                                        textAreaLeft
                                    else
                                        textAreaLeft + barWidth + barGap

                                val textY = multiDayTextAreaTop + ascent

                                val multiDayPart = EventDrawPart(
                                    textAreaAndPointer = arrayOf(Pair(titleDrawable, textY)),
                                    textAreaTop = multiDayTextAreaTop,
                                    textAreaBottom = multiDayTextAreaBottom,
                                    textAreaLeft = textAreaLeft,
                                    textAreaRight = textAreaRight,
                                    textLeft = textLeft,
                                    colorTag = null,
                                    colorDrawable = color,
                                    isAllDayEvent = event.isAllDayEvent,
                                    colorLabel = event.colorLabel,
                                    alpha = alpha,
                                    startRadius = innerPadding,
                                    endRadius = innerPadding
                                )

                                panels.add(multiDayPart)
                                // Marks the line as used in each day the event crosses.
                                lines[currentDay].add(freeLine)

                                currentDay++
                                daysSpan--
                            }
                        }
                    }
                }
            }
        }

        // The event count is only shown when not every event fits in the cell
        if (!isOverflowed) {
            numberOfEvents = 0
        }

        val dayLabelInfo: DayLabelInfo?
        if (numberOfEvents > 0) {

            // Builds the overflow badge; counts above 99 show as "99+". The height of the digit 1
            // sets the vertical offset, and the text is right-aligned to the cell's right edge
            // less cellPadding.
            val bounds = Rect()

            val countText =
                if (numberOfEvents > 99) "99+" else numberOfEvents.toString()

            countPaint.getTextBounds("1", 0, 1, bounds)

            val countWidth = countPaint.measureText(countText)
            val countHeight = bounds.height()

            val countX = x - cellPadding - countWidth
            val countY = y + countHeight + cellPadding + dayLeftOrTopPadding

            // The badge box is a lineSize square placed just left of and below the count text's
            // origin, offset by badgeGap.
            val countRectRight = countX - badgeGap
            val countRectLeft = countRectRight - lineSize
            val countRectTop = countY + badgeGap
            val countRectBottom = countRectTop + lineSize

            dayLabelInfo = DayLabelInfo(
                TextLabel(
                    countText,
                    y,
                    countRectTop,
                    countRectLeft,
                    countRectRight,
                    countRectTop,
                    countRectBottom,
                    countRectLeft,
                    x
                ),
                countX,
                countY,
                item.isCurrentMonth
            )

        } else {

            // Lunar dates are only shown for the Korean language setting
            val cursor = AlarmDatabase.getInstance(context)?.getSettingsCursor()

            // Reads the language from the settings row: "Korean" always counts, "Default" counts
            // when the device locale string starts with "ko", and any other value never does. A
            // missing cursor counts as not Korean.
            val isKorean: Boolean
            if (cursor != null) {
                val language = cursor.getString(cursor.getColumnIndexOrThrow("language"))
                isKorean = when (language) {
                    "Korean" -> true
                    "Default" -> ScheduleUtils.getLocale(context).toString().substring(0, 2) == "ko"
                    else -> false
                }
                // The cursor is closed once the value is read; one is opened for each cell that
                // has no count badge.
                cursor.close()
            } else {
                isKorean = false
            }

            if (isKorean) {

                val calendar =
                    ScheduleUtils.toCalendar(item.date)

                // Calendar months are zero-based, so 1 is added before the solar-to-lunar
                // conversion.
                val chineseDate =
                    ChineseCalendarDate.fromSolar(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH)
                    )

                // Lunar dates are shown only on day 1 and on multiples of 5, as month.day. For
                // example, lunar 3/15 gives "3.15" and lunar 3/7 gives no label.
                val dateString: String? =
                    if (
                        chineseDate.lunarDay % 5 == 0
                        || chineseDate.lunarDay == 1
                    ) {
                        "${chineseDate.lunarMonth}.${chineseDate.lunarDay}"
                    } else {
                        null
                    }

                if (dateString != null) {

                    // A leap lunar month is passed on as the label's flag, and drawEvents uses it
                    // to set the paint flags.
                    val holiday = chineseDate.isLeapMonth
                    val bounds = Rect()

                    countPaint.getTextBounds(
                        "1",
                        0,
                        1,
                        bounds
                    )

                    val countWidth =
                        countPaint.measureText(dateString)
                    val countHeight =
                        bounds.height()

                    // Placed like the count badge: right-aligned to the cell edge, and below the
                    // cell top by the digit height and the paddings.
                    val countX =
                        x - cellPadding - countWidth
                    val countY =
                        y + countHeight + cellPadding + dayLeftOrTopPadding

                    dayLabelInfo = DayLabelInfo(
                        HolidayLabel(dateString, holiday),
                        countX,
                        countY,
                        item.isCurrentMonth
                    )

                } else {
                    dayLabelInfo = null
                }

            } else {
                dayLabelInfo = null
            }
        }

        return Pair(
            panels,
            dayLabelInfo
        )
    }


    /**
     * Lays out every cell in grid order with one shared lines array. A multi-day event placed from
     * an earlier cell therefore claims its line in later cells before their own events are placed.
     * The index in items is the grid position: column is index % 7 and row is index / 7.
     */
    private fun layoutMonth(
        items: List<ScheduleItem>,
        width: Int,
        height: Int
    ): ArrayList<
            Pair<
                    ArrayList<EventDrawPart>,
                    DayLabelInfo?
                    >
            > {
        val result = ArrayList<
                Pair<
                        ArrayList<EventDrawPart>,
                        DayLabelInfo?
                        >
                >()
        val linesForWeek = if (viewType == 3) {
            Array(7 * 3) { arrayListOf<Int>() }
        } else {
            Array(7 * 6) { arrayListOf<Int>() }
        }
        // The grid metrics read below come into use only after this call for the given size and
        // theme.
        calculateLayout(
            width,
            height,
            scheduleMonthlyTheme
        )
        // Line height is the ascent plus descent of the event text paint, so that paint's text
        // size must be set before layout.
        val paint = eventTextPaint
        val metrics = paint.fontMetrics
        val bounds = Rect()
        val s = "y[]"
        paint.getTextBounds(
            s,
            0,
            s.length,
            bounds
        )
        val ascent = -metrics.ascent
        val textHeight = ascent + metrics.descent
        // Counts the whole lines that fit in the event area, each needing its height plus one
        // spacing. Example: an area of 60 px with 14-px lines and 2-px spacing gives 3 lines.
        val maxLines = (eventAreaHeight / (textHeight + drawableSpacing)).toInt()
        val bgWidth = cellWidth

        items.forEachIndexed { index, item ->
            val col = index % 7
            val row = index / 7
            // The cell's left edge lies past the grid lines before it, and y starts below the
            // weekday header.
            val x = lineSize + col * (bgWidth + lineSize)
            val right = x + bgWidth
            val y = weekAreaHeight + row * (cellHeight + lineSize)
            val bottom = y + cellHeight
            val left = x + cellPadding
            // The event area inside the cell starts after cellPadding and is eventAreaWidth wide.
            val right2 = left + eventAreaWidth
            result.add(
                layoutCell(
                    item = item,
                    index,
                    maxLines = maxLines,
                    lineHeight = textHeight,
                    ascent = ascent,
                    x = right,
                    y = y,
                    endY = bottom,
                    left = left,
                    right = right2,
                    textWidth = eventAreaWidth,
                    textHeight = eventAreaHeight,
                    lines = linesForWeek
                )
            )
        }
        return result
    }

    /**
     * Breaks a title into at most linesToSplit lines that each fit the width, using breakText.
     * Text left after the last allowed line is dropped. When the rest of the title fits, it is
     * added in one piece.
     */
    private fun splitEventTitle(
        fullText: String,
        maxLinesOfEvent: Int,
        eventTextAreaWidth: Float,
        remainderLinesOfEvent: Int,
        viewLimit: Int
    ): Array<String> {
        var lines = arrayOf<String>()
        var remaining = fullText
        var linesToSplit: Int = maxLinesOfEvent

        AppLogger.log("getSplitEventTitle() title: $fullText maxLinesOfEvent: $maxLinesOfEvent eventTextAreaWidth: $eventTextAreaWidth remainderLinesOfEvent: $remainderLinesOfEvent---------")

        // Sets the allowed lines. With no limit it is the share plus all spare lines; with a limit
        // above the share, share plus spare capped at the limit; otherwise just the share.
        // Example: share 2, spare 3 and limit 4 give 4.
        if (viewLimit == 0) {
            linesToSplit = maxLinesOfEvent + remainderLinesOfEvent
        } else {
            if (maxLinesOfEvent < viewLimit) {
                val possibleMax = maxLinesOfEvent + remainderLinesOfEvent
                linesToSplit = if (possibleMax > viewLimit) viewLimit else possibleMax
            }
        }

        for (i in 0 until linesToSplit) {

            // Once the rest fits, it is added whole and the loop ends early.
            if (eventTextAreaWidth >= eventTextPaint.measureText(remaining)) {
                return lines + remaining
            }

            val count = eventTextPaint.breakText(
                remaining,
                true,
                eventTextAreaWidth,
                null
            )

            val line = remaining.substring(0, count)
            lines += line

            // Leading and trailing spaces are trimmed so the next line does not start with the
            // space at the break.
            remaining = remaining.substring(count, remaining.length).trim()

            if (remaining.isEmpty()) break
        }

        return lines
    }

    /**
     * Lays out items and stores the result; a null items list does nothing. With animate, the
     * layout runs at once on the calling thread for the given width and height. Otherwise it runs
     * on the Default dispatcher for the view's current size and is published on the main thread.
     */
    private fun refreshDrawInfo(
        items: List<ScheduleItem>?,
        animate: Boolean,
        width: Int,
        height: Int
    ) {
        items ?: return
        // The generation is taken before either path, so a background layout started earlier is
        // dropped when this call is newer.
        val generation = ++layoutGeneration
        if (animate) {
            val drawInfo = layoutMonth(
                items,
                width,
                height
            )

            this.drawInfo = MonthDrawCache(
                drawInfo,
                width,
                height
            )
            invalidate()
            return
        }

        // The background path ignores the width and height arguments and uses the view's own size,
        // read here on the calling thread.
        val width = getWidth()
        val height = getHeight()

        scope.launch {
            val drawInfo = layoutMonth(
                items,
                width,
                height
            )

            launch(Dispatchers.Main) {
                // A newer refreshDrawInfo call has started since this layout began, so this result
                // is dropped.
                if (generation != layoutGeneration) return@launch
                this@ScheduleMonthlyContentView.drawInfo = MonthDrawCache(
                    drawInfo,
                    width,
                    height
                )
                // A hidden view is made visible, and the coroutine returns without calling
                // invalidate.
                if (getVisibility() != VISIBLE) {
                    setVisibility(VISIBLE)
                    return@launch
                }
                invalidate()
            }
        }
    }

    /**
     * Stores items for later relayouts and lays them out; width and height are used only when
     * animate is true.
     */
    fun setItems(items: List<ScheduleItem>, animate: Boolean = false, width: Int = 0, height: Int = 0) {
        this.items = items
        refreshDrawInfo(
            this.items,
            animate,
            width,
            height
        )
    }

    override fun onDraw(canvas: Canvas?) {

        super.onDraw(canvas)


        // Theme sizes and colors are applied on draw, and only when the theme differs from the one
        // last applied; the comparison uses equals.
        if (scheduleMonthlyTheme != null) {
            if (scheduleMonthlyTheme != oldScheduleMonthlyTheme) {
                oldScheduleMonthlyTheme = scheduleMonthlyTheme
                setColorAndAttribute(scheduleMonthlyTheme!!)
            }
        }

        if (canvas != null) {
            // Cached parts are drawn only when they were laid out for this canvas size.
            drawInfo?.let { info ->
                if (info.width == canvas.width && info.height == canvas.height) {

                    canvas.save()

                    // viewType 1 clips drawing to the view with its bottom corners rounded by the
                    // theme's cornerRadius, given in dp and converted to pixels. The save/restore
                    // pair removes the clip afterwards.
                    if (viewType == 1) {
                        path.reset()

                        val radius = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            scheduleMonthlyTheme?.cornerRadius ?: 0f,
                            context.resources.displayMetrics
                        )

                        val radii = floatArrayOf(
                            0f, 0f,
                            0f, 0f,
                            radius, radius,
                            radius, radius
                        )

                        path.addRoundRect(
                            0f,
                            0f,
                            canvas.width.toFloat(),
                            canvas.height.toFloat(),
                            radii,
                            Path.Direction.CW
                        )

                        canvas.clipPath(path)
                    }

                    drawEvents(
                        canvas,
                        info.parts
                    )
                    canvas.restore()

                } else {
                    // On a size mismatch nothing is drawn this frame. The new size is stored
                    // first, so frames drawn before the relayout finishes show the old parts
                    // instead of starting another relayout.
                    info.width = canvas.width
                    info.height = canvas.height

                    refreshDrawInfo(
                        items,
                        false,
                        0,
                        0
                    )
                }
            }
        }
    }


    /**
     * ScheduleMonthlyView가 본인의 color와 attribute를 설정하도록 함.
     *
     * @param scheduleMonthlyTheme 적용할 테마
     */
    fun setColorAndAttribute(scheduleMonthlyTheme: ScheduleMonthlyTheme) {
        // layoutMonth measures titles and line height with the event text size set here. Layouts
        // already cached keep the sizes they were measured with.
        backgroundPaint.color = scheduleMonthlyTheme.backgroundColor
        countPaint.color = scheduleMonthlyTheme.countTextColor

        val dayTextSize = getScaledTextSize(
            scheduleMonthlyTheme,
            baseDayTextSize,
            0
        )
        paintWeekText.textSize = dayTextSize
        paintWeekSaturdayText.textSize = dayTextSize
        paintWeekSundayText.textSize = dayTextSize


        val countTextSize = getScaledTextSize(
            scheduleMonthlyTheme,
            baseEventCountAndLunarDateTextSize,
            0
        )
        countPaint.textSize = countTextSize

        val eventTextSize = getScaledTextSize(
            scheduleMonthlyTheme,
            baseEventTextSize,
            1
        )
        eventTextPaint.textSize = eventTextSize

        paintDayWeekday.textSize = dayTextSize
    }

    /**
     * Treats 0, -1 and -2 as having no color label; any other value reserves room for a label bar
     * during layout.
     */
    private fun isColorSet(color: Int): Boolean {
        return color != 0 && color != -2 && color != -1
    }

}
