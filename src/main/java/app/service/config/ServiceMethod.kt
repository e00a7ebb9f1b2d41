/*
 * Builds a callable ServiceMethod from a reflected interface method. Factory.create first rejects
 * unusable return types. It then resolves the config id from a Key annotation or from the
 * service-level lookup, and reconciles the config type with the id's trace. Next it maps each
 * parameter annotation to a ParamAdapter in an array that the builder shares. The config id and
 * the adapters form a RequestTemplate, which is paired with a call adapter from CloudConfigCtrl
 * into a CallAdapted.
 */
package app.service.config

import annotations.Default
import annotations.Field
import annotations.Key
import annotations.Path
import annotations.Query
import checkupdate.RequestTemplate
import app.cloudconfig.CloudConfigCtrl
import util.ServiceMethodChecks
import java.lang.reflect.Method

internal abstract class ServiceMethod<T> {

    abstract fun call(key: String, args: Array<Any>): T

    internal object Factory {
        fun create(cloudConfigCtrl: CloudConfigCtrl, method: Method): CallAdapted<Any, Any> {
            val genericReturnType = method.genericReturnType
            // A return type that the check reports as holding a type variable or wildcard ends
            // creation with IllegalArgumentException before any annotations are read.
            if (ServiceMethodChecks.hasTypeVariable(genericReturnType)) {
                throw IllegalArgumentException(
                    "Method $method return type must not include a type variable or wildcard: $genericReturnType"
                )
            }
            if (genericReturnType == Void.TYPE) {
                throw IllegalArgumentException("$method : Service methods cannot return void.")
            }

            // 模版解析和方法注解解析
            val inputTemplate = RequestTemplate.Builder(cloudConfigCtrl, method)

            //key 注解解析
            var configId = ""
            // nonull and foundIndex are set only by a Key annotation; foundIndex stays -1 without
            // one, which later selects the service-level type.
            var nonull = false
            var foundIndex = -1
            inputTemplate.methodAnnotations.forEach {
                if (it is Key) {
                    // Only a Key with a non-blank configId blocks a later one; if the first Key's
                    // configId is blank, a second Key overwrites it without error.
                    if (configId.isNotBlank()) throw ServiceMethodChecks.methodError(method, "unsupport duplicate Key annotation")

                    configId = it.configId
                    nonull = it.nonull
                    // With a Key present the type below becomes 0; on a trace whose type is still
                    // 0, that takes the else branch, which sets type 1 and logs.
                    foundIndex = 0
                }
            }
            val configContext = inputTemplate.configContext
            // 不存在则尝试服务的默认注解
            if (configId.isBlank()) configId = configContext.serviceManager.lookup(method.declaringClass).first

            // 还是不存在的话需要用户手动声明
            if (configId.isBlank()) {
                throw IllegalArgumentException("Key method annotation is required.")
            }

            // The branches below treat a trace configType of 0 as not yet set.
            val configTrace = configContext.updateManager.stateListener.trace(configId)

            // 解析Type的注解值
            val configAnnoType =
                if (foundIndex == -1) configContext.serviceManager.lookup(
                    method.declaringClass
                ).second else foundIndex


            // Log相关
            if (configTrace.configType == 0) {
                // 获取类型只有超过0 才算获取到
                if (configAnnoType > 0) {
                    // Only a positive type is adopted. For example, a lookup type of 2 sets the
                    // trace to 2, while 0 or a negative type falls back to 1 with a log entry.
                    configTrace.configType = configAnnoType
                } else {
                    configTrace.configType = 1
                    configContext.logger.i(
                        "MethodParams",
                        "ConfigType类型未设置!....请检查Type类型参数设置! ",
                        null
                    )
                }
            } else {
                // A trace type that is already set is never overwritten here; a mismatch is only
                // logged.
                if (configTrace.configType != configAnnoType) configContext.logger.i(
                    "MethodParams",
                    "@Config注解设置Type与Trace中的type类型不一致." + "ConfigTrace configType：${configTrace.configType}  Config configType：${configAnnoType}",
                    null
                )
            }

            val isNonull = nonull

            val parameterAnnotationsArray = inputTemplate.paramAnnotations
            val parameterCount = parameterAnnotationsArray.size
            // There is one slot per parameter, and a parameter without a recognized annotation
            // keeps a null slot. The builder gets this same array before it is filled, so it sees
            // the adapters written below.
            val parameterAdapterArray = arrayOfNulls<ParamAdapter<*>>(parameterCount)

            inputTemplate.paramAdapters = parameterAdapterArray

            var optionsAdapter: ParamAdapter<*>? = null

            // 逐行读取参数的注解
            for (p in 0 until parameterCount) {
                var parameterAdapter: ParamAdapter<*>? = null
                val parameterTypes = inputTemplate.paramTypes
                // If the builder reports no parameter types, every parameter is skipped and all
                // slots stay null.
                if (parameterTypes.isNullOrEmpty()) {
                    continue
                }
                val parameterType = parameterTypes[p]
                val parameterAnnotations = parameterAnnotationsArray[p]
                // 匹配参数注解
                if (!parameterAnnotations.isNullOrEmpty())
                    for (annotation in parameterAnnotations) {

                        // Default and Field mark the parameter optional, while Query and Path mark
                        // it named. Any other annotation goes to the first custom parser whose
                        // matches() is true, or yields null if none match.
                        parameterAdapter = when (annotation) {
                            is Default -> {
                                inputTemplate.markOptionalParameter(p, parameterType)
                                ParamAdapter.DefaultParamAdapter<Any>(p, method)
                            }
                            is Field -> {
                                inputTemplate.markOptionalParameter(p, parameterType)
                                ParamAdapter.FieldParamAdapter<Any>(method, p, annotation.fieldName)
                            }
                            is Query -> {
                                inputTemplate.markNamedParameter(p, parameterType)
                                ParamAdapter.QueryParamAdapter<Any>(p, method)
                            }
                            is Path -> {
                                inputTemplate.markNamedParameter(p, parameterType)
                                ParamAdapter.PathParamAdapter<Any>(p, method)
                            }
                            else -> {
                                configContext.serviceManager.customParsers.firstOrNull {
                                    it.matches()
                                }?.create()
                            }
                        }

                        // A null result from an unrecognized annotation is ignored, so only
                        // recognized annotations count toward the one-per-parameter limit.
                        if (parameterAdapter != null) {
                            //不能存在多个注解
                            if (parameterAdapterArray[p] != null) {
                                throw ServiceMethodChecks.paramError(
                                    method, p,
                                    "Multiple annotations found, only one allowed."
                                );
                            }
                            parameterAdapterArray[p] = parameterAdapter
                        }
                    }
                // 处理默认注解操作
                if (parameterAdapterArray[p] is ParamAdapter.DefaultParamAdapter<*>) {
                    if (optionsAdapter != null) {
                        throw ServiceMethodChecks.methodError(method, "unspport duplicate default annotation")
                    }
                    optionsAdapter = parameterAdapterArray[p]
                }
            }

            //必须不为空的情况下需要使用下注解
            if (isNonull && optionsAdapter == null) {
                throw ServiceMethodChecks.methodError(method, "you must annotate at least one param with @Default if you want a default value")
            }

            // 自定义请求模版对象
            val requestTemplate = RequestTemplate(configId, parameterAdapterArray)

            // 获取返回的对象的解析器
            val callAdapter = try {
                // The adapter is chosen from the full generic return type and the method
                // annotations. Any RuntimeException is rethrown through callAdapterError together
                // with the method and its return type.
                cloudConfigCtrl.createCallAdapter(
                    method.genericReturnType, method.annotations
                )
            } catch (e: RuntimeException) {
                throw ServiceMethodChecks.callAdapterError(
                    method, e, "Unable to just call adapter for %s",
                    method.genericReturnType
                )
            }

            return CallAdapted(callAdapter, requestTemplate) as CallAdapted<Any, Any>
        }
    }
}
