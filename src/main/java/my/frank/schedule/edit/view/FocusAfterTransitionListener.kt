/*
 * One-shot listener: when any transition on the container ends, it moves focus to the calendar's
 * focus view and then unregisters itself, so later transitions leave focus alone.
 */
package my.frank.schedule.edit.view

import my.lab.AddScheduleForGoogleCalendarLab

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup

internal class FocusAfterTransitionListener(
	private val calendar:AddScheduleForGoogleCalendarLab
) : LayoutTransition.TransitionListener
{
	override fun startTransition(
		transition: LayoutTransition?,
		container: ViewGroup?,
		view: View?,
		transitionType: Int
	)
	{
	}

	override fun endTransition(
		transition: LayoutTransition?,
		container: ViewGroup?,
		view: View?,
		transitionType: Int
	)
	{
		calendar.binding.focusView.requestFocus()
		calendar.binding.container.layoutTransition
			.removeTransitionListener(this)
	}
}
