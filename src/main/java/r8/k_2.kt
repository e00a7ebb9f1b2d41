package r8

class k_2(val jClass: Class<*>) : c_2 {

    override fun b(): Class<*> {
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
