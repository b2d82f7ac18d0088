// Stand-in for the app's voice-base IThunderEventCallback: the RTC SDK events a room part listens for; each is optional.
package com.yy.hiyo.voice.base.mediav1.callback;

import com.yy.hiyo.voice.base.bean.LocalVideoStatus;
import com.yy.hiyo.voice.base.bean.RemoteVideoStats;
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo;
import com.yy.hiyo.voice.base.mediav1.bean.VolumeInfo;

import java.util.List;

public interface IThunderEventCallback {
    default void onThunderStreamReady(String uid, List<StreamInfo> streams) {}

    default void onThunderVideoPlay(String uid, int width, int height, int elapsed) {}

    default void onThunderVideoStopped(String uid) {}

    default void onThunderVideoSizeChanged(String uid, int width, int height, int rotation) {}

    default void onAudioPlayData(byte[] data, long cpt, long pts, String uid, long duration) {}

    default void onAudioPlaySpectrumData(byte[] data) {}

    default void onAudioRenderPcmData(byte[] data, int dataSize, long duration, int sampleRate, int channel) {}

    default void onPlayVolumeIndication(List<VolumeInfo> speakers, int totalVolume) {}

    default void onCaptureVolumeIndication(int totalVolume, int cpt, int micVolume) {}

    default void onAudioCapturePcmData(byte[] data, int dataSize, int sampleRate, int channel) {}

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
