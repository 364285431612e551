package my.frank.schedule.edit.view

internal object AdsLayoutUpdater {
    // Reloads the ad only when the container width has changed
    fun updateAdsWidth(calendar: AddScheduleGoogleCalendar3) {
        if (calendar.adsContainerWidth != calendar.binding.adsContainer.width) {
            // Store the width first so later layout passes with the same width skip the reload.
            calendar.adsContainerWidth = calendar.binding.adsContainer.width
            calendar.binding.linearLayoutAds.removeAllViews()
            calendar.adManager().loadNativeAd(calendar.binding.linearLayoutAds)
        }
    }
}
