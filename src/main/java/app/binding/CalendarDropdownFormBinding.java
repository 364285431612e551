/*
 * Binds the calendar dropdown layout, a FrameLayout root with a close button, a card and a
 * recycler view, to typed fields. Both inflate overloads end in bind, which looks the three
 * children up in order. It fails with a NullPointerException naming the first one not found, so a
 * partially filled binding is never returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import my.Frank.R;

public final class CalendarDropdownFormBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final MaterialButton buttonClose;

    @NonNull
    public final CardView cardView;

    @NonNull
    public final RecyclerView recyclerView;

    private CalendarDropdownFormBinding(@NonNull FrameLayout rootView,
            @NonNull MaterialButton buttonClose, @NonNull CardView cardView,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.buttonClose = buttonClose;
        this.cardView = cardView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarDropdownFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CalendarDropdownFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated without attaching, so parent only supplies layout params; addView
        // below attaches it when asked, which needs a non-null parent.
        View root = inflater.inflate(R.layout.calendar_dropdown_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CalendarDropdownFormBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        // Lookup order is buttonClose, cardView, recyclerView; if both the card and the list are
        // missing, only cardView is reported, because the block is left at the first null.
        missingId: {
            id = R.id.buttonClose;
            MaterialButton buttonClose = ViewBindings.findChildViewById(rootView, id);
            if (buttonClose == null) {
                break missingId;
            }

            id = R.id.cardView;
            CardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root is cast only here, after all lookups succeed, so a root of a type other
            // than FrameLayout surfaces as ClassCastException only when every child was found.
            return new CalendarDropdownFormBinding((FrameLayout) rootView, buttonClose, cardView,
                    recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
