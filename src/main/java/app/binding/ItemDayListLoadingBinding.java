/*
 * Binds the item_day_list_loading layout, a ConstraintLayout root that holds one ProgressBar. Both
 * inflate and bind end in bind, which looks up the progress bar and throws a NullPointerException
 * naming its id if it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class ItemDayListLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as the private root, because bind assigns the root itself to it rather
   * than searching for a child.
   */
  @NonNull
  public final ConstraintLayout loadingLayout;

  @NonNull
  public final ProgressBar progressBarLoading;

  private ItemDayListLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout loadingLayout, @NonNull ProgressBar progressBarLoading) {
    this.rootView = rootView;
    this.loadingLayout = loadingLayout;
    this.progressBarLoading = progressBarLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * There is no overload without a parent. A true attachToParent needs a non-null parent, since
   * addView is called on it.
   */
  @NonNull
  public static ItemDayListLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_day_list_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDayListLoadingBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // Taken from the root directly, so a root that is not a ConstraintLayout throws
      // ClassCastException here, before any lookup.
      ConstraintLayout loadingLayout = (ConstraintLayout) rootView;

      id = R.id.progressBarLoading;
      ProgressBar progressBarLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoading == null) {
        break missingId;
      }

      return new ItemDayListLoadingBinding((ConstraintLayout) rootView, loadingLayout,
          progressBarLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
