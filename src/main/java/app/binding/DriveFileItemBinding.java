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
 * Binding for one row of the drive file list: icon, selection marker, title and summary under a
 * ConstraintLayout root.
 */
public final class DriveFileItemBinding implements ViewBinding {
    private final ConstraintLayout root;

    /**
     * The {@code <ImageView>} layed out at {id:imageViewIcon}.
     */
    public final ImageView imageViewIcon;
    /**
     * The {@code <ImageView>} layed out at {id:imageViewSelected}.
     */
    public final ImageView imageViewSelected;
    /**
     * The {@code <TextView>} layed out at {id:textViewSummary}.
     */
    public final TextView textViewSummary;
    /**
     * The {@code <TextView>} layed out at {id:textViewTitle}.
     */
    public final TextView textViewTitle;

    private DriveFileItemBinding(ConstraintLayout root, ImageView imageViewIcon, ImageView imageViewSelected, TextView textViewSummary, TextView textViewTitle) {
        this.root = root;
        this.imageViewIcon = imageViewIcon;
        this.imageViewSelected = imageViewSelected;
        this.textViewSummary = textViewSummary;
        this.textViewTitle = textViewTitle;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Inflates {@linkplain R.layout#list_item_drive_file_explorer} and binds its views. The inflated view is
     * added to {@code parent} only when {@code attachToParent} is {@code true}.
     */
    public static DriveFileItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets the row take its layout params from
        // parent. attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.list_item_drive_file_explorer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the views of an already inflated {@linkplain R.layout#list_item_drive_file_explorer} hierarchy.
     * Throws a {@link NullPointerException} naming the first required view that is missing.
     *
     * @param root The root view of the inflated layout.
     */
    public static DriveFileItemBinding bind(View root) {
        // id always names the lookup in progress, so the exception names the first missing view in
        // this order: icon, selected, summary, title.
        int id = R.id.imageViewIcon;
        bailout: {
            ImageView imageViewIcon = ViewBindings.findChildViewById(root, id);
            if (imageViewIcon == null) {
                break bailout;
            }

            id = R.id.imageViewSelected;
            ImageView imageViewSelected = ViewBindings.findChildViewById(root, id);
            if (imageViewSelected == null) {
                break bailout;
            }

            id = R.id.textViewSummary;
            TextView textViewSummary = ViewBindings.findChildViewById(root, id);
            if (textViewSummary == null) {
                break bailout;
            }

            id = R.id.textViewTitle;
            TextView textViewTitle = ViewBindings.findChildViewById(root, id);
            if (textViewTitle == null) {
                break bailout;
            }

            // Arguments are positional; the two ImageViews or the two TextViews could be swapped
            // without a compile error.
            return new DriveFileItemBinding((ConstraintLayout) root,
                    imageViewIcon,
                    imageViewSelected,
                    textViewSummary,
                    textViewTitle
            );
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
