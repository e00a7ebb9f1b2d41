/*
 * INSTANCE finds the entity class from the requested type and creates a converter only if some
 * declared field carries @OrderIndex. convert then fills a new instance from the row's column
 * values, in the order the columns map yields them. Only the class's own declaredFields are
 * visited, so superclass fields stay unset.
 */
package impl

import annotations.OrderIndex
import api.EntityConverter
import app.cloudconfig.CloudConfigCtrl
import model.Entity
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Builds an entity from a row: the field marked @OrderIndex(n) takes the row's n-th column (from
 * 1). Works for entity classes with a no-argument constructor and String fields.
 */
class DefaultEntityConverter(private val entityClass: Class<*>) : EntityConverter {

    override fun convert(row: Entity): Any? {
        // Column positions follow the iteration order of row.columns, so index n means the n-th
        // value that map yields.
        val values = row.columns.values.toList()
        val entity = entityClass.getDeclaredConstructor().newInstance()
        entityClass.declaredFields.forEach { field ->
            val index = field.getAnnotation(OrderIndex::class.java)?.index ?: return@forEach
            // Static fields, and indexes outside 1..values.size, are skipped: index 4 with three
            // columns leaves the field at its default.
            if (Modifier.isStatic(field.modifiers) || index < 1 || index > values.size) return@forEach
            // Lets set write private fields.
            field.isAccessible = true
            field.set(entity, values[index - 1])
        }
        return entity
    }

    companion object {
        /** The entity class a result type asks for: the element of a List, or the type itself. */
        private fun entityClassOf(type: Type): Class<*>? = when (type) {
            is Class<*> -> type
            is ParameterizedType -> if (List::class.java.isAssignableFrom(type.rawType as Class<*>)) {
                // Nested lists unwrap to their innermost element, so List<List<Item>> gives Item.
                entityClassOf(type.actualTypeArguments[0])
            } else {
                // Any other generic type gives its raw class.
                type.rawType as Class<*>
            }
            else -> null
        }

        @JvmField
        val INSTANCE: EntityConverter.Converter = object : EntityConverter.Converter {
            override fun create(ctrl: CloudConfigCtrl, type: Type): EntityConverter? {
                val entityClass = entityClassOf(type) ?: return null
                if (entityClass.declaredFields.none { it.isAnnotationPresent(OrderIndex::class.java) }) return null
                return DefaultEntityConverter(entityClass)
            }
        }

        @JvmField
        val FACTORY: EntityConverter.Factory = object : EntityConverter.Factory {}
    }
}
