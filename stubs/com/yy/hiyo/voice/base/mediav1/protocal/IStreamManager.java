// Stand-in for the app's voice-base IStreamManager: finds and keeps a room's streams.
package com.yy.hiyo.voice.base.mediav1.protocal;

import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder;
import com.yy.hiyo.voice.base.mediav1.callback.IStreamStatusListener;

public interface IStreamManager {
    /** Starts listening for the room's CDN lines, with the room's middleware info. */
    void listenLineInfo(String info);

    void forceRefreshLineInfo();

    StreamHolder getStreamHolder();

    void addStreamListener(IStreamStatusListener listener);

    void bizChangeToVideoMode(boolean videoMode);
}
