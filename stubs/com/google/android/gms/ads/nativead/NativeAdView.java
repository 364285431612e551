// Stand-in for the Google Mobile Ads native-ad views, whose 20+ release no registry serves: ads show nothing here.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The root a native-ad layout declares; it holds the ad's views and shows whatever they show. */
public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
