/*
 * Binds the overflow menu layout, a ConstraintLayout root containing one RecyclerView, and exposes
 * the list as recyclerView. Both inflate overloads end in bind, which either returns a full
 * binding or throws a NullPointerException naming the resource of R.id.recyclerView.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * A view binding class for the layout "overflow_menu_form.xml".
 */
public final class OverflowMenuFormBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private OverflowMenuFormBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OverflowMenuFormBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached and without a parent, so the root's layout params from XML are not
        // applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OverflowMenuFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only for layout params here; addView attaches the root when asked, which
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.overflow_menu_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverflowMenuFormBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        missingId: {
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root is cast only after the list is found; a root of another ViewGroup class
            // then fails with ClassCastException.
            return new OverflowMenuFormBinding((ConstraintLayout) rootView, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
