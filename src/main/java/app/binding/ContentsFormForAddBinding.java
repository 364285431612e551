/*
 * Abstract data binding for the contents form layout. It holds the input field, six images, the
 * constraint layout root, a divider and a spacer, along with three bindable values for icon, title
 * and selected state. Subclasses pass the views in through the constructor and implement the three
 * setters. AddValueBindingImpl is one caller: it sets a string, a drawable and TRUE before
 * executing this binding.
 */
package app.binding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ContentsFormForAddBinding extends ViewDataBinding {
  @NonNull
  public final EditText editTextInput;

  @NonNull
  public final ImageView imageViewLeft;

  @NonNull
  public final ImageView imageViewRight;

  @NonNull
  public final ImageView imageViewTop;

  @NonNull
  public final ImageView imageViewBottom;

  @NonNull
  public final ImageView imageViewStart;

  @NonNull
  public final ImageView imageViewEnd;

  @NonNull
  public final ConstraintLayout constraintLayoutRoot;

  @NonNull
  public final View viewDivider;

  @NonNull
  public final View viewSpacer;

  /**
   * Protected so subclass setters can store each value and read it back when binding the views.
   */
  @Bindable
  protected Drawable mIcon;

  @Bindable
  protected String mTitle;

  /**
   * A Boolean object rather than a primitive, so null is a third possible state beside true and
   * false.
   */
  @Bindable
  protected Boolean mSelected;

  protected ContentsFormForAddBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText editTextInput, ImageView imageViewLeft, ImageView imageViewRight,
      ImageView imageViewTop, ImageView imageViewBottom, ImageView imageViewStart,
      ImageView imageViewEnd, ConstraintLayout constraintLayoutRoot, View viewDivider,
      View viewSpacer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editTextInput = editTextInput;
    this.imageViewLeft = imageViewLeft;
    this.imageViewRight = imageViewRight;
    this.imageViewTop = imageViewTop;
    this.imageViewBottom = imageViewBottom;
    this.imageViewStart = imageViewStart;
    this.imageViewEnd = imageViewEnd;
    this.constraintLayoutRoot = constraintLayoutRoot;
    this.viewDivider = viewDivider;
    this.viewSpacer = viewSpacer;
  }

  /**
   * All three setters take nullable values; how a new value reaches the views is left to the
   * subclass.
   */
  public abstract void setIcon(@Nullable Drawable icon);

  public abstract void setTitle(@Nullable String title);

  public abstract void setSelected(@Nullable Boolean selected);
}
