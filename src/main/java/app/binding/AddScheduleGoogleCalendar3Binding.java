/*
 * Holds direct references to the views of the add_schedule_google_calendar3 layout, so callers
 * reach them without repeated ID lookups. The class is abstract and extends ViewDataBinding, so
 * instances come from inflateInternal rather than from direct construction. inflateInternal
 * inflates the layout and returns the data-binding object built for it. Building that object runs
 * the protected constructor, which hands the binding component, root view and local field count to
 * the superclass and then fills one public final field per view. Besides plain widgets, it exposes
 * six nested binding objects and four InfiniteViewPager instances.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import my.frank.pager.InfiniteViewPager;

/**
 * Every field is public and final, so each reference is fixed once the constructor returns; the
 * views themselves stay mutable.
 */
public abstract class AddScheduleGoogleCalendar3Binding extends ViewDataBinding {
  /**
   * One of two editable text fields here, alongside editText; as an AutoCompleteTextView it can
   * show suggestions once an adapter is set on it.
   */
  @NonNull
  public final AutoCompleteTextView autoCompleteInput;

  /**
   * The five check boxes are separate fields with ordinal names, not an array, so code that treats
   * them as a group must list all five.
   */
  @NonNull
  public final CheckBox firstCheckBox;

  @NonNull
  public final CheckBox secondCheckBox;

  @NonNull
  public final CheckBox thirdCheckBox;

  @NonNull
  public final CheckBox fourthCheckBox;

  @NonNull
  public final CheckBox fifthCheckBox;

  @NonNull
  public final EditText editText;

  /**
   * Twenty-five image views numbered 1 to 25; in this class the number only pairs each field with
   * the constructor parameter of the same name.
   */
  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final ImageView imageView10;

  @NonNull
  public final ImageView imageView11;

  @NonNull
  public final ImageView imageView12;

  @NonNull
  public final ImageView imageView13;

  @NonNull
  public final ImageView imageView14;

  @NonNull
  public final ImageView imageView15;

  @NonNull
  public final ImageView imageView16;

  @NonNull
  public final ImageView imageView17;

  @NonNull
  public final ImageView imageView18;

  @NonNull
  public final ImageView imageView19;

  @NonNull
  public final ImageView imageView20;

  @NonNull
  public final ImageView imageView21;

  @NonNull
  public final ImageView imageView22;

  @NonNull
  public final ImageView imageView23;

  @NonNull
  public final ImageView imageView24;

  @NonNull
  public final ImageView imageView25;

  /**
   * Nested binding objects, each giving typed access to its own set of views through this binding
   * rather than through ID lookups in the root.
   */
  @NonNull
  public final ItemNotificationForEditBinding weekHeaderBinding;

  @NonNull
  public final CannotAccessGoogleCalendarBinding monthBinding;

  @NonNull
  public final AddMemoTitleBinding listHeaderBinding;

  /**
   * expanderBinding, listBinding and dayBinding share the ContentsFormForAddBinding type, so the
   * compiler cannot catch them being swapped; only the constructor's argument order decides which
   * instance lands in which field.
   */
  @NonNull
  public final ContentsFormForAddBinding expanderBinding;

  @NonNull
  public final ContentsFormForAddBinding listBinding;

  @NonNull
  public final ContentsFormForAddBinding dayBinding;

  /**
   * Four pagers of the same type; as with the nested bindings, only the constructor's argument
   * order ties each field to its view.
   */
  @NonNull
  public final InfiniteViewPager pagerMonth;

  @NonNull
  public final InfiniteViewPager pagerWeek;

  @NonNull
  public final InfiniteViewPager pagerDay;

  @NonNull
  public final InfiniteViewPager pagerSchedule;

  /**
   * Container views mix ConstraintLayout and LinearLayout, and each type is numbered on its own
   * sequence, following the order of the constructor parameters.
   */
  @NonNull
  public final ConstraintLayout constraintLayout1;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final ConstraintLayout constraintLayout3;

  @NonNull
  public final ConstraintLayout constraintLayout4;

  @NonNull
  public final ConstraintLayout constraintLayout5;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final LinearLayout linearLayout4;

  @NonNull
  public final ConstraintLayout constraintLayout6;

  @NonNull
  public final ConstraintLayout constraintLayout7;

  @NonNull
  public final ConstraintLayout constraintLayout8;

  @NonNull
  public final LinearLayout linearLayout5;

  @NonNull
  public final ConstraintLayout constraintLayout9;

  @NonNull
  public final ConstraintLayout constraintLayout10;

  @NonNull
  public final ConstraintLayout constraintLayout11;

  @NonNull
  public final ConstraintLayout constraintLayout12;

  @NonNull
  public final ConstraintLayout constraintLayout13;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Four spinners; no adapter or selection listener is set in this class, so the code that
   * inflates the binding must attach them.
   */
  @NonNull
  public final Spinner spinner1;

  @NonNull
  public final Spinner spinner2;

  @NonNull
  public final Spinner spinner3;

  @NonNull
  public final Spinner spinner4;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  /**
   * Eleven fields typed only as View, so callers that need a specific subclass must cast.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  @NonNull
  public final View view5;

  @NonNull
  public final View view6;

  @NonNull
  public final View view7;

  @NonNull
  public final View view8;

  @NonNull
  public final View view9;

  @NonNull
  public final View view10;

  @NonNull
  public final View view11;

  /**
   * The long parameter list must be matched exactly when calling, because many adjacent parameters
   * share a type and a misplaced argument would still compile.
   */
  protected AddScheduleGoogleCalendar3Binding(Object _bindingComponent, View _root,
      int _localFieldCount, AutoCompleteTextView autoCompleteInput, CheckBox firstCheckBox,
      CheckBox secondCheckBox, CheckBox thirdCheckBox, CheckBox fourthCheckBox,
      CheckBox fifthCheckBox, EditText editText, ImageView imageView1, ImageView imageView2,
      ImageView imageView3, ImageView imageView4, ImageView imageView5, ImageView imageView6,
      ImageView imageView7, ImageView imageView8, ImageView imageView9, ImageView imageView10,
      ImageView imageView11, ImageView imageView12, ImageView imageView13, ImageView imageView14,
      ImageView imageView15, ImageView imageView16, ImageView imageView17, ImageView imageView18,
      ImageView imageView19, ImageView imageView20, ImageView imageView21, ImageView imageView22,
      ImageView imageView23, ImageView imageView24, ImageView imageView25,
      ItemNotificationForEditBinding weekHeaderBinding, CannotAccessGoogleCalendarBinding monthBinding,
      AddMemoTitleBinding listHeaderBinding, ContentsFormForAddBinding expanderBinding,
      ContentsFormForAddBinding listBinding, ContentsFormForAddBinding dayBinding,
      InfiniteViewPager pagerMonth, InfiniteViewPager pagerWeek, InfiniteViewPager pagerDay,
      InfiniteViewPager pagerSchedule, ConstraintLayout constraintLayout1,
      LinearLayout linearLayout1, ConstraintLayout constraintLayout2,
      ConstraintLayout constraintLayout3, ConstraintLayout constraintLayout4,
      ConstraintLayout constraintLayout5, LinearLayout linearLayout2, LinearLayout linearLayout3,
      LinearLayout linearLayout4, ConstraintLayout constraintLayout6,
      ConstraintLayout constraintLayout7, ConstraintLayout constraintLayout8,
      LinearLayout linearLayout5, ConstraintLayout constraintLayout9,
      ConstraintLayout constraintLayout10, ConstraintLayout constraintLayout11,
      ConstraintLayout constraintLayout12, ConstraintLayout constraintLayout13,
      ScrollView scrollView, Spinner spinner1, Spinner spinner2, Spinner spinner3,
      Spinner spinner4, TextView textView1, TextView textView2, TextView textView3, View view1,
      View view2, View view3, View view4, View view5, View view6, View view7, View view8,
      View view9, View view10, View view11) {
    // Must come first, as Java requires; ViewDataBinding records the binding component and root,
    // and the local field count sets how many observable fields it can track.
    super(_bindingComponent, _root, _localFieldCount);
    // The assignments only copy references and check nothing for null, so the @NonNull annotations
    // on the fields hold only if the caller passes real views.
    this.autoCompleteInput = autoCompleteInput;
    this.firstCheckBox = firstCheckBox;
    this.secondCheckBox = secondCheckBox;
    this.thirdCheckBox = thirdCheckBox;
    this.fourthCheckBox = fourthCheckBox;
    this.fifthCheckBox = fifthCheckBox;
    this.editText = editText;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.imageView5 = imageView5;
    this.imageView6 = imageView6;
    this.imageView7 = imageView7;
    this.imageView8 = imageView8;
    this.imageView9 = imageView9;
    this.imageView10 = imageView10;
    this.imageView11 = imageView11;
    this.imageView12 = imageView12;
    this.imageView13 = imageView13;
    this.imageView14 = imageView14;
    this.imageView15 = imageView15;
    this.imageView16 = imageView16;
    this.imageView17 = imageView17;
    this.imageView18 = imageView18;
    this.imageView19 = imageView19;
    this.imageView20 = imageView20;
    this.imageView21 = imageView21;
    this.imageView22 = imageView22;
    this.imageView23 = imageView23;
    this.imageView24 = imageView24;
    this.imageView25 = imageView25;
    this.weekHeaderBinding = weekHeaderBinding;
    this.monthBinding = monthBinding;
    this.listHeaderBinding = listHeaderBinding;
    this.expanderBinding = expanderBinding;
    this.listBinding = listBinding;
    this.dayBinding = dayBinding;
    this.pagerMonth = pagerMonth;
    this.pagerWeek = pagerWeek;
    this.pagerDay = pagerDay;
    this.pagerSchedule = pagerSchedule;
    this.constraintLayout1 = constraintLayout1;
    this.linearLayout1 = linearLayout1;
    this.constraintLayout2 = constraintLayout2;
    this.constraintLayout3 = constraintLayout3;
    this.constraintLayout4 = constraintLayout4;
    this.constraintLayout5 = constraintLayout5;
    this.linearLayout2 = linearLayout2;
    this.linearLayout3 = linearLayout3;
    this.linearLayout4 = linearLayout4;
    this.constraintLayout6 = constraintLayout6;
    this.constraintLayout7 = constraintLayout7;
    this.constraintLayout8 = constraintLayout8;
    this.linearLayout5 = linearLayout5;
    this.constraintLayout9 = constraintLayout9;
    this.constraintLayout10 = constraintLayout10;
    this.constraintLayout11 = constraintLayout11;
    this.constraintLayout12 = constraintLayout12;
    this.constraintLayout13 = constraintLayout13;
    this.scrollView = scrollView;
    this.spinner1 = spinner1;
    this.spinner2 = spinner2;
    this.spinner3 = spinner3;
    this.spinner4 = spinner4;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
    this.view4 = view4;
    this.view5 = view5;
    this.view6 = view6;
    this.view7 = view7;
    this.view8 = view8;
    this.view9 = view9;
    this.view10 = view10;
    this.view11 = view11;
  }

  /**
   * The single-argument form inflates with no parent and the default binding component. The result is never
   * attached to anything.
   */
  @NonNull
  public static AddScheduleGoogleCalendar3Binding inflate(@NonNull LayoutInflater inflater) {
    // getDefaultComponent returns whatever component was last registered with
    // DataBindingUtil.setDefaultComponent, or null if none was, and that value is passed on
    // unchanged.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Lets the caller choose the binding component that binding adapters receive; null is accepted.
   */
  @NonNull
  public static AddScheduleGoogleCalendar3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and attachToRoot false, so the root's layout parameters are not
    // resolved against a parent, and the caller must add getRoot() to a container itself. The
    // explicit type argument sets the return type without a cast.
    return ViewDataBinding.<AddScheduleGoogleCalendar3Binding>inflateInternal(inflater, my.Frank.R.layout.add_schedule_google_calendar3, null, false, component)
        ;
  }
}
