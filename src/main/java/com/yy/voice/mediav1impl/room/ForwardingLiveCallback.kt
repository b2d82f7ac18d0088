package com.yy.voice.mediav1impl.room

import com.yy.appbase.live.LiveCallback

/**
 * Reads the room's registered live callback at each call, so events are dropped while there is none.
 */
class ForwardingLiveCallback(private val voiceMediaRoom: VoiceMediaRoom) : LiveCallback {
    override fun onVideoStart(anchorId: Long, width: Int, height: Int, isCdn: Boolean) {
        voiceMediaRoom.getLiveCallback()?.onVideoStart(anchorId, width, height, isCdn)
    }

    override fun onVideoStreamOpen(anchorId: Long) {
        voiceMediaRoom.getLiveCallback()?.onVideoStreamOpen(anchorId)
    }
}
