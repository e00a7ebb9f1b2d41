package app.checkupdate

import h9.d_2
import util.AppConfig

class CheckUpdateConfigRequest(
    val itemList: List<ConfigItem>,
    val productId: String?,
    val systemCondition: SystemCondition?,
    val customParams: Map<String, String>,
    unknownFields: d_2,
) : g5.a_2(ADAPTER, unknownFields) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigRequest) return false
        // a() takes part in equality, and itemList order matters.
        return a() == other.a() &&
                itemList == other.itemList &&
                productId == other.productId &&
                systemCondition == other.systemCondition &&
                customParams == other.customParams
    }

    override fun hashCode(): Int {
        // Cached in d as in ConfigItem; a true hash of 0 is recomputed on every call.
        val result = d
        if (result != 0) return result
        // With itemList hashing to 1 and every other field null or hashing to 0, the result is 1 *
        // 37^3 = 50653.
        return (((
            itemList.hashCode() * 37 + productId.hashCode()) * 37 + systemCondition.hashCode()) * 37 + customParams.hashCode())
            .also { d = it }
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // An empty list or map is left out, so it prints the same as an absent field.
        if (itemList.isNotEmpty()) result += """item_list=$itemList"""
        productId?.let { result += """product_id=${it}""" }
        systemCondition?.let { result += """system_condition=${it}""" }
        if (customParams.isNotEmpty()) result += """custom_params=$customParams"""
        return result.joinToString(
            prefix = "CheckUpdateConfigRequest{",
            separator = ", ",
            postfix = "}"
        )
    }

    class CheckUpdateConfigRequestAdapter : g5.b_2(3) {
        /**
         * One map adapter instance serves sizing, writing, and decoding through
         * RequestFieldReader.
         */
        val customParamsAdapter = g5.b_2.h_2<String, String>()

        override fun f(value: Any): Int {
            val itemList = value as CheckUpdateConfigRequest
            // Each field is sized with the same adapter and tag that d uses, or the computed
            // length would not match the bytes written.
            return ConfigItem.ADAPTER.a().g(1, itemList.itemList) +
                    g5.b_2.f.g(2, itemList.productId) +
                    SystemCondition.ADAPTER.g(3, itemList.systemCondition) +
                    customParamsAdapter.g(4, itemList.customParams) + itemList.a()
                .c()
        }

        /**
         * Writes tags 1 to 4 in order, then a().
         */
        override fun d(writer: y5.d_2, value: Any) {
            val itemList = value as CheckUpdateConfigRequest
            ConfigItem.ADAPTER.a()
                .e(writer, 1, itemList.itemList)
            g5.b_2.f.e(writer, 2, itemList.productId)
            SystemCondition.ADAPTER.e(writer,3, itemList.systemCondition)
            customParamsAdapter.e(writer,4, itemList.customParams)
            writer.f(itemList.a())
        }

        override fun b(reader: g5.d_2): CheckUpdateConfigRequest {
            // Fresh collections for each decode mean missing tags 1 and 4 yield an empty list and
            // map, never null.
            val itemList = ArrayList<ConfigItem>()
            val systemConditionRef = r8.n_2<SystemCondition?>()
            val productIdRef = r8.n_2<String?>()
            val customParams = LinkedHashMap<String, String>()
            // Passing this lets tag 4 reuse customParamsAdapter.
            val unknownFields = AppConfig.forEachTag(
                reader,
                RequestFieldReader(
                    this,
                    itemList,
                    reader,
                    productIdRef,
                    systemConditionRef,
                    customParams
                )
            )
            return CheckUpdateConfigRequest(
                itemList = itemList, productId = productIdRef.c, systemCondition = systemConditionRef.c, customParams = customParams,
                unknownFields
            )
        }
    }

    companion object {
        val ADAPTER: CheckUpdateConfigRequestAdapter = CheckUpdateConfigRequestAdapter()
    }
}
