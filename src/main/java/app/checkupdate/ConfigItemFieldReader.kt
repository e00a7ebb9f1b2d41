package app.checkupdate

import util.AppConfig

class ConfigItemFieldReader(
    val configCodeRef: r8.n_2<String?>,
    val reader: g5.d_2,
    val versionRef: r8.n_2<Int?>,
) : (Int) -> Unit {

    /**
     * Called once per field tag; a repeated tag 1 or 2 overwrites the earlier value.
     */
    override fun invoke(tag: Int) {
        when (tag) {
            1 -> configCodeRef.c = g5.b_2.f.b(reader) as String?
            2 -> versionRef.c = g5.b_2.d.b(reader) as Int?
            else -> AppConfig.readUnknownField(reader)
        }
    }
}
