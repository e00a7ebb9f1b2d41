/*
 * Hands over the whole bundled package as a single byte array.
 */
package api

/**
 * A config package bundled with the app, in the signed package format.
 */
interface LocalConfig {
    fun bytes(): ByteArray
}
