/*
 * Tests the cloud configuration pipeline under Robolectric. It covers encoding of update requests
 * and responses, verification of signed packages, and their install as a database or a file. It
 * also covers the path, version and cleanup rules of the config directory, the device condition
 * map, the service registry and proxy that read installed config, and the retry policy. Each test
 * gets a fresh directory setup for product pid and condition cond, plus a fresh EC key pair whose
 * public key, in hex, is given to the verifier. Packages are built in the test by signing gzipped
 * content and prefixing a header.
 */
package com.oplus.audiomonitor

import adapter.ServiceLookup
import android.content.Context
import android.net.ConnectivityManager
import annotations.Default
import annotations.Field
import annotations.Key
import api.StatisticsHandler
import app.cloudconfig.CloudConfigCtrl
import app.config.SummaryConfig
import app.config.SummaryListProvider
import app.logger.Logger
import app.service.config.ServiceInvocationHandler
import app.service.config.ServiceMethod
import api.EntityProvider
import data.DataSource
import impl.DefaultEntityAdapter
import impl.DefaultEntityConverter
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import retry.CustomRetryPolicy
import retry.RetryTask
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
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
import app.checkupdate.UpdateConfigItem
import app.checkupdate.SystemCondition
import app.cloudconfig.DirConfig
import cloud.torranor.source.FileConfigProvider
import model.ConfigResult
import model.QueryParams
import standin.SummaryConfigSchema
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
    /**
     * A 256-bit EC key pair, new for every test because JUnit builds one instance per test.
     * signedPackage signs with it by default.
     */
    private val keys: KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
    /**
     * Hex of the X.509-encoded public key, recomputed on each read. verify passes it as the key to
     * check against.
     */
    private val publicHex get() = keys.public.encoded.toByteString().hex()

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // The condition cond marks this directory's data. The wipe test places a second setup with
        // another condition beside it.
        dir = DirConfig(context, 1, "pid", "", "cond", null, "main")
    }

    /** A package in SignedConfigLoader's format: header, SHA1withECDSA signature, gzipped payload. */
    private fun signedPackage(id: String, version: Int, type: Int, content: ByteArray, signer: KeyPair = keys): ByteArray {
        // use closes the gzip sink before the buffer is read, which writes the gzip trailer;
        // without it the payload would be cut short.
        val gz = Buffer().also { b -> GzipSink(b).buffer().use { it.write(content) } }.readByteArray()
        // The signature covers the gzipped bytes instead of the raw content, so any change to the
        // stored payload breaks it.
        val sig = Signature.getInstance("SHA1withECDSA").run { initSign(signer.private); update(gz); sign() }
        val name = id.toByteArray()
        // Two shorts of 1 come first, then the header length. That length counts 2 for the name
        // length, the name itself, 4 for the version, 1 for the type, and the signature. For id
        // cfg and a 71-byte signature it is 2 + 3 + 4 + 1 + 71 = 81. ECDSA signatures vary in
        // length, so the real size is used.
        return Buffer().writeShort(1).writeShort(1).writeInt(2 + name.size + 4 + 1 + sig.size)
            .writeShort(name.size).write(name).writeInt(version).writeByte(type).write(sig).write(gz).readByteArray()
    }

    private fun summaryDb(vararg flags: String): ByteArray {
        // Any file left by an earlier call is deleted, so each package holds exactly one row.
        val file = File(context.cacheDir, "src.db").apply { delete() }
        // use closes the database before its bytes are read.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(SummaryConfigSchema.CREATE_TABLE)
            // The flags are spread into an Array<Any> that serves as the bind arguments of the
            // insert.
            db.execSQL(SummaryConfigSchema.INSERT_ROW, arrayOf<Any>(*flags))
        }
        return file.readBytes()
    }

    /**
     * Runs the loader's task on this thread and returns its result. The lambda gives each config
     * id its own cache entry in dir.
     */
    private fun verify(pkg: ByteArray, key: String = publicHex): SourceDownRet =
        SignedConfigLoader(dir, ByteArrayInputStream(pkg), key) { ConfigCacheEntry(it, dir) }.task.process()

    /**
     * A task whose listener records each state as state:hasPath. Tests use this to check the order
     * of states and which one carried a path. The empty body makes an anonymous subclass.
     */
    private fun recordingTask(states: MutableList<String>) = ConfigTask(true, "pid", "pkg", "cfg", 1, 1, 0L, emptyMap(), null,
        CopyOnWriteArrayList(), object : ConfigTask.StateListener {
            override fun onTaskStateChanged(task: ConfigTask, state: Int, path: String?) { states += "$state:${path != null}" }
        }) {}

    @Test
    fun requestAndResponseRoundTripThroughTheAdapters() {
        val condition = SystemCondition(packageName = "p", versionCode = 3, adgModel = 0, preview = 1)
        val request = CheckUpdateConfigRequest(listOf(ConfigItem("a", 1), ConfigItem("b", 0)), "pid", condition,
            mapOf("k" to "v"), okio.ByteString.of(0x78, 0x01)) // field 15, varint 1: kept as unknown
        // Encoding and then decoding must give an equal request, including the unknown field.
        val decoded = CheckUpdateConfigRequest.ADAPTER.decode(CheckUpdateConfigRequest.ADAPTER.encode(request))
        assertEquals(request, decoded)
        // The unknown field keeps both of its bytes, the tag and the value.
        assertEquals(2, decoded.unknownFields.size)
        assertEquals("p", decoded.systemCondition?.packageName)

        val item = UpdateConfigItem("cfg", 4, "http://x/cfg", "sum", 1, 1, 4)
        val response = CheckUpdateConfigResponse(200, listOf(item), "pid", 9)
        assertEquals(response, CheckUpdateConfigResponse.ADAPTER.decode(CheckUpdateConfigResponse.ADAPTER.encode(response)))
        // Zero bytes decode to a response with every field at its default: no error code and an
        // empty item list.
        val empty = CheckUpdateConfigResponse.ADAPTER.decode(ByteArray(0))
        assertNull(empty.errorCode)
        assertTrue(empty.itemList.isEmpty())
    }

    @Test
    fun signedPackageVerifiesInstallsAsDatabase() {
        // The package has type 1 and version 2, and the result holds the same numbers as
        // ConfigData(1, 2, cfg).
        val ret = verify(signedPackage("cfg", 2, 1, summaryDb("true", "false", "true")))
        assertTrue(ret.dataValid)
        assertEquals(ConfigData(1, 2, "cfg"), ret.updateConfig)
        // Verification alone records version 2 for cfg.
        assertEquals(2, dir.configVersion("cfg"))
        val states = mutableListOf<String>()
        // Installing reports three states, and only the last one carries a path.
        val (opened, path) = SqliteCacheLoader(dir, ret, recordingTask(states)).task.process()
        assertTrue(opened)
        assertEquals(listOf("2:false", "3:false", "4:true"), states)
        // The database lands in the app's database directory, under the file name of the returned
        // path.
        assertEquals(context.getDatabasePath(File(path).name).path, path)
        // The verified temp file is removed once it has been copied.
        assertFalse(File(ret.tempConfigFile!!).exists())
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT * FROM ${SummaryConfigSchema.TABLE}", null).use {
                assertTrue(it.moveToFirst())
                // The row reads back column by column in the order it was inserted.
                assertEquals(listOf("true", "false", "true"), (0..2).map { i -> it.getString(i) })
            }
        }
        // The local scan finds the installed database.
        assertEquals(listOf(ConfigData(1, 2, "cfg")), dir.loadLocalConfigs())

        // After a failed copy the same loader copies again once its temp file is whole.
        val temp = File(context.cacheDir, "cfg_temp").apply { writeText("not gzip") }
        // A loader with no task, pointed at a temp file holding plain text, for version 5.
        val loader = SqliteCacheLoader(dir, SourceDownRet(true, temp.path, ConfigData(1, 5, "cfg")), null)
        // execute returns the opened flag and the path as a pair. Text that is not gzip makes the
        // copy fail.
        assertFalse(loader.execute().first)
        // The same file now holds gzipped database bytes, so a second execute on the same loader
        // opens the database.
        temp.writeBytes(Buffer().also { b -> GzipSink(b).buffer().use { it.write(summaryDb("false", "true", "false")) } }.readByteArray())
        SQLiteDatabase.openDatabase(loader.execute().second, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT * FROM ${SummaryConfigSchema.TABLE}", null).use { assertTrue(it.moveToFirst()) }
        }
    }

    @Test
    fun pluginDirectoryAnswersFromItsManifest() {
        val folder = File(context.filesDir, "plug").apply { mkdirs() }
        // The cache entry's path points the provider at this folder.
        val provider = FileConfigProvider(ConfigCacheEntry("plug", dir).apply { configPath = folder.path })
        // No manifest yet: the default result, as for a missing folder.
        assertEquals(listOf(ConfigResult()), provider.queryAll(QueryParams("plug")))
        // A library file for the first item; the second item names no file in the folder.
        File(folder, "lib_a.so").writeText("a")
        // The manifest is a ConfigResult encoded with its own adapter and written under the name
        // the provider reads.
        File(folder, "TapManifest").writeBytes(ConfigResult.ADAPTER.encode(
            ConfigResult("plug", 3, listOf(model.ConfigItem("lib_a"), model.ConfigItem("missing")), "1")))
        // An item that names no file keeps no path; the others are still answered.
        assertEquals(listOf(File(folder, "lib_a.so").absolutePath, null),
            provider.queryAll(QueryParams("plug")).single().items.map { it.path })
    }

    @Test
    fun tamperedPackageOrWrongKeyIsRefused() {
        val pkg = signedPackage("cfg", 2, 2, "payload".toByteArray())
        // Changes one byte inside the gzipped payload, just before the 8-byte gzip trailer, on a
        // copy so that pkg stays intact.
        val tampered = pkg.copyOf().also { it[it.size - 9] = (it[it.size - 9] + 1).toByte() }
        val other = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        // Three refusals: the changed copy, the intact package checked against another key, and a
        // package whose id holds a parent-directory step.
        for (ret in listOf(verify(tampered), verify(pkg, other.public.encoded.toByteString().hex()),
                verify(signedPackage("../x", 2, 2, "p".toByteArray())))) {
            assertFalse(ret.dataValid)
            assertNull(ret.updateConfig)
        }
        // No version is recorded for refused packages.
        assertEquals(0, dir.configVersion("cfg"))
        // The untouched package still verifies and installs as a plain file.
        val states = mutableListOf<String>()
        // The file loader writes the raw payload to the returned path, and the listener sees the
        // same three states.
        val path = ConfigFileLoader(dir, verify(pkg), recordingTask(states)).task.process()
        assertEquals("payload", File(path).readText())
        assertEquals(listOf("2:false", "3:false", "4:true"), states)
    }

    @Test
    fun dirConfigKeepsPathsVersionsAndNewestDataPerId() {
        // Version 3, type 1 gives a database name ending in @3, placed in the database directory.
        val dbPath = dir.getFilePath(3, 1, "cfg")
        assertTrue(File(dbPath).name.matches(Regex("Nearx_pid_main_Nearx[0-9a-f]{32}_cfg@3")))
        assertEquals(context.getDatabasePath(File(dbPath).name).path, dbPath)
        // Two versions of id a as type 2 files. A plain file name ends in @ followed by its
        // version.
        val file1 = File(dir.getFilePath(1, 2, "a")).apply { writeText("old") }
        val file3 = File(dir.getFilePath(3, 2, "a")).apply { writeText("new") }
        assertEquals("Nearx_a@3", file3.name)
        // An extra suffix argument is appended to the name.
        assertTrue(dir.getFilePath(3, 0, "a", "temp_config").endsWith("_temp_config"))

        assertFalse(dir.hasConfig("a", 3))
        // hasConfig becomes true only after markConfigReady for that id and version.
        dir.markConfigReady("a", 3)
        assertTrue(dir.hasConfig("a", 3))
        dir.setProductVersion(7)
        assertEquals(7, dir.getInt("ProductVersion"))

        // The local scan keeps the newest version of each id and deletes the older file.
        assertEquals(listOf(ConfigData(2, 3, "a")), dir.loadLocalConfigs())
        assertFalse(file1.exists())
        dir.saveVersion("a", 3)
        // deleteOldData removes the given file, and afterwards the recorded version for a reads 0
        // even though 3 was just saved.
        dir.deleteOldData("a", 2, file3)
        assertFalse(file3.exists())
        assertEquals(0, dir.configVersion("a"))

        // Data kept under another condition is wiped; this condition's stays.
        val other = DirConfig(context, 1, "pid", "", "other", null, "main")
        val otherFile = File(other.getFilePath(1, 2, "b")).apply { writeText("x") }
        SQLiteDatabase.openOrCreateDatabase(other.getFilePath(1, 1, "b"), null).close()
        SQLiteDatabase.openOrCreateDatabase(dbPath, null).close()
        // Both the other condition's file and its database are removed. This condition's database
        // is the only one with that prefix that remains.
        dir.deleteOtherConditionFiles()
        assertFalse(otherFile.exists())
        assertEquals(listOf(File(dbPath).name), context.databaseList().filter { it.startsWith("Nearx") })
    }

    @Test
    fun deviceConditionsMapOrderAndOverrides() {
        val conditions = MatchConditions("proc", "CN", "pkg", 42, "build", "ch", "brand", 35, "os", "model", 0, 1,
            mapOf("model" to "custom", "extra" to "e"))
        val map = conditions.toMap()
        // Keys keep a fixed order, with new keys from the overrides map placed last.
        assertEquals(listOf("processName", "regionCode", "package_name", "version_code", "build_number", "channel_id",
            "platform_brand", "platform_android_version", "platform_os_version", "model", "preview", "adg_model", "extra"),
            map.keys.toList())
        // An override for an existing key replaces its value in place, so model keeps its slot.
        assertEquals("custom", map["model"])
    }

    /**
     * Each method breaks one rule for service methods, so ServiceMethod.Factory.create must reject
     * every one with IllegalArgumentException.
     */
    interface BadServices {
        @Key(configId = "c") fun noReturn()
        @Key(configId = "c") fun <T> typeVariable(): DataSource<T>
        @Key(configId = "c") fun twoAnnotations(@Default @Field(fieldName = "a") a: String): DataSource<SummaryConfig>
        @Key(configId = "c") @Suppress("unused") fun twoDefaults(@Default a: SummaryConfig, @Default b: SummaryConfig): DataSource<SummaryConfig>
        @Key(configId = "c", nonull = true) fun noDefault(@Field(fieldName = "a") a: String): DataSource<SummaryConfig>
        fun noKey(): DataSource<SummaryConfig>
    }

    /**
     * A controller whose only service class is SummaryListProvider, for product pid and condition
     * main.
     */
    private fun controller() = CloudConfigCtrl(context, 1, Logger(), 0, EntityProvider.DEFAULT_FACTORY, DefaultEntityConverter.FACTORY,
        CopyOnWriteArrayList(listOf(DefaultEntityAdapter.FACTORY)), CopyOnWriteArrayList(), listOf(SummaryListProvider::class.java),
        "pid", "", MatchConditions("main", "CN", "pkg", 1, "0", "0", "brand", 35, "os", "model", 0, 0, emptyMap()), "main")

    @Test
    fun serviceProxyReturnsSummaryRowsOfTheInstalledDatabase() {
        val ctrl = controller()
        val storage = ctrl.updateManager.dirConfig
        // The package id is the summary table name, with version 3 and type 1, signed with this
        // test's key.
        val staged = SignedConfigLoader(storage, ByteArrayInputStream(signedPackage(SummaryConfigSchema.TABLE, 3, 1,
            summaryDb("true", "false", "true"))), publicHex) { ConfigCacheEntry(it, storage) }.task.process()
        // Installed as a database before the controller starts.
        assertTrue(SqliteCacheLoader(storage, staged, null).task.process().first)
        // As CloudConfigController registers it: the interface reads the config with the type unset.
        val registry = ctrl.serviceManager
        // Registered with type 0; the last check shows the type taken from the installed data,
        // which is 1.
        registry.serviceCache[SummaryListProvider::class.java] = Pair(SummaryConfigSchema.TABLE, 0)
        ctrl.initialize()

        val provider = Proxy.newProxyInstance(SummaryListProvider::class.java.classLoader,
            arrayOf(SummaryListProvider::class.java), ServiceInvocationHandler(registry)) as SummaryListProvider
        // Rows may arrive on another thread, so they go through a blocking queue that is polled
        // for up to 10 s.
        val rows = java.util.concurrent.LinkedBlockingQueue<List<SummaryConfig>>()
        provider.summaryItems.subscribe({ rows.add(it) }, { fail(it.toString()) })
        val first = rows.poll(10, TimeUnit.SECONDS)!!.single()
        assertEquals(listOf("true", "false", "true"), listOf(first.isOpenThirdSummary, first.isOpenQQSummary, first.isOpenWeChatSummary))
        // One method call leaves one cached method.
        assertEquals(1, registry.methodCache.size)
        assertEquals(1, ctrl.updateManager.stateListener.trace(SummaryConfigSchema.TABLE).configType)
    }

    @Test
    fun serviceRegistryCachesLookupsAndMethodChecksThrow() {
        val ctrl = controller()
        val registry = ctrl.serviceManager
        // A lookup that answers bad, 2 for any service.
        registry.factories[BadServices::class.java] = object : ServiceLookup {
            override fun lookup(service: Class<*>) = Pair("bad", 2)
        }
        assertEquals(Pair("bad", 2), registry.lookup(BadServices::class.java))
        // With no factory registered for it, SummaryListProvider gets the empty pair.
        assertEquals(Pair("", 0), registry.lookup(SummaryListProvider::class.java))
        registry.factories[SummaryListProvider::class.java] = registry.factories.getValue(BadServices::class.java)
        // Adding a factory later changes nothing, because the first answer for the class stays in
        // the cache.
        assertEquals(Pair("", 0), registry.lookup(SummaryListProvider::class.java))

        // Both maps are emptied before the method checks.
        registry.factories.clear()
        registry.serviceCache.clear()
        for (method in BadServices::class.java.declaredMethods) {
            try {
                // Reaching fail means a method was accepted. Each rejection must also carry a
                // message.
                ServiceMethod.Factory.create(ctrl, method)
                fail("${method.name} was accepted")
            } catch (e: IllegalArgumentException) {
                assertNotNull(e.message)
            }
        }
    }

    @Test
    fun retryPolicyFiresWhileOnlineAndStopsAfterItsTries() {
        val ctrl = controller()
        val events = mutableListOf<Map<String, Any?>?>()
        ctrl.registerService(StatisticsHandler::class.java, object : StatisticsHandler {
            // Only events named 10013 are kept, together with their data.
            override fun onEvent(context: Context, eventName: String?, data: Map<String, Any?>?) { if (eventName == "10013") events += data }
        })
        // No extra parameters is allowed: the policy keeps its own keys only.
        val bare = CustomRetryPolicy()
        bare.initialize(ctrl, context, null)
        // The policy's own client_version key is present even with no extra parameters.
        assertEquals("2.4.2.8", bare.params!!["client_version"])
        // This policy's scheduler is stopped; only the second policy is used from here on.
        bare.scheduler.shutdownNow()
        val policy = CustomRetryPolicy()
        policy.initialize(ctrl, context, linkedMapOf("k" to "v"))
        // The interval between retries is 10 s.
        assertEquals(10_000L, policy.getRetryInterval())

        policy.startRetry("1")
        // getDelay truncates to whole seconds, and the delay has already started to run, so it
        // reads 9; adding 1 gives the 10 s interval.
        assertEquals(10L, policy.scheduledTask!!.getDelay(TimeUnit.SECONDS) + 1)
        RetryTask(policy).run() // online: one check, then the task stops
        assertNull(policy.scheduledTask)
        // One online run leaves 2 tries.
        assertEquals(2, policy.remainingRetries)

        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        val online = cm.activeNetworkInfo
        // With no active network the device reads as offline. The online info is kept so it can be
        // restored.
        shadowOf(cm).setActiveNetworkInfo(null)
        policy.startRetry("2")
        RetryTask(policy).run() // offline: keeps polling
        assertNotNull(policy.scheduledTask)
        assertEquals(3, policy.remainingRetries)
        shadowOf(cm).setActiveNetworkInfo(online)
        // Three more online tries, one per tag, and no report is made yet.
        for (tag in listOf("3", "4", "5")) {
            policy.startRetry(tag)
            RetryTask(policy).run()
        }
        assertTrue(events.isEmpty())
        policy.startRetry("6") // tries used up: reported once, counter refilled
        assertNull(policy.scheduledTask)
        assertEquals(3, policy.remainingRetries)
        // The report carries step -10, is_success false, and the k parameter given at initialize.
        assertEquals(listOf("-10", "false", "v"), events.single()!!.let { listOf(it["step"], it["is_success"], it["k"]) })
        // The scheduler is stopped so its thread does not outlive the test.
        policy.scheduler.shutdownNow()
    }
}
