/*
 * Sets up the drawable and the margin value once, during construction, from the style resource
 * passed in; callers can read layoutMargins but not set it.
 */
package app.tooltip

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import res.Styleable

/** An image view that shows a [TooltipDrawable] in the given style. */
class TooltipOverlayView(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int,
    style: Int
) : AppCompatImageView( context, attributeSet, defStyleAttr ) {
    var layoutMargins: Int = 0
        private set

    init {
        applyStyle(context, style)
    }

    private fun applyStyle(context: Context, style: Int) {
        setImageDrawable(TooltipDrawable(context, style))
        val array = context.theme.obtainStyledAttributes(style, Styleable.TooltipOverlay)
        // Reads the first TooltipOverlay attribute as pixels, 0 when the style omits it; the array
        // is recycled once reading is done.
        layoutMargins = array.getDimensionPixelSize(0, 0)
        array.recycle()
    }
}
