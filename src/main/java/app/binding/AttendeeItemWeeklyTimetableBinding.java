/*
 * Wraps list_item_attendee_item_for_weekly_timetable: inflate builds the view tree and passes its
 * root to bind, which finds nine required children by id and keeps them in final fields next to
 * the root. bind throws NullPointerException naming the first id it cannot find, so a layout edit
 * that drops or renames one of these views fails at bind time rather than on first use. Only the
 * three-argument inflate exists here, so callers choose the parent and attachment explicitly.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import my.Frank.R;

public final class AttendeeItemWeeklyTimetableBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which returns it as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonAccept;

  @NonNull
  public final MaterialButton buttonDecline;

  @NonNull
  public final MaterialButton buttonSendEmail;

  @NonNull
  public final ImageView imageViewProfile;

  @NonNull
  public final ImageView imageViewStatus;

  @NonNull
  public final FrameLayout layoutStatus;

  @NonNull
  public final MaterialButtonToggleGroup materialButtonToggleGroupStatus;

  @NonNull
  public final TextView textViewEmail;

  @NonNull
  public final TextView textViewName;

  private AttendeeItemWeeklyTimetableBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonAccept, @NonNull MaterialButton buttonDecline,
      @NonNull MaterialButton buttonSendEmail, @NonNull ImageView imageViewProfile,
      @NonNull ImageView imageViewStatus, @NonNull FrameLayout layoutStatus,
      @NonNull MaterialButtonToggleGroup materialButtonToggleGroupStatus,
      @NonNull TextView textViewEmail, @NonNull TextView textViewName) {
    this.rootView = rootView;
    this.buttonAccept = buttonAccept;
    this.buttonDecline = buttonDecline;
    this.buttonSendEmail = buttonSendEmail;
    this.imageViewProfile = imageViewProfile;
    this.imageViewStatus = imageViewStatus;
    this.layoutStatus = layoutStatus;
    this.materialButtonToggleGroupStatus = materialButtonToggleGroupStatus;
    this.textViewEmail = textViewEmail;
    this.textViewName = textViewName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttendeeItemWeeklyTimetableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes inflate return the new root rather than the
    // parent, so bind receives the right view; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.list_item_attendee_item_for_weekly_timetable, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since the view is then added to it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttendeeItemWeeklyTimetableBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      // Lookups run in field order, so when several views are missing the message names the
      // earliest, e.g. buttonAccept before buttonDecline.
      id = R.id.buttonAccept;
      // findChildViewById searches the root's children and their descendants, not the root view
      // itself.
      MaterialButton buttonAccept = ViewBindings.findChildViewById(rootView, id);
      if (buttonAccept == null) {
        // Breaking leaves id holding the id that failed, which the code after the block turns into
        // a name.
        break missingId;
      }

      id = R.id.buttonDecline;
      MaterialButton buttonDecline = ViewBindings.findChildViewById(rootView, id);
      if (buttonDecline == null) {
        break missingId;
      }

      id = R.id.buttonSendEmail;
      MaterialButton buttonSendEmail = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendEmail == null) {
        break missingId;
      }

      id = R.id.imageViewProfile;
      ImageView imageViewProfile = ViewBindings.findChildViewById(rootView, id);
      if (imageViewProfile == null) {
        break missingId;
      }

      id = R.id.imageViewStatus;
      ImageView imageViewStatus = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStatus == null) {
        break missingId;
      }

      id = R.id.layoutStatus;
      FrameLayout layoutStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatus == null) {
        break missingId;
      }

      id = R.id.materialButtonToggleGroupStatus;
      MaterialButtonToggleGroup materialButtonToggleGroupStatus = ViewBindings.findChildViewById(rootView, id);
      if (materialButtonToggleGroupStatus == null) {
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

      // The cast assumes the layout's root is a ConstraintLayout; another root type throws
      // ClassCastException here.
      return new AttendeeItemWeeklyTimetableBinding((ConstraintLayout) rootView, buttonAccept,
          buttonDecline, buttonSendEmail, imageViewProfile, imageViewStatus, layoutStatus,
          materialButtonToggleGroupStatus, textViewEmail, textViewName);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
