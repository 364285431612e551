/*
 * Binds holiday_selector_item, whose LinearLayout root holds one TextView with the id textView.
 * inflate creates the row and calls bind, which throws NullPointerException that names textView if
 * it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

/**
 * Binds holiday_selector_item, a LinearLayout row holding the source's name.
 */
public final class HolidaySelectorItemBinding implements ViewBinding {
@NonNull
private final LinearLayout rootView;
@NonNull
public final TextView textView;
private HolidaySelectorItemBinding(@NonNull LinearLayout rootView, @NonNull TextView textView) {
this.rootView = rootView;
this.textView = textView;
}
@Override
@NonNull
public LinearLayout getRoot() {
return rootView;
}
@NonNull
public static HolidaySelectorItemBinding inflate(@NonNull LayoutInflater inflater,
@Nullable ViewGroup root, boolean attachToRoot) {
// false returns the row's own root for bind; the row is added to the parent by hand only when
// attachToRoot is true, and a null parent then throws.
View view = inflater.inflate(R.layout.holiday_selector_item, root, false);
if (attachToRoot) {
root.addView(view);
}
return bind(view);
}
@NonNull
public static HolidaySelectorItemBinding bind(@NonNull View rootView) {
int id;
missingId:
{
id = R.id.textView;
// A view with this id of another class throws ClassCastException rather than breaking out.
TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
if (textView == null) {
break missingId;
}
// The root is cast, not looked up, so it must be a LinearLayout.
return new HolidaySelectorItemBinding((LinearLayout) rootView, textView);
}
throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
}
}
