/*
 * A process-wide cached thread pool, which reuses idle threads and starts new ones as needed.
 */
package executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The background executor of the cloud config client.
 */
object TaskExecutor {
    @JvmField
    val io: Executor = Executors.newCachedThreadPool()
}
