package flow

/**
 * The out T lets a Flow<Child> stand where a Flow<Parent> is expected.
 */
public interface Flow<out T> {

    /**
     * Collect values from this flow. Note that this method is _cold_ -- it starts flow
     * code from scratch on every [collect] invocation.
     */
    public suspend fun collect(collector: FlowCollector<T>)
}
