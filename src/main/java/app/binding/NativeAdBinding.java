/*
 * Binds the native ad layout and exposes its text, image, button, media and rating views plus the
 * NativeAdView root. inflate overloads all reach bind. bind looks up ten children by id in order,
 * takes the root itself as adView, then looks up the ad label. If every lookup succeeds it builds
 * the binding; otherwise it throws with the resource name of the first id not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

import my.Frank.R;

/**
 * The {@code ViewBinding} for the {@code R.layout.ad_unified} resource.
 */
public final class NativeAdBinding implements ViewBinding {

  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final TextView advertiser;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView body;

  @NonNull
  public final Button callToAction;

  @NonNull
  public final TextView headline;

  @NonNull
  public final MediaView media;

  @NonNull
  public final TextView price;

  @NonNull
  public final RatingBar stars;

  @NonNull
  public final TextView store;

  @NonNull
  public final ImageView storeIcon;

  /**
   * Same object as rootView: bind fills it by casting the root, not by a child lookup.
   */
  @NonNull
  public final NativeAdView adView;

  @NonNull
  public final TextView adLabel;

  private NativeAdBinding(@NonNull NativeAdView rootView, @NonNull TextView advertiser,
      @NonNull ImageView appIcon, @NonNull TextView body, @NonNull Button callToAction,
      @NonNull TextView headline, @NonNull MediaView media, @NonNull TextView price,
      @NonNull RatingBar stars, @NonNull TextView store, @NonNull ImageView storeIcon,
      @NonNull NativeAdView adView, @NonNull TextView adLabel) {
    this.rootView = rootView;
    this.advertiser = advertiser;
    this.appIcon = appIcon;
    this.body = body;
    this.callToAction = callToAction;
    this.headline = headline;
    this.media = media;
    this.price = price;
    this.stars = stars;
    this.store = store;
    this.storeIcon = storeIcon;
    this.adView = adView;
    this.adLabel = adLabel;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the ad view comes back detached, for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; if attachToParent is true the root is added below, so a null parent
    // then throws NullPointerException.
    View root = inflater.inflate(R.layout.ad_unified, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is reassigned before every lookup, so a break leaves it at the failing id. For example,
    // if ad_price is missing, the message names ad_price even though six earlier lookups
    // succeeded.
    missingId: {
      id = R.id.ad_advertiser;
      TextView advertiser = ViewBindings.findChildViewById(rootView, id);
      if (advertiser == null) {
        break missingId;
      }

      id = R.id.ad_app_icon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.ad_body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.ad_call_to_action;
      Button callToAction = ViewBindings.findChildViewById(rootView, id);
      if (callToAction == null) {
        break missingId;
      }

      id = R.id.ad_headline;
      TextView headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }

      id = R.id.ad_media;
      MediaView media = ViewBindings.findChildViewById(rootView, id);
      if (media == null) {
        break missingId;
      }

      id = R.id.ad_price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.ad_stars;
      RatingBar stars = ViewBindings.findChildViewById(rootView, id);
      if (stars == null) {
        break missingId;
      }

      id = R.id.ad_store;
      TextView store = ViewBindings.findChildViewById(rootView, id);
      if (store == null) {
        break missingId;
      }

      // The store icon's id follows a different naming pattern from the ad_ ids, but it is
      // required the same way.
      id = R.id.imageViewStoreIcon;
      ImageView storeIcon = ViewBindings.findChildViewById(rootView, id);
      if (storeIcon == null) {
        break missingId;
      }

      // Not a lookup, so it can never trigger the missing-id path. A root that is not a
      // NativeAdView throws ClassCastException here, before textViewAdLabel is checked.
      NativeAdView adView = (NativeAdView) rootView;

      id = R.id.textViewAdLabel;
      TextView adLabel = ViewBindings.findChildViewById(rootView, id);
      if (adLabel == null) {
        break missingId;
      }

      // rootView and adView are passed as the same cast root, so both fields refer to one view.
      return new NativeAdBinding((NativeAdView) rootView, advertiser, appIcon, body, callToAction,
          headline, media, price, stars, store, storeIcon, adView, adLabel);
    }
    // Reached only by a break. getResourceName renders the failing int id as its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
