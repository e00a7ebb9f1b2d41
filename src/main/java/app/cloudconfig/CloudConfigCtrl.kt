/*
 * Coordinates one product's cloud configuration: it keeps registered services keyed by class name,
 * copies bundled local configs into storage at startup, schedules update checks and builds a data
 * provider per module. initialize() loads the per-process preferences and delay parameters,
 * processes each local config through a signed loader, then runs a callback that marks the
 * instance initialized and may request an update. checkUpdate either calls requestUpdate at once
 * or posts message 1 to a handler thread, where DelayMessageCallback later calls requestUpdate.
 * taskRunning and the queued message keep delayed requests from overlapping. getProvider reads a
 * module's trace from updateManager, may start an update for modules with no stored version, and
 * wires change observers. Builder derives match conditions and, when an existing instance is
 * reused, logs each setting that differs from it.
 */
package app.cloudconfig

import android.Manifest
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import api.CloudEventHandler
import api.ConfigInitListener
import adapter.ServiceLookup
import api.EntityProvider
import api.EntityAdapter
import api.EntityConverter
import api.ConfigUrlProvider
import api.ErrorCallback
import api.LocalConfig
import api.StatisticsHandler
import app.checkupdate.ConfigData
import com.heytap.nearx.cloudconfig.receiver.NetStateChangeReceiver
import app.buildinfo.ApkBuildInfo
import app.cache.ConfigFileLoader
import app.cache.PluginVerifyStep
import app.cache.SignedConfigLoader
import app.cache.SqliteCacheLoader
import app.net.HttpClient
import app.service.config.ServiceRegistry
import app.sysprop.SystemPropertiesRef
import cloud.torranor.source.FileChangeHandler
import cloud.torranor.source.FileChangeNotifier
import device.DeviceInfo
import app.buildinfo.MatchConditions
import enumutil.Env
import enumutil.EnumUtils
import executors.TaskExecutor
import impl.ConfigExtension
import impl.DefaultEntityAdapter
import impl.DefaultEntityConverter
import impl.EntityFileProvider
import cloud.torranor.source.FileConfigProvider
import app.logger.Logger
import net.NetworkCallback
import prefs.Prefs
import retry.RetryPolicy
import state.DeviceStateManager
import util.Utils
import util.isConfigFailed
import util.isConfigLoaded
import app.buildinfo.BuildKey
import java.io.ByteArrayInputStream
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Controls cloud config loading, update checks and the data providers of config modules.
 */
class CloudConfigCtrl(
        val context: Context,
        val  apiEnv: Int ,
        val logger: Logger,
        grayRatio: Int,
        dataProviderFactory: EntityProvider.Factory<*>,
        entityConverterFactory: EntityConverter.Factory,
        entityAdaptFactories: CopyOnWriteArrayList<EntityAdapter.Factory>,
        localConfigs: CopyOnWriteArrayList<LocalConfig>,
        private val services: List<Class<*>>,
        private val productId: String,
        configFilePrefix: String,
        val appInfo: MatchConditions,
        spSuffix: String
):ErrorCallback, CloudEventHandler {

        private val dataProviderFactory: EntityProvider.Factory<*> = dataProviderFactory
        private val entityConverterFactory: EntityConverter.Factory = entityConverterFactory
        /**
         * Holds the list passed in as entityAdaptFactories; createCallAdapter scans it in order
         * and Builder.checkInstance compares it with the builder's own list.
         */
        private val callAdapterFactories: List<EntityAdapter.Factory> = entityAdaptFactories
        private val localConfigs: List<LocalConfig> = localConfigs
        /**
         * Fixed at false, so initialize's callback sets initialized before running its state
         * listener instead of waiting for a fetch.
         */
        val fireUntilFetched = false
        /**
         * Fixed at false, so initialize does not register the connectivity receiver.
         */
        val netReceiverEnabled = false
        /**
         * When true and the stored ProductVersion is non-zero, initialize, getProvider and
         * checkInstance skip their update request; here it is false.
         */
        val preferLocalCache = false
        /**
         * Chooses the interval string that initialize parses when none is saved: the test list
         * when true, the all-zero list otherwise.
         */
        val useTestIntervals = false
        internal val entityConverters: List<EntityConverter.Converter> = listOf(DefaultEntityConverter.INSTANCE)
        /**
         * lookup(service).first gives a service's config code; the registry also holds the parser
         * factories map and the file config service used by getProvider.
         */
        internal val serviceManager: ServiceRegistry = ServiceRegistry(this)
        /**
         * Keyed by Class.name; registerService writes entries and getService reads them back with
         * an unchecked cast.
         */
        private val serviceContainer = ConcurrentHashMap<String, Any>()
        /**
         * getProvider stores each provider it builds here under the module id, replacing any
         * earlier entry for that id.
         */
        private val providerCache: MutableMap<String, EntityProvider<*>> = ConcurrentHashMap()
        /**
         * When a module id is present, getProvider sets the trace's configType to this value after
         * its update check, overriding both the stored and the default type.
         */
        internal val configTypeOverrides: MutableMap<String, Int> = ConcurrentHashMap()
        /**
         * Built from the constructor arguments and shared with updateManager and the network
         * receiver; its ProductVersion entry is read to tell whether a stored config exists.
         */
        private val configStorage: DirConfig = DirConfig(
                context, apiEnv, productId, configFilePrefix, appInfo.toString(), logger, spSuffix
        )
        internal val updateManager: ProductConfigManager = ProductConfigManager(this, productId, grayRatio, configStorage, appInfo)
        /**
         * Set true by initialize's callback; getProvider only triggers update checks once this is
         * true.
         */
        internal val initialized = AtomicBoolean(false)
        /**
         * Created lazily by checkUpdate on the first delayed request and reused afterwards.
         */
        private var delayHandler: Handler? = null

        /**
         * checkUpdate replaces this thread with a new, started one named after the product when it
         * first creates delayHandler.
         */
        private var delayThread: HandlerThread? = HandlerThread(
                "discreteDelay-" + System.currentTimeMillis()
        )
        /**
         * Preference key of the saved interval parameter string, scoped by product id.
         */
        private val intervalParamKey: String = productId + "-intervalParameter"
        /**
         * Set by requestUpdate each time it queues a request.
         */
        private var lastUpdateTime: Long = 0
        /**
         * Preference key of the last check time, which initialize copies into
         * delayScheduler.lastCheckUpdateTime.
         */
        private val lastCheckTimeKey: String = productId + "-lastCheckUpdateTime"
        /**
         * Holds the parsed delay parameters and the last check time used by checkUpdate's interval
         * and discrete-delay decisions.
         */
        internal val delayScheduler: DelayConfigLoader = DelayConfigLoader(this)
        /**
         * Set by checkUpdate before it posts a delayed message and cleared by DelayMessageCallback
         * when no request is queued; while true, further delayed checks are refused.
         */
        internal val taskRunning = AtomicBoolean(false)

        companion object{
            // Logs at warn level under the tag CloudConfig; Builder.checkInstance uses it for
            // every mismatch it reports.
            fun logCloudConfig(config: CloudConfigCtrl, msg: String) {
                config.logger.warn("CloudConfig", msg, null)
            }
            // Maps build keys to weak references, so a cached instance can still be garbage
            // collected; the map is created on first access.
            val cacheMaps: ConcurrentHashMap<BuildKey, WeakReference<CloudConfigCtrl>> by lazy { ConcurrentHashMap<BuildKey, WeakReference<CloudConfigCtrl>>() }
        }
    /**
     * Forwards the error to the registered [ErrorCallback] service.
     */
    override fun onError(reqUrl: String?, exception: Exception?) {
        // When no ErrorCallback service is registered, the error is dropped.
        val listener: ErrorCallback? = getService(ErrorCallback::class.java)
        listener?.onError(reqUrl, exception)
    }

    /**
     * Forwards a cloud config event to the registered [StatisticsHandler] service.
     *
     * @param eventName event name
     * @param data  event parameters
     */
    override fun onCloudEvent(context: Context, eventName: String?, data: Map<String, Any?>?) {
        // When no StatisticsHandler is registered, the event is dropped.
        val listener: StatisticsHandler? = getService(StatisticsHandler::class.java)
        listener?.onEvent(context, eventName, data)
    }

    /**
     * Requests an update of all configs right away when a network callback is registered.
     */
    fun checkUpdateIfDue() {
        // An empty key list means only the codes already tracked by updateManager are requested;
        // immediately true bypasses the discrete delay.
        if (hasNetworkCallback()) {
            checkUpdate(CopyOnWriteArrayList<String>(), true)
        }
    }

    /**
     * @return true when the api env is 2 or 3
     */
    val isEnvPreOrTest: Boolean
        get() = when (apiEnv) {
            // Values 0 and 1, and any value outside 0..3, give false.
            0, 1 -> false
            2,3 -> true
            else -> false
        }

    /**
     * Asks each adapter factory in list order for an adapter for the return type and annotations;
     * the first non-null result wins. When none matches, it throws IllegalArgumentException naming
     * every factory that was tried.
     */
    fun createCallAdapter(returnType: Type?, annotations: Array<Annotation>?): EntityAdapter<*, *> {
        val factories: List<EntityAdapter.Factory?> = callAdapterFactories
        // indexOf returns -1 when the list holds no null, so the search starts at 0; with a null
        // at index k only the factories after it are tried.
        val start = factories.indexOf(null) + 1
        for (i in start until callAdapterFactories.size) {
            val adapter: EntityAdapter<*, *>? = callAdapterFactories[i].get(returnType, annotations, this)
            if (adapter != null) return adapter
        }
        // The message lists exactly the factories scanned by the loop above, starting from the
        // same index.
        val builder = StringBuilder("Could not locate call adapter for ")
        builder.append(returnType)
        builder.append(".\n")
        builder.append("  Tried:")
        for (i in start until callAdapterFactories.size) {
            builder.append("\n   * ").append(callAdapterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(type: Class<T>): T? {
        // Entries added through registerService pass an isInstance check, so the cast holds for
        // them; an unregistered type gives null.
        return  serviceContainer[type.name] as T?
    }

    /**
     * Order matters here: preferences and delay parameters are set up before any update can be
     * requested, local configs are copied before the stored configs are listed, and the callback
     * that marks the instance initialized runs last.
     */
    fun initialize() {
        val spSuffix = appInfo.processName
        // Preferences are named per process, so each process keeps its own interval and check
        // time.
        Prefs.sharedPreferences = context.getSharedPreferences("common-" + spSuffix, Context.MODE_PRIVATE)
        val scheduler = delayScheduler
        // A null or empty saved value falls back to one of the built-in six-value strings;
        // otherwise the saved string is parsed.
        val intervalParameter: String? = Prefs.getString(intervalParamKey)
        scheduler.lastCheckUpdateTime = Prefs.getLong(lastCheckTimeKey)
        if (TextUtils.isEmpty(intervalParameter)) {
            if (useTestIntervals) {
                scheduler.parseParams("1,1440,2880,10080,3,10")
            } else {
                scheduler.parseParams("0,0,0,0,0,0")
            }
        } else if (intervalParameter != null) {
            scheduler.parseParams(intervalParameter)
        }
        scheduler.logger.debug("Delay", "intervalParameter is " + scheduler.params, null)

        // The init listener is called before local configs are loaded, so configs are not yet
        // available when it runs.
        getService(ConfigInitListener::class.java)?.onConfigInit(this)
        if (netReceiverEnabled) {
            val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
            val receiver = NetStateChangeReceiver(this, configStorage)
            // From API 33 the receiver is registered as RECEIVER_EXPORTED. In both
            // branches, senders must hold CHANGE_NETWORK_STATE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Manifest.permission.CHANGE_NETWORK_STATE, null, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter, Manifest.permission.CHANGE_NETWORK_STATE, null)
            }
        }

        // Double-checked locking creates the process-wide DeviceStateManager once, even when
        // several instances initialize at the same time.
        if (DeviceStateManager.instance == null) {
            synchronized(DeviceStateManager::class) {
                if (DeviceStateManager.instance == null) {
                    DeviceStateManager.instance = DeviceStateManager(context)
                }
            }
        }

        val retryPolicy: RetryPolicy? = getService(RetryPolicy::class.java)
        // The retry policy receives this controller, the context and the match conditions as a
        // map.
        retryPolicy?.initialize(this, context, appInfo.toMap())

        // Each service's config code is the first element of its lookup pair.
        val configCodes = services.map { service ->
            serviceManager.lookup(service).first
        }
        val manager = updateManager

        // Runs once the local configs are loaded: marks the instance initialized and requests an update when possible.
        val onLocalConfigsLoaded: (List<*>, () -> Unit) -> Unit = { _, stateListener ->
            if (!fireUntilFetched) {
                initialized.set(true)
            }
            stateListener()
            if (hasNetworkCallback()) {
                // A non-zero ProductVersion means a product config is already stored, and this
                // branch only logs instead of requesting an update.
                if (preferLocalCache && configStorage.getInt("ProductVersion", 0) != 0) {
                    logger.debug("InitCheckUpdate",
                            "\u672c\u5730\u5b58\u5728\u914d\u7f6e\u5e76\u4e14\u5df2\u6709\u7f51\u5173\uff0c\u521d\u59cb\u5316\u4e0d\u8fdb\u884c\u8bf7\u6c42\u66f4\u65b0",
                            null)
                } else {
                    logger.debug("InitCheckUpdate", "\u521d\u59cb\u5316\u8fdb\u884c\u8bf7\u6c42\u66f4\u65b0", null)
                    // A non-immediate check may be delayed or refused by the interval rules, in
                    // which case sent is false.
                    val sent = checkUpdate(CopyOnWriteArrayList<String>(), false)
                    // compareAndSet leaves the flag true if it was already set and sets it
                    // otherwise, so initialization completes whether or not the request was
                    // queued.
                    initialized.compareAndSet(false, true)
                    if (!sent) {
                        logMessage("on ConfigInstance initialized , net checkUpdating failed, and fireUntilFetched[" + fireUntilFetched
                                + "]\n", "CloudConfig")
                        // With no request queued, pending configs are failed so that waiters do
                        // not block on a fetch that will not come.
                        updateManager.failPendingConfigs()
                    }
                }
            } else {
                // With no network callback registered, no update is requested and all pending
                // configs are failed right away.
                initialized.compareAndSet(false, true)
                updateManager.failPendingConfigs()
            }
        }

        val traceManager = manager.stateListener
        // Registering the service codes here makes requestUpdate include them in every later
        // request.
        traceManager.addConfigCodes(configCodes)
        val copiedConfigs = CopyOnWriteArrayList<ConfigData>()
        val controller = manager.controller
        val storage = manager.dirConfig
        // Each local config is handled on its own: an exception in one is logged and reported
        // through the controller's onError, and the loop continues with the next.
        for (localConfig in localConfigs) {
            try {
                val stream = ByteArrayInputStream(localConfig.bytes())
                val signatureKey = manager.getSignatureKey()
                // The loader checks the bytes against the product's signature key and fills
                // result.dataValid and result.updateConfig.
                val result = SignedConfigLoader(storage, stream, signatureKey, ConfigIdMapper(manager)).task.process()
                val configData = result.updateConfig
                if (result.dataValid) {
                    // dataValid is expected to imply a non-null config; if it is null, the
                    // NullPointerException is caught by the handler below like any other failure.
                    configData!!
                    // Type 1 goes to database storage, 2 to file storage and 3 to zip storage; any
                    // other type is not copied but is still added to copiedConfigs.
                    when (configData.configType) {
                        1 -> {
                            manager.log("Local unzip ConfigItem[" + configData.configId + "] and copy to database dir: " + result, "Asset")
                            SqliteCacheLoader(storage, result, null).task.process()
                        }
                        2 -> {
                            manager.log("Local unzip ConfigItem[" + configData.configId + "] and copy to file dir: " + result, "Asset")
                            ConfigFileLoader(storage, result, null).task.process()
                        }
                        3 -> {
                            manager.log("Local unzip ConfigItem[" + configData.configId + "] and copy to ZipFile dir: " + result, "Asset")
                            PluginVerifyStep(storage, result, null).task.process()
                        }
                    }
                    copiedConfigs.add(configData)
                } else {
                    manager.log("Local ConfigItem[" + configData?.configId + "] ," + result
                            + " taskName:LocalSourceCloudTask checkFileFailed", "Asset")
                }
            } catch (e: Exception) {
                manager.log("copy default assetConfigs failed: " + e, "Asset")
                controller.onError(e.message ?: "copy default assetConfigs failed: ", e)
            }
        }
        // Only configs that passed validation reach the state listener; failed ones are left out.
        traceManager.onConfigsLoaded(copiedConfigs)
        manager.log("start checkout local configFiles and do merge when duplicated.", "DataSource")
        // When listing stored configs throws, the error is reported and an empty list is used, so
        // the callback below still runs and initialization completes.
        val newConfigs: List<Any?> = try {
            storage.loadLocalConfigs()
        } catch (e: Exception) {
            manager.log("checkUpdateRequest failed, reason is " + e, "Request")
            controller.onError(e.message ?: "", e)
            CopyOnWriteArrayList<Any?>()
        }
        manager.log("refresh local configs and newConfigList is " + newConfigs, "DataSource")
        // The callback runs immediately with a ConfigListLoader as its state listener, and the
        // same callback is handed to that loader.
        onLocalConfigsLoaded(newConfigs, ConfigListLoader(newConfigs, manager, onLocalConfigsLoaded))
    }


    /**
     * Returns true whenever a NetworkCallback service is registered; checkNetwork is called for
     * its effect and its result is not used.
     */
    fun hasNetworkCallback(): Boolean {
        val callback: NetworkCallback? = getService(NetworkCallback::class.java)
        return if (callback != null) {
            callback.checkNetwork()
            true
        } else {
            false
        }
    }

    /**
     * Merges the tracked config codes with keyList, removes duplicates and runs one
     * CheckUpdateTask on the io executor. For tracked [a, b] and keyList [b, c], the request
     * covers [a, b, c]. When both lists are empty, or no updater is available, nothing is queued
     * and false is returned.
     */
    fun requestUpdate(keyList: List<String>): Boolean {
        val manager = updateManager
        val configCodes = manager.stateListener.configCodes() + keyList
        val requester = if (configCodes.isEmpty()) null else manager.updater.value
        val hasUpdate: Boolean
        if (requester != null) {
            val codes = configCodes.distinct()
            TaskExecutor.io.execute(CheckUpdateTask(context, requester, manager.productId, codes))
            hasUpdate = true
        } else {
            hasUpdate = false
        }
        // lastUpdateTime only moves when a request was actually queued.
        if (hasUpdate) lastUpdateTime = System.currentTimeMillis()
        return hasUpdate
    }

    /**
     * Requests an update right away, or after a random discrete delay when the interval parameters are enabled.
     */
    fun checkUpdate(keyList: List<String>, immediately: Boolean): Boolean {
        // Non-immediate checks with decentralizedSwitch 1 must pass the minimum interval since the
        // last check, then are posted with a random delay. A check is refused while a delayed
        // message is queued or taskRunning is set. Returns true only when a request or delayed
        // message was accepted.
        var sent = false
        if (!immediately) {
            val scheduler = delayScheduler
            val params = scheduler.params
            if (params.decentralizedSwitch == 1L) {
                val minInterval = params.intervalRandom
                // For intervalRandom 600000 ms and a last check 300000 ms ago, elapsed is below
                // the minimum, so the check is refused after logging 10 minutes.
                val elapsed = System.currentTimeMillis() - scheduler.lastCheckUpdateTime
                val delayLogger = scheduler.logger
                val intervalReached: Boolean
                if (elapsed >= minInterval) {
                    intervalReached = true
                } else {
                    delayLogger.debug("Delay",
                            "\u5f53\u524d\u65f6\u95f4\u4e0d\u6ee1\u8db3\u8bf7\u6c42\u5fc5\u987b\u95f4\u9694\u65f6\u95f4:"
                            + minInterval / 1000 / 60 + "minutes", null)
                    intervalReached = false
                }
                if (intervalReached) {
                    // The handler thread is created on the first delayed request; if it is not
                    // alive or has no looper, false is returned and no handler is kept.
                    if (delayHandler == null) {
                        val thread = HandlerThread(productId + "-discreteDelay")
                        delayThread = thread
                        thread.start()
                        if (!delayThread!!.isAlive) {
                            return false
                        }
                        if (delayThread!!.looper == null) {
                            return false
                        }
                        val looper = delayThread!!.looper
                        delayHandler = Handler(looper, DelayMessageCallback(this))
                    }
                    // A queued message 1 means a delayed request is already waiting, so this check
                    // is dropped.
                    if (!delayHandler!!.hasMessages(1)) {
                        // compareAndSet lets only one caller claim the task; DelayMessageCallback
                        // clears the flag again when no request results.
                        if (taskRunning.compareAndSet(false, true)) {
                            val message: Message? = delayHandler?.obtainMessage()
                            if (message != null) {
                                message.what = 1
                                // The key list travels in the message and is read back by
                                // DelayMessageCallback.
                                message.obj = keyList
                                val currentParams = scheduler.params
                                val discreteTime: Long
                                // When the last check is at least maxInterval old, the wider
                                // discreteTime1 window is used; otherwise discreteTime2.
                                if (System.currentTimeMillis() - scheduler.lastCheckUpdateTime >= currentParams.maxInterval) {
                                    delayLogger.debug("Delay", "\u79bb\u6563\u65f6\u95f41: " + currentParams.discreteTime1 / 1000 + "seconds", null)
                                    discreteTime = currentParams.discreteTime1
                                } else {
                                    delayLogger.debug("Delay", "\u79bb\u6563\u65f6\u95f42: " + currentParams.discreteTime2 / 1000 + "seconds", null)
                                    discreteTime = currentParams.discreteTime2
                                }
                                // The delay is picked uniformly from 0 to discreteTime inclusive,
                                // in milliseconds; for a window of 30000 ms it falls anywhere from
                                // 0 to 30 seconds.
                                val delayMillis = LongRange(0L, discreteTime).random()
                                delayLogger.debug("Delay", "\u8bf7\u6c42\u5ef6\u8fdf\u65f6\u95f4: " + delayMillis / 1000 + "seconds", null)
                                // sent is true only when the handler accepts the message.
                                sent = delayHandler?.sendMessageDelayed(message, delayMillis) == true
                            }
                        } else {
                            logger.debug("Delay",
                                    "\u5f53\u524d\u6709\u4efb\u52a1\u5c1a\u672a\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002",
                                    null)
                        }
                    } else {
                        logger.debug("Delay", "\u6b63\u5728\u5ef6\u8fdf\u671f\u95f4\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002", null)
                    }
                }
            } else {
                // With the delay switch off, the request is queued right away with no interval
                // check.
                sent = requestUpdate(keyList)
            }
        } else {
            sent = requestUpdate(keyList)
        }
        return sent
    }

    /**
     *
     * @param moduleId  configCode
     * @param defaultConfigType config type used when the trace has none
     * @return the data provider of the module
     */
    fun getProvider(
            moduleId: String,
            defaultConfigType: Int,
            isCache: Boolean
    ): EntityProvider<*> {
        // Looks up the module's trace, fills its config type, may start an update check, then
        // creates a new provider from the factory. Observers are attached so the provider hears
        // about later updates and file changes, and the provider is cached before being returned;
        // a new provider is created on every call.
        val cache = providerCache
        if (!isCache) {
            cache.containsKey(moduleId)
        }
        val manager = updateManager
        val configTrace = manager.stateListener.trace(moduleId)
        // A configType of 0 means the trace has no type yet, so the caller's default is used.
        if (configTrace.configType == 0) configTrace.configType = defaultConfigType
        val checkUpdate: Boolean = initialized.get()
        // An update is considered only after initialization and only for a trace that is not
        // loaded and whose state is below 10 or above 200; for example, state 5 qualifies while
        // state 150 does not.
        if (checkUpdate
                && (!configTrace.state.isConfigLoaded() && configTrace.state < 10
                        || !configTrace.state.isConfigLoaded() && configTrace.state > 200)
                && initialized.get()) {

            val isNiceNetWork: Boolean = (hasNetworkCallback())
            val storage = manager.dirConfig
            // A version of 0 or less means nothing is stored for this module yet; modules with a
            // stored version never trigger a check here.
            if (storage.configVersion(moduleId) <= 0) {
                // If a request for this code is already running, no second request is made.
                val pendingCall = manager.updater.value?.activeCodes?.contains(moduleId) == true
                if (!pendingCall) {
                    if (!isNiceNetWork) {
                        val throwable: IllegalStateException =
                                IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
                        // Without a network callback the module is marked failed with code -4
                        // instead of waiting.
                        manager.stateListener.onConfigLoadFailed(0, moduleId, -4, throwable)
                    } else {
                        val ctrl = manager.controller
                        if (ctrl.preferLocalCache && storage.getInt("ProductVersion", 0) != 0) {
                            Utils.logInfo("InitCheckUpdate",
                                    "\u672c\u5730\u5b58\u5728\u914d\u7f6e\u5e76\u4e14\u5df2\u6709\u7f51\u5173\uff0c\u521d\u59cb\u5316\u4e0d\u8fdb\u884c\u8bf7\u6c42\u66f4\u65b0")
                        } else {
                            // A delayed check for this module only, still subject to the interval
                            // rules in checkUpdate.
                            ctrl.checkUpdate(listOf(moduleId), false)
                        }
                    }
                }
            }
        }

        if (configTypeOverrides.containsKey(moduleId)) {
            configTrace.configType = configTypeOverrides[moduleId]?: throw NullPointerException()
        }

        logger.debug("CloudConfig", "configTrace.configType : " + configTrace.configType, null)

        val configProvider: EntityProvider<*> = dataProviderFactory.create(context, configTrace)
        // The provider is notified with the trace's version, id and path each time the trace is
        // loaded or its state is in 101..199.
        configTrace.registerObserver { _: Int ->
                if (configTrace.state.isConfigLoaded() || configTrace.state in 101..199) {
                    configProvider.onConfigUpdated(configTrace.configVersion, configTrace.configId, configTrace.configPath)
                }
            Unit
        }
        // The same file config service backs both observer wrappers below.
        val stateObserver = serviceManager.fileConfigService.value
        if (configProvider is FileConfigProvider) {
            val observer = FileChangeHandler(stateObserver)
            // When the wrapper differs from the current listener, it is replaced; if the trace has
            // already loaded or failed, it is fired once right away so it sees the current file.
            if (configProvider.changeListener != observer) {
                configProvider.changeListener = observer
                val trace = configProvider.config
                if (trace.state.isConfigLoaded() || trace.state.isConfigFailed()) {
                    configProvider.changeListener?.invoke(configProvider.configId, configProvider.configFile)
                }
            }
        }
        // The same wiring for providers of this type, using its observer and file fields.
        if (configProvider is EntityFileProvider) {
            val observer = FileChangeNotifier(stateObserver)
            if (configProvider.observer != observer) {
                configProvider.observer = observer
                val trace = configProvider.config
                if (trace.state.isConfigLoaded() || trace.state.isConfigFailed()) {
                    configProvider.observer?.invoke(configProvider.configId, configProvider.file)
                }
            }
        }
        // A later call for the same module replaces this cache entry.
        providerCache[moduleId] = configProvider
        return configProvider
    }

    fun logMessage(msg: Any?, tag: String?) {
        // Null values are logged as the text null, since toString is called on them.
        logger.debug(tag.toString(), msg.toString(), null)
    }

    /**
     * A null instance is ignored; an instance of the wrong type throws IllegalArgumentException. A
     * later registration under the same class name replaces the earlier one.
     */
    fun <T> registerService(type: Class<T>, instance: T?) {
        if (instance != null) {
            if (!type.isInstance(instance)) {
                throw IllegalArgumentException("make sure you have correct service, current " + instance
                        + " is not instance of " + type)
            }
            serviceContainer[type.name] = instance
        }
    }

    /**
     * set custom configParser
     *
     * @param configParserFactory
     * @param configParserClass
     */
    fun registerConfigParsers(
            configParserFactory: ServiceLookup?,
            vararg configParserClass: Class<*>
    ) {
        // Does nothing for a null or DEFAULT lookup.
        if (configParserFactory != null && configParserFactory != ServiceLookup.DEFAULT) {
            val clazz: Array<Class<*>> = Arrays.copyOf(configParserClass, configParserClass.size)
            val env = apiEnv
            for (parserClass in clazz) {
                // A missing or empty config code throws when apiEnv is 2, logs an error when it is
                // 1 and is ignored otherwise; in the last two cases the class is still registered
                // below.
                val configCode = configParserFactory.lookup(parserClass).first as CharSequence?
                if (configCode == null || configCode.length == 0) {
                    val message = "custom configParser " + parserClass.name + " configCode must not be null or empty !!!"
                    if (env == 2) {
                        throw IllegalArgumentException(message)
                    }
                    if (env == 1) {
                        logger.error("ConfigError", message, null)
                    }
                }
            }
            // Only classes without a factory yet are added, so an earlier mapping always wins; for
            // existing {A} and new [A, B], only B is mapped to this factory.
            val parserMap = serviceManager.factories
            val newClasses = ArrayList<Class<*>>()
            for (parserClass in clazz) {
                if (!parserMap.containsKey(parserClass)) {
                    newClasses.add(parserClass)
                }
            }
            for (parserClass in newClasses) {
                parserMap[parserClass] = configParserFactory
            }
        }
    }


        /**
         * Settings for building or reusing an instance; the val fields are fixed defaults that
         * checkInstance compares with an existing instance.
         */
        class Builder {

            var configExtension: ConfigExtension? = null
            var serviceClasses: Array<Class<*>>? = null
            var retryPolicy: RetryPolicy? = null
            var apiEnvCode: Int = 1
            var timeoutSeconds = 5
            var areaCode: Int = 1
            var instanceTag: String = ""
            var logLevel: Int = android.util.Log.VERBOSE
            var configUrlProvider: ConfigUrlProvider? = null
            var configFilePrefix: String = ""
            var errorCallback: ErrorCallback? = null
            var statisticsHandler: StatisticsHandler? = null
            var spSuffix: String = ""
            var productName: String = ""
            val defaultConfigs: CopyOnWriteArrayList<LocalConfig> = CopyOnWriteArrayList()
            val grayRatio: Int = 100
            val configProvider: ServiceLookup = ServiceLookup.DEFAULT
            val dataProviderFactoryOf: EntityProvider.Factory<*> = EntityProvider.DEFAULT_FACTORY
            val entityConverterFactoryOf: EntityConverter.Factory = DefaultEntityConverter.FACTORY
            val entityAdaptFactoriesOf: CopyOnWriteArrayList<EntityAdapter.Factory> =
                    CopyOnWriteArrayList<EntityAdapter.Factory>().apply { add(DefaultEntityAdapter.FACTORY) }
            val deviceConfig: ApkBuildInfo =
                    ApkBuildInfo("0", "0", "CN", 0, ConcurrentHashMap<String, String>(), Build.BRAND)
            val httpClient: HttpClient = HttpClient.DEFAULT
            val networkCallback: NetworkCallback? = NetworkCallback.DEFAULT
            val processName: String = ""
            val appLabel: String = ""

        /**
         * Derives the match conditions from the device info, the build info, Build constants and
         * one system property. Empty processName and appLabel fields are filled from the running
         * process and the package manager; a failed label lookup logs a warning and uses 0.
         */
        fun buildDeviceInfo(
                sysConfig: ApkBuildInfo,
                context: Context
        ): MatchConditions {
            val deviceInfo = DeviceInfo(context)
            val versionCode = deviceInfo.versionCode
            // A non-empty processName is used as it is. Otherwise the current process name
            // is used, or empty when it is unknown.
            var processName = this.processName
            if (processName.isEmpty()) {
                processName = Utils.processName(context) ?: ""
            }
            var label = appLabel
            if (label.isEmpty()) {
                val appContext = deviceInfo.context
                label = try {
                    appContext.packageManager.getApplicationLabel(appContext.applicationInfo).toString()
                } catch (e: Throwable) {
                    val tag = DeviceInfo.TAG
                    val message = e.message ?: "getPackageNameError"
                    Utils.logger?.warn(tag, message, e, arrayOf<Any>())
                    "0"
                }
            }
            val packageName = deviceInfo.packageName
            // Region is trimmed and upper-cased, so " cn " becomes CN.
            val country = sysConfig.region.trim().uppercase(Locale.getDefault())
            val channelId = sysConfig.channelId
            // An empty brand in the build info falls back to Build.BRAND.
            val deviceBrand = if (sysConfig.brand.isEmpty()) Build.BRAND else sysConfig.brand
            val buildNumber = sysConfig.buildNo
            // Only the last four decimal digits are kept; 123456 becomes 3456.
            val adg = sysConfig.adg % 10000
            val extraInfo = sysConfig.customParams.toMutableMap()
            val androidVersion = Build.VERSION.SDK_INT
            val deviceModel = Build.MODEL
            // The system property is read by reflection; preview is 1 only when the property reads
            // true, and 0 when the class is missing or the call throws.
            val propertiesClass = SystemPropertiesRef.systemPropertiesClass
            val preview: Int = if (propertiesClass != null) {
                try {
                    val value = propertiesClass.getMethod("getBoolean", String::class.java, Boolean::class.javaPrimitiveType)
                            .invoke(null, "debug.heytap.cloudconfig.preview", false) as Boolean
                    if (value) 1 else 0
                } catch (e: Throwable) {
                    val message = e.message ?: "getBooleanError"
                    Utils.logger?.warn("SysteProperty", message, e, arrayOf<Any>())
                    0
                }
            } else {
                0
            }
            return MatchConditions(
                    processName, country, label, versionCode, buildNumber, channelId, deviceBrand,
                    androidVersion, packageName, deviceModel, adg, preview, extraInfo
            )
        }

        /**
         * Called when an existing instance is reused: each builder setting that differs from the
         * instance is logged as a warning and nothing is replaced. A custom parser lookup is then
         * registered, the service codes are added to tracking and an update check is requested
         * unless preferLocalCache applies.
         */
        fun checkInstance(ctrl: CloudConfigCtrl) {
            val currentApiEnv = ctrl.apiEnv
            // Environments are compared by their ordinal in EnumUtils rather than by the raw
            // codes.
            if (EnumUtils.ordinal(apiEnvCode) != EnumUtils.ordinal(currentApiEnv)) {
                logCloudConfig(ctrl, "you have set different apiEnv with same cloudInstance[" + instanceTag + "], current env is " + Env.nameOf(currentApiEnv))
            }

            // The shared default client is compared with the registered HttpClient service, so any
            // other client registered on the instance is reported.
            if (httpClient != ctrl.getService(HttpClient::class.java)) {
                logCloudConfig(ctrl, "you have reset httpClient with cloudInstance[" + instanceTag + "]")
            }
            val retryPolicy = this.retryPolicy
            if (retryPolicy != null && retryPolicy != ctrl.getService(RetryPolicy::class.java)) {
                logCloudConfig(ctrl, "you have reset IRetryPolicy with cloudInstance[" + instanceTag + "]")
            }

            val networkCallback = this.networkCallback
            if (networkCallback != null && networkCallback != ctrl.getService(NetworkCallback::class.java)) {
                logCloudConfig(ctrl, "you have reset INetworkCallback with cloudInstance[" + instanceTag + "]")
            }

            if (dataProviderFactoryOf != ctrl.dataProviderFactory) {
                logCloudConfig(ctrl, "you have set different dataProviderFactory with same cloudInstance[" + instanceTag + "]..")
            }

            if (entityConverterFactoryOf != ctrl.entityConverterFactory) {
                logCloudConfig(ctrl, "you have set different entityConverterFactory with same cloudInstance[" + instanceTag + "]..")
            }

            if (entityAdaptFactoriesOf != ctrl.callAdapterFactories) {
                logCloudConfig(ctrl, "you have set different entityAdaptFactories with same cloudInstance[" + instanceTag + "]..")
            }
            val parser = configProvider
            // Only a non-default lookup with at least one service class is registered, through
            // registerConfigParsers.
            if (parser != ServiceLookup.DEFAULT) {
                val classes = serviceClasses
                if (classes != null && classes.isNotEmpty()) {
                    ctrl.registerConfigParsers(parser, *classes)
                }
            }

            val classes = serviceClasses
            val logger = ctrl.logger
            // The codes are tracked before the check so that requestUpdate includes them.
            if (classes != null && classes.isNotEmpty()) {
                val keyList: MutableList<String> = ArrayList<String>(classes.size)
                for (service in classes) {
                    keyList.add(ctrl.serviceManager.lookup(service).first)
                }
                ctrl.updateManager.stateListener.addConfigCodes(keyList)
                if (ctrl.preferLocalCache && ctrl.configStorage.getInt("ProductVersion", 0) != 0) {
                    logger.debug(
                            "InitCheckUpdate",
                            "\u672c\u5730\u5b58\u5728\u914d\u7f6e\u5e76\u4e14\u5df2\u6709\u7f51\u5173\uff0c\u521d\u59cb\u5316\u4e0d\u8fdb\u884c\u8bf7\u6c42\u66f4\u65b0",
                            null
                    )
                } else {
                    ctrl.checkUpdate(CopyOnWriteArrayList<String>(), false)
                }
            }
            logger.info("CloudConfig", "use cached cloudConfig Instance...")
        }

    }

    /**
     * Runs on the delay thread; message 1 carries the key list posted by checkUpdate.
     */
    class DelayMessageCallback(
            val configCtrl: CloudConfigCtrl
    ) : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == 1) {
                @Suppress("UNCHECKED_CAST")
                val keyList: List<String> = msg.obj as List<String>
                // With no request queued, no task will clear taskRunning, so it is cleared here.
                if (!this.configCtrl.requestUpdate(keyList)) this.configCtrl.taskRunning.set(false)
            }
            // Returning true marks every message as handled, including ones with other what
            // values.
            return true
        }
    }
}
