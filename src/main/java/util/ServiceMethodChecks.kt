/*
 * hasTypeVariable walks a reflected type recursively and reports whether any part of it is still
 * unresolved; the error builders format a message, append the declaring class and method, and wrap
 * it in IllegalArgumentException.
 */
package util

import java.lang.reflect.GenericArrayType
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

/**
 * Reflection checks and error builders for config service interfaces. The error builders return
 * the exception for the caller to throw.
 */
object ServiceMethodChecks {

    @JvmStatic
    fun hasTypeVariable(type: Type?): Boolean {
        // e.g. List<String> gives false, List<T> and List<? extends Number> give true, and T[]
        // gives true through its component; only type arguments are walked, not the owner type.
        return when (type) {
            is Class<*> -> false
            is ParameterizedType -> type.actualTypeArguments.any { hasTypeVariable(it) }
            is GenericArrayType -> hasTypeVariable(type.genericComponentType)
            is TypeVariable<*>, is WildcardType -> true
            else -> false
        }
    }

    @JvmStatic
    fun methodError(method: Method, message: String, cause: Throwable? = null, vararg args: Any?): RuntimeException {
        // Formatting runs only when args are given, so a message containing % is left as it is
        // without them.
        val text = if (args.isEmpty()) message else String.format(message, *args)
        return IllegalArgumentException(
            "$text\n    for method ${method.declaringClass.simpleName}.${method.name}", cause
        )
    }

    @JvmStatic
    fun paramError(method: Method, index: Int, message: String): RuntimeException {
        // index is zero-based and shown one-based: index 0 prints "(parameter #1)".
        return methodError(method, "$message (parameter #${index + 1})")
    }

    @JvmStatic
    fun callAdapterError(method: Method, cause: Throwable, message: String, vararg args: Any?): RuntimeException {
        return methodError(method, message, cause, *args)
    }
}
