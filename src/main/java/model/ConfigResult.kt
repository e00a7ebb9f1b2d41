/*
 * A Wire protobuf message with tag 1 name, 2 type (int32), 3 items (repeated ConfigItem), 4
 * version, 5 exists (bool) and 6 code (int32), plus unknown fields kept as raw bytes. ADAPTER
 * encodes the fields itself, while decoding hands the tag loop to ConfigResultDecoder, which fills
 * Ref holders and an item list that decode then assembles into the message. Equality and the
 * cached hash follow ConfigItem, with items compared as a list.
 */
package model

import app.checkupdate.ConfigResultDecoder
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import kotlin.jvm.internal.Ref
import okio.ByteString

/**
 * The manifest of a plugin-directory config: its name, type, files and version, whether it was
 * found, and a state code.
 */
class ConfigResult(
    val name: String? = null,
    val type: Int? = null,
    val items: List<ConfigItem> = emptyList(),
    val version: String? = null,
    val exists: Boolean? = null,
    val code: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<ConfigResult, Nothing>(ADAPTER, unknownFields) {
    /**
     * Always throws AssertionError; changed results are built through the constructor.
     */
    override fun newBuilder(): Nothing = throw AssertionError()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConfigResult) return false
        return unknownFields == other.unknownFields && name == other.name && type == other.type &&
                items == other.items && version == other.version && exists == other.exists && code == other.code
    }

    override fun hashCode(): Int {
        val result = super.hashCode
        // 0 marks the hash as not yet computed; each null field adds 0 and items adds its list
        // hash, which is 1 for an empty list.
        if (result != 0) return result
        return (((((name.hashCode() * 37 + type.hashCode()) * 37 + items.hashCode()) * 37 + version.hashCode())
                * 37 + exists.hashCode()) * 37 + code.hashCode())
            .also { super.hashCode = it }
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        name?.let { result += """name=${it}""" }
        type?.let { result += """type=${it}""" }
        // An empty list is skipped like a null field, so a result with no fields set prints
        // ConfigResult{}.
        if (items.isNotEmpty()) result += """items=$items"""
        version?.let { result += """version=${it}""" }
        exists?.let { result += """exists=${it}""" }
        code?.let { result += """code=${it}""" }
        return result.joinToString(prefix = "ConfigResult{", separator = ", ", postfix = "}")
    }

    class ConfigResultAdapter : ProtoAdapter<ConfigResult>(FieldEncoding.LENGTH_DELIMITED, ConfigResult::class.java) {
        override fun redact(value: ConfigResult): ConfigResult = value

        override fun encodedSize(value: ConfigResult): Int {
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.name) +
                    ProtoAdapter.INT32.encodedSizeWithTag(2, value.type) +
                    ConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(3, value.items) +
                    ProtoAdapter.STRING.encodedSizeWithTag(4, value.version) +
                    ProtoAdapter.BOOL.encodedSizeWithTag(5, value.exists) +
                    ProtoAdapter.INT32.encodedSizeWithTag(6, value.code) + value.unknownFields.size
        }

        override fun encode(writer: ProtoWriter, value: ConfigResult) {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name)
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.type)
            ConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.items)
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.version)
            ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.exists)
            ProtoAdapter.INT32.encodeWithTag(writer, 6, value.code)
            writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): ConfigResult {
            // Ref.ObjectRef holders let ConfigResultDecoder, a separate object, assign values that
            // decode reads back afterwards; each holder starts at null, which stays null for a tag
            // that never appears.
            val nameRef = Ref.ObjectRef<String?>()
            val typeRef = Ref.ObjectRef<Int?>()
            // Collected as Any? and filtered to ConfigItem below, so only ConfigItem entries reach
            // the message, in the order they were decoded.
            val items = ArrayList<Any?>()
            val versionRef = Ref.ObjectRef<String?>()
            val existsRef = Ref.ObjectRef<Boolean?>()
            val codeRef = Ref.ObjectRef<Int?>()
            // forEachTag returns the unknown-field bytes, which are stored on the new message.
            val unknownFields = reader.forEachTag(ConfigResultDecoder(nameRef, reader, typeRef, items, versionRef, existsRef, codeRef))
            return ConfigResult(
                nameRef.element, typeRef.element, items.filterIsInstance<ConfigItem>(), versionRef.element,
                existsRef.element, codeRef.element, unknownFields
            )
        }
    }

    companion object {
        @JvmField
        val ADAPTER: ConfigResultAdapter = ConfigResultAdapter()
    }
}
