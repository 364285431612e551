/*
 * Binds a dialog body with a progress bar, a RecyclerView of choices and a message TextView under
 * a ConstraintLayout root. The one-argument inflate gives a detached view, and the three-argument
 * form can attach it to a parent. Both forms go through bind, which resolves the three children in
 * order and then casts the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class DeleteConfirmDialogBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ProgressBar progressBarLoading;

  public final RecyclerView recyclerViewSingleChoiceItems;

  public final TextView textViewConfirmDeleteMsg;

  private DeleteConfirmDialogBinding(final ConstraintLayout rootView,
      final ProgressBar progressBarLoading,
      final RecyclerView recyclerViewSingleChoiceItems, final TextView textViewConfirmDeleteMsg) {
    this.rootView = rootView;
    this.progressBarLoading = progressBarLoading;
    this.recyclerViewSingleChoiceItems = recyclerViewSingleChoiceItems;
    this.textViewConfirmDeleteMsg = textViewConfirmDeleteMsg;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false). The null parent is never touched because
   * attachToParent is false, but the root then gets no layout parameters from a parent.
   */
  public static DeleteConfirmDialogBinding inflate(final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DeleteConfirmDialogBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.custom_list_dialog_form_for_delete_single_or_all_checked_events, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DeleteConfirmDialogBinding bind(final View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // progressBarLoading is checked first, so a layout that lacks both the progress bar and the
    // list reports only progressBarLoading.
    missingId: {
      id = R.id.progressBarLoading;
      final ProgressBar progressBarLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoading == null) {
        break missingId;
      }

      id = R.id.recyclerViewSingleChoiceItems;
      final RecyclerView recyclerViewSingleChoiceItems = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSingleChoiceItems == null) {
        break missingId;
      }

      id = R.id.textViewConfirmDeleteMsg;
      final TextView textViewConfirmDeleteMsg = ViewBindings.findChildViewById(rootView, id);
      if (textViewConfirmDeleteMsg == null) {
        break missingId;
      }

      return new DeleteConfirmDialogBinding((ConstraintLayout) rootView, progressBarLoading,
          recyclerViewSingleChoiceItems, textViewConfirmDeleteMsg);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
