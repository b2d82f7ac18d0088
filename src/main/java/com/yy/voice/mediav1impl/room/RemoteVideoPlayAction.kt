package com.yy.voice.mediav1impl.room

import com.yy.voice.mediav1impl.StreamSelector

internal class RemoteVideoPlayAction(
    private val protocol: VoiceRoomWatchLiveCallback,
    private val width: Int,
    private val height: Int
) : Function0<Unit> {
    /**
     * The watch quality is reported first. Nothing is sent when no stream is being watched.
     */
    override fun invoke() {
        protocol.voiceRoom.reportWatchQuality()
        protocol.voiceRoom.watcherManager?.currentWatchingLive?.watchingStream?.let { info ->
            protocol.voiceRoom.videoPlayListeners.forEach {
                it?.onVideoPlay(info)
            }
            protocol.voiceRoom.noMatchCodeRateCallback?.let { callback ->
                val resolutionRate =
                    StreamSelector.buildStreamLabel(info, this@RemoteVideoPlayAction.width, this@RemoteVideoPlayAction.height, protocol.voiceRoom.codeRate)
                callback.codeRadeChangeInfo(resolutionRate)
            }
        }
    }
}
