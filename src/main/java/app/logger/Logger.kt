/*
 * Level-filtered wrapper over android.util.Log. Every method funnels into write, which drops low
 * priorities, joins the prefix and tag, and appends a stack trace when a throwable is given. The
 * companion versions take a nullable logger and do nothing when it is null.
 */
package app.logger

import android.util.Log

/**
 * Writes to android.util.Log under "<prefix>.<tag>", dropping messages below level.
 */
class Logger(private val level: Int = Log.DEBUG, private val prefix: String = "CloudConfig") {

    private fun write(priority: Int, tag: String, msg: String, tr: Throwable?) {
        // Log priorities rise from VERBOSE 2 to ERROR 6, so at the default DEBUG level verbose
        // calls are dropped.
        if (priority < level) return
        val fullTag = "$prefix.$tag"
        // Log.println writes the text as given, so the trace is joined on after a newline.
        if (tr == null) Log.println(priority, fullTag, msg) else Log.println(priority, fullTag, msg + '\n' + Log.getStackTraceString(tr))
    }

    fun verbose(tag: String, msg: String, tr: Throwable? = null) = write(Log.VERBOSE, tag, msg, tr)

    fun debug(tag: String, msg: String, tr: Throwable? = null) = write(Log.DEBUG, tag, msg, tr)

    /**
     * Formatting happens only when args are given, so a message containing % with no args is
     * printed untouched.
     */
    fun debugFormat(tag: String, msg: String, tr: Throwable? = null, vararg args: Any?) =
        write(Log.DEBUG, tag, if (args.isEmpty()) msg else String.format(msg, *args), tr)

    /**
     * log is another DEBUG writer, used by the companion print.
     */
    fun log(tag: String, msg: String, tr: Throwable? = null) = write(Log.DEBUG, tag, msg, tr)

    fun i(tag: String, msg: String, tr: Throwable? = null, args: Array<Any> = emptyArray()) =
        write(Log.INFO, tag, if (args.isEmpty()) msg else String.format(msg, *args), tr)

    fun info(tag: String, msg: String, tr: Throwable? = null, args: Array<Any> = emptyArray()) = i(tag, msg, tr, args)

    fun warn(tag: String, msg: String, tr: Throwable? = null, args: Array<Any> = emptyArray()) =
        write(Log.WARN, tag, if (args.isEmpty()) msg else String.format(msg, *args), tr)

    fun error(tag: String, msg: String, tr: Throwable? = null) = write(Log.ERROR, tag, msg, tr)

    companion object {
        @JvmStatic
        fun verbose(logger: Logger?, tag: String, msg: String) = logger?.verbose(tag, msg)

        @JvmStatic
        fun debug(logger: Logger?, tag: String, msg: String) = logger?.debug(tag, msg)

        @JvmStatic
        fun info(logger: Logger?, tag: String, msg: String) = logger?.info(tag, msg)

        @JvmStatic
        fun error(logger: Logger?, tag: String, msg: String) = logger?.error(tag, msg)

        @JvmStatic
        fun print(logger: Logger?, tag: String, msg: String) = logger?.log(tag, msg)
    }
}
