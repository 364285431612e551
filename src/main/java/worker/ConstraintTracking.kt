/*
 * Completes a worker's SettableFuture with one of two fixed ListenableWorker.Result values and
 * returns set's flag, which is false if the future was already complete; it also exposes a log tag
 * prefixed by WorkManager's Logger.
 */
package worker

import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.utils.futures.SettableFuture

private val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

public fun getTag(): String {
    return TAG
}

//フューチャーに結果を設定
public fun isNotRoaming(future: SettableFuture<ListenableWorker.Result>): Boolean {
    return future.set(ListenableWorker.Result.a())
}

//フューチャーに結果を設定
public fun isUnmetered(future: SettableFuture<ListenableWorker.Result>): Boolean {
    return future.set(ListenableWorker.Result.b())
}
