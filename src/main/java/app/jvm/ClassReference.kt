/*
 * Minimal class reference that works without Kotlin reflection. Only the Java class is kept, so
 * equality, hashing and text all derive from it, and asking for members throws
 * UnsupportedOperationException.
 */
package app.jvm

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KCallable

class ClassReference(override val jClass: Class<*>) : ClassBasedDeclarationContainer {
    override val members: Collection<KCallable<*>> get() = throw UnsupportedOperationException()


    fun getJavaClass(): Class<*> {
        return jClass
    }

    /**
     * Equal only to another ClassReference wrapping the same Class, which matches hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ClassReference && jClass == other.jClass) return true
        return false
    }

    override fun hashCode(): Int {
        return jClass.hashCode()
    }

    override fun toString(): String {
        return "$jClass (Kotlin reflection is not available)"

    }
}
