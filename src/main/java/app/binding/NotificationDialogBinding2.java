/*
 * Binds the notification dialog layout: a LinearLayout root with a title text, a form layout, a
 * RecyclerView for contents and a MaterialButton for dismissing. inflate creates the tree from the
 * notification_dialog layout and passes it to bind. bind looks up the four children in a fixed
 * order, stops at the first absent one and throws a NullPointerException with its resource name.
 * All fields are final, so a binding keeps the same views for its whole life.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * ViewBinding for res/layout/notification_dialog.xml
 */
public final class NotificationDialogBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton dismissButton;

  @NonNull
  public final LinearLayout formLayout;

  @NonNull
  public final RecyclerView contentsRecyclerView;

  @NonNull
  public final TextView titleText;

  private NotificationDialogBinding2(@NonNull LinearLayout rootView,
      @NonNull MaterialButton dismissButton, @NonNull LinearLayout formLayout,
      @NonNull RecyclerView contentsRecyclerView, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.formLayout = formLayout;
    this.contentsRecyclerView = contentsRecyclerView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationDialogBinding2 inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationDialogBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here. Attaching is left to addView below,
    // and passing true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.notification_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationDialogBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order decides which id is reported when several are missing: with both
      // buttonDismiss and layoutForm absent, the exception names buttonDismiss.
      id = R.id.buttonDismiss;
      MaterialButton dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.layoutForm;
      LinearLayout formLayout = ViewBindings.findChildViewById(rootView, id);
      if (formLayout == null) {
        break missingId;
      }

      id = R.id.recyclerViewContents;
      RecyclerView contentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (contentsRecyclerView == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new NotificationDialogBinding2((LinearLayout) rootView, dismissButton, formLayout,
          contentsRecyclerView, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
