package com.oplus.audiomonitor

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import app.buildinfo.MatchConditions
import app.cache.ConfigFileLoader
import app.cache.SignedConfigLoader
import app.cache.SourceDownRet
import app.cache.SqliteCacheLoader
import app.checkupdate.CheckUpdateConfigRequest
import app.checkupdate.CheckUpdateConfigResponse
import app.checkupdate.ConfigCacheEntry
import app.checkupdate.ConfigData
import app.checkupdate.ConfigItem
import app.checkupdate.ConfigItem2
import app.checkupdate.SystemCondition
import app.cloudconfig2.DirConfig
import app.config.SummaryConfigSchema
import okio.Buffer
import okio.ByteString.Companion.toByteString
import okio.GzipSink
import okio.buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.tracking.ConfigTask
import java.io.ByteArrayInputStream
import java.io.File
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class Cloud1Test {
    private lateinit var context: Context
    private lateinit var dir: DirConfig
    private val keys: KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
    private val publicHex get() = keys.public.encoded.toByteString().hex()

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        dir = DirConfig(context, 1, "pid", "", "cond", null, "main")
    }

    /** A package in SignedConfigLoader's format: header, SHA1withECDSA signature, gzipped payload. */
    private fun signedPackage(id: String, version: Int, type: Int, content: ByteArray, signer: KeyPair = keys): ByteArray {
        val gz = Buffer().also { b -> GzipSink(b).buffer().use { it.write(content) } }.readByteArray()
        val sig = Signature.getInstance("SHA1withECDSA").run { initSign(signer.private); update(gz); sign() }
        val name = id.toByteArray()
        return Buffer().writeShort(1).writeShort(1).writeInt(2 + name.size + 4 + 1 + sig.size)
            .writeShort(name.size).write(name).writeInt(version).writeByte(type).write(sig).write(gz).readByteArray()
    }

    private fun summaryDb(vararg flags: String): ByteArray {
        val file = File(context.cacheDir, "src.db").apply { delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(SummaryConfigSchema.CREATE_TABLE)
            db.execSQL(SummaryConfigSchema.INSERT_ROW, arrayOf<Any>(*flags))
        }
        return file.readBytes()
    }

    private fun verify(pkg: ByteArray, key: String = publicHex): SourceDownRet =
        SignedConfigLoader(dir, ByteArrayInputStream(pkg), key) { ConfigCacheEntry(it, dir) }.task.process()

    private fun recordingTask(states: MutableList<String>) = ConfigTask(true, "pid", "pkg", "cfg", 1, 1, 0L, emptyMap(), null,
        CopyOnWriteArrayList(), object : ConfigTask.StateListener {
            override fun onTaskStateChanged(task: ConfigTask, state: Int, path: String?) { states += "$state:${path != null}" }
        }) {}

    @Test
    fun requestAndResponseRoundTripThroughTheAdapters() {
        val condition = SystemCondition(packageName = "p", versionCode = 3, adgModel = 0, preview = 1)
        val request = CheckUpdateConfigRequest(listOf(ConfigItem("a", 1), ConfigItem("b", 0)), "pid", condition,
            mapOf("k" to "v"), okio.ByteString.of(0x78, 0x01)) // field 15, varint 1: kept as unknown
        val decoded = CheckUpdateConfigRequest.ADAPTER.decode(CheckUpdateConfigRequest.ADAPTER.encode(request))
        assertEquals(request, decoded)
        assertEquals(2, decoded.unknownFields.size)
        assertEquals("p", decoded.systemCondition?.packageName)

        val item = ConfigItem2("cfg", 4, "http://x/cfg", "sum", 1, 1, 4)
        val response = CheckUpdateConfigResponse(200, listOf(item), "pid", 9)
        assertEquals(response, CheckUpdateConfigResponse.ADAPTER.decode(CheckUpdateConfigResponse.ADAPTER.encode(response)))
        val empty = CheckUpdateConfigResponse.ADAPTER.decode(ByteArray(0))
        assertNull(empty.errorCode)
        assertTrue(empty.itemList.isEmpty())
    }

    @Test
    fun signedPackageVerifiesInstallsAsDatabase() {
        val ret = verify(signedPackage("cfg", 2, 1, summaryDb("true", "false", "true")))
        assertTrue(ret.dataValid)
        assertEquals(ConfigData(1, 2, "cfg"), ret.updateConfig)
        assertEquals(2, dir.configVersion("cfg"))
        val states = mutableListOf<String>()
        val (opened, path) = SqliteCacheLoader(dir, ret, recordingTask(states)).task.process()
        assertTrue(opened)
        assertEquals(listOf("2:false", "3:false", "4:true"), states)
        assertEquals(context.getDatabasePath(File(path).name).path, path)
        assertFalse(File(ret.tempConfigFile!!).exists())
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT * FROM ${SummaryConfigSchema.TABLE}", null).use {
                assertTrue(it.moveToFirst())
                assertEquals(listOf("true", "false", "true"), (0..2).map { i -> it.getString(i) })
            }
        }
        // The local scan finds the installed database.
        assertEquals(listOf(ConfigData(1, 2, "cfg")), dir.loadLocalConfigs())
    }

    @Test
    fun tamperedPackageOrWrongKeyIsRefused() {
        val pkg = signedPackage("cfg", 2, 2, "payload".toByteArray())
        val tampered = pkg.copyOf().also { it[it.size - 9] = (it[it.size - 9] + 1).toByte() }
        val other = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        for (ret in listOf(verify(tampered), verify(pkg, other.public.encoded.toByteString().hex()),
                verify(signedPackage("../x", 2, 2, "p".toByteArray())))) {
            assertFalse(ret.dataValid)
            assertNull(ret.updateConfig)
        }
        assertEquals(0, dir.configVersion("cfg"))
        // The untouched package still verifies and installs as a plain file.
        val states = mutableListOf<String>()
        val path = ConfigFileLoader(dir, verify(pkg), recordingTask(states)).task.process()
        assertEquals("payload", File(path).readText())
        assertEquals(listOf("2:false", "3:false", "4:true"), states)
    }
}
