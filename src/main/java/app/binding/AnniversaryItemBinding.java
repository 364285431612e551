/*
 * Binds one anniversary_item row. inflate creates the row, and bind turns the two included layouts
 * into their own nested bindings and finds the five text views by id, throwing
 * NullPointerException that names the first view it cannot find. The root serves as
 * linearLayoutRoot, so rootView and linearLayoutRoot hold the same ConstraintLayout. The date,
 * D-day, solar-date, notification and title text and the nested edit/delete and shortcut bindings
 * are all reached through the public final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * Binding for R.layout.anniversary_item, one row of AnniversaryAdapter. The root is the
 * ConstraintLayout linearLayoutRoot; includeBottomBar (edit and delete) and includeShortcut are
 * nested bindings of included layouts.
 */
public final class AnniversaryItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditDeleteButtonsBinding includeBottomBar;

  @NonNull
  public final ImageOnlyBinding includeShortcut;

  /**
   * The same object as rootView: bind casts the root once for this field and once for rootView.
   */
  @NonNull
  public final ConstraintLayout linearLayoutRoot;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewDday;

  @NonNull
  public final TextView textViewDdaySolarDate;

  @NonNull
  public final TextView textViewNotification;

  @NonNull
  public final TextView textViewTitle;

  private AnniversaryItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditDeleteButtonsBinding includeBottomBar, @NonNull ImageOnlyBinding includeShortcut,
      @NonNull ConstraintLayout linearLayoutRoot, @NonNull TextView textViewDate,
      @NonNull TextView textViewDday, @NonNull TextView textViewDdaySolarDate,
      @NonNull TextView textViewNotification, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.includeBottomBar = includeBottomBar;
    this.includeShortcut = includeShortcut;
    this.linearLayoutRoot = linearLayoutRoot;
    this.textViewDate = textViewDate;
    this.textViewDday = textViewDday;
    this.textViewDdaySolarDate = textViewDdaySolarDate;
    this.textViewNotification = textViewNotification;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnniversaryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflate call always passes false, so it returns the row's own root and not the parent,
    // while the parent still supplies the root's layout params. The row is then added by hand when
    // asked, so bind always receives the row root.
    View root = inflater.inflate(R.layout.anniversary_item, parent, false);
    // With attachToParent true, a null parent throws NullPointerException on the next line.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnniversaryItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.includeBottomBar;
      View includeBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (includeBottomBar == null) {
        break missingId;
      }
      // The include is bound as soon as it is found, so any failure inside
      // EditDeleteButtonsBinding.bind surfaces before the later ids here are checked.
      EditDeleteButtonsBinding includeBottomBarBinding = EditDeleteButtonsBinding.bind(includeBottomBar);

      id = R.id.includeShortcut;
      View includeShortcut = ViewBindings.findChildViewById(rootView, id);
      if (includeShortcut == null) {
        break missingId;
      }
      ImageOnlyBinding includeShortcutBinding = ImageOnlyBinding.bind(includeShortcut);

      // linearLayoutRoot is not looked up; the root itself is used. The cast runs before the
      // text-view lookups, so a root of the wrong type throws ClassCastException even when every
      // child is present.
      ConstraintLayout linearLayoutRoot = (ConstraintLayout) rootView;

      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewDday;
      TextView textViewDday = ViewBindings.findChildViewById(rootView, id);
      if (textViewDday == null) {
        break missingId;
      }

      id = R.id.textViewDdaySolarDate;
      TextView textViewDdaySolarDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDdaySolarDate == null) {
        break missingId;
      }

      id = R.id.textViewNotification;
      TextView textViewNotification = ViewBindings.findChildViewById(rootView, id);
      if (textViewNotification == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The nested bindings are passed in, not the raw include views, so callers reach the buttons
      // inside them through includeBottomBar and includeShortcut.
      return new AnniversaryItemBinding((ConstraintLayout) rootView, includeBottomBarBinding,
          includeShortcutBinding, linearLayoutRoot, textViewDate, textViewDday,
          textViewDdaySolarDate, textViewNotification, textViewTitle);
    }
    // Runs only after a break; id then holds the first absent view's id, which getResourceName
    // turns into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
