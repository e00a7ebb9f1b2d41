/*
 * A pool holding up to 12 idle instances, with acquire and release serialized on one lock.
 */
package util.pool

import androidx.core.util.Pools

internal class SynchronizedPool<T : Any> : Pools.SimplePool<T>(12) {
    val lock: Any = Any()
    override fun acquire(): T? = synchronized(lock) { super.acquire() }

    override fun release(element: T): Boolean = synchronized(lock) { super.release(element) }
}
