/*
 * Binds the main screen, whose root is a DrawerLayout, into one holder of typed references,
 * including a nested holder for the drawer's options view. bind checks the children in declared
 * order. The drawer child is resolved first and handed to DrawerOptionsBinding.bind before
 * anything else is checked, so any exception from that nested bind comes ahead of checks on later
 * views. After that, the first absent view ends the search with an exception naming its id. The
 * constructor only stores the resolved references, so every field is non-null once an instance
 * exists.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import my.Frank.R;

public final class MainActivityBinding implements ViewBinding {
    @NonNull
    private final DrawerLayout root;

    /**
     * Built from the child found under R.id.drawer, so that child's own views are reached through
     * this nested binding rather than through fields of this class.
     */
    @NonNull
    public final DrawerOptionsBinding drawerContent;

    /**
     * This is the root view cast to DrawerLayout, the same object getRoot returns, and not the
     * child that has the id drawer.
     */
    @NonNull
    public final DrawerLayout drawer;

    @NonNull
    public final FloatingActionButton floatingActionButtonAdd;

    @NonNull
    public final FragmentContainerView fragmentContainerViewContents;

    @NonNull
    public final FragmentContainerView fragmentContainerViewShowCalendarAndColor;

    @NonNull
    public final ConstraintLayout layoutContentRoot;

    @NonNull
    public final ConstraintLayout layoutContents;

    /**
     * Unlike the root, this layout is found by id, so a layout without a child of this id cannot
     * be bound.
     */
    @NonNull
    public final ConstraintLayout layoutRoot;

    @NonNull
    public final LinearLayout linearLayoutAds;

    @NonNull
    public final LinearLayout linearLayoutAdsForm;

    @NonNull
    public final LinearLayout linearLayoutRootOfAds;

    @NonNull
    public final LinearProgressIndicator progressIndicatorLoading;

    @NonNull
    public final TextView textViewSubtitle;

    @NonNull
    public final TextView textViewTitle;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final MaterialToolbar toolbarSubmenu;

    /**
     * Typed only as View, so bind makes no cast and accepts any kind of view under this id.
     */
    @NonNull
    public final View viewLineCoverDistanceAppBarAndContent;

    private MainActivityBinding(@NonNull DrawerLayout rootView,
        @NonNull DrawerOptionsBinding drawerContent, @NonNull DrawerLayout drawer,
        @NonNull FloatingActionButton floatingActionButtonAdd,
        @NonNull FragmentContainerView fragmentContainerViewContents,
        @NonNull FragmentContainerView fragmentContainerViewShowCalendarAndColor,
        @NonNull ConstraintLayout layoutContentRoot, @NonNull ConstraintLayout layoutContents,
        @NonNull ConstraintLayout layoutRoot, @NonNull LinearLayout linearLayoutAds,
        @NonNull LinearLayout linearLayoutAdsForm, @NonNull LinearLayout linearLayoutRootOfAds,
        @NonNull LinearProgressIndicator progressIndicatorLoading,
        @NonNull TextView textViewSubtitle, @NonNull TextView textViewTitle,
        @NonNull MaterialToolbar toolbar, @NonNull MaterialToolbar toolbarSubmenu,
        @NonNull View viewLineCoverDistanceAppBarAndContent) {
        this.root = rootView;
        this.drawerContent = drawerContent;
        this.drawer = drawer;
        this.floatingActionButtonAdd = floatingActionButtonAdd;
        this.fragmentContainerViewContents = fragmentContainerViewContents;
        this.fragmentContainerViewShowCalendarAndColor = fragmentContainerViewShowCalendarAndColor;
        this.layoutContentRoot = layoutContentRoot;
        this.layoutContents = layoutContents;
        this.layoutRoot = layoutRoot;
        this.linearLayoutAds = linearLayoutAds;
        this.linearLayoutAdsForm = linearLayoutAdsForm;
        this.linearLayoutRootOfAds = linearLayoutRootOfAds;
        this.progressIndicatorLoading = progressIndicatorLoading;
        this.textViewSubtitle = textViewSubtitle;
        this.textViewTitle = textViewTitle;
        this.toolbar = toolbar;
        this.toolbarSubmenu = toolbarSubmenu;
        this.viewLineCoverDistanceAppBarAndContent = viewLineCoverDistanceAppBarAndContent;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return root;
    }

    @NonNull
    public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attaching, the returned view is detached and gets default layout
        // parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the DrawerLayout root itself; addView below only
        // runs when asked, and then parent must be non-null.
        View root = inflater.inflate(R.layout.main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainActivityBinding bind(@NonNull View rootView) {
        int id;
        // Leaving the block through any break skips the constructor and goes to the throw that
        // reports the id held in id at that moment.
        missingId: {
            id = R.id.drawer;
            View drawerView;
            // Fetched as a plain View because it is only passed on to DrawerOptionsBinding.bind,
            // not stored as a field.
            drawerView = ViewBindings.findChildViewById(rootView, R.id.drawer);
            if (drawerView == null) {
                break missingId;
            }
            // Runs before the later lookups, so any exception thrown from this nested bind
            // surfaces before a missing floatingActionButtonAdd or any view checked after it.
            DrawerOptionsBinding drawerContent = DrawerOptionsBinding.bind(drawerView);

            // No id assignment is made before this cast, so a root that is not a DrawerLayout
            // raises ClassCastException, and id still names R.id.drawer.
            DrawerLayout drawer = (DrawerLayout) rootView;
            id = R.id.floatingActionButtonAdd;
            FloatingActionButton floatingActionButtonAdd = (FloatingActionButton) ViewBindings.findChildViewById(rootView, R.id.floatingActionButtonAdd);
            if (floatingActionButtonAdd == null) {
                break missingId;
            }

            id = R.id.fragmentContainerViewContents;
            FragmentContainerView fragmentContainerViewContents = (FragmentContainerView) ViewBindings.findChildViewById(rootView, R.id.fragmentContainerViewContents);
            if (fragmentContainerViewContents == null) {
                break missingId;
            }

            id = R.id.fragmentContainerViewShowCalendarAndColor;
            FragmentContainerView fragmentContainerViewShowCalendarAndColor = (FragmentContainerView) ViewBindings.findChildViewById(rootView, R.id.fragmentContainerViewShowCalendarAndColor);
            if (fragmentContainerViewShowCalendarAndColor == null) {
                break missingId;
            }

            id = R.id.layoutContentRoot;
            ConstraintLayout layoutContentRoot = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.layoutContentRoot);
            if (layoutContentRoot == null) {
                break missingId;
            }

            id = R.id.layoutContents;
            ConstraintLayout layoutContents = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.layoutContents);
            if (layoutContents == null) {
                break missingId;
            }

            id = R.id.layoutRoot;
            ConstraintLayout layoutRoot = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.layoutRoot);
            if (layoutRoot == null) {
                break missingId;
            }

            id = R.id.linearLayoutAds;
            LinearLayout linearLayoutAds = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.linearLayoutAds);
            if (linearLayoutAds == null) {
                break missingId;
            }

            id = R.id.linearLayoutAdsForm;
            LinearLayout linearLayoutAdsForm = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.linearLayoutAdsForm);
            if (linearLayoutAdsForm == null) {
                break missingId;
            }

            id = R.id.linearLayoutRootOfAds;
            LinearLayout linearLayoutRootOfAds = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.linearLayoutRootOfAds);
            if (linearLayoutRootOfAds == null) {
                break missingId;
            }

            id = R.id.progressIndicatorLoading;
            LinearProgressIndicator progressIndicatorLoading = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, R.id.progressIndicatorLoading);
            if (progressIndicatorLoading == null) {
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
            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.toolbarSubmenu;
            MaterialToolbar toolbarSubmenu = (MaterialToolbar) ViewBindings.findChildViewById(rootView, R.id.toolbarSubmenu);
            if (toolbarSubmenu == null) {
                break missingId;
            }

            id = R.id.viewLineCoverDistanceAppBarAndContent;
            // No cast follows, since the field is declared as View; only a missing view fails
            // here.
            View viewLineCoverDistanceAppBarAndContent = ViewBindings.findChildViewById(rootView, R.id.viewLineCoverDistanceAppBarAndContent);
            if (viewLineCoverDistanceAppBarAndContent == null) {
                break missingId;
            }

            // The root is cast once more for the root field, so root and drawer refer to the same
            // DrawerLayout.
            return new MainActivityBinding((DrawerLayout) rootView, drawerContent, drawer,
                floatingActionButtonAdd, fragmentContainerViewContents,
                fragmentContainerViewShowCalendarAndColor, layoutContentRoot, layoutContents,
                layoutRoot, linearLayoutAds, linearLayoutAdsForm, linearLayoutRootOfAds,
                progressIndicatorLoading, textViewSubtitle, textViewTitle, toolbar, toolbarSubmenu,
                viewLineCoverDistanceAppBarAndContent);
        }
        // The message carries the full resource name of the failing id; if only toolbarSubmenu is
        // absent, it ends in id/toolbarSubmenu, because each earlier lookup succeeded and updated
        // id in turn.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
