// Stand-in for the maker's cloud config server: a small HTTP server on loopback for runs and tests.
// It decodes the client's check-update request with the project's own message classes, answers
// from the configs in its folder (<folder>/<config code>/<version>.<type>, the raw data of each
// version) with each requested config at its newest version, and serves each config as a package in the
// format SignedConfigLoader reads, signed with the server's own EC key.
package standin

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.provider.Settings
import app.checkupdate.CheckUpdateConfigRequest
import app.checkupdate.CheckUpdateConfigResponse
import app.checkupdate.UpdateConfigItem
import com.heytap.env.ProductionEnv
import com.heytap.env.TestEnv
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okio.Buffer
import okio.ByteString.Companion.toByteString
import okio.GzipSink
import okio.GzipSource
import okio.buffer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class CloudConfigServer(val folder: File) {

    private val keyPair = KeyPairGenerator.getInstance("EC").run {
        initialize(ECGenParameterSpec("secp256r1"))
        generateKeyPair()
    }

    /** The public key as hex of its X.509 bytes, the form the client is given its key in. */
    val publicKeyHex: String = keyPair.public.encoded.toByteString().hex()

    /** How many check-update requests were answered. */
    val checkUpdateCount = AtomicInteger()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String
        get() = "http://127.0.0.1:" + server.address.port

    fun start(): CloudConfigServer {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, e.toString().toByteArray(), emptyMap())
            }
        }
        server.executor = Executors.newCachedThreadPool()
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** Puts version [version] of a config of [type] (1 database, 2 file) into the folder. */
    fun putConfig(code: String, version: Int, type: Int, data: ByteArray) {
        val dir = File(folder, code).apply { mkdirs() }
        File(dir, "$version.$type").writeBytes(data)
    }

    /** Puts a summary config: a database in SummaryConfigSchema with one row holding the three flags. */
    fun putSummaryConfig(version: Int, third: String, qq: String, wechat: String) {
        val file = File.createTempFile("summary", ".db")
        file.delete()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(SummaryConfigSchema.CREATE_TABLE)
            db.execSQL(SummaryConfigSchema.INSERT_ROW, arrayOf<Any>(third, qq, wechat))
        }
        putConfig(SUMMARY_CODE, version, 1, file.readBytes())
        file.delete()
    }

    /** The newest version of a config in the folder and its type, or null when it has none. */
    private fun newest(code: String): Pair<Int, Int>? =
        File(folder, code).listFiles()?.mapNotNull { file ->
            val parts = file.name.split(".")
            val version = parts.getOrNull(0)?.toIntOrNull()
            val type = parts.getOrNull(1)?.toIntOrNull()
            if (version != null && type != null) version to type else null
        }?.maxByOrNull { it.first }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val check = Regex("^/v2/([^/]+)/checkUpdate$").find(path)
        val download = Regex("^/config/([^/]+)/(\\d+)$").find(path)
        when {
            check != null -> checkUpdate(exchange, check.groupValues[1])
            download != null -> download(exchange, download.groupValues[1], download.groupValues[2].toInt())
            else -> send(exchange, 404, ByteArray(0), emptyMap())
        }
    }

    private fun checkUpdate(exchange: HttpExchange, productId: String) {
        // The body is standard Base64, not url-encoded, so the raw query is read as it is.
        val body = exchange.requestURI.rawQuery.orEmpty().split("&")
            .firstOrNull { it.startsWith("body=") }?.substring("body=".length)
        if (body == null || exchange.requestHeaders.getFirst("cloud_conf_product_id") != productId) {
            send(exchange, 400, ByteArray(0), emptyMap())
            return
        }
        val gzipped = Buffer().write(Base64.getDecoder().decode(body))
        val request = CheckUpdateConfigRequest.ADAPTER.decode(GzipSource(gzipped).buffer().readByteArray())
        checkUpdateCount.incrementAndGet()
        val items = request.itemList.mapNotNull { item ->
            val code = item.configCode ?: return@mapNotNull null
            val newest = newest(code)
            when {
                newest == null -> UpdateConfigItem(configCode = code, version = -2, type = 0, maxVersion = 0)
                else -> UpdateConfigItem(
                    configCode = code, version = newest.first, url = "$baseUrl/config/$code/${newest.first}",
                    type = newest.second, networkType = 0, maxVersion = newest.first
                )
            }
        }
        val maxVersion = folder.listFiles()?.mapNotNull { newest(it.name)?.first }?.maxOrNull() ?: 0
        val response = CheckUpdateConfigResponse(
            errorCode = 200, itemList = items, productId = productId, productMaxVersion = maxVersion
        )
        val headers = HashMap<String, String>()
        val interval = File(folder, "parting-product-minutes")
        if (interval.isFile) headers["parting-product-minutes"] = interval.readText().trim()
        send(exchange, 200, CheckUpdateConfigResponse.ADAPTER.encode(response), headers)
    }

    private fun download(exchange: HttpExchange, code: String, version: Int) {
        val file = File(folder, code).listFiles()?.firstOrNull { it.name.startsWith("$version.") }
        if (file == null) {
            send(exchange, 404, ByteArray(0), emptyMap())
            return
        }
        val type = file.name.substringAfter(".").toInt()
        send(exchange, 200, signedPackage(code, version, type, file.readBytes()), emptyMap())
    }

    /**
     * The package: two shorts, the header length, the name length and name, the version, the
     * type, the SHA1withECDSA signature of the payload, then the payload (the gzipped data).
     */
    fun signedPackage(code: String, version: Int, type: Int, data: ByteArray): ByteArray {
        val payload = Buffer().also { sink -> GzipSink(sink).buffer().use { it.write(data) } }.readByteArray()
        val signature = Signature.getInstance("SHA1withECDSA").run {
            initSign(keyPair.private)
            update(payload)
            sign()
        }
        val name = code.toByteArray(Charsets.UTF_8)
        return Buffer()
            .writeShort(1)
            .writeShort(0)
            .writeInt(2 + name.size + 4 + 1 + signature.size)
            .writeShort(name.size)
            .write(name)
            .writeInt(version)
            .writeByte(type)
            .write(signature)
            .write(payload)
            .readByteArray()
    }

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray, headers: Map<String, String>) {
        headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
        exchange.close()
    }

    companion object {
        const val SUMMARY_CODE = "third_recorder_entrance_config"

        @JvmStatic
        var running: CloudConfigServer? = null

        /**
         * Starts a server whose folder holds summary config version 1 ("true", "false", "true")
         * and points the client's url and test key settings at it.
         */
        @JvmStatic
        fun startFor(context: Context): CloudConfigServer {
            val server = CloudConfigServer(Files.createTempDirectory("standin-cloud-config").toFile()).start()
            server.putSummaryConfig(1, "true", "false", "true")
            Settings.System.putString(context.contentResolver, ProductionEnv.URL_SETTING, server.baseUrl)
            Settings.System.putString(context.contentResolver, TestEnv.KEY_SETTING, server.publicKeyHex)
            running = server
            return server
        }
    }
}
