/*
 * Ties one product to its controller, storage and match conditions, and acts as the
 * CloudConfigSource that the updater and tasks report through. Errors and events are forwarded to
 * the controller. One stateListener tracks config loading and is shared with the updater and with
 * every task created here. The updater is built lazily from registered services, with defaults for
 * the HTTP client and the retry policy.
 */
package app.cloudconfig

import android.content.Context
import app.buildinfo.MatchConditions
import app.checkupdate.UpdateConfigItem
import api.ConfigUrlProvider
import app.net.HttpClient
import cloud.torranor.source.ConfigStateListener
import com.heytap.env.TestEnv
import retry.DefaultRetryPolicy
import retry.RetryPolicy
import sdk.tracking.ConfigTask
import java.util.concurrent.CopyOnWriteArrayList

class ProductConfigManager(
    val controller: CloudConfigCtrl,
    val productId: String,
    private val grayRatio: Int,
    val dirConfig: DirConfig,
    private val configInfo: MatchConditions
) : CloudConfigSource {

    val stateListener = ConfigStateListener(this@ProductConfigManager, dirConfig, controller.logger)

    fun getSignatureKey(): String {
        // Pre or test environments take their key from TestEnv; otherwise the built-in hex-encoded
        // key is returned.
        return if (controller.isEnvPreOrTest)
            TestEnv.cloudConfigSignatureKey()
        else
            "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da"
    }

    /**
     * Built once, on first access. It stays null when no ConfigUrlProvider service is registered, so
     * callers must handle a missing updater.
     */
    internal val updater = lazy {
        // The HTTP client and retry policy fall back to defaults, but the URL provider has no
        // fallback.
        val httpClient = controller.getService(HttpClient::class.java) ?: HttpClient.DEFAULT
        val urlProvider = controller.getService(ConfigUrlProvider::class.java)
        val retryPolicy = controller.getService(RetryPolicy::class.java) ?: DefaultRetryPolicy()
        if(urlProvider != null){
            ConfigUpdater(
                dirConfig, controller, stateListener, httpClient, urlProvider,
                retryPolicy, CheckUpdateRequest(httpClient, controller, productId, configInfo), getSignatureKey(), this@ProductConfigManager
            )
        }else{
            null
        }
    }

    fun log(message: Any?, tag: String){
        controller.logger.log(tag, message.toString())
    }

    override fun reportError(tag: String, throwable: Exception) {
        controller.onError(tag, throwable)
    }

    override fun reportEvent(context: Context, logTag: String, eventInfo: Map<String, Any?>) {
        // Every event reaches the controller under the fixed id "10011".
        controller.onCloudEvent(context, "10011", eventInfo)
    }

    override fun createTask(configItem: UpdateConfigItem): ConfigTask {
        // nextInt(100) + 1 lies in 1..100, so the flag is true with grayRatio percent odds: 30
        // gives about 30%, 0 never and 100 always. configCode, type and version must be non-null,
        // or the !! throws.
        return ConfigTask(ConfigTask.secureRandom.nextInt(100) + 1 <= grayRatio, productId, configInfo.packageName, configItem.configCode!!,
            configItem.type!!, configItem.version!!, System.currentTimeMillis(), configInfo.toMap(), controller, CopyOnWriteArrayList(), stateListener, { log(it, "TASK") })
    }

    /**
     * Synchronized on this manager. Each pending config is failed with code -4 and an
     * IllegalStateException.
     */
    @Synchronized
    fun failPendingConfigs() {
        stateListener.pendingConfigs().forEach {
            stateListener.onConfigLoadFailed(0, it, -4, IllegalStateException("request configs failed [timeInterval or network Useless] when checking update.."))
        }
    }
}
