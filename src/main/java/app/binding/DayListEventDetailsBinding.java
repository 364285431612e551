/*
 * Turns the day_list_event_details layout into one object with a typed field for each named view.
 * inflate creates the tree and passes its root to bind. bind looks up each required child under
 * that root in a fixed order, casting it to the expected widget type, and stops at the first miss
 * with a NullPointerException that names it. The private constructor is called only after every
 * lookup succeeds, so no field of a returned binding is null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

/**
 * Instances are immutable view holders. The constructor is private, so bind is the single way to
 * obtain one.
 */
public final class DayListEventDetailsBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot. It is private, so callers reach it through the
   * ViewBinding interface.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The eight dummyTextView fields cover attachment, attendee, calendar, location, memo,
   * notification, repeat and timezone. Like every field here they are required, and bind fails if
   * any of them is absent.
   */
  @NonNull
  public final TextView dummyTextViewAttachment;

  @NonNull
  public final TextView dummyTextViewAttendee;

  @NonNull
  public final TextView dummyTextViewCalendar;

  @NonNull
  public final TextView dummyTextViewLocation;

  @NonNull
  public final TextView dummyTextViewMemo;

  @NonNull
  public final TextView dummyTextViewNotification;

  @NonNull
  public final TextView dummyTextViewRepeat;

  @NonNull
  public final TextView dummyTextViewTimezone;

  /**
   * There are ten ImageView fields: one for each of the eight rows, plus delete and edit. bind
   * casts each found view to ImageView, so an id bound to another widget type fails with
   * ClassCastException rather than returning null.
   */
  @NonNull
  public final ImageView imageViewAttachment;

  @NonNull
  public final ImageView imageViewAttendee;

  @NonNull
  public final ImageView imageViewCalendar;

  @NonNull
  public final ImageView imageViewDelete;

  @NonNull
  public final ImageView imageViewEdit;

  @NonNull
  public final ImageView imageViewLocation;

  @NonNull
  public final ImageView imageViewMemo;

  @NonNull
  public final ImageView imageViewNotification;

  @NonNull
  public final ImageView imageViewRepeat;

  @NonNull
  public final ImageView imageViewTimezone;

  /**
   * The LinearLayout fields for attachment and attendee are looked up the same way as the other
   * fields. Only their declared type differs.
   */
  @NonNull
  public final LinearLayout layoutAttachment;

  @NonNull
  public final LinearLayout layoutAttendee;

  /**
   * Not a child lookup: bind fills this by casting the root itself, so rootLayout and getRoot()
   * are the same object.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Six TextView fields, one for each row except attachment and attendee, which have a
   * LinearLayout field instead.
   */
  @NonNull
  public final TextView textViewCalendar;

  @NonNull
  public final TextView textViewLocation;

  @NonNull
  public final TextView textViewMemo;

  @NonNull
  public final TextView textViewNotification;

  @NonNull
  public final TextView textViewRepeat;

  @NonNull
  public final TextView textViewTimezone;

  /**
   * Declared as plain View, so bind performs no cast and accepts any widget type under this id.
   */
  @NonNull
  public final View viewSplitDetailsAndBottomButtons;

  /**
   * Stores its arguments without checking them. bind must pass only views that were found and
   * correctly typed.
   */
  private DayListEventDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dummyTextViewAttachment, @NonNull TextView dummyTextViewAttendee,
      @NonNull TextView dummyTextViewCalendar, @NonNull TextView dummyTextViewLocation,
      @NonNull TextView dummyTextViewMemo, @NonNull TextView dummyTextViewNotification,
      @NonNull TextView dummyTextViewRepeat, @NonNull TextView dummyTextViewTimezone,
      @NonNull ImageView imageViewAttachment, @NonNull ImageView imageViewAttendee,
      @NonNull ImageView imageViewCalendar, @NonNull ImageView imageViewDelete,
      @NonNull ImageView imageViewEdit, @NonNull ImageView imageViewLocation,
      @NonNull ImageView imageViewMemo, @NonNull ImageView imageViewNotification,
      @NonNull ImageView imageViewRepeat, @NonNull ImageView imageViewTimezone,
      @NonNull LinearLayout layoutAttachment, @NonNull LinearLayout layoutAttendee,
      @NonNull ConstraintLayout rootLayout, @NonNull TextView textViewCalendar,
      @NonNull TextView textViewLocation, @NonNull TextView textViewMemo,
      @NonNull TextView textViewNotification, @NonNull TextView textViewRepeat,
      @NonNull TextView textViewTimezone, @NonNull View viewSplitDetailsAndBottomButtons) {
    this.rootView = rootView;
    this.dummyTextViewAttachment = dummyTextViewAttachment;
    this.dummyTextViewAttendee = dummyTextViewAttendee;
    this.dummyTextViewCalendar = dummyTextViewCalendar;
    this.dummyTextViewLocation = dummyTextViewLocation;
    this.dummyTextViewMemo = dummyTextViewMemo;
    this.dummyTextViewNotification = dummyTextViewNotification;
    this.dummyTextViewRepeat = dummyTextViewRepeat;
    this.dummyTextViewTimezone = dummyTextViewTimezone;
    this.imageViewAttachment = imageViewAttachment;
    this.imageViewAttendee = imageViewAttendee;
    this.imageViewCalendar = imageViewCalendar;
    this.imageViewDelete = imageViewDelete;
    this.imageViewEdit = imageViewEdit;
    this.imageViewLocation = imageViewLocation;
    this.imageViewMemo = imageViewMemo;
    this.imageViewNotification = imageViewNotification;
    this.imageViewRepeat = imageViewRepeat;
    this.imageViewTimezone = imageViewTimezone;
    this.layoutAttachment = layoutAttachment;
    this.layoutAttendee = layoutAttendee;
    this.rootLayout = rootLayout;
    this.textViewCalendar = textViewCalendar;
    this.textViewLocation = textViewLocation;
    this.textViewMemo = textViewMemo;
    this.textViewNotification = textViewNotification;
    this.textViewRepeat = textViewRepeat;
    this.textViewTimezone = textViewTimezone;
    this.viewSplitDetailsAndBottomButtons = viewSplitDetailsAndBottomButtons;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same instance as rootLayout.
    return rootView;
  }

  @NonNull
  public static DayListEventDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater give the root layout params from
    // parent without adding it. Adding is done separately below.
    View root = inflater.inflate(R.layout.day_list_event_details, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DayListEventDetailsBinding bind(@NonNull View rootView) {
    // Tracks the id of the lookup in progress. After a break it still holds the id that came back
    // null, which the error message then reports.
    int id;
    // The labeled block works like a goto: any break skips the return at its end and drops to the
    // throw after it. The method therefore either returns a complete binding or throws.
    missingId: {
      // Lookups run in declared field order and stop at the first miss, so only one missing id is
      // reported. For example, if both dummyTextViewMemo and textViewMemo are absent, the message
      // names dummyTextViewMemo.
      id = R.id.dummyTextViewAttachment;
      // The cast runs before the null check. A null result casts without error, while a view of
      // the wrong type throws ClassCastException here.
      TextView dummyTextViewAttachment = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dummyTextViewAttachment == null) {
        break missingId;
      }

      id = R.id.dummyTextViewAttendee;
      TextView dummyTextViewAttendee = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dummyTextViewAttendee == null) {
        break missingId;
      }

      id = R.id.dummyTextViewCalendar;
      TextView dummyTextViewCalendar = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dummyTextViewCalendar == null) {
        break missingId;
      }

      id = R.id.dummyTextViewLocation;
      TextView dummyTextViewLocation = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dummyTextViewLocation == null) {
        break missingId;
      }

      id = R.id.dummyTextViewMemo;
      TextView dummyTextViewMemo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dummyTextViewMemo == null) {
        break missingId;
      }

      id = R.id.dummyTextViewNotification;
      TextView dummyTextViewNotification = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dummyTextViewNotification == null) {
        break missingId;
      }

      id = R.id.dummyTextViewRepeat;
      TextView dummyTextViewRepeat = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dummyTextViewRepeat == null) {
        break missingId;
      }

      id = R.id.dummyTextViewTimezone;
      TextView dummyTextViewTimezone = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dummyTextViewTimezone == null) {
        break missingId;
      }

      id = R.id.imageViewAttachment;
      ImageView imageViewAttachment = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewAttachment == null) {
        break missingId;
      }

      id = R.id.imageViewAttendee;
      ImageView imageViewAttendee = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewAttendee == null) {
        break missingId;
      }

      id = R.id.imageViewCalendar;
      ImageView imageViewCalendar = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewCalendar == null) {
        break missingId;
      }

      // Delete and edit images are in the same sequence as the row icons and are just as required.
      id = R.id.imageViewDelete;
      ImageView imageViewDelete = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewDelete == null) {
        break missingId;
      }

      id = R.id.imageViewEdit;
      ImageView imageViewEdit = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewEdit == null) {
        break missingId;
      }

      id = R.id.imageViewLocation;
      ImageView imageViewLocation = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewLocation == null) {
        break missingId;
      }

      id = R.id.imageViewMemo;
      ImageView imageViewMemo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewMemo == null) {
        break missingId;
      }

      id = R.id.imageViewNotification;
      ImageView imageViewNotification = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewNotification == null) {
        break missingId;
      }

      id = R.id.imageViewRepeat;
      ImageView imageViewRepeat = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewRepeat == null) {
        break missingId;
      }

      id = R.id.imageViewTimezone;
      ImageView imageViewTimezone = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewTimezone == null) {
        break missingId;
      }

      // Cast to LinearLayout, so these ids must belong to a LinearLayout or a subclass of it.
      id = R.id.layoutAttachment;
      LinearLayout layoutAttachment = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutAttachment == null) {
        break missingId;
      }

      id = R.id.layoutAttendee;
      LinearLayout layoutAttendee = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutAttendee == null) {
        break missingId;
      }

      // No lookup and no null check: the root is cast directly. A root that is not a
      // ConstraintLayout throws ClassCastException before any text view below is searched.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.textViewCalendar;
      TextView textViewCalendar = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewCalendar == null) {
        break missingId;
      }

      id = R.id.textViewLocation;
      TextView textViewLocation = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewLocation == null) {
        break missingId;
      }

      id = R.id.textViewMemo;
      TextView textViewMemo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewMemo == null) {
        break missingId;
      }

      id = R.id.textViewNotification;
      TextView textViewNotification = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewNotification == null) {
        break missingId;
      }

      id = R.id.textViewRepeat;
      TextView textViewRepeat = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewRepeat == null) {
        break missingId;
      }

      id = R.id.textViewTimezone;
      TextView textViewTimezone = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewTimezone == null) {
        break missingId;
      }

      id = R.id.viewSplitDetailsAndBottomButtons;
      // Kept as View with no cast, matching the field's type.
      View viewSplitDetailsAndBottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (viewSplitDetailsAndBottomButtons == null) {
        break missingId;
      }

      // Arguments are positional, and many share the TextView or ImageView type. A reordering
      // would still compile but wire views to the wrong fields, so the order must match the
      // constructor exactly.
      return new DayListEventDetailsBinding((ConstraintLayout) rootView,
          dummyTextViewAttachment, dummyTextViewAttendee, dummyTextViewCalendar,
          dummyTextViewLocation, dummyTextViewMemo, dummyTextViewNotification, dummyTextViewRepeat,
          dummyTextViewTimezone, imageViewAttachment, imageViewAttendee, imageViewCalendar,
          imageViewDelete, imageViewEdit, imageViewLocation, imageViewMemo, imageViewNotification,
          imageViewRepeat, imageViewTimezone, layoutAttachment, layoutAttendee, rootLayout,
          textViewCalendar, textViewLocation, textViewMemo, textViewNotification, textViewRepeat,
          textViewTimezone, viewSplitDetailsAndBottomButtons);
    }
    // getResourceName returns the full name in package:type/entry form, ending for example in
    // id/imageViewEdit when that view was the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a partial binding, since otherwise the constructor would receive
    // nulls for the fields not yet found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
