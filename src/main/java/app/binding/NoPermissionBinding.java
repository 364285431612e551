/*
 * Wraps the inflated no-permission layout, a LinearLayout root with no child references. Only the
 * three-argument inflate exists, so callers always state a parent and whether to attach. bind does
 * no lookups and only casts and stores the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;

import my.Frank.R;

public final class NoPermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private NoPermissionBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced off and done by addView below, so a null parent with attachToParent true
    // throws there.
    View root = inflater.inflate(R.layout.no_has_permission_to_see_attendees_text_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoPermissionBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null root would be stored silently;
    // this makes it fail at once with a named message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new NoPermissionBinding((LinearLayout) rootView);
  }
}
