// Stand-in for the live SDK's live service (ILiveService with its video and audio services): records every call and fires SDK events on demand.
package com.yy.hiyo.voice.base.mediav1.service

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.thunder.livesdk.IThunderMediaExtraInfoCallback
import com.thunder.livesdk.ThunderEventHandler.AudioVolumeInfo
import com.thunder.livesdk.ThunderEventHandler.LocalVideoStats
import com.thunder.livesdk.ThunderEventHandler.RemoteVideoStats
import com.thunder.livesdk.ThunderEventHandler.RoomStats
import com.thunder.livesdk.ThunderRtcVideoTransParam
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.ILivePublishQualityListener
import tv.athena.live.api.broadcast.bean.LivePublishQuality
import tv.athena.live.api.broadcast.bean.LivePublishQualityV2
import tv.athena.live.api.channel.IChannelService
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.AudienceLineStreamInfoListener
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.player.AbsMediaPlayerEventHandler
import tv.athena.live.player.IAthLiveMediaPlayer
import tv.athena.live.player.bean.ATHMixLayoutVideoInfo
import java.nio.ByteBuffer
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Records each call as "method(arg, ...)" in [calls] (player calls as "player.method(...)") and keeps the
 * arguments of the last call of each method in [lastArgs]. Events reach the project only through the fire
 * methods, on the caller's thread; results are what a call plainly implies (0 for an accepted call).
 */
class LiveServiceStandIn : ILiveService {
    val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val lastArgs: MutableMap<String, List<Any?>> = ConcurrentHashMap()
    val listeners = CopyOnWriteArrayList<AbscThunderEventListener>()
    val players = CopyOnWriteArrayList<Player>()
    private val joinCallbacks = ConcurrentHashMap<String, IDataCallback<IChannelService.EnterChannelResult>>()
    private val subscribedVideo: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private var mediaExtraInfoCallback: IThunderMediaExtraInfoCallback? = null
    private var lineStreamListener: AudienceLineStreamInfoListener? = null
    private var publishQualityListener: ILivePublishQualityListener? = null
    @Volatile
    private var cdnStatus: AudienceCDNStatus? = null
    /** What subscribeChannelVideo returns: 0 subscribes, any other code is the SDK's failure. */
    @Volatile
    var subscribeChannelVideoResult = 0

    init {
        instances.add(this)
    }

    fun called(method: String): Boolean = calls.any { it.startsWith("$method(") }

    private fun rec(method: String, vararg args: Any?) {
        lastArgs[method] = args.toList()
        calls.add(args.joinToString(", ", "$method(", ")") { if (it is ByteArray) "bytes[${it.size}]" else if (it is Array<*>) it.contentToString() else "$it" })
    }

    override fun joinRoom(
        uid: Long, token: String?, sid: String, testExpiredTs: String?, languageId: String?,
        roomCategory: String?, jsonParam: String?, callback: IDataCallback<IChannelService.EnterChannelResult>?
    ) {
        rec("joinRoom", uid, token, sid, testExpiredTs, languageId, roomCategory, jsonParam, callback)
        if (callback != null) joinCallbacks[sid] = callback
    }

    override fun leaveRoom(uid: Long, cid: String) = rec("leaveRoom", uid, cid)
    override fun stopLive() = rec("stopLive")
    override fun registerAbsThunderEventListener(listener: AbscThunderEventListener) {
        rec("registerAbsThunderEventListener", listener)
        listeners.addIfAbsent(listener)
    }

    override fun unRegisterAbsThunderEventListener(listener: AbscThunderEventListener) {
        rec("unRegisterAbsThunderEventListener", listener)
        listeners.remove(listener)
    }

    override fun setParameters(params: String) = rec("setParameters", params)
    override fun setRoomMode(mode: Int) = rec("setRoomMode", mode)
    override fun setSceneId(sceneId: Long) = rec("setSceneId", sceneId)
    override fun sendUserAppMsgData(data: ByteArray) = rec("sendUserAppMsgData", data)
    override fun sendMediaExtraInfo(data: ByteBuffer, dataLen: Int) = rec("sendMediaExtraInfo", data, dataLen)
    override fun setMediaExtraInfoCallback(callback: IThunderMediaExtraInfoCallback?) {
        rec("setMediaExtraInfoCallback", callback)
        mediaExtraInfoCallback = callback
    }

    override val videoLiveService: IVideoLiveService = object : IVideoLiveService {
        override val audienceCDNStatus get() = cdnStatus
        override fun setAudienceLineStreamInfoListener(listener: (AudienceLineStreamInfoListener) -> Unit) {
            rec("setAudienceLineStreamInfoListener", listener)
            lineStreamListener = AudienceLineStreamInfoListener().also(listener)
        }

        override fun registerBroadcastByStreamRoomId(streamRoomId: String, info: String?, callback: IDataCallback<Int>?) =
            rec("registerBroadcastByStreamRoomId", streamRoomId, info, callback)
        override fun queryRoomStatus(streamRoomId: String?, callback: IDataCallback<Int>?) = rec("queryRoomStatus", streamRoomId, callback)
        override fun startPlay(line: LineStreamInfo, view: ViewGroup, handler: AbsMediaPlayerEventHandler?, playType: String?) {
            rec("startPlay", line, view, handler, playType)
            players.add(Player(line, view, handler, playType))
        }

        override fun startPreload(line: LineStreamInfo) = rec("startPreload", line)
        override fun preloadLive() = rec("preloadLive")
        override fun stopPreload() = rec("stopPreload")
        override fun bindLiveView(view: ViewGroup?, role: String?) = rec("bindLiveView", view, role)
        override fun setWatchLiveConfig(autoSwitchCodeRate: Boolean, subscribe: Boolean, switchCodeRate: Boolean, mutateAudio: Boolean) =
            rec("setWatchLiveConfig", autoSwitchCodeRate, subscribe, switchCodeRate, mutateAudio)
        override fun setDashLiveMode(mode: Int) = rec("setDashLiveMode", mode)
        override fun setRtcDefaultTransIdInAuto(transId: Int) = rec("setRtcDefaultTransIdInAuto", transId)
        override fun setSubscribeVideoTransId(uid: String, transId: Int) = rec("setSubscribeVideoTransId", uid, transId)
        override fun setSubscribeUid(uid: Long?) = rec("setSubscribeUid", uid)
        override fun subscribeChannelVideo(view: View, uid: String, channel: String, subscribeGroup: Boolean): Int {
            rec("subscribeChannelVideo", view, uid, channel, subscribeGroup)
            if (subscribeChannelVideoResult == 0) subscribedVideo.add(uid)
            return subscribeChannelVideoResult
        }

        override fun isVideoSubscribed(uid: String): Boolean {
            rec("isVideoSubscribed", uid)
            return subscribedVideo.contains(uid)
        }

        override fun unsubscribeRemoteVideo(sid: String, remoteUid: String) {
            rec("unsubscribeRemoteVideo", sid, remoteUid)
            subscribedVideo.remove(remoteUid)
        }

        override fun setRemoteMute(uid: Long, channel: String, mute: Boolean) = rec("setRemoteMute", uid, channel, mute)
        override fun setRemoteVideoQuality(sid: String, remoteUid: String, quality: Int) = rec("setRemoteVideoQuality", sid, remoteUid, quality)
        override fun setRemoteViewVisible(visible: Boolean, view: ViewGroup?) = rec("setRemoteViewVisible", visible, view)
        override fun setVideoPositions(positions: List<VideoPositionWrapper>, bgPosition: VideoPositionWrapper?, bgBitmap: Bitmap?, view: ViewGroup?) =
            rec("setVideoPositions", positions, bgPosition, bgBitmap, view)
        override fun stopAllRemoteVideoStreams(stop: Boolean) = rec("stopAllRemoteVideoStreams", stop)
        override fun observeLivePublishQuality(observe: Boolean, listener: ILivePublishQualityListener?) {
            rec("observeLivePublishQuality", observe, listener)
            publishQualityListener = if (observe) listener else null
        }

        override fun setRecordModePicture(picture: Boolean) = rec("setRecordModePicture", picture)
        override fun setVideoEncoderConfig(config: ThunderVideoEncoderConfiguration) = rec("setVideoEncoderConfig", config)
        override fun setVideoProfile(profile: Int) = rec("setVideoProfile", profile)
        override fun setVideoFps(fps: Int) = rec("setVideoFps", fps)
        override fun setLocalVideoCanvas(canvas: ThunderVideoCanvas) = rec("setLocalVideoCanvas", canvas)
        override fun setLocalCanvasScaleMode(mode: Int) = rec("setLocalCanvasScaleMode", mode)
        override fun setCustomVideoCamera(activity: Activity) = rec("setCustomVideoCamera", activity)
        override fun switchFrontCamera(front: Boolean) = rec("switchFrontCamera", front)
        override fun startVideoPreview(cid: String, view: View) = rec("startVideoPreview", cid, view)
        override fun stopVideoPreview() = rec("stopVideoPreview")
        override fun stopLocalVideoStream(stop: Boolean): Int {
            rec("stopLocalVideoStream", stop)
            return 0
        }
    }

    override val audioLiveService: IAudioLiveService = object : IAudioLiveService {
        override val micInfos: MutableList<Any> = CopyOnWriteArrayList()
        override fun stopLocalAudioStream(stop: Boolean): Int {
            rec("stopLocalAudioStream", stop)
            return 0
        }

        override fun addSubscribe(channel: String, uid: String): Int {
            rec("addSubscribe", channel, uid)
            return 0
        }

        override fun removeSubscribe(channel: String, uid: String): Int {
            rec("removeSubscribe", channel, uid)
            return 0
        }

        override fun setAudioSourceType(type: Int) = rec("setAudioSourceType", type)
        override fun setMicVolume(volume: Int) = rec("setMicVolume", volume)
        override fun stopRemoteAudioStream(uid: String, stop: Boolean) = rec("stopRemoteAudioStream", uid, stop)
        override fun stopAllRemoteAudioStreams(stop: Boolean) = rec("stopAllRemoteAudioStreams", stop)
    }

    /** A CDN player started by [IVideoLiveService.startPlay]. */
    inner class Player(
        val line: LineStreamInfo, val view: ViewGroup, val handler: AbsMediaPlayerEventHandler?, val playType: String?
    ) : IAthLiveMediaPlayer {
        override fun enableMediaExtraInfoCallBack(enable: Boolean) = rec("player.enableMediaExtraInfoCallBack", enable)
        override fun setAudioStreamsVolume(volume: Int) = rec("player.setAudioStreamsVolume", volume)
        override fun toString() = "Player($line, $playType)"
    }

    // Events of the registered listeners (AbscThunderEventListener).
    fun fireThunderEvent(event: (AbscThunderEventListener) -> Unit) = listeners.forEach(event)

    /** Join success to the listeners, then to the IDataCallback of the join of [room]. */
    fun fireJoinSuccess(room: String, uid: String?, elapsed: Int = 0) {
        fireThunderEvent { it.onJoinRoomSuccess(room, uid, elapsed) }
        joinCallbacks.remove(room)?.onDataLoaded(IChannelService.EnterChannelResult())
    }

    fun fireJoinFail(room: String, code: Int, desc: String) = joinCallbacks.remove(room)?.onDataNotAvailable(code, desc)
    fun fireLeave(stats: RoomStats? = null) = fireThunderEvent { it.onLeaveRoom(stats) }
    fun fireError(code: Int) = fireThunderEvent { it.onError(code) }
    fun fireRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int = 0) =
        fireThunderEvent { it.onRemoteVideoPlay(uid, width, height, elapsed) }
    fun fireRemoteVideoStopped(uid: String?, stop: Boolean) = fireThunderEvent { it.onRemoteVideoStopped(uid, stop) }
    fun fireVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int = 0) =
        fireThunderEvent { it.onVideoSizeChanged(uid, width, height, rotation) }
    fun fireRemoteVideoTransId(roomId: String?, uid: String?, params: ArrayList<ThunderRtcVideoTransParam>?) =
        fireThunderEvent { it.onRemoteVideoTransId(roomId, uid, params) }
    fun firePlayVolumeIndication(speakers: Array<AudioVolumeInfo>?, totalVolume: Int) =
        fireThunderEvent { it.onPlayVolumeIndication(speakers, totalVolume) }
    fun fireCaptureVolumeIndication(totalVolume: Int, cpt: Int, micVolume: Int) =
        fireThunderEvent { it.onCaptureVolumeIndication(totalVolume, cpt, micVolume) }
    fun fireAudioRenderPcmData(data: ByteArray?, dataSize: Int, duration: Long, sampleRate: Int, channel: Int) =
        fireThunderEvent { it.onAudioRenderPcmData(data, dataSize, duration, sampleRate, channel) }
    fun fireAudioPlaySpectrumData(data: ByteArray?) = fireThunderEvent { it.onAudioPlaySpectrumData(data) }
    fun fireRecvUserAppMsgData(data: ByteArray?, uid: String?) = fireThunderEvent { it.onRecvUserAppMsgData(data, uid) }
    fun fireLocalVideoStats(stats: LocalVideoStats?) = fireThunderEvent { it.onLocalVideoStats(stats) }
    fun fireRemoteVideoStats(uid: String?, stats: RemoteVideoStats?) = fireThunderEvent { it.onRemoteVideoStatsOfUid(uid, stats) }
    fun firePreviewStart() = fireThunderEvent { it.onStartPreview() }

    // Events of the other registered callbacks.
    fun fireRecommendLineStream(lines: List<LineStreamInfo>) = lineStreamListener?.recommendLineStream?.invoke(lines)
    fun fireAudienceCDNStatus(status: AudienceCDNStatus) {
        cdnStatus = status
        lineStreamListener?.audienceCDNStatus?.invoke(status)
    }

    fun fireRecvMediaExtraInfo(uid: String?, data: ByteBuffer, dataLen: Int = data.remaining()) =
        mediaExtraInfoCallback?.onRecvMediaExtraInfo(uid, data, dataLen)
    fun firePublishQuality(quality: LivePublishQuality) = publishQualityListener?.notifyLivePublishQuality(quality)
    fun firePublishQualityV2(quality: LivePublishQualityV2) = publishQualityListener?.notifyLivePublishQualityV2(quality)

    // Events of the last started CDN player, given to the handler passed to startPlay.
    fun firePlayerEvent(event: (AbsMediaPlayerEventHandler, IAthLiveMediaPlayer) -> Unit) {
        players.lastOrNull()?.let { player -> player.handler?.let { event(it, player) } }
    }

    fun firePlayerVideoPlay(width: Int, height: Int, elapsed: Int = 0) = firePlayerEvent { h, p -> h.onVideoPlay(p, width, height, elapsed) }
    fun firePlayerVideoSizeChanged(width: Int, height: Int) = firePlayerEvent { h, p -> h.onVideoSizeChanged(p, width, height) }
    fun firePlayerError(error: Int, param: Int = 0) = firePlayerEvent { h, p -> h.onPlayerError(p, error, param) }
    fun firePlayerStatus(status: Int, reason: Int = 0) = firePlayerEvent { h, p -> h.onPlayStatus(p, status, reason) }
    fun firePlayerMixVideoInfo(width: Int, height: Int, scaleMode: Int, infos: ArrayList<ATHMixLayoutVideoInfo>) =
        firePlayerEvent { h, p -> h.onATHRecMixVideoInfo(p, width, height, scaleMode, infos) }

    companion object {
        /** Every stand-in created, oldest first. */
        val instances: MutableList<LiveServiceStandIn> = CopyOnWriteArrayList()

        fun last(): LiveServiceStandIn = instances.last()
    }
}
