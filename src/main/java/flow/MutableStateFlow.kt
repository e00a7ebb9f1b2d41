/*
 * A flow that can also be given values, by emit or by setValue.
 */
package flow

public interface MutableStateFlow<T> : Flow<T>, FlowCollector<T> {
    public fun setValue(value: T)
}
