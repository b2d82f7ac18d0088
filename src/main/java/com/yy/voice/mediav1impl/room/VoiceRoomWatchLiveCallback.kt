/*
 * Turns media SDK watch-live callbacks into the voice room's own listener calls, state changes and
 * stats reports. Each override reads or updates fields on the shared VoiceMediaRoom, such as the
 * live callback, the weakly held voice callback, the lag, video-stats and media-extra receiver
 * lists and the throttling timestamps. It then forwards the values, usually after turning string
 * uids into Long. Join success is honoured only for the matching roomId: it runs the pending watch
 * action and sends the first pending media entity under voiceRoom.lock, the lock also held while
 * received extra info is dispatched. Any error marks the join as failed.
 */
package com.yy.voice.mediav1impl.room

import android.widget.Toast
import com.yy.appbase.extensions.onUi
import com.yy.base.env.RuntimeContext
import com.yy.base.featurelog.FeatureLog
import com.yy.base.logger.MLog
import com.yy.base.utils.StringUtils
import com.yy.base.utils.ToastUtils
import com.yy.hago.media.MediaEntitySend
import com.yy.hiidostatis.api.StatisContent
import com.yy.hiyo.voice.base.bean.LocalVideoStatus
import com.yy.hiyo.voice.base.bean.RemoteVideoStats
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo
import com.yy.hiyo.voice.base.mediav1.bean.StreamType
import com.yy.hiyo.voice.base.mediav1.bean.VolumeInfo
import com.yy.hiyo.voice.base.mediav1.callback.IWatchLiveCallback
import com.yy.voice.mediav1impl.StreamSelector
import com.yy.voice.yyvoicemanager.VoiceStatsReporter
import com.yy.yylite.commonbase.hiido.HiidoStatis

import java.nio.ByteBuffer

/**
 * roomId may be null; it is compared with the room named in join callbacks, and stats are reported
 * only when it is non-empty.
 */
class VoiceRoomWatchLiveCallback(
    internal val voiceRoom: VoiceMediaRoom,
    private val roomId: String?
): IWatchLiveCallback {
    override fun onStreamReady(stream: StreamInfo) {
        super.onStreamReady(stream)
        // An empty uid is skipped; otherwise it must parse as a Long, since String.toLong throws
        // NumberFormatException on non-numeric text.
        if (stream.uid.isNotEmpty()) {
            voiceRoom.getLiveCallback()?.onVideoStreamOpen(stream.uid.toLong())
        }
    }
    override fun onSourceChange(isCdn: Boolean) {
        MLog.info(voiceRoom.logTag, "onSourceChange, isCdn:$isCdn")
        voiceRoom.getLiveCallback()?.onSourceChange(isCdn)
    }

    override fun onVideoSizeChanged(uid: String, width: Int, height: Int, rotation: Int) {
        // In video mode only the current anchor's size changes pass, e.g. with anchor 1001 an
        // event for uid 1002 is dropped; outside video mode every uid passes.
        if ((uid.toLong() == voiceRoom.currentLiveAnchor) || !voiceRoom.videoMode) {
            voiceRoom.getLiveCallback()?.onVideoSizeChange(uid.toLong(), width, height, rotation)
            onUi {
                voiceRoom.mediaInterface.callOnSizeChangeCallbacks(uid.toLong(), width, height)
            }
            onUi(VideoSizeChangedAction(this, uid, width, height, rotation))
            // When a stream is being watched, a label built from it, the new width and height and
            // the room's codeRate goes to noMatchCodeRateCallback.
            voiceRoom.watcherManager?.currentWatchingLive?.watchingStream?.let {
                voiceRoom.noMatchCodeRateCallback?.codeRadeChangeInfo(
                    StreamSelector.buildStreamLabel(it, width, height, voiceRoom.codeRate))
            }
            FeatureLog.i(voiceRoom.logTag, "onVideoSizeChanged,[uid:$uid, width:$width, height:$height, rotation:$rotation]:")
        }
    }

    override fun onRemoteVideoPlay(uid: String, width: Int, height: Int, elapsed: Int, isCdn: Boolean) {
        FeatureLog.i(voiceRoom.logTag, "onFirstRemoteVideoPlay,[uid:$uid, width:$width, height:$height, elapsed:$elapsed]")
        // The room is switched to the audience scene on the first remote frame, before any
        // listener is told.
        voiceRoom.sceneState = VoiceMediaRoom.CONFIG_AUDIENCE
        onUi {
            voiceRoom.mediaInterface.callOnFirstPlayCallbacks()
        }
        onUi(RemoteVideoPlayAction(this, width, height))
        voiceRoom.getLiveCallback()?.onVideoStart(uid.toLong(), width, height, isCdn)
        // The !! relies on this non-empty check, so a null roomId skips the report instead of
        // throwing.
        if (StringUtils.isNotEmpty(roomId)) {
            VoiceStatsReporter.onFirstRemoteVideoPlay(roomId!!, System.currentTimeMillis())
        }
    }

    override fun onRemoteVideoStopped(uid: String?, streamType: StreamType) {
        FeatureLog.i(voiceRoom.logTag, "onRemoteVideoStopped,[uid:$uid, callback;${voiceRoom.getLiveCallback()}")
        if (!uid.isNullOrEmpty()) {
            voiceRoom.getLiveCallback()?.onVideoStop(uid.toLong())
        }
    }

    override fun onAudioPlayData(data: ByteArray?, cpt: Long, pts: Long, uid: Long, duration: Long) {
        super.onAudioPlayData(data, cpt, pts, uid, duration)
        // The numeric uid is passed on as a string together with the roomId.
        voiceRoom.voiceCallbackRef?.get()?.onAudioPlayData(roomId, uid.toString(), data, duration)
    }

    override fun onAudioPlaySpectrumData(data: ByteArray?) {
        voiceRoom.voiceCallbackRef?.get()?.onAudioPlaySpectrumData(data)
    }

    override fun onAudioRenderPcmData(data: ByteArray?, dataSize: Int, duration: Long, sampleRate: Int, channel: Int) {
        super.onAudioRenderPcmData(data, dataSize, duration, sampleRate, channel)

        if(data == null){
            return
        }
        var clearData = data
        // The SDK buffer may be longer than the valid sample count, e.g. a 4096-byte array with
        // dataSize 3840 is cut to its first 3840 bytes; an array of size dataSize or less is
        // passed unchanged.
        if(data.size > dataSize){
            clearData = data.copyOf(dataSize)
        }
        // Rendered PCM is reported under uid "0" rather than a speaker uid.
        voiceRoom.voiceCallbackRef?.get()?.onAudioPlayData(roomId, "0", clearData, duration)
    }

    override fun onPlayVolumeIndication(audioVolumeInfos: List<VolumeInfo>, totalVolume: Int) {
        FeatureLog.d(voiceRoom.logTag, "yysdk onAudioVolumeIndication  volume  = $audioVolumeInfos")
        val speakers = HashMap<Long, Int>()
        val pts = HashMap<Long, Long>()

        audioVolumeInfos.forEach {
            // A null uid leaves the entry keyed 0; spaces are stripped before parsing, so "12 34"
            // becomes 1234.
            var uid = 0L
            try {
                it.uid?.let { v ->
                    uid = v.replace(" ", "").toLong()
                }
            } catch (e: NumberFormatException) {
                FeatureLog.e(voiceRoom.logTag, "onAudioVolumeIndication NumberFormatException, contains other invalid char ${it.uid}")
                // An unparsable uid drops only that entry; the loop continues with the next one.
                return@forEach
            }
            // A volume above 16 counts as speaking: 16 maps to 0 and 17 to 1. A repeated uid keeps
            // the later entry's values.
            speakers[uid] = if (it.volume > 16) 1 else 0
            pts[uid] = it.pts
        }

        // 日志最多每2000毫秒打印一次
        val ts = System.currentTimeMillis()
        // lastBizTs starts at 0, so the first call logs; after that, logs are at least 2000 ms
        // apart.
        if (voiceRoom.lastBizTs == 0L || ts - voiceRoom.lastBizTs >= 2000) {
            voiceRoom.lastBizTs = ts
            FeatureLog.i(voiceRoom.logTag, "onAudioVolumeIndication: $speakers")
        }

        voiceRoom.voiceCallbackRef?.get()?.let {
            // The second argument is 1 for playback volume; the capture path below passes 0.
            it.onSpeakingChanged(speakers, 1)
            it.onAudioPlayTimestamp(pts)
        }

        voiceRoom.multiVideoWatcher?.updateUserSpeaking(speakers)
    }

    override fun onCaptureVolumeIndication(totalVolume: Int, cpt: Int, micVolume: Int) {
        super.onCaptureVolumeIndication(totalVolume, cpt, micVolume)
        FeatureLog.d("FTVoice_${voiceRoom.uid}", "yysdk onCaptureVolumeIndication volume = $totalVolume")
        val speakers = HashMap<Long, Int>()
        // Only the local user's entry is produced, with the same threshold of 16 as playback.
        speakers[voiceRoom.uid] = if (totalVolume > 16) 1 else 0
        // 日志最多每2000毫秒打印一次
        val ts = System.currentTimeMillis()
        // lastStartTs is kept apart from lastBizTs, so capture and playback logs are throttled
        // separately.
        if (voiceRoom.lastStartTs == 0L || ts - voiceRoom.lastStartTs >= 2000) {
            voiceRoom.lastStartTs = ts
            FeatureLog.i(voiceRoom.logTag, "onCaptureVolumeIndication: $speakers")
        }
        voiceRoom.voiceCallbackRef?.get()?.let {
            it.onSpeakingChanged(speakers, 0)
            it.onAudioPlayTimestamp(cpt.toLong())
        }
        voiceRoom.multiVideoWatcher?.updateUserSpeaking(speakers)
    }

    override fun onAudioCapturePcmData(data: ByteArray?, dataSize: Int, sampleRate: Int, channel: Int) {
        super.onAudioCapturePcmData(data, dataSize, sampleRate, channel)
        voiceRoom.voiceCallbackRef?.get()?.onAudioCapturePcmData(data, dataSize, sampleRate, channel)
    }

    override fun onJank(reason: Int) {
        // Reason 0 is reported as lag type 1 with no reason; any other value is reported as type 2
        // and carries the reason code.
        if (reason == 0) {
            voiceRoom.lagCallbacks.forEach {
                it.onAudienceLag("0", 1)
            }
        } else {
            voiceRoom.lagCallbacks.forEach {
                it.onAudienceLag("0", 2, reason)
            }
        }
    }
    override fun onRecvMediaExtraInfo(uid: String?, data: ByteBuffer?, dataLen: Int) {
        super.onRecvMediaExtraInfo(uid, data, dataLen)
        // A null or empty buffer returns before decoding.
        if (data == null || data.array() == null || data.array().isEmpty()) {
            return
        }
        val mediaExtraInfoSvr = data.array()
        try {
            //拿到媒体的扩展信息并解析
            val decode = MediaEntitySend.ADAPTER.decode(mediaExtraInfoSvr!!)
            val sendInfo = decode?.sendInfo
            if (sendInfo != null && sendInfo.isNotEmpty()) {
                // lock also guards pendingMediaEntities in onJoinRoomSuccess. Receivers are looked up
                // by bizCode, and entities with no registered receiver are skipped.
                synchronized(voiceRoom.lock) {
                    for (mediaEntity in sendInfo) {
                        voiceRoom.mediaExtraReceivers[mediaEntity.bizCode]?.forEach {
                            it.onRecvMediaExtraInfo(uid, mediaEntity)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            MLog.error(voiceRoom.logTag, "onReceiveMediaExtraInfoCallback")
        }
    }

    override fun onSendAppMsgDataFailedStatus(status: Int) {
        super.onSendAppMsgDataFailedStatus(status)
        voiceRoom.voiceCallbackRef?.get()?.onReceiveAppMsgDataFailedStatus(status)
    }

    override fun onRecvUserAppMsgData(data: ByteArray?, uid: String?) {
        super.onRecvUserAppMsgData(data, uid)
        voiceRoom.voiceCallbackRef?.get()?.onReceiveUserAppMsgData(data, uid)
    }

    override fun onLocalVideoStats(stats: LocalVideoStatus?) {
        if (stats != null) {
            // Null stats are dropped; listeners are iterated while holding localVideoLock.
            synchronized(voiceRoom.localVideoLock) {
                voiceRoom.localVideoCallbacks.forEach {
                    it.onLocalVideoStats(stats)
                }
            }
        }
    }

    override fun onRemoteVideoStatsOfUid(uid: String?, stats: RemoteVideoStats?) {
        super.onRemoteVideoStatsOfUid(uid, stats)
        if (stats != null) {
            synchronized(voiceRoom.remoteVideoLock) {
                voiceRoom.remoteVideoCallbacks.forEach {
                    // The stats object is spread into separate fields for each listener; a null
                    // stats object reaches no listener.
                    it.onRemoteVideoStats(stats.width, stats.height, stats.receivedBitrate,
                        stats.decoderOutputFrameRate, stats.rendererOutputFrameRate, stats.packetLossRate, stats.rxStreamType, stats.totalFrozenTime, stats.frozenRate)
                }
            }
        }
    }

    override fun onPublishStreamToCDNStatus(url: String?, errorCode: Int) {
        FeatureLog.i(
            voiceRoom.logTag,
            "onPublishStreamToCDNStatus,[url:$url, errorCode:$errorCode]:"
        )
        // The return code is reported for every status, including success (0); only non-zero codes
        // trigger the debug toast and the extra event below.
        HiidoStatis.reportAppMonitorReturnCode(
            "publishstream",
            0L,
            errorCode.toString()
        )
        if (errorCode != 0) {
            if (RuntimeContext.sIsDebuggable) {
                ToastUtils.showToast(
                    RuntimeContext.sApplicationContext,
                    "推流到cdn失败",
                    Toast.LENGTH_LONG
                )
            }
            // The failure event carries roomId as sfield and the error code as ifield under the
            // hagoperf act.
            val statisContent = StatisContent()
            statisContent.put(
                "act",
                "hagoperf"
            )
            statisContent.put(
                "sfield",
                roomId
            )
            statisContent.put(
                "ifield",
                errorCode
            )
            statisContent.put(
                "perftype",
                "publishstream"
            )
            HiidoStatis.reportContent(statisContent)
        }
    }

    override fun onFirstLocalVideoFrameSent(elapsed: Int) {
        FeatureLog.i(voiceRoom.logTag, "onFirstLocalVideoFrameSent,[elapsed]:$elapsed")
        if (StringUtils.isNotEmpty(roomId)) {
            VoiceStatsReporter.onFirstLocalVideoFrameSent(roomId!!, elapsed.toLong())
        }
        // Every media event listener hears of the first sent frame, whether or not roomId is
        // empty.
        voiceRoom.mediaEventListeners.forEach { it.onFirstVideoFrameSent() }
    }

    override fun onJoinRoomSuccess(room: String?, uid: String?, elapsed: Int) {
        super.onJoinRoomSuccess(room, uid, elapsed)
        // The two nullable strings are compared, so when both are null the callback is still
        // accepted.
        if(room != roomId){ //忽略非当前房间的回调
            return
        }
        // The state is set to SUCCESS before the pending watch action runs.
        voiceRoom.setJoinRoomState(JoinRoomState.SUCCESS)
        FeatureLog.i(voiceRoom.logTag, "onJoinRoom $room, room:$room, elapsed:$elapsed, cur:$roomId")
        // The pending action runs at most once, because it is cleared right after; a later join
        // success finds nothing to run.
        voiceRoom.pendingWatchRunnable?.run()
        voiceRoom.pendingWatchRunnable = null
        // The room's own uid is passed here, while joinRoomCallback gets the uid string from the
        // SDK.
        voiceRoom.voiceCallbackRef?.get()?.onJoinChannelSuccess(room, voiceRoom.uid, elapsed)
        voiceRoom.joinRoomCallback?.onJoinRoom(room, uid, elapsed)
        synchronized(voiceRoom.lock) {
            voiceRoom.pendingMediaEntities.let {
                // Only the first value yielded by pendingMediaEntities is sent; the others stay in
                // the map.
                if (it.isNotEmpty()) {
                        voiceRoom.startSendMediaExtraInfo(it.values.first())
                }
            }
        }
        voiceRoom.multiVideoWatcher?.onJoinRoomSuccess(room)

    }

    /**
     * Nothing is done beyond the interface default; join state is not changed here.
     */
    override fun onLeaveRoom(status: Int?) {
        super.onLeaveRoom(status)
    }

    override fun onError(error: Int) {
        super.onError(error)
        MLog.error(voiceRoom.logTag, "onError error:$error")
        // Any error code marks the join as FAIL and calls onJoinFail on every voice callback with
        // an empty message.
        voiceRoom.setJoinRoomState(JoinRoomState.FAIL)
        voiceRoom.voiceCallbacks.forEach { service ->
            service.onJoinFail(error, "")
        }
    }
}
