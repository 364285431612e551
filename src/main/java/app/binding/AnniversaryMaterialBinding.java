/*
 * Binds anniversary_material, a FrameLayout root holding a RecyclerView and a no-data TextView.
 * inflate builds the layout, optionally adds it to a parent, and calls bind. bind finds both
 * children by id and throws NullPointerException that names the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * Binding for R.layout.anniversary_material, the anniversaries list of AnniversaryFragment: the
 * list and the text shown when it is empty.
 */
public final class AnniversaryMaterialBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textViewNoData;

  private AnniversaryMaterialBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TextView textViewNoData) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.textViewNoData = textViewNoData;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnniversaryMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false gives the root the parent's layout params while returning the
    // root itself, which bind needs.
    View root = inflater.inflate(R.layout.anniversary_material, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnniversaryMaterialBinding bind(@NonNull View rootView) {
    int id;
    // recyclerView is checked first, so if both views are absent only recyclerView is named.
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textViewNoData;
      TextView textViewNoData = ViewBindings.findChildViewById(rootView, id);
      if (textViewNoData == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here.
      return new AnniversaryMaterialBinding((FrameLayout) rootView, recyclerView, textViewNoData);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
