/*
 * Takes a context, a nullable event name and a nullable data map.
 */
package api

import android.content.Context

/**
 * Receives the cloud config client's events (10011 download, 10013 retries used up).
 */
interface CloudEventHandler {
    fun onCloudEvent(context: Context, eventName: String?, data: Map<String, Any?>?)
}
