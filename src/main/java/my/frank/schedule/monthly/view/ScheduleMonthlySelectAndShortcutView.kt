/*
 * Draws an animated outline around one day cell of a month grid, on top of what BaseMonthlyView
 * draws. showHighlight finds the cell for a date in items, computes its rectangle from the base
 * class layout fields, chooses a colour from shortcutType and widgetTheme, and invalidates. Each
 * onDraw then draws one frame of a grow-and-shrink outline and schedules the next, for two passes;
 * when the second pass ends, finishAnimation clears the state and calls
 * onInitializedShortcutVariablesCallback. items must be set before showHighlight, or no highlight
 * starts.
 */
package my.frank.schedule.monthly.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import calendar.model.DayInfoForMonthly
import app.calendar3.formatCalendarIso
import app.log.Logger
import app.schedule.theme.ScheduleMonthlyTheme
import my.Frank.R
import java.util.Calendar

class ScheduleMonthlySelectAndShortcutView : BaseMonthlyView {

    /**
     * Read once at construction; 1 selects the light shortcut colours in showHighlight, and any
     * other value the dark ones.
     */
    private val widgetTheme: Int = sharedPreferences.getInt("widgetTheme",1)
    private val density = context.resources.displayMetrics.density
    private val highlightPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 2 * density
        style = Paint.Style.STROKE
    }
    var items: List<DayInfoForMonthly>? = null
    private var selectedDate: Calendar? = null
    var scheduleMonthlyTheme: ScheduleMonthlyTheme? = null

    /**
     * A null highlightRect means no animation is running; animPhase is 0 for the first pass and 1
     * for the second.
     */
    private var highlightRect: RectF? = null
    private var animFrame = 0
    private var animPhase = 0

    var onInitializedShortcutVariablesCallback: (() -> Unit)? = null

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Each pass draws frames 0 to 80, 81 draws in all. The outline grows by 0.1 px per frame up to
     * 4 px at frame 40, then shrinks back to 0 at frame 80. The first pass stays fully opaque; the
     * second fades out from frame 40.
     */
    private fun drawHighlightAnimation(canvas: Canvas) {
        val rect = highlightRect ?: return

        val totalFrames = 40 * 2          // 40 expand + 40 shrink
        val fadeStartFrame = 40           // start fading at the start of shrink
        val fadeStackRatio = 1.0f

        // Expand for 40 frames, shrink for 40 frames
        val shrinkFactor = if (animFrame <= 40) {
            animFrame  // grow
        } else {
            (totalFrames - animFrame)   // shrink
        }

        val strokeEnlargementRatioForAnimation = 0.1f    // growth in pixels per frame
        val strokeIncrement = shrinkFactor * strokeEnlargementRatioForAnimation

        // alpha: full during expand, fade during the shrink of the second pass
        val alpha = if (animFrame < fadeStartFrame) {
            255

        } else if ( (animFrame >= fadeStartFrame) && (animPhase == 1) ) {
            // Frame 60 of pass 1: (40 - (60 - 40)) / 40 = 0.5, so the alpha is 127; frame 80 gives
            // 0.
            val remainingRatio = (fadeStartFrame - (animFrame - fadeStartFrame.toFloat())) / fadeStartFrame * fadeStackRatio
            (255 * remainingRatio).toInt()

        } else 255

        highlightPaint.alpha = alpha

        // Calculate expanded rect
        val expandPx = strokeIncrement
        val expandedRect = RectF(
            rect.left - expandPx,
            rect.top - expandPx,
            rect.right + expandPx,
            rect.bottom + expandPx
        )

        canvas.drawRect(expandedRect, highlightPaint)

        // The frame advances only when a draw actually happens, so the animation runs at the rate
        // of onDraw calls.
        animFrame++

        if (animFrame > totalFrames) {
            if (animPhase < 1) {
                animPhase++
                animFrame = 0
            } else {
                finishAnimation()
            }
            // A full invalidate draws the restart or removes the last outline.
            invalidate()
        } else {
            // only invalidate this region (much lighter than full invalidate)
            postInvalidateOnAnimation(
                rect.left.toInt(), rect.top.toInt(),
                rect.right.toInt(), rect.bottom.toInt()
            )
        }
    }

    /**
     * Matches the ISO form of the date against each item's date and reads the grid row by row, 7
     * per row, so index 9 gives cell (2, 1). month is 0-based; a missing date gives index -1,
     * which maps to (-1, 0).
     */
    private fun findCellPosition(items: List<DayInfoForMonthly>, year: Int, month: Int, day: Int): Pair<Int, Int> {
        val dateInString = formatCalendarIso(Calendar.getInstance().apply { set(year, month, day) })
        val idx = items.indexOfFirst { it.date == dateInString }

        val cellX = idx % 7
        val cellY = idx / 7
        return cellX to cellY
    }

    /**
     * Uses the base class's lineSize, cellWidth, cellHeight and weekAreaHeight, which
     * updateCellLayout must fill first. With lineSize 1 and cellWidth 100, cellX 2 gives left 203
     * and right 303.
     */
    private fun getCellRect2( cellX: Int, cellY: Int ): RectF {
        // calculate left
        val left = lineSize + cellX * (cellWidth + lineSize).toFloat()
        val right = left + cellWidth
        val top = + weekAreaHeight.toFloat() + cellY * (cellHeight + lineSize).toFloat()
        val bottom = top + cellHeight

        Logger.logger.tag("dghiowet").log( "getCellRect()" )
        Logger.logger.tag("dghiowet").log( "lineSize: ${lineSize} cellWidth: ${cellWidth} weekAreaHeight: ${weekAreaHeight} cellHeight: ${cellHeight}" )
        Logger.logger.tag("dghiowet").log( "cellLeft: $left cellRight: $right cellTop: $top cellBottom: $bottom" )
        return RectF( left, top, right, bottom )
    }


    private fun resetHighlight() {
        highlightRect = null
        animFrame = 0
        animPhase = 0
    }

    /**
     * Public so callers can end the highlight early; the callback fires on every call.
     */
    fun finishAnimation() {
        resetHighlight()
        onInitializedShortcutVariablesCallback?.invoke()
    }


    fun showHighlight( year: Int, month: Int, day: Int, shortcutType: Int, width: Int, height: Int ) {
        // Clearing state first means a new call restarts the animation from frame 0 even if one
        // was running.
        highlightRect = null

        // start the animation
        animFrame = 0
        animPhase = 0

        items?.let { items ->
            // select first
            val idx = findCellPosition( items = items, year = year, month = month, day = day )
            val cellX = idx.first
            val cellY = idx.second

            updateCellLayout(viewWidth = width, viewHeight = height, theme = scheduleMonthlyTheme)
            highlightRect = getCellRect2( cellX = cellX, cellY = cellY )


            // A shortcutType other than 0 or 1 keeps the paint's previous colour.
            when (shortcutType) {
                0 -> {
                    if( widgetTheme == 1 ) {
                        highlightPaint.color = ResourcesCompat.getColor(resources, R.color.shortcutSearch, null)
                    } else {
                        highlightPaint.color = ResourcesCompat.getColor(resources, R.color.shortcutSearchDark, null)
                    }
                }
                1 -> {
                    if( widgetTheme == 1 ) {
                        highlightPaint.color = ResourcesCompat.getColor(resources, R.color.shortcutLunar, null)
                    } else {
                        highlightPaint.color = ResourcesCompat.getColor(resources, R.color.shortcutLunarDark, null)
                    }
                }
            }

            invalidate()
        }
    }


    fun setSelectedDate(date: Calendar?, width: Int, height: Int) {
        // Stores a copy, so later changes to the caller's Calendar don't show here.
        selectedDate = date?.clone() as? Calendar

        updateCellLayout(viewWidth = width, viewHeight = height, theme = scheduleMonthlyTheme)
        invalidate()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawHighlightAnimation(canvas)
    }


    /**
     * Sets only the text sizes of the inherited paints; the scheduleMonthlyTheme field is left
     * unchanged.
     */
    fun setColorAndAttribute(scheduleMonthlyTheme: ScheduleMonthlyTheme) {
        paintWeekText.textSize = scaleByTheme(scheduleMonthlyTheme = scheduleMonthlyTheme, base = baseWeekTextSize, type = 0)
        paintDayWeekday.textSize = scaleByTheme(scheduleMonthlyTheme = scheduleMonthlyTheme, base = baseDayTextSize, type = 0)
    }
}
