/*
 * get returns null to decline a type. The return type and annotations may be null, while the
 * controller is always passed.
 */
package api

import adapter.CallAdapter
import app.cloudconfig.CloudConfigCtrl
import java.lang.reflect.Type

/**
 * The call adapter of a config service method, made by the first factory that takes its return type.
 */
interface EntityAdapter<R, T> : CallAdapter<R, T> {

    interface Factory {
        fun get(returnType: Type?, annotations: Array<Annotation>?, ctrl: CloudConfigCtrl): EntityAdapter<*, *>?
    }
}
