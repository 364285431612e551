package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for res/layout/single_text.xml, a header included by the settings screens: the layout is a
 * single TextView, so the root and textViewHeader are the same object.
 */
public final class SingleTextBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView textViewHeader;

    private SingleTextBinding(@NonNull TextView rootView, @NonNull TextView textViewHeader) {
        this.rootView = rootView;
        this.textViewHeader = textViewHeader;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static SingleTextBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        TextView textViewHeader = (TextView) rootView;
        return new SingleTextBinding((TextView) rootView, textViewHeader);
    }
}
