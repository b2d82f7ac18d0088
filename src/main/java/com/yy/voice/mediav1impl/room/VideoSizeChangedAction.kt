/*
 * Deferred action that tells the room's video-size listeners that a user's video width, height or
 * rotation changed.
 */
package com.yy.voice.mediav1impl.room

internal class VideoSizeChangedAction(
    private val watchLiveCallback: VoiceRoomWatchLiveCallback,
    private val uid: String,
    private val width: Int,
    private val height: Int,
    private val rotation: Int
): Function0<Unit> {

    override fun invoke() {
        // The let blocks only rename width and height; each non-null listener gets the values as
        // given.
        width.let { w ->
            height.let { h ->
                watchLiveCallback.voiceRoom.videoSizeListeners.forEach {
                    it?.onVideoSizeChangeListener(
                        uid,
                        w, h,
                        rotation
                    )
                }
            }

        }
    }

}
