/*
 * Invoking an instance hands the stored configs list to the owner's stateListener through
 * notifyUpdated.
 */
package app.cloudconfig

class ConfigListLoader(
    private val configs: List<*>,
    private val owner: ProductConfigManager,
    private val block: Function2<*, *, *>
) : () -> Unit {

    override fun invoke() {
        owner.stateListener.notifyUpdated(configs)
    }
}
