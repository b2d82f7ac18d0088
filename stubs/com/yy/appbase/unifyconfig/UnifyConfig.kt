// Stands in for the app's remote config store: hands out the config object a caller set for each code.
package com.yy.appbase.unifyconfig

import java.util.concurrent.ConcurrentHashMap

object UnifyConfig {
    /** Callers reach the store both directly and through INSTANCE. */
    val INSTANCE: UnifyConfig
        get() = this

    private val configs = ConcurrentHashMap<BssCode, Any>()

    @JvmStatic
    fun getConfigData(code: BssCode): Any? = configs[code]

    /** Sets the config for [code]; null removes it. */
    @JvmStatic
    fun setConfigData(code: BssCode, config: Any?) {
        if (config == null) configs.remove(code) else configs[code] = config
    }
}
