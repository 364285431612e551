/*
 * Binds one event row of a day list, holding typed references to two check boxes, a location icon,
 * a nested collapsible ConstraintLayout, six text views and a colour view. inflate produces the
 * row detached, attaches it only on request, and passes it to bind. bind checks the children in
 * declaration order and stops at the first one that is absent. The root ConstraintLayout is
 * exposed twice, through getRoot and as rootLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class DayListEventBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final CheckBox checkBox;

  public final CheckBox checkBoxExpand;

  public final ImageView imageViewLocation;

  /**
   * A nested ConstraintLayout found by id; it is a different object from the root.
   */
  public final ConstraintLayout layoutCollapse;

  /**
   * The same object as rootView, set by cast in bind.
   */
  public final ConstraintLayout rootLayout;

  /**
   * bind requires both the plain and the Expand copies of title, summary and priority, so the
   * layout must carry all six ids.
   */
  public final TextView textViewExpandPriority;

  public final TextView textViewExpandSummary;

  public final TextView textViewExpandTitle;

  public final TextView textViewPriority;

  public final TextView textViewSummary;

  public final TextView textViewTitle;

  public final View viewEventColor;

  private DayListEventBinding(final ConstraintLayout rootView, final CheckBox checkBox,
      final CheckBox checkBoxExpand, final ImageView imageViewLocation,
      final ConstraintLayout layoutCollapse, final ConstraintLayout rootLayout,
      final TextView textViewExpandPriority, final TextView textViewExpandSummary,
      final TextView textViewExpandTitle, final TextView textViewPriority,
      final TextView textViewSummary, final TextView textViewTitle, final View viewEventColor) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.checkBoxExpand = checkBoxExpand;
    this.imageViewLocation = imageViewLocation;
    this.layoutCollapse = layoutCollapse;
    this.rootLayout = rootLayout;
    this.textViewExpandPriority = textViewExpandPriority;
    this.textViewExpandSummary = textViewExpandSummary;
    this.textViewExpandTitle = textViewExpandTitle;
    this.textViewPriority = textViewPriority;
    this.textViewSummary = textViewSummary;
    this.textViewTitle = textViewTitle;
    this.viewEventColor = viewEventColor;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static DayListEventBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Inflating with attachToParent false makes the inflater return the row itself, which bind
    // needs; passing true there would return the parent instead.
    final View root = inflater.inflate(R.layout.item_day_list_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DayListEventBinding bind(final View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Example: if only viewEventColor, the last lookup, is missing, ten children resolve first,
    // and id holds viewEventColor's id when the break fires.
    missingId: {
      id = R.id.checkBox;
      final CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.checkBoxExpand;
      final CheckBox checkBoxExpand = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxExpand == null) {
        break missingId;
      }

      id = R.id.imageViewLocation;
      final ImageView imageViewLocation = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLocation == null) {
        break missingId;
      }

      id = R.id.layoutCollapse;
      final ConstraintLayout layoutCollapse = ViewBindings.findChildViewById(rootView, id);
      if (layoutCollapse == null) {
        break missingId;
      }

      // The root is reused without a lookup because findChildViewById looks only beneath the root.
      // The cast runs before the text view lookups, so a root that is not a ConstraintLayout
      // throws ClassCastException before any later missing child can be reported.
      final ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.textViewExpandPriority;
      final TextView textViewExpandPriority = ViewBindings.findChildViewById(rootView, id);
      if (textViewExpandPriority == null) {
        break missingId;
      }

      id = R.id.textViewExpandSummary;
      final TextView textViewExpandSummary = ViewBindings.findChildViewById(rootView, id);
      if (textViewExpandSummary == null) {
        break missingId;
      }

      id = R.id.textViewExpandTitle;
      final TextView textViewExpandTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewExpandTitle == null) {
        break missingId;
      }

      id = R.id.textViewPriority;
      final TextView textViewPriority = ViewBindings.findChildViewById(rootView, id);
      if (textViewPriority == null) {
        break missingId;
      }

      id = R.id.textViewSummary;
      final TextView textViewSummary = ViewBindings.findChildViewById(rootView, id);
      if (textViewSummary == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      final TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.viewEventColor;
      final View viewEventColor = ViewBindings.findChildViewById(rootView, id);
      if (viewEventColor == null) {
        break missingId;
      }

      return new DayListEventBinding((ConstraintLayout) rootView, checkBox, checkBoxExpand,
          imageViewLocation, layoutCollapse, rootLayout, textViewExpandPriority,
          textViewExpandSummary, textViewExpandTitle, textViewPriority, textViewSummary, textViewTitle,
          viewEventColor);
    }
    // A missing child surfaces as a NullPointerException carrying the resource name, not the bare
    // numeric id.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
