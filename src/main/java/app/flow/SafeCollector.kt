/*
 * Each emission first folds the collect context through FlowInvariantCheck, then forwards the
 * value. With a null collector, the value is dropped after the check.
 */
package app.flow

import flow.FlowCollector
import kotlin.coroutines.CoroutineContext

/**
 * Wraps a collector with the context it collects in; FlowInvariantCheck folds emissions against [collectContext].
 */
class SafeCollector<T>(@JvmField val collector: FlowCollector<T>?, @JvmField val collectContext: CoroutineContext) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collectContext.fold(0, FlowInvariantCheck(this))
        collector?.emit(value)
    }

    fun releaseIntercepted() {
    }
}
