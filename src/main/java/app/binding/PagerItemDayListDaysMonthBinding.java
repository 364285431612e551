/*
 * Binds the pager_item_day_list_days_month layout, holding its RecyclerView and a ViewWeekDays2
 * view. inflate builds the tree, and bind resolves both children by ID, throwing with the name of
 * the first one not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;
import my.frank.schedule.dayList.view.ViewWeekDays2;

public final class PagerItemDayListDaysMonthBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ViewWeekDays2 weekDaysView;

  private PagerItemDayListDaysMonthBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull ViewWeekDays2 weekDaysView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.weekDaysView = weekDaysView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerItemDayListDaysMonthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(my.Frank.R.layout.pager_item_day_list_days_month, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerItemDayListDaysMonthBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The recyclerView field is found under the ID recyclerViewClickArea, so that ID in the
      // layout must stay on the RecyclerView.
      id = R.id.recyclerViewClickArea;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.viewWeekDays;
      // The view type is inferred from the variable. If the view with this ID belongs to another
      // class, a ClassCastException arises here rather than the missing-ID error.
      ViewWeekDays2 weekDaysView = ViewBindings.findChildViewById(rootView, id);
      if (weekDaysView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after both lookups succeed.
      return new PagerItemDayListDaysMonthBinding((ConstraintLayout) rootView, recyclerView,
          weekDaysView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
