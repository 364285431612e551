package my.frank.anniversary.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class AdsVisibilityCollector(
    private val scope: CoroutineScope,
    private val material: AddAnniversaryMaterial
) : FlowCollector<Boolean> {

    /**
     * Each value launches a separate Main coroutine, so emit returns before the UI update.
     */
    override suspend fun emit(value: Boolean) {
        onVisibilityChanged(value)
    }

    suspend fun onVisibilityChanged(hideBanner: Boolean) {
        // updateAdsCoroutine adds a layout listener for each false, so only the first one is passed on.
        if (!hideBanner && layoutListenerAdded) return
        if (!hideBanner) layoutListenerAdded = true
        scope.launch(Dispatchers.Main) { material.updateAdsCoroutine(hideBanner) }
    }

    private var layoutListenerAdded = false
}
