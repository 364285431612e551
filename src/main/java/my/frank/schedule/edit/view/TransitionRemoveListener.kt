/*
 * Finishes removing a notification row after its disappearing animation. Only the end of a
 * DISAPPEARING transition clears the row's children, detaches it from the notification layout and
 * unregisters the listener. Any other transition type is ignored, so the listener stays registered
 * until that end arrives.
 */
package my.frank.schedule.edit.view

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import app.binding.ItemNotificationForEditBinding

class TransitionRemoveListener(
    private val binding: ItemNotificationForEditBinding,
    private val calendar: AddScheduleGoogleCalendar3
) : LayoutTransition.TransitionListener {
    override fun startTransition(transition: LayoutTransition?, container: ViewGroup?, view: View?, transitionType: Int) {}
    override fun endTransition(transition: LayoutTransition?, container: ViewGroup?, view: View?, transitionType: Int) {
        if (transitionType == LayoutTransition.DISAPPEARING) {
            (binding.root as ConstraintLayout).removeAllViews()
            calendar.binding.layoutNotification.removeView(binding.root)
            transition?.removeTransitionListener(this)
        }
    }
}
