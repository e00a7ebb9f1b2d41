/*
 * Adds rewriting of string maps on top of per-row conversion.
 */
package api

/**
 * A converter that also rewrites the header and parameter maps of a query.
 */
interface MapConverter : EntityConverter {
    fun convertMap(map: Map<String, String>): Map<String, String>
}
