/*
 * Binds pager_item_day_list_days_week, whose ConstraintLayout root holds a RecyclerView and a
 * ViewWeekDays2 view. bind looks up the RecyclerView first and then the ViewWeekDays2. A missing
 * one stops the lookup and throws with that id's resource name, so a returned binding has both
 * fields non-null. inflate builds the tree, adds it to a parent if asked, and then calls bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;
import my.frank.schedule.dayList.view.ViewWeekDays2;

public final class PagerItemDayListDaysWeekBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final RecyclerView recyclerViewClickArea;
    @NonNull
    public final ViewWeekDays2 viewWeekDays;

    private PagerItemDayListDaysWeekBinding(@NonNull ConstraintLayout rootLayout, @NonNull RecyclerView recyclerViewClickArea, @NonNull ViewWeekDays2 viewWeekDays) {
        this.rootLayout = rootLayout;
        this.recyclerViewClickArea = recyclerViewClickArea;
        this.viewWeekDays = viewWeekDays;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static PagerItemDayListDaysWeekBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; attaching happens below and needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.pager_item_day_list_days_week, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @CheckResult
    public static PagerItemDayListDaysWeekBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.recyclerViewClickArea;
            RecyclerView recyclerViewClickArea = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewClickArea == null) {
                break missingId;
            }

            // Checked after recyclerViewClickArea, so when both views are missing the exception
            // names recyclerViewClickArea.
            id = R.id.viewWeekDays;
            ViewWeekDays2 viewWeekDays = ViewBindings.findChildViewById(rootView, id);
            if (viewWeekDays == null) {
                break missingId;
            }

            // The cast assumes a ConstraintLayout root; another root type throws
            // ClassCastException here.
            return new PagerItemDayListDaysWeekBinding((ConstraintLayout) rootView, recyclerViewClickArea,
                    viewWeekDays);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
