package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import my.Frank.R;

/**
 * Data-binding base for item_notification_for_edit. The text, count and position variables sit in
 * the protected fields and are set only through the abstract setters. count and position are
 * boxed, so they may be null.
 */
public abstract class ItemNotificationForEditBinding extends ViewDataBinding {
  protected String mText;

  protected Integer mCount;

  protected Integer mPosition;

  public final ImageView actionIcon;

  public final TextView label;

  public final TextView title1;

  public final ImageView secondaryIcon;

  public final TextView title2;

  public final View view4;

  protected ItemNotificationForEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView actionIcon, TextView label, TextView title1, ImageView secondaryIcon,
      TextView title2, View view4) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionIcon = actionIcon;
    this.label = label;
    this.title1 = title1;
    this.secondaryIcon = secondaryIcon;
    this.title2 = title2;
    this.view4 = view4;
  }

  /**
   * Passes no binding component; use the four-argument overload to supply one.
   */
  public static ItemNotificationForEditBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    androidx.databinding.f_2.d();
    return inflate(inflater, root, attachToRoot, null);
  }

  public static ItemNotificationForEditBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // The cast holds only if that layout's generated binding is this class.
    return (ItemNotificationForEditBinding) ViewDataBinding.inflateInternal(inflater,
      my.Frank.R.layout.item_notification_for_edit, root, attachToRoot, component);
  }

  public abstract void setCount(Integer count);

  public abstract void setPosition(Integer position);

  public abstract void setText(String text);
}
