/*
 * Binds the simple dialog layout that has a progress bar, with a ConstraintLayout root holding a
 * loading progress bar and a message text view. inflate builds the tree from that layout and
 * passes it to bind, which checks the progress bar first and then the message. A returned binding
 * holds both views; otherwise bind throws with the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

public final class SimpleDialogFormBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ProgressBar progressBar;

  public final TextView messageText;

  private SimpleDialogFormBinding(ConstraintLayout rootView, ProgressBar progressBar,
      TextView messageText) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.messageText = messageText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SimpleDialogFormBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SimpleDialogFormBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout resource is named for a progress-bar variant, while this class name omits that.
    View root = inflater.inflate(my.Frank.R.layout.simple_dialog_form_with_progress_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SimpleDialogFormBinding bind(View rootView) {
    int id;
    missingId: {
      // The field is named progressBar but is looked up by id progressBarLoading; likewise
      // messageText comes from textViewMessage.
      id = R.id.progressBarLoading;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textViewMessage;
      TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // Reached only after both lookups succeed, with the root cast to ConstraintLayout.
      return new SimpleDialogFormBinding((ConstraintLayout) rootView, progressBar, messageText);
    }
    // Reports only the first missing id: with both views absent, the message names
    // progressBarLoading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
