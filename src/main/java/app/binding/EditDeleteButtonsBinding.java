package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;
import my.widget.CenteredIconButton;

/**
 * Binding for a LinearLayout holding a delete and an edit button; root and container are the same
 * view.
 */
public final class EditDeleteButtonsBinding implements ViewBinding {
    private final LinearLayout root;

    /**
     * The root {@code <LinearLayout>} itself.
     */
    public final LinearLayout container;
    /**
     * The {@code <CenteredIconButton>} layed out at {id:buttonDelete}.
     */
    public final CenteredIconButton buttonDelete;
    /**
     * The {@code <CenteredIconButton>} layed out at {id:buttonEdit}.
     */
    public final CenteredIconButton buttonEdit;

    private EditDeleteButtonsBinding(LinearLayout root, LinearLayout container, CenteredIconButton buttonDelete, CenteredIconButton buttonEdit) {
        this.root = root;
        this.container = container;
        this.buttonDelete = buttonDelete;
        this.buttonEdit = buttonEdit;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Binds the views of an already inflated hierarchy rooted at {@code root}.
     * Throws a {@link NullPointerException} naming the first required view that is missing.
     */
    public static EditDeleteButtonsBinding bind(View root) {
        // This cast runs before any lookup, so a root of another type fails with
        // ClassCastException rather than the missing-view NullPointerException.
        LinearLayout container = (LinearLayout) root;

        // id tracks the view being looked up, so the thrown message names the first one missing,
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

            return new EditDeleteButtonsBinding(container,
                    container,
                    buttonDelete,
                    buttonEdit
            );
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
