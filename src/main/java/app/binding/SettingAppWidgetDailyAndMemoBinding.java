/*
 * Binds the daily and memo widget settings screen: a dummy click frame, an app widget preview
 * built from the daily schedule layout, a bottom bar, the preview's relative layout, a menu, a tab
 * layout with its underline, and a view pager, all under a linear layout root. inflate builds the
 * tree without attaching it and passes it to bind. bind resolves each child in order, wraps the
 * two includes in their own bindings, and reuses the root as linearLayoutRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class SettingAppWidgetDailyAndMemoBinding implements ViewBinding {
  /**
   * Private; callers reach the root through getRoot or through linearLayoutRoot, which is the same
   * object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frameLayoutDummyForClickEventPreview;

  /**
   * A nested binding rather than a view: the included daily schedule layout keeps its own typed
   * fields.
   */
  @NonNull
  public final DailyScheduleBinding includeAppWidgetPreview;

  @NonNull
  public final AddMemoTitleBinding includeBottomBar;

  /**
   * The name says LinearLayout, but the field's type is RelativeLayout.
   */
  @NonNull
  public final RelativeLayout linearLayoutFormOfPreview;

  @NonNull
  public final LinearLayout linearLayoutMenu;

  @NonNull
  public final LinearLayout linearLayoutRoot;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final View viewLineBottomOfTab;

  @NonNull
  public final ViewPager viewPager;

  private SettingAppWidgetDailyAndMemoBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout frameLayoutDummyForClickEventPreview,
      @NonNull DailyScheduleBinding includeAppWidgetPreview,
      @NonNull AddMemoTitleBinding includeBottomBar,
      @NonNull RelativeLayout linearLayoutFormOfPreview, @NonNull LinearLayout linearLayoutMenu,
      @NonNull LinearLayout linearLayoutRoot, @NonNull TabLayout tabLayout,
      @NonNull View viewLineBottomOfTab, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.frameLayoutDummyForClickEventPreview = frameLayoutDummyForClickEventPreview;
    this.includeAppWidgetPreview = includeAppWidgetPreview;
    this.includeBottomBar = includeBottomBar;
    this.linearLayoutFormOfPreview = linearLayoutFormOfPreview;
    this.linearLayoutMenu = linearLayoutMenu;
    this.linearLayoutRoot = linearLayoutRoot;
    this.tabLayout = tabLayout;
    this.viewLineBottomOfTab = viewLineBottomOfTab;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingAppWidgetDailyAndMemoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingAppWidgetDailyAndMemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching happens below, so passing true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.setting_app_widget_daily_and_memo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingAppWidgetDailyAndMemoBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.frameLayoutDummyForClickEventPreview;
      FrameLayout frameLayoutDummyForClickEventPreview = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutDummyForClickEventPreview == null) {
        break missingId;
      }

      id = R.id.includeAppWidgetPreview;
      // The include's root view is found by the include id, and DailyScheduleBinding.bind then
      // resolves its children; that call can throw for its own missing views.
      View includeAppWidgetPreview = ViewBindings.findChildViewById(rootView, id);
      if (includeAppWidgetPreview == null) {
        break missingId;
      }
      DailyScheduleBinding binding_includeAppWidgetPreview = DailyScheduleBinding.bind(includeAppWidgetPreview);

      id = R.id.includeBottomBar;
      // The bottom bar is bound the same way, through AddMemoTitleBinding.bind on the found
      // include root.
      View includeBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (includeBottomBar == null) {
        break missingId;
      }
      AddMemoTitleBinding binding_includeBottomBar = AddMemoTitleBinding.bind(includeBottomBar);

      id = R.id.linearLayoutFormOfPreview;
      // The lookup's type must match the declared field type, RelativeLayout; a LinearLayout under
      // this id would fail the cast.
      RelativeLayout linearLayoutFormOfPreview = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFormOfPreview == null) {
        break missingId;
      }

      id = R.id.linearLayoutMenu;
      LinearLayout linearLayoutMenu = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutMenu == null) {
        break missingId;
      }

      // Taken from rootView itself rather than looked up, because findChildViewById never matches
      // the view it searches from; this field and rootView are the same object.
      LinearLayout linearLayoutRoot = (LinearLayout) rootView;

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewLineBottomOfTab;
      View viewLineBottomOfTab = ViewBindings.findChildViewById(rootView, id);
      if (viewLineBottomOfTab == null) {
        break missingId;
      }

      id = R.id.viewPager;
      // Checked last, so its id is reported only when every earlier view is present.
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Example: if tabLayout is missing, the two includes have already been bound, but the break
      // skips this constructor and those nested bindings are discarded.
      return new SettingAppWidgetDailyAndMemoBinding((LinearLayout) rootView,
          frameLayoutDummyForClickEventPreview, binding_includeAppWidgetPreview,
          binding_includeBottomBar, linearLayoutFormOfPreview, linearLayoutMenu, linearLayoutRoot,
          tabLayout, viewLineBottomOfTab, viewPager);
    }
    // id holds the failed lookup, for example viewLineBottomOfTab when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
