/*
 * Binds a colour picker list item layout: a tiled-background image view from the spectrum library,
 * a colour image, a summary and a title, under a constraint layout root. Unlike most of these
 * bindings it has only the three-argument inflate. That method builds the tree and passes it to
 * bind, which finds each child by id and returns the binding or throws, naming the first missing
 * id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.thebluealliance.spectrum.widget.ImageViewTiledBackground;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class ListItemColorPickerItemBinding implements ViewBinding {
  /**
   * Private; callers reach the root only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageViewTiledBackground imageViewBackground;

  @NonNull
  public final ImageView imageViewColor;

  @NonNull
  public final TextView textViewSummary;

  @NonNull
  public final TextView textViewTitle;

  private ListItemColorPickerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageViewTiledBackground imageViewBackground, @NonNull ImageView imageViewColor,
      @NonNull TextView textViewSummary, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.imageViewBackground = imageViewBackground;
    this.imageViewColor = imageViewColor;
    this.textViewSummary = textViewSummary;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemColorPickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated resource is list_item_setting_app_widget_color_picker_item. The parent only
    // supplies layout params, and attaching is handled below, so passing true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.list_item_setting_app_widget_color_picker_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemColorPickerItemBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The library's ImageViewTiledBackground is found by id like any other view; a different
      // class under this id fails the cast at assignment.
      id = R.id.imageViewBackground;
      ImageViewTiledBackground imageViewBackground = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBackground == null) {
        break missingId;
      }

      id = R.id.imageViewColor;
      ImageView imageViewColor = ViewBindings.findChildViewById(rootView, id);
      if (imageViewColor == null) {
        break missingId;
      }

      // Summary and title are looked up in that order, so if both are missing the summary id is
      // the one reported.
      id = R.id.textViewSummary;
      TextView textViewSummary = ViewBindings.findChildViewById(rootView, id);
      if (textViewSummary == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The root cast fails with a ClassCastException if the item's root is not a
      // ConstraintLayout.
      return new ListItemColorPickerItemBinding((ConstraintLayout) rootView, imageViewBackground,
          imageViewColor, textViewSummary, textViewTitle);
    }
    // Reached only after a break, with id holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
