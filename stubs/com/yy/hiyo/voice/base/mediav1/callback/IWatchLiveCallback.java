// Stand-in for the app's voice-base IWatchLiveCallback: what a watched live reports to the room; each event is optional.
package com.yy.hiyo.voice.base.mediav1.callback;

import com.yy.hiyo.voice.base.bean.LocalVideoStatus;
import com.yy.hiyo.voice.base.bean.RemoteVideoStats;
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo;
import com.yy.hiyo.voice.base.mediav1.bean.StreamType;
import com.yy.hiyo.voice.base.mediav1.bean.VolumeInfo;

import java.nio.ByteBuffer;
import java.util.List;

public interface IWatchLiveCallback {
    default void onStreamReady(StreamInfo stream) {}

    default void onSourceChange(boolean isCdn) {}

    default void onRemoteVideoPlay(String uid, int width, int height, int elapsed, boolean isCdn) {}

    default void onVideoSizeChanged(String uid, int width, int height, int rotation) {}

    default void onRemoteVideoStopped(String uid, StreamType streamType) {}

    default void onAudioPlayData(byte[] data, long cpt, long pts, long uid, long duration) {}

    default void onAudioPlaySpectrumData(byte[] data) {}

    default void onAudioRenderPcmData(byte[] data, int dataSize, long duration, int sampleRate, int channel) {}

    default void onPlayVolumeIndication(List<VolumeInfo> speakers, int totalVolume) {}

    default void onCaptureVolumeIndication(int totalVolume, int cpt, int micVolume) {}

    default void onAudioCapturePcmData(byte[] data, int dataSize, int sampleRate, int channel) {}

    default void onJank(int reason) {}

    default void onRecvMediaExtraInfo(String uid, ByteBuffer data, int dataLen) {}

    default void onSendAppMsgDataFailedStatus(int status) {}

    default void onRecvUserAppMsgData(byte[] data, String uid) {}

    default void onLocalVideoStats(LocalVideoStatus stats) {}

    default void onRemoteVideoStatsOfUid(String uid, RemoteVideoStats stats) {}

    default void onPublishStreamToCDNStatus(String url, int errorCode) {}

    default void onFirstLocalVideoFrameSent(int elapsed) {}

    default void onJoinRoomSuccess(String room, String uid, int elapsed) {}

    default void onLeaveRoom(Integer status) {}

    default void onError(int error) {}
}
