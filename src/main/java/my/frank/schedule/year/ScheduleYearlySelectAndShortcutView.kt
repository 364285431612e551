/*
 * Draws, over a yearly calendar grid, a filled highlight for a pressed day cell and a two-round
 * pulsing outline around one chosen day, and turns a tap on a day into a call on the hosting Frank
 * activity. Touch points go through findCellAt, which uses the grid metrics from YearlyUtil to
 * find the month block and the day cell under them. onTouchEvent keeps cellPressingStatus and
 * selectedCellRect in step, and onDraw paints from them. startAnimateShortcut2 builds a day
 * rectangle with the same grid arithmetic, and each onDraw frame advances animationStep until
 * finishShortcutAnimation clears the state and notifies the listener. items must be set before
 * touches or shortcuts have any effect.
 */
package my.frank.schedule.year

import android.annotation.SuppressLint
import android.content.Context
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

import logging.AppLogger

import model.MonthItem

import my.Frank.R
import my.frank.Frank

import util.YearlyUtil

import kotlin.math.floor

class ScheduleYearlySelectAndShortcutView(
    context: Context,
    attr: AttributeSet
) : View(context, attr) {

    /**
     * Result of a hit test. month is the index of the month block as laid out, counted row by row
     * from zero; cellIndex is row * 7 + column inside that block; cellRect is the cell's bounds in
     * view pixels.
     */
    inner class CellInfo(val month: Int, val cellIndex: Int, val cellRect: RectF)

    private val yearlyUtil by lazy { YearlyUtil() }
    /**
     * widgetTheme reads this during construction, so the lazy delegate is resolved as soon as the
     * view is built.
     */
    private val sharedPreferences by lazy { context.getSharedPreferences("preference", Context.MODE_PRIVATE) }

    private val density = context.resources.displayMetrics.density
    /**
     * Read once when the view is built, so a theme change is only seen by new instances. Theme 1
     * selects the primary colour set; any other value selects the dark variants and a white fill.
     */
    private val widgetTheme = sharedPreferences.getInt("widgetTheme", 1)
    private val cellCornerRadius = resources.getDimension(R.dimen.cellBackgroundCornerRadiusForYearly)
    // cell
    private val cellColor = if (widgetTheme == 1) ResourcesCompat.getColor(resources, R.color.primary, null) else Color.parseColor("#FFFFFF")
    /**
     * Fill for the pressed-cell highlight, drawn at alpha 150 of 255 over the theme's cell colour.
     */
    private val fillPaint =  Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = cellColor
        alpha = 150
    }
    // shortcut
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 2 * density
        style = Paint.Style.STROKE
    }

    interface OnInitializedShortcutVariablesListener { fun onInitialized() }
    /**
     * Notified when the shortcut animation ends, whether it ran both rounds or was cut short by a
     * new press.
     */
    var onInitializedShortcutVariablesListener: OnInitializedShortcutVariablesListener? = null
    /**
     * Months currently shown, in grid order. Each days list is indexed by row * 7 + column, and a
     * 0 entry marks a cell that cannot be selected. While this is null, touches go to default
     * handling and no shortcut is drawn.
     */
    var items: List<MonthItem>? = null
    var cellPressingStatus = 0 // 0: none 1: pressing 2: moved out of the cell
    /**
     * Bounds of the pressed cell. Set on ACTION_DOWN and left in place after release until the
     * next press.
     */
    var selectedCellRect: RectF? = null
    private var animatingShortcutRect: RectF? = null
    /**
     * animationStep runs from 0 to 80 within a round and animationRound is 0 or 1; together they
     * drive the outline's size and fade.
     */
    private var animationStep = 0
    private var animationRound = 0

    // Maps a touch point to the month and the day cell under it, or null when it hits a margin
    private fun findCellAt(x: Float, y: Float): CellInfo? {
        // quarterMode is read again on every hit test, so a changed setting takes effect without
        // rebuilding the view.
        val mode = sharedPreferences.getInt("quarterMode",0)

            // The arithmetic below treats yearContentLeftPadding as the gap before each month
            // block, both across and down, and yearContentRightPadding and yearContentTopPadding
            // as a block's width and height. The month-level values are used the same way for day
            // cells.
            val metrics = yearlyUtil.calculateMetrics(
                quarterMode = mode,
                resources = context.resources,
                density = context.resources.displayMetrics.density,
                viewWidthPx = width,
                viewHeightPx = height,
                forLayout = true,
                forSelecting = false
            )


        val yearContentLeftPadding = metrics.yearContentLeftPadding.toFloat()
        val yearContentRightPadding = metrics.yearContentRightPadding.toFloat()
        val yearContentTopPadding = metrics.yearContentTopPadding.toFloat()
        val monthContentLeftPadding = metrics.monthContentLeftPadding.toFloat()
        val monthContentRightPadding = metrics.monthContentRightPadding.toFloat()
        val monthContentTopPadding = metrics.monthContentTopPadding.toFloat()

        // One grid period is a gap plus a block, so x and y modulo the period give the offset
        // inside the current period.
        val unitWidthWithPaddings = yearContentLeftPadding + yearContentRightPadding
        val unitHeightWithPaddings = yearContentTopPadding + yearContentLeftPadding
        val localX = x % (yearContentLeftPadding + yearContentRightPadding)
        val localY = y % (yearContentTopPadding + yearContentLeftPadding)

        // Points inside the leading gap are margins. For example, with gap 10 and blocks of 100 by
        // 120 the periods are 110 and 130, so x 235 and y 150 give offsets 15 and 20, both past
        // the gap.
        if (!(yearContentLeftPadding <= localX && yearContentLeftPadding <= localY)) {
            return null
        }
        // In that example the column is 2 and the row is 1, so with columnCount 4 the month index
        // is 6. Callers compare the month with items.size before using it.
        val column = floor((x / unitWidthWithPaddings).toDouble()).toInt()
        val row = floor((y / unitHeightWithPaddings).toDouble()).toInt()
        val monthIndex = row * metrics.columnCount + column
        // Offsets from the block's top-left corner, 5 and 10 in the example.
        val dateXInUnit = localX - yearContentLeftPadding
        val dateYInUnit = localY - yearContentLeftPadding

        val cellUnitWidthWithPaddings = monthContentLeftPadding + monthContentRightPadding
        val cellUnitHeightWithPaddings = monthContentTopPadding + monthContentLeftPadding
        // The same gap test one level down. With a day gap of 2 and cells of 12 by 14, the periods
        // are 14 and 16, so offsets 5 and 10 land in cell column 0, row 0.
        if (!(monthContentLeftPadding <= dateXInUnit % cellUnitWidthWithPaddings
            && monthContentLeftPadding <= dateYInUnit % cellUnitHeightWithPaddings)) {
            return null
        }

        val cellIndexX = floor((dateXInUnit / cellUnitWidthWithPaddings).toDouble()).toInt()
        val cellIndexY = floor((dateYInUnit / cellUnitHeightWithPaddings).toDouble()).toInt()
        val cellIndex = cellIndexY * 7 + cellIndexX

        // The cell's corner is rebuilt from gaps and sizes rather than from the touch point, so
        // the rect covers the whole cell. In the example that is 3*10 + 2*100 + 2 = 232 across and
        // 2*10 + 120 + 2 = 142 down, giving 232..244 by 142..156, which contains the touch.
        val cellX = (column + 1) * yearContentLeftPadding + column * yearContentRightPadding + (cellIndexX + 1) * monthContentLeftPadding + cellIndexX * monthContentRightPadding
        val cellY = (row + 1) * yearContentLeftPadding + row * yearContentTopPadding + (cellIndexY + 1) * monthContentLeftPadding + cellIndexY * monthContentTopPadding
        val cellRect = RectF(cellX, cellY, cellX + monthContentRightPadding, cellY + monthContentTopPadding)
        return CellInfo(monthIndex, cellIndex, cellRect)
    }
    /**
     * With animatingShortcutRect null, the non-pressing branch of onDraw draws nothing.
     */
    private fun resetAnimation() {
        animatingShortcutRect = null
        animationStep = 0
        animationRound = 0
    }
    /**
     * Restarts the outline from step 0, replacing any running one, around the cell whose days
     * entry equals ts in month scheduleId % rowCount of the page. type selects the outline colour.
     */
    fun startAnimateShortcut2(scheduleId: Int, ts: Int, type: Int) {
        animatingShortcutRect = null
        animationStep = 0
        animationRound = 0
        AppLogger.tag("werwetq").debug("startAnimateShortcut() $scheduleId $ts")
        val quarterMode = sharedPreferences.getInt("quarterMode", 0)
        val metrics = yearlyUtil.calculateMetrics(
                quarterMode = quarterMode,
                resources = context.resources,
                density = context.resources.displayMetrics.density,
                viewWidthPx = width,
                viewHeightPx = height,
                forLayout = true,
                forSelecting = false
            )
            val yearContentLeftPadding = metrics.yearContentLeftPadding.toFloat()
            val yearContentRightPadding = metrics.yearContentRightPadding.toFloat()
            val yearContentTopPadding = metrics.yearContentTopPadding.toFloat()
            val monthContentLeftPadding = metrics.monthContentLeftPadding.toFloat()
            val monthContentRightPadding = metrics.monthContentRightPadding.toFloat()
            val monthContentTopPadding = metrics.monthContentTopPadding.toFloat()
        // This column count comes from orientation and quarterMode rather than from
        // metrics.columnCount as in findCellAt. Both must describe the same grid for the outline
        // to sit on the cell a touch would hit.
        val columnCount = when {
                resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> if (quarterMode == 1 || quarterMode == 2) 3 else 4
                else -> when (quarterMode) {
                    2 -> 1
                    else -> 2
                }
            }
            // Number of months on one page: 6 in quarter mode 1, 3 in mode 2, and 12 otherwise.
            val rowCount = when (quarterMode) {
                1 -> 6
                2 -> 3
                else -> 12
            }
            // monthY holds the column and monthYIndex the row. For example, scheduleId 7 in mode
            // 0, portrait, gives month 7, column 1 and row 3. The block then starts at
            // (gap+width)*1 + gap across and gap + (height+gap)*3 down, matching findCellAt's
            // layout.
            val monthX = scheduleId % rowCount
            val monthY = monthX % columnCount
            val monthYIndex = monthX / columnCount
            val monthContainerX = (yearContentLeftPadding + yearContentRightPadding) * monthY + yearContentLeftPadding
            val monthContainerY = yearContentLeftPadding + (yearContentTopPadding + yearContentLeftPadding) * monthYIndex
            AppLogger.tag("werwetq").debug("monthYIndex: $monthYIndex topOfMonth: $monthContainerY columnCount: $columnCount")
            AppLogger.tag("werwetq").debug("items is null: ${(items == null).toString()}")
            items?.let {
                // The position of ts in that month's days list gives the day's row (index / 7) and
                // column (index % 7). The rectangle is then built with the same gaps and sizes as
                // cellRect in findCellAt.
                val index = it[scheduleId % rowCount].days.indexOf(ts)
                val dayX = index % 7
                val dayY = index / 7
                val dayContainerX = monthContainerX + monthContentLeftPadding + (monthContentRightPadding + monthContentLeftPadding) * dayX
                val dayContainerY = monthContainerY + monthContentLeftPadding + (monthContentLeftPadding + monthContentTopPadding) * dayY
                val left = dayContainerX
                val top = dayContainerY
                val right = dayContainerX + monthContentRightPadding
                val bottom = dayContainerY + monthContentTopPadding
                AppLogger.tag("werwetq").debug("left: $left top: $top right: $right bottom: $bottom")
                animatingShortcutRect = RectF(left, top, right, bottom)
                // Only types 1 and 0 set a colour; any other type keeps the colour left by the
                // previous shortcut.
                when (type) {
                    1 -> if (widgetTheme == 1) {
                        strokePaint.color = ResourcesCompat.getColor(resources, R.color.shortcutLunar, null)
                    } else {
                        strokePaint.color = ResourcesCompat.getColor(resources, R.color.shortcutLunarDark, null)
                    }
                    0 -> if (widgetTheme == 1) {
                        strokePaint.color = ResourcesCompat.getColor(resources, R.color.shortcutSearch, null)
                    } else {
                        strokePaint.color = ResourcesCompat.getColor(resources, R.color.shortcutSearchDark, null)
                    }
                }
                // The first onDraw after this starts the animation, and each frame then schedules
                // the next.
                invalidate()
            }
    }
    /**
     * This also runs when a new press interrupts the animation, so the listener hears about both
     * kinds of ending.
     */
    fun finishShortcutAnimation() {
        resetAnimation()
        onInitializedShortcutVariablesListener?.onInitialized()
    }
    /**
     * Only clears an active press; status 2 (finger moved out of the cell) is left for the touch
     * handling to settle.
     */
    fun resetPressingStatus() {
        if (cellPressingStatus == 1) {
            cellPressingStatus = 0
            invalidate()
        }
    }

    /**
     * While a cell is pressed, only the highlight is drawn and the shortcut frames do not advance.
     * Otherwise the shortcut is drawn if one is set.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            AppLogger.debug("cellPressingStatus: $cellPressingStatus")
            if (cellPressingStatus == 1) {
                selectedCellRect?.let { selectedCellRect ->
                    AppLogger.debug("drawRoundRect()")
                    canvas.drawRoundRect(selectedCellRect, cellCornerRadius, cellCornerRadius, fillPaint)
                }
            } else {
                drawShortcut2(canvas)
            }
        }
    }

    private fun drawShortcut2(canvas: Canvas) {
        animatingShortcutRect?.let { rectForAnimateShortcut ->
            AppLogger.debug("drawShortcut() rectForAnimateShortcut is not null " +
                    "it.left: ${rectForAnimateShortcut.left} " +
                    "it.top: ${rectForAnimateShortcut.top} " +
                    "it.right: ${rectForAnimateShortcut.right} " +
                    "it.bottom: ${rectForAnimateShortcut.bottom}")

            // The step climbs from 0 to 40 and falls back from 40 to 80, so the outline grows
            // outward by up to 4px (40 * 0.1) and shrinks again.
            val scale = if (animationStep <= 40) animationStep else 80 - animationStep
            val adjustValue = scale * .1f
            // Only the second round fades: alpha is 255 at step 40, about 127 at step 60 and 0 at
            // step 80. The first round stays opaque.
            val alpha = if (animationStep >= 40 && animationRound == 1) (255 * ((40f - (animationStep - 40f)) / 40f * 1f)).toInt() else 255
            strokePaint.alpha = alpha
            canvas.drawRect(
                rectForAnimateShortcut.left - adjustValue,
                rectForAnimateShortcut.top - adjustValue,
                rectForAnimateShortcut.right + adjustValue,
                rectForAnimateShortcut.bottom + adjustValue,
                strokePaint)
            // Each frame advances one step. After step 80 the first round restarts at 0 as round
            // 1, and the end of round 1 clears the shortcut; the full invalidate then repaints
            // without the outline.
            if (++animationStep > 80) {
                if (animationRound < 1) {
                    animationRound++
                    animationStep = 0
                } else {
                    finishShortcutAnimation()
                }
                invalidate()
            } else {
                // Schedules the next frame for the next display refresh, limited to the shortcut's
                // rectangle.
                postInvalidateOnAnimation(
                    rectForAnimateShortcut.left.toInt(),
                    rectForAnimateShortcut.top.toInt(),
                    rectForAnimateShortcut.right.toInt(),
                    rectForAnimateShortcut.bottom.toInt())
            }
        }
    }


    /**
     * Losing focus drops a pressed highlight so it does not stay on screen.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        AppLogger.debug("gainFocus: $gainFocus direction: $direction")
        if (!gainFocus) {
            resetPressingStatus()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            val context1 = context
            // While the activity reports a pending drawer opening, touches go to default handling
            // and no cell is pressed.
            if (context1 is Frank) {
                if (context1.drawerOpenPending) {
                    return super.onTouchEvent(event)
                }
            }
            items?.let {
                val x = event.x
                val y = event.y
                AppLogger.debug("x: $x y: $y event.action: ${event.action}")
                when (event.action) {
                    // Returning true claims the gesture, so MOVE and UP arrive here. A running
                    // shortcut is ended first. A cell is selected only if its month exists in
                    // items, its index is within the first month's days size and its day value is
                    // non-zero; otherwise only the previous highlight is cleared.
                    MotionEvent.ACTION_DOWN -> {
                        if (animatingShortcutRect != null) {
                            finishShortcutAnimation()
                        }
                        selectedCellRect = null
                        findCellAt(x, y)?.also { cellInfo ->
                            AppLogger.debug("selectedCell month: ${cellInfo.month} cellIndex: ${cellInfo.cellIndex}")
                            AppLogger.debug("selectedCellInfo.cellRect left: ${cellInfo.cellRect.left} top: ${cellInfo.cellRect.top}")
                            if (it.size > cellInfo.month) {
                                if (it[0].days.size > cellInfo.cellIndex) {
                                    if (it[cellInfo.month].days[cellInfo.cellIndex] != 0) {
                                        selectedCellRect = cellInfo.cellRect
                                        cellPressingStatus = 1
                                    }
                                }
                            }
                        }
                        invalidate()
                        return true
                    }
                    // Only a release while the press is still active counts as a click, and the
                    // cell is looked up again at the release point.
                    MotionEvent.ACTION_UP -> {
                        if (cellPressingStatus == 1) {
                            AppLogger.debug("clicked day context is Frank: ${context is Frank}")
                            if (context is Frank) {
                                findCellAt(x, y)?.also { cellInfo ->
                                    val yearFragment = FragmentManager.findFragment<FragmentYear>(this)
                                    // The integer part is the year; the fractional part tells
                                    // which page of the year is shown.
                                    val currentYearFloat = yearFragment.getCurrentYearFloat()
                                    val year = floor(currentYearFloat.toDouble()).toInt()
                                    val quarterMode = context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt(
                                        "quarterMode",
                                        0)
                                    val quarterFloat = currentYearFloat % 1.0f
                                    val quarterIndex = computeQuarterIndex(quarterFloat)
                                    // cellInfo.month is relative to the page, so the months of
                                    // earlier pages are added. For example, fraction 0.75 in mode
                                    // 2 gives quarterIndex 3, and block 1 becomes 3*3 + 1 + 1 =
                                    // 11, a one-based month.
                                    val month = when (quarterMode) {
                                        1 -> quarterIndex * 6 + cellInfo.month
                                        2 -> quarterIndex * 3 + cellInfo.month
                                        else -> cellInfo.month
                                    } + 1
                                    val day = it[cellInfo.month].days[cellInfo.cellIndex]
                                    AppLogger.debug("year: $year month: $month day: $day quarterIndex: $quarterIndex quarterFloat: $quarterFloat")
                                    (context as Frank).onCalendarDaysClick(year, month, day)
                                }
                            }
                        }
                        // Any release ends the press, whether or not it clicked.
                        cellPressingStatus = 0
                        invalidate()
                        return true
                    }
                    // Moving off the pressed cell turns the highlight off (status 2), and moving
                    // back on turns it on again (status 1); the release only clicks in status 1.
                    // Each change redraws and consumes the event, while moves with no change fall
                    // through to default handling.
                    MotionEvent.ACTION_MOVE -> {
                        selectedCellRect?.let {
                            if (cellPressingStatus != 2) {
                                if (!it.contains(x, y)) {
                                    cellPressingStatus = 2
                                    invalidate()
                                    return true
                                }
                            }
                            if (cellPressingStatus != 1) {
                                if (it.contains(x, y)) {
                                    cellPressingStatus = 1
                                    invalidate()
                                    return true
                                }
                            }
                        }
                    }
                    else -> return super.onTouchEvent(event)
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Splits the fractional year into pages: 2 in mode 1 and 4 in mode 2. Any other mode gives 0,
     * so the index is always 0. For example, fraction 0.6 in mode 1 gives 1.2, truncated to 1.
     */
    private fun computeQuarterIndex(fractionOfYear: Float): Int {
        val quarterMode = sharedPreferences.getInt("quarterMode", 0)
        val quartersPerYear = when (quarterMode) {
            1 -> 2
            2 -> 4
            else -> 0
        }
        return (fractionOfYear * quartersPerYear).toInt()
    }
}
