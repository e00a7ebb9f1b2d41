/*
 * Turns config state changes for one key into emissions of a DataSource, and runs a query each
 * time that source emits. query registers the instance as an observer of the traced config state,
 * which calls invoke with each new state. invoke and the subscribe hook decide whether to emit,
 * and fireEvent emits the key and marks the instance as subscribed. Null results, and File results
 * with an empty name, go to onError instead of being passed on.
 */
package cloud.torranor.source

import util.isConfigFailed
import util.isConfigLoaded
import data.DataSource
import executors.TaskExecutor
import rx.ErrorListener
import app.logger.Logger
import app.cloudconfig.CloudConfigCtrl
import model.QueryParams
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class CloudObservable<T> constructor(
    private val cloudConfig: CloudConfigCtrl,
    key: String
) : BaseObservable<T>(cloudConfig, key), (Int) -> Unit, ErrorListener {

    private val subscribed = AtomicBoolean(false)

    private val config = cloudConfig.updateManager.stateListener.trace(key)

    /**
     * On subscribe, an initialized controller emits only for loaded or failed states; before that,
     * states 101..199 and failed states emit at once, and any other state waits for invoke.
     */
    private val subject: DataSource<String> = DataSource(
        onSubscribe = {
            val netResult = config.state

            if (cloudConfig.initialized.get()) {
                if (netResult.isConfigLoaded() || netResult.isConfigFailed()) {
                    fireEvent("onConfigSubscribed, fireEvent user localResult ${config.describe(false)}")
                }
            } else if (netResult in 101..199 || netResult.isConfigFailed()) {
                fireEvent("onConfigSubscribed, fireEvent with netResult $netResult")
            } else {
                Logger.debug(cloudConfig.logger, tag, "onConfigSubscribed, wait for Init ...")
            }
        },
        onDisposed = {
            synchronized(config.observers) {
                config.observers.remove(this)
            }
            Logger.debug(
                cloudConfig.logger, tag, "onDisposed, unregister current observable ... "
            )
        }
    )

    override fun onError(e: Throwable) = subject.error(e)

    override fun <R> query(queryParams: QueryParams, adapter: CallAdapter): R {
        config.registerObserver(this)
        // The query runs on the IO executor each time the subject emits, not once when query is
        // called.
        return subject.observeOn(TaskExecutor.io).map {
            val result = queryEntities<Any?>(queryParams, adapter)
            when {
                result == null -> {
                    // A null result and a File with an empty name both end in onError and map to
                    // null.
                    onError(IllegalStateException("\u672a\u5339\u914d\u5230\u7b26\u5408\u6761\u4ef6\u7684\u6570\u636e"))
                    null
                }
                result !is File -> result
                !result.name.isNullOrEmpty() -> result
                else -> {
                    onError(IllegalStateException("\u672a\u5339\u914d\u5230\u7b26\u5408\u6761\u4ef6\u7684\u6587\u4ef6"))
                    null
                }
            }
        } as R
    }

    override fun invoke(netResult: Int) {
        if (netResult !in 101..199) {
            // for configs of these types a finished request always counts as a change
            if (netResult < 200
                || !config.type.let { it == -8 || it == -3 || it == -1 || it == -11 || it == -12 }) {
                // Once fireEvent has run, subscribed stays true, so this branch never emits again
                // for the instance; with fireUntilFetched set, a loaded state waits for a later
                // change.
                if (cloudConfig.initialized.get() && !subscribed.get()) {
                    when {
                        netResult.isConfigLoaded() && !cloudConfig.fireUntilFetched -> fireEvent(
                            "onConfigLoaded, fireEvent for first time, state: ${config.describe(false)}"
                        )
                        netResult.isConfigFailed() -> fireEvent(
                            "onConfigFailed, fireEvent for first time, state: ${config.describe(true)}"
                        )
                        else                                     -> Logger.debug(
                            cloudConfig.logger,
                            tag,
                            "onConfigStateChanged,  need not fireEvent, state: ${config.describe(false)}"
                        )
                    }
                } else Logger.debug(
                    cloudConfig.logger,
                    tag,
                    "onConfigStateChanged,  needn't fireEvent, state: ${config.describe(false)}"
                )
                return
            }
        }
        fireEvent("onConfigChanged, fireEvent with state: ${config.describe(false)}...")
    }

    private fun fireEvent(message: String) {
        subject.emit(observableKey)
        subscribed.set(true)
        Logger.debug(cloudConfig.logger, tag, message)
    }
}
