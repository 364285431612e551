package app.dorrofen

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.DayListEventBinding
import app.calendar3.startBackgroundTask
import app.drive.upload.AttendeeContactHelper
import my.frank.schedule.dayList.model.ItemDailyEvent

class DayEventViewHolder {

    /**
     * Saves the event's priority, id, begin time and checked state, then starts the background
     * task.
     */
    fun saveEventJob(info: ItemDailyEvent) {
        updateEventDb(getTimeFormatTypeOf(), info.priority, info.eventId, info.begin, info.isChecked)
        startBackgroundTask(getContextOf())
    }

    /**
     * Usable wherever a no-argument factory is expected. Each call returns a new
     * AttendeeContactHelper.
     */
    object ModelFactory : Function0<AttendeeContactHelper>{
        override fun invoke() = AttendeeContactHelper()
    }

    class AnimationEndListener(val holder: DayEventViewHolder) : Animation.AnimationListener{
        override fun onAnimationStart(animation: Animation?) {}

        /**
         * Notifies the end of the animation. This callback is not invoked
         * for animations with repeat count set to INFINITE.
         *
         * @param animation The animation which reached its end.
         */
        override fun onAnimationEnd(animation: Animation?) {
            holder.refreshAdapterItem(null)
        }

        /**
         * Notifies the repetition of the animation.
         *
         * @param animation The animation which was repeated.
         */
        override fun onAnimationRepeat(animation: Animation?) {}

    }

    /**
     * Grows the row from startHeight by heightDelta. During the first half, the colour bar widens
     * from startWidth to the layout's measured width and the collapsed views fade out. During the
     * second half, the expanded views fade in.
     */
    class ExpandAnimation(
        val layout: ConstraintLayout,
        val startHeight: Int,
        val heightDelta: Int,
        val binding: DayListEventBinding,
        val hideOnEnd: Boolean,
        val startWidth: Int,
    ):Animation(){

        override fun willChangeBounds(): Boolean {
            // Returns true because layout params change on every frame.
            return true
        }

        override fun applyTransformation(
            interpolatedTime: Float, t: Transformation,
        ) {
            val lp = layout.layoutParams
            lp.height =
                if (interpolatedTime == 1f) {
                    // The last frame uses WRAP_CONTENT, so the final height follows the content
                    // rather than the computed target. For example, startHeight 100 and
                    // heightDelta 60 give 130 at time 0.5.
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    startHeight + (heightDelta * interpolatedTime).toInt()
                }

            // First half fades out the collapsed views, second half fades in the expanded ones
            var t1 = 2 * interpolatedTime
            // For example, time 0.25 gives t1 0.5 and t2 0. Time 0.75 gives t1 1 and t2 0.5.
            if (t1 > 1) t1 = 1f

            var t2 = (interpolatedTime - 0.5f) * 2
            if (t2 < 0) t2 = 0f

            // Once the first half is over, final values are set exactly instead of interpolated.
            // Depending on hideOnEnd, locationImage either keeps its space (INVISIBLE) or releases
            // it (GONE).
            if (t1 == 1f) {
                binding.eventColorView.layoutParams.width = layout.getMeasuredWidth()
                binding.expandTitleText.setAlpha(0f)
                binding.titleText.setAlpha(0f)
                binding.summaryText.setAlpha(0f)
                binding.checkBox.setAlpha(0f)
                binding.locationImage.setAlpha(0f)
                binding.locationImage.setVisibility(if (hideOnEnd) View.INVISIBLE else View.GONE)
            } else {
                // For example, startWidth 10, measured width 110 and t1 0.5 give 60.
                binding.eventColorView.layoutParams.width =
                    (startWidth + (layout.getMeasuredWidth() - startWidth) * t1).toInt()
                val fadeOut = 1 - t1
                binding.expandTitleText.setAlpha(fadeOut)
                binding.titleText.setAlpha(fadeOut)
                binding.summaryText.setAlpha(fadeOut)
                binding.checkBox.setAlpha(fadeOut)
                binding.locationImage.setAlpha(fadeOut)
            }
            if (t2 == 1f) {
                binding.priorityText.setAlpha(1f)
                binding.expandSummaryText.setAlpha(1f)
                binding.expandPriorityText.setAlpha(1f)
                binding.expandCheckBox.setAlpha(1f)
            } else {
                binding.priorityText.setAlpha(t2)
                binding.expandSummaryText.setAlpha(t2)
                binding.expandPriorityText.setAlpha(t2)
                binding.expandCheckBox.setAlpha(t2)
            }

            // Editing layoutParams fields in place does not schedule a layout pass. These requests
            // make the new sizes take effect on this frame.
            binding.eventColorView.requestLayout()
            binding.titleText.requestLayout()
            binding.expandTitleText.requestLayout()
            binding.summaryText.requestLayout()
            binding.checkBox.requestLayout()
            binding.expandSummaryText.requestLayout()
            binding.priorityText.requestLayout()
            binding.expandPriorityText.requestLayout()
            binding.expandCheckBox.requestLayout()

            layout.requestLayout()
        }
    }

    /**
     * Reverses the expansion. The root shrinks from expandedHeight to collapsedHeight, and layout
     * is hidden on the last frame. Expanded views fade out in the first half and collapsed views
     * fade in during the second.
     */
    class CollapseAnimation(val layout: ConstraintLayout,
                            val binding: DayListEventBinding,
                            val collapsedHeight: Int,
                            val expandedHeight:Int,
                            val collapsedWidth: Int,
                            val showDetails: Boolean,
                            val fullWidth:Int,
                            val startAlpha:Float
    ):Animation(){
        override fun willChangeBounds(): Boolean {
            return true
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            if (interpolatedTime == 1f) {
                layout.setVisibility(View.GONE)
                binding.root.layoutParams.height = collapsedHeight
            } else {
                binding.root.layoutParams.height =
                    expandedHeight - ((expandedHeight - collapsedHeight) * interpolatedTime).toInt()
                binding.root.requestLayout()
            }

            var t1 = 2 * interpolatedTime
            if (t1 > 1) t1 = 1f

            var t2 = (interpolatedTime - 0.5f) * 2
            if (t2 < 0) t2 = 0f

            if (t1 == 1f) {
                binding.eventColorView.layoutParams.width = collapsedWidth
                binding.priorityText.setAlpha(0f)
                binding.expandSummaryText.setAlpha(0f)
                binding.expandPriorityText.setAlpha(0f)
                binding.expandCheckBox.setAlpha(0f)
                binding.expandCheckBox.visibility = View.INVISIBLE
                if (showDetails) binding.locationImage.visibility = View.VISIBLE
            } else {
                // For example, fullWidth 300, collapsedWidth 20 and t1 0.5 give 140. At t1 1 the
                // width becomes collapsedWidth.
                binding.eventColorView.layoutParams.width =
                    ((fullWidth - collapsedWidth) * (1 - t1)).toInt()
                // The fade starts from startAlpha rather than 1. For example, startAlpha 0.8 at t1
                // 0.5 gives 0.4.
                binding.priorityText.setAlpha(startAlpha * (1 - t1))
                binding.expandSummaryText.setAlpha(startAlpha * (1 - t1))
                binding.expandPriorityText.setAlpha(startAlpha * (1 - t1))
                binding.expandCheckBox.setAlpha(startAlpha * (1 - t1))
            }

            if (t2 == 1f) {
                binding.expandTitleText.setAlpha(1f)
                binding.titleText.setAlpha(1f)
                binding.summaryText.setAlpha(1f)
                binding.checkBox.setAlpha(1f)
                binding.locationImage.setAlpha(1f)
            } else {
                binding.expandTitleText.setAlpha(t2)
                binding.titleText.setAlpha(t2)
                binding.summaryText.setAlpha(t2)
                binding.checkBox.setAlpha(t2)
                binding.locationImage.setAlpha(t2)
            }

            binding.eventColorView.requestLayout()
            binding.titleText.requestLayout()
            binding.expandTitleText.requestLayout()
            binding.summaryText.requestLayout()
            binding.checkBox.requestLayout()
            binding.expandSummaryText.requestLayout()
            binding.priorityText.requestLayout()
            binding.expandPriorityText.requestLayout()
            binding.expandCheckBox.requestLayout()
        }

    }

}
