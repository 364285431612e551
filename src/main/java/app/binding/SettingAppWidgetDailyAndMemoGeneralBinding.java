/*
 * Binds the general page of the daily and memo widget settings: three summary-title rows, a header
 * text, two divider lines and an inner linear layout, all inside a scroll view root. inflate
 * creates the tree and passes it to bind. bind finds each include's root by id and wraps it with
 * that include's binding class. It then looks up the inner layout and returns the binding, or
 * throws with the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class SettingAppWidgetDailyAndMemoGeneralBinding implements ViewBinding {
  /**
   * Private; callers reach the scroll view only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Three fields share SummaryTitleBinding, so the three rows expose the same set of subviews.
   */
  @NonNull
  public final SummaryTitleBinding includeFolderMemo;

  @NonNull
  public final SingleTextBinding includeHeaderPreset;

  @NonNull
  public final SummaryTitleBinding includeKindOfWidget;

  /**
   * The two divider lines are separate SingleViewBinding instances, one for each line.
   */
  @NonNull
  public final SingleViewBinding includeLineBottomOfIncludeFolderMemo;

  @NonNull
  public final SingleViewBinding includeLineBottomOfIncludeKindOfWidget;

  @NonNull
  public final SummaryTitleBinding includeTheme;

  /**
   * Unlike the root-named field on the daily and memo screen, this is a child of the scroll view
   * and is looked up by id.
   */
  @NonNull
  public final LinearLayout linearLayoutRoot;

  private SettingAppWidgetDailyAndMemoGeneralBinding(@NonNull ScrollView rootView,
      @NonNull SummaryTitleBinding includeFolderMemo,
      @NonNull SingleTextBinding includeHeaderPreset,
      @NonNull SummaryTitleBinding includeKindOfWidget,
      @NonNull SingleViewBinding includeLineBottomOfIncludeFolderMemo,
      @NonNull SingleViewBinding includeLineBottomOfIncludeKindOfWidget,
      @NonNull SummaryTitleBinding includeTheme, @NonNull LinearLayout linearLayoutRoot) {
    this.rootView = rootView;
    this.includeFolderMemo = includeFolderMemo;
    this.includeHeaderPreset = includeHeaderPreset;
    this.includeKindOfWidget = includeKindOfWidget;
    this.includeLineBottomOfIncludeFolderMemo = includeLineBottomOfIncludeFolderMemo;
    this.includeLineBottomOfIncludeKindOfWidget = includeLineBottomOfIncludeKindOfWidget;
    this.includeTheme = includeTheme;
    this.linearLayoutRoot = linearLayoutRoot;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingAppWidgetDailyAndMemoGeneralBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done below, so passing true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.setting_app_widget_daily_and_memo_general, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingAppWidgetDailyAndMemoGeneralBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.includeFolderMemo;
      // Each include is found by its include id, then bound; a nested bind can throw for views
      // missing inside that include.
      View includeFolderMemo = ViewBindings.findChildViewById(rootView, id);
      if (includeFolderMemo == null) {
        break missingId;
      }
      SummaryTitleBinding binding_includeFolderMemo = SummaryTitleBinding.bind(includeFolderMemo);

      id = R.id.includeHeaderPreset;
      View includeHeaderPreset = ViewBindings.findChildViewById(rootView, id);
      if (includeHeaderPreset == null) {
        break missingId;
      }
      // The header uses SingleTextBinding, the only include here of that type.
      SingleTextBinding binding_includeHeaderPreset = SingleTextBinding.bind(includeHeaderPreset);

      id = R.id.includeKindOfWidget;
      View includeKindOfWidget = ViewBindings.findChildViewById(rootView, id);
      if (includeKindOfWidget == null) {
        break missingId;
      }
      SummaryTitleBinding binding_includeKindOfWidget = SummaryTitleBinding.bind(includeKindOfWidget);

      id = R.id.includeLineBottomOfIncludeFolderMemo;
      View includeLineBottomOfIncludeFolderMemo = ViewBindings.findChildViewById(rootView, id);
      if (includeLineBottomOfIncludeFolderMemo == null) {
        break missingId;
      }
      // Each line include is bound separately, so a missing second line is reported even when the
      // first is present.
      SingleViewBinding binding_includeLineBottomOfIncludeFolderMemo = SingleViewBinding.bind(includeLineBottomOfIncludeFolderMemo);

      id = R.id.includeLineBottomOfIncludeKindOfWidget;
      View includeLineBottomOfIncludeKindOfWidget = ViewBindings.findChildViewById(rootView, id);
      if (includeLineBottomOfIncludeKindOfWidget == null) {
        break missingId;
      }
      SingleViewBinding binding_includeLineBottomOfIncludeKindOfWidget = SingleViewBinding.bind(includeLineBottomOfIncludeKindOfWidget);

      id = R.id.includeTheme;
      View includeTheme = ViewBindings.findChildViewById(rootView, id);
      if (includeTheme == null) {
        break missingId;
      }
      // Example: with every include present, six nested bindings exist at this point, before the
      // inner layout is checked.
      SummaryTitleBinding binding_includeTheme = SummaryTitleBinding.bind(includeTheme);

      id = R.id.linearLayoutRoot;
      // Looked up rather than cast, since the root here is the scroll view and this layout sits
      // below it.
      LinearLayout linearLayoutRoot = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutRoot == null) {
        break missingId;
      }

      // A root that is not a ScrollView passes every lookup and then fails with a
      // ClassCastException on this cast.
      return new SettingAppWidgetDailyAndMemoGeneralBinding((ScrollView) rootView,
          binding_includeFolderMemo, binding_includeHeaderPreset, binding_includeKindOfWidget,
          binding_includeLineBottomOfIncludeFolderMemo, binding_includeLineBottomOfIncludeKindOfWidget,
          binding_includeTheme, linearLayoutRoot);
    }
    // id holds the failed lookup; if only includeTheme is absent, its id is reported after five
    // includes have been bound.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
