/*
 * A job run periodically by CustomRetryPolicy's scheduler. It records the network state into its
 * owner; when online with retries left, it asks for a config update check, uses one retry and
 * cancels its own schedule.
 */
package retry

/**
 * 重试任务类，执行重试逻辑
 */
class RetryTask(private val owner: CustomRetryPolicy) : Runnable {
  override fun run() {
    with(owner) {
      if (scheduler.isShutdown) return
      // 检查网络状态
      netAvailable = netHelper!!.isConnectNet

      // 检查中断标志
      if (Thread.currentThread().isInterrupted) {
        cloudConfig?.logger?.debug("CustomPolicyTAG", "custom retry policy exception", null)
        return
      }

      // When offline, the counter refills to maxRetries and the task runs again on the next
      // period.
      if (netAvailable && remainingRetries > 0) {
        cloudConfig?.logger?.debug("CustomPolicyTAG", "custom retry policy netState:$netAvailable start", null)
        cloudConfig?.checkUpdateIfDue()
        remainingRetries--
        cancelTask()
      } else {
        // 统一重置超时重试次数
        remainingRetries = maxRetries
      }
    }
  }
}
