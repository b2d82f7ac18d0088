/*
 * Turns Thunder SDK listener events into IThunderEventCallback calls and converts SDK types into
 * app beans along the way. Many handlers run the base implementation first and then forward.
 * Others only log, or only run the base implementation. Local and remote video stats are written
 * field by field onto InnerMediaService.localVideoStatus and remoteVideoStats, and that shared
 * state is what the callback receives. Remote video arrives at the callback as stream-ready lists
 * from StreamInfoFactory, both when a video resumes and when transcoding parameters arrive. Auth
 * failures are logged and, in debuggable builds, shown as a toast.
 */
package com.yy.voice.yyvoicemanager.yyvoicesdk

import com.thunder.livesdk.ThunderEventHandler.AudioVolumeInfo
import com.thunder.livesdk.ThunderEventHandler.LocalVideoStats
import com.thunder.livesdk.ThunderEventHandler.RemoteVideoStats
import com.thunder.livesdk.ThunderEventHandler.RoomStats
import com.thunder.livesdk.ThunderRtcVideoTransParam
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.utils.SettingFlagBaseKeys
import com.yy.base.utils.ToastUtils
import com.yy.hiyo.voice.base.mediav1.bean.VolumeInfo
import com.yy.hiyo.voice.base.mediav1.callback.IThunderEventCallback
import com.yy.voice.mediav1impl.room.StreamInfoFactory
import com.yy.yylite.commonbase.hiido.HiidoStatis
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener

/**
 * Forwards Thunder SDK events to an [IThunderEventCallback].
 */
class ThunderEventForwarder(private val callback: IThunderEventCallback) : AbscThunderEventListener(){

    /**
     * uid may be null and is passed on unchanged, unlike in onVideoSizeChanged.
     */
    override fun onRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int) {
        super.onRemoteVideoPlay(uid, width, height, elapsed)
        callback.onThunderVideoPlay(uid, width, height, elapsed)
    }

    /**
     * Skips super. When stop is true, a stop is forwarded even for a null uid. When stop is false,
     * a null uid drops the event, and any other uid is reported ready with exactly one video
     * stream info.
     */
    override fun onRemoteVideoStopped(uid: String?, stop: Boolean) {
        MLog.info("InnerMediaService", "onRemoteVideoStopped uid:$uid, stop:$stop")
        if (stop) {
            callback.onThunderVideoStopped(uid)
        }
        else if (uid != null) {
            // a resumed remote video is reported as a ready stream
            callback.onThunderStreamReady(uid, listOf(StreamInfoFactory.createVideoStreamInfo(uid)))
        }
    }

    override fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {
        super.onVideoSizeChanged(uid, width, height, rotation)
        // A null uid is sent as an empty string, so the callback never gets null from this
        // handler.
        callback.onThunderVideoSizeChanged(uid ?: "", width, height, rotation)
    }

    /**
     * Only the base implementation runs, and remote audio stop events are not passed to the
     * callback.
     */
    override fun onRemoteAudioStopped(uid: String?, stop: Boolean) {
        super.onRemoteAudioStopped(uid, stop)
    }

    /**
     * The PCM array reference and its size are handed over as received, with no checks on null or
     * length.
     */
    override fun onAudioRenderPcmData(data: ByteArray?, dataSize: Int, duration: Long, sampleRate: Int, channel: Int) {
        super.onAudioRenderPcmData(data, dataSize, duration, sampleRate, channel)
        callback.onAudioRenderPcmData(data, dataSize, duration, sampleRate, channel)
    }

    override fun onAudioPlayData(data: ByteArray?, cpt: Long, pts: Long, uid: String?, duration: Long) {
        super.onAudioPlayData(data, cpt, pts, uid, duration)
        callback.onAudioPlayData(data, cpt, pts, uid, duration)
    }

    /**
     * A null speakers array drops the whole event, totalVolume included. An empty array still
     * forwards an empty list. Each AudioVolumeInfo maps in order to a VolumeInfo of uid, volume
     * and pts, so three speakers give a three-element list.
     */
    override fun onPlayVolumeIndication(speakers: Array<AudioVolumeInfo>?, totalVolume: Int) {
        super.onPlayVolumeIndication(speakers, totalVolume)
        speakers?.let{
            val infos = it.map { item -> VolumeInfo(item.uid, item.volume, item.pts) }
            callback.onPlayVolumeIndication(infos, totalVolume)
        }
    }

    override fun onCaptureVolumeIndication(totalVolume: Int, cpt: Int, micVolume: Int) {
        super.onCaptureVolumeIndication(totalVolume, cpt, micVolume)
        callback.onCaptureVolumeIndication(totalVolume, cpt, micVolume)
    }

    override fun onAudioCapturePcmData(data: ByteArray?, dataSize: Int, sampleRate: Int, channel: Int) {
        super.onAudioCapturePcmData(data, dataSize, sampleRate, channel)
        callback.onAudioCapturePcmData(data, dataSize, sampleRate, channel)
    }

    override fun onRecvUserAppMsgData(data: ByteArray?, uid: String?) {
        super.onRecvUserAppMsgData(data, uid)
        callback.onRecvUserAppMsgData(data, uid)
    }

    override fun onSendAppMsgDataFailedStatus(status: Int) {
        super.onSendAppMsgDataFailedStatus(status)
        callback.onSendAppMsgDataFailedStatus(status)
    }

    /**
     * Skips super and leaves times out of the log, but forwards times unchanged.
     */
    override fun onError(times: Int) {
        MLog.info("InnerMediaService", "YY Voice onError")
        callback.onError(times)

    }

    override fun onJoinRoomSuccess(room: String?, uid: String?, elapsed: Int) {
        super.onJoinRoomSuccess(room, uid, elapsed)
        callback.onJoinRoomSuccess(room, uid, elapsed)
    }

    /**
     * Only the temp field of the stats is forwarded; a null RoomStats forwards null rather than
     * skipping the call.
     */
    override fun onLeaveRoom(stats: RoomStats?) {
        super.onLeaveRoom(stats)
        callback.onLeaveRoom(stats?.temp)
    }

    /**
     * A null stats skips both the update and the callback. Otherwise fifteen fields are copied
     * onto the shared localVideoStatus, and that object is what the callback gets. A listener that
     * keeps the reference sees later reports' values.
     */
    override fun onLocalVideoStats(stats: LocalVideoStats?) {
        super.onLocalVideoStats(stats)
        stats?.let {
            InnerMediaService.localVideoStatus.sentBitrate = it.sentBitrate
            InnerMediaService.localVideoStatus.sentFrameRate = it.sentFrameRate
            InnerMediaService.localVideoStatus.renderOutputFrameRate = it.renderOutputFrameRate
            InnerMediaService.localVideoStatus.targetBitRate = it.targetBitRate
            InnerMediaService.localVideoStatus.targetFrameRate = it.targetFrameRate
            InnerMediaService.localVideoStatus.qualityAdaptIndication = it.qualityAdaptIndication
            InnerMediaService.localVideoStatus.encoderOutputFrameRate = it.encoderOutputFrameRate
            InnerMediaService.localVideoStatus.encodedBitrate = it.encodedBitrate
            InnerMediaService.localVideoStatus.encodedFrameWidth = it.encodedFrameWidth
            InnerMediaService.localVideoStatus.encodedFrameHeight = it.encodedFrameHeight
            InnerMediaService.localVideoStatus.encodedFrameCount = it.encodedFrameCount
            InnerMediaService.localVideoStatus.configBitRate = it.configBitRate
            InnerMediaService.localVideoStatus.configFrameRate = it.configFrameRate
            InnerMediaService.localVideoStatus.configWidth = it.configWidth
            InnerMediaService.localVideoStatus.configHeight = it.configHeight

            callback.onLocalVideoStats(InnerMediaService.localVideoStatus)
        }
    }

    /**
     * Logs a subset of the stats first, then copies twelve fields onto the shared remoteVideoStats
     * and forwards it with uid. One object serves every uid, so the callback must read it before a
     * report for another user replaces its values. A null stats does nothing beyond super.
     */
    override fun onRemoteVideoStatsOfUid(uid: String?, stats: RemoteVideoStats?) {
        super.onRemoteVideoStatsOfUid(uid, stats)
        if (stats != null) {
            MLog.info("InnerMediaService", "onRemoteVideoStatsOfUid uid:$uid, width:${stats.width}, height:${stats.height}, " + "receivedBitrate:${stats.receivedBitrate}, decoderOutputFrameRate:${stats.decoderOutputFrameRate}, rendererOutputFrameRate:${stats.rendererOutputFrameRate}, packetLossRate:${stats.packetLossRate}, rxStreamType:${stats.rxStreamType}, " + "totalFrozenTime:${stats.totalFrozenTime}, frozenRate:${stats.frozenRate}")
        }
        stats?.let {
            InnerMediaService.remoteVideoStats.delay = it.delay
            InnerMediaService.remoteVideoStats.codecType = it.codecType
            InnerMediaService.remoteVideoStats.decodedType = it.decodedType
            InnerMediaService.remoteVideoStats.decoderOutputFrameRate = it.decoderOutputFrameRate
            InnerMediaService.remoteVideoStats.frozenRate = it.frozenRate
            InnerMediaService.remoteVideoStats.height = it.height
            InnerMediaService.remoteVideoStats.width = it.width
            InnerMediaService.remoteVideoStats.packetLossRate = it.packetLossRate
            InnerMediaService.remoteVideoStats.receivedBitrate = it.receivedBitrate
            InnerMediaService.remoteVideoStats.rendererOutputFrameRate = it.rendererOutputFrameRate
            InnerMediaService.remoteVideoStats.rxStreamType = it.rxStreamType
            InnerMediaService.remoteVideoStats.totalFrozenTime = it.totalFrozenTime
            callback.onRemoteVideoStatsOfUid(uid, InnerMediaService.remoteVideoStats)
        }
    }

        /**
         * This and the handlers through onConnectionStatus skip super. Only
         * onFirstLocalVideoFrameSent and onPublishStreamToCDNStatus among them forward to the
         * callback; the rest only log.
         */
        override fun onUserBanned(status: Boolean) {
            MLog.info("InnerMediaService", "onUserBanned,[status]:$status")
        }

        override fun onTokenWillExpire(token: ByteArray?) {
            // Interpolating a ByteArray prints its type and identity hash, not the token bytes.
            MLog.info("InnerMediaService", "onTokenWillExpire,[token]:$token")
        }

        override fun onNetworkTypeChanged(type: Int) {
            MLog.info("InnerMediaService", "onNetworkTypeChanged,[type]:$type")
        }

        override fun onFirstLocalAudioFrameSent(elapsed: Int) {
            MLog.info("InnerMediaService", "onFirstLocalAudioFrameSent,[elapsed]:$elapsed")
        }

        override fun onUserJoined(uid: String?, elapsed: Int) {
            MLog.info("InnerMediaService", "onUserJoined,[uid:$uid, elapsed:$elapsed]:")
        }

        override fun onFirstLocalVideoFrameSent(elapsed: Int) {
            MLog.info("InnerMediaService", "onFirstLocalVideoFrameSent,[elapsed]:$elapsed")
            callback.onFirstLocalVideoFrameSent(elapsed)
        }

        override fun onUserOffline(uid: String?, reason: Int) {
            MLog.info("InnerMediaService", "onUserOffline,[uid:$uid, reason:$reason]:")
        }

        override fun onNetworkQuality(uid: String?, txQuality: Int, rxQuality: Int) {
            MLog.info("InnerMediaService", "onNetworkQuality,[uid:$uid, txQuality:$txQuality, rxQuality:$rxQuality]:")
        }

        /**
         * The url and errorCode are forwarded as received, whether the status is a success or a
         * failure.
         */
        override fun onPublishStreamToCDNStatus(url: String?, errorCode: Int) {
            MLog.info("InnerMediaService", "onPublishStreamToCDNStatus,[url:$url, errorCode:$errorCode]:")
            callback.onPublishStreamToCDNStatus(url, errorCode)
        }

    /**
     * Unlike its neighbours, this one runs super before forwarding the spectrum bytes.
     */
    override fun onAudioPlaySpectrumData(data: ByteArray?) {
        super.onAudioPlaySpectrumData(data)
        callback.onAudioPlaySpectrumData(data)
    }

        override fun onConnectionStatus(status: Int) {
            MLog.info("InnerMediaService", "onConnectionStatus,[status]:$status")
        }

        /**
         * Code 0 is silent. Any other code logs an error and, only in debuggable builds, shows a
         * toast. isPublish appears only in the log.
         */
        override fun onBizAuthResult(isPublish: Boolean, code: Int) {
            if (code != 0) {
                MLog.error("InnerMediaService", "onBizAuthResult,[var1:$isPublish, code:$code]:")
                if (RuntimeContext.sIsDebuggable) {
                    ToastUtils.showToast(RuntimeContext.sApplicationContext, "业务后端鉴权失败！", 0)
                }
            }
        }

        /**
         * When the metric switch is on, every result, success included, is reported under
         * "mediaauth" with the code as a string. Only non-zero codes then log an error and, in
         * debuggable builds, show a toast.
         */
        override fun onSdkAuthResult(code: Int) {
            if (SettingFlagBaseKeys.isNormalMetricSwitchOn()) {
                HiidoStatis.reportAppMonitorReturnCode("mediaauth", 0L, code.toString())
            }
            if (code != 0) {
                MLog.error("InnerMediaService", "onSdkAuthResult,[code:$code: sdk 鉴权失败！！")
                if (RuntimeContext.sIsDebuggable) {
                    ToastUtils.showToast(RuntimeContext.sApplicationContext, "sdk 鉴权失败！", 0)
                }
            }
        }

        /**
         * A non-null uid with at least one param yields one trans stream info per param, built
         * from its rtcVideoTransId, width and height. Two params, for example, give a two-element
         * ready list for that uid. A null uid, or null or empty params, forwards nothing.
         */
        override fun onRemoteVideoTransId(roomId: String?, uid: String?, videoTransParams: ArrayList<ThunderRtcVideoTransParam>?) {
            super.onRemoteVideoTransId(roomId, uid, videoTransParams)
            MLog.debug("InnerMediaService", "onRemoteVideoTransId,[roomId:" + roomId + ": uid " + uid)
            videoTransParams?.let {
                if (it.isNotEmpty()) {
                    uid?.let {id ->
                        callback.onThunderStreamReady(id, it.map{  param ->
                            StreamInfoFactory.createTransVideoStreamInfo(id, param.rtcVideoTransId, param.width, param.height)
                        })
                    }

                }
            }
            // Each param is logged whether or not anything was forwarded above.
            videoTransParams?.let { params ->
                for (param in params) {
                    MLog.debug("InnerMediaService", "ThunderRtcVideoTransParam $param")
                }
            }
        }

}
