/*
 * Binds the number_picker_fragment_aa_task_calendar_alarm layout. Its root LinearLayout is exposed
 * both through getRoot and as the linearLayout field, alongside hour and minute NumberPickers
 * found by id. bind throws NullPointerException naming the first of the two pickers it cannot
 * find, and the one-argument inflate uses no parent and no attachment.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class NumberPickerFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final NumberPicker numberPickerHour;

  @NonNull
  public final NumberPicker numberPickerMinute;

  private NumberPickerFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull NumberPicker numberPickerHour,
      @NonNull NumberPicker numberPickerMinute) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.numberPickerHour = numberPickerHour;
    this.numberPickerMinute = numberPickerMinute;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NumberPickerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NumberPickerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False makes inflate return the new root, which bind needs; a non-null parent still supplies
    // layout params.
    View root = inflater.inflate(R.layout.number_picker_fragment_aa_task_calendar_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NumberPickerFragmentBinding bind(@NonNull View rootView) {
    // The root is taken directly rather than looked up, because the child search used below skips
    // the root view itself.
    LinearLayout linearLayout = (LinearLayout) rootView;

    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.numberPickerHour;
      // If the hour picker is missing, id stays R.id.numberPickerHour and the minute picker is
      // never looked up.
      NumberPicker numberPickerHour = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerHour == null) {
        break missingId;
      }

      id = R.id.numberPickerMinute;
      NumberPicker numberPickerMinute = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerMinute == null) {
        break missingId;
      }

      return new NumberPickerFragmentBinding((LinearLayout) rootView, linearLayout, numberPickerHour,
          numberPickerMinute);
    }
    // Turns the failed id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
