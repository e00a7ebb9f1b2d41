package app.buildinfo

internal data class MatchConditions(
    /**
     * 进程名
     */
    @JvmField
    val processName: String,
    /**
     * 地区代码
     */
    @JvmField
    val regionCode: String,
    @JvmField
    val package_name: String,
    /**
     * 版本代码，数字
     */
    @JvmField
    val version_code: Int,
    @JvmField
    val build_number: String,
    @JvmField
    val channel_id: String,
    @JvmField
    val platform_brand: String,
    @JvmField
    val platform_android_version: Int,
    @JvmField
    val platform_os_version: String,
    @JvmField
    val model: String,
    @JvmField
    val adg: Int,
    @JvmField
    val preview: Int,
    @JvmField
    val map: Map<String, String>
) {
    /**
     * Fixed keys keep this order; adg goes out under "adg_model", and numbers become decimal
     * strings, e.g. version_code 42 gives "42".
     */
    fun toMap(): LinkedHashMap<String, String> {
        return linkedMapOf(
            "processName" to processName,
            "regionCode" to regionCode,
            "package_name" to package_name,
            "version_code" to version_code.toString(),
            "build_number" to build_number,
            "channel_id" to channel_id,
            "platform_brand" to platform_brand,
            "platform_android_version" to platform_android_version.toString(),
            "platform_os_version" to platform_os_version,
            "model" to model,
            "preview" to preview.toString(),
            "adg_model" to adg.toString()
        ).apply {
            // Entries in map go in last, so a repeated key such as "model" overrides the fixed
            // value but keeps its original position.
            putAll(map)
        }
    }
}
