package app.checkupdate

import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import kotlin.jvm.internal.Ref


class ResponseFieldReader(
    val errorCodeRef: Ref.ObjectRef<Int?>,
    val reader: ProtoReader,
    val itemList: ArrayList<ConfigItem2>,
    val productIdRef: Ref.ObjectRef<String?>,
    val productMaxVersionRef: Ref.ObjectRef<Int?>,
) : (Int) -> Any {

    override fun invoke(tag: Int): Any {
        // Tag 2 may repeat and appends; for tags 1, 3 and 4 the last value wins.
        return when (tag) {
            1 -> {
                errorCodeRef.element = ProtoAdapter.INT32.decode(reader) as Int?
                Unit
            }
            2 -> itemList.add(
                ConfigItem2.ADAPTER.decode(reader) as ConfigItem2
            )
            3 -> {
                productIdRef.element = ProtoAdapter.STRING.decode(reader) as String?
                Unit
            }
            4 -> {
                productMaxVersionRef.element = ProtoAdapter.INT32.decode(reader) as Int?
                Unit
            }
            else -> {
                reader.readUnknownField(tag)
                Unit
            }
        }
    }
}
