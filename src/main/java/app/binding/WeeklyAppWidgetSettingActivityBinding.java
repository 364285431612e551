/*
 * Binds the weekly_app_widget_setting_activity layout, whose root is itself the
 * FragmentContainerView. bind therefore does no child lookup and exposes that one view both
 * through getRoot and as fragmentContainer.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import my.Frank.R;

public final class WeeklyAppWidgetSettingActivityBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final FragmentContainerView fragmentContainer;

  private WeeklyAppWidgetSettingActivityBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static WeeklyAppWidgetSettingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeeklyAppWidgetSettingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False makes inflate return the new root for bind.
    View root = inflater.inflate(R.layout.weekly_app_widget_setting_activity, parent, false);
    if (attachToParent) {
      // Attaching requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeeklyAppWidgetSettingActivityBinding bind(@NonNull View rootView) {
    // With no child lookup to fail, a null root is rejected here explicitly, with "rootView" as
    // the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    FragmentContainerView fragmentContainer = (FragmentContainerView) rootView;

    return new WeeklyAppWidgetSettingActivityBinding((FragmentContainerView) rootView,
        fragmentContainer);
  }
}
