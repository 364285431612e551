/*
 * Binds one permission row: an ImageView plus title and summary TextViews under a
 * ConstraintLayout. inflate creates the row detached and hands it to bind. bind looks up the
 * image, the summary and the title in that order and fails on the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class PermissionItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView imageView;

  public final TextView textViewSummary;

  public final TextView textViewTitle;

  private PermissionItemBinding(final ConstraintLayout rootView, final ImageView imageView,
      final TextView textViewSummary, final TextView textViewTitle) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textViewSummary = textViewSummary;
    this.textViewTitle = textViewTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PermissionItemBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Passing false makes the inflater return the row rather than the parent, and the manual
    // addView keeps the attach option without changing what bind receives. A true flag needs a
    // non-null parent.
    final View root = inflater.inflate(R.layout.permission_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PermissionItemBinding bind(final View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // For a row missing both text views, the image lookup succeeds and id becomes
    // textViewSummary's id, so only that name appears in the exception.
    missingId: {
      id = R.id.imageView;
      final ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textViewSummary;
      final TextView textViewSummary = ViewBindings.findChildViewById(rootView, id);
      if (textViewSummary == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      final TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new PermissionItemBinding((ConstraintLayout) rootView, imageView, textViewSummary,
          textViewTitle);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
