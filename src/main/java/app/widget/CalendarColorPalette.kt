package app.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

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
    /** An alpha (0-255) scaled by an opacity in percent (0-100): alpha 255 at 50 gives 127. */
    fun alphaWithOpacity(alpha: Int, opacity: Int): Int = (alpha * opacity / 100).coerceIn(0, 255)

    /** The colour with full alpha; its own translucency is applied apart, through setAlpha. */
    fun opaqueColor(color: Int): Int = Color.rgb(Color.red(color), Color.green(color), Color.blue(color))

    /** The colour with its own alpha scaled by an opacity in percent (0-100). */
    fun colorWithOpacity(color: Int, opacity: Int): Int =
        Color.argb(alphaWithOpacity(Color.alpha(color), opacity), Color.red(color), Color.green(color), Color.blue(color))

    fun applyOpacity(color: Int, opacity: Int): Int = colorWithOpacity(color, opacity)

    /**
     * The title led by its rank's mark, the mark coloured by rank (A to F take the six colours in
     * order, S the anniversary colour colorSunday) at the given opacity; a row without such a rank
     * gets the plain title.
     */
    fun styleTitle(rank: String?, title: String?, colorA: Int, colorB: Int, colorC: Int, colorD: Int, colorE: Int,
                   colorF: Int, colorS: Int, opacity: Int): CharSequence {
        val color = when (rank) {
            "A" -> colorA
            "B" -> colorB
            "C" -> colorC
            "D" -> colorD
            "E" -> colorE
            "F" -> colorF
            "S" -> colorS
            else -> return title ?: ""
        }
        val text = SpannableString(rank + " " + (title ?: ""))
        text.setSpan(ForegroundColorSpan(colorWithOpacity(color, opacity)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }
    /**
     * The drawable drawn at its intrinsic size into a bitmap, tinted with tintColor over its own
     * shape (SRC_ATOP) and drawn at alpha; null for a null drawable.
     */
    fun tintIcon(drawable: Drawable?, tintColor: Int, alpha: Int): Bitmap? {
        if (drawable == null) return null
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(tintColor, BlendModeCompat.SRC_ATOP)
        drawable.alpha = alpha
        drawable.draw(canvas)
        return bitmap
    }
}
