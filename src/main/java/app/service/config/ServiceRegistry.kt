/*
 * Holds the shared state behind the service proxies: parsed methods, custom parameter parsers,
 * per-interface lookup factories and cached lookup results, plus a config file service created on
 * first use. lookup resolves an interface to its (configId, type) pair and memoizes the result.
 */
package app.service.config

import adapter.ServiceLookup
import annotations.AdapterProvider
import app.cloudconfig.CloudConfigCtrl
import cloud.torranor.source.FileConfigService
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class ServiceRegistry(val cloudConfigCtrl: CloudConfigCtrl) : ServiceLookup {
    val methodCache = ConcurrentHashMap<Method, ServiceMethod<Any>>()
    val customParsers = CopyOnWriteArrayList<AdapterProvider>()
    val factories = ConcurrentHashMap<Class<*>, ServiceLookup>()
    val serviceCache = ConcurrentHashMap<Class<*>, Pair<String, Int>>()
    val fileConfigService = lazy { FileConfigService(cloudConfigCtrl, cloudConfigCtrl.logger) }

    override fun lookup(service: Class<*>): Pair<String, Int> {
        if (serviceCache.containsKey(service)) {
            return serviceCache[service]!!
        }

        // 查找注册的工厂，如果没找到则使用默认的实现
        val factory = factories[service] ?: ServiceLookup.DEFAULT
        val method = factory.lookup(service)
        // 缓存结果
        serviceCache[service] = method
        return method
    }
}
