// Stand-in for the app's voice-base StreamStatusListener: an IStreamStatusListener that ignores every change.
package com.yy.hiyo.voice.base.mediav1.callback;

import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder;
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo;
import com.yy.hiyo.voice.base.mediav1.bean.StreamType;

import java.util.List;

public abstract class StreamStatusListener implements IStreamStatusListener {
    @Override
    public void onStreamArrive(StreamHolder holder, List<StreamInfo> added, StreamType type) {
    }

    @Override
    public void onStreamLeave(StreamHolder holder, List<StreamInfo> leaved, StreamType type) {
    }

    @Override
    public void onNoStream(StreamHolder holder, StreamType type) {
    }
}
