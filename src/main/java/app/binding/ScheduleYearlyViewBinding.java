/*
 * Binds the schedule_yearly_view layout: bind finds a progress bar and two custom yearly views by
 * id under a ConstraintLayout root and keeps them in final fields. A missing child makes bind
 * throw NullPointerException naming the first id not found, in the order the fields are listed.
 * inflate creates the view without attaching and adds it to the parent itself when asked.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;
import my.frank.schedule.yearly.view.ScheduleYearlySelectAndShortcutView;
import my.frank.schedule.yearly.view.ScheduleYearlyView;

public final class ScheduleYearlyViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from R.id.progressBarLoadingItems, so the field name and layout id differ; a rename
   * must update the lookup below.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ScheduleYearlySelectAndShortcutView scheduleYearlySelectAndShortcutView;

  @NonNull
  public final ScheduleYearlyView scheduleYearlyView;

  private ScheduleYearlyViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar,
      @NonNull ScheduleYearlySelectAndShortcutView scheduleYearlySelectAndShortcutView,
      @NonNull ScheduleYearlyView scheduleYearlyView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.scheduleYearlySelectAndShortcutView = scheduleYearlySelectAndShortcutView;
    this.scheduleYearlyView = scheduleYearlyView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleYearlyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here makes inflate return the new root for bind.
    View root = inflater.inflate(R.layout.schedule_yearly_view, parent, false);
    if (attachToParent) {
      // Attaching needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleYearlyViewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.progressBarLoadingItems;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scheduleYearlySelectAndShortcutView;
      // The view found is assigned as ScheduleYearlySelectAndShortcutView without a check, so a
      // different class at this id throws ClassCastException.
      ScheduleYearlySelectAndShortcutView scheduleYearlySelectAndShortcutView = ViewBindings.findChildViewById(rootView, id);
      if (scheduleYearlySelectAndShortcutView == null) {
        break missingId;
      }

      id = R.id.scheduleYearlyView;
      ScheduleYearlyView scheduleYearlyView = ViewBindings.findChildViewById(rootView, id);
      if (scheduleYearlyView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast.
      return new ScheduleYearlyViewBinding((ConstraintLayout) rootView, progressBar,
          scheduleYearlySelectAndShortcutView, scheduleYearlyView);
    }
    // Converts the failed id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
