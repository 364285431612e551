/*
 * Binds the schedule day-list layout: a hidden add button, a days layout, a loading progress bar,
 * an item recycler view and three ViewPager2 pagers for month, landscape month and week. The touch
 * panel field is not looked up by id; it is the root itself, so layoutTouchPanel and getRoot()
 * return the same object. bind resolves six ids in order and throws on the first missing one. Only
 * the three-argument inflate is offered.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

public final class ScheduleDayList3Binding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Plain View type, so a view of any type with id hiddenAddButton satisfies the lookup.
   */
  public final View hiddenAddButton;

  public final ConstraintLayout layoutDays;

  /**
   * Always the same object as rootView, so a listener or property set through this field applies
   * to the whole root.
   */
  public final ConstraintLayout layoutTouchPanel;

  public final ProgressBar progressBarUILoading;

  public final RecyclerView recyclerViewItems;

  public final ViewPager2 viewPagerDaysMonth;

  public final ViewPager2 viewPagerDaysMonthForLandscape;

  public final ViewPager2 viewPagerDaysWeek;

  private ScheduleDayList3Binding(ConstraintLayout rootView, View hiddenAddButton,
      ConstraintLayout layoutDays, ConstraintLayout layoutTouchPanel,
      ProgressBar progressBarUILoading, RecyclerView recyclerViewItems,
      ViewPager2 viewPagerDaysMonth, ViewPager2 viewPagerDaysMonthForLandscape,
      ViewPager2 viewPagerDaysWeek) {
    this.rootView = rootView;
    this.hiddenAddButton = hiddenAddButton;
    this.layoutDays = layoutDays;
    this.layoutTouchPanel = layoutTouchPanel;
    this.progressBarUILoading = progressBarUILoading;
    this.recyclerViewItems = recyclerViewItems;
    this.viewPagerDaysMonth = viewPagerDaysMonth;
    this.viewPagerDaysMonthForLandscape = viewPagerDaysMonthForLandscape;
    this.viewPagerDaysWeek = viewPagerDaysWeek;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no single-argument overload, callers pass a parent explicitly, or null together with
   * attachToParent false.
   */
  public static ScheduleDayList3Binding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.schedule_day_list3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ScheduleDayList3Binding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.hiddenAddButton;
      View hiddenAddButton = ViewBindings.findChildViewById(rootView, id);
      if (hiddenAddButton == null) {
        break missingId;
      }

      id = R.id.layoutDays;
      ConstraintLayout layoutDays = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutDays == null) {
        break missingId;
      }

      // The root view itself serves as the touch panel.
      ConstraintLayout layoutTouchPanel = (ConstraintLayout) rootView;

      // The root has already been cast to ConstraintLayout just above, so a root of another type
      // throws ClassCastException before this and the later lookups run. id still moves on from
      // layoutDays, because the touch panel needs no lookup of its own.
      id = R.id.progressBarUILoading;
      ProgressBar progressBarUILoading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBarUILoading == null) {
        break missingId;
      }

      id = R.id.recyclerViewItems;
      RecyclerView recyclerViewItems = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewItems == null) {
        break missingId;
      }

      id = R.id.viewPagerDaysMonth;
      ViewPager2 viewPagerDaysMonth = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (viewPagerDaysMonth == null) {
        break missingId;
      }

      // Required like the other pagers, so every layout variant used with this binding, portrait
      // included, must contain viewPagerDaysMonthForLandscape or bind throws.
      id = R.id.viewPagerDaysMonthForLandscape;
      ViewPager2 viewPagerDaysMonthForLandscape = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (viewPagerDaysMonthForLandscape == null) {
        break missingId;
      }

      id = R.id.viewPagerDaysWeek;
      ViewPager2 viewPagerDaysWeek = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (viewPagerDaysWeek == null) {
        break missingId;
      }

      // rootView is passed both as the root and as layoutTouchPanel, and both casts go to
      // ConstraintLayout.
      return new ScheduleDayList3Binding((ConstraintLayout) rootView, hiddenAddButton, layoutDays,
          layoutTouchPanel, progressBarUILoading, recyclerViewItems, viewPagerDaysMonth,
          viewPagerDaysMonthForLandscape, viewPagerDaysWeek);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
