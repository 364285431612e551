/*
 * Binds copy_or_move, the move/copy dialog. inflate builds the layout with or without a parent,
 * and bind finds ten child views by id under a ConstraintLayout root: two buttons, three image
 * views, a spinner, two text views, a ViewPager2 and a split view. The lookups run in a fixed
 * order and stop at the first absent view, whose resource name goes into a NullPointerException,
 * so a binding is never built with some views missing. All view fields are public and final;
 * getRoot returns the root, which the constructor receives separately from the children.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import my.Frank.R;

/**
 * ViewBinding for res/layout/copy_or_move.xml, the move/copy dialog.
 */
public final class CopyOrMoveBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonNext;

  @NonNull
  public final ImageView imageViewNextMonth;

  @NonNull
  public final ImageView imageViewPrevMonth;

  @NonNull
  public final ImageView imageViewToday;

  @NonNull
  public final Spinner spinnerMoveOrCopySelector;

  @NonNull
  public final TextView textViewSubtitle;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final View viewSplitTitle;

  private CopyOrMoveBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonNext, @NonNull ImageView imageViewNextMonth,
      @NonNull ImageView imageViewPrevMonth, @NonNull ImageView imageViewToday,
      @NonNull Spinner spinnerMoveOrCopySelector, @NonNull TextView textViewSubtitle,
      @NonNull TextView textViewTitle, @NonNull ViewPager2 viewPager,
      @NonNull View viewSplitTitle) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonNext = buttonNext;
    this.imageViewNextMonth = imageViewNextMonth;
    this.imageViewPrevMonth = imageViewPrevMonth;
    this.imageViewToday = imageViewToday;
    this.spinnerMoveOrCopySelector = spinnerMoveOrCopySelector;
    this.textViewSubtitle = textViewSubtitle;
    this.textViewTitle = textViewTitle;
    this.viewPager = viewPager;
    this.viewSplitTitle = viewSplitTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CopyOrMoveBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no layout params are built for the root. Because attachToParent is false,
    // the addView branch never runs with the null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CopyOrMoveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout's own root even when a parent is given, because
    // bind must receive that root.
    View root = inflater.inflate(R.layout.copy_or_move, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CopyOrMoveBinding bind(@NonNull View rootView) {
    int id;
    // Checked in field order from buttonCancel to viewSplitTitle; the first id not found is the
    // one reported.
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonNext;
      Button buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.imageViewNextMonth;
      ImageView imageViewNextMonth = ViewBindings.findChildViewById(rootView, id);
      if (imageViewNextMonth == null) {
        break missingId;
      }

      id = R.id.imageViewPrevMonth;
      ImageView imageViewPrevMonth = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPrevMonth == null) {
        break missingId;
      }

      id = R.id.imageViewToday;
      ImageView imageViewToday = ViewBindings.findChildViewById(rootView, id);
      if (imageViewToday == null) {
        break missingId;
      }

      id = R.id.spinnerMoveOrCopySelector;
      Spinner spinnerMoveOrCopySelector = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMoveOrCopySelector == null) {
        break missingId;
      }

      id = R.id.textViewSubtitle;
      TextView textViewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubtitle == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.viewPager;
      // findChildViewById takes its return type from the local variable, so a view with this id of
      // another class throws ClassCastException here instead of counting as missing.
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.viewSplitTitle;
      View viewSplitTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewSplitTitle == null) {
        break missingId;
      }

      // The root is cast, not looked up. A root that is not a ConstraintLayout throws
      // ClassCastException after all ten children were found.
      return new CopyOrMoveBinding((ConstraintLayout) rootView, buttonCancel, buttonNext,
          imageViewNextMonth, imageViewPrevMonth, imageViewToday, spinnerMoveOrCopySelector,
          textViewSubtitle, textViewTitle, viewPager, viewSplitTitle);
    }
    // Reached only through a break. id holds the id of the absent view, which getResourceName
    // turns into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
