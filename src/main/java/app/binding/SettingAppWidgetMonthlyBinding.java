/*
 * Binds the setting_app_widget_monthly_fragment layout, whose root is a MotionLayout, to a holder
 * for its children. The fields marked @Nullable are optional: bind looks them up without a check
 * and stores null when the layout has no such view. Each required lookup first sets id and breaks
 * to the throw when it fails. Two included areas each exist in a required and an optional form,
 * and bind delegates them to PreviewTitleBinding.bind and ImageBackgroundSevenTextBinding.bind.
 * inflate creates the tree and passes it to bind, and callers must null-check every @Nullable
 * field before using it.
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

public final class SettingAppWidgetMonthlyBinding implements ViewBinding {
/**
 * Returned by getRoot. The same object is also exposed as motionLayout.
 */
@NonNull
private final MotionLayout root;
@NonNull
public final ImageView buttonCancel;
/**
 * Typed as MaterialButton, so the view carrying this ID must be that class or a subclass, or the
 * cast in bind fails.
 */
@NonNull
public final MaterialButton buttonSave;
@Nullable
public final Space dummySpacePreviewBottom;
@Nullable
public final Space dummySpacePreviewMargin1;
@Nullable
public final Space dummySpacePreviewMargin2;
@Nullable
public final Space dummySpacePreviewTop;
/**
 * Typed as plain View, so bind stores whatever view has this ID without a cast.
 */
@Nullable
public final View dummyViewLineBottomOfPreviewTop;
/**
 * Optional guideline. Its required counterpart, guidelineCollapsed, is the next field.
 */
@Nullable
public final Guideline guideCollapsedEnd;
@NonNull
public final Guideline guidelineCollapsed;
@NonNull
public final ImageView imageViewAdd;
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
@NonNull
public final ImageView imageViewSetting;
/**
 * Nested binding for the optional full-size title include. It is null when the include is absent;
 * otherwise it is built by PreviewTitleBinding.bind, which itself throws if any of its own
 * children is missing.
 */
@Nullable
public final PreviewTitleBinding includePreviewFullTitle;
/**
 * Optional week-area include, null when absent. Otherwise it is bound the same way as the required
 * one below.
 */
@Nullable
public final ImageBackgroundSevenTextBinding includePreviewFullWeekArea;
/**
 * Required counterpart of includePreviewFullTitle. bind throws if this include is absent from the
 * layout.
 */
@NonNull
public final PreviewTitleBinding includePreviewTitle;
/**
 * Bound through ImageBackgroundSevenTextBinding.bind, so any checks on the included layout's own
 * children happen there rather than in this class.
 */
@NonNull
public final ImageBackgroundSevenTextBinding includePreviewWeekArea;
@NonNull
public final ConstraintLayout layoutMenu;
@NonNull
public final CircularProgressIndicator progressIndicatorPreviewLoading;
@Nullable
public final Space spaceCollapsedMenuArea;
/**
 * Required, unlike spaceCollapsedMenuArea above, so every layout bound here must define it.
 */
@NonNull
public final Space spaceExpandedMenuArea;
@NonNull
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
@Nullable
public final View viewGuideLineForCallCollapsedMenu;
@Nullable
public final View viewGuideLineForQuarterModeFullCalCollapsedMenu;
/**
 * Required along with viewHideHandleActualArea. bind throws if either is missing.
 */
@NonNull
public final View viewHideHandle;
@NonNull
public final View viewHideHandleActualArea;
@NonNull
public final View viewLineBottomOfHeader;
@NonNull
public final View viewLineBottomOfHeaderFull;
@Nullable
public final View viewLineBottomOfPreviewFullTop;
@Nullable
public final View viewLineBottomOfPreviewTop;
@NonNull
public final ViewPager2 viewPager;
@Nullable
public final View viewSplitPagerAndButtons;
@NonNull
public final View viewTogglePreview;
@NonNull
public final ImageView imageViewPreviewLeftIcon;
@NonNull
public final ImageView imageViewPreviewRightIcon;
/**
 * Declared as View rather than as a layout class, so a view of any type with this ID binds here.
 */
@NonNull
public final View layoutPreviewArea;
@Nullable
public final View viewLineTopOfPreviewBottom;
@NonNull
public final MotionLayout motionLayout;
/**
 * bind passes arguments to this constructor positionally. Several neighbouring parameters share a
 * type (Space, View, ShapeableImageView), so swapping two of them still compiles but stores the
 * wrong view in a field.
 */
private SettingAppWidgetMonthlyBinding(@NonNull MotionLayout rootView,
@NonNull ImageView buttonCancel, @NonNull MaterialButton buttonSave,
@Nullable Space dummySpacePreviewBottom, @Nullable Space dummySpacePreviewMargin1,
@Nullable Space dummySpacePreviewMargin2, @Nullable Space dummySpacePreviewTop,
@Nullable View dummyViewLineBottomOfPreviewTop, @Nullable Guideline guideCollapsedEnd,
@NonNull Guideline guidelineCollapsed, @NonNull ImageView imageViewAdd,
@Nullable ShapeableImageView imageViewPreview1,
@Nullable ShapeableImageView imageViewPreview2,
@Nullable ShapeableImageView imageViewPreviewCollapsed,
@Nullable ShapeableImageView imageViewPreviewContent1,
@Nullable ShapeableImageView imageViewPreviewContent2,
@Nullable ShapeableImageView imageViewPreviewContentCollapsed,
@Nullable ShapeableImageView imageViewPreviewContentFull,
@Nullable ShapeableImageView imageViewPreviewFull, @NonNull ImageView imageViewSetting,
@Nullable PreviewTitleBinding includePreviewFullTitle,
@Nullable ImageBackgroundSevenTextBinding includePreviewFullWeekArea,
@NonNull PreviewTitleBinding includePreviewTitle,
@NonNull ImageBackgroundSevenTextBinding includePreviewWeekArea,
@NonNull ConstraintLayout layoutMenu,
@NonNull CircularProgressIndicator progressIndicatorPreviewLoading,
@Nullable Space spaceCollapsedMenuArea, @NonNull Space spaceExpandedMenuArea,
@NonNull Space spaceExpandedMenuAreaForQuarterModeFull,
@Nullable Space spaceForCalCollapsedMenu1, @Nullable Space spaceForCalCollapsedMenu2,
@Nullable Space spaceForCalCollapsedMenu3,
@Nullable Space spaceForQuarterModeFullCalCollapsedMenu1,
@Nullable Space spaceForQuarterModeFullCalCollapsedMenu2,
@NonNull Space spacePreviewBottom, @NonNull Space spacePreviewFull,
@Nullable Space spacePreviewFullBottom, @Nullable Space spacePreviewFullMargin1,
@Nullable Space spacePreviewFullMargin2, @Nullable Space spacePreviewFullTop,
@Nullable Space spacePreviewMargin1, @Nullable Space spacePreviewMargin2,
@NonNull Space spacePreviewTop, @NonNull TabLayout tabLayout,
@Nullable View viewGuideLineForCallCollapsedMenu,
@Nullable View viewGuideLineForQuarterModeFullCalCollapsedMenu,
@NonNull View viewHideHandle, @NonNull View viewHideHandleActualArea,
@NonNull View viewLineBottomOfHeader, @NonNull View viewLineBottomOfHeaderFull,
@Nullable View viewLineBottomOfPreviewFullTop, @Nullable View viewLineBottomOfPreviewTop,
@NonNull ViewPager2 viewPager, @Nullable View viewSplitPagerAndButtons,
@NonNull View viewTogglePreview, @NonNull ImageView imageViewPreviewLeftIcon,
@NonNull ImageView imageViewPreviewRightIcon, @NonNull View layoutPreviewArea,
@Nullable View viewLineTopOfPreviewBottom) {
// The assignments are not in parameter order, which has no effect: each parameter is stored only
// in its same-named field.
this.root = rootView;
this.buttonCancel = buttonCancel;
this.imageViewPreviewLeftIcon = imageViewPreviewLeftIcon;
this.imageViewPreviewRightIcon = imageViewPreviewRightIcon;
this.layoutPreviewArea = layoutPreviewArea;
this.viewLineTopOfPreviewBottom = viewLineTopOfPreviewBottom;
this.buttonSave = buttonSave;
this.dummySpacePreviewBottom = dummySpacePreviewBottom;
this.dummySpacePreviewMargin1 = dummySpacePreviewMargin1;
this.dummySpacePreviewMargin2 = dummySpacePreviewMargin2;
this.dummySpacePreviewTop = dummySpacePreviewTop;
this.dummyViewLineBottomOfPreviewTop = dummyViewLineBottomOfPreviewTop;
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
this.includePreviewFullTitle = includePreviewFullTitle;
this.includePreviewFullWeekArea = includePreviewFullWeekArea;
this.includePreviewTitle = includePreviewTitle;
this.includePreviewWeekArea = includePreviewWeekArea;
this.layoutMenu = layoutMenu;
this.progressIndicatorPreviewLoading = progressIndicatorPreviewLoading;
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
this.viewLineBottomOfPreviewFullTop = viewLineBottomOfPreviewFullTop;
this.viewLineBottomOfPreviewTop = viewLineBottomOfPreviewTop;
this.viewPager = viewPager;
this.viewSplitPagerAndButtons = viewSplitPagerAndButtons;
this.viewTogglePreview = viewTogglePreview;
// motionLayout is not a parameter. It is taken from rootView, which makes it an alias of root.
this.motionLayout = rootView;
}
@Override
@NonNull
public MotionLayout getRoot() {
return root;
}
@NonNull
public static SettingAppWidgetMonthlyBinding inflate(@NonNull LayoutInflater inflater,
@Nullable ViewGroup root, boolean attachToRoot) {
// root is still passed so the inflater can build layout params from the parent. false keeps the
// returned view as the layout root, which bind needs.
View view = inflater.inflate(R.layout.setting_app_widget_monthly_fragment, root, false);
// root must be non-null whenever attachToRoot is true. The view is added before bind runs, and
// bind sees the same tree either way.
if (attachToRoot) {
root.addView(view);
}
return bind(view);
}
/**
 * Visits each ID once. Optional lookups are not checked, required ones break to the throw, and
 * nested includes are bound only after their root view has been found.
 */
@NonNull
public static SettingAppWidgetMonthlyBinding bind(@NonNull View rootView) {
// id holds the ID of the latest required lookup. Optional lookups pass their R.id constant
// directly and leave id unchanged, so each failure reports the required view whose check caused
// the break.
int id;
// Breaking out of this block skips the final return and falls through to the throw after it.
missingId:
{
id = R.id.buttonCancel;
ImageView buttonCancel = (ImageView) ViewBindings.findChildViewById(rootView, id);
if (buttonCancel == null) {
break missingId;
}
// The cast runs before the null check. A null result casts without error, so only a view of the
// wrong type fails at this point.
id = R.id.buttonSave;
MaterialButton buttonSave = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
if (buttonSave == null) {
break missingId;
}
// The four dummy views and guideCollapsedEnd are optional: their lookups are not checked and may
// yield null.
Space dummySpacePreviewBottom = (Space) ViewBindings.findChildViewById(rootView, R.id.dummySpacePreviewBottom);
Space dummySpacePreviewMargin1 = (Space) ViewBindings.findChildViewById(rootView, R.id.dummySpacePreviewMargin1);
Space dummySpacePreviewMargin2 = (Space) ViewBindings.findChildViewById(rootView, R.id.dummySpacePreviewMargin2);
Space dummySpacePreviewTop = (Space) ViewBindings.findChildViewById(rootView, R.id.dummySpacePreviewTop);
View dummyViewLineBottomOfPreviewTop = ViewBindings.findChildViewById(rootView, R.id.dummyViewLineBottomOfPreviewTop);
Guideline guideCollapsedEnd = (Guideline) ViewBindings.findChildViewById(rootView, R.id.guideCollapsedEnd);
// A required lookup placed between optional ones. The order of lookups decides which missing view
// is reported when several are absent.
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
// All eight preview ShapeableImageViews are optional, so any subset of them may be present, and
// each absent one is stored as null.
ShapeableImageView imageViewPreview1 = (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewPreview1);
ShapeableImageView imageViewPreview2 = (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewPreview2);
ShapeableImageView imageViewPreviewCollapsed = (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewPreviewCollapsed);
ShapeableImageView imageViewPreviewContent1 = (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewPreviewContent1);
ShapeableImageView imageViewPreviewContent2 = (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewPreviewContent2);
ShapeableImageView imageViewPreviewContentCollapsed = (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewPreviewContentCollapsed);
ShapeableImageView imageViewPreviewContentFull = (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewPreviewContentFull);
ShapeableImageView imageViewPreviewFull = (ShapeableImageView) ViewBindings.findChildViewById(rootView, R.id.imageViewPreviewFull);
id = R.id.imageViewSetting;
ImageView imageViewSetting = (ImageView) ViewBindings.findChildViewById(rootView, id);
if (imageViewSetting == null) {
break missingId;
}
// Optional include: its root view is searched for first and bound only when found, leaving the
// nested binding null otherwise. A found include can still make PreviewTitleBinding.bind throw for
// a missing child inside it.
View includePreviewFullTitle = ViewBindings.findChildViewById(rootView, R.id.includePreviewFullTitle);
PreviewTitleBinding binding_includePreviewFullTitle;
if (includePreviewFullTitle != null) {
binding_includePreviewFullTitle = PreviewTitleBinding.bind(includePreviewFullTitle);
} else {
binding_includePreviewFullTitle = null;
}
// Same pattern as the full title, delegating instead to ImageBackgroundSevenTextBinding.bind.
View includePreviewFullWeekArea = ViewBindings.findChildViewById(rootView, R.id.includePreviewFullWeekArea);
ImageBackgroundSevenTextBinding binding_includePreviewFullWeekArea;
if (includePreviewFullWeekArea != null) {
binding_includePreviewFullWeekArea = ImageBackgroundSevenTextBinding.bind(includePreviewFullWeekArea);
} else {
binding_includePreviewFullWeekArea = null;
}
// The regular title include is required: a missing include breaks to the throw, and only an
// include that was found gets bound.
id = R.id.includePreviewTitle;
View includePreviewTitle = ViewBindings.findChildViewById(rootView, id);
if (includePreviewTitle == null) {
break missingId;
}
// The nested holder's getRoot returns the include view found just above, because
// PreviewTitleBinding.bind wraps the view it is given.
PreviewTitleBinding binding_includePreviewTitle = PreviewTitleBinding.bind(includePreviewTitle);
id = R.id.includePreviewWeekArea;
View includePreviewWeekArea = ViewBindings.findChildViewById(rootView, id);
if (includePreviewWeekArea == null) {
break missingId;
}
// Reached only after the null check, so ImageBackgroundSevenTextBinding.bind is never handed a
// null view here.
ImageBackgroundSevenTextBinding binding_includePreviewWeekArea = ImageBackgroundSevenTextBinding.bind(includePreviewWeekArea);
id = R.id.layoutMenu;
ConstraintLayout layoutMenu = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
if (layoutMenu == null) {
break missingId;
}
id = R.id.progressIndicatorPreviewLoading;
CircularProgressIndicator progressIndicatorPreviewLoading = (CircularProgressIndicator) ViewBindings.findChildViewById(rootView, id);
if (progressIndicatorPreviewLoading == null) {
break missingId;
}
// Optional. The two expanded-menu spaces that follow it are required.
Space spaceCollapsedMenuArea = (Space) ViewBindings.findChildViewById(rootView, R.id.spaceCollapsedMenuArea);
id = R.id.spaceExpandedMenuArea;
Space spaceExpandedMenuArea = (Space) ViewBindings.findChildViewById(rootView, id);
if (spaceExpandedMenuArea == null) {
break missingId;
}
id = R.id.spaceExpandedMenuAreaForQuarterModeFull;
Space spaceExpandedMenuAreaForQuarterModeFull = (Space) ViewBindings.findChildViewById(rootView, id);
if (spaceExpandedMenuAreaForQuarterModeFull == null) {
break missingId;
}
// The other quarter-mode and collapsed-menu spaces are all optional, and each one is null when absent.
Space spaceForCalCollapsedMenu1 = (Space) ViewBindings.findChildViewById(rootView, R.id.spaceForCalCollapsedMenu1);
Space spaceForCalCollapsedMenu2 = (Space) ViewBindings.findChildViewById(rootView, R.id.spaceForCalCollapsedMenu2);
Space spaceForCalCollapsedMenu3 = (Space) ViewBindings.findChildViewById(rootView, R.id.spaceForCalCollapsedMenu3);
Space spaceForQuarterModeFullCalCollapsedMenu1 = (Space) ViewBindings.findChildViewById(rootView, R.id.spaceForQuarterModeFullCalCollapsedMenu1);
Space spaceForQuarterModeFullCalCollapsedMenu2 = (Space) ViewBindings.findChildViewById(rootView, R.id.spaceForQuarterModeFullCalCollapsedMenu2);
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
// The four full-preview spaces and the two plain margin spaces are optional. spacePreviewTop,
// spacePreviewBottom and spacePreviewFull are required.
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
id = R.id.tabLayout;
TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
if (tabLayout == null) {
break missingId;
}
// Both guide-line views are optional and are looked up as plain View, with no cast.
View viewGuideLineForCallCollapsedMenu = ViewBindings.findChildViewById(rootView, R.id.viewGuideLineForCallCollapsedMenu);
View viewGuideLineForQuarterModeFullCalCollapsedMenu = ViewBindings.findChildViewById(rootView, R.id.viewGuideLineForQuarterModeFullCalCollapsedMenu);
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
id = R.id.viewLineBottomOfHeaderFull;
View viewLineBottomOfHeaderFull = ViewBindings.findChildViewById(rootView, id);
if (viewLineBottomOfHeaderFull == null) {
break missingId;
}
// The preview divider lines are optional; viewLineBottomOfHeader and its Full counterpart stand in
// every layout.
View viewLineBottomOfPreviewFullTop = ViewBindings.findChildViewById(rootView, R.id.viewLineBottomOfPreviewFullTop);
View viewLineBottomOfPreviewTop = ViewBindings.findChildViewById(rootView, R.id.viewLineBottomOfPreviewTop);
// Required ViewPager2. As with every typed lookup, the cast runs before the check.
id = R.id.viewPager;
ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
if (viewPager == null) {
break missingId;
}
// Optional and uncast, like the other View-typed lookups.
View viewSplitPagerAndButtons = ViewBindings.findChildViewById(rootView, R.id.viewSplitPagerAndButtons);
id = R.id.viewTogglePreview;
View viewTogglePreview = ViewBindings.findChildViewById(rootView, id);
if (viewTogglePreview == null) {
break missingId;
}
// These last four lookups fill the fields the constructor assigns first. Their position here only
// affects which missing view gets reported.
id = R.id.imageViewPreviewLeftIcon;
ImageView imageViewPreviewLeftIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
if (imageViewPreviewLeftIcon == null) {
break missingId;
}
id = R.id.imageViewPreviewRightIcon;
ImageView imageViewPreviewRightIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
if (imageViewPreviewRightIcon == null) {
break missingId;
}
id = R.id.layoutPreviewArea;
View layoutPreviewArea = ViewBindings.findChildViewById(rootView, id);
if (layoutPreviewArea == null) {
break missingId;
}
// The final lookup is optional, so reaching the return means every required view was found.
View viewLineTopOfPreviewBottom = ViewBindings.findChildViewById(rootView, R.id.viewLineTopOfPreviewBottom);
// Arguments must follow the constructor's parameter list exactly. The root cast to MotionLayout
// throws a ClassCastException if the layout's root is of another type.
return new SettingAppWidgetMonthlyBinding((MotionLayout) rootView, buttonCancel, buttonSave,
        dummySpacePreviewBottom, dummySpacePreviewMargin1, dummySpacePreviewMargin2,
        dummySpacePreviewTop, dummyViewLineBottomOfPreviewTop, guideCollapsedEnd,
        guidelineCollapsed, imageViewAdd, imageViewPreview1, imageViewPreview2,
        imageViewPreviewCollapsed, imageViewPreviewContent1, imageViewPreviewContent2,
        imageViewPreviewContentCollapsed, imageViewPreviewContentFull, imageViewPreviewFull,
        imageViewSetting, binding_includePreviewFullTitle, binding_includePreviewFullWeekArea,
        binding_includePreviewTitle, binding_includePreviewWeekArea, layoutMenu,
        progressIndicatorPreviewLoading, spaceCollapsedMenuArea, spaceExpandedMenuArea,
        spaceExpandedMenuAreaForQuarterModeFull, spaceForCalCollapsedMenu1,
        spaceForCalCollapsedMenu2, spaceForCalCollapsedMenu3,
        spaceForQuarterModeFullCalCollapsedMenu1, spaceForQuarterModeFullCalCollapsedMenu2,
        spacePreviewBottom, spacePreviewFull, spacePreviewFullBottom,
        spacePreviewFullMargin1, spacePreviewFullMargin2, spacePreviewFullTop,
        spacePreviewMargin1, spacePreviewMargin2, spacePreviewTop, tabLayout,
        viewGuideLineForCallCollapsedMenu, viewGuideLineForQuarterModeFullCalCollapsedMenu,
        viewHideHandle, viewHideHandleActualArea, viewLineBottomOfHeader,
        viewLineBottomOfHeaderFull, viewLineBottomOfPreviewFullTop,
        viewLineBottomOfPreviewTop, viewPager, viewSplitPagerAndButtons, viewTogglePreview,
        imageViewPreviewLeftIcon, imageViewPreviewRightIcon, layoutPreviewArea, viewLineTopOfPreviewBottom);
}
// getResourceName turns the numeric ID of the failed lookup into its resource name for the
// message.
throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
}
}
