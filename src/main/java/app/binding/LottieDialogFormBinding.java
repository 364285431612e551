/*
 * Binds the Lottie dialog layout, a ConstraintLayout root holding one LottieAnimationView. inflate
 * builds the tree and passes it to bind. bind looks the animation view up and throws, naming its
 * id, when the view is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

public final class LottieDialogFormBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final LottieAnimationView lottieAnimationView;

  private LottieDialogFormBinding(ConstraintLayout rootView,
      LottieAnimationView lottieAnimationView) {
    this.rootView = rootView;
    this.lottieAnimationView = lottieAnimationView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static LottieDialogFormBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LottieDialogFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is attached to the parent only when attachToParent is true; a null parent is
    // allowed only with false.
    View root = inflater.inflate(R.layout.lottie_dialog_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The single required child is the animation view, so the only failure bind can report is
   * lottieAnimationView.
   */
  public static LottieDialogFormBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.lottieAnimationView;
      LottieAnimationView lottieAnimationView = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a different root type throws ClassCastException
      // here.
      return new LottieDialogFormBinding((ConstraintLayout) rootView, lottieAnimationView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
