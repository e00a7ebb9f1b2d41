package api

/**
 * Marks a service interface that is served by the file config service instead of a proxy.
 */
interface ConfigStorage
