/*
 * View binding for the guest_item layout: bind finds a profile image, a remove image, and email
 * and name text views under a ConstraintLayout root, and inflate builds the tree before binding
 * it. A missing view ends bind with a NullPointerException naming its id.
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

public final class GuestItemBinding implements ViewBinding {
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

  private GuestItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageViewProfile,
      @NonNull ImageView imageViewRemove, @NonNull TextView textViewEmail,
      @NonNull TextView textViewName) {
    this.rootView = rootView;
    this.imageViewProfile = imageViewProfile;
    this.imageViewRemove = imageViewRemove;
    this.textViewEmail = textViewEmail;
    this.textViewName = textViewName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return this.rootView;
  }

  @NonNull
  public static GuestItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent, leaving the root unattached and without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuestItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.guest_item, parent, false);
    // Attachment happens after inflating with false; a true flag with a null parent fails at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuestItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Stops at the first absent view; id is set before each lookup so the failure message names
    // that view.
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

      // Only reached when all four lookups returned non-null; the root must be a ConstraintLayout
      // or the cast throws.
      return new GuestItemBinding((ConstraintLayout) rootView, imageViewProfile, imageViewRemove,
          textViewEmail, textViewName);
    }
    // Builds the message from the id left by the failed lookup, for example R.id.textViewEmail
    // when only the email view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
