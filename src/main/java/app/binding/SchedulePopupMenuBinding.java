/*
 * Binds the schedule popup menu layout: a LinearLayout root with a close button, two check boxes
 * and a title. inflate always inflates unattached, optionally adds the root to the given parent,
 * then calls bind. bind resolves the four ids in order and either returns the binding or throws
 * with the first missing id's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import my.Frank.R;

/**
 * The {@code ViewBinding} for the {@code R.layout.edit_schedule_addtional_menu_selector} resource.
 */
public final class SchedulePopupMenuBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonClose;

  @NonNull
  public final CheckBox checkBoxAdvance;

  @NonNull
  public final CheckBox checkBoxShare;

  @NonNull
  public final TextView titleView;

  private SchedulePopupMenuBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonClose, @NonNull CheckBox checkBoxAdvance,
      @NonNull CheckBox checkBoxShare, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.checkBoxAdvance = checkBoxAdvance;
    this.checkBoxShare = checkBoxShare;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SchedulePopupMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SchedulePopupMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater; the add is done by hand below, and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.edit_schedule_addtional_menu_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SchedulePopupMenuBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // On a break, id holds the first id that failed. For example, if checkBoxShare is missing, the
    // message names checkBoxShare.
    missingId: {
      id = R.id.buttonClose;
      MaterialButton buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.checkBoxAdvance;
      CheckBox checkBoxAdvance = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxAdvance == null) {
        break missingId;
      }

      id = R.id.checkBoxShare;
      CheckBox checkBoxShare = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxShare == null) {
        break missingId;
      }

      // The same id name textViewTitle is bound by NotificationDialogBinding. The search is scoped
      // to this root, so each binding finds its own view.
      id = R.id.textViewTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Succeeds only if the root is a LinearLayout; any other type throws ClassCastException.
      return new SchedulePopupMenuBinding((LinearLayout) rootView, buttonClose, checkBoxAdvance,
          checkBoxShare, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
