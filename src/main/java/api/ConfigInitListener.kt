/*
 * Receives the controller that is starting as its only argument.
 */
package api

import app.cloudconfig.CloudConfigCtrl

/**
 * Optional service told when a controller starts its initialization.
 */
interface ConfigInitListener {
    fun onConfigInit(ctrl: CloudConfigCtrl)
}
