/*
 * Per-tag callback that CheckUpdateConfigRequest decoding passes to ProtoReader.forEachTag; it
 * writes each field into holders owned by the adapter's decode.
 */
package app.checkupdate

import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import kotlin.jvm.internal.Ref


class RequestFieldReader(
    val adapter: CheckUpdateConfigRequest.CheckUpdateConfigRequestAdapter,
    val items: ArrayList<ConfigItem>,
    val reader: ProtoReader,
    val productIdRef: Ref.ObjectRef<String?>,
    val systemConditionRef: Ref.ObjectRef<SystemCondition?>,
    val customParams: LinkedHashMap<String, String>,
) : (Int) -> Any {

    override fun invoke(tag: Int): Any {
        return when (tag) {
            // Each tag-1 occurrence appends one item, keeping wire order. The Boolean from add
            // only fills the Any return type.
            1 -> items.add(
                ConfigItem.ADAPTER.decode(reader)
            )
            2 -> {
                productIdRef.element = ProtoAdapter.STRING.decode(reader)
                Unit
            }
            3 -> {
                // A repeated tag 3 replaces the earlier SystemCondition rather than combining the
                // two.
                systemConditionRef.element = SystemCondition.ADAPTER.decode(reader)
                Unit
            }
            4 -> {
                // Entries decoded by the shared map adapter are merged with putAll, so a key that
                // appears again replaces its earlier value.
                customParams.putAll(adapter.customParamsAdapter.decode(reader))
                Unit
            }
            else -> {
                reader.readUnknownField(tag)
                Unit
            }
        }
    }
}
