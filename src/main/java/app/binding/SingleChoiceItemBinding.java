/*
 * Binds custom_dialog_single_choice_item, whose root is itself the CheckedTextView. No child
 * lookups are made, and the one exposed view is the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import my.Frank.R;

public final class SingleChoiceItemBinding implements ViewBinding {
@NonNull
private final CheckedTextView rootView;
@NonNull
public final CheckedTextView checkedTextView;
private SingleChoiceItemBinding(@NonNull CheckedTextView rootView,
@NonNull CheckedTextView checkedTextView) {
this.rootView = rootView;
this.checkedTextView = checkedTextView;
}
@Override
@NonNull
public CheckedTextView getRoot() {
return rootView;
}
@NonNull
public static SingleChoiceItemBinding inflate(@NonNull LayoutInflater inflater,
@Nullable ViewGroup root, boolean attachToRoot) {
View view = inflater.inflate(R.layout.custom_dialog_single_choice_item, root, false);
if (attachToRoot) {
root.addView(view);
}
return bind(view);
}
@NonNull
public static SingleChoiceItemBinding bind(@NonNull View rootView) {
// Without this check, a null rootView would pass the cast below and be stored in both fields.
if (rootView == null) {
throw new NullPointerException("rootView");
}

CheckedTextView checkedTextView = (CheckedTextView) rootView;

// Both fields receive the same object, so getRoot and checkedTextView return one and the same
// view.
return new SingleChoiceItemBinding(checkedTextView, checkedTextView);
}
}
