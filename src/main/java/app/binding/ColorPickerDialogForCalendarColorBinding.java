/*
 * Binds the calendar colour picker dialog layout to typed fields: a notice image, a
 * selected-colour-history image, a title and the nested colour picker binding. inflate builds the
 * view tree and passes it to bind. bind finds each required child by id in a fixed order and
 * either returns the filled binding or throws, naming the first id it could not find.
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

public final class ColorPickerDialogForCalendarColorBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageViewNotice;

  @NonNull
  public final ImageView imageViewSelectedColorHistory;

  @NonNull
  public final ColorPickerBinding includeColorPicker;

  @NonNull
  public final TextView textViewTitle;

  private ColorPickerDialogForCalendarColorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageViewNotice, @NonNull ImageView imageViewSelectedColorHistory,
      @NonNull ColorPickerBinding includeColorPicker, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.imageViewNotice = imageViewNotice;
    this.imageViewSelectedColorHistory = imageViewSelectedColorHistory;
    this.includeColorPicker = includeColorPicker;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorPickerDialogForCalendarColorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorPickerDialogForCalendarColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout params; attaching happens just below, so passing
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.color_picker_dialog_for_calendar_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorPickerDialogForCalendarColorBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.imageViewNotice;
      ImageView imageViewNotice = ViewBindings.findChildViewById(rootView, id);
      if (imageViewNotice == null) {
        break missingId;
      }

      id = R.id.imageViewSelectedColorHistory;
      ImageView imageViewSelectedColorHistory = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSelectedColorHistory == null) {
        break missingId;
      }

      id = R.id.includeColorPicker;
      // The include is found as a plain view and then wrapped by ColorPickerBinding.bind, which
      // looks up that layout's own children.
      View includeColorPicker = ViewBindings.findChildViewById(rootView, id);
      if (includeColorPicker == null) {
        break missingId;
      }
      ColorPickerBinding binding_includeColorPicker = ColorPickerBinding.bind(includeColorPicker);

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because findChildViewById searches only below
      // rootView; a root of another type fails here with a ClassCastException.
      return new ColorPickerDialogForCalendarColorBinding((LinearLayout) rootView, imageViewNotice,
          imageViewSelectedColorHistory, binding_includeColorPicker, textViewTitle);
    }
    // Reached only through a break, so id still holds the failed lookup; for example, if only the
    // title is absent, the title id is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
