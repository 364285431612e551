/*
 * Wraps one inflated weekly schedule pager item: a ConstraintLayout holding a content view, a form
 * view, a shortcut view and a plain clicker view. The lone inflate overload always takes a parent
 * and an attach flag, then hands the root to bind. bind looks up the four children in order and
 * stops at the first one that is absent, so a returned binding has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;
import my.frank.schedule.weekly.view.ScheduleWeekContentView;
import my.frank.schedule.weekly.view.ScheduleWeekFormView;
import my.frank.schedule.weekly.view.ScheduleWeekShortcutView;

public final class SchedulePagerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * These three fields use the app's own weekly schedule view classes, so the layout must declare
   * those exact types or the casts in bind fail.
   */
  @NonNull
  public final ScheduleWeekContentView scheduleWeekContentView;

  @NonNull
  public final ScheduleWeekFormView scheduleWeekFormView;

  @NonNull
  public final ScheduleWeekShortcutView scheduleWeekShortcutView;

  /**
   * Kept as a plain View with no narrower type, so bind looks it up without a cast.
   */
  @NonNull
  public final View viewClicker;

  private SchedulePagerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScheduleWeekContentView scheduleWeekContentView,
      @NonNull ScheduleWeekFormView scheduleWeekFormView,
      @NonNull ScheduleWeekShortcutView scheduleWeekShortcutView, @NonNull View viewClicker) {
    this.rootView = rootView;
    this.scheduleWeekContentView = scheduleWeekContentView;
    this.scheduleWeekFormView = scheduleWeekFormView;
    this.scheduleWeekShortcutView = scheduleWeekShortcutView;
    this.viewClicker = viewClicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SchedulePagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced off so the inflated item root comes back, not the parent; a non-null parent
    // still gives it layout params, and attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.schedule_week_pager_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SchedulePagerItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below.
    int id;
    missingId: {
      // Lookup order is content, form, shortcut, clicker; if, say, the form and clicker views are
      // both missing, id is left at R.id.scheduleWeekFormView and only that one is reported.
      id = R.id.scheduleWeekContentView;
      ScheduleWeekContentView scheduleWeekContentView =
          (ScheduleWeekContentView) ViewBindings.findChildViewById(rootView, id);
      if (scheduleWeekContentView == null) {
        break missingId;
      }

      id = R.id.scheduleWeekFormView;
      ScheduleWeekFormView scheduleWeekFormView = (ScheduleWeekFormView) ViewBindings.findChildViewById(rootView, id);
      if (scheduleWeekFormView == null) {
        break missingId;
      }

      id = R.id.scheduleWeekShortcutView;
      ScheduleWeekShortcutView scheduleWeekShortcutView =
          (ScheduleWeekShortcutView) ViewBindings.findChildViewById(rootView, id);
      if (scheduleWeekShortcutView == null) {
        break missingId;
      }

      id = R.id.viewClicker;
      // Unlike the others there is no cast, so any view type under this id is accepted.
      View viewClicker = ViewBindings.findChildViewById(rootView, id);
      if (viewClicker == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; a different root type throws ClassCastException here,
      // after all four children were found.
      return new SchedulePagerItemBinding((ConstraintLayout) rootView, scheduleWeekContentView,
          scheduleWeekFormView, scheduleWeekShortcutView, viewClicker);
    }
    // id holds the first id that failed, turned into its "package:id/name" resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
