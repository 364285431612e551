/*
 * Wraps the item_day_list_header layout with typed references to an add icon, a background image
 * and two date labels. It also keeps the root ConstraintLayout under a second name, layout.
 * inflate passes the new root to bind. bind resolves the four children by id and throws on the
 * first one missing, giving that child's resource name. The constructor is private, so the only
 * way to get an instance is through bind's checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class DayListHeaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageViewAdd;

    @NonNull
    public final ImageView imageViewBackground;

    /**
     * Points to the root view itself, so it is the same object that getRoot() returns.
     */
    @NonNull
    public final ConstraintLayout layout;

    @NonNull
    public final TextView textViewDate;

    @NonNull
    public final TextView textViewLunarDate;

    private DayListHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageViewAdd,
            @NonNull ImageView imageViewBackground, @NonNull ConstraintLayout layout,
            @NonNull TextView textViewDate, @NonNull TextView textViewLunarDate) {
        this.rootView = rootView;
        this.imageViewAdd = imageViewAdd;
        this.imageViewBackground = imageViewBackground;
        this.layout = layout;
        this.textViewDate = textViewDate;
        this.textViewLunarDate = textViewLunarDate;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DayListHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to the explicit addView below. parent only shapes the layout params,
        // so attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.item_day_list_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DayListHeaderBinding bind(@NonNull View rootView) {
        // id records the current lookup so that, on a break, the thrown message can name the first
        // child not found.
        int id;
        missingId: {
            id = R.id.imageViewAdd;
            ImageView imageViewAdd = ViewBindings.findChildViewById(rootView, id);
            if (imageViewAdd == null) {
                break missingId;
            }

            id = R.id.imageViewBackground;
            ImageView imageViewBackground = ViewBindings.findChildViewById(rootView, id);
            if (imageViewBackground == null) {
                break missingId;
            }

            // No lookup is needed, since layout is the root. A root that isn't a ConstraintLayout
            // throws a ClassCastException here, after both icons were found but before the date
            // labels are checked.
            ConstraintLayout layout = (ConstraintLayout) rootView;

            id = R.id.textViewDate;
            TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
            if (textViewDate == null) {
                break missingId;
            }

            id = R.id.textViewLunarDate;
            TextView textViewLunarDate = ViewBindings.findChildViewById(rootView, id);
            if (textViewLunarDate == null) {
                break missingId;
            }

            return new DayListHeaderBinding((ConstraintLayout) rootView, imageViewAdd,
                    imageViewBackground, layout, textViewDate, textViewLunarDate);
        }
        // For instance, if textViewLunarDate is absent but the other three exist, id still holds
        // its value from the last assignment, and the message ends with that entry's full resource
        // name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
