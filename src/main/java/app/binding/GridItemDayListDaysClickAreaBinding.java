/*
 * Wraps the grid_item_day_list_days_click_area layout, whose FrameLayout root is also the one
 * public view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class GridItemDayListDaysClickAreaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout clickArea;

  private GridItemDayListDaysClickAreaBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout clickArea) {
    this.rootView = rootView;
    this.clickArea = clickArea;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridItemDayListDaysClickAreaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(my.Frank.R.layout.grid_item_day_list_days_click_area, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridItemDayListDaysClickAreaBinding bind(@NonNull View rootView) {
    // A null root fails here with the message rootView, before any cast is tried.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child lookup: clickArea and the root are the same FrameLayout, and a root of any
    // other type throws ClassCastException here.
    FrameLayout clickArea = (FrameLayout) rootView;

    return new GridItemDayListDaysClickAreaBinding((FrameLayout) rootView, clickArea);
  }
}
