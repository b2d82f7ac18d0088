// Stand-in for the app's voice-base IStreamStatusListener: changes of a room's stream set.
package com.yy.hiyo.voice.base.mediav1.callback;

import com.yy.hiyo.voice.base.mediav1.bean.StreamHolder;
import com.yy.hiyo.voice.base.mediav1.bean.StreamInfo;
import com.yy.hiyo.voice.base.mediav1.bean.StreamType;

import java.util.List;

public interface IStreamStatusListener {
    void onStreamArrive(StreamHolder holder, List<StreamInfo> added, StreamType type);

    void onStreamLeave(StreamHolder holder, List<StreamInfo> leaved, StreamType type);

    /** No stream of this type is left. */
    void onNoStream(StreamHolder holder, StreamType type);
}
