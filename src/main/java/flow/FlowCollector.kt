package flow

/**
 * A [Flow] emits values to a [collector][FlowCollector].
 */
public fun interface FlowCollector<in T> {

    /**
     * Collects the value emitted by the upstream.
     */
    public suspend fun emit(value: T)
}
