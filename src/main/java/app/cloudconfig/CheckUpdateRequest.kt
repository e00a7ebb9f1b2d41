/*
 * Builds a check-update request for one product, sends it inside the URL query as a gzipped,
 * Base64-encoded body, and decodes the server's reply. requestCheckUpdate chains two steps. First
 * it optionally narrows the stored MatchConditions and wraps them with the config items into a
 * CheckUpdateConfigRequest. Then it encodes the request and sends it through httpClient with a
 * 10-second timeout. A successful reply first hands its interval header to
 * savePartingProductMinutes and is then decoded. A non-200 reply, a missing body, an IOException
 * and a TimeoutException each return a response that carries only an error code.
 */
package app.cloudconfig

import app.buildinfo.MatchConditions
import app.checkupdate.CheckUpdateConfigRequest
import app.checkupdate.CheckUpdateConfigResponse
import app.checkupdate.ConfigItem
import app.checkupdate.SystemCondition
import app.net.HttpClient
import app.logger.Logger
import app.net.HttpRequest
import app.net.HttpResponse
import prefs.Prefs
import okio.GzipSink
import okio.buffer
import okio.sink
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Base64
import java.util.concurrent.TimeoutException

internal class CheckUpdateRequest(
    private val httpClient: HttpClient,
    val cloudConfigCtrl: CloudConfigCtrl,
    val productId: String,
    val matchConditions: MatchConditions
) {
    /**
     * Taken from the controller, so this class logs through the same logger as the controller.
     */
    val logger = cloudConfigCtrl.logger

    private fun logRequest(string: String?) = Logger.print(logger, "Request", string.toString())

    /**
     * Prefs key for the interval header, scoped per product; for example, productId "abc" gives
     * "abc-intervalParameter".
     */
    val intervalParamsKey = "$productId-intervalParameter"

    /**
     * The first let produces the request object, which becomes `it` in the second let, where it is
     * encoded, sent and turned into the returned response.
     */
    fun requestCheckUpdate(service: Int, checkUpdateUrl: String, items: ArrayList<ConfigItem>): CheckUpdateConfigResponse = let {
        var it = matchConditions
        // A service of 0 or below sends the stored conditions unchanged. Otherwise each field is
        // passed through MatchConditions.filterValue with service, its own index and an empty
        // default, while processName, preview and customParams are copied as they are.
        if (service > 0) {
            it = MatchConditions(
                processName = it.processName,
                regionCode = MatchConditions.filterValue(service, 9, it.regionCode, ""),
                packageName = MatchConditions.filterValue(service, 0, it.packageName, ""),
                versionCode = MatchConditions.filterValue(service, 1, it.versionCode, 0),
                buildNumber = MatchConditions.filterValue(service, 2, it.buildNumber, ""),
                channelId = MatchConditions.filterValue(service, 3, it.channelId, ""),
                platformBrand = MatchConditions.filterValue(service, 4, it.platformBrand, ""),
                platformAndroidVersion = MatchConditions.filterValue(service, 6, it.platformAndroidVersion, 0),
                platformOsVersion = MatchConditions.filterValue(service, 5, it.platformOsVersion, ""),
                model = MatchConditions.filterValue(service, 7, it.model, ""),
                adg = MatchConditions.filterValue(service, 10, it.adg, 0),
                preview = it.preview,
                customParams = it.customParams
            )
        }
        // processName is not carried into SystemCondition, and adg is sent as adgModel.
        CheckUpdateConfigRequest(
            itemList = items,
            productId = productId,
            systemCondition = SystemCondition(
                packageName = it.packageName,
                versionCode = it.versionCode,
                buildNumber = it.buildNumber,
                channelId = it.channelId,
                platformBrand = it.platformBrand,
                platformOsVersion = it.platformOsVersion,
                platformAndroidVersion = it.platformAndroidVersion,
                model = it.model,
                regionCode = it.regionCode,
                adgModel = it.adg,
                preview = it.preview
            ),
            customParams = it.customParams
        )
    }.let {
        // the encoded request is gzipped and then Base64-encoded into the url
        val encode = CheckUpdateConfigRequest.ADAPTER.encode(it).let { bytes ->
            val byteOutputStream = ByteArrayOutputStream(bytes.size)
            // The outer finally closes the byte stream even if gzipping throws. The inner finally
            // closes the sink, which writes the gzip trailer, so toByteArray afterwards holds the
            // complete stream.
            try {
                val sink = GzipSink(byteOutputStream.sink()).buffer()
                try {
                    sink.write(bytes)
                } finally {
                    sink.close()
                }
                byteOutputStream.toByteArray()
            } finally {
                byteOutputStream.close()
            }
        }.let { Base64.getEncoder().encodeToString(it) }
        // A fixed cloudConfigVersion parameter travels next to the encoded body.
        val query = "body=$encode&cloudConfigVersion=2.4.2.8"
        val url = if (checkUpdateUrl.contains("?")) "$checkUpdateUrl&$query" else "$checkUpdateUrl?$query"
        val request = HttpRequest.Builder()
            .setUrl(url)
            .header("cloud_conf_product_id", it.productId ?: "")
            .setTimeout(10000)
            .build()
        // Declared outside the try so the catch blocks can report a received HTTP code; if execute
        // itself threw, the code falls back to -1.
        var response: HttpResponse? = null
        try {
            response = httpClient.execute(request)
            // On failure the full request, status, headers and body text are logged, and only the
            // status code is returned.
            if (response.code != HttpURLConnection.HTTP_OK || response.body() == null) {
                val s = "url: ${request.url} , request: $it \n error response: code[${response.code}], reason: ${response.reason}, \n header[${response.headers}],\n body:[${response.body()?.let { String(it) }}] "
                logRequest(s)
                CheckUpdateConfigResponse(errorCode = response.code)
            } else {
                // Runs before decoding, so the interval header is applied and stored even if
                // decoding the body then throws.
                savePartingProductMinutes(response)
                CheckUpdateConfigResponse.ADAPTER.decode(response.body()!!).also { result ->
                    val s = "url: ${request.url} \n request: $it \n response: $result"
                    logger.debug("Request", s, null)
                }
            }
        } catch (e: IOException) {
            val s = "url: ${request.url} , request: $it \n error :${e} "
            logRequest(s)
            CheckUpdateConfigResponse(errorCode = response?.code ?: -1)
        } catch (e: TimeoutException) {
            val s = "url: ${request.url} , request: $it \n error :${e}  "
            logRequest(s)
            CheckUpdateConfigResponse(errorCode = response?.code ?: -1)
        }
    }

    /**
     * Hands the header value to delayScheduler and saves the same value under intervalParamsKey
     * through Prefs.
     */
    fun savePartingProductMinutes(response: HttpResponse) {
        val partingProductMinutes = response.headers["parting-product-minutes"].toString()
        logger.debugFormat("partingProductMinutes", "partingProductMinutes is $partingProductMinutes", null)
        // The same header text is parsed by the scheduler first and then persisted under the
        // product's key.
        cloudConfigCtrl.delayScheduler.parseParams(partingProductMinutes)
        Prefs.save(intervalParamsKey, partingProductMinutes)
    }

}
