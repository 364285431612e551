/*
 * Draws an animated coloured rectangle around a given area. highlight() stores the rect together
 * with its colour and effect types, then invalidates. Each onDraw draws one frame and schedules
 * the next. A phase runs frames 0 to 80, and after the second phase the highlight is cleared. The
 * colours are chosen once, at construction, from the widget theme preference.
 */
package my.frank.schedule.weekly.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.drawinfo.ShortcutInfoForWeekShortcutView
import my.Frank.R
import app.calendar3.dpToPxInt
import app.calendar3.getWidgetThemeFromPrefs

class ScheduleWeekShortcutView(context: Context, attributeSet: AttributeSet) :
    View(context, attributeSet) {

    /**
     * This is null when nothing is animating. animFrame counts frames within a phase, and
     * animPhase goes 0 then 1.
     */
    private var highlight: ShortcutInfoForWeekShortcutView? = null
    private var animFrame = 0
    private var animPhase = 0

    private val strokeWidth = 2.dpToPxInt().toFloat()
    /**
     * Effect 1 insets its rectangle by this amount so the whole stroke falls inside the rect.
     */
    private val halfStroke = strokeWidth / 2f

    private var searchColor: Int = 0
    private var lunarColor: Int = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = this@ScheduleWeekShortcutView.strokeWidth
        style = Paint.Style.STROKE
    }

    init {
        loadColors()
    }

    private fun drawHighlight(canvas: Canvas) {
        val info = highlight ?: return
        val rect = info.rect
        val effectType = info.viewType
        val colorType = info.shortcutType

        // Type 0 uses the search colour and type 1 the lunar colour. Any other value keeps the
        // paint's previous colour.
        paint.color = when (colorType) {
            0 -> searchColor
            1 -> lunarColor
            else -> paint.color
        }

        when (effectType) {
            0 -> { // outline that grows and shrinks around the rect
                val baseAlpha = 255
                val frame = animFrame
                // The outline grows from 0 to 4px by frame 40, then shrinks back to 0 by frame 80.
                // Frames 20 and 60 both give 2px.
                val glow = (if (frame <= 40) frame.toFloat() else (80 - frame).toFloat()) * 0.1f
                // In the second phase the alpha fades from 255 at frame 40 to 0 at frame 80. Frame
                // 60 gives 127.
                val phaseTransition = if (frame >= 40 && animPhase == 1) {
                    (baseAlpha * ((40f - (frame - 40f)) / 40f)).toInt()
                } else baseAlpha
                paint.alpha = phaseTransition
                canvas.drawRect(
                    rect.left - glow,
                    rect.top - glow,
                    rect.right + glow,
                    rect.bottom + glow,
                    paint
                )
            }

            1 -> {
                // The alpha fades in to 255 at frame 40 and back out to 0 at frame 80. Frame 20
                // gives 127.
                val alpha = if (animFrame <= 40) (animFrame / 40f * 255).toInt() else (255 - ((animFrame - 40f) / 40f * 255)).toInt()
                paint.alpha = alpha

                canvas.drawRect(
                    rect.left + halfStroke,
                    rect.top + halfStroke,
                    rect.right - halfStroke,
                    rect.bottom - halfStroke,
                    paint
                )
            }
        }

        animFrame++
        val totalFrames = 40 * 2
        // After frame 80, phase 0 restarts at frame 0 and phase 1 clears the highlight. A full
        // invalidate then redraws the view. Otherwise only the rect's area is redrawn on the next
        // animation frame.
        if (animFrame > totalFrames) {
            if (animPhase < 1) {
                animFrame = 0
                animPhase++
            } else {
                clearHighlight()
            }
            invalidate()
        } else {
            postInvalidateOnAnimation(rect.left, rect.top, rect.right, rect.bottom)
        }
    }

    private fun clearHighlight() {
        highlight = null
        animFrame = 0
        animPhase = 0
    }

    private fun loadColors() {
        // A value of 1 picks shortcutSearch and shortcutLunar, and any other value picks the Dark
        // variants.
        if (getWidgetThemeFromPrefs(context) == 1) {
            searchColor = ResourcesCompat.getColor(resources, R.color.shortcutSearch, null)
            lunarColor = ResourcesCompat.getColor(resources, R.color.shortcutLunar, null)
        } else {
            searchColor = ResourcesCompat.getColor(resources, R.color.shortcutSearchDark, null)
            lunarColor = ResourcesCompat.getColor(resources, R.color.shortcutLunarDark, null)
        }
    }

    /**
     * Replaces any highlight already showing.
     */
    fun highlight(rect: Rect, colorType: Int, viewType: Int) {
        this.highlight = ShortcutInfoForWeekShortcutView(rect, colorType, viewType)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawHighlight(canvas)
    }
}
