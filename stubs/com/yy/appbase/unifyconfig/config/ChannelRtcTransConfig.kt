// Stands in for the app's remote config of RTC trans ids per definition.
package com.yy.appbase.unifyconfig.config

class ChannelRtcTransConfig(var data: ChannelRtcTransData? = null)

data class ChannelRtcTransData(var autoDefaultTransId: Int = 0, var hdTransId: Int = 0, var sdTransId: Int = 0)
