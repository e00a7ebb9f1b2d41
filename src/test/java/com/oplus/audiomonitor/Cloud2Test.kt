package com.oplus.audiomonitor

import a6.c_2
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import api.ConfigSwitch
import api.ErrorCallback
import api.LocalConfig
import api.StatisticsHandler
import app.audio.util.PrefsHelper
import app.buildinfo.BuildKey
import app.checkupdate.ConfigItem2
import app.cloudconfig.CloudConfigCtrl
import app.config.CloudConfigController
import app.config.SummaryListProvider
import app.logger.Logger
import cloud.torranor.source.UrlConfigSource
import com.heytap.env.TestEnv
import net.ConnectivityNetworkCallback
import net.NetworkCallback
import net.syrovel.NetworkChangeCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
    private val code = CloudConfigServer.SUMMARY_CODE

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        ShadowLog.stream = System.out
        CloudConfigCtrl.cacheMaps.clear()
        CloudConfigController.isOpenThirdSummary = true
        CloudConfigController.isOpenQQSummary = true
        CloudConfigController.isOpenWeChatSummary = true
        server = CloudConfigServer.startFor(app)
        PrefsHelper.getInstance().putBoolean("audio_agree_commit", true)
    }

    @After
    fun tearDown() = server.stop()

    /** Waits, letting the main looper run, until the condition holds. */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun setting(name: String) = Settings.System.getInt(app.contentResolver, name, -1)

    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { it.msg.contains(text) }

    /** The controller's configuration as CloudConfigController builds it, but with the given api env. */
    private fun controller(env: Int, setup: (CloudConfigCtrl.Builder) -> Unit = {}): CloudConfigCtrl {
        val builder = CloudConfigCtrl.Builder()
        builder.apiEnvCode = env
        builder.productName = "your_product_id"
        builder.retryCount = 1
        builder.serviceClasses = arrayOf<Class<*>>(SummaryListProvider::class.java)
        builder.retryPolicy = CustomRetryPolicy()
        setup(builder)
        val switch = builder.configSwitch ?: if (env == 2 || env == 3) UrlConfigSource(TestEnv.cloudConfigUrl()) else c_2.b(builder.retryCount)
        val logger = Logger(builder.logLevel, "NearX.CloudConfig(" + builder.productName + ")")
        val ctrl = CloudConfigCtrl(
            app, env, logger, builder.productVersion, builder.dataProviderFactoryOf, builder.entityConverterFactoryOf,
            builder.entityAdaptFactoriesOf, builder.defaultConfigs, builder.serviceClasses!!.toList(), builder.productName,
            builder.configFilePrefix, builder.buildDeviceInfo(builder.deviceConfig, app), builder.spSuffix
        )
        ctrl.registerService(NetworkCallback::class.java, ConnectivityNetworkCallback(app, logger))
        ctrl.registerService(ErrorCallback::class.java, builder.errorCallback)
        ctrl.registerService(ConfigSwitch::class.java, switch)
        ctrl.registerService(RetryPolicy::class.java, builder.retryPolicy)
        ctrl.registerService(StatisticsHandler::class.java, builder.statisticsHandler)
        val c = builder.deviceConfig
        CloudConfigCtrl.cacheMaps[BuildKey(builder.productName, c.channelId, c.buildNo, c.region, c.adg.toString(), c.customParams)] =
            WeakReference(ctrl)
        return ctrl
    }

    @Test
    fun testEnvAppliesTheServersFlagsToFlagsSettingsAndEnabledApps() {
        val ctrl = controller(3)
        ctrl.initialize()
        CloudConfigController.refreshConfig(app)

        await("the flags from the server") { setting("is_qq_summary") == 0 }
        assertTrue(CloudConfigController.isOpenThirdSummary)
        assertFalse(CloudConfigController.isOpenQQSummary)
        assertTrue(CloudConfigController.isOpenWeChatSummary)
        assertEquals(listOf(1, 0, 1), listOf("is_open_third_summary", "is_qq_summary", "is_wechat_summary").map(::setting))
        assertFalse(PrefsHelper.getInstance().getString("enable_record_app").contains("com.tencent.mobileqq"))
        assertEquals(1, ctrl.updateManager.dirConfig.configVersion(code))
    }

    @Test
    fun productionKeyRefusesThePackageAndLeavesTheFlags() {
        CloudConfigController.refreshConfig(app)

        await("the error callback") { logged("AudioMonitor.CloudConfigUtils", "updateConvertConfig") }
        assertTrue(server.checkUpdateCount.get() >= 1)
        assertTrue(logged("NearX.CloudConfig(your_product_id).ConfigState", "refused"))
        assertTrue(CloudConfigController.isOpenQQSummary)
        assertEquals(-1, setting("is_qq_summary"))
    }

    @Test
    fun refreshStopsWithoutConsentAndWaitsForANetworkWhenOffline() {
        PrefsHelper.getInstance().putBoolean("audio_agree_commit", false)
        Settings.System.putInt(app.contentResolver, "is_qq_summary", 0)
        CloudConfigController.refreshConfig(app)
        assertFalse(CloudConfigController.isOpenQQSummary)

        PrefsHelper.getInstance().putBoolean("audio_agree_commit", true)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(null)
        CloudConfigController.refreshConfig(app)
        assertTrue(shadowOf(cm).networkCallbacks.any { it is NetworkChangeCallback })
        assertTrue(CloudConfigCtrl.cacheMaps.isEmpty())
        assertEquals(0, server.checkUpdateCount.get())
    }
}
