// Stand-in for the app's voice-base SimpleWatcherCallback: an empty watcher and quality callback to extend.
package com.yy.hiyo.voice.base.mediav1.callback;

import com.yy.hiyo.voice.base.mediav1.bean.StateContainer;
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo;
import com.yy.hiyo.voice.base.mediav1.bean.VolumeInfo;
import com.yy.hiyo.voice.base.mediav1.protocal.WatchState;

import java.nio.ByteBuffer;
import java.util.List;

public abstract class SimpleWatcherCallback implements IWatcherCallback, ILiveQualityCallback {
    @Override
    public void onVideoPlay(StreamInfo stream, int width, int height, int elapsed) {}

    @Override
    public void onVideoSizeChanged(StreamInfo stream, int width, int height, int rotation) {}

    @Override
    public void onVideoStopped(StreamInfo stream) {}

    @Override
    public void onAudioPlayData(long uid, byte[] data, long pts, long duration, long cpt) {}

    @Override
    public void onAudioPlaySpectrumData(byte[] bands) {}

    @Override
    public void onAudioRenderPcmData(byte[] data, int dataSize, long duration, int sampleRate, int channel) {}

    @Override
    public void onAudioVolumeIndication(List<VolumeInfo> speakers, int totalVolume) {}

    @Override
    public void onRecvMediaExtraInfo(String uid, ByteBuffer data, int dataLen) {}

    @Override
    public void onWatchStateChange(StateContainer state, WatchState reason, String msg) {}

    @Override
    public void onJank(int reason) {}
}
