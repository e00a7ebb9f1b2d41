/*
 * A minimal retry policy: it keeps only the cloud config, logs each failure, schedules nothing and
 * reports a fixed 30,000 ms interval.
 */
package retry

import android.content.Context
import app.cloudconfig.CloudConfigCtrl

class DefaultRetryPolicy: RetryPolicy {
  private var cloudConfig: CloudConfigCtrl? = null

  override fun initialize(
      cloudConfig: CloudConfigCtrl,
      context: Context,
      extParams: LinkedHashMap<String, String>?
  ) {
      this.cloudConfig = cloudConfig
  }

  override fun startRetry(tag: String) {
    cloudConfig?.logger?.debug("DefaultRetryPolicyTAG", "request failed.....default policy catch", null)
  }

  /**
   * Nothing to reset, since this policy keeps no counters.
   */
  override fun reset() {

  }

  override fun getRetryInterval(): Long {
    return 30_000L
  }
}
