package app.checkupdate

import util.AppConfig

class RequestFieldReader(
    val adapter: CheckUpdateConfigRequest.CheckUpdateConfigRequestAdapter,
    val items: ArrayList<ConfigItem>,
    val reader: g5.d_2,
    val productIdRef: r8.n_2<String?>,
    val systemConditionRef: r8.n_2<SystemCondition?>,
    val customParams: LinkedHashMap<String, String>,
) : (Int) -> Any {

    /**
     * Returns Any because tag 1 yields the Boolean from add while the other tags yield Unit.
     */
    override fun invoke(tag: Int): Any {
        return when (tag) {
            // Tag 1 may repeat; each item is appended in the order read.
            1 -> items.add(
                ConfigItem.ADAPTER.b(reader)
            )
            2 -> {
                productIdRef.c = g5.b_2.f.b(reader) as String?
                Unit
            }
            3 -> {
                systemConditionRef.c = SystemCondition.ADAPTER.b(reader) as SystemCondition?
                Unit
            }
            4 -> {
                // Tag 4 entries are merged, so a later key overwrites an earlier one.
                customParams.putAll(adapter.customParamsAdapter.b(reader) as Map<String, String>)
                Unit
            }
            else -> {
                AppConfig.readUnknownField(reader)
                Unit
            }
        }
    }
}
