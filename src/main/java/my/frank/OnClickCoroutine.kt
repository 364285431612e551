package my.frank

import kotlinx.coroutines.CoroutineScope

/**
 * Keeps the Frank instance so the launched block can forward the refresh.
 */
internal class OnClickCoroutine(private val frank: Frank) {

    // Coroutine body launched from Frank's click handling
    val refresh: suspend CoroutineScope.() -> Unit = {
        Frank.forwardRefresh(frank)
    }
}
