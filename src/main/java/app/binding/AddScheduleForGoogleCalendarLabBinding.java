/*
 * Holds typed references to the views of an add_schedule_for_google_calendar_lab layout that is
 * already inflated, so the event editor's helpers need no repeated lookups. There is no inflate
 * method, so bind needs a root that already exists. bind finds each required child by id in a
 * fixed order and passes them all to the private constructor. The fields are final, so a binding
 * stays tied to the one view tree it was built from.
 */
package app.binding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * Binds the views of add_schedule_for_google_calendar_lab that the event editor's helpers use:
 * the form's scroll view, the guest section (input field, guest rows, the view that takes the
 * focus when a row goes) and the attachment rows.
 */
public final class AddScheduleForGoogleCalendarLabBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which narrows the return type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout layoutGuest;

  @NonNull
  public final AutoCompleteTextView guestInput;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final View focusView;

  @NonNull
  public final LinearLayout layoutAttachFileList;

  private AddScheduleForGoogleCalendarLabBinding(@NonNull LinearLayout rootView,
      @NonNull ScrollView scrollView, @NonNull LinearLayout layoutGuest,
      @NonNull AutoCompleteTextView guestInput, @NonNull LinearLayout container,
      @NonNull View focusView, @NonNull LinearLayout layoutAttachFileList) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.layoutGuest = layoutGuest;
    this.guestInput = guestInput;
    this.container = container;
    this.focusView = focusView;
    this.layoutAttachFileList = layoutAttachFileList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup sets id before it searches, so when a view is absent id still holds that view's id
   * for the message. The order of the lookups decides which view is reported: with both
   * scrollViewForInputItems and guestInput absent, only scrollViewForInputItems is named.
   */
  @NonNull
  public static AddScheduleForGoogleCalendarLabBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The field is named scrollView, but the id looked up is scrollViewForInputItems.
      id = R.id.scrollViewForInputItems;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.layoutGuest;
      LinearLayout layoutGuest = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuest == null) {
        break missingId;
      }

      id = R.id.guestInput;
      AutoCompleteTextView guestInput = ViewBindings.findChildViewById(rootView, id);
      if (guestInput == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.focusView;
      View focusView = ViewBindings.findChildViewById(rootView, id);
      if (focusView == null) {
        break missingId;
      }

      id = R.id.layoutAttachFileList;
      LinearLayout layoutAttachFileList = ViewBindings.findChildViewById(rootView, id);
      if (layoutAttachFileList == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up, so a root that is not a LinearLayout throws
      // ClassCastException here, after every child was found.
      return new AddScheduleForGoogleCalendarLabBinding((LinearLayout) rootView, scrollView,
          layoutGuest, guestInput, container, focusView, layoutAttachFileList);
    }
    // Reached only through a break. getResourceName turns the int id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
