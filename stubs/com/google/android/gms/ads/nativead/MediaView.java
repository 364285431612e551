// Stand-in for the Google Mobile Ads native-ad views, whose 20+ release no registry serves: ads show nothing here.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The area a native-ad layout keeps for the ad's image or video; no ad is loaded, so it stays empty. */
public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
