/*
 * Inflates or wraps the auto-backup form layout and gives typed access to its ScrollView root and
 * its three check boxes. Both paths end in bind. inflate always inflates unattached, adds the root
 * to the parent itself if asked, then calls bind. bind looks up each child id in a fixed order and
 * either builds the immutable binding or throws, naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * The {@code ViewBinding} for the {@code R.layout.auto_backup_form} resource.
 */
public final class AutoBackupFormBinding implements ViewBinding {

  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox driveCheckBox;

  @NonNull
  public final CheckBox localCheckBox;

  @NonNull
  public final CheckBox useOrNotCheckBox;

  private AutoBackupFormBinding(@NonNull ScrollView rootView, @NonNull CheckBox driveCheckBox,
      @NonNull CheckBox localCheckBox, @NonNull CheckBox useOrNotCheckBox) {
    this.rootView = rootView;
    this.driveCheckBox = driveCheckBox;
    this.localCheckBox = localCheckBox;
    this.useOrNotCheckBox = useOrNotCheckBox;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AutoBackupFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes inflate return the layout root rather than the
    // parent, which bind needs. If the caller asks to attach, parent must be non-null, or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.auto_backup_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoBackupFormBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each step sets id before searching, so after a break, id holds the id that failed. For
    // example, if checkBoxDrive is found but checkBoxLocal is not, the message names
    // checkBoxLocal.
    missingId: {
      id = R.id.checkBoxDrive;
      CheckBox driveCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (driveCheckBox == null) {
        break missingId;
      }

      id = R.id.checkBoxLocal;
      CheckBox localCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (localCheckBox == null) {
        break missingId;
      }

      id = R.id.checkBoxUseOrNot;
      CheckBox useOrNotCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (useOrNotCheckBox == null) {
        break missingId;
      }

      // The cast requires the root to be a ScrollView; any other root type throws
      // ClassCastException here, after all three lookups succeeded.
      return new AutoBackupFormBinding((ScrollView) rootView, driveCheckBox, localCheckBox,
          useOrNotCheckBox);
    }
    // getResourceName turns the int id into its full package:type/entry name so the exception
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
