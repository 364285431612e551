/*
 * Runs an undelivered-element callback for one element and routes any exception it throws to the
 * exception handler of the given coroutine context. wrapUndeliveredHandler packages this as a
 * callback that ignores its Throwable argument.
 */
package app.util.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.internal.UndeliveredElementException

internal fun <E: Any?> wrapUndeliveredHandler(
    onUndeliveredElement: (E) -> Unit,
    element: E,
    contextOfScope: CoroutineContext
): (Throwable?) -> Unit = { reportUndeliveredElement(onUndeliveredElement, element, contextOfScope) }

@OptIn(InternalCoroutinesApi::class)
internal fun <E> reportUndeliveredElement(
    onUndeliveredElement: (E) -> Unit,
    element: E,
    contextOfScope: CoroutineContext
) {
    val ex = onUndeliveredElement.invokeUndeliveredHandler(element)
    if (ex != null) handleCoroutineException(contextOfScope, ex)
}

internal fun <E: Any?> ((E) -> Unit).invokeUndeliveredHandler(
    element: E,
    ex: UndeliveredElementException? = null
): UndeliveredElementException? =
    try{
        invoke(element)
        ex
    } catch(t: Throwable){
        // A first failure is wrapped in a new UndeliveredElementException. When ex is given and t
        // is not already its cause, t is added to ex as suppressed, so one exception collects
        // every failure.
        if (ex == null || ex.cause == t) UndeliveredElementException("Exception in undelivered element handler for $element", t)
        else ex.apply { addSuppressed(t) }
    }
