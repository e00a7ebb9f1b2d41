/*
 * Holds one requested config entry, a code and a version, and converts it to and from protobuf
 * bytes through the adapter in ADAPTER. CheckUpdateConfigRequest uses that adapter for its
 * repeated tag 1. Decoding sends every tag to ConfigItemFieldReader, which fills two Ref holders
 * and passes other tags to readUnknownField. The collected values and unknown bytes then go to the
 * constructor.
 */
package app.checkupdate

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import kotlin.jvm.internal.Ref
import okio.ByteString

class ConfigItem(
    val configCode: String? = null,
    val version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConfigItem, Nothing>(ADAPTER, unknownFields) {
    /**
     * The builder type is Nothing, so newBuilder only throws AssertionError.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConfigItem) return false
        // Fields kept in unknownFields count toward equality along with the declared ones.
        return unknownFields == other.unknownFields &&
                configCode == other.configCode &&
                version == other.version
    }

    override fun hashCode(): Int {
        // hashCode caches the hash, with 0 meaning not yet computed, so a hash that really is 0 is
        // recomputed each call.
        val result = super.hashCode
        if (result != 0) return result
        // An item with both fields null hashes to 0*37+0 = 0, which is the case the cache
        // recomputes on every call.
        return (configCode.hashCode() * 37 + version.hashCode())
            .also { super.hashCode = it }
    }

    /**
     * Null fields are left out, and the prefix reads CheckUpdateConfigItem, so log lines show that
     * name rather than the class name.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        configCode?.let { result += """config_code=${it}""" }
        version?.let { result += """version=${it}""" }
        return result.joinToString(
            prefix = "CheckUpdateConfigItem{",
            separator = ", ",
            postfix = "}"
        )
    }

    class ConfigItemAdapter : ProtoAdapter<ConfigItem>(FieldEncoding.LENGTH_DELIMITED, ConfigItem::class.java) {
        override fun redact(value: ConfigItem): ConfigItem = value

        override fun encodedSize(value: ConfigItem): Int {
            // The size must cover exactly what encode writes: tags 1 and 2, then unknownFields.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.configCode) +
                    ProtoAdapter.INT32.encodedSizeWithTag(2, value.version) + value.unknownFields.size
        }

        /**
         * Write order is tag 1, tag 2, then unknownFields, the same set encodedSize sizes.
         */
        override fun encode(writer: ProtoWriter, value: ConfigItem) {
            // A null field writes nothing, so an item with neither field set encodes to only its
            // unknownFields.
            ProtoAdapter.STRING.encodeWithTag(writer,1, value.configCode)
            ProtoAdapter.INT32.encodeWithTag(writer,2, value.version)
            writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): ConfigItem {
            val configCodeRef = Ref.ObjectRef<String?>()
            val versionRef = Ref.ObjectRef<Int?>()
            // If tag 1 or 2 appears more than once, the last occurrence overwrites the earlier
            // value.
            val unknownFields = reader.forEachTag(
                ConfigItemFieldReader(
                    configCodeRef, reader, versionRef
                )
            )
            return ConfigItem(
                configCode = configCodeRef.element, version = versionRef.element, unknownFields
            )
        }
    }

    companion object {
        val ADAPTER: ConfigItemAdapter = ConfigItemAdapter()
    }
}
