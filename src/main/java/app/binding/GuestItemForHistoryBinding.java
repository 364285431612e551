/*
 * View binding for guest_item_for_history, with the same four child ids and types as
 * GuestItemBinding but a different layout and only the three-argument inflate. bind resolves each
 * view under a ConstraintLayout root and throws, naming the id, at the first one it cannot find.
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

public final class GuestItemForHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewProfile;

  @NonNull
  public final ImageView imageViewRemove;

  @NonNull
  public final TextView textViewEmail;

  @NonNull
  public final TextView textViewName;

  private GuestItemForHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewProfile, @NonNull ImageView imageViewRemove,
      @NonNull TextView textViewEmail, @NonNull TextView textViewName) {
    this.rootView = rootView;
    this.imageViewProfile = imageViewProfile;
    this.imageViewRemove = imageViewRemove;
    this.textViewEmail = textViewEmail;
    this.textViewName = textViewName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuestItemForHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is sized by parent but attached only when attachToParent is true, which then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.guest_item_for_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuestItemForHistoryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Checks run profile image, remove image, email, then name; that order decides which id is
    // reported when more than one is missing.
    missingId: {
      id = R.id.imageViewProfile;
      ImageView imageViewProfile = ViewBindings.findChildViewById(rootView, id);
      if (imageViewProfile == null) {
        break missingId;
      }

      id = R.id.imageViewRemove;
      ImageView imageViewRemove = ViewBindings.findChildViewById(rootView, id);
      if (imageViewRemove == null) {
        break missingId;
      }

      id = R.id.textViewEmail;
      TextView textViewEmail = ViewBindings.findChildViewById(rootView, id);
      if (textViewEmail == null) {
        break missingId;
      }

      id = R.id.textViewName;
      TextView textViewName = ViewBindings.findChildViewById(rootView, id);
      if (textViewName == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new GuestItemForHistoryBinding((ConstraintLayout) rootView, imageViewProfile,
          imageViewRemove, textViewEmail, textViewName);
    }
    // For example, a layout lacking textViewName leaves id at R.id.textViewName, and the message
    // ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
