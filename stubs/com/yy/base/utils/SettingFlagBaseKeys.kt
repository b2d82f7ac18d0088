// Stands in for the app's base setting switches: a value a caller sets.
package com.yy.base.utils

object SettingFlagBaseKeys {
    @JvmField
    @Volatile
    var normalMetricSwitchOn: Boolean = false

    @JvmStatic
    fun isNormalMetricSwitchOn(): Boolean = normalMetricSwitchOn
}
