package com.yy.voice.mediav1impl.room

import com.yy.appbase.live.LiveCallback

/**
 * Reads watchLiveCallback at each call, so events are dropped while it is null.
 */
class ForwardingLiveCallback(private val voiceMediaRoom: VoiceMediaRoom) : LiveCallback {
    override fun onVideoStart(anchorId: Long, width: Int, height: Int, isCdn: Boolean) {
        voiceMediaRoom.watchLiveCallback?.onVideoStart(anchorId, width, height, isCdn)
    }

    override fun onVideoStreamOpen(anchorId: Long) {
        voiceMediaRoom.watchLiveCallback?.onVideoStreamOpen(anchorId)
    }
}
