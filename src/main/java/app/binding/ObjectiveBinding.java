/*
 * Wraps a layout rooted at a ConstraintLayout that pairs a RecyclerView with a LinearLayout
 * holding three text views. inflate creates the tree from R.layout.objective and passes it to
 * bind, which resolves the five children in a fixed order. The first child not found stops the
 * process with a NullPointerException that names its id, so every public field of a returned
 * instance is non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import my.Frank.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Fields are final and set once by the private constructor, so a holder points at the same views
 * for its whole lifetime.
 */
public final class ObjectiveBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout purposeDeclarationLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView purposeDeclarationContents;

  @NonNull
  public final TextView purposeDeclarationGreatManName;

  @NonNull
  public final TextView purposeDeclarationQuote;

  private ObjectiveBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout purposeDeclarationLayout, @NonNull RecyclerView recyclerView,
      @NonNull TextView purposeDeclarationContents,
      @NonNull TextView purposeDeclarationGreatManName, @NonNull TextView purposeDeclarationQuote) {
    this.rootView = rootView;
    this.purposeDeclarationLayout = purposeDeclarationLayout;
    this.recyclerView = recyclerView;
    this.purposeDeclarationContents = purposeDeclarationContents;
    this.purposeDeclarationGreatManName = purposeDeclarationGreatManName;
    this.purposeDeclarationQuote = purposeDeclarationQuote;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ObjectiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params here; attachToRoot false keeps the returned
    // view as the layout root instead of the parent.
    View root = inflater.inflate(R.layout.objective, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, in which case the caller must supply a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ObjectiveBinding bind(@NonNull View rootView) {
    // id holds the last required view looked up; it is reported when that view is missing.
    int id;
    // Lookups run in declaration order and the block exits at the first failure. If
    // linearLayoutPurposeDeclaration is present but both recyclerView and
    // textViewPurposeDeclarationQuote are missing, the message names recyclerView only.
    missingId: {
      id = R.id.linearLayoutPurposeDeclaration;
      LinearLayout purposeDeclarationLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (purposeDeclarationLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textViewPurposeDeclarationContents;
      TextView purposeDeclarationContents = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (purposeDeclarationContents == null) {
        break missingId;
      }

      id = R.id.textViewPurposeDeclarationGreatManName;
      TextView purposeDeclarationGreatManName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (purposeDeclarationGreatManName == null) {
        break missingId;
      }

      id = R.id.textViewPurposeDeclarationQuote;
      TextView purposeDeclarationQuote = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (purposeDeclarationQuote == null) {
        break missingId;
      }

      // The root cast comes last, after all five lookups have succeeded.
      return new ObjectiveBinding((ConstraintLayout) rootView, purposeDeclarationLayout,
          recyclerView, purposeDeclarationContents, purposeDeclarationGreatManName,
          purposeDeclarationQuote);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
