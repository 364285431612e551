/*
 * Binds the file explorer layout: a ConstraintLayout root with a close icon, a RecyclerView list,
 * a progress bar, a bottom bar, a divider and an OK text. inflate creates the tree and calls bind,
 * which looks up six child views in a fixed order, stops at the first absent one and throws a
 * NullPointerException naming its resource. rootLayout is not looked up but taken from the root
 * itself, so rootLayout and getRoot() give the same view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * ViewBinding for res/layout/file_explorer.xml
 */
public final class FileExplorerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView okButton;

  @NonNull
  public final View divider;

  private FileExplorerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeImage, @NonNull LinearLayout bottomBar,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull ConstraintLayout rootLayout, @NonNull TextView okButton, @NonNull View divider) {
    this.rootView = rootView;
    this.closeImage = closeImage;
    this.bottomBar = bottomBar;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.rootLayout = rootLayout;
    this.okButton = okButton;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload with no parent and no attaching; the caller places the detached root
   * itself.
   */
  @NonNull
  public static FileExplorerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileExplorerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and the flag below decides attaching. Passing true with a null
    // parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.file_explorer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileExplorerBinding bind(@NonNull View rootView_) {
    int id;
    missingId: {
      // Each id assignment comes before its lookup, so after a break id names the view that was
      // missing.
      id = R.id.imageViewClose;
      ImageView closeImage = ViewBindings.findChildViewById(rootView_, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.linearLayoutBottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView_, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView_, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView_, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException here even if textViewOk or viewDivider is also missing, and the
      // missing-view exception is never reached.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView_;

      id = R.id.textViewOk;
      TextView okButton = ViewBindings.findChildViewById(rootView_, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.viewDivider;
      View divider = ViewBindings.findChildViewById(rootView_, id);
      if (divider == null) {
        break missingId;
      }

      return new FileExplorerBinding((ConstraintLayout) rootView_, closeImage, bottomBar,
          progressBar, recyclerView, rootLayout, okButton, divider);
    }
    String missingId = rootView_.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
