/*
 * Takes a guest row's root view out of the calendar container once its disappearing transition
 * ends, and can chain a focus move afterwards.
 */
package my.frank.schedule.edit.view

import my.lab.AddScheduleForGoogleCalendarLab

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup
import app.binding.GuestItemBinding

class RemoveRootTransitionListener(
	private val shouldFocusAfter:Boolean,
	private val calendar:AddScheduleForGoogleCalendarLab,
	private val guestBinding:GuestItemBinding
) : LayoutTransition.TransitionListener
{
	override fun startTransition(
		transition: LayoutTransition?,
		container: ViewGroup?,
		view: View?,
		transitionType: Int
	){}

	override fun endTransition(
		transition: LayoutTransition?,
		container: ViewGroup?,
		view: View?,
		transitionType: Int
	)
	{
		// Only the end of a disappearing transition acts; other types are ignored and this
		// listener stays registered.
		if (transitionType == LayoutTransition.DISAPPEARING)
		{
			val listener = FocusAfterTransitionListener(calendar)
			if (shouldFocusAfter)
			{
				// The focus listener is added before removeView, so it runs on the next transition
				// end the container reports.
				calendar.binding.container.layoutTransition
					.addTransitionListener(listener)
			}
			guestBinding.root.removeAllViews()
			calendar.binding.container
				.removeView(guestBinding.root)
			calendar.binding.container.layoutTransition.removeTransitionListener(this)
		}
	}
}
