/*
 * Holds an update-check response (an error code, update config items, a product id and a product
 * max version) and converts it to and from protobuf bytes through the adapter in ADAPTER.
 * encodedSize and encode go over tags 1 to 4 in the same order and end with the kept unknown-field
 * bytes. decode hands each tag met by ProtoReader.forEachTag to ResponseFieldReader, which stores
 * values in a list and three Ref holders. Those holders are then passed to the constructor. Every
 * property has a default, so an empty response can be built with no arguments.
 */
package app.checkupdate

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import kotlin.jvm.internal.Ref
import okio.ByteString

class CheckUpdateConfigResponse(
    val errorCode: Int? = null,
    val itemList: List<UpdateConfigItem> = emptyList(),
    val productId: String? = null,
    val productMaxVersion: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<CheckUpdateConfigResponse, Nothing>(ADAPTER, unknownFields) {
    /**
     * The builder type is Nothing, so newBuilder can only throw; build changed values with the
     * constructor.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigResponse) return false
        // Equality includes unknownFields and itemList order.
        return unknownFields == other.unknownFields &&
                errorCode == other.errorCode &&
                itemList == other.itemList &&
                productId == other.productId &&
                productMaxVersion == other.productMaxVersion
    }

    override fun hashCode(): Int {
        // The hash is cached in hashCode; 0 means not yet computed, so a hash of 0 is recomputed.
        val result = super.hashCode
        if (result != 0) return result
        // With all defaults the hash is ((0*37+1)*37+0)*37+0 = 1369, with the empty list
        // contributing 1 and each null 0.
        return ((
                (errorCode.hashCode() * 37 + itemList.hashCode()) * 37 + productId.hashCode()) * 37 + productMaxVersion.hashCode())
            .also { super.hashCode = it }
    }

    /**
     * Null and empty fields are dropped, so a default response prints CheckUpdateConfigResponse{}.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        errorCode?.let { result += """error_code=${it}""" }
        if (itemList.isNotEmpty()) result += """item_list=$itemList"""
        productId?.let { result += """product_id=${it}""" }
        productMaxVersion?.let { result += """product_max_version=${it}""" }
        return result.joinToString(
            prefix = "CheckUpdateConfigResponse{",
            separator = ", ",
            postfix = "}"
        )
    }

    class CheckUpdateConfigResponseAdapter : ProtoAdapter<CheckUpdateConfigResponse>(FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigResponse::class.java) {
        override fun redact(value: CheckUpdateConfigResponse): CheckUpdateConfigResponse = value

        override fun encodedSize(value: CheckUpdateConfigResponse): Int {
            // Sizing must follow the same tags and adapters as encode so the computed length matches
            // the bytes written.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, value.errorCode) +
                    UpdateConfigItem.ADAPTER.asRepeated()
                        .encodedSizeWithTag(2, value.itemList)+
                    ProtoAdapter.STRING.encodedSizeWithTag(3, value.productId) +
                    ProtoAdapter.INT32.encodedSizeWithTag(4, value.productMaxVersion) + value.unknownFields.size
        }

        /**
         * Writes tags 1 to 4 in order, then unknownFields.
         */
        override fun encode(writer: ProtoWriter, value: CheckUpdateConfigResponse) {
            // errorCode and productMaxVersion use INT32, so a negative value is written as a
            // ten-byte varint, and a null value writes nothing.
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.errorCode)
            UpdateConfigItem.ADAPTER.asRepeated()
                .encodeWithTag(writer,2, value.itemList)
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.productId)
            ProtoAdapter.INT32.encodeWithTag(writer, 4, value.productMaxVersion)
            writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): CheckUpdateConfigResponse {
            // A tag absent from the stream leaves its Ref at null, which becomes the matching null
            // property.
            val errorCodeRef = Ref.ObjectRef<Int?>()
            val itemList = ArrayList<UpdateConfigItem>()
            val productIdRef = Ref.ObjectRef<String?>()
            val productMaxVersionRef = Ref.ObjectRef<Int?>()
            // Tags other than 1 to 4 reach the returned unknownFields through readUnknownField.
            val unknownFields = reader.forEachTag(
                ResponseFieldReader(
                    errorCodeRef,
                    reader,
                    itemList,
                    productIdRef,
                    productMaxVersionRef
                )
            )
            return CheckUpdateConfigResponse(
                errorCode = errorCodeRef.element,
                itemList = itemList,
                productId = productIdRef.element,
                productMaxVersion = productMaxVersionRef.element,
                unknownFields
            )
        }
    }

    companion object {
        val ADAPTER: CheckUpdateConfigResponseAdapter = CheckUpdateConfigResponseAdapter()
    }
}
