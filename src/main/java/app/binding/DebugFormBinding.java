/*
 * Binds the debug form layout, whose root is a CoordinatorLayout, to an app bar layout, a recycler
 * view and an AppCompat toolbar. inflate creates the tree and passes it to bind. bind looks the
 * three children up in order and throws on the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

public final class DebugFormBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final AppBarLayout appBarLayout;

  public final RecyclerView recyclerView;

  public final Toolbar toolbar;

  private DebugFormBinding(CoordinatorLayout rootView, AppBarLayout appBarLayout,
      RecyclerView recyclerView, Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static DebugFormBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DebugFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false the root is not attached here; it is attached only when
    // attachToParent asks for it.
    View root = inflater.inflate(R.layout.debug_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The toolbar is looked up as androidx.appcompat Toolbar, so the view with id toolbar in this
   * layout must be that class or a subclass, or the cast throws.
   */
  public static DebugFormBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only after every child has been found.
      return new DebugFormBinding((CoordinatorLayout) rootView, appBarLayout, recyclerView,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
