/*
 * Plain value holder for a config's type, version and id, with equality and hash over all three
 * fields and no protobuf support.
 */
package app.checkupdate

class ConfigData(
    val configType: Int,
    val configVersion: Int,
    val configId: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConfigData) return false
        return configId == other.configId &&
                configType == other.configType &&
                configVersion == other.configVersion
    }

    override fun hashCode(): Int {
        // For a configId hash h, type 2 and version 5, the hash is (h*31+2)*31+5.
        return (configId.hashCode() * 31 + configType.hashCode()) * 31 + configVersion.hashCode()
    }

    override fun toString(): String {
        return "ConfigData(configId=$configId, configType=$configType, configVersion=$configVersion)"
    }
}
