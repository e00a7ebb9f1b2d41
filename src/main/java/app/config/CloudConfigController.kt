/*
 * Keeps three summary feature flags in memory, mirrors them to Settings.System, and refreshes them
 * from a cloud config service. refreshConfig first loads the persisted flags. Then, only with user
 * consent and a network, it builds or reuses a CloudConfigCtrl, registers the SummaryListProvider
 * config code and subscribes the two callbacks to its summaryItems. configUpdateCallback writes
 * each new value to both the field and Settings.System, so the next refreshConfig starts from the
 * last cloud answer even when it returns early. refreshConfig and the update callback both write
 * the flags without any locking.
 */
package app.config

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import app.audio.util.AudioLog
import app.audio.util.CommonUtils
import app.audio.util.PrefsHelper
import api.ConfigStorage
import api.ConfigUrlProvider
import api.ErrorCallback
import api.StatisticsHandler
import app.buildinfo.BuildKey
import app.cloudconfig.CloudConfigCtrl
import app.service.config.ServiceInvocationHandler
import cloud.torranor.source.FileConfigService
import cloud.torranor.source.UrlConfigSource
import com.heytap.env.ProductionEnv
import com.heytap.env.TestEnv
import executors.TaskExecutor
import app.logger.Logger
import net.ConnectivityNetworkCallback
import net.NetworkCallback
import retry.CustomRetryPolicy
import retry.DefaultRetryPolicy
import retry.RetryPolicy
import util.Utils
import com.oplus.audiomonitor.AudioApplication
import net.syrovel.NetworkChangeCallback
import net.syrovel.NetworkState
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

object CloudConfigController {

    private const val TAG = "CloudConfigUtils"

    // 第三方通话小结功能是否开启
    @JvmField
    var isOpenThirdSummary = true

    // QQ语音文字转写功能是否开启
    @JvmField
    var isOpenQQSummary = true

    // 微信语音文字转写功能是否开启
    @JvmField
    var isOpenWeChatSummary = true

    /**
     * The order of steps matters: persisted flags are read before the consent and network checks,
     * so both early returns still leave the fields current. Only after both checks pass is the
     * cloud controller built and subscribed.
     */
    @JvmStatic
    fun refreshConfig(context: Context) {
        // getInt falls back to 1 when the key was never written, so a fresh device reports every
        // feature as on until the cloud answers with something other than "true".
        isOpenThirdSummary = Settings.System.getInt(
            AudioApplication.appContext.contentResolver,
            "is_open_third_summary", 1
        ) == 1


        isOpenQQSummary = Settings.System.getInt(
            AudioApplication.appContext.contentResolver,
            "is_qq_summary", 1
        ) == 1


        isOpenWeChatSummary = Settings.System.getInt(
            AudioApplication.appContext.contentResolver,
            "is_wechat_summary", 1
        ) == 1

        // Without the stored consent flag nothing is fetched, and the fields keep the values just
        // read from Settings.System.
        if (!PrefsHelper.getInstance().getBoolean("audio_agree_commit")) {
            AudioLog.warn(TAG, "updateConvertConfig not agree commit , return")
            return
        }

        // The availability result is stored in NetworkState for other readers before the check
        // below uses it.
        NetworkState.networkAvailable = NetworkState.isNetworkAvailable(context)
        AudioLog.debug("NetworkUtils", "initNetworkCallBack hasNetwork=" + NetworkState.networkAvailable)
        if (!NetworkState.networkAvailable) {
            // 无网络时监听网络恢复
            val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager?
            NetworkState.connectivityManager = connectivityManager
            // When offline, a NetworkChangeCallback is registered on the default network and the
            // method then returns at the next check. If connectivityManager is null, no callback
            // is registered.
            connectivityManager?.registerDefaultNetworkCallback(NetworkChangeCallback(context))
        }

        if (!NetworkState.networkAvailable) {
            AudioLog.warn(TAG, "updateConvertConfig not network , return")
            return
        }

        // One service class, SummaryListProvider, is listed so its parser is registered below. A
        // CustomRetryPolicy replaces the DefaultRetryPolicy fallback that is used when retryPolicy
        // is null.
        val builder = CloudConfigCtrl.Builder()
        builder.apiEnvCode = 1
        builder.productName = "your_product_id"
        builder.areaCode = 1
        builder.serviceClasses = arrayOf<Class<*>>(SummaryListProvider::class.java)
        builder.retryPolicy = CustomRetryPolicy()
        var appContext: Context = AudioApplication.appContext
        // The block either returns a cached controller or builds a new one, registers its
        // services, starts it and caches it. Its value is the controller used below.
        val cloudConfigCtrl: CloudConfigCtrl = synchronized(builder) {
            // A blank product name aborts the whole refresh with IllegalArgumentException before
            // anything is cached.
            if (builder.productName.isBlank()) {
                throw IllegalArgumentException("ensure you have set correct product id before use configs!")
            }
            // The application context is preferred, so the context handed to the controller is the
            // application-wide one.
            val baseContext: Context? = appContext.applicationContext
            if (baseContext != null) {
                appContext = baseContext
            }
            val conditions = builder.deviceConfig
            val productId = builder.productName
            // Instances are shared per product id plus the deviceConfig fields; the same key reuses
            // one instance.
            val key = BuildKey(
                productId, conditions.channelId, conditions.buildNo, conditions.region,
                conditions.adg.toString(), conditions.customParams
            )
            // The cache holds WeakReferences, so an entry whose controller was collected falls
            // through and a new controller replaces it under the same key.
            val cache = CloudConfigCtrl.cacheMaps
            // 同一配置已有实例时直接复用
            if (cache[key] != null && cache[key]!!.get() != null) {
                val cached = cache[key]!!.get()!!
                builder.checkInstance(cached)
                return@synchronized cached
            }
            // A configUrlProvider already set on the builder is kept; otherwise one is chosen from
            // apiEnvCode.
            if (builder.configUrlProvider == null) {
                // apiEnvCode is set to 1 above, so envIndex is 0 here and the ProductionEnv branch runs.
                val envIndex = builder.apiEnvCode - 1
                builder.configUrlProvider = if (envIndex == 1 || envIndex == 2) {
                    UrlConfigSource(TestEnv.cloudConfigUrl())
                } else {
                    ProductionEnv.configUrlProvider(builder.areaCode)
                }
            }
            // The logger is also stored globally in Utils.logger, so the most recently built
            // controller's logger replaces any earlier one.
            val logger = Logger(builder.logLevel, "NearX.CloudConfig(" + builder.productName + ")")
            Utils.logger = logger
            val ctrl = CloudConfigCtrl(
                appContext.applicationContext ?: appContext,
                builder.apiEnvCode, logger, builder.grayRatio, builder.dataProviderFactoryOf,
                builder.entityConverterFactoryOf, builder.entityAdaptFactoriesOf, builder.defaultConfigs,
                builder.serviceClasses?.let { it.toList() } ?: CopyOnWriteArrayList(),
                builder.productName, builder.configFilePrefix, builder.buildDeviceInfo(builder.deviceConfig, appContext), builder.spSuffix
            )
            // Services are registered on the new controller before initialize runs.
            // configUrlProvider is non-null here because the branch above filled it when it was
            // missing.
            ctrl.registerService(NetworkCallback::class.java, ConnectivityNetworkCallback(appContext, logger))
            ctrl.registerService(ErrorCallback::class.java, builder.errorCallback)
            ctrl.registerService(ConfigUrlProvider::class.java, builder.configUrlProvider!!)
            ctrl.registerService(RetryPolicy::class.java, builder.retryPolicy ?: DefaultRetryPolicy())
            ctrl.registerService(StatisticsHandler::class.java, builder.statisticsHandler)
            val configs = builder.serviceClasses
            // Parsers are registered only for a non-empty serviceClasses array; here that array
            // holds SummaryListProvider.
            if (configs != null && configs.isNotEmpty()) {
                ctrl.registerConfigParsers(builder.configProvider, *configs)
            }
            // 主线程中放到线程池初始化
            if (Looper.getMainLooper() == Looper.myLooper()) {
                // On the main thread, initialize is posted to the IO executor, so the controller
                // is cached and returned before initialization finishes. On any other thread it
                // runs inline and has finished before caching.
                TaskExecutor.io.execute { ctrl.initialize() }
            } else {
                Utils.logInfo("CloudConfigCtrl", "running IO Thread")
                ctrl.initialize()
            }
            // Caching happens after service registration, so a later call with the same key reuses
            // a fully registered controller.
            cache[key] = WeakReference(ctrl)
            ctrl
        }

        // From here on the work runs outside the lock, on the controller returned by either
        // branch.
        val proxyManager = cloudConfigCtrl.serviceManager
        val registered = proxyManager.serviceCache
        // The config code is registered once; a second registration only logs. A blank id, cached
        // by a lookup of the initialization running on the IO thread, is replaced.
        if (registered[SummaryListProvider::class.java]?.first.isNullOrBlank()) {
            // The config code is stored paired with 0.
            registered[SummaryListProvider::class.java] = Pair("third_recorder_entrance_config", 0)
        } else {
            proxyManager.cloudConfigCtrl.logger.i(
                "ProxyManager",
                "you have already registered " + SummaryListProvider::class.java + ", " +
                        registered[SummaryListProvider::class.java],
                null
            )
        }
        // configTypeOverrides may be null, in which case nothing is added. An existing entry for
        // the code is left as it is.
        val versions = cloudConfigCtrl.configTypeOverrides
        if (versions != null && !versions.contains("third_recorder_entrance_config")) {
            versions["third_recorder_entrance_config"] = 0
        }
        // Proxy.newProxyInstance below requires these checks: only a plain interface with no
        // super-interfaces is accepted. Otherwise IllegalArgumentException ends the refresh after
        // the controller has already been created and cached.
        if (!SummaryListProvider::class.java.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        val interfaces = SummaryListProvider::class.java.interfaces
        if (interfaces.isNotEmpty()) {
            throw IllegalArgumentException("API interfaces must not extend other interfaces.")
        }
        // The proxy path routes every call on SummaryListProvider to a ServiceInvocationHandler
        // that wraps the controller's service manager.
        val summaryListProvider = (if (ConfigStorage::class.java.isAssignableFrom(SummaryListProvider::class.java)) {
            proxyManager.fileConfigService.value as FileConfigService
        } else {
            Proxy.newProxyInstance(
                SummaryListProvider::class.java.classLoader,
                arrayOf<Class<*>>(SummaryListProvider::class.java),
                ServiceInvocationHandler(proxyManager)
            )
        }) as SummaryListProvider
        // If summaryItems is null, no callback is subscribed. Each refreshConfig call that reaches
        // this line subscribes again on the proxy it just built.
        summaryListProvider.summaryItems?.subscribe(configUpdateCallback, configErrorCallback)
    }

    /**
     * Only the first list element is read. A null or empty list is logged but not skipped:
     * getOrNull(0) then yields null, TextUtils.equals(null, "true") is false, and all three
     * features are turned off, stored as 0, and their packages disabled. Example: a first element
     * with isOpenThirdSummary "true" and isOpenQQSummary "TRUE" leaves third-party summary on but
     * turns the second feature off, because the match is exact and case-sensitive.
     */
    private var configUpdateCallback: (List<SummaryConfig>?) -> Unit = { itemResult ->
        if (itemResult == null || itemResult.isEmpty()) {
            AudioLog.warn(TAG, "updateConvertConfig no has data")
        }

        // 设置第三方是否开启
        val open = itemResult?.getOrNull(0)?.isOpenThirdSummary
        if (TextUtils.equals(open, "true")) {
            // The field and Settings.System are written together so refreshConfig can restore the
            // value on its next run.
            isOpenThirdSummary = true
            Settings.System.putInt(
                AudioApplication.appContext.contentResolver,
                "is_open_third_summary", 1
            )
        } else {
            isOpenThirdSummary = false
            Settings.System.putInt(
                AudioApplication.appContext.contentResolver,
                "is_open_third_summary", 0
            )

            //第三方语音转文字功能关闭了，则所有第三方录音机的都不在支持通话转写小结
            val packages = CommonUtils.defaultRecordPackages
            // Indices 0 and 1 are read, so defaultRecordPackages must hold at least two entries.
            // No branch in this callback enables a package again.
            for (i in 0..1) {
                CommonUtils.setPackageEnabled(packages[i], false)
            }
        }

        // 设置QQ语音文字转写功能是否开启
        val openQQSummary = itemResult?.getOrNull(0)?.isOpenQQSummary
        if (TextUtils.equals(openQQSummary, "true")) {
            isOpenQQSummary = true
            Settings.System.putInt(
                AudioApplication.appContext.contentResolver,
                "is_qq_summary", 1
            )
        } else {
            isOpenQQSummary = false
            CommonUtils.setPackageEnabled("com.tencent.mobileqq", false)
            Settings.System.putInt(
                AudioApplication.appContext.contentResolver,
                "is_qq_summary", 0
            )
        }

        // 设置微信语音文字转写功能是否开启
        val openWechatSummary = itemResult?.getOrNull(0)?.isOpenWeChatSummary
        if (TextUtils.equals(openWechatSummary, "true")) {
            isOpenWeChatSummary = true
            Settings.System.putInt(
                AudioApplication.appContext.contentResolver,
                "is_wechat_summary", 1
            )
        } else {
            isOpenWeChatSummary = false
            CommonUtils.setPackageEnabled("com.tencent.mm", false)
            Settings.System.putInt(
                AudioApplication.appContext.contentResolver,
                "is_wechat_summary", 0
            )
        }
        AudioLog.debug(TAG, "isOpenThirdSummary is $isOpenThirdSummary")
        AudioLog.debug(TAG, "isOpenQQSummary is $isOpenQQSummary")
        AudioLog.debug(TAG, "isOpenWeChatSummary is $isOpenWeChatSummary")
    }

    /**
     * Failures are only logged; the flags and Settings.System values keep whatever they held
     * before.
     */
    private var configErrorCallback: (Throwable) -> Unit = { throwable ->
        AudioLog.error(
            TAG, "updateConvertConfig 获取数据失败 " + throwable.localizedMessage + " " +
                    throwable.message + throwable.stackTrace
        )
    }
}
