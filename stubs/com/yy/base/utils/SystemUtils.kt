// Stands in for the app's system helpers: whether the debug environment settings are shown (settable).
package com.yy.base.utils

object SystemUtils {
    @JvmField
    @Volatile
    var showEnvSetting: Boolean = false

    @JvmStatic
    fun isShowEnvSetting(): Boolean = showEnvSetting
}
