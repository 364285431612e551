/*
 * Binds the backup settings screen, whose root is a ScrollView, by finding twelve included
 * sub-layouts and wrapping each in its own nested binding: two checkbox rows, four summary-title
 * rows, two section headers and four divider lines. Callers either call inflate, which creates the
 * view tree from the backup layout and then delegates to bind, or call bind directly on an
 * existing tree. bind checks every required view in a fixed order and stops at the first one that
 * is absent, throwing a NullPointerException that names it. Only when all twelve are present is
 * the immutable binding built.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * ViewBinding for res/layout/backup.xml
 */
public final class BackupBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBoxItemBinding autoBackup;

  @NonNull
  public final CheckBoxItemBinding autoBackupOnWifiOnly;

  @NonNull
  public final SummaryTitleBinding autoBackupPeriod;

  @NonNull
  public final SummaryTitleBinding backupNow;

  @NonNull
  public final SingleTextBinding headerAutoBackup;

  @NonNull
  public final SingleTextBinding headerBackup;

  /**
   * Bound from the view with id includeImport; the field name differs from the id.
   */
  @NonNull
  public final SummaryTitleBinding importRow;

  @NonNull
  public final SummaryTitleBinding lastBackup;

  /**
   * Bound from includeLineBottomOfIncludeAutoBackup; the three other divider fields follow the
   * same id pattern with their own row names.
   */
  @NonNull
  public final SingleViewBinding lineBottomOfAutoBackup;

  @NonNull
  public final SingleViewBinding lineBottomOfAutoBackupPeriod;

  @NonNull
  public final SingleViewBinding lineBottomOfBackupNow;

  @NonNull
  public final SingleViewBinding lineBottomOfImport;

  /**
   * Private, so instances come only from bind, which has found every argument before construction.
   */
  private BackupBinding(@NonNull ScrollView rootView, @NonNull CheckBoxItemBinding autoBackup,
      @NonNull CheckBoxItemBinding autoBackupOnWifiOnly,
      @NonNull SummaryTitleBinding autoBackupPeriod, @NonNull SummaryTitleBinding backupNow,
      @NonNull SingleTextBinding headerAutoBackup, @NonNull SingleTextBinding headerBackup,
      @NonNull SummaryTitleBinding importRow, @NonNull SummaryTitleBinding lastBackup,
      @NonNull SingleViewBinding lineBottomOfAutoBackup,
      @NonNull SingleViewBinding lineBottomOfAutoBackupPeriod,
      @NonNull SingleViewBinding lineBottomOfBackupNow,
      @NonNull SingleViewBinding lineBottomOfImport) {
    this.rootView = rootView;
    this.autoBackup = autoBackup;
    this.autoBackupOnWifiOnly = autoBackupOnWifiOnly;
    this.autoBackupPeriod = autoBackupPeriod;
    this.backupNow = backupNow;
    this.headerAutoBackup = headerAutoBackup;
    this.headerBackup = headerBackup;
    this.importRow = importRow;
    this.lastBackup = lastBackup;
    this.lineBottomOfAutoBackup = lineBottomOfAutoBackup;
    this.lineBottomOfAutoBackupPeriod = lineBottomOfAutoBackupPeriod;
    this.lineBottomOfBackupNow = lineBottomOfBackupNow;
    this.lineBottomOfImport = lineBottomOfImport;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BackupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates with attachToRoot false and adds the view afterwards only when asked; the
    // parent is still passed so the inflater can build layout params for the root from it. If
    // attachToParent is true while parent is null, addView is called on null and throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackupBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out with id still holding the id that was not
    // found, so the code after the block can report exactly which view is missing. For example, if
    // includeAutoBackup and includeAutoBackupOnWifiOnly exist but includeAutoBackupPeriod does
    // not, id equals R.id.includeAutoBackupPeriod at the break and the exception names that
    // resource.
    missingId: {
      // id must be assigned before each lookup; swapping the order would make a failure report the
      // previous view's id.
      id = R.id.includeAutoBackup;
      View includeAutoBackup = ViewBindings.findChildViewById(rootView, id);
      if (includeAutoBackup == null) {
        break missingId;
      }
      // Wraps the included subtree in its own binding, so its inner views are reached through
      // binding_autoBackup.
      CheckBoxItemBinding binding_autoBackup = CheckBoxItemBinding.bind(includeAutoBackup);

      id = R.id.includeAutoBackupOnWifiOnly;
      View includeAutoBackupOnWifiOnly = ViewBindings.findChildViewById(rootView, id);
      if (includeAutoBackupOnWifiOnly == null) {
        break missingId;
      }
      CheckBoxItemBinding binding_autoBackupOnWifiOnly = CheckBoxItemBinding.bind(includeAutoBackupOnWifiOnly);

      id = R.id.includeAutoBackupPeriod;
      View includeAutoBackupPeriod = ViewBindings.findChildViewById(rootView, id);
      if (includeAutoBackupPeriod == null) {
        break missingId;
      }
      SummaryTitleBinding binding_autoBackupPeriod = SummaryTitleBinding.bind(includeAutoBackupPeriod);

      id = R.id.includeBackupNow;
      View includeBackupNow = ViewBindings.findChildViewById(rootView, id);
      if (includeBackupNow == null) {
        break missingId;
      }
      SummaryTitleBinding binding_backupNow = SummaryTitleBinding.bind(includeBackupNow);

      id = R.id.includeHeaderAutoBackup;
      View includeHeaderAutoBackup = ViewBindings.findChildViewById(rootView, id);
      if (includeHeaderAutoBackup == null) {
        break missingId;
      }
      SingleTextBinding binding_headerAutoBackup = SingleTextBinding.bind(includeHeaderAutoBackup);

      id = R.id.includeHeaderBackup;
      View includeHeaderBackup = ViewBindings.findChildViewById(rootView, id);
      if (includeHeaderBackup == null) {
        break missingId;
      }
      SingleTextBinding binding_headerBackup = SingleTextBinding.bind(includeHeaderBackup);

      id = R.id.includeImport;
      View includeImport = ViewBindings.findChildViewById(rootView, id);
      if (includeImport == null) {
        break missingId;
      }
      SummaryTitleBinding binding_importRow = SummaryTitleBinding.bind(includeImport);

      id = R.id.includeLastBackup;
      View includeLastBackup = ViewBindings.findChildViewById(rootView, id);
      if (includeLastBackup == null) {
        break missingId;
      }
      SummaryTitleBinding binding_lastBackup = SummaryTitleBinding.bind(includeLastBackup);

      id = R.id.includeLineBottomOfIncludeAutoBackup;
      View includeLineBottomOfIncludeAutoBackup = ViewBindings.findChildViewById(rootView, id);
      if (includeLineBottomOfIncludeAutoBackup == null) {
        break missingId;
      }
      SingleViewBinding binding_lineBottomOfAutoBackup = SingleViewBinding.bind(includeLineBottomOfIncludeAutoBackup);

      id = R.id.includeLineBottomOfIncludeAutoBackupPeriod;
      View includeLineBottomOfIncludeAutoBackupPeriod = ViewBindings.findChildViewById(rootView, id);
      if (includeLineBottomOfIncludeAutoBackupPeriod == null) {
        break missingId;
      }
      SingleViewBinding binding_lineBottomOfAutoBackupPeriod = SingleViewBinding.bind(includeLineBottomOfIncludeAutoBackupPeriod);

      id = R.id.includeLineBottomOfIncludeBackupNow;
      View includeLineBottomOfIncludeBackupNow = ViewBindings.findChildViewById(rootView, id);
      if (includeLineBottomOfIncludeBackupNow == null) {
        break missingId;
      }
      SingleViewBinding binding_lineBottomOfBackupNow = SingleViewBinding.bind(includeLineBottomOfIncludeBackupNow);

      id = R.id.includeLineBottomOfIncludeImport;
      View includeLineBottomOfIncludeImport = ViewBindings.findChildViewById(rootView, id);
      if (includeLineBottomOfIncludeImport == null) {
        break missingId;
      }
      SingleViewBinding binding_lineBottomOfImport = SingleViewBinding.bind(includeLineBottomOfIncludeImport);

      // Reached only when all twelve lookups succeeded; the cast throws ClassCastException if the
      // root passed to bind is not a ScrollView.
      return new BackupBinding((ScrollView) rootView, binding_autoBackup, binding_autoBackupOnWifiOnly,
          binding_autoBackupPeriod, binding_backupNow, binding_headerAutoBackup, binding_headerBackup,
          binding_importRow, binding_lastBackup, binding_lineBottomOfAutoBackup,
          binding_lineBottomOfAutoBackupPeriod, binding_lineBottomOfBackupNow, binding_lineBottomOfImport);
    }
    // getResourceName turns the numeric id into its package:type/entry resource name, which makes
    // the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
