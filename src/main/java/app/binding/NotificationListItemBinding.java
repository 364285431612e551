/*
 * Binds one notification list item. Its ConstraintLayout root holds a MaterialCardView form, a
 * CardView for the priority, description and location icons, two inner ConstraintLayouts,
 * priority, summary and title texts, and a plain View for the event colour. inflate creates the
 * tree from the layout and calls bind, which checks ten child ids in a fixed order. The first id
 * not found ends the checks, and a NullPointerException names its resource. If all are present,
 * the binding is built once and its fields never change.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

/**
 * ViewBinding for res/layout/notification_list_item.xml
 */
public final class NotificationListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * MaterialCardView extends CardView, so this field offers the card API plus the Material
   * additions such as stroke settings.
   */
  @NonNull
  public final MaterialCardView form;

  /**
   * Typed as the androidx CardView, unlike the form card's MaterialCardView type.
   */
  @NonNull
  public final CardView priorityCard;

  @NonNull
  public final ImageView descriptionIcon;

  @NonNull
  public final ImageView locationIcon;

  @NonNull
  public final ConstraintLayout formLayout;

  @NonNull
  public final ConstraintLayout priorityAndTitleLayout;

  @NonNull
  public final TextView priorityText;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView titleText;

  /**
   * A bare View found by viewEventColor; no widget-specific methods are available on it without a
   * cast.
   */
  @NonNull
  public final View eventColor;

  private NotificationListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView form, @NonNull CardView priorityCard,
      @NonNull ImageView descriptionIcon, @NonNull ImageView locationIcon,
      @NonNull ConstraintLayout formLayout, @NonNull ConstraintLayout priorityAndTitleLayout,
      @NonNull TextView priorityText, @NonNull TextView summaryText, @NonNull TextView titleText,
      @NonNull View eventColor) {
    this.rootView = rootView;
    this.form = form;
    this.priorityCard = priorityCard;
    this.descriptionIcon = descriptionIcon;
    this.locationIcon = locationIcon;
    this.formLayout = formLayout;
    this.priorityAndTitleLayout = priorityAndTitleLayout;
    this.priorityText = priorityText;
    this.summaryText = summaryText;
    this.titleText = titleText;
    this.eventColor = eventColor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false and the parent only supplies layout params. addView below
    // attaches the root when attachToParent is true, and that flag combined with a null parent
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.notification_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationListItemBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id first, so after a break the exception reports the exact view. For
    // example, with cardViewForm and cardViewPriority present but imageViewDescription absent, the
    // message names imageViewDescription and no later id is checked.
    missingId: {
      id = R.id.cardViewForm;
      MaterialCardView form = ViewBindings.findChildViewById(rootView, id);
      if (form == null) {
        break missingId;
      }

      id = R.id.cardViewPriority;
      CardView priorityCard = ViewBindings.findChildViewById(rootView, id);
      if (priorityCard == null) {
        break missingId;
      }

      id = R.id.imageViewDescription;
      ImageView descriptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (descriptionIcon == null) {
        break missingId;
      }

      id = R.id.imageViewLocation;
      ImageView locationIcon = ViewBindings.findChildViewById(rootView, id);
      if (locationIcon == null) {
        break missingId;
      }

      id = R.id.layoutForm;
      ConstraintLayout formLayout = ViewBindings.findChildViewById(rootView, id);
      if (formLayout == null) {
        break missingId;
      }

      id = R.id.layoutPriorityAndTitle;
      ConstraintLayout priorityAndTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (priorityAndTitleLayout == null) {
        break missingId;
      }

      id = R.id.textViewPriority;
      TextView priorityText = ViewBindings.findChildViewById(rootView, id);
      if (priorityText == null) {
        break missingId;
      }

      id = R.id.textViewSummary;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.viewEventColor;
      View eventColor = ViewBindings.findChildViewById(rootView, id);
      if (eventColor == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; a root that is not a ConstraintLayout then
      // fails the cast with ClassCastException.
      return new NotificationListItemBinding((ConstraintLayout) rootView, form, priorityCard,
          descriptionIcon, locationIcon, formLayout, priorityAndTitleLayout, priorityText,
          summaryText, titleText, eventColor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
