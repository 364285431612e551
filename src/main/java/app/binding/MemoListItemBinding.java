/*
 * Binds the memo list row: a LinearLayout root with a material card, a checkbox, a shortcut icon,
 * a form container, four text views and an included button bar. bind looks each child up in a
 * fixed order and leaves the labeled block at the first miss, reporting that id in a
 * NullPointerException. The included bar is the one child not exposed as a raw view. It is found
 * as a plain View and wrapped in its own ButtonBarBinding, so callers reach its widgets through
 * includeButtonBar.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * A view binding class for the layout "list_item_memo.xml".
 */
public final class MemoListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView imageViewShortcut;

  /**
   * Nested binding for the included layout, built in bind from the view carrying
   * R.id.includeButtonBar.
   */
  @NonNull
  public final ButtonBarBinding includeButtonBar;

  /**
   * Same view as rootView; bind fills it by casting the root.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout linearLayoutForm;

  @NonNull
  public final TextView textViewExpendedContents;

  @NonNull
  public final TextView textViewFolderName;

  @NonNull
  public final TextView textViewListViewMemoContents;

  @NonNull
  public final TextView textViewListViewMemoDate;

  private MemoListItemBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView card,
      @NonNull CheckBox checkBox, @NonNull ImageView imageViewShortcut,
      @NonNull ButtonBarBinding includeButtonBar, @NonNull LinearLayout linearLayout,
      @NonNull LinearLayout linearLayoutForm, @NonNull TextView textViewExpendedContents,
      @NonNull TextView textViewFolderName, @NonNull TextView textViewListViewMemoContents,
      @NonNull TextView textViewListViewMemoDate) {
    this.rootView = rootView;
    this.card = card;
    this.checkBox = checkBox;
    this.imageViewShortcut = imageViewShortcut;
    this.includeButtonBar = includeButtonBar;
    this.linearLayout = linearLayout;
    this.linearLayoutForm = linearLayoutForm;
    this.textViewExpendedContents = textViewExpendedContents;
    this.textViewFolderName = textViewFolderName;
    this.textViewListViewMemoContents = textViewListViewMemoContents;
    this.textViewListViewMemoDate = textViewListViewMemoDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root its layout params without attaching it; attachment happens only
    // when requested and then requires a non-null parent.
    View root = inflater.inflate(R.layout.list_item_memo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemoListItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Order: card, checkBox, imageViewShortcut, includeButtonBar, linearLayoutForm,
    // textViewExpendedContents, textViewFolderName, textViewListViewMemoContents,
    // textViewListViewMemoDate; if both the checkbox and the folder name are absent, only checkBox
    // is named.
    missingId: {
      id = R.id.card;
      MaterialCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.imageViewShortcut;
      ImageView imageViewShortcut = ViewBindings.findChildViewById(rootView, id);
      if (imageViewShortcut == null) {
        break missingId;
      }

      id = R.id.includeButtonBar;
      // Fetched as a plain View, so no class check applies to the include's root here; the null
      // check still runs before the nested bind.
      View includeButtonBar = ViewBindings.findChildViewById(rootView, id);
      if (includeButtonBar == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so any exception from ButtonBarBinding.bind propagates
      // directly and is not reported through this method's missingId message.
      ButtonBarBinding binding_includeButtonBar = ButtonBarBinding.bind(includeButtonBar);

      // Placed after the include, so a ViewGroup root of another class whose earlier children are
      // all present fails here with ClassCastException.
      LinearLayout linearLayout = (LinearLayout) rootView;

      id = R.id.linearLayoutForm;
      LinearLayout linearLayoutForm = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutForm == null) {
        break missingId;
      }

      id = R.id.textViewExpendedContents;
      TextView textViewExpendedContents = ViewBindings.findChildViewById(rootView, id);
      if (textViewExpendedContents == null) {
        break missingId;
      }

      id = R.id.textViewFolderName;
      TextView textViewFolderName = ViewBindings.findChildViewById(rootView, id);
      if (textViewFolderName == null) {
        break missingId;
      }

      id = R.id.textViewListViewMemoContents;
      TextView textViewListViewMemoContents = ViewBindings.findChildViewById(rootView, id);
      if (textViewListViewMemoContents == null) {
        break missingId;
      }

      id = R.id.textViewListViewMemoDate;
      TextView textViewListViewMemoDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewListViewMemoDate == null) {
        break missingId;
      }

      // rootView is cast again here; both casts refer to the same object.
      return new MemoListItemBinding((LinearLayout) rootView, card, checkBox, imageViewShortcut,
          binding_includeButtonBar, linearLayout, linearLayoutForm, textViewExpendedContents,
          textViewFolderName, textViewListViewMemoContents, textViewListViewMemoDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
