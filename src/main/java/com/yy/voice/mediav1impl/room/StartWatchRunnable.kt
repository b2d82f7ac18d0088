/*
 * Starts watching an anchor's video through the room's current watch strategy. It then records
 * whether that strategy returned a Thunder stream, and finally either notifies the live callback
 * on the main thread or stops the anchor's remote audio.
 */
package com.yy.voice.mediav1impl.room

import android.view.ViewGroup
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback
import com.yy.hiyo.voice.base.mediav1.bean.StreamSubType
import com.yy.hiyo.voice.base.mediav1.bean.ThunderVideoStreamInfo

class StartWatchRunnable constructor(
    private val voiceMediaRoom: VoiceMediaRoom,
    private val anchorUid: Long,
    private val container: ViewGroup,
    private val noMatchCodeRateCallback: OnNoMatchCodeRateCallback?,
    private val preload: Boolean,
) : Runnable {
    override fun run() {
        // Thunder-trans and CDN-dash preferences force the room's code rate to "auto" before
        // watching; other subtypes keep whatever code rate the room already holds.
        if ((voiceMediaRoom.preferStreamSubType == StreamSubType.STREAM_SUBTYPE_THUNDER_TRANS
                || voiceMediaRoom.preferStreamSubType == StreamSubType.STREAM_SUBTYPE_CDN_DASH)
            && voiceMediaRoom.codeRate != "auto"
        ) {
            voiceMediaRoom.codeRate = "auto"
        }
        voiceMediaRoom.watchStrategy.run {
            val streamInfo = startWatchVideo(
                anchorUid, voiceMediaRoom.codeRate,
                container, noMatchCodeRateCallback, preload
            )
            // True only when the returned info is a ThunderVideoStreamInfo; a null or any other
            // result sets it false.
            voiceMediaRoom.switchingBroadcast = streamInfo is ThunderVideoStreamInfo
        }

        if (voiceMediaRoom.isAudienceWatchSourceLive()) {
            YYTaskExecutor.postToMainThread {
                voiceMediaRoom.getLiveCallback()?.onAudienceWatch(false, -3)
            }
        } else {
            voiceMediaRoom.getLiveService()
                .audioLiveService.stopRemoteAudioStream(anchorUid.toString(), true)
        }
    }
}
