package com.yy.voice.mediav1impl.room

import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo

internal class StreamReadyAction(private val provider: WatchLiveStrategyProvider) :
    Function2<StreamInfo, Boolean, Unit> {
    /**
     * A video stream goes to onRemoteVideoStopped, and any other stream goes to onStreamReady.
     */
    override fun invoke(stream: StreamInfo, isVideo: Boolean) {
        if (isVideo) {
            provider.voiceMediaRoom.watchLiveCallback.onRemoteVideoStopped(stream.uid, stream.type)
        } else {
            provider.voiceMediaRoom.watchLiveCallback.onStreamReady(stream)
        }
    }
}
