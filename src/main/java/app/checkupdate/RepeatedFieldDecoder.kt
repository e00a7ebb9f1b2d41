package app.checkupdate

import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import model.ConfigItem as Item

/**
 * Per-tag callback. Tag 3 is repeated, so every occurrence decodes one Item and appends it to
 * item. Every other tag keeps only its last value.
 */
class RepeatedFieldDecoder(
    val firstRef: Ref.ObjectRef<String?>,
    val reader: ProtoReader,
    val intRef: Ref.ObjectRef<Int?>,
    val item: ArrayList<Any?>,
    val textRef: Ref.ObjectRef<String?>,
    val boolRef: Ref.ObjectRef<Boolean?>,
    val countRef: Ref.ObjectRef<Int?>
) : Lambda<Any>(1), (Any?) -> Any {
    override fun invoke(tag: Any?): Any {
        // Tag 3 returns the Boolean from add, while every other branch returns Unit.
        return when ((tag as Number).toInt()) {
            1 -> Unit.also { firstRef.element = ProtoAdapter.STRING.decode(reader) }
            2 -> Unit.also { intRef.element = ProtoAdapter.INT32.decode(reader) }
            3 -> item.add(Item.ADAPTER.decode(reader))
            4 -> Unit.also { textRef.element = ProtoAdapter.STRING.decode(reader) }
            5 -> Unit.also { boolRef.element = ProtoAdapter.BOOL.decode(reader) }
            6 -> Unit.also { countRef.element = ProtoAdapter.INT32.decode(reader) }
            else -> Unit.also { reader.readUnknownField(tag.toInt()) }
        }
    }
}
