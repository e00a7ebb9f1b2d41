/*
 * Pairs a test, matches, with a factory, create, that returns a ParamAdapter.
 */
package annotations

import app.service.config.ParamAdapter

/**
 * A custom parser for parameter annotations the service method does not know.
 */
interface AdapterProvider {
    fun matches(): Boolean

    fun create(): ParamAdapter<*>
}
