/*
 * Wraps a layout made of a single ImageView, which serves as both getRoot and imageView.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

public final class ImageOnlyBinding implements ViewBinding {
  private final ImageView rootView;

  public final ImageView imageView;

  private ImageOnlyBinding(final ImageView rootView, final ImageView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @Override
  public ImageView getRoot() {
    return rootView;
  }

  public static ImageOnlyBinding bind(final View rootView) {
    // Casting null would not throw, so a null root is rejected here by name; a root that is not an
    // ImageView fails the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    final ImageView imageView = (ImageView) rootView;

    return new ImageOnlyBinding((ImageView) rootView, imageView);
  }
}
