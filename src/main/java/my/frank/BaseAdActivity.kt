/*
 * Base activity that adds ad handling on top of BaseCalendarActivity. Both helpers are built
 * lazily on first access, the ad media image is resized on rotation, and the ads are destroyed
 * before the activity is.
 */
package my.frank

import ad.AttendeeInputHistoryRepository
import android.content.res.Configuration
import android.widget.ImageView
import app.calendar3.AdManager

abstract class BaseAdActivity : BaseCalendarActivity() {
    val calendarHelper by lazy { AdManager(this) }

    protected val adHelper by lazy { AttendeeInputHistoryRepository(this) }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the first ImageView child of the media view is changed: adjustViewBounds keeps its
        // aspect ratio in portrait and is turned off in any other orientation.
        if (calendarHelper.mediaView != null) {
            val group = calendarHelper.mediaView
            var image: ImageView? = null
            if (group != null) {
                for (i in 0 until group.childCount) {
                    if (group.getChildAt(i) is ImageView) {
                        image = group.getChildAt(i) as ImageView
                        break
                    }
                }
            }
            if (image != null) {
                val orientation = newConfig.orientation
                image.adjustViewBounds = orientation == Configuration.ORIENTATION_PORTRAIT
            }
        }
    }

    override fun onDestroy() {
        calendarHelper.nativeAd?.destroy()
        calendarHelper.adView?.destroy()
        super.onDestroy()
    }
}
