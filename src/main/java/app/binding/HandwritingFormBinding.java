/*
 * Binds the handwriting form layout: a handwriting view, back, eraser, ok and pen images, and a
 * bottom bar container, all under a constraint layout root. inflate creates the tree without
 * attaching it and passes it to bind. bind resolves the six children by id in field order and
 * either builds the binding or throws, naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;
import my.frank.handwriting.view.HandwritingView;

public final class HandwritingFormBinding implements ViewBinding {
  /**
   * Private; callers reach the root only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HandwritingView handwritingView;

  @NonNull
  public final ImageView imageViewBack;

  @NonNull
  public final ImageView imageViewEraser;

  @NonNull
  public final ImageView imageViewOk;

  @NonNull
  public final ImageView imageViewPen;

  @NonNull
  public final ConstraintLayout layoutBottomBar;

  private HandwritingFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull HandwritingView handwritingView, @NonNull ImageView imageViewBack,
      @NonNull ImageView imageViewEraser, @NonNull ImageView imageViewOk,
      @NonNull ImageView imageViewPen, @NonNull ConstraintLayout layoutBottomBar) {
    this.rootView = rootView;
    this.handwritingView = handwritingView;
    this.imageViewBack = imageViewBack;
    this.imageViewEraser = imageViewEraser;
    this.imageViewOk = imageViewOk;
    this.imageViewPen = imageViewPen;
    this.layoutBottomBar = layoutBottomBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HandwritingFormBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HandwritingFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done below, so passing true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.handwriting_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HandwritingFormBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // The custom HandwritingView is found by id like any other view; a view with this id but of
      // another class fails the assignment with a ClassCastException.
      id = R.id.handwritingView;
      HandwritingView handwritingView = ViewBindings.findChildViewById(rootView, id);
      if (handwritingView == null) {
        break missingId;
      }

      id = R.id.imageViewBack;
      ImageView imageViewBack = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBack == null) {
        break missingId;
      }

      id = R.id.imageViewEraser;
      ImageView imageViewEraser = ViewBindings.findChildViewById(rootView, id);
      if (imageViewEraser == null) {
        break missingId;
      }

      id = R.id.imageViewOk;
      ImageView imageViewOk = ViewBindings.findChildViewById(rootView, id);
      if (imageViewOk == null) {
        break missingId;
      }

      id = R.id.imageViewPen;
      ImageView imageViewPen = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPen == null) {
        break missingId;
      }

      // The bottom bar is itself a container, but it is found the same way, because
      // findChildViewById searches the whole subtree below the root.
      id = R.id.layoutBottomBar;
      ConstraintLayout layoutBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomBar == null) {
        break missingId;
      }

      // Example: if only imageViewPen is absent, the four earlier lookups succeed, id is left at
      // the pen id and the break skips this constructor.
      return new HandwritingFormBinding((ConstraintLayout) rootView, handwritingView, imageViewBack,
          imageViewEraser, imageViewOk, imageViewPen, layoutBottomBar);
    }
    // getResourceName gives the full package:type/entry name, so the message identifies the view
    // exactly.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
