/*
 * A collector whose onSubscription builds a SafeCollector with no downstream collector from the
 * current context, and releases it in finally however the body ends.
 */
package flow

import app.flow.SafeCollector
import kotlin.coroutines.coroutineContext

/**
 * A [FlowCollector] whose [onSubscription] runs within a [SafeCollector].
 */
public class SubscribedFlowCollector<T> : FlowCollector<T> {

    public suspend fun onSubscription() {
        val wrapper = SafeCollector<T>(null, coroutineContext)
        try {
            throw NullPointerException()
        } finally {
            wrapper.releaseIntercepted()
        }
    }

    override suspend fun emit(value: T) {
        throw NullPointerException()
    }
}
