/*
 * Binds a LinearLayout row holding a CheckBox, a summary TextView and a title TextView, returning
 * typed references to all three. Only bind is offered, so the row must already be inflated. A root
 * that is not a LinearLayout fails the final cast with ClassCastException.
 */
package app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class CheckBoxItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final CheckBox checkBox;

  public final TextView textViewSummary;

  public final TextView textViewTitle;

  private CheckBoxItemBinding(final LinearLayout rootView, final CheckBox checkBox,
      final TextView textViewSummary, final TextView textViewTitle) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.textViewSummary = textViewSummary;
    this.textViewTitle = textViewTitle;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static CheckBoxItemBinding bind(final View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // The checks run checkBox, then summary, then title, and the first null one leaves its id in
    // id for the message. So a row that has neither text view reports textViewSummary.
    missingId: {
      id = R.id.checkBox;
      final CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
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

      return new CheckBoxItemBinding((LinearLayout) rootView, checkBox, textViewSummary,
          textViewTitle);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
