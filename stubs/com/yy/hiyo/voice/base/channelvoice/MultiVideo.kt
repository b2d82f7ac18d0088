// Stand-in for the app's voice-base multi-person video settings: MultiVideoConfig and LiveConstansUtil.
package com.yy.hiyo.voice.base.channelvoice

import android.content.Context
import android.content.SharedPreferences
import com.yy.base.env.RuntimeContext

data class MultiVideoConfig(val shouldMuteAllVoice: Boolean = false, val showVideoNick: Boolean = false)

object LiveConstansUtil {
    /** Preferences of multi-person video, in the application context set by the host. */
    val multiVideoSp: SharedPreferences
        get() = RuntimeContext.sApplicationContext!!.getSharedPreferences("multi_video", Context.MODE_PRIVATE)
}
