/*
 * Binds a time zone list row with three text views for the name, offset and id. inflate returns
 * the row's root view, attaches it only on request, and hands it to bind. bind checks the three
 * children in order and throws on the first one absent.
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

public final class TimezoneItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final TextView textViewName;

    @NonNull
    public final TextView textViewOffset;

    @NonNull
    public final TextView textViewTimezoneId;

    private TimezoneItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView textViewName,
        @NonNull TextView textViewOffset, @NonNull TextView textViewTimezoneId) {
        this.root = rootView;
        this.textViewName = textViewName;
        this.textViewOffset = textViewOffset;
        this.textViewTimezoneId = textViewTimezoneId;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static TimezoneItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the row root as the result; a true
        // attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.item_timezone, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TimezoneItemBinding bind(@NonNull View rootView) {
        int id;
        // Each id is saved before its lookup, so with textViewName present and textViewOffset
        // absent, the message names textViewOffset and textViewTimezoneId is never checked.
        missingId: {
            id = R.id.textViewName;
            TextView textViewName = (TextView) ViewBindings.findChildViewById(rootView, R.id.textViewName);
            if (textViewName == null) {
                break missingId;
            }

            id = R.id.textViewOffset;
            TextView textViewOffset = (TextView) ViewBindings.findChildViewById(rootView, R.id.textViewOffset);
            if (textViewOffset == null) {
                break missingId;
            }

            id = R.id.textViewTimezoneId;
            TextView textViewTimezoneId = (TextView) ViewBindings.findChildViewById(rootView, R.id.textViewTimezoneId);
            if (textViewTimezoneId == null) {
                break missingId;
            }

            // The root is cast only on success, so a root that is not a ConstraintLayout gives
            // ClassCastException, after all three lookups have passed.
            return new TimezoneItemBinding((ConstraintLayout) rootView, textViewName, textViewOffset,
                textViewTimezoneId);
        }
        // getResourceName expands the stored id into its full package:type/entry name for the
        // exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
