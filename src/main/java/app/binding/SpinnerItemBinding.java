/*
 * Binds a spinner row layout holding title and summary texts inside a ConstraintLayout root.
 * inflate returns the layout root and attaches it only on request, then bind resolves the two text
 * views and throws naming the first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class SpinnerItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * The root view itself, taken without an id lookup, so it and getRoot refer to the same
     * object.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView textViewSummary;

    @NonNull
    public final TextView textViewTitle;

    private SpinnerItemBinding(@NonNull ConstraintLayout rootView,
        @NonNull ConstraintLayout rootLayout, @NonNull TextView textViewSummary,
        @NonNull TextView textViewTitle) {
        this.root = rootView;
        this.rootLayout = rootLayout;
        this.textViewSummary = textViewSummary;
        this.textViewTitle = textViewTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.spinner_item_title_and_summary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpinnerItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This cast comes before any id is assigned; it cannot reach the throw below, and a
            // root of another type raises ClassCastException.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            // Summary is checked before title, so if both are absent the message names
            // textViewSummary.
            id = R.id.textViewSummary;
            TextView textViewSummary = (TextView) ViewBindings.findChildViewById(rootView, R.id.textViewSummary);
            if (textViewSummary == null) {
                break missingId;
            }

            id = R.id.textViewTitle;
            TextView textViewTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.textViewTitle);
            if (textViewTitle == null) {
                break missingId;
            }

            return new SpinnerItemBinding((ConstraintLayout) rootView, rootLayout, textViewSummary,
                textViewTitle);
        }
        // After a break, id holds the failed lookup, and its resource name in package:type/entry
        // form completes the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
