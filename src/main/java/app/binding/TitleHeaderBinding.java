/*
 * Binds the header views of an already inflated hierarchy whose root is a FrameLayout. It looks up
 * six child views by id and exposes the root twice, as getRoot and as frameLayout. A missing child
 * stops binding with a NullPointerException that names its id.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import my.Frank.R;

/**
 * All fields are final and filled once by the private constructor from bind.
 */
public final class TitleHeaderBinding implements ViewBinding {
    private final FrameLayout root;

    /**
     * The {@code <ImageView>} layed out at {id:imageViewNext}.
     */
    public final ImageView imageViewNext;
    /**
     * The {@code <ImageView>} layed out at {id:imageViewPrevious}.
     */
    public final ImageView imageViewPrevious;
    /**
     * The {@code <ShapeableImageView>} layed out at {id:imageViewTitle}.
     */
    public final ShapeableImageView imageViewTitle;
    /**
     * The root {@code <FrameLayout>} itself.
     */
    public final FrameLayout frameLayout;
    /**
     * The {@code <LinearLayout>} layed out at {id:layoutTitleClickArea}.
     */
    public final LinearLayout layoutTitleClickArea;
    /**
     * The {@code <TextView>} layed out at {id:textViewSubtitle}.
     */
    public final TextView textViewSubtitle;
    /**
     * The {@code <TextView>} layed out at {id:textViewTitle}.
     */
    public final TextView textViewTitle;

    /**
     * root and frameLayout receive the same object from bind, so getRoot() and frameLayout are
     * identical for every instance bind creates.
     */
    private TitleHeaderBinding(FrameLayout root, ImageView imageViewNext, ImageView imageViewPrevious, ShapeableImageView imageViewTitle, FrameLayout frameLayout, LinearLayout layoutTitleClickArea, TextView textViewSubtitle, TextView textViewTitle) {
        this.root = root;
        this.imageViewNext = imageViewNext;
        this.imageViewPrevious = imageViewPrevious;
        this.imageViewTitle = imageViewTitle;
        this.frameLayout = frameLayout;
        this.layoutTitleClickArea = layoutTitleClickArea;
        this.textViewSubtitle = textViewSubtitle;
        this.textViewTitle = textViewTitle;
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Binds the views of an already inflated hierarchy rooted at {@code root}.
     * Throws a {@link NullPointerException} naming the first required view that is missing.
     */
    public static TitleHeaderBinding bind(View root) {
        // id tracks the lookup in progress so the throw after the block can name the missing view;
        // for example, if only textViewSubtitle is absent, id is R.id.textViewSubtitle when break
        // runs.
        int id = R.id.imageViewNext;
        bailout: {
            ImageView imageViewNext = ViewBindings.findChildViewById(root, id);
            if (imageViewNext == null) {
                break bailout;
            }

            id = R.id.imageViewPrevious;
            ImageView imageViewPrevious = ViewBindings.findChildViewById(root, id);
            if (imageViewPrevious == null) {
                break bailout;
            }

            id = R.id.imageViewTitle;
            // Declared as ShapeableImageView, so a plain ImageView under this id fails the generic
            // cast with ClassCastException rather than reaching the missing-view error.
            ShapeableImageView imageViewTitle = ViewBindings.findChildViewById(root, id);
            if (imageViewTitle == null) {
                break bailout;
            }

            // Cast here, between lookups, so a root that is not a FrameLayout throws
            // ClassCastException before the last three children are checked. The root itself never
            // triggers the missing-view path, since it needs no lookup.
            FrameLayout layoutTitleFrame = (FrameLayout) root;

            id = R.id.layoutTitleClickArea;
            LinearLayout layoutTitleClickArea = ViewBindings.findChildViewById(root, id);
            if (layoutTitleClickArea == null) {
                break bailout;
            }

            id = R.id.textViewSubtitle;
            TextView textViewSubtitle = ViewBindings.findChildViewById(root, id);
            if (textViewSubtitle == null) {
                break bailout;
            }

            id = R.id.textViewTitle;
            TextView textViewTitle = ViewBindings.findChildViewById(root, id);
            if (textViewTitle == null) {
                break bailout;
            }

            // This second cast of root yields the same object as layoutTitleFrame, which becomes
            // the frameLayout field.
            return new TitleHeaderBinding((FrameLayout) root,
                    imageViewNext,
                    imageViewPrevious,
                    imageViewTitle,
                    layoutTitleFrame,
                    layoutTitleClickArea,
                    textViewSubtitle,
                    textViewTitle
            );
        }
        // Reachable only via break, with id naming the first absent child in lookup order.
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
