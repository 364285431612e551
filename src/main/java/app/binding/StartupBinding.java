/*
 * Binds the startup layout, whose only required child is a ProgressBar. inflate returns the
 * ConstraintLayout root, attaching it only when asked, and bind either builds the holder or throws
 * naming the missing progress bar.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class StartupBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ProgressBar progressBar;

    private StartupBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressBar progressBar) {
        this.root = rootView;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static StartupBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns the layout root itself; a true attachToParent requires a
        // non-null parent for addView.
        View root = inflater.inflate(R.layout.startup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StartupBinding bind(@NonNull View rootView) {
        int id;
        // With one lookup, the only way to reach the throw is a missing R.id.progressBar, so the
        // message always names that id.
        missingId: {
            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progressBar);
            if (progressBar == null) {
                break missingId;
            }

            // The cast to ConstraintLayout happens only after the child is found, so a wrong root
            // type shows up as ClassCastException here.
            return new StartupBinding((ConstraintLayout) rootView, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
