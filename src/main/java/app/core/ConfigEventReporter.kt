/*
 * Each event carries a context, a log tag and a map with nullable values.
 */
package app.core

import android.content.Context

/**
 * Reports the events of a config's download.
 */
interface ConfigEventReporter {
    fun reportEvent(context: Context, logTag: String, eventInfo: Map<String, Any?>)
}
