/*
 * Deferred action for a remote video starting to play, telling play listeners and the code-rate
 * callback about the stream being watched.
 */
package com.yy.voice.mediav1impl.room

import com.yy.voice.mediav1impl.StreamSelector

internal class RemoteVideoPlayAction(
    private val watchLiveCallback: VoiceRoomWatchLiveCallback,
    private val width: Int,
    private val height: Int
) : Function0<Unit> {
    /**
     * The watch quality is reported first. Nothing is sent when no stream is being watched.
     */
    override fun invoke() {
        watchLiveCallback.voiceRoom.reportWatchQuality()
        watchLiveCallback.voiceRoom.watcherManager?.currentWatchingLive?.watchingStream?.let { info ->
            watchLiveCallback.voiceRoom.videoPlayListeners.forEach {
                it?.onVideoPlay(info)
            }
            // The stream label is built only when a code-rate callback is set, from the watched
            // stream, the reported width and height, and the room's codeRate.
            watchLiveCallback.voiceRoom.noMatchCodeRateCallback?.let { callback ->
                val resolutionRate =
                    StreamSelector.buildStreamLabel(info, width, height, watchLiveCallback.voiceRoom.codeRate)
                callback.codeRadeChangeInfo(resolutionRate)
            }
        }
    }
}
