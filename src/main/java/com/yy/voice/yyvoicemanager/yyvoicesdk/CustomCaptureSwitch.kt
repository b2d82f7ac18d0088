package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.yy.base.utils.SettingFlags

/**
 * Whether the camera is captured by the app (custom capture) instead of the SDK's canvas. Read
 * from the "custom_capture_switch" flag, off by default.
 */
object CustomCaptureSwitch {
    fun isEnabled(): Boolean {
        return SettingFlags.getBoolean("custom_capture_switch", false)
    }
}
