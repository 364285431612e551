/*
 * View binding for list_item_send_email_to_attendee, whose whole layout is one TextView; bind
 * reuses the root as textView, so both fields point at the same view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import my.Frank.R;

public final class ListItemSendEmailToAttendeeBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textView;

  private ListItemSendEmailToAttendeeBinding(@NonNull TextView rootView,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSendEmailToAttendeeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_send_email_to_attendee, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSendEmailToAttendeeBinding bind(@NonNull View rootView) {
    // Explicit check, since there are no child lookups that would fail first; the message is just
    // "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No search: a root that is not a TextView throws ClassCastException rather than a
    // missing-view error.
    TextView textView = (TextView) rootView;

    return new ListItemSendEmailToAttendeeBinding((TextView) rootView, textView);
  }
}
