/*
 * Retained at runtime on methods and types for reflection. ServiceLookup.DEFAULT reads the
 * type-level one, whose configId defaults to empty.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The config a service method (or, as its default, a whole service) reads; nonull asks for a @Default value.
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Key {
    String configId() default "";

    boolean nonull() default false;
}
