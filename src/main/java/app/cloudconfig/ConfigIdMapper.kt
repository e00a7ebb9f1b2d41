/*
 * Adapts a ProductConfigManager into a function from config id to ConfigCacheEntry by forwarding
 * each lookup to its state listener.
 */
package app.cloudconfig

import app.checkupdate.ConfigCacheEntry

class ConfigIdMapper(private val owner: ProductConfigManager) : (String) -> ConfigCacheEntry {

    /**
     * Delegates to the owner's state listener.
     */
    override fun invoke(configId: String): ConfigCacheEntry {
        return owner.stateListener.mapConfigId(configId)
    }
}
