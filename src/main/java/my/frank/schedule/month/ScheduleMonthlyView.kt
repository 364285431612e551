/*
 * Draws a month grid of day cells on a canvas. Theme colours and sizes are copied into paints, and
 * a list of schedule items fills the cells in row-major order, seven columns wide. onDraw then
 * paints backgrounds, the weekday header, grid lines, the header line and day numbers, in that
 * order. Layout values such as cellWidth, cellHeight, lineSize, weekAreaHeight and viewType are
 * inherited and are set by layoutCells before any drawing step reads them. Nothing is drawn until
 * setItemsAndRefresh supplies items, and the theme is applied lazily in onDraw only when it
 * differs from the last one applied.
 */
package my.frank.schedule.month

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import d5.ScheduleMonthlyTheme
import i8.AppLogger
import m5.ScheduleItem
import m5.WeekDayLabel
import my.Frank.R
import w5.ScheduleUtils
import java.util.ArrayList

/**
 * viewType changes the layout: types 2 and 3 have no weekday header or header line, type 3 fills
 * three rows instead of six, and type 1 clips the whole view to rounded bottom corners.
 */
class ScheduleMonthlyView : BaseMonthlyView {

    /**
     * Reloaded from ScheduleUtils on every setItemsAndRefresh call; drawWeekHeader draws one label
     * per entry, left to right.
     */
    private var weekLabels: ArrayList<WeekDayLabel>? = null
    /**
     * One entry per cell, index i at column i % 7 and row i / 7; null until setItemsAndRefresh,
     * and onDraw draws nothing while it is null.
     */
    private var items: List<ScheduleItem>? = null

    /**
     * Reused by onDraw to measure the height of the digit 1, so no Rect is allocated per frame.
     */
    private val textBounds = Rect()

    private val density: Float = 1f * resources.displayMetrics.density

    private val cellPaint = Paint(Paint.DITHER_FLAG)

    /**
     * Used for cells of days outside the month when the theme enables it; see drawCellBackgrounds.
     */
    private val emptyCellPaint = Paint(Paint.DITHER_FLAG)
    private val holidayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val sundayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val weekHeaderPaint = Paint()
    private val gridPaint = Paint(Paint.DITHER_FLAG)
    private val headerLinePaint = Paint()
    private val cornerStrokePaint = Paint().apply {
        style = Paint.Style.STROKE
        // 1 dp stroke, so at density 3 the highlight outline is 3 px wide.
        strokeWidth = 1f * density
    }

    /**
     * Corner radius in pixels for the highlighted last-row cell, set from the theme in
     * setColorAndAttribute.
     */
    private var cornerRadius = 0f

    var scheduleMonthlyTheme: ScheduleMonthlyTheme? = null
    /**
     * Last theme passed to setColorAndAttribute; onDraw compares the current theme against it with
     * equals, so paints are rebuilt only when the theme changes.
     */
    var oldScheduleMonthlyTheme: ScheduleMonthlyTheme? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Copies colours from the theme arrays into every paint by index and recomputes text sizes and
     * the corner radius; it does not invalidate, so changes show on the next draw.
     */
    fun setColorAndAttribute(scheduleMonthlyTheme: ScheduleMonthlyTheme) {
        val colorIndex = scheduleMonthlyTheme.colorIndex

        cellPaint.color =
            ScheduleUtils.colorAt(scheduleMonthlyTheme.cellColors, colorIndex)

        // Picks the colour ten entries before the cell colour, clamped at the first entry:
        // colorIndex 25 gives 15, colorIndex 4 gives 0.
        val lighterColorIndex = colorIndex - 10
        emptyCellPaint.color =
            ScheduleUtils.colorAt(
                scheduleMonthlyTheme.cellColors,
                if (lighterColorIndex < 0) 0 else lighterColorIndex
            )

        weekHeaderPaint.color =
            ScheduleUtils.colorAt(scheduleMonthlyTheme.weekHeaderColors, colorIndex)

        // Grid lines, corner outline and header line all share lineColorIndex, while the text
        // paints use textColorIndex.
        val lineColorIndex = scheduleMonthlyTheme.lineColorIndex

        gridPaint.color =
            ScheduleUtils.colorAt(scheduleMonthlyTheme.lineColors, lineColorIndex)

        cornerStrokePaint.color = ScheduleUtils.colorAt(scheduleMonthlyTheme.cornerStrokeColors, lineColorIndex)

        headerLinePaint.color =
            ScheduleUtils.colorAt(scheduleMonthlyTheme.headerLineColors, lineColorIndex)

        // font size
        val fontScale = scheduleMonthlyTheme.fontScale / 100f
        val textColorIndex = scheduleMonthlyTheme.textColorIndex
        // The theme stores fontScale as a percentage, so a value of 120 scales this dimension
        // resource by 1.2.
        val weekTextSizePx = (resources.getDimension(R.dimen.weekTextSizeForMonthly) * fontScale)

        paintWeekText.color =
            ScheduleUtils.colorAt(scheduleMonthlyTheme.weekTextColors, textColorIndex)
        paintWeekText.textSize = weekTextSizePx

        paintWeekSaturdayText.color =
            ScheduleUtils.colorAt(scheduleMonthlyTheme.saturdayTextColors, textColorIndex)
        paintWeekSaturdayText.textSize = weekTextSizePx

        paintWeekSundayText.color =
            ScheduleUtils.colorAt(scheduleMonthlyTheme.sundayTextColors, textColorIndex)
        paintWeekSundayText.textSize = weekTextSizePx

        // Day numbers use 13 dp times the scale, converted to pixels: at scale 1.2 and density 2
        // that is 15.6 dp, or 31.2 px.
        val dayTextSizePx =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                13f * fontScale,
                resources.displayMetrics
            )

        paintDayWeekday.color =
            ScheduleUtils.colorAt(scheduleMonthlyTheme.dayColors, textColorIndex)
        paintDayWeekday.textSize = dayTextSizePx

        holidayPaint.color =
            ScheduleUtils.colorAt(scheduleMonthlyTheme.holidayColors, textColorIndex)
        holidayPaint.textSize = dayTextSizePx

        sundayPaint.color =
            ScheduleUtils.colorAt(scheduleMonthlyTheme.sundayColors, textColorIndex)
        sundayPaint.textSize = dayTextSizePx
        paintDayWeekday.textSize = dayTextSizePx
        holidayPaint.textSize = dayTextSizePx
        sundayPaint.textSize = dayTextSizePx

        // widgetCornerRadius is in dp; at density 3 a radius of 8 becomes 24 px.
        cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            scheduleMonthlyTheme.widgetCornerRadius,
            resources.displayMetrics
        )

        AppLogger.tag("fsdewt").log("scheduleMonthlyTheme.widgetCornerRadius: ${scheduleMonthlyTheme.widgetCornerRadius} backgroundCornerRadius: $cornerRadius")
    }

    /**
     * Week labels are reloaded on each call; invalidate only schedules onDraw, which then lays out
     * and draws with these items.
     */
    fun setItemsAndRefresh(items: List<ScheduleItem>) {
        weekLabels = ScheduleUtils.weekDayLabels(context)
        this.items = items

        invalidate()
    }

    /**
     * Cell rectangle for column col and row row, in pixels. Column 0 starts at 0 and column 6 ends
     * one line further right, so the outer border lines are covered by cell colour. With cellWidth
     * 40 and lineSize 2, column 0 spans 0 to 42, column 1 spans 44 to 84 and column 6 spans 254 to
     * 296.
     */
    private fun getCellRect(col: Int, row: Int): RectF {
        val left = when {
            col == 0 -> 0f
            else -> lineSize + col * (cellWidth + lineSize)
        }

        val right =
            left + cellWidth + when {
                col == 0 -> lineSize
                else -> 0f
            } + when {
                col == 6 -> lineSize
                else -> 0f
            }

        // Rows start below the weekday area, plus the header line height for view types that draw
        // a header line; each further row adds cellHeight + lineSize.
        val top =
            (if (viewType == 2 || viewType == 3) {
                weekAreaHeight
            } else {
                weekAreaHeight + lineBottomOfHeaderHeight
            }) + (row * (
                    (if (viewType == 2 || viewType == 3) cellHeight else cellHeight) + lineSize))

        val bottom = top + cellHeight

        if (row == 0) {
            AppLogger.tag("ewrewrtre").log("x: $col, cellLeft: $left, cellRight: $right")
        }

        AppLogger.tag("fsdewtwe").log("x: $col, y: $row, left: $left, top: $top, right: $right, bottom: $bottom")

        return RectF(left, top, right, bottom)
    }

    val path = Path()

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The theme is applied here, and only when it is non-null and not equal to the one applied
        // last.
        if (scheduleMonthlyTheme != null && scheduleMonthlyTheme != oldScheduleMonthlyTheme) {
            scheduleMonthlyTheme?.let {
                oldScheduleMonthlyTheme = it
                setColorAndAttribute(it)
            }
        }

        if (canvas != null) {
            val items = this.items
            if (items != null) {
                // Must run before the drawing steps below, which read cell sizes and offsets
                // computed from the canvas size and theme.
                layoutCells(canvas.width, canvas.height, scheduleMonthlyTheme)

                // Saved so the view type 1 clip is undone by the restore at the end.
                canvas.save()

                // View type 1 clips everything to the view bounds with only the bottom two corners
                // rounded; the radius pairs run top-left, top-right, bottom-right, bottom-left.
                if (viewType == 1) {
                    path.reset()
                    val backgroundCornerRadius = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        scheduleMonthlyTheme?.widgetCornerRadius ?: 0f,
                        context.resources.displayMetrics
                    )

                    val radii = floatArrayOf(
                        0f,
                        0f,
                        0f,
                        0f,
                        backgroundCornerRadius,
                        backgroundCornerRadius,
                        backgroundCornerRadius,
                        backgroundCornerRadius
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

                // Order matters: backgrounds go first, header and grid lines are drawn over them,
                // and day numbers and outlines come last so nothing covers them.
                drawCellBackgrounds(canvas)

                if (viewType != 2 && viewType != 3) {
                    drawWeekHeader(canvas)
                }

                drawGridLines(canvas)

                if (viewType != 2 && viewType != 3) {
                    if (scheduleMonthlyTheme?.headerLineEnabled == true) {
                        drawHeaderLine(canvas)
                    }
                }

                // Height of the digit 1 in the day paint, measured once and added to each cell's
                // top so the text baseline sits below the padding.
                paintDayWeekday.getTextBounds("1", 0, 1, textBounds)
                val dayTextHeight = textBounds.height()
                for (i in items.indices) {
                    val cellData = items[i]

                    val x = i % 7
                    val y = i / 7

                    // left is lineSize + x * (cellWidth + lineSize), so it excludes the border
                    // line; top adds only weekAreaHeight and the row offset.
                    val left = lineSize + x * (cellWidth + lineSize)
                    val right = left + cellWidth
                    val top = weekAreaHeight + y * (cellHeight + lineSize)
                    val bottom = top + cellHeight

                    val dayTextX = left + cellPadding.toFloat() + dayLeftOrTopPadding
                    val dayTextY = top + dayTextHeight + cellPadding.toFloat() + dayLeftOrTopPadding

                    // A copy of the shared paint, so the alpha and bold typeface set below affect
                    // only this cell's text. Type 1 uses the holiday paint and type 2 the Sunday
                    // paint.
                    val cellDataPaint = Paint(
                        when (cellData.type) {
                            1 -> holidayPaint
                            2 -> sundayPaint
                            else -> paintDayWeekday
                        }
                    )

                    if (!cellData.inMonth) {
                        // Days outside the month are drawn at about a third opacity: 256 * 0.33
                        // truncates to 84.
                        cellDataPaint.alpha = (256 * 0.33).toInt()
                    }

                    // outline the highlighted day
                    if (cellData.highlighted) {
                        // Half a grid line; with lineSize 2 the outline grows by 1 px on the left
                        // and right, so it sits on the grid lines around the cell.
                        val highlightLineSize = lineSize.toFloat() / 2f

                        // move the outline by half a grid line depending on the row
                        val updatedTop = if (y == 0) {
                            // Top edge: row 0 moves down half a line, row 3 of view type 3 stays
                            // at top, and every other row moves up half a line.
                            top + highlightLineSize
                        } else if (viewType != 3 || y != 3) {
                            top - highlightLineSize
                        } else {
                            top
                        }

                        // Bottom edge: raised half a line on row 5 of view types 1 and 2 and on
                        // row 2 of view type 3, lowered half a line in every other case.
                        val updatedBottom = if (viewType == 3 && y == 5) {
                            bottom + highlightLineSize
                        } else if ((viewType != 1 && viewType != 2) || y != 5) {
                            if (viewType == 3 && y == 2) {
                                bottom - highlightLineSize
                            } else {
                                bottom + highlightLineSize
                            }
                        } else {
                            bottom - highlightLineSize
                        }

                        // The path is shared with the clip above; resetting drops the clip
                        // outline, which has already been applied to the canvas.
                        path.reset()

                        val radii =
                            if ((viewType == 3 && this.includedLastYIndex && y == 2) || (viewType != 3 && y == 5)) {
                                // 하단에 rounded corner를 적용해야 하는 경우
                                // 좌,  우 각각 상, 하 둥근 모서리 설정할사이즈
                                when (x) {
                                    // Only a last-row cell rounds a corner (row 2 of view type 3
                                    // when includedLastYIndex is set, row 5 otherwise); column 0
                                    // rounds its bottom-left corner through the last radius pair.
                                    0 -> {
                                        floatArrayOf(
                                            0f,
                                            0f, // 기본 직각
                                            0f,
                                            0f, // 기본 직각
                                            0f,
                                            0f, // 기본 직각
                                            cornerRadius,
                                            cornerRadius // 적용 대상
                                        )
                                    }
                                    // Column 6 rounds only its bottom-right corner, through the
                                    // third radius pair.
                                    6 -> {
                                        floatArrayOf(
                                            0f,
                                            0f,
                                            0f,
                                            0f,
                                            cornerRadius,
                                            cornerRadius, // 적용 대상
                                            0f,
                                            0f
                                        )
                                    }
                                    else -> {
                                        // 기본 직각
                                        floatArrayOf(
                                            0f,
                                            0f, // 기본 직각
                                            0f,
                                            0f, // 기본 직각
                                            0f,
                                            0f, // 기본 직각
                                            0f,
                                            0f // 기본 직각
                                        )
                                    }
                                }
                            } else {
                                // 기본 직각
                                floatArrayOf(
                                    0f,
                                    0f, // 기본 직각
                                    0f,
                                    0f, // 기본 직각
                                    0f,
                                    0f, // 기본 직각
                                    0f,
                                    0f // 기본 직각
                                )
                            }

                        path.addRoundRect(
                            left - highlightLineSize,
                            updatedTop,
                            right + highlightLineSize,
                            updatedBottom,
                            radii,
                            Path.Direction.CW
                        )
                        // Stroked with the 1 dp outline paint, and the cell's text is then set
                        // bold.
                        canvas.drawPath(path, cornerStrokePaint)

                        cellDataPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                    }

                    val day = cellData.day.toString()

                    // Drawn at the padded top-left of the cell; dayTextY is a baseline, which is
                    // why the text height was added.
                    canvas.drawText(
                        /* text = */ day,
                        /* x = */ dayTextX,
                        /* y = */ dayTextY,
                        /* paint = */ cellDataPaint
                    )
                }

                // Undoes the clip set for view type 1.
                canvas.restore()
            }
        }
    }

    /**
     * When the theme turns cell backgrounds off, one rectangle of cell colour fills the area under
     * the header, or the whole view for types 2 and 3. Otherwise every cell is filled separately.
     * A null theme takes the per-cell path.
     */
    private fun drawCellBackgrounds(canvas: Canvas) {
        val empty = scheduleMonthlyTheme?.cellBackgroundEnabled == false
        // View type 3 fills three rows and the others six, so items needs at least 21 or 42
        // entries here.
        val cellCount = if (viewType == 3) 3 else 6

        if (empty) {
            if (viewType != 2 && viewType != 3) {
                canvas.drawRect(
                    0f,
                    weekAreaHeight,
                    canvas.width.toFloat(),
                    canvas.height.toFloat(),
                    cellPaint
                )
            } else {
                canvas.drawRect(
                    0f,
                    0f,
                    canvas.width.toFloat(),
                    canvas.height.toFloat(),
                    cellPaint
                )
            }
        } else {
            for (x in 0 until 7) {
                for (y in 0 until cellCount) { // row counts
                    val cellRect = getCellRect(x, y)

                    val cellData: ScheduleItem? =
                        this.items?.get(x + ( y * 7 ))

                    // Out-of-month days get the empty-cell colour only when the theme enables it.
                    if (cellData != null && !cellData.inMonth && scheduleMonthlyTheme?.emptyCellEnabled == true) {
                        canvas.drawRect(cellRect, emptyCellPaint)
                    } else {
                        canvas.drawRect(cellRect, cellPaint)
                    }
                }
            }
        }
    }

    /**
     * Fills the strip of height lineBottomOfHeaderHeight just below the weekday area, the gap
     * getCellRect leaves for view types that draw a header.
     */
    private fun drawHeaderLine(canvas: Canvas) {
        canvas.drawRect(
            0f,
            weekAreaHeight,
            canvas.width.toFloat(),
            weekAreaHeight + lineBottomOfHeaderHeight,
            headerLinePaint
        )
    }


    private fun drawGridLines(canvas: Canvas) {
        val lineTop =
            if (viewType == 2 || viewType == 3) {
                weekAreaHeight
            }
            else {
                weekAreaHeight + lineBottomOfHeaderHeight
            }
        val lineBottom = canvas.height.toFloat()

        // vertical lines
        val range = if (viewType == 0) {
            // View type 0 draws all eight vertical lines, including both outer borders; other
            // types draw only the six interior lines, x from 1 to 6.
            0 to 8
        } else {
            1 to 7
        }

        for (x in range.first until range.second) {
            val verticalLineLeft = x * (cellWidth + lineSize)
            val verticalLineRight = verticalLineLeft + lineSize

            AppLogger.tag("ewrewrtre").log("x: $x, verticalLineLeft: $verticalLineLeft, verticalLineRight: $verticalLineRight")

            canvas.drawRect(
                verticalLineLeft.toFloat(),
                lineTop,
                verticalLineRight.toFloat(),
                lineBottom,
                gridPaint
            )
        }

        // horizontal lines
        val lineLeft = 0f
        val lineRight = canvas.width.toFloat()
        // Types 1 and 2 draw 5 lines between their 6 rows, type 3 draws 2 between its 3 rows, and
        // other types draw 6.
        val rowCount = when (viewType) {
            1, 2 -> 5
            3 -> 2
            else -> 6
        }
        for (y in 0 until rowCount) {
            // Line y sits under row y: with weekAreaHeight 30, cellHeight 50 and lineSize 2, it
            // spans 80 to 82 for y 0 and 132 to 134 for y 1.
            val horizontalLineTop = weekAreaHeight + cellHeight + y * (cellHeight + lineSize)
            val horizontalLineBottom = horizontalLineTop + lineSize

            // view type 3 skips the line at row index 2
            if (viewType != 3 || y != 2) {
                canvas.drawRect(
                    lineLeft,
                    horizontalLineTop.toFloat(),
                    lineRight,
                    horizontalLineBottom.toFloat(),
                    gridPaint
                )
            }
        }
    }

    private fun drawWeekHeader(canvas: Canvas) {
        canvas.drawRect(
            0f,
            0f,
            canvas.width.toFloat(),
            weekAreaHeight,
            weekHeaderPaint
        )

        val weekTop = 0f
        val weekBottom = weekAreaHeight
        // Centres the text vertically. Ascent is negative, so with a 30 px header, ascent -12 and
        // descent 3, the baseline is 15 + 4.5 = 19.5.
        val baseLine = (weekTop + weekBottom) / 2f - (paintWeekText.descent() + paintWeekText.ascent()) / 2

        weekLabels?.forEachIndexed { x, weekLabel ->
            val left = lineSize + x * (cellWidth + lineSize)
            val right = left + cellWidth
            val label = weekLabel.label
            // Each label is centred in its column and coloured by type: 1 uses the Saturday paint,
            // 2 the Sunday paint, and anything else the weekday paint.
            canvas.drawText(
                label,
                (left + right) / 2f - paintWeekText.measureText(label) / 2f,
                baseLine,
                when (weekLabel.type) {
                    1 -> paintWeekSaturdayText
                    2 -> paintWeekSundayText
                    else -> paintWeekText
                }
            )
        }
    }

    /**
     * Cell size truncated to whole pixels, or null until a layout has produced positive sizes.
     */
    fun getCellWidthAndHeight(): Pair<Int, Int>? {
        return if (cellWidth > 0f && cellHeight > 0f) {
            cellWidth.toInt() to cellHeight.toInt()
        } else {
            null
        }
    }
}
