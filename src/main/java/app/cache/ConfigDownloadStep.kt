/*
 * The checks run in a fixed order, and each failure stops the step: the url must be present, the
 * response must be HTTP 200 with a body, the md5 must match when given, and SignedConfigLoader
 * must verify the package. The loader's result is returned as is. task wraps the step so
 * ExecutableTask.process runs execute.
 */
package app.cache

import app.checkupdate.ConfigCacheEntry
import app.checkupdate.UpdateConfigItem
import app.cloudconfig.DirConfig
import app.core.Loadable
import app.net.HttpClient
import app.net.HttpRequest
import okio.ByteString.Companion.toByteString
import sdk.tracking.ConfigTask
import java.io.ByteArrayInputStream

/**
 * Downloads the package of a response item through the HTTP client, then verifies
 * and stages it with SignedConfigLoader against signatureKey. State 1 while downloading; any
 * failure goes to the listener's onError and gives an invalid result.
 */
class ConfigDownloadStep(
    val dirConfig: DirConfig,
    val httpClient: HttpClient,
    val listener: ConfigTask?,
    val item: UpdateConfigItem,
    val signatureKey: String,
    val timeoutMs: Int
) : Loadable {

    val task by lazy { ExecutableTask<UpdateConfigItem, SourceDownRet>(this) }

    override fun execute(): SourceDownRet {
        // One invalid result, with no path and no config, serves every early return.
        val failed = SourceDownRet(false, "", null)
        val url = item.url
        if (url.isNullOrEmpty()) {
            listener?.onError(IllegalArgumentException("config ${item.configCode} has no download url"))
            return failed
        }
        listener?.onStateChanged(1, null)
        // Any exception from the client, a timeout included, reaches onError and ends the step. So
        // does the non-200 case, which is thrown inside the try.
        val body = try {
            val response = httpClient.execute(HttpRequest.Builder().setUrl(url).setTimeout(timeoutMs).build())
            if (response.code != 200 || response.body() == null) {
                throw IllegalStateException("download of ${item.configCode} failed: HTTP ${response.code} ${response.reason}")
            }
            response.body()!!
        } catch (e: Exception) {
            listener?.onError(e)
            return failed
        }
        val md5 = item.md5
        // A null or empty md5 skips the check. The comparison ignores case, so an upper-case hex
        // digest from the server also matches.
        if (!md5.isNullOrEmpty() && !body.toByteString().md5().hex().equals(md5, ignoreCase = true)) {
            listener?.onError(IllegalStateException("config ${item.configCode} does not match its md5"))
            return failed
        }
        // The loader gets a factory that builds each ConfigCacheEntry against this step's
        // dirConfig.
        val result = SignedConfigLoader(dirConfig, ByteArrayInputStream(body), signatureKey) { ConfigCacheEntry(it, dirConfig) }.task.process()
        // The invalid result is still returned after it is reported, so callers must check
        // dataValid.
        if (!result.dataValid) {
            listener?.onError(IllegalStateException("config ${item.configCode} failed signature verification"))
        }
        return result
    }
}
