/*
 * Holds the per-tag callback used by SystemCondition's adapter during decoding. For each tag
 * number ProtoReader hands it, the callback reads one value from the same reader and stores it in
 * the matching shared holder. Unrecognised tags go back to the reader to be collected.
 */
package app.checkupdate

import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * The holders are the same objects that decode creates and later reads from. The reader must be
 * the one running forEachTag, so that each read consumes the current field's value.
 */
class SystemConditionDecoder(
    val packageNameRef: Ref.ObjectRef<String?>,
    val reader: ProtoReader,
    val versionCodeRef: Ref.ObjectRef<Int?>,
    val buildNumberRef: Ref.ObjectRef<String?>,
    val channelIdRef: Ref.ObjectRef<String?>,
    val platformBrandRef: Ref.ObjectRef<String?>,
    val platformOsVersionRef: Ref.ObjectRef<String?>,
    val platformAndroidVersionRef: Ref.ObjectRef<Int?>,
    val modelRef: Ref.ObjectRef<String?>,
    val regionCodeRef: Ref.ObjectRef<String?>,
    val adgModelRef: Ref.ObjectRef<Int?>,
    val previewRef: Ref.ObjectRef<Int?>
) : Lambda<Any>(1), (Any?) -> Any {
    override fun invoke(tag: Any?): Any {
        // The tag arrives untyped and is cast to Number, so a non-numeric argument throws
        // ClassCastException. Tags outside 1 to 11 are passed to readUnknownField, which records
        // them for forEachTag to return.
        when ((tag as Number).toInt()) {
            1 -> Unit.also { packageNameRef.element = ProtoAdapter.STRING.decode(reader) }
            2 -> Unit.also { versionCodeRef.element = ProtoAdapter.INT32.decode(reader) }
            3 -> Unit.also { buildNumberRef.element = ProtoAdapter.STRING.decode(reader) }
            4 -> Unit.also { channelIdRef.element = ProtoAdapter.STRING.decode(reader) }
            5 -> Unit.also { platformBrandRef.element = ProtoAdapter.STRING.decode(reader) }
            6 -> Unit.also { platformOsVersionRef.element = ProtoAdapter.STRING.decode(reader) }
            7 -> Unit.also { platformAndroidVersionRef.element = ProtoAdapter.INT32.decode(reader) }
            8 -> Unit.also { modelRef.element = ProtoAdapter.STRING.decode(reader) }
            9 -> Unit.also { regionCodeRef.element = ProtoAdapter.STRING.decode(reader) }
            10 -> Unit.also { adgModelRef.element = ProtoAdapter.INT32.decode(reader) }
            11 -> Unit.also { previewRef.element = ProtoAdapter.INT32.decode(reader) }
            else -> reader.readUnknownField(tag.toInt())
        }
        // The callback's result is always Unit, so the value returned by readUnknownField is
        // discarded.
        return Unit
    }
}
