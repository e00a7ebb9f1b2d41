/*
 * Holds an update-check request (config items, a product id, a system condition and string
 * parameters) and converts it to and from protobuf bytes through the adapter in ADAPTER. Encoding
 * walks tags 1 to 4 and then writes any kept unknown-field bytes. Decoding fills a list, a map and
 * two Ref holders, and RequestFieldReader stores each tag as ProtoReader.forEachTag reaches it.
 * The message is built from those holders once the stream ends. Instances are immutable, and
 * newBuilder throws, so a changed copy must be made through the constructor.
 */
package app.checkupdate

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import kotlin.jvm.internal.Ref
import okio.ByteString

/**
 * unknownFields keeps tags this class does not model, so decoding and then re-encoding a message
 * keeps them.
 */
class CheckUpdateConfigRequest(
    val itemList: List<ConfigItem>,
    val productId: String?,
    val systemCondition: SystemCondition?,
    val customParams: Map<String, String>,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<CheckUpdateConfigRequest, Nothing>(ADAPTER, unknownFields) {
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckUpdateConfigRequest) return false
        // unknownFields takes part in equality, and itemList order matters.
        return unknownFields == other.unknownFields &&
                itemList == other.itemList &&
                productId == other.productId &&
                systemCondition == other.systemCondition &&
                customParams == other.customParams
    }

    override fun hashCode(): Int {
        // Cached in hashCode as in ConfigItem; a true hash of 0 is recomputed on every call.
        val result = super.hashCode
        if (result != 0) return result
        // A null productId or systemCondition hashes to 0 through Kotlin's nullable hashCode. An
        // empty request gives ((1*37+0)*37+0)*37+0 = 50653: the empty list contributes 1 and the
        // empty map 0.
        return (((
            itemList.hashCode() * 37 + productId.hashCode()) * 37 + systemCondition.hashCode()) * 37 + customParams.hashCode())
            .also { super.hashCode = it }
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Null and empty fields are left out, so a request with nothing set prints
        // CheckUpdateConfigRequest{}.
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

    class CheckUpdateConfigRequestAdapter : ProtoAdapter<CheckUpdateConfigRequest>(FieldEncoding.LENGTH_DELIMITED, CheckUpdateConfigRequest::class.java) {
        override fun redact(value: CheckUpdateConfigRequest): CheckUpdateConfigRequest = value

        /**
         * The map field goes on the wire as repeated tag-4 string-to-string entries. encodedSize,
         * encode and RequestFieldReader all use this one adapter instance.
         */
        val customParamsAdapter = ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)

        override fun encodedSize(value: CheckUpdateConfigRequest): Int {
            // Each field is sized with the same adapter and tag that encode uses, or the computed
            // length would not match the bytes written.
            return ConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(1, value.itemList) +
                    ProtoAdapter.STRING.encodedSizeWithTag(2, value.productId) +
                    SystemCondition.ADAPTER.encodedSizeWithTag(3, value.systemCondition) +
                    customParamsAdapter.encodedSizeWithTag(4, value.customParams) + value.unknownFields.size
        }

        /**
         * Writes tags 1 to 4 in order, then unknownFields.
         */
        override fun encode(writer: ProtoWriter, value: CheckUpdateConfigRequest) {
            ConfigItem.ADAPTER.asRepeated()
                .encodeWithTag(writer, 1, value.itemList)
            // encodeWithTag writes nothing for a null value, so an unset productId or
            // systemCondition adds no bytes.
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.productId)
            SystemCondition.ADAPTER.encodeWithTag(writer,3, value.systemCondition)
            customParamsAdapter.encodeWithTag(writer,4, value.customParams)
            writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): CheckUpdateConfigRequest {
            val itemList = ArrayList<ConfigItem>()
            // The ObjectRef holders let RequestFieldReader assign single-valued fields from
            // outside this method. A field that never appears stays null.
            val systemConditionRef = Ref.ObjectRef<SystemCondition?>()
            val productIdRef = Ref.ObjectRef<String?>()
            val customParams = LinkedHashMap<String, String>()
            // forEachTag passes every tag to the callback until the message ends, then returns the
            // bytes that readUnknownField gathered for tags outside 1 to 4.
            val unknownFields = reader.forEachTag(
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
                itemList = itemList, productId = productIdRef.element, systemCondition = systemConditionRef.element, customParams = customParams,
                unknownFields
            )
        }
    }

    companion object {
        val ADAPTER: CheckUpdateConfigRequestAdapter = CheckUpdateConfigRequestAdapter()
    }
}
