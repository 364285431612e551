package widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.TypedValue
import android.view.View

/**
 * The title background of the yearly and monthly widgets: a white rectangle whose top corners are rounded by
 * the widget's corner radius (dp). The renderer tints it with the header colour and sets its alpha
 * on the image it is drawn into.
 */
open class ThemeColor(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var cornerRadius = 0f

    fun setColorAndAttribute(cornerRadiusDp: Int) {
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            cornerRadiusDp.toFloat(), resources.displayMetrics)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val r = cornerRadius
        val path = Path().apply {
            addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()),
                floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f), Path.Direction.CW)
        }
        canvas.drawPath(path, paint)
    }
}
