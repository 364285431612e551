/*
 * Binds the weekly schedule layout, whose one required child is a ViewPager2. inflate returns the
 * ConstraintLayout root, attaching it only on request, and passes it to bind, which builds the
 * holder or throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class WeeklyScheduleBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ViewPager2 viewPager;

    private WeeklyScheduleBinding(@NonNull ConstraintLayout rootView,
        @NonNull ViewPager2 viewPager) {
        this.root = rootView;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static WeeklyScheduleBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns the layout root; when attachToParent is true, parent must be
        // non-null for the addView below.
        View root = inflater.inflate(R.layout.schedule_week, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WeeklyScheduleBinding bind(@NonNull View rootView) {
        int id;
        // Only one lookup is made, so a break here always reports R.id.viewPager in the exception
        // message.
        missingId: {
            id = R.id.viewPager;
            ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, R.id.viewPager);
            if (viewPager == null) {
                break missingId;
            }

            // The root cast runs after the child is found, so a wrong root type fails here with
            // ClassCastException.
            return new WeeklyScheduleBinding((ConstraintLayout) rootView, viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
