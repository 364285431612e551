/*
 * Turns the inflated no-permission layout into a holder whose image and text views are plain typed
 * fields, found once at bind time instead of looked up on each use. Both inflate overloads end in
 * bind, which checks each required child in turn and either builds the holder or throws an
 * exception naming the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class AttendeeNoPermissionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView textView;

    private AttendeeNoPermissionBinding(@NonNull ConstraintLayout rootView,
        @NonNull ImageView imageView, @NonNull TextView textView) {
        this.root = rootView;
        this.imageView = imageView;
        this.textView = textView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static AttendeeNoPermissionBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attaching, the view comes back detached, for a caller that
        // places it itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttendeeNoPermissionBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the layout's own root, with parent used only for
        // layout parameters; parent must be non-null whenever attachToParent is true, since
        // addView is then called on it.
        View root = inflater.inflate(R.layout.attendee_no_permission_to_see_for_daily_details,
                parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttendeeNoPermissionBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before searching, so a break leaves id naming the view that
        // failed; with imageView present and textView absent, the message ends with the resource
        // name for R.id.textView.
        missingId: {
            id = R.id.imageView;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imageView);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.textView;
            TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.textView);
            if (textView == null) {
                break missingId;
            }

            return new AttendeeNoPermissionBinding((ConstraintLayout) rootView, imageView, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
