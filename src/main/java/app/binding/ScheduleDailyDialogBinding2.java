/*
 * Binds the second schedule daily dialog layout, a RelativeLayout root holding one ViewPager2.
 * inflate creates the tree and hands it to bind, which requires the pager and throws if it is
 * missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import my.Frank.R;

public final class ScheduleDailyDialogBinding2 implements ViewBinding {
  private final RelativeLayout rootView;

  public final ViewPager2 viewPager;

  private ScheduleDailyDialogBinding2(RelativeLayout rootView, ViewPager2 viewPager) {
    this.rootView = rootView;
    this.viewPager = viewPager;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ScheduleDailyDialogBinding2 inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ScheduleDailyDialogBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Uses the fully qualified R, which is the same class as the imported R.
    View root = inflater.inflate(my.Frank.R.layout.schedule_daily_dialog2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The pager is looked up under id viewPager2 but exposed as the field viewPager.
   */
  public static ScheduleDailyDialogBinding2 bind(View rootView) {
    int id;
    missingId: {
      id = R.id.viewPager2;
      ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Succeeds only when the root is a RelativeLayout; any other root type fails the cast.
      return new ScheduleDailyDialogBinding2((RelativeLayout) rootView, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
