/*
 * Keeps the application context, or the given context when that is null, so the holder does not
 * keep an activity alive; instance starts null until set.
 */
package state

import android.content.Context

/**
 * The process-wide holder of the application context used by the cloud config client.
 */
class DeviceStateManager(context: Context) {
    val context: Context = context.applicationContext ?: context

    companion object {
        @JvmStatic
        var instance: DeviceStateManager? = null
    }
}
