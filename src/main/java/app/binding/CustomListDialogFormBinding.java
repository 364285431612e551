/*
 * Wraps a layout whose root is itself a RecyclerView, so recyclerView and getRoot return the same
 * object. The one-argument inflate passes a null parent and no attachment, which yields a detached
 * view with no layout parameters from a parent. Both inflate forms end in bind, which checks only
 * for null and casts.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import my.Frank.R;

public final class CustomListDialogFormBinding implements ViewBinding {
  private final RecyclerView rootView;

  public final RecyclerView recyclerView;

  private CustomListDialogFormBinding(final RecyclerView rootView,
      final RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  public RecyclerView getRoot() {
    return rootView;
  }

  public static CustomListDialogFormBinding inflate(final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CustomListDialogFormBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.custom_list_dialog_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CustomListDialogFormBinding bind(final View rootView) {
    // Casting null would succeed silently and leave both fields null, so a null root is rejected
    // here by name. A root of another type fails the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    final RecyclerView recyclerView = (RecyclerView) rootView;

    return new CustomListDialogFormBinding((RecyclerView) rootView, recyclerView);
  }
}
