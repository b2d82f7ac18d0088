package com.yy.voice.mediav1impl.room

import com.yy.voice.mediav1impl.StreamSelector

internal class RemoteVideoPlayAction(
    private val protocol: VoiceRoomWatchLiveCallback,
    private val width: Int,
    private val height: Int
) : Function0<Unit> {
    /**
     * The watch status is refreshed first, so currentWatchingLive reflects the latest state before
     * it is read. Nothing is sent when no stream is being watched.
     */
    override fun invoke() {
        protocol.room.refreshWatchStatus()
        protocol.room.watcherManager?.currentWatchingLive?.watchingStream?.let { info ->
            protocol.room.videoPlayListeners.forEach {
                it.onVideoPlay(info)
            }
            protocol.room.noMatchCodeRateCallback?.let { callback ->
                val resolutionRate =
                    StreamSelector.buildStreamLabel(info, this@RemoteVideoPlayAction.width, this@RemoteVideoPlayAction.height, protocol.room.multiVideoWatcher)
                callback.codeRadeChangeInfo(resolutionRate)
            }
        }
    }
}
