/*
 * Adapts using the config key, the request template and the raw call arguments.
 */
package adapter

import checkupdate.RequestTemplate

/**
 * Turns a call on a config service into the method's declared result.
 */
interface CallAdapter<R, T> {
    fun adapt(key: String, template: RequestTemplate, args: Array<Any>): T
}
