/*
 * The callback that UpdateConfigItem's adapter passes to forEachTag. The adapter creates the Refs
 * and reads them after the last tag, so this object only writes them.
 */
package app.checkupdate

import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * Per-tag callback for seven optional fields. Each tag stores into its ref, and a repeated tag
 * overwrites the earlier value. Tags without a case are kept as unknown fields.
 */
class UpdateConfigItemDecoder(
    val configCodeRef: Ref.ObjectRef<String?>,
    val reader: ProtoReader,
    val versionRef: Ref.ObjectRef<Int?>,
    val urlRef: Ref.ObjectRef<String?>,
    val md5Ref: Ref.ObjectRef<String?>,
    val typeRef: Ref.ObjectRef<Int?>,
    val networkTypeRef: Ref.ObjectRef<Int?>,
    val maxVersionRef: Ref.ObjectRef<Int?>
) : Lambda<Any>(1), (Any?) -> Any {
    override fun invoke(tag: Any?): Any {
        // The tag must be a Number, otherwise this throws ClassCastException.
        when ((tag as Number).toInt()) {
            // Each case decodes exactly one wire value with the matching scalar adapter, which
            // moves the reader past it. If tag 2 arrives as 3 and then 5, version ends as 5.
            1 -> Unit.also { configCodeRef.element = ProtoAdapter.STRING.decode(reader) }
            2 -> Unit.also { versionRef.element = ProtoAdapter.INT32.decode(reader) }
            3 -> Unit.also { urlRef.element = ProtoAdapter.STRING.decode(reader) }
            4 -> Unit.also { md5Ref.element = ProtoAdapter.STRING.decode(reader) }
            5 -> Unit.also { typeRef.element = ProtoAdapter.INT32.decode(reader) }
            6 -> Unit.also { networkTypeRef.element = ProtoAdapter.INT32.decode(reader) }
            // Tag 7 is the last known field. Any other tag goes to readUnknownField, which lets
            // forEachTag keep its bytes.
            7 -> Unit.also { maxVersionRef.element = ProtoAdapter.INT32.decode(reader) }
            else -> reader.readUnknownField(tag.toInt())
        }
        // Unit is returned for every tag, including ones without a case.
        return Unit
    }
}
