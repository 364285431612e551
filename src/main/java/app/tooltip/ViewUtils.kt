package app.tooltip

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

/** A collection of utility methods for use with standard Views. */
object ViewUtils {

  /**
   * Lets go of a finished screen's views: drawables drop their callbacks and view groups their
   * children, from the given view down.
   */
  @JvmStatic
  fun unbindDrawables(view: View) {
    view.background?.callback = null
    if (view is ViewGroup && view !is AdapterView<*>) {
      for (i in 0 until view.childCount) {
        unbindDrawables(view.getChildAt(i))
      }
      view.removeAllViews()
    }
  }

  /** Check if two objects are equal, including if both are null. */
  @JvmStatic
  fun areEqual(a: Any?, b: Any?): Boolean {
    return if (a == null) b == null else a == b
  }

  /**
   * Find the related activity for this context. This is useful if the context is backed by a
   * ContextWrapper, which could prevent findViewById from finding some view elements.
   */
  @JvmStatic
  fun findActivity(context: Context?): Activity? {
    var result: Activity? = null
    if (context != null) {
      // Checked before ContextWrapper, since an Activity is itself a ContextWrapper.
      if (context is Activity)
          result = context
      else if (context is ContextWrapper)
          // Unwraps one layer per call; the result is null when the chain ends without reaching an
          // Activity.
          result = findActivity(context.baseContext)
    }

    return result
  }

  /**
   * Returns {@code true} if the given parent rect contains the given child rect when the child rect is
   * inset by the given inset amount.
   */
  @JvmStatic
  fun containsWithInset(parentRect: Rect, childRect: Rect, inset: Int): Boolean {
    // A positive inset shrinks the child, so (0,0,10,10) with inset 2 is tested as (2,2,8,8).
    return parentRect.contains(
      childRect.left + inset,
      childRect.top + inset,
      childRect.right - inset,
      childRect.bottom - inset
    )
  }
}
