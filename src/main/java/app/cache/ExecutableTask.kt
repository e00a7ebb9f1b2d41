/*
 * process reruns the loader on every call, and a wrong O fails only where the result is used.
 */
package app.cache

import app.core.Loadable

/**
 * Runs a loader and hands back its result as O. I names what the loader consumes.
 */
open class ExecutableTask<I, O>(private val loader: Loadable) {

    @Suppress("UNCHECKED_CAST")
    fun process(): O {
        return loader.execute() as O
    }
}
