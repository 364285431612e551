package app.calendar3

import android.app.Activity
import android.content.Intent

object ActivityRestarter {
    // Restarts the activity with its current intent and no transition animation.
    fun restart(activity: Activity) {
        activity.finish()
        // Read after finish(), which leaves the activity's intent in place.
        val intent: Intent = activity.intent
        activity.overridePendingTransition(0, 0)
        activity.startActivity(intent)
    }
}
