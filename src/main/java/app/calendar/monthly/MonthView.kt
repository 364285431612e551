/*
 * Draws a month grid of day numbers onto a Canvas and sizes it from that canvas on every draw.
 * drawMonth is the entry point. When a different theme arrives it reapplies the theme's colors and
 * text sizes, then gets column width, row height and header height from MonthViewFactory. It then
 * paints the cell backgrounds, the weekday header, the grid lines and the optional band under the
 * header, and last each day number, with an outline around today. The integer type selects the
 * variant: 1 clips everything to rounded bottom corners, 2 and 3 omit the header, and 3 fills and
 * rules three rows instead of six. The layout fields are shared state written by updateLayout and
 * read by every draw helper.
 */
package app.calendar.monthly

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.TypedValue
import app.calendar.draw.CommonValues
import app.calendar3.colorWithAlphaPercent
import app.calendar3.getWeekdayItemsFromStart
import app.log.Logger
import calendar.model.DayInfoForMonthly
import calendar.model.WeekItem
import my.Frank.R
import app.schedule.theme.ScheduleMonthlyTheme

class MonthView(private val context: Context) {

    companion object {
        private const val DAY_TEXT_SIZE_DP = 13

        /**
         * Stroke width for today's outline, multiplied by density below, so 1 becomes 3 px at
         * density 3.
         */
        private const val TODAY_OUTLINE_THICKNESS_PT = 1f
    }

    private val resources = context.resources
    private val density = resources.displayMetrics.density
    /**
     * Height of the weekday header strip, set by updateLayout; callers can read it after a
     * drawMonth call with non-null days.
     */
    var headerHeight: Float = 0f
        private set
    /**
     * Last theme applied; drawMonth compares against it with equality, so the paints are rebuilt
     * only when the theme changes.
     */
    private var scheduleTheme: ScheduleMonthlyTheme? = null

    private val layoutMetrics: CommonValues = MonthViewFactory.createMetrics(context)

    private val weekTextPtToPx = 1f * density
    private val outlinePx = TODAY_OUTLINE_THICKNESS_PT * weekTextPtToPx
    /**
     * Thickness of each grid line and of the gap between neighbouring cells; every x and y step
     * below is a cell size plus this value.
     */
    private val cellPx = layoutMetrics.density
    private val insetXPx = layoutMetrics.cellPadding
    private val insetYPx = layoutMetrics.dayLeftOrTopPadding
    private val textPaddingPx = layoutMetrics.weekPadding
    private val headerTextPaddingPx = layoutMetrics.spacingBetweenDayAndEvents
    /**
     * Width of one day column (dayWidth from the layout).
     */
    private var startX: Float = 0f
    /**
     * Height of one day row (rowHeight from the layout).
     */
    private var endX: Float = 0f
    private var cellInnerWidth: Float = 0f
    private var cellInnerHeight: Float = 0f
    /**
     * Offset below the header (headerPadding): it is the height of the band under the header and
     * pushes rows down in some types.
     */
    private var rowDelta: Float = 0f
    /**
     * Read only when rounding today's outline for type 3.
     */
    private var firstRowVisible: Boolean = true

    private val weekTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val weekSaturdayTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val weekSundayTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dayTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val cellPaint = Paint(Paint.DITHER_FLAG)
    private val eventPaint = Paint(Paint.DITHER_FLAG)
    private val saturdayTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val sundayTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val topBarPaint = Paint()
    private val gridPaint = Paint(Paint.DITHER_FLAG)
    private val headerLinePaint = Paint()
    /**
     * Stroke-only, so today's cell gets a frame of outlinePx width rather than a fill.
     */
    private val framePaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = outlinePx
    }

    /**
     * Stays 0 until applyTheme runs, so today's outline keeps square corners before any theme is
     * set.
     */
    private var cornerRadiusPx: Float = 0f

    /**
     * Reused for the type 1 clip and then for today's outline; the canvas has already taken the
     * clip, so the path can be reset in between.
     */
    private val clipPath = Path()
    private val textBounds = Rect()

    /**
     * Fills the cell backgrounds. A shared (non-independent) area is one rectangle, and types 2
     * and 3 start it at the top because they have no header. Otherwise each cell is filled on its
     * own, so the cellPx gaps between cells stay unfilled, and out-of-month days may use the
     * fainter eventPaint.
     */
    private fun drawCells(canvas: Canvas, days: List<DayInfoForMonthly>?, rowCount: Int, theme: ScheduleMonthlyTheme?) {
        if (theme != null && !theme.isIndependentArea) {
            if (rowCount == 2 || rowCount == 3) {
                canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), cellPaint)
            } else {
                canvas.drawRect(0f, headerHeight, canvas.width.toFloat(), canvas.height.toFloat(), cellPaint)
            }
        } else {
            // Three rows for type 3, six for every other type.
            val rows = if (rowCount == 3) 3 else 6
            for (column in 0..6) {
                for (row in 0 until rows) {
                    val rect = getCellRect(column, row, rowCount)
                    // days is row-major from the top-left, so it must hold at least 7 × rows
                    // entries or get throws.
                    val day = days?.get(column + row * 7)
                    if (day?.isCurrentMonth == false && theme?.isMoreTransparentBeforeNextMonthArea == true) {
                        canvas.drawRect(rect, eventPaint)
                    } else {
                        canvas.drawRect(rect, cellPaint)
                    }
                }
            }
        }
    }

    fun drawMonth(
        canvas: Canvas,
        days: List<DayInfoForMonthly>?,
        weekNames: List<WeekItem>? = getWeekdayItemsFromStart(context),
        type: Int,
        theme: ScheduleMonthlyTheme?
    ) {
        // A null theme keeps the previous paints. The theme must be applied before updateLayout,
        // because the layout measures the text paints.
        if (theme != null && theme != scheduleTheme) {
            scheduleTheme = theme
            applyTheme(theme)
        }
        // When days is null nothing is drawn and the layout is not updated.
        days?.let {
            updateLayout(canvas.width, canvas.height, theme, type)
            canvas.save()
            if (type == 1) {
                clipPath.reset()
                val radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (theme?.widgetCornerRadius ?: 0).toFloat(), context.resources.displayMetrics)
                // Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left,
                // so only the bottom corners are rounded.
                val radii = floatArrayOf(0f, 0f, 0f, 0f, radiusPx, radiusPx, radiusPx, radiusPx)
                clipPath.addRoundRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), radii, Path.Direction.CW)
                canvas.clipPath(clipPath)
            }
            drawCells(canvas, days, type, theme)
            if (type != 2 && type != 3) {
                drawWeekHeader(canvas, weekNames)
            }
            drawGridLines(canvas, type, theme)
            if (type != 2 && type != 3 && theme?.showLineBottomOfHeader == true) {
                drawTodayBand(canvas)
            }
            // The height of the digit "1" sets each baseline so the top of the glyph sits the
            // insets below the cell's top.
            dayTextPaint.getTextBounds("1", 0, 1, textBounds)
            val tHeight = textBounds.height()
            for (i in days.indices) {
                val day = days[i]
                // Row-major index: for example, i = 15 gives col 1, row 2.
                val col = i % 7
                val row = i / 7
                // With startX 40 and cellPx 1, column 2 starts at 2 × 41 + 1 = 83, just right of
                // the grid line at 82.
                val startXColumn = col * (startX + cellPx) + cellPx
                val endXColumn = startX + startXColumn
                var startYRow = headerHeight + row * (endX + cellPx)
                if (theme?.showLineBottomOfHeader == true && type == 1) {
                    startYRow += rowDelta
                }
                // endYRow and the text position are fixed here, before the today adjustments
                // below, which move only the outline's top.
                val endYRow = endX + startYRow
                val dayStartX = startXColumn + insetXPx + insetYPx
                val dayStartY = tHeight + startYRow + insetXPx + insetYPx
                // A copy, so the alpha and bold typeface set below do not leak into the shared
                // paints used for other days.
                val paint = Paint(
                    when (day.dayType) {
                        1 -> saturdayTextPaint
                        2 -> sundayTextPaint
                        else -> dayTextPaint
                    }
                )
                if (!day.isCurrentMonth) {
                    // Alpha 84 of 255 replaces the theme's text opacity for days outside the
                    // current month.
                    paint.alpha = 84
                }

                // Outline around today's cell, rounded at the bottom corners of the last row
                if (day.isToday) {
                    // Half a line width: the frame reaches half a line into the neighbouring grid
                    // lines on each side.
                    val outlineInset = cellPx / 2f
                    // No horizontal grid line is drawn above row 0, so its top moves down instead;
                    // row 3 of type 3 keeps its top unchanged.
                    if (row == 0) {
                        startYRow += outlineInset
                    } else if (type != 3 || row != 3) {
                        startYRow -= outlineInset
                    }
                    // The bottom is pulled in by half a line only for row 5 of types 1 and 2 and
                    // for row 2 of type 3; every other case extends it half a line down. For
                    // example, type 1, row 5 gives endYRow - cellPx / 2.
                    val todayBottom = if (type == 3 && row == 5 || ((type != 1 && type != 2) || row != 5) && (type != 3 || row != 2)) {
                        endYRow + outlineInset
                    } else {
                        endYRow - outlineInset
                    }

                    clipPath.reset()

                    // Bottom corners follow the rounded widget corners: col 0 rounds bottom-left
                    // and col 6 bottom-right, only on the last row (row 5, or row 2 of type 3 when
                    // the first row is visible).
                    val radii = if (type == 3 && firstRowVisible && row == 2 || type != 3 && row == 5) {
                        when (col) {
                            0 -> floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, cornerRadiusPx, cornerRadiusPx)
                            6 -> floatArrayOf(0f, 0f, 0f, 0f, cornerRadiusPx, cornerRadiusPx, 0f, 0f)
                            else -> floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
                        }
                    } else {
                        floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
                    }

                    Logger.logger.tag("dshgoewihtewot").log("todayTop: $startYRow todayBottom: $todayBottom")
                    clipPath.addRoundRect(startXColumn - outlineInset, startYRow, endXColumn + outlineInset, todayBottom, radii, Path.Direction.CW)
                    canvas.drawPath(clipPath, framePaint)
                    paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                }

                // Drawn after the outline, so the number stays on top of the frame.
                canvas.drawText(day.day.toString(), dayStartX, dayStartY, paint)
            }

            canvas.restore()
        }

    }

    /**
     * Fills the strip of height rowDelta directly under the header with the header line color; for
     * example, header 40 and rowDelta 2 cover y 40 to 42.
     */
    private fun drawTodayBand(canvas: Canvas) {
        val bottom = headerHeight + rowDelta
        canvas.drawRect(0f, headerHeight, canvas.width.toFloat(), bottom, headerLinePaint)
    }

    /**
     * Draws lines as filled rectangles cellPx thick. Vertical lines start below the band except
     * for types 2 and 3. Type 0 also draws both outer edges (c = 0 and 7), while the others draw
     * only the six inner lines. Horizontal lines start at the bottom of the first row: five for
     * types 1 and 2, two for type 3, and six otherwise, so type 0 also closes off the sixth row.
     */
    private fun drawGridLines(canvas: Canvas, rowCount: Int, theme: ScheduleMonthlyTheme?) {
        val gridTop = headerHeight + if (rowCount == 2 || rowCount == 3) 0f else rowDelta
        val gridBottom = canvas.height.toFloat()
        val columns = (if (rowCount == 0) 0..7 else 1..6)
        for (c in columns) {
            val left = c * (startX + cellPx)
            canvas.drawRect(left, gridTop, left + cellPx, gridBottom, gridPaint)
        }

        val rightLimit = canvas.width.toFloat()
        val rowLimit = when (rowCount) {
            1, 2 -> 5
            3 -> 2
            else -> 6
        }

        var rowY = headerHeight + endX
        if (theme?.showLineBottomOfHeader == true && rowCount == 1) {
            rowY += rowDelta
        }
        for (r in 0 until rowLimit) {
            canvas.drawRect(0f, rowY + r * (endX + cellPx), rightLimit, rowY + r * (endX + cellPx) + cellPx, gridPaint)
        }
    }

    /**
     * Fills the header with topBarPaint and centers each label in its column, using the same
     * column start as the day numbers. Labels are measured with weekTextPaint; the Saturday and
     * Sunday paints get the same text size in applyTheme. Baseline example: headerHeight 40,
     * ascent -12 and descent 3 give 20 + 4.5 = 24.5.
     */
    private fun drawWeekHeader(canvas: Canvas, weekNames: List<WeekItem>?) {
        canvas.drawRect(0f, 0f, canvas.width.toFloat(), headerHeight, topBarPaint)
        val baselineY = (0f + headerHeight) / 2f - (weekTextPaint.descent() + weekTextPaint.ascent()) / 2
        // Each list index is a column index; a null list leaves only the filled bar.
        weekNames?.let {
            for (idx in weekNames.indices) {
                val xStart = cellPx + idx * (cellPx + startX)
                val xEnd = xStart + startX
                val centerX = (xStart + xEnd) / 2f
                val label = weekNames[idx].weekString
                val textX = centerX - weekTextPaint.measureText(label) / 2f
                val paint = when (weekNames[idx].type) {
                    1 -> weekSaturdayTextPaint
                    2 -> weekSundayTextPaint
                    else -> weekTextPaint
                }

                canvas.drawText(label, textX, baselineY, paint)
            }
        }

    }

    /**
     * Column 0 starts at 0, and columns 1 to 6 start at cellPx + column × (cellPx + startX). The
     * if-else chain makes columns 0 and 6 one cellPx wider so they reach the outer edges. For
     * example, with startX 40 and cellPx 1, column 0 spans 0–41, column 1 spans 42–82 and column 6
     * spans 247–288. Rows are pushed down by rowDelta except in types 2 and 3.
     */
    private fun getCellRect(column: Int, row: Int, rowCnt: Int): RectF {
        val left = if (column == 0) 0f else (cellPx + column * (cellPx + startX))
        val right = left + startX + if (column == 0) cellPx else 0f + if (column == 6) cellPx else 0f
        val extraOffset = if (rowCnt == 2 || rowCnt == 3) 0f else rowDelta
        val top = headerHeight + extraOffset + row * (cellPx + endX)
        val bottom = top + endX
        return RectF(left, top, right, bottom)
    }

    /**
     * Gets sizes from MonthViewFactory using the current text paints, paddings, canvas size, line
     * thickness, type and theme. It copies them into the shared fields: dayWidth into startX,
     * rowHeight into endX, weekHeaderHeight into headerHeight and headerPadding into rowDelta. It
     * runs on every drawMonth, so a resized canvas is picked up on the next draw.
     */
    private fun updateLayout(width: Int, height: Int, theme: ScheduleMonthlyTheme?, rowCnt: Int) {
        val metrics = MonthViewFactory.createLayout(
            weekTextPaint,
            dayTextPaint,
            textPaddingPx,
            insetXPx,
            headerTextPaddingPx,
            width,
            height,
            cellPx,
            rowCnt,
            theme
        )
        startX = metrics.dayWidth
        endX = metrics.rowHeight
        cellInnerWidth = metrics.innerWidth
        cellInnerHeight = metrics.innerHeight
        headerHeight = metrics.weekHeaderHeight
        rowDelta = metrics.headerPadding
    }

    /**
     * Gives every paint a color with a percent alpha: areas use backgroundOpacity, lines and
     * today's frame use lineOpacity, and text uses textAndIconOpacity. Text sizes scale by
     * menuTextSize as a percent; for example, 120 gives the header dimen × 1.2 and day numbers 13
     * × 1.2 = 15.6 dp. A direct call does not update scheduleTheme.
     */
    fun applyTheme(scheduleMonthlyTheme: ScheduleMonthlyTheme) {
        val areaAlpha = scheduleMonthlyTheme.backgroundOpacity
        cellPaint.color = colorWithAlphaPercent(scheduleMonthlyTheme.dateAreaColor, areaAlpha)
        // Out-of-month cells are 10 percentage points more transparent, floored at 0; for example,
        // 5 becomes 0.
        eventPaint.color = colorWithAlphaPercent(scheduleMonthlyTheme.dateAreaColor, (areaAlpha - 10).coerceAtLeast(0))
        topBarPaint.color = colorWithAlphaPercent(scheduleMonthlyTheme.headerColor, areaAlpha)
        gridPaint.color = colorWithAlphaPercent(scheduleMonthlyTheme.dateAreaBorderColor, scheduleMonthlyTheme.lineOpacity)
        framePaint.color = colorWithAlphaPercent(scheduleMonthlyTheme.todayOutlineColor, scheduleMonthlyTheme.lineOpacity)
        headerLinePaint.color = colorWithAlphaPercent(scheduleMonthlyTheme.lineBottomOfHeaderColor, scheduleMonthlyTheme.lineOpacity)

        val scaleFactor = scheduleMonthlyTheme.menuTextSize / 100f
        val textAlpha = scheduleMonthlyTheme.textAndIconOpacity
        val headerTextSize = resources.getDimension(R.dimen.weekTextSizeForMonthly) * scaleFactor
        weekTextPaint.color = colorWithAlphaPercent(scheduleMonthlyTheme.dayOfWeekWeekdayTextColor, textAlpha)
        weekTextPaint.textSize = headerTextSize
        weekSaturdayTextPaint.color = colorWithAlphaPercent(scheduleMonthlyTheme.dayOfWeekSaturdayTextColor, textAlpha)
        weekSaturdayTextPaint.setTextSize(headerTextSize)
        weekSundayTextPaint.color = colorWithAlphaPercent(scheduleMonthlyTheme.dayOfWeekSundayTextColor, textAlpha)
        weekSundayTextPaint.setTextSize(headerTextSize)
        val dayTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scaleFactor * DAY_TEXT_SIZE_DP, resources.displayMetrics)
        dayTextPaint.color = colorWithAlphaPercent(scheduleMonthlyTheme.weekdayTextColor, textAlpha)
        dayTextPaint.setTextSize(dayTextSize)
        saturdayTextPaint.color = colorWithAlphaPercent(scheduleMonthlyTheme.saturdayTextColor, textAlpha)
        saturdayTextPaint.setTextSize(dayTextSize)
        sundayTextPaint.color = colorWithAlphaPercent(scheduleMonthlyTheme.sundayTextColor, textAlpha)
        sundayTextPaint.setTextSize(dayTextSize)
        dayTextPaint.setTextSize(dayTextSize)
        saturdayTextPaint.setTextSize(dayTextSize)
        sundayTextPaint.setTextSize(dayTextSize)
        // Same dp radius as the type 1 clip, so today's rounded corners match the widget's
        // corners.
        cornerRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scheduleMonthlyTheme.widgetCornerRadius.toFloat(), resources.displayMetrics)
    }

    /**
     * Read only when rounding today's outline on row 2 of type 3; takes effect on the next
     * drawMonth.
     */
    fun setFirstRowVisible(visible: Boolean) {
        firstRowVisible = visible
    }
}
