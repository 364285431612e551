/*
 * Holds the monthly schedule fragment's ViewPager2 and a plain click-blocker view, both checked by
 * bind before the holder exists. inflate returns the layout's own root and only attaches it when
 * asked, then passes it to bind.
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

public final class MonthlyScheduleBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Stored as a plain View, so bind only checks that a view with this id exists and makes no
     * cast.
     */
    @NonNull
    public final View viewClickBlocker;

    @NonNull
    public final ViewPager2 viewPager;

    private MonthlyScheduleBinding(@NonNull ConstraintLayout rootView,
        @NonNull View viewClickBlocker, @NonNull ViewPager2 viewPager) {
        this.root = rootView;
        this.viewClickBlocker = viewClickBlocker;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static MonthlyScheduleBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the result is the ConstraintLayout root; when
        // attachToParent is true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.schedule_monthly_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MonthlyScheduleBinding bind(@NonNull View rootView) {
        int id;
        // The lookup order sets which id is reported: if both children are absent, the message
        // names viewClickBlocker, because the block is left before viewPager is checked.
        missingId: {
            id = R.id.viewClickBlocker;
            View viewClickBlocker = ViewBindings.findChildViewById(rootView, R.id.viewClickBlocker);
            if (viewClickBlocker == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, R.id.viewPager);
            if (viewPager == null) {
                break missingId;
            }

            return new MonthlyScheduleBinding((ConstraintLayout) rootView, viewClickBlocker,
                viewPager);
        }
        // The id left by the failed lookup becomes its full resource name in the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
