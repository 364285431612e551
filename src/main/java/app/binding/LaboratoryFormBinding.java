/*
 * Wraps the inflated laboratory screen layout and exposes its extended floating action button.
 * Both inflate overloads feed the new root to bind, which demands the button as a child and a
 * ConstraintLayout root. Any listener or label on the button is set by whoever holds the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class LaboratoryFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton floatingActionButtonAdd;

  private LaboratoryFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExtendedFloatingActionButton floatingActionButtonAdd) {
    this.rootView = rootView;
    this.floatingActionButtonAdd = floatingActionButtonAdd;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LaboratoryFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no parent layout params and no hierarchy until the
    // caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LaboratoryFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value while a non-null parent still
    // shapes its layout params; the optional attach below needs a non-null parent.
    View root = inflater.inflate(R.layout.laboratory_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LaboratoryFormBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.floatingActionButtonAdd;
      // This single lookup is the only one that can fail, so id at the error always names this
      // button.
      ExtendedFloatingActionButton floatingActionButtonAdd =
          (ExtendedFloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (floatingActionButtonAdd == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; anything else throws
      // ClassCastException.
      return new LaboratoryFormBinding((ConstraintLayout) rootView, floatingActionButtonAdd);
    }
    // Converts the failed id into its "package:id/name" resource name so the error says which view
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
