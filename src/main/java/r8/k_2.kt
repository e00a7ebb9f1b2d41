package r8

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KCallable

class k_2(override val jClass: Class<*>) : ClassBasedDeclarationContainer {
    override val members: Collection<KCallable<*>> get() = throw UnsupportedOperationException()


    fun b(): Class<*> {
        return jClass
    }

    /**
     * Equal only to another k_2 wrapping the same Class, which matches hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (other is k_2 && jClass == other.jClass) return true
        return false
    }

    override fun hashCode(): Int {
        return jClass.hashCode()
    }

    override fun toString(): String {
        return "$jClass (Kotlin reflection is not available)"

    }
}
