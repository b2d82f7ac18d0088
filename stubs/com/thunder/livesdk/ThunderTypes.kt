// Stand-in for the RTC SDK's small value types: canvas, encoder configuration, trans param.
package com.thunder.livesdk

import android.view.View

data class ThunderVideoCanvas(val view: View?, val renderMode: Int, val uid: String?)

data class ThunderVideoEncoderConfiguration(val playType: Int, val publishMode: Int)

data class ThunderRtcVideoTransParam(var rtcVideoTransId: Int = 0, var width: Int = 0, var height: Int = 0)
