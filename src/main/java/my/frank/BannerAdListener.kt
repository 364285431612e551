/*
 * Banner ad listener that logs the error message when a load fails and does nothing when an ad
 * loads.
 */
package my.frank

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import app.log.Logger

class BannerAdListener internal constructor() : AdListener() {

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        Logger.log("load admob banner onAdFailedToLoad(): ${loadAdError.message}")
    }

    override fun onAdLoaded() {
    }
}
