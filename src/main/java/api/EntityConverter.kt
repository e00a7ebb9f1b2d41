/*
 * A Converter gives one EntityConverter per result type. convert then maps each stored Entity row
 * to that type and may return null.
 */
package api

import app.cloudconfig.CloudConfigCtrl
import model.Entity
import java.lang.reflect.Type

/**
 * Turns one stored row into an entity of the queried type.
 */
interface EntityConverter {

    fun convert(row: Entity): Any?

    /** Gives the converter for a result type, or null when it cannot convert to it. */
    interface Converter {
        fun create(ctrl: CloudConfigCtrl, type: Type): EntityConverter?
    }

    /** The converter factory a controller is built with. */
    interface Factory
}
