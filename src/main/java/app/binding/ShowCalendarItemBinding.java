/*
 * Gives typed access to a row's checkbox and colour image: inflate builds the row and passes it to
 * bind, which finds each child by id, in order, and stops at the first one missing. bind casts the
 * root to LinearLayout, so any other root type fails there.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * Binds R.layout.show_calendar_item, one row of the calendar colour list: a visibility checkbox
 * and a colour swatch.
 */
public final class ShowCalendarItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final CheckBox checkBox;

  public final ImageView imageViewColor;

  private ShowCalendarItemBinding(final LinearLayout rootView, final CheckBox checkBox,
      final ImageView imageViewColor) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.imageViewColor = imageViewColor;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ShowCalendarItemBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Inflates with attachToParent false so the row itself is returned, then adds it by hand when
    // asked; passing true would make inflate return the parent instead.
    final View root = inflater.inflate(R.layout.show_calendar_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ShowCalendarItemBinding bind(final View rootView) {
    int id = R.id.checkBox;
    final CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
    if (checkBox != null) {
      id = R.id.imageViewColor;
      final ImageView imageViewColor = ViewBindings.findChildViewById(rootView, id);
      if (imageViewColor != null) {
        return new ShowCalendarItemBinding((LinearLayout) rootView, checkBox, imageViewColor);
      }
    }
    // id still holds the id of the lookup that failed, so the message names the missing child.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
