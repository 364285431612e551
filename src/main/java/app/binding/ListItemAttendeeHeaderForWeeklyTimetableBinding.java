/*
 * Binds the attendee header row of the weekly timetable: a LinearLayout root holding an image and
 * a text. Callers get it through the three-argument inflate or by calling bind on an existing row.
 * bind requires both child ids and throws a NullPointerException that names the first one absent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * ViewBinding for res/layout/list_item_attendee_header_for_weekly_timetable.xml
 */
public final class ListItemAttendeeHeaderForWeeklyTimetableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found through the imageView id; the text field likewise comes from the textView id.
   */
  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView text;

  private ListItemAttendeeHeaderForWeeklyTimetableBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView icon, @NonNull TextView text) {
    this.rootView = rootView;
    this.icon = icon;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemAttendeeHeaderForWeeklyTimetableBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the root joins the parent only through addView below; a
    // true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.list_item_attendee_header_for_weekly_timetable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemAttendeeHeaderForWeeklyTimetableBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // ClassCastException arises here when the root is not a LinearLayout.
      return new ListItemAttendeeHeaderForWeeklyTimetableBinding((LinearLayout) rootView, icon,
          text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
