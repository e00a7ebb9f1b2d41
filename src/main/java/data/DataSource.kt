/*
 * Subscribers are held in a copy-on-write list, so emit and error iterate a snapshot, and a
 * subscriber added during delivery first receives the next value. There is no way to unsubscribe,
 * and subscribe returns the same source for chaining.
 */
package data

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/**
 * A hot source of values: emit and error reach every current subscriber. onSubscribe runs after
 * each new subscriber is added (so it may emit to it at once); onDisposed is kept but never run.
 * map and observeOn give a source that subscribes to this one when it is itself subscribed.
 */
open class DataSource<T>(
    private val onSubscribe: () -> Unit = {},
    private val onDisposed: () -> Unit = {}
) {
    private class Subscriber<T>(val onNext: (T) -> Unit, val onError: ((Throwable) -> Unit)?)

    private val subscribers = CopyOnWriteArrayList<Subscriber<T>>()

    fun subscribe(onNext: (T) -> Unit, onError: ((Throwable) -> Unit)? = null): DataSource<T> {
        subscribers.add(Subscriber(onNext, onError))
        onSubscribe()
        return this
    }

    fun emit(value: T) {
        // Delivery is synchronous on the emitting thread, in subscription order.
        subscribers.forEach { it.onNext(value) }
    }

    fun error(e: Throwable) {
        // Subscribers without an error handler ignore errors.
        subscribers.forEach { it.onError?.invoke(e) }
    }

    /**
     * A null from transform emits nothing.
     */
    fun <R> map(transform: (T) -> R?): DataSource<R> {
        // lateinit lets the onSubscribe lambda refer to the source it is building before
        // construction finishes.
        lateinit var mapped: DataSource<R>
        mapped = DataSource(
            onSubscribe = { subscribe({ value -> transform(value)?.let { mapped.emit(it) } }, { mapped.error(it) }) }
        )
        return mapped
    }

    fun observeOn(executor: Executor): DataSource<T> {
        lateinit var observed: DataSource<T>
        observed = DataSource(
            onSubscribe = { subscribe({ value -> executor.execute { observed.emit(value) } }, { e -> executor.execute { observed.error(e) } }) }
        )
        return observed
    }
}
