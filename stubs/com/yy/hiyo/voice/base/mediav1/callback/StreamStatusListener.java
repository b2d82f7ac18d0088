// Stand-in for the app's voice-base StreamStatusListener: an IStreamStatusListener that ignores a leaving stream.
package com.yy.hiyo.voice.base.mediav1.callback;

import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder;
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo;
import com.yy.hiyo.voice.base.mediav1.bean.StreamType;

import java.util.List;

public abstract class StreamStatusListener implements IStreamStatusListener {
    @Override
    public void onStreamLeave(StreamHolder holder, List<StreamInfo> leaved, StreamType type) {
    }
}
