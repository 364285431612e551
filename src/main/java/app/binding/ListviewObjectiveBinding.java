/*
 * Binds the listview_objective layout, whose LinearLayout root holds a checkbox, three text views,
 * a bottom bar and two included sub-layouts. Both inflate and bind end in bind, which finds each
 * child by id in a fixed order and wraps the two included roots in their own bindings. The first
 * missing id ends the search with a NullPointerException naming it. contentLayout is the root
 * itself, not a child.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class ListviewObjectiveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  /**
   * A nested binding for the included layout rather than a raw view, so the views inside it are
   * reached through this object. includeShortcut works the same way.
   */
  @NonNull
  public final EditDeleteButtonsBinding includeButtonBar;

  @NonNull
  public final ImageOnlyBinding includeShortcut;

  @NonNull
  public final LinearLayout linearLayoutBottomBar;

  /**
   * This is the same object as the private root, because bind assigns the root to it directly.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewPriority;

  @NonNull
  public final TextView textViewTitle;

  private ListviewObjectiveBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox,
      @NonNull EditDeleteButtonsBinding includeButtonBar, @NonNull ImageOnlyBinding includeShortcut,
      @NonNull LinearLayout linearLayoutBottomBar, @NonNull LinearLayout contentLayout,
      @NonNull TextView textViewDate, @NonNull TextView textViewPriority,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.includeButtonBar = includeButtonBar;
    this.includeShortcut = includeShortcut;
    this.linearLayoutBottomBar = linearLayoutBottomBar;
    this.contentLayout = contentLayout;
    this.textViewDate = textViewDate;
    this.textViewPriority = textViewPriority;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewObjectiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching happens just below. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.listview_objective, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewObjectiveBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.includeButtonBar;
      // The include is fetched as a plain View, because its inner views are resolved by the nested
      // binding rather than here.
      View includeButtonBar = ViewBindings.findChildViewById(rootView, id);
      if (includeButtonBar == null) {
        break missingId;
      }
      // Only a null lookup causes a break in this method. This method catches nothing around the
      // nested bind call, so any exception it throws passes straight to the caller.
      EditDeleteButtonsBinding binding_includeButtonBar = EditDeleteButtonsBinding.bind(includeButtonBar);

      id = R.id.includeShortcut;
      View includeShortcut = ViewBindings.findChildViewById(rootView, id);
      if (includeShortcut == null) {
        break missingId;
      }
      ImageOnlyBinding binding_includeShortcut = ImageOnlyBinding.bind(includeShortcut);

      id = R.id.linearLayoutBottomBar;
      LinearLayout linearLayoutBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutBottomBar == null) {
        break missingId;
      }

      // The root is cast here without a lookup. A root that is not a LinearLayout fails with
      // ClassCastException, after the checkbox, includes and bottom bar have already been looked
      // up.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewPriority;
      TextView textViewPriority = ViewBindings.findChildViewById(rootView, id);
      if (textViewPriority == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new ListviewObjectiveBinding((LinearLayout) rootView, checkBox, binding_includeButtonBar,
          binding_includeShortcut, linearLayoutBottomBar, contentLayout, textViewDate,
          textViewPriority, textViewTitle);
    }
    // Reached only through a break, so id holds the first missing view. For example, it is
    // R.id.textViewDate if the checkbox, includes and bottom bar were found but the date text was
    // not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
