/*
 * Per-tag callback for CheckUpdateConfigResponse decoding. It stores tags 1, 3 and 4 in their Ref
 * holders, where the last occurrence wins, and appends each tag-2 UpdateConfigItem to the shared
 * list.
 */
package app.checkupdate

import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import kotlin.jvm.internal.Ref


class ResponseFieldReader(
    val errorCodeRef: Ref.ObjectRef<Int?>,
    val reader: ProtoReader,
    val itemList: ArrayList<UpdateConfigItem>,
    val productIdRef: Ref.ObjectRef<String?>,
    val productMaxVersionRef: Ref.ObjectRef<Int?>,
) : (Int) -> Any {

    /**
     * Each branch returns a value only to satisfy the (Int) -> Any type: tag 2 returns the Boolean
     * from add, and the others return Unit.
     */
    override fun invoke(tag: Int): Any {
        return when (tag) {
            1 -> {
                errorCodeRef.element = ProtoAdapter.INT32.decode(reader)
                Unit
            }
            2 -> itemList.add(
                UpdateConfigItem.ADAPTER.decode(reader)
            )
            3 -> {
                productIdRef.element = ProtoAdapter.STRING.decode(reader)
                Unit
            }
            4 -> {
                productMaxVersionRef.element = ProtoAdapter.INT32.decode(reader)
                Unit
            }
            else -> {
                reader.readUnknownField(tag)
                Unit
            }
        }
    }
}
