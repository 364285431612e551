/*
 * Binds the timezone picker layout: two buttons, a search EditText, delete and timezone icons,
 * list and search layouts, and a RecyclerView under a ConstraintLayout root. inflate routes
 * through bind. bind resolves eight ids in a fixed order, then builds the binding, or throws
 * naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import my.Frank.R;

/**
 * The {@code ViewBinding} for the {@code R.layout.timezone_picker} resource.
 */
public final class TimezonePickerBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Field names reverse the id names: cancelButton comes from buttonCancel and defaultButton from
   * buttonDefault.
   */
  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final MaterialButton defaultButton;

  @NonNull
  public final EditText editText;

  /**
   * Filled from imageViewDelete; timezoneIcon below comes from imageViewTimezone.
   */
  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final ImageView timezoneIcon;

  /**
   * Filled from layoutList and searchLayout from layoutSearch; both are children, not the root.
   */
  @NonNull
  public final ConstraintLayout listLayout;

  @NonNull
  public final ConstraintLayout searchLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private TimezonePickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton cancelButton, @NonNull MaterialButton defaultButton,
      @NonNull EditText editText, @NonNull ImageView deleteIcon, @NonNull ImageView timezoneIcon,
      @NonNull ConstraintLayout listLayout, @NonNull ConstraintLayout searchLayout,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.defaultButton = defaultButton;
    this.editText = editText;
    this.deleteIcon = deleteIcon;
    this.timezoneIcon = timezoneIcon;
    this.listLayout = listLayout;
    this.searchLayout = searchLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimezonePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimezonePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root that bind expects. A true
    // attachToParent with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.timezone_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimezonePickerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in this fixed order, and each sets id first. For example, if editText is found
    // but imageViewDelete is not, the exception names imageViewDelete.
    missingId: {
      id = R.id.buttonCancel;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.buttonDefault;
      MaterialButton defaultButton = ViewBindings.findChildViewById(rootView, id);
      if (defaultButton == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.imageViewDelete;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.imageViewTimezone;
      ImageView timezoneIcon = ViewBindings.findChildViewById(rootView, id);
      if (timezoneIcon == null) {
        break missingId;
      }

      id = R.id.layoutList;
      ConstraintLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.layoutSearch;
      ConstraintLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or the cast throws ClassCastException.
      return new TimezonePickerBinding((ConstraintLayout) rootView, cancelButton, defaultButton,
          editText, deleteIcon, timezoneIcon, listLayout, searchLayout, recyclerView);
    }
    // Converts the failing int id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
