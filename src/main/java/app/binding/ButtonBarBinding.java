package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;
import my.widget.CenteredIconButton;

/**
 * Binding for a LinearLayout holding delete and edit buttons; root and container are the same
 * view.
 */
public final class ButtonBarBinding implements ViewBinding {
    private final LinearLayout root;

    /**
     * The {@code <CenteredIconButton>} layed out at {id:buttonDelete}.
     */
    public final CenteredIconButton buttonDelete;
    /**
     * The {@code <CenteredIconButton>} layed out at {id:buttonEdit}.
     */
    public final CenteredIconButton buttonEdit;
    /**
     * The root {@code <LinearLayout>} itself.
     */
    public final LinearLayout container;

    private ButtonBarBinding(LinearLayout root, CenteredIconButton buttonDelete, CenteredIconButton buttonEdit, LinearLayout container) {
        this.root = root;
        this.buttonDelete = buttonDelete;
        this.buttonEdit = buttonEdit;
        this.container = container;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Binds the views of an already inflated hierarchy rooted at {@code root}.
     * Throws a {@link NullPointerException} naming the first required view that is missing.
     */
    public static ButtonBarBinding bind(View root) {
        // id follows the lookup in progress, so the exception names the first missing button,
        // checking delete before edit.
        int id = R.id.buttonDelete;
        bailout: {
            CenteredIconButton buttonDelete = ViewBindings.findChildViewById(root, id);
            if (buttonDelete == null) {
                break bailout;
            }

            id = R.id.buttonEdit;
            CenteredIconButton buttonEdit = ViewBindings.findChildViewById(root, id);
            if (buttonEdit == null) {
                break bailout;
            }

            // The cast runs after both lookups, so a missing button is reported before a root of
            // another type fails with ClassCastException.
            LinearLayout container = (LinearLayout) root;

            return new ButtonBarBinding(container,
                    buttonDelete,
                    buttonEdit,
                    container
            );
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
