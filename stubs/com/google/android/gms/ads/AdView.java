// Stand-in for the Google Mobile Ads banner, which the offline repository does not hold: ads show nothing here.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner view that loads nothing and stays empty. */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad is requested. */
    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
