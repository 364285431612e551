package my.frank

import kotlinx.coroutines.CoroutineScope
import my.Frank.Frank

/**
 * Keeps the Frank instance so the launched block can refresh its current view.
 */
internal class OnClickCoroutine(private val frank: Frank) {

    // Coroutine body launched from Frank's click handling
    val refresh: suspend CoroutineScope.() -> Unit = {
        frank.refreshCurrentView()
    }
}
