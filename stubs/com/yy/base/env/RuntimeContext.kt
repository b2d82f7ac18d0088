// Stands in for the app's runtime environment: values the host (or a test) sets.
package com.yy.base.env

import android.content.Context

object RuntimeContext {
    @JvmField
    @Volatile
    var sApplicationContext: Context? = null

    @JvmField
    @Volatile
    var sIsDebuggable: Boolean = false

    @JvmField
    @Volatile
    var sLimitTopWindow: Boolean = false

    @JvmField
    @Volatile
    var channelPluginId: String? = null

    @JvmField
    @Volatile
    var phoneSuperLow: Boolean = false

    @JvmStatic
    fun getChannelPluginId(): String? = channelPluginId

    @JvmStatic
    fun isPhoneSuperLow(): Boolean = phoneSuperLow
}
