package app.inputform

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

class FadePageTransformer : ViewPager2.PageTransformer {
    /**
     * A page half a width off-centre (position ±0.5) is drawn at alpha 0.5.
     */
    override fun transformPage(view: View, position: Float) {
        // Fade out as the page moves away
        view.alpha = 1 - abs(position)
    }
}
