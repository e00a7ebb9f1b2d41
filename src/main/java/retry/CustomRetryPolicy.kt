/*
 * initialize stores the context and cloud config, creates a NetworkHelper and builds a params
 * copy. After that, startRetry acts once per new tag. While retries remain, it replaces any
 * pending RetryTask with one that runs every 10 seconds on a single-thread scheduler. When no
 * retries remain, it refills the counter and reports event 10013 through cloudConfig. RetryTask
 * reads and writes netAvailable, remainingRetries and scheduledTask directly. initialize must run
 * first, because the report path dereferences context and params with !!.
 */
package retry

import android.content.Context
import app.buildinfo.NetworkHelper
import app.cloudconfig.CloudConfigCtrl
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class CustomRetryPolicy : RetryPolicy {
  var cloudConfig: CloudConfigCtrl? = null
  var netHelper: NetworkHelper? = null
  var context: Context?=null
  var params: LinkedHashMap<String, String>? = null
  val maxRetries = 3
  val retryIntervalSeconds = 10L
  val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(1)
  var scheduledTask: ScheduledFuture<*>? = null
  var netAvailable = false
  var lastTag = ""
  /**
   * Counts down in RetryTask and is refilled to 3 by reset, by an exhausted startRetry or by an
   * offline task run.
   */
  var remainingRetries = maxRetries

  override fun reset(){
    remainingRetries = maxRetries
  }

  override fun initialize(
    cloudConfig: CloudConfigCtrl,
    context: Context,
    extParams: LinkedHashMap<String, String>?
  ) {
      this.context = context
      this.cloudConfig = cloudConfig
      this.netHelper = NetworkHelper(context)
      // A null extParams gives an empty copy. The copy keeps added keys out of the caller's map.
      this.params = LinkedHashMap(extParams.orEmpty())
      this.params!!["net_type"] = NetworkHelper.getNetworkType(context)
      this.params!!["client_version"] = "2.4.2.8"
  }

  override fun startRetry(tag: String) {
    // A repeated call with the same tag returns at once; for example, a second startRetry("a") in
    // a row does nothing.
    if (lastTag != tag) {
      lastTag = tag
    } else {
      return
    }
    if (remainingRetries > 0) {
      // Cancelling first keeps at most one periodic task scheduled.
      if (null != scheduledTask)
        cancelTask()
      // 创建重试任务
      val task = RetryTask(this)
      // 开始周期性重试，每retryIntervalSeconds秒执行一次
      scheduledTask = scheduler.scheduleAtFixedRate(
        task,
        retryIntervalSeconds,
        retryIntervalSeconds,
        TimeUnit.SECONDS
      )
    } else {
      // 重置超时重试次数
      remainingRetries = maxRetries
      cloudConfig?.apply {
        val appContext = this@CustomRetryPolicy.context!!
        // 上传上报请求结束数据点 10013，-9：网络关闭，-10：网络连接
        var step = -10
        var resDesc = "网络处于连接状态....重试失败"
        // netAvailable is the last state a RetryTask recorded; it stays false if no task has run
        // yet, which gives step -9.
        if (!netAvailable) {
          step = -9
          resDesc = "网络处于关闭状态....重试失败"
        }
        params!!["time_stamp"] = System.currentTimeMillis().toString()
        params!!["step"] = step.toString()
        params!!["is_success"] = "false"
        params!!["error_message"] = resDesc
        onCloudEvent(appContext, "10013", params!!.toMap())
      }

    }
  }

  override fun getRetryInterval(): Long {
    // 10 seconds × 1000 = 10000 milliseconds.
    return retryIntervalSeconds * 1000
  }

  /**
   * 停止重试机制
   */
  fun cancelTask() {
    if (null != scheduledTask) {
      cloudConfig?.logger?.debug("CustomPolicyTAG", "custom retry policy cancel Task", null)
      // cancel(true) may interrupt a running task; scheduledTask is cleared only when cancel
      // succeeds.
      if (scheduledTask?.cancel(true) == true) {
        scheduledTask = null
      }
    }
  }

}
