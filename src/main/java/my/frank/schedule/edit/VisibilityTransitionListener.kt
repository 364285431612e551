/*
 * Makes the add-schedule root visible once a LayoutTransition ends. The listener unregisters
 * itself on that first end callback, so later transitions on the same container do not call it
 * again.
 */
package my.frank.schedule.edit

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup
import databinding.AddScheduleBinding

class VisibilityTransitionListener(private val binding: AddScheduleBinding) : LayoutTransition.TransitionListener {
    override fun startTransition(transition: LayoutTransition?, container: ViewGroup?, view: View?, transitionType: Int) {}

    override fun endTransition(transition: LayoutTransition?, container: ViewGroup?, view: View?, transitionType: Int) {
        transition?.removeTransitionListener(this)
        binding.root.visibility = View.VISIBLE
    }
}
