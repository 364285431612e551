/*
 * Declares the data-binding base for the editable notification item row. It holds six view fields
 * set at construction, plus label, count and position variables that a concrete subclass fills
 * through the abstract setters. Both inflate overloads go through ViewDataBinding.inflateInternal
 * with the item layout; the three-argument overload uses the default binding component.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import my.Frank.R;

/**
 * Abstract, so instances come from inflateInternal, whose ViewDataBinding result is cast to this
 * type.
 */
public abstract class ItemNotificationForEditBinding extends ViewDataBinding {
  /**
   * Protected and never written in this class; the subclass's setLabel, setCount and setPosition
   * implementations store values here.
   */
  protected String label;

  protected Integer count;

  protected Integer position;

  public final ImageView dummyForCalHeight;

  public final TextView hiddenViewMethod;

  public final TextView hiddenViewTime;

  public final ImageView actionIcon;

  public final TextView timeText;

  public final View dividerView;

  protected ItemNotificationForEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView dummyForCalHeight, TextView hiddenViewMethod, TextView hiddenViewTime,
      ImageView actionIcon, TextView timeText, View dividerView) {
    // The binding component, root view and local field count go unchanged to ViewDataBinding
    // before the view fields are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.dummyForCalHeight = dummyForCalHeight;
    this.hiddenViewMethod = hiddenViewMethod;
    this.hiddenViewTime = hiddenViewTime;
    this.actionIcon = actionIcon;
    this.timeText = timeText;
    this.dividerView = dividerView;
  }

  /**
   * Passes the default binding component; use the four-argument overload to supply another.
   */
  public static ItemNotificationForEditBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  public static ItemNotificationForEditBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // The cast holds only if the layout resolves to a binding class that extends this one.
    return (ItemNotificationForEditBinding) ViewDataBinding.inflateInternal(inflater,
      my.Frank.R.layout.item_notification_for_edit, root, attachToRoot, component);
  }

  public abstract void setCount(Integer count);

  public abstract void setPosition(Integer position);

  public abstract void setLabel(String label);
}
