/*
 * Binds the holiday_selector_pager_item layout to a typed holder: a LinearLayout root with one
 * required RecyclerView child. inflate builds the view tree and hands it to bind. bind looks the
 * child up and wraps both views, or throws when the child is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

public final class HolidayPagerItemBinding implements ViewBinding {
@NonNull
private final LinearLayout rootView;
@NonNull
public final RecyclerView recyclerView;
private HolidayPagerItemBinding(@NonNull LinearLayout rootView,
@NonNull RecyclerView recyclerView) {
this.rootView = rootView;
this.recyclerView = recyclerView;
}
@Override
@NonNull
public LinearLayout getRoot() {
return rootView;
}
@NonNull
public static HolidayPagerItemBinding inflate(@NonNull LayoutInflater inflater,
@Nullable ViewGroup root, boolean attachToRoot) {
// Inflates without attaching, so the returned view is the layout root that bind expects.
// Attachment, if asked for, happens just below, so root must be non-null whenever attachToRoot is
// true.
View view = inflater.inflate(R.layout.holiday_selector_pager_item, root, false);
if (attachToRoot) {
root.addView(view);
}
return bind(view);
}
@NonNull
public static HolidayPagerItemBinding bind(@NonNull View rootView) {
int id;
missingId:
{
id = R.id.recyclerView;
RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
if (recyclerView == null) {
break missingId;
}
return new HolidayPagerItemBinding((LinearLayout) rootView, recyclerView);
}
throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
}
}
