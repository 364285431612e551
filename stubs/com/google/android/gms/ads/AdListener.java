// Stand-in for the Google Mobile Ads listener (LoadAdError needs play-services-ads 20+, which the offline repository
// does not hold): ads show nothing here, so no callback is ever made.
package com.google.android.gms.ads;

/** Callbacks of an ad load; the stand-in ad views never call them. */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
