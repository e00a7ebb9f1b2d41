/*
 * Retained at runtime on fields, so reflection can read each field's column when it fills an
 * entity.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The 1-based column of the config's table that fills this field.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OrderIndex {
    int index();
}
