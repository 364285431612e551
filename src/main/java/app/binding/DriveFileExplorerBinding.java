/*
 * Collects the drive file explorer screen's views into one holder so callers can set up its
 * toolbar, list, loading and empty-state views and bottom bar without lookups. The flow is
 * inflate, then bind, then the private constructor. bind resolves the children in a fixed order
 * and stops at the first one that is absent, so an instance only exists when every field could be
 * filled. The fields are final and set once, and the holder keeps no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;

import my.Frank.R;

public final class DriveFileExplorerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final MaterialButton buttonOk;

    @NonNull
    public final ImageView imageViewClose;

    @NonNull
    public final ImageView imageViewSwitchAccount;

    @NonNull
    public final ConstraintLayout layoutBottomBar;

    @NonNull
    public final LottieAnimationView lottieAnimationViewNoData;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Not found by id: bind takes it from the root view itself, so it is the same object that
     * getRoot returns.
     */
    @NonNull
    public final ConstraintLayout layoutRoot;

    @NonNull
    public final TextView textViewNoData;

    @NonNull
    public final TextView textViewSubtitle;

    @NonNull
    public final TextView textViewTitle;

    @NonNull
    public final Toolbar toolbar;

    private DriveFileExplorerBinding(@NonNull ConstraintLayout rootView,
        @NonNull MaterialButton buttonOk, @NonNull ImageView imageViewClose,
        @NonNull ImageView imageViewSwitchAccount, @NonNull ConstraintLayout layoutBottomBar,
        @NonNull LottieAnimationView lottieAnimationViewNoData, @NonNull ProgressBar progressBar,
        @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout layoutRoot,
        @NonNull TextView textViewNoData, @NonNull TextView textViewSubtitle,
        @NonNull TextView textViewTitle, @NonNull Toolbar toolbar) {
        this.root = rootView;
        this.buttonOk = buttonOk;
        this.imageViewClose = imageViewClose;
        this.imageViewSwitchAccount = imageViewSwitchAccount;
        this.layoutBottomBar = layoutBottomBar;
        this.lottieAnimationViewNoData = lottieAnimationViewNoData;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.layoutRoot = layoutRoot;
        this.textViewNoData = textViewNoData;
        this.textViewSubtitle = textViewSubtitle;
        this.textViewTitle = textViewTitle;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static DriveFileExplorerBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the result has default layout parameters
        // and is not in any hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DriveFileExplorerBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout root rather than the parent, which
        // bind needs to cast it to ConstraintLayout.
        View root = inflater.inflate(R.layout.drive_file_explorer, parent, false);
        if (attachToParent) {
            // Attaching is done by hand after inflation, so a true attachToParent needs a non-null
            // parent or addView fails.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DriveFileExplorerBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block is left early by break when a child is absent; only a full pass
        // reaches the return, and every other path ends at the throw below.
        missingId: {
            id = R.id.buttonOk;
            MaterialButton buttonOk = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.buttonOk);
            if (buttonOk == null) {
                break missingId;
            }

            id = R.id.imageViewClose;
            ImageView imageViewClose = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewClose);
            if (imageViewClose == null) {
                break missingId;
            }

            id = R.id.imageViewSwitchAccount;
            ImageView imageViewSwitchAccount = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewSwitchAccount);
            if (imageViewSwitchAccount == null) {
                break missingId;
            }

            id = R.id.layoutBottomBar;
            ConstraintLayout layoutBottomBar = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.layoutBottomBar);
            if (layoutBottomBar == null) {
                break missingId;
            }

            id = R.id.lottieAnimationViewNoData;
            LottieAnimationView lottieAnimationViewNoData = (LottieAnimationView) ViewBindings.findChildViewById(rootView, R.id.lottieAnimationViewNoData);
            if (lottieAnimationViewNoData == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progressBar);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.recyclerView);
            if (recyclerView == null) {
                break missingId;
            }

            // No id is set and no lookup is made here: the root itself is cast, so a root of
            // another type ends in a ClassCastException rather than the missing-view message.
            ConstraintLayout layoutRoot = (ConstraintLayout) rootView;

            id = R.id.textViewNoData;
            TextView textViewNoData = (TextView) ViewBindings.findChildViewById(rootView, R.id.textViewNoData);
            if (textViewNoData == null) {
                break missingId;
            }

            id = R.id.textViewSubtitle;
            TextView textViewSubtitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.textViewSubtitle);
            if (textViewSubtitle == null) {
                break missingId;
            }

            id = R.id.textViewTitle;
            TextView textViewTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.textViewTitle);
            if (textViewTitle == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
            if (toolbar == null) {
                break missingId;
            }

            // rootView is cast once more for root, so root and layoutRoot hold the same view;
            // removing either cast changes which argument the constructor receives, not which view
            // it is.
            return new DriveFileExplorerBinding((ConstraintLayout) rootView, buttonOk, imageViewClose,
                imageViewSwitchAccount, layoutBottomBar, lottieAnimationViewNoData, progressBar,
                recyclerView, layoutRoot, textViewNoData, textViewSubtitle, textViewTitle, toolbar);
        }
        // getResourceName gives the full package:type/entry form of the last id tried; a missing
        // toolbar, for example, yields a message ending in id/toolbar.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
