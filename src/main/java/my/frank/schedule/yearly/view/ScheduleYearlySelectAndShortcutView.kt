/*
 * A transparent overlay on a yearly calendar grid that turns touches into day-cell hits and draws
 * a rounded fill over the pressed day. On release, it asks the hosting Frank activity to move to
 * that date. It also draws a two-pulse outline around a day passed to highlightCell. Hit testing
 * and highlighting both rebuild layout metrics from YearlyCalendarLoader, using the stored
 * quarterMode and the current view size. selectionState decides what onDraw paints, and the flash
 * redraws itself every frame until it ends and resetSelection notifies the listener.
 */
package my.frank.schedule.yearly.view

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager

import calendar.model.SelectAndShortcutItem
import pelvinor.YearlyCalendarLoader

import my.Frank.R
import my.Frank.Frank

import kotlin.math.floor

@Suppress("PrivatePropertyName")
class ScheduleYearlySelectAndShortcutView(context: Context, attr: AttributeSet) : View(context, attr) {
    /**
     * Invoked from resetSelection, which runs when a flash finishes or when a new touch interrupts
     * one.
     */
    fun interface OnShortcutVariablesInitializedListener { fun onInitialized() }

    /**
     * cellIndex is the month box in row-major order, dayIndex is the position in the 7-column day
     * grid, and cellRect is that day's bounds in view coordinates.
     */
    inner class CellHit(val cellIndex: Int, val dayIndex: Int, val cellRect: RectF)
    var onInitializedShortcutVariablesListener: OnShortcutVariablesInitializedListener? = null
    /**
     * One entry per month box shown; days lists day numbers seven per row, with 0 for blank cells.
     * Touches and highlights do nothing until this is set.
     */
    var items: List<SelectAndShortcutItem>? = null

    /**
     * State 2 comes from a move that leaves selectedRect. onDraw fills only in state 1, and any
     * other state runs the flash drawing instead.
     */
    private var selectionState = 0 // 선택 상태 (0: 상태 없음, 1: 선택됨, 2: 선택되었다가 해제됨)
    private var selectedRect: RectF? = null
    /**
     * A non-null flashRect means the highlight animation is running; flashStep counts 0 to 80
     * within each of the two phases held in flashPhase.
     */
    private var flashRect: RectF? = null
    private var flashStep = 0
    private var flashPhase = 0
    private val yearlyUtil by lazy { YearlyCalendarLoader(context) }
    private val sharedPreferences: SharedPreferences by lazy { context.getSharedPreferences("preference", Context.MODE_PRIVATE) }
    private val density = context.resources.displayMetrics.density
    /**
     * Reading this at construction forces the lazy preferences to load immediately; theme 1 picks
     * the primary-colour palette, and any other value picks white or the dark variants.
     */
    private val widgetTheme = sharedPreferences.getInt("widgetTheme", 1)
    private val cornerRadius = resources.getDimension(R.dimen.cellBackgroundCornerRadiusForYearly)
    private val accentColor = if (widgetTheme == 1) ResourcesCompat.getColor(resources, R.color.primary, null) else Color.parseColor("#FFFFFF")
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = accentColor
        // 150 of 255, so the day number under the fill stays visible.
        alpha = 150
    }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Its colour is set per shortcut type in highlightCell, and its alpha is set on every
        // frame in drawFlash.
        strokeWidth = 2 * density
        style = Paint.Style.STROKE
    }

    /**
     * Only state 1 is cleared; a selection the finger has already left (state 2) is kept.
     */
    fun clearSelection() {
        if (selectionState == 1) {
            selectionState = 0
            invalidate()
        }
    }

    fun resetSelection() {
        clearFlash()
        onInitializedShortcutVariablesListener?.onInitialized()
    }

    /**
     * Positions flashRect from the same metrics that the grid is drawn with. The month is reduced
     * modulo the months shown, so index 8 with quarterMode 1 (six months) becomes 2.
     */
    fun highlightCell(targetMonthIndex: Int, day: Int, shortcutType: Int) {
        flashRect = null
        flashStep = 0
        flashPhase = 0

        val quarterMode = sharedPreferences.getInt("quarterMode", 0)
        val metrics = yearlyUtil.createLayoutMetrics(
            quarterMode,
            context.resources,
            context.resources.displayMetrics.density,
            width,
            height,
            true,
            false
        )

        val s = metrics.lineThickness
        val mw = metrics.cellSize
        val mh = metrics.rowHeight
        val daySpace = metrics.daySpace
        val dW = metrics.dayNumTextWidth
        val dH = metrics.dayNumTextHeight

        val orientation = resources.configuration.orientation

        // Example: portrait with quarterMode 0 gives 2 per row, so normalizedMonth 5 lands at col
        // 1, row 2.
        val msPerRow = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            when (quarterMode) {
                1, 2 -> 3
                else -> 4
            }
        } else {
            when (quarterMode) {
                1 -> 2
                2 -> 1
                else -> 2
            }
        }

        val totalMonths = when (quarterMode) {
            1 -> 6
            2 -> 3
            else -> 12
        }

        val normalizedMonth = targetMonthIndex % totalMonths
        val col = normalizedMonth % msPerRow
        val row = normalizedMonth / msPerRow
        // Top-left of the month box: each box is preceded by one line of thickness s, so with s=1,
        // mw=100 and col 1, na is 101+1=102.
        val na = (mw + s) * col + s
        val aa = s + (mh + s) * row

        items?.let {
            val currentMonthItem = it[normalizedMonth]
            // The day's slot in the month's days list gives its column and row in a 7-wide grid of
            // dW-by-dH cells separated by daySpace.
            val dayPosition = currentMonthItem.days.indexOf(day)
            val cellCol = dayPosition % 7
            val cellRow = dayPosition / 7
            val ba = na + daySpace + (dW + daySpace) * cellCol
            val sa = aa + daySpace + (daySpace + dH) * cellRow

            flashRect = RectF(ba, sa, dW + ba, dH + sa)

            // 0 selects the search colours and 1 the lunar colours; any other type keeps whatever
            // stroke colour was set last.
            when (shortcutType) {
                0 -> {
                    if (widgetTheme == 1) { strokePaint.color = ResourcesCompat.getColor(resources, R.color.shortcutSearch, null) } else { strokePaint.color = ResourcesCompat.getColor(resources, R.color.shortcutSearchDark, null) }
                }

                1 -> {
                    if (widgetTheme == 1) { strokePaint.color = ResourcesCompat.getColor(resources, R.color.shortcutLunar, null) } else { strokePaint.color = ResourcesCompat.getColor(resources, R.color.shortcutLunarDark, null) }
                }
            }
            invalidate()
        }
    }

    /**
     * The outline grows and shrinks by t*0.1 px, where t climbs to 40 and falls back. Step 20 pads
     * 2 px on each side, and step 40 pads 4 px.
     */
    private fun drawFlash(canvas: Canvas) {
        flashRect?.let {
            val s = 0.1f
            val t = if (flashStep <= 40) flashStep.toFloat() else (80 - flashStep).toFloat()
            val c = t * s

            // 두 번째 깜빡임의 후반부에서 서서히 사라지게 함
            val alpha = if (flashStep >= 40 && flashPhase == 1) {
                (255 * ((40f - (flashStep - 40f)) / 40f * 1.0f)).toInt()
            } else {
                255
            }

            strokePaint.alpha = alpha

            canvas.drawRect(it.left - c, it.top - c, it.right + c, it.bottom + c, strokePaint)

            // Incremented after drawing, so step 80 is painted before the phase changes at 81.
            flashStep++

            if (flashStep > 80) {
                if (flashPhase < 1) {
                    flashPhase++
                    flashStep = 0
                } else {
                    // resetSelection nulls flashRect, so the invalidate below repaints without the
                    // outline.
                    resetSelection()
                }
                invalidate()
            } else {
                // Schedules the next frame for the next vsync; this self-posting keeps the
                // animation running without a timer.
                postInvalidateOnAnimation(it.left.toInt(), it.top.toInt(), it.right.toInt(), it.bottom.toInt())
            }
        }
    }

    private fun clearFlash() {
        flashRect = null
        flashStep = 0
        flashPhase = 0
    }

    /**
     * Modulo finds the touch's offset inside its repeating month box and then inside its day cell;
     * offsets that fall on a separator line or a day gap return null.
     */
    private fun cellHit(ex: Float, ey: Float): CellHit? {
        val quarterMode = sharedPreferences.getInt("quarterMode", 0)
        val metrics = yearlyUtil.createLayoutMetrics(
            quarterMode,
            context.resources,
            context.resources.displayMetrics.density,
            width,
            height,
            true,
            false
        )

        val s = metrics.lineThickness
        val mw = metrics.cellSize
        val mh = metrics.rowHeight
        val monthsPerRow = metrics.numLines
        val daySpace = metrics.daySpace
        val dW = metrics.dayNumTextWidth
        val dH = metrics.dayNumTextHeight

        val boxWidth = mw + s
        // Example: s=2, mw=100 gives boxWidth 102; ex=250 gives ma=46 and monthCol 2.
        val ma = ex % boxWidth
        val boxHeight = mh + s
        val mb = ey % boxHeight
        if (s > ma || s > mb) return null
        val monthCol = floor(ex / boxWidth).toInt()
        val monthRow = floor(ey / boxHeight).toInt()
        // Row-major index, using numLines from the layout metrics as the months per row.
        val cellIndex = monthsPerRow * monthRow + monthCol

        val ca = ma - s
        val cellWidth = dW + daySpace
        val cb = mb - s
        val cellHeight = dH + daySpace
        val ccb = cb % cellHeight
        if (daySpace > ca % cellWidth || daySpace > ccb) return null   // 달력 구분선 칸 제외
        val gridX = floor(ca / cellWidth).toInt()
        val gridY = floor(cb / cellHeight).toInt()

        // Rebuilds the cell's corner from its indexes, so the rectangle snaps to the grid rather
        // than to the touch point. Continuing the example with dW=10, daySpace=2 and gridX 3, the
        // left edge is 6+200+8+30=244.
        val ba = (monthCol + 1) * s + monthCol * mw + (gridX + 1) * daySpace + gridX * dW
        val ca1 = s * (monthRow + 1) + monthRow * mh + daySpace * (gridY + 1) + gridY * dH

        return CellHit(cellIndex, gridY * 7 + gridX, RectF(ba, ca1, dW + ba, dH + ca1))
    }

    /**
     * While a selection is shown, the flash is neither drawn nor advanced, because drawFlash runs
     * only in the other states.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        when (selectionState) {
            1 -> {
                if (selectedRect != null) {
                    canvas.drawRoundRect(selectedRect!!, cornerRadius, cornerRadius, fillPaint)
                }
            }

            else -> {
                drawFlash(canvas)
            }
        }
    }

    /**
     * Losing focus removes a pending press highlight.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (!gainFocus) {
            clearSelection()
        }
    }

    /**
     * A null event or unset items go straight to View's default handling.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return super.onTouchEvent(event)
        }
        val item = items ?: return super.onTouchEvent(event)
        val ex = event.x
        val ey = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Touching during a flash ends it and fires the listener.
                if (flashRect != null) {
                    resetSelection()
                }

                selectedRect = null
                cellHit(ex, ey)?.let { hit ->
                    if (item.size > hit.cellIndex && item[0].days.size > hit.dayIndex) {
                        val dateNum = item[hit.cellIndex].days[hit.dayIndex]
                        if (dateNum != 0) {
                            selectedRect = hit.cellRect
                            selectionState = 1
                        }
                    }
                }
                // Redraws even on a miss, so a previous fill disappears.
                invalidate()
                return true
            }

            MotionEvent.ACTION_UP -> {
                // Navigation happens only if the finger is still inside the pressed cell; the cell
                // is recomputed from the up position.
                if (selectionState == 1 && context is Frank) {
                    cellHit(ex, ey)?.let { hit ->
                        // 정수부는 연도, 소수부는 연도 안에서의 진행 위치
                        val timeFormatF = FragmentManager.findFragment<YearlyScheduleFragment>(this@ScheduleYearlySelectAndShortcutView).getCurrentOffset()
                        val scheduleYear = floor(timeFormatF).toInt()
                        val prefs = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                        val quarterMode = prefs.getInt("quarterMode", 0)
                        // Example: quarterMode 1 with a fraction of 0.5 gives offset 1, so
                        // cellIndex 2 becomes month 1*6+2+1=9.
                        val cycle1 = quarterOffset(timeFormatF % 1f)
                        val scheduleMonth = when (quarterMode) {
                            1 -> cycle1 * 6 + hit.cellIndex
                            2 -> cycle1 * 3 + hit.cellIndex
                            else -> hit.cellIndex } + 1
                        val scheduleDay = item[hit.cellIndex].days[hit.dayIndex]
                        (context as Frank).moveToDate(scheduleYear, scheduleMonth, scheduleDay)
                    }
                }
                // Cleared on every release, so the fill disappears whether or not navigation
                // happened.
                selectionState = 0
                invalidate()
                return true
            }
            // Leaving the pressed cell sets state 2, which hides the fill and cancels navigation
            // on release; coming back restores state 1. Redraws happen only when the finger
            // crosses the cell's edge.
            MotionEvent.ACTION_MOVE -> selectedRect?.let {
                if (selectionState != 2 && !it.contains(ex, ey)) {
                    selectionState = 2; invalidate(); return true
                } else if (selectionState != 1 && it.contains(ex, ey)) {
                    selectionState = 1; invalidate(); return true
                }
            }
        }
        // Other actions, and moves that don't cross the edge, get View's default handling.
        return super.onTouchEvent(event)
    }

    /**
     * Picks which half (mode 1) or quarter (mode 2) of the year the fraction falls in; for
     * example, 0.74 in mode 2 gives 2. Mode 0 shows all twelve months, so the offset is 0.
     */
    private fun quarterOffset(quarter: Float) = when (sharedPreferences.getInt("quarterMode", 0)) {
        1 -> ((quarter * 2f).toInt())
        2 -> ((quarter * 4f).toInt())
        else -> 0
    }
}
