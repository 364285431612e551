/*
 * Fills a canvas with opaque white, clipped so the top two corners are rounded. The radius is
 * given in dp and turned into pixels once, when the object is built.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import app.calendar3.dpToPxInt

class RoundedCornerClip(radiusDp: Int) {

    private val paint: Paint
    private val path: Path
    private var radius: Float? = null


    init {
        // The color -1 is 0xFFFFFFFF, which is opaque white.
        paint = Paint().apply { color = -1 }
        path = Path()
        setRadiusDp(radiusDp)
    }

    private fun setRadiusDp(dp: Int) {
        radius = dp.dpToPxInt().toFloat()
    }

    // Clips the top corners to the radius and fills the canvas with the paint
    fun draw(canvas: Canvas) {
        // save and restore keep the clip within this call, so the caller's later drawing is not
        // clipped.
        canvas.save()
        val cornerRadius = radius
        if (cornerRadius != null) {
            path.reset()
            // Holds x/y pairs for top-left, top-right, bottom-right and bottom-left; an 8px radius
            // gives round top corners and square bottom ones.
            val radii = floatArrayOf(
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                0f, 0f, 0f, 0f
            )
            path.addRoundRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), radii, Path.Direction.CW)
            canvas.clipPath(path)
        }
        canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint)
        canvas.restore()
    }


}
