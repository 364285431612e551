/*
 * Drives this MotionLayout's transition progress from the slide offset of its DrawerLayout parent.
 * It registers itself as a drawer listener while attached and removes itself on detach. It also
 * makes the parent's scrim transparent and its drawer elevation zero.
 */
package my.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.drawerlayout.widget.DrawerLayout

class DrawerContentMotionLayout(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
	MotionLayout(context, attrs, defStyleAttr), DrawerLayout.DrawerListener
{
	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		(parent as? DrawerLayout)?.run {
			addDrawerListener(this@DrawerContentMotionLayout)
			setScrimColor(Color.TRANSPARENT)
			setDrawerElevation(0f)
		}
	}

	override fun onDetachedFromWindow() {
		(parent as? DrawerLayout)?.removeDrawerListener(this)
		super.onDetachedFromWindow()
	}

	override fun onDrawerOpened(drawerView: View) { }
	override fun onDrawerClosed(drawerView: View) { }
	override fun onDrawerStateChanged(newState: Int) { }

	override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
		// slideOffset runs from 0 when closed to 1 when open, so a half-open drawer sets progress
		// to 0.5.
		progress = slideOffset
	}
}
