/*
 * Binds the widget settings screen: a MotionLayout root with a TabLayout, a ViewPager2, save and
 * cancel controls, a menu area, a loading indicator, and many Space, Guideline and preview image
 * views. Its views fall into two groups. Required ones, annotated @NonNull, set id when looked up
 * and abort bind with a NullPointerException when absent. Optional ones, annotated @Nullable, are
 * looked up directly by resource id and stored as null when absent. inflate builds the tree from
 * R.layout.weekly_app_widget_setting_fragment and passes it to bind. Two included headers are
 * wrapped in TitleHeaderBinding instances, one required and one optional.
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

public final class WeeklyAppWidgetSettingBinding implements ViewBinding {
  /**
   * Returned by getRoot(); the same object is also exposed publicly as motionLayout.
   */
  @NonNull
  private final MotionLayout rootView;

  /**
   * Typed ImageView, so bind casts the found view to ImageView and throws ClassCastException if
   * the layout puts another view type under buttonCancel.
   */
  @NonNull
  public final ImageView buttonCancel;

  @NonNull
  public final MaterialButton buttonSave;

  /**
   * The four dummySpace fields are optional: bind stores null for any of them the inflated tree
   * lacks, so callers must null-check before use.
   */
  @Nullable
  public final Space dummySpacePreviewBottom;

  @Nullable
  public final Space dummySpacePreviewMargin1;

  @Nullable
  public final Space dummySpacePreviewMargin2;

  @Nullable
  public final Space dummySpacePreviewTop;

  /**
   * Optional, unlike guidelineCollapsed just below, which bind requires; a missing
   * guideCollapsedEnd simply leaves this field null.
   */
  @Nullable
  public final Guideline guideCollapsedEnd;

  @NonNull
  public final Guideline guidelineCollapsed;

  @NonNull
  public final ImageView imageViewAdd;

  /**
   * The eight ShapeableImageView preview fields are all optional and may be null independently of
   * each other, since bind checks none of them.
   */
  @Nullable
  public final ShapeableImageView imageViewPreview1;

  @Nullable
  public final ShapeableImageView imageViewPreview2;

  @Nullable
  public final ShapeableImageView imageViewPreviewCollapsed;

  @Nullable
  public final ShapeableImageView imageViewPreviewContent1;

  @Nullable
  public final ShapeableImageView imageViewPreviewContent2;

  @Nullable
  public final ShapeableImageView imageViewPreviewContentCollapsed;

  @Nullable
  public final ShapeableImageView imageViewPreviewContentFull;

  @Nullable
  public final ShapeableImageView imageViewPreviewFull;

  /**
   * Required like imageViewAdd; bind throws if the tree has no view under imageViewSetting.
   */
  @NonNull
  public final ImageView imageViewSetting;

  /**
   * Wraps the include under includePreviewFullTitle when it exists; otherwise null, with no
   * exception.
   */
  @Nullable
  public final TitleHeaderBinding previewFullTitle;

  /**
   * Wraps the include under includePreviewTitle, which bind requires, so this holder is never
   * null.
   */
  @NonNull
  public final TitleHeaderBinding previewTitle;

  @NonNull
  public final ConstraintLayout layoutMenu;

  @NonNull
  public final CircularProgressIndicator progressIndicatorPreviewLoading;

  /**
   * Holds the root itself, not a child: bind assigns the cast root here, so it equals getRoot().
   */
  @NonNull
  public final MotionLayout motionLayout;

  @Nullable
  public final Space spaceCollapsedMenuArea;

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

  @NonNull
  public final Space spacePreviewBottom;

  @NonNull
  public final Space spacePreviewFull;

  @Nullable
  public final Space spacePreviewFullBottom;

  @Nullable
  public final Space spacePreviewFullMargin1;

  @Nullable
  public final Space spacePreviewFullMargin2;

  @Nullable
  public final Space spacePreviewFullTop;

  @Nullable
  public final Space spacePreviewMargin1;

  @Nullable
  public final Space spacePreviewMargin2;

  @NonNull
  public final Space spacePreviewTop;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Held as plain View because bind keeps these results uncast; both guide-line views are
   * optional.
   */
  @Nullable
  public final View viewGuideLineForCallCollapsedMenu;

  @Nullable
  public final View viewGuideLineForQuarterModeFullCalCollapsedMenu;

  /**
   * viewHideHandle, viewHideHandleActualArea and viewLineBottomOfHeader are required plain Views;
   * viewLineBottomOfHeaderFull after them is optional.
   */
  @NonNull
  public final View viewHideHandle;

  @NonNull
  public final View viewHideHandleActualArea;

  @NonNull
  public final View viewLineBottomOfHeader;

  @Nullable
  public final View viewLineBottomOfHeaderFull;

  /**
   * Required; the cast to ViewPager2 in bind throws ClassCastException if the view under viewPager
   * is of another type.
   */
  @NonNull
  public final ViewPager2 viewPager;

  @Nullable
  public final View viewSplitPagerAndButtons;

  @NonNull
  public final View viewTogglePreview;

  private WeeklyAppWidgetSettingBinding(@NonNull MotionLayout rootView, @NonNull ImageView buttonCancel,
      @NonNull MaterialButton buttonSave, @Nullable Space dummySpacePreviewBottom,
      @Nullable Space dummySpacePreviewMargin1, @Nullable Space dummySpacePreviewMargin2,
      @Nullable Space dummySpacePreviewTop, @Nullable Guideline guideCollapsedEnd,
      @NonNull Guideline guidelineCollapsed, @NonNull ImageView imageViewAdd,
      @Nullable ShapeableImageView imageViewPreview1, @Nullable ShapeableImageView imageViewPreview2,
      @Nullable ShapeableImageView imageViewPreviewCollapsed,
      @Nullable ShapeableImageView imageViewPreviewContent1,
      @Nullable ShapeableImageView imageViewPreviewContent2,
      @Nullable ShapeableImageView imageViewPreviewContentCollapsed,
      @Nullable ShapeableImageView imageViewPreviewContentFull,
      @Nullable ShapeableImageView imageViewPreviewFull, @NonNull ImageView imageViewSetting,
      @Nullable TitleHeaderBinding previewFullTitle, @NonNull TitleHeaderBinding previewTitle,
      @NonNull ConstraintLayout layoutMenu,
      @NonNull CircularProgressIndicator progressIndicatorPreviewLoading,
      @NonNull MotionLayout motionLayout,
      @Nullable Space spaceCollapsedMenuArea, @NonNull Space spaceExpandedMenuArea,
      @Nullable Space spaceExpandedMenuAreaForQuarterModeFull,
      @Nullable Space spaceForCalCollapsedMenu1, @Nullable Space spaceForCalCollapsedMenu2,
      @Nullable Space spaceForCalCollapsedMenu3,
      @Nullable Space spaceForQuarterModeFullCalCollapsedMenu1,
      @Nullable Space spaceForQuarterModeFullCalCollapsedMenu2, @NonNull Space spacePreviewBottom,
      @NonNull Space spacePreviewFull, @Nullable Space spacePreviewFullBottom,
      @Nullable Space spacePreviewFullMargin1, @Nullable Space spacePreviewFullMargin2,
      @Nullable Space spacePreviewFullTop, @Nullable Space spacePreviewMargin1,
      @Nullable Space spacePreviewMargin2, @NonNull Space spacePreviewTop,
      @NonNull TabLayout tabLayout, @Nullable View viewGuideLineForCallCollapsedMenu,
      @Nullable View viewGuideLineForQuarterModeFullCalCollapsedMenu,
      @NonNull View viewHideHandle, @NonNull View viewHideHandleActualArea,
      @NonNull View viewLineBottomOfHeader, @Nullable View viewLineBottomOfHeaderFull,
      @NonNull ViewPager2 viewPager, @Nullable View viewSplitPagerAndButtons,
      @NonNull View viewTogglePreview) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSave = buttonSave;
    this.dummySpacePreviewBottom = dummySpacePreviewBottom;
    this.dummySpacePreviewMargin1 = dummySpacePreviewMargin1;
    this.dummySpacePreviewMargin2 = dummySpacePreviewMargin2;
    this.dummySpacePreviewTop = dummySpacePreviewTop;
    this.guideCollapsedEnd = guideCollapsedEnd;
    this.guidelineCollapsed = guidelineCollapsed;
    this.imageViewAdd = imageViewAdd;
    this.imageViewPreview1 = imageViewPreview1;
    this.imageViewPreview2 = imageViewPreview2;
    this.imageViewPreviewCollapsed = imageViewPreviewCollapsed;
    this.imageViewPreviewContent1 = imageViewPreviewContent1;
    this.imageViewPreviewContent2 = imageViewPreviewContent2;
    this.imageViewPreviewContentCollapsed = imageViewPreviewContentCollapsed;
    this.imageViewPreviewContentFull = imageViewPreviewContentFull;
    this.imageViewPreviewFull = imageViewPreviewFull;
    this.imageViewSetting = imageViewSetting;
    this.previewFullTitle = previewFullTitle;
    this.previewTitle = previewTitle;
    this.layoutMenu = layoutMenu;
    this.progressIndicatorPreviewLoading = progressIndicatorPreviewLoading;
    this.motionLayout = motionLayout;
    this.spaceCollapsedMenuArea = spaceCollapsedMenuArea;
    this.spaceExpandedMenuArea = spaceExpandedMenuArea;
    this.spaceExpandedMenuAreaForQuarterModeFull = spaceExpandedMenuAreaForQuarterModeFull;
    this.spaceForCalCollapsedMenu1 = spaceForCalCollapsedMenu1;
    this.spaceForCalCollapsedMenu2 = spaceForCalCollapsedMenu2;
    this.spaceForCalCollapsedMenu3 = spaceForCalCollapsedMenu3;
    this.spaceForQuarterModeFullCalCollapsedMenu1 = spaceForQuarterModeFullCalCollapsedMenu1;
    this.spaceForQuarterModeFullCalCollapsedMenu2 = spaceForQuarterModeFullCalCollapsedMenu2;
    this.spacePreviewBottom = spacePreviewBottom;
    this.spacePreviewFull = spacePreviewFull;
    this.spacePreviewFullBottom = spacePreviewFullBottom;
    this.spacePreviewFullMargin1 = spacePreviewFullMargin1;
    this.spacePreviewFullMargin2 = spacePreviewFullMargin2;
    this.spacePreviewFullTop = spacePreviewFullTop;
    this.spacePreviewMargin1 = spacePreviewMargin1;
    this.spacePreviewMargin2 = spacePreviewMargin2;
    this.spacePreviewTop = spacePreviewTop;
    this.tabLayout = tabLayout;
    this.viewGuideLineForCallCollapsedMenu = viewGuideLineForCallCollapsedMenu;
    this.viewGuideLineForQuarterModeFullCalCollapsedMenu = viewGuideLineForQuarterModeFullCalCollapsedMenu;
    this.viewHideHandle = viewHideHandle;
    this.viewHideHandleActualArea = viewHideHandleActualArea;
    this.viewLineBottomOfHeader = viewLineBottomOfHeader;
    this.viewLineBottomOfHeaderFull = viewLineBottomOfHeaderFull;
    this.viewPager = viewPager;
    this.viewSplitPagerAndButtons = viewSplitPagerAndButtons;
    this.viewTogglePreview = viewTogglePreview;
  }

  /**
   * Narrows ViewBinding's View return type to MotionLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeeklyAppWidgetSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false on purpose: with true, LayoutInflater returns the parent, and bind
    // would then cast that parent to MotionLayout and fail. A given parent still supplies layout
    // params.
    View root = inflater.inflate(R.layout.weekly_app_widget_setting_fragment, parent, false);
    // Attaching after inflation keeps root bound to the layout root; attachToParent true requires
    // a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs the lookups in a fixed order and stops at the first missing required view, so a tree
   * lacking several of them reports only the earliest in that order; an optional view that is
   * missing never stops it.
   */
  @NonNull
  public static WeeklyAppWidgetSettingBinding bind(@NonNull View rootView) {
    // id holds the last required view looked up; it is reported when that view is missing.
    int id;
    missingId: {
      // Required lookups follow one pattern: set id, look up, break on null. If buttonCancel is
      // found but buttonSave is not, id is R.id.buttonSave when the break happens, and the message
      // ends with that id's resource name.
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

      // Optional lookups pass the id directly and leave id untouched, so they can never be the one
      // reported, and a null result is kept as the field value.
      Space dummySpacePreviewBottom = (Space) ViewBindings.findChildViewById(rootView, R.id.dummySpacePreviewBottom);

      Space dummySpacePreviewMargin1 = (Space) ViewBindings.findChildViewById(rootView, R.id.dummySpacePreviewMargin1);

      Space dummySpacePreviewMargin2 = (Space) ViewBindings.findChildViewById(rootView, R.id.dummySpacePreviewMargin2);

      Space dummySpacePreviewTop = (Space) ViewBindings.findChildViewById(rootView, R.id.dummySpacePreviewTop);

      // A missing guideCollapsedEnd is tolerated, but the next lookup, guidelineCollapsed, is
      // required.
      Guideline guideCollapsedEnd = (Guideline) ViewBindings.findChildViewById(rootView, R.id.guideCollapsedEnd);

      id = R.id.guidelineCollapsed;
      Guideline guidelineCollapsed = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineCollapsed == null) {
        break missingId;
      }

      id = R.id.imageViewAdd;
      ImageView imageViewAdd = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewAdd == null) {
        break missingId;
      }

      // None of the eight preview-image lookups below is checked; casting a null result still
      // yields null, so absent views become null fields.
      ShapeableImageView imageViewPreview1 =
          (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewPreview1);

      ShapeableImageView imageViewPreview2 =
          (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewPreview2);

      ShapeableImageView imageViewPreviewCollapsed =
          (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewPreviewCollapsed);

      ShapeableImageView imageViewPreviewContent1 =
          (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewPreviewContent1);

      ShapeableImageView imageViewPreviewContent2 =
          (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewPreviewContent2);

      ShapeableImageView imageViewPreviewContentCollapsed =
          (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewPreviewContentCollapsed);

      ShapeableImageView imageViewPreviewContentFull =
          (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewPreviewContentFull);

      ShapeableImageView imageViewPreviewFull =
          (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewPreviewFull);

      id = R.id.imageViewSetting;
      ImageView imageViewSetting = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewSetting == null) {
        break missingId;
      }

      // Optional include: the header view is looked up first and handed to TitleHeaderBinding.bind
      // only when found, so a missing include yields a null previewFullTitle instead of a failure.
      View includePreviewFullTitle = ViewBindings.findChildViewById(rootView, R.id.includePreviewFullTitle);
      TitleHeaderBinding previewFullTitle;
      if (includePreviewFullTitle != null) {
        previewFullTitle = TitleHeaderBinding.bind(includePreviewFullTitle);
      } else {
        previewFullTitle = null;
      }

      // The required include is checked before wrapping, so its absence is reported under
      // includePreviewTitle before any header binding is attempted.
      id = R.id.includePreviewTitle;
      View includePreviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (includePreviewTitle == null) {
        break missingId;
      }
      // Runs only after the null check above; anything thrown while binding the header passes out
      // of this bind unchanged, since nothing here catches it.
      TitleHeaderBinding previewTitle = TitleHeaderBinding.bind(includePreviewTitle);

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

      // No lookup here: the root itself is cast, so a root that is not a MotionLayout throws
      // ClassCastException at this point, after the earlier lookups have already run.
      MotionLayout motionLayout = (MotionLayout) rootView;

      // Optional, unlike the spaceExpandedMenuArea lookup that follows.
      Space spaceCollapsedMenuArea = (Space) ViewBindings.findChildViewById(rootView, R.id.spaceCollapsedMenuArea);

      id = R.id.spaceExpandedMenuArea;
      Space spaceExpandedMenuArea = (Space) ViewBindings.findChildViewById(rootView, id);
      if (spaceExpandedMenuArea == null) {
        break missingId;
      }

      Space spaceExpandedMenuAreaForQuarterModeFull =
          (Space) ViewBindings.findChildViewById(rootView, R.id.spaceExpandedMenuAreaForQuarterModeFull);

      Space spaceForCalCollapsedMenu1 = (Space) ViewBindings.findChildViewById(rootView, R.id.spaceForCalCollapsedMenu1);

      Space spaceForCalCollapsedMenu2 = (Space) ViewBindings.findChildViewById(rootView, R.id.spaceForCalCollapsedMenu2);

      Space spaceForCalCollapsedMenu3 = (Space) ViewBindings.findChildViewById(rootView, R.id.spaceForCalCollapsedMenu3);

      Space spaceForQuarterModeFullCalCollapsedMenu1 =
          (Space) ViewBindings.findChildViewById(rootView, R.id.spaceForQuarterModeFullCalCollapsedMenu1);

      Space spaceForQuarterModeFullCalCollapsedMenu2 =
          (Space) ViewBindings.findChildViewById(rootView, R.id.spaceForQuarterModeFullCalCollapsedMenu2);

      // spacePreviewBottom, spacePreviewFull and spacePreviewTop are the required Space lookups in
      // this stretch; the full, margin and dummy spaces around them may be null.
      id = R.id.spacePreviewBottom;
      Space spacePreviewBottom = (Space) ViewBindings.findChildViewById(rootView, id);
      if (spacePreviewBottom == null) {
        break missingId;
      }

      id = R.id.spacePreviewFull;
      Space spacePreviewFull = (Space) ViewBindings.findChildViewById(rootView, id);
      if (spacePreviewFull == null) {
        break missingId;
      }

      Space spacePreviewFullBottom = (Space) ViewBindings.findChildViewById(rootView, R.id.spacePreviewFullBottom);

      Space spacePreviewFullMargin1 = (Space) ViewBindings.findChildViewById(rootView, R.id.spacePreviewFullMargin1);

      Space spacePreviewFullMargin2 = (Space) ViewBindings.findChildViewById(rootView, R.id.spacePreviewFullMargin2);

      Space spacePreviewFullTop = (Space) ViewBindings.findChildViewById(rootView, R.id.spacePreviewFullTop);

      Space spacePreviewMargin1 = (Space) ViewBindings.findChildViewById(rootView, R.id.spacePreviewMargin1);

      Space spacePreviewMargin2 = (Space) ViewBindings.findChildViewById(rootView, R.id.spacePreviewMargin2);

      id = R.id.spacePreviewTop;
      Space spacePreviewTop = (Space) ViewBindings.findChildViewById(rootView, id);
      if (spacePreviewTop == null) {
        break missingId;
      }

      // A wrong-typed view under tabLayout throws ClassCastException here, not the
      // NullPointerException used for missing views.
      id = R.id.tabLayout;
      TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // Lookups typed as View are stored without a cast, so they cannot fail on type; any view
      // under the id is accepted.
      View viewGuideLineForCallCollapsedMenu =
          ViewBindings.findChildViewById(rootView, R.id.viewGuideLineForCallCollapsedMenu);

      View viewGuideLineForQuarterModeFullCalCollapsedMenu =
          ViewBindings.findChildViewById(rootView, R.id.viewGuideLineForQuarterModeFullCalCollapsedMenu);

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

      // Optional, between two required groups; the required viewLineBottomOfHeader above must
      // already be present for control to get here.
      View viewLineBottomOfHeaderFull = ViewBindings.findChildViewById(rootView, R.id.viewLineBottomOfHeaderFull);

      id = R.id.viewPager;
      ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Optional and unchecked; only viewTogglePreview, checked next, remains before construction.
      View viewSplitPagerAndButtons = ViewBindings.findChildViewById(rootView, R.id.viewSplitPagerAndButtons);

      id = R.id.viewTogglePreview;
      View viewTogglePreview = ViewBindings.findChildViewById(rootView, id);
      if (viewTogglePreview == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly; @Nullable ones are passed as
      // found, possibly null, while every @NonNull one has passed its check.
      return new WeeklyAppWidgetSettingBinding((MotionLayout) rootView, buttonCancel, buttonSave,
          dummySpacePreviewBottom, dummySpacePreviewMargin1, dummySpacePreviewMargin2,
          dummySpacePreviewTop, guideCollapsedEnd, guidelineCollapsed, imageViewAdd,
          imageViewPreview1, imageViewPreview2, imageViewPreviewCollapsed, imageViewPreviewContent1,
          imageViewPreviewContent2, imageViewPreviewContentCollapsed, imageViewPreviewContentFull,
          imageViewPreviewFull, imageViewSetting, previewFullTitle, previewTitle, layoutMenu,
          progressIndicatorPreviewLoading, motionLayout, spaceCollapsedMenuArea, spaceExpandedMenuArea, spaceExpandedMenuAreaForQuarterModeFull, spaceForCalCollapsedMenu1, spaceForCalCollapsedMenu2, spaceForCalCollapsedMenu3, spaceForQuarterModeFullCalCollapsedMenu1, spaceForQuarterModeFullCalCollapsedMenu2, spacePreviewBottom, spacePreviewFull, spacePreviewFullBottom, spacePreviewFullMargin1, spacePreviewFullMargin2, spacePreviewFullTop, spacePreviewMargin1, spacePreviewMargin2, spacePreviewTop, tabLayout, viewGuideLineForCallCollapsedMenu, viewGuideLineForQuarterModeFullCalCollapsedMenu, viewHideHandle, viewHideHandleActualArea, viewLineBottomOfHeader, viewLineBottomOfHeaderFull, viewPager, viewSplitPagerAndButtons, viewTogglePreview);
    }
    // Reached only through a break, with id naming the required view whose lookup returned null;
    // optional views never lead here.
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins a fixed prefix with the resource name; when only viewPager is absent, it
    // reads the prefix followed by a name ending in id/viewPager.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
