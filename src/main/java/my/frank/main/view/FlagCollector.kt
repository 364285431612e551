/*
 * Receives Boolean flow values and hands each one to applyFlag on a main-thread coroutine launched
 * in the given scope.
 */
package my.frank.main.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class FlagCollector(private val scope: CoroutineScope, private val frank: Frank) : FlowCollector<Boolean> {

    fun handleFlag(flag: Boolean) {
        scope.launch(Dispatchers.Main) {
            applyFlag(flag, frank)
        }
    }

    /**
     * Returns once the coroutine is launched, not after applyFlag runs.
     */
    override suspend fun emit(value: Boolean) {
        handleFlag(value)
    }
}
