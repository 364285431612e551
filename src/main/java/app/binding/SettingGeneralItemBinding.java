/*
 * Binds setting_general_item, a ConstraintLayout row with a title and a summary. inflate creates
 * the row, optionally adds it to a parent, and calls bind. bind finds the summary and then the
 * title by id and throws NullPointerException that names the first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/** Binds setting_general_item: a settings row with a title and a summary. */
public final class SettingGeneralItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textViewSummary;

  @NonNull
  public final TextView textViewTitle;

  private SettingGeneralItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView textViewSummary, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.textViewSummary = textViewSummary;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingGeneralItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the row root that bind needs, while the parent still supplies
    // its layout params.
    View root = inflater.inflate(R.layout.setting_general_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingGeneralItemBinding bind(@NonNull View rootView) {
    int id;
    // The summary is checked before the title, so if both are absent only textViewSummary is
    // named.
    missingId: {
      id = R.id.textViewSummary;
      TextView textViewSummary = ViewBindings.findChildViewById(rootView, id);
      if (textViewSummary == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new SettingGeneralItemBinding((ConstraintLayout) rootView, textViewSummary,
          textViewTitle);
    }
    // Runs only after a break, with id set to the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
