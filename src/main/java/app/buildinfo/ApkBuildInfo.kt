/*
 * Holds a build package's identifying fields as an immutable value; the no-argument constructor
 * supplies fixed defaults plus the running device's brand.
 */
package app.buildinfo

import android.os.Build
import java.util.concurrent.ConcurrentHashMap

/**
 * 构建包信息
 */
data class ApkBuildInfo(
    @JvmField
    val channelId: String,
    @JvmField
    val buildNo: String,
    @JvmField
    val region: String,
    @JvmField
    val adg: Int,
    @JvmField
    val customParams: Map<String, String>,
    @JvmField
    val brand: String
) {
    constructor() : this("0", "0", "CN", 0, ConcurrentHashMap(), Build.BRAND)
}
