/*
 * Exercises the cloud configuration client end to end under Robolectric against a local
 * CloudConfigServer started for each test, whose checkUpdateCount, folder and signedPackage the
 * tests use to count requests and build packages. Each test builds a CloudConfigCtrl with
 * controller(), which registers it in the static CloudConfigCtrl.cacheMaps. The test then drives
 * it directly through initialize, checkUpdate or processConfigItems, or through
 * CloudConfigController.refreshConfig. Results are read back from the update manager's per-code
 * trace, from system settings, from PrefsHelper and prefs.Prefs, and from logged messages. Work
 * ends on other threads and in main-looper posts, so assertions wait through await. The static
 * state is reset around every test: cacheMaps, the CloudConfigController flags and the PrefsHelper
 * singleton.
 */
package com.oplus.audiomonitor

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import api.ConfigUrlProvider
import api.ErrorCallback
import api.LocalConfig
import api.StatisticsHandler
import app.audio.util.PrefsHelper
import app.buildinfo.BuildKey
import app.checkupdate.UpdateConfigItem
import app.cloudconfig.CloudConfigCtrl
import app.config.CloudConfigController
import app.config.SummaryListProvider
import app.logger.Logger
import cloud.torranor.source.UrlConfigSource
import com.heytap.env.ProductionEnv
import com.heytap.env.TestEnv
import net.ConnectivityNetworkCallback
import net.NetworkCallback
import net.syrovel.NetworkChangeCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import retry.CustomRetryPolicy
import retry.RetryPolicy
import standin.CloudConfigServer
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class Cloud2Test {
    private lateinit var app: Context
    private lateinit var server: CloudConfigServer
    /**
     * The one config code that every test installs, checks and traces.
     */
    private val code = CloudConfigServer.SUMMARY_CODE

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Controllers left in cacheMaps by an earlier test are dropped first, so this test's
        // refreshConfig cannot reach them.
        dropControllers()
        // All three flags start true and all three settings start at 1, so any false or 0 a test
        // sees was written during that test.
        CloudConfigController.isOpenThirdSummary = true
        CloudConfigController.isOpenQQSummary = true
        CloudConfigController.isOpenWeChatSummary = true
        server = CloudConfigServer.startFor(app)
        // Consent is granted by default, and the consent test turns it off itself.
        PrefsHelper.getInstance().putBoolean("audio_agree_commit", true)
        listOf("is_open_third_summary", "is_qq_summary", "is_wechat_summary").forEach {
            Settings.System.putInt(app.contentResolver, it, 1)
        }
    }

    @After
    fun tearDown() {
        server.stop()
        dropControllers()
        // Clearing the singleton makes the next getInstance build on the next test's application
        // rather than on this one's.
        PrefsHelper.instance = null
    }

    /** Earlier controllers would otherwise retry into later tests, and their start-up refresh through them. */
    private fun dropControllers() {
        // Each cached controller's CustomRetryPolicy scheduler is stopped with shutdownNow, which
        // also discards queued retries; mapNotNull and the safe cast skip cleared references and
        // other policy types.
        CloudConfigCtrl.cacheMaps.values.mapNotNull { it.get()?.getService(RetryPolicy::class.java) as? CustomRetryPolicy }
            .forEach { it.scheduler.shutdownNow() }
        CloudConfigCtrl.cacheMaps.clear()
    }

    /** Waits, letting the main looper run, until the condition holds. */
    private fun await(what: String, condition: () -> Boolean) {
        // The 15-second deadline is only checked after the condition fails, so a condition that
        // already holds returns at once; on timeout the assertion fails with the description.
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // Idling runs whatever is posted to the main looper, and the 20 ms sleep gives worker
            // threads time between polls.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Returns -1 for an absent setting, a value no expectation in these tests uses.
     */
    private fun setting(name: String) = Settings.System.getInt(app.contentResolver, name, -1)

    /**
     * True when any message logged under exactly this tag contains the text.
     */
    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { it.msg.contains(text) }

    /** The controller's configuration as CloudConfigController builds it, but with the given api env. */
    private fun controller(env: Int, setup: (CloudConfigCtrl.Builder) -> Unit = {}): CloudConfigCtrl {
        val builder = CloudConfigCtrl.Builder()
        builder.apiEnvCode = env
        builder.productName = "your_product_id"
        builder.areaCode = 1
        builder.serviceClasses = arrayOf<Class<*>>(SummaryListProvider::class.java)
        builder.retryPolicy = CustomRetryPolicy()
        // setup runs after the defaults, so a test can override any of them, including setting
        // configUrlProvider to null.
        setup(builder)
        // An explicit configUrlProvider wins; otherwise env 2 or 3 uses TestEnv.cloudConfigUrl()
        // and any other env uses the production provider for areaCode 1, so controller(3) always
        // takes the test URL.
        val switch = builder.configUrlProvider ?: if (env == 2 || env == 3) UrlConfigSource(TestEnv.cloudConfigUrl()) else ProductionEnv.configUrlProvider(builder.areaCode)
        val logger = Logger(builder.logLevel, "NearX.CloudConfig(" + builder.productName + ")")
        val ctrl = CloudConfigCtrl(
            app, env, logger, builder.grayRatio, builder.dataProviderFactoryOf, builder.entityConverterFactoryOf,
            builder.entityAdaptFactoriesOf, builder.defaultConfigs, builder.serviceClasses!!.toList(), builder.productName,
            builder.configFilePrefix, builder.buildDeviceInfo(builder.deviceConfig, app), builder.spSuffix
        )
        ctrl.registerService(NetworkCallback::class.java, ConnectivityNetworkCallback(app, logger))
        ctrl.registerService(ErrorCallback::class.java, builder.errorCallback)
        ctrl.registerService(ConfigUrlProvider::class.java, switch)
        ctrl.registerService(RetryPolicy::class.java, builder.retryPolicy)
        ctrl.registerService(StatisticsHandler::class.java, builder.statisticsHandler)
        val c = builder.deviceConfig
        // The key is built from the device config fields and holds only a WeakReference, so the
        // entry lasts while the test keeps the returned controller; the first test's version check
        // on ctrl shows refreshConfig acting on this instance.
        CloudConfigCtrl.cacheMaps[BuildKey(builder.productName, c.channelId, c.buildNo, c.region, c.adg.toString(), c.customParams)] =
            WeakReference(ctrl)
        return ctrl
    }

    @Test
    fun testEnvAppliesTheServersFlagsToFlagsSettingsAndEnabledApps() {
        val ctrl = controller(3)
        ctrl.initialize()
        CloudConfigController.refreshConfig(app)

        // The server answers 1, 0, 1 for the three settings, and the static flags must follow, so
        // only is_qq_summary turns off from setUp's all-on state.
        await("the flags from the server") {
            listOf(1, 0, 1) == listOf("is_open_third_summary", "is_qq_summary", "is_wechat_summary").map(::setting) &&
                    CloudConfigController.isOpenThirdSummary && !CloudConfigController.isOpenQQSummary &&
                    CloudConfigController.isOpenWeChatSummary
        }
        assertFalse(PrefsHelper.getInstance().getString("enable_record_app").contains("com.tencent.mobileqq"))
        // Version 1 is the served package's version, as recorded in the controller's directory
        // config.
        assertEquals(1, ctrl.updateManager.dirConfig.configVersion(code))

        // Up to date: one request, no retry.
        await("the first check's end") { !ctrl.taskRunning.get() }
        // Waiting for taskRunning to clear first keeps the first check's own requests out of the
        // baseline, so the difference checked below belongs to this check alone.
        val sent = server.checkUpdateCount.get()
        assertTrue(ctrl.checkUpdate(listOf(code), true))
        await("the up-to-date check") { ctrl.updateManager.stateListener.trace(code).state == 200 }
        assertEquals(sent + 1, server.checkUpdateCount.get())
        // One extra request and no scheduledTask show that the answer ending in trace state 200
        // schedules no retry.
        assertNull((ctrl.getService(RetryPolicy::class.java) as CustomRetryPolicy).scheduledTask)
    }

    @Test
    fun productionKeyRefusesThePackageAndLeavesTheFlags() {
        // cacheMaps is empty here, so refreshConfig works without a test-env controller; the
        // package is refused with a signature failure under the ConfigState tag, and the error
        // callback then logs under AudioMonitor.CloudConfigUtils.
        CloudConfigController.refreshConfig(app)

        await("the refused package") { logged("NearX.CloudConfig(your_product_id).ConfigState", "failed signature verification") }
        await("the error callback") { logged("AudioMonitor.CloudConfigUtils", "获取数据失败") }
        assertTrue(server.checkUpdateCount.get() >= 1)
        // isOpenQQSummary keeps setUp's true because the refused package never applies the
        // server's 0.
        assertTrue(CloudConfigController.isOpenQQSummary)
    }

    @Test
    fun refreshStopsWithoutConsentAndWaitsForANetworkWhenOffline() {
        PrefsHelper.getInstance().putBoolean("audio_agree_commit", false)
        Settings.System.putInt(app.contentResolver, "is_qq_summary", 0)
        CloudConfigController.refreshConfig(app)
        // With consent off, isOpenQQSummary still ends false even though setUp set it true, so the
        // flag follows is_qq_summary before refreshConfig stops.
        assertFalse(CloudConfigController.isOpenQQSummary)

        PrefsHelper.getInstance().putBoolean("audio_agree_commit", true)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        CloudConfigController.refreshConfig(app)
        // Offline, refreshConfig only registers a NetworkChangeCallback to wait for a network: no
        // controller is cached and the server sees no request.
        assertTrue(shadowOf(cm).networkCallbacks.any { it is NetworkChangeCallback })
        assertTrue(CloudConfigCtrl.cacheMaps.isEmpty())
        assertEquals(0, server.checkUpdateCount.get())
    }

    @Test
    fun initializeInstallsBundledConfigsAndALaterInstanceFindsThemInTheCache() {
        // The bundled package reuses the payload of the served file at "$code/1.1", re-signed by
        // the server helper with 2 as the version that the trace later reports.
        val data = java.io.File(server.folder, "$code/1.1").readBytes()
        val ctrl = controller(3) { it.defaultConfigs.add(object : LocalConfig {
            override fun bytes() = server.signedPackage(code, 2, 1, data)
        }) }
        // The code is mapped to SummaryListProvider in serviceCache before initialize runs.
        ctrl.serviceManager.serviceCache[SummaryListProvider::class.java] = Pair(code, 0)
        ctrl.initialize()

        val trace = ctrl.updateManager.stateListener.trace(code)
        // These checks run right after initialize returns, so the bundled package is already
        // installed as version 2 with its file on disk.
        assertTrue(ctrl.initialized.get())
        assertEquals(2, trace.configVersion)
        assertTrue(java.io.File(trace.configPath).exists())
        await("the update check") { server.checkUpdateCount.get() == 1 }

        // With cacheMaps cleared, a new controller without default configs must still report
        // version 2 at the same path, from what the first instance installed.
        CloudConfigCtrl.cacheMaps.clear()
        val later = controller(3)
        later.initialize()
        val cached = later.updateManager.stateListener.trace(code)
        assertEquals(2, cached.configVersion)
        assertEquals(trace.configPath, cached.configPath)
    }

    @Test
    fun checkUpdateReadsTheIntervalHeaderAndReportsAFailedRequest() {
        // The server passes this text on, and the client saves it as intervalParameter; its value
        // 3 becomes a maxInterval of 3 × 60000 = 180000 ms.
        java.io.File(server.folder, "parting-product-minutes").writeText("0,1,2,3,4,5")
        val ctrl = controller(3)
        ctrl.serviceManager.serviceCache[SummaryListProvider::class.java] = Pair(code, 0)
        ctrl.initialize()
        // A full success saves the check time, after the item is installed.
        await("the saved check time") { prefs.Prefs.getLong("your_product_id-lastCheckUpdateTime") > 0 }
        assertEquals(101, ctrl.updateManager.stateListener.trace(code).state)
        assertEquals("0,1,2,3,4,5", prefs.Prefs.getString("your_product_id-intervalParameter"))
        assertEquals(3 * 60000L, ctrl.delayScheduler.params.maxInterval)

        // With the server stopped, the forced check's request fails, so the trace type becomes
        // -101 and taskRunning must not stay set.
        server.stop()
        assertTrue(ctrl.checkUpdate(listOf(code), true))
        await("the failed check") { ctrl.updateManager.stateListener.trace(code).type == -101 }
        assertFalse(ctrl.taskRunning.get())
    }

    @Test
    fun delayedCheckWithoutAServerUrlDoesNotStayRunning() {
        // A null configUrlProvider only makes controller() fall back to the test URL source, so
        // null is registered over it afterwards to leave no URL provider at all.
        val ctrl = controller(3) { it.configUrlProvider = null }
        ctrl.registerService(ConfigUrlProvider::class.java, null)
        ctrl.serviceManager.serviceCache[SummaryListProvider::class.java] = Pair(code, 0)
        // No server header supplies the delay parameters here, so they are parsed straight into
        // delayScheduler before the check is requested with false.
        ctrl.delayScheduler.parseParams("1,0,0,0,0,0")
        assertTrue(ctrl.checkUpdate(listOf(code), false))
        await("the delayed check") { !ctrl.taskRunning.get() }
    }

    @Test
    fun appliedItemsGiveTheirCodes() {
        val ctrl = controller(3)
        ctrl.serviceManager.serviceCache[SummaryListProvider::class.java] = Pair(code, 0)
        ctrl.initialize()
        val trace = ctrl.updateManager.stateListener.trace(code)
        // Waiting for the saved check time means the first check's items were already installed
        // before the direct calls below.
        await("the end of the first check") { prefs.Prefs.getLong("your_product_id-lastCheckUpdateTime") > 0 }
        val path = trace.configPath
        val updater = ctrl.updateManager.updater.value!!
        // Feeds one item through the updater and returns the type recorded in that item's trace;
        // configCode must not be null.
        fun typeAfter(item: UpdateConfigItem): Int {
            updater.processConfigItems(app, "your_product_id", listOf(item))
            return ctrl.updateManager.stateListener.trace(item.configCode!!).type
        }
        // Worked cases: the installed code offered again at version 1 gives -5, an unknown code at
        // version -2 gives -2, "stopped" at version 0 gives -3, and a networkType 1 item with a
        // URL gives -12.
        assertEquals(-5, typeAfter(UpdateConfigItem(configCode = code, version = 1, type = 1)))
        assertEquals(-2, typeAfter(UpdateConfigItem(configCode = "unknown", version = -2, type = 1)))
        assertEquals(-3, typeAfter(UpdateConfigItem(configCode = "stopped", version = 0, type = 1)))
        assertEquals(-12, typeAfter(UpdateConfigItem(configCode = "wifi", version = 3, type = 1, networkType = 1, url = server.baseUrl)))
        // Version -1 for the installed code deletes its file and moves the trace captured earlier
        // to state 102.
        updater.processConfigItems(app, "your_product_id", listOf(UpdateConfigItem(configCode = code, version = -1, type = 1)))
        assertFalse(java.io.File(path).exists())
        assertEquals(102, trace.state)
    }

    @Test
    fun eventsAndErrorsReachTheirHandlersOnlyWhenRegistered() {
        val events = ArrayList<String?>()
        val errors = ArrayList<String?>()
        val ctrl = controller(3) {
            it.statisticsHandler = object : StatisticsHandler {
                override fun onEvent(context: Context, eventName: String?, data: Map<String, Any?>?) { events.add(eventName) }
            }
            it.errorCallback = object : ErrorCallback {
                override fun onError(reqUrl: String?, exception: Exception?) { errors.add(reqUrl) }
            }
        }
        // Registered handlers get the event name and the request URL unchanged.
        ctrl.onCloudEvent(app, "10011", mapOf("step" to "4"))
        ctrl.onError("url", IllegalStateException())
        assertEquals(listOf<String?>("10011"), events)
        assertEquals(listOf<String?>("url"), errors)

        // A controller left with the builder's own statisticsHandler and errorCallback accepts
        // both calls without throwing, and the lists keep only the first entries.
        val bare = controller(3)
        bare.onCloudEvent(app, "10013", null)
        bare.onError("other", null)
        assertEquals(listOf<String?>("10011"), events)
        assertEquals(listOf<String?>("url"), errors)
    }
}
