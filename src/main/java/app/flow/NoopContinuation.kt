/*
 * A continuation with an empty context that ignores every result it is resumed with, for calls
 * that need a continuation but whose resumption should have no effect.
 */
package app.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object NoopContinuation : Continuation<Any?> {
    override val context: CoroutineContext = EmptyCoroutineContext
    override fun resumeWith(result: Result<Any?>) { /* do nothing */ }
}
