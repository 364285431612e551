/*
 * Binds the week timetable layout: a ConstraintLayout root holding a week-view frame, a contents
 * layout, a visible-days row with seek bar and text, a loading progress bar, and two plain views.
 * Only the three-argument inflate exists, and it calls bind. bind resolves eight ids in order and
 * either builds the binding or throws with the first missing id's name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * The {@code ViewBinding} for the {@code R.layout.schedule_week_timetable} resource.
 */
public final class WeekTimetableBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout weekViewForm;

  @NonNull
  public final LinearLayout contentsRoot;

  @NonNull
  public final LinearLayout visibleDaysLayout;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final SeekBar visibleDaysSeekBar;

  @NonNull
  public final TextView visibleDaysText;

  /**
   * Typed as plain View, so any view class in the layout under this id satisfies the lookup.
   */
  @NonNull
  public final View bottomView;

  @NonNull
  public final View clickBlocker;

  private WeekTimetableBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout weekViewForm, @NonNull LinearLayout contentsRoot,
      @NonNull LinearLayout visibleDaysLayout, @NonNull ProgressBar loadingProgress,
      @NonNull SeekBar visibleDaysSeekBar, @NonNull TextView visibleDaysText,
      @NonNull View bottomView, @NonNull View clickBlocker) {
    this.rootView = rootView;
    this.weekViewForm = weekViewForm;
    this.contentsRoot = contentsRoot;
    this.visibleDaysLayout = visibleDaysLayout;
    this.loadingProgress = loadingProgress;
    this.visibleDaysSeekBar = visibleDaysSeekBar;
    this.visibleDaysText = visibleDaysText;
    this.bottomView = bottomView;
    this.clickBlocker = clickBlocker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Callers must always state a parent and an attach flag. Passing attachToParent true requires
   * that parent be non-null.
   */
  @NonNull
  public static WeekTimetableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the root, not the parent, goes to bind.
    View root = inflater.inflate(R.layout.schedule_week_timetable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeekTimetableBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is set before each lookup, so a break reports the exact failing id. For example, if
    // seekBarNumberOfVisibleDays is missing, the first four lookups succeeded and the message
    // names that seek bar id.
    missingId: {
      id = R.id.frameLayoutWeekViewForm;
      FrameLayout weekViewForm = ViewBindings.findChildViewById(rootView, id);
      if (weekViewForm == null) {
        break missingId;
      }

      id = R.id.layoutRootOfContents;
      LinearLayout contentsRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentsRoot == null) {
        break missingId;
      }

      id = R.id.linearLayoutNumberOfVisibleDays;
      LinearLayout visibleDaysLayout = ViewBindings.findChildViewById(rootView, id);
      if (visibleDaysLayout == null) {
        break missingId;
      }

      id = R.id.progressBarLoadingItems;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.seekBarNumberOfVisibleDays;
      SeekBar visibleDaysSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (visibleDaysSeekBar == null) {
        break missingId;
      }

      id = R.id.textViewNumberOfVisibleDays;
      TextView visibleDaysText = ViewBindings.findChildViewById(rootView, id);
      if (visibleDaysText == null) {
        break missingId;
      }

      id = R.id.viewBottomOfWeekView;
      View bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.viewClickBlocker;
      View clickBlocker = ViewBindings.findChildViewById(rootView, id);
      if (clickBlocker == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type throws ClassCastException.
      return new WeekTimetableBinding((ConstraintLayout) rootView, weekViewForm, contentsRoot,
          visibleDaysLayout, loadingProgress, visibleDaysSeekBar, visibleDaysText, bottomView,
          clickBlocker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
