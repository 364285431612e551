/*
 * Binds a header FrameLayout holding five ImageViews, one ShapeableImageView and a title TextView
 * to typed fields. Only bind is offered, so the caller passes a view it has already inflated.
 * Every child is looked up beneath that view in a fixed order. The root doubles as
 * layoutHeaderOfCalendar, so rootView and that field refer to the same object.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import my.Frank.R;

public final class CalendarHeaderBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final ImageView imageViewAdd;

  public final ImageView imageViewNext;

  public final ImageView imageViewPrevious;

  public final ImageView imageViewSetting;

  /**
   * findChildViewById returns whatever type the assignment asks for, so if the layout element is
   * not a ShapeableImageView this line fails with ClassCastException rather than returning null.
   */
  public final ShapeableImageView imageViewTitle;

  public final ImageView imageViewToday;

  /**
   * This is the same object as rootView; it is set by casting the root rather than by looking it
   * up.
   */
  public final FrameLayout layoutHeaderOfCalendar;

  public final TextView textViewTitle;

  private CalendarHeaderBinding(final FrameLayout rootView, final ImageView imageViewAdd,
      final ImageView imageViewNext, final ImageView imageViewPrevious,
      final ImageView imageViewSetting, final ShapeableImageView imageViewTitle,
      final ImageView imageViewToday, final FrameLayout layoutHeaderOfCalendar,
      final TextView textViewTitle) {
    this.rootView = rootView;
    this.imageViewAdd = imageViewAdd;
    this.imageViewNext = imageViewNext;
    this.imageViewPrevious = imageViewPrevious;
    this.imageViewSetting = imageViewSetting;
    this.imageViewTitle = imageViewTitle;
    this.imageViewToday = imageViewToday;
    this.layoutHeaderOfCalendar = layoutHeaderOfCalendar;
    this.textViewTitle = textViewTitle;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static CalendarHeaderBinding bind(final View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Because id is reassigned right before each lookup, a failure at imageViewToday, the sixth
    // check, reports imageViewToday even though the five earlier lookups succeeded.
    missingId: {
      id = R.id.imageViewAdd;
      final ImageView imageViewAdd = ViewBindings.findChildViewById(rootView, id);
      if (imageViewAdd == null) {
        break missingId;
      }

      id = R.id.imageViewNext;
      final ImageView imageViewNext = ViewBindings.findChildViewById(rootView, id);
      if (imageViewNext == null) {
        break missingId;
      }

      id = R.id.imageViewPrevious;
      final ImageView imageViewPrevious = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPrevious == null) {
        break missingId;
      }

      id = R.id.imageViewSetting;
      final ImageView imageViewSetting = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSetting == null) {
        break missingId;
      }

      id = R.id.imageViewTitle;
      final ShapeableImageView imageViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTitle == null) {
        break missingId;
      }

      id = R.id.imageViewToday;
      final ImageView imageViewToday = ViewBindings.findChildViewById(rootView, id);
      if (imageViewToday == null) {
        break missingId;
      }

      // The header frame is the root itself, and findChildViewById searches only among the root's
      // descendants, so this field is taken by cast instead of by id.
      final FrameLayout layoutHeaderOfCalendar = (FrameLayout) rootView;

      id = R.id.textViewTitle;
      final TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new CalendarHeaderBinding((FrameLayout) rootView, imageViewAdd, imageViewNext,
          imageViewPrevious, imageViewSetting, imageViewTitle, imageViewToday,
          layoutHeaderOfCalendar, textViewTitle);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
