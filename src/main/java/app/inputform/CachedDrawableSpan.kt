/*
 * Draws an image span whose drawable comes through a weak-reference cache. The image is shifted
 * vertically so its middle lines up with the middle of the text, and the span reports the text's
 * own font metrics, so the image does not change the line height.
 */
package app.inputform

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import app.log.Logger
import java.lang.ref.WeakReference

class CachedDrawableSpan(drawable: Drawable) : ImageSpan(drawable) {
    private var drawableRef: WeakReference<Drawable>? = null

    /**
     * Returns the cached drawable while the weak reference still holds it, otherwise fetches it
     * from ImageSpan and caches it again; a null result is treated as zero size by both callers.
     */
    private fun resolveDrawable(): Drawable? {
        // Get a strong reference if still available
        var drawable = drawableRef?.get()
        if (drawable == null) {
            drawable = super.getDrawable()
            drawableRef = WeakReference(drawable)
        }
        return drawable
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val drawable = resolveDrawable()
        // The save and restore bracket the translation so that it doesn't shift later drawing on
        // this canvas.
        canvas.save()
        val imageHeightDrawable = drawable?.intrinsicHeight ?: 0
        val lineCenterY = bottom - (drawable?.bounds?.bottom ?: 0)
        val framworkOffset = 3f
        // Half the gap between the image height and the text height (descent minus ascent, where
        // ascent is negative) centers the image on the text. Example: bottom 100, bounds bottom
        // 40, height 40, ascent -30 and descent 10 give 60 + 0 = 60, which becomes 63 with the 3
        // px offset.
        val adjustedRefCenterY =
            lineCenterY + ((imageHeightDrawable - paint.fontMetrics.descent + paint.fontMetrics.ascent) / 2)
        val transY = adjustedRefCenterY + framworkOffset
        Logger.tag("dgwetwetw").info(
            "paint.fontMetrics.leading: ${paint.fontMetrics.leading}" +
                    " bottom: ${bottom}" +
                    " drawableBottom: ${(drawable?.bounds?.run { this.bottom } ?: 0)}" +
                    " (drawableHeight): $imageHeightDrawable" +
                    " fontDescent: ${paint.fontMetrics.descent}" +
                    " fontAscent: ${paint.fontMetrics.ascent}" +
                    " transY: ${adjustedRefCenterY}" +
                    " y: $y" +
                    " density: ${canvas.density}"
        )

        canvas.translate(
            /* dx = */ x,
            /* dy = */ transY
        )

        drawable?.draw(canvas)

        canvas.restore()
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val drawable = resolveDrawable()
        val rect = drawable?.bounds
        // Copying the paint's metrics keeps the line height as the text alone sets it; the
        // returned width is the bounds' right edge, or 0 without a drawable.
        if (fm != null) {
            val pfm = paint.fontMetricsInt
            fm.ascent = pfm.ascent
            fm.descent = pfm.descent
            fm.top = pfm.top
            fm.bottom = pfm.bottom
        }
        return rect?.right ?: 0
    }
}
