/*
 * toString prints the map after "Entity", e.g. Entity{id=1, name=a}.
 */
package model

/**
 * One row of a config's table: column name to value, in column order.
 */
class Entity(val columns: LinkedHashMap<String, String?>) {
    override fun toString(): String = "Entity$columns"
}
