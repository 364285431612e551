/*
 * Holds typed references into a list layout made of a RecyclerView, a SwitchCompat and three plain
 * Views. inflate turns the layout into a detached view tree, attaching it only on request, and
 * passes the root to bind. bind resolves the five children in declaration order, casts the root to
 * ConstraintLayout and stores everything in final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class CalendarColorListBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView recyclerView;

  public final SwitchCompat switchUseGoogleCalendarColor;

  /**
   * bind requires both this view and viewSplitTopForPortrait, so every configuration variant of
   * the layout this binding reads must contain both ids.
   */
  public final View viewSplitLeftForLandscape;

  public final View viewSplitTopForPortrait;

  public final View viewTopOfRecyclerView;

  private CalendarColorListBinding(final ConstraintLayout rootView,
      final RecyclerView recyclerView, final SwitchCompat switchUseGoogleCalendarColor,
      final View viewSplitLeftForLandscape, final View viewSplitTopForPortrait,
      final View viewTopOfRecyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.switchUseGoogleCalendarColor = switchUseGoogleCalendarColor;
    this.viewSplitLeftForLandscape = viewSplitLeftForLandscape;
    this.viewSplitTopForPortrait = viewSplitTopForPortrait;
    this.viewTopOfRecyclerView = viewTopOfRecyclerView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CalendarColorListBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // The root is created detached so that bind receives the layout's root. When attachToParent is
    // true the caller's parent must be non-null, because addView is called on it directly.
    final View root = inflater.inflate(R.layout.list_layout_show_calendar_and_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CalendarColorListBinding bind(final View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // If the switch is absent, the RecyclerView lookup has already succeeded and id holds the
    // switch's id at the break. The thrown message then carries the switch's resource name rather
    // than the list's.
    missingId: {
      id = R.id.recyclerView;
      final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.switchUseGoogleCalendarColor;
      final SwitchCompat switchUseGoogleCalendarColor = ViewBindings.findChildViewById(rootView, id);
      if (switchUseGoogleCalendarColor == null) {
        break missingId;
      }

      id = R.id.viewSplitLeftForLandscape;
      final View viewSplitLeftForLandscape = ViewBindings.findChildViewById(rootView, id);
      if (viewSplitLeftForLandscape == null) {
        break missingId;
      }

      id = R.id.viewSplitTopForPortrait;
      final View viewSplitTopForPortrait = ViewBindings.findChildViewById(rootView, id);
      if (viewSplitTopForPortrait == null) {
        break missingId;
      }

      id = R.id.viewTopOfRecyclerView;
      final View viewTopOfRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (viewTopOfRecyclerView == null) {
        break missingId;
      }

      return new CalendarColorListBinding((ConstraintLayout) rootView, recyclerView,
          switchUseGoogleCalendarColor, viewSplitLeftForLandscape, viewSplitTopForPortrait,
          viewTopOfRecyclerView);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
