package app.cloudconfig2

class ConfigIdMapper(private val owner: ProductConfigManager) : (String) -> Any? {

    /**
     * Delegates to the owner's state listener. The result may be null.
     */
    override fun invoke(configId: String): Any? {
        return owner.stateListener.mapConfigId(configId)
    }
}
