/*
 * One-shot layout transition listener for a guest item: when a transition ends, it unregisters
 * itself, makes the item's row visible and tells the screen that the item is shown. Removing
 * itself first keeps later transitions on the same container from repeating this.
 */
package my.frank.schedule.edit.view

import my.lab.AddScheduleForGoogleCalendarLab

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup

import app.binding.GuestItemBinding

class TransitionEndShowListener(
    private val binding: GuestItemBinding,
    private val calendar: AddScheduleForGoogleCalendarLab
) : LayoutTransition.TransitionListener {
    override fun startTransition(transition: LayoutTransition?, container: ViewGroup?, view: View?, transitionType: Int) {}
    override fun endTransition(transition: LayoutTransition?, container: ViewGroup?, view: View?, transitionType: Int) {
        transition?.removeTransitionListener(this)
        binding.root.visibility = View.VISIBLE
        calendar.onGuestItemShown()
    }
}
