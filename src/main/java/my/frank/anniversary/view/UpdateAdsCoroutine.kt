/*
 * Either hides the top banner or registers a layout listener that reloads a native ad whenever the
 * ad width view's width changes.
 */
package my.frank.anniversary.view

import app.calendar3.AdManager

fun AddAnniversaryMaterial.updateAdsCoroutine(hideBanner: Boolean) {
    // Each call with false adds another listener.
    if (hideBanner) hideTopBanner() else binding.adWidthView.viewTreeObserver
        .addOnGlobalLayoutListener { adjustAdsWidth(this@updateAdsCoroutine) }
}

private fun adjustAdsWidth(material: AddAnniversaryMaterial) {
    with(material) {
        // selectedDateIndex holds the last seen width: a layout pass at 720 after 720 does
        // nothing, while a change to 1080 clears and reloads.
        if (selectedDateIndex != binding.adWidthView.width) {
            selectedDateIndex = binding.adWidthView.width
            binding.linearLayoutAds.removeAllViews()
            AdManager(this)
                .loadNativeAd(binding.linearLayoutAds)
        }
    }
}
