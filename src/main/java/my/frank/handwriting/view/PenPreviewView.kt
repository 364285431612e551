/*
 * Draws one sine wave across the view's width as a sample of the chosen pen thickness. The wave is
 * rebuilt only when the size changes, and setThickness only changes the paint width and redraws.
 */
package my.frank.handwriting.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.sin

class PenPreviewView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = 10f
    }

    private val wavePath = Path()

    private var amplitude = 50f
    private var frequency = 1f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateWavePath(w, h)
    }

    private fun updateWavePath(width: Int, height: Int) {
        val middleY = height / 2f
        wavePath.reset()
        wavePath.moveTo(0f, middleY)
        for (x in 0 until width) {
            // With frequency 1 the wave spans one full period; for a width of 200, x 50 gives
            // sin(π/2) = 1, so y is 50 below the middle line.
            val y = middleY + amplitude * sin(frequency * x * (2 * Math.PI / width))
            wavePath.lineTo(x.toFloat(), y.toFloat())
        }
    }

    fun setThickness(thickness: Float) {
        // Only the width changes; the preview stays black whichever pen color is picked.
        paint.strokeWidth = thickness
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(wavePath, paint)
    }
}
