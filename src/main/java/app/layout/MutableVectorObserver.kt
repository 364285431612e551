package app.layout

import app.collection.MutableVector

/**
 * Pairs a MutableVector with a privately held no-argument onVectorMutated callback.
 */
internal class MutableVectorObserver<T : Any>(
        val vector: MutableVector<T>,
        private val onVectorMutated: () -> Unit
)
