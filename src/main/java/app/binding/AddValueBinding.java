/*
 * Declares the typed view handles for the add_value layout: two bindings for its included bottom
 * bar and contents form, the ads container, the root layout and the scroll view. A concrete
 * subclass fills these final fields through the protected constructor. The static inflate methods
 * turn the layout resource into an instance of that subclass.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import my.Frank.R;

public abstract class AddValueBinding extends ViewDataBinding {
  @NonNull
  public final AddMemoTitleBinding includeBottomBar;

  @NonNull
  public final ContentsFormForAddBinding includeContentsForm;

  @NonNull
  public final LinearLayout linearLayoutAds;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ScrollView scrollView;

  /**
   * The contentLayout argument is stored as rootLayout; AddValueBindingImpl passes bindings slot
   * 0, the root view, here.
   */
  protected AddValueBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AddMemoTitleBinding includeBottomBar, ContentsFormForAddBinding includeContentsForm,
      LinearLayout linearLayoutAds, LinearLayout contentLayout, ScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.includeBottomBar = includeBottomBar;
    this.includeContentsForm = includeContentsForm;
    this.linearLayoutAds = linearLayoutAds;
    this.rootLayout = contentLayout;
    this.scrollView = scrollView;
  }

  @NonNull
  public static AddValueBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component, so this gives the same result as passing
    // DataBindingUtil.getDefaultComponent() to the two-argument form.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AddValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add getRoot() to a
    // container itself.
    return (AddValueBinding) ViewDataBinding.inflateInternal(inflater, R.layout.add_value, null, false, component);
  }
}
