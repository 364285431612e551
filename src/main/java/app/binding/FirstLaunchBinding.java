/*
 * Binds the first_launch layout: inflate builds the views, and bind finds eight required children
 * by id, keeping them in final fields with the ConstraintLayout root. A missing child makes bind
 * throw NullPointerException with that id's resource name; lookups run in field order, so the
 * earliest missing one is reported. There is no one-argument inflate, so callers pass a parent and
 * an attach flag.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import my.Frank.R;

public final class FirstLaunchBinding implements ViewBinding {
  /**
   * Exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonExit;

  @NonNull
  public final MaterialButton buttonProceed;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView imageViewTitle;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textViewCopyrightInfo;

  @NonNull
  public final TextView textViewSummary;

  private FirstLaunchBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonExit, @NonNull MaterialButton buttonProceed,
      @NonNull CardView cardView, @NonNull ImageView imageViewTitle,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull TextView textViewCopyrightInfo, @NonNull TextView textViewSummary) {
    this.rootView = rootView;
    this.buttonExit = buttonExit;
    this.buttonProceed = buttonProceed;
    this.cardView = cardView;
    this.imageViewTitle = imageViewTitle;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.textViewCopyrightInfo = textViewCopyrightInfo;
    this.textViewSummary = textViewSummary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FirstLaunchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets inflate return the new root instead of the parent, while a non-null
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.first_launch, parent, false);
    if (attachToParent) {
      // Attaching requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirstLaunchBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.buttonExit;
      // Searches the root's children and their descendants but not the root itself, returning null
      // when no view has the id.
      MaterialButton buttonExit = ViewBindings.findChildViewById(rootView, id);
      if (buttonExit == null) {
        // The labelled break skips the return and leaves id set to the id just tried.
        break missingId;
      }

      id = R.id.buttonProceed;
      MaterialButton buttonProceed = ViewBindings.findChildViewById(rootView, id);
      if (buttonProceed == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.imageViewTitle;
      ImageView imageViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTitle == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // For example, if only the recycler view were missing, the five lookups before it succeed
      // and the message names R.id.recyclerView.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textViewCopyrightInfo;
      TextView textViewCopyrightInfo = ViewBindings.findChildViewById(rootView, id);
      if (textViewCopyrightInfo == null) {
        break missingId;
      }

      id = R.id.textViewSummary;
      TextView textViewSummary = ViewBindings.findChildViewById(rootView, id);
      if (textViewSummary == null) {
        break missingId;
      }

      // Casting assumes the layout's root is a ConstraintLayout.
      return new FirstLaunchBinding((ConstraintLayout) rootView, buttonExit, buttonProceed, cardView,
          imageViewTitle, progressBar, recyclerView, textViewCopyrightInfo, textViewSummary);
    }
    // getResourceName maps the stored id to its full name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
