package app.calendar3

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import java.util.Locale

/**
 * The colour split for drawing with an image alpha: first the alpha (0-255) of the colour at
 * opacityPercent (0-100) of its own alpha, second its RGB as "#rrggbb" (for Color.parseColor).
 * An opaque colour at 50 gives (127, "#rrggbb").
 */
fun colorWithAlphaHexPair(color: Int, opacityPercent: Int): Pair<Int, String> {
    val alpha = (Color.alpha(color) * opacityPercent / 100f).toInt().coerceIn(0, 255)
    return alpha to String.format(Locale.US, "#%06X", color and 0xFFFFFF)
}

/**
 * Lays the view out at width x height pixels (it need not be attached to a window) and draws it
 * into a new ARGB_8888 bitmap of that size.
 */
fun View.captureViewBitmap(width: Int, height: Int): Bitmap {
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, width, height)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    draw(Canvas(bitmap))
    return bitmap
}
