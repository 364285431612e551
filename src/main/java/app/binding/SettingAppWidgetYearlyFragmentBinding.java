/*
 * Binds the setting_app_widget_yearly_fragment layout, whose root is a MotionLayout. bind splits
 * the views into two kinds. Required views are each checked and reported through the shared id
 * variable and the throw at the end. Optional views, marked @Nullable, are looked up once and
 * stored as found, even when null. An included sub-layout is wrapped in a CalendarHeaderBinding,
 * and the root is stored twice, as the private rootView and the public motionLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

public final class SettingAppWidgetYearlyFragmentBinding implements ViewBinding {
  /**
   * Same instance as motionLayout. getRoot returns it typed as MotionLayout.
   */
  @NonNull
  private final MotionLayout rootView;

  /**
   * buttonCancel is typed ImageView while buttonSave is a MaterialButton, so the view under each
   * id must match its cast in bind.
   */
  @NonNull
  public final ImageView buttonCancel;

  @NonNull
  public final MaterialButton buttonSave;

  /**
   * Optional: bind stores whatever the lookup returns, so this is null whenever the inflated tree
   * has no view with this id.
   */
  @Nullable
  public final Guideline guideCollapsedEnd;

  /**
   * Required, unlike guideCollapsedEnd just above. bind throws if it is absent.
   */
  @NonNull
  public final Guideline guidelineCollapsed;

  /**
   * Three preview images, each required and cast to ShapeableImageView.
   */
  @NonNull
  public final ShapeableImageView imageViewPreview1;

  @NonNull
  public final ShapeableImageView imageViewPreview2;

  @NonNull
  public final ShapeableImageView imageViewPreview3;

  /**
   * Holds a nested CalendarHeaderBinding built from the included view with id includePreviewTitle,
   * not the raw view itself.
   */
  @NonNull
  public final CalendarHeaderBinding includePreviewTitle;

  @NonNull
  public final ConstraintLayout layoutMenu;

  /**
   * Loading indicator. It is required and cast to CircularProgressIndicator.
   */
  @NonNull
  public final CircularProgressIndicator progressIndicatorPreviewLoading;

  /**
   * Not looked up: bind casts the root itself, so this equals getRoot().
   */
  @NonNull
  public final MotionLayout motionLayout;

  @NonNull
  public final Space spaceExpandedMenuArea;

  @Nullable
  public final Space spaceExpandedMenuAreaForQuarterModeFull;

  @Nullable
  public final Space spaceForCalCollapsedMenu1;

  @Nullable
  public final Space spaceForCalCollapsedMenu2;

  @Nullable
  public final Space spaceForCalCollapsedMenu3;

  @Nullable
  public final Space spaceForQuarterModeFullCalCollapsedMenu1;

  @Nullable
  public final Space spaceForQuarterModeFullCalCollapsedMenu2;

  /**
   * The four spacePreview fields Bottom, Full, Middle and Top are required, while their
   * ForQuarterModeFull counterparts are optional.
   */
  @NonNull
  public final Space spacePreviewBottom;

  @Nullable
  public final Space spacePreviewBottomForQuarterModeFull;

  @NonNull
  public final Space spacePreviewFull;

  @NonNull
  public final Space spacePreviewMiddle;

  @NonNull
  public final Space spacePreviewTop;

  @Nullable
  public final Space spacePreviewTopForQuarterModeFull;

  @NonNull
  public final TabLayout tabLayout;

  @Nullable
  public final Space unknownSpace;

  /**
   * Optional plain View, stored without a cast and null when absent, like
   * viewGuideLineForQuarterModeFullCalCollapsedMenu below.
   */
  @Nullable
  public final View viewGuideLineForCallCollapsedMenu;

  @Nullable
  public final View viewGuideLineForQuarterModeFullCalCollapsedMenu;

  /**
   * viewHideHandle and viewHideHandleActualArea are required plain Views, so any widget type under
   * these ids is accepted.
   */
  @NonNull
  public final View viewHideHandle;

  @NonNull
  public final View viewHideHandleActualArea;

  @NonNull
  public final View viewLineBottomOfHeader;

  @NonNull
  public final View viewLineBottomOfPreviewMiddle;

  @NonNull
  public final View viewLineBottomOfPreviewTop;

  @Nullable
  public final View viewLineBottomOfPreviewTopForQuarterModeFull;

  /**
   * Required ViewPager2. The cast in bind rejects any other view type with ClassCastException.
   */
  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Optional, unlike the required viewTogglePreview that follows.
   */
  @Nullable
  public final View viewSplitPagerAndButtons;

  @NonNull
  public final View viewTogglePreview;

  private SettingAppWidgetYearlyFragmentBinding(@NonNull MotionLayout rootView,
      @NonNull ImageView buttonCancel, @NonNull MaterialButton buttonSave,
      @Nullable Guideline guideCollapsedEnd, @NonNull Guideline guidelineCollapsed,
      @NonNull ShapeableImageView imageViewPreview1,
      @NonNull ShapeableImageView imageViewPreview2, @NonNull ShapeableImageView imageViewPreview3,
      @NonNull CalendarHeaderBinding includePreviewTitle,
      @NonNull ConstraintLayout layoutMenu,
      @NonNull CircularProgressIndicator progressIndicatorPreviewLoading,
      @NonNull MotionLayout motionLayout, @NonNull Space spaceExpandedMenuArea,
      @Nullable Space spaceExpandedMenuAreaForQuarterModeFull,
      @Nullable Space spaceForCalCollapsedMenu1, @Nullable Space spaceForCalCollapsedMenu2,
      @Nullable Space spaceForCalCollapsedMenu3,
      @Nullable Space spaceForQuarterModeFullCalCollapsedMenu1,
      @Nullable Space spaceForQuarterModeFullCalCollapsedMenu2, @NonNull Space spacePreviewBottom,
      @Nullable Space spacePreviewBottomForQuarterModeFull, @NonNull Space spacePreviewFull,
      @NonNull Space spacePreviewMiddle, @NonNull Space spacePreviewTop,
      @Nullable Space spacePreviewTopForQuarterModeFull, @NonNull TabLayout tabLayout,
      @Nullable Space unknownSpace, @Nullable View viewGuideLineForCallCollapsedMenu,
      @Nullable View viewGuideLineForQuarterModeFullCalCollapsedMenu,
      @NonNull View viewHideHandle, @NonNull View viewHideHandleActualArea,
      @NonNull View viewLineBottomOfHeader, @NonNull View viewLineBottomOfPreviewMiddle,
      @NonNull View viewLineBottomOfPreviewTop,
      @Nullable View viewLineBottomOfPreviewTopForQuarterModeFull, @NonNull ViewPager2 viewPager,
      @Nullable View viewSplitPagerAndButtons, @NonNull View viewTogglePreview) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSave = buttonSave;
    this.guideCollapsedEnd = guideCollapsedEnd;
    this.guidelineCollapsed = guidelineCollapsed;
    this.imageViewPreview1 = imageViewPreview1;
    this.imageViewPreview2 = imageViewPreview2;
    this.imageViewPreview3 = imageViewPreview3;
    this.includePreviewTitle = includePreviewTitle;
    this.layoutMenu = layoutMenu;
    this.progressIndicatorPreviewLoading = progressIndicatorPreviewLoading;
    this.motionLayout = motionLayout;
    this.spaceExpandedMenuArea = spaceExpandedMenuArea;
    this.spaceExpandedMenuAreaForQuarterModeFull = spaceExpandedMenuAreaForQuarterModeFull;
    this.spaceForCalCollapsedMenu1 = spaceForCalCollapsedMenu1;
    this.spaceForCalCollapsedMenu2 = spaceForCalCollapsedMenu2;
    this.spaceForCalCollapsedMenu3 = spaceForCalCollapsedMenu3;
    this.spaceForQuarterModeFullCalCollapsedMenu1 = spaceForQuarterModeFullCalCollapsedMenu1;
    this.spaceForQuarterModeFullCalCollapsedMenu2 = spaceForQuarterModeFullCalCollapsedMenu2;
    this.spacePreviewBottom = spacePreviewBottom;
    this.spacePreviewBottomForQuarterModeFull = spacePreviewBottomForQuarterModeFull;
    this.spacePreviewFull = spacePreviewFull;
    this.spacePreviewMiddle = spacePreviewMiddle;
    this.spacePreviewTop = spacePreviewTop;
    this.spacePreviewTopForQuarterModeFull = spacePreviewTopForQuarterModeFull;
    this.tabLayout = tabLayout;
    this.unknownSpace = unknownSpace;
    this.viewGuideLineForCallCollapsedMenu = viewGuideLineForCallCollapsedMenu;
    this.viewGuideLineForQuarterModeFullCalCollapsedMenu = viewGuideLineForQuarterModeFullCalCollapsedMenu;
    this.viewHideHandle = viewHideHandle;
    this.viewHideHandleActualArea = viewHideHandleActualArea;
    this.viewLineBottomOfHeader = viewLineBottomOfHeader;
    this.viewLineBottomOfPreviewMiddle = viewLineBottomOfPreviewMiddle;
    this.viewLineBottomOfPreviewTop = viewLineBottomOfPreviewTop;
    this.viewLineBottomOfPreviewTopForQuarterModeFull = viewLineBottomOfPreviewTopForQuarterModeFull;
    this.viewPager = viewPager;
    this.viewSplitPagerAndButtons = viewSplitPagerAndButtons;
    this.viewTogglePreview = viewTogglePreview;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingAppWidgetYearlyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent to get layout params but does not attach here. Attaching is done
    // with addView below.
    View root = inflater.inflate(R.layout.setting_app_widget_yearly_fragment, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingAppWidgetYearlyFragmentBinding bind(@NonNull View rootView) {
    // Holds the id of the most recent required lookup. Optional lookups pass their R.id value
    // straight to findChildViewById and never assign it, so after a break this names the required
    // view that came back null.
    int id;
    // Every break leaves this block for the throw below. Execution cannot fall off the block's
    // end, because it finishes with a return.
    missingId: {
      // Required lookups run in declaration order and stop at the first null, so only that one id
      // is reported.
      id = R.id.buttonCancel;
      ImageView buttonCancel = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      MaterialButton buttonSave = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      // Optional lookup with no id assignment and no null check, so a missing guideCollapsedEnd
      // leaves the field null and binding continues. A wrong widget type still throws
      // ClassCastException from the cast.
      Guideline guideCollapsedEnd = (Guideline) ViewBindings.findChildViewById(rootView, R.id.guideCollapsedEnd);

      id = R.id.guidelineCollapsed;
      Guideline guidelineCollapsed = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineCollapsed == null) {
        break missingId;
      }

      id = R.id.imageViewPreview1;
      // Cast to the Material ShapeableImageView type, so a plain ImageView under this id would
      // throw ClassCastException.
      ShapeableImageView imageViewPreview1 = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewPreview1 == null) {
        break missingId;
      }

      id = R.id.imageViewPreview2;
      ShapeableImageView imageViewPreview2 = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewPreview2 == null) {
        break missingId;
      }

      id = R.id.imageViewPreview3;
      ShapeableImageView imageViewPreview3 = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewPreview3 == null) {
        break missingId;
      }

      id = R.id.includePreviewTitle;
      // The include is first found as a plain View and null-checked, so a missing include is
      // reported by this id before any nested bind runs.
      View includePreviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (includePreviewTitle == null) {
        break missingId;
      }
      // Wraps the included subtree so includePreviewTitle exposes typed header views. This happens
      // before the remaining lookups run.
      CalendarHeaderBinding binding_includePreviewTitle = CalendarHeaderBinding.bind(includePreviewTitle);

      id = R.id.layoutMenu;
      ConstraintLayout layoutMenu = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutMenu == null) {
        break missingId;
      }

      id = R.id.progressIndicatorPreviewLoading;
      CircularProgressIndicator progressIndicatorPreviewLoading =
          (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
      if (progressIndicatorPreviewLoading == null) {
        break missingId;
      }

      // A root cast rather than a lookup. A root that is not a MotionLayout throws
      // ClassCastException here, after the earlier lookups have already succeeded.
      MotionLayout motionLayout = (MotionLayout) rootView;

      id = R.id.spaceExpandedMenuArea;
      Space spaceExpandedMenuArea = (Space) ViewBindings.findChildViewById(rootView, id);
      if (spaceExpandedMenuArea == null) {
        break missingId;
      }

      // Neither this nor the five optional Space lookups after it can trigger the throw. Each
      // result, null or not, goes straight into the binding.
      Space spaceExpandedMenuAreaForQuarterModeFull =
          (Space) ViewBindings.findChildViewById(rootView, R.id.spaceExpandedMenuAreaForQuarterModeFull);

      Space spaceForCalCollapsedMenu1 = (Space) ViewBindings.findChildViewById(rootView, R.id.spaceForCalCollapsedMenu1);

      Space spaceForCalCollapsedMenu2 = (Space) ViewBindings.findChildViewById(rootView, R.id.spaceForCalCollapsedMenu2);

      Space spaceForCalCollapsedMenu3 = (Space) ViewBindings.findChildViewById(rootView, R.id.spaceForCalCollapsedMenu3);

      Space spaceForQuarterModeFullCalCollapsedMenu1 =
          (Space) ViewBindings.findChildViewById(rootView, R.id.spaceForQuarterModeFullCalCollapsedMenu1);

      Space spaceForQuarterModeFullCalCollapsedMenu2 =
          (Space) ViewBindings.findChildViewById(rootView, R.id.spaceForQuarterModeFullCalCollapsedMenu2);

      // Required again, so id is reassigned before the check, and a miss here reports
      // spacePreviewBottom.
      id = R.id.spacePreviewBottom;
      Space spacePreviewBottom = (Space) ViewBindings.findChildViewById(rootView, id);
      if (spacePreviewBottom == null) {
        break missingId;
      }

      // Optional counterpart of spacePreviewBottom. If it is missing, binding continues.
      Space spacePreviewBottomForQuarterModeFull =
          (Space) ViewBindings.findChildViewById(rootView, R.id.spacePreviewBottomForQuarterModeFull);

      id = R.id.spacePreviewFull;
      Space spacePreviewFull = (Space) ViewBindings.findChildViewById(rootView, id);
      if (spacePreviewFull == null) {
        break missingId;
      }

      id = R.id.spacePreviewMiddle;
      Space spacePreviewMiddle = (Space) ViewBindings.findChildViewById(rootView, id);
      if (spacePreviewMiddle == null) {
        break missingId;
      }

      id = R.id.spacePreviewTop;
      Space spacePreviewTop = (Space) ViewBindings.findChildViewById(rootView, id);
      if (spacePreviewTop == null) {
        break missingId;
      }

      // Optional counterpart of spacePreviewTop, stored even when null.
      Space spacePreviewTopForQuarterModeFull =
          (Space) ViewBindings.findChildViewById(rootView, R.id.spacePreviewTopForQuarterModeFull);

      id = R.id.tabLayout;
      TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // Optional Space whose absence leaves unknownSpace null.
      Space unknownSpace = (Space) ViewBindings.findChildViewById(rootView, R.id.unknownSpace);

      // Optional lookups kept as plain View with no cast, so both any widget type and absence are
      // accepted.
      View viewGuideLineForCallCollapsedMenu =
          ViewBindings.findChildViewById(rootView, R.id.viewGuideLineForCallCollapsedMenu);

      View viewGuideLineForQuarterModeFullCalCollapsedMenu =
          ViewBindings.findChildViewById(rootView, R.id.viewGuideLineForQuarterModeFullCalCollapsedMenu);

      // The next five required lookups are plain Views, so they can fail only by absence, never by
      // type.
      id = R.id.viewHideHandle;
      View viewHideHandle = ViewBindings.findChildViewById(rootView, id);
      if (viewHideHandle == null) {
        break missingId;
      }

      id = R.id.viewHideHandleActualArea;
      View viewHideHandleActualArea = ViewBindings.findChildViewById(rootView, id);
      if (viewHideHandleActualArea == null) {
        break missingId;
      }

      id = R.id.viewLineBottomOfHeader;
      View viewLineBottomOfHeader = ViewBindings.findChildViewById(rootView, id);
      if (viewLineBottomOfHeader == null) {
        break missingId;
      }

      id = R.id.viewLineBottomOfPreviewMiddle;
      View viewLineBottomOfPreviewMiddle = ViewBindings.findChildViewById(rootView, id);
      if (viewLineBottomOfPreviewMiddle == null) {
        break missingId;
      }

      id = R.id.viewLineBottomOfPreviewTop;
      View viewLineBottomOfPreviewTop = ViewBindings.findChildViewById(rootView, id);
      if (viewLineBottomOfPreviewTop == null) {
        break missingId;
      }

      // Optional plain View. If it is missing, the field is left null.
      View viewLineBottomOfPreviewTopForQuarterModeFull =
          ViewBindings.findChildViewById(rootView, R.id.viewLineBottomOfPreviewTopForQuarterModeFull);

      id = R.id.viewPager;
      ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Optional and found between two required lookups, but it does not change id, so a later
      // miss on viewTogglePreview still reports viewTogglePreview.
      View viewSplitPagerAndButtons = ViewBindings.findChildViewById(rootView, R.id.viewSplitPagerAndButtons);

      id = R.id.viewTogglePreview;
      View viewTogglePreview = ViewBindings.findChildViewById(rootView, id);
      if (viewTogglePreview == null) {
        break missingId;
      }

      // Positional arguments must follow the exact constructor order. With many Space and View
      // parameters of the same type, a swap would compile and silently assign the wrong fields.
      // The root appears twice, as rootView and as motionLayout.
      return new SettingAppWidgetYearlyFragmentBinding((MotionLayout) rootView, buttonCancel,
          buttonSave, guideCollapsedEnd, guidelineCollapsed, imageViewPreview1, imageViewPreview2,
          imageViewPreview3, binding_includePreviewTitle, layoutMenu, progressIndicatorPreviewLoading,
          motionLayout, spaceExpandedMenuArea, spaceExpandedMenuAreaForQuarterModeFull,
          spaceForCalCollapsedMenu1, spaceForCalCollapsedMenu2, spaceForCalCollapsedMenu3,
          spaceForQuarterModeFullCalCollapsedMenu1, spaceForQuarterModeFullCalCollapsedMenu2,
          spacePreviewBottom, spacePreviewBottomForQuarterModeFull, spacePreviewFull, spacePreviewMiddle,
          spacePreviewTop, spacePreviewTopForQuarterModeFull, tabLayout, unknownSpace,
          viewGuideLineForCallCollapsedMenu, viewGuideLineForQuarterModeFullCalCollapsedMenu,
          viewHideHandle, viewHideHandleActualArea, viewLineBottomOfHeader,
          viewLineBottomOfPreviewMiddle, viewLineBottomOfPreviewTop,
          viewLineBottomOfPreviewTopForQuarterModeFull, viewPager, viewSplitPagerAndButtons,
          viewTogglePreview);
    }
    // Full resource name of the first required view that was missing, ending for example in
    // id/viewPager when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Optional views never lead here. Only a missing required view stops binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
