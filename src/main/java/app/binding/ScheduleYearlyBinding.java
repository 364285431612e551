/*
 * Binds the yearly schedule layout, a ConstraintLayout root holding one ViewPager2. inflate builds
 * the tree and calls bind, which requires the viewPager id and throws a NullPointerException
 * naming it when it is not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * ViewBinding for res/layout/schedule_yearly.xml
 */
public final class ScheduleYearlyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewPager2 viewPager;

  private ScheduleYearlyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleYearlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; addView adds the root to parent only when attachToParent is true,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.schedule_yearly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleYearlyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If viewPager is absent, id still holds R.id.viewPager at the break, so the message names
      // that resource.
      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException when it is not a ConstraintLayout.
      return new ScheduleYearlyBinding((ConstraintLayout) rootView, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
