// Stand-in for the RTC SDK's media extra info callback interface.
package com.thunder.livesdk

import com.thunder.livesdk.ThunderEventHandler.MixAudioInfo
import com.thunder.livesdk.ThunderEventHandler.MixVideoInfo
import java.nio.ByteBuffer

interface IThunderMediaExtraInfoCallback {
    fun onRecvMixVideoInfo(uid: String?, infos: ArrayList<MixVideoInfo>?)
    fun onRecvMixAudioInfo(uid: String?, infos: ArrayList<MixAudioInfo>?)
    fun onSendMediaExtraInfoFailedStatus(status: Int)
    fun onRecvMediaExtraInfo(uid: String?, data: ByteBuffer?, dataLen: Int)
}
