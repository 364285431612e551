/*
 * One-shot listener that reveals a notification row when its layout transition ends. It
 * unregisters itself first, so later transitions in the same container leave the row alone.
 */
package my.frank.schedule.edit.view

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup

import app.binding.ItemNotificationForEditBinding

class TransitionShowListener(
    private val binding: ItemNotificationForEditBinding
) : LayoutTransition.TransitionListener {
    override fun startTransition(transition: LayoutTransition?, container: ViewGroup?, view: View?, transitionType: Int) {}
    override fun endTransition(transition: LayoutTransition?, container: ViewGroup?, view: View?, transitionType: Int) {
        transition?.removeTransitionListener(this)
        binding.root.visibility = View.VISIBLE
    }
}
