/*
 * Binds the calendar_dropdown_item layout, whose root is a ConstraintLayout, to typed fields for
 * its three child views. inflate builds the view tree and passes it to bind, which looks up each
 * child by id. The first id not found aborts construction with an exception naming that resource,
 * so a returned binding has all three fields set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class CalendarDropdownItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageView imageViewIsHidden;
    @NonNull
    public final TextView textViewTitle;
    @NonNull
    public final View viewCalendarColor;

    private CalendarDropdownItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageViewIsHidden, @NonNull TextView textViewTitle, @NonNull View viewCalendarColor) {
        this.rootView = rootView;
        this.imageViewIsHidden = imageViewIsHidden;
        this.textViewTitle = textViewTitle;
        this.viewCalendarColor = viewCalendarColor;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarDropdownItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; the inflater never attaches the view. When
        // attachToParent is true the view is added below, which requires a non-null parent.
        View root = inflater.inflate(R.layout.calendar_dropdown_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @CheckResult
    public static CalendarDropdownItemBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.imageViewIsHidden;
            ImageView imageViewIsHidden = ViewBindings.findChildViewById(rootView, id);
            if (imageViewIsHidden == null) {
                break missingId;
            }

            id = R.id.textViewTitle;
            TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewTitle == null) {
                break missingId;
            }

            id = R.id.viewCalendarColor;
            View viewCalendarColor = ViewBindings.findChildViewById(rootView, id);
            if (viewCalendarColor == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
            // ClassCastException here.
            return new CalendarDropdownItemBinding((ConstraintLayout) rootView, imageViewIsHidden,
                    textViewTitle, viewCalendarColor);
        }
        // Reached only through a break, so id still holds the last id tried: if textViewTitle is
        // absent, the message names textViewTitle's resource, not viewCalendarColor's.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
