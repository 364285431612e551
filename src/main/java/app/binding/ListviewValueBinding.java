/*
 * Binds the listview_value layout, whose root is a LinearLayout. bind resolves two included
 * sub-layouts by their include ids and hands each to its own binding class, then finds two
 * TextViews. The result exposes the nested bindings as bottomBar and shortcut rather than as raw
 * views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

public final class ListviewValueBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field names differ from the lookup ids: bottomBar comes from R.id.includeBottomBar and
   * shortcut from R.id.includeShortcut.
   */
  @NonNull
  public final EditDeleteButtonsBinding bottomBar;

  @NonNull
  public final ImageOnlyBinding shortcut;

  /**
   * Same object as getRoot(), exposed under its own name.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView textViewContent;

  @NonNull
  public final TextView textViewDate;

  private ListviewValueBinding(@NonNull LinearLayout rootView,
      @NonNull EditDeleteButtonsBinding bottomBar, @NonNull ImageOnlyBinding shortcut,
      @NonNull LinearLayout linearLayout, @NonNull TextView textViewContent,
      @NonNull TextView textViewDate) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.shortcut = shortcut;
    this.linearLayout = linearLayout;
    this.textViewContent = textViewContent;
    this.textViewDate = textViewDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listview_value, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewValueBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.includeBottomBar;
      View includeBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (includeBottomBar == null) {
        break missingId;
      }
      // The nested binding is built as soon as its include is found, before the remaining lookups
      // below run.
      EditDeleteButtonsBinding bottomBarBinding = EditDeleteButtonsBinding.bind(includeBottomBar);

      id = R.id.includeShortcut;
      View includeShortcut = ViewBindings.findChildViewById(rootView, id);
      if (includeShortcut == null) {
        break missingId;
      }
      ImageOnlyBinding shortcutBinding = ImageOnlyBinding.bind(includeShortcut);

      // Uses the root itself rather than a child lookup. The cast throws ClassCastException if
      // rootView is not a LinearLayout.
      LinearLayout linearLayout = (LinearLayout) rootView;

      id = R.id.textViewContent;
      TextView textViewContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewContent == null) {
        break missingId;
      }

      id = R.id.textViewDate;
      TextView textViewDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      return new ListviewValueBinding((LinearLayout) rootView, bottomBarBinding, shortcutBinding,
          linearLayout, textViewContent, textViewDate);
    }
    // id holds the last id tried, for example R.id.includeShortcut if the first include was found
    // but the second was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
