/*
 * Handles calls on a dynamic proxy. Methods declared on Any run against the handler itself. Every
 * other method is turned into a ServiceMethod on its first call, cached in the registry's
 * methodCache, and then called with the fixed entrance key and the arguments.
 */
package app.service.config

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

internal class ServiceInvocationHandler(private val registry: ServiceRegistry) : InvocationHandler {

    val entranceKey = "third_recorder_entrance_config"

    val emptyArgs = emptyArray<Any>()


    override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
        // If the method is a method from Object then defer to normal invocation.

        if (method.declaringClass == Any::class.java) {
            return method.invoke(this, *(args ?: emptyArgs))
        }
        // 通过同步获取或缓存 ServiceMethod
        val serviceMethod: ServiceMethod<Any>

        // The check and the create-and-store step run under one lock on the registry, so
        // concurrent first calls to the same method through this handler build only one
        // ServiceMethod.
        synchronized(registry) {
            val cached = registry.methodCache[method]
            if (cached != null)
                serviceMethod = cached
            else {
                ServiceMethod.Factory.create(registry.cloudConfigCtrl, method).also {
                    serviceMethod = it
                    registry.methodCache[method] = it
                }
            }
        }

        // A null args array, as the proxy passes for a method without parameters, becomes an empty
        // array.
        return serviceMethod.call(entranceKey, args ?: emptyArgs)
    }
}
