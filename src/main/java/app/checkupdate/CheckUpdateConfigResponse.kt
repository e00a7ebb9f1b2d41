package app.checkupdate

import h9.d_2
import util.AppConfig

/**
 * Every field has a default, so a response built with no arguments has an empty itemList and null
 * scalars.
 */
class CheckUpdateConfigResponse(
    val errorCode: Int? = null,
    val itemList: List<ConfigItem2> = emptyList(),
    val productId: String? = null,
    val productMaxVersion: Int? = null,
    unknownFields: d_2 = d_2.f,
) : g5.a_2(ADAPTER, unknownFields) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigResponse) return false
        // Equality includes a() and itemList order.
        return a() == other.a() &&
                errorCode == other.errorCode &&
                itemList == other.itemList &&
                productId == other.productId &&
                productMaxVersion == other.productMaxVersion
    }

    override fun hashCode(): Int {
        // The hash is cached in d; 0 means not yet computed, so a hash of 0 is recomputed.
        val result = d
        if (result != 0) return result
        // With errorCode 0, an empty itemList (hash 1), a null productId and productMaxVersion 5:
        // ((0 * 37 + 1) * 37 + 0) * 37 + 5 = 1374.
        return ((
                (errorCode.hashCode() * 37 + itemList.hashCode()) * 37 + productId.hashCode()) * 37 + productMaxVersion.hashCode())
            .also { d = it }
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        errorCode?.let { result += """error_code=${it}""" }
        // An empty list is left out, like a null scalar.
        if (itemList.isNotEmpty()) result += """item_list=$itemList"""
        productId?.let { result += """product_id=${it}""" }
        productMaxVersion?.let { result += """product_max_version=${it}""" }
        return result.joinToString(
            prefix = "CheckUpdateConfigResponse{",
            separator = ", ",
            postfix = "}"
        )
    }

    class CheckUpdateConfigResponseAdapter : g5.b_2(3) {
        override fun f(value: Any): Int {
            val errorCode = value as CheckUpdateConfigResponse
            // Sizing must follow the same tags and adapters as d so the computed length matches
            // the bytes written.
            return g5.b_2.d.g(1, errorCode.errorCode) +
                    ConfigItem2.ADAPTER.a()
                        .g(2, errorCode.itemList)+
                    g5.b_2.f.g(3, errorCode.productId) +
                    g5.b_2.d.g(4, errorCode.productMaxVersion) + errorCode.a()
                .c()
        }

        /**
         * Writes tags 1 to 4 in order, then a().
         */
        override fun d(writer: y5.d_2, value: Any) {
            val errorCode = value as CheckUpdateConfigResponse
            g5.b_2.d.e(writer, 1, errorCode.errorCode)
            ConfigItem2.ADAPTER.a()
                .e(writer,2, errorCode.itemList)
            g5.b_2.f.e(writer, 3, errorCode.productId)
            g5.b_2.d.e(writer, 4, errorCode.productMaxVersion)
            writer.f(errorCode.a())
        }

        /**
         * Absent scalars decode as null and an absent tag 2 as an empty list.
         */
        override fun b(reader: g5.d_2): CheckUpdateConfigResponse {
            val errorCodeRef = r8.n_2<Int?>()
            val itemList = ArrayList<ConfigItem2>()
            val productIdRef = r8.n_2<String?>()
            val productMaxVersionRef = r8.n_2<Int?>()
            val unknownFields = AppConfig.forEachTag(
                reader,
                ResponseFieldReader(
                    errorCodeRef,
                    reader,
                    itemList,
                    productIdRef,
                    productMaxVersionRef
                )
            )
            return CheckUpdateConfigResponse(
                errorCode = errorCodeRef.c,
                itemList = itemList,
                productId = productIdRef.c,
                productMaxVersion = productMaxVersionRef.c,
                unknownFields
            )
        }
    }

    companion object {
        val ADAPTER: CheckUpdateConfigResponseAdapter = CheckUpdateConfigResponseAdapter()
    }
}
