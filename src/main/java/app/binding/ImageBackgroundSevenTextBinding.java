/*
 * Binds a ConstraintLayout holding a ShapeableImageView background and seven numbered TextViews,
 * giving each one a typed field. Only bind is offered. It resolves the image first, then textView1
 * through textView7 in order. A missing view stops binding with a NullPointerException that names
 * it.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import my.Frank.R;

public final class ImageBackgroundSevenTextBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ShapeableImageView imageViewBackground;

  /**
   * textView1 to textView7 are separate fields, and bind requires every one, so a layout with
   * fewer than seven of these ids cannot be bound.
   */
  public final TextView textView1;

  public final TextView textView2;

  public final TextView textView3;

  public final TextView textView4;

  public final TextView textView5;

  public final TextView textView6;

  public final TextView textView7;

  private ImageBackgroundSevenTextBinding(final ConstraintLayout rootView,
      final ShapeableImageView imageViewBackground, final TextView textView1,
      final TextView textView2, final TextView textView3, final TextView textView4,
      final TextView textView5, final TextView textView6, final TextView textView7) {
    this.rootView = rootView;
    this.imageViewBackground = imageViewBackground;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ImageBackgroundSevenTextBinding bind(final View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Worked case: a layout with only textView1 to textView5 passes six lookups. id is then set to
    // textView6's id, the lookup returns null, and the message names textView6, never textView7.
    missingId: {
      id = R.id.imageViewBackground;
      final ShapeableImageView imageViewBackground = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBackground == null) {
        break missingId;
      }

      id = R.id.textView1;
      final TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView2;
      final TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      final TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      final TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      final TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView6;
      final TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7;
      final TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      // The root cast happens only after all eight lookups succeed, so a missing child is reported
      // before a root of the wrong type.
      return new ImageBackgroundSevenTextBinding((ConstraintLayout) rootView, imageViewBackground,
          textView1, textView2, textView3, textView4, textView5, textView6, textView7);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
