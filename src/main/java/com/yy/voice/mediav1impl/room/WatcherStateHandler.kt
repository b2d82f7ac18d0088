/*
 * Reacts to watch-state changes by adjusting the room's scene state and remote audio according to
 * the outcome. It then hands every change to the state machine as a WatchFailRunnable, marks the
 * room as switching broadcast, and runs any queued watch request.
 */
package com.yy.voice.mediav1impl.room

import com.yy.base.logger.MLog
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.protocal.OnWatcherStateListener
import com.yy.hiyo.voice.base.mediav1.protocal.WatchState
import com.yy.voice.yyvoicemanager.yyvoicesdk.InnerMediaService

class WatcherStateHandler(
    internal val voiceMediaRoom: VoiceMediaRoom,
    private val cid: String
) : OnWatcherStateListener {
    override fun onWatchStateChange(
        state: StateContainer,
        reason: WatchState,
        msg: String?
    ) {
        MLog.info(voiceMediaRoom.logTag, "onWatchStateChange $reason")
        // Failure resets the scene state to CONFIG_AUDIENCE; CDN AV streams also get
        // muteAllRemote(cid, false), the counterpart of stopping remote audio on success.
        if (reason != WatchState.SUCEESS) {
            voiceMediaRoom.sceneState = VoiceMediaRoom.CONFIG_AUDIENCE
            // A null watchingStream matches no type, so remote audio stays untouched in that case.
            if (state.watchingStream?.type === StreamType.STREAM_TYPE_CDN_AV) {
                InnerMediaService.muteAllRemote(cid, false)
            }
        } else {
            // Falls back to the room's current anchor id as a string when no stream is being
            // watched.
            val uid = state.watchingStream?.uid
                ?: voiceMediaRoom.currentLiveAnchor.toString()
            if (state.watchingStream?.type === StreamType.STREAM_TYPE_CDN_AV) {
                voiceMediaRoom.getLiveService()
                    .audioLiveService.stopRemoteAudioStream(uid, true)
            }
        }
        // Submitted for success and failure alike, despite the runnable's name.
        voiceMediaRoom.stateMachine.submitTask(
            WatchFailRunnable(
                this, state, reason, msg
            )
        )
        // A queued watch request runs at most once here; pendingWatchRunnable is then
        // cleared.
        voiceMediaRoom.switchingBroadcast = true
        if (voiceMediaRoom.pendingWatchRunnable != null) {
            voiceMediaRoom.pendingWatchRunnable?.run()
        }
        // Clearing after run() also drops any runnable queued while that run was in progress.
        voiceMediaRoom.pendingWatchRunnable = null
    }
}
