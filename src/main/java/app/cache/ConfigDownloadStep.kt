package app.cache

import app.checkupdate.ConfigCacheEntry
import app.checkupdate.ConfigItem2
import app.cloudconfig2.DirConfig
import app.core.Loadable
import app.env.ConfigEnvironment
import app.net.HttpRequest
import sdk.tracking.ConfigTask
import java.io.ByteArrayInputStream

/**
 * Downloads the package of a config item and verifies and stages it through SignedConfigLoader.
 * The listener is at state 1 while downloading; a failure leaves it there with its message set.
 */
class ConfigDownloadStep(
    val dirConfig: DirConfig,
    val httpClient: ConfigEnvironment,
    val listener: ConfigTask,
    val item: ConfigItem2,
    val publicKey: String,
    val timeoutMillis: Int
) : Loadable {

    val task by lazy { ExecutableTask<ConfigItem2, SourceDownRet>(this) }

    override fun execute(): SourceDownRet {
        listener.onStateChanged(1, null)
        val request = HttpRequest.Builder().setUrl(item.url ?: "").setTimeout(timeoutMillis).build()
        val response = httpClient.execute(request)
        val body = response.body()
        if (response.code != 200 || body == null) {
            listener.onError(IllegalStateException("download of config [${item.configCode}] failed: code ${response.code} ${response.reason}"))
            return SourceDownRet(false, null, null)
        }
        // A fresh entry keeps the version the loader saves on disk; the trace itself is moved by
        // the listener's state changes.
        val result = SignedConfigLoader(dirConfig, ByteArrayInputStream(body), publicKey) { ConfigCacheEntry(it, dirConfig) }
            .task.process()
        if (!result.dataValid) {
            listener.onError(IllegalStateException("config package [${item.configCode}] refused: bad format or signature, or already installed"))
        }
        return result
    }
}
