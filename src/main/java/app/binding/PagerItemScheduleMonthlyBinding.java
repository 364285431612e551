/*
 * Binds the monthly schedule pager page: a text view named calculatorForWeekAreaHeight, a date
 * selector recycler view and three custom schedule views, all under a constraint layout root.
 * inflate creates the page without attaching it and passes it to bind. bind resolves the five
 * children by id in field order, returning the binding or throwing with the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;
import my.frank.schedule.monthly.view.ScheduleMonthlyContentView;
import my.frank.schedule.monthly.view.ScheduleMonthlySelectAndShortcutView;
import my.frank.schedule.monthly.view.ScheduleMonthlyView;

public final class PagerItemScheduleMonthlyBinding implements ViewBinding {
  /**
   * Private; callers reach the root only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only the view is bound here; nothing in this class reads or measures it.
   */
  @NonNull
  public final TextView calculatorForWeekAreaHeight;

  @NonNull
  public final RecyclerView recyclerViewDateSelector;

  @NonNull
  public final ScheduleMonthlyContentView scheduleMonthlyContentView;

  @NonNull
  public final ScheduleMonthlySelectAndShortcutView scheduleMonthlySelectAndShortcutView;

  @NonNull
  public final ScheduleMonthlyView scheduleMonthlyView;

  private PagerItemScheduleMonthlyBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView calculatorForWeekAreaHeight, @NonNull RecyclerView recyclerViewDateSelector,
      @NonNull ScheduleMonthlyContentView scheduleMonthlyContentView,
      @NonNull ScheduleMonthlySelectAndShortcutView scheduleMonthlySelectAndShortcutView,
      @NonNull ScheduleMonthlyView scheduleMonthlyView) {
    this.rootView = rootView;
    this.calculatorForWeekAreaHeight = calculatorForWeekAreaHeight;
    this.recyclerViewDateSelector = recyclerViewDateSelector;
    this.scheduleMonthlyContentView = scheduleMonthlyContentView;
    this.scheduleMonthlySelectAndShortcutView = scheduleMonthlySelectAndShortcutView;
    this.scheduleMonthlyView = scheduleMonthlyView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument form exists, so every caller states a parent (or null) and whether to
   * attach.
   */
  @NonNull
  public static PagerItemScheduleMonthlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attachment is done below, so passing true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.pager_item_schedule_monthly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerItemScheduleMonthlyBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.calculatorForWeekAreaHeight;
      // findChildViewById is generic, so the TextView type is checked only at this assignment; a
      // view of another class with this id throws ClassCastException.
      TextView calculatorForWeekAreaHeight = ViewBindings.findChildViewById(rootView, id);
      if (calculatorForWeekAreaHeight == null) {
        break missingId;
      }

      id = R.id.recyclerViewDateSelector;
      RecyclerView recyclerViewDateSelector = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewDateSelector == null) {
        break missingId;
      }

      id = R.id.scheduleMonthlyContentView;
      // The three custom schedule views are found like any other view, by id anywhere in the
      // subtree below the root.
      ScheduleMonthlyContentView scheduleMonthlyContentView = ViewBindings.findChildViewById(rootView, id);
      if (scheduleMonthlyContentView == null) {
        break missingId;
      }

      id = R.id.scheduleMonthlySelectAndShortcutView;
      ScheduleMonthlySelectAndShortcutView scheduleMonthlySelectAndShortcutView = ViewBindings.findChildViewById(rootView, id);
      if (scheduleMonthlySelectAndShortcutView == null) {
        break missingId;
      }

      // scheduleMonthlyView is looked up last, so its id is reported only when the four earlier
      // views are all present.
      id = R.id.scheduleMonthlyView;
      ScheduleMonthlyView scheduleMonthlyView = ViewBindings.findChildViewById(rootView, id);
      if (scheduleMonthlyView == null) {
        break missingId;
      }

      // Example: a page whose layout has every id but a FrameLayout root passes all five lookups
      // and then fails on this cast.
      return new PagerItemScheduleMonthlyBinding((ConstraintLayout) rootView,
          calculatorForWeekAreaHeight, recyclerViewDateSelector, scheduleMonthlyContentView,
          scheduleMonthlySelectAndShortcutView, scheduleMonthlyView);
    }
    // id still holds the failed lookup, for example the date selector id if only
    // recyclerViewDateSelector is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
