/*
 * Binds an included title layout whose FrameLayout root carries paired left-aligned and
 * center-aligned variants: for each alignment a LinearLayout, a TextView and previous/next
 * ImageViews, plus one shared ShapeableImageView. There is no inflate method here; bind receives
 * an already inflated view, as SettingAppWidgetMonthlyBinding does for its title includes. bind
 * checks nine children one by one and throws naming the first one missing, so a holder is built
 * only when all are present.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.imageview.ShapeableImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

public final class PreviewTitleBinding implements ViewBinding {
@NonNull
private final FrameLayout root;
@NonNull
public final ImageView imageViewNextAlignCenter;
@NonNull
public final ImageView imageViewNextAlignLeft;
@NonNull
public final ImageView imageViewPreviousAlignCenter;
@NonNull
public final ImageView imageViewPreviousAlignLeft;
@NonNull
public final ShapeableImageView imageViewTitle;
/**
 * Same object as the root view. bind fills it by casting rootView rather than by a child lookup,
 * so it can never be reported missing.
 */
@NonNull
public final FrameLayout frameLayout;
@NonNull
public final LinearLayout layoutTitleAlignCenter;
@NonNull
public final LinearLayout layoutTitleAlignLeft;
@NonNull
public final TextView textViewTitleAlignCenter;
@NonNull
public final TextView textViewTitleAlignLeft;
private PreviewTitleBinding(@NonNull FrameLayout rootView,
@NonNull ImageView imageViewNextAlignCenter, @NonNull ImageView imageViewNextAlignLeft,
@NonNull ImageView imageViewPreviousAlignCenter,
@NonNull ImageView imageViewPreviousAlignLeft,
@NonNull ShapeableImageView imageViewTitle, @NonNull FrameLayout frameLayout,
@NonNull LinearLayout layoutTitleAlignCenter, @NonNull LinearLayout layoutTitleAlignLeft,
@NonNull TextView textViewTitleAlignCenter, @NonNull TextView textViewTitleAlignLeft) {
this.root = rootView;
this.imageViewNextAlignCenter = imageViewNextAlignCenter;
this.imageViewNextAlignLeft = imageViewNextAlignLeft;
this.imageViewPreviousAlignCenter = imageViewPreviousAlignCenter;
this.imageViewPreviousAlignLeft = imageViewPreviousAlignLeft;
this.imageViewTitle = imageViewTitle;
this.frameLayout = frameLayout;
this.layoutTitleAlignCenter = layoutTitleAlignCenter;
this.layoutTitleAlignLeft = layoutTitleAlignLeft;
this.textViewTitleAlignCenter = textViewTitleAlignCenter;
this.textViewTitleAlignLeft = textViewTitleAlignLeft;
}
@Override
@NonNull
public FrameLayout getRoot() {
return root;
}
@NonNull
public static PreviewTitleBinding bind(@NonNull View rootView) {
// id tracks the current lookup, so the throw below can name the view that was missing.
int id;
missingId:
{
// Lookups run in the constructor's parameter order, and the first null ends the search. A layout
// missing several views therefore reports only the earliest one in this order.
id = R.id.imageViewNextAlignCenter;
ImageView imageViewNextAlignCenter = (ImageView) ViewBindings.findChildViewById(rootView, id);
if (imageViewNextAlignCenter == null) {
break missingId;
}
id = R.id.imageViewNextAlignLeft;
ImageView imageViewNextAlignLeft = (ImageView) ViewBindings.findChildViewById(rootView, id);
if (imageViewNextAlignLeft == null) {
break missingId;
}
id = R.id.imageViewPreviousAlignCenter;
ImageView imageViewPreviousAlignCenter = (ImageView) ViewBindings.findChildViewById(rootView, id);
if (imageViewPreviousAlignCenter == null) {
break missingId;
}
id = R.id.imageViewPreviousAlignLeft;
ImageView imageViewPreviousAlignLeft = (ImageView) ViewBindings.findChildViewById(rootView, id);
if (imageViewPreviousAlignLeft == null) {
break missingId;
}
id = R.id.imageViewTitle;
ShapeableImageView imageViewTitle = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
if (imageViewTitle == null) {
break missingId;
}
// Taken from rootView itself instead of being searched for, so it needs no null check. A rootView
// that is not a FrameLayout fails here with a ClassCastException before the remaining lookups run.
FrameLayout frameLayout = (FrameLayout) rootView;
id = R.id.layoutTitleAlignCenter;
LinearLayout layoutTitleAlignCenter = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
if (layoutTitleAlignCenter == null) {
break missingId;
}
id = R.id.layoutTitleAlignLeft;
LinearLayout layoutTitleAlignLeft = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
if (layoutTitleAlignLeft == null) {
break missingId;
}
id = R.id.textViewTitleAlignCenter;
TextView textViewTitleAlignCenter = (TextView) ViewBindings.findChildViewById(rootView, id);
if (textViewTitleAlignCenter == null) {
break missingId;
}
id = R.id.textViewTitleAlignLeft;
TextView textViewTitleAlignLeft = (TextView) ViewBindings.findChildViewById(rootView, id);
if (textViewTitleAlignLeft == null) {
break missingId;
}
// The root is passed twice: once as the private root returned by getRoot, and once as the public
// frameLayout field.
return new PreviewTitleBinding((FrameLayout) rootView, imageViewNextAlignCenter,
        imageViewNextAlignLeft, imageViewPreviousAlignCenter, imageViewPreviousAlignLeft,
        imageViewTitle, frameLayout, layoutTitleAlignCenter, layoutTitleAlignLeft,
        textViewTitleAlignCenter, textViewTitleAlignLeft);
}
throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
}
}
