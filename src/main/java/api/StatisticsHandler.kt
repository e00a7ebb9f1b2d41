/*
 * Same shape as CloudEventHandler: a context, a nullable event name and nullable data.
 */
package api

import android.content.Context

/**
 * Optional service that takes the events passed on by the controller.
 */
interface StatisticsHandler {
    fun onEvent(context: Context, eventName: String?, data: Map<String, Any?>?)
}
