/*
 * The contract for retry policies; both implementations return getRetryInterval in milliseconds.
 */
package retry

import android.content.Context
import app.cloudconfig.CloudConfigCtrl

interface RetryPolicy {

  fun initialize(cloudConfig: CloudConfigCtrl, context: Context, extParams: LinkedHashMap<String, String>?)
  fun startRetry(tag: String)
  fun reset()
  fun getRetryInterval(): Long
}
