/*
 * A Wire protobuf message with four optional fields, tag 1 name (string), 2 type (int32), 3 time
 * (int64) and 4 path (string), plus unknown fields kept as raw bytes. ADAPTER sizes, encodes and
 * decodes it. Equality covers the four fields and the unknown bytes, and the hash is cached in the
 * Message base class. With no builder, instances are made only through the constructor.
 */
package model

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString

/**
 * One file of a plugin-directory config's manifest: its name, type, time and path.
 */
class ConfigItem(
    val name: String? = null,
    val type: Int? = null,
    val time: Long? = null,
    val path: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConfigItem, Nothing>(ADAPTER, unknownFields) {
    /**
     * Always throws AssertionError; a changed item has to be built with the constructor.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConfigItem) return false
        return unknownFields == other.unknownFields && name == other.name && type == other.type &&
                time == other.time && path == other.path
    }

    override fun hashCode(): Int {
        // super.hashCode holds the cached result, with 0 meaning not yet computed, so an item
        // whose hash really is 0 recomputes it on every call.
        val result = super.hashCode
        if (result != 0) return result
        // hashCode of a null field is 0, so an item with all four fields null hashes to 0;
        // unknownFields are left out, which still gives equal items equal hashes.
        return (((name.hashCode() * 37 + type.hashCode()) * 37 + time.hashCode()) * 37 + path.hashCode())
            .also { super.hashCode = it }
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Null fields are skipped: an item with only name "a" and type 2 prints Item{name=a,
        // type=2}.
        name?.let { result += """name=${it}""" }
        type?.let { result += """type=${it}""" }
        time?.let { result += """time=${it}""" }
        path?.let { result += """path=${it}""" }
        return result.joinToString(prefix = "Item{", separator = ", ", postfix = "}")
    }

    class ConfigItemAdapter : ProtoAdapter<ConfigItem>(FieldEncoding.LENGTH_DELIMITED, ConfigItem::class.java) {
        /**
         * Returns the same item, so redacted output hides no field.
         */
        override fun redact(value: ConfigItem): ConfigItem = value

        override fun encodedSize(value: ConfigItem): Int {
            // encodedSizeWithTag gives 0 for a null value, so absent fields cost no bytes; the
            // unknown bytes count too, as encode writes them back as they are.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.name) +
                    ProtoAdapter.INT32.encodedSizeWithTag(2, value.type) +
                    ProtoAdapter.INT64.encodedSizeWithTag(3, value.time) +
                    ProtoAdapter.STRING.encodedSizeWithTag(4, value.path) + value.unknownFields.size
        }

        /**
         * Fields are written in tag order with the unknown bytes last, so decoding and re-encoding
         * an item writes back fields this class does not know.
         */
        override fun encode(writer: ProtoWriter, value: ConfigItem) {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name)
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.type)
            ProtoAdapter.INT64.encodeWithTag(writer, 3, value.time)
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.path)
            writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): ConfigItem {
            var name: String? = null
            var type: Int? = null
            var time: Long? = null
            var path: String? = null
            // forEachTag reads tags until the message ends and returns the bytes of every field
            // passed to readUnknownField; a tag seen twice overwrites the earlier value, so the
            // last one wins.
            val unknownFields = reader.forEachTag { tag ->
                when (tag) {
                    1 -> name = ProtoAdapter.STRING.decode(reader)
                    2 -> type = ProtoAdapter.INT32.decode(reader)
                    3 -> time = ProtoAdapter.INT64.decode(reader)
                    4 -> path = ProtoAdapter.STRING.decode(reader)
                    else -> reader.readUnknownField(tag)
                }
            }
            return ConfigItem(name, type, time, path, unknownFields)
        }
    }

    companion object {
        @JvmField
        val ADAPTER: ConfigItemAdapter = ConfigItemAdapter()
    }
}
