// Stand-in for the renamed ad-mediation library (AdLib), which no registry serves: ads show nothing here.
package com.rentanix.adlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The container a layout declares for the mediated banner; it stays empty. */
public class AdlibAdViewContainer extends FrameLayout {

    public AdlibAdViewContainer(Context context) {
        super(context);
    }

    public AdlibAdViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
