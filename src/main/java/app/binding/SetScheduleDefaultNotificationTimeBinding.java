/*
 * View binding for set_schedule_default_notification_time, a ScrollView holding an add button and
 * a RecyclerView. Both inflate overloads end in bind, which looks up the two children and throws,
 * naming the id, if either is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import my.Frank.R;

public final class SetScheduleDefaultNotificationTimeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonAdd;

  @NonNull
  public final RecyclerView recyclerView;

  private SetScheduleDefaultNotificationTimeBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonAdd, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.buttonAdd = buttonAdd;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SetScheduleDefaultNotificationTimeBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root has no parent layout parameters until it is added
    // elsewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetScheduleDefaultNotificationTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is manual below; passing true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.set_schedule_default_notification_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetScheduleDefaultNotificationTimeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // buttonAdd is checked first, so if both views are absent the message names R.id.buttonAdd.
    missingId: {
      id = R.id.buttonAdd;
      MaterialButton buttonAdd = ViewBindings.findChildViewById(rootView, id);
      if (buttonAdd == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root must be a ScrollView; another type throws ClassCastException here.
      return new SetScheduleDefaultNotificationTimeBinding((ScrollView) rootView, buttonAdd,
          recyclerView);
    }
    // id holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
