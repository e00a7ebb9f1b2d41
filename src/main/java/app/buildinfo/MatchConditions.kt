package app.buildinfo

data class MatchConditions(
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
    val packageName: String,
    /**
     * 版本代码，数字
     */
    @JvmField
    val versionCode: Int,
    @JvmField
    val buildNumber: String,
    @JvmField
    val channelId: String,
    @JvmField
    val platformBrand: String,
    @JvmField
    val platformAndroidVersion: Int,
    @JvmField
    val platformOsVersion: String,
    @JvmField
    val model: String,
    @JvmField
    val adg: Int,
    @JvmField
    val preview: Int,
    @JvmField
    val customParams: Map<String, String>
) {
    /**
     * Fixed keys keep this order; adg goes out under "adg_model", and numbers become decimal
     * strings, e.g. version_code 42 gives "42".
     */
    fun toMap(): LinkedHashMap<String, String> {
        return linkedMapOf(
            "processName" to processName,
            "regionCode" to regionCode,
            "package_name" to packageName,
            "version_code" to versionCode.toString(),
            "build_number" to buildNumber,
            "channel_id" to channelId,
            "platform_brand" to platformBrand,
            "platform_android_version" to platformAndroidVersion.toString(),
            "platform_os_version" to platformOsVersion,
            "model" to model,
            "preview" to preview.toString(),
            "adg_model" to adg.toString()
        ).apply {
            // Entries in customParams go in last, so a repeated key such as "model" overrides the fixed
            // value but keeps its original position.
            putAll(customParams)
        }
    }

    companion object {
        /**
         * Gives value when bit `bit` of mask is set, else default: the mask names the conditions
         * to send.
         */
        @JvmStatic
        fun <T> filterValue(mask: Int, bit: Int, value: T, default: T): T {
            return if (mask and (1 shl bit) != 0) value else default
        }
    }
}
