/*
 * Binds the attendee input history layout to typed fields: a recycler view, a summary and a title
 * text view, and a toolbar. inflate builds the view tree and passes its root to bind. bind looks
 * each child up in a fixed order and throws on the first one that is absent, so a returned binding
 * holds four non-null children plus the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

/**
 * All fields are final and set once in the private constructor, which only bind calls, so every
 * instance has passed bind's null checks.
 */
public final class AttendeeInputHistoryBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView recyclerView;

  public final TextView summaryText;

  public final TextView titleText;

  public final MaterialToolbar toolbar;

  private AttendeeInputHistoryBinding(ConstraintLayout rootView, RecyclerView recyclerView,
      TextView summaryText, TextView titleText, MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.summaryText = summaryText;
    this.titleText = titleText;
    this.toolbar = toolbar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AttendeeInputHistoryBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AttendeeInputHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout params, then adds the
    // view itself; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.attendee_input_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AttendeeInputHistoryBinding bind(View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block, and id still holds the id being sought, so
    // the code after the block can report it.
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textViewSummary;
      TextView summaryText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new AttendeeInputHistoryBinding((ConstraintLayout) rootView, recyclerView, summaryText,
          titleText, toolbar);
    }
    // Reached only through a break; the message carries the full resource name of the missing id,
    // for example the textViewSummary entry when the summary view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
