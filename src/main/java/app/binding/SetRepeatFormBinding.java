/*
 * Binds set_repeat_form, a ScrollView root holding two AutoCompleteTextView fields and two
 * TextInputLayout fields, one of each named for count and one for freq. The one-argument inflate
 * builds a detached tree, and the three-argument form may add the tree to a parent. Both forms end
 * in bind, which looks up the four children by id in a fixed order. The first missing id aborts
 * with a NullPointerException naming that resource, so a returned binding has all four fields set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ScrollView;

import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class SetRepeatFormBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootScrollView;
    @NonNull
    public final AutoCompleteTextView autoCompleteTextViewCount;
    @NonNull
    public final AutoCompleteTextView autoCompleteTextViewFreq;
    @NonNull
    public final TextInputLayout textInputLayoutCount;
    @NonNull
    public final TextInputLayout textInputLayoutFreq;

    private SetRepeatFormBinding(@NonNull ScrollView rootScrollView, @NonNull AutoCompleteTextView autoCompleteTextViewCount, @NonNull AutoCompleteTextView autoCompleteTextViewFreq, @NonNull TextInputLayout textInputLayoutCount, @NonNull TextInputLayout textInputLayoutFreq) {
        this.rootScrollView = rootScrollView;
        this.autoCompleteTextViewCount = autoCompleteTextViewCount;
        this.autoCompleteTextViewFreq = autoCompleteTextViewFreq;
        this.textInputLayoutCount = textInputLayoutCount;
        this.textInputLayoutFreq = textInputLayoutFreq;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootScrollView;
    }

    @NonNull
    public static SetRepeatFormBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes null and false, so the root gets no parent layout params and must be attached by
        // the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SetRepeatFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only for layout params; attaching happens below and requires a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.set_repeat_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @CheckResult
    public static SetRepeatFormBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // Lookups run in the order count text, freq text, count layout, freq layout; the
            // exception names the first of these that is absent.
            id = R.id.autoCompleteTextViewCount;
            AutoCompleteTextView autoCompleteTextViewCount = ViewBindings.findChildViewById(rootView, id);
            if (autoCompleteTextViewCount == null) {
                break missingId;
            }

            id = R.id.autoCompleteTextViewFreq;
            AutoCompleteTextView autoCompleteTextViewFreq = ViewBindings.findChildViewById(rootView, id);
            if (autoCompleteTextViewFreq == null) {
                break missingId;
            }

            // findChildViewById searches each child's whole subtree, so the text views above are
            // found even when they sit inside one of these TextInputLayouts.
            id = R.id.textInputLayoutCount;
            TextInputLayout textInputLayoutCount = ViewBindings.findChildViewById(rootView, id);
            if (textInputLayoutCount == null) {
                break missingId;
            }

            id = R.id.textInputLayoutFreq;
            TextInputLayout textInputLayoutFreq = ViewBindings.findChildViewById(rootView, id);
            if (textInputLayoutFreq == null) {
                break missingId;
            }

            // The cast to ScrollView throws ClassCastException if the layout's root is another
            // type.
            return new SetRepeatFormBinding((ScrollView) rootView, autoCompleteTextViewCount,
                    autoCompleteTextViewFreq, textInputLayoutCount, textInputLayoutFreq);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
