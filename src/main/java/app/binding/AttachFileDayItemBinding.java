/*
 * Wraps the inflated attach_file_item_for_day_details layout with typed references to its icon and
 * title views. Both inflate overloads end in bind, and bind can also be called on a root that is
 * already inflated. bind looks up each required child by id and throws if any is missing. Because
 * the constructor is private and only bind calls it, every instance has all of its fields set.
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

public final class AttachFileDayItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageViewIcon;

    @NonNull
    public final TextView textViewTitle;

    private AttachFileDayItemBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView imageViewIcon, @NonNull TextView textViewTitle) {
        this.rootView = rootView;
        this.imageViewIcon = imageViewIcon;
        this.textViewTitle = textViewTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AttachFileDayItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a parent and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AttachFileDayItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never told to attach. parent is only used to build layout params, and
        // attaching is done by hand below, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.attach_file_item_for_day_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AttachFileDayItemBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so after a break it holds the first child that was not
        // found. For example, if the icon is found but textViewTitle is not, the exception names
        // textViewTitle's resource.
        int id;
        missingId: {
            id = R.id.imageViewIcon;
            ImageView imageViewIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageViewIcon == null) {
                break missingId;
            }

            id = R.id.textViewTitle;
            TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewTitle == null) {
                break missingId;
            }

            // The cast runs only after both children are found, so a root that isn't a
            // ConstraintLayout fails here with a ClassCastException, not the missing-id message.
            return new AttachFileDayItemBinding((ConstraintLayout) rootView, imageViewIcon,
                    textViewTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
