package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import my.Frank.R;

/**
 * Binding for a layout whose only view is its root TextView, so there are no child lookups.
 */
public final class OrganizerTextViewBinding implements ViewBinding {
    private final TextView root;

    private OrganizerTextViewBinding(TextView root) {
        this.root = root;
    }

    @Override
    public TextView getRoot() {
        return root;
    }

    /**
     * Inflates {@linkplain R.layout#organizer_text_view_for_add_schedule_guest_list} and binds it. The
     * inflated view is added to {@code parent} only when {@code attachToParent} is {@code true}.
     */
    public static OrganizerTextViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.organizer_text_view_for_add_schedule_guest_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds an already inflated {@linkplain R.layout#organizer_text_view_for_add_schedule_guest_list}
     * hierarchy, whose root is the text view itself.
     *
     * @param root The root view of the inflated layout.
     */
    public static OrganizerTextViewBinding bind(View root) {
        // Checked here because nothing else dereferences root before the cast. A root that is not
        // a TextView fails with ClassCastException instead.
        if (root == null) {
            throw new NullPointerException("rootView");
        }

        return new OrganizerTextViewBinding((TextView) root);
    }
}
