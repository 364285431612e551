/*
 * Runs a suspend block at once on the caller's thread, with no dispatch. startCoroutineCatching
 * reports the block's value or exception only through the completion continuation.
 * runSuspendCatching folds the outcome into the receiver's job state and returns the result or
 * COROUTINE_SUSPENDED. The file-level suppression lets both use kotlinx.coroutines internals.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import app.util.coroutines.CoroutineJobState
import app.util.coroutines.ThreadContextHelper
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.unboxState

/**
 * 在 completion 的上下文中直接执行 block，结果或异常通过 completion 返回。
 */
fun startCoroutineCatching(
    block: suspend Any?.() -> Any?,
    receiver: Any?,
    completion: Continuation<Any?>
) {
    // Passes completion through the coroutine debug-probe hook; the start and every resume below
    // go through the returned continuation.
    val wrapped = probeCoroutineCreated(completion)

    val result = try {
        val context = completion.context
        // Installs the context's thread-local elements only while the block's synchronous part
        // runs; the finally restores them even when the block throws.
        val oldValue = ThreadContextHelper.updateThreadContext(context, null)
        try {
            block.startCoroutineUninterceptedOrReturn(receiver, wrapped)
        } finally {
            ThreadContextHelper.restoreThreadContext(context, oldValue)
        }

    } catch (e: Throwable) {
        // A synchronous throw is delivered as a failure instead of propagating, and the return
        // stops a second resume with success.
        wrapped.resumeWith(Result.failure(e))
        return
    }
    // A suspended block resumes wrapped itself later, so only an immediate result is delivered
    // here.
    if (result !== COROUTINE_SUSPENDED) wrapped.resumeWith(Result.success(result))

}

/**
 * 异常被捕获时，封装成CompletedExceptionally。
 * 对返回异常的处理：向上抛出异常，中断协程
 */
fun CoroutineJobState.runSuspendCatching(receiver: Any?, block: suspend Any?.() -> Any?): Any? {
    val result = try {
        // The receiver itself is the continuation, so a later resume completes this job state.
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // Completes the state once; COMPLETING_WAITING_CHILDREN means children are still running, so
    // the caller sees suspension, while an exceptional final state is rethrown.
    val state = makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) throw state.cause
    return state.unboxState()
}
