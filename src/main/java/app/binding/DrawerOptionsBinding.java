/*
 * Exposes the drawer options card: fourteen text views and two divider views found under a
 * MaterialCardView root. Only bind is offered, so the caller must pass a view tree that already
 * exists. bind checks all sixteen ids in a set order and returns a binding only when every one of
 * them resolves; otherwise it throws with the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

/**
 * Unlike most bindings in this package it has no inflate factory, so an instance comes only from
 * bind.
 */
public final class DrawerOptionsBinding implements ViewBinding {
  private final MaterialCardView rootView;

  public final TextView aaCalendarText;

  public final TextView additionalFunctionText;

  public final TextView etcText;

  public final TextView optionAnniversaryText;

  public final TextView optionBackupText;

  public final TextView optionCreditsText;

  public final TextView optionHolidayText;

  public final TextView optionMemoText;

  public final TextView optionObjectiveText;

  public final TextView optionPurchaseText;

  public final TextView optionScheduleText;

  public final TextView optionSearchText;

  public final TextView optionSettingText;

  public final TextView optionValueText;

  /**
   * Typed as plain View, so callers get no widget-specific methods without a cast.
   */
  public final View drawerOptionSplit;

  public final View drawerOptionSplitBottomOfMemo;

  /**
   * Private, so every instance has come through bind and holds sixteen non-null views.
   */
  private DrawerOptionsBinding(MaterialCardView rootView, TextView aaCalendarText,
      TextView additionalFunctionText, TextView etcText, TextView optionAnniversaryText,
      TextView optionBackupText, TextView optionCreditsText, TextView optionHolidayText,
      TextView optionMemoText, TextView optionObjectiveText, TextView optionPurchaseText,
      TextView optionScheduleText, TextView optionSearchText, TextView optionSettingText,
      TextView optionValueText, View drawerOptionSplit, View drawerOptionSplitBottomOfMemo) {
    this.rootView = rootView;
    this.aaCalendarText = aaCalendarText;
    this.additionalFunctionText = additionalFunctionText;
    this.etcText = etcText;
    this.optionAnniversaryText = optionAnniversaryText;
    this.optionBackupText = optionBackupText;
    this.optionCreditsText = optionCreditsText;
    this.optionHolidayText = optionHolidayText;
    this.optionMemoText = optionMemoText;
    this.optionObjectiveText = optionObjectiveText;
    this.optionPurchaseText = optionPurchaseText;
    this.optionScheduleText = optionScheduleText;
    this.optionSearchText = optionSearchText;
    this.optionSettingText = optionSettingText;
    this.optionValueText = optionValueText;
    this.drawerOptionSplit = drawerOptionSplit;
    this.drawerOptionSplitBottomOfMemo = drawerOptionSplitBottomOfMemo;
  }

  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * rootView must be the MaterialCardView itself: it is cast to that type once all lookups
   * succeed, and any other view type fails there with ClassCastException.
   */
  public static DrawerOptionsBinding bind(View rootView) {
    int id;
    missingId: {
      // Each lookup sets id first, so a break at any of the sixteen steps reports that step's id.
      id = R.id.textViewAACalendar;
      TextView aaCalendarText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (aaCalendarText == null) {
        break missingId;
      }

      id = R.id.textViewAdditionalFunction;
      TextView additionalFunctionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (additionalFunctionText == null) {
        break missingId;
      }

      id = R.id.textViewEtc;
      TextView etcText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (etcText == null) {
        break missingId;
      }

      id = R.id.textViewOptionAnniversary;
      TextView optionAnniversaryText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (optionAnniversaryText == null) {
        break missingId;
      }

      id = R.id.textViewOptionBackup;
      TextView optionBackupText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (optionBackupText == null) {
        break missingId;
      }

      id = R.id.textViewOptionCredits;
      TextView optionCreditsText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (optionCreditsText == null) {
        break missingId;
      }

      id = R.id.textViewOptionHoliday;
      TextView optionHolidayText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (optionHolidayText == null) {
        break missingId;
      }

      id = R.id.textViewOptionMemo;
      TextView optionMemoText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (optionMemoText == null) {
        break missingId;
      }

      id = R.id.textViewOptionObjective;
      TextView optionObjectiveText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (optionObjectiveText == null) {
        break missingId;
      }

      id = R.id.textViewOptionPurchase;
      TextView optionPurchaseText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (optionPurchaseText == null) {
        break missingId;
      }

      id = R.id.textViewOptionSchedule;
      TextView optionScheduleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (optionScheduleText == null) {
        break missingId;
      }

      id = R.id.textViewOptionSearch;
      TextView optionSearchText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (optionSearchText == null) {
        break missingId;
      }

      id = R.id.textViewOptionSetting;
      TextView optionSettingText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (optionSettingText == null) {
        break missingId;
      }

      id = R.id.textViewOptionValue;
      TextView optionValueText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (optionValueText == null) {
        break missingId;
      }

      // These two lookups have no cast because their fields are plain View, so a view of any type
      // that carries the id passes.
      id = R.id.viewDrawerOptionSplit;
      View drawerOptionSplit = ViewBindings.findChildViewById(rootView, id);
      if (drawerOptionSplit == null) {
        break missingId;
      }

      id = R.id.viewDrawerOptionSplitBottomOfMemo;
      View drawerOptionSplitBottomOfMemo = ViewBindings.findChildViewById(rootView, id);
      if (drawerOptionSplitBottomOfMemo == null) {
        break missingId;
      }

      // The fourteen TextView arguments share one type, so putting two of them in the wrong order
      // would still compile and leave fields pointing at the wrong views; keep this order equal to
      // the constructor's.
      return new DrawerOptionsBinding((MaterialCardView) rootView, aaCalendarText,
          additionalFunctionText, etcText, optionAnniversaryText, optionBackupText,
          optionCreditsText, optionHolidayText, optionMemoText, optionObjectiveText,
          optionPurchaseText, optionScheduleText, optionSearchText, optionSettingText,
          optionValueText, drawerOptionSplit, drawerOptionSplitBottomOfMemo);
    }
    // Produces the full resource name of the id that failed, so the error names the missing drawer
    // entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
