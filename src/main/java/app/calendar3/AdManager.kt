package app.calendar3

import android.content.Context
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Loads the ad shown in a screen's ad container. Google Mobile Ads is a stand-in in this build
 * (stubs/com/google/android/gms/ads): the banner it gives loads nothing and stays empty.
 */
class AdManager(private val context: Context) {

    /** The banner last placed in a container; the screen destroys it with itself. */
    var adView: AdView? = null
        private set

    /** The native ad last shown and the media view of its layout; no native ad loads here, so both stay null. */
    var nativeAd: NativeAd? = null
        private set
    var mediaView: MediaView? = null
        private set

    fun loadNativeAd(container: ViewGroup) {
        val adView = AdView(context)
        adView.setAdSize(AdSize.SMART_BANNER)
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
        this.adView = adView
    }
}
