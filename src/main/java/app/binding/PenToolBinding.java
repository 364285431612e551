/*
 * Binds the pen_tool layout to a holder with a ConstraintLayout root, two ImageViews, a
 * PenPreviewView and a material Slider. The one-argument inflate delegates with no parent and no
 * attachment. The three-argument inflate builds the tree and passes it to bind. bind looks up the
 * four children in field order and stops at the first missing one, throwing with its resource
 * name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.slider.Slider;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;
import my.frank.handwriting.view.PenPreviewView;

public final class PenToolBinding implements ViewBinding {
@NonNull
private final ConstraintLayout root;
@NonNull
public final ImageView imageViewHighlighter;
@NonNull
public final ImageView imageViewPen;
@NonNull
public final PenPreviewView penPreviewView;
@NonNull
public final Slider sliderPenWidth;
private PenToolBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageViewHighlighter,
@NonNull ImageView imageViewPen, @NonNull PenPreviewView penPreviewView,
@NonNull Slider sliderPenWidth) {
this.root = rootView;
this.imageViewHighlighter = imageViewHighlighter;
this.imageViewPen = imageViewPen;
this.penPreviewView = penPreviewView;
this.sliderPenWidth = sliderPenWidth;
}
@Override
@NonNull
public ConstraintLayout getRoot() {
return root;
}
@NonNull
public static PenToolBinding inflate(@NonNull LayoutInflater inflater) {
// With a null parent the inflater has no parent to derive layout params from. Because attachToRoot
// is false, the null root is never dereferenced.
return inflate(inflater, null, false);
}
@NonNull
public static PenToolBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
boolean attachToRoot) {
View view = inflater.inflate(R.layout.pen_tool, root, false);
if (attachToRoot) {
root.addView(view);
}
return bind(view);
}
@NonNull
public static PenToolBinding bind(@NonNull View rootView) {
int id;
// Each lookup sets id before searching. Breaking out of this labeled block skips the return and
// lands on the throw, which resolves that id to its resource name. A child of the wrong type fails
// its cast with a ClassCastException instead.
missingId:
{
id = R.id.imageViewHighlighter;
ImageView imageViewHighlighter = (ImageView) ViewBindings.findChildViewById(rootView, id);
if (imageViewHighlighter == null) {
break missingId;
}
id = R.id.imageViewPen;
ImageView imageViewPen = (ImageView) ViewBindings.findChildViewById(rootView, id);
if (imageViewPen == null) {
break missingId;
}
id = R.id.penPreviewView;
PenPreviewView penPreviewView = (PenPreviewView) ViewBindings.findChildViewById(rootView, id);
if (penPreviewView == null) {
break missingId;
}
id = R.id.sliderPenWidth;
Slider sliderPenWidth = (Slider) ViewBindings.findChildViewById(rootView, id);
if (sliderPenWidth == null) {
break missingId;
}
return new PenToolBinding((ConstraintLayout) rootView, imageViewHighlighter, imageViewPen,
        penPreviewView, sliderPenWidth);
}
throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
}
}
