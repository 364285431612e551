package app.calendar3

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup.LayoutParams
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.Transformation
import android.view.animation.TranslateAnimation
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import app.util.ColorUtils
import my.Frank.R
import java.util.Calendar
import kotlin.math.abs

/**
 * Factory for UI animations used in the app. Each method
 * configures and starts an appropriate [Animation] or [ValueAnimator] on
 * the supplied view.
 */
class AnimationHelper {

  // ---- date / time swap ---------------------------------------------------

  /**
   * Animates a [TextView] while its date or time text is replaced
   * ([value] 0 = date, 1 = time).
   * An [AnimationSet] of fade-out + slide-out is applied to [view]; once it
   * finishes, [DateTimeSwitchListener] swaps the text and applies a
   * fade-in + slide-in counter-animation.
   */
  fun animateTextSwap(
    view: TextView?,
    calendar: Calendar,
    value: Int,
    year: Int,
    month: Int,
    day: Int,
    hour: Int,
    minute: Int,
    animDistance: Int,
    animDuration: Int
  ) {
    // A null view makes the whole swap a no-op, and the calendar is not updated either.
    view ?: return
    val context = view.context

    // Start animation applied to the desired TextView
    val animationSet = AnimationSet(true)
    val startAnimation = AlphaAnimation(1F, 0F)
    // The outgoing text slides right by animDistance px while fading out. The listener then brings
    // the new text in from -animDistance, so it moves through from left to right.
    val startAnimation2 = TranslateAnimation(0F, animDistance.toFloat(), 0F, 0F)
    animationSet.addAnimation(startAnimation)
    animationSet.addAnimation(startAnimation2)
    // The duration set on the AnimationSet applies to both children. The reveal half uses the same
    // duration, so a full swap takes twice animDuration.
    animationSet.duration = animDuration.toLong()

    // Finish animation applied to the final TextView
    animationSet.setAnimationListener(
      DateTimeSwitchListener(
        animDistance,
        animDuration,
        value,
        view,
        view,
        year,
        month,
        day,
        calendar,
        context,
        hour,
        minute
      )
    )

    // Start the animation sequence
    view.startAnimation(animationSet)
  }

  // ---- colour transitions -------------------------------------------------

  /** Smooth RGB transition of a [View]'s background colour over 150 ms. */
  fun animateBackgroundColor(view: View, from: Int, to: Int) {
    val animation: Animation = ColorFadeAnimation(view, from, to)
    animation.duration = 150
    view.startAnimation(animation)
  }

  /** Smooth colour-filter transition of an [ImageView]'s tint over 150 ms. */
  fun animateImageTint(image: ImageView, from: Int, to: Int) {
    val animation: Animation = TintFadeAnimation(image, from, to)
    animation.duration = 150
    image.startAnimation(animation)
  }

  /** Adjusts saturation of an [ImageView] via a [ColorMatrix] animation. */
  fun animateSaturation(image: ImageView, value: Int) {
    // SaturationAnimation receives 1 - value. With value 0 the image fades from full colour
    // (saturation 1) to grey (0); with value 1 it goes from grey back to full colour.
    val animation: Animation = SaturationAnimation(1 - value, image)
    animation.duration = 150
    image.startAnimation(animation)
  }

  /** Smooth RGB transition of the status bar colour over 150 ms. */
  fun animateStatusBarColor(window: Window, from: Int, to: Int) {
    // ofArgb interpolates each ARGB channel separately, and its animated values are Int colours.
    val colorAnimation = ValueAnimator.ofArgb(from, to)
    colorAnimation.addUpdateListener { animator -> updateStatusBarColor(window, animator) }
    colorAnimation.duration = 150
    colorAnimation.start()
  }

  /** Colour transition of one or more [Drawable]s and a text colour simultaneously. */
  fun animateDrawableAndTextColor(
    textStartColor: Int,
    textEndColor: Int,
    drawableStartColor: Int,
    drawableEndColor: Int,
    textView: TextView,
    vararg drawables: Drawable?
  ) {
    val animation: Animation =
      DrawableTextColorAnimation(
        drawables,
        drawableStartColor,
        drawableEndColor,
        textView,
        textStartColor,
        textEndColor
      )
    animation.duration = 150
    textView.startAnimation(animation)
  }

  /** Smooth colour transition of a [TextView]'s text colour over 150 ms. */
  fun animateTextColor(textView: TextView, from: Int, to: Int) {
    val animation: Animation = TextColorAnimation(textView, from, to)
    animation.duration = 150
    textView.startAnimation(animation)
  }

  /** Smooth tint transition of a [CheckBox] button over 150 ms. */
  fun animateCheckBoxTint(
    context: Context,
    checkBox: CheckBox,
    fromColor: Int,
    toColor: Int
  ) {
    val typedValue = TypedValue()
    val typedArray =
      context.obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.colorControlNormal))
    // This falls back to 0 when colorControlNormal does not resolve. That colour stays the
    // unchecked tint for the whole animation.
    val from = typedArray.getColor(0, 0)
    // The colour is copied out before the TypedArray is recycled.
    typedArray.recycle()
    val animation: Animation = CheckBoxTintAnimation(from, fromColor, toColor, checkBox)
    animation.duration = 150
    checkBox.startAnimation(animation)
  }

  // ---- erase / expand animations -----------------------------------------

  /** Collapses [view] until only [singleLineTextView] is visible. */
  fun animateSingleLineExpand(
    view: View,
    animationOption: Int,
    animationDuration: Double,
    singleLineTextView: View,
    animationListener: AnimationListener?
  ) {
    // The height is captured before the animation starts rewriting layoutParams.height.
    val origHeight = view.measuredHeight
    val a: Animation = ShrinkToViewAnimation(view, singleLineTextView, origHeight)
    if (animationListener != null) {
      a.setAnimationListener(animationListener)
    }
    if (animationOption == 1) {
      // Duration proportional to the height in dp, at least 180 ms
      var speed = ((origHeight / view.context.resources.displayMetrics.density) * animationDuration).toInt().toDouble()
      if (speed > 0 && speed < 180) speed = 180.0 else if (speed < 0) speed = 0.0
      a.duration = speed.toLong()
    } else {
      // Fixed duration
      a.duration = animationDuration.toInt().toLong()
    }
    view.startAnimation(a)
  }

  /** Shrinks and fades [view] out, then sets visibility to [View.GONE]. */
  fun animateCollapse(
    view: View,
    animationOption: Int,
    animationDuration: Double,
    animationListener: AnimationListener?
  ) {
    val origHeight = view.measuredHeight
    val a: Animation = CollapseFadeAnimation(view, origHeight)
    if (animationListener != null) {
      a.setAnimationListener(animationListener)
    }
    if (animationOption == 1) {
      // Duration proportional to the height in dp
      val speed = ((origHeight / view.context.resources.displayMetrics.density) * animationDuration).toInt()
      a.duration = speed.toLong()
    } else {
      // Fixed duration
      a.duration = animationDuration.toInt().toLong()
    }
    a.setInterpolator(DecelerateInterpolator())
    view.startAnimation(a)
  }

  /** Expands [view] from the height of [eraseView]; hides [eraseView] once expansion completes. */
  fun animateEraseExpand(
    view: View,
    animationOption: Int,
    animationDuration: Double,
    eraseView: View,
    animationListener: AnimationListener?
  ) {
    val parent = view.parent as View
    // This measures the natural height at the parent's content width with unbounded height,
    // whatever layoutParams.height currently is.
    view.measure(
      MeasureSpec.makeMeasureSpec(
        parent.measuredWidth - parent.paddingStart - parent.paddingEnd,
        MeasureSpec.AT_MOST
      ),
      MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
    )
    // targetHeight is only the growth beyond eraseView. The animation starts at eraseView's height
    // and ends at the full measured height.
    val targetHeight = view.measuredHeight - eraseView.measuredHeight
    // The height is set before the view becomes visible, so the first drawn frame is at
    // eraseView's height rather than the full height.
    view.layoutParams.height = eraseView.measuredHeight
    view.visibility = View.VISIBLE
    eraseView.alpha = 0F
    val a: Animation = ExpandHideAnimation(view, eraseView, targetHeight)
    if (animationListener != null) {
      a.setAnimationListener(animationListener)
    }
    if (animationOption == 1) {
      // Duration proportional to the height in dp, at least 180 ms
      var speed = ((targetHeight / view.context.resources.displayMetrics.density) * animationDuration).toInt().toDouble()
      if (speed > 0 && speed < 180) speed = 180.0 else if (speed < 0) speed = 0.0
      a.duration = speed.toLong()
    } else {
      // Fixed duration
      a.duration = animationDuration.toInt().toLong()
    }
    view.startAnimation(a)
  }

  /** Expands [view] with a fade-in. */
  fun animateExpand(
    view: View,
    animationOption: Int,
    animationDuration: Double,
    overrideAnimationListener: AnimationListener?
  ) {
    val parent = view.parent as View
    view.measure(
      MeasureSpec.makeMeasureSpec(
        parent.measuredWidth - parent.paddingStart - parent.paddingEnd,
        MeasureSpec.AT_MOST
      ),
      MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
    )
    val targetHeight = view.measuredHeight
    // The view starts at zero height and fully transparent, so switching to VISIBLE does not show
    // the full content at once.
    view.layoutParams.height = 0
    view.visibility = View.VISIBLE
    view.alpha = 0F
    val a: Animation = ExpandFadeAnimation(view, targetHeight)
    if (overrideAnimationListener != null) {
      a.setAnimationListener(overrideAnimationListener)
    }
    if (animationOption == 1) {
      // Duration proportional to the height in dp
      val speed = ((targetHeight / view.context.resources.displayMetrics.density) * animationDuration).toInt()
      a.duration = speed.toLong()
    } else {
      // Fixed duration
      a.duration = animationDuration.toInt().toLong()
    }
    a.setInterpolator(DecelerateInterpolator())
    view.startAnimation(a)
  }

  // ---- private animation classes ------------------------------------------

  /**
   * Swaps text after the first part of a date/time animation completes and starts
   * a second "reveal" animation (fade-in + slide-in).
   */
  private class DateTimeSwitchListener(
    private val animDistance: Int,
    private val animDuration: Int,
    private val value: Int,
    private val view: TextView?,
    private val textView: TextView,
    private val year: Int,
    private val month: Int,
    private val day: Int,
    private val calendar: Calendar,
    private val context: Context,
    private val hour: Int,
    private val minute: Int
  ) : AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
      // Finish animation applied to the final TextView
      val animationSet = AnimationSet(true)
      val finishAnimation = AlphaAnimation(0F, 1F)
      // The new text enters from the side opposite the exit slide and ends at the original
      // position.
      val finishAnimation2 =
        TranslateAnimation(-animDistance.toFloat(), 0F, 0F, 0F)
      animationSet.addAnimation(finishAnimation)
      animationSet.addAnimation(finishAnimation2)
      animationSet.duration = animDuration.toLong()
      // Any value other than 0 or 1 still plays the reveal but leaves the text and the calendar
      // unchanged.
      when (value) {
        // Date
        0 -> {
          // Calendar months are 0-based; the formatter is given month + 1.
          view?.text = DateTextFormatter(context).formatDateWithWeek(year, month + 1, day)
          // This is the operator form of Calendar.set(year, month, day); the hour and minute
          // fields keep their values.
          calendar[year, month] = day
        }

        // Time
        1 -> {
          view?.text = DateTextFormatter(context).formatTimeOfDayValue(hour, minute)
          // Only HOUR_OF_DAY and MINUTE change; the date and seconds stay as they were.
          calendar[Calendar.HOUR_OF_DAY] = hour
          calendar[Calendar.MINUTE] = minute
        }
      }
      view?.startAnimation(animationSet)
    }
  }

  /**
   * Custom animation class to support transitioning a [View]'s background color.
   */
  private class ColorFadeAnimation(
    private val view: View,
    private val startColor: Int,
    private val endColor: Int
  ) : Animation() {
    @Override
    override fun applyTransformation(
      interpolatedTime: Float,
      t: Transformation
    ) {
      // The colour is written to the view directly on every frame, and the Transformation is left
      // untouched.
      view.setBackgroundColor(ColorUtils.blend(startColor, endColor, interpolatedTime))
    }

    @Override
    override fun willChangeBounds(): Boolean {
      return true
    }
  }

  /**
   * Custom animation class to support transitioning a [ImageView]'s tint color.
   */
  private class TintFadeAnimation(
    private val view: ImageView,
    private val startColor: Int,
    private val endColor: Int
  ) : Animation() {
    @Override
    override fun applyTransformation(
      interpolatedTime: Float,
      t: Transformation
    ) {
      view.setColorFilter(
        ColorUtils.blend(startColor, endColor, interpolatedTime),
        PorterDuff.Mode.SRC_ATOP
      )
    }

    @Override
    override fun willChangeBounds(): Boolean {
      return true
    }
  }

  /**
   * Custom animation to modify the saturation of a [ImageView].
   */
  private class SaturationAnimation(
    private val value: Int,
    private val view: ImageView
  ) : Animation() {
    @Override
    override fun applyTransformation(
      interpolatedTime: Float,
      t: Transformation
    ) {
      val cm = ColorMatrix()
      // Saturation stays within 0..1 in both directions: a value of 1 gives 1 - t, and a value of
      // 0 gives t.
      cm.setSaturation(abs(value - interpolatedTime))
      view.colorFilter = ColorMatrixColorFilter(cm)
    }

    @Override
    override fun willChangeBounds(): Boolean {
      return true
    }
  }

  /**
   * Custom animation to support simultaneous drawable and text color transitions.
   */
  private class DrawableTextColorAnimation(
    private val drawables: Array<out Drawable?>,
    private val drawableStartColor: Int,
    private val drawableEndColor: Int,
    private val textView: TextView,
    private val textStartColor: Int,
    private val textEndColor: Int
  ) : Animation() {
    @Override
    override fun applyTransformation(
      interpolatedTime: Float,
      t: Transformation
    ) {
      // Null entries in drawables are skipped.
      for (currentDrawable in drawables) {
        currentDrawable?.setColorFilter(
          ColorUtils.blend(
            drawableStartColor,
            drawableEndColor,
            interpolatedTime
          ), PorterDuff.Mode.SRC_ATOP
        )
      }
      textView.setTextColor(
        ColorUtils.blend(
          textStartColor,
          textEndColor,
          interpolatedTime
        )
      )
    }

    @Override
    override fun willChangeBounds(): Boolean {
      return true
    }
  }

  /**
   * Custom animation class to support transitioning a [TextView]'s text color.
   */
  private class TextColorAnimation(
    private val textView: TextView,
    private val startColor: Int,
    private val endColor: Int
  ) : Animation() {
    @Override
    override fun applyTransformation(
      interpolatedTime: Float,
      t: Transformation
    ) {
      textView.setTextColor(ColorUtils.blend(startColor, endColor, interpolatedTime))
    }

    @Override
    override fun willChangeBounds(): Boolean {
      return true
    }
  }

  /**
   * Custom animation to transition the checked-state tint of a [CheckBox].
   */
  private class CheckBoxTintAnimation(
    private val normalColor: Int,
    private val startColor: Int,
    private val endColor: Int,
    private val checkBox: CheckBox
  ) : Animation() {
    @Override
    override fun applyTransformation(
      interpolatedTime: Float,
      t: Transformation
    ) {
      // The first entry matches any unchecked state and keeps normalColor; only the checked colour
      // is blended.
      val colorStateList =
        ColorStateList(
          arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
          ),
          intArrayOf(
            normalColor,
            ColorUtils.blend(startColor, endColor, interpolatedTime)
          )
        )
      androidx.core.widget.CompoundButtonCompat.setButtonTintList(checkBox, colorStateList)
    }

    @Override
    override fun willChangeBounds(): Boolean {
      return true
    }
  }

  /**
   * Custom animation to reduce view's height to that of an inner view contained within
   */
  private class ShrinkToViewAnimation(
    private val view: View,
    private val singleLineTextView: View,
    private val origViewHeight: Int
  ) : Animation() {
    @Override
    override fun applyTransformation(
      interpolatedTime: Float,
      t: Transformation
    ) {
      // The final frame hides the view instead of applying the end height, and it shows
      // singleLineTextView at full alpha.
      if (interpolatedTime == 1F) {
        view.visibility = View.GONE
        singleLineTextView.alpha = 1F
        singleLineTextView.visibility = View.VISIBLE
      } else {
        val lp = view.layoutParams
        lp.height =
          origViewHeight - ((origViewHeight - singleLineTextView.measuredHeight) * interpolatedTime).toInt()
        view.requestLayout()
      }
    }

    @Override
    override fun willChangeBounds(): Boolean {
      return true
    }
  }

  /**
   * Custom animation to reduce view's height to 0 while also decreasing alpha to 0
   */
  private class CollapseFadeAnimation(
    private val view: View,
    private val origViewHeight: Int
  ) : Animation() {
    @Override
    override fun applyTransformation(
      interpolatedTime: Float,
      t: Transformation
    ) {
      // At the end the view is GONE, and layoutParams.height keeps the last intermediate value.
      if (interpolatedTime == 1F) {
        view.visibility = View.GONE
      } else {
        val lp = view.layoutParams
        lp.height = origViewHeight - (origViewHeight * interpolatedTime).toInt()
        view.requestLayout()
      }
      view.alpha = 1 - interpolatedTime
    }

    @Override
    override fun willChangeBounds(): Boolean {
      return true
    }
  }

  /**
   * Custom animation to grow view's height from that of [eraseView] to its full height,
   * hiding [eraseView] at the end
   */
  private class ExpandHideAnimation(
    private val view: View,
    private val eraseView: View,
    private val targetHeight: Int
  ) : Animation() {
    @Override
    override fun applyTransformation(
      interpolatedTime: Float,
      t: Transformation
    ) {
      val lp = view.layoutParams
      // The last frame switches to WRAP_CONTENT so that later content changes resize the view
      // normally.
      lp.height = if (interpolatedTime == 1F) {
        LayoutParams.WRAP_CONTENT
      } else {
        eraseView.measuredHeight + (targetHeight * interpolatedTime).toInt()
      }
      view.requestLayout()
      if (interpolatedTime == 1F) {
        // eraseView was already made transparent before the animation started; it is only removed
        // from layout at the end.
        eraseView.visibility = View.GONE
      }
    }

    @Override
    override fun willChangeBounds(): Boolean {
      return true
    }
  }

  /**
   * Custom animation to increase view's height to its measured height as well
   * as increase alpha to 1
   */
  private class ExpandFadeAnimation(
    private val view: View,
    private val targetHeight: Int
  ) : Animation() {
    @Override
    override fun applyTransformation(
      interpolatedTime: Float,
      t: Transformation
    ) {
      val lp = view.layoutParams
      lp.height =
        if (interpolatedTime == 1F) LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
      view.alpha = interpolatedTime
      view.requestLayout()
    }

    @Override
    override fun willChangeBounds(): Boolean {
      return true
    }
  }

  companion object {
    /** Internal helper for colorAnimation listener. */
    private fun updateStatusBarColor(window: Window, animation: ValueAnimator) {
      // This cast holds because the animator was built with ofArgb.
      window.statusBarColor = animation.animatedValue as Int
    }
  }
}
