package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * Binding for one folder memo row: delete, drag handle, edit and text views under a
 * ConstraintLayout root.
 */
public final class FolderMemoItemBinding implements ViewBinding {
    private final ConstraintLayout root;

    /**
     * The {@code <ImageView>} layed out at {id:imageViewDelete}.
     */
    public final ImageView imageViewDelete;
    /**
     * The {@code <ImageView>} layed out at {id:imageViewDragger}.
     */
    public final ImageView imageViewDragger;
    /**
     * The {@code <ImageView>} layed out at {id:imageViewEdit}.
     */
    public final ImageView imageViewEdit;
    /**
     * The {@code <TextView>} layed out at {id:textView}.
     */
    public final TextView textView;

    private FolderMemoItemBinding(ConstraintLayout root, ImageView imageViewDelete, ImageView imageViewDragger, ImageView imageViewEdit, TextView textView) {
        this.root = root;
        this.imageViewDelete = imageViewDelete;
        this.imageViewDragger = imageViewDragger;
        this.imageViewEdit = imageViewEdit;
        this.textView = textView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Inflates {@linkplain R.layout#folder_memo_item} and binds its views. The inflated view is added to
     * {@code parent} only when {@code attachToParent} is {@code true}.
     */
    public static FolderMemoItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent is passed only so the root gets layout params from it; attaching is left to the
        // explicit addView below. parent may be null only when attachToParent is false, otherwise
        // addView throws.
        View root = inflater.inflate(R.layout.folder_memo_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the views of an already inflated {@linkplain R.layout#folder_memo_item} hierarchy.
     * Throws a {@link NullPointerException} naming the first required view that is missing.
     *
     * @param root The root view of the inflated layout.
     */
    public static FolderMemoItemBinding bind(View root) {
        // Lookups run in this order and the first null ends the search, so each failure reports
        // exactly one missing view.
        int id = R.id.imageViewDelete;
        bailout: {
            ImageView imageViewDelete = ViewBindings.findChildViewById(root, id);
            if (imageViewDelete == null) {
                break bailout;
            }

            id = R.id.imageViewDragger;
            ImageView imageViewDragger = ViewBindings.findChildViewById(root, id);
            if (imageViewDragger == null) {
                break bailout;
            }

            id = R.id.imageViewEdit;
            ImageView imageViewEdit = ViewBindings.findChildViewById(root, id);
            if (imageViewEdit == null) {
                break bailout;
            }

            id = R.id.textView;
            TextView textView = ViewBindings.findChildViewById(root, id);
            if (textView == null) {
                break bailout;
            }

            // The root cast happens last: a root that is not a ConstraintLayout fails with
            // ClassCastException only after all four children were found.
            return new FolderMemoItemBinding((ConstraintLayout) root,
                    imageViewDelete,
                    imageViewDragger,
                    imageViewEdit,
                    textView
            );
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
