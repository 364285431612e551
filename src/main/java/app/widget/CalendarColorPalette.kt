package app.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/** Builds the drawables that show a colour in the widget settings. */
class CalendarColorPalette {

    /**
     * A round swatch filled with color, with a thin grey outline so a white or transparent colour
     * still shows its edge.
     */
    fun createDrawable(context: Context, color: Int): Drawable {
        val density = context.resources.displayMetrics.density
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
            setStroke(Math.round(density), Color.GRAY)
        }
    }
}
