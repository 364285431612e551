/*
 * View binding for pager_item_schedule_daily: bind pulls a no-schedule layout, its Lottie
 * animation and text, a loading progress bar and a RecyclerView from under a ConstraintLayout
 * root. inflate builds the tree, optionally attaches it and binds it. The first view not found
 * ends bind with a NullPointerException naming its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import my.Frank.R;

public final class PagerItemScheduleDailyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A child ConstraintLayout found by id, separate from rootView even though both share the type.
   */
  @NonNull
  public final ConstraintLayout layoutNoSchedule;

  @NonNull
  public final LottieAnimationView lottieAnimationViewNoSchedule;

  @NonNull
  public final ProgressBar progressBarLoading;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textViewNoSchedule;

  private PagerItemScheduleDailyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutNoSchedule,
      @NonNull LottieAnimationView lottieAnimationViewNoSchedule,
      @NonNull ProgressBar progressBarLoading, @NonNull RecyclerView recyclerView,
      @NonNull TextView textViewNoSchedule) {
    this.rootView = rootView;
    this.layoutNoSchedule = layoutNoSchedule;
    this.lottieAnimationViewNoSchedule = lottieAnimationViewNoSchedule;
    this.progressBarLoading = progressBarLoading;
    this.recyclerView = recyclerView;
    this.textViewNoSchedule = textViewNoSchedule;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the outer root, not layoutNoSchedule.
    return rootView;
  }

  @NonNull
  public static PagerItemScheduleDailyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching is left to the flag below, and a null
    // parent with a true flag throws at addView.
    View root = inflater.inflate(R.layout.pager_item_schedule_daily, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerItemScheduleDailyBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups go layoutNoSchedule, Lottie view, progress bar, RecyclerView, then text; only the
    // first missing one is reported because break leaves the block at once.
    missingId: {
      id = R.id.layoutNoSchedule;
      ConstraintLayout layoutNoSchedule = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoSchedule == null) {
        break missingId;
      }

      id = R.id.lottieAnimationViewNoSchedule;
      LottieAnimationView lottieAnimationViewNoSchedule = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationViewNoSchedule == null) {
        break missingId;
      }

      id = R.id.progressBarLoading;
      ProgressBar progressBarLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoading == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textViewNoSchedule;
      TextView textViewNoSchedule = ViewBindings.findChildViewById(rootView, id);
      if (textViewNoSchedule == null) {
        break missingId;
      }

      // Runs only with all five views found; the cast throws ClassCastException if the root is
      // another type.
      return new PagerItemScheduleDailyBinding((ConstraintLayout) rootView, layoutNoSchedule,
          lottieAnimationViewNoSchedule, progressBarLoading, recyclerView, textViewNoSchedule);
    }
    // Example: if progressBarLoading is absent, id is R.id.progressBarLoading and the message ends
    // with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
