// Stands in for the app's service registry: the host registers services, callers fetch them by interface.
package com.yy.appbase.service

import java.util.concurrent.ConcurrentHashMap

object ServiceManagerProxy {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    /** Registers [service] under [type], replacing an earlier one. */
    @JvmStatic
    fun <T : Any> registerService(type: Class<T>, service: T) {
        services[type] = service
    }

    @JvmStatic
    fun <T : Any> getService(type: Class<T>): T =
        type.cast(services[type] ?: throw IllegalStateException("no service registered for ${type.name}"))
}
