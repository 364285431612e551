/*
 * Binds an overflow menu row: a ConstraintLayout root with a radio button and a text view whose id
 * is the platform's android.R.id.text1. There is only the three-argument inflate, so a parent
 * argument must always be passed, even if it is null. bind checks the radio button, then the text
 * view, and throws naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * A view binding class for the layout "overflow_menu_text_view.xml".
 */
public final class OverflowMenuTextViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RadioButton radioButton;

    /**
     * Backed by the platform id text1 rather than by an app id.
     */
    @NonNull
    public final TextView textView1;

    private OverflowMenuTextViewBinding(@NonNull ConstraintLayout rootView,
            @NonNull RadioButton radioButton, @NonNull TextView textView1) {
        this.rootView = rootView;
        this.radioButton = radioButton;
        this.textView1 = textView1;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OverflowMenuTextViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.overflow_menu_text_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OverflowMenuTextViewBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        missingId: {
            // The radio button is checked first, so if both views are absent only R.id.radioButton
            // is reported.
            id = R.id.radioButton;
            RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
            if (radioButton == null) {
                break missingId;
            }

            // A framework id, so getResourceName below resolves it in the android package, and a
            // missing text view is reported as android:id/text1.
            id = android.R.id.text1;
            TextView textView1 = ViewBindings.findChildViewById(rootView, id);
            if (textView1 == null) {
                break missingId;
            }

            return new OverflowMenuTextViewBinding((ConstraintLayout) rootView, radioButton,
                    textView1);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
