/*
 * Wraps any single view, storing the same reference as both root and view.
 */
package app.binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class SingleViewBinding implements ViewBinding {
  private final View rootView;

  public final View view;

  private SingleViewBinding(final View rootView, final View view) {
    this.rootView = rootView;
    this.view = view;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static SingleViewBinding bind(final View rootView) {
    // No cast follows, so this null check is the only validation, and any non-null View is
    // accepted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SingleViewBinding(rootView, rootView);
  }
}
