/*
 * Holds a list-row layout rooted at a CardView, with two text views found under textViewDateTime
 * and textViewLog. The only inflate takes three arguments, so callers always state the parent and
 * whether to attach. bind throws if either text view is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import my.Frank.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListItemDebugBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView dateTimeText;

  @NonNull
  public final TextView logText;

  private ListItemDebugBinding(@NonNull CardView rootView, @NonNull TextView dateTimeText,
      @NonNull TextView logText) {
    this.rootView = rootView;
    this.dateTimeText = dateTimeText;
    this.logText = logText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps root as the layout's own CardView, which bind casts;
    // attaching happens separately below.
    View root = inflater.inflate(R.layout.list_item_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDebugBinding bind(@NonNull View rootView) {
    // id holds the last required view looked up; it is reported when that view is missing.
    int id;
    missingId: {
      id = R.id.textViewDateTime;
      TextView dateTimeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dateTimeText == null) {
        break missingId;
      }

      id = R.id.textViewLog;
      TextView logText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (logText == null) {
        break missingId;
      }

      // The root is cast to CardView only after both lookups succeed; a root of another type
      // throws ClassCastException rather than the missing-view error.
      return new ListItemDebugBinding((CardView) rootView, dateTimeText, logText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
