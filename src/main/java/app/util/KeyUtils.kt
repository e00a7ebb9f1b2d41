/*
 * Turns hex text into raw bytes with okio's decodeHex, which rejects odd lengths and non-hex
 * characters.
 */
package app.util

import okio.ByteString.Companion.decodeHex

object KeyUtils {
    /**
     * The key is given as hex text of its X.509 DER bytes.
     */
    @JvmStatic
    fun decodeKey(key: String): ByteArray {
        return key.decodeHex().toByteArray()
    }
}
