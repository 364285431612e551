/*
 * Collects ad visibility values and acts on the main thread: true calls hideAds on the activity,
 * while false installs one global-layout listener on the ad container, which reloads the native ad
 * whenever the container's width changes.
 */
package my.frank.schedule.edit.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class AdsVisibilityCollector(private val scope: CoroutineScope, private val calendar: AddScheduleGoogleCalendar3):
    FlowCollector<Boolean> {

    // The layout listener is added once; it stays to reload the ad whenever the width changes.
    private var layoutListenerAdded = false

    suspend fun emitVisibility(visible: Boolean) {
        // Work is launched, not awaited, so emitVisibility returns at once and the flag is only
        // read and set on the main thread.
        scope.launch(Dispatchers.Main) {
            when {
                visible -> calendar.hideAds()
                // After the first false value, later false values do nothing because the listener
                // already exists.
                !layoutListenerAdded -> {
                    layoutListenerAdded = true
                    calendar.binding.adsContainer.viewTreeObserver.addOnGlobalLayoutListener {
                        AdsLayoutUpdater.updateAdsWidth(calendar)
                    }
                }
            }
        }
    }

    override suspend fun emit(value: Boolean) { emitVisibility(value) }
}
