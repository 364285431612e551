/*
 * Binds the daily schedule dialog layout: a ConstraintLayout root with add and close buttons, two
 * cards, a fragment container, a nested bottom-bar ConstraintLayout, title and subtitle text views
 * and a toolbar. The only factory is the three-argument inflate, which passes the detached root to
 * bind. bind resolves nine children by id in a fixed order. It either returns a binding with every
 * field set or throws a NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import my.Frank.R;

public final class ScheduleDailyDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton buttonAdd;

    @NonNull
    public final MaterialButton buttonClose;

    @NonNull
    public final CardView cardViewBottomBar;

    @NonNull
    public final CardView cardViewForm;

    /**
     * Host view for fragments; the binding only holds the reference, and nothing here places
     * fragments in it.
     */
    @NonNull
    public final FragmentContainerView containerEvents;

    /**
     * A ConstraintLayout child, separate from the root ConstraintLayout held in rootView.
     */
    @NonNull
    public final ConstraintLayout layoutBottomBar;

    @NonNull
    public final TextView textViewSubtitle;

    @NonNull
    public final TextView textViewTitle;

    @NonNull
    public final Toolbar toolbar;

    private ScheduleDailyDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialButton buttonAdd, @NonNull MaterialButton buttonClose,
            @NonNull CardView cardViewBottomBar, @NonNull CardView cardViewForm,
            @NonNull FragmentContainerView containerEvents,
            @NonNull ConstraintLayout layoutBottomBar, @NonNull TextView textViewSubtitle,
            @NonNull TextView textViewTitle, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.buttonAdd = buttonAdd;
        this.buttonClose = buttonClose;
        this.cardViewBottomBar = cardViewBottomBar;
        this.cardViewForm = cardViewForm;
        this.containerEvents = containerEvents;
        this.layoutBottomBar = layoutBottomBar;
        this.textViewSubtitle = textViewSubtitle;
        this.textViewTitle = textViewTitle;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ScheduleDailyDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated detached and parent only supplies layout params, so attachToParent
        // true needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.fragment_schedule_daily_dialog2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScheduleDailyDialogBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        // Order: buttonAdd, buttonClose, cardViewBottomBar, cardViewForm, containerEvents,
        // layoutBottomBar, textViewSubtitle, textViewTitle, toolbar; if the toolbar and
        // buttonClose are both missing, only buttonClose is named.
        missingId: {
            id = R.id.buttonAdd;
            // findChildViewById looks through the root's descendants and returns null on no match;
            // a match of a different class throws ClassCastException at this assignment instead of
            // breaking.
            MaterialButton buttonAdd = ViewBindings.findChildViewById(rootView, id);
            if (buttonAdd == null) {
                break missingId;
            }

            id = R.id.buttonClose;
            MaterialButton buttonClose = ViewBindings.findChildViewById(rootView, id);
            if (buttonClose == null) {
                break missingId;
            }

            id = R.id.cardViewBottomBar;
            CardView cardViewBottomBar = ViewBindings.findChildViewById(rootView, id);
            if (cardViewBottomBar == null) {
                break missingId;
            }

            id = R.id.cardViewForm;
            CardView cardViewForm = ViewBindings.findChildViewById(rootView, id);
            if (cardViewForm == null) {
                break missingId;
            }

            id = R.id.containerEvents;
            FragmentContainerView containerEvents = ViewBindings.findChildViewById(rootView, id);
            if (containerEvents == null) {
                break missingId;
            }

            id = R.id.layoutBottomBar;
            ConstraintLayout layoutBottomBar = ViewBindings.findChildViewById(rootView, id);
            if (layoutBottomBar == null) {
                break missingId;
            }

            id = R.id.textViewSubtitle;
            TextView textViewSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewSubtitle == null) {
                break missingId;
            }

            id = R.id.textViewTitle;
            TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewTitle == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The ConstraintLayout cast runs only after all nine lookups succeed.
            return new ScheduleDailyDialogBinding((ConstraintLayout) rootView, buttonAdd,
                    buttonClose, cardViewBottomBar, cardViewForm, containerEvents, layoutBottomBar,
                    textViewSubtitle, textViewTitle, toolbar);
        }
        // id still holds the failed lookup, for example R.id.cardViewForm if the form card was the
        // first absent view, and the message gets its package:type/entry name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
