package app.config

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import app.audio.util.AudioLog
import app.audio.util.CommonUtils
import app.audio.util.PrefsHelper
import com.oplus.audiomonitor.AudioApplication
import net.syrovel.NetworkChangeCallback
import net.syrovel.NetworkUtils
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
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
     * Stored flags are read first so they apply even when the remote fetch below is skipped. A
     * missing setting counts as 1, which means enabled.
     */
    @JvmStatic
    fun refreshConfig(context: Context) {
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

        // Without this consent flag only the locally stored flags apply; no network check or
        // remote request is made.
        if (!PrefsHelper.getInstance().getBoolean("audio_agree_commit")) {
            AudioLog.warn(TAG, "updateConvertConfig not agree commit , return")
            return
        }

        NetworkUtils.hasNetwork = NetworkUtils.isNetworkAvailable(context)
        AudioLog.debug("NetworkUtils", "initNetworkCallBack hasNetwork=" + NetworkUtils.hasNetwork)
        // The default network callback is registered only while offline.
        if (!NetworkUtils.hasNetwork) {
            // 无网络时监听网络恢复
            val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager?
            NetworkUtils.connectivityManager = connectivityManager
            connectivityManager?.registerDefaultNetworkCallback(NetworkChangeCallback(context))
        }

        if (!NetworkUtils.hasNetwork) {
            AudioLog.warn(TAG, "updateConvertConfig not network , return")
            return
        }

        val builder = p4.a_2.a_3()
        builder.a = 1
        builder.e = "your_product_id"
        builder.d = 1
        builder.h = arrayOf<Class<*>>(SummaryListProvider::class.java)
        builder.q_3 = c5.b_2()
        var appContext: Context = AudioApplication.appContext
        val cloudConfigCtrl: p4.a_2 = synchronized(builder) {
            // A blank product id fails here, before any instance is looked up or created.
            if (builder.e.isBlank()) {
                throw IllegalArgumentException("ensure you have set correct product id before use configs!")
            }
            val baseContext = a1.b_2.g0(appContext)
            if (baseContext != null) {
                appContext = baseContext
            }
            val conditions = builder.n
            val productId = builder.e
            // Instances are shared per product id plus the builder.n fields; the same key reuses
            // one instance.
            val key = x4.b_2(
                productId, conditions.a, conditions.b, conditions.c,
                conditions.d.toString(), conditions.e
            )
            val cache = p4.a_2.D.value as ConcurrentHashMap<x4.b_2, WeakReference<p4.a_2>>
            // 同一配置已有实例时直接复用
            if (cache[key] != null && cache[key]!!.get() != null) {
                val cached = cache[key]!!.get()!!
                builder.b(cached)
                return@synchronized cached
            }
            if (builder.c == null) {
                // builder.a is set to 1 above, so envIndex is 0 here and the a6.c_2 branch runs.
                val envIndex = builder.a - 1
                builder.c = if (envIndex == 1 || envIndex == 2) {
                    z4.l_2(p4.c_2.a())
                } else {
                    a6.c_2.b(builder.d)
                }
            }
            val logger = o4.a_2(builder.b, "NearX.CloudConfig(" + builder.e + ")")
            a1.b_2.s = logger
            val ctrl = p4.a_2(
                a1.b_2.g0(appContext) ?: appContext,
                builder.a, logger, builder.i, builder.k, builder.l, builder.m, builder.g,
                builder.h?.let { h8.h_2.q1(it) } ?: CopyOnWriteArrayList(),
                builder.e, builder.f, builder.a(builder.n, appContext), builder.r
            )
            ctrl.o(r4.o_2::class.java, r4.c_2(appContext, logger))
            ctrl.o(f5.a_2::class.java, builder.o)
            ctrl.o(r4.a_2::class.java, builder.c!!)
            ctrl.o(c5.d_2::class.java, builder.q_3 ?: c5.c_2())
            ctrl.o(f5.b_2::class.java, builder.p)
            val configs = builder.h
            if (configs != null && configs.isNotEmpty()) {
                ctrl.p(builder.j, *configs)
            }
            // 主线程中放到线程池初始化
            if (Looper.getMainLooper() == Looper.myLooper()) {
                a5.t_2.c.execute(p4.b_2(ctrl))
            } else {
                a1.b_2.I("CloudConfigCtrl", "running IO Thread")
                ctrl.f()
            }
            // The instance is cached right away, even while its setup is still queued on the
            // executor.
            cache[key] = WeakReference(ctrl)
            ctrl
        }

        val proxyManager = cloudConfigCtrl.b_4
        val registered = proxyManager.d
        // The config code is registered once; a second registration only logs.
        if (!registered.containsKey(SummaryListProvider::class.java)) {
            registered[SummaryListProvider::class.java] = Pair("third_recorder_entrance_config", 0)
        } else {
            proxyManager.f.q_3.i(
                "ProxyManager",
                "you have already registered " + SummaryListProvider::class.java + ", " +
                        registered[SummaryListProvider::class.java],
                null
            )
        }
        val versions = cloudConfigCtrl.e
        // Version 0 is added only when absent, so an existing version is kept.
        if (versions != null && !versions.contains("third_recorder_entrance_config")) {
            versions["third_recorder_entrance_config"] = 0
        }
        // Proxy.newProxyInstance accepts only interfaces; these checks fail early with a clearer
        // message.
        if (!SummaryListProvider::class.java.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        val interfaces = SummaryListProvider::class.java.interfaces
        if (interfaces.isNotEmpty()) {
            throw IllegalArgumentException("API interfaces must not extend other interfaces.")
        }
        val summaryListProvider = (if (r4.h_2::class.java.isAssignableFrom(SummaryListProvider::class.java)) {
            proxyManager.e.a() as z4.k_2
        } else {
            Proxy.newProxyInstance(
                SummaryListProvider::class.java.classLoader,
                arrayOf<Class<*>>(SummaryListProvider::class.java),
                b5.c_2(proxyManager)
            )
        }) as SummaryListProvider
        // A null summaryItems means neither callback is attached.
        summaryListProvider.summaryItems?.d(ConfigUpdateCallback, ConfigErrorCallback)
    }

    /**
     * Anything but the exact string "true" disables a feature and stores 0, including a null or
     * empty result. An empty list is only logged and then still turns all three features off.
     */
    private var ConfigUpdateCallback: (List<ConfigItem>?) -> Unit = { itemResult ->
        if (itemResult == null || itemResult.isEmpty()) {
            AudioLog.warn(TAG, "updateConvertConfig no has data")
        }

        // 设置第三方是否开启
        val open = itemResult?.getOrNull(0)?.isOpenThirdSummary
        if (TextUtils.equals(open, "true")) {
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
            // Only the first two default packages are disabled; the list must hold at least two
            // entries or this throws.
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

    private var ConfigErrorCallback: (Throwable) -> Unit = { throwable ->
        AudioLog.error(
            TAG, "updateConvertConfig 获取数据失败 " + throwable.localizedMessage + " " +
                    throwable.message + throwable.stackTrace
        )
    }
}
