/*
 * Shared static helpers: the process name used for per-process naming, an info log sent to the
 * instance logger when one is set and to android.util.Log otherwise, and a hex MD5 digest of text.
 */
package util

import android.app.Application
import android.content.Context
import android.util.Log
import app.logger.Logger
import java.security.MessageDigest

object Utils {
    /**
     * The logger of the current cloud-config instance, for code that has no instance at hand.
     */
    @JvmStatic
    var logger: Logger? = null

    /**
     * The name of the running process, or the package name when the system gives none.
     */
    @JvmStatic
    fun processName(context: Context): String {
        // Application.getProcessName needs API 28 or later.
        val name = Application.getProcessName()
        return if (name.isNullOrEmpty()) context.packageName else name
    }

    @JvmStatic
    fun logInfo(tag: String, msg: String) {
        // A non-null logger returns Unit, so the elvis falls to Log.i only when logger is null.
        logger?.info(tag, msg) ?: Log.i(tag, msg)
    }

    /**
     * A hex MD5 digest of the text: the same text gives the same name in every run.
     */
    @JvmStatic
    fun hashOf(text: String): String {
        // toByteArray uses UTF-8, and %02x keeps leading zeros, so the result is always 32
        // characters.
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
