/*
 * Binds holiday_selector, a LinearLayout root holding tabs, a split view and a pager. inflate
 * creates the layout and optionally adds it to a parent. bind finds the TabLayout, then the split
 * view, then the ViewPager2, and throws NullPointerException that names the first one absent;
 * otherwise it passes the three views and the root to the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

/**
 * Binds holiday_selector: a LinearLayout root holding the tabs, a split line and the pager of
 * holiday lists.
 */
public final class HolidaySelectorBinding implements ViewBinding {
@NonNull
private final LinearLayout rootView;
@NonNull
public final TabLayout tabLayout;
@NonNull
public final View tabLayoutAndViewPagerSplit;
@NonNull
public final ViewPager2 viewPager;
private HolidaySelectorBinding(@NonNull LinearLayout rootView, @NonNull TabLayout tabLayout,
@NonNull View tabLayoutAndViewPagerSplit, @NonNull ViewPager2 viewPager) {
this.rootView = rootView;
this.tabLayout = tabLayout;
this.tabLayoutAndViewPagerSplit = tabLayoutAndViewPagerSplit;
this.viewPager = viewPager;
}
@Override
@NonNull
public LinearLayout getRoot() {
return rootView;
}
@NonNull
public static HolidaySelectorBinding inflate(@NonNull LayoutInflater inflater) {
// A null parent with false leaves the root without layout params and skips the addView branch.
return inflate(inflater, null, false);
}
@NonNull
public static HolidaySelectorBinding inflate(@NonNull LayoutInflater inflater,
@Nullable ViewGroup root, boolean attachToRoot) {
// Always false, so the returned view is the layout's own root, which bind needs; attaching is done
// by hand on the next lines.
View view = inflater.inflate(R.layout.holiday_selector, root, false);
if (attachToRoot) {
root.addView(view);
}
return bind(view);
}
@NonNull
public static HolidaySelectorBinding bind(@NonNull View rootView) {
int id;
missingId:
{
id = R.id.tabLayout;
// The cast means a view with this id of another class throws ClassCastException instead of being
// treated as missing.
TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
if (tabLayout == null) {
break missingId;
}
id = R.id.tabLayoutAndViewPagerSplit;
View tabLayoutAndViewPagerSplit = ViewBindings.findChildViewById(rootView, id);
if (tabLayoutAndViewPagerSplit == null) {
break missingId;
}
id = R.id.viewPager;
ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
if (viewPager == null) {
break missingId;
}
// A root that is not a LinearLayout throws ClassCastException here.
return new HolidaySelectorBinding((LinearLayout) rootView, tabLayout, tabLayoutAndViewPagerSplit, viewPager);
}
// The resource name is looked up only on failure; id names the first view that was not found.
throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
}
}
