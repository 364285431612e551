/*
 * Holds typed references to the views of the anniversary-adding screen for use with Android data
 * binding. Callers reach each title, icon, section layout and spinner, and the nested toolbar and
 * bottom bar bindings, through a final field instead of repeated lookups. The static inflate
 * methods hand the layout resource to ViewDataBinding.inflateInternal, which builds the view tree
 * and returns the binding instance. The constructor only records the views it is given, and
 * because the class is abstract, instances come from that data binding machinery rather than from
 * direct construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import my.Frank.R;

/**
 * Binding for res/layout/add_anniversary_material.xml
 */
public abstract class AddAnniversaryMaterialBinding extends ViewDataBinding {
  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final ImageView thirdIcon;

  @NonNull
  public final ImageView fourthIcon;

  /**
   * Nested binding for the included toolbar layout; its own views are reached through this object,
   * not through fields of this class.
   */
  @NonNull
  public final AddMemoTitleBinding toolbar;

  @NonNull
  public final ContentsFormForAddBinding bottomBar;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ConstraintLayout firstLayout;

  @NonNull
  public final ConstraintLayout secondLayout;

  @NonNull
  public final ConstraintLayout thirdLayout;

  @NonNull
  public final ConstraintLayout fourthLayout;

  @NonNull
  public final ConstraintLayout fifthLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Spinner firstSpinner;

  @NonNull
  public final Spinner secondSpinner;

  @NonNull
  public final Spinner thirdSpinner;

  /**
   * Passes the binding component, the root view and the count of observed local fields to
   * ViewDataBinding, then stores each view reference unchanged. No argument is checked for null
   * here, so the NonNull promise on the fields rests on the caller.
   */
  protected AddAnniversaryMaterialBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView title, ImageView firstIcon, ImageView secondIcon, ImageView thirdIcon,
      ImageView fourthIcon, AddMemoTitleBinding toolbar, ContentsFormForAddBinding bottomBar,
      RelativeLayout headerLayout, LinearLayout contentLayout, ConstraintLayout firstLayout,
      ConstraintLayout secondLayout, ConstraintLayout thirdLayout, ConstraintLayout fourthLayout,
      ConstraintLayout fifthLayout, ScrollView scrollView, Spinner firstSpinner,
      Spinner secondSpinner, Spinner thirdSpinner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.thirdIcon = thirdIcon;
    this.fourthIcon = fourthIcon;
    this.toolbar = toolbar;
    this.bottomBar = bottomBar;
    this.headerLayout = headerLayout;
    this.contentLayout = contentLayout;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.thirdLayout = thirdLayout;
    this.fourthLayout = fourthLayout;
    this.fifthLayout = fifthLayout;
    this.scrollView = scrollView;
    this.firstSpinner = firstSpinner;
    this.secondSpinner = secondSpinner;
    this.thirdSpinner = thirdSpinner;
  }

  @NonNull
  public static AddAnniversaryMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default binding component from DataBindingUtil, so this overload behaves like the
    // two-argument one called with that component.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AddAnniversaryMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object _bindingComponent) {
    // Passes a null parent and false for attach, so the returned root is detached and has no
    // layout params from a container; the caller must place it.
    return ViewDataBinding.<AddAnniversaryMaterialBinding>inflateInternal(inflater, R.layout.add_anniversary_material, null, false, _bindingComponent);
  }
}
