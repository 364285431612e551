/*
 * Binds the search_material layout. bind collects ten required views by id, covering a search bar
 * card, keyword field, category spinner and tabs, and a CustomViewPager, and keeps them with the
 * LinearLayout root. Views are looked up in field order, and the first one missing makes bind
 * throw NullPointerException carrying that id's resource name. inflate creates the tree without
 * attaching and, when asked, adds it to the parent afterwards, so bind receives the layout's own
 * root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import my.Frank.R;
import my.frank.pager.CustomViewPager;

public final class SearchMaterialBinding implements ViewBinding {
  /**
   * Reached through getRoot as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardViewSearchBar;

  @NonNull
  public final EditText editTextKeyword;

  @NonNull
  public final FrameLayout frameLayoutFormOfCategoryTab;

  /**
   * The name matches its layout id, R.id.frameLayoutFromOfSearchBar, exactly as spelled; both must
   * change together.
   */
  @NonNull
  public final FrameLayout frameLayoutFromOfSearchBar;

  @NonNull
  public final ImageView imageViewRemoveKeyword;

  @NonNull
  public final ImageView imageViewSearch;

  @NonNull
  public final ImageView imageViewVoice;

  @NonNull
  public final Spinner spinnerSearchCategory;

  @NonNull
  public final TabLayout tabLayoutCategory;

  /**
   * The pager is the app's CustomViewPager class, so the view at this id must be that class or a
   * subclass.
   */
  @NonNull
  public final CustomViewPager viewPagerItemList;

  private SearchMaterialBinding(@NonNull LinearLayout rootView, @NonNull CardView cardViewSearchBar,
      @NonNull EditText editTextKeyword, @NonNull FrameLayout frameLayoutFormOfCategoryTab,
      @NonNull FrameLayout frameLayoutFromOfSearchBar, @NonNull ImageView imageViewRemoveKeyword,
      @NonNull ImageView imageViewSearch, @NonNull ImageView imageViewVoice,
      @NonNull Spinner spinnerSearchCategory, @NonNull TabLayout tabLayoutCategory,
      @NonNull CustomViewPager viewPagerItemList) {
    this.rootView = rootView;
    this.cardViewSearchBar = cardViewSearchBar;
    this.editTextKeyword = editTextKeyword;
    this.frameLayoutFormOfCategoryTab = frameLayoutFormOfCategoryTab;
    this.frameLayoutFromOfSearchBar = frameLayoutFromOfSearchBar;
    this.imageViewRemoveKeyword = imageViewRemoveKeyword;
    this.imageViewSearch = imageViewSearch;
    this.imageViewVoice = imageViewVoice;
    this.spinnerSearchCategory = spinnerSearchCategory;
    this.tabLayoutCategory = tabLayoutCategory;
    this.viewPagerItemList = viewPagerItemList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the returned view the new root rather than the parent; the parent still supplies
    // layout params.
    View root = inflater.inflate(R.layout.search_material, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchMaterialBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.cardViewSearchBar;
      // Searches the children of rootView and their descendants, not rootView itself, and returns
      // null if no view has the id.
      CardView cardViewSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (cardViewSearchBar == null) {
        // Breaking out skips construction with id still holding the failed id.
        break missingId;
      }

      id = R.id.editTextKeyword;
      EditText editTextKeyword = ViewBindings.findChildViewById(rootView, id);
      if (editTextKeyword == null) {
        break missingId;
      }

      id = R.id.frameLayoutFormOfCategoryTab;
      FrameLayout frameLayoutFormOfCategoryTab = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutFormOfCategoryTab == null) {
        break missingId;
      }

      id = R.id.frameLayoutFromOfSearchBar;
      FrameLayout frameLayoutFromOfSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutFromOfSearchBar == null) {
        break missingId;
      }

      id = R.id.imageViewRemoveKeyword;
      ImageView imageViewRemoveKeyword = ViewBindings.findChildViewById(rootView, id);
      if (imageViewRemoveKeyword == null) {
        break missingId;
      }

      id = R.id.imageViewSearch;
      ImageView imageViewSearch = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSearch == null) {
        break missingId;
      }

      // For example, if only the voice image were absent, six lookups succeed first and the
      // exception names R.id.imageViewVoice.
      id = R.id.imageViewVoice;
      ImageView imageViewVoice = ViewBindings.findChildViewById(rootView, id);
      if (imageViewVoice == null) {
        break missingId;
      }

      id = R.id.spinnerSearchCategory;
      Spinner spinnerSearchCategory = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSearchCategory == null) {
        break missingId;
      }

      id = R.id.tabLayoutCategory;
      TabLayout tabLayoutCategory = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutCategory == null) {
        break missingId;
      }

      id = R.id.viewPagerItemList;
      // A view at this id that is not a CustomViewPager throws ClassCastException here instead of
      // being reported as missing.
      CustomViewPager viewPagerItemList = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerItemList == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new SearchMaterialBinding((LinearLayout) rootView, cardViewSearchBar, editTextKeyword,
          frameLayoutFormOfCategoryTab, frameLayoutFromOfSearchBar, imageViewRemoveKeyword,
          imageViewSearch, imageViewVoice, spinnerSearchCategory, tabLayoutCategory,
          viewPagerItemList);
    }
    // getResourceName converts the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
