// Stand-in for the app's voice-base IWatcherCallback: what one stream watcher reports to its manager.
package com.yy.hiyo.voice.base.mediav1.callback;

import com.yy.hiyo.voice.base.mediav1.bean.StateContainer;
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo;
import com.yy.hiyo.voice.base.mediav1.bean.VolumeInfo;
import com.yy.hiyo.voice.base.mediav1.protocal.WatchState;

import java.nio.ByteBuffer;
import java.util.List;

public interface IWatcherCallback {
    void onVideoPlay(StreamInfo stream, int width, int height, int elapsed);

    void onVideoSizeChanged(StreamInfo stream, int width, int height, int rotation);

    void onVideoStopped(StreamInfo stream);

    void onAudioPlayData(long uid, byte[] data, long pts, long duration, long cpt);

    void onAudioPlaySpectrumData(byte[] bands);

    void onAudioRenderPcmData(byte[] data, int dataSize, long duration, int sampleRate, int channel);

    void onAudioVolumeIndication(List<VolumeInfo> speakers, int totalVolume);

    void onRecvMediaExtraInfo(String uid, ByteBuffer data, int dataLen);

    void onWatchStateChange(StateContainer state, WatchState reason, String msg);
}
