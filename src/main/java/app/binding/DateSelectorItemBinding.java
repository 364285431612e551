/*
 * Wraps a single FrameLayout root for the date selector grid item; the layout has no child views
 * with ids, so bind does no lookups and only casts the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import my.Frank.R;

/**
 * A view binding class for the layout "grid_item_date_selector_with_ripple.xml".
 */
public final class DateSelectorItemBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout frameLayout;

    private DateSelectorItemBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout frameLayout) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DateSelectorItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.grid_item_date_selector_with_ripple, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DateSelectorItemBinding bind(@NonNull View rootView) {
        // With no child lookups that would fail on a null root, the root is checked directly, and
        // the exception names the parameter.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // frameLayout and rootView end up as the same object; a root that is not a FrameLayout
        // throws ClassCastException here.
        FrameLayout frameLayout = (FrameLayout) rootView;

        return new DateSelectorItemBinding((FrameLayout) rootView, frameLayout);
    }
}
