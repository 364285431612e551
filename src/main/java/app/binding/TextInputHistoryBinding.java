/*
 * Wraps the inflated text input history screen and exposes its list, its title and category
 * spinner, and its Material toolbar. Both inflate overloads end in bind, which checks the three
 * children in order and throws naming the first one that is absent. The binding only holds view
 * references; filling the list and spinner is left to its holder.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class TextInputHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * This is AppCompat's spinner type, so the layout must declare a view compatible with
   * AppCompatSpinner under this id or the cast in bind fails.
   */
  @NonNull
  public final AppCompatSpinner spinnerTitleAndCategory;

  @NonNull
  public final MaterialToolbar toolbar;

  private TextInputHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull AppCompatSpinner spinnerTitleAndCategory,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.spinnerTitleAndCategory = spinnerTitleAndCategory;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextInputHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent layout params; the caller must add the root to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextInputHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the root is returned and attaching, if asked, happens below;
    // that path needs a non-null parent.
    View root = inflater.inflate(R.layout.text_input_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextInputHistoryBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below.
    int id;
    missingId: {
      // Checked in order recyclerView, spinnerTitleAndCategory, toolbar; the first null lookup
      // ends the block with id set to that view.
      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.spinnerTitleAndCategory;
      AppCompatSpinner spinnerTitleAndCategory = (AppCompatSpinner) ViewBindings.findChildViewById(rootView, id);
      if (spinnerTitleAndCategory == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new TextInputHistoryBinding((ConstraintLayout) rootView, recyclerView,
          spinnerTitleAndCategory, toolbar);
    }
    // For example, a layout lacking only the toolbar yields a message ending in its resource name,
    // "package:id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
