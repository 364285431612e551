/*
 * Keeps a view's top and bottom margins equal to the system bar insets, with the keyboard height
 * added to the bottom. attach installs an insets listener on every API level. From API 30 it also
 * installs an animation callback that moves the bottom margin each frame while the keyboard
 * slides. Both handlers share topInset and bottomInset, so the callback reuses the top value last
 * stored by the listener. The view's layoutParams must be MarginLayoutParams, or the cast throws.
 */
package app.calendar3

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsAnimation
import androidx.annotation.RequiresApi
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

class WindowInsetsMargins {

    private var topInset: Int = 0
    private var bottomInset: Int = 0

    // ---------------- Animation callback ----------------

    @RequiresApi(Build.VERSION_CODES.R)
    private fun setInsetAnimationCallback(view: View) {

        // DISPATCH_MODE_STOP keeps the animation from being dispatched to this view's children.
        val callback = object : WindowInsetsAnimation.Callback(WindowInsetsAnimation.Callback.DISPATCH_MODE_STOP) {
            override fun onProgress(
                insets: WindowInsets,
                animations: MutableList<WindowInsetsAnimation>
            ): WindowInsets {
                // With an ime bottom of 700 and a bar bottom of 48, the margin becomes 748, and it
                // falls to 48 as the keyboard closes.
                bottomInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom +
                        insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

                val lp = view.layoutParams as ViewGroup.MarginLayoutParams
                lp.setMargins(lp.leftMargin, topInset, lp.rightMargin, bottomInset)
                // Assigning layoutParams again requests a layout, so the changed margin takes
                // effect.
                view.layoutParams = lp

                // The insets go back unchanged, so other handlers still receive them.
                return insets
            }
        }

        view.setWindowInsetsAnimationCallback(callback)
    }

    // ---------------- Listener ----------------

    private fun applyInsetsListener(view: View) {

        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->

            run {
                // Insets are read on every pass. The bottom value includes the keyboard height, as
                // in the animation callback, so a pass does not reset a keyboard margin.
                topInset = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                ).top

                bottomInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom +
                        insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                ).bottom
            }

            val lp = view.layoutParams as ViewGroup.MarginLayoutParams
            lp.setMargins(lp.leftMargin, topInset, lp.rightMargin, bottomInset)
            view.layoutParams = lp

            insets
        }
    }

    fun attach(root: View) {
        applyInsetsListener(root)
        // setWindowInsetsAnimationCallback needs API 30, so older versions get only the listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setInsetAnimationCallback(root)
        }
    }

    // ---------------- Window bootstrap ----------------

    fun configureWindow(window: Window) {
        // From API 30 the window draws behind the system bars, and these margins keep content
        // clear. Below API 30 the system fits the content itself.
        WindowCompat.setDecorFitsSystemWindows(
            window,
            Build.VERSION.SDK_INT < Build.VERSION_CODES.R
        )
    }
}
