/*
 * Binds the value layout: a ConstraintLayout root with a RecyclerView, a declaration LinearLayout
 * and three texts for the declaration's contents, author and quote. inflate builds the tree and
 * hands it to bind, which looks up five ids in order and throws a NullPointerException naming the
 * first one missing. Otherwise bind returns a binding whose fields point at those views.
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

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * ViewBinding for res/layout/value.xml
 */
public final class ValueBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout declarationLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView declarationContents;

  /**
   * Found through the textViewDeclarationGreatManName id; the field name does not match the id.
   */
  @NonNull
  public final TextView declarationAuthor;

  @NonNull
  public final TextView declarationQuote;

  private ValueBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout declarationLayout, @NonNull RecyclerView recyclerView,
      @NonNull TextView declarationContents, @NonNull TextView declarationAuthor,
      @NonNull TextView declarationQuote) {
    this.rootView = rootView;
    this.declarationLayout = declarationLayout;
    this.recyclerView = recyclerView;
    this.declarationContents = declarationContents;
    this.declarationAuthor = declarationAuthor;
    this.declarationQuote = declarationQuote;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ValueBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false and attaching is left to addView below, which throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.value, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValueBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in a fixed order and each sets id first. If layoutDeclaration is found but
      // recyclerView is not, the exception names recyclerView and the three text ids are never
      // checked.
      id = R.id.layoutDeclaration;
      LinearLayout declarationLayout = ViewBindings.findChildViewById(rootView, id);
      if (declarationLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textViewDeclarationContents;
      TextView declarationContents = ViewBindings.findChildViewById(rootView, id);
      if (declarationContents == null) {
        break missingId;
      }

      id = R.id.textViewDeclarationGreatManName;
      TextView declarationAuthor = ViewBindings.findChildViewById(rootView, id);
      if (declarationAuthor == null) {
        break missingId;
      }

      id = R.id.textViewDeclarationQuote;
      TextView declarationQuote = ViewBindings.findChildViewById(rootView, id);
      if (declarationQuote == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the root is not a ConstraintLayout.
      return new ValueBinding((ConstraintLayout) rootView, declarationLayout, recyclerView,
          declarationContents, declarationAuthor, declarationQuote);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
