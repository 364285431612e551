/*
 * Binds a search-result layout whose root is a FrameLayout holding a MyKmRecyclerView and a text
 * view for the no-result case. inflate creates it from R.layout.search_result_view and calls bind,
 * which requires both children and throws, naming whichever is missing first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import my.Frank.R;
import my.widget.myKmRecyclerView.MyKmRecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchResultViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MyKmRecyclerView recyclerView;

  /**
   * This is the same object as the root: bind assigns the cast root here, so getRoot() and this
   * field are interchangeable.
   */
  @NonNull
  public final FrameLayout searchResultContainer;

  @NonNull
  public final TextView noSearchResultText;

  private SearchResultViewBinding(@NonNull FrameLayout rootView,
      @NonNull MyKmRecyclerView recyclerView, @NonNull FrameLayout searchResultContainer,
      @NonNull TextView noSearchResultText) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.searchResultContainer = searchResultContainer;
    this.noSearchResultText = noSearchResultText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that root is the FrameLayout bind expects rather than the
    // parent.
    View root = inflater.inflate(R.layout.search_result_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultViewBinding bind(@NonNull View rootView) {
    // id holds the last required view looked up; it is reported when that view is missing.
    int id;
    missingId: {
      id = R.id.recyclerView;
      // The cast throws ClassCastException if the view under recyclerView is not a MyKmRecyclerView.
      MyKmRecyclerView recyclerView = (MyKmRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast sits between the two lookups, so a root that is not a FrameLayout fails with
      // ClassCastException before textViewNoSearchResult is ever checked.
      FrameLayout searchResultContainer = (FrameLayout) rootView;

      id = R.id.textViewNoSearchResult;
      TextView noSearchResultText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noSearchResultText == null) {
        break missingId;
      }

      return new SearchResultViewBinding((FrameLayout) rootView, recyclerView,
          searchResultContainer, noSearchResultText);
    }
    // Reached only through a break, with id still holding recyclerView or textViewNoSearchResult,
    // whichever lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
