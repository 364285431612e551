/*
 * Wraps the inflated native ad layout and exposes its ad choices container, text fields,
 * call-to-action button, icon and media views. Both inflate overloads end in bind, which looks up
 * each child in a fixed order and stops at the first one that is absent. The root view doubles as
 * the ad layout field, so getRoot and nativeAdLayout return the same object. The ad views' types
 * come from the imported ad library's MediaView and NativeAdLayout classes.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import my.Frank.R;

public final class AudienceNetworkNativeAdBinding implements ViewBinding {
  @NonNull
  private final NativeAdLayout rootView;

  @NonNull
  public final LinearLayout adChoicesContainer;

  @NonNull
  public final TextView nativeAdBody;

  @NonNull
  public final Button nativeAdCallToAction;

  /**
   * Not a child lookup: bind fills this with the root itself, so it is the same object as
   * rootView.
   */
  @NonNull
  public final NativeAdLayout nativeAdLayout;

  @NonNull
  public final MediaView nativeAdIcon;

  @NonNull
  public final MediaView nativeAdMedia;

  @NonNull
  public final TextView nativeAdSocialContext;

  @NonNull
  public final TextView nativeAdSponsoredLabel;

  @NonNull
  public final TextView nativeAdTitle;

  private AudienceNetworkNativeAdBinding(@NonNull NativeAdLayout rootView,
      @NonNull LinearLayout adChoicesContainer, @NonNull TextView nativeAdBody,
      @NonNull Button nativeAdCallToAction, @NonNull NativeAdLayout nativeAdLayout,
      @NonNull MediaView nativeAdIcon, @NonNull MediaView nativeAdMedia,
      @NonNull TextView nativeAdSocialContext, @NonNull TextView nativeAdSponsoredLabel,
      @NonNull TextView nativeAdTitle) {
    this.rootView = rootView;
    this.adChoicesContainer = adChoicesContainer;
    this.nativeAdBody = nativeAdBody;
    this.nativeAdCallToAction = nativeAdCallToAction;
    this.nativeAdLayout = nativeAdLayout;
    this.nativeAdIcon = nativeAdIcon;
    this.nativeAdMedia = nativeAdMedia;
    this.nativeAdSocialContext = nativeAdSocialContext;
    this.nativeAdSponsoredLabel = nativeAdSponsoredLabel;
    this.nativeAdTitle = nativeAdTitle;
  }

  @Override
  @NonNull
  public NativeAdLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudienceNetworkNativeAdBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root carries no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudienceNetworkNativeAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately with addView, so the method returns the inflated root and not
    // the parent; a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.audience_network_native_ads_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudienceNetworkNativeAdBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below.
    int id;
    missingId: {
      // Lookups run in the order of the fields; the first one that returns null exits the block
      // with id naming that view, and later children are not checked.
      id = R.id.ad_choices_container;
      LinearLayout adChoicesContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (adChoicesContainer == null) {
        break missingId;
      }

      id = R.id.native_ad_body;
      TextView nativeAdBody = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nativeAdBody == null) {
        break missingId;
      }

      id = R.id.native_ad_call_to_action;
      Button nativeAdCallToAction = (Button) ViewBindings.findChildViewById(rootView, id);
      if (nativeAdCallToAction == null) {
        break missingId;
      }

      // The root is cast here, after three lookups but before the icon lookup, so a root that is
      // not a NativeAdLayout throws ClassCastException even if later children are missing; if an
      // earlier child is missing, the missing-view error wins.
      NativeAdLayout nativeAdLayout = (NativeAdLayout) rootView;

      id = R.id.native_ad_icon;
      // Both the icon and the media are MediaView instances, told apart only by their ids.
      MediaView nativeAdIcon = (MediaView) ViewBindings.findChildViewById(rootView, id);
      if (nativeAdIcon == null) {
        break missingId;
      }

      id = R.id.native_ad_media;
      MediaView nativeAdMedia = (MediaView) ViewBindings.findChildViewById(rootView, id);
      if (nativeAdMedia == null) {
        break missingId;
      }

      id = R.id.native_ad_social_context;
      TextView nativeAdSocialContext = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nativeAdSocialContext == null) {
        break missingId;
      }

      id = R.id.native_ad_sponsored_label;
      TextView nativeAdSponsoredLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nativeAdSponsoredLabel == null) {
        break missingId;
      }

      id = R.id.native_ad_title;
      TextView nativeAdTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nativeAdTitle == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as nativeAdLayout, so both fields
      // point to the same view.
      return new AudienceNetworkNativeAdBinding((NativeAdLayout) rootView, adChoicesContainer,
          nativeAdBody, nativeAdCallToAction, nativeAdLayout, nativeAdIcon, nativeAdMedia,
          nativeAdSocialContext, nativeAdSponsoredLabel, nativeAdTitle);
    }
    // For example, if the body, button and container are found but native_ad_icon is not, id is
    // R.id.native_ad_icon and the message ends in its resource name, of the form
    // "package:id/native_ad_icon".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
