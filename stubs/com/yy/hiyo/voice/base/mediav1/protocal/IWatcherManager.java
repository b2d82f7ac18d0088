// Stand-in for the app's voice-base IWatcherManager: watches a room's streams into views.
package com.yy.hiyo.voice.base.mediav1.protocal;

import android.view.ViewGroup;

import com.yy.hiyo.voice.base.bean.event.OnNoMatchCodeRateCallback;
import com.yy.hiyo.voice.base.mediav1.bean.From;
import com.yy.hiyo.voice.base.mediav1.bean.StateContainer;
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo;

public interface IWatcherManager {
    void watchLive(StreamInfo streamInfo, ViewGroup watchingView, From from);

    void stopWatchLive(String uid);

    void stopWatchCdn();

    StateContainer getCurrentWatchingLive();

    /** True when the switch to codeRate was found and started. */
    boolean changeToCodeRate(String codeRate, OnNoMatchCodeRateCallback callback);

    boolean isPlayingPreVideo();

    boolean isCdnPlaying(String uid);

    boolean hasCdnPlay();

    boolean waitStartWatch();

    ViewGroup getPreVideoView();

    void enableAudioPlaySpectrum(boolean enable);
}
