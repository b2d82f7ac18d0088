// Stand-in for the live SDK's service locator: a registry of services by interface.
package tv.athena.core.axis

import java.util.concurrent.ConcurrentHashMap

object Axis {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    /** The host registers a service as the SDK would provide it; null removes it. */
    fun <T : Any> registerService(cls: Class<T>, service: T?) {
        if (service == null) services.remove(cls) else services[cls] = service
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(cls: Class<T>): T? = services[cls] as T?
}
