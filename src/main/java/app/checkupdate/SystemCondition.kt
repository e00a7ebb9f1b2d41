/*
 * Defines a protobuf message with eleven optional fields and the Wire adapter that converts it to
 * and from bytes. Encoding writes tags 1 through 11 in order from the properties. It then appends
 * any unrecognised bytes carried in unknownFields. Decoding sets up one mutable holder per field
 * and lets SystemConditionDecoder fill the holders while ProtoReader walks the tags. It then
 * builds an immutable instance from whatever the holders contain. Equality, hashing and toString
 * all work from the same eleven properties.
 */
package app.checkupdate

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import kotlin.jvm.internal.Ref
import okio.ByteString

/**
 * Every field is nullable, and null means the field was absent. Wire's encodeWithTag and
 * encodedSizeWithTag skip null values, so absent fields cost no bytes. unknownFields keeps tags
 * outside 1 to 11, so re-encoding a decoded message does not drop them.
 */
class SystemCondition(
    val packageName: String? = null,
    val versionCode: Int? = null,
    val buildNumber: String? = null,
    val channelId: String? = null,
    val platformBrand: String? = null,
    val platformOsVersion: String? = null,
    val platformAndroidVersion: Int? = null,
    val model: String? = null,
    val regionCode: String? = null,
    val adgModel: Int? = null,
    val preview: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<SystemCondition, Nothing>(
    ADAPTER, unknownFields
) {
    // No builder exists for this message.
    override fun newBuilder(): Nothing = throw AssertionError()

    /**
     * unknownFields takes part in equality, so two messages with identical named fields but
     * different unrecognised tags are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SystemCondition) return false
        return unknownFields == other.unknownFields &&
            packageName == other.packageName &&
            versionCode == other.versionCode &&
            buildNumber == other.buildNumber &&
            channelId == other.channelId &&
            platformBrand == other.platformBrand &&
            platformOsVersion == other.platformOsVersion &&
            platformAndroidVersion == other.platformAndroidVersion &&
            model == other.model &&
            regionCode == other.regionCode &&
            adgModel == other.adgModel &&
            preview == other.preview
    }

    override fun hashCode(): Int {
        // The base Message stores a cached hash, and 0 means it has not been computed yet, so any
        // non-zero cached value is returned at once.
        super.hashCode.takeUnless { it == 0 }?.let { return it }
        // Folds the fields in declaration order with multiplier 37, and each null counts as 0.
        // When every field is null the result is 0, which is never treated as cached, so it is
        // recomputed on each call. With only preview = 1 the result is 1. unknownFields is left
        // out, which still gives equal messages equal hashes.
        return (
            ((((((((((packageName?.hashCode() ?: 0) * 37 + (versionCode?.hashCode() ?: 0))
                * 37 + (buildNumber?.hashCode() ?: 0)) * 37 + (channelId?.hashCode()
                ?: 0)) * 37 + (platformBrand?.hashCode() ?: 0))
                * 37 + (platformOsVersion?.hashCode() ?: 0)) * 37 + (platformAndroidVersion?.hashCode()
                ?: 0)) * 37 + (model?.hashCode() ?: 0)) * 37 + (regionCode?.hashCode()
                ?: 0)) * 37 + (adgModel?.hashCode() ?: 0))
                * 37 + (preview?.hashCode() ?: 0)
            ).also { super.hashCode = it }
    }

    /**
     * Lists only non-null fields, using their proto names. For example, versionCode = 5 and model
     * = "X" give "SystemCondition{version_code=5, model=X}", and an all-null message gives
     * "SystemCondition{}".
     */
    override fun toString(): String = mutableListOf<String>().let { elements ->
        packageName?.let { elements.add("package_name=$it") }
        versionCode?.let { elements.add("version_code=$it") }
        buildNumber?.let { elements.add("build_number=$it") }
        channelId?.let { elements.add("channel_id=$it") }
        platformBrand?.let { elements.add("platform_brand=$it") }
        platformOsVersion?.let { elements.add("platform_os_version=$it") }
        platformAndroidVersion?.let { elements.add("platform_android_version=$it") }
        model?.let { elements.add("model=$it") }
        regionCode?.let { elements.add("region_code=$it") }
        adgModel?.let { elements.add("adg_model=$it") }
        preview?.let { elements.add("preview=$it") }
        elements
    }.joinToString(prefix = "SystemCondition{", separator = ", ", postfix = "}")

    companion object {
        // Exposed as a static field for Java callers. The same adapter instance is also passed to
        // the Message constructor above.
        @JvmField
        val ADAPTER: ProtoAdapter<SystemCondition> = SystemConditionAdapter()
    }

    class SystemConditionAdapter : ProtoAdapter<SystemCondition>(FieldEncoding.LENGTH_DELIMITED, SystemCondition::class.java) {
        /**
         * Returns the value unchanged, so no field is stripped when redacting.
         */
        override fun redact(value: SystemCondition): SystemCondition = value

        /**
         * Null properties produce no output. The unknown bytes are written raw after the known
         * tags, so their original tag numbers are preserved.
         */
        override fun encode(writer: ProtoWriter, value: SystemCondition) {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.packageName)
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.versionCode)
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.buildNumber)
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.channelId)
            ProtoAdapter.STRING.encodeWithTag(writer, 5, value.platformBrand)
            ProtoAdapter.STRING.encodeWithTag(writer, 6, value.platformOsVersion)
            ProtoAdapter.INT32.encodeWithTag(writer, 7, value.platformAndroidVersion)
            ProtoAdapter.STRING.encodeWithTag(writer, 8, value.model)
            ProtoAdapter.STRING.encodeWithTag(writer, 9, value.regionCode)
            ProtoAdapter.INT32.encodeWithTag(writer, 10, value.adgModel)
            ProtoAdapter.INT32.encodeWithTag(writer, 11, value.preview)
            writer.writeBytes(value.unknownFields)
        }

        /**
         * This sum must match the bytes written by encode exactly, because callers size buffers
         * from it. Adding a field means updating both methods together.
         */
        override fun encodedSize(value: SystemCondition): Int = (
            ProtoAdapter.STRING.encodedSizeWithTag(1, value.packageName) +
                ProtoAdapter.INT32.encodedSizeWithTag(2, value.versionCode) +
                ProtoAdapter.STRING.encodedSizeWithTag(3, value.buildNumber) +
                ProtoAdapter.STRING.encodedSizeWithTag(4, value.channelId) +
                ProtoAdapter.STRING.encodedSizeWithTag(5, value.platformBrand) +
                ProtoAdapter.STRING.encodedSizeWithTag(6, value.platformOsVersion) +
                ProtoAdapter.INT32.encodedSizeWithTag(7, value.platformAndroidVersion) +
                ProtoAdapter.STRING.encodedSizeWithTag(8, value.model) +
                ProtoAdapter.STRING.encodedSizeWithTag(9, value.regionCode) +
                ProtoAdapter.INT32.encodedSizeWithTag(10, value.adgModel) +
                ProtoAdapter.INT32.encodedSizeWithTag(11, value.preview) +
                value.unknownFields.size
            )

        /**
         * Each holder starts at null, so a tag missing from the input leaves that property null.
         * If a tag appears more than once, the later value overwrites the earlier one.
         */
        override fun decode(reader: ProtoReader): SystemCondition {
            val packageNameRef = Ref.ObjectRef<String?>()
            packageNameRef.element = null
            val versionCodeRef = Ref.ObjectRef<Int?>()
            versionCodeRef.element = null
            val buildNumberRef = Ref.ObjectRef<String?>()
            buildNumberRef.element = null
            val channelIdRef = Ref.ObjectRef<String?>()
            channelIdRef.element = null
            val platformBrandRef = Ref.ObjectRef<String?>()
            platformBrandRef.element = null
            val platformOsVersionRef = Ref.ObjectRef<String?>()
            platformOsVersionRef.element = null
            val platformAndroidVersionRef = Ref.ObjectRef<Int?>()
            platformAndroidVersionRef.element = null
            val modelRef = Ref.ObjectRef<String?>()
            modelRef.element = null
            val regionCodeRef = Ref.ObjectRef<String?>()
            regionCodeRef.element = null
            val adgModelRef = Ref.ObjectRef<Int?>()
            adgModelRef.element = null
            val previewRef = Ref.ObjectRef<Int?>()
            previewRef.element = null
            // forEachTag calls the decoder once per tag found in the input. It returns the
            // unrecognised fields as a ByteString, which becomes unknownFields.
            val unknownFields = reader.forEachTag(SystemConditionDecoder(packageNameRef, reader, versionCodeRef, buildNumberRef, channelIdRef, platformBrandRef, platformOsVersionRef, platformAndroidVersionRef, modelRef, regionCodeRef, adgModelRef, previewRef))
            return SystemCondition(
                packageName = packageNameRef.element,
                versionCode = versionCodeRef.element,
                buildNumber = buildNumberRef.element,
                channelId = channelIdRef.element,
                platformBrand = platformBrandRef.element,
                platformOsVersion = platformOsVersionRef.element,
                platformAndroidVersion = platformAndroidVersionRef.element,
                model = modelRef.element,
                regionCode = regionCodeRef.element,
                adgModel = adgModelRef.element,
                preview = previewRef.element,
                unknownFields = unknownFields
            )
        }
    }
}
