package impl

/**
 * An extension a controller's builder may carry; none is set in this app.
 */
interface ConfigExtension
