package util.pool

import pool.SimplePool

/**
 * Every take and give runs under one lock, so one pool can be shared across threads.
 */
internal class SynchronizedPool<T> : SimplePool<T>(12, 1) {
    val lock: Any = Any()
    override fun take(): T? = synchronized(lock) { super.take() }

    override fun give(element: T): Boolean = synchronized(lock) { super.give(element) }
}
