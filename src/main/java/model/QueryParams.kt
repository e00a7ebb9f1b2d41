/*
 * A mutable holder: the collections are filled in place after construction, and defaultValue stays
 * null until it is set.
 */
package model

import java.lang.reflect.Type

/**
 * One query on a config: its code, the declared result types (the last is the entity type), the
 * header and parameter maps the argument adapters fill, and the default result.
 */
class QueryParams(
    val configCode: String,
    val types: MutableList<Type> = ArrayList(),
    val headers: MutableMap<String, String> = LinkedHashMap(),
    val params: MutableMap<String, String> = LinkedHashMap()
) {
    /**
     * Typed Any? so it can hold whatever result type types declares.
     */
    var defaultValue: Any? = null

    override fun toString(): String {
        return "QueryParams(configCode=$configCode, types=$types, headers=$headers, params=$params, defaultValue=$defaultValue)"
    }
}
