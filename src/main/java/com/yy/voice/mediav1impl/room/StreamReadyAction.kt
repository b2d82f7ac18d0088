package com.yy.voice.mediav1impl.room

import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo

internal class StreamReadyAction(private val provider: WatchLiveStrategyProvider) :
    Function2<StreamInfo, Boolean, Unit> {
    /**
     * A stream the strategy reports as stopped (its old stream, when the watched uid changes) goes
     * to onRemoteVideoStopped, and a found stream goes to onStreamReady.
     */
    override fun invoke(stream: StreamInfo, stopped: Boolean) {
        if (stopped) {
            provider.voiceMediaRoom.watchLiveCallback.onRemoteVideoStopped(stream.uid, stream.type)
        } else {
            provider.voiceMediaRoom.watchLiveCallback.onStreamReady(stream)
        }
    }
}
