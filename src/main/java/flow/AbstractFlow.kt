/*
 * Wraps the caller's collector in a SafeCollector tied to the current coroutine context, then runs
 * the flow's block against that wrapper.
 */
package flow

import app.flow.SafeCollector
import kotlin.coroutines.coroutineContext

public abstract class AbstractFlow<T> : Flow<T> {
    public final override suspend fun collect(collector: FlowCollector<T>) {
        val wrapper = SafeCollector(collector, coroutineContext)
        try {
            (this as BlockFlow<T>).block(wrapper)
        } finally {
            // Runs in finally, so the wrapper is released even if the block throws.
            wrapper.releaseIntercepted()
        }
    }
}
