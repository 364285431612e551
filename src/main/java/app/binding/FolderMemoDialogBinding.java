/*
 * Inflates or binds a dialog layout that holds a RecyclerView, a no-folder form, an animation
 * view, a scroll view and a text view, and keeps them as typed fields. inflate builds the tree
 * from R.layout.folder_memo_dialog, optionally adds it to the parent, then hands the root to bind.
 * bind checks the five children in a fixed order and throws, naming the first missing one, so a
 * holder only ever exists with all fields non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import my.Frank.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FolderMemoDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout formLayout;

  @NonNull
  public final LottieAnimationView noFolderAnimation;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ScrollView noFolderScroll;

  @NonNull
  public final TextView noFolderText;

  private FolderMemoDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout formLayout, @NonNull LottieAnimationView noFolderAnimation,
      @NonNull RecyclerView recyclerView, @NonNull ScrollView noFolderScroll,
      @NonNull TextView noFolderText) {
    this.rootView = rootView;
    this.formLayout = formLayout;
    this.noFolderAnimation = noFolderAnimation;
    this.recyclerView = recyclerView;
    this.noFolderScroll = noFolderScroll;
    this.noFolderText = noFolderText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderMemoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FolderMemoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, because with true LayoutInflater
    // returns the parent instead of the layout root, and bind would then search and cast the wrong
    // view. Adding the root by hand keeps root pointing at the layout.
    View root = inflater.inflate(R.layout.folder_memo_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderMemoDialogBinding bind(@NonNull View rootView) {
    // id holds the last required view looked up; it is reported when that view is missing.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below; reaching the return
    // means all five lookups succeeded.
    missingId: {
      id = R.id.layoutFormNoFolder;
      ConstraintLayout formLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (formLayout == null) {
        break missingId;
      }

      id = R.id.lottieAnimationViewNoFolder;
      LottieAnimationView noFolderAnimation = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (noFolderAnimation == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.scrollViewNoFolder;
      ScrollView noFolderScroll = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (noFolderScroll == null) {
        break missingId;
      }

      id = R.id.textViewNoFolder;
      TextView noFolderText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noFolderText == null) {
        break missingId;
      }

      return new FolderMemoDialogBinding((ConstraintLayout) rootView, formLayout, noFolderAnimation,
          recyclerView, noFolderScroll, noFolderText);
    }
    // getResourceName turns the int id into a readable name; if recyclerView alone is missing, for
    // example, the name ends in id/recyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
