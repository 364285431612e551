/*
 * Binds a ConstraintLayout whose one required child is a FragmentContainerView, giving callers a
 * typed handle on that container. Both inflate overloads create the view detached, attaching it
 * only on request, and end in bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class PreferenceContainerBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final FragmentContainerView container;

  private PreferenceContainerBinding(final ConstraintLayout rootView,
      final FragmentContainerView container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PreferenceContainerBinding inflate(final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PreferenceContainerBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.preference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PreferenceContainerBinding bind(final View rootView) {
    // With a single child no labelled block is needed, because the id is fixed and can be turned
    // into a name as soon as the lookup returns null. A root that is not a ConstraintLayout fails
    // the final cast with ClassCastException, but only after the container check passes.
    final var id = R.id.container;
    final FragmentContainerView container = ViewBindings.findChildViewById(rootView, id);
    if (container == null) {
      final String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new PreferenceContainerBinding((ConstraintLayout) rootView, container);
  }
}
