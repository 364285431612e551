package my.frank

import android.app.Application
import androidx.work.testing.WorkManagerTestInitHelper

/**
 * The application every Robolectric run starts (robolectric.properties). On a device androidx.startup's
 * InitializationProvider (manifest) initialises WorkManager before any activity starts; Robolectric creates no
 * content provider, so this does it with work-testing's WorkManager.
 */
class WorkManagerTestApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        WorkManagerTestInitHelper.initializeTestWorkManager(this)
    }
}
