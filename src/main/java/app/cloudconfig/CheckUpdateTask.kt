/*
 * Runs one check-update round for a product as a Runnable. It drops empty codes, pairs each
 * remaining code with its locally stored version, and skips codes that another task is already
 * checking through the shared manager.activeCodes set. The remaining codes are sent through
 * checkUpdateRequest and released from activeCodes once the reply returns. A verified reply with
 * code 200, items and a positive product version is applied through processConfigItems, which
 * decides the stored product version, updateState and retries. Other outcomes are reported as
 * check errors or invalid codes, or are only logged.
 */
package app.cloudconfig

import android.content.Context
import app.buildinfo.NetworkHelper
import app.checkupdate.ConfigItem

/**
 * Sends one check-update request for the given config codes. It clears controller.taskRunning on
 * every exit the code catches.
 */
internal class CheckUpdateTask(
    val context: Context,
    val manager: ConfigUpdater,
    val productId: String,
    val configCodes: List<String>
) : Runnable {


    override fun run() {
        // The labeled block lets the early returns jump to its end, so the taskRunning reset below
        // still runs.
        run check@{
            val codes = configCodes.filter { !it.isNullOrEmpty() }
            val configItems = codes.map {  ConfigItem(it, manager.dirConfig.configVersion(it)) }
            val url = manager.urlProvider.getConfigUrl()
            // Without a URL, the network type and a check error for every item are reported, and
            // nothing is sent.
            if (url.isNullOrEmpty()) {
                manager.stateListener.reportNetworkType(NetworkHelper.getNetworkType(context))
                manager.reportCheckError(configItems as ArrayList<ConfigItem>)
                return@check
            } else {
                try {
                    var itemsToSend: ArrayList<ConfigItem>
                    // 过滤掉local中正在请求的
                    synchronized(manager.activeCodes) {
                        itemsToSend = arrayListOf()
                        configItems.forEach {
                            if (!manager.activeCodes.contains(it.configCode)) {
                                itemsToSend.add(it)
                            }
                        }

                        // When every code is already in flight, the round ends without a request
                        // or an error report.
                        if (itemsToSend.isEmpty()) {
                            return@check
                        } else {
                            manager.activeCodes.addAll(itemsToSend.map { it.configCode }.onEach {
                                manager.stateListener.onCheckStart(it.toString())
                            })
                        }
                    }
                    manager.logInfo("will checking $itemsToSend", "Request")
                    val checkUrl = manager.urlProvider.getConfigUrl()
                    // A url already ending in the check-update path is used as is. Otherwise
                    // /v2/<productId>/checkUpdate is appended.
                    val requestUrl = if (checkUrl.contains("/v2/checkUpdate")) {
                        checkUrl
                    } else {
                        "$checkUrl/v2/$productId/checkUpdate"
                    }
                    // The stored "ConditionsDimen" value becomes the service argument; values
                    // above 0 make requestCheckUpdate filter the match conditions.
                    val customVersion = manager.dirConfig.getInt("ConditionsDimen")
                    val response = manager.checkUpdateRequest.requestCheckUpdate(customVersion, requestUrl, itemsToSend)

                    // Codes are released as soon as the reply arrives, before it is processed, so
                    // another task may claim them while this one is still applying results.
                    synchronized(manager.activeCodes) {
                        manager.activeCodes.removeAll(itemsToSend.map { it.configCode })
                    }
                    // A response that fails verification is dropped without logging or reporting.
                    val responseVerified = manager.verifyResponseMatch(itemsToSend, response)

                    if (responseVerified) {
                        val errorCode = response.errorCode
                        if (errorCode != null && errorCode == 200) {
                            if (!(response.itemList.isNullOrEmpty())) {
                                val maxVersion = response.productMaxVersion
                                if (maxVersion != null && maxVersion > 0) {
                                    // On success the product version is stored, updateState is -1
                                    // and retryPolicy resets. On failure updateState is 1 if
                                    // resultCodes holds 1, else 0.
                                    if (manager.processConfigItems(context, productId, response.itemList)) {
                                        manager.dirConfig.setProductVersion(response.productMaxVersion!!)
                                        manager.dirConfig.updateState = -1
                                        manager.retryPolicy.reset()
                                    } else {
                                        if (manager.resultCodes.contains(1)) {
                                            manager.dirConfig.updateState = 1
                                        } else {
                                            manager.dirConfig.updateState = 0
                                        }
                                        // A retry starts unless updateState is 1 and
                                        // dirConfig.flag is set; the current time in milliseconds
                                        // is passed as text.
                                        if (manager.dirConfig.updateState != 1 || !manager.dirConfig.flag) {
                                            manager.retryPolicy.startRetry(System.currentTimeMillis().toString())
                                        }
                                    }
                                    // Runs after both outcomes of processConfigItems.
                                    manager.dirConfig.deleteOtherConditionFiles()
                                } else {
                                    manager.logInfo("unavailable checkUpdate Request, maxVersion is 0", "Request")
                                    // Only items whose maxVersion is 0 or below are reported as
                                    // invalid; the others are left alone.
                                    response.itemList.filter { //剔除maxVersion不为0情况， 保留maxVersionCode 为0的情况上报
                                        return@filter it.maxVersion!! <= 0
                                    }.forEach {
                                        manager.reportInvalidCode(it.configCode!!, it.type)
                                    }
                                }
                            } else {
                                manager.logInfo("config update list is empty, need not to pull new configs", "Request")
                                // Even with an empty item list, a positive product version from
                                // the server is still stored.
                                manager.reportCheckError(itemsToSend)
                                val productMaxVersion = response.productMaxVersion
                                if (productMaxVersion != null && productMaxVersion > 0) {
                                    manager.dirConfig.setProductVersion(productMaxVersion)
                                }
                            }

                        } else {
                            manager.logInfo("request failed, errorCode is ${response.errorCode}. please check network , request params or server response", "Request")
                            manager.reportCheckError(itemsToSend)
                        }
                    }
                } catch (e: Exception) {
                    // Any exception thrown after the URL check is logged and passed to
                    // configSource with its message, or an empty string when it has none.
                    manager.logInfo("checkUpdateRequest failed, reason is $e", "Request")
                    manager.configSource.reportError(e.message ?: "", e)
                }
            }
        }
        // Reached after every return from the labeled block, so the controller can schedule the
        // next task.
        manager.controller.taskRunning.set(false)
    }


}
