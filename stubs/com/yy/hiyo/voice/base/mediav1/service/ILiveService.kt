// Stand-in for the voice-base module's live service: the live SDK's room service with its video and audio services.
package com.yy.hiyo.voice.base.mediav1.service

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.thunder.livesdk.IThunderMediaExtraInfoCallback
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.ILivePublishQualityListener
import tv.athena.live.api.channel.IChannelService
import tv.athena.live.api.videoarea.VideoPositionWrapper
import tv.athena.live.api.wath.AudienceCDNStatus
import tv.athena.live.api.wath.AudienceLineStreamInfoListener
import tv.athena.live.api.wath.bean.LineStreamInfo
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.player.AbsMediaPlayerEventHandler
import java.nio.ByteBuffer

interface ILiveService {
    val videoLiveService: IVideoLiveService
    val audioLiveService: IAudioLiveService

    fun joinRoom(
        uid: Long, token: String?, sid: String, testExpiredTs: String?, languageId: String?,
        roomCategory: String?, jsonParam: String?, callback: IDataCallback<IChannelService.EnterChannelResult>?
    )
    fun leaveRoom(uid: Long, cid: String)
    fun stopLive()
    fun registerAbsThunderEventListener(listener: AbscThunderEventListener)
    fun unRegisterAbsThunderEventListener(listener: AbscThunderEventListener)
    fun setParameters(params: String)
    fun setRoomMode(mode: Int)
    fun setSceneId(sceneId: Long)
    fun sendUserAppMsgData(data: ByteArray)
    fun sendMediaExtraInfo(data: ByteBuffer, dataLen: Int)
    fun setMediaExtraInfoCallback(callback: IThunderMediaExtraInfoCallback?)
}

interface IVideoLiveService {
    /** The last CDN status the SDK reported, null before any. */
    val audienceCDNStatus: AudienceCDNStatus?

    fun setAudienceLineStreamInfoListener(listener: (AudienceLineStreamInfoListener) -> Unit)
    fun registerBroadcastByStreamRoomId(streamRoomId: String, info: String?, callback: IDataCallback<Int>?)
    fun queryRoomStatus(streamRoomId: String?, callback: IDataCallback<Int>?)
    fun startPlay(line: LineStreamInfo, view: ViewGroup, handler: AbsMediaPlayerEventHandler?, playType: String?)
    fun startPreload(line: LineStreamInfo)
    fun preloadLive()
    fun stopPreload()
    fun bindLiveView(view: ViewGroup?, role: String?)
    fun setWatchLiveConfig(autoSwitchCodeRate: Boolean, subscribe: Boolean, switchCodeRate: Boolean, mutateAudio: Boolean)
    fun setDashLiveMode(mode: Int)
    fun setRtcDefaultTransIdInAuto(transId: Int)
    fun setSubscribeVideoTransId(uid: String, transId: Int)
    fun setSubscribeUid(uid: Long?)
    /** Returns 0 when the call is accepted. */
    fun subscribeChannelVideo(view: View, uid: String, channel: String, subscribeGroup: Boolean): Int
    fun isVideoSubscribed(uid: String): Boolean
    fun unsubscribeRemoteVideo(sid: String, remoteUid: String)
    fun setRemoteMute(uid: Long, channel: String, mute: Boolean)
    fun setRemoteVideoQuality(sid: String, remoteUid: String, quality: Int)
    fun setRemoteViewVisible(visible: Boolean, view: ViewGroup?)
    fun setVideoPositions(positions: List<VideoPositionWrapper>, bgPosition: VideoPositionWrapper?, bgBitmap: Bitmap?, view: ViewGroup?)
    fun stopAllRemoteVideoStreams(stop: Boolean)
    fun observeLivePublishQuality(observe: Boolean, listener: ILivePublishQualityListener?)
    fun setRecordModePicture(picture: Boolean)
    fun setVideoEncoderConfig(config: ThunderVideoEncoderConfiguration)
    fun setVideoProfile(profile: Int)
    fun setVideoFps(fps: Int)
    fun setLocalVideoCanvas(canvas: ThunderVideoCanvas)
    fun setLocalCanvasScaleMode(mode: Int)
    fun setCustomVideoCamera(activity: Activity)
    fun switchFrontCamera(front: Boolean)
    fun startVideoPreview(cid: String, view: View)
    fun stopVideoPreview()
    /** Returns 0 when the call is accepted. */
    fun stopLocalVideoStream(stop: Boolean): Int
}

interface IAudioLiveService {
    /** The mic list the SDK holds. */
    val micInfos: List<*>?

    /** Return 0 when the call is accepted. */
    fun stopLocalAudioStream(stop: Boolean): Int
    fun addSubscribe(channel: String, uid: String): Int
    fun removeSubscribe(channel: String, uid: String): Int
    fun setAudioSourceType(type: Int)
    fun setMicVolume(volume: Int)
    fun stopRemoteAudioStream(uid: String, stop: Boolean)
    fun stopAllRemoteAudioStreams(stop: Boolean)
}
