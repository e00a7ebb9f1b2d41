/*
 * Exposes FlowCollector.emit as a plain three-argument function of collector, value and
 * continuation, so emit can be called directly with an explicit continuation.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation

object FlowEmitter {
    @JvmField
    val emitFunction = FlowCollector<Any?>::emit as Function3<FlowCollector<Any?>, Any?, Continuation<Unit>, Any?>
}
