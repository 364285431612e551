/*
 * Draws a year of days as a grid of month blocks on a canvas, one block per month, each laid out
 * as seven columns of day numbers with an optional row of event dots. Callers pass the day list
 * through setItemsAndRefresh and may set scheduleYearlyTheme. onDraw applies a changed theme
 * through setColorAndAttribute before it asks YearlyCalendarLoader for layout metrics, because the
 * theme can change quarterMode and the metrics depend on it. Colours, sizes and alpha live in
 * fields and shared Paint objects: init fills them from the stored widget theme, and a theme
 * overwrites them later. The days must come in month order, because a new block starts each time
 * the month changes.
 */
package my.frank.schedule.yearly.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Region
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import app.calendar3.colorWithAlphaPercent
import app.widget.db.ThemeInfo
import calendar.model.DayInfoForYearly
import pelvinor.YearlyCalendarLoader

class ScheduleYearlyView : View {

    companion object {
        const val MAX_PARTS = 8
    }

    var partialDisplayPartIndex = 0
        set

    var appWidgetMode = false

    private var items: List<DayInfoForYearly>? = null
    var oldScheduleYearlyTheme: ThemeInfo? = null

    var scheduleYearlyTheme: ThemeInfo? = null
    /**
     * Read once at construction, then replaced by the theme's quarterMode. The value 2 switches
     * each day to a number with a dot row below it; any other value centres the number alone.
     */
    var quarterMode = context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("quarterMode", 0)

    private val yearlyUtil by lazy { YearlyCalendarLoader(context) }

    /**
     * Every pixel size in this view is a dp value multiplied by this density.
     */
    private val density = context.resources.displayMetrics.density
    private val baseTextSize = (9.4f * density)

    private val preferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    /**
     * Side of one event square or circle in pixels, and of the plus icon; setColorAndAttribute
     * rescales it by the theme's contentSize percent.
     */
    private var dotSize = 5f * density
    /**
     * Alpha from 0 to 255 used for dots and the plus icon, taken from the theme's text and icon
     * opacity.
     */
    private var alpha = 255
    /**
     * Multiplier applied to each day's backgroundAlpha, so 1 keeps the alpha from the data
     * unchanged.
     */
    private var opacityScale = 1f
    /**
     * When true, month blocks are shifted right by one line thickness so a margin appears on the
     * leading edge; it is also passed to the loader as isThisYear.
     */
    var includePaddingStartEndAndBottom = true

    private var normalTextColor = 0
    private var saturdayColor = 0
    private var sundayColor = 0
    private var backgroundColor = 0
    private var todayOutlineColor = 0

    private val normalTextPaint: Paint
    private val saturdayTextPaint: Paint
    private val sundayTextPaint: Paint
    private val boldNormalTextPaint: Paint
    private val boldSaturdayTextPaint: Paint
    private val boldSundayTextPaint: Paint
    private val backgroundPaint: Paint
    private val fillPaint: Paint
    private val outlinePaint: Paint
    private val eventPaint: Paint
    private val cellTextPaint: Paint
    private val sundayLinePaint: Paint
    private val normalLinePaint: Paint
    private val clearPaint: Paint
    private val clipPath: Path
    private val textBounds: Rect

    /**
     * Month block size from the latest draw, read by monthCellWidthAndHeight; it stays 0 until
     * onDraw has run once.
     */
    private var cellWidth = 0f
    private var cellHeight = 0f

    val drawablePlus by lazy {
        ResourcesCompat.getDrawable(resources, my.Frank.R.drawable.ic_add_thick, null)
    }

    /**
     * Stays null until a draw has produced positive sizes; the float sizes are truncated, so 120.9
     * px becomes 120.
     */
    val monthCellWidthAndHeight: Pair<Int, Int>?
        get() = if (cellWidth > 0 && cellHeight > 0) {
            cellWidth.toInt() to cellHeight.toInt()
        } else null

    init {
        // A stored widgetTheme of 1, which is also the default when nothing is stored, picks the
        // light palette and any other value picks the dark one. These are only starting colours
        // until a theme arrives.
        if (preferences.getInt("widgetTheme", 1) == 1) {
            normalTextColor = Color.BLACK
            saturdayColor = ResourcesCompat.getColor(context.resources, my.Frank.R.color.saturday, null)
            sundayColor = ResourcesCompat.getColor(context.resources, my.Frank.R.color.sunday, null)
            backgroundColor = Color.WHITE
            todayOutlineColor = ResourcesCompat.getColor(resources, my.Frank.R.color.today_outline, null)
        } else {
            normalTextColor = ResourcesCompat.getColor(resources, my.Frank.R.color.dayNormalDark, null)
            saturdayColor = ResourcesCompat.getColor(context.resources, my.Frank.R.color.saturday_black, null)
            sundayColor = ResourcesCompat.getColor(context.resources, my.Frank.R.color.sunday_black, null)
            backgroundColor = Color.parseColor("#2A2A2A")
            todayOutlineColor = Color.parseColor("#55ACEE")
        }

        // All text paints are centre-aligned, so drawText in onDraw treats centerX as the middle
        // of the day number.
        normalTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = baseTextSize
            color = normalTextColor
            textAlign = Paint.Align.CENTER
        }
        saturdayTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = baseTextSize
            color = saturdayColor
            textAlign = Paint.Align.CENTER
        }
        sundayTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = baseTextSize
            color = sundayColor
            textAlign = Paint.Align.CENTER
        }
        // The bold paints are copies made at this point and do not follow later changes to the
        // regular paints, so setColorAndAttribute updates each pair separately.
        boldNormalTextPaint = Paint(normalTextPaint).apply { typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) }
        boldSaturdayTextPaint = Paint(saturdayTextPaint).apply { typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) }
        boldSundayTextPaint = Paint(sundayTextPaint).apply { typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) }
        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = backgroundColor }
        fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = todayOutlineColor
            strokeWidth = 0.8f * density
        }
        eventPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textSize = baseTextSize
        }
        cellTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        sundayLinePaint = Paint().apply {
            strokeWidth = 1 * density
            color = sundayColor
        }
        normalLinePaint = Paint().apply {
            strokeWidth = 1 * density
            color = normalTextColor
        }
        // Paints the lines between month blocks; it starts transparent and takes the theme's
        // border colour in setColorAndAttribute.
        clearPaint = Paint().apply {
            color = Color.TRANSPARENT
        }
        clipPath = Path()
        textBounds = Rect()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    /**
     * Draws the plus icon as a dotSize square in dot slot baseIndex + index, counted from startX.
     * It takes the tint from eventPaint's current colour, so callers set that colour for the event
     * first.
     */
    private fun drawPlusIcon(canvas: Canvas, startX: Float, baseIndex: Int, index: Int, spacing: Float, top: Float) {
        val drawable = drawablePlus
        if (drawable != null) {
            // drawable 위치 조정
            val newStartX = startX + (baseIndex + index) * (dotSize + spacing)
            drawable.setBounds(newStartX.toInt(), top.toInt(), (newStartX + (1 * dotSize)).toInt(), (top + dotSize).toInt())
        }
        drawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            eventPaint.color,
            BlendModeCompat.SRC_ATOP
        )
        drawable?.alpha = alpha
        drawable?.draw(canvas)
    }

    /**
     * Applies the theme, computes the layout, then walks the day list once. It opens a new month
     * block on each month change and places each day by its running offset inside that block.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val theme = scheduleYearlyTheme
        // A theme is applied only when it differs from the last one applied, so repeated draws
        // with the same theme keep the paints as they are.
        if (theme != null && theme != oldScheduleYearlyTheme) {
            oldScheduleYearlyTheme = theme
            setColorAndAttribute(theme)
        }

        val metrics = yearlyUtil.createLayoutMetrics(
            currentTimeUnit = quarterMode,
            r = resources,
            density = density,
            frameWidth = canvas.width,
            frameHeight = canvas.height,
            isThisYear = includePaddingStartEndAndBottom,
            isMoveLastRow = appWidgetMode
        )
        val columnCount: Int = metrics.numLines
        val margin: Float = metrics.lineThickness
        val cellWidthTemp: Float = metrics.cellSize
        val cellHeightTemp: Float = metrics.rowHeight
        // The sizes are stored before the null check on items, so monthCellWidthAndHeight works
        // after a draw even if no days have been set.
        cellWidth = cellWidthTemp
        cellHeight = cellHeightTemp
        val dayInnerPadding: Float = metrics.daySpace
        val bgRound: Float = metrics.cellBackgroundCornerRadius
        val width: Float = metrics.dayNumTextWidth

        val height: Float = metrics.dayNumTextHeight

        // With no items nothing else is drawn; the layout metrics are still computed above.
        val dayItems = items ?: return

        val eventItemMargin = 1f * density
        val textTopMargin = 4 * density
        val textBottomMargin = 1f * density
        val eventPaddingInCell = 1.6f * density
        // The bounds of the digit one serve as the text height for placing both the number and the
        // dot row.
        normalTextPaint.getTextBounds("1", 0, 1, textBounds)
        val textHeight = textBounds.height().toFloat()
        val textAreaHeight = (textHeight + textTopMargin + dotSize)

        val horizontalArea = width - textBottomMargin * 2

        // Number of dot slots that fit in a day's width less a small margin on each side. Example:
        // density 2 gives dotSize 10 and a slot of 12; a width of 40 leaves 36, so 3 slots fit.
        val maxEventCount = (horizontalArea / (dotSize + eventItemMargin)).toInt()
        var row = -1
        var lastMonth = -1
        var cellIndex: Int
        var yearlyYPosition = 0f
        var yearlyXPosition = 0f
        var daysLength = 0
        for (dayInfo in dayItems) {
            // A change of month starts the next block. Its grid slot is row: with columnCount 3,
            // the fifth month (row 4) lands in column 1, grid row 1.
            if (lastMonth != dayInfo.month) {
                lastMonth = dayInfo.month
                row++
                daysLength = dayInfo.beforeMonthDays ?: 0
                cellIndex = row + 0
                yearlyXPosition = if (includePaddingStartEndAndBottom) margin + (cellWidthTemp + margin) * (cellIndex % columnCount) else (cellWidthTemp + margin) * (cellIndex % columnCount)
                yearlyYPosition = if (appWidgetMode) (cellHeightTemp + margin) * (cellIndex / columnCount) else margin + (cellHeightTemp + margin) * (cellIndex / columnCount)
                canvas.drawRect(yearlyXPosition, yearlyYPosition, yearlyXPosition + cellWidthTemp, yearlyYPosition + cellHeightTemp, backgroundPaint)
                // The vertical separator is skipped for the last block of each grid row, so no
                // line is drawn past the right edge.
                if (cellIndex % columnCount != columnCount - 1) {
                    canvas.drawRect(yearlyXPosition + cellWidthTemp, yearlyYPosition, yearlyXPosition + cellWidthTemp + resources.getDimension(my.Frank.R.dimen.yearlyViewLineSize), yearlyYPosition + cellHeightTemp, clearPaint)
                }
                // Floor and ceil widen the horizontal separator to whole pixels, so no gap is left
                // between the block and the one below.
                canvas.drawRect(yearlyXPosition, Math.floor((yearlyYPosition + cellHeightTemp).toDouble()).toFloat(), yearlyXPosition + cellWidthTemp + resources.getDimension(my.Frank.R.dimen.yearlyViewLineSize), Math.ceil((yearlyYPosition + cellHeightTemp + resources.getDimension(my.Frank.R.dimen.yearlyViewLineSize)).toDouble()).toFloat(), clearPaint)
            }
            // Seven columns per week. Example: daysLength 10 gives column 3, row 1.
            val itemColumnIndex = daysLength % 7
            val itemRowIndex = daysLength / 7
            val cellLeft = width * itemColumnIndex + yearlyXPosition
            val cellTop = height * itemRowIndex + yearlyYPosition
            // Both branches equal dayInnerPadding × (itemRowIndex + 1), so the box is exactly
            // height tall and each row adds one more padding. Row 2 starts 3 paddings below its
            // cell top.
            val top: Float = cellTop + if (itemRowIndex == 0) dayInnerPadding else dayInnerPadding * itemRowIndex + dayInnerPadding
            val bottom = cellTop + height + (itemRowIndex * dayInnerPadding + dayInnerPadding)
            val left: Float = cellLeft + if (itemColumnIndex == 0) dayInnerPadding else dayInnerPadding * itemColumnIndex + dayInnerPadding
            val right = cellLeft + width + (itemColumnIndex * dayInnerPadding + dayInnerPadding)
            val centerX = (left + right) / 2f
            // In mode 2 the baseline sits one text height below the top, plus half the space left
            // after the number and the dot row, which leaves room for the dots. Otherwise the
            // ascent and descent centre the glyphs vertically in the box.
            val centerY = if (quarterMode == 2) top + textHeight + (height - textAreaHeight) / 2f else (top + bottom) / 2f - (normalTextPaint.descent() + normalTextPaint.ascent()) / 2f
            if (quarterMode == 2) {

                val visibleEventCount = if (dayInfo.totalEventCount > maxEventCount) maxEventCount else dayInfo.totalEventCount
                // Centres the dot row. Example: 3 dots of 10 with margin 2 span 34; in a width of
                // 40, that starts 3 px right of left.
                val bottomLeft = left + (width - (visibleEventCount * dotSize + (visibleEventCount - 1) * eventItemMargin)) / 2f
                val bottomTop = centerY + textTopMargin
                val dotBottom = bottomTop + dotSize
                val eventSize: Int = dayInfo.allDayEventList.size
                if (dayInfo.totalEventCount > 0) {
                    canvas.save()
                    clipPath.reset()
                    // Square all-day dots get a square cutout; a day with only timed events gets a
                    // pill-shaped cutout with a radius of half its height.
                    val cornerRadius = if (dayInfo.allDayEventList.isNotEmpty()) {
                        0f
                    } else {
                        (dotBottom - bottomTop + textBottomMargin * 2) / 2f
                    }
                    clipPath.addRoundRect(
                        bottomLeft - textBottomMargin,
                        bottomTop - textBottomMargin,
                        bottomLeft + visibleEventCount * dotSize + (visibleEventCount - 1) * eventItemMargin + textBottomMargin,
                        dotBottom + textBottomMargin,
                        cornerRadius,
                        cornerRadius,
                        Path.Direction.CCW
                    )
                    // The day background is drawn with the dot strip cut out, so the dots sit on a
                    // gap. Older APIs get the same result with the DIFFERENCE op, and save/restore
                    // keep the clip to this one fill.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        canvas.clipOutPath(clipPath)
                    } else {
                        canvas.clipPath(clipPath, Region.Op.DIFFERENCE)
                    }
                    fillPaint.setColor(dayInfo.backgroundColor)
                    fillPaint.setAlpha((dayInfo.backgroundAlpha * opacityScale).toInt())
                    canvas.drawRoundRect(left, top, right, bottom, bgRound, bgRound, fillPaint)
                    canvas.restore()
                }
                var i = 0
                // All-day events are drawn first as squares. Here i rises with j, so the plus
                // icon's slot j is the same as slot i.
                for (j in 0 until eventSize) {
                    // The pair's second value is the event colour.
                    eventPaint.setColor(dayInfo.allDayEventList[j].second)
                    eventPaint.setAlpha(alpha)
                    // The last slot shows a dot only if every event fits; otherwise it becomes the
                    // plus icon. Example: 4 slots and 6 events give three dots and a plus.
                    if (i < maxEventCount - 1 || dayInfo.totalEventCount <= maxEventCount) {
                        val eventX = bottomLeft + i * (eventItemMargin + dotSize)
                        canvas.drawRect(eventX, bottomTop, eventX + dotSize, dotBottom, eventPaint)
                    } else {
                        // All Day 일정갯수 외 모두 플러스 아이콘으로
                        drawPlusIcon(canvas, bottomLeft, 0, j, eventItemMargin, bottomTop)
                        i++
                        break
                    }
                    if (++i >= maxEventCount) {
                        break
                    }
                }
                // Timed events follow as circles only when slots remain. Slot allDayEventSize + j
                // equals i here, so a plus icon falls into the next free slot.
                if (i < maxEventCount) {
                    val allDayEventSize = dayInfo.allDayEventList.size
                    val eventListSize = dayInfo.eventList.size
                    var j = 0
                    while (j < eventListSize) {
                        eventPaint.setColor(dayInfo.eventList[j].second)
                        eventPaint.setAlpha(alpha)
                        if (i < maxEventCount - 1 || dayInfo.totalEventCount <= maxEventCount) {
                            canvas.drawCircle(bottomLeft + i * (eventItemMargin + dotSize) + dotSize / 2f, bottomTop + dotSize / 2f, dotSize / 2f, eventPaint)
                            if (++i >= maxEventCount) {
                                break
                            }
                        } else {
                            // Event List 일정갯수 외 모두 플러스 아이콘으로
                            drawPlusIcon(canvas, bottomLeft, allDayEventSize, j, eventItemMargin, bottomTop)
                            break
                        }
                        j++
                    }
                }
            } else if (dayInfo.totalEventCount > 0) {
                fillPaint.setColor(dayInfo.backgroundColor)
                fillPaint.setAlpha((dayInfo.backgroundAlpha * opacityScale).toInt())
                canvas.drawRoundRect(left, top, right, bottom, bgRound, bgRound, fillPaint)
            }

            // Today gets an outline and a bold paint. A holidayType of 0 forces Sunday colouring
            // whatever the dayType; any other value, or null, falls back to dayType, where 1 means
            // Saturday and 2 means Sunday.
            if (dayInfo.isToday) {
                canvas.drawRoundRect(left, top, right, bottom, bgRound, bgRound, outlinePaint)
                // set copies the chosen paint into the reusable cellTextPaint, so the shared
                // paints are never changed while drawing.
                cellTextPaint.set(
                    when (dayInfo.holidayType) {
                        0 -> boldSundayTextPaint
                        else -> when (dayInfo.dayType) {
                            1 -> boldSaturdayTextPaint
                            2 -> boldSundayTextPaint
                            else -> boldNormalTextPaint
                        }
                    },
                )
            } else {
                cellTextPaint.set(
                    when (dayInfo.holidayType) {
                        0 -> sundayTextPaint
                        else -> when (dayInfo.dayType) {
                            1 -> saturdayTextPaint
                            2 -> sundayTextPaint
                            else -> normalTextPaint
                        }
                    },
                )
            }
            // Any non-null holidayType draws a line as wide as the day number, eventPaddingInCell
            // above the text top. It is in the Sunday colour for type 0 and the normal colour
            // otherwise.
            if (dayInfo.holidayType != null) {
                val line = cellTextPaint.measureText(dayInfo.day)
                canvas.drawLine(
                    centerX - (line / 2f),
                    centerY - textHeight - eventPaddingInCell,
                    centerX - (line / 2f) + line,
                    centerY - textHeight - eventPaddingInCell,
                    when (dayInfo.holidayType) {
                        0 -> sundayLinePaint
                        else -> normalLinePaint
                    },
                )
            }
            canvas.drawText(dayInfo.day, centerX, centerY, cellTextPaint)
            // Counts the day just drawn, so the next day in the same month moves one column to the
            // right.
            daysLength++
        }
    }

    /**
     * Updates fields and paints in place but does not invalidate; onDraw calls it right before
     * layout, so the new quarterMode, sizes and colours show on that same draw.
     */
    fun setColorAndAttribute(scheduleYearlyTheme: ThemeInfo) {
        quarterMode = scheduleYearlyTheme.quarterMode
        backgroundColor = colorWithAlphaPercent(scheduleYearlyTheme.monthAreaColor, scheduleYearlyTheme.backgroundOpacity)
        backgroundPaint.color = backgroundColor

        // Example: priorityOpacity 50 halves each day's background alpha, so 200 becomes 100.
        opacityScale = (scheduleYearlyTheme.priorityOpacity / 100f)
        todayOutlineColor = colorWithAlphaPercent(scheduleYearlyTheme.todayOutlineColor, scheduleYearlyTheme.lineOpacity)
        outlinePaint.color = todayOutlineColor
        clearPaint.color = colorWithAlphaPercent(scheduleYearlyTheme.monthAreaBorderColor, scheduleYearlyTheme.lineOpacity)
        normalTextColor = colorWithAlphaPercent(scheduleYearlyTheme.dayTextColor, scheduleYearlyTheme.textAndIconOpacity)
        normalTextPaint.color = normalTextColor
        boldNormalTextPaint.color = normalTextColor
        saturdayColor = colorWithAlphaPercent(scheduleYearlyTheme.saturdayTextColor, scheduleYearlyTheme.textAndIconOpacity)
        saturdayTextPaint.color = saturdayColor
        boldSaturdayTextPaint.color = saturdayColor
        sundayColor = colorWithAlphaPercent(scheduleYearlyTheme.sundayTextColor, scheduleYearlyTheme.textAndIconOpacity)
        sundayTextPaint.color = sundayColor
        boldSundayTextPaint.color = sundayColor
        sundayLinePaint.color = sundayColor
        normalLinePaint.color = normalTextColor
        // Percent scaling: a textSize of 120 makes every text paint 1.2 times the base size.
        val textScale = scheduleYearlyTheme.textSize / 100f
        val textSize = baseTextSize * textScale
        normalTextPaint.textSize = textSize
        boldNormalTextPaint.textSize = textSize
        saturdayTextPaint.textSize = textSize
        boldSaturdayTextPaint.textSize = textSize
        sundayTextPaint.textSize = textSize
        boldSundayTextPaint.textSize = textSize
        val dotScale = scheduleYearlyTheme.contentSize / 100f
        dotSize = 5f * density * dotScale
        // Example: a textAndIconOpacity of 50 gives 255 × 0.5 = 127.5, truncated to 127.
        alpha = (255 * (scheduleYearlyTheme.textAndIconOpacity / 100f)).toInt()
    }

    /**
     * Replaces the day list and schedules a redraw, which runs onDraw with the new items.
     */
    fun setItemsAndRefresh(items: List<DayInfoForYearly>) {
        this.items = items
        invalidate()
    }
}
