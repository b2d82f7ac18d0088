// Stand-in for the live SDK's RTC event listener: every event the project overrides, each empty by default.
package tv.athena.live.basesdk.thunderblotwrapper

import com.thunder.livesdk.ThunderEventHandler.AudioVolumeInfo
import com.thunder.livesdk.ThunderEventHandler.LocalVideoStats
import com.thunder.livesdk.ThunderEventHandler.RemoteVideoStats
import com.thunder.livesdk.ThunderEventHandler.RoomStats
import com.thunder.livesdk.ThunderRtcVideoTransParam

/**
 * Declares overridable callbacks for RTC room, media, audio, video, network and authentication
 * events; every method has an empty body, so a subclass overrides only the events it handles and
 * the rest do nothing.
 */
abstract class AbscThunderEventListener {
    open fun onJoinRoomSuccess(room: String?, uid: String?, elapsed: Int) {}
    open fun onLeaveRoom(stats: RoomStats?) {}
    open fun onError(times: Int) {}
    open fun onRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int) {}
    open fun onRemoteVideoStopped(uid: String?, stop: Boolean) {}
    open fun onRemoteAudioStopped(uid: String?, stop: Boolean) {}
    open fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {}
    open fun onRemoteVideoTransId(roomId: String?, uid: String?, videoTransParams: ArrayList<ThunderRtcVideoTransParam>?) {}
    open fun onPlayVolumeIndication(speakers: Array<AudioVolumeInfo>?, totalVolume: Int) {}
    open fun onCaptureVolumeIndication(totalVolume: Int, cpt: Int, micVolume: Int) {}
    open fun onAudioRenderPcmData(data: ByteArray?, dataSize: Int, duration: Long, sampleRate: Int, channel: Int) {}
    open fun onAudioCapturePcmData(data: ByteArray?, dataSize: Int, sampleRate: Int, channel: Int) {}
    open fun onAudioPlayData(data: ByteArray?, cpt: Long, pts: Long, uid: String?, duration: Long) {}
    open fun onAudioPlaySpectrumData(data: ByteArray?) {}
    open fun onRecvUserAppMsgData(data: ByteArray?, uid: String?) {}
    open fun onSendAppMsgDataFailedStatus(status: Int) {}
    open fun onLocalVideoStats(stats: LocalVideoStats?) {}
    open fun onRemoteVideoStatsOfUid(uid: String?, stats: RemoteVideoStats?) {}
    open fun onStartPreview() {}
    open fun onFirstLocalVideoFrameSent(elapsed: Int) {}
    open fun onPublishStreamToCDNStatus(url: String?, errorCode: Int) {}
    open fun onUserBanned(status: Boolean) {}
    open fun onTokenWillExpire(token: ByteArray?) {}
    open fun onNetworkTypeChanged(type: Int) {}
    open fun onFirstLocalAudioFrameSent(elapsed: Int) {}
    open fun onUserJoined(uid: String?, elapsed: Int) {}
    open fun onUserOffline(uid: String?, reason: Int) {}
    open fun onNetworkQuality(uid: String?, txQuality: Int, rxQuality: Int) {}
    open fun onConnectionStatus(status: Int) {}
    open fun onBizAuthResult(isPublish: Boolean, code: Int) {}
    open fun onSdkAuthResult(code: Int) {}
}
