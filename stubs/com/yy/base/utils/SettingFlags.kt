// Stands in for the app's local setting flags: values a caller sets, read with a default.
package com.yy.base.utils

import java.util.concurrent.ConcurrentHashMap

object SettingFlags {
    private val values = ConcurrentHashMap<String, Any>()

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean = values[key] as? Boolean ?: defValue

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        values[key] = value
    }

    @JvmStatic
    fun getIntValue(key: String, defValue: Int): Int = values[key] as? Int ?: defValue

    @JvmStatic
    fun putIntValue(key: String, value: Int) {
        values[key] = value
    }
}
