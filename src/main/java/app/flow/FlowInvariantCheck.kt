/*
 * Checks an emission context against a SafeCollector's collect context, one element at a time,
 * shaped as a fold step of (count, element) to count. Each non-Job element must be the very same
 * instance the collector holds under that key, or the result drops to Int.MIN_VALUE. For the Job
 * element it climbs through ScopeCoroutine parents to find the collector's job, and throws
 * IllegalStateException when the emission comes from an unrelated coroutine.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

class FlowInvariantCheck(@JvmField val collector: SafeCollector<*>) :
    Function2<Int, CoroutineContext.Element, Int> {
    override fun invoke(count: Int, element: CoroutineContext.Element): Int {
        val key = element.key
        // Looks up the element under the same key in the collector's context; this is null when
        // the collector has none.
        val collectElement = collector.collectContext[key]
        if (key == Job) {
            val collectJob = collectElement as Job?
            var emissionParentJob: Job? = element as Job
            // Climb through the enclosing scope coroutines until the collector's job is met
            while (emissionParentJob != null) {
                // The climb stops at the collector's job or at the first job that is not a ScopeCoroutine.
                if (emissionParentJob === collectJob || emissionParentJob !is ScopeCoroutine<*>) break
                emissionParentJob = emissionParentJob.parent
            }
            check(emissionParentJob === collectJob) {
                "Flow invariant is violated:\n" +
                        "\t\tEmission from another coroutine is detected.\n" +
                        "\t\tChild of $emissionParentJob, expected child of $collectJob.\n" +
                        "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                        "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
            }
            // The Job adds to the count only when the collector's context also has a Job.
            return if (collectJob == null) count else count + 1
        }
        // A mismatch returns Int.MIN_VALUE, which stays far below any real count even after later
        // +1 steps, e.g. three elements with the second mismatched give Int.MIN_VALUE + 1.
        return if (element !== collectElement) Int.MIN_VALUE else count + 1
    }
}
