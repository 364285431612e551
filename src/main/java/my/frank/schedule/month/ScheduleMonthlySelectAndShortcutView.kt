/*
 * Draws over a month grid: a translucent fill on the pressed day cell, and a two-phase pulsing
 * outline around a day chosen by showShortcut. Cells are laid out in seven columns in row-major
 * order, so a cell index is row * 7 + column and is also an index into items. Touch handling runs
 * a small state machine in cellPressingStatus: 0 is idle, 1 means the finger is inside the pressed
 * cell, and 2 means it has moved out. A tap is reported to the Frank activity only on release in
 * state 1. While a press is active, onDraw shows the fill. Otherwise each draw advances the
 * outline animation by one frame.
 */
package my.frank.schedule.month

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.res.ResourcesCompat
import d5.ScheduleMonthlyTheme
import m5.ScheduleItem
import my.Frank.R
import my.frank.Frank
import w5.ScheduleUtils
import java.util.Calendar
import kotlin.math.floor

/**
 * Grid geometry and paints such as lineSize, cellWidth, paintWeekText and viewType come from
 * BaseMonthlyView.
 */
class ScheduleMonthlySelectAndShortcutView(context: Context, attrs: AttributeSet) : BaseMonthlyView(context, attrs) {

    inner class CellHit(val cellIndex: Int, val cellRect: RectF)

    /**
     * One entry per grid cell, in the same row-major order as the cells.
     */
    var items: List<ScheduleItem>? = null

    /**
     * 0 idle, 1 pressed and inside the cell, 2 pressed but moved outside it.
     */
    var cellPressingStatus = 0

    var selectedCellRect: RectF? = null
    var selectedCellIndex: Int? = null
    var scheduleMonthlyTheme: ScheduleMonthlyTheme? = null

    private var shortcutRect: RectF? = null
    /**
     * Frame 0..80 within the current phase; there are two phases, 0 and 1.
     */
    private var shortcutFrame = 0
    private var shortcutPhase = 0

    /**
     * Invoked each time the shortcut outline ends, whether it ran out or was cut short.
     */
    var onInitializedShortcutVariablesCallback: (() -> Unit)? = null

    /**
     * Preference read once at construction. Value 1 picks one set of colours here and in
     * showShortcut; any other value picks the alternative set.
     */
    private val widgetTheme = getSharedPreferences().getInt("widgetTheme", 1)
    private val density = context.resources.displayMetrics.density

    private val selectionColor = if (widgetTheme == 1) {
        ResourcesCompat.getColor(resources, R.color.primary, null)
    } else {
        Color.parseColor("#F0F0F0")
    }
    private val selectionFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = selectionColor
        // Alpha 150 out of 255 keeps the day text readable under the fill.
        alpha = 150
    }

    private val strokePaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = 2 * density
            style = Paint.Style.STROKE
        }

    private fun drawShortcutAnimation(canvas: Canvas) {
        shortcutRect?.let { rect ->
            val frame = shortcutFrame
            // The outline grows 0.1 px per frame to 4 px outside the cell at frame 40, then
            // shrinks back to 0 at frame 80.
            val strokeInset = if (frame <= 40) frame * 0.1f else (80 - frame) * 0.1f
            // Only the second phase fades in its second half. For example, frame 60 gives 255 *
            // (20 / 40) = 127.
            strokePaint.alpha = if (frame >= 40 && shortcutPhase == 1) {
                (255 * ((40f - (frame - 40f)) / 40f * 1f)).toInt()
            } else {
                255
            }
            canvas.drawRect(
                rect.left - strokeInset,
                rect.top - strokeInset,
                rect.right + strokeInset,
                rect.bottom + strokeInset,
                strokePaint
            )

            shortcutFrame += 1
            // Past frame 80, phase 0 restarts at frame 0 as phase 1; the end of phase 1 finishes
            // the shortcut.
            if (shortcutFrame > 80) {
                if (shortcutPhase < 1) {
                    shortcutPhase += 1
                    shortcutFrame = 0
                } else {
                    finishShortcut()
                }
                // Full redraw so the last outline is erased or the next phase starts.
                invalidate()
            } else {
                // While frames remain, the next frame is scheduled for the cell's area only.
                postInvalidateOnAnimation(
                    rect.left.toInt(),
                    rect.top.toInt(),
                    rect.right.toInt(),
                    rect.bottom.toInt()
                )
            }
        }
    }

    /**
     * Reads the cell sizes already stored on the view, so updateCellSize must run first. For
     * example, lineSize 1 and cellWidth 100 put column 2 at left = 1 + 2 * 101 = 203.
     */
    private fun calculateCellRect(column: Int, row: Int): RectF {
        val cellLeft = lineSize + column * (cellWidth + lineSize)
        val cellRight = cellLeft + cellWidth
        val cellTop = weekAreaHeight + row * (cellHeight + lineSize)
        val cellBottom = cellTop + cellHeight

        i8.a_2.a.g("werwetq").a("getCellRect() cellLeft: $cellLeft cellRight: $cellRight cellTop: $cellTop cellBottom: $cellBottom cellWidth: $cellWidth cellHeight: $cellHeight")
        return RectF(cellLeft, cellTop, cellRight, cellBottom)
    }

    private fun hitTestCell(x: Float, y: Float): CellHit? {
        // Measurements are recomputed from the current size, paints and theme instead of using
        // stored cell sizes.
        val measurements = CellLayoutCalculator.calculate(
            paintWeekText, paintDayWeekday,
            weekPadding, cellPadding, spacingBetweenDayAndEvents,
            width, height, lineSize, viewType, scheduleMonthlyTheme
        )
        val cellW = measurements.cellWidth
        val cellH = measurements.cellHeight
        val weekHeight = measurements.weekAreaHeight

        // Position within one cell-plus-gridline period, used to reject touches that land on a
        // grid line.
        val remainderX = (x - lineSize) % (cellW + lineSize)
        val remainderY = (y - weekHeight) % (cellH + lineSize)
        i8.a_2.a.g("vciohweoiy").a("remainderX: $remainderX remainderY: $remainderY")

        // The touch must be below the weekday header and inside a cell's area. For example, with
        // lineSize 1 and cellW 100, x = 150 gives 149 % 101 = 48, which is at most 100, so it
        // hits.
        if (!(y > weekHeight && remainderX <= cellW && remainderY <= cellH)) return null

        // In the same example, floor(149 / 101) = 1, which is column 1.
        val xIndex = floor((x - lineSize) / (cellW + lineSize)).toInt()
        val yIndex = floor((y - weekHeight) / (cellH + lineSize)).toInt()
        val cellLeft = lineSize + xIndex * (cellW + lineSize)
        val cellTop = weekHeight + yIndex * (cellH + lineSize)
        i8.a_2.a.g("vciohweoiy").a("xIndex: $xIndex yIndex: $yIndex cellLeft: $cellLeft cellTop: $cellTop")
        val cellRect = RectF(cellLeft, cellTop, cellLeft + cellW, cellTop + cellH)

        // Row-major index matching the order of items.
        return CellHit(yIndex * 7 + xIndex, cellRect)
    }

    private fun resetShortcut() {
        shortcutRect = null
        shortcutFrame = 0
        shortcutPhase = 0
    }

    fun cancelCellPress() {
        // Only an active in-cell press is cleared; state 2 is left as it is.
        if (cellPressingStatus == 1) {
            cellPressingStatus = 0
            invalidate()
        }
    }

    fun finishShortcut() {
        resetShortcut()
        onInitializedShortcutVariablesCallback?.let { it() }
    }

    /**
     * Outlines the cell whose item date matches the given day. Nothing is drawn if items is null
     * or no item has that date.
     */
    fun showShortcut(year: Int, month: Int, day: Int, shortcutType: Int, widgetTheme: Int, scale: Int) {
        resetShortcut()

        val agendaCalendarEvents = items ?: return
        val timestamp = ScheduleUtils.formatDate(year, month, day)

        val targetIndex = agendaCalendarEvents.indexOfFirst { it.date == timestamp }
        if (targetIndex < 0) return
        // For example, a match at index 17 gives column 3 and row 2.
        val column = targetIndex % 7
        val row = targetIndex / 7

        // Must run before calculateCellRect, which reads the sizes this call sets.
        updateCellSize(widgetTheme, scale, scheduleMonthlyTheme)
        shortcutRect = calculateCellRect(column, row)

        // Colours come from the view's stored widgetTheme, not the parameter; a shortcutType other
        // than 0 or 1 keeps the previous stroke colour.
        when (shortcutType) {
            0 -> {
                if (this.widgetTheme == 1) {
                    strokePaint.color = ResourcesCompat.getColor(resources, R.color.shortcutSearch, null)
                } else {
                    strokePaint.color = ResourcesCompat.getColor(resources, R.color.shortcutSearchDark, null)
                }
            }

            1 -> {
                if (this.widgetTheme == 1) {
                    strokePaint.color = ResourcesCompat.getColor(resources, R.color.shortcutLunar, null)
                } else {
                    strokePaint.color = ResourcesCompat.getColor(resources, R.color.shortcutLunarDark, null)
                }
            }
        }

        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (canvas == null) return

        // While a cell is pressed, the outline animation pauses because no frame is drawn or
        // advanced.
        if (cellPressingStatus == 1) {
            selectedCellRect?.let { rect ->
                canvas.drawRect(rect, selectionFillPaint)
            }
        } else {
            drawShortcutAnimation(canvas)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return super.onTouchEvent(event)

        val activity = context as? Frank
        // Touches are passed on while the activity has a drawer opening pending.
        if (activity != null && activity.drawerOpenPending) return super.onTouchEvent(event)

        val x = event.x
        val y = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch ends any running outline animation at once.
                if (shortcutRect != null) {
                    finishShortcut()
                }

                hitTestCell(x, y)?.let { hit ->
                    selectedCellRect = hit.cellRect
                    selectedCellIndex = hit.cellIndex
                    cellPressingStatus = 1
                } ?: run {
                    selectedCellRect = null
                    selectedCellIndex = null
                }

                invalidate()
                // Consuming DOWN keeps the MOVE and UP events of the same gesture coming to this
                // view.
                return true
            }

            MotionEvent.ACTION_UP -> {
                // A release counts as a click only if the finger is still inside the pressed cell.
                if (cellPressingStatus == 1) {
                    i8.a_2.a.a("clicked day context is Frank: ${context is Frank}")
                    if (context is Frank) {
                        val eventList = items
                        val cellIndex = selectedCellIndex
                        if (eventList != null && cellIndex != null && cellIndex >= 0) {
                            // Calendar months are zero-based, so one is added before passing the
                            // day to the activity.
                            val c = ScheduleUtils.parseDate(eventList[cellIndex].date)
                            (context as Frank).onCalendarDaysClick(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
                        }
                    }
                }
                // Every release ends the press, whether or not it clicked.
                cellPressingStatus = 0
                invalidate()
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                selectedCellRect?.let { rect ->
                    if (cellPressingStatus != 2 && !rect.contains(x, y)) {
                        cellPressingStatus = 2
                        invalidate()
                        return true
                    } else if (cellPressingStatus != 1 && rect.contains(x, y)) {
                        cellPressingStatus = 1
                        invalidate()
                        return true
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Sets only the text sizes of the two paints that hitTestCell passes to CellLayoutCalculator,
     * so hit testing follows the theme's text scale.
     */
    fun setColorAndAttribute(scheduleMonthlyTheme: ScheduleMonthlyTheme) {
        val weekTextSize = scaleTextSize(scheduleMonthlyTheme, baseWeekTextSize, 0)
        paintWeekText.textSize = weekTextSize
        val dayTextSize = scaleTextSize(scheduleMonthlyTheme, baseDayTextSize, 0)
        paintDayWeekday.textSize = dayTextSize
    }
}
