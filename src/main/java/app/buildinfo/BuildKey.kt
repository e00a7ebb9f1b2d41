/*
 * Value type whose generated equals and hashCode compare all six fields, including the nullable
 * productId.
 */
package app.buildinfo

data class BuildKey(
    @JvmField
    val productId: String?,
    @JvmField
    val channelId: String,
    @JvmField
    val buildNo: String,
    @JvmField
    val region: String,
    @JvmField
    val adg: String,
    @JvmField
    val customParams: Map<String, String>
)
