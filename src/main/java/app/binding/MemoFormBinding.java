/*
 * Binds the memo form layout: a folder icon, a tab strip and a ViewPager2, all inside a
 * ConstraintLayout form area. Only the three-argument inflate exists, so callers always choose the
 * parent and whether to attach. Its result goes to bind, which resolves the children in order and
 * throws on the first that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import my.Frank.R;

public final class MemoFormBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView imageViewMemoFolder;

    /**
     * Not found by id: it is the root view itself, so it is the same object getRoot returns.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Looked up under R.id.linearLayoutFormOfTabMemo but cast to ConstraintLayout, so the view
     * with that id must be a ConstraintLayout despite its id.
     */
    @NonNull
    public final ConstraintLayout formLayout;

    @NonNull
    public final TabLayout tabLayoutMemoFolder;

    @NonNull
    public final ViewPager2 viewPagerMemo;

    private MemoFormBinding(@NonNull ConstraintLayout rootView,
        @NonNull ImageView imageViewMemoFolder, @NonNull ConstraintLayout rootLayout,
        @NonNull ConstraintLayout formLayout, @NonNull TabLayout tabLayoutMemoFolder,
        @NonNull ViewPager2 viewPagerMemo) {
        this.root = rootView;
        this.imageViewMemoFolder = imageViewMemoFolder;
        this.rootLayout = rootLayout;
        this.formLayout = formLayout;
        this.tabLayoutMemoFolder = tabLayoutMemoFolder;
        this.viewPagerMemo = viewPagerMemo;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static MemoFormBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view as the layout root; a true attachToParent
        // needs a non-null parent for the addView below.
        View root = inflater.inflate(R.layout.memo_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MemoFormBinding bind(@NonNull View rootView) {
        int id;
        // Any break leaves id naming the last lookup tried, which the throw after the block
        // reports.
        missingId: {
            id = R.id.imageViewMemoFolder;
            ImageView imageViewMemoFolder = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewMemoFolder);
            if (imageViewMemoFolder == null) {
                break missingId;
            }

            // No id is assigned before this cast, so a wrong root type fails with
            // ClassCastException and not the missing-view message.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            // The error message uses this id's resource name, so an absent form area is reported
            // as linearLayoutFormOfTabMemo and not as formLayout.
            id = R.id.linearLayoutFormOfTabMemo;
            ConstraintLayout formLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.linearLayoutFormOfTabMemo);
            if (formLayout == null) {
                break missingId;
            }

            id = R.id.tabLayoutMemoFolder;
            TabLayout tabLayoutMemoFolder = (TabLayout) ViewBindings.findChildViewById(rootView, R.id.tabLayoutMemoFolder);
            if (tabLayoutMemoFolder == null) {
                break missingId;
            }

            id = R.id.viewPagerMemo;
            ViewPager2 viewPagerMemo = (ViewPager2) ViewBindings.findChildViewById(rootView, R.id.viewPagerMemo);
            if (viewPagerMemo == null) {
                break missingId;
            }

            return new MemoFormBinding((ConstraintLayout) rootView, imageViewMemoFolder, rootLayout,
                formLayout, tabLayoutMemoFolder, viewPagerMemo);
        }
        // Only reached after a break; getResourceName turns the saved id into its
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
