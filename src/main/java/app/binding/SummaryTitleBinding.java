/*
 * Binds a LinearLayout holding a summary TextView and a title TextView to typed fields. Only bind
 * is offered, so the caller supplies an already inflated view. The summary is looked up before the
 * title.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class SummaryTitleBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView textViewSummary;

  public final TextView textViewTitle;

  private SummaryTitleBinding(final LinearLayout rootView, final TextView textViewSummary,
      final TextView textViewTitle) {
    this.rootView = rootView;
    this.textViewSummary = textViewSummary;
    this.textViewTitle = textViewTitle;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static SummaryTitleBinding bind(final View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // If only the title is absent, the summary lookup passes, id moves to textViewTitle's id, and
    // the break leaves it there for the message. A root that is not a LinearLayout fails the cast
    // only after both children are found.
    missingId: {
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

      return new SummaryTitleBinding((LinearLayout) rootView, textViewSummary, textViewTitle);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
