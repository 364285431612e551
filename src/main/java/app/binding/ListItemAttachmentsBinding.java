/*
 * Binds one attachment list item: a ConstraintLayout root with an icon image and a title text.
 * inflate builds the tree from the layout and calls bind, which looks up imageViewIcon and then
 * textViewTitle, throwing a NullPointerException that names the first one absent.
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

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * ViewBinding for res/layout/list_item_attachments.xml
 */
public final class ListItemAttachmentsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView titleText;

  private ListItemAttachmentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconImage, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemAttachmentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater give the root layout params from it while attachToRoot
    // stays false. Attaching then happens only through addView, when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_attachments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemAttachmentsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageViewIcon;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The fields take new names: imageViewIcon becomes iconImage and textViewTitle becomes
      // titleText. The cast fails with ClassCastException for a root that is not a
      // ConstraintLayout.
      return new ListItemAttachmentsBinding((ConstraintLayout) rootView, iconImage, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
