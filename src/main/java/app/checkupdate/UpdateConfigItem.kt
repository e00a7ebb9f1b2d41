/*
 * Hand-written Wire message for one update item, with seven optional fields on tags 1 to 7. The
 * nested adapter measures and writes each field under its tag. To decode, it passes fresh Refs to
 * UpdateConfigItemDecoder through forEachTag, then builds the item from whatever the Refs hold.
 * Unknown fields are kept through decode and written back last by encode.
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
 * One item of the check-update response: the config, its newest version and where to download it.
 */
class UpdateConfigItem(
    val configCode: String? = null,
    val version: Int? = null,
    val url: String? = null,
    val md5: String? = null,
    val type: Int? = null,
    val networkType: Int? = null,
    val maxVersion: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<UpdateConfigItem, Nothing>(ADAPTER, unknownFields) {
    /**
     * Items come only from the constructor or ADAPTER.decode; asking for a builder always throws
     * AssertionError.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is UpdateConfigItem) return false
        // Unknown fields take part in equality, so items that differ only in unread tags are not
        // equal.
        return unknownFields == other.unknownFields &&
                configCode == other.configCode &&
                version == other.version &&
                url == other.url &&
                md5 == other.md5 &&
                type == other.type &&
                networkType == other.networkType &&
                maxVersion == other.maxVersion
    }

    override fun hashCode(): Int {
        // super.hashCode caches the hash, with 0 meaning not yet computed, so a hash that really
        // is 0 is recomputed on every call.
        val result = super.hashCode
        if (result != 0) return result
        // Each step multiplies by 37 and adds the next field's hash; a null field adds 0 and
        // overflow wraps. For example, configCode "a" alone gives 97 times 37 to the sixth power,
        // wrapped to an Int. Unknown fields are left out, which still agrees with equals.
        return ((((((configCode.hashCode() * 37 + version.hashCode()) * 37 + url.hashCode()) * 37 + md5.hashCode())
                * 37 + type.hashCode()) * 37 + networkType.hashCode()) * 37 + maxVersion.hashCode())
            .also { super.hashCode = it }
    }

    /**
     * Only non-null fields appear, under their proto names, so an item whose fields are all null
     * prints ConfigItem{}.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        configCode?.let { result += """config_code=${it}""" }
        version?.let { result += """version=${it}""" }
        url?.let { result += """url=${it}""" }
        md5?.let { result += """md5=${it}""" }
        type?.let { result += """type=${it}""" }
        networkType?.let { result += """network_type=${it}""" }
        maxVersion?.let { result += """max_version=${it}""" }
        return result.joinToString(
            prefix = "ConfigItem{",
            separator = ", ",
            postfix = "}"
        )
    }

    class UpdateConfigItemAdapter : ProtoAdapter<UpdateConfigItem>(FieldEncoding.LENGTH_DELIMITED, UpdateConfigItem::class.java) {
        override fun redact(value: UpdateConfigItem): UpdateConfigItem = value

        override fun encodedSize(value: UpdateConfigItem): Int {
            // encodedSizeWithTag gives 0 for a null value, just as encode writes nothing for it.
            // The size therefore covers only present fields plus the unknown bytes.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.configCode) +
                    ProtoAdapter.INT32.encodedSizeWithTag(2, value.version) +
                    ProtoAdapter.STRING.encodedSizeWithTag(3, value.url) +
                    ProtoAdapter.STRING.encodedSizeWithTag(4, value.md5) +
                    ProtoAdapter.INT32.encodedSizeWithTag(5, value.type) +
                    ProtoAdapter.INT32.encodedSizeWithTag(6, value.networkType) +
                    ProtoAdapter.INT32.encodedSizeWithTag(7, value.maxVersion) + value.unknownFields.size
        }

        override fun encode(writer: ProtoWriter, value: UpdateConfigItem) {
            // Fields go out in tag order, and the preserved unknown bytes are appended after them.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.configCode)
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version)
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.url)
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.md5)
            ProtoAdapter.INT32.encodeWithTag(writer, 5, value.type)
            ProtoAdapter.INT32.encodeWithTag(writer, 6, value.networkType)
            ProtoAdapter.INT32.encodeWithTag(writer, 7, value.maxVersion)
            writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): UpdateConfigItem {
            // Every Ref starts null, so a tag absent from the input leaves its field null.
            val configCodeRef = Ref.ObjectRef<String?>()
            val versionRef = Ref.ObjectRef<Int?>()
            val urlRef = Ref.ObjectRef<String?>()
            val md5Ref = Ref.ObjectRef<String?>()
            val typeRef = Ref.ObjectRef<Int?>()
            val networkTypeRef = Ref.ObjectRef<Int?>()
            val maxVersionRef = Ref.ObjectRef<Int?>()
            // forEachTag runs the decoder once per tag and returns the bytes of the fields it did
            // not recognise.
            val unknownFields = reader.forEachTag(
                UpdateConfigItemDecoder(configCodeRef, reader, versionRef, urlRef, md5Ref, typeRef, networkTypeRef, maxVersionRef)
            )
            return UpdateConfigItem(
                configCodeRef.element, versionRef.element, urlRef.element, md5Ref.element,
                typeRef.element, networkTypeRef.element, maxVersionRef.element, unknownFields
            )
        }
    }

    companion object {
        @JvmField
        val ADAPTER: UpdateConfigItemAdapter = UpdateConfigItemAdapter()
    }
}
