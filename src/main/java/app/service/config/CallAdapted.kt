/*
 * Wraps a call adapter and its request template, so that each service call becomes
 * adapter.adapt(key, template, args) and returns the adapter's result unchanged.
 */
package app.service.config

import adapter.CallAdapter
import checkupdate.RequestTemplate

internal class CallAdapted<ResultT, ReturnT>(
    private val callAdapter: CallAdapter<ResultT, ReturnT>,
    private val responseConverter: RequestTemplate
) : ServiceMethod<ReturnT>() {
    override fun call(key: String, args: Array<Any>): ReturnT {
        return callAdapter.adapt(key, responseConverter, args)
    }

    companion object
}
