package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import my.Frank.R;

/**
 * Binding for the send-to chooser: two buttons in a toggle group, a label and a recycler view,
 * under a LinearLayout root.
 */
public final class SendEmailToAttendeeBinding implements ViewBinding {
    private final LinearLayout root;

    /**
     * The {@code <MaterialButton>} layed out at {id:buttonSendToEveryone}.
     */
    public final MaterialButton buttonSendToEveryone;
    /**
     * The {@code <MaterialButton>} layed out at {id:buttonSendToOrganizerOnly}.
     */
    public final MaterialButton buttonSendToOrganizerOnly;
    /**
     * The {@code <MaterialButtonToggleGroup>} layed out at {id:materialButtonToggleGroupSendTo}.
     */
    public final MaterialButtonToggleGroup materialButtonToggleGroupSendTo;
    /**
     * The {@code <RecyclerView>} layed out at {id:recyclerView}.
     */
    public final RecyclerView recyclerView;
    /**
     * The {@code <TextView>} layed out at {id:textViewSendTo}.
     */
    public final TextView textViewSendTo;

    private SendEmailToAttendeeBinding(LinearLayout root, MaterialButton buttonSendToEveryone, MaterialButton buttonSendToOrganizerOnly, MaterialButtonToggleGroup materialButtonToggleGroupSendTo, RecyclerView recyclerView, TextView textViewSendTo) {
        this.root = root;
        this.buttonSendToEveryone = buttonSendToEveryone;
        this.buttonSendToOrganizerOnly = buttonSendToOrganizerOnly;
        this.materialButtonToggleGroupSendTo = materialButtonToggleGroupSendTo;
        this.recyclerView = recyclerView;
        this.textViewSendTo = textViewSendTo;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Inflates {@linkplain R.layout#send_email_to_attendee} without a parent and binds its views.
     */
    public static SendEmailToAttendeeBinding inflate(LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params from its XML layout_ attributes
        // until it is added to a parent.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates {@linkplain R.layout#send_email_to_attendee} and binds its views. The inflated view is added to
     * {@code parent} only when {@code attachToParent} is {@code true}.
     */
    public static SendEmailToAttendeeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here; the view is attached by addView below. A null
        // parent is allowed only with attachToParent false.
        View root = inflater.inflate(R.layout.send_email_to_attendee, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the views of an already inflated {@linkplain R.layout#send_email_to_attendee} hierarchy.
     * Throws a {@link NullPointerException} naming the first required view that is missing.
     *
     * @param root The root view of the inflated layout.
     */
    public static SendEmailToAttendeeBinding bind(View root) {
        // id always holds the ID being searched, so the exception names the first missing view in
        // this order.
        int id = R.id.buttonSendToEveryone;
        bailout: {
            MaterialButton buttonSendToEveryone = ViewBindings.findChildViewById(root, id);
            if (buttonSendToEveryone == null) {
                break bailout;
            }

            id = R.id.buttonSendToOrganizerOnly;
            MaterialButton buttonSendToOrganizerOnly = ViewBindings.findChildViewById(root, id);
            if (buttonSendToOrganizerOnly == null) {
                break bailout;
            }

            id = R.id.materialButtonToggleGroupSendTo;
            // The assignment casts to the declared type, so a view with this ID of another class
            // fails with ClassCastException rather than the missing-view exception.
            MaterialButtonToggleGroup materialButtonToggleGroupSendTo = ViewBindings.findChildViewById(root, id);
            if (materialButtonToggleGroupSendTo == null) {
                break bailout;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(root, id);
            if (recyclerView == null) {
                break bailout;
            }

            id = R.id.textViewSendTo;
            TextView textViewSendTo = ViewBindings.findChildViewById(root, id);
            if (textViewSendTo == null) {
                break bailout;
            }

            // Arguments are positional; the two MaterialButtons could be swapped without a compile
            // error.
            return new SendEmailToAttendeeBinding((LinearLayout) root,
                    buttonSendToEveryone,
                    buttonSendToOrganizerOnly,
                    materialButtonToggleGroupSendTo,
                    recyclerView,
                    textViewSendTo
            );
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
