/*
 * Turns a check-update response into local actions. For each returned item, it compares the server
 * version with the stored local version. A newer item is downloaded and installed, a withdrawn
 * item has its local file removed, and every other outcome goes to the state listener with a
 * negative code. A download runs a download-and-verify step, then one loader chosen by item type,
 * and all of them share one task whose status decides success. The last check time is stored only
 * when no item turned the shared success flag false.
 */
package app.cloudconfig

import android.content.Context
import app.buildinfo.NetworkHelper
import app.cache.ConfigDownloadStep
import app.cache.ConfigFileLoader
import app.cache.PluginVerifyStep
import app.cache.SqliteCacheLoader
import app.checkupdate.CheckUpdateConfigResponse
import app.checkupdate.ConfigItem
import app.checkupdate.UpdateConfigItem
import app.config.ConfigStorage
import api.ConfigUrlProvider
import app.net.HttpClient
import prefs.Prefs
import cloud.torranor.source.ConfigStateListener
import retry.RetryPolicy
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

internal class ConfigUpdater(
    val dirConfig: DirConfig,
    val controller: CloudConfigCtrl,
    stateListener: ConfigStateListener,
    val httpClient: HttpClient,
    val urlProvider: ConfigUrlProvider,
    val retryPolicy: RetryPolicy,
    val checkUpdateRequest: CheckUpdateRequest,
    val signatureKey: String,
    configSource: ProductConfigManager
) {
    val stateListener: ConfigStateListener = stateListener
    val configSource: CloudConfigSource = configSource
    /**
     * Holds the codes of items whose download has started. Each code is added inside the lock,
     * even though the list is already thread-safe.
     */
    val downloadedCodes = CopyOnWriteArrayList<String>()
    /**
     * Zero-length array used only as a monitor for synchronized blocks.
     */
    val lock = ByteArray(0)
    val activeCodes = CopyOnWriteArraySet<String>()
    /**
     * Gets 0 when a download fails while the network reads "UNKNOWN". Gets 1 when a Wi-Fi-only
     * item fails on Wi-Fi or is skipped because the device is not on Wi-Fi.
     */
    val resultCodes = CopyOnWriteArrayList<Int>()
    val logger = controller.logger

    // ---------- 日志辅助 ----------
    fun logInfo(message: String?, tag: String) {
        // A null message is logged as the text "null", because Kotlin's nullable toString never
        // throws.
        logger.debug(tag, message.toString(), null)
    }

    // ---------- 上报辅助 ----------
    fun reportConfigChanged(item: UpdateConfigItem, version: Int) {
        val msg = "后台已删除停用配置或者下发条件发生变更，配置项code [${item.configCode}]，配置项Version [$version]，请检查对应配置项是否正确！！"
        // Reports code -8. The !! operators throw if the item has no type or code, so callers must
        // pass complete items.
        stateListener.onConfigLoadFailed(item.type!!, item.configCode!!, -8, IllegalArgumentException(msg))
    }

    fun reportConfigExists(item: UpdateConfigItem) {
        // Reports code -5 when the local copy already matches or is kept in place of the server
        // version.
        stateListener.onConfigLoadFailed(item.type!!, item.configCode!!, -5, IllegalArgumentException("配置项已存在。"))
    }

    fun reportCheckError(errorConfigs: ArrayList<ConfigItem>) {
        // The retry id is the current time in milliseconds, so every call starts a new retry round
        // before the failures are reported.
        val retryId = System.currentTimeMillis().toString()
        retryPolicy.startRetry(retryId)
        for (item in errorConfigs) {
            // Each failed item is reported with type 0 and code -101, because these request items
            // carry no type here.
            stateListener.onConfigLoadFailed(0, item.configCode!!, -101, IllegalStateException("配置项 ：${item.configCode} 请求检查更新出错....."))
        }
    }

    fun reportInvalidCode(code: String?, type: Int?) {
        val msg = "非法的产品id 或 配置项code [$code]，请检查配置后台对应配置项是否正确！！"
        logger.i("DataSource", msg, null)
        stateListener.onConfigLoadFailed(type ?: 0, code!!, -2, IllegalArgumentException(msg))
    }

    // ---------- 校验返回数据与请求是否匹配 ----------
    fun verifyResponseMatch(errorConfigs: ArrayList<ConfigItem>, response: CheckUpdateConfigResponse): Boolean {
        val responseCodes = CopyOnWriteArrayList<String>()
        val itemList = response.itemList
        if (!itemList.isNullOrEmpty()) {
            itemList.forEach { responseCodes.add(it.configCode!!) }
            errorConfigs.forEach { item ->
                if (!responseCodes.contains(item.configCode)) {
                    stateListener.onConfigLoadFailed(0, item.configCode!!, -11, IllegalStateException("response config_code:$responseCodes no match request config_code:${item.configCode}, response data:$itemList"))
                    return false
                }
            }
        }
        return true
    }

    // ---------- 处理每个配置项的下载 ----------
    fun processConfigItems(context: Context, productId: String, itemList: List<UpdateConfigItem>): Boolean {
        var success = true

        for (item in itemList) {
            // A missing version counts as 0 and lands in the stopped branch. A negative version
            // other than -1 or -2 matches no branch and is ignored silently.
            val version = item.version ?: 0
            val configCode = item.configCode!!
            val localVersion = dirConfig.configVersion(configCode)

            when {
                // 正常版本：与本地版本比较，本地较旧时下载新版本
                version > 0 -> {
                    // Only a local version lower than the server version leads to a download. For
                    // example, local 2 against server 3 downloads, while local 5 against server 3
                    // never does.
                    if (localVersion == version) {
                        reportConfigExists(item)
                    } else if (localVersion > version) {
                        val type = item.type
                        // For type 3, a newer local version is reported as changed, passing the
                        // local version number rather than the server one.
                        if (type == 3) {
                            reportConfigChanged(item, localVersion)
                        } else {
                            reportConfigExists(item)
                        }
                    } else {
                        // 需要下载
                        logInfo("start download ConfigItem: $item", "Down[${item.configCode}]")
                        stateListener.onDownloadStart(item.type!!, version, configCode)

                        synchronized(lock) {
                            // The code is recorded before the network check, so a code can appear
                            // here even when its download is then skipped.
                            downloadedCodes.add(item.configCode!!)
                        }

                        val network = NetworkHelper.getNetworkType(context)
                        val task = configSource.createTask(item)
                        val networkType = item.networkType
                        logInfo("检查网络状态: 当前为「${if (networkType == 1) "仅Wifi下载" else "有网络均可下载"}」", "Down[${item.configCode}]")

                        // Equivalent to networkType != 1 || network == "WIFI". Items that are not
                        // Wi-Fi-only download on any network.
                        if (networkType != 1 || networkType == 1 && network == "WIFI") {
                            var downloadSuccess = false
                            try {
                                // 执行下载
                                val resource = ConfigDownloadStep(dirConfig, httpClient, task, item, signatureKey, retryPolicy.getRetryInterval().toInt()).task.process()
                                val config = resource.updateConfig

                                if (!resource.dataValid) {
                                    logInfo("配置项 [${config?.configId}] 下载失败...", "Down[${item.configCode}]")
                                } else {
                                    logInfo("配置项 [${config?.configId}]下载校验成功，文件目录为: ${resource.tempConfigFile}", "Down[${item.configCode}]")

                                    // The install step runs only when the downloaded data passed
                                    // validation. Type 2 goes to files, type 1 to the database and
                                    // type 3 to the plugin step. An unknown type is only logged,
                                    // so its task status decides the result.
                                    when (item.type) {
                                        2 -> {
                                            logInfo("解压配置项[${config?.configId}] 并存放至文件目录", "Down[${item.configCode}]")
                                            ConfigFileLoader(dirConfig, resource, task).task.process()
                                        }
                                        1 -> {
                                            logInfo("解压配置项[${config?.configId}] 并存放至 数据库", "Down[${item.configCode}]")
                                            SqliteCacheLoader(dirConfig, resource, task).task.process()
                                        }
                                        3 -> {
                                            logInfo("解压配置项[${config?.configId}] 存放至插件包目录", "Down[${item.configCode}]")
                                            PluginVerifyStep(dirConfig, resource, task).task.process()
                                        }
                                        else -> logInfo("未知的配置项${config?.configId}]，解压失败", "Down[${item.configCode}]")
                                    }
                                }

                                // A task status of 4 or more is the only way a download counts as
                                // successful.
                                downloadSuccess = task.status >= 4
                            } catch (e: Throwable) {
                                // Any throwable, errors included, is handed to the task and not
                                // rethrown, so downloadSuccess stays false and the loop moves on
                                // to the next item.
                                task.onError(e)
                            } finally {
                                // The failure report also runs after an exception, using whatever
                                // status and message the task holds by then.
                                if (task.status < 4) {
                                    stateListener.onConfigLoadFailed(item.type!!, item.configCode!!, task.status, IllegalStateException("下载失败异常配置项：${item.configCode}, 错误信息 ：message-> ${task.message}"))
                                    val net = NetworkHelper.getNetworkType(context)
                                    logInfo("cloudConfig:[${item.configCode}].... 下载失败了,当前网络状态：$net", "Down[${item.configCode}]")
                                    if (net == "UNKNOWN") resultCodes.add(0)
                                    if (net == "WIFI" && networkType == 1) resultCodes.add(1)
                                }
                                // 上报下载详情
                                task.trackData(context)?.let { configSource.reportEvent(context, "10011", it) }
                            }
                            // Non-short-circuit and: once any download fails, success stays false
                            // for the rest of the loop.
                            success = success and downloadSuccess
                        } else {
                            // 网络不满足条件：仅 Wifi 下载但当前不是 Wifi
                            resultCodes.add(1)
                            // Status -12 marks a download skipped because the device is not on
                            // Wi-Fi, and the method result becomes false.
                            task.status = -12
                            stateListener.onConfigLoadFailed(item.type!!, item.configCode!!, task.status, IllegalStateException("当前设备网络类型 [$network] 与下载配置项：${item.configCode} 设置网络类型 [WIFI] 不匹配 ,请检查当前设置网络..."))
                            success = false
                        }
                    }
                }

                // 配置在后台无效或已删除，需要清理本地文件
                version == -1 -> {
                    // Plugin items, type 3, are never deleted here and are only reported as
                    // changed. Other types delete the file built from the stored version, if it
                    // exists.
                    if (item.type != 3) {
                        val oldVersion = dirConfig.configVersion(configCode)
                        val targetFile = File(ConfigStorage.configFilePath(dirConfig, configCode, oldVersion, item.type!!))
                        if (targetFile.exists()) {
                            dirConfig.deleteOldData(configCode, item.type!!, targetFile)
                            logInfo("start delete local ConfigItem: $targetFile", "Clean")
                            stateListener.onConfigDeleted(item.type!!, version, item.configCode!!, targetFile.path)
                        } else {
                            logInfo("unavailable module was found $configCode", "Clean")
                            // A missing local file is reported with version -1 as a changed or
                            // deleted config. It does not affect success.
                            reportConfigChanged(item, version)
                        }
                    } else {
                        reportConfigChanged(item, localVersion)
                    }
                }

                // 产品id 或 配置code 非法
                version == -2 -> reportInvalidCode(item.configCode!!, item.type)

                // 配置在后台停用
                version == 0 -> {
                    val msg = "后台已停用配置，配置项code [${item.configCode!!}]，请检查对应配置项是否正确！！"
                    logger.i("DataSource", msg, null)
                    // Code -3. A missing type is reported as 0 here, whereas other branches throw
                    // on a null type.
                    stateListener.onConfigLoadFailed(item.type ?: 0, item.configCode!!, -3, IllegalArgumentException(msg))
                }
            }
        }

        // ---------- 全部成功后记录 lastCheckUpdateTime ----------
        if (success) {
            val now = System.currentTimeMillis()
            val checkUpdateState = controller.delayScheduler
            // The key is per product, for example product id "abc" gives "abc-lastCheckUpdateTime".
            val key = "$productId-lastCheckUpdateTime"
            // The same time goes into the scheduler in memory and into persistent preferences, so
            // the two values agree.
            checkUpdateState.lastCheckUpdateTime = now
            Prefs.putLong(key, now)
        }
        // Returns false if any download failed or was skipped for its network type.
        return success
    }
}
