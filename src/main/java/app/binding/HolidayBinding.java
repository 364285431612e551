/*
 * Binds the holiday2 layout: two Material dropdown text fields for country and language, and the
 * text input layouts that wrap them, under a constraint layout root. inflate creates the tree
 * without attaching it and passes it to bind. bind looks up the four children by id and either
 * returns the binding or throws, naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class HolidayBinding implements ViewBinding {
  /**
   * Private; callers reach the root only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialAutoCompleteTextView autoCompleteTextViewCountry;

  @NonNull
  public final MaterialAutoCompleteTextView autoCompleteTextViewLanguage;

  @NonNull
  public final TextInputLayout textInputLayoutCountry;

  @NonNull
  public final TextInputLayout textInputLayoutLanguage;

  private HolidayBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialAutoCompleteTextView autoCompleteTextViewCountry,
      @NonNull MaterialAutoCompleteTextView autoCompleteTextViewLanguage,
      @NonNull TextInputLayout textInputLayoutCountry,
      @NonNull TextInputLayout textInputLayoutLanguage) {
    this.rootView = rootView;
    this.autoCompleteTextViewCountry = autoCompleteTextViewCountry;
    this.autoCompleteTextViewLanguage = autoCompleteTextViewLanguage;
    this.textInputLayoutCountry = textInputLayoutCountry;
    this.textInputLayoutLanguage = textInputLayoutLanguage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HolidayBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HolidayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching happens below, so passing true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.holiday2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HolidayBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The dropdowns are looked up before their wrappers; when several views are missing, this
      // order decides which id is reported.
      id = R.id.autoCompleteTextViewCountry;
      MaterialAutoCompleteTextView autoCompleteTextViewCountry = ViewBindings.findChildViewById(rootView, id);
      if (autoCompleteTextViewCountry == null) {
        break missingId;
      }

      id = R.id.autoCompleteTextViewLanguage;
      MaterialAutoCompleteTextView autoCompleteTextViewLanguage = ViewBindings.findChildViewById(rootView, id);
      if (autoCompleteTextViewLanguage == null) {
        break missingId;
      }

      // The wrapper and the dropdown inside it are separate fields, so callers can reach either
      // one without searching the tree.
      id = R.id.textInputLayoutCountry;
      TextInputLayout textInputLayoutCountry = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutCountry == null) {
        break missingId;
      }

      id = R.id.textInputLayoutLanguage;
      TextInputLayout textInputLayoutLanguage = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutLanguage == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because findChildViewById does not match rootView
      // itself; a non-ConstraintLayout root fails with a ClassCastException.
      return new HolidayBinding((ConstraintLayout) rootView, autoCompleteTextViewCountry,
          autoCompleteTextViewLanguage, textInputLayoutCountry, textInputLayoutLanguage);
    }
    // Example: if both wrappers are missing, textInputLayoutCountry is checked first, so its id is
    // the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
