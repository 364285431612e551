/*
 * Gives typed access to the views of the date_picker_content layout, whose root is a LinearLayout.
 * Callers either inflate the layout through one of the two inflate methods or pass an existing
 * root to bind, and both routes end in bind. bind looks up 26 child views by id in a fixed order.
 * If every lookup succeeds, the private constructor stores them in public final fields; otherwise
 * a NullPointerException names the first missing id. The binding keeps no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;
import my.frank.pager.InfiniteViewPager;
import my.widget.MaterialSwitch;

public final class DatePickerContentBinding implements ViewBinding {
  /**
   * The inflated or bound root, reachable only through getRoot. It is typed LinearLayout because
   * bind casts the root view to that type when it builds the instance.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is assigned once in the constructor and is never null, because bind reaches
   * the constructor only after every lookup has returned a view.
   */
  @NonNull
  public final EditText editTextDay;

  @NonNull
  public final EditText editTextMonth;

  @NonNull
  public final EditText editTextYear;

  @NonNull
  public final EditText editTextYearForYearQuarter;

  @NonNull
  public final ImageView imageViewSolarOrLunar;

  /**
   * The view found under this id must really be an InfiniteViewPager. Otherwise the assignment in
   * bind fails with a ClassCastException rather than taking the missing-view path. The other two
   * pagers follow the same rule.
   */
  @NonNull
  public final InfiniteViewPager infiniteViewPagerMonth;

  @NonNull
  public final InfiniteViewPager infiniteViewPagerMonthDay;

  @NonNull
  public final InfiniteViewPager infiniteViewPagerYear;

  @NonNull
  public final FrameLayout layoutContentGeneral;

  @NonNull
  public final ConstraintLayout layoutContentYearQuarter;

  @NonNull
  public final ConstraintLayout layoutTitleForm;

  @NonNull
  public final RelativeLayout layoutTitleGeneral;

  @NonNull
  public final ConstraintLayout layoutTitleYearQuarter;

  @NonNull
  public final LinearLayout linearLayoutMonthDay;

  @NonNull
  public final NumberPicker numberPickerQuarter;

  @NonNull
  public final NumberPicker numberPickerYear;

  @NonNull
  public final RecyclerView recyclerViewWeek;

  /**
   * The MaterialSwitch type is enforced the same way, by the assignment in bind rather than by the
   * lookup.
   */
  @NonNull
  public final MaterialSwitch switchLeapMonth;

  @NonNull
  public final TextView textViewDotRightOfEditTextDay;

  @NonNull
  public final TextView textViewDotRightOfEditTextMonth;

  @NonNull
  public final TextView textViewDotRightOfEditTextYear;

  @NonNull
  public final TextView textViewDotRightOfEditTextYearForYearQuarter;

  @NonNull
  public final TextView textViewDotRightOfTextViewWeek;

  @NonNull
  public final TextView textViewLeapMonth;

  @NonNull
  public final TextView textViewQuarter;

  @NonNull
  public final TextView textViewWeek;

  /**
   * Private, so instances come only from bind, which guarantees that every argument has been
   * found. The constructor only copies references and makes no checks of its own.
   */
  private DatePickerContentBinding(@NonNull LinearLayout rootView,
      @NonNull EditText editTextDay, @NonNull EditText editTextMonth, @NonNull EditText editTextYear,
      @NonNull EditText editTextYearForYearQuarter, @NonNull ImageView imageViewSolarOrLunar,
      @NonNull InfiniteViewPager infiniteViewPagerMonth,
      @NonNull InfiniteViewPager infiniteViewPagerMonthDay,
      @NonNull InfiniteViewPager infiniteViewPagerYear,
      @NonNull FrameLayout layoutContentGeneral,
      @NonNull ConstraintLayout layoutContentYearQuarter,
      @NonNull ConstraintLayout layoutTitleForm, @NonNull RelativeLayout layoutTitleGeneral,
      @NonNull ConstraintLayout layoutTitleYearQuarter,
      @NonNull LinearLayout linearLayoutMonthDay, @NonNull NumberPicker numberPickerQuarter,
      @NonNull NumberPicker numberPickerYear, @NonNull RecyclerView recyclerViewWeek,
      @NonNull MaterialSwitch switchLeapMonth, @NonNull TextView textViewDotRightOfEditTextDay,
      @NonNull TextView textViewDotRightOfEditTextMonth,
      @NonNull TextView textViewDotRightOfEditTextYear,
      @NonNull TextView textViewDotRightOfEditTextYearForYearQuarter,
      @NonNull TextView textViewDotRightOfTextViewWeek, @NonNull TextView textViewLeapMonth,
      @NonNull TextView textViewQuarter, @NonNull TextView textViewWeek) {
    // Several parameters share a type, such as the four EditTexts and the nine TextViews. Two of
    // them swapped in the call from bind would still compile but would bind the wrong views, so
    // that call must keep this parameter order.
    this.rootView = rootView;
    this.editTextDay = editTextDay;
    this.editTextMonth = editTextMonth;
    this.editTextYear = editTextYear;
    this.editTextYearForYearQuarter = editTextYearForYearQuarter;
    this.imageViewSolarOrLunar = imageViewSolarOrLunar;
    this.infiniteViewPagerMonth = infiniteViewPagerMonth;
    this.infiniteViewPagerMonthDay = infiniteViewPagerMonthDay;
    this.infiniteViewPagerYear = infiniteViewPagerYear;
    this.layoutContentGeneral = layoutContentGeneral;
    this.layoutContentYearQuarter = layoutContentYearQuarter;
    this.layoutTitleForm = layoutTitleForm;
    this.layoutTitleGeneral = layoutTitleGeneral;
    this.layoutTitleYearQuarter = layoutTitleYearQuarter;
    this.linearLayoutMonthDay = linearLayoutMonthDay;
    this.numberPickerQuarter = numberPickerQuarter;
    this.numberPickerYear = numberPickerYear;
    this.recyclerViewWeek = recyclerViewWeek;
    this.switchLeapMonth = switchLeapMonth;
    this.textViewDotRightOfEditTextDay = textViewDotRightOfEditTextDay;
    this.textViewDotRightOfEditTextMonth = textViewDotRightOfEditTextMonth;
    this.textViewDotRightOfEditTextYear = textViewDotRightOfEditTextYear;
    this.textViewDotRightOfEditTextYearForYearQuarter = textViewDotRightOfEditTextYearForYearQuarter;
    this.textViewDotRightOfTextViewWeek = textViewDotRightOfTextViewWeek;
    this.textViewLeapMonth = textViewLeapMonth;
    this.textViewQuarter = textViewQuarter;
    this.textViewWeek = textViewWeek;
  }

  /**
   * Returns the LinearLayout type instead of plain View, so callers can use LinearLayout methods
   * on the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and never attaches. With no parent, the inflater gives the root no
   * layout params, so those are set only when someone adds it to a container.
   */
  @NonNull
  public static DatePickerContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DatePickerContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build layout params for the root, while false keeps the
    // root detached until the check just below. For example, inflate(inflater, list, false)
    // returns a binding whose root has params suited to list but no parent.
    View root = inflater.inflate(R.layout.date_picker_content, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so lookup failures show up the same way as for a root the
    // caller supplies.
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout. The cast happens only at construction, so a wrong root type
   * throws ClassCastException after all 26 lookups have succeeded.
   */
  @NonNull
  public static DatePickerContentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // The labelled block is the single exit for failures. Any break skips the constructor call and
    // lands on the error path, with id still holding the id that was just looked up.
    missingId: {
      // Lookups stop at the first null, so only the earliest missing view is reported even if
      // several are absent. For example, if both editTextMonth and textViewWeek were missing, the
      // message would name editTextMonth.
      id = R.id.editTextDay;
      EditText editTextDay = ViewBindings.findChildViewById(rootView, id);
      if (editTextDay == null) {
        break missingId;
      }

      id = R.id.editTextMonth;
      EditText editTextMonth = ViewBindings.findChildViewById(rootView, id);
      if (editTextMonth == null) {
        break missingId;
      }

      id = R.id.editTextYear;
      EditText editTextYear = ViewBindings.findChildViewById(rootView, id);
      if (editTextYear == null) {
        break missingId;
      }

      id = R.id.editTextYearForYearQuarter;
      EditText editTextYearForYearQuarter = ViewBindings.findChildViewById(rootView, id);
      if (editTextYearForYearQuarter == null) {
        break missingId;
      }

      id = R.id.imageViewSolarOrLunar;
      ImageView imageViewSolarOrLunar = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSolarOrLunar == null) {
        break missingId;
      }

      // The lookup returns whatever view carries this id. Its type is checked only when the result
      // is assigned to the InfiniteViewPager variable.
      id = R.id.infiniteViewPagerMonth;
      InfiniteViewPager infiniteViewPagerMonth = ViewBindings.findChildViewById(rootView, id);
      if (infiniteViewPagerMonth == null) {
        break missingId;
      }

      id = R.id.infiniteViewPagerMonthDay;
      InfiniteViewPager infiniteViewPagerMonthDay = ViewBindings.findChildViewById(rootView, id);
      if (infiniteViewPagerMonthDay == null) {
        break missingId;
      }

      id = R.id.infiniteViewPagerYear;
      InfiniteViewPager infiniteViewPagerYear = ViewBindings.findChildViewById(rootView, id);
      if (infiniteViewPagerYear == null) {
        break missingId;
      }

      id = R.id.layoutContentGeneral;
      FrameLayout layoutContentGeneral = ViewBindings.findChildViewById(rootView, id);
      if (layoutContentGeneral == null) {
        break missingId;
      }

      id = R.id.layoutContentYearQuarter;
      ConstraintLayout layoutContentYearQuarter = ViewBindings.findChildViewById(rootView, id);
      if (layoutContentYearQuarter == null) {
        break missingId;
      }

      id = R.id.layoutTitleForm;
      ConstraintLayout layoutTitleForm = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleForm == null) {
        break missingId;
      }

      id = R.id.layoutTitleGeneral;
      RelativeLayout layoutTitleGeneral = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleGeneral == null) {
        break missingId;
      }

      id = R.id.layoutTitleYearQuarter;
      ConstraintLayout layoutTitleYearQuarter = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitleYearQuarter == null) {
        break missingId;
      }

      id = R.id.linearLayoutMonthDay;
      LinearLayout linearLayoutMonthDay = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutMonthDay == null) {
        break missingId;
      }

      id = R.id.numberPickerQuarter;
      NumberPicker numberPickerQuarter = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerQuarter == null) {
        break missingId;
      }

      id = R.id.numberPickerYear;
      NumberPicker numberPickerYear = ViewBindings.findChildViewById(rootView, id);
      if (numberPickerYear == null) {
        break missingId;
      }

      id = R.id.recyclerViewWeek;
      RecyclerView recyclerViewWeek = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewWeek == null) {
        break missingId;
      }

      // The check is the same as for every other lookup: a null result breaks out with id set to
      // R.id.switchLeapMonth.
      id = R.id.switchLeapMonth;
      MaterialSwitch switchLeapMonth = ViewBindings.findChildViewById(rootView, id);
      if (switchLeapMonth == null) {
        break missingId;
      }

      id = R.id.textViewDotRightOfEditTextDay;
      TextView textViewDotRightOfEditTextDay = ViewBindings.findChildViewById(rootView, id);
      if (textViewDotRightOfEditTextDay == null) {
        break missingId;
      }

      id = R.id.textViewDotRightOfEditTextMonth;
      TextView textViewDotRightOfEditTextMonth = ViewBindings.findChildViewById(rootView, id);
      if (textViewDotRightOfEditTextMonth == null) {
        break missingId;
      }

      id = R.id.textViewDotRightOfEditTextYear;
      TextView textViewDotRightOfEditTextYear = ViewBindings.findChildViewById(rootView, id);
      if (textViewDotRightOfEditTextYear == null) {
        break missingId;
      }

      id = R.id.textViewDotRightOfEditTextYearForYearQuarter;
      TextView textViewDotRightOfEditTextYearForYearQuarter = ViewBindings.findChildViewById(rootView, id);
      if (textViewDotRightOfEditTextYearForYearQuarter == null) {
        break missingId;
      }

      id = R.id.textViewDotRightOfTextViewWeek;
      TextView textViewDotRightOfTextViewWeek = ViewBindings.findChildViewById(rootView, id);
      if (textViewDotRightOfTextViewWeek == null) {
        break missingId;
      }

      id = R.id.textViewLeapMonth;
      TextView textViewLeapMonth = ViewBindings.findChildViewById(rootView, id);
      if (textViewLeapMonth == null) {
        break missingId;
      }

      id = R.id.textViewQuarter;
      TextView textViewQuarter = ViewBindings.findChildViewById(rootView, id);
      if (textViewQuarter == null) {
        break missingId;
      }

      // This is the last lookup. Passing it is the only way to reach the constructor call below.
      id = R.id.textViewWeek;
      TextView textViewWeek = ViewBindings.findChildViewById(rootView, id);
      if (textViewWeek == null) {
        break missingId;
      }

      // Reached only when all 26 lookups succeeded. The root is cast to LinearLayout here, so a
      // root of another type fails at this point, after the lookups have run.
      return new DatePickerContentBinding((LinearLayout) rootView, editTextDay, editTextMonth,
          editTextYear, editTextYearForYearQuarter, imageViewSolarOrLunar, infiniteViewPagerMonth,
          infiniteViewPagerMonthDay, infiniteViewPagerYear, layoutContentGeneral,
          layoutContentYearQuarter, layoutTitleForm, layoutTitleGeneral, layoutTitleYearQuarter,
          linearLayoutMonthDay, numberPickerQuarter, numberPickerYear, recyclerViewWeek,
          switchLeapMonth, textViewDotRightOfEditTextDay, textViewDotRightOfEditTextMonth,
          textViewDotRightOfEditTextYear, textViewDotRightOfEditTextYearForYearQuarter,
          textViewDotRightOfTextViewWeek, textViewLeapMonth, textViewQuarter, textViewWeek);
    }
    // getResourceName turns the recorded numeric id into its full resource name, of the form
    // package:id/editTextDay, so the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing catches this exception here, so it reaches the caller of bind or of either inflate
    // method.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
