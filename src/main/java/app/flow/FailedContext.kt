/*
 * Pairs a coroutine context with the throwable that failed it; every context operation delegates
 * to the wrapped context.
 */
package app.flow

import kotlin.coroutines.CoroutineContext

class FailedContext(
    @JvmField val context: CoroutineContext,
    @JvmField val cause: Throwable
) : CoroutineContext by context
