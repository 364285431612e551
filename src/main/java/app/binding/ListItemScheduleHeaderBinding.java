/*
 * Binds list_item_schedule_header, a ConstraintLayout root holding one TextView. bind looks up
 * that TextView by id and stores the root twice: as the private rootLayout returned by getRoot and
 * as the public rootLayoutAlias. Both fields always refer to the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class ListItemScheduleHeaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    public final ConstraintLayout rootLayoutAlias;
    @NonNull
    public final TextView textView;

    private ListItemScheduleHeaderBinding(@NonNull ConstraintLayout rootLayout, @NonNull ConstraintLayout rootLayoutAlias, @NonNull TextView textView) {
        this.rootLayout = rootLayout;
        this.rootLayoutAlias = rootLayoutAlias;
        this.textView = textView;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ListItemScheduleHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.list_item_schedule_header, parent, false);
        // attachToParent true requires a non-null parent, since the view is added only after
        // inflation.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @CheckResult
    public static ListItemScheduleHeaderBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {

            // Only the TextView is looked up; if it is missing, the code after the block throws
            // with its resource name.
            id = R.id.textView;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // The same rootView is cast twice to fill both root fields; a root that is not a
            // ConstraintLayout throws ClassCastException.
            return new ListItemScheduleHeaderBinding((ConstraintLayout) rootView, (ConstraintLayout) rootView, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
