/*
 * Wraps one alert list row, holding typed references to its location icon, location container and
 * four text views, so callers reach them without repeated lookups. inflate builds the row from its
 * layout and hands it to bind. bind looks up each required child, casts the root to
 * ConstraintLayout and fills the final fields. A missing child ends bind with a
 * NullPointerException naming it, so a partly filled binding is never returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class AlertListItemBinding implements ViewBinding {
  /**
   * Returned by getRoot and cast from the view given to bind, so that view must be a
   * ConstraintLayout or bind fails with ClassCastException.
   */
  private final ConstraintLayout rootView;

  public final ImageView imageViewLocation;

  public final LinearLayout linearLayoutLocation;

  public final TextView textViewDateTime;

  public final TextView textViewLocation;

  public final TextView textViewPriority;

  public final TextView textViewTitle;

  private AlertListItemBinding(final ConstraintLayout rootView,
      final ImageView imageViewLocation, final LinearLayout linearLayoutLocation,
      final TextView textViewDateTime, final TextView textViewLocation,
      final TextView textViewPriority, final TextView textViewTitle) {
    this.rootView = rootView;
    this.imageViewLocation = imageViewLocation;
    this.linearLayoutLocation = linearLayoutLocation;
    this.textViewDateTime = textViewDateTime;
    this.textViewLocation = textViewLocation;
    this.textViewPriority = textViewPriority;
    this.textViewTitle = textViewTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AlertListItemBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Passing false makes the inflater return the row itself rather than the parent, which is what
    // bind needs; the parent only supplies layout parameters. Attaching is done by hand below, so
    // a true flag with a null parent fails at addView.
    final View root = inflater.inflate(R.layout.listview_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AlertListItemBinding bind(final View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // id is set just before each lookup and left unchanged on break, so after the block it holds
    // the first child not found. For example, if textViewDateTime is absent, the first two lookups
    // pass and the message names that entry's resource.
    missingId: {
      id = R.id.imageViewLocation;
      final ImageView imageViewLocation = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLocation == null) {
        break missingId;
      }

      id = R.id.linearLayoutLocation;
      final LinearLayout linearLayoutLocation = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutLocation == null) {
        break missingId;
      }

      id = R.id.textViewDateTime;
      final TextView textViewDateTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewDateTime == null) {
        break missingId;
      }

      id = R.id.textViewLocation;
      final TextView textViewLocation = ViewBindings.findChildViewById(rootView, id);
      if (textViewLocation == null) {
        break missingId;
      }

      id = R.id.textViewPriority;
      final TextView textViewPriority = ViewBindings.findChildViewById(rootView, id);
      if (textViewPriority == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      final TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new AlertListItemBinding((ConstraintLayout) rootView, imageViewLocation,
          linearLayoutLocation, textViewDateTime, textViewLocation, textViewPriority,
          textViewTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name, which is more
    // readable in the message than the raw integer.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
