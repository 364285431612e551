/*
 * Wraps the date_button layout, whose root view is itself a TextView and also serves as the only
 * field, text. bind has no children to look up, so it only checks the root for null and casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import my.Frank.R;

public final class DateButtonBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView text;

    private DateButtonBinding(@NonNull TextView rootView, @NonNull TextView text) {
        this.rootView = rootView;
        this.text = text;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static DateButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.date_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DateButtonBinding bind(@NonNull View rootView) {
        // A cast of null would succeed, so this explicit check is what stops a binding being built
        // with a null root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // text and rootView are the same object. A root that isn't a TextView throws a
        // ClassCastException here.
        TextView text = (TextView) rootView;

        return new DateButtonBinding((TextView) rootView, text);
    }
}
