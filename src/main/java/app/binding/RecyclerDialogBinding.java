/*
 * Binds a LinearLayout dialog form whose single required child is a RecyclerView. inflate with
 * only an inflater yields a detached view with no parent layout parameters, while the
 * three-argument form may attach it. bind looks up the list beneath the root and then casts the
 * root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class RecyclerDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final RecyclerView recyclerView;

  private RecyclerDialogBinding(final LinearLayout rootView, final RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static RecyclerDialogBinding inflate(final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static RecyclerDialogBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.recycler_view_dialog_form_for_weekly_timetable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecyclerDialogBinding bind(final View rootView) {
    // A null result means no descendant of the root carries this id. The root itself is not
    // checked, so a layout whose root is the RecyclerView would fail here.
    final var id = R.id.recyclerView;
    final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
    if (recyclerView == null) {
      final String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new RecyclerDialogBinding((LinearLayout) rootView, recyclerView);
  }
}
