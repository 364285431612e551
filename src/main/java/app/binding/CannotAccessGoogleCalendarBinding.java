/*
 * View binding for cannot_access_google_calendar_view: bind treats the LinearLayout root itself as
 * contentLayout, then requires three text views below it and names the first one it cannot find.
 * inflate always builds a fresh tree and may attach it to a parent before binding.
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

public final class CannotAccessGoogleCalendarBinding implements ViewBinding {
  /**
   * Same object as rootView, because bind casts the root instead of searching for a child.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView textViewCannotAccessGoogleCalendarContent;

  @NonNull
  public final TextView textViewCannotAccessGoogleCalendarTitle;

  @NonNull
  public final TextView textViewGoToAppSetting;

  @NonNull
  private final LinearLayout rootView;

  private CannotAccessGoogleCalendarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout,
      @NonNull TextView textViewCannotAccessGoogleCalendarContent,
      @NonNull TextView textViewCannotAccessGoogleCalendarTitle,
      @NonNull TextView textViewGoToAppSetting) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.textViewCannotAccessGoogleCalendarContent = textViewCannotAccessGoogleCalendarContent;
    this.textViewCannotAccessGoogleCalendarTitle = textViewCannotAccessGoogleCalendarTitle;
    this.textViewGoToAppSetting = textViewGoToAppSetting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CannotAccessGoogleCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Calling with attachToParent true and a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.cannot_access_google_calendar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CannotAccessGoogleCalendarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // No lookup or null check here: the root is reused, so this step cannot trigger the
      // missing-view path, though a non-LinearLayout root throws ClassCastException.
      LinearLayout contentLayout = (LinearLayout) rootView;

      // The order of lookups decides which id is reported when several views are absent: content,
      // then title, then the app-setting text.
      id = R.id.textViewCannotAccessGoogleCalendarContent;
      TextView textViewCannotAccessGoogleCalendarContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewCannotAccessGoogleCalendarContent == null) {
        break missingId;
      }

      id = R.id.textViewCannotAccessGoogleCalendarTitle;
      TextView textViewCannotAccessGoogleCalendarTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewCannotAccessGoogleCalendarTitle == null) {
        break missingId;
      }

      id = R.id.textViewGoToAppSetting;
      TextView textViewGoToAppSetting = ViewBindings.findChildViewById(rootView, id);
      if (textViewGoToAppSetting == null) {
        break missingId;
      }

      // rootView is cast a second time and passed both as the root and as contentLayout.
      return new CannotAccessGoogleCalendarBinding((LinearLayout) rootView, contentLayout,
          textViewCannotAccessGoogleCalendarContent, textViewCannotAccessGoogleCalendarTitle,
          textViewGoToAppSetting);
    }
    // id still holds the last id tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
