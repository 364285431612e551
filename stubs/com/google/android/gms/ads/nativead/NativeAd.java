// Stand-in for the Google Mobile Ads native ad, whose 20+ release no registry serves: no native ad is loaded here.
package com.google.android.gms.ads.nativead;

/** A loaded native ad; the screen that shows it destroys it with itself. */
public abstract class NativeAd {

    public abstract void destroy();
}
