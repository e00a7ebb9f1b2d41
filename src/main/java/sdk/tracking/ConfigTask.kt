package sdk.tracking

import android.content.Context
import app.buildinfo.NetworkHelper
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tracks one config download and install. States: 2 copying, 3 file present, 4 done (with the
 * path); negative values are error codes. Each change is kept in steps, and a sampled task gives
 * the "10011" event data.
 */
class ConfigTask(
    val sampled: Boolean,
    val productId: String,
    val packageName: String,
    val configCode: String,
    val configType: Int,
    val version: Int,
    val startTime: Long,
    val conditions: Map<String, String>,
    val owner: Any?,
    val steps: CopyOnWriteArrayList<String>,
    val stateListener: StateListener?,
    val log: (String) -> Unit
) {
    /**
     * Told of every state change of a task, e.g. to mark its config loaded at state 4.
     */
    interface StateListener {
        fun onTaskStateChanged(task: ConfigTask, state: Int, path: String?)
    }

    @Volatile
    var status = 0
    var message: String? = null
    var path: String? = null

    fun onStateChanged(state: Int, path: String?) {
        status = state
        if (path != null) this.path = path
        steps.add("$state@${System.currentTimeMillis()}")
        log("config[$configCode@$version] state -> $state${path?.let { ", path: $it" } ?: ""}")
        stateListener?.onTaskStateChanged(this, state, path)
    }

    fun onError(e: Throwable) {
        message = e.message ?: e.toString()
        steps.add("error@${System.currentTimeMillis()}")
        log("config[$configCode@$version] error at state $status: $message")
    }

    fun trackData(context: Context): Map<String, String>? {
        if (!sampled) return null
        return LinkedHashMap(conditions).apply {
            put("product_id", productId)
            put("package_name", packageName)
            put("config_id", configCode)
            put("config_type", configType.toString())
            put("config_version", version.toString())
            put("net_type", NetworkHelper.getNetworkType(context))
            put("time_stamp", startTime.toString())
            put("cost_time", (System.currentTimeMillis() - startTime).toString())
            put("step", status.toString())
            put("is_success", (status >= 4).toString())
            put("steps", steps.joinToString(","))
            message?.let { put("error_message", it) }
        }
    }

    companion object {
        @JvmField
        val secureRandom = SecureRandom()
    }
}
