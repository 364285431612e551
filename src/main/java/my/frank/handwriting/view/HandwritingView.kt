/*
 * Turns touch input into smoothed freehand strokes and keeps finished strokes so they can be
 * redrawn. A finger down starts the live path, and each move adds a quadratic curve that ends at
 * the midpoint of the last two points. A finger up copies the path into the list with the pen
 * color and width in effect at that moment. onDraw paints the saved strokes with their own
 * settings, then the live path with the current settings, using one shared Paint.
 */
package my.frank.handwriting.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.abs
import pathdraw.PathDrawInfo2

class HandwritingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Finished strokes in drawing order; later entries paint over earlier ones.
     */
    private val strokes = mutableListOf<PathDrawInfo2>() // 그려진 선들의 히스토리
    private val path = Path()
    /**
     * onDraw sets the width and color before every drawPath, so the initial 4f width and black
     * color here never reach the canvas.
     */
    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, android.R.color.black)
        isAntiAlias = true
        strokeWidth = 4f // 기본값, 나중에 변경 가능
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }

    // 펜 설정
    private var penWidth = 30f
    /**
     * Pen values are captured into a stroke only at finger-up; until then the live path follows
     * any change made through the setters.
     */
    private var penColor = Color.BLACK

    /**
     * The last touch point, used as the control point of the next curve segment.
     */
    private var lastX = 0f
    private var lastY = 0f

    companion object {
        const val MAX_HISTORY_SIZE = 8
    }

    fun setPenColor(color: Int) {
        penColor = color
    }

    fun setPenWidth(width: Float) {
        penWidth = width
    }

    private fun extendStroke(x: Float, y: Float) {
        val dx = abs(x - lastX)
        val dy = abs(y - lastY)

        // For a last point of (0,0) and a new point of (10,20), this draws a curve to (5,10) with
        // (0,0) as its control point.
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
        lastX = x
        lastY = y
    }

    private fun startStroke(x: Float, y: Float) {
        // Any path left unfinished by an earlier gesture is discarded here.
        path.reset()
        path.moveTo(x, y)
        lastX = x
        lastY = y
    }

    private fun endStroke() {
        // Without this line the stroke would stop at the last midpoint, (5,10) in the example
        // above, instead of at the real final point (10,20).
        path.lineTo(lastX, lastY) // 마지막 위치 보정
        // The path is copied because the live path is reset once the stroke is saved.
        addStroke(PathDrawInfo2(Path().apply { addPath(path) }, penColor, penWidth))
        path.reset()
    }


    //////////////////////////////////////////////////////////////////////////////
    //
    //
    //////////////////////////////////////////////////////////////////////////////

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        for (stroke in strokes) {
            paint.strokeWidth = stroke.getPenWidth()
            paint.color = stroke.getColor()
            canvas.drawPath(stroke.getPath(), paint)
        }

        paint.strokeWidth = penWidth
        paint.color = penColor

// 현재 그리고 있는 패스
        canvas.drawPath(path, paint)
    }

    // 터치 동작에 따라 선을 시작, 연장, 종료
    override fun onTouchEvent(event: android.view.MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        // Only the first pointer's coordinates are read; actions other than these three fall
        // through without a change.
        when (event.action) {
            android.view.MotionEvent.ACTION_DOWN -> {
                startStroke(x, y)
                invalidate()
            }

            android.view.MotionEvent.ACTION_MOVE -> {
                extendStroke(x, y)
                invalidate()
            }

            android.view.MotionEvent.ACTION_UP -> {
                endStroke()
                invalidate()
            }
        }
        // Returning true for the down event makes the view receive the move and up events of the
        // same gesture.
        return true
    }

    private fun addStroke(stroke: PathDrawInfo2) {
        strokes.add(stroke)
    }
}
