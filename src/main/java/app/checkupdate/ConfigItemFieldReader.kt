/*
 * Per-tag decode callback for ConfigItem: tag 1 sets the code and tag 2 sets the version, each
 * replacing any earlier value, and any other tag is kept as an unknown field.
 */
package app.checkupdate

import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import kotlin.jvm.internal.Ref


class ConfigItemFieldReader(
    val configCodeRef: Ref.ObjectRef<String?>,
    val reader: ProtoReader,
    val versionRef: Ref.ObjectRef<Int?>,
) : (Int) -> Unit {

    override fun invoke(tag: Int) {
        when (tag) {
            1 -> configCodeRef.element = ProtoAdapter.STRING.decode(reader)
            2 -> versionRef.element = ProtoAdapter.INT32.decode(reader)
            else -> reader.readUnknownField(tag)
        }
    }
}
