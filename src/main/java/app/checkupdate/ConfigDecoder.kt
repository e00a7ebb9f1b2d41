package app.checkupdate

import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * Per-tag callback for seven optional fields. Each tag stores into its ref, and a repeated tag
 * overwrites the earlier value. Tags without a case are kept as unknown fields.
 */
class ConfigDecoder(
    val nameRef: Ref.ObjectRef<String?>,
    val reader: ProtoReader,
    val codeRef: Ref.ObjectRef<Int?>,
    val labelRef: Ref.ObjectRef<String?>,
    val textRef: Ref.ObjectRef<String?>,
    val countRef: Ref.ObjectRef<Int?>,
    val sizeRef: Ref.ObjectRef<Int?>,
    val limitRef: Ref.ObjectRef<Int?>
) : Lambda<Any>(1), (Any?) -> Any {
    override fun invoke(tag: Any?): Any {
        // The tag must be a Number, otherwise this throws ClassCastException.
        when ((tag as Number).toInt()) {
            1 -> Unit.also { nameRef.element = ProtoAdapter.STRING.decode(reader) }
            2 -> Unit.also { codeRef.element = ProtoAdapter.INT32.decode(reader) }
            3 -> Unit.also { labelRef.element = ProtoAdapter.STRING.decode(reader) }
            4 -> Unit.also { textRef.element = ProtoAdapter.STRING.decode(reader) }
            5 -> Unit.also { countRef.element = ProtoAdapter.INT32.decode(reader) }
            6 -> Unit.also { sizeRef.element = ProtoAdapter.INT32.decode(reader) }
            7 -> Unit.also { limitRef.element = ProtoAdapter.INT32.decode(reader) }
            else -> reader.readUnknownField(tag.toInt())
        }
        // Unit is returned for every tag, including ones without a case.
        return Unit
    }
}
