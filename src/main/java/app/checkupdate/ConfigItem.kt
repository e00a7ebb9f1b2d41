package app.checkupdate

import h9.d_2
import util.AppConfig

class ConfigItem(
    val configCode: String? = null,
    val version: Int? = null,
    unknownFields: d_2 = d_2.f,
) : g5.a_2(ADAPTER, unknownFields) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ConfigItem) return false
        // Fields kept in a() count toward equality along with the declared ones.
        return a() == other.a() &&
                configCode == other.configCode &&
                version == other.version
    }

    override fun hashCode(): Int {
        // d caches the hash, with 0 meaning not yet computed, so a hash that really is 0 is
        // recomputed each call.
        val result = d
        if (result != 0) return result
        // Null fields contribute 0 through Kotlin's nullable hashCode.
        return (configCode.hashCode() * 37 + version.hashCode())
            .also { d = it }
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Null fields are left out, so an item with neither field prints as
        // CheckUpdateConfigItem{}.
        configCode?.let { result += """config_code=${it}""" }
        version?.let { result += """version=${it}""" }
        return result.joinToString(
            prefix = "CheckUpdateConfigItem{",
            separator = ", ",
            postfix = "}"
        )
    }

    class ConfigItemAdapter : g5.b_2(3) {
        override fun f(value: Any): Int {
            val configCode = value as ConfigItem
            // The size must cover exactly what d writes: tags 1 and 2, then a().
            return g5.b_2.f.g(1, configCode.configCode) +
                    g5.b_2.d.g(2, configCode.version) + configCode.a()
                .c()
        }

        /**
         * Write order is tag 1, tag 2, then a(), the same set f sizes.
         */
        override fun d(writer: y5.d_2, value: Any) {
            val configCode = value as ConfigItem
            g5.b_2.f.e(writer,1, configCode.configCode)
            g5.b_2.d.e(writer,2, configCode.version)
            writer.f(configCode.a())
        }

        override fun b(reader: g5.d_2): ConfigItem {
            // Refs start empty, so a field missing from the input decodes as null.
            val configCodeRef = r8.n_2<String?>()
            val versionRef = r8.n_2<Int?>()
            val unknownFields = AppConfig.forEachTag(
                reader,
                ConfigItemFieldReader(
                    configCodeRef, reader, versionRef
                )
            )
            return ConfigItem(
                configCode = configCodeRef.c, version = versionRef.c, unknownFields
            )
        }
    }

    companion object {
        val ADAPTER: ConfigItemAdapter = ConfigItemAdapter()
    }
}
