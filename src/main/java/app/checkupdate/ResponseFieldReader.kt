package app.checkupdate

import util.AppConfig

class ResponseFieldReader(
    val errorCodeRef: r8.n_2<Int?>,
    val reader: g5.d_2,
    val itemList: ArrayList<ConfigItem2>,
    val productIdRef: r8.n_2<String?>,
    val productMaxVersionRef: r8.n_2<Int?>,
) : (Int) -> Any {

    override fun invoke(tag: Int): Any {
        // Tag 2 may repeat and appends; for tags 1, 3 and 4 the last value wins.
        return when (tag) {
            1 -> {
                errorCodeRef.c = g5.b_2.d.b(reader) as Int?
                Unit
            }
            2 -> itemList.add(
                ConfigItem2.ADAPTER.b(reader) as ConfigItem2
            )
            3 -> {
                productIdRef.c = g5.b_2.f.b(reader) as String?
                Unit
            }
            4 -> {
                productMaxVersionRef.c = g5.b_2.d.b(reader) as Int?
                Unit
            }
            else -> {
                AppConfig.readUnknownField(reader)
                Unit
            }
        }
    }
}
