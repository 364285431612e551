/*
 * Binds grid_view_month_day_item, a layout whose root is itself a CircleCheckedTextView. Both
 * fields refer to that same root object, so bind needs no id lookup and only checks for null
 * before casting.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rey.material.widget.CircleCheckedTextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import my.Frank.R;

public final class GridViewMonthDayItemBinding implements ViewBinding {
    @NonNull
    private final CircleCheckedTextView rootView;
    @NonNull
    public final CircleCheckedTextView checkedTextView;

    private GridViewMonthDayItemBinding(@NonNull CircleCheckedTextView rootView, @NonNull CircleCheckedTextView checkedTextView) {
        this.rootView = rootView;
        this.checkedTextView = checkedTextView;
    }

    @NonNull
    @Override
    public CircleCheckedTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static GridViewMonthDayItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true requires a non-null parent; the view is added after inflation, not
        // by the inflater.
        View root = inflater.inflate(R.layout.grid_view_month_day_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @CheckResult
    public static GridViewMonthDayItemBinding bind(@NonNull View rootView) {
        // Null must be checked here because no child lookup comes first that would fail on it.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is any other view type.
        CircleCheckedTextView checkedTextView = (CircleCheckedTextView) rootView;


        return new GridViewMonthDayItemBinding((CircleCheckedTextView) rootView, checkedTextView);
    }
}
