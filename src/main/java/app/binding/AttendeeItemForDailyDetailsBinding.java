/*
 * Wraps the per-attendee row used in daily details: an attendance toggle group, accept, decline
 * and email buttons, profile and status images, a nested status layout and a name-and-email text
 * view. inflate builds the row from its layout and hands the root to bind. bind resolves the eight
 * children in a fixed order and returns a binding only when all of them are found; otherwise it
 * throws with the first id that failed. The root is cast to ConstraintLayout, so a layout with any
 * other root type fails with ClassCastException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

public final class AttendeeItemForDailyDetailsBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final MaterialButtonToggleGroup attendanceToggleGroup;

  public final MaterialButton acceptButton;

  public final MaterialButton declineButton;

  public final MaterialButton sendEmailButton;

  public final ImageView profileImage;

  public final ImageView statusImage;

  /**
   * A nested ConstraintLayout found by its own id, separate from rootView.
   */
  public final ConstraintLayout statusLayout;

  public final TextView nameAndEmailText;

  private AttendeeItemForDailyDetailsBinding(ConstraintLayout rootView,
      MaterialButtonToggleGroup attendanceToggleGroup, MaterialButton acceptButton,
      MaterialButton declineButton, MaterialButton sendEmailButton, ImageView profileImage,
      ImageView statusImage, ConstraintLayout statusLayout, TextView nameAndEmailText) {
    this.rootView = rootView;
    this.attendanceToggleGroup = attendanceToggleGroup;
    this.acceptButton = acceptButton;
    this.declineButton = declineButton;
    this.sendEmailButton = sendEmailButton;
    this.profileImage = profileImage;
    this.statusImage = statusImage;
    this.statusLayout = statusLayout;
    this.nameAndEmailText = nameAndEmailText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AttendeeItemForDailyDetailsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A parent passed here supplies layout params; with attachToParent true it must also be
   * non-null, because it receives addView.
   */
  public static AttendeeItemForDailyDetailsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.attendee_item_for_daily_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in declaration order, so when several ids are missing only the earliest is
   * reported: with both buttonAccept and buttonDecline absent, the error names buttonAccept.
   */
  public static AttendeeItemForDailyDetailsBinding bind(View rootView) {
    int id;
    missingId: {
      // id is reassigned before each lookup, so after a break it holds the id of the lookup that
      // failed.
      id = R.id.MaterialButtonToggleGroupAttendance;
      MaterialButtonToggleGroup attendanceToggleGroup = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(rootView, id);
      if (attendanceToggleGroup == null) {
        break missingId;
      }

      id = R.id.buttonAccept;
      MaterialButton acceptButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.buttonDecline;
      MaterialButton declineButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      id = R.id.buttonSendEmail;
      MaterialButton sendEmailButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (sendEmailButton == null) {
        break missingId;
      }

      id = R.id.imageViewProfile;
      ImageView profileImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.imageViewStatus;
      ImageView statusImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      id = R.id.layoutFormOfStatus;
      ConstraintLayout statusLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.textViewNameAndEmail;
      TextView nameAndEmailText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameAndEmailText == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The arguments must follow the constructor's
      // parameter order, because the two ImageView arguments share a type and could be swapped
      // without any compile error.
      return new AttendeeItemForDailyDetailsBinding((ConstraintLayout) rootView,
          attendanceToggleGroup, acceptButton, declineButton, sendEmailButton, profileImage,
          statusImage, statusLayout, nameAndEmailText);
    }
    // Turns the failing numeric id into its resource name, so the exception message says which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
