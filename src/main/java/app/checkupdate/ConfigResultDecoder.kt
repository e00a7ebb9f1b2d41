/*
 * ProtoReader.forEachTag calls this once per tag while decoding a config result. It writes each
 * scalar into a Ref that the caller reads after the last tag, and it appends decoded items to the
 * shared list.
 */
package app.checkupdate

import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import model.ConfigItem as Item

/**
 * Per-tag callback. Tag 3 is repeated, so every occurrence decodes one Item and appends it to
 * items. Every other tag keeps only its last value.
 */
class ConfigResultDecoder(
    val nameRef: Ref.ObjectRef<String?>,
    val reader: ProtoReader,
    val typeRef: Ref.ObjectRef<Int?>,
    val items: ArrayList<Any?>,
    val versionRef: Ref.ObjectRef<String?>,
    val existsRef: Ref.ObjectRef<Boolean?>,
    val codeRef: Ref.ObjectRef<Int?>
) : Lambda<Any>(1), (Any?) -> Any {
    override fun invoke(tag: Any?): Any {
        // Tag 3 returns the Boolean from add, while every other branch returns Unit.
        return when ((tag as Number).toInt()) {
            // If a scalar tag repeats, for example tag 6 arriving with 1 and then 2, codeRef ends
            // as 2.
            1 -> Unit.also { nameRef.element = ProtoAdapter.STRING.decode(reader) }
            2 -> Unit.also { typeRef.element = ProtoAdapter.INT32.decode(reader) }
            // The list is untyped; each element is a model.ConfigItem decoded by that type's own
            // adapter.
            3 -> items.add(Item.ADAPTER.decode(reader))
            4 -> Unit.also { versionRef.element = ProtoAdapter.STRING.decode(reader) }
            5 -> Unit.also { existsRef.element = ProtoAdapter.BOOL.decode(reader) }
            6 -> Unit.also { codeRef.element = ProtoAdapter.INT32.decode(reader) }
            else -> Unit.also { reader.readUnknownField(tag.toInt()) }
        }
    }
}
