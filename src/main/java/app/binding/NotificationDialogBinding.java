/*
 * Binds the notification dialog layout, holding the ConstraintLayout root and seven children: a
 * dismiss button, a card, an inner form layout, a Lottie animation, a contents RecyclerView, a
 * spacer and a title. inflate overloads lead to bind. bind resolves the seven ids in a fixed order
 * and either returns the binding or throws, naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;

import my.Frank.R;

/**
 * The {@code ViewBinding} for the {@code R.layout.notification_dialog2} resource.
 */
public final class NotificationDialogBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonDismiss;

  @NonNull
  public final CardView cardViewForm;

  /**
   * An inner ConstraintLayout found by id, distinct from the root, which is also a
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout layoutForm;

  @NonNull
  public final LottieAnimationView lottieAnimationView;

  @NonNull
  public final RecyclerView recyclerViewContents;

  /**
   * Filled from the id spaceMiddleVerticallyOfLottie; the field name does not match the id.
   */
  @NonNull
  public final Space spaceMiddleVertically;

  /**
   * Filled from the id textViewTitle.
   */
  @NonNull
  public final TextView titleView;

  private NotificationDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonDismiss, @NonNull CardView cardViewForm,
      @NonNull ConstraintLayout layoutForm, @NonNull LottieAnimationView lottieAnimationView,
      @NonNull RecyclerView recyclerViewContents, @NonNull Space spaceMiddleVertically,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.buttonDismiss = buttonDismiss;
    this.cardViewForm = cardViewForm;
    this.layoutForm = layoutForm;
    this.lottieAnimationView = lottieAnimationView;
    this.recyclerViewContents = recyclerViewContents;
    this.spaceMiddleVertically = spaceMiddleVertically;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the layout root. Attaching requires a non-null parent, or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.notification_dialog2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups search only under rootView, so ids reused in other layouts do not interfere. After a
    // break, id is the one that failed; for example, a missing recyclerViewContents is reported
    // even though buttonDismiss through lottieAnimationView were found.
    missingId: {
      id = R.id.buttonDismiss;
      MaterialButton buttonDismiss = ViewBindings.findChildViewById(rootView, id);
      if (buttonDismiss == null) {
        break missingId;
      }

      id = R.id.cardViewForm;
      CardView cardViewForm = ViewBindings.findChildViewById(rootView, id);
      if (cardViewForm == null) {
        break missingId;
      }

      id = R.id.layoutForm;
      ConstraintLayout layoutForm = ViewBindings.findChildViewById(rootView, id);
      if (layoutForm == null) {
        break missingId;
      }

      id = R.id.lottieAnimationView;
      LottieAnimationView lottieAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationView == null) {
        break missingId;
      }

      id = R.id.recyclerViewContents;
      RecyclerView recyclerViewContents = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewContents == null) {
        break missingId;
      }

      id = R.id.spaceMiddleVerticallyOfLottie;
      Space spaceMiddleVertically = ViewBindings.findChildViewById(rootView, id);
      if (spaceMiddleVertically == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; otherwise the cast throws ClassCastException after
      // all lookups pass.
      return new NotificationDialogBinding((ConstraintLayout) rootView, buttonDismiss, cardViewForm,
          layoutForm, lottieAnimationView, recyclerViewContents, spaceMiddleVertically, titleView);
    }
    // Only reached through a break, with id set to the first id not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
